/*
 * Builds and runs a spot-the-identical-pair puzzle: a grid of up to 6x6 cells, each showing a
 * small square of coloured shape tiles, where exactly two cells match. SetData runs in three
 * passes to reset, then lay out and generate (via _SetData), then paint the tiles. OnMessage
 * tracks the pointed, locked and confirmed cells in anSelect. UpdateFlag and Timer drive the state
 * flags 1 → 100 (play) → 1000 (compare) → 10000 or 20000. The help button masks non-answer cells
 * taken from aHelp.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain055 extends CGameMainBase {

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false);
	/**
	 * Maximum grid size; every per-cell array below is sized by these, so wFinal and hFinal must
	 * never exceed them.
	 */
	int MX = 6;
	int MY = 6;
	/**
	 * Cell pitch in pixels; SetData recomputes it as lenBox * 22 + 10.
	 */
	int space = 80;
	int wFinal, hFinal;
	Bitmap[] aBmpColor = new Bitmap[6];
	Bitmap[] aBmpMain = new Bitmap[30];

	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] aaPicBack2 = new CUiPic[MY][MX];
	CUiPic[][] aaPicMask = new CUiPic[MY][MX];
	/**
	 * Indexed [row][col][slot][layer]: layer 0 is the colour square, layer 1 the shape drawn over
	 * it, on a fixed 5x5 slot layout.
	 */
	CUiPic[][][][] aaaaPicBox = new CUiPic[MY][MX][36][2];
	/**
	 * Tile codes per cell: the tens digit selects the shape bitmap aBmpMain[tens + 11] and the
	 * units digit the colour aBmpMain[units + 1].
	 */
	int[][][] aaaData = new int[MY][MX][25];
	/**
	 * Slots 5 and 6 hold the selection frames and slots 10–19 the mismatch flashes.
	 */
	CUiEffect[] aEffError = new CUiEffect[20];
	CUiPic picSelect = new CUiPic(R.drawable.square_60_select0);
	int[] aData0 = new int[25];
	/**
	 * Index of the tile that _SetData altered in each cell.
	 */
	int[][] aaRand = new int[MY][MX];
	/**
	 * Cell indices (row * wFinal + col) that help may mask; they never include the matching pair.
	 */
	int[] aHelp = new int[100];
	/**
	 * cntBox is always lenBox * lenBox once SetData has run.
	 */
	int cntBox = 2;
	int lenBox = 2;
	Point ptTmp = new Point();
	float fScaledSelect = 1;
	int nSpaceSelect = -5;
	int m_timePlayPre = -1;
	/**
	 * [0],[1] is the cell under the pointer, [4],[5] the first locked cell (-1 in [4] means none),
	 * and [2],[3] the second cell at confirmation.
	 */
	int anSelect[] = new int[6];
	int aaError[][] = new int[5][2];
	int cntError = 0;
	boolean isShowHelp = false;

	public CGameMain055() {
		super();
		m_picBack.SetBmp(R.drawable.back_load);
		int i, j, k;
		// Nine 4x4 solid bitmaps, scaled up where used: 0 mask black, 1–6 tile colours, 7 flash
		// background, 8 cell background.
		for (i = 0; i < 9; i++) {
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xFF000000);
		ImageHW.FillBmp(aBmpMain[1], 0xFF40A0FF);
		ImageHW.FillBmp(aBmpMain[2], 0xFF40FFFF);
		ImageHW.FillBmp(aBmpMain[3], 0xFF40FF40);
		ImageHW.FillBmp(aBmpMain[4], 0xFFFFFF40);
		ImageHW.FillBmp(aBmpMain[5], 0xFFFF4040);
		ImageHW.FillBmp(aBmpMain[6], 0xFFFF40FF);
		ImageHW.FillBmp(aBmpMain[7], 0xFF000080);
		ImageHW.FillBmp(aBmpMain[8], 0xFF444444);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g054_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g054_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g054_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g054_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g054_004);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g054_005);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g054_006);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g054_007);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g054_008);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g054_009);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g054_010);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g054_011);
		aBmpMain[22] = null;
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.square_60_select0);
		// Placements here are provisional; SetData moves each visible cell with SetChildPos.
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaPicBack[j][i] = new CUiPic(-1);
				Add(aaPicBack[j][i], space * i + 0, space * j + 70 + 3);
				aaPicBack2[j][i] = new CUiPic(-1);
				aaPicBack2[j][i].m_bmpArea = aBmpMain[8];
				aaPicBack[j][i].Add(aaPicBack2[j][i], 2, 2);
				for (k = 0; k < 25; k++) {
					aaaaPicBox[j][i][k][0] = new CUiPic(-1);
					// Slot k sits at column k % 5 and row k / 5, on a 22-pixel pitch with a
					// 5-pixel margin; for example, slot 7 goes to (49, 27).
					aaPicBack[j][i].Add(aaaaPicBox[j][i][k][0], k % 5 * 22 + 5,
							k / 5 * 22 + 5);
					// 4 px * 5.5 = 22 px, one slot pitch.
					aaaaPicBox[j][i][k][0].fScaledX = 5.5f;
					aaaaPicBox[j][i][k][0].fScaledY = 5.5f;
					aaaaPicBox[j][i][k][1] = new CUiPic(-1);
					aaPicBack[j][i].Add(aaaaPicBox[j][i][k][1], k % 5 * 22 + 5,
							k / 5 * 22 + 5);
				}
			}
		}
		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaPicMask[j][i] = new CUiPic(-1);
				aaPicMask[j][i].m_bmpArea = aBmpMain[0];
				// Alpha 176 dims masked cells; OnMessage skips any cell whose mask is shown.
				aaPicMask[j][i].m_alpha = 176;
				aaPicBack[j][i].Add(aaPicMask[j][i], 0, 0);
			}
		}
		for (i = 10; i < 20; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		for (i = 0; i < 10; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		Add(picSelect, 0, 0);
		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}

	/**
	 * Clears the pointer and locked selections and unmasks every cell without touching tile data.
	 */
	public void SetData0() {
		int x, y;
		anSelect[0] = -1;
		anSelect[4] = -1;
		picSelect.m_isShow = false;
		for (y = 0; y < MY; y++) {
			for (x = 0; x < MX; x++) {
				aaPicMask[y][x].m_isShow = false;
			}
		}
		return;
	}

	/**
	 * Generates the puzzle into aaaData. Each cell copies the base pattern aData0 with one tile
	 * changed, either in colour or in shape, and the new value always differs from the base. For
	 * example, base 34 becomes 31 on a colour change or 54 on a shape change.
	 */
	public void _SetData() {
		int x, y, i, j, k, flag;
		int wh = hFinal * wFinal;
		for (k = 0; k < cntBox; k++) {
			aData0[k] = CGV.Rand(9) * 10 + CGV.Rand(6);
		}
		for (x = 0; x < wh; x++) {
			j = x / wFinal;
			i = x % wFinal;
			CopyData(aaaData[j][i], aData0);
			k = CGV.Rand(cntBox);
			aaRand[j][i] = k;
			if (CGV.Rand(2) == 0) {
				do {
					flag = CGV.Rand(6);
				} while (aData0[k] % 10 == flag);
				aaaData[j][i][k] = aData0[k] / 10 * 10 + flag;
			} else {
				do {
					flag = CGV.Rand(9);
				} while (aData0[k] / 10 == flag);
				aaaData[j][i][k] = aData0[k] % 10 + flag * 10;
			}
			// retry this cell if an earlier cell already has the same change
			for (y = 0; y < x; y++) {
				int j2 = y / wFinal;
				int i2 = y % wFinal;
				if (aaRand[j2][i2] == aaRand[j][i]
						&& aaaData[j2][i2][k] == aaaData[j][i][k]) {
					break;
				}
			}
			// x-- undoes the loop's x++, so the same cell is generated again.
			if (y < x) {
				x--;
			}
		}
		// Two distinct random cells are reset to the base pattern, so they form the only identical
		// pair: any two altered cells differ, either at the same index with different values or at
		// two indices.
		int x0 = CGV.Rand(wFinal);
		int y0 = CGV.Rand(hFinal);
		do {
			x = CGV.Rand(wFinal);
			y = CGV.Rand(hFinal);
		} while (x == x0 && y == y0);
		CopyData(aaaData[y0][x0], aData0);
		CopyData(aaaData[y][x], aData0);
		// Collects the other wh - 2 cells for help masking and passes that count to CGV.RandArray.
		k = 0;
		for (j = 0; j < hFinal; j++) {
			for (i = 0; i < wFinal; i++) {
				if ((i != x || j != y) && (i != x0 || j != y0)) {
					aHelp[k++] = j * wFinal + i;
				}
			}
		}
		CGV.RandArray(aHelp, wh - 2, null);
		return;
	}

	@Override
	public boolean SetData() {
		boolean canSet = true;

		if (m_flagDataRun == 0) {
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			for (int i = 0; i < 20; i++) {
				aEffError[i].m_isShow = false;
			}
			canSet = false;
		} else if (m_flagDataRun <= 100) {
			m_flagDataRun = 200;
			int i = CGV.levelSelect / CGameMain.m_cntGame;
			switch (CGV.modeSelect) {
			case 0:
				wFinal = 4;
				hFinal = 4;
				lenBox = 2;
				break;
			case 1:
				wFinal = 4;
				hFinal = 4;
				lenBox = 3;
				break;
			case 2:
				wFinal = 4;
				hFinal = 4;
				lenBox = 4;
				break;
			case 3:
				wFinal = 4;
				hFinal = 4;
				lenBox = 5;
				break;
			default:
				wFinal = 4;
				hFinal = 5;
				lenBox = 5;
				break;
			}
			// For lenBox 3: space = 76 and cntBox = 9.
			space = lenBox * 22 + 5 + 5;
			cntBox = lenBox * lenBox;
			_SetData();
			// Equal gaps around the cells: k horizontally across CGV.wGame, n vertically in a
			// 640-pixel area below a 70-pixel header. Mode 4 example: n = (640 - 5*120) / 6 = 6.
			int k = (CGV.wGame - wFinal * space) / (wFinal + 1);
			ptTmp.x = k;
			int n = (640 - hFinal * space) / (hFinal + 1);
			ptTmp.y = 70 + n;
			int x, y, m;
			for (y = 0; y < MY; y++) {
				for (x = 0; x < MX; x++) {
					if (y < hFinal && x < wFinal) {
						aaPicBack[y][x].m_isShow = true;
						aaPicBack2[y][x].fScaledX = (space - 4) / 4f;
						aaPicBack2[y][x].fScaledY = (space - 4) / 4f;
						aaPicMask[y][x].fScaledX = space / 4f;
						aaPicMask[y][x].fScaledY = space / 4f;
						SetChildPos(aaPicBack[y][x], ptTmp.x + (space + k) * x,
								ptTmp.y + (space + n) * y);
						for (m = 0; m < 25; m++) {
							// Only the top-left lenBox x lenBox slots of the 5x5 layout are shown.
							if (m / 5 < lenBox && m % 5 < lenBox) {
								aaaaPicBox[y][x][m][0].m_isShow = true;
								aaaaPicBox[y][x][m][1].m_isShow = true;
							} else {
								aaaaPicBox[y][x][m][0].m_isShow = false;
								aaaaPicBox[y][x][m][1].m_isShow = false;
							}
						}
					} else {
						aaPicBack[y][x].m_isShow = false;
					}
				}
			}
			// The frame is offset by nSpaceSelect on each side and scaled to span space - 2 *
			// nSpaceSelect over 70. For lenBox 2: nSpaceSelect = (int) -4.5 = -4 and the scale is
			// 62/70.
			fScaledSelect = space / 60f;
			nSpaceSelect = (int) (-5f * fScaledSelect);
			fScaledSelect = (space - nSpaceSelect * 2) / 70f;
			canSet = false;
		} else {

			// Help limit, for example 16/3 + 4 - 0 = 9 in mode 0 and 20/3 + 4 - 4 = 6 in mode 4.
			btnHelp.SetMaxHelp(wFinal * hFinal / 3 + 4 - CGV.modeSelect);
			btnHelp.SetStart();
			UpdateData();
			m_flagDataRun = 0;
			btnHelp.btnHelp.SetFlag(0);
			isShowHelp = false;
		}
		return canSet;
	}

	/**
	 * Copies only the first cntBox codes, so cntBox must be set before calling.
	 */
	public void CopyData(int a[], int b[]) {
		for (int k = 0; k < cntBox; k++) {
			a[k] = b[k];
		}
		return;
	}

	/**
	 * Maps data index n to the 5-wide slot layout; with lenBox 3, n = 4 goes to slot 1*5 + 1 = 6.
	 */
	public void UpdateData() {
		int x, y, k, n;
		for (y = 0; y <= hFinal; y++) {
			for (x = 0; x < wFinal; x++) {
				for (n = 0; n < cntBox; n++) {
					k = n / lenBox * 5 + n % lenBox;
					aaaaPicBox[y][x][k][0].m_bmpArea = aBmpMain[aaaData[y][x][n]
							% 10 + 1];
					aaaaPicBox[y][x][k][1].m_bmpArea = aBmpMain[aaaData[y][x][n]
							/ 10 + 11];
				}
			}
		}
		return;
	}

	/**
	 * Applies a pending m_flagNext once, sets that state's duration and restarts m_ctimeFlag;
	 * Timer acts when that duration elapses.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			int x, y;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			// Play state; the long duration keeps Timer from firing during play.
			case 100:
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			// Compare state: every cell except the two chosen ones fades to the mask over the
			// 2000-unit duration.
			case 1000:
				btnHelp.btnHelp.SetFlag(2);
				m_timeFlag = 2000;
				for (y = 0; y < hFinal; y++) {
					for (x = 0; x < wFinal; x++) {
						if ((x == anSelect[2] && y == anSelect[3])
								|| (x == anSelect[4] && y == anSelect[5])) {

						} else if (!aaPicMask[y][x].m_isShow) {
							aaPicMask[y][x].m_isShow = true;
							aaPicMask[y][x].SetBlend(0, 176, m_timeFlag);
						}
					}
				}
				break;
			// 10000 (pair matched) and 20000 (mismatch) hand control to CGameMain through 9999 and
			// 19999.
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			case 20000:
				CGameMain.m_flagNext = 19999;
				break;
			case 0:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
		return;
	}

	/**
	 * Runs only when no state change is pending, and only at the exact moment the elapsed time
	 * equals m_timeFlag.
	 */
	public void Timer() {
		int timeNow;
		int x, y;
		if (m_flagMain != m_flagNext) {
			return;
		}
		timeNow = m_ctimeFlag.Get();
		if (timeNow == m_timeFlag) {
			switch (m_flagMain) {
			case 1:
				m_flagNext = 100;
				break;
			case 1000:
				int x0 = anSelect[2];
				int y0 = anSelect[3];
				int x1 = anSelect[4];
				int y1 = anSelect[5];
				cntError = 0;
				int k;
				// For each differing tile, four effects are set: a dark square and a shape at the
				// same tile in both cells. cntError therefore grows by 2 per tile, and the slot
				// index is 10 + cntError * 2.
				for (k = 0; k < cntBox; k++) {
					if (aaaData[y0][x0][k] != aaaData[y1][x1][k]) {
						x = x0;
						y = y0;
						aEffError[10 + cntError * 2].SetFlash(1, 0, 800000000,
								aBmpMain[7], 800000,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox
										* 22, 0, 255, 0, 0, 5.5f, 5.5f, 5.5f,
								5.5f);
						aEffError[10 + cntError * 2 + 1].SetFlash(1, 0,
								800000000, aBmpMain[aaaData[y][x][k] / 10 + 11],
								800000, aaPicBack[y][x].m_ptPos.x + 5 + k
										% lenBox * 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox * 22,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox * 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox * 22,
								255, 255, 0, 0, 1f, 1f, 1f, 1f);
						cntError++;
						x = x1;
						y = y1;
						aEffError[10 + cntError * 2].SetFlash(1, 0, 800000000,
								aBmpMain[7], 800000,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox
										* 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox
										* 22, 0, 255, 0, 0, 5.5f, 5.5f, 5.5f,
								5.5f);
						aEffError[10 + cntError * 2 + 1].SetFlash(1, 0,
								800000000, aBmpMain[aaaData[y][x][k] / 10 + 11],
								800000, aaPicBack[y][x].m_ptPos.x + 5 + k
										% lenBox * 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox * 22,
								aaPicBack[y][x].m_ptPos.x + 5 + k % lenBox * 22,
								aaPicBack[y][x].m_ptPos.y + 5 + k / lenBox * 22,
								255, 255, 0, 0, 1f, 1f, 1f, 1f);
						cntError++;
					}
				}
				// Any difference means a wrong pick.
				if (cntError > 0) {
					m_flagNext = 20000;
				} else {
					m_flagNext = 10000;
				}
			}
		}
	}

	@Override
	public void OnPaint(Point ptTran) {
		Timer();
		UpdateFlag();
		super.OnPaint(ptTran);
		if (isShowHelp && !btnHelp.isShowHelp) {
			isShowHelp = false;
		}
		return;
	}

	@Override
	public void OnMessage(Point ptTran, int message, int p1, int p2) {
		// Input is ignored until the state machine has started.
		if (m_flagMain <= 0) {
			return;
		}
		int x, y, i, j;
		super.OnMessage(ptTran, message, p1, p2);
		// While help is open, every selection is cleared and play restarts. Then the first
		// m_nowHelp entries of aHelp are masked, so the answer pair is never hidden.
		if (btnHelp.isShowHelp) {
			anSelect[0] = -1;
			anSelect[4] = -1;
			aEffError[5].m_isShow = false;
			aEffError[6].m_isShow = false;
			SetData0();
			UpdateData();
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			for (i = 0; i < btnHelp.m_nowHelp; i++) {
				x = aHelp[i] % wFinal;
				y = aHelp[i] / wFinal;
				if (!aaPicMask[y][x].m_isShow) {
					aaPicMask[y][x].m_isShow = true;
					aaPicMask[y][x].SetBlend(0, 176, 500);
				}
			}
			return;
		}
		isShowHelp = false;
		// The restart button regenerates the puzzle in place and hides every frame and flash.
		if (CGV.IsMouseDown(btnRe)) {
			SetData0();
			_SetData();
			for (i = 0; i < 7; i++) {
				aEffError[i].m_isShow = false;
			}
			UpdateData();
			btnHelp.btnHelp.SetFlag(0);
			m_flagMain = 100;
			m_flagNext = 100;
			isShowHelp = false;
			CGameMain.SetFlag100();
			for (i = 10; i < 20; i++) {
				aEffError[i].m_isShow = false;
			}
			return;
		}
		// Cell selection is accepted only in the play state.
		if (m_flagMain != 100) {
			return;
		}
		// Messages 2 and 1 move the pointer frame to the unmasked cell under the point.
		if (message == 2 || message == 1) {
			for (j = 0; j < hFinal; j++) {
				for (i = 0; i < wFinal; i++) {
					if (aaPicMask[j][i].m_isShow) {
						continue;
					}
					if (CGV.IsInRect2(ptTran.x, ptTran.y,
							aaPicBack[j][i].m_ptPos.x,
							aaPicBack[j][i].m_ptPos.y, space, space)) {
						x = i;
						y = j;
						// A cell that is already pointed at is left alone.
						if (x == anSelect[0] && y == anSelect[1]) {

						} else if (message == 2) {
							// On message 2, pointing at the locked cell unlocks it.
							if (y == anSelect[5] && x == anSelect[4]) {
								anSelect[0] = -1;
								anSelect[4] = -1;
								aEffError[6].m_isShow = false;
							}
							anSelect[0] = x;
							anSelect[1] = y;
							aEffError[5].SetMove2(1, 0, 100, aBmpMain[23],
									aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
									aaPicBack[y][x].m_ptPos.y + nSpaceSelect,
									aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
									aaPicBack[y][x].m_ptPos.y + nSpaceSelect,
									255, 255, 0, 0, fScaledSelect,
									fScaledSelect, fScaledSelect, fScaledSelect);
						} else if (message == 1) {
							// On message 1, the locked cell cannot become the pointed cell.
							if (y != anSelect[5] || x != anSelect[4]) {
								anSelect[0] = x;
								anSelect[1] = y;
								aEffError[5].SetMove2(1, 0, 100, aBmpMain[23],
										aaPicBack[y][x].m_ptPos.x
												+ nSpaceSelect,
										aaPicBack[y][x].m_ptPos.y
												+ nSpaceSelect,
										aaPicBack[y][x].m_ptPos.x
												+ nSpaceSelect,
										aaPicBack[y][x].m_ptPos.y
												+ nSpaceSelect, 255, 255, 0, 0,
										fScaledSelect, fScaledSelect,
										fScaledSelect, fScaledSelect);
							}
						}
						// Setting j past hFinal and breaking leaves both loops after the first
						// hit.
						j = 100;
						break;
					}
				}
			}

		} else if (message == -1) {
			// On message -1, the pointed cell becomes either the first locked cell or the second
			// choice. A second choice starts the compare state, and both frames fade from alpha
			// 255 to 0 over 2000.
			if (anSelect[0] >= 0) {
				x = anSelect[0];
				y = anSelect[1];
				if (anSelect[4] == -1) {
					anSelect[4] = x;
					anSelect[5] = y;
					aEffError[6].SetMove2(1, 0, 100, aBmpMain[23],
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect, 255, 255,
							0, 0, fScaledSelect, fScaledSelect, fScaledSelect,
							fScaledSelect);
					aEffError[5].m_isShow = false;
				} else {
					anSelect[2] = x;
					anSelect[3] = y;
					m_flagNext = 1000;
					aEffError[5].SetMove2(1, 0, 2000, aBmpMain[23],
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect, 255, 0,
							0, 0, fScaledSelect, fScaledSelect, fScaledSelect,
							fScaledSelect);
					x = anSelect[4];
					y = anSelect[5];
					aEffError[6].SetMove2(1, 0, 2000, aBmpMain[23],
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.x + nSpaceSelect,
							aaPicBack[y][x].m_ptPos.y + nSpaceSelect, 255, 0,
							0, 0, fScaledSelect, fScaledSelect, fScaledSelect,
							fScaledSelect);
				}
				// The pointer is cleared in both branches, so the next selection needs a new
				// message 2 or 1.
				anSelect[0] = -1;
			}
		}
	}

}
