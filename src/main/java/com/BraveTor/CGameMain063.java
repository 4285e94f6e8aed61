/*
 * A color-cycling puzzle on a grid. Each cell holds a color index, and a tap advances that cell
 * and its orthogonal neighbours to the next color, wrapping at cFinal; once every active cell
 * shares one color, the state moves to 10000. SetData builds the board over several calls, keyed
 * by m_flagDataRun, by filling it with one seeded-random color and scrambling it with random taps.
 * Every move copies the board into a 1000-slot ring that the back button rewinds. OnPaint drives
 * the timers and state changes, and OnMessage handles help, undo and taps.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain063 extends CGameMainBase {
	
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, /*中心点*/ false, /*触摸点*/ false);
	
	CGameRand cRand = new CGameRand();
	
	/**
	 * MX and MY size the allocated grid and MC the color tables; only the top-left wFinal by
	 * hFinal cells and the first cFinal colors are used in a level.
	 */
	int MX = 5, MY = 5, MC = 6;
	int space = 90;
	int wFinal, hFinal, cFinal;
	
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic[][] aaPicBox; // [MY][MX];
	int[] aCrTxt;
	int[] aCntColor;
	CUiText[][] aaTxtBox; // [MY][MX];
	CUiText[] aTxtBox6; // [MC];
	CUiEffect[][][] aaaEffBox; // [MY][MX][2]; // [0]-Pic [1]-Txt
	int[][] aaData; // [MY][MX];
	int[][] aaData0, aaData2; // [MY][MX];
	int[][][] aaaSave; // [1000][MY][MX]; // 记录可回退步骤,目标使用数组实现,实际只保留有限步骤
	int[][] aaPointSave; // [1000][2];
	/**
	 * nowSave is the absolute index of the current step and minSave is the oldest one still kept;
	 * the ring slot is the index modulo 1000.
	 */
	int minSave, nowSave;
	int m_timePlayPre = -1;
	
	CTimeHW ctimeHelp = new CTimeHW();
	int flagShowHelp = -1; // -1-无提示 0-闪烁提示 其他-最大块提示
	
	public CGameMain063() {
		
		m_picBack.SetBmp(R.drawable.back015);
		aCrTxt = new int[MC];
		aCntColor = new int[MC];
		aTxtBox6 = new CUiText[MC];
		aCrTxt[0] = -8388608; // 0xff800000
		aCrTxt[1] = -8355840; // 0xff808000
		aCrTxt[2] = -16744448; // 0xff008000
		aCrTxt[3] = -16744320; // 0xff008080
		aCrTxt[4] = -16777088; // 0xff000080
		aCrTxt[5] = -8388480; // 0xff800080
		for (int j = 0; j < MC; ++j) {
			// Each color is a solid 4x4 bitmap, drawn enlarged by space / 4, which integer
			// division makes 22.
			aBmpMain[j] = ImageHW.CreateBmp(4, 4);
			aTxtBox6[j] = new CUiText(70.0F, aCrTxt[j], 1);
			aTxtBox6[j].SetInt(j + 1);
		}
		ImageHW.FillBmp(aBmpMain[0], -8355585); // 0xff8080ff
		ImageHW.FillBmp(aBmpMain[1], -8323073); // 0xff80ffff
		ImageHW.FillBmp(aBmpMain[2], -8323200); // 0xff80ff80
		ImageHW.FillBmp(aBmpMain[3], -128); // 0xffffff80
		ImageHW.FillBmp(aBmpMain[4], -32640); // 0xffff8080
		ImageHW.FillBmp(aBmpMain[5], -32513); // 0xffff80ff
		
		aaPicBox = new CUiPic[MY][MX];
		aaTxtBox = new CUiText[MY][MX];
		aaaEffBox = new CUiEffect[MY][MX][2]; // [0]-Pic [1]-Txt
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				aaPicBox[j][i] = new CUiPic(-1);
				aaPicBox[j][i].fScaledX = (float)(space / 4);
				aaPicBox[j][i].fScaledY = (float)(space / 4);
				Add(aaPicBox[j][i], 0, 0);
				aaTxtBox[j][i] = new CUiText(70.0F, -1, 1);
				aaPicBox[j][i].Add(aaTxtBox[j][i], space / 2, 70);
				aaaEffBox[j][i][0] = new CUiEffect();
				aaPicBox[j][i].Add(aaaEffBox[j][i][0], 0, 0);
				aaaEffBox[j][i][1] = new CUiEffect();
				aaPicBox[j][i].Add(aaaEffBox[j][i][1], space / 2, 70);
			}
		}
		
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaData2 = new int[MY][MX];
		aaaSave = new int[1000][MY][MX]; // 记录可回退步骤,目标使用数组实现,实际只保留有限步骤
		aaPointSave = new int[1000][2];
		
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
		
	}
	
	public void SetData0() {
		
		flagShowHelp = -1;
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				aaaEffBox[j][i][0].m_isShow = false;
				aaaEffBox[j][i][1].m_isShow = false;
			}
			
		}
		
	}
	
	@Override
	public boolean SetData() {
		
		// Phase 0 does the base setup and returns false, so the caller runs SetData again.
		if (m_flagDataRun == 0) {
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			return false;
		}
		// Final phase: keep the scrambled board in aaData0, reset the help timer, and start
		// history at step 0, because SaveData first increments nowSave from -1.
		if (m_flagDataRun > 100) {
			CopyData(aaData0, aaData);
			btnHelp.SetMaxHelp(1);
			btnHelp._m_timeNextAdd = 20000;
			btnHelp.SetStart();
			UpdateData();
			nowSave = -1;
			SaveData();
			m_flagDataRun = 0;
			return true;
		}
		CGameMain.modeWin = 17;
		
		m_flagDataRun = 200;
		
		final int lv = CGV.levelSelect / CGameMain.m_cntGame;
		cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
		
		// Mode 0 gives a 3x3 board with 3 colors, mode 2 gives 5x5 with 3 colors, and mode 5 gives
		// 5x5 with 6 colors, which is MC.
		wFinal = ((CGV.modeSelect + 3 < MX) ? (CGV.modeSelect + 3) : MX);
		hFinal = ((CGV.modeSelect + 3 < MY) ? (CGV.modeSelect + 3) : MY);
		cFinal = ((CGV.modeSelect < 3) ? 3 : (CGV.modeSelect + 1));
				
		Point ptTmp = new Point();
		// Centres the board, with cells on a pitch of space + 2 and no gap after the last one; a
		// 3-wide board spans 3*92-2 = 274 pixels. Vertically it is centred in a 660-pixel band
		// that starts 60 pixels down.
		ptTmp.x = (CGV.wGame - wFinal * (space + 2) + 2) / 2;
		ptTmp.y = (660 - hFinal * (space + 2) + 2) / 2 + 60;
		
		// The board starts out solved, so scrambling it with the player's own move keeps it
		// solvable: tapping a cell cFinal - 1 more times undoes one tap.
		int n = cRand.Rand(cFinal);
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				if ((j < hFinal) && (i < wFinal)) {
					aaData[j][i] = n;
				} else {
					aaPicBox[j][i].m_isShow = false;
					continue;
				}
				aaPicBox[j][i].m_isShow = true;
				SetChildPos(aaPicBox[j][i], ptTmp.x + (space + 2) * i, ptTmp.y + (space + 2) * j);
			}
		}
		
		// 随机点击打乱, 直到不再是同一颜色
		do {
			final int nStep = 100;
			for (int i = 0; i < nStep; ++i) {
				final int x0 = cRand.Rand(wFinal);
				final int y0 = cRand.Rand(hFinal);
				// k = 0 is the cell itself, and 1 to 4 are up, left, down and right.
				for (int k = 0; k < 5; ++k) {
					int x = x0, y = y0;
					if ((k == 1) && (y > 0)) --y;
					else if ((k == 2) && (x > 0)) --x;
					else if ((k == 3) && (y < hFinal - 1)) ++y;
					else if ((k == 4) && (x < wFinal - 1)) ++x;
					// At an edge the neighbour stays on the centre, and this skip keeps the centre
					// from advancing twice.
					if ((k > 0) && (x == x0) && (y == y0)) continue;
					// Wraps the color, so with cFinal 3 the sequence is 0, 1, 2, 0.
					aaData[y][x] = (aaData[y][x] + 1 < cFinal) ? (aaData[y][x] + 1) : 0;
				}
			}
		} while (UpdateData());
		
		return false;
		
	}
	
	/**
	 * The kept window is at most 1000 steps; at nowSave 1500, minSave becomes 501. The back button
	 * is disabled with flag 2 at the oldest kept step.
	 */
	public void SaveData() {
		
		++nowSave;
		if (nowSave == 0) {
			minSave = 0;
		} else {
			minSave = Math.max(minSave, nowSave - 999);
		}
		final int n = nowSave % 1000;
		CopyData(aaaSave[n], aaData);
		
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0); // 不可用
		
	}
	
	/**
	 * Requests older than the window clamp to minSave, so repeated undo stops there.
	 */
	public void LoadData(int n) {
		
		if (n < minSave) n = minSave;
		nowSave = n;
		n %= 1000;
		CopyData(aaData, aaaSave[n]);
		
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0); // 不可用
		
	}
	
	/**
	 * Copies b into a, destination first, over the whole MY by MX array.
	 */
	public void CopyData(int[][] a, int[][] b) {
		
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				a[j][i] = b[j][i];
			}
		}
		
	}
	
	/**
	 * Redraws every active cell and returns true only if all of them match cell [0][0]; 100 serves
	 * as the mismatch marker because no color index reaches it.
	 */
	public boolean UpdateData() {
		
		boolean flagColor = false;
		int aData00 = aaData[0][0];
		for (int j = 0; j < hFinal; ++j) {
			for (int i = 0; i < wFinal; ++i) {
				aaPicBox[j][i].m_bmpArea = aBmpMain[aaData[j][i]];
				aaTxtBox[j][i].SetInt(aaData[j][i] + 1);
				aaTxtBox[j][i].SetColor(aCrTxt[aaData[j][i]]);
				if ((aData00 < 100) && (aData00 != aaData[j][i])) {
					aData00 = 100;
				}
			}
		}
		if (aData00 < 100) {
			flagColor = true;
		}
		
		return flagColor;
		
	}
	
	public void UpdateFlag() {
		
		// Runs once per state change and starts that state's timer. State 100 gets a very long
		// time, which is the play state, and state 10000 tells CGameMain through 9999 and disables
		// the help button.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 1000:
				m_timeFlag = 300;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				CGameMain.m_flagNext = 19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
		
	}
	
	public void Timer() {
		
		// Acts only after the state has settled and its timer reads exactly m_timeFlag.
		if (m_flagMain != m_flagNext) return;
		final int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag) return;
		
		switch (m_flagMain) {
		case 1: // 游戏自动开始
			m_flagNext = 100;
			break;
		case 1000:
			SetData0();
			if (UpdateData()) {
				m_flagNext = 10000;
			} else {
				m_flagNext = 100;
			}
			break;
		}
		
	}
	
	/**
	 * Flash hint: every 500 ticks it paints the whole board in a random color other than the
	 * current one. The retry loop ends because cFinal is at least 3.
	 */
	public void SetShowHelp0() {
		
		ctimeHelp.Set(0, 500);
		final int n = aaData[0][0];
		int nTmp = 0;
		do {
			nTmp = cRand.Rand(cFinal);
		} while (nTmp == n);
		for (int j = 0; j < hFinal; ++j) {
			for (int i = 0; i < wFinal; ++i) {
				aaData[j][i] = nTmp;
			}
		}
		UpdateData();
		
	}
	
	@Override
	public void OnPaint(Point pt) {
		
		// When the help display has closed, the board saved in aaData2 comes back and the flashing
		// stops.
		if (flagShowHelp == 0) { // 显示提示结束
			if (btnHelp.isShowHelp == false) {
				flagShowHelp = -1;
				CopyData(aaData, aaData2);
				UpdateData();
			}
		}
		if (flagShowHelp == 0) {
			final int timeNow = ctimeHelp.Get();
			if (timeNow == ctimeHelp.GetSetTime()) {
				SetShowHelp0();
			}
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		
		if (m_flagMain <= 0) return;
		
		super.OnMessage(pt, message, p1, p2);
		
		// Help pressed during play. m_nowHelp 0 flashes the board, and any other value recolors
		// one cell to the most common color.
		if ((m_flagMain == 100) && (flagShowHelp < 0) && btnHelp.isShowHelp) {
			SetData0();
			flagShowHelp = btnHelp.m_nowHelp;
			switch (flagShowHelp) {
			case 0: // 保存当前数据并闪烁显示(辅助提示)
				CopyData(aaData2, aaData);
				SetShowHelp0();
				break;
				// 查找最大块颜色值
			default: // 目标解 最大块
				// Counts each color on the active board; on a tie the lower color index wins.
				Arrays.fill(aCntColor, 0);
				for (int j = 0; j < hFinal; ++j) {
					for (int i = 0; i < wFinal; ++i) {
						++(aCntColor[aaData[j][i]]);
					}
				}
				int newColor = 0;
				for (int i = 1; i < cFinal; ++i) {
					if (aCntColor[newColor] < aCntColor[i]) {
						newColor = i;
					}
				}
				int x, y;
				do {
					x = CGV.Rand(wFinal);
					y = CGV.Rand(hFinal);
				} while (aaData[y][x] == newColor);
				// Fades out the cell's old picture and number over 300 before its data changes.
				aaaEffBox[y][x][0].SetMove2(3, 0, 300, aBmpMain[aaData[y][x]], 0, 0, 0, 0, 255, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaaEffBox[y][x][1].SetTxtBlend(3, 0, 300, aTxtBox6[aaData[y][x]], 255, 0);
				aaData[y][x] = newColor;
				if (UpdateData()) {
					m_flagNext = 10000;
				}
				SaveData();
				btnHelp.SetMaxHelp(1);
				btnHelp._m_timeNextAdd = 20000;
				btnHelp.SetStart();
				flagShowHelp = -1;
				break;
			}
		} else if (CGV.IsMouseDown(btnPre)) {
			SetData0();
			LoadData(nowSave - 1);
			UpdateData();
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
		} else if ((m_flagMain == 100) && (message == 2)) {
			for (int j = 0; j < hFinal; ++j) {
				for (int i = 0; i < wFinal; ++i) {
					// Only the first cell hit takes the tap; setting j to 100 ends the outer loop
					// too.
					if (CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space)) {
						SetData0();
						final int x0 = i, y0 = j;
						for (int k = 0; k < 5; ++k) {
							int x = x0, y = y0;
							if ((k == 1) && (y > 0)) --y;
							else if ((k == 2) && (x > 0)) --x;
							else if ((k == 3) && (y < hFinal - 1)) ++y;
							else if ((k == 4) && (x < wFinal - 1)) ++x;
							if ((k > 0) && (x == x0) && (y == y0)) continue;
							// Each affected cell fades out its old color before advancing, just as
							// the hint does.
							aaaEffBox[y][x][0].SetMove2(3, 0, 300, aBmpMain[aaData[y][x]], 0, 0, 0, 0, 255, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
							aaaEffBox[y][x][1].SetTxtBlend(3, 0, 300, aTxtBox6[aaData[y][x]], 255, 0);
							aaData[y][x] = (aaData[y][x] + 1 < cFinal) ? (aaData[y][x] + 1) : 0;
						}
						if (UpdateData()) {
							m_flagNext = 10000;
						}
						SaveData();
						j = 100;
						break;
					}
				}
			}
		}
		
	}

}
