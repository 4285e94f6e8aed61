/*
 * Runs one puzzle screen with an 8-by-8 board of coloured cells and blocks, plus a ninth row of
 * single pieces that the player drags onto board cells to recolour them. SetData builds the puzzle
 * over three calls. OnMessage turns press, move and release into a live preview written into
 * aaData, then commits it on release. OnPaint calls Timer and then UpdateFlag every frame, so
 * states chosen in m_flagNext take effect. aaData is the shown board and m_cData.aaData is the
 * model that Match works on; SaveData, LoadData and the copies around each match keep them equal,
 * and each settled board goes into a 100-step undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain048 extends CGameMainBase
{
	CGameData048	m_cData=new CGameData048();

	//*************************************************************************
	int MX=8;
	int MY=9;
	/**
	 * Cell size in pixels; cell (x,y) sits at x*space, y*space+100, so the 8 board rows span y 100
	 * to 580.
	 */
	int space=60;
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];			// 格子 图片
	CUiEffect[][] aaEffBox=new CUiEffect[MY][MX];	// 格子 效果
	CUiEffect[][] aaEffBox2=new CUiEffect[MY][MX];	// 格子 效果
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);// 취소
	CUiButton btnHelp=new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);// 도움말
	
	//*************************************************************************
	Bitmap[] aBmpMain=new Bitmap[10];		//  图片 재료
	CUiPic[] aPicSelect=new CUiPic[2];		//  选择静态框 1~2
	CUiEffect[] aEffFocus=new CUiEffect[2];	//  选择静态框 1~2
	Bitmap bmpFrame=ImageHW.CreateBmp(4,4);	//  普通静态框
	CUiPic[] aPicFrame=new CUiPic[2];			//  普通静态框
	CUiEffect[] aEffMatch=new CUiEffect[2];	// 消除效果 1~2
	
	//*************************************************************************
	int[][] aaData=new int[MY][MX];			// 1.现在数据
	int[][] aaData0=new int[MY][MX];		// 2.保存的数据
	int[][] aaData2=new int[MY][MX];
	int[][][] aaaSave=new int[100][MY][MX];	// 撤销用保存数据 100步
	// 数据: 个位=颜色, 十位/百位=到左上角的偏移x/y, 千位/万位=宽/高
	
	CUiEffect[] aEffHelp=new CUiEffect[20];	// 도움말效果
	int nowRunHelp=-1;
	
	//*************************************************************************
	int nowSave;				// 现在save
	int minSave;				// 最早的save
	boolean isEffectShow=false;	// 效果显示flag
	Point ptFlag=new Point();	// 效果坐标
	
	//*************************************************************************
	int m_timePlayPre=-1;
	CTimeHW ctimeMove=new CTimeHW();
	
	boolean isGoodEnd=false;	//  Good END
	int[] aCntColor=new int[10];
	
	//*************************************************************************
	Point ptFocus=new Point(0,0);
	boolean m_isShowHelp=false;	// Help显示中
	int cntShowHelp=0;
	/**
	 * aaSelect[0][0] below zero means no drag is active.
	 */
	int[][] aaSelect=new int[2][3];	//  选择: [0]=拖动起点 [1]=当前目标, {x,y,数据}

	//*************************************************************************
	Point ptDown=new Point();	//  按下点相对格子的偏移
	/**
	 * Pointer offset inside the picked piece at press time; OnPaint subtracts it so the floating
	 * copy keeps the grip point under the pointer.
	 */
	Point ptSpace=new Point();
	/**
	 * Top-left of the dragged piece during a move; adding 30, half of space, gives its centre for
	 * hit tests.
	 */
	Point ptCheck=new Point();

	//*************************************************************************/
	public CGameMain048()
	{
		// 1.背景图片
		m_picBack.SetBmp(R.drawable.back015);
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g028_006);
		// Entries 3 to 5 are 4x4 solid bitmaps; a cell of colour c is drawn with aBmpMain[c+3],
		// scaled up by its effect.
		aBmpMain[3]=ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[3],0xFFFF8000);
		aBmpMain[4]=ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[4],0xFF00FFFF);
		aBmpMain[5]=ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[5],0xFF0080FF);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g048_000);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.square_red);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.bnt_back0_2);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.arrow);
		
		// 2.格子控件
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				aaPicBox[y][x]=new CUiPic(R.drawable.g048_001);
				Add(aaPicBox[y][x],x*space-1,y*space+100-1);
			}
		}
		
		// 3.边框
		ImageHW.FillBmp(bmpFrame,0xFF000000);
		for(int i=0;i<2;i++)
		{
			aPicFrame[i]=new CUiPic(-1);
			aPicFrame[i].m_bmpArea=bmpFrame;
			// Scaling the 4-pixel bitmap by wGame/4 stretches it to the full game width, giving
			// black rules at y 98 and y 578 around the board.
			aPicFrame[i].fScaledX=CGV.wGame/4;
		}
		Add(aPicFrame[0],0,98);
		Add(aPicFrame[1],0,100+space*8-2);
		
		// 4.格子效果
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				aaEffBox[y][x]=new CUiEffect();
				Add(aaEffBox[y][x],x*space,y*space+100);
				aaEffBox2[y][x]=new CUiEffect();
				aaEffBox[y][x].Add(aaEffBox2[y][x],0,0);
			}
		}
		for(int i=0;i<2;i++)
		{
			aEffFocus[i]=new CUiEffect();
			Add(aEffFocus[i],0,0);
			aEffMatch[i]=new CUiEffect();
			Add(aEffMatch[i],0,0);
		}
		aEffFocus[0].SetMove1(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select),-5,-5,-5,-5);
		aEffFocus[1].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select2),-5,-5,-5,-5,255,255,0,0,1,1,1,1);
		for(int i=0;i<2;i++)
		{
			aPicSelect[i]=new CUiPic(-1);
		}
		Add(aPicSelect[0], 0, 0);
		aPicSelect[0].Add(aPicSelect[1], 0, 0);
		Add(aPicSelect[0], 0, 0);
		// Scale 14 turns the 4x4 bitmap into 56 pixels, the size UpdateData gives a single cell.
		aPicSelect[0].fScaledX=14;
		aPicSelect[0].fScaledY=14;
				
		// 6.도움말
		for (int i = 0; i < 20; i++)
		{
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i], 0, 0);
		}
		
		// 7.基本控件
		Add(m_cTitle,89,5);
		Add(btnPre, 392, 5);
		Add(btnHelp,2,5);
	}

	/*****************************************************************************
	 *  效果显示停止
	 *****************************************************************************/
	public void SetData0()
	{
		aEffMatch[0].m_isShow=false;
		aEffMatch[1].m_isShow=false;
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		for (int i = 0; i < 20; i++)
		{
			aEffHelp[i].m_isShow = false;
		}
	}
	
	/*****************************************************************************
	 *  开始数据显示
	 *****************************************************************************/
	@Override
	public boolean SetData()
	{
		// Works over three calls: flag 0 resets the base and hides effects, a flag below 200
		// builds the puzzle, and the next call finishes setup; only that last call returns true.
		if(m_flagDataRun!=0)
		{
			if(m_flagDataRun<200)
			{
				m_flagDataRun=200;
				
				// 1.生成数据
				int randSeed=CGV.levelSelect/CGameMain.m_cntGame;
				// The seed combines mode and level. Modes 0 to 3 ask GetData for 4 to 7, and every
				// other mode asks for 7.
				m_cData.SetRandSeed(10000*CGV.modeSelect+randSeed);
				m_cData.GetData(CGV.modeSelect<4?CGV.modeSelect+4:7);
				
				m_cData.CopyData(aaData, m_cData.aaData);
				
				// 3.最后一行的位置
				int n=(MX-m_cData.cFinal)*space/(m_cData.cFinal+1);
				int i;
				for(i=0;i<m_cData.cFinal;i++)
				{
					SetChildPos(aaPicBox[MY-1][i],i*(space+n)+n-1,140-1+space*(MY-1));
					SetChildPos(aaEffBox[MY-1][i],i*(space+n)+n,140+space*(MY-1));
					aaPicBox[MY-1][i].m_isShow=true;
				}
				for(;i<MX;i++)aaPicBox[MY-1][i].m_isShow=false;
				return false;
			}
			
			// 4.保存初始数据
			for(int y=0;y<MY;y++) for(int x=0;x<MX;x++) aaData0[y][x]=aaData[y][x];
			
			// 5.显示
			btnHelp.SetFlag(0);
			UpdateData();				
			
			// 6.save
			nowSave=-1;
			SaveData();
			
			// 7.finally
			m_flagDataRun=0;	
			CGameMain.modeWin=24;
			nowRunHelp=-1;
			aaSelect[0][0]=-1;		
			return true;
		}
		super.SetData();
		m_flagDataRun=1;	SetData0();
		return false;
	}
	
	/*****************************************************************************
	 *	更新为新数据效果
	 *****************************************************************************/
	public void UpdateData()
	{
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				// Negative means empty. A cell with a width digit is a block's top-left and draws
				// the whole block: width 2 gives scale (120-4)/4=29, so the bitmap covers 116
				// pixels with 2-pixel margins. A value under 10 is a single cell; any other cell
				// belongs to a block drawn from its corner and stays hidden.
				if(aaData[y][x]<0)	aaEffBox[y][x].m_isShow=false;
				else if(aaData[y][x]/1000>0)
				{
					aaEffBox[y][x].SetMove2(1,0,100,
							aBmpMain[aaData[y][x]%10+3],
							2,2,2,2,255,255,0,0,
							(aaData[y][x]/1000%10*space-4)/4,
							(aaData[y][x]/10000%10*space-4)/4,
							(aaData[y][x]/1000%10*space-4)/4,
							(aaData[y][x]/10000%10*space-4)/4);
				}
				else if(aaData[y][x]/10==0)
				{
					aaEffBox[y][x].SetMove2(1,0,100,aBmpMain[aaData[y][x]%10+3],2,2,2,2,255,255,0,0,14,14,14,14);
				}
				else	aaEffBox[y][x].m_isShow=false;
			}
		}
	}
	
	/*****************************************************************************
	 *	保存移动后的数据
	 *****************************************************************************/
	public void SaveData()
	{
		isEffectShow=false;
		nowSave++;	//  先转换save位置
		// Ring of 100: at nowSave=150 the state goes to slot 50 and minSave becomes at least 51,
		// so a load never reaches a slot already overwritten.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-99);
		int n=nowSave%100;
		for(int y=0;y<MY;y++)	for(int x=0;x<MX;x++)
		{
			aaaSave[n][y][x]=aaData[y][x];
			// Mirrors the board into the model so the next Match starts from what is shown.
			m_cData.aaData[y][x]=aaData[y][x];
		}
		
		// Flag 2 when nothing earlier can be loaded, 0 otherwise.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/***************************************************************************** 
	*	载入新数据效果
	*****************************************************************************/
	public void LoadData(int n)
	{
		isEffectShow=false;
		// Requests older than the ring holds are clamped to the oldest kept state.
		if(n<minSave)	n=minSave;	//  不能早于最早的save
		nowSave=n;
		
		n%=100;
		for(int y=0;y<MY;y++)	for(int x=0;x<MX;x++)
		{
			aaData[y][x]=aaaSave[n][y][x];
			m_cData.aaData[y][x]=aaData[y][x];
		}
		
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
		
	/*****************************************************************************
	 *  更新状态
	 *****************************************************************************/
	public void UpdateFlag()
	{
		// Runs a state's entry actions once, when m_flagNext differs from m_flagMain, then
		// restarts m_ctimeFlag to count to m_timeFlag for Timer.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag=100;
			break;
			case 100:
				// Input state: the very long time keeps Timer from firing, and unused final-row
				// pieces return to full alpha in _an[4] and _an[5].
				m_timeFlag=10000000;
				btnHelp.SetFlag(0);
				for(int i=0;i<m_cData.cFinal;i++)
				{
					if(aaData[MY-1][i]>=0)
					{
						aaEffBox[MY-1][i]._an[4]=255;
						aaEffBox[MY-1][i]._an[5]=255;
					}
				}
			break;
			case 200:
				for(int i=0;i<m_cData.cFinal;i++)
				{
					if(aaData[MY-1][i]>=0)
					{
						aaEffBox[MY-1][i]._an[4]=128;
						aaEffBox[MY-1][i]._an[5]=128;
					}
				}
				
				// isEffectShow marks that the shown board is not yet saved, which the undo button
				// reads.
				isEffectShow=true;
				btnHelp.SetFlag(2);
				btnPre.SetFlag(0);
				m_timeFlag=500;
				// Scans rows and columns 0, 2, 4 and 6 for the first cell Match changed in the
				// model. It fades aEffMatch[0] in over that cell at the new block's width across
				// m_timeFlag; setting y to MY leaves both loops.
				for(int y=0;y<MY-1;y+=2)
				{
					int x=0;
					while(x<MX)
					{
						if(aaData[y][x]==m_cData.aaData[y][x])
						{
							x+=2;
							continue;
						}
						ptFlag.set(aaEffBox[y][x].m_ptPos.x,aaEffBox[y][x].m_ptPos.y);
						int n=(m_cData.aaData[y][x]/1000%10*space-4)/4;
						aEffMatch[0].SetMove2(2,0,m_timeFlag,
								aBmpMain[aaData[y][x]%10+3],
								ptFlag.x+2,ptFlag.y+2,ptFlag.x+2,ptFlag.y+2,0,255,
								0,0,n,n,n,n);
						y=MY;
						break;
					}
				}
			break;
			case 1000:
				btnPre.SetFlag(0);
				m_timeFlag=500;
				nowRunHelp++;
			break;	
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				btnHelp.SetFlag(2);
			break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				btnHelp.SetFlag(2);
			break;
			case 30000:
				m_timeFlag=100;
				CGameMain.m_flagNext=29999;
				btnHelp.SetFlag(2);
			break;
			}
			// Timer fires only when Get returns exactly this end value.
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	/*****************************************************************************
	 *	时间检查
	 *****************************************************************************/
	public void Timer()
	{
		// Acts only when no state change is pending and the state's time has fully run.
		if(m_flagMain!=m_flagNext)	return;
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)		return;
		
		switch(m_flagMain)
		{
		case 1:
			m_flagNext=100;
			break;
		case 200:
			SetData0();
			// CopyData takes the destination first, so this applies the matched model to the shown
			// board.
			m_cData.CopyData(aaData, m_cData.aaData);
			UpdateData();
			// Another match is possible: forcing m_flagMain to 199 makes UpdateFlag re-enter state
			// 200 and animate the next step of the cascade.
			if(m_cData.Match()>0)
			{
				m_flagMain=199;
				m_flagNext=200;
				break;
			}
			
			// 保存
			SaveData();
			
			// Good end
			if(aaData[0][0]/10000==8)
			{
				m_flagNext=10000;
				break;
			}
			
			// 结束检查
			int i;
			// Ends the game once every final-row piece has been used.
			for(i=0;i<m_cData.cFinal&&aaData[MY-1][i]<0;i++){}
			if(i>=m_cData.cFinal)	           
			{
				m_flagNext=20000;	
				break;
			}
			
			// 继续
			m_flagNext=100;
		break;
		case 1000:
			m_flagNext=300;	
		break;
		}	
	}
	
	/*****************************************************************************
	 *	OnPaint
	 *****************************************************************************/
	@Override
	public void OnPaint(Point pt)
	{
		// 1.选择效果显示
		if(aaSelect[0][0]>=0)
		{
			aEffFocus[0].m_isShow=true;
			if(aaSelect[0][0]==aaSelect[1][0]
					&&aaSelect[0][1]==aaSelect[1][1])	aEffFocus[1].m_isShow=false;
			else										aEffFocus[1].m_isShow=true;
			
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x,CGV.msgPt.y-ptSpace.y);
			aEffFocus[0].m_ptPos.set(aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x,aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x,aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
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
		
		// 2.Time处理
		Timer();
		
		// 3.状态变更检查
		UpdateFlag();
		
		// 4.OnPaint
		super.OnPaint(pt);
	}
	
	/*****************************************************************************
	 *	OnMessage
	 *****************************************************************************/
	@Override
	public void OnMessage(Point pt,int message,int lx,int ly) 
	{
		if(m_flagMain<=0)	return;
		super.OnMessage(pt,message,lx,ly);

		// 1.撤销Button
		if(CGV.IsMouseDown(btnPre))
		{
			nowRunHelp=-1;
			SetData0();
			// While a match animation runs, the current save still holds the board from before the
			// move, so undo reloads it; otherwise it steps back one save.
			LoadData(isEffectShow?nowSave:nowSave-1);
			m_flagMain=100;
			m_flagNext=100;	
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			UpdateData();
		}
		// 2.Help Button
		if(CGV.IsMouseDown(btnHelp))
		{
			m_isShowHelp=true;
			ptFlag.set(aaEffBox[0][0].m_ptPos.x,aaEffBox[0][0].m_ptPos.y);
			// n=(480-4)/4=119 stretches the bitmap over the whole board, flashing it in colour
			// m_cData.color0.
			int n=(space*8-4)/4;
			aEffMatch[0].SetFlash(1,0,800000000,
					aBmpMain[m_cData.color0+3],600000,
					ptFlag.x+2,ptFlag.y+2,ptFlag.x+2,ptFlag.y+2,0,255,
					0,0,n,n,n,n);

		}
		else if(message==-1&&m_isShowHelp)
		{
			// A release while help is shown only closes help, so that release cannot end a drag.
			aEffMatch[0].m_isShow=false;	m_isShowHelp=false;
			return;	
		}
		// 3.选择处理
		if(m_flagMain==100&&!m_isShowHelp)
		{
			int x=-1,y=-1;
			// 3.1.点击
			if(message==2&&aaSelect[0][0]<0)
			{
				int j=MY-1;
				for(int i=0;i<MX;i++)
				{
					if(aaData[j][i]<0)continue;
					if(CGV.IsInRect2(pt.x,pt.y,aaPicBox[j][i].m_ptPos.x+1,aaPicBox[j][i].m_ptPos.y+1,space,space))
					{
						x=i;y=j;
						ptDown.set(CGV.msgPt.x-aaPicBox[y][x].m_ptPos.x,CGV.msgPt.y-aaPicBox[y][x].m_ptPos.y);
						j=MY;break;
					}
				}
			}

			// 3.2.Move
			else if(message==1&&aaSelect[0][0]>=0)
			{
				ptCheck.set(CGV.msgPt.x-ptDown.x,CGV.msgPt.y-ptDown.y);
				// Hit-tests board cells under the dragged piece's centre. It skips cells whose
				// colour equals the dragged data, which includes the cell already previewed, so
				// hovering there changes nothing.
				for(int j=0;j<MY-1;j++)
				{
					for(int i=0;i<MX;i++)
					{
						if(aaData[j][i]%10==aaSelect[0][2])continue;
						if(CGV.IsInRect2(ptCheck.x+30,ptCheck.y+30
								,aaPicBox[j][i].m_ptPos.x+1,aaPicBox[j][i].m_ptPos.y+1
								,space,space))
						{
							x=i;y=j;j=MY;break;
						}
					}
				}
			}

			// 3.3.正确处理
			if(x>=0)
			{
				if(message==2)
				{
					aaSelect[0][0]=x;aaSelect[0][1]=y;aaSelect[0][2]=aaData[y][x];
					aaSelect[1][0]=x;aaSelect[1][1]=y;aaSelect[1][2]=aaData[y][x];
					
					aaEffBox[aaSelect[0][1]][aaSelect[0][0]]._an[4]=128;
					aaEffBox[aaSelect[0][1]][aaSelect[0][0]]._an[5]=128;
					aPicSelect[0].m_bmpArea=aaEffBox[aaSelect[0][1]][aaSelect[0][0]]._aBmp[0];
					aPicSelect[0].m_isShow=true;
					ptSpace.set(CGV.msgPt.x-aaPicBox[y][x].m_ptPos.x,CGV.msgPt.y-aaPicBox[y][x].m_ptPos.y);
				}
				else if(message==1)
				{
					// 1.选择之初始
					int x0,y0;
					// Removes the previous preview by writing the remembered target data back over
					// its block before a new one is painted.
					if(aaSelect[1][0]>=0)
						  m_cData.SetData(aaData, aaSelect[1][0], aaSelect[1][1],
								aaSelect[1][2] % 10, aaSelect[1][2] / 1000 % 10);
					
					// 2.找到多格块的左上角
					if(aaData[y][x]/10%100>0)
					{
						x-=aaData[y][x]/10%10;
						y-=aaData[y][x]/100%10;
					}
					aaSelect[1][0]=x;
					aaSelect[1][1]=y;
					aaSelect[1][2]=aaData[y][x];
					if(aaSelect[0][0]==aaSelect[1][0]
							&&aaSelect[0][1]==aaSelect[1][1])
					{
						aEffFocus[1]._an[0]=-5;	aEffFocus[1]._an[1]=-5;
						aEffFocus[1]._an[2]=-5;	aEffFocus[1]._an[3]=-5;
						aEffFocus[1]._af[0]=1;	aEffFocus[1]._af[1]=1;
						aEffFocus[1]._af[2]=1;	aEffFocus[1]._af[3]=1;
					}
					else
					{
						// A block target is repainted in the dragged colour over its width, and x0
						// serves both axes, so the target highlight grows to x0 cells.
						if(aaData[y][x]/1000>0)
						{
							m_cData.SetData(aaData, x, y, aaSelect[0][2] % 10, aaSelect[1][2] / 1000 % 10);
							x0=aaData[y][x]/1000%10;
							y0=x0;
						}
						else
						{
							aaData[y][x]=aaSelect[0][2];
							x0=1;y0=1;
						}
						
						aEffFocus[1]._an[0]=-5*x0;	aEffFocus[1]._an[1]=-5*y0;
						aEffFocus[1]._an[2]=-5*x0;	aEffFocus[1]._an[3]=-5*y0;
						aEffFocus[1]._af[0]=x0;		aEffFocus[1]._af[1]=y0;
						aEffFocus[1]._af[2]=x0;		aEffFocus[1]._af[3]=y0;
					}
					
					UpdateData();
					aaEffBox[aaSelect[0][1]][aaSelect[0][0]]._an[4]=128;
					aaEffBox[aaSelect[0][1]][aaSelect[0][0]]._an[5]=128;
					aaEffBox[aaSelect[1][1]][aaSelect[1][0]]._an[4]=128;
					aaEffBox[aaSelect[1][1]][aaSelect[1][0]]._an[5]=128;
				}
			}
			if(message==-1&&aaSelect[0][0]>=0)			//  选择结束处理
			{
				SetData0();
				// On release over a new target the preview is already in aaData, so only the
				// source slot is emptied before matching.
				if(aaSelect[0][0]!=aaSelect[1][0]
						||aaSelect[0][1]!=aaSelect[1][1])						//  移动  
				{
					aaData[aaSelect[0][1]][aaSelect[0][0]]=-1;
					m_cData.CopyData(m_cData.aaData, aaData);
					// With no match the board is final and saved at once; with a match, state 200
					// animates and Timer saves after the cascade.
					if(m_cData.Match()<=0)	// 没有消除的话 检查是否结束
					{
						int i;
						for(i=0;i<m_cData.cFinal&&aaData[MY-1][i]<0;i++){}
						if(i>=m_cData.cFinal)	           
						{
							m_flagNext=20000;							
						}
						SaveData();
					}
					else
					{
                        m_flagNext=200;	
					}
												
				}
				UpdateData();
				aaSelect[0][0]=-1;
			}
		}
	}
}
