/*
 * Builds a random level on an 11-row by 8-column grid. The level is a chain of direction blocks,
 * target cells laid on the chain's paths, and a check that a ball launched from the start marker
 * collects every target and leaves the grid. The ball is turned by each block it meets. GetData
 * retries _GetData until a layout passes; _GetData fills aaBox with block cells and directions,
 * aaEnd with target cells, and leaves the layout in aaData. aaData0 holds cell codes: -1 empty,
 * 0-7 block direction, 30-37 start, 10 target. aaData2 and aaData3 are snapshots used to undo a
 * rejected leg.
 */
package com.BraveTor;

public class CGameData044 extends CGameRand {
	
	/**
	 * MX is the column count and MY the row count; every grid is indexed [row][column], and MC
	 * only sizes arc.
	 */
	int MX = 8, MY = 11, MC = 8;
	/**
	 * One row per block: column, row, direction code.
	 */
	int aaBox[][];
	int aaData[][], aaData0[][], aaData3[][], aaData2[][];
	int cntBox;
	int aTry [];
	int aMove[];
	int arc  [];
	int aaEnd[][];
	
	public CGameData044(){
		aaBox  = new int[25][3];
		aaData = new int[MY][MX];
		aaData0= new int[MY][MX];
		aaData3= new int[MY][MX];
		aaData2= new int[MY][MX];
		cntBox = 0;
		aTry   = new int[MX];
		aMove  = new int[3];
		arc    = new int[MC];
		aaEnd  = new int[20][2];
	}
	
	int isTooSlow;
	/**
	 * Calls _GetData(c) until it returns true; isTooSlow becomes 1 once 60 attempts have been
	 * made.
	 */
	public void GetData(int c) {
		int c0 = c/2+1;

		int cnt = 0;
		isTooSlow = 0;
		do {
			cnt++;
			if(cnt%100 == 0) {
				boolean isHard = cnt/20%3 == 1;
				if(!isHard) {
				}
				if(cnt/20%3==2) {
					isHard = true;
				}
			}
			if(c<c0) c = c0;
			if(cnt==60) isTooSlow++;
		} while(!_GetData(c));
	}
	
	public void CopyData(int aa[][],int bb[][]){
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){ aa[y][x] = bb[y][x]; }
		}
	}
	
	/**
	 * cntPow sets the chain length: cntBox = 2*cntPow+2 legs. For example, cntPow 3 gives 8 legs,
	 * 7 blocks and cntEnd = 5 targets.
	 */
	public boolean _GetData(int cntPow){
		int x=0,y=0,n1,n2;
		int f=0;
		// [つみき配置]
		// 初期データ
		final int[]  aHen= {0,1,2};
		final int[]  aJu = {0,1,2,3};
		final int[]  aJu2= {0,1,2,3};
		final int[]  aMoji={0,1,2,3,4};
		final int[]  aMoji2={0,1,2,3,4,5};
		final int[][]aMu = new int[5][2];
		// データ初期化
		cntBox = cntPow*2+2;
		int cntEnd = cntBox /2 +1;
		for(y=0;y<MY;y++){
			for(x=0;x<MX;x++){
				aaData0[y][x] = -1;
				aaData2[y][x] = -1;
				aaData [y][x] =  0;
				aaData3[y][x] =  0;
			}
		}
		// つみきをとおす
		int  n = 0;
		int  len = 0;
		int  n_turn = -1;
		int  cnt = 0;
		int  passX=-1, passY=-1;
		// Each leg starts where the previous accepted leg ended; only the first leg draws a random
		// start cell.
		while(n<cntBox) {
			// 開始位置設定
			if(n==0) {
				x = Rand(MX);
				y = Rand(MY);
				f = Rand(8);
				len = Rand(MX-2)+2;
				aaData0[y][x] = f+30;
				aMove[0] = x; aMove[1] = y; aMove[2] = f;
			}else{
				aaBox[n-1][0] = x;
				aaBox[n-1][1] = y;
				aaBox[n-1][2] = f;
				aaData0[y][x] = f;
			}
			// n1 is the column step and n2 the row step, with rows growing downward: 0 up, 1 left,
			// 2 down, 3 right, 4 up-left, 5 down-left, 6 down-right, 7 up-right.
			switch(f) {
			case 0:	n1 = 0; n2 = -1; break;
			case 1:	n1 =-1; n2 =  0; break;
			case 2:	n1 = 0; n2 =  1; break;
			case 3:	n1 = 1; n2 =  0; break;
			case 4:	n1 =-1; n2 = -1; break;
			case 5:	n1 =-1; n2 =  1; break;
			case 6:	n1 = 1; n2 =  1; break;
			default:n1 = 1; n2 = -1; break;
			}
			boolean isOK;
			// 1 = 盤外または既存のつみきに当たった
			int hit = 1;
			int n10 = 0;
			int c0 = 0;
			// Walks at least len cells, then keeps going while standing on an occupied cell, so a
			// leg ends on the first free cell; leaving the grid ends it as a hit. aaData counts
			// visits and c0 counts cells entered for the first time.
			for(;n10<len || hit==1;n10++) {
				x += n1; y += n2;
				if(x<0||y<0||x>=MX||y>=MY) {
					hit = 1;
					break;
				}
				aaData[y][x]++;
				if(aaData[y][x]==1) { c0++; }
				if(aaData0[y][x]>=0) { hit = 1; }
				else hit = 0;
			}
			isOK = true;
			if(hit==1 || c0==0) isOK = false;	// 即失敗
			if(n10<2) isOK = false;				// 直進失敗
			// New cells must exceed half the steps; 2 new cells out of 4 steps is rejected.
			if(isOK && (float)c0/(float)n10<=0.5) isOK = false; // 通過率が低すぎ
				
			// A rejected leg restores both grids from the snapshots and returns to the last
			// accepted end; an accepted leg refreshes the snapshots. Ten rejections in a row
			// abandon the layout.
			if(!isOK){
				x = passX; y = passY;
				CopyData(aaData0,aaData2);
				CopyData(aaData ,aaData3);
				cnt++;
			}else{
				passX = x; passY = y; cnt = 0;
				n_turn = f;
				CopyData(aaData2,aaData0);
				CopyData(aaData3,aaData );
				n++;
			}
			do {
				f = Rand(8);
			}while(f==n_turn);
			len = Rand(MX-2)+2;
			if(cnt>=10) { return false; } // 連続失敗
		}
		// 皿までの経路設置
		n = 0; y = 0; 
		// Targets go on free cells crossed by exactly one leg, at Manhattan distance of at least 6
		// - cntEnd/3 from earlier targets (5 when cntEnd is 5). y counts draws, and 88 draws fail.
		while(n<cntEnd) {
			if(y >= MX*MY) return false;
			y++;
			x = Rand(MX);
			int y0 = Rand(MY);
			if(aaData0[y0][x] != -1) continue;
			if(aaData[y0][x]!=1) continue;
			n1 = 0; n2 = 1;
			for(;n1<n;n1++) {
				int dist = Math.abs(x - aaEnd[n1][0]) + 
			        Math.abs(y0- aaEnd[n1][1]);
			    if(dist < 6 - cntEnd/3) { n2 = 0; break; }
			}
			if(n2==1) {
				aaData0[y0][x] = 10;
				aaEnd[n][0] = x;
				aaEnd[n][1] = y0;
				n++;
			}
		}
		CopyData(aaData,aaData0);
		
		// 玉配置
		cnt = 0;
		n = 0; n1 = 0;
		// Each pass flies the ball straight from aMove. A target on the path becomes 20 and counts
		// in cnt. The first block met is removed and supplies the new position and direction.
		// Leaving the grid sets aMove[0] to -1. Since -1/10 is 0 in Java, empty cells never read
		// as targets. Each pass removes one block, so passes are bounded.
		do{
			n1++;
			n2 = 0;
			switch(aMove[2]) {
			case 0:	n=0; n2=-1; break;
			case 1:	n=-1; n2=0; break;
			case 2:	n=0; n2=1;  break;
			case 3:	n=1; n2=0;  break;
			case 4:	n=-1; n2=-1;break;
			case 5:	n=-1; n2=1;	break;
			case 6:	n=1; n2=1;	break;
			default:n=1; n2=-1;	break;
			}
			x = aMove[0]; y = aMove[1];
			int c0 = 0;
			if(aaData[y][x]/10==3) aaData[y][x] = -1;
			for(;;){
				x += n;
				y += n2;
				if(x<0||y<0||x>=MX||y>=MY) { aMove[0] = -1; break; }
				if(aaData[y][x]/10==1) { 
					aaData[y][x] = 20; cnt++;
				} else if(aaData[y][x]>=0 && aaData[y][x]<8) {
					aMove[0] = x; aMove[1] = y; aMove[2] = aaData[y][x];
					aaData[y][x] = -1;
					break;
				}
				c0++;
			}
			// 星-クリアチェック
			boolean isOK = false;
			for(y=0;y<MY;y++){
				for(x=0;x<MX;x++) {
					if(aaData[y][x]>=0 && aaData[y][x]/10==1) {
						isOK = true; y = MY; break;
					}
				}
			}
			// Success needs every target hit and the ball off the grid; clearing targets while
			// still on the grid fails.
			if(!isOK) {
				if(aMove[0]>=0) {
					return false;
				}
			}
			if(aMove[0]<0) {
				for(y=0;y<MY;y++){
					for(x=0;x<MX;x++) {
						if(aaData[y][x]>=0 && aaData[y][x]/10==1) return false;
					}
				}
				// 解答データに上書き
				CopyData(aaData,aaData0);
				cntBox--;
				return true;
			}
		} while( n1 >= cntBox/2 || cnt < cntEnd/2 );
		return false;
	}
	
}	// End-of-class
