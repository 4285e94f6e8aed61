/*
 * Draws one timed animation at a time on the shared canvas CGV.cv: a bitmap that moves, scales,
 * rotates and fades, a frame sequence, a fading line or text, or a moved UI element. A Set call
 * sizes the reusable parameter arrays, stores start and end values in them, and calls _Set0 to
 * record a type code, a show mode and an absolute start time. Each OnPaint works out the elapsed
 * time, clamped to 0..m_timeCount. It then uses the show mode to decide whether to draw or to
 * switch itself off, and dispatches on the type code to a Show method. Each Show method
 * interpolates linearly between the stored pairs and draws.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class CUiEffect  extends CUiBase  {

	//-------------------------- switch(_m_type)
	//0:Static CUiBase
	//1:Move, an=[x1,y1,x2,y2]
	//2:MoveScale, af=[fx1,fy1,fx2,fy2]
	//101:Movie1 af[0] = cntLoop;  an = [x1,y1,x2,y2,cntBmp]
	//102:Movie2 af[0] = cntLoop;  an = [x1,y1,x2,y2,cntBmp]
	//103:Movie3 af[4] = cntLoop;  an = [x1,y1,x2,y2,a1,a2,r1,r2,cntBmp]
	//10000:TextBlend , an=[a1,a2]
	//11000:TextFrameBlend , an=[a1,a2]


	//--------------------public data
	//--------------------private data
	int 		_m_type = 0;
	/**
	 * Show mode read by OnPaint: 1 draws whenever painted, 2 waits for the start and then holds
	 * the final frame, 3 draws from the first paint until the end and then clears m_isShow, any
	 * other value waits for the start and clears m_isShow at the end.
	 */
	int 		m_modeShow = 0;
	/**
	 * Absolute time in CGV._timeNow units; _Set0 adds the caller's offset to the current time.
	 */
	long 		m_timeStart = 0;
	/**
	 * Duration, used as the divisor of every interpolation; the integer formulas need it to be
	 * positive.
	 */
	int	 		m_timeCount = 0;
	//
	int		_m_timeNow;
	//param
	int []		_an = null;  //  x,y,a,r , t1,t2..
	/**
	 * Float parameters: scale start and end pairs in slots 0 to 3; the loop count sits in slot 4,
	 * except for SetMovie1 and SetMovie2, which keep it in slot 0.
	 */
	float []	_af = null; //fx,fy..
	/**
	 * Absolute origin for the current frame, set in OnPaint as pt plus m_ptPos and read by the
	 * Show methods.
	 */
	Point		_ptShow = new Point(0,0);
	/**
	 * Static, so every instance draws through this one matrix; each Show method resets it before
	 * composing scale, translate and rotate, so nothing carries over between draws.
	 */
	static Matrix		_m_mtx = new Matrix();
	/**
	 * Shared the same way as the matrix and reset before each use, so alpha, color or stroke width
	 * from one effect cannot leak into the next.
	 */
	static Paint		_m_pat = new Paint();
	//extra
	Bitmap []	_aBmp = null;
	/**
	 * Source of string, size, color and alignment for type 10000.
	 */
	CUiText		_txt = null;
	/**
	 * Text whose own frame and fill paints are faded by type 11000.
	 */
	CUiTextFrame	_txf = null;
	/**
	 * Element redrawn or repositioned by types 2001 and 2101.
	 */
	CUiBase		_ui = null;

	//one frame mem
	Paint					pnt=null;  //for txt

	/**
	 * Starts hidden and inactive; the first Set call turns drawing on, because _Set0 sets
	 * m_isShow.
	 */
	public CUiEffect() 
	{
		m_isShow = false;
		m_isActive = false;
		m_isNoChangeActive = true; //don't changer activeXY
	}
	
	/**
	 * Grow-only: a new zeroed array is made only when the current one is too small. For example,
	 * after SetLoop has made 5 floats, SetMovie1 asking for 1 reuses that array, and the slots it
	 * does not write keep their old values.
	 */
	public void _NewFloat(int cntFloat)
	{
		if(_af==null)
			_af = new float[cntFloat];
		else
		{
			if(_af.length<cntFloat)
				_af = new float[cntFloat];
		}
	}
	/**
	 * Same grow-only rule as _NewFloat; every Set call writes the slots its Show method reads.
	 */
	public void _NewInt(int cntInt)
	{
		if(_an==null)
			_an = new int[cntInt];
		else
		{
			if(_an.length<cntInt)
				_an = new int[cntInt];
		}
	}
	/**
	 * Grow-only as well; when the array is reused, slots beyond cntBmp still hold earlier bitmap
	 * references.
	 */
	public void _NewBmp(int cntBmp)
	{
		if(_aBmp==null)
			_aBmp = new Bitmap[cntBmp];
		else
		{
			if(_aBmp.length<cntBmp)
				_aBmp = new Bitmap[cntBmp];
		}
	}
	/**
	 * Turns an offset into absolute time: with CGV._timeNow at 1000 and timeStart 200, the effect
	 * starts at 1200. _m_timeNow is zeroed until the next OnPaint computes it.
	 */
	public void _Set0(
			int type,
			int mode,
			int timeStart,
			int timeCount
	)
	{
		_m_type = type;
		m_isShow = true;
		m_modeShow = mode;
		m_timeStart = CGV._timeNow + timeStart;
		m_timeCount = timeCount;
		//
		_m_timeNow = 0;
	}

	
	/**
	 * A null txt returns early and leaves the previous effect configured; the private Paint is
	 * made once and kept across calls.
	 */
	public void SetTxtBlend(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			CUiText txt,
			int a1, int a2//alpha
	)
	{
		if(txt==null)
			return;
		if(pnt==null)
			pnt = new Paint();
		//
		_NewInt(2);
		_Set0(10000,mode,timeStart,timeCount);
		//
		_txt = txt;
		_an[0] = a1;
		_an[1] = a2;
	}
	/**
	 * Copies size, color and alignment from the text's paint into the private Paint, so the text's
	 * own paint is never altered, then fades it. With a1 0, a2 255, count 1000 and elapsed 500,
	 * alpha is 255*500/1000 = 127. The string is drawn at _ptShow, not at the text's own position.
	 */
	private void ShowTxtBlend()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[a]-alpha
		int a = _an[0] + (_an[1]-_an[0])*_m_timeNow/m_timeCount;
		//
		pnt.reset();
		pnt.setTextSize(_txt.m_pntShow.getTextSize());
		pnt.setColor(_txt.m_pntShow.getColor());
		pnt.setAntiAlias(true);
		pnt.setTextAlign(_txt.m_pntShow.getTextAlign());
		pnt.setAlpha(a);
		//
		CGV.cv.drawText(
				_txt.m_szShow,
				x,y,
				pnt
				);
		//
		return;
	}
	
	public void SetTxtFBlend(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			CUiTextFrame txf,
			int a1, int a2//alpha
	)
	{
		if(txf==null)
			return;
		if(pnt==null)
			pnt = new Paint();
		//
		_NewInt(2);
		_Set0(11000,mode,timeStart,timeCount);
		//
		_txf = txf;
		_an[0] = a1;
		_an[1] = a2;
		//
		return;
	}
	/**
	 * Sets alpha directly on the text's two paints, so the change stays on them after the effect.
	 * The frame paint draws first and the fill paint second, at the same point, so the fill lands
	 * on top of the outline.
	 */
	private void ShowTxtFBlend()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[a]-alpha
		int a = _an[0] + (_an[1]-_an[0])*_m_timeNow/m_timeCount;
		//
		_txf.m_pntFrame.setAlpha(a);
		CGV.cv.drawText(
				_txf.m_szShow,
				x,y,
				_txf.m_pntFrame
				);
		_txf.m_pntShow.setAlpha(a);
		CGV.cv.drawText(
				_txf.m_szShow,
				x,y,
				_txf.m_pntShow
				);
		//
		return;
	}
	

	/**
	 * Type 2001 redraws the element at an animated offset without moving it; slots 0 to 3 hold the
	 * offset's start and end.
	 */
	public void SetMoveUi(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			CUiBase uiMove,
			int x1, int y1, int x2, int y2//move
	)
	{
		if(uiMove == null)
			return;
		//
		_NewInt(4);
		_Set0(2001,mode,timeStart,timeCount);
		//
		_ui = uiMove;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
	}
	/**
	 * Forces the element visible and zeroes its position so its OnPaint draws at the interpolated
	 * point alone, then restores all three values. Without the restore, the element would keep the
	 * zero position and the forced visibility. With an offset of 0,0 to 100,50 over 1000 and
	 * elapsed 250, the element draws 25,12 past _ptShow, because 50*250/1000 truncates 12.5 to 12.
	 */
	private void ShowMoveUi()
	{
		if(_ui == null)
			return;
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[x,y]-show
		x = x + _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y = y + _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//
		int xSave = _ui.m_ptPos.x;
		int ySave = _ui.m_ptPos.y;
		boolean isShowSave = _ui.m_isShow;
		_ui.m_isShow = true; //show before
		_ui.m_ptPos.x = 0;
		_ui.m_ptPos.y = 0;
		
		Point ptShow = new Point(x,y);
		_ui.OnPaint(ptShow);
		//
		_ui.m_isShow = isShowSave;
		_ui.m_ptPos.x = xSave;
		_ui.m_ptPos.y = ySave;
		//
		return;
	}	
	
	//
	public void SetMoveUiReal(
			int timeStart,
			int timeCount,
			CUiBase uiMove,
			int x1, int y1, int x2, int y2//move
	)
	{
		if(uiMove == null)
			return;
		//
		_NewInt(4);
		// Mode 0 is handled by the default branch of OnPaint: nothing happens before the start,
		// and m_isShow is cleared at the end.
		_Set0(2101,0,//always show
				timeStart, timeCount);
		//
		_ui = uiMove;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
	}
	/**
	 * Moves the real element through its parent's SetChildPos, using absolute coordinates that
	 * ignore _ptShow, so the new position stays after the effect ends. SetChildPos is called only
	 * when the computed point differs from the current one. Nothing happens without a parent.
	 */
	private void ShowMoveUiReal()
	{
		if(_ui == null || _ui._m_uiParent==null)
			return;
		//[x,y]-show
		int x = _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		int y = _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//
		//must!!! SetChild
		if(_ui.m_ptPos.x!=x || _ui.m_ptPos.y!=y)
			_ui._m_uiParent.SetChildPos(_ui, x, y);
		return;
	}
	
	//
	public void SetMove1(
		int mode,//1-show, 2-show2, 3-hide1, other-2hide
		int timeStart,
		int timeCount,
		Bitmap bmp,
		int x1, int y1, int x2, int y2 //x,y
	)
	{
		//must check!
		if(bmp == null)
			return;
		//
		_NewInt(4);
		_NewBmp(1);
		_Set0(1,mode,timeStart,timeCount);
		//
		_aBmp[0] = bmp;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
	}
	/**
	 * Plain offset draw with a null paint, so scale, rotation and alpha stay at the bitmap's own
	 * values.
	 */
	private void ShowMove1()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//
		x = x + _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y = y + _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//
		if(_aBmp[0]!=null)
			CGV.cv.drawBitmap(_aBmp[0],
			x,y,
			null);
		return;
	}
	
	//
	public void SetMove2(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap bmp,
			int x1, int y1, int x2, int y2,//move
			int a1, int a2,//alpha
			int r1, int r2,//rotate
			float fx1, float fy1, float fx2, float fy2//scalexy
	)
	{
		//must check!
		if(bmp == null)
			return;
		//
		_NewInt(8);
		_NewFloat(4);
		_NewBmp(1);
		_Set0(2,mode,timeStart,timeCount);
		//
		_aBmp[0] = bmp;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = a1;
		_an[5] = a2;
		_an[6] = r1;
		_an[7] = r2;
		//
		_af[0] = fx1;
		_af[1] = fy1;
		_af[2] = fx2;
		_af[3] = fy2;
	}
	/**
	 * Scales about the origin, translates to the point, then rotates about the centre of the
	 * scaled bitmap. For example, with width 100, fx 0.5 and x 10, the pivot x is 10+25 = 35.
	 * Alpha is applied through the shared paint.
	 */
	private void ShowMove2()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[x,y]-show
		x = x + _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y = y + _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//[fx,fy]-scale
		float fx = _af[0] + (_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy = _af[1] + (_af[3]-_af[1])*_m_timeNow/m_timeCount;
		//[a]-alpha
		int a = _an[4] + (_an[5]-_an[4])*_m_timeNow/m_timeCount;
		//[r]-rotate
		int r = _an[6] + (_an[7]-_an[6])*_m_timeNow/m_timeCount;
		//
		if(_aBmp[0]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x, y);
			_m_mtx.postRotate(r, x+_aBmp[0].getWidth()*fx/2, y+_aBmp[0].getHeight()*fy/2);
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			//
			CGV.cv.drawBitmap(_aBmp[0],
					_m_mtx, _m_pat);
		}
		return;
	}
	
	//
	public void SetLoop(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap bmp,
			float fLoop,
			int x1, int y1, int x2, int y2,//move
			int a1, int a2,//alpha
			int r1, int r2,//rotate
			float fx1, float fy1, float fx2, float fy2//scalexy
	)
	{
		//must check!
		if(bmp == null)
			return;
		//
		_NewInt(8);
		_NewFloat(5);
		_NewBmp(1);
		_Set0(501,mode,timeStart,timeCount);
		//
		_aBmp[0] = bmp;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = a1;
		_an[5] = a2;
		_an[6] = r1;
		_an[7] = r2;
		//
		_af[0] = fx1;
		_af[1] = fy1;
		_af[2] = fx2;
		_af[3] = fy2;
		//
		_af[4] = fLoop;
	}
	/**
	 * Repeats the same animation fLoop times. With count 1000 and fLoop 4, timeRun is 250, and
	 * elapsed 600 gives timeNow 100, which is 40% through a cycle. At the clamped end, 1000 % 250
	 * is 0, so the last drawn state is the first frame. timeRun must be at least 1 for the modulo
	 * and the divisions.
	 */
	private void ShowLoop()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//
		int timeRun;
		timeRun = (int)(m_timeCount/_af[4]);
		int timeNow = _m_timeNow%timeRun;
		//[xy]-show
		int xShow = _an[0] + (_an[2]-_an[0])*timeNow/timeRun;
		int yShow = _an[1] + (_an[3]-_an[1])*timeNow/timeRun;
		//[fx,fy]-scale
		float fx = _af[0] + (_af[2]-_af[0])*timeNow/timeRun;
		float fy = _af[1] + (_af[3]-_af[1])*timeNow/timeRun;
		//[a]-alpha
		int a = _an[4] + (_an[5]-_an[4])*timeNow/timeRun;
		//[r]-rotate
		int r = _an[6] + (_an[7]-_an[6])*timeNow/timeRun;
		//
		if(_aBmp[0]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+xShow, _ptShow.y + yShow);
			_m_mtx.postRotate(r, _ptShow.x+xShow+_aBmp[0].getWidth()*fx/2, _ptShow.y+yShow+_aBmp[0].getHeight()*fy/2);
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			//
			CGV.cv.drawBitmap(_aBmp[0],
					_m_mtx, _m_pat);
		}
		return;
	}
	
	//
	public void SetFlash(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap bmp,
			float fLoop,
			int x1, int y1, int x2, int y2,//move
			int a1, int a2,//alpha
			int r1, int r2,//rotate
			float fx1, float fy1, float fx2, float fy2//scalexy
	)
	{
		//must check!
		if(bmp == null)
			return;
		//
		_NewInt(8);
		_NewFloat(5);
		_NewBmp(1);
		_Set0(202,mode,timeStart,timeCount);
		//
		_aBmp[0] = bmp;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = a1;
		_an[5] = a2;
		_an[6] = r1;
		_an[7] = r2;
		//
		_af[0] = fx1;
		_af[1] = fy1;
		_af[2] = fx2;
		_af[3] = fy2;
		//
		_af[4] = fLoop;
		//
		return;
	}
	/**
	 * Ping-pong timing: one forward and one backward sweep per loop. With count 1000 and fLoop 2,
	 * timeRun is 250 and the period is 500. Elapsed 400 gives 400 % 500 = 400, which is past 250
	 * and folds to 500-400 = 100, so the bitmap is moving back toward the start.
	 */
	private void ShowFlash()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//
		int timeRun;
		timeRun = (int)(m_timeCount/_af[4]/2);
		int timeNow = _m_timeNow%(timeRun*2);
		if( timeNow>timeRun )
			timeNow = timeRun*2 - timeNow;
		//[xy]-show
		int xShow = _an[0] + (_an[2]-_an[0])*timeNow/timeRun;
		int yShow = _an[1] + (_an[3]-_an[1])*timeNow/timeRun;
		//[fx,fy]-scale
		float fx = _af[0] + (_af[2]-_af[0])*timeNow/timeRun;
		float fy = _af[1] + (_af[3]-_af[1])*timeNow/timeRun;
		//[a]-alpha
		int a = _an[4] + (_an[5]-_an[4])*timeNow/timeRun;
		//[r]-rotate
		int r = _an[6] + (_an[7]-_an[6])*timeNow/timeRun;
		//
		if(_aBmp[0]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+xShow, _ptShow.y + yShow);
			_m_mtx.postRotate(r, _ptShow.x+xShow+_aBmp[0].getWidth()*fx/2, _ptShow.y+yShow+_aBmp[0].getHeight()*fy/2);
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			//
			CGV.cv.drawBitmap(_aBmp[0],
					_m_mtx, _m_pat);
		}
		//
		return;
	}
	//make-alpha&scale&rotate-effect
	public void SetFlash2(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap bmp,
			float fLoop,
			int x1, int y1, int x2, int y2,//move
			int a1, int a2,//alpha
			int r1, int r2,//rotate
			float fx1, float fy1, float fx2, float fy2//scalexy
	)
	{
		//must check!
		if(bmp == null)
			return;
		//
		_NewInt(8);
		_NewFloat(5);
		_NewBmp(1);
		_Set0(203,mode,timeStart,timeCount);
		//
		_aBmp[0] = bmp;
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = a1;
		_an[5] = a2;
		_an[6] = r1;
		_an[7] = r2;
		//
		_af[0] = fx1;
		_af[1] = fy1;
		_af[2] = fx2;
		_af[3] = fy2;
		//
		_af[4] = fLoop;
		//
		return;
	}
	/**
	 * Uses the same ping-pong timing as ShowFlash, but when the x span is positive, scale x and
	 * alpha follow the truncated xShow progress instead of time. When the y span is positive,
	 * scale y and rotation follow the yShow progress. With a zero or negative span, each falls
	 * back to time. This keeps scale and alpha in step with the integer-rounded position.
	 */
	private void ShowFlash2()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//
		int timeRun;
		timeRun = (int)(m_timeCount/_af[4]/2);
		int timeNow = _m_timeNow%(timeRun*2);
		if( timeNow>timeRun )
			timeNow = timeRun*2 - timeNow;
		//[xy]-show
		int xShow = _an[0] + (_an[2]-_an[0])*timeNow/timeRun;
		int yShow = _an[1] + (_an[3]-_an[1])*timeNow/timeRun;
		//[fx,fy]-scale
		float fx;
		if( (_an[2]-_an[0])>0 )
			fx = _af[0] + (_af[2]-_af[0])*(xShow-_an[0])/(_an[2]-_an[0]);
		else
			fx = _af[0] + (_af[2]-_af[0])*timeNow/timeRun;
		//
		float fy;
		if( (_an[3]-_an[1])>0 )
			fy = _af[1] + (_af[3]-_af[1])*(yShow-_an[1])/(_an[3]-_an[1]);
		else
			fy = _af[1] + (_af[3]-_af[1])*timeNow/timeRun;
		//[a]-alpha
		int a;
		if( (_an[2]-_an[0])>0 )
			a = _an[4] + (_an[5]-_an[4])*(xShow-_an[0])/(_an[2]-_an[0]);
		else
			a = _an[4] + (_an[5]-_an[4])*timeNow/timeRun;
		//[r]-rotate
		int r;
		if( (_an[3]-_an[1])>0 )
			r = _an[6] + (_an[7]-_an[6])*(yShow-_an[1])/(_an[3]-_an[1]);
		else
			r = _an[6] + (_an[7]-_an[6])*timeNow/timeRun;
		//
		if(_aBmp[0]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+xShow, _ptShow.y + yShow);
			_m_mtx.postRotate(r, _ptShow.x+xShow+_aBmp[0].getWidth()*fx/2, _ptShow.y+yShow+_aBmp[0].getHeight()*fy/2);
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			//
			CGV.cv.drawBitmap(_aBmp[0],
					_m_mtx, _m_pat);
		}
		//
		return;
	}
	
	//
	public void SetMovie1(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap[] aBmp,
			int cntBmp,
			float fcntLoop,
			int x1, int y1, int x2, int y2//x,y
	)
	{
		//can emply(null) Bitmap
		_NewInt(5);
		_NewFloat(1);
		_NewBmp(cntBmp);
		_Set0(101,mode,timeStart,timeCount);
		//
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;		
		//
		_an[4] = cntBmp;
		//
		_af[0] = fcntLoop;
		//
		int bWid, bHei;
		bWid = bHei = 0;
		// Copies only the first cntBmp references, so aBmp must hold at least that many; null
		// entries are allowed and simply draw nothing.
		for(int i=0; i<cntBmp; i++)
		{
			_aBmp[i] = aBmp[i];
			if(_aBmp[i] != null)
			{
				if( bWid<_aBmp[i].getWidth() )
					bWid = _aBmp[i].getWidth();
				if( bHei<_aBmp[i].getHeight() )
					bHei = _aBmp[i].getHeight();
			}
		}
		
		return;
	}
	/**
	 * Picks the frame as cntBmp*loops*elapsed/count, wrapped by cntBmp. With 4 frames, 2 loops,
	 * count 800 and elapsed 300, that is 4*2*300/800 = 3, so frame 3 draws while the position
	 * slides linearly.
	 */
	private void ShowMovie1()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[x,y]-now, 1st
		x = x + _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y = y + _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//[idxBMP]-show
		int idxBmp;
		//get idxBmp ; %cntBmp
		if( _m_timeNow==m_timeCount )
			idxBmp = (int)(_an[4]*_af[0]*(_m_timeNow-1)/m_timeCount);
		else
			idxBmp = (int)(_an[4]*_af[0]*_m_timeNow/m_timeCount);
		// The raw index runs up to cntBmp*loops. At the clamped end, the branch above uses elapsed
		// minus 1, giving 7.99, which truncates to 7 and wraps to 3. The last frame is held
		// instead of wrapping to 8 % 4 = 0.
		idxBmp = idxBmp%_an[4];
		//
		if(_aBmp[idxBmp]!=null)
		{
			CGV.cv.drawBitmap(_aBmp[idxBmp],
					x,y,
					null);
		}
	}
	
	//
	public void SetMovie2(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap[] aBmp,
			int cntBmp,
			float fcntLoop,
			int x1, int y1, int x2, int y2//x,y
	)
	{
		//can emply (null) Bitmap
		_NewInt(5);
		_NewFloat(1);
		_NewBmp(cntBmp);
		_Set0(102,mode,timeStart,timeCount);
		//
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;		
		//
		_an[4] = cntBmp;
		//
		_af[0] = fcntLoop;
		//
		int bWid, bHei;
		bWid = bHei = 0;
		for(int i=0; i<cntBmp; i++)
		{
			_aBmp[i] = aBmp[i];
			if(_aBmp[i] != null)
			{
				if( bWid<_aBmp[i].getWidth() )
					bWid = _aBmp[i].getWidth();
				if( bHei<_aBmp[i].getHeight() )
					bHei = _aBmp[i].getHeight();
			}
		}
		//
		return;
	}
	/**
	 * Folds time the same way as ShowFlash, so both position and frame run forward and back. With
	 * count 1000 and 1 loop, timeRun is 500; with 4 frames and a folded time of 250, the index is
	 * 4*1*250/500 = 2.
	 */
	private void ShowMovie2()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[x,y]-now, 1st
		int timeRun;
		timeRun = (int)(m_timeCount/_af[0]/2);//double-times!!!
		int timeNow = _m_timeNow%(timeRun*2);
		if( timeNow>timeRun )
			timeNow = timeRun*2 - timeNow;
		//
		x = x + _an[0] + (_an[2]-_an[0])*timeNow/timeRun;
		y = y + _an[1] + (_an[3]-_an[1])*timeNow/timeRun;
		//[idxBMP]-show
		int idxBmp;
		//get idxBmp ; %cntBmp
		if( timeNow==timeRun )
			idxBmp = (int)(_an[4]*_af[0]*(timeNow-1)/timeRun);
		else
			idxBmp = (int)(_an[4]*_af[0]*timeNow/timeRun);
		idxBmp = idxBmp%_an[4];
		//
		if(_aBmp[idxBmp]!=null)
		{
			CGV.cv.drawBitmap(_aBmp[idxBmp],
					x,y,
					null);
		}
		//
		return;
	}

	
	//
	public void SetMovie3(
			int mode,//1-show, 2-show2, 3-hide1, other-2hide
			int timeStart,
			int timeCount,
			Bitmap[] aBmp,
			int cntBmp,
			float fcntLoop,
			int x1, int y1, int x2, int y2,//x,y
			int a1, int a2,//alpha
			int r1, int r2,//rotate
			float fx1, float fy1, float fx2, float fy2//scalexy
	)
	{
		// Its layout differs from SetMovie1: the frame count is in int slot 8, alpha and rotation
		// pairs are in slots 4 to 7, and the loop count is in float slot 4, next to the scale
		// pairs.
		_NewInt(9);
		_NewFloat(5);
		//
		_NewBmp(cntBmp);

		_Set0(103,mode,timeStart,timeCount);
		//
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[8] = cntBmp;
		//
		_af[4] = fcntLoop;
		//
		//
		_an[4] = a1;
		_an[5] = a2;
		_an[6] = r1;
		_an[7] = r2;
		//
		_af[0] = fx1;
		_af[1] = fy1;
		_af[2] = fx2;
		_af[3] = fy2;
		//
		for(int i=0; i<cntBmp; i++)
		{
			_aBmp[i] = aBmp[i];
		}
		
		return;
	}
	/**
	 * Chooses the frame the same way as ShowMovie1, then draws it with the scale, translate and
	 * rotate matrix of ShowMove2. The pivot uses the current frame's size, since frames may
	 * differ. Drawing is skipped outright when the interpolated alpha is 0.
	 */
	private void ShowMovie3()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[x,y]-now, 1st
		x = x + _an[0] + (_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y = y + _an[1] + (_an[3]-_an[1])*_m_timeNow/m_timeCount;
		//[idxBMP]-show
		int idxBmp;
		//get idxBmp ; %cntBmp
		if( _m_timeNow==m_timeCount )
			idxBmp = (int)(_an[8]*_af[4]*(_m_timeNow-1)/m_timeCount);
		else
			idxBmp = (int)(_an[8]*_af[4]*_m_timeNow/m_timeCount);
		idxBmp = idxBmp%_an[8];
		
		//[fx,fy]-scale
		float fx = _af[0] + (_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy = _af[1] + (_af[3]-_af[1])*_m_timeNow/m_timeCount;
		//[a]-alpha
		int a = _an[4] + (_an[5]-_an[4])*_m_timeNow/m_timeCount;
		//
		if(a==0)
			return;
		//[r]-rotate
		int r = _an[6] + (_an[7]-_an[6])*_m_timeNow/m_timeCount;

		
		if(_aBmp[idxBmp]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x, y);
			_m_mtx.postRotate(r, x+_aBmp[idxBmp].getWidth()*fx/2, y+_aBmp[idxBmp].getHeight()*fy/2);
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			//
			CGV.cv.drawBitmap(_aBmp[idxBmp],
					_m_mtx, _m_pat);
		}
		
		return;
	}
	
	//
	public void SetLine1(
			int mode,//1-show, 2-show2, 3-hide1,0-2hide
			int timeStart,
			int timeCount,
			int color,
			int width,
			int x1, int y1, int x2, int y2,//move
			int a1, int a2//alpha
	)
	{
		// Needs no bitmap: slots 0 to 3 hold the endpoints, 4 the color, 5 the stroke width and 6
		// to 7 the alpha start and end.
		_NewInt(8);
		_Set0(401,mode,timeStart,timeCount);
		//
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = color;
		_an[5] = width;
		//
		_an[6] = a1;
		_an[7] = a2;
	}
	/**
	 * Only alpha animates; the endpoints are fixed and offset by _ptShow. setAlpha must follow
	 * setColor, because Android's setColor also replaces the alpha with the color's own alpha
	 * channel.
	 */
	private void ShowLine1()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[a]-alpha
		int a = _an[6] + (_an[7]-_an[6])*_m_timeNow/m_timeCount;
		//if hide
		if(a==0)
			return;
		//
		_m_pat.reset();
		_m_pat.setColor(_an[4]);
		_m_pat.setStrokeWidth(_an[5]);
		_m_pat.setAlpha(a);
		//
		CGV.cv.drawLine(
				_an[0]+x, _an[1]+y, _an[2]+x, _an[3]+y, _m_pat);

		return;
	}	
	
	//
	public void SetLine2(
			int mode,//1-show, 2-show2, 3-hide1,0-2hide
			int timeStart,
			int timeCount,
			int color,
			int width,
			int x1, int y1, int x2, int y2,//move
			int x3, int y3, int x4, int y4,
			int a1, int a2//alpha
	)
	{
		_NewInt(12);
		_Set0(402,mode,timeStart,timeCount);
		//
		_an[0] = x1;
		_an[1] = y1;
		_an[2] = x2;
		_an[3] = y2;
		//
		_an[4] = color;
		_an[5] = width;
		//
		_an[6] = a1;
		_an[7] = a2;
		//
		_an[8] = x3;
		_an[9] = y3;
		_an[10] = x4;
		_an[11] = y4;
	}
	/**
	 * Each endpoint slides from the first line to the second line. With the start point going from
	 * 0,0 to 100,40 over 1000 and elapsed 500, it is drawn at 50,20 plus _ptShow, while alpha
	 * fades as in ShowLine1.
	 */
	private void ShowLine2()
	{
		//[ptShow]-(x,y)
		int x = _ptShow.x;
		int y = _ptShow.y;
		//[a]-alpha
		int a = _an[6] + (_an[7]-_an[6])*_m_timeNow/m_timeCount;
		//if hide
		if(a==0)
			return;
		//
		_m_pat.reset();
		_m_pat.setColor(_an[4]);
		_m_pat.setStrokeWidth(_an[5]);
		_m_pat.setAlpha(a);
		//
		CGV.cv.drawLine(
				_an[0]+x+(_an[8]-_an[0])*_m_timeNow/m_timeCount, 
				_an[1]+y+(_an[9]-_an[1])*_m_timeNow/m_timeCount, 
				_an[2]+x+(_an[10]-_an[2])*_m_timeNow/m_timeCount, 
				_an[3]+y+(_an[11]-_an[3])*_m_timeNow/m_timeCount, 
				_m_pat);

		return;
	}	
	
	//----------------------sub
	
	@Override
	public void OnPaint(Point pt) {
		// Before the start, elapsed is 0; after the end, it is clamped to the duration. With start
		// 1200 and count 500, a time of 1450 gives 250 and a time of 1800 gives 500.
		boolean isPaint = true;

		//timeNow
		if(CGV._timeNow > m_timeStart)
			_m_timeNow = (CGV._timeNow >= m_timeStart+m_timeCount)?
					m_timeCount:(int)(CGV._timeNow - m_timeStart);
		else
			_m_timeNow = 0;
	
		switch(m_modeShow) 
		{
		case 1://can't hide (if show=true)
			break;
		case 2://can't hide
			if(CGV._timeNow < m_timeStart)
				isPaint = false;
			break;
		case 3://can't show
			if( CGV._timeNow >= m_timeStart+m_timeCount )
			{
				isPaint = false;
				// Marks the effect finished; a later Set call turns it back on through _Set0.
				m_isShow = false;
			}
			break;
		default://can hide & show
			if(CGV._timeNow < m_timeStart)
				isPaint = false;
			else if(CGV._timeNow >= m_timeStart+m_timeCount)
			{
				isPaint = false;
				m_isShow = false;
			}
			break;
		}//switch
		
		if(isPaint)
		{
			// Computed only for frames that draw; every Show method offsets from this point.
			_ptShow.x = pt.x + m_ptPos.x;
			_ptShow.y = pt.y + m_ptPos.y;
			//
			switch(_m_type)
			{
			case	1: ShowMove1();break;
			case	2: ShowMove2();break;
			case	101: ShowMovie1();break;
			case	102: ShowMovie2();break;
			case	103: ShowMovie3();break;
			case	501: ShowLoop();break;
			case	202: ShowFlash();break;
			case	203: ShowFlash2();break;
			case	2001: ShowMoveUi();break;
			case	2101: ShowMoveUiReal();break;
			case	10000: ShowTxtBlend();break;
			case	11000: ShowTxtFBlend();break;
			case	401: ShowLine1();break;
			case	402: ShowLine2();break;
			// Codes with no Show method, including 0 from the constructor, draw nothing.
			default:	break;
			}
		}//if
		
		// Runs on every call, including passes where the effect itself skipped drawing.
		super.OnPaint(pt);
		
		return;
	}
	
	
}
