/*
 * Runs a line-routing puzzle on an 8-by-11 grid. Row 0 holds the line starts and the last row
 * holds the ends; the player drags interior cells to swap them until each line traces from its
 * start out past the bottom row. SetData builds a level over three successive calls. OnMessage
 * turns press, drag and release into a previewed swap, and UpdateData retraces the lines with
 * CheckFinish and picks each cell's bitmaps. Snapshots of the live grid back the drag preview, the
 * restart button and a 100-entry undo ring. OnPaint drives Timer and UpdateFlag, which step the
 * page state and pass a win to CGameMain.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain031 extends CGameMainBase
{

	CGameData031	m_cData			= new CGameData031();
	CUiButton		btnPre			= new CUiButton(R.drawable.btn_pre0,
											R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton		btnRe			= new CUiButton(R.drawable.btn_re0,
											R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	/**
	 * nowSave counts saves since the level started, beginning at 0. minSave is the oldest count
	 * still held in the 100-slot ring, and undo stops there.
	 */
	int				nowSave, minSave;

	/**
	 * MX columns by MY rows; only rows 1..MY-2 are shuffled, grabbed or swapped, so the start row
	 * 0 and the end row MY-1 stay fixed.
	 */
	int				MX				= 8;
	int				MY				= 11;

	CUiPic[][]		m_aaPicBack;
	CUiPic[][][]	m_aaaPicPlum;
	/**
	 * Live grid, indexed [row][column][layer][field]. Fields 0 and 1 are the two sides a segment
	 * opens to (0 up, 1 left, 2 down, 3 right, as CheckFinish steps), field 2 is the line id
	 * traced through it or -1, and field 3 is its shape column in m_aaBmpDataUse or -1. In row 0,
	 * layer 0 field 2 holds the start's line id.
	 */
	int[][][][]		m_aaaaData;
	/**
	 * Copy of the grid taken when a drag starts; every drag step and the drop rebuild the live
	 * grid from it, so preview swaps never pile up.
	 */
	int[][][][]		m_aaaaData2;
	/**
	 * Grid as it stood when the level began, copied back by the restart button.
	 */
	int[][][][]		m_aaaaData0;
	/**
	 * Undo ring of 100 grid snapshots; save number s lives in slot s % 100.
	 */
	int[][][][][]	m_aaaaaSave;

	/**
	 * Resource ids: row 0 is the plain set and rows 1..4 the sets for line ids 0..3; columns 0..5
	 * are segment shapes, 6 the start piece and 7 the end piece.
	 */
	int[][]			m_aaIdxDataBmp;
	int				m_cntLine		= 0;
	Bitmap[][]		m_aaBmpDataUse;				// 当前关卡对应的bmp素材

	/**
	 * [0] shows the grabbed cell's background and carries [1] and [2], one per path layer, as
	 * children so all three move together.
	 */
	CUiPic[]		aPicSelect		= new CUiPic[3];
	/**
	 * [0] marks the cell a drag started from, [1] the cell it would be swapped with.
	 */
	CUiEffect[]		aEffFocus		= new CUiEffect[2];
	Bitmap			bmpSquare		= ImageHW.GetBmp(R.drawable.square_flah);
	int				m_cntMove, m_nowMove;
	/**
	 * Values passed to m_cData.GetData, with -1 in every slot from m_cntLine upward.
	 */
	int[]			ar				= new int[4];
	int m_timePlayPre=-1;
	boolean isShowHelp=false;

	public CGameMain031()
	{
		m_aaaaaSave = new int[100][MY][MX][2][4];
		m_aaIdxDataBmp = new int[5][8];
		m_aaBmpDataUse = new Bitmap[5][8];
		m_aaPicBack = new CUiPic[MY][MX];
		m_aaaPicPlum = new CUiPic[MY][MX][2];
		m_aaaaData = new int[MY][MX][2][4];
		m_aaaaData2 = new int[MY][MX][2][4];
		m_aaaaData0 = new int[MY][MX][2][4];
		m_picBack.SetBmp(R.drawable.back008);
		m_aaIdxDataBmp[0][0] = R.drawable.pb0;
		m_aaIdxDataBmp[0][1] = R.drawable.pb1;
		m_aaIdxDataBmp[0][2] = R.drawable.pb2;
		m_aaIdxDataBmp[0][3] = R.drawable.pb3;
		m_aaIdxDataBmp[0][4] = R.drawable.pb4;
		m_aaIdxDataBmp[0][5] = R.drawable.pb5;
		m_aaIdxDataBmp[0][6] = -1;
		m_aaIdxDataBmp[0][7] = R.drawable.pbend;
		m_aaIdxDataBmp[1][0] = R.drawable.pg0;
		m_aaIdxDataBmp[1][1] = R.drawable.pg1;
		m_aaIdxDataBmp[1][2] = R.drawable.pg2;
		m_aaIdxDataBmp[1][3] = R.drawable.pg3;
		m_aaIdxDataBmp[1][4] = R.drawable.pg4;
		m_aaIdxDataBmp[1][5] = R.drawable.pg5;
		m_aaIdxDataBmp[1][6] = R.drawable.pgstart;
		m_aaIdxDataBmp[1][7] = R.drawable.pgend;
		m_aaIdxDataBmp[2][0] = R.drawable.pu0;
		m_aaIdxDataBmp[2][1] = R.drawable.pu1;
		m_aaIdxDataBmp[2][2] = R.drawable.pu2;
		m_aaIdxDataBmp[2][3] = R.drawable.pu3;
		m_aaIdxDataBmp[2][4] = R.drawable.pu4;
		m_aaIdxDataBmp[2][5] = R.drawable.pu5;
		m_aaIdxDataBmp[2][6] = R.drawable.pustart;
		m_aaIdxDataBmp[2][7] = R.drawable.puend;
		m_aaIdxDataBmp[3][0] = R.drawable.pr0;
		m_aaIdxDataBmp[3][1] = R.drawable.pr1;
		m_aaIdxDataBmp[3][2] = R.drawable.pr2;
		m_aaIdxDataBmp[3][3] = R.drawable.pr3;
		m_aaIdxDataBmp[3][4] = R.drawable.pr4;
		m_aaIdxDataBmp[3][5] = R.drawable.pr5;
		m_aaIdxDataBmp[3][6] = R.drawable.prstart;
		m_aaIdxDataBmp[3][7] = R.drawable.prend;
		m_aaIdxDataBmp[4][0] = R.drawable.py0;
		m_aaIdxDataBmp[4][1] = R.drawable.py1;
		m_aaIdxDataBmp[4][2] = R.drawable.py2;
		m_aaIdxDataBmp[4][3] = R.drawable.py3;
		m_aaIdxDataBmp[4][4] = R.drawable.py4;
		m_aaIdxDataBmp[4][5] = R.drawable.py5;
		m_aaIdxDataBmp[4][6] = R.drawable.pystart;
		m_aaIdxDataBmp[4][7] = R.drawable.pyend;

		for(int j = 0; j < 5; j++)
		{
			for(int i = 0; i < 8; i++)
			{
				m_aaBmpDataUse[j][i] = ImageHW.GetBmp(m_aaIdxDataBmp[j][i]);
			}
		}

		for(int j = 0; j < MY; j++)
		{
			for(int i = 0; i < MX; i++)
			{
				// Cells are 60 px squares below a 57 px header; the first and last rows use their
				// own background.
				m_aaPicBack[j][i] = new CUiPic((j == 0 || j == MY - 1)
						? R.drawable.bnt_back0 : R.drawable.bnt_back);
				Add(m_aaPicBack[j][i], 0 + i * 60, 57 + j * 60);
				// One picture per path layer, both placed at the cell's position.
				for(int k = 0; k < 2; k++)
				{
					m_aaaPicPlum[j][i][k] = new CUiPic(-1);
					Add(m_aaaPicPlum[j][i][k], 0 + i * 60, 57 + j * 60);
				}
			}
		}

		for(int j = 0; j < 2; j++)
		{
			aEffFocus[j] = new CUiEffect();
			Add(aEffFocus[j], 0, 0);
		}

		aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
		aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
		for(int j = 0; j < 3; j++)
		{
			aPicSelect[j] = new CUiPic(-1);
		}
		Add(aPicSelect[0], 0, 0);
		aPicSelect[0].Add(aPicSelect[1], 0, 0);
		aPicSelect[0].Add(aPicSelect[2], 0, 0);

		Add(m_cTitle, 89, 0);
		Add(btnRe, 392, 0);
		Add(btnPre, 2, 0);
	}

	@Override
	public boolean SetData()
	{
		// Callers repeat SetData until it returns true: flag 0 runs base setup and moves to 1, a
		// flag in 1..100 generates the grid and moves to 200, and the next call finishes setup and
		// resets the flag to 0.
		if(m_flagDataRun == 0)
		{
			super.SetData();
			m_flagDataRun = 1;
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			aPicSelect[0].m_isShow = false;
			return false;
		}
		else if(m_flagDataRun <= 100)
		{
			m_flagDataRun = 200;
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			// The seed depends only on mode and lv; mode 2 with lv 5 gives 20005.
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
			// Lines to route: mode 0 gives 1, mode 2 gives 3, modes 3 and 4 both give 4.
			m_cntLine = (CGV.modeSelect == 4 ? 4 : CGV.modeSelect + 1);

			// This local ar shadows the field; this.ar below is the field.
			int[] ar = new int[8];
			ar[1] = 1;
			ar[2] = 2;
			ar[3] = 3;
			ar[4] = 4;
			ar[5] = 5;
			ar[6] = 6;
			ar[7] = 7;

			CGV.RandArray(ar, MX, m_cData);
			for(int i = 0; i < 4; i++)
			{
				this.ar[i] = ar[i];
			}
			CGV.RandArray(this.ar, 4, m_cData);
			for(int i = m_cntLine; i < 4; i++)
			{
				this.ar[i] = -1;
			}
			// The first argument is lv + 4 capped at 10: lv 3 passes 7, lv 8 passes 10.
			m_cData.GetData(lv + 4 > 10 ? 10 : lv + 4, this.ar[0], this.ar[1], this.ar[2], this.ar[3]);

			// Copies the generated grid in; an empty layer gets -1 in fields 0, 1 and 3, so
			// UpdateData and CheckFinish skip it.
			for(int j = 0; j < MY; j++)
			{
				for(int i = 0; i < MX; i++)
				{
					int n = 0;
					for(int k = 0; k < 2; k++)
					{
						if(m_cData.m_aaaaData[j][i][k][0] < 0)
						{
							m_aaaaData[j][i][k][0] = -1;
							m_aaaaData[j][i][k][1] = -1;
							m_aaaaData[j][i][k][3] = -1;
						}
						else
						{
							if(n == 0)
							{
								m_aaaaData[j][i][k][0] = m_cData.m_aaaaData[j][i][k][0];
								m_aaaaData[j][i][k][1] = m_cData.m_aaaaData[j][i][k][1];
							}
							else
							{
								m_aaaaData[j][i][k][0] = m_cData.m_aaaaData[j][i][k][0] - n < 0 ? m_cData.m_aaaaData[j][i][k][0] + 4
										- n : m_cData.m_aaaaData[j][i][k][0] - n;
								m_aaaaData[j][i][k][1] = m_cData.m_aaaaData[j][i][k][1] - n < 0 ? m_cData.m_aaaaData[j][i][k][1] + 4
										- n : m_cData.m_aaaaData[j][i][k][1] - n;
							}
						}
					}
					// Only the start row keeps its line id from the generator; field 2 in later
					// rows is rebuilt by CheckFinish.
					if(j == 0)
					{
						m_aaaaData[j][i][0][2] = m_cData.m_aaaaData[j][i][0][2];
					}
				}
			}

			// Scrambles the interior: each interior cell swaps both layers with a random interior
			// cell. y falls in 1..MY-2, so start and end rows never move.
			for(int j = 1; j < MY - 1; j++)
			{
				for(int i = 0; i < MX; i++)
				{
					int x = m_cData.Rand(MX);
					int y = m_cData.Rand(MY - 2) + 1;
					if(y == j && x == i)
					{
						continue;
					}
					for(int k = 0; k < 2; k++)
					{
						for(int v = 0; v < 4; v++)
						{
							int n = m_aaaaData[j][i][k][v];
							m_aaaaData[j][i][k][v] = m_aaaaData[y][x][k][v];
							m_aaaaData[y][x][k][v] = n;
						}
					}
				}
			}
			m_nowMove = 0;
		}
		else
		{
			// Third call: colour the scrambled grid (an already solved grid sets the win state
			// here), snapshot it for restart, and start the undo history at save 0.
			UpdateData(true);
			// 关卡开始
			for(int j = 0; j < MY; j++)
			{
				for(int i = 0; i < MX; i++)
				{
					for(int k = 0; k < 2; k++)
					{
						for(int v = 0; v < 4; v++)
						{
							m_aaaaData0[j][i][k][v] = m_aaaaData[j][i][k][v];
						}
					}
				}
			}
			// SaveData raises nowSave to 0, which also resets minSave, so undo cannot reach an
			// earlier level.
			nowSave = -1;
			anSelect[0] = -1;
			SaveData();
			m_flagDataRun = 0;
			isShowHelp=false;
			return true;
		}
		return false;
	}

	public void SaveData()
	{
		nowSave++;
		// minSave is the oldest save number still kept. At nowSave 150, minSave is 51.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		// Save 100 overwrites slot 0, which minSave (then 1) already excludes.
		int n = nowSave % 100;

		for(int j = 0; j < MY; j++)
		{
			for(int i = 0; i < MX; i++)
			{
				for(int k = 0; k < 2; k++)
				{
					for(int v = 0; v < 4; v++)
					{
						m_aaaaaSave[n][j][i][k][v] = m_aaaaData[j][i][k][v];
					}
				}
			}
		}
		// The undo button gets flag 2 when no older save remains, 0 otherwise.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	public void LoadData(int n)
	{
		// Clamping makes undo at the oldest kept save reload that same save.
		if(n < minSave)
		{
			n = minSave;
		}

		nowSave = n;
		n = n % 100;

		for(int j = 0; j < MY; j++)
		{
			for(int i = 0; i < MX; i++)
			{
				// Alphas return to opaque in case a drag left cells half-transparent.
				m_aaPicBack[j][i].m_alpha = 0xFF;
				for(int k = 0; k < 2; k++)
				{
					m_aaaPicPlum[j][i][k].m_alpha = 0xFF;
					for(int v = 0; v < 4; v++)
					{
						m_aaaaData[j][i][k][v] = m_aaaaaSave[n][j][i][k][v];
					}
				}
			}
		}

		btnPre.SetFlag(nowSave != minSave ? 0 : 2);
	}

	// 想要完成
	public boolean CheckFinish()
	{
		// 找到上头
		int cntFinish = 0;
		// Traces each line id from 3 down to 0: find its start column in row 0, enter row 1 from
		// above, and follow the segments. A line counts only when the trace steps out below the
		// last row.
		for(int d = 3; d >= 0; d--)
		{
			int i = 0;
			for(i = 0; i < MX; i++)
			{
				if(m_aaaaData[0][i][0][2] == d)
				{
					break;
				}
			}
			if(i >= MX)
			{
				continue;
			}
			// lastD is the side of the current cell the trace entered through; 0 means from the
			// top.
			int x = i, y = 1, lastD = 0;
			int order = 0;
			while(true)
			{
				// Layer 0 is tried before layer 1. The matched layer gets field 2 = d, which
				// UpdateData uses for colour, and order becomes that segment's other end.
				if(m_aaaaData[y][x][0][0] == lastD || m_aaaaData[y][x][0][1] == lastD)
				{
					m_aaaaData[y][x][0][2] = d;
					if(m_aaaaData[y][x][0][0] == lastD)
					{
						order = m_aaaaData[y][x][0][1];
					}
					else
					{
						order = m_aaaaData[y][x][0][0];
					}
				}
				else if(m_aaaaData[y][x][1][0] == lastD || m_aaaaData[y][x][1][1] == lastD)
				{
					m_aaaaData[y][x][1][2] = d;
					if(m_aaaaData[y][x][1][0] == lastD)
					{
						order = m_aaaaData[y][x][1][1];
					}
					else
					{
						order = m_aaaaData[y][x][1][0];
					}
				}
				else
				{
					break;
				}
				// Step out through order and record the side entered in the next cell: leaving
				// down (2) enters the next cell at its top (0).
				switch(order)
				{
				case 0:
					y--;
					lastD = 2;
					break;
				case 1:
					x--;
					lastD = 3;
					break;
				case 2:
					y++;
					lastD = 0;
					break;
				default:
					x++;
					lastD = 1;
					break;
				}
				// Leaving the grid ends the trace. Going down from row MY-1 = 10 gives y = 11, the
				// only exit counted as finished below.
				if(x < 0 || y < 1 || x >= MX || y > MY - 1 || y > MY - 1)
				{
					break;
				}
			}
			if(y >= MY)
			{
				cntFinish++;
			}
		}
		// While isShowHelp is set, the level never counts as solved.
		return !isShowHelp && cntFinish == m_cntLine;
	}

	public void UpdateData()
	{
		UpdateData(false);
	}

	public void UpdateData(boolean isCheckFinish)
	{
		// 清空输出端
		for(int j = 1; j < MY; j++)
		{
			for(int i = 0; i < MX; i++)
			{
				for(int k = 0; k < 2; k++)
				{
					m_aaaaData[j][i][k][2] = -1;
				}
			}
		}

		// CheckFinish runs first and always, so path colours refresh even when isCheckFinish is
		// false; only setting the win state depends on the flag.
		if(CheckFinish()&&isCheckFinish)
		{
			m_flagNext = 10000;
		}

		for(int i = 0; i < MX; i++)
		{
			m_aaPicBack[0][i].SetEnable(true);
			if(m_aaaaData[0][i][0][2] >= 0)
			{
				// Line id 0..3 picks set 1..4; column 6 is the start piece.
				m_aaaPicPlum[0][i][0].m_bmpArea = m_aaBmpDataUse[m_aaaaData[0][i][0][2] + 1][6];
			}
			else
			{
				m_aaaPicPlum[0][i][0].m_bmpArea = null;
			}

			m_aaPicBack[MY - 1][i].SetEnable(true);
			// End row: no piece when layer 0 is empty, the line's set when a trace reached it,
			// otherwise the plain end piece.
			if(m_aaaaData[MY - 1][i][0][0] < 0)
			{
				m_aaaPicPlum[MY - 1][i][0].m_bmpArea = null;
			}
			else if(m_aaaaData[MY - 1][i][0][2] >= 0)
			{
				m_aaaPicPlum[MY - 1][i][0].m_bmpArea = m_aaBmpDataUse[m_aaaaData[MY - 1][i][0][2] + 1][7];
			}
			else
			{
				m_aaaPicPlum[MY - 1][i][0].m_bmpArea = m_aaBmpDataUse[0][7];
			}
		}

		for(int j = 1; j < MY - 1; j++)
		{
			for(int i = 0; i < MX; i++)
			{
				for(int k = 0; k < 2; k++)
				{
					if(m_aaaaData[j][i][k][0] < 0)
					{
						m_aaaaData[j][i][k][3] = -1;
						m_aaaPicPlum[j][i][k].m_bmpArea = null;
						continue;
					}
					int d;
					// Maps the unordered pair of open sides to a shape column: left-right 0,
					// up-down 1, left-down 2, up-right 3, down-right 4, up-left 5. Equal ends or
					// values outside 0..3 give -1.
					switch(m_aaaaData[j][i][k][0])
					{
					case 0:
						switch(m_aaaaData[j][i][k][1])
						{
						case 1:
							d = 5;
							break;
						case 2:
							d = 1;
							break;
						case 3:
							d = 3;
							break;
						default:
							d = -1;
							break;
						}
						break;
					case 1:
						switch(m_aaaaData[j][i][k][1])
						{
						case 0:
							d = 5;
							break;
						case 2:
							d = 2;
							break;
						case 3:
							d = 0;
							break;
						default:
							d = -1;
							break;
						}
						break;
					case 2:
						switch(m_aaaaData[j][i][k][1])
						{
						case 0:
							d = 1;
							break;
						case 1:
							d = 2;
							break;
						case 3:
							d = 4;
							break;
						default:
							d = -1;
							break;
						}
						break;
					case 3:
						switch(m_aaaaData[j][i][k][1])
						{
						case 0:
							d = 3;
							break;
						case 1:
							d = 0;
							break;
						case 2:
							d = 4;
							break;
						default:
							d = -1;
							break;
						}
						break;
					default:
						d = -1;
						break;
					}
					m_aaaaData[j][i][k][3] = d;
					if(d == -1)
					{
						m_aaaPicPlum[j][i][k].m_bmpArea = null;
						continue;
					}
					// The plain bitmap is set first and replaced by the traced line's set when
					// field 2 is set.
					m_aaaPicPlum[j][i][k].m_bmpArea = m_aaBmpDataUse[0][d];

					if(m_aaaaData[j][i][k][2] >= 0)
					{
						m_aaaPicPlum[j][i][k].m_bmpArea = m_aaBmpDataUse[m_aaaaData[j][i][k][2]
								+ 1][d];
					}
				}
			}
		}
	}

	public void UpdateFlag()
	{
		// Applies a pending state once: sets how long it lasts and restarts m_ctimeFlag. Entering
		// 200 counts a move; entering 10000 sets CGameMain.m_flagNext to 9999.
		if(m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				// 游戏页面
				m_timeFlag = 10000000;
				break;
			case 200:
				// 移动
				m_timeFlag = 333;
				m_nowMove++;
				break;
			case 10000:
				// 过关
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer()
	{
		// Acts only after UpdateFlag has applied the current state and m_ctimeFlag.Get() equals
		// m_timeFlag. Then 1 and 200 go to 100 (200 also rechecks for a win), and 10000 goes to
		// 10001.
		if(m_flagMain != m_flagNext)
		{
			return;
		}
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag)
		{
			return;
		}
		switch(m_flagMain)
		{
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			m_flagNext = 100;
			UpdateData(true);
			break;
		case 10000:
			m_flagNext = 10001;
			break;
		default:
			break;
		}
	}

	/**
	 * Drag state: [2],[3] are the column and row the drag started at, [0],[1] the targeted cell;
	 * [0] < 0 means no drag.
	 */
	int[] anSelect = new int[4];
	/**
	 * Both hold the pointer's offset inside the grabbed cell at press time.
	 */
	Point ptDown = new Point(), ptSpace = new Point();

	/**
	 * [1] holds the grabbed cell's two layers, [0] those of the current target.
	 */
	int[][][] aaaDataSelect = new int[2][2][4];

	@Override
	public void OnPaint(Point pt)
	{
		// aEffFocus[0] stays on the start cell, while [1] follows the target and hides when both
		// match; the dragged tile follows the pointer minus its grab offset.
		if(anSelect[0] >= 0)
		{
			aEffFocus[0].m_isShow = true;
			if(anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3])
			{
				aEffFocus[1].m_isShow = false;
			}
			else
			{
				aEffFocus[1].m_isShow = true;
			}
			aEffFocus[0].m_ptPos.set(	m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x,
									m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(	m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
									m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
		}
		else if(aEffFocus[0].m_isShow)
		{
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			aPicSelect[0].m_isShow = false;
		}
		// Timer runs before UpdateFlag, so a state it advances is applied in the same paint.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if(m_flagMain <= 0)
		{
			return;
		}
		super.OnMessage(pt, message, p1, p2);
		// Message -1, which also acts as the drop below, clears isShowHelp.
		if(message==-1){
			isShowHelp=false;
		}
		
		// Undo: step back one save (held at minSave by LoadData), drop any drag, and return to
		// state 100.
		if(CGV.IsMouseDown(btnPre))
		{
			LoadData(nowSave - 1);
			anSelect[0] = -1;
			UpdateData(true);
			anSelect[0] = -1;
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			aPicSelect[0].m_isShow = false;
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			return;
		}
		if(CGV.IsMouseDown(btnRe))
		{
			// 重新开始
			for(int j = 0; j < MY; j++)
			{
				for(int i = 0; i < MX; i++)
				{
					m_aaPicBack[j][i].m_alpha = 0xFF;
					for(int k = 0; k < 2; k++)
					{
						m_aaaPicPlum[j][i][k].m_alpha = 0xFF;
						for(int v = 0; v < 4; v++)
						{
							m_aaaaData[j][i][k][v] = m_aaaaData0[j][i][k][v];
						}
					}
				}
			}
			// Restart empties the undo history: SaveData makes this save 0 and minSave 0.
			nowSave = -1;
			SaveData();
			UpdateData(true);
			anSelect[0] = -1;
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			aPicSelect[0].m_isShow = false;
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			return;
		}
		// In state 100, message 2 grabs a cell, 1 drags it and -1 drops it.
		if(m_flagMain == 100)
		{
			int x = -1, y = -1;

			if(message == 2 && anSelect[0] < 0)
			{
				// Only interior rows can be grabbed; setting j = MY ends the outer loop once a
				// cell is hit.
				for(int j = 1; j < MY - 1; j++)
				{
					for(int i = 0; i < MX; i++)
					{
						if(CGV.IsInRect2(	pt.x,
											pt.y,
											m_aaPicBack[j][i].m_ptPos.x,
											m_aaPicBack[j][i].m_ptPos.y,
											60,
											60))
						{
							x = i;
							y = j;
							j = MY;
							break;
						}
					}
				}

				if(x >= 0)
				{
					ptDown.set(	CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
								CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
				}
			}
			else if(message == 1 && anSelect[0] >= 0)
			{
				Point ptCheck = new Point();
				// ptCheck is the dragged tile's top-left, and +30 tests its centre, so the target
				// is the cell under the middle of the 60 px tile. If the centre leaves the
				// interior, x stays -1 and the last target is kept.
				ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
				for(int j = 1; j < MY - 1; j++)
				{
					for(int i = 0; i < MX; i++)
					{
						if(CGV.IsInRect2(	ptCheck.x + 30,
											ptCheck.y + 30,
											m_aaPicBack[j][i].m_ptPos.x,
											m_aaPicBack[j][i].m_ptPos.y,
											60,
											60))
						{
							x = i;
							y = j;
							j = MY;
							break;
						}
					}
				}
			}

			if(x < 0)
			{
				// 无效选中
			}
			else if(message == 2)
			{
				// 记录选中,准备移动
				anSelect[0] = x;
				anSelect[1] = y;
				anSelect[2] = x;
				anSelect[3] = y;
				// Back up the whole grid; every drag step and the drop start again from this copy.
				for(int j = 0; j < MY; j++)
				{
					for(int i = 0; i < MX; i++)
					{
						for(int k = 0; k < 2; k++)
						{
							m_aaaPicPlum[j][i][k].m_alpha = 0xFF;
							for(int v = 0; v < 4; v++)
							{
								m_aaaaData2[j][i][k][v] = m_aaaaData[j][i][k][v];
							}
						}
					}
				}
				for(int k = 0; k < 2; k++)
				{
					for(int v = 0; v < 4; v++)
					{
						aaaDataSelect[1][k][v] = m_aaaaData[y][x][k][v];
					}
				}

				// 半透明显示
				m_aaaPicPlum[anSelect[3]][anSelect[2]][0].m_alpha = 0x80;
				m_aaaPicPlum[anSelect[3]][anSelect[2]][1].m_alpha = 0x80;

				// The dragged tile shows the plain shape bitmaps, not the line colour.
				aPicSelect[0].m_bmpArea = m_aaPicBack[y][x].m_bmpArea;
				if(m_aaaaData[y][x][0][3] == -1)
				{
					aPicSelect[1].m_bmpArea = null;
				}
				else
				{
					aPicSelect[1].m_bmpArea = m_aaBmpDataUse[0][m_aaaaData[y][x][0][3]];
				}
				if(m_aaaaData[y][x][1][3] == -1)
				{
					aPicSelect[2].m_bmpArea = null;
				}
				else
				{
					aPicSelect[2].m_bmpArea = m_aaBmpDataUse[0][m_aaaaData[y][x][1][3]];
				}
				aPicSelect[0].m_isShow = true;
				
				ptSpace.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x,CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
			}
			else if(message == 1)
			{
				// 取消半透明
				for(int j = 0; j < MY; j++)
				{
					for(int i = 0; i < MX; i++)
					{
						m_aaPicBack[j][i].m_alpha = 0xFF;
						for(int k = 0; k < 2; k++)
						{
							m_aaaPicPlum[j][i][k].m_alpha = 0xFF;
							for(int v = 0; v < 4; v++)
							{
								m_aaaaData[j][i][k][v] = m_aaaaData2[j][i][k][v];
							}
						}
					}
				}

				// 记录选中,准备移动
				anSelect[0] = x;
				anSelect[1] = y;

				// 半透明显示
				m_aaaPicPlum[anSelect[3]][anSelect[2]][0].m_alpha = 0x80;
				m_aaaPicPlum[anSelect[3]][anSelect[2]][1].m_alpha = 0x80;
				// Record the target's contents, then preview the swap in the live grid; UpdateData
				// without the win check recolours the lines for the preview.
				for(int k = 0; k < 2; k++)
				{
					for(int v = 0; v < 4; v++)
					{
						aaaDataSelect[0][k][v] = m_aaaaData[y][x][k][v];
					}
				}
				if(anSelect[0] == anSelect[2] && anSelect[3] == anSelect[1])
				{
					// 没有移动
				}
				else
				{
					m_aaaPicPlum[anSelect[1]][anSelect[0]][0].m_alpha = 0x80;
					m_aaaPicPlum[anSelect[1]][anSelect[0]][1].m_alpha = 0x80;
					for(int k = 0; k < 2; k++)
					{
						for(int v = 0; v < 4; v++)
						{
							m_aaaaData[anSelect[3]][anSelect[2]][k][v] = aaaDataSelect[0][k][v];
							m_aaaaData[anSelect[1]][anSelect[0]][k][v] = aaaDataSelect[1][k][v];
						}
					}
				}
				UpdateData();
				
			}
			if(message == -1)
			{
				// Drop: rebuild from the backup and apply the swap once more. It is saved only
				// when the target differs from the start, so a drop in place adds no undo step;
				// the win check then runs on the final grid.
				if(anSelect[0] >= 0)
				{
					// 移动,取消选中
					for(int j = 0; j < MY; j++)
					{
						for(int i = 0; i < MX; i++)
						{
							m_aaPicBack[j][i].m_alpha = 0xFF;
							for(int k = 0; k < 2; k++)
							{
								m_aaaPicPlum[j][i][k].m_alpha = 0xFF;
								for(int v = 0; v < 4; v++)
								{
									m_aaaaData[j][i][k][v] = m_aaaaData2[j][i][k][v];
								}
							}
						}
					}
					if(anSelect[0] == anSelect[2] && anSelect[3] == anSelect[1])
					{
						// 没有移动
					}
					else
					{
						for(int k = 0; k < 2; k++)
						{
							for(int v = 0; v < 4; v++)
							{
								m_aaaaData[anSelect[3]][anSelect[2]][k][v] = aaaDataSelect[0][k][v];
								m_aaaaData[anSelect[1]][anSelect[0]][k][v] = aaaDataSelect[1][k][v];
							}
						}
						SaveData();
					}
					UpdateData(true);
					anSelect[0] = -1;
					aEffFocus[0].m_isShow = false;
					aEffFocus[1].m_isShow = false;
					aPicSelect[0].m_isShow = false;
				}
			}
		}
	}

}
