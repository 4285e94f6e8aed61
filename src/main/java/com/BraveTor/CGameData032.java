/*
 * Places boxes on a grid of at most 8 by 9 cells and grows arms from them, so each box claims the
 * free cells along its arms. GetData retries _GetData, shrinking the size slowly, until a board
 * passes. _GetData seeds the boxes and MakeEnd grows their arms pass by pass. _GetData then trims
 * arms, classifies each box with CheckType, and rejects boards with too many empty cells or
 * repeated types.
 */
package com.BraveTor;

public class CGameData032 extends CGameRand
{
	int MX = 8;
	int MY = 9;
	int MC = 8;
	/**
	 * Grid [row][column]: -2 means unused or empty, -1 free while building, and 0 to 7 the seed
	 * cell of that box. After growth, i + 10*nn marks a cell reached by box i in pass nn, and 9 +
	 * 10*nn a cell two boxes reached in the same pass.
	 */
	int[][] aaData;
	/**
	 * Per box: column, row, type index into aaType, then arm flags for up, left, down and right.
	 */
	int[][] aaBox;

	int hFinal;
	int wFinal;
	
	int[] aTry;

	/**
	 * All sixteen combinations of four 0/1 flags in the order up, left, down, right; a row's index
	 * is the box type.
	 */
	int[][] aaType;
	int cntBoxFinal;

	public CGameData032()
	{
		aaBox = new int[MC][7];
		aaData = new int[MY][MX];
		aTry = new int[MX];
		
		aaType = new int [][] {
   		{ 0x00, 0x00, 0x00, 0x00 },
		{ 0x01, 0x00, 0x00, 0x00 },
		{ 0x00, 0x01, 0x00, 0x00 },
		{ 0x00, 0x00, 0x01, 0x00 },
		{ 0x00, 0x00, 0x00, 0x01 },
		{ 0x01, 0x01, 0x00, 0x00 },
		{ 0x00, 0x01, 0x01, 0x00 },
		{ 0x00, 0x00, 0x01, 0x01 },
		{ 0x01, 0x00, 0x00, 0x01 },
		{ 0x01, 0x01, 0x01, 0x00 },
		{ 0x00, 0x01, 0x01, 0x01 },
		{ 0x01, 0x00, 0x01, 0x01 },
		{ 0x01, 0x01, 0x00, 0x01 },
		{ 0x01, 0x01, 0x01, 0x01 },
		{ 0x01, 0x00, 0x01, 0x00 },
		{ 0x00, 0x01, 0x00, 0x01 }
		};

		cntBoxFinal = 0;

	}
	/**
	 * Clamps the size to MX, MY and MC and never lets it fall below half plus one (8 columns give
	 * a floor of 5). Loops until _GetData accepts a board, leaving the used size in wFinal, hFinal
	 * and cntBoxFinal.
	 */
	public void GetData(int wSquare, int hSquare, int cntColor)
	{
		int cntTry;

		if (wSquare > MX)
			wSquare = MX;
		if (hSquare > MY)
			hSquare = MY;
		if (cntColor > MC)
			cntColor = MC;

		int w0, h0, cnt0;
		w0 = wSquare / 2 + 1;
		h0 = hSquare / 2 + 1;
		cnt0 = cntColor / 2 + 1;

		cntTry = 1;
		for ( ; ; cntTry++)
		{
			// every 200 tries shrink the height, the width or the color count in turn
			if (((cntTry % 200) == 0))
			{
				// Try 200 lowers the height, 400 the width and 600 the color count, then the cycle
				// repeats.
				switch ((cntTry / 200) % 3)
				{
				case 1:
					hSquare--;
					break;
				case 2:
					wSquare--;
					break;
				default:
					cntColor--;
					break;
				}
			}
			if (wSquare < w0)
				wSquare = w0;
			if (hSquare < h0)
				hSquare = h0;
			if (cntColor < cnt0)
				cntColor = cnt0;

			wFinal = wSquare;
			hFinal = hSquare;
			cntBoxFinal = cntColor;

			// The whole grid, not only w by h, is reset so cells outside the board stay -2.
			for (int i0 = 0; i0 < MY; i0++)
			{
				for (int j0 = 0; j0 < MX; j0++)
				{
					aaData[i0][j0] = -2;
				}
			}
			
			if (_GetData(wSquare, hSquare, cntColor))
				return;
		}
	}
	/**
	 * Builds one w by h board with count_color boxes, returning false if it fails the fill or type
	 * checks; it relies on wFinal and hFinal already matching w and h.
	 */
	public boolean _GetData(int w, int h, int count_color)
	{
		int i, j, i0, j0, cnt, cnt2, x, y, cnt_color;

		if ((w * h) < count_color)
			return false;

		for (i = 0; i < h; i++)
		{
			for (j = 0; j < w; j++)
			{
				aaData[i][j] = -1;
			}
		}

		for (i = 0; i < aaBox.length; i++)
		{
			for (j = 0; j < 7; j++)
			{
				aaBox[i][j] = 0;
			}
		}

		cnt_color = 0;
		while (cnt_color < count_color)
		{
			x = Rand(w);
			y = Rand(h);
			if (aaData[y][x] >= 0)
				continue;

			aaBox[cnt_color][0] = x;
			aaBox[cnt_color][1] = y;
			// An arm never points off the board, and a seed with fewer than two arms is redrawn.
			aaBox[cnt_color][3] = (y == 0 ? 0 : Rand(2));
			aaBox[cnt_color][4] = (x == 0 ? 0 : Rand(2));
			aaBox[cnt_color][5] = (y == h - 1 ? 0 : Rand(2));
			aaBox[cnt_color][6] = (x == w - 1 ? 0 : Rand(2));

			cnt = 0;
			for (j = 0; j < 4; j++)
			{
				if (aaBox[cnt_color][j + 3] > 0)
					cnt++;
			}

			if (cnt < 2)
				continue;

			// Walks each arm to the board edge. If a box already on that line has an arm pointing
			// back ((j+2)%4 is the opposite side), the seed is redrawn, so no two boxes face each
			// other.
			for (j = 0; j < 4; j++)
			{
				j0 = 0;
				i0 = 0;
				if ((j == 0) && (aaBox[cnt_color][3] > 0)) i0--;
				else if ((j == 1) && (aaBox[cnt_color][4] > 0)) j0--;
				else if ((j == 2) && (aaBox[cnt_color][5] > 0)) i0++;
				else if ((j == 3) && (aaBox[cnt_color][6] > 0)) j0++;
				else continue;
				cnt2 = 0;
				for (cnt = 1; ; cnt++)
				{
					if ((j0 * cnt + x < 0)
						|| (i0 * cnt + y < 0)
						|| (i0 * cnt + y >= hFinal)
						|| (j0 * cnt + x >= wFinal))
						break;
					if (aaData[i0 * cnt + y][j0 * cnt + x] >= 0)
					{
						if (aaBox[aaData[i0 * cnt + y][j0 * cnt + x]][(j + 2) % 4 + 3] > 0)
						{
							cnt2 = 1;
							break;
						}
					}
				}
				if (cnt2 == 1)
					break;
			}
			if (j < 4)
				continue;

			aaData[y][x] = cnt_color;
			cnt_color++;
		}

		MakeEnd();

		cnt = 0;
		for (i = 0; i < h; i++)
		{
			for (j = 0; j < w; j++)
			{
				// Contested cells become empty. At most w cells of the board may stay empty, e.g.
				// 25 of 30 must be filled on a 5 by 6 board.
				if (aaData[i][j] % 10 == 9)
				{
					aaData[i][j] = -2;
				}
				else if (aaData[i][j] >= 0)
				{
					cnt++;
				}
				else
				{
					aaData[i][j] = -2;
				}
			}
		}
		
		if (cnt < (w*h - w))
			return false;

		// Drops each arm whose first cell is off the board, empty, another seed or held by a
		// different box, then records the type.
		for (cnt_color = 0; cnt_color < count_color; cnt_color++)
		{
			for (j = 0; j < 4; j++)
			{
				j0 = aaBox[cnt_color][0];
				i0 = aaBox[cnt_color][1];
				if ((j == 0) && (aaBox[cnt_color][3] > 0)) i0--;
				else if ((j == 1) && (aaBox[cnt_color][4] > 0)) j0--;
				else if ((j == 2) && (aaBox[cnt_color][5] > 0)) i0++;
				else if ((j == 3) && (aaBox[cnt_color][6] > 0)) j0++;
				else continue;
				if ((j0 < 0)
					|| (i0 < 0)
					|| (i0 >= hFinal)
					|| (j0 >= wFinal)
					|| (aaData[i0][j0] < -1))
				{
					aaBox[cnt_color][j + 3] = 0;
				}
				else if (aaData[i0][j0] < 10)
				{
					aaBox[cnt_color][j + 3] = 0;
				}
				else if ((aaData[i0][j0] % 10 != cnt_color)
					&& (aaData[i0][j0] % 10 != 9))
				{
					aaBox[cnt_color][j + 3] = 0;
				}
			}

			aaBox[cnt_color][2] = CheckType(aaBox[cnt_color][3], aaBox[cnt_color][4], aaBox[cnt_color][5], aaBox[cnt_color][6]);
		}

		// no box type may appear more than twice
		for (cnt_color = 0; cnt_color < count_color - 1; cnt_color++)
		{
			cnt = 0;
			for (j = cnt_color + 1; j < count_color; j++)
			{
				if (aaBox[cnt_color][2] == aaBox[j][2])
					cnt++;
			}

			// Two later matches mean at least three boxes share this type.
			if (cnt >= 2)
				return false;
		}

		return true;
	}

	/**
	 * Grows all arms one cell per pass. In pass nn an arm may claim the cell nn steps from its
	 * seed, and the loop stops after a pass changes nothing. Cells claimed in an earlier pass are
	 * never overwritten.
	 */
	public void MakeEnd()
	{
		int x, y, i, j, x0, y0, nn;
		nn = 0;
		boolean b = true;
		while (b)
		{
			b = false;
			nn++;
			for (y0 = 0; y0 < hFinal; y0++)
			{
				for (x0 = 0; x0 < wFinal; x0++)
				{
					if (aaData[y0][x0] < 0 || aaData[y0][x0] >= 10)
						continue;

					i = aaData[y0][x0];
					for (j = 0; j < 4; j++)
					{
						x = x0;
						y = y0;
						if ((j == 0) && (aaBox[i][3] > 0)) y -= nn;
						else if ((j == 1) && (aaBox[i][4] > 0)) x -= nn;
						else if ((j == 2) && (aaBox[i][5] > 0)) y += nn;
						else if ((j == 3) && (aaBox[i][6] > 0)) x += nn;
						else continue;
						
						if ((x < 0)
							|| (y < 0)
							|| (y >= hFinal)
							|| (x >= wFinal))
							continue;
						else if (aaData[y][x] < -1)
							continue;

						// The cell one step back toward the seed must belong to box i; a contested
						// cell ends in 9, so it stops the arm.
						if ((j == 0) && (aaData[y + 1][x] % 10 != i))
							continue;
						if ((j == 1) && (aaData[y][x + 1] % 10 != i))
							continue;
						if ((j == 2) && (aaData[y - 1][x] % 10 != i))
							continue;
						if ((j == 3) && (aaData[y][x - 1] % 10 != i))
							continue;

						// cells reached by two boxes in the same step are marked with 9
						if (aaData[y][x] < 0)
						{
							// E.g. box 2 with a right arm at column 3 writes 12 at column 4 in
							// pass 1, then 22 at column 5 in pass 2.
							aaData[y][x] = i + nn * 10;
							b = true;
						}
						else if (aaData[y][x] / 10 == nn)
						{
							aaData[y][x] = 9 + nn * 10;
							b = true;
						}
					}
				}
			}
		}
	}
	

	/**
	 * Returns the aaType row equal to the four flags, or -1 if none matches.
	 */
	public int CheckType(int m, int r, int c, int l)
	{
		int i;
		int ret = -1;
		for (i = 0; i < aaType.length; i++)
		{
			if ((aaType[i][0] == m)
				&& (aaType[i][1] == r)
				&& (aaType[i][2] == c)
				&& (aaType[i][3] == l))
			{
				ret = i;
				break;
			}
		}

		return ret;
	}
};
