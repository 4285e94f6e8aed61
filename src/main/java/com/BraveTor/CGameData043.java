/*
 * Generates a random line layout on an MX by MY grid of numbered boxes. _GetData walks a main line
 * whose ends lie far apart, then grows cntLine branch lines out of middle boxes, and GetData calls
 * _GetData until it succeeds. aaData maps each cell to the index of its box or -1, while aaBox
 * holds each box's position, link flags and state; a step sets a flag only on the box it leaves.
 * Branches are built in aaData0 and copied to aaData when accepted, and the boxes of a rejected
 * branch are cleared again.
 */
package com.BraveTor;

public class CGameData043 extends CGameRand {

	int MX=4,MY=5,MC=8;
	
	// per box: x, y, four direction flags, state (-1 unused, 0 path, 1 end, 2 start)
	int [][] aaBox = new int[25][9];
	int [][] aaData = new int[MY][MX];
	int [][] aaData0 = new int[MY][MX];
	int [][] aaData3 = new int[MY][MX];
	int [][] aaData2 = new int[MY][MX];
	int cntBox = 0;
	int[] aTry = new int[MX];
	
	int [][] aaMove0 = new int[MY][MX];
	int [] arc = new int[MC];
	
	int isTooSlow; // raised once generation has needed many attempts

	public void GetData(int c)
	{
		int c0 = c / 2+1;

		int tryCnt=0;
		isTooSlow = 0;
		while(true){

			tryCnt++;

			if(tryCnt%100 == 0){
				int t = tryCnt/20;
				t %= 3;
				if(t==1){
				}
				else if(t==2){
				}
				else {
				}
			}

			if(c<c0){
				c=c0;
			}

			// From the 60th attempt on, isTooSlow is 1, which shortens branches and relaxes their
			// end-distance check in _GetData.
			if(tryCnt==60){
				isTooSlow++;
			}

			
			if(_GetData(c) == true) break;
		}

	}
	
	
	public void CopyData(int[][] dat1, int[][] dat2)
	{
		for(int y=0 ; y<MY ; y++)
		{
			for(int x=0 ; x<MX ; x++)
			{
				dat1[y][x]=dat2[y][x];
			}
		}
	}
	

	public boolean _GetData(int cntLine)
	{
		int x=0,y=0,t;
		int x2=0, y2=0, dir=0;
		int[] a = new int[3]; a[1]=1; a[2]=2;
		int[] a2 = new int[4]; a2[1]=1; a2[2]=2; a2[3]=3;
		int[] a3 = new int[4]; a3[1]=1; a3[2]=2; a3[3]=3;
		int[] a4 = new int[5]; a4[1]=1; a4[2]=2; a4[3]=3; a4[4]=4;
		int[] a5 = new int[6]; a5[1]=1; a5[2]=2; a5[3]=3; a5[4]=4; a5[5]=5;
		int[][] xy = new int[5][2];

		int i;
		boolean isReNew = true;

		// main line: a random walk of boxes whose ends lie far apart
		while(isReNew)
		{
			isReNew = false;
			for(y=0;y<MY;y++)
			{
				for(x=0 ; x<MX ; x++)
				{
					aaData0[y][x]=-1;
				}
			}
			for(i=0 ; i<aaBox.length ; i++)
			{
				aaBox[i][0]=-1;
				aaBox[i][1]=-1;
				aaBox[i][2]=0;
				aaBox[i][3]=0;
				aaBox[i][4]=0;
				aaBox[i][5]=0;
				aaBox[i][6]=-1;
			}
			int cnt=0;
			int dirx=-1;

			// t is the number of boxes on the main line, fewer for more branches: with cntLine=2
			// and Rand giving 1, t = 1+5+1-1 = 6.
			t=Rand(MX-1)+MY+1-cntLine/2;
			while(cnt<t)
			{
				if(cnt==0)
				{
					x=Rand(MX);
					y=Rand(MY);
				}
				aaData0[y][x]=cnt;
				aaBox[cnt][0] = x;
				aaBox[cnt][1] = y;
				if(cnt==0)
				{
					aaBox[cnt][6]=2;
				}
				else if(cnt+1>=t)
				{
					// The last box must be at least t-2 from box 0 in Manhattan distance, or the
					// walk is redone; with t=6, box 5 must be 4 or more away.
					if ( Math.abs(aaBox[cnt][0]-aaBox[0][0]) + Math.abs(aaBox[cnt][1]-aaBox[0][1]) < t-2){
						isReNew = true;
						break;
					}
					aaBox[cnt][2] = 0;
					aaBox[cnt][3] = 0;
					aaBox[cnt][4] = 0;
					aaBox[cnt][5] = 0;
					aaBox[cnt][6] = 1;
					// This makes cnt equal t, which the check after the loop requires.
					cnt++;
					break;
				}
				else
				{
					aaBox[cnt][6]=0;
				}
			
				CGV.RandArray( a3, 4, this);
				for(i=0 ; i<4 ; i++)
				{
					dir=a3[i];
					if(dir==dirx) continue;
					x2=x;
					y2=y;
					switch(dir)
					{
						case 0: y2--; break;
						case 1: x2--; break;
						case 2: y2++; break;
						case 3: x2++; break;
					}
					if(y2>=0 && x2>=0 && y2<MY && x2<MX && aaData0[y2][x2]<0) break;
				}
				if(i>=4) break;

				// Only the box being left gets the flag; the next box gets no back link.
				aaBox[cnt][dir+2]=1;
				cnt++;

				dirx=(dir+2)%4;

				x=x2;
				y=y2;
			}
			if(cnt<t)
			{
				isReNew = true;
			}
			if(isReNew==false) 
			{
				CopyData(aaData, aaData0);
				cntBox=cnt;
				break;

			}
		}
		
		int c=1;
		// cntBox0 counts the boxes of accepted lines, so a failed branch removes only the boxes it
		// added.
		int cntBox0 = cntBox;
		int isErr=0;

		// branch lines start from a middle box of the existing path
		while(c<=cntLine)
		{
			if(isErr>10){
				return false;
			}

			CopyData(aaData0, aaData);

			int cnt=0;
			// A branch makes Rand(MX)+3 moves, one fewer once isTooSlow is set.
			t=Rand(MX) + 3 - isTooSlow;
			int sb=-1, sd=-1;
			int dirx=-1;
			isReNew = false;


			while(cnt<=t)
			{
				if(cnt==0)
				{
					// The start must be a state-0 box, never a line's start or end; the search
					// repeats until it hits one.
					while(true){
						x=Rand(MX);
						y=Rand(MY);
						if(aaData0[y][x]>=0){
							if(aaBox[aaData0[y][x]][6]==0) break;
						}
					}
					sb=aaData0[y][x];
				}
				// an empty cell becomes a new box
				if(aaData0[y][x]<0){
					aaData0[y][x]=cntBox;
					aaBox[cntBox][0]=x;
					aaBox[cntBox][1]=y;
					aaBox[cntBox][6]=0;
					cntBox++;
				}
				if(aaBox[aaData0[y][x]][6]>=1) break;
				else {
					if(cnt<t){
						CGV.RandArray( a3, 4, this);
						for(i=0 ; i<4 ; i++)
						{
							dir=a3[i];
							if(dir==dirx) continue;
							x2=x;
							y2=y;
							switch(dir)
							{
								case 0: y2--; break;
								case 1: x2--; break;
								case 2: y2++; break;
								case 3: x2++; break;
							}
							// A direction is also refused if the current box already has that
							// flag, which matters at the start box, where a link may already be
							// set.
							if(y2>=0 && x2>=0 && y2<MY && x2<MX && aaBox[aaData0[y][x]][dir+2]!=1 && aaData0[y2][x2]<0) break;
						}
						if(i>=4) {
							break;
						}
						
						// sd remembers the flag set on the start box, which belongs to an earlier
						// line, so a failed branch can clear it.
						if(cnt==0) sd=dir;
						aaBox[aaData0[y][x]][dir+2]=1;
						cnt++;
						dirx=(dir+2)%4;
						x=x2;
						y=y2;

					}
					else
					{
						// After t moves, x2 holds the Manhattan distance from the start box; under
						// 3 (under 2 once isTooSlow is set) the branch is rejected.
						x2 = Math.abs(x-aaBox[sb][0]) + Math.abs(y-aaBox[sb][1]);
					
						if(x2 < 3-isTooSlow){
							isReNew = true;
							break;
						}
						// cntBox-1 is the box created on the current cell, which becomes the
						// branch end with its links cleared and state 1.
						aaBox[cntBox-1][2]=0;
						aaBox[cntBox-1][3]=0;
						aaBox[cntBox-1][4]=0;
						aaBox[cntBox-1][5]=0;
						aaBox[cntBox-1][6]=1;
						break;
					}
				}
			}

			if(isReNew==false && cnt>=t+0)
			{
				cntBox0=cntBox;

				c++;
				isErr=0;
				CopyData(aaData, aaData0);
			
			}
			else
			{
				isErr++;
				// discard the boxes added by the failed attempt
				for(int i2=cntBox0 ; i2<cntBox ; i2++)
				{
					aaBox[i2][0]=-1;
					aaBox[i2][1]=-1;
					aaBox[i2][2]=0;
					aaBox[i2][3]=0;
					aaBox[i2][4]=0;
					aaBox[i2][5]=0;
					aaBox[i2][6]=-1;
				}
				cntBox=cntBox0;
				// aaData0 needs no undo, because the next attempt recopies it from aaData.
				if(sd>=0) aaBox[sb][sd+2]=0;
			}

		}
		
		CopyData(aaData, aaData0);

		return true;
	
	}
	

	
	
}
