/*
 * On/off toggle made of two single-image buttons stacked at the same spot; SetBtnOn keeps one of
 * them enabled, and IsBtnOn reads the first button's m_isActive.
 */
package com.BraveTor;

import android.graphics.Point;

public class CUiButton2 extends CUiBase {
	CUiButton[] m_aBtn = new CUiButton[2];// 0-打开的；1-关闭的

	public CUiButton2(int idButtonOn, int idButtonOff) {
		m_aBtn[0] = new CUiButton(idButtonOn, idButtonOn, idButtonOn, false,
				false);
		m_aBtn[1] = new CUiButton(idButtonOff, idButtonOff, idButtonOff, false,
				false);
		Add(m_aBtn[0], 0, 0);
		Add(m_aBtn[1], 0, 0);
		// 默认启用第0号
		m_aBtn[1].SetEnable(false);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);
		// Runs after the children have handled the message. When CGV.IsMouseDown holds for the on
		// button the toggle turns off, and the reverse for the off button. The else allows at most
		// one switch per message.
		if (CGV.IsMouseDown(m_aBtn[0])) {
			SetBtnOn(false);
		} else if (CGV.IsMouseDown(m_aBtn[1])) {
			SetBtnOn(true);
		}
	}

	/**
	 * 获取当前按钮打开状态
	 * 
	 * @return 是否打开
	 */
	public boolean IsBtnOn() {
		return m_aBtn[0].m_isActive;
	}

	/**
	 * 开/关按钮
	 * @param isOn
	 *            是否开按钮
	 */
	public void SetBtnOn(boolean isOn) {
		if (!isOn) {
			// 切换为关闭状态（即启用1号）
			m_aBtn[1].SetEnable(true);
			m_aBtn[0].SetEnable(false);
		} else {
			// 打开（即启用0号）
			m_aBtn[0].SetEnable(true);
			m_aBtn[1].SetEnable(false);
		}
	}

}
