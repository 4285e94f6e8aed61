/*
 * Runs a sliding-tile pipe puzzle on a 6-column, 8-row grid: row 0 holds line starts, the bottom
 * row holds line ends, and the middle rows hold pipe pieces plus one empty cell. SetData is called
 * again and again as a three-step setup. Its first call runs the base setup. Its second call
 * builds a seeded solved board, keeps a copy for the help view and shuffles the board by sliding
 * runs of tiles into the gap. Its third call snapshots the shuffled board for restart. OnMessage
 * slides tapped tiles into the gap with animations timed 333, and UpdateData recolors each traced
 * line through CheckFinish and raises the finish state. OnPaint drives the m_flagMain/m_flagNext
 * state machine through Timer and UpdateFlag.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain022 extends CGameMainBase
{		
	/**
	 * Generator for the solved layout; SetData seeds it from mode and level, reads its m_aaaaData
	 * and uses its Rand for every random choice in the setup.
	 */
	CGameData022 m_cData=new CGameData022();
	
	CUiButton btnHelp=new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CUiButton btnRe=new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	/**
	 * Grid size in columns and rows; the empty cell only ever moves within rows 1 to MY-2, so
	 * start and end rows stay fixed.
	 */
	int MX=6, MY=8;
	CUiPic[][] m_aaPicBack=new CUiPic[MY][MX];	
	/**
	 * Two drawing layers per sub-pipe: [0] shows the base piece from bitmap row 0, [1] the overlay
	 * from the row of the line traced through it.
	 */
	CUiPic[][][][] m_aaaaPicPlum=new CUiPic[MY][MX][2][2];	
	/**
	 * Per cell and sub-pipe: [0] and [1] are the two open sides (0 up, 1 left, 2 down, 3 right, -1
	 * empty), [2] the index of the line traced through it or -1 (on row 0, the line that starts
	 * there), [3] a value copied from the generator.
	 */
	int[][][][] m_aaaaData=new int[MY][MX][2][4];	
	/**
	 * Shuffled starting board, written by the last SetData step and put back by the restart
	 * button.
	 */
	int[][][][] m_aaaaData0=new int[MY][MX][2][4];	
	/**
	 * Board held aside while the help view shows m_aaaaDataHelp.
	 */
	int[][][][] m_aaaaDataSave=new int[MY][MX][2][4];	
	/**
	 * Solved board copied before shuffling; the help button shows it.
	 */
	int[][][][] m_aaaaDataHelp=new int[MY][MX][2][4];	
	/**
	 * Slide animations: indices 0 to 9 move cell backgrounds, 10 to 19 sub-pipe 0 and 20 to 29
	 * sub-pipe 1, one per cell of a slid run.
	 */
	CUiEffect[] m_aEffPipe=new CUiEffect[30];
	/**
	 * Row 0 holds base pieces and rows 1 to 4 the colored variants for line indices 0 to 3;
	 * columns 0 to 5 are piece shapes, 6 a start and 7 an end.
	 */
	int[][] m_aaIdxDataBmp=new int[5][8];
	/**
	 * Number of lines that must leave the bottom row for the puzzle to count as solved.
	 */
	int m_cntLine=0;
	Bitmap[][] m_aaBmpDataUse=new Bitmap[5][8];
	
	/**
	 * Column and row of the empty cell.
	 */
	int xSpace=0, ySpace=0;
	int xSpace0=0, ySpace0=0;
	int xSpaceHelp=0, ySpaceHelp=0;
	int xSpaceSave=0, ySpaceSave=0;
	
	CUiEffect m_effArrow=new CUiEffect();
	CUiEffect m_effSquare=new CUiEffect();
	Bitmap bmpSquare=ImageHW.GetBmp(R.drawable.square_flah);
	
	/**
	 * Slides per shuffle round.
	 */
	int m_cntMove=0;
	/**
	 * Player slide count; reset after shuffling and raised on each entry into state 200.
	 */
	int m_nowMove=0;
	/**
	 * Line indices handed to the generator; entries at or beyond m_cntLine are -1.
	 */
	int[] ar=new int[4];
	int m_timePlayPre=-1;
	
	public CGameMain022()
	{
		super();		
		
		m_picBack.SetBmp(R.drawable.back008);
		
		m_aaIdxDataBmp[0][0]=R.drawable.pb0;
		m_aaIdxDataBmp[0][1]=R.drawable.pb1;
		m_aaIdxDataBmp[0][2]=R.drawable.pb2;
		m_aaIdxDataBmp[0][3]=R.drawable.pb3;
		m_aaIdxDataBmp[0][4]=R.drawable.pb4;
		m_aaIdxDataBmp[0][5]=R.drawable.pb5;
		m_aaIdxDataBmp[0][6]=-1;
		m_aaIdxDataBmp[0][7]=R.drawable.pbend;

		m_aaIdxDataBmp[1][0]=R.drawable.pg0;
		m_aaIdxDataBmp[1][1]=R.drawable.pg1;
		m_aaIdxDataBmp[1][2]=R.drawable.pg2;
		m_aaIdxDataBmp[1][3]=R.drawable.pg3;
		m_aaIdxDataBmp[1][4]=R.drawable.pg4;
		m_aaIdxDataBmp[1][5]=R.drawable.pg5;
		m_aaIdxDataBmp[1][6]=R.drawable.pgstart;
		m_aaIdxDataBmp[1][7]=R.drawable.pgend;
		
		m_aaIdxDataBmp[2][0]=R.drawable.pu0;
		m_aaIdxDataBmp[2][1]=R.drawable.pu1;
		m_aaIdxDataBmp[2][2]=R.drawable.pu2;
		m_aaIdxDataBmp[2][3]=R.drawable.pu3;
		m_aaIdxDataBmp[2][4]=R.drawable.pu4;
		m_aaIdxDataBmp[2][5]=R.drawable.pu5;
		m_aaIdxDataBmp[2][6]=R.drawable.pustart;
		m_aaIdxDataBmp[2][7]=R.drawable.puend;
		
		m_aaIdxDataBmp[3][0]=R.drawable.pr0;
		m_aaIdxDataBmp[3][1]=R.drawable.pr1;
		m_aaIdxDataBmp[3][2]=R.drawable.pr2;
		m_aaIdxDataBmp[3][3]=R.drawable.pr3;
		m_aaIdxDataBmp[3][4]=R.drawable.pr4;
		m_aaIdxDataBmp[3][5]=R.drawable.pr5;
		m_aaIdxDataBmp[3][6]=R.drawable.prstart;
		m_aaIdxDataBmp[3][7]=R.drawable.prend;

		m_aaIdxDataBmp[4][0]=R.drawable.py0;
		m_aaIdxDataBmp[4][1]=R.drawable.py1;
		m_aaIdxDataBmp[4][2]=R.drawable.py2;
		m_aaIdxDataBmp[4][3]=R.drawable.py3;
		m_aaIdxDataBmp[4][4]=R.drawable.py4;
		m_aaIdxDataBmp[4][5]=R.drawable.py5;
		m_aaIdxDataBmp[4][6]=R.drawable.pystart;
		m_aaIdxDataBmp[4][7]=R.drawable.pyend;
		
		// All 40 bitmaps are loaded here once, so UpdateData only swaps references.
		for(int iRow=0; iRow<5; iRow++)
			for(int iColum=0; iColum<8; iColum++)
				m_aaBmpDataUse[iRow][iColum]=ImageHW.GetBmp(m_aaIdxDataBmp[iRow][iColum]);											
				
		for(int iRow=0; iRow<MY; iRow++)
		{
			for(int iColum=0; iColum<MX; iColum++)
			{
				// Start and end rows use a different background; cells sit 80 apart starting at y
				// 70, drawn at scale 1.33.
				m_aaPicBack[iRow][iColum]=new CUiPic(((iRow==0)||(iRow==MY-1))?R.drawable.bnt_back0:R.drawable.bnt_back);
				Add(m_aaPicBack[iRow][iColum], iColum*80+0, iRow*80+70);
				m_aaPicBack[iRow][iColum].fScaledX=1.33f;
				m_aaPicBack[iRow][iColum].fScaledY=1.33f;	
				
				for(int iSub=0; iSub<2; iSub++)
				{
					// Created with -1; UpdateData later hands them bitmaps through m_bmpArea.
					m_aaaaPicPlum[iRow][iColum][iSub][0]=new CUiPic(-1);
					Add(m_aaaaPicPlum[iRow][iColum][iSub][0], iColum*80+0, iRow*80+70);
					m_aaaaPicPlum[iRow][iColum][iSub][0].fScaledX=1.33f;
					m_aaaaPicPlum[iRow][iColum][iSub][0].fScaledY=1.33f;
					
					m_aaaaPicPlum[iRow][iColum][iSub][1]=new CUiPic(-1);
					Add(m_aaaaPicPlum[iRow][iColum][iSub][1], iColum*80+0, iRow*80+70);
					m_aaaaPicPlum[iRow][iColum][iSub][1].fScaledX=1.33f;
					m_aaaaPicPlum[iRow][iColum][iSub][1].fScaledY=1.33f;	
				}
			}
		}

		for(int iRow=0; iRow<30; iRow++ )
		{
			m_aEffPipe[iRow]=new CUiEffect();
			Add(m_aEffPipe[iRow], 0, 0);
		}
				
		Add(m_effSquare, 0, 0);
		Add(m_effArrow, 0, 0);

		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}
	
	/**
	 * Driven by m_flagDataRun and returns true only on the finishing step: 0 runs the base setup
	 * and moves to 1; 1 to 100 builds and shuffles the puzzle and moves to 200; above 100
	 * snapshots the board for restart, clears help and moves back to 0.
	 */
	@Override
	public boolean SetData()
	{
		if(m_flagDataRun!=0)
		{
			if(m_flagDataRun<=100)
			{
				m_flagDataRun=200;		
				
				final int level0=CGV.levelSelect/CGameMain.m_cntGame;
				
				// Example: mode 2 with level0 7 gives seed 20007.
				m_cData.SetRandSeed(CGV.modeSelect*10000+level0);				
				// Mode 0 gives 1 line, mode 1 gives 2, mode 2 gives 3, modes 3 and 4 give 4.
				m_cntLine=(CGV.modeSelect==4)?4:CGV.modeSelect+1;

				// Each of the six ids 0 to 5 is swapped with a random slot; the first four are
				// kept and reshuffled, giving four distinct ids in random order.
				int[] ar=new int[6];
				ar[1]=1; ar[2]=2; ar[3]=3; ar[4]=4; ar[5]=5;
				
				for(int iRow=0; iRow<6; iRow++)
				{
					int iPos=m_cData.Rand(6);
					
					if(iPos==iRow)
						continue;
					
					final int temp=ar[iRow];
					ar[iRow]=ar[iPos];
					ar[iPos]=temp;
				}
				
				for(int iRow=0; iRow<4; iRow++)
					this.ar[iRow]=ar[iRow];

				for(int iRow=0; iRow<4; iRow++)
				{
					int iPos=m_cData.Rand(4);
					
					if(iPos==iRow)
						continue;
					
					final int temp=this.ar[iRow];
					this.ar[iRow]=this.ar[iPos];
					this.ar[iPos]=temp;
				}
				
				// Only the first m_cntLine ids are used; for example 2 lines leave ar[2] and ar[3]
				// at -1.
				for(int iRow=m_cntLine; iRow<4; iRow++)
					this.ar[iRow]=-1;
	
				// Size grows with level and is capped at 6: level0 2 gives 5, level0 3 or more
				// gives 6.
				m_cData.GetData((level0+3)>6?6:(level0+3), this.ar[0], this.ar[1], this.ar[2], this.ar[3]);

				for(int iRow=0; iRow<MY; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
					{
						m_aaPicBack[iRow][iColum].SetEnable(true);
						
						int iLast=0;
						for(int iSub=0; iSub<2; iSub++)
						{
							// An empty sub-pipe gets -1 in its sides and [3]; otherwise its two
							// sides are copied and [3] takes the cell's first-sub-pipe value from
							// the generator.
							if(m_cData.m_aaaaData[iRow][iColum][iSub][0]<0)
							{
								m_aaaaData[iRow][iColum][iSub][0]=-1;
								m_aaaaData[iRow][iColum][iSub][1]=-1;
								m_aaaaData[iRow][iColum][iSub][3]=-1;
							}
							else
							{
								if(iLast==0)
								{
									m_aaaaData[iRow][iColum][iSub][0]=m_cData.m_aaaaData[iRow][iColum][iSub][0];
									m_aaaaData[iRow][iColum][iSub][1]=m_cData.m_aaaaData[iRow][iColum][iSub][1];
									m_aaaaData[iRow][iColum][iSub][3]=m_cData.m_aaaaData[iRow][iColum][0][2];
								}
								else
								{
									m_aaaaData[iRow][iColum][iSub][0]=(m_cData.m_aaaaData[iRow][iColum][iSub][0]-iLast)<0?m_cData.m_aaaaData[iRow][iColum][iSub][0]+4-iLast:m_cData.m_aaaaData[iRow][iColum][iSub][0]-iLast;
									m_aaaaData[iRow][iColum][iSub][1]=(m_cData.m_aaaaData[iRow][iColum][iSub][1]-iLast)<0?m_cData.m_aaaaData[iRow][iColum][iSub][1]+4-iLast:m_cData.m_aaaaData[iRow][iColum][iSub][1]-iLast;
									m_aaaaData[iRow][iColum][iSub][3]=m_cData.m_aaaaData[iRow][iColum][0][2];
								}
							}
						}
						
						// Only row 0 keeps the generated line index in [2]; CheckFinish starts
						// each trace at the row 0 column holding that index.
						if(iRow==0)
						{
							m_aaaaData[iRow][iColum][0][2]=m_cData.m_aaaaData[iRow][iColum][0][2];	
						}
					}
				}
				
				xSpace=0;
				ySpace=0;

				// Random search for an empty middle cell that touches a filled cell; iPos covers
				// rows 1 to MY-2, so iPos 13 is row 3, column 1.
				int iTime=0;
				while(iTime<1000)
				{
					iTime++;
					
					int iPos=m_cData.Rand((MY-2)*MX);
					
					if(m_cData.m_aaaaData[(iPos/MX)+1][iPos%MX][0][0]<0)
					{							
						if((((iPos/MX)+1)>1)&&(m_cData.m_aaaaData[(iPos/MX)+1-1][iPos%MX][0][0]>=0))
						{
							xSpace=iPos%MX;
							ySpace=(iPos/MX)+1;									
							break;
						}
						
						if((((iPos/MX)+1)<MY-1)&&(m_cData.m_aaaaData[(iPos/MX)+1+1][iPos%MX][0][0]>=0))
						{
							xSpace=iPos%MX;
							ySpace=(iPos/MX)+1;									
							break;
						}		

						if(((iPos%MX)>0)&&(m_cData.m_aaaaData[(iPos/MX)+1][iPos%MX-1][0][0]>=0))
						{
							xSpace=iPos%MX;
							ySpace=(iPos/MX)+1;									
							break;
						}		

						if(((iPos%MX)<MX-1)&&(m_cData.m_aaaaData[(iPos/MX)+1][iPos%MX+1][0][0]>=0))
						{
							xSpace=iPos%MX;
							ySpace=(iPos/MX)+1;									
							break;
						}	
					}
				}
				
				// When the search used 100 or more tries, including finding nothing, the first
				// empty middle cell in row-major order replaces its result; iRow=MY leaves both
				// loops.
				if(iTime>=100)
				{
					for(int iRow=1; iRow<MY-1; iRow++)
					{
						for(int iColum=0; iColum<MX; iColum++)
						{
							if(m_cData.m_aaaaData[iRow][iColum][0][0]<0)
							{
								xSpace=iColum;
								ySpace=iRow;
								iRow=MY;
								break;
							}
						}	
					}
				}
				
				// A found gap is never on row 0, so 0,0 means there is no empty cell and setup
				// goes straight to the finish state 10000.
				if(xSpace==0&&ySpace==0)
					m_flagNext=10000;				
				else
				{
					// The solved board and its gap are kept for the help button before shuffling
					// starts.
					for(int iRow=0; iRow<MY; iRow++)
					{
						for(int iColum=0; iColum<MX; iColum++)
						{
							for(int iSub=0; iSub<2; iSub++)
							{
								for(int iSub2=0; iSub2<4; iSub2++)
									m_aaaaDataHelp[iRow][iColum][iSub][iSub2]=m_aaaaData[iRow][iColum][iSub][iSub2];
							}
						}
					}
					
					xSpaceHelp=xSpace;
					ySpaceHelp=ySpace;
					
					// Example: level0 15 in mode 1 gives 25, capped to 22.
					m_cntMove=level0+10;
					if(m_cntMove>CGV.modeSelect*2+20)
						m_cntMove=CGV.modeSelect*2+20;
					
					// shuffle by sliding tiles into the space until the board is no longer solved
					while(true)
					{
						iTime=0;
						// -5 stands for no previous direction: (-5+2)%4 is -3 in Java, so neither
						// check can match on the first slide.
						int Pos=-5;
						
						while(iTime<m_cntMove)
						{
							int iPos=m_cData.Rand(4);
							
							// Turning one step avoids repeating or undoing the last slide; after
							// direction 1, a draw of 1 becomes 2 and a draw of 3 becomes 0.
							if((iPos==Pos)||(iPos==(Pos+2)%4))
								iPos=(iPos+1)%4;
							
							iTime++;
							
							int iCount=0;
							if((iPos==0)||(iPos==2))
								iCount=m_cData.Rand(MX-2)+1;
							else
								iCount=m_cData.Rand(MY-4)+1;
							
							int iLength=0;
							boolean isFindData=false;
							
							switch(iPos)
							{
								// Direction 0: tiles left of the gap slide right and the gap moves
								// left. The run goes past iCount until at least one filled tile
								// has moved, or it stops at the edge; the other cases mirror this.
								case 0:
								{
									while(true)
									{
										if(xSpace>0)
										{
											iLength++;
											for(int iSub=0; iSub<2; iSub++)
											{
												for(int iSub2=0; iSub2<4; iSub2++)
												{
													m_aaaaData[ySpace][xSpace][iSub][iSub2]=m_aaaaData[ySpace][xSpace-1][iSub][iSub2];	
													m_aaaaData[ySpace][xSpace-1][iSub][iSub2]=-1;
												}
											}
											
											if(m_aaaaData[ySpace][xSpace][0][0]>=0)
												isFindData=true;												
											
											xSpace--;
											if(iLength>=iCount&&isFindData)
												break;
										}
										else break;										
									}
								}
								
								break;
									
								case 1:
								{
									while(true)
									{
										// ySpace>1 keeps the gap out of the start row.
										if(ySpace>1)
										{
											iLength++;
											for(int iSub=0; iSub<2; iSub++)
											{
												for(int iSub2=0; iSub2<4; iSub2++)
												{
													m_aaaaData[ySpace][xSpace][iSub][iSub2]=m_aaaaData[ySpace-1][xSpace][iSub][iSub2];	
													m_aaaaData[ySpace-1][xSpace][iSub][iSub2]=-1;
												}
											}
											
											if(m_aaaaData[ySpace][xSpace][0][0]>=0)
												isFindData=true;		
											
											ySpace--;
											if(iLength>=iCount&&isFindData)
												break;
										}
										else break;										
									}
								}
								
								break;
								
								case 2:
								{
									while(true)
									{
										if(xSpace<MX-1)
										{
											iLength++;
											for(int iSub=0; iSub<2; iSub++)
											{
												for(int iSub2=0; iSub2<4; iSub2++)
												{
													m_aaaaData[ySpace][xSpace][iSub][iSub2]=m_aaaaData[ySpace][xSpace+1][iSub][iSub2];	
													m_aaaaData[ySpace][xSpace+1][iSub][iSub2]=-1;
												}
											}
											
											if(m_aaaaData[ySpace][xSpace][0][0]>=0)
												isFindData=true;		
											
											xSpace++;
											if(iLength>=iCount&&isFindData)
												break;
										}
										else break;											
									}
								}
								
								break;
								
								case 3:
								while(true)
								{
									// ySpace<MY-2 keeps the gap out of the end row.
									if(ySpace<MY-2)
									{
										iLength++;
										for(int iSub=0; iSub<2; iSub++)
										{
											for(int iSub2=0; iSub2<4; iSub2++)
											{
												m_aaaaData[ySpace][xSpace][iSub][iSub2]=m_aaaaData[ySpace+1][xSpace][iSub][iSub2];
												m_aaaaData[ySpace+1][xSpace][iSub][iSub2]=-1;
											}
										}
										
										if(m_aaaaData[ySpace][xSpace][0][0]>=0)
											isFindData=true;		
										
										ySpace++;
										if(iLength>=iCount&&isFindData)
											break;
									}
									else break;										
								}	
								
								break;
								
								default:
								break;
							}
							
							// A run that hit the edge at once, or a first run that moved only
							// empty cells, does not count and is redrawn; otherwise its direction
							// is remembered.
							if(iLength==0)
								iTime--;
							else if(iTime==1&&!isFindData)
								iTime--;
							else
								Pos=iPos;
						}
						
						// A board that still solves every line is shuffled again from where it
						// stands.
						if(!CheckFinish())
							break;
					}
				}
				
				m_nowMove=0;
				// The gap's background is hidden; UpdateData then draws the shuffled board.
				m_aaPicBack[ySpace][xSpace].SetEnable(false);
				
				UpdateData();
		
				return false;
			}
			else
			{
				for(int iRow=0; iRow<MY; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
					{
						for(int iSub=0; iSub<2; iSub++)
						{
							for(int iSub2=0; iSub2<4; iSub2++)
								m_aaaaData0[iRow][iColum][iSub][iSub2]=m_aaaaData[iRow][iColum][iSub][iSub2];	
						}
					}
				}
				
				xSpace0=xSpace;	
				ySpace0=ySpace;
				
				m_flagDataRun=0;			
				isShowHelp=false;
				
				return true;
			}
		}
		else
		{
			super.SetData();
			m_flagDataRun=1;
			
			return false;
		}
	}
	
	/**
	 * Traces each line from its row 0 column downward and writes the line index into [2] of every
	 * sub-pipe on the way; true only when the number of lines leaving the bottom row equals
	 * m_cntLine and help is not shown.
	 */
	public boolean CheckFinish()
	{
		boolean isFinish=true;

		int cntFinish=0;
		
		for(int iRow=3; iRow>=0; iRow--)
		{
			int iColum=0;
			for(iColum=0; iColum<MX; iColum++)
			{
				if(m_aaaaData[0][iColum][0][2]==iRow)
					break;
			}
			if(iColum<MX)
			{
				// realW0 is the side the trace enters by; it starts at 0 because the trace comes
				// in from above into row 1.
				int realW0=0;							
				int xPos=iColum;
				int yPos=1;	
							
				while(true)
				{
					// stop at a cell that is still waiting for its delayed enable
					if(!m_aaaaPicPlum[yPos][xPos][0][0].m_isShow)
					{
						if(m_aaaaPicPlum[yPos][xPos][0][0].m_isDelayEnable)
						{
							if(!(m_aaaaPicPlum[yPos][xPos][0][0].m_ctimeDelayEnable.Get()>=m_aaaaPicPlum[yPos][xPos][0][0].m_ctimeDelayEnable.GetSetTime()))
								break;
						}
					}
									
					// The entering side is matched against sub-pipe 0 first, then sub-pipe 1; the
					// other open side becomes the exit, and no match ends the trace.
					if((m_aaaaData[yPos][xPos][0][0]==realW0)||(m_aaaaData[yPos][xPos][0][1]==realW0))
					{
						m_aaaaData[yPos][xPos][0][2]=iRow;
						if(m_aaaaData[yPos][xPos][0][0]==realW0)
							realW0=m_aaaaData[yPos][xPos][0][1];
						else
							realW0=m_aaaaData[yPos][xPos][0][0];
					}
					else if((m_aaaaData[yPos][xPos][1][0]==realW0)||(m_aaaaData[yPos][xPos][1][1]==realW0))
					{
						m_aaaaData[yPos][xPos][1][2]=iRow;
						if(m_aaaaData[yPos][xPos][1][0]==realW0)
							realW0=m_aaaaData[yPos][xPos][1][1];
						else
							realW0=m_aaaaData[yPos][xPos][1][0];
					}
					else break;
					
					// The trace moves out through the exit side and flips it to the next cell's
					// entry side: leaving up (0) enters the next cell from its bottom (2).
					switch(realW0)
					{
						case 0:
						yPos--;
						realW0=2;
						break;
						case 1:
						xPos--;
						realW0=3;
						break;
						case 2:
						yPos++;	
						realW0=0;
						break;
						default:
						xPos++;
						realW0=1;
						break;
					}
					
					// Leaving sideways or back into row 0 ends the trace; only leaving the bottom
					// row downward gives yPos MY, which counts as finished.
					if(xPos<0||yPos<1||xPos>=MX||yPos>MY-1||yPos>MY-1)
						break;
				}
				
				if(yPos>=MY)				
					cntFinish++;
			}
		}
		
		// The solved help board never counts as finished.
		if(isShowHelp||cntFinish!=m_cntLine)
			isFinish=false;
		
		return isFinish;
	}
	
	/**
	 * Clears traced indices below row 0 and reruns CheckFinish, which recolors each line as far as
	 * it reaches and may trigger finish. It then picks bitmaps for the start row, the end row and
	 * every sub-pipe.
	 */
	public void UpdateData()
	{
		for(int iRow=1; iRow<MY; iRow++)
		{
			for(int iColum=0; iColum<MX; iColum++)
			{	
				for(int iSub=0; iSub<2; iSub++)
				{
					m_aaaaData[iRow][iColum][iSub][2]=-1;
				}
			}
		}
		
		if(CheckFinish())
			m_flagNext=10000;
		
		// Start cells show their line's start bitmap; end cells show a colored end when a line
		// reaches them, else the base end.
		for(int iRow=0; iRow<MX; iRow++)
		{
			m_aaPicBack[0][iRow].SetEnable(true);					
			if(m_aaaaData[0][iRow][0][2]>=0)
				m_aaaaPicPlum[0][iRow][0][0].m_bmpArea=m_aaBmpDataUse[m_aaaaData[0][iRow][0][2]+1][6];
			else 
				m_aaaaPicPlum[0][iRow][0][0].m_bmpArea=null;
			
			m_aaPicBack[MY-1][iRow].SetEnable(true);					
			if(m_aaaaData[MY-1][iRow][0][0]<0)
				m_aaaaPicPlum[MY-1][iRow][0][0].m_bmpArea=null;
			else
			{
				if(m_aaaaData[MY-1][iRow][0][2]>=0)
					m_aaaaPicPlum[MY-1][iRow][0][0].m_bmpArea=m_aaBmpDataUse[m_aaaaData[MY-1][iRow][0][2]+1][7];
				else
					m_aaaaPicPlum[MY-1][iRow][0][0].m_bmpArea=m_aaBmpDataUse[0][7];
			}
		}
							
					
		for(int iRow=1; iRow<MY-1; iRow++)
		{
			for(int iColum=0; iColum<MX; iColum++)
			{	
				for(int iSub=0; iSub<2; iSub++)
				{
					if(m_aaaaData[iRow][iColum][iSub][0]<0)
					{
						m_aaaaPicPlum[iRow][iColum][iSub][0].m_bmpArea=null;
						m_aaaaPicPlum[iRow][iColum][iSub][1].m_bmpArea=null;
					}
					else
					{
						// The pair of open sides picks a shape in either order: 1-3 gives 0, 0-2
						// gives 1, 1-2 gives 2, 0-3 gives 3, 2-3 gives 4, 0-1 gives 5; any other
						// pair draws nothing.
						int iPic=-1;
						
						switch(m_aaaaData[iRow][iColum][iSub][0])
						{
							case 0:
								switch(m_aaaaData[iRow][iColum][iSub][1])
								{
									case 1:
										iPic=5;
									break;
									
									case 2:
										iPic=1;
									break;
									
									case 3:
										iPic=3;
									break;
								}
							break;	
							case 1:
								switch(m_aaaaData[iRow][iColum][iSub][1])
								{
									case 0:
										iPic=5;
									break;
									
									case 2:
										iPic=2;
									break;
									
									case 3:
										iPic=0;
									break;
								}
							break;
							case 2:
								switch(m_aaaaData[iRow][iColum][iSub][1])
								{
									case 0:
										iPic=1;
									break;
									
									case 1:
										iPic=2;
									break;

									case 3:
										iPic=4;
									break;
								}
							break;
							case 3:
								switch(m_aaaaData[iRow][iColum][iSub][1])
								{
									case 0:
										iPic=3;
									break;
									
									case 1:
										iPic=0;
									break;
									
									case 2:
										iPic=4;
									break;
								}
							break;
						}
						
						if(iPic==-1)
						{
							m_aaaaPicPlum[iRow][iColum][iSub][0].m_bmpArea=null;
							m_aaaaPicPlum[iRow][iColum][iSub][1].m_bmpArea=null;
						}
						else
						{
							// Layer 0 always shows the base shape; layer 1 shows the same shape
							// from the traced line's color row, [2]+1.
							m_aaaaPicPlum[iRow][iColum][iSub][0].m_bmpArea=m_aaBmpDataUse[0][iPic];
							if(m_aaaaData[iRow][iColum][iSub][2]>=0)
								m_aaaaPicPlum[iRow][iColum][iSub][1].m_bmpArea=m_aaBmpDataUse[m_aaaaData[iRow][iColum][iSub][2]+1][iPic];
							else
								m_aaaaPicPlum[iRow][iColum][iSub][1].m_bmpArea=null;
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a pending m_flagNext once: hides the arrow and square effects, sets the new state's
	 * timer length and restarts m_ctimeFlag. State 100 waits for input on a very long timer, 200
	 * lasts as long as a slide and counts it, and 10000 also sets CGameMain.m_flagNext to 9999.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			
			m_effArrow.SetEnable(false);
			m_effSquare.SetEnable(false);
			
			switch(m_flagMain)
			{
				case 1:
				m_timeFlag=100;			
				break;
				
				case 100:
				m_timeFlag=10000000;
				break;
								
				case 200:
				m_timeFlag=333;
				m_nowMove++;				
				break;
				
				case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			}
			
			m_ctimeFlag.Set(0, m_timeFlag);
		}		
	}
	
	/**
	 * Acts only in a settled state once m_ctimeFlag reads exactly m_timeFlag: 1 and 200 go to 100,
	 * 200 also redraws now that the slide has ended so the moved tiles join the trace, and 10000
	 * goes to 10001.
	 */
	public void Timer()
	{
		if(m_flagMain==m_flagNext)
		{
			final int nowTime=m_ctimeFlag.Get();
			if(nowTime==m_timeFlag)
			{
				switch(m_flagMain)
				{
					case 1:
					m_flagNext=100;
					break;
					
					case 200:
					m_flagNext=100;
					UpdateData();
					break;
					
					case 10000:
					m_flagNext=10001;
					break;
				}
			}
		}
	}
	
	@Override
	public void OnPaint(Point ptPaint)
	{	
		// Timer runs first so that UpdateFlag applies any state it queues before the frame is
		// painted.
		Timer();
		UpdateFlag();
			
		super.OnPaint(ptPaint);		
	}
	
	/**
	 * True while the help view replaces the board; CheckFinish refuses to finish during it.
	 */
	boolean isShowHelp=false;
	
	@Override
	public void OnMessage(Point ptMessage, int message, int p1, int p2)
	{
		if(m_flagMain>0)
		{
			super.OnMessage(ptMessage, message, p1, p2);
			
			// The earlier value lets the board be restored only on the message that turns help
			// off; message -1 turns it off.
			boolean isShowHelpPre=isShowHelp;
			
			if(message==-1)
				isShowHelp=false;
			
			// Swaps in the solved board: the current board and gap go to the Save copies, then all
			// middle backgrounds are shown except the help gap.
			if(CGV.IsMouseDown(btnHelp))
			{
				isShowHelp=true;
				
				for(int iRow=0; iRow<MY; iRow++)
				{	
					for(int iColum=0; iColum<MX; iColum++)
					{
						for(int iSub=0; iSub<2; iSub++)
						{
							for(int iSub2=0; iSub2<4; iSub2++)
							{
								m_aaaaDataSave[iRow][iColum][iSub][iSub2]=m_aaaaData[iRow][iColum][iSub][iSub2];
								m_aaaaData[iRow][iColum][iSub][iSub2]=m_aaaaDataHelp[iRow][iColum][iSub][iSub2];
							}
						}
					}
				}
				xSpaceSave=xSpace;
				ySpaceSave=ySpace;
				xSpace=xSpaceHelp;
				ySpace=ySpaceHelp;
				
				for(int iRow=1; iRow<MY-1; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
						m_aaPicBack[iRow][iColum].SetEnable(true);
				}
				m_aaPicBack[ySpace][xSpace].SetEnable(false);
				
				UpdateData();
			}
			
			if(isShowHelpPre&&!isShowHelp)
			{
				for(int iRow=0; iRow<MY; iRow++)
				{	
					for(int iColum=0; iColum<MX; iColum++)
					{
						for(int iSub=0; iSub<2; iSub++)
						{
							for(int iSub2=0; iSub2<4; iSub2++)
								m_aaaaData[iRow][iColum][iSub][iSub2]=m_aaaaDataSave[iRow][iColum][iSub][iSub2];
						}
					}
				}
				xSpace=xSpaceSave;
				ySpace=ySpaceSave;
				
				for(int iRow=1; iRow<MY-1; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
						m_aaPicBack[iRow][iColum].SetEnable(true);
				}
				m_aaPicBack[ySpace][xSpace].SetEnable(false);
				
				UpdateData();
			}
					
			// Restart puts back the shuffled start kept by SetData. Both flags are set to 100
			// directly, so UpdateFlag sees no change and neither restarts the timer nor counts a
			// move.
			if(CGV.IsMouseDown(btnRe))
			{
				for(int iRow=0; iRow<MY; iRow++)
				{	
					for(int iColum=0; iColum<MX; iColum++)
					{
						for(int iSub=0; iSub<2; iSub++)
						{
							for(int iSub2=0; iSub2<4; iSub2++)
								m_aaaaData[iRow][iColum][iSub][iSub2]=m_aaaaData0[iRow][iColum][iSub][iSub2];
						}
					}
				}
				xSpace=xSpace0;
				ySpace=ySpace0;
				
				for(int iRow=1; iRow<MY-1; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
						m_aaPicBack[iRow][iColum].SetEnable(true);
				}
				m_aaPicBack[ySpace][xSpace].SetEnable(false);
				
				UpdateData();		
		
				m_flagMain=100; m_flagNext=100;						
				CGameMain.SetFlag100();
				
				return;
			}
			
			// A message 2 in idle state 100 is a tap; only middle cells in the gap's row or
			// column, other than the gap, are tested against their 80 by 80 area.
			if((m_flagMain==100)&&(message==2))
			{				
				for(int iRow=1; iRow<MY-1; iRow++)
				{
					for(int iColum=0; iColum<MX; iColum++)
					{
						if(!(((ySpace==iRow)||(xSpace==iColum))&&(ySpace!=iRow||xSpace!=iColum)))
							continue;
							
						if(CGV.IsInRect2(ptMessage.x, ptMessage.y, m_aaPicBack[iRow][iColum].m_ptPos.x, m_aaPicBack[iRow][iColum].m_ptPos.y, 80, 80))
						{
							// Each cell between the gap and the tapped cell moves one step into
							// the gap, nearest first. Only the open sides are copied, each picture
							// animates from its old place to its new one over 333, and the target
							// pics are set to enable after 333.
							if(xSpace==iColum)
							{		
								final int ySign=(ySpace<iRow)?1:-1;								
								int iSub=0;
								while(true)
								{
									m_aaPicBack[ySpace][iColum].SetDelayEnable(true, 333);
									m_aEffPipe[iSub].SetMove2(0, 0, 333, m_aaPicBack[ySpace][iColum].m_bmpArea, m_aaPicBack[ySpace+ySign][iColum].m_ptPos.x, m_aaPicBack[ySpace+ySign][iColum].m_ptPos.y, m_aaPicBack[ySpace][iColum].m_ptPos.x, m_aaPicBack[ySpace][iColum].m_ptPos.y, 255, 255, 0, 0, 1.33f, 1.33f, 1.33f, 1.33f);
									
									for(int iColum2=0; iColum2<2; iColum2++)	
									{
										m_aaaaData[ySpace][iColum][iColum2][0]=m_aaaaData[ySpace+ySign][iColum][iColum2][0];
										m_aaaaData[ySpace][iColum][iColum2][1]=m_aaaaData[ySpace+ySign][iColum][iColum2][1];	
										
										m_aaaaPicPlum[ySpace][iColum][iColum2][0].SetDelayEnable(true, 333);
										
										m_aEffPipe[10+iColum2*10+iSub].SetMove2(0, 0, 333, m_aaaaPicPlum[ySpace+ySign][iColum][iColum2][0].m_bmpArea, m_aaPicBack[ySpace+ySign][iColum].m_ptPos.x, m_aaPicBack[ySpace+ySign][iColum].m_ptPos.y, m_aaPicBack[ySpace][iColum].m_ptPos.x, m_aaPicBack[ySpace][iColum].m_ptPos.y, 255, 255, 0, 0, 1.33f, 1.33f, 1.33f, 1.33f);
									}
									
									iSub++;
									ySpace+=ySign;
									
									if(ySpace==iRow)
										break;
								}
							}
							else
							{
								final int xSign=(xSpace<iColum)?1:-1;
								int iSub=0;
								while(true)
								{
									m_aaPicBack[iRow][xSpace].SetDelayEnable(true, 333);
									m_aEffPipe[iSub].SetMove2(0, 0, 333, m_aaPicBack[iRow][xSpace].m_bmpArea, m_aaPicBack[iRow][xSpace+xSign].m_ptPos.x, m_aaPicBack[iRow][xSpace+xSign].m_ptPos.y, m_aaPicBack[iRow][xSpace].m_ptPos.x, m_aaPicBack[iRow][xSpace].m_ptPos.y, 255, 255, 0, 0, 1.33f, 1.33f, 1.33f, 1.33f);
									
									for(int iColum2=0; iColum2<2; iColum2++)		
									{
										m_aaaaData[iRow][xSpace][iColum2][0]=m_aaaaData[iRow][xSpace+xSign][iColum2][0];
										m_aaaaData[iRow][xSpace][iColum2][1]=m_aaaaData[iRow][xSpace+xSign][iColum2][1];
								
										m_aaaaPicPlum[iRow][xSpace][iColum2][0].SetDelayEnable(true, 333);
										
										m_aEffPipe[10+iColum2*10+iSub].SetMove2(0, 0, 333, m_aaaaPicPlum[iRow][xSpace+xSign][iColum2][0].m_bmpArea, m_aaPicBack[iRow][xSpace+xSign].m_ptPos.x, m_aaPicBack[iRow][xSpace+xSign].m_ptPos.y, m_aaPicBack[iRow][xSpace].m_ptPos.x, m_aaPicBack[iRow][xSpace].m_ptPos.y, 255, 255, 0, 0, 1.33f, 1.33f, 1.33f, 1.33f);
									}
										
									iSub++;
									xSpace+=xSign;
	
									if(xSpace==iColum)
										break;
								}								
							}
	
				
							// The tapped cell becomes the new gap. State 200 lets the animation
							// run, while this UpdateData traces only up to cells still waiting for
							// their delayed enable.
							for(int iColum2=0; iColum2<2; iColum2++)
							{
								m_aaaaData[ySpace][xSpace][iColum2][0]=-1;
								m_aaaaData[ySpace][xSpace][iColum2][1]=-1;
							}
							m_aaPicBack[ySpace][xSpace].SetEnable(false);
		
							m_flagNext=200;
							UpdateData();
													
							// Only one cell is handled per message; iRow=MY leaves both loops.
							iRow=MY;
							break;							
						}						
					}	
				}
			}
		}
	}
}
