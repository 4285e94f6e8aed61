/*
 * Runs one puzzle level on a 4-column, 5-row board whose cells hold indices into m_cData.aaBox, or
 * -1 for an empty cell. In each box row, column 6 gives the box's kind, columns 2 to 5 its
 * up/left/down/right links, and columns 7 and 8 its hit and active flags. SetData builds a level
 * over three calls. OnMessage lets the player drag kind-0 boxes into swaps, or tap a kind-2 box to
 * start a chain of explosions along the links. OnPaint drives the state machine through Timer and
 * then UpdateFlag, and UpdateData redraws the board from aaData after each change. A 100-entry
 * snapshot ring backs the undo button, and the hint button swaps in a partial solution or a
 * shuffled preview.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain043 extends CGameMainBase
{
	CGameData043 m_cData = new CGameData043();

	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp = new CGameHelp();

	/**
	 * The board is MX columns by MY rows, and every board array is indexed [y][x].
	 */
	int MX = 4, MY = 5;
	/**
	 * Decorative backdrop of 11 rows by 9 columns, with its own images in the first and last
	 * column.
	 */
	CUiPic[][] m_aaPicBack0 = new CUiPic[11][9];
	CUiPic[][] m_aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] m_aaPicPlum = new CUiPic[MY][MX];
	CUiPic[][] m_aaPicPlum2 = new CUiPic[MY][MX];
	
	int[][] aaData = new int[MY][MX];
	/**
	 * Backup of aaData, taken when a drag starts or the hint view opens; drag previews and closing
	 * the hint both restore from it.
	 */
	int[][] aaData2 = new int[MY][MX];
	/**
	 * Shuffled starting layout produced during level generation.
	 */
	int[][] aaData0 = new int[MY][MX];

	/**
	 * Undo ring: snapshot number s lives in slot s%100, minSave is the oldest number still held
	 * and nowSave the current one.
	 */
	int aaaSave[][][] = new int[100][MY][MX];
	int minSave, nowSave;

	int m_cntLine = 0;

	/**
	 * Slots 1 to 3 hold plum images by box kind, 4 to 6 cell backgrounds, 7 the failure flash and
	 * 11 to 15 the link arrows; slot 10 stays null, so a box with no links shows no arrow.
	 */
	Bitmap[] aBmpMain = new Bitmap[20];
	CUiPic[] aPicSelect = new CUiPic[3];
	CUiEffect[] aEffFocus = new CUiEffect[2];
	CUiEffect[] aEffMain = new CUiEffect[100];
	Bitmap bmpSquare;

	// up, left, down, right connections, arrow image index, rotation
	int[][] shapeTable =
	{
		{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 1, 0}, {0, 1, 0, 0, 1, -90},
		{0, 0, 1, 0, 1, 180}, {0, 0, 0, 1, 1, 90}, {1, 0, 1, 0, 2, 0}, {0, 1, 0, 1, 2, 90}, {1, 1, 0, 0,  3, 0}, {0, 1, 1, 0, 3, -90}, 
		{0, 0, 1, 1, 3, 180}, {1, 0, 0, 1, 3, 90}, {1, 1, 1, 0, 4, 0}, {0, 1, 1, 1, 4, -90}, {1, 0, 1, 1, 4, 180}, {1, 1, 0, 1, 4, 90}, 
		{1, 1, 1, 1, 5, 0}, 
	};

	/**
	 * Set once a chain reaction has played, so that undo restores the snapshot taken before it
	 * instead of stepping back a move.
	 */
	boolean isEffectShow = false;
	int m_timePlayPre = -1;
	
	public CGameMain043()
	{
		m_picBack.SetBmp(R.drawable.back015);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_005);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_004);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g043_000);
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g043_003);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g043_004);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.square_red);

		aBmpMain[10] = null;
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.arrow1000);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.arrow2400);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.arrow2000);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.arrow3100);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.arrow4000);

		// Backdrop cell (j,i) sits at (i*60-30, j*60+57), so the first column starts 30 pixels
		// left of the edge.
		for(int j=0; j<11; j++){
			for(int i=0; i<=8; i++){
				if(i == 0){
					m_aaPicBack0[j][i] = new CUiPic(R.drawable.g043_001);
				}
				else if(i == 8){
					m_aaPicBack0[j][i] = new CUiPic(R.drawable.g043_002);
				}
				else{
					m_aaPicBack0[j][i] =  new CUiPic(R.drawable.g028_000);
				}
				Add(m_aaPicBack0[j][i], i*60-30, j*60+57);
			}
		}

		// Each cell stacks three pictures: the background at (i*120, j*120+87), the plum added
		// inside it at offset (30,30), and the arrow added onto the plum.
		for(int j=0; j<MY; j++){
			for(int i=0; i<MX; i++){
				m_aaPicBack[j][i] = new CUiPic(R.drawable.g043_000);
				Add(m_aaPicBack[j][i], i*120, j*120+87);

				m_aaPicPlum[j][i] = new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicPlum[j][i], 30, 30);

				m_aaPicPlum2[j][i] = new CUiPic(-1);
				m_aaPicPlum[j][i].Add(m_aaPicPlum2[j][i], 0, 0);
			}
		}

		// Pool of 100 effects reused by every explosion wave and by the failure flash, handed out
		// in order from index 0 each time.
		for(int j=0; j<aEffMain.length; j++){
			aEffMain[j] = new CUiEffect();
			Add(aEffMain[j], 0, 0);
		}

		for(int j=0; j<2; j++){
			aEffFocus[j] = new CUiEffect();
			Add(aEffFocus[j], 0, 0);
		}
		// Frame 0 marks the drag origin and frame 1 the current drop target.
		aEffFocus[0].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -10,-10,-10,-10,
				255, 255, 0, 0,2, 2, 2, 2);
		aEffFocus[1].SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -10,-10,-10,-10,
				255, 255, 0, 0,2, 2, 2, 2);

		// Floating copy of the dragged box; its two children take the plum and arrow images at the
		// same (30,30) offset used on the board.
		for(int j=0; j<3; j++){
			aPicSelect[j] = new CUiPic(-1);
		}
		Add(aPicSelect[0], 0, 0);
		aPicSelect[0].Add(aPicSelect[1], 30, 30);
		aPicSelect[0].Add(aPicSelect[2], 30, 30);


		bmpSquare = ImageHW.GetBmp(R.drawable.square_flah);

		Add(m_cTitle, 89, 0);
		Add(btnPre, 392, 0);

		Add(btnHelp, 2, 0);
	}

	/**
	 * Clears drag feedback by hiding the focus frames, the floating copy and every effect, and by
	 * restoring full opacity to all cell pictures, so stale dimming never carries into the next
	 * step.
	 */
	public void SetData0()
	{
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		aPicSelect[0].m_isShow = false;

		for(int j=0; j<aEffMain.length; j++){
			aEffMain[j].m_isShow = false;
		}

		for(int j=0; j<MY; j++){
			for(int i=0; i<MX; i++){
				m_aaPicBack[j][i].m_alpha = 255;
				m_aaPicPlum[j][i].m_alpha = 255;
				m_aaPicPlum2[j][i].m_alpha = 255;
			}
		}
	}

	/**
	 * Swaps two cells of aa given as (x,y) pairs; a cell swapped with itself leaves aa unchanged.
	 */
	public void ChangeData(int aa[][], int xa, int ya, int xb, int yb)
	{
		int t;
		t = aa[ya][xa];
		aa[ya][xa] = aa[yb][xb];
		aa[yb][xb] = t;
	}

	@Override
	public boolean SetData()
	{
		// Level setup takes three calls. The first runs the base setup and returns false. The
		// second generates and shuffles the level and sets the flag to 200. The third sees a value
		// above 100, installs the layout and returns true.
		if(m_flagDataRun == 0){
			super.SetData();
			m_flagDataRun = 1;
			SetData0();
		}
		else if(m_flagDataRun > 100){
			//数値の設定
			btnHelp.SetMaxHelp(CGV.modeSelect==4?(m_cData.cntBox-(CGV.modeSelect+2))/2-1:(m_cData.cntBox-(CGV.modeSelect+2))/2);

			//遊び方の設定
			btnHelp.SetStart();

			// The board starts from the shuffled layout and undo history restarts: nowSave -1
			// makes SaveData store snapshot 0 as the oldest.
			m_cData.CopyData(aaData, aaData0);
			UpdateData();
			nowSave = -1;
			anSelect[0] = -1;
			SaveData();
			m_flagDataRun = 0;
			m_isShowHelp = false;

			return true;
		}
		else{
			m_flagDataRun = 200;
			// The seed depends only on the mode and lv, so the same selection gives the same seed.
			int lv = CGV.levelSelect/CGameMain.m_cntGame;
			//ランダムの初期化
			m_cData.SetRandSeed(CGV.modeSelect*10000+lv);
			//直線の数を決定
			m_cntLine = CGV.modeSelect+1;
			if(CGV.modeSelect == 4) m_cntLine = 4;
			//配置を得る
			m_cData.GetData(CGV.modeSelect+1);

			//配置が同じなため一部を入れ替える
			m_cData.CopyData(aaData0, m_cData.aaData);

			// Makes one random swap attempt per cell. An attempt is skipped if it pairs a cell
			// with itself, swaps equal contents or touches a fixed box (kind above 0), so fixed
			// boxes keep their place.
			for(int j=0; j<MY; j++){
				for(int i=0; i<MX; i++){
					int x = m_cData.Rand(MX);
					int y = m_cData.Rand(MY);
					if(y == j && x == i) continue;
					//可能であれば
					if(aaData0[y][x] == aaData0[j][i]) continue;
					if(aaData0[y][x] >= 0 && m_cData.aaBox[aaData0[y][x]][6] > 0) continue;
					if(aaData0[j][i] >= 0 && m_cData.aaBox[aaData0[j][i]][6] > 0) continue;
					ChangeData(aaData0, i, j, x, y);
				}
			}
		}
		return false;
	}

	public void SaveData()
	{
		// Example: at nowSave 150, minSave becomes 51 and the snapshot goes to slot 50, replacing
		// snapshot 50. The button flag is 2 only when no older snapshot remains.
		nowSave++;
		if(nowSave == 0){
			minSave = 0;
		}
		else{
			minSave = Math.max(minSave, nowSave - 99);
		}
		int n = nowSave%100;
		m_cData.CopyData(aaaSave[n], aaData);
		btnPre.SetFlag(nowSave == minSave?2:0);
	}

	public void LoadData(int n)
	{
		// Requests older than minSave are clamped, so repeated undo stops at the oldest snapshot
		// held.
		if(n < minSave) n = minSave;
		nowSave = n;
		n = n%100;
		m_cData.CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave == minSave?2:0);
	}

	/**
	 * Passes only when no kind-0 box remains and every kind-1 box has its hit flag set; empty
	 * cells and other kinds are ignored.
	 */
	public boolean CheckData()
	{
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				if(aaData[y][x] < 0) continue;
				if(m_cData.aaBox[aaData[y][x]][6] == 0){
					return false;
				}
				else if(m_cData.aaBox[aaData[y][x]][6] == 1 && m_cData.aaBox[aaData[y][x]][7] == 0){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns CheckData's result for the current board, then redraws; cells holding a box of
	 * negative kind keep their pictures as they were.
	 */
	public boolean UpdateData()
	{
		boolean r = CheckData();
		for(int y=0; y<MY; y++){
			for(int x=0; x<MX; x++){
				if(aaData[y][x] < 0){
					m_aaPicBack[y][x].m_isShow = false;
					continue;
				}
				int j = aaData[y][x];

				if(m_cData.aaBox[j][6] < 0){
					continue;
				}
				m_aaPicBack[y][x].m_isShow = true;
				if(m_cData.aaBox[j][6] == 2){
					m_aaPicPlum[y][x].m_bmpArea = aBmpMain[3];
					m_aaPicBack[y][x].m_bmpArea = aBmpMain[4];
				}
				else if(m_cData.aaBox[j][6] == 1){
					m_aaPicPlum[y][x].m_bmpArea = aBmpMain[1];
					m_aaPicBack[y][x].m_bmpArea = aBmpMain[6];
				}
				else{
					m_aaPicPlum[y][x].m_bmpArea = aBmpMain[2];
					m_aaPicBack[y][x].m_bmpArea = aBmpMain[5];
				}
				int k = 0;
				// k reaches 4 only when all four link flags match a row. For example, links
				// 1,0,1,0 match row {1,0,1,0,2,0}, giving aBmpMain[12] at rotation 0. If no row
				// matches, the previous arrow stays.
				for(int i=0; i<shapeTable.length; i++){
					for(k=0; k<4; k++){
						if(m_cData.aaBox[j][k+2] != shapeTable[i][k]){
							break;
						}
					}
					if(k >= 4){
						m_aaPicPlum2[y][x].m_bmpArea = aBmpMain[10+shapeTable[i][4]];
						m_aaPicPlum2[y][x].rotation = shapeTable[i][5];
						break;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Applies a pending state change once, setting that state's duration and restarting
	 * m_ctimeFlag with it. State 100 is play, 1000 one explosion wave, 10000 cleared and 20000
	 * failed; the last two also pass 9999 or 19999 to CGameMain.
	 */
	public void UpdateFlag()
	{
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 1000:
				{
					int d0 = 500;
					int d1 = 0;
					int d = 0;
					isEffectShow = true;
					btnPre.SetFlag(0);
					btnHelp.btnHelp.SetFlag(2);
					SetData0();
					//四角画面破壊
					for(int y=0; y<MY; y++){
						for(int x=0; x<MX; x++){
							if(aaData[y][x] < 0) continue;
							int n = aaData[y][x];
							if(m_cData.aaBox[n][7] != 1 || m_cData.aaBox[n][8] != 1){
								continue;
							}
							// Kind-1 boxes are never removed; when hit they only switch to the hit
							// plum image.
							if(m_cData.aaBox[n][6] != 1){
								aaData[y][x] = -1;
								m_cData.aaBox[n][7] = 0;
								m_aaPicBack[y][x].m_isShow = false;
								//爆発
								aEffMain[d++].SetMove2(3, 0, d0, m_aaPicBack[y][x].m_bmpArea,
										m_aaPicBack[y][x].m_ptPos.x, m_aaPicBack[y][x].m_ptPos.y,
										m_aaPicBack[y][x].m_ptPos.x, m_aaPicBack[y][x].m_ptPos.y,
										255, 0, 0, 0, 1, 1, 1, 1);
								// Each link names a neighbour in that direction, and links
								// pointing off the board are skipped. A spark moves from the plum
								// 60 pixels, half a 120-pixel cell, toward the neighbour.
								for(int f=0; f<4; f++){
									int x2 = x;
									int y2 = y;
									if(m_cData.aaBox[n][f+2] == 1){
										switch(f){
										case 0: y2--; break;
										case 1: x2--; break;
										case 2: y2++; break;
										case 3: x2++; break;
										}
										if(x2 < 0 || y2 < 0 || x2 >= MX || y2 >= MY) continue;
										// d1 becomes 500 once any link reaches a board cell, so
										// the wave lasts d0+d1 = 1000, or 500 if no link reached
										// one.
										if(d1 == 0) d1 = 500;
										aEffMain[d++].SetMove2(3, 0, d0, aBmpMain[3],
												m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
												m_aaPicBack[y][x].m_ptPos.x+30+(x2-x)*60, m_aaPicBack[y][x].m_ptPos.y+30+(y2-y)*60,
												255, 255, 0, 0, 1, 1, 1, 1);
										aEffMain[d++].SetMove2(0, d0, d1, aBmpMain[3],
												m_aaPicBack[y][x].m_ptPos.x+30+(x2-x)*60, m_aaPicBack[y][x].m_ptPos.y+30+(y2-y)*60,
												m_aaPicBack[y][x].m_ptPos.x+30+(x2-x)*60, m_aaPicBack[y][x].m_ptPos.y+30+(y2-y)*60,
												255, 0, 0, 0, 1, 1, 1, 1);
										if(aaData[y2][x2] >= 0){
											//爆発
											aEffMain[d++].SetMove2(2, d0, d1, aBmpMain[3],
													m_aaPicBack[y2][x2].m_ptPos.x+30, m_aaPicBack[y2][x2].m_ptPos.y+30,
													m_aaPicBack[y2][x2].m_ptPos.x+30, m_aaPicBack[y2][x2].m_ptPos.y+30,
													0, 255, 0, 0, 1, 1, 1, 1);
											if(m_cData.aaBox[aaData[y2][x2]][6] == 0){
												//プラムを落とす
												aEffMain[d++].SetMove2(2, d0, d1, m_aaPicPlum2[y2][x2].m_bmpArea,
														m_aaPicBack[y2][x2].m_ptPos.x+30, m_aaPicBack[y2][x2].m_ptPos.y+30,
														m_aaPicBack[y2][x2].m_ptPos.x+30, m_aaPicBack[y2][x2].m_ptPos.y+30,
														0, 255, m_aaPicPlum2[y2][x2].rotation, m_aaPicPlum2[y2][x2].rotation, 1, 1, 1, 1);
											}
											// Marks the neighbour as hit, kind-1 boxes included,
											// which is the flag CheckData needs them to have.
											m_cData.aaBox[aaData[y2][x2]][7] = 1;
										}
									}
								}
								aEffMain[d++].SetMove2(3, 0, d0, aBmpMain[3],
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										255, 0, 0, 0, 1, 1, 1, 1);
								//プラムを削除
								aEffMain[d++].SetMove2(3, 0, d0, m_aaPicPlum2[y][x].m_bmpArea,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										255, 0, m_aaPicPlum2[y][x].rotation, m_aaPicPlum2[y][x].rotation, 1, 1, 1, 1);
							}
							else{
								m_aaPicPlum[y][x].m_bmpArea = aBmpMain[3];
							}
						}
					}
					// Copies hit into active for the boxes still on the board, arming the ones hit
					// during this wave.
					for(int y=0; y<MY; y++){
						for(int x=0; x<MX; x++){
							if(aaData[y][x] < 0) continue;
							int n = aaData[y][x];
							m_cData.aaBox[n][8] = m_cData.aaBox[n][7];
						}
					}
					m_timeFlag = d0+d1;
					break;
				}
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			case 20000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				//四角画面点滅
				{
					// Flashes every box that blocks the clear, using the same two tests as
					// CheckData.
					int d = 0;
					for(int y=0; y<MY; y++){
						for(int x=0; x<MX; x++){
							if(aaData[y][x] < 0) continue;
							int n = aaData[y][x];
							if(m_cData.aaBox[n][6] == 0){
								aEffMain[d++].SetFlash(1, 0, 800000000, aBmpMain[7], 400000.0F,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										0, 255, 0, 0, 1, 1, 1, 1);
							}
							else if(m_cData.aaBox[n][6] == 1 && m_cData.aaBox[n][7] == 0){
								aEffMain[d++].SetFlash(1, 0, 800000000, aBmpMain[7], 400000.0F,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										m_aaPicBack[y][x].m_ptPos.x+30, m_aaPicBack[y][x].m_ptPos.y+30,
										0, 255, 0, 0, 1, 1, 1, 1);
							}
						}
					}
				}
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Acts only when no state change is pending and the state timer reads its full duration.
	 */
	public void Timer()
	{
		if(m_flagMain != m_flagNext) return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag){
			switch(m_flagMain){
			case 1:
				m_flagNext = 100;
				break;
			case 1000:
				//クリアチェック
				if(CheckData()){
					m_flagNext = 10000;
				}
				else{
					m_flagNext = 20000;
					// If a kind-0 box was hit but has not exploded yet, the chain continues.
					// m_flagMain is set to 999 so that UpdateFlag sees a change and re-enters
					// state 1000; otherwise the failure state follows.
					for(int y=0; y<MY; y++){
						for(int x=0; x<MX; x++){
							if(aaData[y][x] < 0) continue;
							int n = aaData[y][x];
							if(m_cData.aaBox[n][6] == 0 && m_cData.aaBox[n][7] == 1){
								m_flagMain = 999;
								m_flagNext = 1000;
								// Setting y = MY before the break leaves both loops.
								y = MY;
								break;
							}
						}
					}
				}
				break;
			case 10000:
				m_flagNext = 10001;
				break;
			}
		}
	}

	//ヒントの見せる
	int cntShowHelp;
	/**
	 * Shuffles the live board by the same rules as level generation, leaving fixed boxes in place;
	 * used as the hint preview at hint level 0.
	 */
	public void SetShowHelp0()
	{
		for(int j=0; j<MY; j++){
			for(int i=0; i<MX; i++){
				int x = m_cData.Rand(MX);
				int y = m_cData.Rand(MY);
				if(y == j && x == i) continue;
				//可能であれば
				if(aaData[y][x] == aaData[j][i]) continue;
				if(aaData[y][x] >= 0 && m_cData.aaBox[aaData[y][x]][6] > 0) continue;
				if(aaData[j][i] >= 0 && m_cData.aaBox[aaData[j][i]][6] > 0) continue;
				ChangeData(aaData, i, j, x, y);
			}
		}
	}

	CTimeHW ctimeHelp0 = new CTimeHW();
	boolean m_isShowHelp = false;
	/**
	 * Syncs with the hint button and drops any drag in progress. Opening saves the board in
	 * aaData2. At hint level n it shows every box of kind above 0 at its solved cell (columns 0
	 * and 1), plus the first n kind-0 boxes in aaBox order. Level 0 instead starts ctimeHelp0 and
	 * shows a shuffle. Closing restores aaData2.
	 */
	public void SetHelp()
	{
		m_isShowHelp = btnHelp.isShowHelp;
		SetData0();
		anSelect[0] = -1;
		cntShowHelp = btnHelp.m_nowHelp;

		if(btnHelp.isShowHelp){
			m_cData.CopyData(aaData2, aaData);
			if(btnHelp.m_nowHelp != 0){
				int j, i, n;
				//クリアデータの設定
				for(j=0; j<MY; j++){
					for(i=0; i<MX; i++){
						aaData[j][i] = -1;
					}
				}
				n = 0;
				for(i=0; i<m_cData.aaBox.length; i++){
					// Boxes of negative kind are never placed in the hint layout.
					if(m_cData.aaBox[i][6] < 0) continue;
					if(m_cData.aaBox[i][6] == 0){
						if(n < btnHelp.m_nowHelp){
							n++;
							aaData[m_cData.aaBox[i][1]][m_cData.aaBox[i][0]] = i;
						}
					}
					else{
						aaData[m_cData.aaBox[i][1]][m_cData.aaBox[i][0]] = i;
					}
				}
			}
			else{
				ctimeHelp0.Set(2, 500);
				//ヒントの見せる
				SetShowHelp0();
			}
		}
		else{
			m_cData.CopyData(aaData, aaData2);
		}
		UpdateData();
	}

	int[] anSelect = new int[4];
	/**
	 * Each frame catches hint toggles, reshuffles the level-0 preview when its timer is reached,
	 * and places the focus frames and floating copy. It then runs Timer before UpdateFlag, so a
	 * state change requested by Timer is applied in the same frame.
	 */
	@Override
	public void OnPaint(Point pt)
	{
		if(m_isShowHelp != btnHelp.isShowHelp){
			SetHelp();
		}
		if(m_isShowHelp && cntShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
			//ヒントの見せる
			SetShowHelp0();
			UpdateData();
		}
		if(anSelect[0] >= 0){
			aEffFocus[0].m_isShow = true;
			// The target frame is hidden while the target is still the origin.
			if(anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3]){
				aEffFocus[1].m_isShow = false;
			}
			else{
				aEffFocus[1].m_isShow = true;
			}
			aEffFocus[0].m_ptPos.set(
					m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x,
					m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(
					m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x,
					m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
			// The floating copy follows the finger, keeping the grab offset recorded when the box
			// was picked.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else{
			if(aEffFocus[0].m_isShow){
				aEffFocus[0].m_isShow = false;
				aEffFocus[1].m_isShow = false;
				aPicSelect[0].m_isShow = false;
			}
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	/**
	 * Finger offset from the picked cell's corner, used to project where the dragged box sits.
	 */
	Point ptDown = new Point();
	Point ptSpace= new Point();
	Point ptCheck = new Point();
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		// Input is handled only once the state is above 0. In the branches below, message 2 picks
		// a box, 1 moves it and -1 drops it.
		if(m_flagMain > 0){
			super.OnMessage(pt, message, p1, p2);
			// Undo cancels any drag, returns to play state 100 and sets the hint button's flag to
			// 0. After a chain reaction it reloads the snapshot taken before it; otherwise it
			// steps back one move.
			if(CGV.IsMouseDown(btnPre)){
				SetData0();
				if(isEffectShow){
					LoadData(nowSave);
				}
				else{
					LoadData(nowSave-1);
				}
				isEffectShow = false;
				UpdateData();
				anSelect[0] = -1;

				m_flagMain = 100;
				m_flagNext = 100;
                CGameMain.SetFlag100();
				btnHelp.btnHelp.SetFlag(0);
			}
			else if(m_isShowHelp != btnHelp.isShowHelp){
				SetHelp();
			}
			else if(m_flagMain == 100 && !btnHelp.isShowHelp){
				int x = -1;
				int y = -1;
				if(message == 2 && anSelect[0] < 0){
					int i, j;
					for(j=0; j<MY; j++){
						for(i=0; i<MX; i++){
							if(aaData[j][i] < 0) continue;
							if(CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 120, 120)){
								// A kind-0 box is picked for dragging. A kind-2 box starts the
								// chain instead: all kind-2 boxes get both flags and every other
								// box has them cleared, so only kind-2 boxes explode in the first
								// wave.
								if(m_cData.aaBox[aaData[j][i]][6] == 0){
									x = i;
									y = j;
									ptDown.set(CGV.msgPt.x-m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-m_aaPicBack[y][x].m_ptPos.y);
									j = MY; break;
								}
								else if(m_cData.aaBox[aaData[j][i]][6] == 2){
									m_flagNext = 1000;
									for(i=0; i<m_cData.aaBox.length; i++){
										if(m_cData.aaBox[i][6] == 2){
											m_cData.aaBox[i][7] = 1;
											m_cData.aaBox[i][8] = 1;
										}
										else{
											m_cData.aaBox[i][7] = 0;
											m_cData.aaBox[i][8] = 0;
										}
									}
									return;
								}
							}
						}
					}
				}
				else if(message == 1 && anSelect[0] >= 0){
					int i, j;
					// ptCheck is where the dragged box's corner would be. The point 30 pixels
					// inside it is tested against each cell that is empty or holds a kind-0 box.
					ptCheck.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);
					for(j=0; j<MY; j++){
						for(i=0; i<MX; i++){
							if(aaData[j][i] >= 0 && m_cData.aaBox[aaData[j][i]][6] > 0){
								continue;
							}
							if(CGV.IsInRect2(ptCheck.x+30, ptCheck.y+30, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 120, 120)){
								{
									x = i;
									y = j;
									j = MY; break;
								}
							}
						}
					}
				}
				if(x >= 0){
					// Starts a drag with origin and target at the picked cell, backs up the board
					// and dims the origin.
					if(message == 2){
						SetData0();
						anSelect[0] = x;
						anSelect[1] = y;
						anSelect[2] = x;
						anSelect[3] = y;
						m_cData.CopyData(aaData2, aaData);
						m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
						m_aaPicPlum[anSelect[1]][anSelect[0]].m_alpha = 128;
						m_aaPicPlum2[anSelect[1]][anSelect[0]].m_alpha = 128;
						aPicSelect[0].m_isShow = true;
						aPicSelect[0].m_bmpArea = m_aaPicBack[y][x].m_bmpArea;
						aPicSelect[1].m_bmpArea = m_aaPicPlum[y][x].m_bmpArea;
						aPicSelect[2].m_bmpArea = m_aaPicPlum2[y][x].m_bmpArea;
						aPicSelect[2].rotation = m_aaPicPlum2[y][x].rotation;
						ptSpace.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
					}
					else if(message == 1){
						// Same target as on the last move, so nothing needs redrawing.
						if(anSelect[2] == x && anSelect[3] == y) return;
						// Each move restarts from the backup, so only one swap, origin with
						// current target, is previewed at a time.
						m_cData.CopyData(aaData, aaData2);
						SetData0();
						anSelect[2] = x;
						anSelect[3] = y;
						m_aaPicBack[anSelect[1]][anSelect[0]].m_alpha = 128;
						m_aaPicPlum[anSelect[1]][anSelect[0]].m_alpha = 128;
						m_aaPicPlum2[anSelect[1]][anSelect[0]].m_alpha = 128;
						aPicSelect[0].m_isShow = true;
						
						if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]){
							m_aaPicBack[anSelect[3]][anSelect[2]].m_alpha = 128;
							m_aaPicPlum[anSelect[3]][anSelect[2]].m_alpha = 128;
							m_aaPicPlum2[anSelect[3]][anSelect[2]].m_alpha = 128;
							ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
						}
						UpdateData();
					}
				}

				// The drop commits. The swap is applied to the backup and saved as an undo step
				// only if the target differs from the origin.
				if(message == -1 && anSelect[0] >= 0){
					SetData0();
					m_cData.CopyData(aaData, aaData2);
					if(anSelect[0] != anSelect[2] || anSelect[3] != anSelect[1]){
						ChangeData(aaData, anSelect[0], anSelect[1], anSelect[2], anSelect[3]);
						SaveData();
					}
					UpdateData();
					anSelect[0] = -1;
				}
			}
		}
	}
}
