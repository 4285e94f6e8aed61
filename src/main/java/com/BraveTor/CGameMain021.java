/*
 * Runs a color-gradient sorting puzzle: 35 squares in five serpentine columns, where each slot
 * shows one color index from aData, and the player drags squares to swap them until every slot i
 * shows color i. SetData is called repeatedly and steps through m_flagDataRun to lock some slots,
 * build the gradient and shuffle. OnPaint runs Timer and UpdateFlag each frame and draws the
 * square being dragged. OnMessage turns down, move and up events into a pending swap between
 * nDataDn and nDataUp. aData0 keeps the shuffled start so the restart button can restore it.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class CGameMain021 extends CGameMainBase {	

	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);
	/**
	 * aData[i] is the index into aBmpSquare shown at slot i; the puzzle is solved when aData[i] ==
	 * i for all 35 slots.
	 */
	int[] aData = new int[35];
	/**
	 * 1 for a slot that can be dragged or dropped onto, 0 for a locked slot; SetData always locks
	 * slots 0 and 34.
	 */
	int[] aMove = new int[35];
	CUiPic[] aPicSquare = new CUiPic[35];
	CUiPic[] aPicLock = new CUiPic[35];
	CUiEmpty empBack = new CUiEmpty(CGV.wGame, CGV.hGame);

	
	Point m_ptDn = new Point();
	
	int[] aData0 = new int[35];
	
	CUiTextFrame m_txtHelp = new CUiTextFrame(50f,0xFFFFFFFF,0xFF000000,5,1);
	
	/**
	 * One 4x4 single-color bitmap per gradient step, drawn at 20x scale so each appears as an
	 * 80x80 square.
	 */
	Bitmap[] aBmpSquare = new Bitmap[35];
	/**
	 * Frame bitmaps: 0 marks locked slots, 1 movable slots, 2 the drag-source flash, 3 the
	 * drop-target flash.
	 */
	Bitmap[] aBmpSquareF = new Bitmap[4];
	
	CGameRand	m_cData = new CGameRand();	
	
	CUiEffect effDn = new CUiEffect();
	CUiEffect effUp = new CUiEffect();
	
	int m_timePlayPre = -1;

	public CGameMain021() {												
		//背景图片
		m_picBack.SetBmp(R.drawable.back_load);
		
		Add(empBack,0,0);
		
		aBmpSquareF[0] = ImageHW.GetBmp(R.drawable.square_80x80_0);
		aBmpSquareF[1] = ImageHW.GetBmp(R.drawable.square_80x80_1);
		aBmpSquareF[2] = ImageHW.GetBmp(R.drawable.square_80x80_2);
		aBmpSquareF[3] = ImageHW.GetBmp(R.drawable.square_80x80_3);
		
		for(int i=0;i<35;i++){
			aPicSquare[i] = new CUiPic(R.drawable.num_back_3);			
			// Even columns run downward and odd columns run upward, so consecutive indices stay
			// adjacent; e.g. i=7 (column 1, row 0) lands at x=103, y=575, while i=13 lands at
			// y=95.
			Add(aPicSquare[i],11+2*i+(i/7)*78,85+(i/7%2==0?(i%7)*80:480-(i%7)*80)+(i/7)*10);
			
			aPicLock[i] = new CUiPic(-1);
			aPicSquare[i].Add(aPicLock[i], 0, 0);
			
			aBmpSquare[i] = ImageHW.CreateBmp(4, 4);
			
			aPicSquare[i].fScaledX = 20;
			aPicSquare[i].fScaledY = 20;
		}
		
		Add(effDn,0,0);
		Add(effUp,0,0);
		
    	Add(m_cTitle,89,5);
		Add(btnRe,392,5);
		Add(btnHelp,2,5);
	}
	
	@Override
	public boolean SetData(){
		// 进度条完成
		if(m_flagDataRun != 0){
			if(m_flagDataRun <= 100){	
				//进度条
				m_flagDataRun = 200;//点击开始

				int nLv0 = CGV.levelSelect/CGameMain.m_cntGame;	

				m_cData.SetRandSeed(CGV.modeSelect*10000+nLv0);

				// Higher mode and level lock fewer slots; e.g. mode 1, nLv0 4 gives 23-(5+2)=16
				// extra locked slots.
				int nLock = 23-(CGV.modeSelect*5+nLv0/2);
					if(nLock<0)nLock = 0;
				int[] aRand=new int[33];
				//默认全可移动
				for(int i=0;i<35;i++){
					aMove[i] = 1;
				}
				aMove[0] = 0;
				aMove[34] = 0;
				aPicLock[0].m_bmpArea = aBmpSquareF[0];
				aPicLock[34].m_bmpArea = aBmpSquareF[0];
				for(int i=0;i<33;i++){
					aRand[i] = i+1;
					aPicLock[aRand[i]].m_bmpArea = aBmpSquareF[1];
				}
				// Shuffles slots 1..33 so that the first nLock entries of aRand are the slots
				// locked below.
				for(int i=0;i<33;i++){
					int i0 = m_cData.Rand(33);
					if(i==i0)continue;
					int temp=aRand[i];
					aRand[i] = aRand[i0];
					aRand[i0] = temp;
				}
				for(int i=0;i<nLock;i++){
					aPicLock[aRand[i]].m_bmpArea = aBmpSquareF[0];
					aMove[aRand[i]] = 0;
				}
				
				
				//起始 结束颜色值
				int[] nColMax=new int[3];
				int[] nColMin=new int[3];
				
				// Random channel order: one channel fades 255 to 0, another 0 to 255, and the
				// third runs between two random values.
				int[] aIndex = new int[3];
				aIndex[0] = 0;
				aIndex[1] = 1;
				aIndex[2] = 2;
				for(int j=0;j<3;j++){
					int j0 = m_cData.Rand(3);
					if(j==j0)continue;
					int temp=aIndex[j];
					aIndex[j] = aIndex[j0];
					aIndex[j0] = temp;
				}
				nColMax[aIndex[0]] = 255;
				nColMax[aIndex[1]] = 0;
				nColMax[aIndex[2]] = m_cData.Rand(255);

				nColMin[aIndex[0]] = 0;
				nColMin[aIndex[1]] = 255;
				nColMin[aIndex[2]] = m_cData.Rand(255);
				
				for(int i=0;i<35;i++){
					aData[i] = i;				
					int[] nColor=new int[3];
					// Linear interpolation across the 35 steps; e.g. a 255-to-0 channel at i=17
					// gives 255+(-255*17)/34 = 255-127 = 128.
					nColor[0] = nColMax[0]+(nColMin[0]-nColMax[0])*i/34;
					nColor[1] = nColMax[1]+(nColMin[1]-nColMax[1])*i/34;
					nColor[2] = nColMax[2]+(nColMin[2]-nColMax[2])*i/34;			
					
					ImageHW.FillBmp(aBmpSquare[i], 0xFF000000|(nColor[0]<<16)+(nColor[1]<<8)+(nColor[2]<<0));
				}
				
				//随机
				while(true){
					for(int i=1;i<34;i++){
						int i0 = m_cData.Rand(33)+1;
						if(i==i0 || aMove[i] != 1 || aMove[i0] != 1)continue;
						int temp=aData[i];
						aData[i] = aData[i0];
						aData[i0] = temp;					
					}
					
					int i;
					for(i=1;i<34;i++){
						if(aData[i]!=i)break;
					}
					if(i<34)break;
				}
				//显示
				for(int i=0;i<35;i++){
					// Saves the start layout for the restart button.
					aData0[i] = aData[i];
					aPicSquare[i].m_bmpArea = aBmpSquare[aData[i]];
				}

				return false;
			}else{
				
				// Entering state 100 makes the board playable; m_ptDn.x < 0 keeps OnPaint from
				// drawing a dragged square.
				m_ptDn.set(-1, -1);
				m_flagNext = 100;
				m_flagDataRun = 0;							
			}
				
			return true;
		}
		// First stage: clears any drag state and both highlight effects.
		super.SetData();
		
		m_flagDataRun = 1;//进度条
		
		/////////////////////////////////////////////////////////
		nDataDn = -1;
		nDataUp = -1;
		effDn.m_isShow = false;
		effUp.m_isShow = false;
		
		return false;		
	}
	
	///////////////////////////////////////////////////////
	
	public void UpdateFlag(){
		// Acts only when m_flagNext has changed, then restarts m_ctimeFlag with that state's
		// delay.
		if(m_flagMain == m_flagNext) return;
		
		m_flagMain = m_flagNext;
		
		switch (m_flagMain) {				
		case 200://点击开始
			m_timeFlag = 500;
			break;
		case 10000://过关， 半秒后 进入选关
			m_timeFlag = 100;
			// Hands the finished level over to CGameMain's flow.
			CGameMain.m_flagNext = 10*1000-1;
			break;
		case 20000://过关  下一关
			m_timeFlag = 100;
			CGameMain.m_flagNext = 20*1000-1;
			break;
		case 1://读取数据			
			m_timeFlag = 500;				
			break;			
		case 100://进度条完成 半秒后
			m_timeFlag = 100;				
			break;
		}
		
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	public void Timer(){
		// Fires only after the state has settled and m_ctimeFlag reaches m_timeFlag.
		if(m_flagMain != m_flagNext) return;

		int timeNow = m_ctimeFlag.Get();
		if(timeNow !=m_timeFlag) return;
		
		switch (m_flagMain) {				
		case 200://点击开始
			m_flagNext = 300;
			break;
		}
	}
	
	Matrix maxDn = new Matrix(); 
	
	@Override
	public void OnPaint(Point ptMoveView){				
		// Timer runs first, so a state it sets is adopted by UpdateFlag in the same frame.
		Timer();//定时
		UpdateFlag();//更新名流程   
		
		super.OnPaint(ptMoveView);
		
		if(nDataDn<0 || m_ptDn.x<0)return ;
		
		// Places the dragged square at its slot position, shifted by the pointer's movement since
		// the press.
		Point ptPos = new Point(ptMoveView.x+m_ptPos.x+CGV.msgPt.x-m_ptDn.x+aPicSquare[nDataDn].m_ptPos.x,ptMoveView.y+m_ptPos.y+CGV.msgPt.y-m_ptDn.y+aPicSquare[nDataDn].m_ptPos.y);		
		
		maxDn.reset();
	  	maxDn.postScale(20, 20);
		
	    maxDn.postTranslate(ptPos.x, ptPos.y);		    	
		
		CGV.cv.drawBitmap(aBmpSquare[aData[nDataDn]], maxDn, null);
	}
	boolean isShowHelp = false;
	int nDataDn = -1;
	int nDataUp = -1;
	@Override
	public void OnMessage(Point ptMoveView,int message, int mMaskKey, int mKeyCode){
		if(m_flagMain<=0) return;			
		super.OnMessage(ptMoveView,message,mMaskKey,mKeyCode);	
		
		// Any release ends the help view and restores the current layout; while help is shown, the
		// squares display the solved order.
		if(message==-1){
			if(isShowHelp){
				isShowHelp = false;
				for(int i=0;i<35;i++){
					aPicSquare[i].m_bmpArea = aBmpSquare[aData[i]];
				}
			}
		}else if(CGV.IsMouseDown(btnHelp)){
			isShowHelp = true;
			for(int i=0;i<35;i++){
				aPicSquare[i].m_bmpArea = aBmpSquare[i];
			}
		}else if(CGV.IsMouseDown(btnRe)){
			// Restores the shuffled start and puts the game back into play state 100.
			for(int i=0;i<35;i++){
				aData[i] = aData0[i];
				aPicSquare[i].m_bmpArea = aBmpSquare[aData0[i]];
			}
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();						
		}
		
		if(m_uiFocus==btnHelp || m_uiFocus==btnRe)return;
		// Dragging works only in play state 100 and never while a button has focus.
		if(m_flagMain != 100) return;
		
		if(message==2){//DOWN
			if(nDataDn<0){
				for(int i=0;i<35;i++){
					if(aMove[i] != 1)continue;
					if(m_uiFocus == aPicSquare[i]){						
						m_ptDn.set(CGV.msgPt.x, CGV.msgPt.y);
						nDataDn = i;
						nDataUp = -1;
						// The source square is blanked; OnPaint draws it following the pointer
						// instead.
						aPicSquare[nDataDn].m_bmpArea = null;
						effDn.SetFlash(1, 0, 800000000, aBmpSquareF[2], 400000, 
								aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5, 
								aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5, 
								255,128,0,0, 1f,1f,1f,1f);
						return ;
					}
				}						
			}
		}else if(message==-1){//UP
			if(nDataDn>=0){
				if(nDataUp>=0 && nDataUp!=nDataDn){
					int d = aData[nDataUp];
					aData[nDataUp] = aData[nDataDn];
					aData[nDataDn] = d;
					aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];
					aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataDn]];
					nDataUp = -1;
					nDataDn = -1;
					int i;
					for(i=0;i<35;i++){
						if(aData[i]!=i)break;
					}
					// Every slot matches, so state 10000 is requested and UpdateFlag then passes
					// control to CGameMain.
					if(i>=35){
						m_flagNext = 10*1000;
					}
				}else{
					aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataDn]];
					nDataDn = -1;
				}
				effDn.m_isShow = false;
				effUp.m_isShow = false;
			}
		}else{//移动
			if(nDataDn>=0){
				// Adding 40, half of the 80-pixel square, tests the dragged square's center rather
				// than its corner.
				Point ptTemp = new Point(aPicSquare[nDataDn].m_ptPos.x+CGV.msgPt.x-m_ptDn.x+40,
						aPicSquare[nDataDn].m_ptPos.y+CGV.msgPt.y-m_ptDn.y+40);
				int nIn = -1;
				for(int i=0;i<35;i++){
					if(aMove[i] != 1)continue;
					if(aPicSquare[i]._IsInArea(ptTemp)){
						nIn = i;
						break;
					}
				}
				
				// Hovering over its own slot counts as no target.
				if(nIn == nDataDn)nIn = -1;
				if(nIn<0 && nDataUp>=0){
					aPicSquare[nDataDn].m_bmpArea = null;
					aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];
					nDataUp = -1;
					
				}else if(nIn>=0 && nIn!=nDataUp){
					if(nDataUp>=0){
						aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];
					}
					nDataUp = nIn;
					aPicSquare[nDataUp].m_bmpArea = null;
					// Previews the swap: the target slot is blanked and the source slot shows the
					// target's color.
					aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataUp]];

					int i = nDataUp;
					effUp.SetFlash(1, 0, 800000000, aBmpSquareF[3], 400000, 
							aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5, 
							aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5, 
							255,128,0,0, 1f,1f,1f,1f);
				}
				if(nDataUp < 0){
					effUp.m_isShow = false;
				}				
			}
		}		
	}
}
