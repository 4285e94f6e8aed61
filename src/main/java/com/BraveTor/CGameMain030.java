/*
 * Runs a sliding-block puzzle on up to a 6×8 grid, where each piece slides only along its own axis
 * and the main piece must reach a gap in the bottom wall. The no-argument SetData spreads level
 * setup over several calls: it resets, then builds a seeded layout by random placement checked
 * with random-slide difficulty trials, then stores that layout as the restart state and starts the
 * undo history. OnMessage lets the player pick up, drag and drop pieces. It uses DisData and
 * SetData to lift and place codes in aaData, and IsCanMove to test reachability. Each real move is
 * saved and then checked for whether the main piece can reach the exit. OnPaint drives Timer and
 * UpdateFlag, which on a win trace a path over aaCheckMove and animate the main piece out step by
 * step before handing control to CGameMain.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain030 extends CGameMainBase{
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);
	CUiButton btnPre = new CUiButton(R.drawable.btn_pre0,R.drawable.btn_pre1,R.drawable.btn_pre2,false,false);
	
	CGameRand gr = new CGameRand();
	/**
	 * MX and MY are the grid capacity; the playable area is wFinal by hFinal inside it, and cells
	 * outside that area hold -2.
	 */
	int MX = 6;
	int MY = 8;
	
	/**
	 * Wall tiles have one extra row and column on each side, so wall index (j+1, i+1) sits over
	 * board cell (j, i).
	 */
	CUiPic[][] m_aaPicWall = new CUiPic[MY+2][MX+2];
	CUiPic[][] m_aaPicMain = new CUiPic[MY][MX];
	CUiPic m_picSelect = new CUiPic(-1);
	CUiPic m_picEnd = new CUiPic(-1);
	/**
	 * aend[0] is the exit as (column, row), where row hFinal lies in the bottom wall; aend[1] is
	 * the main piece's generated start in the same column.
	 */
	int[][] aend = new int[2][2];
	/**
	 * Origin cell (column, row) of the main piece, refreshed by every UpdateData.
	 */
	int[] amain = new int[2];
	/**
	 * Type 1 makes the main piece vertical with length 2, so it can only move within the exit
	 * column.
	 */
	int zmain = 1;
	
	/**
	 * Indexed by code: 0–3 plain pieces, 4+z the main piece, 8+z the selection effect, 10 the
	 * flash, and 13–15 the wall corner, top/bottom and side tiles.
	 */
	Bitmap[] abmpData = new Bitmap[16];
	CUiEffect effSelect = new CUiEffect();
	
	// Cell encoding: -2 outside the board, -1 empty, otherwise the piece type z
	// (0/2 horizontal of length 2/3, 1/3 vertical of length 2/3, +1000 for the main piece);
	// +10/+20 marks the lower cells and +100/+200 the right cells of a piece
	int[][] aaData = new int[MY][MX];
	/**
	 * Holds the generated layout; the restart button and the generator's slide trials copy it back
	 * into aaData.
	 */
	int[][] aaData0 = new int[MY][MX];
	int[][][] aaaSave = new int[100][MY][MX];
	int nowSave = 0;
	int minSave = -1;
	/**
	 * [0],[1] is the origin where the held piece would land, [2],[3] its origin at pick-up, and
	 * [4] its cell code; [0] below 0 means nothing is held.
	 */
	int[] anSelect = new int[5];
	
	int cntSquare = 0;
	/**
	 * Each row is (x, y, code, contact counter) for one generated piece, and row 0 is always the
	 * main piece; aaSquare0 keeps the initial copy for the slide trials.
	 */
	int[][] aaSquare = new int[100][4];
	int[][] aaSquare0 = new int[100][4];
	
	int wFinal = 0;
	int hFinal = 0;
	
	/**
	 * Holds the exit path from the exit cell back to the main piece's origin; cntAuto counts the
	 * entries and then counts down during the animation.
	 */
	int[][] aAuto = new int[100][2];
	int cntAuto;
	int m_timePlayPre = -1;
	
	public CGameMain030() {
		m_picBack.SetBmp(R.drawable.back015);
		
		abmpData[0] = ImageHW.GetBmp(R.drawable.g026_030);
		abmpData[1] = ImageHW.GetBmp(R.drawable.g026_020);
		abmpData[2] = ImageHW.GetBmp(R.drawable.g030_001);
		abmpData[3] = ImageHW.GetBmp(R.drawable.g030_003);
		abmpData[4] = null;
		abmpData[5] = ImageHW.GetBmp(R.drawable.g026_021);
		abmpData[6] = null;
		abmpData[7] = null;
		abmpData[8] = ImageHW.GetBmp(R.drawable.g026_032);
		abmpData[9] = ImageHW.GetBmp(R.drawable.g026_022);
		abmpData[10] = ImageHW.GetBmp(R.drawable.g030_002);
		abmpData[11] = ImageHW.GetBmp(R.drawable.g030_004);
		abmpData[12] = null;
		abmpData[13] = ImageHW.GetBmp(R.drawable.g026_050);
		abmpData[14] = ImageHW.GetBmp(R.drawable.g026_051);
		abmpData[15] = ImageHW.GetBmp(R.drawable.g026_052);
		// Wall and piece pictures start on 80-pixel cells 65 pixels down; SetData repositions them
		// once the board size is known.
		for(int j=0;j<MY+2;j++){
			for(int i=0;i<MX+2;i++){
				m_aaPicWall[j][i] = new CUiPic(R.drawable.g026_050);
				Add(m_aaPicWall[j][i],0+i*80,65+j*80);
			}
		}
		m_picEnd.m_alpha = 64;
		Add(m_picEnd,0,0);
		
		for(int j=0;j<MY;j++){
			for(int i=0;i<MX;i++){
				m_aaPicMain[j][i] = new CUiPic(-1);
				Add(m_aaPicMain[j][i],0+i*80,65+j*80);
			}
		}
		// This same flash setup is repeated on every reset, so the selection effect returns to one
		// idle state.
		effSelect.SetFlash(1, 0, 800000000,abmpData[10], 4*100000, -20,-20,-20,-20, 255,128,0,0, 1,1,1,1);
		Add(m_picSelect,0,0);
		Add(effSelect,0,0);
		
		Add(m_cTitle,89,5);
		
		Add(btnRe,400-8,5);
		Add(btnPre,0+2,5);
	}
	
	/**
	 * Works across three calls driven by m_flagDataRun: 0 resets through the base class and sets
	 * 1, a value from 1 to 100 generates the layout and sets 200, and any higher value stores the
	 * layout and returns true, the only call that does.
	 */
	@Override
	public boolean SetData(){
		if(m_flagDataRun!=0){
			if(m_flagDataRun<=100){
				m_flagDataRun = 200;
				
				// The seed depends only on mode and level, so a given level always produces the
				// same layout.
				int lv = CGV.levelSelect/CGameMain.m_cntGame;
				int[] ar20 = new int[20];
				gr.SetRandSeed(CGV.modeSelect*10000+lv);
				
				
				aend[0][0] = -1;
				aend[1][0] = -1;
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					aaData[j][i] = -2;
				}
				// Mode 4 and above gives width 6 and a randomly chosen height of 6 or 7.
				switch(CGV.modeSelect){
				case 0:
					wFinal = 5;
					hFinal = 5;
					break;
				case 1:
					wFinal = 5;
					hFinal = 6;
					break;
				case 2:
					wFinal = 6;
					hFinal = 6;
					break;
				case 3:
					wFinal = 6;
					hFinal = 7;
					break;
				default:
					wFinal = 6;
					hFinal = 6+gr.Rand(2);
					break;
				}
				// x0 and y0 center the area: wFinal 5 gives x0 = (6-5)*40 = 40, half of the unused
				// column.
				int x0 = (MX-wFinal)*40;
				int y0 = (MY-hFinal)*40;
				for(int j=0;j<MY+2;j++)
				for(int i=0;i<MX+2;i++){
					m_aaPicWall[j][i].m_isShow = true;
					SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+y0);
					// Corners use bitmap 13 and edges use 15 or 14; outer tiles are shifted 40
					// pixels toward the board so the frame is half a cell thick.
					if(i==0&&j==0){
						m_aaPicWall[j][i].m_bmpArea = abmpData[13];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80+40,65+j*80-80+40+y0);
					}else if(i==wFinal+1&&j==0){
						m_aaPicWall[j][i].m_bmpArea = abmpData[13];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+40+y0);
					}else if(i==0&&j==hFinal+1){
						m_aaPicWall[j][i].m_bmpArea = abmpData[13];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80+40,65+j*80-80+y0);
					}else if(i==wFinal+1&&j==hFinal+1){
						m_aaPicWall[j][i].m_bmpArea = abmpData[13];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+y0);
					}else if(i==0){
						m_aaPicWall[j][i].m_bmpArea = abmpData[15];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80+40,65+j*80-80+y0);
					}else if(i==wFinal+1){
						m_aaPicWall[j][i].m_bmpArea = abmpData[15];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+y0);
					}else if(j==0){
						m_aaPicWall[j][i].m_bmpArea = abmpData[14];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+40+y0);
					}else if(j==hFinal+1){
						m_aaPicWall[j][i].m_bmpArea = abmpData[14];
						SetChildPos(m_aaPicWall[j][i],x0+i*80-80,65+j*80-80+y0);
					}
					if(m_aaPicWall[j][i].m_ptPos.x<0||m_aaPicWall[j][i].m_ptPos.x>=CGV.wGame){
						m_aaPicWall[j][i].m_bmpArea = null;
					}
				}
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					SetChildPos(m_aaPicMain[j][i],x0+i*80,65+j*80+y0);
					// Inside cells become empty and hide the wall tile over them; below the bottom
					// wall row, the leftover wall tiles are hidden as well.
					if(j<hFinal&&i<wFinal){
						aaData[j][i] = -1;
						m_aaPicWall[j+1][i+1].m_isShow = false;
					}else{
						aaData[j][i] = -2;
						if(j>hFinal){
							m_aaPicWall[j+1][i+1].m_isShow = false;
							if(i==0){
								m_aaPicWall[j+1][i].m_isShow = false;
							}
						}
					}
				}
				// The exit column is (wFinal-1)/2+1, which is 3 for both width 5 and width 6; its
				// wall tile is hidden to make the gap, and m_picEnd marks it 40 pixels higher.
				aend[0][0] = (wFinal-1)/2+1;
				aend[0][1] = hFinal;
				for(int i=0;i<2;i++){
					if(aend[i][0]>=0){
						m_aaPicWall[aend[i][1]+1][aend[i][0]+1].m_isShow = false;
					}
				}
				m_picEnd.m_bmpArea = abmpData[4+zmain];
				m_picEnd.m_ptPos.set(m_aaPicWall[aend[0][1]+1][aend[0][0]+1].m_ptPos.x, m_aaPicWall[aend[0][1]+1][aend[0][0]+1].m_ptPos.y-40);
				
				// Generate random layouts until one is found that is hard enough
				int cntTry = 0;
				// Each pass of this loop builds one whole layout from scratch, and isReNew stays
				// false only if every test below passes.
				boolean isReNew = true;
				int[] acntType = new int[4];
				int[] acntz = new int[4];
				acntz[0] = 2;
				acntz[1] = 2;
				acntz[2] = 3;
				acntz[3] = 3;
				int[] awcnt = new int[MX];
				int[] ahcnt = new int[MY];
				int[][] aaCntW02 = new int[MY][2];
				int[][] aaCntH13 = new int[MX][2];
				while(isReNew){
					acntType[0] = 0;
					acntType[1] = 0;
					acntType[2] = 0;
					acntType[3] = 0;
					int isHaveW3 = -1;
					isReNew = false;
					for(int i=0;i<MX;i++){
						awcnt[i] = 0;
						aaCntH13[i][0] = 0;
						aaCntH13[i][1] = 0;
					}
					for(int j=0;j<MY;j++){
						ahcnt[j] = 0;
						aaCntW02[j][0] = 0;
						aaCntW02[j][1] = 0;
					}
					for(int j=0;j<MY;j++)
					for(int i=0;i<MX;i++){
						aaData[j][i] = -1;
					}
					cntTry++;
					cntSquare = 0;
					
					aend[1][0] = aend[0][0];
					// The main piece starts in the exit column at row 2 if n<1, at row 1 if n<3,
					// and otherwise at row 0.
					int n = gr.Rand(10);
					if(n < 1){
						aend[1][1] = 2;
					}else if(n < 3){
						aend[1][1] = 1;
					}else{
						aend[1][1] = 0;
					}
					aaSquare[cntSquare][0] = aend[1][0];
					aaSquare[cntSquare][1] = aend[1][1];
					aaSquare[cntSquare][2] = 1000+zmain;
					cntSquare++;
					SetData(aend[1][0],aend[1][1],1000+zmain);
					
					int cntTry2 = 0;
					int cntTry3 = 0;
					// n tracks free cells; the main piece is not subtracted from it.
					n = wFinal*hFinal;
					while(cntTry2<100){
						cntTry2++;
						int z;
						// cntTry3 forces the first two pieces: a vertical piece in the rightmost
						// column, then a horizontal piece on row aend[1][1]+2, just below the
						// two-row main piece.
						if(cntTry3==0){
							z = gr.Rand(2)*2+1;
						}else if(cntTry3==1){
							z = gr.Rand(2)*2;
						}else{
							z = gr.Rand(4);
						}
						if(isHaveW3!=100){
							for(int i=0;i<10;i++){
								int x;
								int y;
								// Vertical pieces choose among wFinal-1 columns and step past the
								// exit column, so this branch puts none in the main piece's
								// column.
								if(z==1||z==3){
									x = gr.Rand(wFinal-1);
									y = gr.Rand(hFinal);
									if(x>=aend[0][0]){
										x++;
									}
									if(cntTry3==0){
										x = wFinal-1;
									}
									if(IsSetDataOk(x,y,z)==false){
										continue;
									}
									if(cntTry3==0){
										cntTry3++;
									}
								}else{
									y = gr.Rand(hFinal);
									x = gr.Rand(wFinal);
									if(cntTry3==1){
										y = aend[1][1]+2;
									}
									if(IsSetDataOk(x,y,z)==false){
										continue;
									}
									if(cntTry3==1){
										cntTry3++;
									}
								}
								// A length-3 horizontal piece may not start on row 1, and any
								// later one must lie at least three rows from the first one's row.
								if(z==2){
									if(y==1){
										continue;
									}else if(isHaveW3==-1){
										isHaveW3 = y;
									}else{
										if(Math.abs(isHaveW3-y)<3){
											continue;
										}
									}
								}
								// Horizontal lengths per row and vertical lengths per column are
								// capped at the side minus 2, so a 5-wide row holds at most 3
								// cells of horizontals.
								if(z==0){
									if(ahcnt[y]+2>wFinal-2){
										continue;
									}
								}
								if(z==2){
									if(ahcnt[y]+3>wFinal-2){
										continue;
									}
								}
								if(z==1){
									if(awcnt[x]+2>hFinal-2){
										continue;
									}
								}
								if(z==3){
									if(awcnt[x]+3>hFinal-2){
										continue;
									}
								}
								
								SetData(x,y,z);
								aaSquare[cntSquare][0] = x;
								aaSquare[cntSquare][1] = y;
								aaSquare[cntSquare][2] = z;
								aaSquare[cntSquare][3] = 0;
								cntSquare++;
								acntType[z]++;
								n -= acntz[z];
								if(z==0){
									ahcnt[y]+=2;
									aaCntW02[y][0]++;
								}
								if(z==2){
									ahcnt[y]+=3;
									aaCntW02[y][1]++;
								}
								if(z==1){
									awcnt[x]+=2;
									aaCntH13[x][0]++;
								}
								if(z==3){
									awcnt[x]+=3;
									aaCntH13[x][1]++;
								}
								break;
							}
							// Placement stops once free cells fall to half the area minus twice
							// the mode, for example 25/2 = 12 on a 5×5 board in mode 0. Layouts
							// with fewer horizontal than vertical pieces are redone, and resetting
							// cntTry2 to 0 marks success for the check below.
							if(n<=wFinal*hFinal/2-CGV.modeSelect*2){
								if(acntType[0]+acntType[2]<acntType[1]+acntType[3]){
									isReNew = true;
									break;
								}else{
									cntTry2 = 0;
									break;
								}
							}
						}
					}
					// The layout is rejected if 100 attempts run out, or if the main piece can
					// already reach the exit.
					if(isReNew==false&&cntTry2>=100){
						isReNew = true;
					}
					if(isReNew==false&&_TestMainLast(aaSquare[0][1])){
						isReNew = true;
					}
					
					// Each row below the main piece scores 2 if 6 of its cells are occupied and 1
					// if 5 are; the layout needs a total of at least 2.
					if(isReNew==false){
						n=0;
						for(int j=aend[1][1]+2;j<hFinal;j++){
							int cntNow = 0;
							for(int i=0;i<wFinal;i++){
								if(aaData[j][i]>=0){
									cntNow++;
								}
							}
							if(cntNow==6){
								n+=2;
							}
							if(cntNow==5){
								n++;
							}
						}
						if(n<2){
							isReNew = true;
						}else{
							
							// This snapshot is needed because the trials below change aaData and
							// aaSquare.
							for(int j=0;j<MY;j++)
							for(int i=0;i<MX;i++){
								aaData0[j][i] = aaData[j][i];
							}
							for(int i=0;i<cntSquare;i++){
								aaSquare0[i][0] = aaSquare[i][0];
								aaSquare0[i][1] = aaSquare[i][1];
								aaSquare0[i][2] = aaSquare[i][2];
							}
							// Slide pieces randomly until the main piece gets stuck; too few moves means too easy
							cntTry2 = 0;
							// Each of up to 100 trials replays random slides from the snapshot and
							// counts moves until the main piece could reach the exit; k keeps the
							// smallest count, and 999999 means no trial freed it.
							int k = 999999;
							while(cntTry2<100){
								cntTry2++;
								for(int j=0;j<MY;j++)
								for(int i=0;i<MX;i++){
									aaData[j][i] = aaData0[j][i];
								}
								for(int i=0;i<cntSquare;i++){
									aaSquare[i][0] = aaSquare0[i][0];
									aaSquare[i][1] = aaSquare0[i][1];
									aaSquare[i][2] = aaSquare0[i][2];
								}
								
								int cntTry4 = 0;
								ar20[0] = -1;
								ar20[1] = -1;
								int cntTryErr = 0;
								while(cntTry4<999999){
									// Recently moved pieces in ar20 are redrawn before cntTry4 is
									// counted.
									n = gr.Rand(cntSquare);
									if(ar20[0]==n||ar20[1]==n){
										continue;
									}
									cntTry4++;
									int z = aaSquare[n][2];
									int x = aaSquare[n][0];
									int y = aaSquare[n][1];
									int dir;
									// Even codes slide left or right and odd codes slide up or
									// down, so each piece stays on its axis.
									if(z%2==0){
										dir = gr.Rand(2)*2+1;
									}else{
										dir = gr.Rand(2)*2;
									}
									int dx = 0;
									int dy = 0;
									switch(dir){
									case 0:
										dy --;
										break;
									case 1:
										dx --;
										break;
									case 2:
										dy ++;
										break;
									default:
										dx ++;
										break;
									}
									int len = 10;
									// The piece is lifted first so its own cells do not block it;
									// the loop counts how many steps it can slide, up to 10, and
									// the piece then moves that full distance.
									DisData(x,y);
									int i;
									for(i=0;i<len;i++){
										if(IsSetDataOk(x+dx*(i+1), y+dy*(i+1), z)==false){
											break;
										}
									}
									if(i>0){
										cntTryErr = 0;
										if(ar20[0]!=n){
											ar20[0] = n;
										}else{
											ar20[1] = n;
										}
										// i counts the free steps, so the index i-1 names the last
										// one; with i=2 the piece moves 2 cells.
										i--;
										aaSquare[n][0] = x+dx*(i+1);
										aaSquare[n][1] = y+dy*(i+1);
										SetData(aaSquare[n][0],aaSquare[n][1],z);
										if(_TestMainLast(aaSquare[0][1])){
											break;
										}
									}else{
										// A piece that cannot move is put back and not counted;
										// ten such failures in a row end the trial as stuck.
										cntTry4--;
										cntTryErr++;
										SetData(x,y,z);
										if(cntTryErr>=10){
											cntTry4 = 999999;
											break;
										}
									}
									
									if(cntTry4>100){
										cntTry4 = 999999;
										break;
									}
								}
								if(k>cntTry4){
									k = cntTry4;
								}
								// A minimum below 4+5*mode (4 in mode 0, 9 in mode 1) counts as
								// too easy, and the layout is regenerated.
								if(k<4+CGV.modeSelect*5){
									isReNew = true;
									break;
								}
							}
							if(k==999999){
								isReNew = true;
							}
							// On success the untouched layout is restored and the generation loop
							// ends.
							if(isReNew==false){
								if(isReNew==false){
									for(int j=0;j<MY;j++)
									for(int i=0;i<MX;i++){
										aaData[j][i] = aaData0[j][i];
									}
									break;
								}
							}
						}
					}
				}
			}else{
				// On the third call the layout becomes the restart state, and the history is reset
				// so that slot 0 holds it.
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					aaData0[j][i] = aaData[j][i];
				}
				UpdateData();
				nowSave = -1;
				minSave = -1;
				SaveData();
				anSelect[0] = -1;
				m_flagDataRun = 0;
				
				return true;
			}
		}else{
			super.SetData();
			
			m_flagDataRun = 1;
			effSelect.SetFlash(1, 0, 800000000,abmpData[10], 4*100000, -20,-20,-20,-20, 255,128,0,0, 1,1,1,1);
			effSelect.m_isShow = false;
			anSelect[0] = -1;
		}
		return false;
	}
	
	/**
	 * Lifts the main piece at column aend[0][0], row y, and reports whether it stands at, or can
	 * slide down to, row hFinal-2, where its lower cell touches the exit. On false the piece is
	 * put back; on true it stays lifted, and callers either regenerate or restore from the
	 * snapshot.
	 */
	public boolean _TestMainLast(int y){
		boolean result = false;
		DisData(aend[0][0], y);
		if(y==aend[0][1]-2){
			result = true;
		}else if(IsCanMove(aend[0][0], y, aend[0][0], aend[0][1]-2, zmain)){
			result = true;
		}else{
			SetData(aend[0][0], y, 1000+zmain);
		}
		return result;
	}
	
	int[][] aaCheckMove = new int[MY][MX];
	/**
	 * Records piece index v as covering a cell; if a different index already covered it, both
	 * pieces' contact counters in aaSquare[][3] go up. Unrecorded cells must hold -1.
	 */
	public void _TestCheckMove(int x,int y,int v){
		if(aaCheckMove[y][x]==-1){
			aaCheckMove[y][x] = v;
		}else if(aaCheckMove[y][x]!=v){
			aaSquare[aaCheckMove[y][x]][3] ++;
			aaSquare[v][3] ++;
			aaCheckMove[y][x] = v;
		}
	}
	
	/**
	 * True when type z%10 fits with origin (x,y) inside the area and all its cells are empty (-1).
	 * For example, type 3 at y=3 with hFinal 5 fails because y+2 is outside. Using z%10 lets main
	 * codes 1000+z pass.
	 */
	public boolean IsSetDataOk(int x,int y,int z){
		return !(x<0||y<0||x>=wFinal||y>=hFinal||aaData[y][x]!=-1||
				(z%10==0&&(x>=wFinal-1||aaData[y][x+1]!=-1))||
				(z%10==2&&(x>=wFinal-1||aaData[y][x+1]!=-1||x>=wFinal-2||aaData[y][x+2]!=-1))||
				(z%10==1&&(y>=hFinal-1||aaData[y+1][x]!=-1))||
				(z%10==3&&(y>=hFinal-1||aaData[y+1][x]!=-1||y>=hFinal-2||aaData[y+2][x]!=-1)));
	}
	
	/**
	 * From any cell of a piece, the row markers (+10/+20 in the last two digits) and column
	 * markers (+100/+200 in the last three) lead back to the origin; for example, 1011 steps up
	 * one row to 1001. Every cell of the piece is then cleared. Empty or outside cells are
	 * ignored.
	 */
	public void DisData(int x,int y){
		if(x<0||y<0||x>=wFinal||y>=hFinal||aaData[y][x]<0){
			return;
		}
		if(aaData[y][x]%100>=20){
			y -= 2;
		}else if(aaData[y][x]%100>=10){
			y --;
		}
		if(aaData[y][x]%1000>=200){
			x -= 2;
		}else if(aaData[y][x]%1000>=100){
			x --;
		}
		int z = aaData[y][x]%10;
		aaData[y][x] = -1;
		if(z==1||z==3){
			aaData[y+1][x] = -1;
		}
		if(z==0||z==2){
			aaData[y][x+1] = -1;
		}
		if(z==3){
			aaData[y+2][x] = -1;
		}
		if(z==2){
			aaData[y][x+2] = -1;
		}
	}
	
	/**
	 * Writes the origin code and its markers without bounds or overlap checks, so callers either
	 * test IsSetDataOk first or refill a spot they just cleared; negative codes are ignored.
	 */
	public void SetData(int x,int y,int z){
		if(z<0){
			return;
		}
		aaData[y][x] = z;
		if(z%10==1||z%10==3){
			aaData[y+1][x] = z+10;
		}
		if(z%10==0||z%10==2){
			aaData[y][x+1] = z+100;
		}
		if(z%10==3){
			aaData[y+2][x] = z+20;
		}
		if(z%10==2){
			aaData[y][x+2] = z+200;
		}
	}
	
	/**
	 * Only origin cells get a bitmap (plain codes 0–3, main codes 1000–1003 through 4+z) and
	 * marker cells get none, so each piece is drawn once from its origin.
	 */
	public void UpdateData(){
		for(int j=0;j<MY;j++)
		for(int i=0;i<MX;i++){
			m_aaPicMain[j][i].m_alpha = 255;
			if(aaData[j][i]>=0&&aaData[j][i]<4){
				m_aaPicMain[j][i].m_bmpArea = abmpData[aaData[j][i]];
			}else if(aaData[j][i]>=1000&&aaData[j][i]%1000>=0&&aaData[j][i]%1000<4){
				m_aaPicMain[j][i].m_bmpArea = abmpData[4+aaData[j][i]%10];
			}else{
				m_aaPicMain[j][i].m_bmpArea = null;
			}
			if(aaData[j][i]>=1000&&aaData[j][i]%1000<10){
				amain[0] = i;
				amain[1] = j;
			}
		}
	}
	
	/**
	 * Undo history is a 100-slot ring: nowSave 130 writes slot 30 and sets minSave to 31, so only
	 * the last 100 states stay reachable.
	 */
	public void SaveData(){
		nowSave ++;
		minSave = Math.max(minSave, nowSave<100 ? 0 : nowSave-99);
		int n = nowSave % 100;
		for(int j=0;j<MY;j++)
		for(int i=0;i<MX;i++){
			aaaSave[n][j][i] = aaData[j][i];
		}
		// The undo button's flag becomes 2 exactly when no older state remains.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * Requests older than minSave are clamped, so with nowSave 0 and minSave 0, LoadData(-1)
	 * reloads slot 0.
	 */
	public void LoadData(int n){
		if(n<minSave){
			n=minSave;
		}
		nowSave = n;
		n %= 100;
		for(int j=0;j<MY;j++)
		for(int i=0;i<MX;i++){
			aaData[j][i] = aaaSave[n][j][i];
		}
		UpdateData();
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	
	/**
	 * Acts once per change of m_flagNext: it copies the new state to m_flagMain and restarts
	 * m_ctimeFlag with the duration Timer waits for.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain = m_flagNext;
			switch(m_flagMain){
			case 100:
				this.m_timeFlag = 10000000;
				break;
			case 200:
				this.m_timeFlag = 333;
				break;
			case 1:
				this.m_timeFlag = 100;
				break;
			case 1000:
				this.m_timeFlag = 100;
				if(true){
					int m_timeFlag = this.m_timeFlag;
					int end = 0;
					// Flood distances from the main piece to find the path to the exit
					aaCheckMove[amain[1]][amain[0]] = 2;
					// Uses the aaCheckMove left by OnMessage's win test, where reachable cells
					// hold 1. With the main origin seeded as 2, each sweep gives a cell still at 1
					// one more than its labelled neighbour, so labels grow with distance.
					boolean isFind = false;
					int cnt = 0;
					while(isFind==false&&cnt<100){
						cnt++;
						for(int j=0;j<MY;j++)
						for(int i=0;i<MX;i++){
							if(aaCheckMove[j][i]==1){
								if(i<MX-1&&aaCheckMove[j][i+1]>1&&(aaCheckMove[j][i]==1||aaCheckMove[j][i]>aaCheckMove[j][i+1]+1)){
									aaCheckMove[j][i] = aaCheckMove[j][i+1]+1;
								}
								if(j<MY-1&&aaCheckMove[j+1][i]>1&&(aaCheckMove[j][i]==1||aaCheckMove[j][i]>aaCheckMove[j+1][i]+1)){
									aaCheckMove[j][i] = aaCheckMove[j+1][i]+1;
								}
								if(i>0&&aaCheckMove[j][i-1]>1&&(aaCheckMove[j][i]==1||aaCheckMove[j][i]>aaCheckMove[j][i-1]+1)){
									aaCheckMove[j][i] = aaCheckMove[j][i-1]+1;
								}
								if(j>0&&aaCheckMove[j-1][i]>1&&(aaCheckMove[j][i]==1||aaCheckMove[j][i]>aaCheckMove[j-1][i]+1)){
									aaCheckMove[j][i] = aaCheckMove[j-1][i]+1;
								}
								
								// The search stops at the origin that places the main piece's
								// lower cell on the last row; for a vertical main piece one
								// further label goes on the cell below, so the path ends beside
								// the exit.
								if(((zmain==1||zmain==3)&&aaCheckMove[j][i]>1&&i==aend[0][0]&&j==aend[0][1]-2)||((zmain==0||zmain==2)&&aaCheckMove[j][i]>1&&i==aend[0][0]&&j==aend[0][1]-1)){
									end = aaCheckMove[j][i];
									isFind = true;
									if(zmain==1||zmain==3){
										end++;
										aaCheckMove[j+1][i] = end;
									}
									j=MY;
									break;
								}
							}
						}
					}
					// If no label is found within 100 sweeps, control moves to state 10000 without
					// any animation.
					if(end==0){
						m_flagNext = 10000;
						break;
					}else{
						// Walks back from (exit column, hFinal-1), each step to a neighbour
						// labelled one less, until the label reaches 1. For example, main at row 0
						// with hFinal 5 stores rows 4,3,2,1,0 and cntAuto 5. The main origin is
						// cleared so effSelect alone draws the piece.
						cntAuto = 0;
						int i = aend[0][0];
						int j = aend[0][1]-1;
						aaData[amain[1]][amain[0]] = -1;
						while(true){
							aAuto[cntAuto][0] = i;
							aAuto[cntAuto][1] = j;
							cntAuto++;
							end--;
							if(i>0&&aaCheckMove[j][i-1]==end){
								i--;
							}else if(i<MX-1&&aaCheckMove[j][i+1]==end){
								i++;
							}else if(j>0&&aaCheckMove[j-1][i]==end){
								j--;
							}else if(j<MY-1&&aaCheckMove[j+1][i]==end){
								j++;
							}
							if(end<=1){
								break;
							}
						}
						effSelect.m_ptPos.set(0,0);
						m_picSelect.m_bmpArea = abmpData[4+zmain%10];
					}
				}
				break;
			case 1100:
				this.m_timeFlag = 500;
				// Each entry animates one step from aAuto[cntAuto] to aAuto[cntAuto-1], moving
				// from the main piece toward the exit; at 0 the piece slides 40 pixels further
				// down through the gap.
				cntAuto--;
				if(cntAuto>0){
					effSelect.SetMove1(1, 0, m_timeFlag, m_picSelect.m_bmpArea,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x, m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y, 
							m_aaPicMain[aAuto[cntAuto-1][1]][aAuto[cntAuto-1][0]].m_ptPos.x, m_aaPicMain[aAuto[cntAuto-1][1]][aAuto[cntAuto-1][0]].m_ptPos.y);
				}else{
					effSelect.SetMove1(1, 0, m_timeFlag, m_picSelect.m_bmpArea,
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x, m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y, 
							m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.x, m_aaPicMain[aAuto[cntAuto][1]][aAuto[cntAuto][0]].m_ptPos.y+40);
				}
				break;
			case 10000:
				this.m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				break;
			case 20000:
				this.m_timeFlag = 100;
				CGameMain.m_flagNext = 19999;
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	/**
	 * Acts only when no state change is pending and m_ctimeFlag.Get() equals the duration that
	 * UpdateFlag set.
	 */
	public void Timer(){
		if(m_flagMain!=m_flagNext){
			return;
		}
		int timeNow = m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag){
			return;
		}
		switch(m_flagMain){
		case 200:
			m_flagNext = 100;
			break;
		case 1:
			m_flagNext = 100;
			break;
		case 1000:
			UpdateData();
			m_flagNext = 1100;
			break;
		case 1100:
			if(cntAuto==0){
				m_flagNext = 10000;
			}else{
				// Setting m_flagMain to 1099 while m_flagNext stays 1100 makes UpdateFlag re-enter
				// case 1100 for the next step.
				m_flagMain = 1099;
			}
			break;
		}
	}
	
	/**
	 * Timer runs before UpdateFlag, so a state that Timer requests takes effect in the same frame.
	 */
	@Override
	public void OnPaint(Point pt){
		Timer();
		UpdateFlag();
		if(anSelect[0]>=0){
			if(m_picSelect.m_isShow==false){
				m_picSelect.m_isShow = true;
				if(anSelect[4]>=1000){
					m_picSelect.m_bmpArea = abmpData[4+anSelect[4]%10];
				}else{
					m_picSelect.m_bmpArea = abmpData[anSelect[4]%10];
				}
			}
			// The held picture follows the pointer only along the piece's axis (x for even codes,
			// y for odd codes), offset by the grab point in ptSpace.
			if(anSelect[4]%2==0){
				m_picSelect.m_ptPos.set(CGV.msgPt.x-ptSpace.x,
						m_aaPicMain[anSelect[3]][anSelect[2]].m_ptPos.y);
			}else{
				m_picSelect.m_ptPos.set(m_aaPicMain[anSelect[3]][anSelect[2]].m_ptPos.x,
						CGV.msgPt.y-ptSpace.y);
			}
		}else{
			if(m_picSelect.m_isShow==true){
				m_picSelect.m_isShow = false;
			}
		}
		super.OnPaint(pt);
	}
	
	/**
	 * adown is the clicked cell, ptDown the pointer's offset within it, and ptSpace the pointer's
	 * offset from the piece's origin cell.
	 */
	int[] adown = new int[2];
	Point ptDown = new Point();
	Point ptSpace = new Point();
	
	/**
	 * Message 2 with nothing held picks up a piece, message 1 while holding drags it, and -1 drops
	 * it; the undo and restart buttons work in any positive state and force state 100.
	 */
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2){
		if(m_flagMain<=0){
			return;
		}
		super.OnMessage(pt, message, p1, p2);
		// Undo loads the previous slot, which replaces a lifted piece's board too, so the held
		// piece is dropped without being placed.
		if(CGV.IsMouseDown(btnPre)){
			LoadData(nowSave-1);
			effSelect.SetFlash(1, 0, 800000000,abmpData[10], 4*100000, -20,-20,-20,-20, 255,128,0,0, 1,1,1,1);
			effSelect.m_isShow = false;
			anSelect[0] = -1;
			m_flagNext = 100;
			m_flagMain = 100;
			CGameMain.SetFlag100();
		}else if(CGV.IsMouseDown(btnRe)){
			// Restart copies aaData0 back and starts the history again with it in slot 0.
			for(int j=0;j<MY;j++)
			for(int i=0;i<MX;i++){
				aaData[j][i] = aaData0[j][i];
			}
			UpdateData();
			effSelect.SetFlash(1, 0, 800000000,abmpData[10], 4*100000, -20,-20,-20,-20, 255,128,0,0, 1,1,1,1);
			effSelect.m_isShow = false;
			nowSave = -1;
			minSave = -1;
			SaveData();
			anSelect[0] = -1;
			m_flagNext = 100;
			m_flagMain = 100;
			CGameMain.SetFlag100();
		}else if(m_flagMain==100){
			int x=-1;
			int y=-1;
			if(message==2&&anSelect[0]<0){
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					if(aaData[j][i]>=0&&CGV.IsInRect2(pt.x, pt.y, m_aaPicMain[j][i].m_ptPos.x, m_aaPicMain[j][i].m_ptPos.y, 80, 80)){
						adown[0] = i;
						adown[1] = j;
						x = i;
						y = j;
						ptDown.set(CGV.msgPt.x-m_aaPicMain[y][x].m_ptPos.x, 
								CGV.msgPt.y-m_aaPicMain[y][x].m_ptPos.y);

						// Move from a continuation cell back to the piece's origin cell
						if(aaData[j][i]%1000>=10){
							if(aaData[j][i]%100>=20){
								y -= 2;
							}else if(aaData[j][i]%100>=10){
								y --;
							}
							if(aaData[j][i]%1000>=200){
								x -= 2;
							}else if(aaData[j][i]%1000>=100){
								x --;
							}
						}
						
						j=MY;
						break;
					}
				}
			}else if(message==1&&anSelect[0]>=0){
				
				// ptCheck is where the clicked cell would sit, locked to the piece's axis; its
				// center (+40) selects the empty cell beneath it.
				Point ptCheck = new Point();
				if(anSelect[4]%2==0){
					ptCheck.set(CGV.msgPt.x-ptDown.x,
							m_aaPicMain[anSelect[3]][anSelect[2]].m_ptPos.y);
				}else{
					ptCheck.set(m_aaPicMain[anSelect[3]][anSelect[2]].m_ptPos.x,
							CGV.msgPt.y-ptDown.y);
				}
				
				for(int j=0;j<MY;j++)
				for(int i=0;i<MX;i++){
					if(aaData[j][i]==-1&&CGV.IsInRect2(ptCheck.x+40, ptCheck.y+40, m_aaPicMain[j][i].m_ptPos.x, m_aaPicMain[j][i].m_ptPos.y, 80, 80)){
						// Subtracting the clicked cell's offset from the origin turns the hit cell
						// into a candidate origin; a negative row is rejected.
						x = i-(adown[0]-anSelect[2]);
						y = j-(adown[1]-anSelect[3]);
						if(y<0){
							x = -1;
						}
						j=MY;
						break;
					}
				}
			}
			if(x>=0){
				// Picking up lifts the piece out of aaData so it cannot block its own moves, and
				// keeps its code in anSelect[4] for placing it back.
				if(message==2){
					anSelect[0] = x;
					anSelect[1] = y;
					anSelect[2] = x;
					anSelect[3] = y;
					anSelect[4] = aaData[y][x];
					effSelect._aBmp[0] = abmpData[aaData[y][x]%10+8];
					effSelect.m_ptPos.set(m_aaPicMain[y][x].m_ptPos.x, m_aaPicMain[y][x].m_ptPos.y);
					effSelect.m_isShow = true;
					DisData(x,y);
					UpdateData();
					
					ptSpace.set(CGV.msgPt.x-m_aaPicMain[y][x].m_ptPos.x, 
							CGV.msgPt.y-m_aaPicMain[y][x].m_ptPos.y);

				}else if(message==1&&IsCanMove(anSelect[2],anSelect[3],x,y,anSelect[4])){
					// Reachability is tested from the pick-up origin, so any slot along the axis
					// that can be reached through free cells is accepted.
					anSelect[0] = x;
					anSelect[1] = y;
					effSelect.m_ptPos.set(m_aaPicMain[y][x].m_ptPos.x, m_aaPicMain[y][x].m_ptPos.y);
				}
			}
			// The piece lands at the last accepted origin. Only a real move saves a state and
			// tests for a win, with the main piece briefly lifted so it does not block itself; the
			// target is row hFinal-2 for a vertical main piece and hFinal-1 for a horizontal one.
			// This IsCanMove leaves aaCheckMove filled for case 1000.
			if(message==-1&&anSelect[0]>=0){
				SetData(anSelect[0], anSelect[1], anSelect[4]);
				UpdateData();
				effSelect.m_isShow = false;
				if(anSelect[2]!=anSelect[0]||anSelect[1]!=anSelect[3]){
					SaveData();
					DisData(amain[0],amain[1]);
					if(((zmain==1||zmain==3)&&IsCanMove(amain[0], amain[1], aend[0][0], aend[0][1]-2, zmain))||((zmain==0||zmain==2)&&IsCanMove(amain[0], amain[1], aend[0][0], aend[0][1]-1, zmain))){
						m_flagNext = 1000;
					}
					SetData(amain[0],amain[1],1000+zmain);
					
				}
				anSelect[0] = -1;
			}
		}
	}
	
	/**
	 * Floods along z's axis from (x,y): empty cells start at 0 and others at -1. A 0 cell next to
	 * a 1 along the axis becomes 1 if the piece fits there and -1 otherwise, which blocks further
	 * spread, and sweeps repeat until nothing changes. For example, a vertical length-2 piece at
	 * row 0 of an empty 5-high column reaches rows 1–3 but not row 4.
	 */
	public boolean IsCanMove(int x,int y,int x2,int y2,int z){
		int j,i;
		for(j=0;j<MY;j++)
		for(i=0;i<MX;i++){
			aaCheckMove[j][i] = aaData[j][i]==-1 ? 0 : -1;
		}
		aaCheckMove[y][x] = 1;
		boolean isFind = true;
		while(isFind){
			isFind = false;
			for(j=0;j<MY;j++)
			for(i=0;i<MX;i++){
				if(aaCheckMove[j][i]==0){
					if(z%2==0){
						if((i<wFinal-1&&aaCheckMove[j][i+1]==1)||(i>0&&aaCheckMove[j][i-1]==1)){
							if(IsSetDataOk(i,j,z)){
								aaCheckMove[j][i] = 1;
								isFind = true;
							}else{
								aaCheckMove[j][i] = -1;
							}
						}
						
					}else{
						if((j<hFinal-1&&aaCheckMove[j+1][i]==1)||(j>0&&aaCheckMove[j-1][i]==1)){
							if(IsSetDataOk(i,j,z)){
								aaCheckMove[j][i] = 1;
								isFind = true;
							}else{
								aaCheckMove[j][i] = -1;
							}
						}
					}
				}
			}
		}
		if(aaCheckMove[y2][x2]==1){
			return true;
		}else{
			return false;
		}
	}
	
}
