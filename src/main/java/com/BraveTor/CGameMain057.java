/*
 * Runs a chain-tracing puzzle. Row 0 of aaData holds a target chain of cntBox colours, and rows 1
 * to MY-1 hold a 7×8 board of colour cells. SetData is called repeatedly and advances through
 * m_flagDataRun. One of those calls runs _SetData, which lays the chain as a random walk,
 * recolours the other cells and retries until only one placement of the chain exists. It also
 * stores a shuffled order in aaEnd for the help masks. OnMessage then builds the player's path one
 * adjacent cell at a time in anSelect and aaSelect, and it sets m_flagNext to 10000 when the path
 * matches the chain forwards or backwards.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain057 extends CGameMainBase {
	
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	
	/**
	 * The board is MX columns by MY rows, and row 0 is reserved for the target chain. MC caps how
	 * many distinct colours are used.
	 */
	int MX = 7, MY=9;
	int MC = 5;
	
	/**
	 * This is the cell pitch in pixels, used for both layout and hit-testing.
	 */
	int space = 68;
	
	Bitmap[] aBmpColor = new Bitmap[6];
	Bitmap[] aBmpMain = new Bitmap[20];
	
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);

	CUiEffect effFocus = new CUiEffect();
	
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] aaPicMask = new CUiPic[MY][MX];
	CUiPic[][] aaPicBox = new CUiPic[2][MX];
	/**
	 * Values are colour indices 0..MC-1, or -1 for an empty slot. The -1 slots only occur in row 0
	 * beyond cntBox.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Holds a snapshot of the board, taken before the chain is laid, so that a failed random walk
	 * can be undone.
	 */
	int[][] aaData0 = new int[MY][MX];
	
	CUiEffect[] aEffError = new CUiEffect[MX];

	int[] colorCount = new int[MX];
	int[] colorOrder = new int[MX];
	int[] dirs = {0,1,2,3};
	/**
	 * During generation this holds the laid chain's colour on path cells and -1 elsewhere. After
	 * generation it is inverted: path cells become -1 and every other board cell gets a shuffled
	 * help rank from 0 to cntHelp-1.
	 */
	int[][] aaEnd = new int[MY][MX];
	/**
	 * Holds the position of each step in the uniqueness search, one x,y pair per chain index.
	 */
	int[][] aaCheck = new int[MX][2];
	int cntBox = 0, cntHelp = 0;
	
	int m_timePlayPre = -1;
	
	/**
	 * The four entries are the last selected x, the last selected y, the count of cells selected
	 * so far, and the direction of the last step. A first entry of -1 means no selection is
	 * active.
	 */
	int[] anSelect = new int[4];
	/**
	 * Holds the x, y and colour of each selected cell in selection order. Its MX rows are enough
	 * because cntBox never exceeds MX.
	 */
	int[][] aaSelect = new int[MX][3];
	
	boolean isShowHelp = false;
	
	public CGameMain057() {
		
		m_picBack.SetBmp(R.drawable.back_load);
		
		// The 4×4 grey bitmap doubles as the picture for empty cells, since UpdateData maps colour
		// -1 to index 0.
		aBmpMain[0] = ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[0], 0xff444444);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g057_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g057_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g057_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g057_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g057_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g057_006);
		 
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g057_000);
		
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g057_009);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g057_010);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g057_011);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g057_012);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g057_013);
		
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g056_006);
		
		
		m_picBack.m_bmpArea = aBmpMain[0];
		// Scaling the 4×4 bitmap by wGame/4 stretches it to the full game width, and a factor of
		// 200 makes it 800 pixels tall.
		m_picBack.fScaledX = CGV.wGame/4;
		m_picBack.fScaledY = 200;
		
		for(int j=0; j<MY; j++) {
			for(int i=0; i<MX; i++) {
				aaPicBack[j][i] = new CUiPic(R.drawable.g054_000); 
				// Board rows get an extra 20 pixels to separate them from the target row. For
				// example, row 1 sits at y=70+20+68=158, while row 0 sits at y=70.
				Add(aaPicBack[j][i], 2 + space*i, 70 + (j == 0 ? 0 : 20) + space*j);
				
				aaPicMask[j][i] = new CUiPic(R.drawable.g057_006);
				aaPicMask[j][i].m_alpha = 160;
				aaPicBack[j][i].Add(aaPicMask[j][i], 0, 0);
			}
		}
		
		for(int i=0; i<MX; i++) {
			aaPicBox[0][i] = new CUiPic(-1);
			aaPicBack[0][i].Add(aaPicBox[0][i], 0, 0);
		}
		
		for(int i=0; i<MX; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		
		for(int i=0; i<MX; i++) {
			aaPicBox[1][i] = new CUiPic(-1);
			Add(aaPicBox[1][i], 0, 0);
		}
		
		Add(effFocus, 0, 0);
		
		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	/**
	 * Clears the active selection and hides the focus and error flashes. It leaves the drawn path
	 * pieces to the caller.
	 */
	public void SetData0() {
		
		anSelect[0] = -1;
		effFocus.m_isShow = false;
		
		for(int i=0; i<MX; i++) {
			aEffError[i].m_isShow = false;
		}
	}
	
	/**
	 * Redraws until the value differs from noThisColor. If noThisColor is outside 0..MC-1, the
	 * first draw is returned.
	 */
	public int RandData(int noThisColor) {
		int ret = 0;
		
		do {
			ret = CGV.Rand(MC);
		}while(ret == noThisColor);
		
		return ret;
	}
	
	/**
	 * Loops until a board passes every check, then returns. A failed link check restarts the whole
	 * generation from fresh chain colours.
	 */
	public void _SetData() {
		// With 4 boxes only 4 colours are used. From 5 boxes on, all 5 colours are used.
		int cntColor = cntBox < MC ? cntBox : MC;
		int i,j=0;
		
		while(true) {
			for(j=0; j<MY; j++) {
				for(i=0; i<MX; i++) {
					aaData[j][i] = -1;
				}
			}
			
			// pick the chain colours, no two neighbours alike
			while(true) {
				Arrays.fill(colorCount, 0);
				
				for(i=0; i<cntBox; i++) {
					aaData[0][i] = CGV.Rand(cntColor); 
					// Redraws the same slot when it repeats its left neighbour, so consecutive
					// chain colours always differ.
					if(i > 0 && aaData[0][i] == aaData[0][i-1]) {
						i--;
						continue;
					}

					colorCount[aaData[0][i]]++;
				}
				
				// For short chains, any colour drawn twice rejects the chain, so 4 boxes give a
				// permutation of 4 colours. For longer chains, the chain is rejected unless every
				// one of the MC colours appears.
				if(cntBox < MC) {
					for(i=0; i<cntColor; i++) {
						if(colorCount[i] > 1) {
							break;
						}
					}
					
					if(i < cntColor) {
						continue;
					}
				}
				else {
					for(i=0; i<MC; i++) {
						if(colorCount[i] == 0) {
							break;
						}
					}
					
					if(i < MC) {
						continue;
					}
				}
				
				break;
			}
			
			// Fills the board with colours taken from the chain, so every board cell starts
			// non-negative.
			for(j=1; j<MY; j++) {
				for(i=0; i<MX; i++) {
					aaData[j][i] = aaData[0][CGV.Rand(cntBox)];
				}
			}
			
			CopyData(aaData0, aaData);
			
			while(true) {
				for(j=0; j<MY; j++) {
					for(i=0; i<MX; i++) {
						aaEnd[j][i] = -1;
					}
				}
				
				// lay the chain on the board as a random walk
				int x = CGV.Rand(MX), y = 1+CGV.Rand(MY-1);
				// y starts from 1, and the walk also stays at y>1 when moving up, so the chain
				// never lands in row 0.
				aaData[y][x] = aaData[0][0];
				aaEnd[y][x] = aaData[0][0];
				
				for(i=1; i<cntBox; i++) {
					CGV.RandArray(dirs, 4, null);

					int k = 0, f;
					for(k=0; k<4; k++) {
						f = dirs[k]; 
						// Directions are coded 0 up, 1 left, 2 down, 3 right. The player input
						// code uses the same coding.
						if(f == 0 && y > 1 && aaEnd[y-1][x] < 0) {y--;break;}
						if(f == 1 && x > 0 && aaEnd[y][x-1] < 0) {x--;break;}
						if(f == 2 && y < MY-1 && aaEnd[y+1][x] < 0) {y++;break;}
						if(f == 3 && x < MX-1 && aaEnd[y][x+1] < 0) {x++;break;}
					}
					// A walk boxed in on all four sides fails and is retried below.
					if(k >= 4) {
						break;
					}
					
					aaData[y][x] = aaData[0][i];
					aaEnd[y][x] = aaData[0][i];
					
					// The walk is rejected when the new cell touches an earlier path cell of the
					// same colour. Row 0 of aaEnd stays -1, so it never matches.
					if(y > 0 && aaEnd[y-1][x] == aaEnd[y][x]) {break;}
					if(x > 0 && aaEnd[y][x-1] == aaEnd[y][x]) {break;}
					if(y < MY-1 && aaEnd[y+1][x] == aaEnd[y][x]) {break;}
					if(x < MX-1 && aaEnd[y][x+1] == aaEnd[y][x]) {break;}
				}
				
				// The walk failed, so the board is restored from the snapshot and the walk is
				// tried again.
				if(i < cntBox) {
					CopyData(aaData, aaData0);
					continue;
				}

				CGV.SetArray(colorOrder, cntColor, 0);
				
				// recolour the other cells so that none matches a neighbour
				for(j=1; j<MY; j++) {
					for(int k=0; k<MX; k++) {
						if(aaEnd[j][k] >= 0) {
							continue;
						}

						Arrays.fill(colorCount, 0);
						// The upward neighbour is counted only from row 2 down, so row 0's -1
						// slots are never used as an index.
						if(j > 1) {colorCount[aaData[j-1][k]]++;}
						if(k > 0) {colorCount[aaData[j][k-1]]++;}
						if(j < MY-1) {colorCount[aaData[j+1][k]]++;}
						if(k < MX-1) {colorCount[aaData[j][k+1]]++;}

						CGV.RandArray(colorOrder, cntColor, null);
						// The first colour in the shuffled order that no neighbour uses is chosen.
						// If all are used, the cell keeps its colour.
						for(i=0; i<cntColor; i++) {
							if(colorCount[colorOrder[i]] == 0) {
								aaData[j][k] = colorOrder[i];
								break;
							}
						}
					}
				}
				
				// search for another way to trace the chain; if one exists, lay it again
				int n = 0;
				for(j=1; j<MY; j++) {
					for(int k=0; k<MX; k++) {
						// Only cells that have the chain's first colour can start another trace.
						if(aaData[j][k] < 0 || aaData[j][k] != aaData[0][0]) {
							continue;
						}

						Arrays.fill(colorCount, 0);
						aaCheck[0][0] = k;
						aaCheck[0][1] = j;
						
						// This is a backtracking search where colorCount[i] counts the directions
						// already tried from step i. When a step exhausts all 4, its counters are
						// cleared and step i-1 moves on to its next direction.
						for(i=0; i<cntBox-1; i++) {
							// Exhausting step 0 ends the search for this start cell, leaving i at
							// 0.
							if(colorCount[i] == 4) {
								if(i == 0 && colorCount[0] >= 4) {
									break;
								}

								for(int m=i; m<cntBox-1; m++) {
									colorCount[m] = 0;
								}
								colorCount[i-1]++;
								i -= 2;
								continue;
							}

							// Tries direction f from the current step toward a neighbour that has
							// the next chain colour. When no such neighbour exists, the direction
							// counter is advanced and the same step is retried.
							int x2 = aaCheck[i][0], y2 = aaCheck[i][1], f = colorCount[i];

							if(f == 0 && y2 > 1 && aaData[y2-1][x2] == aaData[0][i+1]) {y2--;}
							else if(f == 1 && x2 > 0 && aaData[y2][x2-1] == aaData[0][i+1]) {x2--;}
							else if(f == 2 && y2 < MY-1 && aaData[y2+1][x2] == aaData[0][i+1]) {y2++;}
							else if(f == 3 && x2 < MX-1 && aaData[y2][x2+1] == aaData[0][i+1]) {x2++;}
							else {
								// Decrementing i here cancels the loop's increment, so the same
								// step is evaluated again.
								colorCount[i]++;
								i--;
								continue;
							}
							
							aaCheck[i+1][0] = x2;
							aaCheck[i+1][1] = y2;
						}
						
						// A complete trace that uses any cell off the laid path means the puzzle
						// is ambiguous. Setting n to 100 makes the generator lay the chain again.
						if(i == cntBox-1) {
							for(i=0; i<cntBox; i++) {
								int x2 = aaCheck[i][0], y2 = aaCheck[i][1];
								if(aaEnd[y2][x2] < 0) {
									break;
								}
							}
							
							if(i < cntBox) {
								n = 100;
								break;
							}
						}
					}
					
					if(n >= 100) {
						break;
					}
				}
				
				// Reaching this point means no alternative trace was found, so the board is
				// accepted only if CGV.CheckAllLink passes.
				if(n < 100) {
					if(CGV.CheckAllLink(aaData, MX, MY)) {
						cntHelp = 0;
						for(j=1; j<MY; j++) {
							for(i=0; i<MX; i++) {
								aaPicMask[j][i].m_isShow = false;
								
								if(aaData[j][i] < 0) {
									continue;
								}
								
								// Non-path cells are numbered in scan order, and each help step
								// later masks the next rank.
								if(aaEnd[j][i] == -1) {
									aaEnd[j][i] = cntHelp++;
								}
								else {
									aaEnd[j][i] = -1;
								}
							}
						}						
						// Random swaps between non-path cells shuffle the help ranks, so the hints
						// reveal cells in a random order.
						for(j=1; j<MY; j++) {
							for(i=0; i<MX; i++) {
								int x2 = CGV.Rand(MX), y2 = 1+CGV.Rand(MY-1);
								if(j == y2 && i == x2 || aaEnd[j][i] < 0 || aaEnd[y2][x2] < 0) {
									continue;
								}
								
								n = aaEnd[j][i];
								aaEnd[j][i] = aaEnd[y2][x2];
								aaEnd[y2][x2] = n;
							}
						}
						return;
					}
					else {
						// Leaves the inner loop, so the outer loop regenerates the chain colours
						// and the board.
						break;
					}
				}
			}
		}
	}
	
	@Override
	public boolean SetData() {
		// The first call initialises, the next builds the puzzle and sets the flag to 200, and the
		// third call finishes setup and returns true.
		if(m_flagDataRun == 0) {
			super.SetData();

			m_flagDataRun = 1;
			SetData0();
			
			return false;
		}
		else if(m_flagDataRun > 100) {
			// Hints are based on the number of non-path cells. For example, 40 such cells with
			// modeSelect 1 give 40/3-2 = 11.
			btnHelp.SetMaxHelp(cntHelp/3 - CGV.modeSelect*2);
			btnHelp.SetStart();
			
			UpdateData();
			m_flagDataRun = 0;

			btnHelp.btnHelp.SetFlag(0);
			isShowHelp = false;
			
			return true;
		}
		else {
			m_flagDataRun = 200;
			// Gives 4+modeSelect boxes, and mode 4 is capped at MX. For example, mode 0 gives 4
			// boxes and mode 3 gives 7.
			cntBox = CGV.modeSelect == 4 ? MX : MX-3+CGV.modeSelect;
			
			_SetData();
			
			// Centres the target row horizontally. For example, 5 boxes span 5×68 = 340 pixels, so
			// they start at (wGame-340)/2.
			int n = (CGV.wGame - cntBox*space)/2;
			for(int i=0; i<MX; i++) {
				if(i < cntBox) {
					SetChildPos(aaPicBack[0][i], n + space*i, 70);
					aaPicBack[0][i].m_isShow = true;
					
					// The frame uses end caps at both ends of the row and straight pieces in
					// between.
					if(i == 0) {
						aaPicBox[0][i].m_bmpArea = aBmpMain[11];
						aaPicBox[0][i].rotation = 90;
					} 
					else if(i == cntBox - 1) {
						aaPicBox[0][i].m_bmpArea = aBmpMain[11];
						aaPicBox[0][i].rotation = -90;
					} 
					else {
						aaPicBox[0][i].m_bmpArea = aBmpMain[12];
						aaPicBox[0][i].rotation = 90;
					} 
				} 
				else {
					aaPicBack[0][i].m_isShow = false;
				}
				aaPicMask[0][i].m_isShow = false;
			}
			for(int j=1; j<MY; j++) {
				for(int i=0; i<MX; i++) {
					aaPicMask[j][i].m_isShow = false;
				}
			}
			for(int i=0; i<MX; i++) {
				aaPicBox[1][i].m_isShow = false;
			}
		}
		
		return false;
	}
	
	

	/**
	 * Copies b into a, so the destination comes first.
	 */
	public void CopyData(int a[][], int b[][]) {
		for(int j=0; j<MY; j++) {
			for(int i=0; i<MX; i++) {
				a[j][i] = b[j][i];
			}
		}
	}
	
	public void UpdateData() {
		for(int j=0; j<MY; j++) {
			for(int i=0; i<MX; i++) {
				// Adding 1 maps -1 (empty) to the grey bitmap and colour c to aBmpMain[c+1].
				aaPicBack[j][i].m_bmpArea = aBmpMain[aaData[j][i]+1];
			} 
		} 
	} 

	
	/**
	 * Runs only on a flag change. It applies the new state and restarts the state timer with that
	 * state's duration.
	 */
	public void UpdateFlag() {
		if(m_flagMain == m_flagNext) {
			return;
		}

		m_flagMain = m_flagNext;

		switch(m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
			
		case 100:
			// State 100 is play, and it gets a long timeout so that Timer never leaves it.
			m_timeFlag = 10000*1000;
			break;
			
		// State 10000 is the solved state. It reports 9999 to CGameMain and sets the help button's
		// flag to 2.
		case 10000:
			m_timeFlag = 100;
			
			CGameMain.m_flagNext = 9999;
			
			btnHelp.btnHelp.SetFlag(2);
			break;
			
		case 20000:
			CGameMain.m_flagNext = 19999; 
			break;
			
		default: break;
		}
		
		m_ctimeFlag.Set(0, m_timeFlag);
	}

	/**
	 * Acts only when the state is stable and its timer has run out. This is what moves the intro
	 * state 1 into play state 100.
	 */
	public void Timer() {
		if(m_flagMain != m_flagNext) {
			return;
		}

		int timeNow = m_ctimeFlag.Get();

		if(timeNow != m_timeFlag) {
			return;
		}

		switch(m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
			
		default: break;
		} 
	}
	
	@Override
	public void OnPaint(Point pt) {
		// Timer runs before UpdateFlag, so a change Timer requests is applied in the same frame.
		Timer();
		UpdateFlag();

		super.OnPaint(pt);
		
		if(isShowHelp && !btnHelp.isShowHelp) {
			isShowHelp = false;
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until the game has entered a positive state.
		if(m_flagMain <= 0) {
			return;
		}
		
		super.OnMessage(pt, message, p1, p2);
		
		// While help is shown, input is absorbed. On the first such message, the selection is
		// cleared and the cells whose rank is below the current hint count are masked.
		if(btnHelp.isShowHelp) {
			if(!isShowHelp) {
				isShowHelp = true;
				
				for(int i=0; i<MX; i++) {
					aaPicBox[1][i].m_isShow = false;
				}
				SetData0();
				
				UpdateData();
				
				for(int j=1; j<MY; j++) {
					for(int i=0; i<MX; i++) {
						// Each hint masks one more non-path cell. For example, with m_nowHelp 3,
						// the cells ranked 0, 1 and 2 are faded in.
						if(aaEnd[j][i] >= 0 && aaEnd[j][i] < btnHelp.m_nowHelp) {
							aaPicMask[j][i].m_isShow = true;
							aaPicMask[j][i].SetBlend(0, 160, 1000);
						}
					}
				}
			}
			
			return;
		}
		else {
			isShowHelp = false;
		}

		
		// Restarting regenerates the board in place and sets both flags straight to play state
		// 100.
		if(CGV.IsMouseDown(btnRe)) {
			for(int i=0; i<MX; i++) {
				aaPicBox[1][i].m_isShow = false;
			}
			SetData0();
			_SetData();
			UpdateData();
			btnHelp.btnHelp.SetFlag(0);
			m_flagMain = 100;
			m_flagNext = 100;
			
			CGameMain.SetFlag100();
			
			isShowHelp = false;
			
			return;
		}
		

		if(m_flagMain == 100) {
			if(message == 2 || message == 1) {
				int x = 0, y = 0;
				
				// Masked cells are skipped, so hinted-out cells cannot be selected. When no
				// unmasked cell is hit, x ends at MX.
				for(y=1; y<MY; y++) {
					for(x=0; x<MX; x++) {
						if(aaPicMask[y][x].m_isShow) {
							continue;
						}
						
						// The hit box is one cell pitch square, measured from the cell's position.
						if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space)) {
							break;
						}
					}
					if(x < MX) {
						break;
					}
				}
				
				if(x >= MX) {
					return;
				}
				
				if(message == 2) {
					for(int i=0; i<MX; i++) {
						aaPicBox[1][i].m_isShow = false;
					}
					
					// Message 2 starts a new path at the hit cell. The previous path pieces are
					// hidden first.
					anSelect[0] = x;
					anSelect[1] = y;
					anSelect[2] = 1; // number of selected;
					anSelect[3] = -1; // dir
					
					aaPicBox[1][0].m_isShow = true;
					aaPicBox[1][0].m_bmpArea = aBmpMain[10];
					aaPicBox[1][0].rotation = 0;
					aaPicBox[1][0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
					
					aaSelect[0][0] = x;
					aaSelect[0][1] = y;
					aaSelect[0][2] = aaData[y][x];
					
					effFocus.SetFlash(1, 0, 1000*800000, aBmpMain[9], 400*1000f, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
					
					for(int i=0; i<cntBox; i++) {
						aEffError[i].m_isShow = false;
					}
					
					for(int i=0; i<anSelect[2]; i++) {
						// At the start only the first cell is compared with the chain's first
						// colour, and a mismatch flashes an error on it.
						if(aaSelect[i][2] != aaData[0][i]) {
							x = aaSelect[i][0];
							y = aaSelect[i][1];
							aEffError[i].SetFlash(1, 0, 1000*800000, aBmpMain[6], 400*1000f, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0, 128, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
						}
					}
				}
				
				else {
					// Extending requires an active selection and a hit cell at Manhattan distance
					// exactly 1 from the last one.
					if(anSelect[0] <= -1 || message != 1 || (x == anSelect[0] && y == anSelect[1]) || Math.abs(x - anSelect[0]) + Math.abs(y - anSelect[1]) != 1) {
						return;
					}
					
					int i = 0;
					for(i=0; i<anSelect[2]; i++) {
						if(aaSelect[i][0] == x && aaSelect[i][1] == y) {
							break;
						}
					}
					
					// Moving onto a cell already in the path does not shorten the path. It only
					// hides the focus.
					if(i < anSelect[2]) {
						effFocus.m_isShow = false;
						return;
					}
					
					// Computes the direction of this step in the same 0 up, 1 left, 2 down, 3
					// right coding.
					int f = 0;
					if(y < anSelect[1]) f = 0;
					else if(x < anSelect[0]) f = 1;
					else if(y > anSelect[1]) f = 2;
					else f = 3;
					
					if(anSelect[2] == 1) {
						aaPicBox[1][0].m_bmpArea = aBmpMain[11];
						aaPicBox[1][0].rotation = f*-90;
					} 
					else {
						// Flips the previous step's direction into the side that faces back toward
						// the previous cell. If the new step continues straight, the last piece
						// becomes a straight piece; otherwise it becomes a corner.
						anSelect[3] = (anSelect[3] + 2)%4;
						if((anSelect[3]+2)%4 == f) {
							aaPicBox[1][anSelect[2]-1].m_bmpArea = aBmpMain[12];
							aaPicBox[1][anSelect[2]-1].rotation = f*-90;
						} 
						else {
							aaPicBox[1][anSelect[2]-1].m_bmpArea = aBmpMain[13];
							// Corner rotation depends on the unordered pair of sides. For example,
							// moving right and then up gives back side 1 and f=0, which selects
							// rotation 0.
							if((anSelect[3] == 0 && f == 1) || (anSelect[3] == 1 && f == 0)) {
								aaPicBox[1][anSelect[2]-1].rotation = 0;
							} 
							else if((anSelect[3] == 1 && f == 2) || (anSelect[3] == 2 && f == 1)) {
								aaPicBox[1][anSelect[2]-1].rotation = -90;
							}
							else if((anSelect[3] == 2 && f == 3) || (anSelect[3] == 3 && f == 2)) {
								aaPicBox[1][anSelect[2]-1].rotation = 180;
							}
							else if((anSelect[3] == 3 && f == 0) || (anSelect[3] == 0 && f == 3)) {
								aaPicBox[1][anSelect[2]-1].rotation = 90;
							}
						}
					}

					aaSelect[anSelect[2]][2] = aaData[y][x];
					aaSelect[anSelect[2]][0] = x;
					aaSelect[anSelect[2]][1] = y;

					aaPicBox[1][anSelect[2]].m_isShow = true;
					aaPicBox[1][anSelect[2]].m_bmpArea = aBmpMain[11];
					// The new end cap is rotated to point back toward the previous cell.
					aaPicBox[1][anSelect[2]].rotation = (f+2)*-90;
					aaPicBox[1][anSelect[2]].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
					
					effFocus.SetFlash(1, 0, 1000*800000, aBmpMain[16], 400*1000f, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 255, (f+2)*-90, (f+2)*-90, 1.0f, 1.0f, 1.0f, 1.0f);
					
					anSelect[0] = x;
					anSelect[1] = y;
					anSelect[2]++; // number
					anSelect[3] = f; // dir
					
					// Once the path reaches the chain's length, the selection is closed. The path
					// wins when it matches the chain either forwards or reversed.
					if(anSelect[2] == cntBox) {
						SetData0();
						
						for(i=0; i<cntBox; i++) {
							if(aaSelect[i][2] != aaData[0][i]) {
								break;
							}
						}
						if(i >= cntBox) {
							m_flagNext = 10000;
						}
						
						// Compares the path in reverse order, so tracing the chain from its last
						// colour also counts.
						for(i=0; i<cntBox; i++) {
							if(aaSelect[cntBox-i-1][2] != aaData[0][i]) {
								break;
							}
						}
						if(i >= cntBox) {
							m_flagNext = 10000;
						}
					}
					
					for(i=0; i<cntBox; i++) {
						aEffError[i].m_isShow = false;
					}
					
					// Error flashes compare the path only in forward order, against the chain
					// position of each step.
					for(i=0; i<anSelect[2]; i++) {
						if(aaSelect[i][2] != aaData[0][i]) {
							x = aaSelect[i][0];
							y = aaSelect[i][1];
							aEffError[i].SetFlash(1, 0, 1000*800000, aBmpMain[6], 400*1000f, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0, 128, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
						}
					}
				}
			}
			else if(message == -1) {
				// Message -1 hides the focus flash, but only while a selection is active.
				if(anSelect[0] >= 0) {
					effFocus.m_isShow = false;
				}
			}
		}
	}
}
