/*
 * Builds a colour-flip puzzle on an 8x8 board of aligned square blocks in rows 0 to 7, with row 8
 * as a tray of single colours. _GetData starts from one 8x8 block and applies move random steps.
 * Each step recolours a cell or block, or splits a block into quarters and recolours one. The
 * colour each step replaced goes into aaBox and then into the tray. The board is then tested with
 * greedy fills and Match, easy or unbalanced boards are rejected, and the saved board is restored;
 * GetData repeats until one is accepted.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData048 extends CGameRand
{
	int MX = 8;
	int MY = 9;
	int [][] aaData;
	int [][] aaData3;
	int cFinal;
	int color0;
	int [] aCntTurn;
	int isTooSlow;
	int [] a3;
	/**
	 * One row per step, filled from the last step backwards: x, y, the colour before the step, and
	 * the tray column. Its 8 rows and the 8-entry order array limit move to 8.
	 */
	int [][] aaBox;

	public CGameData048()
	{
		super();
		aaData = new int[MY][MX];
		aaData3 = new int[MY][MX];
		cFinal = 0;
		color0 = 0;
		aCntTurn = new int[3];
		isTooSlow = 0;
		a3 = new int[] {0, 1, 2};
		aaBox = new int[MX][4];
	}

	public void GetData(int move)
	{
		int cntTry = 0;
		isTooSlow = 0;
		do {
			cntTry ++;
			if (cntTry == 20)
				isTooSlow = 1;
			if (cntTry - move * 5 == 100)
				isTooSlow = 2;
		} while (! _GetData(move));
	}

	public void CopyData(int [][] aa, int [][] bb)
	{
		int x, y;

		for (y = 0; y < MY; y ++) {
			for (x = 0; x < MX; x ++) {
				aa[y][x] = bb[y][x];
			}
		}
	}

	public void SetData(int x, int y, int c, int len)
	{
		SetData(aaData, x, y, c, len);
	}

	// Fills a len x len block: the top-left cell holds the size, the others their offset from it, each plus the colour
	public void SetData(int [][] aa, int x, int y, int c, int len)
	{
		int i, j;

		// For len 4 and colour 1, the top-left cell gets 44001 and the cell at column offset 3,
		// row offset 2 gets 231.
		if (len <= 1)
			aa[y][x] = c;
		else {
			for (j = 0; j < len; j ++) {
				for (i = 0; i < len; i ++) {
					if (i == 0 && j == 0)
						aa[y+j][x+i] = len * 1000 + len * 10000 + c;
					else
						aa[y+j][x+i] = i * 10 + j * 100 + c;
				}
			}
		}
	}

	public boolean _GetData(int move)
	{
		int i, j, x, y, m;
		int t, t2, n, n2;
		int x0, y0;
		int len;

		cFinal = 0;
		color0 = Rand(2);
		int [] colorCount = new int[3];
		SetData(0, 0, color0, 8);

		for (m = 0; m < move; m ++) {
			x0 = Rand(MX);
			y0 = Rand(MY - 1);
			x = x0;
			y = y0;
			// An inner cell moves to its block's top-left. The row offset is read after x has
			// moved. The cell at column offset 0 in the same row carries the same row offset, or 0
			// when it is the top-left.
			if (aaData[y][x] % 1000 >= 10) {
				// Move to the top-left cell of the block
				x -= (aaData[y][x] / 10) % 10;
				y -= (aaData[y][x] / 100) % 10;
			}
			else if (aaData[y][x] / 1000 == 0) {
				if (Rand(2) == 0)
					m --;
				else {
					do {
						t2 = Rand(2);
					} while (aaData[y][x] == t2);
					aaBox[move-1-m][0] = x;
					aaBox[move-1-m][1] = y;
					aaBox[move-1-m][2] = aaData[y][x];
					aaData[y][x] = t2;
				}
				continue;
			}
			else {
				// At a block's top-left, half the time the whole block flips colour; otherwise the
				// block is split below, as for an inner cell.
				if (Rand(2) == 0) {
					do {
						t2 = Rand(2);
					} while (aaData[y][x] % 10 == t2);
					aaBox[move-1-m][0] = x;
					aaBox[move-1-m][1] = y;
					aaBox[move-1-m][2] = aaData[y][x] % 10;
					SetData(x, y, t2, aaData[y][x] / 10000);
					continue;
				}
			}
			// Split the block into four quarters and recolour the one that was picked
			t = aaData[y][x] % 10;
			n = aaData[y][x] / 10000;
			n2 = n / 2;
			// Snaps to the quarter holding the picked cell. Picking (5,2) inside the 8x8 block
			// gives n2 = 4 and the quarter at (4,0), which is the one recoloured.
			x0 = x0 / n2 * n2;
			y0 = y0 / n2 * n2;
			for (j = 0; j < 2; j ++) {
				for (i = 0; i < 2; i ++) {
					x = x0 / n * n + i * n2;
					y = y0 / n * n + j * n2;
					if (x == x0 && y == y0) {
						do {
							t2 = Rand(2);
						} while (t == t2);
						SetData(x, y, t2, n2);
						aaBox[move-1-m][0] = x;
						aaBox[move-1-m][1] = y;
						aaBox[move-1-m][2] = t;
					}
					else {
						SetData(x, y, t, n2);
					}
				}
			}
		}
		// Each step's old colour goes to a tray column from order, which is shuffled by
		// CGV.RandArray; colorCount tallies the tray colours.
		int [] order = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
		CGV.RandArray(order, move, this);
		for (i = 0; i < move; i ++) {
			aaBox[i][3] = order[i];
			aaData[MY-1][order[i]] = aaBox[i][2];
			colorCount[aaBox[i][2]] ++;
		}

		// a3 now counts board units per colour: each block's top-left and each single cell. The
		// board is rejected if one colour's tray pieces match or exceed the other colour's units.
		Arrays.fill(a3, 0);
		for (y = 0; y < MY-1; y ++) {
			for (x = 0; x < MX; x ++) {
				if (aaData[y][x] / 1000 > 0 ||
					aaData[y][x] / 10 == 0)
					a3[aaData[y][x] % 10] ++;
			}
		}
		for (i = 0; i < 2; i ++) {
			if (colorCount[i] >= a3[(i+1) % 2])
				return false;
		}
		// Greedy test on the board: at sizes 2, 4 and 8, any aligned area of four equal parts with
		// three of one colour becomes one block of that colour. That spends a tray piece of that
		// colour, and Match then merges what it can.
		CopyData(aaData3, aaData);
		for (len = 2; len < 8; len += 2) {
			if (len == 6) len = 8;
			for (y = 0; y < MY-1; y += len) {
				for (x = 0; x < MX; x += len) {
					if (len == 2) {
						if (aaData[y][x] / 10 == 0) {
							t = aaData[y][x];
							n = 0;
							for (j = y; j < y+2; j ++) {
								for (i = x; i < x+2; i ++) {
									if (aaData[j][i] == t)
										n ++;
								}
							}
							if (n == 1) {
								SetData(x, y, (t+1)%2, 2);
								colorCount[(t+1)%2] --;
							}
							else if (n == 3) {
								SetData(x, y, t, 2);
								colorCount[t] --;
							}
						}
					}
					else {
						n2 = len / 2;
						if (aaData[y][x] / 10000 == n2) {
							t = aaData[y][x] % 10;
							n = 0;
							for (j = y; j < y+len; j += n2) {
								for (i = x; i < x+len; i += n2) {
									if (aaData[j][i] / 10000 != n2) {
										j = 100;
										break;
									}
									else if (aaData[j][i] / 10000 == n2 && aaData[j][i] % 10 == t)
										n ++;
								}
							}
							if (j < 100) {
								if (n == 1) {
									SetData(x, y, (t+1)%2, len);
									colorCount[(t+1)%2] --;
								}
								else if (n == 3) {
									SetData(x, y, t, len);
									colorCount[t] --;
								}
							}
						}
					}
				}
			}
			while (true) {
				if (Match() == 0)
					break;
			}
		}
		// If the greedy pass rebuilds the full 8x8 block, the board is too easy. The colour counts
		// are then checked again with the spent tray pieces.
		if ((aaData[0][0] / 10000) == 8)
			return false;
		Arrays.fill(a3, 0);
		for (y = 0; y < MY-1; y ++) {
			for (x = 0; x < MX; x ++) {
				if (aaData[y][x] / 1000 > 0 ||
					aaData[y][x] / 10 == 0)
					a3[aaData[y][x] % 10] ++;
			}
		}
		for (i = 0; i < 2; i ++) {
			if (colorCount[i] >= a3[(i+1) % 2])
				return false;
		}
		// Restores the board from before the greedy pass and puts the tray colours back.
		CopyData(aaData, aaData3);
		for (i = 0; i < move; i ++)
			aaData[MY-1][order[i]] = aaBox[i][2];

		cFinal = move;
		for (i = cFinal; i < MX; i ++)
			aaData[MY-1][i] = -1;
		return true;
	}

	public int Match()
	{
		int r = 0;

		// Tries sizes 2, 4 and 8 in turn and stops after one merge, so callers loop until it
		// returns 0.
		for (int len = 2; len <= 8; len += 2) {
			if (len == 6) continue;
			r = _Match(len);
			if (r > 0) break;
		}
		return r;
	}

	// Merges the first len x len area whose quarters share one colour into a single block
	public int _Match(int len)
	{
		int n, y2, x2;

		for (int y = 0; y < MY-1; y += len) {
			for (int x = 0; x < MX; x += len) {
				n = aaData[y][x];
				if (len == 2) {
					// Size 2 needs a single cell at the top-left, and larger sizes need four
					// quarter blocks of size len/2. A mismatch sets y2 to 100, so y2 < 100 means
					// every part matched.
					if (n / 10000 == 0 && n % 1000 < 10) {
						for (y2 = y; y2 < y+len; y2 ++) {
							for (x2 = x; x2 < x+len; x2 ++) {
								if (aaData[y2][x2] % 10 != n % 10) {
									y2 = 100;
									break;
								}
							}
						}
					}
					else
						continue;
				}
				else {
					if(n / 10000 == len / 2) {
						for (y2 = y; y2 < y+len; y2 += len / 2) {
							for (x2 = x; x2 < x+len; x2 += len / 2) {
								if (aaData[y2][x2] / 10000 != len / 2 || aaData[y2][x2] % 10 != n % 10) {
									y2 = 100;
									break;
								}
							}
						}
					}
					else
						continue;
				}
				if (y2 < 100) {
					SetData(x, y, n % 10, len);
					return 1;
				}
			}
		}
		return 0;
	}
}
