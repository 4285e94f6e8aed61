/*
 * Runs one puzzle level on an 8 by 8 board of colored cells, where the player spends a limited
 * number of clockwise, counter-clockwise and up-down turns to rotate the whole board, after which
 * cells fall and groups of three or more vanish. OnMessage and the per-frame OnPaint drive a state
 * machine: Timer picks the next state when the current state's time runs out, and UpdateFlag
 * enters it and starts animations on the inner CGameTurn view. m_cData holds the board the rules
 * act on, and aaData is the drawn copy, resynced from it after each phase. Every settled position
 * goes into a 100-slot undo ring that the back button reads.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain045 extends CGameMainBase {
    /**
     * Board the rules work on through Turn, Down and Dis; aaData mirrors it for drawing and is
     * refreshed from it by cTurn.SetData.
     */
    CGameData045 m_cData = new CGameData045();
    /**
     * MX columns by MY rows; the arrays below are sized from these when the object is built, so
     * changing them later does not resize anything.
     */
    int MX = 8, MY = 8;
    /**
     * Pixel pitch of one cell; with 8 cells the board spans 480 pixels and the rotation pivots 240
     * pixels in from the board's corner.
     */
    int space = 60;
    /**
     * Rotation animation clock, started by CGameTurn.Move and read each frame in
     * CGameTurn.OnPaint.
     */
    CTimeHW ctimeMove = new CTimeHW();

    /**
     * Background tile per cell; Timer also reads its position to place error flashes.
     */
    CUiPic[][] aaPicBox = new CUiPic[MY][MX];
    /**
     * Per-cell piece sprite: SetData shows it still, and UpdateFlag reuses it for the fall and
     * vanish animations.
     */
    CUiEffect[][] aaEffBox = new CUiEffect[MY][MX];
    /**
     * Red flashes for a color left with one or two cells; two are enough because a color with
     * three or more cells is never flagged.
     */
    CUiEffect[] aEffError = new CUiEffect[2];
    CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1,
            R.drawable.btn_pre2, false, false);
    CGameHelp btnHelp = new CGameHelp();
    CUiButton btnClockwise = new CUiButton(R.drawable.g045_020, R.drawable.g045_021,
            R.drawable.g045_022, false, false);
    CUiButton btnCounterClockwise = new CUiButton(R.drawable.g045_040,
            R.drawable.g045_041,
            R.drawable.g045_042, false, false);
    CUiButton btnUpDown = new CUiButton(R.drawable.g045_030, R.drawable.g045_031, R.drawable.g045_032, false, false);
    CGameTurn cTurn = new CGameTurn();

    /**
     * Board view that draws its tiles and sprites normally, but while a turn animates it draws
     * every cell's bitmap from the pre-turn aaData, all rotated together around the board centre.
     */
    class CGameTurn extends CUiBase {
        /**
         * 0 when not rotating; 1 means +90 degrees, 3 means -90, 2 means +180 and 4 means -180
         * (see OnPaint).
         */
        int flag = 0;
        Matrix mtx = new Matrix();
        public CGameTurn() {
            // Tiles are created first and sprites second, each at offset i*space, j*space inside
            // this view.
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaPicBox[j][i] = new CUiPic(R.drawable.g028_000);
                    Add(aaPicBox[j][i], i * space, j * space);
                }
            }
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaEffBox[j][i] = new CUiEffect();
                    Add(aaEffBox[j][i], i * space, j * space);
                }
            }
        }


        /**
         * Copies m_cData's board into aaData and refreshes every sprite: hidden for a negative
         * (empty) cell, bitmap 8 for value 8, otherwise the bitmap chosen through the shuffled
         * aColor. Resetting flag to 0 stops the rotated drawing, so this must run only after the
         * turn has been applied to m_cData.
         */
        public void SetData() {
            flag = 0;
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaData[j][i] = m_cData.aaData[j][i];
                    if (m_cData.aaData[j][i] < 0)
                        aaEffBox[j][i].m_isShow = false;
                    else if (m_cData.aaData[j][i] == 8) {
                        // Duration 100 with zero start and end offsets, so the sprite just sits in
                        // its cell.
                        aaEffBox[j][i].SetMove1(1, 0, 100, aBmpMain[8], 0, 0, 0, 0);
                    } else {
                        aaEffBox[j][i].SetMove1(1, 0, 100,
                                aBmpMain[aColor[m_cData.aaData[j][i]]], 0, 0, 0, 0);
                    }
                }
            }
        }

        /**
         * Modes 0 and 1 give a quarter turn one way or the other. Any other mode gives a half
         * turn, with flag set to (CGV.Rand(2)+1)*2, which is 2 or 4 when Rand(2) yields 0 or 1.
         */
        public void Move(int mode, int timeMove) {
            ctimeMove.Set(0, timeMove);
            if (mode == 0)
                flag = 1;
            else if (mode == 1)
                flag = 3;
            else flag = (CGV.Rand(2) + 1) * 2;
        }

        @Override
        public void OnPaint(Point pt) {
            // Once the clock reaches its set time the rotation is over and the child views draw
            // again.
            if (flag > 0 && ctimeMove.Get() == ctimeMove.GetSetTime()) {
                flag = 0;
            }
            if (flag == 0)
                super.OnPaint(pt);
            else {
                int t;
                // t is the time from the nearer end of the animation, so it climbs to t2 at the
                // midpoint and then falls back.
                if (ctimeMove.Get() > ctimeMove.GetSetTime() / 2)
                    t = ctimeMove.GetSetTime() - ctimeMove.Get();
                else t = ctimeMove.Get();
                int t2 = ctimeMove.GetSetTime() / 2;
                int r;
                // flag 1 gives 90, 2 gives 180, 3 gives -90, 4 gives -180.
                if (flag <= 2) r = flag * 90;
                else {
                    r = -(flag - 2) * 90;
                }
                // Ease in over the first half (r/2 * t*t / (t2*t2)) and ease out over the second
                // (r minus the same curve on the time left), in integer math. For a 1000 ms
                // quarter turn t2 = 500: at 250 ms r = 45*250*250/250000 = 11, at 500 ms r = 45,
                // at 750 ms r = 90 - 11 = 79, and it ends at 90.
                if (ctimeMove.Get() <= ctimeMove.GetSetTime() / 2) r = r / 2 * t * t / (t2 * t2);
                else r -= r / 2 * t * t / (t2 * t2);

                // Draws straight onto CGV.cv instead of through the children, so tiles and sprites
                // are bypassed for the length of the turn.
                Point ptShow = new Point(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
                mtx.reset();
                for (int j = 0; j < MY; j++) {
                    for (int i = 0; i < MX; i++) {
                        // Each cell is moved to its grid position and then rotated around the
                        // board centre (space*MX/2, space*MY/2), so the whole board spins as one
                        // piece.
                        mtx.setTranslate(ptShow.x + space * i, ptShow.y + space
                                * j);
                        mtx.postRotate(r, ptShow.x + space * MX / 2, ptShow.y
                                + space * MY / 2);
                        // Empty cells draw the background tile so the spinning board shows no
                        // holes.
                        if (aaData[j][i] < 0)
                            CGV.cv.drawBitmap(aBmpMain[6], mtx, null);
                        else if (aaData[j][i] == 8)
                            CGV.cv.drawBitmap(aBmpMain[8], mtx, null);
                        else
                            CGV.cv.drawBitmap(aBmpMain[aColor[aaData[j][i]]], mtx, null);
                    }
                }
            }
        }
    }

    /**
     * Indices 0 to 5 are piece colors, 6 is the empty tile, 8 the value-8 cell and 9 the help
     * arrow; 7 is never loaded.
     */
    Bitmap[] aBmpMain = new Bitmap[10];
    int[] aMoveSave = new int[10];
    /**
     * Maps a cell value 0 to 5 to a piece bitmap index; shuffled for each level in SetData.
     */
    int[] aColor = new int[6];
    /**
     * Drawn board: a negative value is empty, 8 is a cell that stops pieces falling past it, and
     * other values are colors.
     */
    int[][] aaData = new int[MY][MX];
    /**
     * Board at level start; SetHelp shows it while help is open.
     */
    int[][] aaData0 = new int[MY][MX];
    /**
     * Player's board, parked by SetHelp while the start board is shown and restored when help
     * closes.
     */
    int[][] aaData2 = new int[MY][MX];
    /**
     * Undo ring of 100 boards indexed by nowSave % 100, kept in step with aanTurnSave.
     */
    int[][][] aaaSave = new int[100][MY][MX];
    /**
     * Turns left: index 0 clockwise, 1 counter-clockwise, 2 up-down, matching the modes passed to
     * Turn and the aTxtTurn labels.
     */
    int[] anTurn = new int[3];
    int[][] aanTurnSave = new int[100][3];

    CUiTextFrame[] aTxtTurn = new CUiTextFrame[3];
    CUiEffect[] aEffHelp = new CUiEffect[20];
    /**
     * Index of the next solution step played from m_cData.aStep, or -1 when no playback runs;
     * playback uses shorter phase times.
     */
    int nowRunHelp = -1;
    /**
     * True from the start of a turn until SaveData or LoadData; tells the back button whether the
     * current turn is still unsaved.
     */
    boolean isEffectShow = false;
    int m_timePlayPre = -1;
    boolean isGoodEnd = false;


    /**
     * Loads the bitmaps and places the board at y = 100, the three turn buttons below it and the
     * title, back and help controls along the top; each count label sits near its button's right
     * edge.
     */
    public CGameMain045() {
        super();
        m_picBack.SetBmp( R.drawable.back000);
        aBmpMain[0] = ImageHW.GetBmp( R.drawable.g028_002);
        aBmpMain[1] = ImageHW.GetBmp( R.drawable.g028_003);
        aBmpMain[2] = ImageHW.GetBmp( R.drawable.g028_004);
        aBmpMain[3] = ImageHW.GetBmp( R.drawable.g028_005);
        aBmpMain[4] = ImageHW.GetBmp( R.drawable.g028_006);
        aBmpMain[5] = ImageHW.GetBmp( R.drawable.g028_007);
        aBmpMain[6] = ImageHW.GetBmp( R.drawable.g028_000);
        aBmpMain[8] = ImageHW.GetBmp( R.drawable.bnt_back0_2);
        aBmpMain[9] = ImageHW.GetBmp( R.drawable.arrow);
        for (int i = 0; i < 3; i++) {
            aTxtTurn[i] = new CUiTextFrame(40, Color.WHITE, Color.BLACK, 2, 1);
        }
        Add(cTurn, 0, 100);
        Add(btnClockwise, 35, 620);
        Add(btnUpDown, 185, 610);
        Add(btnCounterClockwise, 315, 620);
        btnClockwise.Add(aTxtTurn[0], btnClockwise.m_bmpArea.getWidth() - 17,
                btnClockwise.m_bmpArea.getHeight() / 2 + 15);
        btnUpDown.Add(aTxtTurn[2], btnUpDown.m_bmpArea.getWidth() - 17,
                btnUpDown.m_bmpArea.getHeight() / 2 + 15);
        btnCounterClockwise.Add(aTxtTurn[1], btnCounterClockwise.m_bmpArea.getWidth() - 17,
                btnCounterClockwise.m_bmpArea.getHeight() / 2 + 15);
        for (int i = 0; i < 2; i++) {
            aEffError[i] = new CUiEffect();
            Add(aEffError[i], 0, 0);
        }
        for (int i = 0; i < 20; i++) {
            aEffHelp[i] = new CUiEffect();
            Add(aEffHelp[i], 0, 0);
        }
        Add(m_cTitle, 89, 5);
        Add(btnPre, 392, 5);
        Add(btnHelp, 2, 5);
    }

    /**
     * Hides every error flash and help arrow.
     */
    public void SetData0() {
        aEffError[0].m_isShow = false;
        aEffError[1].m_isShow = false;
        for (int i = 0; i < 20; i++) {
            aEffHelp[i].m_isShow = false;
        }
    }

    /**
     * Works over three calls tracked by m_flagDataRun and returns true only on the third: the
     * first resets the base view, the second builds the level, the third records the start state.
     * The third sets m_flagDataRun back to 0 so the next level starts over.
     */
    @Override
    public boolean SetData() {
        boolean bRet = true;
        if (m_flagDataRun == 0) {
            super.SetData();
            m_flagDataRun = 1;
            SetData0();
            bRet = false;
        } else if (m_flagDataRun < 200) {
            m_flagDataRun = 200;
            // The same level and mode always yield the same seed, so a level's board can be
            // rebuilt; modeSelect*10000 separates the modes.
            int seed = CGV.levelSelect / CGameMain.m_cntGame;
            m_cData.SetRandSeed(CGV.modeSelect * 10000 +
                    seed);
            // Higher modes pass GetData more nodes and a larger last argument; for mode 2 that is
            // 30 and 7.
            int nodeMax = 20 + CGV.modeSelect * 5;
            m_cData.GetData(MX, MY, nodeMax, 5 + CGV.modeSelect);
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaData[j][i] = m_cData.aaData[j][i];
                }
            }
            // The color mapping is filled and then shuffled with m_cData as an argument, after the
            // seed has been set.
            CGV.SetArray(aColor, 6, 0);
            CGV.RandArray(aColor, 6, m_cData);
            // Must follow the shuffle, since sprite bitmaps are picked through aColor.
            cTurn.SetData();
            for (int i = 0; i < 3; i++) {
                anTurn[i] = m_cData.aCntTurn[i];
            }
            bRet = false;
        } else {
            // Keeps the untouched starting board for the help view.
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaData0[j][i] = aaData[j][i];
                }
            }
            UpdateTurnNum();
            // Help count is m_cData.cFinal less the mode less two.
            btnHelp.SetMaxHelp(m_cData.cFinal - CGV.modeSelect - 2);
            btnClockwise.SetFlag(0);
            btnUpDown.SetFlag(0);
            btnCounterClockwise.SetFlag(0);
            btnHelp.SetStart();
            // nowSave -1 followed by SaveData makes the start position slot 0 with minSave 0, so
            // back has nothing to undo at the start.
            nowSave = -1;
            SaveData();
            m_flagDataRun = 0;
            CGameMain.modeWin = 24;
            nowRunHelp = -1;
        }
        return bRet;
    }

    int nowSave;
    int minSave;

    /**
     * Pushes the current board and turn counts onto the undo ring and writes the board into
     * m_cData. minSave is the oldest index still held: past 100 saves it trails nowSave by 99, so
     * nowSave 150 gives minSave 51 and slot 50. The back button gets flag 2 when nothing older
     * remains.
     */
    public void SaveData() {
        isEffectShow = false;
        nowSave++;
        if (nowSave == 0)
            minSave = 0;
        else
            minSave = Math.max(minSave, nowSave - 99);
        int n = nowSave % 100;
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aaaSave[n][j][i] = aaData[j][i];
                m_cData.aaData[j][i] = aaData[j][i];
            }
        }
        for (int j = 0; j < 3; j++) {
            aanTurnSave[n][j] = anTurn[j];
        }
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    /**
     * Restores position nowTry into aaData, m_cData and anTurn, clamping to minSave so a slot
     * already overwritten is never read; the caller refreshes the view with cTurn.SetData.
     */
    public void LoadData(int nowTry) {
        isEffectShow = false;
        if (nowTry < minSave) nowTry = minSave;
        nowSave = nowTry;
        nowTry = nowTry % 100;
        for (int j = 0; j < 3; j++) {
            anTurn[j] = aanTurnSave[nowTry][j];
        }
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aaData[j][i] = aaaSave[nowTry][j][i];
                m_cData.aaData[j][i] = aaData[j][i];
            }
        }
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    /**
     * Enters the state in m_flagNext once, on the frame it changes: sets its duration m_timeFlag,
     * starts its animations and restarts m_ctimeFlag, which Timer then waits on. States are 1
     * start delay, 100 waiting for input, 200 to 202 a turn, 300 fall, 400 clear, 1000 a solution
     * step, and 10000, 20000 and 30000 end states.
     */
    public void UpdateFlag() {
        if (m_flagMain != m_flagNext) {
            m_flagMain = m_flagNext;
            switch (m_flagMain) {
                case 1:
                    m_timeFlag = 100;
                    break;
                case 100:
                    // Effectively no time limit, so Timer never leaves the idle state on its own.
                    m_timeFlag = 10000000;
                    btnHelp.btnHelp.SetFlag(0);
                    // A turn button gets flag 0 only while that turn still has uses left.
                    btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
                    btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
                    btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);
                    break;
                case 200:
                case 201:
                case 202:
                    isEffectShow = true;
                    btnHelp.btnHelp.SetFlag(2);
                    m_timeFlag = 1000;
                    btnPre.SetFlag(0);
                    // The animation draws the old aaData rotated while m_cData is turned at once;
                    // aaData is only resynced in Timer once the turn time has passed, and syncing
                    // earlier would rotate the already turned board again on screen.
                    cTurn.Move(m_flagMain - 200, m_timeFlag);
                    m_cData.Turn(m_flagMain - 200);
                    btnClockwise.SetFlag(2);
                    btnUpDown.SetFlag(2);
                    btnCounterClockwise.SetFlag(2);
                    break;
                case 300:
                    // A zero from m_cData.Down is treated as nothing to fall, and the state just
                    // waits 50 ms.
                    if (m_cData.Down() == 0) {
                        m_timeFlag = 50;
                    } else {
                        // Time per row fallen: 50 ms during solution playback, else 100.
                        if (nowRunHelp >= 0) m_timeFlag = 50;
                        else m_timeFlag = 100;
                        int max = 0;
                        // Rows are scanned bottom-up so the lowest gap in a column is filled
                        // first; the cell it took becomes -1 and is filled in turn when the scan
                        // reaches it. A value-8 cell above a gap ends the search, so nothing falls
                        // past it.
                        for (int j = MY - 1; j >= 0; j--) {
                            for (int i = 0; i < MX; i++) {
                                if (aaData[j][i] < 0) {
                                    for (int j2 = j - 1; j2 >= 0; j2--) {
                                        if (aaData[j2][i] == 8) {
                                            break;
                                        } else if (aaData[j2][i] >= 0) {
                                            // The sprite still sits in the upper cell and slides
                                            // down j - j2 cells over j - j2 times the per-row
                                            // time; the aaData move only guides the rest of the
                                            // scan, since Timer resyncs from m_cData afterwards.
                                            aaEffBox[j2][i].SetMove1(1, 0, (j - j2) * m_timeFlag, aaEffBox[j2][i]._aBmp[0],
                                                    0, 0, 0, (j - j2) * space);
                                            aaData[j][i] = aaData[j2][i];
                                            aaData[j2][i] = -1;
                                            if (max < j - j2) max = j - j2;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The phase lasts as long as the longest fall, e.g. 3 rows at 100 ms gives
                        // 300 ms.
                        m_timeFlag *= max;
                    }
                    break;
                case 400:
                    // Dis marks groups in m_cData: aaDis holds a group id per cell (negative if
                    // none) and aDisNum the size of each group.
                    if (m_cData.Dis() == 0) {
                        m_timeFlag = 100;
                    } else {
                        if (nowRunHelp >= 0) m_timeFlag = 200;
                        else
                            m_timeFlag = 500;
                        int max = 0;
                        // Maps a group id to the order in which groups vanish; 64 slots allow one
                        // group per cell of the board.
                        int[] aDisNum = new int[64];
                        Arrays.fill(aDisNum, -1);
                        // Random offset so the five vanish styles fall on different groups each
                        // time.
                        int nowType = CGV.Rand(5);
                        for (int j = 0; j < MY; j++) {
                            for (int i = 0; i < MX; i++) {
                                if (m_cData.aaDis[j][i] >= 0) {
                                    // Only groups of three or more are animated.
                                    if (m_cData.aDisNum[m_cData.aaDis[j][i]] >= 3) {
                                        // A group gets the next order number when first seen and
                                        // starts after order * m_timeFlag ms, so groups vanish one
                                        // after another.
                                        if (aDisNum[m_cData.aaDis[j][i]] < 0)
                                            aDisNum[m_cData.aaDis[j][i]] = max++;
                                        // Style is (order + nowType) % 5; with nowType 3 the first
                                        // group gets style 3 and the second the default branch.
                                        // The styles differ only in SetMove2's later arguments.
                                        switch ((aDisNum[m_cData.aaDis[j][i]] +
                                                nowType) % 5) {
                                            case 0:
                                                aaEffBox[j][i].SetMove2(3, aDisNum[m_cData.aaDis[j][i]] * m_timeFlag, m_timeFlag,
                                                        aaEffBox[j][i]._aBmp[0], 0, 0, space / 2, space / 2,
                                                        255, 255, 0, 0, 1.0f, 1.0f, 0.0f, 0.0f);
                                                break;
                                            case 1:
                                                aaEffBox[j][i].SetMove2(3, aDisNum[m_cData.aaDis[j][i]] * m_timeFlag, m_timeFlag,
                                                        aaEffBox[j][i]._aBmp[0], 0, 0, space / 2, space / 2,
                                                        255, 255, 0, 360, 1.0f, 1.0f, 0.0f, 0.0f);
                                                break;
                                            case 2:
                                                aaEffBox[j][i].SetMove2(3, aDisNum[m_cData.aaDis[j][i]] * m_timeFlag, m_timeFlag,
                                                        aaEffBox[j][i]._aBmp[0], 0, 0, 0, -space * 2,
                                                        255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                                                break;
                                            case 3:
                                                aaEffBox[j][i].SetMove2(3, aDisNum[m_cData.aaDis[j][i]] * m_timeFlag, m_timeFlag,
                                                        aaEffBox[j][i]._aBmp[0], 0, 0, 0, 0,
                                                        255, 0, 0, 360, 1.0f, 1.0f, 1.0f, 1.0f);
                                                break;
                                            default:
                                                aaEffBox[j][i].SetMove2(3, aDisNum[m_cData.aaDis[j][i]] * m_timeFlag, m_timeFlag,
                                                        aaEffBox[j][i]._aBmp[0], 0, 0, 0, 0,
                                                        255, 0, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // One time slot per group, so 2 groups at 500 ms take 1000 ms.
                        m_timeFlag *= max;
                    }
                    break;
                case 1000:
                    btnPre.SetFlag(0);
                    m_timeFlag = 500;
                    isEffectShow = true;
                    // Plays the recorded solution step like a player turn but in 500 ms, then
                    // moves nowRunHelp to the next step.
                    cTurn.Move(m_cData.aStep[nowRunHelp], m_timeFlag);
                    m_cData.Turn(m_cData.aStep[nowRunHelp]);
                    nowRunHelp++;
                    btnClockwise.SetFlag(2);
                    btnUpDown.SetFlag(2);
                    btnCounterClockwise.SetFlag(2);
                    break;
                // End states set CGameMain's next flag one below their own value and set the help
                // button to flag 2.
                case 10000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 9999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
                case 20000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 19999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
                case 30000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 29999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Cells left per cell value, filled in Timer's clear state.
     */
    int[] aCntColor = new int[10];

    /**
     * Runs only while no state change is pending and acts once the current state's clock equals
     * m_timeFlag, setting m_flagNext for UpdateFlag to enter on the same frame. A turn runs 200 to
     * 202, then 300, then 400, and 400 then leads to an end state, back to 300, or to 100 or 1000.
     */
    public void Timer() {
        if (m_flagMain == m_flagNext) {
            int timeNow = m_ctimeFlag.Get();
            if (timeNow == m_timeFlag) {
                int nowColor = 0;
                switch (m_flagMain) {
                    case 1:
                        m_flagNext = 100;
                        break;
                    case 200:
                    case 201:
                    case 202:
                        // Resyncs aaData from the turned m_cData before the fall begins.
                        cTurn.SetData();
                        m_flagNext = 300;
                        break;
                    case 300:
                        cTurn.SetData();
                        m_flagNext = 400;
                        break;
                    case 400:
                        cTurn.SetData();
                        Arrays.fill(aCntColor, 0);
                        int cnt = 0;
                        for (int j = 0; j < MY; j++) {
                            for (int i = 0; i < MX; i++) {
                                // Counts colored cells, skipping empty and value-8 cells.
                                if (aaData[j][i] >= 0 && aaData[j][i] != 8) {
                                    aCntColor[aaData[j][i]]++;
                                    cnt++;
                                }
                            }
                        }
                        // No colored cells remain: save and go to end state 10000.
                        if (cnt == 0) {
                            SaveData();
                            m_flagNext = 10000;
                        } else {
                            int i = 0;
                            for (; i < 10; i++) {
                                // A color with one or two cells can never make a group of three,
                                // so the first such value is flagged; counts of 4 and 2 for values
                                // 0 and 1 flag value 1.
                                if (aCntColor[i] > 0 && aCntColor[i] < 3) {
                                    nowColor = i;
                                    break;
                                }
                            }
                            if (i < 10) {
                                int nowEff = 0;
                                for (int j = 0; j < MY; j++) {
                                    for (i = 0; i < MX; i++) {
                                        if (aaData[j][i] == nowColor) {
                                            int x = cTurn.m_ptPos.x + aaPicBox[j][i].m_ptPos.x;
                                            int y = cTurn.m_ptPos.y + aaPicBox[j][i].m_ptPos.y;
                                            // nowEff reaches at most 2 because the flagged color
                                            // has fewer than three cells.
                                            aEffError[nowEff++].SetFlash(1, 0, 800000000,
                                                    ImageHW.GetBmp( R.drawable.square_red),
                                                    400000, x, y, x, y, 0, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                                        }
                                    }
                                }
                                SaveData();
                                m_flagNext = 20000;
                            } else {
                                for (int j = 0; j < MY; j++) {
                                    for (i = 0; i < MX; i++) {
                                        // Down is only a probe here: if more would fall, the board
                                        // is copied back so that state 300 runs Down again with
                                        // its animation.
                                        aaData[j][i] = m_cData.aaData[j][i];
                                    }
                                }
                                if (m_cData.Down() > 0) {
                                    for (int j = 0; j < MY; j++) {
                                        for (i = 0; i < MX; i++) {
                                            m_cData.aaData[j][i] = aaData[j][i];
                                        }
                                    }
                                    m_flagNext = 300;
                                } else {
                                    SaveData();
                                    // During playback, stop once nowRunHelp reaches the number of
                                    // unlocked help steps; otherwise play the next step.
                                    if (nowRunHelp >= 0) {
                                        if (nowRunHelp >= btnHelp.m_nowHelp) {
                                            nowRunHelp = -1;
                                            m_flagNext = 100;
                                        } else m_flagNext = 1000;
                                    } else m_flagNext = 100;
                                }
                                // Back at rest with no turn of any kind left leads to state 30000.
                                if (m_flagNext == 100) {
                                    int i2 = 0;
                                    for (; i2 < 3; i2++) {
                                        if (anTurn[i2] <= 0) continue;
                                        break;
                                    }
                                    if (i2 >= 3) {
                                        m_flagNext = 30000;
                                    }
                                }
                            }
                        }
                        break;
                    case 1000:
                        cTurn.SetData();
                        m_flagNext = 300;
                        break;
                }
            }
        }
    }

    boolean m_isShowHelp = false;

    /**
     * Switches the board between the player's position and the starting position as help opens or
     * closes, over m_cData's wFinal by hFinal area. Help 0 flashes an arrow over each of the three
     * turn buttons; help n slides an arrow to the button of each of the first n solution steps,
     * 500 ms apart.
     */
    public void SetHelp() {
        m_isShowHelp = btnHelp.isShowHelp;
        SetData0();
        if (m_isShowHelp) {
            for (int j = 0; j < m_cData.hFinal; j++) {
                for (int i = 0; i < m_cData.wFinal; i++) {
                    // Parks the current board for restoring on close, then shows the starting
                    // board.
                    aaData2[j][i] = aaData[j][i];
                    aaData[j][i] = aaData0[j][i];
                    m_cData.aaData[j][i] = aaData[j][i];
                }
            }
            Point ptHelp = new Point();
            if (btnHelp.m_nowHelp == 0) {
                // All arrow y values derive from btnClockwise's position; the up-down arrow sits
                // 10 pixels further left relative to its button and 15 pixels higher.
                ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
                aEffHelp[0].SetFlash(1, 0, 800000000, aBmpMain[9], 1200000,
                        ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                ptHelp.set(btnCounterClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
                aEffHelp[1].SetFlash(1, 0, 800000000, aBmpMain[9], 1200000,
                        ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
                ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
                aEffHelp[2].SetFlash(1, 0, 800000000, aBmpMain[9], 1200000,
                        ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y, 255, 255, 0, 0, 1.0f, 1.0f, 1.0f, 1.0f);

            } else {
                for (int i = 0; i < btnHelp.m_nowHelp; i++) {
                    if (m_cData.aStep[i] == 0) {
                        ptHelp.set(btnClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
                    } else if (m_cData.aStep[i] == 1) {
                        ptHelp.set(btnCounterClockwise.m_ptPos.x + 35, btnClockwise.m_ptPos.y - 50);
                    } else {
                        ptHelp.set(btnUpDown.m_ptPos.x + 25, btnClockwise.m_ptPos.y - 65);
                    }
                    // Step 0 points at clockwise, 1 at counter-clockwise and any other at up-down;
                    // step i starts at i*500 ms. aEffHelp has 20 slots, so m_nowHelp must not
                    // exceed 20.
                    aEffHelp[i].SetMove1(0, i * 500, 500, aBmpMain[9], ptHelp.x, ptHelp.y - space / 2, ptHelp.x, ptHelp.y);
                }
            }
        } else {
            for (int j = 0; j < m_cData.hFinal; j++) {
                for (int i = 0; i < m_cData.wFinal; i++) {
                    aaData[j][i] = aaData2[j][i];
                    m_cData.aaData[j][i] = aaData[j][i];
                }
            }
        }
        // Redraws the sprites from whichever board m_cData now holds.
        cTurn.SetData();
    }

    /**
     * Each frame follows a help toggle, lets Timer pick the next state and UpdateFlag enter it,
     * then draws; this order lets a finished state hand over without a one-frame gap.
     */
    @Override
    public void OnPaint(Point pt) {
        if (m_isShowHelp != btnHelp.isShowHelp) {
            SetHelp();
        }
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }

    /**
     * Refreshes the three count labels; call after any change to anTurn.
     */
    public void UpdateTurnNum() {
        for (int i = 0; i < 3; i++) {
            aTxtTurn[i].SetInt(anTurn[i]);
        }
    }

    /**
     * Input is handled only once m_flagMain is positive. Back aborts any running phase or playback
     * and restores a saved position; the turn buttons, ignored while help shows, spend one use and
     * request state 200 plus the mode.
     */
    @Override
    public void OnMessage(Point pt, int m, int w, int l) {
        if (m_flagMain > 0) {
            super.OnMessage(pt, m, w, l);
            if (CGV.IsMouseDown(btnPre)) {
                nowRunHelp = -1;
                SetData0();
                // Mid-turn the unsaved move is undone by reloading the current slot; at rest the
                // previous slot is loaded, and LoadData clamps at minSave.
                LoadData(isEffectShow ? nowSave : nowSave - 1);
                cTurn.SetData();
                // Setting both flags to 100 skips UpdateFlag's entry code, so the buttons are set
                // here directly.
                m_flagMain = 100;
                m_flagNext = 100;
                btnClockwise.SetFlag(anTurn[0] > 0 ? 0 : 2);
                btnUpDown.SetFlag(anTurn[2] > 0 ? 0 : 2);
                btnCounterClockwise.SetFlag(anTurn[1] > 0 ? 0 : 2);
                CGameMain.SetFlag100();
                btnHelp.btnHelp.SetFlag(0);
                UpdateTurnNum();
            } else if (m_isShowHelp != btnHelp.isShowHelp) {
                SetHelp();
            } else if (!m_isShowHelp && CGV.IsMouseUp(btnClockwise)) {
                m_flagNext = 200;
                anTurn[0]--;
                UpdateTurnNum();
            } else if (!m_isShowHelp && CGV.IsMouseUp(btnCounterClockwise)) {
                m_flagNext = 201;
                anTurn[1]--;
                UpdateTurnNum();
            } else if (!m_isShowHelp && CGV.IsMouseUp(btnUpDown)) {
                m_flagNext = 202;
                anTurn[2]--;
                UpdateTurnNum();
            }
        }
    }
}
