/*
 * Runs a four-layer tile-matching board: 160 tiles in 80 equal-valued pairs are stacked as
 * shrinking rectangles, and the player removes two equal tiles when both are uncovered and free at
 * one side. SetData builds a level over many calls, drawing tile images one per call and
 * reshuffling until a removable pair exists. OnPaint runs Timer and then UpdateFlag, which share
 * m_flagMain, m_flagNext and m_ctimeFlag: UpdateFlag enters a timed state when m_flagNext changes,
 * and Timer picks the next state when that time runs out. OnMessage handles touches, hints and
 * restart, and CheckHelp keeps anHelp on a removable pair that hints and automatic removal both
 * use.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain025 extends CGameMainBase {
    CGameHelp btnHelp = new CGameHelp();
    CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1, R.drawable.btn_re2, false, false);
    CGameRand m_cData = new CGameRand();
    /**
     * Each layer is MX columns by MY rows, and MXY is one layer's cell count (80). Flat indexes
     * from 0 to MXY*4-1 (319) decode as layer = n / MXY, row = n % MXY / MX and column = n % MXY %
     * MX.
     */
    int MX = 8, MY = 10, MXY = MY * MX;
    /**
     * Indexed [layer][row][column]. Layer k only gets pictures for rows k..MY-k-1 and columns
     * k..MX-k-1, so the layers hold 80, 48, 24 and 8 tiles, 160 in all, and every other entry
     * stays null.
     */
    CUiPic[][][] m_aaaPicMain = new CUiPic[4][MY][MX];
    CUiPic[][][] m_aaaPicBack = new CUiPic[4][MY][MX];
    int m_cntLine = 0;
    /**
     * Tile face images, one per tile value. SetData draws all 40, and a tile shows
     * abmpData[value].
     */
    Bitmap[] abmpData = new Bitmap[40];
    /**
     * Two effects that fade out the back picture of each tile in a removed pair.
     */
    CUiEffect[] m_aeffDis = new CUiEffect[2];
    /**
     * Entries 0 and 1 flash as selection markers, 2 and 3 mark the hint pair, and 4 to 7 animate
     * the faces and frames of a removed pair.
     */
    CUiEffect[] m_aeffFrame = new CUiEffect[8];
    CUiEffect effRed = new CUiEffect();
    CUiEffect effNomove = new CUiEffect();
    /**
     * Tile value per [layer][row][column], or -1 when empty. Cells outside a layer's rectangle
     * stay -1 from SetData's first stage, and IsDataSelect and IsDataOk rely on that to treat them
     * as empty.
     */
    int[][][] aaaData = new int[4][MY][MX];
    /**
     * Copy of the starting layout, taken when SetData finishes and restored by the restart button.
     */
    int[][][] aaaData0 = new int[4][MY][MX];
    /**
     * Layer, row and column of the selected tile. anSelect[0] below 0 means nothing is selected.
     */
    int anSelect[] = new int[3];
    /**
     * Permutation of game indexes; ar[k] picks the title picture drawn onto tile image k.
     */
    int ar[] = new int[100];
    /**
     * Holds the 160 tile values of a new board, and is later reused as scratch space when the
     * remaining values are reshuffled.
     */
    int ar2[] = new int[200];
    /**
     * Number of distinct tile values, set in SetData to 10 + 2 * modeSelect and capped at 20.
     */
    int cntDiff = 0;
    /**
     * Hint pair from CheckHelp, stored as layer, row and column of the first tile, then of the
     * second. anHelp[0] is -1 when no pair was found.
     */
    int anHelp[] = new int[6];
    /**
     * Pairs still on the board; when this reaches 0 the level ends.
     */
    int cntLessData = 80;
    /**
     * Set once the current hint has cost a help use, so showing the same hint again costs nothing.
     * It is cleared when a pair is removed.
     */
    boolean isUseHelp = false;
    int m_timePlayPre = -1;

    public CGameMain025() {
        super();
        int i, j, k;

        m_picBack.SetBmp(R.drawable.back015);
        {
            for (k = 0; k < 40; k++) {
                abmpData[k] = ImageHW.CreateBmp(60, 60);
            }
            for (j = 0; j < m_aeffDis.length; j++) {
                m_aeffDis[j] = new CUiEffect();
                this.Add(m_aeffDis[j], 0, 0);
            }
            // Odd layers sit 30 pixels up and left of even ones, so each upper tile straddles four
            // tiles below. Every back picture sits a further 30 pixels up and left of its tile,
            // and layer-0 back pictures get no bitmap (-1).
            for (k = 0; k < 4; k++) {
                for (j = k; j < MY - k; j++)
                    for (i = k; i < MX - k; i++) {
                        m_aaaPicBack[k][j][i] = new CUiPic((k == 0) ? -1 : R.drawable.square_60_025_2);
                        if (k % 2 == 0)
                            this.Add(m_aaaPicBack[k][j][i], i * 60 - 30, j * 60 + 90 - 30);
                        else
                            this.Add(m_aaaPicBack[k][j][i], i * 60 - 30 - 30, j * 60 + 90 - 30 - 30);

                    }
                for (j = k; j < MY - k; j++)
                    for (i = k; i < MX - k; i++) {
                        m_aaaPicMain[k][j][i] = new CUiPic(R.drawable.square_60_023);
                        if (k % 2 == 0)
                            this.Add(m_aaaPicMain[k][j][i], i * 60, j * 60 + 90);
                        else
                            this.Add(m_aaaPicMain[k][j][i], i * 60 - 30, j * 60 + 90 - 30);

                    }
            }
            for (j = 0; j < m_aeffFrame.length; j++) {
                m_aeffFrame[j] = new CUiEffect();
                this.Add(m_aeffFrame[j], 0, 0);
                // Only the four marker effects get a flash here; entries 4 to 7 are set up when a
                // pair is removed.
                if (j < 4)
                    m_aeffFrame[j].SetFlash(1, 0, 800 * 1000 * 1000,
                            ImageHW.GetBmp((j < 2) ? R.drawable.square_60_select : (R.drawable.square_60_select2)),
                            400 * 1000, -5, -5, -5, -5, 0xff, 128, 0, 0, 1, 1, 1, 1);
            }
            effRed = new CUiEffect();
            this.Add(effRed, 0, 0);
            effNomove = new CUiEffect();
            this.Add(effNomove, 0, 0);

            this.Add(m_cTitle, 89, 5);
            this.Add(btnRe, 400 - 8, 5);

            this.Add(btnHelp, 2, 5);
        }
    }

    /**
     * Call this repeatedly until it returns true. m_flagDataRun steps through stages: 0 resets, 1
     * to 100 lays out the board, 200 to 239 draws one tile image per call, and above 300 finishes.
     * For example, the 40th image call raises the flag to 240, it jumps to 400, and the next call
     * commits the board and returns true.
     */
    public boolean SetData() {
        int i, n, k, j;
        if (m_flagDataRun == 0) {
            super.SetData();
            m_flagDataRun = 1;
            for (j = 0; j < m_aeffFrame.length; j++)
                m_aeffFrame[j].m_isShow = false;
            for (j = 0; j < m_aeffDis.length; j++)
                m_aeffDis[j].m_isShow = false;
            // Clears every cell, including those outside each layer's rectangle, which the later
            // fills never touch.
            for (k = 0; k < 4; k++)
                for (j = 0; j < MY; j++)
                    for (i = 0; i < MX; i++) {
                        aaaData[k][j][i] = -1;
                    }
        } else if (m_flagDataRun <= 100) {
            m_flagDataRun = 200;
            int lv = CGV.levelSelect / CGameMain.m_cntGame;
            // The seed depends only on the mode and the level group, so the same selection gives
            // the same seed.
            m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);
            for (i = 0; i < CGameMain.m_cntGame; i++) {
                this.ar[i] = i;
            }
            // The image stage reads ar[k] for k up to 39, so at least 40 entries must be filled
            // here.
            CGV.RandArray(this.ar, CGameMain.m_cntGame, m_cData);
            // For example, modeSelect 3 gives 16 values, and modeSelect 5 or more is capped at 20.
            cntDiff = 10 + CGV.modeSelect * 2;
            if (cntDiff > 20)
                cntDiff = 20;

            btnHelp.SetLimitHelp(7 - CGV.modeSelect);
            // Both halves repeat the same 80 values, so each value appears an even number of times
            // and every tile can be paired. With cntDiff 16, value 0 comes from i = 0, 16, 32, 48
            // and 64 in each half, giving ten tiles.
            for (i = 0; i < 80; i++) {
                ar2[i] = i % cntDiff;
                ar2[i + 80] = i % cntDiff;
            }
            // Reshuffles and refills in layer, row, column order until CheckHelp finds a removable
            // pair, so a level does not start without a move. Each fill consumes exactly 160
            // values.
            do {
                CGV.RandArray(ar2, 160, m_cData);
                n = 0;
                for (k = 0; k < 4; k++)
                    for (j = k; j < MY - k; j++)
                        for (i = k; i < MX - k; i++) {
                            aaaData[k][j][i] = ar2[n++];
                        }
            } while (CheckHelp() == false);
        } else if (m_flagDataRun > 300) {
            // Commits the board: takes the restart snapshot, restores the back pictures (none on
            // layer 0) and shows each tile's face.
            for (k = 0; k < 4; k++)
                for (j = k; j < MY - k; j++)
                    for (i = k; i < MX - k; i++) {
                        aaaData0[k][j][i] = aaaData[k][j][i];
                        m_aaaPicBack[k][j][i].m_bmpArea = (k == 0) ? null : ImageHW.GetBmp(R.drawable.square_60_025_2);
                        m_aaaPicMain[k][j][i].m_bmpArea = abmpData[aaaData[k][j][i]];
                    }
            cntLessData = 80;
            isUseHelp = false;
            anSelect[0] = -1;
            m_flagDataRun = 0;
            isShowHelp = false;
            return true;
        } else {
            // k runs from 0 to 39. Each call stacks the base square, the game title picture ar[k]
            // and then an overlay into abmpData[k].
            k = m_flagDataRun - 200;
            m_flagDataRun++;
            ImageHW.DrawBmp(ImageHW.GetBmp(R.drawable.square_60_023), abmpData[k], 0, 0);
            ImageHW.DrawBmp(ImageHW.GetBmp(CGameTitle.m_anTitleGame[ar[k]]), abmpData[k], 0, 0);
            ImageHW.DrawBmp(ImageHW.GetBmp(R.drawable.square_60_025), abmpData[k], 0, 0);
            if (m_flagDataRun >= 240)
                m_flagDataRun = 400;
        }
        return false;

    }

    /**
     * Scans removable tiles in flat index order and stores the first pair with equal values in
     * anHelp, returning whether one exists. The draw from m_cData advances the generator that the
     * shuffles share; with n at 0, the offset leaves k0 and k1 unchanged. Empty cells fail
     * IsDataOk, so only live tiles are compared. For example, index 250 is layer 3, row 1, column
     * 2, a cell layer 3 never fills.
     */
    public boolean CheckHelp() {
        int n, k0, k1;
        m_cData.Rand(MXY * 4);
        n = 0;
        for (k0 = 0; k0 < MXY * 4 - 1; k0++) {
            k0 = (n + k0) % (MXY * 4);
            if (IsDataOk(k0 / MXY, k0 % MXY / MX, k0 % MXY % MX) == false)
                continue;
            for (k1 = k0 + 1; k1 < MXY * 4; k1++) {
                k1 = (n + k1) % (MXY * 4);
                if (IsDataOk(k1 / MXY, k1 % MXY / MX, k1 % MXY % MX) == false)
                    continue;
                if (aaaData[k0 / MXY][k0 % MXY / MX][k0 % MXY % MX] == aaaData[k1 / MXY][k1 % MXY / MX][k1 % MXY % MX]) {
                    anHelp[0] = k0 / MXY;
                    anHelp[1] = k0 % MXY / MX;
                    anHelp[2] = k0 % MXY % MX;
                    anHelp[3] = k1 / MXY;
                    anHelp[4] = k1 % MXY / MX;
                    anHelp[5] = k1 % MXY % MX;
                    return true;
                }
            }
        }
        anHelp[0] = -1;
        return false;
    }

    /**
     * Enters the state in m_flagNext once. It sets the state's duration in m_timeFlag, runs the
     * entry actions, and restarts m_ctimeFlag from 0 towards that duration for Timer to watch.
     */
    public void UpdateFlag() {

        if (m_flagMain != m_flagNext) {
            m_flagMain = m_flagNext;
            switch (m_flagMain) {
                // Both 500 and 501 flash the no-move text for a second before Timer reshuffles.
                case 500:
                case 500 + 1: {
                    m_timeFlag = 1000;
                    effNomove.SetFlash(0, 0, m_timeFlag, ImageHW.GetBmp(R.drawable.txt_no_move), 1, 0, 400, 0, 400, 0, 255, 0, 0, 1, 1, 1, 1);
                    break;
                }
                case 1:
                    m_timeFlag = 100;
                    break;
                case 200:
                    m_timeFlag = 333;
                    break;
                // Play state. The very long duration means input, not the timer, chooses the next
                // state.
                case 100:
                    m_timeFlag = 10 * 1000 * 1000;
                    break;
                case 900:
                    m_timeFlag = 500;
                    break;
                // Automatically removes the hint pair in anHelp, animated the same way as a
                // player's match. CheckHelp must have found a pair, because anHelp[0] of -1 would
                // be used as an index.
                case 1000: {
                    m_timeFlag = 500;
                    CUiPic pic, pic2;
                    int time = m_timeFlag;
                    pic = m_aaaPicMain[anHelp[0]][anHelp[1]][anHelp[2]];
                    pic2 = m_aaaPicMain[anHelp[3]][anHelp[4]][anHelp[5]];
                    m_aeffFrame[4].SetMove2(0, 0, time, pic.m_bmpArea, 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                    m_aeffFrame[5].SetMove2(0, 0, time, pic2.m_bmpArea, 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                    m_aeffFrame[6].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5, 255, 0, 0, 0, 1, 1, 1, 1);
                    m_aeffFrame[7].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5, 255, 0, 0, 0, 1, 1, 1, 1);
                    pic.Add(m_aeffFrame[4], 0, 0);
                    pic.Add(m_aeffFrame[6], 0, 0);
                    pic2.Add(m_aeffFrame[5], 0, 0);
                    pic2.Add(m_aeffFrame[7], 0, 0);
                    pic.m_bmpArea = null;
                    pic2.m_bmpArea = null;
                    aaaData[anHelp[0]][anHelp[1]][anHelp[2]] = -1;
                    aaaData[anHelp[3]][anHelp[4]][anHelp[5]] = -1;

                    // Passes 0 rather than 0xff for a layer-0 tile, whose back picture has no
                    // bitmap.
                    m_aeffDis[0].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_025_2),
                            0, 0, 0, 0, (anHelp[0] == 0) ? 0 : 0xff, 0, 0, 0, 1, 1, 1, 1);
                    m_aeffDis[1].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_025_2),
                            0, 0, 0, 0, (anHelp[3] == 0) ? 0 : 0xff, 0, 0, 0, 1, 1, 1, 1);

                    m_aaaPicBack[anHelp[0]][anHelp[1]][anHelp[2]].m_bmpArea = null;
                    m_aaaPicBack[anHelp[3]][anHelp[4]][anHelp[5]].m_bmpArea = null;
                    m_aaaPicBack[anHelp[0]][anHelp[1]][anHelp[2]].Add(m_aeffDis[0], 0, 0);
                    m_aaaPicBack[anHelp[3]][anHelp[4]][anHelp[5]].Add(m_aeffDis[1], 0, 0);
                    break;
                }
                // Hands the emptied board to CGameMain as 9999; state 20000 likewise hands over
                // 19999.
                case 10000: {
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 9999;
                    break;
                }
                case 20000: {
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 19999;
                    break;
                }
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }

    /**
     * Acts only when no state change is pending and the current state's time has fully elapsed.
     * cntFree starts at 2, so the final check can only fire after a reshuffle that counted fewer
     * than two free tiles.
     */
    public void Timer() {
        int i, j, timeNow, n, k, cntFree = 2;
        if (m_flagMain == m_flagNext) {
            timeNow = m_ctimeFlag.Get();
            if (timeNow == m_timeFlag) {
                if (m_flagMain == 500 || m_flagMain == (500 + 1)) {
                    // Shuffle the remaining tiles until a removable pair exists; with fewer than
                    // two free tiles no shuffle makes one, and play fails below.
                    for (cntFree = k = 0; k < 4; k++)
                        for (j = k; j < MY - k; j++)
                            for (i = k; i < MX - k; i++)
                                if (IsDataOk(k, j, i))
                                    cntFree++;
                    // Collects the remaining values in order, shuffles them and writes them back
                    // into the same occupied cells. Positions and free counts therefore stay the
                    // same and only values move; with cntFree at 0 or 1 the loop runs once.
                    do {
                        for (n = k = 0; k < 4; k++)
                            for (j = k; j < MY - k; j++)
                                for (i = k; i < MX - k; i++) {
                                    if (aaaData[k][j][i] >= 0)
                                        ar2[n++] = aaaData[k][j][i];
                                }
                        CGV.RandArray(this.ar2, n, m_cData);
                        n = 0;
                        for (k = 0; k < 4; k++)
                            for (j = k; j < MY - k; j++)
                                for (i = k; i < MX - k; i++) {

                                    if (aaaData[k][j][i] >= 0)
                                        aaaData[k][j][i] = ar2[n++];
                                }
                    } while (CheckHelp() == false && cntFree > 1);
                    // Redraws the faces of the remaining tiles with their reshuffled values.
                    for (k = 0; k < 4; k++)
                        for (j = k; j < MY - k; j++)
                            for (i = k; i < MX - k; i++) {
                                if (aaaData[k][j][i] >= 0) {
                                    m_aaaPicMain[k][j][i].m_bmpArea = abmpData[aaaData[k][j][i]];
                                }
                            }
                }
                switch (m_flagMain) {
                    case 1: {
                        m_flagNext = 100;
                        break;
                    }
                    case 200: {
                        m_flagNext = 100;
                        break;
                    }
                    // Looks for a value with three or more tiles left. For tile i it counts later
                    // equal tiles, and at two it sets i to 88888, so the outer loop ends past 319
                    // and play resumes at 100. If no such value is found, i ends at 319, every
                    // value left has at most two tiles, and state 900 leads to automatic removal.
                    case 500: {
                        {
                            for (i = 0; i < MXY * 4 - 1; i++) {
                                if (aaaData[i / MXY][i % MXY / MX][i % MXY % MX] < 0)
                                    continue;
                                for (n = 0, j = i + 1; j < MXY * 4; j++) {
                                    if (aaaData[j / MXY][j % MXY / MX][j % MXY % MX] < 0)
                                        continue;
                                    if (aaaData[i / MXY][i % MXY / MX][i % MXY % MX] == aaaData[j / MXY][j % MXY / MX][j % MXY % MX]) {
                                        if (++n >= 2) {
                                            i = 88888;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (i < MXY * 4)
                                m_flagNext = 900;
                            else {
                                m_flagNext = 100;
                            }
                        }
                        break;
                    }
                    // 501 skips the three-tile check and goes straight to removing the hint pair
                    // after the reshuffle.
                    case 501: {
                        m_flagNext = 1000;
                        break;
                    }
                    case 900: {
                        m_flagNext = 1000;
                        break;
                    }
                    // After an automatic removal this either ends the level, reshuffles via 501
                    // when no pair is removable, or sets m_flagMain to 999. That makes it differ
                    // from m_flagNext, so UpdateFlag re-enters 1000 and removes the next hint
                    // pair.
                    case 1000: {
                        cntLessData--;
                        if (cntLessData == 0) {
                            m_flagNext = 10000;
                            break;
                        }
                        if (CheckHelp() == false) {
                            m_flagNext = 501;
                        } else
                            m_flagMain = 999;
                        break;
                    }
                }
                // Overrides the state chosen above, so after a reshuffle with fewer than two free
                // tiles, state 1000 is not entered without a hint pair.
                if (cntFree < 2)
                    m_flagNext = 20000;
            }
        }
    }

    public void OnPaint(Point pt) {
        // Timer runs before UpdateFlag, so a state chosen when time runs out is entered in the
        // same frame, before drawing.
        Timer();
        UpdateFlag();

        super.OnPaint(pt);
    }

    boolean isShowHelp = false;

    /**
     * Handles input only while m_flagMain is positive: hint display, the restart button, and, in
     * play state 100, touches that select and match tiles.
     */
    public void OnMessage(Point pt, int message, int para1, int para2) {
        if (m_flagMain <= 0)
            return;
        int i, j, k, n, x, y, z;
        super.OnMessage(pt, message, para1, para2);

        boolean isShowHelpPre = isShowHelp;

        // Message -1 ends the hint display.
        if (message == -1) {
            isShowHelp = false;
        }
        // While the help button shows a hint during play, this marks anHelp's pair and hides the
        // selection marker. Only the first display of a given hint lowers the help count, because
        // isUseHelp stays set until a pair is removed.
        if (m_flagMain == 100 && btnHelp.isShowHelp) {
            isShowHelp = true;
            if (isUseHelp == false) {
                btnHelp.SetLimitHelp(btnHelp.m_nowHelp - 1);
                isUseHelp = true;
                btnHelp.btnHelp.SetFlag(0);
            }
            {
                m_aaaPicMain[anHelp[0]][anHelp[1]][anHelp[2]].Add(m_aeffFrame[2], 0, 0);
                m_aaaPicMain[anHelp[3]][anHelp[4]][anHelp[5]].Add(m_aeffFrame[3], 0, 0);
                m_aeffFrame[2].m_isShow = true;
                m_aeffFrame[3].m_isShow = true;
                m_aeffFrame[0].m_isShow = false;
            }
            return;
        } else {
            // When the hint display has just ended, this hides its markers and brings back the
            // selection marker if a tile is still selected.
            if (isShowHelpPre == true && isShowHelp == false) {
                m_aeffFrame[2].m_isShow = false;
                m_aeffFrame[3].m_isShow = false;
                if (anSelect[0] >= 0)
                    m_aeffFrame[0].m_isShow = true;
            }
        }

        // Restart restores the starting layout, help count and pair count, recomputes the hint and
        // returns to play.
        if (CGV.IsMouseDown(btnRe)) {
            for (k = 0; k < 4; k++)
                for (j = k; j < MY - k; j++)
                    for (i = k; i < MX - k; i++) {
                        aaaData[k][j][i] = aaaData0[k][j][i];
                        m_aaaPicMain[k][j][i].m_bmpArea = abmpData[aaaData0[k][j][i]];
                        m_aaaPicBack[k][j][i].m_bmpArea = (k == 0) ? null : ImageHW.GetBmp(R.drawable.square_60_025_2);
                    }
            for (j = 0; j < m_aeffDis.length; j++)
                m_aeffDis[j].m_isShow = false;
            for (j = 0; j < m_aeffFrame.length; j++)
                m_aeffFrame[j].m_isShow = false;

            btnHelp.SetLimitHelp(7 - CGV.modeSelect);
            isUseHelp = false;
            cntLessData = 80;
            anSelect[0] = -1;
            CheckHelp();
            m_flagMain = 100;
            m_flagNext = 100;
            CGameMain.SetFlag100();
        } else {
            if (m_flagMain != 100)
                return;
            if (message == 2) {
                x = y = z = -1;
                // Search from the top layer down for the touched tile
                for (k = 3; k >= 0; k--)
                    for (j = k; j < MY - k; j++)
                        for (i = k; i < MX - k; i++) {
                            // Setting j to MY and k to 0 before the break ends both outer loops
                            // after their steps, so the first hit, on the highest layer, is kept.
                            if (IsDataSelect(k, j, i) && CGV.IsInRect2(pt.x, pt.y, m_aaaPicMain[k][j][i].m_ptPos.x, m_aaaPicMain[k][j][i].m_ptPos.y, 60, 60)) {
                                x = i;
                                y = j;
                                z = k;
                                j = MY;
                                k = 0;
                                break;
                            }
                        }

                if (x >= 0 && y >= 0 && z >= 0) {
                    // A tile that is uncovered but blocked on both sides flashes red for a second
                    // and changes nothing.
                    if (IsDataOk(z, y, x) == false) {
                        CUiPic pic = m_aaaPicMain[z][y][x];
                        effRed.SetFlash(0, 0, 1000, ImageHW.GetBmp(R.drawable.square_60_select3), 2, -6, -5, -6, -5, 255, 128, 0, 0, 1, 1, 1, 1);
                        m_aaaPicMain[z][y][x].Add(effRed, 0, 0);
                        return;
                    }
                    // Touching the selected tile again does nothing.
                    if (z == anSelect[0] && x == anSelect[2] && y == anSelect[1])
                        return;
                    if (anSelect[0] < 0) {
                        anSelect[0] = z;
                        anSelect[1] = y;
                        anSelect[2] = x;
                    } else {
                        // A different value moves the selection to the new tile instead of
                        // clearing it.
                        if (aaaData[z][y][x] != aaaData[anSelect[0]][anSelect[1]][anSelect[2]]) {
                            anSelect[0] = z;
                            anSelect[1] = y;
                            anSelect[2] = x;
                        } else {
                            // Matching pair: the same removal animation as state 1000, applied to
                            // the touched tile and the selected tile.
                            int time = 500;
                            CUiPic pic, pic2;

                            pic = m_aaaPicMain[z][y][x];
                            pic2 = m_aaaPicMain[anSelect[0]][anSelect[1]][anSelect[2]];
                            m_aeffFrame[4].SetMove2(0, 0, time, pic.m_bmpArea, 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                            m_aeffFrame[5].SetMove2(0, 0, time, pic2.m_bmpArea, 0, 0, 0, 0, 255, 0, 0, 0, 1, 1, 1, 1);
                            m_aeffFrame[6].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5, 255, 0, 0, 0, 1, 1, 1, 1);
                            m_aeffFrame[7].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5, 255, 0, 0, 0, 1, 1, 1, 1);
                            pic.Add(m_aeffFrame[4], 0, 0);
                            pic.Add(m_aeffFrame[6], 0, 0);
                            pic2.Add(m_aeffFrame[5], 0, 0);
                            pic2.Add(m_aeffFrame[7], 0, 0);
                            pic.m_bmpArea = null;
                            pic2.m_bmpArea = null;
                            aaaData[z][y][x] = -1;
                            aaaData[anSelect[0]][anSelect[1]][anSelect[2]] = -1;

                            m_aeffDis[0].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_025_2),
                                    0, 0, 0, 0, (z == 0) ? 0 : 0xff, 0, 0, 0, 1, 1, 1, 1);
                            m_aeffDis[1].SetMove2(0, 0, time, ImageHW.GetBmp(R.drawable.square_60_025_2),
                                    0, 0, 0, 0, (anSelect[0] == 0) ? 0 : 0xff, 0, 0, 0, 1, 1, 1, 1);

                            m_aaaPicBack[z][y][x].m_bmpArea = null;
                            m_aaaPicBack[anSelect[0]][anSelect[1]][anSelect[2]].m_bmpArea = null;
                            m_aaaPicBack[z][y][x].Add(m_aeffDis[0], 0, 0);
                            m_aaaPicBack[anSelect[0]][anSelect[1]][anSelect[2]].Add(m_aeffDis[1], 0, 0);

                            // isUseHelp is cleared so the next hint costs a use again. A help
                            // count of 0 puts the help button into flag 2.
                            cntLessData--;
                            isUseHelp = false;
                            if (btnHelp.m_nowHelp == 0)
                                btnHelp.btnHelp.SetFlag(2);
                            // After a removal, the level ends at 0 pairs. If a pair is still
                            // removable, state 900 starts automatic removal when every value left
                            // has at most two tiles, and otherwise play continues. With no
                            // removable pair, state 500 reshuffles.
                            if (cntLessData == 0) {
                                m_flagNext = 10000;
                            } else if (CheckHelp()) {
                                for (i = 0; i < MXY * 4 - 1; i++) {
                                    if (aaaData[i / MXY][i % MXY / MX][i % MXY % MX] < 0)
                                        continue;
                                    for (n = 0, j = i + 1; j < MXY * 4; j++) {
                                        if (aaaData[j / MXY][j % MXY / MX][j % MXY % MX] < 0)
                                            continue;
                                        if (aaaData[i / MXY][i % MXY / MX][i % MXY % MX] == aaaData[j / MXY][j % MXY / MX][j % MXY % MX]) {
                                            if (++n >= 2) {
                                                i = 88888;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (i < MXY * 4)
                                    m_flagNext = 900;
                            } else
                                m_flagNext = 500;
                            // Clears the selection after any match, so the marker is hidden below.
                            anSelect[0] = -1;
                            anSelect[1] = -1;
                            anSelect[2] = -1;


                        }
                    }
                    if (anSelect[0] >= 0) {
                        m_aaaPicMain[anSelect[0]][anSelect[1]][anSelect[2]].Add(m_aeffFrame[0], 0, 0);
                        m_aeffFrame[0].m_isShow = true;
                    } else
                        m_aeffFrame[0].m_isShow = false;
                }
            }
        }

    }

    // A tile can be selected when no tile of the layer above lies on it
    public boolean IsDataSelect(int k, int j, int i) {
        // A tile is covered by four cells of the layer above: layers 0 and 2 check
        // [j..j+1][i..i+1], and layer 1 checks [j-1..j][i-1..i]. The row and column guards on
        // layer 0 keep j+1 and i+1 inside the arrays, while layers 1 and 2 start at row and column
        // 1 or 2, so their offsets stay in range. Layer 3 is never covered.
        boolean o = (aaaData[k][j][i] >= 0 && (k >= 3 ||
                (k != 0 || j >= MY - 1 || i >= MX - 1 || (aaaData[1][j][i] < 0 && aaaData[1][j + 1][i] < 0 && aaaData[1][j][i + 1] < 0 && aaaData[1][j + 1][i + 1] < 0))
                && (k != 1 || (aaaData[2][j][i] < 0 && aaaData[2][j - 1][i] < 0 && aaaData[2][j][i - 1] < 0 && aaaData[2][j - 1][i - 1] < 0))
                && (k != 2 || (aaaData[3][j][i] < 0 && aaaData[3][j + 1][i] < 0 && aaaData[3][j][i + 1] < 0 && aaaData[3][j + 1][i + 1] < 0))));
        return o;
    }

    // A selectable tile can be removed when it is at a row end or has a free left or right neighbour
    public boolean IsDataOk(int k, int j, int i) {
        // Cells beside a layer's rectangle stay -1, so a tile at the edge of an upper layer counts
        // as free on that side. The i bounds keep layer 0's neighbour lookups inside the array.
        return (IsDataSelect(k, j, i) && (i <= 0 || i >= MX - 1 || (aaaData[k][j][i - 1] < 0 || aaaData[k][j][i + 1] < 0)));
    }

}
