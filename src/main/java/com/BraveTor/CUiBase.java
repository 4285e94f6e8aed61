/*
 * Forms a tree of UI nodes, each with an ordered child array and a parent link, whose hit area
 * spans its bitmap and its children. Add, Del and bitmap changes recompute areas up to the root.
 * OnPaint walks the tree parent first. OnMessage routes input to the topmost child under the
 * point, with coordinates made relative to that child.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class CUiBase{
	static CUiBase _uiNotifyZero = null;
	CUiBase[] _m_aUiChild = null;
	int _m_cntUiChild = 0;
	CUiBase _m_uiParent = null;
	
	Rect _m_rtArea = new Rect(0,0,0,0);
	boolean m_isShow = true;
	boolean m_isActive = true;
	boolean m_isNoChangeActive = false;
	Point m_ptPos = new Point(0,0);
	Bitmap m_bmpArea = null;
	
	CUiBase m_uiFocus = null;
	boolean m_isCheckAlpha = false;
	CTimeHW m_ctimeDelayEnable = null;
	boolean m_isDelayOn = false;
	boolean m_isDelayEnable = false;
	boolean m_isNeedOnPaintPre = true;
	

	
	/**
	 * The node switches to the opposite state at once and records the target. OnPaintPre applies
	 * the target once the timer reaches timeDelay, and until then IsActive reports the opposite of
	 * the target.
	 */
	public void SetDelayEnable(boolean isEnable, int timeDelay){
		if(timeDelay > 0){
			SetEnable(!isEnable);
			m_isDelayOn = true;
			m_isDelayEnable = isEnable;
			if(m_ctimeDelayEnable == null) m_ctimeDelayEnable = new CTimeHW();
			m_ctimeDelayEnable.Set(0, timeDelay);
			m_isNeedOnPaintPre = true;
		}
		else
			SetEnable(isEnable);
	}
	public void SetEnable(boolean isEnable){
		if(!m_isNoChangeActive) m_isActive = isEnable;
		m_isShow = isEnable;
		m_uiFocus = null;
		m_isDelayOn = false;
	}
	
	/**
	 * Re-adding an existing child moves it to the end of the array, so it paints last and is
	 * hit-tested first. The array starts with 4 slots and doubles when full.
	 */
	public void Add(CUiBase uiChild, int x, int y){
		boolean isReCheckArea = true;
		int idxUiChild = GetUiIdx(uiChild);
		if(idxUiChild == -1) {isReCheckArea = false;}
		else{
			_m_cntUiChild--;
			if(idxUiChild != _m_cntUiChild){
				for(int i = idxUiChild; i < _m_cntUiChild; i++)
					_m_aUiChild[i] = _m_aUiChild[i+1];
			}
		}
		
		if(_m_aUiChild == null){
			_m_aUiChild = new CUiBase[4];
		}
		else if(_m_aUiChild.length <= _m_cntUiChild){
			CUiBase[] oldChildren = _m_aUiChild;
			int cntData = _m_aUiChild.length;
			_m_aUiChild = new  CUiBase[cntData*2];
			for(int i = 0; i < cntData; i++)
				_m_aUiChild[i] = oldChildren[i];
		}
		_m_aUiChild[_m_cntUiChild++] = uiChild;
		
		uiChild.m_ptPos.x = x;
		uiChild.m_ptPos.y = y;
		// A node has only one parent, so it is first removed from any other parent.
		if(uiChild._m_uiParent != this && uiChild._m_uiParent != null) 
			uiChild._m_uiParent.Del(uiChild);
		uiChild._m_uiParent = this;
		
		if(isReCheckArea)
			_CheckArea();
		else if(CGV.CheckUiRect(this, uiChild))
			if(_m_uiParent != null) _m_uiParent._CheckArea();
	}
	
	public void Del(CUiBase uiChild){
		boolean isReCheckArea = true;
		int idxUiChild = GetUiIdx(uiChild);
		if(idxUiChild == -1) {isReCheckArea = false;}
		else{
			_m_cntUiChild--;
			if(idxUiChild != _m_cntUiChild){
				for(int i = idxUiChild; i < _m_cntUiChild; i++)
					_m_aUiChild[i] = _m_aUiChild[i+1];
			}
		}
		
		// The parent link is cleared even when the node was not a child here.
		uiChild._m_uiParent = null;
		
		if(isReCheckArea)
			_CheckArea();
		else if(CGV.CheckUiRect(this, uiChild))
			if(_m_uiParent != null) _m_uiParent._CheckArea();
	}
	
	public void SetChildPos(CUiBase uiChild, int x, int y){
		// Add already sets the position, so the check below then finds nothing to change.
		if(GetUiIdx(uiChild) == -1)
			Add(uiChild, x, y);
		if(uiChild.m_ptPos.x != x || uiChild.m_ptPos.y != y){
			uiChild.m_ptPos.x = x;
			uiChild.m_ptPos.y = y;
			_CheckArea();
		}
	}
	
	public int GetUiIdx(CUiBase uiChild){
		for(int i = 0; i < _m_cntUiChild; i++){
			if(uiChild == _m_aUiChild[i])
				return i;
		}
		return -1;
	}
	
	/**
	 * The area is reset to the bitmap size, then CGV.CheckUiRect folds in each child. The recheck
	 * repeats up the chain of parents, because a parent's area depends on its children.
	 */
	public void _CheckArea(){
		if(m_bmpArea != null)
			_m_rtArea.set(
					0, 
					0, 
					m_bmpArea.getWidth(),
					m_bmpArea.getHeight()
				);
		else
			_m_rtArea.set(0, 0, 0, 0);

		for(int i = 0; i < _m_cntUiChild; i++){
			CUiBase uiChild = _m_aUiChild[i];
			CGV.CheckUiRect(this, uiChild);
		}
		
		if(_m_uiParent != null) _m_uiParent._CheckArea();
	}
	
	public boolean _IsInArea(Point pt){
		boolean isIn = false;
		if(IsActive()){
			Point ptCheck = new Point(pt.x - m_ptPos.x, pt.y - m_ptPos.y);
			if(CGV.IsPtInRect(ptCheck, _m_rtArea)){
				if( m_isCheckAlpha ){
					// With alpha checking, a hit on any child counts, checked topmost first.
					// Otherwise the bitmap pixel's alpha byte must be nonzero.
					for(int i = _m_cntUiChild - 1; i >= 0; i--)
						if( _m_aUiChild[i]._IsInArea(ptCheck) )
							return true;
					
					if(	m_bmpArea != null &&
						ptCheck.x < m_bmpArea.getWidth() &&
							ptCheck.y < m_bmpArea.getHeight() &&
					    (m_bmpArea.getPixel(ptCheck.x, ptCheck.y)>>>24) >= 1)
						isIn = true;
				} else
					isIn = true;
			}
		}
		return isIn;
	}
	
	public void SetEffect(Bitmap bmp){
		if(m_bmpArea != bmp){
			m_bmpArea = bmp; 
			_CheckArea();
		}
	}

	
	public int GetWidth(){
		return _m_rtArea.right - _m_rtArea.left;
	}
	public int GetHeight(){
		return _m_rtArea.bottom - _m_rtArea.top;
	}
	/**
	 * The flag limits this to once per frame, because CUiBar calls it before the base OnPaint,
	 * which resets the flag afterwards. A mode-0 timer clamps at its count, so Get equals
	 * GetSetTime once the delay has passed.
	 */
	public void OnPaintPre(){
		if(m_isNeedOnPaintPre){
			m_isNeedOnPaintPre = false;
			if(m_isDelayOn){
				if(m_ctimeDelayEnable.Get() == m_ctimeDelayEnable.GetSetTime())
					SetEnable(m_isDelayEnable);
			}
		}
	}
	public void OnPaint(Point pt){
		OnPaintPre();
		if(! m_isNeedOnPaintPre) m_isNeedOnPaintPre = true;
		if(m_isShow){
			Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
			for(int i = 0; i < _m_cntUiChild; i++){
				// Children waiting on a delayed enable are still visited, so their OnPaintPre can
				// apply the change.
				if(_m_aUiChild[i].m_isShow || _m_aUiChild[i].m_isDelayOn){
					_m_aUiChild[i].OnPaint(ptShow);
				}
			}
		}
	}
	
	
	public void OnBack(){
		CGV._isBlendRight = false;
	}
	
	
	public boolean IsActive(){
		return  (
			!m_isDelayOn 
			? m_isActive 
			: ! m_isDelayEnable 
		);
	}
	
	CUiBase uiFocusPre = null;
	public void OnMessage(Point pt, int message, int param1, int param2){
		if(!IsActive()) return;
		uiFocusPre = m_uiFocus; 
		m_uiFocus = null;
		
		for(int i = _m_cntUiChild-1; i >= 0; i--)
			if(_m_aUiChild[i]._IsInArea(pt)){
				m_uiFocus = _m_aUiChild[i];
				break;
			}
		
		// notify the previously focused child that focus left it (message -1)
		if(CUiButton.g_btnFocus == null || CUiButton.g_btnFocus.m_flag != 1 ){
			if(m_uiFocus != uiFocusPre && uiFocusPre != null){
				Point ptFocus = new Point(pt.x - uiFocusPre.m_ptPos.x,  pt.y - uiFocusPre.m_ptPos.y);
					uiFocusPre.OnMessage(ptFocus, -1, param1, param2);
			}
		}
		
		if(m_uiFocus != null){
			Point ptFocus = new Point(pt.x - m_uiFocus.m_ptPos.x,  pt.y - m_uiFocus.m_ptPos.y);
			m_uiFocus.OnMessage(ptFocus, message, param1, param2);
			// A -1 message also drops this node's focus after it has been passed down.
			if(message == -1) m_uiFocus = null;
		}
	}
}
