/*
 * Runs one puzzle level. The player taps a launch cell on the ring around a grid to push boxes
 * inward, and aims to leave each box on a target of its color. SetData builds the level over three
 * successive calls from seeded data in m_cData. OnPaint then drives a state machine each frame:
 * SetHelp on a help toggle, Timer to finish a timed state, and UpdateFlag to enter the next one.
 * OnMessage turns touches into a path preview and, on release, calls m_cData.Move, animates the
 * push and switches to state 1000. The launch-cell flags and box table are shared by every method
 * and are snapshotted by SaveData into a 100-slot undo ring that LoadData restores.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Cells are addressed as [row][column], and inner cell (r,c) of m_cData is drawn at [r+1][c+1].
 * Row 0, row hFinal+1, column 0 and column wFinal+1 form the launch ring. Its four corners are
 * hidden in SetData and nothing here shows them again.
 */
public class CGameMain037 extends CGameMainBase {
  // DATA
  CGameData037 m_cData = new CGameData037();

  // CHILD
  CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2,
      false, false);

  // CHILD
  // BUTTON
  CGameHelp btnHelp = new CGameHelp(); // 提示

  // UI
  int MX = 8;
  /**
   * MY rows by MX columns bound the whole board including the ring, so wFinal+2 must fit in MX and
   * hFinal+2 in MY. With the 6 by 8 size requested in SetData, the ring fills the grid exactly.
   */
  int MY = 10;
  /**
   * Row capacity of aaBox0 and aaBox2, so the level's cFinal must not exceed it.
   */
  int MC = 8;

  /**
   * True for a launch cell once the player has fired from it in this attempt. A cell is selectable
   * only when this is false and m_cData.aaIsUsed is true for it.
   */
  boolean[][] aaIsUsed = new boolean[MY][MX]; // 使用

  /**
   * Keeps aaIsUsed while help mode clears it, so SetHelp can put it back when help closes.
   */
  boolean[][] aaIsUsed2 = new boolean[MY][MX]; // 使用

  CUiPic[][] aaPicBack = new CUiPic[MY][MX]; // 圖

  /**
   * Overlay child of the matching aaPicBack tile. On inner cells it shows the target color, fully
   * opaque once matched; on ring cells it shows the rotated launch arrow.
   */
  CUiPic[][] aaPicEnd = new CUiPic[MY][MX]; // 圖

  /**
   * Slots 0 to 9 draw the selection preview and slots 10 upward draw one sprite per box, which
   * lets SetData0 clear the preview without hiding boxes.
   */
  CUiEffect[] aEffArrow = new CUiEffect[20]; // 動畫

  CUiEffect[] aEffHelp = new CUiEffect[20]; // 動畫

  // UI SAVE
  int[][] aaBox0 = new int[MC][5];

  /**
   * aaBox0 keeps the level's starting box table for help replays; aaBox2 keeps the player's table
   * while help shows the start.
   */
  int[][] aaBox2 = new int[MC][5];

  /**
   * Each undo slot stores the box table in its first cFinal rows and first five columns, reusing
   * the board-shaped array. The slot is the save number modulo 100.
   */
  int[][][] aaaSave = new int[100][MY][MX]; // 存檔

  /**
   * Lowest save number still held in the ring; LoadData never goes below it.
   */
  int minSave;

  /**
   * Save number of the state now shown, -1 until the first save of a level.
   */
  int nowSave;

  /**
   * Launch-cell flags per save, read and written at the same slot index as aaaSave.
   */
  boolean[][][] aaaSaveUsed = new boolean[10 * 100][MY][MX]; // 存檔

  CUiEffect[] aEffPush = new CUiEffect[2]; // 特效

  CUiEffect[] aEffFocus = new CUiEffect[2]; // 特效

  // UI IMAGE
  Bitmap[] aBmpMain = new Bitmap[50]; // 圖片

  /**
   * Pixel size of a cell, used both as the layout step and as the hit-test square.
   */
  int space = 60; // 空

  int[] aColor = new int[MC]; // 顏色

  Bitmap[] aBmpArrow = new Bitmap[22]; // 圖片

  /**
   * True from entering state 1000 until the next SaveData or LoadData, meaning the move on screen
   * has not been saved yet.
   */
  boolean isEffectShow = false; // 是否正在撥放動畫

  int m_timePlayPre = -1; // 前一步時間

  /**
   * Set during state 1000 when every box lands on a cell whose target code modulo 1000 equals its
   * color.
   */
  boolean isGoodEnd = false; // 是否達成目標

  boolean isShowHelp = false; // 是否有提示,false無,true有

  /**
   * Selected launch cell as column then row; a column of -1 means nothing is selected.
   */
  int aSelect[] = new int[2];

  /**
   * Help state last acted on, compared with btnHelp.isShowHelp so each toggle triggers SetHelp
   * once.
   */
  boolean m_isShowHelp = false; // true 顯示m_nowHelp

  int flagShowHelp = 0;

  // CTOR(+ INIT)
  public CGameMain037() {
    // Bitmaps go into fixed slots: 0 is the plain tile, 7 the launch tile, 9 the help arrow and 10
    // the ring arrow. Targets are picked from slot n%10+1, slots 11 to 32 hold the 22 preview
    // frames, and box sprites are picked from slot color+40.
    m_picBack.SetBmp(R.drawable.back015);

    aBmpMain[0] = ImageHW.GetBmp(R.drawable.g028_000);
    aBmpMain[1] = ImageHW.GetBmp(R.drawable.g028_001);
    aBmpMain[2] = ImageHW.GetBmp(R.drawable.g028_003);
    aBmpMain[3] = ImageHW.GetBmp(R.drawable.g028_004);
    aBmpMain[4] = ImageHW.GetBmp(R.drawable.g028_005);
    aBmpMain[5] = ImageHW.GetBmp(R.drawable.g028_006);
    aBmpMain[6] = ImageHW.GetBmp(R.drawable.g028_007);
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

    aBmpMain[40] = ImageHW.GetBmp(R.drawable.g037_030); // 箭頭
    aBmpMain[41] = ImageHW.GetBmp(R.drawable.g037_031);
    aBmpMain[42] = ImageHW.GetBmp(R.drawable.g037_032);
    aBmpMain[43] = ImageHW.GetBmp(R.drawable.g037_033);
    aBmpMain[44] = ImageHW.GetBmp(R.drawable.g037_034);
    aBmpMain[45] = ImageHW.GetBmp(R.drawable.g037_035);

    // ADD
    for (int j = 0; j < MY; j++) {
      // Each cell gets a tile plus a half-transparent overlay child at offset 0,0. SetData later
      // moves every shown tile with SetChildPos.
      for (int i = 0; i < MX; i++) {
        aaPicBack[j][i] = new CUiPic(R.drawable.g028_000);
        Add(aaPicBack[j][i], i * space + 0, j * space + 65);
        aaPicEnd[j][i] = new CUiPic(-1);
        aaPicEnd[j][i].m_alpha = 128;
        aaPicBack[j][i].Add(aaPicEnd[j][i], 0, 0);
      }
    }

    // ADD
    for (int j = 0; j < 20; j++) {
      aEffArrow[j] = new CUiEffect(); // 動畫
      Add(aEffArrow[j], 0, 0); // 動畫
    }
    // ADD
    for (int j = 0; j < aEffHelp.length; j++) {
      aEffHelp[j] = new CUiEffect(); // 動畫
      Add(aEffHelp[j], 0, 0); // 動畫
    }
    // ADD
    for (int j = 0; j < 2; j++) {
      aEffFocus[j] = new CUiEffect(); // 動畫
      Add(aEffFocus[j], 0, 0); // 動畫
    }
    // ADD
    for (int j = 0; j < 2; j++) {
      aEffPush[j] = new CUiEffect(); // 動畫
      Add(aEffPush[j], 0, 0); // 動畫
    }

    // The focus frames extend 5 pixels past each side of a cell. Only frame 0 is ever turned on,
    // when a cell is selected.
    aEffFocus[0].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select), -5, -5, -5, -5);
    aEffFocus[1].SetMove1(1, 0, 100, ImageHW.GetBmp(R.drawable.square_60_select2), -5, -5, -5, -5);
    // ADD
    Add(m_cTitle, 89, 5);

    Add(btnPre, 392, 5);

    Add(btnHelp, 2, 5);
  }

  /**
   * Clears transient visuals: focus, push effects, help arrows and preview arrows. It also reshows
   * every overlay, which brings back the arrow hidden on a selected cell. Box sprites in arrow
   * slots 10 and up stay visible.
   */
  public void SetData0()  {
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

  // FUNC
  @Override
  public boolean SetData() {
    // SetData is a three-stage loader. Each call does one stage and returns false, and the third
    // call returns true and resets m_flagDataRun to 0 for the next level.
    if (m_flagDataRun == 0) {
      super.SetData(); // SUPER

      m_flagDataRun = 1;
      {
        SetData0();

        // UI
        for (int j = 0; j < 20; j++) {
          // Every arrow slot and tile starts hidden, so corners and cells beyond the level size
          // stay hidden after stage two.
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

        return false;
      }
    } // 1 SET UI

    if (m_flagDataRun < 200) {
      m_flagDataRun = 200;
      {
        // 資料場
        {
          // The same mode and level always seed the same layout; for example, mode 2 with level
          // index 7 gives seed 20007.
          int lv = CGV.levelSelect / CGameMain.m_cntGame;

          m_cData.SetRandSeed(CGV.modeSelect * 10000 + lv);

          int w = 6;
          int h = 8;
          int c = 6;
          // Modes below 4 use modeSelect+3 colors, so mode 2 gives 5. Other modes use 6.
          if (CGV.modeSelect < 4) {
            c = CGV.modeSelect + 3;
          } else c = 6;

          m_cData.GetData(w, h, c);

          // 畫面
          CGV.SetArray(aColor, m_cData.cFinal, 0);

          CGV.RandArray(aColor, m_cData.cFinal, m_cData); // 亂數
        }

        Point ptLT = new Point();
        // Centers the board with its ring. With wFinal 6 and hFinal 8 both gaps are zero, so the
        // corner is (0, 90) and inner cell (0,0) sits at (60, 150).
        ptLT.set((MX - m_cData.wFinal - 2) * space / 2, (MY - m_cData.hFinal - 2) * space / 2 + 90);

        // UI...
        for (int i = 0; i < m_cData.cFinal; i++) {
          // Snapshot of the starting box table, which SetHelp restores when help opens.
          for (int j = 0; j < 5; j++) {
            aaBox0[i][j] = m_cData.aaBox[i][j];
          }
        }

        for (int j = 0; j < m_cData.hFinal; j++) {
          for (int i = 0; i < m_cData.wFinal; i++) {
            SetChildPos(aaPicBack[j + 1][i + 1], ptLT.x + (i + 1) * space,
                ptLT.y + (j + 1) * space);
            aaPicBack[j + 1][i + 1].m_isShow = true;
            aaPicBack[j + 1][i + 1].m_bmpArea = aBmpMain[0];
            int n = m_cData.aaEnd[j][i];
            // Cells with a negative target code get no overlay. Targets start at alpha 64, and
            // UpdateData raises a target to 255 when it is matched.
            if (n >= 0) aaPicEnd[j + 1][i + 1].m_bmpArea = aBmpMain[n % 10 + 1];
            else aaPicEnd[j + 1][i + 1].m_bmpArea = null;
            aaPicEnd[j + 1][i + 1].m_alpha = 64;
          }
        }
        {
          // Ring cells get the launch tile and an arrow rotated to face the board: 90 on the top
          // row, 270 on the bottom row, 0 on the left column and 180 on the right.
          int j = 0;
          for (int i = 1; i < m_cData.wFinal + 1; i++) {
            SetChildPos(aaPicBack[j][i], ptLT.x + i * space, ptLT.y + j * space);
            aaPicBack[j][i].m_isShow = true;
            aaPicBack[j][i].m_bmpArea = aBmpMain[7];
            aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
            aaPicEnd[j][i].rotation = 90;
            aaPicEnd[j][i].m_alpha = 128;
          }
        }
        {
          int j = m_cData.hFinal + 1;
          for (int i = 1; i < m_cData.wFinal + 1; i++) {
            SetChildPos(aaPicBack[j][i], ptLT.x + i * space, ptLT.y + j * space);
            aaPicBack[j][i].m_isShow = true;
            aaPicBack[j][i].m_bmpArea = aBmpMain[7];
            aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
            aaPicEnd[j][i].rotation = 270;
            aaPicEnd[j][i].m_alpha = 128;
          }
        }
        {
          int i = 0;
          for (int j = 1; j < m_cData.hFinal + 1; j++) {
            SetChildPos(aaPicBack[j][i], ptLT.x + i * space, ptLT.y + j * space);
            aaPicBack[j][i].m_isShow = true;
            aaPicBack[j][i].m_bmpArea = aBmpMain[7];
            aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
            aaPicEnd[j][i].rotation = 0;
            aaPicEnd[j][i].m_alpha = 128;
          }
        }
        {
          int i = m_cData.wFinal + 1;
          for (int j = 1; j < m_cData.hFinal + 1; j++) {
            SetChildPos(aaPicBack[j][i], ptLT.x + i * space, ptLT.y + j * space);
            aaPicBack[j][i].m_isShow = true;
            aaPicBack[j][i].m_bmpArea = aBmpMain[7];
            aaPicEnd[j][i].m_bmpArea = aBmpMain[10];
            aaPicEnd[j][i].rotation = 180;
            aaPicEnd[j][i].m_alpha = 128;
          }
        }

        return false;
      }
    } // 2 SET 資料

    // Help may reveal at most half the solution's moves, one fewer in mode 4. For example, cntMove
    // 7 allows 3, or 2 in mode 4.
    btnHelp.SetMaxHelp(CGV.modeSelect == 4 ? m_cData.cntMove / 2 - 1 : m_cData.cntMove / 2); // 上限
    btnHelp.SetStart();

    {
      UpdateData();

      // Starting at -1 makes the first SaveData write slot 0 with minSave 0, so undo starts
      // disabled.
      nowSave = -1;
      aSelect[0] = -1;
      SaveData();
    }

    m_flagDataRun = 0;

    isShowHelp = false;

    CGameMain.modeWin = 24;

    return true;
  } // FUNC

  /**
   * Ends any animation phase and stores the box table and launch flags under the next save number.
   */
  public void SaveData() {
    isEffectShow = false;

    nowSave++;
    // Only the last 100 saves fit in aaaSave, and minSave trails nowSave by 99 once that many
    // exist. For example, nowSave 130 writes slot 30 and sets minSave to 31.
    minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 99);
    int n = nowSave % 100;
    for (int i = 0; i < m_cData.cFinal; i++) {
      for (int j = 0; j < 5; j++) {
        aaaSave[n][i][j] = m_cData.aaBox[i][j];
      }
    }
    for (int j = 0; j < m_cData.hFinal + 2; j++) {
      for (int i = 0; i < m_cData.wFinal + 2; i++) {
        aaaSaveUsed[n][j][i] = aaIsUsed[j][i];
      }
    }
    // Flag 2 goes on the undo button when no earlier save remains, as on the first save of every
    // level.
    btnPre.SetFlag(nowSave == minSave ? 2 : 0);
  }

  /**
   * Restores save n, clamped to minSave. It clears aaData to -1 and then replays SetData for each
   * box at its stored cell, so the board agrees with the restored aaBox.
   */
  public void LoadData(int n) {
    isEffectShow = false;

    // Undo at the oldest save asks for minSave-1 and gets minSave back.
    if (n < minSave) n = minSave;
    nowSave = n;
    n = n % 100;

    for (int j = 0; j < m_cData.hFinal; j++) {
      for (int i = 0; i < m_cData.wFinal; i++) {
        m_cData.aaData[j][i] = -1;
      }
    }

    for (int i = 0; i < m_cData.cFinal; i++) {
      for (int j = 0; j < 5; j++) {
        m_cData.aaBox[i][j] = aaaSave[n][i][j];
      }
      m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
    }
    for (int j = 0; j < m_cData.hFinal + 2; j++) {
      for (int i = 0; i < m_cData.wFinal + 2; i++) {
        aaIsUsed[j][i] = aaaSaveUsed[n][j][i];
      }
    }
    btnPre.SetFlag(nowSave == minSave ? 2 : 0);
  }

  /**
   * Redraws from m_cData without changing it: box sprites sit 5 pixels inside their current cells
   * [3],[4], targets brighten on a match, and ring cells show the launch tile only while still
   * available.
   */
  public boolean UpdateData() {
    Point ptA = new Point();
    Point ptB = new Point();

    for (int i = 0; i < m_cData.cFinal; i++) {
      ptB.set(aaPicBack[m_cData.aaBox[i][4] + 1][m_cData.aaBox[i][3] + 1].m_ptPos.x + 5,
          aaPicBack[m_cData.aaBox[i][4] + 1][m_cData.aaBox[i][3] + 1].m_ptPos.y + 5);

      aEffArrow[i + 10].SetMove1(1, 0, 500, aBmpMain[m_cData.aaBox[i][0] + 40], ptB.x, ptB.y, ptB.x,
          ptB.y);
    }
    for (int j = 0; j < m_cData.hFinal; j++) {
      for (int i = 0; i < m_cData.wFinal; i++) {
        // A match compares the last decimal digit of the target code with that of the cell's
        // content.
        if (m_cData.aaEnd[j][i] >= 0 && (m_cData.aaEnd[j][i] % 10) == (m_cData.aaData[j][i] % 10))
          aaPicEnd[j + 1][i + 1].m_alpha = 255;
        else aaPicEnd[j + 1][i + 1].m_alpha = 64;
      }
    }

    {
      int j = 0;
      for (int i = 1; i < m_cData.wFinal + 1; i++) {
        // A spent or disallowed ring cell falls back to the plain tile with a dim arrow.
        if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
          aaPicBack[j][i].m_bmpArea = aBmpMain[7];
          aaPicEnd[j][i].m_alpha = 128;
        } else {
          aaPicBack[j][i].m_bmpArea = aBmpMain[0];
          aaPicEnd[j][i].m_alpha = 64;
        }
      }
    }
    {
      int j = m_cData.hFinal + 1;
      for (int i = 1; i < m_cData.wFinal + 1; i++) {
        if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
          aaPicBack[j][i].m_bmpArea = aBmpMain[7];
          aaPicEnd[j][i].m_alpha = 128;
        } else {
          aaPicBack[j][i].m_bmpArea = aBmpMain[0];
          aaPicEnd[j][i].m_alpha = 64;
        }
      }
    }
    {
      int i = 0;
      for (int j = 1; j < m_cData.hFinal + 1; j++) {
        if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
          aaPicBack[j][i].m_bmpArea = aBmpMain[7];
          aaPicEnd[j][i].m_alpha = 128;
        } else {
          aaPicBack[j][i].m_bmpArea = aBmpMain[0];
          aaPicEnd[j][i].m_alpha = 64;
        }
      }
    }
    {
      int i = m_cData.wFinal + 1;
      for (int j = 1; j < m_cData.hFinal + 1; j++) {
        if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
          aaPicBack[j][i].m_bmpArea = aBmpMain[7];
          aaPicEnd[j][i].m_alpha = 128;
        } else {
          aaPicBack[j][i].m_bmpArea = aBmpMain[0];
          aaPicEnd[j][i].m_alpha = 64;
        }
      }
    }

    return false;
  }

  /**
   * Acts only when m_flagNext differs from m_flagMain. It enters the new state, sets that state's
   * duration and restarts m_ctimeFlag, so Timer can see when the state ends. States used here: 1
   * intro, 100 awaiting input, 1000 move animating, 10000 solved, 20000 failed.
   */
  public void UpdateFlag() {
    if (m_flagMain != m_flagNext) {
      m_flagMain = m_flagNext;

      switch (m_flagMain) {
        // 00 CLEAR
        case 1:
          m_timeFlag = 100;
          {
          }
          break;

        // 100 NORMAL
        case 100:
          m_timeFlag = 10000000;
          {
            btnHelp.btnHelp.SetFlag(0);
          }
          break;

        case 1000: // 執行動作+判斷動作
        {
          btnHelp.btnHelp.SetFlag(2);
          btnPre.SetFlag(0);

          isEffectShow = true;

          // Duration fits the push. The push effect lasts 100+_numPush*100 ms and the boxes then
          // slide for 500 ms; with _numPush 2 the boxes move from 300 to 800 ms, exactly when the
          // state ends.
          m_timeFlag = 600 + m_cData._numPush * 100;

          isGoodEnd = true;

          Point ptA = new Point();
          Point ptB = new Point();

          for (int i = 0; i < m_cData.cFinal; i++) {
            // Each box slides from cell [1],[2] to cell [3],[4] of its aaBox row, offset 5 pixels
            // into the cell.
            ptA.set(aaPicBack[m_cData.aaBox[i][2] + 1][m_cData.aaBox[i][1] + 1].m_ptPos.x + 5,
                aaPicBack[m_cData.aaBox[i][2] + 1][m_cData.aaBox[i][1] + 1].m_ptPos.y + 5);
            ptB.set(aaPicBack[m_cData.aaBox[i][4] + 1][m_cData.aaBox[i][3] + 1].m_ptPos.x + 5,
                aaPicBack[m_cData.aaBox[i][4] + 1][m_cData.aaBox[i][3] + 1].m_ptPos.y + 5);

            aEffArrow[i + 10].SetMove1(1, 100 + m_cData._numPush * 100, 500,
                aBmpMain[m_cData.aaBox[i][0] + 40], ptA.x, ptA.y, ptB.x, ptB.y);

            // The win test uses the target code modulo 1000, while UpdateData's highlight compares
            // modulo 10.
            if (m_cData.aaEnd[m_cData.aaBox[i][4]][m_cData.aaBox[i][3]]
                % 1000 != m_cData.aaBox[i][0]) {
              isGoodEnd = false;
            }
          }
        }
        break;

        // 30 OUT SUCCES
        case 10000:
          m_timeFlag = 100;
          {
            // The parent learns of success through its own flag 9999; the failure state below uses
            // 19999.
            CGameMain.m_flagNext = 9999;
            btnHelp.btnHelp.SetFlag(2);
          }
          break;

        // 31 OUT FAIL
        case 20000:
          m_timeFlag = 100;
          {
            SetData0();
            CGameMain.m_flagNext = 19999;
          }
          break;
      }

      m_ctimeFlag.Set(0, m_timeFlag);
    }
  } // UpdateFlag()

  /**
   * Finishes a timed state once m_ctimeFlag reports exactly m_timeFlag and no state change is
   * pending.
   */
  public void Timer() {
    if (m_flagMain == m_flagNext) {
      int timeNow = m_ctimeFlag.Get();
      if (timeNow == m_timeFlag) {
        switch (m_flagMain) {
          case 1:
            m_flagNext = 100;
            break;

          case 1000: {
            SetData0();

            UpdateData();

            // An unsolved board continues only while some ring cell remains available; otherwise
            // the level fails. Setting j to 100 ends both loops at the first available cell. The
            // post-move state is saved in every case.
            if (!isGoodEnd) {
              int state = 0;
              for (int j = 0; j < MY; j++) {
                for (int i = 0; i < MX; i++) {
                  if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
                    state = 100;
                    j = 100;
                    break;
                  }
                }
              }
              if (state >= 100) {
                m_flagNext = 100;
              } else {
                m_flagNext = 20000;
              }
            } else {
              m_flagNext = 10000;
            }

            SaveData();
          }
          break;
        }
      }
    }
  } // Timer()

  // FUNC
  public void SetHelp() {
    // Syncs to the help button's state and level. Opening help backs up the player's flags and
    // boxes and rebuilds the board from the level's start; closing help restores the backup.
    m_isShowHelp = btnHelp.isShowHelp;
    {
      flagShowHelp = btnHelp.m_nowHelp;
    }

    SetData0();

    aSelect[0] = -1;

    // With every launch flag cleared and boxes at their start, the hints refer to the starting
    // layout.
    if (btnHelp.isShowHelp) {
      for (int j = 0; j < m_cData.hFinal; j++) {
        for (int i = 0; i < m_cData.wFinal; i++) {
          m_cData.aaData[j][i] = -1;
        }
      }
      for (int j = 0; j < m_cData.hFinal + 2; j++) {
        for (int i = 0; i < m_cData.wFinal + 2; i++) {
          aaIsUsed2[j][i] = aaIsUsed[j][i];
          aaIsUsed[j][i] = false;
        }
      }

      // 移動
      for (int i = 0; i < m_cData.cFinal; i++) {
        for (int j = 0; j < 5; j++) {
          aaBox2[i][j] = m_cData.aaBox[i][j];
          m_cData.aaBox[i][j] = aaBox0[i][j];
        }
        m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
      }

      // Help level 0 flashes an arrow above each ring cell that the level allows, using help slots
      // from 10 upward.
      if (btnHelp.m_nowHelp == 0) {
        int n = 10;
        int k;
        int j;
        k = 0;
        j = 0;
        for (int i = 1; i < m_cData.wFinal + 1; i++) {
          if (m_cData.aaIsUsed[j][i]) {
            aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000,
                aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60,
                aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30,
                255, 255, 0, 0, 1, 1, 1, 1);
          }
        }
        k = 0;
        j = m_cData.hFinal + 1;
        for (int i = 1; i < m_cData.wFinal + 1; i++) {
          if (m_cData.aaIsUsed[j][i]) {
            aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000,
                aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60,
                aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30,
                255, 255, 0, 0, 1, 1, 1, 1);
          }
        }
        k = 0;
        {
          int i = k;
          for (j = 1; j < m_cData.hFinal + 1; j++) {
            if (m_cData.aaIsUsed[j][i]) {
              aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000,
                  aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60,
                  aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30,
                  255, 255, 0, 0, 1, 1, 1, 1);
            }
          }
        }
        k = 0;
        {
          int i = k + (m_cData.wFinal + 1);
          for (j = 1; j < m_cData.hFinal + 1; j++) {
            if (m_cData.aaIsUsed[j][i]) {
              aEffHelp[n++].SetFlash(1, 0, 800000000, ImageHW.GetBmp(R.drawable.arrow), 800000,
                  aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 60,
                  aaPicBack[j][i].m_ptPos.x, aaPicBack[j][i].m_ptPos.y - 30,
                  255, 255, 0, 0, 1, 1, 1, 1);
            }
          }
        }
      } else {
        // Level k plays the first k solution moves as arrows, each starting 500 ms after the
        // previous one. aaMove direction 0 maps to the bottom row, 2 to the top row, 3 to the left
        // column and any other value to the right column, the same pairing OnMessage passes to
        // Move.
        for (int i = 0; i < btnHelp.m_nowHelp; i++) {
          int x;
          int y;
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
          aEffHelp[i].SetMove1(0, i * 500, 500, aBmpMain[9],
              aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y - 60,
              aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y - 30);
        }
      }
    } else {
      // Clearing aaData first lets SetData place only the restored boxes.
      for (int j = 0; j < m_cData.hFinal; j++) {
        for (int i = 0; i < m_cData.wFinal; i++) {
          m_cData.aaData[j][i] = -1;
        }
      }
      for (int i = 0; i < m_cData.cFinal; i++) {
        for (int j = 0; j < 5; j++) {
          m_cData.aaBox[i][j] = aaBox2[i][j];
        }
        m_cData.SetData(m_cData.aaBox[i][3], m_cData.aaBox[i][4], m_cData.aaBox[i][0], i);
      }
      for (int j = 0; j < m_cData.hFinal + 2; j++) {
        for (int i = 0; i < m_cData.wFinal + 2; i++) {
          aaIsUsed[j][i] = aaIsUsed2[j][i];
        }
      }
    }
    UpdateData();
  }

  // VIRTUAL
  @Override
  public void OnPaint(Point pt) {

    // Order matters. A help toggle is applied first, then Timer may set m_flagNext, and UpdateFlag
    // enters that state in the same frame before drawing.
    if (m_isShowHelp != btnHelp.isShowHelp) {
      SetHelp();
    }

    Timer(); // 計時器

    UpdateFlag(); // 旗標

    super.OnPaint(pt); // super
  } // OnPaint()

  // VIRTUAL
  @Override
  public void OnMessage(Point pt, int message, int p1, int p2) {
    // Input is ignored while m_flagMain is zero or below.
    if (m_flagMain <= 0) {
      return;
    }

    super.OnMessage(pt, message, p1, p2);

    // Messages 1 and 2 hit-test for a ring cell and preview it; -1 fires the current selection.
    if (message == -1)
    {
      isShowHelp = false;
    }

    if (CGV.IsMouseDown(btnPre)) { // 上一步
      SetData0();

      // During an animation the move is not saved yet, so reloading nowSave undoes it; otherwise
      // this steps back one save.
      LoadData(isEffectShow ? nowSave : nowSave - 1);

      aSelect[0] = -1;

      UpdateData();

      m_flagMain = 100;
      m_flagNext = 100;
      CGameMain.SetFlag100();
      btnHelp.btnHelp.SetFlag(0);
    } else if (m_isShowHelp != btnHelp.isShowHelp) {
      SetHelp();
    } else if (m_flagMain == 100 && !btnHelp.isShowHelp) {
      int x = -1;
      int y = -1; // 選擇
      if (message == 1 || message == 2) {
        for (int j = 0; j < MY; j++) {
          for (int i = 0; i < MX; i++) {
            // Only available ring cells are hit-tested, each as a square of side space at its tile
            // position.
            if (!aaIsUsed[j][i] && m_cData.aaIsUsed[j][i]) {
              if (CGV.IsInRect2(pt.x, pt.y, aaPicBack[j][i].m_ptPos.x,
                  aaPicBack[j][i].m_ptPos.y, space, space)) {
                x = i;
                y = j;
                j = MY;
                break;
              }
            }
          }
        }
      }

      if (message != -1)
      {
        if (x >= 0) // 有選取
        {
          // Touching the selected cell again keeps the existing preview.
          if (x != aSelect[0] || y != aSelect[1]) {
            SetData0();

            aSelect[0] = x;
            aSelect[1] = y;
            {
              aEffFocus[0].m_isShow = true;
              aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y);

              // Hides the selected cell's arrow so the spinning preview shows in its place.
              aaPicEnd[aSelect[1]][aSelect[0]].m_isShow = false;

              int n = 0;
              for (int j = 0; j < 22; j++) {
                aBmpArrow[j] = aBmpMain[j + 11];
              } // 指示: 箭頭生成,轉圈移動

              if (y == 0) {
                aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    128, 128, 90, 90, 1, 1, 1, 1);
                for (int k = 0; k < m_cData.hFinal; k++) {
                  for (int j = 0; j < 22; j++) {
                    // Each preview arrow starts its 22-frame cycle 5 frames after the previous
                    // one; for n 2, frame 0 is aBmpMain[21].
                    aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
                  } //指示
                  // The preview walks inward over empty cells and stops at the first occupied one,
                  // showing how far the path is open from that edge.
                  if (m_cData.aaData[k][x - 1] != -1) {
                    break;
                  }

                  aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                      aaPicBack[k + 1][x].m_ptPos.x, aaPicBack[k + 1][x].m_ptPos.y,
                      aaPicBack[k + 1][x].m_ptPos.x, aaPicBack[k + 1][x].m_ptPos.y,
                      128, 128, 90, 90, 1, 1, 1, 1);
                }
              } else if (y == m_cData.hFinal + 1) {
                aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    128, 128, 270, 270, 1, 1, 1, 1);
                for (int k = 0; k < m_cData.hFinal; k++) {
                  for (int j = 0; j < 22; j++) {
                    aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
                  } //指示
                  if (m_cData.aaData[m_cData.hFinal - k - 1][x - 1] != -1) {
                    break;
                  }

                  aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                      aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
                      aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
                      aaPicBack[m_cData.hFinal - k][x].m_ptPos.x,
                      aaPicBack[m_cData.hFinal - k][x].m_ptPos.y,
                      128, 128, 270, 270, 1, 1, 1, 1);
                }
              } else if (x == 0) {
                aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    128, 128, 0, 0, 1, 1, 1, 1);
                for (int k = 0; k < m_cData.wFinal; k++) {
                  for (int j = 0; j < 22; j++) {
                    aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
                  } //指示
                  if (m_cData.aaData[y - 1][k] != -1) {
                    break;
                  }

                  aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                      aaPicBack[y][k + 1].m_ptPos.x, aaPicBack[y][k + 1].m_ptPos.y,
                      aaPicBack[y][k + 1].m_ptPos.x, aaPicBack[y][k + 1].m_ptPos.y,
                      128, 128, 0, 0, 1, 1, 1, 1);
                }
              } else if (x == m_cData.wFinal + 1) {
                aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y,
                    128, 128, 180, 180, 1, 1, 1, 1);
                for (int k = 0; k < m_cData.wFinal; k++) {
                  for (int j = 0; j < 22; j++) {
                    aBmpArrow[j] = aBmpMain[(n * 5 + j) % 22 + 11];
                  } //指示
                  if (m_cData.aaData[y - 1][m_cData.wFinal - k - 1] != -1) {
                    break;
                  }

                  aEffArrow[n++].SetMovie3(1, 0, 800000000, aBmpArrow, 22, 800000,
                      aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
                      aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
                      aaPicBack[y][m_cData.wFinal - k].m_ptPos.x,
                      aaPicBack[y][m_cData.wFinal - k].m_ptPos.y,
                      128, 128, 180, 180, 1, 1, 1, 1);
                }
              }

            }
          }
        }
      }

      // Firing from the top pushes with direction 2 from row 0, from the bottom with 0 from the
      // last row, from the left with 3 from column 0 and from the right with 1 from the last
      // column.
      if (message == -1 && aSelect[0] >= 0 && aSelect[1] >= 0)
      {
        x = aSelect[0];
        y = aSelect[1];

        int n = 0;
        if (y == 0) {
          n = m_cData.Move(aSelect[0] - 1, 0, 2);
        } else if (y == m_cData.hFinal + 1) {
          n = m_cData.Move(aSelect[0] - 1, m_cData.hFinal - 1, 0);
        } else if (x == 0) {
          n = m_cData.Move(0, aSelect[1] - 1, 3);
        } else if (x == m_cData.wFinal + 1) {
          n = m_cData.Move(m_cData.wFinal - 1, aSelect[1] - 1, 1);
        }

        SetData0();

        // On a side push whose landing column, computed from _numPush, falls outside the grid,
        // nothing is animated and the selection is cleared.
        if ((x == m_cData.wFinal + 1 && (x - m_cData._numPush < 0 || x - m_cData._numPush >= MX))
            ||
            (x == 0 && (m_cData._numPush + x < 0 || m_cData._numPush + x >= MX))) {
          aSelect[0] = -1;

          UpdateData();
        } else {
          int i = 0;
          int j = 0; // 動畫位置
          // End point of the push effect: the cell _numPush steps in from the selected edge,
          // nudged 5 pixels along the push. For example, a top push with _numPush 2 ends 5 pixels
          // below tile [2][x].
          if (y == 0) {
            i = aaPicBack[y][x].m_ptPos.x; // 動畫
            j = aaPicBack[m_cData._numPush + y][x].m_ptPos.y + 5;
          } else if (y == m_cData.hFinal + 1) {
            i = aaPicBack[y][x].m_ptPos.x; // 動畫
            j = aaPicBack[y - m_cData._numPush][x].m_ptPos.y - 5;
          } else if (x == 0) {
            i = aaPicBack[y][m_cData._numPush + x].m_ptPos.x + 5;
            j = aaPicBack[y][x].m_ptPos.y; // 動畫
          } else if (x == m_cData.wFinal + 1) {
            i = aaPicBack[y][x - m_cData._numPush].m_ptPos.x - 5;
            j = aaPicBack[y][x].m_ptPos.y; // 動畫
          }
          // The launch tile image slides to that point over the push time. A second effect then
          // plays at that point for 200 ms.
          aEffPush[0].SetMove1(3, 0, 100 + m_cData._numPush * 100,
              aBmpMain[7], aaPicBack[y][x].m_ptPos.x, aaPicBack[y][x].m_ptPos.y, i, j);
          aEffPush[1].SetMove2(0, 100 + m_cData._numPush * 100, 200,
              aBmpMain[7],
              i, j, i, j, 255, 0, 0, 0, 1, 1, 1, 1);

          aSelect[0] = -1;

          // A positive result from Move starts state 1000 and spends the launch cell; otherwise
          // the board is only redrawn.
          if (n > 0) {
            m_flagNext = 1000;

            aaIsUsed[y][x] = true;

            aaPicBack[y][x].m_bmpArea = aBmpMain[0];
            aaPicEnd[y][x].m_alpha = 64;
          } else {
            UpdateData();
          }
        }
      }
    }
  } // OnMessage(int)
} // class
