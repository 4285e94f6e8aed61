/*
 * Generates and runs a light-routing puzzle on an 8-column, 9-row board, with a tray row of pieces
 * below it. SetData seeds a generator from the mode and level and puts coloured light sources on
 * the board edges. It then scatters the tray pieces and traces the beams with CUiShowLine, keeping
 * a layout only when enough coloured targets are lit and every piece is needed; the pieces are
 * then taken back off. The player drags pieces between tray and board, each move swaps two cells
 * of aaaData, and UpdateData retraces the beams, dims unmet targets and flags a win once all are
 * met. aaaData is the live board, aaaData0 the starting layout used by restart and help, and
 * aaaDataSave the player's board while help is shown.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Arrays;

public class CGameMain024 extends CGameMainBase {
	/**
	 * The board is MX columns by MY-1 rows; row MY-1 is the tray of pieces still to place, so
	 * board-only scans stop before it.
	 */
	int MX=8, MY=10;
	/**
	 * Number of light sources; light i has colour i%3, and ML must stay a multiple of 3 because
	 * the CUiShowLine constructor writes three colours per loop step.
	 */
	int ML=12;

	CGameHelp btnHelp = new CGameHelp();
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0,R.drawable.btn_re1,R.drawable.btn_re2,false,false);

	CGameRand m_cData = new CGameRand();
	CUiShowLine uiShowLine = new CUiShowLine();
	
	/**
	 * Per-cell sprites: m_aaPicBack is the cell background, m_aaPicIcon the piece or source drawn
	 * on it, and m_aaPicEnd a child of the background that shows a target; the tray row has no
	 * m_aaPicEnd entry.
	 */
	CUiPic[][] m_aaPicBack = new CUiPic[MY][MX];
	CUiPic[][] m_aaPicIcon = new CUiPic[MY][MX];
	CUiPic[][] m_aaPicEnd = new CUiPic[MY][MX];
	
	/**
	 * Indices 0-2 are piece kinds 1-3 (kind minus 1), index 3 is the light-source image, and 4-10
	 * are targets 110-116 (type minus 106).
	 */
	Bitmap[] m_aBmpData = new Bitmap[11];
	/**
	 * Effect 0 marks the picked-up cell and effect 1 the cell under the pointer while dragging.
	 */
	CUiEffect[] aEffSelect = new CUiEffect[2];
	/**
	 * Black strip across the game width, added at y=610 behind the tray.
	 */
	Bitmap bmpBackDown = ImageHW.CreateBmp(CGV.wGame, 200);
	CUiPic picBackDown = new CUiPic(-1);
	
	// Board cells: [0] = piece type (0 empty, 1-2 movable pieces, 4+ light sources, 110-116 targets), [1] = direction 0..7
	int[][][] aaaData = new int[MY][MX][2];
	/**
	 * Start layout of the level (sources, targets and full tray, no pieces on the board) that
	 * restart and help copy back; during generation it holds the sources-only board so each of the
	 * ten tries starts from the same sources.
	 */
	int[][][] aaaData0 = new int[MY][MX][2];
	/**
	 * Player's board kept while help replaces aaaData, copied back when help is switched off.
	 */
	int[][][] aaaDataSave = new int[MY][MX][2];
	/**
	 * Drag state: [0],[1] are x,y of the picked cell and [2],[3] x,y of the cell under the
	 * pointer; all are -1 when nothing is held.
	 */
	int[] anSelect = new int[4];
	/**
	 * Cell of each light source; x = -1 marks a light the generator removed, which tracing and
	 * drawing skip.
	 */
	int[][] aaLight = new int[ML][2];
	/**
	 * Copy of aaLight taken after the sources are placed, restored at the start of each retry.
	 */
	int[][] aaLight0 = new int[ML][2];
	/**
	 * Solution cell of tray piece i, filled during generation; help uses it to put the first
	 * pieces in place. Its 7 entries match the cap on maxSelect.
	 */
	int[][] aaHelp = new int[7][2];
	/**
	 * Target list: x, y and a colour code 10-16 that becomes board type 110-116; 20 entries at
	 * most.
	 */
	int[][] aaEnd = new int[20][3];
	/**
	 * cntEnd is the number of targets to light and maxSelect the number of tray pieces in use.
	 */
	int cntEnd = 0, maxSelect = 0;

	int m_timePlayPre = -1;
	/**
	 * Times the reshuffling of pieces while help level 0 is shown.
	 */
	CTimeHW ctimeHelp0 = new CTimeHW();

	boolean m_isShowHelp = false;
	int cntShowHelp = 0;
	/**
	 * Pointer position at the start of a drag; OnPaint shifts the held icon by the distance moved
	 * since.
	 */
	Point ptDn = new Point();
	

	/**
	 * Creates every sprite once, with 60-pixel cells starting at y=70; tray cells get their real
	 * positions in SetData because their count depends on the mode.
	 */
	public CGameMain024() {
		m_picBack.SetBmp(R.drawable.back_load);


		m_aBmpData[0] = ImageHW.GetBmp(R.drawable.item_24_00);
		m_aBmpData[1] = ImageHW.GetBmp(R.drawable.item_24_01);
		m_aBmpData[2] = ImageHW.GetBmp(R.drawable.item_24_02);
		m_aBmpData[3] = ImageHW.GetBmp(R.drawable.item_24_06);
		m_aBmpData[4] = ImageHW.GetBmp(R.drawable.item_24_10);
		m_aBmpData[5] = ImageHW.GetBmp(R.drawable.item_24_11);
		m_aBmpData[6] = ImageHW.GetBmp(R.drawable.item_24_12);
		m_aBmpData[7] = ImageHW.GetBmp(R.drawable.item_24_13);
		m_aBmpData[8] = ImageHW.GetBmp(R.drawable.item_24_14);
		m_aBmpData[9] = ImageHW.GetBmp(R.drawable.item_24_15);
		m_aBmpData[10] = ImageHW.GetBmp(R.drawable.item_24_16);

		int i, j;
		for(j=0; j<MY-1; j++){
			for(i=0; i<MX; i++){
				m_aaPicBack[j][i] = new CUiPic(R.drawable.hole);
				Add(m_aaPicBack[j][i], 0 + i*60, 70 + j*60);

				m_aaPicEnd[j][i] = new CUiPic(R.drawable.hole);
				m_aaPicBack[j][i].Add(m_aaPicEnd[j][i], 0, 0);
			}
		}
		
		Add(uiShowLine, 0, m_aaPicBack[0][0].m_ptPos.y);
		
		ImageHW.FillBmp(bmpBackDown, Color.BLACK);
		picBackDown.m_bmpArea = bmpBackDown;
		Add(picBackDown, 0, 610);
		
		// Bottom row holds the pieces the player has to place
		for(i=0; i<MX; i++){
			// j equals MY-1 after the loop above, so this creates the tray row's backgrounds.
			m_aaPicBack[j][i] = new CUiPic(R.drawable.hole);
			Add(m_aaPicBack[j][i], 0 + i*60, 70 + j*60);
		}
		for(j=0; j<MY; j++){
			for(i=0; i<MX; i++){
				m_aaPicIcon[j][i] = new CUiPic(R.drawable.square_12b);
				Add(m_aaPicIcon[j][i], 0 + i*60, 70 + j*60);
			}
		}
		
		for(i=0; i<2; i++) {
			aEffSelect[i] = new CUiEffect();
			Add(aEffSelect[i], 0, 0);
			aEffSelect[i].SetFlash(1, 0, 800000000, ImageHW.GetBmp((i==0)?R.drawable.square_60_select:R.drawable.square_60_select2), 400000, -5,-5,-5,-5,255,128,0,0, 1f,1f,1f,1f);
		}
		
		Add(m_cTitle, 89, 5);
		
		Add(btnRe, 392, 5);
		Add(btnHelp, 2, 5);
	}
	/**
	 * Steps through m_flagDataRun: at 0 it runs the base setup, sets 1 and returns false; at 1-100
	 * it generates the level, sets 200 and returns false; above 100 it resets help and selection,
	 * sets 0 and returns true. The caller must keep calling until it gets true.
	 */
	@Override
	public boolean SetData() {
		if( m_flagDataRun != 0 ) {
			if( m_flagDataRun > 100 ) {
				btnHelp.SetStart();
				aEffSelect[0].m_isShow = false;
				aEffSelect[1].m_isShow = false;
				Arrays.fill(anSelect, -1);
				m_flagDataRun = 0;
				return true;
			}
			
			m_flagDataRun = 200;
			
			int i, j, t, n;
			int x, y;
			int[] anEndFlag = new int[3];
			int[] anEndc = new int[3];
			int[] alineEnd = new int[20];
			int[] alineEndCross = new int[20];
			int maxSelect0;
			int cntMainTry = 0;
			int cntTry;
			
			int[] lineCountSave = new int[20];

			// Puzzle number within the mode; mode and level together give the seed for m_cData,
			// e.g. mode 2, level 5 gives 20005.
			int lv=CGV.levelSelect/CGameMain.m_cntGame;

			m_cData.SetRandSeed(CGV.modeSelect*10000+lv);


			// Mode 0 uses 4 pieces; mode 3 and above use 7.
			maxSelect = CGV.modeSelect + 4;
			if( maxSelect>7 )
				maxSelect = 7;
			maxSelect0 = maxSelect;
			for(i=0; i<maxSelect; i++){
				// Centres the used tray slots 66 px apart: with 5 pieces the first sits at
				// (7-5)*66/2+12 = 78 and the last at 78+4*66 = 342.
				SetChildPos(m_aaPicBack[MY-1][i], (7-maxSelect)*66/2+12+i*66, 630);
				SetChildPos(m_aaPicIcon[MY-1][i], (7-maxSelect)*66/2+12+i*66, 630);
				m_aaPicIcon[MY-1][i].m_isShow = true;
			}
			// Unused tray slots get -1 so UpdateData hides them and the drag hit test skips them.
			for(; i<MX; i++){
				aaaData[MY-1][i][0] = -1;
				m_aaPicBack[MY-1][i].m_isShow = false;
				m_aaPicIcon[MY-1][i].m_isShow = false;
			}
			
			// Each pass places a new set of sources; the loop repeats while the inner loop used
			// all ten tries without a valid layout.
			do{
				// After many failed attempts, try with one piece less
				if(cntMainTry==500){
					maxSelect = maxSelect0 - 1;
					for(i=0; i<maxSelect; i++){
						SetChildPos(m_aaPicBack[MY-1][i], (7-maxSelect)*66/2+12+i*66, 630);
						SetChildPos(m_aaPicIcon[MY-1][i], (7-maxSelect)*66/2+12+i*66, 630);
					}
					for(; i<MX; i++){
						aaaData[MY-1][i][0] = -1;
						m_aaPicBack[MY-1][i].m_isShow = false;
						m_aaPicIcon[MY-1][i].m_isShow = false;
					}
				}
				cntMainTry++;

				// Only types are cleared; directions are read only where a cell holds a piece or a
				// source, and each of those is written with a fresh direction.
				for(y=0; y<MY-1; y++)
					for(x=0; x<MX; x++)
						aaaData[y][x][0] = 0;
				
				// Place light sources on the board edges, pointing inwards
				for(i=0; i<ML; i++){
					// Side 0 is the top row, 1 the left column, 2 the bottom board row, 3 the
					// right column; each direction drawn points into the board, e.g. a top-row
					// source left of centre faces 4 (down) or 5 (down-right). An occupied cell
					// redraws the same i.
					n = m_cData.Rand(4);
					switch(n){
					case 0:
						y=0;
						x = m_cData.Rand(MX);
						if( aaaData[y][x][0]>0 ){
							i--;
							continue;
						}
						// Source types run from 4 to 15, below the 100 threshold at which beams
						// pass through, so a beam hitting a source stops there.
						aaaData[y][x][0] = i+4;
						if( x<MX/2 )
							aaaData[y][x][1] = m_cData.Rand(2)+4;
						else
							aaaData[y][x][1] = m_cData.Rand(2)+3;
						aaLight[i][0] = x;
						aaLight[i][1] = y=0;
						break;
					case 1:
						y = m_cData.Rand(MY-1);
						x = 0;
						if( aaaData[y][x][0]>0 ){
							i--;
							continue;
						}
						aaaData[y][x][0] = i+4;
						if( y<MY/2 )
							aaaData[y][x][1] = m_cData.Rand(2)+5;
						else
							aaaData[y][x][1] = m_cData.Rand(2)+6;						
						aaLight[i][0] = x;
						aaLight[i][1] = y;
						break;
					case 2:
						y=MY-2;
						x = m_cData.Rand(MX);
						if( aaaData[y][x][0]>0 ){
							i--;
							continue;
						}
						aaaData[y][x][0] = i+4;
						if( x<MX/2 )
							aaaData[y][x][1] = m_cData.Rand(2)*7+0;
						else
							aaaData[y][x][1] = m_cData.Rand(2)+0;
						aaLight[i][0] = x;
						aaLight[i][1] = y;
						break;
					case 3:
						y = m_cData.Rand(MY-1);
						x = MX-1;
						if( aaaData[y][x][0]>0 ){
							i--;
							continue;
						}
						aaaData[y][x][0] = i+4;
						if( y<MY/2 )
							aaaData[y][x][1] = m_cData.Rand(2)+2;
						else
							aaaData[y][x][1] = m_cData.Rand(2)+1;
						aaLight[i][0] = x;
						aaLight[i][1] = y;
						break;
					}
				}
				
				// Sources-only snapshot; retries restore from it, so all ten tries share these
				// sources.
				for(y=0; y<MY; y++){
					for(x=0; x<MX; x++){
						aaaData0[y][x][0] = aaaData[y][x][0];
						aaaData0[y][x][1] = aaaData[y][x][1];
					}
				}
				for(i=0; i<ML; i++){
					aaLight0[i][0] = aaLight[i][0];
					aaLight0[i][1] = aaLight[i][1];
				}
				
				cntTry = 0;
				end_gen:
				while(cntTry<10){
					// A retry starts from the snapshot, discarding the previous try's pieces,
					// targets and removed sources.
					if( cntTry>0 ){
						for(y=0; y<MY; y++){
							for(x=0; x<MX; x++){
								aaaData[y][x][0] = aaaData0[y][x][0];
								aaaData[y][x][1] = aaaData0[y][x][1];
							}
						}
						for(i=0; i<ML; i++){
							aaLight[i][0] = aaLight0[i][0];
							aaLight[i][1] = aaLight0[i][1];
						}
					}

					cntTry++;
					
					// Place the player's pieces so that each one changes some light path
					for(i=0; i<ML; i++){
						lineCountSave[i] = 0;
					}
					for(i=0; i<maxSelect; i++){
						// Any board cell from 0 to 71; an occupied cell redraws the same i.
						n = m_cData.Rand((MY-1)*MX);
						x = n%MX;
						y = n/MX;
						if( aaaData[y][x][0]!=0 ){
							i--;
							continue;
						}
						aaHelp[i][0] = x; 
						aaHelp[i][1] = y;

						// Kind 1 or 2; the same kind and direction go into tray slot i and onto
						// the board, so the tray holds the solution pieces.
						n = m_cData.Rand(2)+1;
						aaaData[MY-1][i][0] = n;
						// With chance 7 in 8 the direction depends on where the piece lies: near
						// an edge only a window of 3 or 5 directions is drawn, e.g. x<=1 and y<=2
						// gives 4, 5 or 6; otherwise any of 8.
						if( m_cData.Rand(8)>0 ){
							if( x<=1 ){
								if( y<=2 ) aaaData[MY-1][i][1] = (m_cData.Rand(3)+4)%8;
								else if( y>=MY-1-2 ) aaaData[MY-1][i][1] = (m_cData.Rand(3)+6)%8;
								else aaaData[MY-1][i][1] = (m_cData.Rand(5)+4)%8;
							}else if( x>=MX-1-1 ){
								if( y<=2 ) aaaData[MY-1][i][1] = (m_cData.Rand(3)+2)%8;
								else if( y>=MY-1-2 ) aaaData[MY-1][i][1] = (m_cData.Rand(3)+0)%8;
								else aaaData[MY-1][i][1] = (m_cData.Rand(5)+0)%8;
							}else {
								if( y<=2 ) aaaData[MY-1][i][1] = (m_cData.Rand(5)+2)%8;
								else if( y>=MY-1-2 ) aaaData[MY-1][i][1] = (m_cData.Rand(5)+6)%8;
								else aaaData[MY-1][i][1] = m_cData.Rand(8);
							}
						}else  aaaData[MY-1][i][1] = m_cData.Rand(8);
						aaaData[y][x][0] = aaaData[MY-1][i][0];
						aaaData[y][x][1] = aaaData[MY-1][i][1];
						// acntLine is 4 times (deflections+1), so a piece is kept only if it
						// changes some light's deflection count; cutting a beam short counts only
						// when that beam loses a later deflection.
						uiShowLine.CheckLineSimple();
						for(j=0; j<ML; j++){
							if( lineCountSave[j]!=uiShowLine.acntLine[j] )
								break;
						}
						// j<ML means some count changed: keep the piece and record the new counts;
						// otherwise the piece is removed and slot i is drawn again.
						if( j<ML ){
							for(j=0; j<ML; j++)
								lineCountSave[j] = uiShowLine.acntLine[j];
						}else{
							aaaData[y][x][0] = 0;
							aaaData[y][x][1] = 0;
							i--; 
						}
					}
					// Full trace giving path lengths, colours and crossings for the checks below.
					uiShowLine.CheckLine();

					// Drop lights whose path is too short
					n = 0;
					for(i=0; i<ML; i++){
						// A light survives only if it is deflected at least once (acntLine above
						// 4) and steps at least 6 cells; a dropped light's source cell is emptied
						// and its x set to -1.
						if(uiShowLine.acntLine[i]>4 && uiShowLine.alenLine[i]>=6){
							n++;
						}else{
							aaaData[aaLight[i][1]][aaLight[i][0]][0] = 0;
							aaLight[i][0] = -1;
						}
					}
					// Fewer than three surviving lights: start another try.
					if( n<3 )
						continue;
					// Retraced because the removed sources no longer block other beams.
					uiShowLine.CheckLine();
					// Rejects the layout if any surviving beam ends head-on against a source
					// facing it.
					for(i=0; i<ML && !(aaLight[i][0]>=0 && uiShowLine.aaaIsFinalToColor[i]); i++){		
					}
					if( i<ML )
						continue;

					// Each placed piece must turn at least one beam, since aaIsColorC is raised at
					// a piece cell only when the beam continues past it.
					n = 0;
					for(i=0; i<maxSelect; i++){
						if(uiShowLine.aaIsColorC[aaHelp[i][1]][aaHelp[i][0]]>0)
							n++;
					}
					if(n<maxSelect){
						continue;
					}
					
					// Pick target cells where lights of different colours cross
					do{
						// Runs once: it breaks with enough crossing targets or restarts the try
						// through end_gen.
						cntEnd = 0;
						for(j=0; j<MY-1; j++){
							for(i=0; i<MX; i++){
								if( aaaData[j][i][0]==0 ){
									// Only empty cells lit by two or three colours are candidates
									// here.
									if( uiShowLine.aaIsColorC[j][i]<=1 )
										continue;
									// Per colour: -1 not reached, 0 reached by a beam of that
									// colour before any deflection, 1 reached only after a
									// deflection; a 0 is never replaced, so a direct beam
									// outweighs a deflected one.
									anEndFlag[0] = -1;
									anEndFlag[1] = -1;
									anEndFlag[2] = -1;
									for(t=0; t<ML; t++){
										if( aaLight[t][0]<0 || anEndFlag[0]<-1 || anEndFlag[1]<-1 || anEndFlag[2]<-1 )
											continue;
										if( uiShowLine.aaaColorCross[j][i][t]==0 ){ 
											if( -1<=anEndFlag[t%3] )
												anEndFlag[t%3] = 0;
										}else if( uiShowLine.aaaColorCross[j][i][t]>0 ){
											if( -1==anEndFlag[t%3] )
												anEndFlag[t%3] = 1;
										}
									}
									// anEndc[0] counts absent colours, [1] colours arriving
									// directly, [2] colours arriving only through pieces.
									anEndc[0] = 0;
									anEndc[1] = 0;
									anEndc[2] = 0;
									for(t=0; t<3; t++)
										anEndc[anEndFlag[t]<=-1?0:anEndFlag[t]+1]++;


									// Accepts a cell with at most one colour missing, at least one
									// that needs the pieces and at most one that arrives without
									// them; e.g. red direct, green via pieces, blue absent gives
									// counts 1,1,1 and code 13.
									if(anEndc[0]<2 && anEndc[2]!=0 && anEndc[1]<2){
										aaEnd[cntEnd][0] = i;
										aaEnd[cntEnd][1] = j;
										// Code 10-12 is single red, green or blue, 13 red+green,
										// 14 green+blue, 15 red+blue, 16 all three; the final else
										// cancels the increment below.
										if( (anEndFlag[0]>=0 && anEndFlag[1]<0 && anEndFlag[2]<0) ){
											aaEnd[cntEnd][2] = 10;
										}else if( (anEndFlag[0]<0 && anEndFlag[1]>=0 && anEndFlag[2]<0) ){
											aaEnd[cntEnd][2] = 11;
										}else if( (anEndFlag[0]<0 && anEndFlag[1]<0 && anEndFlag[2]>=0) ){
											aaEnd[cntEnd][2] = 12;
										}else if( (anEndFlag[0]>=0 && anEndFlag[1]>=0 && anEndFlag[2]<0) ){
											aaEnd[cntEnd][2] = 13;
										}else if( (anEndFlag[0]<0 && anEndFlag[1]>=0 && anEndFlag[2]>=0) ){
											aaEnd[cntEnd][2] = 14;
										}else if( (anEndFlag[0]>=0 && anEndFlag[1]<0 && anEndFlag[2]>=0) ){
											aaEnd[cntEnd][2] = 15;
										}else if( (anEndFlag[0]>=0 && anEndFlag[1]>=0 && anEndFlag[2]>=0) ){
											aaEnd[cntEnd][2] = 16;
										}else
											cntEnd--;
										
										cntEnd++;
										// Reaching 20 candidates ends the scan and zeroes the
										// count, which fails the test below and restarts the try.
										if(cntEnd>=20){
											j=MY;
											cntEnd=0;
											break;
										}
									}
								}
							}
						}
						// Needs at least maxSelect/2 crossing targets, e.g. 2 with 5 pieces.
						if( cntEnd>=maxSelect/2 )
							break;
						else
							continue end_gen;
					}while(true);
					
					// Add single-colour targets if there are too few
					if( cntEnd<maxSelect ){
						// Tries up to 60 random interior cells (rows 1-7, columns 1-6) as
						// single-colour targets.
						n = 0;
						while(n<60){
							n++;
							y = m_cData.Rand(MY-3)+1;
							x = m_cData.Rand(MX-2)+1;
							for(t=0; t<cntEnd; t++){
								if( aaEnd[t][0]==x && aaEnd[t][1]==y )
									break;
							}
							if(t>=cntEnd){
								// The cell must be empty and lit by exactly one colour.
								if(aaaData[y][x][0]!=0 || uiShowLine.aaIsColorC[y][x]!=1)
									continue;
								anEndFlag[0] = -1;
								anEndFlag[1] = -1;
								anEndFlag[2] = -1;
								for(t=0; t<ML; t++){
									if( aaLight[t][0]<0 || anEndFlag[0]<-1 || anEndFlag[1]<-1 || anEndFlag[2]<-1 )
										continue;
									if( uiShowLine.aaaColorCross[y][x][t]==0 ){ 
										if( -1<=anEndFlag[t%3] )
											anEndFlag[t%3] = 0;
									}else if( uiShowLine.aaaColorCross[y][x][t]>0 ){
										if( -1==anEndFlag[t%3] )
											anEndFlag[t%3] = 1;
									}
								}
								anEndc[0] = 0;
								anEndc[1] = 0;
								anEndc[2] = 0;
								for(t=0; t<3; t++)
									anEndc[anEndFlag[t]<=-1?0:anEndFlag[t]+1]++;

								// Accepts only a colour that arrives solely after a deflection, so
								// the target cannot be met without pieces.
								if( anEndc[0]!=2 || anEndc[1]!=0 || anEndc[2]!=1 )
									continue;

								aaEnd[cntEnd][0] = x;
								aaEnd[cntEnd][1] = y;
								if( (anEndFlag[0]>=0 && anEndFlag[1]<0 && anEndFlag[2]<0) ){
									aaEnd[cntEnd][2] = 10;
								}else if( (anEndFlag[0]<0 && anEndFlag[1]>=0 && anEndFlag[2]<0) ){
									aaEnd[cntEnd][2] = 11;
								}else if( (anEndFlag[0]<0 && anEndFlag[1]<0 && anEndFlag[2]>=0) ){
									aaEnd[cntEnd][2] = 12;
								}else if( (anEndFlag[0]>=0 && anEndFlag[1]>=0 && anEndFlag[2]<0) ){
									aaEnd[cntEnd][2] = 13;
								}else if( (anEndFlag[0]<0 && anEndFlag[1]>=0 && anEndFlag[2]>=0) ){
									aaEnd[cntEnd][2] = 14;
								}else if( (anEndFlag[0]>=0 && anEndFlag[1]<0 && anEndFlag[2]>=0) ){
									aaEnd[cntEnd][2] = 15;
								}else if( (anEndFlag[0]>=0 && anEndFlag[1]>=0 && anEndFlag[2]>=0) ){
									aaEnd[cntEnd][2] = 16;
								}else
									cntEnd--;
								
								cntEnd++;
								if(cntEnd>=20){
									y=MY;
									cntEnd=0;
									break;
								}

								// Stops at one and a half times the piece count, e.g. 7 targets
								// for 5 pieces.
								if(cntEnd>=maxSelect*3/2){
									break;
								}
							}
						}
					}
					
					// Still fewer targets than pieces: start another try.
					if(cntEnd<maxSelect){
						continue end_gen;
					}

					// Per light, alineEnd counts targets it reaches after at least one deflection,
					// and alineEndCross sums the deflection counts at those targets.
					Arrays.fill(alineEnd, 0);
					Arrays.fill(alineEndCross, 0);
					for(i=0; i<cntEnd; i++){
						for(j=0; j<ML; j++){
							if( uiShowLine.aaaColorCross[aaEnd[i][1]][aaEnd[i][0]][j] >= 1 ){
								alineEndCross[j] += uiShowLine.aaaColorCross[aaEnd[i][1]][aaEnd[i][0]][j];
								alineEnd[j]++;
							}
						}
					}
					

					// Rejects if a surviving light reaches no target after a deflection, or
					// reaches only one and that after two or more deflections.
					for(j=0; j<ML; j++){
						if( aaLight[j][0]<0 )
							continue;
						if( alineEnd[j]==0 )
							break;
						if( alineEnd[j]==1 && alineEndCross[j]>=2 )
							break;
					}
					if(j<ML)
						continue;
					
 
					// Targets become types 110-116, which beams pass through.
					for(i=0; i<cntEnd; i++)
						aaaData[aaEnd[i][1]][aaEnd[i][0]][0]=aaEnd[i][2]+100;

					// Every piece must be needed: removing any one of them must break some target
					for(t=0; t<maxSelect; t++){
						// Places every solution piece except t and retraces; if all targets are
						// still met, piece t is not needed and the try fails.
						for(i=0; i<maxSelect; i++){
							x = aaHelp[i][0];
							y = aaHelp[i][1];
							if(i==t){
								aaaData[y][x][0]=0;
								aaaData[y][x][1]=0;
							}else{
								aaaData[y][x][0]=aaaData[MY-1][i][0];
								aaaData[y][x][1]=aaaData[MY-1][i][1];
							}
						}
						uiShowLine.CheckLine();
						n=0;
						for(y=0; y<MY-1; y++){
							for(x=0; x<MX; x++){
								if( aaaData[y][x][0]<110 )
									continue;
								// A target is met when its colour set matches exactly, so an extra
								// colour fails it; UpdateData repeats this test and both must
								// change together.
								if((aaaData[y][x][0]==110 && uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==111 && !uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==112 && !uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==113 && uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==114 && !uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==115 && uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
									(aaaData[y][x][0]==116 && uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]))
									n++;
							}
						}
						if(n==cntEnd){
							break;
						}
					}
					// Every piece proved necessary: cntTry 0 also ends the outer loop.
					if( t>=maxSelect ){
						cntTry = 0;
						break;
					}
				}
			}while(cntTry>=10);
			
			// Takes the solution pieces (kinds 1-3) off the board; they remain in the tray.
			for(j=0; j<MY-1; j++){
				for(i=0; i<MX; i++){
					if( 1<=aaaData[j][i][0] && aaaData[j][i][0]<=3 ){
						aaaData[j][i][0]=0;
					}
				}
			}
			
			// Stores the start layout used by restart and help.
			for(y=0; y<MY; y++){
				for(x=0; x<MX; x++){
					aaaData0[y][x][0] = aaaData[y][x][0];
					aaaData0[y][x][1] = aaaData[y][x][1];
				}
			}
			
			// Fewer help steps in higher modes, e.g. 7 pieces in mode 4 give 3 - 1 = 2.
			btnHelp.SetMaxHelp(maxSelect/2 - CGV.modeSelect/4);
			
			UpdateData();
		}else{
			// First call: base setup only; generation runs on the next call.
			super.SetData();
			m_flagDataRun = 1;
			CGameMain.modeWin = 24;
		}
		return false;
	}
	/**
	 * Retraces the beams, then syncs every sprite with aaaData and counts met targets to detect
	 * the win. Pieces and sources are rotated by -45 degrees per direction step, targets are drawn
	 * at alpha 255 when met and 128 when not, and empty tray slots are hidden.
	 */
	public void UpdateData() {
		int x, y;
		int cntOk = 0;

		uiShowLine.CheckLine();
				
		for(y=0; y<MY; y++){
			for(x=0; x<MX; x++){
				// Target overlays start invisible; only target cells turn them back on below.
				if( y<MY-1 )
					m_aaPicEnd[y][x].m_alpha = 0;
				if( y<MY-1 ){
					m_aaPicIcon[y][x].m_alpha = 255;
					m_aaPicBack[y][x].m_isShow = true;
					if(aaaData[y][x][0]==0){
						m_aaPicIcon[y][x].m_bmpArea = null;
					}else if( aaaData[y][x][0]<4 ){
						m_aaPicIcon[y][x].m_bmpArea = m_aBmpData[aaaData[y][x][0]-1];
						m_aaPicIcon[y][x].rotation = -aaaData[y][x][1]*45;
					}else if( aaaData[y][x][0]>=110 ){
						m_aaPicIcon[y][x].m_alpha = 0;
						m_aaPicEnd[y][x].m_bmpArea = m_aBmpData[aaaData[y][x][0]-110+4];
						if((aaaData[y][x][0]==110 && uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==111 && !uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==112 && !uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==113 && uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && !uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==114 && !uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==115 && uiShowLine.aaaIsColor0[y][x][0] && !uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2]) ||
							(aaaData[y][x][0]==116 && uiShowLine.aaaIsColor0[y][x][0] && uiShowLine.aaaIsColor0[y][x][1] && uiShowLine.aaaIsColor0[y][x][2])){
							m_aaPicEnd[y][x].m_alpha = 255;
							cntOk++;
						}else
							m_aaPicEnd[y][x].m_alpha = 128;
					}else{
						// Remaining types, 4 to 109, are light sources.
						m_aaPicIcon[y][x].m_bmpArea = m_aBmpData[3];
						m_aaPicIcon[y][x].rotation = -aaaData[y][x][1]*45;
					}
				}else if(aaaData[y][x][0]>0){
					m_aaPicIcon[y][x].m_alpha = 255;
					m_aaPicBack[y][x].m_isShow = true;
					m_aaPicIcon[y][x].m_bmpArea = m_aBmpData[aaaData[y][x][0]-1];
					m_aaPicIcon[y][x].rotation = -aaaData[y][x][1]*45;
				}else{
					m_aaPicIcon[y][x].m_alpha = 0;
				}
			}
		}
		
		// A win counts only in play state 100 with help hidden, since help puts solution pieces on
		// the board.
		if( cntOk == cntEnd && !btnHelp.isShowHelp && m_flagMain==100 ){
			m_flagNext = 10000;
		}
	}
	/**
	 * Applies a pending state change once: picks the new state's duration and restarts m_ctimeFlag
	 * from 0. State 100 (play) gets 10000000, and state 10000 passes 9999 to CGameMain.
	 */
	public void UpdateFlag()
	{
		if( m_flagMain != m_flagNext )
		{
			m_flagMain = m_flagNext;

			switch( m_flagMain )
			{
			case 1:
				m_timeFlag = 100;
				break;
			case 100:
				m_timeFlag = 10000000;
				break;
			case 200:
				m_timeFlag = 333; 
				break;
			case 10000:
				m_timeFlag = 100;
				CGameMain.m_flagNext = 9999;
				btnHelp.btnHelp.SetFlag( 2 );
				break;
			}
			m_ctimeFlag.Set( 0, m_timeFlag );
		}
	}
	/**
	 * Only state 1 has a timeout: when its 100 units are reached the game moves to state 100.
	 * Nothing happens while a change is pending.
	 */
	public void Timer()
	{
		if( m_flagMain == m_flagNext )
		{
			int timeNow = m_ctimeFlag.Get();
			if( timeNow == m_timeFlag )
			{
				switch( m_flagMain )
				{
				case 1:
					m_flagNext = 100;
					break;
				}
			}
		}
	}
	
	/**
	 * Help level 0: resets to the start layout and drops each tray piece onto a random empty board
	 * cell with its solution direction, emptying its slot. It draws from CGV.Rand, not m_cData.
	 */
	public void SetShowHelp0()
	{
		int i, j;
		int x, y;
		for(j=0; j<MY; j++){
			for(i=0; i<MX; i++){
				aaaData[j][i][0] = aaaData0[j][i][0];
				aaaData[j][i][1] = aaaData0[j][i][1];
			}
		}
		for(i=0; i<MX; i++){ 
			if(aaaData[MY-1][i][0]<0)
				continue;
			do{
				x = CGV.Rand(MX);
				y = CGV.Rand(MY-1);
			}while(aaaData[y][x][0]!=0);
			aaaData[y][x][0] = aaaData[MY-1][i][0];
			aaaData[y][x][1] = aaaData[MY-1][i][1];
			aaaData[MY-1][i][0]=-1;
		}
	}
	
	/**
	 * Runs when the help button changes state. Turning help on saves the player's board, loads the
	 * start layout and then shows random pieces (level 0) or the first m_nowHelp pieces in their
	 * solution cells. Turning it off restores the saved board.
	 */
	public void SetHelp()
	{
		int i, j;
		m_isShowHelp = btnHelp.isShowHelp;
		if( m_isShowHelp ){
			for(j=0; j<MY; j++){
				for(i=0; i<MX; i++){
					aaaDataSave[j][i][0] = aaaData[j][i][0];
					aaaDataSave[j][i][1] = aaaData[j][i][1];
					
					aaaData[j][i][0] = aaaData0[j][i][0];
					aaaData[j][i][1] = aaaData0[j][i][1];
				}
			}
			cntShowHelp = btnHelp.m_nowHelp;
			if(cntShowHelp==0){
				// Reshuffle timer for level 0; OnPaint reshuffles whenever it reaches its set
				// time.
				ctimeHelp0.Set(2, 500);
				SetShowHelp0();
			}else{
				// Pieces are revealed in tray order, which matches the aaHelp indices.
				for(i=0; i<cntShowHelp; i++){ 
					aaaData[aaHelp[i][1]][aaHelp[i][0]][0] = aaaData[MY-1][i][0];
					aaaData[aaHelp[i][1]][aaHelp[i][0]][1] = aaaData[MY-1][i][1];
					aaaData[MY-1][i][0]=-1;
				}
			}
		}else{
			for(j=0; j<MY; j++){
				for(i=0; i<MX; i++){
					aaaData[j][i][0] = aaaDataSave[j][i][0];
					aaaData[j][i][1] = aaaDataSave[j][i][1];
				}
			}
		}
		UpdateData();
	}
	
	/**
	 * Syncs help, advances timer and state, draws all children, then draws the held icon again,
	 * after them, at its cell shifted by the pointer's movement since the press.
	 */
	@Override
	public void OnPaint(Point pt) {
		if( m_isShowHelp != btnHelp.isShowHelp ){
			SetHelp();
		}
		if( m_isShowHelp && cntShowHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime()){
			SetShowHelp0();
			UpdateData();
		}
		
		// Timer runs before UpdateFlag so a timeout takes effect in the same frame.
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
		if( anSelect[0] >= 0 ){
			Point ptShow = new Point(pt.x + m_ptPos.x + CGV.msgPt.x - ptDn.x, pt.y + m_ptPos.y + CGV.msgPt.y - ptDn.y);
			m_aaPicIcon[anSelect[1]][anSelect[0]].OnPaint(ptShow);
		}
	}
	
	/**
	 * Handles input only after the game has started (m_flagMain above 0). Message 2 picks up a
	 * piece, any message moves the drop highlight, and -1 drops it: the two cells swap contents
	 * and the selection is cleared.
	 */
	@Override
	public void OnMessage(Point pt, int message, int msg, int updown) {
		int n;
		int x, y, i, j;
		if( m_flagMain <= 0 )
			return;
		
		super.OnMessage(pt, message, msg, updown);
		
		// Help was toggled by the base handler: switch boards and ignore the rest of this event.
		if( m_flagMain==100 && m_isShowHelp != btnHelp.isShowHelp){
			SetHelp();
			return;
		}

		// Restart: copies the start layout back and returns to play state 100.
		if( CGV.IsMouseDown( btnRe ) ){
			for(j=0; j<MY; j++){
				for(i=0; i<MX; i++){
					aaaData[j][i][0] = aaaData0[j][i][0];
					aaaData[j][i][1] = aaaData0[j][i][1];
				}
			}				
			aEffSelect[0].m_isShow = false;
			aEffSelect[1].m_isShow = false;
			UpdateData();
			Arrays.fill(anSelect, -1);

			m_flagMain = 100;
			m_flagNext = 100;
			CGameMain.SetFlag100();
			btnHelp.btnHelp.SetFlag( 0 ); 

		}else{
			if( m_flagMain==100 && !btnHelp.isShowHelp ){
				x=-1;
				y=-1;
				for(j=0; j<MY; j++){
					for(i=0; i<MX; i++){
						// Only empty cells and movable pieces are hit-tested, so sources, targets
						// and unused tray slots cannot be picked or dropped on; releasing over
						// them swaps nothing.
						if( !(aaaData[j][i][0]>=0 && aaaData[j][i][0]<=2) )
							continue;
						if( CGV.IsInRect2(pt.x, pt.y, m_aaPicBack[j][i].m_ptPos.x, m_aaPicBack[j][i].m_ptPos.y, 60, 60)){
							x=i;
							y=j;
							break;
						}
					}
				}
				if( x>=0 && y>=0 ){
					// Only a press on a piece (kind 1 or 2) starts a drag; the icon is dimmed to
					// 128 in its cell while held.
					if( message==2 ){
						if( 1<=aaaData[y][x][0]&&aaaData[y][x][0]<=2 ){
							anSelect[0] = x;
							anSelect[1] = y;
							m_aaPicIcon[y][x].m_alpha = 128;
							ptDn.set(CGV.msgPt.x, CGV.msgPt.y);
							aEffSelect[0].m_ptPos.set(m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.x, m_aaPicBack[anSelect[1]][anSelect[0]].m_ptPos.y);
							aEffSelect[0].m_isShow = true;
						}
					}
					if( anSelect[0]>=0 ){
						anSelect[2] = x;
						anSelect[3] = y;
					}
					// With nothing held all four entries are -1, so this branch keeps the drop
					// highlight hidden.
					if( anSelect[0]==anSelect[2] && anSelect[1]==anSelect[3] ){
						aEffSelect[1].m_isShow = false;
					}else{
						aEffSelect[1].m_ptPos.set(m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.x, m_aaPicBack[anSelect[3]][anSelect[2]].m_ptPos.y);
						aEffSelect[1].m_isShow = true;
					}
					// Releasing on another cell swaps type and direction, so a piece moves onto an
					// empty cell, two pieces trade places, or a board piece returns to an empty
					// tray slot.
					if( message==-1 ){
						if( anSelect[0]!=anSelect[2] || anSelect[1]!=anSelect[3] ){
							// Swap the dragged piece with the target cell
							for(i=0; i<2; i++){
								n = aaaData[anSelect[1]][anSelect[0]][i];
								aaaData[anSelect[1]][anSelect[0]][i] = aaaData[anSelect[3]][anSelect[2]][i];
								aaaData[anSelect[3]][anSelect[2]][i] = n;
							}
							UpdateData();
						}
					}
				}
			}
		}

		// Any release ends the drag, and UpdateData restores the held icon's alpha.
		if( message==-1 ){			
			aEffSelect[0].m_isShow = false;
			aEffSelect[1].m_isShow = false;
			Arrays.fill(anSelect, -1);
			UpdateData();
		}
	}
	
	/**
	 * Traces and draws the beams over the board. CheckLine fills per-cell colour and crossing
	 * tables and per-light polylines; CheckLineSimple only finds segment counts for the generator.
	 * Both read the enclosing game's aaaData and aaLight directly.
	 */
	public class CUiShowLine extends CUiBase {
		/**
		 * Colour of light i by i%3: red, green, blue.
		 */
		int[] lineColors = new int[ML];
		
		/**
		 * Which of the three colours reach each cell.
		 */
		boolean[][][] aaaIsColor0 = new boolean[MY][MX][3];
		/**
		 * Number of distinct colours reaching a cell; a source's own cell is marked in aaaIsColor0
		 * but not counted.
		 */
		int[][] aaIsColorC = new int[MY][MX];
		boolean[][][] aaaIsColor = new boolean[MY][MX][ML];
		/**
		 * Set when light i stops head-on against a source facing back along its path.
		 */
		boolean[] aaaIsFinalToColor = new boolean[ML];
		/**
		 * Deflections light i made before reaching the cell, or -1 if it never got there.
		 */
		int[][][] aaaColorCross = new int[MY][MX][ML];
		
		/**
		 * Float count for drawLines: 4 per segment, so 4 times (deflections+1).
		 */
		int[] acntLine = new int[ML];
		/**
		 * Cells stepped by light i, including the step that leaves the board.
		 */
		int[] alenLine = new int[ML];
		/**
		 * x0,y0,x1,y1 per segment; 100 floats hold 25 segments.
		 */
		float[][] aaLineShow = new float[ML][100];
		
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
		Paint paint = new Paint();
		
		public CUiShowLine() {
			int i;
      		for(i=0; i<ML; i+=3){
      			lineColors[i+0] = 0xffff0000;
      			lineColors[i+1] = 0xff00ff00;
      			lineColors[i+2] = 0xff0000ff;
      		}
		}
		/**
		 * Screen position of the top-left cell used for the last trace; polylines are stored in
		 * screen coordinates, so OnPaint retraces when it moves.
		 */
		Point ptSave = new Point(-1, -1);
		@Override
		public void OnPaint(Point pt) {
			super.OnPaint(pt);
			Point ptShow = new Point(pt.x+m_aaPicBack[0][0].m_ptPos.x, pt.y+m_aaPicBack[0][0].m_ptPos.y);
			if(ptSave.x!=ptShow.x || ptSave.y!=ptShow.y){
				ptSave.set(ptShow.x, ptShow.y);
				CheckLine();
			}
			
			// reset clears the additive mode left by the previous frame's second pass, so the
			// first pass draws normally.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(10);
			
			int i;
			// Beams are drawn only when the horizontal offset is 0.
			if( pt.x==0 ){
				for(i=0; i<ML; i++){
					if(aaLight[i][0]<0)
						continue;
					paint.setColor(lineColors[i]);
					CGV.cv.drawLines(aaLineShow[i], 0, acntLine[i], paint);
				}
				// Second pass with additive blending so crossing colours mix
				for(i=0; i<ML; i++){
					if(aaLight[i][0]<0)
						continue;
					paint.setColor(lineColors[i]);
					paint.setXfermode(xfermode);
					CGV.cv.drawLines(aaLineShow[i], 0, acntLine[i], paint);
				}
			}
		}
		
		/**
		 * For each surviving light, walks one cell per step from its source. Empty and target
		 * cells pass the beam and mark its colour; a piece turns it, starting a new segment at the
		 * cell centre, or stops it; a source stops it; leaving the board ends it.
		 */
		public void CheckLine() {
			int ColorSave, PixelColor;
			int n;
			int x, y, i, dir;
			int ldt;
			for(y=0; y<MY; y++){
				for(x=0; x<MX; x++){
					aaIsColorC[y][x] = 0;
					for(i=0; i<3; i++)
						aaaIsColor0[y][x][i] = false;
					for(i=0; i<ML; i++){
						aaaIsColor[y][x][i] = false;
						aaaColorCross[y][x][i] = -1;
					}
				}
			}
			// Reset even for removed lights, so they read 0.
			for(i=0; i<ML; i++){
				acntLine[i] = 0;
				alenLine[i] = 0;
				if(aaLight[i][0]<0)
					continue;
				// Reset only for live lights; callers check aaLight first.
				aaaIsFinalToColor[i] = false;
				n = 0;
				x = aaLight[i][0];
				y = aaLight[i][1];
				dir = aaaData[y][x][1];

				// Segment 0 starts at the source cell's centre: 60-pixel cells, 30 to the centre.
				aaLineShow[i][0] = ptSave.x+x*60+30;
				aaLineShow[i][1] = ptSave.y+y*60+30;
				aaaIsColor[y][x][i] = true;
				aaaIsColor0[y][x][i%3] = true;
				
				while(dir>=0){
					ldt = dir;
					// Directions 0..7 go counter-clockwise starting from up
					switch(dir){
					case 0: y--; break;
					case 1: x--; y--; break;
					case 2: x--; break;
					case 3: x--; y++; break;
					case 4: y++; break;
					case 5: x++; y++; break;
					case 6: x++; break;
					case 7: x++; y--; break;
					}
					// Moves the current segment's end to the new cell's centre, even off the
					// board, so a leaving beam is drawn to just past the edge.
					aaLineShow[i][n*4+2] = ptSave.x+x*60+30;
					aaLineShow[i][n*4+3] = ptSave.y+y*60+30;
					alenLine[i]++;
					acntLine[i] = (n+1)*4;

					// The tray row counts as off the board.
					if( x<0 || x>=MX || y<0 || y>=MY-1 )
						break;
					// Recorded before the cell's content is read, so a piece cell gets the count
					// from before it turns the beam; e.g. two empty cells then a turning piece
					// record 0, 0, 0, and the next cell records 1.
					aaaColorCross[y][x][i] = n;
					PixelColor = aaaData[y][x][0];
					ColorSave = aaaData[y][x][1];
					
					// Type 0 and targets (100 and up) let the beam through unchanged.
					if(PixelColor==0 || PixelColor>=100){
						aaaIsColor[y][x][i] = true;
						if(!aaaIsColor0[y][x][i%3]){
							aaIsColorC[y][x]++;
							aaaIsColor0[y][x][i%3] = true;
						}
						continue;
					}

					// A piece or source was hit: segment n starts at this cell's centre, but it is
					// drawn only if the beam turns, since acntLine still covers n segments.
					n++;

					aaLineShow[i][n*4+0] = ptSave.x+x*60+30;
					aaLineShow[i][n*4+1] = ptSave.y+y*60+30;
					switch(PixelColor){
					// Kind 1 with direction c turns (c+3)%8 into (c+1)%8 and (c+5)%8 into (c+7)%8,
					// 90 degrees each, and stops the rest; e.g. c=2 turns down-right (5) into
					// down-left (3).
					case 1:
						switch(ColorSave){
						case 0:
							if( dir==3 )
								dir=1;
							else if( dir==5 )
								dir=7;
							else
								dir=-1;
							break;
						case 1:
							if( dir==4 )
								dir=2;
							else if( dir==6 )
								dir=0;
							else
							dir=-1;
							break;
						case 2:
							if( dir==5 )
								dir=3;
							else if( dir==7 )
								dir=1;
							else
								dir=-1;
							break;
						case 3:
							if( dir==6 )
								dir=4;
							else if( dir==0 )
								dir=2;
							else
								dir=-1;
							break;
						case 4:
							if( dir==7 )
								dir=5;
							else if( dir==1 )
								dir=3;
							else
								dir=-1;
							break;
						case 5:
							if( dir==0 )
								dir=6;
							else if( dir==2 )
								dir=4;
							else
								dir=-1;
							break;
						case 6:
							if( dir==1 )
								dir=7;
							else if( dir==3 )
								dir=5;
							else
								dir=-1;
							break;
						case 7:
							if( dir==2 )
								dir=0;
							else if( dir==4 )
								dir=6;
							else
								dir=-1;
							break;
						default: dir=-1; break;
						}
						break;
					// Kind 2 with direction c turns c+4 into c+1, c+5 into c, c+6 into c+7 and c+3
					// into c+2 (mod 8); e.g. c=0 turns down (4) into up-left (1) and right (6)
					// into up-right (7).
					case 2:
						if(ColorSave<0 || ColorSave>=8){
							dir=-1;
							break;
						}
						if(dir == (ColorSave+4)%8){
							dir = (ColorSave+1)%8;
							break;
						}
						if(dir == (ColorSave+5)%8){
							dir = (ColorSave+0)%8;
							break;
						}
						if(dir == (ColorSave+6)%8){
							dir = (ColorSave+7)%8;
							break;
						}
						if(dir == (ColorSave+3)%8){
							dir = (ColorSave+2)%8;
							break;						
						}
						dir=-1;
						break;
					// Sources and kind 3 stop the beam; a source whose direction is the reverse of
					// the beam's was met head-on.
					default:
						if((dir+4)%8 == ColorSave){
							aaaIsFinalToColor[i]=true;
						}
						dir=-1;
						break;
					}
					// Turned: the cell counts as lit and the walk continues.
					if(dir>-1){
						aaaIsColor[y][x][i] = true;
						if(!aaaIsColor0[y][x][i%3]){
							aaIsColorC[y][x]++;
							aaaIsColor0[y][x][i%3] = true;
						}
						continue;
					}
					// Stopped: kind 1 hit while travelling opposite to its direction keeps the end
					// at the cell centre; any other stop pulls the end back toward the incoming
					// side, 19 px straight or 15 px per axis diagonally, e.g. moving up ends 19 px
					// below centre.
					aaaIsColor[y][x][i] = false;
					if(PixelColor==1){
						if((ldt-ColorSave+8)%8==4)
							continue;
					}
					// Blocked: end the line at the edge of the piece
					switch(ldt){
					case 0:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 + 0;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 + 19;
						break;
					case 1:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 + 15;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 + 15;
						break;
					case 2:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 + 19;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 + 0;
						break;
					case 3:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 + 15;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 - 15;
						break;
					case 4:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 + 0;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 - 19;
						break;
					case 5:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 - 15;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 - 15;
						break;
					case 6:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 - 19;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 + 0;
						break;
					case 7:
						aaLineShow[i][(n-1)*4+2] = ptSave.x+x*60+30 - 15;
						aaLineShow[i][(n-1)*4+3] = ptSave.y+y*60+30 + 15;
						break;
					}
				}
			}
		}
		
		// Like CheckLine, but only computes the line lengths
		public void CheckLineSimple() {
			int ColorSave, PixelColor;
			int n;
			int x, y, i, dir;
			// Same walk as CheckLine over all ML lights, without colours, crossings or geometry;
			// sources stop the beam without the head-on test.
			for(i=0; i<ML; i++){
				n = 0;
				x = aaLight[i][0];
				y = aaLight[i][1];
				dir = aaaData[y][x][1];

				acntLine[i] = 0;

				while(dir>=0){
					switch(dir){
					case 0: y--; break;
					case 1: x--; y--; break;
					case 2: x--; break;
					case 3: x--; y++; break;
					case 4: y++; break;
					case 5: x++; y++; break;
					case 6: x++; break;
					case 7: x++; y--; break;
					}
					// Ends as 4 times (deflections+1), which the generator compares before and
					// after placing a piece.
					acntLine[i] = (n+1)*4;

					if( x<0 || x>=MX || y<0 || y>=MY-1 )
						break;
					PixelColor = aaaData[y][x][0];
					ColorSave = aaaData[y][x][1];
					
					// Empty and target cells pass the beam.
					if(PixelColor==0 || PixelColor>=100)
						continue;

					n++;

					switch(PixelColor){
					case 1:
						switch(ColorSave){
						case 0:
							if( dir==3 )
								dir=1;
							else if( dir==5 )
								dir=7;
							else
								dir=-1;
							break;
						case 1:
							if( dir==4 )
								dir=2;
							else if( dir==6 )
								dir=0;
							else
							dir=-1;
							break;
						case 2:
							if( dir==5 )
								dir=3;
							else if( dir==7 )
								dir=1;
							else
								dir=-1;
							break;
						case 3:
							if( dir==6 )
								dir=4;
							else if( dir==0 )
								dir=2;
							else
								dir=-1;
							break;
						case 4:
							if( dir==7 )
								dir=5;
							else if( dir==1 )
								dir=3;
							else
								dir=-1;
							break;
						case 5:
							if( dir==0 )
								dir=6;
							else if( dir==2 )
								dir=4;
							else
								dir=-1;
							break;
						case 6:
							if( dir==1 )
								dir=7;
							else if( dir==3 )
								dir=5;
							else
								dir=-1;
							break;
						case 7:
							if( dir==2 )
								dir=0;
							else if( dir==4 )
								dir=6;
							else
								dir=-1;
							break;
						default: dir=-1; break;
						}
						break;
					case 2:
						if(ColorSave<0 || ColorSave>=8){
							dir=-1;
							break;
						}
						if(dir == (ColorSave+4)%8){
							dir = (ColorSave+1)%8;
							break;
						}
						if(dir == (ColorSave+5)%8){
							dir = (ColorSave+0)%8;
							break;
						}
						if(dir == (ColorSave+6)%8){
							dir = (ColorSave+7)%8;
							break;
						}
						if(dir == (ColorSave+3)%8){
							dir = (ColorSave+2)%8;
							break;						
						}
						dir=-1;
						break;
					default:
						dir=-1;
						break;
					}
				}
			}
		}
	}
}
