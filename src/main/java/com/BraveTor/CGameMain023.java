/*
 * Runs one level of a pair-matching tile game on a 7 by 10 grid, where two tiles with the same
 * picture are removed when a route of at most three straight segments joins them through empty
 * cells or around the outside of the grid. SetData builds a random layout that a greedy run of
 * CheckHelp can fully clear, then restores that layout for play. OnMessage handles taps, the hint
 * and the restart button. OnPaint calls Timer and then UpdateFlag each frame, driving a state
 * machine in which m_flagNext requests a state and UpdateFlag makes it m_flagMain. CheckLine fills
 * the shared cntLineBetween and aLineBetween, which the path-drawing code reads right after it.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain023 extends CGameMainBase {
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false);

	CGameRand m_cData = new CGameRand();

	/**
	 * Grid size in cells; MXY is the tile count, 70.
	 */
	int MX = 7, MY = 10, MXY = MX * MY;
	CUiPic m_aaPicBack[][] = new CUiPic[MY][MX];

	CUiPic m_aaPicIcon[][] = new CUiPic[MY][MX];
	int m_cntLine = 0;
	Bitmap m_aaBmpDataUse[][] = new Bitmap[5][8];
	/**
	 * m_aeffSelect 0 marks the selection and the first hint cell, 1 marks the second hint cell,
	 * and 2 to 5 animate a removed pair; m_aeffLine 0 to 2 draw the hint path and 3 to 5 draw the
	 * path of a removed pair.
	 */
	CUiEffect m_aeffSelect[] = new CUiEffect[6],
			m_aeffLine[] = new CUiEffect[6];
	/**
	 * aaData holds an index into CGameTitle.m_anTitleGame per cell, or -1 for an empty cell;
	 * aaData0 keeps the starting layout for the restart button; anSelect is the selected (x, y),
	 * or -1 when nothing is selected.
	 */
	int aaData[][] = new int[MY][MX], aaData0[][] = new int[MY][MX],
			anSelect[] = new int[2], shuffledTitles[] = new int[100];
	/**
	 * tileTypes places type numbers on the 70 cells, and shuffledTitles maps each type to a
	 * picture index.
	 */
	int tileTypes[] = new int[100];
	/**
	 * _arHelp is a shuffled order of cell indices (y * MX + x) that CheckHelp scans; _idxHelp
	 * counts CheckHelp calls.
	 */
	int _idxHelp = -1, _arHelp[] = new int[MXY];
	/**
	 * anHelp holds the hint pair as x0, y0, x1, y1, all -1 when none exists; cntLessData counts
	 * tiles still on the board.
	 */
	int anHelp[] = new int[4], cntLessData = MXY, cntLineBetween = 0,
			aLineBetween[] = new int[4];
	/**
	 * When false, the next CheckLine returns at the first route it finds without recording it;
	 * every CheckLine exit sets it back to true. isUseHelp keeps one shown hint from being charged
	 * twice.
	 */
	boolean _isCheckLineDetail = true, isUseHelp = false;
	int m_timePlayPre = -1;
	boolean isShowHelp = false;

	public CGameMain023() {
		m_picBack.SetBmp(R.drawable.back015);

		for (int i = 0; i < 6; i++) {
			m_aeffLine[i] = new CUiEffect();
			Add(m_aeffLine[i], 0, 0);
		}

		// Cell (x, y) sits at 30 + 60x, 90 + 60y, e.g. (6, 9) at 390, 630; the tap test and the
		// path drawing assume this layout.
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				m_aaPicBack[y][x] = new CUiPic(R.drawable.square_60_023);
				Add(m_aaPicBack[y][x], 30 + 60 * x, 90 + 60 * y);

				m_aaPicIcon[y][x] = new CUiPic(R.drawable.square_12b);
				m_aaPicBack[y][x].Add(m_aaPicIcon[y][x], 1, 1);
			}
		}

		for (int i = 0; i < 6; i++) {
			m_aeffSelect[i] = new CUiEffect();
			Add(m_aeffSelect[i], 0, 0);
			m_aeffSelect[i].SetFlash(
					1, 0,
					800000000,
					ImageHW.GetBmp(i < 2 ? R.drawable.square_60_select
							: R.drawable.square_60_select2), 400000, -5, -5,
					-5, -5, 0xff, 0x80, 0, 0, 1, 1, 1, 1);
		}

		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}

	@Override
	public boolean SetData() {
		if (m_flagDataRun == 0) {
			super.SetData();
			m_flagDataRun = 1;

			for (int i = 0; i < 6; i++) {
				m_aeffSelect[i].m_isShow = false;
			}

			return false;
		} else if (m_flagDataRun <= 100) {
			m_flagDataRun = 200;

			// The seed comes from mode and level, e.g. mode 1 and level 3 give 10003.
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);

			int cntDiff;
			// shuffledTitles becomes a shuffled order of the first m_cntGame picture indices, so
			// types map to a random set of pictures.
			for (int i = 0; i < CGameMain.m_cntGame; i++)
				shuffledTitles[i] = i;
			CGV.RandArray(shuffledTitles, CGameMain.m_cntGame, m_cData);

			// Number of distinct tile types: mode 0 gives 10, mode 3 gives 16, and the cap is 20.
			cntDiff = CGV.modeSelect * 2 + 10;
			if (cntDiff > 20)
				cntDiff = 20;

			btnHelp.SetLimitHelp(5 - CGV.modeSelect);

			// Both halves of tileTypes get the same sequence i % cntDiff, so every type occurs an
			// even number of times; with cntDiff 10, types 0 to 4 occur 8 times and types 5 to 9
			// occur 6 times.
			for (int i = 0; i < MX * MY / 2; i++) {
				tileTypes[i] = i % cntDiff;
				tileTypes[MX * MY / 2 + i] = i % cntDiff;

				_arHelp[i] = i;
				_arHelp[MX * MY / 2 + i] = MX * MY / 2 + i;
			}
			// Makes the first CheckHelp call reach MXY and shuffle _arHelp.
			_idxHelp = MX * MY - 1;

			// Reshuffles until removing hint pairs one after another clears all 70 tiles; this
			// trial consumes aaData, so the layout is rebuilt from aaData0 afterwards.
			do {
				cntLessData = MXY;

				CGV.RandArray(tileTypes, MX * MY, m_cData);

				int i, j;
				for (j = 0; j < MY; j++) {
					for (i = 0; i < MX; i++) {
						aaData[j][i] = shuffledTitles[tileTypes[MX * j + i]];
						aaData0[j][i] = aaData[j][i];
					}
				}

				// CheckHelp uses the fast CheckLine, so only the existence of a route matters
				// here.
				while (cntLessData > 0 && CheckHelp()) {
					aaData[anHelp[1]][anHelp[0]] = -1;
					aaData[anHelp[3]][anHelp[2]] = -1;
					cntLessData -= 2;
				}
			} while (cntLessData != 0);

			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaData[j][i] = aaData0[j][i];

					m_aaPicIcon[j][i]
							.SetBmp(CGameTitle.m_anTitleGame[aaData[j][i]]);
					m_aaPicBack[j][i].m_isShow = true;
				}
			}

			// Computes the first hint on the restored board.
			UpdateData();

			return false;
		} else {
			isUseHelp = false;
			cntLessData = MXY;
			anSelect[0] = anSelect[1] = -1;
			m_flagDataRun = 0;

			isShowHelp = false;

			return true;
		}
	}

	/**
	 * Finds a removable pair and stores it in anHelp; when there is none, it sets anHelp to all -1
	 * and returns false. It walks cells in _arHelp order, and for each nonempty cell it tries the
	 * cells after it in circular order, keeping one that has the same picture and a route found by
	 * the fast CheckLine. Because that mode records no route, callers that draw or animate the
	 * pair must call the four-argument CheckLine again.
	 */
	public boolean CheckHelp() {
		boolean isHelp = true;

		// _arHelp is reshuffled once every MXY calls; the scan always starts from its index 0.
		_idxHelp++;
		if (_idxHelp == MXY) {
			CGV.RandArray(_arHelp, MX * MY, m_cData);

			_idxHelp = 0;
		}

		int i, i2;
		for (i = 0; i < MXY; i++) {
			if (aaData[_arHelp[i] / MX][_arHelp[i] % MX] < 0)
				continue;

			anHelp[0] = _arHelp[i] % MX;
			anHelp[1] = _arHelp[i] / MX;

			for (i2 = 0; i2 < MXY - 1; i2++) {
				// i3 wraps around, so each cell is tried against the 69 cells after it; e.g. i =
				// 68 tries 69, then 0, then 1, and so on.
				int i3 = (i + i2 + 1) % MXY;

				if (aaData[_arHelp[i3] / MX][_arHelp[i3] % MX] < 0)
					continue;
				if (aaData[_arHelp[i3] / MX][_arHelp[i3] % MX] != aaData[anHelp[1]][anHelp[0]])
					continue;

				if (CheckLine(anHelp[0], anHelp[1], _arHelp[i3] % MX,
						_arHelp[i3] / MX, false)) {
					anHelp[2] = _arHelp[i3] % MX;
					anHelp[3] = _arHelp[i3] / MX;
					break;
				}
			}

			// The inner loop ends early only when it finds a partner.
			if (i2 < MXY - 1) {
				break;
			}
		}
		// Finishing the outer loop means no pair can be removed.
		if (i >= MXY) {
			anHelp[0] = anHelp[1] = anHelp[2] = anHelp[3] = -1;
			isHelp = false;
		}

		return isHelp;
	}

	/**
	 * Runs CheckLine in fast mode, which returns true at the first route found and leaves
	 * cntLineBetween and aLineBetween unset for that route; the boolean argument is not read.
	 */
	public boolean CheckLine(int px, int py, int px2, int py2, boolean noDetail) {
		_isCheckLineDetail = false;
		return CheckLine(px, py, px2, py2);
	}

	/**
	 * Tells whether two cells can be joined by at most three straight segments through empty
	 * cells, and records the shortest route: cntLineBetween is -1 for none, 0 for neighbours, 1
	 * for a straight line, 2 for one corner and 3 for two corners, with the corners as (x, y)
	 * pairs in aLineBetween. Corners may lie at -1, MX or MY, just outside the grid. Length is
	 * counted in cells, and nowLine starts at 99 so any route beats it. Pictures are not compared
	 * here.
	 */
	public boolean CheckLine(int px, int py, int px2, int py2) {

		int pxw = px - px2, pyh = py - py2;
		cntLineBetween = -1;
		// Cells that share an edge always connect.
		if (pxw == 0 && Math.abs(pyh) == 1) {
			cntLineBetween = 0;
			_isCheckLineDetail = true;
			return true;
		} else if ((pyh == 0 && Math.abs(pxw) == 1)) {
			cntLineBetween = 0;
			_isCheckLineDetail = true;
			return true;
		} else {
			int pl[], pl2[];
			int nowLine = 99;

			pl = new int[4];
			pl2 = new int[4];

			// pl and pl2 record how far the run of empty cells reaches from each cell: index 1 is
			// the leftmost column, 3 the rightmost column, 0 the top row and 2 the bottom row.
			// Each scan overshoots by one and then steps back, so a blocked side gives the cell's
			// own coordinate.
			for (pl[1] = px - 1; pl[1] >= 0 && aaData[py][pl[1]] < 0; pl[1]--)
				;
			pl[1]++;
			for (pl[3] = px + 1; pl[3] < MX && aaData[py][pl[3]] < 0; pl[3]++)
				;
			pl[3]--;

			for (pl[0] = py - 1; pl[0] >= 0 && aaData[pl[0]][px] < 0; pl[0]--)
				;
			pl[0]++;
			for (pl[2] = py + 1; pl[2] < MY && aaData[pl[2]][px] < 0; pl[2]++)
				;
			pl[2]--;

			for (pl2[1] = px2 - 1; pl2[1] >= 0
					&& aaData[py2][pl2[1]] < 0; pl2[1]--)
				;
			pl2[1]++;
			for (pl2[3] = px2 + 1; pl2[3] < MX
					&& aaData[py2][pl2[3]] < 0; pl2[3]++)
				;
			pl2[3]--;

			for (pl2[0] = py2 - 1; pl2[0] >= 0
					&& aaData[pl2[0]][px2] < 0; pl2[0]--)
				;
			pl2[0]++;
			for (pl2[2] = py2 + 1; pl2[2] < MY
					&& aaData[pl2[2]][px2] < 0; pl2[2]++)
				;
			pl2[2]--;

			// Both cells reach the left edge, so the route leaves through column -1. E.g. (2, 1)
			// and (1, 4) give a length of 3 + 3 + 2 = 8, with corners (-1, 1) and (-1, 4).
			if (pl[1] == 0 && pl2[1] == 0) {
				if (nowLine > Math.abs(pyh) + px + 1 + px2 + 1) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pyh) + px + 1 + px2 + 1;
					cntLineBetween = 3;
					aLineBetween[0] = -1;
					aLineBetween[1] = py;
					aLineBetween[2] = -1;
					aLineBetween[3] = py2;
				}
			}
			// Same test around the right edge, at column MX.
			if (pl[3] == MX - 1 && pl2[3] == MX - 1) {
				if (nowLine > Math.abs(pyh) + MX - px + MX - px2) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pyh) + MX - px + MX - px2;
					cntLineBetween = 3;
					aLineBetween[0] = MX;
					aLineBetween[1] = py;
					aLineBetween[2] = MX;
					aLineBetween[3] = py2;
				}
			}
			// Same test around the top edge at row -1, then around the bottom edge at row MY.
			if (pl[0] == 0 && pl2[0] == 0) {
				if (nowLine > Math.abs(pxw) + py + 1 + py2 + 1) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pxw) + py + 1 + py2 + 1;
					cntLineBetween = 3;
					aLineBetween[0] = px;
					aLineBetween[1] = -1;
					aLineBetween[2] = px2;
					aLineBetween[3] = -1;
				}
			}
			if (pl[2] == MY - 1 && pl2[2] == MY - 1) {
				if (nowLine > Math.abs(pxw) + MY - py + MY - py2) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pxw) + MY - py + MY - py2;
					cntLineBetween = 3;
					aLineBetween[0] = px;
					aLineBetween[1] = MY;
					aLineBetween[2] = px2;
					aLineBetween[3] = MY;
				}
			}

			// Vertical connectors: a column inside the overlap of both horizontal runs whose cells
			// strictly between the two rows are all empty.
			int minX, maxX, minY, maxY;
			if (pl[1] > pl2[1])
				minX = pl[1];
			else
				minX = pl2[1];
			if (pl[3] < pl2[3])
				maxX = pl[3];
			else
				maxX = pl2[3];

			if (py < py2)
				minY = py;
			else
				minY = py2;
			if (py < py2)
				maxY = py2;
			else
				maxY = py;

			int i, j;
			for (i = minX; i <= maxX; i++) {
				// The cells where the route turns, in rows py and py2, must be empty or be the
				// endpoints themselves.
				if (!(i == px || aaData[py][i] < 0))
					continue;
				if (!(i == px2 || aaData[py2][i] < 0))
					continue;

				for (j = minY + 1; j < maxY; j++) {
					if (aaData[j][i] >= 0)
						break;
				}
				if (j < maxY)
					continue;

				if (nowLine > Math.abs(pyh) + Math.abs(i - px)
						+ Math.abs(i - px2)) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pyh) + Math.abs(i - px) + Math.abs(i - px2);
					// If the connector column equals both cells' columns, the route is a straight
					// vertical line; if it equals one of them, there is one corner at the other
					// row; if it equals neither, there are two corners.
					boolean b1 = i == px, b2 = i == px2;
					if (b1 && b2) {
						cntLineBetween = 1;
					} else if (b1) {
						cntLineBetween = 2;
						aLineBetween[0] = i;
						aLineBetween[1] = py2;
					} else if (b2) {
						cntLineBetween = 2;
						aLineBetween[0] = i;
						aLineBetween[1] = py;
					} else {
						cntLineBetween = 3;
						aLineBetween[0] = i;
						aLineBetween[1] = py;
						aLineBetween[2] = i;
						aLineBetween[3] = py2;
					}
				}
			}

			// Horizontal connectors: the same test with rows and columns swapped.
			if (pl[0] > pl2[0])
				minY = pl[0];
			else
				minY = pl2[0];
			if (pl[2] < pl2[2])
				maxY = pl[2];
			else
				maxY = pl2[2];

			if (px < px2)
				minX = px;
			else
				minX = px2;
			if (px < px2)
				maxX = px2;
			else
				maxX = px;

			for (j = minY; j <= maxY; j++) {
				if (!(j == py || aaData[j][px] < 0))
					continue;
				if (!(j == py2 || aaData[j][px2] < 0))
					continue;

				for (i = minX + 1; i < maxX; i++) {
					if (aaData[j][i] >= 0)
						break;
				}
				if (i < maxX)
					continue;

				if (nowLine > Math.abs(pxw) + Math.abs(j - py)
						+ Math.abs(j - py2)) {
					if (!_isCheckLineDetail) {
						_isCheckLineDetail = true;

						return true;
					}
					nowLine = Math.abs(pxw) + Math.abs(j - py) + Math.abs(j - py2);
					boolean b1 = j == py, b2 = j == py2;
					if (b1 && b2) {
						cntLineBetween = 1;
					} else if (b1) {
						cntLineBetween = 2;
						aLineBetween[0] = px2;
						aLineBetween[1] = j;
					} else if (b2) {
						cntLineBetween = 2;
						aLineBetween[0] = px;
						aLineBetween[1] = j;
					} else {
						cntLineBetween = 3;
						aLineBetween[0] = px;
						aLineBetween[1] = j;
						aLineBetween[2] = px2;
						aLineBetween[3] = j;
					}
				}
			}
		}

		// In fast mode this is reached only when no route exists, so it returns false.
		_isCheckLineDetail = true;
		return (cntLineBetween >= 0) ? true : false;
	}

	public void UpdateData() {
		CheckHelp();
	}

	/**
	 * Applies a requested state change once: it copies m_flagNext into m_flagMain, sets the
	 * state's span in m_timeFlag and passes that span to m_ctimeFlag. State 1 lasts 100, state 100
	 * is play with no timed exit, 200 refreshes the hint after 333, 900 waits before automatic
	 * clearing, 1000 removes the hint pair, and 10000 and 20000 set CGameMain.m_flagNext to 9999
	 * and 19999.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext) {
			return;
		}
		m_flagMain = m_flagNext;

		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			break;
		case 200:
			m_timeFlag = 333;
			break;

		case 900:
			m_timeFlag = 500;
			break;
		// Removes the hint pair automatically; it reads cntLineBetween and aLineBetween, so the
		// last CheckLine call must have been the four-argument one on anHelp.
		case 1000: {
			m_timeFlag = 500;

			int time = m_timeFlag;

			int x0 = anHelp[0], y0 = anHelp[1];
			int x = anHelp[2], y = anHelp[3];
			m_aeffSelect[2].SetMove2(0, 0, time, m_aaPicIcon[y0][x0].m_bmpArea,
					m_aaPicBack[y0][x0].m_ptPos.x, m_aaPicBack[y0][x0].m_ptPos.y,
					m_aaPicBack[y0][x0].m_ptPos.x, m_aaPicBack[y0][x0].m_ptPos.y,
					0xff, 0, 0, 0, 1, 1, 1, 1);
			m_aeffSelect[3].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_select2), m_aaPicBack[y0][x0].m_ptPos.x - 5,
					m_aaPicBack[y0][x0].m_ptPos.y - 5, m_aaPicBack[y0][x0].m_ptPos.x - 5, m_aaPicBack[y0][x0].m_ptPos.y - 5,
					0xff, 0, 0, 0, 1, 1, 1, 1);
			m_aeffSelect[4].SetMove2(0, 0, time, m_aaPicIcon[y][x].m_bmpArea,
					m_aaPicBack[y][x].m_ptPos.x, m_aaPicBack[y][x].m_ptPos.y,
					m_aaPicBack[y][x].m_ptPos.x, m_aaPicBack[y][x].m_ptPos.y, 0xff,
					0, 0, 0, 1, 1, 1, 1);
			m_aeffSelect[5].SetMove2(0, 0, time,
					ImageHW.GetBmp(R.drawable.square_60_select2), m_aaPicBack[y][x].m_ptPos.x - 5,
					m_aaPicBack[y][x].m_ptPos.y - 5, m_aaPicBack[y][x].m_ptPos.x - 5,
					m_aaPicBack[y][x].m_ptPos.y - 5, 0xff, 0, 0, 0, 1, 1, 1, 1);

			m_aaPicBack[y0][x0].m_isShow = false;
			m_aaPicBack[y][x].m_isShow = false;

			// pxLine lists up to four (x, y) points: the first cell, the corners and the second
			// cell; lines is the number of segments.
			int pxLine[] = new int[8], lines;
			pxLine[0] = x0;
			pxLine[1] = y0;
			if (cntLineBetween == 0) {
				pxLine[2] = x;
				pxLine[3] = y;
				lines = 1;
			} else if (cntLineBetween == 1) {
				pxLine[2] = x;
				pxLine[3] = y;
				lines = 1;
			} else if (cntLineBetween == 2) {
				pxLine[2] = aLineBetween[0];
				pxLine[3] = aLineBetween[1];
				pxLine[4] = x;
				pxLine[5] = y;
				lines = 2;
			} else {
				pxLine[2] = aLineBetween[0];
				pxLine[3] = aLineBetween[1];
				pxLine[4] = aLineBetween[2];
				pxLine[5] = aLineBetween[3];
				pxLine[6] = x;
				pxLine[7] = y;
				lines = 3;
			}

			// Hiding slots 3 to 5 first removes segments left from an earlier, longer path.
			for (int i = 0; i < 3; i++) {
				m_aeffLine[i + 3].m_isShow = false;
			}
			int pt[] = new int[4];
			for (int i = 0; i < lines; i++) {
				// Grid coordinates become pixel centres, x to 60 + 60x and y to 120 + 60y; a point
				// outside the grid is pulled 10 pixels inward, e.g. column -1 gives 10 and column
				// MX gives 470.
				pt[0] = 30 + pxLine[i * 2 + 0] * 60 + 30;
				if (pxLine[i * 2 + 0] < 0)
					pt[0] += 10;
				else if (pxLine[i * 2 + 0] > MX - 1)
					pt[0] -= 10;
				pt[1] = 90 + pxLine[i * 2 + 1] * 60 + 30;
				if (pxLine[i * 2 + 1] < 0)
					pt[1] += 10;
				else if (pxLine[i * 2 + 1] > MY - 1)
					pt[1] -= 10;
				pt[2] = 30 + pxLine[i * 2 + 2] * 60 + 30;
				if (pxLine[i * 2 + 2] < 0)
					pt[2] += 10;
				else if (pxLine[i * 2 + 2] > MX - 1)
					pt[2] -= 10;
				pt[3] = 90 + pxLine[i * 2 + 3] * 60 + 30;
				if (pxLine[i * 2 + 3] < 0)
					pt[3] += 10;
				else if (pxLine[i * 2 + 3] > MY - 1)
					pt[3] -= 10;
				// Each segment is lengthened by 3 pixels at both ends along its own direction, so
				// joined segments overlap at the corners.
				if (pt[0] == pt[2]) {
					if (pt[1] < pt[3]) {
						m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0],
								pt[1] - 3, pt[2], pt[3] + 3, 0xff, 0);
					} else {
						m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0],
								pt[1] + 3, pt[2], pt[3] - 3, 0xff, 0);
					}
				} else if (pt[0] < pt[2]) {
					m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0] - 3,
							pt[1], pt[2] + 3, pt[3], 0xff, 0);
				} else {
					m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0] + 3,
							pt[1], pt[2] - 3, pt[3], 0xff, 0);
				}
			}

			// The board is emptied at once; Timer lowers the tile count when the state's time is
			// up.
			aaData[y0][x0] = -1;
			aaData[y][x] = -1;
			break;
		}
		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			break;
		case 20000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			break;
		}

		m_ctimeFlag.Set(0, m_timeFlag);

	}

	/**
	 * Acts only when the current state has been applied and m_ctimeFlag.Get() equals m_timeFlag,
	 * then requests the next state.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext) {
			return;
		}

		int timeNow = m_ctimeFlag.Get();

		if (timeNow != m_timeFlag) {
			return;
		}

		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			m_flagNext = 100;
			UpdateData();
			break;

		case 900:
			m_flagNext = 1000;
			break;
		// After an automatic removal, this either ends the level or picks the next pair and
		// records its route. Setting m_flagMain to 999 makes it differ from m_flagNext, so the
		// next UpdateFlag enters state 1000 again; this repeats until no tiles remain.
		case 1000: {
			cntLessData -= 2;
			if (cntLessData == 0) {
				m_flagNext = 10000;
			} else {
				if (!CheckHelp()) {
					m_flagNext = 20000;
				} else {
					CheckLine(anHelp[0], anHelp[1], anHelp[2], anHelp[3]);
				}
			}
			m_flagMain = 999;
			break;
		}
		}
	}

	@Override
	public void OnPaint(Point ptScreen) {
		Timer();
		UpdateFlag();
		super.OnPaint(ptScreen);
	}

	@Override
	public void OnMessage(Point point, int eMouse, int param1, int param2) {
		// Input is ignored until the state machine has started.
		if (m_flagMain <= 0)
			return;

		super.OnMessage(point, eMouse, param1, param2);

		boolean isShowHelpPre = isShowHelp;
		if (eMouse == -1)
			isShowHelp = false;
		// While btnHelp reports isShowHelp during play, the hint is shown; one help is charged per
		// hint, and isUseHelp is cleared after each match the player makes.
		if (m_flagMain == 100 && btnHelp.isShowHelp) {
			isShowHelp = true;

			if (!isUseHelp) {
				btnHelp.SetLimitHelp(btnHelp.m_nowHelp - 1);
				btnHelp.btnHelp.SetFlag(0);
				isUseHelp = true;
			}

			if (anHelp[0] < 0)
				return;

			m_aeffSelect[0].m_ptPos.set(
					m_aaPicBack[anHelp[1]][anHelp[0]].m_ptPos.x,
					m_aaPicBack[anHelp[1]][anHelp[0]].m_ptPos.y);
			m_aeffSelect[1].m_ptPos.set(
					m_aaPicBack[anHelp[3]][anHelp[2]].m_ptPos.x,
					m_aaPicBack[anHelp[3]][anHelp[2]].m_ptPos.y);
			m_aeffSelect[0].m_isShow = true;
			m_aeffSelect[1].m_isShow = true;

			// Records the full route, since CheckHelp used the fast check.
			CheckLine(anHelp[0], anHelp[1], anHelp[2], anHelp[3]);

			int pxLine[] = new int[8], lines;
			pxLine[0] = anHelp[0];
			pxLine[1] = anHelp[1];
			if (cntLineBetween == 0) {
				pxLine[2] = anHelp[2];
				pxLine[3] = anHelp[3];
				lines = 1;
			} else if (cntLineBetween == 1) {
				pxLine[2] = anHelp[2];
				pxLine[3] = anHelp[3];
				lines = 1;
			} else if (cntLineBetween == 2) {
				pxLine[2] = aLineBetween[0];
				pxLine[3] = aLineBetween[1];
				pxLine[4] = anHelp[2];
				pxLine[5] = anHelp[3];
				lines = 2;
			} else {
				pxLine[2] = aLineBetween[0];
				pxLine[3] = aLineBetween[1];
				pxLine[4] = aLineBetween[2];
				pxLine[5] = aLineBetween[3];
				pxLine[6] = anHelp[2];
				pxLine[7] = anHelp[3];
				lines = 3;
			}

			int pt[] = new int[4];
			// Uses the same pixel mapping as the removal path, but draws into slots 0 to 2.
			for (int i = 0; i < lines; i++) {
				pt[0] = 30 + pxLine[i * 2 + 0] * 60 + 30;
				if (pxLine[i * 2 + 0] < 0)
					pt[0] += 10;
				else if (pxLine[i * 2 + 0] > MX - 1)
					pt[0] -= 10;
				pt[1] = 90 + pxLine[i * 2 + 1] * 60 + 30;
				if (pxLine[i * 2 + 1] < 0)
					pt[1] += 10;
				else if (pxLine[i * 2 + 1] > MY - 1)
					pt[1] -= 10;
				pt[2] = 30 + pxLine[i * 2 + 2] * 60 + 30;
				if (pxLine[i * 2 + 2] < 0)
					pt[2] += 10;
				else if (pxLine[i * 2 + 2] > MX - 1)
					pt[2] -= 10;
				pt[3] = 90 + pxLine[i * 2 + 3] * 60 + 30;
				if (pxLine[i * 2 + 3] < 0)
					pt[3] += 10;
				else if (pxLine[i * 2 + 3] > MY - 1)
					pt[3] -= 10;
				if (pt[0] == pt[2]) {
					if (pt[1] < pt[3]) {
						m_aeffLine[i].SetLine1(1, 0, 1000, 0xffff8000, 7, pt[0],
								pt[1] - 3, pt[2], pt[3] + 3, 0xff, 0xff);
					} else {
						m_aeffLine[i].SetLine1(1, 0, 1000, 0xffff8000, 7, pt[0],
								pt[1] + 3, pt[2], pt[3] - 3, 0xff, 0xff);
					}
				} else if (pt[0] < pt[2]) {
					m_aeffLine[i].SetLine1(1, 0, 1000, 0xffff8000, 7, pt[0] - 3,
							pt[1], pt[2] + 3, pt[3], 0xff, 0xff);
				} else {
					m_aeffLine[i].SetLine1(1, 0, 1000, 0xffff8000, 7, pt[0] + 3,
							pt[1], pt[2] - 3, pt[3], 0xff, 0xff);
				}
			}
		} else {
			// When the hint goes away, the markers go back to showing only the player's selection.
			if (isShowHelpPre && !isShowHelp) {
				m_aeffSelect[0].m_isShow = false;
				m_aeffSelect[1].m_isShow = false;
				if (anSelect[0] >= 0) {
					m_aeffSelect[0].m_ptPos.set(
							m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
							m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
					m_aeffSelect[0].m_isShow = true;
				}
				for (int i3 = 0; i3 < 3; i3++) {
					m_aeffLine[i3].m_isShow = false;
				}
			}

			// Restart restores the layout from aaData0, hides every effect, resets the help count
			// and returns to play state 100.
			if (CGV.IsMouseDown(btnRe)) {
				int i, i2;
				for (i = 0; i < MY; i++) {
					for (i2 = 0; i2 < MX; i2++) {
						aaData[i][i2] = aaData0[i][i2];

						m_aaPicIcon[i][i2]
								.SetBmp(CGameTitle.m_anTitleGame[aaData0[i][i2]]);
						m_aaPicBack[i][i2].m_isShow = true;
					}
				}
				for (i = 0; i < 6; i++) {
					m_aeffSelect[i].m_isShow = false;
					m_aeffLine[i].m_isShow = false;
				}

				btnHelp.SetLimitHelp(5 - CGV.modeSelect);

				isUseHelp = false;
				cntLessData = MXY;
				anSelect[0] = anSelect[1] = -1;
				UpdateData();
				m_flagMain = m_flagNext = 100;
				CGameMain.SetFlag100();

				return;
			}

			// A tap during play finds the cell whose 60 by 60 background contains the point.
			if (m_flagMain == 100 && eMouse == 2) {
				int x = -1, y = -1;

				{
					int i, i2;

					for (i = 0; i < MY; i++) {
						for (i2 = 0; i2 < MX; i2++) {
							if (CGV.IsInRect2(
									point.x,
									point.y,
									m_aaPicBack[i][i2].m_ptPos.x,
									m_aaPicBack[i][i2].m_ptPos.y,
									60, 60)) {
								x = i2;
								y = i;

								break;
							}
						}

						if (x >= 0) {
							break;
						}
					}
				}
				if (x < 0 || y < 0)
					return;

				// Taps on an empty cell or on the already selected cell change nothing.
				if (!(aaData[y][x] >= 0 && (x != anSelect[0] || y != anSelect[1]))) {
					return;
				}

				if (anSelect[0] < 0) {
					anSelect[0] = x;
					anSelect[1] = y;
				} else if (aaData[y][x] == aaData[anSelect[1]][anSelect[0]]) {
					// Matching pictures with a route are removed; otherwise the tapped cell
					// becomes the new selection.
					if (CheckLine(anSelect[0], anSelect[1], x, y)) {
						int time = 500;

						m_aeffSelect[2].SetMove2(
								0,
								0,
								time,
								m_aaPicIcon[anSelect[1]][anSelect[0]].m_bmpArea,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y,
								0xff, 0, 0, 0, 1, 1, 1, 1);
						m_aeffSelect[3].SetMove2(
								0,
								0,
								time,
								ImageHW.GetBmp(R.drawable.square_60_select2),
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x - 5,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y - 5,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x - 5,
								m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y - 5,
								0xff, 0, 0, 0, 1, 1, 1, 1);
						m_aeffSelect[4].SetMove2(0, 0, time,
								m_aaPicIcon[y][x].m_bmpArea,
								m_aaPicBack[y][x].m_ptPos.x,
								m_aaPicBack[y][x].m_ptPos.y,
								m_aaPicBack[y][x].m_ptPos.x,
								m_aaPicBack[y][x].m_ptPos.y, 0xff, 0, 0, 0, 1, 1,
								1, 1);
						m_aeffSelect[5].SetMove2(0, 0, time,
								ImageHW.GetBmp(R.drawable.square_60_select2),
								m_aaPicBack[y][x].m_ptPos.x - 5,
								m_aaPicBack[y][x].m_ptPos.y - 5,
								m_aaPicBack[y][x].m_ptPos.x - 5,
								m_aaPicBack[y][x].m_ptPos.y - 5, 0xff, 0, 0, 0, 1,
								1, 1, 1);

						m_aaPicBack[anSelect[1]][anSelect[0]].m_isShow = false;
						m_aaPicBack[y][x].m_isShow = false;


						int pxLine[] = new int[8], lines;
						pxLine[0] = anSelect[0];
						pxLine[1] = anSelect[1];
						if (cntLineBetween == 0) {
							pxLine[2] = x;
							pxLine[3] = y;
							lines = 1;
						} else if (cntLineBetween == 1) {
							pxLine[2] = x;
							pxLine[3] = y;
							lines = 1;
						} else if (cntLineBetween == 2) {
							pxLine[2] = aLineBetween[0];
							pxLine[3] = aLineBetween[1];
							pxLine[4] = x;
							pxLine[5] = y;
							lines = 2;
						} else {
							pxLine[2] = aLineBetween[0];
							pxLine[3] = aLineBetween[1];
							pxLine[4] = aLineBetween[2];
							pxLine[5] = aLineBetween[3];
							pxLine[6] = x;
							pxLine[7] = y;
							lines = 3;
						}

						for (int i = 0; i < 3; i++) {
							m_aeffLine[i + 3].m_isShow = false;
						}

						int pt[]=new int[4];
						for (int i = 0; i < lines; i++) {
							pt[0] = 30 + pxLine[i * 2 + 0] * 60 + 30;
							if (pxLine[i * 2 + 0] < 0)
								pt[0] += 10;
							else if (pxLine[i * 2 + 0] > MX - 1)
								pt[0] -= 10;
							pt[1] = 90 + pxLine[i * 2 + 1] * 60 + 30;
							if (pxLine[i * 2 + 1] < 0)
								pt[1] += 10;
							else if (pxLine[i * 2 + 1] > MY - 1)
								pt[1] -= 10;
							pt[2] = 30 + pxLine[i * 2 + 2] * 60 + 30;
							if (pxLine[i * 2 + 2] < 0)
								pt[2] += 10;
							else if (pxLine[i * 2 + 2] > MX - 1)
								pt[2] -= 10;
							pt[3] = 90 + pxLine[i * 2 + 3] * 60 + 30;
							if (pxLine[i * 2 + 3] < 0)
								pt[3] += 10;
							else if (pxLine[i * 2 + 3] > MY - 1)
								pt[3] -= 10;
							if (pt[0] == pt[2]) {
								if (pt[1] < pt[3]) {
									m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0],
											pt[1] - 3, pt[2], pt[3] + 3, 0xff, 0);
								} else {
									m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0],
											pt[1] + 3, pt[2], pt[3] - 3, 0xff, 0);
								}
							} else if (pt[0] < pt[2]) {
								m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0] - 3,
										pt[1], pt[2] + 3, pt[3], 0xff, 0);
							} else {
								m_aeffLine[i + 3].SetLine1(0, 0, time, 0xff00ff00, 7, pt[0] + 3,
										pt[1], pt[2] - 3, pt[3], 0xff, 0);
							}
						}

						aaData[anSelect[1]][anSelect[0]] = -1;
						aaData[y][x] = -1;
						m_aeffSelect[0].m_isShow = false;
						anSelect[0] = anSelect[1] = -1;

						// The count reaching 0 ends the level; isUseHelp is reset so the next hint
						// is charged again.
						cntLessData -= 2;
						isUseHelp = false;

						if (cntLessData == 0) {
							m_flagNext = 10000;
						} else {
							if (!CheckHelp()) {
								m_flagNext = 20000;
							} else {
								// Records the hint pair's route so that state 1000 can draw it if
								// automatic clearing starts.
								CheckLine(anHelp[0], anHelp[1], anHelp[2],
										anHelp[3]);

								boolean isHelp = false;
								{
									int i, i2, count;

									// Looks for a picture with at least four tiles left, that is,
									// a cell with three more matches after it in index order.
									for (i = 0; i < MXY - 2; i++) {
										if (aaData[i / MX][i % MX] < 0)
											continue;

										count = 0;
										for (i2 = i + 1; i2 < MXY; i2++) {
											if (aaData[i / MX][i % MX] == aaData[i2
													/ MX][i2 % MX]) {
												count++;

												if (count >= 3) {
													isHelp = true;
													break;
												}
											}
										}

										if (isHelp) {
											break;
										}
									}
								}
								// no tile type has four left: the remaining pairs are cleared automatically
								if (!isHelp) {
									m_flagNext = 900;
								}
							}
						}
						// When no helps remain, the help button gets flag 2.
						if (btnHelp.m_nowHelp == 0) {
							btnHelp.btnHelp.SetFlag(2);
						}
					} else {
						anSelect[0] = x;
						anSelect[1] = y;
					}
				} else {
					anSelect[0] = x;
					anSelect[1] = y;
				}

				if (anSelect[0] >= 0) {
					m_aeffSelect[0].m_ptPos
							.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
									m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
					m_aeffSelect[0].m_isShow = true;
				}
			}
		}

	}

}
