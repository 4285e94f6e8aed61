/*
 * Builds puzzle boards for a 6-column, 8-row gem grid and applies its match-three rules. Every
 * random choice comes from a seeded generator built on two shuffled 256-entry tables. GetData
 * stacks coloured runs with AddH and AddW and centres them on the board. It then requires
 * CheckCombo to clear at least 48 gems in cascades before scrambling that solved board with slide
 * moves, which it records in aaMoveSave. CheckCombo uses _FlagGemLink and _CheckGemLink to group
 * runs in aaCheck, then lets gems fall toward row MY-1, and move applies the same kind of row or
 * column slide to aaData.
 */
package com.BraveTor;

public class CGameData012 {
	   /**
	    * Current seed, kept below 128*256*256 = 8388608; a reseed without a new seed advances it
	    * by one.
	    */
	   int		m_nSeed         = 0  ;
	   int		m_maxCombo  ;
	   /**
	    * Index of the last value Rand handed out; -1 means the tables were just shuffled and entry
	    * 0 comes next.
	    */
	   int		idx256 = -1;
	   /**
	    * Both tables start as the same layout of 0..255 and are shuffled independently; swaps keep
	    * each a permutation, so every entry stays in 0..255.
	    */
	   int[]	ar256  = new int[256];	
	   int[]	ar256_10 = new int[256];
	   public void SetRandSeed(int n){
	      _SetRandSeed(n, true);
	   }
	   /**
	    * With isNewSeed true, both tables are rebuilt from n before shuffling; with false, n is
	    * ignored, the seed steps by one and the current tables are reshuffled in place.
	    */
	   public void _SetRandSeed(int n, boolean isNewSeed){
	      if(isNewSeed){
	         n = Math.abs(n);
	         // Example for n = 5: gameSelect 0 gives 5, 6, ..., 255, 0, ..., 4, while the other
	         // branch (levelSelect 0) gives (261 - i) % 256, which is 5, 4, ..., 0, 255, ..., 6.
	         if(CGV.gameSelect==0){
	            for(int i=0; i<256; ++i )ar256[i] = ar256_10[i] = (n + i)%256;
	         }else{
	            n += 1473*CGV.levelSelect;
	            for(int i=0; i<256; ++i )ar256[i] = ar256_10[i] = (n + 256-i)%256;
	         }
	      }
	      m_nSeed =   (isNewSeed ? Math.abs(n) : (m_nSeed+1))  % (128*256*256) ;
	      int r = 0;
	      // Each step swaps entry i of each table with a position r built from the previous r, the
	      // seed and the table value, so the shuffle depends on both the seed and the starting
	      // layout.
	      for(int i=0; i<256; ++i){
	         int rAdd = r + i + r%73 + r%13;
	         // Even and odd r pick an additive or a multiplicative mix; Math.abs then % 256 turn
	         // the possibly large sum into a table index.
	         r = Math.abs( ((r%2==0) ? ar256[i]   +   m_nSeed+1 : (ar256[i]+1)*m_nSeed) + rAdd ) %256;
	         int tmp  = ar256[i];
	         ar256[i] = ar256[r];
	         ar256[r] = tmp;
	         rAdd = r + i + r%93 + r%11;
	         r = Math.abs( ((r%2==0) ? ar256[i] + m_nSeed+2 : (ar256[i]+2)*m_nSeed) + rAdd )%256;
	         tmp = ar256_10[i];
	         ar256_10[i] = ar256_10[r];
	         ar256_10[r] = tmp ;
	      }
	      idx256 = -1 ;
	   }
	   /**
	    * Returns a value in 0..n-1 for positive n. Below 256 it uses one byte from ar256; from 256
	    * up it joins the same index of both tables, e.g. 3 and 2 give 3 + 2*256 = 515 before the
	    * modulo.
	    */
	   public int Rand(int n){
	      // Once all 256 entries are used, the tables are reshuffled in place so the next 256
	      // draws come in a new order.
	      if(idx256 == 255){
	    	  _SetRandSeed(ar256[255] + ar256_10[255]*256 + ar256[254]*256*256, false);
	      }
	      ++idx256;
	      return (n<256)? Math.abs(ar256[idx256])%n : (Math.abs(ar256[idx256])+Math.abs(ar256_10[idx256])*256)%n;
	   }
	   int m_wSquare  =  0;
	   int m_hSquare  =  0;
	   // 데이터
	   int maxFloor = 8;
	   /**
	    * The board is MX columns by MY rows, indexed [row][column], and row MY-1 is the bottom
	    * that gems fall toward.
	    */
	   int MX = 6;
	   int MY = 8;
	   /**
	    * aaData is the working board, aaData0 holds the solved board GetData restarts from, and
	    * aaData2 keeps the scrambled board while CheckCombo clears aaData.
	    */
	   int [][] aaData , aaData0, aaData2 ;
	   int m_nSimpleLevel;
	   int m_wArea, m_hArea;
	   int	m_cntPoint;
	   int cntMoveSave;
	   /**
	    * Each row holds x, y, direction (0 up, 1 left, 2 down, 3 right) and slide length for one
	    * scramble move.
	    */
	   int [][] aaMoveSave;
	   int	cntCombo, cntDisGem;
	   /**
	    * Group id per cell for the current match pass, -1 where the cell is in no run.
	    */
	   int [][] aaCheck;
	   int[] aDisGem;
	   /**
	    * Seeding with 0 reads CGV.gameSelect, so the initial tables depend on CGV's selection at
	    * construction time.
	    */
	   public CGameData012(){ 
		   aaData = new int [MY][MX]; 
		   aaData0= new int [MY][MX];	   
		   aaData2= new int [MY][MX];
		   m_nSimpleLevel = 0;
		   m_wArea = 0;
		   m_hArea = 0;
		   m_cntPoint = 0; 
		   cntMoveSave = 0;
		   aaMoveSave = new int[101][4];
		   cntCombo = 0;
		   cntDisGem = 0;
		   aaCheck = new int [MY][MX]; 
		   aDisGem = new int[100];
		   SetRandSeed(0);
	   }
	   /**
	    * Loops until a board passes, then leaves aaData holding the scrambled board, aaMoveSave
	    * the moves ending in a -1 row, and cntCombo and cntDisGem the solved board's counts.
	    */
	   public void GetData(int wArea, int hArea, int maxCombo, int cntMove){
		   int i,j      ,x,y,n;
		   m_wArea = wArea;
	       m_hArea = hArea;
		   // 1. Area가 wxh 를 점/선 포함되게 한다.
	       // 2. 특정 사각블럭 수 만큼 넣는다  
	       if(cntMove > 100)cntMove = 100 ;
	       // cntMove was capped at 100, leaving one row of aaMoveSave for the end marker.
	       final int 
	        cntMove0 = cntMove
	       ;
	       { // aaColor
	          // Slots 0 and 6 stay 0 and the rest hold 1 to 5, so each value 0 to 5 appears twice
	          // among the run colours.
	          int[] aColor = new int[12]; // [0][6] for block
	          aColor[1]=1; aColor[2]=2; aColor[3]=3; aColor[4]=4; aColor[5]=5;
	          aColor[7]=1; aColor[8]=2; aColor[9]=3; aColor[10]=4; aColor[11]=5;
	          
	          int maxCombo0 = maxCombo;
	          int cntTryM = 0 ;
	          while(true)
	          {
	             // From ten moves up, every ten failed attempts drop one required move, down to
	             // two thirds, e.g. cntMove0 = 30 and cntTryM = 50 gives 25, never below 20.
	             if(cntMove0 <10) cntMove = cntMove0;
	             else {
	                if(cntTryM > 100) cntTryM = 100 ;
	                cntMove = cntMove0 - cntTryM/10 ;
	                if(cntMove < (cntMove0*2/3))cntMove = cntMove0*2/3;
	             }
	             // 테스트후 콤보해제용 복사
	             for(j=0; j<MY; ++j)for(i=0; i<MX; ++i)aaData[j][i] = aaData0[j][i] = -1;
	             
	             {// aColor
	                for(i=0; i<12; ++i){
	                   j = Rand(12);
	                   if(i!=j){n = aColor[i]; aColor[i] = aColor[j]; aColor[j] = n;}
	                }                   
	             }// aColor
	             //1콤보에 대해 10번시도시 3~4 콤보로 감소
	             maxCombo = maxCombo0 - cntTryM/10 ;
	             // Same easing for the run count, floored at two thirds plus one, e.g. maxCombo0 =
	             // 6 never falls below 5.
	             if(maxCombo < (maxCombo0*2/3+1))maxCombo = maxCombo0*2/3+1;
	             m_maxCombo = maxCombo ;
	             ++cntTryM;
	             // AddHW
	             for(i=0; i<maxCombo; ++i){
	                // Picks a start cell in the wArea by hArea area, then a vertical run, a
	                // horizontal run or both, each 3 to side-1 long since Rand(side-3) yields
	                // 0..side-4.
	                n = Rand(hArea*wArea);
	                x = n % wArea;
	                y = n/wArea;
	                n = Rand(3);
	                if(n==0) AddH(aColor[i],x,y, ((hArea-3<=0)    ? 3 : 3+Rand(hArea-3)    ));
	                else if(n==1) AddW(aColor[i],x,y,((wArea-3)<=0? 3 : 3+Rand(wArea-3)));
	                else { AddH(aColor[i],x,y, ((hArea-3<=0)    ? 3 : 3+Rand(hArea-3))); AddW(aColor[i],x,y,((wArea-3)<=0? 3 : 3+Rand(wArea-3)));}
	             }
	             // Centres the area and flips it vertically, e.g. wArea 4, hArea 6 gives offsets 1
	             // and 1, so area row 0 lands on board row 6.
	             x = (MX-wArea)/2;
	             y = (MY-hArea)/2;
	             for(j=0; j<hArea; ++j)for(i=0; i<wArea; ++i)aaData0[MY-j-y-1][x+i] = aaData[j][i];
	             // Every empty cell gets one shared random colour from 0 to 5, and aaData receives
	             // the full board.
	             n = Rand(6);
	             for(j=0; j<MY; ++j)for(i=0; i<MX; ++i){if(aaData0[j][i]<0)aaData0[j][i]=n;aaData[j][i] = aaData0[j][i];}
	             // 콤보 검사 
	             CheckCombo();
	             // Only a board whose cascades clear at least as many gems as it has cells is
	             // scrambled; otherwise the while loop tries again.
	             if(cntDisGem>=(MX*MY)){
	                int cntCombo0   = cntCombo;
	                int cntDisGem0 =cntDisGem;
	                { // MoveTrj
	                   final int FU = 0;
	                   final int FL = 1;
	                   final int FD = 2;
	                   final int FR = 3; 
	                   int s;
	                   int dir, xLen, yLen;
	                   int cntTry0;
	                   // Up to ten scrambles are tried, each from the solved board and a random
	                   // cell with x below wArea and y below hArea.
	                   for(cntTry0=0; cntTry0<10; ++cntTry0){
	                      for(j=0; j<MY; ++j)for(i=0; i<MX; ++i)aaData[j][i] = aaData0[j][i];
	                      cntMoveSave = 0 ;
	                      dir = -1;
	                      n = Rand(wArea*hArea);
	                      x = n % wArea;
	                      y = n / wArea;
	                      int cntTry=0;
	                      while(true){
	                         if(cntTry>9) break;
	                         if(cntMoveSave >= cntMove) break;
	                         ++cntTry;
	                         n = Rand(4);
	                         // Moves must alternate axes: 0 and 2 are vertical, 1 and 3
	                         // horizontal, and dir = -1 gives -1 % 2 = -1, so the first move may
	                         // go either way.
	                         if(n % 2 != dir%2){
	 
	                            if(n == FL) {
	                               // Rejects an edge cell, a first move into an equal neighbour,
	                               // and a last move landing on the same colour.
	                               if(x==0 || ((cntMoveSave==0) && aaData[y][x-1]==aaData[y][x])) continue ;
	                               // xLen is 1 from x = 1, else 1 to x-1, e.g. x = 4 gives 1 to 3.
	                               if((x-1)==0) xLen = 1;
	                               else xLen= 1+Rand(x-1);
	                               if((cntMoveSave+1)==cntMove && aaData[y][x-xLen] == aaData[y][x])continue;
	                               int t = aaData[y][x];
	                               // Rotates the row: cells x down to x-xLen+1 take their left
	                               // neighbour, and the moving gem lands at x-xLen, where s ends.
	                               for(s=0; s<xLen; ++s)aaData[y][x-s] = aaData[y][x-s-1];
	                               aaData[y][x-s] = t;
	                            }else
	                            if(n == FR) {
	                               if(x==(MX-1) || ((cntMoveSave==0) && aaData[y][x+1]==aaData[y][x])) continue ;
	                               // Rightward length ranges over 1 to (MX-1)-x, so it can reach
	                               // the last column.
	                               if((x+1)==(MX-1)) xLen = 1;
	                               else xLen= 1+Rand((MX-1)-x);
	                               if((cntMoveSave+1)==cntMove && aaData[y][x+xLen] == aaData[y][x])continue;
	                               int t = aaData[y][x];
	                               for(s=0; s<xLen; ++s)aaData[y][x+s] = aaData[y][x+s+1];
	                               aaData[y][x+s] = t;
	                            }else
	                            if(n == FU) {
	                               if(y==0 ||  ((cntMoveSave==0) && aaData[y-1][x]==aaData[y][x]))continue ;
	                               if((y-1)==0) yLen = 1;
	                               else yLen= 1+Rand(y-1);
	                               if((cntMoveSave+1)==cntMove && aaData[y-yLen][x] == aaData[y][x])continue;
	                               int t = aaData[y][x];
	                               for(s=0; s<yLen; ++s)aaData[y-s][x] = aaData[y-s-1][x];
	                               aaData[y-s][x] = t;
	                            }else {
	                               if(y==(MY-1) || ((cntMoveSave==0)&& aaData[y+1][x]==aaData[y][x])) continue ;
	                               if((y+1)==(MY-1)) yLen = 1;
	                               else yLen= 1+Rand((MY-1)-y);
	                               if((cntMoveSave+1)==cntMove && aaData[y+yLen][x] == aaData[y][x])continue;
	                               int t = aaData[y][x];
	                               for(s=0; s<yLen; ++s)aaData[y+s][x] = aaData[y+s+1][x];
	                               aaData[y+s][x] = t;
	                            }
	                            // Records the move with s as its length, then follows the moved
	                            // gem so the next move starts from where it landed.
	                            dir = n;
	                            aaMoveSave[cntMoveSave][0] = x;
	                            aaMoveSave[cntMoveSave][1] = y;
	                            aaMoveSave[cntMoveSave][2] = n;
	                            aaMoveSave[cntMoveSave][3] = xLen = s;      
	                            switch(n){
	                            case FL : x -= xLen;break;
	                            case FR : x += xLen;break;
	                            case FU : y -= xLen;break;
	                            case FD : y += xLen;break;
	                            }
	                            cntTry = 0;
	                            ++cntMoveSave;
	                         }
	                      }// 강제이동 cnt 까지 생성된것 
	                      // Only a full walk is judged; aaData2 keeps the scrambled board before
	                      // CheckCombo clears aaData.
	                      if(cntMoveSave >= cntMove){
	                         for(j=0; j<MY; ++j)for(i=0; i<MX; ++i)aaData2[j][i] = aaData[j][i];
	                         CheckCombo();
	                         // Accepts a scramble with at least two fewer combos than the solved
	                         // board and no more cleared gems.
	                         if(cntCombo < cntCombo0-1){
	                            if(cntDisGem <=cntDisGem0)  break;
	                         }
	                      }
	                   }
	                   if(cntTry0 < 10){
	                      // End marker after the last move; cntMoveSave is at most 100, so it fits
	                      // in row 100.
	                      aaMoveSave[cntMoveSave][0] = -1; 
	                      aaMoveSave[cntMoveSave][1] = -1; 
	                      aaMoveSave[cntMoveSave][2] = -1; 
	                      aaMoveSave[cntMoveSave][3] = 0; 
	                      cntCombo = cntCombo0;
	                      cntDisGem = cntDisGem0;
	                      for(j=0; j<MY; ++j)
	                      for(i=0; i<MX; ++i)aaData[j][i] = aaData2[j][i] ;
	                      break; //  while(true)
	                   }
	                }
	             }
	          }// while(true) 만듬
	       } // aaColor
	   }
	   /**
	    * Repeats mark, clear and fall until no run of three remains; cntCombo counts groups over
	    * all passes, e.g. two separate triples then one cascade triple give 3 combos and 9 cleared
	    * gems.
	    */
	   public int  CheckCombo(){
	      cntCombo =0;  
	      cntDisGem =0; 
	      int i, j, k;  
	      while(true){ // 콤보될때
	         if(!_FlagGemLink())break;
	         // 콤보뽑기
	         for(j=0; j<MY; ++j)for(i=0; i<MX; ++i){
	            if(aaCheck[j][i]>=0){++cntDisGem; aaData[j][i] = -1;}// 터짐
	         }
	         // 리프트
	         for(i=0; i<MX; ++i){
	            // Scans each column from the bottom up, pulling the nearest gem above into each
	            // empty cell.
	            for(j=MY-1; j>=0; --j){
	               if(aaData[j][i]==-1){
	                  for(k=j-1; k>=0; --k )if(aaData[k][i]>=0){aaData[j][i] = aaData[k][i]; aaData[k][i]=-1; break;}
	               }
	            }
	         }
	      }
	      return cntCombo;
	   }
	   /**
	    * Flood-fills one group: an unmarked cell gets link, or a new id from cntCombo when link is
	    * negative, then each same-colour triple reached by walking up, down, left and right is
	    * marked recursively; marked cells stop the recursion.
	    */
	   public void _CheckGemLink(int x, int y, int link){
	      if(aaCheck[y][x]<0){
	         if(link<0) link = cntCombo++;
	         aaCheck[y][x] = link; // 콤보 마킹
	         // 세로
	         int j;
	           // Walks up while the colour matches; j > 1 keeps j-2 on the board.
	           for(j=y;j>1; --j) if(aaData[j][x]==aaData[y][x]){
	              if(aaData[j-1][x]==aaData[y][x] && aaData[j-2][x] == aaData[y][x]){
	                  _CheckGemLink(x, j-2, link);
	                  _CheckGemLink(x, j-1, link);
	              }
	           }else break;
	        for(j=y;j<(MY-2); ++j) if(aaData[j][x]==aaData[y][x]){
	           if(aaData[j+1][x]==aaData[y][x] && aaData[j+2][x] == aaData[y][x]){
	               _CheckGemLink(x, j+2, link);
	               _CheckGemLink(x, j+1, link);
	           }
	        }else break;
	        // 가로
	        int i;
	        for(i=x; i>1; --i)  if(aaData[y][i]==aaData[y][x]){
	           if(aaData[y][i-1]==aaData[y][x] && aaData[y][i-2] == aaData[y][x]){
	               _CheckGemLink(i-2, y, link);
	               _CheckGemLink(i-1, y, link);
	           }
	        }else break;
	        for(i=x; i<(MX-2); ++i)  if(aaData[y][i]==aaData[y][x]){
	           if(aaData[y][i+1]==aaData[y][x] && aaData[y][i+2] == aaData[y][x]){
	               _CheckGemLink(i+2, y, link);
	               _CheckGemLink(i+1, y, link);
	           }
	        }else break;
	      }
	   }
	   /**
	    * Resets aaCheck and marks every run of three, returning true if any exists; a new triple
	    * reuses an id already on one of its cells so touching runs form one group.
	    */
	   public boolean _FlagGemLink(){
	      boolean isDisGem = false;
	      int j;
	      for(j=0; j<MY; ++j)
	      for(int i=0; i<MX; ++i) aaCheck[j][i] = -1; // 콤보 key 마킹
	      for(j=0; j<MY; ++j)for(int i=0; i<MX; ++i){
	         if(aaData[j][i] >= 0){
	            // A cell starting a horizontal triple is not tested for a vertical one here.
	            if((i+2) < MX && aaData[j][i]== aaData[j][i+1] && (aaData[j][i] == aaData[j][i+2])){
	               int n = -1;
	               if(aaCheck[j][i]>=0) n = aaCheck[j][i];
	               else if(aaCheck[j][i+1]>=0) n = aaCheck[j][i+1];
	               else if(aaCheck[j][i+2]>=0) n = aaCheck[j][i+2];
	               _CheckGemLink(i, j, n);
	               isDisGem = true;
	            }
	            else if(((j+2) < MY) && (aaData[j][i] >= 0)
	                  && aaData[j][i] == aaData[j+1][i] && aaData[j][i] == (aaData[j+2][i])){
	               // 수직
	               int n = -1;
	               if(aaCheck[j][i]>=0) n = aaCheck[j][i];
	               else if(aaCheck[j+1][i]>=0) n = aaCheck[j+1][i];
	               else if(aaCheck[j+2][i]>=0) n = aaCheck[j+2][i];
	               _CheckGemLink(i, j, n);
	               isDisGem = true;
	            }
	         }// 외부
	      } // 개별위치
	      return isDisGem;  
	    }
	   /**
	    * Lays a horizontal run in area row yAdd, shifted left if it would pass m_wArea, e.g. wArea
	    * 5, xAdd 4, len 3 starts at 2; an occupied cell first pushes its column toward higher
	    * rows, dropping row m_hArea-1.
	    */
	   public boolean  AddW(int color, int xAdd, int yAdd, int len){
	      int x, y;
	      // 긴블록은 위험해질때 좌측부터 밀게
	      if(xAdd+len > m_wArea)xAdd = m_wArea-len;
	      { // SetBlock
	         for(x=xAdd; x<(xAdd+len); ++x){
	            if(aaData[yAdd][x] >= 0) 
	               for(y=m_hArea-1; y>yAdd; --y) aaData[y][x] = aaData[y-1][x] ;
	            aaData[yAdd][x] = color;
	         }
	      }
	      return true;
	   }
	   /**
	    * Lays a vertical run in column xAdd, starting at m_hArea-len when it would overflow, e.g.
	    * hArea 6, yAdd 5, len 3 starts at 3; at each occupied row the cells beyond it shift one
	    * row further, and x holds a row index.
	    */
	   public boolean  AddH(int color, int xAdd, int yAdd, int len){
	      int x, y;
	      // 긴블록은 위험해질때 좌측부터 밀게
	      if(yAdd+len > m_hArea)yAdd = m_hArea-len;
	      { // SetBlock
	         for(y=yAdd; y<(yAdd+len); ++y){
	            if(aaData[y][xAdd] >= 0) 
	               for(x=m_hArea-1; x>y; --x) aaData[x][xAdd] = aaData[x-1][xAdd] ;
	            aaData[y][xAdd] = color;
	         }
	      }
	      return true;
	   } 
	   /**
	    * Slides the gem at A to B along a shared row or column, e.g. row a, b, c, d from column 0
	    * to 3 becomes b, c, d, a; same-cell or off-axis calls do nothing.
	    */
	   public void move(int xA, int yA, int xB, int yB) {
	      if(xB==xA && yB==yA) return;
	      if(xB==xA || yB==yA) {
	         xA = CGV.CheckRange(xA,0,MX-1);
	         yA = CGV.CheckRange(yA,0,MY-1);
	         xB = CGV.CheckRange(xB,0,MX-1);
	         yB = CGV.CheckRange(yB,0,MY-1);
	         int n = aaData[yA][xA];
	         int xadd = 0;
	         // xadd and yadd are the unit step toward B: -1, 0 or 1.
	         if(xB != xA) xadd = (xB-xA) / Math.abs(xB-xA);
	         int yadd = 0;
	         if(yB != yA) yadd = (yB-yA)/Math.abs(yB-yA);
	         int x=xA;
	         int y=yA;
	         while((x != xB) || (y != yB)) {
	            aaData[y][x] = aaData[y+yadd][x+xadd];
	            y +=yadd;
	            x +=xadd;
	         }
	         aaData[yB][xB] = n;
	      }
	   }
}
