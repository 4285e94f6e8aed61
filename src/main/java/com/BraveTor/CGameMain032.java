/*
 * Runs one drag-and-swap puzzle screen on an MX by MY grid: rows 0 to MY-2 are the board and row
 * MY-1 is a tray of boxes that the player moves into board cells. SetData builds each level over
 * several calls, first the board from m_cData and then the hole background one row per call.
 * OnMessage turns press, drag and release into swaps in aaData, UpdateData redraws from it, and
 * each committed swap goes to a 100-slot undo ring that btnPre walks back. OnPaint runs the Timer
 * and UpdateFlag pair, which after the tray empties plays grow effects and picks the end state.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain032 extends CGameMainBase
{
	/**
	 * Grid size in cells; the last row (MY-1) is the tray, so the board itself has at most MY-1
	 * rows.
	 */
	int MX = 8;
	int MY = 10;
	CUiPic[][]	m_aaPicBox=new CUiPic[MY][MX];
	CUiPic[]			m_aPicBoxLastBack=new CUiPic[MX];
	CUiPic[][]	m_aaPicArrow=new CUiPic[MY][MX];
	CUiEffect[][]	aaEffGrow=new CUiEffect[MY][MX];
	

	/**
	 * Live cell values: -2 is a cell that does not exist, -1 an empty cell, 0 and up a box index.
	 */
	int[][]	aaData=new int[MY][MX];
	/**
	 * Starting layout written by SetData; SetHelp resets the board to it.
	 */
	int[][]	aaData0=new int[MY][MX];
	/**
	 * Scratch copy shared by the drag preview and the help toggle; drags are only handled while
	 * help is hidden, so the two uses do not overlap.
	 */
	int[][]	aaData2=new int[MY][MX];
	/**
	 * Undo ring of 100 full grid snapshots, indexed by nowSave % 100.
	 */
	int[][][]aaaSave=new int[100][MY][MX];	
	/**
	 * nowSave counts snapshots taken since the level started; minSave is the oldest one the ring
	 * still holds.
	 */
	int			minSave,nowSave;
	
	CUiPic[] aPicSelect=new CUiPic[2];
	CUiEffect[]		aEffFocus=new CUiEffect[2];
	
	Bitmap[] aBmpBox=new Bitmap[30];
	Bitmap[] m_aBmpSquareBack=new Bitmap[21];
	/**
	 * Pixel size of one cell on screen.
	 */
	int space=60;
	/**
	 * Drawn at 40 px per cell and shown by picBackHole at 1.5 scale, so each cell again covers 60
	 * px.
	 */
	Bitmap 	bmpHoleBack=ImageHW.CreateBmp(space*MX,space*11);
	CUiPic 	picBackHole=new CUiPic(-1);
	CTimeHW	ctimeHelp0=new CTimeHW();

	// 3x3 fill patterns, one per bitmap in m_aBmpSquareBack
	int[][]	aaHoldCheck=new int[][]{
			{0,0,0,0,1,1,0,1,1},
			{0,0,0,1,1,0,1,1,0},
			{0,0,0,1,1,1,1,1,1},
			{0,0,1,1,1,1,1,1,1},
			{0,1,1,0,1,1,0,0,0},
			{0,1,1,0,1,1,0,1,1},
			{0,1,1,0,1,1,1,1,1},
			{0,1,1,1,1,1,1,1,1},
			{1,0,0,1,1,1,1,1,1},
			{1,1,0,1,1,0,0,0,0},
			{1,1,0,1,1,0,1,1,0},
			{1,1,0,1,1,0,1,1,1},
			{1,1,0,1,1,1,1,1,1},
			{1,1,1,0,1,1,0,1,1},
			{1,1,1,1,1,0,1,1,0},
			{1,1,1,1,1,1,0,0,0},
			{1,1,1,1,1,1,0,0,1},
			{1,1,1,1,1,1,0,1,1},
			{1,1,1,1,1,1,1,0,0},
			{1,1,1,1,1,1,1,1,0},
			{1,1,1,1,1,1,1,1,1},
		};
	int m_timePlayPre=-1;
	
	/**
	 * Loads every bitmap and builds the widget tree once; SetData later repositions each cell that
	 * exists in the current level.
	 */
	public CGameMain032()
	{
		m_picBack.SetBmp(R.drawable.back000);
		// Entries 1 to 15 are arrows picked by m_cData.aaBox[n][2], and entries from 20 are box
		// bitmaps picked as 20+n; entry 0 is null, so an arrow value of 0 draws no arrow.
		aBmpBox[0]=null;
		aBmpBox[1]=ImageHW.GetBmp(R.drawable.arrow1000);
		aBmpBox[2]=ImageHW.GetBmp(R.drawable.arrow1100);
		aBmpBox[3]=ImageHW.GetBmp(R.drawable.arrow1200);
		aBmpBox[4]=ImageHW.GetBmp(R.drawable.arrow1300);
		aBmpBox[5]=ImageHW.GetBmp(R.drawable.arrow2000);
		aBmpBox[6]=ImageHW.GetBmp(R.drawable.arrow2100);
		aBmpBox[7]=ImageHW.GetBmp(R.drawable.arrow2200);
		aBmpBox[8]=ImageHW.GetBmp(R.drawable.arrow2300);
		aBmpBox[9]=ImageHW.GetBmp(R.drawable.arrow3100);
		aBmpBox[10]=ImageHW.GetBmp(R.drawable.arrow3200);
		aBmpBox[11]=ImageHW.GetBmp(R.drawable.arrow3300);
		aBmpBox[12]=ImageHW.GetBmp(R.drawable.arrow3000);
		aBmpBox[13]=ImageHW.GetBmp(R.drawable.arrow4000);
		aBmpBox[14]=ImageHW.GetBmp(R.drawable.arrow2400);
		aBmpBox[15]=ImageHW.GetBmp(R.drawable.arrow2500);
		aBmpBox[20]=ImageHW.GetBmp(R.drawable.square_1b);
		aBmpBox[21]=ImageHW.GetBmp(R.drawable.square_4b);
		aBmpBox[22]=ImageHW.GetBmp(R.drawable.square_5b);
		aBmpBox[23]=ImageHW.GetBmp(R.drawable.square_8b);
		aBmpBox[24]=ImageHW.GetBmp(R.drawable.square_9b);
		aBmpBox[25]=ImageHW.GetBmp(R.drawable.square_12b);
		aBmpBox[26]=ImageHW.GetBmp(R.drawable.square_3b);
		aBmpBox[27]=ImageHW.GetBmp(R.drawable.square_2b);
		aBmpBox[28]=null;
		aBmpBox[29]=ImageHW.GetBmp(R.drawable.square_red);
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
		picBackHole.fScaledX=1.5f;
		picBackHole.fScaledY=1.5f;
		picBackHole.m_bmpArea=bmpHoleBack;
		Add(picBackHole,0,0);

		for(int i=0;i<MX;i++)
		{
			m_aPicBoxLastBack[i]=new CUiPic(R.drawable.square_60_023);
			m_aPicBoxLastBack[i].m_alpha=128;
			Add(m_aPicBoxLastBack[i],0,0);
		}
		
		for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++)
			{

				// The arrow and the grow effect are children of the cell picture, so they move and
				// fade with it.
				m_aaPicBox[j][i]=new CUiPic(R.drawable.square_1);
				Add(m_aaPicBox[j][i], 0+space*i, 0+space*j+65);
				m_aaPicArrow[j][i]=new CUiPic(-1);
				m_aaPicBox[j][i].Add(m_aaPicArrow[j][i],0,0);
				aaEffGrow[j][i]=new CUiEffect();
				m_aaPicBox[j][i].Add(aaEffGrow[j][i],0,0);
			}

		for(int i=0;i<2;i++)
		{
			aEffFocus[i]=new CUiEffect();
			Add(aEffFocus[i], 0,0);
		}
		// Focus frame 0 marks the drag source and frame 1 the current target.
		aEffFocus[0].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select),-5, -5, -5, -5);
		aEffFocus[1].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select2),-5, -5, -5, -5);

		for(int i=0;i<2;i++)
		{
			aPicSelect[i]=new CUiPic(-1);
		}
		Add(aPicSelect[0], 0, 0);
		// The arrow picture is a child of the dragged box picture, so both follow the pointer
		// together.
		aPicSelect[0].Add(aPicSelect[1], 0, 0);

		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}
	/**
	 * Called repeatedly until it returns true, doing one stage per call: m_flagDataRun goes 0,
	 * then 1, then 200 up to 200+hFinal, then 300, so the level build is spread over several
	 * frames.
	 */
	@Override
	public boolean SetData()
	{
		if(m_flagDataRun==0)
		{
			super.SetData();
			m_flagDataRun=1;
			aEffFocus[0].m_isShow=false;
			aEffFocus[1].m_isShow=false;
			aPicSelect[0].m_isShow=false;
			for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++)
					aaEffGrow[j][i].m_isShow=false;
		}
		else if(m_flagDataRun<200)
		{
			m_flagDataRun=200;
			
			// The seed depends only on mode and level, so a level always generates the same board;
			// e.g. mode 2, level 7 gives seed 20007.
			int _level=CGV.levelSelect/CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect*10000+_level);
			// Modes below 4 grow with the mode, e.g. mode 2 asks for a 7 by 7 board with third
			// argument 6; higher modes use 8 by 9 with 8.
			int w=CGV.modeSelect<4?(MX-3+CGV.modeSelect):MX;
			int h=CGV.modeSelect<4?(MY-5+CGV.modeSelect):MY-1;
			int c=CGV.modeSelect<4?(4+CGV.modeSelect):8;
			m_cData.GetData(w, h, c);
			Point ptLT=new Point();
			// Centres the final board in the MY-1 board rows; e.g. wFinal 7 and hFinal 7 give
			// x=(8-7)*60/2=30 and y=(9-7)*60/2+65=125.
			ptLT.set((MX-m_cData.wFinal)*space/2, (MY-1-m_cData.hFinal)*space/2+65 );
			SetChildPos(picBackHole, ptLT.x, ptLT.y);
			
			int j,n,i;
			for(j=0;j<MY-1;j++)
			{
				for(i=0;i<MX;i++)
				{
					m_aaPicBox[j][i].m_alpha=255;
					m_aaPicArrow[j][i].m_alpha=255;
					// Missing cells are hidden and keep their old position, since nothing can
					// select or draw them.
					if(m_cData.aaData[j][i]==-2)
					{
						aaData0[j][i]=-2;
						aaData[j][i]=-2;
						m_aaPicBox[j][i].m_bmpArea=null;
						m_aaPicArrow[j][i].m_bmpArea=null;
					}
					else
					{
						aaData0[j][i]=-1;
						aaData[j][i]=-1;
						SetChildPos(m_aaPicBox[j][i], ptLT.x+space*i, ptLT.y+space*j);
					}
				}
			}
			// After the loop j equals MY-1, so the code below fills the tray row. n is the equal
			// gap between tray boxes: with 6 boxes, the screen width minus 360 is split into 7
			// gaps.
			n=(CGV.wGame-m_cData.cntBoxFinal*space)/(m_cData.cntBoxFinal+1);
			ptLT.set(n, 630);
			for(i=0;i<MX;i++)
			{
				m_aaPicBox[j][i].m_alpha=255;
				m_aaPicArrow[j][i].m_alpha=255;
				// Tray slot i starts holding box i; slots past cntBoxFinal become -2 so a press
				// never picks them.
				if(i<m_cData.cntBoxFinal)
				{
					aaData0[j][i]=i;
					aaData[j][i]=i;
					m_aPicBoxLastBack[i].m_isShow=true;
					SetChildPos(m_aPicBoxLastBack[i], ptLT.x+(space+n)*i, ptLT.y);
					SetChildPos(m_aaPicBox[j][i], ptLT.x+(space+n)*i, ptLT.y);
				}
				else
				{
					aaData0[j][i]=-2;
					aaData[j][i]=-2;
					m_aaPicBox[j][i].m_bmpArea=null;
					m_aaPicArrow[j][i].m_bmpArea=null;
					m_aPicBoxLastBack[i].m_isShow=false;
				}
			}
			
			// The board is set but the hole background is not drawn yet, so the caller must keep
			// calling.
			return false;
		}
		else if(m_flagDataRun<300)
		{
			// y is the single board row drawn in this call.
			int y=m_flagDataRun-200;
			m_flagDataRun++;
			// one 3x3 pattern per quarter of a cell
			int[][] aaHold=new int[][]{
					{0,0,0,0,1,0,0,0,0},
					{0,0,0,0,1,0,0,0,0},
					{0,0,0,0,1,0,0,0,0},
					{0,0,0,0,1,0,0,0,0}
				};

			// Row 0 clears the bitmap first so the previous level's outline is erased.
			if(y==0)
				ImageHW.FillBmp(bmpHoleBack, 0);
			if(y<m_cData.hFinal)
			{
				int x,i,j;
				for(x=0;x<m_cData.wFinal;x++)
				{
					if(aaData[y][x]==-2) continue;

					// Each cell is split into four 20 px quarters (0 top-left, 1 top-right, 2
					// bottom-left, 3 bottom-right), each with a 3x3 pattern of which areas around
					// it belong to an existing cell (value -1 or more). Entries set here lie
					// inside the cell and are always filled. A cell with no neighbours gives
					// quarter 0 the pattern {0,0,0,0,1,1,0,1,1}, which is aaHoldCheck row 0.
					aaHold[0][5]=1;
					aaHold[0][7]=1;
					aaHold[0][8]=1;
					aaHold[1][3]=1;
					aaHold[1][6]=1;
					aaHold[1][7]=1;
					aaHold[2][1]=1;
					aaHold[2][2]=1;
					aaHold[2][5]=1;
					aaHold[3][0]=1;
					aaHold[3][1]=1;
					aaHold[3][3]=1;

					// A side neighbour fills the two entries of each quarter facing it; a diagonal
					// neighbour fills one corner entry of one quarter.
					if(x-1>=0&&y-1>=0&&(aaData[y-1][x-1]>=-1)) aaHold[0][0]=1;
					else aaHold[0][0]=0;

					if(y-1>=0&&(aaData[y-1][x]>=-1)) {aaHold[0][1]=1;aaHold[0][2]=1;aaHold[1][0]=1;aaHold[1][1]=1;}
					else {aaHold[0][1]=0;aaHold[0][2]=0;aaHold[1][0]=0;aaHold[1][1]=0;}
					if(x+1<m_cData.wFinal&&y-1>=0&&(aaData[y-1][x+1]>=-1)) aaHold[1][2]=1;
					else aaHold[1][2]=0;

					if(x-1>=0&&(aaData[y][x-1]>=-1)) {aaHold[0][3]=1;aaHold[0][6]=1;aaHold[2][0]=1;aaHold[2][3]=1;}
					else {aaHold[0][3]=0;aaHold[0][6]=0;aaHold[2][0]=0;aaHold[2][3]=0;}

					if(x+1<m_cData.wFinal&&(aaData[y][x+1]>=-1)) {aaHold[1][5]=1;aaHold[1][8]=1;aaHold[3][2]=1;aaHold[3][5]=1;}
					else {aaHold[1][5]=0;aaHold[1][8]=0;aaHold[3][2]=0;aaHold[3][5]=0;}

					if(x-1>=0&&y+1<m_cData.hFinal&&(aaData[y+1][x-1]>=-1)) aaHold[2][6]=1;
					else aaHold[2][6]=0;
					if(y+1<m_cData.hFinal&&(aaData[y+1][x]>=-1)) {aaHold[2][7]=1;aaHold[2][8]=1;aaHold[3][6]=1;aaHold[3][7]=1;}
					else {aaHold[2][7]=0;aaHold[2][8]=0;aaHold[3][6]=0;aaHold[3][7]=0;}
					if(x+1<m_cData.wFinal&&y+1<m_cData.hFinal&&(m_cData.aaData[y+1][x+1]>=-1)) aaHold[3][8]=1;
					else aaHold[3][8]=0;

					// A diagonal neighbour is dropped when neither adjacent side neighbour exists,
					// so cells touching only at a corner get separate outlines.
					if(aaHold[0][1]==0&&aaHold[0][3]==0&&aaHold[0][0]==1) aaHold[0][0]=0;
					if(aaHold[1][1]==0&&aaHold[1][5]==0&&aaHold[1][2]==1) aaHold[1][2]=0;
					if(aaHold[2][3]==0&&aaHold[2][7]==0&&aaHold[2][6]==1) aaHold[2][6]=0;
					if(aaHold[3][5]==0&&aaHold[3][7]==0&&aaHold[3][8]==1) aaHold[3][8]=0;

					// Linear search of the 21 patterns; j stays 21 when none matches and that
					// quarter is left undrawn. Quarter 3 of cell (2,1) lands at (2*40+20, 1*40+20)
					// = (100, 60).
					for(i=0;i<4;i++)
					{
						for(j=0;j<21;j++)
							if(aaHold[i][0]==aaHoldCheck[j][0]&&aaHold[i][1]==aaHoldCheck[j][1]&&aaHold[i][2]==aaHoldCheck[j][2]&&	aaHold[i][3]==aaHoldCheck[j][3]
								&&aaHold[i][4]==aaHoldCheck[j][4]&&aaHold[i][5]==aaHoldCheck[j][5]&&aaHold[i][6]==aaHoldCheck[j][6]&&	aaHold[i][7]==aaHoldCheck[j][7]
								&&aaHold[i][8]==aaHoldCheck[j][8]) break;
						if(j<21) ImageHW.DrawBmp(m_aBmpSquareBack[j], bmpHoleBack, x*40+(i%2)*20, y*40+(i/2)*20);
					}
				}
			}
			// Once the last board row has been drawn, the next call runs the final stage.
			if(m_flagDataRun-200>=m_cData.hFinal)
			{
				m_flagDataRun=300;
			}
		}
		else
		{
			// Mode 4 gets 2, other modes half the box count, e.g. 6 boxes give 3.
			btnHelp.SetMaxHelp(CGV.modeSelect==4?2:m_cData.cntBoxFinal/2);
			btnHelp.SetStart();
			UpdateData();
			// Starting from -1 makes the SaveData below store the starting board as snapshot 0
			// with minSave 0.
			nowSave=-1;
			aaSelect[0][0]=-1;
			aPicSelect[0].m_isShow=false;
			SaveData();
			// Reset so the next level's build starts again from the first stage.
			m_flagDataRun=0;
			isShowHelp=false;
			CGameMain.modeWin=24;
			return true;
		}
		return false;
	}
	public void SaveData()
	{
		// aaaSave is a ring of 100 snapshots, so save 130 goes to slot 30.
		nowSave++;
		// Keeps at most 100 reachable snapshots: after save 130, minSave becomes at least 31, so
		// undo stops at 31.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-99);
		int n=nowSave%100;
		for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++)
				aaaSave[n][j][i]=aaData[j][i];
		// Flag 2 when no older snapshot exists, 0 otherwise.
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Clamps to the oldest held snapshot. Later saves continue from the loaded index and overwrite
	 * newer ones: at nowSave 5, one undo loads 4 and the next swap saves over 5.
	 */
	public void LoadData(int n)
	{
		if(n<minSave) n=minSave;
		nowSave=n;
		n=n%100;
		for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++)
			{
				m_aaPicBox[j][i].m_alpha=255;
				aaData[j][i]=aaaSave[n][j][i];
			}
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Row 0 is the drag source and row 1 the current target, each as x, y and the cell value at
	 * press time; aaSelect[0][0] below 0 means no drag.
	 */
	int[][]	aaSelect=new int[2][3];
	/**
	 * Copies the board rows into m_cData and lets MakeEnd rewrite them; the board is then drawn
	 * from m_cData.aaData and the tray from aaData. Values of 10 and up draw faded at alpha 96
	 * with box bitmap n%10 and no arrow (23 uses aBmpBox[23]); values 0 to 9 draw box bitmap 20+n
	 * with its arrow.
	 */
	public void UpdateData()
	{
		for(int j=0;j<MY-1;j++)
			for(int i=0;i<MX;i++)
			{
				m_cData.aaData[j][i]=aaData[j][i];
			}
		m_cData.MakeEnd();
		
		for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++)
			{
				int n;
				if(j<MY-1) n=m_cData.aaData[j][i];
				else n=aaData[j][i];
				if(n<0)
				{
					m_aaPicBox[j][i].m_bmpArea=null;
					m_aaPicArrow[j][i].m_bmpArea=null;
				}
				else if(n>=10)
				{
					m_aaPicBox[j][i].m_alpha=96;
					m_aaPicBox[j][i].m_bmpArea=aBmpBox[20+(n%10)];
					m_aaPicArrow[j][i].m_bmpArea=null;
				}
				else
				{
					m_aaPicBox[j][i].m_bmpArea=aBmpBox[20+n];
					m_aaPicArrow[j][i].m_bmpArea=aBmpBox[0+m_cData.aaBox[n][2]];
				}
			}
	}
	/**
	 * Acts once per change of m_flagMain: chooses how long the new state lasts and restarts
	 * m_ctimeFlag, which Timer then compares against m_timeFlag.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1: m_timeFlag=100; break;
			// Timer has no move out of 100; play leaves it through OnMessage.
			case 100: m_timeFlag=10000000; break;
			case 1000:
				m_timeFlag=500;
				isGoodEnd=true;
				// A value n of 10 or more starts its grow effect at (n/10-1)*500 ms and runs 500
				// ms, e.g. 23 runs from 500 to 1000; m_timeFlag becomes the latest end. Any -1
				// cell or any n%10 equal to 9 clears isGoodEnd.
				int t=500;
				for(int y=0;y<m_cData.hFinal;y++)
					for(int x=0;x<m_cData.wFinal;x++)
					{
						int n=m_cData.aaData[y][x];
						if(n>=10)
						{
							if(n%10==9) isGoodEnd=false;
							aaEffGrow[y][x].SetMove2(2,((n/10)-1)*t,t,aBmpBox[20+(n%10)],0,0,0,0,0,255,0,0,1,1,1,1);
							if(m_timeFlag<((n/10)-1)*t+t) m_timeFlag=((n/10)-1)*t+t;
						}
						if(n==-1) isGoodEnd=false;
					}
				btnHelp.btnHelp.SetFlag(2);
				break;
			// States 10000 and 20000 also pass 9999 or 19999 to CGameMain.
			case 10000: m_timeFlag=100; CGameMain.m_flagNext=9999; break;
			case 20000: m_timeFlag=100; CGameMain.m_flagNext=19999; break;
			default: break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	boolean isGoodEnd=false;
	/**
	 * Advances only when no change is pending and the timer has reached m_timeFlag: 1 goes to 100,
	 * 1000 to 10000 or 20000 by isGoodEnd, 10000 to 10001. OnPaint calls it before UpdateFlag, so
	 * a new state's timer starts in the same frame.
	 */
	public void Timer()
	{
		if(m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag)
			{
				switch(m_flagMain)
				{
				case 1: m_flagNext=100; break;
				case 1000: if(isGoodEnd)m_flagNext=10000; else m_flagNext=20000; break;
				case 10000:	m_flagNext=10001; break;
				default: 
					break;
				}
			}
		}
	}
	/**
	 * Help state last applied to the board; OnPaint and OnMessage call SetHelp when it differs
	 * from btnHelp.isShowHelp.
	 */
	boolean m_isShowHelp=false;
	int flagShowHelp=0;
	/**
	 * Showing help saves the board to aaData2 and resets it to aaData0. Help level 0 fills each
	 * existing cell with a random box, refreshed in OnPaint whenever ctimeHelp0 reaches its set
	 * time; level k places boxes 0 to k-1 at aaBox[i] (column 0 is x, column 1 is y) and empties
	 * their tray slots. Hiding help restores aaData2.
	 */
	public void SetHelp()
	{
		m_isShowHelp=btnHelp.isShowHelp;
		flagShowHelp=btnHelp.m_nowHelp;
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++)
				aaEffGrow[j][i].m_isShow=false;
		if(btnHelp.isShowHelp )
		{
			for(int y=0;y<MY;y++)
				for(int x=0;x<MX;x++)
				{
					aaData2[y][x]=aaData[y][x];
					aaData[y][x]=aaData0[y][x];
				}
			if(btnHelp.m_nowHelp==0)
			{
				ctimeHelp0.Set(2, 500);
				for(int y=0;y<m_cData.hFinal;y++)
					for(int x=0;x<m_cData.wFinal;x++)
					{
						if(aaData[y][x]==-2) continue;
						aaData[y][x]=CGV.Rand(m_cData.cntBoxFinal);	
					}
			}
			else
			{
				for(int i=0;i<btnHelp.m_nowHelp;i++)
				{
					aaData[m_cData.aaBox[i][1]][m_cData.aaBox[i][0]]=i;
					aaData[MY-1][i]=-1;
				}
			}
		}
		else
		{
			for(int y=0;y<MY;y++)
				for(int x=0;x<MX;x++)
					aaData[y][x]=aaData2[y][x];
		}
		UpdateData();
	}
	
	@Override
	public void OnPaint(Point pt)
	{
		if(aaSelect[0][0]>=0)
		{
			aEffFocus[0].m_isShow=true;
			if(aaSelect[0][0]==aaSelect[1][0]&&aaSelect[0][1]==aaSelect[1][1])
				aEffFocus[1].m_isShow=false;
			else aEffFocus[1].m_isShow=true;
			aEffFocus[0].m_ptPos.set(m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x, m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(m_aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x, m_aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
			// The dragged image sits at the pointer minus the grab offset, so the box keeps the
			// point where it was grabbed.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else 
		{
			if(aEffFocus[0].m_isShow)
			{
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				aPicSelect[0].m_isShow=false;
			}
		}
		
		// Picks up help changes made through the button during play.
		if(m_flagMain==100&&m_isShowHelp!=btnHelp.isShowHelp) {SetHelp();}
		
		// Reshuffles the level-0 help board each time its timer comes round.
		if(m_isShowHelp&&flagShowHelp==0)
		{
			if(ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
			{
				for(int y=0;y<m_cData.hFinal;y++)
					for(int x=0;x<m_cData.wFinal;x++)
					{
						if(aaData[y][x]==-2) continue;
						aaData[y][x]=CGV.Rand(m_cData.cntBoxFinal);	
					}
				UpdateData();
			}
		}
		
		// Timer runs before UpdateFlag so a move it requests is applied in this same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	/**
	 * ptDown and ptSpace both hold the grab offset from the press; ptDown finds the drop cell,
	 * ptSpace places the dragged image.
	 */
	CGameData032 	m_cData=new CGameData032();
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp=new CGameHelp();
	Point ptDown=new Point();
	Point ptSpace=new Point();
	// message: 2 = press, 1 = drag, -1 = release
	@Override
	public void OnMessage(Point pt,int message,int wParam,int lParam)
	{
		// Input is ignored until the screen state is above 0.
		if(m_flagMain>0)
		{
			super.OnMessage(pt, message, wParam, lParam);
			// Clears the isShowHelp field on every release.
			if(message==-1) isShowHelp=false;
			// Undo: loads the previous snapshot and drops any drag in progress.
			if(CGV.IsMouseDown(btnPre))
			{
					LoadData(nowSave-1);
				aaSelect[0][0]=-1;
				UpdateData();
				aEffFocus[0].m_isShow=false;
				aEffFocus[1].m_isShow=false;
				aPicSelect[0].m_isShow=false;
				for(int j=0;j<MY;j++)
					for(int i=0;i<MX;i++)
						aaEffGrow[j][i].m_isShow=false;
				
				// Forces play state even from end state 1000, and resets the help button's flag
				// that state 1000 set to 2.
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag(0);
				return;
			}

			else if(m_flagMain==100&&m_isShowHelp!=btnHelp.isShowHelp) {SetHelp();}
			else if(m_flagMain==100&&!btnHelp.isShowHelp)
			{
				int x=-1,y=-1;
				// Press picks the first cell whose rectangle holds the point; setting j=MY and
				// breaking leaves both loops. Only cells with aaData0 -2 are skipped, so empty
				// cells and tray slots can be picked.
				if(message==2&&aaSelect[0][0]<0)
					for(int j=0;j<MY;j++)
						for(int i=0;i<MX;i++)
						{
							if(aaData0[j][i]<=-2) continue;
							if(!CGV.IsInRect2(pt.x,pt.y,m_aaPicBox[j][i].m_ptPos.x,m_aaPicBox[j][i].m_ptPos.y, space, space)) continue;
							x=i; y=j;
							ptDown.set(CGV.msgPt.x-m_aaPicBox[y][x].m_ptPos.x,CGV.msgPt.y-m_aaPicBox[y][x].m_ptPos.y );
							j=MY;
							break;
						}
				else if(message==1&&aaSelect[0][0]>=0)
				{
					Point ptCheck=new Point();
					// Hit test uses the dragged box's centre: pointer minus grab offset is its
					// top-left and 30 is half of space. Grab at (10,50) with the pointer at
					// (200,300) tests (220,280).
					ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y );
					for(int j=0;j<MY;j++)
						for(int i=0;i<MX;i++)
						{
						if(aaData0[j][i]<=-2) continue;
						if(!CGV.IsInRect2(ptCheck.x+30,ptCheck.y+30,m_aaPicBox[j][i].m_ptPos.x,m_aaPicBox[j][i].m_ptPos.y, space, space)) continue;
						x=i; y=j;
						j=MY;
						break;
						}
				}
				
				if(x>=0)
				{
					if(message==2)
					{
						// Source and target start as the same cell, so a press alone swaps
						// nothing.
						aaSelect[0][0]=x;aaSelect[0][1]=y;aaSelect[0][2]=aaData[y][x];
						aaSelect[1][0]=x;aaSelect[1][1]=y;aaSelect[1][2]=aaData[y][x];
						for(int j=0;j<MY;j++)
							for(int i=0;i<MX;i++)
							{
								m_aaPicBox[j][i].m_alpha=255;
								m_aaPicArrow[j][i].m_alpha=255;
								// Snapshot before any preview, restored on each drag step and on
								// release.
								aaData2[j][i]=aaData[j][i];
							}
						m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_alpha=128;
						m_aaPicArrow[aaSelect[0][1]][aaSelect[0][0]].m_alpha=128;
						aPicSelect[0].m_bmpArea=m_aaPicBox[y][x].m_bmpArea;
						aPicSelect[1].m_bmpArea=m_aaPicArrow[y][x].m_bmpArea;
						aPicSelect[0].m_isShow=true;
						ptSpace.set(CGV.msgPt.x-m_aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBox[y][x].m_ptPos.y);
						UpdateData();
					}
					else if(message==1)
					{
						// Each drag step restores the snapshot and then previews one swap, so
						// crossing several cells never piles up swaps.
						for(int j=0;j<MY;j++)
							for(int i=0;i<MX;i++)
							{
								m_aaPicBox[j][i].m_alpha=255;
								m_aaPicArrow[j][i].m_alpha=255;
								aaData[j][i]=aaData2[j][i];
							}
						aaSelect[1][0]=x;aaSelect[1][1]=y;aaSelect[1][2]=aaData[y][x];
						m_aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_alpha=128;
						m_aaPicArrow[aaSelect[0][1]][aaSelect[0][0]].m_alpha=128;
						if(aaSelect[0][0]!=aaSelect[1][0]||aaSelect[0][1]!=aaSelect[1][1])
						{
							aaData[aaSelect[0][1]][aaSelect[0][0]]=aaSelect[1][2];
							aaData[aaSelect[1][1]][aaSelect[1][0]]=aaSelect[0][2];
							m_aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_alpha=128;
							m_aaPicArrow[aaSelect[1][1]][aaSelect[1][0]].m_alpha=128;
						}
						UpdateData();
					}
				}
				// Release commits the swap and saves only when the target differs; releasing on
				// the source leaves the undo ring untouched.
				if(message==-1&&aaSelect[0][0]>=0)
				{
					for(int j=0;j<MY;j++)
						for(int i=0;i<MX;i++)
						{
							m_aaPicBox[j][i].m_alpha=255;
							m_aaPicArrow[j][i].m_alpha=255;
							aaData[j][i]=aaData2[j][i];
						}
					if(aaSelect[0][0]!=aaSelect[1][0]||aaSelect[0][1]!=aaSelect[1][1])
					{
						aaData[aaSelect[0][1]][aaSelect[0][0]]=aaSelect[1][2];
						aaData[aaSelect[1][1]][aaSelect[1][0]]=aaSelect[0][2];
						SaveData();
					}
					aaSelect[0][0]=-1;
					aEffFocus[0].m_isShow=false;
					aEffFocus[1].m_isShow=false;
					aPicSelect[0].m_isShow=false;
					UpdateData();
					int i;
					// The level ends once every tray slot below cntBoxFinal is under 0, i.e. every
					// box has left the tray; state 1000 then judges the board.
					for(i=0;i<m_cData.cntBoxFinal;i++)
						if(aaData[MY-1][i]>=0) break;
					if(i>=m_cData.cntBoxFinal)
					{
						m_flagNext=1000;
						return;
					}
				} 
			}
		} 
	}
	boolean isShowHelp=false;
}
