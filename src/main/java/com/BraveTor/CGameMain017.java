/*
 * Runs a 3x3 number puzzle: digits 1 to 9 are shuffled into a hidden solution, some cells are
 * revealed, and the eight row, column and diagonal sums are shown around the grid as clues.
 * SetData builds a round over three successive calls. OnMessage handles taps on cells, on the
 * digit buttons below and on the restart button. UpdateDataNow recolours each sum clue after every
 * change, and SetHelp and SetShowHelp0 save the player's entries, show hints, then restore the
 * entries. OnPaint drives the hint timer and the small state machine (Timer, then UpdateFlag)
 * before drawing.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain017 extends CGameMainBase {

	/**
	 * SetBack indexes this array: 0 player cell, 1 revealed cell, 2 neutral sum, 3 matched sum, 4
	 * mismatched sum, which flashes over image 2.
	 */
	Bitmap[] m_aBmpNumBack = new Bitmap[5]; // {.背景0, .背景3, .背景0_2, .背景1_2, .背景2_2}
	Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);

	/**
	 * Hidden solution: a permutation of 1..9, where cell k holds m_aData[k].
	 */
	int[] m_aData = new int[9];
	int[] m_arData = new int[8];// 預存的行列斜線總數

	CUiPic m_picBack9 = new CUiPic(R.drawable.num_back_9);
	CUiNumButton[] m_aBtnNum = new CUiNumButton[9];
	CUiNumButton[] m_aBtnDown = new CUiNumButton[9];
	/**
	 * Sum clue buttons: 0..2 rows, 3..5 columns, 6 the anti-diagonal 2,4,6 and 7 the main diagonal
	 * 0,4,8, matching m_arData.
	 */
	CUiNumButton[] m_arBtnNum = new CUiNumButton[8];
	CUiEffect m_effSelect = new CUiEffect();
	CUiEffect[] m_aEffMove = new CUiEffect[2];
	/**
	 * Selected cell index, or -1 when none; OnMessage writes a tapped digit into this cell.
	 */
	int m_nSelect = -1;

	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false);
	CGameHelp btnHelp = new CGameHelp();

	CGameRand cRand = new CGameRand();

	int m_spaceBtnBox = 0;

	/* help記錄用 */
	int[] m_aHelp = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * m_aHelp[0..m_nSave-1] are the cells revealed at start, and the next cntShowHelp entries are
	 * the cells revealed as hints.
	 */
	int m_nSave = 0; // 說明後設定格子數量
	int[] m_aDataSave = new int[9]; // 說明前預存按鍵之Num值
	int m_nSelectSave = 0;// 說明前選擇格
	int[] m_arDataNow = new int[8]; // 說明中預存的行列斜線總數

	/**
	 * Working copy in which empty cells count as -1000, so any line with a gap sums negative.
	 */
	int[] aData = new int[9];
	/* help計時用 */
	CTimeHW ctimeHelp0 = new CTimeHW();
	boolean m_isShowHelp = false;
	/**
	 * Hints currently requested; 0 while help is shown means the random-fill animation runs
	 * instead of revealing answers.
	 */
	int cntShowHelp = 0;
	
	/**
	 * 建構子
	 */
	public CGameMain017() {
		super();
		m_picBack.SetBmp(R.drawable.back015);

		m_aBmpNumBack[0] = ImageHW.GetBmp(R.drawable.num_back_0);
		m_aBmpNumBack[1] = ImageHW.GetBmp(R.drawable.num_back_3);
		m_aBmpNumBack[2] = ImageHW.GetBmp(R.drawable.num_back_0s);
		m_aBmpNumBack[3] = ImageHW.GetBmp(R.drawable.num_back_1s);
		m_aBmpNumBack[4] = ImageHW.GetBmp(R.drawable.num_back_2s);

		Add(m_picBack9, 50, 65);

		int i, j;
		for (i = 0; i < 9; i++) {
			j = i / 3;
			m_aBtnNum[i] = new CUiNumButton(true);
			// Cell i sits at column i%3 and row i/3; for example, i=5 gives x=214, y=191 inside
			// m_picBack9.
			m_picBack9.Add(m_aBtnNum[i], i % 3 * 103 + 8, j * 102 + 89);
		}
		for (i = 0; i < 8; i++) {
			m_arBtnNum[i] = new CUiNumButton(false);
			m_arBtnNum[i].SetBack(2);
			m_arBtnNum[i].SetNum((i + 1) * 11);
		}
		m_picBack9.Add(m_arBtnNum[0], 313, 99);
		m_picBack9.Add(m_arBtnNum[1], 313, 201);
		m_picBack9.Add(m_arBtnNum[2], 313, 304);
		m_picBack9.Add(m_arBtnNum[3], 18, 393);
		m_picBack9.Add(m_arBtnNum[4], 120, 393);
		m_picBack9.Add(m_arBtnNum[5], 222, 393);
		m_picBack9.Add(m_arBtnNum[6], 313, 9);
		m_picBack9.Add(m_arBtnNum[7], 313, 393);

		for (i = 0; i < 9; i++) {
			m_aBtnDown[i] = new CUiNumButton(true);
			m_aBtnDown[i].SetNum(i + 1);
			// Digits 1 to 5 go in the upper row and 6 to 9 in a lower row indented by 40.
			if (i < 5) {
				Add(m_aBtnDown[i], i * 95 + 10, 540);
			} else {
				Add(m_aBtnDown[i], (i - 5) * 95 + 50, 625);
			}
		}

		m_picBack9.Add(m_effSelect, 0, 0);
		for (i = 0; i < 2; i++) {
			m_aEffMove[i] = new CUiEffect();
			Add(m_aEffMove[i], 0, 0);
		}
		Add(m_cTitle, 89, 5);
		Add(btnHelp, 2, 5);
		Add(btnRe, 392, 5);

	}

	/**
	 * 設定物件資料
	 */
	@Override
	public boolean SetData() {
		int j, k;
		// SetData runs as a three-step sequence keyed on m_flagDataRun (0, 10, then 20) and
		// returns true only on the last step.
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			super.SetData();
			CGameMain.modeWin = 17;

			m_effSelect.m_isShow = false;
			m_nSelect = -1;
			return false;
		} else if (m_flagDataRun == 10) {
			/***** 數獨產生 */
			int nReSetData = 1;
			int lv = CGV.levelSelect / CGameMain.m_cntGame;

			boolean isNeedReSetData = true;
			// The seed depends only on mode, level and pass count, so a given level always
			// rebuilds the same puzzle; for example, mode 1, lv 7, first pass gives 110007.
			while (isNeedReSetData) {
				// 預設直排沒重複
				isNeedReSetData = false;
				// ---------------------------自動增加亂數關卡
				cRand.SetRandSeed((CGV.modeSelect) * 10000 + lv + 100000
						* nReSetData);
				nReSetData++;
				switch (CGV.modeSelect) {
				case 0:
					// Mode 0 reveals 5 cells at lv 0, 4 at lv 1 and 3 from lv 2 on; modes 3 and 4
					// reveal none.
					m_nSave = (lv < 2) ? (5 - lv) : (3);
					break;
				case 1:
					m_nSave = 2;
					break;
				case 2:
					m_nSave = 1;
					break;
				case 3:
					m_nSave = 0;
					break;
				case 4:
					m_nSave = 0;
					break;
				default:
					m_nSave = cRand.Rand(3);
					break;
				}
				// Hint allowance is half the hidden cells, minus one in mode 4 or above; for
				// example, m_nSave 3 gives (9-3)/2 = 3.
				btnHelp.SetMaxHelp((CGV.modeSelect < 4) ? (9 - m_nSave) / 2
						: ((9 - m_nSave) / 2 - 1));

				for (k = 0; k < 8; k++) {
					m_arBtnNum[k].SetBack(2);
				}
				for (k = 0; k < 9; k++) {
					m_aHelp[k] = k;
					m_aBtnNum[k].SetNum(-1);
					m_aData[k] = k + 1;
					m_aBtnNum[k].SetBack(0);
					m_aBtnNum[k].SetFlag(0);
					m_aBtnDown[k].SetEnable(true);
				}

				/***** 亂數交換數字 */
				int n;
				// Each pass swaps position k with a random position, so m_aData stays a
				// permutation of 1..9, and the hint order is shuffled independently.
				for (k = 0; k < 9; k++) {
					// 交換數字
					n = cRand.Rand(9);
					if (k != n) {
						j = m_aData[k];
						m_aData[k] = m_aData[n];
						m_aData[n] = j;
					}
					// 交換說明順序
					n = cRand.Rand(9);
					if (k != n) {
						j = m_aHelp[k];
						m_aHelp[k] = m_aHelp[n];
						m_aHelp[n] = j;
					}
				}
				for (k = 0; k < m_nSave; k++) {
					// 設定可見部分
					n = m_aHelp[k];
					m_aBtnNum[n].SetBack(1);
					m_aBtnNum[n].SetFlag(2);
					m_aBtnNum[n].SetNum(m_aData[n]);
					// A revealed digit can't be placed again, so its digit button is disabled.
					m_aBtnDown[m_aData[n] - 1].SetEnable(false);
				}

				// 產生行列斜線對應資料
				m_arData[0] = m_aData[0] + m_aData[1] + m_aData[2];// 0,1,2
				m_arData[1] = m_aData[3] + m_aData[4] + m_aData[5];// 3,4,5
				m_arData[2] = m_aData[6] + m_aData[7] + m_aData[8];// 6,7,8
				m_arData[3] = m_aData[0] + m_aData[3] + m_aData[6];// 0,3,6
				m_arData[4] = m_aData[1] + m_aData[4] + m_aData[7];// 1,4,7
				m_arData[5] = m_aData[2] + m_aData[5] + m_aData[8];// 2,5,8
				m_arData[6] = m_aData[2] + m_aData[4] + m_aData[6];// 2,4,6
				m_arData[7] = m_aData[0] + m_aData[4] + m_aData[8];// 0,4,8
				for (k = 0; k < 8; k++) {
					m_arBtnNum[k].SetNum(m_arData[k]);
				}

				// Puts the selection on the first empty cell; if every cell is revealed, the
				// selection stays -1.
				for (k = 0; k < 9; k++) {
					if (m_aBtnNum[k].m_num < 0) {
						// 還有空格
						SetSelect(k);
						break;
					}
				}
			}

			m_flagDataRun = 20;
			return false;
		} else {
			UpdateDataNow();

			btnHelp.SetStart();
			cntShowHelp = 0;
			return true;
		}
	}

	/**
	 * 設定選格
	 * 
	 * @param n
	 *            ：選格位置
	 */
	public void SetSelect(int n) {
		m_nSelect = n;
		if (n >= 0) {
			// Places the flashing frame 5 pixels up and left of the cell's position so that it
			// surrounds the cell.
			m_effSelect.SetFlash(1, 0, 800000000, m_bmpNumSelect,
					400000, m_aBtnNum[n].m_ptPos.x - 5,
					m_aBtnNum[n].m_ptPos.y - 5, m_aBtnNum[n].m_ptPos.x - 5,
					m_aBtnNum[n].m_ptPos.y - 5, 255, 128, 0, 0, 1, 1, 1, 1);
		} else {
			m_effSelect.m_isShow = false;
		}
	}

	/**
	 * 變更狀態機
	 */
	public void UpdateFlag() {
		// Runs only on a state change: it picks the new state's duration and restarts m_ctimeFlag;
		// states without a case keep the previous m_timeFlag.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 50;
				break;
			case 2:
				m_timeFlag = 500;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			case 9001:
				m_timeFlag = 100;
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			case 20000:
				CGameMain.m_flagNext = 19999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * 計時產生後續狀態變換
	 */
	public void Timer() {
		int n;
		// Once the timer reaches m_timeFlag, state 1 advances to 100, the playing state that
		// OnMessage accepts taps in.
		if (m_flagMain == m_flagNext) {
			n = m_ctimeFlag.Get();
			if (n == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 100:
					CheckFinish();
					break;
				}
			}
		}
	}

	/**
	 * 確認是否完成
	 */
	public boolean CheckFinish() {
		int n;
		n = 1;

		if (n == 0) {
			m_flagNext = 10000;
		}
		return true;
	}

	/**
	 * 畫圖
	 */
	@Override
	public void OnPaint(Point pt) {
		// Help was switched off outside OnMessage while hints were shown, so the saved entries are
		// restored here.
		if (cntShowHelp > 0 && m_isShowHelp) {
			if (m_isShowHelp != btnHelp.isShowHelp) {
				SetHelp();
			}
		}
		// Each time the 500 timer completes with no hints requested, the random placement is
		// redrawn, which animates the grid.
		if (m_isShowHelp && cntShowHelp == 0
				&& ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
			SetShowHelp0();
			UpdateDataNow();
		}

		// Timer runs before UpdateFlag, so a state change requested by Timer is applied within the
		// same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	/**
	 * 檢查數字是否衝突
	 */
	public void UpdateDataNow() {
		int i;
		for (i = 0; i < 9; i++) {
			// With -1000 per empty cell, even 9+8-1000 stays negative, so a line is judged only
			// when all three cells are filled.
			aData[i] = (m_aBtnNum[i].m_num < 0) ? -1000  : m_aBtnNum[i].m_num;
		}
		m_arDataNow[0] = aData[0] + aData[1] + aData[2];// 0,1,2
		m_arDataNow[1] = aData[3] + aData[4] + aData[5];// 3,4,5
		m_arDataNow[2] = aData[6] + aData[7] + aData[8];// 6,7,8
		m_arDataNow[3] = aData[0] + aData[3] + aData[6];// 0,3,6
		m_arDataNow[4] = aData[1] + aData[4] + aData[7];// 1,4,7
		m_arDataNow[5] = aData[2] + aData[5] + aData[8];// 2,5,8
		m_arDataNow[6] = aData[2] + aData[4] + aData[6];// 2,4,6
		m_arDataNow[7] = aData[0] + aData[4] + aData[8];// 0,4,8
		for (i = 0; i < 8; i++) {
			// A full line turns image 3 if it equals the target sum and flashing image 4 if not;
			// incomplete lines stay neutral at 2.
			if(m_arDataNow[i]>0){
				if (m_arDataNow[i] == m_arData[i]) {
					m_arBtnNum[i].SetBack(3);
				}else{
					m_arBtnNum[i].SetBack(4);
				}
			}else{
				m_arBtnNum[i].SetBack(2);
			}
		}
	}

	/**
	 * 設定結束提示狀態
	 */
	public void SetHelp() {
		// The local help flag is synced to the button first, so OnMessage and OnPaint stop
		// detecting this change.
		m_isShowHelp = btnHelp.isShowHelp;
		if (m_isShowHelp) {
			int i, n;
			for (i = 0; i < 9; i++) {
				m_aDataSave[i] = m_aBtnNum[i].m_num;
				// Only player entries (m_idx 0) are removed; revealed cells keep their digits.
				if (m_aBtnNum[i].m_idx == 0 && m_aDataSave[i] > 0) {
					m_aBtnNum[i].SetNum(-1);
					m_aBtnDown[m_aDataSave[i] - 1].SetEnable(true);
				}
			}
			m_nSelectSave = m_nSelect;
			SetSelect(-1);

			if (cntShowHelp == 0) {
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			} else {
				// Reveals the answer in the next cntShowHelp cells of m_aHelp after the m_nSave
				// initially revealed ones.
				for (i = 0; i < cntShowHelp; i++) {// 數字提示
					n = m_aHelp[m_nSave + i];
					m_aBtnNum[n].SetNum(m_aData[n]);
					m_aBtnDown[m_aData[n] - 1].SetEnable(false);
				}
			}
		} else {
			int i, n;
			// Re-enables the digit buttons of the hint cells; the loop below then overwrites every
			// cell with the value saved before help.
			for (i = m_nSave; i < 9; i++) {// 清除提示
				n = m_aHelp[i];
				m_aBtnNum[n].SetNum(m_aData[n]);
				m_aBtnDown[m_aData[n] - 1].SetEnable(true);
			}
			for (i = 0; i < 9; i++) {
				m_aBtnNum[i].SetNum(m_aDataSave[i]);
				if (m_aDataSave[i] > 0) {
					m_aBtnNum[i].SetNum(m_aDataSave[i]);
					m_aBtnDown[m_aDataSave[i] - 1].SetEnable(false);
				}
			}
			SetSelect(m_nSelectSave);
		}
		UpdateDataNow();
	}

	/**
	 * Clears the player cells, then drops each shown digit into a random empty cell, using
	 * CGV.Rand rather than the seeded cRand.
	 */
	public void SetShowHelp0() {
		int i, n;
		for (i = 0; i < 9; i++) {// 清除非提示想選擇之空格
			if (m_aBtnNum[i].m_idx == 0) {
				if (m_aBtnNum[i].m_num > -1) {
					m_aBtnDown[m_aBtnNum[i].m_num - 1].SetEnable(true);
				}
				m_aBtnNum[i].SetNum(-1);
			}
		}
		for (i = 0; i < 9; i++) {// 提示長亂數
			if (m_aBtnDown[i].m_isShow == false) {
				continue;
			}
			m_aBtnDown[i].SetEnable(false);
			do {
				n = CGV.Rand(9);
			} while (m_aBtnNum[n].m_num > -1);
			m_aBtnNum[n].SetNum(i + 1);
		}
	}

	/**
	 * 控制流程
	 */
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2) {
		// Input is ignored until the state machine has entered a positive state.
		if (m_flagMain <= 0) {
			return;
		}
		super.OnMessage(pt, message, param1, param2);

		// A help-button toggle takes priority over normal input and is ignored once the puzzle is
		// solved (state 10000).
		if (m_isShowHelp != btnHelp.isShowHelp && m_flagMain != 10000) {
			// 控制說明或狀態
			if (btnHelp.isShowHelp) {
				cntShowHelp = btnHelp.m_nowHelp;
			} else {
				cntShowHelp = 0;
			}
			SetHelp();
		} else {

			int i, n;

			// Taps are processed in three steps: a grid cell, then a digit button, then moving the
			// selection and checking for a solution.
			if (message == 2 && m_flagMain == 100) {
				for (i = 0; i < 9; i++) {
					if (CGV.IsMouseDown(m_aBtnNum[i])) {
						if (m_aBtnNum[i].m_num > 0) {
							// 按在有數字的地方
							if (m_nSelect == i) {
								// 取消
								m_aBtnDown[m_aBtnNum[i].m_num - 1]
										.SetEnable(true);
								m_aBtnNum[i].SetNum(-1);
								UpdateDataNow();
							} else {
								// Moves the tapped number into the selected cell, freeing the
								// selected cell's old digit, and leaves the tapped cell empty.
								if (m_nSelect >= 0) {
									// 交換
									if (m_aBtnNum[m_nSelect].m_num > 0) {
										m_aBtnDown[m_aBtnNum[m_nSelect].m_num - 1]
												.SetEnable(true);
									}
									m_aBtnNum[m_nSelect].SetNum(m_aBtnNum[i].m_num);
									m_aBtnNum[i].SetNum(-1);
									UpdateDataNow();
								} else if (m_aBtnNum[i].m_num > 0) {
									// 取消
									m_aBtnDown[m_aBtnNum[i].m_num - 1]
											.SetEnable(true);
									m_aBtnNum[i].SetNum(-1);
									UpdateDataNow();
								}
								SetSelect(i);
							}
						} else {
							SetSelect(i);
						}
						break;
					}
				}
				// 按到數字鈕
				if (i < 9) {
					return;
				}
				// 按在數字上
				for (i = 0; i < 9; i++) {
					if (CGV.IsMouseDown(m_aBtnDown[i])) {
						// 將數字填入選格
						m_aBtnNum[m_nSelect].SetNum(i + 1);
						m_aBtnDown[i].SetEnable(false);
						UpdateDataNow();
						break;
					}
				}
				// 沒按到數字
				if (i >= 9) {
					return;
				}
				// 選到空白地方
				for (i = 0; i < 9; i++) {
					if (m_aBtnNum[i].m_num < 0) {
						// 還有空格
						SetSelect(i);
						break;
					}
				}
				// With all nine cells filled, the puzzle is solved only when all eight current
				// sums equal the targets.
				if (i >= 9) {
					// 全滿
					for (i = 0; i < 8; i++) {
						if (m_arData[i] != m_arDataNow[i]) {
							// 目前答案未比對完畢
							break;
						}
					}
					if (i >= 8) {
						// 答案比對完畢
						m_flagNext = 10000;
					} else {
						// 取消選格
						SetSelect(-1);
					}
				}
			}
			// 按重新操作
			if (CGV.IsMouseUp(btnRe)) {
				// Restart rebuilds the same puzzle from m_aData and m_aHelp without reseeding, so
				// the revealed cells are unchanged.
				for (i = 0; i < 8; i++) {
					m_arBtnNum[i].SetBack(2);
				}
				for (i = 0; i < 9; i++) {
					m_aBtnNum[i].SetNum(-1);
					m_aBtnDown[i].SetEnable(true);
				}
				for (i = 0; i < m_nSave; i++) {
					n = m_aHelp[i];
					m_aBtnNum[n].SetBack(1);
					m_aBtnNum[n].SetFlag(2);
					m_aBtnNum[n].SetNum(m_aData[n]);
					m_aBtnDown[m_aData[n] - 1].SetEnable(false);
				}
				for (i = 0; i < 9; i++) {
					if (m_aBtnNum[i].m_num < 0) {
						// 還有空格
						SetSelect(i);
						break;
					}
				}
				// Returns to the playing state, which makes later taps active again.
				m_flagNext = 100;
				CGameMain.SetFlag100();
				return;
			}
		}
	}

	/**
	 * 自訂數字類別
	 */
	class CUiNumButton extends CUiButton {
		/**
		 * m_idx records the last SetBack index, which SetHelp and SetShowHelp0 use to tell player
		 * cells (0) apart; m_num is -1 when empty.
		 */
		int m_idx, m_num;
		CUiTextFrame m_txtNum = null;
		CUiText m_txtNums = null;
		CUiEffect m_effFlash = null;

		public CUiNumButton(boolean isNeedFrame) {
			super(R.drawable.num_back_0, R.drawable.num_back_0,
					R.drawable.num_back_0, false, false);
			// Grid cells and digit buttons get a framed large number; sum clues get plain text
			// plus a flash effect for the mismatch state.
			if (isNeedFrame) {
				m_txtNum = new CUiTextFrame(60, Color.WHITE, Color.BLACK, 5, 1);
				Add(m_txtNum, 40, 62);
			} else {
				m_effFlash = new CUiEffect();
				Add(m_effFlash, 0, 0);
				m_txtNums = new CUiText(40, Color.BLACK, 1);
				Add(m_txtNums, 30, 45);
			}
		}

		public void SetNum(int num) {
			m_num = num;
			if (m_txtNum != null) {
				// A negative value shows as blank text.
				m_txtNum.SetText((m_num < 0) ? "" : String.format("%d", m_num));
			} else {
				m_txtNums
						.SetText((m_num < 0) ? "" : String.format("%d", m_num));
			}
		}

		public void SetBack(int idx) {
			m_idx = idx;
			int i;
			for (i = 0; i < 3; i++) {
				// All three button-state images use the same background, so the button looks the
				// same whether pressed or not.
				m_aBmp[i] = m_aBmpNumBack[idx];
			}

			if (m_effFlash != null) {
				// Mismatch shows the neutral background with image 4 flashing over it.
				if (idx == 4) {
					for (i = 0; i < 3; i++) {
						m_aBmp[i] = m_aBmpNumBack[2];
					}
					m_effFlash.SetFlash(1, 0, 800000000,
							m_aBmpNumBack[4], 400000, 0, 0, 0, 0, 0, 255, 0, 0,
							1, 1, 1, 1);
				} else {
					m_effFlash.m_isShow = false;
				}
			}
		}
	}

}
