/*
 * Builds a swap-and-match puzzle on a grid of MX columns by MY rows, where row 0 is the floor and
 * -1 marks an empty cell. Every random choice comes from a seeded generator built on two shuffled
 * 256-entry tables, so the same seed and CGV settings reproduce the same level. GetData places
 * pieces with AddW, AddH and AddF, breaks them apart with a few logged swaps, maps piece ids to
 * seven colors, and replays the logged swaps newest first through CheckRun to confirm they empty
 * the board. CheckRun clears lines of three and applies gravity, and CheckFinish counts the cells
 * left. The finished puzzle is left in aaData.
 */
package com.BraveTor;

public class CGameData013
{
    /**
     * Board snapshot after each completed step of the second generator, indexed by step; aSetSave
     * and aIdxSave hold the matching running set count and next piece id, so a failed step can
     * roll back to them.
     */
    int[][][] aaDataSave;
    int[] aSetSave;
    /**
     * One row per swap holding x0, y0, x, y; there are five rows, so cntMove must not exceed 5.
     */
    int[][] aaLogMove;
    int[] aIdxSave;
    /**
     * aaData0 keeps the last accepted board so retries can restart from it; aaData2 keeps the
     * decorated board while its solution is being tested.
     */
    int[][] aaData0;
    int[][] aaData2;

    int m_nSeed;
    /**
     * Index of the last table entry handed out; -1 means the next Rand reads entry 0.
     */
    int idx256 = -1;
    /**
     * Both tables start as a rotation of 0..255 and are only ever swapped, so they stay
     * permutations; ar256 gives the low byte of a draw and ar256_10 the high byte.
     */
    int[] ar256 = new int[256];
    int[] ar256_10 = new int[256];

    public void SetRandSeed(int nSeed) { _SetRandSeed(nSeed, true); }
    /**
     * With b true both tables are rebuilt from nSeed; with b false the current tables are kept and
     * m_nSeed advances by one. In both cases the tables are then reshuffled and reading restarts
     * at entry 0.
     */
    public void _SetRandSeed(int nSeed, boolean b)
    {
        if(b)
        {
            // Example with gameSelect 0 and seed 5: ar256[0] is 5 and ar256[251] is 0.
            nSeed = Math.abs(nSeed);
            if(CGV.gameSelect == 0)
            {
                for(int i=0; i<256; ++i)
                {
                    ar256[i] = (i + nSeed) % 256 ;
                    ar256_10[i] = (i + nSeed) % 256;
                }
            }
            else
            {
                // Other modes mix in the level. Example with levelSelect 2 and seed 5: the seed
                // becomes 2951, and entry 0 is (256 + 2951) % 256 = 135.
                nSeed += CGV.levelSelect * 1473;
                for(int i=0; i<256; ++i)
                {
                    ar256[i] = (256 - i + nSeed) % 256 ;
                    ar256_10[i] = (256 - i + nSeed) % 256;
                }
            }
        }
        m_nSeed = b? Math.abs(nSeed): m_nSeed + 1;

        // Keeps the seed below 2^23.
        m_nSeed %= 8388608;
        int r = 0;
        for(int i=0; i<256; ++i)
        {
            // Entry i is swapped with position r, which depends on the previous r, the entry and
            // the seed. The parity of r chooses between adding the seed and multiplying by it.
            r = Math.abs(i + r + r % 73 + r % 13 + (r % 2 == 0? ar256[i] + m_nSeed + 1: (ar256[i] + 1) * m_nSeed)) % 256;
            int t = ar256[i];
            ar256[i] = ar256[r];
            ar256[r] = t;

            // The second table uses other moduli and offsets, and r carries on from the first
            // table's step, so the two tables end up shuffled differently.
            r = Math.abs(i + r + r % 93 + r % 11 + (r % 2 == 0? ar256[i] + m_nSeed + 2: (ar256[i] + 2) * m_nSeed)) % 256;
            t = ar256_10[i];
            ar256_10[i] = ar256_10[r];
            ar256_10[r] = t;
        }
        idx256 = -1;
    }

    /**
     * Returns a value in 0..nLt-1 taken from the next table entry; nLt must be positive. Below 256
     * only one byte is used; otherwise two bytes form 0..65535 before the modulo. Example: entries
     * 10 and 2 with nLt 300 give (10 + 512) % 300 = 222.
     */
    public int Rand(int nLt)
    {
        // Once all 256 entries are used, the current tables are reshuffled, so the sequence keeps
        // going deterministically.
        if(idx256 == 255)
        {
            _SetRandSeed(ar256[255] + ar256_10[255]*256 + ar256[254]*256*256, false);
        }

        idx256++;
        return nLt<256 ? Math.abs(ar256[idx256]) % nLt
                : (Math.abs(ar256[idx256]) + Math.abs(ar256_10[idx256]) * 256) % nLt;
    }

    /**
     * Requested width, the number of pieces actually used (lowered on retries), and the number of
     * swaps.
     */
    int m_wArea;
    int m_cntSet;
    int m_cntMove;

    /**
     * idxColor is the next piece id and also tells CheckRun(false) how many ids exist; aColor maps
     * a piece id to one of colors 0..6.
     */
    int idxColor;
    int[] aColor;
    int m_nSimpleLevel;

    /**
     * Loops until a board passes every check, then returns with the puzzle in aaData.
     */
    public void GetData(int wArea, int cntSet, int cntMove, int lenBox){
        int lenBox0 = 3;

        m_cntSet = cntSet;
        m_cntMove = cntMove;
        int m_cntSet0 = cntSet;
        // Clamps lenBox to 3..5 and keeps the width at least lenBox.
        if(lenBox < 3) lenBox = 3;
        else if(lenBox > 5) lenBox = 5;
        if(wArea < lenBox) wArea = lenBox;
        m_wArea = wArea;
        int m_wArea0 = wArea;
        m_nSimpleLevel = 0;

        boolean isOk = true;
        // With 120 slots, color 0 appears 18 times and colors 1..6 appear 17 times each; each slot
        // is then swapped with a random slot.
        for(int i=0; i<aColor.length; ++i) aColor[i] = i % 7;
        for(int i=0; i<aColor.length; ++i){
            int k = Rand(aColor.length);
            int d = aColor[i];
            aColor[i] = aColor[k];
            aColor[k] = d;
        }

        // Each pass picks one of two generators at random and then validates the result; a
        // rejected board starts a new pass.
        while(true){
            if(Rand(2)==0) {
                do {
                    ////////////////////////////////////////Generate////////////////////////////////////////
                    int[] ah = new int[MX];
                    loop: do {
                        for(int i=0; i<MX; ++i) ah[i] = 0;
                        // Each attempt lowers the piece count by one until it reaches two thirds
                        // of the request; for example, cntSet 6 gives 5, 4, 4, and so on. At that
                        // floor, lenBox shrinks toward 3 and the width drops by one column if it
                        // still fits. At least 3 pieces are used.
                        m_cntSet = m_cntSet <= (m_cntSet0*2/3)? m_cntSet0*2/3: m_cntSet-1;
                        if(m_cntSet == m_cntSet0*2/3) {
                            if(lenBox > 3) --lenBox;
                            if(m_wArea0-1 >= lenBox) wArea = m_wArea0-1;
                        }
                        if(m_cntSet < 3) m_cntSet = 3;

                        for (int j = 0; j < MY; ++j)
                        for (int i = 0; i < MX; ++i)
                            aaData[j][i] = -1;

                        // Piece ids are handed out in order. Each piece gets up to three tries
                        // among horizontal, vertical and composite shapes, and a piece that fails
                        // all three is skipped, so idxColor can end below m_cntSet.
                        idxColor = 0;
                        for (int i = 0; i < m_cntSet; ++i) {
                            for (int t = 0; t < 3; ++t) {
                                int rr = Rand(3);
                                if (rr == 0) {
                                    isOk = AddW(idxColor, Rand(wArea - lenBox + 1), Rand(MY), lenBox <= lenBox0 ? lenBox0 : Rand(lenBox - lenBox0) + lenBox0);
                                } else if (rr == 1) {
                                    isOk = AddH(idxColor, Rand(wArea), Rand(MY), lenBox <= lenBox0 ? lenBox0 : Rand(lenBox - lenBox0) + lenBox0);
                                } else {
                                    isOk = AddF(idxColor, Rand(wArea), Rand(MY), lenBox <= lenBox0 ? lenBox0-1 : Rand(lenBox - lenBox0) + lenBox0-1);
                                }
                                if (isOk) {
                                    ++idxColor;
                                    break;
                                }
                            }
                        }

                        // Records the occupied cells as MX*y+x. Because each column is scanned
                        // from the top, ah[x] becomes its highest occupied row plus one.
                        int nMove = 0;
                        cntRandData = 0;
                        for (int i = 0; i < MX; ++i)
                        for (int j = MY - 1; j >= 0; --j)
                        if (aaData[j][i] >= 0) {
                            if(ah[i] < j+1) ah[i] = j+1;
                            aRandData[cntRandData++] = MX * j + i;
                        }
                        // t counts consecutive picks that produce no move; 20 in a row ends the
                        // scrambling, and a successful move resets it.
                        int t = 0;
                        while (cntRandData > 0 && nMove < m_cntMove && t < 20) {
                            int r = Rand(cntRandData);
                            int x0 = aRandData[r] % MX, y0 = aRandData[r] / MX;
                            ++t;

                            // The pick list is a snapshot, and earlier swaps may have emptied this
                            // cell.
                            if (aaData[y0][x0] < 0) continue;

                            int u = 0;
                            // Each picked cell gets up to six direction tries.
                            while (true) {
                                ++u;

                                int x = x0, y = y0;
                                int ui = Rand(4);
                                switch (ui) {
                                    case 0:
                                        // Cases 0 and 2 swap with an occupied cell directly above
                                        // or below, so column heights don't change.
                                        if (y0 + 1 < MY && aaData[y0 + 1][x0] >= 0) y = y0 + 1;
                                        break;
                                    case 1://left
                                        if (x0 - 1 >= 0) {
                                            // Moving left: if nothing sits above this cell and the
                                            // left neighbour is occupied, the target row is drawn
                                            // from y0 up to ah[x0]-1. Otherwise, an occupied left
                                            // neighbour is swapped sideways, sometimes with the
                                            // empty top cell of that column instead. Failing both,
                                            // the block moves into the empty left cell only if
                                            // nothing is above it and that cell rests on a block
                                            // or the floor.
                                            if (y0 + 1 < MY && aaData[y0 + 1][x0] < 0 && aaData[y0][x0 - 1] >= 0) {
                                                x = x0 - 1;
                                                y = y0 + Rand(ah[x0] - y0);
                                            } else if (aaData[y0][x0 - 1] >= 0) {
                                                x = x0 - 1;
                                                if (Rand(2) == 0 && y0 + 1 < MY && aaData[y0 + 1][x0] < 0 && aaData[MY - 1][x0 - 1] < 0) y = MY - 1;
                                            } else if(y0+1 == MY || aaData[y0+1][x0] < 0)
                                            if(y0 == 0 || aaData[y0-1][x0-1] >= 0) {
                                                x = x0 - 1;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (y0 - 1 >= 0 && aaData[y0 - 1][x0] >= 0) y = y0 - 1;
                                        break;
                                    default://right
                                        // Moving right mirrors moving left.
                                        if (x0 + 1 < MX) {
                                            if (y0 + 1 < MY && aaData[y0 + 1][x0] < 0 && aaData[y0][x0 + 1] >= 0) {
                                                x = x0 + 1;
                                                y = y0 + Rand(ah[x0] - y0);
                                            } else if (aaData[y0][x0 + 1] >= 0) {
                                                x = x0 + 1;
                                                if (Rand(2) == 0 && y0 + 1 < MY && aaData[y0 + 1][x0] < 0 && aaData[MY - 1][x0 + 1] < 0) y = MY - 1;
                                            } else if(y0+1 == MY || aaData[y0+1][x0] < 0)
                                            if(y0 == 0 || aaData[y0-1][x0+1] >= 0) {
                                                x = x0 + 1;
                                            }
                                        }
                                        break;
                                }

                                // A move counts only if it reaches another cell holding a
                                // different value. Moving into an empty cell shifts one unit of
                                // height from column x0 to column x.
                                if ((x != x0 || y != y0) && aaData[y0][x0] != aaData[y][x]) {
                                    if (aaData[y][x] < 0) {
                                        ah[x]++;
                                        ah[x0]--;
                                    }
                                    t = aaData[y0][x0];
                                    aaData[y0][x0] = aaData[y][x];
                                    aaData[y][x] = t;
                                    t = u-1;
                                    // Logs the swap so that validation can replay it in reverse.
                                    aaLogMove[nMove][0] = x0;
                                    aaLogMove[nMove][1] = y0;
                                    aaLogMove[nMove][2] = x;
                                    aaLogMove[nMove][3] = y;
                                    ++nMove;
                                    t = 0;
                                    break;
                                }
                                if (u >= 6) {
                                    break;
                                }
                            }
                        }

                        // The scramble is accepted only if every move was made and no piece still
                        // forms an intact line of three of its own id. CheckRun may drop floating
                        // blocks, so aaData0 receives the settled board.
                        if (nMove >= m_cntMove) {
                            if (CheckRun(false) == 0) {
                                for (int j = 0; j < MY; ++j)
                                for (int i = 0; i < MX; ++i) {
                                    aaData0[j][i] = aaData[j][i];
                                }
                                // Recolors by reading aColor at a random offset, retrying up to 10
                                // times until no same-color line of three exists.
                                int k = 0;
                                do {
                                    ++k;

                                    int t2 = Rand(aColor.length);
                                    for (int j = 0; j < MY; ++j)
                                    for (int i = 0; i < MX; ++i) {
                                        aaData[j][i] = aaData0[j][i] < 0 ? -1 : aColor[(aaData0[j][i] + t2)%aColor.length];
                                    }
                                } while (CheckRun(true) != 0 && k < 10);

                                // Requires at least 1.5 cells per piece; for example, m_cntSet 4
                                // needs 6 occupied cells.
                                if (k < 10) {
                                    k = CheckFinish();
                                    if (k >= m_cntSet*3/2) break loop;
                                }
                            }
                        }
                    } while (true);
                    ////////////////////////////////////////////////////////////////////////////////////////
                    break;
                } while (true);
            }
            else {
                // Builds the board in m_cntMove steps. Each step adds n pieces and then makes one
                // swap after which CheckRun(false) reports at most two clears. A failed step rolls
                // back to the previous one.
                do {
                    ////////////////////////////////////////Generate2////////////////////////////////////////
                    do{
                        m_cntSet = m_cntSet <= (m_cntSet0*2/3)? m_cntSet0*2/3: m_cntSet-1;
                        if(m_cntSet == m_cntSet0*2/3) {
                            if(lenBox > 3) --lenBox;
                            if(m_wArea0-1 >= lenBox) wArea = m_wArea0-1;
                        }
                        if(m_cntSet < 3) m_cntSet = 3;

                        for (int j = 0; j < MY; ++j)
                        for (int i = 0; i < MX; ++i)
                            aaData[j][i] = -1;

                        idxColor = 0;
                        int cntSetSum = 0;
                        int changeIdx = 0;
                        int t = 0;
                        // t counts restarts from step 0; after 5, this attempt gives up.
                        while (true) {
                            if(changeIdx == 0) ++t;

                            int n;
                            // Rand gives 0..remaining-1, and 0 is raised to 1. The last step takes
                            // whatever remains, which may be zero or less, in which case nothing
                            // is added.
                            if(changeIdx + 1 == m_cntMove) {
                                // the last step places all remaining sets
                                n = m_cntSet - cntSetSum;
                            }
                            else {
                                n = Rand(Math.max(m_cntSet-cntSetSum,1));
                                if(n == 0) n = 1;
                            }
                            for (int i = 0; i < n; ++i) {
                                for (int h = 0; h < 3; ++h) {
                                    int rr = Rand(3);
                                    if (rr == 0) {
                                        isOk = AddW(idxColor, Rand(wArea - lenBox + 1), Rand(MY), lenBox <= lenBox0 ? lenBox0 : Rand(lenBox - lenBox0) + lenBox0);
                                    } else if (rr == 1) {
                                        isOk = AddH(idxColor, Rand(wArea), Rand(MY), lenBox <= lenBox0 ? lenBox0 : Rand(lenBox - lenBox0) + lenBox0);
                                    } else {
                                        isOk = AddF(idxColor, Rand(wArea), Rand(MY), lenBox <= lenBox0 ? lenBox0-1 : Rand(lenBox - lenBox0) + lenBox0-1);
                                    }
                                    if (isOk) {
                                        ++idxColor;
                                        break;
                                    }
                                }
                            }

                            // Snapshots the board before the swap so a rejected swap can be
                            // undone.
                            cntRandData = 0;
                            for (int j = 0; j < MY; ++j)
                            for (int i = 0; i < MX; ++i) {
                                aaData0[j][i] = aaData[j][i];
                                if (aaData[j][i] >= 0) {
                                    aRandData[cntRandData++] = MX * j + i;
                                }
                            }

                            // t2 counts picks; reaching 10 marks the step as failed, and a success
                            // decrements it so it stays below 10.
                            int t2 = 0;
                            while (cntRandData > 0 && t2 < 10) {
                                ++t2;
                                int r = Rand(cntRandData);
                                int x0 = aRandData[r] % MX, y0 = aRandData[r] / MX;
                                // u = 6 means "no swap found" when the picked cell is empty.
                                int u = 6;
                                if (aaData[y0][x0] >= 0) {
                                    u = 0;
                                    while (true)
                                    {
                                        ++u;

                                        int x = x0, y = y0;
                                        int i = Rand(4);
                                        switch (i) {
                                            case 0:
                                                if (y0 + 1 < MY && aaData[y0 + 1][x0] >= 0) y = y0 + 1;
                                                break;
                                            case 1://left
                                                // A sideways move needs an occupied neighbour,
                                                // except along the floor row.
                                                if (x0 - 1 >= 0 && (aaData[y0][x0 - 1] >= 0 || y0 == 0))
                                                    x = x0 - 1;
                                                break;
                                            case 2:
                                                if (y0 - 1 >= 0 && aaData[y0 - 1][x0] >= 0) y = y0 - 1;
                                                break;
                                            default://right
                                                if (x0 + 1 < MX && (aaData[y0][x0 + 1] >= 0 || y0 == 0)) x = x0 + 1;
                                                break;
                                        }

                                        // The swap is applied and CheckRun clears and drops
                                        // blocks. It is kept when at most two line clears result;
                                        // otherwise the board is restored from aaData0.
                                        if ((x != x0 || y != y0) && aaData[y0][x0] != aaData[y][x]) {
                                            int tmp = aaData[y0][x0];
                                            aaData[y0][x0] = aaData[y][x];
                                            aaData[y][x] = tmp;
                                            if (CheckRun(false) <= 2) {
                                                CheckRun(false);
                                                aaLogMove[changeIdx][0] = x0;
                                                aaLogMove[changeIdx][1] = y0;
                                                aaLogMove[changeIdx][2] = x;
                                                aaLogMove[changeIdx][3] = y;
                                                // Decrementing u keeps it below 6 even after a
                                                // success on the sixth try, so the pick loop stops;
                                                // decrementing t2 keeps the step test true.
                                                --u;
                                                --t2;
                                                break;
                                            }
                                            for (int j = 0; j < MY; ++j)
                                            for (int i2 = 0; i2 < MX; ++i2)
                                                aaData[j][i2] = aaData0[j][i2];
                                            if(u >= 6) break;
                                        }
                                        if(u >= 6) break;
                                    }
                                }
                                if(u < 6) break;
                            }

                            // On success, saves the board and counters for this step and moves on
                            // to the next step.
                            if(t2 < 10) {
                                for (int j = 0; j < MY; ++j)
                                for (int i2 = 0; i2 < MX; ++i2)
                                    aaDataSave[changeIdx][j][i2] = aaData[j][i2];
                                cntSetSum += n;
                                aSetSave[changeIdx] = cntSetSum;
                                aIdxSave[changeIdx] = idxColor;
                                ++changeIdx;
                            }
                            else if (--changeIdx <= 0) {
                                for (int j = 0; j < MY; ++j)
                                for (int i2 = 0; i2 < MX; ++i2)
                                    aaData[j][i2] = -1;
                                changeIdx = 0;
                                cntSetSum = 0;
                                idxColor = 0;
                            }
                            else {
                                for (int j = 0; j < MY; ++j)
                                for (int i2 = 0; i2 < MX; ++i2)
                                    aaData[j][i2] = aaDataSave[changeIdx-1][j][i2];
                                cntSetSum = aSetSave[changeIdx-1];
                                idxColor = aIdxSave[changeIdx-1];
                            }

                            if(changeIdx >= m_cntMove || t >= 5) break;
                        }
                        // If not every step finished, the next attempt runs with fewer pieces.
                        if(changeIdx < m_cntMove) continue;

                        for (int i = 0; i < MY; ++i)
                        for (int j = 0; j < MX; ++j)
                            aaData0[i][j] = aaData[i][j];

                        // Recolors and checks size exactly as the first generator does.
                        int k = 0;
                        do {//change color
                            ++k;

                            int t2 = Rand(aColor.length);
                            for (int j = 0; j < MY; ++j)
                            for (int i2 = 0; i2 < MX; ++i2) {
                                aaData[j][i2] = aaData0[j][i2] < 0 ? -1 : aColor[(aaData0[j][i2] + t2)%aColor.length];
                            }
                        } while (CheckRun(true) != 0 && k < 10);

                        if (k < 10) {
                            k = CheckFinish();
                            if (k >= m_cntSet*3/2) break;
                        }
                    }while(true);
                    ////////////////////////////////////////////////////////////////////////////////////////
                    break;
                } while (true);
            }

            int cnt0 = 0;
            for (int i = 0; i < MY; ++i)
            for (int j = 0; j < MX; ++j) {
                aaData0[i][j] = aaData[i][j];
                if(aaData[i][j] >= 0) ++cnt0;
            }

            // Rejects boards with fewer than 8 cells, or with fewer than three cells per half of
            // the requested pieces; for example, cntSet0 6 needs at least 9 cells.
            if (cnt0/3 < m_cntSet0/2 || cnt0 < 8) {
                continue;
            }

            int i;
            // Replays the logged swaps newest first, clearing after each. The board passes only if
            // it empties exactly after the oldest swap.
            for (i = m_cntMove - 1; i >= 0; --i) {
                int x0, y0, x, y;
                x0 = aaLogMove[i][0];
                y0 = aaLogMove[i][1];
                x = aaLogMove[i][2];
                y = aaLogMove[i][3];

                int t = aaData[y0][x0];
                aaData[y0][x0] = aaData[y][x];
                aaData[y][x] = t;

                int j;
                // When a swap clears nothing, checks whether any remaining older swap repeats it,
                // reverses it, or exchanges two equal cells. Any such swap stops the replay, and
                // the board is rejected.
                if (CheckRun(true) == 0) {
                    for (j = 0; j < i; ++j) {
                        if (i > j) {
                            int x0i, y0i, xi, yi;
                            x0i = aaLogMove[i - j - 1][0];
                            y0i = aaLogMove[i - j - 1][1];
                            xi = aaLogMove[i - j - 1][2];
                            yi = aaLogMove[i - j - 1][3];
                            if ((x0 == x0i && y0 == y0i && x == xi && y == yi) || (x0 == xi && y0 == yi && x == x0i && y == y0i) || aaData[y0i][x0i] == aaData[yi][xi]) {
                                break;
                            }
                        }
                    }
                    if (j < i) {
                        break;
                    }
                }

                // Emptying before the oldest swap leaves i above 0, which also rejects the board.
                if (i > 0 && CheckFinish() == 0){
                    break;
                }
            }

            // Accepted. Up to 10 tries add two extra horizontal pieces in raw colors on the top
            // row. The decoration is kept only if it forms no line and the same swaps still empty
            // the board; otherwise aaData0 is restored.
            if (i <= 0 && CheckFinish() == 0) {
                int t1 = 0;
                for (t1 = 0; t1 < 10; ++t1) {
                    for (int i2 = 0; i2 < MY; ++i2)
                    for (int j = 0; j < MX; ++j)
                        aaData[i2][j] = aaData0[i2][j];
                    int i2 = 0;
                    while (i2 < 10) {
                        ++i2;
                        // Each extra piece gets up to 10 placements; with ry at MY-1, AddW either
                        // drops it or lays it on top.
                        if (AddW(Rand(7), Rand(wArea - lenBox + 2), MY - 1, Rand(lenBox0) + lenBox0)) {
                            break;
                        }
                    }
                    i2 = 0;
                    while (i2 < 10) {
                        ++i2;
                        if (AddW(Rand(7), Rand(wArea - lenBox + 2), MY - 1, Rand(lenBox0) + lenBox0)) {
                            break;
                        }
                    }

                    if (CheckRun(true) == 0) {
                        for (int j = 0; j < MY; ++j) {
                            for (i2 = 0; i2 < MX; ++i2) {
                                aaData2[j][i2] = aaData[j][i2];
                            }
                        }

                        // Replays every swap on the decorated board, clearing after each one.
                        for (i2 = m_cntMove - 1; i2 >= 0; --i2) {
                            int x0, y0, x, y;
                            x0 = aaLogMove[i2][0];
                            y0 = aaLogMove[i2][1];
                            x = aaLogMove[i2][2];
                            y = aaLogMove[i2][3];

                            int t = aaData[y0][x0];
                            aaData[y0][x0] = aaData[y][x];
                            aaData[y][x] = t;

                            CheckRun(true);
                        }

                        // The replay consumed aaData, so the decorated starting board is copied
                        // back from aaData2.
                        if (CheckFinish() == 0) {
                            for (int j = 0; j < MY; ++j)
                            for (int i3 = 0; i3 < MX; ++i3)
                                aaData[j][i3] = aaData2[j][i3];
                            break;
                        }
                    }
                }

                if(t1 >= 10) {
                    for (int j = 0; j < MY; ++j)
                    for (int i3 = 0; i3 < MX; ++i3)
                        aaData[j][i3] = aaData0[j][i3];
                }
                return;
            }
        }
    }

    /**
     * Places a vertical piece of size+1 cells, then makes size-1 extensions. Each extension, with
     * even odds, inserts a horizontal or a vertical triple at a random cell already holding idx,
     * with 20 picks per extension. Returns false only when the vertical base can't be placed; size
     * is at least 2.
     */
    public boolean AddF(int idx, int rx, int ry, int size){
        if(size < 2)size = 2;
        if(AddH(idx,rx,ry,size+3-2)){
            for(int i=1; i<size; ++i){
                if(Rand(2) == 0) {
                    int t = 0;
                    do {
                        // continue jumps to the while condition, so a miss still uses one of the
                        // 20 picks.
                        int r = Rand(MY * MX);
                        int i0 = r / MX;
                        int j0 = r % MX;
                        if (aaData[i0][j0] != idx) continue;
                        // The window starts up to two cells left of the pick and is clamped into
                        // the grid. Example with MX 7: j0 = 6 gives r = -2, so the window covers
                        // columns 4..6.
                        r = -Rand(3);
                        if (j0 + r < 0) r = 0 - j0;
                        else if (j0 + r + 3 >= MX) r = MX - j0 - 3;

                        int jk;
                        // Above the floor, all three cells below the window must be occupied so
                        // the triple rests on blocks.
                        if (i0 != 0) {
                            for (jk = 0; jk < 3; ++jk)
                                if (aaData[i0 - 1][j0 + r + jk] < 0) break;
                            if (jk < 3) continue;
                        }

                        // Each of the three columns shifts up one from row i0, losing its top
                        // cell, and idx goes into row i0.
                        for (jk = 0; jk < 3; ++jk) {
                            for (int ak = MY - 1; ak >= i0 + 1; --ak) {
                                aaData[ak][j0 + r + jk] = aaData[ak - 1][j0 + r + jk];
                            }
                            aaData[i0][j0 + r + jk] = idx;
                        }
                        break;
                    } while (++t < 20);
                }
                else{
                    int t = 0;
                    do {
                        // Only the lower MY-3 rows are picked, and the column's top block must sit
                        // below row MY-3, so three free cells exist for the shift.
                        int r = Rand((MY-3) * MX);
                        int i0 = r / MX;
                        int j0 = r % MX;
                        if (aaData[i0][j0] != idx) continue;
                        int ak = MY-1;
                        while(ak >= 0 && aaData[ak][j0] < 0) --ak;
                        if(ak >= MY-3) continue;

                        // Shifts the column up three cells from i0 and fills rows i0..i0+2 with
                        // idx.
                        for (ak = MY - 1; ak >= i0 + 3; --ak) {
                            aaData[ak][j0] = aaData[ak - 3][j0];
                        }
                        for(ak=i0; ak<i0+3; ++ak) aaData[ak][j0] = idx;
                        break;
                    } while (++t < 20);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Places a horizontal piece starting at column rx. The length is clipped at the right edge and
     * must be at least 3, and only the first three columns need an empty top cell.
     */
    public boolean AddW(int idx, int rx, int ry, int size) {
        int cnt;
        if (rx + size >= MX) size = MX - rx;
        if (size >= 3) {
            for (int j = rx; j < rx + 3; ++j)
                if (aaData[MY - 1][j] >= 0) return false;

            // cnt counts the leading cells from rx that have an occupied cell below them; row 0
            // rests on the floor, so all cells count.
            if (ry == 0){
                cnt = size;
            }
            else {
                for (cnt = 0; cnt < size; ++cnt) {
                    if (aaData[ry - 1][cnt + rx] < 0) break;
                }
            }

            // With fewer than three supported cells, each column drops idx into its lowest empty
            // cell. Otherwise cnt cells are inserted at row ry and the cells above move up; for
            // example, size 4 with support under three cells inserts 3.
            if (cnt < 3) {
                for (int j = rx; j < rx + size; ++j) {
                    for (int k = 0; k < MY; ++k) {
                        if (aaData[k][j] < 0) {//fall down
                            aaData[k][j] = idx;
                            break;
                        }
                    }
                }
                return true;
            }

            for (int j = rx; j < rx + cnt; ++j) {
                for (int k = MY - 1; k >= ry + 1; --k) {
                    aaData[k][j] = aaData[k - 1][j];
                }
                aaData[ry][j] = idx;
            }

            return true;
        }

        return false;
    }

    /**
     * Places a vertical piece in column rx, provided row MY-3 there is empty. If row ry is empty,
     * the piece stacks from the lowest empty cell, clipped at the top. Otherwise it is inserted at
     * ry and pushes the column up, with its length clipped to the free space; fewer than 3 fails.
     * Example: height 4, size 5 and ry 1 move rows 1..3 to 5..7 and fill rows 1..4.
     */
    public boolean AddH(int idx,int rx,int ry,int size) {
        int i;
        if (aaData[MY - 3][rx] < 0) {
            if (aaData[ry][rx] < 0) {
                for (i = 0; i <= MY - 3; ++i) {
                    if (aaData[i][rx] < 0) {//fall down
                        for (int j = 0; j < size; ++j) {
                            if (i + j < MY) aaData[i + j][rx] = idx;
                        }
                        break;
                    }
                }
            } else {// Add something on top
                for (i = 0; i < MY; ++i) {
                    if (aaData[i][rx] < 0) break;
                }

                if (i + size > MY) size = MY - i;
                if (size < 3) return false;

                for (int j = MY - 1; j >= ry + size; --j) {
                    aaData[j][rx] = aaData[j - size][rx];
                }

                for (int j = ry; j < ry + size; ++j) {
                    aaData[j][rx] = idx;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The first cntRandData entries list occupied cells as MX*y+x.
     */
    int cntRandData;
    int[] aRandData;

    /**
     * Repeats a match-and-fall pass until a pass neither clears nor drops anything. It checks
     * values 0..6 when isRndColor is true, and piece ids below idxColor otherwise. Returns the
     * number of (value, pass) pairs that cleared; for example, colors 2 and 5 in the first pass
     * and 2 again after falling give 3.
     */
    public int CheckRun(boolean isRndColor) {
        int r = 0;
        int k = isRndColor?7:idxColor;
        int fxe;
        while (true) {
            int u = 0;
            for (int j = 0; j < k; ++j) {
                boolean isFound = false;

                for (int i1 = 0; i1 < MY; ++i1)
                    for (int j1 = 0; j1 < MX; ++j1) {
                        boolean isH = false;
                        boolean isV = false;
                        // Marking adds 100, and %100 lets marked cells still match, so crossing
                        // lines are found. Since -1 % 100 is -1, empty cells never match.
                        if(aaData[i1][j1]%100 != j) continue;
                        if(j1 <= MX-3 && (aaData[i1][j1]%100) >= 0 && (aaData[i1 + 0][j1 + 0]%100) == (aaData[i1 + 0][j1 + 1]%100) && (aaData[i1 + 0][j1 + 0]%100) == (aaData[i1 + 0][j1 + 2]%100)) isH = true;
                        if(i1 <= MY-3 && (aaData[i1][j1]%100) >= 0 && (aaData[i1 + 0][j1 + 0]%100) == (aaData[i1 + 1][j1 + 0]%100) && (aaData[i1 + 0][j1 + 0]%100) == (aaData[i1 + 2][j1 + 0]%100)) isV = true;
                        if (isH) {
                            // The marking runs over the whole contiguous stretch, so lines longer
                            // than three clear completely.
                            for (fxe = j1; fxe < MX && (aaData[i1][fxe]%100) == j; ++fxe) {
                                aaData[i1][fxe] += 100;
                            }
                            isFound = true;
                        }
                        if (isV) {
                            for (fxe = i1; fxe < MY && (aaData[fxe][j1]%100) == j; ++fxe) {
                                aaData[fxe][j1] += 100;
                            }
                            isFound = true;
                        }
                }
                if (isFound) {
                    ++u;
                }
            }

            // Clears every marked cell, meaning any value of 100 or more.
            for(int j1=0; j1<MY; ++j1)
            for(int j2=0; j2<MX; ++j2) {
                if (aaData[j1][j2] / 100 > 0) {
                    aaData[j1][j2] = -1;
                }
            }

            r += u;

            // let the remaining blocks fall until nothing moves
            boolean isFall;
            // Each empty cell pulls down the contiguous block above its gap, repeating until
            // nothing moves. Every drop raises u, which forces another matching pass.
            do {
                isFall = false;
                for (int j = 0; j < MX; ++j) {
                    for (int i1 = 0; i1 < MY; ++i1) {
                        if (aaData[i1][j] < 0) {
                            for (int k2 = i1 + 1; k2 < MY; ++k2) {
                                if (aaData[k2][j] >= 0) {
                                    int i2 = k2 - i1;
                                    isFall = true;
                                    ++u;
                                    while(k2 < MY) {
                                        if(aaData[k2][j] < 0)break;
                                        aaData[k2 - i2][j] = aaData[k2][j];
                                        aaData[k2][j] = -1;
                                        ++k2;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } while (isFall);

            if (u <= 0) return r;
        }
    }

    /**
     * Counts occupied cells; 0 means the board is cleared.
     */
    public int CheckFinish() {
        int r = 0;
        for (int i = 0; i < MY; ++i)
            for (int j = 0; j < MX; ++j)
                if (aaData[i][j] >= 0) ++r;
        return r;
    }

    int maxFloor = 8;
    int m_wSquare = 0;
    int m_hSquare = 0;

    /**
     * MX and MY must be declared before aaData, because field initializers run in textual order.
     */
    int MX = 7;
    int MY = 8;

    int[][] aaData = new int[MY][MX];

    /**
     * Sizes the buffers from MX and MY; the five-row move log limits cntMove to 5. Seeding with 0
     * reads CGV's game and level settings.
     */
    public CGameData013()
    {
        aaDataSave = new int[10][MY][MX];
        aSetSave = new int[5];
        aaLogMove = new int[5][4];
        aIdxSave = new int[5];
        aaData0 = new int[MY][MX];
        aaData2 = new int[MY][MX];

        aColor = new int[120];
        aRandData = new int[MY*MX];

        m_nSimpleLevel = 0;
        m_wArea = 0;
        m_cntSet = 0;
        m_cntMove = 0;
        idxColor = 0;
        SetRandSeed(0);
    }

}
