/*
 * Builds and runs a number-path puzzle. SetData seeds a generator from the selected mode and
 * level, then builds a directed graph of cFinal numbered nodes plus an end node worth 100,
 * retrying until the graph passes reachability checks. During play the current node's outgoing
 * values appear on up to four tiles. Tapping a tile starts a fade, and the Timer step of that fade
 * moves cNow to the chosen node and redraws the tiles through UpdateData. The help button lists
 * every node in value order but reveals only the values of nodes already visited.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.Arrays;

public class CGameMain071 extends CGameMainBase {
	// //////////////////////////////////////////////////////////////////////////
	// data
	int cFinal;
	int cNow;
	/**
	 * Side of a tile in pixels. Tiles are 4x4 bitmaps scaled by space/4, so 4 * 50 = 200 px, which
	 * matches the square hit-tested in OnMessage.
	 */
	int space = 200;
	
	Bitmap[] aBmpMain = new Bitmap[10];
	Bitmap m_bmpNumSelect = ImageHW.GetBmp(R.drawable.num_back_frame);
	/**
	 * What the player has seen. [i][0] is the link count, left at -1 until node i is shown, and
	 * [i][1..4] are the values of its targets. Help uses the count to tell visited nodes apart.
	 */
	int aaData[][] = (int[][]) Array.newInstance(int.class, 100, 5);
	/**
	 * The graph itself. [i][0] is the number of outgoing links and [i][1..4] are the target node
	 * indices.
	 */
	int aaData0[][] = (int[][]) Array.newInstance(int.class, 100, 5);
	CUiNumPic aBtnNum[] = new CUiNumPic[4];
	CUiNumPic btnNumEnd = null;
	CUiPic picOver = new CUiPic(R.drawable.back067);
	CUiPic picOver2 = new CUiPic(R.drawable.back015);
	CUiButton btnRe = new CUiButton(R.drawable.btn_re0, R.drawable.btn_re1,
			R.drawable.btn_re2, false, false);
	CUiButton btnHelp = new CUiButton(R.drawable.btn_help0,
			R.drawable.btn_help1, R.drawable.btn_help2, false, false);
	CGameRand cRand = new CGameRand();
	CUiTextFrame[][] aaTxtHelp = (CUiTextFrame[][]) Array.newInstance(CUiTextFrame.class, 16, 4);
	CUiTextFrame txtHelpEnd = new CUiTextFrame(30, 0xFF80FF80, 0xFF000000, 3, 0);
	CUiBase baseHelp = new CUiBase();
	int nodeValue[] = new int[100];
	/**
	 * Counts incoming links during generation, then is reused as a visit counter during the
	 * random-walk check.
	 */
	int inDegree[] = new int[100];
	/**
	 * Node indices sorted by value, giving the row order of the help list.
	 */
	int aOrder[] = new int[100];
	/**
	 * 1 while the help list is shown, -1 otherwise.
	 */
	int flagHelp = 0;
	String helpText = new String();

	/**
	 * A tile made of a dark square background, a coloured square inset by 10 px, and a number
	 * label. Mode 0 gives a 200 px tile with a 180 px red inset. Mode 1 gives the 300 px end tile
	 * with a 280 px green inset.
	 */
	class CUiNumPic extends CUiPic {
		int m_idx;
		int m_num;
		CUiTextFrame m_txtNum = null;
		CUiPic picColor = new CUiPic(-1);

		public CUiNumPic(int mode) {
			super(-1);
			Add(picColor, 10, 10);
			if (mode == 0) {
				this.m_bmpArea = aBmpMain[0];
				fScaledX = space / 4;
				fScaledY = space / 4;
				picColor.m_bmpArea = aBmpMain[1];
				picColor.fScaledX = (space - 20) / 4;
				picColor.fScaledY = (space - 20) / 4;

				m_txtNum = new CUiTextFrame(140, Color.WHITE, Color.BLACK, 5, 1);
				Add(m_txtNum, 100, 150);
			} else {
				this.m_bmpArea = aBmpMain[0];
				fScaledX = (space + 100) / 4;
				fScaledY = (space + 100) / 4;
				picColor.m_bmpArea = aBmpMain[2];
				picColor.fScaledX = (space + 100 - 20) / 4;
				picColor.fScaledY = (space + 100 - 20) / 4;

				m_txtNum = new CUiTextFrame(160, Color.WHITE, Color.BLACK, 5, 1);
				Add(m_txtNum, 150, 210);
			}
		}

		public void SetNum(int num) {
			m_num = num;
			// A negative number clears the label.
			m_txtNum.SetText(m_num < 0 ? "" : String.format("%d", m_num));
		}
	}

	/**
	 * Runs in stages keyed on m_flagDataRun (0, then 10, then 20). It returns false while another
	 * stage is still due. Stage 10 generates the graph, and the last stage starts play at node 0.
	 */
	@Override
	public boolean SetData() {
		boolean ret = true;
		if (m_flagDataRun == 0) {
			m_flagDataRun = 10;
			super.SetData();

			CGameMain.modeWin = 24;

			picOver2.m_isShow = false;
			ret = false;
		} else if (m_flagDataRun == 10) {
			int lev = CGV.levelSelect / CGameMain.m_cntGame;
			// The same mode and level always give the same seed, and so the same graph. lev groups
			// levelSelect by m_cntGame.
			cRand.SetRandSeed(CGV.modeSelect * 10000 + lev);

			// For example, modeSelect 2 gives 20 nodes, which is more than the 16 help rows, so
			// help uses two columns.
			cFinal = CGV.modeSelect * 5 + 10;
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < 4; j++) {
					aaTxtHelp[i][j].m_isShow = false;
				}
			}
			txtHelpEnd.m_isShow = false;
			// Each pass rebuilds the whole graph. Any failed check jumps back here with a fresh
			// random layout.
			gen: while (true) {
				CGV.SetArray(nodeValue, 100, 1);
				CGV.RandArray(nodeValue, 99, cRand);
				for (int i = 0; i < 100; i++) {
					for (int j = 0; j < 5; j++) {
						aaData[i][j] = -1;
						aaData0[i][j] = 0;
					}
				}
				aaData0[99][0] = 1;
				aaData0[99][1] = 100;
				Arrays.fill(inDegree, 0);

				for (int i = 0; i < cFinal; i++) {
					aaData0[i][0] = cRand.Rand(3) + 2;// 2-4
					// tries is counted per node across all of its links. Past 1000 attempts the
					// whole build restarts, because every remaining candidate may be full or
					// already chosen.
					for (int j = 1, tries = 0; j <= aaData0[i][0]; j++) {
						while (true) {
							int t = cRand.Rand(cFinal);
							if (++tries > 1000)
								continue gen;// no node left to link to: build again
							// A node never links to itself, and no node takes more than 4 incoming
							// links.
							if (t == i || inDegree[t] >= 4)
								continue;
							// Rejects t if it is already one of this node's earlier links, so
							// links stay distinct.
							int k = 1;
							while (k < j) {
								if (aaData0[i][k] == t)
									break;
								k++;
							}
							if (k >= j) {
								aaData0[i][j] = t;
								inDegree[t]++;
								break;
							}
						}
					}
				}
				// link the last node to the end
				int t = cRand.Rand(aaData0[cFinal - 1][0]) + 1;
				// Swapping one link of node cFinal-1 for the end drops its old target's count.
				// That can leave the old target with no incoming link, which the next check
				// catches.
				inDegree[aaData0[cFinal - 1][t]]--;
				aaData0[cFinal - 1][t] = cFinal;
				aaData0[cFinal][0] = 1;
				aaData0[cFinal][1] = cFinal + 1;
				nodeValue[cFinal + 1] = 100;// END

				int i = 0;
				// Rejects the graph if any ordinary node, node 0 included, has no incoming link.
				for (i = 0; i < cFinal; i++) {// every node needs an incoming link
					if (inDegree[i] != 0)
						continue;
					break;
				}
				if (i < cFinal)
					continue;

				// a random walk from the start must visit every node and reach the end
				Arrays.fill(inDegree, 0);
				// m is the walk's current node. n becomes 1 once the end appears as a neighbour of
				// a visited node.
				int m = 0, n = 0;
				// Every neighbour of the current node counts as seen on each step, for 1000 steps
				// starting at node 0.
				for (int k = 0; k < 1000; k++) {
					for (i = 0; i < aaData0[m][0]; i++) {
						inDegree[aaData0[m][i + 1]]++;
						if (aaData0[m][i + 1] == cFinal) {
							n = 1;
						}
					}
					// The walk never steps into the end, so it can keep going. Only node cFinal-1
					// links to the end, and it always keeps at least one other link, so this loop
					// finishes.
					do {
						i = cRand.Rand(aaData0[m][0]);
					} while (aaData0[m][i + 1] == cFinal);
					m = aaData0[m][i + 1];
				}
				for (i = 0; i < cFinal; i++) {
					if (inDegree[i] != 0)
						continue;
					break;
				}
				// The graph is accepted only when every ordinary node was seen and the end was
				// reachable.
				if (i >= cFinal && n != 0) {
					break;
				}
			}// gen OK

			// SORT
			CGV.SetArray(aOrder, 100, 0);
			// Sorts each node's links by ascending target value, so tile i always matches link
			// i+1.
			for (int i = 0; i < cFinal; i++) {
				for (int j = 1; j < aaData0[i][0]; j++) {
					for (int k = j + 1; k <= aaData0[i][0]; k++) {
						if (nodeValue[aaData0[i][j]] > nodeValue[aaData0[i][k]]) {
							int t = aaData0[i][j];
							aaData0[i][j] = aaData0[i][k];
							aaData0[i][k] = t;
						}
					}
				}// for j

				// Selection pass that orders the first cFinal+1 entries of aOrder by the value of
				// the node each one names.
				for (int j = i + 1; j <= cFinal; j++) {
					if (nodeValue[aOrder[i]] > nodeValue[aOrder[j]]) {
						int t = aOrder[i];
						aOrder[i] = aOrder[j];
						aOrder[j] = t;
					}
				}
			}// for i

			// With one column the list is centred vertically. For example, cFinal 15 gives y =
			// (640 - 600) / 2 + 80 = 100.
			if (cFinal <= 16) {
				SetChildPos(baseHelp, 120, (640 - cFinal * 40) / 2 + 80);
			} else {
				SetChildPos(baseHelp, 0, 100);
			}
			m_flagDataRun = 20;
			ret = false;
		} else {
			cNow = 0;
			UpdateData();

			btnHelp.SetFlag(0);
			flagHelp = -1;
		}

		return ret;
	}

	//////////////////////////////////////////////////////////////////////////////
	public CGameMain071() {

		m_picBack.SetBmp(R.drawable.back067);
		// Only bitmaps 0 to 2 are read by the tiles: background, small inset and end inset.
		for (int i = 0; i < 8; i++) {
			aBmpMain[i] = ImageHW.CreateBmp(4, 4);
		}
		ImageHW.FillBmp(aBmpMain[0], 0xFF404040);// BG
		ImageHW.FillBmp(aBmpMain[1], 0xFFFF8080);
		ImageHW.FillBmp(aBmpMain[2], 0xFF80FF80);
		ImageHW.FillBmp(aBmpMain[3], 0xFF8080FF);

		ImageHW.FillBmp(aBmpMain[4], 0xFFFFFF80);
		ImageHW.FillBmp(aBmpMain[5], 0xFFFF80FF);
		ImageHW.FillBmp(aBmpMain[6], 0xFF80FFFF);
		ImageHW.FillBmp(aBmpMain[7], 0xFF8050CF);

		for (int i = 0; i < 4; i++) {
			aBtnNum[i] = new CUiNumPic(0);
			aBtnNum[i].SetNum((i + 1) * 11);
			Add(aBtnNum[i], 0, 0);
		}
		btnNumEnd = new CUiNumPic(1);
		Add(btnNumEnd, 90, 210);

		// Full-screen overlays scaled 4x. picOver fades during moves, and picOver2 sits behind the
		// help list.
		picOver.fScaledX = 4.0f;
		picOver.fScaledY = 4.0f;
		this.Add(picOver, 0, -CGV.hCM);

		picOver2.fScaledX = 4.0f;
		picOver2.fScaledY = 4.0f;
		this.Add(picOver2, 0, -CGV.hCM);

		this.Add(baseHelp, 0, 0);
		// 16 rows with two label/value column pairs. The second column sits 20 px lower.
		for (int i = 0; i < 16; i++) {
			aaTxtHelp[i][0] = new CUiTextFrame(30, 0xFFFFFFFF, 0xFF000000, 3, 2);
			aaTxtHelp[i][1] = new CUiTextFrame(30, 0xFFFFFFFF, 0xFF000000, 3, 0);
			aaTxtHelp[i][2] = new CUiTextFrame(30, 0xFFFFFFFF, 0xFF000000, 3, 2);
			aaTxtHelp[i][3] = new CUiTextFrame(30, 0xFFFFFFFF, 0xFF000000, 3, 0);
			baseHelp.Add(aaTxtHelp[i][0], 40 + 13, i * 40);
			baseHelp.Add(aaTxtHelp[i][1], 40 + 20, i * 40);
			baseHelp.Add(aaTxtHelp[i][2], 271 + 20, i * 40 + 20);
			baseHelp.Add(aaTxtHelp[i][3], 271 + 27, i * 40 + 20);
		}
		baseHelp.Add(txtHelpEnd, 0, 0);

		this.Add(m_cTitle, 89, 5);
		this.Add(btnHelp, 2, 5);
		this.Add(btnRe, 392, 5);
	}

	// //////////////////////////////////////////////////////////////////////////
	public void UpdateFlag() {
			// Applies a pending m_flagNext once and sets how long the new state lasts. Flags 1000
			// to 1100 fade the overlay in, and 2000 to 2100 fade it out. 10000 and 20000 pass
			// control to CGameMain.
			if (m_flagMain != m_flagNext) {
				m_flagMain = m_flagNext;
				switch (m_flagMain) {
				case 1:
					m_timeFlag = 50;
					break;
				case 2:
					m_timeFlag = 500;
					break;
				case 100:
					m_timeFlag = 100;
					break;

				case 10000:
					m_timeFlag = 100;
					
					CGameMain.m_flagNext = 9999;
					break;

				case 20000:
					CGameMain.m_flagNext = 19999;
					break;

				default:
					if (1000 <= m_flagMain && m_flagMain <= 1100) {
						m_timeFlag = 300;
						picOver.SetEnable(true);
						picOver.SetBlend(0, 255, 300);
					} else if (2000 <= m_flagMain && m_flagMain <= 2100) {
						m_timeFlag = 300;
						picOver.SetEnable(true);
						picOver.SetBlend(255, 0, 300);
					}
					break;
				}
				// Restarts the countdown from 0 toward m_timeFlag.
				m_ctimeFlag.Set(0, m_timeFlag);
			}
	}

	public void Timer() {
		// Acts only when no change is pending and the current state's time has fully elapsed.
		if (m_flagMain != m_flagNext)
			return;
		int timeNow = m_ctimeFlag.Get();
		if (timeNow != m_timeFlag)
			return;

		switch (m_flagMain) {
		case 1:
			m_flagNext = 100;
			break;
		case 100:
			CheckFinish();
			break;
		case 10000:
			// do nothing
			break;
		default:
			if (1000 <= m_flagMain && m_flagMain <= 1100) {
				// The flag carries the target node. For example, 1007 moves to node 7 and then
				// fades out under flag 2007.
				cNow = m_flagMain - 1000;
				UpdateData();

				picOver.SetEnable(true);

				m_flagNext = m_flagMain +1000;
			} else if (2000 <= m_flagMain && m_flagMain <= 2100) {
				picOver.m_isShow = false;
				// Arriving at the end node wins with state 10000. Otherwise play returns to the
				// input state 100.
				if (cNow == cFinal) {
					m_flagNext = 10000;
				} else {
					m_flagNext = 100;
				}
			}
			break;
		}
	}

	public boolean CheckFinish() {
		boolean isFinish = true;
		if (!isFinish) {
			m_flagNext = 10000;
		}
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void OnPaint(Point mouse) {
				// Timer runs before UpdateFlag so that a flag it sets takes effect in the same
				// frame.
				Timer();
				UpdateFlag();
					
				super.OnPaint(mouse);
	}

	public void UpdateData() {
		picOver.m_isShow = false;

		// At the end node only the large tile is shown, always reading 100.
		if (cNow == cFinal) {
			aaData[cNow][0] = 1;
			aaData[cNow][1] = 100;
			for (int i = 1; i < 5; i++) {
				aBtnNum[i - 1].m_isShow = false;
			}
			btnNumEnd.m_isShow = true;
			btnNumEnd.SetNum(100);
		} else {
			// Records the values seen from this node, which later reveals it in the help list.
			aaData[cNow][0] = aaData0[cNow][0];
			for (int i = 1; i < 5; i++) {
				aaData[cNow][i] = nodeValue[aaData0[cNow][i]];
				if (i <= aaData[cNow][0]) {
					aBtnNum[i - 1].SetNum(aaData[cNow][i]);
					aBtnNum[i - 1].m_isShow = true;
				} else {
					aBtnNum[i - 1].m_isShow = false;
				}
			}
			btnNumEnd.m_isShow = false;

			// Two links alternate between a vertical and a horizontal layout by node parity.
			if (aaData[cNow][0] == 2 && cNow % 2 == 0) {
				SetChildPos(aBtnNum[0], 140, 160);
				SetChildPos(aBtnNum[1], 140, 380);
			} else if (aaData[cNow][0] == 2) {
				SetChildPos(aBtnNum[0], 30, 260);
				SetChildPos(aBtnNum[1], 250, 260);
			} else if (aaData[cNow][0] == 3) {
				SetChildPos(aBtnNum[0], 140, 160);
				SetChildPos(aBtnNum[1], 30, 380);
				SetChildPos(aBtnNum[2], 250, 380);
			} else {
				SetChildPos(aBtnNum[0], 30, 160);
				SetChildPos(aBtnNum[1], 250, 160);
				SetChildPos(aBtnNum[2], 30, 380);
				SetChildPos(aBtnNum[3], 250, 380);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// 操作
	@Override
	public void OnMessage(Point mouse, int message, int p1, int p2) {
		if (m_flagMain <= 0) {
		} else {
			super.OnMessage(mouse, message, p1, p2);

			int i, j;
			// A message of -1 while help is open hides the list and restores the tiles.
			if (flagHelp > 0 && message==-1) {
				flagHelp = -1;
				for (i = 0; i < 16; i++) {
					for (j = 0; j < 4; j++) {
						aaTxtHelp[i][j].m_isShow = false;
					}
				}
				txtHelpEnd.m_isShow =false;
				picOver2.m_isShow = false;
				UpdateData();
			}
			// Opening help fills one row per node in value order. Nodes not yet visited show "?"
			// for their value and for each of their links.
			if (flagHelp < 0 && CGV.IsMouseDown(btnHelp) ) {
				flagHelp = 1;

				picOver2.m_isShow = true;
				
				for (int k = 0; k <= cFinal; k++) {
					int t = aOrder[k];
					if (aaData[t][0] > 0) {
						// Row k goes to row k % 16, in column pair (k / 16) * 2. For example, k =
						// 17 uses row 1, columns 2 and 3.
						aaTxtHelp[k % 16][(k / 16) * 2].m_isShow = true;
						aaTxtHelp[k % 16][(k / 16) * 2].SetText(String.format("%d :", nodeValue[t]));
						helpText = "";
						for (j = 0; j < aaData[t][0]; j++) {
							helpText += (j == 0) ? String.format("%d",
									aaData[t][j + 1]) : String.format(", %d",
									aaData[t][j + 1]);
						}

						if (t < cFinal) {// not EXIT;
							aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_isShow = true;
							aaTxtHelp[k % 16][(k / 16) * 2 + 1].SetText(helpText);
						} else {// EXIT;
							// The end row reuses the position of the value slot it would occupy,
							// written through txtHelpEnd.
							txtHelpEnd.m_isShow = true;
							txtHelpEnd.m_ptPos.set(
									aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_ptPos.x,
									aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_ptPos.y);
							txtHelpEnd.SetText(helpText);
						}
					} else {// node not visited yet
						aaTxtHelp[k % 16][(k / 16) * 2].m_isShow = true;
						aaTxtHelp[k % 16][(k / 16) * 2].SetText("? :");
						helpText = "";

						if (t < cFinal) {// not EXIT;
							for (int kk = 0; kk < aaData0[t][0]; kk++) {
								helpText += (kk == 0) ? "?" : ", ?";
							}
							aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_isShow = true;
							aaTxtHelp[k % 16][(k / 16) * 2 + 1].SetText(helpText);
						} else {// EXIT;
							helpText = "100";
							txtHelpEnd.m_isShow = true;
							txtHelpEnd.m_ptPos.set(
									aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_ptPos.x,
									aaTxtHelp[k % 16][(k / 16) * 2 + 1].m_ptPos.y);
							txtHelpEnd.SetText(helpText);
						}
					}
				}
			} else {
				// Taps count only in the input state. Each shown tile is hit-tested as a 200 px
				// square.
				if (message == 2 && m_flagMain == 100) {
					for (int i1 = 0; i1 < aaData0[cNow][0]; i1++) {
						if (CGV.IsInRect2(mouse.x,mouse.y,
								aBtnNum[i1].m_ptPos.x, aBtnNum[i1].m_ptPos.y, space, space)) {
							
							// Tile i1 shows link i1+1, so the flag encodes the node under the
							// finger.
							m_flagNext = 1000+aaData0[cNow][i1 + 1];
							break;
						}
					}
				}

				// Restart returns to node 0 on the same graph and resets the help button.
				if (CGV.IsMouseUp(btnRe) ) {
					cNow = 0;
					m_flagNext = 100;
					CGameMain.SetFlag100();
					UpdateData();

					btnHelp.SetFlag(0);
				}
			}
		}
	}
}
