/*
 * Invisible sized container: its area is reset to w by h, then adjusted by CGV.CheckUiRect for
 * each child, and then the parent recomputes in turn, so a resize ripples up the tree.
 */
package com.BraveTor;

public class CUiEmpty extends CUiBase {
	int _w = 0;
	int _h = 0;

	public CUiEmpty(int w, int h) {
		SetWH(w, h);
	}

	public void SetWH(int w, int h) {
		this._w = w;
		this._h = h;
		_CheckArea();
	}

	@Override
	public void _CheckArea() {
		// 先设定自身区域
		_m_rtArea.set(0, 0, _w, _h);
		// 对儿子UI增加区域限制
		for (int i = 0; i < this._m_cntUiChild; i++) {
			CUiBase uiChild = _m_aUiChild[i];
			CGV.CheckUiRect(this, uiChild);
		}
		// 通知父UI更新区域
		if (null != _m_uiParent) {
			_m_uiParent._CheckArea();
		}
	}
}
