/*
 * Runs a number puzzle of four rows, each an equation of three cells joined by two operators and a
 * target result; the player fills blank cells from a keypad of digits 1 to 9, each usable once.
 * SetData runs over three calls (m_flagDataRun 0, 10, then 20): it resets, then builds a seeded
 * puzzle, retrying until every operator appears and all targets are valid, then sets up the help
 * button. OnMessage handles cell taps, keypad presses, the reset button and help toggles, and
 * after each board change UpdateData recomputes every row and recolours its result. SetHelp swaps
 * the board for an answer view and back, keeping the player's board in aData2 and aDown2. OnPaint
 * drives the help shuffle and the UpdateFlag/Timer state steps before painting.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class CGameMain065 extends CGameMainBase
{
	Bitmap[] aBmpMain = new Bitmap[10];
	Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);

	/**
	 * Solution value of each cell, row-major with three cells per row (index row*3 + column).
	 */
	int[] aData = new int[12];
	/**
	 * Starting board used by reset and help: given values, and -1 for cells the player must fill.
	 */
	int[] aData0 = new int[12];
	/**
	 * Player board saved while help is shown, put back when help closes.
	 */
	int[] aData2 = new int[12];
	/**
	 * Starting keypad: digit i+1 at index i, or -1 where a given already uses that digit.
	 */
	int[] aDown0 = new int[9];
	/**
	 * Keypad saved while help is shown; hidden buttons are stored as -1.
	 */
	int[] aDown2 = new int[9];
	/**
	 * Target of each row, and the row's current result (-1 while any cell is blank, 8789 when the
	 * row fails the inverse check).
	 */
	int[] arData = new int[4], arDataNow = new int[4];
	CUiPic[] aPicBack = new CUiPic[4];
	CUiPic[][] aaPicMode = new CUiPic[4][2];

	CUiNumButton[] m_aBtnNum = new CUiNumButton[12];
	CUiNumButton[] m_aBtnDown = new CUiNumButton[9];
	CUiNumButton[] m_arBtnNum = new CUiNumButton[4];

	CUiEffect m_effSelect = new CUiEffect();

	CUiEffect[] m_aEffMove = new CUiEffect[2];

	/**
	 * Index of the highlighted cell, or -1 when none.
	 */
	int m_nSelect = -1;

	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);

	CGameHelp btnHelp = new CGameHelp();
	
	CGameRand cRand = new CGameRand();
	
	/**
	 * With a frame this is a board or keypad cell; without one it is a row result that can flash.
	 */
	class CUiNumButton extends CUiButton
	{
		int m_num, m_idx;
		CUiTextFrame m_txtNum = null;
		CUiText m_txtNums = null;
		CUiEffect m_effFlash = null;

		public CUiNumButton(boolean isNeedFrame)
		{
			super(R.drawable.num_back_0, R.drawable.num_back_0, R.drawable.num_back_0, false, false);
			
			if (isNeedFrame) {
				m_txtNum = new CUiTextFrame(60.0f, Color.WHITE, Color.BLACK, 5, 1);
				Add(m_txtNum, 40, 62);
			}
			else {
				m_effFlash = new CUiEffect();
				Add(m_effFlash, 0, 0);
				
				m_txtNums = new CUiText(40.0f, Color.BLACK, 1);
				Add(m_txtNums, 30, 45);
			}
		}

		public void SetNum(int num)
		{
			m_num = num;
			if (m_txtNum != null)
				m_txtNum.SetText(m_num < 0 ? "" : String.format("%d", m_num));
			else
				m_txtNums.SetText(m_num < 0 ? "" : String.format("%d", m_num));
		}

		// idx picks the background bitmap from aBmpMain; 4 also starts the flash effect
		public void SetBack(int idx)
		{
			// Backgrounds: 0 empty editable cell, 1 given cell, 2 neutral result, 3 result equal
			// to target, 4 result not equal to target.
			m_idx = idx;
			if (idx == 0)
				SetFlag(0);
			else
				SetFlag(2);
			
			for (int i = 0; i < 3; i++) {
				m_aBmp[i] = aBmpMain[idx];
			}

			if (m_effFlash != null) {
				// For state 4 the base picture is bitmap 2 and bitmap 4 flashes over it; any other
				// state hides the flash.
				if (idx == 4)
				{
					for (int i = 0; i < 3; i++) {
						m_aBmp[i] = aBmpMain[2];
					}
					m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[4], 400000.0f, 0, 0, 0, 0, 0, 255, 0,
							0, 1.0f, 1.0f, 1.0f, 1.0f);
				}
				else
					m_effFlash.m_isShow = false;
			}
		}
	}

	public CGameMain065()
	{
		m_picBack.SetBmp(R.drawable.back015);

		aBmpMain[0] = ImageHW.GetBmp(R.drawable.num_back_0);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.num_back_3);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.num_back_0s);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.num_back_1s);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.num_back_2s);
		// operator pictures, indexed by mode + 5
		aBmpMain[5] = ImageHW.GetBmp(R.drawable.g065_002);
		aBmpMain[6] = ImageHW.GetBmp(R.drawable.g065_003);
		aBmpMain[7] = ImageHW.GetBmp(R.drawable.g065_005);
		aBmpMain[8] = ImageHW.GetBmp(R.drawable.g065_004);
		
		int x, i;

		// Four row panels 110 pixels apart; cells, operator pictures and results are placed
		// relative to them, which SetSelect relies on to find a cell's screen position.
		for (i = 0; i < 4; i++) {
			aPicBack[i] = new CUiPic(R.drawable.g065_000);
			Add(aPicBack[i], 0, i * 110 + 80);
		}

		for (i = 0; i < 12; i++)
		{
			x = i / 3;

			m_aBtnNum[i] = new CUiNumButton(true);
			if (i % 3 == 0)
				aPicBack[x].Add(m_aBtnNum[i], 46, 10);
			else if (i % 3 == 1)
				aPicBack[x].Add(m_aBtnNum[i], 154, 10);
			else if (i % 3 == 2)
				aPicBack[x].Add(m_aBtnNum[i], 277, 10);
		}

		for (i = 0; i < 4; i++) {
			m_arBtnNum[i] = new CUiNumButton(false);
			m_arBtnNum[i].SetBack(2);
			m_arBtnNum[i].SetNum((i + 1) * 11);
			
			aPicBack[i].Add(m_arBtnNum[i], 386, 20);
			
			// Operator pictures between cells 0 and 1 and between cells 1 and 2; SetData assigns
			// their bitmaps.
			aaPicMode[i][0] = new CUiPic(-1);
			aPicBack[i].Add(aaPicMode[i][0], 127, 37);

			aaPicMode[i][1] = new CUiPic(-1);
			aPicBack[i].Add(aaPicMode[i][1], 247, 37);
		}
		
		for (i = 0; i < 9; i++) {

			m_aBtnDown[i] = new CUiNumButton(true);
			m_aBtnDown[i].SetNum(i + 1);

			// Keypad digits 1 to 5 on one row, 6 to 9 on a second row shifted 40 pixels right.
			if (i < 5)
				Add(m_aBtnDown[i], i * 95 + 10, 525);
			else
				Add(m_aBtnDown[i], (i - 5) * 95 + 50, 620);
		}

		Add(m_effSelect, 0, 0);
		
		for (i = 0; i < 2; i++) {
			m_aEffMove[i] = new CUiEffect();
			Add(m_aEffMove[i], 0, 0);
		}
		
		Add(m_cTitle, 89, 5);
		Add(btnHelp, 2, 5);

		Add(btnRe, 392, 5);
	}
	
	/**
	 * Used first as a random visiting order over cell indices, then overwritten from the front
	 * with the blank cells in the order help reveals them.
	 */
	int []aHelp = new int[12];

	@Override
	public boolean SetData()
	{
		int i, j;
		
		// Each call advances m_flagDataRun 0 -> 10 -> 20; only the call at 20 returns true.
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			
			super.SetData();
			CGameMain.modeWin = 17;
			
			m_effSelect.m_isShow = false;
			m_nSelect = -1;
			return false;
		}

		if (m_flagDataRun == 10) {
			// Seed combines mode and level group, e.g. modeSelect 2, levelSelect 35 and m_cntGame
			// 10 give j 3 and seed 20003.
			j = CGV.levelSelect / CGameMain.m_cntGame;
			
			cRand.SetRandSeed(CGV.modeSelect * 10000 + j);
			
			// regenerate until every operator is used and all four equations check out
			while (true) {
				// Each retry clears the operator counts and redraws both operators of every row.
				for (i = 0; i < 4; i++)
					a4[i] = 0;
				
				for (i = 0; i < 4; i++)
				{
					aaMode[i][0] = cRand.Rand(4);
					aaMode[i][1] = cRand.Rand(4);
					
					a4[aaMode[i][0]]++;
					a4[aaMode[i][1]]++;
					aaPicMode[i][0].m_bmpArea = aBmpMain[aaMode[i][0] + 5];
					aaPicMode[i][1].m_bmpArea = aBmpMain[aaMode[i][1] + 5];
				}
				
				// All four operators must appear among the eight slots, otherwise the attempt is
				// dropped.
				for (i = 0; i < 4; i++)
					if (a4[i] == 0)
						break;
				
				if (i < 4)
					continue;

				// Number of small-value cells that become givens: modeSelect 1 gives 3, 3 gives 1,
				// 4 or more gives 0.
				m_nSave = 0;
				if (CGV.modeSelect < 4)
					m_nSave = 4 - CGV.modeSelect;

				for (i = 0; i < 4; i++)
					m_arBtnNum[i].SetBack(2);

				int n2, n3;
				CGV.SetArray(aHelp, 12, 0);
				CGV.SetArray(aData, 12, 1);
				CGV.SetArray(aDown0, 9, 1);
				for (i = 0; i < 9; i++) {
					m_aBtnDown[i].SetNum(i + 1);
					m_aBtnDown[i].SetEnable(true);
					aDown0[i] = i + 1;
				}
				
				CGV.RandArray(aData, 12, cRand);
				CGV.RandArray(aHelp, 12, cRand);

				// Cells are visited in aHelp order; n2 counts cells of value 9 or less so the
				// first m_nSave of them become givens.
				for (i = 0, n2 = 0; i < 12; i++) {
					n3 = aHelp[i];

					// values above 9 become fixed random givens
					if (aData[n3] > 9)
					{
						m_aBtnNum[n3].SetBack(1);
						// The replacement given is 1 to 9 and leaves the keypad untouched.
						aData[n3] = cRand.Rand(9) + 1;
						m_aBtnNum[n3].SetNum(aData[n3]);
						aData0[n3] = aData[n3];
					}
					else {
						if (n2 < m_nSave) {
							m_aBtnNum[n3].SetBack(1);
							// A given digit is taken off the keypad, since each digit is placed
							// only once.
							m_aBtnDown[aData[n3] - 1].SetEnable(false);
							m_aBtnNum[n3].SetNum(aData[n3]);
							aDown0[aData[n3] - 1] = -1;
							aData0[n3] = aData[n3];
						}
						else {
							// The write index n2 - m_nSave never exceeds i, so only entries
							// already read are overwritten.
							aHelp[n2 - m_nSave] = n3;

							m_aBtnNum[n3].SetBack(0);
							m_aBtnNum[n3].SetNum(-1);
							aData0[n3] = -1;
						}

						n2++;
					}
				}

				for (i = 0; i < 4; i++) {
					// Rows are evaluated strictly left to right, not by precedence: 8, subtract 2,
					// multiply 3 gives (8-2)*3 = 18.
					n2 = aData[i * 3 + 0];
					
					for (j = 0; j < 2; j++) {
						switch (aaMode[i][j]) {
						case 0:
							n2 += aData[i * 3 + j + 1];
							break;
						case 1:
							n2 -= aData[i * 3 + j + 1];
							break;
						case 2:
							n2 *= aData[i * 3 + j + 1];
							break;
						case 3:
							n2 /= aData[i * 3 + j + 1];
							break;
						}
					}

					arData[i] = n2;

					// Targets must be 1 to 99; a failing row breaks with i < 4 and the whole
					// attempt is retried.
					if (arData[i] <= 0 || arData[i] >= 100) {
						break;
					}

					// Undoing the steps in reverse must give back the first cell; this rejects
					// truncating division, e.g. 7 / 2 = 3 but 3 * 2 = 6, not 7.
					n3 = n2;
					for (j = 1; j >= 0; j--) {
						switch (aaMode[i][j]) {
						case 0:
							n3 -= aData[i * 3 + j + 1];
							break;
						case 1:
							n3 += aData[i * 3 + j + 1];
							break;
						case 2:
							n3 /= aData[i * 3 + j + 1];
							break;
						case 3:
							n3 *= aData[i * 3 + j + 1];
							break;
						}
					}

					if (n3 == aData[i * 3 + 0]) {
						m_arBtnNum[i].SetNum(arData[i]);
					}
					else {
						break;
					}
				}

				// Reached only when all four rows passed; otherwise the loop draws a new attempt
				// from cRand.
				if (i >= 4)
				{
					CheckSelect();

					m_flagDataRun = 20;
					return false;
				}
			}
		}

		// Help allowance: modeSelect 1 gives m_nSave 3 and (9-3)/2 = 3; modeSelect 4 or more gives
		// 9/2 - 2 = 2.
		btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? (9 - m_nSave) / 2 : (9 - m_nSave) / 2 - 2);

		UpdateData();

		btnHelp.SetStart();
		cntShowHelp = 0;
		return true;
	}

	// highlights button nSelect; a negative value clears the selection
	public void SetSelect(int nSelect)
	{
		m_nSelect = nSelect;

		if (nSelect >= 0) {
			// Frame goes at the row panel position plus the cell offset, 5 pixels up and left of
			// the cell.
			m_effSelect.SetFlash(1, 0, 800000000, m_bmpNumSelect, 400000.0f, aPicBack[nSelect / 3].m_ptPos.x + m_aBtnNum[nSelect].m_ptPos.x - 5,
					aPicBack[nSelect / 3].m_ptPos.y + m_aBtnNum[nSelect].m_ptPos.y - 5,
					aPicBack[nSelect / 3].m_ptPos.x + m_aBtnNum[nSelect].m_ptPos.x - 5,
					aPicBack[nSelect / 3].m_ptPos.y + m_aBtnNum[nSelect].m_ptPos.y - 5, 255, 128, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
		}
		else {
			m_effSelect.m_isShow = false;
		}
	}

	public void UpdateFlag()
	{
		// Runs only when the requested state changes: it sets that state's duration and restarts
		// m_ctimeFlag.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;

			switch (m_flagMain) {
			case 1:
				m_timeFlag = 50;
				break;
			case 2:
				m_timeFlag = 500;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			case 9001:
				m_timeFlag = 100;
				break;
			// Entering state 10000 (solved) also moves the main game to state 9999.
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			// State 20000 keeps the previous m_timeFlag.
			case 20000:
				CGameMain.m_flagNext = 19999;
				break;
			}

			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	public void Timer()
	{
		// Acts once the state's timer reaches its duration; state 1 then moves to play state 100.
		if (m_flagMain == m_flagNext) {
			int timeNow = m_ctimeFlag.Get();
			if (timeNow == m_timeFlag) {
				switch (m_flagMain) {
				case 1:
					m_flagNext = 100;
					break;
				case 100: {
					CheckFinish();
				}
					break;
				}
			}
		}
	}

	public boolean CheckFinish()
	{
		int n = 1;

		if (n == 0)
			m_flagNext = 10000;

		return true;
	}
	
	boolean m_isShowHelp = false;
	int m_nSelectSave;
	int cntShowHelp = 0;
	CTimeHW ctimeHelp0 = new CTimeHW();

	@Override
	public void OnPaint(Point ptMouse)
	{
		// Closes the partial help view when the help button has been turned off while a reveal
		// count is active.
		if (cntShowHelp > 0 && m_isShowHelp && m_isShowHelp != btnHelp.isShowHelp)
			SetHelp();
		
		// In full-answer help (cntShowHelp 0) the answers in blank cells are reshuffled each time
		// ctimeHelp0 reaches its set time.
		if (m_isShowHelp && cntShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
			SetShowHelp0();
			UpdateData();
		}
		
		Timer();
		UpdateFlag();

		super.OnPaint(ptMouse);
	}

	int[] _a = new int[12];

	public void UpdateData()
	{
		int i, j, n, n2;

		for (i = 0; i < 12; i++)
		{
			// Reads the displayed numbers, so blank cells are -1 here.
			_a[i] = m_aBtnNum[i].m_num;
		}

		for (i = 0; i < 4; i++)
		{
			if (_a[i * 3 + 0] < 0 || _a[i * 3 + 1] < 0 || _a[i * 3 + 2] < 0)
			{
				n = -1;
				arDataNow[i] = n;
				continue;
			}

			n = _a[i * 3 + 0];
			for (j = 0; j < 2; j++)
			{
				switch (aaMode[i][j])
				{
				case 0:
					n += _a[i * 3 + j + 1];
					break;
				case 1:
					n -= _a[i * 3 + j + 1];
					break;
				case 2:
					n *= _a[i * 3 + j + 1];
					break;
				case 3:
					n /= _a[i * 3 + j + 1];
					break;
				}
			}

			n2 = n;

			for (j = 1; j >= 0; j--)
			{
				switch (aaMode[i][j])
				{
				case 0:
					n2 -= _a[i * 3 + j + 1];
					break;
				case 1:
					n2 += _a[i * 3 + j + 1];
					break;
				case 2:
					n2 /= _a[i * 3 + j + 1];
					break;
				case 3:
					n2 *= _a[i * 3 + j + 1];
					break;
				}
			}

			if (n2 != _a[i * 3 + 0])
				n = 8789;

			arDataNow[i] = n;
		}

		for (i = 0; i < 4; i++)
		{
			if (_a[i * 3 + 0] < 0 || _a[i * 3 + 1] < 0 || _a[i * 3 + 2] < 0)
				m_arBtnNum[i].SetBack(2);
			else if (arDataNow[i] == arData[i])
				m_arBtnNum[i].SetBack(3);
			else
				m_arBtnNum[i].SetBack(4);
		}
	}
	
	public void SetHelp()
	{
		int i;
		
		// Follows the help button; callers invoke this only when the two differ, so each call
		// opens or closes help.
		m_isShowHelp = btnHelp.isShowHelp;
		
		if (m_isShowHelp) {
			// On opening, the player's board and keypad are saved, then the starting board is
			// rebuilt before answers are shown.
			for (i = 0; i < 12; i++) {
				aData2[i] = m_aBtnNum[i].m_num;
			}

			for (i = 0; i < 9; i++) {
				aDown2[i] = !m_aBtnDown[i].m_isShow ? -1 : m_aBtnDown[i].m_num;
			}
			
			m_nSelectSave = m_nSelect;
			SetSelect(-1);

			for (i = 0; i < 4; i++)
			{
				m_arBtnNum[i].SetBack(2);
			}

			for (i = 0; i < 12; i++)
			{
				m_aBtnNum[i].SetNum(aData0[i]);
			}

			for (i = 0; i < 9; i++)
			{
				if (aDown0[i] < 0) {
					m_aBtnDown[i].SetEnable(false);
				}
				else {
					m_aBtnDown[i].SetNum(aDown0[i]);
					m_aBtnDown[i].SetEnable(true);
				}
			}
			
			// Count 0 shows every solution value with the keypad locked and starts the shuffle; a
			// positive count reveals the first cntShowHelp blank cells from aHelp and locks their
			// digits.
			if (cntShowHelp == 0) {
				for (i = 0; i < 12; i++)
					m_aBtnNum[i].SetNum(aData[i]);
				
				for (i = 0; i < 9; i++)
					m_aBtnDown[i].SetEnable(false);
				
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}
			else {
				for (i = 0; i < cntShowHelp; i++) {
					int n3 = aHelp[i];
					m_aBtnNum[n3].SetNum(aData[n3]);
					m_aBtnDown[aData[n3] - 1].SetEnable(false);
				}
			}
		}
		else {
			// On closing, the saved board, keypad and selection are put back.
			for (i = 0; i < 12; i++)
			{
				m_aBtnNum[i].SetNum(aData2[i]);
			}

			for (i = 0; i < 9; i++)
			{
				if (aDown2[i] < 0)
					m_aBtnDown[i].SetEnable(false);
				else
				{
					m_aBtnDown[i].SetNum(aDown2[i]);
					m_aBtnDown[i].SetEnable(true);
				}
			}
			
			SetSelect(m_nSelectSave);
		}
		
		UpdateData();
	}
	
	public void SetShowHelp0()
	{
		// Swaps each empty-background cell's number with that of another random empty-background
		// cell, so answers stay in blank cells but scrambled; the inner loop needs at least two
		// such cells to end.
		for (int i = 0; i < 12; i++) {
			if (m_aBtnNum[i].m_idx == 0) {
				
				int n;
				
				while (true) {
					// Draws from CGV.Rand, leaving the seeded cRand sequence alone.
					n = CGV.Rand(12);
					
					if (i != n && m_aBtnNum[n].m_idx == 0) {
						break;
					}
				}
				
				int t = m_aBtnNum[i].m_num;
				int t2 = m_aBtnNum[n].m_num;
				m_aBtnNum[i].SetNum(t2);
				m_aBtnNum[n].SetNum(t);
			}
		}
	}

	@Override
	public void OnMessage(Point ptMouse, int nMessage, int wParam, int lParam)
	{
		// Input is ignored until the state has moved past 0.
		if (m_flagMain > 0) {
			super.OnMessage(ptMouse, nMessage, wParam, lParam);

			int i;

			// A help toggle uses the whole message; the reveal count comes from the help button
			// only when help turns on.
			if (m_isShowHelp != btnHelp.isShowHelp && m_flagMain != 10000) {
				if (btnHelp.isShowHelp)
					cntShowHelp = btnHelp.m_nowHelp;
				else
					cntShowHelp = 0;
				
				SetHelp();
			}
			else {
				// message 2: mouse down
				if (nMessage == 2 && m_flagMain == 100) {
					for (i = 0; i < 12; i++) {
						// A tapped cell with a number is cleared if it was already selected,
						// otherwise its number moves into the selected cell; a displaced digit
						// goes back to the keypad, and an empty tapped cell is just selected.
						if (CGV.IsMouseDown(m_aBtnNum[i])) {
							if (m_aBtnNum[i].m_num > 0) {
								if (m_nSelect == i) {
									m_aBtnDown[m_aBtnNum[i].m_num - 1].SetEnable(true);
									m_aBtnNum[i].SetNum(-1);
									UpdateData();
								}
								else {
									if (m_nSelect >= 0) {
										if (m_aBtnNum[m_nSelect].m_num > 0) {
											m_aBtnDown[m_aBtnNum[m_nSelect].m_num - 1].SetEnable(true);
										}
										// The moved number stays on the board, so its keypad key
										// stays disabled.
										m_aBtnNum[m_nSelect].SetNum(m_aBtnNum[i].m_num);
										m_aBtnNum[i].SetNum(-1);

										UpdateData();
									}
									else if (m_aBtnNum[i].m_num > 0) {
										m_aBtnDown[m_aBtnNum[i].m_num - 1].SetEnable(true);
										m_aBtnNum[i].SetNum(-1);
										UpdateData();
									}

									SetSelect(i);
								}
							}
							else {
								SetSelect(i);
							}
							break;
						}
					}

					// A cell tap ends handling of this message.
					if (i < 12)
						return;

					for (i = 0; i < 9; i++) {
						// Keypad presses count only while a cell is selected; the digit is placed
						// and its key disabled.
						if (m_nSelect >= 0) {
							if (CGV.IsMouseDown(m_aBtnDown[i])) {
								m_aBtnNum[m_nSelect].SetNum(i + 1);
								m_aBtnDown[i].SetEnable(false);

								UpdateData();
								break;
							}
						}
					}

					if (i >= 9)
						return;

					// Selection moves to the first blank cell; with none left the board is full
					// and each row result is compared with its target to decide the win.
					CheckSelect();

					if (m_nSelect < 0) {
						for (i = 0; i < 4; i++)
							if (arData[i] != arDataNow[i])
								break;

						if (i >= 4)
							m_flagNext = 10000;
						else
							SetSelect(-1);
					}
				}

				// Reset is checked on any message, not only mouse down, and restores the starting
				// board, keypad and play state 100.
				if (CGV.IsMouseUp(btnRe)) {
					for (i = 0; i < 4; i++)
						m_arBtnNum[i].SetBack(2);

					for (i = 0; i < 12; i++) {
						m_aBtnNum[i].SetBack(aData0[i] < 0 ? 0 : 1);
						m_aBtnNum[i].SetNum(aData0[i]);
					}

					for (i = 0; i < 9; i++) {
						if (aDown0[i] < 0)
							m_aBtnDown[i].SetEnable(false);
						else {
							m_aBtnDown[i].SetNum(aDown0[i]);
							m_aBtnDown[i].SetEnable(true);
						}
					}

					CheckSelect();

					m_flagNext = 100;
					CGameMain.SetFlag100();

					UpdateData();
				}
			}
		}
	}
	
	public void CheckSelect()
	{
		// Selects the first blank cell in row-major order, or leaves nothing selected when every
		// cell has a number.
		SetSelect(-1);

		for (int i = 0; i < 12; i++) {
			if (m_aBtnNum[i].m_num < 0) {
				SetSelect(i);
				break;
			}
		}
	}

	/**
	 * Operator of each row slot: 0 add, 1 subtract, 2 multiply, 3 divide.
	 */
	int[][] aaMode = new int[4][2];
	int m_nSave = 0;
	/**
	 * Count of each operator over the eight slots, used to require all four.
	 */
	int[] a4 = new int[4];
}
