/*
 * Runs a tile-linking puzzle on a grid of up to 6 by 8 cells, where each tile has links on some of
 * its four sides and a colour. SetData is called repeatedly until it returns true; along the way
 * it builds a solved board from random groups of linked cells, remembers each group for the help
 * view, and shuffles the cells. The player drags one tile onto another to swap them, and each
 * finished swap is pushed onto an undo ring that btnPre steps back through. UpdateData redraws
 * every tile and reports a clear once every link is matched. OnPaint runs Timer and UpdateFlag
 * each frame, so state changes requested through m_flagNext are applied there.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain085 extends CGameMainBase
{
	/**
	 * Seeded in SetData from the mode and level, so the same selection always produces the same
	 * board.
	 */
	CGameRand cRand = new CGameRand();

	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	/**
	 * Largest board is MX columns by MY rows; MC caps the number of groups and sizes aCntHelp and
	 * aaaHelp.
	 */
	int MX = 6;
	int MY = 8;
	int MC = 20;
	/**
	 * Pixel distance between neighbouring cells, also used as the hit-test size of a cell.
	 */
	int space = 80;

	/**
	 * Tile images sit at image + 10 * colour: indices 0-4 are colour 0, 10-14 colour 1, 20-24
	 * colour 2 and 30-34 colour 3; index 45 is the blank tile.
	 */
	Bitmap[] aBmpMain = new Bitmap[60];

	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];

	CUiPic[] aPicSelect = new CUiPic[2];
	CUiEffect[] aEffFocus = new CUiEffect[2];

	int MSAVE = 1000;
	/**
	 * Per cell, slots 0-3 are links up, left, down and right (1 means linked). Slot 4 holds the
	 * group id or -1 while building, then the colour 0-3 or 4 for blank, and -1 for cells hidden
	 * during help. Slot 5 is the link count and is used only while building.
	 */
	int[][][] aaaData = new int[MY][MX][6];
	/**
	 * Snapshot of the board taken when a drag or the help view starts, restored when the move is
	 * redrawn or help ends.
	 */
	int[][][] aaaData2 = new int[MY][MX][6];
	int[][][] aaaData0 = new int[MY][MX][6];
	/**
	 * Ring of undo snapshots; snapshot number s lives in slot s % MSAVE.
	 */
	int[][][][] aaaaSave = new int[MSAVE][MY][MX][6];
	/**
	 * For each group, up to 20 cells; entries 0-1 hold the centred x and y and entries 2-6 hold
	 * the cell's slots 0-4.
	 */
	int[][][] aaaHelp = new int[MC][20][8];
	int[] aCntHelp = new int[MC];
	int wFinal = 0;
	int hFinal = 0;
	int cFinal = 0;

	/**
	 * Maps group id to colour; every entry stays within 0-3, leaving 4 free for the blank tile.
	 */
	int[] groupColor = new int[5 * 4];
	int[] dirOrder = new int[4];
	int cntBox = 0;

	// Links up, left, down, right; image index; rotation.
	int[][] rotationTable =
	{
		{1,0,0,0,0,0},
		{0,1,0,0,0,-90},
		{0,0,1,0,0,180},
		{0,0,0,1,0,90},
		{1,0,1,0,1,0},
		{0,1,0,1,1,90},
		{1,1,0,0,2,0},
		{0,1,1,0,2,-90},
		{0,0,1,1,2,180},
		{1,0,0,1,2,90},
		{1,1,1,0,3,0},
		{0,1,1,1,3,-90},
		{1,0,1,1,3,180},
		{1,1,0,1,3,90},
		{1,1,1,1,4,0},
	};

	/**
	 * -1 while no help is shown, otherwise the id of the group being displayed.
	 */
	int flagHelp = -1;
	boolean isNewData = false;
	int nowSave;
	int minSave;
	/**
	 * Entries 0-1 are the cell the dragged tile is over and entries 2-3 the cell it came from;
	 * entry 0 is -1 when nothing is dragged.
	 */
	int[] anSelect = new int[5];

	CTimeHW ctimeHelp = new CTimeHW();
	Point ptDown = new Point();
	Point ptCheck = new Point();

	public CGameMain085()
	{
		int i;
		int j;

		m_picBack.SetBmp(R.drawable.back015);

		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g042_010);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g042_011);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g042_012);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g042_013);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g042_014);

		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g085_000);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g085_001);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g085_002);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g085_003);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g085_004);
		aBmpMain[30] = ImageHW.GetBmp(R.drawable.g085_010);
		aBmpMain[31] = ImageHW.GetBmp(R.drawable.g085_011);
		aBmpMain[32] = ImageHW.GetBmp(R.drawable.g085_012);
		aBmpMain[33] = ImageHW.GetBmp(R.drawable.g085_013);
		aBmpMain[34] = ImageHW.GetBmp(R.drawable.g085_014);

		aBmpMain[45] = ImageHW.GetBmp(R.drawable.g085_045);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g085_020);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g085_021);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g085_022);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g085_023);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g085_024);

		// Builds the full MX by MY grid once; SetData later positions it and hides the cells
		// outside the current board size.
		for(j = 0 ; j < MY ; j++)
		{
			for(i = 0 ; i < MX ; i++)
			{
				aaPicBack[j][i] = new CUiPic(R.drawable.bnt_back);
				aaPicBack[j][i].fScaledX = 1.3333333F;
				aaPicBack[j][i].fScaledY = 1.3333333F;
				Add(aaPicBack[j][i], space * i, space * j);

				aaPicBox[j][i] = new CUiPic(-1);
				aaPicBox[j][i].fScaledX = 1.3333333F;
				aaPicBox[j][i].fScaledY = 1.3333333F;
				aaPicBack[j][i].Add(aaPicBox[j][i], 0, 0);
			}
		}

		// Invisible carrier that follows the pointer during a drag; its half-transparent child
		// shows the dragged tile's image.
		aPicSelect[0] = new CUiPic(R.drawable.bnt_back);
		aPicSelect[0].m_alpha = 0;
		aPicSelect[0].fScaledX = 1.3333333F;
		aPicSelect[0].fScaledY = 1.3333333F;
		Add(aPicSelect[0], 0, 0);

		aPicSelect[1] = new CUiPic(-1);
		aPicSelect[1].m_alpha = 128;
		aPicSelect[1].fScaledX = 1.3333333F;
		aPicSelect[1].fScaledY = 1.3333333F;
		aPicSelect[0].Add(aPicSelect[1], 0, 0);

		for(i = 0 ; i < 2 ; i++)
		{
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}

		// Effect 0 marks the cell a drag started from, effect 1 the cell it would swap with.
		aEffFocus[0].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 100f * 4000, -7, -7, -7, -7, 128, 255, 0, 0, 1.342857F, 1.342857F, 1.342857F, 1.342857F);
		aEffFocus[1].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 100f * 4000, -7, -7, -7, -7, 128, 255, 0, 0, 1.342857F, 1.342857F, 1.342857F, 1.342857F);

		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aPicSelect[0].m_isShow = false;
	}

	@Override
	public boolean SetData()
	{
		int i;
		int j;
		int k;
		int x;
		int y;
		int m;
		int n;
		int x0;
		int y0;
		int cntSet;
		int t;
		int f;

		// Three stages, one per call: base setup, then board generation, then final reset; only
		// the last returns true.
		if(m_flagDataRun == 0)
		{
			super.SetData();
			m_flagDataRun = 1;
			CGameMain.modeWin = 24;
			return false;
		}

		if(m_flagDataRun <= 100)
		{
			m_flagDataRun = 200;
			// Integer division of the level by CGameMain.m_cntGame means neighbouring levels can
			// share a seed.
			k = 10000 * CGV.modeSelect + CGV.levelSelect / CGameMain.m_cntGame;
			cRand.SetRandSeed(k);

			// Outside mode 4 the size grows with the mode: mode 1 gives 4 columns by 5 rows; mode
			// 4 uses the full 6 by 8.
			wFinal = (CGV.modeSelect == 4) ? MX : (MX - 3 + CGV.modeSelect);
			hFinal = (CGV.modeSelect == 4) ? MY : (MY - 4 + CGV.modeSelect);

			// Centres the board horizontally and vertically within a 600-pixel band offset 85
			// down; for 5 rows, y = (600 - 400) / 2 + 85 = 185.
			x = (CGV.wGame - (space * wFinal)) / 2;
			y = ((600 - (space * hFinal)) / 2) + 65 + 20;

			for(j = 0 ; j < MY ; j++)
			{
				for(i = 0 ; i < MX ; i++)
				{
					if((j >= hFinal) || (i >= wFinal))
					{
						aaPicBack[j][i].m_isShow = false;
						continue;
					}
					SetChildPos(aaPicBack[j][i], x + (space * i), y + (space * j));
					aaPicBack[j][i].m_isShow = true;
				}
			}

			// Colors of the groups.
			for(i = 0 ; i < 12 ; i++)
			{
				// Fills the first 12 entries with colours 0,1,2,3 three times over, then the whole
				// array is shuffled.
				groupColor[i] = i % 4;
			}
			CGV.RandArray(groupColor, groupColor.length, cRand);
			CGV.SetArray(dirOrder, dirOrder.length, 0);

			// Grow random groups until their count is valid.
			while(true)
			{
				for(y = 0 ; y < hFinal ; y++)
				{
					for(x = 0 ; x < wFinal ; x++)
					{
						for(k = 0 ; k < 4 ; k++)
						{
							aaaData[y][x][k] = 0;
						}
						aaaData[y][x][4] = -1;
					}
				}
				CopyData(aaaData0, aaaData);

				cntSet = 0;
				// The loop only stops early by reaching MC groups, which the check after it
				// rejects, so an accepted pass leaves every cell in some group.
				for(n = 0 ; (n < aCntHelp.length) && (cntSet < (wFinal * hFinal)) ; n++)
				{
					// Random free start cell.
					while(true)
					{
						// Ends because cntSet below the cell count guarantees that at least one
						// free cell remains.
						x = cRand.Rand(wFinal);
						y = cRand.Rand(hFinal);
						if(aaaData[y][x][4] < 0)
						{
							break;
						}
					}
					aaaData[y][x][4] = n;
					aaaHelp[n][0][0] = x;
					aaaHelp[n][0][1] = y;
					cntBox = 1;
					cntSet++;

					// Target size is a quarter of the area plus a random extra, capped at 20 so
					// the group fits in aaaHelp; a 4 by 5 board starts from 5.
					m = (wFinal * hFinal / 4) + (cRand.Rand(wFinal * hFinal / 4));
					if(m > aaaHelp[0].length)
					{
						m = aaaHelp[0].length;
					}
					// Up to 10 failed attempts per group.
					t = 0;
					while(cntBox < m)
					{
						// t is not reset after a successful step, so it counts failures across the
						// whole group, and 10 of them end the group's growth.
						for( ; t < 10 ; t++)
						{
							k = cRand.Rand(cntBox);
							x = aaaHelp[n][k][0];
							y = aaaHelp[n][k][1];

							// Direction codes 0-3 mean up, left, down and right, matching link
							// slots 0-3, and are tried in shuffled order.
							CGV.RandArray(dirOrder, dirOrder.length, cRand);
							for(k = 0 ; k < 4 ; k++)
							{
								f = dirOrder[k];
								if((f == 0) && (y > 0) && (aaaData[y - 1][x][4] == -1))
								{
									y--;
									break;
								}
								if((f == 1) && (x > 0) && (aaaData[y][x - 1][4] == -1))
								{
									x--;
									break;
								}
								if((f == 2) && (y < (hFinal - 1)) && (aaaData[y + 1][x][4] == -1))
								{
									y++;
									break;
								}
								if((f == 3) && (x < (wFinal - 1)) && (aaaData[y][x + 1][4] == -1))
								{
									x++;
									break;
								}
							}
							if(k < 4)
							{
								break;
							}
						}
						if(t >= 10)
						{
							break;
						}
						aaaData[y][x][4] = n;
						aaaHelp[n][cntBox][0] = x;
						aaaHelp[n][cntBox][1] = y;
						cntBox++;
						cntSet++;
					}
				}

				// Fewer than 2 groups, or hitting the group cap, regenerates the board with the
				// generator's next values.
				if((n < 2) || (n >= aCntHelp.length))
				{
					continue;
				}
				break;
			}
			cFinal = n;

			// Link neighbors of the same group.
			for(y = 0 ; y < hFinal ; y++)
			{
				for(x = 0 ; x < wFinal ; x++)
				{
					if(aaaData[y][x][4] == -1)
					{
						continue;
					}
					// Links every pair of orthogonal neighbours that share a group and stores the
					// count in slot 5.
					n = 0;
					if((y > 0) && (aaaData[y - 1][x][4] == aaaData[y][x][4]))
					{
						aaaData[y][x][0] = 1;
						n++;
					}
					if((x > 0) && (aaaData[y][x - 1][4] == aaaData[y][x][4]))
					{
						aaaData[y][x][1] = 1;
						n++;
					}
					if((y < (hFinal - 1)) && (aaaData[y + 1][x][4] == aaaData[y][x][4]))
					{
						aaaData[y][x][2] = 1;
						n++;
					}
					if((x < (wFinal - 1)) && (aaaData[y][x + 1][4] == aaaData[y][x][4]))
					{
						aaaData[y][x][3] = 1;
						n++;
					}
					// A cell with no same-group neighbour is released and later becomes a blank
					// tile.
					if(n == 0)
					{
						aaaData[y][x][4] = -1;
					}
					aaaData[y][x][5] = n;
				}
			}

			// Randomly cut some links between well-connected cells.
			for(y = 0 ; y < hFinal ; y++)
			{
				for(x = 0 ; x < wFinal ; x++)
				{
					if(aaaData[y][x][4] == -1)
					{
						continue;
					}
					if(aaaData[y][x][5] <= 2)
					{
						continue;
					}
					// Only cells with 3 or 4 links are considered, each with a one-in-two chance.
					if(cRand.Rand(2) == 0)
					{
						continue;
					}

					CGV.RandArray(dirOrder, dirOrder.length, cRand);
					x0 = x;
					y0 = y;
					f = -1;
					for(k = 0 ; k < 4 ; k++)
					{
						f = dirOrder[k];

						if((f == 0) && (y > 0) && (aaaData[y - 1][x][5] >= 2))
						{
							y--;
							break;
						}
						if((f == 1) && (x > 0) && (aaaData[y][x - 1][5] >= 2))
						{
							x--;
							break;
						}
						if((f == 2) && (y < (hFinal - 1)) && (aaaData[y + 1][x][5] >= 2))
						{
							y++;
							break;
						}
						if((f == 3) && (x < (wFinal - 1)) && (aaaData[y][x + 1][5] >= 2))
						{
							x++;
							break;
						}
					}
					if(k >= 4)
					{
						continue;
					}

					// Clears the link on both sides: direction f here and its opposite (f + 2) % 4
					// on the neighbour, so left (1) pairs with right (3).
					aaaData[y0][x0][f] = 0;
					aaaData[y0][x0][5]--;

					aaaData[y][x][(f + 2) % 4] = 0;
					aaaData[y][x][5]--;
				}
			}

			// Store the groups for help and set their colors.
			for(i = 0 ; i < cFinal ; i++)
			{
				aCntHelp[i] = 0;
			}
			for(y = 0 ; y < hFinal ; y++)
			{
				for(x = 0 ; x < wFinal ; x++)
				{
					// Empty cells get the blank tile.
					if(aaaData[y][x][4] == -1)
					{
						aaaData[y][x][4] = 4;
						continue;
					}

					n = aaaData[y][x][4];
					m = aCntHelp[n];
					// From here on, slot 4 holds a colour rather than a group id, so tiles are
					// matched by colour.
					aaaData[y][x][4] = groupColor[n];
					aaaHelp[n][m][0] = x;
					aaaHelp[n][m][1] = y;
					for(k = 0 ; k < 5 ; k++)
					{
						// Copies the solved links and colour so the help view can redraw this
						// cell.
						aaaHelp[n][m][k + 2] = aaaData[y][x][k];
					}
					aCntHelp[n]++;
				}
			}

			// Center each help group on the board.
			for(i = 0 ; i < cFinal ; i++)
			{
				// Starting minimums at 100 is larger than any coordinate, so the first cell sets
				// the bounds.
				x0 = (y0 = 100);
				x = (y = 0);
				for(j = 0 ; j < aCntHelp[i] ; j++)
				{
					if(x0 > aaaHelp[i][j][0]) x0 = aaaHelp[i][j][0];
					if(x < aaaHelp[i][j][0]) x = aaaHelp[i][j][0];
					if(y0 > aaaHelp[i][j][1]) y0 = aaaHelp[i][j][1];
					if(y < aaaHelp[i][j][1]) y = aaaHelp[i][j][1];
				}
				n = x - x0 + 1;
				m = y - y0 + 1;
				// Centres the group's bounding box and rounds down; a group two columns wide on a
				// 4-wide board starts at column (4 - 2) / 2 = 1.
				x = (wFinal - n) / 2;
				y = (hFinal - m) / 2;
				for(j = 0 ; j < aCntHelp[i] ; j++)
				{
					aaaHelp[i][j][0] = aaaHelp[i][j][0] - x0 + x;
					aaaHelp[i][j][1] = aaaHelp[i][j][1] - y0 + y;
				}
			}

			// Shuffle the cells.
			for(i = 0 ; i < (wFinal * hFinal) ; i++)
			{
				// Swaps slots 0-4 of cell i with a random cell j in row-major order; the help copy
				// keeps the solved positions.
				j = cRand.Rand(wFinal * hFinal);
				if(i != j)
				{
					for(k = 0 ; k < 5 ; k++)
					{
						t = aaaData[i / wFinal][i % wFinal][k];
						aaaData[i / wFinal][i % wFinal][k] = aaaData[j / wFinal][j % wFinal][k];
						aaaData[j / wFinal][j % wFinal][k] = t;
					}
				}
			}
			CopyData(aaaData0, aaaData);

			return false;
		}

		// Resetting the stage lets the next SetData call start a new board.
		m_flagDataRun = 0;

		nowSave = -1;
		SetData0();
		// With nowSave at -1, this stores the shuffled board as snapshot 0 and disables btnPre.
		SaveData();

		UpdateData();

		flagHelp = -1;
		anSelect[0] = -1;
		btnHelp.SetFlag(0);

		return true;
	}

	/**
	 * Copies slots 0-4 of every cell of the full grid; slot 5 is not carried over.
	 */
	public void CopyData(int[][][] dest, int[][][] src)
	{
		int i;
		int j;

		for(j = 0 ; j < MY ; j++)
		{
			for(i = 0 ; i < MX ; i++)
			{
				dest[j][i][0] = src[j][i][0];
				dest[j][i][1] = src[j][i][1];
				dest[j][i][2] = src[j][i][2];
				dest[j][i][3] = src[j][i][3];
				dest[j][i][4] = src[j][i][4];
			}
		}
	}

	public void SaveData()
	{
		isNewData = false;
		nowSave++;

		// Keeps only the last MSAVE snapshots: at nowSave 1005, minSave becomes at least 6, and
		// slot 5 is overwritten.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - MSAVE + 1);
		int n = nowSave % MSAVE;

		CopyData(aaaaSave[n], aaaData);


		// Flag 2 is set when no older snapshot exists and 0 otherwise.
		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}

	public void LoadData(int n)
	{
		// Undoing at the oldest snapshot reloads that snapshot instead of going below it.
		if(n < minSave)
		{
			n = minSave;
		}
		nowSave = n;
		n = n % MSAVE;

		CopyData(aaaData, aaaaSave[n]);

		btnPre.SetFlag((nowSave == minSave) ? 2 : 0);
	}

	public void UpdateData()
	{
		int i;
		int k;
		int x;
		int y;
		int r = 0;

		for(y = 0 ; y < hFinal ; y++)
		{
			for(x = 0 ; x < wFinal ; x++)
			{
				// -1 marks cells hidden while help is shown.
				if(aaaData[y][x][4] < 0)
				{
					aaPicBox[y][x].m_isShow = false;
					continue;
				}
				if(aaaData[y][x][4] == 4)
				{
					aaPicBox[y][x].m_isShow = true;
					aaPicBox[y][x].m_bmpArea = aBmpMain[45];
					continue;
				}

				aaPicBox[y][x].m_isShow = true;
				aaPicBox[y][x].m_bmpArea = null;

				// The 15 rows cover each non-empty link pattern once, so the image stays null only
				// when a tile has no links.
				for(i = 0 ; i < rotationTable.length ; i++)
				{
					for(k = 0 ; k < 4 ; k++)
					{
						if(aaaData[y][x][k] != rotationTable[i][k])
						{
							break;
						}
					}
					if(k >= 4)
					{
						// Example: links 0,1,1,0 match the row with image 2 at -90 degrees; with
						// colour 2 this gives aBmpMain[22].
						aaPicBox[y][x].m_bmpArea = aBmpMain[rotationTable[i][4] + (10 * aaaData[y][x][4])];
						aaPicBox[y][x].rotation = rotationTable[i][5];
						break;
					}
				}

				// One unmatched link is enough to rule out a clear, so checking stops once r is
				// nonzero.
				if(r != 0)
				{
					continue;
				}

				// Count a link that has no matching link on the other side.
				for(i = 0 ; i < 4 ; i++)
				{
					if(aaaData[y][x][i] <= 0)
					{
						continue;
					}
					// A link is unmatched if it points off the board, at a tile of another colour,
					// or at a neighbour without the opposite link.
					if((i == 0) && ((y == 0) || (aaaData[y - 1][x][4] != aaaData[y][x][4]) || (aaaData[y - 1][x][2] <= 0)))
					{
						r++;
						break;
					}
					if((i == 1) && ((x == 0) || (aaaData[y][x - 1][4] != aaaData[y][x][4]) || (aaaData[y][x - 1][3] <= 0)))
					{
						r++;
						break;
					}
					if((i == 2) && ((y == (hFinal - 1)) || (aaaData[y + 1][x][4] != aaaData[y][x][4]) || (aaaData[y + 1][x][0] <= 0)))
					{
						r++;
						break;
					}
					if((i == 3) && ((x == (wFinal - 1)) || (aaaData[y][x + 1][4] != aaaData[y][x][4]) || (aaaData[y][x + 1][1] <= 0)))
					{
						r++;
						break;
					}
				}
			}
		}

		// A clear is reported only with no drag in progress, no help shown and the main state at
		// 100.
		if(anSelect[0] < 0)
		{
			if((flagHelp < 0) && (m_flagMain == 100) && (r == 0))
			{
				// All links match: cleared.
				m_flagNext = 10000;
			}
			else if((flagHelp < 0) && (m_flagMain == 100) && (nowSave == cFinal))
			{
			}
		}
	}


	public void UpdateFlag()
	{
		// Runs the entry actions once per state change and restarts the state timer.
		if(m_flagMain == m_flagNext)
		{
			return;
		}
		m_flagMain = m_flagNext;

		switch(m_flagMain)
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

		case 10000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 9999;
			btnHelp.SetFlag(2);
			break;

		case 20000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			btnHelp.SetFlag(2);
			break;

		default:
			break;
		}

		// Every new state restarts m_ctimeFlag counting toward that state's duration.
		m_ctimeFlag.Set(0, m_timeFlag);
		return;
	}

	public void Timer()
	{
		if(m_flagMain != m_flagNext)
		{
			return;
		}

		// Acts only once the timer has reached the current state's duration.
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag)
		{
			return;
		}

		switch(m_flagMain)
		{
		case 1:
			m_flagNext = 100;
			break;

		case 200:
			// After state 200, the board is redrawn and may be reported as cleared.
			m_flagNext = 100;
			UpdateData();
			break;

		case 10000:
			m_flagNext = 10001;
			break;
		}
		return;
	}

	@Override
	public void OnPaint(Point pt)
	{
		if(flagHelp >= 0)
		{
			// Switches to another group each time the 500-unit help timer runs out.
			if(ctimeHelp.Get() == ctimeHelp.GetSetTime())
			{
				SetHelp0();
			}
		}

		if(anSelect[0] >= 0)
		{
			aPicSelect[0].m_isShow = true;
			// Keeps the grab point under the pointer by subtracting the offset recorded at drag
			// start.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
		}

		// Timer runs before UpdateFlag so a transition it requests takes effect in the same frame.
		Timer();

		UpdateFlag();

		super.OnPaint(pt);
	}

	public void SetHelp0()
	{
		ctimeHelp.Set(0, 500);

		int n;
		while(true)
		{
			// Picks a group with at least 2 cells that differs from the one now shown.
			n = CGV.Rand(cFinal);
			if(n == flagHelp)
			{
				continue;
			}
			if(aCntHelp[n] < 2)
			{
				continue;
			}
			break;
		}
		flagHelp = n;

		// Clears all five slots so that UpdateData hides every cell outside the chosen group.
		for(int y = 0 ; y < hFinal ; y++)
		{
			for(int x = 0 ; x < wFinal ; x++)
			{
				for(int k = 0 ; k < 5 ; k++)
				{
					aaaData[y][x][k] = -1;
				}
			}
		}

		// Places the group's solved tiles at their centred positions.
		for(int i = 0 ; i < aCntHelp[n] ; i++)
		{
			int x = aaaHelp[n][i][0];
			int y = aaaHelp[n][i][1];
			for(int k = 0 ; k < 5 ; k++)
			{
				aaaData[y][x][k] = aaaHelp[n][i][k + 2];
			}
		}

		UpdateData();
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		// Input is ignored until the main state has started.
		if(m_flagMain <= 0)
		{
			return;
		}

		super.OnMessage(pt, message, p1, p2);

		int i;
		int j;

		// While help is shown, message -1 closes it and restores the board saved when help opened.
		if((flagHelp >= 0) && (message == -1))
		{
			SetData0();
			CopyData(aaaData, aaaData2);
			UpdateData();
			flagHelp = -1;
		}
		else if((flagHelp < 0) && (CGV.IsMouseDown(btnHelp)))
		{
			while(true)
			{
				// The group chosen here only seeds flagHelp; SetHelp0 then picks a different one.
				flagHelp = CGV.Rand(cFinal);
				if(aCntHelp[flagHelp] >= 2)
				{
					break;
				}
			}
			SetData0();
			CopyData(aaaData2, aaaData);
			SetHelp0();
		}
		else if(CGV.IsMouseDown(btnPre))
		{
			// Undo cancels any drag, returns to the play state and redraws the previous snapshot.
			SetData0();
			anSelect[0] = -1;
			LoadData(nowSave - 1);
			m_flagNext = m_flagMain = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			UpdateData();
		}
		else if((flagHelp < 0) && (m_flagMain == 100))
		{
			int x;
			int y;

			// Message 2 starts a drag from the cell under the pointer; 1 moves it and -1 drops it.
			if(message == 2)
			{
				for(j = 0 ; j < hFinal ; j++)
				{
					for(i = 0 ; i < wFinal ; i++)
					{
						if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, space, space))
						{
							SetData0();
							x = i;
							y = j;
							aPicSelect[1].m_bmpArea = aaPicBox[y][x].m_bmpArea;
							// Offset of the pointer inside the grabbed cell, reused while
							// dragging.
							ptDown.set(CGV.msgPt.x - aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y - aaPicBack[y][x].m_ptPos.y);
							anSelect[0] = x;
							anSelect[1] = y;
							anSelect[2] = x;
							anSelect[3] = y;
							// Pre-drag board that each move restores before applying its single
							// swap.
							CopyData(aaaData2, aaaData);
							UpdateData();
							aEffFocus[0].m_isShow = true;
							aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
							// Setting j to 100 also ends the outer row loop.
							j = 100;
							break;
						}
					}
				}
			}
			if((message == 1) && (anSelect[0] >= 0))
			{
				// Tests the centre of the dragged tile against each cell, not the pointer itself.
				ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
				for(j = 0 ; j < hFinal ; j++)
				{
					for(i = 0 ; i < wFinal ; i++)
					{
						if(CGV.IsInRect2(ptCheck.x + (space / 2), ptCheck.y + (space / 2), aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y, space, space))
						{
							x = i;
							y = j;
							if((x == anSelect[0]) && (y == anSelect[1]))
							{
								j = 100;
								break;
							}

							SetData0();
							// Each move restores the pre-drag board, so at most one swap is ever
							// applied: dragging from (0,0) over (1,0) and then (2,0) leaves only
							// (0,0) and (2,0) swapped.
							CopyData(aaaData, aaaData2);

							int x2 = anSelect[2];
							int y2 = anSelect[3];
							aEffFocus[0].m_isShow = true;
							aEffFocus[0].m_ptPos.set(aaPicBack[y2][x2].m_ptPos.x, aaPicBack[y2][x2].m_ptPos.y);

							anSelect[0] = x;
							anSelect[1] = y;

							if((x == anSelect[2]) && (y == anSelect[3]))
							{
								;
							}
							else
							{
								aEffFocus[1].m_isShow = true;
								aEffFocus[1].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
								int k, t;
								for(k = 0 ; k < 5 ; k++)
								{
									t = aaaData[y2][x2][k];
									aaaData[y2][x2][k] = aaaData[y][x][k];
									aaaData[y][x][k] = t;
								}
							}
							UpdateData();
							j = 100;
							break;
						}
					}
				}
			}
			else if((message == -1) && (anSelect[0] >= 0))
			{
				// A drop commits an undo snapshot only when the tile ended on a different cell;
				// the swap is already in aaaData.
				SetData0();
				if((anSelect[0] == anSelect[2]) && (anSelect[1] == anSelect[3]))
				{
					;
				}
				else
				{
					SaveData();
				}
				anSelect[0] = -1;
				UpdateData();
			}
		}
	}
}
