/*
 * Runs one level of an 8x8 colored-block puzzle: the player turns the whole board clockwise,
 * counterclockwise or half a turn, blocks fall, and groups of three or more of one color clear
 * until nothing moves. The board model lives in m_cData, while aaData is the shown copy that
 * drives animation, and the two are kept in sync at each step. OnPaint calls Timer, which picks
 * the next state once the current animation's time is up, then UpdateFlag, which enters that state
 * and starts its animation. States run turn (200-202), fall (300), clear (400), back to fall or to
 * idle (100), win (10000) or loss (20000). Each settled board goes into a 100-slot undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain035 extends CGameMainBase
{
	CGameData035 m_cData;

	//*********** UI **********
	int MX;
	int MY;
	int space;
	CGameTurn cTurn;
	CTimeHW ctimeMove;

	CUiEffect aEffError[];
	CUiButton btnPre;
	CGameHelp btnHelp;
	CUiButton btnClockwise;
	CUiButton btnCounterClockwise;
	CUiButton btnUpDown;

	Bitmap aBmpMain[];
	int aMoveSave[];
	int aColor[];
	int aaData[][];
	int aaData0[][];
	int aaData2[][];
	CUiEffect aEffHelp[];
	public CGameMain035()
	{
		super();

		m_cData=new CGameData035();

		//----------- 初始化參數 -----------
		MX=8; //地圖格数
		MY=8;
		// Pixel size of one cell; drop distances, cell positions and the rotation center all scale
		// by it.
		space=60;
		ctimeMove=new CTimeHW();

		//----------- 初始化圖片 -----------
		aaPicBox=new CUiPic[MY][MX];
		aaEffBox=new CUiEffect[MY][MX];
		aEffError=new CUiEffect[2];
		btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
		btnHelp=new CGameHelp();
		btnClockwise=new CUiButton(R.drawable.btn_clock_wise0,R.drawable.btn_clock_wise1,R.drawable.btn_clock_wise2,false,false);
		btnCounterClockwise=new CUiButton(R.drawable.btn_counter_clock_wise0,R.drawable.btn_counter_clock_wise1,R.drawable.btn_counter_clock_wise2,false,false);
		btnUpDown=new CUiButton(R.drawable.btn_up_down0,R.drawable.btn_up_down1,R.drawable.btn_up_down2,false,false);

		cTurn=new CGameTurn();
		aBmpMain=new Bitmap[10];


		aMoveSave=new int[10];

		//*********** 遊戲數據 ************
		aColor=new int[6];
		// aaData is the board as shown, -1 for an empty cell and a color id otherwise; aaData0
		// keeps the level's starting board for the help view; aaData2 holds the player's board
		// while help is open.
		aaData=new int[MY][MX];
		aaData0=new int[MY][MX];
		aaData2=new int[MY][MX];
		// Ring of 100 saved boards, indexed by nowSave%100.
		aaaSave=new int[100][MY][MX];
		aEffHelp=new CUiEffect[20];
		nowRunHelp=-1;
		isEffectShow=false;
		m_timePlayPre=-1;
		isGoodEnd=false;
		aCntColor=new int[10];

		//--------- 加入圖片 ----------
		m_isShowHelp=false;

		//--------- 背景 ---------
		m_picBack.SetBmp(R.drawable.back000);

		//------------ 底图 ----------------
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g028_002);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g028_003);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g028_005);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g028_006);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g028_007);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.arrow);

		Add(cTurn,0,100);
		Add(btnClockwise,55,620);
		Add(btnUpDown,195,610);
		Add(btnCounterClockwise,315,620);
		for(int i=0;i<2;i++)
		{
			aEffError[i]=new CUiEffect();
			Add(aEffError[i],0,0);
		}
		for(int i=0;i<20;i++)
		{
			aEffHelp[i]=new CUiEffect();
			Add(aEffHelp[i],0,0);
		}

		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}

	//**************************************************************
	//********************** 基本功能 **********************
	//**************************************************************
	CUiPic aaPicBox[][];
	CUiEffect aaEffBox[][];
	//****************** 读取设定数据 *******************
	 public void SetData0()
	 {
		aEffError[0].m_isShow=false;
		aEffError[1].m_isShow=false;
		for(int i=0;i<20;i++) aEffHelp[i].m_isShow=false;
	 }
	 @Override
	 public boolean SetData()
	 {
		 // SetData runs over three calls, returning false until the level is ready: the first
		 // resets the base state and hides effects, and the second builds the board.
		 if(m_flagDataRun==0) {super.SetData();m_flagDataRun=1;SetData0();return false;}

		 if(m_flagDataRun<200)
		 {
			 m_flagDataRun=200;
			 // The level seed is modeSelect*10000 plus the level's group number, so the same mode
			 // and level always give the same board; for mode 2 that is 20000+nWH, with 42 blocks
			 // and a demo of 7.
			 int nWH= CGV.levelSelect/ CGameMain.m_cntGame;
			 m_cData.SetRandSeed(CGV.modeSelect *10000+nWH);
			 int nBlock=6*CGV.modeSelect+30;
			 int nDemo=5+CGV.modeSelect;
			 m_cData.GetData(MX,MY,nBlock,nDemo);

			 //---------------
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
				 aaData[j][i]=m_cData.aaData[j][i];

			 //--------- 顏色-------------
			 CGV.SetArray(aColor,6,0);
			 // aColor maps each color id to one of the six block bitmaps and is shuffled with the
			 // level's seeded generator.
			 CGV.RandArray(aColor,6,m_cData);

			 //------------------
			 cTurn.SetData();
			 return false;
		 }

		 //------------------
		 for(int j=0;j<MY;j++)
		 for(int i=0;i<MX;i++)
			 aaData0[j][i]=aaData[j][i];

		 // Snapshot of the starting board, which SetHelp shows while hints are on.
		 btnHelp.SetMaxHelp(m_cData.cFinal-CGV.modeSelect-2);

		 btnClockwise.SetFlag(0);
		 btnUpDown.SetFlag(0);
		 btnCounterClockwise.SetFlag(0);
		 btnHelp.SetStart();
		 //------------- 系统参数--------------
		 nowSave=-1;
		 // nowSave starts at -1 so this first save lands in slot 0 and becomes the oldest undo
		 // point.
		 SaveData();
		 m_flagDataRun=0;
		 CGameMain.modeWin=24;
		 nowRunHelp=-1;
		 return true;
	 }
	 //**************************************
	 int aaaSave[][][];
	 int nowSave;
	 int minSave;
	 public void SaveData()
	 {
		 // A saved board means no turn is pending, which the undo button relies on.
		 isEffectShow=false;
		 nowSave++;
		 // minSave is the oldest index still in the ring: at nowSave 150 it is 51, and save 150
		 // goes to slot 50.
		 minSave=nowSave==0?0:Math.max(minSave,nowSave-99);
		 int n=nowSave%100;
		 for(int j=0;j<MY;j++)
		 for(int i=0;i<MX;i++)
		 {
			 aaaSave[n][j][i]=aaData[j][i];
			 // The model is overwritten too, so the next turn starts from exactly the saved board.
			 m_cData.aaData[j][i]=aaData[j][i];
		 }

		 // At the oldest save the undo button gets flag 2, the value the turn buttons get while an
		 // animation runs.
		 btnPre.SetFlag(nowSave==minSave?2:0);
	 }
	 public void LoadData(int n)
	 {
		 isEffectShow=false;
		 // Requests older than the ring holds are clamped to the oldest kept board.
		 if(n<minSave) n=minSave;
		 nowSave=n;
		 n=n%100;
		 for(int j=0;j<MY;j++)
		 for(int i=0;i<MX;i++)
		 {
			 aaData[j][i]=aaaSave[n][j][i];
			 m_cData.aaData[j][i]=aaData[j][i];
		 }
		 
		 btnPre.SetFlag(nowSave==minSave?2:0);
	 }

	 //----------------------- 更新 FLAG ----------------------
	 boolean isEffectShow;
	 int m_timePlayPre;
	 boolean isGoodEnd;
	 public void UpdateFlag()
		{
			// Runs only once per state change, so each animation starts once and its timer
			// restarts once.
			if(m_flagMain==m_flagNext) return;

			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				// The idle state gets a very long timer, so Timer does nothing until input sets a
				// new state.
				m_timeFlag=10000000;
				
				btnHelp.btnHelp.SetFlag(0);
				//------------
				btnClockwise.SetFlag(0);
				btnUpDown.SetFlag(0);
				btnCounterClockwise.SetFlag(0);
				break;
			case 200:
			case 201:
			case 202:
				isEffectShow=true;
				btnHelp.btnHelp.SetFlag(2);
				
				m_timeFlag=1000;
				btnPre.SetFlag(0);
				// The direction is the state minus 200: 0 clockwise, 1 counterclockwise, 2 half
				// turn; cTurn animates it while the model turns at once.
				cTurn.Move(m_flagMain-200,m_timeFlag);
				m_cData.Turn(m_flagMain-200);
				//-------------
				btnClockwise.SetFlag(2);
				btnUpDown.SetFlag(2);
				btnCounterClockwise.SetFlag(2);
				break;
			case 300:
				{
					// The model drops at once; the loop below moves the shown blocks to match and
					// animates each drop.
					int n=m_cData.Down();
					if(n==0) m_timeFlag=50;
					else
					{
						m_timeFlag=nowRunHelp>=0?50:100;
						int r=0;
						// Scanning from the bottom row up, each empty cell takes the nearest block
						// above it, which moves down (j-k) cells over (j-k) row-times.
						for(int j=MY-1;j>=0;j--)
						for(int i=0;i<MX;i++)
							if(aaData[j][i]<0)
							{
								for(int k=j-1;k>=0;k--)
									if(aaData[k][i]>=0)
									{
										aaEffBox[k][i].SetMove1(1,0,(j-k)*m_timeFlag,aaEffBox[k][i]._aBmp[0],0,0,0,(j-k)*space);
										//-----------
										aaData[j][i]=aaData[k][i];
										aaData[k][i]=-1;
										if(r<j-k) r=j-k;
										break;
									}
							}
						// The whole fall lasts as long as the longest drop: with 100 ms per row
						// and a longest drop of 3, that is 300 ms.
						m_timeFlag*=r;
					}
				}
				break;
			case 400:
				{
					// aaDis gives each cell's group id and aDisNum each group's size; only groups
					// of three or more play a clear animation.
					int n=m_cData.Dis();
					if(n==0) m_timeFlag=100;
					else
					{
						m_timeFlag=nowRunHelp>=0?200:500;
						// Maps a group id to its order of first appearance in a row-by-row scan;
						// 64 covers one id per cell.
						int aDisNum[]=new int[64];
						Arrays.fill(aDisNum,-1);
						int t=CGV.Rand(5);
						n=0;
						for(int j=0;j<MY;j++)
						for(int i=0;i<MX;i++)
						{
							if(m_cData.aaDis[j][i]<0) continue;
							if(m_cData.aDisNum[m_cData.aaDis[j][i]]<3) continue;
							if(aDisNum[m_cData.aaDis[j][i]]<0)
								aDisNum[m_cData.aaDis[j][i]]=(n++);
							// Each group starts after the ones before it and picks one of five
							// clear styles from its order plus a random offset, so neighboring
							// groups differ; with three groups at 500 ms they start at 0, 500 and
							// 1000 ms.
							switch((aDisNum[m_cData.aaDis[j][i]]+t)%5)
							{
							case 0:
								aaEffBox[j][i].SetMove2(3,aDisNum[m_cData.aaDis[j][i]]*m_timeFlag,m_timeFlag,aaEffBox[j][i]._aBmp[0],
										0,0,space/2,space/2,
										255,255,0,0,1,1,0,0);
								break;
							case 1:
								aaEffBox[j][i].SetMove2(3,aDisNum[m_cData.aaDis[j][i]]*m_timeFlag,m_timeFlag,aaEffBox[j][i]._aBmp[0],
										0,0,space/2,space/2,
										255,255,0,360,1,1,0,0);
								break;
							case 2:
								aaEffBox[j][i].SetMove2(3,aDisNum[m_cData.aaDis[j][i]]*m_timeFlag,m_timeFlag,aaEffBox[j][i]._aBmp[0],
										0,0,0,-space*2,
										255,0,0,0,1,1,1,1);
								break;
							case 3:
								aaEffBox[j][i].SetMove2(3,aDisNum[m_cData.aaDis[j][i]]*m_timeFlag,m_timeFlag,aaEffBox[j][i]._aBmp[0],
										0,0,0,0,
										255,0,0,360,1,1,1,1);
								break;
							case 4:
								aaEffBox[j][i].SetMove2(3,aDisNum[m_cData.aaDis[j][i]]*m_timeFlag,m_timeFlag,aaEffBox[j][i]._aBmp[0],
										0,0,0,0,
										255,0,0,0,1,1,1,1);
								break;
							}
								
						}
						// Total clear time is the per-group time times the number of groups.
						m_timeFlag*=n;
					}
				}
				break;
			case 1000:
				btnPre.SetFlag(0);
				m_timeFlag=500;
				isEffectShow=true;
				// Plays the next stored solution step like a player turn and moves the step
				// counter on.
				cTurn.Move(m_cData.aStep[nowRunHelp],m_timeFlag);
				m_cData.Turn(m_cData.aStep[nowRunHelp]);
				nowRunHelp++;
				btnClockwise.SetFlag(2);
				btnUpDown.SetFlag(2);
				btnCounterClockwise.SetFlag(2);
				break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;

				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;

				btnHelp.btnHelp.SetFlag(0);
				break;
			}
			//--------------------
			 m_ctimeFlag.Set(0,m_timeFlag);
		}
	 //---------------------- 计时器 -----------------------
	 int aCntColor[];
	 public void Timer()
	 {
		 // Waits until the state is entered and its timer reaches the set duration exactly.
		 if( m_flagMain!= m_flagNext) return;
		 int timeNow= m_ctimeFlag.Get();
		 if(timeNow!= m_timeFlag) 
		 {
			 return;
		 }

		 //----------------
		 switch( m_flagMain)
		 {
		 case 1:
			 m_flagNext=100;
			 break;
		 case 200:case 201:case 202:
			 // Rebuilds the shown board from the model the turn has already changed.
			 cTurn.SetData();

			 //------------------
		 	m_flagNext=300;
			 break;
		 case 300:
			 cTurn.SetData();
			 m_flagNext=400;
			 break;
		 case 400:
			 cTurn.SetData();
			 //-------
			 Arrays.fill(aCntColor, 0);
			 int nCnt=0;
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
				 if(aaData[j][i]>=0) {aCntColor[aaData[j][i]]++;nCnt++;}
			 // An empty board is a win.
			 if(nCnt==0)
			 {
				 SaveData();
				 m_flagNext=10000;
				 break;
			 }
			 // a color with only 1 or 2 blocks left can no longer be cleared
			 for(nCnt=0;nCnt<10;nCnt++) 
			 	if(aCntColor[nCnt]>0&&aCntColor[nCnt]<3) break;
			 if(nCnt<10)
			 {
				int tn=0;
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++)
				if(aaData[j][i]==nCnt)
				{
					int x=cTurn.m_ptPos.x+aaPicBox[j][i].m_ptPos.x;
					int y=cTurn.m_ptPos.y+aaPicBox[j][i].m_ptPos.y;
					aEffError[tn++].SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.square_red),1000*400,
							 x, y, x, y,
							 0, 255, 0, 0,1,1,1,1);
				}
				SaveData();
				m_flagNext=20000;
				break;
			 }
			 
			 // Tests for a fall on a copy: the model is restored from aaData right after, so state
			 // 300 can run Down again and animate it.
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
				 aaData[j][i]=m_cData.aaData[j][i];
			 if(m_cData.Down()>0)
			 {
				 for(int j=0;j<MY;j++)
				 for(int i=0;i<MX;i++)
					 m_cData.aaData[j][i]=aaData[j][i];
				 m_flagNext=300;
				 break;
			 }
			 //-------
			 SaveData();
			 if(nowRunHelp>=0)
			 {
				 // Help playback stops once as many steps have run as the help button allows, and
				 // otherwise plays the next one.
				 if(nowRunHelp>=btnHelp.m_nowHelp)
				 {
					 nowRunHelp=-1;
					 m_flagNext=100;
				 } else m_flagNext=1000;
			 }
			 else
			 m_flagNext=100;
			 break;
		 case 1000:
			 cTurn.SetData();
			 m_flagNext=300;
			 break;
		 }
	 }
	 //----------------------- 提示 -----------------------
	 int nowRunHelp;
	 public void SetHelp()
	 {
		 // Showing help puts the level's starting board on screen and stores the player's board in
		 // aaData2; hiding help puts it back.
		 m_isShowHelp=btnHelp.isShowHelp;
		 SetData0();
		 if (m_isShowHelp)
		 {
			 for(int j=0;j< m_cData.hFinal;j++)
			for(int i=0;i< m_cData.wFinal;i++)
			{
			aaData2[j][i]=aaData[j][i];
			aaData[j][i]=aaData0[j][i];
			 m_cData.aaData[j][i]=aaData[j][i];
			}
	   	 Point ptHelp=new Point();
	   	 // With no steps unlocked, arrows bounce over all three turn buttons; otherwise one arrow
	   	 // per unlocked step appears over the button for aStep[i] (0 clockwise, 1
	   	 // counterclockwise, other half turn), 500 ms after the one before.
	   	 if(btnHelp.m_nowHelp==0)
	   	 {
		   	 ptHelp.set(btnClockwise.m_ptPos.x+25, btnClockwise.m_ptPos.y-50);
			 aEffHelp[0].SetFlash(1,0,800000000,aBmpMain[9],1200*1000,
					 ptHelp.x, ptHelp.y-space/2, ptHelp.x, ptHelp.y,
					 255, 255, 0, 0,1,1,1,1);	 
		   	 ptHelp.set(btnCounterClockwise.m_ptPos.x+25, btnClockwise.m_ptPos.y-50);
			 aEffHelp[1].SetFlash(1,0,800000000,aBmpMain[9],1200*1000,
					 ptHelp.x, ptHelp.y-space/2, ptHelp.x, ptHelp.y,
					 255, 255, 0, 0,1,1,1,1);
		   	 ptHelp.set(btnUpDown.m_ptPos.x+15, btnClockwise.m_ptPos.y-65);
			 aEffHelp[2].SetFlash(1,0,800000000,aBmpMain[9],1200*1000,
					 ptHelp.x, ptHelp.y-space/2, ptHelp.x, ptHelp.y,
					 255, 255, 0, 0,1,1,1,1);
	   	 }
	   	 else
	   	 for(int i=0;i<btnHelp.m_nowHelp;i++)
	   	 {
	   		 if(m_cData.aStep[i]==0)
	   		 ptHelp.set(btnClockwise.m_ptPos.x+25, btnClockwise.m_ptPos.y-50);
	   		 else
	   		 if(m_cData.aStep[i]==1)
	   		 ptHelp.set(btnCounterClockwise.m_ptPos.x+25, btnClockwise.m_ptPos.y-50);
	   		 else
	   		 ptHelp.set(btnUpDown.m_ptPos.x+15, btnClockwise.m_ptPos.y-65);
			 aEffHelp[i].SetMove1(0, i*500, 500, aBmpMain[9],ptHelp.x, ptHelp.y-space/2, ptHelp.x, ptHelp.y);
	   	 }
		 }
		 else 
		 {
			 for(int j=0;j< m_cData.hFinal;j++)
			 for(int i=0;i< m_cData.wFinal;i++)
			 {
				aaData[j][i]=aaData2[j][i];
				 m_cData.aaData[j][i]=aaData[j][i];
			 }
		 }
		 //-------------------
		 cTurn.SetData();
	 }

	 //**************************************************************
	 //************************ 主程序 **************************
	 //**************************************************************

	 //********************** 绘图程序 *********************
	 @Override
	public void OnPaint(android.graphics.Point pt)
	{
		if(m_isShowHelp!=btnHelp.isShowHelp) SetHelp();
		//-------------
		Timer();
		UpdateFlag();
		//********************
		super.OnPaint(pt);
	}
	 //******************** 消息程序 *******************
	 boolean m_isShowHelp;
	 @Override
	public void OnMessage(android.graphics.Point pt,int msgID,int wPrama,int lPrama)
	{
		 if (m_flagMain<=0) return;
		 super.OnMessage(pt,msgID,wPrama,lPrama);
		 if(CGV.IsMouseDown(btnPre))
		 {
			 nowRunHelp=-1;
			 SetData0();
			 // If a turn is still running (isEffectShow), its board was not saved yet, so the
			 // current save already holds the board before the turn; otherwise step back one save.
			 LoadData(isEffectShow?nowSave:nowSave-1);
			 cTurn.SetData();
			 // Undo drops any running animation and forces the idle state at once.
			 m_flagMain=100;
			 m_flagNext=100;
			 btnClockwise.SetFlag(0);
			 btnUpDown.SetFlag(0);
			 btnCounterClockwise.SetFlag(0);
			 CGameMain.SetFlag100();
			 btnHelp.btnHelp.SetFlag(0);
			 return;
		 }
		 //------------------
		 if(m_isShowHelp!=btnHelp.isShowHelp) {SetHelp();return;}
		 // Turns are taken on button release and only while help is hidden.
		 if(!m_isShowHelp&&CGV.IsMouseUp(btnClockwise)) {m_flagNext=200;return;}
		 if(!m_isShowHelp&&CGV.IsMouseUp(btnCounterClockwise)) {m_flagNext=201;return;}
		 if(!m_isShowHelp&&CGV.IsMouseUp(btnUpDown)) {m_flagNext=202;return;}
	}

	/**
	 * Holds one placeholder picture and one effect per cell at space*i, space*j, and draws the
	 * board rotated while a turn runs.
	 */
	class CGameTurn extends CUiBase
	{
		 int flag;
		 Matrix mtx;
		 public CGameTurn()
		 {
			 flag=0;
			 mtx=new Matrix();
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
			 {
				 aaPicBox[j][i]=new CUiPic(R.drawable.g028_000);
				 Add(aaPicBox[j][i],space*i,space*j);
			 }
				 //------------
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
			 {
				aaEffBox[j][i]=new CUiEffect();
				 Add(aaEffBox[j][i],space*i,space*j);
			 }
		 }
		 /**
		  * Copies the model into aaData and shows each block's bitmap, hiding the effect for empty
		  * cells.
		  */
		 public void SetData()
		 {
			 flag=0;
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
			 {
				 aaData[j][i]=m_cData.aaData[j][i];
				 if(m_cData.aaData[j][i]<0)
					 aaEffBox[j][i].m_isShow=false;
				 else
					 aaEffBox[j][i].SetMove1(1,0,100,aBmpMain[aColor[m_cData.aaData[j][i]]],0,0,0,0);
			 }
		 }
		 //************** f=0:順時針 1:逆時針 其他:隨機方向轉180度 *****************
		 public void Move(int f,int timeMove)
		 {
			 ctimeMove.Set(0, timeMove);
			 // flag holds the target in quarter turns: 1 is +90 degrees, 3 is -90, and the even
			 // values 2 and 4 are +180 and -180.
			 if(f==0) flag=1;
			 else
			 if(f==1) flag=3;
			 else
				 flag=(CGV.Rand(2)+1)*2;
		 }
		 @Override
		public void OnPaint(Point pt)
		 {
				// The turn ends when the move timer reaches its set time; after that the cells are
				// drawn by the normal child paint.
				if(flag>0&&ctimeMove.Get()==ctimeMove.GetSetTime()) flag=0;
			 	if(flag==0) {super.OnPaint(pt);return;}
				int t;
				// t is the time from the nearer end of the move, so the angle speeds up over the
				// first half and slows over the second.
				if(ctimeMove.Get()>ctimeMove.GetSetTime()/2) t=ctimeMove.GetSetTime()-ctimeMove.Get();
				else t=ctimeMove.Get();
				int time=ctimeMove.GetSetTime()/2;
				int r;
				if(flag<=2) r=90*flag;
				else r=-90*(flag-2);
				 
				// For a 90 degree turn over 1000 ms (time 500), 250 ms in gives 45*250*250/250000
				// = 11 degrees, 500 ms gives 45, and 750 ms gives 90-11 = 79.
				if(ctimeMove.Get()<=ctimeMove.GetSetTime()/2) r=r/2*t*t/(time*time);
				else r=r-r/2*t*t/(time*time);
			 Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			 mtx.reset();
			 for(int j=0;j<MY;j++)
			 for(int i=0;i<MX;i++)
			 {
				 mtx.setTranslate(ptShow.x+space*i, ptShow.y+space*j);
				 // Each cell is placed at its grid spot and then rotated around the board center,
				 // space*MX/2 = 240 pixels in.
				 mtx.postRotate(r, ptShow.x+space*MX/2, ptShow.y+space*MY/2);
				 if(aaData[j][i]<0)CGV.cv.drawBitmap(aBmpMain[6],mtx,null);
				 else
				 CGV.cv.drawBitmap(aBmpMain[aColor[aaData[j][i]]],mtx,null);
			 }
		 }
	 }
}
