/*
 * Image button whose state index m_flag (0 normal, 1 pressed, 2 disabled) is set by OnMessage or
 * SetFlag and picks the bitmap OnPaint draws. Static fields shared by all buttons hold the focused
 * button, its press point and one flash timer. A 0-to-1 state change starts that timer, and
 * OnPaint reads it to alternate images on the focused flashing button.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiButton extends CUiBase {
	// 特别按钮结构所需
	boolean m_isGrap = false;
	// 按钮部分
	Bitmap[] m_aBmp = new Bitmap[3];// 0-正常;1-鼠标按下;2-禁用
	boolean m_isAutoChange = false;// 按下时是否切换为第2张图
	int m_idSoundClick = -1;// 按钮点击音乐索引
	int m_flag;// 当前按钮的状态信息 0-正常状态 1-鼠标按下 2-禁用(m_aBmp[2])
	// 鼠标按下焦点按钮处理
	static CUiButton g_btnFocus = null;
	static Point g_ptBtnDown = new Point(-1, -1);
	// 按钮焦点后提示闪烁
	boolean m_isDownFlash = false;// 按下后闪烁
	static CTimeHW _m_ctimeFlash = new CTimeHW(0, 500);
	static boolean _m_isDownFlashOn = false;
	boolean m_isCheckDownMove = false;
	int m_yDownFlashChild0 = 0;
	int m_yDownFlashChildNow = 0;

	/**
	 * 按钮
	 * 
	 * @param id_drawable
	 *            正常图
	 * @param idMouseFlash
	 *            鼠标按下图
	 * @param idDisable
	 *            禁用图
	 * @param isAutoChange
	 *            按下时是否自动切换为禁用图
	 * @param isDownFlash
	 *            是否按下闪烁
	 */
	public CUiButton(int id_drawable, int idMouseFlash, int idDisable,
			boolean isAutoChange, boolean isDownFlash) {
		m_aBmp[0] = ImageHW.GetBmp(id_drawable);
		m_aBmp[1] = ImageHW.GetBmp(idMouseFlash);
		m_aBmp[2] = ImageHW.GetBmp(idDisable);
		m_flag = 0;
		m_isAutoChange = isAutoChange;
		// 以第一张存在的图设定区域
		for (int i = 0; i < 3; i++) {
			if (null != m_aBmp[i]) {
				SetEffect(m_aBmp[i]);
				break;
			}
		}
		SetGrap(false);
		SetDownFlash(isDownFlash);
	}

	/**
	 * 设置按下后是否闪烁提示
	 */
	public void SetDownFlash(boolean isDownFlash) {
		m_isDownFlash = isDownFlash;
	}

	/**
	 * 是否使用抓取效果
	 * 
	 * @param isGrap
	 */
	public void SetGrap(boolean isGrap) {
		m_isGrap = isGrap;
	}

	@Override
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		// 选择绘制
		if (null != CGV.cv && m_isShow && null != m_aBmp[m_flag]) {
			// Reaching here needs m_aBmp[m_flag], so a button with no image for its current state
			// draws nothing, flash included.
			if (m_isDownFlash && g_btnFocus == this) {
				// 是鼠标焦点按钮
				int t = 5
						* _m_ctimeFlash.Get()
						/ (_m_ctimeFlash.GetSetTime() + 1)
						% 2;
				// t cuts the set time into five bands: with set time 500 and Get() at 250,
				// 5*250/501 = 2, even, so the pressed image shows; at 150 it is 1, odd, so the
				// normal one does. The +1 keeps the divisor non-zero.
				if (t == 0 && null != m_aBmp[1]) {
					// 闪烁绘制
					CGV.cv.drawBitmap(m_aBmp[1], pt.x + m_ptPos.x,
							pt.y + m_ptPos.y, null);
					// 子UI按下偏移
					if (m_yDownFlashChildNow != m_yDownFlashChild0) {
						m_yDownFlashChildNow = m_yDownFlashChild0;
					}
				} else if (null != m_aBmp[0]) {
					// 普通正常绘制
					CGV.cv.drawBitmap(m_aBmp[0], pt.x + m_ptPos.x,
							pt.y + m_ptPos.y, null);
					// 子UI取消按下
					if (m_yDownFlashChildNow != 0) {
						m_yDownFlashChildNow = 0;
					}
				}
			} else {
				// 取消子UI按下偏移
				if (m_yDownFlashChildNow != 0) {
					m_yDownFlashChildNow = 0;
				}
				// 常规绘制（无闪烁状态）
				CGV.cv.drawBitmap(m_aBmp[m_flag], pt.x + m_ptPos.x,
						pt.y + m_ptPos.y, null);
			}
		}
		// 子UI按偏移绘制后还原
		pt.y += m_yDownFlashChildNow;
		// pt belongs to the caller, so the child offset is added only around the children's paint.
		// The offset is m_yDownFlashChild0 on pressed flash frames and 0 otherwise.
		super.OnPaint(pt);
		pt.y -= m_yDownFlashChildNow;
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);
		if (6 == message) {
			return;
		}
		// 状态检查
		int flag = m_flag;
		// In state 2 flag keeps its value, so a disabled button, including one set to 2 by
		// m_isAutoChange, ignores input until SetFlag changes it.
		if (2 != m_flag) {
			// 禁用状态不响应
			switch (message) {
			case 1:
				break;
			case 2:
				if (m_isDownFlash) {
					flag = 1;
				} else if (m_isAutoChange) {
					flag = 2;
				} else {
					flag = 1;
				}
				break;
			default:
				flag = 0;
				break;
			}
		}
		// 状态变化监控(动作)
		if (m_flag != flag) {
			// 状态发生变化
			if ((0 == m_flag && 1 == flag)) {
				// 鼠标按下的按钮焦点检测
				if (null == g_btnFocus) {
					// 仅首次按下按钮时设置焦点
					g_btnFocus = this;
					g_ptBtnDown.x = CGV.msgPt.x;
					g_ptBtnDown.y = CGV.msgPt.y;
				}
				// 按钮特殊处理
				if (m_isDownFlash) {
					// 按钮点击部分
					boolean t = _m_isDownFlashOn;
					if (!t) {
						// 未被记录闪烁
						_m_ctimeFlash.Set();
						_m_isDownFlashOn = true;
					}
				}
				// 按钮响应音乐
				SoundHW.Play(m_idSoundClick);
			}
			// Focus is taken only when it is free, and only its holder releases it, on return to
			// 0.
			m_flag = flag;
			if (g_btnFocus == this && 0 == m_flag) {
				// 对当前按钮取消点击焦点
				g_btnFocus = null;
			}
		}
	}

	/**
	 * 直接设置按钮状态
	 * 
	 * @param flag
	 *            参考m_flag
	 */
	public void SetFlag(int flag) {
		// Unlike OnMessage, this plays no sound, records no press point and drops focus on any
		// change of state.
		if (m_flag != flag) {
			// 状态变化监控
			if ((0 == m_flag && 1 == flag)) {
				// 按钮特殊处理
				if (m_isDownFlash) {
					// 按钮点击部分
					boolean t = _m_isDownFlashOn;
					if (!t) {
						// 未被记录闪烁
						_m_ctimeFlash.Set();
						_m_isDownFlashOn = true;
					}
				}
			}
			// 消除对当前按钮焦点
			if (g_btnFocus == this) {
				g_btnFocus = null;
			}
			m_flag = flag;
		}
	}
}
