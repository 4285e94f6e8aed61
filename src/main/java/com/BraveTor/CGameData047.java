/*
 * Builds a falling-piece puzzle on an 8x8 grid in which -1 is empty, 8 is a fixed wall, 0 is a
 * loose piece, 1 is the spreading colour and 2 is filler. GetData calls _GetData until it accepts
 * a board in aaData that a planned sequence of board turns (aStep) clears of loose pieces in
 * exactly move steps. Each check runs Turn or _Turn, then Down or _Down, then Match. The
 * underscore variants also move aaZero, which records where each loose piece started. All of these
 * methods work on shared fields, so their calls must not interleave.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData047 extends CGameRand
{
	int MX = 8;
	int MY = 8;
	int [][] aaData;
	int [][] aaData3;
	int [][] aaItem;
	int cFinal;
	int [] aCntTurn;
	/**
	 * Set to 0, 1 or 2 by GetData as retries build up; each step shortens the random-play check in
	 * _GetData, and at 2 it also lowers that check's floor.
	 */
	int isTooSlow;
	int [] a3;
	int [] aStep;
	/**
	 * Holds flood-fill marks first; during planning it holds each loose piece's starting index
	 * y*MX+x, or -1 for any other cell.
	 */
	int [][] aaZero;
	int [][] aaZero3;
	int [][] aaZero00;
	/**
	 * Starting board of the current candidate; aaData is restored from it before each replay and
	 * once more on success.
	 */
	int [][] aaData00;
	int [][] aaData0;
	int [][] aaZero0;

	public CGameData047()
	{
		super();
		aaData = new int[MY][MX];
		aaData3 = new int[MY][MX];
		aaItem = new int[100][3];
		cFinal = 0;
		aCntTurn = new int[3];
		isTooSlow = 0;
		a3 = new int[] {0, 1, 2};
		aStep = new int[40];
		aaZero = new int[MY][MX];
		aaZero3 = new int[MY][MX];
		aaZero00 = new int[MY][MX];
		aaData00 = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaZero0 = new int[MY][MX];
	}

	/**
	 * Retries until _GetData succeeds. On the 20th try isTooSlow becomes 1, and on try 100 +
	 * move*5 it becomes 2 (try 120 for move 4).
	 */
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

	/**
	 * Returns false to make GetData try again; it also gives up after ten rejected boards, counted
	 * in t1.
	 */
	public boolean _GetData(int move)
	{
		cFinal = 0;
		int cntLast0;
		int cntLast;
		int i;
		int x, y, m;
		boolean isReNew = true;
		int t1 = 0;
		
		// Generate boards until one is solvable in exactly "move" turns
		retry:
		while (isReNew) {
			isReNew = false;
			if (t1 >= 10) return false;
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					// A cell is a wall with chance 1/6, a loose piece 2/6 and empty 3/6. (1,1)
					// starts empty and walls never move, so the flood fill below starts on a
					// non-wall cell.
					int n = Rand(6);
					if (y == 1 && x == 1)
						aaData[y][x] = -1;
					else if (n == 0)
						aaData[y][x] = 8;
					else if (n < 3)
						aaData[y][x] = 0;
					else 
						aaData[y][x] = -1;
				}
			}
			// Settles the board, then thins out touching loose pieces until no two touch. It
			// repeats until a settle moves nothing.
			while (Down() > 0) {
				boolean isFind = true;
				while (isFind) {
					isFind = false;
					for (y = 0; y < MY; y ++) {
						for (x = 0; x < MX; x ++) {
							if (aaData[y][x] == 0) {
								if ((y > 0 && aaData[y-1][x] == 0) ||
									(x > 0 && aaData[y][x-1] == 0) ||
									(y < MY-1 && aaData[y+1][x] == 0) ||
									(x < MX-1 && aaData[y][x+1] == 0)) {
									if (Rand(2) == 0)
										aaData[y][x] = -1;
									isFind = true;
								}
							}
						}
					}
				}
			}
			// One random loose piece becomes the seed 1. The others are counted in cntLast, which
			// must be at least move.
			do {
				x = Rand(MX);
				y = Rand(MY);
			} while (aaData[y][x] != 0);
			aaData[y][x] = 1;
			cntLast = 0;
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					if (aaData[y][x] == 8)
						aaZero[y][x] = 3;
					else {
						aaZero[y][x] = 0;
						if (aaData[y][x] == 0) cntLast ++;
					}
				}
			}
			if (cntLast < move) {
				isReNew = true;
				t1 ++;
				continue;
			}
			// Flood fill from (1,1): every non-wall cell must be reachable
			aaZero[1][1] = 1;
			boolean isFind = true;
			while (isFind) {
				isFind = false;
				for (y = 0; y < MY; y ++) {
					for (x = 0; x < MX; x ++) {
						if (aaZero[y][x] == 1) {
							aaZero[y][x] = 2;
							if (x > 0 && aaZero[y][x-1] == 0 && aaData[y][x-1] != 8) {
								aaZero[y][x-1] = 1;
								isFind = true;
							}
							if (y > 0 && aaZero[y-1][x] == 0 && aaData[y-1][x] != 8) {
								aaZero[y-1][x] = 1;
								isFind = true;
							}
							if (x < MX-1 && aaZero[y][x+1] == 0 && aaData[y][x+1] != 8) {
								aaZero[y][x+1] = 1;
								isFind = true;
							}
							if (y < MY-1 && aaZero[y+1][x] == 0 && aaData[y+1][x] != 8) {
								aaZero[y+1][x] = 1;
								isFind = true;
							}
						}
					}
				}
			}
			// Walls were marked 3, so any 0 left marks an unreachable cell; setting y = MY ends
			// both loops.
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					if (aaZero[y][x] == 0) {
						isReNew = true;
						y = MY;
						break;
					}
				}
			}
			if (isReNew) {
				t1 ++;
				continue;
			}
			cntLast0 = cntLast;
			CopyData(aaData00, aaData);
			// Rejects the board if a single turn from the start already converts more than two
			// pieces.
			for (i = 0; i < 3; i ++) {
				CopyData(aaData, aaData00);
				Turn(i);
				Down();
				if (Match() > 2) break;
			}
			if (i < 3) {
				isReNew = true;
				t1 ++;
				continue;
			}
			CopyData(aaData, aaData00);
			// Remember each empty cell's original index so it can be tracked through turns
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					if (aaData[y][x] == 0)
						aaZero[y][x] = MX * y + x;
					else
						aaZero[y][x] = -1;
					aaZero00[y][x] = aaZero[y][x];
				}
			}
			int t2 = 0;
			CGV.SetArray(a3, 3, 0);
			while (t2 < 10) {
				if (t2 > 0) {
					CopyData(aaData, aaData00);
					CopyData(aaZero, aaZero00);
					cntLast = cntLast0;
				}
				t2 ++;
				int n1, n2 = -1;
				for (m = 0; m < move; m ++) {
					CopyData(aaData3, aaData);
					CopyData(aaZero3, aaZero);
					// Tries the turns in shuffled order and skips a half turn straight after a
					// half turn. A turn that moves nothing is undone. A turn that moves pieces is
					// kept unless both it and the previous kept step converted nothing; n2 starts
					// at -1, so the first moving turn is always kept.
					CGV.RandArray(a3, 3, this);
					for (i = 0; i < 3; i ++) {
						if (m <= 0 || aStep[m-1] != 2 || a3[i] != 2) {
							_Turn(a3[i]);
							n1 = _Down();
							if (n1 == 0) {
								CopyData(aaData, aaData3);
								CopyData(aaZero, aaZero3);
							}
							else {
								n1 = Match();
								if (n2 != 0 || n1 != 0) {
									n2 = n1;
									cntLast -= n1;
									break;
								}
								CopyData(aaData, aaData3);
								CopyData(aaZero, aaZero3);
							}
						}
					}
					// Clearing the board before the last step fails the call. If no turn was kept,
					// m stays below move and the plan is discarded.
					if (m < move - 1 && cntLast == 0) return false;
					if (i >= 3) break;
					aStep[m] = a3[i];
				}
				// A full plan counts only if at most move/2 pieces stay loose, e.g. 2 for move 5.
				if (m >= move && cntLast <= move / 2) {
					if (cntLast == 0) {
						n2 = 0;
						// Random-play check: runs 100 - 25*isTooSlow trials of up to four random
						// turns. If any trial clears the board or leaves fewer than move/2 -
						// isTooSlow/2 pieces, the board is too easy.
						while (n2 < 100 - isTooSlow * 25) {
							n2 ++;
							CopyData(aaData, aaData00);
							cntLast = cntLast0;
							for (i = 0; i < 4; i ++) {
								Turn(Rand(3));
								n1 = Down();
								if (n1 == 0) break;
								cntLast -= Match();
								if (cntLast == 0 || cntLast < move / 2 - isTooSlow / 2)
									return false;
							}
						}
						if (n2 < 100 - isTooSlow * 25)
							return false;
						break retry;
					}
					else {
						// Fill the cells left empty so the found sequence clears the board
						for (y = 0; y < MY; y ++) {
							for (x = 0; x < MX; x ++) {
								// Each leftover piece becomes filler at its starting cell, found
								// from its aaZero index; index 19 gives row 2, column 3.
								if (aaData[y][x] == 0) {
									aaData00[aaZero[y][x] / MX][aaZero[y][x] % MX] = 2;
									cntLast0 --;
								}
							}
						}
						CopyData(aaData, aaData00);
						cntLast = cntLast0;
						// Filler falls like a loose piece but Match never converts it. The replay
						// confirms the plan still clears every loose piece on exactly its last
						// step.
						for (m = 0; m < move; m ++) {
							Turn(aStep[m]);
							n1 = Down();
							if (n1 == 0) return false;
							cntLast -= Match();
							if (m < move - 1 && cntLast == 0) return false;
						}
						if (cntLast == 0) {
							n2 = 0;
							while (n2 < 100 - isTooSlow * 25) {
								n2 ++;
								CopyData(aaData, aaData00);
								cntLast = cntLast0;
								for (i = 0; i < 4; i ++) {
									Turn(Rand(3));
									n1 = Down();
									if (n1 == 0) break;
									cntLast -= Match();
									if (cntLast == 0 || cntLast < move / 2 - isTooSlow / 2)
										return false;
								}
							}
							if (n2 < 100 - isTooSlow * 25)
								return false;
							break retry;
						}
						else {
							isReNew = true;
							t1 ++;
							continue retry;
						}
					}
				}
			}
			// None of the ten plans worked, so the board is dropped.
			return false;
		}
		CopyData(aaData, aaData00);

		cFinal = move;
		Arrays.fill(aCntTurn, 0);
		for (i = 0; i < cFinal; i ++) aCntTurn[aStep[i]] ++;
		// Rejects a plan that uses one turn more than move/2 times. Otherwise a count is raised by
		// one if it is zero, or with chance 1/2, which leaves spare turns.
		for (i = 0; i < 3; i ++) {
			if (aCntTurn[i] > move / 2)
				return false;
			if (aCntTurn[i] == 0 || Rand(2) == 0) aCntTurn[i] ++;
		}
		cFinal = move;
		return true;
	}

	// Rotates the board and the tracked indices: 0 and 1 a quarter turn in opposite directions, otherwise a half turn
	public void _Turn(int mode)
	{
		int x, y;

		for (y = 0; y < MY; y ++) {
			for (x = 0; x < MX; x ++) {
				aaData0[y][x] = aaData[y][x];
				aaZero0[y][x] = aaZero[y][x];
			}
		}
		if (mode == 0) {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[MY-1-x][y];
					aaZero[y][x] = aaZero0[MY-1-x][y];
				}
			}
		}
		else if (mode == 1) {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[x][MX-1-y];
					aaZero[y][x] = aaZero0[x][MX-1-y];
				}
			}
		}
		else {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[MY-1-y][MX-1-x];
					aaZero[y][x] = aaZero0[MY-1-y][MX-1-x];
				}
			}
		}
	}

	public void Turn(int mode)
	{
		int x, y;

		for (y = 0; y < MY; y ++) {
			for (x = 0; x < MX; x ++) {
				aaData0[y][x] = aaData[y][x];
			}
		}
		if (mode == 0) {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[MY-1-x][y];
				}
			}
		}
		else if (mode == 1) {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[x][MX-1-y];
				}
			}
		}
		else {
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					aaData[y][x] = aaData0[MY-1-y][MX-1-x];
				}
			}
		}
	}

	// Lets cells fall down until they hit a wall (8); returns the longest drop
	public int Down()
	{
		int r = 0;
		int x, y, y2;

		for (y = MY - 1; y >= 0; y --) {
			for (x = 0; x < MX; x ++) {
				if (aaData[y][x] < 0) {
					for (y2 = y - 1; y2 >= 0; y2 --) {
						if (aaData[y2][x] != 8) {
							if (aaData[y2][x] >= 0) {
								aaData[y][x] = aaData[y2][x];
								aaData[y2][x] = -1;
								if (r < y - y2) r = y - y2;
								break;
							}
						}
						else
							break;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Settles the same way as Down but moves each piece's origin in aaZero along with it.
	 */
	public int _Down()
	{
		int r = 0;
		int x, y, y2;

		for (y = MY - 1; y >= 0; y --) {
			for (x = 0; x < MX; x ++) {
				if (aaData[y][x] < 0) {
					for (y2 = y - 1; y2 >= 0; y2 --) {
						if (aaData[y2][x] != 8) {
							if (aaData[y2][x] >= 0) {
								aaZero[y][x] = aaZero[y2][x];
								aaData[y][x] = aaData[y2][x];
								aaData[y2][x] = -1;
								aaZero[y2][x] = -1;
								if (r < y - y2) r = y - y2;
								break;
							}
						}
						else
							break;
					}
				}
			}
		}
		return r;
	}

	// Spreads value 1 into neighbouring 0 cells; returns how many cells changed
	public int Match()
	{
		int r = 0;
		int x, y;

		boolean isFind = true;
		while (isFind) {
			isFind = false;
			for (y = 0; y < MY; y ++) {
				for (x = 0; x < MX; x ++) {
					if (aaData[y][x] == 0) {
						if ((y > 0 && aaData[y-1][x] == 1) ||
							(x > 0 && aaData[y][x-1] == 1) ||
							(y < MY-1 && aaData[y+1][x] == 1) ||
							(x < MX-1 && aaData[y][x+1] == 1)) {
							aaData[y][x] = 1;
							isFind = true;
							r ++;
						}
					}
				}
			}
		}
		return r;
	}
}
