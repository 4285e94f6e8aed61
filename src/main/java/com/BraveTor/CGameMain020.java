/*
 * A tile-clearing puzzle screen: pressing a tile selects every same-kind tile joined to it
 * orthogonally, and releasing inside that group clears it. Each frame, OnPaint calls Timer and
 * then UpdateFlag, which run a state machine: 100 waits for input, 200 removes tiles, 300 drops
 * tiles down, 400 shifts columns left, then play returns to 100 or ends at 10000/20000. aaData
 * holds tile kinds and aaData0 each tile's starting cell index, so help hints can follow tiles as
 * they move. Every settled board is pushed onto aaaSave/aaaSave0 so the pre button can step back.
 * SetData must be called repeatedly until it returns true.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain020 extends CGameMainBase {

		/**
		 * Static and shared by all instances: indices 0–3 are tile kinds, 4 is the highlight
		 * overlay, 5 the red mark for a press that cannot clear.
		 */
		static Bitmap[] m_aBmpSquare = new Bitmap[6];			//图片
		CGameHelp btnHelp = new CGameHelp();
		CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		/**
		 * Cell (x, y) sits at pixel (30 + 60x, 85 + 60y) relative to the screen, e.g. (2, 3) is at
		 * (150, 265).
		 */
		int MX = 7;		//格子个数
		int MY = 10;
		int m_spaceSquare = 60;
		Point m_ptDown = new Point();
		Point m_ptRed = new Point();
		CGameData020 m_cData = new CGameData020();		//数据
		/**
		 * Room for 100 board snapshots, indexed by m_nSaveUse.
		 */
		int[][][] aaaSave, aaaSave0;
		/**
		 * aaData uses -1 for an empty cell; aaData0 stores a tile's original index wFinal*y+x, or
		 * -1; aaTouch is 1 for cells in the selected group.
		 */
		int[][] aaData, aaData0, aaTouch;
		CUiEffect[][] aEffData;							//特效
		/**
		 * Index of the current snapshot; SetData sets it to -1 so the first SaveData writes slot
		 * 0.
		 */
		int m_nSaveUse;									//保存位置
		CUiEmpty empBack;
		CUiTextFrame m_txtHelp;
		int m_timePlayPre;
		
		boolean isShowHelp, isCanUseHelp, isBtnHelpShowHelpSave;
		
		public CGameMain020(){
			// Field initializers run before this body, so MX and MY are already 7 and 10 here.
			aaaSave = new int[100][MY][MX];
			aaaSave0 = new int[100][MY][MX];
			aaData = new int[MY][MX];
			aaData0 = new int[MY][MX];
			aaTouch = new int[MY][MX];
			aEffData = new CUiEffect[MY][MX];
			m_nSaveUse = 0;
			empBack = new CUiEmpty(CGV.wGame, CGV.hGame);
			m_txtHelp = new CUiTextFrame(50.0F, Color.WHITE, Color.BLACK, 5, 1);
			m_timePlayPre = -1;
			
			isShowHelp = false;
			isCanUseHelp = true;				//是否可用提示
			isBtnHelpShowHelpSave = false;
			m_picBack.SetBmp(R.drawable.back020);						//背景
			
			Add(empBack, 0, 0);
			m_aBmpSquare[0] = ImageHW.GetBmp(R.drawable.square_1b);
			m_aBmpSquare[1] = ImageHW.GetBmp(R.drawable.square_4b);
			m_aBmpSquare[2] = ImageHW.GetBmp(R.drawable.square_8b);
			m_aBmpSquare[3] = ImageHW.GetBmp(R.drawable.square_9b);
			m_aBmpSquare[4] = ImageHW.GetBmp(R.drawable.square_wb);
			m_aBmpSquare[5] = ImageHW.GetBmp(R.drawable.square_red);
			// One effect sprite per cell, positioned at that cell's top-left corner.
			for(int y = 0; y < MY; y++){
				for(int x = 0; x < MX; x++){
					aEffData[y][x] = new CUiEffect();
					Add(aEffData[y][x], m_spaceSquare * x + 30, m_spaceSquare * y + 85);
				}
			}
			
			Add(m_cTitle, 89, 5);
			Add(btnPre, 392, 5);
			Add(btnHelp, 2, 5);
		}
		
		@Override
		public boolean SetData(){
			// The first call runs base setup, the second generates the board (flag 200), and the
			// third shows it and returns true.
			if(m_flagDataRun == 0){
				super.SetData();
				m_flagDataRun = 1;
			}
			else if(m_flagDataRun > 100){
				for(int y = 0; y < m_cData.hFinal; y++){
					for(int x = 0; x < m_cData.wFinal; x++){
						aEffData[y][x].SetMove1(1, 0, 100, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0);
					}
				}
				m_ptDown.set(-1, -1);
				m_ptRed.set(-1, -1);
				SaveData();
				m_flagDataRun = 0;
				// Number of hints allowed: half the solution length, one fewer from mode 4 on;
				// e.g. cntTouchSave 10 gives 5 or 4.
				btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? m_cData.cntTouchSave / 2 : m_cData.cntTouchSave / 2 - 1);
				btnHelp.m_nowHelp = 1;
				btnHelp.SetStart();
				return true;
			}
			else{
				// The seed depends only on mode and level, so the same selection reproduces the
				// same board.
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
				m_cData.GetData(MX, MY, CGV.modeSelect * 4 + lv / 3 + 4);
				m_nSaveUse = -1;
				m_flagDataRun = 200;
				for(int y = 0; y < m_cData.hFinal; y++){
					for(int x = 0; x < m_cData.wFinal; x++){
						aaData[y][x] = m_cData.aaData[y][x];
						// Original index, e.g. with wFinal 7 cell (3, 2) gets 17.
						aaData0[y][x] = m_cData.wFinal * y + x;
					}
				}
			}
			return false;
		}
		
		/**
		 * Runs only on a state change: it adopts m_flagNext, sets that state's duration and
		 * restarts m_ctimeFlag from 0 toward m_timeFlag.
		 */
		public void UpdateFlag(){
			if(m_flagMain != m_flagNext){
				m_flagMain = m_flagNext;
				switch (m_flagMain) {		//开始动画
					case 1:
						m_timeFlag = 500;
						break;
					case 100:
						m_timeFlag = 100;
						break;
					case 200:	//消除
					{
						m_timeFlag = 500;
						// Picks one of six removal animations; SetMove2 reads the tile kind before
						// the cell is set to -1.
						int n = CGV.Rand(6);
						switch(n){
							case 0:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, m_spaceSquare / 2, m_spaceSquare / 2, 255, 255, 0, 0, 1, 1, 0, 0);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
							case 1:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, m_spaceSquare / 2, m_spaceSquare / 2, 255, 255, 0, 360, 1, 1, 0, 0);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
							case 2:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, 0, -m_spaceSquare*2, 255, 0, 0, 0, 1, 1, 1, 1);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
							case 3:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, 0, m_spaceSquare*2, 255, 0, 0, 0, 1, 1, 1, 1);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
							case 4:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0, 255, 0, 0, 360, 1, 1, 1, 1);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
							default:
								for(int y = 0; y < MY; y++){
									for(int x = 0; x < MX; x++){
										if(aaTouch[y][x] == 1){
											aEffData[y][x].SetMove2(0, 0, m_timeFlag, m_aBmpSquare[aaData[y][x]], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
											aaData[y][x] = -1;
											aaData0[y][x] = -1;
										}
									}
								}
								break;
						}
						break;
					}
					case 300:	//填补-下落
						m_timeFlag = 100;
						// Scans rows bottom-up; each empty cell takes the nearest tile above it,
						// and the emptied source is refilled when its own row is reached later.
						// The state lasts 200 per cell of the longest fall, e.g. a fall from row 2
						// to row 5 starts 180 px higher and sets 600.
						for(int y = MY - 1; y > 0; y--){
							for(int x = 0; x < MX; x++){
								if(aaData[y][x] == -1){
									for(int n = y - 1; n >= 0; n--){
										if(aaData[n][x] >= 0){
											if(m_timeFlag < (y-n) * 200){
												m_timeFlag = (y-n) * 200;
											}
											
											aaData[y][x] = aaData[n][x];
											aaData0[y][x] = aaData0[n][x];
											aaData[n][x] = -1;
											aaData0[n][x] = -1;
											aEffData[y][x].SetMove1(1, 0, (y-n) * 200, m_aBmpSquare[aaData[y][x]], 0, (n-y) * m_spaceSquare, 0, 0);
											aEffData[n][x].m_isShow = false;
											break;
										}
									}
								}
							}
						}
						break;
					case 400:	//填补-平移
						m_timeFlag = 100;
						// Only a column whose bottom cell is empty is treated as fully cleared; it
						// takes the whole stack of the nearest nonempty column to its right,
						// animated from (n-x)*60 px to the right.
						for(int x = 0; x < MX - 1; x++){
							if(aaData[MY-1][x] == -1){
								for(int n = x + 1; n < MX; n++){
									if(aaData[MY-1][n] >= 0){
										if(m_timeFlag < (n-x) * 200){
											m_timeFlag = (n-x) * 200;
										}
										
										for(int y = MY - 1; y >= 0; y--){
											if(aaData[y][n] < 0)
												break;
												
											aaData[y][x] = aaData[y][n];
											aaData0[y][x] = aaData0[y][n];
											aaData[y][n] = -1;
											aaData0[y][n] = -1;
											aEffData[y][x].SetMove1(1, 0, (n-x) * 200, m_aBmpSquare[aaData[y][x]], (n-x) * m_spaceSquare, 0, 0, 0);
											aEffData[y][n].m_isShow = false;
										}
										break;
									}
								}
							}
						}
						// The snapshot is taken after compaction, so each history entry is a
						// settled board.
						SaveData();
						break;
					case 10000:	//游戏成功
						m_timeFlag = 100;
						// Success and failure are reported by setting CGameMain's own flag to 9999
						// or 19999.
						CGameMain.m_flagNext = 9999;
						break;
					case 20000:	//游戏失败
						m_timeFlag = 100;
						CGameMain.m_flagNext = 19999;
						break;
	        	}
				m_ctimeFlag.Set(0, m_timeFlag);
			}
		}
		
		/**
		 * Acts only when no transition is pending and the state timer equals the duration set by
		 * UpdateFlag.
		 */
		public void Timer(){
			if(m_flagMain != m_flagNext)
				return;
			int timeNow = m_ctimeFlag.Get();
			if(timeNow != m_timeFlag)
				return;
			switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 200:	//消除 完毕
					m_flagNext = 300;
					break;
				case 300:	//填补 完毕
					m_flagNext = 400;
					break;
				case 400:	//填补 完毕
					// Counts remaining tiles; any tile with an equal orthogonal neighbour returns
					// play to state 100, otherwise an empty board wins and a nonempty one loses.
					int n = 0;
					for(int y = 0; y < MY; y++){
						for(int x = 0; x < MX; x++){
							if(aaData[y][x] < 0)
								continue;
							n++;
							if((x > 0 && aaData[y][x - 1] == aaData[y][x]) ||	//可消除
								(y > 0 && aaData[y - 1][x] == aaData[y][x]) ||
								(x < MX - 1 && aaData[y][x + 1] == aaData[y][x]) ||
								(y < MY - 1 && aaData[y + 1][x] == aaData[y][x])){
								m_flagNext = 100;
								return;
							}
						}
					}
					if(n == 0)
						m_flagNext = 10000;
					else
						m_flagNext = 20000;
					break;
        	}
		}
		
		@Override
		public void OnPaint(Point pt) {
			// Timer runs before UpdateFlag so a finished state is entered in the same frame.
			Timer();
			UpdateFlag();
			super.OnPaint(pt);
			Point ptShow;
			// The selected group overlay is drawn both before and after the red/help marks so it
			// ends up on top.
			if(m_ptDown.x >= 0){
				ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
				for(int y = 0; y < MY; y++){
					for(int x = 0; x < MX; x++){
						if(aaTouch[y][x] == 1)
							CGV.cv.drawBitmap(m_aBmpSquare[4], ptShow.x + m_spaceSquare * x, ptShow.y + m_spaceSquare * y, null);
					}
				}
			}
			if(m_ptRed.x >= 0){
				ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
				CGV.cv.drawBitmap(m_aBmpSquare[5], ptShow.x + m_ptRed.x * m_spaceSquare, ptShow.y + m_ptRed.y * m_spaceSquare, null);
			}
			else if(isShowHelp && isCanUseHelp && m_flagMain == 100){
				ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
				Point ptTxt = new Point();
				
				for(int i = m_nSaveUse; i < m_cData.cntTouchSave && i < btnHelp.m_nowHelp; i++){
					for(int y = 0; y < m_cData.hFinal; y++){
						for(int x = 0; x < m_cData.wFinal; x++){
							if(aaData0[y][x] >= 0 && aaData0[y][x] == m_cData.aHelpSave[i]){
								CGV.cv.drawBitmap(m_aBmpSquare[4], ptShow.x + m_spaceSquare * x, ptShow.y + m_spaceSquare * y, null);
								m_txtHelp.SetInt(i + 1);
								ptTxt.set(ptShow.x + m_spaceSquare * x + m_spaceSquare / 2, ptShow.y + m_spaceSquare * y + 50);
								m_txtHelp.OnPaint(ptTxt);
								// Setting y to 100 also ends the row loop, so only the first match
								// per step is drawn.
								y = 100;
								break;
							}
						}
					}
				}
			}
			if(m_ptDown.x >= 0){
				ptShow = new Point(pt.x + m_ptPos.x + 30, pt.y + m_ptPos.y + 85);
				for(int y = 0; y < MY; y++){
					for(int x = 0; x < MX; x++){
						if(aaTouch[y][x] == 1)
							CGV.cv.drawBitmap(m_aBmpSquare[4], ptShow.x + m_spaceSquare * x, ptShow.y + m_spaceSquare * y, null);
					}
				}
			}
		}
		
		@Override
		public void OnMessage(Point pt, int message, int p1, int p2){
			// Input is ignored while m_flagMain is 0 or below.
			if(m_flagMain <= 0)
				return;
			super.OnMessage(pt, message, p1, p2);
			
			// isShowHelp toggles on each false-to-true change of btnHelp.isShowHelp, tracked
			// through isBtnHelpShowHelpSave, and turns on only when help is usable.
			if(btnHelp.isShowHelp){
				if(isBtnHelpShowHelpSave != btnHelp.isShowHelp){
					isBtnHelpShowHelpSave = btnHelp.isShowHelp;
					if(isCanUseHelp && !isShowHelp)
						isShowHelp = true;
					else
						isShowHelp = false;
				}
			}
			else{
				if(isBtnHelpShowHelpSave != btnHelp.isShowHelp){
					isBtnHelpShowHelpSave = btnHelp.isShowHelp;
				}
			}
			
			// Restores the previous snapshot, then forces both flags to 100 so input resumes at
			// once.
			if(CGV.IsMouseDown(btnPre)){
				LoadData(m_nSaveUse - 1);
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			}
		
			// Board presses count only in state 100, away from both buttons, and while the help
			// button's panel is closed.
			if(m_uiFocus != btnHelp && m_uiFocus != btnPre && m_flagMain == 100 && !btnHelp.isShowHelp){
				if(message == 2){		//按下
					if(m_ptDown.x == -1){
						int x, y;
						// floor rejects points left of or above the grid: px 25 gives
						// floor(-0.083) = -1, whereas integer division would give 0.
						x = (int)Math.floor((pt.x - 30) / (double)m_spaceSquare);
						y = (int)Math.floor((pt.y - 85) / (double)m_spaceSquare);
						if(x >= 0 && x < MX && y >= 0 && y < MY){
							if(aaData[y][x] >= 0){
								int cntLink = 0, t;
								m_ptDown.set(x, y);
								t = aaData[y][x];
								for(y = 0; y < MY; y++)
									for(x = 0; x < MX; x++)
										aaTouch[y][x] = -1;
								aaTouch[m_ptDown.y][m_ptDown.x] = 1;		//加入待消除-已确认
								
								// Flood fill by repeated full sweeps: each sweep marks tiles of
								// kind t next to a marked tile, n counts the additions, and the
								// loop stops when a sweep adds none; cntLink is the group size.
								int n = 1;
								while(n > 0){
									cntLink += n;
									n = 0;
									for(y = 0; y < MY; y++){
										for(x = 0; x < MX; x++){
											if(aaData[y][x] < 0)
												continue;
											if(aaData[y][x] != t || aaTouch[y][x] == 1)		//不可消除
												continue;
											if((x > 0 && aaTouch[y][x - 1] == 1) ||
												(y > 0 && aaTouch[y - 1][x] == 1) ||
												(x < MX - 1 && aaTouch[y][x + 1] == 1) ||
												(y < MY - 1 && aaTouch[y + 1][x] == 1)){		//可消除
												n++;
												aaTouch[y][x] = 1;		//加入待消除
											}
										}
									}
								}
								// A lone tile cannot be cleared: it is marked red until release
								// and the selection is cancelled.
								if(cntLink < 2){
									m_ptRed.set(m_ptDown.x, m_ptDown.y);
									m_ptDown.set(-1, -1);
								}
							}
						}
					}
				}
				else if(message == -1){		//抬起
					// Release clears the red mark; otherwise a clear starts only if release lands
					// inside the selected group, so dragging off cancels.
					if(m_ptRed.x >= 0){
						m_ptRed.set(-1, -1);
					}
					else if(m_ptDown.x >= 0){
						int x, y;
						x = (int)Math.floor((pt.x - 30) / (double)m_spaceSquare);
						y = (int)Math.floor((pt.y - 85) / (double)m_spaceSquare);
						if(x >= 0 && x < MX && y >= 0 && y < MY){
							if(aaTouch[y][x] == 1)
								m_flagNext = 200;
						}
						m_ptDown.set(-1, -1);
					}
				}
			}
		}

		/**
		 * Help stays usable only while the board follows the stored solution: tiles of steps
		 * before m_nSaveUse must be gone and tiles of later steps still present; any mismatch
		 * disables the button and hides hints.
		 */
		public void CheckHelp(){
			if(m_nSaveUse <= m_cData.cntTouchSave){
				isCanUseHelp = true;
				for(int i = 0; i < m_cData.cntTouchSave; i++){
					
					int j = 0;						//是否找到
					for(int y = 0; y < m_cData.hFinal; y++){
						for(int x = 0; x < m_cData.wFinal; x++){
							if(aaData0[y][x] >= 0 && aaData0[y][x] == m_cData.aHelpSave[i]){		//找到
								j = 1;
								y = 100;
								break;
							}
						}
					}
					
					if(j == 1 && i < m_nSaveUse){			//已找到
						isCanUseHelp = false;
						break;
					}
					if(j == 0 && i >= m_nSaveUse){			//未找到
						isCanUseHelp = false;
						break;
					}
				}
			}
			else
				isCanUseHelp = false;
			btnHelp.btnHelp.SetFlag(isCanUseHelp ? 0 : 2);
			if(isShowHelp && !isCanUseHelp)
				isShowHelp = false;
		}
		
		/**
		 * Pre-increments before copying, so after SetData's -1 the first board goes to slot 0,
		 * where the pre button gets flag 2.
		 */
		public void SaveData(){ //保存数据
			m_nSaveUse++;
			for(int j = 0; j < MY; j++){
				for(int i = 0; i < MX; i++){
					aaaSave[m_nSaveUse][j][i] = aaData[j][i];
					aaaSave0[m_nSaveUse][j][i] = aaData0[j][i];
				}
			}
			btnPre.SetFlag(m_nSaveUse > 0 ? 0 : 2);
			CheckHelp();
		}

		/**
		 * Makes slot idx current, so the next SaveData overwrites idx+1 and drops later history;
		 * empty cells have their sprites hidden. m_flagMain -1 makes UpdateFlag see a change into
		 * 100.
		 */
		public void LoadData(int idx){	//读取数据
			for(int j = 0; j < MY; j++){
				for(int i = 0; i < MX; i++){
					aaData[j][i] = aaaSave[idx][j][i];
					aaData0[j][i] = aaaSave0[idx][j][i];
					if(aaData[j][i] >= 0)
						aEffData[j][i].SetMove1(1, 0, 100, m_aBmpSquare[aaData[j][i]], 0, 0, 0, 0);
					else
						aEffData[j][i].m_isShow = false;
				}
			}
			m_ptDown.set(-1, -1);
			m_ptRed.set(-1, -1);
			m_nSaveUse = idx;
			CheckHelp();
			btnPre.SetFlag(idx > 0 ? 0 : 2);
			m_flagMain = -1;
			m_flagNext = 100;
			CGameMain.SetFlag100();
		}
		

}
