/*
 * Draws outlined text with two Paints of the same size and alignment: one strokes the glyph
 * outlines in the frame color and width, the other fills them in the text color. OnPaint draws the
 * stroke first and then the fill at the same point on top. The fill covers the inner half of the
 * centered stroke, and the outer half shows as a border. Both paints take m_alpha on each paint.
 */
package com.BraveTor;

import android.graphics.Paint;
import android.graphics.Point;

//------------------------------------------------------------------------------
//--> 描边文字 <--
//------------------------------------------------------------------------------
public class CUiTextFrame extends CUiBase
{
	String		m_szShow = new String();

	Paint		m_pntShow = new Paint(),
				m_pntFrame = new Paint();

	int		m_alpha = 255;

	//--------------------------------
	//--构造方法（size：字号，color：颜色，align[0:left 1:center 2:right]）
	//--------------------------------
	public CUiTextFrame(float fSize, int color, int colorFrame, int widthFrame, int modeAlign)
	{
		m_pntShow.setTextSize(fSize);
		m_pntShow.setColor(color);
		m_pntShow.setAntiAlias(true);
		m_pntFrame.setTextSize(fSize);
		m_pntFrame.setColor(colorFrame);
		m_pntFrame.setAntiAlias(true);
		// STROKE draws only the glyph outlines, with widthFrame centered on each edge.
		m_pntFrame.setStyle(Paint.Style.STROKE);
		m_pntFrame.setStrokeWidth(widthFrame);
		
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
		// Uses the same mapping as the fill paint so the outline lines up with the fill glyphs: 0,
		// 1 and 2 mean left, center and right, and any other value means left.
		switch (modeAlign)
		{
			case 0:
				m_pntFrame.setTextAlign(Paint.Align.LEFT); break;
			case 1:
				m_pntFrame.setTextAlign(Paint.Align.CENTER); break;
			case 2:
				m_pntFrame.setTextAlign(Paint.Align.RIGHT); break;
			default:
				m_pntFrame.setTextAlign(Paint.Align.LEFT); break;
		}
		
		m_isActive = false;
		SetText("");
	}
	//--------------------------------
	//--设置颜色
	//--------------------------------
	public void SetColor(int color)
	{
		// Changes only the fill color; the two-argument overload also sets the outline color.
		m_pntShow.setColor(color);
	}
	
	//--------------------------------
	//--设置颜色
	//--------------------------------
	public void SetColor(int color, int colorFrame)
	{
		m_pntShow.setColor(color);
		m_pntFrame.setColor(colorFrame);
	}
	
	//--------------------------------
	//--设置文字
	//--------------------------------
	public void SetText(String szText)
	{
		// Null input is ignored and equal text is left alone, so m_szShow stays non-null.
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
		// Compares against the decimal form of n and replaces the text only when it differs.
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
		
		//--绘制文字（先描边，后文字）
		if (this.m_isShow)
		{
			m_pntFrame.setAlpha(this.m_alpha);
			// Drawn before the fill at the same baseline point, so the fill lands on top of the
			// stroke.
			CGV.cv.drawText(m_szShow, pt.x+this.m_ptPos.x, pt.y+this.m_ptPos.y, m_pntFrame);
			
			m_pntShow.setAlpha(this.m_alpha);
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
		// Keeps the element inactive after any enable change made by the base call.
		this.m_isActive = false;
	}
}
