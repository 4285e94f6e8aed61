/*
 * Runs one grid puzzle screen: an 8 by 9 board of 60-pixel cells, balls drawn as move effects, and
 * a row of arrows showing the moves used out of a limit. SetData builds a level over several
 * calls, stepping m_flagDataRun through 0, 10 and 20 and returning false until it is done.
 * OnMessage turns a press and release into one of four directions, asks m_cData.Move to apply it,
 * animates each ball from the previous step's cell to the new one, and records the step with
 * SaveData. OnPaint runs Timer and then UpdateFlag, a state machine that goes 1 to 100 (input),
 * 100 to 200 (after a move), and 200 to 9999, 19999 or back to 100. Undo and restart call
 * LoadData, which restores ball cells from the per-step rows of m_cData.m_aaPtBall.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain009 extends CGameMainBase{
	CGameData009 m_cData = new CGameData009();
	int columnCount = 8;
	int rowCount = 9;
	int m_wArea, m_hArea;
	
	/**
	 * One effect slot per ball, indexed the same as the ball lists in m_cData, so
	 * m_cData.m_cntPoint must stay at or below 40.
	 */
	int MBALL = 5*8;
	
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);
	/**
	 * m_nSaveUse is the step on screen, m_nSavePre the oldest step still reachable and m_nSaveNext
	 * the newest; LoadData keeps its index inside this window.
	 */
	int m_nSaveNext = 0;
	int m_nSavePre = 0;
	int m_nSaveUse = 0;
	
	public CGameMain009(){
		super();
		m_picBack.SetBmp(R.drawable.back009);
		
		// Entries 3 to 17 of abmpMain are joined tiles that SetData picks from a cell's
		// neighbours, and 0 is the lone tile; abmpArrow 0 to 3 are indexed by move direction and 4
		// is the empty slot.
		abmpMain[0] = ImageHW.GetBmp(R.drawable.m_back);	//底
		abmpMain[1] = ImageHW.GetBmp(R.drawable.m_point);	//球
		abmpMain[2] = ImageHW.GetBmp(R.drawable.m_end);		//终点
		abmpMain[3] = ImageHW.GetBmp(R.drawable.m_road10);	//线
		abmpMain[4] = ImageHW.GetBmp(R.drawable.m_road11);	//线
		abmpMain[5] = ImageHW.GetBmp(R.drawable.m_road12);	//线
		abmpMain[6] = ImageHW.GetBmp(R.drawable.m_road13);	//线
		abmpMain[7] = ImageHW.GetBmp(R.drawable.m_road20);	//线
		abmpMain[8] = ImageHW.GetBmp(R.drawable.m_road21);	//线
		abmpMain[9] = ImageHW.GetBmp(R.drawable.m_road30);	//线
		abmpMain[10] = ImageHW.GetBmp(R.drawable.m_road31);	//线
		abmpMain[11] = ImageHW.GetBmp(R.drawable.m_road32);	//线
		abmpMain[12] = ImageHW.GetBmp(R.drawable.m_road33);	//线
		abmpMain[13] = ImageHW.GetBmp(R.drawable.m_road4);	//线
		abmpMain[14] = ImageHW.GetBmp(R.drawable.m_road22);	//线
		abmpMain[15] = ImageHW.GetBmp(R.drawable.m_road23);	//线
		abmpMain[16] = ImageHW.GetBmp(R.drawable.m_road24);	//线
		abmpMain[17] = ImageHW.GetBmp(R.drawable.m_road25);	//线
		abmpArrow[0] = ImageHW.GetBmp(R.drawable.arrow0);	//上
		abmpArrow[1] = ImageHW.GetBmp(R.drawable.arrow1);	//右
		abmpArrow[2] = ImageHW.GetBmp(R.drawable.arrow2);	//下
		abmpArrow[3] = ImageHW.GetBmp(R.drawable.arrow3);	//左
		abmpArrow[4] = ImageHW.GetBmp(R.drawable.arrow00);	//底
		
		int i,j;
		//背景包边
		for(j=0;j<rowCount;j++){
			for(i=0;i<columnCount;i++){
				// The end marker is a child of the cell background, so moving the background in
				// SetData carries the marker with it.
				m_aaaPicPlum[j][i][0] = new CUiPic(R.drawable.m_back);
				Add(m_aaaPicPlum[j][i][0],i*60,j*60+90);
				m_aaaPicPlum[j][i][1] = new CUiPic(R.drawable.m_end);
				m_aaaPicPlum[j][i][0].Add(m_aaaPicPlum[j][i][1],0,0);
			}
		}
		for(i=0;i<MBALL;i++){
			m_aeffBall[i] = new CUiEffect();
			Add(m_aeffBall[i],0,0);
		}
		
		Add(m_cTitle,89,5);
		Add(m_picMoves,100,CGV.hGame-60);
		// Eight arrow slots is the most the move row can show, so maxMove above 8 would index past
		// m_aPicMove.
		for(i=0;i<8;i++){
			m_aPicMove[i] = new CUiPic(R.drawable.arrow00);
			Add(m_aPicMove[i],i*60,CGV.hGame-60);
		}
		
		Add(btnPre,2,5);
		Add(btnRe,392,5);
	}
	Bitmap[] abmpMain = new Bitmap[18];		//主界面
	Bitmap[] abmpArrow = new Bitmap[5];		//主界面
	CUiPic m_picMoves = new CUiPic(R.drawable.txt_move);	//移动步数提示
	
	CUiPic[][][] m_aaaPicPlum = new CUiPic[rowCount][columnCount][2];	//0-背景包边；1-终点图
	CUiPic[] m_aPicMove = new CUiPic[8];		//移动步数箭头
	CUiEffect[] m_aeffBall= new CUiEffect[MBALL];
	
	int maxMove = 0;
	int nowMove = 0;
	/**
	 * Direction of each move taken, indexed by move number; UpdateMoves reads it to draw the
	 * arrows.
	 */
	int[] aMoveSave = new int[6+3+1];
	int flagMain = 0;
	int m_timePlayPre = -1;
	int timeMove = 200;
	
	//设置数据
	@Override
	public boolean SetData(){
		//第一次进入，加载数据
		if(m_flagDataRun==0){
			m_flagDataRun = 10;
			super.SetData();
			CGameMain.modeWin = 1;
			return false;
		}
		//直接设置地图
		if(m_flagDataRun==10){
			//清空
			Arrays.fill(aMoveSave, -1);
			//随机数不同
			int rd = CGV.levelSelect/CGameMain.m_cntGame;
			rd += CGV.modeSelect*10000;
			m_cData.SetRandSeed(rd);
			int i,j;
			for(j=0;j<rowCount;j++){
				for(i=0;i<columnCount;i++){
					m_aaaPicPlum[j][i][0].m_bmpArea = null;
					m_aaaPicPlum[j][i][0].m_isShow = true;
					m_aaaPicPlum[j][i][1].m_isShow = false;
				}
			}
			for(i=0;i<MBALL;i++){
				m_aeffBall[i].m_isShow = false;
			}
			
			m_flagNext = 1;
			nowMove = 0;
			
			int wArea,hArea,xPoint,yPoint,cntPause;
			
			// Modes below 4 fix the size, for example mode 0 gives 4 by 5 with cntPause 4 and mode
			// 3 gives 7 by 8 with 6; other modes draw the pause count and size from the seeded
			// generator.
			if(CGV.modeSelect<4){
				cntPause = CGV.modeSelect+4;
				wArea = columnCount - 4 + CGV.modeSelect;
				hArea = rowCount - 4 + CGV.modeSelect;
			}else{
				cntPause = 6 + m_cData.Rand(3);
				wArea = columnCount - 4 + m_cData.Rand(columnCount-5) + 1;
				hArea = rowCount - 4 + m_cData.Rand(rowCount-5) + 1;
			}
			maxMove = cntPause;
			// Ball count passed to GetData is a fifth of the area, for example 4 by 5 gives 4.
			xPoint = wArea * hArea/5;
			

			//获取一份数据
			m_cData.GetData(wArea, hArea, cntPause, xPoint);
			// Size and move count are read back from m_cData after GetData rather than kept from
			// the request.
			m_wArea = m_cData.m_wArea;
			m_hArea = m_cData.m_hArea;
			maxMove = m_cData.m_cntMove;
			
			//居中
			int xMin = 999;
			int xMax = 0;
			int yMin = 999;
			int yMax = 0;
			for(j=0;j<m_hArea;j++){
				for(i=0;i<m_wArea;i++){
					if(m_cData.aaDataMap[j][i]>=0){
						if(xMin>i) xMin = i;
						if(xMax<i) xMax = i;
						if(yMin>j) yMin = j;
						if(yMax<j) yMax = j;
					}
				}
			}
			
			// T0 to T3 tell whether the cell above, left, below and right is used and inside the
			// box; one neighbour picks 3 to 6, a straight pair 7 or 8, three neighbours 9 to 12,
			// all four 13, a corner 14 to 17, and no neighbour tile 0.
			boolean T0;
			boolean T1;
			boolean T2;
			boolean T3;
			//设置背景
			for(j=yMin;j<=yMax;j++){
				for(i=xMin;i<=xMax;i++){
					if(m_cData.aaDataMap[j][i]>=0){
						if(m_cData.aaDataMap[j][i]==1){
							m_aaaPicPlum[j][i][1].m_isShow = true;
						}
						
						T0 = j-1>=yMin && m_cData.aaDataMap[j-1][i]>=0 ? true:false;
						T1 = i-1>=xMin && m_cData.aaDataMap[j][i-1]>=0 ? true:false;
						T2 = j+1<=yMax && m_cData.aaDataMap[j+1][i]>=0 ? true:false;
						T3 = i+1<=xMax && m_cData.aaDataMap[j][i+1]>=0 ? true:false;
						
						if(T0==true && T1==false && T2==false && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[3];		//线
						}else if(T0==false && T1==true && T2==false && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[4];		//线
						}else if(T0==false && T1==false && T2==true && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[5];		//线
						}else if(T0==false && T1==false && T2==false && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[6];		//线
						}else if(T0==true && T1==false && T2==true && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[7];		//线
						}else if(T0==false && T1==true && T2==false && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[8];		//线
						}else if(T0==false && T1==true && T2==true && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[9];		//线
						}else if(T0==true && T1==false && T2==true && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[10];		//线
						}else if(T0==true && T1==true && T2==false && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[11];		//线
						}else if(T0==true && T1==true && T2==true && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[12];		//线
						}else if(T0==true && T1==true && T2==true && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[13];		//线
						}else if(T0==true && T1==true && T2==false && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[14];		//线
						}else if(T0==false && T1==true && T2==true && T3==false){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[15];		//线
						}else if(T0==false && T1==false && T2==true && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[16];		//线
						}else if(T0==true && T1==false && T2==false && T3==true){
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[17];		//线
						}else{
							m_aaaPicPlum[j][i][0].m_bmpArea = abmpMain[0];		//点
						}
						
						
					}
				}
			}

			//放置位置
			i = (columnCount-(xMax-xMin+1))*60/2 - xMin*60;
			j = (rowCount-(yMax-yMin+1))*60/2 - yMin*60;
			for(yPoint=0;yPoint<rowCount;yPoint++){
				for(xPoint=0;xPoint<columnCount;xPoint++){
					SetChildPos(m_aaaPicPlum[yPoint][xPoint][0],xPoint*60+i,j+80+yPoint*60);
				}
			}
			
			
			
			// Each ball starts as a zero-distance effect at its step-0 cell; balls with a negative
			// coordinate or on an unused cell stay hidden.
			for(i=0;i<m_cData.m_cntPoint;i++){
				xPoint = m_cData.m_aaPtBall[0][i].x;
				yPoint = m_cData.m_aaPtBall[0][i].y;
				if(yPoint<0||xPoint<0){
				}else if(m_cData.aaDataMap[yPoint][xPoint]<0){
				}else{
					m_aeffBall[i].SetMove1(1,0,100,abmpMain[1],m_aaaPicPlum[yPoint][xPoint][0].m_ptPos.x,m_aaaPicPlum[yPoint][xPoint][0].m_ptPos.y,m_aaaPicPlum[yPoint][xPoint][0].m_ptPos.x,m_aaaPicPlum[yPoint][xPoint][0].m_ptPos.y);
				}
			}
			
			// With five or fewer moves, the label and the arrows are centred together in 180 +
			// 60*maxMove pixels, the label taking the first 180; with more, the label is hidden
			// and the arrows are centred in the 480-pixel grid width.
			if(maxMove<=5){
				
				m_picMoves.SetEnable(true);
				SetChildPos(m_picMoves,(CGV.wGame-(60+60+60+60*maxMove))/2,CGV.hGame-70);
				for(i=0;i<maxMove;i++){
					m_aPicMove[i].SetEnable(true);
					m_aPicMove[i].m_bmpArea = abmpArrow[4];
					SetChildPos(m_aPicMove[i],(CGV.wGame-(60+60+60+60*maxMove))/2+180+(i)*60,CGV.hGame-70);
				}
			}else{
				
				m_picMoves.SetEnable(false);
				for(i=0;i<maxMove;i++){
					m_aPicMove[i].SetEnable(true);
					m_aPicMove[i].m_bmpArea = abmpArrow[4];
					SetChildPos(m_aPicMove[i],(8-maxMove)*60/2+(i)*60,CGV.hGame-70);
				}
			}
			for(i=maxMove;i<8;i++){
				m_aPicMove[i].SetEnable(false);
			}
			
			m_flagDataRun = 20;
			return false;
		}
		//更新数据
		UpdateData();
		UpdateMoves();
		ptMouseDown.set(-1, -1);
		m_nSaveNext = 0;
		m_nSavePre = 0;
		m_nSaveUse = -1;
		SaveData();
		
		m_flagDataRun = 0;
		return true;
	}
	//更新数据
	public void UpdateData(){
		if(m_flagMain>=10000){
		}else{
		}
	}
	public void UpdateMoves(){
		int i;
		// Slots before nowMove show the stored direction arrow, the rest the empty slot.
		for(i=0;i<maxMove;i++){
			m_aPicMove[i].m_bmpArea = i<nowMove ? abmpArrow[aMoveSave[i]]:abmpArrow[4];
		}
	}
	//更新标记
	public void UpdateFlag(){
		//状态变动
		if(m_flagMain!=m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 100;
				break;
			case 9999:
				CGameMain.m_flagNext = 9999;
				break;
			case 19999:
				CGameMain.m_flagNext = 19999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
		
	}
	//计时
	public void Timer(){
		// Acts only when no state change is pending and the state timer has reached its set time.
		if(m_flagMain==m_flagNext){
		}else{
			return ;
		}
		//计时下一个状态
		int now = m_ctimeFlag.Get();
		if((now==m_ctimeFlag.GetSetTime())){
		}else {
			return ;
		}
		
		switch(m_flagMain){
		case 1:
			m_flagNext = 100;
			break;
		case 200:
			//条件判断，每帧
			if(m_cData.CheckFinish()){
				m_flagNext = 9999;
			}else if(nowMove==maxMove){
				m_flagNext = 19999;
			}else{
				m_flagNext = 100;
			}
			break;
		default:
			break;
		}
	}
	//显示界面
	@Override
	public void OnPaint(Point pt) {
		// Timer runs before UpdateFlag so a state it chooses gets its entry action in the same
		// frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	
	//接收消息
	Point ptMouseDown = new Point();
	@Override
	public void OnMessage(Point pt, int dwMsg, int wLow, int wHigh) {
		if(m_flagMain<=0){
			return;
		}
		super.OnMessage(pt, dwMsg, wLow, wHigh);
		if(dwMsg == -1){
			ptMouseDown.set(-1,-1);
		}
		
		//样例：检测按键按下与抬起
		if(CGV.IsMouseUp(btnPre)){
			//回退一下
			LoadData(m_nSaveUse-1,false);
			nowMove--;
			UpdateMoves();
		}
		else if(CGV.IsMouseUp(btnRe)){
			//初始化一下
			LoadData(0,true);
			nowMove = 0;
			UpdateMoves();
		}
		
		//点击处理
		else if(m_flagMain==100 && nowMove<maxMove){
			if(dwMsg == 1){
				if(ptMouseDown.x>=0){
					int w = ptMouseDown.x-pt.x;
					int h = ptMouseDown.y-pt.y;
					// Drags shorter than one cell (60 pixels) on both axes are ignored; otherwise
					// the longer axis decides the direction and a tie goes vertical.
					if(Math.abs(w)<60&&Math.abs(h)<60){
						return ;
					}
					
					int i,n,xP,yP,xN,yN;
					int dir = 0;
					if(Math.abs(w)>Math.abs(h)){
						if(w>0){
							//左移动
							dir = 1;
						}else{
							//右移动
							dir = 3;
						}
					}else{
						if(h>0){
							//上移动
							dir = 0;
						}else{
							//下移动
							dir = 2;
						}
					}
					
					// Move is given the step number that will follow the current one; a positive
					// result means the board changed, and the new ball cells are then read from
					// row nowMove after the increment.
					n = m_cData.Move(nowMove+1,dir,true);
					if(n>0){
						aMoveSave[nowMove] = dir;
						nowMove++;
						//有移动
						m_timeFlag = 0;
						for(i=0;i<m_cData.m_cntPoint;i++){
							xP = m_cData.m_aaPtBall[nowMove-1][i].x;
							yP = m_cData.m_aaPtBall[nowMove-1][i].y;
							if(xP<0){
							}else{
								xN = m_cData.m_aaPtBall[nowMove][i].x;
								yN = m_cData.m_aaPtBall[nowMove][i].y;
								// Animation time is 200 per cell travelled, for example 3 cells
								// gives 600, with 100 for a ball that stays; m_timeFlag keeps the
								// longest so state 200 waits for every ball.
								n = (Math.abs(xP-xN)+Math.abs(yP-yN))*timeMove;
								if(n==0)n = 100;
								if(m_timeFlag<n){
									m_timeFlag = n;
								}
								
								m_aeffBall[i].SetMove1(1, 0, n, abmpMain[1],
										m_aaaPicPlum[yP][xP][0].m_ptPos.x,m_aaaPicPlum[yP][xP][0].m_ptPos.y,
										m_aaaPicPlum[yN][xN][0].m_ptPos.x,m_aaaPicPlum[yN][xN][0].m_ptPos.y);
							}
						}
						SaveData();
						UpdateMoves();
						ptMouseDown.set(pt.x,pt.y);
						
						m_flagNext = 200;
					}
				}
			}
			else if(dwMsg == 2){
				if(ptMouseDown.x<0){
					ptMouseDown.set(pt.x,pt.y);
				}
			}
		}
		
	}
	//记忆步骤
	public void SaveData(){
		//记录
		m_nSaveUse++;
		m_nSaveNext = m_nSaveUse;
		
		//设置后退可用
		btnRe.SetFlag(m_nSaveUse==0?2:0);
		//判断前进
		btnPre.SetFlag(m_nSaveNext==m_nSavePre?2:0);
		
		//估计内存
		if(m_nSavePre<m_nSaveNext-99){
			m_nSavePre = m_nSaveNext-99;
		}
	}
	//加载步骤
	public void LoadData(int idx,boolean is0){
		//限制内存
		if(idx<m_nSavePre){
			idx = m_nSavePre;
		}else if(idx >m_nSaveNext){
			idx = m_nSaveNext;
		}
		
		int i,j,xP,yP,xN,yN;
		// The occupancy grid is rebuilt from scratch, each used cell holding the number of the
		// ball on it.
		for(j=0;j<rowCount;j++){
			for(i=0;i<columnCount;i++){
				m_cData.aaData[j][i] = -1;
			}
		}
		m_timeFlag = 0;
		for(i=0;i<m_cData.m_cntPoint;i++){
			xP = m_cData.m_aaPtBall[idx][i].x;
			yP = m_cData.m_aaPtBall[idx][i].y;
			if(xP<0){
			}else{
				m_cData.aaData[yP][xP] = i;
				// Restart places balls without travel; undo animates each ball from its cell at
				// step idx+1 back to step idx, using the same timing rule as a move.
				if(is0==true){
					xN = xP;
					yN = yP;
				}else{
					xN = m_cData.m_aaPtBall[idx+1][i].x;
					yN = m_cData.m_aaPtBall[idx+1][i].y;
				}
				
				j = timeMove*(Math.abs(xP-xN)+Math.abs(yP-yN));
				if(j==0)j = 100;
				if(m_timeFlag<j){
					m_timeFlag = j;
				}
				m_aeffBall[i].SetMove1(1, 0, j, abmpMain[1],
						m_aaaPicPlum[yN][xN][0].m_ptPos.x,m_aaaPicPlum[yN][xN][0].m_ptPos.y,
						m_aaaPicPlum[yP][xP][0].m_ptPos.x,m_aaaPicPlum[yP][xP][0].m_ptPos.y);
			}
		}
		ptMouseDown.set(-1,-1);
		m_flagNext = 200;
		UpdateData();
		// idx becomes the current step; undo is greyed at the oldest reachable step and restart at
		// step 0.
		m_nSaveUse = idx;
		btnPre.SetFlag(idx==m_nSavePre?2:0);
		btnRe.SetFlag(idx==0?2:0);
		m_flagNext = 100;
		
		CGameMain.SetFlag100();
	}
	
}
