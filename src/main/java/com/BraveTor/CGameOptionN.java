/*
 * Game-select screen: a page of 28 buttons in 7 rows of 4 shows games 0-90, each with its title
 * picture, a frame on the last played game and either its rank or its score. The scroll bar has 17
 * points and the first game on a page is point*4, so each point moves by one row. OnMessage,
 * SetEnable and OnPaint set isNeedReShowData; UpdateData rebuilds the buttons only while it is
 * set, then clears it and restarts ctimeDataUpdate so labels refresh again when that timer
 * expires.
 */
package com.BraveTor;

import android.graphics.Paint;
import android.graphics.Point;

public class CGameOptionN extends CUiBase {
	// 游戏框
	CUiButton[] aBtnPlay = new CUiButton[28];
	// 列表变换按钮
	CUiButton[] aBtnList = new CUiButton[2];

	// 图
	CUiPic[] aPicArea = new CUiPic[28];
	// 图框
	CUiPic[] aPicFrame = new CUiPic[28];
	// 名次
	CUiPic[] aPicRank = new CUiPic[31];
	// 说明
	CUiText[] aTxtArea = new CUiText[28];

	int m_useData = 0;

	CUiPic m_picBack = new CUiPic(R.drawable.back000);
	// 翻页框
	CUiButton[] aBtnPage = new CUiButton[2];
	// 进度
	CUiPic picBarBack = new CUiPic(R.drawable.n0_bar_back);
	CUiScroll scrPage = new CUiScroll(0, 378, 100,
			R.drawable.n0_bar_m0, R.drawable.n0_bar_m1, R.drawable.n0_bar_m1);
	CTimeHW ctimeDataUpdate = new CTimeHW();

	/**
	 * Scroll point seen by the last UpdateData; a difference means the bar was dragged and the
	 * page must be rebuilt.
	 */
	int nBarPosSave = 0;

	// 排列方式
	int isListNo = 0;

	Paint pnt = new Paint();
	int m_spaceSquare = 40;
	int timeSquare = 1000;

	public CGameOptionN() {
		m_picBack.fScaledX = 4.0f;
		m_picBack.fScaledY = 4.0f;
		Add(m_picBack, 0, -CGV.hCM);

		CGV.SetFalgGameData(1, this, true);

		aBtnList[0] = new CUiButton(R.drawable.n0_list_show_no_btn0,
				R.drawable.n0_list_show_no_btn1,
				R.drawable.n0_list_show_no_btn1, false, false);
		aBtnList[1] = new CUiButton(R.drawable.n0_list_show_lv_btn0,
				R.drawable.n0_list_show_lv_btn1,
				R.drawable.n0_list_show_lv_btn1, false, false);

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
		for (i = 0; i < 28; i++) {
			aBtnPlay[i] = new CUiButton(R.drawable.n0_back_m0_btn0,
					R.drawable.n0_back_m0_btn1, R.drawable.n0_back_m0_btn1,
					false, true);
			// Game 0 uses the last title entry (index 90); game k uses entry k-1.
			aPicArea[i] = new CUiPic(CGameTitle.m_anTitleGame[i == 0 ? 90 : i - 1]);
			aPicFrame[i] = new CUiPic(R.drawable.n0_back_m0_btn_frame);
			aPicRank[i] = new CUiPic(R.drawable.n0_back_m0_rank1);
			aTxtArea[i] = new CUiText(20.0f, -1, 1);

			aBtnPlay[i].Add(aPicFrame[i], -5, -5);
			aBtnPlay[i].Add(aPicArea[i], 11, 6);
			aBtnPlay[i].Add(aPicRank[i], 0, 0);
			aBtnPlay[i].Add(aTxtArea[i], 40, 84);

			Add(aBtnPlay[i], (i % 4) * 90 + 20, i / 4 * 100 + 10);

			aTxtArea[i].SetText("--");
		}

		// 翻页
		aBtnPage[0] = new CUiButton(R.drawable.n0_bar_up0,
				R.drawable.n0_bar_up1, R.drawable.n0_bar_up1, false, false);
		aBtnPage[1] = new CUiButton(R.drawable.n0_bar_dn0,
				R.drawable.n0_bar_dn1, R.drawable.n0_bar_dn1, false, false);

		Add(picBarBack, 423, 122);

		// Both list buttons share one spot; UpdateListBtn keeps only one enabled, so they work as
		// a toggle.
		Add(aBtnList[0], 410, 10);
		Add(aBtnList[1], 410, 10);

		Add(aBtnPage[0], 410, 70);
		Add(aBtnPage[1], 410, 648);

		Add(scrPage, 410, 122);
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);

		for (int i = 0; i < 28; i++) {
			if (CGV.IsMouseDown(aBtnPlay[i])) {
				// Button index plus four times the page point gives the game, e.g. point 3 and
				// button 5 select game 17; the page goes to an2[1004] so the screen reopens there.
				CGV.gameSelect = scrPage.GetPoint() * 4 + i;
				CGV.sysData.an2[1004] = scrPage.GetPoint();
				// Clearing this lets the mode screen auto-enter the saved mode once for the last
				// played game.
				CGV.isFirstGameSelectOver = false;
				CGV.m_isFirstPlayOver = false;
				CGV._isBlendRight = true;
				CGV.flagGameReStart = true;
				CGV.SetFlagUiNext(5);
				break;
			}
		}

		// 翻页按钮
		if (nBarPosSave != scrPage.GetPoint()) {
			isNeedReShowData = true;
		} else {
			if (CGV.IsMouseUp(aBtnPage[0])) {
				scrPage.SetPoint(scrPage.GetPoint() == 0 ? scrPage.m_cntPoint - 1
						: scrPage.GetPoint() - 1);
				isNeedReShowData = true;
			} else if (CGV.IsMouseUp(aBtnPage[1])) {
				scrPage.SetPoint(scrPage.GetPoint() == scrPage.m_cntPoint - 1 ? 0
						: scrPage.GetPoint() + 1);
				isNeedReShowData = true;
			}
		}
		// 排列按钮
		if (CGV.IsMouseUp(aBtnList[0])) {
			isListNo = 1;
			UpdateListBtn();
		} else if (CGV.IsMouseUp(aBtnList[1])) {
			isListNo = 0;
			UpdateListBtn();
		}
	}

	public void UpdateAdBtn() {
	}

	public void UpdateListBtn() {
		// Enables only the button for the current mode, resets its flag and forces an immediate
		// rebuild.
		if (isListNo == 0) {
			aBtnList[0].SetEnable(true);
			aBtnList[1].SetEnable(false);
			aBtnList[0].SetFlag(0);
		} else {
			aBtnList[0].SetEnable(false);
			aBtnList[1].SetEnable(true);
			aBtnList[1].SetFlag(0);
		}

		isNeedReShowData = true;
		UpdateData();
	}

	@Override
	public void SetEnable(boolean isEnable) {
		if (isEnable) {
			// 列表
			UpdateListBtn();
			// 广告
			UpdateAdBtn();
			aBtnPage[0].SetFlag(0);
			aBtnPage[1].SetFlag(0);
			// Restores the saved page; nBarPosSave is synced so the first paint does not take it
			// for a drag.
			scrPage.SetCntPoint(17);
			scrPage.SetPoint(CGV.sysData.an2[1004]);
			nBarPosSave = scrPage.GetPoint();
			isNeedReShowData = true;
			UpdateData();
		}
		super.SetEnable(isEnable);
	}

	@Override
	public void OnPaint(Point pt) {
		int nFlagRecord = CGV.flagUiNow;

		// 数据更新
		if (nBarPosSave != scrPage.GetPoint()) {
			isNeedReShowData = true;
		} else {
			// With no page change, labels are still rebuilt whenever the refresh timer reaches its
			// set time, picking up new values in CGameRank.
			if (ctimeDataUpdate.Get() == ctimeDataUpdate.GetSetTime()) {
				isNeedReShowData = true;
			}
		}

		UpdateData();

		super.OnPaint(pt);
	}

	boolean isNeedReShowData = false;

	public void UpdateData() {
		if (!isNeedReShowData) {
			return;
		}

		ctimeDataUpdate.Set(0, 1000);

		int j = scrPage.GetPoint() * 4;
		nBarPosSave = scrPage.GetPoint();

		int i = 0;

		for (i = 0; i < 28; i++) {
			// Games stop at 90; on the last page (point 16, first game 64) button 27 would be game
			// 91 and is hidden.
			if (j + i >= 91) {
				aBtnPlay[i].SetEnable(false); // 隐藏
				break;
			}

			aBtnPlay[i].SetEnable(true);

			// Frame only the game recorded as last played in an2[1001].
			if (j + i == CGV.sysData.an2[1001]) {
				aPicFrame[i].SetEnable(true);
			} else {
				aPicFrame[i].SetEnable(false);
			}

			// Games 88-90 fill the final row alone and are shifted 40 px right; other rows use 95
			// px columns starting at 25.
			if (j + i < 88) {
				SetChildPos(aBtnPlay[i], (i % 4) * 95 + 25, i / 4 * 100 + 10);
			} else {
				SetChildPos(aBtnPlay[i], (i % 4) * 95 + 65, i / 4 * 100 + 10);
			}

			aPicArea[i].SetBmp(CGameTitle.m_anTitleGame[j + i == 0 ? 90 : j
					+ i - 1]);

			aPicRank[i].SetEnable(false); // 默认不显示名次
			if (isListNo == 0) {
				// Rank tiers: 1000000 and up print "999999" in grey, 10000 up plain, 1000 up
				// "No.%d"; 1-999 get a badge (rank1 for 1-9, rank2 for 10-99, rank3 for 100-999)
				// with the text moved to x 50; 0 or less prints "--".
				int n = CGameRank.aRank[j + i];
				if (n >= 1000000) {
					aTxtArea[i].SetColor(0xffafafaf);
					aTxtArea[i].SetText(String.format("999999"));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				} else if (n >= 10000) {
					aTxtArea[i].SetColor(0xffcfcfcf);
					aTxtArea[i].SetText(String.format("%d", n));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				} else if (n >= 1000) {
					aTxtArea[i].SetColor(0xffefefef);
					aTxtArea[i].SetText(String.format("No.%d", n));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				} else if (n >= 100) {
					// 三位数
					aTxtArea[i].SetColor(0xffffcf8f);
					aTxtArea[i].SetText(String.format("%d", n));
					aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank3);
					aPicRank[i].SetEnable(true);
					aBtnPlay[i].SetChildPos(aTxtArea[i], 50, 84);
				} else if (n >= 10) {
					aTxtArea[i].SetColor(0xffffffff);
					aTxtArea[i].SetText(String.format("%d", n));
					aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank2);
					aPicRank[i].SetEnable(true);
					aBtnPlay[i].SetChildPos(aTxtArea[i], 50, 84);
				} else if (n > 0) {
					aTxtArea[i].SetColor(0xffffff8f);
					aTxtArea[i].SetText(String.format("%d", n));
					aPicRank[i].SetBmp(R.drawable.n0_back_m0_rank1);
					aPicRank[i].SetEnable(true);
					aBtnPlay[i].SetChildPos(aTxtArea[i], 50, 84);
				} else {
					aTxtArea[i].SetColor(0xff202020);
					aTxtArea[i].SetText(String.format("--"));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				}

			} else {
				// 分数
				int n = CGameRank.aScore[j + i];
				// Score 0 or less prints "--", below 100000 it reads as a level "Lv.%d", larger
				// values print bare.
				if (n <= 0) {
					aTxtArea[i].SetColor(0xff202020);
					aTxtArea[i].SetText(String.format("--"));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				} else if (n < 100000) {
					aTxtArea[i].SetColor(0xffefefef);
					aTxtArea[i].SetText(String.format("Lv.%d", n));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				} else {
					aTxtArea[i].SetColor(0xffffffff);
					aTxtArea[i].SetText(String.format("%d", n));
					aBtnPlay[i].SetChildPos(aTxtArea[i], 40, 84);
				}
			}

		}

		// Page button flags are reset after every rebuild.
		aBtnPage[0].SetFlag(0);
		aBtnPage[1].SetFlag(0);

		isNeedReShowData = false;
	}
}
