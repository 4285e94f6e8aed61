/*
 * Runs a 9×9 tilt puzzle screen. The player turns the board 90° either way or 180°, then blocks in
 * the 7×7 interior fall toward the bottom frame, and blocks that reach a gap in that frame are
 * removed. The level is won when no color-0 block remains and lost when a color-1 block would drop
 * out; if neither happens and no turn count is above zero, play stops. OnPaint drives a state
 * machine each frame: Timer picks m_flagNext when the current state's timer runs out, and
 * UpdateFlag enters that state. Boards are copied between the model m_cData and the arrays aaData,
 * aaData0 and aaData2, and each settled board goes into a 100-step undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain046 extends CGameMainBase {
	/**
	 * Board model: the screen calls its Turn, Down, GetData and CopyData and reads its aaData,
	 * aaData3, aCntTurn, aStep and cFinal.
	 */
	CGameData046 m_cData = new CGameData046();
	int MX = 9; // 横格数
	int MY = 9; // 竖格数
	/**
	 * Cell (i, j) has its top-left at (i*space - space/2, j*space - space/2) inside cTurn, e.g.
	 * cell (2, 1) at (90, 30).
	 */
	int space = 60; // 单格宽度

	/**
	 * Board view. In normal frames it draws its child plates and effects. During a turn it draws
	 * every cell itself through one rotated matrix, using the outer aaData, which still holds the
	 * pre-turn grid until the turn ends.
	 */
	class CGameTurn extends CUiBase {
		/**
		 * 0 = no turn, 1 = +90°, 2 = +180°, 3 = -90°, 4 = -180°.
		 */
		int flag = 0;// 动画播放效果
		Matrix mtx = new Matrix();

		/**
		 * Field initializers run in textual order, so aaPicBox, aaEffBox and aaEffBox2 (declared
		 * above cTurn) already exist when this runs. Plates for all 81 cells are added first, then
		 * the two effect layers of each cell.
		 */
		public CGameTurn() {
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaPicBox[j][i] = new CUiPic(R.drawable.g028_000);
					Add(aaPicBox[j][i], i * space - space / 2, j * space
							- space / 2);
				}
			}
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaEffBox[j][i] = new CUiEffect();
					Add(aaEffBox[j][i], i * space - space / 2, j * space
							- space / 2);
					aaEffBox2[j][i] = new CUiEffect();
					Add(aaEffBox2[j][i], i * space - space / 2, j * space
							- space / 2);
				}
			}
		}

		// 刷新显示方块的图片数据
		public void SetData() {
			// Copies the model grid into the outer aaData and rebuilds every cell's image.
			// Clearing flag ends any rotation drawing, so the children are painted again.
			flag = 0;
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaData[j][i] = m_cData.aaData[j][i];
					// Frame cells get a fixed piece by position: corners use 10–13 and edges
					// 14–17. An edge cell holding -1 uses the alternate piece 18–21 instead, e.g.
					// a top-row cell at column 3 holding -1 shows aBmpMain[18].
					if (j == 0 || j == MY - 1 || i == 0 || i == MX - 1) {
						if (j == 0) {
							if (i == 0) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[10];
							} else if (i == MX - 1) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[11];
							} else if (m_cData.aaData[j][i] == -1) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[18];
							} else {
								aaPicBox[j][i].m_bmpArea = aBmpMain[14];
							}
						} else if (j == MY - 1) {
							if (i == 0) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[13];
							} else if (i == MX - 1) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[12];
							} else if (m_cData.aaData[j][i] == -1) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[20];
							} else {
								aaPicBox[j][i].m_bmpArea = aBmpMain[16];
							}
						} else {
							if (i == 0) {
								if (m_cData.aaData[j][i] == -1) {
									aaPicBox[j][i].m_bmpArea = aBmpMain[19];
								} else {
									aaPicBox[j][i].m_bmpArea = aBmpMain[15];
								}
							} else if (m_cData.aaData[j][i] == -1) {
								aaPicBox[j][i].m_bmpArea = aBmpMain[21];
							} else {
								aaPicBox[j][i].m_bmpArea = aBmpMain[17];
							}
						}
					} else {
						// Interior cells always have their flash layer cleared. Empty cells hide
						// their block; other values show a move with zero offsets, which holds the
						// bitmap in place.
						aaEffBox2[j][i].m_isShow = false;
						if (m_cData.aaData[j][i] < 0) {
							aaEffBox[j][i].m_isShow = false;
						} else if (m_cData.aaData[j][i] == 8) {
							aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[8], 0,
									0, 0, 0);
						} else {
							aaEffBox[j][i].SetMove1(1, 0, 100,
									aBmpMain[aColor[m_cData.aaData[j][i]]], 0,
									0, 0, 0);
						}
					}
				}
			}
		}

		// 开始显示旋转
		public void Move(int mode, int timeMove) {
			// The turn timer runs from 0 to timeMove, and OnPaint reads it to get the angle.
			ctimeMove.Set(0, timeMove);
			if (mode == 0) {
				flag = 1; // 顺时针90度
			} else if (mode == 1) {
				flag = 3; // 逆时针90度
			} else {
				// 180度,随机顺逆
				flag = (CGV.Rand(2) + 1) * 2;
			}
		}

		@Override
		public void OnPaint(Point pt) {
			// Once the timer reaches its set time, the turn is over and normal drawing resumes in
			// the same frame.
			if (flag > 0) {
				if (ctimeMove.Get() == ctimeMove.GetSetTime()) {
					flag = 0;
				}
			}
			if (flag == 0) {
				super.OnPaint(pt);
			} else {
				// The angle eases in, then out: t is the time from the nearer end and t2 is half
				// the duration. For flag 1 over 1000 ms: at 250 ms, r = 45*250*250/250000 = 11; at
				// 750 ms, t = 250 and r = 90 - 11 = 79. Integer math runs left to right, so r/2 is
				// taken first.
				int t = ctimeMove.Get();
				if (ctimeMove.Get() > ctimeMove.GetSetTime() / 2) {
					t = ctimeMove.GetSetTime() - ctimeMove.Get();
				}
				int t2 = ctimeMove.GetSetTime() / 2;
				int r = 0;
				if (flag <= 2) {
					r = 90 * flag;
				} else {
					r = -90 * (flag - 2);
				}
				if (ctimeMove.Get() <= ctimeMove.GetSetTime() / 2) {
					r = r / 2 * t * t / (t2 * t2);
				} else {
					r = r - r / 2 * t * t / (t2 * t2);
				}
				// Each cell is translated to its normal spot, then rotated about ptShow + (240,
				// 240), the point i*space for i = 4, so the whole grid turns as one piece.
				Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
				mtx.reset();
				for (int j = 0; j < MY; j++) {
					for (int i = 0; i < MX; i++) {
						mtx.setTranslate(ptShow.x + i * space - space / 2,
								ptShow.y + j * space - space / 2);
						mtx.postRotate(r, ptShow.x + (space * (MX - 1)) / 2,
								ptShow.y + (space * (MY - 1)) / 2);
						if (j == 0 || j == MY - 1 || i == 0 || i == MX - 1) {
							if (j == 0) {
								if (i == 0) {
									CGV.cv.drawBitmap(aBmpMain[10],
											mtx, null);
								} else if (i == MX - 1) {
									CGV.cv.drawBitmap(aBmpMain[11],
											mtx, null);
								} else if (aaData[j][i] == -1) {
									CGV.cv.drawBitmap(aBmpMain[18],
											mtx, null);
								} else {
									CGV.cv.drawBitmap(aBmpMain[14],
											mtx, null);
								}
							} else if (j == MY - 1) {
								if (i == 0) {
									CGV.cv.drawBitmap(aBmpMain[13],
											mtx, null);
								} else if (i == MX - 1) {
									CGV.cv.drawBitmap(aBmpMain[12],
											mtx, null);
								} else if (aaData[j][i] == -1) {
									CGV.cv.drawBitmap(aBmpMain[20],
											mtx, null);
								} else {
									CGV.cv.drawBitmap(aBmpMain[16],
											mtx, null);
								}
							} else {
								if (i == 0) {
									if (aaData[j][i] == -1) {
										CGV.cv.drawBitmap(aBmpMain[19],
												mtx, null);
									} else {
										CGV.cv.drawBitmap(aBmpMain[15],
												mtx, null);
									}
								} else if (aaData[j][i] == -1) {
									CGV.cv.drawBitmap(aBmpMain[21],
											mtx, null);
								} else {
									CGV.cv.drawBitmap(aBmpMain[17],
											mtx, null);
								}
							}
						} else {
							// The effect children are skipped here, so interior cells are drawn
							// directly: an empty cell shows the plain plate aBmpMain[6], value 8
							// shows its own bitmap, and other values show their color.
							if (aaData[j][i] < 0) {
								CGV.cv.drawBitmap(aBmpMain[6], mtx,
										null);
							} else if (aaData[j][i] == 8) {
								CGV.cv.drawBitmap(aBmpMain[8], mtx,
										null);
							} else {
								CGV.cv.drawBitmap(
										aBmpMain[aColor[aaData[j][i]]], mtx,
										null);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Shared with cTurn for the turn animation; UpdateFlag starts it through cTurn.Move.
	 */
	CTimeHW ctimeMove = new CTimeHW();

	CUiPic aaPicBox[][] = new CUiPic[MY][MX]; // 底盘图片
	CUiEffect aaEffBox[][] = new CUiEffect[MY][MX]; // 显示特效图片
	CUiEffect aaEffBox2[][] = new CUiEffect[MY][MX]; // 显示特效图片
	CUiEffect aEffError[] = new CUiEffect[2];// 错误操作提示

	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,
			R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CGameHelp btnHelp = new CGameHelp();

	CUiButton btnClockwise = new CUiButton(R.drawable.g045_020,
			R.drawable.g045_021, R.drawable.g045_022, false, false); // 顺时针旋转
	CUiButton btnCounterClockwise = new CUiButton(R.drawable.g045_040,
			R.drawable.g045_041, R.drawable.g045_042, false, false); // 逆时针旋转
	CUiButton btnUpDown = new CUiButton(R.drawable.g045_030,
			R.drawable.g045_031, R.drawable.g045_032, false, false); // 上下180度
	CGameTurn cTurn = new CGameTurn();

	/**
	 * Indices: 0–5 block colors, 6 plate, 7 red marker, 8 the value-8 block, 9 help arrow, 10–21
	 * frame pieces.
	 */
	Bitmap[] aBmpMain = new Bitmap[30];
	int[] aMoveSave = new int[10];

	/**
	 * Maps a cell value 0–5 to an aBmpMain index.
	 */
	int aColor[] = new int[6]; // 6种颜色

	/**
	 * Cell values: negative means empty (a gap when on the frame), 0–5 are colors, and 8 is a
	 * block that nothing falls past. Rows and columns 0 and 8 form the frame.
	 */
	int aaData[][] = new int[MY][MX]; // 保存色块数据
	int aaData0[][] = new int[MY][MX]; // 保存色块原始的数据
	int aaData2[][] = new int[MY][MX]; // 保存色块(主要用于显示帮助后，可以回复当前)
	/**
	 * Ring of settled boards: the slot is step % 100, and the valid steps are minSave..nowSave.
	 */
	int aaaSave[][][] = new int[100][MY][MX]; // 保存历史记录...

	/**
	 * Index 0 is clockwise, 1 counterclockwise and 2 the 180° turn; aTxtTurn and aanTurnSave use
	 * the same order.
	 */
	int anTurn[] = new int[3]; // 左 右 上下 剩餘可移動數
	int[][] aanTurnSave = new int[100][3]; // 存储旋转或上下剩余可用数
	CUiTextFrame[] aTxtTurn = new CUiTextFrame[3];
	CUiEffect[] aEffHelp = new CUiEffect[20]; // 帮助显示图片

	/**
	 * Index into m_cData.aStep of the next replayed turn, or -1 when no replay runs. While it is 0
	 * or more, drops run at 50 ms per cell.
	 */
	int nowRunHelp = -1; // 帮助动画显示进度
	/**
	 * True from the start of a turn until the next SaveData or LoadData, so undo can tell that the
	 * board shown has not been saved yet.
	 */
	boolean isEffectShow = false; // 特效是否显示中....
	boolean isBadEnd = false; // 是否满足败北结束条件
	int m_timePlayPre = -1;

	boolean isGoodEnd = false;
	int[] aCntColor = new int[10]; // 各颜色色块数

	boolean m_isShowHelp = false; // 记录显示帮手前状态，用于还原当前显示

	/**
	 * The buttons sit below the board at y 610–620, and each turn-count label is attached near its
	 * button's right edge. SetHelp places its arrows relative to these positions.
	 */
	public CGameMain046() {
		super();
		m_picBack.SetBmp(R.drawable.back000);

		// 读取资源图片
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_002); // 赤
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_004); // 黄
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_003); // 蓝
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_005); // 緑
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_006); // 方
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_007); // 字
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_000); // 底盘
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.square_red); // 红色方块
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.bnt_back0_2); // 回
		aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow); // 教学箭头
		int a = 10;
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_000); // 边框_上左
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_001); // 边框_上右
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_002); // 边框_下右
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_003); // 边框_下左
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_010); // 边框_上
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_011); // 边框_左
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_012); // 边框_下
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_013); // 边框_右
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_020); // 边框_障害物上
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_021); // 边框_障害物左
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_022); // 边框_障害物下
		aBmpMain[a++] = ImageHW.GetBmp(R.drawable.g046_023); // 边框_障害物右

		for (int i = 0; i < 3; i++) {
			aTxtTurn[i] = new CUiTextFrame(40, Color.WHITE, Color.BLACK, 2, 1);
		}

		Add(cTurn, 0, 100);

		Add(btnClockwise, 35, 100 + 520);// 左
		Add(btnUpDown, 185, 100 + 510);// 上下
		Add(btnCounterClockwise, 315, 100 + 520);// 右
		btnClockwise.Add(aTxtTurn[0], btnClockwise.m_bmpArea.getWidth() - 17,
				btnClockwise.m_bmpArea.getHeight() / 2 + 15);
		btnUpDown.Add(aTxtTurn[2], btnUpDown.m_bmpArea.getWidth() - 17,
				btnUpDown.m_bmpArea.getHeight() / 2 + 15);
		btnCounterClockwise.Add(aTxtTurn[1],
				btnCounterClockwise.m_bmpArea.getWidth() - 17,
				btnCounterClockwise.m_bmpArea.getHeight() / 2 + 15);

		for (int i = 0; i < 2; i++) {
			aEffError[i] = new CUiEffect();
			Add(aEffError[i], 0, 0);
		}
		// 帮助图片
		for (int i = 0; i < 20; i++) {
			aEffHelp[i] = new CUiEffect();
			Add(aEffHelp[i], 0, 0);
		}
		Add(m_cTitle, 89, 5);
		Add(btnPre, 392, 5);
		Add(btnHelp, 2, 5);
	}

	/**
	 * Hides the error marks and all 20 help effects; called at start, on undo and on each help
	 * toggle.
	 */
	public void SetData0() {
		aEffError[0].m_isShow = false;
		aEffError[1].m_isShow = false;
		// 关闭所有动画
		for (int i = 0; i < 20; i++) {
			aEffHelp[i].m_isShow = false;
		}
	}

	@Override
	public boolean SetData() {
		if (m_flagDataRun != 0) { // 初始化数据
			if (m_flagDataRun >= 200) {
				m_flagDataRun = 0;
				for (int j = 0; j < MY; j++) {// 保存一份不受影响的原始数据(aaData的数据会在下落等不同状态下改变)
					for (int i = 0; i < MX; i++) {
						aaData0[j][i] = aaData[j][i];
					}
				}
				UpdateTurnNum(); // 更新旋转数
				btnHelp.SetMaxHelp(m_cData.cFinal - CGV.modeSelect - 2); // 更新最大帮助数
				btnClockwise.SetFlag(0);
				btnUpDown.SetFlag(0);
				btnCounterClockwise.SetFlag(0);
				btnHelp.SetStart();
				// With nowSave at -1, the following SaveData writes step 0 and sets minSave to 0,
				// which also disables undo.
				nowSave = -1;
				SaveData();
				CGameMain.modeWin = 24;
				nowRunHelp = -1;
				return true;
			} else {
				m_flagDataRun = 200;
				int level = CGV.levelSelect / CGameMain.m_cntGame;
				// 随机种子
				int v = CGV.modeSelect * 10000 + level;
				m_cData.SetRandSeed(v);
				// Mode 0 asks for 20 and each higher mode asks for 5 more, with mode + 5 as
				// GetData's last argument.
				int nCntDown = 20 + 5 * CGV.modeSelect;
				m_cData.GetData(MX, MY, nCntDown, CGV.modeSelect + 5);
				for (int j = 0; j < MY; j++) {
					for (int i = 0; i < MX; i++) {
						aaData[j][i] = m_cData.aaData[j][i];
					}
				}
				CGV.SetArray(aColor, 6, 0);
				// Also fills the outer aaData from the model and shows it.
				cTurn.SetData();

				for (int i = 0; i < 3; i++) {// 更新左上右旋转可使用次数
					// The counts must be loaded here, before the last call shows them and saves
					// them into step 0.
					anTurn[i] = m_cData.aCntTurn[i];
				}
			}
		} else {
			super.SetData();
			m_flagDataRun = 1;
			SetData0();

		}
		return false;
	}

	int nowSave;
	int minSave;

	// 保存数据
	public void SaveData() {
		isEffectShow = false;
		nowSave++;
		if (nowSave == 0) minSave = 0;
		if (nowSave >= 100) {
			minSave = Math.max(minSave, nowSave - 99);
		}
		int n = nowSave % 100;
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaaSave[n][j][i] = aaData[j][i];
				m_cData.aaData[j][i] = aaData[j][i];
			}
		}
		for (int i = 0; i < 3; i++) {//保存可旋转次数
			aanTurnSave[n][i] = anTurn[i];
		}
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	// 恢复数据
	public void LoadData(int n) {
		isEffectShow = false;
		if (n < minSave) {
			n = minSave;
		}
		nowSave = n;
		n = nowSave % 100;
		for (int i = 0; i < 3; i++) {// 恢复可旋转次数
			anTurn[i] = aanTurnSave[n][i];
		}
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaData[j][i] = aaaSave[n][j][i];
				m_cData.aaData[j][i] = aaData[j][i];
			}
		}
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}

	// 切换处理状态
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext) {
			return;
		}
		m_flagMain = m_flagNext;
		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			isBadEnd = false;
			// 清除所以闪光
			for (int j = 1; j < MY - 1; j++) {
				for (int i = 1; i < MX - 1; i++) {
					aaEffBox2[j][i].m_isShow = false;
				}
			}
			// The very long timeout keeps the input state waiting for a click rather than timing
			// out.
			m_timeFlag = 10000000;
			btnHelp.btnHelp.SetFlag(0);
			btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
			btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
			btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);
			break;
		case 200: // 顺时针旋转
		case 201: // 逆时针旋转
		case 202: // 上下翻转
			isEffectShow = true;
			btnHelp.btnHelp.SetFlag(2);
			m_timeFlag = 1000;
			btnPre.SetFlag(0);
			// m_flagMain - 200 maps states 200/201/202 to turn modes 0/1/2. The model turns at
			// once, while cTurn animates the old grid for 1000 ms.
			cTurn.Move(m_flagMain - 200, m_timeFlag);
			m_cData.Turn(m_flagMain - 200);
			btnClockwise.SetFlag(2);
			btnUpDown.SetFlag(2);
			btnCounterClockwise.SetFlag(2);
			break;
		case 300: {// 直接掉落
			isBadEnd = false;
			int n = m_cData.Down();
			// When Down returns 0, nothing is animated and the state lasts 50 ms.
			if (n == 0) {
				m_timeFlag = 50;
				break;
			}
			m_timeFlag = 100;
			if (nowRunHelp >= 0) {
				m_timeFlag = 50;
			}
			int maxDrop = 0;
			// The first pass below edits aaData only to find maxDrop and isBadEnd; the second pass
			// sets up the animations.
			m_cData.CopyData(m_cData.aaData3, aaData);
			// 先把孔内落下块落实
			for (int j = MY - 1; j >= 1; j--) {
				for (int i = 1; i < MX - 1; i++) {
					if (aaData[j][i] < 0) {
						// A negative cell in the bottom frame row is a gap: every block above it,
						// up to the first 8, is removed. A color-1 block among them ends the
						// level, with maxDrop set to its distance; setting i = 30 and j = -30
						// exits both loops.
						if (j == MY - 1) {
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8)
									break;
								if (aaData[s][i] < 0)
									continue;
								if (aaData[s][i] == 1) {
									// 满足败北结束场景
									maxDrop = j - s;
									i = 30;
									j = -30;
									isBadEnd = true;
									break;
								}
								aaData[j][i] = -1;
								aaData[s][i] = -1;
								if (maxDrop < j - s)
									maxDrop = j - s;
							}
						} else {
							// For an empty interior cell, the nearest block above it (not past an
							// 8) moves down. Rows run bottom-up, so each column packs downward.
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8) {
									break;
								}
								if (aaData[s][i] < 0)
									continue;
								aaData[j][i] = aaData[s][i];
								aaData[s][i] = -1;
								if (maxDrop < j - s)
									maxDrop = j - s;
								break;
							}
						}
					}
				}
			}
			m_cData.CopyData(aaData, m_cData.aaData3);
			// 在更新其它色块位置
			if (isBadEnd) {
				// On a bad end, every move is capped at maxDrop cells, so all motion stops when
				// the color-1 block reaches the gap; that block also flashes the red marker.
				for (int j = MY - 1; j >= 1; j--) {
					for (int i = 1; i < MX - 1; i++) {
						if (aaData[j][i] >= 0)
							continue;
						if (j == MY - 1) {
							// 孔口
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8)
									break;
								if (aaData[s][i] < 0)
									continue;
								// 这个条件的孔被完全填满，才结束
								if (aaData[s][i] == 1 && j - s == maxDrop) {
									aaEffBox[s][i].SetMove1(1, 0, m_timeFlag
											* maxDrop, aaEffBox[s][i]._aBmp[0],
											0, 0, 0, space * maxDrop);
									aaEffBox2[s][i].SetFlash(2,
											m_timeFlag * maxDrop, 8 * 100000000,
											aBmpMain[7], 4 * 100000, 0, space
													* maxDrop, 0, space
													* maxDrop, 0, 255, 0, 0,
											1, 1, 1, 1);
								} else {
									// 出现踩变红色障害块时
									if (j - s > 1) {
										// 留下1个空间,已经旋转，始终保持在孔位
										if (maxDrop > j - s) {
											// A block nearer the gap than maxDrop moves in two
											// legs: aaEffBox slides it j-s-1 cells, then aaEffBox2
											// carries it the last cell, starting when the first
											// leg ends. E.g. 3 cells at 100 ms per cell: 120 px
											// over 200 ms, then from 120 to 180 px over 100 ms.
											aaEffBox[s][i].SetMove1(3, 0,
													(j - s - 1) * m_timeFlag,
													aaEffBox[s][i]._aBmp[0], 0,
													0, 0, (j - s - 1) * space);
											aaEffBox2[s][i].SetMove2(0,
													(j - s - 1) * m_timeFlag,
													m_timeFlag,
													aaEffBox[s][i]._aBmp[0], 0,
													(j - s - 1) * space, 0,
													(j - s) * space, 255, 0, 0,
													0, 1, 1, 1, 1);
										} else {
											aaEffBox[s][i].SetMove1(1, 0,
													m_timeFlag * maxDrop,
													aaEffBox[s][i]._aBmp[0], 0,
													0, 0, space * maxDrop);
										}
									} else {
										// 防止孔中方块挤出
										if (maxDrop > j - s) {
											// A block directly above the gap moves one cell in a
											// single leg.
											aaEffBox[s][i].SetMove2(3, 0,
													m_timeFlag,
													aaEffBox[s][i]._aBmp[0], 0,
													0, 0, space, 255, 0, 0, 0,
													1, 1, 1, 1);
										} else {
											aaEffBox[s][i].SetMove1(1, 0,
													m_timeFlag * maxDrop,
													aaEffBox[s][i]._aBmp[0], 0,
													0, 0, space * maxDrop);
										}
									}
								}
								aaData[j][i] = -1;
								aaData[s][i] = -1;
							}
						} else {
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8) {
									break;
								}
								if (aaData[s][i] < 0)
									continue;
								// Interior falls are also capped at maxDrop cells.
								if (maxDrop >= j - s) {
									aaEffBox[s][i].SetMove1(1, 0, (j - s)
											* m_timeFlag,
											aaEffBox[s][i]._aBmp[0], 0, 0, 0,
											(j - s) * space);
								} else {
									aaEffBox[s][i].SetMove1(1, 0, m_timeFlag
											* maxDrop, aaEffBox[s][i]._aBmp[0],
											0, 0, 0, space * maxDrop);
								}
								aaData[j][i] = aaData[s][i];
								aaData[s][i] = -1;
								break;
							}
						}
					}
				}

			} else {
				// 没有踩边红色块的情况
				for (int j = MY - 1; j >= 1; j--) {
					for (int i = 1; i < MX - 1; i++) {
						if (aaData[j][i] >= 0)
							continue;
						// Without a bad end, the same gap animations run uncapped, and maxDrop
						// tracks the longest distance moved in any column.
						if (j == MY - 1) {
							// 孔口
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8)
									break;
								if (aaData[s][i] < 0)
									continue;
								if (j - s > 1) {
									// 留下1个空间,已经旋转，始终保持在孔位
									aaEffBox[s][i].SetMove1(3, 0,
											(j - s - 1) * m_timeFlag,
											aaEffBox[s][i]._aBmp[0], 0, 0, 0,
											(j - s - 1) * space);
									aaEffBox2[s][i].SetMove2(0, (j - s - 1)
											* m_timeFlag, m_timeFlag,
											aaEffBox[s][i]._aBmp[0], 0, (j - s
													- 1)
													* space, 0, (j - s)
													* space, 255, 0, 0, 0, 1,
											1, 1, 1);
								} else {
									// 防止孔中方块挤出
									aaEffBox[s][i].SetMove2(3, 0, m_timeFlag,
											aaEffBox[s][i]._aBmp[0], 0, 0, 0,
											space, 255, 0, 0, 0, 1, 1, 1, 1);
								}
								aaData[j][i] = -1;
								aaData[s][i] = -1;
								if (maxDrop < j - s)
									maxDrop = j - s;
							}
						} else {
							for (int s = j - 1; s >= 1; s--) {
								if (aaData[s][i] == 8) {
									break;
								}
								if (aaData[s][i] < 0)
									continue;
								aaEffBox[s][i].SetMove1(1, 0, (j - s)
										* m_timeFlag, aaEffBox[s][i]._aBmp[0],
										0, 0, 0, (j - s) * space);
								aaData[j][i] = aaData[s][i];
								aaData[s][i] = -1;
								if (maxDrop < j - s)
									maxDrop = j - s;
								break;
							}
						}
					}
				}
			}
			// The state lasts the per-cell time times the longest drop, e.g. 100 ms × 3 cells =
			// 300 ms.
			m_timeFlag *= maxDrop;
			break;
		}
		case 1000: { // 播放教学动画
			// Replays help step nowRunHelp without spending a turn count; Timer then sends it
			// through the falling state like a player's turn.
			btnPre.SetFlag(0);
			m_timeFlag = 500;
			isEffectShow = true;
			// 播放下1组旋转动画
			cTurn.Move(m_cData.aStep[nowRunHelp], m_timeFlag);
			m_cData.Turn(m_cData.aStep[nowRunHelp]);
			nowRunHelp++;
			btnClockwise.SetFlag(2);
			btnUpDown.SetFlag(2);
			btnCounterClockwise.SetFlag(2);
			break;
		}
		case 10000:
			m_timeFlag = 100;
			// The end states hand off by setting CGameMain.m_flagNext to 9999, 19999 or 29999 and
			// disabling help.
			CGameMain.m_flagNext = 9999;
			// 禁用按钮
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 20000:
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			btnHelp.btnHelp.SetFlag(2);
			break;
		case 30000: // 旋转次数用完
			m_timeFlag = 100;
			CGameMain.m_flagNext = 29999;
			btnHelp.btnHelp.SetFlag(2);
			// 标记剩余的主颜色色块
			for (int j = 1; j < MY - 1; j++) {
				for (int i = 1; i < MX - 1; i++) {
					if (aaData[j][i] == 0) {
						aaEffBox2[j][i].SetFlash(1, 0, 8 * 100000000,
								aBmpMain[7], 4 * 100000, 0, 0, 0, 0, 0, 255, 0,
								0, 1, 1, 1, 1);
					}
				}
			}
			break;
		}
		// Every state entered restarts the state timer for m_timeFlag; Timer acts only when the
		// timer reads exactly that value.
		m_ctimeFlag.Set(0, m_timeFlag);
	}

	/**
	 * Acts only in a settled state whose timer has run out, and chooses the next state; UpdateFlag
	 * then applies it.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 200: // 顺时针旋转
		case 201: // 逆时针旋转
		case 202: // 上下翻转
			// Copies the turned model into aaData and shows it before the fall starts.
			cTurn.SetData();
			m_flagNext = 300;
			break;
		case 300:// 直接掉落
		{
			// A bad end goes to 20000 before SaveData runs, so the losing board is never saved.
			if (isBadEnd) { // 败北结束
				m_flagNext = 20000;
				break;
			}
			// Replaces the grid that the fall animation edited with the model's grid, then saves
			// it as a new undo step.
			cTurn.SetData();
			SaveData(); // 落块后记录动作
			// 满足胜利结束条件1，存活色块中无所需(主)颜色
			Arrays.fill(aCntColor, 0);
			int cntSurvival = 0;// 记录存活色块数
			for (int j = 1; j < MY - 1; j++) {
				for (int i = 1; i < MX - 1; i++) {
					if (aaData[j][i] < 0 || aaData[j][i] == 8)
						continue;
					aCntColor[aaData[j][i]]++;
					cntSurvival++;
				}
			}
			// A win needs no color-0 block among the interior cells; negative cells and 8 are not
			// counted.
			if (aCntColor[0] == 0) {
				m_flagNext = 10000;
				break;// 满足胜利条件
			}
			// 还有可用旋转数时继续
			int k;
			// Otherwise play continues if any count is above zero; if all three are at zero, the
			// game goes to 30000.
			for (k = 0; k < 3; k++) {
				if (anTurn[k] > 0)
					break;
			}
			if (k < 3) {
				m_flagNext = 100;
				break;
			}

			m_flagNext = 30000;

			break;
		}
		case 1000:
			// 继续下落
			cTurn.SetData();
			m_flagNext = 300;
			break;
		}
	}

	/**
	 * Opening help saves the live board in aaData2 and loads the start board aaData0; closing help
	 * restores aaData2. m_nowHelp must not exceed the 20 slots of aEffHelp.
	 */
	public void SetHelp() {
		m_isShowHelp = btnHelp.isShowHelp;
		SetData0();
		if (m_isShowHelp) {
			// 逻辑数据
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaData2[j][i] = aaData[j][i];
					aaData[j][i] = aaData0[j][i];
					m_cData.aaData[j][i] = aaData[j][i];
				}
			}
			// 教学箭头
			Point ptHelp = new Point();
			// With no help step unlocked, arrows blink over all three buttons. Otherwise each
			// shown step gets one arrow over its button, appearing 500 ms after the previous one.
			// All arrow heights use btnClockwise's y, with an offset of -65 for the 180° button.
			if (btnHelp.m_nowHelp == 0) {
				ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
				aEffHelp[0].SetFlash(1, 0, 8 * 100000000, aBmpMain[9], 12 * 100000,
						ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255,
						0, 0, 1, 1, 1, 1);
				ptHelp.set(btnCounterClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
				aEffHelp[1].SetFlash(1, 0, 8 * 100000000, aBmpMain[9], 12 * 100000,
						ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255,
						0, 0, 1, 1, 1, 1);
				ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
				aEffHelp[2].SetFlash(1, 0, 8 * 100000000, aBmpMain[9], 12 * 100000,
						ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255,
						0, 0, 1, 1, 1, 1);
			} else {
				for (int i = 0; i < btnHelp.m_nowHelp; i++) {
					if (m_cData.aStep[i] == 0) {
						ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
					} else if (m_cData.aStep[i] == 1) {
						ptHelp.set(btnCounterClockwise.m_ptPos.x + 35,
								btnClockwise.m_ptPos.y - 50);
					} else {
						ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
					}
					aEffHelp[i].SetMove1(0, i * 500, 500, aBmpMain[9],
							ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y);
				}
			}
		} else {
			for (int j = 0; j < MY; j++) {
				for (int i = 0; i < MX; i++) {
					aaData[j][i] = aaData2[j][i];
					m_cData.aaData[j][i] = aaData[j][i];
				}
			}

		}
		cTurn.SetData();
	}

	@Override
	public void OnPaint(Point pt) {
		// Help toggles are handled before the state machine. Timer runs before UpdateFlag, so a
		// state chosen this frame is entered and drawn in the same frame.
		if (m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		}
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	public void UpdateTurnNum() {
		for (int i = 0; i < 3; i++) {
			aTxtTurn[i].SetInt(anTurn[i]);
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int w, int l) {
		// Input is ignored until the start state has been entered.
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, w, l);
		if (CGV.IsMouseDown(btnPre)) {
			// 最多记录100步
			nowRunHelp = -1;
			SetData0();
			// During a turn or replay the board shown is unsaved, so undo restores the current
			// step; otherwise it steps back one. LoadData clamps at minSave.
			LoadData(isEffectShow ? nowSave : nowSave - 1);
			cTurn.SetData();

			// Setting both flags to 100 goes straight to the input state without running
			// UpdateFlag's case 100, so the button states are set here.
			m_flagMain = 100;
			m_flagNext = 100;
			btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
			btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
			btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			UpdateTurnNum();
		} else if (m_isShowHelp != btnHelp.isShowHelp) {
			SetHelp();
		} else if (!m_isShowHelp && CGV.IsMouseUp(btnClockwise)) {
			// A turn click only queues the state and spends the count; the next OnPaint enters
			// 200–202, and SaveData after the fall stores the reduced count.
			m_flagNext = 200;
			anTurn[0]--;
			UpdateTurnNum();
		} else if (!m_isShowHelp && CGV.IsMouseUp(btnCounterClockwise)) {
			m_flagNext = 201;
			anTurn[1]--;
			UpdateTurnNum();
		} else if (!m_isShowHelp && CGV.IsMouseUp(btnUpDown)) {
			m_flagNext = 202;
			anTurn[2]--;
			UpdateTurnNum();
		}
	}

}
