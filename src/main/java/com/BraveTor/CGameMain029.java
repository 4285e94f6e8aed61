/*
 * Runs a sorting puzzle of up to six columns of stacked pieces, where each column stays strictly
 * increasing from bottom to top. SetData builds a seeded layout over three calls, and UpdateData
 * mirrors aaData into the column pictures. OnMessage drags the top piece of one column onto
 * another column that accepts it. Each completed move is stored in a 100-step history through
 * SaveData, so btnPre can undo through LoadData, while btnRe restores the snapshot taken when play
 * began. The puzzle is solved when every shown column is empty or holds hFinal pieces, which sets
 * the flag state to 10000.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain029 extends CGameMainBase {

	/**
	 * Slots 1 to 7 hold the piece images for values 0 to 6 and slots 8 to 14 the matching focus
	 * images, so value v is drawn with v + 1 and highlighted with v + 8.
	 */
	Bitmap[]	aBmpMain	= new Bitmap[15];

	/**
	 * Seeded from mode and level in SetData, so the same level always yields the same layout.
	 */
	CGameRand	m_cData		= new CGameRand();

	CUiButton	btnPre		= new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton	btnRe		= new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	int			MX			= 6, MY = 7;
	CUiPic[][]	aaPicMain	= new CUiPic[MX][MY];
	CUiPic		picSelect	= new CUiPic(-1), picSelect2 = new CUiPic(-1);
	CUiPic[]	aPicBack	= new CUiPic[MX];
	CUiEffect	effFocus	= new CUiEffect();

	/**
	 * aaData[j] holds column j from bottom to top in slots 0 to MY - 1, with -1 in empty slots,
	 * and slot MY keeps its piece count; aaData0 is the copy taken when play starts.
	 */
	int[][]		aaData		= new int[MX][MY + 1], aaData0 = new int[MX][MY + 1];
	/**
	 * Ring of past aaData states, indexed by numSave % 100.
	 */
	int[][][]	aaaSave		= new int[100][MX][MY + 1];
	int			numSave		= -1;
	int			minSave		= -1;

	int			m_timePlayPre	= -1;

	/**
	 * nSelect is the column a lifted piece would drop into, nSelect2 that piece's value and
	 * nSelect0 the column it came from; nSelect -1 means nothing is lifted.
	 */
	int			nSelect		= -1, nSelect2 = -1, nSelect0 = -1;
	int			wFinal, hFinal;
	/**
	 * Offset from the column origin to the touch at pick-up, kept so the dragged image does not
	 * jump under the finger.
	 */
	Point		ptSpace		= new Point();

	public CGameMain029() {

		super();

		m_picBack.SetBmp(R.drawable.back_load);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g029_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g029_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g029_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g029_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g029_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g029_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g029_006);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g029_007);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g029_011);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g029_012);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g029_013);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g029_014);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g029_015);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g029_016);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g029_017);

		// Each background owns its MY piece pictures, so positioning aPicBack[j] moves the whole
		// column.
		for (int j = 0; j < MX; j++) {
			aPicBack[j] = new CUiPic(R.drawable.g029_000);
			Add(aPicBack[j], 0, 0);
			for (int i = 0; i < MY; i++) {
				aaPicMain[j][i] = new CUiPic(R.drawable.g029_001);
				aPicBack[j].Add(aaPicMain[j][i], 0, 0);
			}
		}
		picSelect.m_alpha = 128;
		picSelect2.m_alpha = 128;
		Add(picSelect, 0, 0);
		Add(picSelect2, 0, 0);
		Add(effFocus, 0, 0);
		effFocus.SetFlash(1, 0, 80000000 * 10, aBmpMain[8], 400000, 0, 0, 0, 0, 255 - 64, 64, 0, 0, 1, 1, 1, 1);
		Add(m_cTitle, 89, 1);
		Add(btnPre, 2, 1);
		Add(btnRe, 392, 1);
	}
	/**
	 * Works as a three-call state machine on m_flagDataRun and returns true only on the last call:
	 * from 0 it runs the base setup and sets 1, from 1 to 100 it builds the layout and sets 200,
	 * and above 100 it snapshots the layout, restarts history and sets 0.
	 */
	@Override
	public boolean SetData() {

		if (m_flagDataRun != 0) {
			if (m_flagDataRun <= 100) {
				m_flagDataRun = 200;
				// Integer division; mode 2 with lv 5 seeds 20005.
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
				hFinal = 7;
				// Mode 0 gives 3 columns, mode 1 gives 4, mode 2 gives 5, and mode 3 or higher
				// gives 6.
				wFinal = CGV.modeSelect < 4 ? (3 + CGV.modeSelect) : 6;
				int j, i;
				// regenerate until every column holds between 2 and hFinal - 2 pieces
				do {
					for (j = 0; j < MX; j++) {
						aPicBack[j].m_isShow = j < wFinal;
						for (i = 0; i < MY; i++)
							aaData[j][i] = -1;
						aaData[j][MY] = 0;
					}
					// Places wFinal - 2 copies of each value in rising order, only onto an empty
					// column or one whose top is lower, so stacks stay strictly increasing; with
					// wFinal 4 that is 14 pieces, enough for two full columns of 0 to 6 when
					// solved.
					for (i = 0; i < hFinal; i++)
						for (j = 0; j < wFinal - 2; j++) {
							int t;
							for (t = 0; t < 10; t++) {
								int n = m_cData.Rand(wFinal);
								// The nested if keeps a 1 off a column whose top is 0 during the
								// ten random tries.
								if (aaData[n][MY] == 0 || aaData[n][aaData[n][MY] - 1] < i)
									if (i == 1 && aaData[n][MY] > 0 && aaData[n][aaData[n][MY] - 1] == i - 1)
										;
									else {
										aaData[n][aaData[n][MY]++] = i;
										t = 0;
										break;
									}
							}
							// After ten failed tries the 0 and 1 rule is dropped and any column
							// with a lower top is taken.
							if (t >= 10) {
								int n;
								do
									n = m_cData.Rand(wFinal);
								while (aaData[n][MY] != 0 && aaData[n][aaData[n][MY] - 1] >= i);
								aaData[n][aaData[n][MY]++] = i;
							}
						}
					// Stops at the first column with fewer than 2 or more than hFinal - 2 pieces,
					// leaving j below wFinal.
					for (j = 0; j < wFinal && aaData[j][MY] <= hFinal - 2 && aaData[j][MY] >= 2; j++)
						;
				} while (j < wFinal);

				switch (wFinal) {
					case 3:
						SetChildPos(aPicBack[0], 0, 170);
						SetChildPos(aPicBack[1], 240, 170);
						SetChildPos(aPicBack[2], 120, 390);
						break;
					case 4:
						SetChildPos(aPicBack[0], 0, 160);
						SetChildPos(aPicBack[1], 240, 160);
						SetChildPos(aPicBack[2], 0, 400);
						SetChildPos(aPicBack[3], 240, 400);
						break;
					case 5:
						SetChildPos(aPicBack[0], 230 - 210, 60 - 10);
						SetChildPos(aPicBack[1], 230 + 20, 60 - 10);
						SetChildPos(aPicBack[2], 230 - 240, 280 - 10);
						SetChildPos(aPicBack[3], 230 - 10, 280 - 10);
						SetChildPos(aPicBack[4], 230 + 10, 500 - 10);
						break;
					default:
						SetChildPos(aPicBack[0], 230 - 210, 60 - 10);
						SetChildPos(aPicBack[1], 230 + 20, 60 - 10);
						SetChildPos(aPicBack[2], 230 - 240, 280 - 10);
						SetChildPos(aPicBack[3], 230 - 10, 280 - 10);
						SetChildPos(aPicBack[4], 230 - 210, 500 - 10);
						SetChildPos(aPicBack[5], 230 + 20, 500 - 10);
						break;
				}
				return false;
			} else {
				// History restarts at -1 so SaveData records this start as step 0 with minSave 0.
				for (int j = 0; j < MX; j++)
					for (int i = 0; i < MY + 1; i++)
						aaData0[j][i] = aaData[j][i];
				numSave = -1;
				minSave = -1;
				SaveData();

				UpdateData();
				m_flagDataRun = 0;
				nSelect = -1;
			}
		} else {
			super.SetData();
			m_flagDataRun = 1;
			effFocus.m_isShow = false;
			return false;
		}
		return true;
	}

	/**
	 * Must follow each change that undo should reach.
	 */
	public void SaveData() {
		numSave++;
		// The history is a ring of 100 slots; minSave is the oldest step still stored. For
		// example, numSave 130 goes to slot 30 and gives minSave 31.
		minSave = Math.max(minSave, numSave < 100 ? 0 : numSave - 99);
		int n = numSave % 100;
		for (int j = 0; j < MX; j++)
			for (int i = 0; i < MY + 1; i++)
				aaaSave[n][j][i] = aaData[j][i];

		// Flag 2 marks btnPre at the oldest stored step, 0 otherwise.
		btnPre.SetFlag(numSave == minSave ? 2 : 0);
	}

	/**
	 * Clamps n to minSave, so undoing at the oldest step reloads that step.
	 */
	public void LoadData(int n) {
		if (n < minSave)
			n = minSave;
		numSave = n;
		n %= 100;
		for (int j = 0; j < MX; j++)
			for (int i = 0; i < MY + 1; i++)
				aaData[j][i] = aaaSave[n][j][i];
		UpdateData();
		btnPre.SetFlag(numSave == minSave ? 2 : 0);
	}

	/**
	 * Must run after each aaData change; -1 clears the picture.
	 */
	public void UpdateData() {
		for (int j = 0; j < MX; j++)
			for (int i = 0; i < MY; i++) {
				if (aaData[j][i] < 0)
					aaPicMain[j][i].m_bmpArea = null;
				else
					aaPicMain[j][i].m_bmpArea = aBmpMain[aaData[j][i] + 1];
			}
	}

	/**
	 * Applies a pending m_flagNext once and restarts m_ctimeFlag with that state's duration.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;

			// 设定时间
			switch (m_flagMain) {
				case 1:
					m_timeFlag = 100;
					break;
				case 100:
					m_timeFlag = 1000000;
					break;
				case 10000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}

	}

	/**
	 * When the current state's time is reached, state 1 moves to play state 100 and 10000 moves to
	 * 10001.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			// 时间处理
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
					case 1:
						m_flagNext = 100;
						break;
					case 10000:
						m_flagNext = 10001;
						break;
				}
			}
		}

	}

	@Override
	public void OnPaint(Point pt) {
		// Timer runs before UpdateFlag, so on a frame where the state changes it does nothing and
		// the new timer starts from 0.
		Timer();

		UpdateFlag();

		// 拖动中的方块跟随触点
		if (nSelect >= 0) {
			if (!picSelect.m_isShow) {
				picSelect.m_isShow = true;
			}
			picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
			// picSelect2 sits over the target column that effFocus highlights.
			picSelect2.m_ptPos.set(effFocus.m_ptPos.x, effFocus.m_ptPos.y);
		} else if (picSelect.m_isShow) {
			picSelect.m_isShow = false;
		}
		if (picSelect2.m_isShow != picSelect.m_isShow)
			picSelect2.m_isShow = picSelect.m_isShow;
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored while m_flagMain is 0 or below.
		if (m_flagMain > 0) {
			super.OnMessage(pt, message, p1, p2);

			// Dropping a lifted piece is harmless here, since aaData0 still holds it.
			if (CGV.IsMouseDown(btnRe)) {
				for (int j = 0; j < MX; j++)
					for (int i = 0; i < MY + 1; i++)
						aaData[j][i] = aaData0[j][i];
				numSave = -1;
				minSave = -1;
				SaveData();

				UpdateData();
				nSelect = -1;
				effFocus.m_isShow = false;
				m_flagNext = 100;

				CGameMain.SetFlag100();
			} else if (CGV.IsMouseDown(btnPre)) {
				// A lifted piece comes back because saved states still contain it.
				LoadData(numSave - 1);
				UpdateData();
				nSelect = -1;
				effFocus.m_isShow = false;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			} else if (m_flagMain == 100) {
				int j;
				if (message == 2) {
					for (j = 0; j < wFinal; j++)
						if (CGV.IsInRect2(pt.x + 10, pt.y + 10, aPicBack[j].m_ptPos.x + 10, aPicBack[j].m_ptPos.y + 10, 220, 220))
							break;

					if (j < wFinal && nSelect == -1 && aaData[j][MY] > 0) {
						nSelect = j;
						// Lifts the top piece of the touched column; the origin column becomes the
						// first drop target.
						nSelect2 = aaData[j][aaData[j][MY] - 1];

						effFocus.m_isShow = true;
						effFocus.m_ptPos.set(aPicBack[j].m_ptPos.x, aPicBack[j].m_ptPos.y);
						effFocus._aBmp[0] = aBmpMain[nSelect2 + 8];
						ptSpace.set(CGV.msgPt.x - aPicBack[j].m_ptPos.x, CGV.msgPt.y - aPicBack[j].m_ptPos.y);

						aaData[j][aaData[j][MY] - 1] = -1;
						aaData[j][MY]--;
						nSelect0 = j;
						// The freed slot's picture still shows the lifted piece because UpdateData
						// runs only after these copies.
						picSelect.m_bmpArea = aaPicMain[j][aaData[j][MY]].m_bmpArea;
						picSelect2.m_bmpArea = aaPicMain[j][aaData[j][MY]].m_bmpArea;
						UpdateData();

					}
				} else if (message == 1) {
					for (j = 0; j < wFinal; j++) {
						// Tests the centre of the dragged piece: touch minus grab offset plus 110,
						// half the 220 box.
						if (CGV.IsInRect2(CGV.msgPt.x - ptSpace.x + 10 + 110, CGV.msgPt.y - ptSpace.y + 10 + 110, aPicBack[j].m_ptPos.x + 10, aPicBack[j].m_ptPos.y + 10,
								220, 220))
							break;
					}
					// The hovered column becomes the target only if it has room and its top is
					// below the lifted value, the same rule used in generation.
					if (j < wFinal
							&& nSelect >= 0
							&& j != nSelect
							&& aaData[j][MY] < hFinal
							&& (aaData[j][MY] == 0 || aaData[j][aaData[j][MY] - 1] < nSelect2)) {
						nSelect = j;
						effFocus.m_ptPos.set(aPicBack[j].m_ptPos.x, aPicBack[j].m_ptPos.y);
						effFocus._aBmp[0] = aBmpMain[nSelect2 + 8];
					}
				}

				if (message == -1) {
					if (nSelect >= 0) {
						// The origin column always passes, since its new top was below the lifted
						// piece.
						if (nSelect >= 0 && aaData[nSelect][MY] < hFinal && (aaData[nSelect][MY] == 0 || aaData[nSelect][aaData[nSelect][MY] - 1] < nSelect2)) {
							aaData[nSelect][aaData[nSelect][MY]] = nSelect2;
							aaData[nSelect][MY]++;
							UpdateData();

							// Dropping back onto the origin adds no history step and cannot win.
							if (nSelect0 != nSelect) {
								SaveData();

								// 胜利条件
								for (j = 0; j < wFinal && (aaData[j][MY] == 0 || aaData[j][MY] == hFinal); j++)
									;
								if (j >= wFinal)
									m_flagNext = 10000;
							}

						}
					}
					nSelect = -1;
				}
			}
		}
	}
}
