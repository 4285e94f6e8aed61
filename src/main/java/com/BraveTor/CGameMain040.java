/*
 * Runs one level of a puzzle in which boxes on a board are pushed in from a ring of border cells.
 * The ring and board together fill at most an 8 by 10 grid. SetData builds the level over several
 * calls. OnMessage turns a press on an offered ring cell into a preview and a release with message
 * -1 into m_cData.Move. OnPaint drives a state machine: Timer chooses the next state when the
 * current state's time runs out, and UpdateFlag starts that state's animations and timer. After
 * each animated move SaveData stores a snapshot that the back button restores through LoadData,
 * and SetHelp swaps in the starting board to show hints.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain040 extends CGameMainBase {

	
	CGameData040 m_cData = new CGameData040();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1, R.drawable.btn_pre2,false,false);
	CGameHelp btnHelp = new CGameHelp();
	/**
	 * Grid size including the ring; every per-cell array below is [MY][MX], indexed row first.
	 */
	int MX = 8;
	int MY = 10;
	int MC = 8;
	/**
	 * Ring cells already pushed from, in ring coordinates: rows 0 and hFinal+1 and columns 0 and
	 * wFinal+1 form the ring. A ring cell is offered only while this is false and m_cData.aaIsUsed
	 * is true.
	 */
	boolean aaIsUsed[][] = new boolean[MY][MX];
	/**
	 * Holds aaIsUsed while help mode clears it, so that leaving help can put it back.
	 */
	boolean aaIsUsed2[][] = new boolean[MY][MX];
	CUiPic[][] aaPicBack = new CUiPic[MY][MX];
	/**
	 * Indexed by board cell without the ring, so aaEffBox[y][x] is drawn over aaPicBack[y+1][x+1].
	 */
	CUiEffect[][] aaEffBox = new CUiEffect[MY][MX];
	CUiPic[][] aaPicEnd = new CUiPic[MY][MX];
	CUiEffect[] aEffArrow = new CUiEffect[20];
	CUiEffect[] aEffHelp = new CUiEffect[20];
	/**
	 * Starting board as SetData generated it; SetHelp shows it in place of the live board.
	 */
	int aaaData0[][][] = new int[MY][MX][3];
	/**
	 * Board copied just before Match, so state 1100 can find the cells Match emptied; it also
	 * holds the live board while help is shown.
	 */
	int aaaData2[][][] = new int[MY][MX][3];
	int aaaaSave[][][][] = new int[100][MY][MX][3];
	boolean aaaSaveUsed[][][] = new boolean[100][MY][MX];
	
 
   	
   	CUiEffect[] aEffPush=new CUiEffect[2];
   	CUiEffect[] aEffFocus=new CUiEffect[2];
   	Bitmap[] aBmpMain=new Bitmap[40];
   	int space=60;
	Bitmap[] aBmpArrow=new Bitmap[22];
	/**
	 * Set when a move's animation starts and cleared by SaveData and LoadData; the back button
	 * uses it to choose which snapshot to restore.
	 */
	boolean isEffectShow=false; 
	/**
	 * Reshuffled by CGV.RandArray before each removal animation to vary the effect chosen per
	 * cell.
	 */
	int[] aDis={0,1,2,3,4};
	int m_timePlayPre=-1;
	boolean isGoodEnd=false; 
	int nowSave,minSave; 
	
	/**
	 * Selected ring cell as {x, y}; x of -1 means nothing is selected.
	 */
	int aSelect[]=new int[2];
	/**
	 * Help state last acted on; OnPaint and OnMessage call SetHelp when it differs from
	 * btnHelp.isShowHelp.
	 */
	boolean m_isShowHelp=false;
	int flagShowHelp=0;
	

	 /**
	  * Hides focus, push and help effects and the first ten arrow effects, and shows every ring
	  * marker again. Callers use it to clear one preview before drawing the next.
	  */
	 public void SetData0(){
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aEffPush[0].m_isShow = false;
		aEffPush[1].m_isShow = false;
		for (int i = 0; i < aEffHelp.length; i++)
			aEffHelp[i].m_isShow = false;
		for (int i = 0; i < 10; i++) {
			aEffArrow[i].m_isShow = false;
		} 
		for (int j=0;j<MY;j++)
		for (int i=0;i<MX;i++)
			aaPicEnd[j][i].m_isShow=true;

	 }
	/**
	 * Loads bitmaps into fixed aBmpMain slots. Box images are read as aBmpMain[1 + kind], slots 0
	 * and 7 give the two looks of a ring tile, slot 9 is the hint arrow, slot 10 is the ring
	 * marker, and slots 11 to 32 are the 22 frames of the preview arrow.
	 */
	public CGameMain040() {
		m_picBack.SetBmp(R.drawable.back015);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g040_008);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g040_009);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g028_002);
		
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g037_000);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g037_001);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g037_002);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g037_003);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g037_004);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g037_005);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g037_006);
		aBmpMain[17] = ImageHW.GetBmp(R.drawable.g037_007);
		aBmpMain[18] = ImageHW.GetBmp(R.drawable.g037_008);
		aBmpMain[19] = ImageHW.GetBmp(R.drawable.g037_009);
		aBmpMain[20] = ImageHW.GetBmp(R.drawable.g037_010);
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g037_011);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g037_012);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g037_013);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g037_014);
		aBmpMain[25] = ImageHW.GetBmp(R.drawable.g037_015);
		aBmpMain[26] = ImageHW.GetBmp(R.drawable.g037_016);
		aBmpMain[27] = ImageHW.GetBmp(R.drawable.g037_017);
		aBmpMain[28] = ImageHW.GetBmp(R.drawable.g037_018);
		aBmpMain[29] = ImageHW.GetBmp(R.drawable.g037_019);
		aBmpMain[30] = ImageHW.GetBmp(R.drawable.g037_020);
		aBmpMain[31] = ImageHW.GetBmp(R.drawable.g037_021);
		aBmpMain[32] = ImageHW.GetBmp(R.drawable.g037_022);

		
		

		aBmpMain[38] = ImageHW.GetBmp(R.drawable.bnt_back);
		aBmpMain[39] = ImageHW.GetBmp(R.drawable.bnt_back0);
		
		
		// Places every grid cell at (i*space, j*space+65), so column 2, row 3 starts at (120,
		// 245); SetData later moves the used cells to centre the level.
		for (int j=0;j<MY;j++)
			for (int i=0;i<MX;i++){
				aaPicBack[j][i] = new CUiPic(R.drawable.g028_000);
				Add(aaPicBack[j][i], i*space+0, j*space+65);
				// Each tile carries a child picture at its origin; SetData gives the ring cells
				// the rotated marker aBmpMain[10].
				aaPicEnd[j][i] = new CUiPic(-1);
				aaPicBack[j][i].Add(aaPicEnd[j][i], 0,0);
			}
		
		
		for (int j=0;j<MY;j++)
			for (int i=0;i<MX;i++){
				 
					 aaEffBox[j][i] = new CUiEffect();
					 Add(aaEffBox[j][i], i*space+0, j*space+65);
	
				
			}


	 
		for (int i = 0; i < 20; i++) {
			aEffArrow[i] = new CUiEffect();
			Add(aEffArrow[i], 0, 0);
		}
		for (int i = 0; i < aEffHelp.length; i++) {
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i], 0, 0);
		}
		
		for (int i = 0; i < 2; i++) {
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i], 0, 0);
		}
		for (int i = 0; i < 2; i++) {
			aEffPush[i] = new CUiEffect();
			Add(aEffPush[i], 0, 0);
		}
		
		// The -5 offsets place the selection frame five pixels up and left of the tile it marks.
		aEffFocus[0].SetMove1(1, 0, 100,
				ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
  	
		aEffFocus[1].SetMove1(1, 0, 100,
				ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
		
		
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		
 		Add(btnHelp,2,5);
		
	}
	
 	
  	/**
	 * 设置游戏数据，初始化游戏
	 */
	@Override
	public boolean SetData(){
  		// Callers repeat SetData until it returns true. The first call, with m_flagDataRun 0,
  		// resets components. The second builds and lays out the level. The third starts play.
  		if (m_flagDataRun != 0) {		 			
 			
 			if (m_flagDataRun < 200) {
 				m_flagDataRun = 200;
 	
 				// Level seed is modeSelect*10000 plus the level within the mode; mode 2 at level 7
 				// seeds 20007, so a level is generated the same way each time.
 				int lv=CGV.levelSelect/CGameMain.m_cntGame;
 				m_cData.SetRandSeed(CGV.modeSelect * 10000+lv);
 				int w=6;
 				int h=8;
 				// Last argument is 3 plus the mode, capped at 6: mode 0 gives 3, mode 2 gives 5,
 				// and mode 4 or higher gives 6.
 				m_cData.GetData(w,h,CGV.modeSelect >= 4 ? 6 : (CGV.modeSelect + 3));
 				
 				
 				//居中移动
 				Point ptLT=new Point();
 				// Centres the board with its ring in the grid. With wFinal 4 and hFinal 8 the
 				// corner is ((8-4-2)*60/2, 0+90) = (60, 90).
 				ptLT.set((MX-m_cData.wFinal-2)*space/2, (MY-m_cData.hFinal-2)*space/2+90);
 				
 				// Keeps the starting board for help mode before any move changes m_cData.aaaData.
 				m_cData.CopyData(aaaData0, m_cData.aaaData);
 				for (int j = 0; j < m_cData.hFinal; j++)
 					for (int i = 0; i < m_cData.wFinal; i++){
 						// Board cells sit one cell in from the ring, so board cell (i, j) uses
 						// tile (i+1, j+1).
 						SetChildPos(aaPicBack[j + 1][i + 1], ptLT.x+(i + 1)*space , ptLT.y+(j + 1)*space  );
 						SetChildPos(aaEffBox[j][i], ptLT.x+(i + 1)*space , ptLT.y+(j + 1)*space  );
 						// Hides the marker on inner tiles; only the ring cells set below get a
 						// visible marker.
 						aaPicEnd[j + 1][i + 1].m_alpha = 0;
 					}
 				
 				// Each ring side gets the marker rotated toward the board: 90 on the top row, 270
 				// on the bottom, 0 on the left column and 180 on the right.
 				int j = 0;
 				for (int i = 1; i < m_cData.wFinal+1; i++) {
 					SetChildPos(aaPicBack[j][i], ptLT.x+space * i , ptLT.y+space* j);
 					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
 					aaPicEnd[j][i].rotation = 90;
 					aaPicEnd[j][i].m_alpha = 128;
 				}
 				j = m_cData.hFinal+1;
 				for (int i = 1; i < m_cData.wFinal+1; i++) {
 					SetChildPos(aaPicBack[j][i],  ptLT.x+space * i , ptLT.y+space* j);
 					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
 					aaPicEnd[j][i].rotation = 270;
 					aaPicEnd[j][i].m_alpha = 128;
 				}
 				int i = 0;
 				for (j = 1; j < m_cData.hFinal+1; j++) {
 					SetChildPos(aaPicBack[j][i], ptLT.x+space * i , ptLT.y+space* j);
 					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
 					aaPicEnd[j][i].rotation = 0;
 					aaPicEnd[j][i].m_alpha = 128;
 				}
 				i = m_cData.wFinal+1;
 				for (j= 1; j < m_cData.hFinal+1; j++) {
 					SetChildPos(aaPicBack[j][i], ptLT.x+space * i , ptLT.y+space* j);
 					aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
 					aaPicEnd[j][i].rotation = 180;
 					aaPicEnd[j][i].m_alpha = 128;
 				}

 				// Returns false so the caller calls again and reaches the final branch.
 				return false;
 			} else {
 				// Hint count is cntMove/2, one less in mode 4; cntMove 10 allows 5 hints, or 4 in
 				// mode 4.
 				btnHelp.SetMaxHelp(CGV.modeSelect== 4 ? (m_cData.cntMove/2-1) : (m_cData.cntMove/2));
  				btnHelp.SetStart();
  				UpdateData();
 				// With nowSave at -1, the SaveData below writes slot 0 with minSave 0, which
 				// disables the back button.
 				nowSave = -1;
 				aSelect[0]=-1;
 				SaveData();

 				m_flagDataRun = 0;
 				CGameMain.modeWin=24;
				return true;
			}
		}

		// 第一次初始化游戏
		// 组件初始化
		super.SetData();
		// Marks the first pass, so the next call builds the level.
		m_flagDataRun = 1;
  		SetData0();
 
	  
 		for (int i = 0; i < 20; i++) {// 清
			aEffArrow[i].m_isShow = false;
		}

 		
		for (int j = 0; j < MY; j++)// 方块箭头
			for (int i = 0; i < MX; i++){
				aaIsUsed[j][i] = false;
 			}
		// The four grid corners are not part of any ring side, so they stay hidden.
		aaPicBack[0][0].m_isShow = false;
		aaPicBack[MY - 1][0].m_isShow = false;
		aaPicBack[0][MX - 1].m_isShow = false;
		aaPicBack[MY - 1][MX - 1].m_isShow = false;
 		
		return false;
	}
	
	/**
	 * Keeps the last 100 snapshots in a ring at slot nowSave % 100, with minSave the oldest still
	 * held; for nowSave 105 the slot is 5 and minSave is 6. SetData starts nowSave at -1, so its
	 * first call writes slot 0.
	 */
	public void SaveData(){
		isEffectShow = false; 
		nowSave++;
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int n = nowSave % 100;
		m_cData.CopyData(aaaaSave[n], m_cData.aaaData);
 		for (int j = 0; j < m_cData.hFinal + 2; j++)
			for (int i = 0; i < m_cData.wFinal + 2; i++)
				aaaSaveUsed[n][j][i] = aaIsUsed[j][i];
		// Flag 2 on the back button when nowSave equals minSave, since no older snapshot is left.
		btnPre.SetFlag((nowSave==minSave) ? 2 : 0);
	}
	/**
	 * Restores snapshot n from the ring. Requests older than minSave are raised to it, so with
	 * minSave 6 a request for 3 loads 6. Only the (hFinal+2) by (wFinal+2) area of aaIsUsed is
	 * copied back.
	 */
	public void LoadData(int n) {
		isEffectShow = false;
 		if (n < minSave) n = minSave; 
		nowSave =  n;
		n = n % 100;
 	
		m_cData.CopyData(m_cData.aaaData, aaaaSave[n]);
		for (int j = 0; j < m_cData.hFinal + 2; j++)
			for (int i = 0; i < m_cData.wFinal + 2; i++)
				aaIsUsed[j][i] = aaaSaveUsed[n][j][i];
 
		btnPre.SetFlag((nowSave==minSave) ?  2 : 0);
   	}
	
   	/**
   	 * Redraws from m_cData: empty board cells hide their box, and others show aBmpMain[1 + kind].
   	 * Returns m_cData.CheckWater(), which Timer treats as the level being won.
   	 */
   	public boolean UpdateData(){ 
   		Point pt=new Point();
   		boolean r=m_cData.CheckWater();
 		for (int y = 0; y < m_cData.hFinal; y++)
			for (int x = 0; x < m_cData.wFinal; x++){
				if (m_cData.aaaData[y][x][0] < 0)
					aaEffBox[y][x].m_isShow = false;
				else
				aaEffBox[y][x].SetMove1(1, 0, 100, aBmpMain[1+m_cData.aaaData[y][x][0]], 0,0,0,0);
	  		}	
		// Offered ring cells, those available in m_cData and not yet used, get tile 7 with marker
		// alpha 128; every other ring cell is dimmed to tile 0 with alpha 64.
		int j = 0;
		for (int i = 1; i < m_cData.wFinal+1; i++)
			if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
			aaPicBack[j][i].m_bmpArea = aBmpMain[7];
			aaPicEnd[j][i].m_alpha = 128;}
 			else{
 			aaPicBack[j][i].m_bmpArea = aBmpMain[0];
			aaPicEnd[j][i].m_alpha = 64;
 			}
		j = m_cData.hFinal+1;
		for (int i = 1; i < m_cData.wFinal+1; i++)
			 if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]){
			aaPicBack[j][i].m_bmpArea = aBmpMain[7];
			aaPicEnd[j][i].m_alpha = 128;}
			else{
	 			aaPicBack[j][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j][i].m_alpha = 64;
	 			}
		int i = 0;
		for (int j0 = 1; j0 < m_cData.hFinal+1; j0++)
 			 if (!aaIsUsed[j0][i] && m_cData.aaIsUsed[j0][i]){
			aaPicBack[j0][i].m_bmpArea = aBmpMain[7];
			aaPicEnd[j0][i].m_alpha = 128;}
 			else{
	 			aaPicBack[j0][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j0][i].m_alpha = 64;
	 			}
		    i = m_cData.wFinal+1;
		for (int j0= 1; j0 < m_cData.hFinal+1; j0++)
 			 if (!aaIsUsed[j0][i] && m_cData.aaIsUsed[j0][i]){
			aaPicBack[j0][i].m_bmpArea = aBmpMain[7];
			aaPicEnd[j0][i].m_alpha = 128;}
 			else{
	 			aaPicBack[j0][i].m_bmpArea = aBmpMain[0];
				aaPicEnd[j0][i].m_alpha = 64;
	 			}
 		return r;
   	}
   	
	/**
	 * 状态转移
	 */
	public void UpdateFlag() {
 		// Runs only on a state change, sets that state's duration in m_timeFlag and restarts
 		// m_ctimeFlag with it, which Timer compares against.
 		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
 			switch (m_flagMain) {
			 
  			case 1:// 出现等待
				m_timeFlag = 100;
 				break;
 	
 			case 100:// 输入等待
				// A duration that is in practice never reached, so state 100 ends only when input
				// sets m_flagNext.
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
 				break;
 			case 1000:
				// 移动后，及计算后
				// 移动等待,推盒子动画
				btnHelp.btnHelp.SetFlag(2);
				btnPre.SetFlag(0);
				isEffectShow = true;
				// Lasts long enough for the push arrow plus the 500 ms box slide; with _numPush 3
				// the boxes start at 400 ms and the state ends at 900 ms.
				m_timeFlag = m_cData._numPush * 100 + 600;
				isGoodEnd = false;
 				 
				Point ptA=new Point();
				Point ptB=new Point();
				for (int y = 0; y < m_cData.hFinal; y++)
					for (int x = 0; x < m_cData.wFinal; x++) {
						if (m_cData.aaaData[y][x][0] < 0)
							aaEffBox[y][x].m_isShow = false;
						else if (m_cData.aaaData[y][x][1] != 0
								|| m_cData.aaaData[y][x][2] != 0){
							// Each moved box starts offset by its stored cell shift times space
							// and slides back to its new cell.
							ptA.set(space*m_cData.aaaData[y][x][1],space*m_cData.aaaData[y][x][2]);
							ptB.set(0,0);
 							aaEffBox[y][x].SetMove1(1, m_cData._numPush * 100
									+ 100, 500, aBmpMain[1+m_cData.aaaData[y][x][0]],ptA.x,ptA.y,ptB.x,ptB.y
									);
						}
					}
				break;
			case 1100:
				// 匹配等待
				// 匹配动画
				m_timeFlag = 200;
				CGV.RandArray(aDis, 5,m_cData);
				int del_max = 0;// 直接删除延时
				// Targets only cells that held a box in aaaData2, copied before Match, and are now
				// empty.
				for (int y = 0; y < m_cData.hFinal; y++)
					for (int x = 0; x < m_cData.wFinal; x++) {
						if (aaaData2[y][x][0] >= 0
								&& m_cData.aaaData[y][x][0] < 0) {
							// Each removed cell waits its step index times 200 ms; del_max keeps
							// the largest delay, so step 2 waits 400 ms.
							if (del_max < m_cData.aaaData[y][x][3] * m_timeFlag) {
								del_max = m_cData.aaaData[y][x][3] * m_timeFlag;
							}
							// Picks one of five removal effects through the shuffled aDis, keyed
							// by the cell's step index plus the running del_max.
							switch (aDis[(m_cData.aaaData[y][x][3] + del_max) % 5]) {
							case 0:
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aaEffBox[y][x]._aBmp[0],  
										0, 0, space/2, space/2,
										255, 255, 0, 0, 1, 1, 0, 0);
								break;
							case 1:
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aaEffBox[y][x]._aBmp[0],  0, 0, space/2, space/2,
										255, 255, 0, 360, 1, 1, 0, 0);
								break;
							case 2:
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aaEffBox[y][x]._aBmp[0], 0, 0, 0, -space*2, 255, 0, 0, 0,
										1, 1, 1, 1);
								break;
							case 3:
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aaEffBox[y][x]._aBmp[0], 0, 0, 0, 0, 255, 0, 0, 360, 1,
										1, 1, 1);
								break;
							default:
								aaEffBox[y][x].SetMove2(3,
										m_cData.aaaData[y][x][3] * m_timeFlag,
										m_timeFlag,
										aaEffBox[y][x]._aBmp[0], 0, 0, 0, 0, 255, 0, 0, 0, 1,
										1, 1, 1);
								break;
							}
						}
					}
				// Extends the state so it ends only after the latest removal finishes; del_max 400
				// gives 600 ms.
				m_timeFlag += del_max;
				break;
 			case 10000:
				// 成功后
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
  				btnHelp.btnHelp.SetFlag(2);
 				break;
 			case 20000:
				// 失败后
				m_timeFlag = 100;
 				SetData0();
				CGameMain.m_flagNext = 19999;
 				break;
   			}

			// 获得 m_flagMain,  做下一步动作
			m_ctimeFlag.Set(0, m_timeFlag);
  		}
	}

	/**
	 * Acts once the state's timer reaches m_timeFlag and decides the next state, which UpdateFlag
	 * applies in the same frame.
	 */
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
 			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
			 
  				case 1:
					// 游戏启动, 出现完毕 
 					m_flagNext = 100;
					break;
 				case 1000:
					// 移动动画完毕
					SetData0();
					if (UpdateData()) {
						// 成功
						m_flagNext = 10000;
					} else {
						// Snapshots the board before Match so state 1100 can tell which cells it
						// removed.
						m_cData.CopyData(aaaData2, m_cData.aaaData);
 						if (m_cData.Match() <= 0) {
							// 还有可推动的位置则继续等待输入，否则失败
							int u0 = 0;
							for (int j = 0; j < MY; j++)
								for (int i = 0; i < MX; i++)
									if (!aaIsUsed[j][i]
											&& m_cData.aaIsUsed[j][i]) {
										u0 = 100;
										j = 100;
										break;
									}
							if (u0 >= 100)
								m_flagNext = 100;
							else
								m_flagNext = 20000;// 失败
						} else {
							m_flagNext = 1100;// 一次消灭后,再消灭
						}
						
					}
					// 保存当次操作数据
					SaveData();
 					break;
				case 1100:	SetData0();
 				if (UpdateData()) {
						// 成功
						m_flagNext = 10000;
					} else {// 还有可推动的位置则继续等待输入，否则失败
							int u0 = 0;
							for (int j = 0; j < MY; j++)
								for (int i = 0; i < MX; i++)
									if (!aaIsUsed[j][i]
											&& m_cData.aaIsUsed[j][i]) {
										u0 = 100;
										j = 100;
										break;
									}
							if (u0 >= 100)
								m_flagNext = 100;
							else
								m_flagNext = 20000;// 失败
						} 
					break;
   				default:
					break;
 
				}
			}
		}
	}
	/**
	 * Applies btnHelp's state. Entering help stores the live board and aaIsUsed, shows the
	 * starting board with no ring cell used, and draws hints. Leaving help restores both.
	 */
	public void SetHelp(){
 		m_isShowHelp = btnHelp.isShowHelp;	 
		flagShowHelp=btnHelp.m_nowHelp;
		SetData0();
		aSelect[0]=-1;
		if (btnHelp.isShowHelp){
 			m_cData.CopyData(aaaData2, m_cData.aaaData);
 			m_cData.CopyData(m_cData.aaaData, aaaData0);//换成初始数据
  			for (int j = 0; j < m_cData.hFinal + 2; j++)
				for (int i = 0; i < m_cData.wFinal + 2; i++){
					aaIsUsed2[j][i] = aaIsUsed[j][i];
 					aaIsUsed[j][i] = false;
				}
  			// Hint level 0 flashes an arrow above every available ring cell, filling aEffHelp from
  			// slot 10 on.
  			if (btnHelp.m_nowHelp==0){
  			int n=10;
  			int j = 0;
			for (int i = 1; i < m_cData.wFinal + 1; i++) {
				if (m_cData.aaIsUsed[j][i])
					aEffHelp[n++].SetFlash(1, 0, 800000000,
							ImageHW.GetBmp(R.drawable.arrow), 800000,
							aaPicBack[j][i].m_ptPos.x,
							aaPicBack[j][i].m_ptPos.y - 60,
							aaPicBack[j][i].m_ptPos.x,
							aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1,
							1, 1, 1);
			}
			j = m_cData.hFinal + 1;
			for (int i = 1; i < m_cData.wFinal + 1; i++) {
				if (m_cData.aaIsUsed[j][i])
					aEffHelp[n++].SetFlash(1, 0, 800000000,
							ImageHW.GetBmp(R.drawable.arrow), 800000,
							aaPicBack[j][i].m_ptPos.x,
							aaPicBack[j][i].m_ptPos.y - 60,
							aaPicBack[j][i].m_ptPos.x,
							aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1,
							1, 1, 1);
			}
			int i = 0;
			for (int j0 = 1; j0 < m_cData.hFinal + 1; j0++) {
				if (m_cData.aaIsUsed[j0][i])
					aEffHelp[n++].SetFlash(1, 0, 800000000,
							ImageHW.GetBmp(R.drawable.arrow), 800000,
							aaPicBack[j0][i].m_ptPos.x,
							aaPicBack[j0][i].m_ptPos.y - 60,
							aaPicBack[j0][i].m_ptPos.x,
							aaPicBack[j0][i].m_ptPos.y - 30, 255, 255, 0, 0, 1,
							1, 1, 1);
			}
   			i = m_cData.wFinal + 1;
			for (int j0 = 1; j0 < m_cData.hFinal + 1; j0++) {
				if (m_cData.aaIsUsed[j0][i])
					aEffHelp[n++]
							.SetFlash(1, 0, 800000000, ImageHW
									.GetBmp(R.drawable.arrow), 800000,
									aaPicBack[j0][i].m_ptPos.x,
									aaPicBack[j0][i].m_ptPos.y - 60,
									aaPicBack[j0][i].m_ptPos.x,
									aaPicBack[j0][i].m_ptPos.y - 30, 255, 255,
									0, 0, 1, 1, 1, 1);
			}
  			}else{
				// Higher hint levels show the first m_nowHelp moves of m_cData.aaMove, one arrow
				// per move.
				for(int n=0;n<btnHelp.m_nowHelp;n++){
				int x=0,y=0;
				// Maps the move's direction code back to its ring cell: 0 on the bottom row, 2 on
				// the top row, 3 on the left column and any other code on the right column, the
				// same codes OnMessage passes to Move.
				switch(m_cData.aaMove[n][2]){
				case 0:y=m_cData.hFinal + 1;
					x=m_cData.aaMove[n][0]+1;
					break;
				case 2:y=0;
					x=m_cData.aaMove[n][0]+1;
					break;
				case 3:x=0;
					y=m_cData.aaMove[n][1]+1;
					break;
				default:
						x=m_cData.wFinal+1;
						y=m_cData.aaMove[n][1]+1;
						break;
				}
				// Arrows appear in order, each starting 500 ms after the one before.
				aEffHelp[n]
              				 .SetMove1(0, n*500, 500, aBmpMain[9], aaPicBack[y][x].m_ptPos.x,
            							aaPicBack[y][x].m_ptPos.y - 60, aaPicBack[y][x].m_ptPos.x,
            							aaPicBack[y][x].m_ptPos.y - 30);
  				}
  			}
  		}else{
 			m_cData.CopyData(m_cData.aaaData, aaaData2);
 			for (int j = 0; j < m_cData.hFinal + 2; j++)
				for (int i = 0; i < m_cData.wFinal + 2; i++)
 					aaIsUsed[j][i] = aaIsUsed2[j][i];
 		}
  		UpdateData();
	}

	@Override
	public void OnPaint(Point pt) {
 		// Help changes are handled first; Timer then picks the next state and UpdateFlag starts it
 		// before the frame is drawn.
 		if (m_isShowHelp!=btnHelp.isShowHelp)
   			SetHelp();
  	 
  		Timer();
  		UpdateFlag();
 		
 		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int param1, int param2) {
 		 // Input is ignored until the state machine has left state 0.
 		 if (m_flagMain > 0) {
            super.OnMessage(pt, message, param1, param2);
        if (CGV.IsMouseDown(btnPre)) {//回退
			SetData0();
 			
  			// During a move's animation the current snapshot still holds the board from before the
  			// move, so it is reloaded. Otherwise the previous one is loaded, undoing the last
  			// finished move.
  			LoadData(isEffectShow ? nowSave : nowSave - 1);
 			aSelect[0]=-1;
			UpdateData();

			// Back forces the input state directly rather than through UpdateFlag.
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
		} else if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
		}else  if (m_flagMain == 100&&!btnHelp.isShowHelp) {	 
			int x = -1, y = -1;
			// Messages 1 and 2 hit-test only offered ring cells; the first tile containing the
			// point wins.
			if (message == 1 || message == 2) {
 				for (int j = 0; j < MY; j++)
					for (int i = 0; i < MX; i++) {
						if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i])
						if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x,
								aaPicBack[j][i].m_ptPos.y,space,space)) {
							x = i;
							y = j;
							j = MY;
							break;
						}
					}
			} 
			// A new preview is drawn only when the hit cell differs from the current selection.
			if (message!=-1&&x>=0&&(x != aSelect[0] || y != aSelect[1])) {
				//选中此位置
				SetData0();//清
				aSelect[0] = x;
				aSelect[1] = y;
				//设置焦点
  				aEffFocus[0].m_isShow=true;
	 			aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y);
	  			// Hides the selected cell's marker so the focus frame and arrows replace it.
	  			aaPicEnd[aSelect[1]][aSelect[0]].m_isShow = false;
	  			int n=0;
	  			// Each arrow after the first starts its 22-frame cycle five frames later: for
	  			// arrow n, frame j is aBmpMain[11 + (j + 5n) % 22], so arrow 1 starts at slot 16.
	  			for (int j=0;j<22;j++)
		  			 aBmpArrow[j]= aBmpMain[j+11];
	   			// Arrows run from the ring cell into the board along the push direction and stop
	   			// before the first cell that holds a box.
	   			if (y==0){//上
	  				aEffArrow[n++]
							.SetMovie3(1, 0, 800000000, aBmpArrow, 22,
									800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y,
									aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y,
									128,128,90,90,1,1,1,1);
	  				for(int j0=0;j0<m_cData.hFinal;j0++){
	  	  				 for (int j=0;j<22;j++)
			  			 aBmpArrow[j]= aBmpMain[11+(j+n*5)%22];
 	  	  				if (m_cData.aaaData[j0][x-1][0]>=0)break;
	  	  				aEffArrow[n++].SetMovie3(1, 0, 800000000,	aBmpArrow, 22,		800000, aaPicBack[j0+1][x].m_ptPos.x,aaPicBack[j0+1][x].m_ptPos.y,aaPicBack[j0+1][x].m_ptPos.x,aaPicBack[j0+1][x].m_ptPos.y,128,128,90,90,1,1,1,1);
	  	  			}
 				} else if (y==m_cData.hFinal+1){//下
	  				aEffArrow[n++]
							.SetMovie3(1, 0, 800000000, aBmpArrow, 22,
									800000, aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y,
									aaPicBack[y][x].m_ptPos.x,
									aaPicBack[y][x].m_ptPos.y,
									128,128,270,270,1,1,1,1);
	  				for(int j0=0;j0<m_cData.hFinal;j0++){
	  	  				 for (int j=0;j<22;j++)
			  			 aBmpArrow[j]= aBmpMain[11+(j+n*5)%22];
 	  	  				if (m_cData.aaaData[m_cData.hFinal-j0-1][x-1][0]>=0)break;
	  	  					aEffArrow[n++].SetMovie3(1, 0, 800000000,	aBmpArrow, 22,		800000, aaPicBack[m_cData.hFinal-j0][x].m_ptPos.x,aaPicBack[m_cData.hFinal-j0][x].m_ptPos.y,aaPicBack[m_cData.hFinal-j0][x].m_ptPos.x,aaPicBack[m_cData.hFinal-j0][x].m_ptPos.y,128,128,270,270,1,1,1,1);
	  	  			}
	  			} else if (x==0){//左
		  				aEffArrow[n++]
								.SetMovie3(1, 0, 800000000, aBmpArrow, 22,
										800000, aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y,
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y,
										128,128,0,0,1,1,1,1);
		  				for(int j0=0;j0<m_cData.wFinal;j0++){
		  	  				 for (int j=0;j<22;j++)
				  			  aBmpArrow[j]= aBmpMain[11+(j+n*5)%22];
		  	  				if (m_cData.aaaData[y-1][j0][0]>=0)break;
		  	  					aEffArrow[n++].SetMovie3(1, 0, 800000000,	aBmpArrow, 22,		800000, aaPicBack[y][j0+1].m_ptPos.x,aaPicBack[y][j0+1].m_ptPos.y,aaPicBack[y][j0+1].m_ptPos.x,aaPicBack[y][j0+1].m_ptPos.y,128,128,0,0,1,1,1,1);
		  	  				}
		  			}  else if (x==m_cData.wFinal+1){//右
		  				aEffArrow[n++]
								.SetMovie3(1, 0, 800000000, aBmpArrow, 22,
										800000, aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y,
										aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y,
										128,128,180,180,1,1,1,1);
		  				for(int j0=0;j0<m_cData.wFinal;j0++){
		  	  				 for (int j=0;j<22;j++)
				  			  aBmpArrow[j]= aBmpMain[11+(j+n*5)%22];
		  	  				if (m_cData.aaaData[y-1][m_cData.wFinal-j0-1][0]>=0)break;
		  	  					aEffArrow[n++].SetMovie3(1, 0, 800000000,	aBmpArrow, 22,		800000, aaPicBack[y][m_cData.wFinal-j0].m_ptPos.x,aaPicBack[y][m_cData.wFinal-j0].m_ptPos.y,aaPicBack[y][m_cData.wFinal-j0].m_ptPos.x,aaPicBack[y][m_cData.wFinal-j0].m_ptPos.y,128,128,180,180,1,1,1,1);
		  	  				}
		  			}
			}

			// Message -1 commits the selection as a push.
			if (message==-1&&aSelect[0] >=0){
 				int flagAny=0;
 				x=aSelect[0];y=aSelect[1];
				// Converts the ring cell to board coordinates and a direction code: top 2, bottom
				// 0, left 3, right 1.
				if (y == 0) 
					flagAny =m_cData. Move(aSelect[0] - 1, 0, 2);
				else if (y ==m_cData. hFinal + 1) 
					flagAny =m_cData. Move(aSelect[0] - 1, m_cData.hFinal - 1, 0);
				else if (x == 0) 
					flagAny =m_cData. Move(0, aSelect[1] - 1, 3);
 				else if (x == m_cData.wFinal + 1) 
					flagAny =m_cData. Move( m_cData.wFinal - 1, aSelect[1] - 1, 1);
 
				 SetData0();
  				// For a left or right ring cell whose push end, x plus or minus _numPush, falls
  				// outside the grid's columns, the selection is dropped and nothing animates.
  				if ((x == m_cData.wFinal + 1&&(x-m_cData._numPush<0||x-m_cData._numPush>=MX))||(x == 0&&(m_cData._numPush+x<0||m_cData._numPush+x>=MX))){// 点到不能动的位置上
					aSelect[0]=-1;
					UpdateData();
 				}else{
  				int a=0,b=0;	
  				// (a, b) is the tile _numPush cells inward from the ring cell, where the push
  				// arrow stops.
  				if (y==0){a=aaPicBack[y][x].m_ptPos.x;b=aaPicBack[m_cData._numPush+y][x].m_ptPos.y;}
  				else if (y==m_cData.hFinal+1){a=aaPicBack[y][x].m_ptPos.x;b=aaPicBack[y-m_cData._numPush][x].m_ptPos.y;}
  				else if (x==0){a=aaPicBack[y][m_cData._numPush+x].m_ptPos.x;b=aaPicBack[y][x].m_ptPos.y;}
  				else if (x==m_cData.wFinal+1){a=aaPicBack[y][x-m_cData._numPush].m_ptPos.x;b=aaPicBack[y][x].m_ptPos.y;} 
   					// The push arrow travels for _numPush*100+100 ms, the same delay after which
   					// state 1000 starts the boxes sliding.
   					aEffPush[0].SetMove1(3,0, m_cData._numPush*100+100, aBmpMain[7], aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y,a,b);
				 
					// Once the push arrow stops, a copy fades from alpha 255 to 0 at the end point
					// over 200 ms.
					aEffPush[1].SetMove2(0,m_cData._numPush*100+100, 200, aBmpMain[7], a,b,a,b,255,0,0,0,1,1,1,1);
					aSelect[0]=-1;
 					// A move that changed the board uses up this ring cell and starts the move
 					// animation; otherwise the board is only redrawn.
 					if (flagAny>0){
						// 移动生效
						// 移动等待,推盒子动画
						m_flagNext = 1000;
						// 标记此位置已使用
						aaIsUsed[y][x] = true;
						aaPicBack[y][x].m_bmpArea = aBmpMain[0];
						aaPicEnd[y][x].m_alpha = 64;
 					} else {
						UpdateData();
					}
				}
			}
		}
		 }
	}
}
