/*
 * Runs a 4x4 sliding-tile puzzle where two equal tiles merge into one tile whose value is one
 * lower, empty cells hold -1, and a tile that reaches 0 ends the round. SetData builds a random
 * board. OnMessage turns a drag into one of four slides: it updates aaData at once and schedules
 * the cell animations. Timer and UpdateFlag, both run from OnPaint, move m_flagMain through states
 * 1, 100 and 200 and the end states 10000/10001 and 20000/20001. Each slide that changes the board
 * is stored by SaveData in the aaaSave ring, which LoadData reads back for the undo and restart
 * buttons.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain018 extends CGameMainBase {
	//Data
	int MX=4;
	int MY=4;
	
	/**
	 * Cell values indexed [row][column]; -1 means empty and non-negative values index abmpSquare,
	 * so GetBmp gives a null bitmap for empty cells.
	 */
	int aaData[][] = new int[MY][MX];
	
	//Save
	int aaaSave[][][] = new int[10000][MY][MX];
	/**
	 * Holds the number of the newest snapshot; SaveData sets it to the new m_nSaveUse, so saving
	 * after an undo cuts off the snapshots that came later.
	 */
	int m_nSaveNext = 0;//指向下一个
	int m_nSavePre = 0;//指向最前的一个
	int m_nSaveUse = 0;//指向正在显示的节点
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
	
	CUiPic m_aapic[][] = new CUiPic[MY][MX];
	/**
	 * cellEffects draws each resting tile or slides it toward its new cell, while the two
	 * cellDoubleEffects per cell play one after the other for a merge pulse or a spawn.
	 */
	CUiEffect cellEffects[][] = new CUiEffect[MY][MX];
	CUiEffect cellDoubleEffects[][][] = new CUiEffect[MY][MX][2];
	
	Bitmap abmpSquare[] = new Bitmap[11];
	
	int aaShow[][] = new int[MY][MX];
	int idxShow = 0;
	
	/**
	 * Smallest non-negative value on the board; it only drops during play, and a lower value
	 * widens the range of spawned tile values.
	 */
	int minData = 0;
	int m_numMax = 0;
	CGameRand m_cRand = new CGameRand();
	int timeMoveSpace = 70;//移动时间
	Point ptMouseDown = new Point(0,0);
	Point ptMouseNow = new Point(0,0);
	int flagTouchToRe = 0;//原地点击重新开始
	
	public CGameMain018() {
		super();
		
		m_picBack.SetBmp(R.drawable.back_load);
		abmpSquare[0] = ImageHW.GetBmp(R.drawable.square0);
		abmpSquare[1] = ImageHW.GetBmp(R.drawable.square1);
		abmpSquare[2] = ImageHW.GetBmp(R.drawable.square2);
		abmpSquare[3] = ImageHW.GetBmp(R.drawable.square3);
		abmpSquare[4] = ImageHW.GetBmp(R.drawable.square4);
		abmpSquare[5] = ImageHW.GetBmp(R.drawable.square5);
		abmpSquare[6] = ImageHW.GetBmp(R.drawable.square6);
		abmpSquare[7] = ImageHW.GetBmp(R.drawable.square7);
		abmpSquare[8] = ImageHW.GetBmp(R.drawable.square8);
		abmpSquare[9] = ImageHW.GetBmp(R.drawable.square9);
		abmpSquare[10] = ImageHW.GetBmp(R.drawable.square10);
		
		int i,j;
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				m_aapic[j][i] = new CUiPic(R.drawable.square00);
				Add(m_aapic[j][i], 16 + i*116, 150 + j*116);//格子间距116像素
			}
		}
		
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				cellEffects[j][i] = new CUiEffect();
				Add(cellEffects[j][i],m_aapic[j][i].m_ptPos.x,m_aapic[j][i].m_ptPos.y);
			}
		}
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				cellDoubleEffects[j][i][0] = new CUiEffect();
				Add(cellDoubleEffects[j][i][0],m_aapic[j][i].m_ptPos.x,m_aapic[j][i].m_ptPos.y);
				cellDoubleEffects[j][i][1] = new CUiEffect();
				Add(cellDoubleEffects[j][i][1],m_aapic[j][i].m_ptPos.x,m_aapic[j][i].m_ptPos.y);
			}
		}
		
		Add(m_cTitle, 89,5);
		
		Add(btnPre, 2, 5);
		Add(btnRe, 392, 5);
	}
	
	@Override
	public boolean SetData(){
		if(m_flagDataRun != 0){
			if(m_flagDataRun == 10){
				// Mode 0..3 gives a top value of 6..9, and any other mode gives 10, which is the
				// largest abmpSquare index.
				m_numMax = CGV.modeSelect<4?CGV.modeSelect+6:10;
				
				int i;
				int j;
				for(j=0;j<MY;j++){for(i=0;i<MX;i++) aaData[j][i] = -1;}
				
				// Makes Rand(6)+6 placements at random cells; a cell drawn twice is overwritten,
				// so the board can end up with fewer tiles.
				int num = m_cRand.Rand(6)+6;
				for(i=0;i<num;i++){
					j = m_cRand.Rand(MX*MY);
					aaData[j/MX][j%MX] = m_numMax - m_cRand.Rand(4);//随机位置放入接近最大值的方块
				}
				
				minData = m_numMax;
				for(j=0;j<MY;j++){for(i=0;i<MX;i++){if(aaData[j][i] >= 0 && minData>aaData[j][i]) minData=aaData[j][i];}}//让minData维持最小值
				
				ptMouseDown.set(-1, -1);
				
				UpdateData();
				btnPre.SetFlag(2);
				
				m_nSaveNext = 0;
				m_nSavePre = 0;
				// With m_nSaveUse at -1, SaveData skips its comparison and writes slot 0, so
				// snapshot 0 is the starting board that the restart button reloads.
				m_nSaveUse = -1;
				SaveData();
				m_flagDataRun = 20;
				return false;
			}
			return true;
		}

		// The first call only arms a two-step start: m_flagDataRun 10 makes the next call build
		// the board and switch to 20, and every call after that returns true.
		m_flagDataRun = 10;
		super.SetData();
		
		return false;
	}
	
	//根据数据刷新画面
	public void UpdateData(){
		int i,j;
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				cellDoubleEffects[j][i][0].m_isShow = false;
				cellDoubleEffects[j][i][1].m_isShow = false;
				cellEffects[j][i].m_isShow = false;
				cellEffects[j][i].SetMove1(1,0,100,GetBmp(aaData[j][i]),0,0,0,0);
			}
		}
	}
	
	public Bitmap GetBmp(int idx){
		return (idx>=0&&idx<abmpSquare.length)?abmpSquare[idx]:null;
	}
	
	/**
	 * Acts only when the state changes: it copies m_flagNext into m_flagMain and restarts
	 * m_ctimeFlag with that state's duration. State 200 has no case here, so it keeps the
	 * m_timeFlag that OnMessage set to the slide's animation length.
	 */
	public void UpdateFlag(){
		if(m_flagMain == m_flagNext){
			return;
		}
		m_flagMain = m_flagNext;
		
		switch(m_flagMain){
		case 1:
			m_timeFlag = 100;//每次切换
			break;
		case 100://等待移动中
			m_timeFlag = 100;
			break;
		case 10000://等待重新显示
			m_timeFlag = 100;
			// Besides starting their timers, the end states pass 9999 or 19999 to CGameMain's own
			// flag.
			CGameMain.m_flagNext = 9999;
			break;
		case 20000://等待重新显示
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			break;
		}
		
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	
	/**
	 * Does nothing while a state change is pending, and acts once, when the state's timer equals
	 * its set time.
	 */
	public void Timer(){
		if(m_flagMain != m_flagNext)return;
		int i;
		int j;
		int numTime = m_ctimeFlag.Get();
		if(numTime == m_ctimeFlag.GetSetTime()){
			switch(m_flagMain){
			case 1:
				m_flagNext = 100;
				break;
			case 100://等待移动中
				flagTouchToRe = 0;
				break;
			case 200://等待重新显示数据
				// Starts from 20000, meaning no move is left, and drops to 100 if any cell is
				// empty or has an equal neighbour to its right or below. A 0 anywhere overrides
				// both with 10000, and the nested loops end through j=MY and break.
				m_flagNext = 20000;
				UpdateData();
				
				for(j=0;j<MY;j++){
					for(i=0;i<MX;i++){
						if(aaData[j][i] != 0) {
							//判断是否可以继续移动
							if(m_flagNext == 20000){
								if(aaData[j][i]<0){
									m_flagNext = 100;
								}
								else if(j<MY-1 && aaData[j][i]==aaData[j+1][i]){
									m_flagNext = 100;
								}
								else if(i<MX-1 && aaData[j][i]==aaData[j][i+1]){
									m_flagNext = 100;
								}
							}
							continue;
						}
						//出现0时闪烁并结束
						int csub = GetBmp(0).getWidth()/10;
						cellDoubleEffects[j][i][0].SetFlash(1,0,800000000,GetBmp(aaData[j][i]),400000f,0,0,-csub,-csub,255,255,0,0,1f,1f,1.2f,1.2f);
						m_flagNext = 10000;
						
						j = MY;
						break;
					}
				}
				
				// A touch that is still held becomes the new drag origin, so the next slide needs
				// another 40 pixels from here.
				if(ptMouseNow.x >=0) ptMouseDown.set(ptMouseNow.x,ptMouseNow.y);
				
				break;
			case 10000://等待重新显示
				m_flagNext = 10001;
				break;
			case 20000://等待重新显示数据
				m_flagNext = 20001;
				break;
			}
		}
	}
	
	@Override
	public void OnPaint(Point pt){
		// Timer runs before UpdateFlag, so a state that Timer sets gets its timer in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2){
		if(m_flagMain <=0) return;
		
		int i;
		int j;
		int k;
		
		super.OnMessage(pt, message, p1, p2);
		
		if(CGV.IsMouseUp(btnPre)==true){
			ptMouseNow.set(-1, -1);
			ptMouseDown.set(-1, -1);
			// Undo loads the snapshot before the current one; LoadData stops at m_nSavePre, and
			// later snapshots stay valid until the next SaveData.
			LoadData(m_nSaveUse - 1);
			flagTouchToRe = 0;
		}
		else if(CGV.IsMouseUp(btnRe)==true) {
			ptMouseNow.set(-1, -1);
			ptMouseDown.set(-1, -1);
			
			// Restart shrinks the history to snapshot 0, the starting board.
			m_nSaveNext = 0;
			m_nSavePre = 0;
			LoadData(0);
		}
		else if(message==-1) {
			ptMouseNow.set(-1, -1);
			ptMouseDown.set(-1, -1);
			
			// A message -1 restarts the game only if flagTouchToRe was set by a message 2 arriving
			// in a finished state (10001 or 20001), so the input that ended the round does not
			// count.
			if(flagTouchToRe == 1 && m_flagMain == 10001) {
				CGV.flagGameReStart = true;
				SetEnable(true);
			}
			else if(flagTouchToRe == 1 && m_flagMain == 20001) {
				CGV.flagGameReStart = true;
				SetEnable(true);
			}
		}
		else {
			ptMouseNow.set(pt.x, pt.y);
			if(message==2){
				ptMouseDown.set(ptMouseNow.x, ptMouseNow.y);
				if(m_flagMain == 10001 || m_flagMain == 20001) {
					flagTouchToRe = 1;
				}
			}
			else {
				if(m_flagMain == 100){//等待移动
					int csubX = ptMouseNow.x - ptMouseDown.x;
					int csubY = ptMouseNow.y - ptMouseDown.y;
					int csub = GetBmp(0).getWidth()/10;
					// A drag counts once it reaches 40 pixels on either axis; resetting the origin
					// lets one long drag trigger further slides.
					if(Math.abs(csubX)>=40 || Math.abs(csubY)>=40){
						ptMouseDown.set(ptMouseNow.x, ptMouseNow.y);
						
						int timeFlagNeed = 0;
						int typeRandTemp[] = new int[]{0,1,2,3};
						//random 四个移动方向
						for(i=0;i<4;i++){
							j = m_cRand.Rand(4);
							if(i!=j){
								int t = typeRandTemp[i];
								typeRandTemp[i] = typeRandTemp[j];
								typeRandTemp[j] = t;
							}
						}
						//find type
						if(Math.abs(csubY)>=Math.abs(csubX))
							{
							if(csubY<0) k=0;//上
							else k= 2;//下
						}
						else {
							if(csubX<0) k=1;//左
							else k= 3;//右
						}
						//处理
						switch(k){
						// Each column is scanned from the top. An empty cell pulls up the nearest
						// tile below and is checked again through j--. A filled cell merges only
						// with the first tile below it. Example: column 3,3,-1,3 becomes
						// 2,3,-1,-1, because rows 0 and 1 merge into 2 and then row 3's tile is
						// pulled into row 1.
						case 0://上
							for(i=0;i<MX;i++){
								for(j=0;j<MY;j++){
									if(aaData[j][i]<0){//当前格为空，把下面的方块移上来
										for(k=j+1;k<MY;k++){
											if(aaData[k][i]>=0){
												aaData[j][i]=aaData[k][i];
												aaData[k][i]=-1;
												// A slide lasts 70 ms per cell travelled, and
												// timeFlagNeed keeps the longest; if it stays 0,
												// nothing moved.
												int t = Math.abs((k-j)*this.timeMoveSpace);
												if(timeFlagNeed<t) timeFlagNeed=t;
												cellEffects[k][i].SetMove1(1,0,t,GetBmp(aaData[j][i]),0,0,0,(j-k)*116);
												j--;
												break;
											}
										}
									}
									else{
										for(k=j+1;k<MY;k++){
											if(aaData[k][i]<0){
												continue;
											}
											if(aaData[k][i] == aaData[j][i]){//上和下相等，合并
												// A merge lowers the value by one, moving the tile
												// toward 0, which ends the round.
												aaData[j][i]--;
												if(aaData[j][i]>=0 && minData>aaData[j][i]) minData=aaData[j][i];
												int t = Math.abs((k-j)*this.timeMoveSpace);
												
												//下面的方块上移
												cellEffects[k][i].SetMove1(1,0,t,GetBmp(aaData[k][i]),0,0,0,(j-k)*116);
												aaData[k][i]=-1;
												// Four more steps cover the two 140 ms halves of the
												// merge pulse, which begins when the sliding tile
												// arrives at time t.
												if(timeFlagNeed<t+timeMoveSpace*4) timeFlagNeed=t+timeMoveSpace*4;//等待
												
												//flash 等待的时候闪动一下，产生上下挤动的效果
												cellDoubleEffects[j][i][0].SetMove2(0,t,this.timeMoveSpace*2,GetBmp(aaData[j][i]),0,0,-csub,-csub,255,255,0,0,1f,1f,1.2f,1.2f);
												cellDoubleEffects[j][i][1].SetMove2(2,t+this.timeMoveSpace*2,this.timeMoveSpace*2,GetBmp(aaData[j][i]),-csub,-csub,0,0,255,255,0,0,1.2f,1.2f,1f,1f);
												break;
											}
											break;
										}
									}
								}
							}
							//new block
							if(timeFlagNeed>0){//有效移动，产生随机新的图
								for(i=0;i<4;i++){
									if(aaData[MY-1][typeRandTemp[i]]<0){
										if(timeFlagNeed<this.timeMoveSpace*3) timeFlagNeed=this.timeMoveSpace*3;
										// The value is m_numMax minus
										// Rand((m_numMax-minData)/3+4). For example, m_numMax 10
										// and minData 4 give Rand(6), so spawns can reach lower
										// values as the board does.
										aaData[MY-1][typeRandTemp[i]] = m_numMax-m_cRand.Rand((m_numMax-minData)/3+4);
										cellDoubleEffects[MY-1][typeRandTemp[i]][0].SetMove2(2,this.timeMoveSpace,this.timeMoveSpace*2,GetBmp(aaData[MY-1][typeRandTemp[i]]),csub*5,csub*5,0,0,0,255,0,0,0f,0f,1f,1f);
										break;
									}
								}
							}
							
							break;
						// Same scan along each row from the left, with i-- for the recheck; the
						// new tile goes in the rightmost column.
						case 1://左
							for(j=0;j<MY;j++){
								for(i=0;i<MX;i++){
									if(aaData[j][i]<0){
										for(k=i+1;k<MX;k++){
											if(aaData[j][k]>=0){
												aaData[j][i]=aaData[j][k];
												aaData[j][k]=-1;
												int t = Math.abs((k-i)*this.timeMoveSpace);
												if(timeFlagNeed<t) timeFlagNeed=t;
												cellEffects[j][k].SetMove1(1,0,t,GetBmp(aaData[j][i]),0,0,(i-k)*116,0);
												i--;
												break;
											}
										}
									}
									else{
										for(k=i+1;k<MX;k++){//判断左右是否同样大小的数据
											if(aaData[j][k]<0){
												continue;
											}
											if(aaData[j][k] == aaData[j][i]){
												aaData[j][i]--;
												if(aaData[j][i]>=0 && minData>aaData[j][i]) minData=aaData[j][i];
												int t = Math.abs((k-i)*this.timeMoveSpace);
												
												//move
												cellEffects[j][k].SetMove1(1,0,t,GetBmp(aaData[j][k]),0,0,(i-k)*116,0);
												aaData[j][k]=-1;
												
												if(timeFlagNeed<t+timeMoveSpace*4) timeFlagNeed=t+timeMoveSpace*4;//等待
												
												
												//flash
												cellDoubleEffects[j][i][0].SetMove2(0,t,this.timeMoveSpace*2,GetBmp(aaData[j][i]),0,0,-csub,-csub,255,255,0,0,1f,1f,1.2f,1.2f);
												cellDoubleEffects[j][i][1].SetMove2(2,t+this.timeMoveSpace*2,this.timeMoveSpace*2,GetBmp(aaData[j][i]),-csub,-csub,0,0,255,255,0,0,1.2f,1.2f,1f,1f);
												break;
											}
											break;
										}
									}
								}
							}
							
							if(timeFlagNeed>0){//有效移动，产生随机新的图
								for(i=0;i<4;i++){
									if(aaData[typeRandTemp[i]][MX-1]<0){
										aaData[typeRandTemp[i]][MX-1] = m_numMax-m_cRand.Rand((m_numMax-minData)/3+4);
										cellDoubleEffects[typeRandTemp[i]][MX-1][0].SetMove2(2,this.timeMoveSpace,this.timeMoveSpace*2,GetBmp(aaData[typeRandTemp[i]][MY-1]),csub*5,csub*5,0,0,0,255,0,0,0f,0f,1f,1f);
										if(timeFlagNeed<this.timeMoveSpace*3) timeFlagNeed=this.timeMoveSpace*3;
										break;
									}
								}
							}
							break;
						// Mirror of the upward scan: each column is walked from the bottom with
						// j++ for the recheck, and the new tile goes in the top row.
						case 2://下
							for(i=0;i<MX;i++){
								for(j=MY-1;j>=0;j--){
									if(aaData[j][i]<0){//空得往上找
										for(k=j-1;k>=0;k--){
											if(aaData[k][i]>=0){
												aaData[j][i]=aaData[k][i];
												aaData[k][i]=-1;
												int t = Math.abs((k-j)*this.timeMoveSpace);
												if(timeFlagNeed<t) timeFlagNeed=t;
												cellEffects[k][i].SetMove1(1,0,t,GetBmp(aaData[j][i]),0,0,0,(j-k)*116);
												j++;
												break;
											}
										}
									}
									else{
										for(k=j-1;k>=0;k--){
											if(aaData[k][i]<0){
												continue;
											}
											if(aaData[k][i] == aaData[j][i]){
												aaData[j][i]--;
												if(aaData[j][i]>=0 && minData>aaData[j][i]) minData=aaData[j][i];
												int t = Math.abs((k-j)*this.timeMoveSpace);
												cellEffects[k][i].SetMove1(1,0,t,GetBmp(aaData[k][i]),0,0,0,(j-k)*116);
												aaData[k][i]=-1;
												if(timeFlagNeed<t+timeMoveSpace*4) timeFlagNeed=t+timeMoveSpace*4;//等待
												
												//flash
												cellDoubleEffects[j][i][0].SetMove2(0,t,this.timeMoveSpace*2,GetBmp(aaData[j][i]),0,0,-csub,-csub,255,255,0,0,1f,1f,1.2f,1.2f);
												cellDoubleEffects[j][i][1].SetMove2(2,t+this.timeMoveSpace*2,this.timeMoveSpace*2,GetBmp(aaData[j][i]),-csub,-csub,0,0,255,255,0,0,1.2f,1.2f,1f,1f);
												break;
											}
											break;
										}
									}
								}
							}
							//new block
							if(timeFlagNeed>0){//有效移动，产生随机新的图
								for(i=0;i<4;i++){
									if(aaData[0][typeRandTemp[i]]<0){
										if(timeFlagNeed<this.timeMoveSpace*3) timeFlagNeed=this.timeMoveSpace*3;
										aaData[0][typeRandTemp[i]] = m_numMax-m_cRand.Rand((m_numMax-minData)/3+4);
										cellDoubleEffects[0][typeRandTemp[i]][0].SetMove2(2,this.timeMoveSpace,this.timeMoveSpace*2,GetBmp(aaData[0][typeRandTemp[i]]),csub*5,csub*5,0,0,0,255,0,0,0f,0f,1f,1f);
										break;
									}
								}
							}
							break;
						// Mirror of the left scan, walking each row from the right edge; the new
						// tile goes in column 0.
						case 3://右
							for(j=0;j<MY;j++){
								for(i=MX-1;i>=0;i--){
									if(aaData[j][i]<0){
										for(k=i-1;k>=0;k--){
											if(aaData[j][k]>=0){
												aaData[j][i]=aaData[j][k];
												aaData[j][k]=-1;
												int t = Math.abs((k-i)*this.timeMoveSpace);
												if(timeFlagNeed<t) timeFlagNeed=t;
												cellEffects[j][k].SetMove1(1,0,t,GetBmp(aaData[j][i]),0,0,(i-k)*116,0);
												i++;
												break;
											}
										}
									}
									else{
										for(k=i-1;k>=0;k--){
											if(aaData[j][k]<0){
												continue;
											}
											if(aaData[j][k] == aaData[j][i]){
												aaData[j][i]--;
												if(aaData[j][i]>=0 && minData>aaData[j][i]) minData=aaData[j][i];
												int t = Math.abs((k-i)*this.timeMoveSpace);
												cellEffects[j][k].SetMove1(1,0,t,GetBmp(aaData[j][k]),0,0,(i-k)*116,0);
												aaData[j][k]=-1;
												if(timeFlagNeed<t+timeMoveSpace*4) timeFlagNeed=t+timeMoveSpace*4;//等待
												
												//flash
												cellDoubleEffects[j][i][0].SetMove2(0,t,this.timeMoveSpace*2,GetBmp(aaData[j][i]),0,0,-csub,-csub,255,255,0,0,1f,1f,1.2f,1.2f);
												cellDoubleEffects[j][i][1].SetMove2(2,t+this.timeMoveSpace*2,this.timeMoveSpace*2,GetBmp(aaData[j][i]),-csub,-csub,0,0,255,255,0,0,1.2f,1.2f,1f,1f);
												break;
											}
											break;
										}
									}
								}
							}
							
							//new block
							if(timeFlagNeed>0){//有效移动，产生随机新的图
								for(i=0;i<4;i++){
									if(aaData[typeRandTemp[i]][0]<0){
										aaData[typeRandTemp[i]][0] = m_numMax-m_cRand.Rand((m_numMax-minData)/3+4);
										cellDoubleEffects[typeRandTemp[i]][0][0].SetMove2(2,this.timeMoveSpace,this.timeMoveSpace*2,GetBmp(aaData[typeRandTemp[i]][0]),csub*5,csub*5,0,0,0,255,0,0,0f,0f,1f,1f);
										if(timeFlagNeed<this.timeMoveSpace*3) timeFlagNeed=this.timeMoveSpace*3;
										break;
									}
								}
							}
							break;
						}
						
						// Only a changed board is saved and moves to state 200, whose timer is the
						// longest animation just scheduled.
						if(timeFlagNeed>0){
							SaveData();
							m_timeFlag = timeFlagNeed+0;//附加时间
							m_flagNext = 200;
						}

						// Returning here means one drag event produces at most one slide.
						return;
					}
				}
			}
		}
	}
	
	@Override
	public void SetEnable(boolean isShow){
		if(isShow == true){
			SetData();
		}
		super.SetEnable(isShow);
	}
	
	/**
	 * Writes the board as snapshot m_nSaveUse+1 and makes it both the newest and the current one;
	 * the undo button gets flag 2 when no earlier snapshot remains.
	 */
	public boolean SaveData(){
		boolean isSave = false;
		int idxUse = (m_nSaveUse+1)%10000;
		int idxPre = (aaaSave.length + idxUse-1)%10000;//之前一个
		
		//如果和之前的一个相同，不保存
		if(m_nSaveUse >= 0){
			for(int j=0;j<MY && isSave==false;j++){
				for(int i=0;i<MX;i++){
					if(aaaSave[idxUse][j][i] != aaaSave[idxPre][j][i]){
						isSave = true;
						j=MY;
						break;
					}
				}
			}
			if(isSave==false) return false;
		}
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				aaaSave[idxUse][j][i] = aaData[j][i];
			}
		}
		m_nSaveUse++;
		//next++
		m_nSaveNext = m_nSaveUse;
		btnPre.SetFlag(m_nSaveNext==m_nSavePre?2:0);
		
		// Keeps at most 10000 snapshots valid. For example, when m_nSaveNext reaches 10000,
		// m_nSavePre moves to 1, because slot 0 now holds snapshot 10000.
		if(m_nSavePre < m_nSaveNext - aaaSave.length+1){//循环
			m_nSavePre = m_nSaveNext - aaaSave.length+1;
		}
		
		return true;
	}
	
	/**
	 * Clamps the request to the valid range, restores that snapshot and recomputes minData, then
	 * redraws and returns to state 100 through CGameMain.SetFlag100().
	 */
	public void LoadData(int idxSave){
		if(idxSave < m_nSavePre){
			idxSave = m_nSavePre;
		}
		else if(idxSave > m_nSaveNext){
			idxSave = m_nSaveNext;
		}
		int idxUse = idxSave%10000;
		
		int i,j;
		minData = m_numMax;
		for(j=0;j<MY;j++){
			for(i=0;i<MX;i++){
				aaData[j][i] = aaaSave[idxUse][j][i];
				if(aaData[j][i]>=0 && minData>aaData[j][i]) minData=aaData[j][i];
			}
		}
		
		UpdateData();
		
		m_nSaveUse = idxSave;
		btnPre.SetFlag(idxSave==m_nSavePre?2:0);
		m_flagNext = 100;
		CGameMain.SetFlag100();
	}
}
