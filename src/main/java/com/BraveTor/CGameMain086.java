/*
 * Runs a grid puzzle in which the player toggles boxes on a square board so that the box counts of
 * every row and column, plus the sums along both diagonals, match target numbers shown in a header
 * row, a header column and two corner cells. SetData is called repeatedly: it first resets the
 * base, then builds a seeded random solution that passes the balance checks, and finally starts
 * play. Board edits go through OnMessage and UpdateData, which recolours each target against
 * CheckEnd's live totals and switches to the win state when all of them match. A 1000-slot history
 * supports stepping back, and the help button either reveals part of the stored solution or cycles
 * random boards until the next release.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain086 extends CGameMainBase
{
  /**
   * Seeded per mode and level in SetData, so the same level always produces the same puzzle.
   */
  CGameRand cRand = new CGameRand();
  CGameHelp btnHelp = new CGameHelp();		//帮助按钮
  CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false, false);		//上一步按钮

  /**
   * MX and MY give the largest board including the header row and column, with 7x7 playable cells;
   * space is the cell size in pixels.
   */
  int MX = 8;
  int MY = 8;
  int space = 60;
  Bitmap	bmpFrame = ImageHW.CreateBmp(4, 4);		//边框
  Bitmap	bmpBox = ImageHW.CreateBmp(4, 4);		//边框里的盒子

  Bitmap bmpEnd0 = ImageHW.GetBmp(R.drawable.g074_002);
  Bitmap bmpEnd1 = ImageHW.GetBmp(R.drawable.g074_004);

  CUiPic picMainFrame = new CUiPic(-1);
  CUiTextFrame[] aTxtEnd = new CUiTextFrame[MX + MY];

  CUiEffect[] aEffLine = new CUiEffect[MX + MY];
  CUiPic[][] aaPicBox = new CUiPic[MY][MX];
  CUiPic[] aPicEndOther = new CUiPic[2];

  /**
   * aaData is the live board, aaData2 holds the board saved while help is showing, and aaData0
   * holds the generated solution; playable cells use indices 0..hFinal-2 and are drawn in aaPicBox
   * at [y+1][x+1].
   */
  int[][] aaData = new int[MY][MX];
  int[][] aaData2 = new int[MY][MX];
  int[][] aaData0 = new int[MY][MX];

  /**
   * Ring buffer of board snapshots indexed by nowSave % 1000; minSave marks the oldest snapshot
   * still kept.
   */
  int[][][] aaaSave = new int[1000][MY][MX];		//记录

  int wFinal = 0;		//当前的宽度
  int hFinal = 0;		//当前的高度
  int cFinal = 0;

  /**
   * Columns use indices 0..MX-2 and rows use MX..2*MX-2; index MX-1 holds the main diagonal and
   * 2*MX-1 the anti-diagonal.
   */
  int[] aEnd = new int[MX + MY];		//数组最后一个空间记录和
  int[] aEnd0 = new int[MX + MY];		//正确的尾部数字

  int cntBox = 0;		//盒子的总数量

  int m_timePlayPre = -1;
  CTimeHW ctimeHelp0 = new CTimeHW();

  int flagHelp = 0;
  boolean isNewData = false;							//进行了操作,有新数据

  /**
   * Remembers the last toggled cell in frame coordinates so that a drag does not flip the same
   * cell again; -1 in slot 0 means nothing is selected.
   */
  int[] anSelect = new int[2];							//当前选中的坐标

  public CGameMain086()
  {
    super();
    m_picBack.SetBmp(R.drawable.back015);

    ImageHW.FillBmp(bmpFrame, 0xFF506000);		//绘制边框
    ImageHW.FillBmp(bmpBox, 0xFFB3D64A);

    picMainFrame.m_bmpArea = bmpFrame;
    Add(picMainFrame, 0, 0);

    int i = 0;
    int j = 0;

    // For i below MX-1 these are the column and row guide lines; the last pair is for the two
    // diagonals, which SetData places and sizes later.
    for (i=0; i<MX; i++) {
      aEffLine[i] = new CUiEffect();
      aEffLine[MX + i] = new CUiEffect();
      if (i < MX - 1) {
        picMainFrame.Add(aEffLine[i], (i + 1) * space + space / 2, space / 2);
        picMainFrame.Add(aEffLine[MX + i], space / 2, (i + 1) * space + space / 2);
      } else {
        picMainFrame.Add(aEffLine[i], space / 2, space / 2);
        picMainFrame.Add(aEffLine[MX + i], space / 2, space / 2);
      }
    }

    for (j=0; j<MY; j++) {
      for (i=0; i<MX; i++) {
        aaPicBox[j][i] = new CUiPic(-1);
        aaPicBox[j][i].m_bmpArea = bmpBox;
        if (i == 0 || j == 0) {
          picMainFrame.Add(aaPicBox[j][i], space * i - 4, space * j - 4);
        } else {
          // (60 - 4) / 4 = 14, so the 4x4 bitmap is matched to a cell drawn at offset +2, leaving
          // a 2-pixel gap; header cells stay unscaled at offset -4.
          aaPicBox[j][i].fScaledX = (space - 4) / 4;
          aaPicBox[j][i].fScaledY = (space - 4) / 4;
          picMainFrame.Add(aaPicBox[j][i], space * i + 2, space * j + 2);
        }
      }
    }

    //对角线的结果框
    aPicEndOther[0] = new CUiPic(-1);
    aPicEndOther[1] = new CUiPic(-1);
    // Index 0 holds the main-diagonal target at the top-left corner; index 1 is moved under the
    // last board row in SetData.
    picMainFrame.Add(aPicEndOther[0], -4, -4);
    picMainFrame.Add(aPicEndOther[1],  0,  0);

    for (i=0; i<MX; i++) {
      aTxtEnd[i] = new CUiTextFrame(40, 0xFF00FFFF, 0xFF000000, 5, 1);
      aTxtEnd[MX+i] = new CUiTextFrame(40, 0xFF00FFFF, 0xFF000000, 5, 1);
      if (i < MX - 1) {
        aaPicBox[0][i + 1].Add(aTxtEnd[i], space / 2 + 4, 48);			//4是边框的高度
        aaPicBox[i + 1][0].Add(aTxtEnd[MX + i], space / 2 + 4, 48);
      } else {
        aPicEndOther[0].Add(aTxtEnd[i], space / 2 + 4, 48);
        aPicEndOther[1].Add(aTxtEnd[MX+i], space / 2 + 4, 48);
      }
    }

    Add(m_cTitle, 89, 5);
    Add(btnPre, 392, 5);
    Add(btnHelp, 2, 5);
  }

  public void SetData0(){
  }

  //统计每列、每行及两条对角线的和
  public void CheckEnd() {
    int i, x, y;
    for (i=0; i<MX; i++) {
      aEnd[i] = 0;
      aEnd[MX + i] = 0;
    }

    for (y=0; y<hFinal-1; y++) {
      for (x=0; x<wFinal-1; x++) {
        if (aaData[y][x] > 0) {//有数据
          aEnd[MX + y] ++;
          aEnd[x] ++;
        }
      }
    }

    for (x=0; x<wFinal-1; x++) {
      aEnd[MX-1] += aaData[x][x];
      aEnd[MX*2-1] += aaData[hFinal-x-2][x];
    }
  }

  @Override
  public boolean SetData(){
    int i = 0;
    int n = 0;
    int x = 0, y = 0;

    // Three-phase setup. A zero flag resets the base and sets the flag to 1. A flag of 100 or less
    // generates the puzzle and sets it to 200. A later call with 200 starts play and returns true.
    if (m_flagDataRun != 0) {
      if (m_flagDataRun <= 100) {
        m_flagDataRun = 200;
        n = CGV.levelSelect / CGameMain.m_cntGame;
        cRand.SetRandSeed(CGV.modeSelect * 10000 + n);

        // Mode 4 gives 8; modes 1 to 3 give 5 to 7, so the board has 4x4 to 6x6 playable cells, or
        // 7x7 in mode 4.
        wFinal = (CGV.modeSelect == 4) ? (MX) : (MX - 4 + CGV.modeSelect);
        hFinal = (CGV.modeSelect == 4) ? (MY) : (MY - 4 + CGV.modeSelect);

        // Centres the frame horizontally and inside a 660-pixel band shifted down by 20; for
        // wFinal 6 that gives y = (660 - 360) / 2 + 20 = 170.
        x = (CGV.wGame - space * wFinal) / 2;
        y = (660 - space * hFinal) / 2 + 20;
        SetChildPos(picMainFrame, x, y);

        picMainFrame.fScaledX = 0;
        picMainFrame.fScaledY = 0;
        for (y=0; y<MY; y++) {
          for (x=0; x<MX; x++) {
            // Cells beyond the current size are marked -1 and hidden; the header row and column
            // stay 0 and shown.
            if (y >= hFinal || x >= wFinal) {	//无用的格子
              aaData[y][x] = -1;
              aaPicBox[y][x].m_isShow = false;
            } else {
              aaData[y][x] = 0;
              aaPicBox[y][x].m_isShow = true;
            }
          }
        }

        // The corner cell carries no target, and the header bitmaps are cleared until UpdateData
        // assigns the match or mismatch images.
        aaPicBox[0][0].m_isShow = false;

        for (i=0; i<wFinal-1; i++) {
          aaPicBox[0][i + 1].m_bmpArea = null;
          aaPicBox[i + 1][0].m_bmpArea = null;
        }

        picMainFrame.SetChildPos(aPicEndOther[1], -4, hFinal * space - 4);

        for (i = 0; i < MX * 2; i++) {
          aEffLine[i].m_isShow = false;
        }
        // Jumping i from wFinal-1 to MX-1 skips the unused slots, so the loop covers the used
        // columns and rows and then the diagonal pair.
        for (i = 0; i < wFinal; i++) {
          if (i == wFinal - 1) {
            i = MX - 1;
          }
          if (i < MX - 1) {
            aEffLine[i].SetLine1(1, 0, 100, 9, 9, 0, 0, 0, (hFinal - 1) * space, 0xFF, 0xFF);

            aEffLine[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0, (hFinal - 1) * space, 0, 0xFF, 0xFF);
          } else {
            aEffLine[i].SetLine1(1, 0, 100, 9, 9, 0, 0, (hFinal - 1) * space, (hFinal - 1) * space, 0xFF, 0xFF);

            aEffLine[MX + i].SetLine1(1, 0, 100, 9, 9, 0, 0, (hFinal - 1) * space, -(hFinal - 1) * space, 0xFF, 0xFF);

            // The anti-diagonal line starts at the bottom-left target cell and is given a negative
            // vertical extent.
            picMainFrame.SetChildPos(aEffLine[MX + i], space / 2, hFinal * space + space / 2);
          }
        }

        // n counts the header row and column too; for wFinal 6, n = 36, so a board of 25 cells is
        // kept only with 9 to 27 boxes.
        n = wFinal * hFinal;
        while (true) {
          cntBox = 0;
          for (y = 0; y < hFinal - 1; y++) {
            for (x = 0; x < wFinal - 1; x++) {
              aaData[y][x] = cRand.Rand(2);
              if (aaData[y][x] > 0) {
                cntBox++;
              }
            }
          }

          if (cntBox < n / 4 || n * 3 / 4 < cntBox) {
            continue;
          }

          CheckEnd();		//看看和是否过大或过小？
          // Rejects the board if any row, column or diagonal total is 0 or reaches wFinal-1 (a
          // full line). A break leaves i below MX; otherwise the MX-1 jump leaves i equal to MX.
          for (i = 0; i < wFinal; i++) {
            if (i == wFinal - 1) {
              i = MX - 1;
            }
            if (aEnd[i] == 0 || aEnd[i] >= wFinal - 1 || aEnd[MX + i] == 0 || aEnd[MX + i] >= wFinal - 1) {
              break;
            }
          }
          if (i < MX) {		//出现空或满的
            continue;
          }

          for (i=0; i<wFinal; i++) {
            if (i == wFinal - 1) {
              i = MX - 1;
            }
            aEnd0[i] = aEnd[i];		//设置最后的数组,用于检查结果正确否
            aEnd0[MX + i] = aEnd[MX + i];
            aTxtEnd[i].SetInt(aEnd0[i]);
            aTxtEnd[MX+i].SetInt(aEnd0[MX+i]);
          }

          // The solution is kept for help, and the board is cleared for play; returning false
          // defers the start to the next call.
          CopyData(aaData0, aaData);

          for (y=0; y<hFinal-1; y++) {
            for (x=0; x<wFinal-1; x++) {
              aaData[y][x] = 0;
            }
          }

          return false;
        }
      }

      //设置好了绘图0
      m_flagDataRun = 0;
      // -1 so that the first SaveData writes slot 0 with minSave 0.
      nowSave = -1;

      // Sets how many help steps are allowed: half of the generated boxes in modes below 4, a
      // third in mode 4.
      btnHelp.SetMaxHelp((CGV.modeSelect < 4)?(cntBox / 2):(cntBox / 3));
      btnHelp.SetStart();

      UpdateData();
      SaveData();		//保存初始记录

      flagHelp = -1;

      anSelect[0] = -1;
      btnHelp.btnHelp.SetFlag(0);

      return true;
    }
    super.SetData();
    m_flagDataRun = 1;
    SetData0();
    CGameMain.modeWin = 24;

    return false;
  }

  /**
   * Copies only the current wFinal x hFinal area from aa0 into aa1; the argument order is
   * destination first.
   */
  public void CopyData(int[][] aa1, int[][] aa0) {
    for (int y=0; y<hFinal; y++) {
      for (int x=0; x<wFinal; x++) {
        aa1[y][x] = aa0[y][x];
      }
    }
  }

  int nowSave;
  int minSave;
  public void SaveData() {
    isNewData = false;

    nowSave++;
    // Keeps at most 1000 snapshots; for example, nowSave 1200 gives minSave 201 and writes slot
    // 200.
    minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
    int x = nowSave % 1000;
    CopyData(aaaSave[x], aaData);
    // Flag 2 is set at the oldest snapshot and 0 otherwise.
    btnPre.SetFlag((nowSave == minSave) ? (2) : (0));
  }

  public void LoadData(int num) {
    // Clamps a step back at the oldest snapshot that is still kept.
    if (num < minSave) {
      num = minSave;
    }

    nowSave = num;
    num = nowSave % 1000;
    CopyData(aaData, aaaSave[num]);
    btnPre.SetFlag((nowSave == minSave) ? (2) : (0));
  }

  //更新数据
  public void UpdateData(){
    int i, x, y;
    int cntErr = 0;

    for (y=0; y<hFinal-1; y++) {
      for (x=0; x<wFinal-1; x++) {
        if (aaData[y][x] > 0) {//有数据
          aaPicBox[y + 1][x + 1].m_bmpArea = bmpBox;
        } else {
          aaPicBox[y + 1][x + 1].m_bmpArea = bmpFrame;
        }
      }
    }

    CheckEnd();

    for (i=0; i<wFinal; i++) {
      if (i == wFinal - 1) {
        i = MX - 1;
      }
      if (aEnd0[i] != aEnd[i]) {
        cntErr++;

        aEffLine[i]._an[4] = 0xE1DA8D;
        aTxtEnd[i].SetColor(0xFFFFFFFF, 0xFF000000);
        // The diagonal slot MX-1 is never below wFinal-1, so its target is shown on the corner
        // pictures instead of the header cells.
        if (i < wFinal - 1) {
          aaPicBox[0][i + 1].m_bmpArea = bmpEnd0;
        } else {
          aPicEndOther[0].m_bmpArea = bmpEnd0;
        }
      } else {
        aEffLine[i]._an[4] = 0x4AD6B3;
        aTxtEnd[i].SetColor(0xFF60F0D0, 0xFF004000);
        if (i < wFinal - 1) {
          aaPicBox[0][i + 1].m_bmpArea = bmpEnd1;
        } else {
          aPicEndOther[0].m_bmpArea = bmpEnd1;
        }
      }

      if (aEnd0[MX+i] != aEnd[MX+i]) {
        cntErr ++;
        aEffLine[MX+i]._an[4] = 0xE1DA8D;
        aTxtEnd[MX+i].SetColor(0xFFFFFFFF, 0xFF000000);
        if (i < wFinal - 1) {
          aaPicBox[i + 1][0].m_bmpArea = bmpEnd0;
        } else {
          aPicEndOther[1].m_bmpArea = bmpEnd0;
        }
      } else {
        aEffLine[MX+i]._an[4] = 0x4AD6B3;
        aTxtEnd[MX+i].SetColor(0xFF60F0D0, 0xFF004000);
        if (i < wFinal - 1) {
          aaPicBox[i + 1][0].m_bmpArea = bmpEnd1;
        } else {
          aPicEndOther[1].m_bmpArea = bmpEnd1;
        }
      }
    }

    // A win counts only in normal play (not while help is shown) and in state 100; the final board
    // is saved before state 10000 is entered.
    if (flagHelp < 0 && m_flagMain == 100 && cntErr == 0) {
      anSelect[0] = -1;
      SaveData();
      m_flagNext = 10000;
    }
  }

  /**
   * Runs once per state change: it sets how long the state lasts and restarts m_ctimeFlag; state
   * 100 gets a very large duration, so it lasts until another event changes it.
   */
  public void UpdateFlag(){
    if (m_flagMain != m_flagNext) {
      m_flagMain = m_flagNext;
      switch (m_flagMain) {
        case 1:
          m_timeFlag = 100;
          break;
        case 200:
          m_timeFlag = 333;
          break;
        case 100:
          m_timeFlag = 10000000;
          btnHelp.btnHelp.SetFlag(0);
          break;
        case 10000:
        {
          SetData0();
          m_timeFlag = 100;
          CGameMain.m_flagNext = 9999;
          btnHelp.btnHelp.SetFlag(2);
        }
        break;
      }
      m_ctimeFlag.Set(0, m_timeFlag);
    }
  }

  /**
   * Acts only once the pending state has been applied and the state timer has reached m_timeFlag,
   * then moves to the next state.
   */
  public void Timer() {
    int now = 0;
    if (m_flagMain != m_flagNext) {
      return;
    }
    now = m_ctimeFlag.Get();
    if (now != m_timeFlag) {
      return;
    }

    switch (m_flagMain) {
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

  @Override
  public void OnPaint(Point pt){
    // With flagHelp 0 (help with no solution steps), the board is re-randomised each time the
    // 500-tick help timer runs out.
    if(flagHelp == 0 && ctimeHelp0.Get() == ctimeHelp0.GetSetTime()){
      SetHelp0();
    }

    Timer();
    UpdateFlag();
    super.OnPaint(pt);
  }

  public void SetHelp0(){
    ctimeHelp0.Set(0, 500);
    int x, y;
    for(y = 0; y < hFinal - 1; y++) {
      for (x = 0; x < wFinal - 1; x++) {
        aaData[y][x] = CGV.Rand(2);
      }
    }

    UpdateData();
  }

  @Override
  public void OnMessage(Point pt, int nEvent, int wParam, int nFlag){
    if (m_flagMain > 0) {
      super.OnMessage(pt, nEvent, wParam, nFlag);

      // While help is showing, event -1 ends it and restores the board saved in aaData2.
      if (flagHelp >= 0 && nEvent == -1) {		//点击了鼠标
        flagHelp = -1;
        SetData0();
        CopyData(aaData,aaData2);
        UpdateData();
        return;
      }
      if (flagHelp < 0 && btnHelp.isShowHelp) {		//出现帮助
        flagHelp = btnHelp.m_nowHelp;
        SetData0();
        // Backs up the player's board before help overwrites it.
        CopyData(aaData2,aaData);
        if (flagHelp != 0) {
          int i = 0;
          for (int y = 0; y < hFinal - 1; y++) {
            for (int x = 0; x < wFinal - 1; x++) {
              if (aaData0[y][x] < 0) {		//不可操作啊
                continue;
              }

              // Reveals the first m_nowHelp solution boxes in row-major order and clears every
              // other cell.
              if (aaData0[y][x] > 0 && i < btnHelp.m_nowHelp) {
                i++;
                aaData[y][x] = 1;
              } else {
                aaData[y][x] = 0;
              }
            }
          }

          UpdateData();
          return;
        } else {
          SetHelp0();
        }
      } else if (CGV.IsMouseDown(btnPre)) {		//上一步
        SetData0();

        anSelect[0] = -1;		//恢复之前的移动
        // Steps back one snapshot, clamped at minSave, and forces play state 100.
        LoadData(nowSave - 1);
        m_flagMain = 100;
        m_flagNext = m_flagMain;
        CGameMain.SetFlag100();

        btnHelp.btnHelp.SetFlag(0);
        UpdateData();
      } else if (flagHelp < 0 && m_flagMain == 100) {
        if(nEvent == 2 || nEvent == 1){		//按下，或移动
          // Converts the touch point to frame coordinates, where board cell (x, y) lies at frame
          // cell (x+1, y+1).
          pt.x -= picMainFrame.m_ptPos.x;
          pt.y -= picMainFrame.m_ptPos.y;
          for (int y=1; y<hFinal; y++) {		//选中一个格子
            for (int x=1; x<wFinal; x++) {
              if (aaData[y][x] < 0) {
                continue;
              }
              if (CGV.IsInRect2(pt.x, pt.y, space * x, space * y, space, space)) {
                if (x == anSelect[0] && y == anSelect[1]) {
                } else {		//改变格子的内容为反的
                  anSelect[0] = x;
                  anSelect[1] = y;
                  isNewData = true;
                  aaData[y - 1][x - 1] = (aaData[y - 1][x - 1] > 0) ? (0) : (1);
                  UpdateData();
                }
                // Setting y to hFinal together with the break leaves both loops after the first
                // cell that is hit.
                y = hFinal;
                break;
              }
            }
          }
        } else if (nEvent == -1 && anSelect[0] >= 0) {		//取消
          anSelect[0] = -1;		//恢复之前的移动
          // On release, a snapshot is saved only if the drag changed a cell.
          if (isNewData) {
            SaveData();
          }
          UpdateData();
        }
      }
    }
  }

}
