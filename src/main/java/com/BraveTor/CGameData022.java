/*
 * Lays up to four lines across a 6-wide, 8-high grid, each running from a start column in the top
 * row down to the bottom row while avoiding one randomly chosen cell. GetData runs two stages per
 * attempt. In stage one, _GetData0 draws the first steps of each line into m_aaaaData0 and leaves
 * the point to continue from in m_aa5Data. In stage two, _GetData copies those steps into
 * m_aaaaData and walks each line on to the bottom, succeeding only with at least m_cntDiff turns.
 * A cell carries at most two passes, one per slot; failing lines are retried, and m_nSimpleLevel
 * rises on failures and falls on successes.
 */
package com.BraveTor;

public class CGameData022 extends CGameRand {
	int[][] m_aaData = new int[20][40];
	/**
	 * The direction arrays below are sized from MX and MY when the object is built, so changing
	 * these later does not resize them.
	 */
	int MX = 6;
	int MY = 8;
	int m_wSquare = 0;
	int m_hSquare = 0;
	int m_cntBomb = 0; 
	int m_cntSweetArea = 0; 
	// [y][x][slot 0/1][0: from direction, 1: to direction, 2: line index], -1 when empty
	// directions: 0 up, 1 left, 2 down, 3 right
	int[][][][] m_aaaaData = new int[MY][MX][2][3];
	// upper parts of the lines prepared by _GetData0, same layout as m_aaaaData
    int[][][][] m_aaaaData0 = new int[MY][MX][2][3];
    // per line: x, y, slot, from direction, to direction where _GetData goes on
    int[][] m_aa5Data = new int[4][5];
    int xSpace = -1; // cell the lines must avoid
    int ySpace = -1;
	/**
	 * Kept within 0 to 4; in _GetData0 a step goes straight with chance m_nSimpleLevel in 6.
	 */
	int m_nSimpleLevel = 0;
	/**
	 * Fewest turns a whole line must make, taken from cntGrid.
	 */
	int m_cntDiff = 0;
	
	
	public CGameData022() {
		super();
	}
	
	/**
	 * Each idxLine value is a start column in the top row, or negative to leave that line out.
	 */
	public void GetData(int cntGrid, int idxLine0, int idxLine1, int idxLine2, int idxLine3) {
		int x, y;
		for (x = 0; x < MX; ++x) {
			for (int k = 0; k < 2; ++k) {
				m_aaaaData[0][x][k][0] = -1;
				m_aaaaData[0][x][k][1] = -1;
				m_aaaaData[0][x][k][2] = -1;
				m_aaaaData0[0][x][k][0] = -1;
				m_aaaaData0[0][x][k][1] = -1;
				m_aaaaData0[0][x][k][2] = -1;
			}
		}
		int cntLine = 0;
		int cntFail = 0;
		int[] aLine = new int[4];
		int[] aFailIdx = new int[MX];
		m_cntDiff = cntGrid;
		aLine[0] = idxLine0;
		aLine[1] = idxLine1;
		aLine[2] = idxLine2;
		aLine[3] = idxLine3;
		for (int i = 0; i < 4; ++i) {
			if (aLine[i] >= 0)
				cntLine++;
		}
		
		
		m_nSimpleLevel = 0;
		boolean spaceBlocked = false;
		// Ends once a full success leaves some cell in rows 1 to MY-2 with slot 0 empty; otherwise
		// a new cell to avoid is drawn and both stages run again.
		while (!spaceBlocked) {
			//pick the cell to avoid, not in the top two rows nor the bottom row
			spaceBlocked = false;
			xSpace = Rand(MX);
			ySpace = Rand(MY - 3) + 2;
			while (true) {
				cntFail = 0;
				//stage1:-------------------upper parts of the lines----------------------
				for (int i = 0; i < 4; ++i)
					for (int j = 0; j < 5; ++j)
						m_aa5Data[i][j] = -1;
				for (int i = 0; i < 4; ++i) {
					if (aLine[i] < 0)
						continue;
					int cntA = 0;
					while (!_GetData0(i, aLine[i])) {
						cntA++;
						if (cntA >= 10)
							break;
					}
					if (cntA >= 10) {
						i = -1;
						if (m_nSimpleLevel < 4)
							m_nSimpleLevel++;
					}
					else {
						if (m_nSimpleLevel > 0)
							m_nSimpleLevel--;
					}
				}
				
				//stage2:--------------------lines down to the bottom-----------------------
				for (y = 0; y < MY; ++y) {
					for (x = 0; x < MX; ++x) {
						for (int k1 = 0; k1 < 2; ++k1) {
							// Only slots that stage one filled are copied, so stage two builds on
							// the prepared upper parts.
							if (m_aaaaData0[y][x][k1][0] >= 0) {
								m_aaaaData[y][x][k1][0] = m_aaaaData0[y][x][k1][0];
								m_aaaaData[y][x][k1][1] = m_aaaaData0[y][x][k1][1];
								m_aaaaData[y][x][k1][2] = m_aaaaData0[y][x][k1][2];
							}
						}
					}
				}
				int i;
				for (i = 0; i < 4; ++i) {
					if (aLine[i] < 0)
						continue;
					int cntA = 0;
					while (!_GetData(i)) {
						cntA++;
						if (cntA >= 10) {
							if (m_nSimpleLevel < 4)
								m_nSimpleLevel++;
							break;
						}
					}
					if (cntA >= 10) {
						if (i == 0)
							break;
						else {
							i -= 2;
							cntFail++;
							if (cntFail >= 10) {
								break;
							}
						}
					}
					else {
						if (m_nSimpleLevel > 0)
							m_nSimpleLevel--;
					}
				}
				// i reaches 4 only when every active line succeeded.
				if (i >= 4) {
					for (y = 1; y < MY - 1; ++y) {
						for (x = 0; x < MX; ++x) {
							if (m_aaaaData[y][x][0][0] < 0) {
								spaceBlocked = true;
								y = MY - 1;
								break;
							}
						}
					}
					break;
				}
				
			}
		
		
		}
	}
	
	/**
	 * Walks line idxLine from its m_aa5Data point to the bottom row. Points of this line and of
	 * later lines are cleared first, unless stage one filled that slot. Returns false when
	 * blocked, or when fewer than m_cntDiff turns were made; nDiff starts at 2.
	 */
	public boolean _GetData(int idxLine) {
		int x, y, n;
		int xTo = 0, yTo = 0;
		int k0;
		int f = 0;
		int fromDir = 0;
		int nDiff = 2;
		int cntNumber;
		n = 0;
		for (y = 0; y < MY; ++y) {
			for (x = 0; x < MX; ++x) {
				for (int k = 0; k < 2; ++k) {
					if (m_aaaaData0[y][x][k][0] < 0) { // keep the points prepared by _GetData0
						if (m_aaaaData[y][x][k][2] >= idxLine) {
							m_aaaaData[y][x][k][0] = -1;
							m_aaaaData[y][x][k][1] = -1;
							m_aaaaData[y][x][k][2] = -1;
						}
					}
				}
			}
		}
		y = m_aa5Data[idxLine][1];
		x = m_aa5Data[idxLine][0];
		k0 = m_aa5Data[idxLine][2];
		fromDir = m_aa5Data[idxLine][3];
		int[] aDir = new int[4];
		
		cntNumber = 0;
		do {
			if (cntNumber != 0) {
				//-------------------choose the next direction---------------------
				int i;
				for (i = 0; i < 4; ++i)
					aDir[i] = 0;
				// aDir marks the directions tried, up to 10 draws. A draw equal to fromDir becomes
				// straight before it is marked, so three marks mean every usable direction has
				// failed.
				for (i = 0; i < 10; ++i) {
					if (aDir[0] + aDir[1] + aDir[2] + aDir[3] == 3) {
						i = 10;
						break;
					}
					
					int md = Rand(6);
					if (md < m_nSimpleLevel) {
						//the draw only keeps the random sequence in step
					}
					// Nine values are mapped: 0 up, 1-2 left, 3-4 down, 5-6 right, and 7-8 the
					// entry side, which then becomes straight.
					if (nDiff >= m_cntDiff) {
						md = Rand(9);
						if (md >= 7)
							f = fromDir;
						else if (md >= 1)
							f = (md + 1) / 2;
						else
							f = 0;
					}
					else {
						f = Rand(4);
					}
					if (f == fromDir) {
						if (fromDir >= 2)
							f = fromDir - 2;
						else
							f = fromDir + 2;
					}
					if (aDir[f] == 1)
						continue;
					aDir[f] = 1;
					
					// The exit may not share a side with slot 0's pass; a line never goes back
					// into row 0 and never leaves the grid.
					if (k0 == 1 && m_aaaaData[y][x][0][0] == f)
						continue;
					if (m_aaaaData[y][x][0][1] == f)
						continue;
					if (f == 0 && (y - 1 < 1))
						continue;
					if (f == 1 && (x - 1 < 0))
						continue;
					if (f == 2 && (y + 1 >= MY))
						continue;
					if (f == 3 && (x + 1 >= MX))
						continue;
					
					// n is the side the line enters the next cell from; e.g. moving right (3)
					// enters from the left (1).
					switch(f) {
					case 0:
						xTo = x;
						yTo = y - 1;
						n = 2;
						break;
					case 1:
						xTo = x - 1;
						yTo = y;
						n = 3;
						break;
					case 2:
						xTo = x;
						yTo = y + 1;
						n = 0;
						break;
					default:
						xTo = x + 1;
						yTo = y;
						n = 1;
					}
					if (yTo == ySpace && xSpace == xTo)
						continue;
					// The next cell is refused if slot 0 already uses that side or slot 1 is full;
					// first and last column cells take only one line.
					if (m_aaaaData[yTo][xTo][0][0] == n || m_aaaaData[yTo][xTo][0][1] == n)
						continue;
					if (m_aaaaData[yTo][xTo][1][0]	>= 0)
						continue;
					if (xTo == 0 && m_aaaaData[yTo][xTo][0][0] >= 0)
						continue;
					if (xTo == MX - 1 && m_aaaaData[yTo][xTo][0][0] >= 0)
						continue;
					break;
				}
				if (i >= 10)
					return false;
			}
			else { //first step: direction prepared by _GetData0
				// The first step must use the direction stage one saved, and fails rather than
				// choosing another.
				f = m_aa5Data[idxLine][4];
				if (m_aaaaData[y][x][k0][0] >= 0) //slot already used
					return false;
				if ((k0 == 1 && m_aaaaData[y][x][0][0] == f) || m_aaaaData[y][x][0][1] == f)
					return false;
				else {
					switch(f) {
					case 0:
						xTo = x;
						yTo = y - 1;
						n = 2;
						break;
					case 1:
						xTo = x - 1;
						yTo = y;
						n = 3;
						break;
					case 2:
						xTo = x;
						yTo = y + 1;
						n = 0;
						break;
					default:
						xTo = x + 1;
						yTo = y;
						n = 1;
					}
					if (m_aaaaData[yTo][xTo][0][0] == n || m_aaaaData[yTo][xTo][0][1] == n)
						return false;
					if (m_aaaaData[yTo][xTo][1][0] >= 0)
						return false;
					if (xTo == 0 && m_aaaaData[yTo][xTo][0][0] >= 0)
						return false;
					if (xTo == MX - 1 && m_aaaaData[yTo][xTo][0][0] >= 0)
						return false;
				}
			}
			cntNumber++;
			// E.g. entering from up (0) and leaving down (2) differ by 2, which is straight;
			// leaving right (3) counts as a turn.
			if (Math.abs(f - fromDir) != 2) { //count every turn
				nDiff++;
			}
			m_aaaaData[y][x][k0][0] = fromDir;
			m_aaaaData[y][x][k0][1] = f;
			m_aaaaData[y][x][k0][2] = idxLine;
			fromDir = n;
			x = xTo;
			y = yTo;
			// A cell already crossed by another line takes this one in slot 1.
			if (m_aaaaData[y][x][0][0] >= 0)
				k0 = 1;
			else
				k0 = 0;
		} while (y != MY - 1);
		
		// The bottom-row cell is stored as a straight pass from top to bottom.
		m_aaaaData[y][x][0][0] = 0; //last point
		m_aaaaData[y][x][0][1] = 2;
		m_aaaaData[y][x][k0][2] = idxLine;
		
		
		// On false the path stays in m_aaaaData until the next call for this or an earlier line
		// clears it.
		return (nDiff >= m_cntDiff ? true : false);
	}
	
	/**
	 * Marks row 0 at column x0, then stores three random steps from row 1 into m_aaaaData0. The
	 * fourth chosen step is not stored but saved in m_aa5Data as where _GetData continues. Returns
	 * false if no direction works or if that point clashes with another line's.
	 */
	public boolean _GetData0(int idxLine, int x0) {
		int x = 0, y, n;
		int fromDir = 0;
		int nDiff = 0;
		
		
		//clear the points of this line and of the following ones
		int x1, y1;
		for (y1 = 0; y1 < MY; ++y1) {
			for (x1 = 0; x1 < MX; ++x1) {
				for (int k1 = 0; k1 < 2; ++k1) {
					if (m_aaaaData0[y1][x1][k1][2] < idxLine) {
						continue;
					}
					else {
						m_aaaaData0[y1][x1][k1][0] = -1;
						m_aaaaData0[y1][x1][k1][1] = -1;
						m_aaaaData0[y1][x1][k1][2] = -1;
					}
				}
			}
		}
		
		y = 0;
		m_aaaaData0[0][x0][0][0] = 0; //first point
		m_aaaaData0[0][x0][0][1] = 2;
		m_aaaaData0[0][x0][0][2] = idxLine;
		int y0 = y + 1;
		int x0thH = x0;
		int f0 = 0;
		n = 0;
		int[] aDir = new int[4];
		int k0;
		int cntTry;
		int f = 0;
		while (true) {
			aDir[0] = 0;
			aDir[1] = 0;
			aDir[2] = 0;
			aDir[3] = 0;
			
			// A cell already crossed in slot 0 takes this line in slot 1.
			if (m_aaaaData0[y0][x0thH][0][0] >= 0)
				k0 = 1;
			else
				k0 = 0;
			// Here a draw is marked before a draw equal to f0 becomes straight, and repeats are
			// not skipped, so the loop ends after 10 draws or once all four directions are marked.
			for (cntTry = 0; cntTry < 10; ++cntTry) {
				if (aDir[0] + aDir[1] + aDir[2] + aDir[3] == 4) {
					cntTry = 10;
					break;
				}
				
				// Going straight means leaving opposite the entry side f0.
				if (Rand(6) < m_nSimpleLevel) {
					if (f0 >= 2)
						f = f0 - 2;
					else
						f = f0 + 2;
				}
				else {
					f = Rand(4);
				}
				aDir[f] = 1;
				if (f == f0) {
					if (f0 >= 2)
						f = f0 - 2;
					else
						f = f0 + 2;
				}
				if ((k0 == 1 && m_aaaaData0[y0][x0thH][0][0] == f) || m_aaaaData0[y0][x0thH][0][1] == f)
					continue;
				if (f == 0 && y0 - 1 < 1)
					continue;
				if (f == 1 && x0thH - 1 < 0)
					continue;
				if (f == 2 && y0 + 1 >= MY)
					continue;
				if (f == 3 && x0thH + 1 >= MX)
					continue;
				
				switch(f) {
				case 0:
					x = x0thH;
					y = y0 - 1;
					n = 2;
					break;
				case 1:
					x = x0thH - 1;
					y = y0;
					n = 3;
					break;
				case 2:
					x = x0thH;
					y = y0 + 1;
					n = 0;
					break;
				default:
					x = x0thH + 1;
					y = y0;
					n = 1;
				}
				if (y == ySpace && xSpace == x)
					continue;
				if (m_aaaaData0[y][x][0][0] == n || m_aaaaData0[y][x][0][1] == n)
					continue;
				if (m_aaaaData0[y][x][1][0]	>= 0)
					continue;
				if (x == 0 && m_aaaaData0[y][x][0][0] >= 0)
					continue;
				if (x == MX - 1 && m_aaaaData0[y][x][0][0] >= 0)
					continue;
				break;
			}
			if (cntTry >= 10)
				return false;
			
			nDiff++;
			// A clash is another line's saved point in the same cell and slot that shares any
			// direction with this one.
			if (nDiff > 3) {
				//the point where _GetData goes on must not clash with another line's point
				for (n = 0; n < 4; ++n) {
					if (n == idxLine)
						continue;
					if (m_aa5Data[n][0] < 0)
						continue;
					if (m_aa5Data[n][0] == x0thH && m_aa5Data[n][1] == y0 && m_aa5Data[n][2] == k0 && (
						m_aa5Data[n][3] == f0 || m_aa5Data[n][4] == f0 || m_aa5Data[n][3] == f || m_aa5Data[n][4] == f))
						return false;
				}
				
				m_aa5Data[idxLine][0] = x0thH;
				m_aa5Data[idxLine][1] = y0;
				m_aa5Data[idxLine][2] = k0;
				m_aa5Data[idxLine][3] = f0;
				m_aa5Data[idxLine][4] = f;
				return true;
			}
			
			m_aaaaData0[y0][x0thH][k0][0] = f0;
			m_aaaaData0[y0][x0thH][k0][1] = f;
			m_aaaaData0[y0][x0thH][k0][2] = idxLine;
			f0 = n;
			x0thH = x;
			y0 = y;
		}
		
	}

}
