/*
 * Runs a tile-rotation puzzle on a 12-by-8 grid: row 0 holds coloured starts, row 11 holds ends,
 * and each cell of rows 1 to 10 holds up to two segments, each joining two of the sides 0 up, 1
 * left, 2 down, 3 right. SetData is called repeatedly and moves m_flagDataRun through three steps:
 * the base class's SetData, board generation from CGameData008 with random turns and extra cells,
 * then a first UpdateData. UpdateData traces every coloured line from its start, repaints the
 * pictures and raises the win flags once every line exits below row 11. OnPaint drives the step
 * timer, and OnMessage turns a clicked cell, waits in step 200 for the 333 animation, then traces
 * again.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain008 extends CGameMainBase
{
	/**
	 * Length the step timer runs in the current m_flagMain step; UpdateFlag sets it on each change
	 * and Timer compares against it.
	 */
	int		m_timeFlag = 1000;
	CGameData008	m_cData = new CGameData008();
	
	//+[8]设置变量
	CUiButton		m_aaBtnPlum[][] 		= new CUiButton[12][8];		//按钮
	CUiPic			m_aaaaPicPlum[][][][]	= new CUiPic[12][8][2][2];		//图片
	/**
	 * Per cell [row][column][segment]: indices 0 and 1 are the two sides joined (0 up, 1 left, 2
	 * down, 3 right, -1 when the segment is absent), 2 is the colour a trace has painted it (-1
	 * none), 3 is the colour of the line it carried before scrambling.
	 */
	int				m_aaaaData[][][][]		= new int[12][8][2][4];		//梅路图数据(0,1:两端方向，2:显示颜色，3:线路颜色)
	
	//--[8]设置变量
	//+[7]功能变量
	CUiText			m_txtTitle 				= new CUiText(50.0F, -1, 1);			//标题
	CUiEffect		m_aaaaEffPlum[][][][]	= new CUiEffect[12][8][2][2];		//效果
	int				m_aaIdxDataBmp[][]		= new int[5][8];			//路径图片资源(0:灰色，1-4：各颜色；0-5为管段，6起点，7终点)
	/**
	 * Number of lines on the board; UpdateData declares a win when this many traces leave the
	 * bottom.
	 */
	int				m_cntLine;											//线路数
	Bitmap			m_aaBmpDataUse[][]		= new Bitmap[5][8];		//路径图片使用(同上)
	//--[7]功能变量
	//+[6]基础变量
	int[]			ar						= new int[4];		//线路索引
	int				m_timePlayPre			= -1;				//播放时间
	//--[6]基础变量
	
	//--------------------------------------------
	public CGameMain008()
	{
		//+[7]添加界面
		super();			//基类已经创建了几个常用对象和数据
		
		//+[7]主界面显示
		m_picBack.SetBmp(R.drawable.back008);		//背景图片
		
		//+[5]标题
		m_cTitle.SetMode(1);
		//--[5]标题
		
		//--[7]主界面显示
		
		//+[7]初始化所有对象
		//+[8]照片
		m_aaIdxDataBmp[0][0] 	= R.drawable.pb0;
		m_aaIdxDataBmp[0][1] 	= R.drawable.pb1;
		m_aaIdxDataBmp[0][2] 	= R.drawable.pb2;
		m_aaIdxDataBmp[0][3] 	= R.drawable.pb3;
		m_aaIdxDataBmp[0][4] 	= R.drawable.pb4;
		m_aaIdxDataBmp[0][5] 	= R.drawable.pb5;
		m_aaIdxDataBmp[0][6] 	= -1;
		m_aaIdxDataBmp[0][7] 	= R.drawable.pbend;
		
		m_aaIdxDataBmp[1][0] 	= R.drawable.pg0;
		m_aaIdxDataBmp[1][1] 	= R.drawable.pg1;
		m_aaIdxDataBmp[1][2] 	= R.drawable.pg2;
		m_aaIdxDataBmp[1][3] 	= R.drawable.pg3;
		m_aaIdxDataBmp[1][4] 	= R.drawable.pg4;
		m_aaIdxDataBmp[1][5] 	= R.drawable.pg5;
		m_aaIdxDataBmp[1][6] 	= R.drawable.pgstart;
		m_aaIdxDataBmp[1][7] 	= R.drawable.pgend;
		
		m_aaIdxDataBmp[2][0] 	= R.drawable.pu0;
		m_aaIdxDataBmp[2][1] 	= R.drawable.pu1;
		m_aaIdxDataBmp[2][2] 	= R.drawable.pu2;
		m_aaIdxDataBmp[2][3] 	= R.drawable.pu3;
		m_aaIdxDataBmp[2][4] 	= R.drawable.pu4;
		m_aaIdxDataBmp[2][5] 	= R.drawable.pu5;
		m_aaIdxDataBmp[2][6] 	= R.drawable.pustart;
		m_aaIdxDataBmp[2][7] 	= R.drawable.puend;
		
		m_aaIdxDataBmp[3][0] 	= R.drawable.pr0;
		m_aaIdxDataBmp[3][1] 	= R.drawable.pr1;
		m_aaIdxDataBmp[3][2] 	= R.drawable.pr2;
		m_aaIdxDataBmp[3][3] 	= R.drawable.pr3;
		m_aaIdxDataBmp[3][4] 	= R.drawable.pr4;
		m_aaIdxDataBmp[3][5] 	= R.drawable.pr5;
		m_aaIdxDataBmp[3][6] 	= R.drawable.prstart;
		m_aaIdxDataBmp[3][7] 	= R.drawable.prend;
		
		m_aaIdxDataBmp[4][0] 	= R.drawable.py0;
		m_aaIdxDataBmp[4][1] 	= R.drawable.py1;
		m_aaIdxDataBmp[4][2] 	= R.drawable.py2;
		m_aaIdxDataBmp[4][3] 	= R.drawable.py3;
		m_aaIdxDataBmp[4][4] 	= R.drawable.py4;
		m_aaIdxDataBmp[4][5] 	= R.drawable.py5;
		m_aaIdxDataBmp[4][6] 	= R.drawable.pystart;
		m_aaIdxDataBmp[4][7] 	= R.drawable.pyend;
		
		// Loads every picture once so UpdateData can swap bitmaps by [colour row][shape index].
		for(int j = 0; j < 5; ++j)
		{
			for(int i = 0; i < 8; ++i)
			{
				m_aaBmpDataUse[j][i] = ImageHW.GetBmp(m_aaIdxDataBmp[j][i]);
			}
		}
		
		//--[8]照片
		
		//+[8]梅路图
		for(int j = 0; j < 12; ++j)
		{
			for(int i = 0; i < 8; ++i)
			{
				for(int k = 0; k < 2; ++k)
				{
					for(int m = 0; m < 2; ++m)
					{
						//+[8]梅路图照片
						m_aaaaPicPlum[j][i][k][m] = new CUiPic(-1);
						// Cells sit on a 60-pixel pitch offset 10 down, and both segments and both
						// layers share that spot, e.g. row 2 column 3 at (180, 130).
						Add(m_aaaaPicPlum[j][i][k][m], i*60 + 0, j*60 + 10);
						
						//--[8]梅路图照片
						//+[8]梅路图效果
						m_aaaaEffPlum[j][i][k][m] = new CUiEffect();
						Add(m_aaaaEffPlum[j][i][k][m], i*60 + 0, j*60 + 10);
						
						//--[8]梅路图效果
					}
				}
				
				//+[8]按钮背
				m_aaBtnPlum[j][i] 	= new CUiButton(R.drawable.pb0, R.drawable.pb0, R.drawable.pb0, false, false);
				// Buttons are invisible hit areas; OnMessage tests them for clicks on rows 1 to
				// 10.
				m_aaBtnPlum[j][i].m_isShow	= false;											//不显示
				Add(m_aaBtnPlum[j][i], i*60 + 0, j*60 + 10);
				//--[8]按钮背
			}
		}
		//--[8]梅路图
		
		//--[7]初始化所有对象
		
		//[8]设置按钮
		Add(m_cTitle, 89, 5);
		Add(m_emp_all, 0, 0);
		//[8]设置按钮
	}
	//--------------------------------------------
	//+[8]设置数据
	@Override
	public boolean SetData()
	{
		// m_flagDataRun steps 0, 10, 20, then back to 0 over three calls, returning true only on
		// the last, so generation and the first trace happen in separate calls.
		if(0 != m_flagDataRun)
		{
			if(10 == m_flagDataRun)
			{
				//+[8]加数据
				//+[7]线路索引初始化
				ar[0] = 0;
				ar[1] = 1;
				ar[2] = 6;
				ar[3] = 7;
				//--[7]线路索引初始化
				
				//+[6]设置初始数据参数
				m_emp_all.SetEnable(false);									//按钮无效
				
				int level = CGV.levelSelect/CGameMain.m_cntGame;		//当前关卡

				// Seed combines mode and level, e.g. mode 2 and level 15 give 20015.
				m_cData.SetRandSeed(CGV.modeSelect*10000 + level);

				// Modes below 4 give mode+1 lines, e.g. mode 0 one line and mode 3 four; higher
				// modes take Rand(2)+3.
				m_cntLine = (CGV.modeSelect < 4 ? CGV.modeSelect + 1 : m_cData.Rand(2) + 3);			//几条线路

				int level2 = level/30;
				// Target count of extra cells, e.g. level 45 gives 45/30+20 = 21.
				level2 += 20;					//错误数
				
				//--[6]设置初始数据参数
				
				//+[6]随机以后要用的数字
				//+[7]随机排序phase
				int i;
				// Swaps each slot with a randomly chosen one, so the four identifiers stay a
				// permutation.
				for(i = 0; i < 4; ++ i)
				{
					int r = m_cData.Rand(4);

					if(r != i)
					{
						int t = ar[i];
					
						ar[i] = ar[r];
						ar[r] = t;
					}
				}
				
				// Keeps only the first m_cntLine identifiers, e.g. two lines leave ar[2] and ar[3]
				// at -1.
				for(i = m_cntLine; i < 4; ++ i)
				{
					ar[i] = -1;
				}
				//--[7]随机排序phase
				
				//+[7]基本梅
				int levelPlum = (level + 4 > 10 ? 10 : level + 4);
				m_cData.GetData(levelPlum, ar[0], ar[1], ar[2], ar[3]);// 原始路

				//--[7]基本梅
				
				//+[7]几个颜色
				// 旋转梅
				int j;
				for(j = 0; j < 12; ++ j)
				{
					//+[7]设置几个颜色数据
					for(i = 0; i < 8; ++ i)
					{
						// Start and end rows keep their layout; other cells get a random turn
						// count.
						int direct = (0 == j || 11 == j ? 0 : m_cData.Rand(4));			//方向

						for(int k = 0; k < 2; ++ k)
						{
							// An absent source segment stays absent with no line colour.
							if(0 > m_cData.m_aaaaData[j][i][k][0])
							{
								m_aaaaData[j][i][k][0] = -1;
								m_aaaaData[j][i][k][1] = -1;
								m_aaaaData[j][i][k][3] = -1;
							}
							else if(0 == direct)
							{
								m_aaaaData[j][i][k][0] = m_cData.m_aaaaData[j][i][k][0];
								m_aaaaData[j][i][k][1] = m_cData.m_aaaaData[j][i][k][1];
								// Both segments take the colour of source segment 0, so the extra
								// segment records the same line.
								m_aaaaData[j][i][k][3] = m_cData.m_aaaaData[j][i][0][2];
							}
							else
							{
								// Subtracting direct modulo 4 equals direct clicks in OnMessage,
								// so 4-direct clicks restore a cell; e.g. side 1 with direct 3
								// becomes 1+4-3 = 2.
								m_aaaaData[j][i][k][0] = (m_cData.m_aaaaData[j][i][k][0] - direct < 0 ? m_cData.m_aaaaData[j][i][k][0] + 4 - direct : m_cData.m_aaaaData[j][i][k][0] - direct);
								m_aaaaData[j][i][k][1] = (m_cData.m_aaaaData[j][i][k][1] - direct < 0 ? m_cData.m_aaaaData[j][i][k][1] + 4 - direct : m_cData.m_aaaaData[j][i][k][1] - direct);
								m_aaaaData[j][i][k][3] = m_cData.m_aaaaData[j][i][0][2];
							}
						}
						
						// Only row 0 gets a colour here; UpdateData uses it to find each line's
						// start and clears the other rows' colours.
						if(0 == j)
						{
							m_aaaaData[j][i][0][2] = m_cData.m_aaaaData[j][i][0][2];
						}
					}
					//--[7]设置几个颜色数据
				}
				//--[7]几个颜色
				
				//+[7]插入错误格
				int cnt2Error = 0;		//已加的插梅数
				
				// Makes at most level2/2 tries and stops once j changes reach level2; e.g. level2
				// 20 allows at most 10 tries.
				for(i = 1, j = 0; i <= level2/2 && j < level2; ++ i)
				{
					// index picks a 3-by-3 block with top-left row 1+index/6 and column index%6,
					// so index 47 gives rows 8 to 10 and columns 5 to 7.
					int index = m_cData.Rand(48);			//起始格
					int k,x,y;
					// The block is used only if one of its cells has a segment on a neighbouring
					// side; k reaching 9 means none did and the try is dropped.
					for(k = 0; k < 9; ++ k)
					{
						y = 1 + index/6 + k/3;
						x = index%6 + k%3;

						if(0 <= m_aaaaData[y - 1][x][0][0])
						{
							break;
						}
						else if(0 < x && 0 <= m_aaaaData[y][x - 1][0][0])
						{
							break;
						}
						else if(11 > y && 0 <= m_aaaaData[y + 1][x][0][0])
						{
							break;
						}
						else if(7 > x && 0 <= m_aaaaData[y][x + 1][0][0])
						{
							break;
						}
					}

					if(k >= 9)
					{
						continue;
					}

					for(k = 0; k < 9; ++ k)
					{
						y = 1 + index/6 + k/3;
						x = index%6 + k%3;

						// A cell that already has a second segment is left alone.
						if(0 <= m_aaaaData[y][x][1][0])
						{
							continue;
						}
						else if(0 <= m_aaaaData[y][x][0][0])
						{
							if((0 <= m_aaaaData[y][x][0][3] || 2 > m_cData.Rand(m_cntLine + 4 + cnt2Error)) && 1 != y && 0 != x && 11 != y && 7 != x)
							{
								if(0 > m_aaaaData[y][x][0][3])
								{
									++ cnt2Error;
								}

								++ j;

								//加插梅
								if(Math.abs(m_aaaaData[y][x][0][0] - m_aaaaData[y][x][0][1]) == 2)
								{
									m_aaaaData[y][x][1][0] = (m_aaaaData[y][x][0][0] + 1 >= 4 ? 0 : m_aaaaData[y][x][0][0] + 1);
									m_aaaaData[y][x][1][1] = (m_aaaaData[y][x][0][1] + 1 >= 4 ? 0 : m_aaaaData[y][x][0][1] + 1);
								}
								else if(m_aaaaData[y][x][0][0] > m_aaaaData[y][x][0][1])
								{
									// A corner gets a second corner opposite its two ends, e.g.
									// ends 0,1 add 2,3.
									m_aaaaData[y][x][1][0] = (m_aaaaData[y][x][0][0] + 2) % 4;
									m_aaaaData[y][x][1][1] = (m_aaaaData[y][x][0][1] + 2) % 4;
								}
								else
								{
									m_aaaaData[y][x][1][0] = (m_aaaaData[y][x][0][0] + 2) % 4;
									m_aaaaData[y][x][1][1] = (m_aaaaData[y][x][0][1] + 2) % 4;
								}
							}
						}
						else
						{
							++ j;

							//空格加梅
							m_aaaaData[y][x][0][0] = m_cData.Rand(4);

							// Cells in row 1, row 11, column 0 or column 7: f of 0 or 1 turns one
							// way, 2 or 3 the other, 4 gives a straight, so corners take four of
							// five values.
							if(1 == y || 0 == x || 11 == y || 7 == x)
							{
								int f = m_cData.Rand(5);

								if(f < 2)
								{
									m_aaaaData[y][x][0][1] = (m_aaaaData[y][x][0][0] == 3 ? 0 : m_aaaaData[y][x][0][0] + 1);
								}
								else if(f < 4)
								{
									m_aaaaData[y][x][0][1] = (m_aaaaData[y][x][0][0] == 0 ? 3 : m_aaaaData[y][x][0][0] - 1);
								}
								else
								{
									m_aaaaData[y][x][0][1] = (m_aaaaData[y][x][0][0] < 2 ? m_aaaaData[y][x][0][0] + 2 : m_aaaaData[y][x][0][0] - 2);
								}
							}
							else
							{
								// Elsewhere f equal to the first side becomes its opposite, so two
								// of four values give a straight and two a corner.
								int f = m_cData.Rand(4);

								if(m_aaaaData[y][x][0][0] == f)
								{
									m_aaaaData[y][x][0][1] = (m_aaaaData[y][x][0][0] < 2 ? m_aaaaData[y][x][0][0] + 2 : m_aaaaData[y][x][0][0] - 2);
								}
								else
								{
									m_aaaaData[y][x][0][1] = f;
								}
							}
						}
					}
				}
				//--[7]插入错误格
				
				//+[8]返回数据
				m_flagDataRun = 20;
				return false;
				//--[8]返回数据

			}
			else
			{
				//+[7]设置显示数据
				UpdateData();
				//--[7]设置显示数据
				
				//+[7]返回
				m_flagDataRun = 0;
				return true;
				//--[7]返回

			}
		}
		
		//+[7]返回数据库数据
		super.SetData();
		
		// The next call runs the generation step.
		m_flagDataRun = 10;				//继续进行
		return false;
		//--[7]返回数据库数据
	}
	//+[8]更新data数据
	public void UpdateData()
	{
		//+[7]背景
		int i,j,k;
		// Clears traced colours in rows 1 to 11; row 0 keeps its start colours.
		for(j = 1; j < 12; ++ j)
		{
			for(i = 0; i < 8; ++ i)
			{
				for(k = 0; k < 2; ++ k)
				{
					m_aaaaData[j][i][k][2] = -1;
				}
			}
		}

		int count = 0;

		//沿每条线路从起点走
		for(int d = 3; d >= 0; -- d)
		{
			// Finds the start column for colour d; colours with no start are skipped.
			for(i = 0; i < 8; ++ i)
			{
				if(m_aaaaData[0][i][0][2] == d)
				{
					break;
				}
			}

			if(i >= 8)
			{
				continue;
			}

			// Traces enter the cell below the start through its top, side 0.
			int x = i;
			int y = 1;
			int f = 0;

			while(true)
			{
				// 旋转中（直接退出）
				if((!m_aaaaPicPlum[y][x][0][0].m_isShow && m_aaaaPicPlum[y][x][0][0].m_isDelayEnable && m_aaaaPicPlum[y][x][0][0].m_ctimeDelayEnable.Get() < m_aaaaPicPlum[y][x][0][0].m_ctimeDelayEnable.GetSetTime()))
				{
					// Stops at a cell whose base picture is hidden within a running delay, as
					// after a click; the step-200 timer traces again after 333.
					break;
				}
				// 普梅
				else if(m_aaaaData[y][x][0][0] == f || m_aaaaData[y][x][0][1] == f)
				{
					// A segment with a side matching the entry is coloured and the trace leaves by
					// its other side; the basic segment is tried before the second one.
					m_aaaaData[y][x][0][2] = d;

					f = (m_aaaaData[y][x][0][0] == f ? m_aaaaData[y][x][0][1] : m_aaaaData[y][x][0][0]);
				}
				// 插梅
				else if(m_aaaaData[y][x][1][0] == f || m_aaaaData[y][x][1][1] == f)
				{
					m_aaaaData[y][x][1][2] = d;

					f = (m_aaaaData[y][x][1][0] == f ? m_aaaaData[y][x][1][1] : m_aaaaData[y][x][1][0]);
				}
				// 失败（直接退出）:没有与进入方向相接的梅
				else
				{
					break;
				}

				// Leaving by a side moves to the neighbour and flips the entry side, e.g. leaving
				// down (2) moves y+1 and enters from up (0).
				switch(f)
				{
					case 0:
					y --;
					f = 2;
					break;

					case 1:
					x --;
					f = 3;
					break;

					case 2:
					y ++;
					f = 0;
					break;

					default:
					x ++;
					f = 1;
					break;
				}

				// Leaving through row 0 or a side edge ends the trace without counting it.
				if(0 > x || 1 > y || 8 <= x || 12 <= y || 12 <= y)
				{
					break;
				}

			}

			// Only traces that exited downward from row 11 count as complete.
			if(12 <= y)
			{
				++ count;
			}
		}
		
		for(i = 0; i < 8; ++ i)
		{
			if(m_aaaaData[0][i][0][2] >= 0)
			{
				// Colour d uses bitmap row d+1; column 6 is the start picture, 7 the end.
				m_aaaaPicPlum[0][i][0][0].m_bmpArea	= m_aaBmpDataUse[m_aaaaData[0][i][0][2] + 1][6];
			}
			else
			{
				m_aaaaPicPlum[0][i][0][0].m_bmpArea	= null;
			}

			if(0 > m_aaaaData[11][i][0][0])
			{
				m_aaaaPicPlum[11][i][0][0].m_bmpArea	= null;
			}
			else if(m_aaaaData[11][i][0][2] >= 0)
			{
				m_aaaaPicPlum[11][i][0][0].m_bmpArea	= m_aaBmpDataUse[m_aaaaData[11][i][0][2] + 1][7];
			}
			else
			{
				// An end tile no line reached shows gray.
				m_aaaaPicPlum[11][i][0][0].m_bmpArea	= m_aaBmpDataUse[0][7];
			}
		}


		for(j = 1; j < 11; ++ j)
		{
			for(i = 0; i < 8; ++ i)
			{
				for(k = 0; k < 2; ++ k)
				{
					if(0 > m_aaaaData[j][i][k][0])
					{
						m_aaaaPicPlum[j][i][k][0].m_bmpArea	= null;
						m_aaaaPicPlum[j][i][k][1].m_bmpArea	= null;
						
						continue;
					}
					
					int index = -1;
					
					// Maps the unordered side pair to a shape index: 1,3 to 0; 0,2 to 1; 1,2 to 2;
					// 0,3 to 3; 2,3 to 4; 0,1 to 5. Equal sides leave -1 and nothing is drawn.
					switch(m_aaaaData[j][i][k][0])
					{
						case 0:
						switch(m_aaaaData[j][i][k][1])
						{
							case 1:
							index = 5;
							break;
							
							case 2:
							index = 1;
							break;
							
							case 3:
							index = 3;
							break;
						}
						break;
						
						case 1:
						switch(m_aaaaData[j][i][k][1])
						{
							case 0:
							index = 5;
							break;
							
							case 2:
							index = 2;
							break;
							
							case 3:
							index = 0;
							break;
						}
						break;
						
						case 2:
						switch(m_aaaaData[j][i][k][1])
						{
							case 0:
							index = 1;
							break;
							
							case 1:
							index = 2;
							break;
							
							case 3:
							index = 4;
							break;
						}
						break;
						
						case 3:
						switch(m_aaaaData[j][i][k][1])
						{
							case 0:
							index = 3;
							break;
							
							case 1:
							index = 0;
							break;
							
							case 2:
							index = 4;
							break;
						}
						break;
					}
					
					if(-1 == index)
					{
						m_aaaaPicPlum[j][i][k][0].m_bmpArea	= null;
						m_aaaaPicPlum[j][i][k][1].m_bmpArea	= null;
					}
					else
					{
						// Layer 0 always shows the gray shape; layer 1 overlays the traced colour,
						// or nothing if untraced.
						m_aaaaPicPlum[j][i][k][0].m_bmpArea	= m_aaBmpDataUse[0][index];

						if(0 <= m_aaaaData[j][i][k][2])
						{
							m_aaaaPicPlum[j][i][k][1].m_bmpArea	= m_aaBmpDataUse[m_aaaaData[j][i][k][2] + 1][index];
						}
						else
						{
							m_aaaaPicPlum[j][i][k][1].m_bmpArea	= null;
						}
					}
				}
			}
		}
		
		//--[7]背景
		
		if(count == m_cntLine)
		{
			// All lines complete: the local step moves to 10000, where UpdateFlag re-enables
			// m_emp_all, and the shared CGameMain.m_flagNext is set to 9999.
			m_flagNext = 10000;
			CGameMain.m_flagNext = 9999;
		}
	}
	//--[8]更新data数据
	
	//+[8]更新脚步数据
	public void UpdateFlag()
	{
		// Applies a requested step once and restarts m_ctimeFlag with that step's length; step 100
		// uses a very long time so it waits on clicks, and 200 matches the 333 turn delay.
		if(m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;

			switch(m_flagMain)
			{
				case 1:
				m_timeFlag = 100;
				break;
				
				case 100:
				m_timeFlag = 1000000;
				m_emp_all.SetEnable(false);
				break;
				
				case 200:
				m_timeFlag = 333;
				break;

				case 10000:
				m_timeFlag = 100;
				m_emp_all.SetEnable(true);
				break;
				
				default:
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	//--[8]更新脚步数据
	
	//+[8]更新时间
	public void Timer()
	{
		// Acts only when no step change is pending and the timer reads m_timeFlag: step 1 moves to
		// 100 after 100, and step 200 returns to 100 and retraces once 333 has passed.
		if(m_flagMain == m_flagNext)
		{
			int time = m_ctimeFlag.Get();
			
			if(time == m_timeFlag)
			{
				switch(m_flagMain)
				{
					case 1:
					m_flagNext = 100;
					break;
					
					case 200:
					m_flagNext = 100;
					UpdateData();
					break;
				}
			}
		}
	}
	//--[8]更新时间
	
	//+[8]更新图片
	@Override
	public void OnPaint(Point pntOfs)
	{
		// Timer runs first so a step it requests is applied by UpdateFlag in the same frame,
		// before drawing.
		Timer();
		UpdateFlag();
		super.OnPaint(pntOfs);
	}
	//--[8]更新图片
	
	//+[8]处理用户输入(Message)
	@Override
	public void OnMessage(Point pntOfs, int message, int p1, int p2)
	{
		// Input is ignored until a step above 0 is running.
		if(m_flagMain > 0)
		{
			super.OnMessage(pntOfs, message, p1, p2);
			
			//+[8]100时梅路图点击
			if(m_flagMain == 100)																			//梅路图按钮
			{
				// Clicks are taken only in step 100, for message code 2, on rows 1 to 10.
				if(2 == message)
				{
					for(int j = 1; j < 11; ++ j)
					{
						for(int i = 0; i < 8; ++ i)
						{
							if(CGV.IsMouseDown(m_aaBtnPlum[j][i]))
							{
								for(int k = 0; k < 2; ++ k)
								{
									//旋转
									m_aaaaData[j][i][k][0] = (m_aaaaData[j][i][k][0] == 0 ? 3 : m_aaaaData[j][i][k][0] - 1);
									m_aaaaData[j][i][k][1] = (m_aaaaData[j][i][k][1] == 0 ? 3 : m_aaaaData[j][i][k][1] - 1);
									
									// Starts a 333 delay on the picture with an effect built from
									// its current bitmap; the overlay is animated only if the
									// segment is coloured.
									m_aaaaPicPlum[j][i][k][0].SetDelayEnable(true, 333);
									m_aaaaEffPlum[j][i][k][0].SetMove2(0, 0, 333, m_aaaaPicPlum[j][i][k][0].m_bmpArea, 0, 0, 0, 0, 255, 255, 0, 90, 1, 1, 1, 1);

									if(0 <= m_aaaaData[j][i][k][2])
									{
										m_aaaaPicPlum[j][i][k][1].SetDelayEnable(true, 333);
										m_aaaaEffPlum[j][i][k][1].SetMove2(0, 0, 333, m_aaaaPicPlum[j][i][k][1].m_bmpArea, 0, 0, 0, 0, 255, 255, 0, 90, 1, 1, 1, 1);
									}

									// Step 200 ignores further clicks until Timer retraces after
									// 333.
									m_flagNext = 200;
								}

								// An immediate retrace updates the pictures now; the trace stops
								// at cells still in their delay.
								UpdateData();
								// break leaves only the column loop; the row loop goes on.
								break;
							}
						}
					}
				}
			}
			//--[8]100时梅路图点击
		}

	}
	//--[8]处理用户输入(Message)
}
