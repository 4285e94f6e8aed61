/*
 * Generates a puzzle on a board of up to 6 columns by 8 rows. Coloured boxes are pushed in from a
 * ring of frame slots around the board, and any orthogonally connected same-colour group of three
 * or more is cleared. GetData calls _GetData until it succeeds; _GetData grows a random connected
 * layout, rejects layouts that clear too easily, then searches for m pushes that empty the board,
 * keeping them in aaMove and the slot colours in aaFrame. Move pushes one box in and settles every
 * line, Move2 only settles, and Match clears groups; callers alternate Match and Move2 until
 * nothing shifts. All three read wFinal and hFinal, and share aaaData2 as scratch: Move and Move2
 * snapshot colours into it, while Match overwrites it with group labels.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData041 extends CGameRand {

	/**
	 * Largest board size; the boolean and frame arrays add one cell on each side, so frame indices
	 * are board indices plus one, with row and column 0 as the top and left slots and h+1, w+1 as
	 * the bottom and right slots.
	 */
	int MX = 6;
	int MY = 8;
	int MC = 8;
	/**
	 * Frame slots taken by the solution's pushes; at the end some untaken slots are also marked at
	 * random.
	 */
	boolean[][] aaIsUsed;
	boolean[][] aaIsUsed0;
	/**
	 * Colour of each frame slot; aaFrame0 keeps the colours drawn for the current layout so each
	 * solution attempt restarts from them.
	 */
	int[][] aaFrame;
	int[][] aaFrame0;
	/**
	 * Per board cell: [0] colour or -1 when empty, [1] and [2] the column and row offset (source
	 * minus destination) from the latest Move or Move2, [3] the group index Match gave the box
	 * when clearing it.
	 */
	int[][][] aaaData;
	int[][][][] aaaaSave;
	/**
	 * Starting layout that _GetData builds and edits; only layer 0 is used.
	 */
	int[][][] aaaData0;
	/**
	 * Backup of the accepted layout, restored at the start of each solution attempt.
	 */
	int[][][] aaaData3;
	int[][][] aaaData2;
	/**
	 * One row per push: entry column and row on the board, direction, then frame column and row of
	 * the slot the box came from; only ten rows, so at most ten pushes fit.
	 */
	int[][] aaMove;
	int[][][] aaaSave;
	int cntMove;
	int[] aTry;
	/**
	 * When a push is tracked, follows each box back to its origin: MX*y+x for a box of the
	 * starting layout, 20000 + frame row*10 + frame column for a pushed one.
	 */
	int[][] aaMove0;
	int cntTry;
	int[] arc;
	int[][] aaBox2;
	int[] aMatch;

	public CGameData041() {

		aaIsUsed = new boolean[MY + 2][MX + 2];
		aaIsUsed0 = new boolean[MY + 2][MX + 2];
		aaFrame = new int[MY + 2][MX + 2];
		aaFrame0 = new int[MY + 2][MX + 2];
		aaaData = new int[MY][MX][4];
		aaaaSave = new int[MC][MY][MX][4];
		aaaData0 = new int[MY][MX][3];
		aaaData3 = new int[MY][MX][3];
		aaaData2 = new int[MY][MX][3];
		aaMove = new int[10][5];
		aaaSave = new int[MC][MY][MX];
		cntMove = 0;
		aTry = new int[MX];
		aaMove0 = new int[MY][MX];
		cntTry = 0;
		arc = new int[MC];
		aaBox2 = new int[MC][12 + 1];
		aMatch = new int[5 * 12];

	}


	/**
	 * Clamps the size to the board, lifts a zero width, height or count to one, and calls _GetData
	 * until it returns true; wFinal and hFinal are set before each call because Move, Move2 and
	 * Match bound their loops by them.
	 */
	public void GetData(int w, int h, int c, int m) {

		if (w > MX) w = MX;
		if (h > MY) h = MY;

		int w0 = (w / 2) + 1;
		int h0 = (h / 2) + 1;
		int c0 = (c / 2) + 1;

		cntTry = 0;
		isTooSlow = 0;
		boolean rc;
		do {
			cntTry++;
			if ((cntTry % 100) == 0) {
				int n = cntTry / 20;
				if (n % 3 == 1) {
				} else if (n % 3 == 2) {
				}
			}
			if (w < w0) w = w0;
			if (h < h0) h = h0;
			if (c < c0) c = c0;

			// From the twentieth try on with more than four pushes, isTooSlow stays above zero, so
			// every later _GetData attempt uses four colours instead of three.
			if (m > 4 && cntTry == 20) {
				isTooSlow++;
			}
			wFinal = w;
			hFinal = h;
			rc = _GetData(w, h, c, m);
		} while (rc == false);

		int i = h + 1 - 1;

	}


	/**
	 * Copies only layer 0, the colours, of all MX by MY cells; offsets and group indices in the
	 * destination keep their old values.
	 */
	public void CopyData(int[][][] pDest, int[][][] pSrc) {
		for (int y0 = 0; y0 < MY; y0++) {
			for (int x0 = 0; x0 < MX; x0++) {
				pDest[y0][x0][0] = pSrc[y0][x0][0];
			}
		}
	}


	/**
	 * True when no cell of the full MX by MY array holds a box, i.e. the board has been cleared.
	 */
	public boolean CheckWater() {
		for (int y0 = 0; y0 < MY; y0++) {
			for (int x0 = 0; x0 < MX; x0++) {
				if (aaaData[y0][x0][0] >= 0) {
					return false;
				}
			}
		}
		return true;
	}


	public boolean _GetData(int w, int h, int cntBox, int m) {

		// Candidate colours 0 to 3, shuffled before each placement; only the first c are tried.
		int[] afreec = new int[4];
		afreec[1] = 1;
		afreec[2] = 2;
		afreec[3] = 3;

		// The four push directions, shuffled per push so each push tries them in random order.
		int[] adir = new int[4];
		adir[1] = 1;
		adir[2] = 2;
		adir[3] = 3;

		// Flags for which of colours 0 to 4 are still on the board during the final replay.
		int[] acf = new int[5];
		acf[1] = 1;
		acf[2] = 2;
		acf[3] = 3;
		acf[4] = 4;

		boolean isReNew = true;
		int x, y, n;
		int t2 = 0;
		int c = 3;
		while (isReNew == true) {
			t2++;
			// On the tenth pass of this loop, or once GetData flagged the search as slow, the
			// layout switches to four colours.
			if (t2 == 10 || isTooSlow>0) {
				c = 4;
				CGV.SetArray(afreec, c, 0);
			}
			isReNew = false;
			for (y = 0; y < MY; y++) {
				for (x = 0; x < MX; x++) {
					aaaData0[y][x][0] = -1;
				}
			}
			for (y = 0; y < MY + 2; y++) {
				for (x = 0; x < MX + 2; x++) {
					aaIsUsed[y][x] = false;
					aaIsUsed0[y][x] = false;
					aaFrame[y][x] = Rand(c + 1);
					aaFrame0[y][x] = aaFrame[y][x];
				}
			}
			// Places cntBox boxes: the first at the centre, each later one on a random empty cell
			// touching an existing box orthogonally, so the layout is one connected piece; cntBox
			// must not exceed w*h or no such cell remains.
			n = 0;
			while (n < cntBox) {
				if (n == 0) {
					x = w / 2;
					y = h / 2;
				} else {
					x = Rand(w);
					y = Rand(h);
					if ((aaaData0[y][x][0] >= 0) ||
							((y <= 0 || aaaData0[y - 1][x][0] < 0) &&
									(x <= 0 || aaaData0[y][x - 1][0] < 0) &&
									(y >= hFinal - 1 || aaaData0[y + 1][x][0] < 0) &&
									(x >= wFinal - 1 || aaaData0[y][x + 1][0] < 0)
							)) {
						continue;
					}
				}
				// Takes the first shuffled colour with fewer than two same-coloured neighbours; if
				// none fits, the cell is dropped and another drawn. A cell with colour 1 both
				// above and to its left cannot take colour 1.
				CGV.RandArray(afreec, c, this);
				int i;
				for (i = 0; i < c; i++) {
					int t = 0;
					if (y > 0 && aaaData0[y - 1][x][0] == afreec[i]) t++;
					if (x > 0 && aaaData0[y][x - 1][0] == afreec[i]) t++;
					if (y < hFinal - 1 && aaaData0[y + 1][x][0] == afreec[i]) t++;
					if (x < wFinal - 1 && aaaData0[y][x + 1][0] == afreec[i]) t++;
					if (t >= 2) continue;
					break;
				}
				if (i >= c) continue;
				aaaData0[y][x][0] = afreec[i];
				n++;
			}
			CopyData(aaaData, aaaData0);
			// Match clears groups in aaaData only, leaving aaaData0 intact; more than cntBox/6
			// cleared boxes (more than 3 of 20) means the layout is rebuilt.
			int xcount = Match();
			if (xcount > (cntBox / 6)) {
				isReNew = true;
				continue;
			}
			x = w / 2;
			y = h / 2;
			// In the first 14 tries, a layout is rebuilt when pushing the centre box's colour
			// straight in from one side, then cascading Match and Move2, clears more than half the
			// boxes; the cascade stops early once half is reached.
			if (cntTry < 15) {
				int f;
				for (f = 0; f < 4; f++) {
					CopyData(aaaData, aaaData0);
					int x2 = x, y2 = y, f0 = f;
					if (f == 0) y2 = h - 1;
					else if (f == 1) x2 = w - 1;
					else if (f == 2) y2 = 0;
					else if (f == 3) x2 = 0;
					int n4 = Move(x2, y2, f0, aaaData[y][x][0]);
					if (n4 == 0) continue;
					int n2 = 0;
					do {
						n = Match();
						n2 += n;
					} while ((n2 < cntBox / 2) && Move2(f0, false) > 0);
					if ((n2 > cntBox / 2)) {
						break;
					}
				}
				if (f < 4) {
					isReNew = true;
					continue;
				}
			}
			CopyData(aaaData3, aaaData0);
			int t4;
			for (t4 = 0; ; t4++) {
				if (t4 >= 10) break;
				CopyData(aaaData0, aaaData3);
				CopyData(aaaData, aaaData0);
				int i;
				int n2;
				for (y = 0; y < MY + 2; y++) {
					for (x = 0; x < MX + 2; x++) {
						// Tags every cell with its own index so aaMove0 can trace where each
						// surviving box started.
						if (y < MY && x < MX) aaMove0[y][x] = MX * y + x;
						aaFrame[y][x] = aaFrame0[y][x];
						aaIsUsed[y][x] = false;
					}
				}
				n2 = cntBox;
				int itest = 0;
				// Builds m random pushes forward; itest counts pushes refused because the line was
				// full, and more than 10 abandons this attempt.
				for (i = 0; i < m && itest <= 10; i++) {
					CGV.RandArray(adir, 4, this);
					int x2 = -1, y2 = -1, f0 = -1;
					int j;
					// Up to ten picks of an occupied cell and a direction; the box enters at the
					// edge of that cell's column (directions 0, 2) or row (1, 3) from an untaken
					// slot, and gets the picked cell's colour so it has a partner on the board.
					for (j = 0; ; j++) {
						if (j >= 10) break;
						int f = adir[j % 4];
						do {
							x = Rand(w);
							y = Rand(h);
						} while (aaaData[y][x][0] < 0);
						x2 = x;
						y2 = y;
						f0 = f;
						// Direction 0 takes the bottom slot, 1 the right, 2 the top, 3 the left;
						// aaMove[i][3] and [4] keep the slot's frame column and row.
						if (f == 0) {
							y2 = h - 1;
							if (!aaIsUsed[h + 1][x2 + 1]) {
								aaIsUsed[h + 1][x2 + 1] = true;
								aaFrame[h + 1][x2 + 1] = aaaData[y][x][0];
								aaMove[i][3] = x2 + 1;
								aaMove[i][4] = h + 1;
								break;
							}
						} else if (f == 1) {
							x2 = w - 1;
							if (!aaIsUsed[y2 + 1][w + 1]) {
								aaIsUsed[y2 + 1][w + 1] = true;
								aaFrame[y2 + 1][w + 1] = aaaData[y][x][0];
								aaMove[i][3] = w + 1;
								aaMove[i][4] = y2 + 1;
								break;
							}
						} else if (f == 2) {
							y2 = 0;
							if (!aaIsUsed[0][x2 + 1]) {
								aaIsUsed[0][x2 + 1] = true;
								aaFrame[0][x2 + 1] = aaaData[y][x][0];
								aaMove[i][3] = x2 + 1;
								aaMove[i][4] = 0;
								break;
							}
						} else if (f == 3) {
							x2 = 0;
							if (!aaIsUsed[y2 + 1][0]) {
								aaIsUsed[y2 + 1][0] = true;
								aaFrame[y2 + 1][0] = aaaData[y][x][0];
								aaMove[i][3] = 0;
								aaMove[i][4] = y2 + 1;
								break;
							}
						} else {
							break;
						}
					}
					if (j >= 10) break;
					// Move returns 0 when the line is full from edge to edge; the slot is released
					// and push i retried.
					int n4 = Move(x2, y2, f0, aaaData[y][x][0], true);
					if (n4 == 0) {
						aaIsUsed[aaMove[i][4]][aaMove[i][3]] = false;
						itest++;
						i--;
						continue;
					}
					// n2 counts boxes on the board: one more for the pushed box, less each Match,
					// repeated until Move2 shifts nothing.
					n2++;
					do {
						n2 -= Match();
					} while (Move2(f0, true) > 0);
					aaMove[i][0] = x2;
					aaMove[i][1] = y2;
					aaMove[i][2] = f0;
					// Fails the whole call if the board empties before the last push, or fewer
					// than three boxes per remaining push are left, e.g. 5 boxes with 2 pushes to
					// go (5 < 6).
					if (n2 == 0 && i < m - 1) {
						return false;
					}
					if (n2 < (m - i - 1) * 3) return false;
				}
				if (i < m) continue;
				// A run that leaves more than 7 boxes or hit too many full lines is discarded; one
				// that empties the board is accepted at once, with untaken slots recoloured.
				if ((n2 > 7) || itest > 10) continue;
				if (n2 == 0) {
					for (y = 0; y < MY + 2; y++) {
						for (x = 0; x < MX + 2; x++) {
							if (!aaIsUsed[y][x]) aaFrame[y][x] = Rand(c);
						}
					}
					t4 = 0;
					break;
				}
				// Otherwise each leftover box is traced through aaMove0 and its origin recoloured
				// to c in the layout or frame. E.g. 20093 gives frame column 3 and row 9, the
				// bottom slot under board column 2 when hFinal is 8.
				for (y = 0; y < MY; y++) {
					for (x = 0; x < MX; x++) {
						if (aaaData[y][x][0] < 0) {
							continue;
						}
						if (aaMove0[y][x] > 10000) {
							int x2 = aaMove0[y][x] % 10;
							int y2 = (aaMove0[y][x] % 10000) / 10;
							aaFrame[y2][x2] = c;
						} else {
							aaaData0[aaMove0[y][x] / MX][aaMove0[y][x] % MX][0] = c;
						}
					}
				}
				CopyData(aaaData, aaaData0);
				// Rejects the edited layout if it clears six or more boxes before any push;
				// otherwise the matched board becomes the start and the recorded pushes are
				// replayed with the frame colours.
				if (Match() >= 6) continue;
				CopyData(aaaData0, aaaData);
				n2 = cntBox;
				for (i = 0; i < m; i++) {
					Move(aaMove[i][0], aaMove[i][1], aaMove[i][2], aaFrame[aaMove[i][4]][aaMove[i][3]]);
					n2++;
					do {
						n2 -= Match();
						if (n2 == 0 && i < m - 1) {
							return false;
						}
					} while (Move2(aaMove[i][2], false) > 0);
				}
				// Only a replay ending on an empty board is accepted; untaken slots then get new
				// random colours.
				if (n2 != 0) continue;
				for (y = 0; y < MY + 2; y++) {
					for (x = 0; x < MX + 2; x++) {
						if (!aaIsUsed[y][x]) aaFrame[y][x] = Rand(c + 1);
					}
				}
				t4 = 0;
				break;
			}
			// Each success resets t4 to 0 before breaking, so 10 here means every attempt failed.
			if (t4 >= 10) {
				return false;
			}
		}

		// Replays the solution from the start; in the first 20 tries it is rejected if fewer than
		// two colours remain on the board before the last push.
		cntMove = m;
		CopyData(aaaData, aaaData0);

		int i;
		for (i = 0; i < m; i++) {
			Move(aaMove[i][0], aaMove[i][1], aaMove[i][2], aaFrame[aaMove[i][4]][aaMove[i][3]]);
			do {
				Match();
			} while (Move2(aaMove[i][2], false) > 0);
			n = 0;
			acf[0] = 0;
			acf[1] = 0;
			acf[2] = 0;
			acf[3] = 0;
			acf[4] = 0;
			for (y = 0; y < h; y++) {
				for (x = 0; x < w; x++) {
					if (aaaData[y][x][0] >= 0) {
						acf[aaaData[y][x][0]] = 1;
						n++;
					}
				}
			}
			if (cntTry<=20 && i<m-1 && acf[0]+acf[1]+acf[2]+acf[3]+acf[4]<2) {
				return false;
			}
		}
		// Each untaken slot is marked taken when Rand(m) returns 0; the board is then reset to the
		// starting layout.
		for (y = 0; y < MY + 2; y++) {
			for (x = 0; x < MX + 2; x++) {
				if (!aaIsUsed[y][x]) {
					if (Rand(m) == 0) {
						aaIsUsed[y][x] = true;
					}
				}
			}
		}
		CopyData(aaaData, aaaData0);

		return true;

	}

	/**
	 * _numPush is the index, counted from the entry edge, of the first box in the pushed line, or
	 * the line length when it is empty; Move2 sets it to 0.
	 */
	int _numPush, hFinal, wFinal;
	int isTooSlow;


	/**
	 * Pushes without carrying aaMove0 tags along with shifted boxes.
	 */
	public int Move(int x, int y, int f, int c) {
		return Move(x, y, f, c, false);
	}


	/**
	 * Direction 0 enters from the bottom and settles boxes toward row 0, 1 from the right toward
	 * column 0, 2 from the top toward the last row, 3 from the left toward the last column. Every
	 * line is settled, not only the pushed one, then box c fills the first empty cell behind the
	 * settled boxes. Returns 1 plus the shifted boxes, or 0 when the line is full.
	 */
	public int Move(int x, int y, int f, int c, boolean isCheckMove) {

		_numPush = -1;
		int x0 = x;
		int y0 = y;
		int n;

		// Layers 1 and 2 are cleared so they hold only this push's offsets.
		CopyData(aaaData2, aaaData);
		boolean isFind = false;
		int j;
		for (j = 0; j < hFinal; j++) {
			for (int i = 0; i < wFinal; i++) {
				aaaData[j][i][1] = 0;
				aaaData[j][i][2] = 0;
			}
		}

		// Full-line check from the top: _numPush becomes the row of the first box. A gap after it
		// ends the scan and the push proceeds; boxes running unbroken to the far edge refuse it
		// only if they also start at row 0. With boxes in rows 2 to 7 of 8, _numPush is 2 and y0
		// is 1.
		if (f == 2 && y == 0 && x>=0 && x<wFinal) {
			for (j = 0; j < hFinal; j++) {
				if (aaaData[j][x][0] >= 0) {
					if (isFind == false) {
						_numPush = j;
						isFind = true;
					}
				} else if (isFind == true) {
					break;
				}
			}
			if (j >= hFinal) {
				if (isFind == true && _numPush != 0) {
					y0 = _numPush - 1;
				} else if (isFind == false) {
					y0 = hFinal - 1;
					_numPush = hFinal;
				} else {
					if (_numPush == -1) _numPush = hFinal;
					return 0;
				}
			}
		} else if (f == 3 && x == 0 && y>=0 && y<hFinal) {
			for (j = 0; j < wFinal; j++) {
				if (aaaData[y][j][0] >= 0) {
					if (isFind == false) {
						_numPush = j;
						isFind = true;
					}
				} else if (isFind == true) {
					break;
				}
			}
			if (j >= wFinal) {
				if (isFind == true && _numPush != 0) {
					x0 = _numPush - 1;
				} else if (isFind == false) {
					x0 = wFinal - 1;
					_numPush = wFinal;
				} else {
					if (_numPush == -1) _numPush = wFinal;
					return 0;
				}
			}
		} else if (f == 0 && y == hFinal - 1 && x>=0 && x<wFinal) {
			for (j = 0; j < hFinal; j++) {
				if (aaaData[hFinal - j - 1][x][0] >= 0) {
					if (isFind == false) {
						_numPush = j;
						isFind = true;
					}
				} else if (isFind == true) {
					break;
				}
			}
			if (j >= hFinal) {
				if (isFind == true && _numPush != 0) {
					y0 = hFinal - _numPush;
				} else if (isFind == false) {
					y0 = 0;
					_numPush = hFinal;
				} else {
					if (_numPush == -1) _numPush = hFinal;
					return 0;
				}
			}
		} else if (f == 1 && x == wFinal - 1 && y>=0 && y<hFinal) {
			for (j = 0; j < wFinal; j++) {
				if (aaaData[y][wFinal - j - 1][0] >= 0) {
					if (isFind == false) {
						_numPush = j;
						isFind = true;
					}
				} else if (isFind == true) {
					break;
				}
			}
			if (j >= wFinal) {
				if (isFind == true && _numPush != 0) {
					x0 = wFinal - _numPush;
				} else if (isFind == false) {
					x0 = 0;
					_numPush = wFinal;
				} else {
					if (_numPush == -1) _numPush = wFinal;
					return 0;
				}
			}
		}

		// aaMove0 of a box pushed in from the frame: 20000 + frame row * 10 + frame column
		n = 1;
		switch (f) {
			case 0:
				// y0 becomes one past the box nearest the entry edge; layer 2 of the inserted box
				// stores y0 minus the row where it lands.
				for (int i = hFinal - 1; i>=0; i--) {
					if (aaaData[i][x][0] >= 0) {
						y0 = i + 1;
						break;
					}
				}
				for (int i = 0; i < wFinal; i++) {
					// Every empty cell takes the nearest box beyond it, whose layer 2 records
					// source minus destination; n counts each shift.
					for (int i1 = 0; i1 < hFinal - 1; i1++) {
						if (aaaData[i1][i][0] < 0) {
							for (int y2 = i1 + 1; y2 < hFinal; y2++) {
								if (aaaData[y2][i][0] >= 0) {
									n++;
									aaaData[i1][i][0] = aaaData[y2][i][0];
									aaaData[i1][i][2] = y2-i1;
									aaaData[y2][i][0] = -1;
									if (isCheckMove) {
										aaMove0[i1][i] = aaMove0[y2][i];
									}
									break;
								}
							}
						}
					}
				}
				for (int i = 0; i < hFinal; i++) {
					if (aaaData[i][x][0] < 0) {
						aaaData[i][x][0] = c;
						aaaData[i][x][2] = y0-i;
						aaMove0[i][x] = (hFinal+1)*10+20000+x+1;
						break;
					}
				}
				break;

			case 1:
				for (int i = wFinal - 1; i>=0; i--) {
					// y0 is still the row passed in, since the full-line check for this side only
					// changes x0.
					if (aaaData[y0][i][0] >= 0) {
						x0 = i + 1;
						break;
					}
				}
				for (int i = 0; i < hFinal; i++) {
					for (int i1 = 0; i1 < wFinal - 1; i1++) {
						if (aaaData[i][i1][0] < 0) {
							for (int x2 = i1 + 1; x2 < wFinal; x2++) {
								if (aaaData[i][x2][0] >= 0) {
									n++;
									aaaData[i][i1][0] = aaaData[i][x2][0];
									aaaData[i][i1][1] = x2-i1;
									aaaData[i][x2][0] = -1;
									if (isCheckMove) {
										aaMove0[i][i1] = aaMove0[i][x2];
									}
									break;
								}
							}
						}
					}
				}
				for (int i = 0; i < wFinal; i++) {
					if (aaaData[y0][i][0] < 0) {
						aaaData[y0][i][0] = c;
						aaaData[y0][i][1] = x0-i;
						aaMove0[y0][i] = (y0+1)*10+20000+wFinal+1;
						break;
					}
				}
				break;
			case 2:
				// Mirror of case 0 toward the last row, so offsets stored here are zero or
				// negative.
				for (int i = 0; i < hFinal; i++) {
					if (aaaData[i][x][0] >= 0) {
						y0 = i - 1;
						break;
					}
				}
				for (int i = 0; i < wFinal; i++) {
					for (int i1 = hFinal - 1; i1 >= 1; i1--) {
						if (aaaData[i1][i][0] < 0) {
							for (int y2 = i1 - 1; y2 >= 0; y2--) {
								if (aaaData[y2][i][0] >= 0) {
									n++;
									aaaData[i1][i][0] = aaaData[y2][i][0];
									aaaData[i1][i][2] = y2-i1;
									aaaData[y2][i][0] = -1;
									if (isCheckMove) {
										aaMove0[i1][i] = aaMove0[y2][i];
									}
									break;
								}
							}
						}
					}
				}
				for (int i = hFinal - 1; i>=0; i--) {
					if (aaaData[i][x][0] < 0) {
						aaaData[i][x][0] = c;
						aaaData[i][x][2] = y0-i;
						aaMove0[i][x] = x+20000+1;
						break;
					}
				}
				break;
			case 3:
				for (int i = 0; i < wFinal; i++) {
					if (aaaData[y0][i][0] >= 0) {
						x0 = i - 1;
						break;
					}
				}
				for (int i = 0; i < hFinal; i++) {
					for (int i1 = wFinal - 1; i1 >= 1; i1--) {
						if (aaaData[i][i1][0] < 0) {
							for (int x2 = i1 - 1; x2 >= 0; x2--) {
								if (aaaData[i][x2][0] >= 0) {
									n++;
									aaaData[i][i1][0] = aaaData[i][x2][0];
									aaaData[i][i1][1] = x2-i1;
									aaaData[i][x2][0] = -1;
									if (isCheckMove) {
										aaMove0[i][i1] = aaMove0[i][x2];
									}
									break;
								}
							}
						}
					}
				}
				for (int i = wFinal - 1; i>=0; i--) {
					if (aaaData[y0][i][0] < 0) {
						aaaData[y0][i][0] = c;
						aaaData[y0][i][1] = x0-i;
						aaMove0[y0][i] = (y0+1)*10+20000+0;
						break;
					}
				}
				break;
		}

		return n;
	}


	/**
	 * Settles every line in direction f like Move's settling step, without adding a box; returns
	 * the boxes shifted, so 0 means the board is at rest and the Match/Move2 cascade can stop.
	 */
	public int Move2(int f, boolean isCheckMove) {

		_numPush = -1;
		int x, y, x2, y2, n;

		CopyData(aaaData2, aaaData);
		for (int j = 0; j < hFinal; j++) {
			for (int i = 0; i < wFinal; i++) {
				aaaData[j][i][1] = 0;
				aaaData[j][i][2] = 0;
			}
		}

		n = 0;
		switch (f) {
			case 0:
				for (x = 0; x < wFinal; x++) {
					for (y = 0; y < hFinal - 1; y++) {
						if (aaaData[y][x][0] < 0) {
							for (y2 = y + 1; y2 < hFinal; y2++) {
								if (aaaData[y2][x][0] >= 0) {
									n++;
									aaaData[y][x][0] = aaaData[y2][x][0];
									aaaData[y][x][2] = y2 - y;
									aaaData[y2][x][0] = -1;
									if (isCheckMove) {
										aaMove0[y][x] = aaMove0[y2][x];
									}
									break;
								}
							}
						}
					}
				}
				break;
			case 1:
				for (y = 0; y < hFinal; y++) {
					for (x = 0; x < wFinal - 1; x++) {
						if (aaaData[y][x][0] < 0) {
							for (x2 = x + 1; x2 < wFinal; x2++) {
								if (aaaData[y][x2][0] >= 0) {
									n++;
									aaaData[y][x][0] = aaaData[y][x2][0];
									aaaData[y][x][1] = x2 - x;
									aaaData[y][x2][0] = -1;
									if (isCheckMove) {
										aaMove0[y][x] = aaMove0[y][x2];
									}
									break;
								}
							}
						}
					}
				}
				break;
			case 2:
				for (x = 0; x < wFinal; x++) {
					for (y = hFinal - 1; y>=1; y--) {
						if (aaaData[y][x][0] < 0) {
							for (y2 = y - 1; y2>=0; y2--) {
								if (aaaData[y2][x][0] >= 0) {
									n++;
									aaaData[y][x][0] = aaaData[y2][x][0];
									aaaData[y][x][2] = y2 - y;
									aaaData[y2][x][0] = -1;
									if (isCheckMove) {
										aaMove0[y][x] = aaMove0[y2][x];
									}
									break;
								}
							}
						}
					}
				}
				break;
			case 3:
				for (y = 0; y < hFinal; y++) {
					for (x = wFinal - 1; x>=1; x--) {
						if (aaaData[y][x][0] < 0) {
							for (x2 = x - 1; x2>=0; x2--) {
								if (aaaData[y][x2][0] >= 0) {
									n++;
									aaaData[y][x][0] = aaaData[y][x2][0];
									aaaData[y][x][1] = x2 - x;
									aaaData[y][x2][0] = -1;
									if (isCheckMove) {
										aaMove0[y][x] = aaMove0[y][x2];
									}
									break;
								}
							}
						}
					}
				}
				break;
		}
		_numPush = 0;
		return n;
	}


	/**
	 * Labels each box uniquely in aaaData2, then relabels one same-coloured neighbour at a time so
	 * both cells end with the larger label. Labels only grow, so each group converges on its
	 * largest label, whose counter ends equal to the group size; replaced labels drop to -100 and
	 * cannot reach 3 on a 48-cell board.
	 */
	public int Match() {

		int n = 0;
		int n2 = 0;
		// Sixty counters cover the at most 48 labels; each starts as a group of one.
		Arrays.fill(aMatch, 1);
		for (int y = 0; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				if (aaaData[y][x][0] >= 0) {
					aaaData2[y][x][0] = n2++;
				}
			}
		}

		int y2, x2;
		boolean isFindSame = true;
		// Sweeps the board again until a sweep merges nothing.
		while (isFindSame) {
			isFindSame = false;
			for (int y = 0; y < hFinal; y++) {
				for (int x = 0; x < wFinal; x++) {
					if (aaaData[y][x][0] < 0) {
						continue;
					}
					x2 = x;
					y2 = y;
					if (x > 0 && aaaData[y][x - 1][0] == aaaData[y][x][0] && aaaData2[y][x - 1][0] != aaaData2[y][x][0]) {
						x2--;
					} else if (y > 0 && aaaData[y - 1][x][0] == aaaData[y][x][0] && aaaData2[y - 1][x][0] != aaaData2[y][x][0]) {
						y2--;
					} else if (x > wFinal - 1 && aaaData[y][x + 1][0] == aaaData[y][x][0] && aaaData2[y][x + 1][0] != aaaData2[y][x][0]) {
						x2++;
					} else if (y < hFinal - 1 && aaaData[y + 1][x][0] == aaaData[y][x][0] && aaaData2[y + 1][x][0] != aaaData2[y][x][0]) {
						y2++;
					}
					if (x == x2 && y == y2) {
						continue;
					}
					if (aaaData2[y2][x2][0] < aaaData2[y][x][0]) {
						aMatch[aaaData2[y2][x2][0]] = -100;
						aaaData2[y2][x2][0] = aaaData2[y][x][0];
						aMatch[aaaData2[y][x][0]]++;
					} else {
						aMatch[aaaData2[y][x][0]] = -100;
						aaaData2[y][x][0] = aaaData2[y2][x2][0];
						aMatch[aaaData2[y2][x2][0]]++;
					}
					isFindSame = true;
				}
			}
		}
		// Groups of three or more add their size to n and get consecutive indices; their cells
		// store the index in layer 3 and are emptied. Groups of 3 and 4 return 7.
		n = 0;
		n2 = 0;
		for (int i = 0; i < aMatch.length; i++) {
			if (aMatch[i] >= 3) {
				n += aMatch[i];
				aMatch[i] = n2++;
			} else {
				aMatch[i] = -1;
			}

		}
		for (int y = 0; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				if (aaaData[y][x][0] >= 0) {
					if (aMatch[aaaData2[y][x][0]] >= 0) {
						aaaData[y][x][3] = aMatch[aaaData2[y][x][0]];
						aaaData[y][x][0] = -1;
					}
				}
			}
		}
		return n;

	}
}
