/*
 * Runs one level of a falling-tile puzzle on an 8x8 grid. The player spends limited clockwise,
 * counter-clockwise and half-turn rotations (counted in anTurn) to rotate the board held by
 * m_cData. After each rotation the tiles settle, and value-1 cells spread into adjacent value-0
 * cells until no 0 remains or the turns run out. OnPaint drives a timed state machine: Timer picks
 * m_flagNext when the current phase's time has elapsed, and UpdateFlag then starts that phase's
 * animation and sets its duration. The local aaData mirrors m_cData.aaData and is resynced through
 * CGameTurn.SetData; SaveData and LoadData keep a 100-entry undo ring, and SetHelp swaps in the
 * starting board to show hint arrows.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain047 extends CGameMainBase {
	/**
	 * Holds the board used by the game logic, plus the level's turn counts and solution steps;
	 * aaData is a drawing copy refreshed from it by CGameTurn.SetData.
	 */
	CGameData047 m_cData = new CGameData047();
	int cols = 8;
	int rows = 8;
	/**
	 * Cell size in pixels; also the per-cell drop distance and the basis of the rotation pivot.
	 */
	int space = 60;
	/**
	 * Timer for the rotation animation, restarted by CGameTurn.Move; its set time is the animation
	 * length.
	 */
	CTimeHW ctimeMove = new CTimeHW();

	CUiPic[][] aaPicBox;
	/**
	 * aaEffBox shows each cell's tile and its fall or spread animation; aaEffBox2 carries spread
	 * and loss overlays and is hidden again on entering state 100.
	 */
	CUiEffect[][] aaEffBox, aaEffBox2;

	CUiButton btnPre;
	CGameHelp btnHelp;
	CUiButton btnClockwise, btnCounterClockwise, btnUpDown;
	CGameTurn cTurn;

	Bitmap[] aBmpMain = new Bitmap[30];

	int[] aMoveSave = new int[10];

	/**
	 * Maps a cell value to an index in aBmpMain.
	 */
	int[] aColor = new int[6];
	/**
	 * Cell codes: negative is empty, 8 is a blocker that neither falls nor lets tiles above it
	 * fall, and 0 and 1 take part in spreading. aaData0 is the level's start board, and aaData2
	 * holds the live board while help is shown.
	 */
	int[][] aaData, aaData0, aaData2;
	/**
	 * Undo ring: slot nowSave % 100 holds the board, and the matching aanTurnSave slot holds
	 * anTurn, after each settled move.
	 */
	int[][][] aaaSave = new int[100][rows][cols];
	/**
	 * Remaining uses per turn kind: [0] clockwise, [1] counter-clockwise, [2] up-down, matching
	 * states 200, 201 and 202 and cTurn.Move modes 0, 1 and 2.
	 */
	int[] anTurn = new int[3];
	int[][] aanTurnSave = new int[100][3];
	CUiTextFrame[] aTxtTurn = new CUiTextFrame[3];
	CUiEffect[] aEffHelp = new CUiEffect[20];

	/**
	 * Next solution step replayed in state 1000, or -1 when no replay runs; any replay halves the
	 * per-cell fall time from 100 ms to 50 ms.
	 */
	int nowRunHelp = -1;

	/**
	 * True from the start of a turn animation until the next SaveData or LoadData; undo uses it to
	 * tell whether the current move is already saved.
	 */
	boolean isEffectShow = false;

	int nowSave;
	int minSave;

	int m_timePlayPre = -1;

	boolean isGoodEnd = false;

	/**
	 * Per-value cell counts rebuilt after each settle; index 0 reaching zero means the level is
	 * won.
	 */
	int[] aCntColor = new int[10];

	/**
	 * Help state last applied by SetHelp, compared each frame with btnHelp.isShowHelp to detect a
	 * toggle.
	 */
	boolean m_isShowHelp = false;

	public CGameMain047() {
		super();
		aaData = new int[rows][cols];
		aaData0 = new int[rows][cols];
		aaData2 = new int[rows][cols];

		aaPicBox = new CUiPic[rows][cols];
		aaEffBox = new CUiEffect[rows][cols];
		aaEffBox2 = new CUiEffect[rows][cols];

		// button
		btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		btnHelp = new CGameHelp();
		btnClockwise = new CUiButton(R.drawable.g045_020, R.drawable.g045_021, R.drawable.g045_022, false, false);
		btnCounterClockwise = new CUiButton(R.drawable.g045_040, R.drawable.g045_041, R.drawable.g045_042, false,
				false);
		btnUpDown = new CUiButton(R.drawable.g045_030, R.drawable.g045_031, R.drawable.g045_032, false, false);

		cTurn = new CGameTurn();

		// set bmp
		m_picBack.SetBmp(R.drawable.back000);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_005);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g047_000);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.bnt_back0_2);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g046_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g046_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g046_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g046_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g046_010);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g046_011);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g046_012);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g046_013);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g046_020);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g046_021);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g046_022);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g046_023);

		// new
		for (int i = 0; i < 3; i++)
			aTxtTurn[i] = new CUiTextFrame(40.0F, -1, Color.BLACK, 2, 1);

		// add
		Add(cTurn, 0, 100);
		Add(btnClockwise, 35, 620);
		Add(btnUpDown, 185, 610);
		Add(btnCounterClockwise, 315, 620);
		// Each turn button carries a label with its remaining count near its right edge, just
		// below centre.
		btnClockwise.Add(aTxtTurn[0], btnClockwise.m_bmpArea.getWidth() - 17, btnClockwise.m_bmpArea.getHeight() / 2
				+ 15);
		btnUpDown.Add(aTxtTurn[2], btnUpDown.m_bmpArea.getWidth() - 17, btnUpDown.m_bmpArea.getHeight() / 2 + 15);
		btnCounterClockwise.Add(aTxtTurn[1], btnCounterClockwise.m_bmpArea.getWidth() - 17,
				btnCounterClockwise.m_bmpArea.getHeight() / 2 + 15);
		// Twenty hint arrow effects, positioned by SetHelp.
		for (int i = 0; i < 20; i++) {
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i], 0, 0);
		}
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0() {
		for (int i = 0; i < 20; i++)
			aEffHelp[i].m_isShow = false;
	}

	/**
	 * A three-call setup that returns false until it is done. The first call runs the base setup
	 * and sets m_flagDataRun to 1, the second generates the level, and the third snapshots the
	 * start board, enables the controls and records the first undo entry, then returns true.
	 */
	@Override
	public boolean SetData() {
		boolean result = true;

		if (m_flagDataRun != 0) {
			if (m_flagDataRun < 200) {
				m_flagDataRun = 200;
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// The seed depends only on mode and level, so the same pair always yields the same
				// board; for example, mode 2 and level 7 give the seed 20007.
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
				m_cData.GetData(CGV.modeSelect + 5);

				for (int j = 0; j < rows; j++) {
					for (int i = 0; i < cols; i++) {
						aaData[j][i] = m_cData.aaData[j][i];
					}
				}

				CGV.SetArray(aColor, 6, 0);

				// aColor must be filled first, because this call indexes aBmpMain through it.
				cTurn.SetData();
				for (int i = 0; i < 3; i++)
					anTurn[i] = m_cData.aCntTurn[i];

				return false;
			}

			for (int j = 0; j < rows; j++) {
				for (int i = 0; i < cols; i++) {
					aaData0[j][i] = aaData[j][i];
				}
			}

			UpdateTurnNum();

			btnHelp.SetMaxHelp(m_cData.cFinal - CGV.modeSelect - 2);
			btnClockwise.SetFlag(0);
			btnUpDown.SetFlag(0);
			btnCounterClockwise.SetFlag(0);

			btnHelp.SetStart();

			// Starting at -1 makes the first SaveData use slot 0 and set minSave to 0, which
			// leaves undo disabled.
			nowSave = -1;
			SaveData();

			m_flagDataRun = 0;
			CGameMain.modeWin = 24;
			nowRunHelp = -1;
			return result;
		}

		super.SetData();

		m_flagDataRun = 1;
		SetData0();
		return false;
	}

	/**
	 * Also copies the board back into m_cData. minSave trails nowSave by at most 99, so after 150
	 * saves nowSave is 149, minSave is 50 and slot 49 has been overwritten; undo is disabled once
	 * nowSave equals minSave.
	 */
	public void SaveData() {
		isEffectShow = false;
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int n = nowSave % 100;
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < cols; i++) {
				aaaSave[n][j][i] = aaData[j][i];
				m_cData.aaData[j][i] = aaData[j][i];
			}
		}
		for (int i = 0; i < 3; i++)
			aanTurnSave[n][i] = anTurn[i];
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Clamping to minSave keeps overwritten slots from being read; the board is also pushed into
	 * m_cData so later turns start from it.
	 */
	public void LoadData(int n) {
		isEffectShow = false;
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n = n % 100;
		for (int i = 0; i < 3; i++)
			anTurn[i] = aanTurnSave[n][i];
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < cols; i++) {
				aaData[j][i] = aaaSave[n][j][i];
				m_cData.aaData[j][i] = aaData[j][i];
			}
		}
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Acts only on a state change: it starts the new phase's animations and sets m_timeFlag, the
	 * duration Timer waits out before choosing the next state.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext)
			return;
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		// Idle state awaiting input: the huge duration keeps Timer from advancing, and each turn
		// button is enabled only while its count is positive.
		case 100:
			for (int j = 0; j < rows; j++) {
				for (int i = 0; i < cols; i++) {
					aaEffBox2[j][i].m_isShow = false;
				}
			}
			m_timeFlag = 10000000;
			btnHelp.btnHelp.SetFlag(0);

			btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
			btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
			btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);
			break;
		case 200:
		case 201:
		case 202:
			isEffectShow = true;
			btnHelp.btnHelp.SetFlag(2);
			m_timeFlag = 1000;
			btnPre.SetFlag(0);

			// The animation and the data rotation start together; the drawn board keeps its
			// pre-turn state until Timer calls cTurn.SetData after 1000 ms.
			cTurn.Move(m_flagMain - 200, m_timeFlag);
			m_cData.Turn(m_flagMain - 200);
			btnClockwise.SetFlag(2);
			btnUpDown.SetFlag(2);
			btnCounterClockwise.SetFlag(2);
			break;
		case 300: {
			// Down settles m_cData, while the loop below replays the settling on the local aaData
			// only to animate it. It scans each column bottom-up and pulls the nearest tile above
			// each gap, unless a blocker lies in between.
			int n = m_cData.Down();
			// Nothing fell, so there is only a short pause before Timer checks for a win or a
			// spread.
			if (n == 0) {
				m_timeFlag = 50;
				break;
			}
			m_timeFlag = nowRunHelp >= 0 ? 50 : 100;
			int r = 0;
			for (int y = rows - 1; y >= 0; y--) {
				for (int x = 0; x < cols; x++) {
					if (aaData[y][x] < 0) {
						for (int y2 = y - 1; y2 >= 0; y2--) {
							if (aaData[y2][x] == 8)
								break;
							if (aaData[y2][x] >= 0) {
								// The tile slides (y - y2) cells down over that many intervals;
								// for example, a 3-cell drop at 100 ms per cell takes 300 ms and
								// moves 180 px.
								aaEffBox[y2][x].SetMove1(1, 0, (y - y2) * m_timeFlag, aaEffBox[y2][x]._aBmp[0], 0, 0,
										0, (y - y2) * space);
								aaData[y][x] = aaData[y2][x];
								// Emptying the source lets a higher tile in the column fill it
								// when the scan reaches that row.
								aaData[y2][x] = -1;
								if (r < y - y2)
									r = y - y2;
								break;
							}
						}
					}
				}
			}
			// The phase lasts as long as the longest drop.
			m_timeFlag = m_timeFlag * r;
		}
			break;
		// Each pass turns every 0 next to a 1 into a 1 and delays its effect by 500 ms times the
		// pass number; passes repeat until none changes. Because cells change in place, spreading
		// can chain within one pass. If no pass changes anything, the duration is 0.
		case 400: {
			m_timeFlag = 500;
			boolean isFind = true;
			int r = 0;
			while (isFind == true) {
				isFind = false;
				for (int y = 0; y < rows; y++) {
					for (int x = 0; x < cols; x++) {
						if (aaData[y][x] == 0 && (y > 0 && aaData[y - 1][x] == 1 || x > 0 && aaData[y][x - 1] == 1
								|| y < rows - 1 && aaData[y + 1][x] == 1 || x < cols - 1 && aaData[y][x + 1] == 1)) {
							aaEffBox[y][x].SetMove1(1, m_timeFlag * r, m_timeFlag, aBmpMain[1], 0, 0, 0, 0);
							aaEffBox2[y][x].SetMove2(3, m_timeFlag * r, m_timeFlag, aBmpMain[0], 0, 0, 0, 0, 255, 0, 0,
									0, 1.0F, 1.0F, 1.0F, 1.0F);
							aaData[y][x] = 1;
							isFind = true;
						}
					}
				}
				if (isFind == true) {
					r++;
				}
			}
			m_timeFlag = m_timeFlag * r;
		}
			break;
		// Replays solution step aStep[nowRunHelp] like a player turn, but at 500 ms and without
		// spending a turn count.
		case 1000:
			btnPre.SetFlag(0);
			m_timeFlag = 500;
			isEffectShow = true;
			cTurn.Move(m_cData.aStep[nowRunHelp], m_timeFlag);
			m_cData.Turn(m_cData.aStep[nowRunHelp]);
			nowRunHelp++;
			btnClockwise.SetFlag(2);
			btnUpDown.SetFlag(2);
			btnCounterClockwise.SetFlag(2);
			break;
		// 10000 is a win and 30000 a loss; each passes its own next flag to CGameMain and disables
		// help.
		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 20000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 30000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 29999;
			btnHelp.btnHelp.SetFlag(2);
			// On a loss, a red square flashes over every remaining 0 cell.
			for (int j = 0; j < rows; j++) {
				for (int i = 0; i < cols; i++) {
					if (aaData[j][i] == 0) {
						aaEffBox2[j][i].SetFlash(1, 0, 800000000, aBmpMain[7], 400000.0F, 0, 0, 0, 0, 0, 255, 0, 0,
								1.0F, 1.0F, 1.0F, 1.0F);
					}

				}
			}
			break;
		}
		// Restarts the phase timer from 0 with the new duration.
		m_ctimeFlag.Set(0, m_timeFlag);
	}

	/**
	 * Advances only when the current phase is entered (m_flagMain == m_flagNext) and its timer
	 * reads exactly m_timeFlag.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 200:
				case 201:
				case 202:
					// Pulls the rotated board from m_cData into aaData before settling.
					cTurn.SetData();
					m_flagNext = 300;
					break;
				case 300: {
					cTurn.SetData();
					// Counts cells by value, skipping empty cells and blockers.
					Arrays.fill(aCntColor, 0);
					for (int j = 0; j < rows; j++) {
						for (int i = 0; i < cols; i++)
							if (aaData[j][i] >= 0 && aaData[j][i] != 8)
								aCntColor[aaData[j][i]]++;
					}
					if (aCntColor[0] == 0) {
						m_flagNext = 10000;
						SaveData();
						break;
					}

					// A positive Match result sends the board to the spread animation. Otherwise
					// the settled board is saved, and play continues while any turn count is
					// positive; with all counts spent, the level is lost.
					int n = m_cData.Match();
					if (n > 0)
						m_flagNext = 400;
					else {
						SaveData();
						int i;
						for (i = 0; i < 3; i++)
							if (anTurn[i] > 0)
								break;
						m_flagNext = i < 3 ? 100 : 30000;
					}
				}
					break;
				case 400: {
					cTurn.SetData();
					// The board is saved before the win check, so a winning spread is recorded
					// too.
					SaveData();
					Arrays.fill(aCntColor, 0);
					for (int j = 0; j < rows; j++) {
						for (int i = 0; i < cols; i++)
							if (aaData[j][i] >= 0 && aaData[j][i] != 8)
								aCntColor[aaData[j][i]]++;
					}
					if (aCntColor[0] == 0) {
						m_flagNext = 10000;
						break;
					}
					int i;
					for (i = 0; i < 3; i++)
						if (anTurn[i] > 0)
							break;
					m_flagNext = i < 3 ? 100 : 30000;
				}
					break;
				case 1000:
					cTurn.SetData();
					m_flagNext = 300;
					break;
				}
			}
		}
	}

	/**
	 * Toggling help on stores the live board in aaData2 and shows the start board from aaData0
	 * with hint arrows; toggling off puts aaData2 back. Both branches also write m_cData, so the
	 * logic board matches the shown one.
	 */
	public void SetHelp() {
		m_isShowHelp = btnHelp.isShowHelp;
		SetData0();
		if (m_isShowHelp) {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					aaData2[y][x] = aaData[y][x];
					aaData[y][x] = aaData0[y][x];
					m_cData.aaData[y][x] = aaData[y][x];
				}
			}
			Point ptHelp = new Point();
			// With no hints unlocked, every turn button gets a flashing arrow; otherwise there is
			// one arrow per unlocked solution step, over that step's button, each appearing 500 ms
			// after the previous.
			if (btnHelp.m_nowHelp == 0) {
				ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
				aEffHelp[0].SetFlash(1, 0, 800000000, aBmpMain[9], 1.2E06F, ptHelp.x, ptHelp.y - space / 2, ptHelp.x,
						ptHelp.y, 255, 255, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
				ptHelp.set(btnCounterClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
				aEffHelp[1].SetFlash(1, 0, 800000000, aBmpMain[9], 1.2E06F, ptHelp.x, ptHelp.y - space / 2, ptHelp.x,
						ptHelp.y, 255, 255, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
				ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
				aEffHelp[2].SetFlash(1, 0, 800000000, aBmpMain[9], 1.2E06F, ptHelp.x, ptHelp.y - space / 2, ptHelp.x,
						ptHelp.y, 255, 255, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
			} else {
				for (int i = 0; i < btnHelp.m_nowHelp; i++) {
					if (m_cData.aStep[i] == 0) {
						ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
					} else if (m_cData.aStep[i] == 1) {
						ptHelp.set(btnCounterClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
					} else {
						ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
					}
					aEffHelp[i].SetMove1(0, i * 500, 500, aBmpMain[9], ptHelp.x, ptHelp.y - space / 2, ptHelp.x,
							ptHelp.y);
				}
			}
		} else {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					aaData[y][x] = aaData2[y][x];
					m_cData.aaData[y][x] = aaData[y][x];
				}
			}
		}
		cTurn.SetData();
	}

	@Override
	public void OnPaint(Point pt) {
		if (m_isShowHelp != btnHelp.isShowHelp)
			SetHelp();
		// Timer may set m_flagNext, and UpdateFlag then enters that state in the same frame,
		// before anything is drawn.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	public void UpdateTurnNum() {
		for (int i = 0; i < 3; i++)
			aTxtTurn[i].SetInt(anTurn[i]);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is handled only while m_flagMain is positive.
		if (m_flagMain > 0) {
			super.OnMessage(pt, message, p1, p2);

			if (CGV.IsMouseDown(btnPre)) {
				nowRunHelp = -1;
				SetData0();
				// During a turn animation the move is not yet saved, so the latest save is the
				// board before it; otherwise undo steps back one save.
				LoadData(isEffectShow ? nowSave : nowSave - 1);
				cTurn.SetData();
				// Setting both flags to 100 skips UpdateFlag's idle case, so the button states
				// that case would set are applied here.
				m_flagMain = 100;
				m_flagNext = 100;

				btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
				btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
				btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);

				CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag(0);
				UpdateTurnNum();

			} else if (m_isShowHelp != btnHelp.isShowHelp) {
				SetHelp();

			} else if (!m_isShowHelp && CGV.IsMouseUp(btnClockwise)) {
				// The turn is spent at the click; the next UpdateFlag starts the rotation.
				m_flagNext = 200;
				anTurn[0]--;
				UpdateTurnNum();
			} else if (!m_isShowHelp && CGV.IsMouseUp(btnCounterClockwise)) {
				m_flagNext = 201;
				anTurn[1]--;
				UpdateTurnNum();
			} else if (!m_isShowHelp && CGV.IsMouseUp(btnUpDown)) {
				m_flagNext = 202;
				anTurn[2]--;
				UpdateTurnNum();
			}
		}

	}

	/**
	 * Owns the cell widgets. While a rotation runs, it draws the whole board itself, rotated about
	 * its centre, instead of painting the children.
	 */
	class CGameTurn extends CUiBase {
		int flag = 0;
		Matrix mtx = new Matrix();

		public CGameTurn() {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					aaPicBox[y][x] = new CUiPic(R.drawable.g028_000);
					Add(aaPicBox[y][x], space * x, space * y);
				}
			}
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					aaEffBox[y][x] = new CUiEffect();
					Add(aaEffBox[y][x], space * x, space * y);
					aaEffBox2[y][x] = new CUiEffect();
					Add(aaEffBox2[y][x], space * x, space * y);
				}
			}

		}

		/**
		 * Syncs aaData from m_cData and shows each tile at rest: empty cells hidden, value 8 with
		 * the blocker bitmap, others through aColor. It also clears overlays and stops any
		 * rotation.
		 */
		public void SetData() {
			flag = 0;
			for (int j = 0; j < rows; j++) {
				for (int i = 0; i < cols; i++) {
					aaData[j][i] = m_cData.aaData[j][i];
					aaEffBox2[j][i].m_isShow = false;
					if (m_cData.aaData[j][i] < 0) {
						aaEffBox[j][i].m_isShow = false;
					} else if (m_cData.aaData[j][i] == 8) {
						aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[8], 0, 0, 0, 0);
					} else
						aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[aColor[m_cData.aaData[j][i]]], 0, 0, 0, 0);
				}
			}
		}

		/**
		 * The flag encodes the rotation: 1 is +90 degrees and 3 is -90; mode 2 picks 2 (+180) or 4
		 * (-180) at random.
		 */
		public void Move(int mode, int timeMove) {
			ctimeMove.Set(0, timeMove);
			if (mode == 0)
				flag = 1;
			else if (mode == 1)
				flag = 3;
			else
				flag = (CGV.Rand(2) + 1) * 2;
		}

		@Override
		public void OnPaint(Point pt) {
			// The rotation ends once the timer reaches its set time; the children then paint the
			// board normally.
			if (flag > 0 && ctimeMove.Get() == ctimeMove.GetSetTime())
				flag = 0;
			if (flag == 0) {
				super.OnPaint(pt);
				return;
			}

			int t, t2;
			// t is the time from the nearer end and t2 is half the duration, giving a quadratic
			// ease-in then ease-out. For a 1000 ms, +90 degree turn, the angle is 11 at 250 ms, 45
			// at 500 ms and 79 at 750 ms.
			if (ctimeMove.Get() > ctimeMove.GetSetTime() / 2)
				t = ctimeMove.GetSetTime() - ctimeMove.Get();
			else
				t = ctimeMove.Get();
			t2 = ctimeMove.GetSetTime() / 2;

			int r;
			if (flag <= 2)
				r = flag * 90;
			else
				r = -(flag - 2) * 90;
			if (ctimeMove.Get() <= ctimeMove.GetSetTime() / 2)
				r = (r / 2) * t * t / (t2 * t2);
			else
				r = r - (r / 2) * t * t / (t2 * t2);

			Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);

			mtx.reset();
			for (int j = 0; j < rows; j++) {
				for (int i = 0; i < cols; i++) {
					// Each cell is placed at its grid spot and then rotated about the board
					// centre, which lies 240 px in from the board origin on both axes (8 cells of
					// 60).
					mtx.setTranslate(ptShow.x + space * i, ptShow.y + space * j);
					mtx.postRotate(r, ptShow.x + space * cols / 2, ptShow.y + space * rows / 2);
					if (aaData[j][i] < 0)
						CGV.cv.drawBitmap(aBmpMain[6], mtx, null);
					else if (aaData[j][i] == 8)
						CGV.cv.drawBitmap(aBmpMain[8], mtx, null);
					else
						CGV.cv.drawBitmap(aBmpMain[aColor[aaData[j][i]]], mtx, null);
				}
			}
		}
	}
}
