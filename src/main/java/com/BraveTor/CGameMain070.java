/*
 * Runs a number-frame puzzle in which eight cells sit around a 3x3 square with an empty centre,
 * and the player fills them from a tray of nine numbers so that all four sides have the same sum.
 * SetData builds the puzzle in stages: it picks a target, corners and derived middles, adds one
 * extra tray value, and pre-fills some cells according to the mode. OnMessage moves numbers
 * between the selected cell and the tray, and UpdateData recolours the four side-sum buttons. When
 * all four sides match, the leftover tray number is animated away and the state moves to 10000.
 * The help button cycles through random sums between the smallest and largest reachable side sums.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain070 extends CGameMainBase{
	Bitmap[] aBmpMain = new Bitmap[10];
	Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);
	/**
	 * Solution values for the eight cells: indices 0, 2, 5 and 7 are the corners and 1, 3, 4 and 6
	 * the middles, with sides top 0-1-2, left 0-3-5, bottom 5-6-7 and right 2-4-7, as summed in
	 * arData and arDataNow.
	 */
	int[] aData = new int[8];
	int[] aData0 = new int[8];
	int[] aData2 = new int[8];
	/**
	 * Tray pool: the nine sorted values, then after setup only the values not pre-filled, packed
	 * at the front with -1 after them.
	 */
	int[] aDown0 = new int[9];
	int[] aDown2 = new int[9];
	int[] arData = new int[4];
	CUiPic picBack = new CUiPic(R.drawable.g070_000);
	CUiNumButton[] m_aBtnNum = new CUiNumButton[8];
	CUiNumButton[] m_aBtnDown = new CUiNumButton[9];
	CUiNumButton[] m_arBtnNum = new CUiNumButton[4];
	CUiEffect effLess = new CUiEffect();
	CUiEffect m_effSelect = new CUiEffect();
	CUiEffect[] m_aEffMove = new CUiEffect[2];
	/**
	 * Index of the highlighted cell, or -1 when none is highlighted.
	 */
	int m_nSelect = -1;
	CUiButton btnRe = 
			new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	CUiButton btnHelp = 
			new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CGameRand cRand = new CGameRand();
	int[] aHelp = new int[8];
	/**
	 * Number of cells shown pre-filled, taken from aHelp in order.
	 */
	int m_nSave = 0;
	int[] sortBuf = new int[10];
	int m_nSelectSave = 0;
	int[] arDataNow = new int[4];
	int[] btnValues = new int[8];
	/**
	 * Sums of the three largest and the three smallest pool values, used as the range for help
	 * hints.
	 */
	int maxEnd;
	int minEnd;
	CTimeHW ctimeHelp0 = new CTimeHW();
	/**
	 * Positive while a help hint is showing, holding the sum on display, and -1 otherwise.
	 */
	int flagHelp = 0;
	
	public CGameMain070(){
		// 加载资源
		m_picBack.SetBmp(R.drawable.back015);
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.num_back_0);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.num_back_3);
		aBmpMain[2] = ImageHW.GetBmp(R.drawable.num_back_0s);
		aBmpMain[3] = ImageHW.GetBmp(R.drawable.num_back_1s);
		aBmpMain[4] = ImageHW.GetBmp(R.drawable.num_back_2s);
		// 添加控件
		Add(picBack, 0, 80);
		for(int i = 0; i < 8; i++){
			m_aBtnNum[i] = new CUiNumButton(true);
		}
		picBack.Add(m_aBtnNum[0], 92, 92);
		picBack.Add(m_aBtnNum[1], 200, 92);
		picBack.Add(m_aBtnNum[2], 308, 92);
		picBack.Add(m_aBtnNum[3], 92, 200);
		picBack.Add(m_aBtnNum[4], 308, 200);
		picBack.Add(m_aBtnNum[5], 92, 308);
		picBack.Add(m_aBtnNum[6], 200, 308);
		picBack.Add(m_aBtnNum[7], 308, 308);
		for(int i = 0; i < 4; i++){
			m_arBtnNum[i] = new CUiNumButton(false);
			m_arBtnNum[i].SetBack(2);
			m_arBtnNum[i].SetNum(11 * (i + 1));
		}
		picBack.Add(m_arBtnNum[0], 210, 7);
		picBack.Add(m_arBtnNum[1], 7, 210);
		picBack.Add(m_arBtnNum[2], 210, 413);
		picBack.Add(m_arBtnNum[3], 413, 210);
		Add(effLess, 0, 0);
		// The first tray row skips the middle slot, so i = 0..3 land at x = 10, 105, 295 and 390,
		// and the second row holds five buttons from 10 to 390.
		for(int i = 0; i < 9; i++){
			m_aBtnDown[i] = new CUiNumButton(true);
			m_aBtnDown[i].SetNum(i + 1);
			if(i < 4)
				Add(m_aBtnDown[i], i < 2 ? (i * 95 + 10) : 
							((i + 1) * 95 + 10), 525);
			else
				Add(m_aBtnDown[i], (i - 4) * 95 + 10, 620);
		}
		Add(m_effSelect, 0, 0);
		for(int i = 0; i < 2; i++){
			m_aEffMove[i] = new CUiEffect();
			Add(m_aEffMove[i], 0, 0);
		}
		Add(m_cTitle, 89, 5);
		Add(btnHelp, 2, 5);
		Add(btnRe, 392, 5);
	}

	@Override
	public boolean SetData() {
		// Staged setup: a value of 0 sets 10 and returns false, 10 builds the puzzle and sets 20,
		// and any other nonzero value refreshes the sums and resets help, then returns true.
		if(m_flagDataRun != 0){
			if(m_flagDataRun == 10){
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// For example, mode 2 at level 7 gives the seed 20007.
				cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
				m_nSave = CGV.modeSelect < 4 ? (4 - CGV.modeSelect) : 0;
				CGV.SetArray(aHelp, 8, 0);
				CGV.RandArray(aHelp, 8, cRand);
				do{
					int nEnd = cRand.Rand(11) + 10;
					Arrays.fill(aData, 0);
					effLess.m_isShow = false;
					// The middles are still zero here, so each arData entry is just its corner
					// pair. The loop repeats until nEnd minus each pair is between 1 and 9, so
					// every derived middle is a valid digit. For example, nEnd 15 with corners 4
					// and 7 gives a middle of 4.
					do{
						aData[0] = cRand.Rand(9) + 1;
						aData[2] = cRand.Rand(9) + 1;
						aData[5] = cRand.Rand(9) + 1;
						aData[7] = cRand.Rand(9) + 1;
						arData[0] = aData[0] + aData[1] + aData[2];
						arData[1] = aData[0] + aData[3] + aData[5];
						arData[2] = aData[5] + aData[6] + aData[7];
						arData[3] = aData[2] + aData[4] + aData[7];
					}while(arData[0] + 9 < nEnd || nEnd < arData[0] + 1 
							|| arData[1] + 9 < nEnd || nEnd < arData[1] + 1
							|| arData[2] + 9 < nEnd || nEnd < arData[2] + 1
							|| arData[3] + 9 < nEnd || nEnd < arData[3] + 1);
					aData[1] = nEnd - arData[0];
					aData[3] = nEnd - arData[1];
					aData[4] = nEnd - arData[3];
					aData[6] = nEnd - arData[2];
					// This counts how many of the eight values share a value with another. For
					// example, 3,3,5,5 counts 4 and is accepted, while 3,3,3,5,5 counts 5 and the
					// whole puzzle is rebuilt.
					Arrays.fill(sortBuf, 0);
					for(int i = 0; i < 8; i++){
						sortBuf[aData[i]]++;
					}
					nEnd = 0;
					for(int i = 1; i < 10; i++){
						if(sortBuf[i] > 1)
							nEnd += sortBuf[i];
					}
					if(nEnd <= 4)
						break;
				}while(true);
				for(int i = 0; i < 8; i++){
					sortBuf[i] = aData[i];
					aData0[i] = aData[i];
				}
				// The extra ninth tray value is random and may equal an answer.
				sortBuf[8] = cRand.Rand(9) + 1;
				// 排序
				for(int i = 0; i < 8; i++){
					for(int j = i + 1; j < 9; j++){
						if(sortBuf[i] > sortBuf[j]){
							int nT = sortBuf[i];
							sortBuf[i] = sortBuf[j];
							sortBuf[j] = nT;
						}
					}
				}
				for(int i = 0; i < 9; i++){
					aDown0[i] = sortBuf[i];
				}
				// These bounds assume any three tray values could form a side.
				minEnd = sortBuf[0] + sortBuf[1] + sortBuf[2];
				maxEnd = sortBuf[6] + sortBuf[7] + sortBuf[8];

				int idx = 0;
				int i;
				for(i = 0; i < m_nSave; i++){
					idx = aHelp[i];
					m_aBtnNum[idx].SetBack(1);
					m_aBtnNum[idx].SetNum(aData0[idx]);
					// Only one matching pool entry is removed, so a duplicated answer keeps its
					// other copy in the tray.
					for(int j = 0; j < 9; j++){
						if(aData0[idx] == aDown0[j]){
							aDown0[j] = -1;
							break;
						}
					}
				}
				for(; i < 8; i++){
					idx = aHelp[i];
					m_aBtnNum[idx].SetBack(0);
					m_aBtnNum[idx].SetNum(-1);
				}
				// Remaining pool values move to the front and the tray buttons are relabelled to
				// match, so aDown0[k] always mirrors m_aBtnDown[k].
				int nIn = 0;
				for(i = 0; i < 9; i++){
					if(aDown0[i] > 0){
						aDown0[nIn] = aDown0[i];
						m_aBtnDown[nIn].SetNum(aDown0[i]);
						m_aBtnDown[nIn++].SetEnable(true);
					}
				}
				for(i = nIn; i < 9; i++){
					aDown0[i] = -1;
					m_aBtnDown[i].SetNum(-1);
					m_aBtnDown[i].SetEnable(false);
				}
				CheckSelect();
				m_flagDataRun = 20;
				return false;
			}
			UpdateData();
			btnHelp.SetFlag(0);
			flagHelp = -1;
			return true;
		}
		m_flagDataRun = 10;
		super.SetData();
		CGameMain.modeWin = 24;
		m_effSelect.m_isShow = false;
		m_nSelect = -1;
		return false;
	}
	
	public void SetSelect(int select){
		m_nSelect = select;
		if(select >= 0){
			// The highlight frame is drawn 5 px up and left of the cell, in screen coordinates.
			m_effSelect.SetFlash(1, 0, 800000000, m_bmpNumSelect,  400000.0f, 
					picBack.m_ptPos.x + m_aBtnNum[select].m_ptPos.x - 5,
					picBack.m_ptPos.y + m_aBtnNum[select].m_ptPos.y - 5,
					picBack.m_ptPos.x + m_aBtnNum[select].m_ptPos.x - 5,
					picBack.m_ptPos.y + m_aBtnNum[select].m_ptPos.y - 5, 
					255, 128, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		else
			m_effSelect.m_isShow = false;
	}
	
	public void UpdateFlag() {
		// State entry: sets the duration for the new state and restarts m_ctimeFlag from 0.
		if(m_flagMain != m_flagNext){
			m_flagMain = m_flagNext;
			switch (m_flagMain) {
			case 1: // 升起
				m_timeFlag = 50;
				break;
			case 2: // 需要点击
				m_timeFlag = 500;
				break;
			case 100: // 显示
				m_timeFlag = 100;
				break;
			case 9001: // 显示
				m_timeFlag = 100;
				break;
			case 10000: // 游戏完成
				m_timeFlag = 100;
				// Completion hands control to the main loop and sets the help button to flag 2.
				CGameMain.m_flagNext = 9999;
				btnHelp.SetFlag(2);
				break;
			case 20000: // 进入下一关
				CGameMain.m_flagNext = 19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	public void Timer() {
		// Timeouts are only checked once UpdateFlag has applied a pending state.
		if(m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if(timeNow == m_timeFlag){
			switch(m_flagMain){
			case 1:
				m_flagNext = 100;
				break;
			case 100:
				CheckFinish();
				break;
			}
		}
	}
	
	public boolean CheckFinish() {
		int result = 1;
		if(result == 0){
			m_flagNext = 10000;
		}
		return true;
	}

	@Override
	public void OnPaint(Point ptScreen) {
		// While a hint shows, each expiry of ctimeHelp0 switches to a new hint sum.
		if(flagHelp > 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
			SetShowHelp();
		}
		// Timer runs first so that any state it requests is applied by UpdateFlag in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(ptScreen);
	}
	
	public void UpdateData(){
		for(int i = 0; i < 8; i++){
			// An empty cell counts as -100, so any side with a gap sums negative and shows blank,
			// for example -100+4+5 = -91.
			btnValues[i] = m_aBtnNum[i].m_num < 0 ? -100 : m_aBtnNum[i].m_num;
		}
		arDataNow[0] = btnValues[0] + btnValues[1] + btnValues[2];
		arDataNow[1] = btnValues[0] + btnValues[3] + btnValues[5];
		arDataNow[2] = btnValues[5] + btnValues[6] + btnValues[7];
		arDataNow[3] = btnValues[2] + btnValues[4] + btnValues[7];
		int max = -1;
		for(int i = 0; i < 4; i++){
			if(arDataNow[i] > 0){
				if(max < 0)
					max = arDataNow[i];
				m_arBtnNum[i].SetNum(arDataNow[i]);
				// The first filled side sets the reference. Sums 15, 15, blank, 17 give style 3 to
				// sides 0 and 1 and flashing style 4 to side 3.
				if(arDataNow[i] == max)
					m_arBtnNum[i].SetBack(3);
				else
					m_arBtnNum[i].SetBack(4);
			}
			else{
				m_arBtnNum[i].SetNum(-1);
				m_arBtnNum[i].SetBack(2);
			}
		}
	}
	
	public void SetShowHelp(){  
		int data;
		do{
			// The loop redraws until the hint differs from the one on display.
			data = CGV.Rand(maxEnd - minEnd + 1) + minEnd;
		}while(data == flagHelp);
		flagHelp = data;
		for(int i = 0; i < 4; i++){
			m_arBtnNum[i].SetBack(3);
			m_arBtnNum[i].SetNum(data);
		}
	}
	
	@Override
	public void OnMessage(Point ptScreen, int message, int lParam, int wParam) {
		if(m_flagMain > 0){
			super.OnMessage(ptScreen, message, lParam, wParam);
			// A message of -1 while a hint shows dismisses the hint and restores the real sums.
			if(flagHelp > 0 && message == -1){
				flagHelp = - 1;
				UpdateData();
			}
			if(flagHelp < 0 && 
					CGV.IsMouseDown(btnHelp)){
				// This seeds flagHelp with one value and starts the 500 tick help timer.
				// SetShowHelp then draws a different value.
				flagHelp = CGV.Rand(maxEnd - minEnd + 1) + minEnd;
				ctimeHelp0.Set(2, 500);
				SetShowHelp();
			}
			else{
				if(message == 2 && m_flagMain == 100){
					int j = 0;
					for(j = 0; j < 8; j++){
						if(CGV.IsMouseDown(m_aBtnNum[j])){
							// 选择数据 
							if(m_aBtnNum[j].m_num > 0){
								// Tapping the already selected filled cell sends its number back
								// to the first pool slot of the same value whose tray button is
								// not shown.
								if(m_nSelect == j){
									for(int i = 0; i < 9; i++){
										if(aDown0[i] == m_aBtnNum[j].m_num
												&& !m_aBtnDown[i].m_isShow){
											m_aBtnNum[j].SetNum(-1);
											m_aBtnDown[i].SetNum(aDown0[i]);
											m_aBtnDown[i].SetEnable(true);
											UpdateData();
											break;
										}
									}
								}
								else{
									// Another cell is selected: this number moves into it, and the
									// selection follows to the now-empty tapped cell.
									if(m_nSelect >= 0){
										m_aBtnNum[m_nSelect].SetNum(m_aBtnNum[j].m_num);
										m_aBtnNum[j].SetNum(-1);
										UpdateData();
									}
									else if(m_aBtnNum[j].m_num > 0){
										for(int i = 0; i < 9; i++){
											if(aDown0[i] == m_aBtnNum[j].m_num
													&& !m_aBtnDown[i].m_isShow){
												m_aBtnDown[i].SetNum(aDown0[i]);
												m_aBtnDown[i].SetEnable(true);
												UpdateData();
												break;
											}
										}
										m_aBtnNum[j].SetNum(-1);
										UpdateData();
									}
									SetSelect(j);
								}
							}
							else
								SetSelect(j);
							break;
						}
					}
					// No cell was hit, so a tray tap fills the selected cell and hides that tray
					// button.
					if(j >= 8){
						int k;
						for(k = 0; k < 9; k++){
							if(m_nSelect >= 0 && 
									CGV.IsMouseDown(m_aBtnDown[k])){
								m_aBtnNum[m_nSelect].SetNum(m_aBtnDown[k].m_num);
								m_aBtnDown[k].SetEnable(false);
								UpdateData();
								break;
							}
						}
						if(k < 9){
							// CheckSelect jumps to the next empty cell. Only when none is left are
							// the side styles checked for a win.
							CheckSelect();
							if(m_nSelect < 0){
								for(k = 0; k < 4; k++){
									// Every side must show style 3, which means all four sides are
									// filled and equal to the first.
									if(m_arBtnNum[k].m_idx != 3)
										break;
								}
								if(k >= 4){
									// The one tray number still shown, the spare, slides off to
									// (370, 510) before the completion state.
									for(k = 0; k < 9; k++){
										if(m_aBtnDown[k].m_isShow){
											effLess.SetMoveUi(1, 0, 1000, m_aBtnDown[k],
													m_aBtnDown[k].m_ptPos.x, m_aBtnDown[k].m_ptPos.y, 
													370, 510);
											m_aBtnDown[k].m_isShow = false;
											break;
										}
									}
									m_flagNext = 10000;
								}
								else
									SetSelect(-1);
							}
						}
						else
							return;
					}
					else
						return;
				}
				// Reset clears only the cells after the first m_nSave entries of aHelp and refills
				// the tray from the packed pool.
				if(CGV.IsMouseUp(btnRe)){
					int idx = 0;
					int i;
					for(i = m_nSave; i < 8; i++){
						idx = aHelp[i];
						m_aBtnNum[idx].SetBack(0);
						m_aBtnNum[idx].SetNum(-1);
					}
					int nIn = 0;
					for(int k = 0; k < 9; k++){
						if(aDown0[k] > 0){
							m_aBtnDown[nIn].SetNum(aDown0[k]);
							m_aBtnDown[nIn++].SetEnable(true);
						}
					}
					CheckSelect();
					
					m_flagNext = 100;
					CGameMain.SetFlag100();
					UpdateData();
					btnHelp.SetFlag(0);
					effLess.m_isShow = false;
				}
			}
		}
	}
	
	/**
	 * Selects the lowest-index empty cell, or clears the selection when every cell is filled.
	 */
	public void CheckSelect(){
		SetSelect(-1);
		for(int i = 0; i < 8; i++){
			if(m_aBtnNum[i].m_num < 0){
				SetSelect(i);
				break;
			}
		}
	}
	
	/**
	 * With a frame it is a cell or tray button showing large framed text. Without one it is a
	 * side-sum button with smaller text and a flash overlay.
	 */
	class CUiNumButton extends CUiButton{

		int m_idx;
		int m_num;
		CUiTextFrame m_txtNum = null;
		CUiText m_txtNums = null;
		CUiEffect m_effFlash = null;
		
		public CUiNumButton(boolean isNeedFrame) {
			super(R.drawable.num_back_0, R.drawable.num_back_0, R.drawable.num_back_0, 
					false, false);
			if(isNeedFrame){
				m_txtNum =new CUiTextFrame(60.0f, Color.WHITE, Color.BLACK, 5, 1);
				Add(m_txtNum, 40, 62);
			}
			else{
				m_effFlash = new CUiEffect();
				Add(m_effFlash, 0, 0);
				m_txtNums =new CUiText(40.0f, Color.BLACK, 1);
				Add(m_txtNums, 30, 45);
			}
		}

		/**
		 * Negative values show blank text. Callers use -1 for empty and read m_num to test for it.
		 */
		public void SetNum(int num){
			m_num = num;
			if(m_txtNum != null)
				m_txtNum.SetText(m_num < 0 ? "" : String.format("%d", m_num));
			else
				m_txtNums.SetText(m_num < 0 ? "" : String.format("%d", m_num));
		}
		
		/**
		 * idx selects the background from aBmpMain and is stored in m_idx for the win check. Only
		 * 0 gives flag 0, and every other value gives flag 2.
		 */
		public void SetBack(int idx){
			m_idx = idx;
			if(idx == 0)
				SetFlag(0);
			else
				SetFlag(2);
			int i = 0;
			for(i = 0; i < 3; i++)
				m_aBmp[i] = aBmpMain[idx];
			if(m_effFlash != null){
				// Style 4 shows the plain background with aBmpMain[4] flashing over it, marking a
				// side that does not match.
				if(idx == 4){
					for(i = 0; i < 3; i++)
						m_aBmp[i] = aBmpMain[2];
					m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[4], 400000.0f, 0, 0, 0, 0, 
							0, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
				}
				else
					m_effFlash.m_isShow = false;
			}
		}
	}
}
