/*
 * Runs an equation puzzle built from seven-segment digits. Up to three rows each hold "digit
 * operator digit = digit", and one extra stroke per row turns minus into plus. SetData generates
 * true equations over several calls, lights their strokes and scatters the lit strokes across
 * rows. OnMessage treats press, drag and release as swapping one lit stroke with one empty slot,
 * and OnPaint draws the held piece. UpdateData decodes the strokes back into digits and reports
 * whether every row holds, and completed swaps go into a 1000-entry ring that btnPre steps back
 * through.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain068 extends CGameMainBase {

	/**
	 * Seeded in SetData from mode and level before any puzzle values are drawn.
	 */
	CGameRand cRand = new CGameRand();
	

	/**
	 * Side of the square hit box for a segment, used by IsPtInDiamond and to find the centre of
	 * the dragged piece.
	 */
	int space = 80;

	/**
	 * MC is the most rows; M2 is 3 digits times 7 strokes plus the operator stroke at index 21.
	 */
	int MC = 3;
	int M2 = 22;
	
	
	CTimeHW ctimeMove = new CTimeHW();
	
	/**
	 * [1] draws a lit stroke; [0] draws an empty slot, shown only while dragging.
	 */
	Bitmap aBmpMain[]= new Bitmap[2];

	/**
	 * Per row, [0] is the container that the other row pictures and the text are added to, so
	 * segment positions are relative to it; [1] to [3] are fixed pictures.
	 */
	CUiPic aaPicBase[][] = new CUiPic[MC][4];
	CUiPic aaPicBox[][] = new CUiPic[MC][M2];
	CUiText aTxtMain[] = new CUiText[MC];

	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

	CGameHelp btnHelp = new CGameHelp();

	CUiPic picSelect = new CUiPic(R.drawable.g068_001);
	CUiEffect aEffFocus[] = new CUiEffect[2];
	
	/**
	 * aaData holds 1 per lit stroke in aaPicBox's index layout; aaData0 keeps the scattered start
	 * board, aaData2 a snapshot taken when a drag or hint starts, and aaaSave the undo ring.
	 */
	int aaData[][] = new int [MC][M2];
	int aaData0[][] = new int[MC][M2];
	int aaData2[][] = new int[MC][M2];
	int aaaSave[][][] = new int[1000][MC][M2];
	
	/**
	 * aaEnd is each row decoded as {left, right, result, operator}, with -1 for an unreadable
	 * digit and operator 0 for minus and 1 for plus; aaEnd0 is the generated answer in the same
	 * layout.
	 */
	int aaEnd[][] = new int[MC][4];
	int aaEnd0[][] = new int[MC][4];
	
	//< 七段顯示 0~9 各筆劃是否點亮
	int aaCheck[][] = {
		{1, 1, 1, 0, 1, 1, 1}, 
		{0, 0, 1, 0, 0, 1, 0}, 
		{1, 0, 1, 1, 1, 0, 1}, 
		{1, 0, 1, 1, 0, 1, 1}, 
		{0, 1, 1, 1, 0, 1, 0}, 
		{1, 1, 0, 1, 0, 1, 1},  
		{1, 1, 0, 1, 1, 1, 1}, 
		{1, 0, 1, 0, 0, 1, 0}, 
		{1, 1, 1, 1, 1, 1, 1}, 
		{1, 1, 1, 1, 0, 1, 1}, 
			
		};

	/**
	 * Number of digits the active hint reveals, or -1 when no hint is shown; play input is ignored
	 * while it is set.
	 */
	int flagHelp = -1;

	int cntBox = 0;

	String text = new String();
	/**
	 * Active rows, 1 to 3.
	 */
	int cFinal;

	/**
	 * nowSave counts saves from 0; minSave is the oldest save still held in the ring.
	 */
	int nowSave;
	int minSave;

	Point ptFlag = new Point();

	Point ptFocus = new Point(0, 0);

	int cntShowHelp = 0;

	/**
	 * [0] is the picked lit stroke and [1] the current drop target, each as {segment index, row,
	 * value}; [0][0] = -1 means nothing is held.
	 */
	int aaSelect[][] = new int[2][3];

	/**
	 * ptSpace is the touch offset inside the picked stroke, so the dragged picture keeps its grab
	 * point; ptCheck is a scratch point in row-local coordinates.
	 */
	Point ptSpace = new Point();
	Point ptCheck = new Point();

	public CGameMain068() {
		//< 背景圖片
		m_picBack.SetBmp(R.drawable.back015);	

		// X offsets of the three digits inside a row; segment i belongs to digit i/7.
		int aNumBlock[] = new int[]{30,190,370};
		
		aBmpMain[0] = ImageHW.GetBmp(R.drawable.g068_000);
		aBmpMain[1] = ImageHW.GetBmp(R.drawable.g068_001);
		
		for(int j = 0 ; j < MC ; j++){
			int i = 0;
			for(i = 0 ; i < 4 ;i++){
				// Slot 0 has no bitmap and serves as the row origin.
				aaPicBase[j][i] = new CUiPic(i == 0? -1: R.drawable.g068_002);
				switch(i){
				case 0 :
					Add(aaPicBase[j][i], 10 , j * 190 + 70);
					break;
				case 1 :
					aaPicBase[j][0].Add(aaPicBase[j][i], 280,45);
					break;
				case 2 :
					aaPicBase[j][0].Add(aaPicBase[j][i], 280,95);
					break;
				default:
					aaPicBase[j][0].Add(aaPicBase[j][i], 110,70);
					break;
				}
				
			}

			aTxtMain[j] = new CUiText(28.0f, -4144897, 1);
			aaPicBase[j][0].Add(aTxtMain[j], 320,90);
			
			for(i = 0 ; i < M2-1 ; i++){
				aaPicBox[j][i] = new CUiPic(R.drawable.g068_001);
				// Stroke order matches aaCheck: 0 top, 1 upper left, 2 upper right, 3 middle, 4
				// lower left, 5 lower right, 6 bottom, with vertical strokes rotated 90 degrees;
				// e.g. segment 9 is digit 1 stroke 2, placed at (230, 0).
				switch(i%7){
				case 0:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7]+ 0 , -40); 
					break;
				case 1:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7]  - 40 , 0);
					aaPicBox[j][i].rotation = 90;
					break;
				case 2:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7] + 40 , 0); 
					aaPicBox[j][i].rotation = 90;
					break;
				case 3:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7] + 0 , 40);
					break;
				case 4:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7] - 40 , 80); 
					aaPicBox[j][i].rotation = 90;
					break;
				case 5:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7] + 40 , 80); 
					aaPicBox[j][i].rotation = 90;
					break;	
				case 6:
					aaPicBase[j][0].Add(aaPicBox[j][i], aNumBlock[i/7] + 0 , 120); 
					break;
				}
			}
			// The loop leaves i at 21, so this is the vertical operator stroke, placed between the
			// first two digits.
			aaPicBox[j][i] = new CUiPic(R.drawable.g068_001);
			aaPicBox[j][i].rotation = 90;
			aaPicBase[j][0].Add(aaPicBox[j][i], 110 , 40);
		}
		int i = 0;
		for(i = 0 ; i < 2 ; i ++){
			aEffFocus[i] = new CUiEffect();
			Add(aEffFocus[i],0,0);
		}
		
		
		aEffFocus[0].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.g068_003),0 -5,0 -5,0 -5,0 -5,255,255,0,0,1,1,1,1);
		aEffFocus[1].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.g068_004),0 -5,0 -5,0 -5,0 -5,255,255,0,0,1,1,1,1);
		Add(picSelect,0,0);
		Add(m_cTitle  ,89, 5);
		Add(btnPre    ,392, 5);
		Add(btnHelp   , 2, 5);

	}

	//< 設定資料
	@Override
	public boolean SetData() {

		// Setup takes three calls: with m_flagDataRun 0 it resets and sets 1, with 1 it generates
		// the puzzle and sets 200, and with 200 it finishes and returns true.
		if (m_flagDataRun != 0) {
			if (m_flagDataRun < 200) {

				m_flagDataRun = 200;
				//< 設定亂數種子碼
				int lv = CGV.levelSelect / CGameMain.m_cntGame;
				cFinal = CGV.modeSelect+1;
				// E.g. modeSelect 0 gives one row, and 2 or more gives three.
				if(cFinal > 3){
					cFinal = 3;
				}
				cRand.SetRandSeed(CGV.modeSelect*10000+lv);

				// Centres rows of height 220 in a 660 band starting at 90: three rows sit at y 90,
				// 310 and 530, and one row at 310.
				int offsetY = (660 - cFinal * 220) / 2 + 90;

				int n = 0;
				int x = 0, y=0;
				for (y = 0; y < MC; y++) {
					if(y < cFinal)
					{
						aaPicBase[y][0].m_isShow = true;
						SetChildPos(aaPicBase[y][0],
									0, 
									y * 220 + offsetY);	
						aTxtMain[y].SetText("8+8-8");
					}
					else
					{
						aaPicBase[y][0].m_isShow = false;
					}
				}

				// Regenerates until the lit total lies between a quarter and three quarters of all
				// slots, e.g. 16 to 49 for three rows, so there are both pieces and free slots to
				// scatter.
				do{
					//< 產生要答題內容
					cntBox = 0;
					for(y = 0 ; y < cFinal ;y++){
						aaEnd0[y][0] = cRand.Rand(10);
						aaEnd0[y][3] = cRand.Rand(2);
						aaEnd0[y][1] = cRand.Rand(10);
						aaEnd0[y][2] = (aaEnd0[y][3] == 0?aaEnd0[y][0] - aaEnd0[y][1]:aaEnd0[y][0] + aaEnd0[y][1]);
						// A result outside 0 to 9 cannot be one digit, so y-- redraws the same
						// row.
						if(aaEnd0[y][2] < 0 || aaEnd0[y][2] >= 10){
							y--;
						}
						else{
							for(x = 0 ; x < 3 ; x++){
								n = aaEnd0[y][x];
								for(int i = 0 ; i < 7 ; i++){
									if(aaCheck[n][i] > 0){
										aaData[y][x*7+i] = 1;
										cntBox++;
									}
									else{
										aaData[y][x*7+i] = 0;
									}
								}
								
							}
							// Operator 1 (plus) lights segment 21; 0 leaves it dark for minus.
							if(aaEnd0[y][3] == 1){
								aaData[y][21] = 1;
								cntBox++;
							}
							else{
								aaData[y][21] = 0;
							}
						}
						
					}
					
				}while(cntBox < cFinal*M2/4 || cFinal*M2*3/4 < cntBox);
				//< 打散資料
				for(y = 0 ; y < cFinal ;y++){
					for(x = 0 ; x < M2 ; x++){
						int j = cRand.Rand(cFinal);
						int i = cRand.Rand(M2);
						if(aaData[j][i] != aaData[y][x]){
							n = aaData[j][i]; 
							 aaData[j][i] = aaData[y][x];
							 aaData[y][x] = n;
						}
					}
				}
				
				return false;
			}

			// Keeps the start board and restarts the undo ring so save 0 is this board.
			CopyData(aaData0,aaData);
			// Hint limit is cFinal*3/2 digits below mode 4 (e.g. 4 for three rows), otherwise
			// cFinal.
			btnHelp.SetMaxHelp(CGV.modeSelect<4?cFinal*3/2:cFinal*3/3);
			btnHelp.m_nowHelp = 1;
			btnHelp.SetStart();
			btnHelp.btnHelp.SetFlag(0);
			UpdateData();
			nowSave = -1;
			SaveData();
			m_flagDataRun = 0;
			flagHelp = -1;
			aaSelect[0][0] = -1;
			
			
			return true;
		}
		super.SetData();

		m_flagDataRun = 1;

		SetData0();

		return false;
	}

	/**
	 * Clears the highlights and dimming left by a drag.
	 */
	public void SetData0() {
		//Reset
		
		aEffFocus[0].m_isShow = false;
		aEffFocus[1].m_isShow = false;
		picSelect.m_isShow = false;
		for(int j = 0 ; j < cFinal; j++){
			for(int i = 0; i < M2 ; i++){
				aaPicBox[j][i].m_alpha = 255;
			}
		}
	}
	
	
	public boolean UpdateData() {
		return UpdateData(false);
	}
	
	/**
	 * With _hitMode true (during a drag), empty slots get the slot bitmap so they show as targets;
	 * otherwise only lit strokes draw. Each digit is then decoded by matching its 7 strokes
	 * against every row of aaCheck.
	 */
	public boolean UpdateData(boolean _hitMode) {
		int i = 0,j = 0;
		int n = -1;
		
		if(_hitMode){
			for(j = 0 ; j < cFinal ; j++){
				for(i =0;i<M2;i++){	
					aaPicBox[j][i].m_bmpArea = aaData[j][i] == 1?aBmpMain[1] : aBmpMain[0];
				}
			}
		}
		else{
			for(j = 0 ; j < cFinal ; j++){
				for(i =0;i<M2;i++){	
					aaPicBox[j][i].m_bmpArea = aaData[j][i] == 1?aBmpMain[1] : null;
				}
			}
		}

		for(j = 0 ; j < cFinal ; j++){
			for(i =0;i<3;i++){
				n = -1;
				for(int m = 0 ;m<10 ; m++){
					int k = 0;
					for(k = 0 ; k < 7 ;k++){
						if(aaData[j][i * 7 + k] != aaCheck[m][k]){
							break;
						}
					}
					if(k >= 7){
						n = m;
						break;
					}
				}
				// No exact match leaves -1; e.g. an 8 with its upper-left stroke removed matches
				// no row.
				aaEnd[j][i] = n;
			}
			aaEnd[j][3] =  aaData[j][21];
		}
		return UpdateText();
	}
	

	/**
	 * Builds text such as "3+5=8" per row with ? for unknown parts, recolours rows that form a
	 * complete true equation, and returns true only when all cFinal rows do.
	 */
	public boolean UpdateText() {
		int nOk = 0;
		for(int j = 0 ; j < cFinal ; j++){

			text = "";
			text += aaEnd[j][0] <0?"?":String.format("%d",aaEnd[j][0]);
			text += aaEnd[j][3] <0?"?":(aaEnd[j][3]==0?"-":"+");
			text += aaEnd[j][1] <0?"?=":String.format("%d=",aaEnd[j][1]);
			text += aaEnd[j][2] <0?"?":String.format("%d",aaEnd[j][2]);
			aTxtMain[j].SetText(text);
			aTxtMain[j].SetColor(-1);
			if(aaEnd[j][3] < 0 || aaEnd[j][0] < 0 || aaEnd[j][1] < 0 || aaEnd[j][2] < 0){
				//No
			}
			else{	
				if (aaEnd[j][3] == 0 && aaEnd[j][0] - aaEnd[j][1] == aaEnd[j][2]) {
					nOk ++;
					aTxtMain[j].SetColor(-8323200);
				}
				else if (aaEnd[j][3] == 1 && aaEnd[j][0] + aaEnd[j][1] == aaEnd[j][2]) {
					nOk ++;
					aTxtMain[j].SetColor(-8323200);
				}
			}
		}
		if(nOk == cFinal){
		
			return true;	
		}
		return false;
	}

	/**
	 * E.g. nowSave 1005 writes slot 5 and raises minSave to 6, since saves 6 to 1005 are still
	 * intact; btnPre gets flag 2 when no older save remains.
	 */
	public void SaveData() {
		nowSave++;
		// The saves form a ring of 1000 boards. minSave is the oldest save not yet overwritten.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
		
		int n = nowSave%1000;
		
		CopyData(aaaSave[n],aaData);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	/**
	 * Requests below minSave are clamped, so stepping back from save 0 asks for -1 and reloads
	 * save 0.
	 */
	public void LoadData(int _nowsave) {
		int n = _nowsave;
		
		if(n < minSave){
			n = minSave;
		}
		nowSave = n;
		
		n %= 1000;
		CopyData(aaData,aaaSave[n]);
		
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	
	/**
	 * Copies all MC rows, inactive ones included.
	 */
	public void CopyData(int[][] _aa2Des,int[][] _aa2Src) {
		for(int j = 0 ; j < MC ; j++){
			for(int i = 0; i < M2 ; i++){
				_aa2Des[j][i] = _aa2Src[j][i];
			}
		}
	}
	
	//< 表格資料更新---藉由更改 m_flagMain 變數,在函數內做流程控制
	public void UpdateFlag() {
		// Acts only when m_flagNext changes, so each state's setup runs once.
		if (m_flagMain != m_flagNext) {
			m_flagMain = m_flagNext;

			switch (m_flagMain) {
			case 1:
				//< 準備開始
				m_timeFlag = 100;
				break;
			case 100:
				//< 遊戲進行中
				m_timeFlag = 10000000;
				break;
			case 10000:
				//< 過關
				m_timeFlag = 100;
				//< 通知CGameMain結束
				CGameMain.m_flagNext  = 9999;
				btnHelp.btnHelp.SetFlag(0x02);				
				
				break;
			default:
				break;
			}

			//< 每次切換至下一事件時,設定 m_ctimeFlag 從 0 開始,並且結束時間為  m_timeFlag
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	//< 表格資料更新---事件控制
	public void Timer() {
		// Waits while a state change is pending, then moves from ready state 1 to play state 100
		// once its 100-unit timer ends.
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;

		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		}
	}

	//< 畫面顯示---此函數定義畫面顯示方式
	@Override
	public void OnPaint(Point pt) {
		
		// When the hint panel closes, restores the snapshot taken when it opened, so aaEnd and the
		// text are decoded from the board again.
		if(flagHelp >= 0 && !btnHelp.isShowHelp ){
			flagHelp = -1;
			CopyData(aaData,aaData2);
			UpdateData();
		}
		
		// picSelect follows the touch minus the grab offset and CGV.hCM; the focus effects copy
		// the rotation and absolute position (segment plus row origin) of source and target, and
		// the target highlight hides while the target is still the source.
		if(aaSelect[0][0] >= 0){
			
			//Draw box
			aEffFocus[0].m_isShow = true;
			
			if(aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]){
				aEffFocus[1].m_isShow = false;
			}
			else{
				aEffFocus[1].m_isShow = true;
			}
			
			picSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x , CGV.msgPt.y - ptSpace.y - CGV.hCM);
			aEffFocus[0]._an[6] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[0]._an[7] = aaPicBox[aaSelect[0][1]][aaSelect[0][0]].rotation;
			aEffFocus[1]._an[6] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;
			aEffFocus[1]._an[7] = aaPicBox[aaSelect[1][1]][aaSelect[1][0]].rotation;
			
			aEffFocus[0].m_ptPos.set(aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x + aaPicBase[aaSelect[0][1]][0].m_ptPos.x, aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y + aaPicBase[aaSelect[0][1]][0].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x + aaPicBase[aaSelect[0][1]][0].m_ptPos.x, aaPicBox[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y + aaPicBase[aaSelect[1][1]][0].m_ptPos.y);
			
		}
		else if(aEffFocus[0].m_isShow){
			aEffFocus[0].m_isShow = false;
			aEffFocus[1].m_isShow = false;
			picSelect.m_isShow = false;
		}
		
		
		
		Timer();

		UpdateFlag();

		super.OnPaint(pt);


	}

	//< 接收觸控資訊
	//< pt:			觸碰座標
	//< message:	-1=離開, 1=一般, 2=按下
	@Override
	public void OnMessage(Point pt, int message, int msgTime, int msgTimeCancel) {
		// Touch is ignored until the game has entered a state.
		if(m_flagMain <= 0){
			return;
		}
		super.OnMessage(pt, message, msgTime, msgTimeCancel);
		
		int i = 0;
		int j = 0;
		int x = 0;
		int y = 0;
		// Undo drops any hint or drag and loads the previous save, forcing play state 100.
		if (CGV.IsMouseDown(btnPre)) {
			
			flagHelp = -1;
			
			SetData0();
			
			LoadData(nowSave -1);
			m_flagMain = 100;
			m_flagNext = 100;
			
			CGameMain.SetFlag100();
			
			btnHelp.btnHelp.SetFlag(0);
			
			aaSelect[0][0] = -1;
			
			UpdateData();
		}
		
		
		//< 提示: 顯示前 flagHelp 個數字的答案
		if(flagHelp<0 && btnHelp.isShowHelp)
		{
			// Digits count row by row, three per row, and a row's operator shows with its third
			// digit; e.g. flagHelp 4 with three rows shows row 0 fully and the first digit of row
			// 1, and the rest as ?.
			flagHelp = btnHelp.m_nowHelp;
			CopyData(aaData2,aaData);
			
			for (i= 0; i < flagHelp; i++) {
				aaEnd[i/3][i%3] = aaEnd0[i/3][i%3];
				if(i%3==2){
					aaEnd[i/3][3] = aaEnd0[i/3][3];
				}
			}

			for (; i < cFinal * 3; i++) {
				aaEnd[i/3][i%3] = -1; 
				if(i%3==2){
					aaEnd[i/3][3] = -1;
				}
			}

			UpdateText();
		}

		
		// Play input is handled only in state 100 with no hint showing.
		if(m_flagMain == 100 && flagHelp < 0 ){
			
			if(message != -1){
				for (j = 0; j < cFinal; j++) {
					// A press picks the lit stroke under the touch and snapshots the board, so
					// each drag step can restart from it.
					if (message == 2) {
						
						
						ptCheck.set(pt.x - aaPicBase[j][0].m_ptPos.x,pt.y - aaPicBase[j][0].m_ptPos.y);
						
						for(i = 0; i < M2 ;i++){
							if( aaData[j][i] > 0 && IsPtInDiamond(ptCheck.x, ptCheck.y,aaPicBox[j][i].m_ptPos.x ,aaPicBox[j][i].m_ptPos.y ,space,space,i%7)){
								x = i;
								y = j;
								
								aaSelect[0][0] = x;
								aaSelect[0][1] = y;
								aaSelect[0][2] = aaData[y][x];
								aaSelect[1][0] = x;
								aaSelect[1][1] = y;
								aaSelect[1][2] = aaData[y][x];
								
								
								ptSpace.set(ptCheck.x - aaPicBox[y][x].m_ptPos.x, ptCheck.y - aaPicBox[y][x].m_ptPos.y);
								aaPicBox[y][x].m_alpha = 128;
								
								picSelect.rotation = aaPicBox[y][x].rotation;
								picSelect.m_isShow = true;
								
								CopyData(aaData2,aaData);
								// Setting j to MC ends the row loop after the break.
								j = MC;
								UpdateData(true);
								
								break;
							}
						}
						
					} else if (message == 1 && aaSelect[0][0] >= 0) {

						// Shifts the touch by the grab offset plus half the hit box, so the test
						// point is the centre of the dragged picture.
						ptCheck.set(pt.x - aaPicBase[j][0].m_ptPos.x - ptSpace.x + space / 2,pt.y - aaPicBase[j][0].m_ptPos.y - ptSpace.y + space / 2);
						
						for(i = 0; i < M2 ;i++){
							x = i;
							y = j;
							
							// A target must be empty in the snapshot; each new target restores the
							// snapshot and tries its swap, so at most one swap is applied.
							if(aaData2[j][i] == 0 && IsPtInDiamond(ptCheck.x, ptCheck.y,aaPicBox[j][i].m_ptPos.x ,aaPicBox[j][i].m_ptPos.y,space,space,i%7)){
								
								if(x != aaSelect[1][0] || y != aaSelect[1][1]){
									CopyData(aaData,aaData2);
									SetData0();
									
									picSelect.m_isShow = true;

									aaSelect[1][0] = x;
									aaSelect[1][1] = y;
									aaSelect[1][2] = aaData[y][x];
									
									
									aaPicBox[y][x].m_alpha = 128;
									aaPicBox[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 128;
									aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
									aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
									
									// A swap that solves every row ends the game at once, without
									// waiting for release, and is saved.
									if(UpdateData(true)){
										SetData0();
										
										aaSelect[0][0] = -1;
										UpdateData();
										SaveData();
										
										m_flagNext = 10000;
									}									
								}
								
								j = MC;
								break;
							}
						}
						
						
					}
				}
			}
			else{
				// On release, the swap is applied to the snapshot and saved only when a different
				// target was chosen; then the board is checked for a win.
				if(aaSelect[0][0] >= 0){
					SetData0();
					
					CopyData(aaData,aaData2);
					if(aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]){
						aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
						aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
						
						
						SaveData();
					}
					
					aaSelect[0][0] = -1;
					
					
					if(UpdateData()){
						m_flagNext = 10000;
					}
				}
			}			
		}
		
	}

	/**
	 * Tests a point against a diamond inscribed in the w by h box at the origin, using integer
	 * arithmetic; rotate 0 also rejects the top quarter and 6 the bottom quarter. Example with w =
	 * h = 80: (40,40) hits, while (10,10) misses because 10 is not above 40*30/40 = 30.
	 */
	public boolean IsPtInDiamond(int _x, int _y,int _xOrgin, int _yOrgin,int _w, int _h,int rotate) {
		boolean isHit = false;
		
		if( _x >= _xOrgin && _x < _xOrgin+ _w && _y >= _yOrgin && _y < _yOrgin + _h){
			
			_y -= _yOrgin;
			if (rotate == 0 && _y < _h/4 || rotate == 6 && _y > _h*3/4) {
				isHit = false;
			}
			else {
				_x -= _xOrgin;
				
				if(_x <= _w/2){
					if(_y <= _h/2 && _x  > _w/2 * (_h/2 - _y) / (_h/2) || _y > _h/2 && _x  >= _w/2 *(_y - _h/2) / (_h/2)){
						isHit = true;
					}
				}
				else{
					if(_h - _y <= _h/2 && _x- _w/2  <= _w/2 * (_h - _y) / (_h/2) || _h - _y > _h/2 && _x - _w/2  <= _w/2 * _y/(_h/2) ) {
						isHit = true;
					}
				}
				
			}
		}
		
		return isHit;
	}



}
