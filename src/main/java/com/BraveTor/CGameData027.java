/*
 * Builds a random bomb board of up to 40 columns by 20 rows, then checks whether its open regions
 * are split finely enough, and builds a new board until they are. GetData repeats _GetData, which
 * places bombs using CheckAroundBombs and AddAroundNumber and then labels regions in _m_aCheckArea
 * in three passes. CheckSweetArea2 floods each zero region, CheckSweetArea3 spreads a covered mark
 * over the numbered cells joined to it, and CheckSweetArea groups the numbered cells left over.
 * Every method works on the shared fields and reads the width from m_wSquare, so _GetData sets the
 * size before calling any of them.
 */
package com.BraveTor;

public class CGameData027 extends CGameRand
{

/**
 * Cell grid indexed [row][column]; a bomb holds 99 and any other cell holds the number of bombs
 * among its eight neighbours.
 */
int[][] m_aaData = new int[20][40];

int m_wSquare = 0;
int m_hSquare = 0;
int m_cntBomb = 0;
int m_cntSweetArea = 0;
/**
 * Cell indices of each area, one row per area number, filled from column 0; m_aCntArea holds how
 * many are used, and _GetData resets unused slots to -1.
 */
int[][] m_aaDataArea = new int[30][800];
int[] m_aCntArea = new int[30];
/**
 * Per-cell working label over flat indices y * width + x: 0 is an unvisited zero cell, -1 a
 * numbered cell, 99 a bomb, 999 a numbered cell covered from a zero area, and area number plus one
 * once labelled.
 */
int[] _m_aCheckArea = new int[800];

public void GetData(int to_wSquare, int to_hSquare, int to_cntBomb)
{
	// retry until a board with acceptable areas is generated
	while (true)
	{
		if (_GetData(to_wSquare, to_hSquare, to_cntBomb) == true)
		{
			break;
		}
	}
}

public boolean _GetData(int to_wSquare, int to_hSquare, int to_cntBomb)
{
	m_wSquare = to_wSquare;
	m_hSquare = to_hSquare;
	m_cntBomb = to_cntBomb;
	int cntSquare = m_wSquare * m_hSquare;

	for (int y = 0; y < 20; y++)
		for (int x = 0; x < 40; x++)
			m_aaData[y][x] = 0;

	// 99 marks a bomb; other cells count the bombs around them
	int idx = 0;
	for (int cnt = 0; cnt < m_cntBomb; cnt++)
	{
		// A flat index maps to row idx / width and column idx % width; with width 9, idx 20 is row
		// 2, column 2.
		idx = Rand(cntSquare);
		if (m_aaData[idx / to_wSquare][idx % to_wSquare] == 99)
		{
			// Drawing a cell that already holds a bomb does not use up a placement.
			cnt--;
		}
		else
		{
			if (CheckAroundBombs(idx % to_wSquare, idx / to_wSquare) < 8)
			{
				m_aaData[idx / to_wSquare][idx % to_wSquare] = 99;
				AddAroundNumber(idx % to_wSquare, idx / to_wSquare);
			}
		}
	}
	
	for (int cnt = 0; cnt < 30; cnt++)
	{
		m_aCntArea[cnt] = 0;
		for (idx = 0; idx < 800; idx++)
			m_aaDataArea[cnt][idx] = -1;
	}
	m_cntSweetArea = 0;
	for (idx = 0; idx < to_wSquare * to_hSquare; idx++)
	{
		if (m_aaData[idx / to_wSquare][idx % to_wSquare] == 0)
		{
			_m_aCheckArea[idx] = 0;
		}
		else
		{
			_m_aCheckArea[idx] = (m_aaData[idx / to_wSquare][idx % to_wSquare] == 99) ? 99 : -1;
		}
	}
	for (idx = 0; idx < to_wSquare * to_hSquare; idx++)
	{
		// Each zero cell still unlabelled starts a new area; needing more than 30 areas rejects
		// the board.
		if (_m_aCheckArea[idx] == 0)
		{
			if (m_cntSweetArea >= 30)
			{
				return false;
			}
			CheckSweetArea2(idx, true);
			m_cntSweetArea++;
		}
	}
	// 999 marks numbered cells already covered by a zero area
	for (idx = 0; idx < to_wSquare * to_hSquare; idx++)
	{
		if (_m_aCheckArea[idx] == 999)
		{
			// Reset to -1 first because CheckSweetArea3 only spreads from -1 cells; it turns this
			// cell back to 999 and carries the mark through every numbered cell orthogonally
			// joined to it.
			_m_aCheckArea[idx] = -1;
			CheckSweetArea3(idx);
		}
	}
	for (idx = 0; idx < to_wSquare * to_hSquare; idx++)
	{
		// Numbered cells not reached from any zero area are grouped into further areas, and a
		// group of more than four cells rejects the board.
		if (_m_aCheckArea[idx] < 0)
		{
			if (m_cntSweetArea >= 30)
			{
				return false;
			}
			m_aCntArea[m_cntSweetArea] = 0;
			CheckSweetArea(idx);
			if (m_aCntArea[m_cntSweetArea] > 4)
			{
				return false;
			}
			m_cntSweetArea++;
		}
	}
	return true;
}

public void CheckSweetArea2(int idx, boolean isZero)
{
	if (_m_aCheckArea[idx] > 0)
	{
		return;
	}
	if (_m_aCheckArea[idx] == 0)
	{
		if (isZero == false)
		{
			return;
		}
		// Labels start at 1 so they never collide with the 0 that means unvisited.
		_m_aCheckArea[idx] = m_cntSweetArea + 1;
		m_aaDataArea[m_cntSweetArea][m_aCntArea[m_cntSweetArea]] = idx;
		m_aCntArea[m_cntSweetArea]++;
	}
	if (_m_aCheckArea[idx] == -1)
	{
		// A numbered cell touching the zero area is marked, together with every still-unmarked
		// numbered cell in its whole row and column; the flood stops here and does not pass
		// through numbered cells.
		_m_aCheckArea[idx] = 999;
		int _idx = (idx / m_wSquare) * m_wSquare;
		for (int x = idx % m_wSquare + 1; x < m_wSquare; x++)
		{
			if (_m_aCheckArea[_idx + x] == -1)
			{
				_m_aCheckArea[_idx + x] = 999;
			}
		}
		for (int x = idx % m_wSquare - 1; x >= 0; x--)
		{
			if (_m_aCheckArea[_idx + x] == -1)
			{
				_m_aCheckArea[_idx + x] = 999;
			}
		}
		_idx = idx % m_wSquare;
		for (int y = idx / m_wSquare + 1; y < m_hSquare; y++)
		{
			if (_m_aCheckArea[m_wSquare * y + _idx] == -1)
			{
				_m_aCheckArea[m_wSquare * y + _idx] = 999;
			}
		}
		for (int y = idx / m_wSquare - 1; y >= 0; y--)
		{
			if (_m_aCheckArea[m_wSquare * y + _idx] == -1)
			{
				_m_aCheckArea[m_wSquare * y + _idx] = 999;
			}
		}
		return;
	}
	
	// Only freshly labelled zero cells reach this recursion, since labelled, bomb and 999 cells
	// return above.
	if (idx % m_wSquare - 1 >= 0)
	{
		CheckSweetArea2(idx - 1, isZero);
	}
	if (idx % m_wSquare + 1 < m_wSquare)
	{
		CheckSweetArea2(idx + 1, isZero);
	}
	if (idx - m_wSquare >= 0)
	{
		CheckSweetArea2(idx - m_wSquare, isZero);
	}
	if (idx + m_wSquare < m_wSquare * m_hSquare)
	{
		CheckSweetArea2(idx + m_wSquare, isZero);
	}
}

public void CheckSweetArea3(int idx)
{
	if (_m_aCheckArea[idx] != -1)
	{
		return;
	}
	_m_aCheckArea[idx] = 999;
	if (idx % m_wSquare - 1 >= 0)
	{
		CheckSweetArea3(idx - 1);
	}
	if (idx % m_wSquare + 1 < m_wSquare)
	{
		CheckSweetArea3(idx + 1);
	}
	if (idx - m_wSquare >= 0)
	{
		CheckSweetArea3(idx - m_wSquare);
	}
	if (idx + m_wSquare < m_wSquare * m_hSquare)
	{
		CheckSweetArea3(idx + m_wSquare);
	}
}

public void CheckSweetArea(int idx)
{
	if (_m_aCheckArea[idx] >= 0)
	{
		return;
	}
	// Only -1 cells get here; any other value, including labels of earlier areas, stops the flood.
	_m_aCheckArea[idx] = m_cntSweetArea + 1;
	m_aaDataArea[m_cntSweetArea][m_aCntArea[m_cntSweetArea]] = idx;
	m_aCntArea[m_cntSweetArea]++;
	
	if (idx % m_wSquare - 1 >= 0)
	{
		CheckSweetArea(idx - 1);
	}
	if (idx % m_wSquare + 1 < m_wSquare)
	{
		CheckSweetArea(idx + 1);
	}
	if (idx - m_wSquare >= 0)
	{
		CheckSweetArea(idx - m_wSquare);
	}
	if (idx + m_wSquare < m_wSquare * m_hSquare)
	{
		CheckSweetArea(idx + m_wSquare);
	}
}


public int CheckAroundBombs(int x, int y)
{
	int r = 0;
	for (int j = 0; j < 3; j++)
	{
		for (int i = 0; i < 3; i++)
		{
			if (i == 1 && j == 1)
			{
				continue;
			}
			if (x + i - 1 < 0)
			{
				continue;
			}
			if (x + i - 1 >= m_wSquare)
			{
				continue;
			}
			if (y + j - 1 < 0)
			{
				continue;
			}
			if (y + j - 1 >= m_hSquare)
			{
				continue;
			}
			if (m_aaData[y + j - 1][x + i - 1] == 99)
			{
				r++;
			}
		}
	}
	return r;
}

public void AddAroundNumber(int x, int y)
{
	for (int j = 0; j < 3; j++)
	{
		for (int i = 0; i < 3; i++)
		{
			if (i == 1 && j == 1)
			{
				continue;
			}
			if (x + i - 1 < 0)
			{
				continue;
			}
			if (x + i - 1 >= m_wSquare)
			{
				continue;
			}
			if (y + j - 1 < 0)
			{
				continue;
			}
			if (y + j - 1 >= m_hSquare)
			{
				continue;
			}
			// Bombs hold 99 and are left unchanged, while counts never pass 8, so this test only
			// keeps bomb cells out.
			if (m_aaData[y + j - 1][x + i - 1] < 9)
			{
				m_aaData[y + j - 1][x + i - 1]++;
			}
		}
	}
}

}
