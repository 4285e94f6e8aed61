/*
 * Builds a random rotate-and-drop puzzle on an 8×8 grid and the sequence of turns that clears it.
 * GetData keeps calling _GetData until it succeeds. _GetData fills the board, settles it with Down
 * and Dis, then tries random turns with _Turn and _Down while aaZero tracks where each piece
 * started. Near the end, the starting squares of the last 3–5 pieces are recoloured to 5, and the
 * steps are replayed with Turn and Down to check them. On success, aaData holds the start board,
 * aStep holds the turns and cFinal holds their count.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData035 extends CGameRand {
	int MX=8;
	int MY=8;
	/**
	 * Cell values: -2 outside the play area, -1 empty, 0–4 colours, 5 for the recoloured final
	 * pieces.
	 */
	int[][] aaData=new int[MY][MX];
	int[][] aaItem=new int[100][3];
	int wFinal,hFinal;
	int cFinal=0;
	int[][] aaPoint=new int[100][3];
	int cntPoint=0;
	int[] a3={0,1,2};
	/**
	 * Turns of the solution in order, where 0 and 1 are quarter turns and 2 is a half turn.
	 */
	int[] aStep=new int[40];
	/**
	 * For each piece, its start index x+MX*y, so later positions map back to aaData00.
	 */
	int[][] aaZero=new int[MY][MX];
	/**
	 * Start board of the puzzle, copied back into aaData when generation succeeds.
	 */
	int[][] aaData00=new int[MY][MX];
	int[][] aaData0=new int[MY][MX];
	int[][] aaZero0=new int[MY][MX];
	int[] aDisNum=new int[MX*MY];
	int cntDis=0;
	int[][] aaDis=new int[MY][MX];
	public CGameData035(){
	}

	/**
	 * Fills outside cells with -2 before every attempt so that leftovers from a failed one are
	 * cleared.
	 */
	public void GetData(int w,int h,int c,int move){
		if(w>MX)w=MX;
		if(h>MY)h=MY;
		int me=w/2+1;
		int mh=h/2+1;
		int max_color=5;
		int cnt0=0;
		do{
			cnt0++;
			if(cnt0%100==0){
				max_color--;
			}
			if(w<me)w=me;
			if(h<mh)h=mh;
			if(max_color<3)max_color=3;
			wFinal=w;
			hFinal=h;
			cFinal=c;
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=-2;
				}
			}
		}while(!_GetData(w,h,c,move));
	}

	public boolean _GetData(int w,int h,int c,int move){
		cFinal=0;
		for(int y=0;y<h;y++){
			for(int x=0;x<w;x++){
				// Comparing Rand(MX*MY) with c sets how densely cells get filled.
				if(Rand(MX*MY)>=c){
					aaData[y][x]=-1;//zero
				}else{
					aaData[y][x]=Rand(5);
				}
			}
		}
		int cnt=0;
		int zero;
		int i,j,k;
		// Drops and clears until nothing matches, so the start board has no group already
		// clearing.
		while(true){
			Down();
			zero=Dis();
			if(zero==0)break;
			cnt+=zero;
		}
		zero=0;
		cFinal=0;
		for(int y=0;y<w;y++){
			for(int x=0;x<h;x++){
				aaData00[y][x]=aaData[y][x];
				if(aaData[y][x]>=0){
					aaZero[y][x]=x+MX*y;	//aaZero[permutation position]=position;
					zero++;
				}else{
					aaZero[y][x]=-1;
				}
			}
		}
		// Rejects boards where settling left fewer than c/2 pieces.
		if(zero<c/2)return false;
		cnt=zero;
		int cnt0=zero;

		int TurnFrom=-1;
		int cntNoDisappear=0;
		while(true){
			CGV.RandArray(a3,3,this);

			for(i=0;i<3;i++){
				// A half turn straight after a half turn would undo it.
				if(TurnFrom==2 && a3[i]==2)continue;
				_Turn(a3[i]);
				j=_Down();
				if(j!=0)break;

				// nothing fell: undo the turn
				if(a3[i]==2){
					// A half turn is its own inverse, and turns 0 and 1 undo each other.
					_Turn(2);
				}else{
					_Turn(a3[i]==1 ? 0 : 1);
				}
			}
			if(i<3){
				TurnFrom=a3[i];
				aStep[cFinal++]=a3[i];
				// A failed attempt makes GetData retry with a fresh board.
				if(cFinal>=30)return false;
			}else if(i>=3)return false;

			while(true){
				zero=Dis();
				if(zero==0){
					cntNoDisappear++;
				}else{
					cntNoDisappear=0;
				}
				cnt-=zero;
				if(zero==0 || _Down()<=0)break;
			}
			// Five turns in a row with no clear count as a dead end.
			if(cntNoDisappear>=5)return false;
			if(cnt==0){
				if(cFinal<10)return false;
				break;
			}
			// One or two pieces can never form a group of three, so the board cannot be cleared.
			if(cnt<3)return false;
			if(cnt>=6 || cFinal<move){
				continue;
			}

			//3 to 5 pieces left

			for(int y=0;y<w;y++){
				for(int x=0;x<h;x++){
					if(aaData[y][x]>=0){
						// Recolours the start squares of the 3–5 remaining pieces to 5 so that
						// they become one colour and can clear together.
						aaData00[aaZero[y][x]/MX][aaZero[y][x]%MX]=5;
					}
				}
			}
			aStep[cFinal++]=Rand(2);
			for(int y=0;y<w;y++){
				for(int x=0;x<h;x++){
					aaData[y][x]=aaData00[y][x];
				}
			}
			cnt=cnt0;
			// Replays every step from the start board and cuts cFinal at the turn where the last
			// piece clears.
			for(k=0;k<cFinal;k++){
				Turn(aStep[k]);
				c++;
				while(true){
					zero=Dis();
					if(zero==0){
						cntNoDisappear++;
					}else{
						cntNoDisappear=0;
					}
					cnt-=zero;
					if(cnt==0 || Down()<=0)break;
				}
				if(cnt==0){
					cFinal=k+1;
					break;
				}
			}
			if(cnt>0)return false;
			// If the second-to-last step was a half turn, tries a random quarter turn there
			// instead and keeps it if it clears the board one step sooner.
			if(cFinal>1&&aStep[cFinal-2]==2){
				for(int y=0;y<w;y++){
				for(int x=0;x<h;x++){
					aaData[y][x]=aaData00[y][x];
				}
				}
				cnt=cnt0;
				int t=Rand(2);
				for(k=0;k<cFinal-1;k++){
					if(k==cFinal-2){
						Turn(t);
					}else{
						Turn(aStep[k]);
					}
					c++;
					while(true){
						zero=Dis();
						if(zero==0){
							cntNoDisappear++;
						}else{
							cntNoDisappear=0;
						}
						cnt-=zero;
						if(cnt==0 || Down()<=0)break;
					}
					if(cnt==0){
						if(k==cFinal-2){
							aStep[k]=t;
						}
						cFinal=k+1;
						break;
					}
				}
			}
			break;
		}
		// The solution length must lie between move and move+3.
		if(cFinal<move || move+3<cFinal){
			return false;
		}

		for(int y=0;y<w;y++){
			for(int x=0;x<h;x++){
				aaData[y][x]=aaData00[y][x];
			}
		}
		return true;
	}

	/**
	 * Rotates aaData and aaZero together inside the wFinal×hFinal area, copying through aaData0
	 * and aaZero0: 0 turns clockwise, 1 counterclockwise, and anything else turns it by half.
	 */
	public void _Turn(int n){
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				aaData0[y][x]=aaData[y][x];
				aaZero0[y][x]=aaZero[y][x];
			}
		}
		if(n==0){
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[hFinal-1-x][y];
					aaZero[y][x]=aaZero0[hFinal-1-x][y];
				}
			}
		}else if(n==1){
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[x][wFinal-1-y];
					aaZero[y][x]=aaZero0[x][wFinal-1-y];
				}
			}
		}else{
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[hFinal-1-y][wFinal-1-x];
					aaZero[y][x]=aaZero0[hFinal-1-y][wFinal-1-x];
				}
			}
		}
	}
	/**
	 * Same rotation as _Turn, but without tracking start positions, for replaying from aaData00.
	 */
	public void Turn(int n){
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				aaData0[y][x]=aaData[y][x];
			}
		}
		if(n==0){
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[hFinal-1-x][y];
				}
			}
		}else if(n==1){
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[x][wFinal-1-y];
				}
			}
		}else{
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					aaData[y][x]=aaData0[hFinal-1-y][wFinal-1-x];
				}
			}
		}
	}
	/**
	 * Gravity: scanning from the bottom, each negative cell pulls down the nearest piece above it
	 * and leaves -1 behind. Returns the longest fall, so 0 means nothing moved.
	 */
	public int Down(){
		int r=0;
		for(int y=MY-1;y>=0;y--){
			for(int x=0;x<MX;x++){
				if(aaData[y][x]<0){
					for(int yy=y-1;yy>=0;yy--){
						if(aaData[yy][x]>=0){
							aaData[y][x]=aaData[yy][x];
							aaData[yy][x]=-1;
							if(r<y-yy)r=y-yy;
							break;
						}
					}
				}
			}
		}
		return r;
	}
	/**
	 * Same as Down, but aaZero moves with each piece.
	 */
	public int _Down(){
		int r=0;
		for(int y=MY-1;y>=0;y--){
			for(int x=0;x<MX;x++){
				if(aaData[y][x]<0){
					for(int yy=y-1;yy>=0;yy--){
						if(aaData[yy][x]>=0){
							aaZero[y][x]=aaZero[yy][x];
							aaData[y][x]=aaData[yy][x];
							aaData[yy][x]=-1;
							aaZero[yy][x]=-1;
							if(r<y-yy)r=y-yy;
							break;
						}
					}
				}
			}
		}
		return r;
	}
	/**
	 * Gives each piece its own label, then repeatedly copies the smaller label onto a same-colour
	 * neighbour until nothing changes. Labels only go down, so aDisNum of a group's smallest label
	 * ends equal to the group's size. For example, a row of three with labels 5, 6 and 7 becomes
	 * 5, 5, 5 with a count of 3, and is cleared. Returns how many cells were set to -1.
	 */
	public int Dis(){
		int r=0;
		cntDis=0;
		Arrays.fill(aDisNum,0);
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				if(aaData[y][x]<0){
					aaDis[y][x]=-1;
				}else{
					aaDis[y][x]=cntDis;
					aDisNum[cntDis]=1;
					cntDis++;
				}
			}
		}
		boolean fDis=true;
		while(fDis){
			fDis=false;
			for(int y=0;y<MY;y++){
				for(int x=0;x<MX;x++){
					if(aaData[y][x]<0)continue;

					int xx=x,yy=y;

					if(x>0 && aaData[y][x-1]>=0 && aaData[y][x-1]==aaData[y][x] && aaDis[y][x-1]>aaDis[y][x]){
						xx--;
					}else if(y>0 && aaData[y-1][x]>=0 && aaData[y-1][x]==aaData[y][x] && aaDis[y-1][x]>aaDis[y][x]){
						yy--;
					}else if(x<wFinal-1 && aaData[y][x+1]>=0 && aaData[y][x+1]==aaData[y][x] && aaDis[y][x+1]>aaDis[y][x]){
						xx++;
					}else if(y<hFinal-1 && aaData[y+1][x]>=0 && aaData[y+1][x]==aaData[y][x] && aaDis[y+1][x]>aaDis[y][x]){
						yy++;
					}else{
						continue;
					}
					if(x==xx && y==yy)continue;
					aaDis[yy][xx]=aaDis[y][x];
					aDisNum[aaDis[yy][xx]]++;
					fDis=true;
				}
			}
		}
		for(int y=0;y<MY;y++){
			for(int x=0;x<MX;x++){
				if(aaDis[y][x]>=0 && aDisNum[aaDis[y][x]]>=3){
					r++;
					aaData[y][x]=-1;
				}
			}
		}
		return r;
	}
}
