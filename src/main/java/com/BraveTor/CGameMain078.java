/*
 * Generates and runs a grid puzzle. SetData builds a grid from a seed fixed by mode and level,
 * turns its connected groups of filled cells into target shapes shown in a preview strip, then
 * clears the grid for the player. Touch input in OnMessage toggles cells, and each finished stroke
 * is stored in a 1000-slot undo ring. UpdateData repaints the grid, regroups the player's cells
 * through CheckData and marks each target whose cell count is met. When every target is met during
 * play, the state moves to 10000 and the Timer/UpdateFlag pair, driven from OnPaint, advances it.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.Arrays;

public class CGameMain078 extends CGameMainBase
{
    /**
     * Seeded in SetData with a value built only from mode and level.
     */
    CGameRand cRand = new CGameRand();
    CGameHelp btnHelp = new CGameHelp();
    CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
    /**
     * The grid is at most MX by MY cells; MC is how many target rows the preview strip holds, and
     * SetData rejects layouts with more than 12 groups.
     */
    int MX = 8,MY = 8, MC = 12;
    /**
     * Pixel pitch of one grid cell; each box is drawn (space-4) px wide with a 2 px margin, e.g.
     * 56 px inside a 60 px slot.
     */
    int space = 60;
    /**
     * Target shapes copied from endList: [0] cell count, [1] bounding width, [2] bounding height,
     * [3] matched flag set by UpdateData, then x,y pairs from index 4 relative to the shape's
     * top-left; 8*8*2+4 = 132 entries fit a shape covering every cell.
     */
    int[][] endCopy = new int[MC][MY*MX*2+4];
 	/**
 	 * All three bitmaps are 4x4, so every fScaled value in this class is a pixel size divided by
 	 * 4.
 	 */
 	Bitmap bmpFrame = ImageHW.CreateBmp(4,4);
 	Bitmap bmpBox = ImageHW.CreateBmp(4,4);
 	Bitmap bmpColor = ImageHW.CreateBmp(4,4);
 	CUiPic picMainFrame = new CUiPic(-1);
 	CUiPic picEndFrame0 = new CUiPic(-1);
 	CUiPic[] picEndRows = new CUiPic[MC];
 	/**
 	 * One preview row per target, each with up to 12 cells.
 	 */
 	CUiPic[][] picEndCells = new CUiPic[MC][12];
 	CUiPic[][] aaPicBox = new CUiPic[MY][MX];
    /**
     * aaData is the live grid (-1 hole or outside the active area, 0 empty, positive filled);
     * aaData0 keeps the generated solution; aaData2 holds the player's grid while help mode is
     * shown.
     */
    int[][] aaData = new int[MY][MX],aaData2 = new int[MY][MX],aaData0 = new int[MY][MX];
    /**
     * Undo ring written by SaveData at slot nowSave%1000.
     */
    int[][][] aaaSave = new int[1000][MY][MX];
    /**
     * Open-side flags for the cell being filled: 0 up, 1 left, 2 down, 3 right.
     */
    int[] edgeFlags = new int[8];
    int[] endOrder = new int[12];
    int[] reserve4 = new int[4];
    /**
     * Active grid size chosen by mode; cFinal counts colours while regions grow and becomes the
     * target count afterwards.
     */
    int wFinal = 0, hFinal = 0, cFinal = 0;
    /**
     * Cells of the region currently growing; its size is capped at wFinal-1, at most 7, so 20
     * slots suffice.
     */
    int[][] boxPos = new int[20][2];
    /**
     * endList is CheckData's output in the same layout as endCopy, endOrigin each group's top-left
     * corner, checkGrid the labels used to find groups.
     */
    int [][] endList = new int[32][MY*MX*2+4], endOrigin = new int[32][2],checkGrid = new int[MY][MX];
    /**
     * Maps a starting label to its group number; labels run up to 63 on an 8x8 grid.
     */
    int[] cellToEnd = new int[70];
    int cntBox = 0, cntEnd = 0;
    int m_timePlayPre = -1;
  	CTimeHW ctimeHelp0 = new CTimeHW();
    /**
     * flagHelp -1 means normal play, 0 the random help view, positive the number of solution cells
     * revealed; nowSave and minSave are the newest and oldest usable undo indices.
     */
    int flagHelp = 0,nowSave,minSave;
    boolean isNewData = false;
    /**
     * Last cell toggled in the current stroke; [0] = -1 means no stroke is active, so the next
     * touched cell is always toggled.
     */
    int[] anSelect = new int[2];

    /**
     * Builds the view tree: a preview frame at y 70 holding MC rows of 12 cells at 14 px pitch (12
     * px boxes), and the main frame holding an MY by MX box grid; SetData later hides, sizes and
     * places parts to fit the level.
     */
    public CGameMain078()
    {
        m_picBack.SetBmp(R.drawable.back015);
	 	ImageHW.FillBmp(bmpFrame, 0xFF804000);
	 	ImageHW.FillBmp(bmpBox, 0xFF80FFC0);
 	 	ImageHW.FillBmp(bmpColor, 0xFFFFFF80);
	 	picEndFrame0 = new CUiPic(-1);
	 	picEndFrame0.m_bmpArea = bmpFrame;
	 	Add(picEndFrame0,0,70);
	 	for (int i=0;i<MC;i++)
	 	{
	 	 	picEndRows[i] = new CUiPic(-1); 		
		 	picEndFrame0.Add(picEndRows[i],0,4);
	 		for (int a=0;a<12;a++)
	 		{
		 		picEndCells[i][a] = new CUiPic(-1); 
		 		picEndCells[i][a].m_bmpArea = bmpBox;
		 		picEndCells[i][a].fScaledX = 3;
		 		picEndCells[i][a].fScaledY = 3;
	
			 	picEndRows[i].Add(picEndCells[i][a],a*14+1,1);
	 		}
	 	}
	 	picMainFrame.m_bmpArea = bmpFrame;
	 	Add(picMainFrame,0,0);
	 	for (int y=0;y<MY;y++)
	 	{
	 		for (int x=0;x<MX;x++)
		 	{
		 		aaPicBox[y][x] = new CUiPic(-1); 		
		 		aaPicBox[y][x].m_bmpArea = bmpBox;
		 		aaPicBox[y][x].fScaledX = (space-4)/4;
		 		aaPicBox[y][x].fScaledY = (space-4)/4;
			 	picMainFrame.Add(aaPicBox[y][x],x*space+2,y*space+2);
		 	}
	 	}
        Add(m_cTitle,89,5);
        Add(btnPre,392,5);
        Add(btnHelp,2,5);
    }

    public void SetData0()
    {
    }

    /**
     * True when no in-bounds neighbour of (x,y) holds a positive colour other than v, so regions
     * of different colours never touch while growing; e.g. with v=2 and a 1 directly above, it
     * returns false.
     */
    public boolean _isAroundOK(int x,int y,int v)
    {
        return (!(y>0&&aaData[y-1][x]>0&&aaData[y-1][x]!=v))&&
                (!(x>0&&aaData[y][x-1]>0&&aaData[y][x-1]!=v))&&
                (!(y<hFinal-1&&aaData[y+1][x]>0&&aaData[y+1][x]!=v))&&
                (!(x<wFinal-1&&aaData[y][x+1]>0&&aaData[y][x+1]!=v));
    }

    /**
     * Runs over three calls: the first does the base setup and returns false; the second generates
     * the level and returns false; the third (m_flagDataRun above 100) resets undo and help,
     * paints the empty grid and returns true.
     */
    @Override
    public boolean SetData()
    {
        if(m_flagDataRun!=0)
        {
            if(m_flagDataRun>100)
            {
                m_flagDataRun = 0;
                // Set to -1 so the first SaveData stores slot 0 and sets minSave to 0.
                nowSave = -1;
                // cntBox is still the filled-cell count from the last CheckData of generation;
                // e.g. 20 cells give 10 help steps below mode 4 and 6 in mode 4.
                btnHelp.SetMaxHelp(CGV.modeSelect<4?cntBox/2:cntBox/3);
                btnHelp.SetStart();
                UpdateData();
                SaveData();
                flagHelp = -1;
                anSelect[0] = -1;
                btnHelp.btnHelp.SetFlag(0);
                return(true);
            }
            m_flagDataRun = 200;
        }
        else
        {
            super.SetData();
            m_flagDataRun = 1;
            SetData0();
            CGameMain.modeWin = 66;
            return(false);
        }

        int x,y,n,m,k,t,t2,a,i,j;
        int lv = CGV.levelSelect/CGameMain.m_cntGame;

        // The seed depends only on mode and level, so a level always rebuilds from the same random
        // sequence.
        cRand.SetRandSeed(CGV.modeSelect*10000+lv);
        // Mode 4 uses the full 8x8; otherwise the side is 5+mode, e.g. mode 1 gives 6x6.
        wFinal = CGV.modeSelect==4?MX:MX-3+CGV.modeSelect;
        hFinal = CGV.modeSelect==4?MY:MY-3+CGV.modeSelect;
        x = (CGV.wGame-space*wFinal)/2;
        // Centres the grid in a 660 px band starting at y 130; for hFinal 6 this is
        // (660-360)/2+130 = 280.
        y = (660-space*hFinal)/2+130;
        SetChildPos(picMainFrame,x,y);
        picMainFrame.fScaledX = 0;
        picMainFrame.fScaledY = 0;

        for (k=0;k<MC;k++)
        {
            for(a=0;a<12;a++)
                picEndCells[k][a].m_isShow = false;
        }
        // Cells outside the active area become hidden -1 holes, so later checks that skip
        // negatives ignore them.
        for(y=0;y<MY;y++)
        {
            for(x=0;x<MX;x++)
            {
                if(y<hFinal&&x<wFinal)
                {
                    aaData[y][x] = 0;
                    aaPicBox[y][x].m_isShow = true;
                }
                else
                {
                    aaData[y][x] = -1;
                    aaPicBox[y][x].m_isShow = false;
                }
            }
        }

        CGV.SetArray(reserve4,4,0);

        // Retries whole layouts until one passes every check below.
        A:
        while(true)
        {
            for(y=0;y<hFinal;y++)
                for(x=0;x<wFinal;x++)
                    aaData[y][x] = 0;
            // aaData0 is the snapshot that a failed region is rolled back to.
            CopyData(aaData0,aaData);
            // Region size: for 6x6, 36/10 = 3, so m is Rand(3)+4, then capped at wFinal-1 = 5.
            m = cRand.Rand(wFinal*hFinal/10)
                    +wFinal*hFinal/10+1;
            if(m>wFinal-1)
                m = wFinal-1;
            t = 0;
            cFinal = 1;
            // Adds regions of colour 1, 2, and so on until 10 regions have come out under 3 cells
            // or no start cell is found in w*h tries.
            B:
            while(t<10)
            {
                t2=0;
                while(true)
                {
                    t2++;
                    if(t2>wFinal*hFinal)
                        break;
                    x = cRand.Rand(wFinal);
                    y = cRand.Rand(hFinal);
                    // A start cell must be empty and must not touch another colour.
                    if(aaData[y][x]>0||
                            (!_isAroundOK(x,y,cFinal)))
                        continue;
                    break;
                }
                if(t2>wFinal*hFinal)
                    break B;

                // grow a connected region of colour cFinal from the start cell
                cntBox=0;
                while(cntBox<m)
                {
                    aaData[y][x] = cFinal;
                    boxPos[cntBox][0] = x;
                    boxPos[cntBox][1] = y;
                    cntBox++;
                    if(cntBox>=m)
                        break;
                    t2=0;
                    // Up to m*4 tries to extend from a random cell of the region in a random
                    // direction; t2 is zeroed on success so the check after the loop sees only
                    // exhaustion.
                    D:
                    while(t2<m*4)
                    {
                        t2++;
                        n = cRand.Rand(cntBox);
                        k = cRand.Rand(4);
                        x = boxPos[n][0];
                        y = boxPos[n][1];
                        if(k==0&&y>0
                                &&aaData[y-1][x]==0
                                &&_isAroundOK(x,y-1,cFinal))
                        {
                            y--;
                            t2=0;
                        	break D;
                        }
                        else if(k==1&&x>0
                                &&aaData[y][x-1]==0
                                &&_isAroundOK(x-1,y,cFinal))
                        {
                            x--;
                            t2=0;
                        	break D;
                        }
                        else if(k==2&&y<hFinal-1
                                &&aaData[y+1][x]==0
                                &&_isAroundOK(x,y+1,cFinal))
                        {
                            y++;
                            t2=0;
                        	break D;
                        }
                        else if(k==3&&x<wFinal-1
                                &&aaData[y][x+1]==0
                                &&_isAroundOK(x+1,y,cFinal))
                        {
                            x++;
                            t2=0;
                        	break D;
                        }
                    }
                    if(t2>=m*4)
                        break;
                }
                // A region under 3 cells is rolled back and counts as a failure.
                if(cntBox<3)
                {
                    CopyData(aaData,aaData0);
                    t++;
                    continue;
                }
                CopyData(aaData0,aaData);
                cFinal++;
            }
            // cFinal ends one above the region count, so at least 3 regions are needed.
            if(cFinal<4)
                continue;

            // Second pass over non-filled cells: n rises for each such border cell and falls for
            // each cell absorbed in the one-neighbour case, m counts new holes; cells changed
            // earlier in the scan affect later ones.
            n = 0;
            m = 0;
            cntBox = 0;
            for(y=0;y<hFinal;y++)
            {
                for(x=0;x<wFinal;x++)
                {
                    if(aaData[y][x]>0)
                    {
                        cntBox++;
                        continue;
                    }

                    Arrays.fill(edgeFlags,0);
                    if(x==0||y==0||x==wFinal-1||y==hFinal-1)
                    {
                        n++;
                    }
                    // A side is open when it is the grid edge or its neighbour is empty or a hole.
                    if(y==0||aaData[y-1][x]<1)
                    {
                        edgeFlags[0] = 1;
                    }
                    if(x==0||aaData[y][x-1]<1)
                    {
                        edgeFlags[1] = 1;
                    }
                    if(y>=hFinal-1||aaData[y+1][x]<1)
                    {
                        edgeFlags[2] = 1;
                    }
                    if(x>=wFinal-1||aaData[y][x+1]<1)
                    {
                        edgeFlags[3] = 1;
                    }
                    // With 3 open sides the cell takes its one filled neighbour's colour; with 4
                    // it becomes a hole.
                    if(edgeFlags[0]+edgeFlags[1]+edgeFlags[2]+edgeFlags[3]>=3)
                    {
                        if(edgeFlags[0]+edgeFlags[1]+edgeFlags[2]+edgeFlags[3]==3)
                        {
                            if(edgeFlags[0]==0)
                            {
                                k = aaData[y-1][x];
                            }
                            else if(edgeFlags[1]==0)
                            {
                                k = aaData[y][x-1];
                            }
                            else if(edgeFlags[2]==0)
                            {
                                k = aaData[y+1][x];
                            }
                            else if(edgeFlags[3]==0)
                            {
                                k = aaData[y][x+1];
                            }
                            aaData[y][x] = k;
                            n--;
                        }
                        else
                        {
                            aaData[y][x] = -1;
                            m++;
                        }
                    }
                    else if(edgeFlags[0]+edgeFlags[1]+edgeFlags[2]+edgeFlags[3]==2)
                    {
                        // With 2 open sides, k and k2 take the two filled neighbours and the cell
                        // is filled only when they match, e.g. 3 above and 3 left fill it with 3.
                        int k2 = k = -1;
                        if(edgeFlags[0]==0)
                        {
                            k = aaData[y-1][x];
                        }
                        if(edgeFlags[1]==0)
                        {
                            if(k<0)
                            {
                                k = aaData[y][x-1];
                            }
                            else
                            {
                                k2 = aaData[y][x-1];
                            }
                        }
                        if(edgeFlags[2]==0)
                        {
                            if(k<0)
                            {
                                k = aaData[y+1][x];
                            }
                            else
                            {
                                k2 = aaData[y+1][x];
                            }
                        }
                        if(edgeFlags[3]==0)
                        {
                            if(k<0)
                            {
                                k = aaData[y][x+1];
                            }
                            else
                            {
                                k2 = aaData[y][x+1];
                            }
                        }
                        if(k==k2)
                            aaData[y][x] = k;
                    }
                    else
                    {
                        // With 0 or 1 open side the cell becomes a hole when Rand(4) returns 0.
                        if(cRand.Rand(4)==0)
                        {
                            aaData[y][x] = -1;
                        }
                    }
                }
            }
            // Too many non-filled border cells or holes, or a false result from either CGV check,
            // rejects the layout.
            if(n>wFinal||m>wFinal/2
                    ||(!CGV.CheckWHData(aaData,wFinal,hFinal))
                    ||(!CGV.CheckAllLink(aaData,wFinal,hFinal)))
            {
                continue;
            }

            // Targets are the connected groups of filled cells regardless of colour; 3 to 12 are
            // required to fit the preview.
            CheckData();
            if(cntEnd>12||cntEnd<3)
                continue;

            cFinal = cntEnd;
            for(k=0;k<cFinal;k++)
            {
                // Each shape needs more than one cell, at most wFinal*3/2 cells, and a bounding
                // box narrower than wFinal-1 and shorter than hFinal-1; e.g. on 6x6 a 10-cell
                // shape or one 5 wide is rejected.
                if(wFinal*3/2<endList[k][0]
                        ||endList[k][0]==1
                        ||endList[k][1]>=wFinal-1
                        ||endList[k][2]>=hFinal-1)
                {
                    break;
                }

                for(a=0;a<endList[k][0]*2+4;a++)
                    endCopy[k][a] = endList[k][a];
            }
            // k below cFinal means the loop stopped on a bad shape, so the whole layout is
            // retried.
            if(k<cFinal)
                continue;
            break A;
        }

        m = 1;
        n = a = 0;
        // After CGV.SetArray, an exchange sort orders endOrder by target cell count, smallest
        // first.
        CGV.SetArray(endOrder,cFinal,0);
        for(i=0;i<cFinal-1;i++)
        {
            for(j=i+1;j<cFinal;j++)
            {
                if(endCopy[endOrder[i]][0]>endCopy[endOrder[j]][0])
                {
                    t = endOrder[i];
                    endOrder[i] = endOrder[j];
                    endOrder[j] = t;
                }
            }
        }
        for(i=0;i<MC;i++)
        {
            if(i>=cFinal)
            {
                picEndRows[i].m_isShow = false;
                continue;
            }
            k = endOrder[i];
            for(j=0;j<endCopy[k][0];j++)
            {
                // Shows one preview cell per cell of the shape, in the row laid out by the
                // constructor.
                picEndCells[k][j].m_isShow = true;
            }
            if(n!=0
                    &&endCopy[k][0]+n+2>=26)
            {
                m++;
                n = endCopy[k][0];
            }
            else if(n==0)
            {
                n+=endCopy[k][0];
            }
            else
            {
                n = endCopy[k][0]+n+2;
            }
            if(a<n)
                a = n;

            // Row size follows the shape's bounding box at 14 px per cell, divided by 4 for the
            // 4x4 bitmap.
            picEndRows[k].fScaledX = (endCopy[k][1]*14+2)/4f;
            picEndRows[k].fScaledY = (endCopy[k][2]*14+2)/4f;
            picEndRows[k].m_isShow = true;
        }
        picEndFrame0.fScaledX = CGV.wGame/4;
        // Each line adds 28 px plus 8 overall; for 2 lines that is 64 px, placed at (120-64)/2+80
        // = 108.
        picEndFrame0.fScaledY = (m*28+8)/4;
        SetChildPos(picEndFrame0,0,(120-(m*28+8))/2+80);

        // Second pass repeats the same packing to place each row: x centres the widest line, and
        // each later shape on a line starts n+2 units after the line start.
        m = 0;
        x = (CGV.wGame-a*14)/2;
        n = 0;
        for(i=0;i<cFinal;i++)
        {
            k = endOrder[i];
            if(n!=0
                    &&endCopy[k][0]+n+2>=26)
            {
                m++;
                picEndFrame0.SetChildPos(picEndRows[k],x+0,m*28+11);
                n = endCopy[k][0];
            }
            else
            {
                picEndFrame0.SetChildPos(picEndRows[k],x+(n==0?0:n+2)*14,m*28+11);
                if(n==0)
                {
                    n+=endCopy[k][0];
                }
                else
                {
                    n = endCopy[k][0]+n+2;
                }
            }
        }
        // Keeps the generated grid as the solution in aaData0, then clears aaData to holes and
        // empty cells for the player.
        CopyData(aaData0,aaData);
        for(y=0;y<hFinal;y++)
        {
            for(x=0;x<wFinal;x++)
            {
                aaData[y][x] = aaData[y][x]<0?-1:0;
            }
        }

        return(false);
    }

    /**
     * Finds the 4-connected groups of positive cells in aaData. Each filled cell gets a distinct
     * row-major label, then every cell repeatedly takes the largest neighbouring label until
     * nothing changes, so each group ends with one label. Groups are numbered in scan order into
     * endList and endOrigin, with cntBox left as the filled-cell count and cntEnd as the group
     * count.
     */
    public void CheckData()
    {
        int x,y,n;
        cntBox = 0;
        for(y=0;y<hFinal;y++)
        {
            for(x=0;x<wFinal;x++)
            {
                if(aaData[y][x]<=0)
                {
                    checkGrid[y][x] = -1;
                }
                else
                {
                    checkGrid[y][x] = cntBox;
                    cellToEnd[cntBox] = -1;

                    cntBox++;
                }
            }
        }

        boolean isFind = true;
        while(isFind)
        {
            isFind = false;
            for(y=0;y<hFinal;y++)
            {
                for(x=0;x<wFinal;x++)
                {
                    if(checkGrid[y][x]<0)
                    {
                        continue;
                    }
                    if(y<hFinal-1&&checkGrid[y+1][x]>checkGrid[y][x])
                    {
                        checkGrid[y][x] = checkGrid[y+1][x];
                        isFind = true;
                    }
                    if(x<wFinal-1&&checkGrid[y][x+1]>checkGrid[y][x])
                    {
                        checkGrid[y][x] = checkGrid[y][x+1];
                        isFind = true;
                    }
                    if(x>0&&checkGrid[y][x-1]>checkGrid[y][x])
                    {
                        checkGrid[y][x] = checkGrid[y][x-1];
                        isFind = true;
                    }
                    if(y>0&&checkGrid[y-1][x]>checkGrid[y][x])
                    {
                        checkGrid[y][x] = checkGrid[y-1][x];
                        isFind = true;

                    }
                }
            }
        }

        cntEnd = 0;
        for(y=0;y<hFinal;y++)
        {
            for(x=0;x<wFinal;x++)
            {
                if(checkGrid[y][x]>=0)
                {
                    if(cellToEnd[checkGrid[y][x]]==-1)
                    {
                        cellToEnd[checkGrid[y][x]] = cntEnd++;
                        n = cellToEnd[checkGrid[y][x]];
                        endList[n][0] = 0;
                        endOrigin[n][0] = x;
                        endOrigin[n][1] = y;
                    }
                    else
                    {
                        n = cellToEnd[checkGrid[y][x]];
                    }

                    // Only x can drop later; the first cell found already has the lowest y because
                    // the scan is row-major.
                    if(x<endOrigin[n][0])
                        endOrigin[n][0] = x;
                    if(y<endOrigin[n][1])
                        endOrigin[n][1] = y;

                    endList[n][endList[n][0]*2+4+0] = x;
                    endList[n][endList[n][0]*2+4+1] = y;
                    endList[n][0]++;
                }
            }
        }

        // Makes coordinates relative to the group's top-left and records the bounding size; e.g.
        // cells (2,1),(3,1),(3,2) become (0,0),(1,0),(1,1) with width 2 and height 2.
        for(int i=0;i<cntEnd;i++)
        {
            x = y = 0;
            for(int j=0;j<endList[i][0];j++)
            {
                endList[i][j*2+4+0] -= endOrigin[i][0];
                endList[i][j*2+4+1] -= endOrigin[i][1];
                if(x<endList[i][j*2+4+0]+1)
                    x = endList[i][j*2+4+0]+1;
                if(y<endList[i][j*2+4+1]+1)
                    y = endList[i][j*2+4+1]+1;
            }
            endList[i][1] = x;
            endList[i][2] = y;
        }
    }
	
	/**
	 * Copies bb into aa over the active wFinal by hFinal area only; cells outside it are left
	 * unchanged.
	 */
	public void CopyData(int[][] aa,int[][] bb)
	{
	 	for (int y=0;y<hFinal;y++)
	 		for (int x=0;x<wFinal;x++)
	 			aa[y][x] = bb[y][x];
	}

    /**
     * nowSave 1005 gives minSave 6 and slot 5.
     */
    public void SaveData()
    {
        // minSave trails nowSave by at most 999, so the reachable entries always fit in the 1000
        // slots.
        isNewData = false;
        nowSave++;
        minSave = nowSave == 0 ? 0 : Math.max(minSave, nowSave - 999);
        int n = nowSave%1000;
        CopyData(aaaSave[n],aaData);
        // btnPre gets flag 2 when there is nothing older to go back to, otherwise 0.
        btnPre.SetFlag(nowSave==minSave?2:0);
    }

    /**
     * Restores snapshot n, raised to minSave when older, and makes it current, so the next
     * SaveData overwrites the entries after it.
     */
    public void LoadData(int n)
    {
        if(n<minSave)
            n = minSave;
        nowSave = n;
        n %= 1000;
        CopyData(aaData,aaaSave[n]);
        btnPre.SetFlag(nowSave==minSave?2:0);
    }

    /**
     * Repaints each active box from aaData (filled, hidden hole, or empty frame), regroups the
     * grid with CheckData, then matches targets to groups greedily by cell count only: each target
     * takes the first unused group of equal size, which is coloured on the grid and in the
     * preview.
     */
    public void UpdateData()
    {
        int x,y,n,i,j,k;
	 	for (y=0;y<hFinal;y++)
	 	{
	 		for (x=0;x<wFinal;x++)
	 		{
	 			if(aaData[y][x]>0)
                {
	 				aaPicBox[y][x].m_bmpArea = bmpBox;
                }
                else if(aaData[y][x]==-1)
                {
	 				aaPicBox[y][x].m_bmpArea = null;
                }
                else
                {
	 				aaPicBox[y][x].m_bmpArea = bmpFrame;
                }
	 		}
        }

        CheckData();

        for(i=0;i<cFinal;i++)
            endCopy[i][3] = 0;
        for(j=0;j<cntEnd;j++)
            endList[j][3] = 0;
        n = 0;
        A:
        for(i=0;i<cFinal;i++)
        {
            for(j=0;j<cntEnd;j++)
            {
                if(endList[j][3]==1
                        ||endCopy[i][0]!=endList[j][0])
                {
                    continue;
                }
                else
                {
                    endCopy[i][3]=1;
                    endList[j][3]=1;
                    for(k=0;k<endList[j][0];k++)
                    {
                        aaPicBox[endOrigin[j][1]+endList[j][k*2+4+1]][endOrigin[j][0]+endList[j][k*2+4+0]].m_bmpArea = bmpColor;
                        picEndCells[i][k].m_bmpArea = bmpColor;
                    }
                }

                continue A;
            }
            // A target without a match resets its preview cells and sets n to 1000, which blocks
            // the solved check below.
            if(endCopy[i][3]!=1)
            {
                for(k=0;k<endCopy[i][0];k++)
                    picEndCells[i][k].m_bmpArea = bmpBox;
                n = 1000;
            }
        }

        // Solved only during play (state 100) outside help mode; the final grid is saved before
        // the state moves to 10000.
        if(flagHelp<0&&m_flagMain==100)
        {
            if(n==0)
            {
                anSelect[0] =-1;
                SaveData();
                m_flagNext = 10000;
            }
        }
    }
	
	/**
	 * Applies a pending state change: copies m_flagNext into m_flagMain and restarts m_ctimeFlag
	 * with that state's duration; other states keep the previous m_timeFlag.
	 */
	public void UpdateFlag() 
	{
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
                btnHelp.btnHelp.SetFlag(0);
                break;
			case 200:
				m_timeFlag=333;
				break;
            case 10000:
                SetData0();
                m_timeFlag=100;
                // On a solved grid the outer CGameMain is set to 9999 and the help button gets
                // flag 2.
                CGameMain.m_flagNext=9999;
                btnHelp.btnHelp.SetFlag(2);
                break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}

	/**
	 * Advances a state when its timer reads exactly m_timeFlag: 1 and 200 lead to play state 100,
	 * with 200 also repainting, and 10000 leads to 10001.
	 */
	public void Timer()
	{
		if (m_flagMain==m_flagNext)
		{
			int timeNow=m_ctimeFlag.Get();
			if (timeNow==m_timeFlag)
			{
				switch(m_flagMain)
				{
				case 1:
					m_flagNext=100;
					break;
				case 200:
 					m_flagNext=100;
 					UpdateData();
					break;
                case 10000:
                    m_flagNext=10001;
                    break;
				}
			}
		}
	}
	
	@Override
	public void OnPaint(Point pt)
	{
 		// The random help view redraws each time its 500 timer runs out.
 		if(flagHelp==0&&ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
 		{
 			SetHelp0();
 		}
		// The timer step and state change run before drawing, so a change shows in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

 	/**
 	 * Restarts the 500 help timer, fills every solution cell that is not a hole with CGV.Rand(2),
 	 * then repaints.
 	 */
 	public void SetHelp0()
 	{
 		ctimeHelp0.Set(0,500);
  		for (int y=0;y<hFinal;y++)
	 	{
	 		for (int x=0;x<wFinal;x++)
	 		{
	 			if(aaData0[y][x]>=0)
                {
                    aaData[y][x] = CGV.Rand(2);
                }
	 		}
        }
        UpdateData();
 	}

    /**
     * Input is ignored until m_flagMain is positive; help exit, help entry and undo each return
     * early, so those presses never toggle a cell.
     */
    @Override
	public void OnMessage(Point pt,int message,int v0,int v1)
	{
 	 	if (m_flagMain>0)
		{
			super.OnMessage(pt,message,v0, v1);

 			if(flagHelp>=0&&message==-1)
            {// ｏｏ退出帮助模式
				flagHelp = -1;
                SetData0();
 				// Puts back the player's grid saved on entry.
 				CopyData(aaData,aaData2);
 		 	 	UpdateData();
               return;
            }
 			else if(flagHelp<0&&btnHelp.isShowHelp)
            {// ｏｏ进入帮助模式
                flagHelp = btnHelp.m_nowHelp;
                SetData0();
 		 	 	CopyData(aaData2,aaData);
                if(flagHelp==0)
                {
                    SetHelp0();
 		 	 	    return;
                }
                // Reveals the first m_nowHelp solution cells in row-major order as filled and
                // clears all others; e.g. m_nowHelp 3 fills the first three filled cells of
                // aaData0.
                int n = 0;
 			 	for (int y=0;y<hFinal;y++)
			 	{
			 		for (int x=0;x<wFinal;x++)
			 		{
			 			if(aaData0[y][x]<0)
                            continue;
			 			if(aaData0[y][x]>0
                                &&n<btnHelp.m_nowHelp)
                        {
			 				n++;
				 			aaData[y][x] = 1;
                        }
                        else
                        {
			 				aaData[y][x] = 0;
                        }
			 		}
                }
 		 	 	UpdateData();
 		 	 	return;
            }
            else if(CGV.IsMouseDown(btnPre))
            {
                SetData0();
                anSelect[0] =-1;
 		    	// Undo steps back one snapshot; LoadData stops at minSave.
 		    	LoadData(nowSave-1);
                m_flagNext = m_flagMain =100;
                CGameMain.SetFlag100();
                btnHelp.btnHelp.SetFlag(0);
 		    	UpdateData();
                return;
            }

			if(flagHelp<0)
            {
                if(m_flagMain==100)
                {
                    if(message==2||message==1)
                    {
 			 			// pt is shifted in place into grid coordinates.
 			 			pt.x -= picMainFrame.m_ptPos.x;
 			 			pt.y -= picMainFrame.m_ptPos.y;
                        boolean isFind = false;
                        int i=0,j;
 			 		    // Takes the first non-hole cell whose space-sized square holds the point.
 			 		    for(j=0;j<hFinal;j++)
                        {
 			 				for(i=0;i<wFinal;i++)
                            {
 			 					if(aaData[j][i]<0)
                                {
                                    continue;
                                }
 			 					if(CGV.IsInRect2(pt.x,pt.y,i*space,j*space,space,space))
                                {
 			 	 				    isFind = true;
                                    break;
                                }
                            }
                            if(isFind)
                                break;
                        }
                        if(isFind)
                        {
                            int x = i;
                            int y = j;
                            // Only reaching a cell other than the last toggled one flips it, so
                            // holding or moving within one cell flips it once per stroke.
                            if (x!=anSelect[0]
                                    ||y!=anSelect[1])
                            {
                                anSelect[0] = x;
                                anSelect[1] = y;
                                isNewData = true;
 			 			    // Player cells are only ever 0 or 1.
 			 			    aaData[y][x] = aaData[y][x]>0?0:1;
 			 				UpdateData();
                            }
                        }
                    }
                    else if(message==-1)
                    {
                        // Message -1 ends a stroke; the grid goes to the undo ring only if some
                        // cell changed.
                        if(anSelect[0]>=0)
                        {
                            anSelect[0] = -1;
                            if(isNewData)
                                SaveData();
 			 				UpdateData();
                        }
                    }
                }
            }
		}
	}
}
