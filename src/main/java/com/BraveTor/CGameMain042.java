/*
 * Runs a pipe-swapping puzzle on an 11-by-8 grid. SetData builds a seeded level and shuffles its
 * movable cells. UpdateData redraws each cell from its openings after CheckWater floods the board
 * from a start cell. OnMessage lets the player drag one movable cell onto another: each drag is
 * previewed from a pre-drag copy, committed on release and recorded in a 100-step undo ring. The
 * level is won when the flood reaches every cell of type 2, which moves the Timer and UpdateFlag
 * state machine to its ending states.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain042 extends CGameMainBase
{
	CGameData042 m_cData = new CGameData042();

	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	int columnCount = 8;
	int rowCount = 11;
	CUiPic[][] m_aaPicBack = new CUiPic[rowCount][columnCount];
	CUiPic[][] m_aaPicPlum = new CUiPic[rowCount][columnCount];
	/**
	 * Working board, per cell: entries 0-3 are openings toward up, left, down and right (1 means
	 * open), entry 4 is the cell type (below 0 no pipe, above 0 fixed in place, 2 must be
	 * reached), and entry 5 is the flood mark written by CheckWater.
	 */
	int[][][] aaaData = new int[rowCount][columnCount][6];
	/**
	 * Board as it was when the drag started; every preview and the release restore from it, so at
	 * most one swap is ever applied per drag.
	 */
	int[][][] aaaData2 = new int[rowCount][columnCount][6];
	/**
	 * Shuffled start layout, used by restart and for deciding which cells may be dragged; swaps
	 * only exchange movable cells, so fixed cells stay where this layout puts them.
	 */
	int[][][] aaaData0 = new int[rowCount][columnCount][6];
	/**
	 * Undo ring of 100 snapshots, indexed by save count modulo 100.
	 */
	int[][][][] aaaaSave = new int[100][rowCount][columnCount][5];
	/**
	 * nowSave counts saves since the last reset (0 right after it); minSave is the oldest count
	 * the ring still holds.
	 */
	int nowSave, minSave;

	int m_cntLine = 0;

	Bitmap[] aBmpMain = new Bitmap[20];
	final static int aBmpMainId[] = { R.drawable.g039_000, R.drawable.g039_001, R.drawable.g039_002, R.drawable.g042_001,
			R.drawable.g042_002,// 0~4
			R.drawable.g042_010, R.drawable.g042_011, R.drawable.g042_012, R.drawable.g042_013,  R.drawable.g042_014, 
			R.drawable.bnt_back, R.drawable.bnt_back0, R.drawable.g042_020, 
			};

	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect aEffFocus[] = new CUiEffect[2];

	Bitmap bmpSquare = ImageHW.GetBmp(R.drawable.square_flah);

	/** {w0 w1 w2 w3  , pic, rotation} */
	int[][] pipeShapes = { { 1, 0, 0, 0, 0, 0 }, { 0, 1, 0, 0, 0, -90 }, { 0, 0, 1, 0, 0, 180 }, { 0, 0, 0, 1, 0, 90 }, {1, 0, 1, 0, 1, 0},
	{ 0, 1, 0, 1, 1, 90 }, { 1, 1, 0, 0, 2, 0 }, { 0, 1, 1, 0, 2, -90 }, { 0, 0, 1, 1, 2, 180 }, { 1, 0, 0, 1, 2, 90 }, {1, 1, 1, 0, 3, 0}, 
	{ 0, 1, 1, 1, 3, -90 }, { 1, 0, 1, 1, 3, 180 }, { 1, 1, 0, 1, 3, 90 }, { 1, 1, 1, 1, 4, 0}};

	int m_timePlayPre = -1;
	
	boolean isShowHelp = false;
	
	Point ptDown = new Point();
	Point ptSpace = new Point();
	/**
	 * Drag state: source column, source row, target column, target row; a source column of -1
	 * means no drag.
	 */
	int[] anSelect = new int[4];
	int[][] aaaDataSelect = new int[2][5];
	Point ptCheck = new Point();

	public CGameMain042()
	{
		m_picBack.SetBmp(R.drawable.back008);

		// Indices 0-4 are pipe pictures, 5-9 their flooded versions, and 10-12 backgrounds chosen
		// by cell type.
		for (int i = 0; i < 13; i++)
		{
			aBmpMain[i] = ImageHW.GetBmp(aBmpMainId[i]);
		}
		aBmpMain[19] = null;

		for (int j = 0; j < rowCount; j++)
		{
			for (int i = 0; i < columnCount; i++)
			{
				m_aaPicBack[j][i] = new CUiPic(R.drawable.bnt_back);
				// Cells are 60 px squares starting at y = 57, below the buttons and title.
				Add(m_aaPicBack[j][i], 0 + i * 60, 57 + j * 60);
				m_aaPicPlum[j][i] = new CUiPic(-1);
				Add(m_aaPicPlum[j][i], 0 + i * 60, 57 + j * 60);
			}
		}

		for (int j = 0; j < 2; j++)
		{
			aEffFocus[j] = new CUiEffect();
			Add(aEffFocus[j], 0, 0);
		}
		aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
		aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);

		for (int j = 0; j < 2; j++)
		{
			aPicSelect[j] = new CUiPic(-1);
		}
		Add(aPicSelect[0], 0, 0);
		// The pipe picture is a child of the background picture, so both follow the finger
		// together.
		aPicSelect[0].Add(aPicSelect[1], 0, 0);

		Add(m_cTitle, 89, 0);
		Add(btnRe, 392, 0);
		Add(btnPre, 2, 0);
	}

	/**
	 * Clears drag highlights and restores full opacity, so each preview dims only the current
	 * source and target.
	 */
	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aPicSelect[0].m_isShow = false;
		for (int j = 0; j < rowCount; j++)
		{
			for (int i = 0; i < columnCount; i++)
			{
				m_aaPicBack[j][i].m_alpha = 255;
				m_aaPicPlum[j][i].m_alpha = 255;
			}
		}
	}
	
	/**
	 * Swaps entries 0-4 of two cells but not the flood mark in entry 5, which CheckWater
	 * recomputes anyway.
	 */
	public void ChangeData(int[][][] aaa ,int xa, int ya, int xb, int yb)
	{
		for (int k = 0; k < 5; k++)
		{
			int t = aaa[ya][xa][k];
			aaa[ya][xa][k] = aaa[yb][xb][k];
			aaa[yb][xb][k] = t;
		}
	}
	
	@Override
	public boolean SetData()
	{
		if (m_flagDataRun == 0)
		{
			super.SetData();
			m_flagDataRun = 1;

			SetData0();
		}
		else if (m_flagDataRun > 100)
		{
			m_cData.CopyData(aaaData, aaaData0);
			
			UpdateData();
			
			nowSave = -1;
			
			anSelect[0] = -1;
			
			SaveData();
			
			m_flagDataRun = 0;
			isShowHelp = false;
			
			return true;
		}
		else
		{
			m_flagDataRun = 200;

			// The seed depends only on mode and level, so the same pair always yields the same
			// shuffled board.
			int level = CGV.levelSelect / CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + level);
			
					m_cntLine = CGV.modeSelect == 4 ? 4 : CGV.modeSelect + 1;
			
			m_cData.GetData(CGV.modeSelect + 2);
			
			m_cData.CopyData(aaaData0, m_cData.aaaData); 
			
			for (int j = 0; j < rowCount; j++)
			{
				for (int i = 0; i < columnCount; i++)
				{
					// Each movable cell is swapped with a random movable cell; the draw is skipped
					// if it lands on a fixed cell or on itself.
					if(aaaData0[j][i][4] > 0)continue; 
					
					int x = m_cData.Rand(columnCount);
					int y = m_cData.Rand(rowCount);
					
					if(aaaData0[y][x][4] > 0)continue;
					if(y == j && x == i)continue; 
					
					ChangeData(aaaData0, i, j, x, y);
				}
			}
		}
		return false;
	}
	
	public void SaveData()
	{
		nowSave ++;
		// Example: at nowSave 150 the ring holds counts 51 to 150, so minSave becomes 51 and slot
		// 50 is overwritten.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		
		int n = nowSave % 100;
		m_cData.CopyData(aaaaSave[n], aaaData);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	
	public void LoadData(int n)
	{
		// Undo right after a reset asks for -1 and is clamped back to 0.
		if(n < minSave)n = minSave;
		nowSave = n;
		
		n %= 100;
		m_cData.CopyData(aaaData, aaaaSave[n]);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	/** 检查循环路径数据；返回是否通路 */
	public boolean CheckWater()
	{
		// Flood marks: 0 means unreached, 1 reached but not yet expanded, 2 expanded.
		int x2, y2;
		for (int y = 0; y < rowCount; y++)
		{
			for (int x = 0; x < columnCount; x++)
			{
				aaaData[y][x][5] = 0;
			}
		}
		
		// 寻找通路和不通路
		aaaData[m_cData.aaEnd[0][1]][m_cData.aaEnd[0][0]][5] = 1;
		boolean isFind = true;
		// Repeats full scans until a scan adds no new mark, so reach spreads however the path
		// winds.
		while (isFind)
			{
			isFind = false;
			for (int y = 0; y < rowCount; y++)
			{
				for (int x = 0; x < columnCount; x++)
				{
					if(aaaData[y][x][5] != 1)continue;
					aaaData[y][x][5] = 2; // 循环周围4/4个方向，查看另外一方向是否通路
					for (int k = 0; k < 4; k++)
					{
						if(aaaData[y][x][k] == 0)continue; // 此处不通，不考虑，寻找下一个方向
						x2 = x;
						y2 = y;
						switch (k)
						{
							case 0 :
								y2--;
								break;

							case 1 :
								x2--;
								break;

							case 2 :
								y2++;
								break;

							case 3 :
								x2++;
								break;
						}
						if(x2 < 0 || y2 < 0 || x2 >= columnCount || y2 >= rowCount)continue; // 超出边界，寻找下一个方向
						if(aaaData[y2][x2][4] < 0)continue;// 这个地方不是管道，寻找下一个方向

						// 看此点检查方向的另一边可否和当前点相通
						if(aaaData[y2][x2][5] != 0)continue;// 此处的值已设定，寻找下一个方向
						// A neighbour joins only if its opening facing back is open; (k + 2) % 4
						// pairs up with down and left with right.
						if(aaaData[y2][x2][(k + 2)%4] == 1)
						{
							aaaData[y2][x2][5] = 1;
							isFind = true;
						}
					}
				}
			}
		}
		
		// True only if every cell of type 2 was reached; a board with no type-2 cell counts as
		// solved.
		for (int y = 0; y < rowCount; y++)
		{
			for (int x = 0; x < columnCount; x++)
			{
				if(aaaData[y][x][4] != 2)continue;
				
				if(aaaData[y][x][5] == 0)return false;
			}
		}
		
		return true;
	}
	
	public boolean UpdateData()
	{
		boolean r = CheckWater(); 
		for (int y = 0; y < rowCount; y++)
		{
			for (int x = 0; x < columnCount; x++)
			{
				if(aaaData[y][x][4] >= 0)
				{
					// Example: type 1 shows aBmpMain[11], and openings {1,0,1,0} match the fifth
					// table entry, giving picture 1 (or 6 once flooded) at rotation 0.
					m_aaPicBack[y][x].m_bmpArea = aBmpMain[aaaData[y][x][4] + 10]; // 10为空背景
					for (int i = 0; i < pipeShapes.length; i++)
					{
						int k = 0;
						for (k = 0; k < 4; k++)
						{
							if(aaaData[y][x][k] != pipeShapes[i][k])break; 
						}
						if(k >= 4)
						{
							m_aaPicPlum[y][x].m_bmpArea = aBmpMain[pipeShapes[i][4] + (aaaData[y][x][5] > 0 ? 5 : 0)];
							m_aaPicPlum[y][x].rotation = pipeShapes[i][5];
							break;
						}
					}
				}
				else
				{
					m_aaPicBack[y][x].m_bmpArea = aBmpMain[10]; // 10为空背景
					m_aaPicPlum[y][x].m_bmpArea = null;
				}
			}
		}
		return r;
	}
	
	public void UpdateFlag()
	{
		// Runs once per state change and sets how long the new state lasts; state 100 (play) gets
		// a practically endless span, and state 10000 also signals the outer game with 9999.
		if (m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;

			switch (m_flagMain)
			{
				case 1 :
					m_timeFlag = 100;
					break;
				case 100 :
					m_timeFlag = 10000000;
					break;
					
				case 10000 :
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					break;
			}

			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer()
	{
		// While a change is still pending, expiry is not checked, so each state's timer starts
		// fresh.
		if (m_flagMain != m_flagNext)
		{
			return;
		}
		int timeNow = m_ctimeFlag.Get();

		if (timeNow == m_timeFlag)
		{
			switch (m_flagMain)
			{
				case 1 :
					m_flagNext = 100;
					break;
				case 10000 :
					m_flagNext = 10001;
					break;
			}
		}
	}

	@Override
	public void OnPaint(Point pt)
	{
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
			aEffFocus[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x, m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x, m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptSpace.x,CGV.msgPt.y - ptSpace.y);
			 
		}
		else
		{
			if(aEffFocus[0].m_isShow)
			{
				aEffFocus[0].m_isShow = false;
				aEffFocus[1].m_isShow = false;
				aPicSelect[0].m_isShow = false;
			}
		}
		// Timer runs before UpdateFlag so a state it ends is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain > 0)
		{
			super.OnMessage(pt, message, p1, p2);

			if (message == -1)
			{
				isShowHelp = false;
			}

			
				// Undo steps back one snapshot, cancels any drag and returns to play.
				if (CGV.IsMouseDown(btnPre))
				{
					SetData0();
					LoadData(nowSave - 1);
					UpdateData();
					anSelect[0] = -1;
					m_flagMain = 100;
					m_flagNext = 100;
					CGameMain.SetFlag100();
				}
				else if (CGV.IsMouseDown(btnRe))
				{
					// Restart copies the start layout and resets the undo ring to it.
					SetData0();
					m_cData.CopyData(aaaData, aaaData0);
					nowSave = -1;
					SaveData();
					UpdateData();
					anSelect[0] = -1;
					m_flagMain = 100;
					m_flagNext = 100;
					CGameMain.SetFlag100();
				}
				else if (m_flagMain == 100)
				{
						int x = -1,y = -1;
						// Message 2 with no drag picks the movable cell under the finger and
						// remembers where inside it the finger landed.
						if(message == 2 && anSelect[0] < 0)
						{
							for(int j = 0; j < rowCount; j++)
							{
								for (int i = 0; i < columnCount; i++)
								{
									if(aaaData0[j][i][4] > 0)continue;
									if(CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 60, 60))
									{
										x = i;
										y = j;
										ptDown.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x , CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
										j = rowCount;
										break;
									}
								}
							}
						}
						else if(message == 1 && anSelect[0] >= 0)
						{
							// Example: grabbed 10,20 inside a cell and moved to 135,200, so the
							// tile corner is 125,180 and its centre 155,210 lies in column 2, row
							// 2.
							ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
							for(int j = 0; j < rowCount; j++)
							{
								for (int i = 0; i < columnCount; i++)
								{
									if(aaaData0[j][i][4] > 0)continue;
									if(CGV.IsInRect2(ptCheck.x + 30, ptCheck.y + 30, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 60, 60))
									{
										x = i;
										y = j;
										j = rowCount;
										break;
									}
								}
							}
						}
						if(x >= 0)
						{
							if(message == 2)
							{
								
							SetData0();
							anSelect[0] = x;
							anSelect[1] = y;
							anSelect[2] = x;
							anSelect[3] = y;
							
							// Snapshot so each later preview swaps from the untouched board.
							m_cData.CopyData(aaaData2, aaaData);
							
							for (int k = 0; k < 5; k++)
							{
								aaaDataSelect[0][k] = aaaData[y][x][k];
							}
							
							m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
							m_aaPicPlum[anSelect[1]][anSelect[0]].m_alpha = 128;

							aPicSelect[0].m_bmpArea = m_aaPicBack[y][x].m_bmpArea;
							aPicSelect[1].m_bmpArea = m_aaPicPlum[y][x].m_bmpArea;
							aPicSelect[1].rotation = m_aaPicPlum[y][x].rotation;
							aPicSelect[0].m_isShow = true;
							
							ptSpace.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
							}
							else if(message == 1)
							{
								if(anSelect[2] == x && anSelect[3] == y)return;
							
								// Undo the previous preview before applying the new one.
								m_cData.CopyData(aaaData, aaaData2);
								
								SetData0();
								
								anSelect[2] = x;
								anSelect[3] = y;
								
								aPicSelect[0].m_isShow = true;
								
								for (int k = 0; k < 5; k++)
								{
									aaaDataSelect[1][k] = aaaData[y][x][k];
								}

								m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
								m_aaPicPlum[anSelect[1]][anSelect[0]].m_alpha = 128;
								if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1])
								{
									m_aaPicBack[anSelect[3]][anSelect[2]].m_alpha = 128;
									m_aaPicPlum[anSelect[3]][anSelect[2]].m_alpha = 128;
									
									ChangeData(aaaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
								}
								UpdateData();
							}
					}
						
						// Message -1 commits: the swap is applied once to the restored board, and
						// a snapshot is saved only if the cell really moved.
						if(message == -1 && anSelect[0] >= 0)
						{
							SetData0();
							
							m_cData.CopyData(aaaData, aaaData2);
							if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1])
							{
								ChangeData(aaaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
								
								SaveData();
							}
							// A solved board starts the ending state.
							if(UpdateData())
							{
								m_flagNext = 10000;
							}
							anSelect[0] = -1;
						}
				}
		}
	}

}
