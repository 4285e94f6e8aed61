/*
 * Runs a puzzle level: a network of boxes on a 7×9 grid is scrambled, and the player drags boxes
 * between cells until no two connecting lines cross. SetData builds the level over repeated calls.
 * It places boxes with a seeded generator, adds links only while UpdateData still finds no
 * crossing, keeps that solved layout, then shuffles until a crossing appears. UpdateData is the
 * shared step: it writes each box's cell into aaBox, flags crossing links through isABCross and
 * reports whether none cross, and CGameBox paints those links from the same data. OnMessage edits
 * aaData through press, drag and release, recording each move in a 1000-slot undo ring.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

//接接管线==========================================================
public class CGameMain062 extends CGameMainBase {
	CGameRand cRand=new CGameRand();

	CUiButton btnHelp=new CUiButton(R.drawable.btn_help0,R.drawable.btn_help1,R.drawable.btn_help2,false,false);
	CUiButton btnPre=new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);

	//数据
	int MX=7,MY=9;
	/**
	 * Pixel size of one grid cell; cell (x,y) sits at (x*space+2, y*space+80), and every hit test
	 * and line endpoint uses this spacing.
	 */
	int space=68;
	Bitmap[] aBmpMain=new Bitmap[10];
	/**
	 * Per-box record: [0] is the link count, [1..count] the linked box ids, [j+20] a crossing flag
	 * for link j, and [40],[41] the box's grid x and y as written by UpdateData; each link is
	 * stored at both ends.
	 */
	int[][] aaBox=new int[20][2+20*2];//盒子
	/**
	 * Snapshot of aaBox that generation restores when newly added links cause a crossing.
	 */
	int[][] aaBox2=new int[20][2+20*2];//盒子2
	CGameBox cBox=new CGameBox();
	CUiPic[][] aaPicBack=new CUiPic[MY][MX];
	CUiPic[][][] aaaPicBox=new CUiPic[MY][MX][2];//盒子
	CUiPic[][][] aaaPicColor=new CUiPic[MY][MX][2];//颜色
	int cntBox=10;
	/**
	 * Current layout: each cell holds a box id from 0 to cntBox-1, or -1 when empty.
	 */
	int[][] aaData=new int[MY][MX];
	/**
	 * Copy of aaData taken when a drag starts or help is shown, so the preview or help view can be
	 * undone.
	 */
	int[][] aaData2=new int[MY][MX];
	/**
	 * Crossing-free layout kept from generation and shown while help is held.
	 */
	int[][] aaData0=new int[MY][MX];
	/**
	 * Undo history used as a ring: save number n lives in slot n%1000.
	 */
	int[][][] aaaSave=new int[1000][MY][MX];
	int nowSave,minSave;

	CUiPic[] aPicSelect=new CUiPic[2];
	CUiEffect[] aEffFocus=new CUiEffect[2];
	int[] ar=new int[4];


	//--------------------------------------------------------------------------------
	public CGameMain062(){
		//背景
		m_picBack.SetBmp(R.drawable.back_load);

		aBmpMain[7]= ImageHW.GetBmp(R.drawable.g062_003);
		aBmpMain[8]= ImageHW.GetBmp(R.drawable.g062_004);
		aBmpMain[9]= ImageHW.CreateBmp(4,4);
		ImageHW.FillBmp(aBmpMain[9],0xff404040);

		//背景
		for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
			aaPicBack[y][x]=new CUiPic(-1);
			aaPicBack[y][x].m_bmpArea=aBmpMain[9];
			aaPicBack[y][x].fScaledX=(float)(space-4)/4;
			aaPicBack[y][x].fScaledY=(float)(space-4)/4;
			// Each background square is inset 2 pixels from its cell; the factor (68-4)/4 = 16 on
			// the 4-pixel fill gives 64.
			Add(aaPicBack[y][x],x*space+2+2,y*space+80+2);

			//盒子
			aaaPicBox[y][x][0]=new CUiPic(R.drawable.g062_000);
			Add(aaaPicBox[y][x][0], x*space+2, y*space+80);
		}

		//盒子2
		Add(cBox,2,aaPicBack[0][0].m_ptPos.y);
		for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
			aaaPicBox[y][x][1]=new CUiPic(R.drawable.g062_001);
			Add(aaaPicBox[y][x][1], x*space+2, y*space+80);
		}

		aPicSelect[0]=new CUiPic(R.drawable.g062_000);
		aPicSelect[1]=new CUiPic(R.drawable.g062_001);
		Add(aPicSelect[0], 0,0);
		// The cap picture is attached to the base so both move when OnPaint repositions
		// aPicSelect[0].
		aPicSelect[0].Add(aPicSelect[1], 0,0);

		//甩动 闪光
		aEffFocus[0]=new CUiEffect();
		aEffFocus[1]=new CUiEffect();
		aEffFocus[0].SetFlash(1,0,800*1000000,aBmpMain[7],2000*200,-6,-6,-6,-6, 128,255,0,0,1.0f,1.0f,1.0f,1.0f);
		aEffFocus[1].SetFlash(1,0,800*1000000,aBmpMain[8],2000*200,-6,-6,-6,-6, 128,255,0,0,1.0f,1.0f,1.0f,1.0f);
		Add(aEffFocus[0], 0,0);
		Add(aEffFocus[1], 0,0);

		Add(m_cTitle, 89,5);
		Add(btnPre,392,5);
		Add(btnHelp,2,5);
	}

	//初始化数据 //--------------------------------------------------------------------------------
	@Override
	public boolean SetData(){
		// Three-stage handshake across calls: 0 resets and moves to 1; 1..100 generates and moves
		// to 200; 200 shows the level, records the first save and returns true.
		if(m_flagDataRun!=0){
		if(m_flagDataRun<=100){
			m_flagDataRun=200;
			//生成一关
			int lv=CGV.levelSelect/CGameMain.m_cntGame,t;
			// Seeding from mode and level makes the same level yield the same puzzle.
			cRand.SetRandSeed(CGV.modeSelect*10000+lv);
			cntBox=CGV.modeSelect+5;
		while(true){

			//初始化
			for(int y=0;y<MY;y++) for(int x=0;x<MX;x++) aaData[y][x]=-1;
			int i=0,j,y,x;
			// Random cells are retried until cntBox boxes fit, rejecting occupied cells and cells
			// with an orthogonal neighbour.
			while(i<cntBox){
				x=cRand.Rand(MX);
				y=cRand.Rand(MY);
				if(aaData[y][x]<0
					&& (y<=0 || aaData[y-1][x]<0)
					&& (x<=0 || aaData[y][x-1]<0)
					&& (y>=MY-1 || aaData[y+1][x]<0)
					&& (x>=MX-1 || aaData[y][x+1]<0)
				)aaData[y][x]=i++;
			}

			//连接盒子
			int n,times=0;
		// Up to 5 linking attempts; success resets times to 0 so the check below can tell success
		// from giving up.
		while(times<5){
			times++;

			//重置
			for(i=0;i<cntBox;i++){
				aaBox[i][0]=0;
				for(j=1;j<20*2;j++) aaBox[i][j]=-1;
			}
			CopyBox(aaBox2,aaBox);

			//连接
			int tryTimes=0;
			for(i=0;i<cntBox;i++){
				// Target link count for box i; links received from earlier boxes count toward it,
				// so the inner loop may add none.
				n=cRand.Rand(cntBox/2)+2;
				for(j=aaBox[i][0]+1;j<=n;j++){
					//找到不重复
					int m;
					while(true){
						m=cRand.Rand(cntBox);
						if(m==i) continue;
						for(t=1;t<j;t++) if(aaBox[i][t]==m) break;
						if(t>=j) break;
					}

					aaBox[i][j]=m;
					aaBox[i][0]=j;
					aaBox[m][aaBox[m][0]+1]=i;
					aaBox[m][0]++;
				}
				// After each box, the whole network is checked; on a crossing the box is redone
				// from the aaBox2 snapshot (i-- repeats it), and more than 10 failures in a row
				// abandons the attempt.
				if(!UpdateData()){
					if(++tryTimes>10) break;
					i--;
					CopyBox(aaBox,aaBox2);
				}else{
					CopyBox(aaBox2,aaBox);
					tryTimes=0;
				}
			}
			if(i>=cntBox){
				times=0;
				break;
			}
		}

			//太小重新生成
			n=0;
			for(i=0;i<cntBox;i++) n+=aaBox[i][0];
			// n counts each link at both ends, so this demands at least cntBox links, e.g. 6 boxes
			// need n ≥ 12, that is 6 links; otherwise everything is regenerated.
			if(n<cntBox*2 || times>=5) continue;

			//打乱
			CopyData(aaData0,aaData);
			times=0;
			// Each round makes cntBox random swaps; the shuffle stops at the first round that
			// leaves a crossing, and ten rounds without one restart generation.
			while(times<10){
				times++;
				for(i=0;i<cntBox;i++){
					x=cRand.Rand(MX);
					y=cRand.Rand(MY);
					n=cRand.Rand(MX);
					t=cRand.Rand(MY);
					// Swapping a cell with itself or two equal values, such as two empties,
					// changes nothing, so the draw is repeated.
					if(x==n && y==t || aaData[y][x]==aaData[t][n]){
						i--;
						continue;
					}
					j=aaData[y][x];
					aaData[y][x]=aaData[t][n];
					aaData[t][n]=j;
				}
				if(!UpdateData()){
					times=0;
					break;
				}
			}

			//没打乱重新生成
			if(times>=10) continue;

			return false;
		}
		}

			//显示
			UpdateData();

			m_flagDataRun=0;nowSave=-1;
			anSelect[0]=-1;
			// nowSave was set to -1 so this first save becomes number 0, which sets flag 2 on the
			// back button.
			SaveData();
			isShowHelp=false;
			return true;
		}
		super.SetData();
		m_flagDataRun=1;
		SetData0();return false;
	}
	public void SetData0(){
		// Clears drag highlights and restores full opacity on every box before each preview or
		// reset.
		aEffFocus[0].m_isShow=false;
		aEffFocus[1].m_isShow=false;
		aPicSelect[0].m_isShow=false;
		for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
			aaaPicBox[y][x][0].m_alpha=255;
			aaaPicBox[y][x][1].m_alpha=255;
		}
	}
	public void CopyBox(int[][] aa,int[][] bb){
		for(int y=0;y<20;y++) for(int x=0;x<20*2+2;x++) aa[y][x]=bb[y][x];
	}
	public void CopyData(int[][] aa,int[][] bb){
		for(int y=0;y<MY;y++) for(int x=0;x<MX;x++) aa[y][x]=bb[y][x];
	}
	public void SaveData(){
		// Each call advances the save number and overwrites the oldest slot once 1000 saves exist.
		nowSave++;
		// For example, nowSave=1005 writes slot 5 and makes slot 6 the oldest layout that can be
		// reloaded.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-999);
		int n=nowSave%1000;
		CopyData(aaaSave[n],aaData);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	public void LoadData(int n){
		// Requests older than minSave are clamped, so undo at the oldest save reloads the same
		// layout.
		if(n<minSave) n=minSave;
		nowSave=n;
		n%=1000;
		CopyData(aaData,aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * Refreshes visibility and positions from aaData, then compares every link with every other
	 * link and stores per-link crossing flags; true only when none cross. Generation, drag
	 * preview, undo and the win check rely on it.
	 */
	public boolean UpdateData(){
		//显示
		for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
			if(aaData[y][x]>=0){
				aaaPicBox[y][x][0].m_isShow=true;
				aaaPicBox[y][x][1].m_isShow=true;
				aaBox[aaData[y][x]][20*2]=x;
				aaBox[aaData[y][x]][20*2+1]=y;
			}
			else{
				aaaPicBox[y][x][0].m_isShow=false;
				aaaPicBox[y][x][1].m_isShow=false;
			}
		}
		
		//连接
		boolean isOk=true;
		for(int i=0,j,k,m;i<cntBox;i++) for(j=1;j<=aaBox[i][0];j++){
			aaBox[i][j+20*1]=0;//不想叠母或对穿
			for(m=0;m<cntBox;m++) for(k=1;k<=aaBox[m][0];k++){
				// A link is not compared with itself or with its copy stored at the other end,
				// since both describe one segment.
				if(i==m && aaBox[i][j]==aaBox[m][k] || i==aaBox[m][k] && aaBox[i][j]==m) continue;
				aaBox[i][j+20*1]=isABCross(
					aaBox[i][20*2],aaBox[i][20*2+1],
					aaBox[aaBox[i][j]][20*2],aaBox[aaBox[i][j]][20*2+1],
					aaBox[m][20*2],aaBox[m][20*2+1],
					aaBox[aaBox[m][k]][20*2],aaBox[aaBox[m][k]][20*2+1])
				? 1:0;
				// The first crossing found marks this link and ends its search (m=cntBox exits the
				// outer loop too); later links still get their own flags.
				if(aaBox[i][j+20*1]>0){ if(isOk) isOk=false; m=cntBox;break;}
			}
		}
		return isOk;
	}
	/**
	 * Tests whether segment A crosses segment B; meeting only at an endpoint is not a crossing,
	 * while collinear segments overlapping by more than a point are.
	 */
	public boolean isABCross(int xAs,int yAs,int xAe,int yAe,int xBs,int yBs,int xBe,int yBe){
		//先安排顺序
		if(xAs!=xAe && yAs!=yAe && (yBs==yBe || xBs==xBe)){
			int t;
			t=xAs;xAs=xBs;xBs=t;
			t=xAe;xAe=xBe;xBe=t;
			t=yAs;yAs=yBs;yBs=t;
			t=yAe;yAe=yBe;yBe=t;
		}
		//1算出ab
		float fa,fb,fa2,fb2;
		boolean is;

		//xA:1
		if(xAs==xAe){
			float x=xAs;
			//xB:1
			if(xBs==xBe){
				// Both vertical: crossing only on the same column when the y spans overlap by more
				// than one point; A 1..2 against B 2..3 merely touch.
				is=(xAs==xBs
					&& (
						(yAs<=yBs && yAe<=yBs && yAs<=yBe && yAe<=yBe)
						?false //接触，没交叉
						:(yAs<yBs || yAe<yBs || yAs<yBe || yAe<yBe)
					)
				);
			}
			//xB:0
			else{
				float y;
				if(yBs==yBe) y=yBs;
				else{
					fa2=(float)(yBe-yBs)/(xBe-xBs);
					fb2=yBs-fa2*xBs;
					y=fa2*x+fb2;
				}
				//中间计算，开区间，端点接触不算
				is=(yAs<y && y<yAe || yAs>y && y>yAe)
					&& (xBs<x && x<xBe || xBs>x && x>xBe);
			}
		}
		//xA:0
		else if(yAs==yAe){
			float y=yAs,x;
			//xB:1
			if(yBs==yBe){
				is=(yAs==yBs
					&& (
						(xAs<=xBs && xAe<=xBs && xAs<=xBe && xAe<=xBe)
						?false //接触，没交叉
						:(xAs<xBs || xAe<xBs || xAs<xBe || xAe<xBe)
					)
				);
			}
			//xB:0
			else{
				if(xBs==xBe) x=xBs;
				else{
					// B is not horizontal here, so yBe-yBs is nonzero and x comes from x = fa2*y +
					// fb2.
					fa2=(float)(xBe-xBs)/(yBe-yBs);
					fb2=xBs-fa2*yBs;
					x=fa2*y+fb2;
				}
				//中间计算，开区间，端点接触不算
				is=(xAs<x && x<xAe || xAs>x && x>xAe)
					&& (yBs<y && y<yBe || yBs>y && y>yBe);
			}
		}
		//xA:0
		else{
			fa=(float)(yAe-yAs)/(xAe-xAs);
			fb=yAs-fa*xAs;

			fa2=(float)(yBe-yBs)/(xBe-xBs);
			fb2=yBs-fa2*xBs;

			// Parallel diagonals cross only on the same line with x spans overlapping by more than
			// a point.
			if(Math.abs(fa-fa2)<0.00001){
				is=(Math.abs(fb-fb2)<0.00001
					?((xAs<=xBs && xAe<=xBs && xAs<=xBe && xAe<=xBe)
						?false
						:(xAs<xBs || xAe<xBs || xAs<xBe || xAe<xBe))
					:false
				);
			}
			else{
			// E.g. A (0,0)-(2,2) and B (0,2)-(2,0): fa=1, fb=0, fa2=-1, fb2=2, so x=1, y=1,
			// strictly inside both x spans: a crossing.
			float x=(fb-fb2)/(fa2-fa);
			float y=fa*x+fb;
			// Coordinates within 0.0001 of an endpoint are snapped to it so float error cannot
			// turn a shared endpoint into a crossing.
			if(Math.abs(x-xAs)<0.0001) x=xAs;
			if(Math.abs(x-xAe)<0.0001) x=xAe;
			if(Math.abs(x-xBs)<0.0001) x=xBs;
			if(Math.abs(x-xBe)<0.0001) x=xBe;
			if(Math.abs(y-yAs)<0.0001) y=yAs;
			if(Math.abs(y-yAe)<0.0001) y=yAe;
			if(Math.abs(y-yBs)<0.0001) y=yBs;
			if(Math.abs(y-yBe)<0.0001) y=yBe;
				is=(x==xAs && y==yAs)?false
				:(x==xAe && y==yAe)?false
				:(x==xBs && y==yBs)?false
				:(x==xBe && y==yBe)?false
				:(x<xAs && x>xAe && (
					x<xBs && x>xBe || x>xBs && x<xBe
					?true:false
					 )
				 )?true
				:(x>xAs && x<xAe && (
					x<xBs && x>xBe || x>xBs && x<xBe
					?true:false
					 )
				 );
			}
		}

		return is;
	}

	//更新页面 //--------------------------------------------------------------------------------
	public void UpdateFlag(){
		// On entering a state, set its duration and restart the timer; play (100) uses a very long
		// span.
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
				case 1: m_timeFlag=100;
					break;
				case 100: m_timeFlag=100*100000;
					btnHelp.SetFlag(0);
					break;
				case 200: m_timeFlag=333;
					break;
				case 10000: m_timeFlag=100;
					// Entering 10000, the cleared state, also sets CGameMain's next state to 9999.
					CGameMain.m_flagNext=9999;
					btnHelp.SetFlag(2);
					break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	//计时 //--------------------------------------------------------------------------------
	public void Timer(){
		// Acts only with no pending change once the timer reaches m_timeFlag: 1 goes to play, 200
		// refreshes and returns to play, 10000 goes to 10001.
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow!=m_timeFlag) return;
			switch(m_flagMain){
				case 1: m_flagNext=100;
					break;
				case 200:
					m_flagNext=100;
					//显示
					UpdateData();
					break;
				case 10000: m_flagNext=10001;
					break;
			}
		}
	}

	//绘制 //--------------------------------------------------------------------------------
	@Override
	public void OnPaint(Point pt){
		if(anSelect[0]>=0){
			aPicSelect[0].m_isShow=true;
			// The ghost follows the pointer, offset by where the box was grabbed.
			aPicSelect[0].m_ptPos.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
		}

		// Timer runs before UpdateFlag so a transition it requests is applied in the same frame.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	//消息 //--------------------------------------------------------------------------------
	int m_timePlayPre=-1;
	boolean isShowHelp=false;
	Point ptDown=new Point(),ptSpace=new Point(),ptCheck=new Point();
	int[] anSelect=new int[6];//0,1:选中位置 2:盒子 3,4:当前位置

	@Override
	public void OnMessage(Point pt,int message,int v1,int v2){
		if(m_flagMain>0){
			super.OnMessage(pt,message,v1,v2);

			//帮助
			boolean isShowHelpPre=isShowHelp;
			if(message==-1) isShowHelp=false;
			if(CGV.IsMouseDown(btnHelp)){
				isShowHelp=true;
				CopyData(aaData2,aaData);
				CopyData(aaData,aaData0);
				UpdateData();
			}
			if(isShowHelpPre && !isShowHelp){
				CopyData(aaData,aaData2);
				UpdateData();
				}
			//回退
			else if(CGV.IsMouseDown(btnPre)){
				SetData0();
				LoadData(nowSave-1);
				anSelect[0]=-1;

				m_flagMain=100;
				m_flagNext=100;
				CGameMain.SetFlag100();
				btnHelp.SetFlag(0);

				UpdateData();
			}
			else if(isShowHelp){}
			else if(m_flagMain==100) {

			//甩动
			if(message==2 && anSelect[0]<0){
				for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
					if(aaData[y][x]>=0 && CGV.IsInRect2(pt.x,pt.y, (int)aaPicBack[y][x].m_ptPos.x-2, (int)aaPicBack[y][x].m_ptPos.y-2, space,space)){
						//点了
						CopyData(aaData2,aaData);
						anSelect[0]=x;
						anSelect[1]=y;
						anSelect[2]=aaData[y][x];//保存数据
						anSelect[3]=x;
						anSelect[4]=y;
						ptDown.set(CGV.msgPt.x, CGV.msgPt.y);
						ptSpace.set(CGV.msgPt.x-(int)aaPicBack[y][x].m_ptPos.x, CGV.msgPt.y-(int)aaPicBack[y][x].m_ptPos.y);

						aaaPicBox[anSelect[1]][anSelect[0]][0].m_alpha=128;
						aaaPicBox[anSelect[1]][anSelect[0]][1].m_alpha=128;
						aEffFocus[0].m_isShow=true;
						aEffFocus[0].m_ptPos.set(aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2);
						//跳循环
						y=MY;break;
					}
				}
			}
			//拖
			else if(message==1 && anSelect[0]>=0){
				//移动了吗？
				ptCheck.set(CGV.msgPt.x-ptSpace.x, CGV.msgPt.y-ptSpace.y);
				for(int y=0;y<MY;y++) for(int x=0;x<MX;x++){
					// The ghost's centre picks the cell under it; nothing changes until it differs
					// from the current target.
					if(CGV.IsInRect2(ptCheck.x+space/2,ptCheck.y+space/2, (int)aaPicBack[y][x].m_ptPos.x-2, (int)aaPicBack[y][x].m_ptPos.y-2, space,space)){
						if(anSelect[3]==x && anSelect[4]==y){y=MY;break;}

						SetData0();
						//恢复数据
						CopyData(aaData,aaData2);
						//交换
						aaData[anSelect[1]][anSelect[0]]=aaData[y][x];
						aaData[y][x]=anSelect[2];
						//更新位置
						anSelect[3]=x;
						anSelect[4]=y;

						UpdateData();

						aEffFocus[0].m_isShow=true;
						aEffFocus[0].m_ptPos.set(aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x-2, aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y-2);
						aaaPicBox[anSelect[1]][anSelect[0]][0].m_alpha=128;
						aaaPicBox[anSelect[1]][anSelect[0]][1].m_alpha=128;
						//不是初始地图显示
						if(anSelect[3]!=anSelect[0] || anSelect[4]!=anSelect[1]){
							aEffFocus[1].m_isShow=true;
							aEffFocus[1].m_ptPos.set(aaPicBack[y][x].m_ptPos.x-2, aaPicBack[y][x].m_ptPos.y-2);
							aaaPicBox[anSelect[4]][anSelect[3]][0].m_alpha=128;
							aaaPicBox[anSelect[4]][anSelect[3]][1].m_alpha=128;
						}

						y=MY;break;
					}
				}
			}
			//放开鼠标
			else if(message==-1 && anSelect[0]>=0){
				SetData0();
				//放回去
				CopyData(aaData,aaData2);
				int x=anSelect[3],y=anSelect[4];
				if(anSelect[3]!=anSelect[0] || anSelect[4]!=anSelect[1]){
					CopyData(aaData,aaData2);
					//交换
					aaData[anSelect[1]][anSelect[0]]=aaData[y][x];
					aaData[y][x]=anSelect[2];
					SaveData();
				}
				if(UpdateData()){
					//过关
					m_flagNext=10000;
				}
				anSelect[0]=-1;
			}

			}
		}
	}

	/**
	 * Draws each link as a 3-pixel line between cell centres, green when its crossing flag is 0,
	 * red otherwise.
	 */
	class CGameBox extends CUiBase{
		Point ptTmp=new Point();
		Paint pnt=new Paint();
		public CGameBox(){

		}
		@Override
		public void OnPaint(Point pt){
			ptTmp.set(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			for(int i=0,j,tmp;i<cntBox;i++){
				tmp=(i-cntBox/2)*3;
				int n=0;
				int x=aaBox[i][20*2]*space,y=aaBox[i][20*2+1]*space;
				for(j=1;j<=aaBox[i][0];j++){
					//只画一次
					if(aaBox[i][20*2]<aaBox[aaBox[i][j]][20*2]
							|| aaBox[i][20*2]==aaBox[aaBox[i][j]][20*2] && aaBox[i][20*2+1]<aaBox[aaBox[i][j]][20*2+1]
							)
					{
						pnt.reset();
						pnt.setColor(aaBox[i][j+20]==0 ? 0xff00ff00:0xffff0000);
						pnt.setStrokeWidth(3);
						if(0<=aaBox[i][j] && aaBox[i][j]<20) CGV.cv.drawLine(ptTmp.x+x+n+space/2,ptTmp.y+y+n+space/2,ptTmp.x+aaBox[aaBox[i][j]][20*2]*space+n+space/2,ptTmp.y+aaBox[aaBox[i][j]][20*2+1]*space+n+space/2, pnt);
					}
				}
			}
			super.OnPaint(pt);
		}
	}

}
//接接管线==========================================================
