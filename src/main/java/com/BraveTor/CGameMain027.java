/*
 * Runs one board of a minesweeper-style puzzle: it builds a seeded grid, opens cells with a timed
 * ripple, auto-marks mines that opened cells have fully sealed off, and detects a win or a hit
 * mine. SetData fills the board across several calls; OnPaint drives Timer and UpdateFlag each
 * frame, then draws; OnMessage turns touches into SetClick calls. SetClick writes reveal delays
 * into m_aaShow and sets state 200. When the ripple timer expires, Timer calls SetClickEnd and
 * SaveData. The Click/Check arrays are shared by every method, with snapshots kept for undo
 * (SaveData/LoadData) and restart (the *0 copies).
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain027 extends CGameMainBase {
	/**
	 * Static origin of the current reveal ripple; SetClick measures each cell's delay from it.
	 */
	static Point ptShow0 = new Point(0, 0);

	/**
	 * Cell size in pixels; the visible window is 12 columns by 14 rows of this size.
	 */
	int m_spaceSquare = 40;
	/**
	 * Indexes 1–8 are the number images, so m_aaData values 1–8 index this array directly; the
	 * other slots hold cover, mine, marker and explosion images.
	 */
	Bitmap m_aBmpNumber[] = new Bitmap[14];
	boolean isCheckBombOk;
	CGameData027 m_cData = new CGameData027();

	int m_hSquareTop = 80;
	Point m_ptSquareLT = new Point(0, 0);

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	CUiScroll2 m_sc2Main = new CUiScroll2(400, 10, 10, R.drawable.bar_btn_left0, R.drawable.bar_btn_left1, -1, R.drawable.bar_btn_center0,
			R.drawable.bar_btn_center1, -1, R.drawable.bar_btn_right0, R.drawable.bar_btn_right1, -1, this);

	/**
	 * Column (x) and row (y) of each sweet area's chosen cell; -1 marks an unused slot.
	 */
	int m_aaSweet[][] = new int[30][2];

	Bitmap bmpTouch = ImageHW.GetBmp(R.drawable.touch_focus);
	Bitmap bmpTouchF = ImageHW.GetBmp(R.drawable.touch_frame);
	Point m_ptTouchShow = new Point(-1, -1);
	Point m_ptBombEnd = new Point(-1, -1);
	/**
	 * A permutation of 0,1,2 that OnMessage reshuffles to pick the neighbour order when it steers
	 * a click away from a mine.
	 */
	int m_ar[] = new int[3];

	// 显示时间
	int m_aaShow[][] = new int[20][40];
	// 0没打开 1已经点击 2显示点击效果
	int m_aaClick[][] = new int[20][40];
	// 0白色格 -1没地雷 1有地雷 3爆炸了的
	int m_aaCheck[][] = new int[20][40];

	/**
	 * Snapshot taken after each settled move; LoadData restores it when help is used.
	 */
	int m_aaClickSave[][] = new int[20][40];
	int m_aaCheckSave[][] = new int[20][40];
	/**
	 * Snapshot of the freshly built board; the restart button copies it back.
	 */
	int m_aaClick0[][] = new int[20][40];
	int m_aaCheck0[][] = new int[20][40];

	/**
	 * Idle timer; the scroll hint reappears after 3000 ms with no input.
	 */
	CTimeHW ctimeNoMove = new CTimeHW(0, 500);
	CUiEffect effScroll = new CUiEffect();
	CUiButton[] aBtnPage = new CUiButton[2];

	int m_timePlayPre = -1;

	public CGameMain027() {
		// 初始化图片等
		m_picBack.SetBmp(R.drawable.back015);
		// Slot 0 is the base tile drawn under every cell.
		m_aBmpNumber[0] = ImageHW.GetBmp(R.drawable.ps);
		m_aBmpNumber[1] = ImageHW.GetBmp(R.drawable.num_1);
		m_aBmpNumber[2] = ImageHW.GetBmp(R.drawable.num_2);
		m_aBmpNumber[3] = ImageHW.GetBmp(R.drawable.num_3);
		m_aBmpNumber[4] = ImageHW.GetBmp(R.drawable.num_4);
		m_aBmpNumber[5] = ImageHW.GetBmp(R.drawable.num_5);
		m_aBmpNumber[6] = ImageHW.GetBmp(R.drawable.num_6);
		m_aBmpNumber[7] = ImageHW.GetBmp(R.drawable.num_7);
		m_aBmpNumber[8] = ImageHW.GetBmp(R.drawable.num_8);
		m_aBmpNumber[9] = ImageHW.GetBmp(R.drawable.bomb);
		m_aBmpNumber[10] = ImageHW.GetBmp(R.drawable.bomb_sweet);
		m_aBmpNumber[11] = ImageHW.GetBmp(R.drawable.p1);
		m_aBmpNumber[12] = ImageHW.GetBmp(R.drawable.bomb_end);
		m_aBmpNumber[13] = ImageHW.GetBmp(R.drawable.bomb_check);

		effScroll.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.g027_050),
				400000.0f, 0, 0, 0, 0, 0, 0xff, 0, 0, CGV.wGame / 4, 1f, CGV.wGame / 4, 1f);
		Add(effScroll, 0, 660);
		aBtnPage[0] = new CUiButton(R.drawable.bar_btn_arrow_left0, R.drawable.bar_btn_arrow_left1, R.drawable.bar_btn_arrow_left1, false,
				false);
		aBtnPage[1] = new CUiButton(R.drawable.bar_btn_arrow_right0, R.drawable.bar_btn_arrow_right1, R.drawable.bar_btn_arrow_right1, false,
				false);

		Add(m_sc2Main, 40, 660);
		Add(aBtnPage[0], 2, 660);
		Add(aBtnPage[1], 438, 660);
		Add(m_cTitle, 89, 5);

		// Starts m_ar as the identity order 0,1,2.
		for (int n = 0; n < m_ar.length; n++)
			m_ar[n] = n;
		Add(btnHelp, 2, 5);
		Add(btnRe, 392, 5);
	}

	@Override
	public boolean SetData() {
		// Three-call sequence: the first call runs super.SetData and sets the flag to 1; the next
		// call (flag 1–100) builds the board, sets 200 and returns false; the call after that
		// clears the flag and returns true.
		if (m_flagDataRun != 0) {
			if (m_flagDataRun <= 100) {
				effScroll.m_isShow = false;
				m_flagDataRun = 200;
				// 数据设置
				int level = CGV.levelSelect / CGameMain.m_cntGame;
				m_cData.SetRandSeed(CGV.modeSelect * 10000 + level);
				int w, h;
				switch (CGV.modeSelect) {
				case 0:
					w = 8 + level / 2;
					h = 8 + level / 3;
					break;
				case 1:
					w = 12 + level / 2;
					h = 11 + level / 3;
					break;
				case 2:
					w = 16 + level / 2;
					h = 14;
					break;
				case 3:
					w = 21 + level;
					h = 14;
					break;
				default:
					w = 30 + level;
					h = 14;
					break;
				}
				if (h > 14)
					h = 14;
				if (w > 40)
					w = 40;
				// About one mine per 8 cells, plus up to two thirds more. Example: mode 1, level 5
				// gives w=14, h=12, base 168/8=21, plus Rand(14).
				int cntBomb = w * h / 8;
				cntBomb += m_cData.Rand(cntBomb * 2 / 3);
				m_cData.GetData(w, h, cntBomb);
				// Pads boards smaller than 12x14 so they sit centred; for h=12 this gives
				// (14-12)/2=1 row.
				m_ptSquareLT.x = w < 12 ? (12 - w) / 2 : 0;
				m_ptSquareLT.y = h < 14 ? (14 - h) / 2 : 0;
				// init
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 40; j++) {
						m_aaClick[i][j] = 0;
						m_aaCheck[i][j] = 0;
						m_aaShow[i][j] = 999999999;
					}
				// The scroll only needs w-12 extra positions; with w≤12 there is no space, so the
				// page buttons are disabled.
				m_sc2Main.SetPageData(w, w - 12);
				if (m_sc2Main.m_cntPointSpace > 0) {
					aBtnPage[0].SetEnable(true);
					aBtnPage[1].SetEnable(true);
					aBtnPage[0].SetFlag(0);
					aBtnPage[1].SetFlag(0);
				} else {
					aBtnPage[0].SetEnable(false);
					aBtnPage[1].SetEnable(false);
				}
				m_sc2Main.SetPoint(0);
				// 美味
				for (int i = 0; i < 30; i++) {
					m_aaSweet[i][0] = -1;
					m_aaSweet[i][1] = -1;
				}
				// Retries the same area when the picked cell is not empty and the area has more
				// than 4 cells. Smaller areas accept a non-empty cell rather than risk looping.
				for (int i = 0; i < m_cData.m_cntSweetArea; i++) {
					int n = m_cData.m_aaDataArea[i][m_cData.Rand(m_cData.m_aCntArea[i])];
					if (m_cData.m_aaData[n / w][n % w] != 0 && m_cData.m_aCntArea[i] > 4) {
						i--;
						continue;
					}
					m_aaSweet[i][0] = n % w;
					m_aaSweet[i][1] = n / w;
				}
				// 得分点击效果
				m_ptTouchShow.x = -1;
				m_ptTouchShow.y = -1;
				m_ptBombEnd.x = -1;
				m_ptBombEnd.y = -1;
				// 检查
				m_cData.m_cntBomb = 0;
				// Safe cells get check -1 and mine cells keep 0. Only 0 cells are later tested by
				// CheckBomb, and the mine count is recomputed from the data.
				for (int i = 0; i < m_cData.m_hSquare; i++)
					for (int j = 0; j < m_cData.m_wSquare; j++)
						if (m_cData.m_aaData[i][j] != 99)
							m_aaCheck[i][j] = -1;
						else
							m_cData.m_cntBomb++;

				this.btnHelp.SetLimitHelp(5 - CGV.modeSelect);
				this.btnHelp.btnHelp.SetFlag(2);

				// The post-build state becomes both the undo point and the restart point.
				SaveData();
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 40; j++) {
						m_aaClick0[i][j] = m_aaClick[i][j];
						m_aaCheck0[i][j] = m_aaCheck[i][j];
					}
				return false;
			}
			// Third call: the board is ready and input is allowed.
			m_flagDataRun = 0;
			effScroll.m_isShow = false;
			ctimeNoMove.Set(0, 3000);
			return true;
		}
		super.SetData();
		m_flagDataRun = 1;
		return false;
	}

	/**
	 * Promotes cells clicked (1) to shown (2). A win requires every non-mine cell to have a click
	 * state other than 0; unopened mines do not block it.
	 */
	public void SetClickEnd() {
		// 点击已经有的显示出来
		for (int i = 0; i < m_cData.m_hSquare; i++)
			for (int j = 0; j < m_cData.m_wSquare; j++)
				if (m_aaClick[i][j] == 1)
					m_aaClick[i][j] = 2;
		// 检查是否都点完了（除了雷）
		int j, i;
		// The inner loop breaks at the first unopened safe cell, leaving i below the width, which
		// also ends the outer loop. j reaches the height only if no row broke.
		for (j = 0; j < m_cData.m_hSquare; j++) {
			for (i = 0; i < m_cData.m_wSquare; i++) {
				if (m_cData.m_aaData[j][i] == 99)
					continue;
				if (m_aaClick[j][i] == 0)
					break;
			}
			if (i < m_cData.m_wSquare)
				break;
		}
		if (j >= m_cData.m_hSquare) {// 都点完了
			m_flagNext = 10000;
			return;
		}
		CheckNumberMatch();
	}

	/**
	 * Applies a pending state change once, sets that state's duration in m_timeFlag, and restarts
	 * the state timer. State 200 has no case here, so it keeps the delay that SetClick computed.
	 */
	public void UpdateFlag() {
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1:
				m_timeFlag = 100;
				break;
			case 100:// 正常
				m_timeFlag = 1000000;
				effScroll.m_isShow = false;
				ctimeNoMove.Set(0, 3000);
				break;
			case 10000:
				m_timeFlag = 100;
				m_ptTouchShow.x = -1;
				CGameMain.m_flagNext = 9999;
				this.btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag = 1000;
				// 踩到雷了
				CGameMain.m_flagNext = 19999;
				break;
			default:
				break;
			}
			// Restarting here is what Timer later compares with m_timeFlag to see that the state
			// has run its course.
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Acts only when no change is pending and the state timer has reached its set duration.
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
		// The reveal ripple has finished, so the move is settled: mark cells shown, test for a
		// win, and snapshot for undo.
		case 200:
			m_flagNext = 100;
			SetClickEnd();
			SaveData();
			break;
		case 10000:
			m_flagNext = 10001;
			break;
		// After a mine is hit, the help button becomes usable again only if help uses remain.
		case 20000:
			m_flagNext = 20001;
			if (this.btnHelp.m_nowHelp > 0)
				this.btnHelp.btnHelp.SetFlag(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnPaint(Point pt) {
		Timer();
		UpdateFlag();

		// The scroll hint flashes only when the board is wider than the 12-column window and input
		// has been idle in the normal state.
		if (m_sc2Main.m_cntPointTotal > 12) {
			if (!effScroll.m_isShow && m_flagMain == 100 && ctimeNoMove.Get() == ctimeNoMove.GetSetTime()) {
				effScroll.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.g027_050),
						400000.0f, 0, 0, 0, 0, 0, 0xff, 0, 0, CGV.wGame / 4, 1f, CGV.wGame / 4, 1f);
			}
		}
		super.OnPaint(pt);
		// Grid origin: panel position plus the top bar, plus the centring padding, plus half a
		// cell for odd sizes. Example: w=9 gives 1 cell (40) + 20 = 60 px, centring 360 px in 480.
		Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y + m_hSquareTop);
		ptShow.x += m_ptSquareLT.x <= 0 ? 0 : m_ptSquareLT.x * m_spaceSquare;
		ptShow.y += m_ptSquareLT.y <= 0 ? 0 : m_ptSquareLT.y * m_spaceSquare;
		if (m_cData.m_wSquare < 12 && m_cData.m_wSquare % 2 == 1)
			ptShow.x += m_spaceSquare / 2;
		if (m_cData.m_hSquare % 2 == 1)
			ptShow.y += m_spaceSquare / 2;
		// Draws the base tile at every cell position, without the scroll offset.
		for (int j = 0; j < m_cData.m_hSquare; j++) {
			for (int i = 0; i < m_cData.m_wSquare; i++) {
				CGV.cv.drawBitmap(m_aBmpNumber[0], ptShow.x + m_spaceSquare * i,
						ptShow.y + m_spaceSquare * j, null);
			}
		}
		// n is the first board column shown; screen column i maps to board column i+n.
		int n = m_sc2Main.GetPoint();
		for (int j = 0; j < m_cData.m_hSquare; j++) {
			for (int i = 0; i < m_cData.m_wSquare; i++) {
				if (i >= 12)
					break;

				// A cell becomes shown once the ripple clock passes its delay. 999999999 keeps a
				// cell hidden.
				if (m_aaCheck[j][i + n] != 3 && m_aaShow[j][i + n] <= m_ctimeFlag.Get())
					m_aaClick[j][i + n] = 2;

				// Draw order: an exploded mine, then an auto-marked mine (cover plus marker), then
				// shown content (mine or number; 0 draws nothing), otherwise the cover.
				if (m_aaCheck[j][i + n] == 3) {
					CGV.cv.drawBitmap(m_aBmpNumber[9], ptShow.x + m_spaceSquare * i,
							ptShow.y + m_spaceSquare * j, null);
				} else if (m_aaCheck[j][i + n] == 1) {
					CGV.cv.drawBitmap(m_aBmpNumber[11], ptShow.x + m_spaceSquare * i,
							ptShow.y + m_spaceSquare * j, null);
					CGV.cv.drawBitmap(m_aBmpNumber[13], ptShow.x + m_spaceSquare * i,
							ptShow.y + m_spaceSquare * j, null);
				} else {
					if (m_aaClick[j][i + n] == 2) {
						if (m_cData.m_aaData[j][i + n] == 99)
							CGV.cv.drawBitmap(m_aBmpNumber[9], ptShow.x + m_spaceSquare * i,
									ptShow.y + m_spaceSquare * j, null);
						else if (m_cData.m_aaData[j][i + n] > 0)
							CGV.cv.drawBitmap(m_aBmpNumber[m_cData.m_aaData[j][i + n]],
									ptShow.x + m_spaceSquare * i,
									ptShow.y + m_spaceSquare * j, null);
					} else {
						CGV.cv.drawBitmap(m_aBmpNumber[11], ptShow.x + m_spaceSquare * i,
								ptShow.y + m_spaceSquare * j, null);
					}
				}
			}
		}
		// 绘制美味
		for (int i = 0; i < m_cData.m_cntSweetArea; i++) {
			// Sweet markers sit on unopened cells only and are skipped when scrolled off to the
			// left.
			if (m_aaSweet[i][0] < n)
				continue;
			int x = m_aaSweet[i][0], y = m_aaSweet[i][1];
			if (m_aaClick[y][x] != 0)
				continue;
			CGV.cv.drawBitmap(m_aBmpNumber[10], ptShow.x + (x - n) * m_spaceSquare,
					ptShow.y + m_spaceSquare * y, null);
		}
		// 绘制爆炸位置
		if (m_ptBombEnd.x != -1 && m_ptBombEnd.x - n >= 0) {
			// Explosion marker at the mine that ended the game; x is -1 when none is set.
			CGV.cv.drawBitmap(m_aBmpNumber[12], ptShow.x + (m_ptBombEnd.x - n) * m_spaceSquare,
					ptShow.y + m_ptBombEnd.y * m_spaceSquare, null);
		}
		// 得分点击效果
		if (m_ptTouchShow.x != -1 && m_ptTouchShow.x >= n) {
			// The fixed offsets place the focus and frame images around the touched cell.
			CGV.cv.drawBitmap(bmpTouch, ptShow.x + (m_ptTouchShow.x - n) * m_spaceSquare - 104,
					ptShow.y + m_ptTouchShow.y * m_spaceSquare - 104, null);
			CGV.cv.drawBitmap(bmpTouchF, ptShow.x + (m_ptTouchShow.x - n) * m_spaceSquare - 17,
					ptShow.y + m_ptTouchShow.y * m_spaceSquare - 17, null);
		}
	}

	@Override
	public void OnMessage(Point pt, int message, int p1, int p2) {
		// Input is ignored until SetData and UpdateFlag have moved the state above 0.
		if (m_flagMain <= 0)
			return;
		super.OnMessage(pt, message, p1, p2);
		// Any message except -1 counts as activity, so it hides the hint and restarts the idle
		// wait.
		if (message != -1) {
			effScroll.m_isShow = false;
			ctimeNoMove.Set(0, 3000);
		}

		// Restart restores the as-built board and the mode's help allowance, clears every pending
		// reveal delay, and returns to the normal state.
		if (CGV.IsMouseDown(this.btnRe)) {
			this.btnHelp.SetLimitHelp(5 - CGV.modeSelect);
			this.btnHelp.btnHelp.SetFlag(2);

			for (int i2 = 0; i2 < 20; i2++)
				for (int i3 = 0; i3 < 40; i3++) {
					m_aaClick[i2][i3] = m_aaClick0[i2][i3];
					m_aaCheck[i2][i3] = m_aaCheck0[i2][i3];
					m_aaShow[i2][i3] = 999999999;
				}
			this.m_ptBombEnd.x = -1;
			SetClickEnd();
			SaveData();
			m_flagNext = 100;
			CGameMain.SetFlag100();
			effScroll.m_isShow = false;
			ctimeNoMove.Set(0, 3000);
			return;
		}

		// Using help spends one charge and rolls back to the last settled snapshot, which undoes a
		// mine hit.
		if (this.btnHelp.isShowHelp) {
			this.btnHelp.SetLimitHelp(this.btnHelp.m_nowHelp - 1);
			this.btnHelp.btnHelp.SetFlag(2);

			this.LoadData();
			CGameMain.SetFlag100();
			effScroll.m_isShow = false;
			ctimeNoMove.Set(0, 3000);
			return;
		}
		// The page buttons wrap: left from column 0 jumps to the last position, and right from the
		// last position jumps to 0.
		if (CGV.IsMouseUp(aBtnPage[0])) {
			m_sc2Main.SetPoint(m_sc2Main.GetPoint() == 0 ?
					m_sc2Main.m_cntPointSpace
					:
					m_sc2Main.GetPoint() - 1);
		} else if (CGV.IsMouseUp(aBtnPage[1])) {
			m_sc2Main.SetPoint(m_sc2Main.GetPoint() == m_sc2Main.m_cntPointSpace ?
					0
					:
					m_sc2Main.GetPoint() + 1);
		}
		switch (m_flagMain) {
		case 100:
			m_ptTouchShow.x = -1;
			// Undoes the bar height and odd-size half cell that OnPaint added. This changes the
			// caller's pt in place.
			pt.y -= m_hSquareTop;
			if (m_cData.m_wSquare < 12 && m_cData.m_wSquare % 2 == 1)
				pt.x -= m_spaceSquare / 2;
			if (m_cData.m_hSquare % 2 == 1)
				pt.y -= m_spaceSquare / 2;
			int n = m_sc2Main.GetPoint();
			// Example: w=9, tap at x=70 → 70-20=50 → column 1, minus padding (12-9)/2=1 → board
			// column 0.
			int x = pt.x / m_spaceSquare + n;
			int y = pt.y / m_spaceSquare;
			if (m_cData.m_wSquare < 12)
				x -= (12 - m_cData.m_wSquare) / 2;
			if (m_cData.m_hSquare < 14)
				y -= (14 - m_cData.m_hSquare) / 2;
			if (x < 0 || x >= m_cData.m_wSquare ||
					y < 0 || y >= m_cData.m_hSquare)
				break;
			// Message -1 commits a click; other messages only move the touch highlight.
			if (message == -1) {
				if (m_aaClick[y][x] != 0 || m_aaCheck[y][x] == 1)
					break;
				// 点到雷了 随机取周围一格
				if (m_cData.m_aaData[y][x] == 99) {
					// Half the time a tap on a mine is moved to a safe unopened neighbour in the
					// quadrant of the cell that was touched.
					if (CGV.Rand(2) == 0)// 50%概率出现这种情况
					{
						int i;
						// Each slot swaps with a random slot, so m_ar stays a permutation and sets
						// the try order among the diagonal (0), horizontal (1) and vertical (2)
						// neighbours.
						for (i = 0; i < 3; i++) {// 重排顺序
							int n1 = m_cData.Rand(3);
							if (n1 == i)
								continue;
							int t = m_ar[i];
							m_ar[i] = m_ar[n1];
							m_ar[n1] = t;
						}
						// The touch point's position within its cell picks which diagonal
						// quadrant's neighbours are tried.
						if (pt.x % m_spaceSquare < m_spaceSquare / 2) {
							if (pt.y % m_spaceSquare < m_spaceSquare / 2) {
								for (i = 0; i < 3; i++) {
									if (m_ar[i] == 0 && x - 1 >= 0 && y - 1 >= 0 &&
											m_aaClick[y - 1][x - 1] == 0 && m_cData.m_aaData[y - 1][x - 1] != 99) {
										SetClick(x - 1, y - 1, true);
										break;
									} else if (m_ar[i] == 1 && x - 1 >= 0 && m_aaClick[y][x - 1] == 0 && m_cData.m_aaData[y][x - 1] != 99) {
										SetClick(x - 1, y, true);
										break;
									} else if (m_ar[i] == 2 && y - 1 >= 0 && m_aaClick[y - 1][x] == 0 && m_cData.m_aaData[y - 1][x] != 99) {
										SetClick(x, y - 1, true);
										break;
									}
								}
							} else {
								for (i = 0; i < 3; i++) {
									if (m_ar[i] == 0 && x - 1 >= 0 && y + 1 < m_cData.m_hSquare && m_aaClick[y + 1][x - 1] == 0
											&& m_cData.m_aaData[y + 1][x - 1] != 99) {
										SetClick(x - 1, y + 1, true);
										break;
									} else if (m_ar[i] == 1 && x - 1 >= 0 && m_aaClick[y][x - 1] == 0 && m_cData.m_aaData[y][x - 1] != 99) {
										SetClick(x - 1, y, true);
										break;
									} else if (m_ar[i] == 2 && y + 1 < m_cData.m_hSquare && m_aaClick[y + 1][x] == 0
											&& m_cData.m_aaData[y + 1][x] != 99) {
										SetClick(x, y + 1, true);
										break;
									}
								}
							}
						} else {
							if (pt.y % m_spaceSquare < m_spaceSquare / 2) {
								for (i = 0; i < 3; i++) {
									if (m_ar[i] == 0 && x + 1 < m_cData.m_wSquare && y - 1 >= 0 && m_aaClick[y - 1][x + 1] == 0
											&& m_cData.m_aaData[y - 1][x + 1] != 99) {
										SetClick(x + 1, y - 1, true);
										break;
									} else if (m_ar[i] == 1 && x + 1 < m_cData.m_wSquare && m_aaClick[y][x + 1] == 0
											&& m_cData.m_aaData[y][x + 1] != 99) {
										SetClick(x + 1, y, true);
										break;
									} else if (m_ar[i] == 2 && y - 1 >= 0 && m_aaClick[y - 1][x] == 0 && m_cData.m_aaData[y - 1][x] != 99) {
										SetClick(x, y - 1, true);
										break;
									}
								}
							} else {
								for (i = 0; i < 3; i++) {
									if (m_ar[i] == 0 && x + 1 < m_cData.m_wSquare && y + 1 < m_cData.m_hSquare &&
											m_aaClick[y + 1][x + 1] == 0 && m_cData.m_aaData[y + 1][x + 1] != 99) {
										SetClick(x + 1, y + 1, true);
										break;
									} else if (m_ar[i] == 1 && x + 1 < m_cData.m_wSquare && m_aaClick[y][x + 1] == 0
											&& m_cData.m_aaData[y][x + 1] != 99) {
										SetClick(x + 1, y, true);
										break;
									} else if (m_ar[i] == 2 && y + 1 < m_cData.m_hSquare && m_aaClick[y + 1][x] == 0
											&& m_cData.m_aaData[y + 1][x] != 99) {
										SetClick(x, y + 1, true);
										break;
									}
								}
							}
						}
						// The loop ran out without a break, meaning no safe neighbour was found,
						// so the mine itself is opened.
						if (i >= 3) { // 只能点到雷
							SetClick(x, y, true);
						}
					} else {
						SetClick(x, y, true);
					}
				} else {
					SetClick(x, y, true);
				}
				// Auto-marking runs only if the click did not end the game.
				if (m_flagNext != 20000)
					CheckBomb();
			} else {
				// Records the cell under the finger for the focus overlay drawn in OnPaint.
				m_ptTouchShow.x = x;
				m_ptTouchShow.y = y;
			}
			break;
		default:
			break;
		}
	}

	/**********************************************************************
	 * 检测是否防雷
	 **********************************************************************/
	int _m_aaCheck[][] = new int[20][40];

	/**
	 * Tests each unmarked mine cell (check 0). It is marked 1 when its region of unopened cells,
	 * bounded by opened cells, holds no safe cell.
	 */
	public void CheckBomb() {
		for (int j = 0; j < m_cData.m_hSquare; j++) {
			for (int i = 0; i < m_cData.m_wSquare; i++) {
				if (m_aaCheck[j][i] != 0)
					continue;
				// 检测
				this.isCheckBombOk = true;
				for (int j2 = 0; j2 < m_cData.m_hSquare; j2++) {
					for (int i2 = 0; i2 < m_cData.m_wSquare; i2++) {
						_m_aaCheck[j2][i2] = 0;
					}
				}
				_CheckBomb(i, j);
				// The != 3 test leaves exploded mines as they are.
				if (this.isCheckBombOk && m_aaCheck[j][i] != 3) {
					m_aaCheck[j][i] = 1;
				}
			}
		}
	}

	/**
	 * Depth-first fill over unopened cells using four neighbours. It stops everywhere as soon as
	 * it meets an unopened safe cell (check -1) and clears isCheckBombOk.
	 */
	public void _CheckBomb(int x, int y) {
		if (!this.isCheckBombOk)
			return;
		if (x < 0 || y < 0 || x >= m_cData.m_wSquare || y >= m_cData.m_hSquare)
			return;

		if (_m_aaCheck[y][x] == 1)
			return;
		// Opened cells form the walls of the region.
		if (m_aaClick[y][x] > 0)
			return;
		_m_aaCheck[y][x] = 1;
		if (m_aaClick[y][x] == 0 && m_aaCheck[y][x] == -1) {
			this.isCheckBombOk = false;
		} else {
			_CheckBomb(x - 1, y);
			_CheckBomb(x + 1, y);
			_CheckBomb(x, y - 1);
			_CheckBomb(x, y + 1);
		}

	}

	/**********************************************************************
	 * 显示点击格子 如果是数字显示一个格子 周围都是数字显示9个格子 否则显示周围格子递归
	 **********************************************************************/
	public void SetClick(int x, int y, boolean isFirstClick) {
		// A user click starts a new ripple at (x,y) and resets the longest delay to 1 before the
		// flood raises it.
		if (isFirstClick) {
			ptShow0.x = x;
			ptShow0.y = y;
			m_timeFlag = 1;
		}
		if (m_aaClick[y][x] > 0)
			return;
		// 显示效果
		int n = (Math.abs(x - ptShow0.x) + Math.abs(y - ptShow0.y)) * 50;
		// Reveal delay is 50 ms per step of Manhattan distance, so a cell 3 right and 2 down of
		// the click gets 250.
		m_aaShow[y][x] = n;
		if (m_timeFlag < n)
			m_timeFlag = n;
		if (m_flagNext != 20000 && m_flagNext != 10000)
			m_flagNext = 200;
		m_aaClick[y][x] = 1;

		// 检查是否有效格子
		if (m_cData.m_aaData[y][x] > 0) {
			// A number cell ends the flood here. A mine explodes at once and is written into the
			// undo snapshot too, so LoadData brings it back as exploded.
			if (m_cData.m_aaData[y][x] == 99) {
				m_aaClick[y][x] = 2; // 获缓存直接显示
				m_aaCheck[y][x] = 3;
				m_aaCheckSave[y][x] = 3;
				// 踩到雷了 结束游戏
				m_ptBombEnd.x = x;
				m_ptBombEnd.y = y;
				m_flagNext = 20000;
			}
			return;
		}
		// Only empty (0) cells spread to all eight neighbours; cells already clicked stop the
		// recursion.
		if (x - 1 >= 0)
			SetClick(x - 1, y, false);
		if (x + 1 < m_cData.m_wSquare)
			SetClick(x + 1, y, false);
		if (y - 1 >= 0)
			SetClick(x, y - 1, false);
		if (y + 1 < m_cData.m_hSquare)
			SetClick(x, y + 1, false);
		if (x - 1 >= 0 && y - 1 >= 0)
			SetClick(x - 1, y - 1, false);
		if (x + 1 < m_cData.m_wSquare && y - 1 >= 0)
			SetClick(x + 1, y - 1, false);
		if (y + 1 < m_cData.m_hSquare && x - 1 >= 0)
			SetClick(x - 1, y + 1, false);
		if (y + 1 < m_cData.m_hSquare && x + 1 < m_cData.m_wSquare)
			SetClick(x + 1, y + 1, false);
	}

	/**
	 * Called from SetClickEnd when the board is not yet cleared; it currently does nothing.
	 */
	public void CheckNumberMatch() {
	}

	/**
	 * Copies the full 20x40 arrays, not just the board area.
	 */
	public void SaveData() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 40; j++) {
				m_aaClickSave[i][j] = m_aaClick[i][j];
				m_aaCheckSave[i][j] = m_aaCheck[i][j];
			}
	}

	public void LoadData() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 40; j++) {
				m_aaClick[i][j] = m_aaClickSave[i][j];
				m_aaCheck[i][j] = m_aaCheckSave[i][j];
			}
		for (int i = 0; i < m_cData.m_hSquare; i++)
			for (int j = 0; j < m_cData.m_wSquare; j++) {
				// Any opened mine is set back to click -1 with its delay cleared, so the ripple in
				// OnPaint cannot reopen it.
				if (m_aaClick[i][j] > 0 && m_cData.m_aaData[i][j] == 99) {
					m_aaClick[i][j] = -1;
					m_aaShow[i][j] = 999999999;
				}

				if (m_aaClick[i][j] == -1)
					m_aaShow[i][j] = 999999999;
			}
		this.m_ptBombEnd.x = -1;
		SetClickEnd();
		// After restoring, the board is rechecked for a win and play resumes in the normal state.
		m_flagNext = 100;
	}

}
