/*
 * Runs one line-clearing puzzle screen. SetData builds a seeded board of numbered groups, each
 * group being cFinal filled cells in one row or column, and the player drags along a row or column
 * to clear cFinal filled cells at once until none remain. aaData holds the live board (-1 empty,
 * otherwise a group id), aaData0 the generated board, aaData2 the board saved before a clear or a
 * help request, and aaaSave a ring of snapshots for undo. OnMessage turns press, drag and release
 * into highlights and removals, while OnPaint drives Timer and UpdateFlag, which step m_flagMain
 * through timed states and report a win to CGameMain.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain081 extends CGameMainBase {

	/**
	 * Seeded per mode and level in SetData, so the same choice always generates the same board;
	 * hints use CGV.Rand instead.
	 */
	CGameRand cRand=new CGameRand();
	CGameHelp btnHelp=new CGameHelp();
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	/**
	 * MX by MY is the largest board, MC bounds the end markers and each effect bank, and space is
	 * the cell pitch in pixels.
	 */
	int MX=8,MY=10,MC=5,space=60;
	CUiPic picEndFrame=new CUiPic(-1);
	Bitmap bmpFrame=ImageHW.CreateBmp(4,4);
	Bitmap bmpBox=ImageHW.CreateBmp(4,4);
	Bitmap bmpColor=ImageHW.CreateBmp(4,4);
	CUiPic picMainFrame=new CUiPic(-1);
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	CUiPic[] aPicEnd=new CUiPic[MC];
	CUiEffect effEndLine=new CUiEffect();
	/**
	 * Three banks of MC: 0..MC-1 highlight a drag, MC..2MC-1 show a hint, 2MC..3MC-1 animate
	 * removed cells.
	 */
	CUiEffect []aEffSelect=new CUiEffect[MC*3];
	CUiEffect effFocus=new CUiEffect();
	int [][]aaData=new int[MY][MX];
	int [][]aaData2=new int[MY][MX];
	int [][]aaData0=new int[MY][MX];
	/**
	 * Used as a ring of 1000 snapshots indexed by nowSave%1000.
	 */
	int [][][]aaaSave=new int[1000][MY][MX];
	int wFinal=0,hFinal=0,cFinal=0;
	int []a2=new int[2];
	int []a4=new int[4];
	/**
	 * Holds the coordinates of the empty run found during generation; an entry already used for a
	 * group is set to -1.
	 */
	int []a10=new int[MY];
	int cntBox=0;
	int m_timePlayPre=-1;
	
	public CGameMain081()
	{
		m_picBack.SetBmp(R.drawable.back015);
		
		ImageHW.FillBmp(bmpFrame,0xff406000);
		ImageHW.FillBmp(bmpBox,0xff80f080);
		ImageHW.FillBmp(bmpColor,0xff80c0ff);
		
		Add(picEndFrame,0,70);
		picEndFrame.m_bmpArea=bmpFrame;
		picEndFrame.fScaledX=CGV.wGame/4;
		picEndFrame.fScaledY=7;
		for (int i=0;i<MC;i++)
		{
			aPicEnd[i]=new CUiPic(-1);
			aPicEnd[i].m_bmpArea=bmpColor;
			aPicEnd[i].fScaledX=5;
			aPicEnd[i].fScaledY=5;
			picEndFrame.Add(aPicEnd[i],0,0);
		}
		
		picMainFrame.m_bmpArea=bmpFrame;
		Add(picMainFrame,0,0);
		for (int i=0;i<MY;i++)
			for (int j=0;j<MX;j++)
			{
				aaPicBox[i][j]=new CUiPic(-1);
				aaPicBox[i][j].m_bmpArea=bmpBox;
				// The 4x4 bitmap scaled by (60-4)/4=14 gives a 56-pixel square, placed 2 pixels
				// inside its 60-pixel cell.
				aaPicBox[i][j].fScaledX=(space-4)/4;
				aaPicBox[i][j].fScaledY=(space-4)/4;
				picMainFrame.Add(aaPicBox[i][j],space*j+2,space*i+2);
			}
		
		for (int i=0;i<MC*3;i++)
		{
			aEffSelect[i]=new CUiEffect();
			// The drag bank gets 128 where the hint and removal banks get 255.
			aEffSelect[i].SetFlash(
					1, 0, 800000000, bmpColor, 400000,
					0, 0, 0, 0, i<MC?128:255, 255,
					0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
			Add(aEffSelect[i],0,0);
		}
			
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 400000, -5, -5, -5, -5, 128, 255, 0, 0, 1, 1, 1, 1);
		Add(effFocus,0,0);
		
		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}
	
	/**
	 * Clears transient visuals only (focus, box alphas, every effect); each caller later runs
	 * UpdateData to redraw the filled cells.
	 */
	public void SetData0()
	{
		effFocus.m_isShow=false;
		for (int i=0;i<hFinal;i++)
			for (int j=0;j<wFinal;j++)
				aaPicBox[i][j].m_alpha=0;
		for (int i=0;i<MC*3;i++)
			aEffSelect[i].m_isShow=false;
	}
	
	@Override
	public boolean SetData()
	{
		// Staged across calls: with m_flagDataRun 0 it runs the base setup and sets 1, with 1..100
		// it generates the board and sets 200, and above 100 it finishes and returns true.
		if (m_flagDataRun!=0)
		{
			if (m_flagDataRun<=100)
			{
				m_flagDataRun=200;
				int lv=CGV.levelSelect/CGameMain.m_cntGame;
				// Example: mode 2, level 7 gives seed 20007.
				cRand.SetRandSeed(CGV.modeSelect*10000+lv);
				
				//积木数组
				wFinal=CGV.modeSelect==4?MX:MX-3+CGV.modeSelect;
				// Example: mode 1 gives a 6x7 board; mode 4 gives the full 8x10.
				hFinal=CGV.modeSelect==4?MY:MY-4+CGV.modeSelect;
				cFinal=3+cRand.Rand(2);
				//通关条
				int x=(CGV.wGame-cFinal*20-(cFinal-1)*2)/2;
				for (int i=0;i<MC;i++)
				{
					if (i<cFinal)
					{
						aPicEnd[i].m_isShow=true;
						picEndFrame.SetChildPos(aPicEnd[i], x+22*i,4);
					}
					else
						aPicEnd[i].m_isShow=false;
				}
				x=(CGV.wGame-space*wFinal)/2;
				// Example: hFinal 7 gives y=(660-420)/2+80=200.
				int y=(660-space*hFinal)/2+80;
				SetChildPos(picMainFrame,x,y);
				picMainFrame.fScaledX=0;
				picMainFrame.fScaledY=0;
				
				// Cells outside the active board stay -1 and hidden, because CopyData never
				// touches them.
				for (int i=0;i<MY;i++)
					for (int j=0;j<MX;j++)
						if (i<hFinal&&j<wFinal)
						{
							aaData[i][j]=0;
							aaPicBox[i][j].m_isShow=true;
							aaPicBox[i][j].m_alpha=0;
						}
						else
						{
							aaData[i][j]=-1;
							aaPicBox[i][j].m_isShow=false;
						}
				
				// Each attempt restarts from a blank board. Example: 6x7 has 42 cells, so the
				// threshold is 28 and cFinal 3 needs 10 groups.
				while (true)
				{
					for (int i=0;i<hFinal;i++)
						for (int j=0;j<wFinal;j++)
							aaData[i][j]=-1;

					CopyData(aaData0,aaData);
					
					//创建
					cntBox=0;
					int n=0;
					// n counts failed placements, and a success takes one back, so an attempt ends
					// once failures outnumber later successes by 10.
					while (n<10)
					{
						//选取一个用的
						int fx,fy;
						int f;
						while (true)
						{
							fx=cRand.Rand(wFinal);
							fy=cRand.Rand(hFinal);
							if (aaData[fy][fx]<0)
								break;
						}
						//选方向
						while (true)
						{
							f=cRand.Rand(4);
							// Directions are 0 up, 1 left, 2 down, 3 right; a direction is
							// rejected when fewer than cFinal-1 cells lie that way. Example:
							// hFinal 7, cFinal 3 allows down only for fy<=4.
							if (f==0&&fy<cFinal-1) continue;
							else
								if (f==1&&fx<cFinal-1) continue;
								else
									if (f==2&&fy>hFinal-cFinal) continue;
									else
										if (f==3&&fx>wFinal-cFinal) continue;
										else
											break;
						}
						// k counts consecutive empty cells from the neighbour outward, stopping at
						// the first filled cell.
						int k=0;
						if (f==0)
						{
							for (int i=fy-1;i>=0;i--)
							{
								if (aaData[i][fx]==-1)
									a10[k++]=i;
								else
									break;
							}
						}
						else if (f==1)
						{
							for (int i=fx-1;i>=0;i--)
							{
								if (aaData[fy][i]==-1)
									a10[k++]=i;
								else
									break;
							}
						}
						else if (f==2)
						{
							for (int i=fy+1;i<hFinal;i++)
							{
								if (aaData[i][fx]==-1)
									a10[k++]=i;
								else
									break;
							}
						}
						else if (f==3)
						{
							for (int i=fx+1;i<wFinal;i++)
							{
								if (aaData[fy][i]==-1)
									a10[k++]=i;
								else
									break;
							}
						}
						// The group fits when the start cell plus the run reach cFinal cells.
						if (k+1>=cFinal)
						{
							aaData[fy][fx]=cntBox;
							//确定周围几个
							if (f==0||f==2)
							{
								for (int j=0;j<cFinal-1;j++)
								{
									// Picks cFinal-1 distinct run cells at random; a repeated pick
									// retries through j--, so the group may leave empty gaps that
									// later groups can fill.
									int n2=cRand.Rand(k);
									if (a10[n2]>=0)
									{
										aaData[a10[n2]][fx]=cntBox;
										a10[n2]=-1;
									}
									else
										j--;
								}
							}
							else if (f==1||f==3)
							{
								for (int j=0;j<cFinal-1;j++)
								{
									int n2=cRand.Rand(k);
									if (a10[n2]>=0)
									{
										aaData[fy][a10[n2]]=cntBox;
										a10[n2]=-1;
									}
									else
										j--;
								}
							}
							cntBox++;
							if (n>0) n--;
						}
						else
						{
							n++;
							continue;
						}
					}
					
					// stop once at least two thirds of the board is covered
					if (cntBox*cFinal>=wFinal*hFinal*2/3)
						break;
				}
				
				// aaData0 keeps the generated board for help replays and the full-board hint.
				CopyData(aaData0,aaData);
				return false;
			}
			m_flagDataRun=0;
			
			// Starting at -1 makes the first SaveData use slot 0 and set minSave to 0.
			nowSave=-1;

			// Help budget is half the groups below mode 4 and a third in mode 4.
			btnHelp.SetMaxHelp(CGV.modeSelect<4?cntBox/2:cntBox/3);
			btnHelp.SetStart();
			
			SetData0();
			SaveData();
			UpdateData();
			flagHelp=-1;
			anSelect[0]=-1;
			btnHelp.btnHelp.SetFlag(0);
			return true;
		}
		super.SetData();
		m_flagDataRun=1;
		return false;
	}
	
	/**
	 * Copies only the active wFinal by hFinal region; the first argument is the destination.
	 */
	public void CopyData(int [][]aaA,int [][]aaB)
	{
		for (int i=0;i<hFinal;i++)
			for (int j=0;j<wFinal;j++)
				aaA[i][j]=aaB[i][j];
	}
	
	int nowSave,minSave;
	public void SaveData()
	{
		nowSave++;
		// minSave is the oldest snapshot still in the ring; from nowSave 1000 on it trails by 999.
		// Example: nowSave 1005 writes slot 5 and sets minSave 6.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-999);
		int n=nowSave%1000;
		CopyData(aaaSave[n],aaData);
		// Flag 2 marks that no older snapshot is left.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void LoadData(int n)
	{
		// Undo past the oldest snapshot reloads the oldest one.
		if (n<minSave) n=minSave;
		nowSave=n;
		n%=1000;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * Redraws filled cells at full alpha, cancelling any running blend, and counts them; an empty
	 * board wins only in play state 100 outside help.
	 */
	public void UpdateData()
	{
		int r=0;
		for (int i=0;i<hFinal;i++)
			for (int j=0;j<wFinal;j++)
			{
				aaPicBox[i][j]._isBlend=false;
				if (aaData[i][j]>=0)
				{
					aaPicBox[i][j].m_alpha=255;
					r++;
				}
				else
					aaPicBox[i][j].m_alpha=0;
			}
		if (flagHelp<0&&m_flagMain==100&&r==0)
			m_flagNext=10000;
	}
	
	
	public void UpdateFlag()
	{
		// Applies a pending state once per change and restarts m_ctimeFlag with that state's
		// duration; 10000 and 20000 also pass 9999 or 19999 to CGameMain.
		if (m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch (m_flagMain)
			{
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			case 200:
				m_timeFlag=333;
				break;
				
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
		// Acts only when the state has settled and its timer has reached the set duration: 1 and
		// 200 go to 100, 10000 to 10001.
		if (m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag)
				switch (m_flagMain)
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

	CTimeHW ctimeHelp=new CTimeHW();
	@Override
	public void OnPaint(Point pt) {
		// In hint mode a new hint is picked each time the 500 timer runs out.
		if (flagHelp==0)
		{
			int timeNow=ctimeHelp.Get();
			if (timeNow==ctimeHelp.GetSetTime())
				SetHelp0();
		}
		
		// Timer runs before UpdateFlag, so a state it chooses takes effect before this frame is
		// painted.
		Timer();
		
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	int []anSelect=new int[5];
	int fHelpPre=-1;
	/**
	 * Restarts the 500 timer, then tries random filled cells and directions until cFinal filled
	 * cells, skipping empty ones, line up from a cell; the found cells are shown in the hint bank.
	 */
	public void SetHelp0()
	{
		ctimeHelp.Set(0,500);
		while (true)
		{
			int x=CGV.Rand(wFinal);
			int y=CGV.Rand(hFinal);
			if (aaData[y][x]<0)
				continue;
			aEffSelect[MC].m_isShow=true;
			aEffSelect[MC].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
			int f;
			while (true)
			{
				f=CGV.Rand(4);
				// Since (f+2)%2 equals f%2, this rejects f equal to fHelpPre or with parity equal
				// to it. Example: fHelpPre 1 rejects 1 and 3, fHelpPre 2 rejects only 2.
				if (f==fHelpPre||(f+2)%2==fHelpPre)
					continue;
				break;
			}
			int n=1;
			if (f==0)
			{
				for (int i=y-1;i>=0;i--)
				{
					if (aaData[i][x]>=0)
					{
						aEffSelect[MC+n].m_isShow=true;
						aEffSelect[MC+n].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[i][x].m_ptPos.y);
						n++;
						if (n>=cFinal)
							break;
					}
				}
			}
			else if (f==1)
			{
				for (int i=x-1;i>=0;i--)
				{
					if (aaData[y][i]>=0)
					{
						aEffSelect[MC+n].m_isShow=true;
						aEffSelect[MC+n].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][i].m_ptPos.y);
						n++;
						if (n>=cFinal)
							break;
					}
				}
			}
			else if (f==2)
			{
				for (int i=y+1;i<hFinal;i++)
				{
					if (aaData[i][x]>=0)
					{
						aEffSelect[MC+n].m_isShow=true;
						aEffSelect[MC+n].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[i][x].m_ptPos.y);
						n++;
						if (n>=cFinal)
							break;
					}
				}
			}
			else if (f==3)
			{
				for (int i=x+1;i<wFinal;i++)
				{
					if (aaData[y][i]>=0)
					{
						aEffSelect[MC+n].m_isShow=true;
						aEffSelect[MC+n].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][i].m_ptPos.y);
						n++;
						if (n>=cFinal)
							break;
					}
				}
			}
			if (n>=cFinal)
			{
				fHelpPre=f;
				break;
			}
		}
	}
	
	/**
	 * -1 means no help, 0 hint mode, and a positive value a replay using that help index.
	 */
	int flagHelp=-1;
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until the state is above 0.
		if (m_flagMain<=0)
			return;
		super.OnMessage(pt, message, p1, p2);
		
		// A release ends help; hint mode restores the player's board from aaData2, while a replay
		// leaves aaData as the replay set it.
		if (flagHelp>=0&&message==-1)
		{
			if (flagHelp==0)
			{
				SetData0();
				CopyData(aaData,aaData2);
				UpdateData();
			}
			flagHelp=-1;
		}
		// Entering help saves the player's board in aaData2 first.
		if (flagHelp<0&&btnHelp.isShowHelp)
		{
			flagHelp=btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2,aaData);
			if (flagHelp!=0)
			{
				// Keeps only groups numbered flagHelp and above; the second pass leaves the same
				// board but starts a 255-to-0 blend on the removed groups' boxes.
				CopyData(aaData,aaData0);
				for (int i=0;i<hFinal;i++)
					for (int j=0;j<wFinal;j++)
						if (aaData[i][j]<flagHelp)
							aaData[i][j]=-1;
				UpdateData();
				
				CopyData(aaData,aaData0);
				for (int i=0;i<hFinal;i++)
					for (int j=0;j<wFinal;j++)
						if (aaData[i][j]>=0&&aaData[i][j]<flagHelp)
						{
							aaData[i][j]=-1;
							aaPicBox[i][j].SetBlend(255,0,500);
						}
				return;
			}
			else
			{
				// Hint mode shows the whole generated board, then a hint on it.
				CopyData(aaData,aaData0);
				UpdateData();
				SetHelp0();
			}
		}
		//撤销
		else if (CGV.IsMouseDown(btnPre))
		{
			SetData0();
			anSelect[0]=-1;
			LoadData(nowSave-1);
			m_flagNext=100;
			m_flagMain=100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
		}
		else if (flagHelp<0&&m_flagMain==100)
		{
			int x,y;
			if (message==2||message==1)
			{
				//选择block
				if (message==2) anSelect[4]=0;
				// Makes pt local to the board frame; the caller's Point is changed in place.
				pt.x-=picMainFrame.m_ptPos.x;
				pt.y-=picMainFrame.m_ptPos.y;
				for (int i=0;i<hFinal;i++)
					for (int j=0;j<wFinal;j++)
					{
						if (aaData[i][j]>=0&&
								CGV.IsInRect2(pt.x, pt.y, j*space, i*space, space, space))
						{
							x=j;
							y=i;
							// Nothing changes while the pointer stays on the current end cell.
							if (x==anSelect[0]&&y==anSelect[1])
							{
								i=hFinal;
								break;
							}
							
							// A press makes the cell both start (indices 2,3) and end (indices
							// 0,1).
							if (message==2)//选取初始方块
							{
								anSelect[0]=x;
								anSelect[1]=y;
								anSelect[2]=x;
								anSelect[3]=y;
								effFocus.m_ptPos.set(picMainFrame.m_ptPos.x+x*space,picMainFrame.m_ptPos.y+y*space);
								effFocus.m_isShow=true;
								aEffSelect[0].m_isShow=true;
								aEffSelect[0].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][x].m_ptPos.y);
							}
							else
							{
								if (anSelect[0]>=0)
								{
									SetData0();
									anSelect[0]=x;
									anSelect[1]=y;
									// x and y now hold the start cell.
									x=anSelect[2];
									y=anSelect[3];
									effFocus.m_ptPos.set(picMainFrame.m_ptPos.x+x*space,picMainFrame.m_ptPos.y+y*space);
									effFocus.m_isShow=true;
									int k=0;
									// The axis with the larger displacement wins, ties going to
									// the row. Example: start (2,5), end (3,1) gives 1<4, a column
									// walk over rows 5 down to 1.
									if (Math.abs(anSelect[2]-anSelect[0])<Math.abs(anSelect[3]-anSelect[1]))
									{
										//列
										if (anSelect[3]>anSelect[1])
										{
											// Walks from start toward end inclusive, skipping
											// empty cells and highlighting up to cFinal filled
											// ones.
											for (int i1=y;i1>=anSelect[1];i1--)
												if (aaData[i1][x]>=0)
												{
													aEffSelect[k].m_isShow=true;
													aEffSelect[k].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i1][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[i1][x].m_ptPos.y);
													k++;
													if (k>=cFinal)
														break;
												}
										}
										else
										{
											for (int i1=y;i1<=anSelect[1];i1++)
												if (aaData[i1][x]>=0)
												{
													aEffSelect[k].m_isShow=true;
													aEffSelect[k].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[i1][x].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[i1][x].m_ptPos.y);
													k++;
													if (k>=cFinal)
														break;
												}
										}
									}
									else
									{
										//行
										if (anSelect[2]<=anSelect[0])
										{
											for (int i1=x;i1<=anSelect[0];i1++)
												if (aaData[y][i1]>=0)
												{
													aEffSelect[k].m_isShow=true;
													aEffSelect[k].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i1].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][i1].m_ptPos.y);
													k++;
													if (k>=cFinal)
														break;
												}
										}
										else
										{
											for (int i1=x;i1>=anSelect[0];i1--)
												if (aaData[y][i1]>=0)
												{
													aEffSelect[k].m_isShow=true;
													aEffSelect[k].m_ptPos.set(picMainFrame.m_ptPos.x+aaPicBox[y][i1].m_ptPos.x,picMainFrame.m_ptPos.y+aaPicBox[y][i1].m_ptPos.y);
													k++;
													if (k>=cFinal)
														break;
												}
										}
									}
									// Only when this count reaches cFinal does the release clear
									// anything.
									anSelect[4]=k;
								}
							}
							UpdateData();
							i=hFinal;
							break;
						}
					}
			}
			//松开鼠标
			else if (message==-1)
			{
				if (anSelect[0]>=0)
				{
					SetData0();
					// Repeats the drag walk to remove the same cells; aaData2 keeps the board from
					// before the clear.
					if (anSelect[4]>=cFinal)
					{
						x=anSelect[2];
						y=anSelect[3];
						CopyData(aaData2,aaData);
						int k=0;
						if (Math.abs(anSelect[2]-anSelect[0])<Math.abs(anSelect[3]-anSelect[1]))
						{
							if (anSelect[3]>anSelect[1])
							{
									for (int i1=y;i1>=anSelect[1];i1--)
										if (aaData[i1][x]>=0)
										{
											aaData[i1][x]=-1;
											
											//特效
											int x1=picMainFrame.m_ptPos.x+aaPicBox[i1][x].m_ptPos.x;
											int y1=picMainFrame.m_ptPos.y+aaPicBox[i1][x].m_ptPos.y;
											// Each removed cell animates in the removal bank,
											// moving from its box position half a cell right and
											// down.
											aEffSelect[MC*2+k].SetMove2(3, 0, 500, bmpColor, x1, y1, x1+space/2, y1+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
											
											k++;
											if (k>=cFinal) break;
										}
							}
							else
							{
								for (int i1=y;i1<=anSelect[1];i1++)
									if (aaData[i1][x]>=0)
									{
										aaData[i1][x]=-1;
										
										//特效
										int x1=picMainFrame.m_ptPos.x+aaPicBox[i1][x].m_ptPos.x;
										int y1=picMainFrame.m_ptPos.y+aaPicBox[i1][x].m_ptPos.y;
										aEffSelect[MC*2+k].SetMove2(3, 0, 500, bmpColor, x1, y1, x1+space/2, y1+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);

										k++;
										if (k>=cFinal) break;
									}
							}
						}
						else
						{
							if (anSelect[2]<=anSelect[0])
							{
									for (int i1=x;i1<=anSelect[0];i1++)
										if (aaData[y][i1]>=0)
										{
											aaData[y][i1]=-1;
											
											//特效
											int x1=picMainFrame.m_ptPos.x+aaPicBox[y][i1].m_ptPos.x;
											int y1=picMainFrame.m_ptPos.y+aaPicBox[y][i1].m_ptPos.y;
											aEffSelect[MC*2+k].SetMove2(3, 0, 500, bmpColor, x1, y1, x1+space/2, y1+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);

											k++;
											if (k>=cFinal) break;
										}
							}
							else
							{
								for (int i1=x;i1>=anSelect[0];i1--)
									if (aaData[y][i1]>=0)
									{
										aaData[y][i1]=-1;
										
										//特效
										int x1=picMainFrame.m_ptPos.x+aaPicBox[y][i1].m_ptPos.x;
										int y1=picMainFrame.m_ptPos.y+aaPicBox[y][i1].m_ptPos.y;
										aEffSelect[MC*2+k].SetMove2(3, 0, 500, bmpColor, x1, y1, x1+space/2, y1+space/2, 255, 255, 0, 360, (space-4)/4, (space-4)/4, 0, 0);
										
										k++;
										if (k>=cFinal) break;
									}
							}
						}
						// One snapshot per clear, so each undo steps back one clear.
						SaveData();
					}
					// A release always ends the drag selection.
					anSelect[0]=-1;
					UpdateData();
				}
			}
		}
	}
}
