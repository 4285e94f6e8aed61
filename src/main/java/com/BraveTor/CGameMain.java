/*
 * Runs the in-game screen as a frame-driven state machine: a loading bar, the hosted mini-game,
 * and the win, rank and fail overlays. Each OnPaint calls Timer, which watches the per-state timer
 * and requests the next state in m_flagNext, and then UpdateFlag, which copies that into
 * m_flagMain and runs the new state's setup. Building a game is handed to ThreadGameMain through
 * the static flags m_flagSetDataNext and m_flagSetData, so the UI keeps drawing while a game
 * loads. SetData chooses the game index, _NewGame creates or reuses that game instance, and the
 * thread then polls its SetData until it reports ready.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain extends CUiBase {
	/**
	 * Index of the mini-game to build: from the shuffled table when gameSelect is 0, otherwise
	 * gameSelect - 1.
	 */
	static int m_nowGame = 0;
	/**
	 * The game currently shown; _NewGame replaces it from the loader thread before its data is
	 * filled.
	 */
	static CGameMainBase m_gmb = new CGameMainBase();
	
	/**
	 * States used below: 0 idle, 1 loading, 5 bar finishing, 30 loader fading, 100 playing, 9999
	 * then 10000 win and rank, 10010 fade back to loading, 19999 then 20000 and 29999 then 30000
	 * the two overlays drawn from bmpEndFail and bmpEndFail2.
	 */
	static int m_flagMain = 0; // 1: 加载
	/**
	 * Requested state; UpdateFlag copies it into m_flagMain on the next frame and runs that
	 * state's setup.
	 */
	static int m_flagNext = -1; // 因为第0次运行会马上切换到1，否则从1开始切换0不会执行
	static CUiButton m_btnPlay = new CUiButton(R.drawable.btn_play0, R.drawable.btn_play1, R.drawable.btn_play1, false, true);
	
	static int m_flagSetData = 0; // 0: 无设置 1: 设置中 2: 设置完毕
	/**
	 * Selects the vertical position of the end-of-game text in UpdateFlag; unknown values use 510.
	 */
	static int modeWin = 0;
	static ThreadGameMain threadGameMain = null;
	/**
	 * Request flag for the loader thread: state 1 sets it to 1, and the thread clears it when it
	 * starts building.
	 */
	static int m_flagSetDataNext = 0;
	/**
	 * Game instances cached by index so a game that has already been built is reused rather than
	 * created again.
	 */
	static CGameMainBase m_agmb[] = new CGameMainBase[100];
	/**
	 * Number of games in the shuffle; levels are grouped in blocks of this size, each block
	 * sharing one shuffled order.
	 */
	static int m_cntGame = 90;
	CGameRand m_cRand = new CGameRand();
	/**
	 * Shuffle buffer; only the first m_cntGame entries are written or read.
	 */
	int m_aRandGame[] = new int[1000];

	/**
	 * Per-state timer, restarted with m_timeFlag at the end of every UpdateFlag transition.
	 */
	CTimeHW m_ctimeFlag = new CTimeHW(0, 999999999);
	/**
	 * Source of the 0..2000 value that the overlays fold into a 0..1000..0 pulse.
	 */
	CTimeHW m_ctimeWin = new CTimeHW();
	int m_timeFlag = 1000; // 每个分段的时间时间
	
	CUiEmpty empBtnPlay = new CUiEmpty(CGV.wGame, 600);

	CUiTextFrame txfRank1 = new CUiTextFrame(40, 0xFF008080, 0xFF000000, 2, 1);
	CUiTextFrame txfRank2 = new CUiTextFrame(40, 0xFF008080, 0xFF000000, 2, 1);
	CUiTextFrame txfRank3 = new CUiTextFrame(40, 0xFF008080, 0xFF000000, 2, 1);
	CUiTextFrame txfRank4 = new CUiTextFrame(40, 0xFF008080, 0xFF000000, 2, 1);
	CUiTextFrame txfRank5 = new CUiTextFrame(20, 0xFFFFFFFF, 0xFF000000, 2, 1);
	CUiTextFrame txfRank6 = new CUiTextFrame(20, 0xFFFFFFFF, 0xFF000000, 2, 1);
	Bitmap bmpRankBack = ImageHW.GetBmp(R.drawable.game_end_rank_back);
	Bitmap bmpRankNo1 = ImageHW.GetBmp(R.drawable.game_end_rank_no1);
	Bitmap bmpRankNo2 = ImageHW.GetBmp(R.drawable.game_end_rank_no2);
	Bitmap bmpRankNo3 = ImageHW.GetBmp(R.drawable.game_end_rank_no3);
	CUiEffect[] aEffRank = new CUiEffect[10]; // 0: 背后排行1;
	// 1: 背后排行2; 2: 文字 3: 文字 4: 数字1 5: 数字2 6: No1 7: 数字3 8: No2 9: 数字4
	CTimeHW ctimeEffRank = new CTimeHW();
	
	Bitmap bmpEnd0 = ImageHW.GetBmp(R.drawable.txt_end0);
	Bitmap bmpEnd1 = ImageHW.GetBmp(R.drawable.txt_end1);
	Bitmap bmpEndFail = ImageHW.GetBmp(R.drawable.txt_fail);
	Bitmap bmpEndFail2 = ImageHW.GetBmp(R.drawable.txt_fail2);

	CUiPic picLoadBack = new CUiPic(R.drawable.back_load);
	CUiBar barLoad = new CUiBar(R.drawable.bar_load_frame,
			R.drawable.bar_load_bar, 17, 0);
	CUiEffect effLoadBack = new CUiEffect();
	CUiEffect effLoadBar = new CUiEffect();
	CUiEffect effLoadFrame = new CUiEffect();
	
	Paint pntAlpha = new Paint();
	
	int m_posLoadBarLast = 0;

	int[] aRank = new int[4]; // 0: 当前数据 1: 再次更新时显示的当前数据 2: 原排名 3: 新排名

	/**
	 * Offset of the end-of-game text; the play button and the rank panels are placed relative to
	 * it.
	 */
	Point m_ptWinShow = new Point();

	/**
	 * Builds the child tree once: the game first, then the rank effect panels, the play button and
	 * the loading pieces drawn above them.
	 */
	public CGameMain() {
		CGV.SetFalgGameData(10000, this, true);

		// Added first; Timer later writes the newly built game into _m_aUiChild[0], the slot this
		// first child holds.
		Add(m_gmb, 0, 0);

		for (int i = 0; i < 10; i++)
			aEffRank[i] = new CUiEffect();
		// Panel 0 holds effects 2, 4 and 5 (label and the two level numbers); panel 1 holds 3 and
		// 6 to 9 (label, two rank numbers and their badges), so child positions are relative to
		// their panel.
		Add(aEffRank[0], 0, 0);
		Add(aEffRank[1], 0, 0);
		aEffRank[0].Add(aEffRank[4], 0, 0);
		aEffRank[0].Add(aEffRank[5], 0, 0);
		aEffRank[1].Add(aEffRank[6], 0, 0);
		aEffRank[1].Add(aEffRank[7], 0, 0);
		aEffRank[1].Add(aEffRank[8], 0, 0);
		aEffRank[1].Add(aEffRank[9], 0, 0);
		txfRank5.SetText("Level");
		txfRank6.SetText("Rank");
		aEffRank[0].Add(aEffRank[2], 240, 40);
		aEffRank[1].Add(aEffRank[3], 240, 40);

		Add(m_btnPlay, 190, 595);
		m_btnPlay.Add(empBtnPlay, -190, -500);

		// The thread field is static, so only the first instance starts a loader; later instances
		// share it.
		if (threadGameMain == null) {
			threadGameMain = new ThreadGameMain();
			threadGameMain.start();
		}

		// Clearing the static cache makes a new screen instance build every game afresh.
		for (int i = 0; i < 100; i++)
			m_agmb[i] = null;

		// The loading background is scaled by 4 and its fade effect below uses the same 4 scale so
		// both line up.
		picLoadBack.fScaledX = 4;
		picLoadBack.fScaledY = 4;
		Add(picLoadBack, 0, -CGV.hCM);
		Add(effLoadBack, 0, -CGV.hCM);
		Add(barLoad, 0, 650);
		// Offset by 17 to match the bar inset passed to the CUiBar constructor.
		Add(effLoadBar, 17, 650);
		Add(effLoadFrame, 0, 650);
	}

	/**
	 * Background loader: polls every 100 ms and builds the requested game so the UI thread never
	 * waits on SetData.
	 */
	public class ThreadGameMain extends Thread {
		public ThreadGameMain() {
			m_flagSetData = 0;
		}

		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						sleep(100);
						// A new request while a build is marked in progress or done restarts the
						// job from state 0.
						if (m_flagSetDataNext == 1 && m_flagSetData != 0) {
							m_flagSetData = 0;
						}

						if (m_flagSetData == 0 && m_flagSetDataNext == 1) {
							m_flagSetDataNext = 0;
							m_flagSetData = 1;

							if (m_flagSetData == 1) {
								// Clears ImageHW's cached source and destination before the new
								// game creates its images.
								ImageHW.src_pre = null;
								ImageHW.dst_pre = null;
								_NewGame();
								CGameMainBase.m_flagDataRun = 0;
								// Polls the game's own SetData every 10 ms until it reports its
								// data is ready.
								while (m_gmb.SetData() == false) {
									sleep(10);
								}
								m_gmb.m_isShow = true;
								// If no new request arrived during the build, reports done (2);
								// otherwise leaves the request set so the next poll builds again.
								if (m_flagSetDataNext == 0)
									m_flagSetData = 2;
								else {
									m_flagSetDataNext = 1;
									m_flagSetData = 0;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception is printed and the outer loop resumes polling, so the thread
					// does not end.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Jumps straight to state 5, the step that finishes the loading bar.
	 */
	public void SetDataRun() {
		m_flagNext = 5;
	}
	
	/**
	 * Applies a pending state change and sets that state's duration; it returns at once when
	 * nothing changed, so each setup runs once per transition.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext)
			return;
		// End-of-game states (9999 and above) are dropped while the screen is still below state
		// 100, i.e. before play has started.
		if (m_flagNext >= 9999 && m_flagMain < 100)
			m_flagNext = m_flagMain;
			
		m_flagMain = m_flagNext;
		
		switch (m_flagMain) {
		case 0:
			break;
		case 1:
			// Ten seconds is the scale for the first part of the bar; Timer maps elapsed time onto
			// 0..1000, so after 5000 ms the bar reads 500.
			m_timeFlag = 10000;
			barLoad.SetLen(0);
			barLoad.SetEnable(true);
			picLoadBack.SetEnable(true);
			effLoadBar.m_isShow = false;
			effLoadFrame.m_isShow = false;
			effLoadBack.m_isShow = false;
			for (int i = 0; i < 10; i++)
				aEffRank[i].m_isShow = false;

			CGV.m_isFirstPlayOver = true;
			m_btnPlay.SetEnable(false);
			// Asks ThreadGameMain to build the game chosen by SetData.
			m_flagSetDataNext = 1;
			break;
		case 5:
			// Remembers where the bar stopped so state 5 can fill from there to 1000 in 300 ms.
			m_posLoadBarLast = barLoad.m_lenBar;
			m_timeFlag = 300;
			// Consumes the "done" flag so Timer's state-1 check cannot fire again for this build.
			m_flagSetData = 0;
			break;
		case 30:
			m_timeFlag = 500;
			// Hides the real widgets and lets the effects fade copies of their bitmaps over 500
			// ms.
			barLoad.SetEnable(false);
			picLoadBack.SetEnable(false);
			effLoadBar.SetMove2(0, 0, m_timeFlag, barLoad.m_picBar.m_bmpArea, 0,
					0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			effLoadFrame.SetMove2(0, 0, m_timeFlag, barLoad.m_bmpArea, 0,
					0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
			effLoadBack.SetMove2(0, 0, m_timeFlag, picLoadBack.m_bmpArea, 0,
					0, 0, 0, 255, 0, 0, 0, 4, 4, 4, 4);
			break;
		case 100:
			// A duration of 100000000 ms keeps Timer's end check from being reached during normal
			// play.
			m_timeFlag = 100000000;
			break;
		case 10000:
			m_timeFlag = 1000;
			break;
		case 9999:
		{
			m_isActive = true;
			m_timeFlag = 500;
			m_ctimeWin.Set(2, 2000);

			// Keeps the score before this win for the left number of the first rank panel.
			aRank[0] = CGameRank.aScore[CGV.gameSelect];

			// Modes below 4 keep the best level reached, capped at 900: clearing level 899 stores
			// 900 and later values stay 900. Other modes store the level just reached even when
			// lower.
			if (CGV.modeSelect < 4) {
				if (CGV.sysData.an2[10 * CGV.gameSelect
						+ CGV.modeSelect] < CGV.levelSelect + 1)
					CGV.sysData.an2[10 * CGV.gameSelect
							+ CGV.modeSelect] = CGV.levelSelect + 1;
				if (CGV.sysData.an2[10 * CGV.gameSelect
				                         + CGV.modeSelect] > 900)
					CGV.sysData.an2[10 * CGV.gameSelect
					         	+ CGV.modeSelect] = 900;
			} else {
				CGV.sysData.an2[10 * CGV.gameSelect
						+ CGV.modeSelect] = CGV.levelSelect + 1;
			}
			
			// Picks the y of the win text per modeWin; the -10 after it applies to every case.
			switch (modeWin) {
			case 1:
				m_ptWinShow.set(0,  490);
				break;
			case 13:
				m_ptWinShow.set(0,  410);
				break;
			case 17:
				m_ptWinShow.set(0,  540);
				break;
			case 24:
				m_ptWinShow.set(0,  600);
				break;
			case 66:
				m_ptWinShow.set(0,  155);
				break;
			case 79:
				m_ptWinShow.set(0,  70);
				break;
			default:
				m_ptWinShow.set(0,  510);
			}
			m_ptWinShow.y-=10;
			// The empty child of the button is placed back near the top of the screen, 100 below
			// it, and the button sits 5 below the text.
			m_btnPlay.SetChildPos(empBtnPlay, -30,
					-m_ptWinShow.y + 100);
			SetChildPos(m_btnPlay, 10, m_ptWinShow.y + 5);
			// The button is enabled only after 500 ms; until then OnPaint draws its bitmap by hand
			// during the fade-in.
			m_btnPlay.SetDelayEnable(true, 500);

			CGV.isNeedSaveData = true;
			CGV.SaveSys();

			// Score is the sum of the five stored progress slots for this game, an2[10*g] to
			// an2[10*g+4].
			CGameRank.aScore[CGV.gameSelect] = 0;
			for (int i = 0; i < 5; i++)
				CGameRank.aScore[CGV.gameSelect] += CGV.sysData.an2[10 * CGV.gameSelect + i];

			// Starts the web rank timer only when a previous score exists, the score rose by at
			// least 10, and the known rank is below 1000.
			if (CGameRank.aScorePre[CGV.gameSelect] >= 0
					&& CGameRank.aScorePre[CGV.gameSelect] + 10 <= CGameRank.aScore[CGV.gameSelect]
					&& CGameRank.aRank[CGV.gameSelect] < 1000)
				CGameRank.ctimeWeb.Set(0, 10);
			aRank[1] = CGameRank.aScore[CGV.gameSelect];

			// Reads the rank before and after UpdateJustData so the second panel can show old and
			// new rank side by side.
			aRank[2] = CGameRank.aRank[CGV.gameSelect];
			CGameRank.UpdateJustData(CGV.gameSelect);
			aRank[3] = CGameRank.aRank[CGV.gameSelect];
			
			// Text near the top gets the panels below it; otherwise they go above it, 200 and 100
			// units up.
			if (m_ptWinShow.y < 200) {
				SetChildPos(aEffRank[0], 0, m_ptWinShow.y + 100);
				SetChildPos(aEffRank[1], 0, m_ptWinShow.y + 200);
			} else {
				SetChildPos(aEffRank[0], 0, m_ptWinShow.y - 200);
				SetChildPos(aEffRank[1], 0, m_ptWinShow.y - 100);
			}
			
			// Scores of zero or less are shown as "0".
			int n = aRank[0];
			if (n <= 0) {
				txfRank1.SetColor(0xffffffff);
				txfRank1.SetText(String.format("0"));
			} else {
				txfRank1.SetColor(0xffffffff);
				txfRank1.SetText(String.format("%d", n));
			}
			aEffRank[0].SetChildPos(aEffRank[4], 137, 65);
			
			n = aRank[1];
			if (n <= 0) {
				txfRank2.SetColor(0xffffffff);
				txfRank2.SetText(String.format("0"));
			} else {
				txfRank2.SetColor(0xffffffff);
				txfRank2.SetText(String.format("%d", n));
			}
			aEffRank[0].SetChildPos(aEffRank[5], 343, 65);
			
			// Rank styling: 10000000 and above shows "9999999"; 1000 and above plain grey shades;
			// 1 to 99 and 100 to 999 add a badge and shift the number 20 right. A rank of 42 shows
			// in white at x 157 with bmpRankNo2 at (87, 30); zero or less shows "--".
			n = aRank[2];
			if (n >= 10000000) {
				txfRank3.SetColor(0xffafafaf);
				txfRank3.SetText(String.format("9999999"));
				aEffRank[1].SetChildPos(aEffRank[7], 137, 65);
			} else if (n >= 10000) {
				txfRank3.SetColor(0xffcfcfcf);
				txfRank3.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[7], 137, 65);
			} else if (n >= 1000) {
				txfRank3.SetColor(0xffefefef);
				txfRank3.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[7], 137, 65);
			} else if (n >= 100) {
				txfRank3.SetColor(0xffffcf8f);
				txfRank3.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[7], 157, 65);
				aEffRank[1].SetChildPos(aEffRank[6], 77, 30);
				aEffRank[6].SetMove2(2, 0, 500, bmpRankNo3, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else if (n >= 10) {
				txfRank3.SetColor(0xffffffff);
				txfRank3.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[7], 157, 65);
				aEffRank[1].SetChildPos(aEffRank[6], 87, 30);
				aEffRank[6].SetMove2(2, 0, 500, bmpRankNo2, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else if (n > 0) {
				txfRank3.SetColor(0xffffff8f);
				txfRank3.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[7], 157, 65);
				aEffRank[1].SetChildPos(aEffRank[6], 97, 30);
				aEffRank[6].SetMove2(2, 0, 500, bmpRankNo1, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else {
				txfRank3.SetColor(0xffafafaf);
				txfRank3.SetText(String.format("--"));
				aEffRank[1].SetChildPos(aEffRank[7], 137, 65);
			}
			
			// Same styling for the new rank in the right half of the panel, 206 units further
			// right.
			n = aRank[3];
			if (n >= 10000000) {
				txfRank4.SetColor(0xffafafaf);
				txfRank4.SetText(String.format("9999999"));
				aEffRank[1].SetChildPos(aEffRank[9], 343, 65);
			} else if (n >= 10000) {
				txfRank4.SetColor(0xffcfcfcf);
				txfRank4.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[9], 343, 65);
			} else if (n >= 1000) {
				txfRank4.SetColor(0xffefefef);
				txfRank4.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[9], 343, 65);
			} else if (n >= 100) {
				txfRank4.SetColor(0xffffcf8f);
				txfRank4.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[9], 363, 65);
				aEffRank[1].SetChildPos(aEffRank[8], 283, 30);
				aEffRank[8].SetMove2(2, 0, 500, bmpRankNo3, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else if (n >= 10) {
				txfRank4.SetColor(0xffffffff);
				txfRank4.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[9], 363, 65);
				aEffRank[1].SetChildPos(aEffRank[8], 293, 30);
				aEffRank[8].SetMove2(2, 0, 500, bmpRankNo2, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else if (n > 0) {
				txfRank4.SetColor(0xffffff8f);
				txfRank4.SetText(String.format("%d", n));
				aEffRank[1].SetChildPos(aEffRank[9], 363, 65);
				aEffRank[1].SetChildPos(aEffRank[8], 303, 30);
				aEffRank[8].SetMove2(2, 0, 500, bmpRankNo1, 0, 0, 0,
						0, 0, 255, 0, 0, 1, 1, 1, 1);
			} else {
				txfRank4.SetColor(0xffafafaf);
				txfRank4.SetText(String.format("--"));
				aEffRank[1].SetChildPos(aEffRank[9], 343, 65);
			}
			
			aEffRank[0].SetMove2(2, 0, 500, bmpRankBack, 0, 0, 0,
					0, 0, 255, 0, 0, 1, 1, 1, 1);
			aEffRank[1].SetMove2(2, 0, 500, bmpRankBack, 0, 0, 0,
					0, 0, 255, 0, 0, 1, 1, 1, 1);
			aEffRank[2].SetTxtFBlend(2, 0, 500, txfRank5, 0, 255);
			aEffRank[3].SetTxtFBlend(2, 0, 500, txfRank6, 0, 255);
			
			aEffRank[4].SetTxtFBlend(2, 0, 500, txfRank1, 0, 255);
			aEffRank[5].SetTxtFBlend(2, 0, 500, txfRank2, 0, 255);
			aEffRank[7].SetTxtFBlend(2, 0, 500, txfRank3, 0, 255);
			aEffRank[9].SetTxtFBlend(2, 0, 500, txfRank4, 0, 255);
			
			// The panels stay up for 3000 ms before Timer starts fading them out.
			ctimeEffRank.Set(0, 3000);

			break;
		}
		case 10010:
			// Picks the next game and saves the selection before the loading screen fades back in
			// over 500 ms.
			SetData();
			m_timeFlag = 500;
			m_btnPlay.SetEnable(false);
			barLoad.SetLen(0);
			barLoad.SetDelayEnable(true, m_timeFlag);
			picLoadBack.SetDelayEnable(true, m_timeFlag);
			effLoadBack.SetMove2(0, 0, m_timeFlag, picLoadBack.m_bmpArea,
					0, 0, 0, 0, 0, 255, 0, 0, 4, 4, 4, 4);
			effLoadFrame.SetMove2(0, 0, m_timeFlag, barLoad.m_bmpArea, 0, 0, 0,
					0, 0, 255, 0, 0, 1, 1, 1, 1);
			break;
		case 19999:
		case 29999:
			// Same placement as for a win, without the 17 and 66 cases or the -10 shift.
			switch (modeWin) {
			case 1:
				m_ptWinShow.set(0,  490);
				break;
			case 13:
				m_ptWinShow.set(0,  410);
				break;
			case 24:
				m_ptWinShow.set(0,  600);
				break;
			case 79:
				m_ptWinShow.set(0,  70);
				break;
			default:
				m_ptWinShow.set(0,  510);
			}
			m_isActive = true;
			m_timeFlag = 500;
			break;
		case 20000:
			m_timeFlag = 100;
			// The pulse overlays run a 100 ms state while m_ctimeWin drives the 2000 ms pulse.
			m_ctimeWin.Set(2, 2000);
			break;
		case 30000:
			m_timeFlag = 100;
			m_ctimeWin.Set(2, 2000);
			break;
		}
		// Every transition restarts the state timer with the chosen duration.
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	/**
	 * Drives the loading bar and, when the state timer reads exactly m_timeFlag, requests the
	 * state that follows.
	 */
	public void Timer() {
		int timeNow = m_ctimeFlag.Get();
		if (m_flagMain == 1) {
			// Bar length runs 0..1000 across the 10000 ms of state 1; it moves on to state 5 as
			// soon as the loader reports done.
			barLoad.SetLen(timeNow * 1000 / m_ctimeFlag.GetSetTime());

			if (m_flagSetData == 2)
				m_flagNext = 5;
		} else if (m_flagMain == 5)
			barLoad.SetLen(m_posLoadBarLast + (1000 - m_posLoadBarLast) * timeNow / m_ctimeFlag.GetSetTime());

		if (timeNow == m_timeFlag) {
			switch (m_flagMain) {
			case 0:
				break;
			case 1:
				break;
			case 5:
				// Swaps the freshly built game into the first child slot so the base class draws
				// it.
				_m_aUiChild[0] = m_gmb;
				m_flagNext = 30;
				break;
			case 30:
				m_flagNext = 100;
				break;
			case 9999:
				m_flagNext = 10000;
				break;
			case 10000:
				// Fades the rank panels once, after their 3000 ms; the large reset keeps this
				// branch from running again.
				if (aEffRank[0].m_isShow && ctimeEffRank.Get() == ctimeEffRank.GetSetTime()) { //第一次隐藏排行榜
					ctimeEffRank.Set(0,  99999999);
					aEffRank[0].SetMove2(3, 0, 2000, bmpRankBack, 0, 0, 0,
							0, 255, 0, 0, 0, 1, 1, 1, 1);
					aEffRank[1].SetMove2(3, 0, 2000, bmpRankBack, 0, 0, 0,
							0, 255, 0, 0, 0, 1, 1, 1, 1);
					aEffRank[2].SetTxtFBlend(3, 0, 2000, txfRank5, 255, 0);
					aEffRank[3].SetTxtFBlend(3, 0, 2000, txfRank6, 255, 0);
					aEffRank[4].SetTxtFBlend(3, 0, 2000, txfRank1, 255, 0);
					aEffRank[5].SetTxtFBlend(3, 0, 2000, txfRank2, 255, 0);
					aEffRank[7].SetTxtFBlend(3, 0, 2000, txfRank3, 255, 0);
					aEffRank[9].SetTxtFBlend(3, 0, 2000, txfRank4, 255, 0);
					
					// Badges are faded only if one was shown for that rank, reusing the bitmap
					// already set on them.
					if (aEffRank[6].m_isShow)
						aEffRank[6].SetMove2(3, 0, 2000, aEffRank[6]._aBmp[0], 0, 0, 0,
							0, 255, 0, 0, 0, 1, 1, 1, 1);
					if (aEffRank[8].m_isShow)
						aEffRank[8].SetMove2(3, 0, 2000, aEffRank[8]._aBmp[0], 0, 0, 0,
							0, 255, 0, 0, 0, 1, 1, 1, 1);
				}
				break;
			case 10010:
				m_flagNext = 1;
				break;
			case 19999:
				m_flagNext = 20000;
				break;
			case 29999:
				m_flagNext = 30000;
				break;
			case 30000:
				break;
			}
		}
	}

	/**
	 * Each frame runs Timer and UpdateFlag before drawing, so state changes take effect in the
	 * same frame.
	 */
	@Override
	public void OnPaint(Point pt) {
		// Test mode advances one level per frame, builds the game synchronously and skips the
		// state machine.
		if (CGV._isTest) {
			CGV.levelSelect++;
			if (CGV.levelSelect >= 900 && CGV.modeSelect < 4) {
				CGV.levelSelect = 0;
				CGV.modeSelect++;
			}
			
			m_cRand.SetRandSeed(CGV.levelSelect / m_cntGame);
			for (int i = 0; i < m_cntGame; i++)
				m_aRandGame[i] = i % m_cntGame;
			for (int i = 0; i < m_cntGame; i++) {
				m_cRand.Rand(m_cntGame);
				int t = i;
				if (t != i) {
					int n = m_aRandGame[i];
					m_aRandGame[i] = m_aRandGame[t];
					m_aRandGame[t] = n;
				}
			}
			
			if (CGV.gameSelect == 0)
				m_nowGame = m_aRandGame[(CGV.levelSelect % m_cntGame)];
			else
				m_nowGame = CGV.gameSelect - 1;

			_NewGame();
			CGameMainBase.m_flagDataRun = 0;
			// Busy-waits on the UI thread, unlike the loader thread, which sleeps between polls.
			while (m_gmb.SetData() == false) {
			}
			_m_aUiChild[0] = m_gmb;
			barLoad.SetEnable(false);
			picLoadBack.SetEnable(false);
			effLoadBar.m_isShow = false;
			effLoadFrame.m_isShow = false;
			effLoadBack.m_isShow = false;
			m_btnPlay.SetEnable(false);
			
			if (CGV.modeSelect < 4) {
				if (CGV.sysData.an2[10 * CGV.gameSelect
						+ CGV.modeSelect] < CGV.levelSelect + 1)
					CGV.sysData.an2[10 * CGV.gameSelect
							+ CGV.modeSelect] = CGV.levelSelect + 1;
				if (CGV.sysData.an2[10 * CGV.gameSelect
				                         + CGV.modeSelect] > 900)
					CGV.sysData.an2[10 * CGV.gameSelect
					         	+ CGV.modeSelect] = 900;
			} else {
				CGV.sysData.an2[10 * CGV.gameSelect
						+ CGV.modeSelect] = CGV.levelSelect + 1;
			}
			
			CGV.isNeedSaveData = true;
			CGV.SaveSys();

			m_gmb.m_isShow = true;
			super.OnPaint(pt);
			return;
		}

		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);

		// Overlays are drawn only from state 30 onward, over the children the base class has
		// drawn.
		if (m_flagMain >= 30) {
			Point ptShow = new Point(pt.x + m_ptPos.x + m_ptWinShow.x, pt.y + m_ptPos.y + m_ptWinShow.y);
			Paint pnt;
			if (m_flagMain == 9999) {
				// Fade-in over 500 ms: at 250 ms the alpha is 250*255/500 = 127.
				pntAlpha.setAlpha(m_ctimeFlag.Get() * 255 / m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				CGV.cv.drawBitmap(bmpEnd0, ptShow.x, ptShow.y, pnt);
								
				// Folds 0..2000 into a triangle 0..1000..0, so 1500 becomes 500 and bmpEnd1 pulses
				// on top of bmpEnd0.
				int n = m_ctimeWin.Get();
				if (n > 1000)
					n = 2000 - n;				
				pntAlpha.setAlpha(m_ctimeFlag.Get() * 255 / m_ctimeFlag.GetSetTime() * n / 1000);
				
				CGV.cv.drawBitmap(bmpEnd1, ptShow.x, ptShow.y, pntAlpha);

				pntAlpha.setAlpha(m_ctimeFlag.Get() * 255 / m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				// The button is still disabled here, so its bitmap is drawn by hand with the fade
				// alpha.
				CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],
						pt.x + m_ptPos.x + m_btnPlay.m_ptPos.x, pt.y + m_ptPos.y + m_btnPlay.m_ptPos.y, pnt);
			} else if (m_flagMain == 10000) {
				CGV.cv.drawBitmap(bmpEnd0, ptShow.x, ptShow.y, null);
				
				int n = m_ctimeWin.Get();
				if (n > 1000)
					n = 2000 - n;

				pntAlpha.setAlpha(n * 255 / 1000);
				CGV.cv.drawBitmap(bmpEnd1, ptShow.x, ptShow.y, pntAlpha);

				ptShow.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
				m_btnPlay.OnPaint(ptShow);
			} else if (m_flagMain == 10010) {
				// Reverse of the 9999 fade: the win text and button go from 255 to 0 over 500 ms.
				pntAlpha.setAlpha(255 - m_ctimeFlag.Get() * 255	/ m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				CGV.cv.drawBitmap(bmpEnd0, ptShow.x, ptShow.y, pnt);
								
				int n = m_ctimeWin.Get();
				if (n > 1000)
					n = 2000 - n;				
				pntAlpha.setAlpha((255 - m_ctimeFlag.Get() * 255 / m_ctimeFlag.GetSetTime()) * n / 1000);
				
				CGV.cv.drawBitmap(bmpEnd1, ptShow.x, ptShow.y, pntAlpha);

				pntAlpha.setAlpha(255
						- m_ctimeFlag.Get() * 255
						/ m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				CGV.cv.drawBitmap(m_btnPlay.m_aBmp[0],
						pt.x + m_ptPos.x + m_btnPlay.m_ptPos.x, pt.y + m_ptPos.y + m_btnPlay.m_ptPos.y, pnt);
			} else if (m_flagMain == 19999) {
				// Fades the fail text in only to half alpha, 0..127; state 20000 then pulses it
				// between 127 and 255.
				pntAlpha.setAlpha(m_ctimeFlag.Get() * 127
						/ m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				CGV.cv.drawBitmap(bmpEndFail, ptShow.x, ptShow.y, pnt);
			} else if (m_flagMain == 20000) {
				int n = m_ctimeWin.Get();
				if (n > 1000)
					n = 2000 - n;

				pntAlpha.setAlpha(127 + (n * 128 / 1000));
				CGV.cv.drawBitmap(bmpEndFail, ptShow.x, ptShow.y,
						pntAlpha);
			} else if (m_flagMain == 29999) {
				pntAlpha.setAlpha(m_ctimeFlag.Get() * 127
						/ m_ctimeFlag.GetSetTime());
				pnt = pntAlpha;
				CGV.cv.drawBitmap(bmpEndFail2, ptShow.x, ptShow.y, pnt);
			} else if (m_flagMain == 30000) {
				int n = m_ctimeWin.Get();
				if (n > 1000)
					n = 2000 - n;

				pntAlpha.setAlpha(127 + (n * 128 / 1000));
				CGV.cv.drawBitmap(bmpEndFail2, ptShow.x, ptShow.y,
						pntAlpha);
			}
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until the first state change has run.
		if (m_flagMain <= 0)
			return;

		super.OnMessage(pt, message, p1, p2);

		// Play advances a level; modes below 4 stop at level 900 and return to UI 200 instead of
		// restarting.
		if (CGV.IsMouseDown(m_btnPlay)) {
			CGV.levelSelect++;
			
			if (CGV.modeSelect >= 4 || CGV.levelSelect < 900) {
				CGV.flagGameReStart = true;
				m_flagNext = 10010;
			} else {
				CGV._isBlendRight = false;
				CGV.SetFlagUiNext(200);
			}
		}
	}
	
	@Override
	public void OnBack() {
		super.OnBack();
		if (CGV.modeSelect < 4) {
			CGV.SetFlagUiNext(200);
		} else {
			CGV.SetFlagUiNext(5);
		}

		CGameRank.aScore[CGV.gameSelect] = 0;
		for (int i = 0; i < 5; i++)
			CGameRank.aScore[CGV.gameSelect] += CGV.sysData.an2[10 * CGV.gameSelect + i];

		if (CGameRank.aScorePre[CGV.gameSelect] >= 0
				&& CGameRank.aScorePre[CGV.gameSelect] < CGameRank.aScore[CGV.gameSelect]
				&& CGameRank.aRank[CGV.gameSelect] < 1000)
			CGameRank.ctimeWeb.Set(0, 10);
	}

	/**
	 * Outside test mode, shuffles 0..89 with a seed taken from the mode and level block, then
	 * records the selection in sysData and saves it.
	 */
	public void SetData() {
		if (CGV._isTest == false) {
			// Levels 90 to 179 in mode 0 use seed 1 + 0 + 1 = 2, and level 95 takes entry 95 % 90
			// = 5 of that order.
			m_cRand.SetRandSeed(CGV.levelSelect / m_cntGame + CGV.modeSelect * 36660 + 1);
			for (int i = 0; i < m_cntGame; i++)
				m_aRandGame[i] = i % m_cntGame; 
			// Swaps keep the table a permutation of 0..89 while Rand returns an index below
			// m_cntGame, so each game appears once per block.
			for (int i = 0; i < m_cntGame; i++) {
				int t = m_cRand.Rand(m_cntGame);
				if (t != i) {
					int n = m_aRandGame[i];
					m_aRandGame[i] = m_aRandGame[t];
					m_aRandGame[t] = n;
				}
			}

			if (CGV.gameSelect == 0)
				m_nowGame = m_aRandGame[(CGV.levelSelect % m_cntGame)];
			else
				m_nowGame = CGV.gameSelect - 1;
		}
		CGV.sysData.an2[1001] = CGV.gameSelect;
		CGV.sysData.an2[1002] = CGV.modeSelect;
		CGV.sysData.an2[1003] = CGV.levelSelect;
		CGV.m_isFirstPlayOver = true;
		CGV.isNeedSaveData = true;
		CGV.SaveSys();
	}

	@Override
	public void SetEnable(boolean isEnable) {
		if (CGV.flagGameReStart) {
			CGV.flagGameReStart = false;
			if (m_isShow == false && isEnable) {
				m_flagMain = 0;
				m_flagNext = 1;
				SetData();
			}
		}
		
		super.SetEnable(isEnable);
	}
	
	/**
	 * Builds the game for m_nowGame only once; indices 0 to 7 share one class with a variant
	 * number, 8 to 89 have their own classes, and other indices fall back to variant 0.
	 */
	public void _NewGame() {
		if (m_agmb[m_nowGame] == null) {
			switch (m_nowGame) {
			case 0:
				m_agmb[m_nowGame] = new CGameMain000(0);
				break;
			case 1:
				m_agmb[m_nowGame] = new CGameMain000(1);
				break;
			case 2:
				m_agmb[m_nowGame] = new CGameMain000(2);
				break;
			case 3:
				m_agmb[m_nowGame] = new CGameMain000(3);
				break;
			case 4:
				m_agmb[m_nowGame] = new CGameMain000(4);
				break;
			case 5:
				m_agmb[m_nowGame] = new CGameMain000(5);
				break;
			case 6:
				m_agmb[m_nowGame] = new CGameMain000(6);
				break;
			case 7:
				m_agmb[m_nowGame] = new CGameMain000(7);
				break;
			case 8:
				m_agmb[m_nowGame] = new CGameMain008();
				break;
			case 9:
				m_agmb[m_nowGame] = new CGameMain009();
				break;
			case 10:
				m_agmb[m_nowGame] = new CGameMain010();
				break;
			case 11:
				m_agmb[m_nowGame] = new CGameMain011();
				break;
			case 12:
				m_agmb[m_nowGame] = new CGameMain012();
				break;
			case 13:
				m_agmb[m_nowGame] = new CGameMain013();
				break;
			case 14:
				m_agmb[m_nowGame] = new CGameMain014();
				break;
			case 15:
				m_agmb[m_nowGame] = new CGameMain015();
				break;
			case 16:
				m_agmb[m_nowGame] = new CGameMain016();
				break;
			case 17:
				m_agmb[m_nowGame] = new CGameMain017();
				break;
			case 18:
				m_agmb[m_nowGame] = new CGameMain018();
				break;
			case 19:
				m_agmb[m_nowGame] = new CGameMain019();
				break;
			case 20:
				m_agmb[m_nowGame] = new CGameMain020();
				break;
			case 21:
				m_agmb[m_nowGame] = new CGameMain021();
				break;
			case 22:
				m_agmb[m_nowGame] = new CGameMain022();
				break;
			case 23:
				m_agmb[m_nowGame] = new CGameMain023();
				break;
			case 24:
				m_agmb[m_nowGame] = new CGameMain024();
				break;
			case 25:
				m_agmb[m_nowGame] = new CGameMain025();
				break;
			case 26:
				m_agmb[m_nowGame] = new CGameMain026();
				break;
			case 27:
				m_agmb[m_nowGame] = new CGameMain027();
				break;
			case 28:
				m_agmb[m_nowGame] = new CGameMain028();
				break;
			case 29:
				m_agmb[m_nowGame] = new CGameMain029();
				break;
			case 30:
				m_agmb[m_nowGame] = new CGameMain030();
				break;
			case 31:
				m_agmb[m_nowGame] = new CGameMain031();
				break;
			case 32:
				m_agmb[m_nowGame] = new CGameMain032();
				break;
			case 33:
				m_agmb[m_nowGame] = new CGameMain033();
				break;
			case 34:
				m_agmb[m_nowGame] = new CGameMain034();
				break;
			case 35:
				m_agmb[m_nowGame] = new CGameMain035();
				break;
			case 36:
				m_agmb[m_nowGame] = new CGameMain036();
				break;
			case 37:
				m_agmb[m_nowGame] = new CGameMain037();
				break;
			case 38:
				m_agmb[m_nowGame] = new CGameMain038();
				break;
			case 39:
				m_agmb[m_nowGame] = new CGameMain039();
				break;
			case 40:
				m_agmb[m_nowGame] = new CGameMain040();
				break;
			case 41:
				m_agmb[m_nowGame] = new CGameMain041();
				break;
			case 42:
				m_agmb[m_nowGame] = new CGameMain042();
				break;
			case 43:
				m_agmb[m_nowGame] = new CGameMain043();
				break;
			case 44:
				m_agmb[m_nowGame] = new CGameMain044();
				break;
			case 45:
				m_agmb[m_nowGame] = new CGameMain045();
				break;
			case 46:
				m_agmb[m_nowGame] = new CGameMain046();
				break;
			case 47:
				m_agmb[m_nowGame] = new CGameMain047();
				break;
			case 48:
				m_agmb[m_nowGame] = new CGameMain048();
				break;
			case 49:
				m_agmb[m_nowGame] = new CGameMain049();
				break;
			case 50:
				m_agmb[m_nowGame] = new CGameMain050();
				break;
			case 51:
				m_agmb[m_nowGame] = new CGameMain051();
				break;
			case 52:
				m_agmb[m_nowGame] = new CGameMain052();
				break;
			case 53:
				m_agmb[m_nowGame] = new CGameMain053();
				break;
			case 54:
				m_agmb[m_nowGame] = new CGameMain054();
				break;
			case 55:
				m_agmb[m_nowGame] = new CGameMain055();
				break;
			case 56:
				m_agmb[m_nowGame] = new CGameMain056();
				break;
			case 57:
				m_agmb[m_nowGame] = new CGameMain057();
				break;
			case 58:
				m_agmb[m_nowGame] = new CGameMain058();
				break;
			case 59:
				m_agmb[m_nowGame] = new CGameMain059();
				break;
			case 60:
				m_agmb[m_nowGame] = new CGameMain060();
				break;
			case 61:
				m_agmb[m_nowGame] = new CGameMain061();
				break;
			case 62:
				m_agmb[m_nowGame] = new CGameMain062();
				break;
			case 63:
				m_agmb[m_nowGame] = new CGameMain063();
				break;
			case 64:
				m_agmb[m_nowGame] = new CGameMain064();
				break;
			case 65:
				m_agmb[m_nowGame] = new CGameMain065();
				break;
			case 66:
				m_agmb[m_nowGame] = new CGameMain066();
				break;
			case 67:
				m_agmb[m_nowGame] = new CGameMain067();
				break;
			case 68:
				m_agmb[m_nowGame] = new CGameMain068();
				break;
			case 69:
				m_agmb[m_nowGame] = new CGameMain069();
				break;
			case 70:
				m_agmb[m_nowGame] = new CGameMain070();
				break;
			case 71:
				m_agmb[m_nowGame] = new CGameMain071();
				break;
			case 72:
				m_agmb[m_nowGame] = new CGameMain072();
				break;
			case 73:
				m_agmb[m_nowGame] = new CGameMain073();
				break;
			case 74:
				m_agmb[m_nowGame] = new CGameMain074();
				break;
			case 75:
				m_agmb[m_nowGame] = new CGameMain075();
				break;
			case 76:
				m_agmb[m_nowGame] = new CGameMain076();
				break;
			case 77:
				m_agmb[m_nowGame] = new CGameMain077();
				break;
			case 78:
				m_agmb[m_nowGame] = new CGameMain078();
				break;
			case 79:
				m_agmb[m_nowGame] = new CGameMain079();
				break;
			case 80:
				m_agmb[m_nowGame] = new CGameMain080();
				break;
			case 81:
				m_agmb[m_nowGame] = new CGameMain081();
				break;
			case 82:
				m_agmb[m_nowGame] = new CGameMain082();
				break;
			case 83:
				m_agmb[m_nowGame] = new CGameMain083();
				break;
			case 84:
				m_agmb[m_nowGame] = new CGameMain084();
				break;
			case 85:
				m_agmb[m_nowGame] = new CGameMain085();
				break;
			case 86:
				m_agmb[m_nowGame] = new CGameMain086();
				break;
			case 87:
				m_agmb[m_nowGame] = new CGameMain087();
				break;
			case 88:
				m_agmb[m_nowGame] = new CGameMain088();
				break;
			case 89:
				m_agmb[m_nowGame] = new CGameMain089();
				break;
			default:
				m_agmb[m_nowGame] = new CGameMain000(0);
				break;
			}
		}

		// Kept hidden until the loader thread has finished its SetData.
		m_agmb[m_nowGame].m_isShow = false;
		// A game using back015 as its background has its scale reset to 1.
		if (m_agmb[m_nowGame].m_picBack.m_bmpArea == ImageHW.GetBmp(R.drawable.back015)) {
			m_agmb[m_nowGame].m_picBack.fScaledX = 1;
			m_agmb[m_nowGame].m_picBack.fScaledY = 1;
		}

		m_gmb = m_agmb[m_nowGame];
	}
	
	/**
	 * Called statically: before state 30 it jumps to the loader fade, from 30 to 99 it does
	 * nothing, and from 100 up it returns to play at once.
	 */
	static void SetFlag100() {
		if (m_flagMain < 100) {
			if (m_flagMain < 30)
				m_flagNext = 30;
		} else {
			// Both fields are set together, so UpdateFlag sees no change, runs no setup and leaves
			// the timer unchanged.
			m_flagMain = 100;
			m_flagNext = 100;
			m_btnPlay.SetEnable(false);
		}
	}
}
