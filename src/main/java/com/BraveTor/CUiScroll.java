/*
 * Slider whose knob button moves over m_xScroll by m_yScroll pixels, horizontal when the x range
 * is at least the y range, and snaps to m_cntPoint evenly spaced points. While the knob is the
 * focused button, OnMessage holds the static g_scrollFocus and UpdatePoint maps the pointer to the
 * nearest point.
 */
package com.BraveTor;

import android.graphics.Point;

public class CUiScroll extends CUiBase {
	static CUiScroll g_scrollFocus = null;
	// 滑动按钮
	CUiButton m_btnMain = null;
	// 滚动范围
	int m_xScroll = 0;
	int m_yScroll = 0;
	// 点数
	int m_cntPoint = 0;
	// 当前处在的点
	int m_idxPoint;
	// 鼠标按下时所在的坐标
	Point _m_ptDown = new Point();

	public CUiScroll(int xScroll, int yScroll, int cntPoint, int idImgBtn0,
			int idImgBtn1, int idImgBtn2) {
		m_xScroll = xScroll;
		m_yScroll = yScroll;
		m_cntPoint = cntPoint;
		m_btnMain = new CUiButton(idImgBtn0, idImgBtn1, idImgBtn2, false,false);
		this.Add(m_btnMain, 0, 0);
		m_idxPoint = 0;
		_m_rtArea
				.set(0, 0, m_btnMain.GetWidth() + xScroll, m_btnMain.GetHeight()
						+ yScroll);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);
		if (CUiButton.g_btnFocus == m_btnMain) {
			if (null == g_scrollFocus) {
				// 按钮被按下，设为滚动焦点
				g_scrollFocus = this;
				// 记录点击点
				_m_ptDown.x = pt.x - m_btnMain.m_ptPos.x;
				_m_ptDown.y = pt.y - m_btnMain.m_ptPos.y;
			}
		} else if (g_scrollFocus == this) {
			// 按钮失去焦点，取消滚动焦点
			g_scrollFocus = null;
		}
		if (g_scrollFocus == this) {
			UpdatePoint();
		}
	}

	/**
	 * 设置滚动条滚动范围
	 * 
	 * @param cntPoint
	 *            不大于1时禁用滚动按钮
	 */
	public void SetCntPoint(int cntPoint) {
		m_cntPoint = cntPoint;
		if (m_idxPoint > m_cntPoint - 1) {
			m_idxPoint = m_cntPoint - 1;
		}
		// With one point or fewer the knob is shown disabled and ignores input.
		if (m_cntPoint <= 1) {
			// 取消鼠标交互
			m_btnMain.SetFlag(2);
		} else {
			m_btnMain.SetFlag(0);
		}
		UpdatePoint();
	}

	/**
	 * 设置当前所在进度点
	 * <p>
	 * 当设置值过大时取最大（超出了m_cntPoint-1部)
	 * 
	 * @param n
	 *            [0,m_cntPoint-1]
	 */
	public void SetPoint(int n) {
		m_idxPoint = (n > m_cntPoint - 1 ? m_cntPoint - 1 : n);
		UpdatePoint();
	}

	public int GetPoint() {
		return m_idxPoint;
	}

	public void UpdatePoint() {
		int t = 0;
		float r;

		if (1 >= m_cntPoint) {
			// 按钮固定中心点
			m_idxPoint = 0;
			this.SetChildPos(m_btnMain, m_xScroll / 2, m_yScroll / 2);
		} else {
			if (g_scrollFocus == this) {
				// 按钮根据点击按下的位置设置
				Point ptShow = CGV.GetShowPoint(this);
				if (m_xScroll >= m_yScroll) {
					// 水平方向
					if ((CGV.msgPt.x - _m_ptDown.x) > ptShow.x) {
						if ((CGV.msgPt.x - _m_ptDown.x - ptShow.x) > m_xScroll) {
							// 已经移动最大距离了
							t = m_xScroll;
						} else {
							t = (CGV.msgPt.x - _m_ptDown.x - ptShow.x);
						}
					}
					r = (float) t * (m_cntPoint - 1) / m_xScroll;
				} else {
					// 竖直方向
					if ((CGV.msgPt.y - _m_ptDown.y) > ptShow.y) {
						if ((CGV.msgPt.y - _m_ptDown.y - ptShow.y) > m_yScroll) {
							// 已经移动最大距离了
							t = m_yScroll;
						} else {
							t = (CGV.msgPt.y - _m_ptDown.y - ptShow.y);
						}
					}
					r = (float) t * (m_cntPoint - 1) / m_yScroll;
				}
				// Rounds half up: with m_xScroll 200, 5 points and t 130, r = 130*4/200 = 2.6,
				// which becomes 3.1, so the index is 3 and the knob sits at 200*3/4 = 150.
				if (r - (int) r >= 0.5f) {
					r += 0.5f;
				}
				m_idxPoint = (int) r;
			}
			// 按当前点设置按钮位置
			this.SetChildPos(m_btnMain, m_xScroll * m_idxPoint
					/ (m_cntPoint - 1), m_yScroll * m_idxPoint
					/ (m_cntPoint - 1));
		}
		_m_rtArea
				.set(0, 0, m_xScroll + m_btnMain.GetWidth(), m_yScroll
						+ m_btnMain.GetHeight());
	}
}
