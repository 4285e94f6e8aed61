/*
 * Builds random piece layouts for a grid puzzle of at most 20 by 20 cells and keeps them in shared
 * arrays: m_aaData maps cells to piece numbers, m_aaaSquare lists each piece's cells with x, y and
 * an orientation, m_aCntSquare holds cell counts and m_aaWHSquare bounding boxes. Random numbers
 * come from two 256-entry tables that _SetRandSeed shuffles from a seed and the CGV game and level
 * selections, and Rand walks through them, so equal seeds and selections give equal layouts.
 * GetData picks the mode and size, then calls _GetData until it returns true, shrinking the target
 * after repeated failures. _GetData clears the arrays, grows pieces by the algorithm of the chosen
 * mode, and rejects unsuitable layouts, partly through CheckBaseData. It then mirrors the result
 * at random and, in mode 2, appends extra pieces.
 */
package com.BraveTor;

public class CGameData000 {
    /**
     * Generation mode read by _GetData, 0 to 7. GetData replaces any requested value of 8 or more
     * with Rand(8); the default branch handles 0, 1, 2, 3, 4 and 6, while 5 and 7 have their own
     * cases.
     */
    int m_mode;
    /**
     * Cell grid indexed [y][x]; during growth 0 means empty and k means the cell belongs to piece
     * k-1. Mode 5 uses 1 and 2 as colours and negative values while filling regions, and mode 7
     * uses -1 for cells outside its diamond and 1 to 4 for the diamond's edges.
     */
    int[][] m_aaData = new int [20][20];
    //[y][x][слой]: номер фигуры+1, индекс клетки в фигуре, ориентация
    int[][][][] m_aaaaData3 = new int[20][20][2][3];
    /**
     * Per piece, [piece][cell][x, y, orientation] for up to 20 pieces of up to 20 cells; _GetData
     * resets all slots to -1, and orientations are only written in modes 6 and 7.
     */
    int[][][] m_aaaSquare = new int[20][20][3];
    /**
     * Per piece bounding box: width, height, then smallest x and smallest y. CheckBaseData writes
     * only the first two; the end of _GetData writes all four.
     */
    int[][] m_aaWHSquare = new int[20][4];
    /**
     * Number of pieces recorded so far; the first phase of mode 5 reuses it to count colour-2
     * chains.
     */
    int m_cntSquare;
    /**
     * Size handed to the latest _GetData call. Mode 3 replaces it with its trimmed bounding box,
     * and CheckDataColorLink uses it as the grid bounds.
     */
    int m_wFinal;
    int m_hFinal;
    /**
     * Piece count before mode 2 appends its extra pieces, which have no cells in m_aaData.
     */
    int m_cntSquare0;
    /**
     * Cell count of each piece, i.e. how many leading entries of m_aaaSquare[piece] are valid.
     */
    int[] m_aCntSquare = new int[20];
    /**
     * Colour index per piece: the piece's own index where pieces are grown, and colour parity (1
     * or 0) in mode 5.
     */
    int[] m_aColorSquare = new int[20];
    /**
     * Current seed, kept below 256*256*128 = 8388608.
     */
    int m_nSeed = 0;
    /**
     * Index of the last table entry Rand handed out; -1 right after a shuffle, so the next call
     * reads entry 0.
     */
    int idx256 = -1;
    /**
     * Two tables that each hold a permutation of 0..255; Rand combines matching entries of both
     * when it needs values of 256 or more.
     */
    int[] ar256 = new int[256];
    int[] ar256_10 = new int[256];
    /**
     * Seeding with 0 at construction makes the tables depend on CGV.gameSelect and CGV.levelSelect
     * as they are at that moment.
     */
    public CGameData000(){
        m_cntSquare = 0;
        m_cntSquare0 = 0;
        SetRandSeed(0);
    }
    /**
     * Rebuilds both tables from n and the CGV selections, then restarts the sequence at entry 0.
     */
    public void SetRandSeed(int n) {
        _SetRandSeed(n,true);
    }
    /**
     * With bSaveSeed true, both tables are first rebuilt as a rotated run of 0..255 and the seed
     * becomes |n|. With false, the current contents are reshuffled in place and the seed is
     * advanced. Each shuffle step only swaps two entries, so both tables stay permutations of
     * 0..255.
     */
    public void _SetRandSeed(int n, boolean bSaveSeed) {
        int i,j;
        int ii;
        if(bSaveSeed){
            n = Math.abs(n);
            if (CGV.gameSelect == 0) {
                // For game 0 the tables are 0..255 rotated by n; for example, n = 3 gives 3, 4,
                // ..., 255, 0, 1, 2.
                for (i = 0; i < 256; i++) {
                    ar256[i] = (i+n) % 256;
                    ar256_10[i] = (i+n) % 256;
                }
            } else {
                // Other games add 1473 per level and count downward instead. With level 0 and n =
                // 3, entry 0 is 3, entry 1 is 2, entry 3 is 0 and entry 4 is 255.
                n += (CGV.levelSelect * 1473);
                for (i = 0; i < 256; i++) {
                    ar256[i] = (256 - i+n) % 256;
                    ar256_10[i] = (256 - i+n) % 256;
                }
            }
        }
        // On a refill the seed becomes the previous seed plus one, so each refill of the same
        // tables is shuffled in a different order; the modulus keeps the seed below 8388608.
        m_nSeed = (bSaveSeed ? Math.abs(n) : m_nSeed + 1) % (256*256*128);
            j = 0;
            for (ii = 0; ii < 256; ii++) {
                // j carries over from the previous step, so each swap position depends on every
                // earlier one. The parity of j picks an additive or a multiplicative mix with the
                // seed, and j %= 256 keeps the index inside the table.
                i = ii + j + j % 73;
                i += j % 13;
                if (j % 2 == 0) {
                    j = Math.abs(ar256[ii] + 1 + m_nSeed + i);
                } else {
                    j = Math.abs((ar256[ii] + 1) * m_nSeed + i);
                }
                j %= 256;
                int temp = ar256[ii];
                ar256[ii] = ar256[j];
                ar256[j] = temp;
                // The second index is derived from the entry just swapped into ar256[ii], with
                // different constants, so ar256_10 gets its own shuffle order.
                i = ii + j + j % 93;
                i += j % 11;
                if (j % 2 == 0) {
                    j = Math.abs(ar256[ii] + 2 + m_nSeed + i);
                } else {
                    j = Math.abs((ar256[ii] + 2) * m_nSeed + i);
                }
                j %= 256;
                temp = ar256_10[ii];
                ar256_10[ii] = ar256_10[j];
                ar256_10[j] = temp;
            }
            // Restarts reading so the next Rand call takes entry 0 of the new order.
            idx256 = -1;
    }
    /**
     * Returns a value from 0 to nRand-1 taken from the next table entry; nRand must be at least 1
     * because it is the modulus. Below 256 one entry is used, so entry 200 with nRand 7 gives 4.
     * From 256 up the value is ar256 + 256 * ar256_10 at that index, 0 to 65535, reduced modulo
     * nRand.
     */
    public int Rand(int nRand) {
        // Once entry 255 has been used, the tables are reshuffled before the read, so the sequence
        // does not wrap back to its start.
        if (idx256 == 256-1) {
            _SetRandSeed(ar256[256 - 1] + ar256_10[256 - 1] * 256 + ar256[256 - 2] * 256 * 256,false);
        }
        idx256 += 1;
        return (nRand < 256) ?
                (Math.abs(ar256[idx256]) % nRand) : ((Math.abs(ar256[idx256])+Math.abs(ar256_10[idx256])*256) % nRand);
    }
    /**
     * Fills the fields with a layout for a board of about w by h cells in mode nMode. It returns
     * only after _GetData succeeds, with no limit on the number of attempts.
     */
    public void GetData(int w,int h,int nMode){
        int cntTry = 0;
        m_mode = nMode;
        // Values of 8 or more ask for a random mode from 0 to 7.
        if(nMode>=8) {m_mode = Rand(8);}
        // Boards two cells thick and longer than 4 are made one cell thicker and one cell shorter;
        // for example, 2 by 6 becomes 3 by 5.
        if(w==2 && h>4){w++;h--;}
        else if(h==2 && w>4){h++;w--;}
        // Mode 3 scatters pieces and later trims the layout to its bounding box, so it starts one
        // row and one column larger.
        if(m_mode ==3){w++;h++;}
        // Mode 7 needs a square board and takes the larger side; for example, 5 by 7 becomes 7 by
        // 7.
        if(m_mode ==7){ if(w<h){w=h;} else {h=w;} }
        do {
            cntTry++;
            // Every 50 failed tries the target shrinks by one in each direction, down to half plus
            // one. For 8 by 8, tries 1 to 49 use 8, tries 50 to 99 use 7, and from try 150 on the
            // size stays 5. Mode 1 always keeps the exact size.
            if (m_mode != 1){
                m_wFinal = w - cntTry / 50;
                m_hFinal = h - cntTry / 50;
                if (m_wFinal < w / 2 + 1) {m_wFinal = w / 2 + 1;}
                if (m_hFinal < h / 2 + 1) {m_hFinal = h / 2 + 1;}
            } else {
                m_wFinal = w;
                m_hFinal = h;
            }
        }while(!_GetData(m_wFinal,m_hFinal));
    }
    /**
     * Makes one attempt at a layout of w by h cells for m_mode and returns false when the attempt
     * is rejected, so GetData can retry with fresh random numbers. On success the pieces are in
     * m_aaaSquare, m_aCntSquare and m_aaWHSquare; m_aaData follows the final mirroring only in
     * modes 1 and 3.
     */
    public boolean _GetData(int w,int h) {
        int i,j,k; //h - по вертикали - y, w - по горизонтали - x
        int x0, y0, x, y;

        // The whole 20 by 20 grid is cleared, not just w by h, because an earlier call may have
        // used a larger size.
        for (j = 0; j < 20; j++) {
            for (i = 0; i < 20; i++) {
                m_aaData[j][i] = 0;
            }
        }
        // Coordinates and orientations are set to -1 so later code can tell unused slots from a
        // real coordinate 0.
        for (j = 0; j < 20; j++) {
            m_aCntSquare[j] = 0;
            m_aColorSquare[j] = 0;
            for (i = 0; i < 20; i++) {
                m_aaaSquare[j][i][0] = -1;
                m_aaaSquare[j][i][1] = -1;
                m_aaaSquare[j][i][2] = -1;

                m_aaaaData3[j][i][0][0] = -1;
                m_aaaaData3[j][i][0][1] = -1;
                m_aaaaData3[j][i][0][2] = -1;
                m_aaaaData3[j][i][1][0] = -1;
                m_aaaaData3[j][i][1][1] = -1;
                m_aaaaData3[j][i][1][2] = -1;
            }
        }
        m_cntSquare = 0;
        y0 = 0;
        x0 = 0;
        int nSquareCnt;
        int nDir;
        int nCnSqStart;
        // Upper bound for random piece lengths, for example 12 on a 6 by 6 board; mode 5 also uses
        // it to cap region size.
        int m_maxLenSquare = w + h;
        // Scratch list of the candidate moves at the current step, or of neighbouring piece
        // numbers when a one-cell piece is merged; a random one of the first nDir entries is
        // taken.
        int[] aDir = new int[8];
        int index;
        int m;
        int m2;
        int m4;
        int m6;
        int dir;
        int dirPrev;
        int ii;
        int p;
        int cnt;
        int maxX;
        int minX;
        int minY;
        int maxY;

        // Lets mode 7 leave the whole switch once its scan has covered the board.
        modeSwitch:
        switch (m_mode) {
            // Modes 0, 1, 2, 3, 4 and 6 share this loop, which places one piece per pass and ends
            // by a break; the checks after the loop then accept or reject the result.
            default:
                do {
                    nCnSqStart = 0;
                    // Mode 1 tiles the rectangle with pieces of exactly four cells, each starting
                    // at the first empty cell in row order.
                    if (m_mode == 1) {
                        // Skips forward from (x0, y0) in row-major order to the first empty cell.
                        while ((y0 < h) && (m_aaData[y0][x0] != 0)) {
                            x0++;
                            if (x0 >= w) {
                                x0 = 0;
                                y0++;
                            }
                        }
                        // The scan ran off the board. When w*h is a multiple of 4, at most one
                        // piece may be missing (4 by 4 needs 3 pieces). Otherwise every full group
                        // of four must be a piece (3 by 5 needs 3).
                        if (y0 >= h) {
                            if ((w * h % 4) == 0) {
                                if (m_cntSquare < (w * h) / 4 - 1) {
                                    return false;
                                }
                                break; //выходим из while
                            } else if (m_cntSquare < (w * h - w * h % 4) / 4) {
                                return false;
                            }
                            break;
                        }
                        nSquareCnt = 3 + 1;
                        x = x0;
                        y = y0;
                        m_aColorSquare[m_cntSquare] = m_cntSquare;
                        m_aaData[y][x] = m_cntSquare + 1;
                        m_aaaSquare[m_cntSquare][0][0] = x;
                        m_aaaSquare[m_cntSquare][0][1] = y;
                        nCnSqStart = 1;
                        m = 0;
                        i = 1;
                        // Each pass grows the piece from one of its cells into a free neighbour
                        // above, below, left or right; m counts passes. A stuck step ends the
                        // piece at once when only the start cell exists, or once 20 passes have
                        // been made.
                        while (i < nSquareCnt) {
                            m += 1; //счетчик проходов в графе
                            nDir = 0;
                            // The cell to grow from is chosen among all cells already in the
                            // piece, so pieces can branch instead of only forming paths.
                            ii = Rand(nCnSqStart);
                            x = m_aaaSquare[m_cntSquare][ii][0];
                            y = m_aaaSquare[m_cntSquare][ii][1];
                            if ((y - 1 >= 0) && (m_aaData[y - 1][x] == 0)) {
                                aDir[nDir] = 0;
                                nDir += 1;
                            }
                            if ((y + 1 < h) && (m_aaData[y + 1][x] == 0)) {
                                aDir[nDir] = 1;
                                nDir += 1;
                            }
                            if ((x - 1 >= 0) && (m_aaData[y][x - 1] == 0)) {
                                aDir[nDir] = 2;
                                nDir += 1;
                            }
                            if ((x + 1 < w) && (m_aaData[y][x + 1] == 0)) {
                                aDir[nDir] = 3;
                                nDir += 1;
                            }
                            // When the chosen cell has no free neighbour, i-- cancels the coming
                            // i++, so the step is tried again from another random cell.
                            if (nDir == 0) {
                                if (nCnSqStart == 1 || m >= 20) {
                                    break;
                                }
                                i--;
                            } else {
                                dir = aDir[Rand(nDir)];
                                switch (dir) {
                                    case 0:
                                        y--;
                                        break;
                                    case 1:
                                        y++;
                                        break;
                                    case 2:
                                        x--;
                                        break;
                                    default:
                                        x++;
                                }
                                m_aaData[y][x] = m_cntSquare + 1;
                                m_aaaSquare[m_cntSquare][nCnSqStart][0] = x;
                                m_aaaSquare[m_cntSquare][nCnSqStart][1] = y;
                                nCnSqStart++;
                            }
                            i++;
                        }
                        // An unfinished piece is erased and the start moves one cell on; the
                        // skipped cell lies behind the forward scan and stays 0 for the rest of
                        // this call.
                        if (nCnSqStart < nSquareCnt) {
                            for (i = 0; i < nCnSqStart; i++) {
                                m_aaData[m_aaaSquare[m_cntSquare][i][1]][m_aaaSquare[m_cntSquare][i][0]] = 0;
                                m_aaaSquare[m_cntSquare][i][0] = -1;
                                m_aaaSquare[m_cntSquare][i][1] = -1;
                            }
                            x0++;
                            if (x0 >= w) {
                                x0 = 0;
                                y0++;
                            }
                            continue;
                        }
                        // When the earlier pieces already cover the area rounded down to a
                        // multiple of 4, this piece is recorded and the loop ends. For example, 3
                        // pieces on 3 by 5 cover 12 of 15 cells.
                        if (m_cntSquare * nSquareCnt == (w * h - w * h % 4)) {
                            m_aCntSquare[m_cntSquare] = nCnSqStart;
                            m_cntSquare++;
                            break;
                        }
                    } else if (m_mode == 3) {
                        m = 0;
                        // Makes up to w*h random probes for an empty cell; if the last probe still
                        // hits a piece, the attempt fails.
                        do {
                            x = Rand(w);
                            y = Rand(h);
                            m++;
                        } while ((m_aaData[y][x] != 0) && (m < (w * h)));

                        if (m_aaData[y][x] == 0) {
                            // Length is 1 to w+h-1, capped at 10; on 6 by 6 that is 1 to 11 before
                            // the cap.
                            nSquareCnt = Rand(m_maxLenSquare - 1) + 1;
                            if (nSquareCnt > 10) {
                                nSquareCnt = 10;
                            }

                            nCnSqStart = 1;
                            m_aColorSquare[m_cntSquare] = m_cntSquare;
                            m_aaData[y][x] = m_cntSquare + 1;
                            m_aaaSquare[m_cntSquare][0][0] = x;
                            m_aaaSquare[m_cntSquare][0][1] = y;

                            for (i = 1; i < nSquareCnt; i++) {
                                nDir = 0;
                                ii = Rand(nCnSqStart);
                                x = m_aaaSquare[m_cntSquare][ii][0];
                                y = m_aaaSquare[m_cntSquare][ii][1];
                                if ((y - 1 >= 0) && (m_aaData[y - 1][x] == 0)) {
                                    aDir[nDir] = 0;
                                    nDir += 1;
                                }
                                if ((y + 1 < h) && (m_aaData[y + 1][x] == 0)) {
                                    aDir[nDir] = 1;
                                    nDir += 1;
                                }
                                if ((x - 1 >= 0) && (m_aaData[y][x - 1] == 0)) {
                                    aDir[nDir] = 2;
                                    nDir += 1;
                                }
                                if ((x + 1 < w) && (m_aaData[y][x + 1] == 0)) {
                                    aDir[nDir] = 3;
                                    nDir += 1;
                                }
                                // A stuck step is retried with probability one half; otherwise the
                                // step is used up, so pieces can end shorter than nSquareCnt. A
                                // stuck piece that has only its start cell stops growing at once.
                                if (nDir == 0) {
                                    if (nCnSqStart == 1) {
                                        break;
                                    } else {
                                        if (Rand(2)==0) {
                                            i--;
                                        }
                                    }
                                } else {
                                    dir = aDir[Rand(nDir)];
                                    switch (dir) {
                                        case 0:
                                            y--;
                                            break;
                                        case 1:
                                            y++;
                                            break;
                                        case 2:
                                            x--;
                                            break;
                                        default:
                                            x++;
                                    }
                                    m_aaData[y][x] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][0] = x;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][1] = y;
                                    nCnSqStart++;
                                }
                            }
                        } else {
                            return false;
                        }
                    } else { //режимы 0, 2, 4, 6
                        while ((y0 < h) && (m_aaData[y0][x0] != 0)) { //сдвигаемся до пустоты
                            x0++;
                            if (x0 >= w) {
                                x0 = 0;
                                y0++;
                            }
                        }
                        // Pieces stop being added when the scan passes the last row or when 13
                        // pieces exist; reaching 13 makes the count check after the loop reject
                        // the attempt.
                        if (((m_mode != 1) && ((y0 >= h) || (m_cntSquare >= 16 - 3))) ||
                                ((m_mode == 1) && ((y0 >= h) || (m_cntSquare >= 16)))) {
                            break;
                        }

                        // Length is 2 to w+h, capped at 10; on 5 by 5, Rand(9) + 2 gives 2 to 10.
                        nSquareCnt = (Rand(m_maxLenSquare - 1) + 3) - 1;
                        if (nSquareCnt > 10) {nSquareCnt = 10;}
                        x = x0;
                        y = y0;

                        nCnSqStart = 1;
                        m_aColorSquare[m_cntSquare] = m_cntSquare;
                        m_aaData[y][x] = m_cntSquare + 1;
                        m_aaaSquare[m_cntSquare][0][0] = x;
                        m_aaaSquare[m_cntSquare][0][1] = y;
                        // Layer 0 of m_aaaaData3 records the piece number and cell index; mode 6
                        // later reads these when it splits cells between pieces.
                        m_aaaaData3[y][x][0][0] = m_cntSquare+1;
                        m_aaaaData3[y][x][0][1] = nCnSqStart-1;
                        // Mode 4 also allows the four diagonal moves, so cells of one piece may
                        // touch only at a corner; the check after the loop requires enough such
                        // pieces.
                        if (m_mode == 4) {
                            for (i = 1; i < nSquareCnt; i++) {
                                nDir = 0;
                                ii = Rand(nCnSqStart);
                                x = m_aaaSquare[m_cntSquare][ii][0];
                                y = m_aaaSquare[m_cntSquare][ii][1];

                                if ((y - 1 >= 0) && (m_aaData[y - 1][x] == 0)) {
                                    aDir[nDir] = 0;
                                    nDir++;
                                }
                                if ((y + 1 < h) && (m_aaData[y + 1][x] == 0)) {
                                    aDir[nDir] = 1;
                                    nDir++;
                                }
                                if ((x - 1 >= 0) && (m_aaData[y][x - 1] == 0)) {
                                    aDir[nDir] = 2;
                                    nDir++;
                                }
                                if ((x + 1 < w) && (m_aaData[y][x + 1] == 0)) {
                                    aDir[nDir] = 3;
                                    nDir++;
                                }
                                //----диагональные проверки
                                if ((y - 1 >= 0) && (x - 1 >= 0) && (m_aaData[y - 1][x - 1] == 0)) {
                                    aDir[nDir] = 4;
                                    nDir++;
                                }
                                if ((y + 1 < h) && (x - 1 >= 0) && (m_aaData[y + 1][x - 1] == 0)) {
                                    aDir[nDir] = 5;
                                    nDir++;
                                }
                                if ((y - 1 >= 0) && (x + 1 < w) && (m_aaData[y - 1][x + 1] == 0)) {
                                    aDir[nDir] = 6;
                                    nDir++;
                                }
                                if ((y + 1 < h) && (x + 1 < w) && (m_aaData[y + 1][x + 1] == 0)) {
                                    aDir[nDir] = 7;
                                    nDir++;
                                }
                                // A stuck step is retried with probability one half, and a stuck
                                // piece that has only its start cell stops at once.
                                if (nDir == 0) {
                                    if (nCnSqStart == 1) {
                                        break;
                                    } else {
                                        if (Rand(2)==0) {
                                            i--;
                                        }
                                    }
                                } else {
                                    dir = aDir[Rand(nDir)];
                                    switch (dir) {
                                        case 0:
                                            y--;
                                            break;
                                        case 1:
                                            y++;
                                            break;
                                        case 2:
                                            x--;
                                            break;
                                        case 3:
                                            x++;
                                            break;
                                        case 4:
                                            y--;
                                            x--;
                                            break;
                                        case 5:
                                            y++;
                                            x--;
                                            break;
                                        case 6:
                                            y--;
                                            x++;
                                            break;
                                        default:
                                            y++;
                                            x++;
                                            break;
                                    }
                                    m_aaData[y][x] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][0] = x;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][1] = y;
                                    nCnSqStart++;
                                }
                            }
                        } else {
                            // Modes 0, 2 and 6 grow orthogonally and also record every new cell in
                            // layer 0 of m_aaaaData3.
                            for (i = 1; i < nSquareCnt; i++) {
                                nDir = 0;
                                ii = Rand(nCnSqStart);
                                x = m_aaaSquare[m_cntSquare][ii][0];
                                y = m_aaaSquare[m_cntSquare][ii][1];

                                if ((y - 1 >= 0) && (m_aaData[y - 1][x] == 0)) {
                                    aDir[nDir] = 0;
                                    nDir++;
                                }
                                if ((y + 1 < h) && (m_aaData[y + 1][x] == 0)) {
                                    aDir[nDir] = 1;
                                    nDir++;
                                }
                                if ((x - 1 >= 0) && (m_aaData[y][x - 1] == 0)) {
                                    aDir[nDir] = 2;
                                    nDir++;
                                }
                                if ((x + 1 < w) && (m_aaData[y][x + 1] == 0)) {
                                    aDir[nDir] = 3;
                                    nDir++;
                                }
                                if (nDir == 0) {
                                    if (nCnSqStart == 1) {
                                        break;
                                    } else {
                                        if (Rand(2)==0) {
                                            i--;
                                        }
                                    }
                                } else {
                                    dir = aDir[Rand(nDir)];
                                    switch (dir) {
                                        case 0:
                                            y--;
                                            break;
                                        case 1:
                                            y++;
                                            break;
                                        case 2:
                                            x--;
                                            break;
                                        default:
                                            x++;
                                    }
                                    m_aaData[y][x] = m_cntSquare + 1;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][0] = x;
                                    m_aaaSquare[m_cntSquare][nCnSqStart][1] = y;
                                    m_aaaaData3[y][x][0][0] = m_cntSquare + 1;
                                    m_aaaaData3[y][x][0][1] = nCnSqStart;
                                    nCnSqStart++;
                                }
                            }
                        }
                    }
                    if (nCnSqStart == 1) {
                        //фигура из одной клетки присоединяется к соседней фигуре
                        x = m_aaaSquare[m_cntSquare][0][0];
                        y = m_aaaSquare[m_cntSquare][0][1];
                        nDir = 0;
                        if ((y - 1 >= 0) && (m_aaData[y - 1][x] > 0)) {
                            aDir[nDir] = m_aaData[y - 1][x];
                            nDir++;
                        }
                        if ((y + 1 < h) && (m_aaData[y + 1][x] > 0)) {
                            aDir[nDir] = m_aaData[y + 1][x];
                            nDir++;
                        }
                        if ((x - 1 >= 0) && (m_aaData[y][x - 1] > 0)) {
                            aDir[nDir] = m_aaData[y][x - 1];
                            nDir++;
                        }
                        if ((x + 1 < w) && (m_aaData[y][x + 1] > 0)) {
                            aDir[nDir] = m_aaData[y][x + 1];
                            nDir++;
                        }
                        // With no neighbouring piece nothing is changed here, and m_cntSquare does
                        // not advance.
                        if (nDir > 0) {
                            m_aaaSquare[m_cntSquare][0][0] = -1;
                            m_aaaSquare[m_cntSquare][0][1] = -1;
                            dir = aDir[Rand(nDir)];
                            // Piece numbers are index plus one. The cell is appended after that
                            // piece's last cell, and the grid takes that piece's number.
                            m = dir - 1;
                            m_aaaSquare[m][m_aCntSquare[m]][0] = x;
                            m_aaaSquare[m][m_aCntSquare[m]][1] = y;
                            m_aaaaData3[y][x][0][0] = dir;
                            m_aaaaData3[y][x][0][1] = m_aCntSquare[m];
                            m_aCntSquare[m]++;
                            m_aaData[y][x] = dir;
                        }
                    } else {
                        m_aCntSquare[m_cntSquare] = nCnSqStart;
                        m_cntSquare++;
                        // Mode 3 stops after (w-1)*(h-1)/9+2 pieces, for example 6 pieces on the 7
                        // by 7 board that GetData makes from 6 by 6.
                        if (m_mode == 3) {
                            if (m_cntSquare >= (w - 1) * (h - 1) / 9 + 2) {
                                break;
                            }
                        }
                    }
                } while (true);
                // Reaching 13 pieces, or 16 in mode 1, rejects the attempt.
                if ((m_mode != 1) && (m_cntSquare >= 16-3)) {
                    return false;
                }
                if ((m_mode == 1) && (m_cntSquare >= 16)) {
                    return false;
                }
                // Fewer than four pieces are rejected when they average more than five cells; for
                // example, 3 pieces on 5 by 5 give 25 / 3 = 8.
                if ((m_mode != 1) && (m_mode != 3) && (m_cntSquare < 4) && (w * h / m_cntSquare > 5)) {return false;}

                if (m_mode == 3) { //каждая фигура должна касаться другой; затем сдвиг в начало
                    // x0 and y0 will hold the smallest, and x and y the largest, occupied column
                    // and row, starting from values that any cell beats.
                    x0 = w;
                    y0 = h;
                    x = 0;
                    y = 0;
                    // Indexed by piece number. A piece is counted once when any of its cells has
                    // an orthogonal neighbour belonging to another piece.
                    int[] checkNoSingle = new int[20];
                    int sumNoSingle = 0;
                    for (j = 0; j < h; j++) {
                        for (i = 0; i < w; i++) {
                            if (m_aaData[j][i] > 0) {
                                if ((((j > 0) && (m_aaData[j - 1][i] > 0) && (m_aaData[j - 1][i] != m_aaData[j][i])) ||
                                        ((i > 0) && (m_aaData[j][i - 1] > 0) && (m_aaData[j][i - 1] != m_aaData[j][i])) ||
                                        ((j + 1 < h) && (m_aaData[j + 1][i] > 0) && (m_aaData[j + 1][i] != m_aaData[j][i])) ||
                                        ((i + 1 < w) && (m_aaData[j][i + 1] > 0) && (m_aaData[j][i + 1] != m_aaData[j][i]))) &&
                                                (checkNoSingle[m_aaData[j][i]] == 0)) {
                                    checkNoSingle[m_aaData[j][i]] = 1;
                                    sumNoSingle++;
                                }
                                if (x0 > i) {
                                    x0 = i;
                                }
                                if (y0 > j) {
                                    y0 = j;
                                } //сдвигаем в начало
                                if (x < i) {
                                    x = i;
                                }
                                if (y < j) {
                                    y = j;
                                }
                            }
                        }
                    }
                    // At least one piece touches no other piece, so the layout is rejected.
                    if (sumNoSingle < m_cntSquare) {
                        return false;
                    }
                    // Shifts the grid and the cell lists so the occupied box starts at (0, 0);
                    // cells beyond the shifted area become 0.
                    if ((y0 != 0) || (x0 != 0)) {
                        for (j = 0; j < h; j++) {
                            for (i = 0; i < w; i++) {
                                if ((j < h - y0) && (i < w - x0)) {
                                    m_aaData[j][i] = m_aaData[j + y0][i + x0];
                                } else {
                                    m_aaData[j][i] = 0;
                                }
                            }
                        }
                        for (i = 0; i < m_cntSquare; i++) {
                            for (j = 0; j < m_aCntSquare[i]; j++) {
                                m_aaaSquare[i][j][0] -= x0;
                                m_aaaSquare[i][j][1] -= y0;
                            }
                        }
                    }
                    // w and h become the box size; for example, cells in columns 2 to 5 give w =
                    // 4. The later checks and the mirroring use this size.
                    w = x - x0 + 1;
                    h = y - y0 + 1;
                    m_wFinal = w;
                    m_hFinal = h;

                }
                // Counts pieces with a diagonal-only link: a cell whose diagonal neighbour in the
                // row below belongs to the same piece, while both cells between them belong to
                // other pieces. checkNoSingle is indexed by grid value minus one, so each piece
                // counts once.
                if (m_mode == 4) {
                    int sumNoSingle = 0;
                    int[] checkNoSingle = new int[20];
                    for (j = 0; j < (h - 1); j++) {
                        for (i = 0; i < w; i++) {
                            if (checkNoSingle[m_aaData[j][i] - 1] == 0) {
                                if ((i + 1 < w) && (m_aaData[j][i] == m_aaData[j + 1][i + 1]) &&
                                        (m_aaData[j][i] != m_aaData[j][i + 1]) && (m_aaData[j][i] != m_aaData[j + 1][i])) {
                                    sumNoSingle++;
                                    checkNoSingle[m_aaData[j][i] - 1] = 1;
                                }
                            }
                            if (checkNoSingle[m_aaData[j][i] - 1] == 0) {
                                if ((i - 1 >= 0) && (m_aaData[j][i] == m_aaData[j + 1][i - 1]) &&
                                        (m_aaData[j][i] != m_aaData[j][i - 1]) && (m_aaData[j][i] != m_aaData[j + 1][i])) {
                                    sumNoSingle++;
                                    checkNoSingle[m_aaData[j][i] - 1] = 1;
                                }
                            }
                        }
                    }
                    // At least w*h/15+1 such pieces are needed, for example 3 on 6 by 6.
                    if(sumNoSingle<w*h/15+1) {return false;}
                }
                // Mode 6 turns border cells into split cells. The neighbour of a random cell (x,
                // y) is handed to the piece of (x, y) in layer 0 and keeps its old piece in layer
                // 1. The target count is Rand((w+h)/2)+2+(w+h)/2, which is 8 to 13 on 6 by 6.
                if (m_mode == 6) {
                    int cnt3 = Rand(m_maxLenSquare / 2)+2+m_maxLenSquare/2;
                    int cntTry = 0;
                    for(j = 0;j<cnt3;j++) {
                        cntTry++;
                        // cntTry counts every attempt, repeats included, so at most w*h tries are
                        // made before the attempt is rejected.
                        if(cntTry>w*h){return false;}
                        x=Rand(w);
                        y=Rand(h);
                        // A source cell that is already split is not used; j-- repeats the same
                        // count.
                        if(m_aaaaData3[y][x][0][2]>-1){
                            j--;
                        }else{
                            nDir = 0;
                            // Candidates 0/4 (up), 1/5 (left), 2/6 (down) and 3/7 (right) each
                            // need the neighbour to belong to another piece and not be split yet.
                            // The two codes of a pair lead to different orientations, and each
                            // also tests the orientations of the cells beside that neighbour.
                            if((y-1>=0)&&(m_aaData[y-1][x]!=m_aaData[y][x])&&(m_aaaaData3[y-1][x][0][2]==-1)){
                                if(!(((x-1>=0)&&((m_aaData[y-1][x-1]==m_aaData[y-1][x])
                                        ||((m_aaaaData3[y-1][x-1][0][2]!=-1)&&(m_aaaaData3[y-1][x-1][0][2]<2))))
                                        ||((x+1<w)&&(m_aaaaData3[y-1][x+1][0][2]!=-1)&&(m_aaaaData3[y-1][x+1][0][2]<2)))){
                                    aDir[nDir] = 0;nDir++;
                                }
                                if(((x+1>=w)||((m_aaData[y-1][x+1]!=m_aaData[y-1][x])
                                        &&((m_aaaaData3[y-1][x+1][0][2]==-1)||(m_aaaaData3[y-1][x+1][0][2]<2))))
                                        &&((x-1<0)||(m_aaaaData3[y-1][x-1][0][2]==-1)||(m_aaaaData3[y-1][x-1][0][2]<2))){
                                    aDir[nDir] = 4;nDir++;
                                }
                            }
                            if((x-1>=0)&&(m_aaData[y][x-1]!=m_aaData[y][x])&&(m_aaaaData3[y][x-1][0][2]==-1)){
                                if(((y-1<0)||((m_aaData[y-1][x-1]!=m_aaData[y][x-1])
                                        &&((m_aaaaData3[y-1][x-1][0][2]==-1)||(m_aaaaData3[y-1][x-1][0][2]>=2))))
                                        &&((y+1>=h)||(m_aaaaData3[y+1][x-1][0][2]==-1)||(m_aaaaData3[y+1][x-1][0][2]>=2))){
                                    aDir[nDir] = 1;nDir++;
                                }
                                if(((y+1>=h)||((m_aaData[y+1][x-1]!=m_aaData[y][x-1])
                                        &&((m_aaaaData3[y+1][x-1][0][2]==-1)||(m_aaaaData3[y+1][x-1][0][2]<2))))
                                        &&((y-1<0)||(m_aaaaData3[y-1][x-1][0][2]==-1)||(m_aaaaData3[y-1][x-1][0][2]<2))){
                                    aDir[nDir] = 5;nDir++;
                                }
                            }
                            if((y+1<h)&&(m_aaData[y+1][x]!=m_aaData[y][x])&&(m_aaaaData3[y+1][x][0][2]==-1)){
                                if(((x-1<0)||((m_aaData[y+1][x-1]!=m_aaData[y+1][x])
                                        &&((m_aaaaData3[y+1][x-1][0][2]==-1)||(m_aaaaData3[y+1][x-1][0][2]<2))))
                                        &&((x+1>=w)||(m_aaaaData3[y+1][x+1][0][2]==-1)||(m_aaaaData3[y+1][x+1][0][2]<2))){
                                    aDir[nDir] = 2;nDir++;
                                }
                                if(((x+1>=w)||((m_aaData[y+1][x+1]!=m_aaData[y+1][x])
                                        &&((m_aaaaData3[y+1][x+1][0][2]==-1)||(m_aaaaData3[y+1][x+1][0][2]>=2))))
                                        &&((x-1<0)||(m_aaaaData3[y+1][x-1][0][2]==-1)||(m_aaaaData3[y+1][x-1][0][2]<2))){
                                    aDir[nDir] = 6;nDir++;
                                }
                            }
                            if((x+1<w)&&(m_aaData[y][x+1]!=m_aaData[y][x])&&(m_aaaaData3[y][x+1][0][2]==-1)){
                                if(((y-1<0)||((m_aaData[y-1][x+1]!=m_aaData[y][x+1])
                                        &&((m_aaaaData3[y-1][x+1][0][2]==-1)||(m_aaaaData3[y-1][x+1][0][2]<2))))
                                        &&((y+1>=h)||(m_aaaaData3[y+1][x+1][0][2]==-1)||(m_aaaaData3[y+1][x+1][0][2]<2))){
                                    aDir[nDir] = 3;nDir++;
                                }
                                if(((y+1>=h)||((m_aaData[y+1][x+1]!=m_aaData[y][x+1])
                                        &&((m_aaaaData3[y+1][x+1][0][2]==-1)||(m_aaaaData3[y+1][x+1][0][2]>=2))))
                                        &&((y-1<0)||(m_aaaaData3[y-1][x+1][0][2]==-1)||(m_aaaaData3[y-1][x+1][0][2]>=2))){
                                    aDir[nDir] = 7;nDir++;
                                }
                            }

                            // Without a candidate, the count is retried for the first two splits
                            // and otherwise with probability one half, so fewer splits than cnt3
                            // can result.
                            if(nDir==0){
                                if((j<2)||(Rand(2)==0)){j--;}
                            }else{
                                dir = aDir[Rand(nDir)];
                                // m is the piece of the source cell; after the move, m2 is the
                                // piece of the neighbour being split.
                                m = m_aaData[y][x]-1;
                                switch(dir){
                                    case 0:case 4:{y--;}break;
                                    case 1:case 5:{x--;}break;
                                    case 2:case 6:{y++;}break;
                                    case 3:case 7:{x++;}break;
                                    default:break;
                                }
                                m2 = m_aaData[y][x]-1;
                                // The old owner moves to layer 1 with its cell index unchanged,
                                // and layer 0 gets piece m with a new index after m's last cell.
                                m_aaaaData3[y][x][1][0] = m2+1;
                                m_aaaaData3[y][x][1][1] = m_aaaaData3[y][x][0][1];
                                m_aaaaData3[y][x][0][0] = m+1;
                                m_aaaaData3[y][x][0][1] = m_aCntSquare[m];
                                m_aCntSquare[m]++;

                                // The two layers always get complementary orientations, 0 with 1
                                // or 2 with 3. Codes 0 and 7 give 0/1, codes 1 and 6 give 1/0,
                                // codes 2 and 3 give 2/3, and codes 4 and 5 give 3/2.
                                switch(dir){
                                    case 0: {m_aaaaData3[y][x][0][2] = 0;
                                             m_aaaaData3[y][x][1][2] = 1;
                                    }break;
                                    case 1: {m_aaaaData3[y][x][0][2] = 1;
                                             m_aaaaData3[y][x][1][2] = 0;
                                    }break;
                                    case 2: {m_aaaaData3[y][x][0][2] = 2;
                                             m_aaaaData3[y][x][1][2] = 3;
                                    }break;
                                    case 3: {m_aaaaData3[y][x][0][2] = 2;
                                             m_aaaaData3[y][x][1][2] = 3;
                                    }break;
                                    case 4: {m_aaaaData3[y][x][0][2] = 3;
                                             m_aaaaData3[y][x][1][2] = 2;
                                    }break;
                                    case 5: {m_aaaaData3[y][x][0][2] = 3;
                                             m_aaaaData3[y][x][1][2] = 2;
                                    }break;
                                    case 6: {m_aaaaData3[y][x][0][2] = 1;
                                             m_aaaaData3[y][x][1][2] = 0;
                                    }break;
                                    case 7: {m_aaaaData3[y][x][0][2] = 0;
                                             m_aaaaData3[y][x][1][2] = 1;
                                    }break;
                                    default:break;
                                }
                                // The split cell is appended to m with its layer 0 orientation,
                                // and m2's existing entry for the same cell gets the layer 1
                                // orientation.
                                m_aaaSquare[m][m_aaaaData3[y][x][0][1]][0] = x;
                                m_aaaSquare[m][m_aaaaData3[y][x][0][1]][1] = y;
                                m_aaaSquare[m][m_aaaaData3[y][x][0][1]][2] = m_aaaaData3[y][x][0][2];
                                m_aaaSquare[m2][m_aaaaData3[y][x][1][1]][2] = m_aaaaData3[y][x][1][2];
                            }
                        }
                    }
                    if(!CheckBaseData(w,h)){return false;}
                    // Each split entry must touch an unsplit cell of its own piece on a side its
                    // orientation allows: 0 left or below, 1 above or right, 2 left or above, 3
                    // right or below. Otherwise the layout is rejected.
                    for(j = 0;j<m_cntSquare;j++){
                        for(i = 0;i<m_aCntSquare[j];i++){
                            if(m_aaaSquare[j][i][2]>=0){
                                x = m_aaaSquare[j][i][0];
                                y = m_aaaSquare[j][i][1];
                                if(((m_aaaSquare[j][i][2]==0)||(m_aaaSquare[j][i][2]==2))&&(x>0)&&(m_aaaaData3[y][x-1][0][0]-1==j)&&(m_aaaaData3[y][x-1][0][2]<0)){}
                                else if(((m_aaaSquare[j][i][2]==1)||(m_aaaSquare[j][i][2]==2))&&(y>0)&&(m_aaaaData3[y-1][x][0][0]-1==j)&&(m_aaaaData3[y-1][x][0][2]<0)){}
                                else if(((m_aaaSquare[j][i][2]==1)||(m_aaaSquare[j][i][2]==3))&&(x+1<w)&&(m_aaaaData3[y][x+1][0][0]-1==j)&&(m_aaaaData3[y][x+1][0][2]<0)){}
                                else if(((m_aaaSquare[j][i][2]==0)||(m_aaaSquare[j][i][2]==3))&&(y+1<h)&&(m_aaaaData3[y+1][x][0][0]-1==j)&&(m_aaaaData3[y+1][x][0][2]<0)){}
                                else{
                                    return false;
                                }
                            }
                        }
                    }
                    // Mode 6 ends here and skips the checks below; it has already run
                    // CheckBaseData.
                    break;
                }
                if(m_mode!=1){
                    // Mode 2 keeps at most 10 pieces here, so after it appends extra pieces later
                    // the total stays at most 11.
                    if(m_mode==2){
                        if(m_cntSquare>10){
                            return false;
                        }
                    }
                    if (!CheckBaseData(w, h)) {return false;}
                }
                else if(m_mode==1){ //mode == 1 - сложенный в прямоугольник пазл
                // CheckBaseData must run first, because it fills the widths and heights read
                // below. Pieces forming a 2 by 2 square or having a side of 4 are counted, and the
                // attempt fails if they make up half or more of the pieces, e.g. 2 of 5.
                if(!CheckBaseData(w,h)){return false;}
                int cnt_2x2 = 0;
                    for(j = 0;j<m_cntSquare;j++){
                        if((m_aaWHSquare[j][0]==2)&&(m_aaWHSquare[j][1]==2)) {
                            cnt_2x2++;
                        }
                        else if((m_aaWHSquare[j][0]==4)||(m_aaWHSquare[j][1]==4)) {
                            cnt_2x2++;
                        }
                    }
                    if(cnt_2x2>=m_cntSquare/2){
                        return false;
                    }
                }
                break;
            case 5:{
                //две цветные области: цепочки цвета 2 растут на поле цвета 1
                m_cntSquare = 0;
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        m_aaData[y][x] = 1;
                    }
                }
                // nPlaced counts colour-2 cells toward half the board, and nTry caps the passes at
                // w*h+5.
                int nPlaced = 0;
                int nTry = 0;
                int[][] aaGrow = new int[20][2];
                m_cntSquare = 0;
                // After five random picks, cells are visited in row order from this random offset.
                // For example, on 4 by 3 with x0 = 5, try 6 reads linear index 11, which is cell
                // (3, 2).
                x0 = Rand(w) + Rand(h) * w;
                while ((nPlaced < w * h / 2) && (nTry < w * h + 5)) {
                    nTry++;
                    if (nTry <= 5) {
                        x = Rand(w);
                        y = Rand(h);
                    } else {
                        x = (x0 + nTry) % w;
                        y = (x0 + nTry) / w % h;
                    }
                    // A chain may start on a cell that is not colour 2 and has no colour-2
                    // neighbour above, below, left or right. After the first w*h/15+1 chains, it
                    // must also touch colour 2 at a corner. CheckDataColorLink reads m_wFinal and
                    // m_hFinal, which GetData set to w and h.
                    if ((m_aaData[y][x] != 2) && (CheckDataColorLink(x, y) >= 0) && ((m_cntSquare < w * h / 15 + 1)
                            || ((y - 1 >= 0) && (x - 1 >= 0) && (m_aaData[y - 1][x - 1] == 2))
                            || ((y + 1 < h) && (x - 1 >= 0) && (m_aaData[y + 1][x - 1] == 2))
                            || ((y - 1 >= 0) && (x + 1 < w) && (m_aaData[y - 1][x + 1] == 2))
                            || ((y + 1 < h) && (x + 1 < w) && (m_aaData[y + 1][x + 1] == 2)))) {
                        // Length is 2 to w+h.
                        nSquareCnt = Rand(m_maxLenSquare - 1) + 2;
                        for (i = 0; i < nSquareCnt; i++) {
                            aaGrow[i][0] = -1;
                            aaGrow[i][1] = -1;
                        }
                        m_cntSquare++;
                        m_aaData[y][x] = 2;
                        aaGrow[0][0] = x;
                        aaGrow[0][1] = y;
                        nCnSqStart = 1;
                        // Growth needs the target to be colour 1 and the cell grown from to have
                        // no colour-2 orthogonal neighbour at that moment.
                        for (i = 1; i < nSquareCnt; i++) {
                            ii = Rand(nCnSqStart);
                            x = aaGrow[ii][0];
                            y = aaGrow[ii][1];
                            nDir = 0;
                            if ((y - 1 >= 0) && (m_aaData[y - 1][x] == 1) && (CheckDataColorLink(x, y) == 0)) {
                                aDir[nDir] = 0;
                                nDir++;
                            }
                            if ((y + 1 < h) && (m_aaData[y + 1][x] == 1) && (CheckDataColorLink(x, y) == 0)) {
                                aDir[nDir] = 1;
                                nDir++;
                            }
                            if ((x - 1 >= 0) && (m_aaData[y][x - 1] == 1) && (CheckDataColorLink(x, y) == 0)) {
                                aDir[nDir] = 2;
                                nDir++;
                            }
                            if ((x + 1 < w) && (m_aaData[y][x + 1] == 1) && (CheckDataColorLink(x, y) == 0)) {
                                aDir[nDir] = 3;
                                nDir++;
                            }
                            // A stuck step is repeated with probability one half and skipped
                            // otherwise.
                            if (nDir == 0) {
                                if (Rand(2) == 0) {
                                    i--;
                                }
                            } else {
                                dir = aDir[Rand(nDir)];
                                switch (dir) {
                                    case 0:
                                        y--;
                                        break;
                                    case 1:
                                        y++;
                                        break;
                                    case 2:
                                        x--;
                                        break;
                                    case 3:
                                        x++;
                                        break;
                                    default:
                                        break;
                                }
                                aaGrow[nCnSqStart][0] = x;
                                aaGrow[nCnSqStart][1] = y;
                                m_aaData[y][x] = 2;
                                nCnSqStart++;
                            }
                        }
                        nPlaced += nCnSqStart;
                    }
                }
                m_cntSquare = 0;
                //одиночные клетки, кроме первой, меняют цвет
                int nSingle = 0;
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        // A cell is isolated when every neighbour inside the board has the other
                        // colour. The first such cell keeps its colour; each later one flips,
                        // joining the region around it.
                        if (((y - 1 < 0) || (m_aaData[y - 1][x] != m_aaData[y][x]))
                                && ((y + 1 >= h) || (m_aaData[y + 1][x] != m_aaData[y][x]))
                                && ((x - 1 < 0) || (m_aaData[y][x - 1] != m_aaData[y][x]))
                                && ((x + 1 >= w) || (m_aaData[y][x + 1] != m_aaData[y][x]))) {
                            if (nSingle == 0) {
                                nSingle++;
                            } else {
                                m_aaData[y][x] = (m_aaData[y][x] == 1) ? 2 : 1;
                            }
                        }
                    }
                }
                //связные области одного цвета становятся фигурами
                int nAssigned = 0;
                while (nAssigned < w * h) {
                    for (y = 0; y < h; y++) {
                        for (x = 0; x < w; x++) {
                            // Cells already assigned are negative, so the first positive cell
                            // starts the next region.
                            if (m_aaData[y][x] > 0) {
                                nCnSqStart = 0;
                                int color = m_aaData[y][x];
                                m_cntSquare++;
                                // A 16th region rejects the attempt.
                                if (m_cntSquare >= 16) {
                                    return false;
                                }
                                // Colour 1 maps to 1 and colour 2 maps to 0.
                                m_aColorSquare[m_cntSquare - 1] = m_aaData[y][x] % 2;
                                m_aaData[y][x] = -m_cntSquare;
                                m_aaaSquare[m_cntSquare - 1][nCnSqStart][0] = x;
                                m_aaaSquare[m_cntSquare - 1][nCnSqStart][1] = y;
                                nCnSqStart++;
                                nAssigned++;
                                int nAdded;
                                // Flood fill by repeated full sweeps: a cell of the region's
                                // colour joins when an orthogonal neighbour already holds
                                // -m_cntSquare, and sweeping stops once a sweep adds nothing. A
                                // region larger than w+h cells, such as 9 cells on 4 by 4, rejects
                                // the attempt.
                                do {
                                    nAdded = 0;
                                    for (j = 0; j < h; j++) {
                                        for (i = 0; i < w; i++) {
                                            if (m_aaData[j][i] == color) {
                                                if (((j > 0) && (m_aaData[j - 1][i] == -m_cntSquare))
                                                        || ((i > 0) && (m_aaData[j][i - 1] == -m_cntSquare))
                                                        || ((j + 1 < h) && (m_aaData[j + 1][i] == -m_cntSquare))
                                                        || ((i + 1 < w) && (m_aaData[j][i + 1] == -m_cntSquare))) {
                                                    m_aaData[j][i] = -m_cntSquare;
                                                    m_aaaSquare[m_cntSquare - 1][nCnSqStart][0] = i;
                                                    m_aaaSquare[m_cntSquare - 1][nCnSqStart][1] = j;
                                                    nCnSqStart++;
                                                    nAdded++;
                                                    nAssigned++;
                                                }
                                                if (nCnSqStart > m_maxLenSquare) {
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                } while (nAdded != 0);
                                m_aCntSquare[m_cntSquare - 1] = nCnSqStart;
                                y = h; //выходим из обоих циклов и ищем снова с начала
                                break;
                            }
                        }
                    }
                }
                // Negating turns the region marks into piece numbers 1, 2, ..., as in the other
                // modes.
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        m_aaData[y][x] = -m_aaData[y][x];
                    }
                }
            }break;
            // Mode 7 works on a diamond inside the square board. Each diamond cell has two halves,
            // one per layer of m_aaaaData3, with orientations in [0][2] and [1][2].
            case 7:{
                // Cells whose distance from a corner (i+j and its mirrored forms) is below min7
                // are outside and get -1. On 7 by 7, min7 = 2, so (0, 0) is outside while (2, 0)
                // lies on the upper-left edge and gets 4. On odd widths the top-right and
                // bottom-left corners use min7 + 1.
                int min7 = w/2-1;
                for(j = 0; j<h;j++) {
                    for (i = 0; i < w; i++) {
                        if((i+j<min7)||(w-i-1+(h-j-1)<min7)||(w-i-1+j<min7+w%2)||(h-j-1+i<min7+w%2)){m_aaData[j][i] = -1;}
                        else {
                            if(i+j==min7){m_aaData[j][i] = 4;}
                            else if(w-i-1+(h-j-1)==min7){m_aaData[j][i] = 3;}
                            else if(w-i-1+j==min7+w%2){m_aaData[j][i] = 1;}
                            else if(h-j-1+i==min7+w%2){m_aaData[j][i] = 2;}
                            else {m_aaData[j][i] = 0;}

                            // Edge cells take their value minus one as orientation and use only
                            // layer 0. Inside cells take a random orientation in layer 0 and its
                            // complement in layer 1, pairing 0 with 1 and 2 with 3; for example, 2
                            // gives 5 - 2 = 3.
                            if(m_aaData[j][i]>0){m_aaaaData3[j][i][0][2] = m_aaData[j][i]-1;} else{m_aaaaData3[j][i][0][2] = Rand(4);
                            m_aaaaData3[j][i][1][2] = ((m_aaaaData3[j][i][0][2]<=1)?(1-m_aaaaData3[j][i][0][2]):(5-m_aaaaData3[j][i][0][2]));}
                        }
                    }
                }
                // The scan visits layer 0 and then layer 1 of each cell in row order, stopping at
                // a half that is inside the diamond, unowned and has an orientation; m4 is that
                // half's layer.
                m4 = -1;
                while (m_cntSquare < 13) {
                    do{m4++;
                        if(m4>1){m4=0;x0++;}
                        if(x0>=w){x0=0;y0++;}
                    }while ((y0<h)&&((m_aaData[y0][x0] < 0)||(m_aaaaData3[y0][x0][m4][0]>=0)||(m_aaaaData3[y0][x0][m4][2] < 0)));
                    // Scan done. The attempt is rejected if there are fewer than four pieces and
                    // w*h divided by their count exceeds 5, or if any half with an orientation has
                    // no owner. Otherwise the labelled break moves on to mirroring.
                    if(y0>=h){
                        if((m_cntSquare<4) && (w*h/m_cntSquare>5)){return false;}
                        for(j = 0;j<h;j++){
                            for(i = 0;i<w;i++){
                                if((m_aaaaData3[j][i][0][2]>=0)&&(m_aaaaData3[j][i][0][0]<0)){return false;}
                                if((m_aaaaData3[j][i][1][2]>=0)&&(m_aaaaData3[j][i][1][0]<0)){return false;}
                            }
                        }
                        break modeSwitch;}
                    // Length is Rand(w+h-2-w/4) + w/2 + w/4 + 1, limited to 2 through w*3/2. On 8
                    // by 8 that is 7 to 18, capped at 12.
                    nSquareCnt = Rand(m_maxLenSquare-2 - w/4) + w/2 + w/4 + 1;
                    if(nSquareCnt>w*3/2){nSquareCnt=w*3/2;}
                    if(nSquareCnt<2){nSquareCnt=2;}
                    x = x0; y = y0;
                    m_aColorSquare[m_cntSquare] = m_cntSquare;
                    m_aaaaData3[y][x][m4][0] = m_cntSquare+1;
                    m_aaaaData3[y][x][m4][1] = 0;
                    m_aaaSquare[m_cntSquare][0][0] = x;
                    m_aaaSquare[m_cntSquare][0][1] = y;
                    m_aaaSquare[m_cntSquare][0][2] = m_aaaaData3[y][x][m4][2];
                    nCnSqStart = 1;
                    for(i = 1;i<nSquareCnt;i++){
                        nDir = 0;
                        ii = Rand(nCnSqStart);
                        x = m_aaaSquare[m_cntSquare][ii][0];
                        y = m_aaaSquare[m_cntSquare][ii][1];

                        // m6 is the layer the source entry occupies, found by matching its stored
                        // orientation against layer 0's; the two layers of an inside cell always
                        // differ.
                        if((m_aaaSquare[m_cntSquare][ii][2]==m_aaaaData3[y][x][0][2])){m6 = 0;}
                        else{m6 = 1;}
                        // Code 0 moves into the other half of the same cell when that half is free
                        // and has an orientation.
                        if((m_aaaaData3[y][x][1-m6][0]<0)&&(m_aaaaData3[y][x][1-m6][2]>=0)) {
                            aDir[nDir] = 0;
                            nDir++;
                        }
                        //0 - другой слой той же клетки; 1,2 - вверх; 3,4 - влево; 5,6 - вниз; 7,8 - вправо (слой 0 или 1)
                        if((y-1>=0)&&(m_aaaaData3[y-1][x][0][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==1)||(m_aaaSquare[m_cntSquare][ii][2]==2))){
                            if((m_aaaaData3[y-1][x][0][2]==0)||(m_aaaaData3[y-1][x][0][2]==3)){
                                aDir[nDir] = 1;
                                nDir++;
                            }
                        }
                        if((y-1>=0)&&(m_aaaaData3[y-1][x][1][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==1)||(m_aaaSquare[m_cntSquare][ii][2]==2))){
                            if((m_aaaaData3[y-1][x][1][2]==0)||(m_aaaaData3[y-1][x][1][2]==3)){
                                aDir[nDir] = 2;
                                nDir++;
                            }
                        }
                        if((x-1>=0)&&(m_aaaaData3[y][x-1][0][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==0)||(m_aaaSquare[m_cntSquare][ii][2]==2))){
                            if((m_aaaaData3[y][x-1][0][2]==1)||(m_aaaaData3[y][x-1][0][2]==3)){
                                aDir[nDir] = 3;
                                nDir++;
                            }
                        }
                        if((x-1>=0)&&(m_aaaaData3[y][x-1][1][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==0)||(m_aaaSquare[m_cntSquare][ii][2]==2))){
                            if((m_aaaaData3[y][x-1][1][2]==1)||(m_aaaaData3[y][x-1][1][2]==3)){
                                aDir[nDir] = 4;
                                nDir++;
                            }
                        }
                        if((y+1<h)&&(m_aaaaData3[y+1][x][0][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==0)||(m_aaaSquare[m_cntSquare][ii][2]==3))){
                            if((m_aaaaData3[y+1][x][0][2]==1)||(m_aaaaData3[y+1][x][0][2]==2)){
                                aDir[nDir] = 5;
                                nDir++;
                            }
                        }
                        if((y+1<h)&&(m_aaaaData3[y+1][x][1][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==0)||(m_aaaSquare[m_cntSquare][ii][2]==3))){
                            if((m_aaaaData3[y+1][x][1][2]==1)||(m_aaaaData3[y+1][x][1][2]==2)){
                                aDir[nDir] = 6;
                                nDir++;
                            }
                        }
                        if((x+1<w)&&(m_aaaaData3[y][x+1][0][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==1)||(m_aaaSquare[m_cntSquare][ii][2]==3))){
                            if((m_aaaaData3[y][x+1][0][2]==0)||(m_aaaaData3[y][x+1][0][2]==2)){
                                aDir[nDir] = 7;
                                nDir++;
                            }
                        }
                        if((x+1<w)&&(m_aaaaData3[y][x+1][1][0]<0)&&((m_aaaSquare[m_cntSquare][ii][2]==1)||(m_aaaSquare[m_cntSquare][ii][2]==3))){
                            if((m_aaaaData3[y][x+1][1][2]==0)||(m_aaaaData3[y][x+1][1][2]==2)){
                                aDir[nDir] = 8;
                                nDir++;
                            }
                        }


                        // A stuck step is repeated with probability one half.
                        if(nDir==0){
                            if(Rand(2)==0) {
                                i--;
                            }
                        }
                        else {
                                dir = aDir[Rand(nDir)];
                                switch (dir) {
                                    case 1:
                                        y--;
                                        m6 = 0;
                                        break;
                                    case 2:
                                        y--;
                                        m6 = 1;
                                        break;
                                    case 3:
                                        x--;
                                        m6 = 0;
                                        break;
                                    case 4:
                                        x--;
                                        m6 = 1;
                                        break;
                                    case 5:
                                        y++;
                                        m6 = 0;
                                        break;
                                    case 6:
                                        y++;
                                        m6 = 1;
                                        break;
                                    case 7:
                                        x++;
                                        m6 = 0;
                                        break;
                                    case 8:
                                        x++;
                                        m6 = 1;
                                        break;
                                    // Code 0 stays in the same cell and switches to its other
                                    // layer.
                                    default:
                                        m6 = 1 - m6;
                                        break;
                                }
                                m_aaaSquare[m_cntSquare][nCnSqStart][0] = x;
                                m_aaaSquare[m_cntSquare][nCnSqStart][1] = y;
                                // The entry stores the orientation of the half it took; the
                                // following steps and the mirroring read it.
                                m_aaaSquare[m_cntSquare][nCnSqStart][2] = m_aaaaData3[y][x][m6][2];
                                m_aaaaData3[y][x][m6][0] = m_cntSquare + 1;
                                m_aaaaData3[y][x][m6][1] = nCnSqStart;
                                nCnSqStart++;
                        }
                    }
                    // A piece with a single half is merged at random into a piece owning the other
                    // half of its cell (inside cells only) or a facing half next door. With no
                    // candidate, it is left in place and not counted.
                    if (nCnSqStart==1){
                        x = m_aaaSquare[m_cntSquare][0][0];
                        y = m_aaaSquare[m_cntSquare][0][1];
                        // Here m6 holds the lone half's orientation, not a layer index.
                        m6 = m_aaaSquare[m_cntSquare][0][2];
                        nDir = 0;
                        if ((m_aaData[y][x]==0)&&(m_aaaaData3[y][x][1-m4][0]>0)) {
                            aDir[nDir] = m_aaaaData3[y][x][1-m4][0];
                            nDir++;
                        }
                        if((y-1>=0)&&((m6==1)||(m6==2))&&(m_aaaaData3[y-1][x][0][0]>0)&&((m_aaaaData3[y-1][x][0][2]==0)||(m_aaaaData3[y-1][x][0][2]==3))){
                            aDir[nDir] = m_aaaaData3[y-1][x][0][0];
                            nDir++;
                        }
                        if((y-1>=0)&&((m6==1)||(m6==2))&&(m_aaaaData3[y-1][x][1][0]>0)&&((m_aaaaData3[y-1][x][1][2]==0)||(m_aaaaData3[y-1][x][1][2]==3))){
                            aDir[nDir] = m_aaaaData3[y-1][x][1][0];
                            nDir++;
                        }
                        if((x-1>=0)&&((m6==0)||(m6==2))&&(m_aaaaData3[y][x-1][0][0]>0)&&((m_aaaaData3[y][x-1][0][2]==1)||(m_aaaaData3[y][x-1][0][2]==3))){
                            aDir[nDir] = m_aaaaData3[y][x-1][0][0];
                            nDir++;
                        }
                        if((x-1>=0)&&((m6==0)||(m6==2))&&(m_aaaaData3[y][x-1][1][0]>0)&&((m_aaaaData3[y][x-1][1][2]==1)||(m_aaaaData3[y][x-1][1][2]==3))){
                            aDir[nDir] = m_aaaaData3[y][x-1][1][0];
                            nDir++;
                        }
                        if((y+1<h)&&((m6==0)||(m6==3))&&(m_aaaaData3[y+1][x][0][0]>0)&&((m_aaaaData3[y+1][x][0][2]==1)||(m_aaaaData3[y+1][x][0][2]==2))){
                            aDir[nDir] = m_aaaaData3[y+1][x][0][0];
                            nDir++;
                        }
                        if((y+1<h)&&((m6==0)||(m6==3))&&(m_aaaaData3[y+1][x][1][0]>0)&&((m_aaaaData3[y+1][x][1][2]==1)||(m_aaaaData3[y+1][x][1][2]==2))){
                            aDir[nDir] = m_aaaaData3[y+1][x][1][0];
                            nDir++;
                        }
                        if((x+1<w)&&((m6==1)||(m6==3))&&(m_aaaaData3[y][x+1][0][0]>0)&&((m_aaaaData3[y][x+1][0][2]==0)||(m_aaaaData3[y][x+1][0][2]==2))){
                            aDir[nDir] = m_aaaaData3[y][x+1][0][0];
                            nDir++;
                        }
                        if((x+1<w)&&((m6==1)||(m6==3))&&(m_aaaaData3[y][x+1][1][0]>0)&&((m_aaaaData3[y][x+1][1][2]==0)||(m_aaaaData3[y][x+1][1][2]==2))){
                            aDir[nDir] = m_aaaaData3[y][x+1][1][0];
                            nDir++;
                        }
                        if(nDir>0){m = aDir[Rand(nDir)]-1;
                            m_aaaSquare[m][m_aCntSquare[m]][0] = x;
                            m_aaaSquare[m][m_aCntSquare[m]][1] = y;
                            m_aaaSquare[m][m_aCntSquare[m]][2] = m6;
                            m_aaaaData3[y][x][m4][0] = m+1;
                            m_aaaaData3[y][x][m4][1] = m_aCntSquare[m];
                            m_aCntSquare[m]++;
                            // The lone entry is cleared so the next piece can reuse this slot.
                            m_aaaSquare[m_cntSquare][0][0]=-1;m_aaaSquare[m_cntSquare][0][1]=-1;m_aaaSquare[m_cntSquare][0][2]=-1;}
                    }
                    else{
                        m_aCntSquare[m_cntSquare] = nCnSqStart;
                        m_cntSquare++;
                    }
                }
                // Reaching 13 pieces before the scan covers the board rejects the attempt.
                return false;
            }
        }
        // cnt picks the mirroring: 0 none, 1 left-right, 2 top-bottom, 3 both.
        cnt = Rand(4);
        // On an odd width, mode 7 is either mirrored left-right or not at all. The grid is
        // mirrored as well, with edge codes 1 and 4 swapped and 2 and 3 swapped.
        if((m_mode==7)&&(w%2==1)){
            cnt = Rand(2);
            if(cnt==1){
                // A copy is needed because mirroring in place would read cells that were already
                // overwritten.
                int[][] aaDataExt = new int [h][w];
                for(y = 0;y<h;y++){
                    for(x = 0;x<w;x++){
                        aaDataExt[y][x] = m_aaData[y][x];
                    }
                }
                for(y = 0;y<h;y++){
                    for(x = 0;x<w;x++){
                        switch(aaDataExt[y][(w-x-1)]){
                            case 1:{m_aaData[y][x] = 4;}break;
                            case 2:{m_aaData[y][x] = 3;}break;
                            case 3:{m_aaData[y][x] = 2;}break;
                            case 4:{m_aaData[y][x] = 1;}break;
                            default:{m_aaData[y][x] = aaDataExt[y][(w-x-1)];}break;
                        }
                    }
                }
            }
        }
        switch(cnt){
            case 0:{
            }break;
            // Left-right mirroring swaps orientation 0 with 3 and 1 with 2, matching the open
            // sides: left and down becomes right and down. An orientation of -1 is left as it is.
            case 1:{for(j = 0;j<m_cntSquare;j++){
                for(i = 0;i<m_aCntSquare[j];i++){
                    m_aaaSquare[j][i][0] = (w-m_aaaSquare[j][i][0])-1;
                    switch(m_aaaSquare[j][i][2]){
                        case 0:{m_aaaSquare[j][i][2] = 3;}break;
                        case 1:{m_aaaSquare[j][i][2] = 2;}break;
                        case 2:{m_aaaSquare[j][i][2] = 1;}break;
                        case 3:{m_aaaSquare[j][i][2] = 0;}break;
                    }
                }
            }}break;
            // Top-bottom mirroring swaps 0 with 2 and 1 with 3; for example, left and down becomes
            // left and up.
            case 2:{
                for(j = 0;j<m_cntSquare;j++){
                    for(i = 0;i<m_aCntSquare[j];i++){
                        m_aaaSquare[j][i][1] = (h-m_aaaSquare[j][i][1])-1;
                        switch(m_aaaSquare[j][i][2]){
                            case 0:{m_aaaSquare[j][i][2] = 2;}break;
                            case 1:{m_aaaSquare[j][i][2] = 3;}break;
                            case 2:{m_aaaSquare[j][i][2] = 0;}break;
                            case 3:{m_aaaSquare[j][i][2] = 1;}break;
                        }
                    }
                }
            }break;
            // Mirroring both ways swaps 0 with 1 and 2 with 3; for example, left and down becomes
            // right and up.
            case 3:{
                for(j = 0;j<m_cntSquare;j++){
                    for(i = 0;i<m_aCntSquare[j];i++){
                        m_aaaSquare[j][i][0] = (w-m_aaaSquare[j][i][0])-1;
                        m_aaaSquare[j][i][1] = (h-m_aaaSquare[j][i][1])-1;
                        switch(m_aaaSquare[j][i][2]){
                            case 0:{m_aaaSquare[j][i][2] = 1;}break;
                            case 1:{m_aaaSquare[j][i][2] = 0;}break;
                            case 2:{m_aaaSquare[j][i][2] = 3;}break;
                            case 3:{m_aaaSquare[j][i][2] = 2;}break;
                        }
                    }
                }
            }break;
        }
        // Only modes 1 and 3 mirror the grid to match the cell lists; mode 3 also rebuilds it from
        // the lists at the end.
        if((cnt!=0)&&((m_mode==3)||(m_mode==1))) {
            int[][] aaDataExt = new int [h][w];
            for(y = 0;y<h;y++){
                for(x = 0;x<w;x++){
                    aaDataExt[y][x] = m_aaData[y][x];
                }
            }
            switch (cnt) {
                case 1: {for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        m_aaData[y][x] = aaDataExt[y][(w-x-1)];
                    }
                }}
                break;
                case 2: {for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        m_aaData[y][x] = aaDataExt[(h-y-1)][x];
                    }
                }}
                break;
                case 3: {for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        m_aaData[y][x] = aaDataExt[(h-y-1)][(w-x-1)];
                    }
                }}
                break;
            }
        }
        // Stores the piece count before mode 2 appends its extra pieces.
        m_cntSquare0 = m_cntSquare;
        if(m_mode==2){
            // Mode 2 appends 1 to cnt/3 pieces; it appends just 1 when fewer than 3 pieces exist
            // or when the total would pass 11. Each extra piece is a self-avoiding path of m =
            // w*h/cnt cells built from (0, 0) and is not placed in the grid. For example, 6 pieces
            // on 4 by 5 get 1 or 2 extra pieces of 3 cells.
            if(m_cntSquare<3){index = 1;}else{index = Rand(m_cntSquare/3)+1;}
        if((m_cntSquare+index)>11){index = 1;}
        m = w*h/m_cntSquare;

        // Below two cells per piece, the attempt is rejected.
        if(m<2){return false;}
        for(j = m_cntSquare;j<(m_cntSquare+index);j++){
            p = 0;
            m_aaaSquare[j][p][0] = 0;
            m_aaaSquare[j][p][1] = 0;
            x0=0;y0=0;
            p += 1;
            dirPrev = -1;
            // Each run takes a direction different from the previous one and a length of at most
            // m-p, clamped to w and h, so p never passes m. A run stops early at a cell already on
            // the path.
            do{dir = Rand(4);
                if(dir!=dirPrev){
                    dirPrev = dir;
                    nSquareCnt = Rand(m-p+1);
                    if(nSquareCnt<0){nSquareCnt=1;}
                    if(nSquareCnt>w){nSquareCnt=w;}
                    if(nSquareCnt>h){nSquareCnt=h;}
                    switch(dir) {
                        case 0: {//over point
                            for (i = 0; i < nSquareCnt; i++) {
                                // Looks for a path cell already sitting directly above the last
                                // cell; finding one ends the run.
                                for (k = 0; k < p; k++) {
                                    if (((m_aaaSquare[j][k][0] == m_aaaSquare[j][p - 1][0]) &&
                                            (m_aaaSquare[j][k][1] == m_aaaSquare[j][p - 1][1] - 1))) {
                                        break;
                                    }
                                }
                                if (k < p) {
                                    break;
                                }
                                m_aaaSquare[j][p][0] = m_aaaSquare[j][p - 1][0];
                                m_aaaSquare[j][p][1] = m_aaaSquare[j][p - 1][1] - 1;
                                p++;
                                // Only moves up and left can go below 0, so only they update the
                                // minimum used for the shift.
                                if (y0 > m_aaaSquare[j][p - 1][1]) {
                                    y0 = m_aaaSquare[j][p - 1][1];
                                } //сдвигаем в начало
                            }
                        }
                        break;
                        case 1: {//left point
                            for (i = 0; i < nSquareCnt; i++) {
                                for (k = 0; k < p; k++) {
                                    if (((m_aaaSquare[j][k][0] == m_aaaSquare[j][p - 1][0] - 1) &&
                                            (m_aaaSquare[j][k][1] == m_aaaSquare[j][p - 1][1]))) {
                                        break;
                                    }
                                }
                                if (k < p) {
                                    break;
                                }
                                m_aaaSquare[j][p][0] = m_aaaSquare[j][p - 1][0] - 1;
                                m_aaaSquare[j][p][1] = m_aaaSquare[j][p - 1][1];
                                p++;
                                if (x0 > m_aaaSquare[j][p - 1][0]) {
                                    x0 = m_aaaSquare[j][p - 1][0];
                                } //сдвигаем в начало
                            }
                        }
                        break;
                        case 2: {//below point
                            for (i = 0; i < nSquareCnt; i++) {
                                for (k = 0; k < p; k++) {
                                    if (((m_aaaSquare[j][k][0] == m_aaaSquare[j][p - 1][0]) &&
                                            (m_aaaSquare[j][k][1] == m_aaaSquare[j][p - 1][1] + 1))) {
                                        break;
                                    }
                                }
                                if (k < p) {
                                    break;
                                }
                                m_aaaSquare[j][p][0] = m_aaaSquare[j][p - 1][0];
                                m_aaaSquare[j][p][1] = m_aaaSquare[j][p - 1][1] + 1;
                                p++;
                            }
                        }
                        break;
                        case 3: {//right point
                            for (i = 0; i < nSquareCnt; i++) {
                                for (k = 0; k < p; k++) {
                                    if (((m_aaaSquare[j][k][0] == m_aaaSquare[j][p - 1][0] + 1) &&
                                            (m_aaaSquare[j][k][1] == m_aaaSquare[j][p - 1][1]))) {
                                        break;
                                    }
                                }
                                if (k < p) {
                                    break;
                                }
                                m_aaaSquare[j][p][0] = m_aaaSquare[j][p - 1][0] + 1;
                                m_aaaSquare[j][p][1] = m_aaaSquare[j][p - 1][1];
                                p++;
                            }
                        }
                        break;
                    }
                    if(p>=m){
                        break;
                    }
                }
            }while(true);
            m_aCntSquare[j] = p;
            // Shifts the path so its smallest x and y become 0; for example, (0,0), (-1,0),
            // (-1,-1) become (1,1), (0,1), (0,0).
            for(i = 0;i<p;i++){
                m_aaaSquare[j][i][0] -= x0;
                m_aaaSquare[j][i][1] -= y0;
            }
        }
        m_cntSquare += index;
      }
        // Modes 1 and 3 always enter this block. Other modes need more than w*h/15+1 pieces, for
        // example 4 or more on 6 by 6, or the attempt fails.
        if((m_mode==3)||(m_mode==1)||(m_cntSquare>w*h/15+1)) {
            for(cnt = 0;cnt<m_cntSquare;cnt++) {
                minX = m_aaaSquare[cnt][0][0];
                minY = m_aaaSquare[cnt][0][1];
                maxX = m_aaaSquare[cnt][0][0];
                maxY = m_aaaSquare[cnt][0][1];
                for (j = 1; j < m_aCntSquare[cnt]; j++) {
                    if (minX > m_aaaSquare[cnt][j][0]) {minX = m_aaaSquare[cnt][j][0];}
                    if (minY > m_aaaSquare[cnt][j][1]) {minY = m_aaaSquare[cnt][j][1];}
                    if (maxX < m_aaaSquare[cnt][j][0]) {maxX = m_aaaSquare[cnt][j][0];}
                    if (maxY < m_aaaSquare[cnt][j][1]) {maxY = m_aaaSquare[cnt][j][1];}
                }
                // Records each piece's box size and offset. A piece whose width exceeds w or h
                // rejects the attempt.
                m_aaWHSquare[cnt][0] = maxX - minX + 1; //размер по X
                m_aaWHSquare[cnt][1] = maxY - minY + 1; //размер по Y
                m_aaWHSquare[cnt][2] = minX;
                m_aaWHSquare[cnt][3] = minY;
                    if ((m_aaWHSquare[cnt][0] > w) || (m_aaWHSquare[cnt][0] > h)) {
                    return false;
                }
            }
            // Mode 3 rebuilds the grid from the final cell lists, so it agrees with both the shift
            // and the mirroring.
            if (m_mode == 3) {
                for (j = 0; j < 20; j++) {
                    for (i = 0; i < 20; i++) {
                        m_aaData[j][i] = 0;
                    }
                }
                for (i = 0; i < m_cntSquare; i++) {
                    for (j = 0; j < m_aCntSquare[i]; j++) {
                        m_aaData[m_aaaSquare[i][j][1]][m_aaaSquare[i][j][0]] = i + 1;
                    }
                }
            }
            return true;
        }
        else{return false;}
    }
    /**
     * Returns 0 when no orthogonal neighbour of (x, y) has colour 2. Otherwise it returns -1 for
     * above, -2 for below, -3 for left or -4 for right, checked in that order. The bounds come
     * from m_wFinal and m_hFinal, not from parameters.
     */
    public int CheckDataColorLink(int x, int y){
        int type = 0;
        if((y-1>=0)&&(m_aaData[y-1][x]==2)){
            type = -1;
        }
        else{
            if((y+1<m_hFinal)&&(m_aaData[y+1][x]==2)){
                type = -2;
            }
            else{
                if((x-1>=0)&&(m_aaData[y][x-1]==2)){
                    type = -3;
                }else{
                    if((x+1<m_wFinal)&&(m_aaData[y][x+1]==2)){
                        type = -4;
                    }
                }
            }
        }
        return type;
    }
    /**
     * Checks piece sizes and shapes, writing each piece's width and height into m_aaWHSquare along
     * the way, and returns false at the first rule broken.
     */
    public boolean CheckBaseData(int w,int h){
        int i,j,k; //h - по вертикали - y, w - по горизонтали - x
        int minX, minY, maxX, maxY;
        boolean result_b = false;
        // A piece may hold at most half the board, or half plus one on boards of 9 cells or fewer;
        // 3 by 3 allows 5 cells, and 4 by 4 allows 8.
        for(j = 0;j<m_cntSquare;j++){if((w*h>9) && (m_aCntSquare[j]> w * h / 2) || ((w * h <= 9) && (m_aCntSquare[j] > w * h / 2 + 1))){return false;}
            minX = m_aaaSquare[j][0][0];minY = m_aaaSquare[j][0][1];
            maxX = m_aaaSquare[j][0][0];maxY = m_aaaSquare[j][0][1];
            for(i = 1;i<m_aCntSquare[j];i++){
                if(minX > m_aaaSquare[j][i][0]){
                    minX = m_aaaSquare[j][i][0];
                }
                if(minY > m_aaaSquare[j][i][1]){
                    minY = m_aaaSquare[j][i][1];
                }
                if(maxX < m_aaaSquare[j][i][0]){
                    maxX = m_aaaSquare[j][i][0];
                }
                if(maxY < m_aaaSquare[j][i][1]){
                    maxY = m_aaaSquare[j][i][1];
                }
            }
            // Rejected shapes are a solid rectangle covering at least half the board, a
            // one-cell-wide column of full height, a one-cell-high row of full width, and, on
            // boards above 9 cells, a box as large as the board.
            m_aaWHSquare[j][0] = maxX-minX+1;m_aaWHSquare[j][1] = maxY-minY+1;
            if((((m_aaWHSquare[j][0]*m_aaWHSquare[j][1]==m_aCntSquare[j]) && (m_aaWHSquare[j][0]*m_aaWHSquare[j][1]>=w*h/2)) ||
                    (m_aaWHSquare[j][0]==1) && (m_aaWHSquare[j][1]==h)) ||
                    ((m_aaWHSquare[j][1]==1) && (m_aaWHSquare[j][0]==w)) ||
                    ((m_aaWHSquare[j][0]==w) && (m_aaWHSquare[j][1]==h) && (w*h>9)) ||
                    ((m_aaWHSquare[j][0]==w) && (m_aaWHSquare[j][1]==h) && (w*h>9))){return false;}
        }
        if((m_mode != 1)||(m_cntSquare==2)){ //одинаковые по форме фигуры не допускаются
            int ii;
            // This runs in every mode except mode 1, where it runs only for exactly two pieces.
            // Pieces with equal cell counts and box sizes are compared through offsets from each
            // piece's first listed cell. If every offset of i also occurs in j, the two are
            // treated as the same shape and the attempt fails.
            for (i = 0; i < m_cntSquare-1; i++) {
                for (j = i + 1; j < m_cntSquare; j++) {
                    if (m_aCntSquare[i] == m_aCntSquare[j]) {
                        if ((m_aaWHSquare[i][0]==m_aaWHSquare[j][0]) && (m_aaWHSquare[i][1]==m_aaWHSquare[j][1])) {
                            for (k = 0; k < m_aCntSquare[i]; k++) {
                                for (ii = 0; ii < m_aCntSquare[j]; ii++) {
                                    if (((m_aaaSquare[i][k][0] - m_aaaSquare[i][0][0] == m_aaaSquare[j][ii][0] - m_aaaSquare[j][0][0]) &&
                                            (m_aaaSquare[i][k][1] - m_aaaSquare[i][0][1] == m_aaaSquare[j][ii][1] - m_aaaSquare[j][0][1]))) {
                                        break;
                                    }
                                }
                                if (ii >= m_aCntSquare[j]) {
                                    // k = 100 marks a cell of i with no match in j, so the pair
                                    // counts as different.
                                    k = 100;
                                    break;
                                }
                            }
                            if (k != 100) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        result_b = true;
        return result_b;
    }
}
