/*
 * Runs one puzzle screen on a grid of 60-pixel cells: a board of wFinal by hFinal cells from
 * m_cData sits inside a one-cell ring of launch cells, and pressing a ring cell and then releasing
 * asks m_cData.Move to push in from that side. OnPaint drives each frame: it syncs the help view,
 * lets Timer finish a running push once its clock reaches m_timeFlag, and lets UpdateFlag act on a
 * changed m_flagNext. A successful push enters state 1000, which animates boxes from their old
 * cells to their new ones. Timer then calls Match, redraws through UpdateData, picks the next
 * state and records the board with SaveData, so the back button can restore it through LoadData.
 * SetHelp swaps the live boxes for the starting layout while help is shown and puts them back when
 * help closes.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain038 extends CGameMainBase {
	/**
	 * Puzzle state. Each aaBox row is read here as: index 0 the state (>= 0 drawn as a box; -1
	 * drawn once more as an outline, then set to -2); 1–2 the start column and row; 3–4 the
	 * current column and row; 9–10 the width and height in cells; 11–12 the size the outline is
	 * drawn at.
	 */
	CGameData038 m_cData=new CGameData038();
	//Button
		CUiButton btnPre=new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		CGameHelp btnHelp=new CGameHelp();
		
		/**
		 * Grid size in cells, as columns by rows. The launch ring sits inside this grid, so the
		 * board can be at most MX-2 by MY-2 cells.
		 */
		int MX=8;
		int MY=10;
		
		/**
		 * Number of box rows copied between m_cData.aaBox and the save, snapshot and help buffers;
		 * each row is 13 ints wide.
		 */
		int MC=8;
		
		/**
		 * Marks ring cells that have already launched a push. A ring cell can be selected only
		 * while this is false and m_cData.aaIsUsed is true.
		 */
		boolean[][] aaIsUsed=new boolean[MY][MX];
		/**
		 * Holds aaIsUsed while help shows the start layout; SetHelp copies it back when help
		 * closes.
		 */
		boolean[][] aaIsUsed2=new boolean[MY][MX];
		/**
		 * Background tile for each grid cell, indexed [row][column]. Board cell (c, r) lives at
		 * [r+1][c+1].
		 */
		CUiPic[][] aaPicBack=new CUiPic[MY][MX];
		/**
		 * Per-cell box tile effects, indexed by board coordinates without the ring offset.
		 */
		CUiEffect[][] aaEffBox=new CUiEffect[MY][MX];
		/**
		 * Arrow overlay on each ring cell, added as a child of the matching background tile. Its
		 * alpha is 128 while the cell can launch and 64 once it cannot.
		 */
		CUiPic[][] aaPicEnd=new CUiPic[MY][MX];
		/**
		 * Outline effect for each box row, drawn at the older size from indices 11–12.
		 */
		CUiEffect[] aEffBox=new CUiEffect[MC];
		/**
		 * Fade-in outline for each box row, drawn at the current size from indices 9–10.
		 */
		CUiEffect[] aEffBoxGrow=new CUiEffect[MC];
		CUiEffect[] aEffArrow=new CUiEffect[20];
		/**
		 * Help arrows. Indices below m_nowHelp show solution steps; indices from 10 up mark ring
		 * cells that can launch.
		 */
		CUiEffect[] aEffHelp=new CUiEffect[20];
		/**
		 * Box rows as generated. SetHelp restores them into m_cData while help is shown.
		 */
		int[][] aaBox0=new int[MC][13];
		/**
		 * Live box rows, parked here while help shows aaBox0.
		 */
		int[][] aaBox2=new int[MC][13];
		
		/**
		 * Ring buffer of the last 100 saved box tables; save number n is stored in slot n%100.
		 */
		int[][][] aaaSave=new int[100][MC][13];
		/**
		 * Saved aaIsUsed for each save, indexed by the same slot as aaaSave.
		 */
		boolean[][][] aaaSaveUsed=new boolean[1000][MY][MX];
		
		/**
		 * Push animation: index 0 is the slide out of the ring cell, index 1 the fade at its end.
		 */
		CUiEffect[] aEffPush=new CUiEffect[2];
		
		/**
		 * Focus frames; index 0 marks the selected ring cell.
		 */
		CUiEffect[] aEffFocus=new CUiEffect[2];
		
		//Bmp
		Bitmap[] aBmpMain=new Bitmap[40];
		/**
		 * Cell size in pixels. It is used for tile positions and for the pixel extent of box
		 * outlines.
		 */
		int space=60;
		
		/**
		 * Frame list passed to the arrow movies. It is refilled with rotated orders of
		 * aBmpMain[11..32].
		 */
		Bitmap[] aBmpArrow=new Bitmap[22];
		
		/**
		 * Number of the latest save. It is -1 before the first save of a level.
		 */
		int nowSave;
		/**
		 * Oldest save still held; SaveData keeps it at most 99 behind nowSave.
		 */
		int minSave;
		/**
		 * True from the start of a push animation until the next save or load. The back button
		 * reads it to choose which save to load.
		 */
		boolean isEffectShow=false;
		int m_timePlayPre=-1;
		/**
		 * Set by Timer when exactly one live box remains after a match; the next state is then
		 * 10000 instead of the launch-cell check.
		 */
		boolean isGoodEnd=false;
		boolean isShowHelp=false;
		
		/**
		 * Selected ring cell, as column then row. A column of -1 means nothing is selected.
		 */
		int[] aSelect=new int[2];
		
		/**
		 * Help state last acted on. A mismatch with btnHelp.isShowHelp makes OnPaint or OnMessage
		 * call SetHelp.
		 */
		boolean m_isShowHelp=false;
		int flagShowHelp=0;
	/**
	 * Creates every tile, overlay and effect once. The positions given here are starting values;
	 * SetData moves the tiles it uses to fit the generated board size.
	 */
	public CGameMain038() {
		super();
		
		m_picBack.SetBmp(R.drawable.back015);
		
		
		//创建图像
			aBmpMain[0]=ImageHW.GetBmp(R.drawable.g028_000);
			aBmpMain[1]=ImageHW.GetBmp(R.drawable.g028_004);
			// A 4x4 opaque green bitmap. UpdateData and UpdateFlag size it to cover box outlines.
			aBmpMain[2]=ImageHW.CreateBmp(4, 4);
			ImageHW.FillBmp(aBmpMain[2], 0xff00ff00);
			
			aBmpMain[7]=ImageHW.GetBmp(R.drawable.g028_002);
			aBmpMain[9]=ImageHW.GetBmp(R.drawable.arrow);
			
			aBmpMain[10]=ImageHW.GetBmp(R.drawable.g037_000);
			aBmpMain[11]=ImageHW.GetBmp(R.drawable.g037_001);
			aBmpMain[12]=ImageHW.GetBmp(R.drawable.g037_002);
			aBmpMain[13]=ImageHW.GetBmp(R.drawable.g037_003);
			aBmpMain[14]=ImageHW.GetBmp(R.drawable.g037_004);
			aBmpMain[15]=ImageHW.GetBmp(R.drawable.g037_005);
			aBmpMain[16]=ImageHW.GetBmp(R.drawable.g037_006);
			aBmpMain[17]=ImageHW.GetBmp(R.drawable.g037_007);
			aBmpMain[18]=ImageHW.GetBmp(R.drawable.g037_008);
			aBmpMain[19]=ImageHW.GetBmp(R.drawable.g037_009);
			aBmpMain[20]=ImageHW.GetBmp(R.drawable.g037_010);
			aBmpMain[21]=ImageHW.GetBmp(R.drawable.g037_011);
			aBmpMain[22]=ImageHW.GetBmp(R.drawable.g037_012);
			aBmpMain[23]=ImageHW.GetBmp(R.drawable.g037_013);
			aBmpMain[24]=ImageHW.GetBmp(R.drawable.g037_014);
			aBmpMain[25]=ImageHW.GetBmp(R.drawable.g037_015);
			aBmpMain[26]=ImageHW.GetBmp(R.drawable.g037_016);
			aBmpMain[27]=ImageHW.GetBmp(R.drawable.g037_017);
			aBmpMain[28]=ImageHW.GetBmp(R.drawable.g037_018);
			aBmpMain[29]=ImageHW.GetBmp(R.drawable.g037_019);
			aBmpMain[30]=ImageHW.GetBmp(R.drawable.g037_020);
			aBmpMain[31]=ImageHW.GetBmp(R.drawable.g037_021);
			aBmpMain[32]=ImageHW.GetBmp(R.drawable.g037_022);
			
		
		//背景
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaPicBack[j][i]=new CUiPic(R.drawable.g028_000);
					Add(aaPicBack[j][i], 0+ space*i, 65+ space*j);
					
					
						aaPicEnd[j][i]=new CUiPic(-1);
						aaPicBack[j][i].Add(aaPicEnd[j][i], 0,0);
				}
				
			}
			
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaEffBox[j][i]=new CUiEffect();
					Add(aaEffBox[j][i],0,0);
				}
				
			}
			for (int i = 0; i < aEffBox.length; i++) {
				aEffBox[i]=new CUiEffect();
				Add(aEffBox[i],0, 0);
			}
			for (int i = 0; i < aEffBoxGrow.length; i++) {
				aEffBoxGrow[i]=new CUiEffect();
				Add(aEffBoxGrow[i],0, 0);
			}
			for (int j = 0; j < 20; j++) {
				aEffArrow[j]=new CUiEffect();
				Add(aEffArrow[j],0, 0);
			}
			for (int j = 0; j < aEffHelp.length; j++) {
				aEffHelp[j]=new CUiEffect();
				Add(aEffHelp[j],0, 0);
			}
			for (int j = 0; j < 2; j++) {
				aEffFocus[j]=new CUiEffect();
				Add(aEffFocus[j],0, 0);
			}
	
			for (int j = 0; j < 2; j++) {
				aEffPush[j]=new CUiEffect();
				Add(aEffPush[j],0, 0);
			}
			aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
			aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);

		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	/**
	 * Hides the focus, push and help effects and the first ten arrow effects, and shows every ring
	 * overlay again. Callers run it before a new selection, push, load or help change so that
	 * effects from the last action are cleared.
	 */
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aEffPush[0].m_isShow=false;
		aEffPush[1].m_isShow=false;
		
		for (int j = 0; j < aEffHelp.length; j++) {
			aEffHelp[j].m_isShow=false;
		}
		
		for (int j = 0; j < 10; j++) {
			aEffArrow[j].m_isShow=false;
		}
		
		
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaPicEnd[j][i].m_isShow=true;
			}
		}
	}
	/**
	 * Called repeatedly until it returns true, with three passes selected by m_flagDataRun. A
	 * value of 0 resets the base class and hides everything. A value from 1 to 199 generates and
	 * lays out the level. A value of 200 or more sets the help limit, saves the first state and
	 * returns true.
	 */
	@Override
	public boolean SetData() {
		
		if(m_flagDataRun!=0){
			if(m_flagDataRun<200){
				m_flagDataRun=200;
				
				//随机数
				int lv = CGV.levelSelect/CGameMain.m_cntGame;
				m_cData.SetRandSeed(CGV.modeSelect*10000 +lv );
				
				
				//Data
				int w=6;
				int h=8;
				int c;
				// Box-count argument for GetData: modes 0–3 give 3–6, and higher modes give 6.
				if(CGV.modeSelect<4){
					c=CGV.modeSelect+3;
				}else{
					c=6;
				}
				
				
				
				//begin
				m_cData.GetData(w, h, c);
				
				//Point
				Point ptLT=new Point();
					// Centers the board and its ring in the grid. With wFinal 6 and hFinal 8 both
					// margins are 0, so the top-left corner is (0, 90).
					ptLT.set((MX-m_cData.wFinal-2)*space/2, (MY-m_cData.hFinal-2)*space/2+90);
				
				//布置
				
				//处理Data
					for (int i = 0; i < MC; i++) {
						for (int j = 0; j < 13; j++) {
							aaBox0[i][j]=m_cData.aaBox[i][j];
						}
					}
				int i;
				int j;

				for (j = 0; j < m_cData.hFinal; j++) {
					for (i = 0; i < m_cData.wFinal; i++) {
						
						SetChildPos(aaPicBack[j+1][i+1],ptLT.x+space*(i+1), ptLT.y+space*(j+1));
						aaPicBack[j+1][i+1].m_isShow=true;
						aaPicBack[j+1][i+1].m_bmpArea=aBmpMain[0];
						aaPicEnd[j+1][i+1].m_alpha=0;
					}
				}
				
				// Ring cells on the top, bottom, left and right sides get the launch bitmap and an
				// arrow overlay turned 90, 270, 0 and 180 degrees. The four corner cells stay
				// hidden.
				j=0;
				for (i = 1; i < m_cData.wFinal+1; i++) {
					SetChildPos(aaPicBack[j][i],ptLT.x+space*i, ptLT.y+space*j);
					aaPicBack[j][i].m_isShow=true;
					aaPicBack[j][i].m_bmpArea=aBmpMain[7];
					aaPicEnd[j][i].m_bmpArea=aBmpMain[10];
					aaPicEnd[j][i].rotation=90;
					aaPicEnd[j][i].m_alpha=128;
				}
				j=m_cData.hFinal+1;
				for (i = 1; i < m_cData.wFinal+1; i++) {
					SetChildPos(aaPicBack[j][i],ptLT.x+space*i, ptLT.y+space*j);
					aaPicBack[j][i].m_isShow=true;
					aaPicBack[j][i].m_bmpArea=aBmpMain[7];
					aaPicEnd[j][i].m_bmpArea=aBmpMain[10];
					aaPicEnd[j][i].rotation=270;
					aaPicEnd[j][i].m_alpha=128;
				}
				
				i=0;
				for (j = 1; j < m_cData.hFinal+1; j++) {
					SetChildPos(aaPicBack[j][i],ptLT.x+space*i, ptLT.y+space*j);
					aaPicBack[j][i].m_isShow=true;
					aaPicBack[j][i].m_bmpArea=aBmpMain[7];
					aaPicEnd[j][i].m_bmpArea=aBmpMain[10];
					aaPicEnd[j][i].rotation=0;
					aaPicEnd[j][i].m_alpha=128;
				}
				i=m_cData.wFinal+1;
				for (j = 1; j < m_cData.hFinal+1; j++) {
					SetChildPos(aaPicBack[j][i],ptLT.x+space*i, ptLT.y+space*j);
					aaPicBack[j][i].m_isShow=true;
					aaPicBack[j][i].m_bmpArea=aBmpMain[7];
					aaPicEnd[j][i].m_bmpArea=aBmpMain[10];
					aaPicEnd[j][i].rotation=180;
					aaPicEnd[j][i].m_alpha=128;
				}
				return false;
			}else{
				//设置最大步数
					btnHelp.SetMaxHelp(CGV.modeSelect==4 ?
							m_cData.cntMove/2-1 : m_cData.cntMove/2);
					btnHelp.SetStart();
				UpdateData();
				
				
				//Save
				nowSave=-1;
				aSelect[0]=-1;
				SaveData();
				
				m_flagDataRun=0;
				isShowHelp=false;
				
				CGameMain.modeWin=24;
				return true;
			}
			
		}else{
			// First pass. It falls through to hide the arrows and all tiles and to clear aaIsUsed,
			// before the next pass lays out the board.
			super.SetData();
			m_flagDataRun=1;
			
			SetData0();
		}
		
		//初始化
		{
			
			
			for (int j = 0; j < 20; j++) {
				aEffArrow[j].m_isShow=false;
			}
			
		}
		
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaPicBack[j][i].m_isShow=false;
			}
		}
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaIsUsed[j][i]=false;
			}
		}
		
		return false;
	}

	/**
	 * Increments nowSave, then copies the box table and the used flags for the board and ring into
	 * slot nowSave%100. For example, nowSave 150 writes slot 50 and raises minSave to 51, so the
	 * buffer holds the latest 100 saves.
	 */
	public void SaveData(){
		isEffectShow=false;
		//save
		{
			nowSave++;
			// At nowSave 0 minSave drops back to 0, so a new level does not inherit the old lower
			// bound.
			minSave=nowSave==0?0:Math.max(minSave,nowSave-99);
			int n=nowSave%100;
			
				for (int i = 0; i < MC; i++) {
					for (int j = 0; j < 13; j++) {
						aaaSave[n][i][j]=m_cData.aaBox[i][j];
					}
				}
				for (int j = 0; j < m_cData.hFinal+2; j++) {
					for (int i = 0; i < m_cData.wFinal+2; i++) {
						aaaSaveUsed[n][j][i]=aaIsUsed[j][i];
					}
				}
			
			btnPre.SetFlag(nowSave==minSave ? 2 : 0);
		}
	}
	/**
	 * Restores save it, raised to minSave if lower. It rebuilds aaData by clearing the board to -1
	 * and having m_cData.SetData refill the cells of each live box. It does not redraw; callers
	 * follow it with UpdateData.
	 */
	public void LoadData(int it){
		isEffectShow=false;
		{
			if(it<minSave)
				it=minSave;
			nowSave=it;
			it=it%100;
			
			for (int j = 0; j < m_cData.hFinal; j++) {
				for (int i = 0; i < m_cData.wFinal; i++) {
					m_cData.aaData[j][i]=-1;
				}
			}
			for (int i = 0; i < MC; i++) {
				for (int j = 0; j < 13; j++) {
					
					m_cData.aaBox[i][j]=aaaSave[it][i][j];
				}
				if(m_cData.aaBox[i][0]>=0){
					m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4],
							m_cData.aaBox[i][9], m_cData.aaBox[i][10], i);
				}
			}
			for (int j = 0; j < m_cData.hFinal+2; j++) {
				for (int i = 0; i < m_cData.wFinal+2; i++) {
					aaIsUsed[j][i]=aaaSaveUsed[it][j][i];
				}
			}
			btnPre.SetFlag(nowSave==minSave ? 2 : 0);
		}
	}
	
	
	
	/**
	 * Redraws the boxes and the ring state from m_cData with no movement: start and end positions
	 * are equal and the delay is 0.
	 */
	public void UpdateData(){
		
		Point ptB=new Point();
		
		int i;
		int j;
		
			for (j = 0; j < m_cData.hFinal; j++) {
				for (i = 0; i < m_cData.wFinal; i++) {
					aaEffBox[j][i].m_isShow=false;
				}
			}
		for (i = 0; i < MC; i++) {
			if(m_cData.aaBox[i][0]>=0){
				
				// ptB is the screen position of the box's current top-left cell. Adding 1 converts
				// board coordinates to grid coordinates.
				ptB.set(aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.x,
						aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.y);
				for (int y = 0; y < m_cData.aaBox[i][10]; y++) {
					for (int x = 0; x < m_cData.aaBox[i][9]; x++) {
						aaEffBox[m_cData.aaBox[i][4]+y][m_cData.aaBox[i][3]+x].SetMove1(1,  0, 500, aBmpMain[1],
								ptB.x+space*x, ptB.y+space*y, ptB.x+space*x, ptB.y+space*y);
					}
				}
				
				
				// The outline starts 2 px inside the cell, and its size arguments are
				// (space*cells-4)/4 for the 4-pixel bitmap. For example, a 2-cell side gives 29,
				// or 116 px, leaving 2 px at each end.
				aEffBox[i].SetMove2(1, 0, 500, aBmpMain[2], ptB.x+2, ptB.y+2, ptB.x+2, ptB.y+2, 0xff, 0xff, 0, 0,
						(space*m_cData.aaBox[i][11]-4)/4, (space*m_cData.aaBox[i][12]-4)/4,
						(space*m_cData.aaBox[i][11]-4)/4, (space*m_cData.aaBox[i][12]-4)/4);
				// Same shape at the current size, but the first of its paired values is 0x00
				// instead of 0xff, so it fades in over aEffBox when the size has changed.
				aEffBoxGrow[i].SetMove2(1, 0, 500, aBmpMain[2], ptB.x+2, ptB.y+2, ptB.x+2, ptB.y+2, 0x00, 0xff, 0, 0,
						(space*m_cData.aaBox[i][9]-4)/4, (space*m_cData.aaBox[i][10]-4)/4,
						(space*m_cData.aaBox[i][9]-4)/4, (space*m_cData.aaBox[i][10]-4)/4);
				
			}else if(m_cData.aaBox[i][0]==-1){
				ptB.set(aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.x,
						aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.y);
				
				aEffBox[i].SetMove2(1, 0, 500, aBmpMain[2], ptB.x+2, ptB.y+2, ptB.x+2, ptB.y+2, 0xff, 0xff, 0, 0,
						(space*m_cData.aaBox[i][11]-4)/4, (space*m_cData.aaBox[i][12]-4)/4,
						(space*m_cData.aaBox[i][11]-4)/4, (space*m_cData.aaBox[i][12]-4)/4);
				aEffBoxGrow[i].m_isShow=false;
			}else{
				aEffBox[i].m_isShow=false;
				aEffBoxGrow[i].m_isShow=false;
			}
		}
		//当前有用和以前有用的
		j=0;
		for (i = 1; i < m_cData.wFinal+1; i++) {
			
			if(!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
				aaPicBack[j][i].m_bmpArea=aBmpMain[7];
				
				aaPicEnd[j][i].m_alpha=128;
			}else{
				aaPicBack[j][i].m_bmpArea=aBmpMain[0];
				aaPicEnd[j][i].m_alpha=64;
			}
		}
		j=m_cData.hFinal+1;
		for (i = 1; i < m_cData.wFinal+1; i++) {
			
			if(!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
				aaPicBack[j][i].m_bmpArea=aBmpMain[7];
				
				aaPicEnd[j][i].m_alpha=128;
			}else{
				aaPicBack[j][i].m_bmpArea=aBmpMain[0];
				aaPicEnd[j][i].m_alpha=64;
			}
		}
		
		i=0;
		for (j = 1; j < m_cData.hFinal+1; j++) {
			
			if(!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
				aaPicBack[j][i].m_bmpArea=aBmpMain[7];
				
				aaPicEnd[j][i].m_alpha=128;
			}else{
				aaPicBack[j][i].m_bmpArea=aBmpMain[0];
				aaPicEnd[j][i].m_alpha=64;
			}
		}
		i=m_cData.wFinal+1;
		for (j = 1; j < m_cData.hFinal+1; j++) {
			
			if(!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
				aaPicBack[j][i].m_bmpArea=aBmpMain[7];
				
				aaPicEnd[j][i].m_alpha=128;
			}else{
				aaPicBack[j][i].m_bmpArea=aBmpMain[0];
				aaPicEnd[j][i].m_alpha=64;
			}
		}
	}
	
	
	/**
	 * Acts once for each change of m_flagNext, then restarts m_ctimeFlag with that state's
	 * duration for Timer to compare against.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			case 1000:
			{
				btnHelp.btnHelp.SetFlag(2);
				btnPre.SetFlag(0);
				isEffectShow=true;
				// The duration equals the box delay (_numPush*100+100) plus the 500 ms move, so
				// Timer resolves the push only after the boxes land. For example, _numPush 3 gives
				// 900.
				m_timeFlag=m_cData._numPush*100+600;
				isGoodEnd=false;
				
				Point ptA=new Point();
				Point ptB=new Point();
				
				int i;
				int j;
				
				{
					for (j = 0; j < m_cData.hFinal; j++) {
						for (i = 0; i < m_cData.wFinal; i++) {
							aaEffBox[j][i].m_isShow=false;
						}
					}
				}
				
				for (i = 0; i < MC; i++) {
					if(m_cData.aaBox[i][0]>=0){
						
						
						ptA.set( aaPicBack[m_cData.aaBox[i][2]+1][m_cData.aaBox[i][1]+1].m_ptPos.x,
								aaPicBack[m_cData.aaBox[i][2]+1][m_cData.aaBox[i][1]+1].m_ptPos.y);
						ptB.set( aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.x,
								aaPicBack[m_cData.aaBox[i][4]+1][m_cData.aaBox[i][3]+1].m_ptPos.y);
						for (int y = 0; y < m_cData.aaBox[i][10]; y++) {
							for (int x = 0; x < m_cData.aaBox[i][9]; x++) {
								// Boxes wait until the push slide started in OnMessage, which
								// lasts _numPush*100+100 ms, has finished, then glide from their
								// start cell to their current cell.
								aaEffBox[m_cData.aaBox[i][4]+y][m_cData.aaBox[i][3]+x].SetMove1(1, m_cData._numPush*100+100, 500, aBmpMain[1],
										ptA.x+space*x, ptA.y+space*y, ptB.x+space*x, ptB.y+space*y);
							}
						}
						
						
						aEffBox[i].SetMove2(1, m_cData._numPush*100+100, 500, aBmpMain[2], ptA.x+2, ptA.y+2, ptB.x+2, ptB.y+2, 0xff, 0xff, 0, 0,
								(space*m_cData.aaBox[i][9]-4)/4, (space*m_cData.aaBox[i][10]-4)/4,
								(space*m_cData.aaBox[i][9]-4)/4, (space*m_cData.aaBox[i][10]-4)/4);
						
					}else{
						aEffBox[i].m_isShow=false;
						
					}
				}
				
				
				break;
			}
			// Reached when one box is left. CGameMain.m_flagNext receives 9999.
			case 10000:
				m_timeFlag=100;
				
				CGameMain.m_flagNext=9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			// Reached when more than one box remains and no ring cell can launch. The board
			// effects are reset and CGameMain.m_flagNext receives 19999.
			case 20000:
			{
				m_timeFlag=100;
				
				SetData0();
				CGameMain.m_flagNext=19999;
				
				
				break;
			}
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Runs only when no state change is pending and the state's timer has reached m_timeFlag.
	 * State 1 passes to play state 100, and state 1000 resolves a finished push.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			
		int timeNow=m_ctimeFlag.Get();
		
		if(timeNow==m_timeFlag)
		{
			
			switch (m_flagMain) {
			case 1:
				m_flagNext=100;
				
				break;
			case 1000:
			{	
				SetData0();
				//Match
					m_cData.Match();
				//判定能否提前
				{
					// Counts live boxes after the match; exactly one sets isGoodEnd.
					int n=0;
						for (int i = 0; i < MC; i++) {
							if(m_cData.aaBox[i][0]>=0){
								n++;
							}
						}
						if(n==1)
							isGoodEnd=true;
				}
				//Update
				UpdateData();
				
				//Live
					for (int i = 0; i < MC; i++) {
						if(m_cData.aaBox[i][0]==1){
							m_cData.aaBox[i][11]=m_cData.aaBox[i][9];
							m_cData.aaBox[i][12]=m_cData.aaBox[i][10];
						}else if(m_cData.aaBox[i][0]==-1){
							m_cData.aaBox[i][0]=-2;
						}
					}
				
				//胜利条件
					if(!isGoodEnd){
						// Looks for any launchable ring cell. Setting j to 100 ends both loops and
						// leaves j at 101 after the increment, while a full scan leaves j at MY.
						int j=0;
						
						for ( j = 0; j < MY; j++) {
							for (int i = 0; i < MX; i++) {
								if(!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
									j=100;
									break;
								}
							}
						}
						
					
							if( j>=100){
								m_flagNext=100;
							}
							else{
								m_flagNext=20000;
							}
					}else
						m_flagNext=10000;

				
				// Each resolved push is saved, the final one included, so the back button can
				// return to it.
				SaveData();
				
				
				break;
			}

			default:
				break;
			}
			
			
		}
		
		
		}
	}
	/**
	 * Called when btnHelp.isShowHelp differs from m_isShowHelp. Opening help parks the live boxes
	 * and used flags in aaBox2 and aaIsUsed2, then loads the generated layout with nothing
	 * launched. Closing help restores the parked state. Both paths rebuild aaData through
	 * m_cData.SetData and end in UpdateData.
	 */
	public void SetHelp(){
		
		m_isShowHelp=btnHelp.isShowHelp;
		flagShowHelp=btnHelp.m_nowHelp;
		
		
		SetData0();
		
		aSelect[0]=-1;
		


		
		if(btnHelp.isShowHelp){
			int i;
			int j;
			for (j = 0; j < m_cData.hFinal; j++) {
				for (i = 0; i < m_cData.wFinal; i++) {
					m_cData.aaData[j][i]=-1;
				}
			}
			for (j = 0; j < m_cData.hFinal+2; j++) {
				for (i = 0; i < m_cData.wFinal+2; i++) {
					aaIsUsed2[j][i]=aaIsUsed[j][i];
					aaIsUsed[j][i]=false;
				}
			}
			
			for (i = 0; i < MC; i++) {
				for(j=0;j<13;j++)
				{
					aaBox2[i][j]=m_cData.aaBox[i][j];
					m_cData.aaBox[i][j]=aaBox0[i][j];
				}
				if(m_cData.aaBox[i][0]>=0){
					m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4],
							m_cData.aaBox[i][9], m_cData.aaBox[i][10], i);
				}
			}
			
			{
				if(btnHelp.m_nowHelp==0){
					// Help step 0 puts a flashing arrow 60 to 30 px above each ring cell that
					// m_cData marks usable, using aEffHelp from index 10 on.
					int i1=10;
						i=0;
						for (j = 1; j < m_cData.wFinal+1; j++) {
							if(m_cData.aaIsUsed[i][j]){
								aEffHelp[i1++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow),
										800000, aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-60,
										aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-30,
										0xff, 0xff, 0, 0, 1, 1, 1, 1);
							}
						}
						i=m_cData.hFinal+1;
						for (j = 1; j < m_cData.wFinal+1; j++) {
							if(m_cData.aaIsUsed[i][j]){
								aEffHelp[i1++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow),
										800000, aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-60,
										aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-30,
										0xff, 0xff, 0, 0, 1, 1, 1, 1);
							}
						}
						j=0;
						for (i = 1; i < m_cData.hFinal+1; i++) {
							if(m_cData.aaIsUsed[i][j]){
								aEffHelp[i1++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow),
										800000, aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-60,
										aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-30,
										0xff, 0xff, 0, 0, 1, 1, 1, 1);
							}
						}
						j=m_cData.wFinal+1;
						for (i = 1; i < m_cData.hFinal+1; i++) {
							if(m_cData.aaIsUsed[i][j]){
								aEffHelp[i1++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow),
										800000, aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-60,
										aaPicBack[i][j].m_ptPos.x,aaPicBack[i][j].m_ptPos.y-30,
										0xff, 0xff, 0, 0, 1, 1, 1, 1);
							}
						}
						
						
						
						
					}else{
						// For step n above 0, arrows for the first n entries of aaMove appear in
						// turn, 500 ms apart. aaMove[i][2] picks the side using the codes
						// OnMessage passes to Move (0 bottom, 2 top, 3 left, any other right), and
						// aaMove[i][0] or [1] gives the column or row.
						for (i = 0; i < btnHelp.m_nowHelp; i++) {
							int x,y;
							
							int dir=m_cData.aaMove[i][2];
							//pos
							switch (dir) {
							case 0:
								y=m_cData.hFinal+1;
								x=m_cData.aaMove[i][0]+1;
								break;
							default:
								y=m_cData.aaMove[i][1]+1;
								x=m_cData.wFinal+1;
								break;
							case 2:
								y=0;
								x=m_cData.aaMove[i][0]+1;
								break;
							case 3:
								y=m_cData.aaMove[i][1]+1;
								x=0;
								break;
							}
							
							//设置一个效果
								aEffHelp[i].SetMove1(0, i*500, 500, aBmpMain[9], aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y-60,
										aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y-30);
						}
					}
			}
		}else{
			
			int i,j;
			
			//还原Box
			for (j = 0; j < m_cData.hFinal; j++) {
				for (i = 0; i < m_cData.wFinal; i++) {
					m_cData.aaData[j][i]=-1;
				}
			}
			for (i = 0; i < MC; i++) {
				for(j=0;j<13;j++)
				{
					m_cData.aaBox[i][j]=aaBox2[i][j];
				}
				if(m_cData.aaBox[i][0]>=0){
					m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4],
							m_cData.aaBox[i][9], m_cData.aaBox[i][10], i);
				}
			}
			for (j = 0; j < m_cData.hFinal+2; j++) {
				for (i = 0; i < m_cData.wFinal+2; i++) {
					aaIsUsed[j][i]=aaIsUsed2[j][i];
				}
			}
			
		}
		
		UpdateData();
	}
	/**
	 * Help sync runs first. Timer may then set m_flagNext so that UpdateFlag applies it in the
	 * same frame, before the base class paints.
	 */
	@Override
	public void OnPaint(Point pt) {
		
		//帮助
		if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
		}
		
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	/**
	 * Ignored while m_flagMain is 0 or below. Messages 1 and 2 hit-test ring cells to preview a
	 * push, and -1 performs the push for the current selection.
	 */
	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam) {

		if(m_flagMain>0){
		super.OnMessage(pt, message, wParam, lParam);

		if(message==-1)
			isShowHelp=false;
		
		// Back button: during a push animation isEffectShow is still true and nowSave is still the
		// save made before the push, so that save is reloaded; otherwise the save before nowSave
		// is loaded. Either way the screen returns directly to state 100.
		if(CGV.IsMouseDown(btnPre)){
			SetData0();
			LoadData(isEffectShow ? nowSave : nowSave-1);
			aSelect[0]=-1;
			UpdateData();
			
			m_flagMain=100;
			m_flagNext=100;
			
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
		}else
		
		if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
		}else if(m_flagMain==100 && !btnHelp.isShowHelp){
			int x=-1;
			int y=-1;

			if(message==1 || message==2){
				// Finds the launchable ring cell under pt. Setting j to 100 stops both loops at
				// the first hit.
				for (int j = 0; j < MY; j++) {
					for (int i = 0; i < MX; i++) {
						
						if(!aaIsUsed[j][i]){
							if( m_cData.aaIsUsed[j][i]){
								if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x,
										aaPicBack[j][i].m_ptPos.y, space, space)){
									x=i;
									y=j;
									j=100;
									break;
								}
							}
						}
					}
				}

			}
			
			
			
			// The preview is rebuilt only when a cell different from the current selection is hit.
			if(message!=-1 && x>=0 && (x!=aSelect[0] || y!=aSelect[1]) )
			{
				SetData0();
				
				aSelect[0]=x;
				aSelect[1]=y;
				//焦点
				aEffFocus[0].m_isShow=true;
				aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
				
				
				aaPicEnd[aSelect[1]][aSelect[0]].m_isShow=false;
				{
					
					//箭头
						int n=0;
						int n1;
						for (int j = 0; j < 22; j++) {
							aBmpArrow[j]=aBmpMain[j+11];
						}
						
						if(y==0){
							aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									128, 128, 90, 90, 1, 1, 1, 1);
							n1=n;
							for (int j = 0; j < m_cData.hFinal; j++) {
								for (int k = 0; k < 22; k++) {
									// Each trail cell's movie starts 5 frames later than the one
									// before it, because n1 is 1: frame k of cell j is
									// aBmpMain[((j+1)*5+k)%22+11]. For example, j=0 starts at
									// aBmpMain[16] and j=1 at aBmpMain[21].
									aBmpArrow[k]=aBmpMain[(j*5+(k+n1*5))%22+11];
								}
								if(m_cData.aaData[j][x-1]==-1){
									aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
											aaPicBack[j+1][x].m_ptPos.x,
										aaPicBack[j+1][x].m_ptPos.y,
										aaPicBack[j+1][x].m_ptPos.x,
										aaPicBack[j+1][x].m_ptPos.y,
										128, 128, 90, 90, 1, 1, 1, 1);
								}else{
									break;
								}
							}
						}else if(y==m_cData.hFinal+1){
							aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									128, 128, 270, 270, 1, 1, 1, 1);
							n1=n;
							for (int j = 0; j < m_cData.hFinal; j++) {
								for (int k = 0; k < 22; k++) {
									aBmpArrow[k]=aBmpMain[(j*5+(k+n1*5))%22+11];
								}
								// From the bottom side the trail walks upward, so j=0 checks the
								// last board row.
								if(m_cData.aaData[m_cData.hFinal-j-1][x-1]==-1){
									aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
											aaPicBack[m_cData.hFinal-j][x].m_ptPos.x,
										aaPicBack[m_cData.hFinal-j][x].m_ptPos.y,
										aaPicBack[m_cData.hFinal-j][x].m_ptPos.x,
										aaPicBack[m_cData.hFinal-j][x].m_ptPos.y,
										128, 128, 270, 270, 1, 1, 1, 1);
								}else{
									break;
								}
							}
						}else if(x==0){
							aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									128, 128, 0, 0, 1, 1, 1, 1);
							n1=n;
							for (int j = 0; j < m_cData.wFinal; j++) {
								for (int k = 0; k < 22; k++) {
									aBmpArrow[k]=aBmpMain[(j*5+(k+n1*5))%22+11];
								}
								if(m_cData.aaData[y-1][j]==-1){
									aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
											aaPicBack[y][j+1].m_ptPos.x,
										aaPicBack[y][j+1].m_ptPos.y,
										aaPicBack[y][j+1].m_ptPos.x,
										aaPicBack[y][j+1].m_ptPos.y,
										128, 128, 0, 0, 1, 1, 1, 1);
								}else{
									break;
								}
							}
						}else if(x==m_cData.wFinal+1){
							aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									128, 128, 180, 180, 1, 1, 1, 1);
							n1=n;
							for (int j = 0; j < m_cData.wFinal; j++) {
								for (int k = 0; k < 22; k++) {
									aBmpArrow[k]=aBmpMain[(j*5+(k+n1*5))%22+11];
								}
								if(m_cData.aaData[y-1][m_cData.wFinal-j-1]==-1){
									aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
											aaPicBack[y][m_cData.wFinal-j].m_ptPos.x,
										aaPicBack[y][m_cData.wFinal-j].m_ptPos.y,
										aaPicBack[y][m_cData.wFinal-j].m_ptPos.x,
										aaPicBack[y][m_cData.wFinal-j].m_ptPos.y,
										128, 128, 180, 180, 1, 1, 1, 1);
								}else{
									break;
								}
							}
						}
					
					
				}
			}
			// On release with a selection, asks m_cData.Move for the board cell next to the ring
			// with a side code: top 2, bottom 0, left 3, right 1. A result m above 0 counts as a
			// push that moved something.
			if(message==-1 && aSelect[0]>=0){
				x=aSelect[0];
				y=aSelect[1];
				
				
				int m=0;
				
			

					if(y==0){
						m=m_cData.Move(aSelect[0]-1, 0, 2);
					}else if(y==m_cData.hFinal+1){
						m=m_cData.Move(aSelect[0]-1, m_cData.hFinal-1, 0);
					}else if(x==0){
						m=m_cData.Move(0, aSelect[1]-1, 3);
					}else if(x==m_cData.wFinal+1){
						m=m_cData.Move(m_cData.wFinal-1, aSelect[1]-1, 1);
					}
				
				
				
					SetData0();
					
					
				// For left and right ring cells, the column _numPush steps inward must lie within
				// 0..MX-1. Otherwise the selection is dropped and the board is redrawn without a
				// push animation.
				if((x==m_cData.wFinal+1 && (x-m_cData._numPush<0 || x-m_cData._numPush>=MX) || (x==0 && (m_cData._numPush+x<0 || m_cData._numPush+x>=MX)))){
					aSelect[0]=-1;
					UpdateData();
				}else{
					
					
					//判定移动
						int a,b;
						a=0;
						b=0;
						if(y==0){
							a=aaPicBack[y][x].m_ptPos.x;
							b=aaPicBack[m_cData._numPush+y][x].m_ptPos.y;
						}else if(y==m_cData.hFinal+1){
							a=aaPicBack[y][x].m_ptPos.x;
							b=aaPicBack[y-m_cData._numPush][x].m_ptPos.y;
						}else if(x==0){
							a=aaPicBack[y][m_cData._numPush+x].m_ptPos.x;
							b=aaPicBack[y][x].m_ptPos.y;
						}else if(x==m_cData.wFinal+1){
							a=aaPicBack[y][x-m_cData._numPush].m_ptPos.x;
							b=aaPicBack[y][x].m_ptPos.y;
						}
						
						// The slide lasts _numPush*100+100 ms. aEffPush[1] then fades at the end
						// point for 200 ms, starting at that same delay, which is also when the
						// boxes start moving in state 1000.
						aEffPush[0].SetMove1(3, 0, m_cData._numPush*100+100, aBmpMain[7], aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y, a, b);
						aEffPush[1].SetMove2(0, m_cData._numPush*100+100, 200, aBmpMain[7], a, b, a, b, 0xff, 0, 0, 0, 1,1,1,1);
						
					aSelect[0]=-1;
					
					
					//判定
					if(m>0){
						for(int i=0;i < MC;i++){
							
							aEffBoxGrow[i].m_isShow=false;
						}
						m_flagNext=1000;
						
						aaIsUsed[y][x]=true;
						aaPicBack[y][x].m_bmpArea=aBmpMain[0];
						aaPicEnd[y][x].m_alpha=64;
					}else{
						UpdateData();
					}
				}
			}
		}
		}
	}
	
}
