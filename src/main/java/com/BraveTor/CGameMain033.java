/*
 * Runs a drag-and-drop puzzle on a grid of up to MY-1 board rows by MX columns, where row MY-1 is
 * a tray of colored boxes that each carry an arrow. The player drags a tray box onto an empty
 * board cell, m_cData.DoMove traces the path the box then takes, and the level is won when no end
 * cell is empty and no placed box sits off one. SetData is called repeatedly until it returns
 * true, building a seeded level and saving the first undo step. OnMessage handles press (2), move
 * (1) and release (-1): press snapshots m_aData into m_aData2, move previews the swap and path,
 * and release commits, animates and saves it. OnPaint drives drag visuals, help display, Timer and
 * UpdateFlag, which switch m_flagMain between 1, 100 (input), 200 (animating), 10000 (won) and
 * 20000 (failed).
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain033 extends CGameMainBase{

	/**
	 * Board and tray tiles indexed [row][column]; each tile owns an arrow picture and a select
	 * effect as children, so both follow the tile when SetData repositions it.
	 */
	CUiPic		m_aPicBox[][];
	/**
	 * Half-transparent backgrounds behind the tray slots; SetData shows only the first cFinal of
	 * them and hides the rest.
	 */
	CUiPic		m_aPicBoxLastBack[];
	
	/**
	 * Paints the board outline under the tiles; SetData places it at the centered board's top-left
	 * corner.
	 */
	CPiceHole	picBackHole = new CPiceHole();

	CUiPic		m_aPicArrow[][];
	CUiEffect	m_aEffSelect[][];
	/**
	 * Pairs of effects, [n][0] for a box color and [n][1] for an arrow; path previews and
	 * animations use one pair per path step and help uses two pairs per hinted box, so paths must
	 * fit within the 1000 pairs.
	 */
	CUiEffect	m_aEffMove[][];

	/**
	 * [0] frames the dragged box's source cell and [1] frames the cell currently under it.
	 */
	CUiEffect	m_aEffFocus[];

	CGameData033 m_cData = new CGameData033();

	/**
	 * Cell values: -2 is outside the board, -1 a tray slot emptied by help, 0 an empty cell, 1 to
	 * 4 an arrow, 5 an end cell, and 10 or more a box whose v/10-1 is the box index and v%10 is
	 * its arrow, or 5 once it sits on an end cell.
	 */
	int[][]		m_aData;
	/**
	 * The level as generated; help shows it, and hit tests skip cells holding -2 here.
	 */
	int[][]		m_aData0;
	/**
	 * Snapshot of m_aData taken when a drag starts or help is shown; move and release rebuild
	 * m_aData from it, and hiding help restores from it.
	 */
	int[][]		m_aData2;
	/**
	 * Marks cells whose arrow fade-out was already queued during a release animation, so a path
	 * that revisits a cell fades its arrow only once.
	 */
	boolean[][]	m_aIsMove;
	/**
	 * Ring of 100 undo snapshots indexed by nowSave%100.
	 */
	int[][][]	m_aSave;
	/**
	 * Count of saves since the level started, not wrapped; m_minSave is the oldest step still held
	 * in the ring.
	 */
	int			nowSave;
	int			m_minSave;

	/**
	 * One end marker per cell holding 5 when the level starts, positioned in row-major order;
	 * UpdateData walks end cells in the same order, so the board may hold at most MC end cells.
	 */
	CUiPic m_aPicEnd[];
	CUiPic m_aPicEnd2[];
	/**
	 * MX columns and MY rows, the last row being the tray; MC bounds the number of boxes and end
	 * markers.
	 */
	int MX = 8;
	int MY = 10;
	int MC = 8;
	/**
	 * [1] is a child of [0], so the arrow picture follows the box picture as OnPaint moves [0]
	 * with the cursor.
	 */
	CUiPic m_aPicSelect[]; 	// 拖起的那个

	/**
	 * Index layout: 0 to 4 arrows chosen by v%10 (0 is null), 10 and 11 empty and occupied end
	 * markers, 15 to 18 error flashes, 20 onward box colors chosen by m_aColor[b]+20.
	 */
	Bitmap m_aBmpBox[];
	/**
	 * Row n of aaHoldCheck is the 3x3 row-major mask, center always 1, that selects bitmap n when
	 * CPiceHole draws a quarter cell.
	 */
	Bitmap m_aBmpSquareBack[]; // 默认背景方块

	// 与m_aBmpSquareBack一一对应的3x3形状
	int[][] aaHoldCheck = {
		{0, 0, 0, 0, 1, 1, 0, 1, 1},
		{0, 0, 0, 1, 1, 0, 1, 1, 0},
		{0, 0, 0, 1, 1, 1, 1, 1, 1},
		{0, 0, 1, 1, 1, 1, 1, 1, 1},
		{0, 1, 1, 0, 1, 1, 0, 0, 0},
		{0, 1, 1, 0, 1, 1, 0, 1, 1},
		{0, 1, 1, 0, 1, 1, 1, 1, 1},
		{0, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 0, 0, 1, 1, 1, 1, 1, 1},
		{1, 1, 0, 1, 1, 0, 0, 0, 0},
		{1, 1, 0, 1, 1, 0, 1, 1, 0},
		{1, 1, 0, 1, 1, 0, 1, 1, 1},
		{1, 1, 0, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 0, 1, 1, 0, 1, 1},
		{1, 1, 1, 1, 1, 0, 1, 1, 0},
		{1, 1, 1, 1, 1, 1, 0, 0, 0},
		{1, 1, 1, 1, 1, 1, 0, 0, 1},
		{1, 1, 1, 1, 1, 1, 0, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 1},
	};

	/**
	 * Undo button; SaveData and LoadData set flag 2 on it while the oldest kept step is current.
	 */
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp = new CGameHelp();

	/**
	 * Flash placed on the last path cell when a box's path ends off an end cell; its bitmap is
	 * m_aBmpBox at that step's third value plus 14.
	 */
	CUiEffect	m_effError;
	
    int[] m_aColor; 	// 颜色顺序
    /**
     * m_aColor maps a box index to its color, and m_aBox[i] is the box shown in tray slot i; both
     * start as identity in SetData and then pass through CGV.RandArray over the first cFinal
     * entries.
     */
    int[] m_aBox; 		// 位置顺序

    int m_timePlayPre = -1;

	/**
	 * The tray layout, drag center and hole painter use the literals 60 and 30 instead of this
	 * field, so they change together with it.
	 */
	int space = 60; 	// 每一个格子的长度

    /**
     * Drives help mode 0; each time it reaches its set time OnPaint re-rolls the box colors shown
     * on end cells.
     */
    CTimeHW ctimeHelp0 = new CTimeHW();

	/**
	 * Builds the whole sprite tree once; the positions given here are provisional, since SetData
	 * moves board and tray tiles to each level's centered layout.
	 */
	public CGameMain033() {

		m_aPicEnd = new CUiPic[MC];
		m_aPicEnd2 = new CUiPic[MC];
		m_aPicBox = new CUiPic[MY][MX];
		m_aPicBoxLastBack = new CUiPic[MX];
		m_aPicArrow = new CUiPic[MY][MX];
		m_aEffSelect = new CUiEffect[MY][MX];
		m_aEffMove = new CUiEffect[1000][2];
		m_aData = new int[MY][MX];
		m_aData0 = new int[MY][MX];
		m_aData2 = new int[MY][MX];
		m_aIsMove = new boolean[MY][MX];
		m_aSave = new int[100][MY][MX];
		m_aPicSelect = new CUiPic[2];
		m_aEffFocus = new CUiEffect[2];
		m_aBmpBox = new Bitmap[30];
		m_aBmpSquareBack = new Bitmap[21];

		m_aColor = new int[MC];
		m_aBox = new int[MC];

		m_picBack.SetBmp(R.drawable.back000);
		
		m_aBmpBox[0] = null;
		m_aBmpBox[1] = ImageHW.GetBmp(R.drawable.arrow1000);
		m_aBmpBox[2] = ImageHW.GetBmp(R.drawable.arrow1100);
		m_aBmpBox[3] = ImageHW.GetBmp(R.drawable.arrow1200);
		m_aBmpBox[4] = ImageHW.GetBmp(R.drawable.arrow1300);

		m_aBmpBox[10] = ImageHW.GetBmp(R.drawable.g033_000);
		m_aBmpBox[11] = ImageHW.GetBmp(R.drawable.g033_001);

		m_aBmpBox[15] = ImageHW.GetBmp(R.drawable.square_60_error0);
		m_aBmpBox[16] = ImageHW.GetBmp(R.drawable.square_60_error1);
		m_aBmpBox[17] = ImageHW.GetBmp(R.drawable.square_60_error2);
		m_aBmpBox[18] = ImageHW.GetBmp(R.drawable.square_60_error3);
		
		m_aBmpBox[20] = ImageHW.GetBmp(R.drawable.square_4b);
		m_aBmpBox[21] = ImageHW.GetBmp(R.drawable.square_5b);
		m_aBmpBox[22] = ImageHW.GetBmp(R.drawable.square_8b);
		m_aBmpBox[23] = ImageHW.GetBmp(R.drawable.square_9b);
		m_aBmpBox[24] = ImageHW.GetBmp(R.drawable.square_12b);
		m_aBmpBox[25] = ImageHW.GetBmp(R.drawable.square_3b);
		m_aBmpBox[26] = ImageHW.GetBmp(R.drawable.square_2b);
		m_aBmpBox[27] = ImageHW.GetBmp(R.drawable.square_13b);
		m_aBmpBox[28] = null;
		m_aBmpBox[29] = ImageHW.GetBmp(R.drawable.square_red);

		m_aBmpSquareBack[0] = ImageHW.GetBmp(R.drawable.square_hold_000011011);
		m_aBmpSquareBack[1] = ImageHW.GetBmp(R.drawable.square_hold_000110110);
		m_aBmpSquareBack[2] = ImageHW.GetBmp(R.drawable.square_hold_000111111);
		m_aBmpSquareBack[3] = ImageHW.GetBmp(R.drawable.square_hold_001111111);
		m_aBmpSquareBack[4] = ImageHW.GetBmp(R.drawable.square_hold_011011000);
		m_aBmpSquareBack[5] = ImageHW.GetBmp(R.drawable.square_hold_011011011);
		m_aBmpSquareBack[6] = ImageHW.GetBmp(R.drawable.square_hold_011011111);
		m_aBmpSquareBack[7] = ImageHW.GetBmp(R.drawable.square_hold_011111111);
		m_aBmpSquareBack[8] = ImageHW.GetBmp(R.drawable.square_hold_100111111);
		m_aBmpSquareBack[9] = ImageHW.GetBmp(R.drawable.square_hold_110110000);
		m_aBmpSquareBack[10] = ImageHW.GetBmp(R.drawable.square_hold_110110110);
		m_aBmpSquareBack[11] = ImageHW.GetBmp(R.drawable.square_hold_110110111);
		m_aBmpSquareBack[12] = ImageHW.GetBmp(R.drawable.square_hold_110111111);
		m_aBmpSquareBack[13] = ImageHW.GetBmp(R.drawable.square_hold_111011011);
		m_aBmpSquareBack[14] = ImageHW.GetBmp(R.drawable.square_hold_111110110);
		m_aBmpSquareBack[15] = ImageHW.GetBmp(R.drawable.square_hold_111111000);
		m_aBmpSquareBack[16] = ImageHW.GetBmp(R.drawable.square_hold_111111001);
		m_aBmpSquareBack[17] = ImageHW.GetBmp(R.drawable.square_hold_111111011);
		m_aBmpSquareBack[18] = ImageHW.GetBmp(R.drawable.square_hold_111111100);
		m_aBmpSquareBack[19] = ImageHW.GetBmp(R.drawable.square_hold_111111110);
		m_aBmpSquareBack[20] = ImageHW.GetBmp(R.drawable.square_hold_111111111);

        Add(picBackHole, 0, 0);
        
		for(int i = 0; i < MC; i++) {
	        m_aPicEnd[i] = new CUiPic(R.drawable.g033_000);
	        Add(m_aPicEnd[i], 0, 0);
		}
        
		for(int i = 0; i < MX; i++) {
	        m_aPicBoxLastBack[i] = new CUiPic(R.drawable.square_60_023);
	        m_aPicBoxLastBack[i].m_alpha = 128;
	        Add(m_aPicBoxLastBack[i], 0, 0);
		}
        
		for(int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				m_aPicBox[y][x] = new CUiPic(R.drawable.square_1);
				// Initial placement 65 pixels down, the same vertical offset SetData uses for the
				// board.
				Add(m_aPicBox[y][x], space*x+0, space*y+65);

				// Created with no bitmap (-1); UpdateData assigns the arrow.
				m_aPicArrow[y][x] = new CUiPic(-1);
				m_aPicBox[y][x].Add(m_aPicArrow[y][x], 0, 0);
				
				m_aEffSelect[y][x] = new CUiEffect();
				m_aPicBox[y][x].Add(m_aEffSelect[y][x], 0, 0);
			}
		}
		
		// Added to this view rather than to a tile, so each effect can be set to any tile's
		// position and animate between tiles.
		for(int i = 0; i < 1000; i++) {
			m_aEffMove[i][0] = new CUiEffect();
			Add(m_aEffMove[i][0], 0, 0);
			m_aEffMove[i][1] = new CUiEffect();
			Add(m_aEffMove[i][1], 0, 0);
		}
		
		for(int i = 0; i < 2; i++) {
	        m_aEffFocus[i] = new CUiEffect();
	        Add(m_aEffFocus[i], 0, 0);
		}
        m_aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
        m_aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);

		for(int i = 0; i < 2; i++) {
	        m_aPicSelect[i] = new CUiPic(-1);
		}
        // Only [0] is added to the view; [1] rides on it.
        Add(m_aPicSelect[0], 0, 0);
        m_aPicSelect[0].Add(m_aPicSelect[1], 0, 0);
        
        m_effError = new CUiEffect();
        m_effError.SetFlash(1, 0, 800000000, m_aBmpBox[15], 800000, -5, -5, -5, -5, 255, 128, 0, 0, 1, 1, 1, 1);
        Add(m_effError, 0, 0);

        Add(m_cTitle, 89, 5);

        Add(btnPre, 392, 5);
        Add(btnHelp, 2, 5);
	}
	
	/**
	 * Hides every transient visual (focus frames, dragged picture, move effects, empty-cell
	 * highlights, error flash) and clears end-marker bitmaps, which UpdateData refills, so callers
	 * follow it with UpdateData.
	 */
	public void SetData0() {
		m_aEffFocus[0].m_isShow = false;
		m_aEffFocus[1].m_isShow = false;
		
		m_aPicSelect[0].m_isShow = false;
		for(int i = 0; i < 1000; i++) {
			m_aEffMove[i][0].m_isShow = false;
			m_aEffMove[i][1].m_isShow = false;
		}
		
		for(int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				m_aEffSelect[y][x].m_isShow = false;
			}
		} 
		
		for(int i = 0; i < MC; i++) {
			m_aPicEnd[i].m_bmpArea = null;
		}

		m_effError.m_isShow = false;
	}

	@Override
	public boolean SetData() {
		if(m_flagDataRun == 0) {
			super.SetData();

			m_flagDataRun = 1;
			
			SetData0();
			
			for(int i = 0; i < MC; i++) {
				m_aColor[i] = i;
				m_aBox[i] = i;
			}
		} else if(m_flagDataRun < 200) {
			m_flagDataRun = 200;

			// Seeding from mode and level group makes a level repeat; mode 2 with g2 equal to 7
			// seeds 20007.
			int g2 = CGV.levelSelect/CGameMain.m_cntGame;

			m_cData.SetRandSeed(CGV.modeSelect*10000 + g2);

			int w, h, c;
			w = MX;
			h = MY-1;
			c = 8;
			// Modes 0 to 3 grow from a 5x5 board with 4 boxes up to 8x8 with 7; any other mode
			// uses 8 wide by 9 high with 8 boxes.
			if(CGV.modeSelect < 4) {
				w = MX-3 + CGV.modeSelect; // 5, 6, 7, 8
				h = MY-5 + CGV.modeSelect; // 5, 6, 7, 8
				c = CGV.modeSelect + 4; // 4, 5, 6, 7
			}
			m_cData.GetData(w, h, c);

			{
				Point ptLT = new Point();
				// Centers the generated board in the MX by MY-1 area; wFinal 5 and hFinal 5 give
				// (8-5)*60/2 = 90 and (9-5)*60/2+65 = 185.
				ptLT.set((MX-m_cData.wFinal)*space/2, (MY-1-m_cData.hFinal)*space/2+65);
				SetChildPos(picBackHole, ptLT.x, ptLT.y);
				int i, j;
				for (j = 0; j < MY - 1; j++) {
					for (i = 0; i < MX; i++) {
						m_aPicBox[j][i].m_alpha = 255;
						m_aPicArrow[j][i].m_alpha = 255;
						// Hole cells get no bitmaps and keep their old positions, which never
						// show.
						if(m_cData.aaData[j][i] == -2) {
							m_aData0[j][i] = -2;
							m_aData[j][i] = -2;
							m_aPicBox[j][i].m_bmpArea = null;
							m_aPicArrow[j][i].m_bmpArea = null;
						} else {
							m_aData0[j][i] = m_cData.aaData[j][i];
							m_aData[j][i] = m_cData.aaData[j][i];
							SetChildPos(m_aPicBox[j][i], ptLT.x+space*i, ptLT.y+space*j);
						}
					}
				}

				// Spreads cFinal 60-pixel tiles with cFinal+1 equal gaps across CGV.wGame; the
				// same value is the left margin below.
				int wGap = (CGV.wGame - m_cData.cFinal*60)/(m_cData.cFinal+1);
				ptLT.set(wGap, 630);
				
				CGV.RandArray(m_aBox, m_cData.cFinal, m_cData);
				CGV.RandArray(m_aColor, m_cData.cFinal, m_cData);
				// j equals MY-1 after the board loop, so this loop fills the tray row.
				for(i = 0; i < MX; i++) {
					m_aPicBox[j][i].m_alpha = 255;
					m_aPicArrow[j][i].m_alpha = 255;
					if(i < m_cData.cFinal) {
						// A slot showing box 2 whose aaBox[2][2] is 1 gets 10+20+2 = 32;
						// UpdateData reads 32/10-1 = 2 as the box and 32%10 = 2 as the arrow.
						m_aData0[j][i] = 10 + m_aBox[i]*10 + m_cData.aaBox[m_aBox[i]][2]+1;
						m_aData[j][i] = 10 + m_aBox[i]*10 + m_cData.aaBox[m_aBox[i]][2]+1;
						m_aPicBoxLastBack[i].m_isShow = true;
						SetChildPos(m_aPicBoxLastBack[i], ptLT.x+(60+wGap)*i, ptLT.y);
						SetChildPos(m_aPicBox[j][i], ptLT.x+(60+wGap)*i, ptLT.y);
					} else {
						m_aData0[j][i] = -2;
						m_aData[j][i] = -2;
						m_aPicBox[j][i].m_bmpArea = null;
						m_aPicArrow[j][i].m_bmpArea = null;
						m_aPicBoxLastBack[i].m_isShow = false;
					}
				}
			}
		} else if(m_flagDataRun >= 300) {
			// Places one end marker over each end cell, 5 pixels up and left, in the row-major
			// order UpdateData also uses.
			int cc = 0;
			for(int j = 0; j < MY - 1; j++) {
				for(int i = 0; i < MX; i++) {
					if(m_aData[j][i] == 5) {
						SetChildPos(m_aPicEnd[cc], m_aPicBox[j][i].m_ptPos.x-5, m_aPicBox[j][i].m_ptPos.y-5);
						cc++;
					}
				}
			} 

			// Mode 4 allows 2 hints; other modes allow half the boxes, so cFinal 7 gives 3.
			btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? 2 : m_cData.cFinal/2);
			btnHelp.SetStart();
			
			UpdateData();

			// 为了重置m_aPicSelect
			m_aSelect[0][0] = -1;

			// Starting from -1 makes SaveData store step 0 and reset m_minSave to 0.
			nowSave = -1;
			SaveData();
			
			m_flagDataRun = 0;

			isShowHelp = false;

			CGameMain.modeWin = 24;
			return true;
		} else {
			m_flagDataRun = 300;
		}
		return false;
	}

	/**
	 * This pushes the current board as the next undo step. The undo button gets flag 2 at the
	 * oldest kept step, which includes the first save after SetData.
	 */
	public void SaveData() {
		nowSave++;
		// Keeps only the newest 100 steps; nowSave 150 writes slot 50 and raises m_minSave to at
		// least 51, so slots hold steps 51 to 150 without overlap.
		m_minSave = nowSave == 0 ? 0 : Math.max(m_minSave, nowSave - 99);
		int now2 = nowSave%100;
		for(int j = 0; j < MY; j++) {
			for(int i = 0; i < MX; i++) {
				m_aSave[now2][j][i] = m_aData[j][i];
			}
		}
		
		btnPre.SetFlag(nowSave == m_minSave ? 2 : 0);
	}
	
	public void LoadData(int now) {

		// Undo past the oldest kept step reloads that step instead of reading an overwritten slot.
		if(now < m_minSave) {
			now = m_minSave;
		}
		
		nowSave = now;
		now %= 100;
		
		for(int j = 0; j < MY; j++) {
			for(int i = 0; i < MX; i++) {
				// Clears dimming left by a drag on any tile.
				m_aPicBox[j][i].m_alpha = 255;
				m_aData[j][i] = m_aSave[now][j][i];
			}
		}
		
		btnPre.SetFlag(nowSave == m_minSave ? 2 : 0);

	}

	/**
	 * Rebuilds every tile's box and arrow bitmaps from m_aData, plus the end markers; it changes
	 * no data, so it runs after each edit of m_aData.
	 */
	public void UpdateData() {
	    int cc = 0;
		for(int j = 0; j < MY; j++) {
			for(int i = 0; i < MX; i++) {
				int v = m_aData[j][i];
				if(v >= 0) {
					if(v >= 10) {
						CUiPic b = m_aPicBox[j][i];
						// v/10-1 is the box index and m_aColor picks its color bitmap; 32 gives
						// m_aBmpBox[m_aColor[2]+20].
						b.m_bmpArea = m_aBmpBox[m_aColor[v/10-1]+20];
					} else {
						m_aPicBox[j][i].m_bmpArea = null;
					}
					// End cells draw no arrow; their marker shows bitmap 11 when a box sits on it
					// (values such as 35) and 10 when empty (5).
					if(v%10 == 5) {
						if(v > 10) {
							m_aPicArrow[j][i].m_bmpArea = null;
							m_aPicEnd[cc].m_bmpArea = m_aBmpBox[11];
						} else {
							m_aPicArrow[j][i].m_bmpArea = null;
							m_aPicEnd[cc].m_bmpArea = m_aBmpBox[10];
						}
						cc++;
					} else {
						// Values 0 to 4 index the arrow bitmaps, and 0 hits the null entry, so
						// empty cells show nothing.
						m_aPicArrow[j][i].m_bmpArea = m_aBmpBox[v%10];
					}
				} else {
					m_aPicBox[j][i].m_bmpArea = null;
					m_aPicArrow[j][i].m_bmpArea = null;
				}
			}
		}

	}
	
	public void UpdateFlag() {
		// Applies m_flagNext only when it differs, then restarts m_ctimeFlag with the new state's
		// m_timeFlag.
		if(m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch(m_flagMain) {
			// Intro state: Timer moves to 100 once the timer reaches 100.
			case 1:
				m_timeFlag = 100;
				break;
			// Input state; Timer has no case for 100, so this long timer just runs while OnMessage
			// waits for a drag.
			case 100:
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			case 10000: // 主要流程图完成
		        m_timeFlag = 100;
				// Hands the win to CGameMain through its own m_flagNext.
				CGameMain.m_flagNext = 9999;
				break;
				
			// Reached only when m_flagNext becomes 200 while m_flagMain differs; OnMessage sets
			// both flags to 200 and starts the timer itself, so its entry skips this switch.
			case 200:
				btnHelp.btnHelp.SetFlag(2);
				break;

			case 20000: // 有方块未到终点, 失败
		        m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				btnHelp.btnHelp.SetFlag(0);
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	// 检测最后是否过关
	public void CheckFinish() {
	    // ceng counts empty end cells within the wFinal by hFinal board; a box off an end stops
	    // the scan. Any box off an end fails (20000), else any empty end returns to input (100),
	    // else the level is won (10000).
	    int ceng = 0;
	    int i, j;
	    for(j = 0; j < m_cData.hFinal; j++) {
		    for(i = 0; i < m_cData.wFinal; i++) {
		        if(m_aData[j][i] == 5) {
		            ceng++;
		        } else if(m_aData[j][i] >= 10) {
		            if(m_aData[j][i]%10 != 5) {
		                // The break leaves i below wFinal, which the outer check uses to stop the
		                // row loop too.
		                break;
		            }
		        }
		    }
		    if(i < m_cData.wFinal) {
		        break;
		    }
	    }

	    if(j < m_cData.hFinal) {
			m_flagNext = 20000;
	    } else if(ceng > 0) {
			m_flagNext = 100;
	    } else {
			m_flagNext = 10000;
	    }
	}

	/**
	 * Fires only in the tick when the flag timer equals m_timeFlag: the intro ends, or a release
	 * animation has finished and the board is judged.
	 */
	public void Timer() {
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag) {
			switch(m_flagMain) {
			case 1:
				m_flagNext = 100;
				break;
			case 200:
				CheckFinish();
				break;
			}
		}
	}

	boolean m_isShowHelp = false;
	int flagShowHelp = 0;
	boolean isShowHelp = false;
	boolean isGoodEnd = false;

	/**
	 * Syncs m_isShowHelp with the button and cancels any drag; showing help backs up the board and
	 * draws the original level, and hiding it restores the backup.
	 */
	public void SetHelp() {
		m_isShowHelp = btnHelp.isShowHelp;

		flagShowHelp = btnHelp.m_nowHelp;

		SetData0();
		m_aSelect[0][0] = -1;

		if(btnHelp.isShowHelp == true) {

			for(int j = 0; j < MY; j++) {
				for(int i = 0; i < MX; i++) {
					// m_aData2 keeps the player's board while help shows m_aData0.
					m_aData2[j][i] = m_aData[j][i];
					m_aData[j][i] = m_aData0[j][i];
				}
			}

			// Hint level 0 shows boxes in random colors on every end cell and re-rolls them each
			// time ctimeHelp0 fires.
			if(btnHelp.m_nowHelp == 0) {
				ctimeHelp0.Set(2, 500);
                int i, j;
                for(j = 0; j < m_cData.hFinal; j++) {
                    for(i = 0; i < m_cData.wFinal; i++) {
                        if(m_aData[j][i]%10 == 5) {
                            // The color index is CGV.Rand(cFinal) and the 5 keeps the cell an
                            // occupied end cell for UpdateData.
                            m_aData[j][i] = (CGV.Rand(m_cData.cFinal)+1)*10 + 5;
                        }
                    }
                }

			} else {

			// Hints show the first m_nowHelp boxes: each drops into its solution cell aaBox[i] (x,
			// y, arrow) while its tray slot empties, hint i starting at i*500 for 500, so the
			// second box drops from 500 to 1000.
			for(int i = 0; i < btnHelp.m_nowHelp; i++) {
				int x = m_aPicBox[m_cData.aaBox[i][1]][m_cData.aaBox[i][0]].m_ptPos.x;
				int y = m_aPicBox[m_cData.aaBox[i][1]][m_cData.aaBox[i][0]].m_ptPos.y;
	            // Box color and arrow slide down from half a cell above while fading from 0 to
	            // 255.
	            m_aEffMove[i*2+0][0].SetMove2(2, i*500, 500, m_aBmpBox[m_aColor[i]+20], x, y-space/2, x, y, 0, 255, 0, 0, 1, 1, 1, 1);
	            m_aEffMove[i*2+0][1].SetMove2(2, i*500, 500, m_aBmpBox[m_cData.aaBox[i][2]+1], x, y-space/2, x, y, 0, 255, 0, 0, 1, 1, 1, 1);

	            int j;
		        // Finds the tray slot holding box i; m_aBox is a permutation of 0..cFinal-1, so
		        // the loop finds it.
		        for(j = 0; j < m_cData.wFinal; j++) {
	                if(m_aBox[j] == i) {
	                    break;
	                }
	            }
	            // -1 makes UpdateData draw the slot empty while its box rises and fades out.
	            m_aData[MY-1][j] = -1;
	            x = m_aPicBox[MY-1][j].m_ptPos.x;
	            y = m_aPicBox[MY-1][j].m_ptPos.y;
	            m_aEffMove[i*2+1][0].SetMove2(3, i*500, 500, m_aBmpBox[m_aColor[i]+20], x, y, x, y-space/2, 255, 0, 0, 0, 1, 1, 1, 1);
	            m_aEffMove[i*2+1][1].SetMove2(3, i*500, 500, m_aBmpBox[m_cData.aaBox[i][2]+1], x, y, x, y-space/2, 255, 0, 0, 0, 1, 1, 1, 1);
			}
			
			}
			
			// A failed board's error flash is hidden under help and shown again when help closes.
			if(m_flagMain == 20000) {
				m_effError.m_isShow = false;
			}
		} else {
            for(int j = 0; j < MY; j++) {
                for(int i = 0; i < MX; i++) {
                    m_aData[j][i] = m_aData2[j][i];
                }
            }

			if(m_flagMain == 20000) {
				m_effError.m_isShow = true;
			}
		}

		UpdateData();
	}
	
	/**
	 * Drag visuals are rebuilt from m_aSelect every frame, then help, Timer and UpdateFlag run
	 * before the base class draws.
	 */
	public void OnPaint(Point pt3) {

		if(m_aSelect[0][0] >= 0) {
			m_aEffFocus[0].m_isShow = true;
			// The second frame appears only once the box hovers over a different cell.
			if(m_aSelect[0][0] == m_aSelect[1][0] && m_aSelect[0][1] == m_aSelect[1][1]) {
				m_aEffFocus[1].m_isShow = false;
			} else {
				m_aEffFocus[1].m_isShow = true;
			}
            m_aEffFocus[0].m_ptPos.set(
            	m_aPicBox[m_aSelect[0][1]][m_aSelect[0][0]].m_ptPos.x, 
            	m_aPicBox[m_aSelect[0][1]][m_aSelect[0][0]].m_ptPos.y);
            m_aEffFocus[1].m_ptPos.set(
            	m_aPicBox[m_aSelect[1][1]][m_aSelect[1][0]].m_ptPos.x, 
            	m_aPicBox[m_aSelect[1][1]][m_aSelect[1][0]].m_ptPos.y);

            // m_ptSpace keeps the grab offset so the picture does not jump to the cursor's corner.
            m_aPicSelect[0].m_ptPos.set(CGV.msgPt.x-m_ptSpace.x, CGV.msgPt.y-m_ptSpace.y);
		} else {
			if(m_aEffFocus[0].m_isShow == true) {
				m_aEffFocus[0].m_isShow = false;
				m_aEffFocus[1].m_isShow = false;
				
				// Runs once, on the first frame after a drag ends.
				m_aPicSelect[0].m_isShow = false;
			}
		}
		
		// Catches a help toggle even without input, such as when the button changes it itself.
		if(m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}
		
		if(m_isShowHelp){
			if(flagShowHelp == 0) {
				// Re-rolls when the help timer reaches its set time.
				if(ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
	                for(int j = 0; j < m_cData.hFinal; j++) {
	                    for(int i = 0; i < m_cData.wFinal; i++) {
	                        if(m_aData[j][i]%10 == 5) {
	                            m_aData[j][i] = (CGV.Rand(m_cData.cFinal)+1)*10 + 5;
	                        }
	                    }
	                }
					UpdateData();
				}
			}
		}
		
		// Timer runs before UpdateFlag so a state chosen by CheckFinish takes effect in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt3);
	}
	
	/**
	 * Grab offset used to find the cell under the dragged tile; m_ptSpace holds the same offset
	 * for drawing it.
	 */
	Point m_ptDown = new Point();
	Point m_ptSpace = new Point();

	/**
	 * [0] is the source {x, y, value at pick-up} and [1] the current target; [0][0] below 0 means
	 * no drag.
	 */
	int m_aSelect[][] = new int[2][3]; // 细分选中
	
	/**
	 * Index of the last path step from DoMove; aaMove holds cntMove+1 cells, from the drop cell
	 * onward.
	 */
	int cntMove = 0;

	/**
	 * Ignores input until the intro ends; undo and help toggles come first, and drags are handled
	 * only in state 100.
	 */
	public void OnMessage(Point pt2, int message2, int param1, int param2) {

		if(m_flagMain > 0) {

			super.OnMessage(pt2, message2, param1, param2);

			int x;
			int y;
			
			if(message2 == -1) {
				isShowHelp = false;
			}

			// Undo works in any state: it loads the previous step, cancels any drag and forces
			// state 100, so a failed or animating board becomes playable again.
			if(CGV.IsMouseDown(btnPre)) {

				SetData0();

				LoadData(nowSave-1);
				UpdateData();
				m_aSelect[0][0] = -1;

				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();

				btnHelp.btnHelp.SetFlag(0);
			} else if(m_isShowHelp != btnHelp.isShowHelp) {
				SetHelp();
			} else if(m_flagMain == 100) {

				// No dragging while help is shown.
				if(btnHelp.isShowHelp){
					return;
				}

	            x = -1;
	            y = -1;

		        // A press can pick up only a tray box; placed boxes stay until undone.
		        if(message2 == 2 && m_aSelect[0][0] < 0){
					
					for(int j = 0; j < MY; j++){
						for(int i = 0; i < MX; i++){
	                        if(m_aData0[j][i] <= -2){
								continue;
	                        }

							if(CGV.IsInRect2(pt2.x, pt2.y, m_aPicBox[j][i].m_ptPos.x, m_aPicBox[j][i].m_ptPos.y, space, space)) {
					            if(j == MY-1) {
									if(m_aData[j][i] >= 10){
					                    x = i;
					                    y = j;
					                    
					                    m_ptDown.set(
					                    		CGV.msgPt.x-m_aPicBox[y][x].m_ptPos.x, 
					                    		CGV.msgPt.y-m_aPicBox[y][x].m_ptPos.y);

								        // Setting j to MY ends the outer loop too.
								        j = MY;
								        break;
					            	}
					            }
							}
						}
					}
		        } else if(message2 == 1 && m_aSelect[0][0] >= 0){
		            Point pt4 = new Point();
	                // Top-left of the dragged tile; the +30 below tests its center, so cursor
	                // (200,300) grabbed 10,20 into the tile tests (220,310).
	                pt4.set(CGV.msgPt.x-m_ptDown.x, CGV.msgPt.y-m_ptDown.y);
		            
					for(int j = 0; j < MY; j++){
						for(int i = 0; i < MX; i++){
	                        if(m_aData0[j][i] <= -2){
								continue;
	                        }

							if(CGV.IsInRect2(pt4.x+30, pt4.y+30, m_aPicBox[j][i].m_ptPos.x, m_aPicBox[j][i].m_ptPos.y, space, space)) {
				                // Valid targets are tray slots or board cells that were empty at
				                // pick-up.
				                if(j >= MY-1 || m_aData2[j][i] == 0) {
				                    x = i;
				                    y = j;
				                    
							        j = MY;
							        break;
					            }
							}
						}
					}
		        }
				
				if(x >= 0) {

					// Press: source and target start equal, and the board is snapshotted before
					// any preview changes it.
					if(message2 == 2) {
		                m_aSelect[0][0] = x;
		                m_aSelect[0][1] = y;
		                m_aSelect[0][2] = m_aData[y][x];

		                m_aSelect[1][0] = x;
		                m_aSelect[1][1] = y;
		                m_aSelect[1][2] = m_aData[y][x];
		                
						for(int j = 0; j < MY; j++){
							for(int i = 0; i < MX; i++){
								m_aPicBox[j][i].m_alpha = 255;
								m_aPicArrow[j][i].m_alpha = 255;
								
								m_aData2[j][i] = m_aData[j][i];
		                        if(j < MY-1) {
				                    // Highlights every empty board cell as a possible drop cell.
				                    if(m_aData[j][i] == 0) {
				                        m_aEffSelect[j][i].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
				                    }
				                }
							}
						}

						// Dims the source tile while its box is being dragged.
						m_aPicBox[m_aSelect[0][1]][m_aSelect[0][0]].m_alpha = 128;
						m_aPicArrow[m_aSelect[0][1]][m_aSelect[0][0]].m_alpha = 128;

	                    m_aPicSelect[0].m_bmpArea = m_aPicBox[y][x].m_bmpArea;
	                    m_aPicSelect[1].m_bmpArea = m_aPicArrow[y][x].m_bmpArea;
	                    
	                    m_aPicSelect[0].m_isShow = true;
	                    m_ptSpace.set(CGV.msgPt.x-m_aPicBox[y][x].m_ptPos.x,
	                    	CGV.msgPt.y-m_aPicBox[y][x].m_ptPos.y);

	                    // 设置颜色的Box
	                    UpdateData();
					} else if(message2 == 1) {
						// Move: each preview starts from the snapshot, so the previous hover
						// leaves no trace.
						for(int j = 0; j < MY; j++){
							for(int i = 0; i < MX; i++){
								m_aPicBox[j][i].m_alpha = 255;
								m_aPicArrow[j][i].m_alpha = 255;
								m_aData[j][i] = m_aData2[j][i];
							}
						}

		                m_aSelect[1][0] = x;
		                m_aSelect[1][1] = y;
		                m_aSelect[1][2] = m_aData[y][x];

						m_aPicBox[m_aSelect[0][1]][m_aSelect[0][0]].m_alpha = 128;
						m_aPicArrow[m_aSelect[0][1]][m_aSelect[0][0]].m_alpha = 128;
						
						for(int i = 0; i < 1000; i++) {
							m_aEffMove[i][0].m_isShow = false;
							m_aEffMove[i][1].m_isShow = false;
						}
						
						m_effError.m_isShow = false;
						
	                    // Needs a real box and a target other than the source.
	                    if(m_aSelect[0][2] >= 10 && 	// 选择了
	                        (m_aSelect[0][0] !=
	                        	m_aSelect[1][0] || 
	                        	m_aSelect[0][1] != m_aSelect[1][1])) { 	// 目标不同

                            // Swaps source and target values; a tray target swaps two boxes and a
                            // board target puts 0 in the source slot.
                            m_aData[m_aSelect[0][1]][m_aSelect[0][0]] = m_aSelect[1][2];
                            m_aData[m_aSelect[1][1]][m_aSelect[1][0]] = m_aSelect[0][2];

			                m_aPicBox[m_aSelect[1][1]][m_aSelect[1][0]].m_alpha = 128;
			                m_aPicArrow[m_aSelect[1][1]][m_aSelect[1][0]].m_alpha = 128;
			                
                            if(m_aSelect[1][1] < (MY-1)) {
                                for(int j = 0; j < MY-1; j++) {
                                    for(int i = 0; i < MX; i++) {
                                        m_cData.aaData[j][i] = m_aData[j][i];
                                    }
                                }
								// DoMove gets the drop cell and the box index v/10-1 and writes
								// the resulting board into m_cData.aaData.
								cntMove = m_cData.DoMove(m_aSelect[1][0], m_aSelect[1][1], m_aSelect[0][2]/10-1);

			                    int x2, y2;
			                    // Shows every path cell, the drop cell through the last, with a
			                    // faint (96) box color and, on cells that held an arrow or were
			                    // empty at pick-up, that arrow.
			                    for(int i = 0; i < cntMove+1; i++){
									x2 = m_aPicBox[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]].m_ptPos.x;
									y2 = m_aPicBox[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]].m_ptPos.y;
		            				m_aEffMove[i][0].SetMove2(
		            					1, 0, 100, m_aBmpBox[m_aColor[m_aSelect[0][2]/10-1]+20], 
		            					x2, y2, x2, y2, 
		            					96, 96, 0, 0, 1, 1, 1, 1);
				                    if(m_aData2[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]]%10 < 5) {
		            					m_aEffMove[i][1].SetMove2(
		            						1, 0, 100, m_aBmpBox[m_aData2[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]]%10], 
		            						x2, y2, x2, y2, 
		            						96, 96, 0, 0, 1, 1, 1, 1);
	            					}
			                    }
                                // The preview shows the board as it would be after the move.
                                for(int j = 0; j < MY-1; j++) {
                                    for(int i = 0; i < MX; i++) {
    	                                m_aData[j][i] = m_cData.aaData[j][i];
                                    }
                                }

                                // 显示错误
			                    if(m_aData[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]]%10 != 5) {
									// The path ended off an end cell, so the error flash marks the
									// cell where it stopped.
									x2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.x;
									y2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.y;
					                m_effError.SetFlash(1, 0, 800000000, m_aBmpBox[15], 800000, -5, -5, -5, -5, 255, 128, 0, 0, 1, 1, 1, 1);
				                	m_effError._aBmp[0] = m_aBmpBox[m_cData.aaMove[cntMove][2]+14];
			                		m_effError.m_ptPos.set(x2, y2);
			                        m_effError.m_isShow = true;
                                }
                            }
		                }

			            UpdateData();
					}
				}

		        // Release: rebuild from the snapshot, apply the swap and, for a board target, run
		        // and animate the move.
		        if(message2 == -1 && m_aSelect[0][0] >= 0){
					for(int j = 0; j < MY; j++){
						for(int i = 0; i < MX; i++){
							m_aPicBox[j][i].m_alpha = 255;
							m_aPicArrow[j][i].m_alpha = 255;
							m_aData[j][i] = m_aData2[j][i];
						}
					}

					SetData0();

	                if(m_aSelect[0][0] !=
                    	m_aSelect[1][0] || 
                    	m_aSelect[0][1] != m_aSelect[1][1]) { 	// 目标不同

                        m_aData[m_aSelect[0][1]][m_aSelect[0][0]] = m_aSelect[1][2];
                        m_aData[m_aSelect[1][1]][m_aSelect[1][0]] = m_aSelect[0][2];

                        if(m_aSelect[1][1] < (MY-1)) {
                        	// Each path step animates for 300.
                        	m_timeFlag = 300;

                            for(int j = 0; j < MY-1; j++) {
                                for(int i = 0; i < MX; i++) {
                                    m_cData.aaData[j][i] = m_aData[j][i];
                                    m_aIsMove[j][i] = false;
                                }
                            }

							// Same call as the move preview, so the committed result matches what
							// was previewed.
							cntMove = m_cData.DoMove(m_aSelect[1][0], m_aSelect[1][1], m_aSelect[0][2]/10-1);
							
		                    int x2, y2;
		                    int x3, y3;
		                    
		                    // 显示走的路线
		                    for(int i = 0; i < cntMove; i++){
								x2 = m_aPicBox[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]].m_ptPos.x;
								y2 = m_aPicBox[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]].m_ptPos.y;
								
								x3 = m_aPicBox[m_cData.aaMove[i+1][1]][m_cData.aaMove[i+1][0]].m_ptPos.x;
								y3 = m_aPicBox[m_cData.aaMove[i+1][1]][m_cData.aaMove[i+1][0]].m_ptPos.y;

								// Step i slides from cell i to cell i+1 starting at i*300; with
								// cntMove 3 the last slide ends at 900.
								m_aEffMove[i][0].SetMove2(0, i*m_timeFlag, m_timeFlag, m_aBmpBox[m_aColor[m_aSelect[0][2]/10-1]+20], x2, y2, x3, y3, 255, 255, 0, 0, 1, 1, 1, 1);
								// Fades an arrow out as the box leaves its cell, once per cell.
								if(!m_aIsMove[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]]) {
				                    if(m_aData2[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]]%10 < 5) {

				                    	m_aIsMove[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]] = true;
				                    	
										m_aEffMove[i][1].SetMove2(3, i*m_timeFlag, m_timeFlag, 
											m_aBmpBox[m_aData2[m_cData.aaMove[i][1]][m_cData.aaMove[i][0]]%10], 
											x2, y2, 
											x2, y2, 
											255, 0, 0, 0, 1, 1, 1, 1);
		            					}
		            				}
                        	}

                        	int i;
                            for(int j = 0; j < MY-1; j++) {
                                for(i = 0; i < MX; i++) {
	                                m_aData[j][i] = m_cData.aaData[j][i];
                                }
                            }

							if(cntMove > 0) { // 有效移动
    	                        // The box at the path's end becomes visible only when the slide
    	                        // reaches it.
    	                        m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].SetDelayEnable(true, cntMove*m_timeFlag);

				                // The error flash for a path ending off an end cell waits until
				                // the box arrives.
				                if(m_aData[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]]%10 != 5) {

									x2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.x;
									y2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.y;
									
				                    m_effError.m_ptPos.set(x2, y2);

				                	m_effError.SetFlash(
				                		2, cntMove*m_timeFlag, 800000000, 
				                		m_aBmpBox[m_cData.aaMove[cntMove][2]+14], 
				                		800000, -5, -5, -5, -5, 255, 128, 0, 0, 1, 1, 1, 1);
			                    }

								// Total animation length, 4 steps giving 1200; Timer calls
								// CheckFinish when m_ctimeFlag reaches it.
								m_timeFlag = cntMove*m_timeFlag;
	    		                m_ctimeFlag.Set(0, m_timeFlag);

								// Both flags are set so UpdateFlag does not restart the timer just
								// started.
								m_flagMain = 200;
								m_flagNext = 200;
			
								btnHelp.btnHelp.SetFlag(2);
							} else {
				                // With no steps the result shows at once, so errors and the finish
				                // check need no wait.
				                if(m_aData[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]]%10 != 5) {

									x2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.x;
									y2 = m_aPicBox[m_cData.aaMove[cntMove][1]][m_cData.aaMove[cntMove][0]].m_ptPos.y;
				                	
					                m_effError.SetFlash(1, 0, 800000000, m_aBmpBox[15], 800000, -5, -5, -5, -5, 255, 128, 0, 0, 1, 1, 1, 1);
									m_effError._aBmp[0] = m_aBmpBox[m_cData.aaMove[cntMove][2]+14];
				                	    
			                		m_effError.m_ptPos.set(x2, y2);
			                        m_effError.m_isShow = true;
			                    }

	                            CheckFinish();
							}
                        }

                        // Every changed drop, tray swaps included, becomes an undo step.
                        SaveData();
                    }

	                UpdateData();
				
					m_aSelect[0][0] = -1;
		        }
			}
		}
	}

	/**
	 * Paints the board outline by splitting each board cell into four 30-pixel quarters and
	 * drawing, for each, the background bitmap whose aaHoldCheck mask matches its neighborhood.
	 */
	class CPiceHole extends CUiBase {

		public CPiceHole() {
		}

		@Override
		public void OnPaint(Point pt3) {

			// aaHole[k] is quarter k's 3x3 neighborhood in half-cell units, row-major, with k 0 to
			// 3 being top-left, top-right, bottom-left and bottom-right.
			int aaHole[][] = new int[4][9];
			
			// The center of each mask is the quarter itself.
			aaHole[0][4] = 1;
			aaHole[1][4] = 1;
			aaHole[2][4] = 1;
			aaHole[3][4] = 1;
			
			// pt3 is the parent's origin and m_ptPos the board's top-left set in SetData.
			int x = pt3.x+m_ptPos.x;
			int y = pt3.y+m_ptPos.y;
			
			{
		        for(int j = 0; j < m_cData.hFinal; j++) {
		            for(int i = 0; i < m_cData.wFinal; i++) {
		            	if(m_aData[j][i] != -2) {

		            		// The other three quarters of the same cell, always present in each
		            		// mask.
		            		aaHole[0][5] = 1;
		            		aaHole[0][7] = 1;
		            		aaHole[0][8] = 1;

		            		aaHole[1][3] = 1;
		            		aaHole[1][6] = 1;
		            		aaHole[1][7] = 1;

		            		aaHole[2][1] = 1;
		            		aaHole[2][2] = 1;
		            		aaHole[2][5] = 1;

		            		aaHole[3][0] = 1;
		            		aaHole[3][1] = 1;
		            		aaHole[3][3] = 1;
		            		
		                    // A neighbor counts unless it is below -1, so only holes (-2) leave a
		                    // gap.
		                    if((i-1 >= 0) && (j-1 >= 0) && 
		                    		!(m_aData[j-1][i-1] < -1)) {
		            			aaHole[0][0] = 1;
		                    } else {
		            			aaHole[0][0] = 0;
		                    }
		                    if((j-1 >= 0) && 
		                    		!(m_aData[j-1][i] < -1)) {
		            			aaHole[0][1] = 1;
		            			aaHole[0][2] = 1;

		            			aaHole[1][0] = 1;
		            			aaHole[1][1] = 1;
		                    } else {
		            			aaHole[0][1] = 0;
		            			aaHole[0][2] = 0;

		            			aaHole[1][0] = 0;
		            			aaHole[1][1] = 0;
		                    }
		                    if((i+1 < m_cData.wFinal) && (j-1 >= 0) && 
		                    		!(m_aData[j-1][i+1] < -1)) {
		            			aaHole[1][2] = 1;
		                    } else {
		            			aaHole[1][2] = 0;
		                    }
		                    
		                    if((i-1 >= 0) && 
		                    		!(m_aData[j][i-1] < -1)) {
		            			aaHole[0][3] = 1;
		            			aaHole[0][6] = 1;

		            			aaHole[2][0] = 1;
		            			aaHole[2][3] = 1;
		                    } else {
		            			aaHole[0][3] = 0;
		            			aaHole[0][6] = 0;

		            			aaHole[2][0] = 0;
		            			aaHole[2][3] = 0;
		                    }
		                    if((i+1 < m_cData.wFinal) && 
		                    		!(m_aData[j][i+1] < -1)) {
		            			aaHole[1][5] = 1;
		            			aaHole[1][8] = 1;

		            			aaHole[3][2] = 1;
		            			aaHole[3][5] = 1;
		                    } else {
		            			aaHole[1][5] = 0;
		            			aaHole[1][8] = 0;

		            			aaHole[3][2] = 0;
		            			aaHole[3][5] = 0;
		                    }

		                    if((i-1 >= 0) && (j+1 < m_cData.hFinal) && 
		                    		!(m_aData[j+1][i-1] < -1)) {
		            			aaHole[2][6] = 1;
		                    } else {
		            			aaHole[2][6] = 0;
		                    }
		                    if((j+1 < m_cData.hFinal) && 
		                    		!(m_aData[j+1][i] < -1)) {
		            			aaHole[2][7] = 1;
		            			aaHole[2][8] = 1;

		            			aaHole[3][6] = 1;
		            			aaHole[3][7] = 1;
		                    } else {
		            			aaHole[2][7] = 0;
		            			aaHole[2][8] = 0;

		            			aaHole[3][6] = 0;
		            			aaHole[3][7] = 0;
		                    }
		                    if((i+1 < m_cData.wFinal) && (j+1 < m_cData.hFinal) && 
		                    		!(m_cData.aaData[j+1][i+1] < -1)) {
		        				aaHole[3][8] = 1;
		                    } else {
		            			aaHole[3][8] = 0;
		                    }

		                    // A diagonal neighbor counts only if one of the two edge neighbors
		                    // next to it does; a lone up-left neighbor would give
		                    // 1,0,0,0,1,1,0,1,1, which clears to row 0.
		                    if(aaHole[0][1] == 0 && aaHole[0][3] == 0 && aaHole[0][0] == 1) {
		            			aaHole[0][0] = 0;
		            		}
		                    if(aaHole[1][1] == 0 && aaHole[1][5] == 0 && aaHole[1][2] == 1) {
		            			aaHole[1][2] = 0;
		            		}
		                    if(aaHole[2][3] == 0 && aaHole[2][7] == 0 && aaHole[2][6] == 1) {
		            			aaHole[2][6] = 0;
		            		}
		                    if(aaHole[3][5] == 0 && aaHole[3][7] == 0 && aaHole[3][8] == 1) {
		            			aaHole[3][8] = 0;
		            		}

		            		// Linear search over the 21 patterns; an isolated cell's top-left
		            		// quarter is 0,0,0,0,1,1,0,1,1 (row 0), and a fully surrounded cell
		            		// gives all ones (row 20).
		            		for(int k = 0; k < 4; k++) {
		                    
			            		int n = -1;
			            		
			                    for(n = 0; n < m_aBmpSquareBack.length; n++) {

									int kk = 0;
			                        for(kk = 0; kk < 9; kk++) {
			                            if(aaHole[k][kk] != aaHoldCheck[n][kk]) {
			                                break;
			                            }
			                        }
			                        if(kk == 9) {
			                            break;
			                        }
			                    }

			                    // A mask that matches no pattern leaves that quarter undrawn.
			                    if(n < m_aBmpSquareBack.length) {
		            				CUiPic._mtxScaled.reset();
		            				// The bitmap is scaled by 1.5 and placed at the quarter's
		            				// corner, offset 30 pixels right for k 1 and 3 and 30 down for
		            				// k 2 and 3.
		            				CUiPic._mtxScaled.postScale(1.5f, 1.5f);
		            				CUiPic._mtxScaled.postTranslate(
		            					60*i+x+30*(k%2),
		            					60*j+y+30*(k/2));

		            				CGV.cv.drawBitmap(m_aBmpSquareBack[n], CUiPic._mtxScaled, null);
				    			}
		            		}
		            	}
		            }
		        }
			}
			
			super.OnPaint(pt3);
		}

	}

}
