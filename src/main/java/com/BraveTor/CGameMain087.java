/*
 * Runs a rotation puzzle on a grid of up to 5 by 7 cells, where each used cell stores a turn count
 * from 0 to 3 and the level is won when every used cell reads 0. SetData is called repeatedly
 * across m_flagDataRun phases. It first defers to the base class, then seeds the generator from
 * mode and level, carves a connected shape by a random walk and scrambles it, and finally resets
 * the undo history. OnMessage selects a cell on touch; on message -1 it turns that cell and its
 * four neighbours, animates them, stores an undo step and calls UpdateData, which redraws and
 * flags a win. OnPaint drives the timed state machine through Timer and then UpdateFlag before
 * painting.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain087 extends CGameMainBase
{
	CGameRand cRand				= new CGameRand();
	CUiButton btnHelp			= new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CUiButton btnPre			= new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	/**
	 * Grid capacity is 5 columns by 7 rows; SetData only uses a wFinal by hFinal corner of it, and
	 * space is the cell pitch in pixels.
	 */
	int			MX				= 5;
	int			MY				= 7;
	int			MC				= 20;
	int			space			= 90;

	Bitmap[]	aBmpMain		= new Bitmap[10];
	CUiPic[][]	aaPicBack		= new CUiPic[MY][MX];
	CUiPic[][]	aaPicBox		= new CUiPic[MY][MX];
	/**
	 * Slots 0-4 highlight the selected cell and its neighbours, 5-9 replay each turned cell's old
	 * picture rotating 90 degrees, and 10-14 fade in the new picture.
	 */
	CUiEffect[]	aEffFocus		= new CUiEffect[15];

	/**
	 * Undo history is a ring of MSAVE grids: nowSave is the latest save index and minSave the
	 * oldest one still held, and slot nowSave % MSAVE is reused after 1000 saves.
	 */
	int			MSAVE			= 1000;
	int			nowSave, minSave;

	/**
	 * -1 marks a cell outside the shape, 0 a solved cell and 1-3 how many turns it is away;
	 * aaData2 keeps the player's grid while help shows aaData0, the unscrambled solution.
	 */
	int[][]		aaData			= new int[MY][MX];
	int[][]		aaData2			= new int[MY][MX];
	int[][]		aaData0			= new int[MY][MX];
	int[][][]	aaaSave			= new int[MSAVE][MY][MX];

	/**
	 * Scales handed to pictures and effects: fspace = 90/60 = 1.5 and fFocus = (90+10)/70 ≈ 1.43.
	 */
	float		fFocus			= (float) (space + 10) / (70);
	float		fspace			= (float) (space) / (60);
	int			wFinal			= 0;
	int			hFinal			= 0;
	int			cFinal			= 0;
	int[]		anDirOrder		= new int[4];
	int			cntBox			= 0;
	Point		ptStart			= new Point();
	int[][]		aaShapes		= new int[][] {
			new int[] { 1, 0, 0, 0, 0, 0 },
			new int[] { 0, 1, 0, 0, 0, -90 },
			new int[] { 0, 0, 1, 0, 0, 180 },
			new int[] { 0, 0, 0, 1, 0, 90 },
			new int[] { 1, 0, 1, 0, 1, 0 },
			new int[] { 0, 1, 0, 1, 1, 90 },
			new int[] { 1, 1, 0, 0, 2, 0 },
			new int[] { 0, 1, 1, 0, 2, -90 },
			new int[] { 0, 0, 1, 1, 2, 180 },
			new int[] { 1, 0, 0, 1, 2, 90 },
			new int[] { 1, 1, 1, 0, 3, 0 },
			new int[] { 0, 1, 1, 1, 3, -90 },
			new int[] { 1, 0, 1, 1, 3, 180 },
			new int[] { 1, 1, 0, 1, 3, 90 },
			new int[] { 1, 1, 1, 1, 4, 0 } };

	int[][]		_aaData			= new int[MY][MX];
	/**
	 * flagHelp >= 0 while the solution is shown; anSelect[0] = -1 means no cell is selected,
	 * otherwise anSelect[0] and anSelect[1] hold its x and y.
	 */
	int			flagHelp		= -1;
	boolean		isNewData		= false;
	int[]		anSelect		= new int[5];
	CTimeHW		ctimeHelp		= new CTimeHW();

	public CGameMain087()
	{

		m_picBack.SetBmp(R.drawable.back015);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g087_001);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g087_002);

		// 单格子
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
			{
				aaPicBack[y][x] = new CUiPic(-1);
				aaPicBack[y][x].fScaledX = fspace;
				aaPicBack[y][x].fScaledY = fspace;
				// Cells are placed at the origin here and moved to centred positions in SetData;
				// each box is added as a child of its background at offset 0 so it is placed with
				// it.
				Add(aaPicBack[y][x], space * x, space * y);
				// 盒子
				aaPicBox[y][x] = new CUiPic(-1);
				aaPicBox[y][x].fScaledX = fspace;
				aaPicBox[y][x].fScaledY = fspace;
				aaPicBack[y][x].Add(aaPicBox[y][x], 0, 0);
			}
		// 特效
		for (int i = 0; i < 15; i++)
		{
			aEffFocus[i] = new CUiEffect();
			// Only the five selection highlights are set up here; the other slots are configured
			// per move in OnMessage.
			if (i < 5)
				aEffFocus[i].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 400000, -5, -5, -5, -5, 128, 255, 0, 0,
						fFocus, fFocus, fFocus, fFocus);

			Add(aEffFocus[i], 0, 0);
		}
		// 标题
		Add(m_cTitle, 89, 5);

		// 上一步
		Add(btnPre, 392, 5);

		// 帮助
		Add(btnHelp, 2, 5);
	}

	/**
	 * Hides every highlight and animation and calls SetEnable(true) on every box, cancelling the
	 * delayed enables a move sets; it is called before each change of the grid.
	 */
	public void SetData0()
	{
		for (int i = 0; i < 15; i++)
			aEffFocus[i].m_isShow = false;
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
				aaPicBox[y][x].SetEnable(true);
	}

	@Override
	public boolean SetData()
	{
		boolean ret = false;
		// m_flagDataRun goes 0, then 1, then 200: the first call only runs the base setup, the
		// second builds the puzzle, and the third resets undo and help and is the only one that
		// returns true.
		if (m_flagDataRun != 0)
		{
			if (m_flagDataRun > 100)
			{
				m_flagDataRun = 0;
				// Setting nowSave to -1 makes the first SaveData land on index 0 with minSave 0,
				// so no undo step exists yet.
				nowSave = -1;
				SetData0();
				SaveData();
				UpdateData();
				// 帮助先设置为不存在
				flagHelp = -1;
				anSelect[0] = -1;
				btnHelp.SetFlag(0);
				return true;
			}
			m_flagDataRun = 200;
			// The same mode and level always give the same seed, for example mode 2 level 7 seeds
			// 20007.
			int nLevel = CGV.levelSelect / CGameMain.m_cntGame;
			cRand.SetRandSeed(CGV.modeSelect * 10000 + nLevel);
			// Board size by mode: 0 gives 3x3, 1 gives 4x4, 2 gives 5x5, 3 gives 5 wide by 6 high,
			// and 4 gives 5x7; widths above MX are capped.
			wFinal = CGV.modeSelect + 3;
			hFinal = CGV.modeSelect == 4 ? MY : (MY - 4 + CGV.modeSelect);
			if (wFinal > MX)
				wFinal = MX;
			// Centres the board in wGame and in a 600-pixel band shifted 85 down; for hFinal 5, y0
			// = (600-450)/2+85 = 160.
			int x0 = (CGV.wGame - space * wFinal) / 2;
			int y0 = (600 - space * hFinal) / 2 + 85;

			for (int y = 0; y < MY; y++)
				for (int x = 0; x < MX; x++)
				{
					if (y >= hFinal || x >= wFinal)
						aaPicBack[y][x].m_isShow = false;
					else
					{
						aaPicBack[y][x].m_isShow = true;
						SetChildPos(aaPicBack[y][x], x0 + space * x, y0 + space * y);
					}
				}
			// 画图
			int flagFindNext = 0;
			// Retry loop: each attempt clears the board, picks a random start cell and direction
			// order, then walks.
			CGV.SetArray(anDirOrder, 4, 0);
			do
			{

				for (int y = 0; y < hFinal; y++)
					for (int x = 0; x < wFinal; x++)
						aaData[y][x] = -1;

				int x = cRand.Rand(wFinal);
				int y = cRand.Rand(hFinal);
				ptStart.set(x, y);
				CGV.RandArray(anDirOrder, 4, cRand);
				int d = -1;
				int i = 0;
				for (i = 0; i < 4; i++)
				{
					d = anDirOrder[i];
					// A direction is usable only if the neighbour that way lies inside the board
					// and is still unused (-1).
					if ((d == 0 && y > 0 && aaData[y - 1][x] < 0) || (d == 1 && x > 0 && aaData[y][x - 1] < 0)
							|| (d == 2 && y < hFinal - 1 && aaData[y + 1][x] < 0)
							|| (d == 3 && x < wFinal - 1 && aaData[y][x + 1] < 0))
					{
						break;
					}
				}
				// 周围有空间
				if (i < 4)
				{
					// The target length is a third of the board plus a random extra; for 5x5 the
					// base is 25/3 = 8.
					int nWantDe = cRand.Rand(wFinal * hFinal) / 3 + (wFinal * hFinal) / 3;
					cntBox = 0;
					while (true)
					{
						// Marks the current cell, stops on reaching the target, then steps in d;
						// the step always lands on a free cell because d was checked before.
						aaData[y][x] = 0;
						cntBox++;
						if (cntBox >= nWantDe)
							break;
						// 此方向终点
						switch (d)
						{
						case 0:
							y--;
							break;
						case 1:
							x--;
							break;
						case 2:
							y++;
							break;
						case 3:
							x++;
							break;
						}
						CGV.RandArray(anDirOrder, 4, cRand);
						for (i = 0; i < 4; i++)
						{
							// Turning back is skipped, and the walk ends early when no other
							// direction reaches a free cell.
							if ((d + 2) % 4 == anDirOrder[i])
								continue;
							d = anDirOrder[i];
							// 是否位置可用，有新的空位
							if (((d == 0 && y > 0 && aaData[y - 1][x] < 0) || (d == 1 && x > 0 && aaData[y][x - 1] < 0)
									|| (d == 2 && y < hFinal - 1 && aaData[y + 1][x] < 0) || (d == 3 && x < wFinal - 1 && aaData[y][x + 1] < 0)))
							{
								// 找到下一个空位可以走 继续
								break;
							}
						}
						if (i >= 4)
							break;
					}

					// Walks shorter than a quarter of the board (6 cells on 5x5) are rejected, as
					// are shapes failing CheckAllLink or CheckWHData; the do loop then tries
					// again.
					if (cntBox >= (wFinal * hFinal) / 4)
					{
						if (CGV.CheckAllLink(aaData, wFinal, hFinal) && CGV.CheckWHData(aaData, wFinal, hFinal))
							flagFindNext = 10000;
					}
				}
			} while (flagFindNext < 10000);

			// 盒子
			CopyData(aaData0, aaData);
			// aaData0 holds the solved shape (all 0) for the help view; scrambling repeats
			// cntBox*2 random moves until UpdateData reports the grid unsolved.
			while (true)
			{
				// 拆分块
				for (int n = 0; n < cntBox * 2; n++)
				{
					// Each scramble step applies the same turn as a player move on a random used
					// cell, so applying that move three more times undoes it.
					int x, y;
					do
					{
						x = cRand.Rand(wFinal);
						y = cRand.Rand(hFinal);
					} while (aaData[y][x] < 0);
					// 当前方向
					aaData[y][x] = (aaData[y][x] + 3) % 4;

					// 上边
					if (y > 0 && aaData[y - 1][x] >= 0)
						aaData[y - 1][x] = (aaData[y - 1][x] + 3) % 4;
					// 左边
					if (x > 0 && aaData[y][x - 1] >= 0)
						aaData[y][x - 1] = (aaData[y][x - 1] + 3) % 4;
					// 下边
					if (y < hFinal - 1 && aaData[y + 1][x] >= 0)
						aaData[y + 1][x] = (aaData[y + 1][x] + 3) % 4;
					// 右边
					if (x < wFinal - 1 && aaData[y][x + 1] >= 0)
						aaData[y][x + 1] = (aaData[y][x + 1] + 3) % 4;
				}
				if (!UpdateData())
					break;
			}
			ret = false;
		}
		else
		{
			// First phase: run the base setup, then move on to the generation phase.
			super.SetData();
			m_flagDataRun = 1;
			CGameMain.modeWin = 24;
		}
		return ret;
	}

	public void CopyData(int[][] aa, int[][] bb)
	{
		for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
			{
				aa[y][x] = bb[y][x];
			}
	}

	/**
	 * For example, after 1005 saves nowSave is 1004, minSave is 5 and the grid goes to slot 4;
	 * btnPre gets flag 2 when nothing older can be loaded, otherwise 0.
	 */
	public void SaveData()
	{
		isNewData = false;
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - MSAVE + 1);
		int n = nowSave % MSAVE;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Requests below minSave are clamped, so undo at the oldest save reloads that same save.
	 */
	public void LoadData(int n)
	{
		if (n < minSave)
			n = minSave;
		nowSave = n;
		n = nowSave % MSAVE;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Sets each used box's rotation to -90 degrees per pending turn and its picture to aBmpMain[1]
	 * when the cell is 0 or aBmpMain[0] otherwise, clears unused cells' pictures, and returns true
	 * only if every used cell is 0.
	 */
	public boolean UpdateData()
	{
		boolean ret = true;
		int c = 0;
		for (int y = 0; y < hFinal; y++)
			for (int x = 0; x < wFinal; x++)
			{
				if (aaData[y][x] < 0)
					_aaData[y][x] = -1;
				else
				{
					aaPicBox[y][x].rotation = aaData[y][x] * (-90);
					if (aaData[y][x] > 0)
					{
						_aaData[y][x] = 0;
						c++;
						ret = false;
					}
					else
						_aaData[y][x] = 1;
				}
			}

		for (int y = 0; y < hFinal; y++)
			for (int x = 0; x < wFinal; x++)
			{
				if (_aaData[y][x] == -1)
					aaPicBox[y][x].m_bmpArea = null;
				else
					aaPicBox[y][x].m_bmpArea = aBmpMain[_aaData[y][x]];
			}
		// A win is flagged only in play state 100 with no selection and no help shown, so the
		// solution view never counts.
		if (anSelect[0] < 0 && flagHelp < 0 && m_flagMain == 100 && c == 0)//成功
			m_flagNext = 10000;
		return (c != 0 ? false : ret);
	}

	/**
	 * Applies a pending state change once: it sets how long the new state lasts, adjusts the help
	 * button and restarts m_ctimeFlag with that length, which Timer then compares against.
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
				btnHelp.SetFlag(0);
				break;
			case 200:
				m_timeFlag = 333;
				break;
			// 完成
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.SetFlag(2);
				break;
			// 失败
			case 20000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				btnHelp.SetFlag(2);
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * When the state's timer equals m_timeFlag, it moves on: intro 1 and refresh 200 return to
	 * play 100, and win 10000 advances to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain == m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();

			if (timeNow == m_timeFlag)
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
		// 改变显示状态
		Timer();
		UpdateFlag();

		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, p1, p2);
		// 帮助
		if (flagHelp >= 0 && message == -1)
		{
			SetData0();
			CopyData(aaData, aaData2);
			UpdateData();
			flagHelp = -1;
			return;
		}
		if (flagHelp < 0 && CGV.IsMouseDown(btnHelp))
		{
			// The player's grid is backed up before the solution overwrites it; reversing these
			// copies would lose it.
			flagHelp = 0;
			SetData0();
			CopyData(aaData2, aaData);
			CopyData(aaData, aaData0);
			UpdateData();
			return;
		}
		if (CGV.IsMouseDown(btnPre))
		{
			// Undo reloads the previous save and forces play state 100 here and in CGameMain,
			// which also resumes play after a win.
			SetData0();
			anSelect[0] = -1;
			LoadData(nowSave - 1);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			UpdateData();
			return;
		}
		if (flagHelp >= 0 || m_flagMain != 100)
			return;
		switch (message)
		{
		case 1:
		case 2:
			for (int y = 0; y < hFinal; y++)
				for (int x = 0; x < wFinal; x++)
					if (aaData[y][x] > -1)
						if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space))
						{
							// Touching the selected cell again keeps its highlights; a new cell
							// clears them and lights itself and each used neighbour.
							if (x != anSelect[0] || y != anSelect[1])
							{
								SetData0();

								anSelect[0] = x;
								anSelect[1] = y;

								aEffFocus[0].m_isShow = true;
								aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
								if (y > 0 && aaData[y - 1][x] >= 0)
								{
									aEffFocus[1].m_isShow = true;
									aEffFocus[1].m_ptPos.set(aaPicBack[y - 1][x].m_ptPos.x, aaPicBack[y - 1][x].m_ptPos.y);
								}
								if (x > 0 && aaData[y][x - 1] >= 0)
								{
									aEffFocus[2].m_isShow = true;
									aEffFocus[2].m_ptPos.set(aaPicBack[y][x - 1].m_ptPos.x, aaPicBack[y][x - 1].m_ptPos.y);
								}
								if (y < hFinal - 1 && aaData[y + 1][x] >= 0)
								{
									aEffFocus[3].m_isShow = true;
									aEffFocus[3].m_ptPos.set(aaPicBack[y + 1][x].m_ptPos.x, aaPicBack[y + 1][x].m_ptPos.y);
								}
								if (x < wFinal - 1 && aaData[y][x + 1] >= 0)
								{
									aEffFocus[4].m_isShow = true;
									aEffFocus[4].m_ptPos.set(aaPicBack[y][x + 1].m_ptPos.x, aaPicBack[y][x + 1].m_ptPos.y);
								}
							}
							// 找到后结束两层循环
							y = 100;
							break;
						}
			break;
		// Release: turns the selected cell and every used neighbour one step, for example 2
		// becomes 1 and 0 wraps to 3.
		case -1:
			if (anSelect[0] < 0)
				return;
			SetData0();
			int x = anSelect[0];
			int y = anSelect[1];

			// 当前
			if (aaData[y][x] >= 0)
				aaData[y][x] = (aaData[y][x] + 3) % 4;

			// 上边
			if (y > 0 && aaData[y - 1][x] >= 0 && aaData[y - 1][x] >= 0)
				aaData[y - 1][x] = (aaData[y - 1][x] + 3) % 4;
			// 左边
			if (x > 0 && aaData[y][x - 1] >= 0 && aaData[y][x - 1] >= 0)
				aaData[y][x - 1] = (aaData[y][x - 1] + 3) % 4;
			// 下边
			if (y < hFinal - 1 && aaData[y + 1][x] >= 0 && aaData[y + 1][x] >= 0)
				aaData[y + 1][x] = (aaData[y + 1][x] + 3) % 4;
			// 右边
			if (x < wFinal - 1 && aaData[y][x + 1] >= 0 && aaData[y][x + 1] >= 0)
				aaData[y][x + 1] = (aaData[y][x + 1] + 3) % 4;
			// 更新
			int nDe = 300;
			// 中，上，左，下，右
			aaPicBox[y][x].SetDelayEnable(true, nDe);
			int xx = aaPicBack[y][x].m_ptPos.x;
			int yy = aaPicBack[y][x].m_ptPos.y;
			// The animation reads the box rotation before UpdateData changes it: a value going
			// from v to v-1 turns from -90v to -90v+90, the new rotation; from 0 to 3 it ends at
			// 90, the same angle as -270.
			aEffFocus[5].SetMove2(0, 0, nDe, aaPicBox[y][x].m_bmpArea, xx, yy, xx, yy, 255, 255, aaPicBox[y][x].rotation,
					aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
			// After the turn, 3 means the cell just left the solved state, so the unsolved picture
			// fades in; 0 means it just became solved, so the solved picture fades in.
			if (aaData[y][x] == 3)
				aEffFocus[10].SetMove2(0, 0, nDe, aBmpMain[0], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
			if (aaData[y][x] == 0)
				aEffFocus[10].SetMove2(0, 0, nDe, aBmpMain[1], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);

			// 上边
			if (y > 0 && aaData[y - 1][x] >= 0)
			{
				// Each neighbour block repeats the centre's animation with slots 6-9 and 11-14,
				// resetting x and y from anSelect first.
				x = anSelect[0];
				y = anSelect[1] - 1;
				aaPicBox[y][x].SetDelayEnable(true, nDe);
				xx = aaPicBack[y][x].m_ptPos.x;
				yy = aaPicBack[y][x].m_ptPos.y;

				aEffFocus[6].SetMove2(0, 0, nDe, aaPicBox[y][x].m_bmpArea, xx, yy, xx, yy, 255, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 3)
					aEffFocus[11].SetMove2(0, 0, nDe, aBmpMain[0], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 0)
					aEffFocus[11].SetMove2(0, 0, nDe, aBmpMain[1], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);

			}
			// 左边
			x = anSelect[0];
			y = anSelect[1];
			if (x > 0 && aaData[y][x - 1] >= 0)
			{
				x = anSelect[0] - 1;
				y = anSelect[1];
				aaPicBox[y][x].SetDelayEnable(true, nDe);
				xx = aaPicBack[y][x].m_ptPos.x;
				yy = aaPicBack[y][x].m_ptPos.y;
				aEffFocus[7].SetMove2(0, 0, nDe, aaPicBox[y][x].m_bmpArea, xx, yy, xx, yy, 255, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 3)
					aEffFocus[12].SetMove2(0, 0, nDe, aBmpMain[0], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 0)
					aEffFocus[12].SetMove2(0, 0, nDe, aBmpMain[1], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
			}
			// 下边
			x = anSelect[0];
			y = anSelect[1];
			if (y < hFinal - 1 && aaData[y + 1][x] >= 0)
			{
				x = anSelect[0];
				y = anSelect[1] + 1;
				aaPicBox[y][x].SetDelayEnable(true, nDe);
				xx = aaPicBack[y][x].m_ptPos.x;
				yy = aaPicBack[y][x].m_ptPos.y;
				aEffFocus[8].SetMove2(0, 0, nDe, aaPicBox[y][x].m_bmpArea, xx, yy, xx, yy, 255, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 3)
					aEffFocus[13].SetMove2(0, 0, nDe, aBmpMain[0], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 0)
					aEffFocus[13].SetMove2(0, 0, nDe, aBmpMain[1], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
			}
			// 右边
			x = anSelect[0];
			y = anSelect[1];
			if (x < wFinal - 1 && aaData[y][x + 1] >= 0)
			{
				x = anSelect[0] + 1;
				y = anSelect[1];
				aaPicBox[y][x].SetDelayEnable(true, nDe);
				xx = aaPicBack[y][x].m_ptPos.x;
				yy = aaPicBack[y][x].m_ptPos.y;
				aEffFocus[9].SetMove2(0, 0, nDe, aaPicBox[y][x].m_bmpArea, xx, yy, xx, yy, 255, 255, aaPicBox[y][x].rotation,
						aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 3)
					aEffFocus[14].SetMove2(0, 0, nDe, aBmpMain[0], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
				if (aaData[y][x] == 0)
					aEffFocus[14].SetMove2(0, 0, nDe, aBmpMain[1], xx, yy, xx, yy, 0, 255, aaPicBox[y][x].rotation,
							aaPicBox[y][x].rotation + 90, fspace, fspace, fspace, fspace);
			}
			x = anSelect[0];
			y = anSelect[1];
			// The save stores the grid after the move, so undo loads the one before it; the
			// selection is cleared before UpdateData because a win is only detected with no cell
			// selected.
			SaveData();
			anSelect[0] = -1;
			// 提交保存数据
			UpdateData();
			break;
		default:
			break;
		}

	}
}
