/*
 * Runs a merging puzzle on a grid of up to 5x5 cells. The player drags a number along a path of
 * empty cells onto another cell, the two values add, and the level is won once no cell holds a
 * value from -9 to 9. SetData builds a level over several calls: it plays random merges forward
 * with CheckLine0, then restores the start values of the cells involved. UpdateData redraws every
 * cell from aaData after each change. OnMessage handles press, drag and release, with aaData2 as a
 * snapshot for undoing drag previews, CheckLine for the path CGameBox draws, and SaveData/LoadData
 * as an undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain069 extends CGameMainBase
{
	CGameRand cRand = new CGameRand();
	/**
	 * space is the cell pitch in pixels; MX and MY bound every board array, while wFinal and
	 * hFinal (at most MX and MY) give the part actually used.
	 */
	int space = 88, MX = 5, MY = 5;
	CTimeHW ctimeMove = new CTimeHW();

	/**
	 * Four 4x4 single-colour bitmaps, scaled up per cell, give the colours for movable numbers,
	 * tens, cell backgrounds and other values.
	 */
	Bitmap [] aBmpMain = new Bitmap[4];
	CUiPic baseMain = new CUiPic(-1);
	CUiPic [][] aaPicBox = new CUiPic[MY][MX];
	CUiPic [][] aaPicBack = new CUiPic[MY][MX];
	CUiText [][] aaTxtBox = new CUiText[MY][MX];
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CUiPic picSelect = new CUiPic(-1);
	CUiText txtSelect = new CUiText(64.0f, -1, 1);	
	CUiEffect [] aEffFocus = new CUiEffect[2];
	CUiEffect effMove = new CUiEffect();
	CUiText txtMove = new CUiText(64.0f, -1, 1);
	
	/**
	 * Cell codes in aaData: -22 is a hole with no background, -21 an empty cell, -9..9 a movable
	 * number, 10 a fixed ten; any other value is drawn with the fourth bitmap.
	 */
	int [][] aaData = new int[MY][MX];
	/**
	 * During generation this marks the cells touched by a merge with 1; after step 8 it holds a
	 * copy of the finished board.
	 */
	int [][] aaData0 = new int[MY][MX];
	/**
	 * Holds start values during generation, then serves as the pre-drag snapshot and the pre-help
	 * board during play.
	 */
	int [][] aaData2 = new int[MY][MX];
	/**
	 * Undo ring of 1000 boards indexed by nowSave % 1000; minSave is the oldest index still
	 * stored.
	 */
	int [][][] aaaSave = new int[1000][MY][MX];
	
	CGameBox cBox = new CGameBox();
	int flagHelp = -1, wFinal, hFinal, nowSave, minSave, cFinal;
	/**
	 * Histogram of start values, indexed by value + 10.
	 */
	int [] aCntNum = new int[20];
	Point ptFlag = new Point();
	Point ptFocus = new Point(0, 0);
	CTimeHW ctimeHelp = new CTimeHW();
	int [][] aaSelect = new int [2][3]; //start and end: x, y, value
	/**
	 * Offset of the press point inside the grabbed box, so the floating copy keeps the same grip
	 * while dragged.
	 */
	Point ptSpace = new Point();
	Point ptCheck = new Point();
	/**
	 * Scratch grid for the path search: -1 blocked, 0 free, and any positive value is the step
	 * count from the start cell.
	 */
	int [][] aaCheck = new int[MY][MX];
	/**
	 * Path cells from target back to start, as x and y; cntLine counts them, and 0 hides the drawn
	 * line.
	 */
	int [][] aaLine = new int[MY*MX][2];
	int cntLine;
	
	public CGameMain069()
	{
		m_picBack.SetBmp(R.drawable.back067);
		
		for(int i = 0; i < 4; i++)
		{
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		}

		ImageHW.FillBmp(aBmpMain[0], 0xffff8080); //movable number
		ImageHW.FillBmp(aBmpMain[1], 0xff80ff80); //ten
		ImageHW.FillBmp(aBmpMain[2], 0xff404040); //background
		ImageHW.FillBmp(aBmpMain[3], 0xff4040ff);
		
		Add(baseMain, 0, 0);
		for(int y = 0; y < MY; y++) for(int x = 0; x < MX; x++)
		{
			aaPicBack[y][x] = new CUiPic(-1);
			aaPicBack[y][x].m_bmpArea = aBmpMain[2];
			// 4 px bitmap times space/4 = 22 fills the whole 88 px cell.
			aaPicBack[y][x].fScaledX = space / 4;
			aaPicBack[y][x].fScaledY = space / 4;
			baseMain.Add(aaPicBack[y][x], x * space, y * space);
		}
		// The path line is added between the cell backgrounds and the boxes.
		baseMain.Add(cBox, 0, 0);
		
		for(int y = 0; y < MY; y++) for(int x = 0; x < MX; x++)
		{
			aaPicBox[y][x] = new CUiPic(-1);
			// (88 - 4) / 4 = 21, so each box is 84 px, inset 2 px on every side of its cell as the
			// +2 offsets below place it.
			aaPicBox[y][x].fScaledX = (space - 4) / 4;
			aaPicBox[y][x].fScaledY = (space - 4) / 4;
			baseMain.Add(aaPicBox[y][x], x * space + 2, y * space + 2);
			aaTxtBox[y][x] = new CUiText(64.0f, -1, 1);
			aaPicBox[y][x].Add(aaTxtBox[y][x], space / 2, 0x40);
		}
		Add(effMove, 0, 0);
		effMove.Add(txtMove, space / 2, 0x40);

		for(int i = 0; i < 2; i++)
		{
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}
		aEffFocus[0].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -8, -8, -8, -8, 255, 255, 0, 0, 
				1.485714f, 1.485714f, 1.485714f, 1.485714f);
		aEffFocus[1].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -8, -8, -8, -8, 255, 255, 0, 0, 
				1.485714f, 1.485714f, 1.485714f, 1.485714f);
		
		picSelect.fScaledX = (space - 4) / 4;
		picSelect.fScaledY = (space - 4) / 4;
		picSelect.m_bmpArea = aBmpMain[0];
		Add(picSelect, 0, 0);
		picSelect.Add(txtSelect, space / 2, 0x40);
		
		Add(m_cTitle, 89, 5);
		Add(btnPre, 480 - 88, 5);
		Add(btnHelp, 2, 5);
	}

	/**
	 * Hides the focus frames, the move effect and the floating copy, and returns every active box
	 * and text to full opacity.
	 */
	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		effMove.m_isShow = false;
		picSelect.m_isShow = false;
		for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
		{
			aaPicBox[y][x].m_alpha = 255;
			aaTxtBox[y][x].m_alpha = 255;
		}
	}
	
	@Override
	public boolean SetData()
	{
		if(m_flagDataRun != 0)
		{
			if(m_flagDataRun < 200)
			{
				m_flagDataRun = 200;
				// Level-setup pass, reached on the second call. Setting the flag to 200 first
				// means the next call skips generation and goes straight to finalisation.
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// Mode 4 gives a 5x5 board; otherwise (mode + 1) / 2 + 3 gives 3 for mode 0, 4 for
				// modes 1 and 2, and 5 for mode 3.
				wFinal = (CGV.modeSelect == 4) ? MX : (CGV.modeSelect + 1) / 2 + 3;
				hFinal = (CGV.modeSelect == 4) ? MY : (CGV.modeSelect + 1) / 2 + 3;
				// Seeds cRand from mode and level.
				cRand.SetRandSeed(CGV.modeSelect * (10000) + lv);

				// Centres the board horizontally in the game width and vertically in a 660 px band
				// below a 60 px top; a 4x4 board is 352 px, so it sits at y = 60 + 154 = 214.
				SetChildPos(baseMain, (CGV.wGame - wFinal * space) / 2, 60 + (660 - hFinal * space) / 2);
				for(int y = 0; y < MY; y++) for(int x = 0; x < MX; x++)
				{
					if(y < hFinal && x < wFinal)
					{
						aaPicBack[y][x].m_isShow = true;
						aaPicBox[y][x].m_isShow = true;
					}
					else
					{
						aaPicBack[y][x].m_isShow = false;
						aaPicBox[y][x].m_isShow = false;
					}
				}
				
				int tryA, tryB, tryC;
				
				// Each pass of this loop tries one whole board, and any failed check restarts it
				// with further random numbers.
				while(true)
				{
					for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
					{
						aaData[y][x] = 0;  
					}
					
					// The same cell may be picked twice, so there can be fewer holes than n; the
					// two-thirds test below still uses n.
					int n = cRand.Rand(wFinal*hFinal/4);
					for(int i = 0; i < n; i++)
					{
						int x = cRand.Rand(wFinal);
						int y = cRand.Rand(hFinal);
						aaData[y][x] = -22; // hole
					}
					// For a 5x5 board this requires 25 - n >= 16, that is n <= 9.
					if(wFinal*hFinal - n >= wFinal*hFinal*2/3)
					{
						n = CGV.CheckDataWH(aaData, wFinal, hFinal);
						// The board goes on only if the packed CheckDataWH result reaches hFinal
						// in its quotient and wFinal in its remainder by 10000, and CheckAllLink
						// accepts it.
						if(n/10000 >= hFinal && n%10000 >= wFinal && CGV.CheckAllLink(aaData, wFinal, hFinal))
						{
						}else{
							continue;
						}
					}
					else
					{
						continue;
					}
					
					for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
					{
						if (aaData[y][x] == -22)
						{
							aaData0[y][x] = -22;
							aaData2[y][x] = -22;
						}else{
							aaData0[y][x] = 0;
							// Each non-hole cell gets a random positive or negative value; aaData2
							// keeps it as the cell's start value.
							aaData[y][x] = (cRand.Rand(2) == 0) ? 
									(cRand.Rand(7) + 2) : (-(cRand.Rand(8) + 2));
							aaData2[y][x] = aaData[y][x];
						}
					}
					
					tryC = 0;
					n = 0;
					while(true)
					{
						//1.pick a bar that may move
						int x, y;
						tryA = 0;
						do
						{
							tryA++;
							x = cRand.Rand(wFinal);
							y = cRand.Rand(hFinal);
						}
						while(tryA < wFinal * hFinal && (aaData[y][x] <= -10 || aaData[y][x] == 10));
						if(tryA >= wFinal * hFinal)
						{
							break;
						}

						//2.pick a target cell reachable from it
						int x2, y2;
						tryB = 0;
						do
						{
							tryB++;
							x2 = cRand.Rand(wFinal);
							y2 = cRand.Rand(hFinal);
						}
						// Rejects a target that is the source, a ten or a hole, whose sum with the
						// source would exceed 10 or reach -10, or that CheckLine0 cannot reach
						// through empty cells.
						while(tryB < wFinal * hFinal && ((x == x2 && y == y2) || aaData[y2][x2] == 10 
								|| aaData[y2][x2] == -22 
								|| (n > wFinal * hFinal && aaData[y][x] == -21) || aaData[y][x] + aaData[y2][x2] > 10 
								|| aaData[y][x] + aaData[y2][x2] <= -10 
								|| !CheckLine0(x, y, x2, y2)));

						if(tryB < wFinal * hFinal)
						{
							//3.moving onto an empty cell carries the value along
							if(aaData[y2][x2] == -21)
							{
								aaData[y2][x2] = aaData[y][x];
								aaData[y][x] = -21;	
								aaData0[y][x] = 1;
								aaData0[y2][x2] = 1;
								n++;
							}									
							else
							{
								//4.otherwise the two values are added
								aaData[y2][x2] = aaData[y][x] + aaData[y2][x2];												
								aaData[y][x] = -21;
								aaData0[y][x] = 1;
								aaData0[y2][x2] = 1;
								// A zero sum turns the target into a hole, which is also what a
								// player's release does.
								if(aaData[y2][x2] == 0)
								{
									aaData[y2][x2] = -22;
								}
							}
							continue;
						}

						// tryC counts failed target searches; wFinal*hFinal of them (at most 25)
						// end the move phase, so 100 can serve later as a distinct failure mark.
						tryC++;
						if(tryC >= wFinal * hFinal)
						{
							break;
						}
					}

					//5.every touched positive value needs a reachable cell that becomes a ten
					check:
					for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
					{
						// Only touched cells that still hold a movable value need a partner. Merge
						// sources are now -21 and zero sums are -22, so both are skipped.
						if(aaData0[y][x] == 1)
						{
							if(!(aaData[y][x] > -10 && aaData[y][x] < 10))
							{
								continue;
							}
							if(aaData[y][x] <= 0)
							{
								tryC = 100; break check; //fail
							}
							// tryB stays positive until a partner cell is found.
							tryB = +100;
							search:
							for(int y2 = hFinal - 1; y2 >= 0; y2--)
								for(int x2 = wFinal - 1; x2 >= 0; x2--) if(!(x2 == x && y2 == y) 
									&& aaData[y2][x2] != -21 && aaData0[y2][x2] != 1 && CheckLine0(x, y, x2, y2))
							{
								// The partner starts with the complement and ends as a ten.
								// Example: 3 and 4 merged into 7, so an untouched reachable cell
								// starts at 3, and the player finishes by dragging 7 onto it.
								aaData2[y2][x2] = 10 - aaData[y][x];
								aaData[y2][x2] = 10;
								aaData0[y2][x2] = 1;
								tryB = -100;
								break search;
							}
							if(tryB > 0)
							{
								tryC = 100; //fail
								break check;
							}
						}
					}
					
					if(tryC < 100)
					{
						//6.restore the start values of the touched cells, others become holes
						Arrays.fill(aCntNum, 0);
						cFinal = 0;
						n = 0;
						for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
						{
							if(aaData[y][x] == 10) 
								cFinal++;
							if(aaData0[y][x] == 1)
							{
								n++;
								aaData[y][x] = aaData2[y][x];
								// Start values run from -9 to 9, so the index stays in 1..19.
								aCntNum[aaData[y][x] + 10]++;
							}else{
								aaData[y][x] = -22;
							}
						}
						// At least two tens are needed, and at least two thirds of the board must
						// be in play; for 5x5 that is 16 cells.
						if(cFinal < 2 || n < wFinal * hFinal * 2 / 3)
						{
							continue;
						}
						//7.reject boards where too many cells share a value
						int m = 0;
						// m adds up the cells whose start value occurs three or more times; if
						// they make up half the used cells or more, the board is rejected.
						for(int i = 0; i < 20; i++)
						{
							if(aCntNum[i] >= 3)
								m += aCntNum[i];
						}
						if(m >= n / 2)
						{
							continue;
						}
						n = CGV.CheckDataWH(aaData, wFinal, hFinal);
						if(n/10000 < hFinal || n%10000 < wFinal || !CGV.CheckAllLink(aaData, wFinal, hFinal))
						{
							continue;
						}
						
						//8.keep a copy of the board
						CopyData(aaData0, aaData);
						//9.count neighbour pairs that already add up to ten
						m = 0;
						// Counts merges a player could make at once with adjacent positive cells.
						// The first matching neighbour is taken in the order up, left, down,
						// right, and both cells are cleared so they are not counted twice.
						for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
						{
							if(aaData[y][x] > 0)
							{
								if(y > 0 && aaData[y - 1][x] + aaData[y][x] == 10)
								{
									aaData[y][x] = -21; aaData[y - 1][x] = -21; m++;
								}else 
								if(x > 0 && aaData[y][x - 1] + aaData[y][x] == 10)
								{
									aaData[y][x] = -21; aaData[y][x - 1] = -21; m++;
								}else
								if(y < hFinal - 21 && aaData[y + 1][x] + aaData[y][x] == 10)
								{
									aaData[y][x] = -1; aaData[y + 1][x] = -21; m++;
								}else
								if(x < wFinal - 1 && aaData[y][x + 1] + aaData[y][x] == 10)
								{
									aaData[y][x] = -21; aaData[y][x + 1] = -21; m++;
								}
							}
						}
						//10.accept the board if not too many pairs are trivial
						if(m <= cFinal / 2)
						{
							// Step 9 overwrote cells, so the board is restored from the copy made
							// in step 8. Returning false leaves the flag at 200, and the next call
							// finalises.
							CopyData(aaData, aaData0);
							return false;
						}
					}
				}
			}
			
			// Finalisation: clears the path, stores the board as undo entry 0 (nowSave goes from
			// -1 to 0), and clears the selection.
			cntLine = 0;
			btnHelp.SetFlag(0);
			UpdateData();
			nowSave = -1;
			SaveData();
			m_flagDataRun = 0;
			flagHelp = -1;
			aaSelect[0][0] = -1;
			return true;
		}
		
		// First call: base setup, then flag 1 so the next call generates the board.
		super.SetData();

		m_flagDataRun = 1;
		SetData0();
		
		CGameMain.modeWin = 17;
		return false;
	}
	
	/**
	 * Sets each cell's bitmap, text colour and position from its code. n counts cells holding
	 * -9..9, so the method returns true only when none are left, which is the win test.
	 */
	public boolean UpdateData() //returns true when no movable number is left
	{
		boolean ret = true;
		int n = 0;
		
		for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
		{
			aaPicBack[y][x].m_isShow = aaData[y][x] > -22;
			if(aaData[y][x] < -20) //empty cell or hole
			{
				aaPicBox[y][x].m_bmpArea = null;
				aaTxtBox[y][x].SetText("");
			}
			else if(aaData[y][x] < 10 && aaData[y][x] > -10) //movable number
			{
				aaPicBox[y][x].m_bmpArea = aBmpMain[0];
				aaTxtBox[y][x].SetColor(0xffffffff);
				aaTxtBox[y][x].SetInt(aaData[y][x]);
				aaTxtBox[y][x].m_ptPos.x = space / 2;
			}
			else if(aaData[y][x] == 10) //ten
			{
				aaTxtBox[y][x].SetColor(0xff000000);
				aaPicBox[y][x].m_bmpArea = aBmpMain[1];
				aaTxtBox[y][x].SetInt(10);
				// Two-digit numbers are shifted 5 px left to stay centred.
				aaTxtBox[y][x].m_ptPos.x = space / 2 - 5;
			}else{
				aaTxtBox[y][x].SetColor(0xffffff00);
				aaPicBox[y][x].m_bmpArea = aBmpMain[3];
				aaTxtBox[y][x].SetInt(aaData[y][x]);
				aaTxtBox[y][x].m_ptPos.x = space / 2 - 5;
			}
			
			if(aaData[y][x] > -10 && aaData[y][x] < 10)
			{
				n++;
			}
		}
		
		if(n != 0)
		{
			ret = false;
		}
		return ret;
	}
	
	public void SaveData()
	{
		nowSave++;
		// The ring keeps the last 1000 boards. Example: save 1000 overwrites slot 0, so minSave
		// becomes 1.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave % 1000;
		CopyData(aaaSave[n], aaData);
		
		// Flag 2 marks btnPre when no older board is left to go back to.
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	public void LoadData(int n)
	{
		// Requests older than the oldest stored board are clamped to it. The next SaveData
		// overwrites the entries after the loaded one.
		if(n < minSave) n =  minSave;
		nowSave = n; n = n % 1000;
		CopyData(aaData, aaaSave[n]);
		
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}
	/**
	 * Copies only the active wFinal by hFinal area, so cells outside it keep stale values.
	 */
	public void CopyData(int [][]aa, int [][]bb)
	{
		for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
		{
			aa[y][x] = bb[y][x];
		}
	}
	
	/**
	 * Applies a pending state change once and restarts m_ctimeFlag: state 1 waits 100 before play
	 * state 100, state 100 has a very long timer, and state 10000 (win) passes 9999 on to
	 * CGameMain and sets btnHelp to flag 2.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			switch(m_flagMain)
			{
			case 1: m_timeFlag = 100; break;
			case 100: m_timeFlag = 10000000; break;
			case 10000: 
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				
				btnHelp.SetFlag(2);
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Only state 1 advances by time, once m_ctimeFlag reaches the state's time.
	 */
	public void Timer()
	{
		if(m_flagMain == m_flagNext)
		{
			int timeNow = m_ctimeFlag.Get();
			if(timeNow == m_timeFlag)
			switch(m_flagMain)
			{
			case 1: m_flagNext = 100; break;
			}
		}
	}

	@Override
	public void OnPaint(Point pt)
	{
		// While help is showing, each time ctimeHelp reaches its set time a new random hint layout
		// is drawn.
		if(flagHelp >= 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())
			SetHelp0();

		if(aaSelect[0][0] >= 0)
		{
			aEffFocus[0].m_isShow = true;
			if(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]) aEffFocus[1].m_isShow = false;
			else aEffFocus[1].m_isShow = true;
			
			// The floating copy follows the pointer, minus the grab offset, so it stays where it
			// was grabbed.
			picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x + 2, CGV.msgPt.y - ptSpace.y - CGV.hCM + 2);
			aEffFocus[0]._an[6] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[0]._an[7] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[1]._an[6] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;
			aEffFocus[1]._an[7] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;
			// Frame 0 marks the source cell and frame 1 the current target; the -2 undoes the
			// box's 2 px inset.
			aEffFocus[0].m_ptPos.set(aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x + baseMain.m_ptPos.x - 2, 
								aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y + baseMain.m_ptPos.y - 2);
			aEffFocus[1].m_ptPos.set(aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x + baseMain.m_ptPos.x - 2, 
								aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y + baseMain.m_ptPos.y - 2);
		}
		else
		{
			if(aEffFocus[0].m_isShow)
			{
				aEffFocus[0].m_isShow = false;
				aEffFocus[1].m_isShow = false;
				picSelect.m_isShow = false;
			}
		}
		
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	/**
	 * Turns every non-hole cell empty, then drops cFinal tens on randomly chosen empty cells. This
	 * shows how many tens the level needs without revealing the real board, which is kept in
	 * aaData2.
	 */
	public void SetHelp0()
	{
		for(int y = 0; y < hFinal; y++) for(int x = 0; x < wFinal; x++)
		{
			aaData[y][x] = (aaData[y][x] < -21) ? -22 : -21;
		}
		for(int i = 0; i < cFinal; i++)
		{
			int x, y;
			while(true)
			{
				x = CGV.Rand(wFinal);
				y = CGV.Rand(hFinal);
				if(aaData[y][x] <= 0 && aaData[y][x] != -22)
					break;
			}
			aaData[y][x] = 10;
		}
		UpdateData();
	}

	@Override
	public void OnMessage(Point pt, int m, int num, int n1)
	{
		// Board input is handled only in play state 100; the help and undo buttons also work in
		// other positive states.
		if(m_flagMain <= 0) return;
		
		super.OnMessage(pt, m, num, n1);
		
		// Releasing ends the help display and restores the board saved when help was opened.
		if(flagHelp >= 0 && m == -1)
		{
			flagHelp = -1;
			CopyData(aaData, aaData2);
			UpdateData();
			cntLine = 0;
		}
		else if(CGV.IsMouseDown(btnPre))
		{
			flagHelp = -1;
			SetData0();
			// Undo: loads the previous snapshot and forces play state 100, so it also works after
			// a win.
			LoadData(nowSave - 1);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			aaSelect[0][0] = -1;
			UpdateData();

			cntLine = 0;
		}
		else if(flagHelp < 0 && CGV.IsMouseDown(btnHelp))
		{
			CopyData(aaData2, aaData);
			flagHelp = 1;
			ctimeHelp.Set(2, 500);
			SetHelp0();
			
			cntLine = 0;
		}
		else if(m_flagMain != 100);
		else if(flagHelp < 0)
		{
			int x, y;
			// m of -1 releases; 2 presses and 1 drags, as handled below.
			if(m == -1)  
			{
				if(aaSelect[0][0] >= 0)
				{
					SetData0();
					// Drag previews changed aaData, so the pre-drag snapshot is restored before
					// the move is checked again and committed.
					CopyData(aaData, aaData2);
					// A move commits only if the target differs from the source and either was
					// empty or gives a sum within -9..10.
					if(!(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1])
					   && !(aaSelect[1][2] != -21 && (aaSelect[1][2] + aaSelect[0][2] > 10 || aaSelect[1][2] + aaSelect[0][2] <= -10))
					)
					{
						x = aaSelect[1][0];
						y = aaSelect[1][1];
						aaData[aaSelect[0][1]][aaSelect[0][0]] = -21;
						if(aaData[y][x] <= -10)
						{
							aaData[y][x] = aaSelect[0][2];
						}else
						{
							aaData[y][x] = aaSelect[0][2] + aaSelect[1][2];
						}
						// Screen position of the target box, used for the merge animation.
						int i = baseMain.m_ptPos.x + aaPicBox[y][x].m_ptPos.x;
						int j = baseMain.m_ptPos.y + aaPicBox[y][x].m_ptPos.y;
						
						if(aaData[y][x] != 0)
						{
							// The box bitmap here is still the one drawn by the last drag preview,
							// since UpdateData has not run since the snapshot was restored. The
							// effect shrinks from 20 px larger to the box size.
							effMove.SetMove2(0, 0, 300, aaPicBox[y][x].m_bmpArea, i - 10, j - 10, i, j, 255, 255, 0, 0, 
									(space - 4 + 20) / 4, (space - 4 + 20) / 4, 
									(space - 4 + 0) / 4, (space - 4 + 0) / 4);
							txtMove.m_ptPos.y = j + 0x40;
							if(aaData[y][x] < 10)
							{
								txtMove.SetColor(0xffffffff);
								txtMove.SetInt(aaData[y][x]);
								txtMove.m_ptPos.x = space / 2 + i;
							}else if(aaData[y][x] == 10)
							{
								txtMove.SetColor(0xff000000);
								txtMove.SetInt(10);
								txtMove.m_ptPos.x = space / 2 + i - 4;
							}
						}
						else
						{
							aaData[y][x] = -22; //values cancelled out
							// A zero sum animates the box shrinking to nothing at the cell centre.
							effMove.SetMove2(0, 0, 300, aaPicBox[y][x].m_bmpArea, 
									i - 10, j - 10, i + space / 2, j + space / 2, 
									255, 255, 0, 0, 
									(space - 4 + 20) / 4, (space - 4 + 20) / 4, 
									0.0f, 0.0f);
							txtMove.SetText("");
						}

						SaveData();
						// Each committed move is saved for undo; when UpdateData reports no
						// movable number left, state 10000 (win) is requested.
						if(UpdateData())
						{
							m_flagNext = 10000;
						}
					}
					else
					{
						UpdateData();
					}
					cntLine = 0;
					aaSelect[0][0] = -1;
				}
			}
			else if(m == 2)
			{
				// Only cells holding -9..9 can be grabbed. The hit test uses the full space-sized
				// square from the box origin.
				ptCheck.set(pt.x - baseMain.m_ptPos.x, pt.y - baseMain.m_ptPos.y);
				for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
				{
					if(aaData[j][i] > -10 && aaData[j][i] < 10 
							&& CGV.IsInRect2(ptCheck.x, ptCheck.y, 
									aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space))
					{
						x = i; y = j;
						aaSelect[0][0] = x; aaSelect[0][1] = y; aaSelect[0][2] = aaData[y][x];
						aaSelect[1][0] = x; aaSelect[1][1] = y; aaSelect[1][2] = aaData[y][x];
						ptSpace.set(ptCheck.x - aaPicBox[y][x].m_ptPos.x, ptCheck.y - aaPicBox[y][x].m_ptPos.y);
						aaPicBox[y][x].m_alpha = 0x80;
						aaTxtBox[y][x].m_alpha = 0x80;
						picSelect.m_isShow = true;
						picSelect.m_alpha = 0x80;
						txtSelect.m_alpha = 0x80;
						txtSelect.SetInt(aaSelect[0][2]);
						// Keeps the board as it was before the drag, for the previews and the
						// release.
						CopyData(aaData2, aaData);
						cntLine = 0;
						// Setting j to MY together with break leaves both loops.
						j = MY;
						break;
					}
				}
			}
			else if(m == 1 && aaSelect[0][0] > -1) //drag the selected box
			{
				// Tests the centre of the dragged box, not the pointer itself: the grab offset is
				// removed and half a cell added.
				ptCheck.set(pt.x - baseMain.m_ptPos.x - ptSpace.x + space / 2, pt.y - baseMain.m_ptPos.y - ptSpace.y + space / 2);
				for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
				{
					x = i; y = j;
					if(aaData2[j][i] < 10 && aaData2[j][i] != -22
							&& CGV.IsInRect2(ptCheck.x, ptCheck.y, 
									aaPicBox[j][i].m_ptPos.x, aaPicBox[j][i].m_ptPos.y, space, space))
					{
                        // Runs only when the hovered cell is a new target and is either the source
                        // itself or reachable; CheckLine also fills aaLine for the drawn path.
                        if(!(x == aaSelect[1][0] && y == aaSelect[1][1])
							&& ((x == aaSelect[0][0] && y == aaSelect[0][1]) || CheckLine(aaSelect[0][0], aaSelect[0][1], x, y)))
                        {
							CopyData(aaData, aaData2);
							
							SetData0();
							picSelect.m_isShow = true;
							aaSelect[1][0] = x; 
							aaSelect[1][1] = y;
							aaSelect[1][2] = aaData[y][x];
							// SetData0 made every box fully opaque again, so the source box is
							// dimmed once more.
							aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 0x80;
							if(!(x == aaSelect[0][0] && y == aaSelect[0][1]))
							{
								if(aaData[y][x] <= -10)
								{
									aaData[y][x] = aaSelect[0][2];
								}else
								{
									aaData[y][x] = aaSelect[0][2] + aaSelect[1][2];
								}
							}
							else cntLine = 0;
							
							UpdateData();
                        }
						
						j = MY;
						break;
					}
				}
			}
		}
	}
	

	/**
	 * Finds a path from the start to the target through cells that are empty in the aaData2
	 * snapshot. The target counts as free even if occupied, and the path is stored in aaLine for
	 * drawing.
	 */
	public boolean CheckLine(int x0, int y0, int xe, int ye)
	{
		boolean ret = false;
		
		for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
		{
			aaCheck[j][i] = (aaData2[j][i] == -21) ? 0 : -1; //empty cells are free, others blocked
		}
		aaCheck[y0][x0] = 1;
		aaCheck[ye][xe] = 0;
		
		//spread step distances from the start
		int n = 1;
		// Keeps sweeping the grid, lowering step counts, until a sweep changes nothing. Counts
		// only decrease, so the loop ends.
		while(n > 0)
		{
			n = 0;
			for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
			{
				if(aaCheck[j][i] > 0)
				{
					if(j > 0 && (aaCheck[j - 1][i] == 0 || aaCheck[j - 1][i] > aaCheck[j][i] + 1))
					{
						aaCheck[j - 1][i] = aaCheck[j][i] + 1;
						n++;
					}
					if(i > 0 && (aaCheck[j][i - 1] == 0 || aaCheck[j][i - 1] > aaCheck[j][i] + 1))
					{
						aaCheck[j][i - 1] = aaCheck[j][i] + 1;
						n++;
					}
					if(j < hFinal - 1 && (aaCheck[j + 1][i] == 0 || aaCheck[j + 1][i] > aaCheck[j][i] + 1))
					{
						aaCheck[j + 1][i] = aaCheck[j][i] + 1;
						n++;
					}
					if(i < wFinal - 1 && (aaCheck[j][i + 1] == 0 || aaCheck[j][i + 1] > aaCheck[j][i] + 1))
					{
						aaCheck[j][i + 1] = aaCheck[j][i] + 1;						
						n++;
					}
				}
			}
		}
		
		if(aaCheck[ye][xe] > 0) //path found: store it in aaLine
		{
			int x = xe;
			int y = ye;
			cntLine = 0;
			// Walks back from the target through neighbours whose count is one lower, trying up,
			// left, down and right in that order. Example: start (0,0), empty (1,0), target (2,0)
			// gives counts 1, 2, 3 and aaLine (2,0), (1,0), (0,0), so cntLine is 3.
			do
			{
				n = aaCheck[y][x];
				aaLine[cntLine][0] = x;
				aaLine[cntLine++][1] = y;
				if(y > 0 && aaCheck[y - 1][x] == n - 1)
				{
					y--;
				}
				else if(x > 0 && aaCheck[y][x - 1] == n - 1)
				{
					x--;
				}
				else if(y < hFinal - 1 && aaCheck[y + 1][x] == n - 1)
				{
					y++;
				}
				else if(x < wFinal - 1 && aaCheck[y][x + 1] == n - 1)
				{
					x++;
				}
			}
			while(x != x0 || y != y0); //until back at the start
			aaLine[cntLine][0] = x;
			aaLine[cntLine++][1] = y;
		}
		return (aaCheck[ye][xe] > 0) ? true : ret;
	}
	
	/**
	 * The same reachability search as CheckLine, but over the generator's aaData, with no path
	 * stored.
	 */
	public boolean CheckLine0(int x0, int y0, int xe, int ye) 
	{
		boolean ret = false;
		
		for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
		{
			aaCheck[j][i] = (aaData[j][i] == -21) ? 0 : -1;
		}
		aaCheck[y0][x0] = 1;
		aaCheck[ye][xe] = 0;
		
		int n = 1;
		while(n > 0)
		{
			n = 0;
			for(int j = 0; j < hFinal; j++) for(int i = 0; i < wFinal; i++)
			{
				if(aaCheck[j][i] > 0)
				{
					if(j > 0 && (aaCheck[j - 1][i] == 0 || aaCheck[j - 1][i] > aaCheck[j][i] + 1))
					{
						aaCheck[j - 1][i] = aaCheck[j][i] + 1;
						n++;
					}
					if(i > 0 && (aaCheck[j][i - 1] == 0 || aaCheck[j][i - 1] > aaCheck[j][i] + 1))
					{
						aaCheck[j][i - 1] = aaCheck[j][i] + 1;
						n++;
					}
					if(j < hFinal - 1 && (aaCheck[j + 1][i] == 0 || aaCheck[j + 1][i] > aaCheck[j][i] + 1))
					{
						aaCheck[j + 1][i] = aaCheck[j][i] + 1;
						n++;
					}
					if(i < wFinal - 1 && (aaCheck[j][i + 1] == 0 || aaCheck[j][i + 1] > aaCheck[j][i] + 1))
					{
						aaCheck[j][i + 1] = aaCheck[j][i] + 1;
						n++;
					}
				}
			}
		}
		return (aaCheck[ye][xe] > 0) ? true : ret;
	}
	
	/**
	 * Draws the current aaLine path as thick segments between cell centres.
	 */
	class CGameBox extends CUiBase
	{
		Point ptTmp = new Point();
		Paint pnt = new Paint();
		/**
		 * Four floats per segment; 25 path cells give at most 24 segments.
		 */
		float [] afLine = new float[MY*MX * 4];
		
		public CGameBox()
		{
			pnt.reset();
			pnt.setColor(0xff8080ff);
			pnt.setStrokeWidth(10);
			pnt.setAntiAlias(true);
		}
		@Override
		public void OnPaint(Point pt)
		{
			if(cntLine > 1)
			{
				// Centre of cell (0,0), since the box sits at baseMain's origin.
				ptTmp.set(pt.x + m_ptPos.x + space / 2, pt.y + m_ptPos.y + space / 2);
				for(int i = 0; i < cntLine - 1; i++)
				{
					if(aaLine[i][0] < aaLine[i + 1][0])
					{
						// Each segment is extended by 5 px (half the 10 px stroke) at both ends
						// along its direction of travel, so neighbouring segments overlap and a
						// bend shows no gap.
						afLine[i * 4 + 0] = ptTmp.x + aaLine[i][0] * space - 5;
						afLine[i * 4 + 2] = ptTmp.x + aaLine[i + 1][0] * space + 5;
					}
					else if(aaLine[i][0] > aaLine[i + 1][0])
					{
						afLine[i * 4 + 0] = ptTmp.x + aaLine[i][0] * space + 5;
						afLine[i * 4 + 2] = ptTmp.x + aaLine[i + 1][0] * space - 5;
					}
					else
					{
						afLine[i * 4 + 0] = ptTmp.x + aaLine[i][0] * space;
						afLine[i * 4 + 2] = ptTmp.x + aaLine[i + 1][0] * space;
					}
					if(aaLine[i][1] < aaLine[i + 1][1])
					{
						afLine[i * 4 + 1] = ptTmp.y + aaLine[i][1] * space - 5;
						afLine[i * 4 + 3] = ptTmp.y + aaLine[i + 1][1] * space + 5;
					}
					else if(aaLine[i][1] > aaLine[i + 1][1])
					{
						afLine[i * 4 + 1] = ptTmp.y + aaLine[i][1] * space + 5;
						afLine[i * 4 + 3] = ptTmp.y + aaLine[i + 1][1] * space - 5;
					}
					else
					{
						afLine[i * 4 + 1] = ptTmp.y + aaLine[i][1] * space;
						afLine[i * 4 + 3] = ptTmp.y + aaLine[i + 1][1] * space;
					}
				}
				CGV.cv.drawLines(afLine, 0, (cntLine - 1) * 4, pnt);
			}
			
			super.OnPaint(pt);
		}
	}
}
