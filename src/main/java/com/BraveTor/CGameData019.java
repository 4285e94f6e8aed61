/*
 * Builds a seeded maze-like grid for a puzzle level. Two 256-entry tables, shuffled from a seed by
 * _SetRandSeed, feed Rand, and every random choice in GetData comes from Rand, so the same seed
 * and CGV selections reproduce the same grid. GetData fills aaData in three passes: a main path
 * from the top row to the bottom row with backtracking, then side branches grown from untouched
 * odd cells until they meet a drawn cell, then a pass that moves links around odd cells that match
 * fixed neighbour patterns. The constructor seeds with 0; calling SetRandSeed before GetData picks
 * another layout.
 */
package com.BraveTor;

import android.graphics.Point;

public class CGameData019
{
	/**
	 * idx256 is the index of the last table entry handed out; -1 means the next Rand reads entry
	 * 0.
	 */
	int m_nSeed = 0, idx256 = -1;
	/**
	 * ar256 supplies the low byte of each draw, and ar256_10 adds a high byte only for ranges of
	 * 256 or more. Both stay permutations of 0..255, since they start as rotations and only swaps
	 * follow.
	 */
	int[] ar256 = new int[256];
	int[] ar256_10 = new int[256];
	int MBOX = 8;

	public CGameData019()
	{
		// These sizes bound the inputs. GetData touches rows and columns up to nH+1 and nW+1, so
		// both must be at most 98. The as_ arrays hold up to 990 segments, and arData needs
		// (nW/2)*(nH/2) entries.
		aaData = new int[100][100];
        ptStart = new Point();
        ptEnd = new Point();
        this.cntSquare = 0;
        this.af = new int[4];
        this.ar = new int[4];
        this.as_n = new int[1000];
        this.as_f = new int[1000];
        this.as_x = new int[1000];
        this.as_y = new int[1000];
        this.as_cntSquare = new int[1000];
        this.as_set_use = new int[1000];
        this.arData = new int[10000];
        SetRandSeed(0);
	}

	public void	SetRandSeed(int nSeed)
	{
		_SetRandSeed(nSeed, true);
	}

	/**
	 * With isNewSeed true, rebuilds both tables from nSeed and sets m_nSeed to |nSeed| modulo
	 * 2^23. With false, it keeps the current tables, does not read nSeed and advances m_nSeed by
	 * one, so the shuffle below mixes the tables further. In both cases idx256 restarts at -1.
	 */
	public void	_SetRandSeed(int nSeed, boolean isNewSeed)
	{
		int i, r, n;

		if(isNewSeed)
		{
			if(nSeed<0) nSeed=-nSeed;

			// gameSelect 0 uses an ascending rotation ((i+seed)%256). Any other mode adds
			// levelSelect*1473 to the seed and uses a descending rotation, e.g. seed 0 gives
			// ar256[1]=255.
			if(CGV.gameSelect == 0)
			{
				for(i=0; i<256; i++)
				{
					ar256[i] = (i+nSeed)%256;
					ar256_10[i] = (i+nSeed)%256;
				}
			}
			else
			{
				nSeed += CGV.levelSelect * 1473;
				for(i=0; i<256; i++)
				{
					ar256[i] = (256-i+nSeed)%256;
					ar256_10[i] = (256-i+nSeed)%256;
				}
			}
		}
		m_nSeed = ((isNewSeed)?Math.abs(nSeed):(m_nSeed+1))%8388608;

		// Each swap partner r comes from i, the previous r, the current ar256[i] and m_nSeed. A
		// second r, also computed from ar256[i], picks the partner for ar256_10[i]. Math.abs keeps
		// r non-negative when (ar256[i]+1)*m_nSeed overflows int, since m_nSeed can reach 2^23-1.
		for(i=0, r=0; i<256; i++)
		{
			n = i+r + r%73 +r%13;
			r = Math.abs(((r%2==0)?(ar256[i] + m_nSeed + 1):((ar256[i] + 1)*m_nSeed)) + n) % 256;
			int t = ar256[i];
			ar256[i] = ar256[r];
			ar256[r] = t;

			n = i+r + r%93 +r%11;
			r = Math.abs(((r%2==0)?(ar256[i] + m_nSeed + 2):((ar256[i] + 2)*m_nSeed)) + n) % 256;
			t = ar256_10[i];
			ar256_10[i] = ar256_10[r];
			ar256_10[r] = t;
		}
		idx256 = -1;
	}

	/**
	 * Returns 0..nRange-1, and nRange must be positive or the modulo throws. Below 256 it uses one
	 * byte, e.g. entry 13 with nRange 4 gives 1. Otherwise it combines both tables into 0..65535
	 * before the modulo.
	 */
	public int	Rand(int nRange)
	{
		if(idx256==255)
		{
			// After 256 draws the tables are reshuffled in continuation mode; only the current
			// tables and m_nSeed+1 shape the result.
			_SetRandSeed( ar256[255]+ar256_10[255]*256+ar256[254]*256*256, false);
		}

		idx256++;

		if(nRange <256)
			return Math.abs(ar256[idx256])%nRange;
		return (Math.abs(ar256[idx256])+Math.abs(ar256_10[idx256])*256)%nRange;
	}

	/**
	 * Indexed [row][column]. Odd-odd cells start at -1 and all others at 0. Positive values are
	 * drawn cells: main-path segment numbers from 1, 999 for a branch being drawn, 990 for a
	 * joined branch, and 991 for links set in the last pass.
	 */
	int[][] aaData;

	int hFinal, wFinal;

    Point ptStart;
    Point ptEnd;
    /**
     * Cells claimed by main-path segments (2n per segment). It is used to reject paths with
     * nW*nH/2 cells or more, or with fewer than nW+nH.
     */
    int cntSquare;

    /**
     * af holds the allowed step count per direction (0 up, 1 left, 2 down, 3 right), and ar holds
     * a shuffled order for trying them.
     */
    int[] af;
    int[] ar;
    /**
     * Per-slot segment history: length, direction, start column and row, cells counted, and how
     * often the slot was redrawn after a dead end.
     */
    int[] as_n;
    int[] as_f;
    int[] as_x;
    int[] as_y;
    int[] as_cntSquare;
    int[] as_set_use;

    /**
     * Odd-cell indices; index c maps to column 2*(c%(nW/2))+1 and row 2*(c/(nW/2))+1.
     */
    int[] arData;
	/**
	 * Rows stay odd along the path, so the exit test y == nH-2*n only fires for odd nH. The
	 * examples below use nW=nH=11.
	 */
	public void	GetData(int nW, int nH)
	{
		int i, n, n2;

		wFinal = nW;
		hFinal = nH;
		ptEnd.set(-1, -1);

		for(i=0; i<4; i++)
		{
			this.ar[i] = i;
		}
		for(i=0; i<nW/2*(nH/2); i++)
		{
			arData[i] = i;
		}

		// cnt is forced to 990 whenever an attempt fails, which clears the grid and starts the
		// path again.
		int cnt = 1000;
		while(cnt>=990)
		{
			////1. 전체배열 지우기
			for(int j=0; j<nH+2; j++)
			{
				for(i=0; i<nW+2; i++)
				{
					if((j%2 ==1) &&(i%2 ==1))
					{
						this.aaData[j][i] = -1;
					}
					else
					{
						this.aaData[j][i] = 0;
					}
				}
			}

			for(i=0; i<1000; i++)
			{
				this.as_set_use[i] = 0;
			}

			cnt = 0;
			////2. 첫 경로 생성
			ptStart.y = 0;
			// Start at an odd column of the top row; with nW=11, Rand(5) gives x in 1,3,...,9. y
			// starts at -1 so the first downward segment writes rows 0..2n-1.
			ptStart.x = 2*Rand(nW/2)+1;
			int	x = ptStart.x;
			int	y = ptStart.y - 1;
			this.cntSquare = 0;
			int f = 2;	//길의 방향(0= 위 1= 왼쪽 2= 아래 3= 오른쪽)
			n = 1;	//n번째로 그려진 모서리 길이

			while(true)
			{
				if(this.as_set_use[cnt]>=4)
				{
					cnt = 990;
					break;
				}
				// The start is recorded before drawing so backtracking can redraw the segment. Its
				// cells get cnt after the increment, so each cell value is its slot+1.
				this.as_n[cnt] = n;
				this.as_f[cnt] = f;
				this.as_x[cnt] = x;
				this.as_y[cnt] = y;
				cnt ++;
				if(cnt>=990) break;
				this.cntSquare += 2*n;
				this.as_cntSquare[cnt] = 2*n;
				if(cntSquare>=nW*nH/2)
				{
					cnt = 990;
					break;
				}

				switch(f)
				{
				case 0:		//위로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[--y][x] = cnt;
					}
					break;
				case 1:		//왼쪽으로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][--x] = cnt;
					}
					break;
				case 2:		//아래로 뻗어가는 길
					// Exit case: with nH=11, y=7 and n=2, it draws rows 8 and 9, then row 10
					// (nH-1), and records ptEnd.
					if(y == nH-2*n)
					{	//마지막일때
						for(i=0; i<2*(n-1); i++)
						{
							this.aaData[++y][x] = cnt;
						}
						this.aaData[++y][x] = cnt;
						ptEnd.set(x, y);
					}
					else
					{
						for(i=0; i<2*n; i++)
						{
							this.aaData[++y][x] = cnt;
						}
					}
					break;
				case 3:		//오른쪽으로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][++x] = cnt;
					}
					break;
				}

				// Done; a path shorter than nW+nH cells forces a restart.
				if(ptEnd.x>0)
				{
					if(this.cntSquare < nW+nH)
					{
						cnt = 990;
					}
					break;	//다 만듦
				}

				////경로 길이 지정///
				this.af[0] = y/2;
				this.af[1] = x/2;
				this.af[2] = (cntSquare<nW+nH)?((nH-y-1)/2):((nH-y)/2);
				this.af[3] = (nW-x-1)/2;

				for(i=0; i<4; i++)
				{
					// The current direction and its reverse are barred, so each segment turns;
					// lengths are capped at nW/4.
					if((i==f) || ((i+2)%4==f))
					{
						this.af[i] = 0;
					}
					else if(this.af[i] > nW/4)
					{
						this.af[i] = nW/4;
					}
					n = Rand(4);
					if(n != i)
					{
						int t = this.ar[i];
						this.ar[i] = this.ar[n];
						this.ar[n] = t;
					}
				}

				// pick a free direction and a random length
				n2 = 0;
				// In shuffled order, each direction is shortened to the steps before the first
				// drawn cell two, four, ... cells ahead, so the path never meets itself. The first
				// direction with room wins, with length Rand(af)+1 in 1..af. n2 counts blocked
				// directions, and 4 means a dead end.
				for(i=0; i<4 && n2!=4; i++)
				{
					n = this.ar[i];
					if(this.af[n] == 0)
					{
						n2++;
					}
					else if(this.af[n] > 0)
					{
						switch(n)
						{
						case 0:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y-(j+1)*2][x]>0)
								{
									this.af[n] = j;
									break;
								}
							}
							break;
						case 1:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y][x-(j+1)*2]>0)
								{
									this.af[n] = j;
									break;
								}
							}
							break;
						case 2:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[(j+1)*2+y][x]>0)
								{
									this.af[n] = j;
									break;
								}
							}
							break;
						case 3:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y][(j+1)*2+x]>0)
								{
									this.af[n] = j;
									break;
								}
							}
							break;
						}
						if(this.af[n] != 0)
						{
							f = n;
							n = Rand(this.af[n])+1;
							break;
						}
						n2++;
					}
				}

				// Dead end: erase the last two segments (values cnt-1 and cnt) and take back their
				// cell counts. Then reload the earlier slot so the loop redraws it and picks a new
				// turn; its as_set_use grows, and at 4 the attempt restarts.
				if(n2 == 4)	//막힘
				{
					////경로 되돌리기///
					for(int j=1; j<nH-1; j++)
					{
						for(i=1; i<nW-1; i++)
						{
							if(this.aaData[j][i]>=cnt-1)
							{
								if((j%2 ==1) &&(i%2 ==1))
								{
									this.aaData[j][i] = -1;
								}
								else
								{
									this.aaData[j][i] = 0;
								}
							}
						}
					}
					///사각형 지우기///
					this.cntSquare -= this.as_cntSquare[cnt];
					this.as_set_use[cnt] = 0;
					cnt--;
					this.cntSquare -= this.as_cntSquare[cnt];
					this.as_set_use[cnt] = 0;
					cnt--;
					///이전 사각형 찾기///
					n = this.as_n[cnt];
					f = this.as_f[cnt];
					x = this.as_x[cnt];
					y = this.as_y[cnt];
					this.as_set_use[cnt]++;
				}
			}
		}

		// shuffle the cell order for the side branches
		for(i=0; i<nW/2*(nH/2); i++)
		{
			// Random order in which odd cells are tried as branch seeds.
			n = Rand(nW/2*(nH/2));
			if(i != n)
			{
				int t = arData[i];
				arData[i] = arData[n];
				arData[n] = t;
			}
		}

		// grow side branches from empty cells until they join an existing path
		int k = 0;
		while(true)
		{
			int x = 2* (arData[k] % (nW/2)) + 1;
			int y = 2* (arData[k] / (nW/2)) + 1;

			if(k >= nW/2*(nH/2))
			{
				break;	////다 생성시 종료
			}
			k++;
			// Skip cells already drawn or next to a drawn cell.
			if(this.aaData[y][x] > 0) continue;
			n = 0;
			if( ((y>1) && (this.aaData[y-1][x]>0)) || ((x>1) && (this.aaData[y][x-1]>0)) || ((y<nH-2) && (this.aaData[y+1][x]>0)) || ((x<nW-2) && (this.aaData[y][x+1]>0)) )
			{
				continue;
			}

			// f=-1 bars no direction on the first step; joined records whether the branch reached
			// a cell drawn before it.
			int f = -1;
			int joined = 0;
			while(true)
			{
				this.af[0] = y/2;
				this.af[1] = x/2;
				this.af[2] = (nH-y-1)/2;
				this.af[3] = (nW-x-1)/2;
				for(i=0; i<4; i++)
				{
					if((i==f) || ((i+2)%4==f))
					{
						this.af[i] = 0;
					}
					else if(this.af[i] > nW/4)
					{
						this.af[i] = nW/4;
					}
					n = Rand(4);
					if(n != i)
					{
						int t = this.ar[i];
						this.ar[i] = this.ar[n];
						this.ar[n] = t;
					}
				}

				n2 = 0;
				for(i=0; i<4 && n2!=4; i++)
				{
					n = this.ar[i];
					if(this.af[n] == 0)
					{
						n2++;
					}
					else if(this.af[n] > 0)
					{
						switch(n)
						{
						case 0:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y-(j+1)*2][x]>0)
								{
									// Unlike the main path, the length counts the drawn cell
									// itself, so the branch can step onto it.
									this.af[n] = j+1;
									break;
								}
							}
							break;
						case 1:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y][x-(j+1)*2]>0)
								{
									this.af[n] = j+1;
									break;
								}
							}
							break;
						case 2:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[(j+1)*2+y][x]>0)
								{
									this.af[n] = j+1;
									break;
								}
							}
							break;
						case 3:
							for(int j=0; j<this.af[n]; j++)
							{
								if(this.aaData[y][(j+1)*2+x]>0)
								{
									this.af[n] = j+1;
									break;
								}
							}
							break;
						}
						if(this.af[n] != 0)
						{
							f = n;
							n = Rand(this.af[n])+1;
							break;
						}
						n2++;
					}
				}

				if(n2 == 4)
				{
					break;
				}
				// Cells are marked 999 while moving. The branch stops at the border (not joined)
				// or on entering a positive cell, which counts as joined unless it is this
				// branch's own 999. If all 2n cells are drawn, n stays nonzero and the loop turns
				// and continues.
				switch(f)
				{
				case 0:		//위로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][x] = 999;
						y--;
						if(y==0)
						{
							n = 0;	////벽에 막힘
							break;
						}
						if(this.aaData[y][x]>0)
						{
							if(this.aaData[y][x] != 999) joined = 1;	////이미 덧그린 빈공간과 만남
							n = 0;
							break;
						}
					}
					break;
				case 1:		//왼쪽으로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][x] = 999;
						x--;
						if(x==0)
						{
							n = 0;	////벽에 막힘
							break;
						}
						if(this.aaData[y][x]>0)
						{
							if(this.aaData[y][x] != 999) joined = 1;	////이미 덧그린 빈공간과 만남
							n = 0;
							break;
						}
					}
					break;
				case 2:		//아래로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][x] = 999;
						y++;
						if(y==nH-1)
						{
							n = 0;	////벽에 막힘
							break;
						}
						if(this.aaData[y][x]>0)
						{
							if(this.aaData[y][x] != 999) joined = 1;	////이미 덧그린 빈공간과 만남
							n = 0;
							break;
						}
					}
					break;
				case 3:		//오른쪽으로 뻗어가는 길
					for(i=0; i<2*n; i++)
					{
						this.aaData[y][x] = 999;
						x++;
						if(x==nW-1)
						{
							n = 0;	////벽에 막힘
							break;
						}
						if(this.aaData[y][x]>0)
						{
							if(this.aaData[y][x] != 999) joined = 1;	////이미 덧그린 빈공간과 만남
							n = 0;
							break;
						}
					}
					break;
				}

				if(this.aaData[y][x]>0)
				{
					y = y+1-1;
				}
				if(n == 0)
				{
					if(joined == 0)
					{
						// not joined to a path: erase the branch and retry this cell
						k--;
						for(int j=0; j<nH; j++)
						{
							for(i=0; i<nW; i++)
							{
								if(this.aaData[j][i] == 999)
								{
									this.aaData[j][i] = ((j%2 ==1) &&(i%2 ==1))?-1:0;
								}
							}
						}
						break;
					}
					// Commit as 990 so later branches can join this one.
					for(int j=0; j<nH; j++)
					{
						for(i=0; i<nW; i++)
						{
							if(this.aaData[j][i] == 999)
							{
								this.aaData[j][i] = 990;
							}
						}
					}
					break;
				}
			}
		}

		// break walls that close off cells around each pillar
		for(int j=1; j<nH-1; j+=2)
		{
			// Visit each interior odd-odd cell; its up, left, down and right neighbours select the
			// pattern.
			for(i=1; i<nW-1; i+=2)
			{
/////1 두개막기
if(	(this.aaData[j-1][i] == 0) &&
					(this.aaData[j][i-1] == 0) &&
					(this.aaData[j+1][i] == 0) &&
					(this.aaData[j][i+1] > 0)
						)
{
	// Only the right side is drawn: while the same shape repeats down the column, mark the cell
	// between the two odd cells 991 and clear the right side of the lower one.
	n = j + 2;
	while(n<nH-1)
	{
		if((	(this.aaData[n][i-1] == 0) &&
				(this.aaData[n+1][i] == 0)&&
				(this.aaData[n][i+1] > 0)))
		{
			this.aaData[n-1][i] = 991;
			this.aaData[n][i+1] = 0;
			n += 2;
		}
		else
		{
			break;
		}
	}
}

/////1 대각막기(오른쪽아래)
if(	(this.aaData[j-1][i] == 0) &&
					(this.aaData[j][i-1] > 0) &&
					(this.aaData[j+1][i] == 0) &&
					(this.aaData[j][i+1] == 0)
						)
{
	// Mirror of the previous case, with only the left side drawn.
	n = j + 2;
	while(n<nH-1)
	{
		if((	(this.aaData[n][i-1] > 0) &&
				(this.aaData[n+1][i] == 0)&&
				(this.aaData[n][i+1] == 0)))
		{
			this.aaData[n-1][i] = 991;
			this.aaData[n][i-1] = 0;
			n += 2;
		}
		else
		{
			break;
		}
	}
}

/////1 대각막기(왼쪽위)
if(	(this.aaData[j-1][i] > 0) &&
					(this.aaData[j][i-1] == 0) &&
					(this.aaData[j+1][i] == 0) &&
					(this.aaData[j][i+1] == 0)
						)
{
	// Only the up side is drawn: along the row, mark the horizontal link 991 and clear the up side
	// of the next odd cell.
	n = i + 2;
	while(n<nW-1)
	{
		if((	(this.aaData[j-1][n] > 0) &&
				(this.aaData[j+1][n] == 0)&&
				(this.aaData[j][n+1] == 0)))
		{
			this.aaData[j][n-1] = 991;
			this.aaData[j-1][n] = 0;
			n += 2;
		}
		else
		{
			break;
		}
	}
}

/////1 대각막기(오른쪽위)
if(	(this.aaData[j-1][i] == 0) &&
					(this.aaData[j][i-1] == 0) &&
					(this.aaData[j+1][i] > 0) &&
					(this.aaData[j][i+1] == 0)
						)
{
	// Only the down side is drawn: same walk along the row, clearing the down side.
	n = i + 2;
	while(n<nW-1)
	{
		if((	(this.aaData[j-1][n] == 0) &&
				(this.aaData[j+1][n] > 0)&&
				(this.aaData[j][n+1] == 0)))
		{
			this.aaData[j][n-1] = 991;
			this.aaData[j+1][n] = 0;
			n += 2;
		}
		else
		{
			break;
		}
	}
}
// Up and down are clear while the cells left, right and two rows away are drawn: mark up 991 and
// clear left. The bounds keep the ±2 lookups in range.
if( (i>=3)&&(j>=3)&&(j<nH-3)&&
					(this.aaData[j-1][i] == 0) &&
					(this.aaData[j+1][i] == 0)&&
					(this.aaData[j][i+1] > 0)&&
					(this.aaData[j-2][i+1] > 0) &&
					(this.aaData[j+2][i+1] > 0)&&
					(this.aaData[j][i-1] > 0)&&
					(this.aaData[j-2][i-1] > 0) &&
					(this.aaData[j+2][i-1] > 0)&&
					(this.aaData[j-1][i-2] > 0)&&
					(this.aaData[j+1][i-2] > 0)
					)
{
	this.aaData[j-1][i] = 991;
	this.aaData[j][i-1] = 0;
}

// Same shape mirrored: mark up 991 and clear right.
if((i<nW-3)&&(j>=3)&&(j<nH-3)&&
					(this.aaData[j-1][i] == 0) &&
					(this.aaData[j+1][i] == 0)&&
					(this.aaData[j][i-1] > 0)&&
					(this.aaData[j-2][i-1] > 0) &&
					(this.aaData[j+2][i-1] > 0)&&
					(this.aaData[j][i+1] > 0)&&
					(this.aaData[j-2][i+1] > 0) &&
					(this.aaData[j+2][i+1] > 0)&&
					(this.aaData[j-1][i+2] > 0)&&
					(this.aaData[j+1][i+2] > 0)
					)
{
	this.aaData[j-1][i] = 991;
	this.aaData[j][i+1] = 0;
}

// Left and right are clear with drawn cells above and below: mark left 991 and clear up.
if((j>=3)&&(i>=3)&&(i<nW-3)&&
					(this.aaData[j][i-1] == 0) &&
					(this.aaData[j][i+1] == 0)&&
					(this.aaData[j+1][i] > 0)&&
					(this.aaData[j+1][i-2] > 0) &&
					(this.aaData[j+1][i+2] > 0)&&
					(this.aaData[j-1][i] > 0)&&
					(this.aaData[j-1][i-2] > 0) &&
					(this.aaData[j-1][i+2] > 0)&&
					(this.aaData[j-2][i-1] > 0)&&
					(this.aaData[j-2][i+1] > 0)
					)
{
	this.aaData[j][i-1] = 991;
	this.aaData[j-1][i] = 0;
}

// Same shape facing down: mark left 991 and clear down.
if((j<nH-3)&&(i>=3)&&(i<nW-3)&&
					(this.aaData[j][i-1] == 0) &&
					(this.aaData[j][i+1] == 0)&&
					(this.aaData[j-1][i] > 0)&&
					(this.aaData[j-1][i-2] > 0) &&
					(this.aaData[j-1][i+2] > 0)&&
					(this.aaData[j+1][i] > 0)&&
					(this.aaData[j+1][i-2] > 0) &&
					(this.aaData[j+1][i+2] > 0)&&
					(this.aaData[j+2][i-1] > 0)&&
					(this.aaData[j+2][i+1] > 0)
					)
{
	this.aaData[j][i-1] = 991;
	this.aaData[j+1][i] = 0;
}

			}
		}
	}

}
