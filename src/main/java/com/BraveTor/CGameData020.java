/*
 * Builds a board of colour indices by playing a removal game in reverse on a random board.
 * _GetData fills the board and records up to cntTouchFinal touches. Each touch removes a connected
 * same-coloured group, and before every touch CheckTouchAndFinish drops cells down and closes
 * empty columns. Cells that survive every touch are recoloured crLast at their original positions,
 * so aaData ends with the removed groups' colours plus colour 3 for the rest. Rand supplies all
 * randomness from two shuffled 256-entry tables set up by _SetRandSeed.
 */
package com.BraveTor;

public class CGameData020 {
	int m_nSeed = 0;
	int MBOX = 8;
	
	int idx256 = -1;
	int[] ar256 = new int[256];
	int[] ar256_10 = new int[256];
	
	int wFinal;
	int hFinal;
	int cntTouchFinal;
	
	//cell colours, -1 for removed cells
	int[][] aaData = new int[100][100];
	//original index (y * w + x) of each cell, -1 for removed cells
	int[][] aaData0 = new int[100][100];
	//copy of the generated board
	int[][] aaData2 = new int[100][100];
	int[] af = new int[4];
	int[] ar = new int[4];
	/**
	 * x and y of each touch on the compacted board at that moment, filled in order up to
	 * cntTouchSave.
	 */
	int[][] aaTouchSave = new int[100][2];
	/**
	 * Original index of each touched cell, kept in step with aaTouchSave.
	 */
	int[] aHelpSave = new int[100];
	int cntTouchSave = 0;
	
	public CGameData020() {
		SetRandSeed(0);
	}
	
	public void SetRandSeed(int nSeed) {
		_SetRandSeed(nSeed, true);
	}
	
	/**
	 * With newSeed true, both tables are rebuilt as rotations of 0..255 and then shuffled; e.g.
	 * gameSelect 0 and nSeed 5 give ar256[0] = 5 and ar256[251] = 0 before the shuffle. With
	 * newSeed false the passed value is not read: m_nSeed advances by one and the current tables
	 * are shuffled again.
	 */
	public void _SetRandSeed(int nSeed, boolean newSeed) {
		if (newSeed) {
			nSeed = Math.abs(nSeed);
			if (CGV.gameSelect == 0) {
				for (int i = 0; i < 256; ++i) {
					ar256[i] = (i + nSeed) % 256;
					ar256_10[i] = (i + nSeed) % 256;
				}
			}
			else {
				nSeed += (CGV.levelSelect * 1473);
				for (int i = 0; i < 256; ++i) {
					ar256[i] = (256 - i + nSeed) % 256;
					ar256_10[i] = (256 - i + nSeed) % 256;
				}
			}
		}
		
		// Keeps m_nSeed within 0..8388607.
		m_nSeed = (newSeed ? Math.abs(nSeed) : (m_nSeed + 1)) % 8388608;
		
		//swap table items with odd/even formula
		int idx = 0;
		int h;
		// Each pass swaps entry k of both tables with a computed index; idx carries over between
		// passes, and since only swaps are made the tables stay permutations of 0..255.
		for (int k = 0; k < 256; ++k) {
			h = (k + idx + (idx % 73));
			h = (idx % 13) + h;
			idx = Math.abs(((idx % 2 == 0) ? (ar256[k] + m_nSeed + 1) : (ar256[k] + 1) * m_nSeed) + h) % 256;
			h = ar256[k];
			ar256[k] = ar256[idx];
			ar256[idx] = h;
			
			h = (k + idx + (idx % 93));
			h = (idx % 11) + h;
			idx = Math.abs(((idx % 2 == 0) ? (ar256[k] + m_nSeed + 2) : (ar256[k] + 2) * m_nSeed) + h) % 256;
			h = ar256_10[k];
			ar256_10[k] = ar256_10[idx];
			ar256_10[idx] = h;
		}
		
		// The next Rand call reads entry 0 of the new order.
		idx256 = -1;
		
	}
	
	/**
	 * Returns 0..nRange-1, and nRange must be positive. Below 256 one entry is used; otherwise
	 * entries from both tables form 0..65535 before the modulo. After entry 255 is read, the
	 * tables are reshuffled.
	 */
	public int Rand(int nRange) {
		if (idx256 == 255) {
			_SetRandSeed((ar256[255] + ar256_10[255] * 256 + ar256[254] * 256 * 256), false);
		}
		++idx256;
		return (nRange < 256) ? ((Math.abs(ar256[idx256])) % nRange) : ((Math.abs(ar256[idx256]) + Math.abs(ar256_10[idx256]) * 256) % nRange);
	}
	
	//-----------------------main routine------------------------------
	public void GetData(int w, int h, int cntTouch) {
		int[][] aaDataSave = new int[100][100];
		
		wFinal = w;
		hFinal = h;
		// Capped at 20 so the inner-cell loop below still makes at least 10 copies.
		cntTouchFinal = (cntTouch > 20) ? 20 : cntTouch;
		
		// Every attempt reads further along the random sequence, so a retry produces a different
		// board.
		while(!_GetData()) {}
		
	}
	
	public boolean _GetData() {
		int[][] aaTouch = new int[100][100];
		int n;
		int x, y, w, h;
		int crTouch;
		int cr;
		int crLast; //colour given to the cells left after the touches
		
		w = wFinal;
		h = hFinal;
		// Draws and discards one value, moving the sequence on.
		Rand(4);
		crLast = 3;
		cntTouchSave = 0;
		
		for (y = 0; y < h; ++y) {
			for (x = 0; x < w; ++x) {
				// Only colours 0 to 2 are placed here; crLast is reserved for cells no touch
				// removes.
				do {
					n = Rand(4);
				} while (n == crLast);
				aaData[y][x] = n;
			}
		}
		
		//copy a neighbour's colour into random inner cells
		for (int i = 0; i < 30 - cntTouchFinal; ++i) {
			// Only inner cells are picked, so all four neighbours exist; w and h must be at least
			// 3, since Rand(0) would divide by zero.
			x = Rand(w - 2) + 1;
			y = Rand(h - 2) + 1;
			n = Rand(4);
			switch (n) {
			case 0:
				aaData[y][x] = aaData[y - 1][x];
				break;
			case 1:
				aaData[y][x] = aaData[y][x - 1];
				break;
			case 2:
				aaData[y][x] = aaData[y + 1][x];
				break;
			case 3:
				aaData[y][x] = aaData[y][x + 1];
				break;
			}
		}
		
		// aaData2 keeps the pre-touch board, and aaData0 numbers each cell (e.g. w 6, x 2, y 1
		// gives 8); compaction moves that number with the cell.
		for (y = 0; y < h; ++y) {
			for (x = 0; x < w; ++x) {
				aaData2[y][x] = aaData[y][x];
				aaData0[y][x] = y * w + x;
			}
		}
		
		//-----------------create touches-----------------
		n = cntTouchFinal;
		// Each pass compacts the board, then tries up to 100 random cells for one with a
		// same-coloured neighbour, so every touch removes at least two cells.
		while (n > 0 && !CheckTouchAndFinish()) {
			int n1 = 0;
			do {
				n1++;
				x = Rand(w);
				y = Rand(h);
				if (aaData[y][x] >= 0 && ((x > 0 && aaData[y][x - 1] == aaData[y][x]) || (y > 0 && aaData[y - 1][x] == aaData[y][x]) || (x < w - 1 && aaData[y][x + 1] == aaData[y][x]) || (y < h - 1 && aaData[y + 1][x] == aaData[y][x]))) {
					n1 = 0;
					break;
				}
			} while (n1 < 100);
			// With cntTouchFinal 10, giving up after 4 touches (n 6) rejects the board, while
			// giving up after 5 touches (n 5) keeps them.
			if (n1 >= 100) {
				if (n > cntTouchFinal / 2)
					return false;
				else
					break;
			}
			
			crTouch = aaData[y][x];
			aHelpSave[cntTouchSave] = aaData0[y][x];
			aaData[y][x] = -1;
			aaData0[y][x] = -1;
			
			int xTouch = x;
			int yTouch = y;
			aaTouchSave[cntTouchSave][0] = x;
			aaTouchSave[cntTouchSave][1] = y;
			cntTouchSave++;
			
			for (y = 0; y < h; ++y)
				for (x = 0; x < w; ++x)
					aaTouch[y][x] = -1;
			aaTouch[yTouch][xTouch] = 1;
			
			//remove the whole group of the touched colour
			int n2 = 1;
			// Sweeps repeat until one marks nothing; each sweep removes crTouch cells that lie
			// next to an already marked cell.
			while (n2 > 0) {
				n2 = 0;
				for (y = 0; y < h; ++y)
					for (x = 0; x < w; ++x) {
						if (aaData[y][x] < 0)
							continue;
						if (aaData[y][x] == crTouch && aaTouch[y][x] != 1) {
							if ((x > 0 && aaTouch[y][x - 1] == 1) || (y > 0 && aaTouch[y - 1][x] == 1) || (x < w - 1 && aaTouch[y][x + 1] == 1) || (y < h - 1 && aaTouch[y + 1][x] == 1)) {
								n2++;
								aaTouch[y][x] = 1;
								aaData[y][x] = -1;
								aaData0[y][x] = -1;
							}
						}
					}
			}
			n--;
		}
		
		// Each surviving cell is given crLast at its original place in aaData2 and counted in cr;
		// fewer than two survivors rejects the board.
		if (!CheckTouchAndFinish()) {
			cr = 0;
			for (y = 0; y < h; ++y) {
				for (x = 0; x < w; ++x) {
					if (aaData0[y][x] >= 0) {
						cr++;
						aaData2[(int)(aaData0[y][x] / w)][aaData0[y][x] % w] = crLast;
					}
				}
			}
			if (cr < 2)
				return false;
			
			for (y = 0; y < h; ++y)
				for (x = 0; x < w; ++x)
					aaData[y][x] = aaData2[y][x];
			return true;
		}
		else
			return false;
		
	}
	
	//let cells fall down, then move columns to the left; true when no cell is left
	private boolean CheckTouchAndFinish() {
		int x, y, t;
		int h = hFinal;
		int w = wFinal;
		
		// Scanning up from the bottom row, each empty cell takes the nearest cell above it,
		// leaving every column as a gap-free stack on the bottom row.
		for (y = h - 1; y > 0; --y)
			for (x = 0; x < w; ++x) {
				if (aaData[y][x] == -1) {
					for (t = y - 1; t >= 0; --t) {
						if (aaData[t][x] >= 0) {
							aaData[y][x] = aaData[t][x];
							aaData0[y][x] = aaData0[t][x];
							aaData[t][x] = -1;
							aaData0[t][x] = -1;
							break;
						}
					}
				}
			}
		// After the drop, a column is empty only if its bottom cell is, so the whole stack of the
		// next non-empty column to the right moves into it.
		for (x = 0; x < w - 1; ++x) {
			if (aaData[h - 1][x] == -1) {
				for (t = x + 1; t < w; ++t) {
					if (aaData[h - 1][t] >= 0) {
						for (y = h - 1; y >= 0 && aaData[y][t] >= 0; --y) {
							aaData[y][x] = aaData[y][t];
							aaData0[y][x] = aaData0[y][t];
							aaData[y][t] = -1;
							aaData0[y][t] = -1;
						}
						break;
					}
				}
			}
		}
		
		// True only if no cell is left on the board.
		for (y = 0; y < h; ++y)
			for (x = 0; x < w; ++x)
				if (aaData[y][x] >= 0)
					return false;
		
		return true;
	}
	
}
