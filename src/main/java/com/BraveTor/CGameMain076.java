/*
 * Runs a color-wiring puzzle in which the top row holds a fixed chain of boxes with two empty
 * slots (columns 2 and 3). The player picks two boxes from the grid below to fill those slots so
 * that every colored line carries on from box to box. SetData is called in stages: it sets the
 * puzzle size and layout, then _SetData builds a round with two correct boxes and many one-swap
 * decoys. OnMessage turns presses and releases into previews and locked picks, stored in anSelect,
 * and UpdateData checks the chain. UpdateFlag and Timer then drive the m_flagMain state: 100 is
 * play, 10000 is success and 20000 is failure. The help modes share the masks, flagHelp and aHelp
 * with this flow.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CGameMain076 extends CGameMainBase {
	CGameHelp btnHelp = new CGameHelp();

	/**
	 * btnRe and btnPre sit at the same position (392,5), and the enable flags set in _SetData,
	 * UpdateFlag and OnMessage decide which of them acts.
	 */
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	/**
	 * MX and MY are the largest column and row counts, with row 0 as the fixed chain; space is the
	 * box side in pixels.
	 */
	final int MX = 6;
	final int MY = 8;
	final int space = 76;

	final int wColor = 6;
	/**
	 * Palette indexed by the color values 0..5 stored in aaData; it is reshuffled every round in
	 * _SetData.
	 */
	int[] aColor = new int[6];
	/**
	 * One wiring box: aaData[0] is the color order on the left side and aaData[1] the order on the
	 * right side, and -1 at aaData[0][0] marks the box as empty.
	 */
	public class CUiBox extends CUiBase {
		int[][] aaData;
		int[] aLink;// 右边对应的位置

		Paint pnt;

		public CUiBox() {
			aaData = new int[2][MX];
			aLink = new int[MX];

			pnt = new Paint();
		}

		/**
		 * Copies the first cFinal entries of both rows and, for each left position i, finds the
		 * right position k that holds the same color; e.g. left {2,0,1} and right {0,1,2} give
		 * aLink {2,0,1}. If there is no match, as for a -1 marker, aLink[i] keeps its old value.
		 */
		public void SetData(int[][] aa) {
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < cFinal; i++) {
					aaData[j][i] = aa[j][i];
					if (j == 0) {
						for (int k = 0; k < cFinal; k++) {
							if (aa[0][i] == aa[1][k]) {
								aLink[i] = k;
								break;
							}
						}
					}
				}
			}
		}

		@Override
		public void OnPaint(Point pt) {
			// An empty box shows only the blank image and draws no lines.
			if (aaData[0][0] != -1) {
				CGV.cv.drawBitmap(bmpYes, pt.x + m_ptPos.x, pt.y
						+ m_ptPos.y, null);
			} else {
				CGV.cv.drawBitmap(bmpNo, pt.x + m_ptPos.x, pt.y
						+ m_ptPos.y, null);
				return;
			}
			int i = space - 20;
			int n = 18;
			int m = n / 2 + 2;
			// n is the pitch between rows and m the top offset, both chosen by cFinal; e.g. with 4
			// rows the tracks sit at 11, 29, 47 and 65 px inside the 76 px box.
			switch (cFinal) {
			case 3:
				n = 24;
				m = n / 2 + 2;
				break;
			case 4:
				n = 18;
				m = n / 2 + 2;
				break;
			case 5:
				n = 14;
				m = n / 2 + 3;
				break;
			default:
				n = 12;
				m = n / 2 + 2;
				break;
			}
			ptTmp.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y + m);
			pnt.reset();
			pnt.setStrokeWidth(wColor);
			pnt.setColor(Color.DKGRAY);
			// A gray base track is drawn for every row, under the colored lines.
			for (i = 0; i < cFinal; i++) {
				CGV.cv.drawLine(ptTmp.x, ptTmp.y + n * i,
						ptTmp.x + space, ptTmp.y + n * i, pnt);
			}

			pnt.reset();
			pnt.setStrokeWidth(wColor);
			// ADD blending makes crossing colored segments brighten where they overlap instead of
			// hiding each other.
			pnt.setXfermode(pdx);
			for (i = 0; i < cFinal; i++) {
				// Skips the -1 empty marker and any value outside the six palette entries.
				if (aaData[0][i] < 0 || aaData[0][i] >= 6)
					continue;
				pnt.setColor(aColor[aaData[0][i]]);
				if (aLink[i] == i) {
					CGV.cv.drawLine(ptTmp.x, ptTmp.y + n * i, ptTmp.x
							+ space, ptTmp.y + n * i, pnt);
				} else {
					// A crossing is drawn as a stub on row i, a diagonal and a stub on row j, with
					// the diagonal's ends pushed out by |j-i|*n/24 across and |j-i|*n/30 down;
					// e.g. n=18, i=0, j=2 gives a diagonal from (x+24, y-1) to (x+52, y+37).
					int j = aLink[i];
					CGV.cv.drawLine(ptTmp.x, ptTmp.y + n * i, ptTmp.x
							+ 26, ptTmp.y + n * i, pnt);
					CGV.cv.drawLine(ptTmp.x + 25 - Math.abs(j - i) * n
							/ 24, ptTmp.y + n * i - Math.abs(j - i) * n / 30,
							ptTmp.x + space - 25 + Math.abs(j - i) * n / 24,
							ptTmp.y + n * j + Math.abs(j - i) * n / 30, pnt);
					CGV.cv.drawLine(ptTmp.x + space - 26, ptTmp.y
							+ n * j, ptTmp.x + space, ptTmp.y + n * j, pnt);
				}
			}
			super.OnPaint(pt);
		}
	};

	/**
	 * Row 0 is the chain; rows 1..hFinal-1 are the grid of boxes the player can pick.
	 */
	CUiBox[][] aaBox = new CUiBox[MY][MX];
	Bitmap bmpNo = ImageHW.GetBmp(R.drawable.g076_002),// 空白处
			bmpYes = ImageHW.GetBmp(R.drawable.g076_000),// 装有箱子的位置
			bmpError = ImageHW.GetBmp(R.drawable.g076_001);// 错误提示
	Bitmap bmpFocus = ImageHW.GetBmp(R.drawable.square_60_select0);
	/**
	 * The 4x4 black bitmap is scaled to cover a whole box. Alpha 0 hides it, and alpha 176 marks a
	 * box as locked or removed by help, so it cannot be picked.
	 */
	Bitmap bmpMask = ImageHW.CreateBmp(4, 4);// 遮版用
	CUiPic[][] aaPicMask = new CUiPic[MY][MX];

	/**
	 * Three groups of cFinal markers, one group for each joint: box 1 to 2, box 2 to 3 and box 3
	 * to 4.
	 */
	CUiEffect[] aEffError = new CUiEffect[MX * 3];
	CUiEffect[] aEffSelect = new CUiEffect[3];// 选中的特效

	PorterDuffXfermode pdx = new PorterDuffXfermode(PorterDuff.Mode.ADD);
	Point ptTmp = new Point();

	/**
	 * Rows 0..2 are the three color orders the chain passes through.
	 */
	int[][] _aa = new int[3][MX];// 每行数据
	int[][] _aa2 = new int[2][MX];// 临时用

	int wFinal = MX;
	int hFinal = MY;

	/**
	 * Grid cell indices (wFinal*y+x) of the decoy boxes only; after shuffling, help masks the
	 * first flagHelp of them.
	 */
	int[] aHelp = new int[MY * MX];

	int cFinal;
	int m_timePlayPre = -1;
	int[] anSelect = new int[6];// 点中的三个方格位置[0,1]记录选择, [2,3], [4,5]所在的位置

	public CGameMain076() {
		m_picBack.SetBmp(R.drawable.back015);

		aColor[0] = Color.GREEN;
		aColor[1] = Color.YELLOW;
		aColor[2] = Color.BLUE;
		aColor[3] = Color.MAGENTA;
		aColor[4] = Color.CYAN;
		aColor[5] = Color.RED;

		ImageHW.FillBmp(bmpMask, Color.BLACK);

		// Row 0 is placed here for good, while the grid rows are placed again in SetData to suit
		// the chosen size.
		for (int j = 0; j < MY; j++) {
			for (int i = 0; i < MX; i++) {
				aaBox[j][i] = new CUiBox();
				if (j == 0) {
					Add(aaBox[j][i], space * i + 12, 68);
				} else {
					Add(aaBox[j][i], space * i + 2 + 4 * i, 80 + (space + 4)
							* j);
				}

				aaPicMask[j][i] = new CUiPic(-1);
				aaPicMask[j][i].m_bmpArea = bmpMask;
				// 4 px scaled by 19 gives 76, which is exactly space.
				aaPicMask[j][i].fScaledX = space / 4;
				aaPicMask[j][i].fScaledY = space / 4;
				aaPicMask[j][i].m_alpha = 0;
				aaBox[j][i].Add(aaPicMask[j][i], 0, 0);
			}
		}

		int i = 0;
		for (i = 0; i < aEffSelect.length; i++) {
			aEffSelect[i] = new CUiEffect();
			aEffSelect[i].SetFlash(1, 0, 800000000,
					ImageHW.GetBmp(R.drawable.square_60_select0), 400000,
					-7, -7, -7, -7,
					128, 255, 0, 0, 1.285714F, 1.285714F, 1.285714F,
					1.285714F);
		}
		// Highlights 0 and 1 mark slot 2 and slot 3, the two boxes the player fills.
		Add(aEffSelect[0], aaBox[0][2].m_ptPos.x, aaBox[0][2].m_ptPos.y);
		Add(aEffSelect[1], aaBox[0][3].m_ptPos.x, aaBox[0][3].m_ptPos.y);
		Add(aEffSelect[2], 0, 0);

		// The error markers are positioned in SetData once cFinal is known.
		for (i = 0; i < aEffError.length; i++) {
			aEffError[i] = new CUiEffect();
			aEffError[i].SetFlash(1, 0, 800000000,
					bmpError, 400000, -6, -6, 0, 0,
					128, 255, 0, 0, 2.0f, 2.0f, 1, 1);
			Add(aEffError[i], 0, 0);
		}

		Add(m_cTitle, 89, 5);
		Add(btnRe, 392, 5);

		Add(btnPre, 392, 5);

		Add(btnHelp, 2, 5);
	}

	int flagHelp = -1;// -1不显示, 0引导点了, 1.2.3显示帮助种类
	CTimeHW ctimeHelp0 = new CTimeHW();

	/**
	 * Clears the current preview, the effects and the masks on visible grid rows; the locked picks
	 * in anSelect[2..5] are left alone.
	 */
	public void SetData0() {
		anSelect[0] = -1;

		int i = 0;
		for (i = 0; i < 3; i++) {
			aEffSelect[i].m_isShow = false;
		}

		for (int y = 1; y < hFinal; y++) {
			for (int x = 0; x < wFinal; x++) {
				aaPicMask[y][x].m_alpha = 0;
			}
		}
	}

	public void _SetData() {
		btnRe.SetEnable(false);
		btnPre.SetEnable(true);
		btnPre.SetFlag(2);
		btnRe.SetFlag(2);
		btnHelp.btnHelp.SetFlag(0);

		SetData0();
		int i = 0;
		for (i = 0; i < aEffError.length; i++) {
			aEffError[i].m_isShow = false;
		}

		CGV.RandArray(aColor, 6, null);

		// Each row is set up by CGV.SetArray and then shuffled by CGV.RandArray over its first
		// cFinal entries.
		for (i = 0; i < 3; i++) {
			CGV.SetArray(_aa[i], cFinal, 0);
			CGV.RandArray(_aa[i], cFinal, null);

		}
		// Boxes 0 and 1 pass _aa[0] straight through, and boxes 4 and 5 pass _aa[2] straight
		// through. Slot 2 must map _aa[0] to _aa[1] and slot 3 must map _aa[1] to _aa[2]; both
		// start empty through the -1 marker.
		for (i = 0; i < cFinal; i++) {
			_aa2[0][i] = _aa[0][i];
			_aa2[1][i] = _aa[0][i];
		}
		aaBox[0][0].SetData(_aa2);
		aaBox[0][1].SetData(_aa2);

		for (i = 0; i < cFinal; i++) {
			_aa2[0][i] = _aa[0][i];
			_aa2[1][i] = _aa[1][i];
		}
		_aa2[0][0] = -1;
		aaBox[0][2].SetData(_aa2);

		for (i = 0; i < cFinal; i++) {
			_aa2[0][i] = _aa[1][i];
			_aa2[1][i] = _aa[2][i];
		}
		_aa2[0][0] = -1;
		aaBox[0][3].SetData(_aa2);

		for (i = 0; i < cFinal; i++) {
			_aa2[0][i] = _aa[2][i];
			_aa2[1][i] = _aa[2][i];
		}
		aaBox[0][4].SetData(_aa2);
		aaBox[0][5].SetData(_aa2);

		// 两个不同的格子放正确的数据
		int x0, y0, x2, y2;
		// Draws again until the two correct cells differ.
		while (true) {
			x0 = CGV.Rand(wFinal);
			y0 = CGV.Rand(hFinal - 1) + 1;
			x2 = CGV.Rand(wFinal);
			y2 = CGV.Rand(hFinal - 1) + 1;
			if (x0 == x2 && y0 == y2) continue;
			break;
		}

		// k values 10 and 11 mark the two correct cells, while every other cell gets k 0 or 1 and
		// becomes a decoy of the matching correct box.
		int cntHelp = 0;
			for (int y = 1; y < hFinal; y++) {
				for (int x = 0; x < wFinal; x++) {
					int k;
					if (x == x0 && y == y0) {
						k = 10;
					} else if (x == x2 && y == y2) {
						k = 11;
					} else {
						aHelp[cntHelp++] = wFinal * y + x;
						k = CGV.Rand(2);
					}

					if (k < 10) {
						// Each try rebuilds from the correct pair and makes a single swap, so a
						// decoy differs by one transposition. After 11 tries the last swap is kept
						// even if it is a duplicate.
						for (int t = 0; t < 10+1; t++) {
							if (k % 10 == 0) {
								for (i = 0; i < cFinal; i++) {
									_aa2[0][i] = _aa[0][i];
									_aa2[1][i] = _aa[1][i];
								}
							} else {
								for (i = 0; i < cFinal; i++) {
									_aa2[0][i] = _aa[1][i];
									_aa2[1][i] = _aa[2][i];
								}
							}

							// n picks the side nn (0 left, 1 right) and the position n%cFinal, and
							// m from 1..cFinal-1 makes mm a different position; e.g. cFinal 4, n
							// 6, m 3 swaps right positions 2 and 1.
							int n = CGV.Rand(cFinal * 2);
							int m = CGV.Rand(cFinal - 1) + 1;// 保证与不同的位置交换
							int nn = n / cFinal;
							int mm = (n + m) % cFinal;
							int tmp = _aa2[nn][n % cFinal];
							_aa2[nn][n % cFinal] = _aa2[nn][mm];
							_aa2[nn][mm] = tmp;
							// 检测是否与之前的相同
							int d;
							// Compares against every grid cell already filled in row-major order,
							// and d=1000 flags a duplicate.
							for (d = wFinal; d < wFinal * y + x; d++) {
								for (i = 0; i < cFinal; i++) {
									if (_aa2[0][i] != aaBox[d / wFinal][d
											% wFinal].aaData[0][i]
											|| _aa2[1][i] != aaBox[d / wFinal][d
													% wFinal].aaData[1][i])
										break;
								}
								if (i >= cFinal) {//已经和d的box的数据重复
									d = 1000;
									break;
								}
							}
							if (d >= 1000)
								continue;

							break;
						}

					} else if (k % 10 == 0) {
						for (i = 0; i < cFinal; i++) {
							_aa2[0][i] = _aa[0][i];
							_aa2[1][i] = _aa[1][i];
						}
					} else {
						for (i = 0; i < cFinal; i++) {
							_aa2[0][i] = _aa[1][i];
							_aa2[1][i] = _aa[2][i];
						}
					}

					aaBox[y][x].SetData(_aa2);
				}
			}

		// The shuffle makes help remove random decoys; the two correct cells are never in aHelp.
		CGV.RandArray(aHelp, cntHelp, null);

		aEffSelect[0].m_isShow = true;

		for (i = 0; i < 6; i++) {
			anSelect[i] = -1;
		}

		flagHelp = -1;

	}

	@Override
	public boolean SetData() {
		if (m_flagDataRun == 0) {
			super.SetData();
			m_flagDataRun = 1;

		} else if (m_flagDataRun <= 100) {
			m_flagDataRun = 200;
			// e.g. modeSelect 1 gives 4 colors, 4 columns and hFinal 6, which is 5 grid rows.
			if (CGV.modeSelect != 4) {
			cFinal = 3 + CGV.modeSelect;
			wFinal = MX - 3 + CGV.modeSelect;
			hFinal = MY - 3 + CGV.modeSelect;
			} else {
				cFinal = 6;
				wFinal = MX;
				hFinal = MY;
			}
			
			int x, y;
			int n = 18;
			int y0 = 2;
			// n and y0 match the pitch and offset in CUiBox.OnPaint, so each marker, shifted up 6
			// px, sits centered on its track.
			switch (cFinal) {
			case 3:
				n = 24;
	y0 = 2;
				break;
			case 4:
				n = 18;
	y0 = 2;
				break;
			case 5:
				n = 14;
	y0 = 3;
				break;
			default:
				n = 12;
	y0 = 2;
				break;
			}
			int m = 0;
			// m runs 0..3*cFinal-1 in the same order UpdateData uses to index the markers.
			for (x = 2; x < 5; x++) {
				for (int i = 0; i < cFinal; i++) {
					SetChildPos(aEffError[m++], aaBox[0][x].m_ptPos.x - 6,
							aaBox[0][x].m_ptPos.y + y0 + n / 2 + i * n - 6);
				}
				
			}
			
			// Spreads the gaps evenly; e.g. hFinal 8 gives hTmp = (580-532)/9 = 5, so grid rows
			// start at y 150 and step by 81.
			int wTmp = (CGV.wGame - wFinal * space) / (wFinal + 1);
			int hTmp = (580 - (hFinal - 1) * space) / (hFinal + 1);
			int xStart = (CGV.wGame - (wFinal * space + (wFinal - 1)
					* wTmp)) * 1 / 2;
			for (y = 1; y < MY; y++) {
				for (x = 0; x < MX; x++) {
					// Boxes beyond the current size are hidden, which is why this loops over the
					// full MX by MY.
					if (y >= hFinal || x >= wFinal) {
						aaBox[y][x].m_isShow = false;
						continue;
					}
					aaBox[y][x].m_isShow = true;

					int xNow = (space + wTmp) * x + xStart;
					int yNow = (145 + hTmp) + (y - 1) * (space + hTmp);
					SetChildPos(aaBox[y][x], xNow, yNow);
				}
			}
			

			_SetData();
		} else {
			// e.g. modeSelect 4 allows (7*6)/2 - 8 = 13 help uses.
			btnHelp.SetMaxHelp((hFinal - 1) * wFinal / 2 - CGV.modeSelect * 2);
			UpdateData();
			m_flagDataRun = 0;
			btnHelp.SetStart();
			btnHelp.btnHelp.SetFlag(0);
			return true;
		}

		return false;
	}

	public void CopyData(int[] a, int[] b) {
		for (int i = 0; i < 9; i++) {
			a[i] = b[i];
		}
	}

	/**
	 * Highlights the first empty slot. When both slots are filled and no help is active, it
	 * decides the outcome, then marks each mismatched row at every joint whose right-hand box is
	 * filled.
	 */
	public void UpdateData() {
		int i = 0;
		for (i = 0; i < aEffError.length; i++) {
			aEffError[i].m_isShow = false;
		}
		aEffSelect[0].m_isShow = false;
		aEffSelect[1].m_isShow = false;
		if (aaBox[0][2].aaData[0][0] < 0) {
			aEffSelect[0].m_isShow = true;
		} else if (aaBox[0][3].aaData[0][0] < 0) {
			aEffSelect[1].m_isShow = true;
		} else if (flagHelp < 0){
			// 那就要判断是否成功或失败
			for (i = 0; i < cFinal; i++) {
				if (aaBox[0][1].aaData[1][i] != aaBox[0][2].aaData[0][i])
					break;
				if (aaBox[0][2].aaData[1][i] != aaBox[0][3].aaData[0][i])
					break;
				if (aaBox[0][3].aaData[1][i] != aaBox[0][4].aaData[0][i])
					break;
			}
			if (i < cFinal) {
				m_flagNext = 20000;//失败
			} else {
				m_flagNext = 10000;//成功
			}
		}

		if (aaBox[0][2].aaData[0][0] >= 0) {
			for (i = 0; i < cFinal; i++) {
				if (aaBox[0][1].aaData[1][i] != aaBox[0][2].aaData[0][i])
					aEffError[i].m_isShow = true;
			}
		}
		if (aaBox[0][3].aaData[0][0] >= 0) {
			for (i = 0; i < cFinal; i++) {
				if (aaBox[0][2].aaData[1][i] != aaBox[0][3].aaData[0][i])
					aEffError[cFinal + i].m_isShow = true;
				if (aaBox[0][3].aaData[1][i] != aaBox[0][4].aaData[0][i])
					aEffError[cFinal * 2 + i].m_isShow = true;
			}
		}

	}

	/**
	 * Applies a pending m_flagNext once, sets how long the state lasts, and on an outcome reports
	 * it to CGameMain and swaps undo for restart.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 1000:
				m_timeFlag = 1500;
				break;
			case 10000:
				m_timeFlag = 100;

				CGameMain.m_flagNext = 9999;

				btnPre.SetFlag(2);
				btnPre.SetEnable(false);
				btnRe.SetEnable(true);
				btnRe.SetFlag(0);
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag = 100;

				CGameMain.m_flagNext = 19999;

				btnPre.SetFlag(2);
				btnPre.SetEnable(false);
				btnRe.SetEnable(true);
				btnRe.SetFlag(0);
				btnHelp.btnHelp.SetFlag(2);

				break;
			}

			m_ctimeFlag.Set(0, m_timeFlag);

		}
	}

	/**
	 * Advances only when the state is settled and its timer has reached m_timeFlag: 1 goes to 100
	 * and 10000 goes to 10001; 20000 has no next state here.
	 */
	public void Timer() {
		if (m_flagMain != m_flagNext)
			return;
		int timeTmp = m_ctimeFlag.Get();
		if (timeTmp != m_timeFlag)
			return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 10000:
			m_flagNext = m_flagMain + 1;// 成功
			break;
		}
	}

	@Override
	public void OnPaint(Point pt) {
		// 继续下一步
		if (flagHelp >= 0 && btnHelp.isShowHelp == false) {
			flagHelp = -1;
			aaBox[0][2].aaData[0][0] = -1;
			aaBox[0][3].aaData[0][0] = -1;
			if (anSelect[4] >= 0) {
				aaBox[0][2].SetData(aaBox[anSelect[5]][anSelect[4]].aaData);
			}
			UpdateData();
		}

		// Guided help (0) shows a new random pair each time its timer completes.
		if (flagHelp == 0) {
			if (ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
				SetHelp0();
			}
		}
		// Timer runs before UpdateFlag, so a state it requests is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	/**
	 * Demo for guided help: two distinct random grid boxes go into the slots so their error
	 * markers show; flagHelp is 0 here, so UpdateData decides no outcome.
	 */
	public void SetHelp0() {
		int x0, y0, x2, y2;

		while (true) {
			x0 = CGV.Rand(wFinal);
			y0 = CGV.Rand(hFinal - 1) + 1;
			x2 = CGV.Rand(wFinal);
			y2 = CGV.Rand(hFinal - 1) + 1;
			if (x0 == x2 && y0 == y2) continue;
			break;
		}
		
		aaBox[0][2].SetData(aaBox[y0][x0].aaData);
		aaBox[0][3].SetData(aaBox[y2][x2].aaData);

		UpdateData();
		// 显示错误

		aEffSelect[0].m_isShow = false;
		aEffSelect[1].m_isShow = false;
	}

	public void OnMessage(Point pt, int message, int p1, int p2) {
		if (m_flagMain <= 0)
			return;

		super.OnMessage(pt, message, p1, p2);

		// 打开帮助
		if (flagHelp < 0 && btnHelp.isShowHelp) {
			flagHelp = btnHelp.m_nowHelp;
			if (flagHelp != 0) {
				SetData0();
				int i = 0;
				for (i = 0; i < flagHelp; i++) {
					int x = aHelp[i] % wFinal;
					int y = aHelp[i] / wFinal;
					aaPicMask[y][x].m_alpha = 176;
					aaPicMask[y][x].SetBlend(0, 176, 1000);
				}
				for (i = 0; i < 6; i++) {
					anSelect[i] = -1;
				}
				UpdateData();
				btnPre.SetFlag(2);
				return;
			}
			SetData0();
			SetHelp0();
			ctimeHelp0.Set(2, 500);
			return;
		}

		if (CGV.IsMouseDown(btnRe)) {// 重来
			_SetData();
			UpdateData();
			m_flagMain = 100;
			m_flagNext = 100;

			CGameMain.SetFlag100();
			return;
		}
		// pre
		if (CGV.IsMouseDown(btnPre)) {
			int i = 0;
			for (i = 0; i < 3; i++) {
				aEffSelect[i].m_isShow = false;
			}

			for (i = 0; i < aEffError.length; i++) {
				aEffError[i].m_isShow = false;
			}

			aaPicMask[anSelect[5]][anSelect[4]].m_alpha = 0;

			for (i = 0; i < 6; i++) {
				anSelect[i] = -1;
			}

			aaBox[0][2].aaData[0][0] = -1;

			UpdateData();
			btnPre.SetFlag(2);
			
			m_flagMain = 100;
			m_flagNext = 100;

			CGameMain.SetFlag100();
			return;

		}
		// Picks are taken only in play state 100 and outside help.
		if (m_flagMain != 100) {
			return;
		}
		if (flagHelp >= 0) return;//引导中，禁止
		int x = -1, y = -1;

		// Messages 1 and 2 preview the box under the point in the slot not yet locked; a point on
		// no box clears that preview.
		if (message == 2
				|| message == 1) {
			// Masked boxes are skipped, and the inner break leaves x below wFinal, which tells the
			// outer loop a box was found.
			for (y = 1; y < hFinal; y++) {
				for (x = 0; x < wFinal; x++) {
					if (aaPicMask[y][x].m_alpha != 0)
						continue;
					if (CGV.IsInRect2(pt.x, pt.y, aaBox[y][x].m_ptPos.x,
							aaBox[y][x].m_ptPos.y, space, space)) {
						break;
					}
				}
				if (x < wFinal)
					break;
			}

			if (x < wFinal) {
				if (x == anSelect[0] && y == anSelect[1]) {
					return;
				}
				anSelect[0] = x;
				anSelect[1] = y;
				if (anSelect[4] < 0) {
					aaBox[0][2].SetData(aaBox[y][x].aaData);
				} else {
					aaBox[0][3].SetData(aaBox[y][x].aaData);
				}

				aEffSelect[2].m_isShow = true;
				aEffSelect[2].m_ptPos.set(aaBox[y][x].m_ptPos.x,
						aaBox[y][x].m_ptPos.y);

				// Marks errors the same way as the second half of UpdateData, but no outcome is
				// decided until the release.
				for (int i = 0; i < aEffError.length; i++) {
					aEffError[i].m_isShow = false;
				}
				int i = 0;
				if (aaBox[0][2].aaData[0][0] >= 0) {
					for (i = 0; i < cFinal; i++) {
						if (aaBox[0][1].aaData[1][i] != aaBox[0][2].aaData[0][i])
							aEffError[i].m_isShow = true;
					}
				}
				if (aaBox[0][3].aaData[0][0] >= 0) {
					for (i = 0; i < cFinal; i++) {
						if (aaBox[0][2].aaData[1][i] != aaBox[0][3].aaData[0][i])
							aEffError[cFinal + i].m_isShow = true;
						if (aaBox[0][3].aaData[1][i] != aaBox[0][4].aaData[0][i])
							aEffError[cFinal * 2 + i].m_isShow = true;
					}
				}

			} else {
				for (int i = 0; i < aEffError.length; i++) {
					aEffError[i].m_isShow = false;
				}
				aEffSelect[2].m_isShow = false;
				anSelect[0] = -1;

				if (anSelect[4] < 0) {
					aaBox[0][2].aaData[0][0] = -1;
				} else {
					aaBox[0][3].aaData[0][0] = -1;
				}
			}

		} else if (message == -1) {
			if (anSelect[0] < 0)
				return;
			x = anSelect[0];
			y = anSelect[1];
			if (anSelect[4] < 0) {
				anSelect[4] = x;
				anSelect[5] = y;
				btnPre.SetFlag(0);
			} else {
				anSelect[2] = x;
				anSelect[3] = y;
			}
			aaPicMask[y][x].m_alpha = 176;
			aEffSelect[2].m_isShow = false;

			UpdateData();

		}

	}
}
