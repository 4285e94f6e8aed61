/*
 * Builds a horizontal scrollbar whose thumb is three buttons (left cap, stretched middle, right
 * cap) sliding over an empty track as wide as the whole scroll width. SetPageData sizes the thumb
 * and its travel from the two counts. The position can be moved by SetPoint, by dragging or by
 * clicking the track, and UpdatePoint turns it into child coordinates. OnMessage keeps the three
 * buttons' states in step, and OnPaint draws the middle bitmap itself, stretched to the thumb
 * width. The static drag focus lets only one instance be dragged at a time.
 */
package com.BraveTor;

import android.graphics.Matrix;
import android.graphics.Point;

//------------------------------------------------------------------------------
//--> 滚动条 <--
//--[使用方法为建立好对象后直接add即可，而UI的读取方法为GetPoint，SetPoint为设置方法,SetPageData可设置翻页最大值]
//------------------------------------------------------------------------------
public class CUiScroll2 extends CUiBase
{
	/**
	 * Index 0 is the left cap, 1 the middle piece and 2 the right cap; while one is pressed, all
	 * three take its state.
	 */
	CUiButton[] m_aBtnMain = new CUiButton[3];
	
	//--共通
	static CUiScroll2	g_scroll2Focus = null;
	/**
	 * While true, every scrollbar instance returns from OnMessage without acting.
	 */
	static boolean	g_isNotifyUi = false;

	int				m_wScroll = 0;
	int				m_wSpace = 0;
	int				m_cntPointTotal = 0;
	int				m_cntPointSpace = 0;
	
	/**
	 * Current position, kept within 0..m_cntPointSpace by SetPoint and UpdatePoint.
	 */
	int				m_idxPoint;
		
	Point		_m_ptDown = new Point();
	int			m_idxBtnFocus = -1;
	int			m_wLeftAndRight = 0;
	/**
	 * Button states as OnMessage left them, compared in OnPaint to catch a button that has since
	 * gone back to state 0.
	 */
	int			m_aBtnFlag[] = new int[3];

	//--拖动起始数值
	int			m_idxPointSave = 0;

	//--暂用
	static Matrix		_m_mtx = new Matrix();

	//--构造函数
	public CUiScroll2(
		int wScroll, int cntPointTotal, int cntPointSpace,
		int idImgBtnLeft0, int idImgBtnLeft1, int idImgBtnLeft2,	//--左
		int idImgBtnCenter0, int idImgBtnCenter1, int idImgBtnCenter2,	//--中
		int idImgBtnRight0, int idImgBtnRight1, int idImgBtnRight2,	//--右
		CUiBase uiNotify)
	{
		m_wScroll = wScroll;

		m_aBtnMain[0] = new CUiButton(idImgBtnLeft0, idImgBtnLeft1, idImgBtnLeft2, false, false);
		m_aBtnMain[1] = new CUiButton(idImgBtnCenter0, idImgBtnCenter1, idImgBtnCenter2, false, false);
		m_aBtnMain[2] = new CUiButton(idImgBtnRight0, idImgBtnRight1, idImgBtnRight2, false, false);
		// Combined cap width, taken off the thumb width so that caps plus middle add up to it.
		m_wLeftAndRight = m_aBtnMain[0].m_bmpArea.getWidth()+m_aBtnMain[2].m_bmpArea.getWidth();
		
		CUiEmpty emp = new CUiEmpty(wScroll, m_aBtnMain[1].m_aBmp[0].getHeight());
		this.Add(emp, 0, 0);
		this.Add(m_aBtnMain[0], 0, 0);
		this.Add(m_aBtnMain[1], 0, 0);
		this.Add(m_aBtnMain[2], 0, 0);
		// Hidden because OnPaint draws its bitmap directly, stretched to the current thumb width.
		m_aBtnMain[1].m_isShow = false;
		
		m_idxPoint = 0;
		_m_rtArea.set(0, 0, wScroll, m_aBtnMain[0].GetHeight());
		
		SetPageData(cntPointTotal, cntPointSpace);
	}
	
	@Override
	public void SetEnable(boolean isEnable)
	{
		super.SetEnable(isEnable);
		
		// Drops the pressed-piece index and resets all three states to 0, so a toggled control
		// shows no pressed look.
		m_idxBtnFocus = -1;
		for (int i = 0; i < 3; i ++) {
			m_aBtnMain[i].SetFlag(0);
		}
		
	}
	
	//-------------------------------------
	//--处理消息
	//-------------------------------------
	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		//--如果正在等待接受，那么不处理
		if (g_isNotifyUi == true) return;
		// SetPageData gives the left cap state 2 when there is nothing to scroll, and the control
		// then ignores input.
		if (m_aBtnMain[0].m_flag != 2) {
			
			//--基本消息
			super.OnMessage(pt, message, wParam, lParam);
			
			if (message == 2)
			{
				//--点击按钮
				int i;
				for (i = 0; i < 3; i ++)
				{
					// A press on any thumb piece starts a drag; the start point and saved position
					// are captured only while this instance is not yet the focus, so later moves
					// keep the same origin.
					if (CUiButton.g_btnFocus == m_aBtnMain[i])
					{
						if (g_scroll2Focus != this)
						{
							g_scroll2Focus = this;
							_m_ptDown.x = CGV.msgPt.x;
							_m_ptDown.y = CGV.msgPt.y;
							m_idxBtnFocus = i;
							
							//--记录拖动起始位置
							m_idxPointSave = m_idxPoint;
						}
						break;
					}
				}
				// No piece was hit, so the press landed on the track. One page is
				// m_cntPointTotal-m_cntPointSpace steps: a press left of the thumb goes back, any
				// other press goes forward, and SetPoint clamps the result.
				if (i >= 3)
				{
					//--点击空白处翻页
					if (pt.x < m_aBtnMain[0].m_ptPos.x)
					{
						//--向左翻页
						SetPoint(m_idxPoint-(m_cntPointTotal-m_cntPointSpace));
					}
					else
					{
						//--向右翻页
						SetPoint(m_idxPoint+(m_cntPointTotal-m_cntPointSpace));
					}
				}
			}
			if (message == -1)
			{
				//--放手
				if (g_scroll2Focus == this)
				{
					g_scroll2Focus = null;
					
					m_idxBtnFocus = -1;
				}
			}
			
			//--更新数值
			if (g_scroll2Focus == this)
			{
				//--拖动中
				UpdatePoint();
			}
			
			//--更新按钮状态
			if (m_idxBtnFocus == -1)
			{
				for (int i = 0; i < 3; i ++)
				{
					m_aBtnMain[i].SetFlag(0);
				}
			}
			else
			{
				// Copying the pressed piece's state to all three makes the thumb highlight as one
				// unit.
				for (int i = 0; i < 3; i ++)
				{
					//--同步按钮
					m_aBtnMain[i].SetFlag(m_aBtnMain[m_idxBtnFocus].m_flag);
				}
			}
			for (int i = 0; i < 3; i ++)
			{
				m_aBtnFlag[i] = m_aBtnMain[i].m_flag;
			}
			
		}
	}
	
	//-------------------------------------
	//--设置当前分页
	//-------------------------------------
	public void SetPageData(int cntPointTotal, int cntPointSpace)
	{
		//--写入
		m_cntPointTotal = cntPointTotal;
		// With width 200, total 10 and space 4, the travel is 80 and the thumb is 120 wide (middle
		// 120 minus the caps), so together they fill the track. A range of zero or less disables
		// all three buttons and stretches the middle to fill the track.
		m_cntPointSpace = cntPointSpace;
		
		if (m_cntPointSpace <= 0 || m_cntPointTotal <= m_cntPointSpace)
		{
			for (int i = 0; i < 3; i ++)
			{
				m_aBtnMain[i].SetFlag(2);
			}
			m_aBtnMain[1]._m_rtArea.set(0, 0, m_wScroll-m_wLeftAndRight, m_aBtnMain[0].GetHeight());
			m_wSpace = 0;
			m_cntPointSpace = 0;
		}
		else
		{
			for (int i = 0; i < 3; i ++)
			{
				m_aBtnMain[i].SetFlag(0);
			}
			m_wSpace = m_wScroll*m_cntPointSpace/m_cntPointTotal;
			m_aBtnMain[1]._m_rtArea.set(0, 0, m_wScroll*(m_cntPointTotal-m_cntPointSpace)/m_cntPointTotal-m_wLeftAndRight, m_aBtnMain[0].GetHeight());
		}

		//--判断当前位置，重设
		if (m_idxPoint > m_cntPointSpace) m_idxPoint = m_cntPointSpace;
		
		//--更新位置
		UpdatePoint();
	}
	
	//-------------------------------------
	//--设置当前分页
	//-------------------------------------
	public void SetPoint(int n)
	{
		if (n < 0) n = 0;
		// A negative value becomes 0 and a value past m_cntPointSpace becomes m_cntPointSpace, so
		// paging stops at either end.
		m_idxPoint = (n > m_cntPointSpace ? m_cntPointSpace : n);
		UpdatePoint();
	}
	
	//-------------------------------------
	//--当前分页
	//-------------------------------------
	public int GetPoint()
	{
		return m_idxPoint;
	}
	
	//-------------------------------------
	//--更新位置
	//-------------------------------------
	public void UpdatePoint()
	{
		if (m_cntPointSpace <= 0)
		{
			m_idxPoint = 0;
		}
		else
		{
			if (g_scroll2Focus == this)
			{
				// The drag distance is capped at m_wSpace and scaled to steps: with travel 80 and
				// range 4, a 30-pixel drag gives r = 1.5.
				float r = (float)(CGV.msgPt.x-_m_ptDown.x>m_wSpace ? m_wSpace : CGV.msgPt.x-_m_ptDown.x)*m_cntPointSpace/m_wSpace;
				// An r of 0.5 or more rounds half up (1.5 becomes 2), while a smaller or negative
				// r truncates toward zero. The steps are added to the position saved at the press.
				m_idxPoint = m_idxPointSave+(int)(r>=0.5f ? r+0.5f : r);
				if (m_idxPoint < 0) m_idxPoint = 0;
				if (m_idxPoint > m_cntPointSpace) m_idxPoint = m_cntPointSpace;
			}
		}
		
		//--更新显示位置
		int x = m_wScroll*m_idxPoint/m_cntPointTotal;
		// With width 200, total 10 and position 4, x is 80, the end of the travel; the caps and
		// middle are then placed end to end from x.
		this.SetChildPos(m_aBtnMain[0], x, 0);
		this.SetChildPos(m_aBtnMain[1], x+m_aBtnMain[0].GetWidth(), 0);
		this.SetChildPos(m_aBtnMain[2], x+m_aBtnMain[0].GetWidth()+m_aBtnMain[1].GetWidth(), 0);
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
			if (this.m_aBtnMain[1] != null)
			{
				_m_mtx.reset();
				// Scales the middle bitmap horizontally to one pixel more than the middle button's
				// width, relative to its area width, at the middle button's offset.
				_m_mtx.setScale((float)(this.m_aBtnMain[1].GetWidth()+1)/this.m_aBtnMain[1].m_bmpArea.getWidth(), 1.0f);
				_m_mtx.postTranslate(pt.x+this.m_ptPos.x+this.m_aBtnMain[1].m_ptPos.x, pt.y+this.m_ptPos.y);
				
				if (this.m_aBtnMain[1].m_aBmp[this.m_aBtnMain[1].m_flag] != null)
				{
					CGV.cv.drawBitmap(this.m_aBtnMain[1].m_aBmp[this.m_aBtnMain[1].m_flag], _m_mtx, null);
				}
			}
		}
		//--有按钮恢复为普通状态时，全部同步为普通状态
		int i;
		// If a piece's state changed after OnMessage and is now 0, all three reset to 0 together
		// with their record, so the thumb never shows mixed states.
		for (i = 0; i < 3; i ++)
		{
			if (m_aBtnFlag[i] != m_aBtnMain[i].m_flag)
			{
				if (m_aBtnMain[i].m_flag == 0)
				{
					for (i = 0; i < 3; i ++)
					{
						m_aBtnMain[i].SetFlag(0);
						m_aBtnFlag[i] = 0;
					}
					break;
				}
			}
		}
		super.OnPaint(pt);
	}
}
