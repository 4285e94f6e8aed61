/*
 * Runs a line-linking puzzle on a grid whose cells with both coordinates even are numbered nodes,
 * while every other cell is a link between neighbouring nodes: horizontal, vertical, or a diagonal
 * cell that can hold either diagonal. SetData builds a random solution over three calls, keeps
 * each node's count of touching lines as the target, then scrambles the links for the player.
 * OnMessage toggles the link under the finger, and UpdateData recounts node degrees after each
 * change, marks nodes that don't match and reports a win when all of them match. A ring of
 * snapshots backs the undo button, the help button either reveals solution links or animates
 * random boards, and CGameBox draws the links.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class CGameMain067 extends CGameMainBase {
    CGameRand cRand = new CGameRand();

    CGameHelp btnHelp = new CGameHelp();
    CUiButton btnPre=new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);

    /**
     * The board is at most 7 columns by 9 rows of cells, space pixels apart, so nodes sit on even
     * columns and rows with link cells between them.
     */
    int MX=7,MY=9,space=68;
    Bitmap[] aBmpMain=new Bitmap[2];
    CUiPic[][] aaPicBox=new CUiPic[MY][MX];
    CUiText[][] aaTxtBox=new CUiText[MY][MX];
    /**
     * Current board: node cells hold how many lines touch them, link cells hold 0 for none or 1
     * for a line, diagonal cells may also hold 2 for the other diagonal, and cells outside the
     * chosen size hold -2.
     */
    int[][] aaData=new int[MY][MX];
    /**
     * Copy of the player's board kept while help overwrites aaData, and restored when help ends.
     */
    int[][] aaData2=new int[MY][MX];
    /**
     * Solution board: its node counts are the targets the player must match, and its link cells
     * are what numbered help reveals.
     */
    int[][] aaData0=new int[MY][MX];
    /**
     * Highest count a node can reach, used to reject generated boards that are too easy to deduce.
     */
    int[][] aaDataMax=new int[MY][MX];

    int[][][] aaaSave = new int[1000][MY][MX];
    int nowSave,minSave;
    /**
     * wFinal and hFinal are this level's board size in cells, and cFinal counts its link cells.
     */
    int wFinal,hFinal,cFinal;
    CGameBox cBox = new CGameBox();

    public CGameMain067() {
        m_picBack.SetBmp(R.drawable.back067);

        aBmpMain[0] = ImageHW.GetBmp(R.drawable.g067_001);
        aBmpMain[1] = ImageHW.GetBmp(R.drawable.g067_002);

        Add(cBox, 2, 80);
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aaPicBox[j][i] = new CUiPic(-1);
                cBox.Add(aaPicBox[j][i], space * i, space * j);

                aaTxtBox[j][i] = new CUiText(50, Color.BLACK, 1);
                aaPicBox[j][i].Add(aaTxtBox[j][i], space/2, 53);
            }
        }

        Add(m_cTitle, 89, 5);
        Add(btnPre, 392,5);

        Add(btnHelp, 2,5);
    }

    public void SetData0(){
    }

    int[] ar = new int[4];
    @Override
    public boolean SetData() {
        int val;
        // First call only runs base setup and returns false, so the caller calls again to build
        // the board.
        if (m_flagDataRun == 0) {
            super.SetData();
            m_flagDataRun = 1;

            SetData0();
            CGameMain.modeWin =17;
            return false;
        }

        if (m_flagDataRun <= 100) {
            m_flagDataRun = 200;

            // The seed depends only on mode and level, so a given level always produces the same
            // puzzle.
            val=CGV.levelSelect/CGameMain.m_cntGame;
            cRand.SetRandSeed(CGV.modeSelect*10000+val);

            // Mode 4 uses the full 7 by 9 board; otherwise mode 0 gives 5 by 5, mode 1 gives 5
            // wide by 7 high, mode 2 gives 7 by 7 and mode 3 gives 7 by 9.
            wFinal=(CGV.modeSelect==4?MX:CGV.modeSelect / 2 * 2 + 5);
            hFinal=(CGV.modeSelect==4?MY:(CGV.modeSelect+1) / 2 * 2 + 5);
            cFinal=0;
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    if(i>=wFinal || j>=hFinal){
                        aaPicBox[j][i].m_isShow=false;
                        aaData[j][i]=-2;
                        continue;
                    }
                    aaData[j][i] = 0;

                    if(i%2==0 && j%2==0){
                        // The max equals the number of links around the node: a corner touches one
                        // horizontal, one vertical and one diagonal (3), an edge node 5, an inner
                        // node 8.
                        if(j==0 || j==hFinal-1) aaDataMax[j][i]=(i==0 || i==wFinal-1?3:5);
                        else aaDataMax[j][i]=(i==0 || i==wFinal-1?5:8);
                        aaPicBox[j][i].m_isShow=true;
                    }else{
                        aaPicBox[j][i].m_isShow=false;
                        // On a 5 by 5 board this counts 16 link cells, since 9 of the 25 cells are
                        // nodes.
                        cFinal++;
                    }
                }
            }
            // Centres a smaller board in the full area; a width of 5 shifts it right by
            // (7*68-5*68)/2 = 68 pixels.
            SetChildPos(cBox, 2+(MX*space-wFinal*space)/2, 80+2+(MY*space-hFinal*space)/2);
            // regenerate until the line count is balanced and no node is empty or full
            while(true){
                val=0;
                for (int j = 0; j < hFinal; j++) {
                    for (int i = 0; i < wFinal; i++) {
                        if(i%2==0 && j%2==0) continue;
                        if(i%2==1 && j%2==1) aaData[j][i] = cRand.Rand(3);
                        else aaData[j][i] = cRand.Rand(2);
                        if(aaData[j][i]>0) val++;
                    }
                }
                // With 16 link cells, a candidate must set between 16/4 = 4 and 16*3/4 = 12 of
                // them before nodes are checked.
                if(cFinal/4<=val && val<=cFinal*3/4){
                    UpdateData();
                    int j;
                    for(j=0;j<hFinal;j++){
                        for(int i=0;i<wFinal;i++){
                            if(i%2==0 && j%2==0){
                                if(aaData[j][i]==0 || aaData[j][i]==aaDataMax[j][i]){
                                    // Setting j to 100 ends both loops; the test below keeps the
                                    // candidate only when no node triggered this.
                                    j=100;
                                    break;
                                }
                            }
                        }
                    }
                    if(j<100) break;
                }
            }
            // The accepted board becomes the solution, and its node counts become the numbers
            // shown.
            CopyData(aaData0, aaData);
            for (int j = 0; j < hFinal; j++) {
                for (int i = 0; i < wFinal; i++) {
                    aaTxtBox[j][i].SetInt(aaData0[j][i]);
                }
            }
            // Fresh random links form the player's starting position; node counts are recomputed
            // from them on the next call's UpdateData.
            for (int j = 0; j < hFinal; j++) {
                for (int i = 0; i < wFinal; i++) {
                    if(i%2==0 && j%2==0) continue;
                    if (i % 2 == 1 && j % 2 == 1) aaData[j][i] = cRand.Rand(3);
                    else aaData[j][i] = cRand.Rand(2);
                }
            }

            return false;
        }

        // Help allowance is a third of the link cells, or half on the full board, such as 43/2 =
        // 21 for 7 by 9.
        btnHelp.SetMaxHelp(CGV.modeSelect==4?cFinal/2:cFinal/3);
        btnHelp.SetStart();
        UpdateData();
        m_flagDataRun = 0;
        // Starting from -1 makes the SaveData below store the opening board as snapshot 0, with
        // undo disabled.
        nowSave = -1;
        anSelect[0] = -1;
        SaveData();

        flagHelp=-1;
        isNewData=false;

        return true;
    }

    public void CopyBox(int[][] aa, int[][] bb){
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 21; x++) {
                aa[y][x] = bb[y][x];
            }
        }
    }
    public void CopyData(int[][] aa, int[][] bb){
        for (int y = 0; y < MY; y++) {
            for (int x = 0; x < MX; x++) {
                aa[y][x] = bb[y][x];
            }
        }
    }
    boolean isNewData;
    /**
     * This is a ring of 1000 snapshots. nowSave drops on undo, the slot used is nowSave%1000, and
     * minSave is the oldest snapshot not yet overwritten.
     */
    public void SaveData() {
        isNewData=false;
        nowSave++;
        // After 1005 saves nowSave is 1004, slot 4 has just replaced snapshot 4, so minSave
        // becomes 5.
        minSave=nowSave==0?0:Math.max(minSave,nowSave-999);
        int n=nowSave%1000;
        CopyData(aaaSave[n], aaData);
        // The undo button gets flag 2 at the oldest snapshot and 0 otherwise.
        btnPre.SetFlag(nowSave==minSave?2:0);
    }
    public void LoadData(int n) {
        // Undo never goes past the oldest kept snapshot; a later SaveData continues from the
        // loaded index, overwriting the newer ones.
        if(n<minSave) n=minSave;
        nowSave = n;
        n =nowSave%1000;
        CopyData(aaData, aaaSave[n]);
        btnPre.SetFlag(nowSave==minSave?2:0);
    }
    /**
     * Recounts every node as the number of set links touching it, repaints node pictures by match
     * against the solution, and returns true only when all nodes match and no help is on screen.
     */
    public boolean UpdateData(){
        int val=0;
        for(int j=0;j<hFinal;j++){
            for(int i=0;i<wFinal;i++){
                if(i%2==0 && j%2==0) aaData[j][i]=0;
            }
        }
        for(int j=0;j<hFinal;j++){
            for(int i=0;i<wFinal;i++){
                if(i%2==0 && j%2==0) continue;
                if(aaData[j][i]==0) continue;
                // A diagonal value of 1 joins the top-left and bottom-right nodes, any other
                // nonzero value the top-right and bottom-left.
                if (i % 2 == 1 && j % 2 == 1){
                    if(aaData[j][i]==1){
                        aaData[j-1][i-1]++;
                        aaData[j+1][i+1]++;
                    }else{
                        aaData[j-1][i+1]++;
                        aaData[j+1][i-1]++;
                    }
                }else if (i % 2 == 1){
                    aaData[j][i - 1]++;
                    aaData[j][i + 1]++;
                }else{
                    aaData[j - 1][i]++;
                    aaData[j + 1][i]++;
                }
            }
        }
        val=0;
        for(int j=0;j<hFinal;j++){
            for(int i=0;i<wFinal;i++){
                // val only flags a mismatch; it jumps to 100 at the first node that differs from
                // the target.
                if(val<100 && i%2==0 && j%2==0 && aaData0[j][i]!=aaData[j][i]) val=100;
                // Mismatched nodes show the first bitmap, matched ones the second.
                if(i%2==0 && j%2==0) aaPicBox[j][i].m_bmpArea = (aaData0[j][i]!=aaData[j][i]?aBmpMain[0]:aBmpMain[1]);
            }
        }
        return (flagHelp<0 && val<100);
    }

    /**
     * When the requested state differs from the current one, switches to it and restarts the state
     * timer with that state's duration; 100 is the playing state with an effectively unlimited
     * timer.
     */
    public void UpdateFlag() {
        if (m_flagMain != m_flagNext) {
            m_flagMain = m_flagNext;
            switch (m_flagMain) {
                case 1:
                    m_timeFlag = 100;
                    break;
                case 100:
                    m_timeFlag = 10000000;
                    btnHelp.btnHelp.SetFlag(0);
                    break;
                case 200:
                    m_timeFlag = 333;
                    break;
                case 10000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 9999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Advances the state once its timer has run to its set time: 1 and 200 go to play, 10000 moves
     * on to 10001.
     */
    public void Timer(){
        if (m_flagMain != m_flagNext) return;
        int timeNow = m_ctimeFlag.Get();
        if(timeNow!=m_timeFlag) return;
        switch(m_flagMain){
            case 1:
                m_flagNext=100;
                break;
            case 200:
                m_flagNext=100;
                UpdateData();
                break;
            case 10000:
                m_flagNext=m_flagMain+1;
                break;
            default:break;
        }
    }

    int flagHelp=-1;
    CTimeHW ctimeHelp0 = new CTimeHW();
    /**
     * Animated help: fills every link cell with random values from CGV.Rand rather than the
     * level's cRand and restarts a 500 timer, so OnPaint calls it again each time that timer runs
     * out.
     */
    public void SetHelp0(){
        ctimeHelp0.Set(0, 500);
        for(int j=0;j<hFinal;j++){
            for(int i=0;i<wFinal;i++){
                if(i%2==0 && j%2==0) continue;
                if(i%2==1 && j%2==1) aaData[j][i] = CGV.Rand(3);
                else aaData[j][i] = CGV.Rand(2);
            }
        }
        UpdateData();
    }
    @Override
    public void OnPaint(Point pt) {
        if(flagHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
            SetHelp0();
        }
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }

    int m_timePlayPre=-1;
    int[] anSelect = new int[6];
    Point ptDown = new Point();
    Point ptSpace = new Point();
    Point ptCheck = new Point();

    @Override
    public void OnMessage(Point pt, int message, int arg1, int arg2) {
        // States 0 and below ignore all input.
        if (m_flagMain <= 0) return;

        int x,y;
        super.OnMessage(pt,message,arg1,arg2);
        // Releasing while help is shown ends help and puts the player's board back from aaData2.
        if(flagHelp>=0 && message==-1){
            flagHelp=-1;
            CopyData(aaData, aaData2);
            UpdateData();
        }

        // Entering help saves the player's board first so it can be restored on release.
        if(flagHelp<0 && btnHelp.isShowHelp){
            flagHelp=btnHelp.m_nowHelp;
            CopyData(aaData2, aaData);
            int val=0;
            if(flagHelp!=0){
                for(int j=0;j<hFinal;j++){
                    for(int i=0;i<wFinal;i++){
                        if(i%2==0 && j%2==0) continue;
                        // Reveals the first flagHelp link cells in row order and clears the rest,
                        // so node colours reflect only the revealed lines.
                        if(val<flagHelp){
                            aaData[j][i]=aaData0[j][i];
                            val++;
                        }else{
                            aaData[j][i]=0;
                        }
                    }
                }
                UpdateData();
            }else{
                SetHelp0();
            }
        }

        // Undo steps back one snapshot, leaves help and any drag, and forces the playing state.
        if (CGV.IsMouseDown(btnPre)) {
            SetData0();
            LoadData(nowSave - 1);
            anSelect[0] = -1;
            m_flagNext = m_flagMain = 100;
            CGameMain.SetFlag100();
            btnHelp.btnHelp.SetFlag(0);
            UpdateData();
            return;
        }
        // Toggling only happens in the playing state with no help shown.
        if(flagHelp>=0 || m_flagMain!=100) return;

        switch(message){
            case -1:
                // Release: ends the drag, stores a snapshot if anything changed, and checks for a
                // win.
                if(anSelect[0]<0) return;
                anSelect[0]=-1;
                if(isNewData) SaveData();
                if(UpdateData()) m_flagNext=10000;
                break;
            case 1:
            case 2:
                // Converts the touch point to the board's own coordinates before hit-testing
                // cells.
                pt.x -= cBox.m_ptPos.x;
                pt.y -= cBox.m_ptPos.y;
                for (int j = 0; j < hFinal; j++) {
                    for (int i = 0; i < wFinal; i++) {
                        if(j%2==0 && i%2==0) continue;
                        if (CGV.IsInRect2(pt.x, pt.y, aaPicBox[j][i].m_ptPos.x - 2, aaPicBox[j][i].m_ptPos.y - 2, space, space)) {
                            x=i;y=j;
                            // Staying on the cell toggled last does nothing, so a drag toggles a
                            // cell once on entry rather than on every move.
                            if(x==anSelect[0] && y==anSelect[1]) return;
                            isNewData=true;
                            anSelect[0]=x;
                            anSelect[1]=y;

                            // Diagonal cells cycle 0, 1, 2, 0; other links flip between 0 and 1.
                            if(i%2==1 && j%2==1) aaData[y][x] = (aaData[y][x]<2?aaData[y][x]+1:0);
                            else aaData[y][x] = (aaData[y][x]==0?1:0);

                            // A winning toggle saves and wins at once, without waiting for the
                            // release.
                            if(UpdateData()){
                                SaveData();
                                m_flagNext=10000;
                            }
                            return;
                        }
                    }//i
                }//j
                break;
            default:break;
        }
    }
    /**
     * Draws each link as a line between the centres of the two nodes it joins, before the base
     * paint.
     */
    class CGameBox extends CUiBase{
        Point ptTmp=new Point();
        Paint pnt = new Paint();
        public CGameBox(){
        }
        @Override
        public void OnPaint(Point pt) {
            // ptTmp is the pixel centre of cell (0,0); a link at column i spans from the centre of
            // column i-1 to that of i+1.
            ptTmp.set(pt.x + m_ptPos.x + space/2, pt.y + m_ptPos.y + space/2);
            if(flagHelp>0){
                int val=0;
                for(int j=0;j<hFinal;j++){
                    for(int i=0;i<wFinal;i++){
                        if(i%2==0 && j%2==0) continue;
                        if(val<flagHelp){
                            val++;
                            pnt.reset();
                            // Revealed empty links are light red and set links dark green; an
                            // empty diagonal cell draws both diagonals in light red to show
                            // neither belongs.
                            pnt.setColor(aaData[j][i] == 0?Color.rgb(255, 192, 192):Color.rgb(0, 64, 0));
                            pnt.setStrokeWidth(5);
                            if(i%2==1 && j%2==1){
                                if(aaData[j][i]==1) CGV.cv.drawLine(ptTmp.x + space * (i - 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i + 1), ptTmp.y + space * (j + 1), pnt);
                                else if(aaData[j][i]==2) CGV.cv.drawLine(ptTmp.x + space * (i + 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i - 1), ptTmp.y + space * (j + 1), pnt);
                                else{
                                    CGV.cv.drawLine(ptTmp.x + space * (i - 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i + 1), ptTmp.y + space * (j + 1), pnt);
                                    CGV.cv.drawLine(ptTmp.x + space * (i + 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i - 1), ptTmp.y + space * (j + 1), pnt);
                                }
                            }else if(i%2==1){
                                CGV.cv.drawLine(ptTmp.x + space*(i-1), ptTmp.y + space*j,ptTmp.x + space*(i+1), ptTmp.y + space*j, pnt);
                            }else{
                                CGV.cv.drawLine(ptTmp.x + space*i, ptTmp.y + space*(j-1),ptTmp.x + space*i, ptTmp.y + space*(j+1), pnt);
                            }
                        }
                    }
                }
            }else {
                for (int j = 0; j < hFinal; j++) {
                    for (int i = 0; i < wFinal; i++) {
                        if(i%2==0 && j%2==0) continue;
                        if(aaData[j][i]==0) continue;
                        pnt.reset();
                        pnt.setColor(Color.BLACK);
                        pnt.setStrokeWidth(5);
                        if(i%2==1 && j%2==1){
                            if(aaData[j][i]==1) CGV.cv.drawLine(ptTmp.x + space * (i - 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i + 1), ptTmp.y + space * (j + 1), pnt);
                            else CGV.cv.drawLine(ptTmp.x + space * (i + 1), ptTmp.y + space * (j - 1),ptTmp.x + space * (i - 1), ptTmp.y + space * (j + 1), pnt);
                        }else if(i%2==1){
                            CGV.cv.drawLine(ptTmp.x + space*(i-1), ptTmp.y + space*j,ptTmp.x + space*(i+1), ptTmp.y + space*j, pnt);
                        }else{
                            CGV.cv.drawLine(ptTmp.x + space*i, ptTmp.y + space*(j-1),ptTmp.x + space*i, ptTmp.y + space*(j+1), pnt);
                        }
                    }
                }
            }

            super.OnPaint(pt);
        }
    }

}
