/*
 * Generates a random line layout on an MX by MY grid of cells. _GetData first walks one long line
 * whose ends lie far apart, then grows cntLine branch lines off its path cells, and GetData keeps
 * calling _GetData until it returns true. Each line is built in the scratch grid aaaData0 and
 * copied into aaaData only when it passes its checks, so a rejected attempt leaves aaaData
 * unchanged. Steps link neighbouring cells in both directions, and aaEnd records each line's start
 * and end.
 */
package com.BraveTor;

public class CGameData042 extends CGameRand {

	int MX=8,MY=11,MC=8;
	
	// per cell: four direction flags, then the cell state (-1 empty, 0 path, 1 marker, 2 line end)
	int [][][] aaaData = new int[MY][MX][5];
	int [][][][] aaaaSave = new int[MC][MY][MX][5];

	int [][][] aaaData0 = new int[MY][MX][5];
	int [][][] aaaData3 = new int[MY][MX][5];
	int [][][] aaaData2 = new int[MY][MX][5];
	int [][][] aaaSave = new int[MC][MY][MX];
	
	// per line: start x, start y, end x, end y
	int	[][] aaEnd = new int[MC][4]; 	
	int cntBox = 0;
	int[] aTry = new int[MX];
	
	int [][] aaMove0 = new int[MY][MX];
	int [] arc = new int[MC];
	
	int isTooSlow; // raised once generation has needed many attempts

	public void GetData(int c)
	{
		// For c=0, c0 is 1 and c is raised to 1; for c of 1 or more, c/2+1 never exceeds c.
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

			// isTooSlow is raised once, on the 30th attempt; the loop has no limit and repeats
			// until _GetData returns true.
			if(tryCnt==30){
				isTooSlow++;
			}

			
			if(_GetData(c) == true) break;
		}

	}
	
	
	public void CopyData(int[][][] dat1, int[][][] dat2)
	{
		for(int y=0 ; y<MY ; y++)
		{
			for(int x=0 ; x<MX ; x++)
			{
				dat1[y][x][0]=dat2[y][x][0];
				dat1[y][x][1]=dat2[y][x][1];
				dat1[y][x][2]=dat2[y][x][2];
				dat1[y][x][3]=dat2[y][x][3];
				dat1[y][x][4]=dat2[y][x][4];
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
		int cnt;
		boolean isReNew = true;

		// first line: a long random walk whose ends lie far apart
		while(isReNew)
		{
			isReNew = false;
			for(y=0;y<MY;y++)
			{
				for(x=0 ; x<MX ; x++)
				{
					aaaData0[y][x][0]=0;
					aaaData0[y][x][1]=0;
					aaaData0[y][x][2]=0;
					aaaData0[y][x][3]=0;
					aaaData0[y][x][4]=-1;
				}
			}
			cnt=0;
			int cntEnd=0;
			int dirx=-1;
			// t is the number of cells the first line gets: if Rand gives 2, t = 2+11+2 = 15.
			t=Rand(MX-2)+MY+2;
			while(cnt<t)
			{
				if(cnt==0)
				{
					x=Rand(MX);
					y=Rand(MY);
					aaEnd[cntEnd][0]=x;
					aaEnd[cntEnd][1]=y;
				}
				// dirx is the reverse of the previous step, so this cell gets the back link
				// matching the previous cell's forward flag; a step right (3) sets flag left (1)
				// here.
				if(dirx>=0)
					aaaData0[y][x][dirx]=1;
				CGV.RandArray(a3, 4, this);
				int i;
				for(i=0 ; i<4 ; i++)
				{
					dir=a3[i];
					x2=x;
					y2=y;
					switch(dir)
					{
						case 0: y2--; break;
						case 1: x2--; break;
						case 2: y2++; break;
						case 3: x2++; break;
					}
					if(y2>=0 && x2>=0 && y2<MY && x2<MX && aaaData0[y2][x2][4]<0) break;
				}
				if(i<4)
				{
					cnt++;
					if(cnt==1)
					{
						aaaData0[y][x][4]=2;
					}
					else
					{
						if(cnt>=t)
						{
							aaaData0[y][x][4]=2;
							aaEnd[cntEnd][2]=x;
							aaEnd[cntEnd][3]=y;
							// The cells run from cnt 1 to cnt t, so the ends are at most t-1
							// apart; requiring t-2 or more forces a nearly straight line, and
							// otherwise the whole first walk is redone.
							if(Math.abs(aaEnd[cntEnd][2]-aaEnd[cntEnd][0])+Math.abs(aaEnd[cntEnd][3]-aaEnd[cntEnd][1]) < t-2)
								isReNew = true;
							break;
						}
						else if( (cnt-1)%(t/2)==0 )
						{
							// With t=15, t/2 is 7 and the cell with cnt 8 becomes the marker,
							// because cnt 1 is the start.
							aaaData0[y][x][4]=1;
						}
						else
							aaaData0[y][x][4]=0;
					}

					aaaData0[y][x][dir]=1;
					dirx=(dir+2)%4;

					x=x2;
					y=y2;
				}
				else break;
			}
			if(cnt<t) isReNew = true;
	
		}

		CopyData(aaaData, aaaData0);
		
		int c=1;
		int isErr=0;

		// further lines branch off the existing path
		while(c<=cntLine)
		{
			// After more than ten rejected branches in a row, _GetData returns false and GetData
			// starts over with a new first line.
			if(isErr>10){
				return false;
			}
			boolean isOk=true;

			CopyData(aaaData0, aaaData);

			cnt=0;
			// The branch gets Rand(MX)+5 cells; for t=10 the marker goes at cnt 5 and the end at
			// cnt 10.
			t=Rand(MX)+MY/2;
			int dirx=-1;
			while(cnt<t)
			{
				int i;
				if(cnt==0)
				{
					while(true){
						x=Rand(MX);
						y=Rand(MY);
						if(aaaData0[y][x][4]==0){
							// start only from a path cell that still has a free direction
							for(i=0; i<4; i++){
								if(aaaData0[y][x][i]!=0) continue;
								break;
							}
							if(i>=4) continue;
							break;
						}
					}
					aaEnd[c][0]=x;
					aaEnd[c][1]=y;
				}
				if(dirx>=0)
					aaaData0[y][x][dirx]=1;
				CGV.RandArray(a3, 4, this);
				for(i=0 ; i<4 ; i++)
				{
					dir=a3[i];
					x2=x;
					y2=y;
					switch(dir)
					{
						case 0: y2--; break;
						case 1: x2--; break;
						case 2: y2++; break;
						case 3: x2++; break;
					}
					if(y2>=0 && x2>=0 && y2<MY && x2<MX && aaaData0[y2][x2][4]<0) break;
				}
				if(i<4)
				{
					cnt++;
					if(cnt>=t)
					{
						aaaData0[y][x][4]=2;
						aaEnd[c][2]=x;
						aaEnd[c][3]=y;
						// line ends must not lie too close to each other
						for(i=0 ; i<c ; i++){
							for(int j=i+1 ; j<=c ; j++)
								if(Math.abs(aaEnd[i][2]-aaEnd[j][2])+Math.abs(aaEnd[i][3]-aaEnd[j][3]) < 4){
									isOk=false;
									i=c;
									break;
								}
						}
						break;
					}
					else if( (cnt)%(t/2)==0 )
					{
						aaaData0[y][x][4]=1;
					}
					else
						aaaData0[y][x][4]=0;

					aaaData0[y][x][dir]=1;
					dirx=(dir+2)%4;

					x=x2;
					y=y2;
				}
				else break;
			}
			if(cnt<t) isOk = false;

			// Only an accepted branch advances c and is copied into aaaData; the next attempt
			// recopies aaaData0 from aaaData, which drops a failed one.
			if(isOk==true)
			{
				c++;
				isErr=0;
				CopyData(aaaData, aaaData0);
			}
			else isErr++;
			
		}
		
		CopyData(aaaData, aaaData0);

		return true;
	
	}
	

	
	
}
