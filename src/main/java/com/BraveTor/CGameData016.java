/*
 * Builds random grid puzzles and checks them by replaying their boxes. Each box sits on an origin
 * cell and covers cells with zero to four straight arms, and some arms turn once. A generator made
 * of two shuffled 256-entry tables and seeded through SetRandSeed drives every random choice, so
 * the same seed followed by the same calls gives the same puzzle. GetData repeatedly calls
 * _GetData to lay boxes into aaData, then replays the boxes with PutTest on aaTest to drop
 * redundant ones and reorder the rest. wFinal and hFinal bound every grid check, so they must hold
 * the size in use before _GetData runs; results are aaData, rows 0 to cntBoxFinal-1 of aaAnswer,
 * wFinal and hFinal.
 */
package com.BraveTor;

public class CGameData016 {
	/**
	 * Bounds for _IsLink, _IsEmpty, IsDataEmpty and every grid scan; GetData sets them to the
	 * attempted size, and _GetData then shrinks them to the bounding box of filled cells.
	 */
	int hFinal;
	int wFinal;

	/**
	 * Generator state: m_nSeed stays below 8388608, both tables stay permutations of 0..255
	 * because they are only ever swapped, and idx256 is the last position read, -1 right after a
	 * reseed.
	 */
	int m_nSeed;
	int idx256;
	int[] ar256;
	int[] ar256_10;

	/**
	 * Caps on width, height and box count; every work array is sized from them.
	 */
	int MX;
	int MY;
	int MBOX;
	/**
	 * Cell codes: -1 empty, 0 a box with no arm during generation, k+1 for box k; after GetData
	 * rebuilds it from aaTest it holds the 0-based index PutTest wrote.
	 */
	int[][] aaData;
	/**
	 * -2 outside the shape, -1 a shape cell not yet covered, 0 or more the index of the box
	 * covering it.
	 */
	int[][] aaTest;
	/**
	 * Cell numbers y*w+x in shuffled order, consumed once each per attempt.
	 */
	int[] aRandXY;
	int[][] aaAnswer;
	int[][] aaAnswer2;
	/**
	 * Order in which the other boxes are placed during a trial; it holds cntBoxFinal-1 indices.
	 */
	int[] aTry;
	int cntBoxFinal;

	/**
	 * Ray rows: [0] x (-1 once dead), [1] y, [2] direction 0 up, 1 left, 2 down, 3 right, [3] turn
	 * code, [4] set once the ray has turned (PutTest only).
	 */
	int cntGrow;
	int[][] aaGrow;

	/**
	 * Full reseed: the tables are rebuilt from n before shuffling, so equal n with equal
	 * CGV.gameSelect and CGV.levelSelect gives an equal Rand sequence.
	 */
	public void SetRandSeed(int n) {
		_SetRandSeed(n, true);
	}

	/**
	 * With isNextSeed true, both tables are refilled as 0..255 rotated by n (gameSelect 0), or as
	 * a reversed run shifted by n plus levelSelect*1473. With false they keep their order, m_nSeed
	 * steps by one and n is not read. Example: n=3 with gameSelect 0 fills 3,4,...,255,0,1,2.
	 */
	public void _SetRandSeed(int n, boolean isNextSeed) {
		int i, k, p, q, r, t;

		if(isNextSeed) {
			n = Math.abs(n);
			if(CGV.gameSelect == 0) {
				for(i=0; i<256; i++) {
					ar256[i] = (i+n) % 256;
					ar256_10[i] = (i+n) % 256;
				}
			} else {
				p = (CGV.levelSelect * 1473);
				n += p;
				for(i=0; i<256; i++) {
					ar256[i] = (256 - i + n) % 256;
					ar256_10[i] = (256 - i + n) % 256;
				}
			}
		}
		m_nSeed = (isNextSeed ? Math.abs(n) : m_nSeed+1) % 8388608;
		// Each index i is swapped with a position k computed from i, the previous k and m_nSeed.
		// The formula switches between sum and product on k's parity, and k carries from the ar256
		// swap into the ar256_10 swap.
		k = 0;
		for(i=0; i<256; i++) {
			if(k % 2 == 0) { p = ar256[i] + m_nSeed + 1; } else { p = (ar256[i]+1) * m_nSeed; }
			r = i + k + (k % 73);
			t = r + (k % 13);
			k = Math.abs(p + t) % 256;
			t = ar256[i];
			ar256[i] = ar256[k];
			ar256[k] = t;

			if(k % 2 == 0) { q = ar256[i] + m_nSeed + 2; } else { q = (ar256[i]+2) * m_nSeed; }
			r = i + k + (k % 93);
			t = r + (k % 11);
			k = Math.abs(q + t) % 256;
			t = ar256_10[i];
			ar256_10[i] = ar256_10[k];
			ar256_10[k] = t;
		}
		// The next Rand call reads position 0 of the freshly shuffled tables.
		idx256 = -1;
	}

	/**
	 * Returns 0..maxNum-1; maxNum must be at least 1, since % 0 throws ArithmeticException. Below
	 * 256 one table byte is used; otherwise ar256 + ar256_10*256 gives 0..65535. Example: maxNum
	 * 300 with entries 5 and 2 gives 517 % 300 = 217.
	 */
	public int Rand(int maxNum) {
		// Every call consumes one position; after position 255 the tables are reshuffled in place
		// before reading again.
		if(idx256 == 255) {
			_SetRandSeed((ar256[255] + (ar256_10[255] * 256) + (ar256[255 -1] * 256 * 256)), false);
		}
		idx256++;
		return (maxNum < 256 ? Math.abs(ar256[idx256]) % maxNum : (Math.abs(ar256[idx256])+(Math.abs(ar256_10[idx256]) * 256)) % maxNum);
	}

	public CGameData016() {
		m_nSeed = 0;
		idx256 = -1;
		ar256 = new int[256];
		ar256_10 = new int[256];

		MX = 8;
		MY = 9;
		MBOX = 8;
		aaData = new int[MY][MX];
		aaTest = new int[MY][MX];
		aRandXY = new int[MY*MX];
		aaAnswer = new int[MBOX][10]; // x,y,form,sub,turn,turn2,tx,ty,isLimit,test_point
		// One row more than aaAnswer: row MBOX holds a box's original row while GetData tries it
		// in converted form.
		aaAnswer2 = new int[MBOX+1][10];
		aTry = new int[MX];
		cntBoxFinal = 0;

		cntGrow = 0;
		// At most eight rays can be live at once for one box.
		aaGrow = new int[8][5];

		// Seeds with 0 so Rand works before any caller reseeds.
		SetRandSeed(0);
	}

	/**
	 * Generates a puzzle of at most pWidth by pHeight cells with at most pBox boxes, clamped to
	 * MX, MY and MBOX. Each failed check restarts the loop with a fresh attempt, and the size and
	 * box count shrink as attempts pile up. Reaching the break at the end of all checks is the
	 * only way out.
	 */
	public void GetData(int pWidth, int pHeight, int pBox) {
		int i, j, k, t, x, y;
		int p = 0;
		int cntLoop = 0;
		int w = 2;
		int cntBox = 2;
		int w0 = (pWidth < MX ? pWidth : MX);
		int h0 = (pHeight < MY ? pHeight : MY);
		int cntBox0 = (pBox < MBOX ? pBox : MBOX);
		int isNeedTest = 0;
		boolean isFindNoNeedAnswer = false;

		for(;;) {
			cntLoop++;
			// Width drops by one at attempts 30, 60, 90; box count at 50, 80, 110; height at 50,
			// 100; floors are half the limit plus one. Example: 8 by 9 with 8 boxes at attempt 65
			// gives width 6, height 8 and 7 boxes.
			p = cntLoop / 10;
			w = (p < 0 ? w0 : w0 - p / 3);
			p--;
			k = (p < 0 ? w0 : w0 - p / 3);
			cntBox = (p+1 < 2 ? cntBox0 : cntBox0 - (p+1-2) / 3);
			j = h0 - cntLoop / 50;

			if(w < w0/2+1) { w = w0/2+1; }
			if(j < h0/2+1) { j = h0/2+1; }
			if(cntBox < cntBox0/2+1) { cntBox = cntBox0/2+1; }
			// These must be set before _GetData, because _IsLink limits arm growth to wFinal by
			// hFinal.
			wFinal = w;
			hFinal = j;
			cntBoxFinal = cntBox;
			if(_GetData(w, j, cntBox) == false) { continue; }
			if(cntBoxFinal < 2) { continue; }

			p = 0;
			// Counts filled cells into p and sets column 8 for each box whose cell touches a
			// filled cell of another value; a touching arm-less box, still 0 here, counts.
			for(y=0; y<hFinal; y++) {
				for(x=0; x<wFinal; x++) {
					if(aaData[y][x] >= 0) {
						p++;
						if(aaData[y][x] > 0) {
							if(aaAnswer[aaData[y][x]-1][8] == 0) {
								if(y > 0 && aaData[y-1][x] >= 0 && aaData[y-1][x] != aaData[y][x]) {
									aaAnswer[aaData[y][x]-1][8] = 1;
								} else if(x > 0 && aaData[y][x-1] >= 0 && aaData[y][x-1] != aaData[y][x]) {
									aaAnswer[aaData[y][x]-1][8] = 1;
								} else if(y+1 < hFinal && aaData[y+1][x] >= 0 && aaData[y+1][x] != aaData[y][x]) {
									aaAnswer[aaData[y][x]-1][8] = 1;
								} else if(x+1 < wFinal && aaData[y][x+1] >= 0 && aaData[y][x+1] != aaData[y][x]) {
									aaAnswer[aaData[y][x]-1][8] = 1;
								}
							}
						}
					}
				}
			}

			// find test point.
			for(y=0; y<cntBoxFinal; y++) {
				// Arm-less boxes get their number y+1 here; a box with column 8 still 0 touches no
				// other box and forces a new attempt.
				if(aaAnswer[y][2] == 0) { aaData[aaAnswer[y][1]][aaAnswer[y][0]] = y+1; }
				if(aaAnswer[y][8] == 0) { break; }
			}
			if(y < cntBoxFinal) { continue; }
			// Example: an 8 by 9 area needs 48 filled cells in the first nine attempts and 36
			// after that.
			k = (cntLoop < 10 ? wFinal * hFinal * 2 / 3 : wFinal * hFinal / 2);
			if(p < k) { continue; }

			// delete limit answer.
			p = 0;
			// Counts pairs with equal form, sub and both turns; with 6 boxes at most 2 pairs pass,
			// since 3+1 exceeds 6/2.
			for(y=0; y<cntBoxFinal-1; y++) {
				for(x=y+1; x<cntBoxFinal; x++) {
					if(aaAnswer[y][2] == aaAnswer[x][2]
					&& aaAnswer[y][3] == aaAnswer[x][3]
					&& aaAnswer[y][4] == aaAnswer[x][4]
					&& aaAnswer[y][5] == aaAnswer[x][5]) {
						p++;
					}
				}
			}
			if(p+1 > cntBoxFinal / 2) { continue; }

			// delete useless answer.
			for(k=cntBoxFinal-1; k>=0; k--) {
				if((aaAnswer[k][2] == 1 && aaAnswer[k][4] == 0)
				|| (aaAnswer[k][2] == 2 && aaAnswer[k][4] == 0 && aaAnswer[k][5] == 0 && (aaAnswer[k][3] == 4 || aaAnswer[k][3] == 5))) {
					continue;
				}
				break;
			}
			if(k >= 0) {
				isNeedTest = 0;
				isFindNoNeedAnswer = false;
				// Leaves each remaining box out in turn and places the others. With no cell left
				// uncovered the box is dropped; with exactly one, it is dropped, aaData is rebuilt
				// from aaTest so that cell leaves the shape, and the pass repeats; with more, it
				// stays.
				for(;;) {
					// Only -1 or 1 is ever stored and the loop exits only on -1, so the check
					// after it always sets isFindNoNeedAnswer and compaction always runs.
					isNeedTest = -1;
					for(i=cntBoxFinal-1; i>=0; i--) {
						if(aaAnswer[i][0] < 0) { continue; }

						for(y=0; y<hFinal; y++) {
							for(x=0; x<wFinal; x++) {
								aaTest[y][x] = (aaData[y][x] >= 0 ? -1 : -2);
							}
						}

						// Placement order matters: each ray only takes cells still -1, so earlier
						// boxes win contested cells.
						for(k=cntBoxFinal-1; k>=0; k--) {
							if(k != i && aaAnswer[k][0] >= 0) {
								PutTest(k, aaAnswer[k][0], aaAnswer[k][1]);
							}
						}

						j = CheckEmptyNum();
						if(j == 0) {
							aaAnswer[i][0] = -1;
							isFindNoNeedAnswer = true;
						} else if(j == 1) {
							aaAnswer[i][0] = -1;
							for(y=0; y<hFinal; y++) {
								for(x=0; x<wFinal; x++) {
									aaData[y][x] = (aaTest[y][x] >= 0 ? aaTest[y][x] : -1);
								}
							}
							isNeedTest = 1;
							isFindNoNeedAnswer = true;
						}
					}
					if(isNeedTest > 0) { isFindNoNeedAnswer = false; }
					if(isNeedTest <= 0) { break; }
				}
				if(isNeedTest < 0) { isFindNoNeedAnswer = true; }
				if(isFindNoNeedAnswer) {
					// Dropped rows carry -1 in column 0; kept rows shift down in order, are placed
					// again, and aaData takes their new indices, with cells left uncovered
					// becoming empty.
					p = 0;
					for(k=0; k<cntBoxFinal; k++) {
						if(aaAnswer[k][0] < 0) { continue; }

						for(y=0; y<aaAnswer[0].length; y++) {
							aaAnswer[p][y] = aaAnswer[k][y];
						}
						p++;
					}
					cntBoxFinal = p;
					if(cntBoxFinal < 2) { continue; }

					for(y=0; y<hFinal; y++) {
						for(x=0; x<wFinal; x++) {
							aaTest[y][x] = (aaData[y][x] >= 0 ? -1 : -2);
						}
					}
					for(k=cntBoxFinal-1; k>=0; k--) {
						if(aaAnswer[k][0] >= 0) {
							PutTest(k, aaAnswer[k][0], aaAnswer[k][1]);
						}
					}
					for(y=0; y<hFinal; y++) {
						for(x=0; x<wFinal; x++) {
							aaData[y][x] = (aaTest[y][x] >= 0 ? aaTest[y][x] : -1);
						}
					}
				}

				// sort answer by order of appearance.
				if(cntBoxFinal >= 3) {
					for(j=0; j<cntBoxFinal; j++) {
						// single ?
						for(y=0; y<aaAnswer[0].length; y++) {
							// Snapshot taken before the conversion below; the copy-back after the
							// loop writes aaAnswer2 rows into aaAnswer.
							aaAnswer2[j][y] = aaAnswer[j][y];
						}
						// A plain straight single arm is tried as a straight pair: even sub (up or
						// down) becomes 4, odd (left or right) becomes 5.
						if(aaAnswer[j][2] == 1 && aaAnswer[j][4] == 0) {
							aaAnswer[j][2] = 2;
							aaAnswer[j][3] = (aaAnswer[j][3] % 2 == 0 ? 4 : 5);
						}
					}
					for(j=0; j<cntBoxFinal; j++) {
						p = 0;
						for(i=0; i<cntBoxFinal; i++) {
							if(i != j) { aTry[p++] = i; }
						}
						p = cntBoxFinal;
						while(p-- > 0) {
							// see [try] sequence order.
							for(i=0; i<cntBoxFinal-1; i++) {
								k = Rand(cntBoxFinal-1);
								if(i != k) {
									t = aTry[i];
									aTry[i] = aTry[k];
									aTry[k] = t;
								}
							}

							// test with [try] sequence that is the answer with short appear.
							// check first point.
							for(y=0; y<hFinal; y++) {
								for(x=0; x<wFinal; x++) {
									aaTest[y][x] = (aaData[y][x] >= 0 ? -1 : -2);
								}
							}
							// Places aTry from the end down, so aTry[0] is placed last and takes
							// what is left.
							for(i=cntBoxFinal-1; i>0; i--) {
								PutTest(aTry[i-1], aaAnswer[aTry[i-1]][0], aaAnswer[aTry[i-1]][1]);
							}
							if(IsTestFinish() == false) { continue; }

							// sort answer by try order.
							// final answer is the test-clear answer.
							for(k=0; k<cntBoxFinal; k++) {
								for(y=0; y<aaAnswer[0].length; y++) {
									aaAnswer2[k][y] = aaAnswer[k][y];
								}
							}
							// Row k-1 receives box aTry[k-1]; the full copy is taken first because
							// rows are overwritten in place.
							for(k=cntBoxFinal-1; k>0; k--) {
								for(y=0; y<aaAnswer[0].length; y++) {
									aaAnswer[k-1][y] = aaAnswer2[aTry[k-1]][y];
								}
							}
							for(y=0; y<hFinal; y++) {
								for(x=0; x<wFinal; x++) {
									aaData[y][x] = (aaTest[y][x] >= 0 ? aaTest[y][x] : -1);
								}
							}

							// delete answer that is tested in order.
							{
								// After the reorder, rows 0 to n-2 hold every box except j, so
								// cutting the last row removes j.
								cntBoxFinal--;
								// Refreshes aaAnswer2 so the copy-back keeps the new order.
								for(p=0; p<cntBoxFinal; p++) {
									for(y=0; y<aaAnswer[0].length; y++) {
										aaAnswer2[p][y] = aaAnswer[p][y];
									}
								}
							}
							break;
						}
					}
					for(p=0; p<cntBoxFinal; p++) {
						for(y=0; y<aaAnswer[0].length; y++) {
							aaAnswer[p][y] = aaAnswer2[p][y];
						}
					}
				}

				// re-sort answer by order of test-fail count.
				if(cntBoxFinal > 3) {
					for(j=0; j<cntBoxFinal; j++) {
						if(aaAnswer[j][9] > 2) { continue; } // test point appeared more than 2.

						p = 0;
						for(i=0; i<cntBoxFinal; i++) {
							if(i != j) { aTry[p++] = i; }
						}
						p = cntBoxFinal * (cntBoxFinal -1);
						while(p-- > 0) {
							// see [try] sequence order.
							for(i=0; i<cntBoxFinal-1; i++) {
								k = Rand(cntBoxFinal-1);
								if(i != k) {
									t = aTry[i];
									aTry[i] = aTry[k];
									aTry[k] = t;
								}
							}

							// test with [try] sequence that is the answer with short appear.
							// check first point.
							// try only cntBoxFinal * (cntBoxFinal - 1) times.
							for(y=0; y<hFinal; y++) {
								for(x=0; x<wFinal; x++) {
									aaTest[y][x] = (aaData[y][x] >= 0 ? -1 : -2);
								}
							}
							// if single, try to recover the single answer.
							if(aaAnswer[aTry[0]][2] == 1 && aaAnswer[aTry[0]][4] == 0) {
								// The saved row lets a failed trial restore the box; on success
								// the break skips the restore, so the converted form stays.
								for(y=0; y<aaAnswer[0].length; y++) {
									aaAnswer2[MBOX][y] = aaAnswer[aTry[0]][y];
								}
								aaAnswer[aTry[0]][2] = 2;
								aaAnswer[aTry[0]][3] = (aaAnswer[aTry[0]][3] % 2 == 0 ? 4 : 5);

								for(k=cntBoxFinal-1; k>0; k--) {
									PutTest(aTry[k-1], aaAnswer[aTry[k-1]][0], aaAnswer[aTry[k-1]][1]);
								}
								if(IsTestFinish()) {
									// sort answer by try order.
									// final answer is the test-clear answer.
									for(k=0; k<cntBoxFinal; k++) {
										for(y=0; y<aaAnswer[0].length; y++) {
											aaAnswer2[k][y] = aaAnswer[k][y];
										}
									}
									for(k=cntBoxFinal-1; k>0; k--) {
										for(y=0; y<aaAnswer[0].length; y++) {
											aaAnswer[k-1][y] = aaAnswer2[aTry[k-1]][y];
										}
									}
									for(y=0; y<hFinal; y++) {
										for(x=0; x<wFinal; x++) {
											aaData[y][x] = (aaTest[y][x] >= 0 ? aaTest[y][x] : -1);
										}
									}

									// delete answer that is tested in order.
									{
										cntBoxFinal--;
										break;
									}
								}
								for(y=0; y<aaAnswer[0].length; y++) {
									aaAnswer[aTry[0]][y] = aaAnswer2[MBOX][y];
								}
								// A trial with a plain straight first box ends here and never runs
								// the unconverted test below.
								continue;
							}

							for(k=cntBoxFinal-1; k>0; k--) {
								PutTest(aTry[k-1], aaAnswer[aTry[k-1]][0], aaAnswer[aTry[k-1]][1]);
							}
							if(IsTestFinish()) {
								// sort answer by try order.
								// final answer is the test-clear answer.
								for(k=0; k<cntBoxFinal; k++) {
									for(y=0; y<aaAnswer[0].length; y++) {
										aaAnswer2[k][y] = aaAnswer[k][y];
									}
								}
								for(k=cntBoxFinal-1; k>0; k--) {
									for(y=0; y<aaAnswer[0].length; y++) {
										aaAnswer[k-1][y] = aaAnswer2[aTry[k-1]][y];
									}
								}
								for(y=0; y<hFinal; y++) {
									for(x=0; x<wFinal; x++) {
										aaData[y][x] = (aaTest[y][x] >= 0 ? aaTest[y][x] : -1);
									}
								}

								// delete answer that is tested in order.
								{
									cntBoxFinal--;
									break;
								}
							}
						}
					}
				}
				// Leaves the generation loop after every check has passed.
				break;
			}
		}
	}

	/**
	 * Runs one generation attempt on a w by h area. Cells are visited in random order and a box
	 * starts at each unused cell. Its arm count is drawn from the open directions and its arms
	 * grow, then the filled bounding box is moved to the top-left. Running out of cells at box k
	 * stores k-1 in cntBoxFinal.
	 */
	public boolean _GetData(int w, int h, int cntBox) {
		int i, j, k, m, p, type;
		int wh = w * h;

		int x = 0;
		int y = 0;
		int idxRandXY = 0;
		int[] ar = new int[4];

		// Each position is swapped with one drawn from Rand(wh).
		for(j=0; j<wh; j++) { aRandXY[j] = j; }
		for(j=0; j<wh; j++) {
			i = Rand(wh);
			if(j != i) {
				k = aRandXY[j];
				aRandXY[j] = aRandXY[i];
				aRandXY[i] = k;
			}
		}

		for(j=0; j<h; j++) {
			for(i=0; i<w; i++) {
				aaData[j][i] = -1;
			}
		}

		for(k=0; k<cntBox; k++) {
			aaAnswer[k][0] = -1;
			aaAnswer[k][1] = -1;
			aaAnswer[k][2] = 0;
			aaAnswer[k][3] = 0;
			aaAnswer[k][4] = 0;
			aaAnswer[k][5] = 0;
			aaAnswer[k][8] = 0;

			// Skips cells that earlier arms already filled.
			while(idxRandXY < wh) {
				x = aRandXY[idxRandXY] % w;
				y = aRandXY[idxRandXY] / w;
				idxRandXY++;
				if(aaData[y][x] != -1) { continue; }
				// search from any position in every loop.

				break;
			}
			if(idxRandXY >= wh) {
				cntBoxFinal = k-1;
				return true;
			}

			// ar[d] is 1 when an arm can start toward d and 0 when not; chosen arms are later
			// marked 2.
			ar[0] = (_IsLink(x, y-1, 0) ? 1 : 0);
			ar[1] = (_IsLink(x-1, y, 1) ? 1 : 0);
			ar[2] = (_IsLink(x, y+1, 2) ? 1 : 0);
			ar[3] = (_IsLink(x+1, y, 3) ? 1 : 0);
			p = 0;
			for(i=0; i<4; i++) { p += ar[i]; }

			aaAnswer[k][0] = x;
			aaAnswer[k][1] = y;
			// No open direction makes an arm-less box: value 0 and column 8 set, so the touch
			// check in GetData passes it.
			if(p == 0) {
				aaData[y][x] = 0; // single !
				aaAnswer[k][2] = 0;
				aaAnswer[k][8] = 1;
				continue;
			}

			for(m=0;;) {
				if(m >= 10) { return false; }
				m++;

				// Arm count 1 to p; e.g. p=3 gives Rand(3)+1 in 1..3.
				type = Rand(p)+1;

				aaData[y][x] = k+1;
				aaAnswer[k][2] = type;
				if(type == 4) {
					// all.
					ar[0] = 2; ar[1] = 2; ar[2] = 2; ar[3] = 2;
					break;
				}
				if(type == 3) {
					// 3 way.
					for(;;) {
						i = Rand(4);
						if(i == 0 && ar[0] == 1 && ar[1] == 1 && ar[2] == 1) {
							ar[0] = 2; ar[1] = 2; ar[2] = 2; aaAnswer[k][3] = 1; break;
						} else if(i == 1 && ar[1] == 1 && ar[2] == 1 && ar[3] == 1) {
							ar[1] = 2; ar[2] = 2; ar[3] = 2; aaAnswer[k][3] = 2; break;
						} else if(i == 2 && ar[2] == 1 && ar[3] == 1 && ar[0] == 1) {
							ar[0] = 2; ar[2] = 2; ar[3] = 2; aaAnswer[k][3] = 3; break;
						} else if(i == 3 && ar[3] == 1 && ar[0] == 1 && ar[1] == 1) {
							ar[0] = 2; ar[1] = 2; ar[3] = 2; aaAnswer[k][3] = 0; break;
						}
					}
					break;
				}

				// single & double.
				p = 0;
				// Picks random open directions until type arms are chosen; this ends because at
				// least type directions are open.
				while(p < type) {
					i = Rand(4);
					if(ar[i] != 1) { continue; }

					p++;
					aaData[y][x] = k+1;
					ar[i] = 2;
				}

				// For one arm, sub is its direction; pairs use 0 up+left, 1 left+down, 2
				// down+right, 3 right+up, 4 up+down, 5 left+right.
				if(type == 1) {
					if(ar[0] == 2) { aaAnswer[k][3] = 0; }
					else if(ar[1] == 2) { aaAnswer[k][3] = 1; }
					else if(ar[2] == 2) { aaAnswer[k][3] = 2; }
					else if(ar[3] == 2) { aaAnswer[k][3] = 3; }
				} else {
					if(ar[0] == 2 && ar[1] == 2) { aaAnswer[k][3] = 0; }
					else if(ar[1] == 2 && ar[2] == 2) { aaAnswer[k][3] = 1; }
					else if(ar[2] == 2 && ar[3] == 2) { aaAnswer[k][3] = 2; }
					else if(ar[3] == 2 && ar[0] == 2) { aaAnswer[k][3] = 3; }
					else if(ar[0] == 2 && ar[2] == 2) { aaAnswer[k][3] = 4; }
					else if(ar[1] == 2 && ar[3] == 2) { aaAnswer[k][3] = 5; }
				}
				break;
			}
			// Collects the turned rays of this box for the straight continuation below.
			cntGrow = 0;
			for(i=0; i<4; i++) {
				if(ar[i] != 2) { continue; }

				switch(i) {
				// Length is drawn up to the distance to the edge; e.g. y=3 going up draws 1..4. At
				// the maximum the last step leaves the grid, so the end is always recorded; a
				// shorter arm that completes every step records no end or turn.
				case 0: p = Rand(y+1)+1; break;
				case 1: p = Rand(x+1)+1; break;
				case 2: p = Rand(h-y)+1; break;
				default: p = Rand(w-x)+1; break;
				}
				for(j=0; j<p; j++) {
					// up.
					if(i == 0 && _IsLink(x, y-j-1, i)) {
						aaData[y-j-1][x] = k+1;
						continue;
					}
					// left.
					if(i == 1 && _IsLink(x-j-1, y, i)) {
						aaData[y][x-j-1] = k+1;
						continue;
					}
					// down.
					if(i == 2 && _IsLink(x, y+j+1, i)) {
						aaData[y+j+1][x] = k+1;
						continue;
					}
					// right.
					if(i == 3 && _IsLink(x+j+1, y, i)) {
						aaData[y][x+j+1] = k+1;
						continue;
					}

					switch(i) {
					// tx, ty mark the arm's last cell, the origin itself when j is 0.
					case 0: aaAnswer[k][6] = x; aaAnswer[k][7] = y - j; break;
					case 1: aaAnswer[k][6] = x - j; aaAnswer[k][7] = y; break;
					case 2: aaAnswer[k][6] = x; aaAnswer[k][7] = y + j; break;
					case 3: aaAnswer[k][6] = x + j; aaAnswer[k][7] = y; break;
					}

					// single turn.
					if(type == 1) {
						p = Rand(4);
						if(i == 0) {
							if((p == 1 || p == 3) && _IsLink(x-1, y-j, 1)) { aaAnswer[k][4] = 1; }
							else if((p == 2 || p == 3) && _IsLink(x+1, y-j, 3)) { aaAnswer[k][4] = 2; }

							if(p == 3 && _IsLink(x-1, y-j, 1) && _IsLink(x+1, y-j, 3)) { aaAnswer[k][4] = 3; }

							switch(aaAnswer[k][4]) {
							case 1:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 1;
								break;
							case 2:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 2;
								break;
							case 3:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 1;
								aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 2;
								break;
							}
						} else if(i == 1) {
							if((p == 1 || p == 3) && _IsLink(x-j, y+1, 2)) { aaAnswer[k][4] = 1; }
							else if((p == 2 || p == 3) && _IsLink(x-j, y-1, 0)) { aaAnswer[k][4] = 2; }

							if(p == 3 && _IsLink(x-j, y+1, 2) && _IsLink(x-j, y-1, 0)) { aaAnswer[k][4] = 3; }

							switch(aaAnswer[k][4]) {
							case 1:
								aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 1;
								break;
							case 2:
								aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 2;
								break;
							case 3:
								aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 1;
								aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 2;
								break;
							}
						} else if(i == 2) {
							if((p == 1 || p == 3) && _IsLink(x+1, y+j, 3)) { aaAnswer[k][4] = 1; }
							else if((p == 2 || p == 3) && _IsLink(x-1, y+j, 1)) { aaAnswer[k][4] = 2; }

							if(p == 3 && _IsLink(x+1, y+j, 3) && _IsLink(x-1, y+j, 1)) { aaAnswer[k][4] = 3; }

							switch(aaAnswer[k][4]) {
							case 1:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 1;
								break;
							case 2:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 2;
								break;
							case 3:
								aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 1;
								aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 2;
								break;
							}
						} else {
							if((p == 1 || p == 3) && _IsLink(x+j, y-1, 0)) { aaAnswer[k][4] = 1; }
							else if((p == 2 || p == 3) && _IsLink(x+j, y+1, 2)) { aaAnswer[k][4] = 2; }

							if(p == 3 && _IsLink(x+j, y-1, 0) && _IsLink(x+j, y+1, 2)) { aaAnswer[k][4] = 3; }

							switch(aaAnswer[k][4]) {
							case 1:
								aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 1;
								break;
							case 2:
								aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 2;
								break;
							case 3:
								aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 1;
								aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
								aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 2;
								break;
							}
						}
						break;
					}

					// double turn.
					if(type == 2) {
						// A straight pair turns here: the up or left arm stores its turn in column
						// 4 and the down or right arm in column 5. Rand(3) makes no turn one
						// outcome in three.
						if(aaAnswer[k][3] == 4) {
							p = Rand(3);
							if(i == 0) {
								if(p == 1 && _IsLink(x-1, y-j, 1)) { aaAnswer[k][4] = 1; }
								else if(p == 2 && _IsLink(x+1, y-j, 3)) { aaAnswer[k][4] = 2; }

								switch(aaAnswer[k][4]) {
								case 1:
									aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 1;
									break;
								case 2:
									aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 2;
									break;
								}
							} else if(i == 2) {
								if(p == 1 && _IsLink(x+1, y+j, 3)) { aaAnswer[k][5] = 1; }
								else if(p == 2 && _IsLink(x-1, y+j, 1)) { aaAnswer[k][5] = 2; }

								switch(aaAnswer[k][5]) {
								case 1:
									aaData[aaAnswer[k][7]][aaAnswer[k][6]+1] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]+1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 3; aaGrow[cntGrow++][3] = 1;
									break;
								case 2:
									aaData[aaAnswer[k][7]][aaAnswer[k][6]-1] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]-1; aaGrow[cntGrow][1] = aaAnswer[k][7]; aaGrow[cntGrow][2] = 1; aaGrow[cntGrow++][3] = 2;
									break;
								}
							}
							break;
						}
						if(aaAnswer[k][3] == 5) {
							p = Rand(3);
							if(i == 1) {
								if(p == 1 && _IsLink(x-j, y+1, 2)) { aaAnswer[k][4] = 1; }
								else if(p == 2 && _IsLink(x-j, y-1, 0)) { aaAnswer[k][4] = 2; }

								switch(aaAnswer[k][4]) {
								case 1:
									aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 1;
									break;
								case 2:
									aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 2;
									break;
								}
							} else if(i == 3) {
								if(p == 1 && _IsLink(x+j, y-1, 0)) { aaAnswer[k][5] = 1; }
								else if(p == 2 && _IsLink(x+j, y+1, 2)) { aaAnswer[k][5] = 2; }

								switch(aaAnswer[k][5]) {
								case 1:
									aaData[aaAnswer[k][7]-1][aaAnswer[k][6]] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]-1; aaGrow[cntGrow][2] = 0; aaGrow[cntGrow++][3] = 1;
									break;
								case 2:
									aaData[aaAnswer[k][7]+1][aaAnswer[k][6]] = k+1;
									aaGrow[cntGrow][0] = aaAnswer[k][6]; aaGrow[cntGrow][1] = aaAnswer[k][7]+1; aaGrow[cntGrow][2] = 2; aaGrow[cntGrow++][3] = 2;
									break;
								}
							}
							break;
						}
					}
					// Three-way, four-way and bent pairs end their arms without turning.
					break;
				}
			}

			// continue in straight.
			if(aaAnswer[k][2] == 1 || aaAnswer[k][2] == 2) {
				p = 1;
				while(p != 0) {
					p = 0;
					for(j=0; j<cntGrow; j++) {
						if(aaGrow[j][0] < 0) { continue; }

						p = 1;
						switch(aaGrow[j][2]) {
						case 0:
							if(_IsLink(aaGrow[j][0], aaGrow[j][1]-1, aaGrow[j][2])) {
								aaData[--aaGrow[j][1]][aaGrow[j][0]] = k+1;
							} else {
								aaGrow[j][0] = -1;
							}
							break;
						case 1:
							if(_IsLink(aaGrow[j][0]-1, aaGrow[j][1], aaGrow[j][2])) {
								aaData[aaGrow[j][1]][--aaGrow[j][0]] = k+1;
							} else {
								aaGrow[j][0] = -1;
							}
							break;
						case 2:
							if(_IsLink(aaGrow[j][0], aaGrow[j][1]+1, aaGrow[j][2])) {
								aaData[++aaGrow[j][1]][aaGrow[j][0]] = k+1;
							} else {
								aaGrow[j][0] = -1;
							}
							break;
						case 3:
							if(_IsLink(aaGrow[j][0]+1, aaGrow[j][1], aaGrow[j][2])) {
								aaData[aaGrow[j][1]][++aaGrow[j][0]] = k+1;
							} else {
								aaGrow[j][0] = -1;
							}
							break;
						}
					}
				}
			}
		}

		// Bounding box of filled cells; the start values lose to any real cell.
		int x0 = 9999;
		int xe = -9999;
		int y0 = 9999;
		int ye = -9999;
		for(j=0; j<h; j++) {
			for(i=0; i<w; i++) {
				if(aaData[j][i] >= 0) {
					if(x0 > i) { x0 = i; }
					if(y0 > j) { y0 = j; }
					if(xe < i) { xe = i; }
					if(ye < j) { ye = j; }
				}
			}
		}
		hFinal = ye-y0+1;
		wFinal = xe-x0+1;
		// Both minima at zero means the shape already starts at the top-left.
		if(x0 <= 0 && y0 <= 0) { return true; }

		// Copying in ascending order is safe because each target cell is at or before its source.
		for(j=y0; j<=ye; j++) {
			for(i=x0; i<=xe; i++) {
				aaData[j-y0][i-x0] = aaData[j][i];
			}
		}
		// Origins move with the shift so they keep pointing at their cells.
		for(i=0; i<cntBox; i++) {
			aaAnswer[i][0] -= x0;
			aaAnswer[i][1] -= y0;
		}
		return true;
	}

	/**
	 * False for any cell off the grid; true only for an in-bounds empty cell of aaData.
	 */
	public boolean _IsEmpty(int x, int y) {
		if(x < 0 || x >= wFinal
		|| y < 0 || y >= hFinal) { return false; }
		return (aaData[y][x] == -1);
	}

	/**
	 * The cell must be in bounds and empty, and the next cell toward f must be off-grid, empty or
	 * 0. An arm therefore stops one cell short of a numbered cell ahead. Example: f=0 at (2,3)
	 * needs aaData[3][2]==-1 and aaData[2][2]<=0.
	 */
	public boolean _IsLink(int x, int y, int f) {
		if(x < 0 || x >= wFinal
		|| y < 0 || y >= hFinal) { return false; }
		if(aaData[y][x] != -1) { return false; }

		switch(f) {
		case 0: return (y-1 < 0 || aaData[y-1][x] <= 0);
		case 1: return (x-1 < 0 || aaData[y][x-1] <= 0);
		case 2: return (y+1 >= hFinal || aaData[y+1][x] <= 0);
		case 3: return (x+1 >= wFinal || aaData[y][x+1] <= 0);
		}
		return false;
	}

	/**
	 * Same test on aaTest: true only for a shape cell not yet covered.
	 */
	public boolean IsDataEmpty(int x, int y) {
		if(x < 0 || x >= wFinal
		|| y < 0 || y >= hFinal) { return false; }
		return (aaTest[y][x] == -1);
	}

	/**
	 * Replays box idx from (x,y) on aaTest by building its rays from form, sub and turn columns
	 * and stepping them until all die. Column 9 ends as the number of cells covered, the origin
	 * included.
	 */
	public void PutTest(int idx, int x, int y) {
		aaAnswer[idx][9] = 1;

		aaTest[y][x] = idx;
		// The form is also the ray count: 0 grows nothing, 1 to 4 start that many rays.
		cntGrow = aaAnswer[idx][2];
		switch(aaAnswer[idx][2]) {
		case 4:
			for(int i=0; i<4; i++) {
				aaGrow[i][0] = x;
				aaGrow[i][1] = y;
				aaGrow[i][2] = i;
				aaGrow[i][3] = 0;
			}
			break;
		case 3:
			for(int i=0; i<3; i++) {
				aaGrow[i][0] = x;
				aaGrow[i][1] = y;
				aaGrow[i][3] = 0;
			}
			switch(aaAnswer[idx][3]) {
			case 0:
				aaGrow[0][2] = 3;
				aaGrow[1][2] = 0;
				aaGrow[2][2] = 1;
				break;
			case 1:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 1;
				aaGrow[2][2] = 2;
				break;
			case 2:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 2;
				aaGrow[2][2] = 3;
				break;
			case 3:
				aaGrow[0][2] = 2;
				aaGrow[1][2] = 3;
				aaGrow[2][2] = 0;
				break;
			}
			break;
		case 2:
			aaGrow[0][0] = x;
			aaGrow[0][1] = y;
			aaGrow[1][0] = x;
			aaGrow[1][1] = y;
			switch(aaAnswer[idx][3]) {
			case 0:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 1;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 1:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 2;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 2:
				aaGrow[0][2] = 2;
				aaGrow[1][2] = 3;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 3:
				aaGrow[0][2] = 3;
				aaGrow[1][2] = 0;
				aaGrow[0][3] = 0;
				aaGrow[1][3] = 0;
				break;
			case 4:
				aaGrow[0][2] = 0;
				aaGrow[1][2] = 2;
				aaGrow[0][3] = aaAnswer[idx][4];
				aaGrow[1][3] = aaAnswer[idx][5];
				break;
			case 5:
				aaGrow[0][2] = 1;
				aaGrow[1][2] = 3;
				aaGrow[0][3] = aaAnswer[idx][4];
				aaGrow[1][3] = aaAnswer[idx][5];
				break;
			}
			break;
		case 1:
			aaGrow[0][0] = x;
			aaGrow[0][1] = y;
			aaGrow[0][2] = aaAnswer[idx][3];
			aaGrow[0][3] = aaAnswer[idx][4];
			break;
		}

		for(int i=0; i<cntGrow; i++) {
			aaGrow[i][4] = 0;
		}
		boolean isGrow = true;
		// Each pass moves every live ray by one cell, so the rays of one box alternate when they
		// compete for cells.
		while(cntGrow > 0 && isGrow) {
			isGrow = false;
			// Rays spawned during this pass start moving on the next one.
			int x0 = cntGrow;
			for(int i=0; i<x0; i++) {
				if(aaGrow[i][0] < 0) { continue; }

				isGrow = true;
				switch(aaGrow[i][2]) {
				case 0:
					if(IsDataEmpty(aaGrow[i][0], aaGrow[i][1]-1)) {
						aaAnswer[idx][9]++;
						aaGrow[i][1]--;
						aaTest[aaGrow[i][1]][aaGrow[i][0]] = idx;
						break;
					}

					// A blocked ray that already turned dies, so each ray turns at most once.
					if(aaGrow[i][4] == 1) {
						aaGrow[i][0] = -1;
						break;
					}
					aaGrow[i][4] = 1;

					// Code 1 turns to (d+1)%4 and code 2 to (d+3)%4. Code 3 takes the first turn
					// and spawns a ray at the same cell taking the second, marked as turned. Code
					// 0 ends the ray.
					switch(aaGrow[i][3]) {
					case 1: aaGrow[i][2] = 1; break;
					case 2: aaGrow[i][2] = 3; break;
					case 3:
						aaGrow[i][2] = 1;
						aaGrow[i][3] = 1;
						aaGrow[cntGrow][0] = aaGrow[i][0];
						aaGrow[cntGrow][1] = aaGrow[i][1];
						aaGrow[cntGrow][2] = 3;
						aaGrow[cntGrow][3] = 2;
						aaGrow[cntGrow][4] = 1;
						cntGrow++;
						break;
					default: aaGrow[i][0] = -1; break;
					}
					break;
				case 1:
					if(IsDataEmpty(aaGrow[i][0]-1, aaGrow[i][1])) {
						aaAnswer[idx][9]++;
						aaGrow[i][0]--;
						aaTest[aaGrow[i][1]][aaGrow[i][0]] = idx;
						break;
					}

					if(aaGrow[i][4] == 1) {
						aaGrow[i][0] = -1;
						break;
					}
					aaGrow[i][4] = 1;

					switch(aaGrow[i][3]) {
					case 1: aaGrow[i][2] = 2; break;
					case 2: aaGrow[i][2] = 0; break;
					case 3:
						aaGrow[i][2] = 2;
						aaGrow[i][3] = 1;
						aaGrow[cntGrow][0] = aaGrow[i][0];
						aaGrow[cntGrow][1] = aaGrow[i][1];
						aaGrow[cntGrow][2] = 0;
						aaGrow[cntGrow][3] = 2;
						aaGrow[cntGrow][4] = 1;
						cntGrow++;
						break;
					default: aaGrow[i][0] = -1; break;
					}
					break;
				case 2:
					if(IsDataEmpty(aaGrow[i][0], aaGrow[i][1]+1)) {
						aaAnswer[idx][9]++;
						aaGrow[i][1]++;
						aaTest[aaGrow[i][1]][aaGrow[i][0]] = idx;
						break;
					}

					if(aaGrow[i][4] == 1) {
						aaGrow[i][0] = -1;
						break;
					}
					aaGrow[i][4] = 1;

					switch(aaGrow[i][3]) {
					case 1: aaGrow[i][2] = 3; break;
					case 2: aaGrow[i][2] = 1; break;
					case 3:
						aaGrow[i][2] = 3;
						aaGrow[i][3] = 1;
						aaGrow[cntGrow][0] = aaGrow[i][0];
						aaGrow[cntGrow][1] = aaGrow[i][1];
						aaGrow[cntGrow][2] = 1;
						aaGrow[cntGrow][3] = 2;
						aaGrow[cntGrow][4] = 1;
						cntGrow++;
						break;
					default: aaGrow[i][0] = -1; break;
					}
					break;
				case 3:
					if(IsDataEmpty(aaGrow[i][0]+1, aaGrow[i][1])) {
						aaAnswer[idx][9]++;
						aaGrow[i][0]++;
						aaTest[aaGrow[i][1]][aaGrow[i][0]] = idx;
						break;
					}

					if(aaGrow[i][4] == 1) {
						aaGrow[i][0] = -1;
						break;
					}
					aaGrow[i][4] = 1;

					switch(aaGrow[i][3]) {
					case 1: aaGrow[i][2] = 0; break;
					case 2: aaGrow[i][2] = 2; break;
					case 3:
						aaGrow[i][2] = 0;
						aaGrow[i][3] = 1;
						aaGrow[cntGrow][0] = aaGrow[i][0];
						aaGrow[cntGrow][1] = aaGrow[i][1];
						aaGrow[cntGrow][2] = 2;
						aaGrow[cntGrow][3] = 2;
						aaGrow[cntGrow][4] = 1;
						cntGrow++;
						break;
					default: aaGrow[i][0] = -1; break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Counts uncovered shape cells; GetData reads 0 or 1 here as a sign that the left-out box is
	 * not needed.
	 */
	public int CheckEmptyNum() {
		int n = 0;

		for(int y=0; y<hFinal; y++) {
			for(int x=0; x<wFinal; x++) {
				if(aaTest[y][x] == -1) { n++; }
			}
		}
		return n;
	}

	/**
	 * True once no shape cell is left uncovered; returns at the first gap found.
	 */
	public boolean IsTestFinish() {
		for(int y=0; y<hFinal; y++) {
			for(int x=0; x<wFinal; x++) {
				if(aaTest[y][x] == -1) { return false; }
			}
		}
		return true;
	}
}
