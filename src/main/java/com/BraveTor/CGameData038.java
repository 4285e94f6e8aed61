/*
 * Builds sliding-box merge puzzles on a grid of at most 6×8 cells holding up to 8 rectangular
 * boxes, and applies edge pushes to them. GetData calls _GetData until it succeeds; _GetData tiles
 * a small region with random rectangles, scatters them with reverse pulls (_Move) recorded in
 * aaMove, then replays the forward pushes with Move and Match to confirm they fuse every box into
 * one. A cell in aaData is negative when empty, or holds c*1000 + row offset*100 + column
 * offset*10 + 1, naming the box and the cell's place in it, while aaBox keeps per-box state. Move,
 * _Move, Match and isOk read wFinal and hFinal, which GetData sets before each _GetData call, and
 * all of them change aaData and aaBox in place.
 */
package com.BraveTor;

import java.lang.reflect.Array;
import java.util.Arrays;

public class CGameData038 extends CGameRand
{
	/**
	 * Edge-slot frame: row 0, row hFinal+1, column 0 and column wFinal+1 stand for the top,
	 * bottom, left and right entry cells, and _GetData marks a slot once used so one attempt never
	 * pulls twice from the same entry cell.
	 */
	boolean[][] aaIsUsed;
	int MX = 6;
	int MY = 8;
	int MC = 8;
	int[][] aaData;
	/**
	 * 13 ints per box: [0] is 1 when live, -1 when removed or merged away, -2 for an unused slot
	 * of a finished puzzle; [1],[2] top-left before the latest push; [3],[4] current top-left; [5]
	 * moved-in-this-push flag; [6] touches-another-box flag; [8] Match visited flag; [9],[10]
	 * width and height; [11],[12] previous width and height.
	 */
	int[][] aaBox;
	/**
	 * Recorded moves as (x, y, f), index 0 being the first forward push; going by the shifts in
	 * Move, f is 0 up, 1 left, 2 down, 3 right.
	 */
	int[][] aaMove;
	
	/**
	 * Starting position of the finished puzzle, copied back into aaData and aaBox before _GetData
	 * returns true.
	 */
	int[][] aaData0;
	int[][] aaBox0;
	
	/**
	 * Solved tiling that each scatter attempt restarts from.
	 */
	int[][] aaData3;
	int[][] aaBox3;
	/**
	 * aaaSave[i] is the board after forward move i and its Match during verification.
	 */
	int[][][] aaaSave;
	/**
	 * Slot of aaMove being filled while scattering, counting down; set to maxMove once the loop
	 * ends.
	 */
	int cntMove;
	
	/**
	 * Snapshots taken at the start of each push so an off-board push can be rolled back; aaData2
	 * also tells which box held a cell before the push.
	 */
	int[][] aaData2;
	int[][] aaBox2;
	/**
	 * Per-cell push direction, -1 for none; a marked cell makes the box found there in aaData2
	 * move.
	 */
	int[][] aaIsMove;
	
	/**
	 * _numPush is the distance from the entry edge to the first box cell in the pushed line, the
	 * line length when the line is empty, and -1 before the scan.
	 */
	int wFinal,hFinal,_numPush;
	
	int isTooSlow;
	public CGameData038(){
		aaIsUsed = new boolean[MY+2][MX+2];
		aaData = new int[MY][MX];
		aaData0 = new int[MY][MX];
		aaData3 = new int[MY][MX];
		aaBox = new int[MC][13];
		aaMove = new int[10][3];
		aaBox0 = new int[MC][13];
		aaBox3 = new int[MC][13];
		aaaSave = new int[MC][MY][MX];
		
		aTry = new int[MX];
		arc = new int[MC];
		
		aaData2 = new int[MY][MX];
		aaBox2 = new int[MC][13];
		aaIsMove = new int[MY][MX];
	}
	/**
	 * Clamps the request to the grid limits, raises it to half size plus one, and retries _GetData
	 * until it yields a puzzle.
	 */
	public void GetData(int w,int h,int c){
		if( w > MX ) w = MX;
		if( h > MY ) h = MY;
		if( c > MC ) c = MC;
		final int w0 = w / 2 + 1;
		final int h0 = h / 2 + 1;
		final int c0 = c / 2 + 1;
		// Scatter length follows the box count clamped to 4..6: c=8 gives 6, c=3 gives 4, c=5
		// gives 5.
		final int moveStep = c > 6 ? 6 : c < 4 ? 4 : c;
		int cntTry = 0;
		for( int y=0;y<MY;y++ ){
			for( int x=0;x<MX;x++ )
				aaData[y][x] = -2;
		}
		isTooSlow = 0;
		do{
			cntTry++;
			if( cntTry % 100 == 0 ){
				int n = cntTry / 100;
				if( n % 3 == 1 || n % 3 != 2 ){
				}
			}
			if( w < w0 ) w = w0;
			if( h < h0 ) h = h0;
			if( c < c0 ) c = c0;
			// On exactly the 30th try isTooSlow becomes 1, shortening the reorder replay in
			// _GetData by one move.
			if( cntTry == 30 )
				isTooSlow++;
			wFinal = w;
			hFinal = h;
		}while( !_GetData(w,h,c,moveStep) );
	}
	/**
	 * 
	 * @param xFix ボックスの左上の位置
	 * @param yFix ボックスの左上の位置
	 * @param cFix どのボックスか
	 * @return 設定可能か
	 */
	public boolean isOk(int xFix,int yFix,int cFix){
		// Uses the box's stored size; any cell past wFinal or hFinal fails, as does any
		// non-negative (occupied) cell.
		int xe = aaBox[cFix][9];
		int ye = aaBox[cFix][10];
		boolean r;
		for( int y=0;y<ye;y++ ){
			for( int x=0;x<xe;x++ ){
				if( yFix + y < hFinal && xFix + x < wFinal )
					r = aaData[yFix+y][xFix+x] < 0;// 空間が空いているか(マイナス数値)
				else
					r = false;
				if( !r )
					return false;
			}
		}
		return true;
	}
	/**
	 * 
	 * @param xFix ボックスの左上の位置
	 * @param yFix ボックスの左上の位置
	 * @param cFix どのボックスか
	 * @param xe 新しい幅
	 * @param ye 新しい高さ
	 * @return 設定可能か
	 */
	public boolean isOk(int xFix,int yFix,int cFix,int xe,int ye){
		boolean r;
		for( int y=0;y<ye;y++ ){
			for( int x=0;x<xe;x++ ){
				// Cells already held by box cFix count as free, so a box can be tested at a new
				// size over its own cells.
				if( yFix + y < hFinal && xFix + x < wFinal )
					r = aaData[yFix+y][xFix+x] < 0 || aaData[yFix+y][xFix+x] / 1000 == cFix;// 空間が空いているか、同じボックスか
				else
					r = false;
				if( !r )
					return false;
			}
		}
		return true;
	}
	public void SetData(int x,int y,int w,int h,int c){
		SetData(x,y,w,h,c,aaData);
	}
	/**
	 * Each cell gets its offsets inside the box: box 3 at column offset 2, row offset 1 gives
	 * 2*10+1+100+3000 = 3121. Offsets stay below 10 because MX and MY are under 10.
	 */
	public void SetData(int x,int y,int w,int h,int c,int[][] aa){
		for( int y0=0;y0<h;y0++ ){
			for( int x0=0;x0<w;x0++ )
				aa[y+y0][x+x0] = x0 * 10 + 1 + y0 * 100 + c * 1000;
		}
		aaBox[c][0] = 1;
		// [11],[12] take the size held before this call, then [9],[10] take the new one.
		aaBox[c][11] = aaBox[c][9];
		aaBox[c][12] = aaBox[c][10];
		aaBox[c][9] = w;
		aaBox[c][10] = h;
	}
	public void DisData(int x,int y){
		DisData(x,y,aaData);
	}
	/**
	 * Decodes the cell back to the box's top-left: 3121 at (4,2) gives c=3, y=2-1=1, x=4-2=2; then
	 * clears the whole footprint to -1.
	 */
	public void DisData(int x,int y,int[][] aa){
		int data = aa[y][x];
		int c = data / 1000;
		data %= 1000;
		y -= data / 100;
		x -= data % 100 / 10;
		data %= 10;
		int xe = aaBox[c][9];
		int ye = aaBox[c][10];
		for( int y0=0;y0<ye;y0++ ){
			for( int x0=0;x0<xe;x0++ )
				aa[y+y0][x+x0] = -1;
		}
		aaBox[c][0] = -1;
	}
	/**
	 * Returns true only when the scattered layout can be pushed back into a single box, at least
	 * one recorded push moved more than one box, and no reordering of the moves fuses everything
	 * within five pushes.
	 */
	public boolean _GetData(int w,int h,int c,int maxMove){
		this.cntMove = 0;
		int ww,hh;
		int x,y;
		int x1,y1;
		// Tiling region size grows with the box count: c=4 yields 2–3 by 2–3, the default 3–4 by
		// 4–5.
		switch( c ){
		case 4:
			ww = Rand(2) + 2;
			hh = Rand(2) + 2;
			break;
		case 5:
			ww = Rand(2) + 2;
			hh = Rand(2) + 3;
			break;
		case 6:
			ww = Rand(2) + 3;
			hh = Rand(2) + 3;
			break;
		default:
			ww = Rand(2) + 3;
			hh = Rand(2) + 4;
			break;
		}
		// Offset of the tiling region; it shifts only the positions stored in aaBox and aaData3,
		// while aaData keeps the raw tiling from the corner.
		int x0 = Rand(MX-ww);
		int y0 = Rand(MY-hh);
		int itTry3 = 0;
		int cntBox;
		do{
			itTry3++;
			//ボードの設定
			for( y=0;y<MY;y++ ){
				for( x=0;x<MX;x++ )
					aaData3[y][x] = aaData[y][x] = -1;
			}
			for( x=0;x<MC;x++ )
				aaBox[x][0] = -1;
			cntBox = 0;
			//ランダムでボードを壁を作成
			for( y=0;y<hh;y++ ){
				for( x=0;x<ww;x++ ){
					if( aaData[y][x] < 0 ){
						if( cntBox < MC ){
							x1 = Rand(ww - x) + 1;// x + (Rand(ww - x) + 1) <= ww;
							y1 = Rand(hh - y) + 1;
							// Area cap is half the region, rounded down: ww=3, hh=3 allows x1*y1 <
							// 4, so at most 3 cells.
							if( x1 * y1 < (ww * hh / 2) ){// 全部の1/2には超えない
								//ボックス候補位置の空間が空いているか
								int y2;
								for( y2=0;y2<y1;y2++ ){
									for( int x2=0;x2<x1;x2++ ){
										if( aaData[y+y2][x+x2] >= 0 ){
											y2=100;
											break;
										}
									}
								}
								if( y2 >= 100 )
									x--;
								else{
									//ボックスを新規作成
									for( y2=0;y2<y1;y2++ ){
										for( int x2=0;x2<x1;x2++ )
											aaData[y+y2][x+x2] = cntBox;
									}
									aaBox[cntBox][0] = 1;
									aaBox[cntBox][1] = x0 + x;
									aaBox[cntBox][2] = y0 + y;
									aaBox[cntBox][3] = x0 + x;
									aaBox[cntBox][4] = y0 + y;
									aaBox[cntBox][9] = x1;
									aaBox[cntBox][10] = y1;
									aaBox[cntBox][11] = x1;
									aaBox[cntBox][12] = y1;
									SetData(aaBox[cntBox][3],aaBox[cntBox][4],aaBox[cntBox][9],aaBox[cntBox][10],cntBox,aaData3);
									cntBox++;
								}
							}else
								x--;
						}else{
							// More than MC boxes needed; y=100 ends both loops and the do-while
							// starts a new tiling.
							y=100;
							break;
						}
					}
				}
			}
		}while( y >= 100 || cntBox < c );
		int i;
		// Keeps the tiling as the template that every scatter attempt restores.
		for( i=0;i<cntBox;i++ ){
			for( int j=0;j<13;j++ )
				aaBox3[i][j] = aaBox[i][j];
		}
		boolean isNeedReNew = true; 
		int n,m;
		int f;
		int cntErr;

		itTry3 = 0;
		int[] aiC = new int[4];  aiC[0] = 0;   aiC[1] = 1;   aiC[2] = 2;   aiC[3] = 3; 
		int[] cn = new int[2];
		cn[0] = cn[1] = 0;
		while( isNeedReNew ){
			if( itTry3 > 10 )
				return false;
			itTry3++;
			isNeedReNew = false;
			// After 11 failed scatter attempts the call returns false and GetData tries again.
			for( y=0;y<(h+2);y++ ){
				for( x=0;x<(w+2);x++ )
					aaIsUsed[y][x] = false;
			}
			for( y=0;y<h;y++ ){
				for( x=0;x<w;x++ )
					aaData[y][x] = aaData3[y][x];
			}
			for( i=0;i<cntBox;i++ ){
				for( int j=0;j<13;j++ )
					aaBox[i][j] = aaBox3[i][j];
			}
			
			cn[1] = cn[0] = 0;
			// Moves are stored from the back, cntMove = maxMove-m-1, so aaMove runs in forward
			// solving order.
			for( m=0;m<maxMove;m++ ){
				cntMove = maxMove - m - 1;
				f = -1;
				cntErr = 0;
				x = 0;
				y = 0;
				n = 0;
				// Up to 10 random edge picks per move; the first pick whose pull moves something
				// resets cntErr to 0.
				while( cntErr < 10 ){
					cntErr++;
					CGV.RandArray(aiC,4,this);
					n = aiC[cntErr % 4];
					switch( n ){
					case 0:
						y = 0;
						x = Rand(wFinal);
						f = 2;
						break;
					case 1:
						y = Rand(hFinal);
						x = 0;
						f = 3;
						break;
					case 2:
						y = hFinal - 1;
						x = Rand(wFinal);
						f = 0;
						break;
					case 3:
					default:
						y = Rand(hFinal);
						x = wFinal - 1;
						f = 1;
						break;
					}
					// Blocks a third consecutive pull in the same direction.
					if( m >= 2 && aaMove[cntMove+1][2] == f && aaMove[cntMove+2][2] == f )
						continue;
					if( f == 2 && aaIsUsed[y][x+1] )
						continue;
					if( f == 3 && aaIsUsed[y+1][x] )
						continue;
					if( f == 0 && aaIsUsed[hFinal+1][x+1] )
						continue;
					if( f == 1 && aaIsUsed[y+1][wFinal+1] )
						continue;
					n = _Move(x,y,f);
					if( n != 0 ){
						cntErr = 0;
						break;
					}
				}
				
				if( cntErr >= 10 ){
					isNeedReNew = true;
					break;
				}else{
					if( f == 2 )
						aaIsUsed[y][x+1] = true;
					else if( f == 3 )
						aaIsUsed[y+1][x] = true;
					else if( f == 0 )
						aaIsUsed[hFinal+1][x+1] = true;
					else if( f == 1 )
						aaIsUsed[y+1][wFinal+1] = true;

					// cn[1] counts pulls that moved more than one box.
					cn[n>1?1:0]++;
					
					aaMove[cntMove][0] = x;
					aaMove[cntMove][1] = y;
					aaMove[cntMove][2] = f;
				}
			}
			if( !isNeedReNew ){
				//合体チェック
				Match();
				// At least 4 boxes must stay unmerged after the scatter, otherwise retry.
				n = 0;
				for( i=0;i<MC;i++ ){
					if( aaBox[i][0] >= 0 )
						n++;
				}
				if( n < 4 )
					isNeedReNew = true;
			}
			if( !isNeedReNew ){
				//全部どれかに接触しているか
				for( i=0;i<cntBox;i++ )
					aaBox[i][6] = 0;
				// Every box needs a cell whose 8 neighbours, diagonals included, hold a different
				// box.
				for( y=0;y<h;y++ ){
					for( x=0;x<w;x++ ){
						if( aaData[y][x] >= 0 && aaBox[aaData[y][x] / 1000][6] == 0 ){
							//aaData[y][x] がフラグ
							for( y0=y-1;y0<=(y+1);y0++ ){
								for( x0=x-1;x0<=(x+1);x0++ ){
									if( x0 >= 0 && x0 < w && y0 >= 0 && y0 < h ){
										if( y0 != y || x0 != x ){
											if( aaData[y0][x0] >= 0 && aaData[y0][x0] / 1000 != aaData[y][x] / 1000 ){
												aaBox[aaData[y][x]/1000][6] = 1;
												y0=100;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				for( i=0;i<cntBox;i++ ){
					if( aaBox[i][6] == 0 )
						isNeedReNew = true;// 1つでも外側にふれている可能性がある。anyway リトライ
				}
			}
			if( !isNeedReNew ){
				//最後まで実際にまわして、孤立しないかチェック。面倒だけど、孤立する例がありそう。
				for( y=0;y<h;y++ ){
					for( x=0;x<w;x++ )
						aaData0[y][x] = aaData[y][x];
				}
				for( i=0;i<cntBox;i++ ){
					for( int j=0;j<13;j++ )
						aaBox0[i][j] = aaBox[i][j];
				}
				for( i=0;i<maxMove;i++ ){
					n = Move(aaMove[i][0],aaMove[i][1],aaMove[i][2]);
					if( n == 0 ){
						isNeedReNew = true;
						break;
					}
					Match();
					for( y=0;y<MY;y++ ){
						for( x=0;x<MX;x++ )
							aaaSave[i][y][x] = aaData[y][x];
					}
				}
				if( !isNeedReNew ){
					n = 0;
					for( i=0;i<cntBox;i++ ){
						if( aaBox[i][0] >= 0 )
							n++;
					}
					// Success requires exactly one live box after all forward moves.
					if( n != 1 )//渋滞などで解除できない事が多い
						isNeedReNew = true;
				}
			}
		}
		cntMove = maxMove;
		// Walks every reordering of the moves through cn2, a mixed-radix counter where digit i
		// runs 0..i: maxMove=4 gives 4*3*2 = 24 orders.
		if( cn[1] >= 1 ){
			int[] cn2 = new int[MC];
			Arrays.fill(cn2,0);
			int j;
			do{
				cn2[maxMove-1]++;
				for( i=maxMove-1;i>0;i-- ){
					if( cn2[i] >= (i+1) ){
						cn2[i] = 0;
						cn2[i-1]++;
					}
				}
				// Here i is 0, so a carry into cn2[0] means every order was tried; the start
				// position is restored.
				if( cn2[i] > 0 ){
					// すべての順番を試した
					for( y=0;y<h;y++ ){
						for( x=0;x<w;x++ )
							aaData[y][x] = aaData0[y][x];
					}
					for( j=0;j<cntBox;j++ ){
						for( i=0;i<13;i++ )
							aaBox[j][i] = aaBox0[j][i];
					}
					// Slots past cntBox are marked -2 so Match skips them.
					for( ;j<MC;j++ )
						aaBox[j][0] = -2;
					return true;
				}
				CGV.SetArray(arc,maxMove,0);
				int i0;
				// Swapping position i with i - cn2[i] turns each counter value into one
				// arrangement of the move indices.
				for( i=1;i<maxMove;i++ ){
					i0 = cn2[i];
					if( i0 != 0 ){
						j = arc[i - i0];
						arc[i - i0] = arc[i];
						arc[i] = j;
					}
				}
				for( y=0;y<h;y++ ){
					for( x=0;x<w;x++ )
						aaData[y][x] = aaData0[y][x];
				}
				for( j=0;j<cntBox;j++ ){
					for( i=0;i<13;i++ )
						aaBox[j][i] = aaBox0[j][i];
				}
				
				int c0;
				// At most 5 reordered moves, one fewer once isTooSlow is set.
				for( i=0;i<maxMove-isTooSlow&&i<5;i++ ){
					n = Move(aaMove[arc[i]][0],aaMove[arc[i]][1],aaMove[arc[i]][2]);
					c0 = 0;
					if( n != 0 ){
						Match();
						for( j=0;j<cntBox;j++ ){
							if( aaBox[j][0] >= 0 )
								c0++;
						}
						// Some other order fuses all boxes early, so the layout is rejected.
						if( c0 == 1 )
							return false;// 渋滞します
					}
				}
			}while( true );
		}
		// Without any multi-box pull the layout is not used.
		return false;
	}
	/**
	 * Pushes from edge cell (x,y) in direction f and returns how many boxes moved; 0 means nothing
	 * moved and the board is as before. Any f, x, y pair not on the matching edge marks nothing
	 * and returns 0.
	 */
	public int Move(int x,int y,int f){
		_numPush = -1;
		int cm = 0;
		int x0,y0;
		int i,j,c;
		for( i=0;i<MC;i++ ){
			for( j=0;j<13;j++ )
				aaBox2[i][j] = aaBox[i][j];
			// Remembers the pre-push position and clears the moved flag on every slot.
			aaBox[i][1] = aaBox[i][3];
			aaBox[i][2] = aaBox[i][4];
			aaBox[i][5] = 0;
		}
		for( j=0;j<hFinal;j++ ){
			for( i=0;i<wFinal;i++ ){
				aaData2[j][i] = aaData[j][i];
				aaIsMove[j][i] = -1;
			}
		}
		boolean isFind = false;
		// Marks only the first occupied cell from the edge; if the occupied run from it reaches
		// the far edge, or the line is empty, nothing can move.
		if( f == 2 && y == 0 && x >= 0 && x < wFinal ){
			for( j=0;j<hFinal;j++ ){
				if( aaData[j][x] >= 0 ){
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[j][x] = 2;
					}
				}else if( isFind )
					break;
			}
			if( j >= hFinal ){
				if( _numPush == -1 )
					_numPush = hFinal;
				return 0;
			}
		}else if( f == 3 && x == 0 && y >= 0 && y < hFinal ){
			for( j=0;j<wFinal;j++ ){
				if( aaData[y][j] >= 0 ){
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[y][j] = 3;
					}
				}else if( isFind )
					break;
			}
			if( j >= wFinal ){
				if( _numPush == -1 )
					_numPush = wFinal;
				return 0;
			}
		}else if( f == 0 && y == hFinal - 1 && x >= 0 && x < wFinal ){
			for( j=0;j<hFinal;j++ ){
				if( aaData[hFinal-j-1][x] >= 0 ){
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[hFinal-j-1][x] = 0;
					}
				}else if( isFind )
					break;
			}
			if( j >= hFinal ){
				if( _numPush == -1 )
					_numPush = hFinal;
				return 0;
			}
		}else if( f == 1 && x == wFinal - 1 && y >= 0 && y < hFinal ){
			for( j=0;j<wFinal;j++ ){
				if( aaData[y][wFinal-j-1] >= 0 ){
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[y][wFinal-j-1] = 1;
					}
				}else if( isFind )
					break;
			}
			if( j >= wFinal ){
				if( _numPush == -1 )
					_numPush = wFinal;
				return 0;
			}
		}
		boolean isMove = true;
		// Sweeps the board until a pass moves nothing; boxes landing on marked cells move next, so
		// a push chains through touching boxes, each box moving once.
		while( isMove ){
			isMove = false;
			for( y=0;y<hFinal;y++ ){
				for( x=0;x<wFinal;x++ ){
					if( aaIsMove[y][x] >= 0 ){
						if( aaData2[y][x] >= 0 ){
							c = aaData2[y][x] / 1000;
							if( aaBox[c][5] == 0 ){
								int n = aaData2[y][x] % 1000;
								y0 = y - n / 100;
								n %= 100;
								x0 = x - n / 10;
								n %= 10;
								int xe = aaBox[c][9];
								int ye = aaBox[c][10];
								//登録済を飛ばし、新規現在位置更新。全部更新しないとバグ。
								aaBox[c][1] = x0;
								aaBox[c][2] = y0;
								n = c;
								// Clears only cells still tagged with c, so cells already
								// overwritten by a box moved earlier keep that box.
								for( int y2=-1;y2<=ye;y2++ ){
									for( int x2=-1;x2<=xe;x2++ ){
										if( x0+x2 >= 0 && x0+x2 < wFinal && y0+y2 >= 0 && y0+y2 < hFinal ){
											if( aaData[y0+y2][x0+x2] >= 0 && aaData[y0+y2][x0+x2] / 1000 == n )
												aaData[y0+y2][x0+x2] = -1;
										}
									}
								}
								switch( aaIsMove[y][x] ){
								case 0:y0--;break;
								case 1:x0--;break;
								case 2:y0++;break;
								case 3:x0++;break;
								}
								aaBox[c][3] = x0;
								aaBox[c][4] = y0;
								// Marking the new footprint passes the push to whatever box
								// aaData2 shows there.
								for( int y2=0;y2<ye;y2++ ){
									for( int x2=0;x2<xe;x2++ ){
										if( y0+y2 >= 0 && y0+y2 < hFinal && x0+x2 >= 0 && x0+x2 < wFinal )
											aaIsMove[y0+y2][x0+x2] = aaIsMove[y][x];
										else{
											// 盤外に出るので元に戻す
											for( i=0;i<MC;i++ ){
												for( j=0;j<13;j++ )
													aaBox[i][j] = aaBox2[i][j];
											}
											for( j=0;j<hFinal;j++ ){
												for( i=0;i<wFinal;i++ )
													aaData[j][i] = aaData2[j][i];
											}
											cm = 0;
											return cm;
										}
									}
								}
								SetData(x0,y0,aaBox[c][9],aaBox[c][10],c);
								isMove = true;
								cm++;
								aaBox[c][5] = 1;
							}
						}
						aaIsMove[y][x] = -1;
					}
				}
			}
		}
		return cm;
	}
	/**
	 * Reverse of Move for the same (x,y,f): maps f to its opposite and starts from the opposite
	 * edge, pulling the first boxes of the line one cell toward the edge the forward push comes
	 * from.
	 */
	public int _Move(int x,int y,int f){
		switch( f ){
		case 0:
			f = 2;
			y = 0;
			break;
		case 1:
			f = 3;
			x = 0;
			break;
		case 2:
			f = 0;
			y = hFinal - 1;
			break;
		case 3:
			f = 1;
			x = wFinal - 1;
			break;
		}
		_numPush = -1;
		int cm = 0;
		int x0,y0;
		int i,j,c;
		for( i=0;i<MC;i++ ){
			for( j=0;j<13;j++ )
				aaBox2[i][j] = aaBox[i][j];
			aaBox[i][1] = aaBox[i][3];
			aaBox[i][2] = aaBox[i][4];
			aaBox[i][5] = 0;
		}
		for( j=0;j<hFinal;j++ ){
			for( i=0;i<wFinal;i++ ){
				aaData2[j][i] = aaData[j][i];
				aaIsMove[j][i] = -1;
			}
		}
		boolean isFind = false;
		if( f == 2 && y == 0 && x >= 0 && x < wFinal ){
			for( j=0;j<hFinal;j++ ){
				if( aaData[hFinal - j - 1][x] >= 0 ){
					// A box already in the edge cell it would be pulled into blocks the pull.
					if( j == 0 )
						return 0;// 最下段にある
					else if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[hFinal-j-1][x] = 2;
					}else if( Rand(3) == 0 )// 遅くするために、時々とまる
						break;
					else
						aaIsMove[hFinal-j-1][x] = 2;
				}else if( isFind )
					break;
			}
			if( j >= hFinal ){
				if( _numPush == -1 )
					_numPush = hFinal;
				return 0;
			}
		}else if( f == 3 && x == 0 && y >= 0 && y < hFinal ){
			for( j=0;j<wFinal;j++ ){
				if( aaData[y][wFinal - j - 1] >= 0 ){
					if( j == 0 )
						return 0;// 最下段にある
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[y][wFinal-j-1] = 3;
					}else if( Rand(3) == 0 )// 遅くするために、時々とまる
						break;
					else
						aaIsMove[y][wFinal-j-1] = 3;
				}else if( isFind )
					break;
			}
			if( j >= wFinal ){
				if( _numPush == -1 )
					_numPush = wFinal;
				return 0;
			}
		}else if( f == 0 && y == hFinal - 1 && x >= 0 && x < wFinal ){
			for( j=0;j<hFinal;j++ ){
				if( aaData[j][x] >= 0 ){
					if( j == 0 )
						return 0;// 最下段にある
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[j][x] = 0;
					}else if( Rand(3) == 0 )// 遅くするために、時々とまる
						break;
					else
						aaIsMove[j][x] = 0;
				}else if( isFind )
					break;
			}
			if( j >= hFinal ){
				if( _numPush == -1 )
					_numPush = hFinal;
				return 0;
			}
		}else if( f == 1 && x == wFinal - 1 && y >= 0 && y < hFinal ){
			for( j=0;j<wFinal;j++ ){
				if( aaData[y][j] >= 0 ){
					if( j == 0 )
						return 0;// 最下段にある
					if( !isFind ){
						isFind = true;
						_numPush = j;
						aaIsMove[y][j] = 1;
					}else if( Rand(3) == 0 )// 遅くするために、時々とまる
						break;
					else
						aaIsMove[y][j] = 1;
				}else if( isFind )
					break;
			}
			if( j >= wFinal ){
				if( _numPush == -1 )
					_numPush = wFinal;
				return 0;
			}
		}
		boolean isMove = true;
		while( isMove ){
			isMove = false;
			for( y=0;y<hFinal;y++ ){
				for( x=0;x<wFinal;x++ ){
					if( aaIsMove[y][x] >= 0 ){
						if( aaData2[y][x] >= 0 ){
							c = aaData2[y][x] / 1000;
							if( aaBox[c][5] == 0 ){
								int n = aaData2[y][x] % 1000;
								y0 = y - n / 100;
								n %= 100;
								x0 = x - n / 10;
								n %= 10;
								int xe = aaBox[c][9];
								int ye = aaBox[c][10];
								//登録済を飛ばし、新規現在位置更新。全部更新しないとバグ。
								aaBox[c][1] = x0;
								aaBox[c][2] = y0;
								n = c;
								for( int y2=-1;y2<=ye;y2++ ){
									for( int x2=-1;x2<=xe;x2++ ){
										if( x0+x2 >= 0 && x0+x2 < wFinal && y0+y2 >= 0 && y0+y2 < hFinal ){
											if( aaData[y0+y2][x0+x2] >= 0 && aaData[y0+y2][x0+x2] / 1000 == n )
												aaData[y0+y2][x0+x2] = -1;
										}
									}
								}
								switch( aaIsMove[y][x] ){
								case 0:y0--;break;
								case 1:x0--;break;
								case 2:y0++;break;
								case 3:x0++;break;
								}
								aaBox[c][3] = x0;
								aaBox[c][4] = y0;
								for( int y2=0;y2<ye;y2++ ){
									for( int x2=0;x2<xe;x2++ ){
										if( y0+y2 >= 0 && y0+y2 < hFinal && x0+x2 >= 0 && x0+x2 < wFinal )
											aaIsMove[y0+y2][x0+x2] = aaIsMove[y][x];
										else{
											// 盤外に出るので元に戻す
											for( i=0;i<MC;i++ ){
												for( j=0;j<13;j++ )
													aaBox[i][j] = aaBox2[i][j];
											}
											for( j=0;j<hFinal;j++ ){
												for( i=0;i<wFinal;i++ )
													aaData[j][i] = aaData2[j][i];
											}
											cm = 0;
											return cm;
										}
									}
								}
								SetData(x0,y0,aaBox[c][9],aaBox[c][10],c);
								isMove = true;
								cm++;
								aaBox[c][5] = 1;
							}
						}
						aaIsMove[y][x] = -1;
					}
				}
			}
		}
		return cm;
	}
	/**
	 * Fuses neighbouring boxes that line up into one rectangle and returns the number of fusions.
	 */
	public int Match(){
		int i;
		int r = 0;
		int[][] aawh = new int[MC][2];
		int r2 = -1;
		for( i=0;i<MC;i++ ){
			if( aaBox[i][0] >= 0 ){
				aawh[i][0] = aaBox[i][9];
				aawh[i][1] = aaBox[i][10];
			}
		}
		// Rescans until a full pass adds no fusion, since one fusion can enable another.
		while( r2 != r ){
			r2 = r;
			for( i=0;i<MC;i++ ){
				if( aaBox[i][0] >= 0 )
					aaBox[i][8] = 0;
			}
			for( int y=0;y<hFinal;y++ ){
				for( int x=0;x<wFinal;x++ ){
					// Remainder below 10 means both offsets are 0, so this is a box's top-left
					// cell.
					if( aaData[y][x] >= 0 && (aaData[y][x] % 1000) < 10 && aaBox[aaData[y][x] / 1000][8] == 0 ){
						int c = aaData[y][x] / 1000;
						aaBox[c][8] = 1;
						int w = aaBox[c][9];
						int h = aaBox[c][10];
						boolean isMatch;
						do{
							isMatch = false;
							// Fuses rightward when the box starting at x+w has the same height: a
							// 2×3 box and a 1×3 box beside it become 3×3, and the absorbed box is
							// marked -1.
							if( x + w < wFinal && aaData[y][x+w] >= 0 && (aaData[y][x+w] % 1000) < 10 ){
								int c2 = aaData[y][x+w] / 1000;
								if( aaBox[c2][10] == h ){
									w += aaBox[c2][9];
									SetData(x,y,w,h,c);
									aaBox[c2][0] = -1;
									isMatch = true;
									r++;
								}
							}
							if( !isMatch ){
								// Otherwise fuses downward when the box starting at y+h has the
								// same width.
								if( y + h < hFinal && aaData[y+h][x] >= 0 && (aaData[y+h][x] % 1000) < 10 ){
									int c2 = aaData[y+h][x] / 1000;
									if( aaBox[c2][9] == w ){
										h += aaBox[c2][10];
										SetData(x,y,w,h,c);
										aaBox[c2][0] = -1;
										isMatch = true;
										r++;
									}
								}
							}
						}while( isMatch );
					}
				}
			}
		}
		// Sets [11],[12] to the size each box had before this call, overriding the intermediate
		// sizes SetData wrote.
		for( i=0;i<MC;i++ ){
			if( aaBox[i][0] >= -1 ){
				aaBox[i][11] = aawh[i][0];
				aaBox[i][12] = aawh[i][1];
			}
		}
		return r;
	}
	int[] aTry;
	/**
	 * Order of move indices tried in the reorder check of _GetData.
	 */
	int[] arc;
}
