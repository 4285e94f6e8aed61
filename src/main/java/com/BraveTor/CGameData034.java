/*
 * Generates one winding path across the grid and encodes each cell for drawing. GetData retries
 * _GetData, which walks from the bottom-left cell to the top-right cell through unvisited cells.
 * Each path cell stores its entry side times ten plus its exit side, and aaItem lists the cells in
 * walk order. Some path cells are then turned into code 4, and up to cFinal/8 of those, spaced
 * apart, become points coded 118. The start is coded 111 and the end 112 or 113, and MatchData
 * converts any of these codes to a tile index.
 */
package com.BraveTor;

public class CGameData034 extends CGameRand {

    int MX = 8;
    int MY = 9;
    int[][] aaData;
    int wFinal;
    int hFinal;
    /**
     * aaItem lists path cells in walk order as x, y and cell code, with cFinal its length; aaPoint
     * holds chosen point cells, cntPoint of them in use.
     */
    int[][] aaItem;
    int cFinal;
    int[][] aaPoint;
    int cntPoint;

    public CGameData034() {

        aaData = new int[MY][MX];
        // Both buffers have 100 rows, while a path on the 8×9 grid visits at most 72 cells.
        aaItem = new int[100][3];
        cFinal = 0;
        aaPoint = new int[100][3];
        cntPoint = 0;
    }

    public void GetData(int w, int h) {

        if (w > MX) {
            w = MX;
        }
        if (h > MY) {
            h = MY;
        }
        int w0 = w / 2 + 1;
        int h0 = h / 2 + 1;

        // every 200 failed attempts, shrink the height or the width in turn
        for (int t0 = 1;; t0++) {
            // When n%3 is 0 nothing shrinks, so the 200-attempt steps cycle height, width, pause.
            if (0 == t0 % 200) {
                int n = t0 / 200;
                if (1 == n % 3) {
                    h -= 1;
                } else if (2 == n % 3) {
                    w -= 1;
                }
            }
            if (w < w0) {
                w = w0;
            }
            if (h < h0) {
                h = h0;
            }
            wFinal = w;
            hFinal = h;
            for (int y = 0; y < MY; ++y) {
                for (int x = 0; x < MX; ++x) {
                    aaData[y][x] = -2;
                }
            }
            if (_GetData(w, h)) {
                break;
            }
        }
    }

    public boolean _GetData(int w, int h) {

        cFinal = 0;
        int y;
        int x;
        // -1 marks unvisited cells inside w×h, and the walk only enters cells below zero.
        for (y = 0; y < h; ++y) {
            for (x = 0; x < w; ++x) {
                aaData[y][x] = -1;
            }
        }

        y = h - 1;
        x = 0;
        // f0 = 2 makes the start's entry side the one toward larger y; its first exit is 3 or 0,
        // both inside the grid from the bottom-left corner.
        int f0 = 2;
        int f = (Rand(2) + 3) % 4;
        int[] dirs = new int[4];
        dirs[1] = 1;
        dirs[2] = 2;
        dirs[3] = 3;

        int i;
        int d = 0;
        // random walk from the bottom-left cell to the top-right cell
        for (;; ++d) {
            aaData[y][x] = f0 * 10 + f;

            aaItem[d][0] = x;
            aaItem[d][1] = y;
            aaItem[d][2] = aaData[y][x];

            if (0 == y && w - 1 == x) {
                cFinal = d + 1;
                break;
            }

            // f0 becomes the next cell's side facing back, e.g. exit 3 gives entry 1.
            f0 = (f + 2) % 4;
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

            // After dirs passes through CGV.RandArray, the loop below takes the first entry in
            // array order that leads to an in-grid unvisited neighbor and is not the way back.
            CGV.RandArray(dirs, 4, this);

            boolean goOn = false;
            for (i = 0; i < 4; ++i) {
                if (dirs[i] == f0) {
                    continue;
                }
                int x0 = x;
                int y0 = y;
                switch (dirs[i]) {
                    case 0:
                        --y0;
                        break;
                    case 1:
                        --x0;
                        break;
                    case 2:
                        ++y0;
                        break;
                    case 3:
                        ++x0;
                        break;
                }
                if (x0 < 0 || y0 < 0 || x0 >= w || y0 >= h) {
                    continue;
                }
                if (aaData[y0][x0] < 0) {
                    f = dirs[i];
                    goOn = true;
                    break;
                }
            }
            // With no unvisited neighbor the walk is at a dead end and the whole attempt fails.
            if (!goOn) {
                return false;
            }
        }

        // Among interior path cells outside the 3×3 blocks at the start and end corners, finds the
        // smallest and largest x²+y², with ties keeping the earlier index; index -1 remains if no
        // cell qualifies.
        int[] nearest = { -1, -1 };
        int[] farthest = { -1, -1 };
        int n;
        for (i = 1; i < cFinal - 1; ++i) {

            if (wFinal - 3 <= aaItem[i][0] && aaItem[i][1] < 3) {
                continue;
            }
            if (hFinal - 3 <= aaItem[i][1] && aaItem[i][0] < 3) {
                continue;
            }

            if (nearest[0] < 0) {
                nearest[0] = i;
                farthest[0] = i;

                nearest[1] = (int) (Math.pow(aaItem[i][0], 2) + Math.pow(aaItem[i][1], 2));
                farthest[1] = nearest[1];
                continue;
            }

            n = (int) (Math.pow(aaItem[i][0], 2) + Math.pow(aaItem[i][1], 2));

            if (n < nearest[1]) {
                nearest[0] = i;
                nearest[1] = n;
            }
            if (n > farthest[1]) {
                farthest[0] = i;
                farthest[1] = n;
            }
        }

        cntPoint = 0;
        // Candidates are nearest, farthest, then random interior indices; e.g. cFinal = 20 gives
        // bound 10-4-2-1 = 3, so n runs -2..2 for five candidates.
        for (n = -2; n < cFinal / 2 - cFinal / 5 - cFinal / 10 - 1; ++n) {
            if (-2 == n) {
                i = nearest[0];
            } else if (-1 == n) {
                i = farthest[0];
            } else {
                i = Rand(cFinal - 2) + 1;
            }
            if (i < 0) {
                continue;
            }
            x = aaItem[i][0];
            y = aaItem[i][1];

            int j;
            for (j = 0; j < 4; ++j) {
                dirs[j] = 1;
            }
            if (4 == aaItem[i][2]) {
                continue;
            }
            // Clearing the entry and exit sides leaves 1 only on the cell's two free sides.
            dirs[aaItem[i][2] / 10] = 0;
            dirs[aaItem[i][2] % 10] = 0;

            // a cell becomes a crossing only if no free side leads into a path pointing back at it
            for (j = 0; j < 4; ++j) {
                if (0 == dirs[j]) {
                    continue;
                }
                int x0 = x;
                int y0 = y;
                switch (j) {
                    case 0:
                        --y0;
                        break;
                    case 1:
                        --x0;
                        break;
                    case 2:
                        ++y0;
                        break;
                    case 3:
                        ++x0;
                        break;
                }
                if (x0 < 0 || y0 < 0 || x0 >= w || y0 >= h) {
                    continue;
                }
                if (aaData[y0][x0] < 0) {
                    continue;
                }
                // A free side j is blocked by a crossing neighbor or one whose entry or exit faces
                // this cell, e.g. j = 3 is blocked by a neighbor with side 1.
                if (4 != aaData[y0][x0] && (aaData[y0][x0] / 10 + 2) % 4 != j && (aaData[y0][x0] % 10 + 2) % 4 != j) {
                    continue;
                }
                break;
            }
            if (j < 4) {
                continue;
            }

            aaData[y][x] = 4;
            // aaItem is updated too, so a repeated random pick of this index is skipped by the 4
            // check.
            aaItem[i][2] = 4;

            // Cells near the start and end corners can become crossings but never points.
            if (wFinal - 3 <= x && y < 3) {
                continue;
            }
            if (hFinal - 3 <= y && x < 3) {
                continue;
            }

            int k;
            for (k = 0; k < cntPoint; ++k) {
                // Refuses a point inside the 6×6 window from three cells before to two cells after
                // an existing point on each axis.
                if (aaPoint[k][0] - 3 <= x && x < aaPoint[k][0] + 3 && aaPoint[k][1] - 3 <= y && y < aaPoint[k][1] + 3) {
                    break;
                }
            }
            if (k < cntPoint) {
                continue;
            }
            aaPoint[cntPoint][0] = x;
            aaPoint[cntPoint][1] = y;
            aaPoint[cntPoint][2] = 118;
            ++cntPoint;
        }

        // Paths shorter than 8 cells get no points; otherwise the first cFinal/8 found are kept,
        // e.g. 30 cells keep 3, and finding none fails the attempt.
        if (cFinal / 8 < 1) {
            cntPoint = 0;
        } else {
            if (cFinal / 8 < cntPoint) {
                cntPoint = cFinal / 8;
            }
            if (cntPoint < 1) {
                return false;
            }

            for (n = 0; n < cntPoint; ++n) {
                aaData[aaPoint[n][1]][aaPoint[n][0]] = 118;
            }
        }

        aaItem[0][2] = 111;
        aaData[aaItem[0][1]][aaItem[0][0]] = aaItem[0][2];
        // d equals cFinal-1 here, the top-right cell; it becomes 112 when entered from side 1,
        // else 113.
        aaItem[d][2] = (1 == aaItem[d][2] / 10) ? 112 : 113;
        aaData[aaItem[d][1]][aaItem[d][0]] = aaItem[d][2];

        return true;
    }

    /**
     * Codes of 100 and up keep their last two digits (118 gives 18), and 4 gives 14. A two-side
     * code gives 20 or 21 for straight runs on the 0-2 or 1-3 axis, and 22 to 25 for bends with
     * sides {0,1}, {1,2}, {2,3} or {3,0}. Anything unmatched, such as -1, gives 0.
     */
    public int MatchData(int v) {
        int i;
        if (v >= 100) {
            i = v % 100;
        } else {
            if (4 == v) {
                i = 14;
            } else {
                int f0 = v / 10;
                int f = v % 10;
                i = 0;
                if ((f0 + 2) % 4 == f) {
                    i = (0 == f0 % 2) ? (20) : (21);
                } else if ((0 == f0 && 1 == f) || (0 == f && 1 == f0)) {
                    i = 22;
                } else if ((1 == f0 && 2 == f) || (1 == f && 2 == f0)) {
                    i = 23;
                } else if ((2 == f0 && 3 == f) || (2 == f && 3 == f0)) {
                    i = 24;
                } else if ((3 == f0 && 0 == f) || (3 == f && 0 == f0)) {
                    i = 25;
                }
            }
        }
        return i;
    }

}
