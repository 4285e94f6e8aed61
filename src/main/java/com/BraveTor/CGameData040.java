/*
 * Generates a sliding-block puzzle on a grid of up to MX by MY cells by building it backwards from
 * an empty board and then checking it forwards. _GetData places short runs of same-coloured cells
 * and undoes an edge push on each with _Move, storing the push in aaMove. Move replays a push
 * forwards, and Match clears linked same-coloured groups of three or more cells. Component 0 of
 * each aaaData cell holds its colour, or -1 for empty; aaaData0, aaaData2 and aaaData3 act as
 * snapshots and scratch space shared by these methods. GetData repeats generation until a board
 * passes, leaving the start position in aaaData and the solving order in aaMove.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData040 extends CGameRand{

/**
 * Set by Move and _Move to the distance from the push edge to the first piece in the pushed line,
 * or to the line length when the line holds no piece.
 */
int _numPush;

int MX = 6;
int MY = 8;
int MC = 8;

/**
 * Active board width and height; Move, _Move and Match only scan this part of the MX by MY arrays.
 */
int wFinal,hFinal;
/**
 * Raised by GetData after many failed attempts, to loosen _GetData: more colours are shuffled and
 * fewer alternative moves are replayed.
 */
int isTooSlow;

/**
 * Grid padded by one cell on each side, where border cells mark edge entry points already claimed
 * by a push; aaIsUsed0 holds the last committed copy.
 */
boolean[][] aaIsUsed;
boolean[][] aaIsUsed0;
/**
 * Per cell: [0] colour or -1, [1] and [2] the x and y offset back to where Move took the piece
 * from, [3] the group index Match assigned when it cleared the cell.
 */
int[][][] aaaData;
/**
 * Board after each intended move during the forward replay, used to catch other move orders that
 * reach the same board.
 */
int[][][][] aaaaSave;
int[][][] aaaData0,aaaData3,aaaData2;
int[][] aaCross;
/**
 * One push per row as x, y, direction, in the order a player should play them.
 */
int[][] aaMove;
int[][][] aaaSave;
int cntMove;
int[] aTry;
int[] arc;
int[][] aaBox2;
int[][] aaIsMove;
int[] aMatch;

public CGameData040()
{
	aaIsUsed = new boolean[MY + 2][MX + 2];
	aaIsUsed0 = new boolean[MY + 2][MX + 2];
	aaaData = new int[MY][MX][4];
	aaaaSave = new int[MC][MY][MX][4];
	aaaData0 = new int[MY][MX][3];
	aaaData3 = new int[MY][MX][3];
	aaaData2 = new int[MY][MX][3];
	aaCross = new int[MY][MX];
	aaMove = new int[10][3];
	aaaSave = new int[MC][MY][MX];
	cntMove = 0;
	aTry = new int[MX];
	arc = new int[MC];
	aaBox2 = new int[MC][13];
	aaIsMove = new int[MY][MX];
	aMatch = new int[60];
}

/**
 * Retries _GetData until it succeeds, with width and height clamped to MX and MY and c passed as
 * the number of moves.
 */
public void GetData(int w,int h,int c)
{
	int t;
	if(w > MX)
		w = MX;
	if(h > MY)
		h = MY;
	
	// Lower bounds of about half each input; w and h are never lowered inside the loop, so the
	// width and height checks do not change them.
	int w0 = w/2 +1;
	int h0 = h/2 +1;
	int c0 = c/2 +1;
	int cntTry = 0;
	isTooSlow = 0;

	for(;;){
		if((++cntTry)%100 == 0){
			if((t=cntTry/20)%3 == 1){
			}else if(t%3 == 2){
			}
		}
		if(w < w0)
			w = w0;
		if(h < h0)
			h = h0;
		if(c < c0)
			c = c0;
		// isTooSlow reaches at most 2: one step at try 30 when c > 4 and one at try 60, so c = 5
		// gives 2 from try 60 on.
		if(c > 4 && cntTry == 30){
			isTooSlow++;
		}
		if(cntTry == 60){
			isTooSlow++;
		}
		wFinal = w;
		hFinal = h;
		if(_GetData(w,h,c))
			break;
	}
}

/**
 * Copies only colour component 0; the offset and group components are left as they were.
 */
public void CopyData(int[][][] dst,int[][][] src)
{
	int i,j;
	for(i=0;i<MY;i++)
		for(j=0;j<MX;j++)
			dst[i][j][0] = src[i][j][0];
}

/**
 * True when no cell in the full MX by MY area holds a colour, meaning every piece has been matched
 * away.
 */
public boolean CheckWater()
{
	int i,j;
	for(i=0;i<MY;i++)
		for(j=0;j<MX;j++)
			if(aaaData[i][j][0] >= 0)
				return false;
	return true;
}

/**
 * Builds the board one move at a time, working backwards from the last move, then rejects boards
 * that leave pieces, have too few multi-piece pushes, or can be solved or matched by another move
 * order. Returns false on any rejection so GetData can retry.
 */
public boolean _GetData(int w,int h,int maxMove)
{
	int i,j,k,l;
	int x,y;
	int[] a;
	int t;
	int t6;
	int cntMove = 0;
	int cntBox;
	int[] aFlag = {0,1,2,3};
	int[] aLen = {0,1,2,3,4};
	int[] aLen2 = {0,1,2,3,4,5};
	int t4;
	boolean isReNew = true;
	int f,f2,f3;
	int m;
	int nFlag;

	int[] aCntMove = new int[2];
	
	cntBox = 0;
	
	int[][] aaMakeData = new int[5][2];

	while(isReNew){

	isReNew = false;

	for(i=0;i<MY;i++)
		for(j=0;j<MX;j++)
			aaaData0[i][j][0] = aaaData3[i][j][0] = aaaData[i][j][0] = -1;

	for(i=0;i<MY+2;i++)
		for(j=0;j<MX+2;j++)
			aaIsUsed[i][j] = aaIsUsed0[i][j] = false;

	t6 = 0;
	nextMove:
	for(i=0;i<maxMove;i++){
		// Slot in aaMove for this step, so the step generated last becomes the first move played.
		m = maxMove-i -1;
	
		Rand(4);
		
		t = 0;
		l = Rand(2) +3;
		while(t <= 5){
		x = Rand(w);
		y = Rand(h);
		if(aaaData[y][x][0] >= 0)
			continue;
		
		// After the first line, each new start cell must touch a piece already on the board.
		if(i>0 && !((y > 0 && aaaData[y -1][x][0] >= 0)
		|| (x > 0 && aaaData[y][x -1][0] >= 0)
		|| (y < hFinal -1 && aaaData[y +1][x][0] >= 0)
		|| (x < wFinal -1 && aaaData[y][x +1][0] >= 0)))
			continue;

		t++;
		aaMakeData[0][0] = x;
		aaMakeData[0][1] = y;
		
		// ライン作成 ---------------
		// nFlag:つなぎ目数
		f2 = f3 = -1;
		nFlag = 1;
		
		int n = 1;
		
		// Walks up to l cells in shuffled directions 0 up, 1 left, 2 down, 3 right; f2 and f3 ban
		// the reverse of the first two steps taken, so the walk cannot turn back on those axes.
		for(;n<l;){	// Direction
			a = aFlag;
			CGV.RandArray(aFlag,4,this);

			for(k=0;k<4;k++){

			f = a[k];

			if(f2 == f || f3 == f)
				continue;
			
			if(f == 0 && y>0 && aaaData[y -1][x][0] < 0){
				--y;
			}else if(f == 1 && x>0 && aaaData[y][x -1][0] < 0){
				--x;
			}else if(f == 2 && y < h-1 && aaaData[y +1][x][0] < 0){
				++y;
			}else if(f == 3 && x < w-1 && aaaData[y][x +1][0] < 0){
				++x;
			}else
				continue;
		
			// すでに存在するライン無効
			if(n >= 3){
			// Rejects a cell the walk already visited; only needed from the fourth cell on.
			for(j=0;j<n && !(aaMakeData[j][0] == x && aaMakeData[j][1] == y);j++);
			if(j<n)
				continue;
			}
			
			// つなぎ目情報
			if(i>0 && ((y > 0 && aaaData[y -1][x][0] >= 0)
			|| (x > 0 && aaaData[y][x -1][0] >= 0)
			|| (y < hFinal -1 && aaaData[y +1][x][0] >= 0)
			|| (x < wFinal -1 && aaaData[y][x +1][0] >= 0))){
				++nFlag;
			}

			if(f2 == -1){
				f2 = (f+2) %4;
			}else if(f3 == -1){
				f3 = (f+2) %4;
			}
			
			aaMakeData[n][0] = x;
			aaMakeData[n++][1] = y;
			break;
		}
		if(k>=4)
			break;
		}
		// A line needs at least three cells, and after the first one at least two cells touching
		// existing pieces.
		if((i>0 && nFlag < 2) || n < 3)
			continue;

		// 真接続
		CGV.RandArray(aLen,isTooSlow+2,this);
		// Tries colours from aLen, whose first isTooSlow+2 entries are shuffled; later lines keep
		// the first colour, and the first line must match all n cells by itself.
		for(k=0;k<5;k++){
			for(j=0;j<n;j++)
				aaaData[ aaMakeData[j][1] ][ aaMakeData[j][0] ][0] = aLen[k];
			if(i>0)
				break;
			// Match clears the matched cells, so the line is coloured again before it is kept.
			if(Match() == n){
				for(j=0;j<n;j++)
					aaaData[ aaMakeData[j][1] ][ aaMakeData[j][0] ][0] = aLen[k];
				break;
			}
		}	
		if(k<5){
			CopyData(aaaData0,aaaData);
			CGV.SetArray(aLen2,n-2,0);
			CGV.RandArray(aLen2,n-2,this);
			for(k=0;k<n-2;k++){
				a = aFlag;
				CGV.RandArray(aFlag,4,this);

			for(j=0;j<4;j++){
			CopyData(aaaData,aaaData0);
			for(y=0;y<MY+2;y++)
				for(x=0;x<MX+2;x++)
					aaIsUsed[y][x] = aaIsUsed0[y][x];
			f = a[j];
			// Picks an interior cell of the line (index aLen2[k]+1, never either end) and a push
			// direction through it.
			x = aaMakeData[aLen2[k]+1][0];
			y = aaMakeData[aLen2[k]+1][1];

			// Each push enters at a padded border cell, and no border cell may be used by two
			// pushes in one puzzle.
			if(f == 0){
				y = h -1;
				if(aaIsUsed[h +1][x +1])
					continue;
				aaIsUsed[h +1][x +1] = true;
			}else if(f == 1){
				x = w -1;
				if(aaIsUsed[y +1][w +1])
					continue;
				aaIsUsed[y +1][w +1] = true;
			}else if(f == 2){
				y = 0;
				if(aaIsUsed[y][x +1])
					continue;
				aaIsUsed[y][x +1] = true;
			}else if(f == 3){
				x = 0;
				if(aaIsUsed[y +1][x])
					continue;
				aaIsUsed[y +1][x] = true;
			}
			
			t4 = _Move(x,y,a[j]);
			if(t4 == 0)
				continue;
			
			// The undone push must not leave any group that would match too early.
			if(Match() > 0)
				continue;

			// The first move played (m == 0) must shift more than one piece.
			if(m==0 && t4 <= 1)
				continue;
			if(t4==1){
				// Single-piece pushes are held below half of maxMove; for maxMove = 4 only one is
				// allowed.
				if(cntMove+1 >=maxMove/2)
					continue;
				cntMove++;
			}

			aCntMove[(t4 > 1)? 1: 0]++;
			aaMove[m][0] = x;
			aaMove[m][1] = y;
			aaMove[m][2] = a[j];
			
			
			// Commits the step: the board, its snapshots and the used border cells all advance
			// together.
			CopyData(aaaData0,aaaData);
			CopyData(aaaData3,aaaData);
			for(y=0;y<MY+2;y++)
				for(x=0;x<MX+2;x++)
					aaIsUsed0[y][x] = aaIsUsed[y][x];

			cntBox += n;
			
			// Sentinel that ends the cell loop; after its increment k is 101, which the next check
			// reads as success.
			k = 100;
			break;
			}
			}
			
			// No cell and direction worked: restore the last committed board, count the failure,
			// and redo this step, giving up after ten failures.
			if(k<100){
			t6++;
			if(t6 >= 10)
				return false;
			CopyData(aaaData,aaaData3);
				for(y=0;y<MY+2;y++)
					for(x=0;x<MX+2;x++)
						aaIsUsed[y][x] = aaIsUsed0[y][x];
			--i;
			}
		}else
			CopyData(aaaData,aaaData0);
		continue nextMove;
		}
		return false;
	}
		// Every placed line holds at least three cells, so a total under three per move means some
		// step placed nothing.
		if(cntBox < maxMove*3)
			return false;
	    this.cntMove = maxMove;
		// More than half of all moves must shift several pieces; with 4 moves at least 3 must.
		if(aCntMove[1] <= this.cntMove/2)
			return false;
	}
	
// Plays the moves in order from the start board and keeps each result; the board must end empty.
for(i=0;i<this.cntMove;i++){
	Move(aaMove[i][0],aaMove[i][1],aaMove[i][2]);
	Match();
	CopyData(aaaaSave[i],aaaData);
}
	if(!CheckWater())
		return false;  
    
//////////////////////////////////////////////////////////////////////
// Change - 再移動可能リヴァース

	int[] arun = new int[MC];
		
	for(i=0;i<arun.length;i++)
		arun[i] = 0;

	// arun counts in mixed radix, with digit i running from 0 to i; a carry into digit 0 means
	// every combination was visited, and the all-zero one is skipped. For 3 moves this gives 6
	// combinations, 5 of them tried.
	for(;;){
		arun[this.cntMove-1] = arun[this.cntMove-1] +1;
    
		for(i=this.cntMove-1;i>0;i--){
			if(arun[i] >= i+1){
				arun[i] = 0;
				arun[i-1] = arun[i-1] +1;
			}
		}
		if(arun[i] > 0)
			break;

		CGV.SetArray(arc,this.cntMove,0);
		for(i=1;i<this.cntMove;i++){
			j=arun[i];
			if(j == 0)
				continue;
			
			// Swaps position i with position i-j to turn the counter digits into a move order in
			// arc.
			k = arc[i-j];
			arc[i-j] = arc[i];
			arc[i] = k;
		}
		CopyData(aaaData,aaaData0);

		// Replays at most five moves in this order, fewer when isTooSlow is set.
		for(i=0;i<this.cntMove-isTooSlow && i<5;i++){
			t=Move(aaMove[arc[i]][0],aaMove[arc[i]][1],aaMove[arc[i]][2]);
			if(t == 0)
				continue;
			Match();
			// Another order that clears the board means the puzzle does not have a single
			// solution.
			if(CheckWater())
				return false;

		// Reaching the same board as the intended order at move cntMove-2 also rejects; y is set
		// to 200 once any cell differs.
		if(isTooSlow == 0 && i==this.cntMove-2){
			for(y=0;y<MY;y++)
				for(x=0;x<MX;x++)
					if(aaaaSave[i][y][x][0] != aaaData[y][x][0]){
						y = 200;
						break;
					}
			if(y < 200)
				return false;
		}
		}
	}

	// Leaves the start position on the board for the caller.
	CopyData(aaaData,aaaData0);
    return true;
}

/**
 * Plays a push from an edge cell: the block of pieces nearest that edge moves one cell inward.
 * Returns how many pieces moved, or 0 when the block already spans to the far edge, the line is
 * empty, or x, y is not on the edge for f.
 */
public int Move(int x,int y,int f)
{
	int i,j;

	int cm = 0;

	CopyData(aaaData2,aaaData);

	int trun;
	_numPush = -1;
	trun = 0;
	boolean isFind = false;

	for(j=0;j < hFinal;j++)
		for(i=0;i < wFinal;i++){
			aaIsMove[j][i] = -1;
			aaaData[j][i][1] = aaaData[j][i][2] = 0;
		}
	
	// 特殊移動
	if(f == 2 && y == 0 && x >= 0 && x < wFinal){
		for(j=0;j< hFinal;j++){
			if(aaaData[j][x][0] >= 0){
				if(!isFind){
					_numPush = j;
					isFind = true;
				}
				aaIsMove[j][x] = 2;
			}else if(isFind)
				break;
		}
		if(j >= hFinal){
			if(_numPush == -1)
				_numPush = hFinal;
			return trun;
		}
	}else if(f == 3 && x == 0 && y >= 0 && y < hFinal){
		for(j=0;j < wFinal;j++){
			if(aaaData[y][j][0] >= 0){
				if(!isFind){
					_numPush = j;
					isFind = true;
				}
				aaIsMove[y][j] = 3;
			}else if(isFind)
				break;
		}
		if(j >= wFinal){
			if(_numPush == -1)
				_numPush = wFinal;
			return trun;
		}
	}else if(f == 0 && y == hFinal-1 && x >= 0 && x < wFinal){
		for(j=0;j < hFinal;j++){
			if(aaaData[hFinal-j-1][x][0] >= 0){
				if(!isFind){
					_numPush = j;
					isFind = true;
				}
				aaIsMove[hFinal-j-1][x] = 0;
			}else if(isFind)
				break;
		}
		if(j >= hFinal){
			if(_numPush == -1)
				_numPush = hFinal;
			return trun;
		}
	}else if(f == 1 && x == wFinal-1 && y >= 0 && y < hFinal){
		for(j=0;j < wFinal;j++){
			if(aaaData[y][wFinal-j-1][0] >= 0){
				if(!isFind){
					_numPush = j;
					isFind = true;
				}
				aaIsMove[y][wFinal-j-1] = 1;
			}else if(isFind)
				break;
		}
		if(j >= wFinal){
			if(_numPush == -1)
				_numPush = wFinal;
			return trun;
		}
	}

	// Moves marked cells one step, reading colours from the aaaData2 copy so that earlier writes
	// in the loop do not disturb later reads.
	switch(f){
	case 0:	// Dr:bottom
		for(i=1;i<hFinal;i++){
			if(aaIsMove[i][x] >= 0){
				cm++;
			    aaaData[i][x][0] = -1;
				aaaData[i-1][x][0] = aaaData2[i][x][0];
			    // Offset pointing back to the cell the piece came from, here one row below.
			    aaaData[i-1][x][1] = 0;
			    aaaData[i-1][x][2] = 1;
			}
		}
		break;
	case 1:	// Dr:left
		for(i=1;i<wFinal;i++){
			if(aaIsMove[y][i] >= 0){
				cm++;
			    aaaData[y][i][0] = -1;
				aaaData[y][i-1][0] = aaaData2[y][i][0];
			    aaaData[y][i-1][1] = 1;
			    aaaData[y][i-1][2] = 0;
			}
		}
		break;
	case 2:	// Dr:upper
		for(i=hFinal-2;i>=0;i--){
			if(aaIsMove[i][x] >= 0){
				cm++;
			    aaaData[i][x][0] = -1;
				aaaData[i+1][x][0] = aaaData2[i][x][0];
			    aaaData[i+1][x][1] = 0;
			    aaaData[i+1][x][2] = -1;
			}
		}
		break;
	case 3:	// Dr:Right
		for(i=wFinal-2;i>=0;i--){
			if(aaIsMove[y][i] >= 0){
				cm++;
			    aaaData[y][i][0] = -1;
				aaaData[y][i+1][0] = aaaData2[y][i][0];
			    aaaData[y][i+1][1] = -1;
			    aaaData[y][i+1][2] = 0;
			}
		}
		break;
	}
	return cm;
}

/**
 * Undoes a push: f0 is the forward direction, and the run nearest the opposite edge is pulled one
 * cell back toward it. Returns 0 when that run already touches the edge, so a forward Move of the
 * stored push restores the run.
 */
public int _Move(int x0,int y0,int f0)
{
	int i,j;
	int f,x,y;
	int cm = 0;

	f = f0;
	// Maps each forward direction to its opposite and moves the start to the opposite edge.
	if(f==0){	// Dr:bottom
		f=2;
		y0 = 0;
	}else if(f==1){	// Dr:left
		f=3;
		x0 = 0;
	}else if(f==2){	// Dr:upper
		f=0;
		y0 = hFinal-1;
	}else if(f==3){	// Dr:Right
		f=1;
		x0 = wFinal-1;
	}
	
	x = x0;
	y = y0;
	CopyData(aaaData2,aaaData);
	for(j=0;j < hFinal;j++)
	for(i=0;i < wFinal;i++)
		aaIsMove[j][i] = -1;
	boolean isFind = false;
	_numPush = -1;

	if(f == 2 && y == 0 && x >= 0 && x < wFinal){
		for(j=0;j< hFinal;j++){
			if(aaaData[hFinal-j-1][x][0] >= 0){
				// The run touches the edge, so there is no room to pull it back.
				if(j==0)
					return 0;
				if(!isFind){
					isFind = true;
					_numPush = j;
					aaIsMove[hFinal-j-1][x] = f;
				}else
					aaIsMove[hFinal-j-1][x] = f;
			}else
				if(isFind)
					break;
		}
	}else if(f == 3 && x == 0 && y >= 0 && y < hFinal){
		for(j=0;j < wFinal;j++){
			if(aaaData[y][wFinal-j-1][0] >= 0){
				if(j==0)
					return 0;
				if(!isFind){
					isFind = true;
					_numPush = j;
					aaIsMove[y][wFinal-j-1] = f;
				}else
					aaIsMove[y][wFinal-j-1] = f;
			}else
				if(isFind)
					break;
		}
	}else if(f == 0 && y == hFinal-1 && x >= 0 && x < wFinal){
		for(j=0;j < hFinal;j++){
			if(aaaData[j][x][0] >= 0){
				if(j==0)
					return 0;
				if(!isFind){
					isFind = true;
					_numPush = j;
					aaIsMove[j][x] = f;
				}else
					aaIsMove[j][x] = f;
			}else
				if(isFind)
					break;
		}
	}else if(f == 1 && x == wFinal-1 && y >= 0 && y < hFinal){
		for(j=0;j < wFinal;j++){
			if(aaaData[y][j][0] >= 0){
				if(j==0)
					return 0;
				if(!isFind){
					isFind = true;
					_numPush = j;
					aaIsMove[y][j] = f;
				}else
					aaIsMove[y][j] = f;
			}else
				if(isFind)
					break;
		}
	}

	switch(f){
	case 0:	// Dr:bottom
		for(y=1;y<hFinal;y++){
			if(aaIsMove[y][x] >= 0){
				cm++;
				aaaData[y][x][0] = -1;
				aaaData[y-1][x][0] = aaaData2[y][x][0];
				// Marks both the cell vacated and the cell filled by each moved piece.
				aaCross[y][x] = 1;
				aaCross[y-1][x] = 1;
			}
		}
		break;
	case 1:	// Dr:left
		for(x=1;x<wFinal;x++){
			if(aaIsMove[y][x] >= 0){
				cm++;
			    aaaData[y][x][0] = -1;
				aaaData[y][x-1][0] = aaaData2[y][x][0];
				aaCross[y][x] = 1;
				aaCross[y][x-1] = 1;
			}
		}
		break;
	case 2:	// Dr:upper
		for(y=hFinal-2;y>=0;y--){
			if(aaIsMove[y][x] >= 0){
				cm++;
				aaaData[y][x][0] = -1;
				aaaData[y+1][x][0] = aaaData2[y][x][0];
				aaCross[y][x] = 1;
				aaCross[y+1][x] = 1;
			}
		}
		break;
	case 3:	// Dr:Right
		for(x=wFinal-2;x>=0;x--){
			if(aaIsMove[y][x] >= 0){
				cm++;
				aaaData[y][x][0] = -1;
				aaaData[y][x+1][0] = aaaData2[y][x][0];
				aaCross[y][x] = 1;
				aaCross[y][x+1] = 1;
			}
		}
		break;
	}
	return cm;
}

/**
 * Clears linked groups of one colour that reach at least three cells, storing each cleared cell's
 * group index in component 3, and returns the total cell count of those groups.
 */
public int Match()
{
	int i,j,k;
	int x,y;
	int t;
	int t0;
	int cnt;
	boolean isFindSame;
	int r = 0;	

	k = 0;
	Arrays.fill(aMatch,1);
	// Gives each occupied cell its own label in aaaData2, in row-major order; aMatch holds each
	// label's count, starting at 1.
	for(j=0;j<hFinal;j++)
		for(i=0;i<wFinal;i++)
			if(aaaData[j][i][0] >= 0)
			    aaaData2[j][i][0] = k++;
			    
	isFindSame = true;
	while(isFindSame){
		isFindSame = false;
		for(y=0;y<hFinal;y++)
			for(x=0;x<wFinal;x++){
				if(aaaData[y][x][0] < 0)
					continue;
				t = x;
				t0 = y;
				
				// Checks the neighbours to the left, up and down for the same colour with a
				// different label.
				if(x>0 && aaaData[y][x-1][0] == aaaData[y][x][0]
				&& aaaData2[y][x-1][0] != aaaData2[y][x][0])
					t--;
				else if(y>0 && aaaData[y-1][x][0] == aaaData[y][x][0]
				&& aaaData2[y-1][x][0] != aaaData2[y][x][0])
					t0--;
				else if(x>wFinal-1 && aaaData[y][x+1][0] == aaaData[y][x][0]
				&& aaaData2[y][x+1][0] != aaaData2[y][x][0])
					t++;
				else if(y<hFinal-1 && aaaData[y+1][x][0] == aaaData[y][x][0]
				&& aaaData2[y+1][x][0] != aaaData2[y][x][0])
			    	t0++;

				if(x==t && y==t0)
					continue;

				// Relabels one of the two cells so both share a label; the absorbed label's count
				// is set to -100 and the surviving label's count rises by one, repeating until no
				// pair differs.
				if(aaaData2[t0][t][0] < aaaData2[y][x][0]){
					aMatch[aaaData2[t0][t][0]] = -100;
					aaaData2[t0][t][0] = aaaData2[y][x][0];
					aMatch[aaaData2[y][x][0]]++;
				}else{
					aMatch[aaaData2[y][x][0]] = -100;
					aaaData2[y][x][0] = aaaData2[t0][t][0];
					aMatch[aaaData2[t0][t][0]]++;
				}

				isFindSame = true;
			}
	}
	
	cnt = 0;
	// Labels with a count of three or more get consecutive group numbers and add their counts to
	// the result; all others become -1.
	for(i=0;i<aMatch.length;i++){
		if(aMatch[i] >= 3){
			r += aMatch[i];
			aMatch[i] = cnt++;
		}else{
			aMatch[i] = -1;
		}
	}
	
	// Cells in a kept group are cleared and given their group number.
	for(j=0;j<hFinal;j++)
		for(i=0;i<wFinal;i++)
			if(aaaData[j][i][0] >= 0 && aMatch[aaaData2[j][i][0]] >= 0){
				aaaData[j][i][3] = aMatch[aaaData2[j][i][0]];
				aaaData[j][i][0] = -1;
			}

	return r;
}	// Match


}
