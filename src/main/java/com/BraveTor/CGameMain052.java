/*
 * Runs a puzzle where colored boxes on a grid must be returned to their goal cells by rotating
 * whole rows and columns. SetData seeds a board from the mode and level, scatters the boxes,
 * records that layout as the goal, then scrambles it with random rotations. In OnMessage, the
 * player presses a cell and drags. The row or column is picked by the larger drag axis, and on
 * release it is rotated in aaData, the state is pushed to an undo ring and the goal is checked.
 * Meanwhile the inner CGameBox paints aaData each frame, with the dragged line shifted and wrapped
 * by the live pointer offset. OnPaint advances a flag state machine through Timer and then
 * UpdateFlag.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class CGameMain052 extends CGameMainBase
{
	CGameRand m_cRand				=new CGameRand();

	CUiButton btnHelp				=new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiButton btnPre				=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	
	/**
	 * Largest board in cells; every grid array is MY rows by MX columns, and a smaller board uses
	 * only its top-left wFinal by hFinal corner.
	 */
	int MX							=6;
	int MY							=8;
	/**
	 * Cell pitch in pixels; the painter draws a 76-pixel square per cell (4-pixel bitmap scaled by
	 * 19, offset by 2), leaving a 2-pixel gutter on each side.
	 */
	int space						=80;
	int wFinal,hFinal;
	
	CGameBox cBox					=new CGameBox();
	CUiPic[][] aaPicBack			=new CUiPic[MY][MX];
	CUiPic[][][] aaaPicColor		=new CUiPic[MY][MX][2];
	int[][] aaData					=new int[MY][MX];
	/**
	 * Scratch snapshot written by the shuffle, by each drag press and by the help button, and read
	 * back on release.
	 */
	int[][] aaData2					=new int[MY][MX];
	int[][] aaData0					=new int[MY][MX];
	/**
	 * Undo ring of 100 board states, indexed by nowSave modulo 100; minSave is the oldest state
	 * still held.
	 */
	int[][][] aaaSave				=new int[100][MY][MX];
	int nowSave,minSave;
	/**
	 * 1 where the goal holds a box. Rotations only permute values, so once every box cell matches,
	 * the blanks match too.
	 */
	int[][] aaEnd					=new int[MY][MX];

	Bitmap[] aBmpMain				=new Bitmap[10];
	CUiEffect[] aEffFocus			=new CUiEffect[2];
	int[] ar						=new int[4];

	int m_timePlayPre				=-1;
	
	boolean isShowHelp				=false;

	Point ptDown					=new Point();
	Point ptSpace					=new Point();
	Point ptCheck					=new Point();
	/**
	 * Start column, start row, target column, target row of a drag; anSelect[0] below 0 means no
	 * drag is active.
	 */
	int[] anSelect					=new int[4];

	public CGameMain052()
	{
		m_picBack.SetBmp(R.drawable.back_load);

		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g052_001);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g052_002);

		for(int i=0;i<8;i++)
		{
			// Slots 0 to 7 are 4 by 4 solid colors indexed directly by cell value, so 0 paints an
			// empty cell gray.
			aBmpMain[i]=ImageHW.CreateBmp(4,4);
		}
		ImageHW.FillBmp(aBmpMain[0],0xff808080);//Gray
		ImageHW.FillBmp(aBmpMain[1],0xff0000ff);//Blue
		ImageHW.FillBmp(aBmpMain[2],0xff00ffff);//Cyan
		ImageHW.FillBmp(aBmpMain[3],0xff00ff00);//Green
		ImageHW.FillBmp(aBmpMain[4],0xffffff00);//Yellow
		ImageHW.FillBmp(aBmpMain[5],0xffff0000);//Red
		ImageHW.FillBmp(aBmpMain[6],0xffff00ff);//Magenta
		ImageHW.FillBmp(aBmpMain[7],0xffffffff);//White
		for(int j=0;j<MY;j++)
		{
			for(int i=0;i<MX;i++)
			{
				aaPicBack[j][i]	=new CUiPic(-1);
				aaPicBack[j][i].fScaledX=1.333333f;
				aaPicBack[j][i].fScaledY=1.333333f;
				aaPicBack[j][i].m_bmpArea=aBmpMain[8];
				Add(aaPicBack[j][i],space*i+0,space*j+70);
			}
		}
		Add(cBox,0,aaPicBack[0][0].m_ptPos.y);
		
		for(int j=0;j<MY;j++)
		{
			for(int i=0;i<MX;i++)
			{
				aaaPicColor[j][i][0]	=new CUiPic(-1);
				aaaPicColor[j][i][0].m_bmpArea=aBmpMain[3];
				aaaPicColor[j][i][0].fScaledX=14.0f;
				aaaPicColor[j][i][0].fScaledY=2.0f;
				// Placed at cell 0,0 for now; SetData moves each marker onto its own cell.
				Add(aaaPicColor[j][i][0],aaPicBack[0][0].m_ptPos.x+12,aaPicBack[0][0].m_ptPos.y+12);

				aaaPicColor[j][i][1]	=new CUiPic(R.drawable.g052_002);
				aaaPicColor[j][i][0].Add(aaaPicColor[j][i][1],-3,-2);
			}
		}
		aEffFocus[0]=new CUiEffect();
		aEffFocus[1]=new CUiEffect();
		aEffFocus[0].SetFlash(1,0,800000000,aBmpMain[7],400000,0,0,0,0,64,96,0,0,20,20,20,20);
		aEffFocus[1].SetFlash(1,0,800000000,aBmpMain[7],400000,0,0,0,0,64,96,0,0,20,20,20,20);
		Add(aEffFocus[0],0,0);
		Add(aEffFocus[1],0,0);
		
		
		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
		
	}
	
	public void SetData0()
	{
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
	}
	
	@Override
	public boolean SetData()
	{
		// Builds a level over three calls. The first (flag 0) initializes the base and returns
		// false. The second (1 to 100) sets 200 and falls through to generate the board. The third
		// resets the undo ring so slot 0 holds the scrambled start, then returns true.
		if(m_flagDataRun!=0)
		{
			if(m_flagDataRun<=100)
			{
				m_flagDataRun=200;
			}
			else
			{
				UpdateData();
				m_flagDataRun=0;

				nowSave=-1;
				anSelect[0]=-1;
				SaveData();
				
				isShowHelp=false;

				return true;
			}
		}
		else
		{
			super.SetData();
			m_flagDataRun=1;
			
			SetData0();
			return false;
		}
	
		int lv=CGV.levelSelect/CGameMain.m_cntGame;
		// The seed depends only on mode and level, so a given level always deals the same board.
		m_cRand.SetRandSeed(CGV.modeSelect*10000+lv);
		int cntBox,c;
		// Mode 1 gives 8 boxes in 4 colors on a 4 by 5 board; mode 4 gives 20 boxes in 6 colors on
		// the full 6 by 8 board.
		if(CGV.modeSelect==4)
		{
			cntBox=20;
		}
		else
		{
			cntBox=CGV.modeSelect*4+4;
		}
		wFinal=(CGV.modeSelect==4)?MX:CGV.modeSelect+3;
		hFinal=(CGV.modeSelect==4)?MY:CGV.modeSelect+4;
		c=(CGV.modeSelect==4)?6:CGV.modeSelect+3;

		// Centers the board; for a 4 by 5 board, x = 2*80/2 = 80 and y = 3*80/2+70 = 190.
		Point ptZero=new Point((MX-wFinal)*space/2,(MY-hFinal)*space/2+70);
		SetChildPos(cBox,ptZero.x,ptZero.y);
		
		for(int j=0;j<MY;j++)
		{
			for(int i=0;i<MX;i++)
			{
				aaData[j][i]=(j<hFinal&&i<wFinal)?0:-1;
			}
		}
		// Occupied cells are retried, so this loop ends only while cntBox does not exceed
		// wFinal*hFinal.
		for(int n=0;n<cntBox;)
		{
			int x=m_cRand.Rand(wFinal);
			int y=m_cRand.Rand(hFinal);
			if(aaData[y][x]>0){continue;}
			aaData[y][x]=m_cRand.Rand(c)+1;
			n++;
		}

		for(int j=0;j<MY;j++)
		{
			for(int i=0;i<MX;i++)
			{
				aaaPicColor[j][i][0].SetEnable(false);
				if(aaData[j][i]<0)
				{
					aaPicBack[j][i].SetEnable(false);
				}
				else
				{
					SetChildPos(aaPicBack[j][i],ptZero.x+space*i,ptZero.y+space*j);
					SetChildPos(aaaPicColor[j][i][0],ptZero.x+space*i+12,ptZero.y+space*j+12);
					aaPicBack[j][i].SetEnable(true);

					// 0:blank		background only
					// <0:unused	no background
					// >0:box		background+color box
					aaEnd[j][i]=0;
					if(aaData[j][i]<=0){continue;}

					aaaPicColor[j][i][0].SetEnable(true);
					// Markers are set from the unshuffled layout, so they stay at the goal
					// positions of the boxes.
					aaaPicColor[j][i][0].m_bmpArea=aBmpMain[aaData[j][i]];
					aaEnd[j][i]=1;
				}
			}
		}
		
		// The goal is stored before the scramble below changes aaData.
		CopyData(aaData0,aaData);
		
		// shuffle by random row/column rotations
		for(int j=0,i,y,x,n;j<100;j++)
		{
			CopyData(aaData2,aaData);

			if(m_cRand.Rand(2)==0)
			{
				y=m_cRand.Rand(hFinal);
				n=m_cRand.Rand(wFinal*2-1)+1-wFinal;
				for(i=0;i<wFinal;i++)
				{
					// Adding wFinal keeps the index non-negative for n down to -wFinal; with width
					// 4 and n = -1, cell 0 takes old cell 3, a shift right by one.
					aaData[y][i]=aaData2[y][(i+n+wFinal)%wFinal];
				}
			}
			else
			{
				x=m_cRand.Rand(wFinal);
				n=m_cRand.Rand(hFinal*2-1)+1-hFinal;
				for(i=0;i<hFinal;i++)
				{
					aaData[i][x]=aaData2[(i+n+hFinal)%hFinal][x];
				}
			}
		}
		
		return false;
	}

	
	public void CopyData(int[][] aa,int[][] bb)
	{
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				aa[y][x]=bb[y][x];
			}
		}
	}
	
	public void SaveData()
	{
		nowSave++;
		// Ring of 100 undo states; at nowSave=105 slot 5 is written and 6 is the oldest kept.
		minSave=(nowSave==0)?0:Math.max(minSave,nowSave-99);
		int n=nowSave%100;
		CopyData(aaaSave[n],aaData);
		// Flag 2 means nothing older is held: at the first state, or at the oldest slot once the
		// ring is full.
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	
	public void LoadData(int n)
	{
		// Clamping stops undo from reading a slot already overwritten; the next SaveData writes
		// the slot after nowSave, dropping undone moves.
		if(n<minSave){n=minSave;}
		nowSave=n;
		n=n%100;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	
	public boolean CheckFinish()
	{
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				if(aaEnd[y][x]!=1){continue;}
				
				if(aaData[y][x]!=aaData0[y][x])
				{
					return false;
				}
			}
		}

		return true;
	}

	public void UpdateData()
	{
	}
	
	public void UpdateFlag()
	{
		// Applies a new state once, sets its duration and restarts the timer: 1 lasts 100, play
		// state 100 gets a very long duration, 200 lasts 333, and finish state 10000 sets
		// CGameMain's next flag to 9999.
		if(m_flagMain==m_flagNext){return;}
		m_flagMain=m_flagNext;
		switch(m_flagMain)
		{
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				btnHelp.SetFlag(0);
				break;
				
			case 200:
				m_timeFlag=333;
				break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				btnHelp.SetFlag(2);
				break;
			default:
				break;
		}
		m_ctimeFlag.Set(0,m_timeFlag);
	}
	
	public void Timer()
	{
		// Acts only once UpdateFlag has applied the state and its timer reads the full duration.
		if(m_flagMain!=m_flagNext){return;}

		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag){return;}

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


	class CGameBox extends CUiBase
	{
		Point ptTmp					=new Point();
		Matrix mtx					=new Matrix();
		Rect rts					=new Rect();
		Rect rtd					=new Rect();
	
		public CGameBox()
		{
		}



		@Override
		public void OnPaint(Point pt)
		{
			ptTmp.set(pt.x+m_ptPos.x,pt.y+m_ptPos.y);

			// ptCheck is the pointer offset since the press; with no drag it is zero, so every
			// cell draws in place.
			if(anSelect[0]>=0)
			{
				ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
			}
			else
			{
				ptCheck.set(0,0);
			}
			
			for(int y=0;y<hFinal;y++)
			{
				for(int x=0;x<wFinal;x++)
				{
					mtx.reset();
				
					// cells outside the dragged row/column are drawn in place
					if(!((anSelect[0]>=0)&&
							!((Math.abs(ptCheck.x)>=Math.abs(ptCheck.y))&&!(y==anSelect[1]))&&
						!(((Math.abs(ptCheck.x)<Math.abs(ptCheck.y)))&&!(x==anSelect[0]))))
					{
						int y3=y*space;
						int x3=x*space;
						mtx.setScale(19,19);
						mtx.postTranslate(ptTmp.x+x3+2,ptTmp.y+y3+2);
						CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
						continue;
					}
					
					// The larger offset component picks the axis: horizontal moves row
					// anSelect[1], vertical moves column anSelect[0], as OnMessage decides on
					// move.
					if(Math.abs(ptCheck.x)>=Math.abs(ptCheck.y))
					{
						int y3=y*space;
						// Positions wrap modulo the board width. Adding wFinal*space after the first
						// modulo keeps the result non-negative for drags of any length.
						int x2=((space*x+ptCheck.x)%(wFinal*space)+wFinal*space)%(wFinal*space);
						int x3=(((x+1)*space+ptCheck.x)%(wFinal*space)+wFinal*space)%(wFinal*space);
						// A cell whose shifted span wraps is drawn in two pieces: width 4, x 3,
						// offset 30 gives x2 270 and x3 30, so 48 pixels go from 272 to the right
						// edge and 28 from 2.
						if(x2<x3)
						{
							mtx.setScale(19,19);
							mtx.postTranslate(ptTmp.x+x2+2,ptTmp.y+y3+2);
							CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
						}
						else
						{
							if(space-(x2%space)>2)
							{
								mtx.setScale((space-(x2%space)-2)/4.0f,19);
								mtx.postTranslate(ptTmp.x+x2+2,ptTmp.y+y3+2);
								CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
								mtx.reset();
							}
							if(x3>2)
							{
								mtx.setScale((x3-2)/4.0f,19);
								mtx.postTranslate(ptTmp.x+2,ptTmp.y+y3+2);
								CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
							}
						}
					}
					else
					{
						int x3=x*space;
						// Same wrapping for a dragged column, using board height.
						int y2=((space*y+ptCheck.y)%(hFinal*space)+hFinal*space)%(hFinal*space);
						int y3=(((y+1)*space+ptCheck.y)%(hFinal*space)+hFinal*space)%(hFinal*space);
						if(y2<y3)
						{
							mtx.setScale(19,19);
							mtx.postTranslate(ptTmp.x+x3+2,ptTmp.y+y2+2);
							CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
						}
						else
						{
							if(space-(y2%space)>2)
							{
								mtx.setScale(19,(space-(y2%space)-2)/4.0f);
								mtx.postTranslate(ptTmp.x+x3+2,ptTmp.y+y2+2);
								CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
								mtx.reset();
							}
							if(y3>2)
							{
								mtx.setScale(19,(y3-2)/4.0f);
								mtx.postTranslate(ptTmp.x+x3+2,ptTmp.y+2);
								CGV.cv.drawBitmap(aBmpMain[aaData[y][x]],mtx,null);
							}
						}
					}
				}
			}

			// Draws child views after the cells.
			super.OnPaint(pt);
		}

	}



	@Override
	public void OnPaint(Point pt)
	{
		// Timer runs first, so a state it chooses is applied by UpdateFlag in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}


	
	@Override
	public void OnMessage(Point pt,int message,int x,int y)
	{
		if(m_flagMain<=0){return;}
		
		super.OnMessage(pt,message,x,y);

		boolean isShowHelpPre=isShowHelp;
		if(message==-1)
		{
			isShowHelp=false;
		}

		// While help is held, the live board is saved in aaData2 and the goal layout is shown.
		if(CGV.IsMouseDown(btnHelp))
		{
			isShowHelp=true;
			
			CopyData(aaData2,aaData);
			
			CopyData(aaData,aaData0);
			UpdateData();
		}
		
		// A release that ends help restores the saved board and skips all other handling for that
		// message.
		if(isShowHelpPre&&!isShowHelp)
		{
			CopyData(aaData,aaData2);
			UpdateData();
		}
		else
		{
			// Undo also forces play state 100 and resets the help flag, so it resumes play even
			// after a solve.
			if(CGV.IsMouseDown(btnPre))// pre
			{
				SetData0();
				LoadData(nowSave-1);
				
				UpdateData();
				
				anSelect[0]=-1;
				m_flagNext=m_flagMain=100;
				CGameMain.SetFlag100();
				btnHelp.SetFlag(0);


				UpdateData();
			}
			else
			{
				if(isShowHelp||m_flagMain!=100)
				{
					return;
				}

				// A press on a board cell starts a drag and shows both highlight effects on that
				// cell's row and column.
				if(message==2&&anSelect[0]<0)
				{
					for(int j=0;j<hFinal;j++)
					{
						for(int i=0;i<wFinal;i++)
						{
							if(aaData[j][i]<0||
								!CGV.IsInRect2(pt.x,pt.y,aaPicBack[j][i].m_ptPos.x,aaPicBack[j][i].m_ptPos.y,space,space)){continue;}
							CopyData(aaData2,aaData);
							anSelect[0]=i;
							anSelect[1]=j;
							anSelect[2]=i;
							anSelect[3]=j;
							ptDown.set(CGV.msgPt.x,CGV.msgPt.y);
							ptSpace.set(CGV.msgPt.x-aaPicBack[j][i].m_ptPos.x,CGV.msgPt.y-aaPicBack[j][i].m_ptPos.y);
							aEffFocus[0]._an[0]=aaPicBack[0][0].m_ptPos.x;
							aEffFocus[0]._an[1]=aaPicBack[j][0].m_ptPos.y;
							aEffFocus[0]._an[2]=aEffFocus[0]._an[0];
							aEffFocus[0]._an[3]=aEffFocus[0]._an[1];
							aEffFocus[1]._an[0]=aaPicBack[0][i].m_ptPos.x;
							aEffFocus[1]._an[1]=aaPicBack[0][0].m_ptPos.y;
							aEffFocus[1]._an[2]=aEffFocus[1]._an[0];
							aEffFocus[1]._an[3]=aEffFocus[1]._an[1];
							// Setting j to hFinal together with the break leaves both loops at the
							// first cell hit.
							j=hFinal;

							// Sized to a quarter of the row length and column height in pixels.
							aEffFocus[0]._af[0]=wFinal*space/4;
							aEffFocus[0]._af[2]=aEffFocus[0]._af[0];
							aEffFocus[1]._af[1]=hFinal*space/4;
							aEffFocus[1]._af[3]=aEffFocus[1]._af[1];
							aEffFocus[0].m_isShow=true;
							aEffFocus[1].m_isShow=true;
							break;
						}
					}
				}
				else
				{
					if(message==1&&anSelect[0]>=0)
					{
						ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
						anSelect[2]=anSelect[0];
						anSelect[3]=anSelect[1];
						if(Math.abs(ptCheck.x)>=Math.abs(ptCheck.y))
						{
							// Rounds to the nearest cell away from zero: 50 gives (50+40)/80 = 1,
							// -50 gives -90/80 = -1, and 30 or -30 give 0.
							if(ptCheck.x>=0)
							{
								anSelect[2]+=(ptCheck.x+space/2)/space;
							}
							else
							{
								anSelect[2]+=(ptCheck.x-space/2)/space;
							}
						}
						else
						{
							if(ptCheck.y>=0)
							{
								anSelect[3]+=(ptCheck.y+space/2)/space;
							}
							else
							{
								anSelect[3]+=(ptCheck.y-space/2)/space;
							}
						}
					}
					else
					if(message==-1&&anSelect[0]>=0)
					{
						SetData0();
						// Restores the board from the press snapshot, so the move is applied once
						// to the pre-drag state.
						CopyData(aaData,aaData2);
						if(anSelect[1]<0){;}
						else if(!((anSelect[0]==anSelect[2])&&(anSelect[3]==anSelect[1])))
						{
							x=anSelect[0];
							y=anSelect[1];
							if(anSelect[0]!=anSelect[2])
							{
								// n is start minus target; dragging right one cell gives n = -1,
								// so each cell takes its left neighbour's value.
								int n=anSelect[0]-anSelect[2];
								// Skips drags more than a board width to the left, whose index
								// would go negative.
								if(wFinal+n>=0)
								{
									for(int i=0;i<wFinal;i++)
									{
										aaData[y][i]=aaData2[y][(i+n+wFinal)%wFinal];
									}
									
									// State is saved only after a real move, so a press and
									// release in place leaves the undo ring unchanged.
									SaveData();

									if(CheckFinish())
									{
										m_flagNext=10000;
									}
								}
							}
							else
							{
								int n=anSelect[1]-anSelect[3];
								if(hFinal+n>=0)
								{
									for(int i=0;i<hFinal;i++)
									{
										aaData[i][x]=aaData2[(i+n+hFinal)%hFinal][x];
									}
									
									SaveData();

									if(CheckFinish())
									{
										m_flagNext=10000;
									}
								}
							}
						}
						UpdateData();
						anSelect[0]=-1;
					}
				}
			}
		}
	}
	
}
