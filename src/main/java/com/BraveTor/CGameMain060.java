/*
 * Runs a colour-flood puzzle on an 8-by-10 grid of 60-pixel tiles: rows 0 to MY-2 form the board
 * and the bottom row holds one-use colour tiles. SetData is called repeatedly and, in its middle
 * stage, builds a seeded puzzle by painting nested connected layers, then remaps the colours and
 * shuffles the bottom row. OnMessage lets the player press a bottom tile, drag it over a board
 * cell to preview a flood fill of that cell's region, and release to commit it, use up the tile
 * and save an undo state. UpdateData redraws the tiles and reports a uniform board, which drives
 * the win and fail flags that UpdateFlag and Timer act on.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain060 extends CGameMainBase
{
	//要素及控件等定义
    CUiButton btnHelp = new CUiButton(R.drawable.btn_help0, R.drawable.btn_help1, R.drawable.btn_help2, false,false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0, R.drawable.btn_pre1, R.drawable.btn_pre2, false,false);
	CGameRand cRand=new CGameRand();//游戏专用随机数
	int MX = 8, MY = 10;//地图大小
	int space=60;//图标大小
	Bitmap aBmpMain[]=new Bitmap[10];//地图图片
	/**
	 * One picture per cell, indexed [y][x] like aaData; each 4x4 solid bitmap is scaled by space/4
	 * = 15 to fill 60 pixels.
	 */
	CUiPic aaPicBack[][] = new CUiPic[MY][MX];
	CUiPic picSelect=new CUiPic(-1);//选中的
	CUiEffect effSelect=new CUiEffect();//特效
	CUiEffect effHelp=new CUiEffect();
	int[][] aaData = new int[MY][MX];//地图数据
	/**
	 * Generation snapshot, taken after each accepted layer so that a rejected layer can be rolled
	 * back.
	 */
	int[][] aaData0 = new int[MY][MX];
	int[][] aaData2 = new int[MY][MX];//选中图标时的地图数据
	int[][] fillMark=new int[MY][MX];//填充标记：-1不可填充，0可填充，1正在填充，2填充完毕
	/**
	 * Ring of undo snapshots; state number k lives in slot k % 100.
	 */
	int[][][] aaaSave = new int[100][MY][MX];//保存最近100次的状态
	
	/**
	 * nowSave is the current state number and minSave the oldest one still held in the ring.
	 */
	int nowSave,minSave;
	int cntBox = 0;//底行色块数
	Point ptNow = new Point();
	int[] directions=new int[4];//路径生成随机用方向
	int crTarget=0;//目标颜色
	int[] aCntColor = new int[10];//记录每种颜色的数量
	int m_timePlayPre=-1;
	int flagShowHelp=-1;//显示帮助
	int nSelect=-1;//选中的
	boolean isNewData=false;
	/**
	 * ptDown is the pointer's offset inside the pressed tile, so the dragged copy keeps the same
	 * grab point.
	 */
	Point ptDown=new Point(), ptCheck=new Point();
	CTimeHW ctimeHelp=new CTimeHW();//提示时间
	int nHelpCr=-1;//提示颜色

    public CGameMain060()
	{
        //构造Main上所有用到的内容
        
        //背景
		m_picBack.SetBmp(R.drawable.back_load);
		//地图背景图片
		for (int i = 0; i < aBmpMain.length; i++){ aBmpMain[i] = ImageHW.CreateBmp(4, 4);}
		ImageHW.FillBmp(aBmpMain[0], 0xFFE6A200);//橙
		ImageHW.FillBmp(aBmpMain[1], 0xFF00F2FF);//浅蓝
		ImageHW.FillBmp(aBmpMain[2], 0xFFA448A4);//紫
		ImageHW.FillBmp(aBmpMain[3], 0xFFCC483F);//浅红
		ImageHW.FillBmp(aBmpMain[4], 0xFF48B022);//绿
		ImageHW.FillBmp(aBmpMain[5], 0xFF241CF0);//蓝
		ImageHW.FillBmp(aBmpMain[6], 0xFFEAD999);//黄
		ImageHW.FillBmp(aBmpMain[7], 0xFF2080FF);//天蓝
		ImageHW.FillBmp(aBmpMain[8], 0xFFB0B0B0);//灰
		ImageHW.FillBmp(aBmpMain[9], 0xFF000000);//黑色（没有颜色时用）
		//地图背景
		m_picBack.m_bmpArea= aBmpMain[9];
		m_picBack.fScaledX=CGV.wGame/4;
		m_picBack.fScaledY=200;
		//地图
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBack[y][x]=new CUiPic(-1);
				aaPicBack[y][x].fScaledX=space/4;
				aaPicBack[y][x].fScaledY=space/4;
				Add(aaPicBack[y][x],x*space,y*space+80);//图片位置
			}
		}
		//选中图标的特效
		effSelect.SetFlash(1,0, 800000000, ImageHW.GetBmp(R.drawable.square_60_select0), 400000.0f,0,0,0,0,128,255,0,0,1,1,1,1);
		Add(effSelect, 0,0);
		//特效位置
		Add(effHelp, 0,80);
		//选中图标
		picSelect.fScaledX=space/4;
		picSelect.fScaledY=space/4;
		Add(picSelect, 0,0);
		//标题
		Add(m_cTitle, 89,5);
		//后退按钮
		Add(btnPre, 392,5);
		//帮助按钮
		Add(btnHelp, 2,5);
	}

    public void SetData0(){//设置地图数据的前部分
		picSelect.m_isShow=false;//关闭选中物体的显示
		effSelect.m_isShow=false;//关闭选中物体的特效
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBack[y][x].m_alpha=255;//透明度回255
			}
		}
	}
	//检查该位置的四周
	public int isDataAround(int x, int y, int cr)
	{
		// Checks up, left, down and right in that order and returns the first direction 0-3 whose
		// neighbour has colour cr, or -1; down is tried only while y < MY-2, so the colour row is
		// never reported.
		if (y>0&&aaData[y-1][x]==cr){//上
            return 0;
        }
		if (x>0&&aaData[y][x-1]==cr){//左
            return 1;
        }
		if (y<MY-2&&aaData[y+1][x]==cr){//下
            return 2;
        }
		if (x<MX-1&&aaData[y][x+1]==cr){//右
            return 3;
        }
		return -1;
	}
	/**
	 * 生成地图数据
	 */
	@Override
	public boolean SetData(){
		// Three stages driven by m_flagDataRun: at 0 it resets and sets 1; at 1 it generates and
		// sets 200; at 200 it displays, saves state 0 and returns true, the only stage that does.
		if(m_flagDataRun!=0){//如果当前数据正在处理中
			if(m_flagDataRun<=100){//没处理完
				m_flagDataRun=200;
				int lv=CGV.levelSelect/CGameMain.m_cntGame;//根据各关及CGameMain公共变量设置随机种子
				cRand.SetRandSeed(CGV.modeSelect*10000+lv);
				// Example: mode 2 gives 4+2 = 6 colour tiles; mode 4 gives 7.
				cntBox=CGV.modeSelect==4 ? MX-1:MX-4+CGV.modeSelect;//底行色块数
				int n = (CGV.wGame -cntBox*space) / (cntBox + 1);//底行色块之间的等间距
				//底行用于存放可选颜色
				int y;
				for (int x = 0; x < MX; x++) {
					if (x >= cntBox) {
						aaData[MY - 1][x] = -1;
						aaPicBack[MY - 1][x].m_isShow = false;
					} else {
						aaPicBack[MY - 1][x].m_isShow = true;
						SetChildPos(aaPicBack[MY - 1][x],
								(space + n) * x + n, 640);
					}
				}
				CGV.SetArray(directions, 4, 0);//初始化随机数（0~3组成的）
				int t3=0;//失败次数达标标志
				do{
					crTarget=0;//目标颜色0
					for (y = 0; y < MY; y++) {
						for (int x = 0; x < MX; x++) {
							aaData[y][x]=crTarget;//初始化所有物体为目标颜色
						}
					}//初始化地图
					CopyData(aaData0, aaData);//先保存好（如果本轮失败好快速重置）
					int n3 = (MY - 1)*MX;
					n = 0;//当前颜色
					Arrays.fill(aCntColor, 0);//初始化颜色比例数组
					aCntColor[0] = n3;
					t3=0;//失败次数计数
					while (n < cntBox) {//当没达到限定的颜色数时
						t3++;
						int cr = n, cr2 = n + 1;//颜色与目标颜色
						// With cntBox 6, layer 0 may paint up to 5*8+3 = 43 cells and must paint
						// at least 6*4 = 24.
						int n2=(cntBox-n-1)*8+3;//本轮最多刷色数
						int i = 0;
						while(i<n2){
							int x=cRand.Rand(MX);//随机x
							y=cRand.Rand(MY-1);//随机y
							// The first step must start on a cell of the old colour, and later
							// steps restart from a cell already painted the new colour. Every
							// painted cell therefore touches one painted earlier, so each layer
							// stays one connected patch inside the old colour.
							if(i==0&&aaData[y][x]!=cr||i>0&&aaData[y][x]!=cr2){continue;}//先检查当前检索点
							// Random walk: each step moves to a random neighbour still of the old
							// colour and paints it; rows are capped at MY-2, so the walk stays off
							// the colour row.
							while(true){
								CGV.RandArray(directions, 4, cRand);//随机方向
								int j=0;
								for (j = 0; j < 4; j++) {
									int f=directions[j];
									if(f==0&&y>0&&aaData[y-1][x]==cr){
										y--;break;//向上走，后面同理
									}
									if(f==1&&x>0&&aaData[y][x-1]==cr){
										x--;break;
									}
									if(f==2&&y<MY-2&&aaData[y+1][x]==cr){
										y++;break;
									}
									if(f==3&&x<MX-1&&aaData[y][x+1]==cr){
										x++;break;
									}
								}
								if(j<4){//成功找到目标色，继续
									i++;
									aaData[y][x]=cr2;//刷成目标颜色2
									continue;//继续
								}
								break;//四周无目标色，本轮到此结束
							}
						}
						// At least two cells of the old colour must remain, e.g. 72 cells of
						// colour 0 minus 43 repainted leaves 29. Otherwise the layer is rolled
						// back and retried, and after more than three tries the attempt is
						// abandoned.
						if (aCntColor[n] - i < 2) {
							if (t3 > 3) {//超过三次则放弃
								break;//失败
							}
							CopyData(aaData, aaData0);//如果没达到要求则复原地图
							continue;//继续当前颜色，但这次失败已经计数
						}
						// n stays below cntBox, so the outer loop restarts from a blank board.
						if (i < (cntBox - n) * 4) {//达不到要求则放弃
							break;//失败
						}
						// The tile for layer n holds the colour that layer n+1 was painted over,
						// so playing it turns layer n+1 back into layer n.
						aaData[MY - 1][n] = cr;//底行放入该颜色
						CopyData(aaData0, aaData);//保存地图
						n++;
						aCntColor[n] = i;//记录本轮颜色数量
						t3 = 0;//重置计数
					}
				}while(n<cntBox);//生成失败则重新生成
				// As with directions, entries 0..cntBox are filled with their indices and then
				// shuffled, giving a random permutation of every colour in use.
				CGV.SetArray(aCntColor, cntBox+1, 0);
				CGV.RandArray(aCntColor, cntBox+1, cRand);//生成本轮的随机颜色
				for (y = 0; y < MY; y++) {
					for (int x = 0; x < MX; x++) {
						aaData[y][x]=aCntColor[aaData[y][x]];//利用本轮随机颜色改写地图数据
					}
				}
				crTarget=aCntColor[crTarget];//目标颜色也随之进行改变
				// Swaps each tile with a random one, so the tile order does not reveal the layer
				// order.
				for (int i = 0; i < cntBox; i++) {//打乱底色块顺序
					n = cRand.Rand(cntBox);
					if(i==n){continue;}
					t3=aaData[MY-1][i];
					aaData[MY-1][i]=aaData[MY-1][n];
					aaData[MY-1][n]=t3;
				}
				
				return false;
			}
			UpdateData();//刷新显示
			nowSave=-1;//设置初始存档指针
			nSelect=-1;//重置选中的物块
			SaveData();//设置恢复点
			m_flagDataRun=0;//关闭数据生成任务
			btnHelp.SetFlag(0);
			return true;
		}
		super.SetData();
		m_flagDataRun=1;
		SetData0();//复位地图初始化数据
		flagShowHelp=-1;//隐藏帮助
		return false;
	}

	public void SaveData(){//保存当前的数值
		nowSave++;//恢复点指针后移
		// Only the last 100 states are kept: at nowSave 150, minSave becomes 51 and the snapshot
		// goes to slot 50, replacing state 50.
		minSave=nowSave==0?0:Math.max(minSave,nowSave-aaaSave.length+1);//获取可恢复的恢复点最小id
		int n=nowSave%aaaSave.length;
		CopyData(aaaSave[n], aaData);//保存当前地图
		btnPre.SetFlag(nowSave==minSave ? 2:0);//检查可恢复性
		isNewData=false;
	}
	public void LoadData(int n){//加载存档
		// Clamped so undo never reads a slot that has been replaced; a later SaveData continues
		// from this number and drops the newer states.
		if(n<minSave){n=minSave;}
		nowSave=n;
		n=n%aaaSave.length;
		CopyData(aaData, aaaSave[n]);
		btnPre.SetFlag(nowSave==minSave ? 2:0);//检查可恢复性
	}
	//复制
	public void CopyData(int[][] a,int[][] b){
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				a[y][x]=b[y][x];
			}
		}
	}
	//刷新地图显示，全部同色时返回true
	public boolean UpdateData(){
		// c becomes 10, outside colours 0..9, at the first board cell that differs from
		// aaData[0][0]; the bottom row is redrawn but not compared.
		int c=aaData[0][0];
		for (int y = 0; y < MY; y++) {
			for (int x = 0; x < MX; x++) {
				aaPicBack[y][x].m_bmpArea=aaData[y][x]<0 ? null: aBmpMain[aaData[y][x]];
				if(c<10&&y<MY-1&&c!=aaData[y][x]){c=10;}
			}
		}
		return c<10;
	}
	//刷新状态（根据动作移动到对应的flag状态）
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){//当前flag与下一个flag不等则进行设置跳转（flag切换）
			m_flagMain=m_flagNext;//记入当前flag
			switch (m_flagMain) {
			case 1:
				m_timeFlag=100;//flag 1设置成0.1秒
				break;
			case 100:
				m_timeFlag=10000000;//flag 100答题中
				break;
			case 10000://完成
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;//通知主控
                btnHelp.SetFlag(2);//禁用提示
				break;
			case 20000://失败
				CGameMain.m_flagNext=19999;//通知主控
				btnHelp.SetFlag(2);//禁用提示
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}

	}
	//处理限时事件
	public void Timer(){
		if(m_flagMain==m_flagNext){//flag变动完毕，进行等待处理
			int timeNow=m_ctimeFlag.Get();//子节点时间
			// When the flag timer reaches m_timeFlag, state 1 moves on to play state 100; other
			// states just wait.
			if(timeNow==m_timeFlag){//等待时间到，开始处理
				switch (m_flagMain) {
				case 1://auto
					m_flagNext=100;
					break;
				default:
					break;
				}
			}
		}
	}

    /**
	 * @param pt 本层偏移量
	 */
	@Override
	public void OnPaint(Point pt){
		if(flagShowHelp>0){//有帮助时
			// Each time the 2000-unit help timer runs out, a new random tile colour is flashed.
			if(ctimeHelp.Get()==ctimeHelp.GetSetTime()){//需要闪烁一次时
				SetHelp0();//产生下一次闪烁
			}
		}
		if(nSelect>=0){//有选中的
			picSelect.m_isShow=true;//展示
			effSelect.m_isShow=true;//展示
			picSelect.m_ptPos.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);//位置
		}
		Timer();//限时事件处理
		UpdateFlag();
		super.OnPaint(pt);//跑层面函数
		if (btnHelp.m_flag == 0) {
			flagShowHelp = -1;//关闭帮助
			effHelp.m_isShow = false;//答案提示特效
		}
	}
	//随机选一个底行颜色作为提示
	public void SetHelp0(){
		int n;
		do {
			n=CGV.Rand(cntBox);//随机位置
		} while (aaData[MY-1][n]<0);//非底色
		nHelpCr=aaData[MY-1][n];//根据选中的颜色生成
		// Covers the board area of 8*60 by 9*60 pixels, given in 4-pixel bitmap units.
		effHelp.SetFlash(1,0, 2000, aBmpMain[nHelpCr], 1.0f,0,0,0,0,0,255,0,0,MX*space/4,(MY-1)*space/4,MX*space/4,(MY-1)*space/4);
	}

	/**
	 * @param pt 触屏位置
	 * @param message 消息类别
	 *  2 按下；1 移动；-1 抬起
	 * @param wParam
	 * @param lParam
	 */
	@Override
	public void OnMessage(Point pt, int message, int wParam, int lParam)
	{
		if (m_flagMain > 0) {
			super.OnMessage(pt, message, wParam, lParam);//跑层面函数

			if (flagShowHelp < 0 && CGV.IsMouseDown(btnHelp)) {//帮助按钮
				flagShowHelp = 1;//显示帮助
				SetData0();//关闭选中显示
				nSelect = -1;//重置选中
				ctimeHelp.Set(2, 2000);//设置提示时间触发器
				nHelpCr = -1;//重置提示颜色
				SetHelp0();
			} else {
				if (flagShowHelp > 0 && btnHelp.m_flag == 0) {
					flagShowHelp=-1;//关闭帮助
					effHelp.m_isShow = false;//答案提示特效
				}
				if (CGV.IsMouseDown(btnPre)) {//后退按钮（读恢复点）
					SetData0();//关闭选中显示
					flagShowHelp=-1;//隐藏帮助
					// Undo loads the previous state number and forces play state 100, even after a
					// win or a fail.
					LoadData(nowSave - 1);//读恢复点
					UpdateData();//刷新显示
					m_flagMain = 100;
					m_flagNext = 100;
					CGameMain.SetFlag100();
					btnHelp.SetFlag(0);
					nSelect=-1;//没有选中的
				} else {
					if (m_flagMain == 100) {//答题模式
						if(message ==2){//按下
							int y=MY-1;//固定底行
							for (int x = 0; x < cntBox; x++) {
								if(aaData[y][x]<0){continue;}//空白区
								if(CGV.IsInRect2(pt.x, pt.y, aaPicBack[y][x].m_ptPos.x,
										aaPicBack[y][x].m_ptPos.y, space, space)){//被选中
									nSelect=x;//记录下选中的地块
									aaPicBack[y][x].m_alpha=255;//设置图标透明度
									picSelect.m_bmpArea=aaPicBack[y][x].m_bmpArea;//备份图片
									ptDown.set(CGV.msgPt.x-aaPicBack[y][x].m_ptPos.x,CGV.msgPt.y-aaPicBack[y][x].m_ptPos.y);
									// Keeps the board as it was at press time, so that each
									// preview starts from it.
									CopyData(aaData2, aaData);//备份数据
									effSelect.m_isShow=true;//展示
									effSelect.m_ptPos.x=aaPicBack[y][x].m_ptPos.x-5;
									effSelect.m_ptPos.y=aaPicBack[y][x].m_ptPos.y-5;
									break;
								}
							}
						}
						if(message ==1&&nSelect>=0){//拖拽的处理
								ptCheck.set(CGV.msgPt.x-ptDown.x, CGV.msgPt.y-ptDown.y);//拖动中物块的位置
								for (int y = 0; y < MY-1; y++) {
									for (int x = 0; x < MX; x++) {
										// A cell already in the selected colour can't be a target;
										// dragging over it leaves the last preview in place.
										if(aaData[y][x]==aaData[MY-1][nSelect]){continue;}//同色跳过
										if(CGV.IsInRect2(ptCheck.x+space/2,
												ptCheck.y+space/2, aaPicBack[y][x].m_ptPos.x,
												aaPicBack[y][x].m_ptPos.y, space, space)){//检出
											isNewData=true;//数据将发生变化
											SetData0();//隐藏选中显示
											flagShowHelp=-1;//隐藏帮助
											aaPicBack[MY-1][nSelect].m_alpha=255;
											// Undoes any earlier preview before filling from this
											// cell.
											CopyData(aaData, aaData2);
											//安置填充时需要的辅助数据
											for (int i = 0; i < MY-1; i++) {
												for (int j = 0; j < MX; j++) {
													if(aaData[y][x]==aaData[i][j]){fillMark[i][j]=0;}
													else{fillMark[i][j]=-1;}
												}
											}
											fillMark[y][x]=1;
											int n=1;//启动填充
											// Repeated sweeps: each cell marked 1 is painted and
											// set to 2, and its fillable neighbours are set to 1.
											// Sweeping stops once a sweep marks nothing new, so
											// the whole connected same-colour region gets painted.
											while(n>0){
												n=0;
												for (int i = 0; i < MY-1; i++) {
													for (int j = 0; j < MX; j++) {
														if(fillMark[i][j]==1){
															aaData[i][j]=aaData[MY-1][nSelect];//刷色
															aaPicBack[i][j].m_alpha=255;//展示
															aaPicBack[i][j].m_bmpArea=aBmpMain[aaData[MY-1][nSelect]];//换图
															fillMark[i][j]=2;//设置为已完成
															//利用辅助数据判断是否需要刷色
															if(i>0&&fillMark[i-1][j]==0){fillMark[i-1][j]=1;n=1;}
															if(j>0&&fillMark[i][j-1]==0){fillMark[i][j-1]=1;n=1;}
															if(i<MY-2&&fillMark[i+1][j]==0){fillMark[i+1][j]=1;n=1;}
															if(j<MX-1&&fillMark[i][j+1]==0){fillMark[i][j+1]=1;n=1;}
														}
													}
												}
											}
											UpdateData();//刷新地图
											// Setting y to 100 also ends the outer loop, so each
											// move message fills at most one cell's region.
											y=100;//提前退出循环
											break;
										}
									}
								}
						}else if(message == -1&&nSelect>=0){//end of move
							SetData0();//隐藏选中物体
							flagShowHelp=-1;//隐藏帮助
							// Only a drag that produced a fill uses up the tile and saves an undo
							// state.
							if(isNewData){
								aaData[MY-1][nSelect]=-1;//底行该颜色已用掉
								aaPicBack[MY-1][nSelect].m_bmpArea=null;
								SaveData();//储存恢复点
							}
							// A uniform board wins; otherwise the game fails only once every
							// bottom tile has been used.
							if(!UpdateData()){//更新地图并返回胜利状态
								int i=0;
								for (; i < cntBox; i++) {//检测底行全空
									if(aaData[MY-1][i]>=0){break;}
								}
								if(i>=cntBox){
									m_flagNext=20000;
								}
							}else{
								m_flagNext=10000;//success flow
							}
							nSelect=-1;//没有选中的
						}
					}
				}
			}
		}
	}

}
