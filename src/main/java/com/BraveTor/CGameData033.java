/*
 * Builds a grid of direction cells, places boxes on it, and later replays box moves on it. GetData
 * retries _GetData until it succeeds. _GetData fills each cell with a random arrow 1..4 (value
 * minus one is the step direction used by _DoMove) and places c boxes one at a time. Each box
 * starts on a random cell and is walked by _DoMove, which turns at every arrow it steps on and
 * clears it, and the cell where it stops is marked 5. aaaSave keeps one grid snapshot per box
 * level, so a rejected walk can be undone or the search can back up a level. DoMove later replays
 * a box over the finished grid from its aaBox entry and tags the cell where it stopped.
 */
package com.BraveTor;

public class CGameData033 extends CGameRand {

    /**
     * Grid capacity is MX columns by MY rows with at most MC boxes; the arrays below are sized
     * from these, so GetData clamps w, h and c to them.
     */
    int MX = 8;
    int MY = 9;
    int MC = 8;
    /**
     * aaData cell codes: -2 outside the used w×h area, 1..4 an arrow, 0 a cleared cell, 5 a box
     * endpoint; DoMove also writes codes of 10 and above.
     */
    int[][] aaData;
    int wFinal;
    int hFinal;
    /**
     * aaaSave[d] is the grid just before box d is placed; aaBox[d] holds that box's start x, y and
     * direction 0..3.
     */
    int[][][] aaaSave;
    int[][] aaBox;
    int cFinal;
    /**
     * aaMove is the path buffer shared by _DoMove and DoMove: row 0 is the start and row k is the
     * cell after k steps, stored as x, y, direction.
     */
    int[][] aaMove;

    public CGameData033() {

        aaData = new int[MY][MX];

        aaaSave = new int[MC][MY][MX];
        aaBox = new int[MC][3];
        cFinal = 0;
        aaMove = new int[1000][3];
    }

    /**
     * The lower bounds w0, h0 and cntColor0 are half the clamped value plus one, e.g. w = 8 gives
     * 5, so shrinking stops there and the same sizes are retried until _GetData succeeds.
     */
    public void GetData(int w, int h, int c) {

        if (w > MX) {
            w = MX;
        }
        if (h > MY) {
            h = MY;
        }
        if (c > MC) {
            c = MC;
        }
        int w0 = w / 2 + 1;
        int h0 = h / 2 + 1;
        int cntColor0 = c / 2 + 1;

        // every 200 failed attempts, shrink the height, the width or the color count in turn
        for (int t0 = 1;; t0++) {
            if (0 == t0 % 200) {
                int n = t0 / 200;
                if (1 == n % 3) {
                    h -= 1;
                } else if (2 == n % 3) {
                    w -= 1;
                } else {
                    c -= 1;
                }
            }
            if (w < w0) {
                w = w0;
            }
            if (h < h0) {
                h = h0;
            }
            if (c < cntColor0) {
                c = cntColor0;
            }
            wFinal = w;
            hFinal = h;
            cFinal = c;
            // All MY×MX cells are reset to -2, so cells beyond the chosen w×h stay -2 after
            // generation.
            for (int y = 0; y < MY; ++y) {
                for (int x = 0; x < MX; ++x) {
                    aaData[y][x] = -2;
                }
            }
            if (_GetData(w, h, c)) {
                break;
            }
        }
    }

    /**
     * Picks a direction 0..3 (0 decreases y, 1 decreases x, 2 increases y, 3 increases x) that
     * never points off the wFinal×hFinal grid. Corners choose between their two inward sides and
     * edges exclude their outward side, e.g. on the left edge (Rand(3)+2)%4 yields 2, 3 or 0 but
     * never 1.
     */
    public int _RandF(int x, int y) {
        int r = 2;
        if (0 == x && 0 == y) {
            if (0 == Rand(2)) {
                r = 2;
            } else {
                r = 3;
            }
        } else if (0 == x && hFinal - 1 == y) {
            if (0 == Rand(2)) {
                r = 0;
            } else {
                r = 3;
            }
        } else if (0 == y && wFinal - 1 == x) {
            if (0 == Rand(2)) {
                r = 1;
            } else {
                r = 2;
            }
        } else if (wFinal - 1 == x && hFinal - 1 == y) {
            if (0 == Rand(2)) {
                r = 0;
            } else {
                r = 1;
            }
        } else if (0 == x) {
            r = (Rand(3) + 2) % 4;
        } else if (0 == y) {
            r = Rand(3) + 1;
        } else if (wFinal - 1 == x) {
            r = Rand(3);
        } else if (hFinal - 1 == y) {
            r = (Rand(3) + 3) % 4;
        } else {
            r = Rand(4);
        }
        return r;
    }

    /**
     * Returns false when there are fewer cells than boxes or when backing up passes level 0;
     * otherwise every cell keeps its original arrow, each endpoint is 5 and box starts are
     * cleared.
     */
    public boolean _GetData(int w, int h, int c) {
        if (w * h < c) {
            return false;
        }
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                aaData[y][x] = _RandF(x, y) + 1;
            }
        }
        // Each walk is asked for between w and w+h steps, e.g. 8×9 gives 8 to 17; a walk shorter
        // than w is rejected.
        int minMove = w;
        int maxMove = w + h;

        int d = 0;
        for (int j = 0; j < h; ++j) {
            for (int i = 0; i < w; ++i) {
                aaaSave[d][j][i] = aaData[j][i];
            }
        }
        // Each box level gets up to w*h attempts before the search backs up; the earlier level
        // keeps its own count, so it backs up again sooner.
        int cntError0 = w * h;
        int[] tries = new int[MC];
        for (int j = 0; j < MC; ++j) {
            tries[j] = 0;
            aaBox[j][0] = 0;
            aaBox[j][1] = 0;
            aaBox[j][2] = 0;
        }
        for (;;) {
            ++tries[d];
            int x = Rand(w);
            int y = Rand(h);
            // Endpoints already placed cannot start a new walk.
            if (5 == aaData[y][x]) {
                continue;
            }
            int f = _RandF(x, y);
            aaBox[d][0] = x;
            aaBox[d][1] = y;
            aaBox[d][2] = f;
            // The start is cleared to 0, so a walk whose last cell is this one yields 0 from
            // _DoMove and is rejected.
            aaData[y][x] = 0;
            int nowMove = minMove + Rand(maxMove - minMove + 1);
            int m = _DoMove(x, y, f, nowMove);

            // Walks that end on a 0 cell also land here, since _DoMove returns 0 for them; the
            // grid is then restored from the current or just re-entered level's snapshot.
            if (m < minMove) {
                // too many failures at this level: step back to the previous box
                if (tries[d] > cntError0) {
                    --d;
                    if (d < 0) {
                        return false;
                    }
                }
                for (int j = 0; j < h; ++j) {
                    for (int i = 0; i < w; ++i) {
                        aaData[j][i] = aaaSave[d][j][i];
                    }
                }
                continue;
            }
            int i;
            // Rejects a path whose end cell was already visited earlier in the same path, e.g. one
            // that loops back to its start.
            for (i = 0; i < m; ++i) {
                if (aaMove[i][0] == aaMove[m][0] && aaMove[i][1] == aaMove[m][1]) {
                    break;
                }
            }
            if (i < m) {
                for (int j = 0; j < h; ++j) {
                    for (int i0 = 0; i0 < w; ++i0) {
                        aaData[j][i0] = aaaSave[d][j][i0];
                    }
                }
                continue;
            }
            // The end cell becomes 5, which stops later walks and bars new starts there; the grid
            // is then snapshotted for the next box.
            aaData[aaMove[m][1]][aaMove[m][0]] = 5;
            if (++d >= c) {
                break;
            }
            tries[d] = 0;
            for (int j = 0; j < h; ++j) {
                for (int i0 = 0; i0 < w; ++i0) {
                    aaaSave[d][j][i0] = aaData[j][i0];
                }
            }
        }
        // Restores the original arrows on every non-endpoint cell, undoing the clearing done by
        // the walks.
        for (int j = 0; j < h; ++j) {
            for (int i = 0; i < w; ++i) {
                if (aaData[j][i] >= 5) {
                    continue;
                }
                aaData[j][i] = aaaSave[0][j][i];
            }
        }
        // aaaSave[i] holds box i's start cell as it was before that box moved; only a start that
        // still held an arrow then is cleared.
        for (int i = 0; i < c; ++i) {
            if (aaaSave[i][aaBox[i][1]][aaBox[i][0]] <= 0) {
                continue;
            }
            aaData[aaBox[i][1]][aaBox[i][0]] = 0;
        }
        return true;
    }

    /**
     * Walks from (x,y) in direction f until the grid edge, a 5 cell or nowMove steps. An arrow
     * cell turns the walk and is cleared; a 0 cell is crossed straight. Returns the step count, or
     * 0 if no step was taken or the last cell reached held 0.
     */
    public int _DoMove(int x, int y, int f, int nowMove) {
        int f0 = 0;
        int d = 0;
        aaMove[d][0] = x;
        aaMove[d][1] = y;
        aaMove[d][2] = f;
        for (;;) {
            switch (f) {
                case 0:
                    --y;
                    break;
                case 1:
                    --x;
                    break;
                case 2:
                    ++y;
                    break;
                case 3:
                    ++x;
                    break;
            }
            if (x < 0 || y < 0 || x >= wFinal || y >= hFinal || 5 == aaData[y][x]) {
                break;
            }
            ++d;
            f0 = aaData[y][x];

            if (aaData[y][x] > 0) {
                f = f0 - 1;
                aaData[y][x] = 0;
            }

            aaMove[d][0] = x;
            aaMove[d][1] = y;
            aaMove[d][2] = f;

            if (d >= nowMove) {
                break;
            }
        }
        if (0 == f0) {
            d = 0;
        }
        return d;
    }

    /**
     * Replays box c from (x,y) with its stored start direction, kept 1-based here as in aaData;
     * returns the step count, or 0 when c is outside 0..MC-1.
     */
    public int DoMove(int x, int y, int c) {
        int f, f0;
        int i = 0;
        int d = 0;
        if (c < 0 || c >= MC) {
            return i;
        }
        f = aaBox[c][2] + 1;
        f0 = f;
        aaMove[d][0] = x;
        aaMove[d][1] = y;
        aaMove[d][2] = f;
        aaData[y][x] = 0;
        for (;;) {
            switch (f - 1) {
                case 0:
                    --y;
                    break;
                case 1:
                    --x;
                    break;
                case 2:
                    ++y;
                    break;
                case 3:
                    ++x;
                    break;
            }
            if (x < 0 || y < 0 || x >= wFinal || y >= hFinal) {
                break;
            }
            // Cells of 10 or more hold a box that has already stopped, so this box halts before
            // them.
            if (aaData[y][x] / 10 > 0) {
                break;
            }
            ++d;
            f0 = aaData[y][x] % 10;

            aaMove[d][0] = x;
            aaMove[d][1] = y;
            aaMove[d][2] = f;
            aaData[y][x] = 0;

            // Reaching an endpoint stops the box on it.
            if (5 == f0) {
                break;
            }

            if (f0 > 0) {
                aaData[y][x] = 0;
                f = f0;
            }
        }
        // The stopping cell gets (c+1)*10 plus the last digit read, e.g. box 2 stopping on an
        // endpoint gives 35; a box that never moved keeps its start direction, e.g. box 0 with f =
        // 3 gives 13.
        aaData[aaMove[d][1]][aaMove[d][0]] = (c + 1) * 10 + f0 % 10;
        return d;
    }

}
