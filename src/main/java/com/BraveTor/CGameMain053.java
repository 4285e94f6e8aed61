/*
 * Runs one grid puzzle screen: a seeded generator fills a 6 by 8 board of signed counts, and the
 * player drags a count from a cell across adjacent cells of the opposite unit sign, flipping each
 * and spending one per step. aaData holds the board, UpdateData repaints cells and digits from it,
 * and each finished drag stores a snapshot through SaveData so the undo button can step back with
 * LoadData. SetData is called repeatedly until it returns true: the first call resets, the second
 * generates a board, the third paints it and stores the first snapshot. OnPaint drives the Timer
 * and UpdateFlag state machine, and OnMessage handles help, undo and the down, move and up
 * touches.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain053 extends CGameMainBase {
	CGameRand m_cRand = new CGameRand();
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2,
			false, false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2,
			false, false);
	/**
	 * Index of the current snapshot and of the oldest one still held in aaaSave; undo never goes
	 * below minSave.
	 */
	int nowSave, minSave;
	int MX = 6;
	int MY = 8;
	/**
	 * Cell size in pixels; each box is a 4 by 4 bitmap scaled by space/4 = 20 to fill 80 pixels,
	 * so the board is 480 by 640.
	 */
	int space = 80;
	Bitmap bmpBack = ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox = ImageHW.CreateBmp(4, 4);
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);
	CUiPic aaPicBox[][] = new CUiPic[MY][MX];
	CUiText aaTxtBox[][] = new CUiText[MY][MX];
	/**
	 * Board values: a positive cell shows the box colour and a negative one the background, a
	 * magnitude above 1 is a count shown as magnitude minus 1, and after generation every cell off
	 * the paths is -1.
	 */
	int aaData[][] = new int[MY][MX];
	int aaData2[][] = new int[MY][MX];
	/**
	 * Scratch grid for the connectivity flood fill in SetData.
	 */
	int aaData0[][] = new int[MY][MX];
	// 撤销用的历史记录
	int aaaSave[][][] = new int[1000][MY][MX];
	CUiEffect aEffError[] = new CUiEffect[5];
	CUiPic picSelect = new CUiPic(0xFFFFFFFF);
	CUiText txtSelect = new CUiText(50.0F, 0, 1);
	/**
	 * Seed cells picked by the generator: x, y and the negative value placed there.
	 */
	int aaBox[][] = new int[20][3];
	int dirOrder[] = { 0, 1, 2, 3 };
	int baseRgb[] = new int[3];
	int colorBack = 0, colorBox = 0, colorPos = 0, colorNeg = 0;
	int m_timePlayPre = -1;
	boolean isShowHelp = false;
	Point ptDown = new Point();
	/**
	 * Offset of the touch from the grabbed cell's corner, so the dragged piece keeps its place
	 * under the finger.
	 */
	Point ptSpace = new Point();
	Point ptCheck = new Point();
	/**
	 * Current drag: x and y of the cell the carried count is on, and its signed value; x of -1
	 * means no drag.
	 */
	int anSelect[] = new int[3];
	
	public CGameMain053() {	// 构造方法，在该类被new的时候运行
		m_picBack.SetBmp(0xFFFFFFFF);	// 设置UipIC的Bitmap
		m_picBack.m_bmpArea = bmpBack;
		m_picBack.fScaledX = CGV.wGame / 4;	// 设置放大率
		m_picBack.fScaledY =  200;
		//
		for (int j=0; j<MY; j++) {
			for (int i=0; i<MX; i++) {
				aaPicBox[j][i] = new CUiPic(0xFFFFFFFF);
				aaPicBox[j][i].m_bmpArea = bmpBox;
				aaPicBox[j][i].fScaledX = space/4;
				aaPicBox[j][i].fScaledY = space/4;
				Add(aaPicBox[j][i], space*i+0, space*j+70);
				aaTxtBox[j][i] = new CUiText(50.0F, 0xFF00FFFF, 1);
				aaPicBox[j][i].Add(aaTxtBox[j][i], 40, 60);
			}
		}
		//
		for (int i=0; i<5; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		Add(picSelect, 0, 0);
		picSelect.fScaledX = space/4;
		picSelect.fScaledY = space/4;
		picSelect.Add(txtSelect, 40, 60);
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	/**
	 * Hides the dragged piece and every flash, the focus flash in slot 4 included; called whenever
	 * a drag ends or another action starts.
	 */
	public void SetData0() {
		picSelect.m_isShow = false;
		for (int i=0; i<5; i++) {
			aEffError[i].m_isShow = false;
		}
	}
	
	// return: true 设置完毕, false 继续迭代
	@Override
	public boolean SetData() {
		// Three calls make a level: with m_flagDataRun at 0 the base reset runs and the flag
		// becomes 1; at 1 a board is generated and the flag becomes 200; above 100 the board is
		// painted, the history restarts and true is returned.
		if (m_flagDataRun != 0) {
			if (m_flagDataRun > 100) {
				UpdateData();
				m_flagDataRun = 0;
				// SaveData increments first, so -1 makes the starting board snapshot 0.
				nowSave = -1;
				anSelect[0] = -1;
				SaveData();
				isShowHelp = false;
				return true;
			}
            m_flagDataRun = 200;
            int lv = CGV.levelSelect / CGameMain.m_cntGame;
            // The seed depends only on mode and level, so a given level always rebuilds the same
            // board from m_cRand.
            m_cRand.SetRandSeed(CGV.modeSelect*10000+lv);
            // Example: mode 1 at lv 10 gives cntBox 6, so 3 negative seeds, and c = 6+20+5 = 31; c
            // is capped at the 48 cells of the grid.
            int cntBox = CGV.modeSelect == 4 ? 12 : CGV.modeSelect * 2 + 4;
            int c = CGV.modeSelect * 6 + 20 + lv / 2;
            if (c > MY * MX) c = MY * MX;
            for (int i = 0; i < 3; i++) {
                baseRgb[i] = m_cRand.Rand(128);
            }
            // Background colour from the random base; colorBox adds 128 to each channel, and
            // colorPos and colorNeg are those two with red and blue swapped, used for digits on
            // box cells and on background cells.
            colorBack = (255 << 24) | baseRgb[0] * (1 << 16) | baseRgb[1] * (1 << 8) | baseRgb[2];
            colorBox = (255 << 24) | (baseRgb[0] + 128) * (1 << 16) | (baseRgb[1] + 128) * (1 << 8) | (baseRgb[2] + 128);
            colorPos = (255 << 24) | baseRgb[2] * (1 << 16) | baseRgb[1] * (1 << 8) | baseRgb[0];
            colorNeg = (255 << 24) | (baseRgb[2] + 128) * (1 << 16) | (baseRgb[1] + 128) * (1 << 8) | (baseRgb[0] + 128);
            ImageHW.FillBmp(bmpBack, colorBack);
            ImageHW.FillBmp(bmpBox, colorBox);
            CGV.SetArray(dirOrder, 4, 0);
            // Each pass builds a candidate board, and any failed check restarts here from an all
            // -1 grid with m_cRand carrying on.
            do {
                int i, j, k;
                for (j = 0; j < MY; j++) {
                    for (i = 0; i < MX; i++) {
                        aaData[j][i] = -1;
                    }
                }
                // n is the total to split among the seeds and m the mean share: in the example n =
                // 34 and m = 11, so the first two seeds get -(5 + Rand(11)), and the last takes
                // the remainder, say -16 after -8 and -10, only if it is at most 2m.
                int n = c + cntBox / 2;
                int m = n / (cntBox / 2);
                for (i = 0; i < cntBox / 2; i++) {
                    // Too little left for a seed, or an oversize remainder below, ends the loop
                    // early and the check after it rebuilds the board.
                    if (n < 4) break;
                    int x = m_cRand.Rand(MX);
                    int y = m_cRand.Rand(MY);
                    // An occupied cell is retried without counting.
                    if (aaData[y][x] != -1) {
                        i--;
                        continue;
                    }
                    //
                    if (i < cntBox / 2 - 1) {
                        aaData[y][x] = -(m / 2 + m_cRand.Rand(m));
                    } else if (n <= m * 2) {
                        aaData[y][x] = -n;
                    } else {
                        break;
                    }
                    //
                    aaBox[i][0] = x;
                    aaBox[i][1] = y;
                    aaBox[i][2] = aaData[y][x];
                    n += aaData[y][x];
                }
                if (i < cntBox / 2) continue;
                // 从每个负格随机延伸出正格
                for (i = 0; i < cntBox / 2; i++) {
                    int x = aaBox[i][0];
                    int y = aaBox[i][1];
                    n = -aaBox[i][2];
                    m = n / 2 + m_cRand.Rand(n / 2);
                    for (j = 0; j < m; j++) {
                        CGV.RandArray(dirOrder, 4, m_cRand);
                        for (k = 0; k < 4; k++) {
                            // Direction codes: 0 up, 1 left, 2 down, 3 right; the first free one
                            // in the order CGV.RandArray leaves in dirOrder is taken.
                            if (dirOrder[k] == 0 && y > 0 && aaData[y - 1][x] == -1) {
                                n--;
                                y--;
                                aaData[y][x] = 1;
                                break;
                            } else if (dirOrder[k] == 1 && x > 0 && aaData[y][x - 1] == -1) {
                                n--;
                                x--;
                                aaData[y][x] = 1;
                                break;
                            } else if (dirOrder[k] == 2 && y < MY - 1 && aaData[y + 1][x] == -1) {
                                n--;
                                y++;
                                aaData[y][x] = 1;
                                break;
                            } else if (dirOrder[k] == 3 && x < MX - 1 && aaData[y][x + 1] == -1) {
                                n--;
                                x++;
                                aaData[y][x] = 1;
                                break;
                            }
                        }
                        // No free neighbour: the walk stops short and the board is rejected below.
                        if (k >= 4) {
                            if (aaData[y][x] == 1) {
                                aaData[y][x] = n;
                            }
                            break;
                        }
                    }
                    // Rejects a short walk, and also m = 0, where the walk never left the negative
                    // seed.
                    if (j < m || aaData[y][x] != 1) {
                        break;
                    }
                    // Example: a -10 seed walking 6 steps leaves 4 on its last cell, shown as 3.
                    aaData[y][x] = n;
                }
                if (i < cntBox / 2) continue;
                //
				for (i=0, j=1; i<MY; i++) {
					for (k=0; k<MX; k++) {
						if (aaData[i][k] > 0 && j > 0) {
							aaData0[i][k] = 1;
							j = 0;
						} else {
							aaData0[i][k] = aaData[i][k] > 0 ? 0 : -1;
						}
					}
				}
				// Each sweep turns every 1 into 2 and its unvisited positive neighbours into 1,
				// repeating until a sweep finds no 1.
				do {
					// 从第一个正格扩散标记相连的正格
					for (i=0, j=0; i<MY; i++) {
						for (k=0; k<MX; k++) {
							if (aaData0[i][k] == 1) {
								aaData0[i][k] = 2;
								j = 1;
								//
								if (i > 0 && aaData0[i-1][k] == 0) aaData0[i-1][k] = 1;
								if (k > 0 && aaData0[i][k-1] == 0) aaData0[i][k-1] = 1;
								if (i < MY-1 && aaData0[i+1][k] == 0) aaData0[i+1][k] = 1;
								if (k < MX-1 && aaData0[i][k+1] == 0) aaData0[i][k+1] = 1;
							}
						}
					}
				} while (j != 0);
				// find first 0-grid
				for (i=0; i<MY; i++) {
					for (k=0; k<MX; k++) {
						if (aaData0[i][k] == 0)
							break;
					}
					if (k < MX)
						break;
				}
				if (i < MY)
					continue;
				// ok
				return false;
			} while (true);
		}
		super.SetData();
		m_flagDataRun = 1;
		SetData0();
		return false;
	}
	
	/**
	 * Copies a full MY by MX grid element by element, so snapshots hold their own values rather
	 * than rows of aaData.
	 */
	public void CopyData(int dst[][], int src[][]) {
		for (int j=0; j<MY; j++) {
			for (int i=0; i<MX; i++) {
				dst[j][i] = src[j][i];
			}
		}
	}

	/**
	 * Stores aaData as the next snapshot and sets the undo button to flag 2 when nowSave is the
	 * oldest snapshot held, else 0.
	 */
	public void SaveData() {
		nowSave++;
		// Ring of 1000 snapshots: after save number 1005, only saves 6 to 1005 remain, and save
		// 1005 sits in slot 5.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave%1000;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	/**
	 * Restores snapshot n, clamped to minSave: undo at snapshot 0 reloads snapshot 0 again.
	 */
	public void LoadData(int n) {
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n %= 1000;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	// return: true 没有剩余正格
	public boolean CheckFinish() {
		for (int j=0; j<MY; j++) {
			for (int i=0; i<MX; i++) {
				if (aaData[j][i] > 0)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds every cell's picture and digit from aaData: magnitude 1 shows no digit, so 5 shows
	 * a box with 4 and -1 an empty background cell.
	 */
	public void UpdateData() {
		for (int j=0; j<MY; j++) {
			for (int i=0; i<MX; i++) {
				int n = Math.abs(aaData[j][i]);
				if (aaData[j][i] > 0) {
					aaPicBox[j][i].m_bmpArea = bmpBox;
					if (n == 1)
						aaTxtBox[j][i].SetText("");
					else {
						aaTxtBox[j][i].SetColor(colorPos);
						aaTxtBox[j][i].SetInt(n-1);
					}
				} else if (aaData[j][i] < 0) {
					aaPicBox[j][i].m_bmpArea = null;
					if (n == 1)
						aaTxtBox[j][i].SetText("");
					else {
						aaTxtBox[j][i].SetColor(colorNeg);
						aaTxtBox[j][i].SetInt(n-1);
					}
				} else {
					aaPicBox[j][i].m_bmpArea = null;
					aaTxtBox[j][i].SetText("");
				}
			}
		}
	}

	// 更新 menu flag
	public void UpdateFlag() {
		// Applies a pending m_flagNext once and restarts m_ctimeFlag with that state's duration;
		// state 100 gets a huge duration so play does not time out.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100: // 游戏状态
				m_timeFlag = 10000000; // 很大就行
				btnHelp.SetFlag(0);
				break;
			case 200:
				m_timeFlag = 333;
				break;
			case 10000: // 通关状态，设置时间
				m_timeFlag = 100;
				// Also posts 9999 to the static CGameMain.m_flagNext and sets the help button to
				// flag 2.
				CGameMain.m_flagNext = 9999;
				btnHelp.SetFlag(2);
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	// 计时到后切换状态
	public void Timer() {
		// Acts only when the state has settled and m_ctimeFlag reports exactly m_timeFlag; leaving
		// 200 also repaints the board.
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					// 状态转入 100 (游戏状态)
					m_flagNext = 100;
					break;
				case 200:
					m_flagNext = 100;
					UpdateData();
					break;
				// 通关时状态
				case 10000:
					m_flagNext = 10001;
					break;
				default:
					// 不用做
				}
			}
		}
	}
	
	// 主程绘画
	@Override
	public void OnPaint(Point pt) {
    	// While dragging, the lifted piece follows the touch, keeping the offset stored in
    	// ptSpace.
    	if (anSelect[0] >= 0 ) {
    		picSelect.m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
    	}
        // Timer may set m_flagNext, and UpdateFlag applies it in the same frame.
        Timer();
        UpdateFlag();
		super.OnPaint(pt);
	}
	

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		int i = 0, j, x = 0, y = 0;
		if (m_flagMain <= 0) return;	// 非游戏状态，不处理
		super.OnMessage(pt, message, p1, p2);
		// Help lasts while held: any -1 message clears it, the help button sets it again, and the
		// change from shown to hidden removes the overlay.
		boolean isShowHelpPre = isShowHelp;
		if (message == -1) {
			isShowHelp = false;
		}
        if (CGV.IsMouseDown(btnHelp)) {
        	SetData0();
        	// Slot 0 puts bmpBack over the grid area starting at cell 0,0, and isShowHelp blocks
        	// play below.
        	aEffError[0].SetMove2(2, 0, 1000, bmpBack, aaPicBox[0][0].m_ptPos.x, aaPicBox[0][0].m_ptPos.y, aaPicBox[0][0].m_ptPos.x, aaPicBox[0][0].m_ptPos.y, 0, 255, 0, 0, MX*space/4, MY*space/4, MX*space/4, MY*space/4);

        	isShowHelp = true;
        	UpdateData();
        }
		if (isShowHelpPre && !isShowHelp) {
			aEffError[0].m_isShow = false;
        	UpdateData();
		} else
        if (CGV.IsMouseDown(btnPre)) {
			SetData0();
			LoadData(nowSave-1);
			UpdateData();
			anSelect[0] = -1;
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
        	UpdateData();
        } else
        if (!isShowHelp && m_flagMain == 100) {
        	// Hit-tests the touch against each 80 by 80 cell; i < MX and j < MY after the loops
        	// mean a cell was found.
        	if (message == 2 && anSelect[0] < 0) {	// mouse down
        		for (j=0; j<MY; j++) {
        			for (i=0; i<MX; i++) {
        				if (CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space)) {
        					x = i;
        					y = j;
        					break;
        				}
        			}
        			if (i < MX) {
        				break;
        			}
        		}
        		if (j < MY) {
    				// Cells of magnitude 0 or 1 carry no count to drag and only flash red.
    				if (Math.abs(aaData[y][x]) <= 1) {
    					aEffError[0].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
    				} else {
    					CopyData(aaData2, aaData);
    					// 是否存在相邻格子为反值
    					for (i=0; i<4; i++) {
							if (aaData[y][x] > 0) {
	    						if (i == 0 && y > 0 && aaData[y-1][x] == -1)
	    							break;
	    						if (i == 1 && x > 0 && aaData[y][x-1] == -1)
	    							break;
	    						if (i == 2 && y < MY-1 && aaData[y+1][x] == -1)
	    							break;
	    						if (i == 3 && x < MX-1  && aaData[y][x+1] == -1)
	    							break;
	    					} else {
	    						if (i == 0 && y > 0 && aaData[y-1][x] == 1)
	    							break;
	    						if (i == 1 && x > 0 && aaData[y][x-1] == 1)
	    							break;
	    						if (i == 2 && y < MY-1 && aaData[y+1][x] == 1)
	    							break;
	    						if (i == 3 && x < MX-1  && aaData[y][x+1] == 1)
	    							break;
	    					}
    					}
    					if (i < 4) {
							// Lifts the count: picSelect carries it with its digit, and the cell
							// itself drops to 1 or -1 of the same sign.
							anSelect[0] = x;
							anSelect[1] = y;
							anSelect[2] = aaData[y][x];
							ptDown.set(CGV.msgPt.x, CGV.msgPt.y);
							ptSpace.set(CGV.msgPt.x-aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-aaPicBox[y][x].m_ptPos.y);
	    					aEffError[4].SetFlash(1, 1000, 800000000, bmpFocus, 400000.0F, aaPicBox[y][x].m_ptPos.x-7, aaPicBox[y][x].m_ptPos.y-7, aaPicBox[y][x].m_ptPos.x-7, aaPicBox[y][x].m_ptPos.y-7, 0, 255, 0, 0, 1.34285F, 1.34285F, 1.34285F, 1.34285F);
	    					picSelect.m_bmpArea = anSelect[2] > 0 ? bmpBox : bmpBack;
	    					txtSelect.SetColor(anSelect[2] > 0 ? colorPos : colorNeg);
	    					txtSelect.SetInt(Math.abs(aaData[y][x])-1);
	    					aaData[y][x] = anSelect[2] > 0 ? 1 : -1;
	    					UpdateData();
	    					picSelect.m_isShow = true;
	    				} else {
	    					// No move is possible, so every neighbour inside the grid flashes red.
	    					if (y > 0) {
	    						aEffError[0].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y-1][x].m_ptPos.x, aaPicBox[y-1][x].m_ptPos.y, aaPicBox[y-1][x].m_ptPos.x, aaPicBox[y-1][x].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
	    					}
	    					if (x > 0) {
	    						aEffError[1].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y][x-1].m_ptPos.x, aaPicBox[y][x-1].m_ptPos.y, aaPicBox[y][x-1].m_ptPos.x, aaPicBox[y][x-1].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
	    					}
	    					if (y < MY-1) {
	    						aEffError[2].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y+1][x].m_ptPos.x, aaPicBox[y+1][x].m_ptPos.y, aaPicBox[y+1][x].m_ptPos.x, aaPicBox[y+1][x].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
	    					}
	    					if (x < MX-1) {
	    						aEffError[3].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y][x+1].m_ptPos.x, aaPicBox[y][x+1].m_ptPos.y, aaPicBox[y][x+1].m_ptPos.x, aaPicBox[y][x+1].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
	    					}
	    				}
        			}
        		}
        	} else
        	if (message == 1 && anSelect[0] >= 0) {	// mouse move
    			// Uses the centre of the dragged piece, not the touch point, to pick the cell
    			// beneath it.
    			ptCheck.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
        		for (j=0; j<MY; j++) {
        			for (i=0; i<MX; i++) {
        				if (CGV.IsInRect2(ptCheck.x+space/2, ptCheck.y+space/2, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space)) {
        					x = i;
        					y = j;
        					break;
        				}
        			}
        			if (i < MX) {
        				break;
        			}
        		}
        		if (j < MY && (x != anSelect[0] || y != anSelect[1])) {	// 在范围内，且与原格子不同
        			// A jump of more than one cell is ignored and the drag continues.
        			if (Math.abs(x-anSelect[0]) + Math.abs(y-anSelect[1]) > 1) {
        				return;
        			}
        			// A valid step lands on the opposite unit sign: the cell flips to the carried
        			// sign and the count moves one toward zero, so -3 becomes -2 and shows 1.
        			if ((anSelect[2] < 0 && aaData[j][i] == 1) || (anSelect[2] > 0 && aaData[j][i] == -1)) {
						anSelect[0] = x;
						anSelect[1] = y;
						anSelect[2] = anSelect[2] > 0 ? anSelect[2]-1 : anSelect[2]+1;
						aaData[y][x] = anSelect[2] > 0 ? 1 : -1;
						txtSelect.SetInt(Math.abs(anSelect[2])-1);
						// With count left, the drag goes on only if a further step exists;
						// otherwise the remainder is dropped on this cell and the move is saved.
						if (Math.abs(anSelect[2]) != 1) {
        					for (i=0; i<4; i++) {
        						// 是否存在相邻格子为反值
								if (aaData[y][x] > 0) {
		    						if (i == 0 && y > 0 && aaData[y-1][x] == -1)
		    							break;
		    						if (i == 1 && x > 0 && aaData[y][x-1] == -1)
		    							break;
		    						if (i == 2 && y < MY-1 && aaData[y+1][x] == -1)
		    							break;
		    						if (i == 3 && x < MX-1  && aaData[y][x+1] == -1)
		    							break;
		    					} else {
		    						if (i == 0 && y > 0 && aaData[y-1][x] == 1)
		    							break;
		    						if (i == 1 && x > 0 && aaData[y][x-1] == 1)
		    							break;
		    						if (i == 2 && y < MY-1 && aaData[y+1][x] == 1)
		    							break;
		    						if (i == 3 && x < MX-1  && aaData[y][x+1] == 1)
		    							break;
		    					}
							}
        					if (i < 4) {
	    						aEffError[4].SetFlash(1, 1000, 800000000, bmpFocus, 400000.0F, aaPicBox[y][x].m_ptPos.x-7, aaPicBox[y][x].m_ptPos.y-7, aaPicBox[y][x].m_ptPos.x-7, aaPicBox[y][x].m_ptPos.y-7, 0, 255, 0, 0, 1.34285F, 1.34285F, 1.34285F, 1.34285F);	// 闪
        					} else {
    							aaData[anSelect[1]][anSelect[0]] = anSelect[2];
        						SetData0();
        						anSelect[0] = -1;
        						SaveData();
        					}
						} else {
							// 检查是否完成通关
							SetData0();
							anSelect[0] = -1;
							if (CheckFinish()) {
								m_flagNext = 10000;
							}
							SaveData();
						}
						UpdateData();
        			} else {
        				// 错误
        				y = anSelect[1];
        				x = anSelect[0];
        				SetData0();
        				aEffError[0].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
        				aEffError[1].SetFlash(0, 0, 1000, bmpError, 1.0F, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, 0, 255, 0, 0, 1.33333F, 1.33333F, 1.33333F, 1.33333F);
						aaData[anSelect[1]][anSelect[0]] = anSelect[2];
        				anSelect[0] = -1;
        				SaveData();
						UpdateData();
        			}
        		}
        	} else
        	if (message == -1 && anSelect[0] >= 0) {	// mouse up
				// Releasing drops the remaining count on the cell the piece last reached and
				// records a snapshot.
				aaData[anSelect[1]][anSelect[0]] = anSelect[2];
				SetData0();
        		anSelect[0] = -1;
        		SaveData();
        		UpdateData();
        	}
        }
	}

}
