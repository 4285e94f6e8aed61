/*
 * Generates a sliding-box puzzle. GetData clamps the requested width, height and box count, then
 * calls _GetData until one attempt succeeds. Each attempt scatters randomly shaped boxes until
 * they form one touching group, then plays random pushes in from the board edges through Move,
 * recording each push and a snapshot of the box table. An attempt is kept only if enough pushes
 * moved several boxes, every box left its start, every box still touches another, and no other
 * tried order of the recorded pushes reaches a matching end layout. On success aaEnd holds the end
 * layout, and aaData and aaBox are reset to the start layout.
 */
package com.BraveTor;

import java.util.Arrays;

public class CGameData037 extends CGameRand {

    /**
     * Largest width, height and box count; the arrays below are sized from them, so requests are
     * clamped to these values.
     */
    int MX=6;
    int MY=8;
    int MC=8;
    /**
     * Entry spots already used by a push, with a one-cell border: rows 0 and hFinal+1 stand for
     * the top and bottom edges, columns 0 and wFinal+1 for the left and right edges.
     */
    boolean [][] aaIsUsed=new boolean [MY+2][MX+2];
    /**
     * Working board: -2 outside the play area after GetData, -1 empty, otherwise a cell code as
     * written by SetData.
     */
    int[][] aaData=new int [MY][MX];
    /**
     * Start layout rebuilt from snapshot 0, copied back into aaData before each replay.
     */
    int[][] aaData0=new int [MY][MX];
    /**
     * Board after the last recorded push; replays are compared against it.
     */
    int[][] aaEnd=new int [MY][MX];
    // per box: [0] shape, [1..2] previous position, [3..4] position, [5] moved in this push, [6] connected, [8] left its start
    int[][] aaBox=new int [MC][9];

    int cntMove=0;
    /**
     * Recorded pushes as entry x, entry y and direction f; cntMove counts them.
     */
    int[][] aaMove=new int [100][3];
    /**
     * Box-table snapshots (fields 0 to 4): index 0 before any push, index k after the k-th
     * recorded push.
     */
    int[][][] aaaSave=new int [100][MC][5];
    /**
     * Per cell and box, how many snapshots had that box over the cell; index c later holds how
     * many boxes ever covered the cell.
     */
    int[][][] aaaCross=new int [MY][MX][MC+1];
    int[] aTry=new int [MX];
    /**
     * Size and box count of the current attempt; isOk and Move read these instead of their
     * arguments.
     */
    int wFinal;
    int hFinal;
    int cFinal;
    /**
     * Shapes as width and height; the shape index is the low digit of a cell code, so at most ten
     * shapes fit.
     */
    int[][] aaType={{1,1},{2,1},{1,2},{2,2},{3,1},{1,3}};
    /**
     * Replay order: arc[i] is the index of the recorded push played i-th.
     */
    int[] arc=new int [MC];
    /**
     * Distance from the entry edge to the first occupied cell found by the last Move, or hFinal
     * when the line was empty.
     */
    int _numPush;
    /**
     * Move's pre-push copies of board and table, used both to find which box sat on a cell and to
     * undo a failed push.
     */
    int[][] aaData2=new int [MY][MX];
    int[][] aaBox2=new int [MC][5];
    /**
     * Per cell, the direction a pushed box is moving into it, or -1.
     */
    int[][] aaIsMove=new int [MY][MX];

    /**
     * Clamps the request, derives the push count m and retries until _GetData succeeds. Example:
     * c=3 gives m=4, c=5 gives m=5, c=8 gives m=6.
     */
    public void GetData(int w, int h, int c)
    {
        int m=6;

        if(w>MX){w=MX;}
        if(h>MY){h=MY;}
        if(c>MC){c=MC;}

        int w0=w/2+1;
        int h0=h/2+1;
        int c0=c/2+1;
        int cntTry=0;

        if(c<=6){m=c;}
        if(m<4){m=4;}

        // Fill the whole maximum-size boards with -2; _GetData rewrites only the w by h area, so
        // cells outside it stay -2.
        for(int y=0;y<MY;y++){for(int x=0;x<MX;x++){aaData[y][x]=-2;aaEnd[y][x]=-2;}}

        do{
            cntTry++;
            if(cntTry%100==0)
            {
                int n=cntTry/100;
                if(n%3==1){}
                else if(n%3==2){}
            }

            if(w<w0){w=w0;}
            if(h<h0){h=h0;}
            if(c<c0){c=c0;}

            wFinal=w;
            hFinal=h;
            cFinal=c;
        }while(_GetData(w,h,c,m)==false);
    }

    /**
     * Reports whether shape n anchored at top-left (x,y) stays inside wFinal by hFinal and covers
     * only negative cells; x and y must not be negative.
     */
    public boolean isOk(int x, int y, int n)
    {
        int xe=aaType[n][0];
        int ye=aaType[n][1];

        for(int y2=0;y2<ye;y2++)
        {
            for(int x2=0;x2<xe;x2++)
            {
                if(y+y2>=hFinal){return false;}
                if(x+x2>=wFinal){return false;}

                if(aaData[y+y2][x+x2]>=0){return false;}
            }
        }
        return true;
    }

    public void SetData(int x, int y, int n, int c)
    {
        SetData(x, y, n, c, aaData);
    }

    /**
     * Stamps box c with shape n at anchor (x,y) into aa without bounds checks and records the
     * shape. Example: box 3, shape 3 (2 by 2) at (1,2) writes 3003, 3013, 3103 and 3113, the last
     * at cell (2,3).
     */
    public void SetData(int x, int y, int n, int c, int[][] aa)
    {
        int xe=aaType[n][0];
        int ye=aaType[n][1];

        // cell code: box*1000 + row offset*100 + column offset*10 + shape
        for(int y2=0;y2<ye;y2++)
        {
            for(int x2=0;x2<xe;x2++)
            {
                aa[y+y2][x+x2]=x2*10+n+y2*100+c*1000;
            }
        }

        aaBox[c][0]=n;
    }

    public void DisData(int x, int y)
    {
        DisData(x, y, aaData);
    }

    /**
     * Removes the whole box covering (x,y) by decoding its cell code back to the anchor; aa[y][x]
     * must hold a box code. Example: 3113 at (2,3) gives box 3, offsets 1 and 1, anchor (1,2),
     * shape 3. The shape in aaBox is cleared even when aa is not aaData.
     */
    public void DisData(int x, int y, int[][] aa)
    {
        int c=aa[y][x]/1000;
        int n=aa[y][x]%1000;
        int i=y-n/100;
        int i1=x-(n%100)/10;

        n=n%10;

        int xe=aaType[n][0];
        int ye=aaType[n][1];

        for(int y2=0;y2<ye;y2++)
        {
            for(int x2=0;x2<xe;x2++)
            {
                aa[i+y2][i1+x2]=-1;
            }
        }

        aaBox[c][0]=-1;
    }

    /**
     * One generation attempt; false from any check makes GetData retry.
     */
    public boolean _GetData(int w, int h, int c, int maxMove)
    {
        int totalArea = 0;
        int f, cnt, x0, y0;
        int x2;
        int y2, x, y, t2, m, n;
        cntMove=0;
        for(y=0; y<h+2; y++){for(x2=0; x2<w+2; x2++){aaIsUsed[y][x2]=false;}}
        for(y=0; y<h; y++){for(x2=0; x2<w; x2++){aaData[y][x2]=-1; aaEnd[y][x2]=-1;
            for(int t=0;t<=c; t++){aaaCross[y][x2][t]=0;}}}

        // Placement restarts from an empty board until every box is connected.
        do{
            for(y=0; y<h; y++){for(x2=0; x2<w; x2++){
                aaData[y][x2]=-1;
                for(int t=0;t<=c; t++){aaaCross[y][x2][t]=0;}
            }}
            for(int n1=0; n1<c; n1++){

                t2=Rand(aaType.length);

                x=Rand(w);
                y=Rand(h);
                x0=x;
                y0=y;

                // A clash writes nothing; n1-- retries the same box with a new shape and spot.
                if(isOk(x,y,t2)==false){x0=-1;}
                if(x0>=0&&y0>=0)
                {
                    SetData(x,y,t2,n1);
                    aaBox[n1][0]=t2;
                    aaBox[n1][1]=x;
                    aaBox[n1][2]=y;
                    aaBox[n1][3]=x;
                    aaBox[n1][4]=y;
                    aaBox[n1][6]=0;
                    aaBox[n1][7]=0;
                    aaBox[n1][8]=0;

                    int xe=aaType[t2][0];
                    int ye=aaType[t2][1];
                    for(y2=0;y2<ye;y2++)
                    {
                        for(x2=0;x2<xe;x2++)
                        {
                            aaaCross[y+y2][x+x2][n1]++;
                        }
                    }

                    totalArea+=(xe*ye);

                }
                else{n1--;}
            }

            // mark every box reachable from box 0 through touching boxes
            aaBox[0][6]=1;
            boolean ch=true;
            // Sweeps repeat until a pass marks nothing, so the mark spreads along chains of any
            // length; cells touch through all eight neighbours, corners included.
            while(ch)
            {
                ch=false;
                for(y=0; y<h; y++){for(x=0; x<w; x++){

                    if(aaData[y][x]>=0&&aaBox[aaData[y][x]/1000][6]==0)
                    {
                        for(y2=y-1;y2<=y+1;y2++){for(x2=x-1;x2<=x+1;x2++){
                            if(x2>=0&&x2<w&&y2>=0&&y2<h&&(y2!=y||x2!=x)
                                    &&aaData[y2][x2]>=0&&aaData[y2][x2]>=0
                                    &&aaBox[aaData[y2][x2]/1000][6]==1
                                    &&aaData[y2][x2]/1000!=aaData[y][x]/1000)
                            {
                                aaBox[aaData[y][x]/1000][6]=1;
                                // break leaves only the inner loop, so y2 is pushed past its bound
                                // to end the outer one too.
                                y2=100;
                                ch=true;
                                break;
                            }
                        }}
                    }
                }}
            }



            // m stops at the first unmarked box; m==c means all are connected.
            for(m=0;m<c;m++)
            {
                if(aaBox[m][6]==0){break;}
            }
        }
        while(m<c);



        int maxMovePlay=maxMove;

        // Snapshot 0 serves the repeat check, the moved-from-start check and the final reset.
        for(int j=0;j<c;j++){for(int i2=0;i2<5;i2++){aaaSave[0][j][i2]=aaBox[j][i2];}}


        f=0;x=0;y=0;
        int[] acntMove=new int [11];
        int try1=0;
        // sides[0] stays 0, so the four side codes 0 to 3 are tried in the order CGV.RandArray
        // leaves them.
        int[] sides = new int[4];
        sides[1] = 1;
        sides[2] = 2;
        sides[3] = 3;
        while(try1<100)
        {
            try1++;
            CGV.RandArray(sides, 4, this);

            cnt=0;
            for(y2=0;y2<4; y2++){
                m=0;
                y=sides[y2];

                // Each side picks a random entry cell on that edge and a direction into the board:
                // top pushes down (2), left right (3), bottom up (0), right left (1), matching
                // Move's offsets.
                switch(y){
                    case 0: y=0; x=Rand(wFinal); f=2;
                        break;
                    case 1: y=Rand(hFinal); x=0; f=3;
                        break;
                    case 2: y=hFinal-1; x=Rand(wFinal); f=0;
                        break;
                    default: y=Rand(hFinal); x=wFinal-1; f=1;
                        break;
                }

                // A side is skipped when the last two recorded pushes already used this direction
                // or its entry cell was used before.
                if((cntMove>=2&&aaMove[cntMove-2][2]==f
                        &&aaMove[cntMove-1][2]==f)
                        ||(f==2&&aaIsUsed[y][x+1]==true)
                        ||(f==3&&aaIsUsed[y+1][x]==true)
                        ||(f==0&&aaIsUsed[hFinal+1][x+1]==true)
                        ||(f==1&&aaIsUsed[y+1][wFinal+1]==true))
                {
                    x=-1;y=-1;
                }
                // Move changes the board; cnt is how many boxes moved, 0 meaning none.
                if(x>=0&&y>=0){cnt=Move(x,y,f);if(cnt==0){x=-1;y=-1;}}
                if(x>=0&&y>=0){break;}
            }
            if(y2>=4){return false;}


            // Scans snapshots 0 to cntMove and stops at the first whose table differs from the
            // current one; y2 reaching 100 means one was found, and only then is the push
            // recorded.
            for(y2=0;y2<cntMove+1;y2++){
                for(m=0;m<c;m++){
                    for(x2=0;x2<5;x2++){if(aaaSave[y2][m][x2]!=aaBox[m][x2])
                    {y2=100;m=100;break;}
                    }}
                if(y2>=100){break;}
            }

            if(y2>=100)
            {
                if(f==2){aaIsUsed[y][x+1]=true;}
                else if(f==3){aaIsUsed[y+1][x]=true;}
                else if(f==0){aaIsUsed[hFinal+1][x+1]=true;}
                else if(f==1){aaIsUsed[y+1][wFinal+1]=true;}

                // acntMove[1] counts pushes that moved more than one box, acntMove[0] single-box
                // pushes.
                if(cnt>1){m=1;}else{m=0;}
                acntMove[m]++;

                aaMove[cntMove][0]=x;
                aaMove[cntMove][1]=y;
                aaMove[cntMove][2]=f;

                cntMove++;

                for(int j=0;j<c;j++){for(m=0;m<5;m++){aaaSave[cntMove][j][m]=aaBox[j][m];}


                    n=aaBox[j][0];
                    x=aaBox[j][3];
                    y=aaBox[j][4];

                    int xe=aaType[n][0];
                    int ye=aaType[n][1];


                    // Field 8 flags a box once its x or y differs from snapshot 0.
                    if((aaBox[j][8]==0&&aaBox[j][3]!=aaaSave[0][j][3])||aaBox[j][4]!=aaaSave[0][j][4])
                    {aaBox[j][8]=1;}

                    for(y2=0;y2<ye;y2++)
                    {for(x2=0;x2<xe;x2++)
                    {
                        aaaCross[y+y2][x+x2][j]++;
                    }}}

                if(cntMove>=maxMovePlay){break;}
            }
        }
        // Reaching here below the target means 100 tries ran out.
        if(cntMove<maxMovePlay){return false;}



        boolean rtn;
        // More than half the pushes must move several boxes: 3 of 4, or 4 of 6.
        if(acntMove[1]<maxMovePlay/2+1)
        {
            rtn=false;
        }
        else
        {
            for(m=0;m<c;m++){if(aaBox[m][8]==0){return false;}}

            n=0;
            // Unlike the chained check before pushing, this single pass only asks that each box
            // touch some other box.
            for(int i=0;i<c;i++){aaBox[i][6]=0;}
            for(y=0; y<h; y++){for(x=0; x<w; x++){

                if(aaData[y][x]>=0&&aaBox[aaData[y][x]/1000][6]==0)
                {
                    for(y2=y-1;y2<=y+1;y2++){for(x2=x-1;x2<=x+1;x2++){
                        if(x2>=0&&x2<w&&y2>=0&&y2<h&&(y2!=y||x2!=x)
                                &&aaData[y2][x2]>=0&&aaData[y2][x2]>=0
                                &&aaData[y2][x2]/1000!=aaData[y][x]/1000)
                        {
                            aaBox[aaData[y][x]/1000][6]=1;
                            y2=100;
                            break;
                        }
                    }}
                }


                for(int k=0;k<c;k++)
                {
                    if(aaaCross[y][x][k]>0){aaaCross[y][x][c]++;}
                }
                n+=aaaCross[y][x][c];

            }}



            for(m=0;m<c;m++){if(aaBox[m][6]==0){return false;}}

            // Keep the end board as target and rebuild the start board into aaData0.
            for(y=0; y<h; y++){for(x=0; x<w; x++){aaEnd[y][x]=aaData[y][x];aaData0[y][x]=-1;}}
            for(int j=0;j<c;j++){
                for(int i=0;i<5;i++){aaBox[j][i]=aaaSave[0][j][i];}
                SetData(aaBox[j][3],aaBox[j][4],aaBox[j][0],j,aaData0);
            }


            // arun is a mixed-radix counter whose digit i runs 0 to i; it is stepped before use,
            // so the all-zero value is never replayed. Example: with 3 pushes it visits 001, 002,
            // 010, 011, 012 and stops when the carry reaches arun[0].
            int[] arun=new int [MC];
            Arrays.fill(arun, 0);

            // replay the recorded moves in every other order; fail if one reaches the end state
            CGV.SetArray(arc, maxMovePlay, 0);
            while(true)
            {

                arun[maxMovePlay-1]++;
                for(int i=maxMovePlay-1;i>0;i--){if(arun[i]>=i+1){arun[i]=0; arun[i-1]++;}}
                // all orders tried
                if(arun[0]>0){break;}

                int t;
                CGV.SetArray(arc, maxMovePlay, 0);
                // Each nonzero digit n at position i swaps arc[i] with arc[i-n], turning the
                // counter value into a push order.
                for(int i=1;i<maxMovePlay;i++)
                {
                    n=arun[i];
                    if(n!=0)
                    {
                        t=arc[i-n];
                        arc[i-n]=arc[i];
                        arc[i]=t;
                    }
                }

                for(y=0; y<h; y++){for(x=0; x<w; x++){aaData[y][x]=aaData0[y][x];}}
                for(int j=0;j<c;j++){
                    for(int i=0;i<5;i++){aaBox[j][i]=aaaSave[0][j][i];}
                }

                // At most the first five pushes of each order are replayed; after each push that
                // moved something the layout is compared with the target.
                for(int i=0;i<maxMovePlay&&i<5;i++)
                {
                    int i2=Move(aaMove[arc[i]][0], aaMove[arc[i]][1], aaMove[arc[i]][2]);

                    if(i2!=0)
                    {
                        int j;
                        // A box matches when the target cell at its anchor holds the anchor code
                        // of a box of the same shape, so boxes of equal shape are interchangeable.
                        for(j=0;j<c;j++){if(aaEnd[aaBox[j][4]][aaBox[j][3]]%1000!=aaBox[j][0])
                        {break;}}

                        // Every box matched, so another order reaches the end layout and the
                        // puzzle is rejected.
                        if(j>=cFinal){
                            return false;

                        }
                    }
                }
            }

            // Leave the start layout for play; aaEnd keeps the target.
            for(y=0; y<h; y++){for(x=0; x<w; x++){aaData[y][x]=aaData0[y][x];}}
            for(int j=0;j<c;j++){
                for(int i=0;i<5;i++){aaBox[j][i]=aaaSave[0][j][i];}
            }
            rtn=true;
        }
        return rtn;
    }

    /**
     * Pushes the boxes in the line entered at edge cell (x,y) one step in direction f and returns
     * how many moved; on 0 the board is left as it was. (x,y) must lie on the edge f points away
     * from, otherwise nothing is seeded.
     */
    public int Move(int x, int y, int f)
    {
        int cm=0;
        int i, j;

        _numPush=-1;
        // Previous position is set to the current one and the moved flag cleared, so a box that
        // stays put shows no change.
        for(i=0;i<cFinal;i++){for(j=0;j<5;j++){aaBox2[i][j]=aaBox[i][j];} aaBox[i][1]=aaBox[i][3]; aaBox[i][2]=aaBox[i][4];aaBox[i][5]=0;}
        for(j=0;j<hFinal;j++){for(i=0;i<wFinal;i++){aaData2[j][i]=aaData[j][i]; aaIsMove[j][i]=-1;}}

        boolean isMove=true;
        boolean isFind=false;
        int c, n,x0,y0, x2, y2;
        // Scans inward: the first occupied cell is seeded with f and the scan stops at the next
        // empty cell. If it never stops, the line is empty or filled to the far wall. Example:
        // height 8 with rows 2 to 7 filled, pushed from the top, gives _numPush 2 and returns 0.
        if(f==2&&y==0&&x>=0&&x<wFinal)
        {
            for(j=0;j<hFinal;j++){
                if(aaData[j][x]>=0)
                {if(isFind==false){_numPush=j;isFind=true;aaIsMove[j][x]=f;}}
                else if(isFind==true)
                {break;}
            }

            if(j>=hFinal){if(_numPush==-1){_numPush=hFinal;} return 0;}
        }
        else if(f==3&&x==0&&y>=0&&y<hFinal)
        {
            for(j=0;j<wFinal;j++){
                if(aaData[y][j]>=0)
                {if(isFind==false){_numPush=j;isFind=true;aaIsMove[y][j]=f;}}
                else if(isFind==true)
                {break;}
            }
            if(j>=wFinal){if(_numPush==-1){_numPush=hFinal;}return 0;}
        }
        else if(f==0&&y==hFinal-1&&x>=0&&x<wFinal)
        {
            for(j=0;j<hFinal;j++){
                if(aaData[hFinal-j-1][x]>=0)
                {if(isFind==false){_numPush=j;isFind=true;aaIsMove[hFinal-j-1][x]=f;}}
                else if(isFind==true)
                {break;}
            }
            if(j>=hFinal){if(_numPush==-1){_numPush=hFinal;}return 0;}
        }
        else if(f==1&&x==wFinal-1&&y>=0&&y<hFinal)
        {
            for(j=0;j<wFinal;j++){
                if(aaData[y][wFinal-j-1]>=0)
                {if(isFind==false){_numPush=j;isFind=true;aaIsMove[y][wFinal-j-1]=f;}}
                else if(isFind==true)
                {break;}
            }
            if(j>=wFinal){if(_numPush==-1){_numPush=hFinal;}return 0;}
        }

        // push boxes one step, spreading the push to every box they run into
        isMove=true;
        while(isMove==true)
        {
            isMove=false;

            // A seeded cell pushes the box that sat there before this push, read from aaData2; the
            // sweep repeats until a pass moves nothing, and field 5 keeps a box from moving twice.
            for(int i1=0;i1<hFinal;i1++){for(int i2=0;i2<wFinal;i2++){

                if(aaIsMove[i1][i2]>=0)
                {
                    if(aaData2[i1][i2]>=0)
                    {
                        c=aaData2[i1][i2]/1000;
                        if(aaBox[c][5]==0)
                        {
                            n=aaData2[i1][i2]%1000;
                            y0=i1-n/100;
                            x0=i2-(n%100)/10;

                            n=n%10;


                            int xe=aaType[n][0];
                            int ye=aaType[n][1];
                            aaBox[c][1]=x0;
                            aaBox[c][2]=y0;
                            // Only cells still holding box c are cleared; other boxes in the
                            // scanned ring stay.
                            for(y2=-1;y2<=ye;y2++)
                            {
                                for(x2=-1;x2<=xe;x2++)
                                {
                                    if(x0+x2>=0&&x0+x2<wFinal&&y0+y2>=0&&y0+y2<hFinal
                                            &&aaData[y0+y2][x0+x2]>=0&&aaData[y0+y2][x0+x2]/1000==c)
                                    {
                                        aaData[y0+y2][x0+x2]=-1;
                                    }
                                }
                            }

                            // Direction codes: 0 up, 1 left, 2 down, 3 right.
                            switch(aaIsMove[i1][i2])
                            {
                                case 0:
                                {y0--;}
                                break;
                                case 1:
                                    x0--;break;
                                case 2:
                                    y0++;break;
                                case 3:
                                    x0++;break;
                            }

                            aaBox[c][3]=x0;
                            aaBox[c][4]=y0;

                            for(y2=0;y2<ye;y2++)
                            {
                                for(x2=0;x2<xe;x2++)
                                {
                                    if(y0+y2>=0&&y0+y2<hFinal&&x0+x2>=0&&x0+x2<wFinal)
                                    {
                                        // Any box that sat on these new cells gets pushed in a
                                        // later pass.
                                        aaIsMove[y0+y2][x0+x2]=aaIsMove[i1][i2];
                                    }
                                    else
                                    {
                                        // a box would leave the board: undo the whole push
                                        for(i=0;i<cFinal;i++){for(j=0;j<5;j++){aaBox[i][j]=aaBox2[i][j];}}
                                        for(j=0;j<hFinal;j++){for(i=0;i<wFinal;i++){aaData[j][i]=aaData2[j][i];}}

                                        return 0;
                                    }
                                }
                            }

                            SetData(x0,y0,n,c);

                            isMove=true;
                            cm++;

                            aaBox[c][5]=1;
                        }
                    }
                    // Clear the seed so the cell is not handled again.
                    aaIsMove[i1][i2]=-1;
                }
            }}
        }

        // cm counts distinct boxes moved, which _GetData uses to tell single-box pushes from chain
        // pushes.
        return cm;
    }

}
