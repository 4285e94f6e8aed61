/*
 * Runs a grid puzzle level in which the player merges number tiles until no tile holding 1 to 9 is
 * left. SetData is called repeatedly: it sizes and centres the grid from the selected mode, then
 * fills it from seeded random groups, each of which can be merged down to a 10 or an equal pair,
 * and shuffles them. OnMessage turns touches into a first selection plus a live preview of merging
 * it with a second tile, and applies the merge on message -1. Each applied merge is stored in a
 * ring of 1000 snapshots that the back button walks. UpdateData redraws every tile from aaData.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain077 extends CGameMainBase
{
	CGameRand		cRand			= new CGameRand();

	int				space			= 64;
	/**
	 * Active grid size; wFinal and hFinal bound every loop over aaData, and cFinal counts the
	 * value groups generated.
	 */
	int				wFinal;
	int				hFinal;
	int				cFinal;

	int				MX				= 7;
	int				MY				= 9;

	CTimeHW			ctimeMove		= new CTimeHW();

	/**
	 * Only entries 0 to 3 are filled, as solid 4x4 colour bitmaps chosen by tile value in
	 * UpdateData.
	 */
	Bitmap[]		aBmpMain		= new Bitmap[11];
	CUiPic[][]		aaPicBox		= new CUiPic[MY][MX];
	CUiText[][]		aaTxtBox		= new CUiText[MY][MX];
	CUiPic			picBox0			= new CUiPic(-1);
	CUiText			txtBox0			= new CUiText(52, -1, 1);

	CUiButton		btnPre			= new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false,
											false);
	CUiButton		btnHelp			= new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2,
											false, false);

	CUiEffect[]		aEffFocus		= new CUiEffect[10];
	CUiEffect[]		aEffMask		= new CUiEffect[2];

	/**
	 * Tile values: -1 empty, 1 to 9 playable, 10 a completed sum, 11 to 19 a preview sum over 10,
	 * 20 and above an equal pair merged by adding 20.
	 */
	int[][]			aaData			= new int[MY][MX];
	int[][]			aaData0			= new int[MY][MX];
	/**
	 * Board backup taken before a preview or the help display, copied back to undo them.
	 */
	int[][]			aaData2			= new int[MY][MX];

	/**
	 * Snapshot indices grow without wrapping; nowSave % 1000 picks the slot and minSave is the
	 * oldest index still held.
	 */
	int				minSave;
	int				nowSave;
	int[][][]		aaaSave			= new int[1000][MY][MX];

	int				flagHelp		= -1;

	int[]			pairValues		= new int[MY * MX];	// 用于洗牌
	Point			ptFlag			= new Point();
	Point			ptFocus			= new Point(0, 0);
	CTimeHW			ctimeHelp		= new CTimeHW();
	/**
	 * Pairs of x, y: 0-1 the tile being pressed, 2-3 the second tile of a previewed merge, 4-5 the
	 * first selected tile; -1 means none.
	 */
	int[]			anSelect		= new int[6];

	public CGameMain077()
	{
		m_picBack.SetBmp(R.drawable.back073);

		// 方块底色
		for (int i = 0; i < 4; i++)
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		ImageHW.FillBmp(aBmpMain[0], 0xFFFF8000); // 橙色
		ImageHW.FillBmp(aBmpMain[1], 0xFF008000); // 绿色
		ImageHW.FillBmp(aBmpMain[2], 0xFF804000); // 棕色
		ImageHW.FillBmp(aBmpMain[3], 0xFF4040FF); // 蓝色

		// 数字方块
		for (int y = 0; y < MY; y++)
		{
			for (int x = 0; x < MX; x++)
			{
				aaPicBox[y][x] = new CUiPic(-1);
				// Scaling the 4x4 bitmap by space / 4 = 16 gives a 64-pixel tile.
				aaPicBox[y][x].fScaledX = space / 4;
				aaPicBox[y][x].fScaledY = space / 4;
				Add(aaPicBox[y][x], 2 + space * x, 2 + space * y);
				aaTxtBox[y][x] = new CUiText(52, -1, 1);
				aaPicBox[y][x].Add(aaTxtBox[y][x], space / 2, 52);
			}
		}
		picBox0.m_bmpArea = aBmpMain[0];
		picBox0.fScaledX = space / 4;
		picBox0.fScaledY = space / 4;
		picBox0.Add(txtBox0, space / 2, 52);
		// 效果
		for (int i = 0; i < 2; i++)
		{
			aEffMask[i] = new CUiEffect();
			Add(aEffMask[i], 0, 0);
		}
		for (int i = 0; i < 2; i++)
		{
			aEffFocus[i] = new CUiEffect();
			aEffFocus[i].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select2), (float) 1e5 * 4f,
					-8, -8, -8, -8,
					128, 255, 0, 0, 1.085714F, 1.085714F, 1.085714F, 1.085714F);
			Add(aEffFocus[i], 0, 0);
		}

		// 添加标题和按钮
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0()
	{
		// 全部重置
		for (int i = 0; i < 6; i++)
			anSelect[i] = -1;
		for (int i = 0; i < 2; i++)
			aEffFocus[i].m_isShow = false;
		for (int i = 0; i < 2; i++)
			aEffMask[i].m_isShow = false;
	}

	/**
	 * Takes three calls and returns true only on the last: the first runs the base setup and
	 * clears selections, the second builds the board, and the third shows it and stores it as
	 * snapshot 0.
	 */
	@Override
	public boolean SetData()
	{
		if (m_flagDataRun != 0)
		{
			if (m_flagDataRun < 200)
			{
				m_flagDataRun = 200;
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// Below mode 4 the grid grows with the mode, e.g. mode 2 gives 6 columns and 7
				// rows.
				wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
				hFinal = CGV.modeSelect == 4 ? MY : MY - 4 + CGV.modeSelect;
				// The same mode and level always produce the same board.
				cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
				int offX, offY;
				// 计算居中偏移
				offX = (CGV.wGame - wFinal * (space + 4)) / 2;
				// With 7 rows, (660 - 7 * 68) / 2 = 92; rows then start a further 60 pixels down.
				offY = (600 + 60 - hFinal * (space + 4)) / 2;
				for (int y = 0; y < MY; y++)
				{
					for (int x = 0; x < MX; x++)
					{
						if (y >= hFinal || x >= wFinal)
							aaPicBox[y][x].m_isShow = false;
						else
						{
							aaPicBox[y][x].m_isShow = true;
							SetChildPos(aaPicBox[y][x], 2 + offX + (space + 4) * x, 2 + offY + 60 + (space + 4) * y);
						}
					}
				}
				// 构建随机分组数据，每组凑成10
				int now;
				// A pass that ends with one cell unfilled leaves now at N - 1, where N = wFinal *
				// hFinal, and is rerun with the random sequence continuing.
				do {
					now = 0;
					cFinal = 0;
					while (now < wFinal * hFinal && now < wFinal * hFinal - 1)
					{
						int sel0 = cRand.Rand(8) + 2;
						if (now == wFinal * hFinal - 2)
						{
							pairValues[now++] = sel0;
							pairValues[now++] = 10 - sel0;
							cFinal++;
							continue;
						}
						pairValues[now++] = sel0;
						if (sel0 > 8)
						{
							pairValues[now++] = 10 - sel0;
						}
						else
						{
							// The group grows while its running sum stays below 8, and each branch
							// below closes it so that its tiles merge into one tile.
							int sum = sel0;
							while (true)
							{
								int sel1 = cRand.Rand(8) + 2;
								if (now == wFinal * hFinal - 1)
								{
									pairValues[now++] = 10 - sum;
									break;
								}
								// Closing on a value equal to the running sum ends the group as an
								// equal pair, e.g. 2 and 3 merge to 5, which then pairs with a
								// final 5.
								if (sum == sel1)
								{
									pairValues[now++] = sel1;
									break;
								}
								if (sum + sel1 > 10)
									continue;
								// With three cells left, the group closes here so that two cells
								// remain for the final pair.
								if (now == wFinal * hFinal - 3)
								{
									pairValues[now++] = 10 - sum;
									break;
								}
								if (sum + sel1 == 10)
								{
									pairValues[now++] = sel1;
									break;
								}
								// A sum of 8 or 9 is finished with a 2 or a 1, e.g. 4 + 5 then 1.
								if (sum + sel1 >= 8)
								{
									pairValues[now++] = sel1;
									pairValues[now++] = 10 - (sum + sel1);
									break;
								}
								pairValues[now++] = sel1;
								sum += sel1;
							}
						}
						cFinal++;
					}
				} while (now != wFinal * hFinal);
				// 洗牌
				CGV.RandArray(pairValues, wFinal * hFinal, cRand);
				int idx = 0;
				for (int y = 0; y < hFinal; y++)
				{
					for (int x = 0; x < wFinal; x++)
					{
						aaData[y][x] = pairValues[idx++];
					}
				}
			}
			else
			{
				btnHelp.SetFlag(0);
				// 显示
				UpdateData();
				// 保存当前数据
				nowSave = -1;
				SaveData();
				m_flagDataRun = 0;
				flagHelp = -1;
				return true;
			}
		}
		else
		{
			super.SetData();

			m_flagDataRun = 1; // 数据已设置，下一步要执行数据

			SetData0();
		}
		return false;
	}

	/**
	 * Returns true when no tile holds 1 to 9, which the caller treats as the level being complete.
	 */
	public boolean UpdateData()
	{
		int cntFind = 0;
		for (int y = 0; y < hFinal; y++)
		{
			for (int x = 0; x < wFinal; x++)
			{
				if (aaData[y][x] <= 0)
					aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 0;
				else if (aaData[y][x] < 10)
				{
					aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 255;
					aaPicBox[y][x].m_bmpArea = aBmpMain[0];
					aaTxtBox[y][x].SetColor(0xFFFFFFFF);
					aaTxtBox[y][x].SetInt(aaData[y][x]);
					aaTxtBox[y][x].m_ptPos.x = space / 2;
					cntFind += 1;
				}
				else if (aaData[y][x] == 10)
				{
					aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 255;
					aaTxtBox[y][x].SetColor(0xFF000000);
					aaPicBox[y][x].m_bmpArea = aBmpMain[1];
					aaTxtBox[y][x].SetInt(10);
					aaTxtBox[y][x].m_ptPos.x = space / 2 - 1;
				}
				else if (aaData[y][x] < 20)
				{
					aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 255;
					aaTxtBox[y][x].SetColor(0xFFFFFF00);
					aaPicBox[y][x].m_bmpArea = aBmpMain[3];
					aaTxtBox[y][x].SetInt(aaData[y][x]);
					aaTxtBox[y][x].m_ptPos.x = space / 2 - 5;
				}
				else
				{
					aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 255;
					aaTxtBox[y][x].SetColor(0xFF000000);
					aaPicBox[y][x].m_bmpArea = aBmpMain[2];
					// Pair tiles show the original digit, e.g. 23 shows 3.
					aaTxtBox[y][x].SetInt(aaData[y][x] % 10);
					aaTxtBox[y][x].m_ptPos.x = space / 2;
				}
			}
		}

		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;

		if (anSelect[2] >= 0)
		{
			aEffFocus[1].m_isShow = true;
			aEffFocus[1].m_ptPos.set(aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.x,
					aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.y);
			btnPre.SetFlag(0);
		}

		// With a first selection, back is always offered because it then only cancels the
		// selection.
		if (anSelect[4] >= 0)
		{
			aEffFocus[0].m_isShow = true;
			aEffFocus[0].m_ptPos.set(aaPicBox[anSelect[5]][anSelect[4]].m_ptPos.x,
					aaPicBox[anSelect[5]][anSelect[4]].m_ptPos.y);
			btnPre.SetFlag(0);
		}
		else
			btnPre.SetFlag(nowSave == minSave ? 2 : 0);

		if (cntFind == 0)
			return true;
		return false;
	}

	/**
	 * Once more than 1000 snapshots exist, minSave advances so an overwritten slot can't be
	 * loaded, e.g. nowSave 1000 reuses slot 0 and sets minSave to 1.
	 */
	public void SaveData()
	{
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int save = nowSave % 1000;

		// 保存数据
		CopyData(aaaSave[save], aaData);

		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * A request below minSave loads minSave instead, so stepping back from snapshot 0 reloads it.
	 */
	public void LoadData(int load)
	{
		load = load < minSave ? minSave : load;
		nowSave = load;
		load = load % 1000;

		// 读取数据
		CopyData(aaData, aaaSave[load]);

		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Covers only the active area; cells outside wFinal by hFinal keep their values.
	 */
	public void CopyData(int[][] a0, int[][] a1)
	{
		for (int y = 0; y < hFinal; y++)
		{
			for (int x = 0; x < wFinal; x++)
			{
				a0[y][x] = a1[y][x];
			}
		}
	}

	/**
	 * Acts only when the state changes, restarting the timer with that state's length; state
	 * 10000, the finished board, also passes 9999 to CGameMain.
	 */
	public void UpdateFlag()
	{
		if (m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			switch (m_flagMain)
			{
				case 1:
					m_timeFlag = 100;
					break;
				case 100:
					m_timeFlag = 10000000;
					break;
				case 10000:
					// 完成
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					btnHelp.SetFlag(2);
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Moves from state 1 to play state 100 once its 100-unit timer reaches the set time.
	 */
	public void Timer()
	{
		if (m_flagMain == m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag)
				switch (m_flagMain)
				{
					case 1:
						m_flagNext = 100;
						break;
				}
		}
	}

	@Override
	public void OnPaint(Point pt)
	{
		// While help is shown, each expiry of the help timer draws a new random help board.
		if (flagHelp >= 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())
			SetHelp0();
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	/**
	 * Fills the grid with cFinal finished tiles at random free cells using CGV.Rand, so the
	 * picture changes on each call; aaData2 must already hold the real board.
	 */
	public void SetHelp0()
	{
		// 设置数据
		for (int y = 0; y < hFinal; y++)
			for (int x = 0; x < wFinal; x++)
				aaData[y][x] = -1;
		for (int i = 0; i < cFinal; i++)
		{
			int x, y;
			do {
				x = CGV.Rand(wFinal);
				y = CGV.Rand(hFinal);
			} while (aaData[y][x] > 0);
			aaData[y][x] = CGV.Rand(2) == 0 ? 10 : (21 + CGV.Rand(9));
		}
		// 显示
		UpdateData();
		// 消除焦点
		for (int i = 0; i < 2; i++)
			aEffFocus[i].m_isShow = false;
		for (int i = 0; i < 2; i++)
			aEffMask[i].m_isShow = false;
	}

	@Override
	public void OnMessage(Point pt, int message, int p0, int p1)
	{
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, p0, p1);
		// Message -1 during help restores the real board.
		if (flagHelp >= 0 && message == -1)
		{
			flagHelp = -1;
			CopyData(aaData, aaData2);
			UpdateData();
		}
		else if (CGV.IsMouseDown(btnPre))
		{
			flagHelp = -1;
			// With a first selection, back only cancels it; otherwise it loads the previous
			// snapshot.
			if (anSelect[4] >= 0)
			{
				CopyData(aaData, aaData2);
				SetData0();
				btnPre.SetFlag(nowSave == minSave ? 2 : 0);
			}
			else
			{
				// 后退
				SetData0();
				LoadData(nowSave - 1);
				UpdateData();
			}

			// 任何情况下都可以继续
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
		}
		else if (flagHelp < 0 && CGV.IsMouseDown(btnHelp))
		{
			CopyData(aaData2, aaData);
			flagHelp = 1;
			ctimeHelp.Set(2, 500);
			SetHelp0();
		}
		else if (m_flagMain == 100 && flagHelp < 0)
		{
			// 选择
			if (message == -1 && anSelect[0] >= 0)
			{
				int x0 = anSelect[0];
				int y0 = anSelect[1];

				// 记录第一个选择
				if (anSelect[4] < 0)
				{
					anSelect[0] = -1;
					anSelect[4] = x0;
					anSelect[5] = y0;
				}
				else
				{
					// Drops the preview before applying the real merge.
					CopyData(aaData, aaData2);
					int x1 = anSelect[4];
					int y1 = anSelect[5];
					// A sum of 10 is tested before equality, so 5 and 5 give 10, not 25.
					if (aaData[y0][x0] + aaData[y1][x1] == 10)
					{
						// 合并
						SetData0();
						aaData[y1][x1] = 10;
						aaData[y0][x0] = -1;
						// 更新显示
						if (UpdateData())
							m_flagNext = 10000; // 消除
						aaPicBox[y0][x0].SetBlend(128, 0, 300);
						SaveData();
					}
					else if (aaData[y0][x0] == aaData[y1][x1])
					{
						// 合并
						SetData0();
						aaData[y1][x1] += 20;
						aaData[y0][x0] = -1;
						// 更新显示
						if (UpdateData())
							m_flagNext = 10000; // 消除
						aaPicBox[y0][x0].SetBlend(128, 0, 300);
						SaveData();
					}
					else if (aaData[y0][x0] + aaData[y1][x1] < 10)
					{
						// 合并
						aaData[y1][x1] += aaData[y0][x0];
						// The target stays below 10 and stays selected, so no end check is needed;
						// aaData2 then takes the merged board.
						aaData[y0][x0] = -1;
						// 重置位置
						anSelect[0] = anSelect[1] = anSelect[2] = anSelect[3] = -1;
						// 更新显示
						UpdateData();
						// 保存
						CopyData(aaData2, aaData);
						aaPicBox[y0][x0].SetBlend(128, 0, 300);
						SaveData();
					}
					else
					{
						// 重置位置
						anSelect[0] = anSelect[1] = anSelect[2] = anSelect[3] = -1;
						// A sum over 10 doesn't merge; the released tile becomes the new first
						// selection.
						anSelect[4] = x0;
						anSelect[5] = y0;
						// 更新显示
						UpdateData();
					}

				}
			}
			else
				search:
				for (int y = 0; y < hFinal; y++)
				{
					for (int x = 0; x < wFinal; x++)
					{
						if (aaData[y][x] <= 0 || aaData[y][x] >= 10)
							continue;
						// Pressing the tile already pressed or the first selection changes
						// nothing.
						if (!CGV.IsInRect2(pt.x, pt.y,
								aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y,
								space, space))
							continue;
						// 选择合成
						if (anSelect[0] >= 0
								&& x == anSelect[0] && y == anSelect[1]
								|| anSelect[4] >= 0
										&& x == anSelect[4] && y == anSelect[5]
								|| x == anSelect[4] && y == anSelect[5])
							break search;
						anSelect[0] = x;
						anSelect[1] = y;

						if ((message == 2 || message == 1) && anSelect[4] < 0)
							CopyData(aaData2, aaData);

						if (message == 2
								|| message == 1)
						{
							// The pressed tile is marked only for this redraw, so its focus shows
							// while no first selection is recorded.
							if (anSelect[4] < 0)
							{
								anSelect[4] = x;
								anSelect[5] = y;
								UpdateData();
								anSelect[4] = anSelect[5] = -1;
							}
							else
							{
								// Each preview starts from the backup, so a later preview replaces
								// the earlier one, e.g. 6 and 7 preview 13 on a blue tile with the
								// source half transparent.
								CopyData(aaData, aaData2);
								anSelect[2] = x;
								anSelect[3] = y;
								int x1 = anSelect[4];
								int y1 = anSelect[5];
								if (aaData[y][x] + aaData[y1][x1] == 10)
									aaData[y1][x1] = 10;
								else if (aaData[y][x] == aaData[y1][x1])
									aaData[y1][x1] += 20;
								else if (aaData[y][x] + aaData[y1][x1] < 10)
									aaData[y1][x1] = aaData[y][x] + aaData[y1][x1];
								else
									aaData[y1][x1] = aaData[y][x] + aaData[y1][x1];
								// 更新显示
								UpdateData();
								// 透明的
								aaPicBox[y][x].m_alpha = aaTxtBox[y][x].m_alpha = 128;
							}
						}
						break search;
					}
				}
		}
	}

}
