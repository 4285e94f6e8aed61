/*
 * Generates up to four random paths on an 8-column, 11-row grid. Each path enters at the top of a
 * chosen column and ends in row 10, and a cell may hold two crossing paths. Each path is built in
 * two phases. First, _GetData0 walks a short opening into m_aaaaData0 and saves where it stopped
 * in m_aa5Data. Then GetData copies every opening into m_aaaaData, and _GetData continues each
 * path from its saved point until it reaches row 10 with enough turns. GetData drives both phases,
 * retries or backs up on failure, and raises or lowers m_nSimpleLevel.
 */
package com.BraveTor;

public class CGameData031 extends CGameRand
{
	int[][] m_aaData;
	int m_wSquare;
	int m_hSquare;
	int m_cntBomb;
	int m_cntSweetArea;
	
	/**
	 * Final paths, indexed [row][column][slot][field]. Slot 0 holds the first path through a cell
	 * and slot 1 a second path crossing it. Field 0 is the side the path entered from, field 1 the
	 * side it leaves through, and field 2 the line index; -1 marks empty. Sides are 0 top, 1 left,
	 * 2 bottom and 3 right, so moving in direction 0 lands in the row above, entering it from side
	 * 2.
	 */
	int[][][][] m_aaaaData;
	/**
	 * Opening segments only, in the same layout as m_aaaaData; _GetData never erases a slot that
	 * is set here.
	 */
	int[][][][] m_aaaaData0;
	/**
	 * Per line, the point where its opening stopped: column, row, slot, entry side and the exit
	 * side already chosen there. A column of -1 means no opening is saved yet.
	 */
	int[][] m_aa5Data;

	/**
	 * Kept between 0 and 4; when a draw of Rand(8) falls below it, _GetData0 goes straight on, so
	 * higher values give straighter openings.
	 */
	int m_nSimpleLevel;

	/**
	 * Turn count a finished path must reach in _GetData; once reached, the direction draws there
	 * become biased.
	 */
	int m_cntDiff;
	/**
	 * Sides already tried for the current step of _GetData; dirTriedFlagsAlt serves _GetData0 the
	 * same way.
	 */
	int[] dirTriedFlags;
	int[] dirTriedFlagsAlt;


	public CGameData031()
	{
		m_aaData = new int[20][40];

		m_wSquare = 0;
		m_hSquare = 0;
		m_cntBomb = 0;
		m_cntSweetArea = 0;

		m_aaaaData = new int[12][8][2][3];
		m_aaaaData0 = new int[12][8][2][3];
		m_aa5Data = new int[4][5];
		m_nSimpleLevel = 0;

		m_cntDiff = 0;
		dirTriedFlags = new int[4];
		dirTriedFlagsAlt = new int[4];
	}

	/**
	 * Builds all lines. Each idxLineN is the start column of line N, and a negative value leaves
	 * that line out; cntGrid becomes m_cntDiff.
	 */
	public void GetData(int cntGrid, int idxLine0, int idxLine1, int idxLine2, int idxLine3)
	{
		int i, j, k;
		// Only row 0, which holds the start markers, is reset here; other rows are cleared per
		// line index by _GetData0 and _GetData.
		for (i = 0; i < 8; i++)
		{
			for (j = 0; j < 2; j++)
			{
				m_aaaaData[0][i][j][0] = -1;
				m_aaaaData[0][i][j][1] = -1;
				m_aaaaData[0][i][j][2] = -1;
				
				m_aaaaData0[0][i][j][0] = -1;
				m_aaaaData0[0][i][j][1] = -1;
				m_aaaaData0[0][i][j][2] = -1;
			}
		}
		
		int[] adata = new int[4];

		m_cntDiff = cntGrid;

		adata[0] = idxLine0;
		adata[1] = idxLine1;
		adata[2] = idxLine2;
		adata[3] = idxLine3;

		m_nSimpleLevel = 0;

		int mm, y, n, x, cntErr;
		// Each pass redoes every opening and every tail, and the loop ends only once j runs past
		// all four line slots.
		for ( ; ; )
		{
			cntErr = 0;
			for (j = 0; j < 4; j++)
			{
				for (k = 0; k < 5; k++)
				{
					m_aa5Data[j][k] = -1;
				}
			}

			for (j = 0; j < 4; j++)
			{
				if (adata[j] < 0)
					continue;
				
				// Up to ten attempts per line; n reaches 10 only when all of them failed.
				n = 0;
				while (!_GetData0(j, adata[j]) && ++n < 10);
				if (n >= 10)
				{
					// start over from the first line with simpler paths
					j = -1;
					
					if (m_nSimpleLevel < 4)
						m_nSimpleLevel++;
					continue;
				}
				else
				{
					if (m_nSimpleLevel > 0)
						m_nSimpleLevel--;
				}
			}

			// All openings are copied before any tail is built, so each tail must avoid every
			// other line's opening, not only earlier ones.
			for (y = 0; y < 11; y++)
			{
				for (x = 0; x < 8; x++)
				{
					for (mm = 0; mm < 2; mm++)
					{
						if (m_aaaaData0[y][x][mm][0] < 0)
							continue;
						m_aaaaData[y][x][mm][0] = m_aaaaData0[y][x][mm][0];
						m_aaaaData[y][x][mm][1] = m_aaaaData0[y][x][mm][1];
						m_aaaaData[y][x][mm][2] = m_aaaaData0[y][x][mm][2];
					}
				}
			}
			
			// Tails are built in line order; _GetData(j) wipes tail cells of line j and of all
			// later lines, so stepping back rebuilds them all.
			for (j = 0; j < 4; j++)
			{
				if (adata[j] < 0)
					continue;
				
				n = 0;
				while (!_GetData(j) && ++n < 10);
				if (n >= 10)
				{
					// A failed first line ends this pass with j below 4, so the outer loop starts
					// again with new openings.
					if (j == 0)
						break;
					// step back to the previous line
					j -= 2;
					// j -= 2 plus the loop increment retries line j-1; ten such back-steps in one
					// pass make the outer loop start over.
					if (++cntErr >= 10)
						break;
					
					if (m_nSimpleLevel < 4)
						m_nSimpleLevel++;
					continue;
				}
				else
				{
					if (m_nSimpleLevel > 0)
						m_nSimpleLevel--;
				}
			}
			
			if (j >= 4)
				break;
		}
	}
	/**
	 * Extends line idx from its saved point until it reaches row 10, writing into m_aaaaData.
	 * Returns false if a step finds no legal side within ten draws, or if fewer than m_cntDiff
	 * turns are counted from a base of 2. Cells of a failed attempt stay until the next call
	 * clears them.
	 */
	public boolean _GetData(int idx)
	{
		int x = 0, y, d = 0, j, n;
		// Tail cells of this line and of later lines are erased, while slots belonging to an
		// opening are kept.
		for (y = 0; y < 11; y++)
		{
			for (x = 0; x < 8; x++)
			{
				for (j = 0; j < 2; j++)
				{
					if (m_aaaaData0[y][x][j][0] >= 0)
						continue;
					if (m_aaaaData[y][x][j][2] < idx)
						continue;
					m_aaaaData[y][x][j][0] = -1;
					m_aaaaData[y][x][j][1] = -1;
					m_aaaaData[y][x][j][2] = -1;
				}
			}
		}
		
		int x0, y0, d0, k0, d1 = 0;
		x0 = m_aa5Data[idx][0];
		y0 = m_aa5Data[idx][1];
		k0 = m_aa5Data[idx][2];
		d0 = m_aa5Data[idx][3];
		
		boolean b = false;
		
		int nDiff = 2;
		for ( ; ; )
		{
			if (!b)
			{
				// the first step continues from the point stored by _GetData0
				d1 = m_aa5Data[idx][4];
				// The saved point must still be free in the final grid, and its saved exit must
				// not clash with a path now crossing it, because other openings were copied in
				// after it was chosen.
				if (m_aaaaData[y0][x0][k0][0] >= 0)
					return false;
				if ((k0 == 1 && m_aaaaData[y0][x0][0][0] == d1)
					|| m_aaaaData[y0][x0][0][1] == d1)
					return false;
				
				switch (d1)
				{
				case 0:
					x = x0;
					y = y0 - 1;
					d = 2;
					break;
				case 1:
					x = x0 - 1;
					y = y0;
					d = 3;
					break;
				case 2:
					x = x0;
					y = y0 + 1;
					d = 0;
					break;
				default:
					x = x0 + 1;
					y = y0;
					d = 1;
					break;
				}
				// A cell is entered only if its first path does not use the entry side and it has
				// no second path yet. In columns 0 and 7 the cell must also be empty, so crossings
				// never occur on the edge columns.
				if (m_aaaaData[y][x][0][0] == d
					|| m_aaaaData[y][x][0][1] == d
					|| m_aaaaData[y][x][1][0] >= 0)
					return false;

				if (x == 0)
				{
					if (m_aaaaData[y][x][0][0] >= 0)
						return false;
				}
				if (x == 7)
				{
					if (m_aaaaData[y][x][0][0] >= 0)
						return false;
				}

				b = true;
			}
			else
			{
				dirTriedFlags[0] = 0;
				dirTriedFlags[1] = 0;
				dirTriedFlags[2] = 0;
				dirTriedFlags[3] = 0;
				
				for (j = 0; j < 10; j++)
				{
					// The side leading back is always redirected below and never flagged, so three
					// flags mean every usable side was tried.
					if ((dirTriedFlags[0] + dirTriedFlags[1] + dirTriedFlags[2] + dirTriedFlags[3]) == 3)
					{
						j = 10;
						break;
					}
					
					// the draw is made even though its result is not used
					if (Rand(8) < m_nSimpleLevel)
					{
					}
					if (nDiff >= m_cntDiff)
					{
						// Biased draw once enough turns exist. n of 7 or 8 gives d0, which is then
						// redirected to go straight; n from 1 to 6 gives (n+1)/2, e.g. 3 or 4 give
						// 2; n of 0 gives 0.
						n = Rand(9);
						if (n >= 7)
							d1 = d0;
						else if (n >= 1)
							d1 = (n + 1) / 2;
						else
							d1 = 0;
					}
					else
					{
						d1 = Rand(4);
					}
					
					// never go back the way we came
					if (d1 == d0)
					{
						if (d0 >= 2)
							d1 = d0 - 2;
						else
							d1 = d0 + 2;
					}
					
					if (dirTriedFlags[d1] == 1)
					{
						continue;
					}
					dirTriedFlags[d1] = 1;
					
					// Rejects sides already used by a path through the current cell and moves off
					// the grid; row 0 is never entered because it holds only start markers.
					if (((k0 == 1) && (m_aaaaData[y0][x0][0][0] == d1))
						|| (m_aaaaData[y0][x0][0][1] == d1)
						|| ((d1 == 0) && (y0 - 1 < 1))
						|| ((d1 == 1) && (x0 - 1 < 0))
						|| ((d1 == 2) && (y0 + 1 >= 11))
						|| ((d1 == 3) && (x0 + 1 >= 8))
						)
					{
						continue;
					}
					
					switch (d1)
					{
					case 0:
						x = x0;
						y = y0 - 1;
						d = 2;
						break;
					case 1:
						x = x0 - 1;
						y = y0;
						d = 3;
						break;
					case 2:
						x = x0;
						y = y0 + 1;
						d = 0;
						break;
					default:
						x = x0 + 1;
						y = y0;
						d = 1;
						break;
					}
					
					if (m_aaaaData[y][x][0][0] == d
						|| m_aaaaData[y][x][0][1] == d
						|| m_aaaaData[y][x][1][0] >= 0)
					{
						continue;
					}
					
					if (x == 0)
					{
						if (m_aaaaData[y][x][0][0] >= 0)
						{
							continue;
						}
					}
					if (x == 7)
					{
						if (m_aaaaData[y][x][0][0] >= 0)
						{
							continue;
						}
					}
					
					break;
					
				}
				if (j >= 10)
					return false;
			}

			// every turn counts toward the difficulty
			if (Math.abs(d1 - d0) != 2)
				nDiff++;
			
			// A cell is recorded only once its exit is chosen, in the slot picked when it was
			// entered.
			m_aaaaData[y0][x0][k0][0] = d0;
			m_aaaaData[y0][x0][k0][1] = d1;
			m_aaaaData[y0][x0][k0][2] = idx;
			
			d0 = d;
			x0 = x;
			y0 = y;
			if (m_aaaaData[y0][x0][0][0] >= 0)
				k0 = 1;
			else
				k0 = 0;
			
			// Only a downward step can reach row 10, since y0+1 >= 11 is refused.
			if (y0 == 10)
				break;
		}
		// The bottom cell gets a straight top-to-bottom mark, like the row-0 start marker.
		m_aaaaData[y0][x0][0][0] = 0;
		m_aaaaData[y0][x0][0][1] = 2;
		m_aaaaData[y0][x0][k0][2] = idx;
		
		// The path stays in m_aaaaData even when this attempt fails for too few turns.
		if (nDiff < m_cntDiff)
			return false;
		
		return true;
	}
	/**
	 * Walks the opening of line idx from the marker in row 0 of column xs into row 1. It records
	 * seven cells in m_aaaaData0, then saves the eighth position and its chosen exit in m_aa5Data
	 * instead of recording it. Returns false when a step has no legal side within ten draws, or
	 * when the stop point clashes with another line's.
	 */
	public boolean _GetData0(int idx, int xs)
	{
		int x = 0, y, d = 0, j;
		for (y = 0; y < 11; y++)
		{
			for (x = 0; x < 8; x++)
			{
				for (j = 0; j < 2; j++)
				{
					// Clears this line and all later lines; slots of earlier lines stay, so this
					// opening avoids them.
					if (m_aaaaData0[y][x][j][2] < idx)
						continue;
					m_aaaaData0[y][x][j][0] = -1;
					m_aaaaData0[y][x][j][1] = -1;
					m_aaaaData0[y][x][j][2] = -1;
				}
			}
		}
		
		int x0, y0, d0, k0, d1 = 0;

		m_aaaaData0[0][xs][0][0] = 0;
		m_aaaaData0[0][xs][0][1] = 2;
		m_aaaaData0[0][xs][0][2] = idx;
		
		x0 = xs;
		y0 = 1;
		if (m_aaaaData0[y0][x0][0][0] >= 0)
			k0 = 1;
		else
			k0 = 0;
		d0 = 0;
		
		int nDiff = 0;
		for ( ; ; )
		{
			dirTriedFlagsAlt[0] = 0;
			dirTriedFlagsAlt[1] = 0;
			dirTriedFlagsAlt[2] = 0;
			dirTriedFlagsAlt[3] = 0;
			
			for (j = 0; j < 10; j++)
			{
				// Flags are set before the back side is redirected, so all four can become set.
				if ((dirTriedFlagsAlt[0] + dirTriedFlagsAlt[1] + dirTriedFlagsAlt[2] + dirTriedFlagsAlt[3]) == 4)
				{
					j = 10;
					break;
				}
				// When this draw falls below m_nSimpleLevel, the step goes straight, e.g. entered
				// from 0, leave by 2.
				if (Rand(8) < m_nSimpleLevel)
				{
					if (d0 >= 2)
						d1 = d0 - 2;
					else
						d1 = d0 + 2;
				}
				else
				{
					d1 = Rand(4);
				}
				
				dirTriedFlagsAlt[d1] = 1;
				if (d1 == d0)
				{
					if (d0 >= 2)
						d1 = d0 - 2;
					else
						d1 = d0 + 2;
				}
				
				if (((k0 == 1) && (m_aaaaData0[y0][x0][0][0] == d1))
					|| (m_aaaaData0[y0][x0][0][1] == d1)
					|| ((d1 == 0) && (y0 - 1 < 1))
					|| ((d1 == 1) && (x0 - 1 < 0))
					|| ((d1 == 2) && (y0 + 1 >= 11))
					|| ((d1 == 3) && (x0 + 1 >= 8))
					)
				{
					continue;
				}
				
				switch (d1)
				{
				case 0:
					x = x0;
					y = y0 - 1;
					d = 2;
					break;
				case 1:
					x = x0 - 1;
					y = y0;
					d = 3;
					break;
				case 2:
					x = x0;
					y = y0 + 1;
					d = 0;
					break;
				default:
					x = x0 + 1;
					y = y0;
					d = 1;
					break;
				}
				
				if (m_aaaaData0[y][x][0][0] == d
					|| m_aaaaData0[y][x][0][1] == d
					|| m_aaaaData0[y][x][1][0] >= 0)
				{
					continue;
				}
				
				if (x == 0)
				{
					if (m_aaaaData0[y][x][0][0] >= 0)
					{
						continue;
					}
				}
				if (x == 7)
				{
					if (m_aaaaData0[y][x][0][0] >= 0)
					{
						continue;
					}
				}
				
				break;
				
			}
			if (j >= 10)
				return false;

			// The eighth chosen step does not move; the current cell stays unrecorded so _GetData
			// takes it as its first step.
			if (++nDiff > 7)
			{
				// reject a starting point already used by another line in a shared direction
				int mm;
				for (mm = 0; mm < 4; mm++)
				{
					if (mm == idx)
						continue;
					if (m_aa5Data[mm][0] < 0)
						continue;
					// Another line clashes only if it stopped at the same cell and slot and one of
					// its two saved sides equals one of ours.
					if ((m_aa5Data[mm][0] != x0)
						|| (m_aa5Data[mm][1] != y0)
						|| (m_aa5Data[mm][2] != k0)
						|| ((m_aa5Data[mm][3] != d0)
							&& (m_aa5Data[mm][4] != d0)
							&& (m_aa5Data[mm][3] != d1)
							&& (m_aa5Data[mm][4] != d1)))
					{
						continue;
					}
					break;
				}
				if (mm < 4)
					return false;

				m_aa5Data[idx][0] = x0;
				m_aa5Data[idx][1] = y0;
				m_aa5Data[idx][2] = k0;
				m_aa5Data[idx][3] = d0;
				m_aa5Data[idx][4] = d1;

				return true;
			}
			
			m_aaaaData0[y0][x0][k0][0] = d0;
			m_aaaaData0[y0][x0][k0][1] = d1;
			m_aaaaData0[y0][x0][k0][2] = idx;
			
			d0 = d;
			x0 = x;
			y0 = y;
			if (m_aaaaData0[y0][x0][0][0] >= 0)
				k0 = 1;
			else
				k0 = 0;
		}
	}
};
