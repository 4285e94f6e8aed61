/*
 * Generates a falling-piece puzzle on a board of up to 8 by 8. Colored pieces (0-4) and rocks (8)
 * are placed in a w by h region, settled by gravity and group clearing, and then a random sequence
 * of board rotations that empties the board is searched. GetData clamps the size and retries
 * _GetData. A successful run leaves the starting board in aaData, the solution turns in
 * aStep[0..cFinal-1] and turn allowances in aCntTurn. Turn and _Turn rotate, Down and _Down apply
 * gravity, and Dis removes groups. The underscore variants also move aaZero, which keeps each
 * piece's starting cell index.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData045 extends CGameRand {

	int MX = 8, MY = 8; // MX=横幅, MY=縦幅
	/**
	 * wFinal and hFinal give the region size of the current attempt; cFinal is reused as the
	 * solution length.
	 */
	int aaData[][], wFinal,hFinal,cFinal, aStep[];
	int aCntTurn[],turnChoices[];
	int aaItem[][];
	/**
	 * aaData0 and aaZero0 are scratch copies for rotating; aaData00 holds a board to restore.
	 */
	int aaZero[][],aaData00[][],aaData0[][],aaZero0[][];
	/**
	 * Dis state: aaDis is the group label per cell and aDisNum a tally per label.
	 */
	int aDisNum[],cntDis,aaDis[][];
	
	public CGameData045(){
		aaData = new int[MY][MX];
		aaItem = new int[100][3];
		cFinal = 0;
		aCntTurn = new int[3];
		turnChoices = new int [] {0,1,2};
		aStep = new int[40];
		aaZero = new int[MY][MX];
		aaData00 = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaZero0 = new int[MY][MX];
		aDisNum = new int[64];
		cntDis = 0;
		aaDis = new int[MY][MX];
	}
	
	/**
	 * Every 50 attempts the density c drops by one, never below c/2+1. All cells reset to -2
	 * before each attempt.
	 */
	public void GetData(int w, int h, int c, int move) {
		if(w>MX)w=MX;if(h>MY)h=MY;
		int w0 = w/2+1;
		int h0 = h/2+1;
		int c0 = c/2+1;
		int cnt = 0;
		do {
			cnt++;
			if(cnt%50==0)c--;
			if(w<w0)w=w0;
			if(h<h0)h=h0;
			if(c<c0)c=c0;
			wFinal = w; hFinal = h; cFinal = c;
			// 初期化
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++) {
					aaData[y][x] = -2;
				}
			}
		} while(!_GetData(w,h,c,move));
	}
	
	public void CopyData(int aa[][], int bb[][]) {
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++) aa[y][x] = bb[y][x];
		}
	}
	
	/**
	 * Each region cell gets a piece with chance c/64; for example, c 16 fills about a quarter.
	 */
	public boolean _GetData(int w, int h, int c, int move) {
		int x,y,n,n0,n2;
		// 配置しているか
		cFinal = 0;
		for(y=0;y<h;y++){
			for(x=0;x<w;x++) {
				if(Rand(64)<c) aaData[y][x] = Rand(5);
				else aaData[y][x] = -1;
			}
		}
		boolean isReNew = true;
	    CopyData(aaData00,aaData);
		while(isReNew) {
			isReNew = false;
			for(y=0;y<h;y++){
				for(x=0;x<w;x++)aaZero[y][x]=0;
			}
			// 岩配置
			n = 0; 
			// Places Rand(3)+c/6 rocks on empty cells other than the top-left corner.
			int hCnt = Rand(3)+c/6;
			while(n<hCnt) {
				x = Rand(w);
				y = Rand(h);
				if(x==0 && y==0) continue;
				if(aaData[y][x]>=0) continue;
				n++;
				aaData[y][x] = 8;
				aaZero[y][x] = 3;
			}
			aaZero[0][0] = 1;
			// 岩(aaZero)チェック [0-未確認/1-処理中/2-処理済み]
			boolean isFind = true;
			while(isFind) {
				isFind = false;
				for(y=0;y<h;y++){
					for(x=0;x<w;x++) { if(aaZero[y][x]==1) {
						aaZero[y][x] = 2;
						if(x>0 && aaZero[y][x-1]==0 && aaData[y][x-1]!=8) {
							aaZero[y][x-1] = 1; isFind = true;
						}
						if(y>0 && aaZero[y-1][x]==0 && aaData[y-1][x]!=8) {
							aaZero[y-1][x] = 1; isFind = true;
						}
						if(x<w-1 && aaZero[y][x+1]==0 && aaData[y][x+1]!=8) {
							aaZero[y][x+1] = 1; isFind = true;
						}
						if(y<h-1 && aaZero[y+1][x]==0 && aaData[y+1][x]!=8) {
							aaZero[y+1][x] = 1; isFind = true;
						}
					} }
				}
			}
			// If any region cell remains unreached, rocks walled it off, so the pre-rock board is
			// restored and rocks are redrawn.
			for(y=0;y<h;y++){
				for(x=0;x<w;x++) { if(aaZero[y][x]==0) {
					CopyData(aaData,aaData00);
					isReNew = true;
					y = h; break;
				} }
			}
		}
		// 上部自由落下
		int num = 0;
		int c0 = 0;
		// Gravity and clearing alternate until Dis removes nothing. Then aaData00 keeps the
		// settled start, aaZero gets each piece's start index MX*y+x (row 2, column 3 gives 19),
		// and c0 counts pieces.
		while(true) {
			Down();
			n = Dis();
			if(n==0) {
				cFinal = 0;
				for(y=0;y<w;y++){
					for(x=0;x<h;x++) {
						aaData00[y][x] = aaData[y][x];
						if(aaData[y][x]>=0 && aaData[y][x]!=8) {
							aaZero[y][x] = MX*y+x; c0++;
						} else aaZero[y][x] = -1;
					}
				}
				if(c0<c/2) return false; // weak target
				break;
			}
			num += n;
		}
		int cntStart = c0;
		// データチェック
		// 最終クリアに必要な手数を解析
		int cntNeo = 0;
		int preTurn = -1;
		boolean isFindTurn = false;
		// Tries turns in random order, skipping a second flip in a row since two flips cancel. A
		// turn that makes nothing fall is undone by its inverse: 0 and 1 undo each other and 2
		// undoes itself. The first turn that moves something is recorded.
		while(true) {
			CGV.RandArray(turnChoices,3,this);
			isFindTurn = false;
			for(n=0; n<3; n++) {
				if(preTurn==2 && turnChoices[n]==2) continue;
				_Turn(turnChoices[n]);
				if(_Down()==0) {
					if(turnChoices[n]==2) _Turn(2);
					else _Turn(turnChoices[n]==1?0:1);
					continue;
				}
				isFindTurn = true; break;
			}
			if(isFindTurn) {
				preTurn = turnChoices[n];
				aStep[cFinal++] = turnChoices[n]; // 回転方向(0-右/1-左/2-回転)
				if(cFinal>=30) return false;
			} else { // データ不備でNG
				return false;
			}

			// Clearing and falling repeat while both still act, and c0 drops by the removed
			// pieces. cntNeo counts consecutive turns that clear nothing; five in a row fail.
			do {
				n = Dis();
				if(n==0)cntNeo++; else cntNeo=0;
				c0 -= n;
			} while(n>0 && _Down()>0);
			if(cntNeo>=5) { return false; }
			// A full clear must take at least 10 turns. Fewer than 3 leftover pieces cannot form a
			// group, so that fails.
			if(c0==0) { // successful
				if(cFinal<10) {
					return false;
				}
				break;
			} else {
				if(c0<3) {
					return false;
				}
				// Once move turns are reached with 3-5 pieces left, those pieces' start cells,
				// traced through aaZero, are recolored 5 so they match. One random rotation is
				// appended, and the steps are replayed from the start board. cFinal is cut at the
				// turn where the board empties.
				if(c0<6 && cFinal>=move) { // 最終クリアに 3-5 が残った状態からスタート
					for(y=0;y<w;y++) {
						for(x=0;x<h;x++){
							if(aaData[y][x]>=0 && aaData[y][x]!=8) {
								aaData00[aaZero[y][x]/MX][aaZero[y][x]%MX] = 5;
							}
						}
					}
					aStep[cFinal++] = Rand(2);
					for(y=0;y<w;y++){
						for(x=0;x<h;x++) aaData[y][x] = aaData00[y][x];
					}
					c0 = cntStart;
					for(n2=0; n2<cFinal; n2++) {
						Turn(aStep[n2]);
						c++;
						do {
							n = Dis();
							if(n==0)cntNeo++; else cntNeo=0;
							c0 -= n;
						} while(c0!=0 && Down()>0);
						if(c0==0) { cFinal = n2+1; break; }
					}
					if(c0>0) return false;
					// A flip as second-to-last turn is swapped for a random rotation and the
					// shorter sequence is replayed; if it empties the board, the swap and shorter
					// length are kept.
					if(cFinal>1 && aStep[cFinal-2]==2) {
						// 最後から2手目を別の向きに変えてみる
						for(y=0;y<w;y++){
							for(x=0;x<h;x++) aaData[y][x] = aaData00[y][x];
						}
						c0 = cntStart; n2 = Rand(2);
						for(n=0; n<cFinal-1; n++) {
							if(n==cFinal-2) Turn(n2);
							else Turn(aStep[n]);
							c++;
							do {
								n0 = Dis();
								if(n0==0)cntNeo++; else cntNeo=0;
								c0 -= n0;
							} while(c0!=0 && Down()>0);
							if(c0==0) {
								if(n==cFinal-2) aStep[n]=n2;
								cFinal = n+1; break; }
						}
					}
					break;
				}
				continue;
			}
		}
		// Length must lie between move and move+3; for example, move 12 accepts 12 to 15.
		if( !(cFinal>=move && move+3>=cFinal)) {
			return false;
		}
		
		for(y=0;y<w;y++){
			for(x=0;x<h;x++) aaData[y][x] = aaData00[y][x];
		}
		// Counts uses of each turn kind; any kind above move/2 fails. Then each unused kind gets
		// one and any kind may randomly gain one more.
		Arrays.fill(aCntTurn,0);
		for(n=0;n<cFinal;n++) { aCntTurn[ aStep[n] ]++; }
		for(n=0;n<3;n++) {
			if(aCntTurn[n]>move/2) {
				return false;
			}			
			if(aCntTurn[n]==0 || Rand(2)==0) { aCntTurn[n]++; }
		}
		
		// 0=右回転/1=左回転/2?=上下
		return true;
	}
	
	/**
	 * Copies both grids first so every read comes from the unrotated board. Mode 0 rotates
	 * clockwise (new[y][x] = old[h-1-x][y]), mode 1 anticlockwise, and any other mode 180 degrees.
	 * aaZero moves with aaData.
	 */
	public void _Turn(int mode) {
		int x,y;
		for(y=0;y<MY;y++) {
			for(x=0;x<MX;x++) { aaData0[y][x] = aaData[y][x];
				aaZero0[y][x] = aaZero[y][x]; }
		}
		if(mode==0) {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[hFinal-1-x][y];
					aaZero[y][x] = aaZero0[hFinal-1-x][y];
				}
			}
		} else if(mode==1) {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[x][wFinal-1-y];
					aaZero[y][x] = aaZero0[x][wFinal-1-y];
				}
			}
		} else {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[hFinal-1-y][wFinal-1-x];
					aaZero[y][x] = aaZero0[hFinal-1-y][wFinal-1-x];
				}
			}
		}
	}
	
	/**
	 * Same rotations on aaData only, for replays that need no start-cell tracking.
	 */
	public void Turn(int mode) {
		int x,y;
		for(y=0;y<MY;y++) { for(x=0;x<MX;x++) aaData0[y][x] = aaData[y][x]; }
		if(mode==0) {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[hFinal-1-x][y];
				}
			}
		} else if(mode==1) {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[x][wFinal-1-y];
				}
			}
		} else {
			for(y=0;y<MY;y++) {
				for(x=0;x<MX;x++) {
					aaData[y][x] = aaData0[hFinal-1-y][wFinal-1-x];
				}
			}
		}
	}
	
	/**
	 * Scans bottom-up; each empty cell pulls down the nearest piece above it unless a rock comes
	 * first, and the vacated cell is refilled as the scan rises. Returns the largest drop, 0 if
	 * nothing moved. For example, piece, empty, empty in a column gives 2.
	 */
	public int Down() {
		int y1;
		int r = 0;
		for(int y=MY-1; y>=0; y--) {
			for(int x=0; x<MX; x++) {
				if(aaData[y][x]<0) {
					for(y1=y-1; y1>=0; y1--) {
						if(aaData[y1][x]==8)break;
						if(aaData[y1][x]>=0) {
							aaData[y][x] = aaData[y1][x];
							aaData[y1][x] = -1;
							if(r<y-y1) r = y-y1;
							break;
						}
					}
				}
			}
		}
		return r;
	}
	
	/**
	 * Same gravity as Down, but carries each piece's aaZero start index along.
	 */
	public int _Down() {
		int y1;
		int r = 0;
		for(int y=MY-1; y>=0; y--) {
			for(int x=0; x<MX; x++) {
				if(aaData[y][x]<0) {
					for(y1=y-1; y1>=0; y1--) {
						if(aaData[y1][x]==8)break;
						if(aaData[y1][x]>=0) {
							aaZero[y][x] = aaZero[y1][x];
							aaData[y][x] = aaData[y1][x];
							aaData[y1][x] = -1;
							aaZero[y1][x] = -1;
							if(r<y-y1) r = y-y1;
							break;
						}
					}
				}
			}
		}
		return r;
	}
	
	/**
	 * Gives each piece its own label, then repeatedly passes a smaller label to a same-colored
	 * neighbor with a larger one until nothing changes, so each connected group ends with its
	 * smallest label. aDisNum gains one per label adoption, and cells whose label tally reaches 3
	 * are emptied. Returns how many cells were emptied.
	 */
	public int Dis() {
		int x,y,ss,sy;
		boolean isFind = true;
		int r = 0;
		cntDis = 0;
		Arrays.fill(aDisNum,0);
		for(y=0;y<MY;y++){
			for(x=0;x<MX;x++) { 
				if(aaData[y][x]>=0 && aaData[y][x]!=8) {
					// 最初の色割り当て
					aaDis[y][x] = cntDis;
					aDisNum[cntDis] = 1;
					cntDis++;
				} else aaDis[y][x] = -1;
			}
		}
		while(isFind) {
			isFind = false;		
			for(y=0;y<MY;y++){
				for(x=0;x<MX;x++) {
					if(aaData[y][x]<0 || aaData[y][x]==8) continue;
					ss = x; sy = y;
					if( x>0 && aaData[y][x-1]>=0 && aaData[y][x-1]==aaData[y][x]
							&& aaDis[y][x-1]>aaDis[y][x]) {
						ss--;
					} else if(y>0 && aaData[y-1][x]>=0 && aaData[y-1][x]==aaData[y][x]
							&& aaDis[y-1][x]>aaDis[y][x]) {
						sy--;
					} else if(x<wFinal-1 && aaData[y][x+1]>=0 && aaData[y][x+1]==aaData[y][x]
							&& aaDis[y][x+1]>aaDis[y][x]) {
						ss++;
					} else if(y<hFinal-1 && aaData[y+1][x]>=0 && aaData[y+1][x]==aaData[y][x]
							&& aaDis[y+1][x]>aaDis[y][x]) {
						sy++;
					}
					if(x==ss && y==sy) continue;
					aaDis[sy][ss] = aaDis[y][x];
					aDisNum[ aaDis[sy][ss] ]++;
					isFind = true;
				}
			}
		}
		for(y=0;y<MY;y++) {
			for(x=0;x<MX;x++) { if(aaDis[y][x]>=0 && aDisNum[aaDis[y][x]]>=3){
				r++;
				aaData[y][x] = -1;
			} }
		}
		return r;
	}
	
}	// End-of-class
