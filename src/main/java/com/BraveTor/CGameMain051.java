/*
 * Runs a ladder-style puzzle screen. It has cntLine vertical lines, with columns of boxes between
 * neighbouring lines, and one colored path per number. Every path starts on a shared line and
 * climbs upward, stepping sideways through any box that carries its number or the wildcard 9.
 * SetData builds a seeded, solvable layout over three calls, records which path must end on each
 * line, then shuffles the boxes until that target no longer holds. Touch messages pick up, drag
 * and drop a box to swap two cells, with a drag backup, a 100-board undo ring and a win check
 * after each swap. The inner CGameLine walks the shared board to find path endings and draws the
 * paths every frame.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

public class CGameMain051 extends CGameMainBase{
	CGameRand m_cRand = new CGameRand(); 
	/**
	 * MC is the largest line count, MX the box columns between lines (one fewer) and MY the box
	 * rows; arrays are sized for the maximum while cntLine sets how many are in use.
	 */
	int MC = 6;
	int MX = MC - 1;
	int MY = 8;
	CUiPic[] aPicLine = new CUiPic[MC];
	CUiPic[] aPicFrame = new CUiPic[MC];
	CUiPic[] aPicColorEnd = new CUiPic[MC];
	CUiPic[][] aaPicColor = new CUiPic[MC][2]; //方块颜色图片  
	CUiPic[][] aaPicBox = new CUiPic[MY][MX]; //盒子图片  
	/**
	 * Each cell holds 0 for empty, 9 for a wildcard every path may cross, or a path number
	 * 1..cntLine, indexed [row][column].
	 */
	int[][] aaData = new int[MY][MX]; //数据表  
	/**
	 * Backup board: taken at pick-up so drag previews on aaData restore from it, and it also holds
	 * the player's board while help is shown.
	 */
	int[][] aaData2 = new int[MY][MX]; //数据表  
	/**
	 * Solved layout before shuffling; help reveals boxes from it.
	 */
	int[][] aaData0 = new int[MY][MX]; //数据表  
	int[][][] aaaSave = new int[100][MY][MX]; //数据表保存，撤销命令用的  
	Bitmap[] aBmpMain = new Bitmap[20];
	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];
	int space = 60;
	CGameLine cLine = new CGameLine();
	int[] aMove = new int[3];
	/**
	 * Maps a path number to a color bitmap slot; entry 0 stays 0, so a line with no single ending
	 * path shows the black bitmap.
	 */
	int[] aColor = new int[MC + 1];
	int cntLine = 3;
	int cntBox = 0;
	/**
	 * Target: the path number that must end on each line for a win.
	 */
	int[] aEndSave = new int[MC];
	/**
	 * Solution box positions as {column, row}, listed column by column from the bottom row up.
	 */
	int[][] aaBoxHelp = new int[100][2];
	/**
	 * Every path starts on this same line.
	 */
	int numLineStart = 0;
	boolean isEffectShow = false;
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	int m_timePlayPre = -1;
	CGameHelp btnHelp = new CGameHelp();
	CTimeHW ctimeHelp0 = new CTimeHW();
	boolean m_isShowHelp = false;
	int cntShowHelp = 0;
	CTimeHW ctimeMove = new CTimeHW();
	/**
	 * ptDown is the finger's offset inside the picked box, used to rebuild the dragged box's
	 * corner; ptSpace keeps the floating copy at the same offset.
	 */
	Point ptDown = new Point();
	Point ptSpace = new Point();
	/**
	 * [0],[1] are column and row of the picked box, [2],[3] the cell it hovers; [0] is -1 when
	 * nothing is held.
	 */
	int[] anSelect = new int[4];
	Point ptCheck = new Point();
	//---------------------------------------------	
	public CGameMain051(){					
		m_picBack.SetBmp(R.drawable.back000);				
		// Slot 19 is the wildcard box and slots 11 to 16 the colored boxes, so UpdateData reaches
		// a box image by adding 10 to a color slot.
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g050_001);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g051_011);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g051_012);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g051_013);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g051_014);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g051_015);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g051_016);
		// Slots 0 to 6 are 3x3 solid bitmaps that CGameLine scales into strokes; slot 0 is black.
		for(int i = 0; i < 7; i++) aBmpMain[i] = ImageHW.CreateBmp(3, 3);
		ImageHW.FillBmp(aBmpMain[0], Color.BLACK);
		ImageHW.FillBmp(aBmpMain[1], Color.BLUE);
		ImageHW.FillBmp(aBmpMain[2], Color.CYAN);
		ImageHW.FillBmp(aBmpMain[3], Color.GREEN);
		ImageHW.FillBmp(aBmpMain[4], Color.YELLOW);
		ImageHW.FillBmp(aBmpMain[5], 0xFFFF4040);
		ImageHW.FillBmp(aBmpMain[6], Color.MAGENTA);
		
		for(int i = 0; i < MC; i++){
			aPicLine[i] = new CUiPic(R.drawable.g050_000);
			aPicLine[i].fScaledY = 24;
			Add(aPicLine[i], 0, 100);
			aPicColorEnd[i] = new CUiPic(-1);
			// Placeholder color, replaced in SetData by the target ending.
			aPicColorEnd[i].m_bmpArea = aBmpMain[CGV.Rand(MC)];
			aPicColorEnd[i].fScaledX = 15;
			aPicColorEnd[i].fScaledY = 15;
			aPicLine[i].Add(aPicColorEnd[i], -10, -10);
			aPicFrame[i] = new CUiPic(R.drawable.g050_002);
			aPicLine[i].Add(aPicFrame[i], -12, -12);
			aaPicColor[i][0] = new CUiPic(-1);
			aaPicColor[i][1] = new CUiPic(-1);
			aaPicColor[i][0].m_bmpArea = aBmpMain[i];
			aaPicColor[i][1].m_bmpArea = aBmpMain[i];
			aaPicColor[i][0].fScaledX = 9;
			aaPicColor[i][0].fScaledY = 9;
			aaPicColor[i][1].fScaledX = 9;
			aaPicColor[i][1].fScaledY = 9;
			// The top marker shows which path ends on the line now; the bottom marker is set in
			// SetData.
			aPicLine[i].Add(aaPicColor[i][0], -1, -1);
			aPicLine[i].Add(aaPicColor[i][1], -1, 589);
		}

		// Temporary grid; SetData moves the boxes into the staggered layout for the chosen line
		// count.
		for(int x = 0; x < MX; x++){
			for(int y = 0; y < MY; y++){
				aaPicBox[y][x] = new CUiPic(R.drawable.g050_001);
				Add(aaPicBox[y][x], 25 + x * space, 100 + y * space);
			}
		}
		Add(cLine, 0, 80);		
		for(int i = 0; i < 2; i++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);	
		}
		aEffFocus[0].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5
				, -5, -5, 255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
		aEffFocus[1].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5
				, -5, -5, 255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
		// aPicSelect[0] is the floating copy of the dragged box.
		for(int i = 0; i < 2; i++) aPicSelect[i] = new CUiPic(-1);
		Add(aPicSelect[0], 0, 0);
		aPicSelect[0].Add(aPicSelect[1], 0, 0);
		Add(m_cTitle, 89, 0);
		Add(btnPre, 392, 0);
		Add(btnHelp, 2, 0);
	}	
	//---------------------------------------------
	public void SetData0(){
		// Hides drag feedback and restores full opacity on the top markers; used before each new
		// selection, undo or help change.
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aPicSelect[0].m_isShow = false;
		for(int i = 0; i < MC; i++) aaPicColor[i][0].m_alpha = 255;
	}
	//---------------------------------------------
	int minSave, nowSave;
	//---------------------------------------------
	public void ChangeData(int[][] aa, int xa, int ya, int xb, int yb){
		int t = aa[ya][xa];
		aa[ya][xa] = aa[yb][xb];
		aa[yb][xb] = t;
	}
	//---------------------------------------------
	public void CopyData(int[][] aa, int[][] bb){
		// Copies the full MY by MX grid, unused columns included.
		for(int y = 0; y < MY; y++)
			for(int x = 0; x < MX; x++)
				aa[y][x] = bb[y][x];
	}
	//---------------------------------------------
	@Override
	public boolean SetData(){
		boolean isOk = false;
		// First call only does base setup and returns false, so the caller calls again to
		// generate.
		if(m_flagDataRun == 0){
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			return isOk;
		}
		// one call builds the puzzle, the following call finishes the setup
		if(m_flagDataRun <= 100){
			m_flagDataRun = 200;
			// The seed depends only on mode and level, so a level always yields the same puzzle;
			// e.g. mode 1, level 7 gives seed 10007.
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			m_cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
			// Line count is 3 plus the mode, e.g. mode 2 gives 5; mode 4 gets 6, the array size.
			cntLine = 3;
			if(CGV.modeSelect == 4) cntLine = 6;
			else cntLine += CGV.modeSelect;
			CGV.SetArray(aColor, MC, 0);
			CGV.RandArray(aColor, MC, m_cRand);
			// Shifts entries up one slot and adds one, so path numbers 1..cntLine take color slots
			// from the shuffle and slot 0 is kept for black.
			for(int i = cntLine; i > 0; i--){
				aColor[i] = aColor[i - 1] + 1;
			}
			aColor[0] = 0;
			Point ptTmp = new Point();
			// Centers the lines; e.g. 3 lines give 60*3 + 25*3 - 60 = 195 pixels, so x = (wGame -
			// 195) / 2.
			ptTmp.set((CGV.wGame - (space * cntLine + 25 * cntLine - space)) / 2, 80);
			numLineStart = m_cRand.Rand(cntLine);
			int i;
			for(i = 0; i < cntLine; i++){
				aPicLine[i].m_isShow = true;
				// The bottom marker is black only on the start line.
				aaPicColor[i][1].m_bmpArea = (numLineStart == i) ? aBmpMain[0] : null;
				SetChildPos(aPicLine[i], ptTmp.x + i * (space + 25), ptTmp.y);
				// Box column i sits right of line i; odd columns drop half a cell, giving each row
				// two half-steps that CGameLine walks.
				if(i < MC - 1){
					for(int j = 0; j < MY; j++){
						aaPicBox[j][i].m_isShow = true;
						SetChildPos(aaPicBox[j][i], ptTmp.x + i * (space + 25) + 25
								, ptTmp.y + j * space + 55 + i % 2 * space / 2);
					}
				}
			}
			while(i < MC){
				aPicLine[i].m_isShow = false;
				for(int j = 0; j < MY; j++){
					aaPicBox[j][i - 1].m_isShow = false;
				}
				i++;
			}
			do{
				for(i = 0; i < cntLine - 1; i++){
					for(int j = 0; j < MY; j++)
						aaData[j][i] = 0;
				}
				// One box per path number in a random empty cell, so every path owns at least one
				// box.
				for(i = 0; i < cntLine; i++){
					int x, y;
					do{
						x = m_cRand.Rand(cntLine - 1);
						y = m_cRand.Rand(MY);
					}while(aaData[y][x] != 0);
					aaData[y][x] = i + 1;
				}
				// Each other cell is empty with odds 1/2, a wildcard with 1/4, or a random path
				// number with 1/4.
				for(i = 0; i < cntLine - 1; i++){
					for(int j = 0; j < MY; j++){
						if(aaData[j][i] <= 0){
							aaData[j][i] = m_cRand.Rand(2);
							if(aaData[j][i] == 1){
								if(m_cRand.Rand(2) == 0) aaData[j][i] = 9;
								else aaData[j][i] = m_cRand.Rand(cntLine) + 1;
							}
						}
					}
				}
				// Accepted only if every line ends with exactly one path; CheckEnd leaves 0 on
				// lines reached by none or several.
				cLine.CheckEnd();
				for(i = 0; i < cntLine; i++){
					if(cLine.aEnd[i] == 0) break;
				}
				if(i >= cntLine){
					cntBox = 0;
					// Boxes no path crosses are removed; the layout is kept only if at least
					// cntLine+2 boxes remain, e.g. 5 for 3 lines, else it is rebuilt.
					for(i = 0; i < cntLine - 1; i++){
						for(int j = 0; j < MY; j++){
							if(aaData[j][i] > 0 && cLine.aaUsed[j][i] == false){
								aaData[j][i] = 0;
							}
							if(aaData[j][i] > 0) cntBox++;
						}
					}
					if(cntBox >= cntLine + 2) break;
				}
			}while(true);
			for(i = 0; i < cntLine; i++){
				aEndSave[i] = cLine.aEnd[i];
				aPicColorEnd[i].m_bmpArea = aBmpMain[aEndSave[i] == 0 ? 0 : aColor[aEndSave[i]]];
			}
			CopyData(aaData0, aaData);	
			cntBox = 0;
			// Builds the help order from the pruned solved board.
			for(i = 0; i < cntLine - 1; i++){
				for(int j = MY - 1; j >= 0; j--){
					if(aaData[j][i] > 0){
						aaBoxHelp[cntBox][0] = i;
						aaBoxHelp[cntBox][1] = j;
						cntBox++;
					}
				}
			}			
			// Swaps each cell with a random cell of another value, repeating while the board still
			// meets the target, so play never starts solved; only positions change, so the
			// solution stays reachable.
			do{
				for(i = 0; i < cntLine - 1; i++){
					for(int j = MY - 1; j >= 0; j--){
						int x = m_cRand.Rand(cntLine - 1);
						int y = m_cRand.Rand(MY);
						if(aaData[y][x] != aaData[j][i]){
							int t = aaData[y][x];
							aaData[y][x] = aaData[j][i];
							aaData[j][i] = t;
						}

					}					
				}
			}while(CheckData() == true);
			return isOk;
		}
		// Help count leaves at least 2 boxes (4 in mode 4) for the player to place.
		if(CGV.modeSelect == 4) btnHelp.SetMaxHelp(cntBox - 4);
		else btnHelp.SetMaxHelp(cntBox - 2);
		btnHelp.m_nowHelp = 1;
		btnHelp.SetStart();
		UpdateData();
		// With nowSave at -1 the first save writes slot 0 and sets minSave 0, making the starting
		// board the oldest undo point.
		nowSave = -1;
		anSelect[0] = -1;
		SaveData();
		CGameMain.modeWin = 24;
		// Resets the phase flag and returns true to end setup.
		m_flagDataRun = 0;
		m_isShowHelp = false;
		isOk = true;
		return isOk;
	}
	//---------------------------------------------
	public void SaveData(){
		nowSave++;
		// Example: nowSave 105 writes slot 5, and minSave becomes 6, the oldest board still
		// stored.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int n = nowSave % 100;
		CopyData(aaaSave[n], aaData);
		// Flag 2 on the undo button when the current board is the oldest stored, otherwise 0.
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	//---------------------------------------------
	public void LoadData(int n){
		// Clamps to the oldest board still stored, so going back never reads a slot a later save
		// overwrote.
		if(n < minSave) n = minSave;
		nowSave = n;
		n = n % 100;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	//---------------------------------------------
	public boolean CheckData(){
		boolean isOk = true;
		// Recomputes endings from aaData; true only if every used line matches the target.
		cLine.CheckEnd();
		for(int i = 0; i < cntLine; i++){
			if(aEndSave[i] != cLine.aEnd[i]){
				isOk = false;
				break;
			}
		}
		return isOk;
	}
	//---------------------------------------------
	public void UpdateData(){
		// Refreshes aEnd first because the top markers below read it.
		cLine.CheckEnd();
		for(int x = 0; x < cntLine - 1; x++){
			for(int y = 0; y < MY; y++){
				aaPicBox[y][x].m_isShow = (aaData[y][x] > 0);
				if(aaData[y][x] > 0){
					// A wildcard uses slot 19; path number c uses slot aColor[c]+10, the box
					// matching that path's stroke color.
					aaPicBox[y][x].m_bmpArea = aBmpMain[((aaData[y][x] == 9) ? 9 : aColor[aaData[y][x]]) + 10];
				}
			}
		}
		for(int i = 0; i < cntLine; i++){
			aaPicColor[i][0].m_bmpArea = aBmpMain[aColor[cLine.aEnd[i]]];
		}
	}
	//---------------------------------------------
	public int GetAngle(int f){
		// Codes 1 to 3 give quarter turns and 4 to 7 odd multiples of 45 degrees; any other code
		// gives 0.
		int n = 0;
		switch(f){
		case 1: n = -90; break;
		case 2: n = 180; break;
		case 3: n = -270; break;
		case 4: n = -45; break;
		case 5: n = -135; break;
		case 6: n = -225; break;
		case 7: n = -315; break;
		}
		return n;
	}
	//---------------------------------------------
	public void UpdateFlag(){
		// Applies a pending state once and sets its duration: state 1 is a short start that Timer
		// moves to 100, 100 is play, and 10000 or 20000 end the round by signalling the main
		// screen.
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
				case 1: m_timeFlag = 100; break;
				case 100: m_timeFlag = 10000000; break;
				case 10000: m_timeFlag = 100; CGameMain.m_flagNext = 9999; btnHelp.btnHelp.SetFlag(2); break;
				case 20000: m_timeFlag = 100; CGameMain.m_flagNext = 19999; btnHelp.btnHelp.SetFlag(2); break;
			}
			// Restarts the state timer from 0 toward m_timeFlag.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	//---------------------------------------------
	public void Timer(){
		// Waits while a change is pending so the timer read belongs to the current state.
		if(m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag){
			switch(m_flagMain){
				case 1: m_flagNext = 100; break;									
			}
		}
	}
	//---------------------------------------------
	public void SetShowHelp0(){
		for(int j = 0; j < MY; j++){
			for(int i = 0; i < MX; i++){
			}
		}
	}
	//---------------------------------------------
	public void SetHelp(){
		// Cancels any drag first, since help reuses aaData2 for the player's board.
		m_isShowHelp = btnHelp.isShowHelp;
		SetData0();
		anSelect[0] = -1;
		cntShowHelp = btnHelp.m_nowHelp;
		if(btnHelp.isShowHelp == true){
			CopyData(aaData2, aaData);
			if(btnHelp.m_nowHelp != 0){
				for(int j = 0; j < MY; j++)
					for(int i = 0; i < MX; i++)
						aaData[j][i] = 0;
				// Shows an empty board with only the first m_nowHelp entries of aaBoxHelp put back
				// from the solution; e.g. 2 restores the first two listed boxes.
				for(int i = 0; i < btnHelp.m_nowHelp; i++){
					aaData[aaBoxHelp[i][1]][aaBoxHelp[i][0]] = aaData0[aaBoxHelp[i][1]][aaBoxHelp[i][0]];
				}
			}else{
				// With no boxes to reveal, starts ctimeHelp0, which OnPaint polls.
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}			
		}else{
			// Leaving help restores the player's board.
			CopyData(aaData, aaData2);
		}
		UpdateData();
	}
	//---------------------------------------------
	@Override
	public void OnPaint(Point pt){		
		// Help state is synced every frame as well as on touch.
		if(m_isShowHelp != btnHelp.isShowHelp) SetHelp();
		if(m_isShowHelp == true && cntShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) 
		{
			SetShowHelp0();
			UpdateData();			
		}
		// Frames mark source and hovered cell, hiding the second while hovering the source; the
		// floating copy follows the finger.
		if(anSelect[0] >= 0){
			aEffFocus[0].m_isShow = true;
			if(anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3]) aEffFocus[1].m_isShow = false;
			else aEffFocus[1].m_isShow = true;
			aEffFocus[0].m_ptPos.set(aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.x, aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.x, aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.y);
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
		}else if(aEffFocus[0].m_isShow == true){
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			aPicSelect[0].m_isShow = false;
		}
		Timer();
		UpdateFlag();		
		super.OnPaint(pt);
	}
	//---------------------------------------------
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2){
		// Input is ignored until the round has started.
		if(m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);		
		if(CGV.IsMouseDown(btnPre)){
			SetData0();
			// Goes back one board, or reloads the current one when isEffectShow is set; play
			// resumes in state 100 even after a win.
			LoadData(isEffectShow ? nowSave : (nowSave - 1));
			isEffectShow = false;
			UpdateData();
			anSelect[0] = -1;
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();	
			btnHelp.btnHelp.SetFlag(0);
		}else if(m_isShowHelp != btnHelp.isShowHelp){
			SetHelp();
		}else if(m_flagMain == 100 && btnHelp.isShowHelp == false){
			int x = -1, y = -1;
			// pick up a box
			if(message == 2 && anSelect[0] < 0){
				for(int j = 0; j < MY; j++){
					for(int i = 0; i < cntLine - 1; i++){
						// Only non-empty boxes can be picked up.
						if(aaData[j][i] > 0 && CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space)){
							x = i;
							y = j;
							ptDown.set(CGV.msgPt.x - aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y - aaPicBox[y][x].m_ptPos.y);
							j = MY;
							break;
						}
					}
				}
			// drag the picked box over another one
			}else if(message == 1 && anSelect[0] >= 0){
				ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
				for(int j = 0; j < MY; j++){
					for(int i = 0; i < cntLine - 1; i++){
						// Skips cells matching the picked value on the pre-drag board, so the
						// hovered cell already holding it is not found again and equal boxes are
						// never swapped; empty cells stay valid targets.
						if(aaData[j][i] == aaData2[anSelect[1]][anSelect[0]]) continue;
						// Tests the dragged box's center: its corner is the finger minus ptDown,
						// plus half a cell.
						if(CGV.IsInRect2(ptCheck.x + space / 2, ptCheck.y + space / 2, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space)){
							x = i;
							y = j;
							j = MY;
							break;
						}
					}
				}
			}
			if(x >= 0){
				if(message == 2){
					SetData0();
					// Source and target start equal, meaning no swap; the backup taken now is what
					// every preview restores.
					anSelect[0] = x; anSelect[1] = y; anSelect[2] = x; anSelect[3] = y;
					CopyData(aaData2, aaData);
					aaPicBox[anSelect[1]][anSelect[0]].m_alpha = 128;
					aPicSelect[0].m_isShow = true;
					aPicSelect[0].m_bmpArea = aaPicBox[y][x].m_bmpArea;
					ptSpace.set(CGV.msgPt.x - aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y - aaPicBox[y][x].m_ptPos.y);
				}else if(message == 1){
					// Acts only when the hovered cell changes: restores the board, then previews
					// one swap of source and new target, so previews never stack.
					if(anSelect[2] != x || anSelect[3] != y){					
						aaPicBox[anSelect[3]][anSelect[2]].m_alpha = 255;
						CopyData(aaData, aaData2);
						SetData0();
						anSelect[2] = x; anSelect[3] = y;
						aaPicBox[anSelect[1]][anSelect[0]].m_alpha = 128;
						aPicSelect[0].m_isShow = true;
						if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]){
							aaPicBox[anSelect[3]][anSelect[2]].m_alpha = 128;
							ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
						}
						UpdateData();
					}
				}
			}
			// drop: keep the swap and check for a win
			if(message == -1 && anSelect[0] >= 0){
				SetData0();
				// The preview is dropped and the swap redone on the backup, so exactly one swap is
				// committed; dropping on the source saves no undo step.
				CopyData(aaData, aaData2);
				aaPicBox[anSelect[1]][anSelect[0]].m_alpha = 255;
				aaPicBox[anSelect[3]][anSelect[2]].m_alpha = 255;
				
				if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]){
					ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
					SaveData();
					// A solved board enters state 10000, which UpdateFlag turns into the end of
					// the round.
					if(CheckData() == true) m_flagNext = 10000;
				}
				UpdateData();
				anSelect[0] = -1;
			}
		}
	}
	
	/**
	 * Computes and draws paths from the shared board; the walk in CheckEnd and OnPaint must match,
	 * or drawn paths and the win check disagree.
	 */
	class CGameLine extends CUiBase{
		/**
		 * Indexed by line: the path number ending there, or 0.
		 */
		int[] aEnd = new int[MC];
		/**
		 * Marks boxes crossed by any path, used to prune unused boxes.
		 */
		boolean[][] aaUsed = new boolean[MY][MX];
		Matrix mtx = new Matrix();
		Point ptTmp = new Point();
		public CGameLine(){
			
		}
		public void CheckEnd(){
			for(int j = 0; j < MY; j++)
				for(int i = 0; i < MX; i++)
					aaUsed[j][i] = false;
			for(int i = 0; i < cntLine; i++){
				aEnd[i] = 0;
			}
			for(int i = 0; i < cntLine; i++){
				int i0, j0;
				i0 = numLineStart;
				// Two half-steps per row from the bottom row up: odd k is the lower half of row
				// k/2, matching odd box columns drawn half a cell lower.
				int k = MY * 2;
				while(k > 0){
					k--;
					j0 = k / 2;
					if(i0 % 2 == 0){
						if(k % 2 == 1 && i0 - 1 >= 0 && (aaData[j0][i0 - 1] == 9 || aaData[j0][i0 - 1] == i + 1)){
							i0--;
							aaUsed[j0][i0] = true;
						}else if(k % 2 == 0 && i0 < cntLine - 1 && (aaData[j0][i0] == 9 || aaData[j0][i0] == i + 1)){
							aaUsed[j0][i0] = true;
							i0++;
						}
					}else{
						if(k % 2 == 0 && i0 - 1 >= 0 && (aaData[j0][i0 - 1] == 9 || aaData[j0][i0 - 1] == i + 1)){
							i0--;
							aaUsed[j0][i0] = true;
						}else if(k % 2 == 1 && i0 < cntLine - 1 && (aaData[j0][i0] == 9 || aaData[j0][i0] == i + 1)){
							aaUsed[j0][i0] = true;
							i0++;
						}
					}
				}
				// A second path ending on a line sets it to -1, which the pass below clears to 0,
				// so only lines reached by exactly one path keep a number.
				if(aEnd[i0] > 0) aEnd[i0] = -1;
				else if(aEnd[i0] == 0) aEnd[i0] = (i + 1);				
			}
			for(int i = 0; i < cntLine; i++){
				if(aEnd[i] == -1) aEnd[i] = 0;
			}
		}
		@Override
		public void OnPaint(Point pt) {
			ptTmp.set(pt.x, pt.y);
			// Spreads 3-pixel strokes across 25 pixels: 3 lines give n0 = 4 and n = 7, so offsets
			// 4, 11 and 18; 6 lines give 1 and 4.
			int n0 = (25 - cntLine * 3) / (cntLine + 1);
			int n = n0 + 3;
			int i0, j0, i1, i2, j2, y0, y2;
			for(int i = 0; i < cntLine; i++){
				i0 = numLineStart;
				// Each path starts at the bottom, y 693.
				y0 = 693;
				i1 = aPicLine[i0].m_ptPos.x + n0 + i * n;
				int k = MY * 2;
				while(k > 0){
					k--;
					j0 = k / 2;
					i2 = aPicLine[i0].m_ptPos.x + n0 + i * n;
					j2 = k % 2;
					// Takes the row's y from box column 0 or 1 by k%2, the unshifted or
					// half-lowered position for this half-step, plus the path offset.
					y2 = aaPicBox[j0][j2].m_ptPos.y + n0 + i * n + 17;
					if(i0 % 2 == 0){
						if(k % 2 == 1 && i0 - 1 >= 0 && (aaData[j0][i0 - 1] == 9 || aaData[j0][i0 - 1] == i + 1)){
							mtx.reset();
							// Vertical stroke from the last turn y0 up to y2, the 3x3 bitmap
							// scaled to |y0-y2| pixels tall; then an 88-pixel horizontal stroke
							// (space+25+3) from the left line, spanning the gap plus one stroke
							// width.
							mtx.setScale(1, (float)(Math.abs(y0 - y2)) / 3);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							i0--;
							y0 = y2;
							// Moving left, the horizontal stroke starts at the new line's x.
							i2 = aPicLine[i0].m_ptPos.x + n0 + i * n;
							mtx.reset();
							mtx.setScale((float)(space + 25 + 3) / 3, 1);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
						}else if(k % 2 == 0 && i0 < cntLine - 1 && (aaData[j0][i0] == 9 || aaData[j0][i0] == i + 1)){
							mtx.reset();
							mtx.setScale(1, (float)(Math.abs(y0 - y2)) / 3);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							mtx.reset();
							mtx.setScale((float)(space + 25 + 3) / 3, 1);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							i0++;
							y0 = y2;
						}						
					}else{
						// Mirror of the even-line case, with half-steps swapped for the lowered
						// odd box column.
						if(k % 2 == 0 && i0 - 1 >= 0 && (aaData[j0][i0 - 1] == 9 || aaData[j0][i0 - 1] == i + 1)){
							mtx.reset();
							mtx.setScale(1, (float)(Math.abs(y0 - y2)) / 3);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							i0--;
							y0 = y2;
							i2 = aPicLine[i0].m_ptPos.x + n0 + i * n;
							mtx.reset();
							mtx.setScale((float)(space + 25 + 3) / 3, 1);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
						}else if(k % 2 == 1 && i0 < cntLine - 1 && (aaData[j0][i0] == 9 || aaData[j0][i0] == i + 1)){
							mtx.reset();
							mtx.setScale(1, (float)(Math.abs(y0 - y2)) / 3);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							mtx.reset();
							mtx.setScale((float)(space + 25 + 3) / 3, 1);
							mtx.postTranslate(ptTmp.x + i2, ptTmp.y + y2);
							CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
							i0++;
							y0 = y2;
						}
					}					
				}
				// Closes the path with a vertical stroke from its last turn up to y 82 on its
				// ending line.
				mtx.reset();
				mtx.setScale(1, (float)(Math.abs(y0 - 82)) / 3);
				mtx.postTranslate(ptTmp.x + aPicLine[i0].m_ptPos.x + n0 + i * n, ptTmp.y + 82);
				CGV.cv.drawBitmap(aBmpMain[aColor[i + 1]], mtx, null);
				if(aEnd[i0] > 0) aEnd[i0] = -1;
				else if(aEnd[i0] == 0) aEnd[i0] = (i + 1);				
			}
			for(int i = 0; i < cntLine; i++){
				if(aEnd[i] == -1) aEnd[i] = 0;
			}
			super.OnPaint(pt);
		}
	}
}
