/*
 * Generates sliding-ball puzzles on a grid of at most 9 rows by 8 columns. A pair of seeded,
 * shuffled 256-entry tables feeds Rand, and GetData uses Rand to lay out walls, targets and balls.
 * GetData starts from the solved layout and applies reverse tilts through Move to scramble it,
 * recording ball positions in m_aaPtBall and forward directions in m_moveSave. It then checks that
 * the forward replay ends in CheckFinish and that no shorter alternating sequence solves it. Move
 * and CheckFinish share the aaData and aaDataMap grids, limited to the m_wArea by m_hArea set by
 * GetData.
 */
package com.BraveTor;

import android.graphics.Point;

import java.util.Arrays;

public class CGameData009 {

	int cntRandData;

	int m_nSeed = 0;
	/**
	 * Index of the last value Rand consumed; -1 means the next Rand reads entry 0, and reaching
	 * 255 triggers a reshuffle.
	 */
	int idx256 = -1;
	/**
	 * Shuffled table of 0..255 supplying the low byte of each random value; ar256_10 supplies the
	 * high byte when the range is 256 or more.
	 */
	int[] ar256 = new int[256];
	int[] ar256_10 = new int[256];

	int m_wSquare = 0;
	int m_hSquare = 0;

	int maxFloor = 8;
	int MX = 8;
	int MY = 9;

	/**
	 * Ball grid: each cell holds the index of the ball in it, or -1 when empty.
	 */
	int[][] aaData = new int[MY][MX];
	/**
	 * Cell kinds: -1 is a wall, 0 is open floor and 1 is a target where a ball must finish.
	 */
	int[][] aaDataMap = new int[MY][MX];
	int[][][] aaDataSave = new int[10][MY][MX];

	int[][] aaData2 = new int[MY][MX];
	/**
	 * Indexed [move][ball]: slot k holds every ball's position before solution move k is applied,
	 * and (-1,-1) for balls removed during generation; the sizes cap moves at 10 and balls at 40.
	 */
	Point m_aaPtBall[][] = new Point[10][];
	/**
	 * Per-group flag from the labelling pass: it holds the kind (0 or 1) of the group's first
	 * cell, or 100 once the group mixes floor and targets.
	 */
	int[] a100 = new int[100];
	int m_nSimpleLevel = 0;

	int m_wArea = 0;
	int m_hArea = 0;

	int m_cntPoint = 0;
	int m_cntMove = 0;
	/**
	 * Forward direction of each solution move, in play order; consecutive entries alternate
	 * between the vertical (even) and horizontal (odd) axes.
	 */
	int[] m_moveSave = new int[10];
	int[] aMoveTest = new int[10];



	public CGameData009() {
		for (int i = 0; i < m_aaPtBall.length; i++) {
			m_aaPtBall[i] = new Point[40];
			for (int j = 0; j < m_aaPtBall[i].length; j++) {
				m_aaPtBall[i][j] = new Point();
			}
		}
		SetRandSeed(0);
	}

	public void SetRandSeed(int n_) {
		_SetRandSeed(n_, true);
	}

	/**
	 * With bValid the tables are rebuilt from n, offset forward for gameSelect 0 and reversed with
	 * a level offset otherwise. Without it, n is ignored, the seed grows by one and the existing
	 * tables are reshuffled again.
	 */
	public void _SetRandSeed(int n, boolean bValid) {
		int i, l, m, r;

		//---------------------랜덤 시드 설정
		if (bValid) {
			n = Math.abs(n);
			if (CGV.gameSelect == 0) {
				for (i = 0; i < 256; i++) {
					ar256[i] = (i + n) % 256;
					ar256_10[i] = (i + n) % 256;
				}
			} else {
				n = n + (1473 * CGV.levelSelect);
				for (i = 0; i < 256; i++) {
					ar256[i] = (256 - i + n) % 256;
					ar256_10[i] = (256 - i + n) % 256;
				}
			}
		}


		//---------------------랜덤 테이블 셔플
		m_nSeed = bValid ? Math.abs(n) : m_nSeed + 1;
		// Keeps the seed below 2^23, so products such as (ar256[i]+1)*m_nSeed stay far below int
		// overflow.
		m_nSeed %= 8388608;

		r = 0;
		for (i = 0; i < 256; i++) {
			l = i + r + r % 73;
			l += r % 13;
			r = Math.abs(((r % 2 == 0) ? ar256[i] + m_nSeed + 1 : (ar256[i] + 1) * m_nSeed) + l) % 256;
			m = ar256[i];
			ar256[i] = ar256[r];
			ar256[r] = m;


			l = i + r + r % 93;
			l += r % 11;
			// The second swap chain reads ar256 to pick r but permutes ar256_10, so the two tables
			// are shuffled differently from the same seed.
			r = Math.abs(((r % 2 == 0) ? ar256[i] + m_nSeed + 2 : (ar256[i] + 2) * m_nSeed) + l) % 256;
			m = ar256_10[i];
			ar256_10[i] = ar256_10[r];
			ar256_10[r] = m;
		}
		idx256 = -1;
	}

	/**
	 * Range below 256 uses one byte. Otherwise the result is low + 256*high, for example 10 +
	 * 256*3 = 778 % 1000 = 778. A range of 0 throws ArithmeticException.
	 */
	public int Rand(int range) {
		if (idx256 == 255) {
			_SetRandSeed(ar256[255] + ar256_10[255] * 256 + ar256[254] * 256 * 256, false);
		}
		idx256++;
		if (range < 256) {
			return (Math.abs(ar256[idx256])) % range;
		} else {
			return (Math.abs(ar256[idx256]) + 256 * Math.abs(ar256_10[idx256])) % range;
		}
	}

	public int _Rand(int range) {
		if (idx256 == 255) {
			_SetRandSeed(ar256[idx256], false);
		}
		idx256++;
		return ar256[idx256] % range;
	}

	/**
	 * Loops until a puzzle passes every check. Each failed try after ten shrinks the area and ball
	 * count, and each try after twenty lowers the move count, which never drops below 6. For
	 * example, the 21st try (cntTry 20) uses wArea0-1, hArea0-1, cntPoint0-2 and cntMove0-1. The
	 * area must fit the 8-by-9 arrays.
	 */
	public void GetData(int wArea, int hArea, int cntMove, int cntPoint) {
		int i, j, t, n, x, y;
		int cntTry;
		int dir;

		int m, nMove, cnt, cnt0;
		int group, group0;
		int[] tbDir = new int[4]; // 0~3
		tbDir[0] = 0;
		tbDir[1] = 1;
		tbDir[2] = 2;
		tbDir[3] = 3;

		for (j = 0; j < MY; j++) {
			for (i = 0; i < MX; i++) {
				aaData[j][i] = -1;
				aaDataMap[j][i] = -1;
			}
		}

		int wArea0 = wArea;
		int hArea0 = hArea;
		int cntPoint0 = cntPoint;
		int cntMove0 = cntMove;
		cntTry = 0;
		m_cntMove = cntMove;
		while (true) {
			wArea = wArea0 - (cntTry / 10) / 2;
			hArea = hArea0 - (cntTry / 10) + (cntTry / 10) / 2;

			if (cntMove0 > 6) {
				cntMove = cntMove0 - (cntTry / 20);
				if (cntMove < 6) cntMove = 6;
				m_cntMove = cntMove;
			}

			if (wArea < 4) wArea = 4;
			if (hArea < 4) hArea = 4;
			m_wArea = wArea;
			m_hArea = hArea;

			cntPoint = cntPoint0 - (cntTry / 10);

			// Caps balls at a quarter of the area, for example 5x6 gives 7, and keeps at least
			// two.
			if (cntPoint > ((m_wArea * m_hArea) / 4)) cntPoint = ((m_wArea * m_hArea) / 4);
			if (cntPoint < 2) cntPoint = 2;
			m_cntPoint = cntPoint;

			cntTry++;

			for (j = 0; j < hArea; j++) {
				for (i = 0; i < wArea; i++) {
					aaData[j][i] = -1;
					aaDataMap[j][i] = 0;
				}
			}


			// Marks up to half the cells as walls; repeated random picks can hit the same cell.
			for (i = 0; i < wArea * hArea / 2; i++) {
				n = Rand(wArea * hArea);
				y = n / wArea;
				x = n % wArea;
				aaDataMap[y][x] = -1;
			}

			//--------------------공을 배치
			dir = Rand(4);
			for (t = 0; t < cntPoint; t++) {
				n = Rand(wArea * hArea);
				y = n / wArea;
				x = n % wArea;
				if (aaDataMap[y][x] == 1) {
					t--;
					continue;
				}


				boolean bOK = true;
				// Every ball rests against something on side dir, so the final move dir stops it
				// on its target. An open neighbour becomes a wall, unless that would bury a target
				// two cells away, in which case the spot is redrawn.
				switch (dir) {
				case 0:
					if (y > 0 && aaDataMap[y - 1][x] == 0) { // 1칸 뜬 공위치
						if ((y - 1) > 0 && aaDataMap[y - 2][x] == 1) {
							bOK = false;
						} else {
							aaDataMap[y - 1][x] = -1;
						}
					}
					break;
				case 1:
					if (x > 0 && aaDataMap[y][x - 1] == 0) { // 1칸 뜬 공위치
						if ((x - 1) > 0 && aaDataMap[y][x - 2] == 1) {
							bOK = false;
						} else {
							aaDataMap[y][x - 1] = -1;
						}
					}

					break;
				case 2:
					if (y < hArea - 1 && aaDataMap[y + 1][x] == 0) { // 1칸 뜬 공위치
						if (y < (hArea - 2) && aaDataMap[y + 2][x] == 1) {
							bOK = false;
						} else {
							aaDataMap[y + 1][x] = -1;
						}
					}
					break;
				default:
					if (x < wArea - 1 && aaDataMap[y][x + 1] == 0) { // 1칸 뜬 공위치
						if (x < (wArea - 2) && aaDataMap[y][x + 2] == 1) {
							bOK = false;
						} else {
							aaDataMap[y][x + 1] = -1;
						}
					}
					break;
				}

				if (bOK) {
					// The solved layout is stored at the last move slot; the first reverse Move
					// overwrites it.
					m_aaPtBall[cntMove - 1][t].set(x, y);
					aaData[y][x] = t;
					aaDataMap[y][x] = 1;
				} else {
					t--;
				}

			}


			//-------------------------------그룹 찾기
			group0 = 100 + 1;
			// Labels the connected open cells from 101 upward, taking the label of the up or left
			// neighbour. A group is flagged 100 once it holds both floor and target cells.
			Arrays.fill(a100, 1);
			for (j = 0; j < hArea; j++) {
				for (i = 0; i < wArea; i++) {
					aaData2[j][i] = aaDataMap[j][i];
				}
			}


			for (j = 0; j < hArea; j++) {
				for (i = 0; i < wArea; i++) {
					if (aaData2[j][i] >= 0) {
						cnt0 = 0;
						group = -1;
						if (j - 1 >= 0 && aaData2[j - 1][i] >= 0) {
							group = aaData2[j - 1][i];
						} else cnt0++;
						if (i - 1 >= 0 && aaData2[j][i - 1] >= 0) {
							group = aaData2[j][i - 1];
						} else cnt0++;

						if (j + 1 >= hArea || aaData2[j + 1][i] < 0) cnt0++;

						if (i + 1 >= wArea || aaData2[j][i + 1] < 0) cnt0++;

						if (cnt0 == 4) {
							if (group > 0 && a100[group % 100 - 1] < 100 && a100[group % 100 - 1] != aaData2[j][i]) { // 합칠 그룹이 있다
								a100[group % 100 - 1] = 100;
							}
						} else {
							if (group > 0 && a100[group % 100 - 1] < 100 && a100[group % 100 - 1] != aaData2[j][i]) { // 합칠 그룹이 있다
								a100[group % 100 - 1] = 100;
							}
						}
						if (group < 0) {
							group = group0;
							a100[group % 100 - 1] = aaData2[j][i];
							group0++;
						}

						aaData2[j][i] = group;
					}
				}
			}

			//-------------------------------제외한다.
			cnt = 0;
			// Groups made only of floor or only of targets cannot move a ball onto a target, so
			// their cells become walls. Balls inside them are dropped and counted in cnt.
			for (j = 0; j < hArea; j++) {
				for (i = 0; i < wArea; i++) {
					if (aaData2[j][i] > 100) { // 그룹일 경우
						if (a100[aaData2[j][i] % 100 - 1] < 100) { // 1개 때문에 못만드는 그룹.
							if (aaData[j][i] >= 0) {
								for (t = 0; t < cntMove; t++) { // 제외할 공 지정.
									m_aaPtBall[t][aaData[j][i]].set(-1, -1);
								}
								cnt++;
							}
							aaData[j][i] = -1;
							aaDataMap[j][i] = -1;
						}
					}
				}
			}

			if (cntPoint - cnt < 2) continue; // 공이 2개전 남아야 한다. 너무 할 거리가 없으니까

			//------------------한꺼번에 움직인다.
			nMove = cntMove;
			// Reverse of the final move dir; if no ball moves, the puzzle would have a do-nothing
			// last step, so the try is retried.
			if (Move(nMove - 1, (dir + 2) % 4, true) == 0) continue;


			//-----------------Rand 움직이기 맞을 때까지.
			nMove--;
			m_moveSave[nMove] = dir;
			cnt = 0;
			while (cnt < 10) {
				for (i = 0; i < 4; i++) {
					t = Rand(4);
					if (i != t) {
						m = tbDir[i];
						tbDir[i] = tbDir[t];
						tbDir[t] = m;
					}
				}

				for (i = 0; i < 4; i++) {
					// Picks, in shuffled order, a direction on the other axis from the following
					// move whose reverse tilt moves at least one ball.
					if ((tbDir[i] % 2) != m_moveSave[nMove] % 2 && Move(nMove - 1, (tbDir[i] + 2) % 4, true) != 0) {
						nMove--;
						m_moveSave[nMove] = tbDir[i];
						break;
					}
				}
				if (nMove == 0) break;
				// Dead end: undo the last reverse move by reloading positions from the next slot.
				// Failing at the first level, or ten dead ends, abandons the try.
				if (i >= 4) {
					cnt++;
					if (nMove == cntMove - 1) {
						cnt = 100;
						break;
					}
					nMove++;
					for (j = 0; j < hArea; j++) Arrays.fill(aaData[j], -1);
					for (i = 0; i < m_cntPoint; i++) {
						if (m_aaPtBall[nMove][i].y >= 0) {
							aaData[m_aaPtBall[nMove][i].y][m_aaPtBall[nMove][i].x] = i;
						}
					}
				}
			}

			// Rejects scrambles that are already solved, then confirms that replaying m_moveSave
			// forward moves a ball at every step and ends solved.
			if (cnt < 10 && CheckFinish() == false) {
				// 다시 움직이게 함.
				for (i = 0; i < cntMove; i++) {
					if (Move(i, m_moveSave[i], false) == 0) break;
				}

				if (i < cntMove) continue;
				if (CheckFinish() == false) continue;

				// 움직임 초기화
				for (i = cntMove - 1; i >= 0; i--) {
					// Reverse tilts in reverse order return aaData to the scrambled start, which
					// is saved in aaData2.
					Move(i, (m_moveSave[i] + 2) % 4, true);
				}


				// 저장
				for (j = 0; j < hArea; j++) {
					for (i = 0; i < wArea; i++) {
						aaData2[j][i] = aaData[j][i]; // 저장
					}
				}

				// 테스트 체크
				if (cntMove < 2) break;
				// cnt becomes 4^(cntMove-1), for example 64 for four moves, so every base-4 number
				// encodes one candidate sequence of cntMove-1 directions.
				n = 1;
				cnt = 4;
				while (n < cntMove - 1) {
					n++;
					cnt *= 4;
				}

				for (i = 0; i < cnt; i++) {
					n = 1;
					for (t = 0; t < cntMove - 1; t++) {
						// Digit t of i is direction t; sequences with two consecutive moves on the
						// same axis are skipped.
						aMoveTest[t] = (i / n) % 4;
						if (t > 0 && aMoveTest[t] % 2 == aMoveTest[t - 1] % 2) {
							break;
						}
						n *= 4;
					}
					if (t < cntMove - 1) continue;


					// 돌린다.
					for (j = 0; j < hArea; j++) {
						for (t = 0; t < wArea; t++) aaData[j][t] = aaData2[j][t];
					}

					boolean bOK = false;
					for (t = 0; t < cntMove - 1; t++) {
						if (Move(t, aMoveTest[t], false) == 0) break;

						// Reaching the solved state early means a shorter solution exists, so the
						// whole layout is regenerated.
						if (CheckFinish() == true) {
							bOK = true;
							break;
						}
					}
					if (bOK) {
						break;
					}
				}

				// 더 짧은 풀이가 없으면 저장된 배치로 되돌리고 끝낸다.
				if (i >= cnt) {
					for (j = 0; j < hArea; j++) {
						for (t = 0; t < wArea; t++) {
							aaData[j][t] = aaData2[j][t]; // 저장
						}
					}
					return;
				}
			}

		}
	}


	/**
	 * Tilts every ball in direction mode (0 up, 1 left, 2 down, 3 right) as far as walls or other
	 * balls allow. It returns how many balls moved. With bPut it records every ball's resulting
	 * position in m_aaPtBall[nMove].
	 */
	public int Move(int nMove, int mode, boolean bPut) {
		int i, j, k;
		int cnt0 = 0;
		int bolltemp;
		switch (mode) {
		case 0:
			for (i = 0; i < m_wArea; i++) {
				for (j = 0; j < m_hArea; j++) {
					if (aaData[j][i] >= 0) {
						// Columns are scanned from the top, so the upper ball moves first and the
						// ones below stop against it; the other directions scan from their leading
						// edge for the same reason.
						for (k = j - 1; k >= 0; k--) {
							if (aaData[k][i] >= 0 || aaDataMap[k][i] < 0) {
								break;
							}
						}
						// The search stops on the first blocked cell, so stepping back one gives
						// the farthest free cell; k equal to j means no move.
						k++;
						bolltemp = aaData[j][i];
						if (k <= (j - 1) && aaDataMap[k][i] >= 0) {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, k);
							aaData[k][i] = bolltemp;
							aaData[j][i] = -1;
							cnt0++;
						} else {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, j);
						}
					}
				}
			}
			break;
		case 1:
			for (j = 0; j < m_hArea; j++) {
				for (i = 0; i < m_wArea; i++) {

					if (aaData[j][i] >= 0) {
						for (k = i - 1; k >= 0; k--) {
							if (aaData[j][k] >= 0 || aaDataMap[j][k] < 0) {
								break;
							}
						}
						k++;
						bolltemp = aaData[j][i];


						// 마지막에 오면 바로 움직인다.
						if (k <= (i - 1) && aaDataMap[j][k] >= 0) {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(k, j);
							aaData[j][k] = bolltemp;
							aaData[j][i] = -1;
							cnt0++;
						} else {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, j);
						}
					}
				}
			}
			break;
		case 2:
			for (i = 0; i < m_wArea; i++) {
				for (j = m_hArea - 1; j >= 0; j--) {
					if (aaData[j][i] >= 0) {
						for (k = j + 1; k < m_hArea; k++) {
							if (aaData[k][i] >= 0 || aaDataMap[k][i] < 0) {
								break;
							}
						}
						k--;
						bolltemp = aaData[j][i];
						if (k >= (j + 1) && aaDataMap[k][i] >= 0) {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, k);
							aaData[k][i] = bolltemp;
							aaData[j][i] = -1;
							cnt0++;
						} else {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, j);
						}

					}
				}
			}
			break;
		case 3:
			for (j = 0; j < m_hArea; j++) {
				for (i = m_wArea - 1; i >= 0; i--) {
					if (aaData[j][i] >= 0) {
						for (k = i + 1; k < m_wArea; k++) {
							if (aaData[j][k] >= 0 || aaDataMap[j][k] < 0) {
								break;
							}
						}
						k--;
						bolltemp = aaData[j][i];
						if (k >= (i + 1) && aaDataMap[j][k] >= 0) {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(k, j);
							aaData[j][k] = bolltemp;
							aaData[j][i] = -1;
							cnt0++;
						} else {
							if (bPut) m_aaPtBall[nMove][bolltemp].set(i, j);
						}
					}
				}
			}
			break;

		}
		return cnt0;
	}


	/**
	 * True when every ball stands on a target cell; it does not check that every target is filled.
	 */
	public boolean CheckFinish() {
		for (int j = 0; j < this.m_hArea; j++)
			for (int i = 0; i < this.m_wArea; i++) {
				if (this.aaData[j][i] >= 0 && this.aaDataMap[j][i] != 1) {
					return false;
				}
			}
		return true;
	}


}
