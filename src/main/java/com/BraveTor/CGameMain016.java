/*
 * Runs one grid-filling puzzle screen. A seeded level generator (m_cData) builds a hole of
 * wFinal×hFinal cells and a set of answer boxes, DrawHole paints the hole once into an off-screen
 * bitmap, and the player drags menu buttons onto empty cells. SetData is called repeatedly until
 * it returns true, doing the setup over two calls; OnPaint then drives each frame by syncing help,
 * running Timer and UpdateFlag, and drawing the dragged box on top. OnMessage turns press, move
 * and release into selection, hover cell and placement. PutBox writes the answer index into
 * m_aaData and grows it along rays until blocked, and CheckFinish then decides victory or failure.
 * Each placement snapshots m_aaData into m_aaaSaveData at slot m_nowBox so btnPre can step back
 * with LoadData.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.nio.IntBuffer;

public class CGameMain016 extends CGameMainBase
{
	/**
	 * Largest grid width in cells; arrays indexed [y][x] use it for x, and it also caps the number
	 * of boxes and save slots.
	 */
	int		MX = 8;
	/**
	 * Largest grid height in cells, the y bound of m_aaData and m_aaEffBox.
	 */
	int		MY = 9;
	/**
	 * Side of one grid cell and of one box button in pixels; DrawHole splits it into 3×3 tile
	 * spots of 20 pixels.
	 */
	int		m_spaceBox = 60;
	/**
	 * Hole tiles sit at indices 1 to 13; index 0 stays null, which is why the pixel-copy loop in
	 * the constructor starts at 1.
	 */
	Bitmap abmpHole[] = new Bitmap[14];
	int	_wHoleBmp;
	int	_hHoleBmp;
	Point	m_ptHole = new Point();
	int		m_aIdxBmpBox[] = new int[MX];//box bitmap random
	/**
	 * Off-screen picture of the whole hole, 480×540 pixels (60×8 by 60×9), shown through m_picHole
	 * and recomposed by DrawHole for each level.
	 */
	Bitmap	m_bmpHole;

	/**
	 * The eight box faces; m_aIdxBmpBox picks which face each menu button gets.
	 */
	Bitmap	m_aBmpBox[] = new Bitmap[MX];
	/**
	 * Red overlay that CheckFinish flashes on cells still empty at failure; the white one marks
	 * the dragged copy under the finger.
	 */
	Bitmap	m_bmpBoxRed = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap	m_bmpBoxWhite = ImageHW.GetBmp(R.drawable.square_white);

	/**
	 * Arrow overlays indexed by an answer's entries 2 to 5 (grow count, direction type, two turn
	 * values); SetData looks up each button's arrow here, so those values must stay below 5, 6, 4
	 * and 3.
	 */
	Bitmap	m_aaaaBmpArrow[][][][];

	/**
	 * Level generator; its wFinal, hFinal, cntBoxFinal, aaData and aaAnswer define the current
	 * puzzle, and the loops below are bounded by them rather than by MX and MY.
	 */
	CGameData016	m_cData;

	/**
	 * Parent of every cell effect, button and placed-arrow effect, so SetHelp can hide or show the
	 * whole play area by toggling its m_isShow.
	 */
	CUiBase	m_uibAllBox;
	/**
	 * One effect per grid cell showing the box that fills it; its position is also the cell's
	 * screen position used for hit tests and animations.
	 */
	CUiEffect	m_aaEffBox[][];	//[y][x]
	/**
	 * Arrow drawn on the cell where each button's box was put, indexed by button.
	 */
	CUiEffect	m_aEffArrow[];	//[idx]
	CUiEffect	m_aaEffHelp[][];//[idx][0 img, 1 arrow, 2 bg, 3 bgarrow]
	/**
	 * Fly-in animation for the automatically placed last box set up in OnMessage.
	 */
	CUiEffect	m_aEffLast[];	//[0 img, 1 arrow, 2 bg]
	/**
	 * Menu buttons, one per box; only the first cntBoxFinal are enabled for a level.
	 */
	CUiButton	m_aBtnBox[];
	CUiPic		m_aPicArrow[];
	/**
	 * Shuffled map from button index to answer index in aaAnswer; m_aIdxAnswerToBox is its
	 * inverse, so m_aIdxAnswerToBox[m_aIdxBoxToAnswer[b]] equals b.
	 */
	int		m_aIdxBoxToAnswer[];
	int		m_aIdxAnswerToBox[];

	CUiEmpty	empBack;
	/**
	 * Shows m_bmpHole; SetData moves it so the grid is centered.
	 */
	CUiPic	m_picHole;
	CGameHelp btnHelp;
	/**
	 * Step-back button; SaveData and LoadData set its flag to 0 when m_nowBox is above 0 and to 2
	 * at the first slot.
	 */
	CUiButton	btnPre;

	//game data
	int m_nowBox;
	/**
	 * Live grid: -2 outside the hole, -1 an empty hole cell, 0 or more the answer index of the box
	 * filling it.
	 */
	int	m_aaData[][];// the hole data
	/**
	 * Row m_nowBox holds the grid after that many placements; slot 0 is the untouched level.
	 */
	int	m_aaaSaveData[][][];// the save data [box][h][w]
	/**
	 * Per save slot, 1 for each button still shown at that point, 0 otherwise.
	 */
	int m_aaSaveBox[][];// save box is active
	/**
	 * Pixel buffers: 1 to 13 hold the hole tiles, 14 the hole image being composed.
	 */
	IntBuffer		m_aIntBuf[];
	/**
	 * Horizontal gap between menu buttons, computed in SetData and reused as the touch margin
	 * around buttons.
	 */
	int m_spaceBtnBox;

	int m_timePlayPre;
	int m_anPutLast[];//[idxBtn, xHole, yHole]

	/**
	 * Ints per pixel row of a tile and of the hole image (getRowBytes / 4 for 4-byte pixels);
	 * DrawHole uses these as strides to locate pixels in the buffers.
	 */
	int _wRowBytes4Src;
	int _wRowBytes4Dst;
	/**
	 * Tile and hole sizes in pixels, cached for the clipping in DrawHole.
	 */
	int _wHoleSrc;
	int _wHoleDst;
	int _hHoleSrc;
	int _hHoleDst;

	/**
	 * Builds every widget and loads every bitmap once; SetData only repositions and refills them
	 * per level.
	 */
	public CGameMain016()
	{
		super();

		m_aaaaBmpArrow = new Bitmap[5][6][4][3];
		m_cData = new CGameData016();
		m_uibAllBox = new CUiBase();
		m_aaEffBox = new CUiEffect[MY][MX];
		m_aEffArrow = new CUiEffect[MX];
		m_aaEffHelp = new CUiEffect[MX][4];
		m_aEffLast = new CUiEffect[3];
		m_aBtnBox = new CUiButton[MX];
		m_aPicArrow = new CUiPic[MX];
		m_aIdxBoxToAnswer = new int[MX];
		m_aIdxAnswerToBox = new int[MX];
		empBack = new CUiEmpty(CGV.wGame, CGV.hGame);
		m_picHole = new CUiPic(-1);
		btnHelp = new CGameHelp();
		btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		m_nowBox = 0;
		m_aaData = new int[MY][MX];
		m_aaaSaveData = new int[MX][MY][MX];
		m_aaSaveBox = new int[MX][MX];
		// 15 slots: 0 unused, 1 to 13 for tiles, 14 for DrawHole's destination.
		m_aIntBuf = new IntBuffer[15];
		m_spaceBtnBox = 0;
		m_timePlayPre = -1;
		m_anPutLast = new int[3];
		_aaHelp0 = new int[10][2];
		ctimeHelp0 = new CTimeHW();
		m_isShowHelp = false;
		cntShowHelp = 0;
		m_nSelectBox = -1;
		m_ptBoxMove = new Point();
		m_ptTouchSpace = new Point();
		m_ptMessageSave = new Point();
		cntTestLast = 0;
		// Room for every cell of the largest grid, the most empty cells the last-box search can
		// collect.
		aaTestLast = new int[MX*MY][2];
		cntGrow = 0;
		// Rows of [x, y, direction, turn code, turned flag] for PutBox's growth rays; 8 rows leave
		// room for rays added by split turns.
		aaGrow = new int[8][5];
		m_timeEffectEnd = 0;
		m_picBack.SetBmp(R.drawable.back000);
		m_bmpHole = ImageHW.CreateBmp(m_spaceBox * MX, m_spaceBox * MY);
		Add(m_picHole, 0, 0);
		m_picHole.m_bmpArea = m_bmpHole;
		m_aBmpBox[0] = ImageHW.GetBmp(R.drawable.square_1b);
		m_aBmpBox[1] = ImageHW.GetBmp(R.drawable.square_2b);
		m_aBmpBox[2] = ImageHW.GetBmp(R.drawable.square_3b);
		m_aBmpBox[3] = ImageHW.GetBmp(R.drawable.square_4b);
		m_aBmpBox[4] = ImageHW.GetBmp(R.drawable.square_5b);
		m_aBmpBox[5] = ImageHW.GetBmp(R.drawable.square_12b);
		m_aBmpBox[6] = ImageHW.GetBmp(R.drawable.square_8b);
		m_aBmpBox[7] = ImageHW.GetBmp(R.drawable.square_9b);
		abmpHole[1] = ImageHW.GetBmp(R.drawable.square_hole_7);
		abmpHole[2] = ImageHW.GetBmp(R.drawable.square_hole_8);
		abmpHole[3] = ImageHW.GetBmp(R.drawable.square_hole_9);
		abmpHole[4] = ImageHW.GetBmp(R.drawable.square_hole_4);
		abmpHole[5] = ImageHW.GetBmp(R.drawable.square_hole_5);
		abmpHole[6] = ImageHW.GetBmp(R.drawable.square_hole_6);
		abmpHole[7] = ImageHW.GetBmp(R.drawable.square_hole_1);
		abmpHole[8] = ImageHW.GetBmp(R.drawable.square_hole_2);
		abmpHole[9] = ImageHW.GetBmp(R.drawable.square_hole_3);
		abmpHole[10] = ImageHW.GetBmp(R.drawable.square_hole_x7);
		abmpHole[11] = ImageHW.GetBmp(R.drawable.square_hole_x1);
		abmpHole[12] = ImageHW.GetBmp(R.drawable.square_hole_x3);
		abmpHole[13] = ImageHW.GetBmp(R.drawable.square_hole_x9);
		// Strides and sizes are taken from tile 13, so every other tile must be no larger, or
		// copyPixelsToBuffer throws on the undersized buffer.
		_wRowBytes4Src = abmpHole[13].getRowBytes()/4;
		_wRowBytes4Dst = m_bmpHole.getRowBytes()/4;
		_wHoleSrc = abmpHole[13].getWidth();
		_wHoleDst = m_bmpHole.getWidth();
		_hHoleSrc = abmpHole[13].getHeight();
		_hHoleDst = m_bmpHole.getHeight();
		for(int i = 1; i < 14; ++i)
		{
			// Each tile is copied once into an array-backed IntBuffer so DrawHole can blend
			// through array() without reading the bitmaps again.
			m_aIntBuf[i] = IntBuffer.allocate(_wRowBytes4Src * _hHoleSrc);
			abmpHole[i].copyPixelsToBuffer(m_aIntBuf[i]);
		}
		m_aaaaBmpArrow[0][0][0][0] = ImageHW.GetBmp(-1);
		// Grow count 1 uses [direction 0..3][turn 0..3]; count 2 uses types 0..3 without turns and
		// types 4 and 5 with two turn values each 0..2; count 3 uses types 0..3; count 4 has one
		// entry.
		m_aaaaBmpArrow[1][0][0][0] = ImageHW.GetBmp(R.drawable.arrow1000);
		m_aaaaBmpArrow[1][0][1][0] = ImageHW.GetBmp(R.drawable.arrow1010);
		m_aaaaBmpArrow[1][0][2][0] = ImageHW.GetBmp(R.drawable.arrow1020);
		m_aaaaBmpArrow[1][0][3][0] = ImageHW.GetBmp(R.drawable.arrow1030);
		m_aaaaBmpArrow[1][1][0][0] = ImageHW.GetBmp(R.drawable.arrow1100);
		m_aaaaBmpArrow[1][1][1][0] = ImageHW.GetBmp(R.drawable.arrow1110);
		m_aaaaBmpArrow[1][1][2][0] = ImageHW.GetBmp(R.drawable.arrow1120);
		m_aaaaBmpArrow[1][1][3][0] = ImageHW.GetBmp(R.drawable.arrow1130);
		m_aaaaBmpArrow[1][2][0][0] = ImageHW.GetBmp(R.drawable.arrow1200);
		m_aaaaBmpArrow[1][2][1][0] = ImageHW.GetBmp(R.drawable.arrow1210);
		m_aaaaBmpArrow[1][2][2][0] = ImageHW.GetBmp(R.drawable.arrow1220);
		m_aaaaBmpArrow[1][2][3][0] = ImageHW.GetBmp(R.drawable.arrow1230);
		m_aaaaBmpArrow[1][3][0][0] = ImageHW.GetBmp(R.drawable.arrow1300);
		m_aaaaBmpArrow[1][3][1][0] = ImageHW.GetBmp(R.drawable.arrow1310);
		m_aaaaBmpArrow[1][3][2][0] = ImageHW.GetBmp(R.drawable.arrow1320);
		m_aaaaBmpArrow[1][3][3][0] = ImageHW.GetBmp(R.drawable.arrow1330);
		m_aaaaBmpArrow[2][0][0][0] = ImageHW.GetBmp(R.drawable.arrow2000);
		m_aaaaBmpArrow[2][1][0][0] = ImageHW.GetBmp(R.drawable.arrow2100);
		m_aaaaBmpArrow[2][2][0][0] = ImageHW.GetBmp(R.drawable.arrow2200);
		m_aaaaBmpArrow[2][3][0][0] = ImageHW.GetBmp(R.drawable.arrow2300);
		m_aaaaBmpArrow[2][4][0][0] = ImageHW.GetBmp(R.drawable.arrow2400);
		m_aaaaBmpArrow[2][4][0][1] = ImageHW.GetBmp(R.drawable.arrow2401);
		m_aaaaBmpArrow[2][4][0][2] = ImageHW.GetBmp(R.drawable.arrow2402);
		m_aaaaBmpArrow[2][4][1][0] = ImageHW.GetBmp(R.drawable.arrow2410);
		m_aaaaBmpArrow[2][4][1][1] = ImageHW.GetBmp(R.drawable.arrow2411);
		m_aaaaBmpArrow[2][4][1][2] = ImageHW.GetBmp(R.drawable.arrow2412);
		m_aaaaBmpArrow[2][4][2][0] = ImageHW.GetBmp(R.drawable.arrow2420);
		m_aaaaBmpArrow[2][4][2][1] = ImageHW.GetBmp(R.drawable.arrow2421);
		m_aaaaBmpArrow[2][4][2][2] = ImageHW.GetBmp(R.drawable.arrow2422);
		m_aaaaBmpArrow[2][5][0][0] = ImageHW.GetBmp(R.drawable.arrow2500);
		m_aaaaBmpArrow[2][5][0][1] = ImageHW.GetBmp(R.drawable.arrow2501);
		m_aaaaBmpArrow[2][5][0][2] = ImageHW.GetBmp(R.drawable.arrow2502);
		m_aaaaBmpArrow[2][5][1][0] = ImageHW.GetBmp(R.drawable.arrow2510);
		m_aaaaBmpArrow[2][5][1][1] = ImageHW.GetBmp(R.drawable.arrow2511);
		m_aaaaBmpArrow[2][5][1][2] = ImageHW.GetBmp(R.drawable.arrow2512);
		m_aaaaBmpArrow[2][5][2][0] = ImageHW.GetBmp(R.drawable.arrow2520);
		m_aaaaBmpArrow[2][5][2][1] = ImageHW.GetBmp(R.drawable.arrow2521);
		m_aaaaBmpArrow[2][5][2][2] = ImageHW.GetBmp(R.drawable.arrow2522);
		m_aaaaBmpArrow[3][0][0][0] = ImageHW.GetBmp(R.drawable.arrow3000);
		m_aaaaBmpArrow[3][1][0][0] = ImageHW.GetBmp(R.drawable.arrow3100);
		m_aaaaBmpArrow[3][2][0][0] = ImageHW.GetBmp(R.drawable.arrow3200);
		m_aaaaBmpArrow[3][3][0][0] = ImageHW.GetBmp(R.drawable.arrow3300);
		m_aaaaBmpArrow[4][0][0][0] = ImageHW.GetBmp(R.drawable.arrow4000);

		Add(m_cTitle, 89, 5);
		Add(empBack, 0, 0); // empty no touch
		Add(m_uibAllBox, 0, 0);
		// Cell effects go into m_uibAllBox first, then the buttons with their arrow pictures as
		// children, then the placed-arrow effects.
		for(int y = 0; y < MY; ++y)
		for(int x = 0; x < MX; ++x)
		{
			m_aaEffBox[y][x] = new CUiEffect();
			m_uibAllBox.Add(m_aaEffBox[y][x], 0, 0);
		}
		for(int i = 0; i < MX; ++i)
		{
			m_aBtnBox[i] = new CUiButton(R.drawable.square_1, R.drawable.square_1, -1, false, false);
			m_uibAllBox.Add(m_aBtnBox[i], 0, 0);
			m_aPicArrow[i] = new CUiPic(-1);
			m_aBtnBox[i].Add(m_aPicArrow[i], 0, 0);
		}
		for(int i = 0; i < MX; ++i)
		{
			m_aEffArrow[i] = new CUiEffect();
			m_uibAllBox.Add(m_aEffArrow[i], 0, 0);
			for(int j = 0; j < 4; ++j)
			{
				m_aaEffHelp[i][j] = new CUiEffect();
				// Help and last-box effects are added to the screen rather than to m_uibAllBox, so
				// they are outside the group SetHelp toggles.
				Add(m_aaEffHelp[i][j], 0, 0);
			}
		}
		for(int i = 0; i < 3; ++i)
		{
			m_aEffLast[i] = new CUiEffect();
			Add(m_aEffLast[i], 0, 0);
		}

		Add(btnHelp, 2, 5);
		Add(btnPre, 392, 5);
	}

	/**
	 * Two-step setup driven by m_flagDataRun: the first call runs the base setup, the second
	 * builds the level and moves to 20, and later calls return true. A false result means the
	 * caller should call again.
	 */
	@Override
	public boolean SetData()
	{
		if(m_flagDataRun == 0)
		{
			m_flagDataRun = 10;
			super.SetData();
			m_uibAllBox.m_isShow = true;
		}
		else if(m_flagDataRun == 10)
		{
			int i;
			// Clears leftover help, last-box and placed-arrow effects from a previous level.
			for(i = 0; i < 3; ++i)		m_aEffLast[i].m_isShow = false;
			for(i = 0; i < MX; ++i)
			{
				for(int j = 0; j < 4; ++j)	m_aaEffHelp[i][j].m_isShow = false;
				m_aEffArrow[i].m_isShow = false;
			}
// level setdata
			boolean isNeedReSetData = true;
			int nReSetData = 0;

			int lv = CGV.levelSelect / CGameMain.m_cntGame;
			while(isNeedReSetData)
			{
				isNeedReSetData = false;
				// The seed depends only on level, mode and retry count, so a level comes out the
				// same each time; e.g. lv 3, mode 2, first pass: 132342 + 3 + 20000 + 0 = 152345.
				m_cData.SetRandSeed(132342 + lv + 10000 * CGV.modeSelect + 100000 * (nReSetData++));
				int w, h, boxs;

				// Mode picks grid size and box count: 0 is 5×6 with 3 boxes, 1 is 6×7 with 42 / 9
				// = 4 plus Rand(2), 2 is 7×8 with 6, 3 is 8×9 with 8, and other modes take 7 plus
				// Rand(2) per side with one box per 9 cells.
				switch(CGV.modeSelect)
				{
				case 0:
					w = 5;
					h = 6;
					boxs = 3;
					break;
				case 1:
					w = MX - 2;
					h = MY - 2;
					boxs = w * h / 9 + m_cData.Rand(2);
					break;
				case 2:
					w = MX - 1;
					h = MY - 1;
					boxs = w * h / 9;
					break;
				case 3:
					w = MX;
					h = MY;
					boxs = w * h / 9;
					break;
				default:
					w = MX - 1 + m_cData.Rand(2);
					h = MY - 1 + m_cData.Rand(2);
					boxs = w * h / 9;
					break;
				}
				// Everything after this reads wFinal, hFinal and cntBoxFinal from m_cData, not w,
				// h and boxs.
				m_cData.GetData(w, h, boxs);

			}

			//box bitmap random
			for(i = 0; i < m_aIdxBmpBox.length; ++i)
			{
				m_aIdxBmpBox[i] = i;
			}
			// Swap shuffle of face indices driven by the seeded generator, so the faces follow the
			// level's seed as well.
			for(i = 0; i < m_aIdxBmpBox.length; ++i)
			{
				int n = m_cData.Rand(m_aIdxBmpBox.length);
				if(i == n) continue;
				int t = m_aIdxBmpBox[i];
				m_aIdxBmpBox[i] = m_aIdxBmpBox[n];
				m_aIdxBmpBox[n] = t;
			}
			// The hole image depends only on m_cData.aaData, so it is drawn once here.
			DrawHole();
			// set data box, hole, all box
			int x0 = (MX - m_cData.wFinal) * m_spaceBox / 2;
			int y0 = (MY - m_cData.hFinal) * m_spaceBox / 2 + 80;
			SetChildPos(m_picHole, x0, y0);
			for(int y = 0; y < MY; ++y)
			for(int x = 0; x < MX; ++x)
			{
				// Cells outside the hole become -2 so IsDataEmpty and the hover check reject them;
				// the whole MX×MY array is reset so nothing from a larger previous grid remains.
				m_aaData[y][x] = m_cData.aaData[y][x] == -1 ? -2 : -1;
				m_aaEffBox[y][x].m_isShow = false;
				m_uibAllBox.SetChildPos(m_aaEffBox[y][x], x0 + x * m_spaceBox, y0 + y * m_spaceBox);
			}
			// set menu
			for(i = 0; i < m_cData.cntBoxFinal; ++i)	m_aIdxBoxToAnswer[i] = i;
			for(i = 0; i < m_cData.cntBoxFinal; ++i)
			{
				int n = m_cData.Rand(m_cData.cntBoxFinal);
				if(i == n) continue;
				int t = m_aIdxBoxToAnswer[i];
				m_aIdxBoxToAnswer[i] = m_aIdxBoxToAnswer[n];
				m_aIdxBoxToAnswer[n] = t;
			}
			for(i = 0; i < m_cData.cntBoxFinal; ++i)
			{
				m_aIdxAnswerToBox[m_aIdxBoxToAnswer[i]] = i;
			}
			int n;
			int space = 60;

			// A full set of MX boxes gets no gap; otherwise the free width is split into
			// cntBoxFinal + 1 equal gaps, e.g. a 480-pixel width with 6 boxes gives (480 - 360) /
			// 7 = 17.
			if(m_cData.cntBoxFinal == MX)	n = 0;
			else n = (CGV.wGame - space * m_cData.cntBoxFinal) / (m_cData.cntBoxFinal+1);
			int x;
			for(x = 0; x < m_cData.cntBoxFinal; ++x)
			{
				m_aBtnBox[x].m_aBmp[0] = m_aBmpBox[m_aIdxBmpBox[x]];
				m_aBtnBox[x].m_aBmp[1] = m_aBmpBox[m_aIdxBmpBox[x]];
				// Each button's arrow is chosen by its answer's grow count, direction type and two
				// turn values.
				m_aPicArrow[x].m_bmpArea = m_aaaaBmpArrow[m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][2]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][3]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][4]][m_cData.aaAnswer[m_aIdxBoxToAnswer[x]][5]];
				m_aBtnBox[x].SetEnable(true);
				// Button x is gap + (60 + gap) × index, and all buttons share the row at y 640.
				m_uibAllBox.SetChildPos(m_aBtnBox[x], (space + n) * x + n, 640);
			}
			m_spaceBtnBox = n;
			// Buttons beyond cntBoxFinal are disabled for this level.
			for(; x < MX; ++x)
			{
				m_aBtnBox[x].SetEnable(false);
			}
			m_nowBox = 0;
			// Slot 0 of the save history is the empty grid.
			SaveData();

			// Help allowance is half the box count, one less in mode 4 when above 2; e.g. 7 boxes
			// give 3, or 2 in mode 4.
			n = m_cData.cntBoxFinal / 2;
			if((n > 2) && (CGV.modeSelect == 4)) --n;
			btnHelp.SetMaxHelp(n); 
			btnHelp.SetStart();
			m_nSelectBox = -1;

			m_flagDataRun = 20;
		}
		else return true;
		return false;
	}
	/**
	 * Stores the grid and button visibility in slot m_nowBox; OnMessage calls it after each
	 * placement so LoadData can return to any earlier count. Slots at MX or above are not written.
	 */
	public void SaveData()
	{
		if(m_nowBox < MX)
		{
			for(int y = 0; y < m_cData.hFinal; ++y)
			for(int x = 0; x < m_cData.wFinal; ++x)
			{
				m_aaaSaveData[m_nowBox][y][x] = m_aaData[y][x];
			}
			for(int i = 0; i < MX; ++i)
			{
				m_aaSaveBox[m_nowBox][i] = m_aBtnBox[i].m_isShow ? 1 : 0;
			}
			btnPre.SetFlag((m_nowBox > 0) ? 0 : 2);
		}
		else	return; // check is full

	}
	/**
	 * Restores slot n and makes it current: cells that were empty then lose their box effect,
	 * buttons still shown then are re-enabled with their placed-arrow effects hidden, and the
	 * state machine goes back to waiting (100).
	 */
	public void LoadData(int n)
	{
		m_nowBox = n;
		for(int y = 0; y < m_cData.hFinal; ++y)
		for(int x = 0; x < m_cData.wFinal; ++x)
		{
			m_aaData[y][x] = m_aaaSaveData[n][y][x];
			// Only cells empty in the snapshot need their effect hidden; cells filled then still
			// show the effect from when they were filled.
			if(m_aaData[y][x] < 0)
			{
				m_aaEffBox[y][x].m_isShow = false;
			}
		}
		for(int i = 0; i < m_cData.cntBoxFinal; ++i)
		{
			if(m_aaSaveBox[n][i] > 0)
			{
				m_aBtnBox[i].SetEnable(true);
				m_aEffArrow[i].m_isShow = false;
			}
			else	m_aBtnBox[i].SetEnable(false);
		}
		btnPre.SetFlag((m_nowBox > 0) ? 0 : 2);
		m_flagNext = 100; // run main loop
		m_nSelectBox = -1;
		CGameMain.SetFlag100();
	}

	/**
	 * Applies a pending m_flagNext once, choosing the timer length for the new state and
	 * restarting m_ctimeFlag. States not listed, such as 9000, keep the m_timeFlag already set,
	 * which is how OnMessage passes its own delay.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain == m_flagNext)	return;

		m_flagMain = m_flagNext;

		switch(m_flagMain)
		{
		case 1:
			m_timeFlag = 50;
			m_timeEffectEnd = 0;
			break;
		case 2:
			m_timeFlag = 500;
			break;
		case 100://wait
		case 9001:
			m_timeFlag = 100;
			break;
		case 10000://finish, next?
			m_timeFlag = 100;
			// Victory and failure hand control to the outer game through CGameMain.m_flagNext.
			CGameMain.m_flagNext = 9999;
			break;
		case 20000://failed
			CGameMain.m_flagNext = 19999;
			break;
		default: break;
		}

		m_ctimeFlag.Set(0, m_timeFlag);
	}
	/**
	 * Advances the state machine when m_ctimeFlag has run up to m_timeFlag; it does nothing while
	 * a state change is still waiting for UpdateFlag.
	 */
	public void Timer()
	{
		if(m_flagMain != m_flagNext)	return;

		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag) return;

		switch(m_flagMain)
		{
		case 1: m_flagNext = 2; break;
		case 2:
			m_flagNext = 100;
			break;
		case 100://wait
			// While waiting, the end of a grow animation triggers the end check; m_timeEffectEnd
			// is cleared first so the check runs once.
			if((m_timeEffectEnd > 0) && (CGV._timeNow >= m_timeEffectEnd))
			{
				m_timeEffectEnd = 0;
				CheckFinish();
			}
			break;
		case 9000:
			m_flagNext = 9001;
			// Performs the automatic placement that OnMessage scheduled; state 9001 then waits for
			// its animation and checks the result the same way state 100 does.
			PutBox(m_anPutLast[0], m_anPutLast[1], m_anPutLast[2]);
			break;
		case 9001:
			if((m_timeEffectEnd > 0) && (CGV._timeNow >= m_timeEffectEnd))
			{
				m_timeEffectEnd = 0;
				CheckFinish();
			}
			break;
		case 10000://finish, next?
			m_flagNext = 10001;
			break;
		default:
			break;
		}
	}
	/**
	 * Counts hole cells still empty; none left means victory (10000). Otherwise, once m_nowBox
	 * reaches the box count, it fails only when no button is shown, flashing each empty hole cell
	 * red and moving to 20000. Returns true on victory or failure.
	 */
	public boolean CheckFinish()
	{
		boolean isFinish = false;
		int cnt = 0;
		for(int y = 0; y < m_cData.hFinal; ++y)
		for(int x = 0; x < m_cData.wFinal; ++x)
		{
			// Only cells the generator marks as hole (0 or more) count.
			if(m_cData.aaData[y][x] < 0)	continue;
			if(m_aaData[y][x] < 0)	cnt++;
		}
		if(cnt == 0)
		{
			isFinish = true;
			m_flagNext = 10000; // victory
 		}
		else if(m_nowBox >= m_cData.cntBoxFinal)
		{
			// check can continue
			int i;
			for(i = 0; i < m_cData.cntBoxFinal; ++i)
			{
				if(m_aBtnBox[i].m_isShow)	break;
			}
			if(i < m_cData.cntBoxFinal)
			{
				return false; // can continue 
			}
			// failed
			for(int y = 0; y < m_cData.hFinal; ++y)
			for(int x = 0; x < m_cData.wFinal; ++x)
			{
				if(m_cData.aaData[y][x] < 0)	continue;
				if(m_aaData[y][x] < 0)
				{
					m_aaEffBox[y][x].SetFlash(1,0, 10000000, m_bmpBoxRed, 10000, 0,0,0,0,0,255,0,0,1,1,1,1);
				}
			}
			isFinish = true;
			m_flagNext = 20000; // failed
			return true;
		}

		return isFinish;
	}
	/**
	 * Last touch point with a positive x, used to draw the dragged copy under the finger.
	 */
	Point m_ptMessageSave;
	//output graph
	@Override
	public void OnPaint(Point pt)
	{
		// Help follows the help button only in the waiting, 200 and failed states.
		if((m_flagMain == 100) || (m_flagMain == 200) || (m_flagMain == 20000))
		{
			if(m_isShowHelp != btnHelp.isShowHelp)	SetHelp();
		}
		if(m_isShowHelp)
		{
			// With help on and no answers revealed, the random placements are redrawn whenever
			// ctimeHelp0 reports its set time.
			if((cntShowHelp == 0) && (ctimeHelp0.Get() == ctimeHelp0.GetSetTime()))
			{
				SetShowHelp0();
			}
		}

		// Timer runs before UpdateFlag, so a state change made by Timer takes effect in the same
		// frame.
		Timer();
		UpdateFlag();

		super.OnPaint(pt);
		// draw select box
		if(m_nSelectBox >= 0)
		{
			Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
			int x,y;
			if(m_ptBoxMove.x < 0)
			{
				x = ptShow.x + m_aBtnBox[m_nSelectBox].m_ptPos.x;
				y = ptShow.y + m_aBtnBox[m_nSelectBox].m_ptPos.y;
			}
			else
			{
				x = ptShow.x + m_aaEffBox[m_ptBoxMove.y][m_ptBoxMove.x].m_ptPos.x;
				y = ptShow.y + m_aaEffBox[m_ptBoxMove.y][m_ptBoxMove.x].m_ptPos.y;
			}
			CGV.cv.drawBitmap(m_aBtnBox[m_nSelectBox].m_aBmp[0], x, y, null);
			if(m_aPicArrow[m_nSelectBox].m_bmpArea != null)
			{
				CGV.cv.drawBitmap(m_aPicArrow[m_nSelectBox].m_bmpArea, x, y, null);
			}

			// Subtracting m_ptTouchSpace keeps the point where the box was grabbed under the
			// finger.
			x = ptShow.x + m_ptMessageSave.x - m_ptTouchSpace.x;
			y = ptShow.y + m_ptMessageSave.y - m_ptTouchSpace.y;
			CGV.cv.drawBitmap(m_aBtnBox[m_nSelectBox].m_aBmp[0], x, y, null);
			if(m_aPicArrow[m_nSelectBox].m_bmpArea != null)
			{
				CGV.cv.drawBitmap(m_aPicArrow[m_nSelectBox].m_bmpArea, x, y, null);
			}
			CGV.cv.drawBitmap(m_bmpBoxWhite, x, y, null);
		}
	}
	CTimeHW		ctimeHelp0;
	int _aaHelp0[][];//[cntHelp][2]
	boolean m_isShowHelp;
	/**
	 * Number of answers revealed when help was turned on; 0 means only random placements are
	 * shown.
	 */
	int		cntShowHelp;
	/**
	 * Syncs with the help button. With help on it hides the play area; if m_nowHelp answers are
	 * revealed, the last m_nowHelp answers drop from 30 pixels above into their cells, 500 ms
	 * apart starting from the highest index, and help effects 2 and 3 redraw every box's menu
	 * button. With none revealed it starts ctimeHelp0 and shows random placements. With help off
	 * it hides all help effects and reshows active buttons.
	 */
	public void SetHelp()
	{
		m_isShowHelp = btnHelp.isShowHelp;
		if(m_isShowHelp)
		{
			cntShowHelp = btnHelp.m_nowHelp;
			m_uibAllBox.m_isShow = false;
			if(cntShowHelp != 0)
			{
				// n is the first revealed answer index; e.g. 6 boxes with 2 revealed animate
				// answers 5 then 4.
				int n = m_cData.cntBoxFinal - btnHelp.m_nowHelp;
				int i;
				int x,y;
				for(i = m_cData.cntBoxFinal - 1; i >= n; --i)
				{
					// aaAnswer[i][0] and [1] are the cell x and y of answer i.
					x = m_aaEffBox[m_cData.aaAnswer[i][1]][m_cData.aaAnswer[i][0]].m_ptPos.x;
					y = m_aaEffBox[m_cData.aaAnswer[i][1]][m_cData.aaAnswer[i][0]].m_ptPos.y;
					m_aaEffHelp[i][0].SetMove2(2,(m_cData.cntBoxFinal-1-i) * 500, 500
							, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y-30, x,y, 0,255,0,0,1,1,1,1);
					m_aaEffHelp[i][1].SetMove2(2,(m_cData.cntBoxFinal-1-i) * 500, 500
							, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y-30, x,y, 0,255,0,0,1,1,1,1);
					x = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.x;
					y = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.y;
					m_aaEffHelp[i][2].SetMove2(3,(m_cData.cntBoxFinal-1-i) * 500, 500
							, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y, x,y, 255,0,0,0,1,1,1,1);
					m_aaEffHelp[i][3].SetMove2(3,(m_cData.cntBoxFinal-1-i) * 500, 500
							, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y, x,y, 255,0,0,0,1,1,1,1);
				}
				// The remaining answers only redraw their menu button.
				for(; i >= 0; --i)
				{
					x = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.x;
					y = m_aBtnBox[m_aIdxAnswerToBox[i]].m_ptPos.y;
					m_aaEffHelp[i][2].SetMove1(1,0, 500
							, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y, x,y);
					m_aaEffHelp[i][3].SetMove1(1,0, 500
							, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y, x,y);
				}
				
				return;
			}
			ctimeHelp0.Set(2, 500);
			SetShowHelp0();
		}
		else
		{
			m_uibAllBox.m_isShow = true;
			for(int i = m_cData.cntBoxFinal - 1; i >= 0; --i)
			{
				m_aaEffHelp[i][0].m_isShow = false;
				m_aaEffHelp[i][1].m_isShow = false;
				m_aaEffHelp[i][2].m_isShow = false;
				m_aaEffHelp[i][3].m_isShow = false;
				if(m_aBtnBox[i].m_isActive)	m_aBtnBox[i].m_isShow = true;
			}
		}
	}
	/**
	 * Shows each box on a distinct random hole cell; the retry loop ends only if there are at
	 * least cntBoxFinal hole cells. It draws with CGV.Rand, not the seeded level generator, so the
	 * picks differ on each call.
	 */
	public void SetShowHelp0()
	{
		for(int i = 0; i < m_cData.cntBoxFinal; ++i)	_aaHelp0[i][0] = -1;
		for(int i = 0; i < m_cData.cntBoxFinal; ++i)
		{
			while(true)
			{
				int x = CGV.Rand(m_cData.wFinal);
				int y = CGV.Rand(m_cData.hFinal);
				if(m_cData.aaData[y][x] < 0)	continue;
				int n;
				for(n = 0; n < i; ++n)
				{
					// Setting n to 100, above any i, flags a cell already taken so the outer loop
					// draws again.
					if((_aaHelp0[n][1] == y) && (_aaHelp0[n][0] == x))	{n = 100;break;}
				}
				if(n >= 100)	continue;
				_aaHelp0[i][0] = x;
				_aaHelp0[i][1] = y;
				x = m_aaEffBox[_aaHelp0[i][1]][_aaHelp0[i][0]].m_ptPos.x;
				y = m_aaEffBox[_aaHelp0[i][1]][_aaHelp0[i][0]].m_ptPos.y;
				m_aaEffHelp[i][0].SetMove2(2,0, 500
						, m_aBtnBox[m_aIdxAnswerToBox[i]].m_aBmp[0], x,y, x,y, 255,255,0,0,1,1,1,1);
				m_aaEffHelp[i][1].SetMove2(2,0, 500
						, m_aPicArrow[m_aIdxAnswerToBox[i]].m_bmpArea, x,y, x,y, 255,255,0,0,1,1,1,1);
				break;
			}
		}
	}
	/**
	 * Hovered empty cell for the dragged box, or (-1, -1) when none.
	 */
	Point m_ptBoxMove;
	/**
	 * Offset of the touch from the selected button's top-left corner.
	 */
	Point m_ptTouchSpace;
	/**
	 * Index of the dragged button, -1 when nothing is dragged.
	 */
	int	m_nSelectBox;
	/**
	 * Number of empty cells collected in aaTestLast for the last-box search.
	 */
	int cntTestLast;
	int aaTestLast[][];
	/**
	 * Number of rows in use in aaGrow; it increases when a split turn adds a ray.
	 */
	int cntGrow;
	int aaGrow[][];
	/**
	 * Time the latest grow animation ends; 0 means none pending.
	 */
	long m_timeEffectEnd;
	/**
	 * Handles touch input: release (message -1) drops the dragged box, press (2) selects a button,
	 * move (1) updates the hovered cell. btnPre steps back one save slot whenever the state is
	 * positive, while press and move are taken only in the waiting state with help hidden.
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		if(m_flagMain <= 0)	return;

		super.OnMessage(pt,message,p1,p2);
		if((m_flagMain == 100) || (m_flagMain == 200) || (m_flagMain == 20000))
		{
			if(m_isShowHelp != btnHelp.isShowHelp)
			{
				SetHelp(); return;
			}
		}
		if(pt.x > 0)	m_ptMessageSave.set(pt.x, pt.y);
		if(message == -1)
		{
			// move box
			if((m_nSelectBox >= 0) && (m_ptBoxMove.x >= 0))
			{
				// Counts the placement first so SaveData stores the new grid in the next slot.
				++m_nowBox;
				PutBox(m_nSelectBox, m_ptBoxMove.x, m_ptBoxMove.y);
				SaveData();
				// draw best move effect
				if(m_nowBox + 1 == m_cData.cntBoxFinal)
				{
					cntTestLast = 0;
					for(int y = 0; y < m_cData.hFinal; ++y)
					for(int x = 0; x < m_cData.wFinal; ++x)
					{
						if(m_aaData[y][x] == -1)
						{
							aaTestLast[cntTestLast][0] = x;
							aaTestLast[cntTestLast][1] = y;
							++cntTestLast;
						}
					}
					int i, j, n;
					for(i = 0; i < m_cData.cntBoxFinal; ++i)
					{
						// The loop ends after the first active button, which is the one tested.
						if(!m_aBtnBox[i].m_isActive)	continue;
						n = m_aIdxBoxToAnswer[i];
						for(j = 0; j < cntTestLast; ++j)
						{
							for(int y = 0; y < m_cData.hFinal; ++y)
							for(int x = 0; x < m_cData.wFinal; ++x)
							{
								m_cData.aaTest[y][x] = m_aaData[y][x];
							}
							// PutTest works on m_cData.aaTest, so the copy is refreshed before
							// each try.
							m_cData.PutTest(n, aaTestLast[j][0], aaTestLast[j][1]);
							if(m_cData.IsTestFinish())
							{
								int x,y,x2,y2;
								m_anPutLast[0] = i;
								m_anPutLast[1] = aaTestLast[j][0];
								m_anPutLast[2] = aaTestLast[j][1];
								x = m_aBtnBox[i].m_ptPos.x;
								y = m_aBtnBox[i].m_ptPos.y;
								x2 = m_aaEffBox[m_anPutLast[2]][m_anPutLast[1]].m_ptPos.x;
								y2 = m_aaEffBox[m_anPutLast[2]][m_anPutLast[1]].m_ptPos.y;
								// Animation time is the pixel distance plus 10; e.g. button at
								// (20, 640) and cell at (80, 200): sqrt(60² + 440²) = 444.07,
								// truncated to 444, plus 10 = 454 ms, and the state waits 554.
								n = (int)Math.pow((Math.abs(x-x2)*Math.abs(x-x2)) + (Math.abs(y-y2)*Math.abs(y-y2)), 0.5);
								n += 10;
								m_aEffLast[0].SetMove1(0,100, n
										, m_aBtnBox[i].m_aBmp[0], x,y, x2,y2);
								m_aEffLast[1].SetMove1(0,100, n
										, m_aPicArrow[i].m_bmpArea, x,y, x2,y2);
								m_aEffLast[2].SetMove1(0,100, n
										, m_bmpBoxWhite, x,y, x2,y2);
								m_aBtnBox[i].SetEnable(false);
								// m_timeFlag is set before m_flagNext because UpdateFlag keeps it
								// unchanged for state 9000.
								m_timeFlag = n + 100;
								m_flagNext = 9000;
								break;
							}
						}
						break;
					}
				}

			}
			else if(m_nSelectBox >= 0)	m_aBtnBox[m_nSelectBox].SetEnable(true);

			// The selection ends on every release, placed or not; a box not dropped on a cell had
			// its button re-enabled just above.
			m_nSelectBox = -1;
		}
		if(CGV.IsMouseUp(btnPre))
		{
			// Steps back one placement, or reloads slot 0 at the start.
			LoadData((m_nowBox > 0) ? (m_nowBox-1) : 0);
		}
		else if((m_flagMain != 100) || (btnHelp.isShowHelp))	return;
		else if(message == 2)
		{
			int i = 0;
			for(; i < m_cData.cntBoxFinal; ++i)
			{
				// A direct hit selects the button and disables it while it is dragged.
				if(CGV.IsMouseDown(m_aBtnBox[i]))
				{
					m_nSelectBox = i;
					m_ptBoxMove.set(-1, -1);
					m_aBtnBox[m_nSelectBox].SetEnable(false);
					m_ptTouchSpace.set(pt.x - m_aBtnBox[i].m_ptPos.x, pt.y - m_aBtnBox[i].m_ptPos.y);
					break;
				}
			}
			// No direct hit: retry with a margin of half the gap, at most 30 pixels; e.g. gap 17
			// gives 8, so a button at x 100 accepts x from 92 to 168.
			if(i >= m_cData.cntBoxFinal)
			{
				int n;
				if((m_spaceBtnBox / 2) > 30)	n = 30;
				else n = m_spaceBtnBox / 2;
				for(i = 0; i < m_cData.cntBoxFinal; ++i)
				{
					if(!m_aBtnBox[i].m_isActive)	continue;
					if((m_aBtnBox[i].m_ptPos.x - n <= pt.x) && (pt.x <= m_aBtnBox[i].m_ptPos.x + m_spaceBox + n)
						 && (m_aBtnBox[i].m_ptPos.y - n <= pt.y) && (pt.y <= m_aBtnBox[i].m_ptPos.y + m_spaceBox + n))
					{
						m_nSelectBox = i;
						m_ptBoxMove.set(-1, -1);
						m_aBtnBox[m_nSelectBox].SetEnable(false);
						m_ptTouchSpace.set(pt.x - m_aBtnBox[i].m_ptPos.x, pt.y - m_aBtnBox[i].m_ptPos.y);
						break;
					}
				}
			}
		}
		else if(message == 1)
		{
			boolean isCheckInData = false;
			// Shifts the touch to the center of the dragged box; e.g. grab offset (10, 50) and
			// touch (200, 300) give (220, 280). pt is changed in place.
			pt.x -= m_ptTouchSpace.x - m_spaceBox/2;
			pt.y -= m_ptTouchSpace.y - m_spaceBox/2;
			for(int y = 0; y < m_cData.hFinal; ++y)
			for(int x = 0; x < m_cData.wFinal; ++x)
			{
				if((m_aaEffBox[y][x].m_ptPos.x <= pt.x) && (pt.x <= m_aaEffBox[y][x].m_ptPos.x + m_spaceBox)
					&& (m_aaEffBox[y][x].m_ptPos.y <= pt.y) && (pt.y <= m_aaEffBox[y][x].m_ptPos.y + m_spaceBox))
				{
					isCheckInData = true;
					// Over a filled cell the previous hover stays; only a point outside every cell
					// clears it.
					if(m_aaData[y][x] == -1)	m_ptBoxMove.set(x,y);
					break;
				}
			}
			if(! isCheckInData)
			{
				m_ptBoxMove.set(-1, -1);
			}
		}
	}
	/**
	 * Fills cell (x, y) with the button's answer and grows it: answer entry 2 gives the number of
	 * rays, entry 3 their directions and entries 4 and 5 their turns. Directions are 0 up, 1 left,
	 * 2 down, 3 right. Each pass moves every live ray one empty cell, so rays advance together and
	 * each pass's cells animate 100 ms after the previous pass's.
	 */
	public void PutBox(int idxBtn, int x, int y)
	{
		int idx = m_aIdxBoxToAnswer[idxBtn];
		m_aaData[y][x] = idx;
		m_aaEffBox[y][x].SetMove1(1,0,100, m_aBtnBox[idxBtn].m_aBmp[0], 0,0, 0,0);
		m_aEffArrow[idxBtn].SetMove1(1,0,100, m_aPicArrow[idxBtn].m_bmpArea
				, m_aaEffBox[y][x].m_ptPos.x, m_aaEffBox[y][x].m_ptPos.y
				, m_aaEffBox[y][x].m_ptPos.x, m_aaEffBox[y][x].m_ptPos.y);
		// answer [0 x, 1 y, 2 grow count, 3 direction type, 4 and 5 turn]
		// set up the grow paths from the put position
		cntGrow = m_cData.aaAnswer[idx][2];
		int i;
		switch(m_cData.aaAnswer[idx][2])
		{
		// One ray in direction entry 3 with turn entry 4.
		case 1:
			aaGrow[0][0] = x;
			aaGrow[0][1] = y;
			aaGrow[0][2] = m_cData.aaAnswer[idx][3];
			aaGrow[0][3] = m_cData.aaAnswer[idx][4];
			break;
		case 2:
			aaGrow[0][0] = x;
			aaGrow[0][1] = y;
			aaGrow[1][0] = x;
			aaGrow[1][1] = y;
			// Two rays: types 0 to 3 use that direction and the next in 0-1-2-3 order, e.g. type 3
			// gives right and up; types 4 and 5 use opposite directions with their own turns.
			switch(m_cData.aaAnswer[idx][3])
			{
			default: break;
			case 0:
				aaGrow[0][2] = 0;	aaGrow[1][2] = 1;
				aaGrow[0][3] = 0;	aaGrow[1][3] = 0;
				break;
			case 1:
				aaGrow[0][2] = 1;	aaGrow[1][2] = 2;
				aaGrow[0][3] = 0;	aaGrow[1][3] = 0;
				break;
			case 2:
				aaGrow[0][2] = 2;	aaGrow[1][2] = 3;
				aaGrow[0][3] = 0;	aaGrow[1][3] = 0;
				break;
			case 3:
				aaGrow[0][2] = 3;	aaGrow[1][2] = 0;
				aaGrow[0][3] = 0;	aaGrow[1][3] = 0;
				break;
			case 4:
				aaGrow[0][2] = 0;	aaGrow[1][2] = 2;
				aaGrow[0][3] = m_cData.aaAnswer[idx][4];	aaGrow[1][3] = m_cData.aaAnswer[idx][5];
				break;
			case 5:
				aaGrow[0][2] = 1;	aaGrow[1][2] = 3;
				aaGrow[0][3] = m_cData.aaAnswer[idx][4];	aaGrow[1][3] = m_cData.aaAnswer[idx][5];
				break;
			}
			break;
		case 3:
			aaGrow[0][0] = x;
			aaGrow[1][0] = x;
			aaGrow[2][0] = x;
			aaGrow[0][1] = y;
			aaGrow[1][1] = y;
			aaGrow[2][1] = y;
			aaGrow[0][3] = 0; aaGrow[1][3] = 0; aaGrow[2][3] = 0;
			// Three rays centered on the type's direction, leaving out its opposite; e.g. type 0
			// gives right, up and left.
			switch(m_cData.aaAnswer[idx][3])
			{
			default: break;
			case 0:
				aaGrow[0][2] = 3; aaGrow[1][2] = 0; aaGrow[2][2] = 1;
				break;
			case 1:
				aaGrow[0][2] = 0; aaGrow[1][2] = 1; aaGrow[2][2] = 2;
				break;
			case 2:
				aaGrow[0][2] = 1; aaGrow[1][2] = 2; aaGrow[2][2] = 3;
				break;
			case 3:
				aaGrow[0][2] = 2; aaGrow[1][2] = 3; aaGrow[2][2] = 0;
				break;
			}
			break;
		case 4:
			// Four rays, one per direction, without turns.
			for(i = 0; i < 4; ++i)
			{
				aaGrow[i][0] = x;
				aaGrow[i][1] = y;
				aaGrow[i][2] = i;
				aaGrow[i][3] = 0;
			}
			break;
		}
		// 	int aaGrow[8][5]; array data
		for(i = 0; i < cntGrow; ++i)	aaGrow[i][4] = 0;
		boolean isGrow = true;
		int cntEff = 0;
		int timeGrow = 200;
		Bitmap	bmpBox;
		bmpBox = m_aBtnBox[idxBtn].m_aBmp[0];
		// Loops until a pass finds no live ray; a ray is dead once its x is -1.
		while((cntGrow > 0) && isGrow)
		{
			isGrow = false;
			boolean isEff = false;
			// Ray count is fixed for the pass, so rays added during this pass start on the next
			// one.
			int n = cntGrow;
			for(i = 0; i < n; ++i)
			{
				if(aaGrow[i][0] < 0)	continue;
				isGrow = true;
				// On its first block a ray is marked as turned and applies its turn code: 1 takes
				// the next direction in 0-1-2-3 order, 2 the previous one, 3 does the first and
				// adds an already marked ray doing the second, and other codes end it. A marked
				// ray ends at its next block.
				switch(aaGrow[i][2])
				{
				default: break;
				case 0:
					if(IsDataEmpty(aaGrow[i][0], aaGrow[i][1] - 1))
					{
						aaGrow[i][1] -= 1;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						// Delay is pass number × 100 ms, so cells appear in waves along the rays.
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff * timeGrow / 2, timeGrow
								, bmpBox, 0,0, 0,0
								, 0,255,0,0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4] == 1)	aaGrow[i][0] = -1;
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default: aaGrow[i][0] = -1; break;
						case 1: aaGrow[i][2] = 1; break;
						case 2: aaGrow[i][2] = 3; break;
						case 3:
							aaGrow[i][2] = 1; // turn left
							aaGrow[i][3] = 1; // no more turn
							// goto turn right
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 3;
							aaGrow[cntGrow][3] = 2; // no more turn
							aaGrow[cntGrow][4] = 1; // marked
							++cntGrow; // add grow list
							break;
						}
					}
					break;
				case 1:
					if(IsDataEmpty(aaGrow[i][0] - 1, aaGrow[i][1]))
					{
						aaGrow[i][0] -= 1;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff * timeGrow / 2, timeGrow
								, bmpBox, 0,0, 0,0
								, 0,255,0,0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4] == 1)	aaGrow[i][0] = -1;
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default: aaGrow[i][0] = -1; break;
						case 1: aaGrow[i][2] = 2; break;
						case 2: aaGrow[i][2] = 0; break;
						case 3:
							aaGrow[i][2] = 2; // turn left
							aaGrow[i][3] = 1; // no more turn
							// goto turn right
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 0;
							aaGrow[cntGrow][3] = 2; // no more turn
							aaGrow[cntGrow][4] = 1; // marked
							++cntGrow; // add grow list
							break;
						}
					}
					break;
				case 2:
					if(IsDataEmpty(aaGrow[i][0], aaGrow[i][1] + 1))
					{
						aaGrow[i][1] += 1;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff * timeGrow / 2, timeGrow
								, bmpBox, 0,0, 0,0
								, 0,255,0,0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4] == 1)	aaGrow[i][0] = -1;
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default: aaGrow[i][0] = -1; break;
						case 1: aaGrow[i][2] = 3; break;
						case 2: aaGrow[i][2] = 1; break;
						case 3:
							aaGrow[i][2] = 3; // turn left
							aaGrow[i][3] = 1; // no more turn
							// goto turn right
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 1;
							aaGrow[cntGrow][3] = 2; // no more turn
							aaGrow[cntGrow][4] = 1; // marked
							++cntGrow; // add grow list
							break;
						}
					}
					break;
				case 3:
					if(IsDataEmpty(aaGrow[i][0] + 1, aaGrow[i][1]))
					{
						aaGrow[i][0] += 1;
						m_aaData[aaGrow[i][1]][aaGrow[i][0]] = idx;
						m_aaEffBox[aaGrow[i][1]][aaGrow[i][0]].SetMove2(2, cntEff * timeGrow / 2, timeGrow
								, bmpBox, 0,0, 0,0
								, 0,255,0,0,1,1,1,1);
						isEff = true;
					}
					else if(aaGrow[i][4] == 1)	aaGrow[i][0] = -1;
					else
					{
						aaGrow[i][4] = 1;
						switch(aaGrow[i][3])
						{
						default: aaGrow[i][0] = -1; break;
						case 1: aaGrow[i][2] = 0; break;
						case 2: aaGrow[i][2] = 2; break;
						case 3:
							aaGrow[i][2] = 0; // turn left
							aaGrow[i][3] = 1; // no more turn
							// goto turn right
							aaGrow[cntGrow][0] = aaGrow[i][0];
							aaGrow[cntGrow][1] = aaGrow[i][1];
							aaGrow[cntGrow][2] = 2;
							aaGrow[cntGrow][3] = 2; // no more turn
							aaGrow[cntGrow][4] = 1; // marked
							++cntGrow; // add grow list
							break;
						}
					}
					break;
				}
			}
			if(isEff)	++cntEff;
		}
		// Keeps the latest end time across placements; e.g. 3 passes that filled cells give now +
		// 3 × 100 + 200 = now + 500.
		if((cntEff > 0) && (m_timeEffectEnd < CGV._timeNow + (cntEff * timeGrow / 2) + timeGrow))
		{
			m_timeEffectEnd = CGV._timeNow + (cntEff * timeGrow / 2 ) + timeGrow;
		}
		// With no animation pending the end check runs at once; otherwise Timer runs it once
		// m_timeEffectEnd has passed.
		if(m_timeEffectEnd == 0)	CheckFinish();
	}
	/**
	 * True only for an in-grid cell holding -1, so cells outside the hole (-2) and filled cells
	 * both block growth.
	 */
	public boolean IsDataEmpty(int x, int y)
	{
		return ((x >= 0) && (x < m_cData.wFinal)
				&& (y >= 0) && (y < m_cData.hFinal)
				&& (m_aaData[y][x] == -1));
	}
	/**
	 * Composes the hole image from 20-pixel tiles: for each hole cell it checks the four
	 * neighbours and picks a corner, edge, inner-corner or plain tile for each of the 3×3 spots.
	 * The work is done on an int copy of m_bmpHole, which is written back at the end.
	 */
	public void DrawHole()
	{
		int size = m_spaceBox / 3;
		int x,y;
		ImageHW.FillBmp(m_bmpHole, 0); // clear

		// Copies the cleared bitmap out; tiles are blended into this buffer's backing array.
		m_aIntBuf[14] = IntBuffer.allocate(_wRowBytes4Dst * _hHoleDst); // dst bmp
		m_bmpHole.copyPixelsToBuffer(m_aIntBuf[14]);
		m_aIntBuf[14].rewind();

		int adj[] = new int[4];
		for(y = 0; y < m_cData.hFinal; ++y)
		for(x = 0; x < m_cData.wFinal; ++x)
		{
			if(m_cData.aaData[y][x] == -1)	continue;
			// adj is 1 when the neighbour above, left, below or right lies inside the grid and is
			// part of the hole.
			adj[0] = ((y < 1) || (m_cData.aaData[y - 1][x] == -1)) ? 0 : 1;
			adj[1] = ((x < 1) || (m_cData.aaData[y][x - 1] == -1)) ? 0 : 1;
			adj[2] = ((y + 1 >= m_cData.hFinal) || (m_cData.aaData[y + 1][x] == -1)) ? 0 : 1;
			adj[3] = ((x + 1 >= m_cData.wFinal) || (m_cData.aaData[y][x + 1] == -1)) ? 0 : 1;

			// 0,0 1,0 2,0
			// 0,1 1,1 2,1
			// 0,2 1,2 2,2
			if((adj[0] == 0) && (adj[1] == 0))
			{
				// Top-left spot: no neighbour above or left uses tile 7, none above only tile 8,
				// none left only tile 4; with both neighbours it uses tile 10 when the diagonal
				// cell is outside the hole, else plain tile 5.
				DrawHole(m_aIntBuf[7], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 0);
			}
			else if((adj[0] == 0) && (adj[1] == 1))
			{
				DrawHole(m_aIntBuf[8], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 0);
			}
			else if((adj[0] == 1) && (adj[1] == 0))
			{
				DrawHole(m_aIntBuf[4], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 0);
			}
			else
			{
				// Both neighbours being present implies y ≥ 1 and x ≥ 1, so this diagonal lookup
				// stays in range; the same holds for the other three corners.
				if(m_cData.aaData[y-1][x-1] == -1)
				{
					DrawHole(m_aIntBuf[10], m_aIntBuf[14]
							, m_spaceBox * x + size * 0, m_spaceBox * y + size * 0);
				}
				else
				{
					DrawHole(m_aIntBuf[5], m_aIntBuf[14]
							, m_spaceBox * x + size * 0, m_spaceBox * y + size * 0);
				}
			}
			// Edge spots take the edge tile when that side has no neighbour, else the plain tile.
			if(adj[0] == 0)
			{
				DrawHole(m_aIntBuf[8], m_aIntBuf[14]
					, m_spaceBox * x + size * 1, m_spaceBox * y + size * 0);
			}
			else
			{
				DrawHole(m_aIntBuf[5], m_aIntBuf[14]
						, m_spaceBox * x + size * 1, m_spaceBox * y + size * 0);
			}
			if((adj[0] == 0) && (adj[3] == 0))
			{
				DrawHole(m_aIntBuf[9], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 0);
			}
			else if((adj[0] == 0) && (adj[3] == 1))
			{
				DrawHole(m_aIntBuf[8], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 0);
			}
			else if((adj[0] == 1) && (adj[3] == 0))
			{
				DrawHole(m_aIntBuf[6], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 0);
			}
			else
			{
				if(m_cData.aaData[y-1][x+1] == -1)
				{
					DrawHole(m_aIntBuf[13], m_aIntBuf[14]
							, m_spaceBox * x + size * 2, m_spaceBox * y + size * 0);
				}
				else
				{
					DrawHole(m_aIntBuf[5], m_aIntBuf[14]
							, m_spaceBox * x + size * 2, m_spaceBox * y + size * 0);
				}
			}

			if(adj[1] == 0)
			{
				DrawHole(m_aIntBuf[4], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 1);
			}
			else
			{
				DrawHole(m_aIntBuf[5], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 1);
			}
			// The center spot is always the plain tile.
			DrawHole(m_aIntBuf[5], m_aIntBuf[14]
					, m_spaceBox * x + size * 1, m_spaceBox * y + size * 1);
			if(adj[3] == 0)
			{
				DrawHole(m_aIntBuf[6], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 1);
			}
			else
			{
				DrawHole(m_aIntBuf[5], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 1);
			}

			if((adj[2] == 0) && (adj[1] == 0))
			{
				DrawHole(m_aIntBuf[1], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 2);
			}
			else if((adj[2] == 0) && (adj[1] == 1))
			{
				DrawHole(m_aIntBuf[2], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 2);
			}
			else if((adj[2] == 1) && (adj[1] == 0))
			{
				DrawHole(m_aIntBuf[4], m_aIntBuf[14]
						, m_spaceBox * x + size * 0, m_spaceBox * y + size * 2);
			}
			else
			{
				if(m_cData.aaData[y+1][x-1] == -1)
				{
					DrawHole(m_aIntBuf[11], m_aIntBuf[14]
							, m_spaceBox * x + size * 0, m_spaceBox * y + size * 2);
				}
				else
				{
					DrawHole(m_aIntBuf[5], m_aIntBuf[14]
							, m_spaceBox * x + size * 0, m_spaceBox * y + size * 2);
				}
			}
			if(adj[2] == 0)
			{
				DrawHole(m_aIntBuf[2], m_aIntBuf[14]
						, m_spaceBox * x + size * 1, m_spaceBox * y + size * 2);
			}
			else
			{
				DrawHole(m_aIntBuf[5], m_aIntBuf[14]
						, m_spaceBox * x + size * 1, m_spaceBox * y + size * 2);
			}
			if((adj[2] == 0) && (adj[3] == 0))
			{
				DrawHole(m_aIntBuf[3], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 2);
			}
			else if((adj[2] == 0) && (adj[3] == 1))
			{
				DrawHole(m_aIntBuf[2], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 2);
			}
			else if((adj[2] == 1) && (adj[3] == 0))
			{
				DrawHole(m_aIntBuf[6], m_aIntBuf[14]
						, m_spaceBox * x + size * 2, m_spaceBox * y + size * 2);
			}
			else
			{
				if(m_cData.aaData[y+1][x+1] == -1)
				{
					DrawHole(m_aIntBuf[12], m_aIntBuf[14]
							, m_spaceBox * x + size * 2, m_spaceBox * y + size * 2);
				}
				else
				{
					DrawHole(m_aIntBuf[5], m_aIntBuf[14]
							, m_spaceBox * x + size * 2, m_spaceBox * y + size * 2);
				}
			}
		}
		// write to bmp
		m_aIntBuf[14].rewind();
		// copyPixelsFromBuffer reads from the buffer's position, hence the rewind just before.
		m_bmpHole.copyPixelsFromBuffer(m_aIntBuf[14]);
	}
	/**
	 * Alpha-blends one tile buffer into the hole buffer with the tile's top-left at (px, py),
	 * clipped at the hole's right and bottom edges; the top byte of each int is treated as alpha.
	 * px and py must not be negative.
	 */
	public void DrawHole(IntBuffer bufSrc, IntBuffer bufDst, int px, int py)
	{
		int xs, ys, xe, ye, wSrc, wDst, rowBytes4Src, rowBytes4Dst, rowsSrc, rowsDst;
		wSrc = _wHoleSrc;
		wDst = _wHoleDst;
		rowBytes4Src = _wRowBytes4Src;
		rowBytes4Dst = _wRowBytes4Dst;
		rowsSrc = _hHoleSrc;
		rowsDst = _hHoleDst;
		int s[] = bufSrc.array();
		int d[] = bufDst.array();
		int ad, as, ns, nd;

		// Rows copied = min(tile height, hole height - py); e.g. a 20-pixel tile at py 530 in a
		// 540-pixel hole copies 10 rows.
		if(rowsSrc < rowsDst - py)	ye= rowsSrc;
		else ye = rowsDst - py;
		if(wSrc < wDst - px)	xe = wSrc;
		else xe = wDst - px;
		for(ys = 0; ys < ye; ++ys)
		for(xs = 0; xs < xe; ++xs)
		{
			ns = s[ys * rowBytes4Src + xs];
			nd = d[(py + ys) * rowBytes4Dst + (px + xs)];
			as = (ns >>> 24);
			ad = (nd >>> 24);

			int i = (py + ys) * rowBytes4Dst + (px + xs);
			// result alpha is the larger one, colors are blended by the source alpha
			if(as >= ad)	ad = as;
			// Each channel is (dst × (255 - as) + src × as) >> 8; e.g. as 255, src 200, dst 100
			// gives 51000 >> 8 = 199.
			d[i] = (ad << 24)
				+ ((((nd >>> 16) & 0xff) * (255 - as) + ((ns >>> 16) & 0xff) * as >> 8) << 16)
				+ ((((nd >>> 8) & 0xff) * (255 - as) + ((ns >>> 8) & 0xff) * as >> 8) << 8)
				+ (((nd & 0xff) * (255 - as) + (ns & 0xff) * as >> 8));
		}
		bufDst.rewind();
	}
}
