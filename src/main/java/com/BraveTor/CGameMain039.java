/*
 * Runs one board screen of a push puzzle: an inner board of tiles, wFinal by hFinal, is framed by
 * a ring of edge cells, and the player pushes tiles inward from those edge cells. Pressing an edge
 * cell previews with arrows the free run it would push along, and releasing passes the push to
 * m_cData.Move. OnPaint drives each frame by syncing help, then calling Timer, then UpdateFlag,
 * whose flags 1, 100, 1000, 10000 and 20000 stand for start, idle, push, good end and bad end.
 * After each push, UpdateData redraws from m_cData.aaaaData and returns CheckWater, and SaveData
 * adds the board to a 100-slot undo ring that btnPre reads back. SetData builds a level over three
 * successive calls, and the help button swaps in the starting board.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain039 extends CGameMainBase {
    /**
     * Holds the board aaaaData, the edge cells that may be pushed from (aaIsUsed), the board size
     * wFinal by hFinal, the move list aaMove shown by help and _numPush; every drawing method here
     * reads it.
     */
    CGameData039 m_cData = new CGameData039();
    CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
    CGameHelp btnHelp = new CGameHelp();
    /**
     * Undo counters: nowSave is the running snapshot number and minSave the lowest one still held.
     * SetData sets nowSave to -1 before the first SaveData.
     */
    int minSave, nowSave;
    /**
     * Screen grid in cells with the border included: MX by MY fits an inner board of up to MX-2 by
     * MY-2 cells plus one edge cell on each side.
     */
    int MX = 8, MY = 10, MC = 8;
    /**
     * Edge cells already pushed from in this game, indexed like aaPicBack with the ring at row 0,
     * row hFinal+1, column 0 and column wFinal+1.
     */
    boolean[][] aaIsUsed = new boolean[MY][MX];
    /**
     * Stash of aaIsUsed while help shows the starting board.
     */
    boolean[][] aaIsUsed2 = new boolean[MY][MX];
    /**
     * Cell backgrounds on the full grid; inner board cell (x, y) sits at [y+1][x+1].
     */
    CUiPic[][] aaPicBack = new CUiPic[MY][MX];
    /**
     * Tile layers for each inner cell, indexed in board coordinates with no border offset: [0] is
     * the base, and [1] and [2] draw the two entries k = 0 and 1 over it.
     */
    CUiEffect[][][] aaaEffPipe = new CUiEffect[MY][MX][3];
    /**
     * Edge markers attached as children of aaPicBack, so they move with their cell; inner cells
     * keep theirs at alpha 0.
     */
    CUiPic[][] aaPicEnd = new CUiPic[MY][MX];
    /**
     * Preview arrows along the run a selected edge cell would push; entry 0 sits on the edge cell
     * itself.
     */
    CUiEffect[] aEffArrow = new CUiEffect[20];
    /**
     * Help markers: the first m_nowHelp entries show moves from aaMove, and entries from 10 on
     * flash over free edge cells.
     */
    CUiEffect[] aEffHelp = new CUiEffect[20];
    /**
     * Starting board, kept from SetData so help can show it.
     */
    int[][][][] aaaaData0 = new int[MY][MX][2][3];
    /**
     * Stash of the live board while help is shown.
     */
    int[][][][] aaaaData2 = new int[MY][MX][2][3];
    /**
     * Undo snapshots of the board, addressed as nowSave % 100.
     */
    int[][][][][] aaaaaSave = new int[1000][MY][MX][2][3];
    /**
     * Undo snapshots of aaIsUsed, stored in the same slot as aaaaaSave.
     */
    boolean[][][] aaaSaveUsed = new boolean[1000][MY][MX];
    /**
     * Push animation: [0] slides an edge image into the board and [1] fades it out where it
     * stopped.
     */
    CUiEffect[] aEffPush = new CUiEffect[2];
    /**
     * Frame drawn over the selected edge cell, offset by -5 so it overlaps the 60-unit cell.
     */
    CUiEffect[] aEffFocus = new CUiEffect[2];
    /**
     * Bitmap table: entries 0-5 are tile images, picked as family [k][5] * 3, plus 0 for a
     * one-ended piece, 1 for a straight and 2 for a corner. Entries 6 and 7 are the spent and live
     * edge cell, 9 the help arrow, 10 the edge marker, 11-32 the 22 arrow frames, and 38 and 39
     * the two base images.
     */
    Bitmap[] aBmpMain = new Bitmap[40];
    /**
     * Cell size in layout units; each position is a cell index times space plus an origin.
     */
    int space = 60;
    /**
     * Scratch frame list filled and handed to SetMovie3 for each preview arrow.
     */
    Bitmap[] aBmpArrow = new Bitmap[22];
    /**
     * True from the start of a push animation until the next SaveData or LoadData; undo reads it
     * to tell whether the push just made is already saved.
     */
    boolean isEffectShow = false;
    int m_timePlayPre = -1;
    boolean isGoodEnd = false;
    boolean isShowHelp = false;
    /**
     * Selected edge cell as x, y on the full grid; aSelect[0] == -1 means no selection.
     */
    int[] aSelect = new int[2];
    /**
     * Help state that SetHelp last applied; when it differs from btnHelp.isShowHelp, OnPaint or
     * OnMessage calls SetHelp again.
     */
    boolean m_isShowHelp = false;
    int flagShowHelp = 0;

    /**
     * Loads the bitmaps and creates every sprite once at full grid size; SetData only moves, shows
     * and restyles them for each level.
     */
    public CGameMain039() {
        m_picBack.SetBmp(R.drawable.back008);
        aBmpMain[0] = ImageHW.GetBmp(R.drawable.g039_000);
        aBmpMain[1] = ImageHW.GetBmp(R.drawable.g039_001);
        aBmpMain[2] = ImageHW.GetBmp(R.drawable.g039_002);
        aBmpMain[3] = ImageHW.GetBmp(R.drawable.g039_003);
        aBmpMain[4] = ImageHW.GetBmp(R.drawable.g039_004);
        aBmpMain[5] = ImageHW.GetBmp(R.drawable.g039_005);

        aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_000);
        aBmpMain[7] = ImageHW.GetBmp(R.drawable.g028_002);

        aBmpMain[9] = ImageHW.GetBmp(R.drawable.arrow);
        aBmpMain[10] = ImageHW.GetBmp(R.drawable.g037_000);
        aBmpMain[11] = ImageHW.GetBmp(R.drawable.g037_001);
        aBmpMain[12] = ImageHW.GetBmp(R.drawable.g037_002);
        aBmpMain[13] = ImageHW.GetBmp(R.drawable.g037_003);
        aBmpMain[14] = ImageHW.GetBmp(R.drawable.g037_004);
        aBmpMain[15] = ImageHW.GetBmp(R.drawable.g037_005);
        aBmpMain[16] = ImageHW.GetBmp(R.drawable.g037_006);
        aBmpMain[17] = ImageHW.GetBmp(R.drawable.g037_007);
        aBmpMain[18] = ImageHW.GetBmp(R.drawable.g037_008);
        aBmpMain[19] = ImageHW.GetBmp(R.drawable.g037_009);
        aBmpMain[20] = ImageHW.GetBmp(R.drawable.g037_010);
        aBmpMain[21] = ImageHW.GetBmp(R.drawable.g037_011);
        aBmpMain[22] = ImageHW.GetBmp(R.drawable.g037_012);
        aBmpMain[23] = ImageHW.GetBmp(R.drawable.g037_013);
        aBmpMain[24] = ImageHW.GetBmp(R.drawable.g037_014);
        aBmpMain[25] = ImageHW.GetBmp(R.drawable.g037_015);
        aBmpMain[26] = ImageHW.GetBmp(R.drawable.g037_016);
        aBmpMain[27] = ImageHW.GetBmp(R.drawable.g037_017);
        aBmpMain[28] = ImageHW.GetBmp(R.drawable.g037_018);
        aBmpMain[29] = ImageHW.GetBmp(R.drawable.g037_019);
        aBmpMain[30] = ImageHW.GetBmp(R.drawable.g037_020);
        aBmpMain[31] = ImageHW.GetBmp(R.drawable.g037_021);
        aBmpMain[32] = ImageHW.GetBmp(R.drawable.g037_022);

        aBmpMain[38] = ImageHW.GetBmp(R.drawable.bnt_back);
        aBmpMain[39] = ImageHW.GetBmp(R.drawable.bnt_back0);

        // Backgrounds get a provisional layout here; SetData repositions the ones a level uses.
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aaPicBack[j][i] = new CUiPic(R.drawable.g028_000);
                Add(aaPicBack[j][i], i * space + 0, j * space + 65);
                // -1 gives the marker no image yet; SetData assigns aBmpMain[10] to the border
                // markers.
                aaPicEnd[j][i] = new CUiPic(-1);
                aaPicBack[j][i].Add(aaPicEnd[j][i], 0, 0);
            }
        }
        // Tile layers exist only for the MY-2 by MX-2 inner cells, because aaaEffPipe is indexed
        // in board coordinates.
        for (int j = 0; j < MY - 2; j++) {
            for (int i = 0; i < MX - 2; i++) {
                aaaEffPipe[j][i][0] = new CUiEffect();
                Add(aaaEffPipe[j][i][0], i * space + 0, j * space + 65);
                aaaEffPipe[j][i][1] = new CUiEffect();
                // Layers 1 and 2 are children of layer 0 at offset 0, so both entries stack on the
                // base.
                aaaEffPipe[j][i][0].Add(aaaEffPipe[j][i][1], 0, 0);
                aaaEffPipe[j][i][2] = new CUiEffect();
                aaaEffPipe[j][i][0].Add(aaaEffPipe[j][i][2], 0, 0);
            }
        }
        for (int j = 0; j < 20; j++) {
            aEffArrow[j] = new CUiEffect();
            Add(aEffArrow[j], 0, 0);
        }
        for (int j = 0; j < aEffHelp.length; j++) {
            aEffHelp[j] = new CUiEffect();
            Add(aEffHelp[j], 0, 0);
        }
        for (int j = 0; j < 2; j++) {
            aEffFocus[j] = new CUiEffect();
            Add(aEffFocus[j], 0, 0);
        }
        for (int j = 0; j < 2; j++) {
            aEffPush[j] = new CUiEffect();
            Add(aEffPush[j], 0, 0);
        }
        // Focus frames are fixed sprites; OnMessage only repositions and shows them.
        aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
        aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);

        Add(m_cTitle, 89, 5);
        Add(btnPre, 392, 5);
        Add(btnHelp, 2, 5);
    }

    public void SetData0() {
        // Clears the overlays of the current selection: focus, push, help and the first 10 preview
        // arrows, and it shows every edge marker again. It runs before a new selection, after a
        // push, on undo and on help changes, so no old overlay remains.
        aEffFocus[0].m_isShow = false;
        aEffFocus[1].m_isShow = false;
        aEffPush[0].m_isShow = false;
        aEffPush[1].m_isShow = false;
        for (int j = 0; j < aEffHelp.length; j++) {
            aEffHelp[j].m_isShow = false;
        }
        for (int j = 0; j < 10; j++) {
            aEffArrow[j].m_isShow = false;
        }
        for (int j = 0; j < MY; j++) {
            for (int i = 0; i < MX; i++) {
                aaPicEnd[j][i].m_isShow = true;
            }
        }
    }

    @Override
    public boolean SetData() {
        // Three-step setup driven by repeated calls. With m_flagDataRun 0 it resets and sets 1;
        // with 1 to 199 it builds the level and sets 200; with 200 or more it finishes, returns to
        // 0 and returns true. Every other call returns false.
        if (m_flagDataRun != 0) {
            if (m_flagDataRun < 200) {
                //--------Start Game:
                m_flagDataRun = 200;
                //--------Get Data:
                int lv = CGV.levelSelect / CGameMain.m_cntGame;
                // The seed combines mode and level, for example mode 2 with level 7 gives 20007.
                m_cData.SetRandSeed((CGV.modeSelect * 10000) + lv);
                // The third argument rises with the mode: 3 for mode 0, and 6 from mode 3 on.
                m_cData.GetData(6, 8, CGV.modeSelect < 4 ? CGV.modeSelect + 3 : 6);
                //--------Initial Pos:
                Point ptLT = new Point();
                // Centres the board and its ring, which together span wFinal+2 of MX cells. For
                // example, wFinal 4 gives x = (8-4-2)*60/2 = 60, and hFinal 8 gives y = 0 + 90.
                ptLT.set((MX - m_cData.wFinal - 2) * space / 2, (MY - m_cData.hFinal - 2) * space / 2 + 90);
                //--------Set Test Data:
                m_cData.CopyData(aaaaData0, m_cData.aaaaData);
                //--------Set Data Pos:
                for (int j = 0; j < m_cData.hFinal; j++) {
                    for (int i = 0; i < m_cData.wFinal; i++) {
                        // The background uses the +1 border offset while the tile layer uses board
                        // coordinates, so both land on the same spot.
                        SetChildPos(aaPicBack[j + 1][i + 1], ptLT.x + (i + 1) * space, ptLT.y + (j + 1) * space);
                        SetChildPos(aaaEffPipe[j][i][0], ptLT.x + (i + 1) * space, ptLT.y + (j + 1) * space);
                        aaPicBack[j + 1][i + 1].m_isShow = true;
                        aaPicEnd[j + 1][i + 1].m_alpha = 0;
                    }
                }
                // The four loops lay out the ring without corners: top, bottom, left and right
                // edge cells get the live image 7 and a marker rotated 90, 270, 0 and 180
                // respectively.
                int i;
                int j = 0;
                for (i = 1; i < m_cData.wFinal + 1; i++) {
                    SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y + space * j);
                    aaPicBack[j][i].m_isShow = true;
                    aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                    aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
                    aaPicEnd[j][i].rotation = 90;
                    aaPicEnd[j][i].m_alpha = 128;
                }
                j = m_cData.hFinal + 1;
                for (i = 1; i < m_cData.wFinal + 1; i++) {
                    SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y + space * j);
                    aaPicBack[j][i].m_isShow = true;
                    aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                    aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
                    aaPicEnd[j][i].rotation = 270;
                    aaPicEnd[j][i].m_alpha = 128;
                }
                i = 0;
                for (j = 1; j < m_cData.hFinal + 1; j++) {
                    SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y + space * j);
                    aaPicBack[j][i].m_isShow = true;
                    aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                    aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
                    aaPicEnd[j][i].rotation = 0;
                    aaPicEnd[j][i].m_alpha = 128;
                }
                i = m_cData.wFinal + 1;
                for (j = 1; j < m_cData.hFinal + 1; j++) {
                    SetChildPos(aaPicBack[j][i], ptLT.x + space * i, ptLT.y + space * j);
                    aaPicBack[j][i].m_isShow = true;
                    aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                    aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
                    aaPicEnd[j][i].rotation = 180;
                    aaPicEnd[j][i].m_alpha = 128;
                }
            } else {
                //--------Finish Setup:
                btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cntMove / 2 - 1 : m_cData.cntMove / 2);
                // Help may reveal half of cntMove moves, one fewer in mode 4; cntMove 8 gives 4,
                // or 3 in mode 4.
                btnHelp.SetStart();
                UpdateData();
                // nowSave -1 makes the next SaveData store snapshot 0 with minSave 0, which also
                // sets btnPre flag 2.
                nowSave = -1;
                aSelect[0] = -1;
                SaveData();
                m_flagDataRun = 0;
                isShowHelp = false;
                CGameMain.modeWin = 24 + 0;
                return true;
            }
        } else {
            //--------Start Main:
            super.SetData();
            // After the base reset, flag 1 makes the next call build the level.
            m_flagDataRun = 1;
            //--------Set Data0:
            SetData0();
            // All 20 arrows are hidden here, beyond the 10 that SetData0 covers. Every background
            // is hidden too, so cells a smaller board leaves out stay invisible.
            for (int j = 0; j < 20; j++) {
                aEffArrow[j].m_isShow = false;
            }
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaPicBack[j][i].m_isShow = false;
                }
            }
            for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                    aaIsUsed[j][i] = false;
                }
            }
        }
        return false;
    }

    public void SaveData() {
        // Clearing isEffectShow marks the running push as stored, so undo now goes back one
        // snapshot rather than reloading this one.
        isEffectShow = false;
        nowSave++;
        // minSave is the oldest index undo can still reach. For example, nowSave 150 is stored in
        // slot 50 and gives minSave 51.
        minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
        // The slot is the snapshot number modulo 100, so snapshot 100 overwrites slot 0, which
        // minSave (now 1) has already passed.
        int n = nowSave % 100;
        m_cData.CopyData(aaaaaSave[n], m_cData.aaaaData);
        // Copies the marks with the ring included, hence the +2 bounds.
        for (int j = 0; j < m_cData.hFinal + 2; j++) {
            for (int i = 0; i < m_cData.wFinal + 2; i++) {
                aaaSaveUsed[n][j][i] = aaIsUsed[j][i];
            }
        }
        // btnPre gets flag 2 when no earlier save remains. On the first snapshot there is no
        // earlier state to go back to.
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    public void LoadData(int n) {
        isEffectShow = false;
        // Requests below minSave are clamped; undo at snapshot 0 asks for -1 and reloads 0.
        if (n < minSave) {
            n = minSave;
        }
        nowSave = n;
        n %= 100;
        // Board and marks come from the same slot, which restores the exact state saved after a
        // push.
        m_cData.CopyData(m_cData.aaaaData, aaaaaSave[n]);
        for (int j = 0; j < m_cData.hFinal + 2; j++) {
            for (int i = 0; i < m_cData.wFinal + 2; i++) {
                aaIsUsed[j][i] = aaaSaveUsed[n][j][i];
            }
        }
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }

    public boolean UpdateData() {
        Point ptA = new Point(), ptB = new Point();
        // CheckWater runs before drawing and its result is returned unchanged; Timer treats true
        // as the good end.
        boolean r = m_cData.CheckWater();
        //--------Set Node:
        for (int y = 0; y < m_cData.hFinal; y++) {
            for (int x = 0; x < m_cData.wFinal; x++) {
                // A base value of -2 or less marks an empty cell, which draws no base.
                if (m_cData.aaaaData[y][x][0][0] <= -2) {
                    aaaEffPipe[y][x][0].m_isShow = false;
                } else {//base:
                    if (m_cData.aaaaData[y][x][0][2] == 1) {
                        aaaEffPipe[y][x][0].SetMove1(1, 0, 100, aBmpMain[39], 0, 0, 0, 0);
                    } else {
                        aaaEffPipe[y][x][0].SetMove1(1, 0, 100, aBmpMain[38], 0, 0, 0, 0);
                    }
                    // Each entry k holds two directions 0..3 in [k][0] and [k][1]. When one of
                    // them is -1, the piece is one-ended and turned by -90 degrees for each step
                    // of the other direction, so direction 2 gives -180.
                    for (int k = 0; k < 2; k++) {
                        if (m_cData.aaaaData[y][x][k][0] <= -2) {
                            aaaEffPipe[y][x][k + 1].m_isShow = false;
                        } else if (m_cData.aaaaData[y][x][k][0] == -1) {
                            aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 0], 0, 0, 0, 0, 255, 255, m_cData.aaaaData[y][x][k][1] * -90, m_cData.aaaaData[y][x][k][1] * -90, 1, 1, 1, 1);
                        } else if (m_cData.aaaaData[y][x][k][1] == -1) {
                            aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 0], 0, 0, 0, 0, 255, 255, m_cData.aaaaData[y][x][k][0] * -90, m_cData.aaaaData[y][x][k][0] * -90, 1, 1, 1, 1);
                        } else if (m_cData.aaaaData[y][x][k][0] >= 4) {
                            aaaEffPipe[y][x][k + 1].m_isShow = false;
                        } else {
                            // Sorting the pair leaves one case for each shape. 0-2 and 1-3 are
                            // straights at 0 and 90 degrees; corners 0-1, 0-3, 1-2 and 2-3 turn 0,
                            // 90, 270 and 180. For example, ends 3 and 0 sort to 0-3 and draw the
                            // corner at 90.
                            int n, n2;
                            if (m_cData.aaaaData[y][x][k][0] < m_cData.aaaaData[y][x][k][1]) {
                                n = m_cData.aaaaData[y][x][k][0];
                                n2 = m_cData.aaaaData[y][x][k][1];
                            } else {
                                n = m_cData.aaaaData[y][x][k][1];
                                n2 = m_cData.aaaaData[y][x][k][0];
                            }
                            if (n == 0 && n2 == 2) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 1], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
                            } else if (n == 1 && n2 == 3) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 1], 0, 0, 0, 0, 255, 255, 90, 90, 1, 1, 1, 1);
                            } else if (n == 0 && n2 == 1) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 2], 0, 0, 0, 0, 255, 255, 0, 0, 1, 1, 1, 1);
                            } else if (n == 0 && n2 == 3) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 2], 0, 0, 0, 0, 255, 255, 90, 90, 1, 1, 1, 1);
                            } else if (n == 1 && n2 == 2) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 2], 0, 0, 0, 0, 255, 255, 270, 270, 1, 1, 1, 1);
                            } else if (n == 2 && n2 == 3) {
                                aaaEffPipe[y][x][k + 1].SetMove2(1, 0, 100, aBmpMain[m_cData.aaaaData[y][x][k][5] * 3 + 2], 0, 0, 0, 0, 255, 255, 180, 180, 1, 1, 1, 1);
                            }
                        }
                    }
                }
            }
        }
        //--------Set Exit:
        int i;
        // The ring is walked in the same order as in SetData. An edge cell looks spent (image 6,
        // alpha 64) when already pushed from or not listed in m_cData.aaIsUsed, and live (image 7,
        // alpha 128) otherwise.
        int j = 0;
        for (i = 1; i < m_cData.wFinal + 1; i++) {
            if (aaIsUsed[j][i] || (!m_cData.aaIsUsed[j][i])) {
                aaPicBack[j][i].m_bmpArea = aBmpMain[6];
                aaPicEnd[j][i].m_alpha = 64;
            } else {
                aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                aaPicEnd[j][i].m_alpha = 128;
            }
        }
        j = m_cData.hFinal + 1;
        for (i = 1; i < m_cData.wFinal + 1; i++) {
            if (aaIsUsed[j][i] || (!m_cData.aaIsUsed[j][i])) {
                aaPicBack[j][i].m_bmpArea = aBmpMain[6];
                aaPicEnd[j][i].m_alpha = 64;
            } else {
                aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                aaPicEnd[j][i].m_alpha = 128;
            }
        }
        i = 0;
        for (j = 1; j < m_cData.hFinal + 1; j++) {
            if (aaIsUsed[j][i] || (!m_cData.aaIsUsed[j][i])) {
                aaPicBack[j][i].m_bmpArea = aBmpMain[6];
                aaPicEnd[j][i].m_alpha = 64;
            } else {
                aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                aaPicEnd[j][i].m_alpha = 128;
            }
        }
        i = m_cData.wFinal + 1;
        for (j = 1; j < m_cData.hFinal + 1; j++) {
            if (aaIsUsed[j][i] || (!m_cData.aaIsUsed[j][i])) {
                aaPicBack[j][i].m_bmpArea = aBmpMain[6];
                aaPicEnd[j][i].m_alpha = 64;
            } else {
                aaPicBack[j][i].m_bmpArea = aBmpMain[7];
                aaPicEnd[j][i].m_alpha = 128;
            }
        }
        return r;
    }

    public void UpdateFlag() {
        // Acts once for each flag change: copies m_flagNext into m_flagMain, sets the duration
        // m_timeFlag for the new state and restarts m_ctimeFlag from 0, which Timer then waits on.
        if (m_flagMain != m_flagNext) {
            m_flagMain = m_flagNext;
            switch (m_flagMain) {
                default:
                    break;
                case 1://Start:
                    m_timeFlag = 1 * 100;
                    break;
                case 100:
                    // Timer has no case for 100, so reaching this duration triggers nothing.
                    m_timeFlag = 10000 * 1000;
                    btnHelp.btnHelp.SetFlag(0);
                    break;
                case 1000://push:
                {
                    btnHelp.btnHelp.SetFlag(2);
                    btnPre.SetFlag(0);
                    isEffectShow = true;
                    // The duration covers the whole push: tiles start sliding after 100 +
                    // _numPush*100 and take 500 more. For _numPush 2 they end at 300 + 500 = 800,
                    // which equals 6*100 + 2*100.
                    m_timeFlag = 6 * 100 + m_cData._numPush * 100;
                    isGoodEnd = false;
                    Point ptA = new Point(), ptB = new Point();
                    for (int j = 0; j < m_cData.hFinal; j++) {
                        for (int i = 0; i < m_cData.wFinal; i++) {
                            // Cells whose offset [0][3], [0][4] is zero did not move and keep the
                            // image UpdateData gave them; only the empty ones are hidden.
                            if ((m_cData.aaaaData[j][i][0][3] == 0) && (m_cData.aaaaData[j][i][0][4] == 0)) {
                                if (m_cData.aaaaData[j][i][0][0] <= -2) {
                                    aaaEffPipe[j][i][0].m_isShow = false;
                                }
                            } else {
                                // A moved cell starts offset*space from its place and slides to
                                // offset 0; for example, offset (0, -2) starts at y offset -120.
                                ptA.set(m_cData.aaaaData[j][i][0][3] * space, m_cData.aaaaData[j][i][0][4] * space);
                                ptB.set(0, 0);
                                if (m_cData.aaaaData[j][i][0][2] == 1) {
                                    aaaEffPipe[j][i][0].SetMove1(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[39], ptA.x, ptA.y, ptB.x, ptB.y);
                                } else {
                                    aaaEffPipe[j][i][0].SetMove1(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[38], ptA.x, ptA.y, ptB.x, ptB.y);
                                }
                                for (int k = 0; k < 2; k++) {
                                    if (m_cData.aaaaData[j][i][k][0] <= -2) {
                                        aaaEffPipe[j][i][k + 1].m_isShow = false;
                                    } else {
                                        if (m_cData.aaaaData[j][i][k][0] >= 4) {
                                            aaaEffPipe[j][i][k + 1].m_isShow = false;
                                        } else {
                                            int n, n2;
                                            if (m_cData.aaaaData[j][i][k][0] < m_cData.aaaaData[j][i][k][1]) {
                                                n = m_cData.aaaaData[j][i][k][0];
                                                n2 = m_cData.aaaaData[j][i][k][1];
                                            } else {
                                                n = m_cData.aaaaData[j][i][k][1];
                                                n2 = m_cData.aaaaData[j][i][k][0];
                                            }
                                            if (n == 0 && n2 == 2) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 1], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 0, 0, 1, 1, 1, 1);
                                            } else if (n == 1 && n2 == 3) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 1], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 90, 90, 1, 1, 1, 1);
                                            } else if (n == 0 && n2 == 1) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 2], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 0, 0, 1, 1, 1, 1);
                                            } else if (n == 0 && n2 == 3) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 2], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 90, 90, 1, 1, 1, 1);
                                            } else if (n == 1 && n2 == 2) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 2], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 270, 270, 1, 1, 1, 1);
                                            } else if (n == 2 && n2 == 3) {
                                                aaaEffPipe[j][i][k + 1].SetMove2(1, 1 * 100 + m_cData._numPush * 100, 5 * 100, aBmpMain[m_cData.aaaaData[j][i][k][5] * 3 + 2], ptA.x, ptA.y, ptB.x, ptB.y, 255, 255, 180, 180, 1, 1, 1, 1);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                break;
                case 10000://good end:
                    m_timeFlag = 1 * 100;
                    // Hands the good end to CGameMain as 9999 and sets the help button flag to 2,
                    // the same flag used while a push runs.
                    CGameMain.m_flagNext = 9999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
                case 20000://bad end:
                    m_timeFlag = 1 * 100;
                    // Clears the overlays before handing the bad end to CGameMain as 19999.
                    SetData0();
                    CGameMain.m_flagNext = 19999;
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    public void Timer() {
        // Acts only while no flag change is pending, and only when the counter equals m_timeFlag.
        if (m_flagMain == m_flagNext) {
            int timeNow = m_ctimeFlag.Get();
            if (timeNow == m_timeFlag) {
                switch (m_flagMain) {
                    default:
                        break;
                    case 1://Start:
                        // The start state lasts 100, then the screen goes idle.
                        m_flagNext = 100;
                        break;
                    case 1000://push done:
                        // Redraws from the moved board. Without a good end, play continues while
                        // any edge cell is still free to push from; otherwise the state becomes
                        // the bad end.
                        SetData0();
                        if (!UpdateData()) {
                            boolean isB = false;
                            for (int j = 0; j < MY; j++) {
                                for (int i = 0; i < MX; i++) {
                                    if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
                                        isB = true;
                                        // Setting both indexes to 100000 leaves both loops at
                                        // once.
                                        j = i = 100000;
                                    }
                                }
                            }

                            if (isB) {
                                m_flagNext = 100;
                            } else {
                                m_flagNext = 20000;
                            }
                        } else {
                            m_flagNext = 10000;
                        }
                        // Every push is snapshotted here whatever its outcome, after isEffectShow
                        // has served undo during the animation.
                        SaveData();
                        break;
                }
            }
        }
    }

    /**
     * Toggling help swaps the live board with a stash. Entering help saves the board and
     * used-marks into aaaaData2 and aaIsUsed2, shows the start board and clears the marks.
     * Leaving help restores them.
     */
    public void SetHelp() {
        // The applied state is recorded first, so the callers' mismatch check passes on the next
        // frame.
        m_isShowHelp = btnHelp.isShowHelp;
        flagShowHelp = btnHelp.m_nowHelp;
        SetData0();
        aSelect[0] = -1;
        if (!btnHelp.isShowHelp) {
            m_cData.CopyData(m_cData.aaaaData, aaaaData2);
            for (int j = 0; j < m_cData.hFinal + 2; j++) {
                for (int i = 0; i < m_cData.wFinal + 2; i++) {
                    aaIsUsed[j][i] = aaIsUsed2[j][i];
                }
            }
        } else {
            m_cData.CopyData(aaaaData2, m_cData.aaaaData);
            m_cData.CopyData(m_cData.aaaaData, aaaaData0);
            for (int j = 0; j < m_cData.hFinal + 2; j++) {
                for (int i = 0; i < m_cData.wFinal + 2; i++) {
                    aaIsUsed2[j][i] = aaIsUsed[j][i];
                    aaIsUsed[j][i] = false;
                }
            }
            // m_nowHelp above 0 reveals that many moves from aaMove. Each gets one arrow over its
            // edge cell, appearing 500 after the previous one and moving from 60 to 30 units above
            // the cell.
            if (btnHelp.m_nowHelp != 0) {
                int x, y;
                for (int i = 0; i < btnHelp.m_nowHelp; i++) {
                    // The direction maps to the edge the move is pushed from: 0 the bottom row
                    // hFinal+1, 2 the top row 0, 3 the left column 0, and any other value the
                    // right column wFinal+1. These match the codes OnMessage passes to Move.
                    switch (m_cData.aaMove[i][2]) {
                        case 0:
                            x = m_cData.aaMove[i][0] + 1;
                            y = m_cData.hFinal + 1;
                            break;
                        case 2:
                            x = m_cData.aaMove[i][0] + 1;
                            y = 0;
                            break;
                        case 3:
                            x = 0;
                            y = m_cData.aaMove[i][1] + 1;
                            break;
                        default:
                            x = m_cData.wFinal + 1;
                            y = m_cData.aaMove[i][1] + 1;
                            break;
                    }
                    aEffHelp[i].SetMove1(0, i * 5 * 100, 5 * 100, aBmpMain[9], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y - 60, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y - 30);
                }
            } else {
                // With no moves revealed, every edge cell listed in m_cData.aaIsUsed flashes an
                // arrow, starting at aEffHelp[10].
                int j = 0, i, n = 10;
                for (i = 1; i < m_cData.wFinal + 1; i++) {
                    if (m_cData.aaIsUsed[j][i]) {
                        aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000.0F, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1, 1, 1, 1);
                    }
                }
                j = m_cData.hFinal + 1;
                for (i = 1; i < m_cData.wFinal + 1; i++) {
                    if (m_cData.aaIsUsed[j][i]) {
                        aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000.0F, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1, 1, 1, 1);
                    }
                }
                i = 0;
                for (j = 1; j < m_cData.hFinal + 1; j++) {
                    if (m_cData.aaIsUsed[j][i]) {
                        aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000.0F, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1, 1, 1, 1);
                    }
                }
                i = m_cData.wFinal + 1;
                for (j = 1; j < m_cData.hFinal + 1; j++) {
                    if (m_cData.aaIsUsed[j][i]) {
                        aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000.0F, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60, aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30, 255, 255, 0, 0, 1, 1, 1, 1);
                    }
                }
            }
        }
        // Redraws whichever board is now live.
        UpdateData();
    }

    @Override
    public void OnPaint(Point pt) {
        // The order matters: help syncs first, then Timer may set m_flagNext and UpdateFlag
        // applies it in the same frame, before the base class draws.
        if (m_isShowHelp != btnHelp.isShowHelp) {
            SetHelp();
        }
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }

    @Override
    public void OnMessage(Point pt, int message, int p1, int p2) {
        // Input is ignored while m_flagMain is 0 or below.
        if (m_flagMain <= 0) return;
        super.OnMessage(pt, message, p1, p2);
        // Message -1 ends a touch: it clears isShowHelp here, and further down it commits the
        // selected push.
        if (message == -1) isShowHelp = false;
        // For undo during a push animation, isEffectShow is still true and nowSave still holds the
        // state before that push, so that state is reloaded; otherwise the previous snapshot is.
        // Setting m_flagMain and m_flagNext both to 100 bypasses UpdateFlag, so the help button
        // flag is reset here, and the pending push end in Timer never fires.
        if (CGV.IsMouseDown(btnPre)) {
            SetData0();
            LoadData(isEffectShow ? nowSave : nowSave - 1);
            aSelect[0] = -1;
            UpdateData();
            m_flagNext = 100;
            m_flagMain = 100;

            CGameMain.SetFlag100();
            btnHelp.btnHelp.SetFlag(0);
        } else if (m_isShowHelp != btnHelp.isShowHelp) {
            SetHelp();
        } else if (m_flagMain == 100) {
            if (!btnHelp.isShowHelp) {
                int x = -1, y = -1;
                // On messages 1 and 2 it hit-tests only the free edge cells; the double assignment
                // leaves both loops at the first hit.
                if (message == 1 || message == 2) {
                    for (int j = 0; j < MY; j++) {
                        for (int i = 0; i < MX; i++) {
                            if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
                                if (CGV.IsInRect2(pt.x, pt.y,
                                        aaPicBack[j][i].m_ptPos.x,
                                        aaPicBack[j][i].m_ptPos.y,
                                        space, space)) {
                                    x = i;
                                    y = j;
                                    j = i = 100000;
                                }

                            }
                        }
                    }
                }

                if (message != -1 && x >= 0) {
                    // Only a change of cell rebuilds the preview; staying on the same cell keeps
                    // it.
                    if ((x != aSelect[0]) || (y != aSelect[1])) {
                        SetData0();
                        aSelect[0] = x;
                        aSelect[1] = y;
                        aEffFocus[0].m_isShow = true;
                        aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);
                        // The marker of the selected cell hides while the focus frame covers it.
                        aaPicEnd[aSelect[1]][aSelect[0]].m_isShow = false;
                        int n = 0, m = 0;
                        for (int j = 0; j < 22; j++) {
                            aBmpArrow[j] = aBmpMain[j + 11];
                        }
                        // Each branch puts arrow 0 on the edge cell, then walks inward one cell at
                        // a time, adding an arrow while the cell is empty ([0][0] <= -2) with
                        // [0][2] == 0, and stops at the first other cell. Rotations 90, 270, 0 and
                        // 180 follow the edge as in SetData.
                        if (y == 0) {
                            aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                    aBmpArrow, 22,
                                    800000.0F, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 128, 90, 90, 1, 1, 1, 1);
                            for (int j = 0; j < m_cData.hFinal; j++) {
                                for (m = 0; m < 22; m++) {
                                    // Each later arrow's frame list starts 5 frames further on and
                                    // wraps at 22; for arrow n = 5 it starts at 25 % 22 = 3, which
                                    // is aBmpMain[14].
                                    aBmpArrow[m] = aBmpMain[((n * 5 + m) % 22) + 11];
                                }
                                if (m_cData.aaaaData[j][x - 1][0][2] == 0 && m_cData.aaaaData[j][x - 1][0][0] <= -2) {
                                    aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                            aBmpArrow, 22,
                                            800000.0F, aaPicBack[j + 1][x].m_ptPos.x, aaPicBack[j + 1][x].m_ptPos.y, aaPicBack[j + 1][x].m_ptPos.x, aaPicBack[j + 1][x].m_ptPos.y, 128, 128, 90, 90, 1, 1, 1, 1);
                                } else {
                                    break;
                                }
                            }
                        } else if (y == m_cData.hFinal + 1) {
                            aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                    aBmpArrow, 22,
                                    800000.0F, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 128, 270, 270, 1, 1, 1, 1);
                            for (int j = 0; j < m_cData.hFinal; j++) {
                                for (m = 0; m < 22; m++) {
                                    aBmpArrow[m] = aBmpMain[((n * 5 + m) % 22) + 11];
                                }
                                // Walking up from the bottom, step j reads board row hFinal-j-1
                                // and draws on grid row hFinal-j, the same cell with the border
                                // offset.
                                if (m_cData.aaaaData[m_cData.hFinal - j - 1][x - 1][0][2] == 0 && m_cData.aaaaData[m_cData.hFinal - j - 1][x - 1][0][0] <= -2) {
                                    aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                            aBmpArrow, 22,
                                            800000.0F, aaPicBack[m_cData.hFinal - j][x].m_ptPos.x, aaPicBack[m_cData.hFinal - j][x].m_ptPos.y, aaPicBack[m_cData.hFinal - j][x].m_ptPos.x, aaPicBack[m_cData.hFinal - j][x].m_ptPos.y, 128, 128, 270, 270, 1, 1, 1, 1);
                                } else {
                                    break;
                                }
                            }
                        } else if (x == 0) {
                            aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                    aBmpArrow, 22,
                                    800000.0F, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 128, 0, 0, 1, 1, 1, 1);
                            for (int j = 0; j < m_cData.wFinal; j++) {
                                for (m = 0; m < 22; m++) {
                                    aBmpArrow[m] = aBmpMain[((n * 5 + m) % 22) + 11];
                                }
                                if (m_cData.aaaaData[y - 1][j][0][2] == 0 && m_cData.aaaaData[y - 1][j][0][0] <= -2) {
                                    aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                            aBmpArrow, 22,
                                            800000.0F, aaPicBack[y][j + 1].m_ptPos.x, aaPicBack[y][j + 1].m_ptPos.y, aaPicBack[y][j + 1].m_ptPos.x, aaPicBack[y][j + 1].m_ptPos.y, 128, 128, 0, 0, 1, 1, 1, 1);
                                } else {
                                    break;
                                }
                            }
                        } else if (x == m_cData.wFinal + 1) {
                            aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                    aBmpArrow, 22,
                                    800000.0F, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, 128, 128, 180, 180, 1, 1, 1, 1);
                            for (int j = 0; j < m_cData.wFinal; j++) {
                                for (m = 0; m < 22; m++) {
                                    aBmpArrow[m] = aBmpMain[((n * 5 + m) % 22) + 11];
                                }
                                // Walking left from the right edge, step j reads board column
                                // wFinal-j-1 and draws on grid column wFinal-j.
                                if (m_cData.aaaaData[y - 1][m_cData.wFinal - j - 1][0][2] == 0 && m_cData.aaaaData[y - 1][m_cData.wFinal - j - 1][0][0] <= -2) {
                                    aEffArrow[n++].SetMovie3(1, 0, 800000000,
                                            aBmpArrow, 22,
                                            800000.0F, aaPicBack[y][m_cData.wFinal - j].m_ptPos.x, aaPicBack[y][m_cData.wFinal - j].m_ptPos.y, aaPicBack[y][m_cData.wFinal - j].m_ptPos.x, aaPicBack[y][m_cData.wFinal - j].m_ptPos.y, 128, 128, 180, 180, 1, 1, 1, 1);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Release commits the selection: each edge maps to Move's start cell in board
                // coordinates and a direction. For example, top cell x = 3 pushes from board (2,
                // 0) with direction 2.
                if (message == -1 && aSelect[0] >= 0) {
                    x = aSelect[0];
                    y = aSelect[1];
                    int moveNum = 0;
                    if (y == 0) {
                        moveNum = m_cData.Move(aSelect[0] - 1, 0, 2);
                    } else if (y == m_cData.hFinal + 1) {
                        moveNum = m_cData.Move(aSelect[0] - 1, m_cData.hFinal - 1, 0);
                    } else if (x == 0) {
                        moveNum = m_cData.Move(0, aSelect[1] - 1, 3);
                    } else if (x == m_cData.wFinal + 1) {
                        moveNum = m_cData.Move(m_cData.wFinal - 1, aSelect[1] - 1, 1);
                    }
                    SetData0();
                    // The slide ends _numPush cells inward from the edge cell, using _numPush as
                    // read after Move; a top cell with _numPush 2 ends at the y of grid row 2.
                    int posX = 0, posY = 0;
                    if (y == 0) {
                        posX = aaPicBack[y][x].m_ptPos.x;
                        posY = aaPicBack[y + m_cData._numPush][x].m_ptPos.y;
                    } else if (y == m_cData.hFinal + 1) {
                        posX = aaPicBack[y][x].m_ptPos.x;
                        posY = aaPicBack[y - m_cData._numPush][x].m_ptPos.y;
                    } else if (x == 0) {
                        posX = aaPicBack[y][x + m_cData._numPush].m_ptPos.x;
                        posY = aaPicBack[y][x].m_ptPos.y;
                    } else if (x == m_cData.wFinal + 1) {
                        posX = aaPicBack[y][x - m_cData._numPush].m_ptPos.x;
                        posY = aaPicBack[y][x].m_ptPos.y;
                    }
                    // The slide lasts 100 + _numPush*100; the fade starts when it ends and lasts
                    // 200.
                    aEffPush[0].SetMove1(3, 0, 100 + m_cData._numPush * 100, aBmpMain[7], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, posX, posY);
                    aEffPush[1].SetMove2(0, 100 + m_cData._numPush * 100, 2 * 100, aBmpMain[7], posX, posY, posX, posY, 255, 0, 0, 0, 1, 1, 1, 1);
                    aSelect[0] = -1;
                    // A positive result from Move starts the 1000 animation and spends the edge
                    // cell at once; otherwise the board is only redrawn to drop the preview.
                    if (moveNum > 0) {
                        m_flagNext = 1000;
                        aaIsUsed[y][x] = true;
                        aaPicBack[y][x].m_bmpArea = aBmpMain[6];
                        aaPicEnd[y][x].m_alpha = 64;
                    } else {
                        UpdateData();
                    }
                }
            }
        }
    }
}
