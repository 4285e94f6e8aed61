/*
 * Runs a grid puzzle in which the player picks an empty cell bordered by at least two boxes, which
 * pulls every neighbouring box into it, until one box remains; that box wins only if it sits on
 * the marked start cell. SetData builds each level in reverse from that cell by repeatedly
 * splitting one box into two to four empty neighbours, and it records every step in aaaHelp so
 * hints can show the solution. OnMessage handles selection, moves, undo and hints, while OnPaint
 * drives Timer and UpdateFlag to move between game states. All of them share the board in aaData,
 * and player moves and numbered hints pass through UpdateData for drawing and the win check, then
 * through SaveData for undo.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain084 extends CGameMainBase
{
	CGameRand cRand = new CGameRand();

	CGameHelp btnHelp = new CGameHelp();

	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	int MX = 7;
	int MY = 9;

	int space = 68;

	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiPic picEnd = new CUiPic(R.drawable.g084_001);
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiEffect[] aEffMask = new CUiEffect[5];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
	CUiEffect effFocus = new CUiEffect();

	int MSAVE = 200;

	/**
	 * Board cells: -100 lies outside the active wFinal by hFinal area, a negative value is empty
	 * and zero or more is a box; during generation the value is the split step that created the
	 * box.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * aaData2 holds the board backed up while a hint is shown, and aaData0 holds the puzzle as
	 * first generated.
	 */
	int[][] aaData2 = new int[MY][MX];
	int[][] aaData0 = new int[MY][MX];
	/**
	 * aaaSave is an undo ring indexed by nowSave % MSAVE; aaaHelp[k] is the board after k splits,
	 * so aaaHelp[cntBox] is the puzzle and aaaHelp[0] holds only the star box.
	 */
	int[][][] aaaSave = new int[MSAVE][MY][MX];
	int[][][] aaaHelp = new int[MSAVE][MY][MX];

	int wFinal = 0;
	int hFinal = 0;
	int cFinal = 0;
	/**
	 * Direction codes 0 up, 1 left, 2 down and 3 right, shuffled before each use.
	 */
	int[] randDirs = new int[4];
	/**
	 * Counts boxes while a level is generated; afterwards it holds the number of splits, which is
	 * the number of moves needed.
	 */
	int cntBox = 0;

	int[][] aaHelp = new int[500][3];

	Point ptStar = new Point();
	int m_timePlayPre = -1;
	int flagHelp = -1;
	boolean isNewData = false;
	/**
	 * Entries 0 and 1 hold the selected x and y; entry 0 set to -1 means nothing is selected.
	 */
	int[] anSelect = new int[5];
	int nowSave;
	int minSave;
	CTimeHW ctimeHelp = new CTimeHW();

	public CGameMain084()
	{
		m_picBack.SetBmp(R.drawable.back015);
		// These 4 by 4 solid bitmaps are scaled by (68 - 4) / 4 = 16 to fill a 64-pixel cell,
		// leaving a 2-pixel gap inside the 68-pixel spacing.
		for (int i = 0; i < 3; i++) aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		ImageHW.FillBmp(aBmpMain[0], 0xff404040);
		ImageHW.FillBmp(aBmpMain[1], 0xfffff000);
		ImageHW.FillBmp(aBmpMain[2], 0xff0000ff);
		for (int y = 0; y < MY; y++) for (int x = 0; x < MX; x++)
		{
			aaPicBack[y][x] = new CUiPic(0xffffffff);
			aaPicBack[y][x].m_bmpArea = aBmpMain[0];
			aaPicBack[y][x].fScaledX = (space - 4) / 4;
			aaPicBack[y][x].fScaledY = (space - 4) / 4;
			Add(aaPicBack[y][x], space * x + 2, space * y + 2);

			aaPicBox[y][x] = new CUiPic(0xffffffff);
			aaPicBox[y][x].m_bmpArea = aBmpMain[1];
			aaPicBox[y][x].fScaledX = (space - 4) / 4;
			aaPicBox[y][x].fScaledY = (space - 4) / 4;
			// The box is a child of its background cell so it moves with it; UpdateData shows or
			// hides it only through its alpha.
			aaPicBack[y][x].Add(aaPicBox[y][x], 0, 0);
		}
		for (int i = 0; i < 5; i++)
		{
			aEffMask[i] = new CUiEffect();
			Add(aEffMask[i], 0, 0);
		}
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 4e5f, -5, -5, -5, -5, 0x80, 0xff, 0, 0, 1.1142857f, 1.1142857f, 1.1142857f, 1.1142857f);
		Add(effFocus, 0, 0);

		Add(picEnd, 0, 0);

		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0()
	{
		// Hides the focus highlight and the slide effects so effects from an earlier selection or
		// hint do not linger.
		effFocus.m_isShow = false;
		for (int x = 0; x < 5; x++) aEffMask[x].m_isShow = false;
	}

	@Override
	public boolean SetData()
	{
		// Works in stages: at 0 it runs the base setup, at 1 to 100 it generates the level, later
		// it finishes; only the last stage returns true, so the caller keeps calling until then.
		if (m_flagDataRun != 0)
		{
			if (m_flagDataRun <= 100)
			{
				m_flagDataRun = 200;
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// The seed depends only on mode and level, so the same level always yields the
				// same puzzle.
				cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
				// For example, modeSelect 2 gives a board 6 wide and 7 tall, and mode 4 uses the
				// full 7 by 9.
				wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
				hFinal = CGV.modeSelect == 4 ? MY : MY - 4 + CGV.modeSelect;
				int x = (CGV.wGame - space * wFinal) / 2;
				// Centers horizontally on the screen width and vertically in a 600-pixel band that
				// starts at 85; for hFinal 9 this gives (600 - 612) / 2 + 85 = 79.
				int y = (600 - space * hFinal) / 2 + 85;
				for (int j = 0; j < MY; j++) for (int i = 0; i < MX; i++)
				{
					if (j >= hFinal || i >= wFinal)
					{
						aaData[j][i] = -100;
						aaPicBack[j][i].m_isShow = false;
						continue;
					}
					SetChildPos(aaPicBack[j][i], space * i + x + 2, space * j + y + 2);
					aaPicBack[j][i].m_isShow = true;
				}

				CGV.SetArray(randDirs, 4, 0);
				int t2 = 0;					// 배경 채우기
				int n;
				do
				{
					t2++;
					// Each attempt restarts from an empty board with a single box on a random star
					// cell.
					for (y = 0; y < hFinal; y++) for (x = 0; x < wFinal; x++) aaData[y][x] = -1;

					x = cRand.Rand(wFinal);
					y = cRand.Rand(hFinal);
					ptStar.set(x, y);
					aaData[y][x] = 0;
					int t = 0;				// 오류카운트
					n = 0;					// 순서
					CopyData(aaaHelp[n], aaData);
					cntBox = 1;
					int x2 = -1;
					int y2 = -1;
					while (t < 10)
					{
						do
						{
							x = cRand.Rand(wFinal);
							y = cRand.Rand(hFinal);
						} while (aaData[y][x] < 0 || n > 2 && aaData[y][x] >= n);
						// At n 0 only the star box exists, so picking it twice means its first
						// split failed, and this attempt is dropped.
						if (n == 0 && x2 == x && y2 == y) break;
						x2 = x;
						y2 = y;
						int m = cRand.Rand(3) + 2;		// 근처에 채울 개수

						// 빈자리 위치 셋팅
						CGV.RandArray(randDirs, 4, cRand);
						int k = 0;
						// k counts empty in-bounds neighbours; any neighbouring box drops k to
						// -100 so it cannot reach 2.
						for (int i = 0; i < 4; i++)
						{
							if (randDirs[i] == 0 && y > 0)
							{
								if (aaData[y - 1][x] < 0) k++;
								else k = -100;
							}
							else if (randDirs[i] == 1 && x > 0)
							{
								if (aaData[y][x - 1] < 0) k++;
								else k = -100;
							}
							else if (randDirs[i] == 2 && y < hFinal - 1)
							{
								if (aaData[y + 1][x] < 0) k++;
								else k = -100;
							}
							else if (randDirs[i] == 3 && x < wFinal - 1)
							{
								if (aaData[y][x + 1] < 0) k++;
								else k = -100;
							}
						}
						// A split needs at least two empty neighbours and no box beside it; ten
						// failures end the attempt, and each success takes one off the failure
						// count.
						if (k < 2)
						{
							t++;
							continue;
						}
						if (t > 0) t--;

						aaData[y][x] = -1;
						n++;
						k = 0;
						// Fills up to m (2 to 4) empty neighbours in shuffled order with step n,
						// the reverse of a player move that merges them back.
						for (int i = 0; i < 4 && k < m; i++)
						{
							if (randDirs[i] == 0 && y > 0 && aaData[y - 1][x] < 0)
							{
								aaData[y - 1][x] = n;
								k++;
							}
							else if (randDirs[i] == 1 && x > 0 && aaData[y][x - 1] < 0)
							{
								aaData[y][x - 1] = n;
								k++;
							}
							else if (randDirs[i] == 2 && y < hFinal - 1 && aaData[y + 1][x] < 0)
							{
								aaData[y + 1][x] = n;
								k++;
							}
							else if (randDirs[i] == 3 && x < wFinal - 1 && aaData[y][x + 1] < 0)
							{
								aaData[y][x + 1] = n;
								k++;
							}
						}
						CopyData(aaaHelp[n], aaData);
						// One box removed and k added.
						cntBox += k - 1;

						if (cntBox >= wFinal * hFinal * 3 / 4) break;
					}
				} while (t2 < 50 && cntBox < wFinal * hFinal / 2 || cntBox < wFinal * hFinal / 3);
				// From here cntBox holds the split count, not the box count.
				cntBox = n;
				SetChildPos(picEnd, aaPicBack[ptStar.y][ptStar.x].m_ptPos.x - 2, aaPicBack[ptStar.y][ptStar.x].m_ptPos.y - 2);
				CopyData(aaData0, aaData);
				return false;
			}
			m_flagDataRun = 0;

			nowSave = -1;
			// The hint allowance is half the moves in modes below 4 and a third in mode 4.
			btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cntBox / 2 : cntBox / 3);
			btnHelp.SetStart();
			SetData0();
			// With nowSave reset to -1, SaveData stores the fresh puzzle as snapshot 0.
			SaveData();
			UpdateData();
			flagHelp = -1;
			anSelect[0] = -1;
			btnHelp.btnHelp.SetFlag(0);
			return true;
		}
		else
		{
			super.SetData();
			m_flagDataRun = 1;
			CGameMain.modeWin = 24;
		}
		return false;
	}

	public void CopyData(int[][] aa, int[][] bb)
	{
		for (int y = 0; y < MY; y++) for (int x = 0; x < MX; x++) aa[y][x] = bb[y][x];
	}

	public void SaveData()
	{
		isNewData = false;
		if (nowSave >= 0)
		{
			int y;
			// On the first differing cell y is set to 1000, which also ends the outer loop; y
			// below 1000 means the board is unchanged, so no duplicate snapshot is stored.
			for (y = 0; y < MY; y++) for (int x = 0; x < MX; x++) if (aaaSave[nowSave % MSAVE][y][x] != aaData[y][x])
			{
				y = 1000;
				break;
			}
			if (y < 1000)
			{
				btnPre.SetFlag(nowSave != 0 ? 0 : 2);
				return;
			}
		}
		nowSave++;
		// Ring of MSAVE snapshots. minSave is the oldest index still held; for example, after save
		// 250 it is 51.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - MSAVE + 1);
		int n = nowSave % MSAVE;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave != minSave ? 0 : 2);
	}

	public void LoadData(int n)
	{
		// Clamps so undo cannot go past the oldest snapshot still held.
		if (n < minSave) n = minSave;
		nowSave = n;
		n %= MSAVE;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	public void UpdateData()
	{
		int r = 0;
		int x1, y1;
		x1 = y1 = -1;
		// r counts boxes, and x1, y1 record the first box found in row order.
		for (int y = 0; y < hFinal; y++) for (int x = 0; x < wFinal; x++)
		{
			if (aaData[y][x] < 0) aaPicBox[y][x].m_alpha = 0;
			else
			{
				aaPicBox[y][x].m_alpha = 0xff;
				r++;
				if (r == 1)
				{
					x1 = x;
					y1 = y;
				}
			}
		}
		// Only during play and outside a hint: with one box left the level is won if it is on the
		// star; otherwise it is lost and the star cell flashes blue.
		if (flagHelp < 0 && m_flagMain == 100 && r == 1)
		{
			anSelect[0] = -1;
			if (x1 == ptStar.x && y1 == ptStar.y)
			{
				m_flagNext = 10000;
			}
			else
			{
				m_flagNext = 20000;
				effFocus.SetFlash(0, 500, 800000000, aBmpMain[2], 4e5f, 0, 0, 0, 0, 0x80, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
				effFocus.m_ptPos.set(aaPicBack[ptStar.y][ptStar.x].m_ptPos.x, aaPicBack[ptStar.y][ptStar.x].m_ptPos.y);
			}
		}
		else if (flagHelp < 0 && m_flagMain == 100 && nowSave == cFinal)
		{
		}
	}

	public void UpdateFlag()
	{
		if (m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			// On each state change this sets the state's duration and restarts the timer; states
			// 10000 and 20000 also pass the result to CGameMain.
			switch (m_flagMain)
			{
				case 1:
					m_timeFlag = 100;
					break;
				case 100:
					m_timeFlag = 10000000;
					btnHelp.btnHelp.SetFlag(0);
					break;
				case 200:
					m_timeFlag = 333;
					break;
				case 10000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					btnHelp.btnHelp.SetFlag(2);
					break;
				case 20000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 19999;
					btnHelp.btnHelp.SetFlag(2);
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer()
	{
		// Acts only once the state has settled and its timer has reached the set duration.
		if (m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag) return;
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

	@Override
	public void OnPaint(Point pt)
	{
		// The star hint replays its slide demo each time the 500 ms timer runs out.
		if (flagHelp == 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())
		{
			SetHelp0();
		}

		// Timer runs before UpdateFlag so any transition it requests takes effect in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	public void SetHelp0()
	{
		ctimeHelp.Set(0, 500);
		CGV.RandArray(randDirs, 4, null);
		// An interior cell from 1 to wFinal - 2 has all four neighbours, so no bounds checks are
		// needed; this needs a board at least 3 by 3.
		int x = CGV.Rand(wFinal - 2) + 1;
		int y = CGV.Rand(hFinal - 2) + 1;
		int m = CGV.Rand(3) + 2;		// 근처에 채울 개수
		int x2;
		int y2;
		for (int i = 1; i < 5; i++) aEffMask[i].m_isShow = false;
		// Uses the first m shuffled directions; effect i + 1 slides a box from that neighbour into
		// the centre cell.
		for (int i = 0; i < m; i++)
		{
			if (randDirs[i] == 0)
			{
				x2 = aaPicBack[y - 1][x].m_ptPos.x;
				y2 = aaPicBack[y - 1][x].m_ptPos.y;
			}
			else if (randDirs[i] == 1)
			{
				x2 = aaPicBack[y][x - 1].m_ptPos.x;
				y2 = aaPicBack[y][x - 1].m_ptPos.y;
			}
			else if (randDirs[i] == 2)
			{
				x2 = aaPicBack[y + 1][x].m_ptPos.x;
				y2 = aaPicBack[y + 1][x].m_ptPos.y;
			}
			else
			{
				x2 = aaPicBack[y][x + 1].m_ptPos.x;
				y2 = aaPicBack[y][x + 1].m_ptPos.y;
			}
			aEffMask[i + 1].SetMove2(1, 0, 500, aBmpMain[1], x2, y2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0xff, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);

		// Message -1 ends a hint: the star hint restores the backed-up board, while a numbered
		// hint keeps its board, which was already saved as an undo step.
		if (flagHelp >= 0 && message == -1)
		{
			if (flagHelp == 0)
			{
				SetData0();
				CopyData(aaData, aaData2);
				UpdateData();
			}
			flagHelp = -1;
		}
		if (flagHelp < 0 && btnHelp.isShowHelp)		// 도움말 설정
		{
			flagHelp = btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2, aaData);
			if (flagHelp == 0)			// 별 보여주기
			{
				for (int y = 0; y < hFinal; y++) for (int x = 0; x < wFinal; x++)
				{
					aaData[y][x] = -1;
				}
				UpdateData();
				SetHelp0();
				return;
			}
			// Hint h shows the board after h correct merges from the puzzle; for example, cntBox
			// 10 and hint 3 load aaaHelp[7].
			CopyData(aaData, aaaHelp[cntBox - flagHelp]);
			UpdateData();
			// Fades out boxes the hint has removed and fades in boxes it has created, both
			// compared with the starting puzzle.
			for (int j = 0; j < hFinal; j++) for (int i = 0; i < wFinal; i++)
			{
				if (aaData[j][i] != aaData0[j][i])
				{
					if (aaData[j][i] < 0) aaPicBox[j][i].SetBlend(0xff, 0, 500);
					else aaPicBox[j][i].SetBlend(0x00, 0xff, 500);
				}
			}

			SaveData();
			return;
		}

		// Undo steps back one snapshot and returns to the play state.
		if (CGV.IsMouseDown(btnPre))	//이전 돌리기
		{
			SetData0();
			anSelect[0] = -1;
			LoadData(nowSave - 1);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
			return;
		}
		if (flagHelp < 0 && m_flagMain == 100)
		{
			int x, y;
			if (message == 2 || message == 1)
			{
				for (int j = 0; j < hFinal; j++)
				{
					for (int i = 0; i < wFinal; i++)
					{
						// Only empty cells can be picked; the hit area is the 68-pixel square from
						// the cell's outer corner, and j = 100 ends the row loop after a hit.
						if (aaData[j][i] < 0 && CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x - 2, aaPicBack[j][i].m_ptPos.y - 2, space, space))
						{
							x = i;
							y = j;
							j = 100;
							if (y != anSelect[1] || x != anSelect[0])
							{
								int n = 0;
								if (y > 0 && aaData[y - 1][x] >= 0) n++;
								if (x > 0 && aaData[y][x - 1] >= 0) n++;
								if (y < hFinal - 1 && aaData[y + 1][x] >= 0) n++;
								if (x < wFinal - 1 && aaData[y][x + 1] >= 0) n++;
								// With fewer than two neighbouring boxes, the red flash shows only
								// when nothing is selected; otherwise the current selection stays.
								if (n < 2)
								{
									if (anSelect[0] < 0)
									{
										effFocus.SetFlash(0, 0, 1000, bmpError, 1.0f, -2, -2, -2, -2, 0x00, 0xff, 0, 0, space / 60.0f, space / 60.0f, space / 60.0f, space / 60.0f);
										effFocus.m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
									}
								}
								else
								{
									anSelect[0] = x;
									anSelect[1] = y;
									effFocus.SetFlash(1, 0, 800000000, bmpFocus, 4e5f, -5, -5, -5, -5, 0x80, 0xff, 0, 0, 1.1142857f, 1.1142857f, 1.1142857f, 1.1142857f);
									effFocus.m_ptPos.set(aaPicBack[y][x].m_ptPos.x - 2, aaPicBack[y][x].m_ptPos.y - 2);
								}
							}
							break;
						}
					}
				}
			}
			// Message -1 commits the move: each neighbouring box is emptied and slides in on
			// effects 1 to n, the selected cell becomes a box, then UpdateData checks for a win or
			// loss and SaveData records the undo step.
			if (message == -1 && anSelect[0] >= 0)
			{
				int x2, y2;
				SetData0();
				x = anSelect[0];
				y = anSelect[1];
				int n = 0;
				if (y > 0 && aaData[y - 1][x] >= 0)
				{
					aaData[y - 1][x] = -1;
					x2 = aaPicBack[y - 1][x].m_ptPos.x;
					y2 = aaPicBack[y - 1][x].m_ptPos.y;
					aEffMask[1].SetMove2(1, 0, 500, aBmpMain[1], x2, y2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0xff, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
					n++;
				}
				if (x > 0 && aaData[y][x - 1] >= 0)
				{
					aaData[y][x - 1] = -1;
					x2 = aaPicBack[y][x - 1].m_ptPos.x;
					y2 = aaPicBack[y][x - 1].m_ptPos.y;
					aEffMask[n + 1].SetMove2(1, 0, 500, aBmpMain[1], x2, y2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0xff, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
					n++;
				}
				if (y < hFinal - 1 && aaData[y + 1][x] >= 0)
				{
					aaData[y + 1][x] = -1;
					x2 = aaPicBack[y + 1][x].m_ptPos.x;
					y2 = aaPicBack[y + 1][x].m_ptPos.y;
					aEffMask[n + 1].SetMove2(1, 0, 500, aBmpMain[1], x2, y2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0xff, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
					n++;
				}
				if (x < wFinal - 1 && aaData[y][x + 1] >= 0)
				{
					aaData[y][x + 1] = -1;
					x2 = aaPicBack[y][x + 1].m_ptPos.x;
					y2 = aaPicBack[y][x + 1].m_ptPos.y;
					aEffMask[n + 1].SetMove2(1, 0, 500, aBmpMain[1], x2, y2, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 0xff, 0xff, 0, 0, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4, (space - 4) / 4);
					n++;
				}
				anSelect[0] = -1;
				aaData[y][x] = 1;
				UpdateData();
				SaveData();
			}
		}
	}
}
