/*
 * Runs a path puzzle on a grid of up to 7×9 cells. SetData builds a level by a seeded random walk
 * and keeps it in aaData0 as the solution order. OnMessage lets the player draw one continuous
 * path of adjacent cells into aaData. UpdateData redraws the path pieces from those numbers and
 * reports a win once every solution cell is covered. Snapshots go into a 1000-slot ring buffer
 * that drives undo, and help levels preload the start of the solution.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

// 限制条数路线
public class CGameMain059 extends CGameMainBase {
	CGameHelp                btnHelp;
	CUiButton                btnPre;
	CGameRand                cRand;
	/**
	 * MX/MY fix the array sizes, while wFinal/hFinal are the active width and height chosen per
	 * mode in SetData.
	 */
	int                      MX, MY, wFinal, hFinal;       //格子总数
	int                      space;        //格子间距
	Bitmap[]                 aBmpMain;      //图片列表

    CUiEffect                effMove;      //移动效果

	CUiPic[][]               aaPicBack;    //背景
	CUiPic[][]               aaPicBox;     //格子

	/**
	 * -1 marks an empty cell; otherwise the value is the cell's step number along the player's
	 * path, with 0 as the start.
	 */
	int[][]                  aaData;       //临时矩阵
	/**
	 * Values of 0 or more mark playable cells and give their order in the generated walk; -1 cells
	 * are holes.
	 */
	int[][]                  aaData0;      //完整关卡数据
	int[][]                  aaData2;

	/**
	 * A ring of snapshots indexed by nowSave%1000; only indices from minSave to nowSave can be
	 * restored.
	 */
	int[][][]                aaaSave;      //保存列表
	int[][]  aaPointSave;     //保存列表
	int nowSave, minSave;   //当前保存下标, 最老保存下标
	int cntBox;            //格子总数
	/**
	 * The cell at the current end of the path; x<0 means no path has been started.
	 */
	Point                    ptNow;        //正在绘制的下标
	int[]                    dirOrder;     //方向顺序
	int                      m_timePlayPre;
	int                      flagShowHelp; //显示帮助
	boolean                  isNewData;    //有新数据

	// 构造函数
	public CGameMain059() {
		super();
		btnHelp = new CGameHelp();
		btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		cRand = new CGameRand();
		MX = 7;
		MY = 9;
		space = 68;           //格子间距
		aBmpMain = new Bitmap[10];
		effMove = new CUiEffect();

		aaPicBack = new CUiPic[MY][MX];
		aaPicBox = new CUiPic[MY][MX];
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaData2 = new int[MY][MX];
		aaaSave = new int[1000][MY][MX];
		aaPointSave = new int[1000][2];
		cntBox = 0;
		ptNow = new Point();
		dirOrder = new int[4];
		m_timePlayPre = -1;
		flagShowHelp = -1;
		isNewData = false;

		//创建
		m_picBack.SetBmp(R.drawable.back_load);
		// Slots 0 to 2 hold 4×4 solid fills that are stretched by fScaled; with space 68, (68-4)/4
		// = 16 scales them to 64-pixel squares.
		for (int i=0; i<3; i++) { aBmpMain[i] = ImageHW.CreateBmp(4, 4); }
		ImageHW.FillBmp(aBmpMain[0], 0xFFB0B0B0);
		ImageHW.FillBmp(aBmpMain[1], 0xFF804000);
		ImageHW.FillBmp(aBmpMain[2], 0xFF0000FF);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g056_006);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g057_009);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g059_010);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g059_011);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g059_012);
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.g059_013);

		m_picBack.m_bmpArea = aBmpMain[0];
		m_picBack.fScaledX = CGV.wGame/4;
		m_picBack.fScaledY = 200;

		//放置
		for (int y=0; y<MY; y++) {
			for (int x=0; x<MX; x++) {
				aaPicBack[y][x] = new CUiPic(-1);
				aaPicBack[y][x].fScaledX = (space-4)/4;
				aaPicBack[y][x].fScaledY = (space-4)/4;
				Add(aaPicBack[y][x], 2+x*space, 70+y*space+(y==0?0:20));

				aaPicBox[y][x] = new CUiPic(-1);
				aaPicBack[y][x].Add(aaPicBox[y][x], -2, -2);
			}
		}
		Add(effMove, 0, 0);
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	public void SetData0() {
		flagShowHelp = -1;
		ptNow.x = -1;
		effMove.m_isShow = false;
	}

	//数据初始化
	@Override
	public boolean SetData() {
		// Takes two calls: with the flag at 0 it resets and sets the flag to 1, and the next call
		// builds the level.
		if (m_flagDataRun != 0) {
			//生成一张新的完整关卡数据
			if (m_flagDataRun <= 100) {
				//数据随机
				m_flagDataRun = 200;
				int lv = CGV.levelSelect/CGameMain.m_cntGame;
				// The seed depends only on mode and level, so the same level always produces the
				// same layout.
				cRand.SetRandSeed(CGV.modeSelect*10000+lv);
				// Mode 1 gives a 5×6 grid, mode 2 gives 6×7, mode 3 gives 7×8, and mode 4 uses the
				// full 7×9.
				wFinal = (CGV.modeSelect==4 ? MX : MX-3+CGV.modeSelect);
				hFinal = (CGV.modeSelect==4 ? MY : MY-4+CGV.modeSelect);
				Point ptTmp = new Point();
				ptTmp.x = (CGV.wGame-space*wFinal)/2;
				// The grid is centred vertically in a 660-pixel band below a 60-pixel top; for 6
				// rows this gives (660-408)/2+60 = 186.
				ptTmp.y = (660-space*hFinal)/2+60;
				int xTry=0;
				int x, y;
				for (int yNow=0; yNow<MY; yNow++) {
					for (int xNow=0; xNow<MX; xNow++) {
						if (yNow<hFinal && xNow<wFinal) {
							aaData[yNow][xNow] = -1;
							aaPicBack[yNow][xNow].m_isShow = true;
							SetChildPos(aaPicBack[yNow][xNow], ptTmp.x+space*xNow+2, ptTmp.y+space*yNow+2);
						} else {
							aaPicBack[yNow][xNow].m_isShow = false;
						}
					}
				}
				// Each try clears the grid and walks from a random cell, stepping to a random free
				// neighbour until none is left. The try is kept only if it is long enough and
				// touches every edge.
				while(true) {
					xTry++;
					for (y=0; y<hFinal; y++) {
						for (x=0; x<wFinal; x++) {
							aaData[y][x] = -1;
						}
					}
					x = cRand.Rand(wFinal);
					y = cRand.Rand(hFinal);
					cntBox = 0;
					int i;
					CGV.SetArray(dirOrder, 4, 0);
					while (true) {
						aaData[y][x] = (cntBox++);
						//随机设定方向顺序
						CGV.RandArray(dirOrder, 4, cRand);
						for (i=0; i<4; i++) {
							int f = dirOrder[i];
							// Direction codes are 0 up, 1 left, 2 down and 3 right; the same codes
							// are used in UpdateData.
							if (f==0 && y>0 && aaData[y-1][x]<0) { y--; break; }
							if (f==1 && x>0 && aaData[y][x-1]<0) { x--; break; }
							if (f==2 && y<hFinal-1 && aaData[y+1][x]<0) { y++; break; }
							if (f==3 && x<wFinal-1 && aaData[y][x+1]<0) { x++; break; }
						}
						// The loop finishing without a break means all four neighbours are taken
						// or off the grid, so the walk ends.
						if (i>=4) {
							break;
						}
					}
					//判断
					if (cntBox >= wFinal*hFinal*9/10-xTry/100) {
						//四条边都需有格子
						x=0; for (y=0; y<hFinal && aaData[y][x]<0; y++);
						if (y<hFinal) {
							x=wFinal-1; for (y=0; y<hFinal && aaData[y][x]<0; y++);
							if (y<hFinal) {
								y=0; for (x=0; x<wFinal && aaData[y][x]<0; x++);
								if (x<wFinal) {
									y=hFinal-1; for (x=0; x<wFinal && aaData[y][x]<0; x++);
									if (x<wFinal) {
										// Returns with the flag at 200, so the next call skips
										// generation and goes on to set up the board.
										return false;
									}
								}
							}
						}
					}
				}
			}
			//拷贝
            CopyData(aaData0, aaData);
			//设置背景并清空
			for (int y=0; y<hFinal; y++) {
				for (int x=0; x<wFinal; x++) {
					if (aaData[y][x]<0) {
                        aaPicBack[y][x].m_bmpArea = null;
					} else {
                        aaPicBack[y][x].m_bmpArea = aBmpMain[1];
					}
					aaData[y][x] = -1;
				}
			}
			// For example, 28 cells in mode 1 allow 28/2-2 = 12 help levels.
			btnHelp.SetMaxHelp(cntBox/2-CGV.modeSelect*2);
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();
			UpdateData();
			//保存1步
			nowSave = -1;
			SaveData();
			m_flagDataRun = 0;
			btnHelp.btnHelp.SetFlag(0);
			return true;
		} else {
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
			return false;
		}
	}
	//保存1步
	public void SaveData() {
		nowSave++;
		// Keeps at most 1000 reachable snapshots; at nowSave 1200, minSave is at least 201,
		// matching the slots being reused.
		minSave = (nowSave==0 ? 0 : Math.max(minSave, nowSave-999));
		int n = nowSave%1000;
		//拷贝
        CopyData(aaaSave[n], aaData);
		aaPointSave[n][0] = ptNow.x;
		aaPointSave[n][1] = ptNow.y;
		//按钮 修改模式
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
		isNewData = false;
	}
	//加载1步
	public void LoadData(int n) {
		// Clamps undo so it never goes past the oldest kept snapshot.
		if (n<minSave) { n=minSave; }
		nowSave = n;
		n = nowSave%1000;
		//恢复
        CopyData(aaData, aaaSave[n]);
		ptNow.x = aaPointSave[n][0];
		ptNow.y = aaPointSave[n][1];
		//按钮 修改模式
		btnPre.SetFlag(nowSave==minSave ? 2 : 0);
	}
	//复制
	public void CopyData(int[][] iArrTo, int[][] iArrFrom) {
		// Copies the whole MX×MY area, so cells outside the active size are copied too.
		for (int y=0; y<MY; y++) {
			for (int x=0; x<MX; x++) {
                iArrTo[y][x] = iArrFrom[y][x];
			}
		}
	}
	//更新数据
	public boolean UpdateData() {
		boolean isWin = true;
		int xEND=-1, yEND=-1;
		int x, y;
		for (y=0; y<hFinal; y++) {
			for (x=0; x<wFinal; x++) {
				aaPicBox[y][x].m_bmpArea = null;
				if (aaData[y][x]==0) { xEND = x; yEND = y; }
				// Any solution cell still empty in aaData rules out a win.
				if (isWin && aaData0[y][x]>=0 && aaData[y][x]<0) {
					isWin = false;
				}
			}
		}
		//画线
		if (xEND>=0) {
			x=xEND; y=yEND;
			int n = 1;
			int dir = -1;
			int dir2;
			while(true) {
				// dir2 points back toward the previous cell. On the first pass dir is -1, which
				// gives 1, but that value is not used while n is 1.
				dir2 = (dir+2)%4;
				xEND=x; yEND=y;
				dir = -1;
				if (y>0 && aaData[y-1][x]==n) { dir = 0; y--; }
				else if (x>0 && aaData[y][x-1]==n) { dir = 1; x--; }
				else if (y<hFinal-1 && aaData[y+1][x]==n) { dir = 2; y++; }
				else if (x<wFinal-1 && aaData[y][x+1]==n) { dir = 3; x++; }
				// No neighbour holds n, so this cell is the path end. A lone start cell gets the
				// start image; otherwise the end piece is turned toward the previous cell, and the
				// flash effect marks the end.
				if (dir<0) {
					if (n==1) {
						aaPicBox[y][x].m_bmpArea = aBmpMain[6];
						effMove.SetFlash(1, 0, 800000000, aBmpMain[5], 400000.0f, aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2, aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2, 128, 255, 0, 0, 1f, 1f, 1f, 1f);
					} else {
						aaPicBox[y][x].m_bmpArea = aBmpMain[7];
						aaPicBox[y][x].rotation = dir2*-90;
						effMove.SetFlash(1, 0, 800000000, aBmpMain[4], 400000.0f, aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2, aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2, 128, 255, dir2*-90, dir2*-90, 1f, 1f, 1f, 1f);
					}
					// The end found here is where the next touch must be adjacent to extend the
					// path.
					ptNow.set(x, y);
					break;
				}
				//绘制
				if (n==1) {
					aaPicBox[yEND][xEND].m_bmpArea = aBmpMain[7];
					aaPicBox[yEND][xEND].rotation = dir*-90;
				} else {
					// A straight piece is used when the way out is opposite the way in; otherwise
					// a corner is turned to fit the pair of directions.
					if ((dir+2)%4==dir2) {
						//直线
						aaPicBox[yEND][xEND].m_bmpArea = aBmpMain[8];
						aaPicBox[yEND][xEND].rotation = dir2*-90;
					} else {
						//弯道
						aaPicBox[yEND][xEND].m_bmpArea = aBmpMain[9];
						if ((dir==0&&dir2==1) || (dir==1&&dir2==0)) {
							aaPicBox[yEND][xEND].rotation = 0;
						} else if ((dir==1&&dir2==2) || (dir==2&&dir2==1)) {
							aaPicBox[yEND][xEND].rotation = -90;
						} else if ((dir==2&&dir2==3) || (dir==3&&dir2==2)) {
							aaPicBox[yEND][xEND].rotation = 180;
						} else if ((dir==3&&dir2==0) || (dir==0&&dir2==3)) {
							aaPicBox[yEND][xEND].rotation = 90;
						}
					}
				}
				n++;
			}
		}
		return isWin;
	}

	//游戏流程
	public void UpdateFlag() {
		// Runs once per state change: state 1 waits 100 time units, 100 is play, and 10000 and
		// 20000 pass 9999 or 19999 to CGameMain.
		if(m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
				case 1:
					m_timeFlag = 100;
					break;
				case 100:
					m_timeFlag = 10000000;
					break;
				case 10000:
					m_timeFlag = 100;
					CGameMain.m_flagNext = 9999;
					btnHelp.btnHelp.SetFlag(2);
					break;
				case 20000:
					CGameMain.m_flagNext = 19999;
					break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	public void Timer() {
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			// Once the state-1 timer runs out, play begins in state 100.
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
					case 1:
						m_flagNext = 100;
						break;
				}
			}
		}
	}
	// 绘制
	@Override
	public void OnPaint(Point ptBase) {
		// Timer runs before UpdateFlag so a change it requests takes effect in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(ptBase);
		if (!btnHelp.isShowHelp) {
			flagShowHelp = -1;
		}
	}
	@Override
	public void OnMessage(Point ptBase, int event, int wParam, int lParam) {
		if (m_flagMain <= 0) { return; }
		super.OnMessage(ptBase, event, wParam, lParam);
		int x, y;
		if (btnHelp.isShowHelp) {
			// A new help level replaces the path with the solution cells numbered below m_nowHelp,
			// which is the first m_nowHelp cells of the walk.
			if (flagShowHelp!=btnHelp.m_nowHelp) {
				SetData0();
				flagShowHelp = btnHelp.m_nowHelp;
				for (y=0; y<hFinal; y++) {
					for (x=0; x<wFinal; x++) {
						if (aaData0[y][x]>=0 && aaData0[y][x]<flagShowHelp) {
							aaData[y][x] = aaData0[y][x];
						} else {
							aaData[y][x] = -1;
						}
					}
				}
				UpdateData();
				SaveData();
				//关闭帮助
				btnHelp.isShowHelp = false;
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
			}
			return;
		}
		// Undo restores the previous snapshot and returns to play, which also clears a win state.
		if (CGV.IsMouseDown(btnPre))     { SetData0(); LoadData(nowSave-1); UpdateData(); m_flagMain = 100; m_flagNext = 100; CGameMain.SetFlag100(); btnHelp.btnHelp.SetFlag(0); return; }
		if (m_flagMain == 100) {
			if (event==2 || event==1) {
				boolean isTouch = false;
				for (y=0; y<hFinal; y++) {
					for (x=0; x<wFinal; x++) {
						if (aaData0[y][x]>=0 && CGV.IsInRect2(ptBase.x, ptBase.y, aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2, space, space)) {
							//清空
							if (event==2 && (x!=ptNow.x||y!=ptNow.y) && (ptNow.x<0 || Math.abs(x-ptNow.x)+Math.abs(y-ptNow.y)!=1 || aaData[y][x]>=0)) {
								for (int yClear=0; yClear<hFinal; yClear++) {
									for (int xClear=0; xClear<wFinal; xClear++) {
										aaData[yClear][xClear] = -1;
									}
								}
								aaData[y][x] = 0;
								UpdateData();
								isNewData = true;
							}
							//线路
							else if (ptNow.x>=0 && aaData[y][x]<0 && Math.abs(x-ptNow.x)+Math.abs(y-ptNow.y)==1) {
								aaData[y][x] = aaData[ptNow.y][ptNow.x]+1;
								isNewData = true;
								if (UpdateData()) {
									m_flagNext = 10000;
									SaveData();
								}
							}
							isTouch = true;
							break;
						}
					}
					if (isTouch) { break; }
				}
			}
			else if (event==-1) {
				// Saving only here, after changes, makes a whole drag a single undo step.
				if (isNewData) { SaveData(); }
			}
		}
	}
}
