/*
 * Runs a maze level. SetData builds the maze from CGameData019 and paints it into an offscreen
 * bitmap a few rows per call. OnMessage turns drags into two-cell moves of the player, and the
 * path is kept in aaData. Each move is snapshotted by SaveData into a 100-slot ring, so the replay
 * and previous buttons can restore it through LoadData. Each frame CMGBack draws the path over the
 * prebuilt maze bitmap, and UpdateData moves the marker and raises the win state at the end cell.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain019 extends CGameMainBase{
	/**
	 * Tile bitmaps. Indices 0 to 7 and 11 are baked into the maze bitmap by SetData, 8 to 10 draw
	 * the player path, and 12 and 13 are the position and touch markers. The array is static, so
	 * all instances share it and each constructor reloads it.
	 */
	static Bitmap m_aBmpSquare[]=new Bitmap[14];
	
	/**
	 * Paints the player path from aaData on top of the prebuilt maze bitmap set as this picture's
	 * effect.
	 */
	class CMGBack extends CUiPic{
		public CMGBack(int r){
			super(r);
		}
		
		public void OnPaint(Point ptOffest){
			super.OnPaintPre();
	
			// Shifted down one square to match the maze bitmap, where every tile is drawn one
			// m_spaceSquare lower.
			Point ptShow = new Point(ptOffest.x+m_ptPos.x, ptOffest.y+m_ptPos.y+m_spaceSquare);
			
			// -- 画方块
			for(int y=0;y<m_cData.hFinal;y++)
				for(int x=0;x<m_cData.wFinal;x++){
					if(aaData[y][x]==1){
						float xSquare = ptShow.x+m_spaceSquare*x;
						float ySquare = ptShow.y+m_spaceSquare*y;
						CGV.cv.drawBitmap(m_aBmpSquare[8], xSquare,ySquare, null);
					}
				}
			// -- 画路径
			for(int y=0;y<m_cData.hFinal-1;y++)
				for(int x=0;x<m_cData.wFinal-1;x++){
					// The loops stop one short of the last row and column so the y+1 and x+1
					// lookups stay inside the grid. A connector sits half a square down (tile 9)
					// or right (tile 10), bridging two path cells.
					if(aaData[y][x]==1 && aaData[y+1][x]==1){
						float xSquare = ptShow.x+m_spaceSquare*x;
						float ySquare = ptShow.y+m_spaceSquare*y+m_spaceSquare/2;
						CGV.cv.drawBitmap(m_aBmpSquare[9], xSquare,ySquare, null);
					}
					if(aaData[y][x]==1 && aaData[y][x+1]==1){
						float xSquare = ptShow.x+m_spaceSquare*x+m_spaceSquare/2;
						float ySquare = ptShow.y+m_spaceSquare*y;
						CGV.cv.drawBitmap(m_aBmpSquare[10], xSquare,ySquare, null);
					}
				}
			
			// Called last so child effects such as the effNow marker draw over the path.
			super.OnPaint(ptOffest);
		}
	}
	
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	CUiEmpty empBack = new CUiEmpty(CGV.wGame,CGV.hGame);
	/**
	 * nowSave is the index of the current snapshot and minSave the oldest one still held in the
	 * ring.
	 */
	int nowSave,minSave;

	
	/**
	 * Grid capacity in cells. Generated sizes are clamped to it, and aaData, aaaSave and bmpMGBack
	 * are sized from it.
	 */
	int MX=47;
	int MY=63;
	
	int m_spaceSquare = 10;

	/**
	 * Screen point where the current touch began, or -1,-1 when no finger is down.
	 */
	Point m_ptDown = new Point();
	Point m_ptNow = new Point();
	
	CMGBack m_picMGBack = new CMGBack(-1);
	CGameData019 m_cData=new CGameData019();
	/**
	 * Two extra rows, since everything drawn here is offset one square down and some links reach
	 * half a square further.
	 */
	Bitmap bmpMGBack=ImageHW.CreateBmp(m_spaceSquare*MX,m_spaceSquare*(MY+2));
	public CGameMain019(){
		m_picBack.SetBmp(R.drawable.back015);
		
		m_aBmpSquare[0]=ImageHW.GetBmp(R.drawable.mg_000);
		m_aBmpSquare[1]=ImageHW.GetBmp(R.drawable.mg_001);
		m_aBmpSquare[2]=ImageHW.GetBmp(R.drawable.mg_002);
		m_aBmpSquare[3]=ImageHW.GetBmp(R.drawable.mg_003);
		m_aBmpSquare[4]=ImageHW.GetBmp(R.drawable.mg_004);
		m_aBmpSquare[5]=ImageHW.GetBmp(R.drawable.mg_005);
		m_aBmpSquare[6]=ImageHW.GetBmp(R.drawable.mg_006);
		m_aBmpSquare[7]=ImageHW.GetBmp(R.drawable.mg_007);
		m_aBmpSquare[8]=ImageHW.GetBmp(R.drawable.mg_100);
		m_aBmpSquare[9]=ImageHW.GetBmp(R.drawable.mg_101);
		m_aBmpSquare[10]=ImageHW.GetBmp(R.drawable.mg_102);
		m_aBmpSquare[11]=ImageHW.GetBmp(R.drawable.mg_103);
		m_aBmpSquare[12]=ImageHW.GetBmp(R.drawable.mg_104);
		m_aBmpSquare[13]=ImageHW.GetBmp(R.drawable.mg_105);
		
		

		for(int i=0;i<1000;i++){
			aPtNowSave[i]=new Point();
		}
		
		Add(m_cTitle,89,5);

		Add(empBack,0,0);
		Add(btnRe,392,5);
		Add(btnPre,2,5);

		m_picMGBack.SetEffect(bmpMGBack);
		Add(m_picMGBack,5,50);
		
		// Placed one square down, the same shift used by the bitmap and by CMGBack.
		m_picMGBack.Add(effNow,	0,m_spaceSquare);
		effNow.SetFlash2(1,0,800000000,m_aBmpSquare[12],400000,
				-9,m_spaceSquare-9,
				-2,m_spaceSquare-2,
				255,255,0,0,
				2,2,
				1,1);
		
		// A child of effNow, so the touch highlight follows the position marker.
		effNow.Add(effTouch, 0,0);
		effTouch.SetFlash2(1,0,800000000,m_aBmpSquare[13],400000,
				-9,m_spaceSquare-9,
				-2,m_spaceSquare-2,
				255,255,0,0,
				2,2,
				1,1);
	}
	int m_timePlayPre = -1;
	boolean isShowHelp = false;
	/**
	 * A step-wise builder driven by m_flagDataRun. Each call advances one stage or one batch of
	 * ten rows, and it returns true only on the final call, which also resets m_flagDataRun to 0.
	 */
	public boolean SetData()
	{
		boolean bRet = false;
		int lv;
	int i,x,y;
		if(m_flagDataRun == 0){
			super.SetData();
			m_flagDataRun = 1;
		}else if(m_flagDataRun<=100){	// 随机方块
			m_flagDataRun++;
			if(m_flagDataRun==100)m_flagDataRun=99;
			
			// The seed depends only on mode and level, so the same selection reproduces the same
			// maze.
			lv = CGV.levelSelect/CGameMain.m_cntGame;
			m_cData.SetRandSeed(CGV.modeSelect*10000+lv);
			
			// Grows by 2 for every two levels. For mode 1 and lv 5: 10+17+4 = 31.
			int w = CGV.modeSelect*10+17+lv/2*2;
			int h = CGV.modeSelect*10+17+lv/2*2;
			
			if(w>MX)w=MX;
			if(h>MY)h=MY;
			
			m_cData.GetData(w,h);

			
			aaData[m_cData.ptStart.y][m_cData.ptStart.x] = 1;
			aaData[m_cData.ptStart.y+1][m_cData.ptStart.x] = 1;
			nowSave=-1;
			
			// Centres the maze in the MX by MY area. For wFinal 31: (47-31)*10/2+5 = 85 pixels.
			SetChildPos(m_picMGBack,(MX-m_cData.wFinal)*m_spaceSquare/2+5,(MY-m_cData.hFinal)*m_spaceSquare/2+60);
			m_flagDataRun = 200;

			// Stays set through every drawing stage and is cleared again in the final stage before
			// the start links are drawn.
			ImageHW.isStopCopyPixels = true;
			for(y=0;y<m_cData.hFinal;y++){
				for(x=0;x<m_cData.wFinal;x++){
					aaData[y][x] = 0;
				}
			}
		}else if(m_flagDataRun<300){	// 方块
			m_flagDataRun++;
			if(m_flagDataRun == 201){
				bmpMGBack.eraseColor(0);
			}else if(m_flagDataRun-202<m_cData.hFinal/10+1){
				i = m_flagDataRun-202;
				for(y=i*10;y<(i+1)*10 && y<m_cData.hFinal;y++){
					for(x=0;x<m_cData.wFinal;x++){
						if(m_cData.aaData[y][x]==0){
							ImageHW.DrawBmp(m_aBmpSquare[0],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
						}
					}
				}
		    }else{
		    	m_flagDataRun = 300;
		    }
		}else if(m_flagDataRun<400){	// 终点
			// Runs in a single call: the end marker plus tile 3 beside the start and end cells.
			ImageHW.DrawBmp(m_aBmpSquare[11],bmpMGBack,m_cData.ptEnd.x*m_spaceSquare-2,(m_cData.ptEnd.y+1)*m_spaceSquare+1);

			m_flagDataRun++;
			
			ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptStart.x-1)*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+7);
			ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptStart.x+1)*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+7);
			
			ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptEnd.x-1)*m_spaceSquare,(m_cData.ptEnd.y+1)*m_spaceSquare+1);
			ImageHW.DrawBmp(m_aBmpSquare[3],bmpMGBack,(m_cData.ptEnd.x+1)*m_spaceSquare,(m_cData.ptEnd.y+1)*m_spaceSquare+1);
			
			m_flagDataRun = 400;
		}else if(m_flagDataRun<500){	// 竖向路径
			m_flagDataRun++;
			if(m_flagDataRun-401<m_cData.hFinal/10+1){
				i = m_flagDataRun-401;
				for(y=i*10;y<(i+1)*10 && y<m_cData.hFinal-1;y++){
					for(x=0;x<m_cData.wFinal;x++){
						// Vertical links go where a cell and the one below both read 0 in the maze
						// grid. The last row is skipped so y+1 stays in range.
						if(m_cData.aaData[y][x]==0 && m_cData.aaData[y+1][x]==0){
							ImageHW.DrawBmp(m_aBmpSquare[1],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare/2+m_spaceSquare);
						}
					}
				}
		    }else{
		    	m_flagDataRun = 500;
		    }
		}else if(m_flagDataRun<600){	// 横向路径
			m_flagDataRun++;
			if(m_flagDataRun-501<m_cData.hFinal/10+1){
				i = m_flagDataRun-501;
				for(y=i*10;y<(i+1)*10 && y<m_cData.hFinal;y++){
					for(x=0;x<m_cData.wFinal-1;x++){
						if(m_cData.aaData[y][x]==0 && m_cData.aaData[y][x+1]==0){
							ImageHW.DrawBmp(m_aBmpSquare[2],bmpMGBack,m_spaceSquare*x+m_spaceSquare/2,m_spaceSquare*y+m_spaceSquare);
						}
					}
				}
		    }else{
		    	m_flagDataRun = 600;
		    }
		}else if(m_flagDataRun<700){	// 边框
			m_flagDataRun++;
			if(m_flagDataRun-601<m_cData.hFinal/10+1){
				i = m_flagDataRun-601;
				for(y=i*10;y<(i+1)*10 && y<m_cData.hFinal;y++){
					for(x=0;x<m_cData.wFinal;x++){
						// Each of the four tests picks a corner tile from two neighbours reading
						// 0: 4 for above and left, 5 for below and left, 6 for below and right, 7
						// for above and right. The bounds checks come first, so no index goes out
						// of the grid.
						if(m_cData.aaData[y][x]==0 && y>0 && x>0 && m_cData.aaData[y-1][x]==0 && m_cData.aaData[y][x-1]==0){
							ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
						}
						if(m_cData.aaData[y][x]==0 && y<m_cData.hFinal-1 && x>0 && m_cData.aaData[y+1][x]==0 && m_cData.aaData[y][x-1]==0){
							ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
						}
						if(m_cData.aaData[y][x]==0 && y<m_cData.hFinal-1 && x<m_cData.wFinal-1 && m_cData.aaData[y+1][x]==0 && m_cData.aaData[y][x+1]==0){
							ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
						}
						if(m_cData.aaData[y][x]==0 && y>0 && x<m_cData.wFinal-1 && m_cData.aaData[y-1][x]==0 && m_cData.aaData[y][x+1]==0){
							ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBack,m_spaceSquare*x,m_spaceSquare*y+m_spaceSquare);
						}
					}
				}
		    }else{
		    	m_flagDataRun = 700;
		    }
		}else{
			//边框修补
			x = m_cData.ptStart.x;
			y = m_cData.ptStart.y;
			if(x-1>0)ImageHW.DrawBmp(m_aBmpSquare[4],bmpMGBack,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
			if(x+1<m_cData.wFinal-1)ImageHW.DrawBmp(m_aBmpSquare[7],bmpMGBack,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
			
			x = m_cData.ptEnd.x;
			y = m_cData.ptEnd.y;
			if(x-1>0)ImageHW.DrawBmp(m_aBmpSquare[5],bmpMGBack,(x-1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
			if(x+1<m_cData.wFinal-1)ImageHW.DrawBmp(m_aBmpSquare[6],bmpMGBack,(x+1)*m_spaceSquare,m_spaceSquare*y+m_spaceSquare);
			
			ImageHW.isStopCopyPixels = false;
			ImageHW.DrawBmp(m_aBmpSquare[9],bmpMGBack,m_cData.ptStart.x*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+m_spaceSquare/2);
			ImageHW.DrawBmp(m_aBmpSquare[9],bmpMGBack,m_cData.ptStart.x*m_spaceSquare,m_cData.ptStart.y*m_spaceSquare+m_spaceSquare);
			
			// The player starts one cell below ptStart. Both cells are marked so the path is
			// already drawn when play begins.
			m_ptNow.set(m_cData.ptStart.x,m_cData.ptStart.y+1);
			aaData[m_ptNow.y-1][m_ptNow.x] = 1;
			aaData[m_ptNow.y][m_ptNow.x] = 1;
			effTouch.m_isShow = false;
			m_ptDown.set(-1, -1);
			// With nowSave at -1, this makes snapshot 0 the level's initial state, which the
			// replay button reloads.
			SaveData();

			
			UpdateData();

			// Enters play state 100, which UpdateFlag applies on the next paint.
			m_flagNext = 100;
			m_flagDataRun = 0;

			bRet = true;
		}
		return bRet;
	}
	
	public void UpdateData()
	{
		// Marker pixel position is the cell index times the square size. For cell (3,5) that is
		// (30,50).
		m_picMGBack.SetChildPos(effNow,m_ptNow.x*m_spaceSquare,m_ptNow.y*m_spaceSquare);
		
		// Winning cell is one row above ptEnd, matching the one-row-below offset used at the
		// start.
		if(m_ptNow.x==m_cData.ptEnd.x && m_ptNow.y==m_cData.ptEnd.y-1){	// 成功
			m_flagNext = 10000;
		}
	}
	
	public void UpdateFlag()
	{
		// Runs only when m_flagNext has changed, so m_timeFlag and the timer are reset once per
		// state change.
		if(m_flagMain!=m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain)
			{
			case 1:
				m_timeFlag = 500;
				break;
			case 100:
				btnRe.SetFlag(0);
				m_timeFlag = 100;
				break;
			case 300:
				m_timeFlag = 100;
				break;
			case 10000: //通关
				m_timeFlag = 100;
				// Hands completion to CGameMain through its own flag.
				CGameMain.m_flagNext = 9999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	public void Timer()
	{
		if(m_flagMain==m_flagNext){
			int timeNow = m_ctimeFlag.Get();
			if(timeNow == m_timeFlag){
				switch(m_flagMain)
				{
				}
			}
		}
	}
	/**
	 * Pending state changes are applied before the base class paints, so a frame never shows a
	 * stale state.
	 */
	public void OnPaint(Point ptOffest){
		Timer();
		UpdateFlag();
		super.OnPaint(ptOffest);
	}
	public void OnMessage(Point ptOffest, int message, int wParam, int lParam) 
	{
		int i,x,y;
		if(m_flagMain > 0)
		{
			super.OnMessage(ptOffest, message,  wParam,  lParam);
			// Replay reloads snapshot 0, or the oldest one kept if the ring has overwritten it.
			if(CGV.IsMouseDown(btnRe)){
				LoadData(0);
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			}
			
			// Goes back one snapshot. LoadData clamps at minSave, so pressing at the oldest
			// snapshot stays there.
			if(CGV.IsMouseDown(btnPre)){
				LoadData(nowSave-1);
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			}
			
			// Drag input is ignored while a button holds focus, so pressing a button does not also
			// move the player.
			if(m_uiFocus != btnRe && m_uiFocus != btnPre)
			{
				if(m_flagMain == 100)
				{
					if(message == 2)
					{
						// -- 按下事件
						if(m_ptDown.x==-1){
							m_ptDown.set(ptOffest.x, ptOffest.y);
							effTouch.m_isShow = true;
						}
					}
					else if(message == 1)
					{
						// -- 拖动: 每移动两格距离走一步
						int spaceMove;

						x = Math.abs(ptOffest.x-m_ptDown.x);
						y = Math.abs(ptOffest.y-m_ptDown.y);
						// The larger axis wins. One step is taken per 2*m_spaceSquare = 20 pixels,
						// so dx 45 and dy 10 gives 45/20 = 2 horizontal steps.
						if(x>=y)
						{
							spaceMove = m_spaceSquare*2;
							if(x>=spaceMove)
							{
								spaceMove = x/spaceMove;
								if(ptOffest.x<m_ptDown.x)
								{
									for(i=0; i<spaceMove; i++)
									{
										// Keeps the target cell, two away, at column 1 or more.
										// The right and down branches keep it below wFinal or
										// hFinal.
										if(m_ptNow.x-2>0)
										{
											// If the next cell is already on the path, the move
											// backtracks. It clears the current cell and the link,
											// then subtracts 2 from nowSave, and SaveData adds 1
											// back. For nowSave 7 the state is resaved as 6, so
											// undo history tracks path length.
											if(aaData[m_ptNow.y][m_ptNow.x-1]==1)
											{
												aaData[m_ptNow.y][m_ptNow.x--] = 0;
												aaData[m_ptNow.y][m_ptNow.x--] = 0;
												nowSave-=2;
												SaveData();
											}else if(m_cData.aaData[m_ptNow.y][m_ptNow.x-1]>0){
												aaData[m_ptNow.y][--m_ptNow.x] = 1;
												aaData[m_ptNow.y][--m_ptNow.x] = 1;
												SaveData();
											}else break;
										}else break;
									}
									UpdateData();
								}
								else if(ptOffest.x>m_ptDown.x)
								{
									for(i=0; i<spaceMove; i++)
									{
										if(m_ptNow.x+2<m_cData.wFinal)
										{
											if(aaData[m_ptNow.y][m_ptNow.x+1]==1)
											{
												aaData[m_ptNow.y][m_ptNow.x++]=0;
												aaData[m_ptNow.y][m_ptNow.x++]=0;
												nowSave-=2;
												SaveData();
											}else if(m_cData.aaData[m_ptNow.y][m_ptNow.x+1]>0){
												aaData[m_ptNow.y][++m_ptNow.x] = 1;
												aaData[m_ptNow.y][++m_ptNow.x] = 1;
												SaveData();
											}else break;
										}else break;
									}
									UpdateData();
								}
								// Resets the anchor to the current point, so any leftover pixels
								// are dropped. With dx 45, two steps are taken and the remaining 5
								// pixels are discarded.
								m_ptDown.set(ptOffest.x, ptOffest.y);
							}
						}
						else
						{
							spaceMove = m_spaceSquare*2;
							if(y>=spaceMove)
							{
								spaceMove = y/spaceMove;
								if(ptOffest.y<m_ptDown.y)
								{
									for(i=0; i<spaceMove; i++)
									{
										if(m_ptNow.y-2>0)
										{
											if(aaData[m_ptNow.y-1][m_ptNow.x]==1)
											{
												aaData[m_ptNow.y--][m_ptNow.x]=0;
												aaData[m_ptNow.y--][m_ptNow.x]=0;
												nowSave-=2;
												SaveData();
											}else if(m_cData.aaData[m_ptNow.y-1][m_ptNow.x]>0){
												aaData[--m_ptNow.y][m_ptNow.x] = 1;
												aaData[--m_ptNow.y][m_ptNow.x] = 1;
												SaveData();
											}else break;
										}else break;
									}
									
									UpdateData();
								}
								else if(ptOffest.y>m_ptDown.y)
								{
									for(i=0; i<spaceMove; i++)
									{
										if(m_ptNow.y+2<m_cData.hFinal)
										{
											if(aaData[m_ptNow.y+1][m_ptNow.x]==1)
											{
												aaData[m_ptNow.y++][m_ptNow.x]=0;
												aaData[m_ptNow.y++][m_ptNow.x]=0;
												nowSave-=2;
												SaveData();
											}else if(m_cData.aaData[m_ptNow.y+1][m_ptNow.x]>0){
												aaData[++m_ptNow.y][m_ptNow.x] = 1;
												aaData[++m_ptNow.y][m_ptNow.x] = 1;
												SaveData();
											}else break;
										}else break;
									}
									
									UpdateData();
								}
								m_ptDown.set(ptOffest.x, ptOffest.y);
							}
						}
					}
					else if(message == -1 && m_ptDown.x > -1)
					{
						// -- 抬起事件
						m_ptDown.set(-1, -1);
						effTouch.m_isShow = false;
					}
				}
			}
		}
	}
	/**
	 * A ring of 100 path snapshots, indexed by nowSave%100.
	 */
	int[][][] aaaSave=new int[100][MY][MX];
	int[][] aaData=new int[MY][MX];
	/**
	 * Holds the player cell for each snapshot, written and read through the same nowSave%100 slot.
	 */
	Point []aPtNowSave = new Point[1000];
	CUiEffect effNow=new CUiEffect();
	CUiEffect effTouch=new CUiEffect();
	
	public void SaveData(){
		nowSave++;
		// minSave is the oldest snapshot still held; for example, at nowSave=130 it is 31, since 130
		// overwrote slot 30, the slot snapshot 30 used.
		minSave = Math.min(nowSave, Math.max(minSave, nowSave-99));
		
		// Example: nowSave 130 writes slot 30.
		int i = nowSave%100;
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++){
				aaaSave[i][y][x] = aaData[y][x];
			}
		aPtNowSave[i].set(m_ptNow.x,m_ptNow.y);
		// Flag 2 on the previous button while the current snapshot is the oldest held.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	public void LoadData(int num){
		// Requests older than the ring holds are clamped to minSave. nowSave then becomes the
		// loaded index, so later saves overwrite the newer slots.
		if(num<minSave)num=minSave;
		nowSave = num;
		num = num%100;
		
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++){
				aaData[y][x] = aaaSave[num][y][x];
			}
		btnPre.SetFlag(nowSave==minSave?2:0);
		
		// Restores the player cell before UpdateData repositions the marker and checks for the win
		// cell.
		m_ptNow.set(aPtNowSave[num].x,aPtNowSave[num].y);
		UpdateData();
		m_ptDown.set(-1, -1);
		// Returns to play state and drops any touch in progress, so the next drag starts fresh
		// from the restored cell.
		m_flagNext = 100;
		CGameMain.SetFlag100();
	}
}
