/*
 * Runs a spot-the-match puzzle: four target cells in the top row each hold a 3x3 pattern of tiles,
 * and a grid of candidate cells below holds copies of the current target, all but one with a
 * single altered tile. Each tile is stored as shape*10+color and drawn as a color layer plus a
 * shape overlay. SetData builds the board over three calls, and OnPaint drives the
 * Timer/UpdateFlag state machine. OnMessage handles selecting a candidate, confirming it, restart
 * and help. A correct pick advances to the next target until all four are done, and a wrong pick
 * marks the differing tile and counts an error.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain054 extends CGameMainBase {
	
/// Help
	CGameHelp	btnHelp = new CGameHelp();
	CUiButton	btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	/**
	 * Grid capacity: row 0 holds the targets and rows 1..MY-1 hold candidates, each cell being
	 * space pixels square.
	 */
	int			MX = 6;
	int			MY = 4*2;
	int			space = 80;
	
	
/// Data	
	Bitmap[]	aBmpColor = new Bitmap[6];
	/**
	 * Indexes 1..6 are tile colors and 11..19 are shape overlays, matching value%10+1 and
	 * value/10+11 in UpdateData. Index 0 is black, used for dimming, index 7 is used for
	 * wrong-tile highlights, and indexes 20, 21 and 23 are result and focus images.
	 */
	Bitmap[]	aBmpMain = new Bitmap[30];
	Bitmap		bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap		bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);

	CUiPic[][]	aaPicBack = new CUiPic[MY][MX];
	
	CUiPic[]	aPicMask = new CUiPic[4];
	
	
	/**
	 * Per cell and tile: layer 0 is the color picture and layer 1 the shape overlay.
	 */
	CUiPic[][][][] aaaaPicBox = new CUiPic[MY][MX][9][2];
	/**
	 * Tile values range from 0 to 85: tens digit is the shape (0..8), units digit the color
	 * (0..5).
	 */
	int[][][] aaaData = new int[MY][MX][9];
	
	/**
	 * Slots 0..5 are error markers, also reused for the success flash. Slot 6 is the selection
	 * frame, 7 and 8 are the fade overlays between targets, and 10..21 hold a pair of wrong-tile
	 * highlights per error.
	 */
	CUiEffect[] aEffError = new CUiEffect[22];
	CUiPic		picSelect = new CUiPic(R.drawable.square_60_select0);
	/**
	 * Last target index passed to _SetData; calling again with the same index regenerates that
	 * target.
	 */
	int			dpre = -1;
	int			wFinal;
	int			hFinal;
	int			nowClass = 0;	

	Point		ptTmp = new Point();	
	int			m_timePlayPre = -1;
	
	int[]		anSelect = new int[2];
	/**
	 * Positions (x, y) of candidates already rejected, indexed by cntError; they can no longer be
	 * selected.
	 */
	int[][]		aaError = new int[4+1+1][2];
	int			cntError = 0;

	/// Constructor
	public CGameMain054()
	{
		int i, j, k;
		
		m_picBack.SetBmp(R.drawable.back_load);
		
		// Solid color tiles
		for( i=0; i<8; i++ )
		{
			// 4x4 solid bitmaps, scaled up where drawn (5.5 gives a 22-pixel tile, 20 gives an
			// 80-pixel cell mask).
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xff000000);
		ImageHW.FillBmp(aBmpMain[1], 0xff40a0ff);
		ImageHW.FillBmp(aBmpMain[2], 0xff40ffff);
		ImageHW.FillBmp(aBmpMain[3], 0xff40ff40);
		ImageHW.FillBmp(aBmpMain[4], 0xffffff40);
		ImageHW.FillBmp(aBmpMain[5], 0xffff4040);
		ImageHW.FillBmp(aBmpMain[6], 0xffff40ff);
		ImageHW.FillBmp(aBmpMain[7], 0xff000080);
		
		aBmpMain[10+0] = ImageHW.GetBmp(R.drawable.g054_000);
		aBmpMain[10+1] = ImageHW.GetBmp(R.drawable.g054_001);
		aBmpMain[10+2] = ImageHW.GetBmp(R.drawable.g054_002);
		aBmpMain[10+3] = ImageHW.GetBmp(R.drawable.g054_003);
		aBmpMain[10+4] = ImageHW.GetBmp(R.drawable.g054_004);
		aBmpMain[10+5] = ImageHW.GetBmp(R.drawable.g054_005);
		aBmpMain[10+6] = ImageHW.GetBmp(R.drawable.g054_006);
		aBmpMain[10+7] = ImageHW.GetBmp(R.drawable.g054_007);
		aBmpMain[10+8] = ImageHW.GetBmp(R.drawable.g054_008);
		aBmpMain[10+9] = ImageHW.GetBmp(R.drawable.g054_009);
		
		aBmpMain[10+10] = ImageHW.GetBmp(R.drawable.g054_010);
		aBmpMain[10+11] = ImageHW.GetBmp(R.drawable.g054_011);
		
		aBmpMain[22] = null;
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.square_60_select0);
		
		for( j=0; j<MY; j++ )
		{
			for( i=0; i<MX; i++ )
			{
				aaPicBack[j][i] = new CUiPic(R.drawable.g054_000);
				// Top row cells are spaced space+32 apart from x=32, so the four targets sit at
				// 32, 144, 256 and 368.
				if( j == 0 )
					Add(aaPicBack[j][i], 32+(space+32)*i, 70-2+space*j);
				else
					Add(aaPicBack[j][i], 0+space*i, 70+3+space*j);
				
				// Only four target cells in the top row
				if( j == 0 && i >= 4 )
				{
					aaPicBack[j][i].m_isShow = false;
				}
				
				// 3x3 grid of color tiles with an overlay picture each
				for( k=0; k<9; k++ )
				{
					aaaaPicBox[j][i][k][0] = new CUiPic(-1);
					// Tile k sits at column k%3, row k/3 with a 24-pixel pitch; k=5 lands at (53,
					// 29).
					aaPicBack[j][i].Add(aaaaPicBox[j][i][k][0], 5+k%3*24, 5+k/3*24);
					aaaaPicBox[j][i][k][0].fScaledX = 5.5f;
					aaaaPicBox[j][i][k][0].fScaledY = 5.5f;
					
					aaaaPicBox[j][i][k][1] = new CUiPic(-1);
					aaPicBack[j][i].Add(aaaaPicBox[j][i][k][1], 5+k%3*24, 5+k/3*24);
				}
			}
		}
		
		// Masks are children of the target cells so they move with them; UpdateData sets their
		// look.
		for( i=0; i<4; i++ )
		{
			aPicMask[i] = new CUiPic(-1);
			aaPicBack[0][i].Add(aPicMask[i], 0, 0);
		}
		
		for( i=10; i<22; i++ )
		{
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		for( i=0; i<10; i++ )
		{
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}

		Add(picSelect, 0, 0);

		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	public void SetData0()
	{
		// anSelect[0] < 0 means nothing is selected, which makes a confirm message do nothing.
		anSelect[0] = -1;
		picSelect.m_isShow = false;
	}
	
	/**
	 * _n < 0 regenerates all four targets and starts at target 0. Otherwise target _n is
	 * regenerated only if it was also the previous one. Every candidate is then refilled from
	 * target _n.
	 */
	public void _SetData(int _n)
	{
		int i, j, k, n, x0, y0;
		
		if( _n < 0 )
		{
			j = 0;
			for( i=0; i<4; i++ )
			{
				for( k=0; k<9; k++ )
				{
					aaaData[j][i][k] = CGV.Rand(9)*10+CGV.Rand(6);
				}
			}
			
			// now class
			_n = 0;
		}
		else
		{
			if( dpre == _n )
			{
				j = 0;
				for( k=0; k<9; k++ )
				{
					aaaData[j][_n][k] = CGV.Rand(9)*10+CGV.Rand(6);
				}
			}
		}
		// One cell stays an exact copy, the others differ in one tile
		x0 = CGV.Rand(wFinal);
		// x0, y0 choose the one candidate left unchanged; y0 is shifted by 1 because candidates
		// start at row 1.
		y0 = CGV.Rand(hFinal)+1;
		for( j=1; j<=hFinal; j++ )
		{
			for( i=0; i<wFinal; i++ )
			{
				CopyData(aaaData[j][i], aaaData[0][_n]);
				
				// Exactly one tile of every other candidate is changed, so it differs from the
				// target in only one place.
				if( j != y0 || i != x0 )
				{
					k = CGV.Rand(9);
					
					// Half the time the color changes and the shape is kept (e.g. 47 becomes 42),
					// otherwise the shape changes and the color is kept (47 becomes 17).
					if( CGV.Rand(2) == 0 )
					{
						do
						{
							n = CGV.Rand(6);
						} while( aaaData[0][_n][k]%10 == n );
						
						aaaData[j][i][k] = 10*(aaaData[0][_n][k]/10)+n;
						
					}
					else
					{
						do
						{
							n = CGV.Rand(9);
						} while( aaaData[0][_n][k]/10 == n );
						
						aaaData[j][i][k] = 10*n+aaaData[0][_n][k]%10;
					}
				}
			}
		}
		
		dpre = _n;
		nowClass = _n;
		
		return;
	}
	
	/**
	 * Three-phase build: the first call resets state and returns false, the second sizes and lays
	 * out the grid and fills data and returns false, and the third refreshes bitmaps and help
	 * limits and returns true.
	 */
	@Override
	public boolean SetData()
	{
		int i, j;
		int w, h;
		
		if( m_flagDataRun != 0 )
		{
			if( m_flagDataRun <= 100 )
			{
				m_flagDataRun = 200;
				
				// modeSelect 0..3 gives a square grid of 3 to 6; any other value gives 6 columns
				// by 7 rows.
				switch(CGV.modeSelect)
				{
				case 0:
					wFinal = 3;
					hFinal = 3;
					break;
				case 1:
					wFinal = 4;
					hFinal = 4;
					break;
				case 2:
					wFinal = 5;
					hFinal = 5;
					break;
				case 3:
					wFinal = 6;
					hFinal = 6;
					break;
				default:
					wFinal = 6;
					hFinal = 7;
					break;
				}
				
				// Set Data
				_SetData(-1);
				nowClass = 0;
				
				// Gaps between the visible cells
				w = (MX*space - wFinal*space)/(wFinal+1);
				// Equal gaps around the columns: for 3 columns (480-240)/4 = 60, and for 6 columns
				// the gap is 0.
				ptTmp.x = w;
				
				// Same for rows over the 7 candidate rows: 3 rows give (560-240)/4 = 80, so the
				// first row starts at y = 80+73+80 = 233.
				h = ((MY-1)*space - hFinal*space)/(hFinal+1);
				ptTmp.y = h+73+space;
				
				j = 0;
				for( i=0; i<4; i++ )
				{
					// Targets drop 3 pixels per unused row, e.g. 12 pixels for a 3-row grid.
					SetChildPos(aaPicBack[j][i], 32+(space+32)*i, 70-2+space*j+((MY-1)-hFinal)*3);
				}
				
				for( j=1; j<MY; j++ )
				{
					for( i=0; i<MX; i++ )
					{
						// Cells outside the current grid size are hidden so earlier larger layouts
						// don't remain visible.
						if( j > hFinal || i >= wFinal )
						{
							aaPicBack[j][i].m_isShow = false;
							continue;
						}
						
						if( j > 0 )
						{
							aaPicBack[j][i].m_isShow = true;
							SetChildPos(aaPicBack[j][i], ptTmp.x+(space+w)*i, ptTmp.y+(j-1)*(space+h));
						}
					}
				}
		
				return false;
			}
			else
			{
				// Help uses allowed shrink as modeSelect rises, from 5 down to 1.
				btnHelp.SetLimitHelp(5-CGV.modeSelect);

				UpdateData();
				
				m_flagDataRun = 0;
			
				// ButtonHelp
				btnHelp.btnHelp.SetFlag(2);
				
				cntError = 0;
			}
		}
		else
		{
			super.SetData();
			
			m_flagDataRun = 1;
			
			SetData0();
			
			for( i=0; i<22; i++ )
			{
				aEffError[i].m_isShow = false;
			}
			
			return false;
		}
		
		return true;
	}
	
	public void CopyData(int[] _dst, int[] _src)
	{
		int i;
		
		for( i=0; i<9; i++ )
		{
			_dst[i] = _src[i];
		}
		
		return;
	}

	/**
	 * Pushes aaaData into the tile pictures and marks the current target. Only visible candidates
	 * are refreshed.
	 */
	public void UpdateData()
	{
		int j, i;
		int k;

		j = 0;
		for( i=0; i<4; i++ )
		{
			// Other targets get a black 80x80 mask at alpha 160, and the current one gets the
			// focus frame at alpha 0.
			if( i != nowClass )
			{
				aPicMask[i].m_bmpArea = aBmpMain[0];
				aPicMask[i].m_ptPos.set(0, 0);
				aPicMask[i].fScaledX = 20f;
				aPicMask[i].fScaledY = 20f;
				aPicMask[i].m_alpha = 160;
			}
			else
			{
				aPicMask[i].m_bmpArea = aBmpMain[23];
				aPicMask[i].m_ptPos.set(-7, -7);
				aPicMask[i].fScaledX = 1.3428571f;
				aPicMask[i].fScaledY = 1.3428571f;
				aPicMask[i].m_alpha = 0;
			}

			for( k=0; k<9; k++ )
			{
				aaaaPicBox[j][i][k][0].m_bmpArea = aBmpMain[aaaData[j][i][k]%10+1];
				aaaaPicBox[j][i][k][1].m_bmpArea = aBmpMain[aaaData[j][i][k]/10+10+1];
			}
		}
	
		for( j=1; j<MY; j++ )
		{
			for( i=0; i<MX; i++ )
			{
				if( j > hFinal || i >= wFinal )
				{
					continue;
				}
				
				for( k=0; k<9; k++ )
				{
					aaaaPicBox[j][i][k][0].m_bmpArea = aBmpMain[aaaData[j][i][k]%10+1];
					aaaaPicBox[j][i][k][1].m_bmpArea = aBmpMain[aaaData[j][i][k]/10+10+1];
				}
			}
		}
		
		
		return;
	}
	
	/**
	 * Runs the entry actions of a state once, when m_flagNext differs from m_flagMain, then
	 * restarts the state timer with that state's duration.
	 */
	public void UpdateFlag()
	{
		if( m_flagMain != m_flagNext )
		{
			m_flagMain = m_flagNext;
			
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag = 100;
				break;
			// Playing
			case 100:
				m_timeFlag = 10000000;
				
				btnHelp.btnHelp.SetFlag(2);
				break;
				
			case 1000:
				m_timeFlag = 1500;
				break;
			
			case 1100:
				m_timeFlag = 500;
				// Fades a black overlay over the whole candidate area (6*80 by 7*80 pixels from
				// y=153) and half-dims the current target before it changes.
				aEffError[7].SetMove2(1, 0, m_timeFlag,
						aBmpMain[0],
						0, space+73, 					//start
						0, space+73,
						0,255, 0,0, MX*space/4, (MY-1)*space/4,
						MX*space/4, (MY-1)*space/4
				);
				aEffError[8].SetMove2(1, 0, m_timeFlag,
						aBmpMain[0],
						aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y, 					//start
						aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y,
						0,128, 0,0, space/4, space/4,
						space/4, space/4
				);
				break;
				
			case 1200:
				m_timeFlag = 500;
				// Reverse fade after the new target has been drawn.
				aEffError[7].SetMove2(0, 0, m_timeFlag,
						aBmpMain[0],
						0, space+73, 					//start
						0, space+73,
						255,0, 0,0, MX*space/4, (MY-1)*space/4,
						MX*space/4, (MY-1)*space/4
				);
				aEffError[8].SetMove2(0, 0, m_timeFlag,
						aBmpMain[0],
						aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y, 					//start
						aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y,
						128, 0, 0,0, space/4, space/4,
						space/4, space/4
				);
				break;
				
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				
				btnHelp.btnHelp.SetFlag(2);
				break;
				
			case 20000:
				// Once errors exceed the help limit, the help button gets flag 2; otherwise it
				// gets flag 0 while help uses remain.
				if( cntError > 5-CGV.modeSelect )
				{
					btnHelp.btnHelp.SetFlag(2);
				}
				else
				{
					if( btnHelp.m_nowHelp > 0 )
					{
						btnHelp.btnHelp.SetFlag(0);
					}
				}
				CGameMain.m_flagNext = 19999;
				break;
				
			default:
				break;
			}

			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Advances timed states when the state timer reaches its duration: 1 -> 100, 1000 -> 1100 or
	 * 10000, 1100 -> 1200 -> 100, 10000 -> 10001.
	 */
	public void Timer()
	{
		int timeNow;
		int i;
		
		if( m_flagMain == m_flagNext )
		{
			timeNow = m_ctimeFlag.Get();

			if( timeNow == m_timeFlag )
			{
				switch(m_flagMain)
				{
				case 1:
					m_flagNext = 100;
					break;
				
				case 1000:
					if( nowClass+1 >= 4 )
					{
						m_flagNext = 10000;
					}
					else
					{
						m_flagNext = 1100;
					}
					break;

				
				case 1100:
					// Runs under the full overlay, so the board swaps to the next target unseen.
					nowClass++;
					
					SetData0();
					
					for( i=0; i<22; i++ )
					{
						aEffError[i].m_isShow = false;
					}
					cntError = 0;
					
					_SetData(nowClass);
					
					m_flagNext = 1200;
					
					UpdateData();
					
					// Keeps the new target half-dimmed so state 1200 can fade it from 128.
					aEffError[8].SetMove2(1, 0, m_timeFlag,
							aBmpMain[0],
							aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y, 					//start
							aaPicBack[0][nowClass].m_ptPos.x, aaPicBack[0][nowClass].m_ptPos.y,
							128, 128, 0,0, space/4, space/4,
							space/4, space/4
					);
					break;
					
				case 1200:
					m_flagNext = 100;
					break;
		
				case 10000:
					m_flagNext = 10001;
					break;
					
				}
			}
		}
		
		return;
	}
	
	@Override
	public void OnPaint(Point _pt)
	{
		// Timer runs before UpdateFlag so a transition it requests gets its entry actions in the
		// same frame.
		Timer();

		UpdateFlag();

		super.OnPaint(_pt);
		
		return;
	}

	@Override
	public void OnMessage(Point _pt, int _message, int _x, int _y)
	{
		int i, j, k;
		int x, y;
		
		// Input is ignored until the state machine has started.
		if( m_flagMain <= 0 )
		{
			return;
		}		
		
		super.OnMessage(_pt, _message, _x, _y);

		if( btnHelp.isShowHelp )
		{
			// Consumes one help use and returns to play with the selection cleared.
			btnHelp.SetLimitHelp(btnHelp.m_nowHelp-1);
			SetData0();
			UpdateData();
			btnHelp.btnHelp.SetFlag(2);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			aEffError[6].m_isShow = false;
			
		}
		else if( CGV.IsMouseDown(btnRe) )
		{
			// Restart
			btnHelp.SetLimitHelp(5-CGV.modeSelect);
			SetData0();
			_SetData(-1);
			cntError = 0;
			for( i=0; i<6+1; i++ )
			{
				aEffError[i].m_isShow = false;
			}
			UpdateData();
			btnHelp.btnHelp.SetFlag(2);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();

			for( i=10; i<22; i++ )
			{
				aEffError[i].m_isShow = false;
			}

			return;
		}
		else if( m_flagMain == 100 )
		{
			// Messages 1 and 2 select a cell, -1 confirms the selection, and any other value is
			// ignored.
			if( _message != 2 && _message != 1 )
			{
				if( _message == -1 )
				{
					if( anSelect[0] < 0 )
					{
					}
					else
					{					
						x = anSelect[0];
						y = anSelect[1];

						// Find the first tile that differs from the target
						i = y;
						// k ends at 9 when the candidate equals the target, otherwise at the first
						// differing tile.
						for( k=0; k<9; k++ )
						{
							if( aaaData[i][x][k] != aaaData[0][nowClass][k] )
							{
								break;
							}							
						}
						if( k >= 9 )
						{
							aEffError[cntError].SetFlash(1, 0, 1500, aBmpMain[21], 1.5f,
									aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 					//start
									aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									0, 255, 0,0, 1f, 1f,
									1f, 1f);
							
							m_flagNext = 1000;
						}
						else
						{
							// cntError indexes aaError (6 rows) and the effect slots, so it must
							// stay below 6.
							aaError[cntError][0] = x;
							aaError[cntError][1] = y;
							
							// Marks the differing tile: a 5.5-scaled highlight plus the
							// candidate's shape on top, at the same 24-pixel tile offsets.
							aEffError[cntError*2+10].SetFlash(1, 0, 800000000, aBmpMain[7], 800000, 
									aaPicBack[y][x].m_ptPos.x+5+k%3*24, aaPicBack[y][x].m_ptPos.y+5+k/3*24, 					//start
									aaPicBack[y][x].m_ptPos.x+5+k%3*24, aaPicBack[y][x].m_ptPos.y+5+k/3*24,
									0, 255, 0,0, 5.5f, 5.5f,
									5.5f, 5.5f);
							aEffError[cntError*2+10+1].SetFlash(1, 0, 800000000, aBmpMain[aaaData[i][x][k]/10+10+1], 800000,
									aaPicBack[y][x].m_ptPos.x+5+k%3*24, aaPicBack[y][x].m_ptPos.y+5+k/3*24, 					//start
									aaPicBack[y][x].m_ptPos.x+5+k%3*24, aaPicBack[y][x].m_ptPos.y+5+k/3*24,
									255, 255, 0,0, 1f, 1f,
									1f, 1f);
							aEffError[cntError++].SetMove2(1, 0, 1000, aBmpMain[20],
									aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 					//start
									aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
									0,255, 0,0, 1f, 1f,
									1f, 1f
							);
							
							m_flagNext = 20000;
						}
					
						aEffError[6].m_isShow = false;
						SetData0();
						
						return;
					}
				}
			}
			else
			{
				// Hit-test of the visible candidates against the touch point.
				for( j=1; j<=hFinal; j++ )
				{
					for( i=0; i<wFinal; i++ )
					{
						if( CGV.IsInRect2(_pt.x, _pt.y, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, 
								space, space) )
						{
							// Cells already marked as wrong cannot be selected
							for( k=0; k<cntError; k++ )
							{
								// k < cntError after this loop means the cell is already rejected.
								if( aaError[k][0] == i && aaError[k][1] == j )
								{
									break;
								}
							}
							
							if( k >= cntError )
							{
								x = i;
								y = j;
								
								// The frame is redrawn only when the selection changes; it sits 7
								// pixels up-left and is scaled to surround the cell.
								if( x != anSelect[0] || y != anSelect[1] )
								{
									anSelect[0] = x;
									anSelect[1] = y;
									aEffError[6].SetFlash(1, 0, 800000000, aBmpMain[23], 400000, 
											aaPicBack[y][x].m_ptPos.x-7, aaPicBack[y][x].m_ptPos.y-7, 					//start
											aaPicBack[y][x].m_ptPos.x-7, aaPicBack[y][x].m_ptPos.y-7,
											128, 255, 0,0, 1.3428571f, 1.3428571f,
											1.3428571f, 1.3428571f);
								}
								// j = 100 ends the outer loop along with the break below.
								j = 100;
							}
							
							break;
						}						
					}
				}
				
				return;
			}
		}

		
		return;
	}
	
}
