/*
 * Runs a colour-sorting puzzle in which each grid column has its own shade, tiles start scrambled,
 * and the player drags one tile onto another to swap them, spending one move from each. SetData
 * works over three calls tracked by m_flagDataRun: base setup, then layout and a seeded scramble,
 * then the first redraw and a history reset. OnMessage turns touches into swap previews and
 * committed swaps on aaData, with aaData2 holding the board as it was before the current drag or
 * help view. UpdateData redraws the tiles and scores the board, and SaveData/LoadData keep a
 * 1000-step undo ring. UpdateFlag and Timer move the state codes, and drags are accepted only in
 * state 100.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain075 extends CGameMainBase{
	CGameRand cRand = new CGameRand();
	/**
	 * Tile size in pixels; SetData recomputes it as a multiple of 4, because every tile bitmap is
	 * 4x4 and is scaled by space/4.
	 */
	int space=66;
	int MX=7;
	int MY=9;
	int MC=3;
	int wFinal;
	int hFinal;
	/**
	 * Most moves a tile can gather during the scramble, which is also the most shown by overlays
	 * 11 to 13.
	 */
	int cFinal;
	
	/**
	 * Slots 0 to MX-1 are the column shades, 11 to 13 the overlays for 1 to 3 moves left, and 18
	 * and 19 the no-moves markers for a right or a wrong column.
	 */
	Bitmap[] aBmpMain = new Bitmap[20];
	CUiPic[] aPicBack = new CUiPic[MX];
	/**
	 * Index [y][x][0] is the shaded tile and [1] its half-transparent move overlay, added as a
	 * child of it.
	 */
	CUiPic[][][] aaaPicBox = new CUiPic[MY][MX][2];	
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];


	// value%10 is the colour column, value/10 the moves left for the cell
	int[][] aaData = new int[MY][MX],aaData0 = new int[MY][MX],aaData2 = new int[MY][MX];
	/**
	 * Undo ring indexed by nowSave%1000; minSave is the oldest snapshot that can still be loaded.
	 */
	int[][][] aaaSave = new int[1000][MY][MX];
	int minSave;
	int nowSave;
	
	int flagHelp = -1;

	int[] aCntNum = new int[20];
	Point ptFocus=new Point(0,0);
	/**
	 * Row 0 holds x, y and value of the grabbed tile, row 1 the same for the cell under the drag;
	 * [0][0] < 0 means no drag.
	 */
	int[][] aaSelect=new int[2][3];
	/**
	 * Offset from the grabbed tile's corner to the touch point, so the dragged copy does not jump
	 * under the finger.
	 */
	Point ptSpace = new Point();
	Point ptCheck = new Point();
	public CGameMain075(){
		m_picBack.SetBmp(-1);	
		for(int i=0;i<MX;i++)
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);

		aBmpMain[10] = null;
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g075_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g075_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g075_003);

		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g075_008);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g075_009);
		
		for(int x=0;x<MX;x++){
			aPicBack[x] = new CUiPic(-1);
			aPicBack[x].m_bmpArea = aBmpMain[x];
			aPicBack[x].fScaledY = CGV.hDesk/4;
			Add(aPicBack[x],0,-CGV.hDesk);
		}

		for(int y=0;y<MY;y++){
		for(int x=0;x<MX;x++){
			aaaPicBox[y][x][0] = new CUiPic(-1);
			aaaPicBox[y][x][0].m_bmpArea = aBmpMain[2];
			Add(aaaPicBox[y][x][0],0,0);
			aaaPicBox[y][x][1] = new CUiPic(R.drawable.g075_001);
			aaaPicBox[y][x][1].m_bmpArea = aBmpMain[MX+1];
			aaaPicBox[y][x][0].Add(aaaPicBox[y][x][1],0,0);
			aaaPicBox[y][x][0].m_alpha=255;
			aaaPicBox[y][x][1].m_alpha=128;
		}
		}
		
		for(int i=0;i<2;i++)
			aPicSelect[i] = new CUiPic(-1);
		Add(aPicSelect[0],0,0);
			aPicSelect[0].Add(aPicSelect[1],0,0);
		for(int i=0;i<2;i++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i],0,0);}

		
		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}

	/**
	 * Hides both focus frames and the dragged copy; OnPaint shows them again while a drag is
	 * active.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;	
		aPicSelect[0].m_isShow=false;
	}
	@Override
	public boolean SetData() {
		if(m_flagDataRun!=0){
			// Third call: the board exists, so it is drawn and becomes history snapshot 0.
			if(m_flagDataRun>=200){
				btnHelp.SetFlag(0);
				UpdateData();
				
				nowSave = -1;
				SaveData();
				
				m_flagDataRun=0;
				flagHelp=-1;
				aaSelect[0][0]=-1;
				return true;
			}else{	
				// Second call: lay out the board and scramble it; the next call finishes setup.
				m_flagDataRun=200;
				int level=CGV.levelSelect/CGameMain.m_cntGame;
				wFinal = CGV.modeSelect==4?6:CGV.modeSelect+3;
				// Example: wGame 480 and 5 columns give 460/5 = 92, already a multiple of 4; 6
				// columns give 76.
				space = ((CGV.wGame-20)/wFinal)/4*4;
				
				int rows = 660/space;
				
				hFinal = CGV.modeSelect==4?7:CGV.modeSelect+3;
				cFinal = 3;

				// The seed depends only on mode and level, so a given level always deals the same
				// board.
				cRand.SetRandSeed(CGV.modeSelect*10000+level);
				int f = space/20;
				float s = (f*2+space)/70f;
				aEffFocus[0].SetMove2(1,0,100, ImageHW.GetBmp(R.drawable.square_60_select0),
					-f,-f,-f,-f, 255,255,0,0,s,s,s,s);
				aEffFocus[1].SetMove2(1,0,100, ImageHW.GetBmp(R.drawable.square_60_select0),	
					-f,-f,-f,-f, 255,255,0,0,s,s,s,s);
				SetData0();
				
				aPicSelect[0].fScaledX = space/4;
				aPicSelect[0].fScaledY = space/4;
				aPicSelect[0].SetChildPos(aPicSelect[1],(space-40)/2,(space-40)/2);
				
				int xSpace = (CGV.wGame-space*wFinal)/2;
				int ySpace = (660-space*hFinal)/2+60;

				int[] aMap = new int[3];
				aMap[0] = 0;
				aMap[1] = 1;
				aMap[2] = 2;
				// One random channel stays at 0x80 across the gradient, one runs from 0x00 to
				// 0xff-range, and one takes random values in each half.
				CGV.RandArray(aMap, 3, cRand);
				int[] argb0 = new int[3];
				int[] argb1 = new int[3];
				argb0[aMap[0]] = 0x80;
				argb0[aMap[1]] = 0x00;
				argb0[aMap[2]] = cRand.Rand(0x80);
				
				argb1[aMap[0]] = 0x80;
				argb1[aMap[1]] = 0xff;
				argb1[aMap[2]] = cRand.Rand(0x80)+0x80;
							
				for(int x=0;x<MX;x++){
					if(x<wFinal){
						aPicBack[x].m_isShow = true;
						if(x==0){
							SetChildPos(aPicBack[x],0,0-CGV.hCM);
							// The outer columns stretch to the screen edges, so the side margins
							// share their colour.
							aPicBack[x].fScaledX = (space+xSpace)/4f;							
							ImageHW.FillBmp(aBmpMain[x],0xff000000
								|(argb0[0]<<16)
								|(argb0[1]<<8)
								|(argb0[2]<<0)
								);							
						}else if(x==wFinal-1){
							SetChildPos(aPicBack[x],space*x+xSpace,0-CGV.hCM);
							aPicBack[x].fScaledX = (CGV.wGame-(space*x+xSpace))/4f;							
							ImageHW.FillBmp(aBmpMain[x],0xff000000
							|(argb1[0]<<16)
							|(argb1[1]<<8)
							|(argb1[2]<<0)
							);							
						}else{
							SetChildPos(aPicBack[x],space*x+xSpace,0-CGV.hCM);
							aPicBack[x].fScaledX = space/4;
							// Linear blend between the end colours; with 4 columns, a channel
							// going from 0x00 to 0xff is 255*1/3 = 85 at x = 1.
							ImageHW.FillBmp(aBmpMain[x],0xff000000
							|((argb0[0]+(argb1[0]-argb0[0])*(x)/(wFinal-1))<<16)
							|((argb0[1]+(argb1[1]-argb0[1])*(x)/(wFinal-1))<<8)
							|((argb0[2]+(argb1[2]-argb0[2])*(x)/(wFinal-1))<<0)
							);						
						}
					}else{
						aPicBack[x].m_isShow = false;				
					}
				for(int y=0;y<MY;y++){
					if(y<hFinal &&x<wFinal){
						aaData0[y][x] = x;
					   	aaaPicBox[y][x][0].m_isShow = true;
					   	aaaPicBox[y][x][0].fScaledX = space/4;
					   	aaaPicBox[y][x][0].fScaledY = space/4;
						SetChildPos(aaaPicBox[y][x][0],space*x+xSpace,space*y+ySpace);
						aaaPicBox[y][x][0].SetChildPos(aaaPicBox[y][x][1],(space-40)/2,(space-40)/2);
					}else{
					   	aaaPicBox[y][x][0].m_isShow = false;					}
				}
				}
				
				int cnt=0;
				// Number of swap attempts; with a 4x4 board, level 5 gives 32+5 = 37 and level 10
				// gives 32+10/2 = 37.
				if(level<wFinal*hFinal/2)
					cnt=wFinal*hFinal*2+level;
				else
					cnt=wFinal*hFinal*2+level/2;
				
				CopyData(aaData,aaData0);

				for(int i=0;i<cnt;i++){
					int x0,y0;
					int x,y;
					do{
					x0 = cRand.Rand(wFinal);
					y0 = cRand.Rand(hFinal);
					x = cRand.Rand(wFinal);
					y = cRand.Rand(hFinal);
					}while(x0==x && y0==y);
					
					// A swap is taken only if both tiles have moves to spare, at least one tile
					// sits in its own column, and neither tile lands in its own column.
					if( aaData[y0][x0]/10<cFinal &&
						aaData[y][x]/10<cFinal && 
						aaData[y][x]%10 != x0 && 
						aaData[y0][x0]%10 != x &&
						(aaData[y][x]%10 == x || aaData[y0][x0]%10 == x0 )
						){
					int t = aaData[y0][x0];
					// Both tiles gain one move, so each tile's count equals the swaps it took part
					// in; undoing these swaps in reverse order never runs a tile out of moves.
					aaData[y0][x0] = (aaData[y][x]/10+1)*10+aaData[y][x]%10;
					aaData[y][x] = (t/10+1)*10+t%10;
					}					
				}

			}
		}else{
			// First call: base setup only; the board is built on the next call.
			super.SetData();
			m_flagDataRun = 1;	
	        CGameMain.modeWin=17;
			aPicSelect[0].m_alpha = 128;
			aPicSelect[1].m_alpha = 64;
			CGameMain.modeWin=24;
		}
		return false;
	}
	
	// 1: solved, -1: wrong cells left but no swap left, 0: still playing
	public int UpdateData(){
		// Counts wrong-column cells and cells with moves left. It returns -1 only when fewer than
		// two cells have a move left.
		int z = 1;
		int cErr=0;
		int cSuccess=0;
		for(int y=0;y<hFinal;y++){
		for(int x=0;x<wFinal;x++){
			aaaPicBox[y][x][0].m_bmpArea = aBmpMain[aaData[y][x]%10];
			if(aaData[y][x]%10 != x)
				cErr++;
			if(aaData[y][x]/10 == 0 ){
				if(aaData[y][x]%10 != x)					
				aaaPicBox[y][x][1].m_bmpArea = aBmpMain[19];
				else
				aaaPicBox[y][x][1].m_bmpArea = aBmpMain[18];
				
			}
			else {
				cSuccess++;
				aaaPicBox[y][x][1].m_bmpArea = aBmpMain[aaData[y][x]/10+10];
			}
		}
		}
		if(cErr!=0){z=0;
			if(cSuccess<2)
				z=-1;
		}
		return z;
	}
	
	public void SaveData(){
		nowSave++;
		// Keeps a window of 1000 snapshots; at nowSave 1005 minSave becomes at least 6, so slot 5
		// loses only snapshot 5, which is already out of reach.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int c = nowSave%1000;
		CopyData(aaaSave[c],aaData);
		// Back is disabled (flag 2) when the newest snapshot is the oldest kept.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	public void LoadData(int c){
		// Undo cannot go past the oldest kept snapshot; a later SaveData writes over the newer
		// ones.
		if(c<minSave)
			c=minSave;
		nowSave=c;
		c=c%1000;
		CopyData(aaData,aaaSave[c]);
		btnPre.SetFlag(nowSave==minSave?2:0);		
	}
	
	/**
	 * Copies only the active wFinal by hFinal area, so it needs hFinal and wFinal set first.
	 */
	public void CopyData(int[][]a0, int[][]a1){
		for(int y=0;y<hFinal;y++){
		for(int x=0;x<wFinal;x++){
			a0[y][x]=a1[y][x];
		}
		}		
	}
	
	public void UpdateFlag(){
		// Runs once per state change and starts that state's timer; 10000 is a win and 20000 a
		// loss, and both hand a follow-up code to CGameMain.
		if(m_flagMain!=m_flagNext){
			m_flagMain = m_flagNext;	
			switch(m_flagMain){
	        case 1:
	        	m_timeFlag = 100;
	        	break;
	        case 100:
	        	m_timeFlag = 10000000;
	        	break;
	        case 10000:
	        	m_timeFlag = 100;
	        	CGameMain.m_flagNext = 9999;
	        	btnHelp.SetFlag(2);
	        	break;
	        case 20000:
	        	m_timeFlag = 100;
	        	CGameMain.m_flagNext = 29999;
	        	break;
			}	
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	public void Timer(){
		// State 1 lasts 100 timer units and then opens play in state 100, which lasts until a swap
		// ends the game.
		if(m_flagMain==m_flagNext){
			int t = m_ctimeFlag.Get();
			if(t==m_timeFlag){
				switch(m_flagMain){
		        case 1:
		        	m_flagNext=100;
		        	break;
				}
			}
		}
	}

	@Override
	public void OnPaint(Point ptMsg) {
		if(aaSelect[0][0]>=0 ){
			aEffFocus[0].m_isShow=true;	
			if(aaSelect[0][0]==aaSelect[1][0] && aaSelect[0][1]==aaSelect[1][1])
			aEffFocus[1].m_isShow=false;	
			else
			aEffFocus[1].m_isShow=true;	
			// The dragged copy follows the pointer, minus the grab offset and the hCM shift also
			// used for the backgrounds.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x,CGV.msgPt.y-ptSpace.y-CGV.hCM);
			
			aEffFocus[0].m_ptPos.set(
					aaaPicBox[aaSelect[0][1]][aaSelect[0][0]][0].m_ptPos.x
					,aaaPicBox[aaSelect[0][1]][aaSelect[0][0]][0].m_ptPos.y
					);
			aEffFocus[1].m_ptPos.set(
					aaaPicBox[aaSelect[1][1]][aaSelect[1][0]][0].m_ptPos.x
					,aaaPicBox[aaSelect[1][1]][aaSelect[1][0]][0].m_ptPos.y
					);		
		}else{
			if(aEffFocus[0].m_isShow==true){
			aEffFocus[0].m_isShow=false;	
			aEffFocus[1].m_isShow=false;
			aPicSelect[0].m_isShow=false;
			}
		}
		
		Timer();
        UpdateFlag();
        
		super.OnPaint(ptMsg);		
	}

	@Override
	public void OnMessage(Point ptMsg, int eventType, int p1, int p2) {
		if(m_flagMain>0){
			super.OnMessage(ptMsg, eventType, p1, p2);
			// Letting go while help is shown puts back the real board saved in aaData2.
			if(flagHelp>=0 && eventType==-1){
				flagHelp=-1;
				CopyData(aaData,aaData2);
				UpdateData();			
			}else if(CGV.IsMouseDown(btnPre)){
				flagHelp=-1;
				SetData0();
				LoadData(nowSave-1);
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
				btnHelp.SetFlag(0);
				aaSelect[0][0]=-1;
				UpdateData();
			}else if(flagHelp<0 && CGV.IsMouseDown(btnHelp)){
				// Help shows the solved layout aaData0 while the real board waits in aaData2.
				CopyData(aaData2,aaData);
				CopyData(aaData,aaData0);
				flagHelp=1;
				UpdateData();
			}else if(m_flagMain==100 && flagHelp<0 ){				
	            switch( eventType ) {
				case 2://Down
					ptCheck.set(ptMsg.x,ptMsg.y);
					for(int y=0;y<hFinal;y++){
					for(int x=0;x<wFinal;x++){
						// Only tiles with a move left can be picked up.
						if(aaData[y][x]/10>0 && CGV.IsInRect2(ptCheck.x,ptCheck.y,
								aaaPicBox[y][x][0].m_ptPos.x,aaaPicBox[y][x][0].m_ptPos.y,space,space)
								){
							aaSelect[0][0]=x;
							aaSelect[0][1]=y;
							aaSelect[0][2]=aaData[y][x];
							aaSelect[1][0]=x;
							aaSelect[1][1]=y;
							aaSelect[1][2]=aaData[y][x];
							ptSpace.set(ptCheck.x - aaaPicBox[y][x][0].m_ptPos.x,
									ptCheck.y - aaaPicBox[y][x][0].m_ptPos.y);
							aPicSelect[0].m_isShow = true;
							aPicSelect[0].m_bmpArea = aaaPicBox[y][x][0].m_bmpArea;
							aPicSelect[1].m_bmpArea = aaaPicBox[y][x][1].m_bmpArea;
							
							// Baseline for this drag; each Move preview and the final Up start
							// again from it.
							CopyData(aaData2,aaData);
							// Setting y to MY ends the outer loop once the inner break is taken.
							y = MY;
							break;
						}
					}
					}

					break;
				case 1://Move
					if(aaSelect[0][0]<=-1)
						break;
					
					// Tests the centre of the dragged copy, not the finger, to find the cell under
					// it.
					ptCheck.set(ptMsg.x-ptSpace.x+space/2,ptMsg.y-ptSpace.y+space/2);
					
					for(int y=0;y<hFinal;y++){
					for(int x=0;x<wFinal;x++){
						if(aaData2[y][x]/10>0 && 
								CGV.IsInRect2(ptCheck.x,ptCheck.y,
								aaaPicBox[y][x][0].m_ptPos.x,aaaPicBox[y][x][0].m_ptPos.y,space,space)
						){
							// Same target as last time: the preview is already shown.
							if(x == aaSelect[1][0] && y==aaSelect[1][1]){
								y = MY;
								break;
							}	
							
							CopyData(aaData,aaData2);
							SetData0();
							aPicSelect[0].m_isShow=true;	
							
							aaSelect[1][0]=x;
							aaSelect[1][1]=y;
							aaSelect[1][2]=aaData[y][x];
							
							// Back over the grabbed tile: the restored baseline is the preview.
							if(x == aaSelect[0][0] && y==aaSelect[0][1]){
							}else{
								// Preview swap: both tiles change places and each loses one move.
								aaData[y][x] = (aaSelect[0][2]/10 -1)*10+aaSelect[0][2]%10;
								aaData[aaSelect[0][1]][aaSelect[0][0]] = (aaSelect[1][2]/10 -1)*10+aaSelect[1][2]%10;
							}
							
							UpdateData();
							y = MY;
							break;
						}
					}
					}					
					break;
	            case -1://Up
	            	if(aaSelect[0][0]<0)
	            		break;
	            	
					SetData0();

					// The swap is applied again to the clean baseline, so previews cannot build
					// up.
					CopyData(aaData,aaData2);
					int z;
					if(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1]==aaSelect[1][1]){
						z = UpdateData();
					}else{
						int x = aaSelect[1][0];
						int y = aaSelect[1][1];

	            		aaData[y][x] = (aaSelect[0][2]/10 -1)*10+aaSelect[0][2]%10;
	            		aaData[aaSelect[0][1]][aaSelect[0][0]] = (aaSelect[1][2]/10-1)*10+aaSelect[1][2]%10;
	            		SaveData();						
						z = UpdateData();
						
						// A solved board wins; a board with wrong tiles and fewer than two tiles
						// with moves left loses.
						if(z==1)
							m_flagNext = 10000;
						else if(z==-1)
							m_flagNext = 20000;
					}
					aaSelect[0][0]=-1;
	            	break;
	            }
				
			}
		}
	}

}
