/*
 * Runs a puzzle on a grid of up to 7 by 9 cells, where boxes are chains of segments that are
 * dragged end-first like snakes until every valued segment rests on a cell with the same target
 * value. SetData is called repeatedly and advances through m_flagDataRun. The first call resets
 * the base state, the second builds a seeded level (blocked cells, boxes in their solved spots,
 * target values, then random shuffling), and the third sizes the help button and draws the board.
 * aaaData holds the live layout, UpdateData turns it into segment sprites with _FindData, and
 * OnMessage edits it from touches and checks for a win on message -1. OnPaint drives the
 * UpdateFlag/Timer state machine and restores the board after help closes.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain056 extends CGameMainBase
{
	/**
	 * Is 0 while the live board is shown; otherwise it holds the help level on display, and it is
	 * compared with btnHelp.m_nowHelp to detect a level change.
	 */
	int flagShowHelp;

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	CGameRand cRand = new CGameRand();
	
	/**
	 * MX and MY bound every grid array, and each mode uses a wFinal by hFinal corner of them;
	 * space is the pixel pitch of a cell.
	 */
	int MX = 7, MY = 9, space = 68;
	Bitmap[] aBmpColor = new Bitmap[6], aBmpMain = new Bitmap[30];
	CUiPic[][] aaPicBack = new CUiPic[MY][MX]; 
	CUiPic[][][] aaaPicBox = new CUiPic[MY][MX][2];
	CUiEffect effFocus = new CUiEffect();
	/**
	 * aaaData cells hold [box index, segment index], with -1 in [0] when the cell is empty.
	 * aaaData0 is the last committed placement during generation and the shuffled start
	 * afterwards. aaaData2 saves the player's layout while help is shown, and aaaDataHelp holds
	 * the solved layout.
	 */
	int[][][] aaaData = new int[MY][MX][2], aaaData2 = new int[MY][MX][2], aaaData0 = new int[MY][MX][2], aaaDataHelp = new int[MY][MX][2];
	int wFinal, hFinal, cntBox=0;
	/**
	 * aaBox[i][0] is box i's length and aaBox[i][j+1] is the value of segment j (0, or 1 to 5).
	 * aaEnd is -1 for a blocked cell; otherwise it is the target value that a segment on that cell
	 * must match.
	 */
	int[][] aaBox = new int[100][20], aaEnd = new int[MY][MX];
	Point ptTmp = new Point();
	/**
	 * dirOrder is reshuffled before neighbour searches so that directions 0 up, 1 left, 2 down and
	 * 3 right are tried in random order; boxValues pools the positive segment values while targets
	 * are filled.
	 */
	int[] dirOrder = {0,1,2,3}, boxValues = new int[50];
	int m_timePlayPre = -1;
	/**
	 * anSelect[0] and [1] are the selected end's column and row, with -1 meaning no selection.
	 * anSelect[2] is +1 when that end is segment 0 and -1 when it is the last segment; it is the
	 * index step used to walk along the box.
	 */
	int[] anSelect = new int[6];
	int[][] aaError = new int[5][2];
	int cntError = 0;
	public CGameMain056()
	{
		super();
		m_picBack.SetBmp(R.drawable.back_load);
		// Slots 0 to 5 are 4 by 4 solid fills picked by target value as cell backgrounds. Slots 20
		// to 25 are value overlays picked as 20 plus the segment value, and slots 11, 12 and 13
		// are the end, straight and corner shapes.
		for(int k=0; k < 6; k ++) aBmpMain[k] = ImageHW.CreateBmp(4, 4);
		
		ImageHW.FillBmp(aBmpMain[0], -12303292);
		ImageHW.FillBmp(aBmpMain[1], -16776961);
		ImageHW.FillBmp(aBmpMain[2], -16722689);
		ImageHW.FillBmp(aBmpMain[3], -16718592);
		ImageHW.FillBmp(aBmpMain[4], -32768);
		ImageHW.FillBmp(aBmpMain[5], -65408);
		
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g056_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g056_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g056_003);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g056_006);
		
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g056_010);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g056_011);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g056_012);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g056_013);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g056_014);
		aBmpMain[25] = ImageHW.GetBmp(R.drawable.g056_015);
		m_picBack.m_bmpArea = aBmpMain[0];
		m_picBack.fScaledX = CGV.wGame / 4; m_picBack.fScaledY = 200;

		for(int y=0; y < MY; y ++) for(int x=0; x < MX; x ++)
		{
			aaPicBack[y][x] = new CUiPic(-1);
			// On the 4-pixel fill, a scale of space / 4 = 17 matches the 68-pixel cell pitch.
			aaPicBack[y][x].fScaledX = space / 4;
			aaPicBack[y][x].fScaledY = space / 4;
			Add(aaPicBack[y][x], 0 + x * space, 70 + y * space);
			// Each cell carries two overlays: [0] is the box shape, rotated to fit its neighbours,
			// and [1] is the value picture drawn on top.
			aaaPicBox[y][x][0] = new CUiPic(-1);
			aaPicBack[y][x].Add(aaaPicBox[y][x][0], 0, 0);
			aaaPicBox[y][x][1] = new CUiPic(-1);
			aaPicBack[y][x].Add(aaaPicBox[y][x][1], 0, 0);
		}

		Add(effFocus, 0,0);
		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}
	/**
	 * Clears the selection and hides the focus flash; it is called whenever the layout changes
	 * under the player.
	 */
	public void SetData0()
	{
		anSelect[0] = anSelect[4] = -1;
		effFocus.m_isShow = false;
	}
	@Override
	public boolean SetData()
	{
		// The level is prepared over three calls. A value of 0 runs the base setup and returns,
		// any value from 1 to 100 generates the level and sets 200, and a value above 100 finishes
		// the help setup and returns true.
		if(m_flagDataRun == 0)
		{
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			return false;
		}
		if(m_flagDataRun > 100)
		{
			// The number of help levels is min(cntBox - modeSelect, cntBox / 2), with a floor of
			// 2; for example, 6 boxes in mode 1 give min(5, 3) = 3.
			btnHelp.SetMaxHelp(cntBox - CGV.modeSelect > cntBox / 2 ? cntBox / 2 : cntBox - CGV.modeSelect);
			if (btnHelp.m_maxHelp < 2) btnHelp.SetMaxHelp(2);
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();
			UpdateData();
			
			m_flagDataRun = 0;
			btnHelp.btnHelp.SetFlag(0);
			flagShowHelp = 0;
			
			return true;
		}
		
		m_flagDataRun = 200;
		
		int x, y, i, j, k, n, f, t, t2, x0, y0, x2, y2;
		int lv = CGV.levelSelect / CGameMain.m_cntGame;
		// The seed depends only on mode and level, so reselecting a level reseeds the generator
		// identically.
		cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
		
		switch (CGV.modeSelect)
		{
		// Mode 0 uses a 4 by 4 board, 1 uses 5 by 5, 2 uses 6 by 6, 3 uses 7 by 7, and any other
		// mode uses the full 7 by 9.
		case 0: wFinal = MX - 3; hFinal = MY - 5; break;
		case 1: wFinal = MX - 2; hFinal = MY - 4; break;
		case 2: wFinal = MX - 1; hFinal = MY - 3; break;
		case 3: wFinal = MX - 0; hFinal = MY - 2; break;
		default: wFinal = MX; hFinal = MY; break;
		}
		int M_y = hFinal / 2, M_x = wFinal / 2;
		int cntTarget0, cntTarget, avgLen, lastBox, cntBoxCanMove, cntValue;
		cntBox = 0;
		
		// Centres the used area; on a 4-wide board, the x offset is (wGame - 272) / 2.
		ptTmp.x = (CGV.wGame - wFinal * space) / 2;
		ptTmp.y = 60 + (660 - hFinal * space) / 2;
		
		for (y = 0; y < MY; y ++) for (x = 0; x < MX; x ++) 
		{
			if (y >= hFinal || x >= wFinal) aaPicBack[y][x].m_isShow = false;
			else 
			{
				aaPicBack[y][x].m_isShow = true;
				aaEnd[y][x] = 0;
				aaaData[y][x][0] = -1;
				aaaData0[y][x][0] = -1;
				SetChildPos(aaPicBack[y][x], ptTmp.x + x * space, ptTmp.y + y * space);
			}
		}
		
		while(true)
		{
			// Random symmetric pattern of blocked cells
			for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) aaEnd[y][x] = 0;
			// n cells are drawn in the top-left quadrant, including the middle row and column. A
			// pick that is already blocked repeats the draw, so n distinct cells are blocked
			// before mirroring.
			n = cRand.Rand(M_y * M_x / 3 + 1) + 1;
			for(i=0; i < n; i ++)
			{
				x = cRand.Rand(M_x + 1);
				y = cRand.Rand(M_y + 1);
				if (aaEnd[y][x] < 0) i --;
				else aaEnd[y][x] = -1;
			}
			// Mirrors left to right and then top to bottom, making the blocked pattern symmetric
			// on both axes.
			for(y=0; y <= M_y; y++) for(x=0; x < M_x; x ++) aaEnd[y][wFinal-x-1] = aaEnd[y][x];
			for(y=0; y < M_y; y++) for(x=0; x < wFinal; x ++) aaEnd[hFinal-y-1][x] = aaEnd[y][x];
			cntBoxCanMove = 0;
			for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) if (aaEnd[y][x] >= 0) cntBoxCanMove ++;
			
			// Look for an open area of y0 x x0 cells
			x0 = M_y; y0 = M_x;
			// Needs a fully open area of M_x rows by M_y columns, and sets y to 100 as a found
			// flag. A layout without such an area, or one that CGV.CheckAllLink rejects, is
			// redrawn.
			for(y=0; y < hFinal - y0 + 1; y ++) for(x=0; x < wFinal - x0 + 1; x ++)
			{
				if (aaEnd[y][x] < 0) continue;
				for(y2=0; y2 < y0; y2 ++) for(x2=0; x2 < x0; x2 ++) 
					if ((x2 != 0 || y2 != 0) && aaEnd[y + y2][x + x2] < 0) { y2 = 100; break; }
				if (y2 < 100) { y = 100; break; }
			}
			if (y < 100 || !CGV.CheckAllLink(aaEnd, wFinal, hFinal)) continue;
			CGV.SetArray(dirOrder, 4, 0);
			
			// Rand Box
			cntBox = cRand.Rand(CGV.modeSelect + 1) +  4;
			// For example, 16 open cells and 5 boxes give avgLen 4, so box lengths come from
			// cRand.Rand(4) + 2.
			avgLen = cntBoxCanMove / cntBox + 1;
			lastBox = 0;
			
			t2 = 0;
			// Up to 10 placements of all boxes are tried on one blocked layout; if t2 reaches 10,
			// a new layout is drawn.
			while(t2 < 10)
			{
				for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) aaaData[y][x][0] = aaaData0[y][x][0] = -1;
				t2 ++;
				lastBox = cntBoxCanMove;
				cntTarget0 = 0;
				cntTarget = 0;
				
				// boxes
				for(t=0, i=0; i < cntBox; i ++)
				{
					// t also counts retries made after i--, so a box that keeps failing ends the
					// list, with cntBox lowered to i.
					if (t >= 10) { cntBox = i; break; }
					t ++;
					if (lastBox < 3) { cntBox = i; break; }
					
					// Length
					aaBox[i][0] = cRand.Rand(avgLen) + 2;
					// A length that would leave no open cell is cut to lastBox - 2, and a box
					// shorter than 2 ends the list.
					if (lastBox - aaBox[i][0] < 1) aaBox[i][0] = lastBox - 2;
					if (aaBox[i][0] < 2) { cntBox = i; break; }
					
					// Value
					for(j = 0; j < aaBox[i][0]; j ++) 
					{
						if (cRand.Rand(2) == 0) aaBox[i][j + 1] = 0;
						else 
						{
							aaBox[i][j + 1] = cRand.Rand(5) + 1;
							cntTarget ++;
						}
					}
					
					// Start
					do 
					{
						// The start cell is any open, unoccupied cell.
						x = cRand.Rand(wFinal);
						y = cRand.Rand(hFinal);
					}while(aaaData[y][x][0] >= 0 || aaEnd[y][x] < 0);
					aaaData[y][x][0] = i;
					aaaData[y][x][1] = 0;
					// Data
					for(j=1; j < aaBox[i][0]; j ++)
					{
						// Grows the box one cell at a time into a random free neighbour of the
						// previous segment.
						CGV.RandArray(dirOrder, 4, cRand);
						for(k=0; k < 4; k ++)
						{
							f = dirOrder[k];
							if (f == 0 && y > 0 && aaEnd[y - 1][x] >= 0 && aaaData[y - 1][x][0] == -1) { y --; break; }
							if (f == 1 && x > 0 && aaEnd[y][x - 1] >= 0 && aaaData[y][x - 1][0] == -1) { x --; break; }
							if (f == 2 && y < hFinal - 1 && aaEnd[y + 1][x] >= 0 && aaaData[y + 1][x][0] == -1) { y ++; break; }
							if (f == 3 && x < wFinal - 1 && aaEnd[y][x + 1] >= 0 && aaaData[y][x + 1][0] == -1) { x ++; break; }
						}
						if (k < 4) 
						{
							aaaData[y][x][0] = i;
							aaaData[y][x][1] = j;
						}
						else 
						{
							// A box stuck after its first cell is undone from the aaaData0
							// snapshot and retried with the same index. A box stuck later is kept,
							// shortened to the j cells already placed.
							if (j < 2) { CopyData(aaaData, aaaData0); cntTarget = cntTarget0; i --; j = 100; }
							else { cntTarget0 = cntTarget; CopyData(aaaData0, aaaData); aaBox[i][0] = j; lastBox -= aaBox[i][0]; j = 100; }
							break;
						}
					}
					// Commits the fully grown box, so the snapshot and the target count now
					// include it.
					if (j < 100) { cntTarget0 = cntTarget; lastBox -= aaBox[i][0]; CopyData(aaaData0, aaaData); }
				} // END for(boxes)
				// Too few valued segments (fewer than a third of the open cells) trigger a retry
				// that does not use up an attempt.
				if (cntTarget < cntBoxCanMove / 3) { t2 --; continue; }
				// The leftover open cells must number between 2 and 2 * avgLen. More than avgLen
				// leftovers sets t2 to 20, so the excess is blocked below.
				if (lastBox < 2 || lastBox > avgLen * 2) continue;
				if (avgLen < lastBox && lastBox <= avgLen * 2) t2 = 20;
				else t2 = 0;
				break;
			}
			// After a successful break, t2 is 0 or 20; after all attempts are used up, it is 10.
			if (10 > t2 || t2 >= 20) 
			{
				if (t2 >= 20) 
				{
					// Block the cells left over
					for(i=0; i < lastBox - avgLen; i ++)
					{
						do 
						{
							x = cRand.Rand(wFinal);
							y = cRand.Rand(hFinal);
						}while(aaaData[y][x][0] >= 0 || aaEnd[y][x] < 0);
						aaEnd[y][x] = -1;
					}
					x0 = M_y; y0 = M_x;
					for(y=0; y < hFinal - y0 + 1; y ++) for(x=0; x < wFinal - x0 + 1; x ++)
					{
						if (aaEnd[y][x] < 0) continue;
						for(y2=0; y2 < y0; y2 ++) for(x2=0; x2 < x0; x2 ++) 
							if ((x2 != 0 || y2 != 0) && aaEnd[y + y2][x + x2] < 0) { y2 = 100; break; }
						if (y2 < 100) { y = 100; break; }
					}
					if (y < 100 || !CGV.CheckAllLink(aaEnd, wFinal, hFinal)) continue;
				}
				// Each box cell takes its segment's value as its target, and the positive values
				// are pooled.
				cntValue = 0;
				for(y=0; y < hFinal; y ++) 
					for(x=0; x < wFinal; x ++)
						if (aaaData[y][x][0] >= 0) 
						{
							aaEnd[y][x] = aaBox[aaaData[y][x][0]][aaaData[y][x][1] + 1];
							if (aaEnd[y][x] > 0) boxValues[cntValue ++] = aaEnd[y][x];
						}
				
				// Every zero target, whether on an empty cell or under a zero-valued segment, gets
				// a random pooled value, so open cells end with targets from 1 to 5.
				for(y=0; y < hFinal; y ++) 
					for(x=0; x < wFinal; x ++)
						if (aaEnd[y][x] == 0) aaEnd[y][x] = boxValues[cRand.Rand(cntValue)];
				
				// This unshuffled layout is the solution that help shows.
				CopyData(aaaDataHelp, aaaData);
				
				// Shuffle the boxes by random moves
				n = 0;
				// Each try picks a random cell. An empty cell pulls an adjacent box end into
				// itself, while a box end moves into a free neighbour; that box then keeps moving
				// for m steps in total.
				while(n < 1500)
				{
					x = cRand.Rand(wFinal);
					y = cRand.Rand(hFinal);
					x2 = x; y2 = y;
					
					CGV.RandArray(dirOrder, 4, cRand);
					i = 4;
					if (aaEnd[y][x] >= 0 && aaaData[y][x][0] < 0) 
					{
						for(i=0; i < 4; i ++)
						{
							f = dirOrder[i];
							if (f == 0 && y > 0 && aaaData[y - 1][x][0] >= 0 && (aaaData[y - 1][x][1] == 0 || aaaData[y - 1][x][1] + 1 == aaBox[aaaData[y - 1][x][0]][0])) { y2 --; break; }
							if (f == 1 && x > 0 && aaaData[y][x - 1][0] >= 0 && (aaaData[y][x - 1][1] == 0 || aaaData[y][x - 1][1] + 1 == aaBox[aaaData[y][x - 1][0]][0])) { x2 --; break; }
							if (f == 2 && y < hFinal - 1 && aaaData[y + 1][x][0] >= 0 && (aaaData[y + 1][x][1] == 0 || aaaData[y + 1][x][1] + 1 == aaBox[aaaData[y + 1][x][0]][0])) { y2 ++; break; }
							if (f == 3 && x < wFinal - 1 && aaaData[y][x + 1][0] >= 0 && (aaaData[y][x + 1][1] == 0 || aaaData[y][x + 1][1] + 1 == aaBox[aaaData[y][x + 1][0]][0])) { x2 ++; break; }
						}
					}
					else if (aaaData[y][x][0] >= 0 && (aaaData[y][x][1] == 0 || aaaData[y][x][1] + 1 == aaBox[aaaData[y][x][0]][0])) 
					{
						for(i=0; i < 4; i ++)
						{
							f = dirOrder[i];
							if (f == 0 && y > 0 && aaEnd[y - 1][x] >= 0 && aaaData[y - 1][x][0] < 0) { y --; break; }
							if (f == 1 && x > 0 && aaEnd[y][x - 1] >= 0 && aaaData[y][x - 1][0] < 0) { x --; break; }
							if (f == 2 && y < hFinal - 1 && aaEnd[y + 1][x] >= 0 && aaaData[y + 1][x][0] < 0) { y ++; break; }
							if (f == 3 && x < wFinal - 1 && aaEnd[y][x + 1] >= 0 && aaaData[y][x + 1][0] < 0) { x ++; break; }
						}
					}
					if (i < 4) 
					{
						y0 = y; x0 = x;
						int m = cRand.Rand(5) + 1;
						// The moved end's index step follows the same rule as a player move.
						anSelect[2] = aaaData[y2][x2][1] == 0 ? 1 : -1;
						int c = aaaData[y2][x2][0];
						
						for(j = 0; j < m; j ++)
						{
							if (j > 0) 
							{
								y = y0; x  = x0; 
								CGV.RandArray(dirOrder, 4, cRand);
								for(i=0; i < 4; i ++)
								{
									f = dirOrder[i];
									if (f == 0 && y > 0 && aaEnd[y - 1][x] >= 0 && aaaData[y - 1][x][0] < 0) { y --; break; }
									if (f == 1 && x > 0 && aaEnd[y][x - 1] >= 0 && aaaData[y][x - 1][0] < 0) { x --; break; }
									if (f == 2 && y < hFinal - 1 && aaEnd[y + 1][x] >= 0 && aaaData[y + 1][x][0] < 0) { y ++; break; }
									if (f == 3 && x < wFinal - 1 && aaEnd[y][x + 1] >= 0 && aaaData[y][x + 1][0] < 0) { x ++; break; }
								}
								if (i >= 4) break;
								x2 = x0; y2 = y0;
							}
							y0 = y; x0 = x;
							// Each cell takes the data of the next cell along the box, starting
							// from the moving end. When _FindData finds no further segment, that
							// cell is the vacated tail and is cleared. For example, a 3-cell box
							// moving into N writes segment 0 to N, 1 to the old head and 2 to old
							// segment 1, then clears the old segment 2 cell.
							for(k = 0; k < aaBox[c][0]; k ++)
							{
								aaaData[y][x][0] = aaaData[y2][x2][0];
								aaaData[y][x][1] = aaaData[y2][x2][1];
								x = x2; y = y2;
								f = _FindData(x, y, c, aaaData[y][x][1] + anSelect[2]);
								if (f < 0) { aaaData[y][x][0] = -1; break; }
								if (f == 0) y2 --;
								else if (f == 1) x2 --;
								else if (f == 2) y2 ++;
								else if (f == 3) x2 ++;
							}
						}
					}

					n ++;
					// If 1500 moves pass without that early exit, a layout in which at least a
					// third of the open cells still match the snapshot is discarded below.
					if (n % 50 == 0)
					{
						// Stop once no box remains where it started
						for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) if (aaaData[y][x][0] >= 0 && aaaData[y][x][0] == aaaData0[y][x][0]) { y = 100; break; }
						if (y < 100) { n = 0; break; }
					}
				}
				
				if (n >= 1500)
				{
					for(y=0, x2=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) if (aaaData[y][x][0] >= 0 && aaaData[y][x][0] == aaaData0[y][x][0]) x2 ++;
					if (x2 >= cntBoxCanMove / 3) continue;
				}

				// Backgrounds show the target value through aBmpMain[0..5], and blocked cells get
				// no bitmap.
				for(y=0; y < hFinal; y ++) 
					for(x=0; x < wFinal; x ++)
						aaPicBack[y][x].m_bmpArea = aaEnd[y][x] < 0 ? null : aBmpMain[aaEnd[y][x]];
				
				// aaaData0 now holds the shuffled start that reset restores.
				CopyData(aaaData0, aaaData);
				return false;
			}
		}
	}
	
	/**
	 * Copies the second grid into the first (so s is the destination), covering only the used
	 * wFinal by hFinal area.
	 */
	public void CopyData(int[][][] s, int[][][] d)
	{
		for(int y=0; y < hFinal; y ++) for(int x=0; x < wFinal; x ++) 
		{
			s[y][x][0] = d[y][x][0]; 
			s[y][x][1] = d[y][x][1];
		}
	}
	/**
	 * Returns the direction (0 up, 1 left, 2 down, 3 right) of the neighbour of (x, y) that holds
	 * segment d of box c, checking up first. It returns -1 if d lies outside 0 to length - 1 or if
	 * no neighbour matches.
	 */
	public int _FindData(int x, int y, int c, int d)
	{
		int i = -1;
		if(d >= 0 && d < aaBox[c][0])
		{
			if(y > 0 && aaaData[y - 1][x][0] == c && aaaData[y - 1][x][1] == d) i = 0;
			else if(x > 0 && aaaData[y][x - 1][0] == c && aaaData[y][x - 1][1] == d) i = 1;
			else if(y < hFinal - 1 && aaaData[y + 1][x][0] == c && aaaData[y + 1][x][1] == d) i = 2;
			else if(x < wFinal - 1 && aaaData[y][x + 1][0] == c && aaaData[y][x + 1][1] == d) i = 3;
		}
		return i;
	}
	/**
	 * For each occupied cell, it finds the directions f0 and f of the previous and next segments.
	 * If one is missing, the cell gets an end sprite pointing at the other; opposite directions
	 * give a straight piece, and anything else gives a corner rotated by the pair.
	 */
	public void UpdateData()
	{
		for(int y=0, x, c, d, f, f0; y < hFinal; y ++)
		{
			for(x=0; x < wFinal; x ++)
			{
				if(aaaData[y][x][0] < 0) { aaaPicBox[y][x][0].m_isShow = aaaPicBox[y][x][1].m_isShow = false; continue; }
				aaaPicBox[y][x][0].m_isShow = aaaPicBox[y][x][1].m_isShow = true;
				c = aaaData[y][x][0];
				d = aaaData[y][x][1];
				aaaPicBox[y][x][1].m_bmpArea = aBmpMain[20 + aaBox[c][d + 1]];
				f0 = _FindData(x, y, c, d - 1);
				f  = _FindData(x, y, c, d + 1);
				
				// For an end, the rotation is the direction times -90, so a neighbour below (2)
				// gives -180.
				if (f0 == -1) { aaaPicBox[y][x][0].m_bmpArea = aBmpMain[11]; aaaPicBox[y][x][0].rotation = f * -90; }
				else if (f == -1) { aaaPicBox[y][x][0].m_bmpArea = aBmpMain[11]; aaaPicBox[y][x][0].rotation = f0 * -90; }
				else if ((f + 2) % 4 == f0)
				{
					aaaPicBox[y][x][0].m_bmpArea = aBmpMain[12];
					aaaPicBox[y][x][0].rotation = f * 90;
				}
				else
				{
					aaaPicBox[y][x][0].m_bmpArea = aBmpMain[13];
					if ((f == 0 && f0 ==1) || (f0 == 0 && f == 1)) aaaPicBox[y][x][0].rotation = 0;
					if ((f == 1 && f0 ==2) || (f0 == 1 && f == 2)) aaaPicBox[y][x][0].rotation = -90;
					if ((f == 2 && f0 ==3) || (f0 == 2 && f == 3)) aaaPicBox[y][x][0].rotation = 180;
					if ((f == 3 && f0 ==0) || (f0 == 3 && f == 0)) aaaPicBox[y][x][0].rotation = 90;
				}
			}
		}
	}
	/**
	 * Runs once per change of m_flagNext. State 1 is a short wait that Timer turns into 100
	 * (play); 10000 passes 9999 to CGameMain and sets the help button flag to 2, and 20000 passes
	 * on 19999.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain != m_flagNext)
		{
			m_flagMain = m_flagNext;
			switch(m_flagMain)
			{
			case 1: m_timeFlag = 100; break;
			// playing
			case 100: 
				m_timeFlag = 10000000; 
				btnHelp.btnHelp.SetFlag(0);
				break;
			// solved
			case 10000: 
				m_timeFlag = 100; 
				CGameMain.m_flagNext = 9999; 
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000: CGameMain.m_flagNext = 19999; break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Acts only once the flag timer equals m_timeFlag, and only state 1 has a timed follow-on.
	 */
	public void Timer()
	{
		if(m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag) return;
		
		switch(m_flagMain)
		{
		case 1: m_flagNext = 100; break;
		}
	}
	@Override public void OnPaint(Point pt)
	{
		// If help was closed since the last frame, the player's layout saved in aaaData2 is
		// restored.
		if(!btnHelp.isShowHelp && flagShowHelp > 0) 
		{
			flagShowHelp = 0;
			CopyData(aaaData, aaaData2);
			UpdateData();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	@Override public void OnMessage(Point pt, int message, int p1, int p2)
	{
		int i, j, k, x2, y2, x, y;
		if(m_flagMain > 0) 
		{
			super.OnMessage(pt, message, p1, p2);
			// While help is open, every message ends here after super.OnMessage. For example,
			// level 2 shows boxes 0 and 1 in their solved cells and hides the rest.
			if(btnHelp.isShowHelp)
			{
				anSelect[0] = anSelect[4] = -1;
				// On opening help, save the player's layout; on opening or changing the help level,
				// show the solved layout with only boxes below flagShowHelp.
				if(flagShowHelp != btnHelp.m_nowHelp)
				{
					// Only the first help entry saves the live layout, so switching help levels
					// never overwrites it with a help view.
					if(flagShowHelp == 0) CopyData(aaaData2, aaaData);
					CopyData(aaaData, aaaDataHelp);
					flagShowHelp = btnHelp.m_nowHelp;
					SetData0();
					for(y=0; y < MY; y ++)
						for(x=0; x < MX; x ++)
							if(aaaData[y][x][0] >= flagShowHelp) aaaData[y][x][0] = -1;
					UpdateData();
				}
				return;
			}
			else if(flagShowHelp > 0) { flagShowHelp = 0; CopyData(aaaData, aaaData2); UpdateData(); return; }
			
			// Reset restores the shuffled start from aaaData0 and returns to play.
			if (CGV.IsMouseDown(btnRe))// Reset
			{
				SetData0();
				CopyData(aaaData, aaaData0); 
				UpdateData();
				btnHelp.btnHelp.SetFlag(0);
				m_flagMain = m_flagNext = 100;
				flagShowHelp = 0;
				CGameMain.SetFlag100();
				return;
			}
			
			if (m_flagMain != 100) return;
			// 2 selects a box end, 1 moves the selected end to a free neighbour
			if(message == 2 || message == 1)
			{
				for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++)
				{
					if (aaEnd[y][x] < 0 || !CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, space, space)) continue;
					
					// Touching the selected cell itself does nothing, so a drag that stays on the
					// selected end is ignored.
					if(x == anSelect[0] && y == anSelect[1]) return;
					if(message == 2 && aaaData[y][x][0] >= 0)
					{
						// Only segment 0 or the last segment can be selected.
						if(aaaData[y][x][1] == 0 || aaaData[y][x][1] + 1 == aaBox[aaaData[y][x][0]][0])
						{
							anSelect[0] = x;
							anSelect[1] = y;
							anSelect[2] = aaaData[y][x][1] == 0 ? 1 : -1;
							effFocus.SetFlash(1, 0, 800000000, aBmpMain[16], 400000, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 255, 255, aaaPicBox[y][x][0].rotation, aaaPicBox[y][x][0].rotation, 1, 1, 1, 1);
						}
						return;
					}
					else if (message == 1 && anSelect[0] >= 0 && aaaData[y][x][0] < 0 && Math.abs(x - anSelect[0]) + Math.abs(y - anSelect[1]) == 1)
					{
						// The target cell must be empty and orthogonally adjacent. The selection
						// moves with the end, so a drag can continue cell by cell.
						x2 = anSelect[0]; y2 = anSelect[1];
						anSelect[0] = x; anSelect[1] = y;
						k = aaaData[y2][x2][0];
						// Shifts the box along one cell, with the same snake move used by the
						// shuffle.
						for(i=0; i < aaBox[k][0]; i ++)
						{
							aaaData[y][x][0] = aaaData[y2][x2][0];
							aaaData[y][x][1] = aaaData[y2][x2][1];
							x = x2; y = y2;
							j = _FindData(x, y, k, aaaData[y][x][1] + anSelect[2]);
							if (j < 0) { aaaData[y][x][0] = -1; break; }
							if (j == 0) y2 --;
							else if (j == 1) x2 --;
							else if (j == 2) y2 ++;
							else if (j == 3) x2 ++;
						}
						UpdateData();
						x = anSelect[0];
						y = anSelect[1];
						effFocus.SetFlash(1, 0, 800000000, aBmpMain[16], 400000, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 255, 255, aaaPicBox[y][x][0].rotation, aaaPicBox[y][x][0].rotation, 1, 1, 1, 1);
						
						return;
					}
					return;
				}
			}
			else if (message == -1)
			{
				// Nothing happens unless an end is selected.
				if (anSelect[0] < 0) return;
				// The puzzle is solved when every segment with a positive value lies on a cell
				// whose target equals that value; zero-valued segments may lie anywhere.
				for(y=0; y < hFinal; y ++) for(x=0; x < wFinal; x ++) if (aaaData[y][x][0] >= 0 && aaBox[aaaData[y][x][0]][aaaData[y][x][1] + 1] > 0 && aaBox[aaaData[y][x][0]][aaaData[y][x][1] + 1] != aaEnd[y][x])
				{ y = 100; break; }
				if(y < 100) m_flagNext = 10000;
				
				effFocus.m_isShow = false;
				SetData0();
				UpdateData();
			}
		}
	}
}
