/*
 * Runs one grid puzzle screen: cells with both coordinates even are numbered nodes, cells with
 * both odd are unused, and every other cell is an edge holding a count of lines between its two
 * neighbouring nodes. SetData builds a seeded random edge layout, keeps it with its node sums in
 * aaData0 as the target, then scrambles the edges. The player taps edges to cycle their counts,
 * and UpdateData recomputes the node sums and reports a solve when every node matches the target.
 * Each finished touch is saved to a 1000-slot undo ring that btnPre steps back through, while help
 * either reveals solution edges or cycles random layouts, with the board backed up in aaData2
 * until release.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain088 extends CGameMainBase {

	CGameRand cRand			= new CGameRand();
	CGameHelp btnHelp		= new CGameHelp();
	CUiButton btnPre		= new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	/**
	 * wFinal and hFinal are always odd, so the board starts and ends with node rows and columns;
	 * cFinal counts the non-node cells inside it, unused ones included, e.g. 16 on a 5x5 board
	 * with 9 nodes.
	 */
	int wFinal, hFinal, cFinal; // 盤面寬、高與連線格數量
	int columnCount = 7;				// 列數量
	int rowCount = 9;					// 行數量
	int space = 68;						// 方格尺寸

	Bitmap [] aBmpMain = new Bitmap[2];
	CUiPic [][] aaPicBox = new CUiPic [rowCount][columnCount];
	CUiText [][] aaTxtBox = new CUiText [rowCount][columnCount];

	/**
	 * Edge cells hold line counts and node cells hold computed sums; -2 marks cells outside the
	 * board. aaData0 is the solved grid, aaData2 the copy kept while help is showing.
	 */
	int [][] aaData = new int [rowCount][columnCount];
	int [][] aaData2 = new int [rowCount][columnCount];
	int [][] aaData0 = new int [rowCount][columnCount];
	
	/**
	 * Largest sum a generated node may reach, three lines per edge: 6 at a corner, 9 on a border,
	 * 12 inside.
	 */
	int [][] aaDataMax = new int [rowCount][columnCount];
	/**
	 * Undo ring; nowSave is the current snapshot number and minSave the oldest one still kept.
	 */
	int [][][] aaaSave = new int [1000][rowCount][columnCount];
	int nowSave, minSave;
	CGameBox cBox			= new CGameBox();
	
	int [] scratchArray		= new int[4]; // 草稿

	int m_timePlayPre		= -1;
	CTimeHW ctimeHelp0		= new CTimeHW();		// 主畫面上提示時間
	int flagHelp			= -1;	// 提示模式

	boolean isNewData		= false;
	Point ptDown			= new Point();

	Point ptSpace			= new Point();
	Point ptCheck			= new Point();
	/**
	 * Slots 0 and 1 hold the column and row of the last edge changed in the current touch; -1 in
	 * slot 0 means none.
	 */
	int [] anSelect			= new int[6];	//選擇

	/**
	 * 遊戲主畫面
	 */
	public CGameMain088() {
		int i, j;
		m_picBack.SetBmp(R.drawable.back067);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g067_001);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g067_002);

		// Pictures with a number text are made for the full 7x9 grid; SetData hides the cells that
		// are not nodes or fall outside the chosen board.
		Add(cBox, 2, 80);				// 遊戲盤面
		for(j = 0; j < rowCount; j++) {
			for(i = 0; i < columnCount; i++) {
				aaPicBox[j][i] = new CUiPic(-1);
				cBox.Add(aaPicBox[j][i], i*space, j*space);
				aaTxtBox[j][i] = new CUiText(50, 0xFF000000, 1);
				aaPicBox[j][i].Add(aaTxtBox[j][i], space/2, 53);
			}
		}


		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);

		Add(btnHelp, 2, 5);

	}

	public void SetData0() {
		
	}

	@Override
	public boolean SetData() {
		// A call at 0 falls through to the end and sets 1, the next call generates and sets 200,
		// and the call after that finishes setup and returns true.
		if(m_flagDataRun == 0) {
			// 閒置
		}
		else if(m_flagDataRun <= 100) {				// 0:閒置 !=0:執行 >100:尚未完成 <=100:完成
			m_flagDataRun = 200;
			int i, j, nn;
			int lv = CGV.levelSelect/ CGameMain.m_cntGame;
			// Mode and level fix the seed, so the same level always generates the same puzzle.
			cRand.SetRandSeed(CGV.modeSelect*10000+lv);
			if(CGV.modeSelect==4) {
				wFinal = columnCount;
				hFinal = rowCount;
			}
			else {
				// Mode 0 gives 5x5, mode 1 gives 5x7, mode 2 gives 7x7 and mode 3 gives 7x9 (width
				// x height).
				wFinal = CGV.modeSelect/2*2+5;
				hFinal = (CGV.modeSelect+1)/2*2+5;
			}
			cFinal = 0;
			for(j = 0; j < rowCount; j++) {
				for(i = 0; i < columnCount; i++) {
					if(i<wFinal && j<hFinal) {
						aaData[j][i] = 0;
						if(i%2==0&&j%2==0) {
							if(j==0||j==hFinal-1) {
								if(i==0||i==wFinal-1)
									aaDataMax[j][i] = 6;
								else
									aaDataMax[j][i] = 9;
							}
							else {
								if(i==0||i==wFinal-1)
									aaDataMax[j][i] = 9;
								else
									aaDataMax[j][i] = 12;
							}
							aaPicBox[j][i].m_isShow = true;
						}
						else {
							aaPicBox[j][i].m_isShow = false;
							cFinal += 1;
						}
					}
					else {
						aaPicBox[j][i].m_isShow = false;
						aaData[j][i] = -2;
					}
				}
			}
			// Centres the board on the 7x9 area; for 5x5 the offset is (68+2, 136+82) = (70, 218).
			SetChildPos(cBox, (columnCount*space-wFinal*space)/2+2, (rowCount*space-hFinal*space)/2+2+80);

			// Retries until the count of nonzero edges lies between a quarter and three quarters
			// of cFinal and every node sum is above 0 and below its maximum.
			while(true) {
				nn = 0;
				for(j = 0; j < hFinal; j++) {
					for(i = 0; i < wFinal; i++) {
						if((i%2==0&&j%2==0)||(i%2==1&&j%2==1))
							continue;
						aaData[j][i] = cRand.Rand(4);
						if(aaData[j][i]>0)
							nn += 1;
					}
				}
				if(cFinal/4<=nn&&nn<=cFinal*3/4) {
					UpdateData();
					// Setting j to 100 leaves both loops and marks the layout as rejected.
					for(j = 0; j < hFinal&&j<100; j++) {
						for(i = 0; i < wFinal&&j<100; i++) {
							if(i%2==0&&j%2==0) {
								if(aaData[j][i]==0
									||aaData[j][i]>=aaDataMax[j][i])
									j=100;
							}
						}
					}
					if(j<100)
						break;
				}
			}
			// The whole grid, edges included, becomes the target, so help can later copy solution
			// edges from aaData0.
			CopyData(aaData0, aaData);
			for(j = 0; j < hFinal; j++) {
				for(i = 0; i < wFinal; i++) {
					aaTxtBox[j][i].SetInt(aaData0[j][i]);
				}
			}
			// Scrambles the edges so the player starts from a different layout than the solution.
			for(j = 0; j < hFinal; j++) {
				for(i = 0; i < wFinal; i++) {
					if((i%2==0&&j%2==0)||(i%2==1&&j%2==1))
						continue;
					aaData[j][i] = cRand.Rand(4);
				}
			}
			return false;
		}
		else {
			if(m_flagDataRun!=0)
				btnHelp.SetMaxHelp(CGV.modeSelect==4?cFinal/2:cFinal/3);
			btnHelp.SetStart();
			UpdateData();
			m_flagDataRun = 0;
			// Resets the undo history; SaveData then stores the start position as snapshot 0 with
			// btnPre flagged as at the oldest.
			nowSave = -1;
			anSelect[0] = -1;
			SaveData();
			flagHelp = -1;
			isNewData = false;
			return true;
		}
		// Reached only when m_flagDataRun is 0.
		super.SetData();		// 呼叫預設處理
		m_flagDataRun = 1;
		SetData0();
		CGameMain.modeWin = 17;
		return false;
	}

	/**
	 * 複製陣列
	 * @param aaData0 目的
	 * @param aaData 來源
	 */
	public void CopyBox(int aaData0[][], int aaData[][]) {
		for(int j = 0; j < 20; j++) {
			for(int i = 0; i < 21; i++) {
				aaData0[j][i] = aaData[j][i];
			}
		}
	}

	/**
	 * 複製陣列
	 * @param aaData0 目的
	 * @param aaData 來源
	 */
	public void CopyData(int aaData0[][], int aaData[][]) {
		for(int j = 0; j < rowCount; j++) {
			for(int i = 0; i < columnCount; i++) {
				aaData0[j][i] = aaData[j][i];
			}
		}
	}
	/**
	 * 儲存盤面到倒退用陣列
	 */
	public void SaveData() {
		isNewData = false;
		nowSave += 1;
		// Keeps at most 1000 snapshots: after save number 1004, minSave is 5 and slot 4 has
		// replaced snapshot 4.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		int n = nowSave%1000;
		CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}

	public void LoadData(int n) {
		// Undo never goes past the oldest kept snapshot; setting nowSave here makes the next
		// SaveData overwrite the newer ones.
		if(n<minSave) n = minSave;
		nowSave = n;
		n %= 1000;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * 更新盤面資料
	 */
	public boolean UpdateData() {
		int j, i, n;
		// Node cells must be zeroed first because the sums below accumulate with +=.
		for(j = 0; j < hFinal; j++) {
			for(i = 0; i < wFinal; i++) {
				if(i%2==0&&j%2==0)
					aaData[j][i] = 0;
			}
		}
		for(j = 0; j < hFinal; j++) {
			for(i = 0; i < wFinal; i++) {
				if((i%2==0&&j%2==0)
					||aaData[j][i]==0
					||(i%2==1&&j%2==1))
					continue;
				// A horizontal edge (odd column) adds to the nodes left and right, a vertical one
				// to the nodes above and below; odd board sizes keep these neighbours inside the
				// arrays.
				if(i%2==1) {
					aaData[j][i-1] += aaData[j][i];
					aaData[j][i+1] += aaData[j][i];
				}
				else {
					aaData[j-1][i] += aaData[j][i];
					aaData[j+1][i] += aaData[j][i];
				}
			}
		}
		n = 0;
		for(j = 0; j < hFinal; j++) {
			for(i = 0; i < wFinal; i++) {
				// n jumps to 100 at the first node that differs from the target, while the loop
				// still refreshes every node's picture.
				if(n<100&&i%2==0&&j%2==0
					&&aaData0[j][i] != aaData[j][i])
					n = 100;
				if(i%2==0&&j%2==0)
					aaPicBox[j][i].m_bmpArea = aaData0[j][i] != aaData[j][i] ? aBmpMain[0] : aBmpMain[1];
			}
		}
		// True means solved, which is never reported while help is showing.
		return flagHelp<0&&n<100;
	}

	/**
	 * 更新主要工作目標
	 */
	public void UpdateFlag() {
		if(m_flagMain != m_flagNext) {		// 如果在改變工作目標
			m_flagMain = m_flagNext;		// 更換目標

			switch(m_flagMain) {
			case 0:
				break;
			case 1:
				// m_timeFlag is the duration Timer waits for in each state before it moves on.
				m_timeFlag = 100;
				break;

			case 100:
				m_timeFlag = 10000000;
				btnHelp.btnHelp.SetFlag(0);
				break;

			case 200:
				m_timeFlag = 333;
				break;

			case 10000:
				m_timeFlag = 100;
				// Solved state: hands the outer game a 9999 state and flags the help button with
				// 2.
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * 根據時間碼做相關處理
	 */
	public void Timer() {
		int i;
		if(m_flagMain == m_flagNext) {		// 工作中
			i = m_ctimeFlag.Get();
			if(i == m_timeFlag) {			// 如果工作時間到
				// Moves on when the state's time is reached: 1 and 200 go to play state 100, and
				// 10000 goes to 10001.
				switch(m_flagMain) {
				case 0:
					break;
				case 1:
					m_flagNext = 100;
					break;

				case 200:
					m_flagNext = 100;
					UpdateData();
					break;

				case 10000:
					m_flagNext = 10001;
					break;
				}
			}
		}
	}

	/**
	 * 提示
	 */
	public void SetHelp0() {
		// Help mode 0 replaces every edge with a random count and restarts a 500 timer, and
		// OnPaint repeats this each time the timer runs out.
		ctimeHelp0.Set(0, 500);
		for(int j = 0; j < hFinal; j++) {
			for(int i = 0; i < wFinal; i++) {
				if((i%2!=0||j%2!=0)&&(i%2!=1||j%2!=1))
					aaData[j][i] = CGV.Rand(4);
			}
		}
		UpdateData();
	}

	/**
	 * 畫面更新
	 * @param pt
	 */
	@Override
	public void OnPaint(Point pt) {
		if(flagHelp==0
			&&ctimeHelp0.Get()==ctimeHelp0.GetSetTime()) {
			SetHelp0();
		}

		Timer();							// 時間事件
		UpdateFlag();						// 更新主要工作目標
		super.OnPaint(pt);					// 呼叫繪圖物件處理

	}

	/**
	 * 訊息
	 * @param ptDown
	 * @param message
	 * @param value1
	 * @param value2
	 */
	@Override
	public void OnMessage(Point ptDown, int message, int value1, int value2) {
		if(this.m_flagMain > 0) {
			super.OnMessage(ptDown, message, value1, value2);
			// Message -1 ends help and puts back the board saved in aaData2.
			if(flagHelp>=0&&message==-1) {
				flagHelp = -1;
				CopyData(aaData, aaData2);
				UpdateData();
			}
			if(flagHelp<0&&btnHelp.isShowHelp) {
				flagHelp = btnHelp.m_nowHelp;
				{
					// Backs up the player's board before help overwrites it.
					CopyData(aaData2, aaData);
					if(flagHelp!=0) {
						int i, j, n = 0;
						// Shows the target value of the first flagHelp edge cells in scan
						// order and clears the rest.
						for(j = 0; j < hFinal; j++) {
							for(i = 0; i < wFinal; i++) {
								if((i%2!=0||j%2!=0)&&(i%2!=1||j%2!=1)) {
									if(n<flagHelp) {
										aaData[j][i] = aaData0[j][i];
										n += 1;
									}
									else
										aaData[j][i] = 0;
								}
							}
						}
						UpdateData();
					}
					else
						SetHelp0();
				}
			}
			// Undo steps back one snapshot and forces the play state at once.
			if(CGV.IsMouseDown(btnPre)) {
				this.SetData0();
				LoadData(nowSave-1);
				anSelect[0] = -1;
				m_flagMain = 100;
				m_flagNext = 100;
				CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag(0);
				UpdateData();
			}
			else if(flagHelp>=0) {

			}
			else if(m_flagMain==100) {
				if(message==0x02||message==0x01) {
					// Converts the touch point to board coordinates by changing the passed Point
					// itself.
					ptDown.x -= cBox.m_ptPos.x;
					ptDown.y -= cBox.m_ptPos.y;
					for(int j = 0; j < hFinal; j++) {
						for(int i = 0; i < wFinal; i++) {
							// Hit test on a space-sized square offset by 2 pixels, skipping node
							// cells.
							if((j%2==0&&i%2==0)||!CGV.IsInRect2(ptDown.x, ptDown.y, aaPicBox[j][i].m_ptPos.x -2, aaPicBox[j][i].m_ptPos.y -2, space, space))
								continue;

							// Unused cells and the edge already changed in this touch stop the
							// search without a change, so dragging over one edge counts once.
							if((i%2==1&&j%2==1)||(i==anSelect[0]&&j==anSelect[1])) {
								j = rowCount;		// 結束搜尋
								break;
							}
							isNewData = true;
							anSelect[0] = i;
							anSelect[1] = j;
							// Cycles the edge count 0, 1, 2, 3, 0.
							aaData[j][i] = aaData[j][i]+1 > 3 ? 0 : aaData[j][i]+1;
							if(UpdateData()) {
								SaveData();
								m_flagNext = 10000;
							}
							j = rowCount;			// 結束搜尋
							break;
						}
					}
				}
				else if(message==-1&&anSelect[0]>=0) {
					anSelect[0] = -1;
					if(isNewData) {
						SaveData();
					}
					if(UpdateData()) {
						m_flagNext = 10000;
					}
				}
			}
		}
	}

	class CGameBox extends CUiBase {
		Point ptTmp = new Point();
		Paint pnt = new Paint();
		public CGameBox() {}
		@Override
		public void OnPaint(Point pt) {
			int n2 = 10, n, i, j;
			// ptTmp is the centre of cell (0, 0) on screen; each line runs between the centres of
			// the two nodes beside its edge.
			ptTmp.set(pt.x + m_ptPos.x + space/2, pt.y + m_ptPos.y + space/2);
			// In help only the first flagHelp edges are drawn, pale red for 0 and dark green
			// otherwise; a 0 edge is drawn as a single line.
			if(flagHelp>0) {
				n = 0;
				for(j = 0; j < hFinal; j++) {
					for(i = 0; i < wFinal; i++) {
						if((i%2!=0||j%2!=0)&&(i%2!=1||j%2!=1)) {
							if(n<flagHelp) {
								n += 1;
								pnt.reset();
								pnt.setColor(aaData[j][i]==0?0xFFFFC0C0:0xFF004000);
								pnt.setStrokeWidth(5);
								if(i%2==1) {
									// One line for a count of 1 or less, two at 5 pixels either
									// side for 2, and three spaced n2 apart for 3.
									if(aaData[j][i]<=1)
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j, ptTmp.x+space*(i+1), ptTmp.y + space*j, pnt);
									else if(aaData[j][i]==2) {
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j-5, ptTmp.x+space*(i+1), ptTmp.y + space*j-5, pnt);
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j+5, ptTmp.x+space*(i+1), ptTmp.y + space*j+5, pnt);
									}
									else {
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j-n2, ptTmp.x+space*(i+1), ptTmp.y + space*j-n2, pnt);
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j, ptTmp.x+space*(i+1), ptTmp.y + space*j, pnt);
										CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j+n2, ptTmp.x+space*(i+1), ptTmp.y + space*j+n2, pnt);
									}
								}
								else {
									if(aaData[j][i]<=1)
										CGV.cv.drawLine(ptTmp.x+space*i, ptTmp.y + space*(j-1), ptTmp.x+space*i, ptTmp.y + space*(j+1), pnt);
									else if(aaData[j][i]==2) {
										CGV.cv.drawLine(ptTmp.x+space*i-5, ptTmp.y + space*(j-1), ptTmp.x+space*i-5, ptTmp.y + space*(j+1), pnt);
										CGV.cv.drawLine(ptTmp.x+space*i+5, ptTmp.y + space*(j-1), ptTmp.x+space*i+5, ptTmp.y + space*(j+1), pnt);
									}
									else {
										CGV.cv.drawLine(ptTmp.x+space*i-n2, ptTmp.y + space*(j-1), ptTmp.x+space*i-n2, ptTmp.y + space*(j+1), pnt);
										CGV.cv.drawLine(ptTmp.x+space*i, ptTmp.y + space*(j-1), ptTmp.x+space*i, ptTmp.y + space*(j+1), pnt);
										CGV.cv.drawLine(ptTmp.x+space*i+n2, ptTmp.y + space*(j-1), ptTmp.x+space*i+n2, ptTmp.y + space*(j+1), pnt);
									}
								}
							}
						}
					}
				}
			}
			else {
				for(j = 0; j < hFinal; j++) {
					for(i = 0; i < wFinal; i++) {
						// Outside help each nonzero edge is drawn in black.
						if((i%2!=0||j%2!=0)&&(aaData[j][i]!=0)&&(i%2!=1||j%2!=1)) {
							pnt.reset();
							pnt.setColor(0xFF000000);
							pnt.setStrokeWidth(5);
							if(i%2==1) {
								if(aaData[j][i]<=1)
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j, ptTmp.x+space*(i+1), ptTmp.y + space*j, pnt);
								else if(aaData[j][i]==2) {
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j-5, ptTmp.x+space*(i+1), ptTmp.y + space*j-5, pnt);
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j+5, ptTmp.x+space*(i+1), ptTmp.y + space*j+5, pnt);
								}
								else {
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j-n2, ptTmp.x+space*(i+1), ptTmp.y + space*j-n2, pnt);
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j, ptTmp.x+space*(i+1), ptTmp.y + space*j, pnt);
									CGV.cv.drawLine(ptTmp.x+space*(i-1), ptTmp.y + space*j+n2, ptTmp.x+space*(i+1), ptTmp.y + space*j+n2, pnt);
								}
							}
							else {
								if(aaData[j][i]<=1)
									CGV.cv.drawLine(ptTmp.x+space*i, ptTmp.y + space*(j-1), ptTmp.x+space*i, ptTmp.y + space*(j+1), pnt);
								else if(aaData[j][i]==2) {
									CGV.cv.drawLine(ptTmp.x+space*i-5, ptTmp.y + space*(j-1), ptTmp.x+space*i-5, ptTmp.y + space*(j+1), pnt);
									CGV.cv.drawLine(ptTmp.x+space*i+5, ptTmp.y + space*(j-1), ptTmp.x+space*i+5, ptTmp.y + space*(j+1), pnt);
								}
								else {
									CGV.cv.drawLine(ptTmp.x+space*i-n2, ptTmp.y + space*(j-1), ptTmp.x+space*i-n2, ptTmp.y + space*(j+1), pnt);
									CGV.cv.drawLine(ptTmp.x+space*i, ptTmp.y + space*(j-1), ptTmp.x+space*i, ptTmp.y + space*(j+1), pnt);
									CGV.cv.drawLine(ptTmp.x+space*i+n2, ptTmp.y + space*(j-1), ptTmp.x+space*i+n2, ptTmp.y + space*(j+1), pnt);
								}
							}
						}
					}
				}
			}
			// Node pictures and their numbers are drawn after the lines.
			super.OnPaint(pt);
		}
	}
}
