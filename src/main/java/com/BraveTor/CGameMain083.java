/*
 * Builds and runs a grid puzzle in which each of up to five numbered boxes sits at the end of a
 * random walk, and the player drags each box back onto cells whose counts are above zero until
 * every box's number reaches zero. SetData works as a small state machine over several calls: base
 * setup, then puzzle generation, then final setup. Generation writes the grid into aaData, the
 * walk of each box into aaBox and every step into aaHelp. OnMessage turns presses, drags and
 * releases into moves on aaData, and UpdateData redraws the grid and checks for the win. SaveData
 * and LoadData keep a ring of past grids for undo, and the help button either replays the start of
 * the generated walks or shows a shuffling preview.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.Arrays;

// 多邊形

public class CGameMain083 extends CGameMainBase{

	CGameRand			cRand=new CGameRand();
	CGameHelp			btnHelp=new CGameHelp();
	CUiButton			btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);

	/**
	 * Largest grid is MX columns by MY rows with MC boxes; each cell is drawn space pixels apart
	 * with a 2 pixel border.
	 */
	int MX=7;
	int MY=9;
	int MC=5;
	int space=68;

	Bitmap				aBmpMain[]=new Bitmap[10];
	CUiPic				aaPicBack[][]=(CUiPic[][])Array.newInstance(CUiPic.class, MY, MX);
	CUiEffect			aaEffMask[][]=(CUiEffect[][])Array.newInstance(CUiEffect.class, MY, MX);

	CUiPic				aPicBox[]=new CUiPic[MC];
	CUiTextFrame		aTxtBox[]=new CUiTextFrame[MC];

	CUiEffect			effFocus=new CUiEffect();

	int					MSAVE=500;

	/**
	 * Per box: index 0 holds the head's step index, indexes 1 to 100 hold x,y pairs of the walk,
	 * and index 101 holds the target walk length.
	 */
	int					aaBox[][]=new int[MC][102];
	/**
	 * Cell codes: -100 is outside the active grid and -1 is unused. Otherwise the value is
	 * d*1000+(k+1)*100+count, where count is 0 to 3 and the hundreds digit marks box k's head with
	 * d steps left.
	 */
	int					aaData[][]=new int[MY][MX];
	int					aaData2[][]=new int[MY][MX];
	/**
	 * aaData2 is a backup taken before a drag or a help display so that the grid can be restored
	 * on release.
	 */
	int					aaData0[][]=new int[MY][MX]; // 最原始的資料
	int					aaaSave[][][]=new int[MSAVE][MY][MX];	// 還原
	int					nowSave;
	int					minSave;

	int					wFinal=0;
	int					hFinal=0;
	int					cFinal=0;
	
	int					dirOrder[]=new int[4];


	int					cntBox=0;									// 計算有多少格
	/**
	 * Generation steps in order; the help feature replays a prefix of this list.
	 */
	int					aaHelp[][]=new int[500][3];					// 每筆點資料皆帶有 位置（ix,iy,id)
	int					m_timePlayPre=-1;
	int					flagHelp=-1;

	
	boolean				isNewData=false; // 有無新資料
	/**
	 * Holds the selected head's x and y twice, plus its cell code; index 0 below zero means
	 * nothing is selected.
	 */
	int					anSelect[]=new int[5];
	CTimeHW				ctimeHelp=new CTimeHW();	// 提示的延遲
	
	/**
	 * Filled only while a help replay is built.
	 */
	int					helpCountPerBox[]=new int[MC];	// 每個盒子被提示退回的步數，用來扣減次數

	public CGameMain083() {
		m_picBack.SetBmp(R.drawable.back015);
		
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g082_000);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g082_001);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g082_002);
		aBmpMain[3]=null;

		aBmpMain[4]=ImageHW.CreateBmp(4, 4);
		aBmpMain[5]=ImageHW.CreateBmp(4, 4);
		aBmpMain[6]=ImageHW.CreateBmp(4, 4);
		aBmpMain[7]=ImageHW.CreateBmp(4, 4);
		ImageHW.FillBmp(aBmpMain[4], 0xff204020);
		ImageHW.FillBmp(aBmpMain[5], 0xffFFC000);
		ImageHW.FillBmp(aBmpMain[6], 0xffFF8000);
		ImageHW.FillBmp(aBmpMain[7], 0xffFF4000);
		
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				aaPicBack[j][i]=new CUiPic(-1);
				aaPicBack[j][i].m_bmpArea=aBmpMain[5]; 
				// A 4x4 block scaled by (68-4)/4=16 fills the 64 pixel inside of each 68 pixel
				// cell.
				aaPicBack[j][i].fScaledX=(space-4)/4; // 4x4 的色塊放大到格子大小
				aaPicBack[j][i].fScaledY=(space-4)/4;
				Add(aaPicBack[j][i], (space*i)+2, (space*j)+2);
				aaEffMask[j][i]=new CUiEffect();
				aaEffMask[j][i].SetFlash(1, 0, 800000000, aBmpMain[0], (float)400000, 0, 0, 0, 0, 64, 160, 0, 0, 1, 1, 1, 1);
				aaPicBack[j][i].Add(aaEffMask[j][i], 0, 0);
			}
		}
		for (int i = 0; i < MC; ++i) {
			aPicBox[i]=new CUiPic(-1);
			Add(aPicBox[i],0,0);

			aTxtBox[i]=new CUiTextFrame(40, -1, 0xff002000,5,1);
			aPicBox[i].Add(aTxtBox[i],(space/2)+1,48);
		}
	
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), (float)400000, -5, -5, -5, -5, 128, 255, 0, 0, 1.1142857F, 1.1142857F, 1.1142857F, 1.1142857F);
		Add(effFocus,0,0);

		Add(m_cTitle,89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}

	/**
	 * Hides the selection frame and every cell's mask effect before a new display state is drawn.
	 */
	public void SetData0() {
		{
			effFocus.m_isShow=false;
			for (int j = 0; j < MY; ++j) {
				for (int i = 0; i < MX; ++i) {
					aaEffMask[j][i].m_isShow=false;
				}
			}
		}
	}
	
	/**
	 * First call with m_flagDataRun at 0 does base setup and sets it to 1. The next call generates
	 * the puzzle and returns false with the flag at 200. The call after that skips generation,
	 * finishes setup and returns true.
	 */
	@Override
	public boolean SetData() {
		if (m_flagDataRun!=0) {
			if (m_flagDataRun<=100) {
				{
					m_flagDataRun=200;
					// 決定初始格式
					int level=CGV.levelSelect/CGameMain.m_cntGame;
					// Seeding from mode and level ties each generated puzzle to that pair.
					cRand.SetRandSeed((CGV.modeSelect*10000)+level);

					// Mode 4 uses the full 7x9 grid with 5 boxes; for example, mode 2 gives 6
					// columns, 7 rows and 4 boxes.
					wFinal=CGV.modeSelect==4?MX:MX-3+CGV.modeSelect;
					hFinal=CGV.modeSelect==4?MY:MY-4+CGV.modeSelect;
					cFinal=CGV.modeSelect==4?MC:MC-3+CGV.modeSelect;
					
					int n;
					
					int xStart;
					
					xStart=(CGV.wGame-(space*cFinal)-((cFinal-1)*((CGV.wGame-(space*cFinal))/(cFinal+1))))/2;
					for (int i = 0; i < MC; ++i) {
						aPicBox[i].m_bmpArea=null;
						if (i<cFinal) {
							aaBox[i][0]=0;
							aPicBox[i].m_isShow=true;
						} else {
							aaBox[i][0]=-1;
							aPicBox[i].m_isShow=false;
						}
					}

					int x;
					int y;

					// Centres the active grid horizontally, and vertically in a 600 pixel band
					// offset by 85.
					x=(CGV.wGame-(space*wFinal))/2;
					y=(600-(space*hFinal))/2+85;

					for (int j = 0; j < MY; ++j) {
						for (int i = 0; i < MX; ++i) {
							if (j<hFinal && i<wFinal) {
								SetChildPos(aaPicBack[j][i],x+(space*i)+2,y+(space*j)+2);
								aaPicBack[j][i].m_isShow=true;
							} else {
								aaData[j][i]=-100;
								aaPicBack[j][i].m_isShow=false;
							}
						}
					}
					
					CGV.SetArray(dirOrder,4,0);

					int x0,y0;
					int flag;
					int i;
					// 重複產生直到資料合格
					while (true) {
						// Retries whole puzzles until the two CGV checks accept one; the only exit
						// is the return below.
						for (int j = 0; j < hFinal; ++j) {
							for (int i1 = 0; i1 < wFinal; ++i1) {
								aaData[j][i1]=-1;
							}
						}

						// 決定好始點
						cntBox=0;
						for (int k = 0; k < cFinal; ++k) {
							do {
								x=cRand.Rand(wFinal);
								y=cRand.Rand(hFinal);
							} while (aaData[y][x]>=3);
							x0=-1;
							y0=-1;
							// Target length ranges from wh/4 to wh/4+wh/2-1; on 7x9 (63 cells)
							// that is 15 to 45 steps, so at most 90 coordinate slots are used.
							aaBox[k][101]=cRand.Rand((wFinal*hFinal)/2)+((wFinal*hFinal)/4);
							// The initial walk length ranges from 2 to wh/4+1.
							n=cRand.Rand((wFinal*hFinal)/4)+2;
							i=0;
							do {
								aaBox[k][(i*2)+1+0]=x;
								aaBox[k][(i*2)+1+1]=y;
								// Entering a cell adds one to its count and the 100 head marker;
								// an unused -1 becomes 101. A cell may be entered while its count
								// is below 3.
								aaData[y][x]=(aaData[y][x]==-1?101:aaData[y][x]+100+1);
								if (x0>-1) {

									// Strips the head marker from the cell just left, so only the
									// walk's current end carries it.
									aaData[y0][x0]=aaData[y0][x0]%100;
								}
								aaHelp[cntBox][0]=x;
								aaHelp[cntBox][1]=y;
								aaHelp[cntBox++][2]=k;
								++i;
								if (i>=n) break;
								
								x0=x;
								y0=y;
								CGV.RandArray(dirOrder,4,cRand);
								int i2;
								// Tries the four directions in shuffled order; i2 reaching 4 means
								// the walk is boxed in and ends early.
								for (i2 = 0; i2 < 4; ++i2) {
									if (dirOrder[i2]==0 && y>0 && aaData[y-1][x]<3) { // 向上
										y=y-1;
										break;
									} else if (dirOrder[i2]==1 && x>0 && aaData[y][x-1]<3) {	// 向左
										x=x-1;
										break;
									} else if (dirOrder[i2]==2 && y<hFinal-1 && aaData[y+1][x]<3) { // 向下
										y=y+1;
										break;
									} else if (dirOrder[i2]==3 && x<wFinal-1 && aaData[y][x+1]<3) { // 向右
										x=x+1;
										break;
									}
								}
								if (i2>=4) {
									break;
								}
							} while (true);
							aaBox[k][0]=i;
						}

						// Extends each unfinished walk one step per pass. flag counts walks that
						// are full or stuck, so the loop ends on the first pass where all cFinal
						// walks made no step.
						do {
							flag=0;
							for (int k = 0; k < cFinal; ++k) {
								if (aaBox[k][0]<aaBox[k][101]) {
									i=aaBox[k][0]-1;
									x=aaBox[k][(i*2)+1+0];
									y=aaBox[k][(i*2)+1+1];
									CGV.RandArray(dirOrder,4,cRand);
									
									x0=x;
									y0=y;
									int i2;
									for (i2 = 0; i2 < 4; ++i2) {
										if (dirOrder[i2]==0 && y>0 && aaData[y-1][x]<3) { // 向上
											y=y-1;
											break;
										} else if (dirOrder[i2]==1 && x>0 && aaData[y][x-1]<3) {	// 向左
											x=x-1;
											break;
										} else if (dirOrder[i2]==2 && y<hFinal-1 && aaData[y+1][x]<3) { // 向下
											y=y+1;
											break;
										} else if (dirOrder[i2]==3 && x<wFinal-1 && aaData[y][x+1]<3) { // 向右
											x=x+1;
											break;
										}
									}
									if (i2<4) {
										aaData[y0][x0]=aaData[y0][x0]%100;

										i=i+1;
										aaBox[k][(i*2)+1+0]=x;
										aaBox[k][(i*2)+1+1]=y;

										aaData[y][x]=(aaData[y][x]==-1?101:aaData[y][x]+100+1);
										
										aaBox[k][0]=aaBox[k][0]+1;
										
										aaHelp[cntBox][0]=x;
										aaHelp[cntBox][1]=y;
										aaHelp[cntBox++][2]=k;
									} else {
										++flag;
									}
								} else {
									++flag;
								}
							}
						} while (flag<cFinal);
						
						// Also gives the final step of each walk its head code with d as that
						// step's index. The count drops by one because the head's own entry is not
						// left to walk over, and that final step is removed from aaHelp.
						if (CGV.CheckWHData(aaData, wFinal, hFinal)==true) {
							if (CGV.CheckAllLink(aaData, wFinal, hFinal)==true) {
								for (int k = 0; k < cFinal; ++k) {
									i=aaBox[k][0]-1;
									x=aaBox[k][(i*2)+1+0];
									y=aaBox[k][(i*2)+1+1];
									// Example: box k=1 ending at index 5 on a cell with count 2
									// gives 5000+200+1=5201.
									aaData[y][x]=i*1000+(k+1)*100+(aaData[y][x]%100-1);
									for (int i2 = cntBox-1; i2 >= 0; --i2) {
										if (aaHelp[i2][0]==x && aaHelp[i2][1]==y && aaHelp[i2][2]==k) {
											for (int j = i2; j < cntBox-1; ++j) {
												aaHelp[j][0]=aaHelp[j+1][0];
												aaHelp[j][1]=aaHelp[j+1][1];
												aaHelp[j][2]=aaHelp[j+1][2];
											}
											--cntBox;
											break;
										}
									}
									aaBox[k][0]=i;
								}
								
								CopyData(aaData0, aaData);	// 還原用的
								
								// Returning false with the flag at 200 lets the next call run the
								// final setup below.
								return false;
							}
						}
					}
				}
			}
			m_flagDataRun=0;

			nowSave=-1;
			
			// Help uses are capped at half the recorded steps, or a third in mode 4.
			btnHelp.SetMaxHelp(CGV.modeSelect<4?(cntBox/2):(cntBox/3));
			btnHelp.SetStart();

			
			SetData0();
			SaveData();
			UpdateData();



			flagHelp=-1;

			anSelect[0]=-1;
			btnHelp.btnHelp.SetFlag(0);

			return true;
		} else {
			super.SetData();
			m_flagDataRun=1;
			CGameMain.modeWin=24;
		}
		
		return false;
	}

	/**
	 * Copies the full MY by MX area, including cells outside the active grid.
	 */
	public void CopyData(int aa[][],int bb[][]) {
		for (int j = 0; j < MY; ++j) {
			for (int i = 0; i < MX; ++i) {
				aa[j][i]=bb[j][i];
			}
		}
	}
	
	/**
	 * Stores aaData in the ring slot nowSave%MSAVE unless it equals the newest entry. minSave
	 * tracks the oldest slot still held; for example, nowSave=600 gives minSave=101 in slot 100.
	 * btnPre gets flag 2 at the oldest entry and 0 otherwise.
	 */
	public void SaveData() {
		int n;
		isNewData=false;

		// 與上一筆相同就不存
		if (nowSave>=0) {
			n=0;
			for (int j = 0; j < MY; ++j) {
				for (int i = 0; i < MX; ++i) {
					if (aaaSave[nowSave%MSAVE][j][i]!=aaData[j][i]) {
						n=1000;
						break;
					}
				}
			}
			if (n<1000) {
				btnPre.SetFlag((nowSave!=minSave?0:2));
				return;
			}
		}
		
		nowSave++;
		minSave=(nowSave==0?0:Math.max(minSave,nowSave-MSAVE+1));
		n=nowSave%MSAVE;
		CopyData(aaaSave[n], aaData);
		
		btnPre.SetFlag((nowSave!=minSave?0:2));
	}

	/**
	 * Requests below minSave are clamped, so undo stops at the oldest stored grid.
	 */
	public void LoadData(int data) {
		int n;
		if (data<minSave) {
			data=minSave;
		}
		nowSave=data;
		n=data%MSAVE;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag((nowSave==minSave?2:0));
	}

	/**
	 * Redraws each active cell by its count colour and places each box picture on its head cell,
	 * showing d or a blank picture when d is 0. When no head has d above 0 during play, it
	 * switches to the win state.
	 */
	public void UpdateData() {
		int n,n2;
		int lineCountCompleted=0;	// 計算尚未完成的盒子數量
		for (int j = 0; j < hFinal; ++j) {
			for (int i = 0; i < wFinal; ++i) {
				if (aaData[j][i]<0) {
					aaPicBack[j][i].m_bmpArea=null; 
				} else {
					// Count 0 uses the dark block and counts 1 to 3 use the three lighter blocks.
					aaPicBack[j][i].m_bmpArea=aBmpMain[4+aaData[j][i]%100]; 
				}
				
				if (aaData[j][i]>=100) {
					n=(aaData[j][i]/100)%10-1;
					n2=(aaData[j][i]/1000);
					SetChildPos(aPicBox[n], aaPicBack[j][i].m_ptPos.x-2, aaPicBack[j][i].m_ptPos.y-2);
					if (n2==0) {
						aPicBox[n].m_bmpArea=aBmpMain[2];
						aTxtBox[n].SetText("");
					} else {
						lineCountCompleted++;
						aPicBox[n].m_bmpArea=aBmpMain[1];
						aTxtBox[n].SetInt(n2);
					}
				}
			}
		}

		if (flagHelp<0 && m_flagMain==100) {
			if (lineCountCompleted==0) {
				anSelect[0]=-1;
				SetData0();
				m_flagNext=10000;
			} else if (flagHelp<0 && m_flagMain==100 && nowSave==cFinal) {

			}
		}
	}
	
	/**
	 * Runs only when the requested state changes: it sets the state's duration and restarts the
	 * timer, and on win or fail it also tells CGameMain.
	 */
	public void UpdateFlag() {
		if (m_flagMain!=m_flagNext) {
			m_flagMain=m_flagNext;
			switch (m_flagMain) {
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
			case 10000: // 過關
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000: // 失敗
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}	
	}

	/**
	 * When the timer reaches the current duration, it moves state 1 or 200 to 100 and state 10000
	 * to 10001.
	 */
	public void Timer() {
		if (m_flagMain==m_flagNext) {
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					// 進入關卡 
					m_flagNext=100;
					break;
				case 200:
					m_flagNext=100;
					UpdateData();
					break;
				case 10000: // 過關
					m_flagNext=10001; 
					break;
			}
		}
		}
	}
	
	/**
	 * The help preview reshuffles each time its delay runs out. Timer runs before UpdateFlag so
	 * that a transition takes effect in the same frame.
	 */
	@Override
	public void OnPaint(Point pt) {
		if (flagHelp==0) {
			if (ctimeHelp.Get()==ctimeHelp.GetSetTime()) {
				SetHelp0();
			}
		}
		
		effFocus.m_isShow=(anSelect[0]>=0?true:false);
		
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	/**
	 * Preview for help level 0: clears every used cell to count 0 and drops each box with d=0 on a
	 * random used cell, then rearms the delay at 500.
	 */
	public void SetHelp0() {
		int x,y;
		
		ctimeHelp.Set(0, 500);
		for (int j = 0; j < hFinal; ++j) {
			for (int i = 0; i < wFinal; ++i) {
				aaData[j][i]=(aaData0[j][i]==-1?-1:0);
			}
		}
		for (int i = 0; i < cFinal; ++i) {
			do {
				x=CGV.Rand(wFinal);
				y=CGV.Rand(hFinal);
			} while (aaData[y][x]<0);
			aaData[y][x]=(i+1)*100;
		}
		UpdateData();
	}
	
	/**
	 * Message 2 selects a head, 1 drags it and -1 releases. A release also ends any help display,
	 * restoring the backup grid after a preview.
	 */
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2) {
		if (m_flagMain>0) {
			int i;
	
			super.OnMessage(pt,message,p1,p2);
	
			if (flagHelp>=0) {
				if (message==-1) {
					if (flagHelp==0) {
			
						SetData0();
						CopyData(aaData, aaData2); 
						UpdateData();
					}
					flagHelp=-1;
					
				}
			}
			
			// Backs up the grid into aaData2 before the help display changes it.
			if (flagHelp<0 && btnHelp.isShowHelp==true) {
				flagHelp=btnHelp.m_nowHelp;
				SetData0();
				CopyData(aaData2, aaData); 
				if (flagHelp!=0) {
					// Starts from the generated grid and takes one count off the cell of each of
					// the first flagHelp steps, counting per box how many steps that used.
					CopyData(aaData, aaData0);
					int d=0;
					Arrays.fill(helpCountPerBox, 0);
					for (i= 0; i < flagHelp; ++i) {
						aaData[aaHelp[i][1]][aaHelp[i][0]]--;
						helpCountPerBox[aaHelp[i][2]]++;
					}
					int x0,y0;
					// The head of box k sits at walk index aaBox[k][0]; its d is lowered by the
					// steps replayed for that box.
					for (int k = 0; k < cFinal; ++k) {
						if(helpCountPerBox[k]!=0){
							d=aaBox[k][0];
							x0=aaBox[k][(d*2)+1+0];
							y0=aaBox[k][(d*2)+1+1];
							aaData[y0][x0]=aaData[y0][x0]%100+(k+1)*100+(d-helpCountPerBox[k])*1000;
						}
					}
					UpdateData();
					for (int j = 0; j < hFinal; ++j) {
						for (i = 0; i < wFinal; ++i) {
							// Each changed cell animates from its original count colour.
							if (aaData[j][i]!=aaData0[j][i]) {
								aaEffMask[j][i].SetMove2(3, 0, 500, aBmpMain[4+aaData0[j][i]%100], 0, 0, 0, 0, 255, 0, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
							}
						}
					}
					
					SaveData(); // 只好存檔囉

					return;
				} else  {
					SetHelp0();
				}
			} else if (CGV.IsMouseDown(btnPre)==true) {
				SetData0();
				anSelect[0]=-1;
				LoadData(nowSave-1);
				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				
				
				btnHelp.btnHelp.SetFlag(0);
				UpdateData();
			} else if (flagHelp<0 && m_flagMain==100) {
				int x=0;
				int y=0;
				
				if (message==2) {
					for (int j = 0; j < hFinal; ++j) {
						for (i = 0; i < wFinal; ++i) {
							// Only heads with d above 0 can be picked; the drag starts from a copy
							// in aaData2.
							if (aaData[j][i]>=100 && aaData[j][i]/1000>0) {
								if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x-2, aaPicBack[j][i].m_ptPos.y-2, space, space)) {
									SetData0();
									
									x=i;
									y=j;
									effFocus.m_isShow=true;
									effFocus.m_ptPos.set(aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y);
									anSelect[0]=x;
									anSelect[1]=y;
									anSelect[2]=x;
									anSelect[3]=y;
									anSelect[4]=aaData[y][x];
									CopyData(aaData2, aaData); 
									
									j=100;
									break;
								}
							}
						}
					}
				}
				if (message==1 && anSelect[0]>=0) {
					for (int j = 0; j < hFinal; ++j) {
						for (i = 0; i < wFinal; ++i) {
							// A drag target must have a count from 1 to 99 and be orthogonally
							// next to the selected head.
							if (aaData[j][i]>0 && aaData[j][i]<100) {
								if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x-2, aaPicBack[j][i].m_ptPos.y-2, space, space)) {
									x=i;
									y=j;
									if (x!=anSelect[0] || y!=anSelect[1]) {
										if (
												Math.abs(x-anSelect[0])+Math.abs(y-anSelect[1])==1
											) {
											isNewData=true;

											int x0=anSelect[0];
											int y0=anSelect[1];
			
											anSelect[0]=x;
											anSelect[1]=y;

											effFocus.m_isShow=true;
											effFocus.m_ptPos.set(aaPicBack[y][x].m_ptPos.x,aaPicBack[y][x].m_ptPos.y);
											anSelect[0]=x;
											
											// Moving the head: the old cell keeps only its count,
											// and the new cell takes box k with d-1 and its count
											// lowered by one. For example, d=3, k=1 onto count 2
											// gives 2201.
											int k=(aaData[y0][x0]/100)%10-1;
											int d=(aaData[y0][x0]/1000);

											i=aaData[y][x]%100;
											aaData[y0][x0]=aaData[y0][x0]%100;
											aaData[y][x]=(d-1)*1000+(k+1)*100+i-1;
											aaEffMask[y][x].SetMove2(3, 0, 500, aBmpMain[4+i], 0, 0, 0, 0, 255, 0, 0, 0, (space-4)/4, (space-4)/4, (space-4)/4, (space-4)/4);
											// When the box reaches 0 the move is saved at once and
											// the selection ends.
											if (d-1==0) {
												SaveData(); // 只好存檔囉
												anSelect[0]=-1;
												UpdateData();
											} else {
												UpdateData();
											}
										}
									}
									
									j=100;
									break;
								}
							}
						}
					}
				} else if (message==-1 && anSelect[0]>=0) {
					// Other finished drags are saved on release, and only if a move happened.
					if (isNewData) {
						SaveData();
					}
					anSelect[0]=-1;
					UpdateData();
				}
			}
		}
	}
}
