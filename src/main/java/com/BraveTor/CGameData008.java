/*
 * Builds up to four random paths on a 12-row by 8-column grid, each running from the top row down
 * to row 11. Generation has two phases. _GetData0 walks a short stub from a given top column into
 * m_aaaaData0 and records where it stopped in m_aa5Data. GetData merges the stubs into m_aaaaData,
 * and _GetData continues each path from its recorded point to the bottom, with at least m_cntDiff
 * turns. Failed attempts raise m_nSimpleLevel and successes lower it, and GetData backtracks or
 * restarts until every requested path is built.
 */
package com.BraveTor;

public class CGameData008 extends CGameRand {
	int[][]			 m_aaData;// 数据地图
	int 			 m_wSquare,m_hSquare;
	int 			 m_cntBomb,m_cntSweetArea;
	/**
	 * Cells are indexed [row][column][layer][incoming side, outgoing side, owning path], with -1
	 * for empty. Sides are 0 up, 1 left, 2 down and 3 right, so the opposite side is d±2. Layer 1
	 * holds a path crossing a cell already used in layer 0.
	 */
	int [][][][]	 m_aaaaData, m_aaaaData0;// 数据
	/**
	 * For each path: column, row, layer, incoming side and outgoing side of the cell where its
	 * stub ended.
	 */
	int [][]		 m_aa5Data;// 数据
	/**
	 * m_nSimpleLevel stays within 0..4.
	 */
	int				 m_nSimpleLevel,m_cntDiff;
	public CGameData008() {
		m_aaData=new int[20][40];
		m_wSquare=0;m_hSquare=0;
		m_cntBomb=0;m_cntSweetArea=0;
		
		m_aaaaData=new int[12][8][2][3];m_aaaaData0=new int[12][8][2][3];
		m_aa5Data=new int[4][5];
		m_nSimpleLevel=0;m_cntDiff=0;
	}
	public void GetData(int cntGrid,int ga,int gb,int gc,int gd) {
		int i,m,n,x,z;
		int [] anGrid=new int[4];
		int c0;
		
		// Only row 0 is reset here; other rows are cleared by the per-path clears in _GetData0 and
		// _GetData.
		for(x=0;x<8;++x) for(z=0;z<2;++z) {
			m_aaaaData[0][x][z][0]=-1;m_aaaaData[0][x][z][1]=-1;m_aaaaData[0][x][z][2]=-1;m_aaaaData0[0][x][z][0]=-1;m_aaaaData0[0][x][z][1]=-1;m_aaaaData0[0][x][z][2]=-1;
		}
		m_cntDiff=cntGrid;// 迷宫难度
		anGrid[0]=ga;anGrid[1]=gb;anGrid[2]=gc;anGrid[3]=gd;
		m_nSimpleLevel=0;
		while(true)
		{
			// 每个小迷宫
			for(c0=0;c0<4;++c0) {
				for(i=0;i<5;++i) m_aa5Data[c0][i]=-1;
			}
			for(c0=0;c0<4;++c0) {// 每个小迷宫
				// A negative start column means that path is not generated.
				if(anGrid[c0]<0) continue;
				
				m=0;
				while(true) {
					if(_GetData0(c0,anGrid[c0]))break;
					++m;if(m>=10) break;
				}
				if(m>=10) {
					// The loop's ++c0 turns -1 into 0, so every stub is rebuilt with a higher
					// straight-move bias.
					c0=-1;// 所有小迷宫重新生成
					if(m_nSimpleLevel<4) m_nSimpleLevel++;
				}else if(m_nSimpleLevel>0) m_nSimpleLevel--;
			}
			// Only cells that a stub set are copied; cells written earlier by _GetData are kept.
			for(i=0;i<12;++i) for(x=0;x<8;++x) for(z=0;z<2;++z) {// 合并地图
				if(m_aaaaData0[i][x][z][0]>=0) {
					m_aaaaData[i][x][z][0]=m_aaaaData0[i][x][z][0];m_aaaaData[i][x][z][1]=m_aaaaData0[i][x][z][1];
					m_aaaaData[i][x][z][2]=m_aaaaData0[i][x][z][2];
				}
			}
			// n counts backtracks; after 10 of them, or a failure of path 0, the for loop exits
			// with c0 below 4 and the outer loop rebuilds everything from the stubs.
			n=0;
			for(c0=0;c0<4;++c0) {// 每个小迷宫
				if(anGrid[c0]<0) continue;
				
				m=0;
				while(m<10) {
					if(_GetData(c0)) break;
					++m;
				}
				if(m>=10) {
					if(c0==0) break;// 第一个迷宫无法生成，无解！！
					// c0-=2 and then ++c0 go back one path, so the earlier path is redrawn before
					// this one is tried again.
					c0-=2;++n;if(n>=10) break;// 重新生成
					if(m_nSimpleLevel<4) m_nSimpleLevel++;
				}else if(m_nSimpleLevel>0) m_nSimpleLevel--;
			}if(c0>=4) break;
		}
	}

	// 如果成功生成一个迷宫，那么返回true
	public boolean _GetData(int c0) {
		int j,x,y,z,ok;
		int x1,y1,z1,x2=0,y2=0;
		int nDir0=0,nDir1=0,nDir2=0,nCntDiff=2;
		
		// Non-stub cells owned by this path or any later path are cleared, so backtracking leaves
		// no stale later paths.
		for(y=0;y<12;++y) for(x=0;x<8;++x) for(z=0;z<2;++z) {// 清楚当前路线(不属于其他的路线)
			if(m_aaaaData0[y][x][z][0]<0&&m_aaaaData[y][x][z][2]>=c0) { m_aaaaData[y][x][z][0]=-1;m_aaaaData[y][x][z][1]=-1;m_aaaaData[y][x][z][2]=-1; }
		}
		
		x1=m_aa5Data[c0][0];y1=m_aa5Data[c0][1];z1=m_aa5Data[c0][2];
		nDir0=m_aa5Data[c0][3];
		int []anTmp=new int[4];
		ok=0;
		while(true) {
			if(ok!=0) {
				anTmp[0]=0;anTmp[1]=0;anTmp[2]=0;anTmp[3]=0;
				for(j=0;j<10;++j)
				{
					// Stepping back out of the incoming side is never taken, so three marked sides
					// means every option has failed.
					if(anTmp[0]+anTmp[1]+anTmp[2]+anTmp[3]==3) {j=10;break;}
					if(Rand(8)<m_nSimpleLevel) {} 
					if(nCntDiff<m_cntDiff) nDir1= Rand(4);
					else {
						// Once enough turns are made, the draw is mapped as 0→0, 1-2→1, 3-4→2,
						// 5-6→3 and 7-8→incoming side, which the next line turns into going
						// straight.
						nDir1= Rand(9);
						if(nDir1>=7) nDir1=nDir0;
						else if(nDir1>=1) nDir1=((nDir1+1)/2);
					}
					if(nDir1==nDir0) { if(nDir0>=2) nDir1=nDir0-2;else nDir1=nDir0+2; }
					if(anTmp[nDir1]==1) continue;
					anTmp[nDir1]=1;
					
					// A crossing cell may not leave through the layer-0 path's incoming side, and
					// no cell may leave through its layer-0 outgoing side.
					if(z1==1&&m_aaaaData[y1][x1][0][0]==nDir1)continue;
					if(m_aaaaData[y1][x1][0][1]==nDir1) continue;
					if(nDir1==0&&y1-1<1) continue;// 上
					else if(nDir1==1&&x1-1<0) continue;// 左
					else if(nDir1==2&&y1+1>=12) continue;// 下
					else if(nDir1==3&&x1+1>=8) continue;// 右
					switch(nDir1)
					{
					case 0:x2=x1;y2=y1-1;nDir2=2;break;// 上
					case 1:x2=x1-1;y2=y1;nDir2=3;break;// 左
					case 2:x2=x1;y2=y1+1;nDir2=0;break;// 下
					default:x2=x1+1;y2=y1;nDir2=1;break;// 右
					}
					// The neighbour must not already be entered from or exited toward this side,
					// must have no crossing yet, and in an edge column must be empty.
					if(m_aaaaData[y2][x2][0][0]==nDir2) continue;// 不能和叉路线交错
					if(m_aaaaData[y2][x2][0][1]==nDir2) continue;
					if(m_aaaaData[y2][x2][1][0]>=0) continue;// 不能叉路上叉
					if(x2==0&&m_aaaaData[y2][x2][0][0]>=0) continue;// 不能和墙重叠
					if(x2==8-1&&m_aaaaData[y2][x2][0][0]>=0) continue;// 不能和墙重叠
					break;
				}
				if(j>=10) return false;// 不成功地图
			}else {// 确定第一通路线
				// The first move reuses the side saved with the stub, so the path joins its stub
				// exactly.
				nDir1=m_aa5Data[c0][4];if(m_aaaaData[y1][x1][z1][0]>=0) return false;// 不能和上路线交错
				if((z1==1&&m_aaaaData[y1][x1][0][0]==nDir1)||m_aaaaData[y1][x1][0][1]==nDir1 ) return false;
				switch(nDir1) {
				case 0:x2=x1;y2=y1-1;nDir2=2;break;// 上
				case 1:x2=x1-1;y2=y1;nDir2=3;break;// 左
				case 2:x2=x1;y2=y1+1;nDir2=0;break;// 下
				default:x2=x1+1;y2=y1;nDir2=1;break;// 右
				}
				if(m_aaaaData[y2][x2][0][0]==nDir2) return false;// 不能和叉路线交错
				if(m_aaaaData[y2][x2][0][1]==nDir2) return false;// 不能和叉路线交错
				if(m_aaaaData[y2][x2][1][0]>=0) return false;// 不能叉路上叉
				if(x2==0&&m_aaaaData[y2][x2][0][0]>=0) return false;// 不能和墙重叠
				if(x2==8-1&&m_aaaaData[y2][x2][0][0]>=0) return false;// 不能和墙重叠
			}
			ok++;
			// An outgoing side that is not opposite the incoming side is a turn.
			if(Math.abs(nDir1-nDir0)!=2) {// 转弯次数
				nCntDiff++;
			}
			m_aaaaData[y1][x1][z1][0]=nDir0;m_aaaaData[y1][x1][z1][1]=nDir1;m_aaaaData[y1][x1][z1][2]=c0;// 记录通路数据
			nDir0=nDir2;x1=x2;y1=y2;// 记录当前位置坐标和走向
			// Entering a cell already used in layer 0 puts this path in layer 1.
			if(m_aaaaData[y1][x1][0][0]>=0) z1=1;else z1=0;
			if(y1==12-1) break;
		}//while
		// The bottom cell is always marked up-to-down in layer 0, while its owner is set in the
		// layer the path arrived on.
		m_aaaaData[y1][x1][0][0]=0;m_aaaaData[y1][x1][0][1]=2;
		m_aaaaData[y1][x1][z1][2]=c0;// 最后一格
		
		// Paths with too few turns are rejected even when they reach the bottom.
		if(nCntDiff<m_cntDiff) return false;
		
		return true;
	}
	public boolean _GetData0(int c0,int x1) {
		int j,x,y,z;
		int y1,z1,x2=0,y2=0;
		int nDir0=0,nDir1=0,nDir2=0,nCntDiff=0;
		
		for(y=0;y<12;++y) for(x=0;x<8;++x) for(z=0;z<2;++z) {// 清除当前路线
			if(m_aaaaData0[y][x][z][2]>=c0) { m_aaaaData0[y][x][z][0]=-1;m_aaaaData0[y][x][z][1]=-1;m_aaaaData0[y][x][z][2]=-1; }
		}
		// The start cell is marked as a top-to-bottom pass; the walk then begins in row 1, entered
		// from above.
		m_aaaaData0[0][x1][0][0]=0;m_aaaaData0[0][x1][0][1]=2;m_aaaaData0[0][x1][0][2]=c0;
		y1=1;
		nDir0=0;
		int []anTmp=new int[4];
		while(true) {
			anTmp[0]=0;anTmp[1]=0;anTmp[2]=0;anTmp[3]=0;
			if(m_aaaaData0[y1][x1][0][0]>=0) z1=1;else z1=0;
			for(j=0;j<10;++j)
			{
				if(anTmp[0]+anTmp[1]+anTmp[2]+anTmp[3]==4) {j=10;break;}
				// A higher m_nSimpleLevel makes straight moves more likely: the chance is level/8.
				if(Rand(8)<m_nSimpleLevel) {
					if(nDir0>=2) nDir1=nDir0-2;else nDir1=nDir0+2;// 直行
				} else nDir1= Rand(4);
				anTmp[nDir1]=1;
				if(nDir1==nDir0) { if(nDir0>=2) nDir1=nDir0-2;else nDir1=nDir0+2; }
				if((z1==1&&m_aaaaData0[y1][x1][0][0]==nDir1)||m_aaaaData0[y1][x1][0][1]==nDir1 ) continue;
				if(nDir1==0&&y1-1<1) continue;// 上
				else if(nDir1==1&&x1-1<0) continue;// 左
				else if(nDir1==2&&y1+1>=12) continue;// 下
				else if(nDir1==3&&x1+1>=8) continue;// 右
				switch(nDir1) {
				case 0:x2=x1;y2=y1-1;nDir2=2;break;// 上
				case 1:x2=x1-1;y2=y1;nDir2=3;break;// 左
				case 2:x2=x1;y2=y1+1;nDir2=0;break;// 下
				default:x2=x1+1;y2=y1;nDir2=1;break;// 右
				}
				if(m_aaaaData0[y2][x2][0][0]==nDir2) continue;// 不能和叉路线交错(上一格部)
				if(m_aaaaData0[y2][x2][0][1]==nDir2) continue;// 不能和叉路线交错
				if(m_aaaaData0[y2][x2][1][0]>=0) continue;// 不能叉路上叉
				if(x2==0&&m_aaaaData0[y2][x2][0][0]>=0) continue;// 不能和墙重叠
				if(x2==8-1&&m_aaaaData0[y2][x2][0][0]>=0) continue;// 不能和墙重叠
				break;
			}
			if(j>=10) return false;// 不成功地图
			
			// On the eighth chosen move the current cell and side become the branch record instead
			// of being written into the grid.
			if(++nCntDiff>7) {
				for(j=0;j<4;++j) {// 是否与其他地图通路有交错
					if(j==c0) continue;if(m_aa5Data[j][0]<0) continue;
					if(m_aa5Data[j][0]!=x1||m_aa5Data[j][1]!=y1||m_aa5Data[j][2]!=z1) continue;
					// The stub fails if another path's branch record uses the same cell and shares
					// a side with it.
					if(m_aa5Data[j][3]==nDir0||m_aa5Data[j][4]==nDir0) break;
					if(m_aa5Data[j][3]==nDir1||m_aa5Data[j][4]==nDir1) break;
				}
				if(j<4) return false;// 不成功地图
				m_aa5Data[c0][0]=x1;m_aa5Data[c0][1]=y1;m_aa5Data[c0][2]=z1;m_aa5Data[c0][3]=nDir0;m_aa5Data[c0][4]=nDir1;
				return true;
			}
			
			m_aaaaData0[y1][x1][z1][0]=nDir0;m_aaaaData0[y1][x1][z1][1]=nDir1;m_aaaaData0[y1][x1][z1][2]=c0;// 记录通路数据
			nDir0=nDir2;x1=x2;y1=y2;// 记录当前位置坐标和走向
		}
	}
}
