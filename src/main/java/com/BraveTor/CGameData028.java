/*
 * Generates a board of coloured paths on a grid of at most 8 columns by 11 rows with up to 7
 * colours. GetData clamps the requested size and then repeats _GetData, shrinking the height,
 * width and colour count in turn after each 1000 failures but never below half of the request plus
 * one. It stores the size that worked in wFinal, hFinal and cntColorFinal. _GetData walks each
 * colour from a random free cell, recording its cells in aaaColor and aCntColor and their step
 * numbers in _aaColorMove. In aaData, cells outside the board hold -2, empty cells -1, path cells
 * their colour, and the two path ends their colour plus 10.
 */
package com.BraveTor;

public class CGameData028 extends CGameRand
{

int MX = 8;
int MY = 11;
int MC = 7;

int[][] aaData = new int[MY][MX];
int[][][] aaaColor = new int[MC][40][2];
int aCntColor[] = new int[MC];

int wFinal = 0;
int hFinal = 0;
int cntColorFinal = 0;

int[][] _aaColorMove = new int[MY][MX];

public void GetData(int _w, int _h, int _c)
{
	for (int y = 0; y < MY; y++)
	{
		for (int x = 0; x < MX; x++)
		{
			aaData[y][x] = -2;
		}
	}
	if (_w > MX)
	{
		_w = MX;
	}
	if (_h > MY)
	{
		_h = MY;
	}
	if (_c > MC)
	{
		_c = MC;
	}
	// Lower bounds for the shrinking; with 8, 11 and 7 they are 5, 6 and 4.
	int min_w = _w / 2 + 1;
	int min_h = _h / 2 + 1;
	int min_c = _c / 2 + 1;
	int cntTry = 0;
	while (true)
	{
		cntTry++;
		// every 1000 failed tries shrink height, width or colour count in turn
		if (cntTry % 1000 == 0)
		{
			// The thousandth try gives _n 1 and lowers the height, the two-thousandth the width,
			// the three-thousandth the colour count, and then the cycle repeats.
			int _n = cntTry / 1000;
			if (_n % 3 == 1)
			{
				_h--;
			}
			else if (_n % 3 == 2)
			{
				_w--;
			}
			else
			{
				_c--;
			}
		}
		if (_w < min_w)
		{
			_w = min_w;
		}
		if (_h < min_h)
		{
			_h = min_h;
		}
		if (_c < min_c)
		{
			_c = min_c;
		}
		if (_GetData(_w, _h, _c) == true)
		{
			break;
		}
	}
	wFinal = _w;
	hFinal = _h;
	cntColorFinal = _c;
}

public boolean _GetData(int w, int h, int c)
{
	// Path lengths are drawn around each colour's share of the cells; with 8 by 11 and 7 colours,
	// 88 / 7 is 12, so minLine is 9 and maxLine 16.
	int minLine = w * h / c - 3;
	int maxLine = w * h / c + 4;
	int[] aRand = new int[4];
	aRand[0] = 0;
	aRand[1] = 1;
	aRand[2] = 2;
	aRand[3] = 3;
	for (int y = 0; y < h; y++)
	{
		for (int x = 0; x < w; x++)
		{
			aaData[y][x] = -1;
		}
	}
	// Counts start draws over all colours together, including occupied cells and restarted
	// colours; once it exceeds the cell count the whole attempt fails.
	int cntTry = 0;
	int mxy = w * h;
	for (int k = 0; k < c; k++)
	{
		if (cntTry > mxy)
		{
			return false;
		}
		cntTry++;
		int n = Rand(mxy);
		if (aaData[n / w][n % w] >= 0)
		{
			k--;
			continue;
		}
		int m = 0;
		int x = n % w;
		int y = n / w;
		int line = Rand(maxLine - minLine) + minLine;
		int f0 = -1;
		while (true)
		{
			if (m >= line)
			{
				break;
			}
			aaaColor[k][m][0] = x;
			aaaColor[k][m][1] = y;
			aaData[y][x] = k;
			// Step number of this cell within its path, read by the neighbour tests below.
			_aaColorMove[y][x] = m;
			m++;
			aCntColor[k] = m;
			boolean isOk = false;
			int t = 0;
			// try the four directions in random order, never turning straight back
			CGV.RandArray(aRand, 4, this);
			while (t < 4)
			{
				int f = aRand[t];
				t++;
				if ((f + 2) % 4 == f0)
				{
					continue;
				}
				if (f == 0)
				{
					// A move needs the target inside the board and empty, and none of the target's
					// three other orthogonal neighbours may hold an earlier cell of this colour,
					// so a path never touches itself except at the cell it came from.
					if (y == 0)
					{
						continue;
					}
					if (aaData[y-1][x] >= 0)
					{
						continue;
					}
					if (x > 0)
					{
						if (aaData[y-1][x-1] == k)
						{
							if (_aaColorMove[y-1][x-1] < m - 2)
							{
								continue;
							}
						}
					}
					if (x < w - 1)
					{
						if (aaData[y-1][x+1] == k)
						{
							if (_aaColorMove[y-1][x+1] < m - 2)
							{
								continue;
							}
						}
					}
					if (y > 1)
					{
						if (aaData[y-2][x] == k)
						{
							if (_aaColorMove[y-2][x] < m - 2)
							{
								continue;
							}
						}
					}
					y--;
					isOk = true;
					break;
				}
				else if (f == 1)
				{
					if (x == 0)
					{
						continue;
					}
					if (aaData[y][x-1] >= 0)
					{
						continue;
					}
					if (y > 0)
					{
						if (aaData[y-1][x-1] == k)
						{
							if (_aaColorMove[y-1][x-1] < m - 2)
							{
								continue;
							}
						}
					}
					if (y < h - 1)
					{
						if (aaData[y+1][x-1] == k)
						{
							if (_aaColorMove[y+1][x-1] < m - 2)
							{
								continue;
							}
						}
					}
					if (x > 1)
					{
						if (aaData[y][x-2] == k)
						{
							if (_aaColorMove[y][x-2] < m - 2)
							{
								continue;
							}
						}
					}
					x--;
					isOk = true;
					break;
				}
				else if (f == 2)
				{
					if (y >= h - 1)
					{
						continue;
					}
					if (aaData[y+1][x] >= 0)
					{
						continue;
					}
					if (x > 0)
					{
						if (aaData[y+1][x-1] == k)
						{
							if (_aaColorMove[y+1][x-1] < m - 2)
							{
								continue;
							}
						}
					}
					if (x < w - 1)
					{
						if (aaData[y+1][x+1] == k)
						{
							if (_aaColorMove[y+1][x+1] < m - 2)
							{
								continue;
							}
						}
					}
					if (y < h - 2)
					{
						if (aaData[y+2][x] == k)
						{
							if (_aaColorMove[y+2][x] < m - 2)
							{
								continue;
							}
						}
					}
					y++;
					isOk = true;
					break;
				}
				else if (f == 3)
				{
					if (x >= w - 1)
					{
						continue;
					}
					if (aaData[y][x+1] >= 0)
					{
						continue;
					}
					if (y > 0)
					{
						if (aaData[y-1][x+1] == k)
						{
							if (_aaColorMove[y-1][x+1] < m - 2)
							{
								continue;
							}
						}
					}
					if (y < h - 1)
					{
						if (aaData[y+1][x+1] == k)
						{
							if (_aaColorMove[y+1][x+1] < m - 2)
							{
								continue;
							}
						}
					}
					if (x < w - 2)
					{
						if (aaData[y][x+2] == k)
						{
							if (_aaColorMove[y][x+2] < m - 2)
							{
								continue;
							}
						}
					}
					x++;
					isOk = true;
					break;
				}
			}
			if (isOk == false)
			{
				// A stuck path that already reached minLine is kept, shorter than its drawn
				// length.
				if (m >= minLine)
				{
					break;
				}
				// line too short: clear it and retry this colour
				for (int i = 0; i < m; i++)
				{
					aaData[aaaColor[k][i][1]][aaaColor[k][i][0]] = -1;
				}
				// 999 ends the walk and makes the check after it step k back so this colour starts
				// again.
				m = 999;
				break;
			}
		}
		if (m == 999)
		{
			k--;
			continue;
		}
	}
	int totalColor = 0;
	for (int i = 0; i < c; i++)
	{
		// Ends at Manhattan distance 1, such as (2,3) and (3,3), reject the whole board.
		if ((Math.abs(aaaColor[i][aCntColor[i] - 1][1] - aaaColor[i][0][1])
		   + Math.abs(aaaColor[i][aCntColor[i] - 1][0] - aaaColor[i][0][0])) == 1)
		{
			return false;
		}
		totalColor += aCntColor[i];
		// The +10 end marks are added colour by colour, so a rejected board can keep marks on
		// earlier colours; the next _GetData rewrites every board cell to -1 first.
		aaData[aaaColor[i][0][1]][aaaColor[i][0][0]] += 10;
		aaData[aaaColor[i][aCntColor[i] - 1][1]][aaaColor[i][aCntColor[i] - 1][0]] += 10;
	}
	
	return true;
}

}
