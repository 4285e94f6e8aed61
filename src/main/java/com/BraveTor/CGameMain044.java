/*
 * Runs one grid puzzle on an 8-column by 11-row board: the player drags tiles to swap cells, then
 * taps a launcher so that a shot moves cell by cell, turns at each arrow it meets and marks each
 * target it crosses. The board lives in aaData as integers. A negative value is empty. For other
 * values, tens digit 1 is an open target, 2 a hit target and 3 a launcher, and the units digit is
 * a direction code from 0 to 7 (8 draws nothing). SetData builds a level over three calls, and
 * OnMessage edits the board and stores undo snapshots. Each OnPaint runs Timer and then
 * UpdateFlag, which play a shot and then pick state 10000 (no open target left) or 20000 (targets
 * remain). UpdateData must follow every change to aaData so the pictures match it.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain044 extends CGameMainBase {
	/**
	 * Supplies the level layout, the seeded random numbers used by both shuffles, and the solution
	 * list aaBox that help reveals.
	 */
	CGameData044 m_cData = new CGameData044();	
	
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp =new CGameHelp();

	/**
	 * Board size; a cell's screen position is space times its column, and space times its row plus
	 * 57.
	 */
	int MX = 8;
	int MY = 11;
	
	
	/**
	 * Floor layer showing empty floor, an open target or a hit target; only the first MX columns
	 * are filled.
	 */
	CUiPic[][] m_aaPicBack0 = new CUiPic[11][9];
	/**
	 * Tile layer for launcher and arrow bodies, each carrying its arrow picture from m_aaPicArrow
	 * as a child.
	 */
	CUiPic[][] m_aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] m_aaPicArrow = new CUiPic[MY][MX];
	/**
	 * aaData is the live board, aaData2 the backup taken when a drag or help starts, and aaData0
	 * the shuffled starting board of the level.
	 */
	int[][] aaData = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	int[][] aaData0 = new int[MY][MX];
	/**
	 * Undo ring of 100 board snapshots, indexed by snapshot number modulo 100.
	 */
	int[][][] aaaSave = new int[100][MY][MX];
	
	int m_cntLine = 0;
	
	
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];
	/**
	 * Effect pool reused by every shot, filled from index 0 each time by cntEffect in UpdateFlag.
	 */
	CUiEffect[] aEffMain = new CUiEffect[100];


	Bitmap bmpSquare = ImageHW.GetBmp(R.drawable.square_flah);

	int space=60;
	
	/**
	 * Pending shot as column, row and direction code; column -1 means the shot left the board and
	 * no chained shot follows.
	 */
	int[] aMove = new int[3];
	
	/**
	 * True after a shot; tells the undo button to reload the current snapshot, which is the board
	 * before firing, instead of stepping back one.
	 */
	boolean isEffectShow = false;
	
	int m_timePlayPre = -1;
	
	/**
	 * nowSave is -1 before the first save of a level.
	 */
	int minSave;
	int nowSave;
	
	CTimeHW ctimeHelp0 = new CTimeHW();
	boolean m_isShowHelp = false;
	/**
	 * Copy of the help button's m_nowHelp at the last toggle; 0 selects the repeated-reshuffle
	 * display.
	 */
	int cntShowHelp = 0;
	
	public CGameMain044() {

		m_picBack.SetBmp(R.drawable.back015);
		
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[3] = null;
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g044_002);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g044_003);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g044_004);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[8] = null;
		
	
		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {
				m_aaPicBack0[dy][dx] = new CUiPic(R.drawable.g028_000);
				Add(m_aaPicBack0[dy][dx], space * dx, space * dy + 57);
			}
		}
		
		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {
				m_aaPicBack[dy][dx] = new CUiPic(R.drawable.g043_000);
				Add(m_aaPicBack[dy][dx], space * dx, space * dy + 57);
				m_aaPicArrow[dy][dx] = new CUiPic(-1);
				m_aaPicBack[dy][dx].Add(m_aaPicArrow[dy][dx], 0, 0);
			}
		}
		
		
		
	
		for(int i=0;i<aEffMain.length;i++){
			aEffMain[i] = new CUiEffect();
			Add(aEffMain[i], 0, 0);
		}		
		
		for(int i=0;i<2;i++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}
		
		// Frame 0 marks the drag source and frame 1 the drop cell; OnPaint shows and positions
		// them.
		aEffFocus[0].SetMove2(1, 0,100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5, 255, 255, 0, 0, 1, 1,1, 1);
		aEffFocus[1].SetMove2(1, 0,100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5, 255, 255, 0, 0, 1, 1,1, 1);
		
		for(int i=0;i<2;i++){
			aPicSelect[i] = new CUiPic(-1);
		}
		
		
		// aPicSelect[0] is the tile that follows the finger, with aPicSelect[1], its arrow, as a
		// child.
		Add(aPicSelect[0], 0, 0);
		aPicSelect[0].Add(aPicSelect[1], 0, 0);
		
		Add(m_cTitle, 89, 0);
		Add(btnPre, 392, 0);
		
		Add(btnHelp, 2, 0);
	}

	/**
	 * Hides the focus frames, the dragged tile and every effect, and restores full opacity on
	 * tiles dimmed by a drag; called before each drag, undo, help change and shot.
	 */
	public void SetData0(){
		
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aPicSelect[0].m_isShow = false;
		
		for(int i=0;i<aEffMain.length;i++){
			aEffMain[i].m_isShow = false;
		}

		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {
				m_aaPicBack[dy][dx].m_alpha = 255;
				m_aaPicArrow[dy][dx].m_alpha = 255;
			}
		}
	}
	
	/**
	 * Arguments give column then row for each cell, while the array is indexed row first.
	 */
	public void ChangeData(int[][] aa,int xa,int ya,int xb,int yb){
		int t = aa[ya][xa];
		aa[ya][xa] = aa[yb][xb];
		aa[yb][xb] = t;
	}

	/**
	 * Staged loader that is called until it returns true. When m_flagDataRun is 0, it runs the
	 * base setup and sets the value to 1. From 1 to 100 it generates the level and sets 200. Above
	 * 100 it installs the level, resets to 0 and returns true, so a full load takes three calls.
	 */
	@Override
	public boolean SetData() {
		
		if (m_flagDataRun == 0) {
			super.SetData();

			m_flagDataRun = 1;
			SetData0();
		} else if (m_flagDataRun > 100) {
			// Help may reveal up to half of the solution entries, for example 5 of cntBox 10; both
			// ternary branches give the same value.
			btnHelp.SetMaxHelp(CGV.modeSelect==4?m_cData.cntBox/2:m_cData.cntBox/2);
			btnHelp.SetStart();
					

			// nowSave -1 makes the SaveData below store this board as snapshot 0 with minSave 0,
			// so undo never goes before it.
			m_cData.CopyData(aaData, aaData0);

			UpdateData();
			nowSave = -1;
			anSelect[0] = -1;

			SaveData();
			m_flagDataRun = 0;
			
			m_isShowHelp = false;
			return true;
			
		} else {
			m_flagDataRun = 200;
			
			// The seed depends only on mode and lv; for example mode 2 and lv 7 give seed 20007.
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
			m_cntLine = CGV.modeSelect==4?4:CGV.modeSelect+1;	
			m_cData.GetData(CGV.modeSelect+2);
			
			m_cData.CopyData(aaData0, m_cData.aaData);
			// shuffle the free cells of the board
			for(int dy=0;dy<MY;dy++){
				for(int dx=0;dx<MX;dx++){
					int xx = m_cData.Rand(MX);
					int yy = m_cData.Rand(MY);

					// Swaps skip the same cell, equal values and any value of 10 or more, so
					// targets and launchers keep their places; empty cells (-1) still move because
					// -1/10 is 0 in Java integer division.
					if ((yy == dy && xx == dx) || (aaData0[yy][xx] == aaData0[dy][dx])
							|| (aaData0[yy][xx] / 10 > 0 || aaData0[dy][dx] / 10 > 0)) {
						continue;
					}
					ChangeData(aaData0, dx, dy, xx, yy);
				}
			}
			
		}
		
		
		return false;
	}
	
	/**
	 * After more than 100 saves the oldest slots are overwritten, and the rising minSave keeps
	 * LoadData from reaching them.
	 */
	public void SaveData() {
		nowSave++;
		// Oldest index still reachable. For example, nowSave 150 gives minSave 51 and writes slot
		// 50.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int n = nowSave % 100;
		m_cData.CopyData(aaaSave[n], aaData);

		// Flag 2 is set when no earlier save remains, for example on save 0.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Restores snapshot n, raised to minSave if below it; for example, with minSave 0,
	 * LoadData(-1) reloads snapshot 0. The caller must run UpdateData afterwards.
	 */
	public void LoadData(int n) {
		if (n < minSave) {
			n = minSave;
		}
		nowSave = n;
		n = n % 100;
		m_cData.CopyData(aaData, aaaSave[n]);

		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
        
	
	/**
	 * Returns false at the first cell whose tens digit is 1, an open target; otherwise true.
	 */
	public boolean CheckData() {
		boolean r = true;
		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {
				if (aaData[dy][dx] < 0 || aaData[dy][dx] / 10 != 1) {
					continue;
				}
				return false;
			}
		}
		return r;
	}
	
	/**
	 * Drag state: source column and row, then drop column and row; anSelect[0] below 0 means no
	 * drag.
	 */
	int[] anSelect = new int[4];
	/**
	 * Redraws both layers from aaData and returns CheckData's result. For example, 35 shows the
	 * launcher body with its arrow at GetAngle(5) = -135, 20 shows the hit-target floor with no
	 * tile, and 8 shows a tile with no bitmaps.
	 */
	public boolean UpdateData() {
		boolean r=CheckData();
		
		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {			
				if (aaData[dy][dx] < 0) {
					m_aaPicBack0[dy][dx].m_bmpArea = aBmpMain[0];
					m_aaPicBack[dy][dx].m_isShow = false;
				} else {
					int n=aaData[dy][dx] / 10;
					
					if (n == 1) {
						m_aaPicBack0[dy][dx].m_bmpArea = aBmpMain[1];
						m_aaPicBack[dy][dx].m_isShow = false;
					} else if (n == 2) {
						m_aaPicBack0[dy][dx].m_bmpArea = aBmpMain[2];
						m_aaPicBack[dy][dx].m_isShow = false;
					} else {
						m_aaPicBack0[dy][dx].m_bmpArea = aBmpMain[0];
						m_aaPicBack[dy][dx].m_isShow = true;
						
						
						int nn=aaData[dy][dx]%10;
						
						if(nn==8){
							m_aaPicBack[dy][dx].m_bmpArea=null;
							m_aaPicArrow[dy][dx].m_bmpArea=null;
						}
						else{
							m_aaPicBack[dy][dx].m_bmpArea = n==3?aBmpMain[4]:aBmpMain[5];
							m_aaPicArrow[dy][dx].m_bmpArea = aBmpMain[6];
							m_aaPicArrow[dy][dx].rotation = GetAngle(nn);
						}
						
					}
				}
			}
		}
		return r;
	}

	/**
	 * Maps a direction code to a rotation in degrees; 0 and any code outside 1 to 7 give 0. For
	 * example, code 1 (one column left in UpdateFlag) gives -90.
	 */
	public int GetAngle(int f){
		int r=0;
		
		if(f==1){
			r = -90;
		}else if(f==2){
			r = 180;
		}else if(f==3){
			r = -270;
		}else if(f==4){
			r = -45;
		}else if(f==5){
			r = -135;
		}else if(f==6){
			r = -225;
		}else if(f==7){
			r = -315;
		}
		
		return r;
	}
	
	/**
	 * Enters a new state once, when m_flagNext differs from m_flagMain, and sets m_timeFlag, the
	 * timer value that Timer waits for. State 100 is idle play with a very long wait, and 1000
	 * plays one shot segment by segment.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext) {
			return;
		}
		m_flagMain = m_flagNext;

		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;

			break;
		case 1000: {
			// The shot marks isEffectShow for undo, sets undo to flag 0 and help's inner button to
			// flag 2; the undo handler sets help back to 0.
			isEffectShow = true;
			btnPre.SetFlag(0);
			btnHelp.btnHelp.SetFlag(2);
			SetData0();
			int nMove = 250;

			int f=aMove[2];
			
			// diagonal moves take longer
			if(f>=4){
				// For example, 250 becomes (int) sqrt(125000) = 353 per diagonal step.
				nMove=(int) Math.pow(nMove*nMove*2, 0.5);
			}
			
			int dx = 0;
			int dy = 0;
			
			// 0 up, 1 left, 2 down, 3 right, 4 up-left, 5 down-left, 6 down-right, and 7 or any
			// other code up-right.
			if(f==0){
				dx=0;
				dy=-1;
			}else if(f==1){
				dx=-1;
				dy=0;
			}else if(f==2){
				dx=0;
				dy=1;
			}else if(f==3){
				dx=1;
				dy=0;
			}else if(f==4){
				dx=-1;
				dy=-1;
			}else if(f==5){
				dx=-1;
				dy=1;
			}else if(f==6){
				dx=1;
				dy=1;
			}else{
				dx=1;
				dy=-1;
			}
			
			
			int n = 0;
			// Every effect position is this origin plus space times a cell offset.
			int px = m_aaPicBack[0][0].m_ptPos.x;
			int py = m_aaPicBack[0][0].m_ptPos.y;

			int cntEffect=0;
			
			int xx = aMove[0];
			int yy = aMove[1];
			// xx2, yy2 is where the current segment starts; it advances to each cell passed, so
			// one effect pair draws one step.
			int xx2=xx;
			int yy2 = yy;
			
			// A fired launcher is cleared to empty so it cannot fire again; a chained start cell
			// was already cleared when hit.
			if((aaData[yy][xx]/10)==3){
				m_aaPicBack[yy][xx].m_bmpArea=null;
				m_aaPicArrow[yy][xx].m_bmpArea=null;
				aaData[yy][xx] = -1;
			}
			
			while (true) {
				
				xx+=dx;
				yy+=dy;

				int f2=0;
				
				// Only the first segment passes 3 as SetMove2's first argument; later segments
				// pass 0.
				if(n==0){
					f2=3;
				}				
				
				m_timeFlag = (nMove * n) + nMove;
				// The shot fades from alpha 255 to 0 over its last step off the board, and
				// aMove[0] = -1 tells Timer that no chained shot follows.
				if (xx < 0 || yy < 0 || xx >= MX || yy >= MY) {
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[4],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 0, 0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[6],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 0, GetAngle(f),GetAngle(f), 1, 1,1, 1);
					cntEffect++;

					aMove[0] = -1;
					break;
				}

				// An open target flashes over two steps, becomes 20 (hit) at once, and the shot
				// continues in the same direction.
				if ((aaData[yy][xx] / 10) == 1) {
					aEffMain[cntEffect].SetMove2(3, nMove * n, nMove * 2, aBmpMain[1], px + space * xx,
							py + space * yy, px + space * xx, py + space * yy,
							255, 0, 0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[4],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, 0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[6],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, GetAngle(f), GetAngle(f), 1, 1,1, 1);
					cntEffect++;

					m_aaPicBack0[yy][xx].m_bmpArea = aBmpMain[2];
					aaData[yy][xx] = 20;

					xx2 = xx;
					yy2 = yy;
					
				} else if (aaData[yy][xx] >= 0 && aaData[yy][xx] < 8) {
					// hit another arrow: it takes over the move in its own direction
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[4],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, 0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[6],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, GetAngle(f), GetAngle(f), 1, 1,1, 1);
					cntEffect++;

					m_aaPicBack[yy][xx].m_bmpArea = null;
					m_aaPicArrow[yy][xx].m_bmpArea = null;

					// The struck arrow reappears as effects starting 100 after this step, drawn at
					// its own angle.
					aEffMain[cntEffect].SetMove2(3, (nMove * n) + 100, nMove,
							aBmpMain[5], px + space * xx, py + space * yy, px
									+ space * xx, py + space * yy, 255, 255,
							0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, (nMove * n) + 100, nMove,
							aBmpMain[4], px + space * xx, py + space * yy, px
									+ space * xx, py + space * yy, 0, 255, 0, 0,
							1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(3, (nMove * n) + 100, nMove,
							aBmpMain[6], px + space * xx, py + space * yy, px
									+ space * xx, py + space * yy, 255, 255,
							GetAngle(aaData[yy][xx]), GetAngle(aaData[yy][xx]), 1, 1,1, 1);
					cntEffect++;

					aMove[0] = xx;
					aMove[1] = yy;
					aMove[2] = aaData[yy][xx];

					// Clearing must come after the effects and the aMove copy above, which still
					// read this cell's direction code.
					aaData[yy][xx] = -1;
					break;
				} else {

					
					// Empty cells, hit targets, code 8 and launchers are passed through.
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[4],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, 0, 0, 1, 1,1, 1);
					cntEffect++;
					aEffMain[cntEffect].SetMove2(f2, nMove * n, nMove, aBmpMain[6],
							px + space * xx2, py + space * yy2, px + space * xx, py
									+ space * yy, 255, 255, GetAngle(f), GetAngle(f), 1, 1,1, 1);
					cntEffect++;

					xx2=xx;
					yy2=yy;
					
				}
				n++;
			}

			// For example, a straight shot that stops at n = 3 waits 250*3 + 250 + 100 = 1100.
			m_timeFlag = (nMove * n) + nMove+100;
		}
			break;
		case 10000: {
			m_timeFlag = 100;

			CGameMain.m_flagNext = 9999;
		}
			break;

		case 20000: {
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;

			// Each open target left gets a flashing red square; c counts effects from 0.
			int c = 0;
			for (int dy = 0; dy < MY; dy++) {
				for (int dx = 0; dx < MX; dx++) {
					if (aaData[dy][dx] < 0 || aaData[dy][dx] / 10 != 1) {
						continue;
					}

					aEffMain[c].SetFlash(1, 0, 800000000,
							aBmpMain[7], 5*80*1000,
							m_aaPicBack[dy][dx].m_ptPos.x,
							m_aaPicBack[dy][dx].m_ptPos.y,
							m_aaPicBack[dy][dx].m_ptPos.x,
							m_aaPicBack[dy][dx].m_ptPos.y, 0, 255, 0, 0, 1, 1,
							1, 1);
					c++;
				}
			}
		}
			break;
		}

		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	/**
	 * Acts only when the state is settled and its timer equals m_timeFlag exactly. It picks the
	 * next state, and UpdateFlag enters it later in the same OnPaint.
	 */
	public void Timer() {
		
		if (m_flagMain != m_flagNext) {
			return;
		}

		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag) {
			return;
		}

		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 1000:
			if(aMove[0]>=0){
				// Setting m_flagMain to 999 while m_flagNext stays 1000 makes UpdateFlag see a
				// change and replay case 1000 from the chained arrow in aMove.
				m_flagMain = 999;
				m_flagNext = 1000;
			}else if(CheckData()){
				m_flagNext=10000;
			}
			else{
				m_flagNext=20000;
			}
			break;
		}
	}

	
	/**
	 * Reshuffles cells below 10 of the live board using the level shuffle's skip rules; SetHelp
	 * restores the board from aaData2 when help closes.
	 */
	public void SetShowHelp0(){

		for (int dy = 0; dy < MY; dy++) {
			for (int dx = 0; dx < MX; dx++) {
				int xx = m_cData.Rand(MX);
				int yy = m_cData.Rand(MY);
				
				if ((yy == dy && xx == dx) || (aaData[yy][xx] == aaData[dy][dx])
						|| (aaData[yy][xx]/10>0) || (aaData[dy][dx]/10>0)) {
					continue;
				}
				ChangeData(aaData, dx, dy, xx, yy);
			}
		}		
	}
	
	
	/**
	 * Syncs with the help button after it toggles. On show, aaData is backed up to aaData2. Then
	 * either the first m_nowHelp solution entries are placed on an emptied board, or, with no
	 * hints, the board is reshuffled and ctimeHelp0 starts. On hide, the backup is restored.
	 * aaData2 is shared with drags, which are refused while help is shown.
	 */
	public void SetHelp() {
		
				
		m_isShowHelp = btnHelp.isShowHelp;

		SetData0();
		anSelect[0] = -1;
		cntShowHelp = btnHelp.m_nowHelp;

		if (btnHelp.isShowHelp) {

			m_cData.CopyData(aaData2, aaData);

			if (btnHelp.m_nowHelp != 0) {

				
				for (int dy = 0; dy < MY; dy++) {
					for (int dx = 0; dx < MX; dx++) {
						// Empties every arrow and free cell, leaving targets and launchers; for
						// example 3 becomes -1 while 12 stays.
						if(aaData[dy][dx]<10){
							aaData[dy][dx] =-1;
						}
					}
				}
				
				for (int i = 0; i < (btnHelp.m_nowHelp); i++) {
					// Each aaBox entry holds the column, row and value of one solution cell.
					int ny = m_cData.aaBox[i][1];
					int nx = m_cData.aaBox[i][0];
					aaData[ny][nx] = m_cData.aaBox[i][2];
				}
				
			} else{
				ctimeHelp0.Set(2, 500);

				SetShowHelp0();
			}

		} else {

			m_cData.CopyData(aaData, aaData2);
		}
		UpdateData();
	}
	
	
	/**
	 * Timer runs before UpdateFlag, so a state picked this frame is entered before drawing.
	 */
	@Override
	public void OnPaint(Point pt) {
		if (m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}

		if (m_isShowHelp && cntShowHelp==0) {
			
			
			// With no hints shown, the board is reshuffled again in each frame where ctimeHelp0
			// reaches its set time.
			if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
				SetShowHelp0();
				UpdateData();
			}
			



		}
		
		if(anSelect[0]>=0){
			aEffFocus[0].m_isShow = true;
			
			// The second frame is hidden while the drop cell is still the source cell.
			if(anSelect[0]==anSelect[2]&&anSelect[1]==anSelect[3]){
				aEffFocus[1].m_isShow = false;
			}else{
				
				aEffFocus[1].m_isShow = true;
			}




			aEffFocus[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x, m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x, m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			
			// The tile follows the touch point, keeping the finger at the offset where it grabbed
			// the tile.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}else{
			// Checking aEffFocus[0] first makes this reset run once after a drag ends.
			if (aEffFocus[0].m_isShow) {
				aEffFocus[0].m_isShow = false;
				aEffFocus[1].m_isShow = false;
				aPicSelect[0].m_isShow = false;
			}
		}

		Timer();

		UpdateFlag();

		super.OnPaint(pt);
	}
	
	
	
	/**
	 * ptDown and ptSpace both hold the touch offset inside the grabbed tile; ptCheck is the
	 * dragged tile's top-left.
	 */
	Point ptDown = new Point();
	Point ptSpace = new Point();
	Point ptCheck =new Point();
	/**
	 * Runs only while m_flagMain is above 0. Undo comes first, then the help toggle, then launcher
	 * taps and drag-to-swap, but only in state 100 with help hidden. Message 2 picks a tile, 1
	 * updates the drop cell and -1 commits the drag.
	 */
	@Override
	public void OnMessage(Point pt, int message, int x, int y) {
		if (m_flagMain <= 0) {
			return;
		}
		
		super.OnMessage(pt, message, x, y);

		// Undo reloads nowSave after a shot, or otherwise steps back one snapshot, for example
		// from 4 to 3, raised to minSave if lower. Forcing both states to 100 cancels any shot in
		// progress.
		if(CGV.IsMouseDown(btnPre)){
			
			SetData0();
			LoadData(isEffectShow?nowSave:nowSave-1);
			isEffectShow =false;
			UpdateData();
			
			anSelect[0]=-1;
			m_flagMain = 100;
			m_flagNext = 100;

			CGameMain.SetFlag100();
			
			btnHelp.btnHelp.SetFlag(0);
			
			return;
		}

		if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
			return;
		}
		
		if (m_flagMain == 100&&!btnHelp.isShowHelp) {

			int sx = space;
			int sy = space;
			
			// x, y now hold the grid cell found, or -1 when none is found.
			x = -1;
			y = -1;
			
			if(message==2&&anSelect[0]<0){
				
				
				for(int dy=0;dy<MY;dy++){
					for(int dx=0;dx<MX;dx++){
						
						if(aaData[dy][dx]<0){
							continue;
						}
						
						
						if(CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[dy][dx].m_ptPos.x, m_aaPicBack[dy][dx].m_ptPos.y,sx,sy)){
							
							
							
							// A launcher fires at once on press; a cell below 10 starts a drag
							// instead.
							if(aaData[dy][dx]/10==3){
								m_flagNext=1000;
								aMove[0]=dx;
								aMove[1]=dy;
								aMove[2]=aaData[dy][dx]%10;
								
								return;
							}
							
							if(aaData[dy][dx]<10){
								
								x=dx;
								y=dy;
								
								ptDown.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
								
								// dy = 10 plus the outer dy++ gives 11, which ends the outer loop
								// too as MY is 11.
								dy=10;
								break;
							}
						}
					}
				}
				
			} else if(message==1&&anSelect[0]>=0) {
				

				// The drop cell is the one under the dragged tile's centre (its top-left plus half
				// a cell); any cell below 10, empty ones included, qualifies.
				ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y- ptDown.y);

				for(int dy=0;dy<MY;dy++){
					for(int dx=0;dx<MX;dx++){
						
						if(aaData[dy][dx]<10&&CGV.IsInRect2(ptCheck.x+sx/2, ptCheck.y+sy/2, m_aaPicBack[dy][dx].m_ptPos.x, m_aaPicBack[dy][dx].m_ptPos.y,sx,sy)){
							x=dx;
							y=dy;
							
							dy=10;
							break;
						}
					}
				}
			}
			
			
			if(x<0){
				
			}
			else if(message==2){

				SetData0();
				anSelect[0]=x;
				anSelect[1]=y;
				anSelect[2]=x;
				anSelect[3]=y;
				// Every preview swap during this drag restarts from this backup.
				m_cData.CopyData(aaData2, aaData);
				m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
				m_aaPicArrow[anSelect[1]][anSelect[0]].m_alpha = 128;
				aPicSelect[0].m_isShow = true;
				aPicSelect[0].m_bmpArea=m_aaPicBack[y][x].m_bmpArea;
				aPicSelect[1].m_bmpArea=m_aaPicArrow[y][x].m_bmpArea;
				aPicSelect[1].rotation=m_aaPicArrow[y][x].rotation;
				
				ptSpace.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
				
			}else if(message==1){
				
				// Nothing is rebuilt while the drop cell stays the same across move events.
				if(anSelect[2]==x&&anSelect[3]==y){
					
				}
				else{
					
					// Restarting from the backup keeps only one preview swap applied; dropping
					// back on the source shows the original board.
					m_cData.CopyData(aaData, aaData2);
					SetData0();
					
					
					
					anSelect[2]=x;
					anSelect[3]=y;
					m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
					m_aaPicArrow[anSelect[1]][anSelect[0]].m_alpha = 128;
					aPicSelect[0].m_isShow = true;

					if(anSelect[0]!=anSelect[2]||anSelect[3]!=anSelect[1]){
						m_aaPicBack[anSelect[3]][anSelect[2]].m_alpha = 128;
						m_aaPicArrow[anSelect[3]][anSelect[2]].m_alpha = 128;
						
						
						ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2],anSelect[3]);

					}
					
					UpdateData();
				}
			}
			
			
			// On release the swap is redone from the backup and saved only if the tile moved, so a
			// drop on its own cell adds no snapshot.
			if(message==-1&&anSelect[0]>=0){
				SetData0();
				m_cData.CopyData(aaData, aaData2);
				if(anSelect[0]!=anSelect[2]||anSelect[3]!=anSelect[1]){
				
					ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2],anSelect[3]);

					SaveData();
				}					
				UpdateData();

				
				anSelect[0] =-1;
				
			}

		}

		
		
	}

}
