/*
 * Runs one puzzle level: the player drags a piece from the bottom row onto an empty board cell,
 * and the drop starts a blast pass that spreads from each marked cell along its row and column,
 * repeating while marked cells remain. SetData is polled through the m_flagDataRun stages to build
 * the level from seeded data. OnMessage turns touches into drags, undo and help toggles. OnPaint
 * drives Timer and UpdateFlag, which step m_flagMain and m_flagNext through the play, blast and
 * end states. aaData is the live board that UpdateData maps onto tile pictures, SaveData and
 * LoadData keep an undo ring of it, and CPiceHole paints the board outline from it.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain036 extends CGameMainBase {
	/**
	 * Paints the board outline; it is added to the view before the tiles and effects.
	 */
	CPiceHole picBackHole = new CPiceHole();
	
	CGameData036 m_cData = new CGameData036();
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp = new CGameHelp();
	
	/**
	 * MX is the column count, MY the row count (row MY-1 is the bottom piece row), MC the number
	 * of help effect pairs.
	 */
	int MX = 8;
	int MY = 9;
	int MC = 8;
	/**
	 * Tile pictures; those in the bottom row are moved to slot positions by SetData rather than
	 * kept on the grid.
	 */
	CUiPic m_aaPicBoom[][] = new CUiPic[MY][MX];
	CUiPic m_aPicBoxLastBack[] = new CUiPic[MX];
	CUiEffect aaEffRed[][] = new CUiEffect[MY][MX];
	/**
	 * Two blast effects per tile: [0] carries vertical arm sprites and [1] horizontal ones.
	 */
	CUiEffect aaaEffBoom[][][] = new CUiEffect[MY][MX][2];
	CUiEffect aaEffHelp[][] = new CUiEffect[MC][2];
	
	/**
	 * Cell codes: -2 no cell, -1 empty, 0..9 a piece whose blast reach is value%10, 10..99 marked
	 * to blow up in the next pass (flashing aBmpBoom[11]), 100 and up drawn with aBmpBoom[13] and
	 * losing the hundreds when hit instead of being marked.
	 */
	int aaData[][] = new int[MY][MX];
	/**
	 * Layout at level start; help mode shows it and takes the empty cells from it.
	 */
	int aaData0[][] = new int[MY][MX];
	/**
	 * Scratch board: snapshot during a drag or while help is shown, and the next board while a
	 * blast pass runs.
	 */
	int aaData2[][] = new int[MY][MX];
	/**
	 * Per blast pass: -1 not reached, 0 reached only as an arm end, 1 crossed inside an arm.
	 */
	int aaData3[][] = new int[MY][MX];
	
	/**
	 * Undo ring of 100 boards indexed by nowSave % 100; minSave is the oldest index still
	 * restorable.
	 */
	int aaaSave[][][] = new int[100][MY][MX];
	int nowSave;
	int minSave;
	
	CUiPic picSelect = new CUiPic(-1);
	CUiEffect effSelect = new CUiEffect();
	
	CUiEffect aEffFocus[] = new CUiEffect[2];

	/**
	 * Indices 0 and 1..7 are tiles, 10..13 overlays, 20..25 blast arm sprites, 31..37 the layers
	 * combined into 1..7.
	 */
	Bitmap aBmpBoom[] = new Bitmap[40];
	/**
	 * Entry l is drawn where a quarter mask equals aaHoldCheck[l], so both tables must keep the
	 * same order.
	 */
	Bitmap m_aBmpSquareBack[] = new Bitmap[21];
	
	/**
	 * Tile size in pixels, used for layout, hit tests and blast offsets alike.
	 */
	int space = 60;
	
	CTimeHW ctimeHelp0 = new CTimeHW();
	
	/**
	 * Maps slot i to the bottom-row column whose data holds piece i.
	 */
	int arBoom[] = new int[MC];
	
	/**
	 * The 21 outline patterns CPiceHole searches in order; the first exact match wins.
	 */
	int aaHoldCheck[][] = new int[][]{
			{
				0, 0, 0,
				0, 1, 1,
				0, 1, 1
			},
			{
				0, 0, 0,
				1, 1, 0,
				1, 1, 0
			},
			{
				0, 0, 0,
				1, 1, 1,
				1, 1, 1
			},
			{
				0, 0, 1,
				1, 1, 1,
				1, 1, 1
			},
			{
				0, 1, 1,
				0, 1, 1,
				0, 0, 0
			},
			{
				0, 1, 1,
				0, 1, 1,
				0, 1, 1
			},
			{
				0, 1, 1,
				0, 1, 1,
				1, 1, 1
			},
			{
				0, 1, 1,
				1, 1, 1,
				1, 1, 1
			},
			{
				1, 0, 0,
				1, 1, 1,
				1, 1, 1
			},
			{
				1, 1, 0,
				1, 1, 0,
				0, 0, 0
			},
			{
				1, 1, 0,
				1, 1, 0,
				1, 1, 0
			},
			{
				1, 1, 0,
				1, 1, 0,
				1, 1, 1
			},
			{
				1, 1, 0,
				1, 1, 1,
				1, 1, 1
			},
			{
				1, 1, 1,
				0, 1, 1,
				0, 1, 1
			},
			{
				1, 1, 1,
				1, 1, 0,
				1, 1, 0
			},
			{
				1, 1, 1,
				1, 1, 1,
				0, 0, 0
			},
			{
				1, 1, 1,
				1, 1, 1,
				0, 0, 1
			},
			{
				1, 1, 1,
				1, 1, 1,
				0, 1, 1
			},
			{
				1, 1, 1,
				1, 1, 1,
				1, 0, 0
			},
			{
				1, 1, 1,
				1, 1, 1,
				1, 1, 0
			},
			{
				1, 1, 1,
				1, 1, 1,
				1, 1, 1
			}
		};
	
	/**
	 * Set when a blast pass starts and cleared by SaveData; undo uses it to pick its target.
	 */
	boolean isEffectShow = false;
	int m_timePlayPre = -1;
	boolean isGoodEnd = false;
	boolean isShowHelp = false;
	
	/**
	 * The help state last applied; a mismatch with btnHelp.isShowHelp makes SetHelp run.
	 */
	boolean m_isShowHelp = false;
	int flagShowHelp = 0;
	
	public CGameMain036() {
		super();
		
		m_picBack.SetBmp(R.drawable.back000);
		
		aBmpBoom[0] = ImageHW.GetBmp(R.drawable.g036_010);
		aBmpBoom[31] = ImageHW.GetBmp(R.drawable.g036_001);
		aBmpBoom[32] = ImageHW.GetBmp(R.drawable.g036_002);
		aBmpBoom[33] = ImageHW.GetBmp(R.drawable.g036_003);
		aBmpBoom[34] = ImageHW.GetBmp(R.drawable.g036_004);
		aBmpBoom[35] = ImageHW.GetBmp(R.drawable.g036_005);
		aBmpBoom[36] = ImageHW.GetBmp(R.drawable.g036_006);
		aBmpBoom[37] = ImageHW.GetBmp(R.drawable.g036_007);
		
		aBmpBoom[10] = ImageHW.GetBmp(R.drawable.g036_010);
		aBmpBoom[11] = ImageHW.GetBmp(R.drawable.g036_011);
		aBmpBoom[12] = ImageHW.GetBmp(R.drawable.square_red);
		aBmpBoom[13] = ImageHW.GetBmp(R.drawable.g036_012);
		
		aBmpBoom[20] = ImageHW.GetBmp(R.drawable.g036_020);
		aBmpBoom[21] = ImageHW.GetBmp(R.drawable.g036_021);
		aBmpBoom[22] = ImageHW.GetBmp(R.drawable.g036_022);
		aBmpBoom[23] = ImageHW.GetBmp(R.drawable.g036_023);
		aBmpBoom[24] = ImageHW.GetBmp(R.drawable.g036_024);
		aBmpBoom[25] = ImageHW.GetBmp(R.drawable.g036_025);
		
		// Builds tiles 1..7 by drawing tile 0 and then layer i+30 onto a new space by space
		// bitmap, e.g. tile 3 combines g036_010 with g036_003.
		for(int i=1; i<8; i++)
		{
			aBmpBoom[i] = ImageHW.CreateBmp(space, space);
			ImageHW.DrawBmp(aBmpBoom[0], aBmpBoom[i], 0, 0);
			ImageHW.DrawBmp(aBmpBoom[i+30], aBmpBoom[i], 0, 0);
		}
		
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
		
		this.Add(picBackHole, 0, 0);
		
		for(int i=0; i<MX; i++)
		{
			m_aPicBoxLastBack[i] = new CUiPic(R.drawable.square_60_023);
			m_aPicBoxLastBack[i].m_alpha = 128;
			this.Add(m_aPicBoxLastBack[i], 0, 0);
		}
		
		for(int j=0; j<MY; j++)
		{
			for(int i=0; i<MX; i++)
			{
				m_aaPicBoom[j][i] = new CUiPic(R.drawable.square_1);
				
				// Start position only; SetData moves each used tile to its centred place.
				this.Add(m_aaPicBoom[j][i], 0 + space * i, 65 + space * j);
				
				{
					int k = 0;
					aaaEffBoom[j][i][k] = new CUiEffect();
					m_aaPicBoom[j][i].Add(aaaEffBoom[j][i][k], 0, 0);
					k++;
					aaaEffBoom[j][i][k] = new CUiEffect();
					m_aaPicBoom[j][i].Add(aaaEffBoom[j][i][k], 0, 0);
				}
				
				aaEffRed[j][i] = new CUiEffect();
				m_aaPicBoom[j][i].Add(aaEffRed[j][i], 0, 0);
			}
		}
		
		for(int i=0; i<MC; i++)
		{
			aaEffHelp[i][0] = new CUiEffect();
			aaEffHelp[i][1] = new CUiEffect();
			
			this.Add(aaEffHelp[i][0], 0, 0);
			this.Add(aaEffHelp[i][1], 0, 0);
		}
		
		for(int i=0; i<2; i++)
		{
			aEffFocus[i] = new CUiEffect();
			this.Add(aEffFocus[i], 0, 0);
		}
		
			{
				// Frame [0] marks the drag origin and [1] the hovered target.
				aEffFocus[0].SetMove1(1, 0, 100, 
						ImageHW.GetBmp(R.drawable.square_60_select), 
						-5, -5, -5, -5);
				
				aEffFocus[1].SetMove1(1, 0, 100, 
						ImageHW.GetBmp(R.drawable.square_60_select2), 
						-5, -5, -5, -5);
			}
		
		picSelect.m_alpha = 128;
		this.Add(picSelect, 0, 0);
		// picSelect is the half-transparent copy that follows the finger, with the same flash the
		// marked tiles use.
		effSelect.SetFlash(1, 0, 800000000, 
				aBmpBoom[11], 
				100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
				1,1,1,1);
				picSelect.Add(effSelect, 0, 0);
				
				this.Add(m_cTitle, 89, 5);
				this.Add(btnPre, 392, 5);
				
				this.Add(btnHelp, 2, 5);
	}
	
	/**
	 * Hides every transient visual and restores tile alpha without touching aaData; UpdateData is
	 * then needed to redraw the board.
	 */
	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		picSelect.m_isShow = false;
		for(int i=0; i<MC; i++)
		{
			aaEffHelp[i][0].m_isShow = false;
			aaEffHelp[i][1].m_isShow = false;
		}
		for(int j=0; j<MY; j++)
		{
			for(int i=0; i<MX; i++)
			{
				m_aaPicBoom[j][i]._isBlend = false;
				m_aaPicBoom[j][i].m_alpha = 255;
				aaaEffBoom[j][i][0].m_isShow = false;
				aaaEffBoom[j][i][1].m_isShow = false;
				aaEffRed[j][i].m_isShow = false;
			}
		}
	}
	
	@Override
	public boolean SetData() {
		// A staged build polled until it returns true: 0 goes to 1, 1 builds the board and goes to
		// 200, 200..299 go to 300, and 300 finishes and resets the stage to 0.
		if(m_flagDataRun==0)
		{
			super.SetData();
			
			m_flagDataRun = 1;
			SetData0();
			return false;
		}
		else if(m_flagDataRun<200){
			m_flagDataRun = 200;
			
			// Mode and level give the seed, e.g. mode 2 and seed 7 give 20007, so a level always
			// produces the same layout.
			int seed = CGV.levelSelect/CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect*10000 + seed);
			
			int w,h,c;
			// Modes below 4 grow with the mode, e.g. mode 1 gives 6 by 6 cells and 4 pieces; other
			// modes use 8 by 8 and 7 pieces.
			if (CGV.modeSelect < 4) {
				w = CGV.modeSelect + 5;
			}
			else {
				w = MX;
			}
			
			if (CGV.modeSelect < 4) {
				h = CGV.modeSelect + 5;
			}
			else {
				h = MY - 1;
			}
			
			if (CGV.modeSelect < 4) {
				c = CGV.modeSelect + 3;
			}
			else {
				c = 7;
			}
			m_cData.GetData(w, h, c);
			CGV.SetArray(arBoom, m_cData.cFinal, 0);
			CGV.RandArray(arBoom, m_cData.cFinal, m_cData);
			
			Point ptLT = new Point();
			// Centres the board, e.g. a 6 by 6 board starts at x (8-6)*60/2 = 60 and y
			// (8-6)*60/2+100 = 160.
			ptLT.set((MX - m_cData.wFinal) * space / 2,
					(MY - 1 - m_cData.hFinal) * space / 2 + 100);
			int j,i;
			
			this.SetChildPos(picBackHole, ptLT.x, ptLT.y);
			
			for(j=0; j<MY - 1; j++)
			{
				for(i=0; i<MX; i++)
				{
					// Cells with no board show no picture.
					if (m_cData.aaData[j][i] == -2) {
						aaData0[j][i] = -2;
						m_aaPicBoom[j][i].m_bmpArea = null;
					}
					else {
						aaData0[j][i] = m_cData.aaData[j][i];
						this.SetChildPos(m_aaPicBoom[j][i],
								ptLT.x + space * i,
								ptLT.y + space * j);
					}
				}
			}
			
			// j is now the last row, which holds the pieces to place
			int offsetX = (CGV.wGame - (m_cData.cFinal * space)) / (m_cData.cFinal + 1);
			ptLT.set(offsetX, 630);
			for(i=0; i<MX; i++)
			{
				if (i < m_cData.cFinal) {
					// The data goes to the shuffled column arBoom[i] while picture i takes slot i,
					// so the pieces come out in shuffled slot order.
					aaData0[j][arBoom[i]] = m_cData.aaBoom[i][0];
					m_aPicBoxLastBack[i].m_isShow = true;
					this.SetChildPos(m_aPicBoxLastBack[i],
							ptLT.x + (space + offsetX) * i,
							ptLT.y);
					this.SetChildPos(m_aaPicBoom[j][i],
							ptLT.x + (space + offsetX) * i,
							ptLT.y);
				}
				else {
					aaData0[j][i] = -2;
					m_aaPicBoom[j][i].m_bmpArea = null;
					m_aPicBoxLastBack[i].m_isShow = false;
				}
			}
			
			for(int jj=0; jj<MY; jj++)
			{
				for(int ii=0; ii<MX; ii++)
				{
					aaData[jj][ii] = aaData0[jj][ii];
				}
			}
			
			return false;
		}
		else if(m_flagDataRun>=300) {
			// Help levels allowed, e.g. 7 pieces in mode 4 give 7/2-1 = 2, and 4 pieces in mode 1
			// give 2.
			btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cFinal/2 -1 : m_cData.cFinal/2);
			btnHelp.SetStart();
			
			UpdateData();
			
			// With nowSave at -1, SaveData stores the start as snapshot 0 with minSave 0, so undo
			// starts disabled.
			nowSave = -1;
			aaSelect[0][0] = -1;
			SaveData();
			
			m_flagDataRun = 0;
			isShowHelp = false;
			CGameMain.modeWin = 24;
			return true;
		}
		else {
			m_flagDataRun = 300;
			return false;
		}
	}
	
	/**
	 * Example: at nowSave 150 minSave becomes 51 and slot 50 is written; the board it replaces,
	 * snapshot 50, is already below minSave.
	 */
	public void SaveData()
	{
		isEffectShow = false;
		nowSave++;
		
		if (nowSave == 0) {
			minSave = 0;
		}
		else {
			minSave = Math.max(minSave, nowSave - 99);
		}
		
		int k = nowSave % 100;
		for(int j=0; j<MY; j++)
		{
			for(int i=0; i<MX; i++)
			{
				aaaSave[k][j][i] = aaData[j][i];
			}
		}
		
		// Flag 2 while the newest snapshot is the oldest one that can be restored, as it is right
		// after SetData saves the start position.
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	/**
	 * Requests below minSave are raised to it; nowSave moves back, so the next SaveData overwrites
	 * the later snapshots.
	 */
	public void LoadData(int id) {
		isEffectShow = false;
		if (id < minSave) {
			id = minSave;
		}
		nowSave = id;
		
		int k = id % 100;
		for(int j=0; j<MY; j++)
		{
			for(int i=0; i<MX; i++)
			{
				aaData[j][i] = aaaSave[k][j][i];
			}
		}
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
		
	/**
	 * Copies the board rows into m_cData.aaData, which CPiceHole reads for one neighbour, then
	 * sets each tile's picture and overlay from its code.
	 */
	public void UpdateData() {
		int j,i;
		
		for(j=0; j<MY-1; j++) {
			for(i=0; i<MX; i++) {
				m_cData.aaData[j][i] = aaData[j][i];
			}
		}
		
		for(j=0; j<MY; j++) {
			for(i=0; i<MX; i++) {
				int num = aaData[j][i];
				if (num < 0) {
					m_aaPicBoom[j][i].m_bmpArea = null;
					aaEffRed[j][i].m_isShow = false;
				}
				else {
					m_aaPicBoom[j][i].m_bmpArea = aBmpBoom[num%10];
					
					if (num >= 100) {
						aaEffRed[j][i].SetMove1(1,0,100, aBmpBoom[13], 0,0,0,0);
					}
					else if (num >= 10) {
						// The flash is only restarted when it is hidden or another effect type
						// than 202 is running, so repeated calls keep its phase.
						if (aaEffRed[j][i].m_isShow == false
								|| aaEffRed[j][i]._m_type != 202) {
							aaEffRed[j][i].SetFlash(1, 0, 800000000, 
										aBmpBoom[11], 
										100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
										1,1,1,1);
						}
					}
					else {
						aaEffRed[j][i].m_isShow = false;
					}
				}
			}
		}
	}
	
	/**
	 * Applies a pending flag change once; each case sets m_timeFlag, and the restarted m_ctimeFlag
	 * lets Timer act after that time.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext) {
			return;
		}
		
		m_flagMain = m_flagNext;
		
		switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
				
			case 100://正常运转
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
				
			// One blast pass: each marked cell (10..99) fades and, if its reach value%10 is not
			// zero, sends arms in four directions. Hits are written to aaData2, so a cell marked
			// in this pass explodes only in the next one.
			case 1000:
				btnHelp.btnHelp.SetFlag(2);
				btnPre.SetFlag(0);
				isEffectShow = true;
				
				m_timeFlag = 500;
				isGoodEnd = true;
				
				for(int j=0; j<m_cData.hFinal; j++) {
					for(int i=0; i<m_cData.wFinal; i++) {
						aaData3[j][i] = -1;
						aaData2[j][i] = aaData[j][i];
					}
				}
				
				// Example: cell 12 at row 3, column 2 has reach 2; its left arm marks column 1 as
				// 1 (sprite 25) and column 0 as 0 (sprite 21), unless column 1 already holds a 1
				// from another arm.
				for(int j=0; j<m_cData.hFinal; j++) {
					for(int i=0; i<m_cData.wFinal; i++) {
						if (aaData[j][i] < 100 && aaData[j][i] >= 10) {
							m_aaPicBoom[j][i].SetBlend(255, 0, m_timeFlag);
							aaEffRed[j][i].SetMove2(3, 0, m_timeFlag, 
									aBmpBoom[11], 0, 0, 0, 0, 255, 0, 0, 0, 1,1,1,1);
							
							int numBoom = aaData[j][i] % 10;
							if (numBoom != 0) {
								aaaEffBoom[j][i][0].SetMove2(3, 0, m_timeFlag, 
										aBmpBoom[24], space/2, 0, 0, 0, 128, 255, 0, 0, 0,1,1,1);
								aaaEffBoom[j][i][1].SetMove2(3, 0, m_timeFlag, 
										aBmpBoom[25], 0, space/2, 0, 0, 128, 255, 0, 0, 1,0,1,1);
								
								int tmpx,tmpy;
								
								//左
								tmpy = j;
								// Arms pass through empty cells and pieces but stop at the board
								// edge or at a -2 cell.
								for(int tmpi=-1; tmpi>=-numBoom; tmpi--) {
									tmpx = i + tmpi;
									if (tmpx < 0 || tmpx >= m_cData.wFinal
											|| aaData[tmpy][tmpx] < -1) {
										break;
									}
									
									if (tmpi == -numBoom) {
										// An end mark never replaces a 1, so where arms overlap
										// the inner sprite is kept.
										if (aaData3[tmpy][tmpx] == -1) {
											aaData3[tmpy][tmpx] = 0;
										}
									}
									else {
										aaData3[tmpy][tmpx] = 1;
									}
									
									aaaEffBoom[tmpy][tmpx][1].SetMove2(3, 0, m_timeFlag,
												aBmpBoom[aaData3[tmpy][tmpx] == 1 ? 25 : 21],
												0, space/2, 0, 0, 128, 255, 0, 0, 1,0,1,1);
									// Empty and already marked cells are left alone; 100 and up
									// lose the hundreds (103 becomes 3), others gain 10 (3 becomes
									// 13). Two hits in one pass give 103, then 3, then 13, since
									// the test reads aaData2.
									if (aaData[tmpy][tmpx] != -1
											&& (aaData[tmpy][tmpx] >= 100 || aaData[tmpy][tmpx] < 10)) {
										if (aaData2[tmpy][tmpx] >= 100) {
											aaData2[tmpy][tmpx] = aaData[tmpy][tmpx] % 100;
											aaEffRed[tmpy][tmpx].SetMove2(0, 0, m_timeFlag, 
													aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1,1,1,1);
										}
										else {
											aaData2[tmpy][tmpx] = aaData2[tmpy][tmpx] + 10;
											aaEffRed[tmpy][tmpx].SetFlash(1, 0, 800000000, 
													aBmpBoom[11], 
													100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
													1,1,1,1);
										}
									}
								}
								
								//右
								tmpy = j;
								for(int tmpi=1; tmpi<=numBoom; tmpi++) {
									tmpx = i + tmpi;
									if (tmpx < 0 || tmpx >= m_cData.wFinal
											|| aaData[tmpy][tmpx] < -1) {
										break;
									}
									
									if (tmpi == numBoom) {
										if (aaData3[tmpy][tmpx] == -1) {
											aaData3[tmpy][tmpx] = 0;
										}
									}
									else {
										aaData3[tmpy][tmpx] = 1;
									}
									
									aaaEffBoom[tmpy][tmpx][1].SetMove2(3, 0, m_timeFlag,
												aBmpBoom[aaData3[tmpy][tmpx] == 1 ? 25 : 23],
												0, space/2, 0, 0, 128, 255, 0, 0, 1,0,1,1);
									if (aaData[tmpy][tmpx] != -1
											&& (aaData[tmpy][tmpx] >= 100 || aaData[tmpy][tmpx] < 10)) {
										if (aaData2[tmpy][tmpx] >= 100) {
											aaData2[tmpy][tmpx] = aaData[tmpy][tmpx] % 100;
											aaEffRed[tmpy][tmpx].SetMove2(0, 0, m_timeFlag, 
													aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1,1,1,1);
										}
										else {
											aaData2[tmpy][tmpx] = aaData2[tmpy][tmpx] + 10;
											aaEffRed[tmpy][tmpx].SetFlash(1, 0, 800000000, 
													aBmpBoom[11], 
													100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
													1,1,1,1);
										}
									}
								}
								
								//上
								tmpx = i;
								for(int tmpj=-1; tmpj>=-numBoom; tmpj--) {
									tmpy = j + tmpj;
									if (tmpy < 0 || tmpy >= m_cData.hFinal
											|| aaData[tmpy][tmpx] < -1) {
										break;
									}
									
									if (tmpj == -numBoom) {
										if (aaData3[tmpy][tmpx] == -1) {
											aaData3[tmpy][tmpx] = 0;
										}
									}
									else {
										aaData3[tmpy][tmpx] = 1;
									}
									
									aaaEffBoom[tmpy][tmpx][0].SetMove2(3, 0, m_timeFlag,
												aBmpBoom[aaData3[tmpy][tmpx] == 1 ? 24 : 20],
												space/2, 0, 0, 0, 128, 255, 0, 0, 0,1,1,1);
									if (aaData[tmpy][tmpx] != -1
											&& (aaData[tmpy][tmpx] >= 100 || aaData[tmpy][tmpx] < 10)) {
										if (aaData2[tmpy][tmpx] >= 100) {
											aaData2[tmpy][tmpx] = aaData[tmpy][tmpx] % 100;
											aaEffRed[tmpy][tmpx].SetMove2(0, 0, m_timeFlag, 
													aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1,1,1,1);
										}
										else {
											aaData2[tmpy][tmpx] = aaData2[tmpy][tmpx] + 10;
											aaEffRed[tmpy][tmpx].SetFlash(1, 0, 800000000, 
													aBmpBoom[11], 
													100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
													1,1,1,1);
										}
									}
								}
								
								//下
								tmpx = i;
								for(int tmpj=1; tmpj<=numBoom; tmpj++) {
									tmpy = j + tmpj;
									if (tmpy < 0 || tmpy >= m_cData.hFinal
											|| aaData[tmpy][tmpx] < -1) {
										break;
									}
									
									if (tmpj == numBoom) {
										if (aaData3[tmpy][tmpx] == -1) {
											aaData3[tmpy][tmpx] = 0;
										}
									}
									else {
										aaData3[tmpy][tmpx] = 1;
									}
									
									aaaEffBoom[tmpy][tmpx][0].SetMove2(3, 0, m_timeFlag,
												aBmpBoom[aaData3[tmpy][tmpx] == 1 ? 24 : 22],
												space/2, 0, 0, 0, 128, 255, 0, 0, 0,1,1,1);
									if (aaData[tmpy][tmpx] != -1
											&& (aaData[tmpy][tmpx] >= 100 || aaData[tmpy][tmpx] < 10)) {
										if (aaData2[tmpy][tmpx] >= 100) {
											aaData2[tmpy][tmpx] = aaData[tmpy][tmpx] % 100;
											aaEffRed[tmpy][tmpx].SetMove2(0, 0, m_timeFlag, 
													aBmpBoom[13], 0, 0, 0, 0, 255, 0, 0, 0, 1,1,1,1);
										}
										else {
											aaData2[tmpy][tmpx] = aaData2[tmpy][tmpx] + 10;
											aaEffRed[tmpy][tmpx].SetFlash(1, 0, 800000000, 
													aBmpBoom[11], 
													100000.0f * 8, 0, 0, 0, 0, 0, 128, 0, 0,
													1,1,1,1);
										}
									}
								}
								
								// The exploded cell is empty in both the live and the next board.
								aaData[j][i] = -1;
								aaData2[j][i] = -1;
							}
							else {
								aaData[j][i] = -1;
								aaData2[j][i] = -1;
							}
						}
					}
				}
				
				// Commits the pass; isGoodEnd stays true only when no cell inside the board still
				// holds a piece or mark.
				for(int j=0; j<m_cData.hFinal; j++) {
					for(int i=0; i<m_cData.wFinal; i++) {
						aaData[j][i] = aaData2[j][i];
						if (aaData[j][i] >= 0) {
							isGoodEnd = false;
						}
					}
				}
				break;
				
			case 10000://GoodEnd
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				
				btnHelp.btnHelp.SetFlag(2);
				break;
				
			// Lost: the remaining pieces flash red and the outer state machine is told 19999.
			case 20000://BadEnd
				m_timeFlag = 100;
				SetData0();
				CGameMain.m_flagNext = 19999;
				
				for(int j=0; j<m_cData.hFinal; j++) {
					for(int i=0; i<m_cData.wFinal; i++) {
						if (aaData[j][i] >= 0) {
							aaaEffBoom[j][i][0].SetFlash(1, 0, 800000000, 
									aBmpBoom[12], 
									100000.0f * 4, 0, 0, 0, 0, 0, 255, 0, 0,
									1,1,1,1);
						}
					}
				}
				break;
				
			default:
				break;
		}
		
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	/**
	 * Acts only when no flag change is pending and the timer has reached exactly m_timeFlag.
	 */
	public void Timer() {
		int timeNow;
		
		if (m_flagMain == m_flagNext) {
			timeNow = m_ctimeFlag.Get();
			if (timeNow != m_timeFlag)
			{
				return;
			}
		}
		else {
			return;
		}
		
		switch (m_flagMain) {
			case 1:
				m_flagNext = 100;
				break;
			
			case 1000://Boom动画
				if (isGoodEnd == false) {
					boolean checkRed = false;
					for(int j=0; j<m_cData.hFinal; j++) {
						for(int i=0; i<m_cData.wFinal; i++) {
							if (aaData[j][i] < 100 && aaData[j][i] >= 10) {
								checkRed = true;
							}
							if (aaData[j][i] < 0) {
								m_aaPicBoom[j][i].m_bmpArea = null;
							}
						}
					}
					// Chain reaction: setting m_flagMain to 999 makes UpdateFlag see a change to
					// 1000 and run another pass.
					if (checkRed == true) {
						m_flagMain = 999;
						m_flagNext = 1000;
						break;
					}
					else {
						int i;
						// Stops at the first bottom-row piece left among the first cFinal columns;
						// if none is found the level is lost. The board is saved in either case.
						for(i=0; i<m_cData.cFinal; i++) {
							if (aaData[MY-1][i] >= 0) {
								break;
							}
						}
						SaveData();
						if (i >= m_cData.cFinal) {
							m_flagNext = 20000;
						}
						else {
							m_flagNext = 100;
						}
					}
				}
				else {
					m_flagNext = 10000;
					SaveData();
				}
				SetData0();
				UpdateData();
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Row 0 holds the drag origin x, y and value, row 1 the current target; [0][0] below 0 means
	 * nothing is held.
	 */
	int aaSelect[][] = new int[2][3];
	
	/**
	 * On entry the board is parked in aaData2 and the start layout shown. Level 0 fills the empty
	 * cells with random pieces, which OnPaint refreshes; level n animates pieces 0..n-1 from their
	 * slots to their target cells, each starting i*500 later, and empties those slots. On exit
	 * aaData2 is restored.
	 */
	public void SetHelp() {
		m_isShowHelp = btnHelp.isShowHelp;
		flagShowHelp = btnHelp.m_nowHelp;
		SetData0();
		aaSelect[0][0] = -1;
		
		if (btnHelp.isShowHelp) {
			for(int j=0; j<MY; j++) {
				for(int i=0; i<MX; i++) {
					aaData2[j][i] = aaData[j][i];
					aaData[j][i] = aaData0[j][i];
				}
			}
			
			if (btnHelp.m_nowHelp == 0) {
				int i,j;
				
				ctimeHelp0.Set(2, 500);
				
				for(j=0; j<m_cData.hFinal; j++) {
					for(i=0; i<m_cData.wFinal; i++) {
						if (aaData0[j][i] == -1) {
							aaData[j][i] = m_cData.aaBoom[CGV.Rand(m_cData.cFinal)][0];
						}
					}
				}
			}
			else {
				int i,j;
				for(i=0; i<btnHelp.m_nowHelp; i++) {
					aaaEffBoom[MY-1][arBoom[i]][0].SetMove2(3, i * 500, 500, 
							aBmpBoom[aaData0[MY-1][arBoom[i]] % 10], 0, 0, 0, -space,
							255, 0, 0, 0, 1,1,1,1);
					aaaEffBoom[MY-1][arBoom[i]][1].SetMove2(3, i * 500, 500, 
							aBmpBoom[11], 0, 0, 0, -space,
							128,0, 0, 0, 1,1,1,1);
					
					// aaBoom[i][1] is the target column and aaBoom[i][2] the target row.
					j = m_cData.aaBoom[i][1];
					int k = m_cData.aaBoom[i][2];
					int x2 = m_aaPicBoom[k][j].m_ptPos.x;
					int y2 = m_aaPicBoom[k][j].m_ptPos.y;
					aaEffHelp[i][0].SetMove2(2, i * 500, 500, 
							aBmpBoom[aaData0[MY-1][arBoom[i]] % 10], x2, y2 - space, x2, y2,
							0, 255, 0, 0, 1,1,1,1);
					aaEffHelp[i][1].SetMove2(2, i * 500, 500, 
							aBmpBoom[11], x2, y2 - space, x2, y2,
							0, 128,0, 0, 1,1,1,1);
					
					aaData[MY-1][arBoom[i]] = -1;
				}
			}
		}
		else {//返回
			for(int j=0; j<MY; j++) {
				for(int i=0; i<MX; i++) {
					aaData[j][i] = aaData2[j][i];
				}
			}
		}
		
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt) {
		if (aaSelect[0][0] >= 0) {
			aEffFocus[0].m_isShow = true;
			// The second frame is hidden while the hovered cell is the origin.
			if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]) {
				aEffFocus[1].m_isShow = false;
			}
			else {
				aEffFocus[1].m_isShow = true;
			}
			
			aEffFocus[0].m_ptPos.set(
					m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x,
					m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(
					m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x,
					m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
			
			// The dragged copy keeps the grab offset ptSpace under the finger.
			picSelect.m_ptPos.set(
					CGV.msgPt.x - ptSpace.x,
					CGV.msgPt.y - ptSpace.y);
		}
		else if(aEffFocus[0].m_isShow){
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			picSelect.m_isShow = false;
		}
		
		if (m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}
		// Help level 0 redraws random pieces each time ctimeHelp0 reaches its set time.
		if (m_isShowHelp && flagShowHelp == 0
				&& ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
			int i,j;
			for(j=0; j<m_cData.hFinal; j++) {
				for(i=0; i<m_cData.wFinal; i++) {
					if (aaData0[j][i] == -1) {
						aaData[j][i] = m_cData.aaBoom[CGV.Rand(m_cData.cFinal)][0];
					}
				}
			}
			UpdateData();
		}
		
		// Timer runs before UpdateFlag so a change it requests is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	/**
	 * Finger offset inside the grabbed tile; subtracting it gives the dragged tile's top-left.
	 */
	Point ptDown = new Point();
	Point ptSpace = new Point();
	@Override
	public void OnMessage(Point pt, int msg, int wp, int lp) {
		int x = -1,y = -1;
		int i,j;
		
		// Input is ignored while m_flagMain is zero or negative.
		if (m_flagMain <= 0) {
			return;
		}
		
		super.OnMessage(pt, msg, wp, lp);
		
		if (msg == -1) {
			isShowHelp = false;
		}
		
		if (CGV.IsMouseDown(btnPre)) {
			SetData0();
			// During a blast pass the current snapshot (the board before the drop) is restored,
			// otherwise the one before it.
			LoadData(isEffectShow ? nowSave : nowSave - 1);
			aaSelect[0][0] = -1;
			UpdateData();
			
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			
			btnHelp.btnHelp.SetFlag(0);
		}
		else if (m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}
		else if (m_flagMain == 100 && btnHelp.isShowHelp == false) {
			// Only bottom-row tiles with a value above 0 can be picked up.
			if (msg == 2 && aaSelect[0][0] < 0) {
				j = MY - 1;
				for(i=0; i<MX; i++) {
					if (aaData[j][i] > 0
							&& CGV.IsInRect2(pt.x,pt.y, m_aaPicBoom[j][i].m_ptPos.x,
									m_aaPicBoom[j][i].m_ptPos.y, space,space)) {
						x = i;
						y = j;
						ptDown.set(CGV.msgPt.x - m_aaPicBoom[y][x].m_ptPos.x,
								CGV.msgPt.y - m_aaPicBoom[y][x].m_ptPos.y);
						break;
					}
				}
			}
			else if (msg == 1 && aaSelect[0][0] >= 0) {
				// ptCheck is the dragged tile's top-left, and its centre must land inside an empty
				// cell, e.g. a top-left of 120,300 tests 150,330.
				Point ptCheck = new Point();
				ptCheck.set(
						CGV.msgPt.x - ptDown.x,
						CGV.msgPt.y - ptDown.y
						);
				for(j=0; j<MY; j++) {
					for(i=0; i<MX; i++) {
						// The search runs on the previewed board, where the origin is already
						// empty, so the piece can be dragged back to its origin.
						if (aaData[j][i] == -1
								&& CGV.IsInRect2(ptCheck.x + space/2, ptCheck.y + space/2,
										m_aaPicBoom[j][i].m_ptPos.x, m_aaPicBoom[j][i].m_ptPos.y, space,space)) {
							x = i;
							y = j;
							break;
						}
					}
					if (x >= 0) {
						break;
					}
				}
			}
			
			if (x >= 0) {
				// The board is saved to aaData2 so each move can rebuild its preview from it.
				if (msg == 2) {
					aaSelect[0][0] = x;
					aaSelect[0][1] = y;
					aaSelect[0][2] = aaData[y][x];
					aaSelect[1][0] = x;
					aaSelect[1][1] = y;
					aaSelect[1][2] = aaData[y][x];
					
					for(j=0; j<MY; j++) {
						for(i=0; i<MX; i++) {
							aaData2[j][i] = aaData[j][i];
						}
					}
					
					m_aaPicBoom[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 128;
					
					picSelect.m_bmpArea = m_aaPicBoom[y][x].m_bmpArea;
					picSelect.m_isShow = true;
					
					ptSpace.set(CGV.msgPt.x - m_aaPicBoom[y][x].m_ptPos.x,
							CGV.msgPt.y - m_aaPicBoom[y][x].m_ptPos.y);
					
					UpdateData();
				}
				else if (msg == 1) {
					//Clear
					for(int jj=0; jj<MY; jj++) {
						for(int ii=0; ii<MX; ii++) {
							m_aaPicBoom[jj][ii].m_alpha = 255;
							aaData[jj][ii] = aaData2[jj][ii];
						}
					}
					
					aaSelect[1][0] = x;
					aaSelect[1][1] = y;
					aaSelect[1][2] = aaData[y][x];
					
					if (aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
						aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
						aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
						
						m_aaPicBoom[aaSelect[1][1]][aaSelect[1][0]].m_alpha = 128;
					}
					
					UpdateData();
				}
			}
			
			// On release the last valid target is used even if the finger ends outside an empty
			// cell; dropping on the origin changes nothing.
			if (msg == -1 && aaSelect[0][0] >= 0) {
				//Clear
				for(int jj=0; jj<MY; jj++) {
					for(int ii=0; ii<MX; ii++) {
						m_aaPicBoom[jj][ii].m_alpha = 255;
						aaData[jj][ii] = aaData2[jj][ii];
					}
				}
				
				if (aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
					aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
					aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
					
					// A real move starts the blast pass through UpdateFlag.
					m_flagNext = 1000;
				}
				
				SetData0();
				aaSelect[0][0] = -1;
				
				UpdateData();
				return;
			}
		}
	}
	
	/**
	 * Draws the outline cell by cell, one quarter at a time, choosing for each quarter the bitmap
	 * whose pattern matches the cells around it.
	 */
	class CPiceHole extends CUiBase {
		
		public CPiceHole() {
			super();
		}
		
		@Override
		public void OnPaint(Point pt) {
			int x2 = pt.x+m_ptPos.x;
			int y2 = pt.y+m_ptPos.y;
			
			int cntD = 4;
			// one 3x3 pattern per quarter of a cell, matched against aaHoldCheck
			int[][] newData = new int[][]{
					{
						0, 0, 0,
						0, 1, 0,
						0, 0, 0},
					{
						0, 0, 0,
						0, 1, 0,
						0, 0, 0},
						{
							0, 0, 0,
							0, 1, 0,
							0, 0, 0},
							{
								0, 0, 0,
								0, 1, 0,
								0, 0, 0}
					};
			
			// Scans the board row by row with i and j advanced by hand at the bottom of the loop.
			for(int i=0,j=0; i<m_cData.wFinal&&j<m_cData.hFinal;)
			{
		 			if (aaData[j][i] != -2) {
						
						// Each mask is a 3 by 3 grid of half-cells centred on one quarter; these
						// entries lie inside the current cell and are always set.
						newData[0][5]= 1;
						newData[0][7]= 1;
						newData[0][8]= 1;
						
						newData[1][3]= 1;
						newData[1][6]= 1;
						newData[1][7]= 1;
						
						newData[2][1]= 1;
						newData[2][2]= 1;
						newData[2][5]= 1;
						
						newData[3][0]= 1;
						newData[3][1]= 1;
						newData[3][3]= 1;
						
						// A neighbour counts as board when it is -1 or more; positions outside the
						// board count as missing.
						if (i - 1 >= 0 && j - 1 >= 0 && aaData[j - 1][i - 1] >= -1) {
							newData[0][0]= 1;
						}
						else {
							newData[0][0]= 0;
						}
						
						if (j - 1 >= 0 && aaData[j - 1][i] >= -1) {
							newData[0][1]= 1;
							newData[0][2]= 1;
							
							newData[1][0]= 1;
							newData[1][1]= 1;
						}
						else {
							newData[0][1]= 0;
							newData[0][2]= 0;
							
							newData[1][0]= 0;
							newData[1][1]= 0;
						}
						
						if (i + 1<m_cData.wFinal && j - 1 >= 0 && aaData[j - 1][i + 1] >= -1) {
							newData[1][2]= 1;
						}
						else {
							newData[1][2]= 0;
						}
						
						if (i - 1 >= 0 && aaData[j][i - 1] >= -1) {
							newData[0][3]= 1;
							newData[0][6]= 1;
							
							newData[2][0]= 1;
							newData[2][3]= 1;
						}
						else {
							newData[0][3]= 0;
							newData[0][6]= 0;
							
							newData[2][0]= 0;
							newData[2][3]= 0;
						}
						if (i + 1< m_cData.wFinal && aaData[j][i + 1] >= -1) {
							newData[1][5]= 1;
							newData[1][8]= 1;
							
							newData[3][2]= 1;
							newData[3][5]= 1;
						}
						else {
							newData[1][5]= 0;
							newData[1][8]= 0;
							
							newData[3][2]= 0;
							newData[3][5]= 0;
						}
						
						if (i - 1 >= 0 && j + 1<m_cData.hFinal && aaData[j + 1][i - 1] >= -1) {
							newData[2][6]= 1;
						}
						else {
							newData[2][6]= 0;
						}
						if (j + 1< m_cData.hFinal && aaData[j + 1][i] >= -1) {
							newData[2][7]= 1;
							newData[2][8]= 1;

							newData[3][6]= 1;
							newData[3][7]= 1;
						}
						else {
							newData[2][7]= 0;
							newData[2][8]= 0;

							newData[3][6]= 0;
							newData[3][7]= 0;
						}
						
						// This neighbour is read from m_cData.aaData, which UpdateData keeps equal
						// to the board rows.
						if (i + 1< m_cData.wFinal && j + 1<m_cData.hFinal && m_cData.aaData[j + 1][i + 1] >= -1) {
							newData[3][8]= 1;
						}
						else {
							newData[3][8]= 0;
						}
						
						//-----------------
						if (newData[0][1] == 0 && newData[0][3] == 0) {
							if (newData[0][0] == 1) {
								newData[0][0] = 0;
							}
						}
						
						if (newData[1][1] == 0 && newData[1][5] == 0) {
							if (newData[1][2] == 1) {
								newData[1][2] = 0;
							}
						}
						
						if (newData[2][3] == 0 && newData[2][7] == 0) {
							if (newData[2][6] == 1) {
								newData[2][6] = 0;
							}
						}
						
						if (newData[3][5] == 0 && newData[3][7] == 0) {
							if (newData[3][8] == 1) {
								newData[3][8] = 0;
							}
						}
						
						// Every mask entry is rewritten for each cell, so reusing newData is
						// sound; a quarter with no matching pattern is not drawn.
						for(int k=0; k<cntD; k++) {
							int l;
							for(l=0; l<21; l++) {
								int dd;
								for(dd=0; dd<9; dd++) {
									if (newData[k][dd]!=aaHoldCheck[l][dd]) {
										break;
									}
								}
								if (dd == 9) {
									break;
								}
							}
							
							if (l < 21) {
								CUiPic._mtxScaled.reset();
								CUiPic._mtxScaled.postScale(
										1.5f,
										1.5f
										);
								// Quarter k sits (k%2) half-cells right and (k/2) half-cells down,
								// e.g. k 3 is offset by 30,30.
								CUiPic._mtxScaled.postTranslate(
										x2 + i * space + (k % 2) * (space / 2),
										y2 + j * space +  (k / 2) * (space / 2)
										);
								
								CGV.cv.drawBitmap(m_aBmpSquareBack[l],
										CUiPic._mtxScaled,
										null);
							}
						}
			}
			
				i++;
				if (i >= m_cData.wFinal) {
					j++;
					i = 0;
				}
			}
			super.OnPaint(pt);
		}
	}
}
