/*
 * Runs one match-three gem board. The constructor loads bitmaps and builds a grid of per-cell
 * effect widgets in layers: board, gem and ice, plus transient effects. SetData generates a level
 * through m_cData from a seed built from mode and level, then plays the drop-in animation. Each
 * OnPaint calls Timer, which moves m_flagNext on once the running state's timer reaches
 * m_timeFlag, and then UpdateFlag, which on a state change starts that state's animations and sets
 * a new duration. OnMessage turns a drag in state 100 into a plain swap (200), a rejected swap
 * (150) or a special swap (170); 200 asks m_cData for matches, 300 plays removal steps and 400
 * drops gems, looping back to 200. m_aaaData is the view's copy of m_cData.aaaData, and per-move
 * snapshots in m_aaaaSaveData let the back button restore earlier boards.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain014 extends CGameMainBase
{
	/**
	 * Column capacity of every per-cell array; SetData centres the smaller generated board of
	 * wFinal by hFinal cells inside this 8 by 10 grid.
	 */
	int					MX = 8;
	int					MY = 10;
	/**
	 * Pixel pitch of one cell. Every widget sits at index times 60 inside m_uibAllGem, so column
	 * 3, row 2 is at 180, 120 relative to ptHoleLT.
	 */
	int					m_spaceGem = 60;
	/**
	 * ARGB line colours indexed by gem colour (gem value % 10), used for the lines drawn from a
	 * colour-clearing gem to each gem of its colour; index 6 is white.
	 */
	int[]				aCrLine = new int[7];
	Point				m_ptHole = new Point();
	/**
	 * Maps a colour digit to a base index in aBmpGem; SetData fills it with the identity, so
	 * colour i uses aBmpGem[i] and its overlay copies at i + 10, i + 20 and i + 30.
	 */
	int[]				m_aIdxBmpGem = new int[6];
	/**
	 * Slots 0 to 6 hold plain gems (6 is the special gem value 6); the constructor fills slots 10
	 * to 15, 20 to 25 and 30 to 35 with overlay versions, so 37 slots cover the highest index 35.
	 */
	Bitmap[]			aBmpGem = new Bitmap[37];
	/**
	 * Indexed by a colour digit, with slot 6 for the value-6 gem; colour-clear effects show it at
	 * the firing cell or scale it across the board.
	 */
	Bitmap[]			aBmpGemS = new Bitmap[7];
	Bitmap[]			aBmpBoard = new Bitmap[4];
	Bitmap[]			aBmpIce = new Bitmap[2];
	Bitmap[]			aBmpEff = new Bitmap[3];
	Bitmap[][]			aaBmpGemBoom = new Bitmap[7][7];
	Bitmap[][]			aaBmpBoardBoom = new Bitmap[4][6];
	/**
	 * Same layout as aaBmpBoardBoom for the two ice levels: the last frame is the next lower ice
	 * level, or null when ice 0 breaks.
	 */
	Bitmap[][]			aaBmpIceBoom = new Bitmap[2][6];
	CGameData014		m_cData = new CGameData014();
	CUiBase				m_uibAllGem = new CUiBase();
	/**
	 * Hole pictures mark every cell whose gem slot is not negative; m_aaaEffGem[y][x][0] is the
	 * board layer, [1] the gem layer and [2] the ice layer.
	 */
	CUiPic[][]			m_aaPicHole = new CUiPic[MY][MX];
	/**
	 * Per cell, layer 0 draws the board, 1 the gem and 2 the ice; all are placed at the cell's
	 * pixel position, so their move offsets are relative to the cell.
	 */
	CUiEffect[][][]		m_aaaEffGem = new CUiEffect[MY][MX][3];
	/**
	 * Only layer 1 is created and used: a second gem-sized overlay for explosion images and
	 * overlay images on top of the gem.
	 */
	CUiEffect[][][]		m_aaaEffGem2 = new CUiEffect[MY][MX][3];
	/**
	 * Per-cell effect for board-wide colour lines, the red flash when moves run out and nothing
	 * else; SetData, UpdateGem and state 400 hide it.
	 */
	CUiEffect[][]		m_aaEffGemDisAll = new CUiEffect[MY][MX];
	/**
	 * Per-cell effect for gems entering from above the board, for the fade-in of a gem created at
	 * a removed cell, and for the finish flash.
	 */
	CUiEffect[][]		m_aaEffGemNew = new CUiEffect[MY][MX];
	/**
	 * Ten board-wide effects positioned in pixels from the grid origin. States 300, 400 and 170
	 * all reuse the low slots, so each of these states hides all ten before it reuses them.
	 */
	CUiEffect[]			m_aEffGemGrow = new CUiEffect[10];
	CUiPic[]			m_aPicArrow = new CUiPic[MX];
	int[]				m_aIdxBoxToAnswer = new int[MX];
	int[]				m_aIdxAnswerToBox = new int[MX];
	CUiEmpty			empBack = new CUiEmpty(CGV.wGame, CGV.hGame);
	CUiPic				m_picMoveBack = new CUiPic(R.drawable.game_txt);
	CUiTextFrame		m_txtMove = new CUiTextFrame(40, Color.WHITE, Color.BLACK, 4, 1);
	CUiButton			btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	int					m_nowMove = 0;
	/**
	 * View copy of the board, indexed [y][x][layer]: board level, gem value and ice level, with a
	 * negative value meaning none. The gem value's ones digit is the colour, 6 is the special gem,
	 * and the tens digit is an overlay (1 to 3).
	 */
	int[][][]			m_aaaData = new int[MY][MX][3];
	/**
	 * One board snapshot per move count; SaveData refuses index 99 and above, so the 100 slots are
	 * never overrun.
	 */
	int[][][][]			m_aaaaSaveData = new int[100][MY][MX][3];

	/**
	 * Pixel offset of the grid's top-left cell within this screen; the touch hit tests and OnPaint
	 * both add it.
	 */
	Point				ptHoleLT = new Point();
	/**
	 * Rows 0 and 1 hold a start image and five explosion frames; frame 5 is also stretched into a
	 * full column (row 0) or a full row (row 1). Row 2 holds only one image, which is scaled for
	 * area blasts.
	 */
	Bitmap[][] aaBmpBoom = new Bitmap[3][6];
	/**
	 * Swap code computed in OnMessage and consumed by state 170 (for example 1066, 1036 or 1221).
	 */
	int m_flagParam = 0;
	Bitmap bmpGemR = ImageHW.GetBmp(R.drawable.gem_red);
	Bitmap bmpGemW = ImageHW.GetBmp(R.drawable.gem_white);
	Bitmap[] aBmpGemW = new Bitmap[10];
	Bitmap bmpNoMove = ImageHW.GetBmp(R.drawable.no_move);
	Bitmap[] aBmpChange = new Bitmap[2];
	CUiEffect m_effChange = new CUiEffect();
	int m_spaceBtnBox = 0;
	/**
	 * Index of the removal step being played. Timer's state 200 resets it to 0, and each entry
	 * into state 300 plays the step with this index and then increments it.
	 */
	int m_flagDisGem = 0;
	/**
	 * Counts consecutive hint checks that found no move; from the third one on, state 130 skips
	 * the no-move animation and waits only 100.
	 */
	int flagNoMove = 0;
	int m_timePlayPre = -1;
	int[] m_anPutLast = new int[3];

	/**
	 * Layer order in m_uibAllGem follows the Add calls. All holes and board layers come first,
	 * then every entering-gem effect, every gem layer, every colour-line effect, every gem
	 * overlay, every ice layer, and finally the grow and hint effects.
	 */
	public CGameMain014()
	{
		super();
		m_picBack.SetBmp(R.drawable.back_load);
		int idx;
		aCrLine[0] = 0xffff00ff;
		aCrLine[1] = 0xffff0000;
		aCrLine[2] = 0xffff7f00;
		aCrLine[3] = 0xff00fff0;
		aCrLine[4] = 0xff01ff00;
		aCrLine[5] = 0xff4a57ff;
		aCrLine[6] = 0xffffffff;

		aBmpGemW[0] = bmpGemW;
		for(int i = 1; i < 10; i++) aBmpGemW[i] = null;

		// Same order as aBmpGem slots 0 to 5, so the overlay copy built from aId[i] lines up with
		// the plain colour i.
		int aId[] = 
		{
			R.drawable.gem2_6,
			R.drawable.gem2_1,
			R.drawable.gem2_2,
			R.drawable.gem2_3,
			R.drawable.gem2_4,
			R.drawable.gem2_5,
		};

		// Slots 0 to 5 follow the colour order of aBmpGem; slot 6 pairs with aBmpGem[6].
		aBmpGemS[0] = ImageHW.GetBmp(R.drawable.gem_s_6);
		aBmpGemS[1] = ImageHW.GetBmp(R.drawable.gem_s_1);
		aBmpGemS[2] = ImageHW.GetBmp(R.drawable.gem_s_2);
		aBmpGemS[3] = ImageHW.GetBmp(R.drawable.gem_s_3);
		aBmpGemS[4] = ImageHW.GetBmp(R.drawable.gem_s_4);
		aBmpGemS[5] = ImageHW.GetBmp(R.drawable.gem_s_5);
		aBmpGemS[6] = ImageHW.GetBmp(R.drawable.gem_s_7);

		// Rows 1 to 3 end in the image of the next lower board level, so a breaking board ends on
		// what it becomes.
		aaBmpBoardBoom[0][0] = ImageHW.GetBmp(R.drawable.board_0);
		aaBmpBoardBoom[0][1] = ImageHW.GetBmp(R.drawable.board_0_boom_0);		
		aaBmpBoardBoom[0][2] = ImageHW.GetBmp(R.drawable.board_0_boom_1);		
		aaBmpBoardBoom[0][3] = ImageHW.GetBmp(R.drawable.board_0_boom_2);		
		aaBmpBoardBoom[0][4] = ImageHW.GetBmp(R.drawable.board_0_boom_3);		
		aaBmpBoardBoom[0][5] = null;
		aaBmpBoardBoom[1][0] = ImageHW.GetBmp(R.drawable.board_1);
		aaBmpBoardBoom[1][1] = ImageHW.GetBmp(R.drawable.board_1_boom_0);		
		aaBmpBoardBoom[1][2] = ImageHW.GetBmp(R.drawable.board_1_boom_1);		
		aaBmpBoardBoom[1][3] = ImageHW.GetBmp(R.drawable.board_1_boom_2);		
		aaBmpBoardBoom[1][4] = ImageHW.GetBmp(R.drawable.board_1_boom_3);		
		aaBmpBoardBoom[1][5] = ImageHW.GetBmp(R.drawable.board_0);		
		aaBmpBoardBoom[2][0] = ImageHW.GetBmp(R.drawable.board_2);
		aaBmpBoardBoom[2][1] = ImageHW.GetBmp(R.drawable.board_2_boom_0);		
		aaBmpBoardBoom[2][2] = ImageHW.GetBmp(R.drawable.board_2_boom_1);		
		aaBmpBoardBoom[2][3] = ImageHW.GetBmp(R.drawable.board_2_boom_2);		
		aaBmpBoardBoom[2][4] = ImageHW.GetBmp(R.drawable.board_2_boom_3);		
		aaBmpBoardBoom[2][5] = ImageHW.GetBmp(R.drawable.board_1);		
		aaBmpBoardBoom[3][0] = ImageHW.GetBmp(R.drawable.board_3);
		aaBmpBoardBoom[3][1] = ImageHW.GetBmp(R.drawable.board_3_boom_0);		
		aaBmpBoardBoom[3][2] = ImageHW.GetBmp(R.drawable.board_3_boom_1);		
		aaBmpBoardBoom[3][3] = ImageHW.GetBmp(R.drawable.board_3_boom_2);		
		aaBmpBoardBoom[3][4] = ImageHW.GetBmp(R.drawable.board_3_boom_3);		
		aaBmpBoardBoom[3][5] = ImageHW.GetBmp(R.drawable.board_2);
		
		aaBmpIceBoom[0][0] = ImageHW.GetBmp(R.drawable.ice_0);
		aaBmpIceBoom[0][1] = ImageHW.GetBmp(R.drawable.ice_0_boom_0);		
		aaBmpIceBoom[0][2] = ImageHW.GetBmp(R.drawable.ice_0_boom_1);		
		aaBmpIceBoom[0][3] = ImageHW.GetBmp(R.drawable.ice_0_boom_2);		
		aaBmpIceBoom[0][4] = ImageHW.GetBmp(R.drawable.ice_0_boom_3);		
		aaBmpIceBoom[0][5] = null;
		aaBmpIceBoom[1][0] = ImageHW.GetBmp(R.drawable.ice_1);
		aaBmpIceBoom[1][1] = ImageHW.GetBmp(R.drawable.ice_1_boom_0);		
		aaBmpIceBoom[1][2] = ImageHW.GetBmp(R.drawable.ice_1_boom_1);		
		aaBmpIceBoom[1][3] = ImageHW.GetBmp(R.drawable.ice_1_boom_2);		
		aaBmpIceBoom[1][4] = ImageHW.GetBmp(R.drawable.ice_1_boom_3);		
		aaBmpIceBoom[1][5] = ImageHW.GetBmp(R.drawable.ice_0);		

		// Frame 0 of each row repeats the plain gem bitmap, followed by six explosion frames of
		// that colour.
		aaBmpGemBoom[0][0] = ImageHW.GetBmp(R.drawable.gem2_6);					
		aaBmpGemBoom[0][1] = ImageHW.GetBmp(R.drawable.gem_boom_6_1);			
		aaBmpGemBoom[0][2] = ImageHW.GetBmp(R.drawable.gem_boom_6_2);			
		aaBmpGemBoom[0][3] = ImageHW.GetBmp(R.drawable.gem_boom_6_3);			
		aaBmpGemBoom[0][4] = ImageHW.GetBmp(R.drawable.gem_boom_6_4);			
		aaBmpGemBoom[0][5] = ImageHW.GetBmp(R.drawable.gem_boom_6_5);			
		aaBmpGemBoom[0][6] = ImageHW.GetBmp(R.drawable.gem_boom_6_6);			
		aaBmpGemBoom[1][0] = ImageHW.GetBmp(R.drawable.gem2_1);					
		aaBmpGemBoom[1][1] = ImageHW.GetBmp(R.drawable.gem_boom_1_1);			
		aaBmpGemBoom[1][2] = ImageHW.GetBmp(R.drawable.gem_boom_1_2);			
		aaBmpGemBoom[1][3] = ImageHW.GetBmp(R.drawable.gem_boom_1_3);			
		aaBmpGemBoom[1][4] = ImageHW.GetBmp(R.drawable.gem_boom_1_4);			
		aaBmpGemBoom[1][5] = ImageHW.GetBmp(R.drawable.gem_boom_1_5);			
		aaBmpGemBoom[1][6] = ImageHW.GetBmp(R.drawable.gem_boom_1_6);			
		aaBmpGemBoom[2][0] = ImageHW.GetBmp(R.drawable.gem2_2);					
		aaBmpGemBoom[2][1] = ImageHW.GetBmp(R.drawable.gem_boom_2_1);			
		aaBmpGemBoom[2][2] = ImageHW.GetBmp(R.drawable.gem_boom_2_2);			
		aaBmpGemBoom[2][3] = ImageHW.GetBmp(R.drawable.gem_boom_2_3);			
		aaBmpGemBoom[2][4] = ImageHW.GetBmp(R.drawable.gem_boom_2_4);			
		aaBmpGemBoom[2][5] = ImageHW.GetBmp(R.drawable.gem_boom_2_5);			
		aaBmpGemBoom[2][6] = ImageHW.GetBmp(R.drawable.gem_boom_2_6);			
		aaBmpGemBoom[3][0] = ImageHW.GetBmp(R.drawable.gem2_3);					
		aaBmpGemBoom[3][1] = ImageHW.GetBmp(R.drawable.gem_boom_3_1);			
		aaBmpGemBoom[3][2] = ImageHW.GetBmp(R.drawable.gem_boom_3_2);			
		aaBmpGemBoom[3][3] = ImageHW.GetBmp(R.drawable.gem_boom_3_3);			
		aaBmpGemBoom[3][4] = ImageHW.GetBmp(R.drawable.gem_boom_3_4);			
		aaBmpGemBoom[3][5] = ImageHW.GetBmp(R.drawable.gem_boom_3_5);			
		aaBmpGemBoom[3][6] = ImageHW.GetBmp(R.drawable.gem_boom_3_6);			
		aaBmpGemBoom[4][0] = ImageHW.GetBmp(R.drawable.gem2_4);
		aaBmpGemBoom[4][1] = ImageHW.GetBmp(R.drawable.gem_boom_4_1);
		aaBmpGemBoom[4][2] = ImageHW.GetBmp(R.drawable.gem_boom_4_2);
		aaBmpGemBoom[4][3] = ImageHW.GetBmp(R.drawable.gem_boom_4_3);
		aaBmpGemBoom[4][4] = ImageHW.GetBmp(R.drawable.gem_boom_4_4);
		aaBmpGemBoom[4][5] = ImageHW.GetBmp(R.drawable.gem_boom_4_5);
		aaBmpGemBoom[4][6] = ImageHW.GetBmp(R.drawable.gem_boom_4_6);
		aaBmpGemBoom[5][0] = ImageHW.GetBmp(R.drawable.gem2_5);
		aaBmpGemBoom[5][1] = ImageHW.GetBmp(R.drawable.gem_boom_5_1);
		aaBmpGemBoom[5][2] = ImageHW.GetBmp(R.drawable.gem_boom_5_2);
		aaBmpGemBoom[5][3] = ImageHW.GetBmp(R.drawable.gem_boom_5_3);
		aaBmpGemBoom[5][4] = ImageHW.GetBmp(R.drawable.gem_boom_5_4);
		aaBmpGemBoom[5][5] = ImageHW.GetBmp(R.drawable.gem_boom_5_5);
		aaBmpGemBoom[5][6] = ImageHW.GetBmp(R.drawable.gem_boom_5_6);
		aaBmpGemBoom[6][0] = ImageHW.GetBmp(R.drawable.gem2_7);
		aaBmpGemBoom[6][1] = ImageHW.GetBmp(R.drawable.gem_boom_7_1);
		aaBmpGemBoom[6][2] = ImageHW.GetBmp(R.drawable.gem_boom_7_2);
		aaBmpGemBoom[6][3] = ImageHW.GetBmp(R.drawable.gem_boom_7_3);
		aaBmpGemBoom[6][4] = ImageHW.GetBmp(R.drawable.gem_boom_7_4);
		aaBmpGemBoom[6][5] = ImageHW.GetBmp(R.drawable.gem_boom_7_5);
		aaBmpGemBoom[6][6] = ImageHW.GetBmp(R.drawable.gem_boom_7_6);

		aBmpGem[0] = ImageHW.GetBmp(R.drawable.gem2_6);
		aBmpGem[1] = ImageHW.GetBmp(R.drawable.gem2_1);
		aBmpGem[2] = ImageHW.GetBmp(R.drawable.gem2_2);
		aBmpGem[3] = ImageHW.GetBmp(R.drawable.gem2_3);
		aBmpGem[4] = ImageHW.GetBmp(R.drawable.gem2_4);
		aBmpGem[5] = ImageHW.GetBmp(R.drawable.gem2_5);
		aBmpGem[6] = ImageHW.GetBmp(R.drawable.gem2_7);

		// Frame 0 comes from a different image set from frames 1 to 5; the single-image row 2 is
		// used only by SetMove2 scaling.
		aaBmpBoom[0][0] = ImageHW.GetBmp(R.drawable.e_l_00);

		aaBmpBoom[0][1] = ImageHW.GetBmp(R.drawable.boom_0_0);
		aaBmpBoom[0][2] = ImageHW.GetBmp(R.drawable.boom_0_1);
		aaBmpBoom[0][3] = ImageHW.GetBmp(R.drawable.boom_0_2);
		aaBmpBoom[0][4] = ImageHW.GetBmp(R.drawable.boom_0_3);
		aaBmpBoom[0][5] = ImageHW.GetBmp(R.drawable.boom_0_4);

		aaBmpBoom[1][0] = ImageHW.GetBmp(R.drawable.e_l_01);

		aaBmpBoom[1][1] = ImageHW.GetBmp(R.drawable.boom_1_0);
		aaBmpBoom[1][2] = ImageHW.GetBmp(R.drawable.boom_1_1);
		aaBmpBoom[1][3] = ImageHW.GetBmp(R.drawable.boom_1_2);
		aaBmpBoom[1][4] = ImageHW.GetBmp(R.drawable.boom_1_3);
		aaBmpBoom[1][5] = ImageHW.GetBmp(R.drawable.boom_1_4);

		aaBmpBoom[2][0] = ImageHW.GetBmp(R.drawable.boom_2_0);

		// Overlay images; a gem with tens digit d uses aBmpEff[d - 1], for example 23 uses
		// aBmpEff[1].
		aBmpEff[0] = ImageHW.GetBmp(R.drawable.e_00);
		aBmpEff[1] = ImageHW.GetBmp(R.drawable.e_01);
		aBmpEff[2] = ImageHW.GetBmp(R.drawable.e_02);

		// gems with an effect overlay are stored at 10, 20 and 30 + color
		for(int j = 0; j < 3; j++)
		{
			for(int i = 0; i < 6; i++)
			{
				// Slot index j * 10 + 10 + i; for example j = 1 and i = 2 give slot 22, which is
				// colour 2 with aBmpEff[1] painted on top at 0, 0.
				int i2 = i + 10 + j * 10;
				aBmpGem[i2] = ImageHW.GetBmp(aId[i], true);
				ImageHW.DrawBmp(aBmpEff[j], aBmpGem[i2], 0, 0);
			}
		}

		aBmpBoard[0] = ImageHW.GetBmp(R.drawable.board_0);
		aBmpBoard[1] = ImageHW.GetBmp(R.drawable.board_1);
		aBmpBoard[2] = ImageHW.GetBmp(R.drawable.board_2);
		aBmpBoard[3] = ImageHW.GetBmp(R.drawable.board_3);
		aBmpIce[0] = ImageHW.GetBmp(R.drawable.ice_0);
		aBmpIce[1] = ImageHW.GetBmp(R.drawable.ice_1);

		// The move counter text sits inside its background picture at 44, 50.
		m_picMoveBack.Add(m_txtMove, 44, 50);
		m_txtMove.m_pntShow.setFakeBoldText(true);

		Add(empBack, 0, 0);
		Add(m_uibAllGem, 0, 0);
		// Board layer (index 0) is created and added right after each hole, so it lies just above
		// the hole.
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaPicHole[y][x] = new CUiPic(R.drawable.hole);
				m_uibAllGem.Add(m_aaPicHole[y][x], m_spaceGem * x, m_spaceGem * y);

				idx = 0;
				m_aaaEffGem[y][x][idx] = new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[y][x][idx], m_spaceGem * x, m_spaceGem * y);
			}
		}
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaEffGemNew[y][x] = new CUiEffect();
				m_uibAllGem.Add(m_aaEffGemNew[y][x], m_spaceGem * x, m_spaceGem * y);
			}
		}
		// idx 1 is the gem layer; it is added after all entering-gem effects for the whole grid.
		idx = 1;
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaaEffGem[y][x][idx] = new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[y][x][idx], m_spaceGem * x, m_spaceGem * y);
			}
		}
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaEffGemDisAll[y][x] = new CUiEffect();
				m_uibAllGem.Add(m_aaEffGemDisAll[y][x], m_spaceGem * x, m_spaceGem * y);
			}
		}
		// Only layer 1 of m_aaaEffGem2 is allocated; indices 0 and 2 stay null.
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaaEffGem2[y][x][idx] = new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem2[y][x][idx], m_spaceGem * x, m_spaceGem * y);
			}
		}
		// idx 2, the ice layer, is added after the gem overlays, so ice covers gems.
		idx = 2;
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaaEffGem[y][x][idx] = new CUiEffect();
				m_uibAllGem.Add(m_aaaEffGem[y][x][idx], m_spaceGem * x, m_spaceGem * y);
			}
		}
		// The grow effects and then m_effChange come last, positioned at 0, 0 and moved by their
		// own pixel arguments.
		for(int j = 0; j < 10; j++)
		{
			m_aEffGemGrow[j] = new CUiEffect();
			m_uibAllGem.Add(m_aEffGemGrow[j], 0, 0);
		}
		aBmpChange[0] = ImageHW.GetBmp(R.drawable.change0);
		aBmpChange[1] = ImageHW.GetBmp(R.drawable.change1);
		m_uibAllGem.Add(m_effChange, 0, 0);

		Add(m_cTitle, 89, 5);
		Add(m_picMoveBack, 2, 5);
		Add(btnPre, 392, 5);
	}
	/**
	 * Runs in phases across calls and returns false while still working. Phase 0 runs the base
	 * setup and shows the grid; phase 10 generates the level and starts the intro; when
	 * m_flagDataRun is 20 or any other value, it returns true.
	 */
	@Override
	public boolean SetData()
	{
		int n = 0;
		int cntColor = 0;
		int modeT = 0;
		int lv = 0;
		boolean isNeedReSetData = true;
		int nReSetData = 0;
		if(m_flagDataRun == 0)
		{
			m_flagDataRun = 10;
			super.SetData();
			m_uibAllGem.m_isShow = true;
			return false;
		}
		if(m_flagDataRun == 10)
		{
			isNeedReSetData = true;
			nReSetData = 0;
			int x = 0;
			int y = 0;
			int lvBoard = 0;
			int lvIce = 0;
			lv = CGV.levelSelect;
		while(isNeedReSetData)
		{
			isNeedReSetData = false;
			// The seed depends only on mode, level and attempt number, so a level replays the same
			// board; mode 1, level 7, first attempt gives 1 * 10000 + 7 + 0 = 10007.
			m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv + 100000 * nReSetData++);
		// The mode picks the board size range, the target count n, the board and ice depth, the
		// colour count and modeT, the adjustment to the move allowance; default covers every mode
		// other than 0 to 3.
		switch(CGV.modeSelect)
		{
		case 3:
			x = MX - 3 + m_cData.Rand(4);
			y = MY - 5 + m_cData.Rand(6);
			// Integer division; a 6 by 8 board gives 48 / 9 = 5.
			n = x * y / 9;
			lvBoard = 2 + m_cData.Rand(3);
			lvIce = 2 + m_cData.Rand(1);
			cntColor = 6;
			modeT = -2;
			break;
		default:
			x = MX - 3 + m_cData.Rand(4);
			y = MY - 5 + m_cData.Rand(6);
			n = x * y / 9;
			lvBoard = 1 + m_cData.Rand(4);
			lvIce = 1 + m_cData.Rand(2);
			cntColor = 4 + m_cData.Rand(3);
			modeT = -2;
			break;
		case 2:
			x = MX - 3 + m_cData.Rand(3);
			y = MY - 3 + m_cData.Rand(3);
			n = x * y / 9 + m_cData.Rand(2);
			lvBoard = 1 + m_cData.Rand(2);
			lvIce = m_cData.Rand(2);
			cntColor = 5;
			modeT = 0;
			break;
		case 0:
			// Level 0 gets a 4 by 4 board; later levels get 5 by 5, and 5 by 6 from level 30.
			if(lv < 1)
			{
				x = 4;
				if(lv < 5) y = 4;
				else y = 5;
			}else
			{
				x = 5;
				if(lv < 30) y = 5;
				else y = 6;
			}
			n = x * y / 9;
			lvBoard = 1;
			lvIce = 0;
			modeT = 2;
			cntColor = 4;
			break;
		case 1:
			x = MX - 3 + m_cData.Rand(2);
			y = MY - 4 + m_cData.Rand(3);
			n = x * y / 9 + m_cData.Rand(2);
			lvBoard = 1 + m_cData.Rand(1);
			lvIce = m_cData.Rand(2);
			cntColor = 5;
			modeT = 1;
			break;
		}
		// After this call, the code reads wFinal, hFinal, aaaData, cntMoveFinal and cntColorFinal
		// from m_cData.
		m_cData.GetData(x, y, n, cntColor, lvBoard, lvIce);
		}
		// A non-negative modeT adds moves. A negative one removes a tenth plus one, then modeT
		// again when cntColorFinal is at least 20; 25 moves become 25 - (2 + 1) = 22, then 20.
		if(modeT >= 0)
		{
			m_cData.cntMoveFinal += modeT;
		}else
		{
			m_cData.cntMoveFinal -= m_cData.cntMoveFinal / 10 + 1;
			if(m_cData.cntColorFinal >= 20) m_cData.cntMoveFinal += modeT;
		}
		for(int i = 0; i < m_aIdxBmpGem.length; i++)
		{
			m_aIdxBmpGem[i] = i;
		}
		// Centres the board horizontally and pushes it 85 pixels down below the header row; w = 6
		// gives (8 - 6) * 60 / 2 = 60, and h = 8 gives (10 - 8) * 60 / 2 + 85 = 145.
		x = (MX - m_cData.wFinal) * m_spaceGem / 2;
		y = (MY - m_cData.hFinal) * m_spaceGem / 2 + 85;
		ptHoleLT.set(x, y);
		SetChildPos(m_uibAllGem, ptHoleLT.x, ptHoleLT.y);
		// Copies only the generated area; cells outside wFinal and hFinal keep stale values but
		// are never read, because every loop below checks the bounds.
		for(y = 0; y < m_cData.hFinal; y++)
		{
			for(x = 0; x < m_cData.wFinal; x++)
			{
				m_aaaData[y][x][0] = m_cData.aaaData[y][x][0];
				m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
				m_aaaData[y][x][2] = m_cData.aaaData[y][x][2];
			}
		}
		CGV.UpdateTime();
		for(int j = 0; j < 10; j++)
		{
			m_aEffGemGrow[j].m_isShow = false;
		}
		// Each row of drop time is 150; the intro state duration is hFinal * 150, for example 1200
		// for 8 rows.
		int ts = 150;
		m_timeFlag = m_cData.hFinal * ts;
		for(y = 0; y < MY; y++)
		{
			for(x = 0; x < MX; x++)
			{
				m_aaEffGemNew[y][x].m_isShow = false;
				m_aaEffGemDisAll[y][x].m_isShow = false;
				m_aaaEffGem2[y][x][1].m_isShow = false;
				// Holes appear only where the level has a gem slot (gem value not negative).
				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0) m_aaPicHole[y][x].m_isShow = true;
				else m_aaPicHole[y][x].m_isShow = false;
				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0)
				{
					// Boards and ice fade in over the whole intro duration.
					m_aaaEffGem[y][x][0].SetMove2(2, 0, m_timeFlag, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0, 0, 0xff, 0, 0, 1, 1, 1, 1);
				}else m_aaaEffGem[y][x][0].m_isShow = false;

				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0)
				{
					// gems drop in from above the board, row by row
					if(y > 0)
					{
						// Each row lands at 150 * (hFinal + 1). With 8 rows, row 3 enters from
						// above the board at 750, reaches the top row at 900 through
						// m_aaEffGemNew, and then slides 3 rows through the gem layer to reach its
						// cell at 1350.
						m_aaEffGemNew[y][x].SetMove2(0, ts * (1 + m_cData.hFinal - y - 1), ts, GetGemBmp(x, y), 0, -(y + 1) * m_spaceGem, 0, -y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);
						m_aaaEffGem[y][x][1].SetMove1(2, ts * (1 + m_cData.hFinal - y), ts * (y), GetGemBmp(x, y), 0, -y* m_spaceGem, 0, 0);
					}else
					{
						// The top row needs no slide; it appears at 1200 and enters from one cell
						// above, landing at 1350 with the others.
						m_aaaEffGem[y][x][1].SetMove2(2, ts * (1 + m_cData.hFinal - y - 1), ts, GetGemBmp(x, y), 0, -(y + 1) * m_spaceGem, 0, -y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);
					}
				}else m_aaaEffGem[y][x][1].m_isShow = false;

				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0)
				{
					m_aaaEffGem[y][x][2].SetMove2(2, 0, m_timeFlag, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
				}else m_aaaEffGem[y][x][2].m_isShow = false;
			}
		}
		// The move count restarts at 0 and the starting board becomes snapshot 0, which is what
		// the back button and a restart load.
		m_nowMove = 0;
		SaveData();
		m_ptGemMove.set(-1, -1);
		m_ptGemMoveDst.set(-1, -1);
		UpdateMoves();
		m_flagDataRun = 20;
		return false;
		}
		return true;
	}
	/**
	 * Example: 23 gives c = 2 and colour 3, so aBmpGem[23]; 16 gives aBmpGem[6], whatever the tens
	 * digit. A negative value returns null.
	 */
	public Bitmap GetGemBmp(int v)
	{
		if(v < 0) return null;
		// ones digit selects the color, tens digit the effect overlay
		int c = v / 10;
		v %= 10;
		if(v >= 6) return aBmpGem[6];
		return aBmpGem[m_aIdxBmpGem[v] + c * 10];
	}
	public Bitmap GetGemBmp(int x, int y)
	{
		return GetGemBmp(m_aaaData[y][x][1]);
	}
	/**
	 * Stores the current board under the current move count. Because LoadData rewinds m_nowMove,
	 * the next completed move overwrites snapshots past the restored one.
	 */
	public void SaveData()
	{
		if(m_nowMove >= 99) return;
		for(int y = 0; y < m_cData.hFinal; y++)
		{
			for(int x = 0; x < m_cData.wFinal; x++)
			{
				m_aaaaSaveData[m_nowMove][y][x][0] = m_aaaData[y][x][0];
				m_aaaaSaveData[m_nowMove][y][x][1] = m_aaaData[y][x][1];
				m_aaaaSaveData[m_nowMove][y][x][2] = m_aaaData[y][x][2];
			}
		}
		// Flag 2 at move 0 and flag 0 afterwards, so the back button's state tracks whether an
		// earlier snapshot exists.
		btnPre.SetFlag(m_nowMove > 0 ? 0 : 2);
	}
	/**
	 * Redraws every layer statically from m_aaaData with short 100-long moves at zero offset, and
	 * hides all transient effects; LoadData calls it after restoring data.
	 */
	public void UpdateGem()
	{
		for(int j = 0; j < 10; j++)
		{
			m_aEffGemGrow[j].m_isShow = false;
		}
		for(int y = 0; y < MY; y++)
		{
			for(int x = 0; x < MX; x++)
			{
				m_aaEffGemNew[y][x].m_isShow = false;
				m_aaEffGemDisAll[y][x].m_isShow = false;
				m_aaaEffGem2[y][x][1].m_isShow = false;
				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][0] >= 0)
				{
					m_aaaEffGem[y][x][0].SetMove1(1, 0, 100, aBmpBoard[m_aaaData[y][x][0]], 0, 0, 0, 0);
				}else m_aaaEffGem[y][x][0].m_isShow = false;

				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][1] >= 0)
				{
					m_aaaEffGem[y][x][1].SetMove1(1, 0, 100, GetGemBmp(x, y), 0, 0, 0, 0);
				}else m_aaaEffGem[y][x][1].m_isShow = false;

				if(x < m_cData.wFinal && y < m_cData.hFinal && m_aaaData[y][x][2] >= 0)
				{
					m_aaaEffGem[y][x][2].SetMove1(1, 0, 100, aBmpIce[m_aaaData[y][x][2]], 0, 0, 0, 0);
				}else m_aaaEffGem[y][x][2].m_isShow = false;
			}
		}
	}
	/**
	 * Writes snapshot n into both m_aaaData and m_cData.aaaData, so the model that checks matches
	 * and the view agree again.
	 */
	public void LoadData(int n)
	{
		m_nowMove = n;
		for(int y = 0; y < m_cData.hFinal; y++)
		{
			for(int x = 0; x < m_cData.wFinal; x++)
			{
				m_aaaData[y][x][0] = m_aaaaSaveData[n][y][x][0];
				m_aaaData[y][x][1] = m_aaaaSaveData[n][y][x][1];
				m_aaaData[y][x][2] = m_aaaaSaveData[n][y][x][2];

				m_cData.aaaData[y][x][0] = m_aaaaSaveData[n][y][x][0];
				m_cData.aaaData[y][x][1] = m_aaaaSaveData[n][y][x][1];
				m_cData.aaaData[y][x][2] = m_aaaaSaveData[n][y][x][2];

				m_aaEffGemDisAll[y][x].m_isShow = false;
				m_aaEffGemNew[y][x].m_isShow = false;
			}
		}
		UpdateGem();
		btnPre.SetFlag(m_nowMove > 0 ? 0 : 2);

		// Setting m_flagMain to -1 makes it differ from m_flagNext, so the next UpdateFlag
		// re-enters state 100 and runs CheckFinish and the hint search on the restored board.
		m_flagMain = -1;
		m_flagNext = 100;
		UpdateMoves();
		CGameMain.SetFlag100();
	}

	/**
	 * Does work only on a state change: it adopts m_flagNext, starts the new state's animations,
	 * sets m_timeFlag and restarts m_ctimeFlag with that duration, which Timer then waits for.
	 * Writing a dummy value such as -1 or 299 into m_flagMain forces the same state to run again.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain != m_flagNext)
		{
			int x = 0;
			int y = 0;
			int x2 = 0;
			int y2 = 0;
			m_flagMain = m_flagNext;
			m_effChange.m_isShow = false;
			switch(m_flagMain)
			{
			// Entered from CheckFinish when the move count reaches cntMoveFinal without finishing;
			// every cell with a board flashes red for a very long duration. Timer later moves it
			// to 20001, where releasing a touch reloads snapshot 0.
			case 20000:
				{
					int c = 90000000;
					m_timeFlag = 500;
					CGameMain.m_flagNext = 19999;
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
							if(m_aaaData[y][x][0] >= 0)
							{
								m_aaEffGemDisAll[y][x].SetFlash(0, 0, c, bmpGemR, c / 1000, 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
							}
						}
					}
				}
				break;
			// Entered when m_cData.IsFinish is true; cells whose board level is exactly -1 flash
			// white with a delay of (x + y) * 100, so the flash sweeps diagonally, and cell 2, 3
			// starts at 500.
			case 10000:
				{
					CGameMain.m_flagNext = 9999;
					int c = 90000000;
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
							if(m_aaaData[y][x][0] == -1)
							{
								m_aaEffGemNew[y][x].SetFlash(0, (x + y) * 100, c, bmpGemW, c / 2000, 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
							}
						}
					}
					m_timeFlag = 500;
				}
				break;
			case 9001:
				m_timeFlag = 100;
				break;
			// Ends the removal sequence. Board and ice were updated in the view during state 300,
			// so they are copied to the model, while the gem layer comes back from the model,
			// which already holds the post-drop layout.
			case 400:
				{
					int ts = 150;
					m_timeFlag = ts;
					for(int j = 0; j < 10; j++)
					{
						m_aEffGemGrow[j].m_isShow = false;
					}
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
							m_cData.aaaData[y][x][0] = m_aaaData[y][x][0];
							m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
							m_cData.aaaData[y][x][2] = m_aaaData[y][x][2];
							m_aaEffGemDisAll[y][x].m_isShow = false;
							// Hides leftovers of the removal animation on cells that held a
							// removed gem or an overlay.
							if(m_cData.aaaDisEffSet[y][x][0] >= 0)
							{
								m_aaaEffGem2[y][x][1].m_isShow = false;
							}
							if(m_cData.aaaDisGem[y][x][0] >= 0)
							{
								m_aaEffGemNew[y][x].m_isShow = false;
							}
							// aaaDisGem[y][x][2] is the fall distance d in rows. A gem whose
							// source lies on the board slides d rows in 150 * d; otherwise it
							// enters from above as in SetData, again ending at 150 * d.
							if(m_cData.aaaDisGem[y][x][2] > 0)
							{
								if(y - m_cData.aaaDisGem[y][x][2] >= 0)
								{
					                // Example: y = 5 and d = 2 slide from offset -120 to 0 over
					                // 300.
					                m_aaaEffGem[y][x][1].SetMove1(2, 0, ts * m_cData.aaaDisGem[y][x][2], GetGemBmp(x, y), 0, -m_cData.aaaDisGem[y][x][2] * m_spaceGem, 0, 0);
								}else if(y > 0)
								{
									// Example: y = 1 and d = 3 enter at 150, reach the top row at
									// 300 and reach row 1 at 450, which equals 150 * 3.
									m_aaEffGemNew[y][x].SetMove2(0, ts * (m_cData.aaaDisGem[y][x][2] - y - 1), ts, GetGemBmp(x, y), 0, -(y + 1) * m_spaceGem, 0, -y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);
									m_aaaEffGem[y][x][1].SetMove1(2, ts * (m_cData.aaaDisGem[y][x][2] - y), ts * (y), GetGemBmp(x, y), 0, -y* m_spaceGem, 0, 0);
								}else
								{
									m_aaaEffGem[y][x][1].SetMove2(2, ts * (m_cData.aaaDisGem[y][x][2] - y - 1), ts, GetGemBmp(x, y), 0, -(y + 1) * m_spaceGem, 0, -y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);
								}
								// The state lasts as long as the longest fall.
								if(m_timeFlag < ts * m_cData.aaaDisGem[y][x][2]) m_timeFlag = ts * m_cData.aaaDisGem[y][x][2];
							}else if(m_aaaData[y][x][1] / 10 > 0 || m_aaaData[y][x][1] == 6)
							{
								m_aaaEffGem[y][x][1].SetMove1(1, 0, 100, GetGemBmp(x, y), 0, 0, 0, 0);
							}
						}
					}
				}
				break;
			// Plays one removal step, m_flagDisGem. The first pass shows the blast of each special
			// gem removed in the previous step; the second pass breaks ice or boards hit in this
			// step and explodes the gems removed in it. Timer repeats this state until every step
			// has played.
			case 300:
				{
					int timeStart;
					int ts = 500 * 1;
					m_timeFlag = 100;
					for(int j = 0; j < 10; j++)
					{
						m_aEffGemGrow[j].m_isShow = false;
					}
					boolean isBoomEffect = false;
					// special gems that fire in this step show their explosion first
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
					// Runs once, so each continue skips just this cell.
					for(int i = 0; i < 1; i++)
					{
						if(m_cData.aaaDisEffSet[y][x][0] < 0 || m_cData.aaaDisEffSet[y][x][2] < 0) continue;
						// A special removed in step k has [2] equal to k, so its blast plays on
						// the following pass, when m_flagDisGem is k + 1; on the first pass, with
						// m_flagDisGem at 0, nothing passes this test.
						if(m_cData.aaaDisEffSet[y][x][2] + 1 != m_flagDisGem) continue;
						if(m_cData.aaaDisEffSet[y][x][0] / 10 <= 0 && m_cData.aaaDisEffSet[y][x][0] != 6) continue;
						m_aaaEffGem[y][x][1].m_isShow = false;
						m_aaaEffGem2[y][x][1].m_isShow = false;
						isBoomEffect = true;
						if(m_timeFlag < ts) m_timeFlag = ts;
						// A colour-clearing gem with no target colour in [1]; c is its colour
						// code, with any overlay digit.
						if(m_cData.aaaDisEffSet[y][x][0] % 10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1)
						{
							int c = m_cData.aaaDisEffSet[y][x][0] / 10;
							if(m_cData.aaaDisEffSet[y][x][0] == 66)
							{
								// Two combined colour-clear gems: the image grows to twice the
								// longer side in cells, centred on the board. A 6 by 8 board gives
								// c = 16, x2 = (6 - 16) * 60 / 2 = -300 and y2 = -240; the image
								// then fades, so the state lasts at least 2000.
								if(m_cData.wFinal > m_cData.hFinal) c = m_cData.wFinal;
								else c = m_cData.hFinal;
								c *= 2;
								x2 = (m_cData.wFinal - c) * m_spaceGem / 2;
								y2 = (m_cData.hFinal - c) * m_spaceGem / 2;
								m_aEffGemGrow[0].SetMove2(0, 0, 1000, aBmpGemS[6], x * m_spaceGem, y * m_spaceGem, x2, y2, 255, 255, 0, 0, 1, 1, c, c);
								m_aEffGemGrow[1].SetMove2(0, 1000, 1000, aBmpGemS[6], x2, y2, x2, y2, 255, 0, 0, 0, c, c, c, c);
								if(m_timeFlag < 2000) m_timeFlag = 2000;
							}else
							{
								m_aEffGemGrow[0].SetMove2(0, 0, ts, aBmpGem[c % 10], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
								if(c >= 10) m_aEffGemGrow[1].SetMove2(0, 0, ts, aBmpEff[c / 10 - 1], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 0, 0, 0, 1, 1, 1, 1);
								for(y2 = 0; y2 < m_cData.hFinal; y2++)
								{
								for(x2 = 0; x2 < m_cData.wFinal; x2++)
								{
									// Draws a line from the firing cell's centre to each gem of
									// colour c % 10. If c carries an overlay, plain gems of that
									// colour take the overlay image, and their view value becomes
									// c.
									if(m_aaaData[y2][x2][1] >= 0 && c % 10 == m_aaaData[y2][x2][1] % 10)
									{
										m_aaEffGemDisAll[y2][x2].SetLine1(0, 0, ts,
											aCrLine[m_aaaData[y2][x2][1] % 10], 10,
											(x - x2) * m_spaceGem + m_spaceGem / 2,
											(y - y2) * m_spaceGem + m_spaceGem / 2,
											m_spaceGem / 2, m_spaceGem / 2,
											0xff, 0);
										if(c >= 10 && m_aaaData[y2][x2][1] < 10)
										{
											m_aaaEffGem2[y2][x2][1].SetMove2(1, 0, ts, aBmpEff[c / 10 - 1], 0, 0, 0, 0, 0, 255, 0, 0, 1, 1, 1, 1);
											m_aaaData[y2][x2][1] = c;
										}
									}
								}
								}
							}
						}else if(m_cData.aaaDisEffSet[y][x][0] > 1000)
						{
							// Both digits at most 2 give a full column and a full row through the
							// cell. Both 3 give a 3 by 3 blast growing to 9 by 9. A 1 gives three
							// columns, and a 2 gives three rows; the order of the tests decides
							// mixed pairs, so a 1 with a 3 takes the three-column branch.
							if(m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 <= 2)
							{
								m_aEffGemGrow[0].SetMovie1(0, 0, 250, aaBmpBoom[0], 5, 1.0f, x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
								m_aEffGemGrow[1].SetMove2(0, 250, 250, aaBmpBoom[0][5], x * m_spaceGem, 0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal, 1, m_cData.hFinal);
								m_aEffGemGrow[2].SetMovie1(0, 0, 250, aaBmpBoom[1], 5, 1.0f, x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem);
								m_aEffGemGrow[3].SetMove2(0, 250, 250, aaBmpBoom[1][5], 0, y * m_spaceGem, 0, y * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal, 1, m_cData.wFinal, 1);
							}else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 3 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 3)
							{
								m_aEffGemGrow[0].SetMove2(0, 0, 250, aaBmpBoom[2][0], (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 360, 3, 3, 3, 3);
								m_aEffGemGrow[1].SetMove2(0, 250, 250, aaBmpBoom[2][0], (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 4) * m_spaceGem, (y - 4) * m_spaceGem, 255, 0, 0, 0, 3, 3, 9, 9);
							}else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 1 || m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 1)
							{
								m_aEffGemGrow[0].SetMovie3(0, 0, 250, aaBmpBoom[0], 5, 1.0f, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 0, 3, 3, 3, 3);
								m_aEffGemGrow[1].SetMove2(0, 250, 250, aaBmpBoom[0][5], (x - 1) * m_spaceGem, 0, (x - 1) * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal, 1, m_cData.hFinal);
								m_aEffGemGrow[2].SetMove2(0, 250, 250, aaBmpBoom[0][5], x * m_spaceGem, 0, x * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal, 1, m_cData.hFinal);
								m_aEffGemGrow[3].SetMove2(0, 250, 250, aaBmpBoom[0][5], (x + 1) * m_spaceGem, 0, (x + 1) * m_spaceGem, 0, 255, 0, 0, 0, 1, m_cData.hFinal, 1, m_cData.hFinal);
							}else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 2 || m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 2)
							{
								m_aEffGemGrow[0].SetMovie3(0, 0, 250, aaBmpBoom[1], 5, 1.0f, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 0, 3, 3, 3, 3);
								m_aEffGemGrow[1].SetMove2(0, 250, 250, aaBmpBoom[1][5], 0, (y - 1) * m_spaceGem, 0, (y - 1) * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal, 1, m_cData.wFinal, 1);
								m_aEffGemGrow[2].SetMove2(0, 250, 250, aaBmpBoom[1][5], 0, y * m_spaceGem, 0, y * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal, 1, m_cData.wFinal, 1);
								m_aEffGemGrow[3].SetMove2(0, 250, 250, aaBmpBoom[1][5], 0, (y + 1) * m_spaceGem, 0, (y + 1) * m_spaceGem, 255, 0, 0, 0, m_cData.wFinal, 1, m_cData.wFinal, 1);
							}
						}else if(m_cData.aaaDisEffSet[y][x][0] == 6)
						{
							m_aaaEffGem2[y][x][1].SetMove2(0, 0, ts, aBmpGemS[m_cData.aaaDisEffSet[y][x][1] % 10], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
								for(y2 = 0; y2 < m_cData.hFinal; y2++)
								{
								for(x2 = 0; x2 < m_cData.wFinal; x2++)
								{
									if(m_aaaData[y2][x2][1] >= 0 && m_cData.aaaDisEffSet[y][x][1] % 10 == m_aaaData[y2][x2][1] % 10)
									{
										m_aaEffGemDisAll[y2][x2].SetLine1(0, 0, ts,
											aCrLine[m_aaaData[y2][x2][1] % 10], 10,
											(x - x2) * m_spaceGem + m_spaceGem / 2,
											(y - y2) * m_spaceGem + m_spaceGem / 2,
											m_spaceGem / 2, m_spaceGem / 2,
											0xff, 0);
									}
								}
								}
						}else
						{
							// A single overlay gem, chosen by its tens digit. 3 scales one cell to
							// 7 by 7, shifted 3 cells up and left so it is centred. 2 stretches
							// across the row from column 0, and 1 stretches down the column from
							// row 0.
							switch(m_cData.aaaDisEffSet[y][x][0] / 10)
							{
							case 3:
								m_aaaEffGem[y][x][1].SetMove2(0, 0, 250, aaBmpBoom[2][0], 0, 0, 0, 0, 255, 255, 0, 360, 1, 1, 1, 1);
								m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, aaBmpBoom[2][0], 0, 0, -3 * m_spaceGem, -3 * m_spaceGem, 255, 0, 0, 0, 1, 1, 7, 7);
								break;
							case 2:
								m_aaaEffGem[y][x][1].SetMovie1(0, 0, 250, aaBmpBoom[1], 5, 1.0f, 0, 0, 0, 0);
								m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, aaBmpBoom[1][5], -m_spaceGem * x, 0, -m_spaceGem * x, 0, 255, 0, 0, 0, m_cData.wFinal, 1, m_cData.wFinal, 1);
								break;
							case 1:
								m_aaaEffGem[y][x][1].SetMovie1(0, 0, 250, aaBmpBoom[0], 5, 1.0f, 0, 0, 0, 0);
								m_aaaEffGem2[y][x][1].SetMove2(0, 250, 250, aaBmpBoom[0][5], 0, -m_spaceGem * y, 0, -m_spaceGem * y, 255, 0, 0, 0, 1, m_cData.hFinal, 1, m_cData.hFinal);
								break;
							}
						}
					}
						}
					}
					// When a blast played, the breaking starts after it (at 500). After the double
					// colour clear, which set 2000 = 4 * 500, breaking starts at 1500, overlapping
					// the fade.
					if(isBoomEffect) timeStart = ts;
					else timeStart = 0;
					if(timeStart == ts && m_timeFlag == ts * 4) timeStart = m_timeFlag - ts;
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
						// aaaIsBoom[y][x][a] marks cells hit in step a; each hit removes one ice
						// layer if any is present, otherwise one board level.
						int a = m_flagDisGem;
						// a hit breaks one ice layer first, otherwise one board layer
						if(m_cData.aaaIsBoom[y][x][a])
						{
							if(m_aaaData[y][x][2] >= 0)
							{
								if(m_timeFlag < timeStart + ts) m_timeFlag = timeStart + ts;
								m_aaaEffGem[y][x][2].SetMovie1(1, timeStart, ts, aaBmpIceBoom[m_aaaData[y][x][2]], 6, 1, 0, 0, 0, 0);
								// Decrementing level 0 gives -1, which matches the null last frame
								// of the movie; a board at -1 is what IsFinish and the finish
								// flash look for.
								m_aaaData[y][x][2]--;
							}else if(m_aaaData[y][x][0] >= 0)
							{
								if(m_timeFlag < timeStart + ts) m_timeFlag = timeStart + ts;
								m_aaaEffGem[y][x][0].SetMovie1(1, timeStart, ts, aaBmpBoardBoom[m_aaaData[y][x][0]], 6, 1, 0, 0, 0, 0);
								m_aaaData[y][x][0]--;
							}
						}
						if(m_cData.aaaDisEffSet[y][x][0] >= 0)
						{
							if(m_cData.aaaDisEffSet[y][x][2] == m_flagDisGem)
							{
								if(m_timeFlag < timeStart + ts) m_timeFlag = timeStart + ts;
								// If the model records a gem created at this cell, it fades in at
								// half opacity while the old gem explodes.
								if(m_cData.aaaDisGem[y][x][0] >= 0) m_aaEffGemNew[y][x].SetMove2(1, timeStart, ts, GetGemBmp(m_cData.aaaDisGem[y][x][0]), 0, 0, 0, 0, 0, 128, 0, 0, 1, 1, 1, 1);
								m_aaaEffGem[y][x][1].SetMovie1(3, timeStart, ts, aaBmpGemBoom[m_cData.aaaDisEffSet[y][x][0] % 10], 7, 1, 0, 0, 0, 0);
								// Colour-clear gem removed: its small image spins at the cell. 66
								// uses slot 6; otherwise the colour digit is [0] / 10 % 10, and
								// codes above 100 add overlay [0] / 100 - 1, so 236 shows colour 3
								// with aBmpEff[1].
								if(m_cData.aaaDisEffSet[y][x][0] % 10 == 6 && m_cData.aaaDisEffSet[y][x][1] == -1)
								{
									if(m_cData.aaaDisEffSet[y][x][0] == 66)
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpGemS[6], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
									}else
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpGemS[m_cData.aaaDisEffSet[y][x][0] / 10 % 10], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
										if(m_cData.aaaDisEffSet[y][x][0] > 100) m_aEffGemGrow[1].SetMove2(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 100 -1], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 1, 1, 1, 1);
									}
								}else 
								if(m_cData.aaaDisEffSet[y][x][0] > 1000)
								{
									if(m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 <= 2)
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpEff[0], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
										m_aEffGemGrow[1].SetMove2(1, timeStart, ts, aBmpEff[1], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 360, 1, 1, 1, 1);
									}else if(m_cData.aaaDisEffSet[y][x][0] / 1000 == 3 && m_cData.aaaDisEffSet[y][x][0] / 10 % 10 == 3)
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpEff[2], (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 360, 3, 3, 3, 3);
									}else if(m_cData.aaaDisEffSet[y][x][0] / 1000 <= 2)
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 1000 - 1], (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 0, 3, 3, 3, 3);
									}else if(m_cData.aaaDisEffSet[y][x][0] / 10 % 10 <= 2)
									{
										m_aEffGemGrow[0].SetMove2(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 % 10 - 1], (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 0, 3, 3, 3, 3);
									}
								}else if(m_cData.aaaDisEffSet[y][x][0] / 10 > 0)
								{
									m_aaaEffGem2[y][x][1].SetMove1(1, timeStart, ts, aBmpEff[m_cData.aaaDisEffSet[y][x][0] / 10 - 1], 0, 0, 0, 0);
								}else if(m_cData.aaaDisEffSet[y][x][0] == 6)
								{
									m_aaaEffGem2[y][x][1].SetMove2(1, timeStart, ts, aBmpGemS[m_cData.aaaDisEffSet[y][x][1] % 10], 0, 0, 0, 0, 0, 255, 0, 360, 1, 1, 1, 1);
								}
								// Only the view is cleared here; state 400 reloads the gem layer
								// from the model afterwards.
								m_aaaData[y][x][1] = -1;
							}
						}
						}
					}
					m_flagDisGem++;
				}
				break;
			// A short pause; Timer then asks the model for matches.
			case 200:
				m_timeFlag = 100;
				break;
			// Rejected swap: the data was never swapped, so each gem starts drawn at the other's
			// cell and slides back to its own over 300.
			case 150:
				m_timeFlag = 300;
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), (m_ptGemMoveDst.x - m_ptGemMove.x) * m_spaceGem, (m_ptGemMoveDst.y - m_ptGemMove.y) * m_spaceGem, 0, 0);
				m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), (m_ptGemMove.x - m_ptGemMoveDst.x) * m_spaceGem, (m_ptGemMove.y - m_ptGemMoveDst.y) * m_spaceGem, 0, 0);
				m_ptGemMove.set(-1, -1);
				m_ptGemMoveDst.set(-1, -1);
				break;
			// Special swap with code m_flagParam. The target cell takes the code in both model and
			// view, and the source keeps only its colour digit. Both gems are animated by grow
			// effects, and Timer then sends the board to state 200 for resolution.
			case 170:
				{
					m_timeFlag = 500;
					y = m_ptGemMoveDst.y;
					x = m_ptGemMoveDst.x;

					m_aEffGemGrow[0].SetMove2(1, 0, m_timeFlag, GetGemBmp(m_aaaData[y][x][1]),
							x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 1, 1, 1, 1);
					m_aEffGemGrow[1].SetMove2(0, 0, m_timeFlag, GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] % 10),
							x * m_spaceGem, y * m_spaceGem, m_ptGemMove.x * m_spaceGem, m_ptGemMove.y * m_spaceGem, 255, 255, 0, 0, 1, 1, 1, 1);
					// The target's value before the swap decides which side the value-6 gem came
					// from, and so which image travels where.
					int iFrom = m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1];
					m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
					m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;

					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] % 10;
					m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];

					m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2, m_timeFlag, 100, GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] % 10), 0, 0, 0, 0);

					m_aaaEffGem2[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow = false;
					m_aaaEffGem[y][x][1].m_isShow = false;
					m_aaaEffGem2[y][x][1].m_isShow = false;

					// Two value-6 gems: the target holds 1066 and the source stays 6.
					if(m_flagParam == 1066)
					{
						m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
						m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;

						m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;
						m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = 6;

						m_aEffGemGrow[2].SetMove2(1, 0, m_timeFlag, aBmpGemS[6],
							m_spaceGem * x - m_spaceGem / 2, m_spaceGem * y - m_spaceGem / 2,
							x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 2, 2, 1, 1);
					}else if(m_flagParam % 10 == 6)
					{
						m_cData.aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;
						m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] = m_flagParam;

						m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam / 10 % 10;
						m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_flagParam / 10 % 10;

					m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(2, m_timeFlag, 100, GetGemBmp(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] % 10), 0, 0, 0, 0);

						if(iFrom % 10 == 6)
						{
							m_aEffGemGrow[0].SetMove1(1, 0, m_timeFlag, GetGemBmp(6),
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem);

							m_aEffGemGrow[1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_flagParam / 10 % 10),
								x * m_spaceGem, y * m_spaceGem,
								m_ptGemMove.x * m_spaceGem, m_ptGemMove.y * m_spaceGem);

							m_aEffGemGrow[2].SetMove2(1, 0, m_timeFlag, aBmpGemS[m_flagParam / 10 % 10],
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);

							if(m_flagParam % 1000 > 100) m_aEffGemGrow[3].SetMove1(1, 0, m_timeFlag, aBmpEff[m_flagParam % 1000 / 100 - 1],
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem);
						}else
						{
							m_aEffGemGrow[1].SetMove1(1, 0, m_timeFlag, GetGemBmp(6),
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem);

							m_aEffGemGrow[0].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_flagParam / 10 % 10),
								x * m_spaceGem, y * m_spaceGem,
								m_ptGemMove.x * m_spaceGem, m_ptGemMove.y * m_spaceGem);

							m_aEffGemGrow[2].SetMove2(1, 0, m_timeFlag, aBmpGemS[m_flagParam / 10 % 10],
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);

							if(m_flagParam % 1000 > 100) m_aEffGemGrow[3].SetMove2(1, 0, m_timeFlag, aBmpEff[m_flagParam % 1000 / 100 - 1],
								x * m_spaceGem, y * m_spaceGem,
								x * m_spaceGem, y * m_spaceGem, 0, 255, 0, 0, 1, 1, 1, 1);
						}
					}else if(m_flagParam > 100)
					{
						m_aaaEffGem[y][x][1].SetMove1(1, 0, m_timeFlag, GetGemBmp(m_aaaData[y][x][1] % 10), 0, 0, 0, 0);
						if(m_flagParam / 1000 <= 2 && m_flagParam / 10 % 10 <= 2)
						{
							// The second gem's overlay digit decides which of the two overlay
							// images grows in from double size.
							if(m_flagParam % 100/ 10 == 1)
							{
							m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, aBmpEff[0], x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 255, 255, 0, 0, 1, 1, 1, 1);
							m_aEffGemGrow[3].SetMove2(2, 0, m_timeFlag, aBmpEff[1],
								m_spaceGem * x - m_spaceGem / 2, m_spaceGem * y - m_spaceGem / 2,
								x * m_spaceGem, y * m_spaceGem, 0, 255, 0, 0, 2, 2, 1, 1);
							}else
							{
							m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, aBmpEff[0],
								m_spaceGem * x - m_spaceGem / 2, m_spaceGem * y - m_spaceGem / 2,
								x * m_spaceGem, y * m_spaceGem, 0, 255, 0, 0, 2, 2, 1, 1);
							m_aEffGemGrow[3].SetMove2(2, 0, m_timeFlag, aBmpEff[1],
								x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem,
								255, 255, 0, 0, 1, 1, 1, 1);
							}
						}else if(m_flagParam / 1000 == 3 && m_flagParam / 10 % 10 == 3)
						{
							m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, aBmpEff[2], x * m_spaceGem, y * m_spaceGem, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 255, 255, 0, 0, 1, 1, 3, 3);
						}else if(m_flagParam / 1000 == 1 || m_flagParam / 10 % 10 == 1)
						{
							m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, aBmpEff[0], x * m_spaceGem + m_spaceGem / 2, y * m_spaceGem + m_spaceGem / 2, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 0, 255, 0, 0, 0, 0, 3, 3);
						}else if(m_flagParam / 1000 == 2 || m_flagParam / 10 % 10 == 2)
						{
							m_aEffGemGrow[2].SetMove2(2, 0, m_timeFlag, aBmpEff[1], x * m_spaceGem + m_spaceGem / 2, y * m_spaceGem + m_spaceGem / 2, (x - 1) * m_spaceGem, (y - 1) * m_spaceGem, 0, 255, 0, 0, 0, 0, 3, 3);
						}
					}
					m_ptGemMove.set(-1, -1);
					m_ptGemMoveDst.set(-1, -1);
				}
				break;
			// Idle state awaiting input. CheckFinish may redirect to 10000 or 20000; only if it
			// leaves 100 in place is a hint looked for.
			case 100:
				{
					m_timeFlag = 100;
					CheckFinish();
					if(m_flagNext == 100)
					{
					// CheckMove packs a possible swap as x + y * 100 + x2 * 10000 + y2 * 1000000
					int n = m_cData.CheckMove();
					if(n < 0)
					{
						m_flagNext = 130;
						flagNoMove++;
					}else
					{
						flagNoMove = 0;
						// Unpacks the hint: a swap of 3, 5 with 4, 5 packs to 3 + 500 + 40000 +
						// 5000000 = 5040503, and the four lines recover 3, 5, 4 and 5.
						x = n % 100;
						y = n / 100 % 100;
						x2 = n / 10000 % 100;
						y2 = n / 1000000 % 100;
						// The same column means a vertical swap, so aBmpChange[0] is used;
						// otherwise aBmpChange[1]. The hint starts flashing after a delay of 4000.
						if(x == x2)
						{
							m_effChange.SetFlash(1, 4000, 900000000, aBmpChange[0], 900000,
								x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem,
								0, 0xff, 0, 0, 1, 1, 1, 1);
						}else
						{
							m_effChange.SetFlash(1, 4000, 900000000, aBmpChange[1], 900000,
								x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem,
								0, 0xff, 0, 0, 1, 1, 1, 1);
						}

					}
					}
				}
				break;
			case 130:
				{
					// no move left: mark a random cell and show the no-move hint
					x = CGV.Rand(m_cData.wFinal);
					y = CGV.Rand(m_cData.hFinal);
					m_timeFlag = 1000;
					// Scans forward in row order from the random cell, wrapping at the end, until
					// it finds a cell with a board. The loop relies on the level having at least
					// one such cell.
					while(m_aaaData[y][x][0] < 0)
					{
						if(x + 1 >= m_cData.wFinal)
						{
							x = 0;
							if(y + 1 >= m_cData.hFinal)
							{
								y = 0;
								continue;
							}
							y++;
							continue;
						}
						x++;
					}
					// Added to both copies, so model and view stay equal.
					m_cData.aaaData[y][x][1] += 40000000;
					m_aaaData[y][x][1] += 40000000;

					// Places the 5-cell-wide no-move image centred on the board; w = 6 gives 150 -
					// 120 = 30.
					x2 = (m_cData.wFinal - 1) * m_spaceGem / 2 - m_spaceGem * 2;
					y2 = (m_cData.hFinal - 1) * m_spaceGem / 2 - m_spaceGem * 2;
					if(flagNoMove <= 2)
					{
						// Fades in, pulses and then shrinks onto the chosen cell, with each phase
						// lasting a third of 1000.
						m_aEffGemGrow[0].SetFlash(0, 0, m_timeFlag / 3 / 3, bmpNoMove, 0.5f, x2, y2, x2, y2, 0, 0xff, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[1].SetFlash(0, m_timeFlag / 3 / 3, m_timeFlag / 3 * 2 / 3, bmpNoMove, 1, x2, y2, x2, y2, 0xff, 128, 0, 0, 5, 5, 5, 5);
						m_aEffGemGrow[2].SetMove2(0, m_timeFlag / 3, m_timeFlag / 3, bmpNoMove, x2, y2, x * m_spaceGem, y * m_spaceGem, 0xff, 0xff, 0, 0, 5, 5, 1, 1);
						m_aEffGemGrow[3].SetMove2(0, m_timeFlag * 2 / 3, m_timeFlag / 3, bmpNoMove, x * m_spaceGem, y * m_spaceGem, x * m_spaceGem, y * m_spaceGem, 0xff, 0, 0, 0, 1, 1, 1, 1);
					}else m_timeFlag = 100;
				}
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	/**
	 * Acts only when the state has settled and its timer reads exactly m_timeFlag, then picks the
	 * next state; UpdateFlag applies it in the same OnPaint call.
	 */
	public void Timer()
	{
		if(m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag) return;
		int n = 0;
		switch(m_flagMain)
		{
		case 300:
			// run state 300 again for the next disappear step
			if(m_flagDisGem < m_cData.numDisEffSet + 1)
			{
				// The dummy value 299 makes UpdateFlag treat 300 as new and run it again.
				m_flagMain = 299;
				m_flagNext = 300;
			}
			else m_flagNext = 400;
			break;
		case 1:
			m_flagNext = 200;
			break;
		case 130:
			m_flagNext = 200;
			break;
		case 170:
			m_flagNext = 200;
			break;
		case 150:
			m_flagNext = 100;
			break;
		case 400:
			// After gems drop, a finished goal wins; otherwise the board is checked again, so
			// cascades loop through 200, 300 and 400.
			if(m_cData.IsFinish()) m_flagNext = 10000;
			else m_flagNext = 200;
			break;
		case 200:
			// After a cascade, the swap points are already -1, which the model receives for the
			// follow-up check.
			n = m_cData.CheckGemNormal(m_ptGemMove.x, m_ptGemMove.y, m_ptGemMoveDst.x, m_ptGemMoveDst.y);
			m_ptGemMove.set(-1, -1);
			m_ptGemMoveDst.set(-1, -1);
			if(n > 0)
			{
				m_flagDisGem = 0;
				m_flagNext = 300;
			}else
			{
					// The snapshot is taken only once the board has settled, so undo returns to a
					// stable board.
					SaveData();
					m_flagNext = 100;
			}
			break;
		case 10000:
			m_flagNext = 10001;
			break;
		case 20000:
			m_flagNext = 20001;
			break;
		default:
			break;
		}
	}

	/**
	 * Moves left = cntMoveFinal - m_nowMove, coloured red below 5, yellow below 10, green below 20
	 * and cyan otherwise; 7 left shows yellow.
	 */
	public void UpdateMoves()
	{
		int n = m_cData.cntMoveFinal - m_nowMove;
		if(n < 5) m_txtMove.SetColor(0xffff0000);
		else if(n < 10) m_txtMove.SetColor(0xffffff00);
		else if(n < 20) m_txtMove.SetColor(0xff00ff00);
		else m_txtMove.SetColor(0xff00ffff);
		m_txtMove.SetText(String.format("%d", n));
	}
	/**
	 * The goal is tested first, so finishing on the last allowed move counts as finished, not as
	 * out of moves.
	 */
	public void CheckFinish()
	{
		if(m_cData.IsFinish()) m_flagNext = 10000;
		else if(m_nowMove >= m_cData.cntMoveFinal)
		{
			m_flagNext = 20000;
		}
	}

	Point ptShow = new Point();

	/**
	 * Grid cell of the gem under the finger, or -1 when none.
	 */
	Point m_ptGemMove = new Point();
	/**
	 * Neighbouring cell the drag points at, or -1; it equals m_ptGemMove when the drag has no
	 * valid direction.
	 */
	Point m_ptGemMoveDst = new Point();
	Point m_ptTouchSpace = new Point();
	/**
	 * Pointer position at press; m_ptMessageSave holds the latest one, and their difference is the
	 * drag offset.
	 */
	Point m_ptMessageSrc = new Point();
	Point m_ptMessageSave = new Point();
	/**
	 * Timer runs before UpdateFlag, so a state change decided this frame is started this frame.
	 * The dragged gems are drawn onto CGV.cv after the children, so they appear above the board.
	 */
	@Override
	public void OnPaint(Point pt)
	{
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
		int x1;
		int y1;
		if(m_ptGemMove.x >= 0 && m_flagMain == 100)
		{
			x1 = m_ptGemMove.x;
			y1 = m_ptGemMove.y;
				// Screen position of the picked cell: the paint origin plus this screen's position
				// plus the grid offset.
				ptShow.set(pt.x + m_ptPos.x + ptHoleLT.x + x1 * m_spaceGem, pt.y + m_ptPos.y + ptHoleLT.y + y1 * m_spaceGem);
				if(m_ptGemMoveDst.x >= 0 && (m_ptGemMove.x != m_ptGemMoveDst.x || m_ptGemMove.y != m_ptGemMoveDst.y))
				{
					// the target gem follows the finger unless a special gem is swapped
					if(((m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] < 10 && m_aaaData[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1] != 6) || (m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] < 10 && m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] != 6)) && m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] != 6)
					{
						// The target gem moves against the drag. For a 30-pixel drag to the right,
						// the right neighbour is drawn at +60 - 30 = +30, while the picked gem is
						// drawn at +30.
						if(m_ptGemMove.x != m_ptGemMoveDst.x)
						{
							if(m_ptGemMove.x < m_ptGemMoveDst.x) CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x + m_spaceGem - (m_ptMessageSave.x - m_ptMessageSrc.x), ptShow.y, null);
							else CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x - m_spaceGem - (m_ptMessageSave.x - m_ptMessageSrc.x), ptShow.y, null);
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x + m_ptMessageSave.x - m_ptMessageSrc.x, ptShow.y, null);
						}else
						{
							if(m_ptGemMove.y < m_ptGemMoveDst.y) CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y + m_spaceGem - (m_ptMessageSave.y - m_ptMessageSrc.y), null);
							else CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y - m_spaceGem - (m_ptMessageSave.y - m_ptMessageSrc.y), null);
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y + m_ptMessageSave.y - m_ptMessageSrc.y, null);
						}
					}else
					{
						// Here the target stays in its cell, and only the picked gem follows the
						// finger.
						if(m_ptGemMove.x != m_ptGemMoveDst.x)
						{
							if(m_ptGemMove.x < m_ptGemMoveDst.x) CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x + m_spaceGem, ptShow.y, null);
							else CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x - m_spaceGem, ptShow.y, null);
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x + m_ptMessageSave.x - m_ptMessageSrc.x, ptShow.y, null);
						}else
						{
							if(m_ptGemMove.y < m_ptGemMoveDst.y) CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y + m_spaceGem, null);
							else CGV.cv.drawBitmap(GetGemBmp(m_ptGemMoveDst.x, m_ptGemMoveDst.y), ptShow.x, ptShow.y - m_spaceGem, null);
							CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y + m_ptMessageSave.y - m_ptMessageSrc.y, null);
						}
					}
				}else
				{
					// With no target yet, the picked gem is drawn in place, because its widget was
					// hidden at press.
					CGV.cv.drawBitmap(GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), ptShow.x, ptShow.y, null);
				}
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		// Ignores input while a state is being forced to re-enter (m_flagMain = -1) or before play
		// starts.
		if(m_flagMain <= 0) return;
		super.OnMessage(pt, message, p1, p2);
		if(pt.x >= 0) m_ptMessageSave.set(pt.x, pt.y);
		if(CGV.IsMouseUp(btnPre))
		{
			// Steps back one snapshot; at move 0 it reloads snapshot 0.
			LoadData(m_nowMove > 0 ? m_nowMove - 1 : 0);
		}else
		{
		// -1: touch released
		if(message == -1)
		{
			// On release, restores the widgets hidden during the drag; if a gem was held, state
			// 100 is re-entered, which restarts the hint timer.
			if(m_ptGemMoveDst.x >= 0 && m_flagMain == 100)
			{
				m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow = true;
				m_ptGemMoveDst.set(-1, -1);
			}
			if(m_ptGemMove.x >= 0 && m_flagMain == 100)
			{
				m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].m_isShow = true;
				m_ptGemMove.set(-1, -1);
				m_flagMain = -1;
				m_flagNext = 100;
			}
			// State 20001 follows the out-of-moves flash; a release then restarts the level from
			// snapshot 0.
			if(m_flagMain == 20001)
			{
				LoadData(0);
				return;
			}
		}
		if(m_flagMain == 100)
		{
			// No input once the allowed moves are used up.
			if(m_nowMove >= m_cData.cntMoveFinal) return;
			int y, x;
			// 2: touch pressed
			if(message == 2)
			{
				for(y = 0; y < m_cData.hFinal; y++)
				{
					for(x = 0; x < m_cData.wFinal; x++)
					{
						// Empty cells and iced cells cannot be picked up.
						if(m_aaaData[y][x][1] < 0) continue;
						if(m_aaaData[y][x][2] >= 0) continue;
						if(CGV.IsInRect2(pt.x, pt.y, ptHoleLT.x + m_spaceGem * x, ptHoleLT.y + m_spaceGem * y, m_spaceGem, m_spaceGem))
						{
							m_ptGemMove.set(x, y);
							m_ptGemMoveDst.set(-1, -1);
							m_ptTouchSpace.set(pt.x - ptHoleLT.x + m_spaceGem * x, ptHoleLT.y + m_spaceGem * y);
							m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
							m_aaaEffGem[y][x][1].m_isShow = false;
							break;
						}
					}
					// Stops the row loop once a gem is picked; the inner break leaves only the
					// column loop.
					if(m_ptGemMove.x >= 0)
					{
						break;
					}
				}
				// nothing hit exactly: retry with an enlarged touch area
				if(m_ptGemMove.x < 0)
				{
					for(y = 0; y < m_cData.hFinal; y++)
					{
						for(x = 0; x < m_cData.wFinal; x++)
						{
							if(m_aaaData[y][x][1] < 0) continue;
							if(m_aaaData[y][x][2] >= 0) continue;
							// The enlarged area is 120 by 120 pixels, centred on the cell.
							if(CGV.IsInRect2(pt.x, pt.y, ptHoleLT.x + m_spaceGem * x - m_spaceGem / 2, ptHoleLT.y + m_spaceGem * y - m_spaceGem / 2, m_spaceGem * 2, m_spaceGem * 2))
							{
								m_ptGemMove.set(x, y);
								m_ptGemMoveDst.set(-1, -1);
								m_ptTouchSpace.set(pt.x - ptHoleLT.x + m_spaceGem * x, ptHoleLT.y + m_spaceGem * y);
								m_ptMessageSrc.set(m_ptMessageSave.x, m_ptMessageSave.y);
								m_aaaEffGem[y][x][1].m_isShow = false;
								return;
							}
						}
					}
				}
			// 1: touch moved
			}else if(message == 1)
			{
				if(m_ptGemMove.x < 0) return;
				// Drag offset since press, in pixels.
				x = m_ptMessageSave.x - m_ptMessageSrc.x;
				y = m_ptMessageSave.y - m_ptMessageSrc.y;
				// A direction is ignored when the neighbour there is empty or iced, so the other
				// axis can still decide.
				if(x < 0 && m_ptGemMove.x > 0 && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x - 1][1] < 0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x - 1][2] >= 0)) x = 0;
				else if(x > 0 && m_ptGemMove.x + 1< m_cData.wFinal && (m_aaaData[m_ptGemMove.y][m_ptGemMove.x + 1][1] < 0 || m_aaaData[m_ptGemMove.y][m_ptGemMove.x + 1][2] >= 0)) x = 0;

				if(y < 0 && m_ptGemMove.y > 0 && (m_aaaData[m_ptGemMove.y - 1][m_ptGemMove.x][1] < 0 || m_aaaData[m_ptGemMove.y - 1][m_ptGemMove.x][2] >= 0)) y = 0;
				else if(y > 0 && m_ptGemMove.y + 1< m_cData.hFinal && (m_aaaData[m_ptGemMove.y + 1][m_ptGemMove.x][1] < 0 || m_aaaData[m_ptGemMove.y + 1][m_ptGemMove.x][2] >= 0)) y = 0;
				// The larger axis wins; a drag of (-40, 10) targets the left neighbour.
				if(x == 0 && y == 0)
				{
					x = m_ptGemMove.x;
					y = m_ptGemMove.y;
				}else if(Math.abs(x) > Math.abs(y))
				{
					if(x < 0) 
					{
						x = m_ptGemMove.x - 1;
						if(x >= 0);  else x = 0;
						y = m_ptGemMove.y;
					}
					else
					{
						x = m_ptGemMove.x + 1;
						if(x < m_cData.wFinal);else x = m_cData.wFinal;
						y = m_ptGemMove.y;
					}
				}else if(y < 0)
				{
					x = m_ptGemMove.x;
					y = m_ptGemMove.y - 1;
										if(y >= 0);  else y = 0;
				}else
				{
					x = m_ptGemMove.x;
					y = m_ptGemMove.y + 1;
										if(y < m_cData.hFinal);else y = m_cData.hFinal;
				}
				// Clamping keeps the target on the board when the drag points past an edge.
				x = CGV.SetRange(x, 0, m_cData.wFinal - 1);
				y = CGV.SetRange(y, 0, m_cData.hFinal - 1);
				// An empty or iced target collapses to the picked cell itself, which the 4/5 test
				// below treats as no swap.
				if(m_aaaData[y][x][1] < 0 || m_aaaData[y][x][2] >= 0)
				{
					x = m_ptGemMove.x;
					y = m_ptGemMove.y;
				}
				if(m_ptGemMoveDst.x < 0)
				{
					m_ptGemMoveDst.set(x, y);
					m_aaaEffGem[y][x][1].m_isShow = false;
				}else
				{
					// The previous target's widget is shown again before the new target's widget
					// is hidden.
					if(m_ptGemMove.y != m_ptGemMoveDst.y || m_ptGemMove.x != m_ptGemMoveDst.x)m_aaaEffGem[m_ptGemMoveDst.y][m_ptGemMoveDst.x][1].m_isShow = true;
					m_ptGemMoveDst.set(x, y);
					m_aaaEffGem[y][x][1].m_isShow = false;
				}
				// the swap starts once the drag covers 4/5 of a cell
				if((x == m_ptGemMove.x || Math.abs(m_ptMessageSave.x - m_ptMessageSrc.x) < m_spaceGem * 4 / 5) && (y == m_ptGemMove.y || Math.abs(m_ptMessageSave.y - m_ptMessageSrc.y) < m_spaceGem * 4 / 5))
				{
					return;
				}
				int n = -1;
				// Classifies the swap. Two 6s give 1066, and a 6 with value v gives v * 10 + 1006
				// (3 gives 1036, 23 gives 1236). Two overlay gems give first * 100 + second (12
				// and 21 give 1221), and the same colour gives -1.
				if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6 && m_aaaData[y][x][1] == 6)
				{
					n = 1066;
				}else if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] == 6)
				{
					n = m_aaaData[y][x][1] * 10 + 1006;
				}else if(m_aaaData[y][x][1] == 6)
				{
					n = m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] * 10 + 1006;
				}else if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] / 10 > 0 && m_aaaData[y][x][1] / 10 > 0)
				{
					n = m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] * 100 + m_aaaData[y][x][1];
				}else if(m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] % 10 == m_aaaData[y][x][1] % 10)
				{
					n = -1;
				}else
				{
					// try the swap and undo it after checking for a match
					{
						int i2 = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[y][x][1];
					m_cData.aaaData[y][x][1] = i2;
						// A non-negative result from CheckGemSimple means the trial swap makes a
						// match.
						if(m_cData.CheckGemSimple() >= 0) n = 100;
						i2 = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[y][x][1];
					m_cData.aaaData[y][x][1] = i2;
					}
				}

				// Commits the swap in both copies, redraws both cells, counts the move and lets
				// state 200 resolve the matches.
				if(n == 100)
				{
					int i2 = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
					m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[y][x][1];
					m_cData.aaaData[y][x][1] = i2;
					m_aaaData[m_ptGemMove.y][m_ptGemMove.x][1] = m_cData.aaaData[m_ptGemMove.y][m_ptGemMove.x][1];
					m_aaaData[y][x][1] = m_cData.aaaData[y][x][1];
					m_aaaEffGem[m_ptGemMove.y][m_ptGemMove.x][1].SetMove1(1, 0, 100, GetGemBmp(m_ptGemMove.x, m_ptGemMove.y), 0, 0, 0, 0);
					m_aaaEffGem[y][x][1].SetMove1(1, 0, 100, GetGemBmp(x, y), 0, 0, 0, 0);
					m_flagNext = 200;
					m_nowMove++;
					UpdateMoves();
				}else if(n > 0)
				{
					m_flagParam = n;
					m_flagNext = 170;
					m_nowMove++;
					UpdateMoves();
				}else 
				{
					// No match: the gems bounce back without using a move.
					m_flagNext = 150;
				}
			}
		}
		}
	}
}
