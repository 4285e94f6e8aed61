/*
 * Builds a random 9x9 board of empty cells (-1), pieces (0) and fixed blocks (8), then simulates a
 * run of board rotations, each followed by a settle step that drops pieces out through empty cells
 * of the bottom row. GetData retries _GetData until it succeeds. _GetData stores each piece's
 * starting index in aaZero and carries it through _Turn and _Down, so the pieces still on the
 * board after the run can be marked 1 on the saved starting board aaData3, which then becomes
 * aaData. Turn and Down change only aaData, while _Turn and _Down move aaZero along with it.
 * cntDownDis is written by both settle methods and read afterwards.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData046 extends CGameRand {
    /**
     * MX and MY must stay equal, because the rotations use a column index as a row index.
     */
    int MX=9;
    int MY=9;
    /**
     * After generation, 1 marks a piece that is never removed by the recorded rotations.
     */
    int [][]aaData=new int[MY][MX];
    int[][] aaData3=new int[MY][MX];
    
    int [][]aaItem=new int[100][3];
    int cFinal=0;
    
    /**
     * Per-mode budget of rotations, filled at the end of _GetData from the recorded steps.
     */
    int []aCntTurn=new int[3];
    int []a3={0,1,2};
    /**
     * Rotation mode chosen at each simulated move, so move must not exceed 40.
     */
    int []aStep=new int[40];

    /**
     * aaZero first holds flood-fill marks, then each piece's starting index y*MX+x; the 00 and 0
     * copies are snapshots for rollback and for rotating.
     */
    int [][]aaZero=new int[MY][MX];
    int [][]aaZero00=new int[MY][MX];
    int [][]aaData00=new int[MY][MX];
    int [][]aaData0=new int[MY][MX];
    int [][]aaZero0=new int[MY][MX];
    /**
     * Number of pieces removed through the bottom row by the last Down or _Down call.
     */
    int cntDownDis=0;

    public void GetData(int w,int h,int c,int move){
        if(w>MX) w=MX;
        if(h>MY) h=MY;
        // Lower limits for the retry loop, e.g. c=10 gives c0=6, so after 50 failures c drops to 9
        // and it never goes below 6.
        int w0=w/2+1;
        int h0=h/2+1;
        int c0=c/2+1;
        int cntTry=0;
        do{
            cntTry++;
            if(cntTry%50==0){
                c--;
            }
             
            if(w<w0) w=w0;
            if(h<h0) h=h0;
            if(c<c0) c=c0;
            cFinal=c;
        } while (_GetData(w,h,c,move)==false);
    }
    public void CopyData(int [][] aa,int [][] bb){
        int y,x;
        for(y=0;y<MY;y++){
            for(x=0;x<MX;x++){
                aa[y][x]=bb[y][x];
            }
        }
    }
    /**
     * Makes up to 10 attempts, returning false if none passes or if one rotation mode is used too
     * often.
     */
    public boolean _GetData(int w,int h,int c,int move) {
        cFinal=0;
        boolean isReNew;
        int t1,y,x,m,m0,m1;
        boolean isFind;

        t1=0;
        while(true){
            isReNew=false;
            if(t1>=10) return false;
            int cntLast=0;
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    // The outer ring is -1 (a hole pieces fall out of) or 0 (a floor); its side
                    // rows only matter after a rotation brings them to the bottom.
                    if ((y==0) || (y==MY-1) || (x==0) || (x==MX-1)){
                        aaData[y][x]=-1+Rand(2);
                    } else {
                        if((x==1) || (y==1) ){
                            aaData[y][x]=-1+Rand(6);
                            if(aaData[y][x]>=0) { aaData[y][x]=0; cntLast++; }
                        } else
                        if (Rand(7)==0) {
                            aaData[y][x]=8;
                            if(y==1) aaData[y-1][x]=0;
                            if(x==1) aaData[y][x-1]=0;
                            if(y==MY-2) aaData[y+1][x]=0;
                            if(x==MX-2) aaData[y][x+1]=0;
                        } else {
                            aaData[y][x]=-1+Rand(6);
                            if(aaData[y][x]>=0) { aaData[y][x]=0; cntLast++; }
                        }
                    }
                }
            }
            this.Down();
            // cntLast counts only inner pieces, less those the first settle already dropped out.
            cntLast-=cntDownDis;
            if(cntLast<c) { t1++; continue; }

            for(y=0;y<MY;y++){
               for(x=0;x<MX;x++){
                   if ((y==0) || (y==MY-1) || (x==0) || (x==MX-1)){
                       aaZero[y][x]=3;
                   } else {
                       if (aaData[y][x]==8) aaZero[y][x]=3; else aaZero[y][x]=0;
                   }
               }
            }
            // flood fill from (1,1) to check that every inner cell is reachable
            aaZero[1][1]=1;
            isFind=true;
            while (isFind){
                isFind=false;
                for(y=1;y<MY-1;y++){
                    for(x=1;x<MX-1;x++){
                        // 1 marks a cell waiting to spread and 2 a cell already spread; the pass
                        // repeats until a whole sweep adds nothing.
                        if(aaZero[y][x]==1){
                            aaZero[y][x]=2;
                            if((x>1)&&(aaZero[y][x-1]==0) && (aaData[y][x-1]!=8)){  aaZero[y][x-1]=1; isFind=true; }
                            if((y>1)&&(aaZero[y-1][x]==0) && (aaData[y-1][x]!=8)){  aaZero[y-1][x]=1; isFind=true; }
                            if((x<(MX-2))&&(aaZero[y][x+1]==0) && (aaData[y][x+1]!=8)){  aaZero[y][x+1]=1; isFind=true; }
                            if((y<(MY-2))&&(aaZero[y+1][x]==0) && (aaData[y+1][x]!=8)){  aaZero[y+1][x]=1; isFind=true; }
                        }
                    }
                }
            }

            // Any inner cell still 0 is cut off by blocks, so the attempt is discarded.
            for(y=1;y<MY-1;y++){
                for(x=1;x<MX-1;x++){
                    if (aaZero[y][x]==0) {
                        isReNew=true;
                        // Only isReNew matters here; the break and y=h just shorten the scan.
                        y=h;
                        break;
                    }
                }
            }

            if(isReNew) { t1++; continue; }

            // remember the original position of every piece
            for(y=1;y<MY-1;y++){
                for(x=1;x<MX-1;x++){
                    if ((aaData[y][x]<0) || (aaData[y][x]==8)){
                        aaZero[y][x]=-1;
                    } else {
                        aaZero[y][x]=y*MX+x;
                    }
                    aaZero00[y][x]=aaZero[y][x];
                }
            }
            CopyData(aaData3,aaData);
            CopyData(aaData00,aaData);
            // a3 holds the order in which the three rotation modes are tried on each move.
            CGV.SetArray(a3,3,0);
            for(m0=0;m0<move;m0++){
                CGV.RandArray(a3,3,this);
                for(m=0;m<3;m++){
                    _Turn(a3[m]);
                    m1=_Down();
                    // A rotation that moves nothing or removes no piece is undone from the
                    // snapshots and the next mode is tried.
                    if((m1==0)||(cntDownDis==0)){
                        CopyData(aaData,aaData00);
                        CopyData(aaZero,aaZero00);
                    } else {
                        cntLast-=cntDownDis;
                        break;
                    }
                }
                // When all three modes fail on one move, the attempt is discarded.
                if(m>=3){ isReNew=true; break; }
                aStep[m0]=a3[m];
                CopyData(aaData00,aaData);
                CopyData(aaZero00,aaZero);
            }
            // Accepts only if some pieces remain but few enough, e.g. move=6 allows 1 to 4
            // remaining pieces.
            if((cntLast<=(move*2/3))&&(cntLast!=0)){
                for(y=1;y<MY-1;y++){
                    for(x=1;x<MX-1;x++){
                        if ((aaData[y][x]>=0) && (aaData[y][x]!=8)){
                            // Marks each remaining piece at its starting cell on the saved board.
                            aaData3[(aaZero[y][x])/MX][(aaZero[y][x])%MX]=1;
                        }
                    }
                }
            } else {
                isReNew=true;
            }
            if(!isReNew) break;
            t1++;
        }
        // cFinal now holds the number of recorded moves rather than the piece count.
        cFinal=move;
        
        CopyData(aaData,aaData3);
        Arrays.fill(aCntTurn,0);
        for(m=0;m<cFinal;m++) aCntTurn[aStep[m]]++;
        for(m=0;m<3;m++){
            // For example, move=6 rejects a result in which one mode was used 4 times.
            if(aCntTurn[m]>(move/2)) return false;
            // Every mode ends with a budget of at least 1, and some get one more than they used.
            if((aCntTurn[m]==0) || (Rand(2)==0)) aCntTurn[m]++;
        }
        return true;
    }
    /**
     * Rotates aaData and aaZero together, using aaData0 and aaZero0 as scratch copies.
     */
    public void _Turn(int mode){
        int x,y;
        for(y=0;y<MY;y++){
            for(x=0;x<MX;x++){
                aaData0[y][x]=aaData[y][x];
                aaZero0[y][x]=aaZero[y][x];
            }
        }
        // Mode 0 turns clockwise: old cell (0,0) lands at row 0, column MX-1.
        if(mode==0){
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[(MY-1)-x][y];
                    aaZero[y][x]=aaZero0[(MY-1)-x][y];
                }
            }
        } else if(mode==1){
            // Mode 1 turns counterclockwise: old cell (0,0) lands at row MY-1, column 0; any other
            // mode turns the board 180 degrees.
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[x][(MX-1)-y];
                    aaZero[y][x]=aaZero0[x][(MX-1)-y];
                }
            }
        } else {
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[(MY-1)-y][(MX-1)-x];
                    aaZero[y][x]=aaZero0[(MY-1)-y][(MX-1)-x];
                }
            }
        }
    }
    /**
     * Same rotations as _Turn, but aaZero is left unchanged.
     */
    public void Turn(int mode){
        int x,y;
        for(y=0;y<MY;y++){
            for(x=0;x<MX;x++){
                aaData0[y][x]=aaData[y][x]; 
            }
        }
        if(mode==0){
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[(MY-1)-x][y];
                }
            }
        } else if(mode==1){
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[x][(MX-1)-y];
                }
            }
        } else {
            for(y=0;y<MY;y++){
                for(x=0;x<MX;x++){
                    aaData[y][x]=aaData0[(MY-1)-y][(MX-1)-x];
                }
            }
        }
    }
    /**
     * Settles pieces downward, scanning bottom-up so each filled gap can be reused by the cell
     * above, and returns the longest fall distance.
     */
    public int Down(){
        int y,x,m;
        int r=0;
        cntDownDis=0;
        for(y=MY-1;y>=1;y--){
            for(x=1;x<MX-1;x++){
                if(aaData[y][x]<0){
                    // An empty bottom-ring cell removes every piece above it in that column up to
                    // the first block.
                    if(y==MY-1){
                        for(m=y-1;m>=1;m--){
                            if ((aaData[m][x]==8)) break;
                            if(aaData[m][x]>=0){
                                cntDownDis++;
                                aaData[y][x]=-1;
                                aaData[m][x]=-1;
                                if(r<(y-m)){
                                    r=y-m;
                                }
                            }
                        }
                    } else {
                        // Otherwise the nearest piece above, not past a block, drops into the gap.
                        for(m=y-1;m>=1;m--){
                            if ((aaData[m][x]==8)) break;
                            if(aaData[m][x]>=0){
                                aaData[y][x]=aaData[m][x];
                                aaData[m][x]=-1;
                                if(r<(y-m)){
                                    r=y-m;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return r;
    }
    /**
     * Same settling as Down, but each piece's aaZero index moves with it and is cleared when the
     * piece leaves or is removed.
     */
    public int _Down(){
        int y,x,m;
        cntDownDis=0;
        int r=0;
        for(y=MY-1;y>=1;y--){
            for(x=1;x<MX-1;x++){
                if(aaData[y][x]<0){
                    if(y==MY-1){
                        for(m=y-1;m>=1;m--){
                            if ((aaData[m][x]==8)) break;
                            if(aaData[m][x]>=0){
                                cntDownDis++;
                                aaData[y][x]=-1;
                                aaData[m][x]=-1;
                                aaZero[m][x]=-1;
                                if(r<(y-m)){
                                    r=y-m;
                                }
                            }
                        }
                    } else {
                        for(m=y-1;m>=1;m--){
                            if ((aaData[m][x]==8)) break;
                            if(aaData[m][x]>=0){
                                aaZero[y][x]=aaZero[m][x];
                                aaData[y][x]=aaData[m][x];
                                aaData[m][x]=-1;
                                aaZero[m][x]=-1;
                                if(r<(y-m)){
                                    r=y-m;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return r;
    }
}
