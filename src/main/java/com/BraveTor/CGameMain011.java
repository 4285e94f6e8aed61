/*
 * Runs a light-toggling puzzle on a grid of up to 8 rows by 6 columns. SetData builds a seeded
 * level over several calls, OnMessage turns touches into a preview, an undo step or a hint, and
 * UpdateData redraws the squares and detects the win. Each square holds -1 when empty, otherwise a
 * pattern number from 0 to 10, plus 100 while lit. Three CWater grids share that encoding, and
 * every committed board is copied into the m_aaaSave ring for the back button. OnPaint applies
 * pending state changes before the base class paints.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain011 extends CGameMainBase
{
	int maxFloor = 8;
	CGameData011 m_cData = new CGameData011();
	CUiPic [][]m_aaPicBack;
	CUiPic [][]m_aaPicPlum;
	int m_wArea;
	int m_hArea;
	int m_cntColor;
	CUiText	m_txtTitle;
	Bitmap bmp_flash;
	CUiEffect [][]m_aaeffSquare;
	
    /**
     * Live board, the one checked for the win and drawn.
     */
    CWater cwater;
    /**
     * Board as it would be after tapping the touched square; a square that differs from cwater
     * shows its flash effect.
     */
    CWater cwaterFlash;
    /**
     * Copy of the live board kept while the light-all hint shows, so OnPaint can restore it.
     */
    CWater cwater2;
    CUiButton btnPre;
    CGameHelp btnHelp;
    /**
     * Snapshot ring of 1000 boards; m_nSaveUse counts saves and never wraps, and only its value
     * modulo 1000 picks a slot.
     */
    int [][][]m_aaaSave;
    int m_nSavePre;
    int m_nSaveUse;
	/**
	 * Pixel offset that centres the used part of the level inside the 6 by 8 area of 80-pixel
	 * cells.
	 */
	Point m_ptLeftTop = new Point();
	/**
	 * -1 while no hint is active, 0 while the light-all hint is shown, otherwise the hint number
	 * read from btnHelp.
	 */
	int flagHelp;
	int m_timePlayPre;
    /**
     * Grid cell of the last previewed touch, or -1,-1 when no preview is waiting to be committed.
     */
    Point ptTouchPre = new Point();
    boolean isNeedFlashSquare;
    
	public CGameMain011()
	{
		// Every row and column is built up front, and SetData later enables only the squares the
		// level uses.
		m_aaPicBack = new CUiPic[maxFloor][6];
		m_aaPicPlum = new CUiPic[maxFloor][6];

		m_txtTitle = new CUiText(50,-1,1);
		
		bmp_flash = ImageHW.GetBmp(R.drawable.pl_back_flash);
		m_aaeffSquare = new CUiEffect[maxFloor][6];
		
		cwater = new CWater();
		cwaterFlash = new CWater();
		cwater2 = new CWater();
        btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
        btnHelp = new CGameHelp();
        
        m_aaaSave = new int[1000][maxFloor][6];
        m_nSavePre = 0;
        m_nSaveUse = 0;
        flagHelp = -1;
        m_timePlayPre = -1;
        isNeedFlashSquare = false;
        
        m_picBack.SetBmp(R.drawable.back011);
		for(int j=0;j<maxFloor;j++)
		{
			for(int i=0;i<6;i++)
			{
				m_aaPicBack[j][i] = new CUiPic(R.drawable.pl_back);
				// This 60-pixel layout is temporary, because SetData moves each used square onto
				// the 80-pixel grid.
				Add(m_aaPicBack[j][i], 0 + i*60, 60 + j*60);
				m_aaPicPlum[j][i] = new CUiPic(-1);
				m_aaPicBack[j][i].Add(m_aaPicPlum[j][i], 0, 0);
			}
		}
		Add(m_emp_all,0,0);

        Add(m_cTitle,89,5);
		Add(btnHelp,2,5);
		Add(btnPre,392,5);

		for(int j=0;j<maxFloor;j++)
		{
			for(int i=0;i<6;i++)
			{
				m_aaeffSquare[j][i] = new CUiEffect();
				m_aaPicBack[j][i].Add(m_aaeffSquare[j][i], 0, 0);
				// The flash bitmap sits over every square but stays hidden until UpdateData finds
				// a difference between cwater and cwaterFlash.
				m_aaeffSquare[j][i].SetFlash(1, 0, 900000000,bmp_flash,900000,0,0,0,0,0,160,0,0,1,1,1,1);
				m_aaeffSquare[j][i].m_isShow = false;
			}
		}
	}
	
    public boolean SetData()
    {
    	// Builds the level in stages, one stage per call. Stage 0 runs the base setup, stage 10
    	// generates the board, and any later call finishes setup and returns true.
    	if(m_flagDataRun==0)
    	{
    		m_flagDataRun = 10;
    		super.SetData();
    		return false;
    	}
    	if(m_flagDataRun == 10)
    	{
    		m_flagMain = 0;
    		m_flagNext = 1;
    		m_emp_all.SetEnable(false);
    		int levelData = CGV.levelSelect / CGameMain.m_cntGame;
    		int lv = 100;
    		// lv is fixed at 100, so the branch at lv>4 always runs. The seed depends on the mode
    		// and the selected level.
    		m_cData.SetRandSeed(CGV.modeSelect * 1000 + levelData);
    		
    		int aData[] = new int[60];
    		int cntMin = lv+3;
    		int levelBonus = m_cData.Rand(4);
    		
    		// The number of distinct values used to fill aData is cntBtn+1, so mode 4 starts from
    		// 4 and other modes start from their mode number.
    		int cntBtn = (CGV.modeSelect==4)?4:CGV.modeSelect;
    		
    		int aColor[] = new int[5];
    		int cntColor = (CGV.modeSelect==4)?m_cData.Rand(3)+2:CGV.modeSelect;
    		aColor[0] = cntColor;
    		// aColor[0] keeps the colour count, and entries 1 to cntColor start as 0 to cntColor-1
    		// before the swaps below reorder them.
    		for(int i=1;i<cntColor+1;i++)
    			aColor[i] = i-1;
    		for(int i=1;i<cntColor+1;i++)
    		{
    			int j = m_cData.Rand(cntColor)+1;
    			if(j!=i)
    			{
    				int tmp = aColor[i];
    				aColor[i] = aColor[j];
    				aColor[j] = tmp;
    			}
    		}
    		
    		if(CGV.modeSelect < 4)
    		{
    			m_wArea = 6;
    			m_hArea = 8;
    		}
    		else
    		{
        		m_wArea = m_cData.Rand(3)+4;
        		// maxFloor-3 is 5, so the height is 5 plus m_cData.Rand(4).
        		m_hArea = m_cData.Rand(4)+maxFloor-3;
    		}
    		// levelBonus 0 lowers cntBtn by two and levelBonus 1 or 2 lowers it by one, but only
    		// while cntBtn is above 2. For example, mode 4 with levelBonus 0 gives 2.
    		if(levelBonus == 0 && cntBtn > 2)
    			cntBtn -= 2;
    		else if(levelBonus == 1 && cntBtn > 2)
    			cntBtn -= 1;
    		else if(levelBonus == 2 && cntBtn > 2)
    			cntBtn -= 1;

    		// Modes below 4 always use a 6 by 8 area of 48 squares, so for them cntBtn is capped
    		// at 2 here.
    		if(m_wArea*m_hArea > 30 && cntBtn>2)
    			cntBtn = 2;
    		if(cntBtn<0)
    			cntBtn = 0;
    		
			for(int i=0;i<60;i++)
			{
				// Fills aData by cycling through aColor[0..cntBtn]. With cntBtn 2 it reads
				// aColor[0], aColor[1], aColor[2], aColor[0] and so on.
				aData[i] = aColor[i%(cntBtn+1)];
			}
			if(lv>4)
			{
				// Blanks one random slot for every six squares of the area, for example 8 slots
				// for 6 by 8. A slot can be hit twice, so fewer may end up blank.
				for(int i=0;i<m_wArea*m_hArea/6;i++)
					aData[m_cData.Rand(60)] = -1;
			}
    		
    		m_flagNext = 1;
	        m_cData.GetData(m_wArea,m_hArea,aData,cntMin,levelBonus);
	        
	        for(int j=0;j<maxFloor;j++)
		        for(int i=0;i<6;i++)
		        {
		        	cwater.aaData[j][i] = -1;
		        }
	        // x0/x1 and y0/y1 become the bounding box of the non-empty squares, which is used to
	        // centre the board.
	        int x0=999;
	        int x1=0;
	        int y0=999;
	        int y1=0;
	        for(int j=0;j<m_hArea;j++)
		        for(int i=0;i<m_wArea;i++)
		        {
		        	if(m_cData.m_aaData[j][i]>=0)
		        	{
			        	cwater.aaData[j][i] = m_cData.m_aaData[j][i];
			        	if(x0>i) x0 = i;
			        	if(x1<i) x1 = i;
			        	if(y0>j) y0 = j;
			        	if(y1<j) y1 = j;
		        	}
		        }
	        // Example: columns 1 to 4 span 4 cells, so x is (6-4)*80/2 = 80; rows 0 to 5 span 6,
	        // so y is (8-6)*80/2 = 80.
	        m_ptLeftTop.set((6-(x1-x0+1))*80/2,(maxFloor-(y1-y0+1))*80/2);
	        
	        for(int j=0;j<maxFloor;j++)
		        for(int i=0;i<6;i++)
		        {
		        	// Starting cwaterFlash equal to cwater keeps UpdateData from flashing any
		        	// square on the first frame.
		        	cwaterFlash.aaData[j][i] = cwater.aaData[j][i];
		        	if(y0<=j&&j<=y1&&x0<=i&&i<=x1&&cwater.aaData[j][i]>-1)
		        	{
		        		// Square (i,j) is placed relative to the box corner (x0,y0), below a
		        		// 70-pixel top band.
		        		SetChildPos(m_aaPicBack[j][i],0+(i-x0)*80+m_ptLeftTop.x,70+(j-y0)*80+m_ptLeftTop.y);
			        	m_aaPicPlum[j][i].m_alpha = 255;
		        		m_aaPicPlum[j][i].m_bmpArea = cwater.GetBmp(i, j);
			        	m_aaPicBack[j][i].SetEnable(true);
		        	}
		        	else
		        		m_aaPicBack[j][i].SetEnable(false);
		        }
	        
	        m_flagDataRun = 20;//data over
    		return false;
    	}

    	{
	        UpdateData();
	        ptTouchPre.set(-1,-1);
	        btnHelp.SetMaxHelp(1);
	        btnHelp.SetStart();
	        btnHelp.btnHelp.SetFlag(0);//help-btn
	        flagHelp = -1;
	        m_nSavePre = 0;
	        // SaveData raises -1 to 0, so the first board lands in slot 0 and equals minSave,
	        // which sets the back button flag to 2.
	        m_nSaveUse = -1;
			SaveData();
   		return true;
    	}
    }
    public void UpdateData()
    {
		// Once the state reaches 10000 the board is frozen and neither the win check nor the
		// redraw runs again.
		if(m_flagMain<10000)
		{
			boolean isFinish = cwater.IsLightAll();
			// The win is not taken while the light-all hint is showing, because that hint has lit
			// every square only for display.
			if(isFinish&&flagHelp!=0)//level finish
			{
				m_flagNext = 10000;
				CGameMain.m_flagNext = 9999;
			}
			for(int j=0;j<maxFloor;j++)
			{
				for(int i=0;i<6;i++)
				{
					m_aaeffSquare[j][i].m_isShow = false;
					m_aaPicPlum[j][i].m_bmpArea = cwater.GetBmp(i, j);
				}
			}
	        if(m_flagNext<10000)
			{
				for(int j=0;j<maxFloor;j++)
				{
					for(int i=0;i<6;i++)
					{
						// Only squares whose preview value differs from the live one get the
						// flash, so a waiting touch shows exactly the squares the tap would
						// toggle.
						if(cwater.aaData[j][i]!=cwaterFlash.aaData[j][i])
						{
							m_aaeffSquare[j][i].m_isShow = true;
							m_aaeffSquare[j][i].m_timeStart = CGV._timeNow-500;
						}
					}
				}
			}
		}
    }
    
    public void UpdateFlag()
    {
    	// Applies a state change set elsewhere only once, restarting the m_ctimeFlag countdown at
    	// 100 for states 1, 100 and 10000.
    	if(m_flagMain != m_flagNext)
    	{
    		m_flagMain = m_flagNext;
			switch(m_flagMain)
			{
			case 1:m_timeFlag = 100;
				isNeedFlashSquare = false;
				break;
			case 100://自由状态
				m_timeFlag = 100;
        		m_emp_all.SetEnable(false);
				break;
			case 10000:m_timeFlag = 100;
				m_emp_all.SetEnable(true);
				btnHelp.btnHelp.SetFlag(2);
				break;
			}
    		m_ctimeFlag.Set(0, m_timeFlag);
    	}
    }
    
    public void Timer()
    {
    	// Waits until UpdateFlag has applied the last change; when the countdown ends, state 1
    	// moves on to 100 and state 10000 moves on to 10001.
    	if(m_flagMain != m_flagNext)return;
    	int timeNow = m_ctimeFlag.Get();
    	if(timeNow == m_ctimeFlag.GetSetTime())
    	{
			switch(m_flagMain)
			{
			case 1:
				m_flagNext = 100;
				break;
			case 10000:m_flagNext = 10001;
				break;
			}
    	}
    }
    public void OnPaint(Point ptOffset)
    {
    	// Once the light-all hint has been closed, the saved board in cwater2 goes back into
    	// cwater before the frame's state handling.
    	if(flagHelp==0&&!btnHelp.isShowHelp)
    	{
    		flagHelp = -1;
			for(int j=0;j<m_hArea;j++)
				for(int i=0;i<m_wArea;i++)
				{
					cwater.aaData[j][i] = cwater2.aaData[j][i];
				}
    		UpdateData();
    	}
    	// Timer runs before UpdateFlag so a transition it sets is applied in the same frame.
    	Timer();
    	UpdateFlag();
    	super.OnPaint(ptOffset);
    }
    
    public void OnMessage(Point ptChild,int message,int id,int value)
    {
    	// Input is ignored until the first state change has left state 0.
    	if(m_flagMain<=0)return;
    	super.OnMessage(ptChild, message, id, value);
    	Point ptTouchNow = new Point(-1,-1);
    	if(CGV.IsMouseUp(btnPre))
    	{
   			// Undo sets m_flagMain to 1 and m_flagNext to 100, so the next UpdateFlag re-enters
   			// play state 100 even after a win.
   			m_flagMain = 1;
   			// Steps back one saved board; LoadData clamps at minSave, so extra presses stay on the
   			// oldest kept board.
   			LoadData(m_nSaveUse-1);
    		UpdateData();
    		m_flagNext = 100;
    		CGameMain.SetFlag100();
		    btnHelp.btnHelp.SetFlag(0);//help-btn
    	}
    	else if(flagHelp<0&&btnHelp.isShowHelp)
    	{
    		flagHelp = btnHelp.m_nowHelp;
    		if(flagHelp==0)// temporarily light every square
    		{
    			for(int j=0;j<m_hArea;j++)
    				for(int i=0;i<m_wArea;i++)
    				{
    					cwaterFlash.aaData[j][i] = cwater.aaData[j][i];
    					cwater2.aaData[j][i] = cwater.aaData[j][i];
    					// Lights every non-empty square by forcing its value into 100 plus its
    					// pattern number; cwater2 holds the original for restoring.
    					if(cwater.aaData[j][i] >= 0)
    						cwater.aaData[j][i] = cwater.aaData[j][i]%100 + 100;
    				}
    		}
    		else// random help
    		{
    			btnHelp.SetMaxHelp(1);
    			btnHelp.SetStart();
    			int i=0,j=0;
    			do{
    				i = CGV.Rand(m_wArea);
    				j = CGV.Rand(m_hArea);
    			}while(cwater.aaData[j][i]<0||cwater.aaData[j][i]/100>0);
    			cwater.aaData[j][i] = cwater.aaData[j][i] + 100;
    			SaveData();
        		isNeedFlashSquare = false;
        		ptTouchPre.set(-1,-1);
        		flagHelp = -1;
    		}
    		UpdateData();
    	}
    	else if(m_flagNext<10000)
    	{
        	// Message -1 commits a waiting preview: the whole cwaterFlash board is copied into
        	// cwater and saved, and ptTouchPre is reset so a repeated -1 saves nothing.
        	if(message==-1)
        	{
        		isNeedFlashSquare = false;
        		if(ptTouchPre.x>=0)
        		{
        			for(int j=0;j<maxFloor;j++)
        				for(int i=0;i<6;i++)
        				{
        					cwater.aaData[j][i] = cwaterFlash.aaData[j][i];
        				}
        			SaveData();
        			ptTouchNow.set(-1, -1);
        	        ptTouchPre.set(-1,-1);
        		}
        		UpdateData();
        	}
	    	if(m_flagMain==100)
	    	{
	    		// Messages 1 and 2 over a square rebuild the preview. m_uiFocus is matched against
	    		// the square pictures, and setting j to maxFloor ends both loops.
	    		if(message==2||message==1)
				{
					for(int j=0;j<maxFloor;j++)
					{
						for(int i=0;i<6;i++)
						{
							if(m_uiFocus == m_aaPicBack[j][i])
							{
					    		ptTouchNow.set(i, j);
					    		j = maxFloor;
					    		break;
							}
						}
					}
					
					if(ptTouchNow.x>=0 && ptTouchNow.y>=0)
					{
						// The preview is recomputed only when the touch moves to another square;
						// it is always rebuilt from cwater, so earlier previews never stack.
						if(ptTouchPre.x!= ptTouchNow.x ||
								ptTouchPre.y != ptTouchNow.y)
						{
	    					for(int j=0;j<maxFloor;j++)
	    						for(int i=0;i<6;i++)
	    						{
	    							cwaterFlash.aaData[j][i] = cwater.aaData[j][i];
	    						}
	    					if(ptTouchNow.x != -1)
	    					{
		    					cwaterFlash.tap(ptTouchNow.x, ptTouchNow.y);
	    					}
	        				ptTouchPre.set(ptTouchNow.x, ptTouchNow.y);
	    					
	    	        		UpdateData();
	    				}
		    		}
				}
	    	}
    	}
    }
    int minSave;
    public void SaveData()
    {
    	// The 1000 snapshots form a ring buffer. minSave is the oldest step still kept. For
    	// example, m_nSaveUse 1005 gives minSave 6 and slot 5.
    	m_nSaveUse++;
    	// The oldest kept step only moves forward. Resetting to 0 happens only for the first save,
    	// when m_nSaveUse has just become 0.
    	minSave = m_nSaveUse==0?0:Math.max(minSave, m_nSaveUse-999);
    	int n = m_nSaveUse%1000;
        for(int j=0;j<maxFloor;j++)
            for(int i=0;i<6;i++)
            {
            	m_aaaSave[n][j][i] = cwater.aaData[j][i];
            }
        // The back button gets flag 2 when no older board remains and 0 otherwise.
        btnPre.SetFlag(m_nSaveUse==minSave?2:0);
    }
    
    public void LoadData(int n)
    {
    	// Requests below minSave are raised to it. For example, with minSave 6, a request for 5
    	// reloads step 6 from slot 6.
    	n = n<minSave?minSave:n;
    	m_nSaveUse = n;
    	n = m_nSaveUse%1000;
        for(int j=0;j<maxFloor;j++)
            for(int i=0;i<6;i++)
            {
            	cwater.aaData[j][i] = m_aaaSave[n][j][i];
            }
        btnPre.SetFlag(m_nSaveUse==minSave?2:0);
    }

    public class CWater
    {
    	Bitmap[] abmp;
        boolean isBmpSet;
        int[][] aaData;
        Point[] aaptTrans;
        
		public CWater()
		{
	    	abmp = new Bitmap[40];
			isBmpSet = false;
	    	// The board size is fixed at 8 by 6 whatever the level's area, so squares outside the
	    	// area stay -1.
	    	aaData = new int[8][6];

			if(isBmpSet==false)
			{
				isBmpSet = true;
		        abmp[0] = ImageHW.GetBmp(R.drawable.pl_d0);
		        abmp[1] = ImageHW.GetBmp(R.drawable.pl_d1);
		        abmp[2] = ImageHW.GetBmp(R.drawable.pl_d2);
		        abmp[3] = ImageHW.GetBmp(R.drawable.pl_d3);
		        abmp[4] = ImageHW.GetBmp(R.drawable.pl_d4);
		        abmp[5] = ImageHW.GetBmp(R.drawable.pl_d5);
		        abmp[6] = ImageHW.GetBmp(R.drawable.pl_d6);
		        abmp[7] = ImageHW.GetBmp(R.drawable.pl_d7);
		        abmp[8] = ImageHW.GetBmp(R.drawable.pl_d8);
		        abmp[9] = ImageHW.GetBmp(R.drawable.pl_d9);
		        abmp[10] = ImageHW.GetBmp(R.drawable.pl_d10);
		        abmp[20] = ImageHW.GetBmp(R.drawable.pl_l0);
		        abmp[21] = ImageHW.GetBmp(R.drawable.pl_l1);
		        abmp[22] = ImageHW.GetBmp(R.drawable.pl_l2);
		        abmp[23] = ImageHW.GetBmp(R.drawable.pl_l3);
		        abmp[24] = ImageHW.GetBmp(R.drawable.pl_l4);
		        abmp[25] = ImageHW.GetBmp(R.drawable.pl_l5);
		        abmp[26] = ImageHW.GetBmp(R.drawable.pl_l6);
		        abmp[27] = ImageHW.GetBmp(R.drawable.pl_l7);
		        abmp[28] = ImageHW.GetBmp(R.drawable.pl_l8);
		        abmp[29] = ImageHW.GetBmp(R.drawable.pl_l9);
		        abmp[30] = ImageHW.GetBmp(R.drawable.pl_l10);
		        
		        aaptTrans = new Point[9];
		        for(int i=0;i<9;i++)
		        	aaptTrans[i] = new Point();
			}
		}

		//返回0：不能点击，1以上：点击个数
		public int tap(int x,int y)
		{
			int cntTap=0;
			// Every target starts at -1,-1, which fails the bounds check, so unused entries and
			// targets left from an earlier tap are skipped.
			for(int i=0;i<9;i++)
				aaptTrans[i].set(-1,-1);
			
			// The pattern number comes from the value modulo 100, so lit and dark squares of one
			// type toggle the same shape.
			int n = aaData[y][x]%100;
			switch(n)
			{
			// Patterns 0 to 6 are the plus shape, the four diagonals, all eight neighbours, then
			// upper, left, lower and right half-rings; each also includes the tapped square.
			case 0:
				aaptTrans[0].set(x-1,y);
				aaptTrans[1].set(x,y-1);
				aaptTrans[2].set(x+1,y);
				aaptTrans[3].set(x,y+1);
				aaptTrans[8].set(x,y);
				break;
			case 1:
				aaptTrans[0].set(x-1,y-1);
				aaptTrans[1].set(x+1,y-1);
				aaptTrans[2].set(x+1,y+1);
				aaptTrans[3].set(x-1,y+1);
				aaptTrans[8].set(x,y);
				break;
			case 2:
				aaptTrans[0].set(x-1,y);
				aaptTrans[1].set(x,y-1);
				aaptTrans[2].set(x+1,y);
				aaptTrans[3].set(x,y+1);
				aaptTrans[4].set(x-1,y-1);
				aaptTrans[5].set(x+1,y-1);
				aaptTrans[6].set(x+1,y+1);
				aaptTrans[7].set(x-1,y+1);
				aaptTrans[8].set(x,y);
				break;
			case 3:
				aaptTrans[0].set(x-1,y+0);
				aaptTrans[1].set(x-1,y-1);
				aaptTrans[2].set(x+0,y-1);
				aaptTrans[3].set(x+1,y-1);
				aaptTrans[4].set(x+1,y+0);
				aaptTrans[8].set(x,y);
				break;
			case 4:
				aaptTrans[0].set(x+0,y+1);
				aaptTrans[1].set(x-1,y+1);
				aaptTrans[2].set(x-1,y+0);
				aaptTrans[3].set(x-1,y-1);
				aaptTrans[4].set(x+0,y-1);
				aaptTrans[8].set(x,y);
				break;
			case 5:
				aaptTrans[0].set(x-1,y+0);
				aaptTrans[1].set(x-1,y+1);
				aaptTrans[2].set(x+0,y+1);
				aaptTrans[3].set(x+1,y+1);
				aaptTrans[4].set(x+1,y+0);
				aaptTrans[8].set(x,y);
				break;
			case 6:
				aaptTrans[0].set(x+0,y+1);
				aaptTrans[1].set(x+1,y+1);
				aaptTrans[2].set(x+1,y+0);
				aaptTrans[3].set(x+1,y-1);
				aaptTrans[4].set(x+0,y-1);
				aaptTrans[8].set(x,y);
				break;
			case 7:// column
				for(int i=0;i<8;i++)
					aaptTrans[i].set(x,i);
				break;
			case 8:// ----
				for(int i=0;i<6;i++)
					aaptTrans[i].set(i,y);
				break;
			case 9://////		
				// Anti-diagonal through (x,y). At 5-i equal to x, the row is y-(5-x)+(5-x) = y, so
				// the tapped square is included.
				for(int i=0;i<6;i++)
					aaptTrans[i].set(5-i,(y-(5-x))+i);
				break;
			case 10://\\\\
				for(int i=0;i<6;i++)
					aaptTrans[i].set(i,(y-x)+i);
				break;
			}
			
			int x1,y1;
			for(int i=0;i<9;i++)
			{
				x1 = aaptTrans[i].x;
				y1 = aaptTrans[i].y;
				// Targets outside the 6 by 8 board and empty squares are skipped and not counted.
				if(x1>=0&&5-x1>=0&&y1>=0&&7-y1>=0)
				{
					if(aaData[y1][x1]>=0)
					{
						// A lit square returns to its pattern number and a dark one gains 100, so
						// tapping the same square twice restores the board.
						aaData[y1][x1] = aaData[y1][x1]/100>0?aaData[y1][x1]%100:aaData[y1][x1]+100;
						cntTap++;
					}
				}
			}
			return cntTap;
		}

		public Bitmap GetBmp(int x,int y)
		{
	        Bitmap bmp = null;
	        // Empty squares return null, lit squares use abmp at the pattern number plus 20, and
	        // dark squares use abmp at the pattern number.
	        if(aaData[y][x]>=0)
	        {
		        if(aaData[y][x]>=100)
		        	bmp = abmp[aaData[y][x]%100+20];
		        else
		        	bmp = abmp[aaData[y][x]%100];
	        }
	        return bmp;
		}
		
		public boolean IsLightAll()
		{
			boolean isDark = false;
			for(int j=0;j<8;j++)
			{
				for(int i=0;i<6;i++)
				{
					// The first dark non-empty square ends both loops by setting j to 8; an empty
					// board counts as all lit.
					if(aaData[j][i]>=0&&aaData[j][i]/100==0)
					{
						isDark = true;
						j = 8;
						break;
					}
				}
			}
			return (!isDark);
		}
    }
	
}
