/*
 * A pipe puzzle screen on an 11-row by 8-column grid, where each cell can hold up to two pipe
 * layers and touch drags lay coloured water pipe by pipe. SetData builds a seeded level from
 * CGameData010 into m_aaaaData, the board every other method reads and writes. OnMessage turns
 * drags into new segments or cuts, then calls UpdateData. UpdateData runs CheckFinish to retrace
 * each colour from its top inlet and count the colours reaching the bottom outlets, then sets
 * highlights and the win state. SaveData and LoadData keep a ring of board snapshots for the undo
 * and redo buttons.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain010 extends CGameMainBase {
	/**
	 * Row 0 holds the inlets, row maxFloor-1 holds the outlets, and only the rows between them are
	 * laid by the player.
	 */
	int maxFloor=11;
	CGameData010	m_cData=new CGameData010();
//------------------------------------------------------------	
	CUiText	m_txtTitle;
	
	CUiPic[][]		m_aaPicBack;
	CUiPic[][][]		m_aaaPicPlum;
	CUiButton[][]		m_aaBtnPlum=new CUiButton[maxFloor][8];
	int[]		ar;
	/**
	 * Pipe ends are sides of the cell: 0 up, 1 left, 2 down, 3 right, as CheckFinish's step switch
	 * moves. An end of -2 means the slot does not exist and -1 means an empty slot. Colour -1 is
	 * uncoloured, and [3] is the slot's position in its colour's traced chain, or -1.
	 */
	int[][][][]	m_aaaaData=new int[maxFloor][8][2][4];//[行][列][层]:[0][1]管口,[2]水色,[3]水流序号
	/**
	 * Rows of this table are indexed by colour+1: row 0 is uncoloured, rows 1 to 4 are colours 0
	 * to 3, and row 5 is the highlight set. Columns 0 to 5 are the shapes from GetPipeIndex,
	 * column 6 is the inlet and column 7 the outlet.
	 */
	int[][]		m_aaIdxDataBmp;//图片序号
	int			m_cntLine;//随机多少条通道
	Bitmap[][]	m_aaBmpDataUse;//数据(单管)用图片,
	/**
	 * Per cell, effects [0] and [1] sit on each layer's picture to highlight the held water, and
	 * [2] sits on the background to flag empty pipes.
	 */
	CUiEffect[][][]	m_aaaeffSquare;
	Bitmap			bmpSquare;
	Bitmap			bmpSquare2;
	Bitmap[]		abmpBack;

	CWater[]		aCWater=new CWater[4];
	CUiButton	btnPre;
	CUiButton	btnNext;
	
	int[][][][][]m_aaaaaSave;//100步
	int 		m_nSaveNext;
	int 	m_nSavePre;
	int		m_nSaveUse;//现在数组.
	
	/**
	 * Set by CheckFinish when any playable cell still has an empty slot; a finished board with
	 * such a slot does not count as won.
	 */
	boolean		isNoUse;//死区
	int		m_timePlayPre;
	
	/**
	 * Colour index of the water being dragged, or -1 when nothing is held; it also indexes
	 * aCWater.
	 */
	int			nWaterTouch;//按住第几条水
	Point		ptTouchDown;
	Point		ptTouchPre;
	/**
	 * Layer picked on the last press; levelTouchPre is the layer in use on ptTouchPre, and
	 * levelTouchNow is the layer on the cell under the finger.
	 */
	int			levelTouch;
	int 			levelTouchPre;
	int 			levelTouchNow;
	
	/**
	 * Builds every widget once; SetData only refills bitmaps, flags and board values for each
	 * level.
	 */
	public CGameMain010() {
		m_txtTitle=new CUiText(50,-1,1);
		ar=new int[4];
		m_aaPicBack=new CUiPic[maxFloor][8];
		m_aaaPicPlum=new CUiPic[maxFloor][8][2];
		
		m_aaIdxDataBmp=new int[6][8];
		m_aaBmpDataUse=new Bitmap[6][8];
		
		
		m_aaaeffSquare=new CUiEffect[maxFloor][8][3];
		
		bmpSquare=ImageHW.GetBmp(R.drawable.square_flah);
		bmpSquare2=ImageHW.GetBmp(R.drawable.square_flah2);
		abmpBack=new Bitmap[3];
		aCWater=new CWater[4];
		
		
		m_timePlayPre=-1;
		btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,
			R.drawable.btn_pre2, false, false);
		btnNext=new CUiButton(R.drawable.btn_next0,R.drawable.btn_next1,
			R.drawable.btn_next2, false, false);
		m_aaaaaSave=new int[100][maxFloor][8][2][4];
		nWaterTouch=-1;
		ptTouchDown=new Point();
		ptTouchPre=new Point();
		levelTouch=-1;
		levelTouchPre=-1;
		levelTouchNow=-1;
		m_picBack.SetBmp(R.drawable.back008);
{
	m_aaIdxDataBmp[0][0]=R.drawable.pb0;
	m_aaIdxDataBmp[0][1]=R.drawable.pb1;
	m_aaIdxDataBmp[0][2]=R.drawable.pb2;
	m_aaIdxDataBmp[0][3]=R.drawable.pb3;
	m_aaIdxDataBmp[0][4]=R.drawable.pb4;
	m_aaIdxDataBmp[0][5]=R.drawable.pb5;
	m_aaIdxDataBmp[0][6]=-1;
	m_aaIdxDataBmp[0][7]=R.drawable.pbend;
//------------------------------------------------------------
	m_aaIdxDataBmp[1][0]=R.drawable.pg0;
	m_aaIdxDataBmp[1][1]=R.drawable.pg1;
	m_aaIdxDataBmp[1][2]=R.drawable.pg2;
	m_aaIdxDataBmp[1][3]=R.drawable.pg3;
	m_aaIdxDataBmp[1][4]=R.drawable.pg4;
	m_aaIdxDataBmp[1][5]=R.drawable.pg5;
	m_aaIdxDataBmp[1][6]=R.drawable.pgstart;
	m_aaIdxDataBmp[1][7]=R.drawable.pgend;
	//------------------------------------------------------------
	m_aaIdxDataBmp[2][0]=R.drawable.pu0;
	m_aaIdxDataBmp[2][1]=R.drawable.pu1;
	m_aaIdxDataBmp[2][2]=R.drawable.pu2;
	m_aaIdxDataBmp[2][3]=R.drawable.pu3;
	m_aaIdxDataBmp[2][4]=R.drawable.pu4;
	m_aaIdxDataBmp[2][5]=R.drawable.pu5;
	m_aaIdxDataBmp[2][6]=R.drawable.pustart;
	m_aaIdxDataBmp[2][7]=R.drawable.puend;
//------------------------------------------------------------
	m_aaIdxDataBmp[3][0]=R.drawable.pr0;
	m_aaIdxDataBmp[3][1]=R.drawable.pr1;
	m_aaIdxDataBmp[3][2]=R.drawable.pr2;
	m_aaIdxDataBmp[3][3]=R.drawable.pr3;
	m_aaIdxDataBmp[3][4]=R.drawable.pr4;
	m_aaIdxDataBmp[3][5]=R.drawable.pr5;
	m_aaIdxDataBmp[3][6]=R.drawable.prstart;
	m_aaIdxDataBmp[3][7]=R.drawable.prend;
//------------------------------------------------------------
	m_aaIdxDataBmp[4][0]=R.drawable.py0;
	m_aaIdxDataBmp[4][1]=R.drawable.py1;
	m_aaIdxDataBmp[4][2]=R.drawable.py2;
	m_aaIdxDataBmp[4][3]=R.drawable.py3;
	m_aaIdxDataBmp[4][4]=R.drawable.py4;
	m_aaIdxDataBmp[4][5]=R.drawable.py5;
	m_aaIdxDataBmp[4][6]=R.drawable.pystart;
	m_aaIdxDataBmp[4][7]=R.drawable.pyend;
//------------------------------------------------------------
	m_aaIdxDataBmp[5][0]=R.drawable.pflash0;
	m_aaIdxDataBmp[5][1]=R.drawable.pflash1;
	m_aaIdxDataBmp[5][2]=R.drawable.pflash2;
	m_aaIdxDataBmp[5][3]=R.drawable.pflash3;
	m_aaIdxDataBmp[5][4]=R.drawable.pflash4;
	m_aaIdxDataBmp[5][5]=R.drawable.pflash5;
	m_aaIdxDataBmp[5][6]=R.drawable.pflashstart;
	m_aaIdxDataBmp[5][7]=R.drawable.pflashend;
}
// Loads every table entry once so painting and retracing only swap bitmap references.
for(int j=0;j<6;j++)
	for(int i=0;i<8;i++)
		m_aaBmpDataUse[j][i]=ImageHW.GetBmp(m_aaIdxDataBmp[j][i]);
abmpBack[0]=ImageHW.GetBmp(R.drawable.bnt_back0);
abmpBack[1]=ImageHW.GetBmp(R.drawable.bnt_back);
abmpBack[2]=ImageHW.GetBmp(R.drawable.bnt_back4);
		// Each cell stacks a background picture, two layer pictures and a hidden button at
		// (col*60, row*60+60); the buttons only serve to find the focused cell in OnMessage.
		for(int j=0;j<maxFloor;j++)
			for(int i=0;i<8;i++){
				m_aaPicBack[j][i]=new CUiPic(-1);
				Add(m_aaPicBack[j][i], 
						i*60,j*60+60);
				for(int k=0;k<2;k++){
					m_aaaPicPlum[j][i][k]=new CUiPic(-1);
					Add(m_aaaPicPlum[j][i][k], 
							i*60,j*60+60);
				}
			m_aaBtnPlum[j][i]=new CUiButton(R.drawable.pb0, 
						R.drawable.pb0,
						R.drawable.pb0, false, false);
				m_aaBtnPlum[j][i].m_isShow=false;
				Add(m_aaBtnPlum[j][i], 
						i*60,j*60+60);
			}
		
		Add(m_cTitle, 89, 5);
		Add(m_emp_all, 0, 0);
		Add(btnPre, 2, 5);
		Add(btnNext, 392, 5);
//-------------------------------------------		
		for(int j=0;j<maxFloor;j++)
			for(int i=0;i<8;i++){
				for(int k=0;k<2;k++){
					m_aaaeffSquare[j][i][k]=new CUiEffect();
				m_aaaPicPlum[j][i][k].Add(m_aaaeffSquare[j][i][k], 0, 0);
				m_aaaeffSquare[j][i][k].SetFlash(1, 0, 900000000, m_aaBmpDataUse[5][7], 
						900000.0f, 0, 0, 0, 0, 0, 160, 0, 0, 1, 1, 1, 1);		

				}
			m_aaaeffSquare[j][i][2]=new CUiEffect();
			m_aaPicBack[j][i].Add(m_aaaeffSquare[j][i][2], 0, 0);
			m_aaaeffSquare[j][i][2].SetFlash(1, 0, 900000000, m_aaBmpDataUse[5][7], 
					900000.0f, 0, 0, 0, 0, 0, 160, 0, 0, 1, 1, 1, 1);		
		}
		// One chain per colour, so a colour value indexes aCWater directly.
		for(int i=0;i<4;i++)
			aCWater[i]=new CWater();
	}
	/**
	 * Runs as a three-call sequence: state 0 hands off to the base class and moves to 10, state 10
	 * builds the level and moves to 20, and any other state resets to 0 and returns true.
	 */
	@Override
	public boolean SetData() {
		if(m_flagDataRun!=0){
			if(m_flagDataRun!=10){
				m_flagDataRun=0;
				return true;
			}else{
				ar[0]=0;
				ar[1]=1;
				ar[2]=6;
				ar[3]=7;
				m_emp_all.SetEnable(false);
				// The seed depends only on the mode and lv, so replaying a level regenerates the
				// same layout.
				int lv=CGV.levelSelect/CGameMain.m_cntGame;
				m_cData.SetRandSeed(CGV.modeSelect*10000+lv);
				// Modes below 4 give modeSelect+1 colours, for example mode 2 gives 3; higher
				// modes draw the count from the generator.
				m_cntLine=CGV.modeSelect<4?CGV.modeSelect+1:m_cData.Rand(2)+3;
				// Shuffles ar by swapping each slot with a random one. The loop below then blanks
				// the slots past m_cntLine, so with two lines ar[2] and ar[3] become -1.
				for(int i=0;i<4;i++){
					aCWater[i].cntLink=0;
					int n=m_cData.Rand(4);
					if(n!=i){
						int k=ar[i];
						ar[i]=ar[n];
						ar[n]=k;
					}
				}
				for(int i=m_cntLine;i<4;i++)
					ar[i]=-1;
				// The first argument is lv+4 capped at 10: lv 3 passes 7, and lv 8 passes 10.
				m_cData.GetData(lv+4>10?10:lv+4,ar[0],ar[1],ar[2],ar[3]);
				
				for(int j=0;j<maxFloor;j++)
					for(int i=0;i<8;i++){
						m_aaaaData[j][i][0][3]=-1;
						m_aaaaData[j][i][1][3]=-1;
						// && binds before ||, so this branch takes every playable row and any
						// edge-row cell the generator left empty; the else branch gets only filled
						// edge-row cells.
						if(j!=0&&j!=maxFloor-1||m_cData.m_aaaaData[j][i][0][0]<0){
							if((j==0||j==maxFloor-1)&&m_cData.m_aaaaData[j][i][0][0]<0){
								m_aaaaData[j][i][0][0]=-2;//无
								m_aaaaData[j][i][0][1]=-2;//无
								m_aaaaData[j][i][0][2]=-2;//无
								m_aaaaData[j][i][1][0]=-2;//无
								m_aaaaData[j][i][1][1]=-2;//无
								m_aaaaData[j][i][1][2]=-2;//无
								m_aaPicBack[j][i].SetEnable(false);
							}else{
								if(m_cData.m_aaaaData[j][i][0][0]<0){
									for(int k=0;k<2;k++){
										m_aaaaData[j][i][k][0]=-2;//无
										m_aaaaData[j][i][k][1]=-2;//无
										m_aaaaData[j][i][k][2]=-2;//无
									}
									m_aaPicBack[j][i].SetEnable(false);
								}else{
									// A second generator layer makes both slots empty pipes with
									// the two-layer background; otherwise slot 0 is empty and slot
									// 1 is absent.
									if(m_cData.m_aaaaData[j][i][1][0]>=0){
										for(int k=0;k<2;k++){
										m_aaaaData[j][i][k][0]=-1;//有.死管
										m_aaaaData[j][i][k][1]=-1;//有.死管
										m_aaaaData[j][i][k][2]=-1;
										}
										m_aaPicBack[j][i].m_bmpArea=abmpBack[2];
										m_aaPicBack[j][i].SetEnable(true);
									}else{												
											{
												m_aaaaData[j][i][0][0]=-1;
												m_aaaaData[j][i][0][1]=-1;
												m_aaaaData[j][i][0][2]=-1;
												m_aaaaData[j][i][1][0]=-2;
												m_aaaaData[j][i][1][1]=-2;
												m_aaaaData[j][i][1][2]=-2;
											}
										m_aaPicBack[j][i].m_bmpArea=abmpBack[1];
										m_aaPicBack[j][i].SetEnable(true);
									}
								}
							}
						}else{
							// Top-row cells copy the generator's inlet; bottom-row cells get fixed
							// ends 0 and 2 and no colour, which CheckFinish relies on by testing
							// [0][0]==0.
							m_aaaaData[j][i][0][0]=j==0?m_cData.m_aaaaData[j][i][0][0]:0;
							m_aaaaData[j][i][0][1]=j==0?m_cData.m_aaaaData[j][i][0][1]:2;
							m_aaaaData[j][i][0][2]=j==0?m_cData.m_aaaaData[j][i][0][2]:-1;
							m_aaaaData[j][i][1][0]=-2;//无
							m_aaaaData[j][i][1][1]=-2;//无
							m_aaaaData[j][i][1][2]=-2;//无
							m_aaPicBack[j][i].m_bmpArea=abmpBack[0];
							m_aaPicBack[j][i].SetEnable(true);
						}
					}
				// Pre-lays a vertical straight in the inlet's colour under each inlet, so tracing
				// always starts in row 1 entering from side 0.
				for(int i=0;i<8;i++){
					if(m_aaaaData[0][i][0][0]>=0){
						m_aaaaData[1][i][0][0]=0;
						m_aaaaData[1][i][0][1]=2;
						m_aaaaData[1][i][0][2]=m_aaaaData[0][i][0][2];
					}
				}
				UpdateData();
				for(int j=0;j<maxFloor;j++)
				for(int i=0;i<8;i++){
					for(int k=0;k<2;k++){

					m_aaaPicPlum[j][i][k].m_alpha=255;
					int d=GetPipeIndex(i, j, k);
					if(d<0)
						m_aaaPicPlum[j][i][k].m_bmpArea=null;
					else{
						// Colour -1 maps to table row 0, the uncoloured set.
						m_aaaPicPlum[j][i][k].m_bmpArea=
								m_aaBmpDataUse[m_aaaaData[j][i][k][2]+1][d];
				}
				
				}
			}
			nWaterTouch=-1;
			ptTouchPre.set(-1,-1);
			ptTouchDown.set(-1,-1);
			// Resets undo history; SaveData then compares the board with slot 99 and, when they
			// differ, writes the starting board to slot 0 as counter 0.
			m_nSaveNext=0;
			m_nSavePre=0;
			m_nSaveUse=-1;
			SaveData();
			m_flagDataRun=20;
		}
			return false;
		}
		// State 0 path: defer to the base class, and do the level build on the next call.
		m_flagDataRun=10;
		super.SetData();
		return false;
	}
	/**
	 * Rebuilds every colour's chain and returns true when the number of colours reaching an outlet
	 * equals m_cntLine. As a side effect it reorders traced pipes so end [0] is the inflow side,
	 * which OnMessage depends on when it rewrites end [1] as the outflow.
	 */
	public boolean CheckFinish(){
		int cntFinish=0;
		// Forgets the previous trace: the old tail's chain index is cleared if it still holds the
		// last position, and each chain is emptied.
		for(int j=0;j<4;j++){
			if(aCWater[j].ptLast.x>=0){
				if(m_aaaaData[aCWater[j].ptLast.y][aCWater[j].ptLast.x][0][3]
			   		==aCWater[j].cntLink-1)
			   		m_aaaaData[aCWater[j].ptLast.y][aCWater[j].ptLast.x][0][3]=-1;
				if(m_aaaaData[aCWater[j].ptLast.y][aCWater[j].ptLast.x][1][3]
					  	==aCWater[j].cntLink-1)
					m_aaaaData[aCWater[j].ptLast.y][aCWater[j].ptLast.x][1][3]=-1;
			}
			aCWater[j].ptLast.set(-1, -1);
			aCWater[j].cntLink=0;
		}
		// Outlet bitmaps first reflect whatever pipe above exits downward, in that pipe's colour;
		// colours that actually finish overwrite them below.
		for(int i=0;i<8;i++){//底部出口图片
			if(m_aaaaData[maxFloor-1][i][0][0]>-2){
				if(m_aaaaData[maxFloor-2][i][0][1]==2)
					m_aaaPicPlum[maxFloor-1][i][0].m_bmpArea=
						m_aaBmpDataUse[m_aaaaData[maxFloor-2][i][0][2]+1][7];
				else if(m_aaaaData[maxFloor-2][i][1][1]==2){
					m_aaaPicPlum[maxFloor-1][i][0].m_bmpArea=
							m_aaBmpDataUse[m_aaaaData[maxFloor-2][i][1][2]+1][7];
				}else{
					m_aaaPicPlum[maxFloor-1][i][0].m_bmpArea=m_aaBmpDataUse[0][7];
				}
			}
	   }
		
		
	   // Finds the inlet column in row 0 carrying colour d; a colour with no inlet is skipped.
	   for(int d=3;d>=0;d--){//每条色
		   int x;
		   for(x=0;x<8;x++)
		   		if(m_aaaaData[0][x][0][2]==d)//有水,上管.水色
		   			break;
		   if(x<8){
			   int layer=1;//开始的层.
			   // The start pipe is entry 0; when the loop's first step matches it again, entry 1
			   // is the same row-1 cell.
			   m_aaaaData[layer][x][0][3]=aCWater[d].cntLink;//开始水管
			   aCWater[d].alayerLink[aCWater[d].cntLink]=0;
			   aCWater[d].aptLink[aCWater[d].cntLink++].set(x,layer);
			   aCWater[d].ptLast.set(x,layer);
			   int y=layer;
			   int f=0;
			   // Tracing continues only through cells whose first-layer picture is shown, has no
			   // display delay, or whose delay has run out.
			   while(	m_aaaPicPlum[y][x][0].m_isShow
					   ||	!m_aaaPicPlum[y][x][0].m_isDelayEnable
					   || m_aaaPicPlum[y][x][0].m_ctimeDelayEnable.Get()>=
									m_aaaPicPlum[y][x][0].m_ctimeDelayEnable.GetSetTime()//延时显示已到
					   ){
			   int isLink=-1;
			   // A slot matches when it has colour d and an end on the inflow side f. Its ends are
			   // swapped so [0]=f; for example ends (2,0) entered with f=0 become (0,2), and the
			   // flow leaves through side 2.
			   if(m_aaaaData[y][x][0][2]==d 
					   && m_aaaaData[y][x][0][0]>=0 
						   && (m_aaaaData[y][x][0][0]==f || m_aaaaData[y][x][0][1]==f)){
				   if(m_aaaaData[y][x][0][1]==f){
						int t=m_aaaaData[y][x][0][0];
						m_aaaaData[y][x][0][0]=m_aaaaData[y][x][0][1];
						m_aaaaData[y][x][0][1]=t;
					}
				   f=m_aaaaData[y][x][0][1];
				   isLink=0;
			   }else if(m_aaaaData[y][x][1][2]==d 
					   && m_aaaaData[y][x][1][0]>=0 
						   && (m_aaaaData[y][x][1][0]==f || m_aaaaData[y][x][1][1]==f) ){
				   if(m_aaaaData[y][x][1][1]==f){
						int t=m_aaaaData[y][x][1][0];
						m_aaaaData[y][x][1][0]=m_aaaaData[y][x][1][1];
						m_aaaaData[y][x][1][1]=t;
					}
				   f=m_aaaaData[y][x][1][1];
				   isLink=1;
			   }else{
				   break;
			   }
			   m_aaaaData[y][x][isLink][3]=aCWater[d].cntLink;//水管
			   aCWater[d].alayerLink[aCWater[d].cntLink]=isLink;
			   aCWater[d].aptLink[aCWater[d].cntLink++].set(x,y);
			   aCWater[d].ptLast.set(x,y);
			   // A colour finishes when it leaves the last playable row downward into an outlet
			   // cell set up with ends 0 and 2.
			   if(y==maxFloor-2
					   && m_aaaaData[y][x][isLink][1]==2){
				if(m_aaaaData[maxFloor-1][x][0][0]==0){//再判断底部另一端
				
					m_aaaPicPlum[maxFloor-1][x][0].m_bmpArea=
							m_aaBmpDataUse[d+1][7];
					cntFinish++;
					break;
				}
			   }
			   
			   // Moves to the neighbour on the outflow side; the new inflow side is the opposite
			   // one, for example leaving right (3) steps x+1 and enters from left (1).
			   switch(f){
			   case 0:
				   y--;
				   f=2;
				   break;
			   case 1://左
				   x--;
				   f=3;
				   break;
			   case 2:
				   y++;
				   f=0;
				   break;
				default://右
					x++;
					f=1;
					break;
			   }
			   // Stops at the grid edge or on a step back up into the inlet row.
			   if(x<0||y<1||x>=8||y>maxFloor-1||y>maxFloor-1)
				   break;
			   
			   }
		   }
	   }
	   isNoUse=false;	   
	   // Only playable rows are scanned; j=maxFloor ends the outer loop after the first hit.
	   for(int j=1;j<maxFloor-1;j++)
		   for(int i=0;i<8;i++){
			   if((m_aaaaData[j][i][0][0]!=-2&&m_aaaaData[j][i][0][0]<0)||
			   		(m_aaaaData[j][i][1][0]!=-2&&m_aaaaData[j][i][1][0]<0)){
				   isNoUse=true;
				   j=maxFloor;
				   break;
			   }
		   }
		
	   // For example, with m_cntLine 2, the board is finished once two colours reach outlets.
	   return cntFinish==m_cntLine;
   }
   /**
    * Maps a slot's two ends to a bitmap column regardless of their order: {0,1}→5, {0,2}→1,
    * {0,3}→3, {1,2}→2, {1,3}→0, {2,3}→4. For example (2,3) and (3,2) both give 4. Slots in the
    * inlet and outlet rows give 6 and 7, and an absent or empty slot gives -1.
    */
   public int GetPipeIndex(int i,int j,int k){
	   int d;
	   if(m_aaaaData[j][i][k][0]<0)
		   d=-1;
	   else{
	   if(j==0)
		   d=6;
	   else if(j==maxFloor-1)
			d=7;
	   else {
		   switch(m_aaaaData[j][i][k][0]){
		   case 0:
			   switch(m_aaaaData[j][i][k][1]){
			   case 1:
				   d=5;
				   break;
			   case 2:
				   d=1;
				   break;
			   case 3:
				   d=3;
				   break;
			   default:
				   d=-1;
			   }
			   break;
		   case 1:
			   switch(m_aaaaData[j][i][k][1]){
			   case 0:
				   d=5;
				   break;
			   case 2:
				   d=2;
				   break;
			   case 3:
				   d=0;
				   break;
			   default:
				   d=-1;
			   }
			   break;
		   case 2:
			   switch(m_aaaaData[j][i][k][1]){
			   case 0:
				   d=1;
				   break;
			   case 1:
				   d=2;
				   break;
			   case 3:
				   d=4;
				   break;
			   default:
				   d=-1;
			   }
			   break;
		   case 3:
			   switch(m_aaaaData[j][i][k][1]){
			   case 0:
				   d=3;
				   break;
			   case 1:
				   d=0;
				   break;
			   case 2:
				   d=4;
				   break;
			   default:
				   d=-1;
			   }
			   break;
			default:
				d=-1;
				break;
		   }
	   }
	   }
	   return d;
   }
   public void UpdateData(){
	  // Once the win state is reached the board is frozen against retracing.
	  if(m_flagMain>=10000)
		return;
	   boolean isFinish=CheckFinish();
	   for(int j=0;j<maxFloor;j++)
			for(int i=0;i<8;i++)
				for(int k=0;k<3;k++){
					m_aaaeffSquare[j][i][k].m_isShow=false;
				}

	   // A win needs every colour at an outlet and no empty pipe left; the local state and
	   // CGameMain both get their next flag.
	   if(isFinish&&!isNoUse){
		   m_flagNext=10000;
		   CGameMain.m_flagNext=9999;
	   }else 
		   if(isNoUse&&isFinish)
	   {
		   for(int j=1;j<maxFloor;j++)
			for(int i=0;i<8;i++){
				if(m_aaaaData[j][i][0][0]!=-2){
					if(m_aaaaData[j][i][1][0]!=-2
						   &&(m_aaaaData[j][i][0][0]<0||
						   m_aaaaData[j][i][1][0]<0)){
						   m_aaaeffSquare[j][i][2]._aBmp[0]=bmpSquare2;
						   m_aaaeffSquare[j][i][2].m_isShow=true;
					}else 
						if(m_aaaaData[j][i][1][0]==-2
							   &&m_aaaaData[j][i][0][0]<0){
							   m_aaaeffSquare[j][i][2]._aBmp[0]=bmpSquare;
							   m_aaaeffSquare[j][i][2].m_isShow=true;
					}
				}
		   }
	   }
	   // Every slot of the held colour flashes its shape from the highlight row; the uncoloured
	   // outlet row never matches a held colour.
	   if(nWaterTouch>=0){
		//按住的管道水
		for(int j=0;j<maxFloor;j++)
				for(int i=0;i<8;i++)
					 for(int k=0;k<2;k++){
						 if(nWaterTouch==m_aaaaData[j][i][k][2]){
							int d=GetPipeIndex(i, j, k);
						   if(d!=-1){
							   m_aaaeffSquare[j][i][k]._aBmp[0]=m_aaBmpDataUse[5][d];
							   m_aaaeffSquare[j][i][k].m_isShow=true;
						   }
						 }
					}
	   }
   }
   /**
    * Adopts a pending m_flagNext once and restarts the state timer. States 1, 100 and 10000 get
    * 100, and entering 10000 re-enables m_emp_all; other states keep the previous m_timeFlag.
    */
   public void UpdateFlag(){
	   if(m_flagMain!=m_flagNext){
		   m_flagMain=m_flagNext;
		   switch(m_flagMain){
			   case 1:
					 m_timeFlag=100;
				   break;
			   case 100:
				   m_timeFlag=100;
			   break;
			   case 10000:
				   	m_timeFlag=100;
				   	m_emp_all.SetEnable(true);
		    	break;
		    default:
		    	break;
	    }
	    m_ctimeFlag.Set(0,m_timeFlag);
		}
   }
	/**
	 * When the current state's timer reaches its set time, state 1 moves to play state 100 and win
	 * state 10000 moves to 10001.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_ctimeFlag.GetSetTime()){
			switch(m_flagMain){
				case 1:
					m_flagNext=100;
					break;
				case 10000:
						m_flagNext=10001;
					break;
				default:
					break;
			}
		}
		}
	}
   /**
    * Timer runs before UpdateFlag, so a timed transition takes effect within the same frame.
    */
   @Override
   public void OnPaint(Point ptCanvas) {
		Timer();
		UpdateFlag();
		super.OnPaint(ptCanvas);
   }
    /**
     * Resets every existing slot whose picture was dimmed from alpha 255 (OnMessage uses 128 for
     * cut segments) to an empty pipe. Returns whether anything changed; absent slots (-2) are
     * skipped.
     */
    public boolean ClearNoNeedPipes(){
    	boolean r=false;
    	for(int j=0;j<maxFloor;j++)//死水.
    		for(int i=0;i<8;i++){
				for(int k=0;k<2;k++){
				 if(m_aaaaData[j][i][k][0]>=-1){
					 if(m_aaaPicPlum[j][i][k].m_alpha!=255){//不是实管/
						 m_aaaaData[j][i][k][0]=-1;
						   m_aaaaData[j][i][k][1]=-1;
						   m_aaaaData[j][i][k][2]=-1;
						   m_aaaaData[j][i][k][3]=-1;
						   m_aaaPicPlum[j][i][k].m_alpha=255;
						   m_aaaPicPlum[j][i][k].m_bmpArea=null;
						   r=true;
					 }
				 }
			}
		}
    	return r;
	}
   
   @Override
   public void OnMessage(Point ptCanvas,int nTouch,int x,int y)
	{
	   // LoadData sets state 0, so touches are ignored until the next paint moves to state 100.
	   if(m_flagMain<=0)
		   return;
	   super.OnMessage(ptCanvas, nTouch, x, y);
	   boolean isNeedUpdateData=false;
	   Point ptTouchNow=new Point(-1,-1);
	   // Release commits any pending cut; a snapshot is taken only if something was actually
	   // cleared.
	   if(nTouch==-1){//抬起
		   if(nWaterTouch>=0){
			    	if(ClearNoNeedPipes())
			    		SaveData();
			    	nWaterTouch=-1;
				ptTouchPre.set(-1,-1);
				UpdateData();
		   }
	   }
	   if(m_flagMain==100)
	   {
		   if(nTouch==2||nTouch==1){//按下,长按连续有效
			   	levelTouchNow=-1;
			   boolean isDownSamePos=false;
			   // Finds the cell whose hidden button has focus; setting j to maxFloor leaves both
			   // loops.
			   for(int j=0;j<maxFloor;j++)
					for(int i=0;i<8;i++){
						if(m_uiFocus==m_aaBtnPlum[j][i]
								&&m_aaaaData[j][i][0][0]!=-2){//有管子
							if(nTouch==2){//按下
								levelTouchPre=-1;
								levelTouchNow=-1;
								// Pressing the same cell again toggles between layers 0 and 1,
								// which picks the water in a two-colour cell below.
								if(i==ptTouchDown.x&&j==ptTouchDown.y){//同心管
									isDownSamePos=true;
									levelTouch=(levelTouch+1)%2;
								}
								ptTouchDown.set(i, j);
							}
								ptTouchNow.set(i, j);
								j=maxFloor;
								break;
						}
					}
				// Acts only when the finger reaches a cell different from ptTouchPre, or on the
				// first press after ptTouchPre was reset.
				if((ptTouchPre.x!=ptTouchNow.x||ptTouchPre.y!=ptTouchNow.y)
					   && ptTouchNow.x!=-1
							){
				if(nTouch==2&&nWaterTouch==-1){
					if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0
						   		&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]<0){
				   		nWaterTouch=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2];//按有色的管子.
				   		levelTouch=0;
				   		isNeedUpdateData=true;
					}else
						if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0
								&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]<0){
				   		nWaterTouch=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2];//按有色的管子.
				   		levelTouch=1;
				   		isNeedUpdateData=true;
					}else
						if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0
							   	&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0){//都有.
							// With the same colour on both layers, the later chain position wins:
							// [0][3]=4 and [1][3]=7 pick layer 1.
							if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]
								   ==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]){//同色,用数据3判断.
								levelTouch=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]
						   					>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]?0:1;
							}else{//不同色
								// With different colours, a first press takes layer 1, while a
								// repeated press keeps the toggled layer.
								if(!isDownSamePos){
									levelTouch=1;
				   				}
				   			}
						   	nWaterTouch=m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2];//按有色的管子.
				   			isNeedUpdateData=true;			   		
						}
						levelTouchNow=levelTouch;
					
				}else{
					if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0
						   		&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]<0){//先判断分开.
						levelTouchNow=0;
					}else
						if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0
								&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]<0){//先判断分开.
						levelTouchNow=1;
					}else
						if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]>=0
							   	&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]>=0){//都有.
							if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]
								   ==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]){//同色,用数据3判断.
								levelTouchNow=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]
						   					>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]?0:1;
							}else{//不同色
								if(!isDownSamePos){
									levelTouchNow=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch?0:1;
								}
				   		}
					}
				}
				if(nWaterTouch>=0){
					boolean isMackPipe=false;
					if(ptTouchPre.x>=0){//有前ptTouchPre>=0
						Point ptCheck=new Point(ptTouchPre.x,ptTouchPre.y);
						// Extending needs a move (not a press), the previous cell's layer carrying
						// the held colour, and a new cell sharing a side with it.
						if((	nTouch==1
								&& levelTouchPre>-1
								&&m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]//管子
								==nWaterTouch//匹配颜色主管
							) 
							&&(Math.abs(ptCheck.x-ptTouchNow.x)
								  +Math.abs(ptCheck.y-ptTouchNow.y))==1)//上下左右相邻
						{
							// f is the side of the previous cell facing the new one, and f2 the
							// side of the new cell facing back.
							int f;
							if(ptTouchNow.x<ptCheck.x)
								f=1;//左
							else if(ptTouchNow.x>ptCheck.x)
								f=3;//右
							else if(ptTouchNow.y<ptCheck.y)
								f=0;
							else  f=2;
							int f2=(f+2)%4;//另一口
							// Into the outlet row only downward, and only if the previous cell's
							// other layer does not use side 2; only the previous pipe's exit is
							// rewritten.
							if(ptTouchNow.y==maxFloor-1
									&& f==2
									&& m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][0]!=2
									&& m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][1]!=2){
								m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1]=f;
								int d=GetPipeIndex(ptCheck.x, ptCheck.y, levelTouchPre);
								m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea=
										m_aaBmpDataUse[nWaterTouch+1][d];
								isNeedUpdateData=true;
								isMackPipe=true;
							}else if(f!=m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][0]
									&&f!=m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][0]
								   	&&f!=m_aaaaData[ptCheck.y][ptCheck.x][(levelTouchPre+1)%2][1]//不是另管的口.
								  ){
								// The new cell's layer 0 must be an empty slot, and layer 1 must
								// not already use side f2.
								if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0]==-1//不是双管
									   &&f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0]
										  &&f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]){
									m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1]=f;
								    int d=GetPipeIndex(ptCheck.x, ptCheck.y, levelTouchPre);
								    if(d<0)
								    	m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea=null;
								  	else{
								  		m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea=
								  			m_aaBmpDataUse[m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]+1][d];
								  		m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_alpha=255;
								    }
								    m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0]=f2;
								    // The exit defaults to straight through, (f2+2)%4. If layer 1
								    // holds that side it tries (f2+1)%4, then (f2+3)%4. For
								    // example, entering from the top (0) with layer 1 using 2 and
								    // 1 exits right (3).
								    if((f2+2)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0]
								    	||(f2+2)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1])
								    	if((f2+1)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0]
								    	 	||(f2+1)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1])
								    		m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+3)%4;
								    	else
								    		m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+1)%4;
								    else
								    	m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]=(f2+2)%4;
								    m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]=nWaterTouch;
								    levelTouch=0;
								    levelTouchNow=levelTouch;
								    d=GetPipeIndex(ptTouchNow.x, ptTouchNow.y, levelTouch);
								    if(d<0)
								    	m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea=null;
								    else{
								  		m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea=
								  				m_aaBmpDataUse[m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2]+1][d];
								  		m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_alpha=255;
								    }
								  	isNeedUpdateData=true;
								  	isMackPipe=true;
								}else if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0]==-1//不是双管
									   	&&f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0]
											&&f2!=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1]){
								    m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][1]=f;
								    int d=GetPipeIndex(ptCheck.x, ptCheck.y, levelTouchPre);
								    if(d<0)
										m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea=null;
								  	else{
										m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_bmpArea=
											m_aaBmpDataUse[m_aaaaData[ptCheck.y][ptCheck.x][levelTouchPre][2]+1][d];
										m_aaaPicPlum[ptCheck.y][ptCheck.x][levelTouchPre].m_alpha=255;
								    }
								    m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][0]=f2;
								    if((f2+2)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0]
								    	||(f2+2)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1])
								    	if((f2+1)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][0]
								    	  	||(f2+1)%4==m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][1])
								    		m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+3)%4;
								    	else
								    		m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+1)%4;
								    else
								    	m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][1]=(f2+2)%4;
								    m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]=nWaterTouch;
								    levelTouch=1;
								    levelTouchNow=levelTouch;
								    d=GetPipeIndex(ptTouchNow.x, ptTouchNow.y, levelTouch);
								    if(d<0)
								    	m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea=null;
								    else{
								  		m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_bmpArea=
				    								m_aaBmpDataUse[m_aaaaData[ptTouchNow.y][ptTouchNow.x][levelTouch][2]+1][d];
										m_aaaPicPlum[ptTouchNow.y][ptTouchNow.x][levelTouch].m_alpha=255;
									}
								  	isNeedUpdateData=true;
								  	isMackPipe=true;
								}
							}
				   }
				}
// Order matters: dimmed segments are removed before retracing so they are not counted, and the
// snapshot is taken from the cleaned board.
if(isMackPipe
	  ){//接实鼠标管道点
	ClearNoNeedPipes();//清理死水/
	   UpdateData();//找通管道
	   SaveData();//保存
}			
 else 
	 if(isNeedUpdateData)
  		 UpdateData();//更新管道显示
		// Moving back onto a cell that already carries the held colour cuts the chain after that
		// cell; n is that cell's chain position.
		if(isMackPipe==false
				&& ptTouchNow.y<maxFloor-1
					&&
					(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch
						||m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch)
				){//判断是否同颜色管子
			   	int n;
			    if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch
			    	  &&m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]!=nWaterTouch){//先判断分开.
			    	n=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3];
				}else
					if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch
							&&m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]!=nWaterTouch){
					n=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3];
					}else//都有.用数据3判断.
			        if(m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3]>m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3]){
						n=m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][3];
					}else{
						n=m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][3];
					}
			    // Entries 0 and 1 are the pre-laid start pipe, so they are never cut.
			    if(n<1)
			    	n=1;					    		
{
	// Restores the whole chain, then dims the entries after n to alpha 128 for ClearNoNeedPipes to
	// remove on release or the next laid pipe. For example, cntLink 6 and n 3 dim entries 5 and 4.
	for(int i=0;i<aCWater[nWaterTouch].cntLink;i++){
	   		m_aaaPicPlum[aCWater[nWaterTouch].aptLink[i].y][aCWater[nWaterTouch].aptLink[i].x]
					[aCWater[nWaterTouch].alayerLink[i]].m_alpha=255;
			   }
	   if(aCWater[nWaterTouch].cntLink-1>n){//后面的管
		   for(int i=aCWater[nWaterTouch].cntLink-1;i>n;i--){
			   m_aaaPicPlum[aCWater[nWaterTouch].aptLink[i].y][aCWater[nWaterTouch].aptLink[i].x]
						[aCWater[nWaterTouch].alayerLink[i]].m_alpha=128;
		   		}
		   UpdateData();//更新管道显示
	   }
}
						}
				}
	   // ptTouchPre follows the finger only onto the outlet row or onto cells holding the held
	   // colour, so the next extension starts from that colour's pipe.
	   if(nWaterTouch>=0
		   &&(
		   		ptTouchNow.y==maxFloor-1
				  || m_aaaaData[ptTouchNow.y][ptTouchNow.x][0][2]==nWaterTouch
				 || m_aaaaData[ptTouchNow.y][ptTouchNow.x][1][2]==nWaterTouch
		      )
		){
	    ptTouchPre.x=ptTouchNow.x;
		ptTouchPre.y=ptTouchNow.y;
	}
	    
		if(levelTouchNow>-1)
			levelTouchPre=levelTouchNow;			
	}
		}
	   }
	   // Undo and redo step the counter by one; LoadData clamps it to the reachable range.
	   if(CGV.IsMouseUp(btnPre)){//退回
		   LoadData(m_nSaveUse-1);
	   }
	   if(CGV.IsMouseUp(btnNext)){//向前
		   LoadData(m_nSaveUse+1);
	   }
	
}
	/**
	 * Undo history is a ring of 100 snapshots. Counters grow without wrapping and map to slot
	 * counter%100, and m_nSavePre stays at most 99 behind m_nSaveNext so no live slot is reused.
	 * For example, counter 149 uses slot 49 and the oldest reachable counter is 50. The slot is
	 * written, and the counter advances, only when the board differs from the previous
	 * snapshot. A new save drops any redo steps.
	 */
	public void SaveData(){
// nPre is the slot of the snapshot in use: counter 149 gives next slot 50 and nPre 49, and counter
// -1 compares against slot 99.
int next=(m_nSaveUse+1)%100;
int nPre=(next+99)%100;//在之前一个
boolean isSave=false;
		for(int j=0;j<maxFloor;j++)
			for(int col=0;col<8;col++){
				for(int k=0;k<2;k++){
					for(int m=0;m<4;m++){
					if(!isSave&&m_aaaaaSave[nPre][j][col][k][m]
						   !=m_aaaaData[j][col][k][m])
						isSave=true;
						}
				}
			}
		if(isSave){//与上一步不同才保存
			for(int j=0;j<maxFloor;j++)
				for(int col=0;col<8;col++)
					for(int k=0;k<2;k++)
						System.arraycopy(m_aaaaData[j][col][k], 0, m_aaaaaSave[next][j][col][k], 0, 4);
			m_nSaveUse++;
			m_nSaveNext=m_nSaveUse;
			// Flag 2 is used where no step exists in that direction and 0 where one does; a new
			// save always drops redo.
			btnNext.SetFlag(2);
			btnPre.SetFlag(m_nSaveNext!=m_nSavePre?0:2);
			if(m_nSavePre<m_nSaveNext-99)
				m_nSavePre=m_nSaveNext-99;
		}
	}
	 /**
	  * Clamps idx to the reachable counters: with m_nSavePre 50 and m_nSaveNext 149, LoadData(30)
	  * loads counter 50. It then restores the board, rebuilds pictures at full alpha and retraces.
	  */
	 public void LoadData(int idx){//存档序号
		  if(idx<m_nSavePre){
			  idx=m_nSavePre;
		  }else
			  if(idx>m_nSaveNext){
				  idx=m_nSaveNext;
				  
			  }
		  // Counters map to ring slots modulo 100, as in SaveData.
		  int n=idx%100;
		  for(int j=0;j<maxFloor;j++)
	  			for(int col=0;col<8;col++){
	  				for(int k=0;k<2;k++){
	  					for(int m=0;m<4;m++)
	  					 m_aaaaData[j][col][k][m]=m_aaaaaSave[n][j][col][k][m];
	  					m_aaaPicPlum[j][col][k].m_alpha=255;
	  					int d=GetPipeIndex(col, j, k);
	  					if(d<0)
	  						m_aaaPicPlum[j][col][k].m_bmpArea=null;
	  					else{
	  						m_aaaPicPlum[j][col][k].m_bmpArea=
	  							m_aaBmpDataUse[m_aaaaData[j][col][k][2]+1][d];
	  					}
	  				}
	  			}
		  m_nSaveUse=idx;
		  btnPre.SetFlag(idx==m_nSavePre?2:0);
	  	  btnNext.SetFlag(idx!=m_nSaveNext?0:2);
		  {nWaterTouch=-1;
			// Dropping to state 0 blocks touches until UpdateFlag adopts 100, and lets UpdateData
			// retrace even after a finished state.
			m_flagMain=0;
			m_flagNext=100;

		  m_emp_all.SetEnable(false);
			CGameMain.SetFlag100();
			UpdateData();	
		  }
	  }
   /**
    * One colour's traced chain: the cell and layer of each entry in flow order, the count of
    * entries used, and the tail cell or (-1,-1). The points are allocated up front so CheckFinish
    * only calls set on them.
    */
   public class CWater{
   				//一条水流经过的管道
   				Point[] aptLink=new Point[163];
 		int[] alayerLink=new int[163];
   		int cntLink=0;
   		Point ptLast=new Point();

   		public CWater() {
   			for(int i=0;i<163;i++)
	   			aptLink[i]=new Point();
   		}
   }

};
