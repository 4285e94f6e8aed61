/*
 * Runs a grid puzzle of up to 6 by 8 cells in which the player drags pieces between movable cells
 * until turning, spread from the bottom-left cell, reaches the top-right cell and every point
 * cell. SetData is polled in stages: it sizes and seeds the board from the chosen mode, pins some
 * cells, shuffles the rest and saves the start layout. UpdateData rebuilds per-side turn
 * directions in aaaTurn from the codes in aaData, detects a jam, drives each inner CGameGear's
 * stopped, still or rotating look and raises the win flag. OnMessage turns press, move and release
 * into pick-up, live swap preview and committed swap, each restored from the aaData2 snapshot.
 * OnPaint keeps the highlight frames in step, applies hint toggles through SetHelp and advances
 * the flag state machine, while the gears share effGear0 as the clock their rotation phase is
 * aligned to.
 */
package com.BraveTor;

import android.graphics.Point;

import java.util.Arrays;

/**
 * Drives fields of CGameMainBase: m_flagDataRun for staged setup, m_flagMain and m_flagNext for
 * the play state, and m_ctimeFlag with m_timeFlag for timed steps; m_flagMain is 100 while pieces
 * can be moved and 10000 once solved.
 */
public class CGameMain034 extends CGameMainBase {
    /**
     * Shared reference clock: the looping layer of the first gear with MatchData result 11 that
     * SetData draws while this is null. SetRotate reads its m_timeStart, so it must be set before
     * any gear rotates, and it is cleared whenever the layout is reset so the next UpdateData
     * registers a fresh one.
     */
    CUiEffect effGear0 = null;
    CGameData034 m_cData = new CGameData034();
    CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
    CGameHelp btnHelp = new CGameHelp();
    /**
     * Board capacity in columns and rows; these must stay declared above the arrays below, because
     * field initializers run in order and the arrays would otherwise be sized with 0.
     */
    int MX = 6;
    int MY = 8;
    /**
     * Background tile per cell; its m_ptPos is both the hit-test rectangle for touches and the
     * anchor for the focus frames.
     */
    CUiPic[][] m_aaPicBack = new CUiPic[MY][MX];
    /**
     * Per-cell piece visual, placed at the same position as the background tile of that cell.
     */
    CGameGear[][] m_aaGear = new CGameGear[MY][MX];
    /**
     * Current piece code per cell: 0 or more is a piece, -1 an empty cell on the board, -2 a cell
     * outside the wFinal by hFinal board.
     */
    int[][] aaData = new int[MY][MX];
    /**
     * Scratch grid for the flood fill while shuffling; from the end of setup it holds the shuffled
     * start layout that the restart button copies back.
     */
    int[][] aaData0 = new int[MY][MX];
    /**
     * Snapshot of aaData taken at pick-up or on entering hint mode, so drag previews and hint
     * display can be undone by copying it back.
     */
    int[][] aaData2 = new int[MY][MX];
    // per cell: turn direction of the four sides (up, left, down, right) and a state flag
    int[][][] aaaTurn = new int[MY][MX][5];
    /**
     * 1 where the player may move a piece, 0 for pinned cells and cells off the board; it also
     * selects the background bitmap and the gear's typeBack.
     */
    int[][] aaMove = new int[MY][MX];
    /**
     * Floating copy of the picked-up gear, drawn under the finger while dragging.
     */
    CGameGear m_gearSelect = new CGameGear();
    /**
     * Index 0 frames the source cell of a drag, index 1 the current drop target.
     */
    CUiEffect[] aEffFocus = new CUiEffect[2];
    /**
     * Cell pitch in pixels; the board area starts 65 pixels from the top, below the title row of
     * buttons.
     */
    int space = 80;
    CTimeHW ctimeHelp0 = new CTimeHW();
    int m_timePlayPre = -1;
    boolean isGoodEnd = false;
    boolean isShowHelp = false;
    /**
     * Touch offset from the picked cell's top-left, used to find the dragged gear's corner when
     * hit-testing the drop target.
     */
    Point ptDown = new Point();
    /**
     * Same grab offset, used by OnPaint to draw m_gearSelect so it stays where it was grabbed
     * relative to the finger.
     */
    Point ptSpace = new Point();
    /**
     * Row 0 is the picked source as x, y and code; row 1 the current target in the same form. A
     * value below 0 in [0][0] means nothing is held.
     */
    int[][] aaSelect = new int[2][3];
    /**
     * Hint mode as last applied by SetHelp; a difference from btnHelp.isShowHelp signals a toggle
     * still to be applied.
     */
    boolean m_isShowHelp = false;
    /**
     * btnHelp.m_nowHelp captured by SetHelp; only when it is 0 does OnPaint run its random code
     * refresh.
     */
    int flagShowHelp = 0;
    int cntMove = 0;

    /**
     * Creates all MX by MY cells once at a fixed 80-pixel spacing; SetData later hides, shows and
     * recentres them for the chosen board size, so no cell objects are created per level.
     */
    public CGameMain034() {
        m_picBack.SetBmp(R.drawable.back015);
        int j;
        for (j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                m_aaPicBack[j][i] = new CUiPic(R.drawable.g034_032);
                // Cell (i, j) starts at x = 80 * i and y = 80 * j + 65, for example (2, 3) at
                // (160, 305), until SetData moves it.
                Add(m_aaPicBack[j][i], space * i + 0, space * j + 65);
            }
        }
        for (j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                m_aaGear[j][i] = new CGameGear();
                Add(m_aaGear[j][i], space * i + 0, space * j + 65);
            }
        }
        for (j = 0; j < 2; j++) {
            aEffFocus[j] = new CUiEffect();
            Add(aEffFocus[j], 0, 0);
        }
        aEffFocus[0]
                .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -7, -7, -7, -7, 255, 255, 0, 0, 1.33F,
                1.33F, 1.33F, 1.33F);
        aEffFocus[1]
                .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -7, -7, -7, -7, 255, 255, 0, 0,
                1.33F, 1.33F, 1.33F, 1.33F);
        // Added at 0,0; OnPaint repositions it every frame while a piece is held.
        Add(m_gearSelect, 0, 0);
        Add(m_cTitle, 89, 5);
        Add(btnRe, 392, 5);
        Add(btnHelp, 2, 5);
    }

    /**
     * Hides both focus frames and the floating gear; called wherever a selection ends, is
     * cancelled or the board is reset.
     */
    public void SetData0() {
        aEffFocus[0].m_isShow = false;
        aEffFocus[1].m_isShow = false;
        m_gearSelect.m_isShow = false;
    }

    /**
     * Staged setup that callers must keep calling until it returns true. m_flagDataRun 0 runs the
     * base setup and moves to 1; any value from 1 to 199 builds the board and moves to 200; 200 to
     * 299 pins and shuffles and moves to 300; 300 or more saves the layout, sets the hint limit
     * and resets the stage to 0. Only that final stage returns true.
     */
    @Override
    public boolean SetData() {
        if (m_flagDataRun == 0) {
            super.SetData();
            m_flagDataRun = 1;
            SetData0();
        } else {
            if (m_flagDataRun >= 200) {
                if (m_flagDataRun < 300) {
                    // pick the movable cells and shuffle the pieces among them
                    int cntTry = 0;
                    // cntTry counts connectivity attempts only; a draw whose pinned count is out
                    // of range is redrawn by the inner loop without using up a try.
                    while (cntTry < 100) {
                        cntTry++;
                        while (true) {
                            int j;
                            int i;
                            // Every board cell starts movable, then the aaItem entries at index 0
                            // and cFinal - 1 and every aaPoint are pinned.
                            for (j = 0; j < m_cData.hFinal; j++) {
                                for (i = 0; i < m_cData.wFinal; i++) {
                                    aaMove[j][i] = 1;
                                }
                            }
                            // aaItem and aaPoint rows are read as x at index 0 and y at index 1,
                            // hence the [1][0] order when indexing the grid.
                            aaMove[m_cData.aaItem[0][1]][m_cData.aaItem[0][0]] = 0;
                            aaMove[m_cData.aaItem[m_cData.cFinal - 1][1]][m_cData.aaItem[m_cData.cFinal - 1][0]] = 0;
                            for (i = 0; i < m_cData.cntPoint; i++) {
                                aaMove[m_cData.aaPoint[i][1]][m_cData.aaPoint[i][0]] = 0;
                            }
                            // n starts at 2 for the two pinned aaItem cells; the point cells
                            // pinned just above are not counted.
                            int n = 2;
                            for (j = 0; j < m_cData.hFinal; j++) {
                                for (i = 0; i < m_cData.wFinal; i++) {
                                    // Cells in the top-right and bottom-left 2 by 2 corner blocks
                                    // are never pinned here. Elsewhere an empty cell is pinned
                                    // when Rand(3) is above 0, a piece cell only when it is 0, and
                                    // each pin adds to n.
                                    if (aaMove[j][i] != 0 && (m_cData.wFinal - 2 > i || j >= 2)
                                            && (m_cData.hFinal - 2 > j || i >= 2)) {
                                        if (aaData[j][i] < 0) {
                                            if (m_cData.Rand(3) > 0) {
                                                aaMove[j][i] = 0;
                                                n++;
                                            }
                                        } else if (m_cData.Rand(3) == 0) {
                                            aaMove[j][i] = 0;
                                            n++;
                                        }
                                    }
                                }
                            }
                            // Accept only a pinned count strictly between a quarter and a half of
                            // the board, both bounds floored by integer division: on 6 by 8 that
                            // is 12 < n < 24, so 13 to 23; on 3 by 3 it is 2 < n < 4, so exactly
                            // 3.
                            if (m_cData.wFinal * m_cData.hFinal / 4 < n && n < m_cData.wFinal * m_cData.hFinal / 2) {
                                for (j = 0; j < m_cData.hFinal; j++) {
                                    for (i = 0; i < m_cData.wFinal; i++) {
                                        aaData0[j][i] = aaMove[j][i];
                                    }
                                }
                                // Seeding the corners with 3 keeps them out of the later checks,
                                // which look only at values 1 and 2, while the >= 2 tests still
                                // treat them as reached.
                                aaData0[m_cData.hFinal - 1][0] = 3;
                                aaData0[0][m_cData.wFinal - 1] = 3;
                                // flood fill from both corners
                                boolean isFind = true;
                                while (isFind) {
                                    isFind = false;
                                    for (j = 0; j < m_cData.hFinal; j++) {
                                        for (i = 0; i < m_cData.wFinal; i++) {
                                            if (aaData0[j][i] >= 2) {
                                                // A reached cell spreads into at most one neighbour
                                                // per pass, the first that passes in the order left,
                                                // up, right, down, and only through movable cells or
                                                // pinned cells holding a piece; pinned empty cells
                                                // block the fill. Passes repeat until one changes
                                                // nothing.
                                                if (i > 0 && aaData0[j][i - 1] < 2
                                                        && (aaData0[j][i - 1] == 1 || aaData[j][i - 1] >= 0)) {
                                                    aaData0[j][i - 1] = 2;
                                                    isFind = true;
                                                } else if (j > 0 && aaData0[j - 1][i] < 2
                                                        && (aaData0[j - 1][i] == 1 || aaData[j - 1][i] >= 0)) {
                                                    aaData0[j - 1][i] = 2;
                                                    isFind = true;
                                                } else if (i < m_cData.wFinal - 1 && aaData0[j][i + 1] < 2
                                                        && (aaData0[j][i + 1] == 1 || aaData[j][i + 1] >= 0)) {
                                                    aaData0[j][i + 1] = 2;
                                                    isFind = true;
                                                } else if (j < m_cData.hFinal - 1 && aaData0[j + 1][i] < 2
                                                        && (aaData0[j + 1][i] == 1 || aaData[j + 1][i] >= 0)) {
                                                    aaData0[j + 1][i] = 2;
                                                    isFind = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                boolean isReTry = false;
                                // On the hundredth try both checks are skipped, so that attempt is
                                // accepted whatever its shape and the try loop always ends through
                                // the accepted branch.
                                if (cntTry < 100) {
                                    for (j = 0; j < m_cData.hFinal; j++) {
                                        for (i = 0; i < m_cData.wFinal; i++) {
                                            // A movable cell still at 1 was never reached from
                                            // either corner, so the layout is rejected; setting j
                                            // to 100 ends the outer scan as well.
                                            if (aaData0[j][i] == 1) {
                                                isReTry = true;
                                                j = 100;
                                                break;
                                            }
                                        }
                                    }
                                    for (j = 0; j < m_cData.hFinal; j++) {
                                        for (i = 0; i < m_cData.wFinal; i++) {
                                            // A reached cell with exactly one reached neighbour is
                                            // a dead end and also rejects the layout; for example
                                            // a cell reached only from its left, with its other
                                            // sides off the board or pinned and empty, gives n =
                                            // 1.
                                            if (aaData0[j][i] == 2) {
                                                n = 0;
                                                if (j > 0 && aaData0[j - 1][i] >= 2) {
                                                    n++;
                                                }
                                                if (i > 0 && aaData0[j][i - 1] >= 2) {
                                                    n++;
                                                }
                                                if (j < m_cData.hFinal - 1 && aaData0[j + 1][i] >= 2) {
                                                    n++;
                                                }
                                                if (i < m_cData.wFinal - 1 && aaData0[j][i + 1] >= 2) {
                                                    n++;
                                                }
                                                if (n == 1) {
                                                    isReTry = true;
                                                    j = 100;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Accepted: each movable cell makes three random swap attempts
                                // with the whole board as the draw range; a draw that hits the
                                // cell itself or a non-movable cell is skipped but still uses one
                                // of the three. Pinned cells never change, so their contents stay
                                // as generated.
                                if (!isReTry) {
                                    for (j = 0; j < m_cData.hFinal; j++) {
                                        for (i = 0; i < m_cData.wFinal; i++) {
                                            if (aaMove[j][i] == 1) {
                                                m_aaPicBack[j][i].m_bmpArea = ImageHW.GetBmp(R.drawable.g034_032);
                                                n = 0;
                                                while (n < 3) {
                                                    n++;
                                                    int x = m_cData.Rand(m_cData.wFinal);
                                                    int y = m_cData.Rand(m_cData.hFinal);
                                                    // Only movable cells take part in swaps, so pieces
                                                    // on pinned cells and point cells keep their
                                                    // generated codes.
                                                    if (j == y && i == x || aaMove[y][x] != 1) {
                                                        continue;
                                                    }
                                                    int t = aaData[j][i];
                                                    aaData[j][i] = aaData[y][x];
                                                    aaData[y][x] = t;
                                                }
                                            } else {
                                                m_aaPicBack[j][i].m_bmpArea = ImageHW.GetBmp(R.drawable.g034_030);
                                            }
                                        }
                                    }
                                    m_flagDataRun = 300;
                                    return false;
                                }
                                // Connectivity check failed: leave the inner loop and begin a new
                                // try with freshly drawn pins.
                                break;
                            }
                        }
                    }
                    return false;
                }
                // Final stage: aaData0 is overwritten with the shuffled layout for restart, and n
                // counts movable cells that hold a piece.
                int n = 0;
                for (int j = 0; j < MY; j++) {
                    for (int i = 0; i < MX; i++) {
                        aaData0[j][i] = aaData[j][i];
                        if (aaData[j][i] >= 0 && aaMove[j][i] == 1) {
                            n++;
                        }
                    }
                }
                // The hint limit is a third of that count in mode 4 and half otherwise, floored:
                // 10 movable pieces give 3 in mode 4 and 5 otherwise.
                btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? n / 3 : n / 2);
                btnHelp.SetStart();
                // Cleared so the UpdateData call below lets a gear register a fresh shared clock
                // before any rotation reads it.
                effGear0 = null;
                UpdateData();
                aaSelect[0][0] = -1;
                m_flagDataRun = 0;
                isShowHelp = false;
                CGameMain.modeWin = 24;
                return true;
            }
            // Board stage: the seed combines mode and level, for example mode 2 and lv 7 give
            // 20007, so it depends only on those two values.
            m_flagDataRun = 200;
            int lv = CGV.levelSelect / CGameMain.m_cntGame;
            m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
            int w;
            int h;
            // Modes 0 to 3 give square boards of side 3 to 6; every other mode uses the full 6 by
            // 8.
            switch (CGV.modeSelect) {
                case 0:
                    w = 3;
                    h = 3;
                    break;
                case 1:
                    w = 4;
                    h = 4;
                    break;
                case 2:
                    w = 5;
                    h = 5;
                    break;
                case 3:
                    w = 6;
                    h = 6;
                    break;
                default:
                    w = 6;
                    h = 8;
                    break;
            }
            m_cData.GetData(w, h);
            Point ptLT = new Point();
            // Centres the wFinal by hFinal board in the 6 by 8 area: a 4 by 4 board starts at x =
            // (6 - 4) * 80 / 2 = 80 and y = (8 - 4) * 80 / 2 + 65 = 225.
            ptLT.set((MX - m_cData.wFinal) * space / 2, (MY - m_cData.hFinal) * space / 2 + 65);
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    if (i < w && j < h) {
                        m_aaPicBack[j][i].m_isShow = true;
                        m_aaGear[j][i].m_isShow = true;
                        aaMove[j][i] = 1;
                        m_aaGear[j][i].m_alpha = 255;
                        SetChildPos(m_aaPicBack[j][i], ptLT.x + space * i, ptLT.y + space * j);
                        SetChildPos(m_aaGear[j][i], ptLT.x + space * i, ptLT.y + space * j);
                        // Any negative generator code becomes -1, so -2 is kept for off-board
                        // cells only.
                        if (m_cData.aaData[j][i] < 0) {
                            aaData[j][i] = -1;
                        } else {
                            aaData[j][i] = m_cData.aaData[j][i];
                        }
                    } else {
                        aaData[j][i] = -2;
                        aaMove[j][i] = 0;
                        m_aaPicBack[j][i].m_isShow = false;
                        m_aaGear[j][i].m_isShow = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Recomputes turning from scratch on each call, so it must follow any change to aaData or to a
     * gear's m_alpha, which only takes effect through the SetData and SetRotate calls made here.
     * In aaaTurn a side of -2 is closed, -1 open but not yet driven, and 0 or 1 a turn direction;
     * slot 4 is -2 for an empty or finished cell, -1 while undriven and 1 once driven.
     */
    public void UpdateData() {
        int j;
        for (j = 0; j < m_cData.hFinal; j++) {
            for (int i = 0; i < m_cData.wFinal; i++) {
                int n = aaData[j][i];
                // Empty cells only get slot 4 set; their side values are left stale but never
                // read, because neighbours skip empty cells by their aaData value.
                if (n < 0) {
                    aaaTurn[j][i][4] = -2;
                } else {
                    aaaTurn[j][i][0] = -2;
                    aaaTurn[j][i][1] = -2;
                    aaaTurn[j][i][2] = -2;
                    aaaTurn[j][i][3] = -2;
                    aaaTurn[j][i][4] = -1;
                    // Codes 4, 111 and 118 open all four sides, 112 only side 1 and 113 only side
                    // 2; any other code opens the sides named by its tens and units digits, so 13
                    // opens sides 1 and 3 and 2 opens sides 0 and 2.
                    if (n != 4 && n != 111 && n != 118) {
                        if (n == 112) {
                            aaaTurn[j][i][1] = -1;
                        } else if (n == 113) {
                            aaaTurn[j][i][2] = -1;
                        } else {
                            aaaTurn[j][i][n / 10] = -1;
                            aaaTurn[j][i][n % 10] = -1;
                        }
                    } else {
                        aaaTurn[j][i][0] = -1;
                        aaaTurn[j][i][1] = -1;
                        aaaTurn[j][i][2] = -1;
                        aaaTurn[j][i][3] = -1;
                    }
                }
                // isTop alternates like a checkerboard anchored so the bottom-left cell is always
                // true: with 8 rows, (0, 7) gives 7 % 2 == 1 and its right neighbour (1, 7) gives
                // 0. typeBack is 0 for movable cells and 1 otherwise.
                m_aaGear[j][i].SetData(n, (j + i) % 2 == (m_cData.hFinal - 1) % 2, aaMove[j][i] == 1 ? 0 : 1);
            }
        }
        // the bottom-left cell drives the chain
        aaaTurn[m_cData.hFinal - 1][0][0] = 0;
        aaaTurn[m_cData.hFinal - 1][0][1] = 0;
        aaaTurn[m_cData.hFinal - 1][0][2] = 0;
        aaaTurn[m_cData.hFinal - 1][0][3] = 0;
        // The driver is marked driven with all four sides 0 whatever its code, so it feeds every
        // open side that faces it.
        aaaTurn[m_cData.hFinal - 1][0][4] = 1;
        boolean isFind = true;
        int[] a9 = new int[9];
        boolean isStop = false;
        // Pull-based propagation: each cell not yet finished reads the facing side of each
        // neighbour and takes the inverse direction, so meshed sides of adjacent pieces always
        // turn opposite ways. Passes repeat until one drives no new cell.
        while (isFind) {
            isFind = false;
            for (j = 0; j < m_cData.hFinal; j++) {
                for (int i = 0; i < m_cData.wFinal; i++) {
                    if (aaaTurn[j][i][4] >= -1) {
                        int n2 = aaData[j][i];
                        Arrays.fill(a9, -1);
                        int n3 = 0;
                        int n4 = m_cData.MatchData(n2);
                        // n3 counts sides needing no more work: closed, facing the board edge,
                        // facing an empty cell, or meshed with a neighbour side that already has a
                        // direction; four of them finish the cell.
                        for (int k = 0; k < 4; k++) {
                            if (aaaTurn[j][i][k] < -1) {
                                n3++;
                            } else {
                                int x = i;
                                int y = j;
                                switch (k) {
                                    case 0:
                                        y--;
                                        break;
                                    case 1:
                                        x--;
                                        break;
                                    case 2:
                                        y++;
                                        break;
                                    case 3:
                                        x++;
                                        break;
                                    default:
                                        break;
                                }
                                if (x >= 0 && y >= 0 && x < m_cData.wFinal && y < m_cData.hFinal) {
                                    if (aaData[y][x] < 0) {
                                        n3++;
                                    } else if (aaaTurn[y][x][(k + 2) % 4] >= 0) {
                                        n3++;
                                        a9[4] = 1;
                                        // A neighbour side of 1 gives 0 here and 0 gives 1; for
                                        // example the driver's side 3 at 0 makes the left side of
                                        // the cell to its right 1.
                                        a9[k] = aaaTurn[y][x][(k + 2) % 4] == 1 ? 0 : 1;
                                        if (aaaTurn[j][i][4] == -1) {
                                            isFind = true;
                                            aaaTurn[j][i][4] = 1;
                                            aaaTurn[j][i][k] = a9[k];
                                            // Codes 4 and 118 copy the direction to their three
                                            // other sides, and 112 and 113 set only the meshed
                                            // side. A straight piece passes the same value to its
                                            // opposite side; a corner piece gives its other side
                                            // the inverse, with the side pair chosen by MatchData:
                                            // 22 is sides 0 and 1, 23 is 1 and 2, 24 is 2 and 3,
                                            // 25 is 3 and 0.
                                            if (n2 != 4 && n2 != 118) {
                                                if (n2 != 112 && n2 != 113) {
                                                    // Straight test: 13 gives (1 + 2) % 4 = 3, equal to
                                                    // its units digit, so it is straight; 12 gives 3
                                                    // against 2 and goes to the corner switch.
                                                    if ((n2 / 10 + 2) % 4 == n2 % 10) {
                                                        aaaTurn[j][i][(k + 2) % 4] = a9[k];
                                                    } else {
                                                        switch (n4) {
                                                            case 22:
                                                                aaaTurn[j][i][k == 0 ? 1 : 0] = (a9[k] + 1) % 2;
                                                                break;
                                                            case 23:
                                                                aaaTurn[j][i][k == 1 ? 2 : 1] = (a9[k] + 1) % 2;
                                                                break;
                                                            case 24:
                                                                aaaTurn[j][i][k == 2 ? 3 : 2] = (a9[k] + 1) % 2;
                                                                break;
                                                            case 25:
                                                                aaaTurn[j][i][k == 3 ? 0 : 3] = (a9[k] + 1) % 2;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                aaaTurn[j][i][(k + 1) % 4] = a9[k];
                                                aaaTurn[j][i][(k + 2) % 4] = a9[k];
                                                aaaTurn[j][i][(k + 3) % 4] = a9[k];
                                            }
                                        } else if (aaaTurn[j][i][k] != a9[k]) {
                                            // two neighbours want opposite directions: the chain jams
                                            isFind = false;
                                            isStop = true;
                                            // Setting j and i to 100 unwinds both grid loops, and
                                            // the j < 100 test below keeps the finished mark from
                                            // being written through those sentinel indices.
                                            j = 100;
                                            i = 100;
                                            break;
                                        }
                                    }
                                } else {
                                    n3++;
                                }
                            }
                        }
                        if (j < 100 && i < 100 && n3 >= 4) {
                            aaaTurn[j][i][4] = -2;
                        }
                    }
                }
            }
        }
        // On a jam every piece switches to its stopped look, then effGear0 is cleared, including
        // one SetStop may have just registered, so the next UpdateData starts a fresh clock.
        if (isStop) {
            for (j = 0; j < m_cData.hFinal; j++) {
                for (int i = 0; i < m_cData.wFinal; i++) {
                    int n = aaData[j][i];
                    if (n >= 0) {
                        m_aaGear[j][i].SetStop();
                    }
                }
            }
            effGear0 = null;
            return;
        }
        // Each driven piece rotates by its first side with a direction, checked in the order up,
        // left, down, right; pieces never reached keep the still look set by SetData in the first
        // loop.
        for (j = 0; j < m_cData.hFinal; j++) {
            for (int i = 0; i < m_cData.wFinal; i++) {
                int n = aaData[j][i];
                if (n >= 0) {
                    for (int k = 0; k < 4; k++) {
                        if (aaaTurn[j][i][k] >= 0) {
                            m_aaGear[j][i]
                                    .SetRotate(true, (j + i) % 2 == (m_cData.hFinal - 1) % 2, aaaTurn[j][i][k] == 0);
                            break;
                        }
                    }
                }
            }
        }
        if (CGV.msgMsg == -1) {
            // Solved needs the top-right cell to hold 112 with side 1 driven or 113 with side 2
            // driven, and then every point cell driven on side 0.
            if (aaData[0][m_cData.wFinal - 1] == 112 && aaaTurn[0][m_cData.wFinal - 1][1] >= 0) {
                m_flagNext = 10000;
            } else if (aaData[0][m_cData.wFinal - 1] == 113 && aaaTurn[0][m_cData.wFinal - 1][2] >= 0) {
                m_flagNext = 10000;
            }
            if (m_flagNext == 10000) {
                // every point must be turning as well
                int i = 0;
                while (true) {
                    if (i >= m_cData.cntPoint) {
                        // All points are turning: drop any held selection and hide its frames.
                        aaSelect[0][0] = -1;
                        SetData0();
                        break;
                    }
                    // One undriven point sends the flag back to 100, so m_flagNext only stays
                    // 10000 when every point turns, and UpdateFlag then passes the result to
                    // CGameMain.
                    if (aaaTurn[m_cData.aaPoint[i][1]][m_cData.aaPoint[i][0]][0] < 0) {
                        m_flagNext = 100;
                        break;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Acts once per change of m_flagNext: copies it into m_flagMain, picks how long m_ctimeFlag
     * runs in the new state and restarts that timer from 0. State 100 opens play with a very long
     * timer and resets the help button; 10000 and 20000 pass 9999 and 19999 up to CGameMain.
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
                case 10000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 9999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
                case 20000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 19999;
                    btnHelp.btnHelp.SetFlag(0);
                    break;
                default:
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Only acts while no state change is pending and once m_ctimeFlag reads exactly m_timeFlag,
     * the end value UpdateFlag set; the only timed step moves state 1 to 100 after its 100-unit
     * wait.
     */
    public void Timer() {
        if (m_flagMain == m_flagNext) {
            int timeNow = m_ctimeFlag.Get();
            if (timeNow == m_timeFlag) {
                switch (m_flagMain) {
                    case 1:
                        m_flagNext = 100;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enters or leaves hint mode to match btnHelp.isShowHelp. Entering backs up aaData into
     * aaData2, clears every movable cell and places the solution codes from aaItem; leaving copies
     * the whole backup back. Dragging is blocked while hints show, so aaData2 still holds the
     * player's layout when it is restored.
     */
    public void SetHelp() {
        m_isShowHelp = btnHelp.isShowHelp;
        flagShowHelp = btnHelp.m_nowHelp;
        SetData0();
        aaSelect[0][0] = -1;
        if (btnHelp.isShowHelp) {
            int y;
            for (y = 0; y < m_cData.hFinal; y++) {
                for (int x = 0; x < m_cData.wFinal; x++) {
                    aaData2[y][x] = aaData[y][x];
                    if (aaMove[y][x] > 0) {
                        // Pinned cells keep their codes, so only movable cells show as blank until
                        // a hint fills them.
                        aaData[y][x] = -1;
                    }
                    m_aaGear[y][x].m_alpha = 255;
                }
            }
            int n = 0;
            // Entries on pinned cells are skipped and widen the bound by one, so m_nowHelp movable
            // entries are revealed: with m_nowHelp 2 and entry 1 pinned, entries 2 and 3 are
            // shown. Reading starts at aaItem index 1.
            for (int i = 0; i < btnHelp.m_nowHelp + n && i < m_cData.cFinal; i++) {
                int x = m_cData.aaItem[i + 1][0];
                y = m_cData.aaItem[i + 1][1];
                if (aaMove[y][x] == 0) {
                    n++;
                } else {
                    aaData[y][x] = m_cData.aaItem[i + 1][2];
                }
            }
        } else {
            for (int y = 0; y < MY; y++) {
                for (int x = 0; x < MX; x++) {
                    aaData[y][x] = aaData2[y][x];
                }
            }
        }
        UpdateData();
    }

    /**
     * Runs each frame before the base draw: syncs the focus frames and floating gear with
     * aaSelect, applies a hint toggle made during play, refreshes random codes in hint mode, then
     * advances the flag state machine.
     */
    @Override
    public void OnPaint(Point pt) {
        if (aaSelect[0][0] >= 0) {
            aEffFocus[0].m_isShow = true;
            // The target frame is hidden while the gear is still over its own cell.
            if (aaSelect[0][0] == aaSelect[1][0] && aaSelect[0][1] == aaSelect[1][1]) {
                aEffFocus[1].m_isShow = false;
            } else {
                aEffFocus[1].m_isShow = true;
            }
            aEffFocus[0].m_ptPos
                    .set(m_aaPicBack[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.x,
                    m_aaPicBack[aaSelect[0][1]][aaSelect[0][0]].m_ptPos.y);
            aEffFocus[1].m_ptPos
                    .set(m_aaPicBack[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.x,
                    m_aaPicBack[aaSelect[1][1]][aaSelect[1][0]].m_ptPos.y);
            // Subtracting the grab offset from msgPt keeps the floating gear where it was grabbed
            // relative to the finger.
            m_gearSelect.m_ptPos.set(CGV.msgPt.x - ptSpace.x, CGV.msgPt.y - ptSpace.y);
        } else if (aEffFocus[0].m_isShow) {
            // The selection ended elsewhere, by drop, restart or win, while frames were still
            // shown: hide them once here.
            aEffFocus[0].m_isShow = false;
            aEffFocus[1].m_isShow = false;
            m_gearSelect.m_isShow = false;
        }
        if (m_flagMain == 100 && m_isShowHelp != btnHelp.isShowHelp) {
            SetHelp();
        }
        // While hints show, if SetHelp ran with m_nowHelp 0 and ctimeHelp0 has reached its set
        // time, every code ending in 5 becomes (Rand(cFinal) + 1) * 10 + 5; for example cFinal 4
        // and a draw of 2 give 35. Blank cells at -1 are untouched because -1 % 10 is -1 in Java.
        if (m_isShowHelp && flagShowHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()) {
            for (int y = 0; y < m_cData.hFinal; y++) {
                for (int x = 0; x < m_cData.wFinal; x++) {
                    if (aaData[y][x] % 10 == 5) {
                        aaData[y][x] = (CGV.Rand(m_cData.cFinal) + 1) * 10 + 5;
                    }
                }
            }
            UpdateData();
        }
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }

    /**
     * Ignored until m_flagMain is above 0. Message 2 picks up, 1 drags and -1 drops; restart is
     * checked first and returns at once.
     */
    @Override
    public void OnMessage(Point pt, int message, int p1, int p2) {
        if (m_flagMain > 0) {
            super.OnMessage(pt, message, p1, p2);
            if (message == -1) {
                isShowHelp = false;
            }
            // Restart copies back the start layout from aaData0 and sets both flags to 100
            // directly, so UpdateFlag sees no change and restarts no timer; the help button flag
            // that case 100 would set is therefore set here, and CGameMain is told through
            // SetFlag100.
            if (CGV.IsMouseDown(btnRe)) {
                SetData0();
                for (int j = 0; j < MY; j++) {
                    for (int i = 0; i < MX; i++) {
                        aaData[j][i] = aaData0[j][i];
                        m_aaGear[j][i].m_alpha = 255;
                    }
                }
                effGear0 = null;
                UpdateData();
                aaSelect[0][0] = -1;
                m_flagMain = 100;
                m_flagNext = 100;
                CGameMain.SetFlag100();
                btnHelp.btnHelp.SetFlag(0);
                return;
            }
            // A pending hint toggle takes priority; pieces move only in play state with hints
            // hidden.
            if (m_flagMain == 100 && m_isShowHelp != btnHelp.isShowHelp) {
                SetHelp();
            } else if (m_flagMain == 100 && !btnHelp.isShowHelp) {
                int x = -1;
                int y = -1;
                int j;
                int j1;
                // Press: only movable cells holding a piece can be picked up; setting j to MY ends
                // the outer loop after the first hit.
                if (message == 2 && aaSelect[0][0] < 0) {
                    for (j = 0; j < MY; j++) {
                        int i = 0;
                        while (i < MX) {
                            if (aaMove[j][i] <= 0 || aaData[j][i] < 0 || !CGV.IsInRect2(pt.x, pt.y,
                                    m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, space, space)) {
                                i++;
                                continue;
                            }
                            x = i;
                            y = j;
                            ptDown.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
                                    CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
                            j = MY;
                            break;
                        }
                    }
                } else if (message == 1 && aaSelect[0][0] >= 0) {
                    // Move: ptCheck is the dragged gear's top-left, the touch minus the grab
                    // offset, and the point 30 pixels inside it picks the target among movable
                    // cells, empty or not. For example a grab offset of (50, 20) and a touch at
                    // (250, 300) test (230, 310).
                    Point ptCheck = new Point();
                    ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
                    for (j1 = 0; j1 < MY; j1++) {
                        for (int i = 0; i < MX; i++) {
                            if (aaMove[j1][i] > 0 && CGV.IsInRect2(ptCheck.x + 30, ptCheck.y + 30,
                                    m_aaPicBack[j1][i].m_ptPos.x, m_aaPicBack[j1][i].m_ptPos.y, space, space)) {
                                x = i;
                                y = j1;
                                j1 = MY;
                                break;
                            }
                        }
                    }
                }
                // x stays -1 when nothing was hit, so a press on a pinned or empty cell, or a drag
                // away from movable cells, changes nothing and the last preview stays.
                if (x >= 0) {
                    if (message == 2) {
                        // pick up a gear
                        aaSelect[0][0] = x;
                        // Both rows start at the source so the target frame stays hidden until the
                        // gear leaves its cell; aaData2 snapshots the board for previews to
                        // restore from.
                        aaSelect[0][1] = y;
                        aaSelect[0][2] = aaData[y][x];
                        aaSelect[1][0] = x;
                        aaSelect[1][1] = y;
                        aaSelect[1][2] = aaData[y][x];
                        for (j1 = 0; j1 < MY; j1++) {
                            for (int i = 0; i < MX; i++) {
                                m_aaGear[j1][i].m_alpha = 255;
                                aaData2[j1][i] = aaData[j1][i];
                            }
                        }
                        // The dimmed alpha only shows through the SetData call made inside
                        // UpdateData, which is why UpdateData runs last.
                        m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 128;
                        m_gearSelect.SetData(m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_typeGear,
                                m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_isTop,
                                m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_typeBack);
                        m_gearSelect.m_isShow = true;
                        ptSpace.set(CGV.msgPt.x - m_aaPicBack[y][x].m_ptPos.x,
                                CGV.msgPt.y - m_aaPicBack[y][x].m_ptPos.y);
                        UpdateData();
                    } else if (message == 1) {
                        // dragging: preview the swap with the cell under the gear
                        for (j = 0; j < MY; j++) {
                            // Each move first rebuilds from the snapshot, so only one swap preview
                            // exists at a time and the chain is recomputed live.
                            for (int i = 0; i < MX; i++) {
                                m_aaGear[j][i].m_alpha = 255;
                                aaData[j][i] = aaData2[j][i];
                            }
                        }
                        aaSelect[1][0] = x;
                        aaSelect[1][1] = y;
                        // The target code is read after restoring, so it is the committed value,
                        // not one from a preview.
                        aaSelect[1][2] = aaData[y][x];
                        m_aaGear[aaSelect[0][1]][aaSelect[0][0]].m_alpha = 128;
                        if (aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
                            aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
                            aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
                            m_aaGear[aaSelect[1][1]][aaSelect[1][0]].m_alpha = 128;
                        }
                        UpdateData();
                    }
                }
                if (message == -1 && aaSelect[0][0] >= 0) {
                    // drop: commit the swap
                    for (j = 0; j < MY; j++) {
                        // Restoring before swapping keeps the commit independent of the last
                        // preview, and aaSelect[1] still names the last valid target even if the
                        // finger ended over no movable cell.
                        for (int i = 0; i < MX; i++) {
                            m_aaGear[j][i].m_alpha = 255;
                            aaData[j][i] = aaData2[j][i];
                        }
                    }
                    SetData0();
                    if (aaSelect[0][0] != aaSelect[1][0] || aaSelect[0][1] != aaSelect[1][1]) {
                        aaData[aaSelect[0][1]][aaSelect[0][0]] = aaSelect[1][2];
                        aaData[aaSelect[1][1]][aaSelect[1][0]] = aaSelect[0][2];
                    }
                    UpdateData();
                    aaSelect[0][0] = -1;
                    return;
                }
            }
        }
    }

    /**
     * One cell's visual: a frame bitmap plus three effect layers whose bitmaps, offsets and start
     * values depend on MatchData of the piece code. SetData gives the still look, SetRotate the
     * looping look aligned to effGear0, and SetStop the jammed look.
     */
    class CGameGear extends CUiBase {
        boolean isTurnRight;
        CUiPic picGearFrame = new CUiPic(R.drawable.g030_004);
        CUiEffect[] aEffGear = new CUiEffect[3];
        int m_typeGear = 0;
        int m_typeBack = 0;
        int m_alpha = 255;
        boolean m_isTop = true;

        public CGameGear() {
            Add(picGearFrame, 0, 0);
            aEffGear[0] = new CUiEffect();
            Add(aEffGear[0], 0, 0);
            aEffGear[1] = new CUiEffect();
            Add(aEffGear[1], 0, 0);
            aEffGear[2] = new CUiEffect();
            Add(aEffGear[2], 0, 0);
        }

        /**
         * The piece with MatchData result 11 gets a flash on layer 0 and registers that layer as
         * effGear0; every other piece falls back to its still look.
         */
        public void SetStop() {
            int t = CGameMain034.this.m_cData.MatchData(m_typeGear);
            if (t == 11) {
                aEffGear[0].m_isShow = false;
                aEffGear[1].m_isShow = false;
                aEffGear[0]
                        .SetFlash2(1, 0, 840000000, ImageHW.GetBmp(R.drawable.g034_000), 3.6E06F, -5, -5, -5, -5,
                        m_alpha, m_alpha, -5, 5, 1.0F, 1.0F, 1.0F, 1.0F);
                CGameMain034.this.effGear0 = aEffGear[0];
            } else {
                SetData(m_typeGear, m_isTop, m_typeBack);
            }
        }

        /**
         * Hides all three layers first, then sets up only the ones this code uses. A negative
         * code, or a MatchData result with tens digit 1, draws no frame; otherwise units below 2
         * use frame g034_013 and the rest g034_023.
         */
        public void SetData(int typeGear, boolean isTop, int typeBack) {
            m_typeGear = typeGear;
            m_typeBack = typeBack;
            m_isTop = isTop;
            aEffGear[0].m_isShow = false;
            aEffGear[1].m_isShow = false;
            aEffGear[2].m_isShow = false;
            if (typeGear < 0) {
                picGearFrame.m_bmpArea = null;
            } else {
                int t = CGameMain034.this.m_cData.MatchData(m_typeGear);
                if (t / 10 == 1) {
                    picGearFrame.m_bmpArea = null;
                } else if (t % 10 < 2) {
                    picGearFrame.m_bmpArea = ImageHW.GetBmp(R.drawable.g034_013);
                } else {
                    picGearFrame.m_bmpArea = ImageHW.GetBmp(R.drawable.g034_023);
                }
                int n = 0;
                // Cells where isTop is false shift their start values, by 22, 12 or 30, or 90 for
                // the centre layer of units 0 and 1, so checkerboard neighbours differ; SetRotate
                // sweeps from the same bases.
                switch (t / 10) {
                    case 1:
                        switch (t % 10) {
                            case 1:
                                // The first such gear drawn while effGear0 is null becomes the
                                // clock with a looping layer; later ones only show layer 0 and
                                // keep whatever effect it already has.
                                if (CGameMain034.this.effGear0 == null) {
                                    aEffGear[0]
                                            .SetLoop(1, 0, 1680000000, ImageHW.GetBmp(R.drawable.g034_000), 120000.0F,
                                            -5, -5, -5, -5, m_alpha, m_alpha, 0, 360, 1.0F, 1.0F, 1.0F, 1.0F);
                                    CGameMain034.this.effGear0 = aEffGear[0];
                                    break;
                                }
                                aEffGear[0].m_isShow = true;
                                break;
                            case 2:
                                if (!isTop) {
                                    n += 22;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_010), -4, 15, -4, 15,
                                        m_alpha, m_alpha, n + 22, n + 22, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 3:
                                if (!isTop) {
                                    n += 22;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_010), 15, 34, 15, 34,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 8:
                                if (!isTop) {
                                    n += 12;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_002), -5, -5, -5, -5,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            default:
                                if (!isTop) {
                                    n += 12;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_001), -5, -5, -5, -5,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                        }
                        break;
                    default:
                        // Units 0 and 1 draw two g034_011 layers on opposite edges around a centre
                        // g034_012: 0 at offsets (19,-5) and (19,43), 1 at (-5,19) and (43,19).
                        // Higher units draw two g034_021 layers on adjacent edges, pairing the
                        // same sides as MatchData 22 to 25 in UpdateData.
                        switch (t % 10) {
                            case 0:
                                if (!isTop) {
                                    aEffGear[1]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_012), 29, 29, 29, 29,
                                            m_alpha, m_alpha, 90, 90, 1.0F, 1.0F, 1.0F, 1.0F);
                                    int n1 = n + 30;
                                    aEffGear[0]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 19, -5, 19, -5,
                                            m_alpha, m_alpha, n1, n1, 1.0F, 1.0F, 1.0F, 1.0F);
                                    aEffGear[2]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 19, 43, 19, 43,
                                            m_alpha, m_alpha, n1, n1, 1.0F, 1.0F, 1.0F, 1.0F);
                                    break;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 19, -5, 19, -5,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_012), 29, 29, 29, 29,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[2]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 19, 43, 19, 43,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 1:
                                if (!isTop) {
                                    aEffGear[1]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_012), 29, 29, 29, 29,
                                            m_alpha, m_alpha, 90, 90, 1.0F, 1.0F, 1.0F, 1.0F);
                                    int n1 = n + 30;
                                    aEffGear[0]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), -5, 19, -5, 19,
                                            m_alpha, m_alpha, n1, n1, 1.0F, 1.0F, 1.0F, 1.0F);
                                    aEffGear[2]
                                            .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 43, 19, 43, 19,
                                            m_alpha, m_alpha, n1, n1, 1.0F, 1.0F, 1.0F, 1.0F);
                                    break;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), -5, 19, -5, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_012), 29, 29, 29, 29,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[2]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_011), 43, 19, 43, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 2:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 19, -5, 19, -5,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), -5, 19, -5, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 3:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), -5, 19, -5, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 19, 43, 19, 43,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 4:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 19, 43, 19, 43,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 43, 19, 43, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            default:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 43, 19, 43, 19,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetMove2(1, 0, 100, ImageHW.GetBmp(R.drawable.g034_021), 19, -5, 19, -5,
                                        m_alpha, m_alpha, n, n, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                        }
                        break;
                }
            }
        }

        /**
         * Stores the alpha and redraws the still look, so a rotating gear stays still until its
         * next SetRotate.
         */
        public void SetAlpha(int alpha) {
            m_alpha = alpha;
            SetData(m_typeGear, m_isTop, m_typeBack);
        }

        /**
         * With isRotate false it only redraws the still look. Otherwise each layer loops from its
         * SetData start value through a full turn, plus or minus 360 by isTurnRight, and starts
         * -timeOver into its cycle so its phase matches effGear0 whenever the call is made.
         */
        public void SetRotate(boolean isRotate, boolean isTop, boolean isTurnRight) {
            if (!isRotate) {
                SetData(m_typeGear, m_isTop, m_typeBack);
            } else {
                // keep every gear in phase with the driving gear
                int timeOver = (int) (CGV._timeNow - CGameMain034.this.effGear0.m_timeStart);
                // MatchData 11 is left alone here; SetData already gave it its own looping layer.
                int t2 = CGameMain034.this.m_cData.MatchData(m_typeGear);
                int n = 0;
                switch (t2 / 10) {
                    case 1:
                        switch (t2 % 10) {
                            case 1:
                                break;
                            case 2:
                                if (!isTop) {
                                    n += 22;
                                }
                                // The fourth numeric value differs by piece kind: 210000 or 120000
                                // for these, and below 280000 for edge layers and 840000 for the
                                // centre layer, three times as large.
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_010), 210000,
                                        -4, 15, -4, 15, this.m_alpha, this.m_alpha, n + 22,
                                        (isTurnRight ? n + 360 : n - 360) + 22, 1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 3:
                                if (!isTop) {
                                    n += 22;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_010), 210000,
                                        15, 34, 15, 34, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 8:
                                if (!isTop) {
                                    n += 12;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_002), 120000,
                                        -5, -5, -5, -5, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            default:
                                if (!isTop) {
                                    n += 12;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_001), 120000,
                                        -5, -5, -5, -5, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                        }
                        break;
                    default:
                        switch (t2 % 10) {
                            case 0:
                                // The centre layer sweeps opposite to the edge layers; off-top
                                // edge layers start at 30 and end at 390 or -330, that is 30 plus
                                // or minus 360.
                                if (!isTop) {
                                    aEffGear[1]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_012),
                                            840000, 29, 29, 29, 29, this.m_alpha, this.m_alpha, 90,
                                            (isTurnRight ? -360 : 360) + 90, 1.0F, 1.0F, 1.0F, 1.0F);
                                    n += 30;
                                    aEffGear[0]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011),
                                            280000, 19, -5, 19, -5, this.m_alpha, this.m_alpha, n,
                                            isTurnRight ? 390 : -330, 1.0F, 1.0F, 1.0F, 1.0F);
                                    aEffGear[2]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011),
                                            280000, 19, 43, 19, 43, this.m_alpha, this.m_alpha, n,
                                            isTurnRight ? 390 : -330, 1.0F, 1.0F, 1.0F, 1.0F);
                                    break;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011), 280000,
                                        19, -5, 19, -5, this.m_alpha, this.m_alpha, n, isTurnRight ? 360 : -360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_012), 840000,
                                        29, 29, 29, 29, this.m_alpha, this.m_alpha, n, isTurnRight ? -360 : 360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                aEffGear[2]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011), 280000,
                                        19, 43, 19, 43, this.m_alpha, this.m_alpha, n, isTurnRight ? 360 : -360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                break;
                            case 1:
                                if (!isTop) {
                                    aEffGear[1]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_012),
                                            840000, 29, 29, 29, 29, this.m_alpha, this.m_alpha, 90,
                                            (isTurnRight ? -360 : 360) + 90, 1.0F, 1.0F, 1.0F, 1.0F);
                                    n += 30;
                                    aEffGear[0]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011),
                                            280000, -5, 19, -5, 19, this.m_alpha, this.m_alpha, n,
                                            isTurnRight ? 390 : -330, 1.0F, 1.0F, 1.0F, 1.0F);
                                    aEffGear[2]
                                            .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011),
                                            280000, 43, 19, 43, 19, this.m_alpha, this.m_alpha, n,
                                            isTurnRight ? 390 : -330, 1.0F, 1.0F, 1.0F, 1.0F);
                                    break;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011), 280000,
                                        -5, 19, -5, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? 360 : -360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_012), 840000,
                                        29, 29, 29, 29, this.m_alpha, this.m_alpha, n, isTurnRight ? -360 : 360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                aEffGear[2]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_011), 280000,
                                        43, 19, 43, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? 360 : -360, 1.0F,
                                        1.0F, 1.0F, 1.0F);
                                break;
                            case 2:
                                if (!isTop) {
                                    n += 30;
                                }
                                // In corner pieces the second layer sweeps opposite to the first,
                                // as UpdateData gives a corner's two sides opposite directions.
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        19, -5, 19, -5, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        -5, 19, -5, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? n - 360 : n + 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 3:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        -5, 19, -5, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        19, 43, 19, 43, this.m_alpha, this.m_alpha, n, isTurnRight ? n - 360 : n + 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            case 4:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        19, 43, 19, 43, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        43, 19, 43, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? n - 360 : n + 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                            default:
                                if (!isTop) {
                                    n += 30;
                                }
                                aEffGear[0]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        19, -5, 19, -5, this.m_alpha, this.m_alpha, n, isTurnRight ? n + 360 : n - 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                aEffGear[1]
                                        .SetLoop(1, -timeOver, 1680000000, ImageHW.GetBmp(R.drawable.g034_021), 280000,
                                        43, 19, 43, 19, this.m_alpha, this.m_alpha, n, isTurnRight ? n - 360 : n + 360,
                                        1.0F, 1.0F, 1.0F, 1.0F);
                                break;
                        }
                        break;
                }
            }
        }
    }
}
