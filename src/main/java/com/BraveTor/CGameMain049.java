/*
 * Builds and runs a sliding-token puzzle on cntBox nodes (modeSelect+4, capped at 7) placed on a
 * circle and joined by a random graph. SetData is called repeatedly: it seeds a generator from the
 * selected mode and level, draws edges until they pass a shape test, lays out node, line and token
 * pictures, and scrambles the tokens by walking the empty slot along edges. OnMessage turns a tap
 * on a token next to the empty node into state 200+node. OnPaint then runs Timer and UpdateFlag
 * each frame; together they animate the move, save a snapshot to the undo ring and detect the
 * solved layout.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain049 extends CGameMainBase	{

	CGameRand	m_cRand	;		//随机发生器
	public CGameMain049() {	
		m_cRand = new CGameRand();
		// Per node j, slot 0 is the node picture, slots 1..7 the line toward node slot-1, slot 8 a
		// fixed aBmpMain[9] picture and slot 9 the token; aaPicBox2 holds a second layer for the
		// line slots.
		aaPicBox = new CUiPic[MC][10];
		aaPicBox2 = new CUiPic[MC][10];
		aEffMove = new CUiEffect[10];
		btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
		btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false, false);
		aBmpMain = new Bitmap[30];
		aData = new int[MC];
		aData0 = new int[MC];
		aData2 = new int[MC];
		aaWay = new int[MC][10];
		aaSave = new int[100][MC];
		cntBox = MC;
		aColor = new int[MC];
		nowRunHelp = -1;
		isEffectShow = false;
		ptFlag = new Point();
		m_timePlayPre = -1;
		isGoodEnd = false;
		aCntColor = new int[10];
		mm = 0;
		m_isShowHelp = false;
		m_isShowError = -1;
		m_picBack.SetBmp(R.drawable.back015);
					
		aBmpMain[ 0] = ImageHW.GetBmp(R.drawable.g049_000);
		aBmpMain[ 1] = ImageHW.GetBmp(R.drawable.g049_001);
		aBmpMain[ 2] = ImageHW.GetBmp(R.drawable.g049_002);
		
		aBmpMain[ 9] = ImageHW.GetBmp(R.drawable.g049_009);
		aBmpMain[10] = ImageHW.GetBmp(R.drawable.g049_010);
		aBmpMain[11] = ImageHW.GetBmp(R.drawable.g049_011);
		aBmpMain[12] = ImageHW.GetBmp(R.drawable.g049_012);
		aBmpMain[13] = ImageHW.GetBmp(R.drawable.g049_013);
		aBmpMain[14] = ImageHW.GetBmp(R.drawable.g049_014);
		aBmpMain[15] = ImageHW.GetBmp(R.drawable.g049_015);
		aBmpMain[16] = ImageHW.GetBmp(R.drawable.g049_016);

		aBmpMain[20] = null;
		aBmpMain[21] = ImageHW.GetBmp(R.drawable.g049_021);
		aBmpMain[22] = ImageHW.GetBmp(R.drawable.g049_022);
		aBmpMain[23] = ImageHW.GetBmp(R.drawable.g049_023);
		aBmpMain[24] = ImageHW.GetBmp(R.drawable.g049_024);
		aBmpMain[25] = ImageHW.GetBmp(R.drawable.g049_025);
		aBmpMain[26] = ImageHW.GetBmp(R.drawable.g049_026);

		
		for (int j = 0; j < MC; j++) {
			for (int i = 0; i < 10; i++) {
				aaPicBox[j][i] = new CUiPic(-1);
				if(i == 0)
					Add(aaPicBox[j][i],	0,	0);
			}
		}
		// Slots 1..7 are recreated here, replacing objects the first loop never added, so pictures
		// are added as node bases, lines, second line layer, then slots 8 and 9.
		for (int j = 0; j < MC; j++) {
			for (int i = 1; i < 8; i++) {
				aaPicBox[j][i] = new CUiPic(-1);
				Add(aaPicBox[j][i],	0,	0);
			}
		}
		for (int j = 0; j < MC; j++) {
			for (int i = 1; i < 8; i++) {
				aaPicBox2[j][i] = new CUiPic(-1);
				Add(aaPicBox2[j][i],	0,	0);
			}
		}
		for (int j = 0; j < MC; j++) {
			for (int i = 8; i < 10; i++) {
				aaPicBox[j][i] = new CUiPic(-1);
				if(i == 9)
					Add(aaPicBox[j][i],	15,	15);
				else if(i == 8){
					aaPicBox[j][i].m_bmpArea = aBmpMain[9];
					Add(aaPicBox[j][i],	0,	0);
				}
			}
		}
		for (int i = 0; i < 10; i++) {
			aEffMove[i]=new CUiEffect();	
			Add(aEffMove[i], 0,	0);	
		}
		
		Add(m_cTitle,	89,	5);
		Add(btnPre,	392,	5);
		Add(btnHelp, 2,	5);
	}
	public void SetData0() {
		for (int i = 0; i < 10; i++) {
			aEffMove[i].m_isShow = false;
		}
	}
	/**
	 * Copies the second array into the first over all MC slots, so CopyData(aData0, aData) stores
	 * the current layout in aData0.
	 */
	public void CopyData(int [] src, int [] dst) {
		for (int i = 0; i < MC; i++) {
			src[i] =dst[i];
		}
	}
	/**
	 * Works as a three-call sequence driven by m_flagDataRun: 0 resets the base and returns false,
	 * 1..199 marks 200 and generates the puzzle below, 200 or more stores the start layout,
	 * restarts the undo history at snapshot 0 and returns true.
	 */
	@Override
	public boolean SetData() {	
		if (m_flagDataRun != 0) {
			if(m_flagDataRun < 200){
				m_flagDataRun = 200;
			}
			else {
				CopyData(aData0, aData);
				btnHelp.SetFlag(0);
				UpdateData();
				nowSave = -1;
				SaveData();
				m_flagDataRun = 0;
				CGameMain.modeWin = 24;
				nowRunHelp = -1;
				m_isShowError = -1;
				return true;
			}
		} else {
			super.SetData();
			m_flagDataRun = 1;
			SetData0();			
			return false;
		}
		// The seed depends only on mode and level, so the same selection replays the same random
		// stream; mode 2, level 3 gives seed 20003.
		int level = CGV.levelSelect / CGameMain.m_cntGame;
		m_cRand.SetRandSeed(CGV.modeSelect * 10000 + level);
				
		double pi2 = 6.2831852 ;//360°
		// At most 7 nodes keeps node indices clear of column 9 of aaWay and keeps line slots j+1
		// within 1..7.
		cntBox =  CGV.modeSelect<4?CGV.modeSelect +4:7;
		CGV.SetArray(aData, cntBox, 0); 
		CGV.SetArray(aColor, MC, 0);
		int len=0;
		for (int j = 0; j < cntBox; j++) {

			for (int i = 0; i < 10; i++) {
				aaPicBox[j][i].SetEnable(false);
			}
			for (int i = 1; i < 8; i++) {
				aaPicBox2[j][i].SetEnable(false);
			}
			for (int i = 0; i < cntBox; i++) {
				aaWay[j][i] = 0;
			}
			for (int i = cntBox; i < MC; i++) {
				aaWay[j][i] = 0;
			}
			aaWay[j][9] = cntBox -1;
			// Node j starts at the bottom (j=0 gives offset 0,+190) and steps by 2π/cntBox around
			// centre (190,340); pi2 approximates 2π.
			int xp =  (int)(190 * Math.sin(j * pi2/cntBox));
			int yp =  (int)(190 * Math.cos(j * pi2/cntBox));

			SetChildPos(aaPicBox[j][0], xp + 190, yp + 340);
			SetChildPos(aaPicBox[j][8], xp + 190, yp + 340);
			SetChildPos(aaPicBox[j][9], xp + 190 + 15, yp + 340+ 15);
			aaPicBox[j][0].m_bmpArea = aBmpMain[aColor[j] + 10];
			aaPicBox[j][0].SetEnable(true);
			aaPicBox[j][8].SetEnable(true);
			aaPicBox[j][9].SetEnable(true);
			len++;
		}		
		for (int j = len; j < MC; j++) {
			for (int i = 0; i < 10; i++) {
				aaPicBox[j][i].SetEnable(false);
			}
			for (int i = 1; i < 8; i++) {
				aaPicBox2[j][i].SetEnable(false);
			}
		}
		//线路 ，2个节点相连让祂成一条直线，不连X
		while(true) {
			// Each pass clears the edges and draws a new graph from the same generator until the
			// test after the branches accepts it.
			for (int j = 0; j < cntBox; j++) {
				for (int i = 0; i < cntBox; i++) {
					aaWay[j][i] = 0;
				}
				aaWay[j][9] = 0;
			}
			// Used on every level but the first, and for about half the first-level draws: each
			// node gets one edge to a random other node, and a pick of itself or an existing
			// neighbour retries that node.
			if((m_cRand.Rand(2) == 0 || level  != 0)){
				int nL = 9;//第9列记录连线数
				int j = 0;
				for (; j < cntBox; j++) {
					int jj = m_cRand.Rand(cntBox);
					if(jj == j ||aaWay[j][jj] == 1) {
						j--;
						continue;
					}
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;
					aaWay[j][nL]++;
					aaWay[jj][nL]++;
					if(aaWay[jj][nL] >=3 || aaWay[j][nL] >=3)
						break;
				}
				//某节点连线数达到3，重新生成
				if(j < cntBox)
					continue;
				// With all degrees at most 2, one extra edge joins a random unjoined pair, which
				// may raise two nodes to degree 3.
				int jj = 0;
				while(true) {
					j = m_cRand.Rand(cntBox);
					jj = m_cRand.Rand(cntBox);
					if(jj == j || aaWay[j][jj] == 1 )
						continue;
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;
					aaWay[j][nL]++;
					aaWay[jj][nL]++;
					break;
				}
			}
			else if(cntBox % 2 != 0){
				int j =1, jj = 1;
				while(true) {
					for (j = 1; j < cntBox; j++) {
						jj = m_cRand.Rand(cntBox - 1)+1;
						if(jj == j ||aaWay[j][jj] == 1) {
							j--;
							continue;
						}
						aaWay[j][jj] = 1;
						aaWay[jj][j] = 1;
						aaWay[j][9]++;
						aaWay[jj][9]++;
						if(aaWay[jj][9] >=3 || aaWay[j][9] >=3)
							break;
					}
					//某节点连线数达到3，重新生成
					if(j < cntBox){
						for (j = 0; j < cntBox; j++) {
							for (int i = 0; i < cntBox; i++) {
								aaWay[j][i] = 0;
							}
							aaWay[j][9] = 0;
						}
						continue;
					}
					j =1;
					int b = 1;
					for (; j <= cntBox/2; j++) {
						for (int i = 1; i < cntBox; i++) {
							if(i == j)
								continue;
							// Any mismatch between edge j-i and its mirror sets b to 100, which
							// clears the edges and draws again.
							if(aaWay[cntBox - j][cntBox - i] != aaWay[j][i]){
								b = 100;
								break;
							}
						}
					}
					if(b < 100)
						break;
					for (j = 0; j < cntBox; j++) {
						for (int i = 0; i < cntBox; i++) {
							aaWay[j][i] = 0;
						}
						aaWay[j][9] = 0;
					}
				}
				//对于奇数个，选一对对称的点和0号节点连成线
				j = 0;
				jj = m_cRand.Rand(cntBox - 1)+1;
				aaWay[j][jj] = 1;
				aaWay[jj][j] = 1;
				aaWay[j][9]++;
				aaWay[jj][9]++;
				// cntBox is odd, so jj and cntBox-jj differ and node 0 gets two distinct edges.
				jj = cntBox - jj;
				aaWay[j][jj] = 1;
				aaWay[jj][j] = 1;
				aaWay[j][9]++;
				aaWay[jj][9]++;
			}
			//偶数的情况
			else {
				int j =1, jj = 1;
				j = 1;
				// Only jj 2 survives, since a draw of 1 restarts the pass; with cntBox 4 it
				// becomes 3 because 2 >= 4/2.
				jj = m_cRand.Rand(2) + 1;
				if(j == jj)
					continue;
				if(jj >= cntBox/2)
					jj++;
				if(aaWay[j][jj] == 1)
					continue;
				aaWay[j][jj] = 1;
				aaWay[jj][j] = 1;			
				aaWay[j][9]++;
				aaWay[jj][9]++;
				// The mirror edge is added only when distinct; for cntBox 4, edge 1-3 mirrors onto
				// itself.
				if(cntBox - j != jj) {
					j = cntBox - j;
					jj = cntBox - jj;
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;			
					aaWay[j][9]++;
					aaWay[jj][9]++;
				}
				
				if(cntBox > 4) {
					j = m_cRand.Rand(2) + 1;
					jj = cntBox - j;
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;			
					aaWay[j][9]++;
					aaWay[jj][9]++;			
				}
						
				// Nodes 0 and cntBox/2 lie on the mirror axis; each joins a random node and its
				// mirror, skipping cntBox/2. For cntBox 6, Rand gives 1..4 and values from 3 shift
				// up, giving 1, 2, 4 or 5.
				for (int i = 0; i < 2; i++) {
					if(i == 0) 
						j = 0;
					else
						j = cntBox/2;
					jj = m_cRand.Rand(cntBox - 2) + 1;
					if(jj >= cntBox/2)
						jj++;
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;			
					aaWay[j][9]++;
					aaWay[jj][9]++;
					jj = cntBox - jj;
					aaWay[j][jj] = 1;
					aaWay[jj][j] = 1;			
					aaWay[j][9]++;
					aaWay[jj][9]++;
				}
			}
			// Accepts the graph only when no node has exactly one edge, at least two nodes have
			// three or more, and the first and last of those (p1, p2) are joined.
			int oneCount=0;
			int p1 = -1,p2 = -1;
			int j = 0;
			for (; j < cntBox; j++) {
				if(aaWay[j][9] == 1)
					break;
				if(aaWay[j][9] >= 3){
					if(oneCount==0)
						p1 = j;
					else
						p2 = j;
					oneCount++ ;
				}
			}
			if(j >= cntBox && oneCount != 0 && p1 >= 0 && p2 >= 0 && aaWay[p1][p2]!=0) {
				// Every ordered pair gets line slot j+1 of node i stretched between the nodes;
				// unjoined pairs get aBmpMain[2], which OnMessage flashes on an illegal tap.
				for (int i=0;i < cntBox;i++) {
					for (j=0;j < cntBox;j++) {
						if(i != j && aaWay[i][j] !=0) {
							aaPicBox[i][j+1].m_isShow = true;
							aaPicBox[i][j+1].m_bmpArea = aBmpMain[1];
							aaPicBox2[i][j+1].m_isShow = true;						
							aaPicBox2[i][j+1].m_bmpArea = aBmpMain[0];
						}
						else
							aaPicBox[i][j+1].m_bmpArea = aBmpMain[2];
						int xp = aaPicBox[j][0].m_ptPos.x - aaPicBox[i][0].m_ptPos.x;
						int yp = aaPicBox[j][0].m_ptPos.y - aaPicBox[i][0].m_ptPos.y;
						// Height scale len2/40 plus a lift of (len2-40)/2 spans the gap from the
						// midpoint; len2 200 gives scale 5 and lift 80.
						int len2 = (int)Math.pow(xp * xp + yp * yp, 0.5);
						SetChildPos(aaPicBox[i][j+1], aaPicBox[i][0].m_ptPos.x + xp / 2 + 30, aaPicBox[i][0].m_ptPos.y + yp / 2 + 30 - (len2 - 40) / 2);
						SetChildPos(aaPicBox2[i][j+1], aaPicBox[i][j+1].m_ptPos.x,aaPicBox[i][j+1].m_ptPos.y);
						aaPicBox[i][j+1].fScaledY = len2/40.f;
						// A vertical pair (xp 0, yp 100) gives atan(+∞) = 90 and rotation 0; a
						// horizontal pair takes the yp==0 branch, 90.
						aaPicBox[i][j+1].rotation = yp==0?90:(int)(Math.atan((double)yp/xp) * 180 / (pi2 / 2))-90;
						aaPicBox2[i][j+1].fScaledY = aaPicBox[i][j+1].fScaledY;
						aaPicBox2[i][j+1].rotation = aaPicBox[i][j+1].rotation;
					}
				}
				// j tracks the empty node, taken as node 0; each accepted step moves a neighbour
				// c's token into j and empties c, so reversing the walk solves the puzzle.
				j = 0;
				for(int n = 0;n < 10;n++) { 
					for(int i = 0;i < 100;++i) {
						int c = m_cRand.Rand(cntBox);
						if(c == j || aaWay[c][j] != 1)
							continue;
						aData[j] = aData[c];
						aData[c] = 0; 
						j = c;
					}
					len = 0;
					for(int i = 0;i < cntBox;++i) 
						if(aData[i] != i)
							len++;	
					// Stops once at least cntBox-1 nodes hold a wrong token, unless the node
					// holding token j neighbours the empty node j (one tap would fix it); then
					// another round runs, up to 10 rounds.
					if(len > cntBox - 2) {
						if(j != 0){
							int i = 0;
							for (; i < cntBox; i++) {
								if(aData[i] == j)
									break;
							}
							if(i < cntBox && aaWay[i][j] == 1)
								continue;
						}					
						break;
					}
				}
				return false;
			}
		}
	}
	/**
	 * Token picture is aBmpMain[20 + aColor[token]]; aBmpMain[20] is null.
	 */
	public void UpdateData() {		
		SetData0();	
		for (int i = 0; i < MC; i++) {
				aaPicBox[i][9].m_bmpArea = aBmpMain[20 + aColor[aData[i]]];
		}	
	}
	/**
	 * Snapshots go in a ring of 100. After save 130, slot 30 is used and 31 is the oldest save
	 * that can be loaded.
	 */
	public void SaveData() {		
		isEffectShow = false;
		nowSave++;
		// Once minSave is past 0, it trails nowSave by at most 99, so only the last 100 snapshots
		// load.
		minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
		int now = nowSave % 100;		
		for (int i = 0; i < MC; i++)
			aaSave[now][i] = aData[i];
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}
	public void LoadData(int num) {

		isEffectShow = false;
		if(num < minSave) 
			num = minSave;
		nowSave = num;
		num %= 100;
		for (int i = 0; i < MC; i++) {
			aData[i] = aaSave[num][i];
		}
		btnPre.SetFlag(nowSave == minSave ? 2 : 0);
	}	
	/**
	 * Applies a state requested through m_flagNext once, sets its duration and restarts
	 * m_ctimeFlag at 0; Timer acts when that counter equals m_timeFlag.
	 */
	public void UpdateFlag() {
		if (m_flagMain == m_flagNext) {
			return;
		}
		m_flagMain = m_flagNext;

		switch (m_flagMain) {
		case 1:
			m_timeFlag = 100;
			break;
		case 100:
			m_timeFlag = 10000000;
			btnHelp.SetFlag(0);
			break;
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		{
			isEffectShow = true;
			// aData changes here, before the animation; Timer saves the snapshot when it ends.
			int n = m_flagMain - 200;//移动的节点
			int j = 0;
			for (; j < MC; j++) {
				if(aData[j] == 0){
					aData[j] = aData[n];
					aData[n] = 0;
					break;
				}
			}
				
			int xp = aaPicBox[n][0].m_ptPos.x - aaPicBox[j][0].m_ptPos.x;
			int yp = aaPicBox[n][0].m_ptPos.y - aaPicBox[j][0].m_ptPos.y;
			// 390 units of distance take 600, so a 195-unit move takes 300.
			m_timeFlag = (int)(Math.pow(xp * xp + yp * yp, 0.5) * 600 / 390);
			
			int i = 0;
			UpdateData();
			// The destination token appears only after the flying copy in aEffMove[0] arrives,
			// both offset by 15 like slot 9.
			aaPicBox[j][9].SetDelayEnable(true, m_timeFlag);	

			aEffMove[i].SetMove2(0, 0, m_timeFlag, aBmpMain[20 + aData[j]],
					aaPicBox[n][0].m_ptPos.x + 15, aaPicBox[n][0].m_ptPos.y + 15, aaPicBox[j][0].m_ptPos.x + 15, aaPicBox[j][0].m_ptPos.y + 15,
					255, 255, 0, 0,
					1, 1, 1, 1);
			break;	
		}	
		case 10000: 
			m_timeFlag = 100;
			// Each end state sets CGameMain.m_flagNext to one less than itself.
			CGameMain.m_flagNext = 9999;
			btnHelp.SetFlag(2);
			break;
		case 20000: 
			m_timeFlag = 100;
			CGameMain.m_flagNext = 19999;
			btnHelp.SetFlag(2);
			break;
		case 30000: 
			m_timeFlag = 100;
			CGameMain.m_flagNext = 29999;
			btnHelp.SetFlag(2);
			break;
		}
		m_ctimeFlag.Set(0, m_timeFlag);
	}
	public void Timer() {		
		if (m_flagMain != m_flagNext) {
			return;
		}
		int timeNow = m_ctimeFlag.Get();
		if(timeNow != m_timeFlag)
			return;
		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		{
			// While help is held the move stays unfinished; afterwards a snapshot is saved and
			// state becomes 10000 if every shown node i holds token i, else 100.
			if (m_isShowHelp)
				break;
			SetData0();
			SaveData();
			UpdateData();
			int i = 0;
			for (; i < MC; i++) {
				if(aaPicBox[i][0].m_isShow && aData[i] != i)
					break;
			}

			if(i < MC) 			
				m_flagNext = 100;
			else {
				m_flagNext = 10000;//过关
			}
			break;	
		}
		}	
	}
	@Override
	public void OnPaint(Point canvas) {		
		// Timer runs first so a state it requests is applied by UpdateFlag in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(canvas);
	}
	int			space = 100;
	@Override
	public void OnMessage(Point pt, int ev, int key, int keyvalue) {	
		if(m_flagMain <= 0) return;
		super.OnMessage(pt, ev, key, keyvalue);
		if (CGV.IsMouseDown(btnPre)) {
			nowRunHelp = -1;
			SetData0();
			// During a move animation aData already holds the moved layout without a snapshot, so
			// reloading nowSave undoes that move; otherwise it steps back one.
			LoadData(isEffectShow?nowSave:nowSave-1);
			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.SetFlag(0);
			UpdateData();
		}
		if (CGV.IsMouseDown(btnHelp)) {
				// While help is held, aData shows node i holding token i and the real layout waits
				// in aData2 until an ev of -1.
				m_isShowHelp = true;
				CopyData(aData2, aData);
				for (int i = 0; i < MC; i++) {
					aData[i]=i;
				}
				UpdateData();
		}
		else if(ev == -1 && m_isShowHelp) {
			m_isShowHelp = false;
			CopyData(aData, aData2);
			UpdateData();
			return;
		}
		if (m_flagMain != 100 || m_isShowHelp) {
			return;
		}
		if(ev == 2) {
			for (int i=0;i < cntBox;i++) {
				if(aData[i] > 0 && CGV.IsInRect2(pt.x, pt.y, aaPicBox[i][0].m_ptPos.x + 1, aaPicBox[i][0].m_ptPos.y + 1, space, space)){
					for (int j=0;j < cntBox;j++) {
						if(aData[j]== 0){
							if(aaWay[i][j] == 1){
								m_flagNext = 200+i;
							}
							else {
								// Encodes the illegal pair as i*10+j+1, e.g. node 2 to empty node
								// 5 gives 26.
								m_isShowError = i * 10 + j + 1;
								

	 							aEffMove[1].SetFlash(1,0,800000000,aBmpMain[2],800000, aaPicBox[i][j+1].m_ptPos.x,aaPicBox[i][j+1].m_ptPos.y,
										aaPicBox[i][j+1].m_ptPos.x,aaPicBox[i][j+1].m_ptPos.y,	255,128,aaPicBox[i][j+1].rotation,aaPicBox[i][j+1].rotation,
										aaPicBox[i][j+1].fScaledX,aaPicBox[i][j+1].fScaledY,aaPicBox[i][j+1].fScaledX,aaPicBox[i][j+1].fScaledY);
							}
							// Ends the outer loop after the first tapped token.
							i = MC;
							break;
						}
					}
				}
			}
		}
		if(m_isShowError >= 0 && ev == -1) {
			 aEffMove[1].m_isShow = false;
		}
	}
	
	int []aCntColor, aColor;
	CTimeHW ctimeMove = new CTimeHW();
	
	int mm,cntBox;
	CUiPic [][] aaPicBox, aaPicBox2;
	/**
	 * aaWay holds 1 for each joined pair and the degree in column 9; aaSave is the undo ring
	 * indexed by nowSave % 100.
	 */
	int [][] aaWay,aaSave;
	int []aData2;
	/**
	 * aData[i] is the token at node i, 0 marking the empty node; aData0 keeps the generated start
	 * layout.
	 */
	int [] aData, aData0;
	/**
	 * Field initializers run before the constructor body, so the constructor's arrays are sized 8.
	 */
	int MC = 8;
	int minSave,nowSave;
	CUiButton		btnPre, btnHelp;
	Bitmap []		aBmpMain;	
	CUiEffect 		[] aEffMove;
	int  nowRunHelp ;
	
	boolean m_isShowHelp ,isEffectShow; 
	int m_isShowError;	
	
	Point ptFlag;
	int m_timePlayPre ;
	boolean isGoodEnd;
};
