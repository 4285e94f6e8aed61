/*
 * Mode-select screen for one game (CGV.gameSelect): six buttons pick four level modes, an endless
 * mode and a rank view, each labelled with progress read from CGV.sysData.an2 at
 * gameSelect*10+mode. Below them a 7x5 grid of game icons cross-fades random tiles, driven by
 * twelve timers in actimeIcon whose pending swaps sit in aaIconChange. SetEnable must refresh
 * labels, timers and the grid before painting, and OnPaint also enters the last played mode once
 * after launch.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameOption extends CUiBase {

	CUiButton[] aBtnPlay = new CUiButton[6]; // 外框

	// 图
	CUiPic[] aPicArea = new CUiPic[6];
	// 说明
	CUiText[] aTxtArea = new CUiText[6];

	int m_useData = 0;

	CUiPic m_picBack;
	// 动画
	int wIcon = 7;
	int hIcon = 5;
	/**
	 * Game index shown in each of the 35 grid tiles, row-major.
	 */
	int[] aIcon = new int[wIcon * hIcon];
	int m_cntChange = 12;
	/**
	 * Per change slot: [0] is the grid position being swapped (-1 when none) and [1] the game
	 * index fading in.
	 */
	int[][] aaIconChange = new int[m_cntChange][2];
	CTimeHW[] actimeIcon = new CTimeHW[m_cntChange];
	Bitmap[] abmpIcon = new Bitmap[1000];
	Paint pnt;
	int m_spaceSquare;
	int timeSquare;

	public CGameOption() {
		m_picBack = new CUiPic(R.drawable.back000);
		pnt = new Paint();
		m_spaceSquare = 40;
		timeSquare = 1000;

		m_picBack.fScaledX = 4.0f;
		m_picBack.fScaledY = 4.0f;
		Add(m_picBack, 0, -CGV.hCM);

		CGV.SetFalgGameData(5, this, true);

		aBtnPlay[0] = new CUiButton(R.drawable.btn_option1_0,
				R.drawable.btn_option1_1, R.drawable.btn_option1_1, false, true);
		aBtnPlay[1] = new CUiButton(R.drawable.btn_option2_0,
				R.drawable.btn_option2_1, R.drawable.btn_option2_1, false, true);
		aBtnPlay[2] = new CUiButton(R.drawable.btn_option3_0,
				R.drawable.btn_option3_1, R.drawable.btn_option3_1, false, true);
		aBtnPlay[3] = new CUiButton(R.drawable.btn_option4_0,
				R.drawable.btn_option4_1, R.drawable.btn_option4_1, false, true);
		aBtnPlay[4] = new CUiButton(R.drawable.btn_option_endless_0,
				R.drawable.btn_option_endless_1,
				R.drawable.btn_option_endless_1, false, true);
		aBtnPlay[5] = new CUiButton(R.drawable.btn_option_rank_0,
				R.drawable.btn_option_rank_1, R.drawable.btn_option_rank_1,
				false, true);

		int i = 0;
		for (i = 0; i < 6; i++) {
			aPicArea[i] = new CUiPic(R.drawable.btn_option_no);
			aTxtArea[i] = new CUiText(30.0f, -1, 1);

			// Each button carries a label picture below it with its text inside; buttons 0-2 form
			// the top row and 3-5 a row 180 px lower, columns 145 px apart.
			aBtnPlay[i].Add(aPicArea[i], -2, 130);
			aPicArea[i].Add(aTxtArea[i], 62, 32);

			if (i < 3) {
				Add(aBtnPlay[i], i % 3 * 145 + 37, 7);
			} else {
				Add(aBtnPlay[i], i % 3 * 145 + 37, 187);
			}
		}

		for (i = 0; i < CGameMain.m_cntGame; i++) {
			abmpIcon[i] = ImageHW.GetBmp(CGameTitle.m_anTitleGame[i]);
		}

		// 动画
		for (i = 0; i < m_cntChange; i++) {
			actimeIcon[i] = new CTimeHW();
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);

		for (int i = 0; i < 6; i++) {
			if (CGV.IsMouseDown(aBtnPlay[i])) {
				CGV.m_isFirstPlayOver = false;
				// modeSelect is set before branching so the endless case reads slot
				// gameSelect*10+4.
				CGV.modeSelect = i;
				CGV._isBlendRight = true;

				CGV.flagGameReStart = true;
				// Level modes start at level 0 and go to UI 100; endless resumes from its saved
				// level at UI 10000; the rank button resets modeSelect to 0 and goes to UI 20
				// without recording the game as last played.
				if (i < 4) {
					CGV.sysData.an2[1001] = CGV.gameSelect;
					CGV.isFirstGameSelectOver = true;
					CGV.levelSelect = 0;
					CGV.SetFlagUiNext(100);
				} else if (i == 4) {
					// 永恒的挑战
					CGV.sysData.an2[1001] = CGV.gameSelect;
					CGV.isFirstGameSelectOver = true;
					CGV.levelSelect = CGV.sysData.an2[CGV.gameSelect
							* 10 + CGV.modeSelect];
					CGV.SetFlagUiNext(10000);
				} else {
					CGV.modeSelect = 0;
					CGV.SetFlagUiNext(20);
				}
				break;
			}
		}
	}

	@Override
	public void SetEnable(boolean isEnable) {
		if (isEnable) {
			// 取lv
			int i;
			for (i = 0; i < 4; i++) {
				// Stored levels for the four level modes are capped at 900 before display, e.g.
				// 950 shows as "900/900".
				if (CGV.sysData.an2[CGV.gameSelect * 10 + i] > 900) {
					CGV.sysData.an2[CGV.gameSelect * 10 + i] = 900;
				}
				aTxtArea[i].SetText(String.format("%03d/900",
						CGV.sysData.an2[CGV.gameSelect * 10 + i]));
			}

			// The loop leaves i at 4, so this labels the endless button with its six-digit saved
			// level.
			aTxtArea[i].SetText(String.format("%06d",
					CGV.sysData.an2[CGV.gameSelect * 10 + i]));

			// 拉取数据
			CGameRank.UpdateJustData(CGV.gameSelect);

			for (i = 0; i < m_cntChange; i++) {
				// Random first expiries keep the twelve slots from swapping together; -1 marks
				// that no swap is pending yet.
				actimeIcon[i].Set(0, CGV.Rand(4000) + 2);
				aaIconChange[i][0] = -1;
			}

			// Fills the grid with distinct game indices by redrawing on a duplicate (i-- repeats
			// the slot), so it finishes only if CGameMain.m_cntGame is at least 35.
			for (i = 0; i < wIcon * hIcon; i++) {
				aIcon[i] = CGV.Rand(CGameMain.m_cntGame);
				for (int j = 0; j < i; j++) {
					if (aIcon[i] == aIcon[j]) {
						i--;
						break;
					}
				}
			}
		}
		super.SetEnable(isEnable);
	}

	@Override
	public void OnPaint(Point pt) {
		int nFlagRecord = CGV.flagUiNow;

		// Rank label: above 100000 shows the bare number, above 10000 "No.%d", 1 to 10000 "No.
		// %d", and 0 or less "No. --".
		if (CGameRank.aRank[CGV.gameSelect] > 100000) {
			aTxtArea[5].SetText(String.format("%d",
					CGameRank.aRank[CGV.gameSelect]));
		} else if (CGameRank.aRank[CGV.gameSelect] > 10000) {
			aTxtArea[5].SetText(String.format("No.%d",
					CGameRank.aRank[CGV.gameSelect]));
		} else if (CGameRank.aRank[CGV.gameSelect] > 0) {
			aTxtArea[5].SetText(String.format("No. %d",
					CGameRank.aRank[CGV.gameSelect]));
		} else {
			aTxtArea[5].SetText(String.format("No. --"));
		}

		super.OnPaint(pt);

		// 动画
		Point ptShow = new Point(pt.x + m_ptPos.x + 25, pt.y + m_ptPos.y + 380);
		// Grid origin sits 25 px right of and 380 px below the screen position, with tiles 63 px
		// apart.
		int space = 63;
		int i;

		// 随机切换一个图
		for (i = 0; i < m_cntChange; i++) {
			// When a slot's timer reaches its set time, its pending swap is written into aIcon and
			// it gets a new 2000-3999 period, a grid position no slot targets, and a game index
			// neither on the grid nor pending in another slot.
			if (actimeIcon[i].Get() == actimeIcon[i].GetSetTime()) {
				if (aaIconChange[i][0] >= 0) {
					aIcon[aaIconChange[i][0]] = aaIconChange[i][1];
				}
				actimeIcon[i].Set(0, CGV.Rand(2000) + 2000);
				while (true) {
					// 要是没有的
					int n = CGV.Rand(wIcon * hIcon);
					int j = 0;
					for (; j < m_cntChange; j++) {
						if (aaIconChange[j][0] == n) {
							break;
						}
					}
					if (j >= m_cntChange) {
						aaIconChange[i][0] = n;
						while (true) {
							n = CGV.Rand(CGameMain.m_cntGame);
							for (j = 0; j < wIcon * hIcon; j++) {
								if (aIcon[j] == n) {
									break;
								}
							}
							if (j >= wIcon * hIcon) {
								for (j = 0; j < m_cntChange; j++) {
									if (aaIconChange[j][1] == n) {
										break;
									}
								}
								if (j >= m_cntChange) {
									aaIconChange[i][1] = n;
									break;
								}
							}
						}
						break;
					}
				}
			}
		}

		// 动画图
		for (int y = 0; y < hIcon; y++) {
			for (int x = 0; x < wIcon; x++) {
				int n = wIcon * y + x;
				for (i = 0; i < m_cntChange; i++) {
					// 在要换的图中出现
					if (n == aaIconChange[i][0]) {
						break;
					}
				}
				// Tiles without a pending swap draw opaque; when gameSelect is not 0 every tile
				// shows that game's own icon abmpIcon[gameSelect-1].
				if (i >= m_cntChange) {
					CGV.cv
							.drawBitmap(
									CGV.gameSelect == 0 ? abmpIcon[aIcon[n]]
											: abmpIcon[CGV.gameSelect - 1],
									ptShow.x + x * space, ptShow.y + y * space,
									null);
				} else {
					// Cross-fade by timer value: up to 1000 the old icon fades out (500 gives
					// alpha 128), from 1000 to 2000 the new one fades in (1500 gives 127), then it
					// stays opaque until the swap is committed.
					if (actimeIcon[i].Get() <= 1000) {
						pnt.setAlpha(255
								- actimeIcon[i].Get() * 255
								/ 1000);
						CGV.cv
								.drawBitmap(
										CGV.gameSelect == 0 ? abmpIcon[aIcon[n]]
												: abmpIcon[CGV.gameSelect - 1],
										ptShow.x + x * space, ptShow.y
												+ y * space, pnt);
					} else if (actimeIcon[i].Get() < 2000) {
						pnt.setAlpha((actimeIcon[i].Get() - 1000)
								* 255 / 1000);
						CGV.cv
								.drawBitmap(
										CGV.gameSelect == 0 ? abmpIcon[aaIconChange[i][1]]
												: abmpIcon[CGV.gameSelect - 1],
										ptShow.x + x * space, ptShow.y
												+ y * space, pnt);
					} else {
						CGV.cv
								.drawBitmap(
										CGV.gameSelect == 0 ? abmpIcon[aaIconChange[i][1]]
												: abmpIcon[CGV.gameSelect - 1],
										ptShow.x + x * space, ptShow.y
												+ y * space, null);
					}
				}
			}
		}

		// Once after launch, if this game is the one recorded in an2[1001], jump straight into the
		// saved mode an2[1002]; a saved mode above 4 only clears the flag and stays on this
		// screen.
		if (!CGV.isFirstGameSelectOver) {
			if (m_isActive) {
				if (CGV.gameSelect == CGV.sysData.an2[1001]) {
					// 程序刚刚打开 自动跳转至之前进入的状态
					CGV.isFirstGameSelectOver = true;
					CGV.modeSelect = CGV.sysData.an2[1002];
					if (CGV.modeSelect <= 4) {
						CGV._isBlendRight = true;
						CGV.flagGameReStart = true;
						if (CGV.modeSelect < 4) {
							CGV.levelSelect = 0;
							CGV.SetFlagUiNext(100);
						} else {
							// 永恒的挑战
							CGV.levelSelect = CGV.sysData.an2[CGV.gameSelect
									* 10 + CGV.modeSelect];
							CGV.SetFlagUiNext(10000);
						}
					}
				}
			}
		}
	}

	@Override
	public void OnBack() {
		super.OnBack();
		// Back returns to UI 1.
		CGV.SetFlagUiNext(1);
	}

}
