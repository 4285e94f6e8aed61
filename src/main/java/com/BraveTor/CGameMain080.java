/*
 * Builds and runs a grid puzzle in which a marker jumps in straight lines between filled cells,
 * emptying each cell it leaves, until only its own cell is filled. SetData works over three calls:
 * a base reset, a seeded generation of a random path of straight segments whose cells hold their
 * order along the path, and then display and history setup. UpdateData redraws the grid and marks
 * up to three reachable cells, and OnMessage moves the marker to a clicked marked cell. Each move
 * and each help step is stored in a 1000-entry ring of saved states that the back button steps
 * through with LoadData. The m_flagMain/m_flagNext pair, advanced by Timer and UpdateFlag from
 * OnPaint, switches between play, success and no-move failure and reports the outcome to
 * CGameMain.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain080 extends CGameMainBase
{
	/**
	 * Rows in use, at most MY; wFinal is the column count in use, at most MX, and cells outside
	 * these bounds are hidden.
	 */
	int hFinal;
	/**
	 * Oldest history index that can still be loaded. It and nowSave keep counting past 1000 and
	 * are reduced modulo 1000 only when indexing the ring.
	 */
	int minSave;
	int nowSave;
	int wFinal;
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2, false, false);
	
	
	CGameRand cRand = new CGameRand();
	int MX = 6;
	int MY = 8;
	int space = 80;
	/**
	 * Index 1 is the orange fill for filled cells, 2 the marker image and 3 the green fill for
	 * highlights; the 4x4 bitmaps are scaled by space / 4 to cover a cell.
	 */
	Bitmap[] aBmpMain = new Bitmap[10];
	CUiEffect effMove = new CUiEffect();
	
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	/**
	 * Two overlays per cell: [0] carries fades and [1] the flashing highlight, whose visibility
	 * OnMessage uses to decide which cells accept a click.
	 */
	CUiEffect[][][] aaaEffMask = new CUiEffect[MY][MX][2];
	/**
	 * Live grid: -1 marks an empty cell, otherwise the cell's position in the generated path,
	 * counting from 0.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Untouched copy of the generated grid, from which help rebuilds the board.
	 */
	int[][] aaData0 = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Ring of saved grids, with the marker cell (x, y) and facing in the next two arrays, all
	 * indexed by nowSave % 1000.
	 */
	int[][][] aaaSave = new int[1000][MY][MX];
	int[][] aaPointSave = new int[1000][2];
	int[] aRoSave = new int[1000];
	int cntBox = 0;
	Point ptNow = new Point();
	/**
	 * Start cell; roNow0 keeps the start facing, and help restarts from both.
	 */
	Point ptNow0 = new Point();
	/**
	 * Facing: 0 up, 1 left, 2 down, 3 right, the same codes as the generator's steps, drawn as a
	 * rotation of roNow * -90 degrees.
	 */
	int roNow = 0;
	int roNow0 = 0;
	
	int[] aDirOrder = new int[4];
	/**
	 * Up to three reachable cells as {x, y}, with x = -1 marking an unused slot; aaNextPre holds
	 * the previous set so its highlights can be faded after a move.
	 */
	int[][] aaNext = new int[3][2];
	int[][] aaNextPre = new int[3][2];
	
	int m_timePlayPre = -1;
	int[] anSelect = new int[4];
	int[][] aaSelect = new int[MX][3];
	/**
	 * Help level last applied, or -1; comparing it with btnHelp.m_nowHelp applies a level only
	 * once while help is showing.
	 */
	int flagShowHelp = -1;
	public CGameMain080()
	{
		m_picBack.SetBmp(R.drawable.back015);
		// Plain colours are 4x4 bitmaps that are scaled by 20 to fill an 80-pixel cell.
		for(int i = 0; i < 5; i++) aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		ImageHW.FillBmp(aBmpMain[0], Color.DKGRAY);
		ImageHW.FillBmp(aBmpMain[1], 0xFFFF8000);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g080_001);
		ImageHW.FillBmp(aBmpMain[3], Color.GREEN);
		ImageHW.FillBmp(aBmpMain[4], Color.BLUE);
		for (int y = 0; y < MY; y++)
		{
    		for (int x = 0; x < MX; x++)
    		{
    			aaPicBack[y][x] = new CUiPic(-1);
    			aaPicBack[y][x].fScaledX = space / 4;
    			aaPicBack[y][x].fScaledY = space / 4;
        		// Provisional layout with a 20-pixel gap under the first row; SetData moves every
        		// used cell to its centred position.
        		Add(aaPicBack[y][x], x * space + 2, y * space + 70 + (y == 0 ? 0 : 20));
                aaaEffMask[y][x][0] = new CUiEffect();
                aaPicBack[y][x].Add(aaaEffMask[y][x][0], 0, 0);
                aaaEffMask[y][x][1] = new CUiEffect();
                aaPicBack[y][x].Add(aaaEffMask[y][x][1], 0, 0);
    		}
		}
		Add(effMove, 0, 0);
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}
	//重置选择状态，提示或回退时调用
	public void SetData0()
	{
		flagShowHelp = -1;
		anSelect[0] = -1;
		effMove.m_isShow = false;
	}
	@Override
	public boolean SetData()
	{
		// Flag 0 runs the base reset and sets 1, flag 1 generates the puzzle and sets 200, and
		// flag 200 finishes setup and returns true.
		if (m_flagDataRun != 0)
		{
    		if (m_flagDataRun <= 100)
    		{
        		m_flagDataRun = 200;
            	int lv = CGV.levelSelect / CGameMain.m_cntGame;
            	// Seeding from the mode and the level makes a given level always produce the same
            	// puzzle.
            	cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
            	// Mode 4 uses the full 6x8 grid; other modes add the mode to 3 columns and 4 rows,
            	// so mode 1 gives 4 columns by 5 rows.
            	wFinal = (CGV.modeSelect == 4) ? MX : MX - 3 + CGV.modeSelect;
            	hFinal = (CGV.modeSelect == 4) ? MY : MY - 4 + CGV.modeSelect;
           		Point ptTmp = new Point();
            	ptTmp.x = (CGV.wGame - wFinal * space) / 2;
            	// Centres the grid horizontally in wGame and vertically in a 660-pixel band
            	// starting at 60; for 8 rows, (660 - 640) / 2 + 60 = 70.
            	ptTmp.y = (660 - hFinal * space) / 2 + 60;
            	for (int y = 0; y < MY; y++)
            	{
                	for (int x = 0; x < MX; x++)
                	{
                		if ((y < hFinal) && (x < wFinal))
                		{
                			aaData[y][x] = -1;
                			aaPicBack[y][x].m_isShow = true;
                			aaPicBack[y][x].m_alpha = 255;
                			SetChildPos(aaPicBack[y][x], ptTmp.x + x * space, ptTmp.y + y * space);
                		}
                		else
                		{
                			aaPicBack[y][x].m_isShow = false;
                		}
                	}
            	}
            	//生成数据， 随机线段，注意重复问题
            	while (true)
            	{
            		// Each attempt clears the board and walks from a random start. An attempt that
            		// ends before filling half the cells is dropped, and the loop retries with the
            		// next random numbers.
            		int x, y;
                	//清空数据
                	for (y = 0; y < hFinal; y++)
                	{
                		for (x = 0; x < wFinal; x++) aaData[y][x] = -1;
                	}
            		//生成头
                	x = cRand.Rand(wFinal);
                	y = cRand.Rand(hFinal);
                	cntBox = 0;
                	CGV.SetArray(aDirOrder, 4, 0);
                	// n is the direction of the last step, and its opposite is skipped, so at the
                	// start this random value bars one direction.
                	int n = cRand.Rand(4);
                	while (true)
                	{
                		aaData[y][x] = cntBox++;
                    	// Once more than half the cells are filled, the walk ends whenever Rand of
                    	// the empty count returns 0; on a 4x5 board this check starts with the
                    	// 11th cell.
                    	if ((cntBox > wFinal * hFinal / 2) && (cRand.Rand(wFinal * hFinal - cntBox) == 0))
                    	{
                    		break;
                    	}
                    	CGV.RandArray(aDirOrder, 4, cRand);
                    	int i = 0;
                    	for (i = 0; i < 4; i++)//循环方向
                    	{
                    		int f = aDirOrder[i];
                    		if ((f + 2) % 4 == n) continue;//防止往回走，没有意义
                    		//处理上下左右，找到可以延续之后
                    		int x1, y1, x2, y2, j;
                    		// A branch runs only if the neighbour in its direction is empty. It
                    		// moves straight toward a random target but stops just before the
                    		// first filled cell, so the path never reuses a cell and the cells it
                    		// passes over stay empty.
                    		if ((f == 0) && (y > 0) && (aaData[y - 1][x] < 0))
                    		{
                    			// Target row above the current row; the scan ends at that row or
                    			// at the last empty cell before a filled one.
                    			y2 = cRand.Rand(y);
                    			y1 = y;
                    			for (j = y - 1; j >= 0; j--)
                    			{
                    				if (aaData[j][x] >= 0) break;
                    				if (y1 > j) y1 = j;
                    				if (y1 == y2) break;
                    			}
                    			if (y1 != y)
                    			{
                    				y = y1;
                    				break;
                    			}
                    		}
                    		else if ((f == 1) && (x > 0) && (aaData[y][x - 1] < 0))
                    		{
                    			x2 = cRand.Rand(x);
                    			x1 = x;
                    			for (j = x - 1; j >= 0; j--)
                    			{
                    				if (aaData[y][j] >= 0) break;
                    				if (x1 > j) x1 = j;
                    				if (x1 == x2) break;
                    			}
                    			if (x1 != x)
                    			{
                    				x = x1;
                    				break;
                    			}
                    		}
                    		else if ((f == 2) && (y < hFinal - 1) && (aaData[y + 1][x] < 0))
                    		{
                    			// Same scan downward; adding y + 1 makes the target count from the
                    			// row below.
                    			y2 = cRand.Rand(hFinal - 1 - y) + y + 1;
                    			y1 = y;
                    			for (j = y + 1; j < hFinal; j++)
                    			{
                    				if (aaData[j][x] >= 0) break;
                    				if (y1 < j) y1 = j;
                    				if (y1 == y2) break;
                    			}
                    			if (y1 != y)
                    			{
                    				y = y1;
                    				break;
                    			}
                    		}
                    		else if ((f == 3) && (x < wFinal - 1) && (aaData[y][x + 1] < 0))
                    		{
                    			x2 = cRand.Rand(wFinal - 1 - x) + x + 1;
                    			x1 = x;
                    			for (j = x + 1; j < wFinal; j++)
                    			{
                    				if (aaData[y][j] >= 0) break;
                    				if (x1 < j) x1 = j;
                    				if (x1 == x2) break;
                    			}
                    			if (x1 != x)
                    			{
                    				x = x1;
                    				break;
                    			}
                    		}
                    	}
                    	// i below 4 means some branch moved, and its direction becomes n; if no
                    	// direction moved, the walk is stuck and ends.
                    	if (i < 4)
                    	{
                    		n = aDirOrder[i];
                    	}
                    	else
                    	{
                    		break;
                    	}
                	}
                	// Keeps the board once at least half the cells are filled. The marker starts
                	// on the last cell placed, facing away from the final step: a last step right
                	// (3) gives facing (3 + 2) % 4 = 1, left.
                	if (cntBox >= wFinal * hFinal / 2)
                	{
                		ptNow.set(x, y);
                		ptNow0.set(x, y);
                		roNow0 = roNow = (n + 2) % 4;
                		return false;
                	}
            	}
    		}
    		// Empties the candidate list, so the first UpdateData copies no stale cells into
    		// aaNextPre.
    		for (int i = 0; i < 3; i++) aaNext[i][0] = -1;
			CopyData(aaData0, aaData);
			// Help levels available: half the path cells, or a third of them in mode 4.
			btnHelp.SetMaxHelp((CGV.modeSelect < 4) ? (cntBox / 2) : (cntBox / 3));
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();
    		UpdateData();
	    	// With nowSave at -1, this first save gets index 0, which also resets minSave to 0.
	    	nowSave = -1;
	    	SaveData();
    		m_flagDataRun = 0;
    		// Clears the flag 2 that a success sets on the help button.
    		btnHelp.btnHelp.SetFlag(0);
    		return true;
		}
		super.SetData();
		m_flagDataRun = 1;
		SetData0();
		return false;
	}
	public void SaveData()
	{
		// A new level restarts nowSave at 0, and the nowSave == 0 case then drops the previous
		// level's minSave.
		nowSave++;
		// Oldest index still stored, e.g. nowSave 1005 gives 6.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
    	//保存数据
    	int n = nowSave % 1000;
    	CopyData(aaaSave[n], aaData);
    	aaPointSave[n][0] = ptNow.x;
    	aaPointSave[n][1] = ptNow.y;
    	aRoSave[n] = roNow;
    	// Flag 2 is set when no earlier save remains, as on the first save.
    	btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	public void LoadData(int n)
	{
		// Going back past the oldest stored state reloads that oldest state instead.
		if (n < minSave) n = minSave;
		nowSave = n;
		//读取数据
    	n %= 1000;
    	CopyData(aaData, aaaSave[n]);
    	ptNow.x = aaPointSave[n][0];
    	ptNow.y = aaPointSave[n][1];
    	roNow = aRoSave[n];
    	btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	public void CopyData(int[][] d, int[][] s)
	{
		for (int y = 0; y < MY; y++)
		{
    		for (int x = 0; x < MX; x++)
    		{
    			d[y][x] = s[y][x];
    		}
		}
	}
	public void UpdateData()
	{
		// Resets both masks of every cell, drawing filled cells opaque orange and empty cells with
		// no bitmap and alpha 0.
		for (int y = 0; y < hFinal; y++)
		{
			for (int x =0; x < wFinal; x++)
			{
				aaaEffMask[y][x][0].m_isShow = false;
				aaaEffMask[y][x][1].m_isShow = false;
				if (aaData[y][x] < 0)
				{
					aaPicBack[y][x].m_bmpArea = null;
					aaPicBack[y][x].m_alpha = 0;
				}
				else
				{
					aaPicBack[y][x].m_bmpArea = aBmpMain[1];
					aaPicBack[y][x].m_alpha = 255;
				}
			}
		}
		int x, y, n;
		x = ptNow.x;
		y = ptNow.y;
		// Places the marker on its cell without sliding, turned to the current facing.
		effMove.SetMove2(1, 0, 500, aBmpMain[2], 
				aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
				255, 255,
				roNow * -90, roNow * -90,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		
		// Keeps the old candidates so OnMessage can fade them, then clears the list.
		for (int i = 0; i < 3; i++)
		{
			aaNextPre[i][0] = aaNext[i][0];
			aaNextPre[i][1] = aaNext[i][1];
			aaNext[i][0] = -1;
		}
		n = 0;
		// Each scan skips the direction behind the marker (facing down bars up, and so on) and
		// takes the nearest filled cell in its direction, jumping over empty cells. That gives at
		// most three candidates, each with a fade on mask 0 and a flashing green highlight on mask
		// 1.
		if (roNow != 2)
		{
			for (int i = y - 1; i >= 0; i--)
			{
				if (aaData[i][x] < 0) continue;
				aaaEffMask[i][x][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaaEffMask[i][x][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000.0f, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaNext[n][0] = x;
				aaNext[n][1] = i;
				n++;
				break;
			}
		}
		if (roNow != 0)
		{
			for (int i = y + 1; i < hFinal; i++)
			{
				if (aaData[i][x] < 0) continue;
				aaaEffMask[i][x][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaaEffMask[i][x][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000.0f, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaNext[n][0] = x;
				aaNext[n][1] = i;
				n++;
				break;
			}
		}
		if (roNow != 3)
		{
			for (int i = x - 1; i >= 0; i--)
			{
				if (aaData[y][i] < 0) continue;
				aaaEffMask[y][i][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaaEffMask[y][i][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000.0f, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaNext[n][0] = i;
				aaNext[n][1] = y;
				n++;
				break;
			}
		}
		if (roNow != 1)
		{
			for (int i = x + 1; i < wFinal; i++)
			{
				if (aaData[y][i] < 0) continue;
				aaaEffMask[y][i][0].SetMove2(0, 0, 500, aBmpMain[3], 0, 0, 0, 0, 0, 128, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaaEffMask[y][i][1].SetFlash(2, 500, 800000000, aBmpMain[3], 400000.0f, 0, 0, 0, 0, 128, 255, 0, 0, space / 4, space / 4, space / 4, space / 4);
				aaNext[n][0] = i;
				aaNext[n][1] = y;
				n++;
				break;
			}
		}
		// No reachable cell means failure; after a winning move OnMessage overwrites this with
		// 10000, because its check runs after this call.
		if (n == 0) m_flagNext = 20000;
	}
	public void UpdateFlag()
	{
        // Acts only when a new flag is requested: each flag sets its duration and restarts
        // m_ctimeFlag.
        if (m_flagMain != m_flagNext)
        {
        	m_flagMain = m_flagNext;
        	switch (m_flagMain)
        	{
        	case 1:
        		m_timeFlag = 100;
        		break;
        	case 100://选择阶段，没有时间结束
        		m_timeFlag = 10000000;
        		break;
        	case 10000://成功结束阶段
        		m_timeFlag = 100;
        		// Reports success to CGameMain and sets the help button to flag 2.
        		CGameMain.m_flagNext = 9999;
        		btnHelp.btnHelp.SetFlag(2);
        		break;
        	case 20000:
        		// No move is left, so failure is reported to CGameMain.
        		CGameMain.m_flagNext = 19999;
        		break;
        	}
        	m_ctimeFlag.Set(0, m_timeFlag);
        }
	}
	public void Timer()
	{
		// Acts only on a settled flag whose timer reads m_timeFlag; only the start flag 1 advances
		// here, to play flag 100.
		if (m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
    	if (timeNow != m_timeFlag) return;
    	switch (m_flagMain)
    	{
    	case 1:
    		m_flagNext = 100;
    		break;
    	}
	}
	@Override
	public void OnPaint(Point pt)
	{
		// Timer runs before UpdateFlag, so a flag it requests takes effect in the same frame.
		Timer();
        UpdateFlag();
		super.OnPaint(pt);
		// Once help is closed, the applied level is forgotten, so the next showing applies again
		// even at the same level.
		if (!btnHelp.isShowHelp)
		{
			flagShowHelp = -1;
		}
	}
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if (m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);
		if (btnHelp.isShowHelp)
		{
			// Help restarts from the generated board and removes every cell numbered below the
			// help level. Because the marker starts on the highest number, this cuts the route
			// short from its far end.
			if (flagShowHelp != btnHelp.m_nowHelp)
			{
				SetData0();
				flagShowHelp = btnHelp.m_nowHelp;
				CopyData(aaData, aaData0);
				ptNow.set(ptNow0.x, ptNow0.y);
				roNow = roNow0;
				for (int y = 0; y < hFinal; y++)
				{
					for (int x = 0; x < wFinal; x++)
					{
						if (aaData[y][x] < flagShowHelp) aaData[y][x] = -1;
					}
				}
				// UpdateData runs on the reduced grid first; the loop below then hides the removed
				// cells' masks and shows them in orange at alpha 0, passing them to SetBlend.
				UpdateData();
				for (int y = 0; y < hFinal; y++)
				{
					for (int x = 0; x < wFinal; x++)
					{
						if ((aaData0[y][x] >= 0) && (aaData0[y][x] < flagShowHelp))
						{
							aaPicBack[y][x].m_bmpArea = aBmpMain[1];
							aaPicBack[y][x].m_isShow = true;
							aaPicBack[y][x].m_alpha = 0;
							aaPicBack[y][x].SetBlend(255, 0, 1000);
							aaData[y][x] = -1;
							aaaEffMask[y][x][0].m_isShow = false;
							aaaEffMask[y][x][1].m_isShow = false;
						}
					}
				}
    			SaveData();
				
				// Clearing isShowHelp makes this branch run once, and play resumes at flag 100.
				btnHelp.isShowHelp = false;
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			}
			return;
		}
		else if (CGV.IsMouseDown(btnPre))
		{
			SetData0();
			// Steps back one history entry; LoadData stops at minSave.
			LoadData(nowSave - 1);
			UpdateData();
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
		}
		else if (m_flagMain == 100)
		{
    		// Message 2 is handled as a press on a cell, and only cells whose highlight is
    		// flashing respond.
    		if (message == 2)
			{
				for (int y = 0; y < hFinal; y++)
				{
					for (int x = 0; x < wFinal; x++)
					{
						if ((aaData[y][x] >= 0) &&
								(aaaEffMask[y][x][1].m_isShow) && 
								CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space))
						{
							int x2 = x;
							int y2 = y;
							int x1 = ptNow.x;
							int y1 = ptNow.y;
							// The cell being left is emptied before the marker moves.
							aaData[y1][x1] = -1;
							ptNow.set(x2, y2);
							// n is the start angle index for the turn animation, and the new
							// facing comes from the jump direction.
							int n = roNow;
							if (y2 < y1)
							{
								roNow = 0;
								// A turn from right (3) to up (0) starts at -1, rotating from 90
								// to 0 degrees rather than from -270 to 0; the rightward case
								// below uses 4, rotating from -360 to -270.
								if (n == 3) n = -1;
							}
							else if (x2 < x1)
							{
								roNow = 1;
							}
							else if (y2 > y1)
							{
								roNow = 2;
							}
							else if (x2 > x1)
							{
								if (n == 0) n = 4;
								roNow = 3;
							}
							// Saves the new state, then redraws and finds the new candidates;
							// UpdateData may request 20000 here.
							SaveData();
							UpdateData();
							// The marker slides from the old cell, found as the new cell's
							// position plus the step in pixels; a jump of two cells left starts
							// 160 pixels to the right.
							effMove.SetMove2(1, 0, 500, aBmpMain[2],
									aaPicBack[y2][x2].m_ptPos.x + (x1 - x2) * space, aaPicBack[y2][x2].m_ptPos.y + (y1 - y2) * space, aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y,
									255, 255,
									n * -90, roNow * -90,
									1.0f, 1.0f, 1.0f, 1.0f);
							// Fades the emptied cell's orange mask from 255 to 0.
							aaaEffMask[y1][x1][0].SetMove2(3, 0, 500, aBmpMain[1],
									0, 0, 0, 0,
									255, 0, 0, 0,
									space / 4, space / 4, space / 4, space / 4);
							// Looks for any filled cell other than the marker's. If there is none,
							// the puzzle is solved, and 10000 replaces any 20000 set by
							// UpdateData.
							for (y = 0; y < hFinal; y++)
							{
								for (x = 0; x < wFinal; x++)
								{
									if (aaData[y][x] < 0) continue;
									if ((x == ptNow.x) && (y == ptNow.y)) continue;
									break;
								}
								if (x < wFinal) break;
							}
							if (y >= hFinal)
							{
								m_flagNext = 10000;
							}
							// Fades out the green masks of the previous candidates that are still
							// filled.
							for (int i = 0; i < 3; i++)
							{
								if (aaNextPre[i][0] < 0) continue;
								if (aaData[aaNextPre[i][1]][aaNextPre[i][0]] < 0) continue;
								aaaEffMask[aaNextPre[i][1]][aaNextPre[i][0]][0].SetMove2(3, 0, 500, aBmpMain[3],
										0, 0, 0, 0,
										128, 0, 0, 0,
										space / 4, space / 4, space / 4, space / 4);
							}
							//只处理一次点击，结束外层扫描
							y = hFinal;
							break;
							
						}
					}
				}
			}
    		else if (message == -1)
    		{
    			int i = anSelect[0];
    		}
		}
	}
}
