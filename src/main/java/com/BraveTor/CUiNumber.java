/*
 * Draws an integer from per-character bitmaps: slots 0-9 hold digits, 10 the comma, 11 the minus
 * and 12 the plus sign, and the last three are loaded only by the longer constructor. SetNumber
 * turns the value into a digit-only string padded or capped to the digit limits. OnPaint
 * right-aligns or centres that string inside the width of m_cntDigitMax digits, draws the sign to
 * its left and puts a comma after every third digit from the right.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiNumber extends CUiBase {
	Bitmap[] m_aBmpNumber = new Bitmap[13];
	int m_widthNumber = -1;
	int m_widthComma = 0;
	int m_nShowNumber = 0;
	int m_cntDigitMin = 0;
	int m_cntDigitMax = 0;
	Point m_ptShow = new Point();
	String m_szShow = new String();
	boolean m_isSetMiddle = false;// 若实际字符串比最大位数少，是否将字符居中

	/**
	 * 数字贴图（不依赖系统字体）
	 *
	 * @param idBmp0-9
	 *            数字0-9
	 * @param cntDigitMin
	 *            最小位数
	 * @param cntDigitMax
	 *            最大位数
	 * @param widthNumber
	 *            大于0时指定统一数字宽度，否则取数字0图片宽度
	 * @param isSetMiddle
	 *            是否数字靠中
	 */
	public CUiNumber(int idBmp0, int idBmp1, int idBmp2, int idBmp3,
			int idBmp4, int idBmp5, int idBmp6, int idBmp7, int idBmp8,
			int idBmp9, int cntDigitMin, int cntDigitMax, int widthNumber,
			boolean isSetMiddle) {
		m_aBmpNumber[0] = ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1] = ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2] = ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3] = ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4] = ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5] = ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6] = ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7] = ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8] = ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9] = ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10] = null;
		m_aBmpNumber[11] = null;
		m_aBmpNumber[12] = null;
		m_cntDigitMin = cntDigitMin;
		m_cntDigitMax = cntDigitMax >= cntDigitMin ? cntDigitMax : cntDigitMin;
		if (widthNumber > 0) {
			this.m_widthNumber = widthNumber;
		} else {
			// The digit-0 bitmap must exist when widthNumber is not positive, and its height sets
			// the area either way.
			this.m_widthNumber = this.m_aBmpNumber[0].getWidth();
		}
		this.m_widthComma = 0;
		// 最大可能范围
		_m_rtArea.set(0, 0, m_widthNumber * cntDigitMax, m_aBmpNumber[0]
				.getHeight());
		// 应用
		this.m_isSetMiddle = isSetMiddle;
		// SetNumber returns early when the value is unchanged, and the field starts at 0, so
		// without the -1 the string would stay empty.
		m_nShowNumber = -1;// 确保SetNumber(0)生效
		SetNumber(0);
	}

	/**
	 * 数字贴图（不依赖系统字体）
	 * 
	 * @param idBmp0-9
	 *            数字0-9
	 * @param idBmpMinus
	 *            负号
	 * @param idBmpPlus
	 *            正号
	 * @param idBmpComma
	 *            逗号
	 * @param cntDigitMin
	 *            最小位数
	 * @param cntDigitMax
	 *            最大位数
	 * @param widthNumber
	 *            大于0时指定统一数字宽度，否则取数字0图片宽度
	 * @param isSetMiddle
	 *            是否数字靠中
	 */
	public CUiNumber(int idBmp0, int idBmp1, int idBmp2, int idBmp3,
			int idBmp4, int idBmp5, int idBmp6, int idBmp7, int idBmp8,
			int idBmp9, int idBmpComma, int idBmpMinus, int idBmpPlus,
			int cntDigitMin, int cntDigitMax, int widthNumber,
			boolean isSetMiddle) {
		m_aBmpNumber[0] = ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1] = ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2] = ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3] = ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4] = ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5] = ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6] = ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7] = ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8] = ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9] = ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10] = ImageHW.GetBmp(idBmpComma);
		m_aBmpNumber[11] = ImageHW.GetBmp(idBmpMinus);
		m_aBmpNumber[12] = ImageHW.GetBmp(idBmpPlus);
		m_cntDigitMin = cntDigitMin;
		m_cntDigitMax = cntDigitMax >= cntDigitMin ? cntDigitMax : cntDigitMin;
		if (widthNumber > 0) {
			this.m_widthNumber = widthNumber;
		} else {
			this.m_widthNumber = this.m_aBmpNumber[0].getWidth();
		}
		this.m_widthComma = (null != m_aBmpNumber[10]) ? m_aBmpNumber[10]
				.getWidth() : 0;
		// 最大可能范围+额外的正负号部分
		int wMinusPlus = 0;
		if (null != m_aBmpNumber[11]) {
			wMinusPlus = m_aBmpNumber[11].getWidth();
		}
		// The area extends left by the wider sign bitmap, because OnPaint draws the sign just left
		// of the first digit.
		if (null != m_aBmpNumber[12]
				&& (null == m_aBmpNumber[11] || m_aBmpNumber[11].getWidth() < m_aBmpNumber[12].getWidth())) {
			wMinusPlus = m_aBmpNumber[12].getWidth();
		}
		_m_rtArea.set(-wMinusPlus, 0, m_widthNumber * cntDigitMax
				+ m_widthComma * (cntDigitMax - 1) / 3, m_aBmpNumber[0]
				.getHeight());
		// 应用
		this.m_isSetMiddle = isSetMiddle;
		this.m_nShowNumber = -1;// 确保SetNumber(0)生效
		SetNumber(0);
	}

	/**
	 * 设置需要显示的数字
	 * 
	 * @param nNumber
	 */
	public void SetNumber(int nNumber) {
		// The string holds digits only; the sign comes from m_nShowNumber at paint time, and zero
		// gets none.
		if (m_nShowNumber != nNumber) {
			m_nShowNumber = nNumber;
			m_szShow = "";
			// 取绝对值
			if (nNumber < 0) {
				nNumber = -nNumber;
			}
			// nDigit from CGV.CheckNumberDigit decides the case: with a minimum of 3 and nDigit 2,
			// one '0' is prepended; above the maximum, say max 3, the string becomes "999".
			int nDigit = CGV.CheckNumberDigit(nNumber);
			// 最小位数补0
			if (nDigit <= m_cntDigitMax) {
				for (int i = nDigit; i < m_cntDigitMin; i++) {
					m_szShow += "0";
				}
				// 追加数字
				m_szShow += String.format("%d", nNumber);
			} else {
				// 超出最大位数时显示9占位
				for (int i = 0; i < m_cntDigitMax; i++) {
					m_szShow += "9";
				}
			}
		}
	}

	@Override
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		if (m_isShow) {
			// 要绘制的最终起始坐标
			m_ptShow.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
			int len = m_szShow.length();
			int cntComma = (len - 1) / 3;
			// Right-aligns within the widest string: each missing digit adds a digit width and
			// each missing comma slot adds a comma width. With max 5, len 3, digit width 10 and
			// comma width 4, the shift is 2*10 + (1-0)*4 = 24.
			m_ptShow.x += (m_cntDigitMax - len) * m_widthNumber
					+ (((m_cntDigitMax - 1) / 3) - (len - 1) / 3)
					* m_widthComma;
			// Centring then moves back by half the unused width, (54-30)/2 = 12 in the same
			// example, which leaves 12 on each side.
			if (this.m_isSetMiddle) {
				// 设置居中
				int lenMax = m_cntDigitMax * m_widthNumber
						+ ((m_cntDigitMax - 1) / 3) * m_widthComma;
				int len0 = m_widthNumber * len + m_widthComma * cntComma;
				m_ptShow.x -= (lenMax - len0) / 2;
			}
			// 继续下一步绘制
			if (m_nShowNumber < 0 && null != m_aBmpNumber[11]) {
				// 负数，补充一个负号
				CGV.cv.drawBitmap(m_aBmpNumber[11], m_ptShow.x
						- m_aBmpNumber[11].getWidth(), m_ptShow.y, null);
			} else if (m_nShowNumber > 0 && null != m_aBmpNumber[12]) {
				// 正数，补充一个正号
				CGV.cv.drawBitmap(m_aBmpNumber[12], m_ptShow.x
						- m_aBmpNumber[12].getWidth(), m_ptShow.y, null);
			}
			// Digit i sits after i digit widths plus one comma width for each group boundary to
			// its left. For "12345" (cntComma 1), digits 0-1 have no comma before them and digits
			// 2-4 have one.
			for (int i = len - 1; i >= 0; i--) {
				if ('0' <= m_szShow.charAt(i) && '9' >= m_szShow.charAt(i)) {
					Bitmap bmpShow = m_aBmpNumber[m_szShow.charAt(i) - '0'];
					// 数字绘制
					CGV.cv.drawBitmap(bmpShow, m_ptShow.x + m_widthNumber
							* i + (cntComma - (len - i - 1) / 3) * m_widthComma, m_ptShow.y,
							null);
					// 逗号选择后绘制
					if (len - 1 != i && (len - i - 1) % 3 == 0) {
						if (null != m_aBmpNumber[10]) {
							CGV.cv.drawBitmap(m_aBmpNumber[10], m_ptShow.x
									+ (i + 1) * m_widthNumber + (cntComma - (len - i - 1) / 3) * m_widthComma,
									m_ptShow.y, null);
						}
					}
				}
			}
		}
		super.OnPaint(pt);
	}
}
