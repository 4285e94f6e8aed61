/*
 * Runs one gem-sliding puzzle round on a 6x8 grid: the player drags a gem along its row or column,
 * and on release rows or columns of three or more matching gems are cleared in numbered combos,
 * the gems above fall, and the check repeats until nothing matches. A cleared count that reaches
 * 48 leads to state 10000, otherwise to 20000. OnMessage turns touches into moves on m_cData and
 * starts the cascade. OnPaint drives each frame: it plays the hint replay, calls Timer and
 * UpdateFlag to advance the state machine in m_flagMain/m_flagNext, then draws the dragged gem and
 * its neighbour over the grid. aaCheck, the combo counters and the effect grid are shared state
 * between these steps.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain012 extends CGameMainBase {
	/**
	 * Holds the board in aaData[row][col], where -1 is an empty cell and 0..5 index abmpGem, plus
	 * the saved hint moves and the generated target counts.
	 */
	CGameData012 m_cData = new CGameData012();
	/**
	 * Grid width and height in cells; every array below is sized [MY][MX] and every screen cell is
	 * 80 px square.
	 */
	int MX = 6, MY = 8;

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	/**
	 * Static cell backgrounds; they also serve as the focus targets OnMessage uses to find which
	 * cell was pressed.
	 */
	CUiPic m_aaPicGem[][] = new CUiPic[MY][MX];

	/**
	 * One animated gem sprite per cell; gems are drawn and moved through these, never through
	 * m_aaPicGem.
	 */
	CUiEffect m_aaeffGem[][] = new CUiEffect[MY][MX];

	/**
	 * Extra sprite used only by the hint replay to slide the moved gem across several cells at
	 * once.
	 */
	CUiEffect m_effHelpGem = new CUiEffect();

	int flagMain = 0;

	Bitmap[] abmpGem = new Bitmap[6];

	int aaShow[][] = new int[MY][MX];// 正確寶石位置
	int idxShow = 0;// 最後一步位置

	/**
	 * Gems cleared per combo, indexed by combo id; FlagGemLink fills it and Timer sums it into
	 * nowDisGem.
	 */
	int aDisGem[] = new int[1000];
	int flagData = 0;
	CTimeHW ctimeRun = new CTimeHW();
	int timeRun = 0;

	/**
	 * pre = combos already scored before the current clear step, end = next free combo id, now =
	 * value interpolated between them while the clear animation runs.
	 */
	int nowCombo, preCombo, endCombo, maxCombo;
	int nowDisGem, preDisGem, endDisGem, maxDisGem;
	int nowDisGemSave, nowComboSave;
	int m_timePlayPre = -1;

	/**
	 * Milliseconds given to each combo's dissolve; combos play one after another, so N combos take
	 * N*500 ms.
	 */
	int m_timeGemDis = 500;

	int maxColor;

	/**
	 * Loads the six gem bitmaps and places a background and an effect at x = col*80, y = row*80+70
	 * for every cell.
	 */
	public CGameMain012() {
		abmpGem[0] = ImageHW.GetBmp(R.drawable.gem_1);
		abmpGem[1] = ImageHW.GetBmp(R.drawable.gem_2);
		abmpGem[2] = ImageHW.GetBmp(R.drawable.gem_3);
		abmpGem[3] = ImageHW.GetBmp(R.drawable.gem_4);
		abmpGem[4] = ImageHW.GetBmp(R.drawable.gem_5);
		abmpGem[5] = ImageHW.GetBmp(R.drawable.gem_6);
		for (int j = 0, i; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				// 每列多算一格，形成棋盤格底色
				m_aaPicGem[j][i] = new CUiPic(((j * (MX + 1) + i) % 2 == 0) ? R.drawable.gem_back0 : R.drawable.gem_back1);
				// Adding one extra cell per row keeps neighbours different even though MX is even:
				// row 0 col 0 gives 0 (back0), row 1 col 0 gives 7 (back1).
				Add(m_aaPicGem[j][i], i * 80, j * 80 + 70);
			}
		}
		for (int j = 0, i; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				m_aaeffGem[j][i] = new CUiEffect();
				Add(m_aaeffGem[j][i], i * 80, j * 80 + 70);
			}
		}
		Add(m_effHelpGem, 0, 0);
		Add(m_cTitle, 89, 5);
		Add(m_emp_all, 0, 0);
		Add(btnHelp, 2, 5);
		Add(btnRe, 392, 5);

	}

	/**
	 * Zeroes every combo and cleared-gem counter and the per-combo table; called before each new
	 * cascade so counts start from the first combo.
	 */
	public void ResetTextData() {
		nowCombo = preCombo = endCombo = 0;
		nowDisGem = endDisGem = preDisGem = 0;
		nowDisGemSave = nowComboSave = 0;
		Arrays.fill(aDisGem, 0);

	}

	/**
	 * Builds the round in stages driven by m_flagDataRun and returns true only once both stages
	 * are done: 0 runs the base setup and background, 10 generates the puzzle and ends in 20.
	 */
	@Override
	public boolean SetData() {
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			super.SetData();
			m_picBack.SetBmp(R.drawable.back011);

		} else if (m_flagDataRun == 10) {
			m_emp_all.SetEnable(false);
			// The seed depends only on mode and stage, so the same level always gets the same
			// board and the restart button reproduces it.
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + CGV.levelSelect / CGameMain.m_cntGame);
			//-----------------------------------------------------------
			int cntMove;
			// Example: mode 1 at stage 3 gives 1*4 + 4 + 3/2 = 9 moves for the generator.
			cntMove = CGV.modeSelect * 4 + 4 + ((CGV.levelSelect / CGameMain.m_cntGame) / 2);
			//-----------------------------------------------------------
			timeRun = 0;
			maxColor = 6;
			maxCombo = CGV.modeSelect + 8;
			maxDisGem = 40;
			// The generator below gets the full 6x8 area when mode is at least 3 or the stage is
			// at least 1, otherwise 4x6; maxCombo and maxDisGem are then replaced by what it
			// actually produced.
			ResetTextData();
			//-------------------------------------------------------------
			m_cData.GetData((CGV.modeSelect >= 3 || CGV.levelSelect / CGameMain.m_cntGame >= 1) ? MX : (MX - 2),
					(CGV.modeSelect >= 3 || CGV.levelSelect / CGameMain.m_cntGame >= 1) ? MY : (MY - 2), maxCombo, cntMove);
			// 儲存
			maxCombo = m_cData.cntCombo;
			maxDisGem = m_cData.cntDisGem;

			xyMouseDown.set(-1, -1);
			timeRun = 0;

			UpdateGem();
			flagData = 0;
			UpdateData(flagData);
			isGemChange = false;
			// The help button's step limit is the length of the generated solution, and its shown
			// step count starts at 1.
			btnHelp.SetMaxHelp(m_cData.cntMoveSave);// 建議步數
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();
			isShowHelp = false;

			m_flagDataRun = 20;
		} else {
			return true;
		}

		return false;
	}

	/**
	 * While a clear animation runs in state 200, stores the combo count including the combo now
	 * playing and the gem total with that combo added; nowComboSave stops it from repeating within
	 * one combo.
	 */
	public void UpdateData(int mode) {
		if (mode == 0) {
			if (m_flagMain == 200 && m_timeFlag > 100 && nowCombo < endCombo && nowComboSave < nowCombo + 1) {
				nowComboSave = nowCombo + 1;
				nowDisGemSave = nowDisGem + aDisGem[nowCombo];
			}
		}
	}

	/**
	 * Applies a pending state change once: sets that state's duration in m_timeFlag and restarts
	 * m_ctimeFlag from 0, so Timer's end test measures from the change.
	 */
	public void UpdateFlag() {
		// 有需要才需要設定時間
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			// State 200 keeps the m_timeFlag that FlagGemLink just set, so its timer lasts exactly
			// as long as the queued dissolves.
			case 200:
				break;
			case 10000:
				CGameMain.m_flagNext = 9999;
				m_timeFlag = 100;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 10001:
				break;
			case 20000:
				CGameMain.m_flagNext = 19999;
				m_timeFlag = 100;
				m_emp_all.SetEnable(true);
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20001:
				break;
			default:
				break;
			}

			// Runs for every state change, including states whose case sets nothing, which reuse
			// the previous m_timeFlag.
			this.m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Advances the round when no state change is pending: refreshes play time while a drag is
	 * held, interpolates the combo display, and acts when the state timer reaches its set time.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = this.m_ctimeFlag.Get();
			// 遊戲時間
			if (xyMouseDown.x >= 0) {
				timeRun = ctimeRun.Get();
			}
			// 連動時
			if (m_flagMain == 200 && m_timeFlag > 100) {
				int timeCombo;
				// The last 200 ms snap to the full count. Example: 2 new combos with m_timeFlag
				// 1100 at timeNow 400 give timeCombo 500 and nowCombo = pre + 2*500/1000 = pre+1.
				if (timeNow > m_timeFlag - 200)
					timeCombo = m_timeFlag - 100;
				else
					timeCombo = timeNow + 100;
				nowCombo = preCombo + (endCombo - preCombo) * (timeCombo) / (m_timeFlag - 100);
				nowDisGem = preDisGem;
				for (int k = preCombo; k < nowCombo; k++) {
					nowDisGem += aDisGem[k];
				}
			}
			// Each case here runs once per state, because the cases that act also set m_flagNext,
			// which restarts the timer through UpdateFlag.
			if (timeNow == this.m_ctimeFlag.GetSetTime()) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 100:
					break;
				case 200:// 消除狀態
					// m_timeFlag is 100 only when the latest FlagGemLink found no match, so the
					// cascade is over.
					if (m_timeFlag == 100) {
						// Needs 48 cleared gems over the whole cascade.
						if (nowDisGem >= MX * MY) {
							// 破關
							m_flagNext = 10000;
						} else {
							// 未破關
							m_flagNext = 20000;
						}
					} else {
						// 記分
						preCombo = nowCombo;
						preDisGem = nowDisGem;
						// 消除
						for (int j, i = 0; i < MY; i++) {
							for (j = 0; j < MX; j++) {
								// Every cell with a combo id in aaCheck becomes empty before the
								// drop below runs.
								if (aaCheck[i][j] >= 0) {
									m_cData.aaData[i][j] = -1;
								}
							}
						}
						int mTempJ1, mTempJ2;
						m_timeFlag = 100;
						// Gravity, column by column from the bottom: each empty cell takes the
						// nearest gem above it and leaves that cell empty for the rows still to
						// scan; m_timeFlag ends as the longest fall, at least 100.
						for (int j, i = 0; i < MX; i++) {
							for (j = MY - 1; j >= 0; j--) {
								if (m_cData.aaData[j][i] == -1) {
									differentI: {
										for (int k = j - 1; k >= 0; k--) {
											if (m_cData.aaData[k][i] >= 0) {
												m_cData.aaData[j][i] = m_cData.aaData[k][i];
												m_cData.aaData[k][i] = -1;
												mTempJ1 = 0;
												// 每格移動150
												mTempJ2 = (j - k) * 150;
												if (m_timeFlag < mTempJ2)
													m_timeFlag = mTempJ2;
												// The sprite starts (k-j)*80 px, i.e. above its new
												// cell, and slides down over 150 ms per row fallen;
												// a 2-row fall starts at -160 and takes 300 ms.
												m_aaeffGem[j][i].SetMove1(1, mTempJ1, mTempJ2,
														abmpGem[m_cData.aaData[j][i]], 0, (k - j) * 80, 0, 0);
												break differentI;
											}
										}
									}
								}
							}
						}
						// 隱藏無效的除
						for (int j, i = 0; i < MX; i++) {
							// Cells left empty after the drop must be hidden or they would keep
							// showing their dissolved gem.
							for (j = MY - 1; j >= 0; j--) {
								if (m_cData.aaData[j][i] < 0)
									m_aaeffGem[j][i].m_isShow = false;
							}
						}
						// State 300 waits for the fall to finish, then rechecks matches and
						// returns to 200, which loops until no combo remains.
						m_flagNext = 300;
					}
					break;
				case 300:
					FlagGemLink();
					m_flagNext = 200;
					break;
				case 10000:
					m_flagNext = 10001;
					break;
				case 10001:
					break;
				case 20000:
					break;
				case 20001:
					break;
				default:
					break;
				}
			}
			UpdateData(flagData);
		}
	}

	/**
	 * Resets every gem sprite to a still image of the board, hiding empty cells; the held cell and
	 * its drag neighbour are hidden because OnPaint draws those two by hand.
	 */
	public void UpdateGem() {
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++) {
				if (m_cData.aaData[j][i] >= 0) {
					m_aaeffGem[j][i].SetMove1(1, 0, 100, abmpGem[m_cData.aaData[j][i]], 0, 0, 0, 0);
				} else
					m_aaeffGem[j][i].m_isShow = false;
			}
		if (xyMouseDown.x >= 0) {
			m_aaeffGem[xyMouseDown.y][xyMouseDown.x].m_isShow = false;
			m_aaeffGem[xyMouseChange.y][xyMouseChange.x].m_isShow = false;
		}
	}

	Point ptShow = new Point();

	/**
	 * Plays the hint replay if active, advances the state machine, paints the children, then draws
	 * the held gem lifted 10 px and its neighbour pushed the opposite way.
	 */
	@Override
	public void OnPaint(Point pt) {

		int timeNow;
		int timeHelpSpace = 300;
		// 提示動畫
		if (isShowHelp) {
			timeNow = ctimeHelp.Get();
			// 把最後的記錄回復成原狀態
			// x,y,dir,cntway
			// 更換暫存的資料
			while (idxShow >= 0 && (timeNow > (m_cData.aaMoveSave[idxShow][3] * timeHelpSpace))) {
				// Each saved move lasts len*300 ms; one loop pass consumes one move's time, steps
				// idxShow back and undoes that move on the aaShow copy.
				timeNow -= (m_cData.aaMoveSave[idxShow][3] * timeHelpSpace);
				if (idxShow >= 0)
					idxShow--;
				if (idxShow < 0) {
					m_effHelpGem.m_isShow = false;
					for (int j = 0; j < MY; j++)
						for (int i = 0; i < MX; i++) {
							m_aaeffGem[j][i].SetMove1(1, 0, 100, abmpGem[aaShow[j][i]], 0, 0, 0, 0);
						}
					break;
				}
				// Only the last m_nowHelp saved moves are replayed; after that the board is shown
				// still.
				if (idxShow < m_cData.cntMoveSave - btnHelp.m_nowHelp) {
					for (int j = 0; j < MY; j++)
						for (int i = 0; i < MX; i++) {
							m_aaeffGem[j][i].SetMove1(1, 0, 100, abmpGem[aaShow[j][i]], 0, 0, 0, 0);
						}
					break;
				}
				int x = m_cData.aaMoveSave[idxShow][0];
				int y = m_cData.aaMoveSave[idxShow][1];
				int dir = m_cData.aaMoveSave[idxShow][2];
				int len = m_cData.aaMoveSave[idxShow][3];
				int bufGem;
				// Rotates the run of len+1 cells: for dir 0 the gem at y-len lands at (x,y) and
				// cells y-len..y-1 each take the one below. Example len 2: values at y-2,y-1,y
				// become old y-1, old y, old y-2.
				switch (dir) {
				case 0:
					bufGem = aaShow[y - len][x];
					for (int i = len; i > 0; i--) {
						aaShow[y - i][x] = aaShow[y - i + 1][x];
					}
					aaShow[y][x] = bufGem;
					break;
				case 1:
					bufGem = aaShow[y][x - len];
					for (int i = len; i > 0; i--) {
						aaShow[y][x - i] = aaShow[y][x - i + 1];
					}
					aaShow[y][x] = bufGem;
					break;
				case 2:
					bufGem = aaShow[y + len][x];
					for (int i = len; i > 0; i--) {
						aaShow[y + i][x] = aaShow[y + i - 1][x];
					}
					aaShow[y][x] = bufGem;
					break;
				case 3:
				default:
					bufGem = aaShow[y][x + len];
					for (int i = len; i > 0; i--) {
						aaShow[y][x + i] = aaShow[y][x + i - 1];
					}
					aaShow[y][x] = bufGem;
					break;
				}
				// When time is left inside this move, starts its animation offset by the time
				// already elapsed, then restarts ctimeHelp with that elapsed time so the next pass
				// measures from here.
				if (timeNow <= (m_cData.aaMoveSave[idxShow][3] * timeHelpSpace)) {
					//初全部
					for (int j = 0; j < MY; j++)
						for (int i = 0; i < MX; i++) {
							m_aaeffGem[j][i].SetMove1(1, 0, 100, abmpGem[aaShow[j][i]], 0, 0, 0, 0);
						}
					switch (dir) {
					case 0:// 上（y-）
						// Each shifted gem slides 80 px in 300 ms, staggered one slot apart, while
						// m_effHelpGem carries the moved gem the whole len cells.
						for (int i = len, ii, yy; i > 0; i--) {
							yy = y - i;
							ii = (len - i) * timeHelpSpace;
							m_aaeffGem[yy][x].SetMove1(1, -timeNow + ii, timeHelpSpace, abmpGem[aaShow[yy][x]], 0, 80, 0, 0);
						}
						m_aaeffGem[y][x].m_isShow = false;
						m_effHelpGem.SetMove1(1, -timeNow, timeHelpSpace * len, abmpGem[aaShow[y][x]],
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y - len][x].m_ptPos.y,
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y);
						break;
					case 1:// 左（x-）
						for (int i = len, ii, xx; i > 0; i--) {
							xx = x - i;
							ii = (len - i) * timeHelpSpace;
							m_aaeffGem[y][xx].SetMove1(1, -timeNow + ii, timeHelpSpace, abmpGem[aaShow[y][xx]], 80, 0, 0, 0);
						}
						m_aaeffGem[y][x].m_isShow = false;
						m_effHelpGem.SetMove1(1, -timeNow, timeHelpSpace * len, abmpGem[aaShow[y][x]],
								m_aaeffGem[y][x - len].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y,
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y);
						break;
					case 2:// 下（y+）
						for (int i = len, yy, ii; i > 0; i--) {
							yy = y + i;
							ii = (len - i) * timeHelpSpace;
							m_aaeffGem[yy][x].SetMove1(1, -timeNow + ii, timeHelpSpace, abmpGem[aaShow[yy][x]], 0, -80,
									0, 0);
						}
						m_aaeffGem[y][x].m_isShow = false;
						m_effHelpGem.SetMove1(1, -timeNow, timeHelpSpace * len, abmpGem[aaShow[y][x]],
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y + len][x].m_ptPos.y,
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y);
						break;
					case 3:// 右（x+）
					default:
						for (int i = len, xx, ii; i > 0; i--) {
							xx = x + i;
							ii = (len - i) * timeHelpSpace;
							m_aaeffGem[y][xx].SetMove1(1, -timeNow + ii, timeHelpSpace, abmpGem[aaShow[y][xx]], -80,
									0, 0, 0);
						}
						m_aaeffGem[y][x].m_isShow = false;
						m_effHelpGem.SetMove1(1, -timeNow, timeHelpSpace * len, abmpGem[aaShow[y][x]],
								m_aaeffGem[y][x + len].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y,
								m_aaeffGem[y][x].m_ptPos.x, m_aaeffGem[y][x].m_ptPos.y);
						break;
					}
					ctimeHelp.Set();
					ctimeHelp.SetRunTime(timeNow);
				}
			}
		}
		//-------------------------------------
		Timer();
		// UpdateFlag runs after Timer so a state chosen this frame starts its timer before the
		// next frame's Timer reads it.
		UpdateFlag();
		// 裝畫面
		super.OnPaint(pt);
		int bmpSize = 80;
		// The neighbour moves against the drag and the held gem with it, both clamped to one cell
		// (±80 px).
		if (xyMouseDown.x >= 0 && (xyMouseChange.x != xyMouseDown.x || xyMouseChange.y != xyMouseDown.y)) {
			ptShow.set(pt.x + m_ptPos.x + xyMouseChange.x * bmpSize,
					pt.y + m_aaPicGem[0][0].m_ptPos.y + m_ptPos.y + xyMouseChange.y * bmpSize);
			if (xyMouseChange.x != xyMouseDown.x) {
				ptShow.x -= CGV.CheckRange(ptMouseNow.x - ptMouseCheck.x, -bmpSize, bmpSize);
			}
			if (xyMouseChange.y != xyMouseDown.y) {
				ptShow.y -= CGV.CheckRange(ptMouseNow.y - ptMouseCheck.y, -bmpSize, bmpSize);
			}

			if (m_cData.aaData[xyMouseChange.y][xyMouseChange.x] >= 0
					&& m_cData.aaData[xyMouseChange.y][xyMouseChange.x] < 6)
				CGV.cv.drawBitmap(abmpGem[m_cData.aaData[xyMouseChange.y][xyMouseChange.x]], ptShow.x,
						ptShow.y, null);
		}
		// The -10 offset draws the held gem raised up and to the left of its cell.
		if (xyMouseDown.x >= 0) {
			ptShow.set(pt.x + m_ptPos.x + xyMouseDown.x * bmpSize,
					pt.y + m_aaPicGem[0][0].m_ptPos.y + m_ptPos.y + xyMouseDown.y * bmpSize);
			if (xyMouseChange.x != xyMouseDown.x) {
				ptShow.x += CGV.CheckRange(ptMouseNow.x - ptMouseCheck.x, -bmpSize, bmpSize);
			}
			if (xyMouseChange.y != xyMouseDown.y) {
				ptShow.y += CGV.CheckRange(ptMouseNow.y - ptMouseCheck.y, -bmpSize, bmpSize);
			}

			if (m_cData.aaData[xyMouseDown.y][xyMouseDown.x] >= 0
					&& m_cData.aaData[xyMouseDown.y][xyMouseDown.x] < 6)
				CGV.cv.drawBitmap(abmpGem[m_cData.aaData[xyMouseDown.y][xyMouseDown.x]], ptShow.x - 10,
						ptShow.y - 10, null);
		}
	}

	/**
	 * Gives cell (x,y) a combo id, a new one (endCombo++) when link is negative, then spreads that
	 * id along its row and column to every run of three equal gems; already marked cells return at
	 * once, which stops the recursion.
	 */
	public void CheckGemLink(int x, int y, int link) {
		if (aaCheck[y][x] < 0) {
			int tempLink;
			if (link < 0)
				tempLink = endCombo++;
			else
				tempLink = link;
			// The j > 1 and j < MY-2 limits in the scans below keep j±2 inside the grid.
			aaCheck[y][x] = tempLink;// 標記
			{
				// 上下查2
				for (int j = y; j > 1; j--) {
					if (m_cData.aaData[j][x] != m_cData.aaData[y][x])
						break;
					if (m_cData.aaData[j - 1][x] == m_cData.aaData[y][x]
							&& m_cData.aaData[j - 2][x] == m_cData.aaData[y][x]) {
						CheckGemLink(x, j - 2, tempLink);
						CheckGemLink(x, j - 1, tempLink);
					}
				}
				// The scan stops at the first cell of another colour, so only runs connected to
				// (x,y) join this combo.
				for (int j = y; j < MY - 2; j++) {
					if (m_cData.aaData[j][x] != m_cData.aaData[y][x])
						break;
					if (m_cData.aaData[j + 1][x] == m_cData.aaData[y][x]
							&& m_cData.aaData[j + 2][x] == m_cData.aaData[y][x]) {
						CheckGemLink(x, j + 2, tempLink);
						CheckGemLink(x, j + 1, tempLink);
					}
				}
				// 左右查2
				for (int i = x; i > 1; i--) {
					if (m_cData.aaData[y][i] != m_cData.aaData[y][x])
						break;
					if (m_cData.aaData[y][i - 1] == m_cData.aaData[y][x]
							&& m_cData.aaData[y][i - 2] == m_cData.aaData[y][x]) {
						CheckGemLink(i - 2, y, tempLink);
						CheckGemLink(i - 1, y, tempLink);
					}
				}

				for (int i = x; i < MX - 2; i++) {
					if (m_cData.aaData[y][i] != m_cData.aaData[y][x])
						break;
					if (m_cData.aaData[y][i + 1] == m_cData.aaData[y][x]
							&& m_cData.aaData[y][i + 2] == m_cData.aaData[y][x]) {
						CheckGemLink(i + 2, y, tempLink);
						CheckGemLink(i + 1, y, tempLink);
					}
				}
			}
		}

	}

	/**
	 * Marks all current matches into aaCheck with combo ids from endCombo upward, restores
	 * unmatched gems to still images, queues one dissolve per new combo and sets m_timeFlag to
	 * cover them.
	 */
	public void FlagGemLink() {
		for (int j, i = 0; i < MY; i++) {
			for (j = 0; j < MX; j++) {
				aaCheck[i][j] = -1;
			}
		}
		for (int j, i = 0; i < MY; i++) {
			for (j = 0; j < MX; j++) {
				if (m_cData.aaData[i][j] >= 0) {
					// 橫向
					if (j + 2 < MX && m_cData.aaData[i][j] == m_cData.aaData[i][j + 1]
							&& m_cData.aaData[i][j] == m_cData.aaData[i][j + 2]) {
						// A triple touching an already numbered cell reuses that id, so
						// overlapping runs count as one combo.
						int nnn = -1;
						if (aaCheck[i][j] >= 0)
							nnn = aaCheck[i][j];
						else if (aaCheck[i][j + 1] >= 0)
							nnn = aaCheck[i][j + 1];
						else if (aaCheck[i][j + 2] >= 0)
							nnn = aaCheck[i][j + 2];
						CheckGemLink(j, i, nnn);
					}
					// 直向
					else {
						// Vertical triples are tested only when the cell starts no horizontal
						// triple; CheckGemLink itself still spreads vertically from that cell.
						if (i + 2 < MY && m_cData.aaData[i][j] >= 0 && m_cData.aaData[i][j] == m_cData.aaData[i + 1][j]
								&& m_cData.aaData[i][j] == m_cData.aaData[i + 2][j]) {
							int nnn = -1;
							if (aaCheck[i][j] >= 0)
								nnn = aaCheck[i][j];
							else if (aaCheck[i + 1][j] >= 0)
								nnn = aaCheck[i + 1][j];
							else if (aaCheck[i + 2][j] >= 0)
								nnn = aaCheck[i + 2][j];
							CheckGemLink(j, i, nnn);
						}
					}
				}
			}
		}
		// 未標記的寶石回復靜止顯示
		for (int j, i = 0; i < MY; i++) {
			for (j = 0; j < MX; j++) {
				// Empty cells stay hidden here; only gems outside any combo are reset.
				if (aaCheck[i][j] < 0) {
					if (m_cData.aaData[i][j] >= 0)
						m_aaeffGem[i][j].SetMove1(1, 0, 100, abmpGem[m_cData.aaData[i][j]], 0, 0, 0, 0);
				}
			}
		}
		// 消除動畫
		if (endCombo - preCombo > 0) {
			// Combo c starts dissolving (c-preCombo)*500 ms in, so combos play one after another;
			// aDisGem[c] counts its cells.
			for (int j, i, combo = preCombo; combo < endCombo; combo++) {
				aDisGem[combo] = 0;
				for (i = 0; i < MY; i++) {
					for (j = 0; j < MX; j++) {
						if (aaCheck[i][j] == combo) {
							aDisGem[combo]++;
							m_aaeffGem[i][j].SetMove2(3, (combo - preCombo) * m_timeGemDis, m_timeGemDis,
									abmpGem[m_cData.aaData[i][j]], 0, 0, 40, 40, 255, 0, 0, 360, 1, 1, 0, 0);
						}
					}
				}
			}
			// Example: 3 new combos give 3*500+100 = 1600 ms for state 200.
			m_timeFlag = (endCombo - preCombo) * m_timeGemDis + 100;
		} else
			m_timeFlag = 100;
	}

	Point ptMousePre = new Point();
	Point ptMouseCheck = new Point();
	/**
	 * Combo id per cell for the current match pass, -1 when unmatched.
	 */
	int aaCheck[][] = new int[MY][MX];
	/**
	 * xyMouseDown is the held gem's cell, or (-1,-1) when nothing is held; xyMouseChange is the
	 * adjacent cell the drag points toward.
	 */
	Point xyMouseDown = new Point(), xyMouseChange = new Point();
	boolean isGemChange;
	/**
	 * Offset of the touch inside the cell where it started, kept so the reference point follows
	 * the gem as it moves cells.
	 */
	Point ptMouseSpace = new Point();
	Point ptMouseNow = new Point();
	boolean isShowHelp = false;

	CTimeHW ctimeHelp = new CTimeHW();

	/**
	 * Ignores input until the state machine has started, handles a drag in progress, then at most
	 * one of: start hint, restart, end-of-round tap, or new press.
	 */
	@Override
	public void OnMessage(Point pt, int message, int arg1, int arg2) {
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, arg1, arg2);

		// Releasing after the help button has stopped showing hints ends the replay and redraws
		// the real board.
		if (message == -1 && !btnHelp.isShowHelp && isShowHelp) {
			m_effHelpGem.m_isShow = false;
			isShowHelp = false;
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					m_aaeffGem[j][i].SetMove1(1, 0, 100, abmpGem[m_cData.aaData[j][i]], 0, 0, 0, 0);
				}
			}
		}
		// 移動
		if (xyMouseDown.x >= 0) {
			ptMouseNow.set(pt.x, pt.y);

			boolean isNeedUpdateGem = false;
			// Recomputes only when the finger moved or lifted.
			if (message == -1 || ptMousePre.x != ptMouseNow.x || ptMousePre.y != ptMouseNow.y) {
				ptMousePre.set(ptMouseNow.x, ptMouseNow.y);
				int xx = pt.x - ptMouseCheck.x;
				int yy = pt.y - ptMouseCheck.y;

				int dis = 80 / 2;
				// Drag distance past half a cell converts to cells: +130 px gives (130-40)/80+1 =
				// 2, +50 px gives 1, -50 px gives (-50+40)/80-1 = -1, since Java division
				// truncates toward zero.
				if (Math.abs(xx) > Math.abs(yy)) {// 移到x
					if (Math.abs(xx) < dis) {
						xx = xyMouseDown.x;
					} else {
						if (xx > 0) {
							xx = (xx - dis) / 80 + 1 + xyMouseDown.x;
						} else {
							xx = (xx + dis) / 80 - 1 + xyMouseDown.x;
						}
					}
					yy = xyMouseDown.y;
				} else {
					if (Math.abs(yy) < dis) {
						yy = xyMouseDown.y;
					} else {
						if (yy > 0) {
							yy = (yy - dis) / 80 + 1 + xyMouseDown.y;
						} else {
							yy = (yy + dis) / 80 - 1 + xyMouseDown.y;
						}
					}
					xx = xyMouseDown.x;
				}
				// The target is clamped to the grid before the move.
				xx = CGV.CheckRange(xx, 0, MX - 1);
				yy = CGV.CheckRange(yy, 0, MY - 1);
				// 移動
				m_cData.move(xyMouseDown.x, xyMouseDown.y, xx, yy);
				// isGemChange stays true once any move happened during this drag, even if the gem
				// was dragged back.
				if (!isGemChange && (xyMouseDown.x != xx || xyMouseDown.y != yy)) {
					isGemChange = true;
				}
				xyMouseDown.set(xx, yy);
				// Rebases the reference to the gem's new cell, so later deltas measure from there
				// and cells are not counted twice.
				ptMouseCheck.set(xx * 80 + ptMouseSpace.x, yy * 80 + m_aaPicGem[0][0].m_ptPos.y + ptMouseSpace.y);
				// 目標
				if (Math.abs(pt.x - ptMouseCheck.x) > Math.abs(pt.y - ptMouseCheck.y)) {
					// The neighbour is the adjacent cell on the side the finger leans toward,
					// clamped to the grid.
					xyMouseChange.set(
							CGV
									.CheckRange(
											(pt.x - ptMouseCheck.x > 0) ? xyMouseDown.x + 1 : xyMouseDown.x - 1, 0,
											MX - 1),
							xyMouseDown.y);
				} else
					xyMouseChange.set(xyMouseDown.x,
							CGV.CheckRange(
									(pt.y - ptMouseCheck.y > 0) ? xyMouseDown.y + 1 : xyMouseDown.y - 1, 0, MY - 1));
				isNeedUpdateGem = true;
			}
			// Message -1 ends the drag: it records play time and clears the held cell.
			if (message == -1) {
				timeRun = ctimeRun.Get();
				xyMouseDown.set(-1, -1);

				isNeedUpdateGem = true;
			}
			// A release after any move starts the cascade; a release with no move only redraws the
			// board.
			if (isGemChange && xyMouseDown.x == -1) {
				ResetTextData();
				FlagGemLink();
				m_flagNext = 200;
				btnHelp.btnHelp.SetFlag(2);
			} else if (isNeedUpdateGem)
			{
				UpdateGem();
			}
		}
		// Starting a hint copies the board into aaShow and starts at the end of the saved move
		// list, so the replay steps back through it.
		if (btnHelp.isShowHelp && !isShowHelp) {
			CGV.flagGameReStart = true;
			this.SetEnable(true);
			isShowHelp = true;
			ctimeHelp.Set(0, 9999999);
			idxShow = m_cData.cntMoveSave;
			for (int j = 0; j < MY; j++)
				for (int i = 0; i < MX; i++) {
					aaShow[j][i] = m_cData.aaData[j][i];
				}
		} else if (CGV.IsMouseUp(btnRe)) {
			// Restart rebuilds the board exactly as SetData does, with the same seed, and goes
			// back to play state 100.
			m_emp_all.SetEnable(false);

			m_cData.SetRandSeed(CGV.modeSelect * 10000 + (CGV.levelSelect / CGameMain.m_cntGame));
			//-----------------------------------------------------------
			int cntMove;
			cntMove = 4 + CGV.modeSelect * 4 + (CGV.levelSelect / CGameMain.m_cntGame) / 2;
			//-----------------------------------------------------------
			timeRun = 0;
			maxColor = 6;
			maxCombo = CGV.modeSelect + 8;
			maxDisGem = 40;
			ResetTextData();
			//-------------------------------------------------------------
			m_cData.GetData(
					(CGV.modeSelect < 3 && CGV.levelSelect / CGameMain.m_cntGame < 1) ? (MX - 2) : MX,
					(CGV.modeSelect < 3 && CGV.levelSelect / CGameMain.m_cntGame < 1) ? (MY - 2) : MY,
					maxCombo, cntMove);
			// 儲存
			maxCombo = m_cData.cntCombo;
			maxDisGem = m_cData.cntDisGem;

			xyMouseDown.set(-1, -1);
			timeRun = 0;

			UpdateGem();
			flagData = 0;
			UpdateData(flagData);
			isGemChange = false;
			btnHelp.btnHelp.SetFlag(0);
			isShowHelp = false;
			m_flagNext = 100;
			CGameMain.SetFlag100();
		} else if (m_flagNext == 10001 && message == -1) {
			// In the states reached after a round ends, a release enables the restart flag and
			// this view.
			CGV.flagGameReStart = true;
			this.SetEnable(true);
		} else if (m_flagNext == 20000 && message == -1) {
			CGV.flagGameReStart = true;
			this.SetEnable(true);
		} else if (m_flagMain == 100 && !btnHelp.isShowHelp)
		{
			// Message 2 starts a drag when nothing is held, on the cell whose background has
			// focus; setting i = MY together with break leaves both loops.
			switch (message) {
			case 2:
				if (xyMouseDown.x < 0) {
					int i, j;
					for (i = 0; i < MY; i++)
						for (j = 0; j < MX; j++) {
							if (this.m_uiFocus == m_aaPicGem[i][j]) {
								xyMouseDown.set(j, i);
								xyMouseChange.set(j, i);
								ptMouseNow.set(pt.x, pt.y);
								ptMousePre.set(pt.x, pt.y);
								ptMouseSpace.set(pt.x - m_aaPicGem[i][j].m_ptPos.x,
										pt.y - m_aaPicGem[i][j].m_ptPos.y);
								ptMouseCheck.set(pt.x, pt.y);
								i = MY;// to break
								// -------------------
								// 重來
								ctimeRun.Set(0, 9999999);
								timeRun = 0;
								UpdateGem();
								break;
							}
						}
				}
				break;
			case -1:
				break;
			}
		}
	}
}
