/*
 * Builds a sliding pipe puzzle on a grid of at most MX by MY cells and applies edge pushes to it.
 * _GetData lays a random pipe from a source cell to an end cell and scatters blocks. It then
 * scrambles the grid with reverse pushes from _Move, recording the matching forward pushes in
 * aaMove, and replays other orders of those pushes with Move, rejecting the layout if one connects
 * the pipe early, as judged by CheckWater. GetData repeats _GetData until a layout passes, leaving
 * the scrambled start in aaaaData and aaaaData0. Directions are 0 up, 1 left, 2 down, 3 right, and
 * (f + 2) % 4 is the opposite side.
 */
package com.BraveTor;

import java.lang.reflect.Array;
import java.util.Arrays;

public class CGameData039 extends CGameRand {
	
	/**
	 * MX and MY cap the width and height; MC caps c and sizes the per-move arrays.
	 */
	int MX = 6, MY = 8, MC = 8;
	
	/**
	 * A frame offset by one in each axis; it marks each edge slot already pushed from during one
	 * scramble so no slot is used twice.
	 */
	boolean[][] aaIsUsed;
	/**
	 * Each cell has two segment slots k, the second for a crossing: [k][0] entry side (-1 source,
	 * -2 empty, 4 block), [k][1] exit side (-1 at the end), [0][2] set to 1 on the two endpoint
	 * cells, [0][3]/[0][4] the x/y step back to where Move took the cell from, [k][5] CheckWater's
	 * visit mark. aaaaData2 is the snapshot taken before each push.
	 */
	int[][][][] aaaaData, aaaaData0, aaaaData2;
	/**
	 * aaaaaSave[i] holds the grid after the first i + 1 solving pushes.
	 */
	int[][][][][] aaaaaSave;
	/**
	 * aaCross marks cells vacated or filled by scramble pushes; each aaMove row holds x, y and
	 * direction of one solving push, first push in row 0.
	 */
	int[][] aaCross, aaMove;
	int cntMove;
	int	wFinal, hFinal;
	int[] aTry, arc;
	int[][] aaBox2;
	/**
	 * -1, or the push direction for cells chosen to shift in the current push.
	 */
	int[][] aaIsMove;
	/**
	 * isTooSlow becomes 1 after 30 failed attempts; _numPush is the offset from the pushed edge
	 * where the scan found its first cell or stopped.
	 */
	int isTooSlow, _numPush;

	public CGameData039() {
		super();
		// Two extra rows and columns hold the frame indices 0 and w + 1 / h + 1.
		aaIsUsed = (boolean[][]) Array.newInstance(boolean.class, new int[] { MY + 2, MX + 2 });
		aaaaData = new int[MY][MX][2][6];
		aaaaData0 = new int[MY][MX][2][3];
		aaaaData2 = new int[MY][MX][2][3];
		aaCross = new int[MY][MX];
		aaMove = new int[10][3];
		aaaaaSave = new int[MC][MY][MX][2][3];
		cntMove = 0;
		aTry = new int[MX];
		arc = new int[MC];
		aaBox2 = new int[MC][13];
		aaIsMove = new int[MY][MX];
	}

	public void GetData(int w, int h, int c) {
		int n, w0, h0, c0, m, cntTry;
		
		if(w > MX) w = MX;
		if(h > MY) h = MY;
		if(c > MC) c = MC;
		// Lower limits for the size; for w = 6, w0 = 4.
		w0 = w/2 + 1; h0 = h/2 + 1; c0 = c/2 + 1;
		cntTry = 0;
		
		// Number of pushes, kept in 4..6; c = 3 gives 4, c = 8 gives 6.
		m = (c <= 6) ? c : 6;
		if(m < 4) m = 4;

		isTooSlow = 0;
		while(true) {
			cntTry++;
			if(cntTry % 100 == 0) {
				n = cntTry / 100;
			}
			if(w < w0) w = w0;
			if(h < h0) h = h0;
			if(c < c0) c = c0;
			// From attempt 30 on, _GetData replays one push fewer per order and skips the
			// penultimate-state comparison.
			if(cntTry == 30)
				isTooSlow++;
			wFinal = w; hFinal = h;
			if(_GetData(w, h, c, m)) break;
		}
	}

	/**
	 * Copies only the layout fields, leaving the move offsets and water marks of dst unchanged.
	 */
	public void CopyData(int[][][][] dst, int[][][][] src) {
		for(int y = 0; y < MY; ++y) {
			for(int x = 0; x < MX; ++x) {
				dst[y][x][0][0] = src[y][x][0][0];
				dst[y][x][0][1] = src[y][x][0][1];
				dst[y][x][0][2] = src[y][x][0][2];
				dst[y][x][1][0] = src[y][x][1][0];
				dst[y][x][1][1] = src[y][x][1][1];
			}
		}
	}
	
	public void SetData(int[][] dst, int[][] src) {
		dst[0][0] = src[0][0];
		dst[0][1] = src[0][1];
		dst[0][2] = src[0][2];
		dst[1][0] = src[1][0];
		dst[1][1] = src[1][1];
	}

	/**
	 * Follows the pipe from the source cell, side by side, and returns true only if it reaches a
	 * segment whose exit is -1 without leaving the grid or meeting a cell with no segment entering
	 * from the matching side.
	 */
	public boolean CheckWater() {
		int x=-1, y=-1, k=0, f=-1;
		
		for(int y0 = 0; y0 < MY; ++y0) {
			for(int x0 = 0; x0 < MX; ++x0) {
				aaaaData[y0][x0][0][5] = 0;
				aaaaData[y0][x0][1][5] = 0;
				// The last cell in row order whose slot 0 has entry -1 is taken as the source.
				if(aaaaData[y0][x0][0][0] == -1) {
					x = x0; y = y0;
					f = aaaaData[y][x][0][1];
					k = 0;
				}
			}
		}
		while(true) {
			aaaaData[y][x][k][5] = 1;
			switch(f) {
				case -1: return true;
				case 0: y--; break;
				case 1: x--; break;
				case 2: y++; break;
				case 3: x++; break;
			}
   			if(x < 0 || y < 0 || x >= MX || y >= MY)
   				return false;
			// Turns the exit side into the entry side of the next cell; leaving up (0) means
			// entering from below (2). Blocks hold 4, which never matches.
			f = (f + 2) % 4;
			if(aaaaData[y][x][0][0] == f)
				k = 0;
			else if(aaaaData[y][x][1][0] == f)
				k = 1;
			else
				return false;
			f = aaaaData[y][x][k][1];
		}
	}

	/**
	 * Returns false when a pipe, scramble or uniqueness condition fails, so GetData retries; on
	 * true, aaaaData holds the scrambled start.
	 */
	public boolean _GetData(int w, int h, int c, int maxMove) {
		int n, x, y, k, f, f0, i, cntPipe, lenPipe=0;
		boolean isNeedReNew, isReNew = true;
		int[] dirs = { 0, 1, 2, 3 };
		
		while(isReNew) {
			isReNew = false;
			cntMove = 0;
			for(y = 0; y < MY; ++y) {
				for(x = 0; x < MX; ++x) {
					aaaaData0[y][x][0][0] = -2;
					aaaaData0[y][x][0][1] = -2;
					aaaaData0[y][x][0][2] = 0;
					aaaaData0[y][x][1][0] = -2;
					aaaaData0[y][x][1][1] = -2;
				}
			}
			// For c = 6 and maxMove = 6 this is 24 plus Rand(6) cells.
			lenPipe = c*3 + 6 + Rand(maxMove);
			// The start is offset by 2 from the top and left borders.
			x = Rand(MX-4) + 2;
			y = Rand(MY-4) + 2;
			f = Rand(4);
			k = 0;
			f0 = -1;
			for(cntPipe = 0; cntPipe < lenPipe; ++cntPipe) {
				aaaaData0[y][x][k][0] = f0;
				aaaaData0[y][x][k][1] = f;
				// The first cell is an endpoint, so no push can move it.
				if(f0 == -1) aaaaData0[y][x][k][2] = 1;
				if(cntPipe+1 == lenPipe) {
					// A path ending in a crossing slot is discarded whole.
					if(k == 1) return false;
					aaaaData0[y][x][k][1] = -1;
					aaaaData0[y][x][k][2] = 1;
					break;
				}
				switch(f) {
					case 0: y--; break;
					case 1: x--; break;
					case 2: y++; break;
					case 3: x++; break;
				}
				f0 = (f + 2) % 4;
				CGV.RandArray(dirs, 4, this);
				// An occupied cell takes the new segment in slot 1, making a crossing.
				k = (aaaaData0[y][x][0][0] == -2) ? 0 : 1;
				for(i = 0; i < 4; ++i) {
					f = dirs[i];
					if(f == f0) continue;
					// The neighbour must exist, not be the source, and be empty or hold one
					// segment that doesn't already use the side the pipe would enter through.
					if(f == 0 && y-1 >= 0 && aaaaData0[y-1][x][0][0] != -1 && 
							(aaaaData0[y-1][x][0][0] == -2 || (aaaaData0[y-1][x][1][0] == -2 &&
							aaaaData0[y-1][x][0][0] != ((f + 2) % 4) && aaaaData0[y-1][x][0][1] != ((f + 2) % 4))))
						break;
					if(f == 1 && x-1 >= 0 && aaaaData0[y][x-1][0][0] != -1 &&
							(aaaaData0[y][x-1][0][0] == -2 || (aaaaData0[y][x-1][1][0] == -2 &&
							aaaaData0[y][x-1][0][0] != ((f + 2) % 4) && aaaaData0[y][x-1][0][1] != ((f + 2) % 4))))
						break;
					if(f == 2 && y+1 < MY && aaaaData0[y+1][x][0][0] != -1 &&
							(aaaaData0[y+1][x][0][0] == -2 || (aaaaData0[y+1][x][1][0] == -2 &&
							aaaaData0[y+1][x][0][0] != ((f + 2) % 4) && aaaaData0[y+1][x][0][1] != ((f + 2) % 4))))
						break;
					if(f == 3 && x+1 < MX && aaaaData0[y][x+1][0][0] != -1 &&
							(aaaaData0[y][x+1][0][0] == -2 || (aaaaData0[y][x+1][1][0] == -2 &&
							aaaaData0[y][x+1][0][0] != ((f + 2) % 4) && aaaaData0[y][x+1][0][1] != ((f + 2) % 4))))
						break;
				}
				// No direction fits, so the whole path is laid again.
				if(i >= 4) {
					isReNew = true;
					break;
				}
			}
		}
		
		// Empty cells where Rand(3) is 0 become blocks.
		for(y = 0; y < MY; ++y)
			for(x = 0; x < MX; ++x)
				if(aaaaData0[y][x][0][0] == -2 && Rand(3) == 0)
					aaaaData0[y][x][0][0] = 4;

		int try1 = 0;
		isNeedReNew = true;
		int[] acntMove = new int[2];
		while(isNeedReNew) {
			// Allows 11 scramble attempts before giving up.
			if(try1 > 10) return false;
			try1++;
			isNeedReNew = false;
			CopyData(aaaaData, aaaaData0);
			for(y = 0; y < MY; ++y)
				for(x = 0; x < MX; ++x)
					aaCross[y][x] = 0;
			for(y = 0; y < h + 2; ++y)
				for(x = 0; x < w + 2; ++x)
					aaIsUsed[y][x] = false;
			acntMove[0] = 0; acntMove[1] = 0;
			
			for(int m = 0; m < maxMove; ++m) {
				// Fills aaMove from the last row back, so row 0 is the push that undoes the last
				// scramble step.
				cntMove = maxMove - m - 1;
				f = -1;
				x = 0;
				y = 0;
				n = 0;
				int try4 = 0;
				while(try4 < 10) {
					try4++;
					CGV.RandArray(dirs, 4, this);
					n = dirs[try4 % 4];
					switch(n) {
						// Each case picks a cell on one edge and the forward push direction into
						// the grid; n = 0 is the top edge pushing down.
						case 0: y = 0; x = Rand(wFinal); f = 2; break;
						case 1: y = Rand(hFinal); x = 0; f = 3; break;
						case 2: y = hFinal - 1; x = Rand(wFinal); f = 0; break;
						default: y = Rand(hFinal); x = wFinal - 1; f = 1; break;
					}
					// From the third move on, skip f when the two previously recorded moves (slots
					// cntMove+1 and cntMove+2) both used it.
					if(m >= 2 && aaMove[cntMove+1][2] == f && aaMove[cntMove+2][2] == f)
						continue;
					// Skip an edge slot already used in this scramble.
					if(f == 2 && aaIsUsed[y][x+1]) continue;
					if(f == 3 && aaIsUsed[y+1][x]) continue;
					if(f == 0 && aaIsUsed[hFinal+1][x+1]) continue;
					if(f == 1 && aaIsUsed[y+1][wFinal+1]) continue;
					// Count of cells _Move shifted; 0 means this slot can't be used.
					n = _Move(x, y, f);
					if(n != 0) {
						try4 = 0;
						break;
					}
				}
				if(try4 >= 10) {
					isNeedReNew = true;
					break;
				}
				if(f == 2)
					aaIsUsed[y][x+1] = true;
				else if(f == 3)
					aaIsUsed[y+1][x] = true;
				else if(f == 0)
					aaIsUsed[hFinal+1][x+1] = true;
				else if(f == 1)
					aaIsUsed[y+1][wFinal+1] = true;
				// Counts pushes that shift more than one cell separately.
				i = (n > 1) ? 1 : 0;
				acntMove[i]++;
				aaMove[cntMove][0] = x;
				aaMove[cntMove][1] = y;
				aaMove[cntMove][2] = f;
			}
			if(!isNeedReNew) {
				// every pipe cell must have at least one non-empty neighbour
				for(y = 0; y < h; ++y)
					for(x = 0; x < w; ++x)
						if(aaaaData[y][x][0][0] >= 0) {
							k = 0;
							for(int y1 = y-1; y1 <= y+1; ++y1)
								for(int x1 = x-1; x1 <= x+1; ++x1) {
									if(x1 < 0 || x1 >= w || y1 < 0 || y1 >= h || (y1 == y && x1 == x)) continue;
									if(aaaaData[y1][x1][0][0] > -2) { k = 100; break; }
								}
							if(k < 100) {
								isNeedReNew = true;
								// Setting y to 100 ends the outer row loop as well.
								y = 100;
								break;
							}
						}
			}
		}

		n = 0;
		for(y = 0; y < MY; ++y)
			for(x = 0; x < MX; ++x) {
				// Counts blocks on cells some scramble push touched; untouched blocks are dropped
				// where Rand(2) is 0.
				if(aaaaData[y][x][0][0] == 4 && aaCross[y][x] == 1) n++;
				if(aaaaData[y][x][0][0] == 4 && aaCross[y][x] == 0)
					if(Rand(2) == 0) aaaaData[y][x][0][0] = -2;
			}
		// For lenPipe = 27, at least 4 such blocks are needed.
		if(n < lenPipe/6) return false;
		
		cntMove = maxMove;
		// For maxMove = 5, at least 2 pushes must have shifted several cells.
		if(acntMove[1] < (cntMove / 2)) return false;
		
		// The scrambled grid becomes the stored start; replaying the solving pushes records each
		// intermediate state.
		CopyData(aaaaData0, aaaaData);
		for(i = 0; i < maxMove; ++i) {
			Move(aaMove[i][0], aaMove[i][1], aaMove[i][2]);
			CopyData(aaaaaSave[i], aaaaData);
		}
		
		// enumerate move orders; reject the puzzle if another order also solves it
		int[] run = new int[MC];
		Arrays.fill(run, 0);
		while(true) {
			// run is a mixed-radix counter whose digit i runs 0..i, giving maxMove! orders; the
			// all-zero count is never tried, and the loop stops when a carry reaches run[0].
			run[maxMove-1]++;
			for(i = maxMove-1; i > 0; --i)
				if(run[i] >= i + 1) {
					run[i] = 0;
					run[i-1]++;
				}
			if(run[i] > 0) break;
			CGV.SetArray(arc, maxMove, 0);
			// Builds the order by swapping arc[i] with arc[i - run[i]].
			for(i = 1; i < maxMove; ++i) {
				n = run[i];
				if(n == 0) continue;
				int t = arc[i-n];
				arc[i-n] = arc[i];
				arc[i] = t;
			}
			CopyData(aaaaData, aaaaData0);
			// At most five pushes of each order are replayed.
			for(i = 0; i < maxMove-isTooSlow && i < 5; ++i) {
				if(Move(aaMove[arc[i]][0], aaMove[arc[i]][1], aaMove[arc[i]][2]) == 0)
					continue;
				// Another order connecting the pipe early makes the puzzle ambiguous.
				if(CheckWater())
					return false;
				// If the state after the second-to-last push equals the intended one, the layout
				// is rejected; y stays below 200 only when all cells matched.
				if(isTooSlow == 0 && i == maxMove-2) {
					for(y = 0; y < MY; ++y)
						for(x = 0; x < MX; ++x) {
							if(aaaaaSave[i][y][x][0][0] != aaaaData[y][x][0][0] ||
									aaaaaSave[i][y][x][0][1] != aaaaData[y][x][0][1] ||
									aaaaaSave[i][y][x][1][0] != aaaaData[y][x][1][0] ||
									aaaaaSave[i][y][x][1][1] != aaaaData[y][x][1][1]) {
								y = 200;
								break;
							}
						}
					if(y < 200) return false;
				}
			}
		}

		// Leaves the scrambled start in aaaaData for the caller.
		CopyData(aaaaData, aaaaData0);
		return true;
	}

	/**
	 * Applies a player push from the edge cell (x, y) in direction f and returns the number of
	 * cells shifted; a wrong edge for f shifts nothing.
	 */
	public int Move(int x, int y, int f) {
		boolean isFind;
		int j, i, c;
		
		_numPush = -1;
		c = 0;
		CopyData(aaaaData2, aaaaData);
		isFind = false;
		for(j = 0; j < hFinal; ++j)
			for(i = 0; i < wFinal; ++i) {
				aaIsMove[j][i] = -1;
				aaaaData[j][i][0][3] = 0;
				aaaaData[j][i][0][4] = 0;
			}
		if(f == 2 && y == 0 && x >= 0 && x < wFinal) {
			// down
			for(j = 0; j < hFinal; ++j) {
				// An endpoint met before the run ends blocks the whole push.
				if(aaaaData[j][x][0][2] == 1) {
					if(_numPush == -1) _numPush = j;
					return 0;
				}
				if(aaaaData[j][x][0][0] >= 0) {
					if(!isFind) { _numPush = j; isFind = true; }
					aaIsMove[j][x] = f;
				} else {
					// The run ends at the first empty cell after it.
					if(isFind) break;
				}
			}
			// The run reached the far edge, or the line was empty, so nothing moves.
			if(j >= hFinal) {
				if(_numPush == -1) _numPush = hFinal;
				return 0;
			}
		} else if(f == 3 && x == 0 && y >= 0 && y < hFinal) {
			// right
			for(j = 0; j < wFinal; ++j) {
				if(aaaaData[y][j][0][2] == 1) {
					if(_numPush == -1) _numPush = j;
					return 0;
				}
				if(aaaaData[y][j][0][0] >= 0) {
					if(!isFind) { _numPush = j; isFind = true; }
					aaIsMove[y][j] = f;
				} else {
					if(isFind) break;
				}
			}
			if(j >= wFinal) {
				if(_numPush == -1) _numPush = wFinal;
				return 0;
			}
		} else if(f == 0 && y == hFinal-1 && x >= 0 && x < wFinal) {
			// up
			for(j = 0; j < hFinal; ++j) {
				if(aaaaData[(hFinal-j-1)][x][0][2] == 1) {
					if(_numPush == -1) _numPush = j;
					return 0;
				}
				if(aaaaData[(hFinal-j-1)][x][0][0] >= 0) {
					if(!isFind) { _numPush = j; isFind = true; }
					aaIsMove[(hFinal-j-1)][x] = f;
				} else {
					if(isFind) break;
				}
			}
			if(j >= hFinal) {
				if(_numPush == -1) _numPush = hFinal;
				return 0;
			}
		} else if(f == 1 && x == wFinal-1 && y >= 0 && y < hFinal) {
			// left
			for(j = 0; j < wFinal; ++j) {
				if(aaaaData[y][(wFinal-j-1)][0][2] == 1) {
					if(_numPush == -1) _numPush = j;
					return 0;
				}
				if(aaaaData[y][(wFinal-j-1)][0][0] >= 0) {
					if(!isFind) { _numPush = j; isFind = true; }
					aaIsMove[y][(wFinal-j-1)] = f;
				} else {
					if(isFind) break;
				}
			}
			if(j >= wFinal) {
				if(_numPush == -1) _numPush = wFinal;
				return 0;
			}
		}

		// Cells are processed from the far end so each is cleared before the cell behind it is
		// written into its place; reversed, the clearing would wipe moved cells. Values come from
		// the aaaaData2 snapshot.
		switch(f) {
			case 0:
				// up
				for(int i1 = 1; i1 < hFinal; ++i1)
					if(aaIsMove[i1][x] >= 0) {
						c++;
						aaaaData[i1][x][0][0] = -2;
						aaaaData[i1][x][1][0] = -2;
						SetData(aaaaData[i1-1][x], aaaaData2[i1][x]);
						aaaaData[i1-1][x][0][3] = 0;
						aaaaData[i1-1][x][0][4] = 1;
					}
				break;
			case 1:
				// left
				for(int i1 = 1; i1 < wFinal; ++i1)
					if(aaIsMove[y][i1] >= 0) {
						c++;
						aaaaData[y][i1][0][0] = -2;
						aaaaData[y][i1][1][0] = -2;
						SetData(aaaaData[y][i1-1], aaaaData2[y][i1]);
						aaaaData[y][i1-1][0][3] = 1;
						aaaaData[y][i1-1][0][4] = 0;
					}
				break;
			case 2:
				// down
				for(int i1 = hFinal-2; i1 >= 0; --i1)
					if(aaIsMove[i1][x] >= 0) {
						c++;
						aaaaData[i1][x][0][0] = -2;
						aaaaData[i1][x][1][0] = -2;
						SetData(aaaaData[i1+1][x], aaaaData2[i1][x]);
						aaaaData[i1+1][x][0][3] = 0;
						aaaaData[i1+1][x][0][4] = -1;
					}
				break;
			case 3:
				// right
				for(int i1 = wFinal-2; i1 >= 0; --i1)
					if(aaIsMove[y][i1] >= 0) {
						c++;
						aaaaData[y][i1][0][0] = -2;
						aaaaData[y][i1][1][0] = -2;
						SetData(aaaaData[y][i1+1], aaaaData2[y][i1]);
						aaaaData[y][i1+1][0][3] = -1;
						aaaaData[y][i1+1][0][4] = 0;
					}
				break;
		}
		return c;
	}

	/**
	 * Undoes a forward push: it flips f and the origin to the opposite edge, then pulls a
	 * random-length run one cell back.
	 */
	public int _Move(int x, int y, int f) {
		boolean isFind;
		int j, i, c;

		// A forward push up from the bottom (0) becomes a pull down starting at row 0.
		switch(f) {
			case 0: f = 2; y = 0; break;
			case 1: f = 3; x = 0; break;
			case 2: f = 0; y = hFinal-1; break;
			case 3: f = 1; x = wFinal-1; break;
		}
		c = 0;
		CopyData(aaaaData2, aaaaData);
		for(j = 0; j < hFinal; ++j)
			for(i = 0; i < wFinal; ++i)
				aaIsMove[j][i] = -1;
		isFind = false;
		_numPush = -1;
		if(f == 2 && y == 0 && x >= 0 && x < wFinal) {
			// down
			for(j = 0; j < hFinal; ++j) {
				if(aaaaData[hFinal-j-1][x][0][2] == 1) return 0;
				if(aaaaData[hFinal-j-1][x][0][0] >= 0) {
					// The cell at the edge the run moves toward must be empty, or the forward push
					// couldn't restore it.
					if(j == 0) return 0;
					if(!isFind) { isFind = true; _numPush = j; aaIsMove[hFinal-j-1][x] = f; }
					else {
						// Each further cell of the run stops the selection when Rand(5) is 0, so
						// shorter runs occur.
						if(Rand(5) == 0) break;
						aaIsMove[hFinal-j-1][x] = f;
					}
				} else {
					if(isFind) break;
				}
			}
			// A run reaching the far edge, or no run, gives 0 here as in Move.
			if(j >= hFinal) {
				if(_numPush == -1) _numPush = hFinal;
				return 0;
			}
		} else if(f == 3 && x == 0 && y >= 0 && y < hFinal) {
			// right
			for(j = 0; j < wFinal; ++j) {
				if(aaaaData[y][wFinal-j-1][0][2] == 1) return 0;
				if(aaaaData[y][wFinal-j-1][0][0] >= 0) {
					if(j == 0) return 0;
					if(!isFind) { isFind = true; _numPush = j; aaIsMove[y][wFinal-j-1] = f; }
					else {
						if(Rand(5) == 0) break;
						aaIsMove[y][wFinal-j-1] = f;
					}
				} else {
					if(isFind) break;
				}
			}
			if(j >= wFinal) {
				if(_numPush == -1) _numPush = wFinal;
				return 0;
			}
		} else if(f == 0 && y == hFinal-1 && x >= 0 && x < wFinal) {
			// up
			for(j = 0; j < hFinal; ++j) {
				if(aaaaData[j][x][0][2] == 1) return 0;
				if(aaaaData[j][x][0][0] >= 0) {
					if(j == 0) return 0;
					if(!isFind) { isFind = true; _numPush = j; aaIsMove[j][x] = f; }
					else {
						if(Rand(5) == 0) break;
						aaIsMove[j][x] = f;
					}
				} else {
					if(isFind) break;
				}
			}
			if(j >= hFinal) {
				if(_numPush == -1) _numPush = hFinal;
				return 0;
			}
		} else if(f == 1 && x == wFinal-1 && y >= 0 && y < hFinal) {
			// left
			for(j = 0; j < wFinal; ++j) {
				if(aaaaData[y][j][0][2] == 1) return 0;
				if(aaaaData[y][j][0][0] >= 0) {
					if(j == 0) return 0;
					if(!isFind) { isFind = true; _numPush = j; aaIsMove[y][j] = f; }
					else {
						if(Rand(5) == 0) break;
						aaIsMove[y][j] = f;
					}
				} else {
					if(isFind) break;
				}
			}
			if(j >= wFinal) {
				if(_numPush == -1) _numPush = wFinal;
				return 0;
			}
		}
		switch(f) {
			case 0:
				// up
				for(y = 1; y < hFinal; ++y)
					if(aaIsMove[y][x] >= 0) {
						c++;
						aaaaData[y][x][0][0] = -2;
						aaaaData[y][x][1][0] = -2;
						SetData(aaaaData[y-1][x], aaaaData2[y][x]);
						// Marks both the vacated and the filled cell, used later to keep blocks on
						// touched cells.
						aaCross[y][x] = 1;
						aaCross[y-1][x] = 1;
					}
				break;
			case 1:
				// left
				for(x = 1; x < wFinal; ++x)
					if(aaIsMove[y][x] >= 0) {
						c++;
						aaaaData[y][x][0][0] = -2;
						aaaaData[y][x][1][0] = -2;
						SetData(aaaaData[y][x-1], aaaaData2[y][x]);
						aaCross[y][x] = 1;
						aaCross[y][x-1] = 1;
					}
				break;
			case 2:
				// down
				for(y = hFinal-2; y >= 0; --y)
					if(aaIsMove[y][x] >= 0) {
						c++;
						aaaaData[y][x][0][0] = -2;
						aaaaData[y][x][1][0] = -2;
						SetData(aaaaData[y+1][x], aaaaData2[y][x]);
						aaCross[y][x] = 1;
						aaCross[y+1][x] = 1;
					}
				break;
			case 3:
				// right
				for(x = wFinal-2; x >= 0; --x)
					if(aaIsMove[y][x] >= 0) {
						c++;
						aaaaData[y][x][0][0] = -2;
						aaaaData[y][x][1][0] = -2;
						SetData(aaaaData[y][x+1], aaaaData2[y][x]);
						aaCross[y][x] = 1;
						aaCross[y][x+1] = 1;
					}
				break;
		}
		return c;
	}
}
