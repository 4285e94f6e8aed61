/*
 * Generates and runs a path-retracing number puzzle. A seeded random walk over a grid raises the
 * count of each cell it enters. The player starts where the walk started and drags to orthogonal
 * neighbours, and each cell entered loses one from its count until no count remains. SetData
 * builds a level across three successive calls, UpdateData redraws cells from aaData and detects
 * completion, and OnMessage turns presses and moves into steps. A ring buffer of 1000 snapshots of
 * the grid and player position supports undo. OnPaint drives a small timed state machine through
 * Timer and UpdateFlag.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain064 extends CGameMainBase
{
	// 随机变量   
	CGameRand cRand = new CGameRand();

	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);

	// 数据变量，网格的宽度高度，砖块的尺寸    
	int gridWidth = 6;
	int gridHeight = 8;
	/**
	 * Cell size in pixels; each cell's 4x4 bitmap is scaled by space/4 = 20 to cover 80 pixels.
	 */
	int space = 80;	
	
	// 图片和数据变量   
	Bitmap bmpBack = ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox = ImageHW.CreateBmp(4, 4);
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);

	CUiPic[][] aaPicBox = new CUiPic[gridHeight][gridWidth];
	CUiText[][] aaTxtBox = new CUiText[gridHeight][gridWidth];
	/**
	 * Per-cell remaining counts; -1 marks cells outside the active wFinal x hFinal area, and 0
	 * marks an emptied cell.
	 */
	int[][] aaData = new int[gridHeight][gridWidth];
	int[][] aaData2 = new int[gridHeight][gridWidth];
	int[][] aaData0 = new int[gridHeight][gridWidth];
	/**
	 * Snapshot grids are indexed by save number modulo 1000; aaNowSave at the same slot holds the
	 * player's x and y for that snapshot.
	 */
	int[][][] aaaSave = new int[1000][gridHeight][gridWidth];
	int[][] aaNowSave = new int[1000][2];

	/**
	 * Slot 0 shows the help overlay or an error flash, and slot 4 shows the focus marker on the
	 * player's cell.
	 */
	CUiEffect[] aEffError = new CUiEffect[5];
	
	CUiPic picSelect = new CUiPic(-1);
	CUiText txtSelect  = new CUiText(50,0,1);

	// 方向数组，生成关卡时随机排列，用于选择移动方向
	int[] directions = { 0, 1, 2, 3 };

	// 颜色变量   
	int[] rgbComponents = new int[3];
	int backColor = 0x00000000;						// 背景颜色    
	int boxColor = 0x00000000;						// 砖块颜色
	int oddTextColor = 0x00000000;					// 奇数的字体颜色
	int evenTextColor = 0x00000000;					// 偶数字体颜色

	// 最终方块数和坐标变量   
	int wFinal = 0;
	int hFinal = 0;
	/**
	 * ptStart is where the walk began and the player starts; ptNow is the player's current cell.
	 */
	Point ptStart = new Point();
	Point ptNow = new Point();

	// 存档变量
	int minSave;
	/**
	 * nowSave numbers the current snapshot and minSave the oldest one still kept.
	 */
	int nowSave;
	int m_timePlayPre = -1;

	// 显示变量  
	boolean isShowHelp = false;
	boolean isNewData = false;
	/**
	 * Last cell handled in the current drag, so moves within one cell are processed once; index 0
	 * set to -1 means none.
	 */
	int[] anSelect = new int[2];

	public CGameMain064()
	{
		m_picBack.SetBmp(-1);
		m_picBack.m_bmpArea = bmpBack;
		// The 4x4 background is stretched to CGV.wGame pixels wide and 800 tall.
		m_picBack.fScaledX = CGV.wGame/4;
		m_picBack.fScaledY = 200;

		for (int j = 0; j < gridHeight; j++)
		{
			for (int i = 0; i < gridWidth; i++)
			{
				aaPicBox[j][i] = new CUiPic(-1);
				aaPicBox[j][i].m_bmpArea = bmpBox;
				aaPicBox[j][i].fScaledX = space/4;
				aaPicBox[j][i].fScaledY = space/4;
				Add(aaPicBox[j][i],i*space+0,j*space+70);

				aaTxtBox[j][i] = new CUiText(50, 0xff00ffff, 1);
				aaPicBox[j][i].Add(aaTxtBox[j][i],40,60);
			}
		}
		for (int i = 0; i < aEffError.length; i++)
		{
			aEffError[i] = new CUiEffect();
			Add(aEffError[i],0,0);
		}
		Add(picSelect,0,0);
		picSelect.fScaledX = space/4;
		picSelect.fScaledY = space/4;
		picSelect.Add(txtSelect,40,60);
		
		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}
	
	public void SetData0()
	{
		picSelect.m_isShow = false;
		for (int i = 0; i < aEffError.length; i++)
		{
			aEffError[i].m_isShow = false;
		}
	}
	
	/**
	 * Builds a level over three calls driven by m_flagDataRun. From 0 it runs the base setup and
	 * sets 1. From 1 to 100 it generates the map and sets 200. From 200 it resets the player and
	 * history and returns true, the only branch that does.
	 */
	@Override
	public boolean SetData()
	{
		// 如果m_flagDataRun不为0    
		if (m_flagDataRun != 0)
		{
			if (m_flagDataRun <= 100)
			{
				m_flagDataRun = 200;

				// 用关卡随机地图；			
				int lv = CGV.levelSelect/CGameMain.m_cntGame;
				// The seed depends only on mode and level, so a given level always yields the same
				// map.
				cRand.SetRandSeed(CGV.modeSelect*10000 + lv);

				//最终矩形宽高，生成砖块数目
				wFinal = CGV.modeSelect == 4 ? gridWidth : CGV.modeSelect + 3;	
				hFinal = CGV.modeSelect == 4 ? gridHeight : CGV.modeSelect + 3;	
				int cntBox = wFinal * hFinal * 3 + cRand.Rand(wFinal * hFinal * 3);

				// 砖和背景颜色    
				for (int i = 0; i < rgbComponents.length; i++)
				{
					rgbComponents[i] = cRand.Rand(0x40);
				}
				boxColor = 0xff000000 | (rgbComponents[0]<<16) | (rgbComponents[1]<<8) | rgbComponents[2];
				// Each component gains 0x80 for the background, so a component of 0x10 gives 0x10
				// in the box colour and 0x90 in the background.
				backColor = 0xff000000 | ((rgbComponents[0]+0x80)<<16) | ((rgbComponents[1]+0x80)<<8) | (rgbComponents[2]+0x80);
				
				// 字体颜色
				evenTextColor = 0xff000000 | (rgbComponents[2]<<16) | (rgbComponents[1]<<8) | rgbComponents[0];
				oddTextColor = 0xff000000 | ((rgbComponents[2]+0x80)<<16) | ((rgbComponents[1]+0x80)<<8) | (rgbComponents[0]+0x80);
				ImageHW.FillBmp(bmpBack,backColor);
				ImageHW.FillBmp(bmpBox, boxColor);

				// 方向数组调整    
				CGV.SetArray(directions, directions.length, 0);

				// 将方块填入网格	
				int x = (CGV.wGame - wFinal*space)/2;
				// Centres the area below a 60-pixel top. hFinal 4 gives (660-320)/2+60 = 230, and
				// hFinal 8 gives 70, matching the constructor's offset.
				int y = (660 - hFinal * space)/2 + 60;
				for (int j = 0; j < gridHeight; j++)
				{
					for (int i = 0; i < gridWidth; i++)
					{
						if ((j < hFinal) && (i < wFinal))
						{
							aaData[j][i] = 0;
							aaPicBox[j][i].m_isShow = true;
							SetChildPos(aaPicBox[j][i],i*space+x,j*space+y);
						}
						else
						{
							aaData[j][i] = -1;
							aaPicBox[j][i].m_isShow = false;
						}
					}
				}

				// 随机选一个砖块为初始位置    
				x = cRand.Rand(wFinal);
				y = cRand.Rand(hFinal);
				ptStart.set(x, y);

				// 随机走动，每走到一格该格计数加一    
				CGV.SetArray(directions, directions.length, 0);
				// Each step takes the first in-bounds direction of a freshly shuffled order and
				// increments the cell entered. Retracing the walk from ptStart therefore brings
				// every count back to zero.
				for (int n = 0; n < cntBox; n++)
				{
					// 数组随机排列    
					CGV.RandArray(directions, directions.length, cRand);

					// 方向选取    
					for (int i = 0; i < directions.length; i++)
					{
						int m = directions[i];
						if (m == 0 && y > 0)
						{
							y--;
							break;
						}
						if (m == 1 && x > 0)
						{
							x--;
							break;
						}
						if (m == 2 && y < hFinal - 1)
						{
							y++;
							break;
						}
						if (m == 3 && x < wFinal - 1)
						{
							x++;
							break;
						}
					}

					// 输出砖块    
					aaData[y][x]++;					
				}
			}
			else
			{
				// Starting nowSave at -1 makes SaveData number the first snapshot 0.
				m_flagDataRun = 0;
				nowSave = -1;
				ptNow.set(ptStart.x, ptStart.y);
				UpdateData();
				SaveData();
				isShowHelp = false;
				anSelect[0] = -1;
				return true;
			}
		}
		else
		{
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
		}
		return false;
	}

	// 复制数组数据
	public void CopyData(int[][] aa, int[][] bb)
	{
		// Copies only the active area; cells outside keep what they held.
		for (int y = 0; y < hFinal; y++)
		{
			for (int x = 0; x < wFinal; x++)
			{
				aa[y][x] = bb[y][x];
			}
		}
	}

	// 保存记录
	public void SaveData()
	{
		isNewData = false;
		nowSave++;
		// Ring buffer of 1000 snapshots. For example, nowSave 1005 goes to slot 5, with minSave 6
		// as the oldest kept.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave % 1000;
		CopyData(aaaSave[n], aaData);
		aaNowSave[n][0] = ptNow.x;
		aaNowSave[n][1] = ptNow.y;
		// Flag 2 is set when the current snapshot is the oldest kept, so no earlier one remains to
		// load.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	// 载入记录
	public void LoadData(int n)
	{
		// Clamping keeps repeated undo from reading slots already overwritten.
		if (n < minSave) { n = minSave; }
		nowSave = n;
		n %= 1000;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
		ptNow.x = aaNowSave[n][0];
		ptNow.y = aaNowSave[n][1];
	}
	
	/**
	 * Odd counts get the box bitmap and light text, positive even counts get no bitmap and dark
	 * text, and zero counts are blank. When no positive cell remains, it saves a final snapshot
	 * and requests state 10000.
	 */
	public void UpdateData()
	{
		int n = 0;
		for (int y = 0; y < hFinal; y++)
		{
			for (int x = 0; x < wFinal; x++)
			{
				if (aaData[y][x] > 0) { n++; }

				// 负数表示网格外的格子    
				if (aaData[y][x] < 0)
				{
					aaPicBox[y][x].m_bmpArea = null;
					aaTxtBox[y][x].SetText("");
				}

				// 分奇数和偶数显示颜色
				else if (aaData[y][x] % 2 > 0)
				{
					aaPicBox[y][x].m_bmpArea = bmpBox;
					aaTxtBox[y][x].SetColor(oddTextColor);
					aaTxtBox[y][x].SetInt(aaData[y][x]);
				}
				else
				{
					aaPicBox[y][x].m_bmpArea = null;
					if (aaData[y][x] > 0)
					{
						aaTxtBox[y][x].SetColor(evenTextColor);
						aaTxtBox[y][x].SetInt(aaData[y][x]);
					}
					else
					{
						aaTxtBox[y][x].SetText("");
					}
				}
			}
		}
		
		int x = ptNow.x;
		int y = ptNow.y;
		// Slot 4 marks the player's cell, drawn 7 pixels up and left of it.
		aEffError[4].SetFlash(1,1000,800000000,bmpFocus,4 * 100000,
			aaPicBox[y][x].m_ptPos.x - 7,aaPicBox[y][x].m_ptPos.y - 7,
			aaPicBox[y][x].m_ptPos.x - 7,aaPicBox[y][x].m_ptPos.y - 7,128,255,0,0,
			1.34285f,1.34285f,
			1.34285f,1.34285f);
		
		if (n == 0)
		{
			anSelect[0] = -1;
			SaveData();
			m_flagNext = 10000;
		}
		
	}
	
	/**
	 * On a change to m_flagNext, applies the new state's duration and restarts the timer; entering
	 * 10000 also hides effects and sets CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag()
	{		
		if (m_flagMain != m_flagNext)
		{
			// 开始新循环    
			m_flagMain = m_flagNext;

			// 动画设置等    
			switch(m_flagMain)
			{
				case 1:
					m_timeFlag = 100;
					break;
					
				case 100:
					m_timeFlag = 10000000;
					btnHelp.SetFlag(0);
					break;
					
				case 200:
					m_timeFlag = 333;
					break;
				
				case 10000:
					SetData0();
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					btnHelp.SetFlag(2);
					break;
			}

			// 计时设置    
			m_ctimeFlag.Set(0, m_timeFlag);
		}

		
	}
	
	/**
	 * When elapsed time equals the state's duration, queues the next state: 1 and 200 go to 100,
	 * with 200 also redrawing, and 10000 goes to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain == m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag )
			{
				switch (m_flagMain)
				{
						case 1:
							m_flagNext = 100;
							break;
							
						case 200:
							m_flagNext = 100;
							UpdateData();
							break;
							
						case 10000:
							m_flagNext = 10001;
							break;
				}
			}
		}
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		// Timer runs before UpdateFlag, so a state queued by Timer starts its timer in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	// 鼠标消息
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain > 0)
		{
		super.OnMessage(pt, message, p1, p2);
		boolean isShowHelpPre = isShowHelp;

		// 释放鼠标清除显示
		if (message == -1)
		{
			isShowHelp = false;
		}
		
		if (CGV.IsMouseDown(btnHelp))
		{
			SetData0();
			// Covers the active area with the background scaled to wFinal*space by hFinal*space
			// pixels, hiding the counts while help is held.
			aEffError[0].SetMove2(2, 0, 1000, bmpBack, 
				aaPicBox[0][0].m_ptPos.x, aaPicBox[0][0].m_ptPos.y, aaPicBox[0][0].m_ptPos.x, aaPicBox[0][0].m_ptPos.y, 
				0, 0xff, 0, 0,
				wFinal*space/4, hFinal*space/4,
				wFinal*space/4, hFinal*space/4);
			isShowHelp = true;
			UpdateData();
		}
		
		// Help lasts only while pressed; on release the overlay is hidden and cells are redrawn.
		if ((isShowHelpPre == true) && (isShowHelp == false))
		{
			aEffError[0].m_isShow = false;
			UpdateData();
		}
		else if (CGV.IsMouseDown(btnPre))
		{
			SetData0();
			anSelect[0] = -1;
			// Setting both m_flagNext and m_flagMain to 100 skips UpdateFlag's entry step, so the
			// help button flag is reset here directly.
			LoadData(nowSave-1);
			m_flagNext = 100;
			m_flagMain = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			UpdateData();
		}
		else if (isShowHelp == false && m_flagMain == 100)
		{
			if (message == 2 || message == 1) // 按下或移动
			{
				for (int j = 0; j < hFinal; j++)
				{
					for (int i = 0; i < wFinal; i++)
					{
						if (CGV.IsInRect2(pt.x, pt.y, 
								aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,
								space,space))
						{					
							int x = i;
							int y = j;
							if (x != anSelect[0] || y != anSelect[1])
							{
								anSelect[0] = x;
								anSelect[1] = y;

								// 如果选的是自己    
								if (x == ptNow.x && y == ptNow.y)
								{
									aEffError[0].SetFlash(0,0,1000,bmpError,1*1.0f, 
										aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,
										aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,0,0xff,0,0,
										1.33333f, 1.33333f, 1.33333f, 1.33333f);
								}
								// 如果选的是周围砖块    
								else if (Math.abs(x - ptNow.x) + Math.abs(y - ptNow.y) == 1)
								{
									// 如果不是砖块    
									if (aaData[y][x] <= 0)
									{
										aEffError[0].SetFlash(0,0,1000,bmpError,1*1.0f, 
												aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,
												aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,0,0xff,0,0,
												1.33333f, 1.33333f, 1.33333f, 1.33333f);
									}
									// 如果是砖块：移动到该砖块，并将其计数减一  
									else
									{
										SetData0();
										// Saving waits for release, so a whole drag becomes one
										// undo step.
										isNewData = true;
										aaData[y][x]--;
										ptNow.set(x, y);
										UpdateData();
									}
								}
								else
								{
									aEffError[0].SetFlash(0,0,1000,bmpError,1*1.0f, 
											aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,
											aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,0,0xff,0,0,
											1.33333f, 1.33333f, 1.33333f, 1.33333f);
								}
							}
							// After a hit, this assignment and the break leave both loops.
							j = hFinal;
							break;
						}
					}
				}
			}
			else if (message == -1) // 释放鼠标    
			{
				anSelect[0] = -1;
				if (isNewData) { SaveData(); }
				UpdateData();
			}
		}
		}
	}
}
