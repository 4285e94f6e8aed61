/*
 * Builds a board of up to four lines that run from chosen columns on the top floor down to the
 * bottom floor, using a repeatable random source made of two 256-entry tables. GetData drives the
 * work: for each line, _GetData0 walks the first squares into m_aaaaData0 and saves a resume point
 * in m_aa5Data. That pass is copied into m_aaaaData, and _GetData then finishes each line from its
 * resume point. Both walks draw from Rand, so the seed and the exact number of draws fix the
 * board. Directions are 0 up, 1 left, 2 down and 3 right.
 */
package com.BraveTor;

public class CGameData010
{
    /**
     * Kept below 8388608, and each reseed made from Rand adds one to it.
     */
    int m_nSeed;
    /**
     * idx256 is the last table position read by Rand, and -1 means the next draw reads position 0.
     */
    int idx256,ar256[]; int ar256_10[];

	int m_aaData[][];
	int m_wSquare;
	int m_hSquare;
	int m_cntBomb;
	int m_cntSweetArea ;
    //[floor][column][slot 0/1][entry direction, exit direction, line index]
    int maxFloor;
	/**
	 * The final board, where -1 marks an empty slot.
	 */
	int m_aaaaData[][][][];
	/**
	 * Holds the first pass separately so that _GetData can tell which squares are fixed and must
	 * not be cleared.
	 */
	int m_aaaaData0[][][][];
	//[line][x, y, slot, entry direction, exit direction] where the second pass resumes each line
	int m_aa5Data[][];
	/**
	 * Stays within 0..4, and in the first pass it gives a chance of m_nSimpleLevel/8 of going
	 * straight.
	 */
	int m_nSimpleLevel;
	/**
	 * A line is accepted only if it makes at least this many turns, and GetData lowers it every
	 * fifth attempt.
	 */
	int m_cntDiff;

	public CGameData010()
	{
		m_nSeed=0;
		idx256=-1;
		ar256=new int[256];
		ar256_10=new int[256];
		m_wSquare=0;
		m_hSquare=0;
		m_cntBomb=0;
		m_cntSweetArea =0;
		m_aaData=new int[20][40];
		maxFloor=11;
		m_aaaaData=new int[maxFloor][8][2][3];
		m_aaaaData0=new int[maxFloor][8][2][3];
		m_aa5Data=new int[4][5];
		m_nSimpleLevel=0;
		m_cntDiff=0;
		SetRandSeed(0);
	}

	public void SetRandSeed(int nSeed)
	{
		_SetRandSeed(nSeed, true);
	}

	public void _SetRandSeed(int nSeed, boolean bNew)
	{
		int a, b, c, x, v;

		if (bNew)
		{
			// gameSelect 0 fills each table with x shifted by the seed, so seed 5 gives ar256[0]=5
			// and ar256[251]=0; other games reverse the order and add levelSelect*1473.
			nSeed=Math.abs(nSeed);
			if(CGV.gameSelect==0)
			{
			for (x=0; x<256; x++)
			{
				ar256[x]=(x+nSeed)%256;
				ar256_10[x]=(x+nSeed)%256;
			}
			}
			else {
				nSeed+=CGV.levelSelect*1473;
				for (x=0; x<256; x++)
				{
					ar256[x]=(256-x+nSeed)%256;
					ar256_10[x]=(256-x+nSeed)%256;
				}
			}
		}

		if (bNew)
			m_nSeed=Math.abs(nSeed)%8388608;
		else
		{
			// A reseed from Rand ignores nSeed, steps the seed by one and reshuffles the current
			// tables instead of refilling them.
			m_nSeed++;
			m_nSeed%=8388608;
		}

		// shuffle both tables driven by the seed
		v=0;
		for (x=0; x<256; x++)
		{
			a=x+v; a+=(v%73);
			b=(v%13)+a;
			c=(v%2==0)?ar256[x]+m_nSeed+ 1:(ar256[x]+1)*m_nSeed;
			v=Math.abs(c+b); v%=256;
			a=ar256[x]; ar256[x]=ar256[v]; ar256[v]=a;

			a=x+v; a+=(v%93);
			b=(v%11)+a;
			c=(v%2==0)?ar256[x]+m_nSeed+ 2:(ar256[x]+2)*m_nSeed;
			v=Math.abs(c+b); v%=256;
			a=ar256_10[x]; ar256_10[x]=ar256_10[v]; ar256_10[v]=a;
		}
		// Makes the next Rand read position 0 of the new order.
		idx256=-1;
	}

	/**
	 * Returns a value in 0..nMax-1, so nMax must be positive. Below 256 one entry is used;
	 * otherwise two entries form the value, so entries 3 and 2 give 3+2*256=515 before the modulo.
	 */
	public int Rand(int nMax)
	{
		int nRet;
		// reseed from the tables once they are used up
		if (idx256==255)
			_SetRandSeed(ar256[255]+ar256_10[255]*256+ar256[254]*256*256, false);

		idx256++;
		if(nMax<256)
			nRet=(Math.abs(ar256[idx256]))%nMax;
		else nRet=(Math.abs(ar256[idx256])+Math.abs(ar256_10[idx256])*256)%nMax;
		return nRet;
	}

	/**
	 * First pass for line nLine from top-floor column xs. It returns false when no direction is
	 * left, or true when the eighth accepted pick is saved as the resume point. Clearing nLine and
	 * all later lines lets GetData retry from any line.
	 */
	public boolean _GetData0(int nLine, int xs)
	{
		int i,j,k,x0,y0,x=0,y,f=0,d=0,f0,cntGridOk;
		// clear this line and all later ones
		for (y=0; y<maxFloor; y++)
		{
			for (x=0; x<8; x++)
			{
				for (k=0; k<2; k++)
				{
					if (m_aaaaData0[y][x][k][2]>=nLine)
					{
						m_aaaaData0[y][x][k][0]=-1;
						m_aaaaData0[y][x][k][1]=-1;
						m_aaaaData0[y][x][k][2]=-1;
					}
				}
			}
		}

		// The start square is entered from above and leaves downward, so the walk begins on floor
		// 1 with entry side 0.
		m_aaaaData0[0][xs][0][0]=0;
		m_aaaaData0[0][xs][0][1]=2;
		m_aaaaData0[0][xs][0][2]=nLine;
		x0=xs; y0=1; f0=0; cntGridOk=0;
		int[] aDir = new int[4];
		while (true)
		{
			aDir = new int[4];
			// Slot 1 is used when slot 0 of this square already holds another line's crossing.
			k=(m_aaaaData0[y0][x0][0][0]>=0)?1:0;

			// pick an exit direction that leads to a free neighbour
			for (i=0; i<10; i++)
			{
				if (aDir[0]+aDir[1]+ aDir[2]+aDir[3]==4)
				{
					i=10; break;
				}

				// For example, when m_nSimpleLevel is 2 the line goes straight with chance 2/8, so
				// entry 1 gives exit 3.
				if (Rand(8)<m_nSimpleLevel)
				{
					if (f0>=2)
						f=f0-2;
					else
						f=f0+2;
				}
				else
					f=Rand(4);
				aDir[f]=1;
				if (f==f0)
				{
					if (f0>=2)
						f=f0-2;
					else
						f=f0+2;
				}

				if ((k==1 && m_aaaaData0[y0][x0][0][0]==f) ||
					 m_aaaaData0[y0][x0][0][1]==f )
					continue;

				// stay inside the board
				if (f==0 && y0-1<1 ||
					 f==1 && x0-1< 0 ||
					 f==2 && y0+1>=maxFloor ||
					 f==3 && x0+1>=8 )
					continue;

				switch (f)
				{
				// d is the side by which the neighbour is entered, which is opposite to f.
				case 0: x=x0; y=y0-1; d=2; break;
				case 1: x=x0-1; y=y0; d=3; break;
				case 2: x=x0; y=y0+1; d=0; break;
				default: x=x0+1; y=y0; d=1; break;
				}
				// the neighbour must still have room for this line
				if (m_aaaaData0[y][x][0][0]==d ||
					 m_aaaaData0[y][x][0][1]==d ||
					 m_aaaaData0[y][x][1][0]>=0)
					continue;
				// edge columns hold only one line
				if (x==0 && m_aaaaData0[y][x][0][0]>=0)
					continue;
				if (x==7 && m_aaaaData0[y][x][0][0]>=0)
					continue;
				break;
			}
			if (i>=10)
				break;

			cntGridOk++;
			// By the eighth accepted pick, seven squares below the start have been written. The
			// resume square itself is left for _GetData to write as its first step.
			if (cntGridOk>7)
			{
				// reject a resume point that collides with another line's
				for (j=0; j<4; j++)
				{
					if (j==nLine || m_aa5Data[j][0]<0 )
						continue;
					if (m_aa5Data[j][0]==x0 &&
						 m_aa5Data[j][1]==y0 &&
						 m_aa5Data[j][2]==k &&
						 (m_aa5Data[j][3]==f0 ||
						  m_aa5Data[j][4]==f0 ||
						  m_aa5Data[j][3]==f ||
						  m_aa5Data[j][4]==f ))
					{
						break;
					}
				}
				if (j<4)
					break;
				m_aa5Data[nLine][0]=x0;
				m_aa5Data[nLine][1]=y0;
				m_aa5Data[nLine][2]=k;
				m_aa5Data[nLine][3]=f0;
				m_aa5Data[nLine][4]=f;
				return true;
			}

			m_aaaaData0[y0][x0][k][0]=f0;
			m_aaaaData0[y0][x0][k][1]=f;
			m_aaaaData0[y0][x0][k][2]=nLine;
			f0=d; x0=x; y0=y;
		}
		return false;
	}

	/**
	 * Second pass for line nLine: it walks at most 99 steps from the resume point and returns true
	 * only if it reaches the bottom floor with enough turns.
	 */
	public boolean _GetData(int nLine)
	{
		int k,f,x0,x=0,y0,y,f0,d=0;
		// number of turns, starting from 2
		int diff=2;
		boolean z;

		// clear this line and later ones, except squares fixed by the first pass
		for (y=0; y<maxFloor; y++)
		{
			for (x=0; x<8; x++)
			{
				for (k=0; k<2; k++)
				{
					if (m_aaaaData0[y][x][k][0]<0 &&
						 m_aaaaData[y][x][k][2]>=nLine)
					{
						m_aaaaData[y][x][k][0]=-1;
						m_aaaaData[y][x][k][1]=-1;
						m_aaaaData[y][x][k][2]=-1;
					}
				}
			}
		}

		f=d=0;
		x0=m_aa5Data[nLine][0];
		y0=m_aa5Data[nLine][1];
		k=m_aa5Data[nLine][2];
		f0=m_aa5Data[nLine][3];

		int idx=0, cntGridOk=0;
		int arFdir[]= new int[4];
		while (++idx<100)
		{
			if (cntGridOk !=0)
			{
				arFdir[0]=arFdir[1]=arFdir[2]=arFdir[3]=0;

				// pick an exit direction that leads to a free neighbour
				int n;
				for (n =0;n<10;n++)
				 {
				    // The entry side is never picked, so once three sides have been tried none is
				    // left.
				    if(arFdir[0] + arFdir[1]+ arFdir[2]+arFdir[3] == 3 )
				    {
				        n=10;
				        break;
				    }

						// The result is unused, but the draw still advances Rand, so removing it
						// would change every later choice.
						if (Rand(8)<m_nSimpleLevel)
						{
						}

						// Once enough turns are made, straight steps are favoured. Rand(9) values
						// 5..8 become f0, which is flipped below to straight (4 in 9), 1..4 map to
						// 1,1,2,2, and 0 stays 0. When m_cntDiff is above 3, only 7..8 go straight
						// and 1..6 map to 1,1,2,2,3,3.
						if(m_cntDiff <=3 && diff >=m_cntDiff)
						{
							f=Rand(9);
							if(f>=5)f=f0;
							else if(f>=1)
							{
								f+=1;
								f/=2;
							}
						}

						else if(diff >=m_cntDiff)
						{
							f=Rand(9);
							if(f>=7)f=f0;
							else if(f>=1)
							{
								f+=1;
								f/=2;
							}
						}
						else f=Rand(4);

						// never leave through the entry side
						if (f==f0)
						{
							if (f0>=2)
								f=f0-2;
							else
								f=f0+2;
						}

						if(arFdir[f]==1)
				  continue;
						arFdir[f]=1;
						if ((k==1 && m_aaaaData[y0][x0][0][0]==f) ||
							 m_aaaaData[y0][x0][0][1]==f )
							continue;

						// stay inside the board
						if (f==0 && y0-1<1 ||
							 f==1 && x0-1< 0 ||
							 f==2 && y0+1>=maxFloor ||
							 f==3 && x0+1>=8 )
							continue;

						switch (f)
						{
						case 0: x=x0; y=y0-1; d=2; break;
						case 1: x=x0-1; y=y0; d=3; break;
						case 2: x=x0; y=y0+1; d=0; break;
						default: x=x0+1; y=y0; d=1; break;
						}
						// the neighbour must still have room for this line
						if (m_aaaaData[y][x][0][0]==d ||
							 m_aaaaData[y][x][0][1]==d ||
							 m_aaaaData[y][x][1][0]>=0)
							continue;
						// edge columns hold only one line
						if (x==0 && m_aaaaData[y][x][0][0]>=0)
							continue;
						if (x==7 && m_aaaaData[y][x][0][0]>=0)
							continue;
						break;

				}
				if(n>=10)
				return false;
			}
			else
			{
				// first step continues from the stored resume point
				f=m_aa5Data[nLine][4];

				// Fails if this slot was taken since the first pass or if the stored exit now
				// clashes with slot 0.
				if (m_aaaaData[y0][x0][k][0]>=0 ||
					 (k==1 && m_aaaaData[y0][x0][0][0]==f ||
					  m_aaaaData[y0][x0][0][1]==f))
					return false;

				switch (f)
				{
				case 0: x=x0; y=y0-1; d=2; break;
				case 1: x=x0-1; y=y0; d=3; break;
				case 2: x=x0; y=y0+1; d=0; break;
				default: x=x0+1; y=y0; d=1; break;
				}
				if (m_aaaaData[y][x][0][0]==d ||
					 m_aaaaData[y][x][0][1]==d ||
					 m_aaaaData[y][x][1][0]>=0)
					return false;
				if (x==0 && m_aaaaData[y][x][0][0]>=0)
					return false;
				if (x==7 && m_aaaaData[y][x][0][0]>=0)
					return false;
			}
			cntGridOk++;
			// An exit that is not opposite the entry counts as a turn, so entry 0 with exit 1
			// gives |1-0|=1 and counts.
			if (Math.abs(f-f0) != 2)
				diff++;

			m_aaaaData[y0][x0][k][0]=f0;
			m_aaaaData[y0][x0][k][1]=f;
			m_aaaaData[y0][x0][k][2]=nLine;
			f0=d;
			x0=x;
			y0=y;
			k=(m_aaaaData[y0][x0][0][0]>=0)?1:0;
			// reached the bottom floor
			if (y0==maxFloor-1)
			{
				// The end square is fixed as top-to-bottom in slot 0, like the start square.
				m_aaaaData[y0][x0][0][0]=0;
				m_aaaaData[y0][x0][0][1]=2;
				m_aaaaData[y0][x0][k][2]=nLine;
				z=diff>=m_cntDiff;
				return z;
			}
		}
		return false;
	}

	/**
	 * Places lines for the top-floor columns nLine1..nLine4, where a negative column leaves that
	 * line out, and each line needs about cntDiff turns.
	 */
	public void GetData(int cntDiff,int nLine1, int nLine2, int nLine3, int nLine4)
	{

		int x, y, k;
		for (x=0; x<8; x++)
		{
			for (k=0; k<2; k++)
			{
				m_aaaaData[0][x][k][0]=-1; m_aaaaData[0][x][k][1]=-1; m_aaaaData[0][x][k][2]=-1;
				m_aaaaData0[0][x][k][0]=-1; m_aaaaData0[0][x][k][1]=-1; m_aaaaData0[0][x][k][2]=-1;
			}
		}

		int i,j,nLd=0,len,nfFlag,automake,cntFail;
		int i4xy[]=new int[4];
		m_cntDiff=cntDiff;
		i4xy[0]=nLine1;
		i4xy[1]=nLine2;
		i4xy[2]=nLine3;
		i4xy[3]=nLine4;
		for (i=len=0; i<4; i++) if (i4xy[i]>=0) len++;

		m_nSimpleLevel=0; nLd=1; nfFlag=0; automake=0;
		// repeat until a free square is left on the middle floors
		while (nfFlag==0 || nLd!=0 )
		{
			nfFlag=0; nLd=0;
			while (true)
			{
				automake++;
				// ease the required difficulty every fifth attempt
				if(automake%5==0)
				  m_cntDiff--;
				cntFail=0;

				for (i=j=0; i<4; i++)
				{
					for (j=0; j<5; j++)
						m_aa5Data[i][j]=-1;
				}

				// first pass: start of each line
				if (len>0)
				{
					for (i=0; i<4; i++)
					{
						if (i4xy[i]<0) continue;
						for (j=0; j<10 && !_GetData0(i, i4xy[i]); j++);
						if (j>=10)
						{
							i=-1;
							if (m_nSimpleLevel<4) m_nSimpleLevel++;
						}
						else if (m_nSimpleLevel>0) m_nSimpleLevel--;
					}
				}

				// copy the first pass into m_aaaaData
				for (y=0; y<maxFloor; y++)
				{
					for (x=0; x<8; x++)
					{
						for (k=0; k<2; k++)
						{
							if (m_aaaaData0[y][x][k][0]>=0)
							{
								m_aaaaData[y][x][k][0]=m_aaaaData0[y][x][k][0];
								m_aaaaData[y][x][k][1]=m_aaaaData0[y][x][k][1];
								m_aaaaData[y][x][k][2]=m_aaaaData0[y][x][k][2];
							}
						}
					}
				}

				// second pass: finish each line down to the bottom floor
				if (len>0)
				{
					for (i=0; i<4; i++)
					{
						if (i4xy[i]<0) continue;
						for (j=0; j<10 && !_GetData(i); j++)
						;
						if (j>=10)
						{
							// A failing first line sends the whole attempt round the retry loop.
							// Otherwise i-=2 plus the loop's i++ redoes the previous line, whose
							// clearing also removes this one.
							if (i==0) break;
							// retry from the previous line
							i-=2;
							if (++cntFail>=10)
								break;
							if (m_nSimpleLevel<4) m_nSimpleLevel++;
						}
						else if (m_nSimpleLevel> 0) m_nSimpleLevel--;
					}
				}
				// i reaches 4 only when no line failed.
				if (i>=4)
					break;
			}

			for (y=1; y<maxFloor-1; y++)
			{
				for (x=0; x<8; x++)
				{
					if (m_aaaaData[y][x][0][0]<0)
					{
						nfFlag=1;
						// The break only leaves the x loop, so setting y also ends the y loop.
						y=maxFloor-1;
						break;
					}
				}
			}
		}
	}

}
