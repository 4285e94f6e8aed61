/*
 * Runs a number-placement puzzle in which ten cells must receive digits so that six groups of
 * cells match target sums shown on five rotated wedges and a centre piece. SetData builds a seeded
 * puzzle over several calls: it fills the solution, computes the target sums and reveals a
 * mode-dependent number of given cells. OnMessage moves digits between a ten-button tray and the
 * cells and calls UpdateDataNow to recolour each sum. When every cell is filled and all six sums
 * match, the state moves to 10000. A help mode either shuffles the free digits on a timer or
 * reveals solution cells, saving the player's digits and restoring them afterwards.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain061 extends CGameMainBase {

	/**
	 * Bitmap slots as used below: 0 centre sum, 1 and 2 centre mismatch and match flashes, 3
	 * wedge, 4 and 5 wedge mismatch and match flashes, 7 empty cell, 8 given cell, 9 selection
	 * flash.
	 */
	Bitmap aBmpMain[]=new Bitmap[10];
	/**
	 * Solution digit per cell; the code indexes m_aPicDown with these values, so each must lie in
	 * 0 to 9.
	 */
	int[] m_aData=new int[10];
	int[] m_arData=new int[6];
	CUiPic picBack5=new CUiPic(R.drawable.g061_000);
	
	CUiPic[] aPicNumBack=new CUiPic[10];
	CUiNumPic[] m_aPicNum=new CUiNumPic[10];
	CUiNumPic[] m_aPicDown=new CUiNumPic[10];
	CUiNumPic[] m_arPicNum=new CUiNumPic[6];
	
	CUiEffect m_effSelect=new CUiEffect();
	int m_nSelect=-1;
	
	
	CUiButton btnRe=new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	CGameHelp btnHelp=new CGameHelp();
	CGameRand cRand=new CGameRand();
	int m_spaceBtnBox=0;
	
	/**
	 * Random cell order: the first m_nSave entries are the given cells, and later entries are
	 * revealed one by one in help mode.
	 */
	int[] m_aHelp = new int[10];
	int m_nSave=0;
	int[] m_aDataSave=new int[10];
	int m_nSelectSave=0;
	
	
	int[] m_arDataNow=new int[6];
	/**
	 * Working copy of the cells in which an empty cell counts as -1000.
	 */
	int[] aData=new int[10];
	CTimeHW ctimeHelp0=new CTimeHW();
	boolean m_isShowHelp=false;
	/**
	 * Zero means help shuffles the free digits at random; a positive value is how many solution
	 * cells help reveals.
	 */
	int cntShowHelp=0;
	
	public CGameMain061() {
		
		m_picBack.SetBmp(R.drawable.back015);
		
		
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g061_001);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g061_002);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g061_003);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g061_004);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g061_005);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g061_006);
		aBmpMain[6]=ImageHW.GetBmp(R.drawable.g061_007);
		aBmpMain[7]=ImageHW.GetBmp(R.drawable.g061_008);
		aBmpMain[8]=ImageHW.GetBmp(R.drawable.g061_009);
		aBmpMain[9]=ImageHW.GetBmp(R.drawable.g061_010);
		
		
		Point ptBack=new Point(30,110);	
		
		
		{//Main Back
			
			
			for(int i=0;i<6;i++){
				m_arPicNum[i]=new CUiNumPic(i+1);
				m_arPicNum[i].SetBack(2);
				m_arPicNum[i].SetNum((i+1)*11);
			}
			Add(m_arPicNum[0],ptBack.x,ptBack.y);
			Add(m_arPicNum[1],ptBack.x,ptBack.y);
			Add(m_arPicNum[2],ptBack.x,ptBack.y);
			Add(m_arPicNum[3],ptBack.x,ptBack.y);
			Add(m_arPicNum[4],ptBack.x,ptBack.y);
			// Only the centre piece is offset here; the five wedges share ptBack and place
			// themselves in the CUiNumPic constructor.
			Add(m_arPicNum[5],ptBack.x+130,ptBack.y+130);
			
			
			
			Add(picBack5,ptBack.x,ptBack.y);	
			

			for(int i=0;i<10;i++){
				aPicNumBack[i]=new CUiPic(R.drawable.g061_007);	
				m_aPicNum[i]=new CUiNumPic(0);
				aPicNumBack[i].Add(m_aPicNum[i],5,5);	
				
				
				
			}
			
			picBack5.Add(aPicNumBack[0],165,-40);
			picBack5.Add(aPicNumBack[1],-25,100);
			picBack5.Add(aPicNumBack[2],120,100);
			picBack5.Add(aPicNumBack[3],210,100);
			picBack5.Add(aPicNumBack[4],355,100);
			picBack5.Add(aPicNumBack[5],94,186);
			picBack5.Add(aPicNumBack[6],236,186);
			picBack5.Add(aPicNumBack[7],165,242);
			picBack5.Add(aPicNumBack[8],50,330);
			picBack5.Add(aPicNumBack[9],280,330);	
		
			for(int i=0;i<10;i++){
				m_aPicDown[i]=new CUiNumPic(0);	
				m_aPicDown[i].SetNum(i);
				if(i<5){
					// Tray digits form two rows of five, 86 px apart; for example, digit 3 sits at
					// x 263, y 540 and digit 7 at x 217, y 625.
					Add(m_aPicDown[i],i*86+5,540);
				}else{
					Add(m_aPicDown[i],(i-5)*86+45,625);
				}
				
			}	
			// The selection effect is a child of picBack5, so SetSelect can use cell coordinates
			// directly.
			picBack5.Add(m_effSelect,0, 0);
		}
		
		
		Add(m_cTitle,720-631, 5);
		Add(btnHelp,2, 5);
		Add(btnRe,392, 5);

		
	}

	
	
	@Override
	public boolean SetData() {
		
		
		
		
		if(m_flagDataRun!=0){
			if (m_flagDataRun==10) {
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				// The seed repeats for the same mode and level, for example mode 1, level 3 gives
				// 10003, so a level always yields the same puzzle.
				cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
				
				
				
				int i;

				switch (CGV.modeSelect) {
					case 0:
						// In mode 0, level 0 gives 6 givens, level 1 gives 5 and later levels give
						// 4.
						if(lv<2) m_nSave=6-lv;
						else m_nSave=4;
						break;
					case 1:
						m_nSave=3;
						break;
					case 2:
						m_nSave=2;
						break;
					case 3:
						m_nSave=1;
						break;
					case 4:
						m_nSave=0;
						break;	
					default:
						m_nSave=cRand.Rand(3);
						break;
				}

				
				
				for(i=0;i<6;i++){
					m_arPicNum[i].SetBack(2);
				}
				
				
				
				CGV.SetArray(m_aData, 10, 0);
				
				CGV.RandArray(m_aData, 10, cRand);
				
				CGV.SetArray(m_aHelp, 10, 0);				
				CGV.RandArray(m_aHelp, 10, cRand);				

				
				for(i=0;i<10;i++){
					
					m_aPicNum[i].SetNum(-1);
					m_aPicNum[i].SetBack(0);
					m_aPicDown[i].SetEnable(true);
					
				}
				
				
				
				// Given cells get back 1, show their solution digit and take that digit out of the
				// tray.
				for(i=0;i<m_nSave;i++){
					int n=m_aHelp[i];
					m_aPicNum[n].SetBack(1);
					m_aPicNum[n].SetNum(m_aData[n]);
					if(m_aData[n]>=0) m_aPicDown[m_aData[n]].SetEnable(false);
					
				}
					
				
				// target sums of the six groups of cells
				m_arData[0]=m_aData[4]+m_aData[6]+m_aData[9];
				m_arData[1]=m_aData[0]+m_aData[3]+m_aData[4];
				m_arData[2]=m_aData[0]+m_aData[1]+m_aData[2];
				m_arData[3]=m_aData[1]+m_aData[5]+m_aData[8];
				m_arData[4]=m_aData[8]+m_aData[7]+m_aData[9];
				m_arData[5]=m_aData[2]+m_aData[3]+m_aData[5]+m_aData[6]+m_aData[7];
				
				for(i=0;i<6;i++){
					
					m_arPicNum[i].SetNum(m_arData[i]);
					
					
				}
				// Starts with the first empty cell selected.
				for(i=0;i<10;i++){
					if(m_aPicNum[i].m_num<0){
						SetSelect(i);
						break;
					}
				}
				
				
				
				
				m_flagDataRun = 20;
				return false;
			}
			// Allows half the free cells as help steps, one fewer in mode 4 and above; for
			// example, 4 givens allow 3 steps, and mode 4 with 0 givens allows 4.
			btnHelp.SetMaxHelp(CGV.modeSelect<4?(10-m_nSave)/2:(10-m_nSave)/2-1);
			UpdateDataNow();
			btnHelp.SetStart();	
			
			m_flagDataRun=0;
			cntShowHelp=0;
			btnHelp.btnHelp.SetFlag(0);
			return true;
		}
		
		
		
		m_flagDataRun=10;
		super.SetData();
		CGameMain.modeWin=17;
		m_effSelect.m_isShow=false;
		m_nSelect=-1;
		return false;
	}
	
	public void SetSelect(int n){
		m_nSelect=n;
		if(n>=0){
			// Flashes the selection bitmap over the chosen cell, fading alpha from 0xff to 0x80.
			m_effSelect.SetFlash(1, 0, 800000000, aBmpMain[9], 400000, aPicNumBack[n].m_ptPos.x, aPicNumBack[n].m_ptPos.y, aPicNumBack[n].m_ptPos.x, aPicNumBack[n].m_ptPos.y, 0xff, 0x80, 0, 0, 1, 1, 1, 1);
		}else{
			m_effSelect.m_isShow=false;
		}
			
	}
	
	
	public void UpdateFlag(){
		// Runs only on a state change, so the timer restarts once per new state with that state's
		// duration.
		if (m_flagMain!= m_flagNext){
			m_flagMain=m_flagNext;

			switch(m_flagMain){
				case 1:
					m_timeFlag=50;
				break;
				case 2:
					m_timeFlag=500;
				break;
				case 100:
					m_timeFlag=100;
					
					break;
				case 9001:	
					m_timeFlag=100;	
					break;
				case 10000:	
					m_timeFlag=100;
					CGameMain.m_flagNext=9999;
					break;		
				case 20000:	
					CGameMain.m_flagNext=19999;
					break;		
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	
	
	public void Timer() {
		if(m_flagMain == m_flagNext){
			int timeNow = m_ctimeFlag.Get();
			// Acts once the flag timer reaches the duration set by UpdateFlag: state 1 moves to
			// play state 100, and win state 10000 sets the help button's flag to 2.
			if(timeNow == m_timeFlag){
				switch (m_flagMain) {
				
				case 1:		
					m_flagNext=100;
				break;
				
				case 100:					
					CheckFinish();
				break;
				
				
				
				case 10000:
					btnHelp.btnHelp.SetFlag(2);
					break;	
				}
			}
		}
		
		


	}
	
	
	public boolean CheckFinish(){
		int i=1;
		if(i==0) m_flagNext = 10000;
		return true;	
	}
		
		
	@Override
	public void OnPaint(Point pt) {
		// Restores the board when the help button's state turns off outside OnMessage while
		// solution cells are being revealed.
		if(cntShowHelp>0 && m_isShowHelp && m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();
		}
		// In shuffle help, each time ctimeHelp0 reaches its set time the free digits are shuffled
		// again and the sums recoloured.
		if(m_isShowHelp && cntShowHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
			SetShowHelp0();
			UpdateDataNow();
		}
		
		
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	public void UpdateDataNow(){
		// Because -1000 outweighs any real group sum (at most 5 × 9 = 45), a group with any empty
		// cell is negative and shows the neutral back 2.
		for(int i=0;i<10;i++){
			aData[i]=m_aPicNum[i].m_num<0?-1000:m_aPicNum[i].m_num;	
		}

		
		m_arDataNow[0]=aData[4]+aData[6]+aData[9];
		m_arDataNow[1]=aData[0]+aData[3]+aData[4];
		m_arDataNow[2]=aData[0]+aData[1]+aData[2];
		m_arDataNow[3]=aData[1]+aData[5]+aData[8];
		m_arDataNow[4]=aData[8]+aData[7]+aData[9];
		m_arDataNow[5]=aData[2]+aData[3]+aData[5]+aData[6]+aData[7];
		for(int i=0;i<6;i++){
			// A fully filled group shows back 3 when it equals its target and back 4 when it does
			// not.
			if(m_arDataNow[i]>=0){
				if(m_arDataNow[i]==m_arData[i]){
					m_arPicNum[i].SetBack(3);
				}else{
					m_arPicNum[i].SetBack(4);
				}
			}else{
				m_arPicNum[i].SetBack(2);
			}
		}
	}

	public void SetHelp(){
		int i;
		// Takes its direction from the help button, so it must run only when the two flags differ.
		m_isShowHelp=btnHelp.isShowHelp;
		
		
		
		if(m_isShowHelp){
		
			// Saves every cell's digit and clears the player's entries, returning their digits to
			// the tray, before help changes the board.
			for(i=0;i<10;i++){
				m_aDataSave[i]=m_aPicNum[i].m_num;
				if(m_aPicNum[i].m_idx == 0 && m_aDataSave[i]>=0){
					m_aPicNum[i].SetNum(-1);
					m_aPicDown[m_aDataSave[i]].SetEnable(true);	
				}
			}
			m_nSelectSave=m_nSelect;
			SetSelect(-1);
			
			// A count of zero starts the 500-unit shuffle timer and shuffles at once; otherwise
			// the next cntShowHelp cells after the givens in m_aHelp show their solution digit.
			if(cntShowHelp==0){
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}else{
			
				for(i=0;i<cntShowHelp;i++){
					int n=m_aHelp[m_nSave+i];
					m_aPicNum[n].SetNum(m_aData[n]);
					m_aPicDown[m_aData[n]].SetEnable(false);
				}
			}
		}else{
			
			for(i=m_nSave;i<10;i++){
				int n=m_aHelp[i];
				m_aPicNum[n].SetNum(m_aData[n]);
				if(m_aData[n]>=0) m_aPicDown[m_aData[n]].SetEnable(true);
					
				
			}
			// Leaving help puts back the saved digits, disables those tray digits and restores the
			// saved selection.
			for(i=0;i<10;i++){
				
				
				m_aPicNum[i].SetNum(m_aDataSave[i]);
				if(m_aDataSave[i]>=0){	
					m_aPicNum[i].SetNum(m_aDataSave[i]);
					m_aPicDown[m_aDataSave[i]].SetEnable(false);
				}
				 
			}
			SetSelect(m_nSelectSave);
			
			
		}
		
		
		UpdateDataNow();
	}
	public void SetShowHelp0(){
		// Clears every non-given cell back into the tray, then drops each shown tray digit into a
		// randomly picked empty cell.
		for(int i=0;i<10;i++){
			if(m_aPicNum[i].m_idx==0){
				if(m_aPicNum[i].m_num>=0){
					m_aPicDown[m_aPicNum[i].m_num].SetEnable(true);
				}
				m_aPicNum[i].SetNum(-1);	
			}
		}
		for(int i=0;i<10;i++){
			if(m_aPicDown[i].m_isShow){
				m_aPicDown[i].SetEnable(false);
				int n;
				// Retries random cells until it hits an empty one.
				do{
					n=CGV.Rand(10);
				}while(m_aPicNum[n].m_num>-1);
				m_aPicNum[n].SetNum(i);	
			}
		}
	}
		
	@Override
	public void OnMessage(Point pt, int message,
			int wParam, int lParam) {
		int i;
		
		
		if (m_flagMain>0) {
			super.OnMessage(pt, message, wParam, lParam);	
			
			// A help toggle outside the win state takes priority over taps, and the button's
			// current help count sets how many solution cells are revealed.
			if(m_isShowHelp!=btnHelp.isShowHelp && m_flagMain!=10000){
				if(btnHelp.isShowHelp){
					cntShowHelp=btnHelp.m_nowHelp;
					
				}else{
					cntShowHelp=0;
				}
				SetHelp();
			}else{
				
				if (message==2 && m_flagMain==100) {
					
					// A tap on an enabled tray digit (80 × 80 area) places it in the selected
					// cell.
					for(i=0;i<10;i++){
						if(m_aPicDown[i].m_isActive && m_aPicDown[i].m_num>=0
							&& CGV.IsInRect2(pt.x, pt.y, m_aPicDown[i].m_ptPos.x, m_aPicDown[i].m_ptPos.y, 80, 80)){
								m_aPicNum[m_nSelect].SetNum(i);
								m_aPicDown[i].SetEnable(false);
								UpdateDataNow();
								
								break;
						}
					}
					if(i>=10){
						// Converts the tap to picBack5 coordinates in place, because cell
						// positions are relative to it.
						pt.x-=picBack5.m_ptPos.x;
						pt.y-=picBack5.m_ptPos.y;
						for(i=0;i<10;i++){	
							
							if(CGV.IsInRect2(pt.x, pt.y, aPicNumBack[i].m_ptPos.x, aPicNumBack[i].m_ptPos.y, 90, 90)){
								// A given cell (back 1) keeps its digit and is never selected.
								if(m_aPicNum[i].m_idx==1) return;
								
								
								
									
									if(m_aPicNum[i].m_num>=0){
										// Tapping the selected filled cell sends its digit back to
										// the tray.
										if(m_nSelect==i){
											m_aPicDown[m_aPicNum[i].m_num].SetEnable(true);
											m_aPicNum[i].SetNum(-1);
											UpdateDataNow();
											return;
										}
										// With another cell selected, the tapped cell's digit
										// moves into it, the digit it held goes back to the tray,
										// and the now-empty tapped cell becomes selected.
										if(m_nSelect>=0){
											if(m_aPicNum[m_nSelect].m_num>=0) m_aPicDown[m_aPicNum[m_nSelect].m_num].SetEnable(true);	
											m_aPicNum[m_nSelect].SetNum(m_aPicNum[i].m_num);
											m_aPicNum[i].SetNum(-1);
											UpdateDataNow();
										}else{
											if(m_aPicNum[i].m_num>=0){
												
												
												m_aPicDown[m_aPicNum[i].m_num].SetEnable(true);
												m_aPicNum[i].SetNum(-1);
												UpdateDataNow();
											}
										}
										
										
										
										
									
									}
									
									SetSelect(i);
									return;
									
							}
						}	
					}
					
					// After a placement or a tap on neither tray nor cell, the first empty cell is
					// selected; if none is empty, all six sums matching wins and any mismatch
					// clears the selection.
					for(i=0;i<10;i++){
						if(m_aPicNum[i].m_num<0){
							SetSelect(i);
							break;
						}
					}
					if(i>=10){
						for(i=0;i<6;i++){
							if(m_arData[i]!=m_arDataNow[i]) break;
						}
						if(i>=6){
							
							m_flagNext = 10000;
						}else{
							SetSelect(-1);
						}
						
					}
				}
					

				// Reset empties every cell, re-applies the same givens and returns to play state
				// 100.
				if (CGV.IsMouseUp(btnRe)) {
					for(i=0;i<6;i++){
						
						m_arPicNum[i].SetBack(2);
						
						
					}
					
					
					
					for(i=0;i<10;i++){
						
						m_aPicNum[i].SetNum(-1);
						m_aPicDown[i].SetEnable(true);
						
					}
					
					
					
					for(i=0;i<m_nSave;i++){
						int n=m_aHelp[i];
						m_aPicNum[n].SetBack(1);
						m_aPicNum[n].SetNum(m_aData[n]);
						m_aPicDown[m_aData[n]].SetEnable(false);
						
					}
					
					for(i=0;i<10;i++){
						if(m_aPicNum[i].m_num<0){
							SetSelect(i);
							break;
						}
					}
					
					
					m_flagNext = 100;
					CGameMain.SetFlag100();
					UpdateDataNow();
					btnHelp.btnHelp.SetFlag(0);
					return;
				}
			}
		}
	}
	/**
	 * One digit display: mode 0 is a cell or tray digit, modes 1 to 5 are sum wedges, and mode 6
	 * is the centre sum.
	 */
	class CUiNumPic extends CUiBase {
		CUiPic m_picMain=new CUiPic(-1);	
		int m_idx;
		int m_num,m_mode;
		CUiTextFrame m_txtNum=null;
		CUiText m_txtNums=null;
		CUiEffect m_effFlash=null;
		
		public CUiNumPic(int mode){
			m_mode=mode;
			if(mode==0){
				Add(m_picMain,0,0);	
				m_picMain.m_bmpArea=aBmpMain[7];
				
				m_txtNum = new CUiTextFrame(60, 0xffffffff, 0xff000000, 5, 1);			
				Add(m_txtNum, 40, 62);
			}else{
				if(mode<6){
					m_picMain.m_bmpArea=aBmpMain[3];
					// Each wedge turns 72 degrees further, for example mode 2 is at -144.
					m_picMain.rotation=-72*mode;
					m_effFlash=new CUiEffect();
					m_picMain.Add(m_effFlash,0,0);
					m_txtNums = new CUiText(40, 0xff000000, 1);	
					
					
					switch(mode){
					case 1:
						Add(m_picMain,215,172);
						Add(m_txtNums,345,250);
						
						break;
					case 2:
						Add(m_picMain,160,40);
						Add(m_txtNums,270,99);
						break;
					case 3:
						Add(m_picMain,15,40);
						Add(m_txtNums,150,99);
						break;
					case 4:
						Add(m_picMain,-34,172);
						Add(m_txtNums,75,250);
						break;
					default:
						Add(m_picMain,90,282);
						Add(m_txtNums,210,362);
						break;
					}
				}else{				
	
					Add(m_picMain,0,0);	
					m_picMain.m_bmpArea=aBmpMain[0];
					
					m_effFlash=new CUiEffect();
					Add(m_effFlash,0,0);
					
					m_txtNums = new CUiText(40, 0xff000000, 1);	
					Add(m_txtNums,80,88);
				}
			}
			
		}


		
		

		public void SetNum(int num){
			m_num=num;
			if(m_txtNum!=null){
				// A negative number shows as blank text, which marks an empty cell.
				m_txtNum.SetText(m_num<0?"":String.format("%d", m_num));
			}else{
				m_txtNums.SetText(m_num<0?"":String.format("%d", m_num));
			}
		}
		public void SetBack(int idx){
			// Back 0 and 1 swap the empty and given bitmaps; back 3 and 4 start the match or
			// mismatch flash, and any other value hides it.
			m_idx=idx;
			if(idx==0) m_picMain.m_bmpArea=aBmpMain[7];
			else if(idx==1) m_picMain.m_bmpArea=aBmpMain[8];
			if(m_effFlash!=null){
				
				if(idx==3){
					m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[m_mode<6?5:2], 400000, 0, 0, 0, 0, 0xff, 0xff, m_picMain.rotation, m_picMain.rotation, 1, 1, 1, 1);
				}else if(idx==4){
					m_effFlash.SetFlash(1, 0, 800000000, aBmpMain[m_mode<6?4:1], 400000, 0, 0, 0, 0, 0x00, 0xff, m_picMain.rotation, m_picMain.rotation, 1, 1, 1, 1);
				}else{
					m_effFlash.m_isShow=false;
				}
			}
		}
		
	}
}
