/*
 * A match-three puzzle on a 7-column, 8-row grid where the player must clear every tile within a
 * fixed number of swaps. SetData builds the level over two calls: it seeds CGameData013 from mode
 * and level, copies the generated grid into aaData centred horizontally, and shifts the
 * generator's logged moves by the same offset. OnMessage turns drags into swaps of neighbouring
 * tiles and sets m_flagNext to 200. Timer and UpdateFlag, run each frame from OnPaint, then repeat
 * clearing and falling until the board settles, snapshot it with SaveData, and decide between a
 * win and running out of moves. The undo button restores snapshots through LoadData, and the help
 * button outlines the next logged move while the player has matched the logged moves.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain013 extends CGameMainBase
{
	/**
	 * Width passed to GetData, chosen per level in SetData.
	 */
	int m_wArea;
	/**
	 * Two labels share one position; UpdateMoves shows m_txtMoves while moves remain and
	 * m_txtMovesR once they are used up.
	 */
	CUiText m_txtMoves = new CUiText(50.0f, -1, 1);
	CUiText m_txtMovesR = new CUiText(50.0f, -120, 1);

	CGameData013 m_cData = new CGameData013();
	/**
	 * MY (rows) and MX (columns) are declared above the arrays they size, because field
	 * initializers run in textual order and later ones read these values.
	 */
	int MY = 8;
	int MX = 7;

	// 存档位置
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	/**
	 * Ring buffer of 100 grid snapshots; a snapshot counter c lives in slot c % 100.
	 */
	int m_aaaSave[][][] = new int[100][MY][MX];
	/**
	 * Counters, not slots: newest snapshot, oldest still kept, and the one on screen.
	 */
	int m_nSaveNext = 0;
	int m_nSavePre = 0;
	int m_nSaveUse = 0;
	// 帮助
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);

	// 方块图片
	Bitmap abmpBox[] = new Bitmap[7];

	// 主界面图片
	Bitmap abmpHelpFrame[] = new Bitmap[2];
	/**
	 * One picture per cell; row 0 is drawn at the bottom of the board.
	 */
	CUiPic m_aaPicPlum[][] = new CUiPic[MY][MX];
	CUiEffect m_aaeff[][] = new CUiEffect[MY][MX];
	CUiEffect m_effEnd = new CUiEffect();
	// 数据
	int aaData[][] = new int[MY][MX];
	int maxMove = 0;
	int nowMove = 0;

	int flagMain = 0;
	int m_timePlayPre = -1;
	// 操作
	Point ptTouchBox = new Point();
	Point ptTouchMove = new Point();
	Point ptTouchNow = new Point();
	Point ptTouchSave = new Point();
	Point ptTouchSpace = new Point();
	/**
	 * Indexed by nowMove: 1 when the swap that reached that count matched the logged move, -1 when
	 * it did not. Six entries cover maxMove up to 5.
	 */
	int aFlagMatchHelp[] = new int[6];

	/**
	 * Cell (j, i) sits at x = 9 + 66*i, y = 90 + (MY - j - 1)*66, so row 0 lands at y = 552 and
	 * row 7 at y = 90; each cell's effect is placed on its picture.
	 */
	public CGameMain013()
	{
		m_picBack.SetBmp(R.drawable.back013);
		// 读取所有Bitmap信息
		abmpBox[0] = ImageHW.GetBmp(R.drawable.square_01);
		abmpBox[1] = ImageHW.GetBmp(R.drawable.square_02);
		abmpBox[2] = ImageHW.GetBmp(R.drawable.square_03);
		abmpBox[3] = ImageHW.GetBmp(R.drawable.square_04);
		abmpBox[4] = ImageHW.GetBmp(R.drawable.square_05);
		abmpBox[5] = ImageHW.GetBmp(R.drawable.square_06);
		abmpBox[6] = ImageHW.GetBmp(R.drawable.square_07);
		abmpHelpFrame[0] = ImageHW.GetBmp(R.drawable.help_frame);
		abmpHelpFrame[1] = ImageHW.GetBmp(R.drawable.help_frame2);
		// 创建Plum
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				m_aaPicPlum[j][i] = new CUiPic(R.drawable.square_01);
				Add(m_aaPicPlum[j][i], 9 + i * 66, 90 + (MY - j - 1) * 66);
				m_aaeff[j][i] = new CUiEffect();
				Add(m_aaeff[j][i], 9 + i * 66, 90 + (MY - j - 1) * 66);
			}
		}
		Add(m_cTitle, 89, 5);
		Add(m_txtMoves, 960 / 4, CGV.hGame - 30);
		Add(m_txtMovesR, 960 / 4, CGV.hGame - 30);
		Add(m_emp_all, 0, 0);
		Add(btnHelp, 2, 5);
		Add(btnPre, 392, 5);
		Add(m_effEnd, 0, 0);
	}

	@Override
	public boolean SetData()
	{
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			super.SetData();
			m_emp_all.SetEnable(false);
			m_effEnd.SetEnable(false);
			CGameMain.modeWin = 13;
			return false;
		}

		if (m_flagDataRun == 10) {
			// 初始化
			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			// The seed depends only on mode and level, so replaying the same level gives the same
			// board.
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaData[j][i] = -1;
					m_aaPicPlum[j][i].m_bmpArea = null;
					m_aaPicPlum[j][i].m_isShow = true;
				}
			}
			// 计算生成参数
			int lenBox;
			// Difficulty table: lenBox and m_wArea grow with lv, and from lv 5 on the area spans
			// all 7 columns.
			if (lv < 1) {
				lenBox = 3;
				m_wArea = 3;
			}
			else if (lv < 2) {
				lenBox = 3 + m_cData.Rand(2);
				m_wArea = m_cData.Rand(2) == 0 ? 3 : 4;
			}
			else if (lv < 3) {
				lenBox = 3 + m_cData.Rand(3);
				// With lv equal to 2 here, lv / 90 is 0, so m_wArea is 5.
				m_wArea = 5 + lv / 90;
			}
			else if (lv < 4) {
				lenBox = 4 + m_cData.Rand(2);
				m_wArea = 5 + m_cData.Rand(3);
			}
			else if (lv < 5) {
				lenBox = 4 + m_cData.Rand(2);
				m_wArea = 6 + m_cData.Rand(2);
			}
			else {
				lenBox = 5;
				m_wArea = MX;
			}

			int cntSet = m_wArea + m_cData.Rand(m_wArea / 2);
			m_flagNext = 1;
			// modeSelect决定步数
			maxMove = CGV.modeSelect < 4 ? 2 + CGV.modeSelect : 5;
			cntSet += maxMove;
			nowMove = 0;
			m_cData.GetData(m_wArea, cntSet, maxMove, lenBox);
			// 计算数据范围
			int x0 = 999;
			int xe = 0;
			int y0 = 999;
			int ye = 0;
			for (int y = 0; y < MY; y++) {
				for (int x = 0; x < MX; x++) {
					if (m_cData.aaData[y][x] >= 0) {
						if (x0 > x)
							x0 = x;
						if (xe < x)
							xe = x;
						if (y0 > y)
							y0 = y;
						if (ye < y)
							ye = y;
					}
				}
			}
			// n is the left padding. For a block 4 wide, n = (7 - 4) / 2 = 1 and 1 + 1 + 4 = 6 <
			// 7, so one column is spare. h0 and he are the highest rows holding a tile in the left
			// and right edge columns; if the left edge is taller, the block shifts one more column
			// right.
			int n = (MX - (xe - x0 + 1)) / 2;
			if (n + n + (xe - x0 + 1) < MX) {
				int h0 = 0;
				int he = 0;
				for (int j = y0; j <= ye; j++) {
					if (m_cData.aaData[j][x0] >= 0)
						h0 = j;
					if (m_cData.aaData[j][xe] >= 0)
						he = j;
				}
				if (h0 > he)
					n++;
			}
			// 放入数据
			for (int j = y0; j <= ye; j++) {
				for (int i = x0; i <= xe; i++) {
					if (m_cData.aaData[j][i] >= 0) {
						aaData[j][n + i - x0] = m_cData.aaData[j][i];
						m_aaPicPlum[j][n + i - x0].m_bmpArea = GetDataBmp(aaData[j][n + i - x0]);
					}
				}
			}
			// 移动记录按居中偏移修正
			for (int i = 0; i < maxMove; i++) {
				// Entries 0 and 2 are column indexes; entries 1 and 3 are rows, which are not
				// shifted.
				m_cData.aaLogMove[i][0] += n - x0;
				m_cData.aaLogMove[i][2] += n - x0;
			}
			UpdateData();
			UpdateMoves();
			ptTouchBox.set(-1, -1);

			m_nSaveNext = 0;
			m_nSavePre = 0;
			// With m_nSaveUse at -1, SaveData writes the starting board to slot 0 and leaves
			// m_nSaveUse at 0.
			m_nSaveUse = -1;
			// Entry 0 set to 1 lets SaveData enable help before any move.
			aFlagMatchHelp[0] = 1;
			SaveData();

			m_flagDataRun = 20;
			return false;
		}
		return true;
	}

	public void UpdateData()
	{

		if (m_flagMain < 10000) {
			boolean isFinish = false;

			if (isFinish)
				m_flagNext = 10000;
		}
	}

	public void UpdateMoves()
	{
		if (nowMove < maxMove) {
			m_txtMovesR.SetEnable(false);
			m_txtMoves.SetText(String.format("Moves %d / %d", nowMove, maxMove));
			m_txtMoves.SetEnable(true);
		}
		else {
			m_txtMoves.SetEnable(false);
			m_txtMovesR.SetText(String.format("Moves %d / %d", nowMove, maxMove));
			m_txtMovesR.SetEnable(true);
		}
	}

	public void UpdateFlag()
	{// 每游戏主框架流程
		// Runs only on a state change: it picks the duration m_timeFlag for the new state and
		// restarts m_ctimeFlag, which Timer watches.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			case 200:
				m_effEnd.m_isShow = false;
				// A value of 1 means nothing happened in this pass; any match or fall raises it.
				m_timeFlag = 1;
				int d = 0;
				{// 消除查找
					// Colours are checked in order, and each colour that has a match gets the next
					// delay step d, so the flashes play one after another: 0 ms, 100 ms, and so
					// on.
					for (int cr = 0; cr < 7; cr++) {
						boolean isFind = false;
						for (int j = 0; j < MY; j++) {
							for (int i = 0; i < MX; i++) {
								boolean isH = false;
								boolean isV = false;
								// % 100 keeps an already marked tile in its colour, so a tile
								// where a row and a column cross joins both lines. An empty cell
								// gives -1 % 100 = -1 and never matches.
								if (aaData[j][i] % 100 == cr) {
									if (i <= MX - 3) {
										if (aaData[j][i] % 100 >= 0
												&& (aaData[j][i + 0] % 100 == aaData[j][i + 1] % 100)
												&& (aaData[j][i + 0] % 100 == aaData[j][i + 2] % 100))
											isH = true;
									}
									if (j <= MY - 3) {
										if (aaData[j][i] % 100 >= 0
												&& (aaData[j + 0][i] % 100 == aaData[j + 1][i] % 100)
												&& (aaData[j + 0][i] % 100 == aaData[j + 2][i] % 100))
											isV = true;
									}
									if (isH) {
										int k = i;
										// The run is extended past the three checked cells, so a
										// row of 5 is marked whole. Cells marked twice reach 200
										// or more and are still removed below.
										while (k < MX && aaData[j][k] % 100 == cr) {
											m_aaeff[j][k].SetFlash(3, d * 100, 200, m_aaPicPlum[j][k].m_bmpArea, 0.5f,
													0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
											aaData[j][k] += 100;
											k++;
										}
										isFind = true;
									}
									if (isV) {
										int k = j;
										while (k < MY && aaData[k][i] % 100 == cr) {
											m_aaeff[k][i].SetFlash(3, d * 100, 200, m_aaPicPlum[k][i].m_bmpArea, 0.5f,
													0, 0, 0, 0, 255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
											aaData[k][i] += 100;
											k++;
										}
										isFind = true;
									}
								}
							}
						}
						if (isFind) {
							// m_timeFlag ends as the end time of the last flash; for example, d =
							// 2 gives 400 ms.
							if (m_timeFlag < d * 100 + 200)
								m_timeFlag = d * 100 + 200;
							d++;
						}
					}
				}
				{
					for (int j = 0; j < MY; j++) {
						for (int i = 0; i < MX; i++) {
							if (aaData[j][i] / 100 > 0)
								aaData[j][i] = -1;
						}
					}
				}
				// Falling runs only in a pass with no matches; otherwise Timer re-enters state 200
				// after the flashes, and that pass handles the fall.
				if (m_timeFlag == 1) {// 下落
					boolean isFind;
					int i;
					// In each column, the lowest empty cell j and the first tile above it at k
					// give the gap n = k - j, and the run of tiles from k slides down by n. The
					// pass repeats until nothing moves. For example, a gap at rows 1 and 2 under
					// tiles at rows 3 and 4 moves them to rows 1 and 2 over 200 ms.
					do {
						isFind = false;
						for (i = 0; i < MX; i++) {
							for (int j = 0; j < MY; j++) {
								if (aaData[j][i] < 0) {
									for (int k = j + 1; k < MY; k++) {
										if (aaData[k][i] >= 0) {
											// 需要下落
											int n = k - j;
											if (m_timeFlag < n * 100)
												m_timeFlag = n * 100;
											isFind = true;
											for (; k < MY; k++) {
												if (aaData[k][i] < 0)
													break;
												aaData[k - n][i] = aaData[k][i];
												aaData[k][i] = -1;
												// The effect draws the tile sliding n*66 px from its
												// old cell, and the destination picture appears only
												// after the same n*100 ms delay.
												m_aaeff[k][i].SetMove1(0, 0, n * 100, m_aaPicPlum[k][i].m_bmpArea, 0,
														0, 0, n * 66);
												m_aaPicPlum[k - n][i].SetDelayEnable(true, n * 100);
											}
											break;
										}
									}
								}
							}
						}
					} while (isFind);
				}
				// Bitmaps are refreshed after clearing and falling so the pictures match aaData.
				for (int j = 0; j < MY; j++) {
					for (int i = 0; i < MX; i++) {
						m_aaPicPlum[j][i].m_bmpArea = GetDataBmp(aaData[j][i]);
					}
				}

				break;
			case 10000: //游戏结束通关
				m_timeFlag = 100;
				m_emp_all.SetEnable(true);
				CGameMain.m_flagNext = 9999;
				break;

			default:
				break;
			}
			// m_ctimeFlag restarts to count up to the new state's duration.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer()
	{// 所有主框架定时流程
		// Acts only after UpdateFlag has entered the current state and its time has run out.
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_ctimeFlag.GetSetTime()) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 200:
					// A pass where nothing cleared or fell means the board is settled, so the grid
					// is snapshotted for undo and then checked for a win, or for the last move
					// being used up without a win.
					if (m_timeFlag == 1) {// 没有可消除的方块
						m_flagNext = 100;
						SaveData();
						// 游戏结束
						boolean isFinish = true;
						for (int j = 0; j < MY; j++) {
							for (int i = 0; i < MX; i++) {
								if (aaData[j][i] >= 0)
									isFinish = false;
							}
						}
						if (isFinish) {
							m_flagNext = 10000;
							break;
						}
						else if(nowMove == maxMove) {
								CGameMain.m_flagNext = 19999;
						}
					}
					else {
						// Setting m_flagMain to 199 makes UpdateFlag see a change on the same
						// frame and run case 200 again.
						m_flagMain = 199;
						m_flagNext = 200;
					}
					break;

				case 10000: //游戏结束开始
					m_flagNext = 10001;
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void OnPaint(Point pt)
	{
		// Timer runs before UpdateFlag so a state it picks is entered before this frame draws.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
		{// 操作方块
			// The dragged tile follows the finger only along the axis of its target neighbour and
			// stays inside the grid; ptTouchSave - ptTouchSpace is its resting position.
			if (ptTouchBox.x >= 0) {
				if (aaData[ptTouchBox.y][ptTouchBox.x] >= 0
						&& m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_bmpArea != null) {
					int x, y;
					if (ptTouchBox.x == ptTouchMove.x) {
						x = ptTouchSave.x - ptTouchSpace.x;
					}
					else if (m_aaPicPlum[0][0].m_ptPos.x <= (ptTouchNow.x - ptTouchSpace.x)
							&& (ptTouchNow.x - ptTouchSpace.x) < m_aaPicPlum[0][MX - 1].m_ptPos.x)
						x = ptTouchNow.x - ptTouchSpace.x;
					else
						x = ptTouchSave.x - ptTouchSpace.x;
					if (ptTouchBox.y == ptTouchMove.y) {
						y = ptTouchSave.y - ptTouchSpace.y;
					}
					else if (m_aaPicPlum[0][0].m_ptPos.y >= (ptTouchNow.y - ptTouchSpace.y)
							&& (ptTouchNow.y - ptTouchSpace.y) > m_aaPicPlum[MY - 1][0].m_ptPos.y)
						y = ptTouchNow.y - ptTouchSpace.y;
					else
						y = ptTouchSave.y - ptTouchSpace.y;
					CGV.cv.drawBitmap(m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_bmpArea, ptShow.x+x,
							ptShow.y+y, null);
				}
			}
			// The neighbour is drawn shifted opposite to the drag, so the two tiles look like they
			// trade places.
			if (ptTouchBox.x >= 0 && ptTouchMove.x >= 0 && !(ptTouchMove.x == ptTouchBox.x && ptTouchMove.y == ptTouchBox.y)) {
				if (aaData[ptTouchMove.y][ptTouchMove.x] >= 0
						&& m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_bmpArea != null) {
					if (ptTouchMove.x != ptTouchBox.x) {
						CGV.cv.drawBitmap(m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_bmpArea, ptShow.x
								+ m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_ptPos.x - ptTouchNow.x + ptTouchSave.x,
								ptShow.y + m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_ptPos.y, null);
					}
					else {
						CGV.cv.drawBitmap(m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_bmpArea, ptShow.x
								+ m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_ptPos.x, ptShow.y
								+ m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_ptPos.y - ptTouchNow.y + ptTouchSave.y,
								null);
					}
				}
			}
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain > 0) {
			super.OnMessage(pt, message, p1, p2);
			ptTouchNow.set(pt.x, pt.y);
			if (m_flagMain == 100 && nowMove < maxMove) {// 拖动方块
				// The neighbour preview from the last event is undone first, so only the current
				// target is ever hidden.
				if (ptTouchMove.x >= 0) {
					if (!(ptTouchMove.x == ptTouchBox.x && ptTouchMove.y == ptTouchBox.y)) {
						m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_isShow = true;
						ptTouchMove.set(-1, -1);
					}
				}
				if (message == -1 && ptTouchBox.x >= 0) {
					m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
					ptTouchBox.set(-1, -1);
				}

				if (message == 2) {//点击事件
					ptTouchBox.set(-1, -1);
					for (int j = 0; j < MY; j++) {
						int i = 0;
						while (i < MX) {
							if (m_uiFocus == m_aaPicPlum[j][i]) {
								if (aaData[j][i] >= 0) {
									ptTouchBox.set(i, j);
									ptTouchSave.set(pt.x, pt.y);
									ptTouchSpace.set(pt.x - m_uiFocus.m_ptPos.x,
											pt.y - m_uiFocus.m_ptPos.y);
									m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_isShow = false;
								}
								// Setting i and j to their limits leaves both loops once the
								// focused cell is found.
								i = MX;
								j = MY;
							}
							else {
								i++;
							}
						}
					}
				}
				else if (ptTouchBox.x >= 0) {
					int xp, yp;
					// 判断坐标，限定在方块区域内
					xp = m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.x + ptTouchNow.x - ptTouchSave.x;
					if (xp < m_aaPicPlum[0][0].m_ptPos.x)
						xp = m_aaPicPlum[0][0].m_ptPos.x - m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.x;
					else if (m_aaPicPlum[0][MX - 1].m_ptPos.x < xp)
						xp = m_aaPicPlum[0][MX - 1].m_ptPos.x - m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.x;
					else
						xp = ptTouchNow.x - ptTouchSave.x;
					yp = m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.y + ptTouchNow.y - ptTouchSave.y;
					if (yp > m_aaPicPlum[0][0].m_ptPos.y)
						yp = m_aaPicPlum[0][0].m_ptPos.y - m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.y;
					else if (m_aaPicPlum[MY - 1][0].m_ptPos.y > yp)
						yp = m_aaPicPlum[MY - 1][0].m_ptPos.y - m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_ptPos.y;
					else
						yp = ptTouchNow.y - ptTouchSave.y;

					ptTouchMove.set(ptTouchBox.x, ptTouchBox.y);
					// The larger axis picks the neighbour, and ties go vertical. A negative yp
					// (dragging up) selects row + 1, because rows grow upward.
					if (Math.abs(xp) > Math.abs(yp)) {
						if (xp < 0)
							ptTouchMove.x--;
						else if (xp > 0)
							ptTouchMove.x++;
					}
					else {
						if (yp < 0)
							ptTouchMove.y++;
						else if (yp > 0)
							ptTouchMove.y--;
					}
					// At a board edge the clamp can send the target back onto the dragged cell,
					// and then no swap happens.
					if (ptTouchMove.x < 0)
						ptTouchMove.x = 0;
					else if (MX <= ptTouchMove.x)
						ptTouchMove.x = MX - 1;
					if (ptTouchMove.y < 0)
						ptTouchMove.y = 0;
					else if (MY <= ptTouchMove.y)
						ptTouchMove.y = MY - 1;

					if (ptTouchMove.x >= 0) {
						if (!(ptTouchMove.x == ptTouchBox.x && ptTouchMove.y == ptTouchBox.y)) {
							// Under 44 px on both axes the swap is only previewed. Beyond that it
							// is made, for example with a 50 px drag right. The target may be
							// empty, which moves the tile into that gap.
							if (Math.abs(xp) < 22 * 2 && Math.abs(yp) < 22 * 2) {
								m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_isShow = false;
							}
							else {
								m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
								int t = aaData[ptTouchMove.y][ptTouchMove.x];
								aaData[ptTouchMove.y][ptTouchMove.x] = aaData[ptTouchBox.y][ptTouchBox.x];
								aaData[ptTouchBox.y][ptTouchBox.x] = t;
								m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_bmpArea = GetDataBmp(aaData[ptTouchBox.y][ptTouchBox.x]);
								m_aaPicPlum[ptTouchMove.y][ptTouchMove.x].m_bmpArea = GetDataBmp(aaData[ptTouchMove.y][ptTouchMove.x]);
								// Logged moves are used last to first: with maxMove 3, the first
								// swap is checked against entry 2. A match in either direction
								// counts.
								int x0 = m_cData.aaLogMove[maxMove - nowMove - 1][0];
								int y0 = m_cData.aaLogMove[maxMove - nowMove - 1][1];
								int x2 = m_cData.aaLogMove[maxMove - nowMove - 1][2];
								int y2 = m_cData.aaLogMove[maxMove - nowMove - 1][3];
								nowMove++;
								if (x0 == ptTouchMove.x && y0 == ptTouchMove.y && x2 == ptTouchBox.x
										&& y2 == ptTouchBox.y) {
									aFlagMatchHelp[nowMove] = 1;
								}
								else if (x2 == ptTouchMove.x && y2 == ptTouchMove.y && x0 == ptTouchBox.x
										&& y0 == ptTouchBox.y) {
									aFlagMatchHelp[nowMove] = 1;
								}
								else {
									aFlagMatchHelp[nowMove] = -1;
								}
								ptTouchBox.set(-1, -1);
								ptTouchMove.set(-1, -1);
								// State 200 starts the clear-and-fall loop.
								m_flagNext = 200;
								UpdateMoves();
							}
						}

					}
				}
			}
			if (message == -1) {
				if (ptTouchBox.x >= 0) {
					m_aaPicPlum[ptTouchBox.y][ptTouchBox.x].m_isShow = true;
					ptTouchBox.set(-1, -1);
				}
				UpdateData();
			}

			if (CGV.IsMouseUp(btnPre)) {
				// nowMove is reduced before LoadData so the help flags use the restored move
				// count.
				// During a cascade the move's snapshot is not saved yet, so the last one is its start.
				nowMove--;
				LoadData(m_flagNext == 200 ? m_nSaveUse : m_nSaveUse - 1);
				UpdateMoves();
			}
			else if (m_flagMain == 100 && CGV.IsMouseDown(btnHelp) && m_effEnd.m_isShow == false) {
				if (aFlagMatchHelp[nowMove] == 1) {
					// For a horizontal logged move the frame goes on the left cell; for a vertical
					// one it goes on the higher row, which is the upper cell on screen.
					if (m_cData.aaLogMove[maxMove - nowMove - 1][0] != m_cData.aaLogMove[maxMove - nowMove - 1][2]) {
						int x, y;
						if (m_cData.aaLogMove[maxMove - nowMove - 1][0] < m_cData.aaLogMove[maxMove - nowMove - 1][2]) {
							x = m_cData.aaLogMove[maxMove - nowMove - 1][0];
						}
						else {
							x = m_cData.aaLogMove[maxMove - nowMove - 1][2];
						}
						y = m_cData.aaLogMove[maxMove - nowMove - 1][1];
						m_effEnd.SetFlash(0, 0, 100000000, abmpHelpFrame[0],
								100000.0f, m_aaPicPlum[y][x].m_ptPos.x - 9, m_aaPicPlum[y][x].m_ptPos.y - 7,
								m_aaPicPlum[y][x].m_ptPos.x - 9, m_aaPicPlum[y][x].m_ptPos.y - 7, 0, 255, 0, 0, 1.0f,
								1.0f, 1.0f, 1.0f);
					}
					else {
						int x, y;
						x = m_cData.aaLogMove[maxMove - nowMove - 1][0];
							if (m_cData.aaLogMove[maxMove - nowMove - 1][1] > m_cData.aaLogMove[maxMove - nowMove - 1][3]) {
								y = m_cData.aaLogMove[maxMove - nowMove - 1][1];
							}
							else {
								y = m_cData.aaLogMove[maxMove - nowMove - 1][3];
							}
							m_effEnd.SetFlash(0, 0, 100000000, abmpHelpFrame[1],
									100000.0f, m_aaPicPlum[y][x].m_ptPos.x - 7, m_aaPicPlum[y][x].m_ptPos.y - 9,
									m_aaPicPlum[y][x].m_ptPos.x - 7, m_aaPicPlum[y][x].m_ptPos.y - 9, 0, 255, 0, 0, 1.0f,
									1.0f, 1.0f, 1.0f);
						}
				}
			}
		}
	}

	/**
	 * Writes to the slot after the current snapshot and makes it the newest, dropping any
	 * snapshots after it. For example, m_nSaveUse 99 writes slot 0.
	 */
	public void SaveData()
	{
		int n = (m_nSaveUse + 1) % 100;
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				m_aaaSave[n][j][i] = aaData[j][i];
			}
		}
		m_nSaveUse++;
		m_nSaveNext = m_nSaveUse;
		btnHelp.SetFlag(m_nSaveUse == 0 ? 0 : 2);
		btnPre.SetFlag(m_nSaveNext == m_nSavePre ? 2 : 0);
		// Help is enabled (flag 0) only when the last swap matched the log and either no move has
		// been made or at least 3 moves remain (4 in mode 4).
		if (aFlagMatchHelp[nowMove] != 1) {
			btnHelp.SetFlag(2);
		}
		else if (nowMove == 0) {
			btnHelp.SetFlag(0);
		}
		else if (maxMove - nowMove >= (CGV.modeSelect == 4 ? 4 : 3)) {
			btnHelp.SetFlag(0);
		}
		else {
			btnHelp.SetFlag(2);
		}

		// Keeps at most 100 reachable snapshots: with m_nSaveNext at 150, m_nSavePre becomes 51,
		// and slots hold counters 51 to 150.
		if (m_nSavePre < m_nSaveNext - 99)
			m_nSavePre = m_nSaveNext - 99;
	}

	/**
	 * Clamps idx into the kept range and shows that snapshot. nowMove is left to the caller, and
	 * the game goes back to waiting for input.
	 */
	public void LoadData(int idx)
	{
		if (idx < m_nSavePre)
			idx = m_nSavePre;
		else if (idx > m_nSaveNext)
			idx = m_nSaveNext;
		int n = idx % 100;
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaData[j][i] = m_aaaSave[n][j][i];
				m_aaPicPlum[j][i].m_bmpArea = GetDataBmp(aaData[j][i]);
			}
		}
		UpdateData();
		m_nSaveUse = idx;
		btnPre.SetFlag(idx == m_nSavePre ? 2 : 0);
		if (aFlagMatchHelp[nowMove] != 1) {
			btnHelp.SetFlag(2);
		}
		else if (nowMove == 0) {
			btnHelp.SetFlag(0);
		}
		else if (maxMove - nowMove >= (CGV.modeSelect == 4 ? 4 : 3)) {
			btnHelp.SetFlag(0);
		}
		else {
			btnHelp.SetFlag(2);
		}
		m_emp_all.SetEnable(false);
		m_effEnd.SetEnable(false);
		m_flagNext = 100;
		CGameMain.SetFlag100();
	}

	/**
	 * Takes -1 for an empty cell or a colour index 0..6; marked values are reset before any bitmap
	 * refresh.
	 */
	public Bitmap GetDataBmp(int mask) {
		if (mask < 0)
			return null;
		return abmpBox[mask];
	}
}
