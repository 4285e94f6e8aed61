/*
 * Draws a frame bitmap with a horizontal bar over it, filled to the fraction set by SetLen in
 * thousandths. The bar picture is a hidden child, so base child painting skips it, and only this
 * OnPaint draws it, cropping its bitmap from the left.
 */
package com.BraveTor;

import android.graphics.Point;
import android.graphics.Rect;

public class CUiBar extends CUiPic{
	CUiPic m_picBar = null;
	Rect m_rtSrc = new Rect(0,0,0,0);
	Rect m_rtDst = new Rect(0,0,0,0);
	int m_lenBar = 1000;
	
	public CUiBar(int idFrame, int idBar, int xBar, int yBar){
		super(idFrame);
		
		m_picBar = new CUiPic(idBar);
		Add(m_picBar, xBar, yBar);
		
		m_rtSrc.bottom = m_picBar.GetHeight(); 
		m_picBar.m_isShow = false;
	}
	
	@Override
	public void OnPaint(Point pt){ 
		super.OnPaintPre();
		if(m_isShow){
			if(m_bmpArea != null)
				CGV.cv.drawBitmap(m_bmpArea, pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
			// A bar 200 pixels wide at length 250 draws only its left 50 pixels.
			m_rtSrc.right = m_picBar.GetWidth()*m_lenBar/1000;
			
			m_rtDst.left = pt.x+m_ptPos.x+m_picBar.m_ptPos.x;
			m_rtDst.top = pt.y+m_ptPos.y+m_picBar.m_ptPos.y;
			m_rtDst.right = m_rtDst.left + m_rtSrc.right;
			m_rtDst.bottom = m_rtDst.top + m_picBar.GetHeight();
			
			if( m_picBar.m_bmpArea != null)
				CGV.cv.drawBitmap(m_picBar.m_bmpArea, m_rtSrc, m_rtDst, null);
		}
		super.OnPaint(pt);
	}
	
	public void SetLen(int lenBar){
		if(lenBar > 1000) lenBar = 1000;
		if(m_lenBar != lenBar)
			m_lenBar = lenBar;
	}
}
