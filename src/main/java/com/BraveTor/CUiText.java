/*
 * Draws one line of text with a Paint whose size, color and alignment are set at construction.
 * SetText or SetInt changes the string, and OnPaint draws it at the parent offset plus this
 * element's position, using the current alpha.
 */
package com.BraveTor;

import android.graphics.Paint;
import android.graphics.Point;

//------------------------------------------------------------------------------
//--> 普通文字 <--
//------------------------------------------------------------------------------
public class CUiText extends CUiBase
{
	String		m_szShow = new String();

	Paint		m_pntShow = new Paint();

	int		m_alpha = 255;

	//--------------------------------
	//--构造方法（size：字号，color：颜色，align[0:left 1:center 2:right]）
	//--------------------------------
	public CUiText(float fSize, int color, int modeAlign)
	{
		m_pntShow.setTextSize(fSize);
		m_pntShow.setColor(color);
		m_pntShow.setAntiAlias(true);
		// Mode 0, 1 or 2 picks left, center or right alignment relative to the drawn x; any other
		// value falls back to left.
		switch (modeAlign)
		{
			case 0:
				m_pntShow.setTextAlign(Paint.Align.LEFT); break;
			case 1:
				m_pntShow.setTextAlign(Paint.Align.CENTER); break;
			case 2:
				m_pntShow.setTextAlign(Paint.Align.RIGHT); break;
			default:
				m_pntShow.setTextAlign(Paint.Align.LEFT); break;
		}
		m_isActive = false;
		SetText("");
	}
	
	//--------------------------------
	//--设置颜色
	//--------------------------------
	public void SetColor(int color)
	{
		m_pntShow.setColor(color);
	}

	//--------------------------------
	//--设置文字
	//--------------------------------
	public void SetText(String szText)
	{
		// A null argument is ignored, so the shown string never becomes null, and an equal string
		// leaves the field unchanged.
		if (m_szShow != null && szText != null && m_szShow.compareTo(szText) != 0)
		{
			m_szShow = szText;
		}
	}

	//--------------------------------
	//--设置文字（整数模式）
	//--------------------------------
	public void SetInt(int n)
	{
		if (m_szShow != null && m_szShow.compareTo(String.format("%d", n)) != 0)
		{
			m_szShow = String.format("%d", n);
		}
	}
	
	//-------------------------------------
	//--绘制
	//-------------------------------------
	@Override
	public void OnPaint(Point pt)
	{
		//--基本绘制
		super.OnPaintPre();
				
		if (this.m_isShow)
		{
			//--绘制文字
			m_pntShow.setAlpha(this.m_alpha);
			// As Canvas.drawText uses it, y is the text baseline; alpha is reapplied on each
			// paint, so a change to m_alpha shows on the next frame.
			CGV.cv.drawText(m_szShow, pt.x+this.m_ptPos.x, pt.y+this.m_ptPos.y, m_pntShow);
		}
		super.OnPaint(pt);
	}
	
	//-------------------------------------
	//--启用与禁用
	//-------------------------------------
	@Override
	public void SetEnable(boolean isEnable)
	{
		super.SetEnable(isEnable);
		// Clears m_isActive again after the base call, so the label stays inactive whatever enable
		// state is set.
		this.m_isActive = false;
	}
}
