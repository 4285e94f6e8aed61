/*
 * Runs one puzzle screen in which pieces made of whole and half (triangular) cells are dragged
 * from the board edges into a hole. SetData is called repeatedly, stepping m_flagDataRun through
 * stages that size the hole, fetch pieces from CGameData000, lay them along the four edges, pick
 * colours and finally switch to play state 100. Each frame OnPaint runs Timer and UpdateFlag to
 * advance timed states, then draws the hole, the pieces and the dragged piece. OnMessage takes
 * press (2), move (1) and release (-1); on release it rebuilds m_aaaStateHole and either completes
 * the puzzle (state 9999) or animates a last piece into place (state 9000).
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain000 extends CGameMainBase
{
	/**
	 * Board width in cells. It is static, so every instance shares it; SetData sets it to 11 for
	 * an odd hole width and 12 for an even one, so the columns left over beside the hole split
	 * evenly on both sides.
	 */
	static int m_maxSquareW=12;
	/**
	 * Board height in cells; SetData keeps it at 16, and the edge layout, the clamping in
	 * OnMessage and the centring of the hole all read it.
	 */
	static int m_maxSquareH=16;
	/**
	 * Pixel edge of one cell. Drawing multiplies board cells by it and hit tests divide by it,
	 * e.g. a touch at board pixel 130 lies in cell 3.
	 */
	static int m_spaceSquare=40;
	/**
	 * Piece bitmaps: 0 to 12 are whole cells per colour index, 13 the highlight for a whole cell,
	 * 14 to 65 half cells at 14 + colour*4 + orientation, and 66 to 69 the highlight per half-cell
	 * orientation.
	 */
	static Bitmap[] m_aBmpSquare=new Bitmap[70];
	/**
	 * Outline bitmaps: PaintSquare uses 0 to 3 as the top, left, bottom and right sides and 4 and
	 * 5 as the two diagonals; OnPaint draws 8 with 12 on a cell's bottom side and 9 with 13 on its
	 * right side when flashing colour clashes.
	 */
	static Bitmap[] m_aBmpSquareF=new Bitmap[14];
	/**
	 * Mode 5 maps each colour number from the data to a piece bitmap index from 0 to 12; the table
	 * is a permutation, so distinct data colours stay distinct.
	 */
	static int [] an13_mode5={9,4,7,6,11,12,3,0,1,2,5,8,10};
	CUiButton btnRe=new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);
	CUiButton btnHelp=new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiBar barHelp=new CUiBar(R.drawable.bar_help_frame,R.drawable.bar_help_bar,2,0);
	/**
	 * Counts toward unlocking the next help piece; UpdateFlag and Timer set its period to
	 * (m_nowHelpSquare+1)*10000.
	 */
	CTimeHW ctimeHelp=new CTimeHW(0,100);
	CUiEffect effHelpBar=new CUiEffect();
	CUiTextFrame txtHelpSquare=new CUiTextFrame(20,0xFFFFFFFF,0xFF000000,2,1);
	CUiEmpty empBack=new CUiEmpty(CGV.wGame,CGV.hGame);
	/**
	 * Pixel height above the board: OnPaint adds it when drawing and OnMessage subtracts it before
	 * turning a touch into cells.
	 */
	int m_hSquareTop=50;
	/**
	 * Half a cell in pixels, used to aim synthetic touches at cell centres, to round drops to the
	 * nearest cell and to shift the board by half a cell.
	 */
	int m_spaceSquare2=m_spaceSquare/2;
	/**
	 * Board cell where each piece's cell 0 (its first listed cell, not its box corner) currently
	 * lies; dragging updates it and every check adds cell offsets relative to cell 0.
	 */
	Point[] m_aPtSquare=new Point[20];
	/**
	 * Positions from the edge layout, kept so the restart button can put every piece back where
	 * the puzzle began.
	 */
	Point[] m_aPtSquare0=new Point[20];
	/**
	 * Pieces from the generator: [piece][cell] holds x, y and an orientation, -1 for a whole cell
	 * or 0 to 3 for a half cell; unused entries hold -2, -2, -1.
	 */
	int [][][]m_aaaSquare=new int[20][20][3];
	/**
	 * Drag state: m_ptSelectSquare is the dragged piece's cell-0 position, m_ptSelectSquareShow
	 * the latest touch in board pixels and m_ptSelectSquareLT the pixel offset from the touch to
	 * the piece's cell-0 corner, so the piece keeps its grip point while following the finger.
	 */
	Point m_ptSelectSquare=new Point();
	Point m_ptSelectSquareShow=new Point();
	Point m_ptSelectSquareLT=new Point();
	/**
	 * Board cell of the hole's top-left corner; hole-relative indices into m_aaaStateHole and
	 * m_aaData add it to get board cells.
	 */
	Point m_ptHole=new Point();
	int m_wHole=0;
	int m_hHole=0;
	/**
	 * Occupancy grid. During edge layout it is indexed by board cell and holds the piece in slot 0
	 * and placed orientations in slots 1 and 2. After a drop it is indexed by hole cell: slot 0 is
	 * -3 outside the shape, -2 empty, otherwise -1 for a whole cell or the first half's
	 * orientation; slot 1 holds a second half's orientation or -2; slot 2 the piece index or -1.
	 */
	int [][][]m_aaaStateHole=new int[20][20][3];
	CGameData000 m_cData=new CGameData000();
	boolean m_isColorMatch=false;
	/**
	 * Index of the piece being dragged, or -1 when none; Timer also toggles it during state 9000
	 * to blink the piece.
	 */
	int m_nSelectSquare=-1;
	/**
	 * Number of cells in each piece, counted in SetData while copying up to the generator's -1 end
	 * marker.
	 */
	int[] m_aCntChild=new int[20];
	/**
	 * Bitmap colour index per piece, chosen in SetData; mode 5 also compares these values to
	 * forbid neighbouring pieces of one colour.
	 */
	int[]m_aIdxSquareBmp=new int[16];
	/**
	 * Quarter-cell hole background tiles, indexed by the matching row of aaHoldCheck.
	 */
	Bitmap[]m_aBmpSquareBack=new Bitmap[21];
	/**
	 * Result of the drop check: -1 when no piece is out of place, that piece's index when exactly
	 * one is, and 99 when several are.
	 */
	int m_idxLastSquare=-1;
	/**
	 * Hole background tiles for mode 7, chosen by each cell's data value in OnPaint.
	 */
	Bitmap[]m_abmpBackHole3=new Bitmap[9];
    /**
     * Board cells the automatic move starts from and goes to, recorded before entering state 9000.
     */
    Point m_ptLastSquareMatch=new Point(0,0);
    Point m_ptLastSquareStart=new Point(0,0);
    /**
     * Reused point for the synthetic touch messages sent during state 9000; OnMessage shifts its
     * coordinates in place, so each use recomputes both fields first.
     */
    Point m_pt9000Message=new Point();
    /**
     * Smallest x and y over each piece's cells, filled in the last SetData stage; PaintSquare0
     * draws from this corner and the help view places pieces at m_ptHole plus it.
     */
    Point[] aPtBlockLT=new Point[16];
    /**
     * True when the hole width is odd; the board then has 11 columns and is drawn and hit-tested
     * half a cell further right. isHalfOffY is only set false here, so drawing adds half a cell
     * vertically.
     */
    boolean isHalfOffX=false;
    boolean isHalfOffY=false;
    /**
     * Number of pieces the help view may reveal, set in SetData from the piece count;
     * m_nowHelpSquare is how many are unlocked so far.
     */
    int m_maxHelpSquare=2;
    int m_nowHelpSquare=0;
    /**
     * Quarter-cell background patterns. Each row is a 3x3 neighbourhood read row by row, 1 meaning
     * hole; OnPaint draws m_aBmpSquareBack[k] for the row k equal to a quadrant's pattern, and row
     * k lists the same nine digits as the name of the tile loaded into slot k.
     */
    int[][]aaHoldCheck={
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
     * Selects the hole-size rules in SetData and is passed on to the generator.
     */
    int m_modeUse=0;
    /**
     * Number of layout attempts for the current puzzle; it enters the random seed, so each retry
     * after a failed edge layout gets new pieces.
     */
    int reNew=0;
    int m_cntRandSquareShow=0;
    int m_timePlayPre=-1;
    /**
     * Paint whose alpha pulses the fading half of the colour-clash outlines.
     */
    Paint pntHold=new Paint();
    /**
     * Drives the colour-clash flash; its set time is one full fade in and out.
     */
    CTimeHW ctimeFlashColorMatch=new CTimeHW(2,1000);
    /**
     * True while the help button is held; OnPaint then shows only the unlocked help pieces in
     * their solved places.
     */
    boolean isShowHelp=false;
    /**
     * Loads every bitmap into fixed slots and places the buttons; the static bitmap arrays are
     * refilled by each construction, and the painting code depends on this slot order.
     */
    public CGameMain000(int modeUse)
	{
		m_modeUse=modeUse;
		m_picBack.SetBmp(R.drawable.back000);
		m_abmpBackHole3[0]=ImageHW.GetBmp(R.drawable.square_hold3_08);
		m_abmpBackHole3[1]=ImageHW.GetBmp(R.drawable.square_hold3_11);
		m_abmpBackHole3[2]=ImageHW.GetBmp(R.drawable.square_hold3_26);
		m_abmpBackHole3[3]=ImageHW.GetBmp(R.drawable.square_hold3_29);
		m_abmpBackHole3[4]=ImageHW.GetBmp(R.drawable.square_hold3_09);
		m_abmpBackHole3[5]=ImageHW.GetBmp(R.drawable.square_hold3_10);
		m_abmpBackHole3[6]=ImageHW.GetBmp(R.drawable.square_hold3_27);
		m_abmpBackHole3[7]=ImageHW.GetBmp(R.drawable.square_hold3_28);
		m_abmpBackHole3[8]=ImageHW.GetBmp(R.drawable.square_hold3_15);
        m_aBmpSquareBack[0]=ImageHW.GetBmp(R.drawable.square_hold_000011011);
        m_aBmpSquareBack[1]=ImageHW.GetBmp(R.drawable.square_hold_000110110);
        m_aBmpSquareBack[2]=ImageHW.GetBmp(R.drawable.square_hold_000111111);
        m_aBmpSquareBack[3]=ImageHW.GetBmp(R.drawable.square_hold_001111111);
        m_aBmpSquareBack[4]=ImageHW.GetBmp(R.drawable.square_hold_011011000);
        m_aBmpSquareBack[5]=ImageHW.GetBmp(R.drawable.square_hold_011011011);
        m_aBmpSquareBack[6]=ImageHW.GetBmp(R.drawable.square_hold_011011111);
        m_aBmpSquareBack[7]=ImageHW.GetBmp(R.drawable.square_hold_011111111);
        m_aBmpSquareBack[8]=ImageHW.GetBmp(R.drawable.square_hold_100111111);
        m_aBmpSquareBack[9]=ImageHW.GetBmp(R.drawable.square_hold_110110000);
        m_aBmpSquareBack[10]=ImageHW.GetBmp(R.drawable.square_hold_110110110);
        m_aBmpSquareBack[11]=ImageHW.GetBmp(R.drawable.square_hold_110110111);
        m_aBmpSquareBack[12]=ImageHW.GetBmp(R.drawable.square_hold_110111111);
        m_aBmpSquareBack[13]=ImageHW.GetBmp(R.drawable.square_hold_111011011);
        m_aBmpSquareBack[14]=ImageHW.GetBmp(R.drawable.square_hold_111110110);
        m_aBmpSquareBack[15]=ImageHW.GetBmp(R.drawable.square_hold_111111000);
        m_aBmpSquareBack[16]=ImageHW.GetBmp(R.drawable.square_hold_111111001);
        m_aBmpSquareBack[17]=ImageHW.GetBmp(R.drawable.square_hold_111111011);
        m_aBmpSquareBack[18]=ImageHW.GetBmp(R.drawable.square_hold_111111100);
        m_aBmpSquareBack[19]=ImageHW.GetBmp(R.drawable.square_hold_111111110);
        m_aBmpSquareBack[20]=ImageHW.GetBmp(R.drawable.square_hold_111111111);
		m_aBmpSquare[0]=ImageHW.GetBmp(R.drawable.square_1);
		m_aBmpSquare[1]=ImageHW.GetBmp(R.drawable.square_2);
		m_aBmpSquare[2]=ImageHW.GetBmp(R.drawable.square_3);
		m_aBmpSquare[3]=ImageHW.GetBmp(R.drawable.square_4);
		m_aBmpSquare[4]=ImageHW.GetBmp(R.drawable.square_5);
		m_aBmpSquare[5]=ImageHW.GetBmp(R.drawable.square_6);
		m_aBmpSquare[6]=ImageHW.GetBmp(R.drawable.square_7);
		m_aBmpSquare[7]=ImageHW.GetBmp(R.drawable.square_8);
		m_aBmpSquare[8]=ImageHW.GetBmp(R.drawable.square_9);
		m_aBmpSquare[9]=ImageHW.GetBmp(R.drawable.square_10);
		m_aBmpSquare[10]=ImageHW.GetBmp(R.drawable.square_11);
		m_aBmpSquare[11]=ImageHW.GetBmp(R.drawable.square_12);
		m_aBmpSquare[12]=ImageHW.GetBmp(R.drawable.square_13);
		m_aBmpSquare[13]=ImageHW.GetBmp(R.drawable.square_focus_mask);
        m_aBmpSquare[14]=ImageHW.GetBmp(R.drawable.square_1_1);
        m_aBmpSquare[15]=ImageHW.GetBmp(R.drawable.square_1_2);
        m_aBmpSquare[16]=ImageHW.GetBmp(R.drawable.square_1_3);
        m_aBmpSquare[17]=ImageHW.GetBmp(R.drawable.square_1_4);
        m_aBmpSquare[18]=ImageHW.GetBmp(R.drawable.square_2_1);
        m_aBmpSquare[19]=ImageHW.GetBmp(R.drawable.square_2_2);
        m_aBmpSquare[20]=ImageHW.GetBmp(R.drawable.square_2_3);
        m_aBmpSquare[21]=ImageHW.GetBmp(R.drawable.square_2_4);
        m_aBmpSquare[22]=ImageHW.GetBmp(R.drawable.square_3_1);
        m_aBmpSquare[23]=ImageHW.GetBmp(R.drawable.square_3_2);
        m_aBmpSquare[24]=ImageHW.GetBmp(R.drawable.square_3_3);
        m_aBmpSquare[25]=ImageHW.GetBmp(R.drawable.square_3_4);
        m_aBmpSquare[26]=ImageHW.GetBmp(R.drawable.square_4_1);
        m_aBmpSquare[27]=ImageHW.GetBmp(R.drawable.square_4_2);
        m_aBmpSquare[28]=ImageHW.GetBmp(R.drawable.square_4_3);
        m_aBmpSquare[29]=ImageHW.GetBmp(R.drawable.square_4_4);
        m_aBmpSquare[30]=ImageHW.GetBmp(R.drawable.square_5_1);
        m_aBmpSquare[31]=ImageHW.GetBmp(R.drawable.square_5_2);
        m_aBmpSquare[32]=ImageHW.GetBmp(R.drawable.square_5_3);
        m_aBmpSquare[33]=ImageHW.GetBmp(R.drawable.square_5_4);
        m_aBmpSquare[34]=ImageHW.GetBmp(R.drawable.square_6_1);
        m_aBmpSquare[35]=ImageHW.GetBmp(R.drawable.square_6_2);
        m_aBmpSquare[36]=ImageHW.GetBmp(R.drawable.square_6_3);
        m_aBmpSquare[37]=ImageHW.GetBmp(R.drawable.square_6_4);
        m_aBmpSquare[38]=ImageHW.GetBmp(R.drawable.square_7_1);
        m_aBmpSquare[39]=ImageHW.GetBmp(R.drawable.square_7_2);
        m_aBmpSquare[40]=ImageHW.GetBmp(R.drawable.square_7_3);
        m_aBmpSquare[41]=ImageHW.GetBmp(R.drawable.square_7_4);
        m_aBmpSquare[42]=ImageHW.GetBmp(R.drawable.square_8_1);
        m_aBmpSquare[43]=ImageHW.GetBmp(R.drawable.square_8_2);
        m_aBmpSquare[44]=ImageHW.GetBmp(R.drawable.square_8_3);
        m_aBmpSquare[45]=ImageHW.GetBmp(R.drawable.square_8_4);
        m_aBmpSquare[46]=ImageHW.GetBmp(R.drawable.square_9_1);
        m_aBmpSquare[47]=ImageHW.GetBmp(R.drawable.square_9_2);
        m_aBmpSquare[48]=ImageHW.GetBmp(R.drawable.square_9_3);
        m_aBmpSquare[49]=ImageHW.GetBmp(R.drawable.square_9_4);
        m_aBmpSquare[50]=ImageHW.GetBmp(R.drawable.square_10_1);
        m_aBmpSquare[51]=ImageHW.GetBmp(R.drawable.square_10_2);
        m_aBmpSquare[52]=ImageHW.GetBmp(R.drawable.square_10_3);
        m_aBmpSquare[53]=ImageHW.GetBmp(R.drawable.square_10_4);
        m_aBmpSquare[54]=ImageHW.GetBmp(R.drawable.square_11_1);
        m_aBmpSquare[55]=ImageHW.GetBmp(R.drawable.square_11_2);
        m_aBmpSquare[56]=ImageHW.GetBmp(R.drawable.square_11_3);
        m_aBmpSquare[57]=ImageHW.GetBmp(R.drawable.square_11_4);
        m_aBmpSquare[58]=ImageHW.GetBmp(R.drawable.square_12_1);
        m_aBmpSquare[59]=ImageHW.GetBmp(R.drawable.square_12_2);
        m_aBmpSquare[60]=ImageHW.GetBmp(R.drawable.square_12_3);
        m_aBmpSquare[61]=ImageHW.GetBmp(R.drawable.square_12_4);
        m_aBmpSquare[62]=ImageHW.GetBmp(R.drawable.square_13_1);
        m_aBmpSquare[63]=ImageHW.GetBmp(R.drawable.square_13_2);
        m_aBmpSquare[64]=ImageHW.GetBmp(R.drawable.square_13_3);
        m_aBmpSquare[65]=ImageHW.GetBmp(R.drawable.square_13_4);
        m_aBmpSquare[66]=ImageHW.GetBmp(R.drawable.square_focus_mask1);
        m_aBmpSquare[67]=ImageHW.GetBmp(R.drawable.square_focus_mask2);
        m_aBmpSquare[68]=ImageHW.GetBmp(R.drawable.square_focus_mask3);
        m_aBmpSquare[69]=ImageHW.GetBmp(R.drawable.square_focus_mask4);
		m_aBmpSquareF[0]=ImageHW.GetBmp(R.drawable.square_f1);
		m_aBmpSquareF[1]=ImageHW.GetBmp(R.drawable.square_f4);
		m_aBmpSquareF[2]=ImageHW.GetBmp(R.drawable.square_f3);
		m_aBmpSquareF[3]=ImageHW.GetBmp(R.drawable.square_f2);
		m_aBmpSquareF[4]=ImageHW.GetBmp(R.drawable.square_f5);
		m_aBmpSquareF[5]=ImageHW.GetBmp(R.drawable.square_f6);
		m_aBmpSquareF[6]=ImageHW.GetBmp(R.drawable.square_f1r);
		m_aBmpSquareF[7]=ImageHW.GetBmp(R.drawable.square_f4r);
		m_aBmpSquareF[8]=ImageHW.GetBmp(R.drawable.square_f3r);
		m_aBmpSquareF[9]=ImageHW.GetBmp(R.drawable.square_f2r);
		m_aBmpSquareF[10]=ImageHW.GetBmp(R.drawable.square_f1p);
		m_aBmpSquareF[11]=ImageHW.GetBmp(R.drawable.square_f4p);
		m_aBmpSquareF[12]=ImageHW.GetBmp(R.drawable.square_f3p);
		m_aBmpSquareF[13]=ImageHW.GetBmp(R.drawable.square_f2p);
    	// Points are created once here; later code only sets their fields, so these objects live
    	// as long as the screen.
    	for (int i=0; i<16; i++)
			aPtBlockLT[i]=new Point();
    	for (int i=0; i<20; i++)
		{
			m_aPtSquare[i]=new Point();
			m_aPtSquare0[i]=new Point();
		}
    	// Coordinates are pixels in this screen; the help count text is a child of the help
    	// button, so it moves with it.
    	Add(m_cTitle,89,5);
		Add(empBack,0,0);
		Add(btnRe,392,5);
        Add(effHelpBar,4,-3);
        Add(barHelp,2,-3);
		Add(btnHelp,2,5);
        btnHelp.Add(txtHelpSquare,63,47);
	}
	
	/**
	 * During edge layout, tells whether a piece cell of orientation v may go to board cell (x, y):
	 * 0 if so, -1 if the cell is taken, otherwise a distinct negative code for the neighbour that
	 * conflicts. Callers only test for a negative result.
	 */
	public int CheckStatrHole(int x,int y,int v)
	{
		// Slot 0 at -2 or below means empty; any stored piece index rejects the cell, so two
		// halves never share a cell during layout.
		if (m_aaaStateHole[y][x][0]<=-2)
		{
			// Row 0 has no row above and the last row none below, so those neighbour checks are
			// skipped; columns are bounded the same way by m_maxSquareW.
			if (y>0)
			{
				// Diagonal neighbours are skipped when v is the half that does not reach that
				// corner (3 for top-left, 0 for top-right, 1 for bottom-left, 2 for bottom-right);
				// otherwise an occupied diagonal neighbour passes only as a single half of the one
				// orientation tested.
				if (x>0&&m_aaaStateHole[y-1][x-1][0]>-2&&v!=3)
				{
					if (m_aaaStateHole[y-1][x-1][0]==-1 || m_aaaStateHole[y-1][x-1][2]>=0)
						return -2;
					if (m_aaaStateHole[y-1][x-1][1]==2)
						;
					else
						return -3;
				}
				// An occupied side neighbour passes only when v is a half and the neighbour's
				// orientation plus v is 1 or 5, the sums of the pairs 0 with 1 and 2 with 3 that
				// together fill a square.
				if (m_aaaStateHole[y-1][x][0]>-2)
				{
					if (m_aaaStateHole[y-1][x][0]==-1 || m_aaaStateHole[y-1][x][2]>=0)
						return -4;
					if (v>=0&&(m_aaaStateHole[y-1][x][1]+v==1||m_aaaStateHole[y-1][x][1]+v==5))
						;
					else
						return -5;
				}
				if (x+1<m_maxSquareW&&m_aaaStateHole[y-1][x+1][0]>-2&&v!=0)
				{
					if (m_aaaStateHole[y-1][x+1][0]==-1 || m_aaaStateHole[y-1][x+1][2]>=0)
						return -6;
					if (m_aaaStateHole[y-1][x+1][1]==1)
						;
					else
						return -7;
				}
			}
			if (x>0&&m_aaaStateHole[y][x-1][0]>-2)
			{
				if (m_aaaStateHole[y][x-1][0]==-1 || m_aaaStateHole[y][x-1][2]>=0)
					return -8;
				if (v>=0&&(m_aaaStateHole[y][x-1][1]+v==1||m_aaaStateHole[y][x-1][1]+v==5))
					;
				else
					return -9;
			}
			if (x+1<m_maxSquareW&&m_aaaStateHole[y][x+1][0]>-2)
			{
				if (m_aaaStateHole[y][x+1][0]==-1 || m_aaaStateHole[y][x+1][2]>=0)
					return -10;
				if (v>=0&&(m_aaaStateHole[y][x+1][1]+v==1||m_aaaStateHole[y][x+1][1]+v==5))
					;
				else
					return -11;
			}
			if (y+1<m_maxSquareH)
			{
				if (x>0&&m_aaaStateHole[y+1][x-1][0]>-2&&v!=1)
				{
					if (m_aaaStateHole[y+1][x-1][0]==-1 || m_aaaStateHole[y+1][x-1][2]>=0)
						return -12;
					if (m_aaaStateHole[y+1][x-1][1]==0)
						;
					else
						return -13;
				}
				if (m_aaaStateHole[y+1][x][0]>-2)
				{
					if (m_aaaStateHole[y+1][x][0]==-1 || m_aaaStateHole[y+1][x][2]>=0)
						return -14;
					if (v>=0&&(m_aaaStateHole[y+1][x][1]+v==1||m_aaaStateHole[y+1][x][1]+v==5))
						;
					else
						return -15;
				}
				if (x+1<m_maxSquareW&&m_aaaStateHole[y+1][x+1][0]>-2&&v!=2)
				{
					if (m_aaaStateHole[y+1][x+1][0]==-1 || m_aaaStateHole[y+1][x+1][2]>=0)
						return -16;
					if (m_aaaStateHole[y+1][x+1][1]==3)
						;
					else
						return -17;
				}
			}
			// Every occupied neighbour passed, so the cell may be used.
			return 0;
		}
		return -1;
	}
	
	/**
	 * Called repeatedly; each call does one stage chosen by m_flagDataRun and returns false until
	 * the last stage, which returns true after requesting play. Order: 0 reset, 1 to 16, 16 to 99
	 * generation and edge layout retried until all pieces fit, 101 colours and hole position, 140
	 * to 300, and 300 piece corners.
	 */
	public boolean SetData()
	{
		// First call: clear selection and colour clash, set CGameMain.modeWin to 17 and restart
		// attempt counting at zero.
		if (m_flagDataRun==0)
		{
			super.SetData();
			m_flagDataRun=1;
			m_nSelectSquare=-1;
			m_isColorMatch=false;
			CGameMain.modeWin=17;
			reNew=0;
		}
		else if (m_flagDataRun<16)
		{
			m_flagDataRun=16;
		}
		else if (m_flagDataRun<=100)
		{
			// Each generation attempt bumps the counter but caps it at 99, so a failed layout is
			// retried on the next call and only success reaches 101.
			m_flagDataRun++;
			if (m_flagDataRun==100)
			{
				m_flagDataRun=99;
			}
			int xtmp,ytmp;
			int level=CGV.levelSelect/CGameMain.m_cntGame;
			// Seed example: mode 2, level 3, first attempt gives 2*10000+3 = 20003; after one
			// failed layout reNew is 1 and the seed becomes 120003.
			m_cData.SetRandSeed(CGV.modeSelect*10000+level+reNew*100000);reNew++;
			// Requested hole size near 40 cells by integer division, e.g. width 6 gives height
			// 40/6 = 6. The branches below replace it, and the generator's final size replaces it
			// again.
			m_wHole=m_cData.Rand(2)*2+6;m_hHole=40/m_wHole;
			// Use 1: the target area grows with the selected mode (16, 24 or 32 by level, then 40,
			// 48, 60, and 48 to 60 beyond), and height is area divided by width.
			if (m_modeUse==1)
			{
				switch (CGV.modeSelect)
				{
				case 0:
					if (level<1)
					{m_wHole=4;m_hHole=4;}
					else if (level<3)
					{m_wHole=m_cData.Rand(5)+3;m_hHole=24/m_wHole;}
					else
					{m_wHole=m_cData.Rand(5)+4;m_hHole=32/m_wHole;}
					break;
				case 1:
					m_wHole=m_cData.Rand(5)+5;m_hHole=40/m_wHole;
					break;
				case 2:
					m_wHole=m_cData.Rand(4)+6;m_hHole=48/m_wHole;
					break;
				case 3:
					m_wHole=m_cData.Rand(4)+6;m_hHole=60/m_wHole;
					break;
				default:
					m_wHole=m_cData.Rand(4)+6;m_hHole=(m_cData.Rand(13)+48)/m_wHole;
					break;
				}
			}
			else if (m_modeUse==7)
			{
				// Use 7: a square hole whose side grows with mode and level; height always equals
				// width.
				switch (CGV.modeSelect)
				{
				case 0:
					if (level<1)
					{m_wHole=4;}
					else if (level<3)
					{m_wHole=5;}
					else
					{m_wHole=6;}
					break;
				case 1:
					if (level<3)
					{m_wHole=6;}
					else
					{m_wHole=7;}
					break;
				case 2:
					if (level<4)
					{m_wHole=8;}
					else
					{m_wHole=9;}
					break;
				case 3:
					m_wHole=10;
					break;
				default:
					m_wHole=m_cData.Rand(3)+8;
					break;
				}
				m_hHole=m_wHole;
			}
			else
			{
				// Other uses follow the same pattern as use 1 with larger areas: 42, 54 and 64 for
				// modes 1 to 3.
				switch (CGV.modeSelect)
				{
				case 0:
					if (level<1)
					{m_wHole=m_cData.Rand(3)+3;m_hHole=16/m_wHole;}
					else if (level<3)
					{m_wHole=m_cData.Rand(4)+3;m_hHole=24/m_wHole;}
					else
					{m_wHole=m_cData.Rand(4)+4;m_hHole=32/m_wHole;}
					break;
				case 1:
					m_wHole=m_cData.Rand(4)+5;m_hHole=42/m_wHole;
					break;
				case 2:
					m_wHole=m_cData.Rand(4)+6;m_hHole=54/m_wHole;
					break;
				case 3:
					m_wHole=m_cData.Rand(3)+7;m_hHole=64/m_wHole;
					break;
				default:
					m_wHole=m_cData.Rand(5)+6;m_hHole=(m_cData.Rand(13)+52)/m_wHole;
					break;
				}
			}
			// The generator builds the pieces for the requested size and may settle on another, so
			// m_wFinal and m_hFinal are authoritative from here on.
			m_cData.GetData(m_wHole,m_hHole,m_modeUse);
			m_wHole=m_cData.m_wFinal;
			m_hHole=m_cData.m_hFinal;
			// An odd width gets an 11-column board so the spare columns split evenly; e.g. width 7
			// starts at column 2 with a half-cell drawing shift, width 6 on 12 columns starts at
			// column 3.
			m_maxSquareW=(m_wHole%2==1)?11:12;
			m_maxSquareH=16;
			// Clear all 20 pieces so cells from an earlier puzzle cannot survive.
			for (int i=0; i<20; i++)
			{
				m_aCntChild[i]=0;
				for (int j=0; j<20; j++)
				{
					m_aaaSquare[i][j][0]=-2;
					m_aaaSquare[i][j][1]=-2;
					m_aaaSquare[i][j][2]=-1;
				}
			}
			// Copy pieces and count their cells; an x of -1 ends the piece list or a piece's cell
			// list early.
			for (int i=0; i<m_cData.m_cntSquare; i++)
			{
				if (m_cData.m_aaaSquare[i][0][0]==-1)
					break;
				for (int j=0; j<m_cData.m_aCntSquare[i]; j++)
				{
					if (m_cData.m_aaaSquare[i][j][0]==-1)
						break;
					m_aaaSquare[i][j][0]=m_cData.m_aaaSquare[i][j][0];
					m_aaaSquare[i][j][1]=m_cData.m_aaaSquare[i][j][1];
					m_aaaSquare[i][j][2]=m_cData.m_aaaSquare[i][j][2];
					m_aCntChild[i]++;
				}
			}
			// Random order of piece indices for layout: each position swaps with a random one, and
			// placed entries are later overwritten with -1.
			int[] ncol_randTmp=new int[20];
				for (int i=0; i<m_cData.m_cntSquare; i++)
				{
		   			ncol_randTmp[i]=i;
				}
			for (int i=0; i<m_cData.m_cntSquare; i++)
			{
	    		int n=m_cData.Rand(m_cData.m_cntSquare);
	    		if (i==n)
	    		{
	    		}
	    		else
	    		{
                    int nTmp=ncol_randTmp[i];
                    ncol_randTmp[i]=ncol_randTmp[n];
                    ncol_randTmp[n]=nTmp;
	    		}
			}
			// Board-wide empty marks for the layout scratch grid.
			for (int j=0; j<m_maxSquareH; j++)
				for (int i=0; i<m_maxSquareW; i++)
				{
					m_aaaStateHole[j][i][0]=-2;
					m_aaaStateHole[j][i][1]=-2;
					m_aaaStateHole[j][i][2]=-2;
				}
			// Bounding box per piece: [0] the smallest x and y, [1] width and height in cells,
			// e.g. cells at x 2..4 and y 1..2 give corner (2,1) and size 3x2.
			Point[][] aPtSizeSquare=new Point[20][2];
			for (int i=0; i<20; i++)
			{
				aPtSizeSquare[i][0]=new Point();
				aPtSizeSquare[i][1]=new Point();
			}
				for (int n=0; n<m_cData.m_cntSquare; n++)
				{
					int x1=m_aaaSquare[n][0][0],y1=m_aaaSquare[n][0][1],x2=m_aaaSquare[n][0][0],y2=m_aaaSquare[n][0][1];
					for (int i=1; i<m_aCntChild[n]; i++)
					{
						if (x1>m_aaaSquare[n][i][0])
							x1=m_aaaSquare[n][i][0];
						if (y1>m_aaaSquare[n][i][1])
							y1=m_aaaSquare[n][i][1];
						if (x2<m_aaaSquare[n][i][0])
							x2=m_aaaSquare[n][i][0];
						if (y2<m_aaaSquare[n][i][1])
							y2=m_aaaSquare[n][i][1];
					}
					aPtSizeSquare[n][0].x=x1;
					aPtSizeSquare[n][0].y=y1;
					aPtSizeSquare[n][1].x=x2-x1+1;
					aPtSizeSquare[n][1].y=y2-y1+1;
				}
			// Layout state: nNext walks the shuffled order, doCnt counts passes over all pieces
			// and doEdge = doCnt%4 picks the edge (0 top, 1 left, 2 right, 3 bottom); aEdgeFill is
			// the next free coordinate along each edge.
			int nPlaced=0;
			int nFind=0;
			int nNext=-1;
			int doCnt=0;
			int doEdge=0;
			int[] aEdgeFill=new int[4];
			// lay the pieces out along the four board edges; give up and retry with a new seed after a few rounds
			while (true)
			{
				// After the last piece a new pass starts on the next edge, so each pass offers
				// every unplaced piece to one edge.
				if (nNext+1>=m_cData.m_cntSquare)
				{
					nNext=0;
					doCnt++;
					doEdge=doCnt%4;
				}
				else
				{
					nNext++;
				}
				// Entries already placed hold -1 and are skipped.
				int n=ncol_randTmp[nNext];
				if (n<0)
					continue;
				nFind++;
				// A piece that cannot go on this edge leaves the switch with break and waits for a
				// later pass.
				switch (doEdge)
				{
				// Top edge: the piece's box top sits on row 0 and the search walks its left column
				// along x.
				case 0:
   		   			if (aEdgeFill[doEdge]+aPtSizeSquare[n][1].x>m_maxSquareW)
   		   				break;
   		   			// In the first four passes, top and bottom take only pieces no wider than tall
   		   			// and left and right only wider ones; from pass 4 on any piece may go on any
   		   			// edge.
   		   			if (doCnt/4==0&&aPtSizeSquare[n][1].x>aPtSizeSquare[n][1].y)
   		   				break;
					// The search starts two cells before the fill mark, so a piece can sit closer
					// to its predecessor when CheckStatrHole's neighbour rules allow; ytmp is
					// borrowed here as a temporary.
					if (aEdgeFill[doEdge]-2<0)
						ytmp=0;
					else
						ytmp=aEdgeFill[doEdge]-2;
					// Try each column until every cell of the piece passes CheckStatrHole; the
					// inner loop reaching m_aCntChild means a fit.
					for (xtmp=ytmp; aPtSizeSquare[n][1].x+xtmp<=m_maxSquareW; xtmp++)
					{
						for (ytmp=0; ytmp<m_aCntChild[n]; ytmp++)
						{
							if (CheckStatrHole(0+m_aaaSquare[n][ytmp][0]+xtmp-aPtSizeSquare[n][0].x,m_aaaSquare[n][ytmp][1]+0-aPtSizeSquare[n][0].y,m_aaaSquare[n][ytmp][2])<0)
								break;
						}
						if (ytmp>=m_aCntChild[n])
							break;
					}
					// The scan ran past the board edge, so no column works for this piece on this
					// edge.
					if (aPtSizeSquare[n][1].x+xtmp>m_maxSquareW)
						break;
					// Mark the cells on the scratch grid: slot 0 gets the piece, slot 1 the first
					// orientation seen there, slot 2 a second one.
					for (ytmp=0; ytmp<m_aCntChild[n]; ytmp++)
					{
						int xxtmp=0+m_aaaSquare[n][ytmp][0]+xtmp-aPtSizeSquare[n][0].x;
						int yytmp=m_aaaSquare[n][ytmp][1]+0-aPtSizeSquare[n][0].y;
						m_aaaStateHole[yytmp][xxtmp][0]=n;
						if (m_aaaStateHole[yytmp][xxtmp][1]==-2)
							m_aaaStateHole[yytmp][xxtmp][1]=m_aaaSquare[n][ytmp][2];
						else
							m_aaaStateHole[yytmp][xxtmp][2]=m_aaaSquare[n][ytmp][2];
					}
					ncol_randTmp[nNext]=-1;
					nPlaced++;
					nFind=0;
					// Store the board cell of the piece's cell 0, the reference point all later
					// code uses.
					m_aPtSquare[n].x=0+m_aaaSquare[n][0][0]+xtmp-aPtSizeSquare[n][0].x;
					m_aPtSquare[n].y=m_aaaSquare[n][0][1]+0-aPtSizeSquare[n][0].y;
					// Move the fill mark one cell past the piece, clamped to the board size; e.g.
					// width 3 at column 2 gives 6.
					aEdgeFill[doEdge]=(aPtSizeSquare[n][1].x+xtmp>m_maxSquareW)?(m_maxSquareW):(aPtSizeSquare[n][1].x+xtmp+1);
					break;
				// Left edge: the box's left column sits at x 0 and the search walks y, so xtmp and
				// ytmp swap roles.
				case 1:
   		   			if (aEdgeFill[doEdge]+aPtSizeSquare[n][1].y>m_maxSquareH)
   		   				break;
   		   			if (doCnt/4==0&&aPtSizeSquare[n][1].x<=aPtSizeSquare[n][1].y)
   		   				break;
					if (aEdgeFill[doEdge]-2<0)
						xtmp=0;
					else
						xtmp=aEdgeFill[doEdge]-2;
					for (ytmp=xtmp; aPtSizeSquare[n][1].y+ytmp<=m_maxSquareH; ytmp++)
					{
						for (xtmp=0; xtmp<m_aCntChild[n]; xtmp++)
						{
							if (CheckStatrHole(0+m_aaaSquare[n][xtmp][0]-aPtSizeSquare[n][0].x,m_aaaSquare[n][xtmp][1]+ytmp-aPtSizeSquare[n][0].y,m_aaaSquare[n][xtmp][2])<0)
								break;
						}
						if (xtmp>=m_aCntChild[n])
							break;
					}
					if (aPtSizeSquare[n][1].y+ytmp>m_maxSquareH)
						break;
					for (xtmp=0; xtmp<m_aCntChild[n]; xtmp++)
					{
						int xxtmp=0+m_aaaSquare[n][xtmp][0]-aPtSizeSquare[n][0].x;
						int yytmp=m_aaaSquare[n][xtmp][1]+ytmp-aPtSizeSquare[n][0].y;
						m_aaaStateHole[yytmp][xxtmp][0]=n;
						if (m_aaaStateHole[yytmp][xxtmp][1]==-2)
							m_aaaStateHole[yytmp][xxtmp][1]=m_aaaSquare[n][xtmp][2];
						else
							m_aaaStateHole[yytmp][xxtmp][2]=m_aaaSquare[n][xtmp][2];
					}
					ncol_randTmp[nNext]=-1;
					nPlaced++;
					nFind=0;
					m_aPtSquare[n].x=m_aaaSquare[n][0][0]+0-aPtSizeSquare[n][0].x;
					m_aPtSquare[n].y=m_aaaSquare[n][0][1]+ytmp-aPtSizeSquare[n][0].y;
					aEdgeFill[doEdge]=(aPtSizeSquare[n][1].y+ytmp>m_maxSquareH)?(m_maxSquareH):(aPtSizeSquare[n][1].y+ytmp+1);
					break;
				// Right edge: the box's right column touches the last board column, at x =
				// m_maxSquareW - width.
				case 2:
   		   			if (aEdgeFill[doEdge]+aPtSizeSquare[n][1].y>m_maxSquareH)
   		   				break;
   		   			if (doCnt/4==0&&aPtSizeSquare[n][1].x<=aPtSizeSquare[n][1].y)
   		   				break;
					if (aEdgeFill[doEdge]-2<0)
						xtmp=0;
					else
						xtmp=aEdgeFill[doEdge]-2;
					for (ytmp=xtmp; aPtSizeSquare[n][1].y+ytmp<=m_maxSquareH; ytmp++)
					{
						for (xtmp=0; xtmp<m_aCntChild[n]; xtmp++)
						{
							if (CheckStatrHole((m_maxSquareW-aPtSizeSquare[n][1].x)+m_aaaSquare[n][xtmp][0]-aPtSizeSquare[n][0].x,m_aaaSquare[n][xtmp][1]+ytmp-aPtSizeSquare[n][0].y,m_aaaSquare[n][xtmp][2])<0)
								break;
						}
						if (xtmp>=m_aCntChild[n])
							break;
					}
					if (aPtSizeSquare[n][1].y+ytmp>m_maxSquareH)
						break;
					for (xtmp=0; xtmp<m_aCntChild[n]; xtmp++)
					{
						int xxtmp=(m_maxSquareW-aPtSizeSquare[n][1].x)+m_aaaSquare[n][xtmp][0]-aPtSizeSquare[n][0].x;
						int yytmp=m_aaaSquare[n][xtmp][1]+ytmp-aPtSizeSquare[n][0].y;
						m_aaaStateHole[yytmp][xxtmp][0]=n;
						if (m_aaaStateHole[yytmp][xxtmp][1]==-2)
							m_aaaStateHole[yytmp][xxtmp][1]=m_aaaSquare[n][xtmp][2];
						else
							m_aaaStateHole[yytmp][xxtmp][2]=m_aaaSquare[n][xtmp][2];
					}
					ncol_randTmp[nNext]=-1;
					nPlaced++;
					nFind=0;
					m_aPtSquare[n].x=(m_maxSquareW-aPtSizeSquare[n][1].x)+m_aaaSquare[n][0][0]-aPtSizeSquare[n][0].x;
					m_aPtSquare[n].y=m_aaaSquare[n][0][1]+ytmp-aPtSizeSquare[n][0].y;
					aEdgeFill[doEdge]=(aPtSizeSquare[n][1].y+ytmp>m_maxSquareH)?(m_maxSquareH):(aPtSizeSquare[n][1].y+ytmp+1);
					break;
				// Bottom edge: the box's bottom row touches the last board row, at y =
				// m_maxSquareH - height.
				case 3:
   		   			if (aEdgeFill[doEdge]+aPtSizeSquare[n][1].x>m_maxSquareW)
   		   				break;
   		   			if (doCnt/4==0&&aPtSizeSquare[n][1].x>aPtSizeSquare[n][1].y)
   		   				break;
					if (aEdgeFill[doEdge]-2<0)
						ytmp=0;
					else
						ytmp=aEdgeFill[doEdge]-2;
					for (xtmp=ytmp; aPtSizeSquare[n][1].x+xtmp<=m_maxSquareW; xtmp++)
					{
						for (ytmp=0; ytmp<m_aCntChild[n]; ytmp++)
						{
							if (CheckStatrHole(0+m_aaaSquare[n][ytmp][0]+xtmp-aPtSizeSquare[n][0].x,(m_maxSquareH-aPtSizeSquare[n][1].y)+m_aaaSquare[n][ytmp][1]-aPtSizeSquare[n][0].y,m_aaaSquare[n][ytmp][2])<0)
								break;
						}
						if (ytmp>=m_aCntChild[n])
							break;
					}
					if (aPtSizeSquare[n][1].x+xtmp>m_maxSquareW)
						break;
					for (ytmp=0; ytmp<m_aCntChild[n]; ytmp++)
					{
						int xxtmp=0+m_aaaSquare[n][ytmp][0]+xtmp-aPtSizeSquare[n][0].x;
						int yytmp=(m_maxSquareH-aPtSizeSquare[n][1].y)+m_aaaSquare[n][ytmp][1]-aPtSizeSquare[n][0].y;
						m_aaaStateHole[yytmp][xxtmp][0]=n;
						if (m_aaaStateHole[yytmp][xxtmp][1]==-2)
							m_aaaStateHole[yytmp][xxtmp][1]=m_aaaSquare[n][ytmp][2];
						else
							m_aaaStateHole[yytmp][xxtmp][2]=m_aaaSquare[n][ytmp][2];
					}
					ncol_randTmp[nNext]=-1;
					nPlaced++;
					nFind=0;
					m_aPtSquare[n].x=0+m_aaaSquare[n][0][0]+xtmp-aPtSizeSquare[n][0].x;
					m_aPtSquare[n].y=(m_maxSquareH-aPtSizeSquare[n][1].y)+m_aaaSquare[n][0][1]-aPtSizeSquare[n][0].y;
					aEdgeFill[doEdge]=(aPtSizeSquare[n][1].x+xtmp>m_maxSquareW)?(m_maxSquareW):(aPtSizeSquare[n][1].x+xtmp+1);
					break;
				}
				// Pieces remain unplaced: give up once doCnt reaches 8, leaving the loop so the
				// next call retries with a new seed.
				if (nPlaced<m_cData.m_cntSquare)
				{
					if (doCnt/4>1)
					{
						break;
					}
				}
				else
				{
					// Everything fits: record the start layout for the restart button and move on
					// to stage 101.
					m_flagDataRun=101;
					for (int i=0; i<m_cData.m_cntSquare; i++)
						m_aPtSquare0[i].set(m_aPtSquare[i].x,m_aPtSquare[i].y);
					// The layout used board coordinates; clear the hole-sized corner for play,
					// where slot 2 holds a piece index or -1.
					for (int j=0; j<m_hHole; j++)
						for (int i=0; i<m_wHole; i++)
						{
							m_aaaStateHole[j][i][0]=-2;
							m_aaaStateHole[j][i][1]=-2;
							m_aaaStateHole[j][i][2]=-1;
						}
					return false;
				}
			}
		}
		else if (m_flagDataRun<140)
		{
			// Stage 101: help limit, drawing offsets, hole position and colours.
			m_flagDataRun=140;
            // Half the generator's piece count may be revealed, one fewer from mode 4 on; e.g. 9
            // pieces allow 4, or 3.
            m_maxHelpSquare=(CGV.modeSelect<4)?(m_cData.m_cntSquare0/2):(m_cData.m_cntSquare0/2-1);
			m_nowHelpSquare=0;
            txtHelpSquare.SetText(String.valueOf(m_nowHelpSquare));
			isHalfOffX=(m_wHole%2==1);
			isHalfOffY=false;
			// Hole centred on the board; e.g. height 5 on 16 rows starts at row 5 by integer
			// division.
			m_ptHole.x=(m_maxSquareW-m_wHole)/2;
			m_ptHole.y=(m_maxSquareH-m_hHole)/2;
			int nSquareTMax;
			// Mode 5 takes colours from the generator, mapped through an13_mode5.
			if (m_cData.m_mode==5)
			{
				for (int i=0; i<m_cData.m_cntSquare; i++)
					m_aIdxSquareBmp[i]=an13_mode5[m_cData.m_aColorSquare[i]];
			}
			else
			{
				// Other modes: at least 13 slots hold each bitmap index 0 to 12 once, further
				// pieces get random repeats, and the slots are shuffled, so with 13 pieces or
				// fewer no two share a colour.
				if (m_cData.m_cntSquare<13)
					nSquareTMax=13;
				else
					nSquareTMax=m_cData.m_cntSquare;
				for (int i=0; i<nSquareTMax; i++)
				{
					if (i<13)
						m_aIdxSquareBmp[i]=i;
					else
						m_aIdxSquareBmp[i]=m_cData.Rand(13);
				}
				for (int i=0; i<nSquareTMax; i++)
				{
					int j=m_cData.Rand(nSquareTMax);
					if (i==j)
					{
					}
					else
					{
						int n=m_aIdxSquareBmp[i];
						m_aIdxSquareBmp[i]=m_aIdxSquareBmp[j];
						m_aIdxSquareBmp[j]=n;
					}
				}
			}
		}
		else if (m_flagDataRun>=300)
		{
			// Stage 300: record each piece's smallest cell x and y in aPtBlockLT for drawing and
			// help.
			for (int i=0; i<m_cData.m_cntSquare; i++)
			{
				int x0=m_aaaSquare[i][0][0],y0=m_aaaSquare[i][0][1];
				for (int j=1; j<m_aCntChild[i]; j++)
				{
					if (x0>m_aaaSquare[i][j][0])
						x0=m_aaaSquare[i][j][0];
					if (y0>m_aaaSquare[i][j][1])
						y0=m_aaaSquare[i][j][1];
				}
				aPtBlockLT[i].set(x0,y0);
			}
			// Request play state 100 and reset the stage counter so the next puzzle starts from
			// stage 0.
			m_flagNext=100;
			m_flagDataRun=0;
			return true;
		}
		else
		{
			// Stages 140 to 299 jump straight to 300.
			m_flagDataRun=300;
		}
		return false;
	}
	
	/**
	 * Returns true when piece A with cell 0 at (xA, yA) and piece B with cell 0 at (xB, yB) share
	 * a board cell that is not two complementary halves (orientation sums 1 or 5); OnMessage uses
	 * it to refuse moves onto other pieces. A half 0 and a half 1 in one cell pass; a whole cell
	 * there returns true.
	 */
	public boolean IsSquareMatch(int A,int xA,int yA,int B,int xB,int yB)
	{
		for (int i=0; i<m_aCntChild[A]; i++)
		{
			for (int j=0; j<m_aCntChild[B]; j++)
			{
				// Each cell's board position is its offset from cell 0 plus the piece's position.
				if ((m_aaaSquare[A][i][0]-m_aaaSquare[A][0][0]+xA)==(m_aaaSquare[B][j][0]-m_aaaSquare[B][0][0]+xB)
					&&(m_aaaSquare[A][i][1]-m_aaaSquare[A][0][1]+yA)==(m_aaaSquare[B][j][1]-m_aaaSquare[B][0][1]+yB))
					if (m_aaaSquare[A][i][2]>=0&&m_aaaSquare[B][j][2]>=0&&(m_aaaSquare[A][i][2]+m_aaaSquare[B][j][2]==1||m_aaaSquare[A][i][2]+m_aaaSquare[B][j][2]==5))
						;
					else
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Applies a pending m_flagNext: sets the length of the new state in m_timeFlag, does its entry
	 * work, and restarts m_ctimeFlag, which Timer reads.
	 */
	public void UpdateFlag()
	{
		if (m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag=500;
				break;
			case 2:
				m_timeFlag=100;
				m_cntRandSquareShow=0;
				break;
			case 5:
				m_timeFlag=300;
				break;
			case 30:
				m_timeFlag=500;
				break;
			// Play: buttons enabled, a state length of 1000000 and the help timer restarted for
			// the next unlock.
			case 100:
	            btnHelp.SetFlag(0);
				btnRe.SetFlag(0);
				m_timeFlag=1000000;
	            ctimeHelp.Set(0,(m_nowHelpSquare+1)*10000);
				break;
			case 300:
				m_timeFlag=100;
				break;
			// Automatic move: length grows with distance; e.g. start (2,3) and target (5,7) are 5
			// cells apart, giving 1000+5*50 = 1250.
			case 9000:
				{
					int x0,y0;
					x0=Math.abs(m_ptLastSquareStart.x-m_ptLastSquareMatch.x);
					y0=Math.abs(m_ptLastSquareStart.y-m_ptLastSquareMatch.y);
					m_timeFlag=(int)(1000+Math.pow(x0*x0+y0*y0,0.5)*50);
				}
				// Input flag off, then a synthetic press at the start cell's centre selects the
				// piece; e.g. cell (3,5) without horizontal shift gives pixel (140, 290), which
				// OnMessage reduces by 20 and 50 in y and divides by 40 back to (3,5).
				m_isActive=false;
				m_pt9000Message.x=m_spaceSquare2+m_ptLastSquareStart.x*m_spaceSquare;
				if (isHalfOffX)
					m_pt9000Message.x+=m_spaceSquare2;
				m_pt9000Message.y=m_spaceSquare2+m_ptLastSquareStart.y*m_spaceSquare;
				m_pt9000Message.y+=m_hSquareTop;
				if (!isHalfOffY)
					m_pt9000Message.y+=m_spaceSquare2;
				OnMessage(m_pt9000Message,2,0,0);
				break;
			// Solved: input back on, selection cleared and the owning game told through
			// CGameMain.m_flagNext.
			case 9999:
				m_isActive=true;
				m_nSelectSquare=-1;
				m_timeFlag=500;
				CGameMain.m_flagNext=9999;
				break;
			case 10000:
				m_timeFlag=100;
				break;
			}
			// Each state change restarts the state clock from 0 toward m_timeFlag.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	/**
	 * Per-frame work for timed states: help unlocking during play, the blink and glide of state
	 * 9000, and the transitions when a state's time is up. Nothing runs while a state change is
	 * still pending.
	 */
	public void Timer()
	{
		if (CGV._isTest) return;
		if (m_flagMain!=m_flagNext) return;
		int tmp=m_ctimeFlag.Get();
		// During play, each full run of the help timer unlocks one more help piece up to
		// m_maxHelpSquare, flashes the bar and restarts with a period 10000 longer: 10000, then
		// 20000, then 30000.
		if (m_flagMain==100)
		{
            if (m_nowHelpSquare<m_maxHelpSquare)
            {
                int t=ctimeHelp.Get();
                if (t==ctimeHelp.GetSetTime())
				{
                    m_nowHelpSquare++;
                    barHelp.SetLen(0);
                    effHelpBar.SetMove2(0,0,1000,barHelp.m_picBar.m_bmpArea,0,0,0,0,255,0,0,0,1,1,1,1);
                    txtHelpSquare.SetText(String.valueOf(m_nowHelpSquare));
                    ctimeHelp.Set(0,(m_nowHelpSquare+1)*10000);
				}
                else
				{
                    // Bar length on a 0 to 1000 scale; e.g. 5000 into 20000 gives 250.
                    barHelp.SetLen(t*1000/ctimeHelp.GetSetTime());
				}
            }
		}
		// State 9000, first 500 of its time: the last piece blinks, selected and unselected in
		// steps of 100.
		if (m_flagMain==9000)
		{
			if (tmp<100)
			{
				m_nSelectSquare=m_idxLastSquare;
			}
			else if (tmp<200)
			{
				m_nSelectSquare=-1;
			}
			else if (tmp<300)
			{
				m_nSelectSquare=m_idxLastSquare;
			}
			else if (tmp<400)
			{
				m_nSelectSquare=-1;
			}
			else if (tmp<500)
			{
				m_nSelectSquare=m_idxLastSquare;
			}
			else
			{
				// After 500, synthetic move messages glide the touch linearly from start to
				// target; e.g. with length 1250, time 875 is halfway, so from cell 2 to cell 5 x
				// is 20+80+60 = 160.
				m_nSelectSquare=m_idxLastSquare;
				m_pt9000Message.x=m_spaceSquare2+m_ptLastSquareStart.x*m_spaceSquare+(m_ptLastSquareMatch.x*m_spaceSquare-m_ptLastSquareStart.x*m_spaceSquare)*(tmp-500)/(m_timeFlag-500);
				if (isHalfOffX)
					m_pt9000Message.x+=m_spaceSquare2;
				m_pt9000Message.y=m_spaceSquare2+m_ptLastSquareStart.y*m_spaceSquare+(m_ptLastSquareMatch.y*m_spaceSquare-m_ptLastSquareStart.y*m_spaceSquare)*(tmp-500)/(m_timeFlag-500);
				m_pt9000Message.y+=m_hSquareTop;
				if (!isHalfOffY)
					m_pt9000Message.y+=m_spaceSquare2;
				OnMessage(m_pt9000Message,1,0,0);
			}
		}
		// When the state's time is up, 9000 releases the piece on the target cell and goes to
		// 9999, and 9999 goes to 10000.
		if (tmp==m_timeFlag)
			switch(m_flagMain)
			{
			// The release runs the normal drop path in OnMessage, which skips the board check
			// while the state is still 9000.
			case 9000:
				m_pt9000Message.x=m_spaceSquare2+m_ptLastSquareMatch.x*m_spaceSquare;
				if (isHalfOffX)
					m_pt9000Message.x+=m_spaceSquare2;
				m_pt9000Message.y=m_spaceSquare/2+m_ptLastSquareMatch.y*m_spaceSquare;
				m_pt9000Message.y+=m_hSquareTop;
				if (!isHalfOffY)
					m_pt9000Message.y+=m_spaceSquare2;
				OnMessage(m_pt9000Message,-1,0,0);
				m_flagNext=9999;
				break;
			case 9999:
				m_flagNext=10000;
				break;
			}
	}
	
	/**
	 * Draws one frame after advancing time and state: the base screen, then from state 100 on the
	 * hole background, the pieces or the help view, the dragged piece and, in mode 5, flashing
	 * clash borders.
	 */
	public void OnPaint(Point pt)
	{
		Timer();
		UpdateFlag();
		// Board origin in pixels, below m_hSquareTop.
		Point ptShow=new Point(pt.x+m_ptPos.x+0,pt.y+m_ptPos.y+m_hSquareTop);
		int x,y;
        // The count text moves one pixel right and down while help is held.
        if (!isShowHelp)
            btnHelp.SetChildPos(txtHelpSquare,63,47);
        else
            btnHelp.SetChildPos(txtHelpSquare,64,48);
		super.OnPaint(pt);
		if (m_flagMain>=100)
		{
			// Patterns for the four quadrants of a hole cell (top-left, top-right, bottom-left,
			// bottom-right), each a 3x3 grid read row by row with the centre always 1.
			int[][] aaData={{0,0,0,0,1,0,0,0,0},{0,0,0,0,1,0,0,0,0},{0,0,0,0,1,0,0,0,0},{0,0,0,0,1,0,0,0,0}};
			// Half-cell shifts that OnMessage mirrors by subtracting the same amounts from
			// touches.
			if (isHalfOffX)
				ptShow.x+=m_spaceSquare2;
			if (!isHalfOffY)
				ptShow.y+=m_spaceSquare2;
			Paint pnt=null;
			x=ptShow.x+m_ptHole.x*m_spaceSquare;
			y=ptShow.y+m_ptHole.y*m_spaceSquare;
			// Walk the generator's final hole size; outside mode 7, data above 0 marks hole cells.
			for (int j=0,M=m_cData.m_hFinal; j<M; j++)
				for (int i=0,N=m_cData.m_wFinal; i<N; i++)
				{
					// Mode 7: values 1 to 4 pick fixed tiles, 0 picks a corner tile from the first
					// diagonal neighbour found outside the shape, or a plain tile when none is.
					if (m_cData.m_mode==7)
					{
						if (m_cData.m_aaData[j][i]>=0)
						{
							if (m_cData.m_aaData[j][i]==4)
								CGV.cv.drawBitmap(m_abmpBackHole3[0],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
							if (m_cData.m_aaData[j][i]==3)
								CGV.cv.drawBitmap(m_abmpBackHole3[3],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
							if (m_cData.m_aaData[j][i]==2)
								CGV.cv.drawBitmap(m_abmpBackHole3[2],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
							if (m_cData.m_aaData[j][i]==1)
								CGV.cv.drawBitmap(m_abmpBackHole3[1],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
							if (m_cData.m_aaData[j][i]==0)
							{
	                            if (m_cData.m_aaData[j-1][i-1]<0)
	                                CGV.cv.drawBitmap(m_abmpBackHole3[4],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
	                            else if (m_cData.m_aaData[j-1][i+1]<0)
	                                CGV.cv.drawBitmap(m_abmpBackHole3[5],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
	                            else if (m_cData.m_aaData[j+1][i-1]<0)
	                                CGV.cv.drawBitmap(m_abmpBackHole3[6],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
	                            else if (m_cData.m_aaData[j+1][i+1]<0)
	                                CGV.cv.drawBitmap(m_abmpBackHole3[7],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
	                            else
	                                CGV.cv.drawBitmap(m_abmpBackHole3[8],x+m_spaceSquare*i,y+m_spaceSquare*j,pnt);
							}
						}
					}
					else if (m_cData.m_aaData[j][i]>0)
                    {
						// Entries on a quadrant's inner side lie within this hole cell and are
						// always 1; the rest come from the neighbours below.
						aaData[0][5]=1;
						aaData[0][7]=1;
						aaData[0][8]=1;
						aaData[1][3]=1;
						aaData[1][6]=1;
						aaData[1][7]=1;
						aaData[2][1]=1;
						aaData[2][2]=1;
						aaData[2][5]=1;
						aaData[3][0]=1;
						aaData[3][1]=1;
						aaData[3][3]=1;
						// Each neighbour sets the entries of the quadrants facing it; e.g. a hole
						// cell above fills the top row of both upper quadrants except their outer
						// corners.
						if (i-1>=0&&j-1>=0&&m_cData.m_aaData[j-1][i-1]>0)
							aaData[0][0]=1;
						else
							aaData[0][0]=0;
						if (j-1>=0&&m_cData.m_aaData[j-1][i]>0)
						{
							aaData[0][1]=1;
							aaData[0][2]=1;
							aaData[1][0]=1;
							aaData[1][1]=1;
						}
						else
						{
							aaData[0][1]=0;
							aaData[0][2]=0;
							aaData[1][0]=0;
							aaData[1][1]=0;
						}
						if (i+1<m_cData.m_wFinal&&j-1>=0&&m_cData.m_aaData[j-1][i+1]>0)
							aaData[1][2]=1;
						else
							aaData[1][2]=0;
						if (i-1>=0&&m_cData.m_aaData[j][i-1]>0)
						{
							aaData[0][3]=1;
							aaData[0][6]=1;
							aaData[2][0]=1;
							aaData[2][3]=1;
						}
						else
						{
							aaData[0][3]=0;
							aaData[0][6]=0;
							aaData[2][0]=0;
							aaData[2][3]=0;
						}
						if (i+1<m_cData.m_wFinal&&m_cData.m_aaData[j][i+1]>0)
						{
							aaData[1][5]=1;
							aaData[1][8]=1;
							aaData[3][2]=1;
							aaData[3][5]=1;
						}
						else
						{
							aaData[1][5]=0;
							aaData[1][8]=0;
							aaData[3][2]=0;
							aaData[3][5]=0;
						}
						if (i-1>=0&&j+1<m_cData.m_hFinal&&m_cData.m_aaData[j+1][i-1]>0)
							aaData[2][6]=1;
						else
							aaData[2][6]=0;
						if (j+1<m_cData.m_hFinal&&m_cData.m_aaData[j+1][i]>0)
						{
							aaData[2][7]=1;
							aaData[2][8]=1;
							aaData[3][6]=1;
							aaData[3][7]=1;
						}
						else
						{
							aaData[2][7]=0;
							aaData[2][8]=0;
							aaData[3][6]=0;
							aaData[3][7]=0;
						}
						if (i+1<m_cData.m_wFinal&&j+1<m_cData.m_hFinal&&m_cData.m_aaData[j+1][i+1]>0)
							aaData[3][8]=1;
						else
							aaData[3][8]=0;
						// A diagonal neighbour counts only when a side neighbour next to it is
						// hole too, so cells meeting only at a corner keep separate edges.
						if (aaData[0][1]==0&&aaData[0][3]==0&&aaData[0][0]==1)
							aaData[0][0]=0;
						if (aaData[1][1]==0&&aaData[1][5]==0&&aaData[1][2]==1)
							aaData[1][2]=0;
						if (aaData[2][3]==0&&aaData[2][7]==0&&aaData[2][6]==1)
							aaData[2][6]=0;
						if (aaData[3][5]==0&&aaData[3][7]==0&&aaData[3][8]==1)
							aaData[3][8]=0;
						// Find the aaHoldCheck row equal to this quadrant's pattern; kn reaching
						// the table length means no tile is drawn.
						for (int n=0; n<4; n++)
						{
							int kn=0;
							for (kn=0; kn<aaHoldCheck.length; kn++)
							{
								int i_n=0;
								for (i_n=0; i_n<9; i_n++)
								{
									if (aaData[n][i_n]!=aaHoldCheck[kn][i_n])
									{
										break;
									}
								}
								if (i_n==9)
								{
									break;
								}
							}
							if (kn<aaHoldCheck.length)
							{
								// Quadrant n sits n%2 half cells right and n/2 half cells down.
								int xx=x+m_spaceSquare*i+(n%2)*m_spaceSquare2;
								int yy=y+m_spaceSquare*j+(n/2)*m_spaceSquare2;
								CGV.cv.drawBitmap(m_aBmpSquareBack[kn],xx,yy,pnt);
							}
						}
                    }
				}
			// Normal view: pieces, dragged piece and clash flash; the help view replaces all of
			// them.
			if (!isShowHelp)
			{
				if (m_flagMain>=30)
				{
					// While the restart button has flag 1, pieces are shown at their start layout
					// instead, nudged 5 pixels toward the board centre.
					if (btnRe.m_flag!=1)
					{
						// Convert each cell-0 position to the box corner that PaintSquare0 draws
						// from.
						for (int i=0,n=m_cData.m_cntSquare; i<n; i++)
							PaintSquare0(i,ptShow.x+(m_aPtSquare[i].x-(m_aaaSquare[i][0][0]-aPtBlockLT[i].x))*m_spaceSquare,ptShow.y+(m_aPtSquare[i].y-(m_aaaSquare[i][0][1]-aPtBlockLT[i].y))*m_spaceSquare);
					}
					else
					{
						for (int i=0,n=m_cData.m_cntSquare; i<n; i++)
							PaintSquare0(i,ptShow.x+(m_aPtSquare0[i].x-(m_aaaSquare[i][0][0]-aPtBlockLT[i].x))*m_spaceSquare+(m_aPtSquare0[i].x<m_maxSquareW/2?5:-5),ptShow.y+(m_aPtSquare0[i].y-(m_aaaSquare[i][0][1]-aPtBlockLT[i].y))*m_spaceSquare+(m_aPtSquare0[i].y<m_maxSquareH/2?5:-5));
					}
					// The dragged piece's highlight follows the touch, offset so the grip point
					// stays under it.
					if (m_nSelectSquare>=0)
					{
						PaintSquare(m_nSelectSquare,ptShow.x+m_ptSelectSquareShow.x+m_ptSelectSquareLT.x,ptShow.y+m_ptSelectSquareShow.y+m_ptSelectSquareLT.y);
					}
				}
				// Mode 5 clash: outlines between neighbouring hole cells of different pieces with
				// the same colour, fading in and out.
				if (m_isColorMatch)
				{
					int tmpn=ctimeFlashColorMatch.Get();
					if (tmpn>ctimeFlashColorMatch.GetSetTime()/2)
					{
						tmpn=ctimeFlashColorMatch.GetSetTime()-tmpn;
					}
					// Alpha rises to 255 at half the period and falls back; e.g. with period 1000,
					// times 250 and 750 both give 127.
					tmpn=tmpn*255/(ctimeFlashColorMatch.GetSetTime()/2);
					pntHold.setAlpha(tmpn);
					for (int j=0; j<m_hHole; j++)
						for (int i=0; i<m_wHole; i++)
						{
							// Slot 0 at -1 or above means the hole cell holds a piece; its bottom
							// side is outlined with bitmaps 8 and 12, its right side with 9 and
							// 13, the second of each fading.
							if (m_aaaStateHole[j][i][0]>=-1)
							{
								if (j<m_hHole-1&&m_aaaStateHole[j+1][i][0]>=-1&&m_aaaStateHole[j][i][2]!=m_aaaStateHole[j+1][i][2]&&m_aIdxSquareBmp[m_aaaStateHole[j][i][2]]==m_aIdxSquareBmp[m_aaaStateHole[j+1][i][2]])
								{
									CGV.cv.drawBitmap(m_aBmpSquareF[8],ptShow.x+(m_ptHole.x+i)*m_spaceSquare-3,ptShow.y+(m_ptHole.y+j)*m_spaceSquare-3,null);
									CGV.cv.drawBitmap(m_aBmpSquareF[12],ptShow.x+(m_ptHole.x+i)*m_spaceSquare-3,ptShow.y+(m_ptHole.y+j)*m_spaceSquare-3,pntHold);
								}
								if (i<m_wHole-1&&m_aaaStateHole[j][i+1][0]>=-1&&m_aaaStateHole[j][i][2]!=m_aaaStateHole[j][i+1][2]&&m_aIdxSquareBmp[m_aaaStateHole[j][i][2]]==m_aIdxSquareBmp[m_aaaStateHole[j][i+1][2]])
								{
									CGV.cv.drawBitmap(m_aBmpSquareF[9],ptShow.x+(m_ptHole.x+i)*m_spaceSquare-3,ptShow.y+(m_ptHole.y+j)*m_spaceSquare-3,null);
									CGV.cv.drawBitmap(m_aBmpSquareF[13],ptShow.x+(m_ptHole.x+i)*m_spaceSquare-3,ptShow.y+(m_ptHole.y+j)*m_spaceSquare-3,pntHold);
								}
							}
						}
				}
			}
			else
			{
				// Help view: the first m_nowHelpSquare pieces drawn at m_ptHole plus their own
				// cell corner, the coordinates the generator gave them.
				y=m_nowHelpSquare;
				for (int i=0; i<y; i++)
				{
					PaintSquare0(i,ptShow.x+(m_ptHole.x+aPtBlockLT[i].x)*m_spaceSquare,ptShow.y+(m_ptHole.y+aPtBlockLT[i].y)*m_spaceSquare);
				}
			}
		}
	}

	/**
	 * Touch handling for press (2), move (1) and release (-1) in screen pixels, also fed synthetic
	 * messages in state 9000. Press picks a piece, move and release snap it to the nearest allowed
	 * cell, and release runs the check that ends the puzzle, flags a clash or starts the automatic
	 * move. pt is changed in place.
	 */
	public void OnMessage(Point pt, int message, int p1, int p2) {
		if (m_flagMain <= 0) {
			return;
		}
		super.OnMessage(pt, message, p1, p2);
        // Holding help during play shows the help view and the touch does nothing else; any
        // release ends it.
        if (m_flagMain == 100&& CGV.IsMouseDown(btnHelp)){
            isShowHelp = true;
            return;
        }
        if (message == -1)
            isShowHelp = false;
		// Restart: all pieces back to the start layout, play state forced at once, the owner told
		// and any clash cleared.
		if (CGV.IsMouseDown(btnRe)) {
			for (int i = 0, n = m_cData.m_cntSquare; i < n; i++) {
				m_aPtSquare[i].set(m_aPtSquare0[i].x, m_aPtSquare0[i].y);
			}
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			m_isColorMatch = false;
		}
		// Touches on the buttons never reach the pieces, and pieces only react during play and the
		// automatic move.
		if (m_uiFocus == btnRe) return;
		if (m_uiFocus == btnHelp) return;
		if (m_flagMain != 100 && m_flagMain != 9000) return;
		// Undo the drawing offsets so pixel 0 is the left or top of board cell 0.
		if (isHalfOffX)
			pt.x -= m_spaceSquare2;
		if (!isHalfOffY)
			pt.y -= m_spaceSquare2;
		pt.y -= m_hSquareTop;
		int i, j, n, x, y;
		// Press with nothing held: find a piece under the touch.
		if (message == 2 && m_nSelectSquare < 0) {
			m_ptSelectSquareShow.x = pt.x;
			m_ptSelectSquareShow.y = pt.y;
			// Cell under the touch, e.g. pixel (130, 215) gives cell (3, 5).
			x = m_ptSelectSquareShow.x / m_spaceSquare;
			y = m_ptSelectSquareShow.y / m_spaceSquare;
			boolean isFind = false;
			for (n = 0; n < m_cData.m_cntSquare; n++) {
				for (j = 0; j < m_aCntChild[n]; j++) {
					// First pass: the touch must be inside one of a piece's cells and, for a half
					// cell, on its filled triangle; orientation 0 holds points below the main
					// diagonal, 1 above it, 2 above the other diagonal and 3 below it.
					if (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0] > x || m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0] + 1 <= x) {
					} else if (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1] > y || m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1] + 1 <= y) {
					} else if (m_aaaSquare[n][j][2] < 0) {
						m_nSelectSquare = n;
						m_ptSelectSquare.x = m_aPtSquare[n].x;
						m_ptSelectSquare.y = m_aPtSquare[n].y;
						// Offset from the touch to the piece's cell-0 corner, kept for the whole
						// drag; e.g. a piece at cell 3 touched at pixel 130 gives -10.
						m_ptSelectSquareLT.x = m_ptSelectSquare.x * m_spaceSquare - pt.x;
						m_ptSelectSquareLT.y = m_ptSelectSquare.y * m_spaceSquare - pt.y;
						isFind = true;
						// Setting n to the count also ends the outer loop after break.
						n = m_cData.m_cntSquare;
						break;
					} else {
						// a half cell is hit only on the side of its diagonal that it fills
						if (!((m_aaaSquare[n][j][2] == 0 && (pt.x % m_spaceSquare + m_spaceSquare - pt.y % m_spaceSquare < m_spaceSquare)) || (m_aaaSquare[n][j][2] == 1 && (pt.x % m_spaceSquare + m_spaceSquare - pt.y % m_spaceSquare > m_spaceSquare)) || (m_aaaSquare[n][j][2] == 2 && (pt.x % m_spaceSquare + pt.y % m_spaceSquare < m_spaceSquare)) || (m_aaaSquare[n][j][2] == 3 && (pt.x % m_spaceSquare + pt.y % m_spaceSquare > m_spaceSquare)))) {
							continue;
						}
						m_nSelectSquare = n;
						m_ptSelectSquare.x = m_aPtSquare[n].x;
						m_ptSelectSquare.y = m_aPtSquare[n].y;
						m_ptSelectSquareLT.x = m_ptSelectSquare.x * m_spaceSquare - pt.x;
						m_ptSelectSquareLT.y = m_ptSelectSquare.y * m_spaceSquare - pt.y;
						isFind = true;
						n = m_cData.m_cntSquare;
						break;
					}
				}
			}
			// Second pass when nothing was hit: each cell's box is widened by m_spaceSquare2-1 =
			// 19 pixels on every side, with a wider diagonal test for half cells, so near misses
			// still pick a piece; the first piece found wins.
			if (!isFind) {
				for (n = 0; n < m_cData.m_cntSquare; n++) {
					for (j = 0; j < m_aCntChild[n]; j++) {
						if ((m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) * m_spaceSquare - (m_spaceSquare2 - 1) > pt.x || (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0] + 1) * m_spaceSquare + (m_spaceSquare2 - 1) <= pt.x) {
						} else if ((m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) * m_spaceSquare - (m_spaceSquare2 - 1) > pt.y || (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1] + 1) * m_spaceSquare + (m_spaceSquare2 - 1) <= pt.y) {
						} else if (m_aaaSquare[n][j][2] < 0) {
							m_nSelectSquare = n;
							m_ptSelectSquare.x = m_aPtSquare[n].x;
							m_ptSelectSquare.y = m_aPtSquare[n].y;
							m_ptSelectSquareLT.x = m_ptSelectSquare.x * m_spaceSquare - pt.x;
							m_ptSelectSquareLT.y = m_ptSelectSquare.y * m_spaceSquare - pt.y;
							n = m_cData.m_cntSquare;
							break;
						} else {
							if (!((m_aaaSquare[n][j][2] == 0 && (pt.x - (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) * m_spaceSquare + m_spaceSquare - (pt.y - (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) * m_spaceSquare) < m_spaceSquare * 2 - 1)) || (m_aaaSquare[n][j][2] == 1 && (pt.x - (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) * m_spaceSquare + m_spaceSquare - (pt.y - (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) * m_spaceSquare) > m_spaceSquare * 2 - 1)) || (m_aaaSquare[n][j][2] == 2 && (pt.x - (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) * m_spaceSquare + pt.y - (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) * m_spaceSquare < m_spaceSquare * 2 - 1)) || (m_aaaSquare[n][j][2] == 3 && (pt.x - (m_aPtSquare[n].x + m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) * m_spaceSquare + pt.y - (m_aPtSquare[n].y + m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) * m_spaceSquare > m_spaceSquare * 2 - 1)))) {
								continue;
							}
							m_nSelectSquare = n;
							m_ptSelectSquare.x = m_aPtSquare[n].x;
							m_ptSelectSquare.y = m_aPtSquare[n].y;
							m_ptSelectSquareLT.x = m_ptSelectSquare.x * m_spaceSquare - pt.x;
							m_ptSelectSquareLT.y = m_ptSelectSquare.y * m_spaceSquare - pt.y;
							n = m_cData.m_cntSquare;
							break;
						}
					}
				}
			}
		} else if ((message == -1 || message == 1) && m_nSelectSquare >= 0) {
			// Drag or drop: snap the piece's cell-0 corner to the nearest cell.
			m_ptSelectSquareShow.x = pt.x;
			m_ptSelectSquareShow.y = pt.y;
			// Adding half a cell rounds to the nearest cell; e.g. touch 175 with offset -10 gives
			// (175-10+20)/40 = 4.
			x = (m_ptSelectSquareShow.x + m_ptSelectSquareLT.x + m_spaceSquare2) / m_spaceSquare;
			y = (m_ptSelectSquareShow.y + m_ptSelectSquareLT.y + m_spaceSquare2) / m_spaceSquare;
			n = m_nSelectSquare;
			// Clamp so every cell of the piece stays on the board; e.g. a cell 2 to the right of
			// cell 0 on a 12-column board limits x to 9.
			for (j = 0; j < m_aCntChild[n]; j++) {
				if (m_aaaSquare[n][j][0] + x - m_aaaSquare[n][0][0] < 0)
					x = m_aaaSquare[n][0][0] - m_aaaSquare[n][j][0];
				if (m_aaaSquare[n][j][1] + y - m_aaaSquare[n][0][1] < 0)
					y = m_aaaSquare[n][0][1] - m_aaaSquare[n][j][1];
				if (m_aaaSquare[n][j][0] + x - m_aaaSquare[n][0][0] >= m_maxSquareW)
					x = m_maxSquareW - (m_aaaSquare[n][j][0] - m_aaaSquare[n][0][0]) - 1;
				if (m_aaaSquare[n][j][1] + y - m_aaaSquare[n][0][1] >= m_maxSquareH)
					y = m_maxSquareH - (m_aaaSquare[n][j][1] - m_aaaSquare[n][0][1]) - 1;
			}
			// Refuse the new place if it clashes with any other piece at its current position; the
			// piece then stays where it last fitted.
			for (i = 0; i < m_cData.m_cntSquare; i++) {
				if (i == m_nSelectSquare)
					continue;
				if (!IsSquareMatch(i, m_aPtSquare[i].x, m_aPtSquare[i].y, m_nSelectSquare, x, y)) continue;
				break;
			}
			if (i >= m_cData.m_cntSquare) {
				m_ptSelectSquare.x = x;
				m_ptSelectSquare.y = y;
				m_aPtSquare[m_nSelectSquare].x = m_ptSelectSquare.x;
				m_aPtSquare[m_nSelectSquare].y = m_ptSelectSquare.y;
			}
		}
		// Drop: release the piece and, unless this is the automatic move, rebuild the hole grid
		// and judge the board.
		if (message == -1 && m_nSelectSquare >= 0) {
			m_nSelectSquare = -1;
			if (m_flagMain != 9000) {
				m_idxLastSquare = -1;
				// Reset the hole grid from the generator's data before stamping pieces in.
				for (y = 0; y < m_hHole; y++) {
					for (x = 0; x < m_wHole; x++) {
						if (m_cData.m_mode == 7) {
							if (m_cData.m_aaData[y][x] < 0) {
								m_aaaStateHole[y][x][0] = -3;
								m_aaaStateHole[y][x][1] = -3;
							} else if (m_cData.m_aaData[y][x] == 0) {
								m_aaaStateHole[y][x][0] = -2;
								m_aaaStateHole[y][x][1] = -2;
							} else {
								// Mode 7 cells with data k above 0 already hold the partner of
								// half k-1, 0 and 1 swapping and 2 and 3 swapping; e.g. data 3
								// stores orientation 3, so only a half of orientation 2 completes
								// it.
								m_aaaStateHole[y][x][0] = m_cData.m_aaData[y][x] - 1 <= 1 ? 1 - (m_cData.m_aaData[y][x] - 1) : 3 - (m_cData.m_aaData[y][x] - 1) + 2;
								m_aaaStateHole[y][x][1] = -2;
							}
						} else {
							// Other modes: positive data is empty hole (-2), anything else is
							// outside (-3).
							m_aaaStateHole[y][x][0] = m_cData.m_aaData[y][x] > 0 ? -2 : -3;
							m_aaaStateHole[y][x][1] = -2;
						}
						m_aaaStateHole[y][x][2] = -1;
					}
				}
				if (m_cData.m_mode != 7) {
					// n sums the cells of pieces lying wholly inside the hole rectangle.
					n = 0;
					for (i = 0; i < m_cData.m_cntSquare; i++) {
						for (j = 0; j < m_aCntChild[i]; j++) {
							if (m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] < m_ptHole.x || m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] >= m_ptHole.x + m_wHole) {
								break;
							}
							if (m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] < m_ptHole.y || m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] >= m_ptHole.y + m_hHole) {
								break;
							}
						}
						if (j >= m_aCntChild[i])
							n += m_aCntChild[i];
					}
					// Mode 2 is solved when those cells cover the whole rectangle; otherwise n
					// becomes the count still uncovered, e.g. 6x5 with 26 covered leaves 4.
					if (m_cData.m_mode == 2) {
						if (n == m_cData.m_wFinal * m_cData.m_hFinal) {
							m_flagNext = 9999;
							return;
						}
						n = m_cData.m_wFinal * m_cData.m_hFinal - n;
					}
					// A piece is in place only if all its cells are inside the hole and on hole
					// cells; in-place pieces are stamped into the grid and every other piece
					// updates m_idxLastSquare.
					for (i = 0; i < m_cData.m_cntSquare; i++) {
						int bDo = 1;
						for (j = 0; j < m_aCntChild[i]; j++) {
							int nn = 0;
							if (m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] < m_ptHole.x || m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] >= m_ptHole.x + m_wHole) {
								nn = 1;
							} else if (m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] < m_ptHole.y || m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] >= m_ptHole.y + m_hHole) {
								nn = 1;
							} else if (m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][0] == -3) {
								nn = 1;
							}
							if (nn != 0) {
								bDo = 0;
								// Track out-of-place pieces: the first one's index, then 99 once a
								// second differs.
								if (m_idxLastSquare < 0)
									m_idxLastSquare = i;
								else if (m_idxLastSquare != i)
									m_idxLastSquare = 99;
							}
						}
						if (bDo != 0) {
							for (j = 0; j < m_aCntChild[i]; j++) {
								// A free cell takes the orientation in slot 0, a cell already
								// holding a half takes it in slot 1; slot 2 records the piece.
								if (m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][0] == -2)
									m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][0] = m_aaaSquare[i][j][2];
								else
									m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][1] = m_aaaSquare[i][j][2];
								m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][2] = i;
							}
						}
					}
					// Mode 2: an out-of-place piece whose cell count equals the uncovered count is
					// tried at every hole cell where its cells avoid outside cells and whole-cell
					// fills; the first fit starts the automatic move.
					if (m_cData.m_mode == 2) {
						for (i = 0; i < m_cData.m_cntSquare; i++) {
							for (j = 0; j < m_aCntChild[i]; j++) {
								if (m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] >= m_ptHole.x && m_aPtSquare[i].x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0] < m_ptHole.x + m_wHole
										&& m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] >= m_ptHole.y && m_aPtSquare[i].y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1] < m_ptHole.y + m_hHole
										&& m_aaaStateHole[m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1]][m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0]][0] != -3)
									continue;
								if (m_cData.m_mode == 2 && m_aCntChild[i] == n) {
									for (y = 0; y < m_hHole; y++) {
										for (x = 0; x < m_wHole; x++) {
											if (m_aaaStateHole[y][x][0] != -2 && (m_aaaStateHole[y][x][0] < 0 || m_aaaStateHole[y][x][1] != -2))
												continue;
											int j2;
											for (j2 = 0; j2 < m_aCntChild[i]; j2++) {
												int xx = m_aaaSquare[i][j2][0] + x - m_aaaSquare[i][0][0];
												int yy = m_aaaSquare[i][j2][1] + y - m_aaaSquare[i][0][1];
												if (yy < 0 || yy >= m_hHole)
													break;
												if (xx < 0 || xx >= m_wHole)
													break;
												if (m_aaaStateHole[yy][xx][0] == -3)
													break;
												if (m_aaaStateHole[yy][xx][0] == -1)
													break;
											}
											if (j2 >= m_aCntChild[i]) {
												m_ptLastSquareMatch.x = m_ptHole.x + x;
												m_ptLastSquareMatch.y = m_ptHole.y + y;
												m_ptLastSquareStart.x = m_aPtSquare[i].x;
												m_ptLastSquareStart.y = m_aPtSquare[i].y;
												m_ptSelectSquareLT.x = -m_spaceSquare2;
												m_ptSelectSquareLT.y = -m_spaceSquare2;
												m_flagNext = 9000;
												m_idxLastSquare = i;
												return;
											}
										}
									}
								}
								break;
							}
						}
					}
					// Mode 5: two side-by-side hole cells from different pieces of the same colour
					// raise the clash flag, restart its flash timer and stop the check, so the
					// puzzle cannot finish.
					if (m_cData.m_mode == 5) {
						m_isColorMatch = false;
						for (j = 0; j < m_hHole; j++)
							for (i = 0; i < m_wHole; i++) {
								if (m_aaaStateHole[j][i][0] < -1)
									continue;
								if (j < m_hHole - 1 && m_aaaStateHole[j + 1][i][0] >= -1 && m_aaaStateHole[j][i][2] != m_aaaStateHole[j + 1][i][2] && m_aIdxSquareBmp[m_aaaStateHole[j][i][2]] == m_aIdxSquareBmp[m_aaaStateHole[j + 1][i][2]]) {
									m_isColorMatch = true;
									j = m_hHole;
									ctimeFlashColorMatch.Set();
									break;
								}
								if (i < m_wHole - 1 && m_aaaStateHole[j][i + 1][0] >= -1 && m_aaaStateHole[j][i][2] != m_aaaStateHole[j][i + 1][2] && m_aIdxSquareBmp[m_aaaStateHole[j][i][2]] == m_aIdxSquareBmp[m_aaaStateHole[j][i + 1][2]]) {
									m_isColorMatch = true;
									j = m_hHole;
									ctimeFlashColorMatch.Set();
									break;
								}
							}
						if (m_isColorMatch)
							return;
					}
					// No piece out of place: solved.
					if (m_idxLastSquare < 0) {
						m_flagNext = 9999;
						return;
					}
				} else {
					// Mode 7: each cell must be inside the hole and the shape, and a cell with
					// data k above 0 needs a half of orientation k-1; data 0 accepts any cell.
					for (i = 0; i < m_cData.m_cntSquare; i++) {
						int bDo = 1;
						for (j = 0; j < m_aCntChild[i]; j++) {
							x = m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0];
							y = m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1];
							int nn = 0;
							if (y < 0 || y >= m_cData.m_hFinal) {
								nn = 1;
							} else if (x < 0 || x >= m_cData.m_wFinal) {
								nn = 1;
							} else if (m_cData.m_aaData[y][x] < 0) {
								nn = 1;
							} else if (m_cData.m_aaData[y][x] > 0) {
								if (m_cData.m_aaData[y][x] - 1 != m_aaaSquare[i][j][2]) {
									nn = 1;
								}
							}
							if (nn != 0) {
								bDo = 0;
								if (m_idxLastSquare < 0)
									m_idxLastSquare = i;
								else if (m_idxLastSquare != i && m_idxLastSquare != 99)
									m_idxLastSquare = 99;
							}
						}
						if (bDo != 0) {
							for (j = 0; j < m_aCntChild[i]; j++) {
								y = m_aPtSquare[i].y - m_ptHole.y + m_aaaSquare[i][j][1] - m_aaaSquare[i][0][1];
								x = m_aPtSquare[i].x - m_ptHole.x + m_aaaSquare[i][j][0] - m_aaaSquare[i][0][0];
								if (m_aaaStateHole[y][x][0] == -2)
									m_aaaStateHole[y][x][0] = m_aaaSquare[i][j][2];
								else
									m_aaaStateHole[y][x][1] = m_aaaSquare[i][j][2];
								m_aaaStateHole[y][x][2] = i;
							}
						}
					}
					// Several pieces out of place: nothing more to do until the next drop.
					if (m_idxLastSquare == 99)
						return;
					if (m_idxLastSquare == -1) {
						m_flagNext = 9999;
						return;
					}
				}
				// A single out-of-place piece: look for a spot where it fits and, if one exists,
				// move it there automatically.
				if (m_isColorMatch) return;
				if (m_idxLastSquare < 0) {
					m_flagNext = 9999;
					return;
				}
				if (m_idxLastSquare < m_cData.m_cntSquare) {
					i = m_idxLastSquare;
					for (y = 0; y < m_hHole; y++) {
						for (x = 0; x < m_wHole; x++) {
							// Candidate spots for cell 0 are empty cells or cells holding one half
							// with the other slot free.
							if (m_aaaStateHole[y][x][0] != -2 && (m_aaaStateHole[y][x][0] < 0 || m_aaaStateHole[y][x][1] != -2))
								continue;
							// Each cell must land inside the hole, off outside cells and
							// whole-cell fills, in a cell whose second slot is free, and as the
							// complementary half when the cell already holds one (sum 1 or 5).
							for (j = 0; j < m_aCntChild[i]; j++) {
								int xx = m_aaaSquare[i][j][0] + x - m_aaaSquare[i][0][0];
								int yy = m_aaaSquare[i][j][1] + y - m_aaaSquare[i][0][1];
								if (yy < 0 || yy >= m_hHole) {
									break;
								}
								if (xx < 0 || xx >= m_wHole) {
									break;
								}
								if (m_aaaStateHole[yy][xx][0] == -3) {
									break;
								}
								if (m_aaaStateHole[yy][xx][0] == -1) {
									break;
								}
								if (m_aaaStateHole[yy][xx][1] >= -1) {
									break;
								}
								if (m_aaaStateHole[yy][xx][0] >= 0) {
									if (m_aaaSquare[i][j][2] == -1)
										break;
									if (m_aaaSquare[i][j][2] + m_aaaStateHole[yy][xx][0] != 1 && m_aaaSquare[i][j][2] + m_aaaStateHole[yy][xx][0] != 5)
										break;
								}
								// Mode 5 also refuses a spot next to a placed piece of the same
								// colour.
								if (m_cData.m_mode != 5) {
									continue;
								}
								if (yy > 0 && m_aaaStateHole[yy - 1][xx][2] > -1 && m_aIdxSquareBmp[m_aaaStateHole[yy - 1][xx][2]] == m_aIdxSquareBmp[i])
									break;
								if (xx > 0 && m_aaaStateHole[yy][xx - 1][2] > -1 && m_aIdxSquareBmp[m_aaaStateHole[yy][xx - 1][2]] == m_aIdxSquareBmp[i])
									break;
								if (yy + 1 < m_hHole && m_aaaStateHole[yy + 1][xx][2] > -1 && m_aIdxSquareBmp[m_aaaStateHole[yy + 1][xx][2]] == m_aIdxSquareBmp[i])
									break;
								if (xx + 1 < m_wHole && m_aaaStateHole[yy][xx + 1][2] > -1 && m_aIdxSquareBmp[m_aaaStateHole[yy][xx + 1][2]] == m_aIdxSquareBmp[i])
									break;
							}
							// Fit found: remember start and target, centre the grip on cell 0 and
							// enter state 9000.
							if (j >= m_aCntChild[i]) {
								m_ptLastSquareMatch.x = m_ptHole.x + x;
								m_ptLastSquareMatch.y = m_ptHole.y + y;
								m_ptLastSquareStart.x = m_aPtSquare[i].x;
								m_ptLastSquareStart.y = m_aPtSquare[i].y;
								m_ptSelectSquareLT.x = -m_spaceSquare2;
								m_ptSelectSquareLT.y = -m_spaceSquare2;
								m_flagNext = 9000;
								return;
							}
						}
					}
					// No fit: leave the board as it is.
					return;
				}
			}
		}
	}
	
	/**
	 * Draws the highlight of a piece with cell 0 at pixel (x0, y0): a mask bitmap for each cell,
	 * then outline segments on every side no other cell of the piece covers, plus the diagonal of
	 * half cells.
	 */
	public void PaintSquare(int n,int x0,int y0)
	{
		int j;
		int[] aEdged=new int[6];
		for (j=0; j<m_aCntChild[n]; j++)
			if (m_aaaSquare[n][j][2]<0)
			{
				CGV.cv.drawBitmap(m_aBmpSquare[13],(m_aaaSquare[n][j][0]-m_aaaSquare[n][0][0])*m_spaceSquare+x0,(m_aaaSquare[n][j][1]-m_aaaSquare[n][0][1])*m_spaceSquare+y0,null);
			}
			else
				CGV.cv.drawBitmap(m_aBmpSquare[66+m_aaaSquare[n][j][2]],(m_aaaSquare[n][j][0]-m_aaaSquare[n][0][0])*m_spaceSquare+x0,(m_aaaSquare[n][j][1]-m_aaaSquare[n][0][1])*m_spaceSquare+y0,null);
		// aEdged marks parts not to draw: 0 top, 1 left, 2 bottom, 3 right, 4 and 5 the two
		// diagonals, which stay off unless a half cell needs one.
		for (j=0; j<m_aCntChild[n]; j++)
		{
			aEdged[0]=0;aEdged[1]=0;aEdged[2]=0;aEdged[3]=0;aEdged[4]=1;aEdged[5]=1;
			for (int i=0; i<m_aCntChild[n]; i++)
			{
				if (i==j) continue;
				// A neighbour hides the shared side when it fills that side: above, a whole cell
				// or orientation 0 or 3; left, whole or 1 or 3; below, whole or 1 or 2; right,
				// whole or 0 or 2.
				if (aEdged[0]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1]-1)
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==0||m_aaaSquare[n][i][2]==3)
						aEdged[0]=1;
				if (aEdged[1]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]-1&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==1||m_aaaSquare[n][i][2]==3)
						aEdged[1]=1;
				if (aEdged[2]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1]+1)
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==1||m_aaaSquare[n][i][2]==2)
						aEdged[2]=1;
				if (aEdged[3]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]+1&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==0||m_aaaSquare[n][i][2]==2)
						aEdged[3]=1;
			}
			// A half cell draws no side where it is cut away and draws its own diagonal: 0 and 1
			// use diagonal 4, 2 and 3 use diagonal 5.
			if (m_aaaSquare[n][j][2]>=0)
				switch(m_aaaSquare[n][j][2])
				{
				case 0:
					aEdged[0]=1;
					aEdged[3]=1;
					aEdged[4]=0;
					break;
				case 1:
					aEdged[1]=1;
					aEdged[2]=1;
					aEdged[4]=0;
					break;
				case 2:
					aEdged[2]=1;
					aEdged[3]=1;
					aEdged[5]=0;
					break;
				case 3:
					aEdged[0]=1;
					aEdged[1]=1;
					aEdged[5]=0;
					break;
				}
			// Mode 7: two cells of the piece at one position form a whole square, so neither draws
			// a diagonal.
			if (m_cData.m_mode==7)
			{
				for (int i=0; i<m_aCntChild[n]; i++)
				{
					if (i==j) continue;
					if (m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					{
						aEdged[4]=1;
						aEdged[5]=1;
					}
				}
			}
			// Outline bitmaps are drawn 2 pixels up and left of the cell's corner.
			for (int i=0; i<6; i++)
				if (aEdged[i]==0)
					CGV.cv.drawBitmap(m_aBmpSquareF[i],(m_aaaSquare[n][j][0]-m_aaaSquare[n][0][0])*m_spaceSquare+x0-2,(m_aaaSquare[n][j][1]-m_aaaSquare[n][0][1])*m_spaceSquare+y0-2,null);
		}
	}
	
	/**
	 * Draws a piece in its colour with its box corner at pixel (x0, y0), using the same outline
	 * rules as PaintSquare.
	 */
	public void PaintSquare0(int n,int x0,int y0)
	{
		int x,y;
		x=aPtBlockLT[n].x;
		y=aPtBlockLT[n].y;
		int j;
		// Whole cells use bitmap m_aIdxSquareBmp[n], halves 14 + colour*4 + orientation; e.g.
		// colour 2 with orientation 3 gives 25.
		for (j=0; j<m_aCntChild[n]; j++)
			if (m_aaaSquare[n][j][2]<0)
			{
				CGV.cv.drawBitmap(m_aBmpSquare[m_aIdxSquareBmp[n]],(m_aaaSquare[n][j][0]-x)*m_spaceSquare+x0,(m_aaaSquare[n][j][1]-y)*m_spaceSquare+y0,null);
			}
			else
				CGV.cv.drawBitmap(m_aBmpSquare[14+m_aIdxSquareBmp[n]*4+m_aaaSquare[n][j][2]],(m_aaaSquare[n][j][0]-x)*m_spaceSquare+x0,(m_aaaSquare[n][j][1]-y)*m_spaceSquare+y0,null);
		// Outlines follow PaintSquare's neighbour and half-cell rules, with offsets taken from the
		// box corner instead of cell 0.
		int[] aEdged=new int[6];
		for (j=0; j<m_aCntChild[n]; j++)
		{
			aEdged[0]=0;aEdged[1]=0;aEdged[2]=0;aEdged[3]=0;aEdged[4]=1;aEdged[5]=1;
			for (int i=0; i<m_aCntChild[n]; i++)
			{
				if (i==j) continue;
				if (aEdged[0]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1]-1)
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==0||m_aaaSquare[n][i][2]==3)
						aEdged[0]=1;
				if (aEdged[1]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]-1&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==1||m_aaaSquare[n][i][2]==3)
						aEdged[1]=1;
				if (aEdged[2]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1]+1)
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==1||m_aaaSquare[n][i][2]==2)
						aEdged[2]=1;
				if (aEdged[3]==0&&m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]+1&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					if (m_aaaSquare[n][i][2]==-1||m_aaaSquare[n][i][2]==0||m_aaaSquare[n][i][2]==2)
						aEdged[3]=1;
			}
			if (m_aaaSquare[n][j][2]>=0)
				switch(m_aaaSquare[n][j][2])
				{
				case 0:
					aEdged[0]=1;
					aEdged[3]=1;
					aEdged[4]=0;
					break;
				case 1:
					aEdged[1]=1;
					aEdged[2]=1;
					aEdged[4]=0;
					break;
				case 2:
					aEdged[2]=1;
					aEdged[3]=1;
					aEdged[5]=0;
					break;
				case 3:
					aEdged[0]=1;
					aEdged[1]=1;
					aEdged[5]=0;
					break;
				}
			if (m_cData.m_mode==7)
			{
				for (int i=0; i<m_aCntChild[n]; i++)
				{
					if (i==j) continue;
					if (m_aaaSquare[n][i][0]==m_aaaSquare[n][j][0]&&m_aaaSquare[n][i][1]==m_aaaSquare[n][j][1])
					{
						aEdged[4]=1;
						aEdged[5]=1;
					}
				}
			}
			for (int i=0; i<6; i++)
				if (aEdged[i]==0)
					CGV.cv.drawBitmap(m_aBmpSquareF[i],(m_aaaSquare[n][j][0]-x)*m_spaceSquare+x0-2,(m_aaaSquare[n][j][1]-y)*m_spaceSquare+y0-2,null);
		}
	}

}
