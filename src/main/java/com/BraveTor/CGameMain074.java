/*
 * A code-breaking puzzle screen: row 0 of aaData holds a hidden code of MX colors and rows 1 to
 * MY-1 take guesses, filled from the bottom row upward and left to right by tapping color buttons.
 * SetData prepares a round over three successive calls. After each change, UpdateData rebuilds
 * every picture from aaData, finds the next empty cell and scores each full guess row. OnMessage
 * edits aaData and re-runs UpdateData, while OnPaint moves the state between 100 (playing), 10000
 * (solved) and 20000 (out of rows).
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain074 extends CGameMainBase {

    // ===============================================================================
    // Data

    Bitmap[] aBmpMain;

    /**
     * MY counts the code row plus the guess rows, MX is the code length, and MC is the largest
     * number of colors offered.
     */
    int MY, MX, MC;
    /**
     * Pixel pitch between boxes; it also sets the size of the color-button hit test.
     */
    int space;

    /**
     * aaData is the live board, with -1 marking an empty cell; aaData2 keeps the player's board
     * while the help board is on screen.
     */
    int[][] aaData, aaData2;
    /**
     * Number of colors in play, from 4 up to MC, and the range that ReSetData draws code colors
     * from.
     */
    int cntColor;

    // ===============================================================================
    // UI
    // ===============================================================================

    CUiEffect effSelect;

    CUiBase[] aUiFrame;
    CUiPic[] aPicFrame;
    /**
     * One mask per code column, attached to the row-0 boxes so they can cover the hidden code.
     */
    CUiEffect[] aEffTopMask;

    CUiPic[][] aaPicBox;
    CUiPic[][] aaPicEnd;
    CUiPic[] aPicColor;

    CUiButton btnRe, btnPre, btnHelp;

    // ===============================================================================
    // Logic
    // ===============================================================================

    int[] aMatch;
    /**
     * Scratch copies of the code (aMatch) and of one guess row (aMatch2); scoring overwrites used
     * entries with -1 so that no color is counted twice.
     */
    int[] aMatch2;

    /**
     * Next empty cell to fill; x stays -1 when the board has no empty cell.
     */
    Point ptSelect;
    /**
     * 0 until SetData finishes, 1 while the help board is shown, -1 otherwise; help can only open
     * from -1.
     */
    int flagHelp;
    /**
     * Fixed demonstration board loaded by the help button; CopyData reads only its first MY rows.
     */
    int[][] aaHelp;

    // ===============================================================================
    // Create
    // ===============================================================================

    public CGameMain074() {

        // Data

        aBmpMain = new Bitmap[11];
        MY = 9;
        MX = 4;
        MC = 7;
        space = 68;

        aaData = new int[MY][MX];
        aaData2 = new int[MY][MX];

        // UI

        effSelect = new CUiEffect();

        aUiFrame = new CUiBase[MY];
        aPicFrame = new CUiPic[MY];

        aEffTopMask = new CUiEffect[MX];

        aaPicBox = new CUiPic[MY][MX];
        aaPicEnd = new CUiPic[MY][MX];
        aPicColor = new CUiPic[MC];

        btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
                R.drawable.btn_re2, false, false);
        btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1,
                R.drawable.btn_pre2, false, false);
        btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1,
                R.drawable.btn_help2, false, false);

        // Create Data

        aMatch = new int[MX];
        aMatch2 = new int[MX];
        ptSelect = new Point();
        flagHelp = 0;

        aaHelp = new int[][] {
                { 0, 0, 1, 6 },
                { 0, 0, 1, 6 },
                { 0, 0, 1, 2 },
                { 0, 0, 2, 1 },
                { 0, 0, 2, 3 },
                { 2, 3, 0, 0 },
                { 0, 1, 2, 2 },
                { 2, 3, 4, 5 },
                { -1, -1, -1, -1 },
                { -1, -1, -1, -1 }
        };

        {

            m_picBack.SetBmp(R.drawable.back073);

            aBmpMain[0] = ImageHW.GetBmp(R.drawable.g057_000);
            aBmpMain[1] = ImageHW.GetBmp(R.drawable.g057_005);
            aBmpMain[2] = ImageHW.GetBmp(R.drawable.g074_002);
            aBmpMain[3] = ImageHW.GetBmp(R.drawable.g074_003);

            aBmpMain[4] = ImageHW.GetBmp(R.drawable.g074_004);
            aBmpMain[5] = ImageHW.GetBmp(R.drawable.g057_003);
            aBmpMain[6] = ImageHW.GetBmp(R.drawable.g057_004);
            aBmpMain[7] = ImageHW.GetBmp(R.drawable.g074_005);

            aBmpMain[8] = ImageHW.GetBmp(R.drawable.g074_011);
            aBmpMain[9] = ImageHW.GetBmp(R.drawable.g074_012);
            aBmpMain[10] = ImageHW.GetBmp(R.drawable.g074_013);
        }

        // Init

        {
            int i, j;

            for (i = 0; i < MY; i++) {
                aUiFrame[i] = new CUiBase();
                if (i == 0) {
                    // Row 0 is the code row: its boxes start at x 0 and it has no feedback pegs.
                    Add(aUiFrame[i], 104, (i * 60) + 70);

                    for (j = 0; j < MX; j++) {
                        aaPicBox[i][j] = new CUiPic(R.drawable.g057_000);
                        aUiFrame[i].Add(aaPicBox[i][j], space * j, 0);
                    }

                    aPicFrame[i] = new CUiPic(R.drawable.g074_000);
                    aUiFrame[i].Add(aPicFrame[i], 0, 0);

                } else {
                    // Guess rows shift their boxes 100 pixels right to leave room for the peg grid
                    // on the left.
                    Add(aUiFrame[i], 54, (i * 61) + 80);

                    for (j = 0; j < MX; j++) {
                        aaPicBox[i][j] = new CUiPic(R.drawable.g057_000);
                        aUiFrame[i].Add(aaPicBox[i][j], (space * j) + 100, 0);

                        aaPicEnd[i][j] = new CUiPic(R.drawable.g074_011);
                        // Pegs sit in a 2×2 grid, for example j=3 lands at (44, 33).
                        aUiFrame[i].Add(aaPicEnd[i][j], (j % 2) * 26 + 18, (j / 2) * 26 + 7);
                    }

                    aPicFrame[i] = new CUiPic(R.drawable.g074_001);
                    aUiFrame[i].Add(aPicFrame[i], 0, 0);
                }
            }

            for (j = 0; j < MX; j++) {
                aEffTopMask[j] = new CUiEffect();
                aaPicBox[0][j].Add(aEffTopMask[j], 0, 0);
            }

            for (i = 0; i < MC; i++) {
                aPicColor[i] = new CUiPic(R.drawable.g074_004);
                Add(aPicColor[i], space * i, 600);
            }
        }

        {
            // With space 68 this gives 58/68 ≈ 0.85, which scales the selection frame to fit
            // inside a box.
            float fscale = (float) (space - 10) / space;

            effSelect.SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.g057_009), (float) 400000, 5, 5, 5, 5,
                    128, 255, 0, 0, fscale, fscale, fscale, fscale);
            Add(effSelect, 0, 0);
        }

        // Layout ======================================

        Add(m_cTitle, 89, 5);

        Add(btnHelp, 2, 5);

        Add(btnPre, 392, 5);
        // btnPre and btnRe share one position; UpdateFlag enables only one of them at a time.
        Add(btnRe, 392, 5);
    }

    // ===============================================================================
    // Logic
    // ===============================================================================

    public void SetData0() {

        // Hides the selection frame and marks that no cell is selected.
        effSelect.m_isShow = false;
        ptSelect.x = -1;

    }

    /**
     * Starts a new round: each code cell gets a separate CGV.Rand(cntColor) draw, so nothing here
     * stops a color from repeating, and every guess cell is cleared to -1.
     */
    public void ReSetData() {
        int i, j;

        for (j = 0; j < MY; j++) {

            if (j == 0) {
                for (i = 0; i < MX; i++) {
                    aaData[j][i] = CGV.Rand(cntColor);
                }
            } else {
                for (i = 0; i < MX; i++) {
                    aaData[j][i] = -1;
                }
            }
        }
    }

    @Override
    public boolean SetData() {

        // Runs as a three-stage sequence keyed on m_flagDataRun and returns true only on the call
        // that finishes stage 20.
        if (m_flagDataRun == 0) {
            m_flagDataRun = 10;
            super.SetData();

            CGameMain.modeWin = 24;

            btnPre.SetEnable(true);
            btnRe.SetEnable(false);

        } else if (m_flagDataRun == 10) {

            // For example, a modeSelect of 0 gives 4 colors and a modeSelect of 4 gives all 7.
            cntColor = (CGV.modeSelect == 4 ? MC : CGV.modeSelect + 4);

            // Spread the color buttons evenly across the screen width
            int gap = (CGV.wGame - (space * cntColor)) / (cntColor + 1);
            // For a width of 480 with 4 colors: gap = (480-272)/5 = 41 and x0 = (480-(272+123))/2
            // = 42, placing the buttons at 42, 151, 260 and 369.
            int x0 = (CGV.wGame - (space * cntColor + gap * (cntColor - 1))) / 2;

            for (int i = 0; i < MC; i++) {
                aPicColor[i].m_bmpArea = aBmpMain[i];

                if (i < cntColor)
                    SetChildPos(aPicColor[i], x0 + (space + gap) * i, 640);
                else
                    aPicColor[i].m_bmpArea = null;
            }

            ReSetData();

            m_flagDataRun = 20;

        } else {

            m_flagDataRun = 0;

            btnHelp.SetFlag(0);
            btnPre.SetFlag(0);
            btnRe.SetFlag(0);

            UpdateData(false);

            // Help becomes available only from this point on.
            flagHelp = -1;

            return true;
        }

        return false;
    }

    // ===============================================================================
    // Logic

    public void CopyData(int[][] aa, int[][] bb) {
        // Copies MY rows of MX cells from bb into aa, so bb needs at least that many.
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aa[j][i] = bb[j][i];
            }
        }
    }

    // ===============================================================================
    // Main
    // ===============================================================================

    public void UpdateFlag() {

        // Runs the entry actions only once per state change; the timer is then restarted from 0
        // toward m_timeFlag.
        if (m_flagMain != m_flagNext) {
            m_flagMain = m_flagNext;

            switch (m_flagMain) {
                case 100:

                    m_timeFlag = 100;

                    btnPre.SetEnable(true);
                    btnRe.SetEnable(false);

                    break;

                case 10000: // solved
                    btnPre.SetEnable(false);
                    btnRe.SetEnable(true);

                    m_timeFlag = 100;
                    // Passes the outcome to CGameMain as 9999 for solved and 19999 for out of
                    // rows.
                    CGameMain.m_flagNext = 9999;
                    break;

                case 20000: // out of rows
                    CGameMain.m_flagNext = 19999;
                    btnPre.SetEnable(false);
                    btnRe.SetEnable(true);

                    break;
            }

            m_ctimeFlag.Set(0, m_timeFlag);
        }

    }

    public void Timer() {
        int timeNow;
        if (m_flagMain == m_flagNext) {
            timeNow = m_ctimeFlag.Get();

            // Fires when the elapsed time reaches m_timeFlag; state 1 then moves on to the playing
            // state 100.
            if (timeNow == m_timeFlag) {
                switch (m_flagMain) {
                    case 1:

                        m_flagNext = 100;
                        break;
                }
            }
        }
    }

    @Override
    public void OnPaint(Point pt) {

        // Timer runs before UpdateFlag so a state it requests is entered in the same frame.
        Timer();

        UpdateFlag();

        super.OnPaint(pt);
    }

    // ===============================================================================
    // Main
    // ===============================================================================

    public boolean UpdateData(boolean isShowTop) {

        // Reset first because the scan below only sets ptSelect while x is still negative.
        ptSelect.set(-1, -1);

        boolean r = false;

        // Rows are scanned from the bottom, so the first empty cell found is the lowest unfinished
        // row's leftmost gap.
        for (int j = MY - 1; j > 0; j--) {
            int cntMatch = 0;
            int cntSame = 0;
            int i;

            for (i = 0; i < MX; i++) {
                aMatch[i] = aaData[0][i];
                aMatch2[i] = aaData[j][i];
            }

            for (i = 0; i < MX; i++) {
                aaPicEnd[j][i].m_bmpArea = null;

                if (aaData[j][i] < 0) {
                    if (ptSelect.x < 0)
                        ptSelect.set(i, j);

                    aaPicBox[j][i].m_bmpArea = null;
                } else {
                    aaPicBox[j][i].m_bmpArea = aBmpMain[aaData[j][i]];

                    // Exact matches are counted first and blanked in both scratch arrays so the
                    // color pass below ignores them.
                    if (aaData[j][i] == aaData[0][i]) {
                        aMatch[i] = -1;
                        aMatch2[i] = -1;
                        cntMatch++;
                    }
                }
            }
            // A row is scored only once its last cell is filled, which also means it is full.
            if (aaData[j][MX - 1] >= 0) {

                // Each remaining code color claims at most one guess cell of the same color. For
                // example, code {1,2,3,0} against guess {1,3,2,2} gives 1 exact match and 2 right
                // colors in the wrong place.
                for (int k = 0; k < MX; k++) {
                    for (i = 0; i < MX; i++) {
                        if (i == k)
                            continue;

                        if (aMatch[k] >= 0 && aMatch[k] == aMatch2[i]) {
                            aMatch[k] = -1;
                            aMatch2[i] = -1;
                            cntSame++;
                            break;
                        }
                    }
                }
                if (cntMatch == MX) {
                    // r becomes true if any full row matches the code exactly.
                    r = true;
                }
                int n =0;
                for (i = 0; i < cntMatch; i++) {
                    // Pegs are laid out as exact matches first, then misplaced colors, then
                    // blanks; the two counts together never exceed MX.
                    aaPicEnd[j][n++].m_bmpArea = aBmpMain[8];
                }
                for (i = 0; i < cntSame; i++) {
                    aaPicEnd[j][n++].m_bmpArea = aBmpMain[9];
                }
                for (i = n; i < MX; i++) {
                    aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
                }
            }
        }

        // Update UI

        if (ptSelect.x >= 0) {
            effSelect.m_isShow = true;
            // Places the frame 5 pixels inside the selected box, writing the same x into _an[0]
            // and _an[2] and the same y into _an[1] and _an[3].
            effSelect._an[0] = aUiFrame[ptSelect.y].m_ptPos.x + aaPicBox[ptSelect.y][ptSelect.x].m_ptPos.x
                    +5;
            effSelect._an[2] = effSelect._an[0];

            effSelect._an[1] = aUiFrame[ptSelect.y].m_ptPos.y + aaPicBox[ptSelect.y][ptSelect.x].m_ptPos.y
                    +5;
            effSelect._an[3] = effSelect._an[1];

            // If pre = 0, then disabled
            btnPre.SetFlag((ptSelect.x == 0 ? 2 : 0));

        } else {
            effSelect.m_isShow = false;
        }

        {
            int i;

            // Show top

            for (i = 0; i < MX; i++) {
                // Row 0 must hold indices into aBmpMain, since -1 would fail here.
                aaPicBox[0][i].m_bmpArea = aBmpMain[aaData[0][i]];
            }

            // true uncovers the code and hides the selection; false covers each code cell with the
            // aBmpMain[7] mask effect.
            if (isShowTop) {
                for (i = 0; i < MX; i++)
                    aEffTopMask[i].m_isShow = false;

                effSelect.m_isShow = false;
            } else {
                for (i = 0; i < MX; i++) {
                    aEffTopMask[i].SetMove1(1, 0, 100, aBmpMain[7], 0, 0, 0, 0);
                }
            }

            // Next

            if (ptSelect.x < 0 && r == false) {
                SetData0();

                for (i = 0; i < MX; i++) {
                    aEffTopMask[i].SetMove2(0, 0, 500, aBmpMain[7], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                }

                m_flagNext = 20000;
            }
        }

        return r;
    }

    // ===============================================================================
    // Message
    // ===============================================================================

    @Override
    public void OnMessage(Point pt, int message, int p1, int p2) {

        // Input is ignored until the screen has entered a positive state.
        if (m_flagMain <= 0)
            return;

        super.OnMessage(pt, message, p1, p2);

        // Leave help

        if (flagHelp > 0 && message == -1) {
            CopyData(aaData, aaData2);
            SetData0();

            flagHelp = -1;

            UpdateData(m_flagMain >= 10000);
        }

        if (flagHelp < 0 && CGV.IsMouseDown(btnHelp)) {
            flagHelp = 1;

            // Saves the live board before the help board replaces it.
            CopyData(aaData2, aaData);

            CopyData(aaData, aaHelp);
            SetData0();

            UpdateData(true);
        } else if (CGV.IsMouseUp(btnRe)) {
            ReSetData();

            m_flagNext = 100;

            CGameMain.SetFlag100();

            SetData0();
            UpdateData(false);
        }

        // Get Pre

        else if (CGV.IsMouseUp(btnPre)) {
            if (ptSelect.x > 0) {
                // Clears the cell left of the selection, so undo never reaches back into an
                // earlier row.
                aaData[ptSelect.y][ptSelect.x - 1] = -1;
            }

            SetData0();
            UpdateData(false);
        }

        // Handle Mouse

        else if (message == 2) {

            // Message 2 is treated as a tap on a color button and only counts while playing.
            if (m_flagMain == 100) {
                for (int j = 0; j < cntColor; j++) {
                    if (CGV.IsInRect2(pt.x, pt.y, aPicColor[j].m_ptPos.x, aPicColor[j].m_ptPos.y, space, space)) {
                        // set color j

                        // Update

                        if (ptSelect.x >= 0) {
                            aaData[ptSelect.y][ptSelect.x] = j;

                            // A true result means the guess just completed matches the code, so
                            // the round ends as solved.
                            if (UpdateData(false)) {
                                SetData0();

                                for (int i = 0; i < MX; i++) {
                                    aEffTopMask[i].SetMove2(0, 0, 500, aBmpMain[7], 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                                }

                                m_flagNext = 10000;
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

}
