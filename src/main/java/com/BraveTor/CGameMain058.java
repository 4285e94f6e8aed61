/*
 * Runs a knight-move puzzle on a grid. SetData builds a seeded random knight's walk whose numbered
 * cells form the board. The player starts on the walk's last cell and hops by knight moves, and
 * each square left behind is removed until only the knight's cell remains. OnMessage handles
 * touches on cells, the undo button and help steps. Each accepted move updates aaData and ptNow,
 * stores a snapshot in a 1000-slot history through SaveData, and redraws through UpdateData, which
 * also highlights reachable cells and flags a loss when none remain. OnPaint drives Timer and
 * UpdateFlag, which turn m_flagNext into state changes reported to CGameMain.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain058 extends CGameMainBase {
	/**
	 * MX by MY is the largest board the arrays hold, and space is the cell pitch in pixels; cell
	 * bitmaps are 4x4 pixels scaled by space / 4 = 20 to fill it.
	 */
	int MX = 6, MY = 8, space = 80;
	/**
	 * Active board size for the current mode, set in SetData; only cells with x < wFinal and y <
	 * hFinal are used.
	 */
	int hFinal, wFinal;
	
	//help ui
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	
	CGameRand cRand = new CGameRand();
	
	int m_timePlayPre;

	/**
	 * Solid 4x4 colour bitmaps in slots 0 to 4: slot 1 for cells still on the board, 2 for the
	 * knight, 3 for the green highlight of reachable cells.
	 */
	Bitmap [] aBmpMain = new Bitmap[10];
	CUiEffect effMove = new CUiEffect();
	
	CUiPic [][]aaPicBack = new CUiPic[MY][MX];
	CUiEffect [][][]aaaEffMask = new CUiEffect [MY][MX][2];//0:mask,1:flash
	
	/**
	 * Each cell holds -1 when empty, or its step number on the generated knight's walk, with 0 for
	 * the walk's first cell.
	 */
	int [][]aaData = new int[MY][MX];
	/**
	 * Copy of the freshly generated board, used to restart the level when a help step is applied.
	 */
	int [][]aaData0 = new int[MY][MX];
	int [][]aaData2 = new int[MY][MX];
	/**
	 * Ring of 1000 board snapshots, with the knight's position kept in aaPointSave; snapshot k
	 * lives in slot k % 1000.
	 */
	int [][][]aaaSave = new int[1000][MY][MX];
	int [][]aaPointSave = new int[1000][2];
	/**
	 * Number of cells on the generated walk, so the cells are numbered 0 to cntBox - 1.
	 */
	int cntBox;
	/**
	 * ptNow is the knight's cell; ptNow0 keeps its starting cell, the walk's last cell, for help
	 * resets.
	 */
	Point ptNow = new Point(), ptNow0 = new Point();
	
	/**
	 * Shuffled order in which the walk tries the eight knight offsets, one code per offset.
	 */
	int [] a8 = new int[8];
	int [] anSelect = new int[4];
	int [][]aaSelect = new int[MX][3];
	
	/**
	 * Help step last applied to the board, or -1 so that the next help step differs from it.
	 */
	int flagShowHelp;
		
	/**
	 * History bounds: nowSave is the snapshot being shown and minSave the oldest one not yet
	 * overwritten.
	 */
	int minSave, nowSave;
	
	public CGameMain058() {
		super();
		int x, y;	
		
		flagShowHelp = -1;
				
		m_timePlayPre = -1;
		
		m_picBack.SetBmp(R.drawable.back015);
		
		for(x = 0; x < 5; x++) {
			aBmpMain[x] = ImageHW.CreateBmp(4, 4);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xff444444);
		ImageHW.FillBmp(aBmpMain[1], 0xffff8000);		
		ImageHW.FillBmp(aBmpMain[2], 0xff0080ff);
		ImageHW.FillBmp(aBmpMain[3], 0xff00ff00);
		ImageHW.FillBmp(aBmpMain[4], 0xff0000ff);
		
		for(y = 0; y < MY; y++) {
			for(x = 0; x < MX; x++) {
				//picback
				aaPicBack[y][x] = new CUiPic(-1);
				aaPicBack[y][x].fScaledX = space / 4;
				aaPicBack[y][x].fScaledY = space / 4;
				// Initial placement only; SetData moves every used cell to a centred grid.
				Add(aaPicBack[y][x], x * space + 2, (y == 0 ? 0 : 20) + y * space + 70);
				aaaEffMask[y][x][0] = new CUiEffect();
				aaPicBack[y][x].Add(aaaEffMask[y][x][0], 0, 0);
				aaaEffMask[y][x][1] = new CUiEffect();
				aaPicBack[y][x].Add(aaaEffMask[y][x][1], 0, 0);
			}
		}		
				
		Add(effMove, 0, 0);
		
		Add(m_cTitle, 89, 5);
		
		Add(btnPre, 392, 5);		
		
		Add(btnHelp, 2, 5);
	}
	public void SetData0() {
		flagShowHelp = -1;
		anSelect[0] = -1;
		effMove.m_isShow = false;
	}
	/**
	 * Works in three calls driven by m_flagDataRun. The first does base setup and returns false,
	 * the next (flag 1 to 100) generates the board and returns false, and the one after (flag
	 * above 100) stores the start board, sets help limits and history, and returns true.
	 */
	@Override
	public boolean SetData() {
		int x, y, n, i;
		Point ptTmp;		
		
		if(m_flagDataRun == 0) {
			super.SetData();
			m_flagDataRun = 1;
			
			SetData0();
			
			return false;
		} else if(m_flagDataRun <= 100){
			m_flagDataRun = 200;
		} else {
			CopyData(aaData0, aaData);
			
			// The help range is half the walk in modes below 4 and a third from mode 4 up; for
			// example, 43 cells in mode 4 gives 14 steps.
			btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cntBox / 2 : cntBox / 3);
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();		
						
			UpdateData();			
			// Resetting nowSave to -1 makes the following SaveData write snapshot 0 and reset
			// minSave to 0.
			nowSave = -1;
			SaveData();
			
			m_flagDataRun = 0;
			
			btnHelp.btnHelp.SetFlag(0);
			
			return true;
		}
		
		// Seeding with the mode and levelSelect / m_cntGame makes the same level produce the same
		// board.
		n = CGV.levelSelect / CGameMain.m_cntGame;
		cRand.SetRandSeed(CGV.modeSelect * 10000 + n);
		// Mode 4 uses the full 6 by 8 grid; other modes use (3 + mode) by (4 + mode) cells, so
		// mode 1 gives 4 by 5.
		wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
		hFinal = CGV.modeSelect == 4 ? MY : MY - 4 + CGV.modeSelect;
		
		ptTmp = new Point();
		// Centres the board horizontally in the game width and vertically in a 660-pixel band that
		// starts at y = 60; a 5-row board is 400 pixels tall, so its top is at (660 - 400) / 2 +
		// 60 = 190.
		ptTmp.x = (CGV.wGame - wFinal * space) / 2;
		ptTmp.y = (660 - hFinal * space) / 2 + 60;
		
		for(y = 0; y < MY; y++) {
			for(x = 0; x < MX; x++) {
				if(y < hFinal && x < wFinal) {
					aaData[y][x] = -1;
					aaPicBack[y][x].m_isShow = true;
					aaPicBack[y][x].m_alpha = 255;
					SetChildPos(aaPicBack[y][x], ptTmp.x + x * space, ptTmp.y + y * space);
				} else {
					aaPicBack[y][x].m_isShow = false;
				}
			}
		}
		// random knight's path; retry until it covers enough cells (the limit eases with every attempt)
		for(n = 1; ; n++) {			
			for(y = 0; y < hFinal; y++) {
				for(x = 0; x < wFinal; x++) {
					aaData[y][x] = -1;
				}
			}
			// The walk starts on a random cell and numbers each cell it visits in order.
			x = cRand.Rand(wFinal);
			y = cRand.Rand(hFinal);
			
			cntBox = 0;			
			CGV.SetArray(a8, 8, 0);
			
			do {				
				aaData[y][x] = cntBox++;
				
				CGV.RandArray(a8, 8, cRand);
				// Takes the first offset in a8 order whose target is inside the board and still
				// unnumbered; the bounds tests on x and y come first so the array index stays in
				// range.
				for(i = 0; i < 8; i++) {
					if(a8[i] == 0 && y > 1 && x > 0 && aaData[y - 2][x - 1] < 0) {
						y -= 2;
						x -= 1;
						break;
					}
					if(a8[i] == 1 && y > 1 && x < wFinal - 1 && aaData[y - 2][x + 1] < 0) {
						y -= 2;
						x += 1;
						break;
					}
					if(a8[i] == 2 && y > 0 && x > 1 && aaData[y - 1][x - 2] < 0) {
						y -= 1;
						x -= 2;
						break;
					}
					if(a8[i] == 3 && y < hFinal - 1 && x > 1 && aaData[y + 1][x - 2] < 0) {
						y += 1;
						x -= 2;
						break;
					}
					if(a8[i] == 4 && y < hFinal - 2 && x > 0 && aaData[y + 2][x - 1] < 0) {
						y += 2;
						x -= 1;						
						break;
					}
					if(a8[i] == 5 && y < hFinal - 2 && x < wFinal - 1 && aaData[y + 2][x + 1] < 0) {
						y += 2;
						x += 1;
						break;
					}
					if(a8[i] == 6 && y < hFinal - 1 && x < wFinal - 2 && aaData[y + 1][x + 2] < 0) {
						y += 1;
						x += 2;
						break;
					}
					if(a8[i] == 7 && y > 0 && x < wFinal - 2 && aaData[y - 1][x + 2] < 0) {
						y -= 1;
						x += 2;
						break;
					}
				}
				// No offset worked, so the walk is stuck, and x, y stay on its last numbered cell.
				if(i >= 8) {
					break;
				}
			} while(true);
			
			// Accepts a walk that covers at least 90% of the board, and the bar drops by one cell
			// per 100 attempts so the loop ends. A 4 by 5 board needs 20 * 9 / 10 = 18 cells for
			// attempts 1 to 99, then 17.
			if(cntBox >= wFinal * hFinal * 9 / 10 - n / 100) {
				ptNow.set(x,  y);
				ptNow0.set(x,  y);
				break;
			}
		};
		return false;
	}
	public void SaveData() {		
		int n;
		
		// After 1000 saves, minSave trails nowSave by 999 because slot nowSave % 1000 has just
		// overwritten the oldest snapshot; at nowSave 1000, slot 0 is reused and minSave becomes
		// 1.
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		n = nowSave % 1000;
		
		CopyData(aaaSave[n], aaData);
		aaPointSave[n][0] = ptNow.x;
		aaPointSave[n][1] = ptNow.y;
		// The undo button gets flag 2 while the newest save is the oldest kept, and 0 otherwise.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	public void LoadData(int set) {
		int n;
		
		// Clamping stops undo at the oldest kept snapshot, so undo at minSave reloads the same
		// board. Later snapshots stay stored, but the next SaveData overwrites slot set + 1.
		if(set < minSave) {
			set = minSave;
		}
		nowSave = set;
		n = set % 1000;
		CopyData(aaData, aaaSave[n]);
		
		ptNow.x = aaPointSave[n][0];
		ptNow.y = aaPointSave[n][1];
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	/**
	 * Copies all MX by MY cells from aaData2 into aaData1, whatever the active board size.
	 */
	public void CopyData(int [][]aaData1, int [][]aaData2) {
		int x, y;
		
		for(y = 0; y < MY; y++) {
			for(x = 0; x < MX; x++) {
				aaData1[y][x] = aaData2[y][x];
			}
		}
	}
	/**
	 * Redraws the board from aaData and ptNow, then marks every knight target still on the board
	 * with the green mask and flash. With no such target it sets m_flagNext to 20000, the loss
	 * state.
	 */
	public void UpdateData() {
		int x, y, n;		
		
		for(y = 0; y < hFinal; y++) {
			for(x = 0; x < wFinal; x++) {
				aaaEffMask[y][x][0].m_isShow = false;
				aaaEffMask[y][x][1].m_isShow = false;
				
				if(aaData[y][x] < 0) {
					aaPicBack[y][x].m_bmpArea = null;
					aaPicBack[y][x].m_alpha = 0;
				} else {
					aaPicBack[y][x].m_bmpArea = aBmpMain[1];
					aaPicBack[y][x].m_alpha = 255;
				}
			}
		}
		
		// The knight's cell is drawn in the knight colour over the cell colour set above.
		aaPicBack[ptNow.y][ptNow.x].m_bmpArea = aBmpMain[2];
				
		n = 0;
		// Uses the same eight knight offsets and bounds tests as the walk in SetData.
		if(ptNow.y > 1 && ptNow.x > 0 && aaData[ptNow.y - 2][ptNow.x - 1] >= 0) {
			aaaEffMask[ptNow.y - 2][ptNow.x - 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y - 2][ptNow.x - 1][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y > 1 && ptNow.x < wFinal - 1 && aaData[ptNow.y - 2][ptNow.x + 1] >= 0) {
			aaaEffMask[ptNow.y - 2][ptNow.x + 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y - 2][ptNow.x + 1][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y > 0 && ptNow.x > 1 && aaData[ptNow.y - 1][ptNow.x - 2] >= 0) {
			aaaEffMask[ptNow.y - 1][ptNow.x - 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y - 1][ptNow.x - 2][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y < hFinal - 1 && ptNow.x > 1 && aaData[ptNow.y + 1][ptNow.x - 2] >= 0) {
			aaaEffMask[ptNow.y + 1][ptNow.x - 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y + 1][ptNow.x - 2][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y < hFinal - 2 && ptNow.x > 0 && aaData[ptNow.y + 2][ptNow.x - 1] >= 0) {
			aaaEffMask[ptNow.y + 2][ptNow.x - 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y + 2][ptNow.x - 1][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y < hFinal - 2 && ptNow.x < wFinal - 1 && aaData[ptNow.y + 2][ptNow.x + 1] >= 0) {
			aaaEffMask[ptNow.y + 2][ptNow.x + 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y + 2][ptNow.x + 1][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y < hFinal - 1 && ptNow.x < wFinal - 2 && aaData[ptNow.y + 1][ptNow.x + 2] >= 0) {
			aaaEffMask[ptNow.y + 1][ptNow.x + 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y + 1][ptNow.x + 2][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		if(ptNow.y > 0 && ptNow.x < wFinal - 2 && aaData[ptNow.y - 1][ptNow.x + 2] >= 0) {
			aaaEffMask[ptNow.y - 1][ptNow.x + 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
			aaaEffMask[ptNow.y - 1][ptNow.x + 2][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
			n++;
		}
		// This also fires when the knight's cell is the last one left; OnMessage checks for the
		// win after calling UpdateData, so its 10000 replaces this value.
		if(n == 0) {
			m_flagNext = 20000;
		}
	}

	/**
	 * Applies a pending state only on the first call after m_flagNext changes, and restarts
	 * m_ctimeFlag with that state's duration.
	 */
	public void UpdateFlag() {
		if(m_flagMain == m_flagNext) return;
		
		m_flagMain = m_flagNext;
		
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			break;
		case 10000://level complete
			m_timeFlag = 100;
			// Win and loss are passed on to CGameMain as 9999 and 19999.
			CGameMain.m_flagNext = 9999;
			
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 20000://level fail
			CGameMain.m_flagNext = 19999;
			break;
		default:
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Once m_ctimeFlag reaches m_timeFlag while in state 1, requests the play state 100.
	 */
	public void Timer() {
		
		if(m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			
			if(timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				}
			}
		}
	}

	@Override
	public void OnPaint(Point ptOff) {
		// Timer runs before UpdateFlag, so a state it requests takes effect in the same frame.
		Timer();	
		
		UpdateFlag();
		
		super.OnPaint(ptOff);
		
		if(!btnHelp.isShowHelp) {
			flagShowHelp = -1;
		}
	}
	@Override
	public void OnMessage(Point ptOff, int message, int p1, int p2) {
		int m, n, nNewX = 0, nNewY = 0;
		
		// Input is ignored until the state is positive.
		if(m_flagMain <= 0) return;
		
		super.OnMessage(ptOff, message, p1, p2);
		
		if(btnHelp.isShowHelp) {
			// A new help step restarts from the stored start board, then fades out through
			// SetBlend and clears every cell whose walk number is below the step. It saves the
			// result as a new undo point.
			if(flagShowHelp != btnHelp.m_nowHelp) {
				SetData0();
				flagShowHelp = btnHelp.m_nowHelp;
				
				CopyData(aaData, aaData0);
				ptNow.set(ptNow0.x, ptNow0.y);
				UpdateData();
				
				for(m = 0; m < hFinal; m++) {
					for(n = 0; n < wFinal; n++) {
						if(aaData[m][n] < 0 || aaData[m][n] >= flagShowHelp) continue;
						aaPicBack[m][n].m_isShow = true;
						aaPicBack[m][n].m_alpha = 0;
						aaPicBack[m][n].SetBlend(255, 0, 1000);

						aaData[m][n] = -1;
						aaaEffMask[m][n][0].m_isShow = false;
						aaaEffMask[m][n][1].m_isShow = false;
					}
				}
				
				SaveData();
				
				btnHelp.isShowHelp = false;
				
				m_flagMain = m_flagNext = 100;
				
				CGameMain.SetFlag100();
				return;
			}
		} else if(CGV.IsMouseDown(btnPre)) {			
			SetData0();
			
			// Undo steps back one snapshot; LoadData keeps it from going below minSave.
			LoadData(nowSave - 1);
			UpdateData();
			m_flagMain = m_flagNext = 100;
			
			CGameMain.SetFlag100();
			
			btnHelp.btnHelp.SetFlag(0);
		} else if(m_flagMain == 100) {			
			if(message == 2) {
				// Finds the on-board cell under the touch. The break plus the n < wFinal test
				// leave both loops at once, and m reaching hFinal means the touch hit no such
				// cell.
				for(m = 0; m < hFinal; m++) {
					for(n = 0; n < wFinal; n++) {
						if(aaData[m][n] < 0) continue;
						
						if(CGV.IsInRect2(ptOff.x, ptOff.y, aaPicBack[m][n].m_ptPos.x, aaPicBack[m][n].m_ptPos.y, space, space)) {
							nNewX = n;
							nNewY = m;
							break;
						}						
					}
					if(n < wFinal)break;
				}
				
				if(m >= hFinal) return;
			
				// Accepted only as a knight move, where one axis changes by 2 and the other by 1,
				// as from (2, 3) to (3, 5).
				if((Math.abs(nNewX - ptNow.x) == 2 && Math.abs(nNewY - ptNow.y) == 1)
						|| (Math.abs(nNewX - ptNow.x) == 1 && Math.abs(nNewY - ptNow.y) == 2)) {
					int nOldX = ptNow.x, nOldY = ptNow.y;
					
					// The square being left is cleared before saving and redrawing, so UpdateData
					// neither shows it nor counts it as a target.
					aaData[nOldY][nOldX] = -1;
					ptNow.set(nNewX, nNewY);
					
					SaveData();
					
					UpdateData();
					// Slides the knight colour from the old cell's screen position (the new
					// position plus space times the offset) to the new cell, while the new cell
					// itself is shown in the cell colour.
					effMove.SetMove2(1, 0, 500, aBmpMain[2], aaPicBack[nNewY][nNewX].m_ptPos.x + space * (nOldX - nNewX), aaPicBack[nNewY][nNewX].m_ptPos.y + space * (nOldY - nNewY), aaPicBack[nNewY][nNewX].m_ptPos.x, aaPicBack[nNewY][nNewX].m_ptPos.y, 255, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);					
					aaPicBack[nNewY][nNewX].m_bmpArea = aBmpMain[1];
					
					// Looks for any on-board cell other than the knight's; when none is found, the
					// level is won.
					for(m = 0; m < hFinal; m++) {
						for(n = 0; n < wFinal; n++) {
							if(aaData[m][n] < 0) continue;							
							if(n != ptNow.x || m != ptNow.y) break;
						}
						if(n < wFinal) break;
					}
					if(m >= hFinal) {
						m_flagNext = 10000;
					}
					
					n = nOldX;
					m = nOldY;
					
					// Restarts the slot-0 mask on the old square's knight targets, with SetMove2's
					// 128 and 0 arguments placed differently from UpdateData. Because this runs
					// after UpdateData, a cell reachable from both squares gets this call last.
					if(m > 1 && n > 0 && aaData[m - 2][n - 1] >= 0) {
						aaaEffMask[m - 2][n - 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m > 1 && n < wFinal - 1 && aaData[m - 2][n + 1] >= 0) {
						aaaEffMask[m - 2][n + 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m > 0 && n > 1 && aaData[m - 1][n - 2] >= 0) {
						aaaEffMask[m - 1][n - 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m < hFinal - 1 && n > 1 && aaData[m + 1][n - 2] >= 0) {
						aaaEffMask[m + 1][n - 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m < hFinal - 2 && n > 0 && aaData[m + 2][n - 1] >= 0) {
						aaaEffMask[m + 2][n - 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m < hFinal - 2 && n < wFinal - 1 && aaData[m + 2][n + 1] >= 0) {
						aaaEffMask[m + 2][n + 1][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m < hFinal - 1 && n < wFinal - 2 && aaData[m + 1][n + 2] >= 0) {
						aaaEffMask[m + 1][n + 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
					if(m > 0 && n < wFinal - 2 && aaData[m - 1][n + 2] >= 0) {
						aaaEffMask[m - 1][n + 2][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 128, 0, 0, 0, space / 4, space / 4, space / 4, space / 4);
					}
				}
			} else if(message == -1) {
				n = anSelect[0];
			}
		}		
	}
}
