/*
 * Runs a grid puzzle in which the player rebuilds a hidden two-colour target by applying a fixed
 * sequence of rectangle operations, one drag per step. Each operation sets cells to 0, sets them
 * to 1, or inverts them. SetData seeds the generator from mode and level, fills the grid with one
 * random colour, applies cFinal random rectangles recorded in aaBox and aEnd, keeps the result as
 * the target aaData0, then resets aaData to the starting colour. OnMessage turns press, drag and
 * release into a previewed and committed rectangle, and SaveData pushes each state onto an undo
 * ring. UpdateData redraws and decides win or fail. Help mode replays stored steps from the first
 * saved state on a 500 ms timer driven from OnPaint.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain079 extends CGameMainBase {
	CGameRand cRand = new CGameRand();
	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	/**
	 * Largest grid width, height and step count; mode 4 uses them directly and lower modes shrink
	 * them.
	 */
	int MX = 8,MY = 9,MC = 7;
	int wFinal,hFinal,cFinal;
	int space = 60;
	/**
	 * nowSave is both the undo position and the index of the step the player applies next;
	 * nowSave2 keeps it while help mode borrows the grid.
	 */
	int nowSave,nowSave2 = -1;
	int minSave;
	Bitmap bmpFrame = ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox = ImageHW.CreateBmp(4, 4);
	Bitmap bmpFrame2 = ImageHW.CreateBmp(4, 4);
	Bitmap bmpBox2 = ImageHW.CreateBmp(4, 4);
	Bitmap bmpOr = ImageHW.GetBmp(R.drawable.g079_002);
	Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
	Bitmap bmpBlack = ImageHW.CreateBmp(4, 4);
	CUiPic picMainFrame = new CUiPic(-1);
	/**
	 * Per cell, aaPicBox shows the current value, its child aaPicBack is a small inset marker of
	 * the target value, and aaPicBox2 is a translucent overlay for previews and error marks.
	 */
	CUiPic aaPicBack[][] = new CUiPic[MY][MX];
	CUiPic aaPicBox[][] = new CUiPic[MY][MX];
	CUiPic aaPicBox2[][] = new CUiPic[MY][MX];

	CUiPic aPicEnd[] = new CUiPic[MC];
	CUiPic aPicEndMask[] = new CUiPic[MC];
	CUiEffect effFocus = new CUiEffect();
	/**
	 * Step codes: 0 sets cells to 0, 1 sets them to 1, 2 inverts them.
	 */
	int aEnd[] = new int[MC];
	int nowEnd = 0;
	/**
	 * aaData is the live grid (-1 outside the active area), aaData2 a snapshot taken at press time
	 * and restored before each preview or commit, aaData0 the target.
	 */
	int aaData[][] = new int[MY][MX];
	int aaData2[][] = new int[MY][MX];
	int aaData0[][] = new int[MY][MX];
	/**
	 * Undo ring of 1000 grid states indexed by nowSave%1000.
	 */
	int aaaSave[][][] = new int[1000][MY][MX];
	int aaBox[][] = new int[MC][5]; 
	int valueCounts[] = new int[2];
	int matchFlags[] = new int[4];
	int m_timePlayPre = -1;
	int flagHelp = -1;
	/**
	 * Slots 0 and 1 hold the moving corner of a drag and slots 2 and 3 the anchor; anSelect[0] of
	 * -1 means no drag is active.
	 */
	int anSelect[] = new int[4]; 
	@Override
	public boolean SetData() {
		// Staged setup: the first call runs base setup and returns false, the second builds the
		// puzzle and returns false, and the third resets play state and returns true.
		if (m_flagDataRun==0)
		{
			super.SetData();
			m_flagDataRun = 1;
			CGameMain.modeWin = 79;
			return false;
		}
		if (m_flagDataRun<=100)
		{
			m_flagDataRun = 200;
			int lv = CGV.levelSelect/CGameMain.m_cntGame;
			// The seed depends only on mode and level, so a level always produces the same puzzle.
			cRand.SetRandSeed(CGV.modeSelect*10000+lv);
			// For example mode 1 gives a 6 by 6 grid (8-3+1, 9-4+1) with 4 steps (7-4+1).
			wFinal = CGV.modeSelect==4?MX:MX-3+CGV.modeSelect;
			hFinal = CGV.modeSelect==4?MY:MY-4+CGV.modeSelect;
			cFinal = CGV.modeSelect==4?MC:MC-4+CGV.modeSelect;
			// s is the gap between target pictures and x the margin that centres the row; if wGame
			// were 480 with cFinal 4, s = (480-240)/5 = 48 and x = (480-240-144)/2 = 48.
			int s = (CGV.wGame-space*cFinal)/(cFinal+1);
			int x = (CGV.wGame-space*cFinal-(cFinal-1)*s)/2;
			int x0 = 0, y0 = 0, x2 = 0, y2 = 0, t = 0, n = 0;
			// lay out the target pictures in one row, hiding the unused ones
			for (int k=0;k<MC;k++)
			{
				if (k<cFinal)
				{
					SetChildPos(aPicEnd[k],(space+s)*k+x,80);
					aPicEnd[k].m_isShow = true;
				}
				else
				{
					aPicEnd[k].m_isShow = false;
				}
			}
			x = (CGV.wGame-space*wFinal)/2;
			// Centres the grid in a 660-pixel band starting 100 pixels down; a height of 6 gives
			// (660-360)/2+100 = 250.
			int y = (660-space*hFinal)/2+100;
			SetChildPos(picMainFrame,x,y);
			picMainFrame.fScaledX = 0;
			picMainFrame.fScaledY = 0;
			for (int i=0;i<MY;i++)
			{
				for (int j=0;j<MX;j++)
				{
					if (i<hFinal&&j<wFinal)
					{
						aaData[i][j] = 0;
						aaPicBox[i][j].m_isShow = true;
					}
					else
					{
						// Cells outside the active area hold -1, so drawing, region counting and
						// touch handling skip them.
						aaData[i][j] = -1;
						aaPicBox[i][j].m_isShow = false;
					}
					aaPicBox2[i][j].m_alpha = 0;
				}
			}
			// retry until a puzzle with enough regions and a balanced number of changed cells is found
			while (true)
			{
				// Starting colour of the whole grid, which is also where the player begins.
				int check = cRand.Rand(2);
				for (int i=0;i<hFinal;i++)
				{
					for (int i2=0;i2<wFinal;i2++)
					{
						aaData[i][i2] = check;
					}
				}
				CopyData(aaData0,aaData);
				int i;
				for (i=0;i<cFinal;i++)
				{
					t = 0;
					n = 0;
					y0 = -1;x0 = -1;
					y2 = -1; x2 = -1;
					while (t<wFinal*hFinal)
					{
						t++;
						// x0 comes from 0..wFinal-1 and x2 from 1..wFinal, so after ordering they
						// form a half-open column range inside the grid; rows work the same way.
						x0 = cRand.Rand(wFinal);
						x2 = cRand.Rand(wFinal)+1;
						y0 = cRand.Rand(hFinal);
						y2 = cRand.Rand(hFinal)+1;
						if (x2==x0||y2==y0) continue;
						if (x2<x0)
						{
							t = x0;
							x0 = x2;
							x2 = t;
						}
						if (y2<y0)
						{
							t = y0;
							y0 = y2;
							y2 = t;
						}
						// Rejects rectangles one cell wide or high; widths up to wFinal-2 and
						// heights up to hFinal-3 pass.
						if ((x2-x0)*(y2-y0)==1||x2-x0==1||y2-y0==1) continue;
						if (x2-x0>wFinal-2) continue;
						if (y2-y0>=hFinal-2) continue;
						// reject rectangles sharing too many edges with earlier ones
						int n2 = 0;
						// For each earlier rectangle, count shared edge coordinates: two or more
						// reject at once, while exactly one rejects unless Rand(4) returns 0,
						// which moves on to the next earlier rectangle.
						for (int k=0;k<i;k++)
						{
							Arrays.fill(matchFlags, 0);
							if (aaBox[k][0]==x0) matchFlags[0] = 1;
							if (aaBox[k][1]==y0) matchFlags[1] = 1;
							if (aaBox[k][2]==x2) matchFlags[2] = 1;
							if (aaBox[k][3]==y2) matchFlags[3] = 1;
							if (matchFlags[0]+matchFlags[1]+matchFlags[2]+matchFlags[3]>1) {n2 = n2 | (1<<k); break;}
							if (matchFlags[0]+matchFlags[1]+matchFlags[2]+matchFlags[3]==0) continue;
							if (cRand.Rand(4)==0) continue;
							n2 = n2 | (1<<k);
							break;
						}
						if (n2!=0) continue;
						aaBox[i][0] = x0;
						aaBox[i][1] = y0;
						aaBox[i][2] = x2;
						aaBox[i][3] = y2;
						Arrays.fill(valueCounts, 0);
						for (y=y0;y<y2;y++)
						{
							for (x=x0;x<x2;x++)
							{
								valueCounts[aaData[y][x]]++;
							}
						}
						// An all-0 rectangle gets step 1 and an all-1 rectangle gets step 0, so
						// each step changes at least one cell; mixed rectangles pick any of the
						// three.
						if (valueCounts[0]>=(x2-x0)*(y2-y0))
						{
							n = 1;
						}
						else if (valueCounts[1]>=(x2-x0)*(y2-y0))
						{
							n = 0;
						}
						else
						{
							n = cRand.Rand(3);
						}
						// avoid three identical operations in a row
						if (i>1&&n==aEnd[i-1]&&n==aEnd[i-2]) continue;
						t = 0;
						break;
					}
					// Attempts ran out, leaving i below cFinal so the outer loop starts over.
					if (t>=wFinal*hFinal) break;
					aEnd[i] = n;
					for (y=y0;y<y2;y++)
					{
						for (x=x0;x<x2;x++)
						{
							switch (n) {
							case 0:
								aaData[y][x] = 0;
								break;
							case 1:
								aaData[y][x] =1;
								break;
							case 2:
								aaData[y][x] =( aaData[y][x]==0?1:0);
								break;
							default:
								break;
							}
						}
					}
				}
				// The result must contain at least cFinal regions of one colour.
				if (i>=cFinal&&CheckData()>=cFinal)
				{
					n = 0;
					for (int i1=0;i1<hFinal;i1++)
					{
						for (int j1=0;j1<wFinal;j1++)
						{
							if (aaData[i1][j1]!=check) n++;
						}
					}
					// The number of cells differing from the start must lie strictly between a
					// fifth and four fifths; on 6 by 6, 36/5 = 7 and 36*4/5 = 28, so 8 to 27 are
					// accepted.
					if (n<=wFinal*hFinal/5) continue;
					if (wFinal*hFinal*4/5<=n) continue;
					// Saves the target, restores the starting colour and shows the target through
					// the small inset markers.
					CopyData(aaData0,aaData);
					for (int i1=0;i1<hFinal;i1++)
					{
						for (int j1=0;j1<wFinal;j1++)
						{
							aaPicBack[i1][j1].m_bmpArea = (aaData0[i1][j1]==0?bmpFrame:bmpBox);
							aaData[i1][j1] = check;
						}
					}
					for (int i1=0;i1<cFinal;i1++)
					{
						switch (aEnd[i1]) 
						{
						case 0:
							aPicEnd[i1].m_bmpArea = bmpFrame;
							// space/4 stretches the 4-pixel bitmap to a 60-pixel tile, while the
							// bmpOr image is drawn at scale 1.
							aPicEnd[i1].fScaledX = space/4;
							aPicEnd[i1].fScaledY = space/4;
							break;
						case 1:
							aPicEnd[i1].m_bmpArea = bmpBox;
							aPicEnd[i1].fScaledX = space/4;
							aPicEnd[i1].fScaledY = space/4;
							break;
						case 2:
							aPicEnd[i1].m_bmpArea = bmpOr;
							aPicEnd[i1].fScaledX = 1;
							aPicEnd[i1].fScaledY = 1;
							break;
						default:
							break;
						}
					}
					return false;
				}
			}
		}
		m_flagDataRun = 0;
		nowSave = -1;
		// Help limit; for example cFinal 4 in mode 1 gives 3, and cFinal 7 in mode 4 also gives 3.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cFinal/2+1:cFinal/2);
		btnHelp.SetStart();
		SetData0();
		// With nowSave at -1 this stores the starting grid in slot 0, which help mode reloads.
		SaveData();
		UpdateData();
		flagHelp = -1;
		anSelect[0] = -1;
		btnHelp.btnHelp.SetFlag(0);
		return true;
	}
	public CGameMain079() {
		m_picBack.SetBmp(R.drawable.back015);
		ImageHW.FillBmp(bmpFrame, 0xff806040);
		ImageHW.FillBmp(bmpBox, 0xffffc080);
		ImageHW.FillBmp(bmpFrame2, 0xff000000);
		ImageHW.FillBmp(bmpBox2, 0xffffffff);
		ImageHW.FillBmp(bmpBlack, 0xff000000);
		for (int i=0;i<MC;i++)
		{
			aPicEnd[i] = new CUiPic(-1);
			Add(aPicEnd[i],0,0);
			// Each target picture carries a frame child that UpdateData shows for the current step
			// only.
			aPicEndMask[i] = new CUiPic(R.drawable.square_60_select0);
			aPicEnd[i].Add(aPicEndMask[i], -5, -5);
		}
		picMainFrame.m_bmpArea = bmpFrame;
		Add(picMainFrame, 0, 0);
		for (int i=0;i<MY;i++)
		{
			for (int j=0;j<MX;j++)
			{
				aaPicBox[i][j] = new CUiPic(-1);
				aaPicBox[i][j].m_bmpArea = bmpBox;
				aaPicBox[i][j].fScaledX = (space+0)/4;
				aaPicBox[i][j].fScaledY = (space+0)/4;
				// Cells sit 60 pixels apart; the back marker inset by 20 with scale (60-40)/4
				// becomes a centred 20-pixel square.
				picMainFrame.Add(aaPicBox[i][j], space*j, space*i);
				aaPicBack[i][j] = new CUiPic(-1);
				aaPicBack[i][j].m_bmpArea = bmpFrame;
				aaPicBack[i][j].fScaledX = (space-40)/4;
				aaPicBack[i][j].fScaledY = (space-40)/4;
				aaPicBox[i][j].Add(aaPicBack[i][j], 20, 20);
				aaPicBox2[i][j] = new CUiPic(-1);
				aaPicBox2[i][j].m_bmpArea = bmpBox;
				aaPicBox2[i][j].fScaledX = (space+0)/4;
				aaPicBox2[i][j].fScaledY = (space+0)/4;
				aaPicBox[i][j].Add(aaPicBox2[i][j], 0, 0);
			}
		}
		effFocus.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 400000, -5, -5, -5, -5,128,255,0,0, 1, 1, 1, 1);
		Add(effFocus, 0, 0);
		Add(m_cTitle,30+59,5);
		Add(btnPre,403-11,5);
		Add(btnHelp,13-11,5);
	}
	public void SetData0()
	{
		effFocus.m_isShow = false;
		for (int i=0;i<hFinal;i++)
		{
			for (int j=0;j<wFinal;j++)
			{
				aaPicBox2[i][j].m_alpha = 0;
			}
		}
	}
	public void CopyData(int data0[][],int data1[][])
	{
		for (int i=0;i<hFinal;i++)
		{
			for (int j=0;j<wFinal;j++)
			{
				data0[i][j] = data1[i][j];
			}
		}
	}
	public void SaveData()
	{
		nowSave++;
		// minSave is the oldest state still in the ring; for example, nowSave 1003 uses slot 3 and
		// minSave is 4.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave%1000;
		CopyData(aaaSave[n], aaData);
		// Flag 2 marks the oldest stored state, 0 any later one.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void LoadData(int nSave)
	{
		// Undo cannot go past the oldest state still in the ring; undo at state 0 simply reloads
		// slot 0.
		if (nSave<minSave) nSave = minSave;
		nowSave = nSave;
		nSave%=1000;
		CopyData(aaData, aaaSave[nSave]);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void UpdateData()
	{
		int r = 0;
		for (int i=0;i<cFinal;i++)
		{
			// Highlights the next step; no picture is highlighted when nowSave is cFinal or the
			// 100 set by help level 0.
			aPicEndMask[i].m_isShow = (i==nowSave);
		}
		for (int i=0;i<hFinal;i++)
		{
			for (int j=0;j<wFinal;j++)
			{
				if (aaData[i][j]>0) aaPicBox[i][j].m_bmpArea = bmpBox;
				else if (aaData[i][j]==-1) aaPicBox[i][j].m_bmpArea = null;
				else aaPicBox[i][j].m_bmpArea = bmpFrame;
				// r counts cells that still differ from the target.
				if (aaData[i][j]!=aaData0[i][j]) r++;
			}
		}
		// Normal play wins as soon as the grid equals the target, whatever the step count;
		// otherwise, once nowSave reaches cFinal, mismatched cells are marked red and state 20000
		// follows.
		if (!(flagHelp< 0&&m_flagMain==100&&r==0))
		{
			if (flagHelp< 0&&m_flagMain==100&&nowSave==cFinal)
			{
				for (int i=0;i<hFinal;i++)
				{
					for (int j=0;j<wFinal;j++)
					{
						if (aaData[i][j]!=aaData0[i][j])
						{
							aaPicBox2[i][j].m_bmpArea = bmpError;
							aaPicBox2[i][j].fScaledX = 1;
							aaPicBox2[i][j].fScaledY = 1;
							aaPicBox2[i][j].m_alpha = 255;
						}
					}
				}
				m_flagNext = 20000;
			}
			return;
		}
		m_flagNext = 10000;
	}
	public void UpdateFlag()
	{
		// Runs once per state change, picking that state's duration and restarting m_ctimeFlag.
		if (m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch (m_flagMain) 
			{
			case 1:
				m_timeFlag = 100;
				break;
			case 200:
				m_timeFlag = 333;
				break;
			case 100:
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				btnHelp.btnHelp.SetFlag(2);

				break;

			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	public void Timer()
	{
		// Acts only after the state has settled and its timer has reached the duration.
		if (m_flagMain!=m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow!=m_timeFlag) return;
		switch (m_flagMain) 
		{
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			m_flagNext = 100;
			UpdateData();
			break;
		case 10000:
			m_flagNext = 1+10000;
			break;

		default:
			break;
		}
	}
	@Override
	public void OnPaint(Point ptTouch) {
		// Help playback applies one more stored step every 500 ms until nowSave reaches flagHelp.
		if (flagHelp>0&&ctimeHelp.Get()==ctimeHelp.GetSetTime()&&nowSave<flagHelp)
		{
			SetHelp();
			UpdateData();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(ptTouch);
	}
	CTimeHW ctimeHelp = new CTimeHW();
	public void SetHelp()
	{
		ctimeHelp.Set(0, 500);
		// The loops use < so the stored rectangle is half-open, matching generation.
		int x0 = aaBox[nowSave][0];
		int y0 = aaBox[nowSave][1];
		int x2 = aaBox[nowSave][2];
		int y2 = aaBox[nowSave][3];
		for (int y=y0;y<y2;y++)
		{
			for (int x=x0;x<x2;x++)
			{
				switch (aEnd[nowSave]) {
				case 0:
					aaData[y][x] = 0;
					break;
				case 1:
					aaData[y][x] =1;
					break;
				case 2:
					aaData[y][x] =( aaData[y][x]==0?1:0);
					break;
				default:
					break;
				}
			}
		}
		nowSave++;
	}
	int aaEnd[][] = new int[32][MY*MX*2+4];
	int aaCheck[][] = new int[MY][MX];
	int labelIndex[] = new int[80];
	int aCntEnd[] = new int[2];
	// counts the connected regions of cells not equal to 0 and not equal to 1, returns the larger count
	public int CheckData()
	{
		// Active cells hold only 0 or 1, so pass 0 labels the 1 cells and pass 1 the 0 cells; the
		// result is the larger count of 4-connected regions of either colour.
		for (int i=0;i<2;i++)
		{
			int c = 0;
			for (int j=0;j<hFinal;j++)
			{
				for (int j2=0;j2<wFinal;j2++)
				{
					if (aaData[j][j2]>=0&&aaData[j][j2]!=i)
					{
						labelIndex[c] = -1;
						// Each labelled cell starts with its own number c; labelIndex later maps
						// the surviving number to a region index.
						aaCheck[j][j2] = c++;
					}
					else
					{
						aaCheck[j][j2] = -1;
					}
				}
			}
			// spread the largest label through each region until nothing changes
			boolean isFind = true;
			// Each pass copies any larger neighbour label and repeats until nothing changes, so
			// every region ends with its largest starting label; a row labelled 0,1,2 becomes
			// 1,2,2 and then 2,2,2.
			while (isFind)
			{
				isFind = false;
				for (int j=0;j<hFinal;j++)
				{
					for (int j2=0;j2<wFinal;j2++)
					{
						if (aaCheck[j][j2]<0) continue;
						if (j<hFinal-1&&aaCheck[j+1][j2]>aaCheck[j][j2])
						{
							aaCheck[j][j2] = aaCheck[j+1][j2];
							isFind = true;
						}
						if (j2<wFinal-1&&aaCheck[j][j2+1]>aaCheck[j][j2])
						{
							aaCheck[j][j2] = aaCheck[j][j2+1];
							isFind = true;
						}
						if (j2>0&&aaCheck[j][j2-1]>aaCheck[j][j2])
						{
							aaCheck[j][j2] = aaCheck[j][j2-1];
							isFind = true;
						}
						if (j>0&&aaCheck[j-1][j2]>aaCheck[j][j2])
						{
							aaCheck[j][j2] = aaCheck[j-1][j2];
							isFind = true;
						}
					}
				}
			}
			aCntEnd[i] = 0;
			for (int j=0;j<hFinal;j++)
			{
				for (int j2=0;j2<wFinal;j2++)
				{
					if (aaCheck[j][j2]<0) continue;
					int n = 0;
					// The first cell seen with a final label opens a new region; aaEnd[n][0]
					// counts that region's cells.
					if (labelIndex[aaCheck[j][j2]]==-1)
					{
						labelIndex[aaCheck[j][j2]] = aCntEnd[i]++;
						n = labelIndex[aaCheck[j][j2]];
						aaEnd[n][0] = 0;
					}
					else
					{
						n = labelIndex[aaCheck[j][j2]];
					}
					aaEnd[n][0]++;
				}
			}
		}
		return aCntEnd[0]>aCntEnd[1]?aCntEnd[0]:aCntEnd[1];
	}
	@Override
	public void OnMessage(Point ptTouch, int message,int value1, int value2) {
		if (m_flagMain<=0) return;
		super.OnMessage(ptTouch, message, value1, value2);
		// Any -1 message during help leaves help, restoring the grid and step saved on entry.
		if (flagHelp>=0&&message==-1)
		{
			flagHelp = -1;
			nowSave = nowSave2;
			SetData0();
			CopyData(aaData, aaData2);
			UpdateData();
		}
		if (flagHelp<0&&btnHelp.isShowHelp)
		{
			flagHelp = btnHelp.m_nowHelp;
			SetData0();
			CopyData(aaData2, aaData);
			nowSave2 = nowSave;
			// Help level 0 shows the target with nowSave at 100, so no step is highlighted; higher
			// levels replay from slot 0, applying the first step now and the rest from OnPaint.
			if (flagHelp==0)
			{
				nowSave = 100;
				CopyData(aaData,aaData0);
			}
			else
			{
				CopyData(aaData,aaaSave[0]);
				nowSave = 0;
				SetHelp();
			}
			UpdateData();
			return;
		}
		// Undo clears previews, resets the overlay scale changed by error marks, cancels a drag,
		// steps back one state and forces play state 100 even after a fail.
		if (CGV.IsMouseDown(btnPre))
		{
			SetData0();
			for (int i=0;i<hFinal;i++)
			{
				for (int j=0;j<wFinal;j++)
				{
					aaPicBox2[i][j].fScaledX = (space+0)/4;
					aaPicBox2[i][j].fScaledY = (space+0)/4;
				}
			}
			anSelect[0] = -1;
			LoadData(nowSave-1);
			m_flagNext =m_flagMain=100; 
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
			return;
		}
		if (flagHelp<0&&m_flagMain==100)
		{
			if (message==2||message==1)
			{
				// ptTouch itself is shifted into frame coordinates.
				ptTouch.x -= picMainFrame.m_ptPos.x;
				ptTouch.y -= picMainFrame.m_ptPos.y;
				for (int i=0;i<hFinal;i++)
				{
					for (int j=0;j<wFinal;j++)
					{
						if (aaData[i][j]<0) continue;
						if (!CGV.IsInRect2(ptTouch.x, ptTouch.y, space*j, space*i, space, space)) continue;
						int x = j;
						int y = i;
						// Reacts only when the pointer reaches a cell other than the moving
						// corner.
						if (x!=anSelect[0]||y!=anSelect[1])
						{
							// Message 2 starts a drag: snapshot the grid and anchor both corners
							// on this cell.
							if (message==2  )
							{
								CopyData(aaData2, aaData);
								anSelect[0] = x;
								anSelect[1] = y;
								anSelect[2] = x;
								anSelect[3] = y;
								effFocus.m_ptPos.set(picMainFrame.m_ptPos.x+space*x, picMainFrame.m_ptPos.y+space*y);
								effFocus.m_isShow = true;
								// The preview shows what the cell will become: dark for 0, white
								// for 1, and for inversion the opposite of its current value.
								switch (aEnd[nowSave]) 
								{
								case 0:
									aaPicBox2[y][x].m_bmpArea = bmpFrame2;
									aaPicBox2[y][x].m_alpha = 128;
									break;
								case 1:
									aaPicBox2[y][x].m_bmpArea = bmpBox2;
									aaPicBox2[y][x].m_alpha = 128;

									break;
								case 2:
									
									
									if (aaData[y][x]==1)
									{
										aaPicBox2[y][x].m_bmpArea = bmpFrame2;
										aaPicBox2[y][x].m_alpha = 128;

									}
									else{
										aaPicBox2[y][x].m_bmpArea = bmpBox2;
										aaPicBox2[y][x].m_alpha = 128;
									}
									break;

								default:
									break;
								}
								
							}
							else
							{
								// Other messages extend an active drag, redrawing the preview over
								// the rectangle between anchor and new corner.
								if (anSelect[0]>=0)
								{
									SetData0();
									anSelect[0] = x;
									anSelect[1] = y;
									int x0,x2,y0,y2;
									if (anSelect[0]<anSelect[2]) {x0 = anSelect[0];x2 = anSelect[2];} else {x0 = anSelect[2];x2 = anSelect[0];}
									if (anSelect[1]<anSelect[3]) {y0 = anSelect[1];y2 = anSelect[3];} else {y0 = anSelect[3];y2 = anSelect[1];}
									effFocus.m_isShow = true;
									CopyData(aaData, aaData2);
									// Both bounds are inclusive here, so a stored range x0..x2 is
									// reproduced by dragging from x0 to x2-1.
									for (y=y0;y<=y2;y++)
									{
										for (x=x0;x<=x2;x++)
										{
											
											switch (aEnd[nowSave]) 
											{
											case 0:
												aaPicBox2[y][x].m_bmpArea = bmpFrame2;
												aaPicBox2[y][x].m_alpha = 128;
												break;
											case 1:
												aaPicBox2[y][x].m_bmpArea = bmpBox2;
												aaPicBox2[y][x].m_alpha = 128;
												break;
											case 2:
												
												
												if (aaData[y][x]==1)
												{
													aaPicBox2[y][x].m_bmpArea = bmpFrame2;
													aaPicBox2[y][x].m_alpha = 128;
												}
												else{
													aaPicBox2[y][x].m_bmpArea = bmpBox2;
													aaPicBox2[y][x].m_alpha = 128;
												}
												break;

											default:
												break;
											}
											
										}
									}
								}
								
							}
							UpdateData();
						}
						// Leaves both loops once the touched cell is handled.
						i = hFinal;
						break;
					}
				}
			}
			else if (message==-1)
			{
				// Commits the drag by applying the current step to the snapshot; SaveData then
				// advances nowSave to the next step and UpdateData checks the result.
				if (anSelect[0]>=0)
				{
					int x0,x2,y0,y2;
					if (anSelect[0]<anSelect[2]) {x0 = anSelect[0];x2 = anSelect[2];} else {x0 = anSelect[2];x2 = anSelect[0];}
					if (anSelect[1]<anSelect[3]) {y0 = anSelect[1];y2 = anSelect[3];} else {y0 = anSelect[3];y2 = anSelect[1];}
					CopyData(aaData,aaData2);
					for (int y=y0;y<=y2;y++)
					{
						for (int x=x0;x<=x2;x++)
						{
							switch (aEnd[nowSave]) {
							case 0:
								aaData[y][x] = 0;
								break;
							case 1:
								aaData[y][x] =1;
								break;
							case 2:
								aaData[y][x] =( aaData[y][x]==0?1:0);
								break;
							default:
								break;
							}
						}
					}
					SetData0();
					anSelect[0] = -1;
					SaveData();
					UpdateData();
				}
			}
		}
	}
}
