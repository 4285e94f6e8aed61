/*
 * Runs one pipe-drawing puzzle screen on a grid of up to 10 rows by 8 columns. SetData builds a
 * seeded board from CGameData015, the player drags out from a water's pipe to extend or trim it,
 * and the board is solved when every water reaches its end and every playable cell is covered.
 * Per-cell state lives in m_aaaData, and every change goes through UpdateData, which calls
 * CheckFinish to re-trace each water from its start, rebuild the aCWater paths and refresh the
 * overlays. OnMessage turns touch messages into pipe edits, and SaveData/LoadData keep a 100-step
 * undo/redo ring. OnPaint drives the flag timer that moves flag 1 on to play (100) and success
 * (10000) on to 10001, and GetWaterBmp maps a cell's entry side, exit side and water to one of the
 * preloaded bitmaps.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain015 extends CGameMainBase {
	/**
	 * Field initializers run before this body, including abmp and the grid arrays declared below,
	 * so those arrays already exist here. maxFloor comes before the arrays in text order, which is
	 * why they get 10 rows.
	 */
	public CGameMain015() {
		m_picBack.SetBmp(R.drawable.back_load);
		// Each color c owns a block of 20 slots starting at c*20: start frames at +0..+4, end
		// frames at +5..+8 and pipe frames at +9..+18. For example, p3move2 lands at 3*20+11 = 71.
		abmp[0] = ImageHW.GetBmp(R.drawable.p0start0);
		abmp[1] = ImageHW.GetBmp(R.drawable.p0start1);
		abmp[2] = ImageHW.GetBmp(R.drawable.p0start2);
		abmp[3] = ImageHW.GetBmp(R.drawable.p0start3);
		abmp[4] = ImageHW.GetBmp(R.drawable.p0start4);
		abmp[5] = ImageHW.GetBmp(R.drawable.p0end0);
		abmp[6] = ImageHW.GetBmp(R.drawable.p0end1);
		abmp[7] = ImageHW.GetBmp(R.drawable.p0end2);
		abmp[8] = ImageHW.GetBmp(R.drawable.p0end3);
		abmp[9] = ImageHW.GetBmp(R.drawable.p0move0);
		abmp[10] = ImageHW.GetBmp(R.drawable.p0move1);
		abmp[11] = ImageHW.GetBmp(R.drawable.p0move2);
		abmp[12] = ImageHW.GetBmp(R.drawable.p0move3);
		abmp[13] = ImageHW.GetBmp(R.drawable.p0move4);
		abmp[14] = ImageHW.GetBmp(R.drawable.p0move5);
		abmp[15] = ImageHW.GetBmp(R.drawable.p0move6);
		abmp[16] = ImageHW.GetBmp(R.drawable.p0move7);
		abmp[17] = ImageHW.GetBmp(R.drawable.p0move8);
		abmp[18] = ImageHW.GetBmp(R.drawable.p0move9);
		abmp[20] = ImageHW.GetBmp(R.drawable.p1start0);
		abmp[21] = ImageHW.GetBmp(R.drawable.p1start1);
		abmp[22] = ImageHW.GetBmp(R.drawable.p1start2);
		abmp[23] = ImageHW.GetBmp(R.drawable.p1start3);
		abmp[24] = ImageHW.GetBmp(R.drawable.p1start4);
		abmp[25] = ImageHW.GetBmp(R.drawable.p1end0);
		abmp[26] = ImageHW.GetBmp(R.drawable.p1end1);
		abmp[27] = ImageHW.GetBmp(R.drawable.p1end2);
		abmp[28] = ImageHW.GetBmp(R.drawable.p1end3);
		abmp[29] = ImageHW.GetBmp(R.drawable.p1move0);
		abmp[30] = ImageHW.GetBmp(R.drawable.p1move1);
		abmp[31] = ImageHW.GetBmp(R.drawable.p1move2);
		abmp[32] = ImageHW.GetBmp(R.drawable.p1move3);
		abmp[33] = ImageHW.GetBmp(R.drawable.p1move4);
		abmp[34] = ImageHW.GetBmp(R.drawable.p1move5);
		abmp[35] = ImageHW.GetBmp(R.drawable.p1move6);
		abmp[36] = ImageHW.GetBmp(R.drawable.p1move7);
		abmp[37] = ImageHW.GetBmp(R.drawable.p1move8);
		abmp[38] = ImageHW.GetBmp(R.drawable.p1move9);
		abmp[40] = ImageHW.GetBmp(R.drawable.p2start0);
		abmp[41] = ImageHW.GetBmp(R.drawable.p2start1);
		abmp[42] = ImageHW.GetBmp(R.drawable.p2start2);
		abmp[43] = ImageHW.GetBmp(R.drawable.p2start3);
		abmp[44] = ImageHW.GetBmp(R.drawable.p2start4);
		abmp[45] = ImageHW.GetBmp(R.drawable.p2end0);
		abmp[46] = ImageHW.GetBmp(R.drawable.p2end1);
		abmp[47] = ImageHW.GetBmp(R.drawable.p2end2);
		abmp[48] = ImageHW.GetBmp(R.drawable.p2end3);
		abmp[49] = ImageHW.GetBmp(R.drawable.p2move0);
		abmp[50] = ImageHW.GetBmp(R.drawable.p2move1);
		abmp[51] = ImageHW.GetBmp(R.drawable.p2move2);
		abmp[52] = ImageHW.GetBmp(R.drawable.p2move3);
		abmp[53] = ImageHW.GetBmp(R.drawable.p2move4);
		abmp[54] = ImageHW.GetBmp(R.drawable.p2move5);
		abmp[55] = ImageHW.GetBmp(R.drawable.p2move6);
		abmp[56] = ImageHW.GetBmp(R.drawable.p2move7);
		abmp[57] = ImageHW.GetBmp(R.drawable.p2move8);
		abmp[58] = ImageHW.GetBmp(R.drawable.p2move9);
		abmp[60] = ImageHW.GetBmp(R.drawable.p3start0);
		abmp[61] = ImageHW.GetBmp(R.drawable.p3start1);
		abmp[62] = ImageHW.GetBmp(R.drawable.p3start2);
		abmp[63] = ImageHW.GetBmp(R.drawable.p3start3);
		abmp[64] = ImageHW.GetBmp(R.drawable.p3start4);
		abmp[65] = ImageHW.GetBmp(R.drawable.p3end0);
		abmp[66] = ImageHW.GetBmp(R.drawable.p3end1);
		abmp[67] = ImageHW.GetBmp(R.drawable.p3end2);
		abmp[68] = ImageHW.GetBmp(R.drawable.p3end3);
		abmp[69] = ImageHW.GetBmp(R.drawable.p3move0);
		abmp[70] = ImageHW.GetBmp(R.drawable.p3move1);
		abmp[71] = ImageHW.GetBmp(R.drawable.p3move2);
		abmp[72] = ImageHW.GetBmp(R.drawable.p3move3);
		abmp[73] = ImageHW.GetBmp(R.drawable.p3move4);
		abmp[74] = ImageHW.GetBmp(R.drawable.p3move5);
		abmp[75] = ImageHW.GetBmp(R.drawable.p3move6);
		abmp[76] = ImageHW.GetBmp(R.drawable.p3move7);
		abmp[77] = ImageHW.GetBmp(R.drawable.p3move8);
		abmp[78] = ImageHW.GetBmp(R.drawable.p3move9);
		abmp[80] = ImageHW.GetBmp(R.drawable.p4start0);
		abmp[81] = ImageHW.GetBmp(R.drawable.p4start1);
		abmp[82] = ImageHW.GetBmp(R.drawable.p4start2);
		abmp[83] = ImageHW.GetBmp(R.drawable.p4start3);
		abmp[84] = ImageHW.GetBmp(R.drawable.p4start4);
		abmp[85] = ImageHW.GetBmp(R.drawable.p4end0);
		abmp[86] = ImageHW.GetBmp(R.drawable.p4end1);
		abmp[87] = ImageHW.GetBmp(R.drawable.p4end2);
		abmp[88] = ImageHW.GetBmp(R.drawable.p4end3);
		abmp[89] = ImageHW.GetBmp(R.drawable.p4move0);
		abmp[90] = ImageHW.GetBmp(R.drawable.p4move1);
		abmp[91] = ImageHW.GetBmp(R.drawable.p4move2);
		abmp[92] = ImageHW.GetBmp(R.drawable.p4move3);
		abmp[93] = ImageHW.GetBmp(R.drawable.p4move4);
		abmp[94] = ImageHW.GetBmp(R.drawable.p4move5);
		abmp[95] = ImageHW.GetBmp(R.drawable.p4move6);
		abmp[96] = ImageHW.GetBmp(R.drawable.p4move7);
		abmp[97] = ImageHW.GetBmp(R.drawable.p4move8);
		abmp[98] = ImageHW.GetBmp(R.drawable.p4move9);
		abmp[100] = ImageHW.GetBmp(R.drawable.p5start0);
		abmp[101] = ImageHW.GetBmp(R.drawable.p5start1);
		abmp[102] = ImageHW.GetBmp(R.drawable.p5start2);
		abmp[103] = ImageHW.GetBmp(R.drawable.p5start3);
		abmp[104] = ImageHW.GetBmp(R.drawable.p5start4);
		abmp[105] = ImageHW.GetBmp(R.drawable.p5end0);
		abmp[106] = ImageHW.GetBmp(R.drawable.p5end1);
		abmp[107] = ImageHW.GetBmp(R.drawable.p5end2);
		abmp[108] = ImageHW.GetBmp(R.drawable.p5end3);
		abmp[109] = ImageHW.GetBmp(R.drawable.p5move0);
		abmp[110] = ImageHW.GetBmp(R.drawable.p5move1);
		abmp[111] = ImageHW.GetBmp(R.drawable.p5move2);
		abmp[112] = ImageHW.GetBmp(R.drawable.p5move3);
		abmp[113] = ImageHW.GetBmp(R.drawable.p5move4);
		abmp[114] = ImageHW.GetBmp(R.drawable.p5move5);
		abmp[115] = ImageHW.GetBmp(R.drawable.p5move6);
		abmp[116] = ImageHW.GetBmp(R.drawable.p5move7);
		abmp[117] = ImageHW.GetBmp(R.drawable.p5move8);
		abmp[118] = ImageHW.GetBmp(R.drawable.p5move9);
		abmp[120] = ImageHW.GetBmp(R.drawable.p6start0);
		abmp[121] = ImageHW.GetBmp(R.drawable.p6start1);
		abmp[122] = ImageHW.GetBmp(R.drawable.p6start2);
		abmp[123] = ImageHW.GetBmp(R.drawable.p6start3);
		abmp[124] = ImageHW.GetBmp(R.drawable.p6start4);
		abmp[125] = ImageHW.GetBmp(R.drawable.p6end0);
		abmp[126] = ImageHW.GetBmp(R.drawable.p6end1);
		abmp[127] = ImageHW.GetBmp(R.drawable.p6end2);
		abmp[128] = ImageHW.GetBmp(R.drawable.p6end3);
		abmp[129] = ImageHW.GetBmp(R.drawable.p6move0);
		abmp[130] = ImageHW.GetBmp(R.drawable.p6move1);
		abmp[131] = ImageHW.GetBmp(R.drawable.p6move2);
		abmp[132] = ImageHW.GetBmp(R.drawable.p6move3);
		abmp[133] = ImageHW.GetBmp(R.drawable.p6move4);
		abmp[134] = ImageHW.GetBmp(R.drawable.p6move5);
		abmp[135] = ImageHW.GetBmp(R.drawable.p6move6);
		abmp[136] = ImageHW.GetBmp(R.drawable.p6move7);
		abmp[137] = ImageHW.GetBmp(R.drawable.p6move8);
		abmp[138] = ImageHW.GetBmp(R.drawable.p6move9);
		abmp[140] = ImageHW.GetBmp(R.drawable.p7start0);
		abmp[141] = ImageHW.GetBmp(R.drawable.p7start1);
		abmp[142] = ImageHW.GetBmp(R.drawable.p7start2);
		abmp[143] = ImageHW.GetBmp(R.drawable.p7start3);
		abmp[144] = ImageHW.GetBmp(R.drawable.p7start4);
		abmp[145] = ImageHW.GetBmp(R.drawable.p7end0);
		abmp[146] = ImageHW.GetBmp(R.drawable.p7end1);
		abmp[147] = ImageHW.GetBmp(R.drawable.p7end2);
		abmp[148] = ImageHW.GetBmp(R.drawable.p7end3);
		abmp[149] = ImageHW.GetBmp(R.drawable.p7move0);
		abmp[150] = ImageHW.GetBmp(R.drawable.p7move1);
		abmp[151] = ImageHW.GetBmp(R.drawable.p7move2);
		abmp[152] = ImageHW.GetBmp(R.drawable.p7move3);
		abmp[153] = ImageHW.GetBmp(R.drawable.p7move4);
		abmp[154] = ImageHW.GetBmp(R.drawable.p7move5);
		abmp[155] = ImageHW.GetBmp(R.drawable.p7move6);
		abmp[156] = ImageHW.GetBmp(R.drawable.p7move7);
		abmp[157] = ImageHW.GetBmp(R.drawable.p7move8);
		abmp[158] = ImageHW.GetBmp(R.drawable.p7move9);
		abmp[160] = ImageHW.GetBmp(R.drawable.p8start0);
		abmp[161] = ImageHW.GetBmp(R.drawable.p8start1);
		abmp[162] = ImageHW.GetBmp(R.drawable.p8start2);
		abmp[163] = ImageHW.GetBmp(R.drawable.p8start3);
		abmp[164] = ImageHW.GetBmp(R.drawable.p8start4);
		abmp[165] = ImageHW.GetBmp(R.drawable.p8end0);
		abmp[166] = ImageHW.GetBmp(R.drawable.p8end1);
		abmp[167] = ImageHW.GetBmp(R.drawable.p8end2);
		abmp[168] = ImageHW.GetBmp(R.drawable.p8end3);
		abmp[169] = ImageHW.GetBmp(R.drawable.p8move0);
		abmp[170] = ImageHW.GetBmp(R.drawable.p8move1);
		abmp[171] = ImageHW.GetBmp(R.drawable.p8move2);
		abmp[172] = ImageHW.GetBmp(R.drawable.p8move3);
		abmp[173] = ImageHW.GetBmp(R.drawable.p8move4);
		abmp[174] = ImageHW.GetBmp(R.drawable.p8move5);
		abmp[175] = ImageHW.GetBmp(R.drawable.p8move6);
		abmp[176] = ImageHW.GetBmp(R.drawable.p8move7);
		abmp[177] = ImageHW.GetBmp(R.drawable.p8move8);
		abmp[178] = ImageHW.GetBmp(R.drawable.p8move9);
		abmp[180] = ImageHW.GetBmp(R.drawable.p9start0);
		abmp[181] = ImageHW.GetBmp(R.drawable.p9start1);
		abmp[182] = ImageHW.GetBmp(R.drawable.p9start2);
		abmp[183] = ImageHW.GetBmp(R.drawable.p9start3);
		abmp[184] = ImageHW.GetBmp(R.drawable.p9start4);
		abmp[185] = ImageHW.GetBmp(R.drawable.p9end0);
		abmp[186] = ImageHW.GetBmp(R.drawable.p9end1);
		abmp[187] = ImageHW.GetBmp(R.drawable.p9end2);
		abmp[188] = ImageHW.GetBmp(R.drawable.p9end3);
		abmp[189] = ImageHW.GetBmp(R.drawable.p9move0);
		abmp[190] = ImageHW.GetBmp(R.drawable.p9move1);
		abmp[191] = ImageHW.GetBmp(R.drawable.p9move2);
		abmp[192] = ImageHW.GetBmp(R.drawable.p9move3);
		abmp[193] = ImageHW.GetBmp(R.drawable.p9move4);
		abmp[194] = ImageHW.GetBmp(R.drawable.p9move5);
		abmp[195] = ImageHW.GetBmp(R.drawable.p9move6);
		abmp[196] = ImageHW.GetBmp(R.drawable.p9move7);
		abmp[197] = ImageHW.GetBmp(R.drawable.p9move8);
		abmp[198] = ImageHW.GetBmp(R.drawable.p9move9);
		// The pf block at 200 is color 10, which GetWaterBmp never remaps, so UpdateData uses it
		// for highlight overlays.
		abmp[200] = ImageHW.GetBmp(R.drawable.pfstart0);
		abmp[201] = ImageHW.GetBmp(R.drawable.pfstart1);
		abmp[202] = ImageHW.GetBmp(R.drawable.pfstart2);
		abmp[203] = ImageHW.GetBmp(R.drawable.pfstart3);
		abmp[204] = ImageHW.GetBmp(R.drawable.pfstart4);
		abmp[205] = ImageHW.GetBmp(R.drawable.pfend0);
		abmp[206] = ImageHW.GetBmp(R.drawable.pfend1);
		abmp[207] = ImageHW.GetBmp(R.drawable.pfend2);
		abmp[208] = ImageHW.GetBmp(R.drawable.pfend3);
		abmp[209] = ImageHW.GetBmp(R.drawable.pfmove0);
		abmp[210] = ImageHW.GetBmp(R.drawable.pfmove1);
		abmp[211] = ImageHW.GetBmp(R.drawable.pfmove2);
		abmp[212] = ImageHW.GetBmp(R.drawable.pfmove3);
		abmp[213] = ImageHW.GetBmp(R.drawable.pfmove4);
		abmp[214] = ImageHW.GetBmp(R.drawable.pfmove5);
		abmp[215] = ImageHW.GetBmp(R.drawable.pfmove6);
		abmp[216] = ImageHW.GetBmp(R.drawable.pfmove7);
		abmp[217] = ImageHW.GetBmp(R.drawable.pfmove8);
		abmp[218] = ImageHW.GetBmp(R.drawable.pfmove9);
		// Slot 219 is drawn for an end cell that no pipe has reached, that is, when GetWaterBmp
		// gets an entry side outside 0..4 and an exit of 4.
		abmp[219] = ImageHW.GetBmp(R.drawable.pbend_2);
		int j;
		for (j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				// Each cell stacks a background, a pipe picture, an arrow picture and a hidden
				// button. The -1 pictures start blank and get their bitmaps later through
				// m_bmpArea.
				m_aaPicBack[j][i] = new CUiPic(R.drawable.square_light);
				// This position is provisional; SetData moves every enabled cell so that the used
				// area is centered.
				Add(m_aaPicBack[j][i], i * 60 + 0, j * 60 + 60);
				m_aaPicPlum[j][i] = new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicPlum[j][i], 0, 0);
				m_aaPicArrow[j][i] = new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicArrow[j][i], 0, 0);
				m_aaPicArrow[j][i].m_isActive = false;
				m_aaBtnPlum[j][i] = new CUiButton(R.drawable.square_light,
						R.drawable.square_light, R.drawable.square_light, false,
						false);
				m_aaBtnPlum[j][i].m_isShow = false;
				m_aaPicBack[j][i].Add(m_aaBtnPlum[j][i], 0, 0);
			}
		}
		Add(m_emp_all, 0, 0);
		Add(m_cTitle, 89, 5);
		Add(btnPre, 2, 5);
		Add(btnNext, 392, 5);
		for (j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				// Each cell gets two overlay effects. Layer 0 shows the dragged water or the water
				// heads, and layer 1 flashes cells left uncovered. UpdateData hides both on each
				// pass and swaps in their bitmaps through _aBmp[0].
				m_aaaeffSquare[j][i][0] = new CUiEffect();
				m_aaPicBack[j][i].Add(m_aaaeffSquare[j][i][0], 0, 0);
				m_aaaeffSquare[j][i][0].SetFlash(1, 0, 900000000,
						abmp[200], 900000.0F, 0, 0, 0, 0, 0, 160, 0, 0, 1.0F, 1.0F, 1.0F,
						1.0F);
				m_aaaeffSquare[j][i][1] = new CUiEffect();
				m_aaPicBack[j][i].Add(m_aaaeffSquare[j][i][1], 0, 0);
				m_aaaeffSquare[j][i][1].SetFlash(1, 0, 900000000,
						abmp[200], 900000.0F, 0, 0, 0, 0, 0, 160, 0, 0, 1.0F, 1.0F, 1.0F,
						1.0F);
			}
		}
		// Ten waters cover the largest counts SetData requests: mode 3 asks for 9 + Rand(2), and
		// the default case asks for at most 8*10/10 + 2 = 10.
		for (j = 0; j < 10; j++){
			aCWater[j] = new CWater();
		}
		// Arrow bitmaps are indexed by direction, as in CheckFinish: 0 up, 1 left, 2 down, 3
		// right.
		abmpArrow[0] = ImageHW.GetBmp(R.drawable.arrow0_2);
		abmpArrow[1] = ImageHW.GetBmp(R.drawable.arrow1_2);
		abmpArrow[2] = ImageHW.GetBmp(R.drawable.arrow2_2);
		abmpArrow[3] = ImageHW.GetBmp(R.drawable.arrow3_2);
	}

	/**
	 * Holds the traced path of one water, rebuilt by CheckFinish from its start cell. The 88 slots
	 * exceed the grid's 80 cells, so even a path that fills the whole board fits.
	 */
	public class CWater {
		Point[] aptLink = new Point[88];
		int cntLink = 0;
		Point ptLast = new Point();

		public CWater() {
			for (int i = 0; i < aptLink.length; i++) {
				aptLink[i] = new Point();
			}
		}
	}

	/**
	 * maxFloor is the row count. m_wArea, m_hArea and m_cntColor are the size and water count
	 * requested from the generator; m_cntColor is then replaced by the count the generator
	 * reports.
	 */
	int maxFloor = 10, m_cntColor, m_wArea, m_hArea;
	CGameData015 m_cData = new CGameData015();
	CUiButton m_aaBtnPlum[][] = new CUiButton[maxFloor][8];
	CUiPic[][] m_aaPicBack = new CUiPic[maxFloor][8];
	CUiPic[][] m_aaPicPlum = new CUiPic[maxFloor][8];
	CUiPic[][] m_aaPicArrow = new CUiPic[maxFloor][8];
	/**
	 * Per cell: [0] entry side, [1] exit side, [2] owning water, [3] index along that water's
	 * traced path, [4] forced direction of an arrow cell. Sides are 0 up, 1 left, 2 down and 3
	 * right, while 4 marks a start in [0] or an end in [1]. A value of -1 means none, and -2 marks
	 * a cell outside the board.
	 */
	int m_aaaData[][][] = new int[maxFloor][8][5];
	/**
	 * Reference copy that SaveData compares against. Starting a drag copies the live data here, so
	 * a whole drag becomes one undo step.
	 */
	int m_aaaData0[][][] = new int[maxFloor][8][5];
	CUiEffect[][][] m_aaaeffSquare = new CUiEffect[maxFloor][8][2];
	Bitmap bmpSquare = ImageHW.GetBmp(R.drawable.square_flah);
	CWater[] aCWater = new CWater[10];
	Bitmap[] abmpArrow = new Bitmap[4];
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,
			R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton btnNext = new CUiButton(R.drawable.btn_next0, 
			R.drawable.btn_next1, R.drawable.btn_next2, false, false);
	final int MAX_SAVE = 100;
	/**
	 * Undo ring of 100 snapshots of the whole grid; the slot is the history index modulo MAX_SAVE.
	 */
	int m_aaaaSave[][][][] = new int[MAX_SAVE][maxFloor][8][5];
	/**
	 * m_nSavePre and m_nSaveNext bound the reachable history indexes, and m_nSaveUse is the index
	 * currently shown.
	 */
	int m_nSaveNext = 0, m_nSavePre = 0, m_nSaveUse = 0;
	Point m_ptLeftTop = new Point();
	int ar[] = new int[4];
	/**
	 * Set by CheckFinish when some playable cell belongs to no traced path.
	 */
	boolean isNoUse = false;
	int m_timePlayPre = -1;
	/**
	 * Index of the water being dragged, or -1 when no drag is active.
	 */
	int nWaterTouch = -1;
	/**
	 * Last grid cell accepted into the drag, as column and row; set to -1,-1 between drags.
	 */
	Point ptTouchPre = new Point();
	/**
	 * Asks UpdateData to highlight the last cell of every water. It is set when a press lands on a
	 * cell that no water owns.
	 */
	boolean isNeedFlashSquare = false;

	/**
	 * Builds the board in two passes. The first call only runs the base setup and returns false.
	 * The next call, with flag 10, builds the board, sets the flag to 20 and returns false; every
	 * call after that returns true.
	 */
	@Override
	public boolean SetData() {
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			super.SetData();
			return false;
		}
		if (m_flagDataRun != 10)
			return true;
		ar[0] = 0;
		ar[1] = 1;
		ar[2] = 6;
		ar[3] = 7;
		m_emp_all.SetEnable(false);
		// The level index within the mode seeds the generator, so mode 1 level 3 always uses seed
		// 10003 and the same board comes back each time.
		int lv = CGV.levelSelect / CGameMain.m_cntGame;
		m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
		int i, j, n;
		// These draws advance the seeded sequence, so adding or removing Rand calls anywhere
		// before GetData changes every board generated after them.
		for (i = 0; i < 4; i++) {
			aCWater[i].cntLink = 0;
			n = m_cData.Rand(4);
			if (n != i) {
				int k = ar[i];
				ar[i] = ar[n];
				ar[n] = k;
			}
		}
		// Width, height and color count grow with the level. For mode 0, lv 0 gives a 5 by 4 area
		// with 3 colors, lv 3 gives 8 by 7, and from lv 5 on the area is 8 by 10. The default case
		// picks 7 or 8 columns and 8 to 10 rows, with colors = area/10 + 2, so 8 by 9 gives 72/10
		// + 2 = 9.
		switch (CGV.modeSelect) {
		case 0:
			m_wArea = lv < 2 ? lv + 5 : 8;
			m_hArea = lv < 5 ? maxFloor - 6 + lv : maxFloor;
			m_cntColor = 3;
			break;
		case 1:
			m_wArea = lv < 2 ? lv + 6 : 8;
			m_hArea = lv < 5 ? maxFloor - 5 + lv : maxFloor;
			m_cntColor = lv < 5 ? 4 : 5;
			break;
		case 2:
			m_wArea = lv < 2 ? lv + 6 : 8;
			m_hArea = lv < 5 ? maxFloor - 5 + lv : maxFloor;
			m_cntColor = lv < 5 ? 6 : 7;
			break;
		case 3:
			m_wArea = 8;
			m_hArea = maxFloor;
			m_cntColor = 9 + m_cData.Rand(2);
			break;
		default:
			m_wArea = 7 + m_cData.Rand(2);
			m_hArea = maxFloor - 2 + m_cData.Rand(3);
			m_cntColor = (m_wArea * m_hArea) / maxFloor + 2;
			break;
		}

		// from level 11 on, retry until at least two waters have a usable path
		do {
			m_cData.GetData(m_wArea, m_hArea, m_cntColor);
			n = 0;
			// A water counts only if it has at least four linked cells. Shorter ones are left off
			// the board and are treated as done by CheckFinish.
			for (i = 0; i < m_cntColor; i++)
				if (m_cData.m_aWater[i].cntLink >= 4)
					n++;
		} while (lv > 10 && m_cntColor > 1 && n < 2);

		// aColorWater maps a water index to one of the ten color blocks. The shuffle makes colors
		// differ between levels but repeat for the same seed.
		for (i = 0; i < 10; i++)
			aColorWater[i] = i;
		for (i = 0; i < 10; i++) {
			n = m_cData.Rand(10);
			if (n != i) {
				int k = aColorWater[i];
				aColorWater[i] = aColorWater[n];
				aColorWater[n] = k;
			}
		}
		// Later loops use the count the generator reports rather than the one requested.
		m_cntColor = m_cData.m_cntColor;

		// Every cell starts outside the board (-2); only cells on a generated path are made
		// playable below.
		for (j = 0; j < maxFloor; j++) {
			for (i = 0; i < 8; i++) {
				m_aaPicArrow[j][i].m_bmpArea = null;
				for (n = 0; n < 5; n++)
					m_aaaData[j][i][n] = -2;
			}
		}

		// -3 never occurs in live data, so the SaveData call at the end is sure to see a change
		// and store the first snapshot.
		m_aaaData0[0][0][0] = -3;
		// Tracks the bounding box of all used cells, gathered from every water with four or more
		// links. If no water qualifies, the box stays inverted and every cell is disabled below.
		int x0 = 999;
		int y0 = 999;
		int xe = -1;
		int ye = -1;
		for (i = 0; i < m_cntColor; i++) {
			aCWater[i].cntLink = 0;
			n = m_cData.m_aWater[i].cntLink;
			if (n < 4)
				continue;
			int n2 = 0;
			for (j = 0; j < n; j++) {
				int y = m_cData.m_aWater[i].aptLink[j].y;
				int x = m_cData.m_aWater[i].aptLink[j].x;
				if (x0 > x)
					x0 = x;
				if (y0 > y)
					y0 = y;
				if (xe < x)
					xe = x;
				if (ye < y)
					ye = y;
				// The first link becomes the start (entry 4), owned by water i. The last link
				// becomes the unowned end (exit 4). Interior cells that the generator filled start
				// out empty but playable, so the player has to draw the pipe between them.
				if (j == 0) {
					aCWater[i].aptLink[j].set(x, y);
					m_aaaData[y][x][0] = 4;
					m_aaaData[y][x][1] = -1;
					m_aaaData[y][x][2] = i;
				} else if (j == n - 1) {
					m_aaaData[y][x][0] = -1;
					m_aaaData[y][x][1] = 4;
					m_aaaData[y][x][2] = -1;
				} else if (m_cData.m_aaaData[y][x][0] > -1) {
					m_aaaData[y][x][0] = -1;
					m_aaaData[y][x][1] = -1;
					m_aaaData[y][x][2] = -1;
				}
				m_aaaData[y][x][3] = -1;
				m_aaaData[y][x][4] = -1;
				// Arrow hints go only on interior cells at least three steps from either end, with
				// chance 1/(n2+3): 1/3 for the first arrow, 1/4 for the second, and so on.
				if (j > 2 && j < n - 3 && m_cData.Rand(n2 + 3) == 0) {
					y = m_cData.m_aWater[i].aptLink[j].y;
					x = m_cData.m_aWater[i].aptLink[j].x;
					// Only straight generator cells, whose exit is opposite their entry, get an
					// arrow. Its direction is the generator's entry side, and OnMessage lets the
					// pipe pass that cell only in that direction.
					if ((m_cData.m_aaaData[y][x][0] + 2) % 4 == m_cData.m_aaaData[y][x][1]) {
						m_aaaData[y][x][4] = m_cData.m_aaaData[y][x][0];
						m_aaPicArrow[y][x].m_bmpArea = abmpArrow[m_aaaData[y][x][4]];
						m_aaPicArrow[y][x].m_isShow = true;
						n2++;
					}
				}
			}
		}
		// Centers the used box. With 6 columns the x offset is (8-6)*60/2 = 60; with 7 rows the y
		// offset is (10-7)*60/2 + 30 = 120.
		m_ptLeftTop.set((8 - (xe - x0 + 1)) * 60 / 2,
				(maxFloor - (ye - y0 + 1)) * 60 / 2 + 30);
		for (j = 0; j < maxFloor; j++) {
			for (i = 0; i < 8; i++) {
				// Cells inside the box that lie on a path are placed relative to the box corner
				// and enabled. All other cells are disabled, including path cells the generator
				// left with entry -1 or below, since those keep -2.
				if (y0 <= j && j <= ye && x0 <= i && i <= xe
						&& m_aaaData[j][i][0] > -2) {
					SetChildPos(m_aaPicBack[j][i], (i - x0) * 60 + 0
									+ m_ptLeftTop.x, (j - y0) * 60 + 60
									+ m_ptLeftTop.y);
					m_aaPicPlum[j][i].m_alpha = 255;
					m_aaPicPlum[j][i].m_bmpArea = GetWaterBmp(
							m_aaaData[j][i][0], m_aaaData[j][i][1],
							m_aaaData[j][i][2]);
					m_aaPicBack[j][i].SetEnable(true);
				} else
					m_aaPicBack[j][i].SetEnable(false);
			}
		}
		// UpdateData traces the fresh board. The history is then reset, so the snapshot SaveData
		// stores at index 0 becomes the oldest undo point.
		UpdateData();
		nWaterTouch = -1;
		ptTouchPre.set(-1, -1);
		m_nSaveNext = 0;
		m_nSavePre = 0;
		m_nSaveUse = -1;
		SaveData();
		m_flagDataRun = 20;
		return false;
	}

	/**
	 * Re-derives ownership from the links alone. Every playable cell is first marked 999, then
	 * each qualifying water is walked from its start along exit sides, stamping owner, path index
	 * and the matching entry side on each next cell. Returns true when every walked water ends on
	 * an exit of 4; waters under four links count as finished. Cells still marked 999 were reached
	 * by no walk and are wiped, keeping only an end marker, and they set isNoUse.
	 */
	public boolean CheckFinish() {
		boolean r = true;
		int cntFinish = 0;
		Point pt = new Point();
		for (int j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				if (m_aaaData[j][i][3] >= 0)
					m_aaaData[j][i][3] = -1;
				// Cells outside the board (-2) are skipped, so they never count as uncovered.
				if (m_aaaData[j][i][2] >= -1)
					m_aaaData[j][i][2] = 999;
			}
		}
		for (int i = 0; i < m_cntColor; i++) {
			if (m_cData.m_aWater[i].cntLink >= 4) {
				pt.set(aCWater[i].aptLink[0].x, aCWater[i].aptLink[0].y);
				aCWater[i].cntLink = 0;
				// The walk stops at a cell with no exit, meaning a broken or unfinished pipe, or
				// at an exit of 4, the end marker.
				for (;;) {
					m_aaaData[pt.y][pt.x][3] = aCWater[i].cntLink;
					aCWater[i].ptLast.set(pt.x, pt.y);
					aCWater[i].aptLink[aCWater[i].cntLink++].set(pt.x, pt.y);
					m_aaaData[pt.y][pt.x][2] = i;
					int n = m_aaaData[pt.y][pt.x][1];
					if (n < 0)
						break;
					if (n >= 4) {
						cntFinish++;
						break;
					}
					switch (n) {
					case 0: // ↑
						pt.y--;
						break;
					case 1: // ←
						pt.x--;
						break;
					case 2: // ↓
						pt.y++;
						break;
					case 3: // →
						pt.x++;
						break;
					default:
						break;
					}
					// The next cell's entry is opposite to the step just taken: stepping left (1)
					// gives entry (1+2)%4 = 3, the right side.
					m_aaaData[pt.y][pt.x][0] = (n + 2) % 4;
				}
			} else
				cntFinish++;
		}
		isNoUse = false;
		for (int j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				// A pipe piece cut off from its start is dropped here rather than kept as a stray
				// fragment.
				if (m_aaaData[j][i][2] == 999) {
					m_aaaData[j][i][0] = -1;
					if (m_aaaData[j][i][1] != 4)
						m_aaaData[j][i][1] = -1;
					m_aaaData[j][i][2] = -1;
					m_aaPicPlum[j][i].m_bmpArea = GetWaterBmp(
							m_aaaData[j][i][0], m_aaaData[j][i][1],
							m_aaaData[j][i][2]);
					if (!isNoUse)
						isNoUse = true;
				}
			}
		}
		return cntFinish != m_cntColor ? false : r;
	}

	/**
	 * Runs after every board change: it traces the paths, redraws each water's head in its color,
	 * then sets the overlays. It does nothing once the success flag 10000 or a later one is
	 * current.
	 */
	public void UpdateData() {
		if (m_flagMain >= 10000) {
			return;
		}
		int i, j, k;
		boolean isFinish = CheckFinish();
		for (i = 0; i < m_cntColor; i++) {
			if (aCWater[i].cntLink <= 0)
				continue;
			j = aCWater[i].aptLink[aCWater[i].cntLink - 1].y;
			k = aCWater[i].aptLink[aCWater[i].cntLink - 1].x;
			// The last traced cell of each water is repainted from its current entry and exit,
			// using that water's color.
			m_aaPicPlum[j][k].m_bmpArea = GetWaterBmp(m_aaaData[j][k][0],
					m_aaaData[j][k][1], i);
			m_aaPicPlum[j][k].m_isShow = true;
		}
		for (j = 0; j < maxFloor; j++) {
			for (i = 0; i < 8; i++) {
				for (k = 0; k < 2; k++)
					m_aaaeffSquare[j][i][k].m_isShow = false;
			}
		}
		// The board is solved only when every water is connected, no cell is uncovered and no
		// message is pending (msgMsg -1). If the waters are connected but gaps remain, every cell
		// that no path reached flashes instead.
		if (isFinish && !isNoUse && CGV.msgMsg == -1) {
			m_flagNext = 10000;
		} else if (isNoUse && isFinish) {
			for (j = 0; j < maxFloor; j++) {
				for (i = 0; i < 8; i++) {
					if (m_aaaData[j][i][3] == -1) {
						m_aaaeffSquare[j][i][1]._aBmp[0] = bmpSquare;
						m_aaaeffSquare[j][i][1].m_isShow = true;
					}
				}
			}
		}
		// While dragging, every cell of the dragged water gets a color 10 overlay and the method
		// returns, so the head highlight below is skipped.
		if (nWaterTouch >= 0) {
			for (j = 0; j < maxFloor; j++) {
				for (i = 0; i < 8; i++) {
					if (nWaterTouch == m_aaaData[j][i][2]) {
						m_aaaeffSquare[j][i][0]._aBmp[0] = GetWaterBmp(
								m_aaaData[j][i][0], m_aaaData[j][i][1], 10);
						m_aaaeffSquare[j][i][0].m_isShow = true;
					}
				}
			}
			return;
		} else if (isNeedFlashSquare) {
			for (j = 0; j < m_cntColor; j++) {
				if (aCWater[j].cntLink <= 0)
					continue;
				int y = aCWater[j].aptLink[aCWater[j].cntLink - 1].y;
				int x = aCWater[j].aptLink[aCWater[j].cntLink - 1].x;
				m_aaaeffSquare[y][x][0]._aBmp[0] = GetWaterBmp(
						m_aaaData[y][x][0], m_aaaData[y][x][1], 10);
				m_aaaeffSquare[y][x][0].m_isShow = true;
			}
		}
	}

	/**
	 * Applies a pending flag change once and restarts m_ctimeFlag with the new duration. Flags not
	 * listed here keep the previous m_timeFlag.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				isNeedFlashSquare = false;
				break;
			case 10000: // 成功
				m_timeFlag = 100;
				// Success hands control to CGameMain with 9999 and enables m_emp_all, which
				// SetData and play mode keep disabled.
				CGameMain.m_flagNext = 9999;
				m_emp_all.SetEnable(true);
				break;
			case 100: // 通常
				m_emp_all.SetEnable(false);
				m_timeFlag = 100;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Advances timed flags only when no change is pending and the timer has reached its set time.
	 * Flag 1 moves to play (100), and success 10000 moves to 10001.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext) {
			return;
		}
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_ctimeFlag.GetSetTime()) {
			return;
		}
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 10000:// 成功
			m_flagNext = 10001;
			break;
		}
	}

	/**
	 * Timer runs before UpdateFlag, so a flag it sets is applied, and its timer restarted, in the
	 * same frame.
	 */
	@Override
	public void OnPaint(Point pt_win) {
		Timer();
		UpdateFlag();
		super.OnPaint(pt_win);
	}

	/**
	 * Commits a trim of water idxWater. Cells dimmed to alpha 128 during a drag are removed; an
	 * end cell keeps only its end marker. The cell before the first dimmed one loses its exit, so
	 * the pipe stops there. Returns true if anything was removed.
	 */
	public boolean ClearNoNeedPipes(int idxWater) {
		boolean r = false;
		boolean isCutFind = false;
		for (int k = 0; k < aCWater[idxWater].cntLink; k++) {
			int j = aCWater[idxWater].aptLink[k].y;
			int i = aCWater[idxWater].aptLink[k].x;
			if (m_aaPicPlum[j][i].m_alpha != 255) {
				if (m_aaaData[j][i][1] == 4) {
					m_aaaData[j][i][0] = -1;
					m_aaaData[j][i][2] = -1;
					m_aaaData[j][i][3] = -1;
					m_aaPicPlum[j][i].m_bmpArea = GetWaterBmp(
							m_aaaData[j][i][0], m_aaaData[j][i][1], -1);
				} else {
					m_aaaData[j][i][0] = -1;
					m_aaaData[j][i][1] = -1;
					m_aaaData[j][i][2] = -1;
					m_aaaData[j][i][3] = -1;
					m_aaPicPlum[j][i].m_bmpArea = null;
				}
				m_aaPicPlum[j][i].m_alpha = 255;
				r = true;
				if (!isCutFind) {
					isCutFind = true;
					// k is at least 1 here, because OnMessage dims only indexes above the touched
					// cell's index, which is 0 or more; the start at index 0 is never dimmed.
					j = aCWater[idxWater].aptLink[k - 1].y;
					i = aCWater[idxWater].aptLink[k - 1].x;
					m_aaaData[j][i][1] = -1;
				}
			}
		}
		return r;
	}

	/**
	 * Handles touch input. Message 2 can start a drag, 1 continues it and -1 ends it. A drag
	 * extends only from the last accepted cell into an adjacent free cell, and touching the
	 * water's own cells again previews a trim back to that cell.
	 */
	@Override
	public void OnMessage(Point pt_win, int message, int p1, int p2) {
		if (m_flagMain <= 0) {
			return;
		}
		super.OnMessage(pt_win, message, p1, p2);
		boolean isNeedUpdateData = false;
		Point ptTouchNow = new Point(-1, -1);
		// On release, any previewed trim is committed and the drag is stored as one undo step.
		if (message == -1) {
			isNeedFlashSquare = false;
			if (nWaterTouch >= 0) {
				ClearNoNeedPipes(nWaterTouch);
				SaveData();
				nWaterTouch = -1;
				ptTouchPre.set(-1, -1);
			}
			UpdateData();
		}
		// Pipe editing works only in play mode (100).
		if (m_flagMain == 100 && (message == 2 || message == 1)) {
			for (int j = 0; j < maxFloor; j++) {
				for (int i = 0; i < 8; i++) {
					// Finds the cell under the touch; setting j to maxFloor also ends the outer
					// loop.
					if (m_uiFocus == m_aaPicBack[j][i]) {
						ptTouchNow.set(i, j);
						j = maxFloor;
						break;
					}
				}
			}
			if (ptTouchNow.x >= 0 && ptTouchNow.y >= 0) {
				// Pressing a cell that no water owns only highlights every water's head.
				if (message == 2 && m_aaaData[ptTouchNow.y][ptTouchNow.x][2] < 0) {
					isNeedFlashSquare = true;
					UpdateData();
				} else if (ptTouchPre.x != ptTouchNow.x
						|| ptTouchPre.y != ptTouchNow.y) {
					if (ptTouchNow.x != -1) {
						// A drag starts only with a press over an owned cell. The snapshot into
						// m_aaaData0 lets SaveData on release compare against the board as it was
						// before the drag.
						if (message == 2 && nWaterTouch == -1
								&& m_aaaData[ptTouchNow.y][ptTouchNow.x][2] >= 0) {
							nWaterTouch = m_aaaData[ptTouchNow.y][ptTouchNow.x][2];
							for (int j = 0; j < maxFloor; j++) {
								for (int i = 0; i < 8; i++) {
									for (int k = 0; k < 5; k++)
										m_aaaData0[j][i][k] = m_aaaData[j][i][k];
								}
							}
							isNeedUpdateData = true;
						}
						if ((message == 1 || message == 2) && nWaterTouch >= 0) {
							boolean isMackPipe = false;
							// Touching back onto the dragged water dims every later cell to 128.
							// This preview is committed by ClearNoNeedPipes on the next extension
							// or on release.
							if (m_aaaData[ptTouchNow.y][ptTouchNow.x][2] == nWaterTouch) {
								int n = m_aaaData[ptTouchNow.y][ptTouchNow.x][3];
								for (int i = 0; i < aCWater[nWaterTouch].cntLink; i++)
									m_aaPicPlum[aCWater[nWaterTouch].aptLink[i].y][aCWater[nWaterTouch].aptLink[i].x].m_alpha = i <= n ? 255
											: 128;
							} else if (ptTouchPre.x > -1
									&& ptTouchPre.y > -1
									&& m_aaaData[ptTouchNow.y][ptTouchNow.x][2] == -1
									&& m_aaaData[ptTouchPre.y][ptTouchPre.x][1] != 4
									&& Math.abs(ptTouchPre.x - ptTouchNow.x)
											+ Math.abs(ptTouchPre.y
													- ptTouchNow.y) == 1) {
								// The new cell must be free (owner -1) and orthogonally next to
								// the last accepted cell, and the last cell must not be an end. f
								// is the step direction: moving from column 3 to column 2 in the
								// same row gives f = 1 (left), and the new cell's entry f2 = 3
								// (right).
								int f;
								if (ptTouchNow.x < ptTouchPre.x)
									f = 1;
								else if (ptTouchNow.x > ptTouchPre.x)
									f = 3;
								else if (ptTouchNow.y < ptTouchPre.y)
									f = 0;
								else
									f = 2;
								int f2 = (f + 2) % 4;
								// Arrow cells allow passage only along their arrow. Entering
								// requires the step to match the new cell's arrow, and leaving
								// requires it to match the previous cell's arrow.
								if (m_aaaData[ptTouchNow.y][ptTouchNow.x][4] < 0) {
									if (m_aaaData[ptTouchPre.y][ptTouchPre.x][4] < 0
											|| m_aaaData[ptTouchPre.y][ptTouchPre.x][4] == f) {
										// The pending trim is committed first, so the pipe is cut
										// back to the last accepted cell before the new link is
										// written.
										ClearNoNeedPipes(nWaterTouch);
										m_aaaData[ptTouchPre.y][ptTouchPre.x][1] = f;
										m_aaaData[ptTouchNow.y][ptTouchNow.x][0] = f2;
										m_aaaData[ptTouchNow.y][ptTouchNow.x][2] = nWaterTouch;
										isMackPipe = true;
										isNeedUpdateData = true;
									}
								} else if (m_aaaData[ptTouchNow.y][ptTouchNow.x][4] == f) {
									ClearNoNeedPipes(nWaterTouch);
									m_aaaData[ptTouchPre.y][ptTouchPre.x][1] = f;
									m_aaaData[ptTouchNow.y][ptTouchNow.x][0] = f2;
									m_aaaData[ptTouchNow.y][ptTouchNow.x][2] = nWaterTouch;
									isMackPipe = true;
									isNeedUpdateData = true;
								}
							}
							if (isMackPipe) {
								m_aaPicPlum[ptTouchNow.y][ptTouchNow.x].m_bmpArea = GetWaterBmp(
										m_aaaData[ptTouchNow.y][ptTouchNow.x][0],
										m_aaaData[ptTouchNow.y][ptTouchNow.x][1],
										nWaterTouch);
								m_aaPicPlum[ptTouchNow.y][ptTouchNow.x].m_isShow = true;
								m_aaPicPlum[ptTouchPre.y][ptTouchPre.x].m_bmpArea = GetWaterBmp(
										m_aaaData[ptTouchPre.y][ptTouchPre.x][0],
										m_aaaData[ptTouchPre.y][ptTouchPre.x][1],
										nWaterTouch);
								m_aaPicPlum[ptTouchPre.y][ptTouchPre.x].m_isShow = true;
								UpdateData();
							} else if (isNeedUpdateData) {
								UpdateData();
							}
						}
						// The last accepted cell moves only onto cells owned by the dragged water,
						// so a rejected move leaves it where it was.
						if (nWaterTouch >= 0
								&& m_aaaData[ptTouchNow.y][ptTouchNow.x][2] == nWaterTouch) {
							ptTouchPre.x = ptTouchNow.x;
							ptTouchPre.y = ptTouchNow.y;
						}
					}
				}
			}
		}
		// Previous and next step through the undo history; LoadData clamps the index.
		if (CGV.IsMouseUp(btnPre)) {
			LoadData(m_nSaveUse - 1);
		}
		if (CGV.IsMouseUp(btnNext)) {
			LoadData(m_nSaveUse + 1);
		}
	}

	/**
	 * Stores the board as a new history entry only if it differs from m_aaaData0, updating that
	 * copy along the way, so a press that changed nothing adds no step. The entry goes right after
	 * the current one, and m_nSaveNext is pulled back to it, dropping any redo entries.
	 */
	public void SaveData() {
		int n = (m_nSaveUse + 1) % MAX_SAVE;
		boolean isSave = false;
		for (int j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				for (int k = 0; k < 5; k++) {
					if (m_aaaData0[j][i][k] != m_aaaData[j][i][k]) {
						m_aaaData0[j][i][k] = m_aaaData[j][i][k];
						isSave = true;
					}
				}
			}
		}
		if (!isSave)
			return;
		for (int j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				for (int k = 0; k < 5; k++) {
					m_aaaaSave[n][j][i][k] = m_aaaData[j][i][k];
				}
			}
		}
		m_nSaveUse++;
		m_nSaveNext = m_nSaveUse;
		// Nothing lies ahead after a save, so btnNext gets flag 2, the same flag LoadData gives a
		// button at the end of the history.
		btnNext.SetFlag(2);
		btnPre.SetFlag(m_nSaveNext != m_nSavePre ? 0 : 2);
		// Keeps at most 100 reachable entries. After index 150 is saved the oldest is 150 - 99 =
		// 51, and its slot 51 % 100 has not been overwritten yet.
		if (m_nSavePre < m_nSaveNext - (MAX_SAVE - 1))
			m_nSavePre = m_nSaveNext - (MAX_SAVE - 1);
	}

	/**
	 * Restores history entry idx, clamped to the reachable range. It repaints every cell, cancels
	 * any drag and returns to play mode (100).
	 */
	public void LoadData(int idx) {
		if (idx < m_nSavePre)
			idx = m_nSavePre;
		else if (idx > m_nSaveNext)
			idx = m_nSaveNext;
		int n = idx % MAX_SAVE;
		for (int j = 0; j < maxFloor; j++) {
			for (int i = 0; i < 8; i++) {
				for (int k = 0; k < 5; k++)
					m_aaaData[j][i][k] = m_aaaaSave[n][j][i][k];
				// Alpha is reset before the drag is dropped below, so ClearNoNeedPipes finds no
				// dimmed cell and removes nothing from the restored board.
				m_aaPicPlum[j][i].m_alpha = 255;
				m_aaPicPlum[j][i].m_bmpArea = GetWaterBmp(m_aaaData[j][i][0],
						m_aaaData[j][i][1], m_aaaData[j][i][2]);
			}
		}
		isNeedFlashSquare = false;
		if (nWaterTouch >= 0) {
			ClearNoNeedPipes(nWaterTouch);
			nWaterTouch = -1;
			ptTouchPre.set(-1, -1);
		}
		m_flagNext = 100;
		UpdateData();
		// m_nSaveUse is set after UpdateData, and the button flags show whether older or newer
		// entries remain.
		m_nSaveUse = idx;
		btnPre.SetFlag(idx == m_nSavePre ? 2 : 0);
		btnNext.SetFlag(idx != m_nSaveNext ? 0 : 2);
		CGameMain.SetFlag100();
	}

	/**
	 * Holds eleven blocks of 20: colors 0..9 plus the pf block 10, whose last slot 219 holds the
	 * empty end.
	 */
	Bitmap[] abmp = new Bitmap[220];
	int[] aColorWater = new int[10];

	// each color has 20 bitmaps: 0-4 start, 5-8 end, 9-18 move; 219 is the empty end
	public Bitmap GetWaterBmp(int start, int end, int color) {
		// Picks the frame inside the mapped color's block from the entry side (start) and exit
		// side (end). Two-sided pipes share a frame whichever way they run: {0,2} is +13, {1,3}
		// +14, {0,1} +15, {1,2} +16, {2,3} +17, {0,3} +18. A start cell (4) uses +exit, or +4 with
		// no exit; an end cell uses +5 plus its entry; an entry with no exit uses +9 plus the
		// entry. Example: start 3, end 1, water mapped to color 5 gives 5*20+14 = 114.
		Bitmap bmp = null;
		// Only indexes 0..9 are remapped; 10 picks the pf block at 200 used for highlight
		// overlays.
		if (color >= 0 && color <= 9)
			color = aColorWater[color];
		switch (start) {
		case 0:
			switch (end) {
			case 1:
				bmp = abmp[color * 20 + 15];
				break;
			case 2:
				bmp = abmp[color * 20 + 13];
				break;
			case 3:
				bmp = abmp[color * 20 + 18];
				break;
			case 4:
				bmp = abmp[color * 20 + 5];
				break;
			default:
				bmp = abmp[color * 20 + 9];
				break;
			}
			break;
		case 1:
			switch (end) {
			case 0:
				bmp = abmp[color * 20 + 15];
				break;
			case 2:
				bmp = abmp[color * 20 + 16];
				break;
			case 3:
				bmp = abmp[color * 20 + 14];
				break;
			case 4:
				bmp = abmp[color * 20 + 6];
				break;
			default:
				bmp = abmp[color * 20 + 10];
				break;
			}
			break;
		case 2:
			switch (end) {
			case 0:
				bmp = abmp[color * 20 + 13];
				break;
			case 1:
				bmp = abmp[color * 20 + 16];
				break;
			case 3:
				bmp = abmp[color * 20 + 17];
				break;
			case 4:
				bmp = abmp[color * 20 + 7];
				break;
			default:
				bmp = abmp[color * 20 + 11];
				break;
			}
			break;
		case 3:
			switch (end) {
			case 0:
				bmp = abmp[color * 20 + 18];
				break;
			case 1:
				bmp = abmp[color * 20 + 14];
				break;
			case 2:
				bmp = abmp[color * 20 + 17];
				break;
			case 4:
				bmp = abmp[color * 20 + 8];
				break;
			default:
				bmp = abmp[color * 20 + 12];
				break;
			}
			break;
		case 4:
			switch (end) {
			case 0:
			case 1:
			case 2:
			case 3:
				bmp = abmp[color * 20 + end];
				break;
			default:
				bmp = abmp[color * 20 + 4];
				break;
			}
			break;
		// An entry outside 0..4, such as -1 or -2, yields slot 219 for an end cell and null
		// otherwise, which leaves empty cells blank.
		default:
			if (end == 4) {
				bmp = abmp[219];
			}
			break;
		}
		return bmp;
	}

}
