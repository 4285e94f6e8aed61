/*
 * Game-running base screen: draws a scaled background and a full-screen empty layer, builds the
 * title from the chosen game, mode and level, and passes input on only while m_flagMain is above
 * 0. SetEnable re-runs SetData only when an option screen has set CGV.flagGameReStart.
 */
package com.BraveTor;

import android.graphics.Paint;
import android.graphics.Point;

public class CGameMainBase extends CUiBase {

	CGameTitle m_cTitle = new CGameTitle();

	static int m_flagDataRun = 0;

	int m_flagMain = 0;
	int m_flagNext = -1;
	CTimeHW m_ctimeFlag = new CTimeHW(0, 999999999);
	int m_timeFlag = 1000;

	Paint pntAlpha = new Paint();

	CUiPic m_picBack = new CUiPic(R.drawable.back000);

	CUiEmpty m_emp_all = new CUiEmpty(CGV.wGame, CGV.hGame);

	public CGameMainBase() {

		m_picBack.fScaledX = 4.0f;
		m_picBack.fScaledY = 4.0f;
		Add(m_picBack, 0, -CGV.hCM);

		Add(m_emp_all, 0, 0);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		if (m_flagMain > 0) {
			super.OnMessage(pt, message, p1, p2);
		}
	}

	public boolean SetData() {
		m_flagMain = 0;

		m_flagNext = 1;
		CGV.m_isFirstPlayOver = true;

		// Level modes show progress out of 900 (levelSelect 4 gives "005/900") and other modes six
		// digits; the mode goes in as -modeSelect-1, so mode 2 becomes -3.
		if (CGV.modeSelect < 4) {
			m_cTitle.SetData(CGV.gameSelect, -CGV.modeSelect - 1,
					String.format("%03d/900", CGV.levelSelect + 1));
		} else {
			m_cTitle.SetData(CGV.gameSelect, -CGV.modeSelect - 1,
					String.format("%06d", CGV.levelSelect + 1));
		}

		CGameMain.modeWin = 0;
		return false;
	}

	@Override
	public void SetEnable(boolean isEnable) {
		if (CGV.flagGameReStart) {
			// The flag is cleared even when disabling, so a later enable does not reset again.
			CGV.flagGameReStart = false;
			if (isEnable) {
				SetData();
			}
		}

		super.SetEnable(isEnable);
	}

}
