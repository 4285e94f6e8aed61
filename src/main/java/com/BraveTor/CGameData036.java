package com.BraveTor;

public class CGameData036 extends CGameRand {

    /**
     * MX and MY bound the grid width and height, and MC bounds the bomb count. They size every
     * array, so GetData clamps its arguments to them.
     */
    int MX = 8;
    int MY = 8;
    int MC = 8;

    /**
     * Cell codes used throughout: -2 is a wall that stops scans, -1 is empty, and 0..9 is a target
     * whose digit becomes a range once hit. 10..99 is a live bomb with range value % 10, and 100
     * or more is a shelled target that loses its hundreds on the first hit.
     */
    int aaData[][];
    int aaBoom[][];
    int aTry[];
    int cFinal;
    int wFinal;
    int hFinal;
    /**
     * aaData0 is the baseline board that _GetData restores from. aaData2 is _Boom's next-round
     * buffer, and aaData3 is a snapshot used to undo a trial.
     */
    int aaData0[][];
    int aaData2[][];
    int aaData3[][];

    /**
     * Set by _Boom in its first round: the farthest distance hit by the last bomb in that round,
     * and the hit count so far.
     */
    int maxBoom1;
    int cntBoom1;

    public CGameData036() {
        super();
        aaData = new int[MY][MX];
        // One row per bomb: [0] is the value (10 plus range), [1] is x, [2] is y, and [3] is the
        // hits its chain scored when it was placed.
        aaBoom = new int[MC][4];
        aTry = new int[MX];
        cFinal = 0;
        aaData0 = new int[MY][MX];
        aaData2 = new int[MY][MX];
        aaData3 = new int[MY][MX];
        maxBoom1 = 0;
        cntBoom1 = 0;
    }

    /**
     * Clamps the size from above to MX/MY/MC and from below to half plus one, so w = 7 gets a
     * floor of w0 = 4. It then repeats _GetData until that returns true.
     */
    public void GetData(int w, int h, int c) {
        if (w > MX)
            w = MX;
        if (h > MY)
            h = MY;
        if (c > MC)
            c = MC;
        int w0 = w / 2 + 1;
        int h0 = h / 2 + 1;
        int c0 = c / 2 + 1;
        int cntTry = 0;
        // Every cell starts as -2, so cells outside the w×h area act as walls for RandBoom's
        // scans.
        for (int y = 0; y < MY; y++)
            for (int x = 0; x < MX; x++)
                aaData[y][x] = -2;
        do {
            cntTry++;
            // On every 200th try where cntTry / 200 is a multiple of 3 (tries 600, 1200, …), one
            // bomb is dropped, never going below c0. For example, c = 5 gives c0 = 3, which is
            // reached at try 1200.
            if (cntTry % 200 == 0) {
                int n = cntTry / 200;
                if (n % 3 != 1 && n % 3 != 2)
                    c--;
            }
            if (w < w0)
                w = w0;
            if (h < h0)
                h = h0;
            if (c < c0)
                c = c0;
            // These are stored before each attempt because RandBoom and _Boom bound their scans by
            // wFinal and hFinal, and the later stages of _GetData loop over cFinal bombs.
            wFinal = w;
            hFinal = h;
            cFinal = c;
        } while (!_GetData(w, h, c));
    }

    /**
     * Measures, in each of the four directions, the run of cells before the first -2 or the edge,
     * and passes the longest run plus one to Rand. For example, runs of 2, 0, 5 and 1 give
     * Rand(6). Left and up scans stop at index 0; right and down scans stop at wFinal and hFinal.
     */
    public int RandBoom(int x, int y) {
        int a = 0;
        int r = 0;
        for (int i = x - 1; i >= 0; i--) {
            if (aaData[y][i] == -2) break;
            r++;
        }
        if (a < r)
            a = r;
        r = 0;
        for (int i = y - 1; i >= 0; i--) {
            if (aaData[i][x] == -2) break;
            r++;
        }
        if (a < r)
            a = r;
        r = 0;
        for (int i = x + 1; i < wFinal; i++) {
            if (aaData[y][i] == -2) break;
            r++;
        }
        if (a < r)
            a = r;
        r = 0;
        for (int i = y + 1; i < hFinal; i++)  {
            if (aaData[i][x] == -2) break;
            r++;
        }
        if (a < r)
            a = r;
        return Rand(a + 1);
    }

    public boolean _GetData(int w, int h, int c) {
        // Builds one puzzle in stages and returns false as soon as a stage fails, so GetData
        // retries. On success, aaData holds the board and rows 0..c-1 of aaBoom hold the bombs.
        int n = 0, x, y;
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                // Maps Rand(8): 0 is a wall, 1..3 is empty, 4..5 is digit 0, and larger values are
                // digit 1, which becomes a shell after the ×100 below.
                n = Rand(8);
                if (n == 0)
                    aaData[y][x] = -2;
                else if (n < 4)
                    aaData[y][x] = -1;
                else if (n < 6)  {
                    aaData[y][x] = 0;
                } else
                    aaData[y][x] = 1;
            }
        }
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                if (aaData[y][x] >= 0) {
                    // The last digit of each target becomes RandBoom's result, so a 1 with
                    // RandBoom 3 becomes 103, and a 0 with 2 becomes 2.
                    aaData[y][x] = aaData[y][x] * 100 + RandBoom(x, y);
                }
            }
        }
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                aaData0[y][x] = aaData[y][x];
            }
        }
        int try0;
        // Up to ten attempts to place all c bombs; every retry restarts from aaData0.
        for (try0 = 0; try0 < 10; try0++) {
            if (try0 > 0) {
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        aaData[y][x] = aaData0[y][x];
                    }
                }
            }
            int i;
            for (i = 0; i < c; i++) {
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        aaData3[y][x] = aaData[y][x];
                    }
                }
                int try2 = 0;
                // Makes up to w*h random picks, and a pick must land on an empty cell. The range
                // is half of RandBoom, raised to 1 when it would be 0, since value 10 hits
                // nothing. A chain is kept only if it hits at least 3 cells and the first-round
                // hit count is at least the first-round reach; otherwise aaData3 undoes it.
                for (; try2 < w*h; try2++) {
                    x = Rand(w);
                    y = Rand(h);
                    if (aaData[y][x] != -1)
                        continue;
                    aaBoom[i][0] = RandBoom(x, y) / 2 + 10;
                    if (aaBoom[i][0] == 10)
                        aaBoom[i][0] = 11;
                    aaBoom[i][1] = x;
                    aaBoom[i][2] = y;
                    aaData[y][x] = aaBoom[i][0];
                    n = _Boom(false);
                    if (n >= 3 && cntBoom1 >= maxBoom1)
                        break;
                    for (y = 0; y < h; y++) {
                        for (x = 0; x < w; x++) {
                            aaData[y][x] = aaData3[y][x];
                        }
                    }
                }
                // No pick worked, so the board is reset and i is set to 100 as a failure flag. The
                // continue's i++ makes it 101, which ends the bomb loop, and the check below sees
                // i >= 100.
                if (try2 >= w*h) {
                    for (y = 0; y < h; y++) {
                        for (x = 0; x < w; x++) {
                            aaData[y][x] = aaData0[y][x];
                        }
                    }
                    i = 100;
                    continue;
                }
                // The range is trimmed to the farthest cell actually hit, and [3] keeps the
                // chain's total hits for the single-drop test below.
                aaBoom[i][0] = maxBoom1 + 10;
                aaBoom[i][3] = n;
            }
            // All c bombs are placed; since c is at most MC, i < 100. try0 is reset to 0 so the
            // check below does not read it as ten failures.
            if (i < 100) {
                try0 = 0;
                break;
            }
        }
        if (try0 >= 10)
            return false;
        // Turns the played-out board into the puzzle and makes it the new baseline. Unhit shells
        // become empty, stripped but unexploded shells become 0, and unchanged cells become -1.
        // Cells that exploded, now -1, get their aaData0 value back, whose last digit _Boom set to
        // their later-round reach.
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                if (aaData0[y][x] == -2)
                    continue;
                if (aaData[y][x] >= 100)
                    aaData[y][x] = -1;
                else if (aaData[y][x] >= 0 && aaData0[y][x] >= 100)
                    aaData[y][x] = 0;
                else if (aaData[y][x] == aaData0[y][x])
                    aaData[y][x] = -1;
                else if (aaData[y][x] == -1)
                    aaData[y][x] = aaData0[y][x];
                aaData0[y][x] = aaData[y][x];
            }
        }
        // Rejects the board if a range-1 bomb dropped on any empty cell scores more hits than
        // every placed bomb did. For example, recorded hits of 4 and 6 against a test hit of 7
        // return false. isTest leaves aaData0 untouched during these runs.
        for (int n0 = 0; n0 < w*h; n0++) {
            y = n0 / w;
            x = n0 % w;
            if (aaData0[y][x] != -1)
                continue;
            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    aaData[dy][dx] = aaData0[dy][dx];
                }
            }
            aaData[y][x] = 11;
            n = _Boom(true);
            int i = 0;
            for (; i < cFinal; i++) {
                if (aaBoom[i][3] >= n)
                    break;
            }
            if (i >= cFinal)
                return false;
        }
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                aaData[y][x] = aaData0[y][x];
            }
        }
        // Going from the last bomb to the first, each empty cell within a bomb's trimmed range
        // becomes 0, up to a wall or edge, so it must be cleared too. A bomb cell that a
        // higher-index bomb already turned to 0 is set back to -1.
        for (int i = cFinal - 1; i >= 0; i--) {
            n = aaBoom[i][0] % 10;
            x = aaBoom[i][1];
            y = aaBoom[i][2];
            if (aaData[y][x] == 0)
                aaData[y][x] = -1;
            for (int dx = -1; dx >= -n; dx--) {
                int xx = x + dx;
                if (xx < 0 || xx >= wFinal || aaData[y][xx] < -1)
                    break;
                if (aaData[y][xx] == -1)
                    aaData[y][xx] = 0;
            }
            for (int dx = 1; dx <= n; dx++) {
                int xx = x + dx;
                if (xx < 0 || xx >= wFinal || aaData[y][xx] < -1)
                    break;
                if (aaData[y][xx] == -1)
                    aaData[y][xx] = 0;
            }
            for (int dy = -1; dy >= -n; dy--) {
                int yy = y + dy;
                if (yy < 0 || yy >= hFinal || aaData[yy][x] < -1)
                    break;
                if (aaData[yy][x] == -1)
                    aaData[yy][x] = 0;
            }
            for (int dy = 1; dy <= n; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= hFinal || aaData[yy][x] < -1)
                    break;
                if (aaData[yy][x] == -1)
                    aaData[yy][x] = 0;
            }
        }
        // Snapshot of the finished puzzle, restored at the end because the replay below overwrites
        // aaData.
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                aaData3[y][x] = aaData[y][x];
            }
        }
        // Replays the bombs in the same reverse order, and each must hit at least one cell.
        // Afterwards, every cell in the area must be negative, meaning empty or wall.
        for (int i = cFinal - 1; i >= 0; i--) {
            n = aaBoom[i][0];
            x = aaBoom[i][1];
            y = aaBoom[i][2];
            aaData[y][x] = n;
            if (_Boom(false) <= 0)
                return false;
        }
        for (y = 0; y < hFinal; y++) {
            for (x = 0; x < wFinal; x++) {
                if (aaData[y][x] >= 0)
                    return false;
            }
        }
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                aaData[y][x] = aaData3[y][x];
            }
        }
        return true;
    }

    // Runs the explosion chain on aaData until no bomb is left; returns the number of cells hit.
    public int _Boom(boolean isTest) {
        // In each round (link), all live bombs fire against aaData while results go to aaData2, so
        // a cell hit this round fires only in the next. Scans stop at an edge or wall and pass
        // over empty cells and live bombs. On a target, a scan either strips the shell (103 → 3)
        // or adds 10 (3 → 13, a bomb of range 3).
        int link = 0;
        int cntBoom = 0;
        cntBoom1 = 0;
        boolean isBoom =  true;
        while (isBoom) {
            link++;
            isBoom = false;
            for (int y = 0; y < hFinal; y++) {
                for (int x = 0; x < wFinal; x++) {
                    aaData2[y][x] = aaData[y][x];
                }
            }
            for (int y = 0; y < hFinal; y++) {
                for (int x = 0; x < wFinal; x++) {
                    if (aaData[y][x] >= 100 || aaData[y][x] < 10)
                        continue;
                    // A bomb of range 0 (value 10, 20, …) simply vanishes without scanning.
                    int n = aaData[y][x] % 10;
                    if (n != 0) {
                        int xx;
                        int _max = 0;
                        int yy = y;
                        for (int dx = -1; dx >= -n; dx--) {
                            xx = x + dx;
                            if (xx < 0 || xx >= wFinal || aaData[yy][xx] < -1)
                                break;
                            if (aaData[yy][xx] == -1 || (aaData[yy][xx] < 100 && aaData[yy][xx] >= 10))
                                continue;
                            // If a shell is hit twice in one round, the first hit strips it in
                            // aaData2. The second hit then finds it below 100 and adds 10, so 103
                            // becomes 13 and goes live immediately.
                            if (aaData2[yy][xx] >= 100)
                                aaData2[yy][xx] = aaData[yy][xx] % 100;
                            else
                                aaData2[yy][xx] += 10;
                            cntBoom++;
                            if (_max < -dx)
                                _max = -dx;
                        }
                        for (int dx = 1; dx <= n; dx++) {
                            xx = x + dx;
                            if (xx < 0 || xx >= wFinal || aaData[yy][xx] < -1)
                                break;
                            if (aaData[yy][xx] == -1 || (aaData[yy][xx] < 100 && aaData[yy][xx] >= 10))
                                continue;
                            if (aaData2[yy][xx] >= 100)
                                aaData2[yy][xx] = aaData[yy][xx] % 100;
                            else
                                aaData2[yy][xx] += 10;
                            cntBoom++;
                            if (_max < dx)
                                _max = dx;
                        }
                        xx = x;
                        for (int dy = -1; dy >= -n; dy--) {
                            yy = y + dy;
                            if (yy < 0 || yy >= hFinal || aaData[yy][xx] < -1)
                                break;
                            if (aaData[yy][xx] == -1 || (aaData[yy][xx] < 100 && aaData[yy][xx] >= 10))
                                continue;
                            if (aaData2[yy][xx] >= 100)
                                aaData2[yy][xx] = aaData[yy][xx] % 100;
                            else
                                aaData2[yy][xx] += 10;
                            cntBoom++;
                            if (_max < -dy)
                                _max = -dy;
                        }
                        for (int dy = 1; dy <= n; dy++) {
                            yy = y + dy;
                            if (yy < 0 || yy >= hFinal || aaData[yy][xx] < -1)
                                break;
                            if (aaData[yy][xx] == -1 || (aaData[yy][xx] < 100 && aaData[yy][xx] >= 10))
                                continue;
                            if (aaData2[yy][xx] >= 100)
                                aaData2[yy][xx] = aaData[yy][xx] % 100;
                            else
                                aaData2[yy][xx] += 10;
                            cntBoom++;
                            if (_max < dy)
                                _max = dy;
                        }
                        // The fired bomb is cleared in both arrays.
                        aaData[y][x] = -1;
                        aaData2[y][x] = -1;
                        // For chain bombs after round one, unless isTest, the last digit of
                        // aaData0 at that cell becomes the farthest distance hit, so 3 with reach
                        // 2 becomes 2 and 103 becomes 102. Round one fills maxBoom1 and cntBoom1
                        // instead.
                        if (link > 1) {
                            if (!isTest)
                                aaData0[y][x] = aaData0[y][x] / 10 * 10 + _max;
                        } else if (link == 1) {
                            maxBoom1 = _max;
                            cntBoom1 = cntBoom;
                        }
                    } else {
                        aaData[y][x] = -1;
                        aaData2[y][x] = -1;
                    }
                }
            }
            // Commits the round; another round runs while any value in 10..99 remains.
            for (int y = 0; y < hFinal; y++) {
                for (int x = 0; x < wFinal; x++) {
                    aaData[y][x] = aaData2[y][x];
                    if (aaData2[y][x] < 100 && aaData2[y][x] >= 10)
                        isBoom = true;
                }
            }
        }
        return cntBoom;
    }

}
