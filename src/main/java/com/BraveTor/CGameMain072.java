/*
 * Runs a tile-chaining puzzle where the player links a hidden path of three-kind tiles, cycling
 * kind 0, 1, 2, through cells that touch in any of the eight directions. SetData advances over
 * several calls: it first resets the view, then builds the solution path in aaData0 from a seeded
 * random walk, then clears the player's board aaData and stores the first undo snapshot. OnMessage
 * handles taps, help and undo, and calls UpdateData to redraw tiles and focus marks and to detect
 * a finished board. Undo snapshots go through SaveData and LoadData into a ring of 1000 boards,
 * and UpdateFlag and Timer move the play state along.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain072 extends CGameMainBase {
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameRand cRand = new CGameRand();
	
	/**
	 * Largest grid size; SetData picks a smaller wFinal by hFinal area per mode, and only that
	 * area is drawn or checked.
	 */
	int MX = 7;
	int MY = 9;
	int space = 68;
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
	CUiEffect[][] aaEffMask = new CUiEffect[MY][MX];
	CUiEffect[] aEffFocus = new CUiEffect[4];
	/**
	 * Player board: -1 means not yet linked, 0 and up is the order in which the player linked the
	 * cell, and 100 marks a cell revealed by a help hint.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Solution path: each cell's step number along the generated walk, or -1 when off the path;
	 * step % 3 gives the tile kind.
	 */
	int[][] aaData0 = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	int wFinal;
	int hFinal;
	/**
	 * Ring of undo snapshots indexed by nowSave % 1000, with minSave the oldest index that has not
	 * been overwritten.
	 */
	int[][][] aaaSave = new int[1000][MY][MX];
	int nowSave;
	int minSave;
	int cFinal = 0;
	Point ptNow = new Point();
	int[] directionOrder = new int[8];
	/**
	 * Current cell at the time of the last save or load; the undo button compares it with ptNow to
	 * decide how far back to go.
	 */
	Point ptSave = new Point();
	int m_timePlayPre = -1;
	int[][] aaSelect = new int[MX][3];
	
	
	public CGameMain072(){
		m_picBack.SetBmp(R.drawable.back015);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g072_001);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g072_002);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g072_003);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g072_004);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g072_005);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g072_006);

		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g072_007);
		
		// Starting layout only; SetData shows and recentres just the cells in use, and each cell
		// carries its own mask effect for the help fade.
		for(int y = 0;y < MY;y ++){
			for(int x = 0;x < MX;x ++){
				aaPicBox[y][x] = new CUiPic(-1);
				Add(aaPicBox[y][x], x * space + 2, y * space + 72 + (y == 0 ? 0 : 20));
				
				aaEffMask[y][x] = new CUiEffect();
				aaPicBox[y][x].Add(aaEffMask[y][x], 0, 0);
			}
		}
		for(int i = 0;i < 4;i ++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}

		aEffFocus[0].SetMove2(1, 0, 800000000, aBmpMain[0], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
		aEffFocus[1].SetMove2(1, 0, 800000000, aBmpMain[1], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
		aEffFocus[2].SetMove2(1, 0, 800000000, aBmpMain[2], 0, 0, 0, 0, 128, 128, 0, 0, 1, 1, 1, 1);
		
		aEffFocus[3].SetFlash(1, 0, 800000000, aBmpMain[6], 400000, -5, -5, -5, -5, 128,255,0,0, 1, 1, 1, 1);


		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	public void SetData0(){
		
	}
	@Override
	public boolean SetData(){
		// Three-call setup: a flag of 0 resets the view and sets 1, a flag of 1 to 100 generates
		// the path and sets 200, and a higher flag starts play; only that last call returns true.
		if(m_flagDataRun != 0){

			if(m_flagDataRun <= 100){
				m_flagDataRun = 200;

				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// The seed depends only on mode and level, so the same mode and level reseed
				// CGameRand identically each time.
				cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
				
				// Modes below 4 use a (4 + mode) by (5 + mode) grid, e.g. mode 1 gives 5 by 6,
				// while mode 4 uses the full 7 by 9.
				wFinal = CGV.modeSelect == 4 ? MX : (MX - 3) + CGV.modeSelect;
				hFinal = CGV.modeSelect == 4 ? MY : (MY - 4) + CGV.modeSelect;
				Point ptTmp = new Point();
				ptTmp.x = (CGV.wGame - space * wFinal) / 2;
				ptTmp.y = (660 - space * hFinal) / 2 + 60;
				for(int y = 0;y < MY;y ++){
					for(int x = 0;x < MX;x ++){
						if(y >= hFinal || x >= wFinal){
							aaPicBox[y][x].m_isShow = false;
							continue;
						}
						aaPicBox[y][x].m_isShow = true;
						aaPicBox[y][x].m_alpha = 255;
						SetChildPos(aaPicBox[y][x], ptTmp.x + x * space, ptTmp.y + y * space);
					}
				}
				int n = 0;
				CGV.SetArray(directionOrder, 8, 0);
				// Build a random path, restarting until it covers enough of the board
				do{
					for(int y = 0;y < hFinal;y ++){
						for(int x = 0;x < wFinal;x ++){
							aaData0[y][x] = -1;
						}
					}
					int x = cRand.Rand(wFinal);
					int y = cRand.Rand(hFinal);
					n = 0;
					CopyData(aaData, aaData0);
					while(true){
						CGV.RandArray(directionOrder, 8, cRand);
						int j = 0;
						while(j < 8){
							if(directionOrder[j] == 0 && y > 0 && aaData[y - 1][x] < 0){
								y --;break;
							}
							if(directionOrder[j] == 1 && x > 0 && aaData[y][x - 1] < 0){
								x --;break;
							}
							if(directionOrder[j] == 2 && y < hFinal - 1 && aaData[y + 1][x] < 0){
								y ++;break;
							}
							if(directionOrder[j] == 3 && x < wFinal - 1 && aaData[y][x + 1] < 0){
								x ++;break;
							}
							
							if(directionOrder[j] == 4 && y > 0 && x > 0 && aaData[y - 1][x - 1] < 0){ 
								y --; x --;break;
							}
							if(directionOrder[j] == 5 && y < hFinal - 1 && x > 0 && aaData[y + 1][x - 1] < 0){
								y ++; x --;break;
							}
							if(directionOrder[j] == 6 && y < hFinal - 1 && x < wFinal - 1 && aaData[y + 1][x + 1] < 0){
								y ++; x ++;break;
							}
							if(directionOrder[j] == 7 && y > 0 && x < wFinal - 1 && aaData[y - 1][x + 1] < 0){
								y --; x ++;break;
							}
							j ++;
						}
						// No free neighbour: restore the checkpoint and round n down to a whole
						// triple, e.g. 14 becomes 12, then retry from scratch if too short.
						if(j >= 8){
							CopyData(aaData, aaData0);
							n = n  / 3 * 3;
							break;
						}
						aaData[y][x] = n;
						n ++;
						if(n % 3 == 0){
							CopyData(aaData0, aaData); 
						}
					}
				}while(n < wFinal * hFinal * 9/10/3*3);
				cFinal = n;
				
				return false;
			}
			
			for(int y = 0;y < hFinal;y ++){
				for(int x = 0;x < wFinal;x ++){
					aaData[y][x] = -1;
				}
			}
			// Help levels allowed: half the triples in modes below 4, a third in mode 4, e.g. 54
			// cells give 18 triples and so 6 levels.
			btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cFinal/3/2 : cFinal/3/3);
			btnHelp.SetStart();
			
			UpdateData();
			nowSave = -1;
			SaveData();
			
			
			m_flagDataRun = 0;
			btnHelp.btnHelp.SetFlag(0);
			ptNow.x = -1;
			
			flagHelp = -1;
			return true;
		}
		
		super.SetData();
		m_flagDataRun = 1;

		SetData0();
		ptNow.x = -1;
		for(int i = 0;i < 4;i ++){
			aEffFocus[i].m_isShow = false;
		}
		for(int y = 0;y < MY;y ++){
			for(int x = 0;x < MX;x ++){
				aaEffMask[y][x].m_isShow = false;
			}
		}

		CGameMain.modeWin = 24;
		return false;
	}
	
	public void SaveData(){
		// Skips saving when the board equals the newest snapshot, so repeated saves of one state
		// do not fill the ring.
		if(this.nowSave >= 0){
			int n = nowSave % 1000;
			int y = 0;
			for(y = 0;y < hFinal;y ++){
				for(int x = 0;x < wFinal;x ++){
					if(aaData[y][x] != aaaSave[n][y][x]){
						// Setting y to 100 ends the outer loop too and marks that a difference was
						// found.
						y = 100;
						break;
					}
				}
			}
			if(y < 100) return;
		}
		nowSave ++;
		// Once more than 1000 states exist, the oldest usable index advances so undo never reads
		// an overwritten slot.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave % 1000;

		CopyData(aaaSave[n], aaData);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		
		ptSave.set(ptNow.x, ptNow.y);
	}
	/**
	 * Restores snapshot n, clamped to minSave, then rebuilds ptNow as the cell with the highest
	 * player number below 100.
	 */
	public void LoadData(int n){
		if(n < minSave){
			n = minSave;
		}
		nowSave = n;
		n = n % 1000;
		CopyData(aaData, aaaSave[n]);
		
		ptNow.x = ptNow.y = -1;
		for(int y = 0;y < hFinal;y ++){
			for(int x = 0;x < wFinal;x ++){
				if(aaData[y][x] >= 0 && aaData[y][x] < 100 && (ptNow.x < 0 || aaData[ptNow.y][ptNow.x] < aaData[y][x])){
					ptNow.x = x;
					ptNow.y = y;
				}
			}
		}
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);

		for(int y = 0;y < MY;y ++){
			for(int x = 0;x < MX;x ++){
				aaEffMask[y][x].m_isShow = false;
			}
		}

		ptSave.set(ptNow.x, ptNow.y);
	}

	/**
	 * Copies the full 7 by 9 arrays, not just the active area, so cells outside it are carried
	 * along too.
	 */
	public void CopyData(int[][] dst, int[][] src){
		for(int y = 0;y < MY;y ++){
			for(int x = 0;x < MX;x ++){
				dst[y][x] = src[y][x];
			}
		}
	}
	
	/**
	 * Sets each active cell's picture: blank off the path, the plain kind picture when unlinked,
	 * and the linked picture (kind + 3) when linked or revealed. Returns true when no path cell is
	 * left unlinked.
	 */
	public boolean UpdateData(){
		int cntNoEnd = 0;
		for(int y = 0;y < hFinal;y ++){
			for(int x = 0;x < wFinal;x ++){
				if(aaData0[y][x] < 0){
					aaPicBox[y][x].m_bmpArea = null;
					continue;
				}
				
				if(aaData[y][x] == 100){
					aaPicBox[y][x].m_bmpArea = aBmpMain[aaData0[y][x] % 3 + 3];
					continue;
				}
				if(aaData[y][x] >= 0){
					aaPicBox[y][x].m_bmpArea = aBmpMain[aaData0[y][x] % 3 + 3];
				}else{
					cntNoEnd ++;
					aaPicBox[y][x].m_bmpArea = aBmpMain[aaData0[y][x] % 3];
				}
			}
		}

		// The current cell is the highest player number below 100, so revealed cells never become
		// the chain's end.
		ptNow.x = ptNow.y = -1;
		for(int y = 0;y < hFinal;y ++){
			for(int x = 0;x < wFinal;x ++){
				if(aaData[y][x] >= 0 && aaData[y][x] < 100 && (ptNow.x < 0 || aaData[ptNow.y][ptNow.x] < aaData[y][x])){
					ptNow.x = x;
					ptNow.y = y;
				}
			}
		}
		
		if(ptNow.x >= 0){
			int n = aaData[ptNow.y][ptNow.x];
			// Frames the current cell 5 pixels out from its corner.
			aEffFocus[3].SetFlash(1, 0, 800000000, aBmpMain[6], 400000, aaPicBox[ptNow.y][ptNow.x].m_ptPos.x - 5, aaPicBox[ptNow.y][ptNow.x].m_ptPos.y - 5, aaPicBox[ptNow.y][ptNow.x].m_ptPos.x - 5, aaPicBox[ptNow.y][ptNow.x].m_ptPos.y - 5, 255, 128,0,0, 1, 1, 1, 1);
			for(int i = 0;i < 3;i ++){
				aEffFocus[i].m_isShow = false;
			}
			for(int y = 0;y < hFinal;y ++){
				for(int x = 0;x < wFinal;x ++){
					// Flashes the newest up to three linked cells, numbers n-2 to n, each on its
					// own effect by number % 3, with alpha 192, 144 and 96 from newest to oldest.
					if(aaData[y][x] >= 0 && n - 3 < aaData[y][x] && aaData[y][x] <= n){
						aEffFocus[aaData[y][x] % 3].SetFlash(1, 0, 800000000, aBmpMain[aaData[y][x] % 3], 400000, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, 192 - (n - aaData[y][x]) * 48,0,0,0, 1, 1, 1, 1);
					}
				}
			}
		}else{
			for(int i = 0;i < 4;i ++){
				aEffFocus[i].m_isShow = false;
			}
		}
		
		return cntNoEnd == 0;
	}
	/**
	 * Acts only on a state change: state 1 waits 100 before Timer moves to play state 100, and
	 * 10000 reports the win to CGameMain.
	 */
	public void UpdateFlag(){
		if(m_flagMain == m_flagNext) return;
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			break;

		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 20000:
			CGameMain.m_flagNext = 19999;
			break;
		default:
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Runs only when the state is settled and its timer has reached m_timeFlag.
	 */
	public void Timer(){
		if(m_flagMain != m_flagNext) return;

		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag) return;
		
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;

		default:
			break;
		}
	}
	int _nHelpPre = -1;
	/**
	 * Shows one random solution triple, other than the one shown last, and blanks every other
	 * cell.
	 */
	public void SetHelp0(){ 
		int n;
		while(true){
			n = CGV.Rand(cFinal/3) * 3;
			if(n != _nHelpPre) break;
		}
		_nHelpPre = n;
		for(int y = 0;y < hFinal;y ++){
			for(int x = 0;x < wFinal;x ++){
				if(n <= aaData0[y][x] && aaData0[y][x] < n + 3){
					aaPicBox[y][x].m_bmpArea = aBmpMain[aaData0[y][x] % 3];
				}else{
					aaPicBox[y][x].m_bmpArea = null;
				}
			}
		}
	}
	int flagHelp = -1;
	CTimeHW ctimeHelp0 = new CTimeHW();
	@Override
	public void OnPaint(Point pt) {
		if(this.flagHelp >= 0 && !this.btnHelp.isShowHelp){
			flagHelp = -1;
			UpdateData();
		}
		if(flagHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
			SetHelp0();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2) {
		if(m_flagMain <= 0) return;
		super.OnMessage(pt, message, param1, param2);
		
		// Opening help: level 0 cycles random triples on a 500 timer, while level k reveals the
		// last 3k solution cells as 100 and clears all other links, with saves before and after so
		// undo can return.
		if(flagHelp < 0 && this.btnHelp.isShowHelp){
			flagHelp = this.btnHelp.m_nowHelp;
			SetData0();
			if(flagHelp == 0){
				for(int i = 0;i < 4;i ++){
					aEffFocus[i].m_isShow = false;
				}
				this.ctimeHelp0.Set(2, 500);
				SetHelp0();
				return;
			}
			SaveData();
			int n = cFinal - 3 * flagHelp;
			for(int y = 0;y < hFinal;y ++){
				for(int x = 0;x < wFinal;x ++){
					if(aaData0[y][x] >= n){
						aaData[y][x] = 100;
						aaEffMask[y][x].SetMove2(3, 0, 500, aBmpMain[aaData0[y][x] % 3], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
					}else{
						aaData[y][x] = -1;
					}
				}
			}
			ptNow.x = -1;
			UpdateData();
			
			SaveData();
			return;
		}
		
		
		// If nothing moved since the last save, step back one snapshot; otherwise reload the
		// current one, dropping the links made since it.
		if(CGV.IsMouseDown(btnPre)){
			SetData0();
			if(ptSave.x == ptNow.x && ptSave.y == ptNow.y){
				LoadData(nowSave - 1); 
			}else{
				LoadData(nowSave); 
			}
			
			UpdateData();
			
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();

			btnHelp.btnHelp.SetFlag(0);
			return;
		}

		// Taps count only in play state 100 and only for messages 1 and 2; only unlinked path
		// cells react.
		if(m_flagMain != 100 || (message != 2 && message != 1)) return;

		for(int y = 0;y < hFinal;y ++){
			for(int x = 0;x < wFinal;x ++){
				if(aaData0[y][x] < 0) continue;
				if(aaData[y][x] >= 0) continue;
				if(CGV.IsInRect2(pt.x, pt.y, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, space, space)){
					// The first link must be a kind-0 tile, and it is numbered 0.
					if(ptNow.x < 0){
						if(aaData0[y][x] % 3 > 0) return;
						
						ptNow.set(x, y);
						aaData[y][x] = 0;
						UpdateData();
						
						SaveData();
						return;
					}
					// The tapped tile must be the next kind in the cycle and touch the current
					// cell, diagonals included.
					if(!(aaData0[y][x] % 3 == (aaData[ptNow.y][ptNow.x] + 1) % 3 && Math.abs(y - ptNow.y) <= 1 && Math.abs(x - ptNow.x) <= 1)) return;
					
					// Saving before a move off a kind-2 tile makes each snapshot end on a whole
					// triple, so undo goes back one triple at a time.
					if(aaData0[ptNow.y][ptNow.x] % 3 == 2){
						SaveData();
					}
					aaData[y][x] = aaData[ptNow.y][ptNow.x] + 1;
					ptNow.set(x, y);
					// The board can only be finished when a triple is completed, so the win check
					// runs just then.
					if(aaData[y][x] % 3 == 2){
						if(UpdateData()){
							m_flagNext = 10000;
							return;
						}
					}else{
						UpdateData();
					}
					return;
				}
			}
		}
		
	}

}
