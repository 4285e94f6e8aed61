/*
 * A number-placement puzzle on a grid, with a tray of pieces along the bottom row. SetData runs in
 * phases: it sizes the board from the selected mode, seeds the generator from mode and level, and
 * builds a solvable board. Each piece's negative value is summed into the cells along its lines
 * (row and column for odd values, both diagonals for even ones), and some of those cells become
 * positive targets. OnMessage drags a tray piece onto an empty cell, previews its effect, and
 * commits it on release, recording the board in a ring of undo states. UpdateData redraws every
 * tile from aaData and reports a win when no target remains nonzero, or a loss when all pieces are
 * placed without that.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;

public class CGameMain082 extends CGameMainBase
{
    // 数据变量
    CGameRand cRand = new CGameRand();
    CGameHelp btnHelp = new CGameHelp();
    CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);
    /**
     * MY-1 (row 8) is the tray of pieces, so the playable grid has at most MY-1 rows; MC is the
     * most pieces a level can have, and space is the tile pitch in pixels.
     */
    int	MX = 7, MY = 9, MC = 7, space = 68;		//长、 高 、总数 、间间隔
    /**
     * Slots in use: 0 is the mask image, 1 a positive remainder, 6 a negative remainder, 2 a
     * solved zero, 3 a diagonal piece, 4 a row-and-column piece, and 5 the gray back fill.
     */
    Bitmap[] aBmpMain = new Bitmap[7];
    Bitmap bmpError = ImageHW.GetBmp(R.drawable.square_red);
    //	 UI类变量
    CUiTextFrame[][] aaTxtBox = (CUiTextFrame[][]) Array.newInstance(CUiTextFrame.class, new int[] {MY, MX});
    CUiPic[][] aaPicBack = (CUiPic[][]) Array.newInstance(CUiPic.class, new int[] {MY, MX});
    CUiPic[][] aaPicBox = (CUiPic[][]) Array.newInstance(CUiPic.class, new int[] {MY, MX});
    CUiPic picSelect = null;
    CUiTextFrame txtSelect = null;
    CUiEffect[][] aaEffMask = (CUiEffect[][]) Array.newInstance(CUiEffect.class, new int[] {MY, MX});
    /**
     * Undo ring size; only the last MSAVE board states can be restored.
     */
    int	MSAVE = 10;
    /**
     * nowSave counts states saved since the start of a level; minSave is the oldest count whose
     * slot has not yet been overwritten.
     */
    int nowSave, minSave;							//当前下标和最小备份的下标
    /**
     * Per piece k: [0] its value, [1] and [2] its solution cell, [3] how many target cells it
     * feeds (used only while generating).
     */
    int[][] aaBox = new int[MC][4];		//数字，位置x，位置y、跟数
    /**
     * Board encoding: a value of 100 or more is a placed piece (its index plus 100), -100 or less
     * is an empty or unused cell, 0 is a solved target, and anything else is the remainder still
     * needed; in the tray row, 100 or more means the slot still holds a piece.
     */
    int[][] aaData = new int[MY][MX];
    /**
     * Snapshot taken before a drag or before help opens; it is restored when a drag is dropped
     * back in place or help closes.
     */
    int[][] aaData2 = new int[MY][MX];
    /**
     * The generated starting board; help rebuilds from it.
     */
    int[][] aaData0 = new int[MY][MX];
    int[][][] aaaSave = new int[MSAVE][MY][MX];
    int wFinal = 0, hFinal = 0, cFinal = 0;
    int[] anFour = new int[4];
    int[] acOrder = new int[MC];
    /**
     * Per cell during generation: [0] the number of pieces whose lines cross it, [1] the sum of
     * their values, and [2..] their indices, which gives room for MC indices.
     */
    int[][][] aaaCheck = new int[MY][MX][MC + 2];			//右，下  总和，跟数 存储跟数位置
    /**
     * Total of crossing counts over the chosen target cells; a board is accepted only if this
     * reaches 2 * cFinal.
     */
    int cntEnd = 0;

    //	 属性变量
    int m_timePlayPre = -1;
    /**
     * -1 means help is off, 0 means pieces are shuffled on a timer, and a positive value is the
     * number of pieces shown at their solution cells.
     */
    int flagHelp = -1;
    /**
     * [0],[1] are the cell currently hovered (-1 in [0] means no drag); [2],[3] are the tray cell
     * the piece came from; [4] is its aaData code.
     */
    int[] anSelect = new int[5];			//是否选中，x，y	记录拖动原始位置和数字
    /**
     * Period timer for the shuffled help display; OnPaint calls SetHelp0 each time it reaches its
     * set time.
     */
    CTimeHW ctimeHelp = new CTimeHW();
    /**
     * Offset of the touch point inside the grabbed tile, so the dragged copy stays under the
     * finger at the same spot.
     */
    Point ptDown = new Point();
    /**
     * Top-left of the dragged tile; adding space/2 gives its center, which is tested against grid
     * cells.
     */
    Point ptCheck = new Point();

    /**
     * Builds tiles for the full MX by MY layout once; SetData later moves, shows or hides them to
     * fit the level size.
     */
    public CGameMain082()
    {
        super();
        m_picBack.SetBmp(R.drawable.back015);
        aBmpMain[0] = ImageHW.GetBmp(R.drawable.g082_000);
        aBmpMain[1] = ImageHW.GetBmp(R.drawable.g082_001);
        aBmpMain[2] = ImageHW.GetBmp(R.drawable.g082_002);
        aBmpMain[3] = ImageHW.GetBmp(R.drawable.g082_003);
        aBmpMain[4] = ImageHW.GetBmp(R.drawable.g082_004);
        aBmpMain[5] = ImageHW.CreateBmp(4, 4);
        aBmpMain[6] = ImageHW.GetBmp(R.drawable.g082_005);
        // Slot 5 is a 4x4 dark-gray bitmap that each back tile stretches into a square.
        ImageHW.FillBmp(aBmpMain[5], 0xFF404040);

        for(int j = 0; j < MY; j++)
            for(int i = 0; i < MX; i++)
            {
                aaPicBack[j][i] = new CUiPic(-1);
                aaPicBack[j][i].m_bmpArea = aBmpMain[5];
                // Integer division gives (68-4)/4 = 16, so the 4-pixel fill scales to 64 pixels,
                // leaving a 4-pixel gap in each 68-pixel pitch.
                aaPicBack[j][i].fScaledX = (space - 4) / 4;
                aaPicBack[j][i].fScaledY = (space - 4) / 4;
                Add(aaPicBack[j][i], space * i + 2, space * j + 2);
                aaPicBox[j][i] = new CUiPic(-1);
                // The box, its text and the mask are children of the back tile, so moving or
                // hiding the back tile carries them along.
                aaPicBack[j][i].Add(aaPicBox[j][i], -2, -2);
                // The tray row uses the opposite color pair from grid cells.
                if(j < MY - 1)
                    aaTxtBox[j][i] = new CUiTextFrame(40.0F, 0xFFFFFFFF, 0xFF000000, 5, 1);
                else
                    aaTxtBox[j][i] = new CUiTextFrame(40.0F, 0xFF000000, 0xFFFFFFFF, 5, 1);
                aaPicBox[j][i].Add(aaTxtBox[j][i], space / 2 + 2, 48);
                aaEffMask[j][i] = new CUiEffect();
                aaEffMask[j][i].SetFlash(1, 0, 800000000, aBmpMain[0],
                  400000.0F, 0, 0, 0, 0, 64, 160, 0, 0, 1f, 1f, 1f, 1f);
                aaPicBack[j][i].Add(aaEffMask[j][i], -2, -2);

            }
        // A floating copy of the grabbed piece; OnPaint moves it with the pointer while
        // anSelect[0] >= 0.
        picSelect = new CUiPic(-1);
        txtSelect = new CUiTextFrame(40.0F, 0xFF000000, 0xFFFFFFFF, 5, 1);
        Add(picSelect, 0, 0);
        picSelect.Add(txtSelect, 0, 48);

        Add(m_cTitle, 89, 5);
        Add(btnPre, 392, 5);
        Add(btnHelp, 2, 5);
    }
    public void SetData0()
    {
        picSelect.m_isShow = false;
        for(int y = 0; y < MY; y++)
            for(int x = 0; x < MX; x++)
                aaEffMask[y][x].m_isShow = false;
    }
    /**
     * Called repeatedly until it returns true: the first call (flag 0) runs the base setup and
     * sets the flag to 1; the next call (1..100) generates the board and sets it to 200; the call
     * after that finishes setup and returns true.
     */
    @Override
    public boolean SetData()
    {
        if(m_flagDataRun != 0)
        {
            if(m_flagDataRun <= 100)
            {
                m_flagDataRun = 200;
                // Seeding with mode and level makes each level's board repeatable; for example,
                // mode 2 at level 15 seeds 20015.
                int lv = CGV.levelSelect / CGameMain.m_cntGame;
                cRand.SetRandSeed(CGV.modeSelect * 10000 + lv);
                // Mode 4 uses the full 7x8 grid with 7 pieces; other modes use a (4+mode) by
                // (4+mode) grid with 3+mode pieces, so mode 1 gives 5x5 with 4 pieces.
                wFinal = CGV.modeSelect == 4 ? MX : MX - 3 + CGV.modeSelect;
                hFinal = CGV.modeSelect == 4 ? MY - 1 : MY - 1 - 4 + CGV.modeSelect;
                cFinal = CGV.modeSelect == 4 ? MC : MC - 4 + CGV.modeSelect;
                // n is the gap between tray tiles and x is the left margin; with a width of 480
                // and 4 pieces, n = 208/5 = 41 and x = (208-123)/2 = 42.
                int n = (CGV.wGame - space * cFinal) / (cFinal + 1);
                int x = (CGV.wGame - space * cFinal - (cFinal - 1) * n) / 2;
                int k, t, y;
                for(k = 0; k < MC; k++)
                {
                    // Tray slots drop the gray back fill, so only the piece shows there.
                    aaPicBack[MY - 1][k].m_bmpArea = null;
                    if(k < cFinal)
                    {
                        SetChildPos(aaPicBack[MY - 1][k], (space + n) * k + x, 640);
                        aaPicBack[MY - 1][k].m_isShow = true;
                    }
                    else
                    {
                        // Unused tray slots and off-level grid cells get -100, so every board loop
                        // sees them as empty.
                        aaData[MY - 1][k] = -100;
                        aaPicBack[MY - 1][k].m_isShow = false;
                    }
                }
                // Centers the grid horizontally, and vertically within a 600-pixel band starting
                // 60 pixels down; for 5 rows, y = (600-340)/2 + 60 = 190.
                x = (CGV.wGame - space * wFinal) / 2;
                y = (600 - space * hFinal) / 2 + 60;
                for(int j = 0; j < MY - 1; j++)
                    for(int i = 0; i < MX; i++)
                    {
                        if(j < hFinal && i < wFinal)
                        {
                            SetChildPos(aaPicBack[j][i], space * i + x + 2, space * j + y + 2);
                            aaPicBack[j][i].m_isShow = true;
                        }
                        else
                        {
                            aaData[j][i] = -100;
                            aaPicBack[j][i].m_isShow = false;
                        }
                    }
                // acOrder decides which piece sits in each tray slot; it is set once per level, so
                // a regenerated board keeps the same tray order.
                CGV.SetArray(acOrder, cFinal, 0);
                CGV.RandArray(acOrder, cFinal, cRand);
                // Generates piece values, cells and targets; it repeats from scratch whenever ten
                // attempts to choose targets all fail.
                while(true)
                {
                    for(y = 0; y < hFinal; y++)
                        for(x = 0; x < wFinal; x++)
                        {
                            aaaCheck[y][x][0] = 0;
                            aaaCheck[y][x][1] = 0;
                            aaData[y][x] = -100;
                        }
                    k = 0;
                    while(k < cFinal)
                    {
                        // Tray slot k holds piece acOrder[k], stored as index plus 100.
                        aaData[MY - 1][k] = acOrder[k] + 100;
                        while(true)
                        {
                            // Draws a negative value and keeps it only if its magnitude differs
                            // from every earlier piece's.
                            n = -(cRand.Rand(9) + 1);
                            for(t = 0; t < k; t++)
                            {
                                if(n == aaBox[t][0] || n == -aaBox[t][0])
                                    break;
                            }
                            if(t >= k)
                            {
                                aaBox[k][0] = n;
                                aaBox[k][3] = 0;
                                break;
                            }
                        }
                        // Cells already holding a piece are above 0 after the reset, so each piece
                        // gets its own cell.
                        do
                        {
                            x = cRand.Rand(wFinal);
                            y = cRand.Rand(hFinal);
                        } while(aaData[y][x] > 0);
                        aaBox[k][1] = x;
                        aaBox[k][2] = y;
                        aaData[y][x] = k + 100;
                        x = aaBox[k][1];
                        y = aaBox[k][2];
                        aaData[y][x] = k + 100;
                        n = aaBox[k][0];
                        int i, j;
                        i = x;
                        j = y;
                        // Adding 10 keeps the operand positive for values -9..-1, so % gives 0 or
                        // 1: odd values such as -3 (7 % 2 = 1) act on their row and column, and
                        // even values such as -4 act on both diagonals.
                        if((n + 10) % 2 == 1)
                        {
                            y = j;
                            for(x = 0; x < wFinal; x++)
                            {
                                // Only cells still at -100 are counted, so piece cells are
                                // skipped, and the piece's own cell is never counted twice for row
                                // and column.
                                if(-100 >= aaData[y][x])
                                {	//横向
                                    aaaCheck[y][x][1] += n;
                                    aaaCheck[y][x][0]++;
                                    aaaCheck[y][x][aaaCheck[y][x][0] + 1] = k;
                                }
                            }
                            x = i;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(-100 >= aaData[y][x])
                                {	//纵向
                                    aaaCheck[y][x][1] += n;
                                    aaaCheck[y][x][0]++;
                                    aaaCheck[y][x][aaaCheck[y][x][0] + 1] = k;
                                }
                            }
                        }
                        else
                        {
                            y = j;
                            // Starts the main diagonal at row 0, column i - j; a piece at (3,2)
                            // covers (1,0), (2,1), (4,3) and so on, and the anti-diagonal starting
                            // at column 5 covers (5,0), (4,1), (2,3). Columns outside 0..wFinal-1
                            // are skipped.
                            x = i - y;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(x >= 0 && x < wFinal && -100 >= aaData[y][x])
                                {
                                    aaaCheck[y][x][1] += n;
                                    aaaCheck[y][x][0]++;
                                    aaaCheck[y][x][aaaCheck[y][x][0] + 1] = k;
                                }
                                x++;
                            }
                            y = j;
                            x = i + y;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(x >= 0 && x < wFinal && -100 >= aaData[y][x])
                                {
                                    aaaCheck[y][x][1] += n;
                                    aaaCheck[y][x][0]++;
                                    aaaCheck[y][x][aaaCheck[y][x][0] + 1] = k;
                                }
                                x--;
                            }
                        }
                        k++;
                    }
                    // Saves the placement, so each target-choosing attempt restarts from it.
                    CopyData(aaData0, aaData);
                    t = 0;
                    // Odds denominator of 4 or 5 for turning a crossed cell into a target.
                    n = cRand.Rand(2) + 4;
                    while(t < 10)
                    {
                        if(t > 0)
                            CopyData(aaData, aaData0);
                        t++;
                        cntEnd = 0;
                        for(k = 0; k < cFinal; k++)
                            aaBox[k][3] = 0;
                        for(y = 0; y < hFinal; y++)
                            for(x = 0; x < wFinal; x++)
                            {
                                // Solution cells of pieces become empty cells for the player to
                                // fill.
                                if(aaData[y][x] >= 100)
                                    aaData[y][x] = -100;
                                else if(aaaCheck[y][x][1] != 0)
                                {
                                    // A cell crossed by c pieces becomes a target with chance c in
                                    // n; for example, c = 2 and n = 5 means Rand(5) < 2. A cell
                                    // with c >= n is always chosen.
                                    if(aaaCheck[y][x][0] > 0 &&
                                      cRand.Rand(n) < aaaCheck[y][x][0])
                                    {
                                        cntEnd += aaaCheck[y][x][0];
                                        // The target is the negated sum, so it is positive; cells
                                        // crossed by pieces -3 and -4 need 7.
                                        aaData[y][x] = -aaaCheck[y][x][1];
                                        for(int i = 0; i < aaaCheck[y][x][0]; i++)
                                            aaBox[aaaCheck[y][x][i + 2]][3]++;
                                    }
                                }
                            }
                        // Accepts when the targets carry at least two crossings per piece and
                        // every piece feeds at least one target.
                        if(cntEnd >= cFinal * 2)
                        {
                            for(k = 0; k < cFinal; k++)
                            {
                                if(aaBox[k][3] == 0)
                                    break;
                            }
                            if(k >= cFinal)
                            {
                                // Setting t to 0 marks success, so the t < 10 test below leaves
                                // the outer loop.
                                t = 0;
                                break;
                            }
                        }
                    }
                    if(t < 10)
                        break;
                }
                // aaData0 now holds the puzzle as the player first sees it: pieces in the tray and
                // targets on the grid.
                CopyData(aaData0, aaData);
            }
            else
            {
                m_flagDataRun = 0;
                nowSave = -1;
                // Help allowance is cFinal/2 in modes below 4 and cFinal/3 in mode 4; for example,
                // 7 pieces in mode 4 allow 2.
                btnHelp.SetMaxHelp(CGV.modeSelect < 4 ? cFinal / 2 : cFinal / 3);
                btnHelp.SetStart();
                SetData0();
                // Starting from nowSave = -1, this saves the starting board as state 0, which
                // leaves the undo button in its flag-2 state.
                SaveData();
                UpdateData();
                flagHelp = -1;
                anSelect[0] = -1;
                btnHelp.btnHelp.SetFlag(0);
                return true;
            }
        }
        else
        {
            super.SetData();
            m_flagDataRun = 1;
            CGameMain.modeWin = 24;
        }
        return false;
    }
    /**
     * Copies the whole MX by MY layout, including the tray row, so a snapshot restores pieces in
     * the tray as well as the grid.
     */
    public void CopyData(int[][] aa, int[][] bb)
    {
        for(int y = 0; y < MY; y++)
            for(int x = 0; x < MX; x++)
            {
                aa[y][x] = bb[y][x];
            }
    }
    /**
     * Saves into slot nowSave % MSAVE; at nowSave 12, the slot is 2 and minSave becomes 3, since
     * slots for states 0..2 have been overwritten.
     */
    public void SaveData()
    {
        nowSave++;
        minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - MSAVE + 1);
        int n = nowSave % MSAVE;
        CopyData(aaaSave[n], aaData);
        // Flag 2 when no earlier state remains, otherwise 0.
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }
    /**
     * Clamps to the oldest surviving state, so undoing past it reloads that state.
     */
    public void LoadData(int n)
    {
        if(n < minSave) n = minSave;
        nowSave = n;
        n = n % MSAVE;
        CopyData(aaData, aaaSave[n]);
        btnPre.SetFlag(nowSave == minSave ? 2 : 0);
    }
    /**
     * Redraws the tray and grid from aaData, then checks the end of play; r counts grid cells
     * whose remainder is not yet zero.
     */
    public void UpdateData()
    {
        int r = 0, k = 0, n = 0;
        for(k = 0; k < cFinal; k++)
        {
            if(aaData[MY - 1][k] >= 100)
            {
                n = aaData[MY - 1][k] % 100;
                aaPicBox[MY - 1][k].m_isShow = true;
                // Slot 4 for row-and-column pieces (odd values), slot 3 for diagonal pieces (even
                // values).
                aaPicBox[MY - 1][k].m_bmpArea = aBmpMain[(aaBox[n][0] + 10) % 2 + 3];
                aaTxtBox[MY - 1][k].SetInt(aaBox[n][0]);
                aaTxtBox[MY - 1][k].SetColor(0xFF000000, 0xFFFFFFFF);
                // Positive numbers are nudged 2 pixels right of the values given to negative
                // numbers.
                aaTxtBox[MY - 1][k].m_ptPos.x = aaBox[n][0] > 0 ? space / 2 + 2 : space / 2;
            }
            else
                aaPicBox[MY - 1][k].m_isShow = false;
        }
        for(int y = 0; y < hFinal; y++)
            for(int x = 0; x < wFinal; x++)
            {
                if(aaData[y][x] >= 100)
                {
                    n = aaData[y][x] % 100;
                    aaPicBox[y][x].m_isShow = true;
                    aaPicBox[y][x].m_bmpArea = aBmpMain[(aaBox[n][0] + 10) % 2 + 3];
                    aaTxtBox[y][x].SetInt(aaBox[n][0]);
                    // Pieces on the grid are drawn at half alpha; help raises the ones it reveals
                    // back to 255.
                    aaPicBox[y][x].m_alpha = 128;
                    aaTxtBox[y][x].m_alpha = 128;
                    aaTxtBox[y][x].SetColor(0xFF000000, 0xFFFFFFFF);
                    aaTxtBox[y][x].m_ptPos.x = aaBox[n][0] > 0 ? space / 2 + 2 : space / 2;
                }
                else if(aaData[y][x] <= -100)
                {
                    aaPicBox[y][x].m_bmpArea = null;
                    aaTxtBox[y][x].SetText("");
                }
                else if(aaData[y][x] == 0)
                {
                    aaPicBox[y][x].m_bmpArea = aBmpMain[2];
                    aaTxtBox[y][x].SetText("");
                    aaPicBox[y][x].m_alpha = 255;
                    aaTxtBox[y][x].m_alpha = 255;
                }
                else
                {
                    // Any value between -99 and 99 other than 0 is an unfinished target, including
                    // ones overshot below zero.
                    r++;
                    aaPicBox[y][x].m_bmpArea = aaData[y][x] > 0 ? aBmpMain[1] : aBmpMain[6];
                    aaTxtBox[y][x].SetInt(aaData[y][x]);
                    aaPicBox[y][x].m_alpha = 255;
                    aaTxtBox[y][x].m_alpha = 255;
                    aaTxtBox[y][x].SetColor(0xFFFFFFFF, 0xFF000000);
                    aaTxtBox[y][x].m_ptPos.x = aaData[y][x] > 0 ? space / 2 + 2 : space / 2;
                }
            }
        // Results are checked only when no drag or help is active and play state is 100.
        if(anSelect[0] < 0)
        {
            if(flagHelp < 0 && m_flagMain == 100 && r == 0)
            {
                anSelect[0] = -1;
                SetData0();
                // All targets are zero: a win, which UpdateFlag turns into a notice to CGameMain.
                m_flagNext = 10000;
            }
            else if(flagHelp < 0 && m_flagMain == 100 && nowSave == cFinal && r > 0)
                m_flagNext = 20000;
        }
    }
    /**
     * Applies a pending m_flagNext: it sets the period for the new state and restarts m_ctimeFlag,
     * so Timer measures from the moment of the transition.
     */
    public void UpdateFlag()
    {
        if(m_flagMain != m_flagNext)
        {
            m_flagMain = m_flagNext;
            switch(m_flagMain)
            {
                case 1:
                    m_timeFlag = 100;
                    break;
                case 100:
                    m_timeFlag = 10000000;
                    btnHelp.btnHelp.SetFlag(0);
                    break;
                case 200:
                    m_timeFlag = 333;
                    break;
                case 10000:
                    m_timeFlag = 100;
                    // Win and loss hand the outcome to CGameMain (9999 or 19999) and set the help
                    // button to flag 2.
                    CGameMain.m_flagNext = 9999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
                case 20000:
                    m_timeFlag = 100;
                    CGameMain.m_flagNext = 19999;
                    btnHelp.btnHelp.SetFlag(2);
                    break;
            }
            m_ctimeFlag.Set(0, m_timeFlag);
        }
    }
    /**
     * When the state's period has elapsed, it advances: 1 and 200 go to 100, and 10000 goes to
     * 10001; state 100 has a long period and does not advance here.
     */
    public void Timer()
    {
        if(m_flagMain == m_flagNext)
        {
            int timeNow = m_ctimeFlag.Get();
            if(timeNow == m_timeFlag)
                switch(m_flagMain)
                {
                    case 1:
                        m_flagNext = 100;
                        break;
                    case 200:
                        m_flagNext = 100;
                        UpdateData();
                        break;
                    case 10000:
                        m_flagNext = 10001;
                        break;
                }
        }
    }
    @Override
    public void OnPaint(Point pt)
    {
        // While help shows shuffled pieces, it reshuffles each time the 500 period completes.
        if(flagHelp == 0 && ctimeHelp.Get() == ctimeHelp.GetSetTime())
            SetHelp0();
        if(anSelect[0] >= 0)
        {
            picSelect.m_isShow = true;
            picSelect.m_ptPos.set(CGV.msgPt.x - ptDown.x - 2, CGV.msgPt.y - ptDown.y - 2);
        }
        // Timer runs before UpdateFlag, so a transition it requests takes effect in the same
        // frame.
        Timer();
        UpdateFlag();
        super.OnPaint(pt);
    }
    /**
     * Restarts the period, then puts every tray piece on a random empty cell of the starting board
     * without applying values. At least cFinal empty cells always exist, because each solution
     * cell was emptied during generation.
     */
    public void SetHelp0()
    {
        ctimeHelp.Set(0, 500);
        CopyData(aaData, aaData0);
        SetData0();
        int i, x, y, k;
        for(k = 0; k < cFinal; k++)
        {
            i = aaData[MY - 1][k] % 100;
            do
            {
                x = CGV.Rand(wFinal);
                y = CGV.Rand(hFinal);
            } while(aaData[y][x] > -100);
            aaData[y][x] = aaData[MY - 1][k];
            aaData[MY - 1][k] = -100;
        }
        UpdateData();
    }
    @Override
    public void OnMessage(Point pt, int message, int p1, int p2)
    {
        // Input is ignored until the state machine has left state 0.
        if(m_flagMain > 0)
        {
            super.OnMessage(pt, message, p1, p2);
            // Message -1 while help is showing closes help and restores the board saved when help
            // opened.
            if(flagHelp >= 0 && message == -1)
            {
                flagHelp = -1;
                SetData0();
                CopyData(aaData, aaData2);
                UpdateData();
            }
            // Opening help saves the current board in aaData2, then shows either the first
            // flagHelp pieces at their solution cells or, for 0, the shuffling display.
            if(flagHelp < 0 && btnHelp.isShowHelp)
            {
                flagHelp = btnHelp.m_nowHelp;
                SetData0();
                CopyData(aaData2, aaData);
                if(flagHelp != 0)
                {
                    CopyData(aaData, aaData0);
                    for(int k = 0; k < flagHelp; k++)
                    {
                        int i, j, x, y, n = 0;
                        for(i = 0; i < cFinal; i++)
                        {
                            // Removes piece k from whichever tray slot holds it, since tray order
                            // follows acOrder and not index.
                            if((aaData[MY - 1][i] % 100) == k)
                            {
                                aaData[MY - 1][i] = -100;
                                break;
                            }
                        }
                        x = aaBox[k][1];
                        y = aaBox[k][2];
                        aaData[y][x] = k + 100;
                        n = aaBox[aaData[y][x] % 100][0];
                        i = x;
                        j = y;
                        // Applies piece k's value along its lines to numeric cells only, using the
                        // same parity rule and diagonal walk as generation.
                        if((n + 10) % 2 == 1) //横向和纵向
                        {
                            y = j;
                            for(x = 0; x < wFinal; x++)
                            {
                                if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                    aaData[y][x] += n;
                            }
                            x = i;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                    aaData[y][x] += n;
                            }
                        }
                        else	//两条对角线
                        {
                            y = j;
                            x = i - y;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(x >= 0 && x < wFinal && -100 < aaData[y][x] && aaData[y][x] < 100)
                                    aaData[y][x] += n;
                                x++;
                            }
                            y = j;
                            x = i + y;
                            for(y = 0; y < hFinal; y++)
                            {
                                if(x >= 0 && x < wFinal && -100 < aaData[y][x] && aaData[y][x] < 100)
                                    aaData[y][x] += n;
                                x--;

                            }
                        }
                    }
                    // UpdateData draws grid pieces at half alpha, so the loop below raises the
                    // revealed pieces to full alpha.
                    UpdateData();
                    for(int k = 0; k < flagHelp; k++)
                    {
                        int x = aaBox[k][1], y = aaBox[k][2];
                        aaPicBox[y][x].m_alpha = 255;
                        aaTxtBox[y][x].m_alpha = 255;
                    }
                }
                else
                    SetHelp0();
            }
            else if(CGV.IsMouseDown(btnPre))
            {
                SetData0();
                anSelect[0] = -1;
                LoadData(nowSave - 1);
                m_flagMain = 100;
                m_flagNext = 100;
                CGameMain.SetFlag100();
                btnHelp.btnHelp.SetFlag(0);
                UpdateData();
            }
            else if(flagHelp < 0 && m_flagMain == 100)
            {
                int j, i, x, y;
                // Message 2 picks up a tray piece: it records the grab offset and the piece's
                // origin, snapshots the board into aaData2, and empties the tray slot so the piece
                // appears lifted.
                if(message == 2)
                {
                    j = MY - 1;
                    for(i = 0; i < cFinal; i++)
                    {
                        // Only occupied tray slots can be grabbed; the hit box is one pitch square
                        // starting 2 pixels above and left of the tile.
                        if(aaData[j][i] >= 0)
                            if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x - 2,
                              aaPicBack[j][i].m_ptPos.y - 2, space, space))
                            {
                                SetData0();
                                x = i;
                                y = j;
                                int n = aaData[y][x] % 100;
                                picSelect.m_bmpArea = aaPicBox[y][x].m_bmpArea;
                                txtSelect.SetInt(aaBox[n][0]);
                                txtSelect.m_ptPos.x = aaBox[n][0] > 0 ? space / 2 + 2 : space / 2;
                                ptDown.set(CGV.msgPt.x - aaPicBack[y][x].m_ptPos.x,
                                  CGV.msgPt.y - aaPicBack[y][x].m_ptPos.y);
                                anSelect[0] = x;
                                anSelect[1] = y;
                                anSelect[2] = x;
                                anSelect[3] = y;
                                anSelect[4] = aaData[y][x];
                                CopyData(aaData2, aaData);
                                aaData[y][x] = -100;
                                UpdateData();
                                aaEffMask[y][x].m_isShow = true;
                                break;
                            }
                    }
                }
                // Message 1 during a drag previews a placement on the empty cell under the dragged
                // tile's center; the preview is rebuilt from aaData2 only when the hovered cell
                // changes.
                if(message == 1 && anSelect[0] >= 0)
                {
                    ptCheck.set(CGV.msgPt.x - ptDown.x, CGV.msgPt.y - ptDown.y);
                    for(j = 0; j < hFinal; j++)
                    {
                        for(i = 0; i < wFinal; i++)
                        {
                            // The test uses aaData2 so that only cells empty before the drag
                            // qualify, not cells changed by the current preview.
                            if(aaData2[j][i] <= -100 && CGV.IsInRect2(ptCheck.x + space / 2,
                              ptCheck.y + space / 2, aaPicBack[j][i].m_ptPos.x - 2,
                              aaPicBack[j][i].m_ptPos.y - 2, space, space))
                            {
                                x = i;
                                y = j;
                                if(x != anSelect[0] || y != anSelect[1])
                                {
                                    anSelect[0] = x;
                                    anSelect[1] = y;
                                    SetData0();
                                    CopyData(aaData, aaData2);
                                    aaData[y][x] = anSelect[4];
                                    int n = aaBox[aaData[y][x] % 100][0];
                                    // Applies the value to numeric cells on the piece's lines;
                                    // non-empty cells on those lines, piece cells included, get
                                    // the mask at zero offsets and unit factors, and empty cells
                                    // get offsets of 20 and factors of (68-40)/68, about 0.41.
                                    if((n + 10) % 2 == 1) //横向和纵向
                                    {
                                        i = anSelect[0];
                                        y = anSelect[1];
                                        for(x = 0; x < wFinal; x++)
                                        {
                                            if(-100 < aaData[y][x])
                                            {
                                                if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                                    aaData[y][x] += n;
                                                aaEffMask[y][x].m_isShow = true;
                                                aaEffMask[y][x]._an[0] = 0;
                                                aaEffMask[y][x]._an[1] = 0;
                                                aaEffMask[y][x]._an[2] = 0;
                                                aaEffMask[y][x]._an[3] = 0;
                                                aaEffMask[y][x]._af[0] = 1f;
                                                aaEffMask[y][x]._af[1] = 1f;
                                                aaEffMask[y][x]._af[2] = 1f;
                                                aaEffMask[y][x]._af[3] = 1f;
                                            }
                                            else
                                            {
                                                aaEffMask[y][x].m_isShow = true;
                                                aaEffMask[y][x]._an[0] = 20;
                                                aaEffMask[y][x]._an[1] = 20;
                                                aaEffMask[y][x]._an[2] = 20;
                                                aaEffMask[y][x]._an[3] = 20;
                                                aaEffMask[y][x]._af[0] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[1] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[2] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[3] = (float)(space - 40) / (float)space;
                                            }
                                        }
                                        x = anSelect[0];
                                        i = anSelect[1];
                                        for(y = 0; y < hFinal; y++)
                                        {
                                            if(-100 < aaData[y][x])
                                            {
                                                if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                                    aaData[y][x] += n;
                                                aaEffMask[y][x].m_isShow = true;
                                                aaEffMask[y][x]._an[0] = 0;
                                                aaEffMask[y][x]._an[1] = 0;
                                                aaEffMask[y][x]._an[2] = 0;
                                                aaEffMask[y][x]._an[3] = 0;
                                                aaEffMask[y][x]._af[0] = 1f;
                                                aaEffMask[y][x]._af[1] = 1f;
                                                aaEffMask[y][x]._af[2] = 1f;
                                                aaEffMask[y][x]._af[3] = 1f;
                                            }
                                            else
                                            {
                                                aaEffMask[y][x].m_isShow = true;
                                                aaEffMask[y][x]._an[0] = 20;
                                                aaEffMask[y][x]._an[1] = 20;
                                                aaEffMask[y][x]._an[2] = 20;
                                                aaEffMask[y][x]._an[3] = 20;
                                                aaEffMask[y][x]._af[0] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[1] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[2] = (float)(space - 40) / (float)space;
                                                aaEffMask[y][x]._af[3] = (float)(space - 40) / (float)space;
                                            }
                                        }
                                    }
                                    else	//两条对角线
                                    {
                                        y = anSelect[1];
                                        x = anSelect[0] - y;
                                        for(y = 0; y < hFinal; y++)
                                        {
                                            if(x >= 0 && x < wFinal)
                                            {
                                                if(-100 < aaData[y][x])
                                                {
                                                    if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                                        aaData[y][x] += n;
                                                    aaEffMask[y][x].m_isShow = true;
                                                    aaEffMask[y][x]._an[0] = 0;
                                                    aaEffMask[y][x]._an[1] = 0;
                                                    aaEffMask[y][x]._an[2] = 0;
                                                    aaEffMask[y][x]._an[3] = 0;
                                                    aaEffMask[y][x]._af[0] = 1f;
                                                    aaEffMask[y][x]._af[1] = 1f;
                                                    aaEffMask[y][x]._af[2] = 1f;
                                                    aaEffMask[y][x]._af[3] = 1f;
                                                }
                                                else
                                                {
                                                    aaEffMask[y][x].m_isShow = true;
                                                    aaEffMask[y][x]._an[0] = 20;
                                                    aaEffMask[y][x]._an[1] = 20;
                                                    aaEffMask[y][x]._an[2] = 20;
                                                    aaEffMask[y][x]._an[3] = 20;
                                                    aaEffMask[y][x]._af[0] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[1] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[2] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[3] = (float)(space - 40) / (float)space;
                                                }
                                            }
                                            x++;
                                        }
                                        y = anSelect[1];
                                        x = anSelect[0] + y;
                                        for(y = 0; y < hFinal; y++)
                                        {
                                            if(x >= 0 && x < wFinal)
                                            {
                                                if(-100 < aaData[y][x])
                                                {
                                                    if(-100 < aaData[y][x] && aaData[y][x] < 100)
                                                        aaData[y][x] += n;
                                                    aaEffMask[y][x].m_isShow = true;
                                                    aaEffMask[y][x]._an[0] = 0;
                                                    aaEffMask[y][x]._an[1] = 0;
                                                    aaEffMask[y][x]._an[2] = 0;
                                                    aaEffMask[y][x]._an[3] = 0;
                                                    aaEffMask[y][x]._af[0] = 1f;
                                                    aaEffMask[y][x]._af[1] = 1f;
                                                    aaEffMask[y][x]._af[2] = 1f;
                                                    aaEffMask[y][x]._af[3] = 1f;
                                                }
                                                else
                                                {
                                                    aaEffMask[y][x].m_isShow = true;
                                                    aaEffMask[y][x]._an[0] = 20;
                                                    aaEffMask[y][x]._an[1] = 20;
                                                    aaEffMask[y][x]._an[2] = 20;
                                                    aaEffMask[y][x]._an[3] = 20;
                                                    aaEffMask[y][x]._af[0] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[1] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[2] = (float)(space - 40) / (float)space;
                                                    aaEffMask[y][x]._af[3] = (float)(space - 40) / (float)space;
                                                }
                                            }
                                            x--;
                                        }
                                    }
                                    // The preview was rebuilt from aaData2, which still holds the
                                    // piece in its tray slot, so the slot is cleared again.
                                    aaData[anSelect[3]][anSelect[2]] = -100;
                                    UpdateData();
                                }
                                // Forces the outer row loop to end after the inner break.
                                j = 100;
                                break;
                            }
                        }
                    }
                }
                else if(message == -1 && anSelect[0] >= 0)
                {
                    SetData0();
                    if(anSelect[0] == anSelect[2] && anSelect[1] == anSelect[3])
                        CopyData(aaData, aaData2);
                    else
                        SaveData();
                    anSelect[0] = -1;
                    UpdateData();
                }
            }
        }
    }
}
