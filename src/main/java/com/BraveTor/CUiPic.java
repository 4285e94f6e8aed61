/*
 * Draws one bitmap, directly when it is unscaled, unrotated and opaque, otherwise through a shared
 * matrix and paint. SetBlend starts a timed alpha fade that OnPaint applies frame by frame.
 */
package com.BraveTor;

import android.graphics.Matrix;
import android.graphics.Point;

public class CUiPic extends CUiBase {
	static Matrix mtxScaled = new Matrix();
	static Matrix _mtxScaled = new Matrix();
	// 方式1-缩放自身
	float fScaledX = 1.0f;
	float fScaledY = 1.0f;
	int rotation = 0;// 旋转角度
	int m_alpha = 255;
	// 方式2-透明度渐变
	boolean _isBlend = false;
	CTimeHW _ctimeBlend = null;
	int _aA = 255;
	int _aB = 255;
	int _alphaPre = -1;

	public CUiPic(int id_drawable) {
		SetBmp(id_drawable);
	}

	@Override
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		if (m_isShow && null != m_bmpArea) {
			// 方式2-准备
			if (_isBlend) {
				// The blend alpha replaces m_alpha only for this frame and is restored afterwards;
				// fading from 0 to 255 with Get() at 250 of 500 gives 0 + 255*250/500 = 127.
				_alphaPre = m_alpha;
				m_alpha = _aA + (_aB - _aA) * _ctimeBlend.Get()
						/ _ctimeBlend.GetSetTime();
			}
			if (0 != m_alpha) {
				if (255 == m_alpha && 1.0f == fScaledX && 1.0f == fScaledY
						&& 0 == rotation && null != m_bmpArea) {
					// 常规绘制
					CGV.cv.drawBitmap(m_bmpArea, pt.x + m_ptPos.x, pt.y
							+ m_ptPos.y, null);
				} else {
					// 缩放、旋转与透明度绘制
					_mtxScaled.reset();
					// Scaling comes before translation so the position is not scaled, and rotation
					// is about the centre of the scaled image.
					_mtxScaled.postScale(fScaledX, fScaledY);
					_mtxScaled.postTranslate(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
					_mtxScaled.postRotate(rotation, pt.x + m_ptPos.x + fScaledX
							* m_bmpArea.getWidth() / 2, pt.y + m_ptPos.y
							+ fScaledY * m_bmpArea.getHeight() / 2);
					CUiEffect._m_pat.reset();
					CUiEffect._m_pat.setAlpha(m_alpha);
					// 图像区域
					CGV.cv.drawBitmap(m_bmpArea, _mtxScaled, CUiEffect._m_pat);
				}
			}
			// 方式2-后处理
			if (_isBlend) {
				// 渐变结束
				if (_ctimeBlend.Get() == _ctimeBlend.GetSetTime()) {
					_isBlend = false;
				}
				m_alpha = this._alphaPre;
			}
		}
		super.OnPaint(pt);
	}

	public void SetBmp(int id_drawable) {
		SetEffect(ImageHW.GetBmp(id_drawable));
	}

	public void SetBlend(int aA, int aB, int time) {
		if (null == _ctimeBlend) {
			_ctimeBlend = new CTimeHW();
		}
		_isBlend = true;
		_ctimeBlend.Set(0, time);
		_aA = aA;
		_aB = aB;
	}
}
