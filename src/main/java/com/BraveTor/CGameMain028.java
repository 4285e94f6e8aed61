/*
 * Runs a grid puzzle in which the player joins each colour's two fixed endpoint cells by painting
 * a path of that colour. SetData builds a level over several calls. OnMessage turns taps into
 * colour selection and painting, and CheckLineState decides which colours are joined. UpdateData
 * redraws the tiles from aaData and aIsLineOk. OnPaint drives help toggling and a flag state
 * machine in which 1 is intro, 100 is play and 10000 is solved.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain028 extends CGameMainBase{

	/**
	 * Index 0 is an empty board cell, 1..7 are colour tiles chosen through aColor, 8 and 9 are the
	 * unjoined and joined endpoint overlays, and 10 is the focus flash.
	 */
	Bitmap[] aBmpMain = new Bitmap[11];
	CGameData028 m_cData = new CGameData028();
	
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	
	/**
	 * The board is at most MX columns by MY rows with MC colours, and every per-cell array is
	 * sized from these values.
	 */
	int MX = 8;
	int MY = 11;
	int MC = 7;
	int MXY = MX*MY;
	
	int space = 60;
	
	/**
	 * [y][x][0] is the base tile, placed on this screen; [1] is an overlay added as its child at
	 * offset 0,0, so it moves with the base.
	 */
	CUiPic[][][] aaaPicMain = new CUiPic[MY][MX][2];
	CUiEffect[] aEffFocus = new CUiEffect[2];
	/**
	 * Shuffled in SetData, so a colour index maps to a random tile bitmap for each level.
	 */
	int[] aColor = new int[MC];
	/**
	 * Player state per cell: -1 is blank, 0..9 is a painted colour, and 10 or more is a fixed
	 * endpoint; the value modulo 10 is always the colour index.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Backups of aaData and aIsLineOk taken while help is shown, and restored when it is hidden.
	 */
	int[][] aaSave = new int[MY][MX];
	
	boolean[] aIsLineOk = new boolean[MC]; 
	boolean[] aIsLineOkSave = new boolean[MC];
	
	int m_timePlayPre = -1;
	boolean m_isShowHelp = false;
	
	public CGameMain028()
	{
		m_picBack.SetBmp(R.drawable.back_load);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_002);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_005);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g028_011);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g028_012);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g028_111);
		
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				aaaPicMain[y][x][0] = new CUiPic(R.drawable.g028_000);
				Add(aaaPicMain[y][x][0], space*x, space*y+65);
				aaaPicMain[y][x][1] = new CUiPic(R.drawable.g028_011);
				aaaPicMain[y][x][0].Add(aaaPicMain[y][x][1], 0, 0);
			}
		}
		
		for(int i = 0; i < 2; i++)
		{
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
			aEffFocus[i].SetFlash(1, 0, 800000000, aBmpMain[10], 400000,
					-5, -5, -5, -5,
					191, 64,
					0, 0,
					1, 1, 1, 1);
		}
		
		Add(m_cTitle, 89, 1);
		Add(btnHelp, 2, 1);
		Add(btnRe, 392, 1);
		
	}
	
	/**
	 * Called repeatedly and finishes in three calls: with 0 it runs the base setup and returns
	 * false; with 1..100 it builds the level below; with 200 it shuffles colours, draws and
	 * returns true.
	 */
	@Override
	public boolean SetData()
	{
		
		if(m_flagDataRun != 0)
		{
			if(m_flagDataRun <= 100)
			{
				m_flagDataRun = 200;
			}else
			{
				for(int i = 0; i < MC; i++)
				{
					aColor[i] = i;
				}
				
				CGV.RandArray(aColor, MC, m_cData);
				
				
				
				m_isShowHelp = false;
				UpdateData();
				
				btnHelp.SetStart();
				m_flagDataRun = 0;
				crSelect = -1;
				return true;
			}
		}
		else
		{
			super.SetData();
			
			m_flagDataRun = 1;
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			return false;
		}
		
		// The level index within the chosen mode; it seeds the generator, so the same mode and
		// level always give the same puzzle.
		int idx = CGV.levelSelect/CGameMain.m_cntGame;
		
		m_cData.SetRandSeed(CGV.modeSelect*10000+idx);
		
		int cx;
		int cy;
		int mc;
		// Modes 0..2 grow one row every five levels, e.g. mode 1 at idx 12 asks for 6 by 9 cells
		// with 4 colours.
		switch(CGV.modeSelect)
		{
		case 0:
			cx = 5;
			cy = 5+idx/5;
			mc = 3;
			break;
		case 1:
			cx = 6;
			cy = 7+idx/5;
			mc = 4;
			break;
		case 2:
			cx = 7;
			cy = 9+idx/5;
			mc = 5;
			break;
		case 3:
			cx = MX;
			cy = MY;
			mc = 6;
			break;
		default:
			cx = MX;
			cy = MY;
			mc = 7;
		}
		
		m_cData.GetData(cx, cy, mc);
		
		btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? 1 : 2);
		
		for(int y = 0; y < MY; y++)
			for(int x = 0; x < MX; x++)
			{
				aaData[y][x] = -1;
				aaaPicMain[y][x][0].m_bmpArea = null;
				aaaPicMain[y][x][1].m_bmpArea = null;
			}
		
		Point ptLT;
		
		// Centres the generated board inside the MX by MY area; e.g. wFinal 5 gives x = (8-5)*60/2
		// = 90.
		ptLT = new Point((MX-m_cData.wFinal)*space/2, (MY-m_cData.hFinal)*space/2+58);
			
		for(int y = 0; y < m_cData.hFinal; y++)
		{
			for(int x = 0; x < m_cData.wFinal; x++)
			{
				// Only endpoints are copied, so the player starts with the path cells blank.
				if(m_cData.aaData[y][x] >= 10)
				{
					aaData[y][x] = m_cData.aaData[y][x];
					
				}
				
				SetChildPos(aaaPicMain[y][x][0], ptLT.x+space*x, ptLT.y+space*y);
			}
		}
		
		return false;
	}
	
	/**
	 * Redraws only the generated wFinal by hFinal area; cells outside it were cleared in SetData.
	 */
	public void UpdateData()
	{
		for(int y = 0; y < m_cData.hFinal; y++)
		{
			for(int x = 0; x < m_cData.wFinal; x++)
			{
				// A blank cell shows the empty tile only if the solution marks it as part of the
				// board (value 0 or more).
				if(aaData[y][x] < 0)
				{
					aaaPicMain[y][x][1].m_bmpArea = null;
					if(m_cData.aaData[y][x] >= 0)
					{
						aaaPicMain[y][x][0].m_bmpArea = aBmpMain[0];
					}else
					{
						aaaPicMain[y][x][0].m_bmpArea = null;
					}
				}
				else
				{
					// An endpoint's overlay changes between bitmap 8 and 9 once CheckLineState
					// marks its colour as joined.
					aaaPicMain[y][x][0].m_bmpArea = aBmpMain[aColor[aaData[y][x]%10]+1];
					if(aaData[y][x] >= 10)
					{
						if(aIsLineOk[aaData[y][x]%10])
						{
							aaaPicMain[y][x][1].m_bmpArea = aBmpMain[9];
						}else
						{
							aaaPicMain[y][x][1].m_bmpArea = aBmpMain[8];
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies a pending m_flagNext and restarts m_ctimeFlag with the duration for the new state.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 1000000;
				break;
			case 10000:
				m_timeFlag = 100;
				// On solving, the shared game flag is set to 9999 and the help button is set to
				// state 2.
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			default:
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
			
		}
	}
	
	/**
	 * Requests the next state once the flag timer reaches m_timeFlag: intro 1 moves to play 100,
	 * and solved 10000 moves to 10001.
	 */
	public void Timer()
	{
		if(m_flagMain == m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();
			
			if(timeNow == m_timeFlag)
			{
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 10000:
					m_flagNext = 10001;
				break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Toggles the help view, which is shown in place of the player's board and must leave that
	 * board intact.
	 */
	public void SetHelp()
	{
		m_isShowHelp = btnHelp.isShowHelp;
		
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		
		if(btnHelp.isShowHelp)
		{
			for(int y = 0; y < MY; y++)
				for(int x = 0; x < MX; x++)
				{
					aaSave[y][x] = aaData[y][x];
					aaData[y][x] = -1;
				}
			for(int i = 0; i < m_cData.cntColorFinal; i++)
			{
				aIsLineOkSave[i] = aIsLineOk[i];
			}
			// The first help level reveals only the first two solution cells of colour 0.
			if(btnHelp.m_nowHelp == 0)
			{
				for(int i = 0; i < 1; i++)
				{
					for(int j = 0; j < 2; j++)
					{
						aaData[m_cData.aaaColor[i][j][1]][m_cData.aaaColor[i][j][0]]=
							m_cData.aaData[m_cData.aaaColor[i][j][1]][m_cData.aaaColor[i][j][0]];
					}
				}
			}
			else
			{
				// Higher help levels reveal the whole path of the first m_nowHelp colours and mark
				// those colours as joined.
				for(int i = 0; i < btnHelp.m_nowHelp; i++)
				{
					aIsLineOk[i] = true;
					for(int j = 0; j < m_cData.aCntColor[i]; j++)
					{
						aaData[m_cData.aaaColor[i][j][1]][m_cData.aaaColor[i][j][0]]=
								m_cData.aaData[m_cData.aaaColor[i][j][1]][m_cData.aaaColor[i][j][0]];
					}
				}
			}
			
		}
		else
		{
			for(int y = 0; y < MY; y++)
				for(int x = 0; x < MX; x++)
				{
					aaData[y][x] = aaSave[y][x];
				}
			for(int i = 0; i < m_cData.cntColorFinal; i++)
			{
				aIsLineOk[i] = aIsLineOkSave[i];
			}
		}
		
		
		
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		if(m_flagMain == 100)
			{
			if(m_isShowHelp != btnHelp.isShowHelp)
			{
				SetHelp();
			}
		}
		
		// Timer runs before UpdateFlag, so a state change it requests takes effect in the same
		// frame.
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	
	/**
	 * The colour being painted, or -1 when none is selected; painting with -1 erases a cell.
	 */
	int crSelect = -1;
	int aaCheckLine[][] = new int[MY][MX];
	
	/**
	 * Message 2 selects the colour under the touch, message 1 paints the cell under it, and -1
	 * clears the selection.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if(m_flagMain <= 0) return;
		
		super.OnMessage(pt, message, p1, p2);
		
		// Restart puts back only the endpoints, clears joined flags and focus, and returns to the
		// play state.
		if(CGV.IsMouseDown(btnRe))
		{
			for(int y = 0; y < MY; y++)
					for(int x = 0; x < MX; x++)
					{
						aaData[y][x] = -1;
					}
				
				for(int y = 0; y < m_cData.hFinal; y++)
				{
					for(int x = 0; x < m_cData.wFinal; x++)
					{
						if(m_cData.aaData[y][x] >= 10)
						{
							aaData[y][x] = m_cData.aaData[y][x];
						}
					}
				}
			
			for(int i = 0; i < m_cData.cntColorFinal; i++)
			{
				aIsLineOk[i] = false;
			}
			
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			
			m_isShowHelp = false;
			UpdateData();
			btnHelp.btnHelp.SetFlag(0);
			m_flagNext =  100;
			CGameMain.SetFlag100();
			
			crSelect = -1;
			return;
		}
		
		if(m_flagMain == 100)
		{
			if(m_isShowHelp != btnHelp.isShowHelp)
			{
				SetHelp();
			}
			else
			{
				if(!btnHelp.isShowHelp)
				{
					int x=-1, y=-1;
					for(int j = 0; j < m_cData.hFinal; j++)
					{
						for(int i = 0; i < m_cData.wFinal; i++)
						{
							if(CGV.IsInRect2(pt.x, pt.y, aaaPicMain[j][i][0].m_ptPos.x, aaaPicMain[j][i][0].m_ptPos.y, space, space))
							{
								x = i;
								y = j;
								// This break leaves only the inner loop, but at most one cell
								// rectangle holds the point, so the result is the same.
								break;
							}
						}
					}
					
					// A release (-1) is still handled when it falls outside the board; other
					// messages there are ignored.
					if(x < 0 && message != -1) return;
					
					switch (message) {
					case 1:
						
						// Endpoints and off-board cells cannot be painted; only cells that are
						// path cells in the solution can.
						if(m_cData.aaData[y][x] >= 0 && m_cData.aaData[y][x] < 10)
						{
							aaData[y][x] = crSelect;
							CheckLineState();
							UpdateData();
							
							int i;
							for(i = 0; i < m_cData.cntColorFinal; i++)
							{
								if(!aIsLineOk[i]) break;
							}
							// The level is solved once every colour up to cntColorFinal is joined.
							if(i >= m_cData.cntColorFinal)
							{
								m_flagNext = 10000;
							}
						}
						
						
						break;
					case 2:
						// Touching any coloured cell, painted or endpoint, selects its colour and
						// flashes both of its endpoints.
						if(aaData[y][x] >= 0)
						{
							crSelect = aaData[y][x] % 10;
							
							aEffFocus[0].m_isShow = true;
							aEffFocus[0].m_ptPos.set(
									aaaPicMain[m_cData.aaaColor[crSelect][0][1]][m_cData.aaaColor[crSelect][0][0]][0].m_ptPos.x,
									aaaPicMain[m_cData.aaaColor[crSelect][0][1]][m_cData.aaaColor[crSelect][0][0]][0].m_ptPos.y);
							
							aEffFocus[1].m_isShow = true;
							aEffFocus[1].m_ptPos.set(
									aaaPicMain[m_cData.aaaColor[crSelect][m_cData.aCntColor[crSelect]-1][1]]
									          [m_cData.aaaColor[crSelect][m_cData.aCntColor[crSelect]-1][0]][0].m_ptPos.x,
									aaaPicMain[m_cData.aaaColor[crSelect][m_cData.aCntColor[crSelect]-1][1]]
									          [m_cData.aaaColor[crSelect][m_cData.aCntColor[crSelect]-1][0]][0].m_ptPos.y);
						}
						break;
					case -1:
						crSelect = -1;
						
						aEffFocus[0].m_isShow = false;
						aEffFocus[1].m_isShow = false;
						break;
	
					}
				}
			}
		}
		
	}
	
	/**
	 * Flood-fills a copy of the board from each colour's endpoints and sets aIsLineOk for each
	 * colour whose two endpoint regions touch.
	 */
	public void CheckLineState()
	{
		int i, x2, y2, x, y;
		
		for(i = 0; i < m_cData.cntColorFinal; i++)
		{
			aIsLineOk[i] = false;
		}
		
		for(y = 0; y < m_cData.hFinal; y++)
				for(x = 0; x < m_cData.wFinal; x++)
				{
					aaCheckLine[y][x] = aaData[y][x];
				}
		// The last endpoint of each colour is raised to tens digit 2, e.g. 12 becomes 22, while
		// the first endpoint keeps tens digit 1.
		for(i = 0; i < m_cData.cntColorFinal; i++)
		{
			aaCheckLine[m_cData.aaaColor[i][m_cData.aCntColor[i]-1][1]][m_cData.aaaColor[i][m_cData.aCntColor[i]-1][0]] += 10;
		}
		
		boolean isFind = true;
		
		int[][] aaCheckRoad = {{0,-1},{-1,0},{0,1},{1, 0}};
		
		// Repeats full passes until no cell changes, so a region spreads one cell further per
		// neighbour found.
		while(isFind)
		{
			isFind = false;
			
			for(y = 0; y < m_cData.hFinal; y++)
			{
				for(x = 0; x < m_cData.wFinal; x++)
				{
					// Colours already found joined are skipped, which stops further growth for
					// them.
					if(aaCheckLine[y][x] < 0 || aIsLineOk[aaCheckLine[y][x] % 10])
					{
						continue;
					}
					
					for(i = 0; i < 4; i++)
					{
						x2 = x+aaCheckRoad[i][0];
						y2 = y+aaCheckRoad[i][1];
						if(x2 < 0 || y2 < 0 || x2 >= m_cData.wFinal || y2 >= m_cData.hFinal
								|| (aaCheckLine[y2][x2]%10) != (aaCheckLine[y][x]%10))
						{
							continue;
						}
					
						// An unreached painted cell takes the tens digit of a same-coloured
						// neighbour; e.g. a 2 next to 12 becomes 12.
						if(aaCheckLine[y][x] < 10)
					{
						if(aaCheckLine[y2][x2]/10 == 1)
						{
							aaCheckLine[y][x] += 10;
							isFind = true;
							
						}
						else if(aaCheckLine[y2][x2]/10 == 2)
						{
							aaCheckLine[y][x] += 20;
							isFind = true;
						}
						
					}else if(aaCheckLine[y][x]/10 == 1)
					{
						if(aaCheckLine[y2][x2]/10 == 1)
						{
							;
						}else if(aaCheckLine[y2][x2]/10 == 2)
						{
							aIsLineOk[aaCheckLine[y][x]%10] = true;
							isFind = true;
							break;
						}
					}else if(aaCheckLine[y][x]/10 == 2)
					{
						if(aaCheckLine[y2][x2]/10 == 1)
						{
							aIsLineOk[aaCheckLine[y][x]%10] = true;
							isFind = true;
							break;
						}else if(aaCheckLine[y2][x2]/10 == 2)
						{
							;
						}
			
					}
					
					
					}
				}
			}
		}
	}
	
}
