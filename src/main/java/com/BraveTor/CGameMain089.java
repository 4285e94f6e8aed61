/*
 * Runs a sliding-box puzzle on a grid of up to 7x9 cells, where aaData holds -100 outside the
 * board, -1 for an empty cell and 1 for a box. SetData builds a seeded level over three calls by
 * growing boxes outward from a star cell and storing each stage in aaaHelp. OnMessage then lets
 * the player press a box, drag to pick a direction and release to slide it: it either lands beside
 * the first box in its way, which is removed, or leaves the board. UpdateData redraws the grid and
 * counts the boxes left. OnPaint calls the help tick, Timer and UpdateFlag each frame to move the
 * state machine on, while SaveData and LoadData keep an undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain089 extends CGameMainBase
{
	/**
	 * Seeded generator, so a given mode and level always produces the same grid.
	 */
	CGameRand cRand=new CGameRand();
	CGameHelp btnHelp=new CGameHelp();
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false, false);
	
	/**
	 * Board limits and cell pitch in pixels; SetData uses only the top-left wFinal by hFinal
	 * corner.
	 */
	int MX=7,MY=9,space=68;
	Bitmap bmpFocus=ImageHW.GetBmp(R.drawable.square_60_select0);
	CUiPic[] aPicArrow=new CUiPic[4];
	
	/**
	 * Slots 0 to 2 are 4x4 solid-colour tiles scaled by (space-4)/4 = 16, so each drawn cell is 64
	 * px inside a 68 px pitch.
	 */
	Bitmap[] aBmpMain=new Bitmap[10];
	CUiPic[][] aaPicBack=new CUiPic[MY][MX];
	CUiPic picEnd=new CUiPic(R.drawable.g084_001);
	
	CUiEffect[] aEffMain=new CUiEffect[6];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	CUiEffect effFocus=new CUiEffect();
	
	/**
	 * aaData is the live grid, aaData2 holds the grid while a help view replaces it, and aaData0
	 * is the freshly generated start.
	 */
	int[][] aaData=new int[MY][MX],aaData2=new int[MY][MX],aaData0=new int[MY][MX];
	int MSAVE=200,nowSave,minSave;
	/**
	 * aaaSave is an undo ring of MSAVE grids indexed by nowSave % MSAVE; aaaHelp[k] is the grid
	 * after k generation steps.
	 */
	int[][][] aaaSave=new int[MSAVE][MY][MX],aaaHelp=new int[MSAVE][MY][MX];

	/**
	 * Integer division: 68/60 gives 1, so the arrows are drawn unscaled.
	 */
	int fspace=space/60;
	int wFinal=0,hFinal=0,cFinal=0;
	/**
	 * Direction order, shuffled before each search: 0 up, 1 left, 2 down, 3 right; arrow indices
	 * use the same codes.
	 */
	int[] a4=new int[4];
	/**
	 * Each generation step removes one box and adds two, so this equals the number of boxes on the
	 * generated board.
	 */
	int cntBox=0;
	
	int[][] aaHelp=new int[500][3];
	Point ptStar=new Point();
	int m_timePlayPre=-1;
	/**
	 * -1 means no help, 0 means the repeating hint animation, and a positive value means a stored
	 * aaaHelp stage is shown.
	 */
	int flagHelp=-1;
	boolean isNewData=false;
	/**
	 * Entries 0 to 2 hold the selected column, row and chosen direction; entry 0 is -1 when
	 * nothing is selected.
	 */
	int[] anSelect=new int[5];
	CTimeHW ctimeHelp=new CTimeHW();
	Point ptDown=new Point();
	
	public CGameMain089()
	{
		super();
		
		m_picBack.SetBmp(R.drawable.back015);
		for(int i=0;i<3;i++)aBmpMain[i]=ImageHW.CreateBmp(4,4);
		// ARGB colours: slot 0 is opaque grey (64,64,64), slot 1 is (198,255,0) for boxes, slot 2
		// is opaque (0,0,128).
		ImageHW.FillBmp(aBmpMain[0],(255<<24)+(64<<16)+(64<<8)+64);
		ImageHW.FillBmp(aBmpMain[1],(255<<24)+(198<<16)+(255<<8));
		ImageHW.FillBmp(aBmpMain[2],(255<<24)+128);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.square_60_error0);
		
		for(int y=0;y<MY;y++)
		{
			for(int x=0;x<MX;x++)
			{
				aaPicBack[y][x]=new CUiPic(-1);
				aaPicBack[y][x].m_bmpArea=aBmpMain[0];
				aaPicBack[y][x].fScaledX=(space-4)/4;
				aaPicBack[y][x].fScaledY=(space-4)/4;
				Add(aaPicBack[y][x],space*x+2,space*y+2);
				
				// Each box picture is a child of its background cell at offset 0,0, so
				// repositioning the cell in SetData moves the box too.
				aaPicBox[y][x]=new CUiPic(-1);
				aaPicBox[y][x].m_bmpArea=aBmpMain[1];
				aaPicBox[y][x].fScaledX=(space-4)/4;
				aaPicBox[y][x].fScaledY=(space-4)/4;
				aaPicBack[y][x].Add(aaPicBox[y][x],0,0);
			}
		}
		
		aEffMain[5]=new CUiEffect();
		Add(aEffMain[5],0,0);
		for(int i=0;i<5;i++)
		{
			aEffMain[i]=new CUiEffect();
			Add(aEffMain[i],0,0);
		}

		effFocus.SetFlash(1,0,800000000,ImageHW.GetBmp(R.drawable.square_60_select0),400000f,-5,-5,-5,-5,128,255,0,0,1.1142857f,1.1142857f,1.1142857f,1.1142857f);
		// Arrow i sits one cell away from the focus frame in direction i (up, left, down, right),
		// rotated to match.
		for(int i=0;i<4;i++)
		{
			aPicArrow[i]=new CUiPic(R.drawable.g089_001);
			aPicArrow[i].fScaledX=fspace;
			aPicArrow[i].fScaledY=fspace;
		}
		effFocus.Add(aPicArrow[0],4,4-space);
		aPicArrow[1].rotation=-90;
		effFocus.Add(aPicArrow[1],4-space,4);
		aPicArrow[2].rotation=180;
		effFocus.Add(aPicArrow[2],4,4+space);
		aPicArrow[3].rotation=90;
		effFocus.Add(aPicArrow[3],4+space,4);
		Add(effFocus,0,0);
		Add(picEnd,0,0);

		Add(m_cTitle, 89, 5);   

		Add(btnPre, 392, 5);  
		Add(btnHelp, 2, 5);  
	}

	/**
	 * Hides the focus frame and every effect, then re-enables every box on the board so no delayed
	 * reveal from an earlier move stays pending.
	 */
	public void SetData0()
	{
		effFocus.m_isShow=false;
		for(int i=0;i<6;i++)aEffMain[i].m_isShow=false;
		for(int y=0;y<hFinal;y++)
		{
			for(int x=0;x<wFinal;x++)
			{
				aaPicBox[y][x].SetEnable(true);
			}
		}
	}
	
	@Override
	public boolean SetData()
	{
		// Three-call sequence: 0 runs the base setup and moves to 1, 1 to 100 generates the level
		// and moves to 200, and anything higher finishes setup, resets to 0 and returns true.
		if(m_flagDataRun!=0)
		{
			if(m_flagDataRun<=100)
			{
				m_flagDataRun=200;
				// Example: mode 2 and level 37 give seed 20037, so replaying a level rebuilds the
				// same board.
				int lv=CGV.levelSelect/CGameMain.m_cntGame;
				cRand.SetRandSeed(CGV.modeSelect*10000+lv);
				
				// Board size per mode: mode 1 is 5x6, mode 2 is 6x7, mode 3 is 7x8 and mode 4 uses
				// the full 7x9.
				wFinal=((CGV.modeSelect==4)?(MX):(MX-3+CGV.modeSelect));
				hFinal=((CGV.modeSelect==4)?(MY):(MY-4+CGV.modeSelect));
				// Centres the board; for hFinal 9 the top is (600-612)/2+85 = 79.
				int x0=(CGV.wGame-space*wFinal)/2;
				int y0=(600-space*hFinal)/2+85;
				for(int y=0;y<MY;y++)
				{
					for(int x=0;x<MX;x++)
					{
						if(y<hFinal && x<wFinal)
						{
							SetChildPos(aaPicBack[y][x],space*x+x0+2,space*y+y0+2);
							aaPicBack[y][x].m_isShow=true;
						}
						else 
						{
							// Cells outside the active area are marked -100, which every emptiness
							// test (< 0) still treats as free.
							aaData[y][x]=-100;
							aaPicBack[y][x].m_isShow=false;
						}
					}
				}
				
				int wh=wFinal*hFinal;
				int x=0,y=0;
				CGV.SetArray(a4,4,0);
				// build the puzzle backwards from the star cell, one move per step
				do
				{
					// Each retry clears the active area to empty and restarts from a new star cell
					// at least one cell in from the border.
					for(y=0;y<hFinal;y++)
					for(x=0;x<wFinal;x++)
					{
						aaData[y][x]=-1;
					}
					
					x=1+cRand.Rand(wFinal-2);
					y=1+cRand.Rand(hFinal-2);
					ptStar.set(x,y);
					aaData[y][x]=1;
					int t=0;
					CopyData(aaaHelp[0],aaData);
					cntBox=1;
					// Target box count lies between wh/4 and about wh/2; for mode 4, wh is 63, so
					// wh/4 is 15.
					int maxBox=wh/4+cRand.Rand(wh/4);
					// t counts failed picks, minus one per success; ten net failures end this
					// attempt early.
					while(t<10 && cntBox < maxBox)
					{
						// On the first step x and y still point at the star cell, which is the
						// only box.
						if(cntBox>1)
						do
						{
							x=cRand.Rand(wFinal);
							y=cRand.Rand(hFinal);  
						}while(aaData[y][x]<0);
						
						CGV.RandArray(a4,4,cRand);

						// a direction is usable when two free cells lie ahead and one free cell behind
						int i=0;
						for(;i<4;i++)
						{
							if(a4[i]==0)
							{
								// Example for up: y>1 keeps y-2 on the board, y<hFinal-1 keeps y+1
								// on it, and cells y-1, y-2 and y+1 must all be empty.
								if(y>1 && aaData[y-1][x]<0 && aaData[y-2][x]<0 && y<hFinal-1 && aaData[y+1][x]<0)break;
							}
							else
							if(a4[i]==1)
							{
								if(x>1 && aaData[y][x-1]<0 && aaData[y][x-2]<0 && x<wFinal-1 && aaData[y][x+1]<0)break;
							}
							else
							if(a4[i]==2)
							{
								if(y<hFinal-2 && aaData[y+1][x]<0 && aaData[y+2][x]<0 && y>0 && aaData[y-1][x]<0)break;
							}
							else
							if(a4[i]==3)
							{
								if(x<wFinal-2 && aaData[y][x+1]<0 && aaData[y][x+2]<0 && x>0 && aaData[y][x-1]<0)break;
							}
						}
						// No direction fits this box, so the step counts as a failure and another
						// box is picked.
						if(i>=4)
						{
							t++;
							continue;
						}
						else if(t>0)t--;
						
						int f=a4[i];
						// The chosen box is removed, one box goes directly behind it, and another
						// goes m or fewer cells ahead, stopping next to any box met sooner.
						aaData[y][x]=-1;
						if(f==0)
						{
							int m=1+cRand.Rand(y-1);
							aaData[y+1][x]=1;
							// y-1 is known empty, so i passes at least 1 and the ahead box lands
							// at y-1 or further away.
							for(i=1;i<=m && aaData[y-i][x]<=0;i++);
							aaData[y-i+1][x]=1;
						}
						else
						if(f==1)
						{
							int m=1+cRand.Rand(x-1);
							aaData[y][x+1]=1;
							for(i=1;i<=m && aaData[y][x-i]<=0;i++);
							aaData[y][x-i+1]=1;
						}
						else
						if(f==2)
						{
							int m=1+cRand.Rand(hFinal-y-2);
							aaData[y-1][x]=1;
							for(i=1;i<=m && aaData[y+i][x]<=0;i++);
							aaData[y+i-1][x]=1;
						}
						else
						{
							int m=1+cRand.Rand(wFinal-x-2);
							aaData[y][x-1]=1;
							for(i=1;i<=m && aaData[y][x+i]<=0;i++);
							aaData[y][x+i-1]=1;
						}
						
						// Snapshot after step cntBox, so aaaHelp[cntBox-1] ends up equal to the
						// final grid.
						CopyData(aaaHelp[cntBox],aaData);
						cntBox++;
					}
				}while(!(cntBox>=wh/4 && CGV.CheckWHData(aaData,wFinal,hFinal)));
				
				// The end picture is placed over the star cell but kept hidden.
				SetChildPos(picEnd,aaPicBack[ptStar.y][ptStar.x].m_ptPos.x-2,aaPicBack[ptStar.y][ptStar.x].m_ptPos.y-2);
				picEnd.m_isShow=false;
				CopyData(aaData0,aaData);
			}
			else
			{
				m_flagDataRun=0;
				nowSave=-1;
				// Help uses scale with board size: half the box count for modes 1 to 3, a third
				// for mode 4.
				btnHelp.SetMaxHelp(CGV.modeSelect<4?(cntBox/2):(cntBox/3));
				btnHelp.SetStart();
				SetData0();
				// nowSave is -1 here, so SaveData stores the start as entry 0 and sets minSave to
				// 0.
				SaveData();
				UpdateData();
				flagHelp=-1;
				anSelect[0]=-1;
				btnHelp.btnHelp.SetFlag(0);
				return true;
			}
			return false;
		}
		else
		{
			super.SetData();
			m_flagDataRun=1;
			CGameMain.modeWin=24;
			return false;
		}
	}
	
	public void CopyData(int[][] dst,int[][] src)
	{
		// Copies the whole MY by MX array, including -100 cells, not just the active area.
		for(int i=0;i<MY;i++)
		{
			for(int j=0;j<MX;j++)
			{
				dst[i][j]=src[i][j];
			}
		}
	}
	
	public void SaveData()
	{
		isNewData=false;
		// If the grid equals the newest snapshot, nothing is pushed; i=1000 is the sentinel that
		// marks a difference and leaves both loops.
		if(nowSave>=0)
		{
			int i=0;
			for(;i<MY;i++)
			{
				for(int j=0;j<MX;j++)
				{
					if(aaaSave[nowSave%MSAVE][i][j]!=aaData[i][j])
					{
						i=1000;
						break;
					}
				}
			}
			if(i<1000)
			{
				btnPre.SetFlag((nowSave==minSave)?2:0);
				return;
			}
		}
		
		nowSave++;
		if(nowSave==0)minSave=0;
		else minSave=Math.max(minSave,nowSave-MSAVE+1);
		int n=nowSave%MSAVE;
		CopyData(aaaSave[n],aaData);
		// The undo button gets flag 2 when no older snapshot remains and 0 otherwise.
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	
	public void LoadData(int n)
	{
		// Clamps undo to the oldest kept snapshot; later saves overwrite entries past the loaded
		// one.
		if(n<minSave)n=minSave;
		nowSave=n;
		n=n%MSAVE;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	
	public void UpdateData()
	{
		int r=0;
		for(int i=0;i<hFinal;i++)
		{
			for(int j=0;j<wFinal;j++)
			{
				// Empty cells hide their box picture through alpha 0; every non-negative cell is
				// shown and counted.
				if(aaData[i][j]<0)aaPicBox[i][j].m_alpha=0;
				else
				{
					aaPicBox[i][j].m_alpha=255;
					r++;
				}
			}
		}
		// Exactly one box left during normal play, with no help view open, starts state 10000.
		if(flagHelp<0 && m_flagMain==100 && r==1)
		{
			anSelect[0]=-1;
			m_flagNext=10000;
		}
	}
	
	public void UpdateFlag()
	{
		// On a state change, sets that state's duration and restarts m_ctimeFlag from 0 up to it;
		// states without a case keep the m_timeFlag already set, as a failed slide does.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 0:break;
			case 1:
				m_timeFlag=100;break;
			case 100:
				m_timeFlag=10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			case 200:
				m_timeFlag=333;break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	public void Timer()
	{
		// Fires only once the state is settled and its timer has run to exactly m_timeFlag.
		if(m_flagMain!=m_flagNext)return;
		int timeNow=m_ctimeFlag.Get();
		if(timeNow != m_timeFlag)return;
		
		switch(m_flagMain)
		{
		case 1:
			m_flagNext=100;
			break; 
		// State 200 returns to play and redraws the grid.
		case 200:
			m_flagNext=100;
			UpdateData();
			break; 
		case 10000:
			m_flagNext=10001;
			break; 
		// 19999 is set by a slide off the board with m_timeFlag equal to the slide time, so the
		// fail state 20000 starts after the slide animation ends.
		case 19999:m_flagNext=20000;break;
		}
	}
	
	@Override
	public void OnPaint(android.graphics.Point pt)
	{
		// While hint mode is active, a new hint is started each time the 500 ms help timer
		// completes.
		if(flagHelp==0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())SetHelp0();
		// Timer runs before UpdateFlag so a transition it triggers is applied in the same frame.
		Timer();
		this.UpdateFlag();
		super.OnPaint(pt);
	}

	public void SetHelp0()
	{
		// Restarts the help timer, resets the grid to the generated start and picks a random box
		// with two empty cells in some shuffled direction.
		int t1=500;
		ctimeHelp.Set(0,t1);
		CGV.RandArray(a4,4,null);
		CopyData(aaData,aaData0);
		while(true)
		{
			int x=CGV.Rand(wFinal);
			int y=CGV.Rand(hFinal);
			if(aaData[y][x]<0)continue;
		
			aEffMain[4].m_isShow=false;
			int xx=aaPicBack[y][x].m_ptPos.x,yy=aaPicBack[y][x].m_ptPos.y;
			int i=0;
			for(;i<4;i++)
			{
				if(a4[i]==0)
				{
					if(y>1 && aaData[y-1][x]<0 && aaData[y-2][x]<0)
					{
						// Animates a box tile two cells toward the empty space over 600 ms as the
						// hint.
						aEffMain[4].SetMove2(1,0,600,aBmpMain[1],xx,yy,xx,yy-space*2,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
						break;
					}
				}
				else if(a4[i]==1)
				{
					if(x>1 && aaData[y][x-1]<0 && aaData[y][x-2]<0)
					{
						aEffMain[4].SetMove2(1,0,600,aBmpMain[1],xx,yy,xx-space*2,yy,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
						break;
					}
				}
				else if(a4[i]==2)
				{
					if(y<hFinal-2 && aaData[y+1][x]<0 && aaData[y+2][x]<0)
					{
						aEffMain[4].SetMove2(1,0,600,aBmpMain[1],xx,yy,xx,yy+space*2,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
						break;
					}
				}
				else if(a4[i]==3)
				{
					if(x<wFinal-2 && aaData[y][x+1]<0 && aaData[y][x+2]<0)
					{
						aEffMain[4].SetMove2(1,0,600,aBmpMain[1],xx,yy,xx+space*2,yy,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
						break;
					}
				}
			}
			
			if(i<4)
			{
				// The hinted box is cleared from the live grid so the hint animation is what shows
				// in its place; the real grid is restored from aaData2 on release.
				aaData[y][x]=-1;
				UpdateData();
				return;
			}
		}
	}
	
	@Override
	public void OnMessage(android.graphics.Point pt,int message,int flags,int time) 
	{
		// Input is ignored until the state machine is past 0.
		if(m_flagMain<=0)return;
		super.OnMessage(pt,message, flags,time);
		
		if(flagHelp>=0)
		{
			// Releasing the touch ends any help view; in hint mode the grid saved on entry is
			// restored.
			if(message==-1)
			{
				if(flagHelp==0)
				{
					aEffMain[4].m_isShow=false;
					CopyData(aaData,aaData2);
					UpdateData();
				}
				flagHelp=-1;
			}
		}
		
		if(flagHelp<0 && btnHelp.isShowHelp)
		{
			// Entering help saves the live grid; a positive level loads the stage that is that
			// many steps back from the final generated grid.
			flagHelp=btnHelp.m_nowHelp;
			CopyData(aaData2,aaData);
			if(flagHelp!=0)
			{
				SetData0();
				CopyData(aaData,this.aaaHelp[cntBox-flagHelp-1]);
				UpdateData();
				for(int i=0;i<hFinal;i++)
				{
					for(int j=0;j<wFinal;j++)
					{
						// Cells that differ from the start grid fade out or in over 500 ms to show
						// what the help changed.
						if(aaData[i][j]!=aaData0[i][j])
						{
							if(aaData[i][j]<0)aaPicBox[i][j].SetBlend(255,0,500);
							else aaPicBox[i][j].SetBlend(0,255,500);
						}
					}
				}
				// The help stage is pushed as an undo step, so undo can return to the grid before
				// help.
				SaveData();
			}
			else 
			{
				SetHelp0();
			}
		}
		else if(CGV.IsMouseDown(btnPre))
		{
			SetData0();
			anSelect[0]=-1;
			// Undo one step and force normal play, which also cancels a pending end or fail state.
			LoadData(nowSave-1);
			m_flagMain=100;m_flagNext=100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
		}
		else if(flagHelp<0 && m_flagMain==100)
		{
			// Message 2 selects the box under the touch, using a cell-sized square starting 2 px
			// before the cell.
			if(message==2)
			{
	        	for(int i=0;i<hFinal;i++)
	        	{
	        		for(int j=0;j<wFinal;j++)
	            	{
	        			if(aaData[i][j]<0)continue;
	            		if(CGV.IsInRect2(pt.x,pt.y,aaPicBack[i][j].m_ptPos.x-2,aaPicBack[i][j].m_ptPos.y-2,space,space))
	            		{
        					SetData0();
        					UpdateData();
        					int x=j,y=i;
                        	// Setting i to hFinal together with the break below stops both loops
                        	// after the first hit.
                        	i=hFinal;
        					ptDown.set(CGV.msgPt.x,CGV.msgPt.y);
            				// Each arrow is shown at half alpha only when the neighbouring cell in
            				// that direction is on the board and empty.
            				if(y>0 && aaData[y-1][x]<0)aPicArrow[0].m_alpha=128;else aPicArrow[0].m_alpha=0;
            				if(x>0 && aaData[y][x-1]<0)aPicArrow[1].m_alpha=128;else aPicArrow[1].m_alpha=0;
            				if(y<hFinal-1 && aaData[y+1][x]<0)aPicArrow[2].m_alpha=128;else aPicArrow[2].m_alpha=0;
            				if(x<wFinal-1 && aaData[y][x+1]<0)aPicArrow[3].m_alpha=128;else aPicArrow[3].m_alpha=0;
        					anSelect[0]=x;anSelect[1]=y;anSelect[2]=-1;
        					effFocus.m_isShow=true;
        					effFocus.m_ptPos.set(aaPicBack[y][x].m_ptPos.x-2,aaPicBack[y][x].m_ptPos.y-2);
                        	break;
	            		}
	            	}
	        	}
			}
        	// Message 1 tracks the drag; a direction is chosen only once the drag reaches one cell
        	// (68 px) on either axis.
        	if(message==1)
        	{
				if(anSelect[0]>=0)
				{
					int dx=CGV.msgPt.x-ptDown.x;
					int dy=CGV.msgPt.y-ptDown.y;
					anSelect[2]=-1;
					for(int i=0;i<4;i++)aPicArrow[i].m_alpha=aPicArrow[i].m_alpha==0?0:128;
                	if(Math.abs(dx)<space && Math.abs(dy)<space)return;
					
					// The larger axis wins and ties go horizontal; for example dx -20 and dy -90
					// pick up.
					if(Math.abs(dx)<Math.abs(dy))
                	{
                		if(dy<0)
                    	{
                			// An available arrow dims the others to 64 and records its direction;
                			// the chosen arrow is drawn at 255 only if it was available.
                			if(aPicArrow[0].m_alpha>0)
                    		{
                    			for(int i=0;i<4;i++)aPicArrow[i].m_alpha=aPicArrow[i].m_alpha==0?0:64;
                    			anSelect[2]=0;
                    		}
                			aPicArrow[0].m_alpha=aPicArrow[0].m_alpha==0?0:255;
                        	return;
                    	}
                		else 
                    	{
                			if(aPicArrow[2].m_alpha>0)
                    		{
                    			for(int i=0;i<4;i++)aPicArrow[i].m_alpha=aPicArrow[i].m_alpha==0?0:64;
                    			anSelect[2]=2;
                    		}
                			aPicArrow[2].m_alpha=aPicArrow[2].m_alpha==0?0:255;
                        	return;
                    	}
                	}           	
                	else
                	{
                		if(dx<0)
                    	{
                			if(aPicArrow[1].m_alpha>0)
                    		{
                    			for(int i=0;i<4;i++)aPicArrow[i].m_alpha=aPicArrow[i].m_alpha==0?0:64;
                    			anSelect[2]=1;
                    		}
                			aPicArrow[1].m_alpha=aPicArrow[1].m_alpha==0?0:255;
                        	return;
                    	}
                		else
                    	{
                			if(aPicArrow[3].m_alpha>0)
                    		{
                    			for(int i=0;i<4;i++)aPicArrow[i].m_alpha=aPicArrow[i].m_alpha==0?0:64;
                    			anSelect[2]=3;
                    		}
                			aPicArrow[3].m_alpha=aPicArrow[3].m_alpha==0?0:255;
                        	return;
                    	}
                	}
				}
			}

        	// Message -1 commits the slide, if a direction was chosen, and then clears the
        	// selection.
        	if(message==-1)
        	{
				if(anSelect[0]>=0)
				{
					SetData0();
					if(anSelect[2]>=0)
					{
            			int x=anSelect[0],y=anSelect[1];
                    	aaData[y][x]=-1;
                    	int x1=aaPicBack[y][x].m_ptPos.x,y1=aaPicBack[y][x].m_ptPos.y;
            			if(anSelect[2]==0)
            			{            			
            				int i=y-1;
                			// Scans up to the first box; i ends at -1 if the column is empty all
                			// the way to the edge.
                			for(;i>=0 && aaData[i][x]<0;i--);
							// 200 ms per cell travelled; for example a box at row 5 with a box at
							// row 2 moves 2 cells, takes 400 ms and stops at row 3.
							int t1=(y-i-1)*200;
							aEffMain[3].SetMove2(3,0,t1,aBmpMain[1],x1,y1,x1,y1-(y-i-1)*space,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							// Two trailing copies start 100 and 200 ms later at lower alpha to
							// draw a motion trail.
							aEffMain[2].SetMove2(3,100,t1,aBmpMain[1],x1,y1,x1,y1-(y-i-1)*space,128,128,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[1].SetMove2(3,200,t1,aBmpMain[1],x1,y1,x1,y1-(y-i-1)*space,64,64,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							
                    		// Leaving the board flashes an error at the edge cell, places the box
                    		// there and starts the fail sequence after the slide time.
                    		if(i<0)
                    		{
								aEffMain[4].SetFlash(2,t1,800000000,aBmpMain[3],400000f,x1-5-2,y1-space*y-5-2,x1-5-2,y1-space*y-5-2,128,255,0,0,1.1142857f,1.1142857f,1.1142857f,1.1142857f);
								m_flagNext=19999;m_timeFlag=t1;
								aaData[0][x]=1;aaPicBox[0][x].SetDelayEnable(true,t1);
                    		}
                    		else
							{
								// The hit box is animated fading and growing at its own cell while
								// the moving box takes the cell next to it and is revealed after
								// t1.
								aEffMain[0].SetMove2(3,t1,200,aBmpMain[1],x1,y1-(y-i)*space,x1-space/2,y1-(y-i)*space-space/2,255,0,0,0,(space-4)/4,(space-4)/4,(space-4)/4*2,(space-4)/4*2);
								aaData[i][x]=-1;aaData[i+1][x]=1;
								aaPicBox[i+1][x].SetDelayEnable(true,t1);
							}
            			}
            			else if(anSelect[2]==2)
                    	{            			        			
            				int i=y+1;
                			for(;i<hFinal && aaData[i][x]<0;i++);
							int t1=(i-y-1)*200;
							aEffMain[3].SetMove2(3,0,t1,aBmpMain[1],x1,y1,x1,y1+(i-y-1)*space,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[2].SetMove2(3,100,t1,aBmpMain[1],x1,y1,x1,y1+(i-y-1)*space,128,128,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[1].SetMove2(3,200,t1,aBmpMain[1],x1,y1,x1,y1+(i-y-1)*space,64,64,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							
                    		if(i>=hFinal)
                    		{
								aEffMain[4].SetFlash(2,t1,800000000,aBmpMain[3],400000f,x1-5-2,y1+(hFinal-y-1)*space-5-2,x1-5-2,y1+(hFinal-y-1)*space-5-2,128,255,180,180,1.1142857f,1.1142857f,1.1142857f,1.1142857f);
								m_flagNext=19999;m_timeFlag=t1;
								aaData[hFinal-1][x]=1;aaPicBox[hFinal-1][x].SetDelayEnable(true,t1);
                    		}
                    		else
							{
								aEffMain[0].SetMove2(3,t1,200,aBmpMain[1],x1,y1+(i-y)*space,x1-space/2,y1+(i-y)*space-space/2,255,0,0,0,(space-4)/4,(space-4)/4,(space-4)/4*2,(space-4)/4*2);
								aaData[i][x]=-1;aaData[i-1][x]=1;
								aaPicBox[i-1][x].SetDelayEnable(true,t1);
							}
                    	}
            			else if(anSelect[2]==1)
                    	{            			        			
            				int i=x-1;
                			for(;i>=0 && aaData[y][i]<0;i--);
							int t1=(x-i-1)*200;
							aEffMain[3].SetMove2(3,0,t1,aBmpMain[1],x1,y1,x1-(x-i-1)*space,y1,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[2].SetMove2(3,100,t1,aBmpMain[1],x1,y1,x1-(x-i-1)*space,y1,128,128,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[1].SetMove2(3,200,t1,aBmpMain[1],x1,y1,x1-(x-i-1)*space,y1,64,64,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							
                    		if(i<0)
                    		{
								aEffMain[4].SetFlash(2,t1,800000000,aBmpMain[3],400000f,x1-space*x-5-2,y1-5-2,x1-space*x-5-2,y1-5-2,128,255,-90,-90,1.1142857f,1.1142857f,1.1142857f,1.1142857f);
								m_flagNext=19999;m_timeFlag=t1;
								aaData[y][0]=1;aaPicBox[y][0].SetDelayEnable(true,t1);
                    		}
                    		else
							{
								aEffMain[0].SetMove2(3,t1,200,aBmpMain[1],x1-(x-i)*space,y1,x1-(x-i)*space-space/2,y1-space/2,255,0,0,0,(space-4)/4,(space-4)/4,(space-4)/4*2,(space-4)/4*2);
								aaData[y][i]=-1;aaData[y][i+1]=1;	
								aaPicBox[y][i+1].SetDelayEnable(true,t1);
							}
                    	}
            			else if(anSelect[2]==3)
                    	{            			        			
            				int i=x+1;
                			for(;i<wFinal && aaData[y][i]<0;i++);
							int t1=(i-x-1)*200;
							aEffMain[3].SetMove2(3,0,t1,aBmpMain[1],x1,y1,x1+(i-x-1)*space,y1,255,255,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[2].SetMove2(3,100,t1,aBmpMain[1],x1,y1,x1+(i-x-1)*space,y1,128,128,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							aEffMain[1].SetMove2(3,200,t1,aBmpMain[1],x1,y1,x1+(i-x-1)*space,y1,64,64,0,0,(space-4)/4,(space-4)/4,(space-4)/4,(space-4)/4);
							
                    		if(i>=wFinal)
                    		{								
								aEffMain[4].SetFlash(2,t1,800000000,aBmpMain[3],400000f,x1+(wFinal-x-1)*space-5-2,y1-5-2,x1+(wFinal-x-1)*space-5-2,y1-5-2,128,255,90,90,1.1142857f,1.1142857f,1.1142857f,1.1142857f);
								m_flagNext=19999;m_timeFlag=t1;
								aaData[y][wFinal-1]=1;aaPicBox[y][wFinal-1].SetDelayEnable(true,t1);
								
                    		}
                    		else
							{
								aEffMain[0].SetMove2(3,t1,200,aBmpMain[1],x1+(i-x)*space,y1,x1+(i-x)*space-space/2,y1-space/2,255,0,0,0,(space-4)/4,(space-4)/4,(space-4)/4*2,(space-4)/4*2);
								aaData[y][i]=-1;aaData[y][i-1]=1;	
								aaPicBox[y][i-1].SetDelayEnable(true,t1);
							}
                    	}
					}
					UpdateData();
					anSelect[0]=-1;
					
					// Every release is offered to the undo ring; SaveData skips it when the grid
					// did not change.
					SaveData();
				}
			}
		}
	}
}
