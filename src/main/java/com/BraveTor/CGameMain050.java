/*
 * Runs a path-tracing puzzle made of cntLine vertical lines, with a staggered grid of movable
 * boxes between neighbouring lines that act as crossings. SetData builds a seeded random crossing
 * layout and records in aEndSave where each line ends, which is shown as the target. It then
 * scatters the boxes until the layout no longer matches. The player drags boxes into empty cells:
 * OnMessage previews each move on aaData, and on commit saves it to the undo ring and asks
 * CheckData whether CGameLine.CheckEnd now reproduces the target. CGameLine both computes the
 * endings and paints each coloured path from the bottom upward, reading the shared aaData grid.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class CGameMain050 extends CGameMainBase{
	CGameRand m_cRand = new CGameRand();
	/**
	 * Lines in play, from 3 to 6, set per mode in SetData; only box columns 0 to cntLine-2 are
	 * used.
	 */
	int cntLine=3;
	int MC=6;
	int MX=MC-1;
	int MY=8;
	CGameLine cLine=new CGameLine();
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	CGameHelp btnHelp=new CGameHelp();
	CTimeHW ctimeMove=new CTimeHW();
	
	CUiPic aPicLine[]=new CUiPic[MC];
	CUiPic aaPicColor[][]=new CUiPic[MC][2];
	CUiPic aPicFrame[]=new CUiPic[MC];
	CUiPic aPicColorEnd[]=new CUiPic[MC];
	CUiPic aaPicBox[][]=new CUiPic[MY][MX];
	/**
	 * Grids are indexed [row][column] and 1 marks a box. aaData is the live board, aaData2 a
	 * snapshot taken when a drag starts or help is shown, and aaData0 a copy of the generated
	 * solution.
	 */
	int aaData[][]=new int[MY][MX],aaData2[][]=new int[MY][MX],aaData0[][]=new int[MY][MX];
	/**
	 * Ring of 100 board states. nowSave counts saves without wrapping and minSave is the oldest
	 * one still held.
	 */
	int aaaSave[][][]=new int[100][MY][MX];
	int minSave,nowSave;
	Bitmap aBmpMain[]=new Bitmap[10];
	CUiPic aPicSelect[]=new CUiPic[2];
	CUiEffect aEffFocus[]=new CUiEffect[2];
	/**
	 * Box cell size in pixels; lines sit space+25 pixels apart.
	 */
	int space=60;
	public CGameMain050(){
		m_picBack.SetBmp(R.drawable.back000);
		int i;
		for(i=0;i<6;i++){
			// Six 3x3 solid bitmaps, one per colour, scaled by a matrix when drawn so a strip of
			// any size can be painted.
			aBmpMain[i]=ImageHW.CreateBmp(3,3);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xff0000ff);
		ImageHW.FillBmp(aBmpMain[1], 0xff00ffff);
		ImageHW.FillBmp(aBmpMain[2], 0xff00ff00);
		ImageHW.FillBmp(aBmpMain[3], 0xffffff00);
		ImageHW.FillBmp(aBmpMain[4], 0xffff0000);
		ImageHW.FillBmp(aBmpMain[5], 0xffff00ff);
		int j;
		for(i=0;i<MC;i++){
			aPicLine[i]=new CUiPic(R.drawable.g050_000);aPicLine[i].fScaledY=24;Add(aPicLine[i],0,100);
			aPicColorEnd[i]=new CUiPic(0xffffffff);aPicColorEnd[i].m_bmpArea=aBmpMain[CGV.Rand(MC)];aPicColorEnd[i].fScaledX=15;aPicColorEnd[i].fScaledY=15;
			aPicLine[i].Add(aPicColorEnd[i],-10,-10);
			aPicFrame[i]=new CUiPic(R.drawable.g050_002);aPicLine[i].Add(aPicFrame[i],-12,-12);
			aaPicColor[i][0]=new CUiPic(0xffffffff);aaPicColor[i][1]=new CUiPic(0xffffffff);
			aaPicColor[i][0].m_bmpArea=aBmpMain[i];aaPicColor[i][1].m_bmpArea=aBmpMain[i];
			aaPicColor[i][0].fScaledX=9;aaPicColor[i][0].fScaledY=9;aaPicColor[i][1].fScaledX=9;aaPicColor[i][1].fScaledY=9;
			
			// Each line carries two markers: [0] at the top shows the colour currently arriving
			// there, and [1] near the bottom shows the line's own colour.
			aPicLine[i].Add(aaPicColor[i][0],-1,-1);aPicLine[i].Add(aaPicColor[i][1],-1,589);
			
		}
		for(i=0;i<MX;i++){for(j=0;j<MY;j++){
			aaPicBox[j][i]=new CUiPic(R.drawable.g050_001);
			Add(aaPicBox[j][i],space*i+25,space*j+100);
		}}
		
		
		Add(cLine,0,80);
		for(j=0;j<2;j++){
			aEffFocus[j]=new CUiEffect();
			Add(aEffFocus[j],0,0);
		}
		aEffFocus[0].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select),-5,-5,-5,-5,0xff,0xff,0,0,1,1,1,1);
		aEffFocus[1].SetMove2(1,0,100,ImageHW.GetBmp(R.drawable.square_60_select2),-5,-5,-5,-5,0xff,0xff,0,0,1,1,1,1);
		
		for(j=0;j<2;j++){
			aPicSelect[j]=new CUiPic(0xffffffff);
		}
		Add(aPicSelect[0],0,0);aPicSelect[0].Add(aPicSelect[1],0,0);
		
		Add(m_cTitle,89,0);
		Add(btnPre,392,0);
		Add(btnHelp,2,0);
	}
	
	public void SetData0(){
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		int i;
		for(i=0;i<MC;i++){
			aaPicColor[i][0].m_alpha=255;
		}
	}
	/**
	 * Swaps two cells; a move puts a box into an empty cell, so swapping moves the box.
	 */
	public void ChangeData(int a[][],int x1,int y1,int x2,int y2){
		int Tmp=a[y1][x1];
		a[y1][x1]=a[y2][x2];
		a[y2][x2]=Tmp;
	}
	public void CopyData(int a[][],int b[][]){
		int i,j;
		for(i=0;i<MY;i++){for(j=0;j<MX;j++){
			a[i][j]=b[i][j];
		}}
	}
	int[] aMove=new int[3],aColor=new int[MC];
	int cntBox=0;
	int[] aEndSave=new int[MC];
	/**
	 * Solution box positions listed column by column, bottom row first; help reveals the first
	 * m_nowHelp of them.
	 */
	int[][] aaBoxHelp=new int[100][2];
	boolean isEffectShow=false;
	int m_timePlayPre=-1;
	@Override
	public boolean SetData(){
		int i,j;
		if(m_flagDataRun==0){
			super.SetData();m_flagDataRun=1;
			SetData0();
		}
		else if(m_flagDataRun<=100){
			m_flagDataRun=200;
			int PicInfo = CGV.levelSelect / CGameMain.m_cntGame;
			// The seed depends only on mode and level, so the same level rebuilds identically.
			m_cRand.SetRandSeed(CGV.modeSelect*10000 +PicInfo);
			cntLine=(CGV.modeSelect==4)?6:(3+CGV.modeSelect);
			CGV.SetArray(aColor, MC, 0);
			CGV.RandArray(aColor, MC, m_cRand);
			Point ptTmp=new Point();
			// Centres the lines: the total width is cntLine lines of 25 px plus the gaps; for
			// cntLine 3 that is 3*25+2*60=195 px.
			ptTmp.set((CGV.wGame-(cntLine*25+(cntLine-1)*space))/2, 80);
			for(i=0;i<cntLine;i++){
				aPicLine[i].m_isShow=true;
				aaPicColor[i][1].m_bmpArea=aBmpMain[aColor[i]];
				SetChildPos(aPicLine[i],ptTmp.x+(space+25)*i,ptTmp.y);
				if(i<MC-1){
					for(j=0;j<MY;j++){
						aaPicBox[j][i].m_isShow=true;
						// Odd columns drop by half a cell (30 px), staggering the crossings of
						// neighbouring columns.
						SetChildPos(aaPicBox[j][i],ptTmp.x+(space+25)*i+25,ptTmp.y+space*j+55+(i%2)*space/2);
					}
				}
			}
			// Hides the remaining lines and box column i-1; for i=cntLine that is the column right
			// of the last shown line.
			for(;i<MC;i++){
				aPicLine[i].m_isShow=false;
				for(j=0;j<MY;j++){
					aaPicBox[j][i-1].m_isShow=false;
				}
			}
			// Regenerates until aEnd[0]==cntLine-1 or aEnd[cntLine-1]==0, so that a path runs from
			// one edge to the other.
			while(true){
				for(i=0;i<cntLine-1;i++){
					for(j=0;j<MY;j++){
						aaData[j][i]=m_cRand.Rand(2);
					}
				}
				cLine.CheckEnd();
				if(cLine.aEnd[0]==cntLine-1||cLine.aEnd[cntLine-1]==0)break;
			}
			
			for(i=0;i<cntLine;i++){
				aEndSave[i]=cLine.aEnd[i];
				// The target marker at the top of position i takes the colour of the line that
				// ends there in the solution.
				aPicColorEnd[i].m_bmpArea=aBmpMain[aColor[aEndSave[i]]];
			}
			CopyData(aaData0,aaData);
			cntBox=0;
			for(i=0;i<cntLine-1;i++){for(j=MY-1;j>=0;j--){
				if(aaData[j][i]==1){
					aaBoxHelp[cntBox][0]=i;aaBoxHelp[cntBox][1]=j;
					cntBox++;
				}
			}}
			// Each box found tries one random cell in the playable columns and moves if that cell
			// is empty, so the box count stays cntBox. The whole pass repeats while CheckData
			// still holds, so play never starts solved.
			while(true){
				for(i=0;i<cntLine-1;i++){for(j=MY-1;j>=0;j--){
					if(aaData[j][i]==1){
						int x=m_cRand.Rand(cntLine-1),y=m_cRand.Rand(MY);
						if(aaData[y][x]==0){
							aaData[y][x]=1;
							aaData[j][i]=0;
						}
					}
				}}
				if(!CheckData())break;
			}
			return false;
		}
		else{
			// The help limit is cntBox-4 in mode 4 and cntBox-2 otherwise.
			if(CGV.modeSelect==4)
			    btnHelp.SetMaxHelp(cntBox-4);
			else
			    btnHelp.SetMaxHelp(cntBox-2);
			btnHelp.m_nowHelp=1;//默认提示一个格子
			btnHelp.SetStart();
			UpdateData();
			// With nowSave at -1, the first SaveData stores the starting board in slot 0 with
			// minSave 0.
			nowSave=-1;anSelect[0]=-1;
			SaveData();
			
			CGameMain.modeWin=24;
			m_flagDataRun=0;
			m_isShowHelp=false;
			return true;
			
		}
			
	return false;
	}
	public void SaveData(){
		nowSave++;
		// For example, after 150 saves nowSave is 149 and minSave is 50, and the board goes to
		// slot 49, replacing save 49.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-99);
		int n=nowSave%100;
		CopyData(aaaSave[n],aaData);
		// The undo button gets flag 2 when at the oldest kept state and 0 otherwise.
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	public void LoadData(int n){
		// Clamps to the oldest kept state so undo never reads a slot that has been overwritten.
		if(n<minSave)n=minSave;
		nowSave=n;
		n=n%100;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag((nowSave==minSave)?2:0);
	}
	/**
	 * Recomputes the endings from aaData and compares each position with aEndSave.
	 */
	public boolean CheckData(){
		int i;
		cLine.CheckEnd();
		for(i=0;i<cntLine;i++){
			if(aEndSave[i]!=cLine.aEnd[i])return false;
		}
		return true;
	}
	public void UpdateData(){
		int i,x,y;
		cLine.CheckEnd();
		
		for(x=0;x<cntLine-1;x++){for(y=0;y<MY;y++){
			aaPicBox[y][x].m_isShow=(aaData[y][x]==1);
		}}
		for(i=0;i<cntLine;i++){
			// The top marker of position i shows the colour of the line that now ends there.
			aaPicColor[i][0].m_bmpArea=aBmpMain[aColor[cLine.aEnd[i]]];
		}
	}
	/**
	 * Maps codes 1 to 7 to angles in degrees; any other code gives 0.
	 */
	public int GetAngle(int code){
		return (code==1)?-90:
			(code==2)?180:
			(code==3)?-270:
			(code==4)?-45:
			(code==5)?-135:
			(code==6)?-225:
			(code==7)?-315:0;
	}
	
	public void UpdateFlag(){
		// Applies a pending state once, picks its timer length and restarts m_ctimeFlag.
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 10000:
				m_timeFlag=100;
				// State 10000, set when CheckData succeeds, passes 9999 to CGameMain and sets the
				// help button to flag 2.
				CGameMain.m_flagNext=9999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext=19999;
				btnHelp.btnHelp.SetFlag(2);
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	public void Timer(){
		int timeNow;
		// Timer waits while a change is pending; state 1 moves to 100 once its 100 has elapsed.
		if(m_flagMain!=m_flagNext)return;
		timeNow=m_ctimeFlag.Get();
		if(timeNow==m_timeFlag){
			switch(m_flagMain){
			case 1:
				m_flagNext=100;
				break;
			}
		}
	}
	public void SetShowHelp0(){
		int i,j;
		for(j=0;j<MY;j++){for(i=0;i<MX;i++){
			
		}}
	}
    boolean m_isShowHelp;
    int cntShowHelp;
    CTimeHW ctimeHelp0=new CTimeHW();
    /**
     * Cancels any drag. Turning help on snapshots the board into aaData2 and, when m_nowHelp is
     * above 0, shows only the first m_nowHelp solution boxes; turning help off restores the
     * snapshot.
     */
    public void SetHelp(){
    	m_isShowHelp=btnHelp.isShowHelp;
    	SetData0();
    	anSelect[0]=-1;
    	cntShowHelp=btnHelp.m_nowHelp;
    	if(btnHelp.isShowHelp){
    		CopyData(aaData2, aaData);
    		if(btnHelp.m_nowHelp!=0){
    			int i,j;
    			for(j=0;j<MY;j++){for(i=0;i<MX;i++){
    				aaData[j][i]=0;
    			}}
    			for(i=0;i<btnHelp.m_nowHelp;i++){
    				aaData[aaBoxHelp[i][1]][aaBoxHelp[i][0]]=1;
    			}
    		}
    		else{
    			// With zero hints, starts the timer that OnPaint polls.
    			ctimeHelp0.Set(2,500);
    			SetShowHelp0();
    		}
    	}
    	else{
    		CopyData(aaData,aaData2);
    	}
    	UpdateData();
    }

    
    class CGameLine extends CUiBase{
    	int[] aEnd=new int[MC];
    	public CGameLine(){
    		
    		
    	}
    	public void CheckEnd(){
    		int x,y,i;
    		for(i=0;i<cntLine;i++){
    			x=i;
    			for(y=MY*2-1;y>=0;y--){
    				int yy=y/2;
    				if(x%2==0){
    					if(y%2==1&&x-1>=0&&aaData[yy][x-1]==1) x--;
    					else if(y%2==0&&x<cntLine-1&&aaData[yy][x]==1) x++;
    		        }
    		        else{
    		    		if(y%2==0&&x-1>=0&&aaData[yy][x-1]==1) x--;
    		    		else if(y%2==1&&x<cntLine-1&&aaData[yy][x]==1)x++;
    		        }
    			}
    			// aEnd is indexed by end position and holds the starting line.
    			aEnd[x]=i;
    		}
    	}
    	@Override
    	public void OnPaint(Point pt){
    		Matrix mtx=new Matrix();
    		Point ptTmp=new Point(pt.x,pt.y);
    		int x,y,yy,yy0,x0;
    		int hMove=(25-3*cntLine)/(cntLine+1)+3;
    		for(x=0;x<cntLine;x++){
    			yy0=100+580;
    			x0=x;
    			for(y=MY*2-1;y>=0;y--){
    				yy=y/2;
    				int xx=aPicLine[x0].m_ptPos.x+8;
    				// The screen height of a half-row comes from the box in column y%2, which
    				// carries the staggered offset.
    				int yy2=aaPicBox[yy][y%2].m_ptPos.y+0+17;
    			
    				if(x0%2==0){
    					if(y%2==1&&x0-1>=0&&aaData[yy][x0-1]==1){
        					mtx.reset();
        					// Scaling the 3x3 bitmap by 3 in width gives a 9 px strip; dividing
        					// the height by 3 makes it span the distance.
        					mtx.setScale(3,Math.abs((yy0)-yy2-9)/3f);
        					mtx.postTranslate(ptTmp.x+xx, ptTmp.y+yy2+17);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					x0--;mtx.reset();
        					// Width space+25+6 = 91 px covers the line pitch plus a small overlap.
        					mtx.setScale((space+25+6)/3f,3);
        					mtx.postRotate(10);
        					mtx.postTranslate(ptTmp.x+aPicLine[x0].m_ptPos.x+10, ptTmp.y+yy2);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					yy0=yy2;
        				}
        				else if(y%2==0&&x0<cntLine-1&&aaData[yy][x0]==1){
        					mtx.reset();
        					mtx.setScale(3,Math.abs((yy0)-yy2-7)/3f);
        					mtx.postTranslate(ptTmp.x+xx, ptTmp.y+yy2+15);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					mtx.reset();
        					mtx.setScale((space+25+6)/3f,3);
        					mtx.postRotate(-10);
        					mtx.postTranslate(ptTmp.x+aPicLine[x0].m_ptPos.x+10, ptTmp.y+yy2+15);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					x0++;
        					yy0=yy2;
        				}
        			}
    				else{
    					if(y%2==0&&x0-1>=0&&aaData[yy][x0-1]==1){
        					mtx.reset();
        					mtx.setScale(3,Math.abs((yy0)-yy2-9)/3f);
        					mtx.postTranslate(ptTmp.x+xx, ptTmp.y+yy2+17);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					x0--;mtx.reset();
        					mtx.setScale((space+25+6)/3f,3);
        					mtx.postRotate(10);
        					mtx.postTranslate(ptTmp.x+aPicLine[x0].m_ptPos.x+10, ptTmp.y+yy2);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					yy0=yy2;
        				}
        				else if(y%2==1&&x0<cntLine-1&&aaData[yy][x0]==1){
        					mtx.reset();
        					mtx.setScale(3,Math.abs((yy0)-yy2-7)/3f);
        					mtx.postTranslate(ptTmp.x+xx, ptTmp.y+yy2+15);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					mtx.reset();
        					mtx.setScale((space+25+6)/3f,3);
        					mtx.postRotate(-10);
        					mtx.postTranslate(ptTmp.x+aPicLine[x0].m_ptPos.x+10, ptTmp.y+yy2+15);
        					CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
        					x0++;
        					yy0=yy2;
        				}
    				}
    			}
    			mtx.reset();
    			mtx.setScale(3,(Math.abs((yy0)-100)+8)/3f);
				mtx.postTranslate(ptTmp.x+aPicLine[x0].m_ptPos.x+8, ptTmp.y+100);
				CGV.cv.drawBitmap(aBmpMain[aColor[x]], mtx,null);
    			aEnd[x0]=x;
    		}
    		super.OnPaint(pt);
    	}
    }
    /**
     * [0],[1] hold the source column and row and [2],[3] the current target; [0]<0 means nothing
     * is being dragged.
     */
    int[] anSelect=new int[4];
    /**
     * Offset of the touch point inside the grabbed box.
     */
    Point ptDown=new Point(),ptSpace=new Point();
	@Override
	public void OnPaint(Point pt){
		if(m_isShowHelp!=btnHelp.isShowHelp)SetHelp();
		// Fires once the zero-hint timer reaches its set time.
		if(m_isShowHelp && cntShowHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
			SetShowHelp0();
			UpdateData();
		}
		
		if(anSelect[0]>=0){
			aEffFocus[0].m_isShow=true;
			// The second focus stays hidden while the target is still the source.
			if(anSelect[0]==anSelect[2] && anSelect[1]==anSelect[3])aEffFocus[1].m_isShow=false;
			else aEffFocus[1].m_isShow=true;
			aEffFocus[0].m_ptPos.set(aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.x, aaPicBox[anSelect[1]][anSelect[0]].m_ptPos.y);
			aEffFocus[1].m_ptPos.set(aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.x, aaPicBox[anSelect[3]][anSelect[2]].m_ptPos.y);
		    
			// The drag image follows the pointer while keeping the grab offset.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}
		else if(aEffFocus[0].m_isShow){
			aEffFocus[0].m_isShow=false;
			aEffFocus[1].m_isShow=false;
			aPicSelect[0].m_isShow=false;
		}
		// Timer runs before UpdateFlag, so a change it makes takes effect in the same frame.
		Timer();
		UpdateFlag();
        super.OnPaint(pt);
	}
    Point ptCheck=new Point();
	@Override
	public void OnMessage(Point pt,int message,int wParam,int lParam){
		if(m_flagMain<=0)return;
		super.OnMessage(pt,message,wParam,lParam);
		
		
		// Undo is handled before the state check, so it also works after a win. It steps back one
		// save, clamped by LoadData, returns to play state 100 and sets the help button back to
		// flag 0.
		if(CGV.IsMouseDown(btnPre)){
			
			SetData0();
			LoadData((isEffectShow)?nowSave:(nowSave-1));
			isEffectShow=false;
			UpdateData();
			anSelect[0]=-1;
			m_flagMain=m_flagNext=100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag(0);
			return;
		}
		if(m_isShowHelp!=btnHelp.isShowHelp){
			SetHelp();return;
		}
		if(m_flagMain!=100)return;
		if(btnHelp.isShowHelp)return;
		
		
		int x=-1,y=-1;
		// Message 2 with no drag active looks for a filled box under the point.
		if(message==2&&anSelect[0]<0){
			for(int j=0;j<MY;j++){
				for(int i=0;i<cntLine-1;i++){
					if(aaData[j][i]==1){
						if(CGV.IsInRect2(pt.x,pt.y,aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,space,space)){
							x=i;y=j;
							ptDown.set(CGV.msgPt.x-aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-aaPicBox[y][x].m_ptPos.y);
							j=MY;
							break;
						}
					}
				}
			}
		}
		else if(message==1&&anSelect[0]>=0){
			// During a drag, message 1 tests the centre of the dragged box (pointer minus ptDown
			// plus half a cell) against empty cells only. The source cell, already emptied by the
			// preview, qualifies, so dragging back undoes the preview.
			ptCheck.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);
			for(int j=0;j<MY;j++){
				for(int i=0;i<cntLine-1;i++){
					if(aaData[j][i]==0){
						if(CGV.IsInRect2(ptCheck.x+space/2,ptCheck.y+space/2,aaPicBox[j][i].m_ptPos.x,aaPicBox[j][i].m_ptPos.y,space,space)){
							x=i;y=j;
							j=MY;
							break;
						}
					}
				}
			}
			
		}
		
		if(x>=0){
			if(message==2){
				SetData0();
				anSelect[0]=x;anSelect[1]=y;
				anSelect[2]=x;anSelect[3]=y;
				// aaData2 keeps the board as it was at the grab; every preview and the commit
				// start from it.
				CopyData(aaData2,aaData);//表示没变；
				
				aaPicBox[anSelect[1]][anSelect[0]].m_alpha=128;
				aPicSelect[0].m_isShow=true;
				aPicSelect[0].m_bmpArea=aaPicBox[y][x].m_bmpArea;
				ptSpace.set(CGV.msgPt.x-aaPicBox[y][x].m_ptPos.x, CGV.msgPt.y-aaPicBox[y][x].m_ptPos.y);
				
			}
			else if(message==1){
				if(!(anSelect[2]==x&&anSelect[3]==y)){
					aaPicBox[anSelect[3]][anSelect[2]].m_alpha=255;
					// Restores the snapshot before swapping, so only one box is ever moved.
					CopyData(aaData,aaData2);
					SetData0();
					anSelect[2]=x;anSelect[3]=y;
					aaPicBox[anSelect[1]][anSelect[0]].m_alpha=128;
					aPicSelect[0].m_isShow=true;
					if(!(anSelect[0]==anSelect[2] && anSelect[3]==anSelect[1])){
						aaPicBox[anSelect[3]][anSelect[2]].m_alpha=128;
						ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
						
					}
					
					UpdateData();
				}
			}
		}
		// Message -1 commits the drag: it restores the snapshot and applies the swap only if the
		// target differs. It then saves and checks for a win; a drop back on the source saves
		// nothing.
		if(message==-1&&anSelect[0]>=0){
			SetData0();
			CopyData(aaData,aaData2);
			aaPicBox[anSelect[1]][anSelect[0]].m_alpha=255;
			aaPicBox[anSelect[3]][anSelect[2]].m_alpha=255;
			
			if(!(anSelect[0]==anSelect[2] && anSelect[3]==anSelect[1])){
				ChangeData(aaData,anSelect[0],anSelect[1],anSelect[2],anSelect[3]);
				SaveData();
				if(CheckData()) m_flagNext=10000;
			}
			UpdateData();
			anSelect[0]=-1;
		}
	}
}
