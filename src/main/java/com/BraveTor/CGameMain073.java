/*
 * Runs a balance-scale puzzle in which two dishes each hold up to MC weighted boxes, and tapping a
 * box moves it to the other dish. SetData builds a seeded random level over several calls,
 * OnMessage handles taps, help and restart, and UpdateData recomputes both sums and the beam tilt.
 * OnPaint drives a state machine each frame: Timer advances the running state when its time runs
 * out, then UpdateFlag starts the state held in m_flagNext. The level is won when both sums are
 * equal.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain073 extends CGameMainBase {

	/**
	 * Indices 0-6 are box images chosen by kind, 8 is the highlight flashed by CUiNumButton, 9 is
	 * the flash shown when a dish is full, and 10 is the image that aEffLine[0] draws rotated by
	 * the tilt.
	 */
	Bitmap[] aBmpMain = new Bitmap[11];

	/**
	 * MC is the number of slots per dish, and space is both a box's hit size and the step between
	 * box positions.
	 */
	int MC = 10;
	int space = 66;

	/**
	 * aaData[dish][slot] holds a kind from 0 to 6 that indexes values, or -1 for an empty slot;
	 * aaData0 keeps the generated start so that restart can restore it.
	 */
	int[][] aaData = new int[2][MC];
	int[][] aaData0 = new int[2][MC];
	CUiNumButton[] aBtnNum = new CUiNumButton[2];
	/**
	 * Slot 0 animates the box being moved, and slots from 1 up animate boxes dropping down a row.
	 */
	CUiEffect[] aEffMove = new CUiEffect[MC];

	CUiPic[][] aaPicBox = new CUiPic[2][MC];// key box
	/**
	 * nRotate is the tilt in degrees, clamped to -30..30; nRotatePre is the previous tilt, and
	 * Timer interpolates between the two.
	 */
	int nRotate, nRotatePre;
	CUiPic[] aPicDish = new CUiPic[2];
	/**
	 * Half of the total weight, which is the sum each dish needs for balance.
	 */
	int avgEnd;

	CUiEffect[] aEffLine = new CUiEffect[5];

	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false);
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0,
			R.drawable.btn_help1, R.drawable.btn_help2, false, false);

	CGameRand cRand = new CGameRand();
	Point[] aPtDish0 = new Point[2];
	/**
	 * Weight for each kind, shuffled per level; only the first seven entries are reached by kinds.
	 */
	int[] values = new int[10];
	/**
	 * Number of boxes of each of the seven kinds in a candidate level.
	 */
	int[] parityCounts = new int[7]; 
	/**
	 * Weights of all 2*count boxes, reshuffled to sample splits.
	 */
	int[] shuffleBuf = new int[MC * 2];
	int m_nSelectSave = 0;

	/**
	 * Clears both sum highlights and hides every move animation; it is called before a move, help
	 * or restart so that stale effects do not linger.
	 */
	public void SetData0() {
		aBtnNum[0].SetBack(0);
		aBtnNum[1].SetBack(0);
		for (int i = 0; i < MC; i++) {

			aEffMove[i].m_isShow = false;
		}
	}

	public CGameMain073() {
		m_picBack.SetBmp(R.drawable.back073);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.square_01);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.square_02);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.square_03);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.square_04);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.square_05);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.square_06);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.square_07);

		aBmpMain[7] = ImageHW.GetBmp(R.drawable.num_back_0);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.num_back_1);

		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g073_009);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g073_002);

		for (int i = 0; i < 5; i++) {
			aEffLine[i] = new CUiEffect();

		}
		Add(aEffLine[0], 0, 0);
		aEffLine[1].SetLine1(1, 0, 100, -16777216, 5, 120, 190, 30, 600, 255,
				255);
		aEffLine[2].SetLine1(1, 0, 100, -16777216, 5, 120, 190, 210, 600, 255,
				255);
		aEffLine[3].SetLine1(1, 0, 100, -16777216, 5, 360, 190, 270, 600, 255,
				255);
		aEffLine[4].SetLine1(1, 0, 100, -16777216, 5, 360, 190, 450, 600, 255,
				255);

		aPtDish0[0] = new Point(20, 590);
		aPtDish0[1] = new Point(260, 590);

		for (int i = 0; i < 2; i++) {
			aPicDish[i] = new CUiPic(R.drawable.g073_001);
		}

		Add(aPicDish[0], aPtDish0[0].x, aPtDish0[0].y);
		Add(aPicDish[1], aPtDish0[1].x, aPtDish0[1].y);
		// Offsetting by minus the dish position keeps the given line coordinates in screen space
		// while the lines move with the dish.
		aPicDish[0].Add(aEffLine[1], -aPtDish0[0].x, -aPtDish0[0].y);
		aPicDish[0].Add(aEffLine[2], -aPtDish0[0].x, -aPtDish0[0].y);
		aPicDish[1].Add(aEffLine[3], -aPtDish0[1].x, -aPtDish0[1].y);
		aPicDish[1].Add(aEffLine[4], -aPtDish0[1].x, -aPtDish0[1].y);

		// boxes are stacked upwards on each dish, two per row
		for (int i = 0; i < MC; i++) {
			aaPicBox[0][i] = new CUiPic(R.drawable.square_01);
			aaPicBox[1][i] = new CUiPic(R.drawable.square_01);
			// Even i goes to the right column at x 100 and odd i to the left at x 34, with row i/2
			// rising by space; for example, i = 3 gives (34, -132).
			aPicDish[0].Add(aaPicBox[0][i], (i + 1) % 2 * space + 34, -i / 2
					* space - space);
			aPicDish[1].Add(aaPicBox[1][i], (i + 1) % 2 * space + 34, -i / 2
					* space - space);
		}
		for (int i = 0; i < 2; i++) {
			aBtnNum[i] = new CUiNumButton();
		}
		aPicDish[0].Add(aBtnNum[0], 60, -450);
		aPicDish[1].Add(aBtnNum[1], 60, -450);
		for (int i = 0; i < MC; i++) {
			aEffMove[i] = new CUiEffect();
			Add(aEffMove[i], 0, 0);
		}

		Add(m_cTitle, 89, 5);
		Add(btnHelp, 2, 5);
		Add(btnRe, 392, 5);

	}

	@Override
	public boolean SetData() {
		if (m_flagDataRun != 0) {
			if (m_flagDataRun == 10) {
				// The seed comes from mode and level, so the same level always produces the same
				// puzzle.
				int data = CGV.levelSelect / CGameMain.m_cntGame;
				cRand.SetRandSeed(CGV.modeSelect * 10000 + data);
				
				nRotate = 0;
				nRotatePre = 0;
				// Each dish gets count boxes, for example 5 in mode 1.
				int count = CGV.modeSelect + 4;
				CGV.SetArray(values, 10, 1);

				// Candidates are redrawn until one passes every test; the only exit is the return
				// on acceptance.
				do {
					CGV.RandArray(values, 10, cRand);

					// kiem tra
					Arrays.fill(parityCounts, 0);
					int k = 0;
					for (int i = 0; i < MC; i++) {
						if (i < count) {
							aaData[0][i] = cRand.Rand(7);
							aaData[1][i] = cRand.Rand(7);
							parityCounts[aaData[0][i]]++;
							parityCounts[aaData[1][i]]++;
							shuffleBuf[k++] = values[aaData[0][i]];
							shuffleBuf[k++] = values[aaData[1][i]];

						} else {
							aaData[0][i] = -1;
							aaData[1][i] = -1;
						}
					}
					// dem so bang le
					int countOdd = 0;
					for (int i = 0; i < 7; i++) {
						if (parityCounts[i] % 2 == 1) {
							countOdd++;
						}
					}
					// At least count/2 kinds must occur an odd number of times, for example 2 when
					// count is 5.
					if (countOdd >= count / 2) {

						int sumTotal = 0;
						for (int i = 0; i < 2; i++) {
							for (int j = 0; j < count; j++) {
								int idx = aaData[i][j];
								sumTotal += values[idx];
							}
						}

						// An odd total has no integer half, so the candidate is rejected.
						if (sumTotal % 2 != 1) {
							avgEnd = sumTotal / 2;

							for (int i = 0; i < 2; i++) {
								asum[i] = 0;
								for (int j = 0; j < MC; j++) {
									if (aaData[i][j] >= 0) {
										asum[i] += values[aaData[i][j]];
									}
								}
							}

							// A level that already balances is rejected.
							if (asum[0] != asum[1]) {

								int countSolutions = 0;
								int maxRetries = count * 5;

								// Each try shuffles all weights and checks whether a prefix of at
								// most count items sums exactly to avgEnd, stopping early once the
								// running sum exceeds it; for count 5 there are 25 tries.
								for (int r = 0; r < maxRetries; r++) {

									CGV.RandArray(shuffleBuf, count * 2,
											cRand);

									sumTotal = 0;
									boolean found = false;

									for (int i = 0; i < count; i++) {
										sumTotal += shuffleBuf[i];
										if (sumTotal == avgEnd) {
											found = true;
											break;
										}
										if (sumTotal > avgEnd) {

											break;
										}
									}

									if (found) {
										countSolutions++;
									}
								}
								// accept only puzzles with few random hits
								if (countSolutions > 0 && countSolutions < 3) {

									// Saves the start position for restart; state 20 makes the
									// next call finish setup.
									CopyData(aaData0, aaData);
									m_flagDataRun = 20;
									return false;
								}
							}
						}
					}
				} while (true);
			} else {
				UpdateData();
				m_flagDataRun = 0;
				btnHelp.SetFlag(0);
				flagHelp = -1;

				return true;
			}

		}
		m_flagDataRun = 10;
		super.SetData();
		CGameMain.modeWin = 24;
		return false;
	}

	public void CopyData(int[][] aData1, int[][] aData2) {

		for (int i = 0; i < MC; i++) {
			aData1[0][i] = aData2[0][i];
			aData1[1][i] = aData2[1][i];
		}
	}

	/**
	 * Only acts on a change of state; it sets the state's duration and restarts the clock.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 50;
				break;
			case 2:
				m_timeFlag = 500;
				break;
			case 99:
				// State 99 keeps the duration that UpdateData set and rotates the beam from the
				// old tilt to the new one.
				aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10],
						aPtDish0[0].x + 100, aPtDish0[0].y - 470, aPtDish0[0].x
								+ 100, aPtDish0[0].y - 470, 255, 255,
						-nRotatePre, -nRotate, 1, 1, 1, 1);
				break;
			case 100:
				m_timeFlag = 100;
				break;

			case 9001:
				m_timeFlag = 100;
				break;
			// Win: tells CGameMain to continue with 9999 and changes the help button's flag.
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;

				btnHelp.SetFlag(2);
				break;
			case 20000: // win
				CGameMain.m_flagNext = 19999;
				break;

			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}

	}

	/**
	 * Repositions the dishes during a tilt animation and chooses the next state when the current
	 * state's time is up.
	 */
	public void Timer() {

		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (m_flagMain == 99) {
				// Linear interpolation of the tilt; for example, going from 0 to 10 over 200, a
				// time of 100 gives 5.
				int rotate = nRotatePre + (nRotate - nRotatePre) * timeNow
						/ m_timeFlag;
				// The left dish moves on a circle of radius 120 and the right dish moves the
				// opposite way; a tilt of 30 gives x of about 16 and y of about 60.
				int y = (int) (120 * Math.sin(pi * rotate / 180));
				int x = (int) (120 - 120 * Math.cos(pi * rotate / 180));
				ptTmp0.set(aPtDish0[0].x + x, aPtDish0[0].y + y);
				ptTmp1.set(aPtDish0[1].x - x, aPtDish0[1].y - y);
				SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
				SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
			}
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {

				case 1:
					m_flagNext = 100;
					break;
				// After the tilt finishes, a balanced scale wins and otherwise play returns to
				// idle state 100.
				case 99:
					if (UpdateData()) {
						m_flagNext = 10000; // win
					} else {
						m_flagNext = 100;
					}
					break;
				// The move animation has ended, so the data is redrawn and UpdateData starts the
				// tilt toward the new sums.
				case 200:
					SetData0();
					UpdateData();
					break;

				}

			}

		}

	}

	@Override
	public void OnPaint(Point ptOffset) {
		// Timer runs first so that a state it sets is started by UpdateFlag in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(ptOffset);

	}

	/**
	 * Recomputes both sums and box images, and sets state 98 with 99 as next so that UpdateFlag
	 * always starts the tilt animation. Returns true when the sums are equal.
	 */
	public boolean UpdateData() {
		for (int i = 0; i < 2; i++) {
			asum[i] = 0;
			for (int j = 0; j < MC; j++) {
				if (aaData[i][j] >= 0) {
					asum[i] += values[aaData[i][j]];
					aaPicBox[i][j].SetEnable(true);

					aaPicBox[i][j].m_bmpArea = aBmpMain[aaData[i][j]];
				} else {
					aaPicBox[i][j].m_bmpArea = null;
				}
			}
		}
		nRotatePre = nRotate;
		nRotate = asum[0] - asum[1];
		if (nRotate > 30) {
			nRotate = 30;
		}
		if (nRotate < -30) {
			nRotate = -30;
		}

		m_flagMain = 98;
		m_flagNext = 99;
		// The dishes start at the old angle, and the animation takes 20 per degree of change, for
		// example 240 for 0 to 12.
		if (nRotate != nRotatePre) {
			int y = (int) (120 * Math.sin(pi * nRotatePre / 180));
			int x = (int) (120 - 120 * Math.cos(pi * nRotatePre / 180));
			ptTmp0.set(aPtDish0[0].x + x, aPtDish0[0].y + y);
			ptTmp1.set(aPtDish0[1].x - x, aPtDish0[1].y - y);
			SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
			SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
			m_timeFlag = Math.abs(nRotate - nRotatePre) * 20;
		} else {
			int y = (int) (120 * Math.sin(pi * nRotate / 180));
			int x = (int) (120 - 120 * Math.cos(pi * nRotate / 180));
			ptTmp0.set(aPtDish0[0].x + x, aPtDish0[0].y + y);
			ptTmp1.set(aPtDish0[1].x - x, aPtDish0[1].y - y);
			m_timeFlag = 10;
			SetChildPos(aPicDish[0], ptTmp0.x, ptTmp0.y);
			SetChildPos(aPicDish[1], ptTmp1.x, ptTmp1.y);
			aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10],
					aPtDish0[0].x + 100, aPtDish0[0].y - 470, aPtDish0[0].x
							+ 100, aPtDish0[0].y - 470, 255, 255, -nRotate,
					-nRotate, 1, 1, 1, 1);
		}
		// A clamped tilt of 0 means equal sums, so both totals are highlighted.
		if (nRotate == 0) {
			aBtnNum[0].SetBack(1);
			aBtnNum[1].SetBack(1);
		} else {
			aBtnNum[0].SetBack(0);
			aBtnNum[1].SetBack(0);
		}

		aBtnNum[0].SetNum(asum[0]);
		aBtnNum[1].SetNum(asum[1]);

		return asum[0] == asum[1];
	}

	int[] asum = new int[2];
	float pi = 3.1415926f;
	Point ptTmp0 = new Point();
	Point ptTmp1 = new Point();
	/**
	 * A value of -1 means help is available, a value above 0 means help is showing, and 0 is the
	 * value before setup.
	 */
	int flagHelp = 0;
	Point pt2 = new Point();

	@Override
	public void OnMessage(Point ptOffset, int message, int x, int y) {
		if (m_flagMain > 0) {
			super.OnMessage(ptOffset, message, x, y);
			// While help is showing, a message of -1 hides it and restores the real sums.
			if (flagHelp > 0 && message == -1) {
				SetData0();
				flagHelp = -1;
				UpdateData();
				m_flagNext = 100;
			}
			// Help shows both dishes level with avgEnd on each, which reveals the target sum.
			if (flagHelp < 0 && CGV.IsMouseDown(btnHelp)) {
				SetData0();
				UpdateData();

				m_flagNext = 100;
				flagHelp = avgEnd;
				SetChildPos(aPicDish[0], aPtDish0[0].x, aPtDish0[0].y);
				SetChildPos(aPicDish[1], aPtDish0[1].x, aPtDish0[1].y);
				aEffLine[0].SetMove2(1, 0, m_timeFlag, aBmpMain[10],
						aPtDish0[0].x + 100, aPtDish0[0].y - 470, aPtDish0[0].x
								+ 100, aPtDish0[0].y - 470, 255, 255, 0, 0, 1,
						1, 1, 1);

				aBtnNum[0].SetBack(1);
				aBtnNum[1].SetBack(1);
				aBtnNum[0].SetNum(avgEnd);
				aBtnNum[1].SetNum(avgEnd);

			} else {

				// Taps are handled only in idle state 100; the tap is converted to dish-local
				// coordinates for hit testing.
				if (message == 2 && m_flagMain == 100) {
					for (int i = 0; i < 2; i++) {
						pt2.set(ptOffset.x - aPicDish[i].m_ptPos.x, ptOffset.y
								- aPicDish[i].m_ptPos.y);

						for (int j = 0; j < MC; j++) {
							if (aaData[i][j] >= 0
									&& CGV.IsInRect2(pt2.x, pt2.y,
											aaPicBox[i][j].m_ptPos.x,
											aaPicBox[i][j].m_ptPos.y, space,
											space)) {

								SetData0();
								int k;

								// first free slot on the other dish
								for (k = 0; k < MC; k++) {
									// i ^ 1 selects the other dish.
									if (aaData[i ^ 1][k] < 0) {
										break;
									}
								}
								// When the other dish is full, all of its slots flash and nothing
								// moves.
								if (k >= MC) {
									for (k = 0; k < MC; k++) {

										int x2 = aPicDish[i ^ 1].m_ptPos.x
												+ aaPicBox[i ^ 1][k].m_ptPos.x;
										int y2 = aPicDish[i ^ 1].m_ptPos.y
												+ aaPicBox[i ^ 1][k].m_ptPos.y;
										aEffMove[k].SetFlash(0, 0, 1000,
												aBmpMain[9], 2.0f, x2, y2, x2,
												y2, 0, 255, 0, 0, 1.0f, 1.0f,
												1.0f, 1.0f);
									}
								} else {
									aaData[i ^ 1][k] = aaData[i][j];
									aaData[i][j] = -1;
									aaPicBox[i][j].m_bmpArea = null;
									aaPicBox[i ^ 1][k].m_bmpArea = null;
									// The duration is 100 per cell of distance plus 300; for
									// example, j = 0 and k = 3 gives about 441.
									int timeOut = (int) (100.0f * Math.pow(
											(k / 2 - j / 2) * (k / 2 - j / 2)
													+ (k % 2 - j % 2)
													* (k % 2 - j % 2),
											0.5f) + 300);
									aaPicBox[i ^ 1][k].SetDelayEnable(true,
											timeOut);

									aEffMove[0].SetMove1(1, 0, timeOut,
											aBmpMain[aaData[i ^ 1][k]],
											aPicDish[i].m_ptPos.x
													+ aaPicBox[i][j].m_ptPos.x,
											aPicDish[i].m_ptPos.y
													+ aaPicBox[i][j].m_ptPos.y,
											aPicDish[i ^ 1].m_ptPos.x
													+ aaPicBox[i ^ 1][k].m_ptPos.x,
											aPicDish[i ^ 1].m_ptPos.y
													+ aaPicBox[i ^ 1][k].m_ptPos.y);

									// boxes above the removed one drop down a row
									for (int n = j + 2, k2 = 1; n < MC
											&& aaData[i][n] >= 0; n += 2, k2++) {
										aaData[i][n - 2] = aaData[i][n];
										aEffMove[k2]
												.SetMove1(
														1,
														100,
														100,
														aaPicBox[i][n].m_bmpArea,
														aPicDish[i].m_ptPos.x
																+ aaPicBox[i][n].m_ptPos.x,
														aPicDish[i].m_ptPos.y
																+ aaPicBox[i][n].m_ptPos.y,
														aPicDish[i].m_ptPos.x
																+ aaPicBox[i][n - 2].m_ptPos.x,
														aPicDish[i].m_ptPos.y
																+ aaPicBox[i][n - 2].m_ptPos.y);
										aaPicBox[i][n].m_bmpArea = null;

										aaData[i][n] = -1;
									}
									// State 200 lasts for the move, and Timer then calls
									// UpdateData.
									m_flagNext = 200;
									m_timeFlag = timeOut;

								}

								// Setting i to 100 ends the dish loop after the first hit.
								i = 100;
								break;

							}

						}

					}

				}

				// Restart restores the generated start position and a level beam.
				if (CGV.IsMouseUp(btnRe)) {
					CopyData(aaData, aaData0);

					nRotate = 0;
					nRotatePre = 0;
					m_flagNext = 100;
					CGameMain.SetFlag100();
					SetData0();
					UpdateData();
					btnHelp.SetFlag(0);
				}

			}
		}

	}

	/**
	 * Shows one dish's sum on a background; SetBack(1) starts a flash of aBmpMain[8], and any
	 * other value hides it.
	 */
	class CUiNumButton extends CUiButton {
		int m_idx;
		int m_num;
		CUiTextFrame m_txtNum = null;
		CUiEffect m_effFlash = null;

		public CUiNumButton() {
			super(R.drawable.num_back_0, R.drawable.num_back_0,
					R.drawable.num_back_0, false, false);
			m_effFlash = new CUiEffect();
			Add(m_effFlash, 0, 0);
			m_txtNum = new CUiTextFrame(60f, -1, 0xFF000000, 5, 1);
			Add(m_txtNum, 40, 62);

		}

		public void SetNum(int num) {
			m_num = num;
			// A negative number shows as blank text.
			m_txtNum.SetText((m_num < 0) ? "" : String.format("%d", m_num));
		}

		public void SetBack(int idx) {
			m_idx = idx;
			if (idx == 1) {
				m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[8],
						400000, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else {
				m_effFlash.m_isShow = false;
			}
		}

	}

}
