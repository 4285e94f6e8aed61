package com.BraveTor;

/**
 * Level data and match engine of game 14 (CGameMain014). aaaData[y][x] holds the board level [0],
 * the gem code [1] and the ice level [2]; -1 means none, and a gem code of -1 marks a hole, a cell
 * that is not part of the board. Gem codes: 0..5 colour, 6 multicolour, 10*e+c a gem of colour c
 * with effect e (1 column blast, 2 row blast, 3 bomb).
 */
public class CGameData014 {
	int wFinal;
	int hFinal;
	int cntMoveFinal;
	// Not a colour count: the number of hits the level needs, one per ice level and one per board
	// level of every cell. CGameMain014 takes 2 more moves off in modes 3 and up when it is 20 or
	// more.
	int cntColorFinal;
	int numDisEffSet;
	int[][][] aaaData;
	int[][][] aaaDisEffSet;
	int[][][] aaaDisGem;
	boolean[][][] aaaIsBoom;

	private int MX = 8;
	private int MY = 10;
	// Steps of one wave: every step after the first needs a special gem removed in the step
	// before, so there are at most MX*MY+1 of them.
	private int MSTEP = MX * MY + 2;
	// The level test may use this many moves; the budget made from it stays below 99, the
	// number of undo snapshots CGameMain014 keeps.
	private int MMOVE = 74;

	// CGameRand's seeded tables.
	private CGameRand cRand = new CGameRand();

	private int m_cntColor;
	// Layers broken and gems removed since _DoMove started.
	private int m_cntBreak;
	private int m_cntGem;
	// Run group of each cell (-1 none), merged through aUnion. aaGroupInfo per group: 0 flags (1 a
	// row run, 2 a column run), 1 longest run, 2 its direction (1 row, 2 column), 3-4 its middle
	// cell, 5-6 the cell where a row and a column run cross (-1 none).
	private int[][] aaGroup;
	private int[] aUnion;
	private int[][] aaGroupInfo;
	private boolean[][] aaBlast;
	// The start board and random state, kept while GetData plays the level.
	private int[][][] aaaData0;
	private CGameRand cRandSave = new CGameRand();
	// Trial copy for CheckMove.
	private CGameData014 m_cTest;

	public void SetRandSeed(int n) {
		cRand.SetRandSeed(n);
	}

	/** Returns 0 to maxNum-1; maxNum must be positive. */
	public int Rand(int maxNum) {
		return cRand.Rand(maxNum);
	}

	/** Copies the random state of from into to. */
	private static void _CopyRand(CGameRand to, CGameRand from) {
		System.arraycopy(from.ar256, 0, to.ar256, 0, 256);
		System.arraycopy(from.ar256_10, 0, to.ar256_10, 0, 256);
		to.m_nSeed = from.m_nSeed;
		to.idx256 = from.idx256;
	}

	public CGameData014() {
		aaaData = new int[MY][MX][3];
		aaaData0 = new int[MY][MX][3];
		aaaDisEffSet = new int[MY][MX][3];
		aaaDisGem = new int[MY][MX][3];
		aaaIsBoom = new boolean[MY][MX][MSTEP];
		aaGroup = new int[MY][MX];
		aUnion = new int[MY*MX];
		aaGroupInfo = new int[MY*MX][7];
		aaBlast = new boolean[MY][MX];

		SetRandSeed(0);
	}

	/**
	 * Builds a level of w by h cells (capped at MX by MY) with gem colours 0..cntColor-1. n is a
	 * count of things to place: n holes (in mirrored pairs, and a single one in a middle column)
	 * and, when lvIce is above 0, n iced cells of level 0..lvIce-1. Every other cell has a board
	 * tile of level 0..lvBoard-1; the pattern is mirrored left to right. The start board has no
	 * run and at least one move. The level is then played with CheckMove's swaps on the real
	 * random state, and the budget is sized from the moves that took; a level that this play
	 * cannot clear without running out of moves is built again, easier every ten tries.
	 */
	public void GetData(int w, int h, int n, int cntColor, int lvBoard, int lvIce) {
		int cntTry, cntMove, k;

		wFinal = (w < 3 ? 3 : (w > MX ? MX : w));
		hFinal = (h < 3 ? 3 : (h > MY ? MY : h));
		m_cntColor = (cntColor < 3 ? 3 : (cntColor > 6 ? 6 : cntColor));
		if(lvBoard < 1) { lvBoard = 1; }
		if(lvBoard > 4) { lvBoard = 4; }
		if(lvIce < 0) { lvIce = 0; }
		if(lvIce > 2) { lvIce = 2; }
		if(n < 0) { n = 0; }

		cntMove = -1;
		for(cntTry=0; cntTry<40; cntTry++) {
			// First the holes go, then the ice, then the board is one level deep.
			_PutLayers(cntTry < 10 ? n : 0, cntTry < 20 && lvIce > 0 ? n : 0, cntTry < 30 ? lvBoard : 1, lvIce);
			_PutGems();
			_SaveStart();
			cntMove = _PlayTest();
			_LoadStart();
			if(cntMove >= 0) { break; }
		}
		if(cntMove < 0) {
			// Not met in testing; a budget from the hits needed.
			cntMove = cntColorFinal;
		}
		// A quarter more and 4 moves, and enough that the cut of modes 3 and up (a tenth plus 3)
		// still leaves the moves the test play took. 74 moves give 96.
		k = cntMove + cntMove / 4 + 4;
		while(k - k / 10 - 3 < cntMove) { k++; }
		cntMoveFinal = (k > 97 ? 97 : k);
	}

	/**
	 * Sets the holes, the board and ice levels and cntColorFinal; every cell that is not a hole
	 * gets gem 0 until _PutGems.
	 */
	private void _PutLayers(int nHole, int nIce, int lvBoard, int lvIce) {
		int x, y, x2, k, t, cnt;

		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) {
				aaaData[y][x][0] = -1;
				aaaData[y][x][1] = (x < wFinal && y < hFinal ? 0 : -1);
				aaaData[y][x][2] = -1;
			}
		}
		// Holes never go into row 0, so new gems always enter the board at the top.
		cnt = 0;
		for(t=0; t<50 && cnt<nHole; t++) {
			x = Rand(wFinal);
			y = 1 + Rand(hFinal - 1);
			x2 = wFinal - 1 - x;
			k = (x == x2 ? 1 : 2);
			if(cnt + k > nHole || aaaData[y][x][1] < 0) { continue; }
			aaaData[y][x][1] = -1;
			aaaData[y][x2][1] = -1;
			if(_IsShapeOk()) {
				cnt += k;
			} else {
				aaaData[y][x][1] = 0;
				aaaData[y][x2][1] = 0;
			}
		}
		for(y=0; y<hFinal; y++) {
			for(x=0; x<(wFinal+1)/2; x++) {
				if(aaaData[y][x][1] < 0) { continue; }
				k = Rand(lvBoard);
				aaaData[y][x][0] = k;
				aaaData[y][wFinal-1-x][0] = k;
			}
		}
		cnt = 0;
		for(t=0; t<50 && cnt<nIce; t++) {
			x = Rand(wFinal);
			y = Rand(hFinal);
			x2 = wFinal - 1 - x;
			k = (x == x2 ? 1 : 2);
			if(cnt + k > nIce || aaaData[y][x][1] < 0 || aaaData[y][x][2] >= 0) { continue; }
			k = Rand(lvIce);
			aaaData[y][x][2] = k;
			aaaData[y][x2][2] = k;
			cnt += (x == x2 ? 1 : 2);
		}
		cntColorFinal = 0;
		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				cntColorFinal += aaaData[y][x][0] + 1 + aaaData[y][x][2] + 1;
			}
		}
	}

	/**
	 * True when every cell lies in a row segment and in a column segment of at least three cells,
	 * so runs can reach it both ways.
	 */
	private boolean _IsShapeOk() {
		int x, y, a, b;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				if(aaaData[y][x][1] < 0) { continue; }
				for(a=x; a>0 && aaaData[y][a-1][1] >= 0; a--) { }
				for(b=x; b+1<wFinal && aaaData[y][b+1][1] >= 0; b++) { }
				if(b - a < 2) { return false; }
				for(a=y; a>0 && aaaData[a-1][x][1] >= 0; a--) { }
				for(b=y; b+1<hFinal && aaaData[b+1][x][1] >= 0; b++) { }
				if(b - a < 2) { return false; }
			}
		}
		return true;
	}

	/**
	 * Fills every cell with a random colour that makes no run with the two cells to its left or
	 * above, until the board has a move.
	 */
	private void _PutGems() {
		int x, y, c, i;

		do {
			for(y=0; y<hFinal; y++) {
				for(x=0; x<wFinal; x++) {
					if(aaaData[y][x][1] < 0) { continue; }
					c = Rand(m_cntColor);
					for(i=0; i<m_cntColor; i++) {
						if(!((x >= 2 && aaaData[y][x-1][1] == c && aaaData[y][x-2][1] == c)
						|| (y >= 2 && aaaData[y-1][x][1] == c && aaaData[y-2][x][1] == c))) { break; }
						c = (c + 1) % m_cntColor;
					}
					aaaData[y][x][1] = c;
				}
			}
		} while(!_HasMove());
	}

	private void _SaveStart() {
		int x, y, k;

		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) {
				for(k=0; k<3; k++) { aaaData0[y][x][k] = aaaData[y][x][k]; }
			}
		}
		_CopyRand(cRandSave, cRand);
	}

	private void _LoadStart() {
		int x, y, k;

		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) {
				for(k=0; k<3; k++) { aaaData[y][x][k] = aaaData0[y][x][k]; }
			}
		}
		_CopyRand(cRand, cRandSave);
	}

	/**
	 * Plays the board with CheckMove's swaps as CGameMain014 would and returns the moves until no
	 * board tile is left, or -1 if the board runs out of moves or MMOVE are not enough.
	 */
	private int _PlayTest() {
		int n, cnt;

		for(cnt=0; !IsFinish(); cnt++) {
			if(cnt >= MMOVE) { return -1; }
			n = CheckMove();
			if(n < 0) { return -1; }
			_DoMove(n % 100, n / 100 % 100, n / 10000 % 100, n / 1000000 % 100);
		}
		return cnt;
	}

	/**
	 * The swap CGameMain014 makes when (x,y) is dragged onto (x2,y2): 100 for a normal swap, the
	 * code it writes into the target for a special swap, or -1 when the gems slide back.
	 */
	private int _SwapCode(int x, int y, int x2, int y2) {
		int a, b, r;

		if(x < 0 || y < 0 || x2 < 0 || y2 < 0 || x >= wFinal || y >= hFinal || x2 >= wFinal || y2 >= hFinal) { return -1; }
		a = aaaData[y][x][1];
		b = aaaData[y2][x2][1];
		if(a < 0 || b < 0 || aaaData[y][x][2] >= 0 || aaaData[y2][x2][2] >= 0) { return -1; }
		if(a == 6 && b == 6) { return 1066; }
		if(a == 6) { return b * 10 + 1006; }
		if(b == 6) { return a * 10 + 1006; }
		if(a / 10 > 0 && b / 10 > 0) { return a * 100 + b; }
		if(a % 10 == b % 10) { return -1; }
		aaaData[y][x][1] = b;
		aaaData[y2][x2][1] = a;
		r = CheckGemSimple();
		aaaData[y][x][1] = a;
		aaaData[y2][x2][1] = b;
		return (r >= 0 ? 100 : -1);
	}

	/**
	 * Makes the swap as CGameMain014 does (states 170 and 200) and resolves it wave by wave, as
	 * states 200, 300 and 400 do, until the board is still or cleared.
	 */
	private void _DoMove(int x, int y, int x2, int y2) {
		int n, t;

		m_cntBreak = 0;
		m_cntGem = 0;
		n = _SwapCode(x, y, x2, y2);
		if(n < 0) { return; }
		if(n == 100) {
			t = aaaData[y][x][1];
			aaaData[y][x][1] = aaaData[y2][x2][1];
			aaaData[y2][x2][1] = t;
		} else {
			aaaData[y2][x2][1] = n;
			if(n == 1066) { aaaData[y][x][1] = 6; }
			else if(n % 10 == 6) { aaaData[y][x][1] = n / 10 % 10; }
			else { aaaData[y][x][1] %= 10; }
			x = y = x2 = y2 = -1;
		}
		for(t=0; t<100; t++) {
			if(CheckGemNormal(x, y, x2, y2) <= 0) { break; }
			x = y = x2 = y2 = -1;
			if(IsFinish()) { break; }
		}
	}

	/**
	 * The colour a gem code matches with: 0..5 for plain and effect gems, -1 for anything else.
	 */
	private int _Color(int v) {
		return (v >= 0 && v < 36 && v % 10 < 6 ? v % 10 : -1);
	}

	/**
	 * Returns y*100+x of the first cell of a run of three or more, or -1 if there is none.
	 */
	public int CheckGemSimple() {
		int x, y, c;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				c = _Color(aaaData[y][x][1]);
				if(c < 0) { continue; }
				if(x+2 < wFinal && _Color(aaaData[y][x+1][1]) == c && _Color(aaaData[y][x+2][1]) == c) { return y * 100 + x; }
				if(y+2 < hFinal && _Color(aaaData[y+1][x][1]) == c && _Color(aaaData[y+2][x][1]) == c) { return y * 100 + x; }
			}
		}
		return -1;
	}

	private boolean _HasMove() {
		int x, y;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				if(_SwapCode(x, y, x+1, y) >= 0 || _SwapCode(x, y, x, y+1) >= 0) { return true; }
			}
		}
		return false;
	}

	/**
	 * Returns the best swap as x + 100*y + 10000*x2 + 1000000*y2, (x,y) the upper or left cell
	 * and the one to drag, or -1 if there is none. Each swap is played out on a copy, random
	 * refills included: a clear comes first, then the most layers broken; ties go to the board
	 * that lets the next swap break most, holds most special gems and lost most gems. A swap that
	 * leaves no move comes last. The board and the random state are not changed.
	 */
	public int CheckMove() {
		int x, y, x2, y2, d, s;
		int best = -1;
		int scoreBest = 0;

		if(m_cTest == null) { m_cTest = new CGameData014(); }
		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				for(d=0; d<2; d++) {
					x2 = x + 1 - d;
					y2 = y + d;
					if(_SwapCode(x, y, x2, y2) < 0) { continue; }
					_CopyTo(m_cTest);
					m_cTest._DoMove(x, y, x2, y2);
					s = m_cTest.m_cntBreak * 1000 + m_cTest.m_cntGem;
					if(m_cTest.IsFinish()) { s += 10000000; }
					else if(!m_cTest._HasMove()) { s -= 1000000; }
					else { s += m_cTest._NextBreak() * 100 + m_cTest._CountSpecial() * 30; }
					if(best < 0 || s > scoreBest) {
						best = x + y * 100 + x2 * 10000 + y2 * 1000000;
						scoreBest = s;
					}
				}
			}
		}
		return best;
	}

	/**
	 * The most cells with ice or a board tile that one normal swap puts into a run, cascades left
	 * out.
	 */
	private int _NextBreak() {
		int x, y, x2, y2, d, i, j, t, cnt;
		int best = 0;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				for(d=0; d<2; d++) {
					x2 = x + 1 - d;
					y2 = y + d;
					if(_SwapCode(x, y, x2, y2) != 100) { continue; }
					t = aaaData[y][x][1];
					aaaData[y][x][1] = aaaData[y2][x2][1];
					aaaData[y2][x2][1] = t;
					_MarkRun();
					cnt = 0;
					for(j=0; j<hFinal; j++) {
						for(i=0; i<wFinal; i++) {
							if(aaBlast[j][i] && (aaaData[j][i][0] >= 0 || aaaData[j][i][2] >= 0)) { cnt++; }
						}
					}
					if(cnt > best) { best = cnt; }
					t = aaaData[y][x][1];
					aaaData[y][x][1] = aaaData[y2][x2][1];
					aaaData[y2][x2][1] = t;
				}
			}
		}
		return best;
	}

	/**
	 * Marks in aaBlast the cells of every run of three or more.
	 */
	private void _MarkRun() {
		int x, y, c, k;

		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) { aaBlast[y][x] = false; }
		}
		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				c = _Color(aaaData[y][x][1]);
				if(c < 0) { continue; }
				if(x+2 < wFinal && _Color(aaaData[y][x+1][1]) == c && _Color(aaaData[y][x+2][1]) == c) {
					for(k=0; k<3; k++) { aaBlast[y][x+k] = true; }
				}
				if(y+2 < hFinal && _Color(aaaData[y+1][x][1]) == c && _Color(aaaData[y+2][x][1]) == c) {
					for(k=0; k<3; k++) { aaBlast[y+k][x] = true; }
				}
			}
		}
	}

	private int _CountSpecial() {
		int x, y;
		int cnt = 0;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				if(aaaData[y][x][1] >= 6) { cnt++; }
			}
		}
		return cnt;
	}

	private void _CopyTo(CGameData014 d) {
		int x, y, k;

		d.wFinal = wFinal;
		d.hFinal = hFinal;
		d.m_cntColor = m_cntColor;
		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) {
				for(k=0; k<3; k++) { d.aaaData[y][x][k] = aaaData[y][x][k]; }
			}
		}
		_CopyRand(d.cRand, cRand);
	}

	/**
	 * Resolves one wave and returns the number of gems removed (0 when the board is still).
	 * Step 0 removes the codes the game wrote (a swap code or the no-move mark) and every run;
	 * each later step removes what the special gems removed in the step before blast. Every
	 * cell removed or blasted in step s takes one hit in step s (aaaIsBoom), which breaks its ice,
	 * or else its board, by one level. Runs of 4 make a line gem (a row run a column blast, a
	 * column run a row blast), crossing runs a bomb and runs of 5 a multicolour, in the swapped
	 * cell if it is in the run. The gems then fall, past holes, and new ones fill from the top.
	 * (x,y) and (x2,y2) are the swapped cells, or -1.
	 */
	public int CheckGemNormal(int x, int y, int x2, int y2) {
		int i, j, k, s, v, c, g, cnt;
		boolean isFire;

		for(j=0; j<MY; j++) {
			for(i=0; i<MX; i++) {
				for(k=0; k<3; k++) {
					aaaDisEffSet[j][i][k] = -1;
					aaaDisGem[j][i][k] = -1;
				}
				aaaDisGem[j][i][2] = 0;
				for(s=0; s<MSTEP; s++) { aaaIsBoom[j][i][s] = false; }
			}
		}
		numDisEffSet = 0;
		cnt = 0;

		// Step 0: the no-move mark (40000000 + gem), two multicolours (1066), a multicolour with
		// gem v (1006 + 10*v, kept as 6 + 10*v) and two effect gems (dragged*100 + target).
		for(j=0; j<hFinal; j++) {
			for(i=0; i<wFinal; i++) {
				v = aaaData[j][i][1];
				if(v >= 40000000) {
					aaaData[j][i][1] = v - 40000000;
					cnt += _Remove(i, j, v - 40000000, 0);
				} else if(v == 1066) {
					cnt += _Remove(i, j, 66, 0);
					aaaDisEffSet[j][i][1] = -1;
				} else if(v >= 1000) {
					cnt += _Remove(i, j, (v % 10 == 6 ? v - 1000 : v), 0);
					aaaDisEffSet[j][i][1] = -1;
				}
			}
		}
		_FindGroup();
		for(j=0; j<hFinal; j++) {
			for(i=0; i<wFinal; i++) {
				if(aaGroup[j][i] >= 0) { cnt += _Remove(i, j, aaaData[j][i][1], 0); }
			}
		}
		if(cnt <= 0) { return 0; }
		for(g=0; g<MY*MX && aaGroupInfo[g][1] > 0; g++) {
			if(aUnion[g] != g) { continue; }
			v = -1;
			c = _Color(aaaData[aaGroupInfo[g][4]][aaGroupInfo[g][3]][1]);
			if(aaGroupInfo[g][1] >= 5) { v = 6; }
			else if(aaGroupInfo[g][0] == 3) { v = 30 + c; }
			else if(aaGroupInfo[g][1] == 4) { v = (aaGroupInfo[g][2] == 1 ? 10 : 20) + c; }
			if(v < 0) { continue; }
			if(x2 >= 0 && aaGroup[y2][x2] >= 0 && _Root(aaGroup[y2][x2]) == g) { aaaDisGem[y2][x2][0] = v; }
			else if(x >= 0 && aaGroup[y][x] >= 0 && _Root(aaGroup[y][x]) == g) { aaaDisGem[y][x][0] = v; }
			else if(aaGroupInfo[g][5] >= 0) { aaaDisGem[aaGroupInfo[g][6]][aaGroupInfo[g][5]][0] = v; }
			else { aaaDisGem[aaGroupInfo[g][4]][aaGroupInfo[g][3]][0] = v; }
		}
		// A multicolour swapped with an effect gem v first turns the plain gems of v's colour into v.
		for(j=0; j<hFinal; j++) {
			for(i=0; i<wFinal; i++) {
				v = aaaDisEffSet[j][i][0];
				if(v < 106 || v >= 1000 || v % 10 != 6) { continue; }
				v /= 10;
				for(s=0; s<hFinal; s++) {
					for(k=0; k<wFinal; k++) {
						if(aaaDisEffSet[s][k][0] < 0 && aaaData[s][k][1] == v % 10) { aaaData[s][k][1] = v; }
					}
				}
			}
		}

		for(s=0; s+1<MSTEP; s++) {
			isFire = false;
			for(j=0; j<MY; j++) {
				for(i=0; i<MX; i++) { aaBlast[j][i] = false; }
			}
			for(j=0; j<hFinal; j++) {
				for(i=0; i<wFinal; i++) {
					if(aaaDisEffSet[j][i][2] == s && _Fire(i, j)) { isFire = true; }
				}
			}
			if(!isFire) { break; }
			for(j=0; j<hFinal; j++) {
				for(i=0; i<wFinal; i++) {
					if(!aaBlast[j][i]) { continue; }
					aaaIsBoom[j][i][s+1] = true;
					cnt += _Remove(i, j, aaaData[j][i][1], s+1);
				}
			}
		}

		for(j=0; j<hFinal; j++) {
			for(i=0; i<wFinal; i++) {
				if(aaaDisEffSet[j][i][1] == -2) { aaaDisEffSet[j][i][1] = 0; }
				if(aaaDisEffSet[j][i][2] + 1 > numDisEffSet) { numDisEffSet = aaaDisEffSet[j][i][2] + 1; }
			}
		}
		// The hits as CGameMain014 applies them to its own copy in state 300, ice first.
		for(s=0; s<=numDisEffSet; s++) {
			for(j=0; j<hFinal; j++) {
				for(i=0; i<wFinal; i++) {
					if(!aaaIsBoom[j][i][s]) { continue; }
					if(aaaData[j][i][2] >= 0) {
						aaaData[j][i][2]--;
						m_cntBreak++;
					} else if(aaaData[j][i][0] >= 0) {
						aaaData[j][i][0]--;
						m_cntBreak++;
					}
				}
			}
		}
		for(i=0; i<wFinal; i++) { _Fall(i); }
		m_cntGem += cnt;
		return cnt;
	}

	/**
	 * Marks the gem of a cell removed in step s with code v. A multicolour gets the colour it
	 * clears when it fires (-2 until then).
	 */
	private int _Remove(int x, int y, int v, int s) {
		if(aaaData[y][x][1] < 0 || aaaDisEffSet[y][x][0] >= 0) { return 0; }
		aaaDisEffSet[y][x][0] = v;
		aaaDisEffSet[y][x][1] = (v == 6 ? -2 : -1);
		aaaDisEffSet[y][x][2] = s;
		aaaIsBoom[y][x][s] = true;
		return 1;
	}

	/**
	 * Adds the blast of the gem removed at (x,y) to aaBlast; false for a plain gem.
	 */
	private boolean _Fire(int x, int y) {
		int v = aaaDisEffSet[y][x][0];
		int c, e, e2;

		if(v < 10 && v != 6) { return false; }
		if(v == 66) {
			_AddBlast(0, 0, wFinal - 1, hFinal - 1);
		} else if(v >= 1000) {
			e = v / 1000;
			e2 = v / 10 % 10;
			if(e <= 2 && e2 <= 2) {
				_AddBlast(x, 0, x, hFinal - 1);
				_AddBlast(0, y, wFinal - 1, y);
			} else if(e == 3 && e2 == 3) {
				_AddBlast(x - 2, y - 2, x + 2, y + 2);
			} else if(e == 1 || e2 == 1) {
				_AddBlast(x - 1, 0, x + 1, hFinal - 1);
			} else {
				_AddBlast(0, y - 1, wFinal - 1, y + 1);
			}
		} else if(v % 10 == 6) {
			if(aaaDisEffSet[y][x][1] == -1) {
				c = v / 10 % 10;
			} else {
				c = _MostColor();
				aaaDisEffSet[y][x][1] = c;
			}
			for(e=0; e<hFinal; e++) {
				for(e2=0; e2<wFinal; e2++) {
					if(aaaDisEffSet[e][e2][0] < 0 && _Color(aaaData[e][e2][1]) == c) { aaBlast[e][e2] = true; }
				}
			}
		} else if(v / 10 == 1) {
			_AddBlast(x, 0, x, hFinal - 1);
		} else if(v / 10 == 2) {
			_AddBlast(0, y, wFinal - 1, y);
		} else {
			_AddBlast(x - 1, y - 1, x + 1, y + 1);
		}
		return true;
	}

	private void _AddBlast(int x0, int y0, int x1, int y1) {
		int x, y;

		for(y=(y0 < 0 ? 0 : y0); y<=y1 && y<hFinal; y++) {
			for(x=(x0 < 0 ? 0 : x0); x<=x1 && x<wFinal; x++) {
				if(aaaData[y][x][1] >= 0) { aaBlast[y][x] = true; }
			}
		}
	}

	/**
	 * The most common colour among the gems that are neither removed nor blasted yet (0 if none).
	 */
	private int _MostColor() {
		int x, y, c;
		int[] a = new int[6];

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				c = _Color(aaaData[y][x][1]);
				if(c >= 0 && aaaDisEffSet[y][x][0] < 0 && !aaBlast[y][x]) { a[c]++; }
			}
		}
		c = 0;
		for(x=1; x<6; x++) {
			if(a[x] > a[c]) { c = x; }
		}
		return c;
	}

	private int _Root(int g) {
		while(aUnion[g] != g) { g = aUnion[g]; }
		return g;
	}

	/**
	 * Groups the runs of three or more among the gems not yet removed: runs that share a cell are
	 * one group. aaGroupInfo rows after the last group have a longest run of 0.
	 */
	private void _FindGroup() {
		int x, y, e, c, g, r, k;
		int cnt = 0;

		for(y=0; y<MY; y++) {
			for(x=0; x<MX; x++) { aaGroup[y][x] = -1; }
		}
		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x=e) {
				e = x + 1;
				c = _RunColor(x, y);
				if(c < 0) { continue; }
				while(e < wFinal && _RunColor(e, y) == c) { e++; }
				if(e - x < 3) { continue; }
				g = cnt++;
				_SetGroup(g, 1, e - x, (x + e - 1) / 2, y);
				for(k=x; k<e; k++) { aaGroup[y][k] = g; }
			}
		}
		for(x=0; x<wFinal; x++) {
			for(y=0; y<hFinal; y=e) {
				e = y + 1;
				c = _RunColor(x, y);
				if(c < 0) { continue; }
				while(e < hFinal && _RunColor(x, e) == c) { e++; }
				if(e - y < 3) { continue; }
				g = cnt++;
				_SetGroup(g, 2, e - y, x, (y + e - 1) / 2);
				for(k=y; k<e; k++) {
					if(aaGroup[k][x] >= 0) {
						r = _Root(aaGroup[k][x]);
						aUnion[r] = g;
						aaGroupInfo[g][0] |= aaGroupInfo[r][0];
						if(aaGroupInfo[r][1] > aaGroupInfo[g][1]) {
							aaGroupInfo[g][1] = aaGroupInfo[r][1];
							aaGroupInfo[g][2] = aaGroupInfo[r][2];
							aaGroupInfo[g][3] = aaGroupInfo[r][3];
							aaGroupInfo[g][4] = aaGroupInfo[r][4];
						}
						aaGroupInfo[g][5] = x;
						aaGroupInfo[g][6] = k;
					}
					aaGroup[k][x] = g;
				}
			}
		}
		if(cnt < MY*MX) { aaGroupInfo[cnt][1] = 0; }
	}

	private void _SetGroup(int g, int dir, int len, int x, int y) {
		aUnion[g] = g;
		aaGroupInfo[g][0] = dir;
		aaGroupInfo[g][1] = len;
		aaGroupInfo[g][2] = dir;
		aaGroupInfo[g][3] = x;
		aaGroupInfo[g][4] = y;
		aaGroupInfo[g][5] = -1;
		aaGroupInfo[g][6] = -1;
	}

	private int _RunColor(int x, int y) {
		return (aaaDisEffSet[y][x][0] >= 0 ? -1 : _Color(aaaData[y][x][1]));
	}

	/**
	 * Drops the gems of column x that stay, and the special gems made in it, past the holes onto
	 * the lowest free cells, then fills the cells left at the top with new gems. aaaDisGem[y][x][2]
	 * gets how far the gem now in each cell fell, counted in rows; a new gem counts from above the
	 * board.
	 */
	private void _Fall(int x) {
		int y, k, v, cntNew, idx;

		k = hFinal - 1;
		for(y=hFinal-1; y>=0; y--) {
			if(aaaData[y][x][1] < 0) { continue; }
			if(aaaDisEffSet[y][x][0] >= 0) {
				if(aaaDisGem[y][x][0] < 0) { continue; }
				v = aaaDisGem[y][x][0];
			} else {
				v = aaaData[y][x][1];
			}
			while(aaaData[k][x][1] < 0) { k--; }
			aaaData[k][x][1] = v;
			aaaDisGem[k][x][2] = k - y;
			k--;
		}
		cntNew = 0;
		for(y=0; y<=k; y++) {
			if(aaaData[y][x][1] >= 0) { cntNew++; }
		}
		idx = 0;
		for(y=0; y<=k; y++) {
			if(aaaData[y][x][1] < 0) { continue; }
			aaaData[y][x][1] = Rand(m_cntColor);
			aaaDisGem[y][x][2] = y + cntNew - idx;
			idx++;
		}
	}

	/**
	 * True when no cell has a board tile left.
	 */
	public boolean IsFinish() {
		int x, y;

		for(y=0; y<hFinal; y++) {
			for(x=0; x<wFinal; x++) {
				if(aaaData[y][x][0] >= 0) { return false; }
			}
		}
		return true;
	}
}
