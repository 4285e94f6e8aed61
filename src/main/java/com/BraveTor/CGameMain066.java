/*
 * Builds and runs a grid puzzle in which the player toggles cells into walls until the open areas
 * split into a displayed set of pieces. SetData is called repeatedly as a three-step setup. The
 * first call resets and marks the data run, the second generates a seeded wall layout whose open
 * regions meet size and count limits, and the third resets undo history and hint limits. CheckData
 * labels the open regions, and UpdateData repaints, matches regions to target pieces by exact
 * shape and declares the win. OnMessage handles toggles, undo and hints, while OnPaint drives the
 * timed state machine in Timer and UpdateFlag.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain066 extends CGameMainBase
{
	/**
	 * Seeded in SetData from the mode and level, so every random generation choice for a level
	 * derives from that seed.
	 */
	CGameRand cRand = new CGameRand();
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	/**
	 * MX and MY are the array capacity; the playable wFinal by hFinal area is at most this size.
	 * MC caps the number of pieces.
	 */
	int MX = 8;
	int MY = 8;
	int MC = 12;
	/**
	 * Pixel pitch of one main-grid cell. Each cell picture is a 4x4 bitmap scaled by (60-4)/4 =
	 * 14, so it draws 56 px at a 60 px pitch and leaves a 4 px frame line.
	 */
	int space = 60;
	
	public CGameMain066()
	{
		m_picBack.SetBmp(R.drawable.back015);
		
		// Every image is a solid 4x4 bitmap stretched by its fScaled factors, so a scale of n
		// draws 4n pixels.
		bmpFrame = ImageHW.CreateBmp(4, 4);
		bmpBox = ImageHW.CreateBmp(4, 4);
		bmpColor = ImageHW.CreateBmp(4, 4);
		
		ImageHW.FillBmp(bmpFrame, 0xff406000);
		ImageHW.FillBmp(bmpBox, 0xff80c0ff);
		ImageHW.FillBmp(bmpColor, 0xff80f080);

		picEndFrame0 = new CUiPic(-1);
		picEndFrame0 .m_bmpArea = bmpFrame;
		Add(picEndFrame0, 0, 76-6);
		
		// Each possible piece gets its own preview frame holding a full MY by MX grid of 12 px
		// cells (4 × 3) at a 14 px pitch; the cells a piece does not use are blanked later.
		for (int c = 0; c < MC; c++)
		{
			aPicEndFrame[c] = new CUiPic(-1);
			picEndFrame0.Add(aPicEndFrame[c], 0, 4);
			
			for (int y = 0; y < MY; y++)
			for (int x = 0; x < MX; x++)
			{
				aaaPicEnd[c][y][x] = new CUiPic(-1);
				aaaPicEnd[c][y][x].m_bmpArea = bmpBox;
				aaaPicEnd[c][y][x].fScaledX = 3;
				aaaPicEnd[c][y][x].fScaledY = 3;
				aPicEndFrame[c].Add(aaaPicEnd[c][y][x], 1 + x * 14, 1 + y * 14);
			}
		}

		picMainFrame = new CUiPic(-1);
		picMainFrame.m_bmpArea = bmpFrame;
		Add(picMainFrame, 0, 0);

		for (int y = 0; y < MY; y++)
		for (int x = 0; x < MX; x++)
		{
			aaPicBox[y][x] = new CUiPic(-1);
			aaPicBox[y][x].m_bmpArea = bmpBox;
			aaPicBox[y][x].fScaledX = (space - 4) / 4;
			aaPicBox[y][x].fScaledY = (space - 4) / 4;
			picMainFrame.Add(aaPicBox[y][x], space * x + 3 - 1, space * y + 3 - 1);
		}
		
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0()
	{
	}

	@Override
	public boolean SetData() 
	{
		if (m_flagDataRun != 0)
		{
			if (m_flagDataRun <= 100)
			{
				m_flagDataRun = 200;

				// The seed combines the mode with the level index divided by m_cntGame, so the
				// same pair always regenerates the same grid.
				int imageSelect = CGV.levelSelect / CGameMain.m_cntGame;
				cRand.SetRandSeed(CGV.modeSelect * 10000 + imageSelect);
				
				// For example, modeSelect 1 gives 8 - 3 + 1 = 6, a 6x6 board, while mode 4 uses
				// the full 8x8.
				wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
				hFinal = CGV.modeSelect == 4 ? MY : MY - 3 + CGV.modeSelect;
				
				// Centres the board horizontally and within a 660 px band starting at y 130; for 6
				// cells, y0 = (660 - 360)/2 + 130 = 280.
				int x0 = (CGV.wGame - space * wFinal) / 2;
				int y0 = (660 - space * hFinal) / 2 + 130;
				SetChildPos(picMainFrame, x0, y0);
				picMainFrame.fScaledX = wFinal * space / 4;
				picMainFrame.fScaledY = hFinal * space / 4;
				for (int y = 0; y < MY; y++)
				for (int x = 0; x < MX; x++)
				{
					// Cells outside the play area are set to -1 and hidden, along with their
					// preview cells.
					if (y >= hFinal || x >= wFinal)
					{
						aaData[y][x] = -1;
						aaPicBox[y][x].m_isShow = false;
						for (int c = 0; c < MC; c++)
						{
							aaaPicEnd[c][y][x].m_isShow = false;
						}
					}
					else
					{
						aaData[y][x] = 0;
						aaPicBox[y][x].m_isShow = true;
						for (int c = 0; c < MC; c++)
						{
							aaaPicEnd[c][y][x].m_isShow = true;
						}
					}
				}
				
				// Generate random walls until the empty regions form an acceptable set of pieces
				while (true)
				{
					for (int y = 0; y < hFinal; y++)
					for (int x = 0; x < wFinal; x++)
					{				
						aaData[y][x] = 0;
					}

					// The wall target is 16 plus Rand(16), taken from the MX by MY capacity rather
					// than from the playable size.
					cntBox = cRand.Rand(MX * MY / 4) + MX * MY / 4;
					
					// n1 counts consecutive rejected picks. Ten in a row ends placement early,
					// even if fewer than cntBox walls were placed.
					int n1 = 0;
					for (int i = 0; i < cntBox;)
					{
						if (n1 >= 10)
							break;
						
						int x1 = cRand.Rand(wFinal);
						int y1 = cRand.Rand(hFinal);

						Arrays.fill(neighborFlags, 0);
						
						// Each flag marks a side blocked by the board edge or an existing wall: 0
						// up, 1 left, 2 down, 3 right.
						if (y1 == 0
							|| aaData[y1 - 1][x1] == 1)
						{
							neighborFlags[0] = 1;
						}
						
						if (x1 == 0
							|| aaData[y1][x1 - 1] == 1)
						{
							neighborFlags[1] = 1;
						}
						
						if (y1 >= hFinal - 1
							|| aaData[y1 + 1][x1] == 1)
						{
							neighborFlags[2] = 1;
						}
						
						if (x1 >= wFinal - 1
							|| aaData[y1][x1 + 1] == 1)
						{
							neighborFlags[3] = 1;
						}

						// A cell blocked on three or four sides is rejected, and the rejection
						// counts as a miss.
						if (neighborFlags[0] + neighborFlags[1] + neighborFlags[2] + neighborFlags[3] >= 3)
						{
							n1++;
							continue;
						}

						// Corner cells are accepted only on a coin flip. A failed flip does not
						// count toward the ten-miss limit.
						if ((x1 == 0 || x1 == wFinal - 1)
							&& (y1 == 0 || y1 == hFinal - 1))
						{
							if (cRand.Rand(2) == 1)
							{
								i++;
								aaData[y1][x1] = 1;
								n1 = 0;
							}
							continue;
						}

						// A cell blocked on two opposite sides continues a line across the board
						// and is accepted.
						if ((neighborFlags[0] + neighborFlags[2] == 2
							|| neighborFlags[1] + neighborFlags[3] == 2))
						{
							i++;
							aaData[y1][x1] = 1;
							n1 = 0;
							continue;
						}

						// Two blocked sides that meet at a corner cause a rejection; zero or one
						// blocked side falls through to acceptance.
						if (neighborFlags[0] + neighborFlags[1] + neighborFlags[2] + neighborFlags[3] == 2)
						{
							n1++;
							continue;
						}
						
						i++;
						aaData[y1][x1] = 1;
						n1 = 0;
					}
					
					// Remove walls that are enclosed on three or more sides
					for (int y = 0; y < hFinal; y++)
					for (int x = 0; x < wFinal; x++)
					{
						// This is a single row-major pass, so a wall cleared here changes the
						// neighbour counts of cells scanned later.
						if (aaData[y][x] == 0) continue;

						Arrays.fill(neighborFlags, 0);
						
						if (y == 0
							|| aaData[y - 1][x] == 1)
						{
							neighborFlags[0] = 1;
						}
						
						if (x == 0
							|| aaData[y][x - 1] == 1)
						{
							neighborFlags[1] = 1;
						}
						
						if (y >= hFinal - 1
							|| aaData[y + 1][x] == 1)
						{
							neighborFlags[2] = 1;
						}
						
						if (x >= wFinal - 1
							|| aaData[y][x + 1] == 1)
						{
							neighborFlags[3] = 1;
						}

						if (neighborFlags[0] + neighborFlags[1] + neighborFlags[2] + neighborFlags[3] >= 3)
							aaData[y][x] = 0;
					}
					
					CheckData();
					
					// The region count must lie between wFinal - 2 and MC; on a 6-wide board that
					// is 4 to 12 pieces.
					if (cntEnd <= MC
						&& cntEnd >= wFinal - 2)
					{
						cFinal = cntEnd;
						int n = 0;
						int c0 = 0;
						// Pieces are checked in region order, and the loop stops at the first one
						// that has more than wFinal*3/2 cells (9 on a 6-wide board), is a single
						// cell, is at least wFinal-1 wide or is at least hFinal-1 tall. Two-cell
						// pieces are counted, and accepted pieces are copied with their header and
						// coordinate pairs.
						for (c0 = 0; c0 < cFinal; c0++)
						{
							if (wFinal * 3 / 2 < aaEnd[c0][0]) {break;};
							if (aaEnd[c0][0] == 1) break;
							
							if (aaEnd[c0][0] == 2)
								n++;
							
							if (aaEnd[c0][1] >= wFinal - 1) break;
							if (aaEnd[c0][2] >= hFinal - 1) break;
							
							for (int i = 0; i < aaEnd[c0][0] * 2 + 4; i++)
							{
								aaEnd0[c0][i] = aaEnd[c0][i];
							}
						}
						
						// Regenerates when there are more than two two-cell pieces or when the
						// loop stopped on a rejected piece.
						if (n > 2
							|| c0 < cFinal)
							continue;
					}
					else
					{
						continue;
					}
					
					// w0 sums the piece widths in pixels (14 per cell), and h0 tracks the tallest
					// piece in cells.
					int w0 = 0;
					int h0 = 0;
					for (int c = 0; c < MC; c++)
					{
						if (c < cFinal)
						{
							aPicEndFrame[c].fScaledX = (aaEnd0[c][1] * 14 + 2) / 4.0f;
							aPicEndFrame[c].fScaledY = (aaEnd0[c][2] * 14 + 2) / 4.0f;
							aPicEndFrame[c].m_isShow = true;
							for (int y = 0; y < MY; y++)
							for (int x = 0; x < MX; x++)
							{
								// Blanks every preview cell before marking this piece's cells, so
								// cells from an earlier attempt do not remain. Pairs are stored x
								// first, then y.
								aaaPicEnd[c][y][x].m_bmpArea = null;;
							}
							
							for (int i = 0; i < aaEnd0[c][0]; i++)
							{
								aaaPicEnd[c][aaEnd0[c][i * 2 + 4 + 1]][aaEnd0[c][i * 2 + 4 + 0]].m_bmpArea = bmpBox;
							}

							w0 += aaEnd0[c][1] * 14;
							if (h0 < aaEnd0[c][2])
								h0 = aaEnd0[c][2];
						}
						else
						{
							aPicEndFrame[c].m_isShow = false;
						}
					}
					
					// Regenerates when the pieces cannot fit across the screen with 13 px left on
					// each side.
					if (w0 >= CGV.wGame - 13 * 2) continue;
					
					picEndFrame0.fScaledX = CGV.wGame / 4;
					picEndFrame0.fScaledY = (h0 * 14 + 8) / 4;
					SetChildPos(picEndFrame0, 0, (120 - (h0 * 14 + 8)) / 2 + 80);
					// For example, with wGame 480 and pieces 2, 3 and 2 cells wide, w0 = 98, gap =
					// (480 - 98)/4 = 95 and x0 = (480 - (190 + 98))/2 = 96.
					int gap = (CGV.wGame - w0) / (cFinal + 1);
					x0 = (CGV.wGame - ((cFinal - 1) * gap + w0)) / 2;
					
					w0 = 0;
					// endOrder maps each display slot to a piece index. Each slot's x adds the gap
					// and the widths of the pieces already placed.
					CGV.SetArray(endOrder, cFinal, 0);
					CGV.RandArray(endOrder, cFinal, cRand);
					for (int c = 0; c < cFinal; c++)
					{
						picEndFrame0.SetChildPos(aPicEndFrame[endOrder[c]], gap * c + x0 + w0, 4);
						
						w0 += aaEnd0[endOrder[c]][1] * 14;
					}
					
					// The solution is kept in aaData0 and the player starts from an all-open
					// board. Returning false leaves m_flagDataRun at 200, so the next call takes
					// the finishing branch.
					CopyData(aaData0, aaData);

					for (int y = 0; y < hFinal; y++)
					for (int x = 0; x < wFinal; x++)
					{
						aaData[y][x] = 0;
					}

					return false;
				}
			}

			m_flagDataRun = 0;
			nowSave = -1;

			// cntBox still holds the open-cell count from the last CheckData on the solution, so
			// h*w - cntBox is the solution's wall count. The hint limit is half of that below mode
			// 4 and a third in mode 4; for example, a 6x6 board with 24 open cells has 12 walls,
			// giving 6.
			btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? (hFinal * wFinal - cntBox) / 2 : (hFinal * wFinal - cntBox) / 3);
			
			btnHelp.SetStart();
			UpdateData();
			SaveData();
			
			flagHelp = -1;
			anSelect[0] = -1;
			
			btnHelp.btnHelp.SetFlag(0);
			return true;
		}

		// Only the first call, while m_flagDataRun is 0, reaches here; it returns false so that
		// generation runs on the next call.
		super.SetData();

		m_flagDataRun = 1;

		SetData0();

		CGameMain.modeWin = 66;
		return false;
	}

	// Splits the empty cells into connected regions and stores each region's cells in aaEnd
	public void CheckData()
	{
		// Gives each open cell a unique label in row-major order and resets boxToRegion for that
		// label; walls get -1. cntBox ends as the number of open cells.
		cntBox = 0;
		for (int y = 0; y < hFinal; y++)
		for (int x = 0; x < wFinal; x++)
		{
			if (aaData[y][x] == 1)
			{
				aaCheck[y][x] = -1;
			}
			else
			{
				boxToRegion[cntBox] = -1;
				aaCheck[y][x] = cntBox++;
			}
		}

		// Spread the largest label through each connected region
		boolean isFind = true;
		// A sweep that changes nothing ends the loop, and at that point every cell of a connected
		// region holds that region's largest label.
		while (isFind)
		{
			isFind = false;
			for (int y = 0; y < hFinal; y++)
			for (int x = 0; x < wFinal; x++)
			{
				if (aaCheck[y][x] < 0) continue;
				
				if (y < hFinal - 1
					&& aaCheck[y + 1][x] > aaCheck[y][x])
				{
					aaCheck[y][x] = aaCheck[y + 1][x];
					isFind = true;
				}
				
				if (x < wFinal - 1
					&& aaCheck[y][x + 1] > aaCheck[y][x])
				{
					aaCheck[y][x] = aaCheck[y][x + 1];
					isFind = true;
				}

				if (x > 0
					&& aaCheck[y][x - 1] > aaCheck[y][x])
				{
					aaCheck[y][x] = aaCheck[y][x - 1];
					isFind = true;
				}

				if (y > 0
					&& aaCheck[y - 1][x] > aaCheck[y][x])
				{
					aaCheck[y][x] = aaCheck[y - 1][x];
					isFind = true;
				}
			}
		}
		
		// Regions are numbered in order of first appearance in the row-major scan. The first cell
		// found has the region's smallest y but not always its smallest x, so both minimums keep
		// updating.
		cntEnd = 0;
		for (int y = 0; y < hFinal; y++)
		for (int x = 0; x < wFinal; x++)
		{
			if (aaCheck[y][x] < 0) continue;
			
			if (boxToRegion[aaCheck[y][x]] == -1)
			{
				boxToRegion[aaCheck[y][x]] = cntEnd++;
				aaEnd[boxToRegion[aaCheck[y][x]]][0] = 0;
				aaEndXY0[boxToRegion[aaCheck[y][x]]][0] = x;
				aaEndXY0[boxToRegion[aaCheck[y][x]]][1] = y;
			}
			
			if (x < aaEndXY0[boxToRegion[aaCheck[y][x]]][0])
				aaEndXY0[boxToRegion[aaCheck[y][x]]][0] = x;
			if (y < aaEndXY0[boxToRegion[aaCheck[y][x]]][1])
				aaEndXY0[boxToRegion[aaCheck[y][x]]][1] = y;

			// Cells are appended as x,y pairs from index 4 in row-major order. That shared
			// ordering lets UpdateData compare shapes pair by pair.
			aaEnd[boxToRegion[aaCheck[y][x]]][aaEnd[boxToRegion[aaCheck[y][x]]][0] * 2 + 4 + 0] = x;
			aaEnd[boxToRegion[aaCheck[y][x]]][aaEnd[boxToRegion[aaCheck[y][x]]][0] * 2 + 4 + 1] = y;
			aaEnd[boxToRegion[aaCheck[y][x]]][0]++;
		}
		
		// Make cell coordinates relative to the region's top-left and store its width and height
		for (int i = 0; i < cntEnd; i++)
		{
			int x = 0;
			int y = 0;
			for (int j = 0; j < aaEnd[i][0]; j++)
			{
				aaEnd[i][j * 2 + 4 + 0] -= aaEndXY0[i][0];
				aaEnd[i][j * 2 + 4 + 1] -= aaEndXY0[i][1];
				// Width and height are the largest offset plus one; cells at x 0 through 2 give a
				// width of 3.
				if (x < aaEnd[i][j * 2 + 4 + 0] + 1)
					x = aaEnd[i][j * 2 + 4 + 0] + 1;
				if (y < aaEnd[i][j * 2 + 4 + 1] + 1)
					y = aaEnd[i][j * 2 + 4 + 1] + 1;
			}
			aaEnd[i][1] = x;
			aaEnd[i][2] = y;
		}
	}

	/**
	 * Copies only the playable wFinal by hFinal area and leaves the cells beyond it untouched.
	 */
	public void CopyData(int aa[][], int bb[][])
	{
		for (int y = 0; y < hFinal; y++)
		for (int x = 0; x < wFinal; x++)
		{
			aa[y][x] = bb[y][x];
		}
	}

	boolean isNewData;
	int[] anSelect = new int[2];
	/**
	 * Keeps an undo ring of 1000 slots. nowSave counts the saves, the slot is nowSave % 1000, and
	 * minSave is the oldest index still held; after 1200 saves, nowSave is 1199 and minSave is
	 * 200. btnPre gets flag 2 when no earlier state remains.
	 */
	public void SaveData()
	{
		isNewData = false;
		
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		
		int n = nowSave % 1000;
		CopyData(aaaSave[n], aaData);

		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	public void LoadData(int n)
	{
		// Undoing past the oldest held state reloads that oldest state instead.
		if (n < minSave) n = minSave;
		nowSave = n;
		n %= 1000;
		CopyData(aaData, aaaSave[n]);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	/**
	 * Repaints open and wall cells, recomputes the regions, and then colours every region that
	 * matches a target piece.
	 */
	public void UpdateData()
	{
		for (int y = 0; y < hFinal; y++)
		for (int x = 0; x < wFinal; x++)
		{
			if (aaData[y][x] == 0)
				aaPicBox[y][x].m_bmpArea = bmpBox;
			else
				aaPicBox[y][x].m_bmpArea = bmpFrame;
		}

		CheckData();
		
		for (int i = 0; i < cFinal; i++)
		{
			aaEnd0[i][3] = 0;
		}
		for (int i1 = 0; i1 < cntEnd; i1++)
		{
			aaEnd[i1][3] = 0;
		}
		
		// Match each target piece against the current regions
		int n1 = 0;
		// Each target takes the first unclaimed region with the same cell count and identical
		// pairs. The claim flag in [3] means two identical targets need two separate regions.
		// Matched cells are painted bmpColor on both the board and the preview.
		for (int i = 0; i < cFinal; i++)
		{
			int i1 = 0;
			for (i1 = 0; i1 < cntEnd; i1++)
			{
				if (aaEnd[i1][3] == 1) continue;
				if (aaEnd0[i][0] != aaEnd[i1][0]) continue;
				
				int j;
				for (j = 0; j < aaEnd[i1][0]; j++)
				{
					if (aaEnd0[i][j * 2 + 4 + 0] != aaEnd[i1][j * 2 + 4 + 0]) break;
					if (aaEnd0[i][j * 2 + 4 + 1] != aaEnd[i1][j * 2 + 4 + 1]) break;
				}
				if (j >= aaEnd[i1][0])
				{
					aaEnd0[i][3] = 1;
					aaEnd[i1][3] = 1;
					for (j = 0; j < aaEnd[i1][0]; j++)
					{
						aaPicBox[aaEndXY0[i1][1] + aaEnd[i1][j * 2 + 4 + 1]][aaEndXY0[i1][0] + aaEnd[i1][j * 2 + 4 + 0]].m_bmpArea = bmpColor;
						aaaPicEnd[i][aaEnd0[i][j * 2 + 4 + 1]][aaEnd0[i][j * 2 + 4 + 0]].m_bmpArea = bmpColor;
					}
					break;
				}
			}
			if (aaEnd0[i][3] == 1) continue;

			// Any unmatched target makes n1 nonzero, which blocks the win, and its preview cells
			// revert to bmpBox.
			n1 = 1000;

			for (i1 = 0; i1 < aaEnd0[i][0]; i1++)
			{
				aaaPicEnd[i][aaEnd0[i][i1 * 2 + 4 + 1]][aaEnd0[i][i1 * 2 + 4 + 0]].m_bmpArea = bmpBox;
			}
		}
		
		// A win counts only in play state 100. The final board is saved and the state moves to
		// 10000.
		if (m_flagMain == 100
			&& n1 == 0)
		{
			anSelect[0] = -1;
			SaveData();
				
			m_flagNext = 10000;
		}
	}

	int m_timePlayPre = -1;

	/**
	 * On a state change, applies the new state's timeout and restarts m_ctimeFlag from 0: state 1
	 * waits 100, state 100 effectively waits indefinitely, state 200 waits 333, and state 10000
	 * waits 100 and sets CGameMain.m_flagNext to 9999.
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
					btnHelp.btnHelp.SetFlag(0);
					break;
				case 200:
					m_timeFlag = 333;
					break;
				case 10000:
					SetData0();

					m_timeFlag = 100;
					
					CGameMain.m_flagNext = 9999;
					
					btnHelp.btnHelp.SetFlag(2);
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Acts only once the state is settled and its timer has reached m_timeFlag. States 1 and 200
	 * lead to play state 100 (200 also refreshes the board), and state 10000 leads to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain != m_flagNext) return;
		
		int n = m_ctimeFlag.Get();
		if (n != m_timeFlag) return;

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
	public void OnPaint(Point ptOff) 
	{
		// While hint level 0 is shown, the board is refilled each time the 500 tick timer expires.
		if (flagHelp == 0
			&& ctimeHelp0.Get() == ctimeHelp0.GetSetTime())
		{
			SetHelp0();
		}
		// Timer runs before UpdateFlag, so a transition it requests is applied in the same frame
		// before drawing.
		Timer();
		UpdateFlag();
		
		super.OnPaint(ptOff);
	}
	
	CTimeHW ctimeHelp0 = new CTimeHW();
	/**
	 * Restarts the 500 tick timer, fills every playable cell with a random 0 or 1, and refreshes;
	 * the real board waits in aaData2.
	 */
	public void SetHelp0()
	{
		ctimeHelp0.Set(0, 500);
		for (int y = 0; y < hFinal; y++)
		for (int x = 0; x < wFinal; x++)
		{
			if (aaData0[y][x] < 0) continue;
			aaData[y][x] = CGV.Rand(2);
		}
		
		UpdateData();
	}

	@Override
	public void OnMessage(Point ptOff, int Event, int x, int y)
	{
		if (m_flagMain <= 0) return;
		
		super.OnMessage(ptOff, Event, x, y);
		
		// While a hint is shown, Event -1 ends it and restores the board from aaData2.
		if (flagHelp >= 0
			&& Event == -1)
		{
			flagHelp = -1;
			SetData0();
			CopyData(aaData, aaData2);
			UpdateData();
		}
		else if (flagHelp < 0
			&& btnHelp.isShowHelp)
		{
			// Starting a hint saves the board to aaData2. Level 0 runs the random animation;
			// higher levels show the first m_nowHelp solution walls in row-major order and leave
			// every other cell open.
			flagHelp = btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2, aaData);
			
			if (flagHelp == 0)
			{
				SetHelp0();
			}
			else
			{
				int n1 = 0;
				for (int y1 = 0; y1 < hFinal; y1++)
				for (int x1 = 0; x1 < wFinal; x1++)
				{
					if (aaData0[y1][x1] < 0) continue;
					if (aaData0[y1][x1] > 0)
					{
						if (n1 < btnHelp.m_nowHelp)
						{
							n1++;
							aaData[y1][x1] = 1;
						}
						else
						{
							aaData[y1][x1] = 0;
						}
					}
					else
					{
						aaData[y1][x1] = 0;
					}
				}
				UpdateData();
			}
		}
		else if (CGV.IsMouseDown(btnPre))
		{
			// Undo steps back one saved state and forces play state 100 both here and in
			// CGameMain.
			SetData0();
			anSelect[0] = -1;
			LoadData(nowSave - 1);
			
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
		}
		else if (flagHelp < 0
			&& m_flagMain == 100)
		{
			if (Event == 2
				|| Event == 1)
			{
				// Shifts the point into main-frame coordinates, where each playable cell is a
				// space-pixel square.
				ptOff.x -= picMainFrame.m_ptPos.x;
				ptOff.y -= picMainFrame.m_ptPos.y;
				for (int y1 = 0; y1 < hFinal; y1++)
				for (int x1 = 0; x1 < wFinal; x1++)
				{
					if (aaData[y1][x1] < 0) continue;
					
					if (CGV.IsInRect2(ptOff.x, ptOff.y, space * x1, space * y1, space, space)) 
					{
						// anSelect remembers the last toggled cell, so a drag toggles each newly
						// entered cell once and staying on the same cell does nothing.
						if (x1 == anSelect[0]
							&& y1 == anSelect[1]) 
						{
						}
						else
						{
							anSelect[0] = x1;
							anSelect[1] = y1;

							isNewData = true;
							aaData[y1][x1] = aaData[y1][x1] > 0 ? 0 : 1;

							UpdateData();
						}
						return;
					}
				}
			}
			else if (Event == -1)
			{
				// Event -1 ends the stroke, and an undo step is saved only if a cell was toggled.
				if (anSelect[0] >= 0)
				{
					anSelect[0] = -1;
					if (isNewData)
						SaveData();
					UpdateData();
				}
			}
		}
	}

	Bitmap bmpFrame;
	Bitmap bmpBox;
	Bitmap bmpColor;

	CUiPic picMainFrame;
	CUiPic picEndFrame0;

	CUiPic[] aPicEndFrame = new CUiPic[MC];
	CUiPic[][][] aaaPicEnd = new CUiPic[MC][MY][MX];
	CUiPic[][] aaPicBox = new CUiPic[MY][MX];

	/**
	 * aaData is the current board (-1 outside, 0 open, 1 wall), aaData2 holds it during a hint,
	 * and aaData0 is the generated solution.
	 */
	int[][] aaData = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];
	int[][] aaData0 = new int[MY][MX];
	int[][][] aaaSave = new int[1000][MY][MX];

	/**
	 * Holds -1 when no hint is shown; otherwise it holds the hint level being displayed.
	 */
	int flagHelp;
	int nowSave;
	int minSave;
	int wFinal;
	int hFinal;
	int cFinal;
	int[] neighborFlags = new int[8];
	int[] endOrder = new int[MC];

	// Per piece: [0] cell count, [1] width, [2] height, [3] matched flag, then x/y pairs
	int[][] aaEnd0 = new int[MC][MY * MX * 2 + 3 + 1];
	
	/**
	 * Uses the same layout as aaEnd0, but for the regions found by CheckData. aaEndXY0 holds each
	 * region's top-left position on the board.
	 */
	int[][] aaEnd = new int[32][MY * MX * 2 + 3 + 1];
	int[][] aaEndXY0 = new int[32][2];
	
	/**
	 * aaCheck holds each cell's region label, or -1 for a wall. boxToRegion maps a label to its
	 * region number and holds -1 until that label is seen; its 70 entries cover the 64 cells.
	 */
	int[][] aaCheck = new int[MY][MX];
	int[] boxToRegion = new int[70];
	
	/**
	 * cntBox is the wall target during placement and later the open-cell count from CheckData;
	 * cntEnd is the number of regions found.
	 */
	int cntBox;
	int cntEnd;
}
