/*
 * Runs one level of a grid puzzle: the board is an inner block of cells surrounded by a ring of
 * border cells, and each border cell holds one piece that can be pushed in once along its row or
 * column. SetData builds the level over three calls, OnMessage turns a press on a border cell into
 * a preview and a release into a move, and m_cData carries out the move. Timer and UpdateFlag then
 * form a state machine (m_flagMain/m_flagNext) that plays slide and removal animations until the
 * level is cleared or no border piece is left. SaveData and LoadData keep up to 100 undo steps for
 * the back button.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

// 上下左右
public class CGameMain041 extends CGameMainBase {
	/**
	 * Loads the bitmaps and creates one view per grid slot at a temporary layout; SetData later
	 * moves the slots the level uses into their final positions.
	 */
	public CGameMain041() {
		super();

		m_picBack.SetBmp(R.drawable.back015);

		// A cell or border value v is drawn with slot v+1, slot 0 is the empty border background,
		// slot 9 is the hint arrow, slot 10 is the border marker and slots 11 to 32 are the frames
		// of the path-arrow animation.
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g040_008);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g040_009);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g028_002);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow_2);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g037_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g037_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g037_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g037_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g037_004);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g037_005);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g037_006);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g037_007);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g037_008);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g037_009);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g037_010);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g037_011);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g037_012);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g037_013);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g037_014);
		aBmpMain[25] = ImageHW.GetBmp(R.drawable.g037_015);
		aBmpMain[26] = ImageHW.GetBmp(R.drawable.g037_016);
		aBmpMain[27] = ImageHW.GetBmp(R.drawable.g037_017);
		aBmpMain[28] = ImageHW.GetBmp(R.drawable.g037_018);
		aBmpMain[29] = ImageHW.GetBmp(R.drawable.g037_019);
		aBmpMain[30] = ImageHW.GetBmp(R.drawable.g037_020);
		aBmpMain[31] = ImageHW.GetBmp(R.drawable.g037_021);
		aBmpMain[32] = ImageHW.GetBmp(R.drawable.g037_022);
		aBmpMain[38] = ImageHW.GetBmp(R.drawable.bnt_back);
		aBmpMain[39] = ImageHW.GetBmp(R.drawable.bnt_back0);

		// The whole MX by MY array is built here, so every level reuses the same views, and only
		// the positions set in SetData change.
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaPicBack[j][i] = new CUiPic(R.drawable.g028_000);
				Add(aaPicBack[j][i], space * i + 0, space * j + 65);
				// The overlay child starts with no bitmap; border slots get the marker in SetData,
				// and inner slots hide it there by setting alpha 0.
				aaPicEnd[j][i] = new CUiPic(-1);
				aaPicBack[j][i].Add(aaPicEnd[j][i], 0, 0);
			}
		}

		// Box effects are indexed by inner-cell coordinates, so aaEffBox[y][x] sits over
		// aaPicBack[y+1][x+1] once SetData has placed them.
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaEffBox[j][i] = new CUiEffect();
				Add(aaEffBox[j][i], space * i + 0, space * j + 65);
			}
		}
		for (int j = 0; j < 10; j++) {
			aEffArrow[j] = new CUiEffect();
			Add(aEffArrow[j], 0, 0);
		}
		for (int j = 0; j < aEffHelp.length; j++) {
			aEffHelp[j] = new CUiEffect();
			Add(aEffHelp[j], 0, 0);
		}
		for (int j = 0; j < 2; j++) {
			aEffFocus[j] = new CUiEffect();
			Add(aEffFocus[j], 0, 0);
		}
		for (int j = 0; j < 2; j++) {
			aEffPush[j] = new CUiEffect();
			Add(aEffPush[j], 0, 0);
		}
		// The -5 offsets grow the focus square around the 60-pixel border cell.
		aEffFocus[0].SetMove1(1, 0, 100,
				ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
		aEffFocus[1].SetMove1(1, 0, 100,
				ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);

		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	/**
	 * With space 60 the array is at most 480 by 600 pixels; the level's own size comes from
	 * m_cData.wFinal and hFinal plus a one-cell border on each side.
	 */
	int MX = 8, MY = 10;
	int MC = 8;
	CGameData041 m_cData = new CGameData041();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1,
			R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp = new CGameHelp();

	/**
	 * Per border slot, true means the piece has been spent or the slot is not a border; a slot can
	 * be picked only while this is false and m_cData.aaIsUsed is true.
	 */
	boolean[][] aaIsUsed = new boolean[MY][MX];
	/**
	 * Holds aaIsUsed while help shows the starting board, so that OnMessage can restore it when
	 * help is dismissed.
	 */
	boolean[][] aaIsUsed2 = new boolean[MY][MX];

	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiEffect[][] aaEffBox = new CUiEffect[MY][MX];
	CUiPic[][] aaPicEnd = new CUiPic[MY][MX];

	/**
	 * Slots 0 to 8 draw the arrow path of the selected border cell, and slot 9 previews the piece
	 * at the last free cell of that path.
	 */
	CUiEffect[] aEffArrow = new CUiEffect[10];
	/**
	 * Solution hints use slots from 0 upward, while SetShowHelp0 fills slots 10 to 19 with random
	 * hints.
	 */
	CUiEffect[] aEffHelp = new CUiEffect[20];

	/**
	 * Hides every transient effect and shows every end marker again; nearly every path that
	 * changes the board calls this first, so a stale preview or hint is never left on screen.
	 */
	public void SetData0() {
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aEffPush[0].m_isShow = false;
		aEffPush[1].m_isShow = false;
		for (int j = 0; j < aEffHelp.length; j++)
			aEffHelp[j].m_isShow = false;
		for (int j = 0; j < 10; j++)
			aEffArrow[j].m_isShow = false;
		for (int j = 0; j < MY; j++)
			for (int i = 0; i < MX; i++) {
				aaPicEnd[j][i].m_isShow = true;
			}
	}

	/**
	 * Called repeatedly until it returns true: the first call resets the views, the second
	 * generates and lays out the level, and the third starts play.
	 */
	@Override
	public boolean SetData() {
		if (m_flagDataRun != 0) {
			if (m_flagDataRun < 200) {
				m_flagDataRun = 200;
				// Level numbers within one mode are grouped by CGameMain.m_cntGame, so each group
				// of m_cntGame selections maps to the same lv and the same generated puzzle.
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// A fixed seed from mode and level means the same selection always produces the
				// same puzzle.
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
				m_cData.GetData(6, 8, CGV.modeSelect * 3 + 20,
						CGV.modeSelect < 4 ? CGV.modeSelect + 3 : 6);

				// Centres the board plus its border in the grid area; for example, a 6 by 8 board
				// gives x = (8-6-2)*60/2 = 0 and y = (10-8-2)*60/2 + 90 = 90.
				Point ptLT = new Point();
				ptLT.set((MX - m_cData.wFinal - 2) * space / 2,
						(MY - m_cData.hFinal - 2) * space / 2 + 90);

				// Keeps the starting board in aaaData0, which SetHelp shows when the player asks
				// for help.
				m_cData.CopyData(aaaData0, m_cData.aaaData);

				for (int j = 0; j < m_cData.hFinal; j++)
					for (int i = 0; i < m_cData.wFinal; i++) {
						SetChildPos(aaPicBack[j + 1][i + 1], ptLT.x
								+ (i + 1) * space, ptLT.y + (j + 1) * space);
						SetChildPos(aaEffBox[j][i], ptLT.x + (i + 1) * space,
								ptLT.y + (j + 1) * space);
						// Inner slots keep their background but get an invisible overlay, because
						// only border slots show the marker.
						aaPicEnd[j + 1][i + 1].m_alpha = 0;
					}

				int i, j;

				// Each border side gets the marker at its own rotation (top 90, bottom 270, left
				// 0, right 180) and is marked unused, which makes it selectable.
				j = 0;
				for (i = 1; i < m_cData.wFinal + 1; i++) {
					SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y
							+ space * j);
					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
					aaPicEnd[j][i].rotation = 90;
					aaPicEnd[j][i].m_alpha = 128;
					aaIsUsed[j][i] = false;
				}
				j = m_cData.hFinal + 1;
				for (i = 1; i < m_cData.wFinal + 1; i++) {
					SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y
							+ space * j);
					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
					aaPicEnd[j][i].rotation = 270;
					aaPicEnd[j][i].m_alpha = 128;
					aaIsUsed[j][i] = false;
				}
				i = 0;
				for (j = 1; j < m_cData.hFinal + 1; j++) {
					SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y
							+ space * j);
					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
					aaPicEnd[j][i].rotation = 0;
					aaPicEnd[j][i].m_alpha = 128;
					aaIsUsed[j][i] = false;
				}
				i = m_cData.wFinal + 1;
				for (j = 1; j < m_cData.hFinal + 1; j++) {
					SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y
							+ space * j);
					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
					aaPicEnd[j][i].rotation = 180;
					aaPicEnd[j][i].m_alpha = 128;
					aaIsUsed[j][i] = false;
				}
			} else {
				// Limits the hint count to about half the solution length; with cntMove 5, mode 4
				// allows 2 hints and other modes allow 3.
				btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cntMove / 2
						: m_cData.cntMove / 2 + 1);
				btnHelp.SetStart();
				UpdateData();
				flagHelp = -1;
				nowSave = -1;
				aSelect[0] = -1;
				// nowSave is -1 here, so this stores the starting position as step 0, and minSave
				// becomes 0.
				SaveData();
				m_flagDataRun = 0;
				CGameMain.modeWin = 24;
				return true;
			}
		} else {
			// The first phase marks every slot as used, so slots outside the current level's
			// border can never be picked; the second phase clears the flag only on the border.
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			for (int j = 0; j < 10; j++)
				aEffArrow[j].m_isShow = false;
			for (int j = 0; j < MY; j++)
				for (int i = 0; i < MX; i++) {
					aaIsUsed[j][i] = true;
				}
			// Corner slots are outside both border rows and columns, so they are hidden.
			aaPicBack[0][0].m_isShow = false;
			aaPicBack[MY - 1][0].m_isShow = false;
			aaPicBack[0][MX - 1].m_isShow = false;
			aaPicBack[MY - 1][MX - 1].m_isShow = false;
		}
		return false;
	}

	// 保存一步 (最多保留100步)
	public void SaveData() {
		// Saving means the board is at rest, so the undo button then reloads the previous step
		// rather than the current one.
		isEffectShow = false;
		nowSave++;
		// Keeps at most 100 steps: at nowSave 150 minSave becomes 51 and the step goes to slot 150
		// % 100 = 50, overwriting step 50.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int n = nowSave % 100;
		m_cData.CopyData(aaaaSave[n], m_cData.aaaData);
		for (int j = 0; j < m_cData.hFinal + 2; j++)
			for (int i = 0; i < m_cData.wFinal + 2; i++) {
				aaaSaveUsed[n][j][i] = aaIsUsed[j][i];
			}
		// The button gets flag 2 only when the current step is the oldest one kept.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Restores step n, clamped to the oldest kept step, so going back past the buffer stays on
	 * minSave.
	 */
	public void LoadData(int n) {
		isEffectShow = false;
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n %= 100;
		m_cData.CopyData(m_cData.aaaData, aaaaSave[n]);
		for (int j = 0; j < m_cData.hFinal + 2; j++)
			for (int i = 0; i < m_cData.wFinal + 2; i++) {
				aaIsUsed[j][i] = aaaSaveUsed[n][j][i];
			}
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Redraws the inner cells from m_cData and refreshes the border slots; it returns the result
	 * of m_cData.CheckWater, which Timer treats as the level being cleared.
	 */
	public boolean UpdateData() {
		Point ptBox = new Point();

		boolean r = m_cData.CheckWater();

		for (int y = 0; y < m_cData.hFinal; y++)
			for (int x = 0; x < m_cData.wFinal; x++) {
				// A negative cell value means an empty cell, so its effect is hidden; otherwise it
				// is shown still at its own position.
				if (m_cData.aaaData[y][x][0] < 0)
					aaEffBox[y][x].m_isShow = false;
				else {
					aaEffBox[y][x].SetMove1(1, 0, 100,
							aBmpMain[m_cData.aaaData[y][x][0] + 1], 0, 0, 0, 0);
				}
			}

		int i, j;

		j = 0;
		for (i = 1; i < m_cData.wFinal + 1; i++) {
			// A border piece counts as available only if this view has not spent it and the data
			// still offers it; available pieces show their bitmap and a half-opaque marker, and
			// the rest show the blank background with a faint marker.
			if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i] == true) {
				aaPicBack[j][i].m_bmpArea = aBmpMain[m_cData.aaFrame[j][i] + 1];
				aaPicEnd[j][i].m_alpha = 128;
			} else {
				aaPicBack[j][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j][i].m_alpha = 64;
			}
		}
		j = m_cData.hFinal + 1;
		for (i = 1; i < m_cData.wFinal + 1; i++) {
			if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i] == true) {
				aaPicBack[j][i].m_bmpArea = aBmpMain[m_cData.aaFrame[j][i] + 1];
				aaPicEnd[j][i].m_alpha = 128;
			} else {
				aaPicBack[j][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j][i].m_alpha = 64;
			}
		}
		i = 0;
		for (j = 1; j < m_cData.hFinal + 1; j++) {
			if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i] == true) {
				aaPicBack[j][i].m_bmpArea = aBmpMain[m_cData.aaFrame[j][i] + 1];
				aaPicEnd[j][i].m_alpha = 128;
			} else {
				aaPicBack[j][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j][i].m_alpha = 64;
			}
		}
		i = m_cData.wFinal + 1;
		for (j = 1; j < m_cData.hFinal + 1; j++) {
			if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i] == true) {
				aaPicBack[j][i].m_bmpArea = aBmpMain[m_cData.aaFrame[j][i] + 1];
				aaPicEnd[j][i].m_alpha = 128;
			} else {
				aaPicBack[j][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j][i].m_alpha = 64;
			}
		}
		return r;
	}

	/**
	 * Runs once per change of state: it sets the duration m_timeFlag of the new state and starts
	 * its animations, and Timer moves on when that duration has passed.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			default:
				break;
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				// State 100 waits for input, so its timer is set very long and it ends only by a
				// move from OnMessage.
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			// Slides every cell that has a non-zero offset in fields 1 and 2 from its old position
			// back to its place; the state lasts as long as the longest slide.
			case 1000: {
				SetData0();
				btnHelp.btnHelp.SetFlag(2);
				btnPre.SetFlag(0);
				isEffectShow = true;
				m_timeFlag = 0;
				int n2 = 0;
				int n;
				Point ptA = new Point();
				Point ptB = new Point();
				for (int y = 0; y < m_cData.hFinal; y++) {
					for (int x = 0; x < m_cData.wFinal; x++) {
						if (m_cData.aaaData[y][x][0] < 0)
							aaEffBox[y][x].m_isShow = false;
						else {
							if (m_cData.aaaData[y][x][1] != 0
									|| m_cData.aaaData[y][x][2] != 0) {
								// The time grows with the offset; for example, offsets 0 and -2
								// give 300 ms, starting 120 pixels above the cell.
								n = (Math.abs(m_cData.aaaData[y][x][1]
										+ m_cData.aaaData[y][x][2]) * 150);
								if (n2 < n)
									n2 = n;
								ptA.set(space * m_cData.aaaData[y][x][1], space
										* m_cData.aaaData[y][x][2]);
								ptB.set(0, 0);
								aaEffBox[y][x].SetMove1(1, 0, n,
										aBmpMain[m_cData.aaaData[y][x][0] + 1],
										ptA.x, ptA.y, ptB.x, ptB.y);
							}
						}
					}
				}
				m_timeFlag += n2;
			}
				break;
			case 1100: {
				m_timeFlag = 500;
				// Shuffles the effect order, so the removal animation varies between moves.
				CGV.RandArray(aDis, 5, m_cData);
				int n = 0;
				for (int y = 0; y < m_cData.hFinal; y++) {
					for (int x = 0; x < m_cData.wFinal; x++) {
						// Only cells that were filled in the snapshot taken before m_cData.Match
						// and are empty now are animated, using their old value from aaaData2.
						if (aaaData2[y][x][0] >= 0 && m_cData.aaaData[y][x][0] < 0) {
							// Field 3 holds the stage of each removed cell; stage s starts at
							// s*500 ms, and n keeps the latest start, so the state lasts 500 ms
							// past it.
							if (n < m_cData.aaaData[y][x][3] * m_timeFlag)
								n = m_cData.aaaData[y][x][3] * m_timeFlag;
							// The effect is picked from the shuffled aDis using the stage and the
							// running maximum; cases 0 and 1 shrink toward the cell centre, the
							// second also turning 360 degrees, and cases 2 and above fade the
							// alpha to 0.
							switch (aDis[(m_cData.aaaData[y][x][3] + n) % 4]) {
							case 0: // 缩小
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aBmpMain[aaaData2[y][x][0] + 1], 0, 0,
										space / 2, space / 2, 0xff, 0xff, 0, 0,
										1f, 1f, 0f, 0f);
								break;
							case 1: // 旋转缩小
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aBmpMain[aaaData2[y][x][0] + 1], 0, 0,
										space / 2, space / 2, 0xff, 0xff, 0,
										360, 1f, 1f, 0f, 0f);
								break;
							case 2: // 淡出
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aBmpMain[aaaData2[y][x][0] + 1], 0, 0,
										0, 0, 0xff, 0, 0, 360, 1f, 1f, 1f, 1f);
								break;
							default: // 淡出
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aBmpMain[aaaData2[y][x][0] + 1], 0, 0,
										0, 0, 0xff, 0, 0, 0, 1f, 1f, 1f, 1f);
								break;
							}
						}
					}
				}
				m_timeFlag += n;
			}
				break;
			// Level cleared: the outer game is sent to 9999 and the help button gets flag 2.
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			// No move is left: the outer game is sent to 19999.
			case 20000:
				m_timeFlag = 100;
				SetData0();
				CGameMain.m_flagNext = 19999;
				break;
			}
			// Restarts the countdown with the duration chosen above, which Timer compares against.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Acts only when the state is steady and its countdown has reached exactly m_timeFlag, then
	 * picks the next state, which UpdateFlag sets up on the same paint.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag)
				switch (m_flagMain) {
				default:
					break;
				case 1:
					m_flagNext = 100;
					break;
				// A move that returned 1 lands here; the board before matching is saved in
				// aaaData2 so state 1100 can animate what Match removed, and 1100 follows whether
				// or not anything matched.
				case 998: {
					SetData0();
					UpdateData();
					m_cData.CopyData(aaaData2, m_cData.aaaData);
					if (m_cData.Match() > 0) {
						m_flagNext = 1100;
						break;
					}
					m_flagNext = 1100;
				}
					break;
				// A move that returned more than 1 goes on to the slide animation of state 1000.
				case 999: {
					SetData0();
					UpdateData();
					m_flagNext = 1000;
				}
					break;
				// After a slide, the level may be cleared, a new match may remove cells, or the
				// turn ends.
				case 1000: {
					SetData0();
					if (UpdateData()) {
						// 过关
						m_flagNext = 10000;
						SaveData();
						break;
					}
					m_cData.CopyData(aaaData2, m_cData.aaaData);
					if (m_cData.Match() > 0) {
						m_flagNext = 1100;
						break;
					}
					// Searches every slot for a border piece still available; setting j to 100
					// also ends the outer loop, and after its j++ j is 101, so the test below
					// still sees it.
					int i, j;
					for (j = 0; j < MY; j++) {
						for (i = 0; i < MX; i++) {
							if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i]) {
								j = 100;
								break;
							}
						}
					}
					// With a piece left the player moves again; with none the level is lost.
					if (j >= 100) {
						m_flagNext = 100;
					} else {
						m_flagNext = 20000;
					}
					// The turn ends at rest, so the resulting board becomes a new undo step.
					SaveData();
				}
					break;
				// After removals, Move2 is asked to continue the move in the direction of the last
				// push; a positive result loops back to the slide state 1000, so slides and
				// removals alternate until nothing changes.
				case 1100: {
					SetData0();
					if (UpdateData()) {
						// 过关
						m_flagNext = 10000;
						SaveData();
						break;
					}
					if (m_cData.Move2(moveFlag, false) > 0) {
						m_flagNext = 1000;
						break;
					}
					int i, j;
					for (j = 0; j < MY; j++) {
						for (i = 0; i < MX; i++) {
							if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i]) {
								j = 100;
								break;
							}
						}
					}
					if (j >= 100) {
						m_flagNext = 100;
					} else {
						m_flagNext = 20000;
					}
					SaveData();
				}
					break;
				}
		}
	}

	CUiEffect[] aEffPush = new CUiEffect[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];

	/**
	 * Slots 8 and 33 to 37 are never loaded here.
	 */
	Bitmap[] aBmpMain = new Bitmap[40];
	int space = 60;
	/**
	 * Filled again before each path arrow, with its frames shifted, so neighbouring arrows do not
	 * animate in step.
	 */
	Bitmap[] aBmpArrow = new Bitmap[22]; // Movie
	/**
	 * True while a move is animating and has not been saved yet; the undo button uses it to choose
	 * which step to reload.
	 */
	boolean isEffectShow = false;
	/**
	 * Only the first four entries are read, through index % 4.
	 */
	int[] aDis = { 0, 1, 2, 3, 4 };
	int m_timePlayPre = -1;
	/**
	 * The selected border slot as column and row; a column of -1 means nothing is selected.
	 */
	int[] aSelect = new int[2];

	/**
	 * Places hint arrows above random available border pieces in aEffHelp slots 10 to 19, giving
	 * up after 100 tries so a board with few free pieces cannot loop for ever.
	 */
	public void SetShowHelp0() {
		int n = 10;
		int f;
		int t = 0;
		while (n < 20 && t < 100) {
			t++;
			f = CGV.Rand(4);
			int i, j;
			switch (f) {
			case 0:
				j = 0;
				i = CGV.Rand(MX);
				break;
			case 1:
				j = m_cData.hFinal + 1;
				i = CGV.Rand(MX);
				break;
			case 2:
				i = 0;
				j = CGV.Rand(MY);
				break;
			default:
				i = m_cData.wFinal + 1;
				j = CGV.Rand(MY);
				break;
			}
			// Random picks can land on corners or on slots outside this level's border; the checks
			// drop those, because such slots are hidden or marked used.
			if (aaIsUsed[j][i] == false && m_cData.aaIsUsed[j][i] == true
					&& aaPicBack[j][i].m_isShow == true) {
				aEffHelp[n++].SetMove1(1, 0, 500, aBmpMain[9],
						aaPicBack[j][i].m_ptPos.x,
						aaPicBack[j][i].m_ptPos.y - 60,
						aaPicBack[j][i].m_ptPos.x,
						aaPicBack[j][i].m_ptPos.y - 30);
			}
		}
	}

	/**
	 * -1 means help is off, 0 means random hints and a positive value is the number of solution
	 * steps being shown.
	 */
	int flagHelp = -1;
	CTimeHW ctimeHelp0 = new CTimeHW();

	/**
	 * Shows the starting board with every border marked unused, then draws either random hints or
	 * the first m_nowHelp steps of the solution; the current board and flags go to aaaData2 and
	 * aaIsUsed2 first so they can be restored.
	 */
	public void SetHelp() {
		SetData0();
		aSelect[0] = -1;
		if (btnHelp.isShowHelp == true) {
			flagHelp = btnHelp.m_nowHelp;
			m_cData.CopyData(aaaData2, m_cData.aaaData);
			m_cData.CopyData(m_cData.aaaData, aaaData0);
			for (int j = 0; j < m_cData.hFinal + 2; j++)
				for (int i = 0; i < m_cData.wFinal + 2; i++) {
					aaIsUsed2[j][i] = aaIsUsed[j][i];
					aaIsUsed[j][i] = false;
				}
			// In random mode the timer is restarted so that OnPaint draws a fresh set of hints
			// each time it runs out.
			if (flagHelp == 0) {
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			} else {
				int x, y;
				for (int i = 0; i < btnHelp.m_nowHelp; i++) {
					// Maps the solution's direction code to the border cell it starts from, using
					// the same codes as the Move calls in OnMessage: 0 is the bottom row, 2 the
					// top row, 3 the left column and anything else the right column.
					switch (m_cData.aaMove[i][2]) {
					case 0:
						x = m_cData.aaMove[i][0] + 1;
						y = m_cData.hFinal + 1;
						break;
					case 2:
						x = m_cData.aaMove[i][0] + 1;
						y = 0;
						break;
					case 3:
						x = 0;
						y = m_cData.aaMove[i][1] + 1;
						break;
					default:
						x = m_cData.wFinal + 1;
						y = m_cData.aaMove[i][1] + 1;
						break;
					}
					// Each hint starts 500 ms after the previous one, so the steps play in order.
					aEffHelp[i].SetMove1(0, i * 500, 500, aBmpMain[9],
							aaPicBack[y][x].m_ptPos.x,
							aaPicBack[y][x].m_ptPos.y - 60,
							aaPicBack[y][x].m_ptPos.x,
							aaPicBack[y][x].m_ptPos.y - 30);
				}
			}
		}
		UpdateData();
	}

	@Override
	public void OnPaint(Point ptOff) {
		// Renews the random hints each time the help timer runs out.
		if (flagHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
			SetShowHelp0();
		}
		// Timer runs before UpdateFlag, so a state chosen this frame gets its timers and
		// animations before drawing.
		Timer(); // 更新Flag
		UpdateFlag(); // EffectShow倒计时
		super.OnPaint(ptOff);
	}

	@Override
	public void OnMessage(Point ptPos, int message, int flags, int duration) {
		// Input is ignored while m_flagMain is 0.
		if (m_flagMain > 0) // 倒计时时不接受操作
		{
			super.OnMessage(ptPos, message, flags, duration);
			// Any release while help is showing only closes help and puts back the saved board and
			// border flags.
			if (flagHelp >= 0 && message == -1) {
				flagHelp = -1;
				SetData0();
				m_cData.CopyData(m_cData.aaaData, aaaData2);
				for (int j = 0; j < m_cData.hFinal + 2; j++)
					for (int i = 0; i < m_cData.wFinal + 2; i++) {
						aaIsUsed[j][i] = aaIsUsed2[j][i];
					}
				UpdateData();
				return;
			}
			if (CGV.IsMouseDown(btnPre)) {
				SetData0();
				// While a move is still animating, its starting position is the newest saved step,
				// so that step is reloaded; at rest the newest step is the current board, so the
				// one before it is loaded.
				LoadData(isEffectShow ? nowSave : nowSave - 1);
				aSelect[0] = -1;
				UpdateData();
				// Forces the waiting-for-input state at once, cutting short any running animation.
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag(0);
			} else {
				if (flagHelp < 0 && btnHelp.isShowHelp == true) {
					SetHelp();
				} else {
					if (m_flagMain == 100 && btnHelp.isShowHelp == false) {
						{
							int x = -1, y = -1;
							// Only codes 1 and 2 change the selection; it hit-tests the available,
							// visible border slots and stops at the first match by pushing j to
							// MY.
							if (message == 1 || message == 2) {
								int i, j;
								for (j = 0; j < MY; j++)
									for (i = 0; i < MX; i++)
										if (aaIsUsed[j][i] == false
												&& m_cData.aaIsUsed[j][i] == true
												&& aaPicBack[j][i].m_isShow == true
												&& CGV.IsInRect2(ptPos.x,
														ptPos.y,
														aaPicBack[j][i].m_ptPos.x,
														aaPicBack[j][i].m_ptPos.y,
														space, space)) {
											x = i;
											y = j;
											j = MY;
											break;
										}
							}
							// Choosing the slot that is already selected does not redraw the
							// preview.
							if (message != -1
									&& x >= 0 // 判断选择
									&& (x != aSelect[0] || y != aSelect[1])) {
								SetData0();
								aSelect[0] = x;
								aSelect[1] = y;
								aEffFocus[0].m_isShow = true;
								aEffFocus[0].m_ptPos.set(
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y);
								// Hides the marker of the chosen slot, because the path arrow is
								// drawn over it.
								aaPicEnd[aSelect[1]][aSelect[0]].m_isShow = false;
								int n = 0;
								for (int j = 0; j < 22; j++)
									aBmpArrow[j] = aBmpMain[j + 11];
								// Draws arrows from the chosen side inward over empty cells until
								// the first filled one, and puts the piece preview in slot 9 on
								// the last empty cell; for example, with two empty cells below a
								// top slot, slots 0 to 2 get arrows and slot 9 sits on the second
								// cell.
								if (y == 0) {
									aEffArrow[n++].SetMovie3(
											1,
											0,
											800 * 1000 * 1000,
											aBmpArrow,
											22,
											800 * 1000f,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y, 0x80,
											0x80, 90, 90, 1f, 1f, 1f, 1f);
									for (int k = 0; k < m_cData.hFinal; k++) {
										for (int j = 0; j < 22; j++)
											aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
										// Inner column x-1 lines up with border column x, because
										// border slots are one cell wider on each side.
										if (m_cData.aaaData[k][x - 1][0] >= 0) {
											break;
										}
										aEffArrow[n++].SetMovie3(
												1,
												0,
												800 * 1000 * 1000,
												aBmpArrow,
												22,
												800 * 1000f,
												aaPicBack[k + 1][x].m_ptPos.x,
												aaPicBack[k + 1][x].m_ptPos.y,
												aaPicBack[k + 1][x].m_ptPos.x,
												aaPicBack[k + 1][x].m_ptPos.y,
												0x80, 0x80, 90, 90, 1f, 1f, 1f,
												1f);
										aEffArrow[9].SetMove2(
												1,
												0,
												100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[k + 1][x].m_ptPos.x,
												aaPicBack[k + 1][x].m_ptPos.y,
												aaPicBack[k + 1][x].m_ptPos.x,
												aaPicBack[k + 1][x].m_ptPos.y,
												0x80, 0x80, 0, 0, 1f, 1f, 1f,
												1f);
									}
								} else if (y == m_cData.hFinal + 1) {
									aEffArrow[n++].SetMovie3(
											1,
											0,
											800 * 1000 * 1000,
											aBmpArrow,
											22,
											800 * 1000f,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y, 0x80,
											0x80, 270, 270, 1f, 1f, 1f, 1f);
									for (int k = 0; k < m_cData.hFinal; k++) {
										for (int j = 0; j < 22; j++)
											aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
										if (m_cData.aaaData[m_cData.hFinal
												- k - 1][x - 1][0] >= 0) {
											break;
										}
										aEffArrow[n++].SetMovie3(
												1,
												0,
												800 * 1000 * 1000,
												aBmpArrow,
												22,
												800 * 1000f,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
												0x80, 0x80, 270, 270, 1f, 1f,
												1f, 1f);
										aEffArrow[9].SetMove2(
												1,
												0,
												100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
												aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
												0x80, 0x80, 0, 0, 1f, 1f, 1f,
												1f);
									}
								} else if (x == 0) {
									aEffArrow[n++].SetMovie3(
											1,
											0,
											800 * 1000 * 1000,
											aBmpArrow,
											22,
											800 * 1000f,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y, 0x80,
											0x80, 0, 0, 1f, 1f, 1f, 1f);
									for (int k = 0; k < m_cData.wFinal; k++) {
										for (int j = 0; j < 22; j++)
											aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
										if (m_cData.aaaData[y - 1][k][0] >= 0) {
											break;
										}
										aEffArrow[n++].SetMovie3(
												1,
												0,
												800 * 1000 * 1000,
												aBmpArrow,
												22,
												800 * 1000f,
												aaPicBack[y][k + 1].m_ptPos.x,
												aaPicBack[y][k + 1].m_ptPos.y,
												aaPicBack[y][k + 1].m_ptPos.x,
												aaPicBack[y][k + 1].m_ptPos.y,
												0x80, 0x80, 0, 0, 1f, 1f, 1f,
												1f);
										aEffArrow[9].SetMove2(
												1,
												0,
												100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[y][k + 1].m_ptPos.x,
												aaPicBack[y][k + 1].m_ptPos.y,
												aaPicBack[y][k + 1].m_ptPos.x,
												aaPicBack[y][k + 1].m_ptPos.y,
												0x80, 0x80, 0, 0, 1f, 1f, 1f,
												1f);
									}
								} else if (x == m_cData.wFinal + 1) {
									aEffArrow[n++].SetMovie3(
											1,
											0,
											800 * 1000 * 1000,
											aBmpArrow,
											22,
											800 * 1000f,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y,
											aaPicBack[y][x].m_ptPos.x,
											aaPicBack[y][x].m_ptPos.y, 0x80,
											0x80, 180, 180, 1f, 1f, 1f, 1f);
									for (int k = 0; k < m_cData.wFinal; k++) {
										for (int j = 0; j < 22; j++)
											aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
										if (m_cData.aaaData[y - 1][m_cData.wFinal
												- k - 1][0] >= 0) {
											break;
										}
										aEffArrow[n++].SetMovie3(
												1,
												0,
												800 * 1000 * 1000,
												aBmpArrow,
												22,
												800 * 1000f,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
												0x80, 0x80, 180, 180, 1f, 1f,
												1f, 1f);
										aEffArrow[9].SetMove2(
												1,
												0,
												100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
												aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
												0x80, 0x80, 0, 0, 1f, 1f, 1f,
												1f);
									}
								}
							}
							// On release the selected piece is pushed; the direction codes are 2
							// from the top, 0 from the bottom, 3 from the left and 1 from the
							// right, and moveFlag keeps the code for Move2.
							if (message == -1
									&& aSelect[0] >= 0) {
								x = aSelect[0];
								y = aSelect[1];
								int n = 0;
								if (y == 0) {
									n = m_cData.Move(aSelect[0] - 1, 0, 2,
											m_cData.aaFrame[y][x]);
									moveFlag = 2;
								} else if (y == m_cData.hFinal + 1) {
									n = m_cData.Move(aSelect[0] - 1,
											m_cData.hFinal - 1, 0,
											m_cData.aaFrame[y][x]);
									moveFlag = 0;
								} else if (x == 0) {
									n = m_cData.Move(0, aSelect[1] - 1, 3,
											m_cData.aaFrame[y][x]);
									moveFlag = 3;
								} else if (x == m_cData.wFinal + 1) {
									n = m_cData.Move(m_cData.wFinal - 1,
											aSelect[1] - 1, 1,
											m_cData.aaFrame[y][x]);
									moveFlag = 1;
								}
								SetData0();
								// For side slots, if the push distance would put the target column
								// outside the MX-wide grid, the selection is dropped and the board
								// redrawn, with no animation.
								if (x == (m_cData.wFinal + 1)
										&& (x - m_cData._numPush < 0 || x
												- m_cData._numPush >= MX)
										|| x == 0
										&& (m_cData._numPush + x < 0 || m_cData._numPush
												+ x >= MX)) {
									aSelect[0] = -1;
									UpdateData();
									return;
								}
								{
									// Finds the screen point _numPush cells in from the chosen
									// border slot, where the pushed piece stops.
									int i = 0, j = 0;
									if (y == 0) {
										i = aaPicBack[y][x].m_ptPos.x;
										j = aaPicBack[m_cData._numPush + y][x].m_ptPos.y;
									} else if (y == m_cData.hFinal + 1) {
										i = aaPicBack[y][x].m_ptPos.x;
										j = aaPicBack[y - m_cData._numPush][x].m_ptPos.y;
									} else if (x == 0) {
										i = aaPicBack[y][m_cData._numPush + x].m_ptPos.x;
										j = aaPicBack[y][x].m_ptPos.y;
									} else if (x == m_cData.wFinal + 1) {
										i = aaPicBack[y][x - m_cData._numPush].m_ptPos.x;
										j = aaPicBack[y][x].m_ptPos.y;
									}
									// A result of 0 slides the piece and then fades it out at the
									// stop; otherwise it only slides, taking 100 ms per cell plus
									// 100, so 3 cells take 400 ms.
									if (n == 0) {
										aEffPush[0].SetMove1(
												3,
												0,
												m_cData._numPush * 100 + 100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[y][x].m_ptPos.x,
												aaPicBack[y][x].m_ptPos.y, i, j);
										aEffPush[1].SetMove2(
												0,
												m_cData._numPush * 100 + 100,
												200,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												i, j, i, j, 0xff, 0, 0, 0, 1f,
												1f, 1f, 1f);
									} else {
										aEffPush[0].SetMove1(
												1,
												0,
												m_cData._numPush * 100 + 100,
												aBmpMain[m_cData.aaFrame[y][x] + 1],
												aaPicBack[y][x].m_ptPos.x,
												aaPicBack[y][x].m_ptPos.y, i, j);
									}
								}
								aSelect[0] = -1;
								if (n > 0) {
									// A positive result starts the move states and spends the
									// piece on this slot; the timer matches the slide so the next
									// state begins when it ends.
									m_flagNext = n == 1 ? 998 : 999;
									isEffectShow = true;
									m_timeFlag = m_cData._numPush * 100 + 100;
									aaIsUsed[y][x] = true;
									aaPicBack[y][x].m_bmpArea = aBmpMain[0];
									aaPicEnd[y][x].m_alpha = 64;
								} else
									UpdateData();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * aaaData0 holds the starting board and aaaData2 the board before a match or before help; both
	 * use the grid size of this class.
	 */
	int[][][] aaaData0 = new int[MY][MX][3];
	int[][][] aaaData2 = new int[MY][MX][3];
	/**
	 * Undo buffer of 100 board steps; nowSave counts every step and minSave is the oldest one
	 * still kept, both reduced modulo 100 to find the slot.
	 */
	int[][][][] aaaaSave = new int[100][MY][MX][3];
	boolean[][][] aaaSaveUsed = new boolean[1000][MY][MX];
	int minSave;
	int nowSave;
	/**
	 * Direction code of the last push, used by Move2 to go on with the same move after removals.
	 */
	int moveFlag;
}
