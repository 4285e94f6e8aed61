/*
 * Tests game 18 by sending swipes as touch events. A local copy of the slide rule and a short
 * greedy look-ahead pick each swipe until play leaves state 100, and a planted full board checks
 * the fail screen and Retry.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

/** Game 18, 2048 downwards: swipes chosen by a short look-ahead until a tile reaches 0. */
public class Game018Test extends GameTest {
	CGameMain018 g;
	/**
	 * Finger offsets for a 60 px swipe, indexed like slide's d.
	 */
	static final int[][] DIR = {{0, -60}, {-60, 0}, {0, 60}, {60, 0}};

	/** The board after sliding in direction d (0 up, 1 left, 2 down, 3 right), without the new tile. */
	static int[][] slide(int[][] a, int d) {
		int[][] b = new int[4][4];
		// Each l is one row or column; p counts from the edge the tiles slide toward, so line
		// gathers tiles in arrival order, skipping -1 gaps.
		for (int l = 0; l < 4; l++) {
			int[] line = new int[4];
			int n = 0;
			for (int p = 0; p < 4; p++) {
				int v = d == 0 ? a[p][l] : d == 1 ? a[l][p] : d == 2 ? a[3 - p][l] : a[l][3 - p];
				if (v < 0) continue;
				// Equal neighbours merge one value lower, plus 100 so the merged tile cannot merge
				// again this slide: 3,3,3 gives 102 then 3, written back as 2,3,-1,-1.
				if (n > 0 && line[n - 1] == v) line[n - 1] = v - 1 + 100;
				else line[n++] = v;
			}
			for (int p = 0; p < 4; p++) {
				int v = p < n ? line[p] % 100 : -1;
				if (d == 0) b[p][l] = v; else if (d == 1) b[l][p] = v; else if (d == 2) b[3 - p][l] = v; else b[l][3 - p] = v;
			}
		}
		return b;
	}

	static int score(int[][] a, int depth) {
		int e = 0, min = 99;
		for (int[] r : a) for (int v : r) { if (v < 0) e++; else min = Math.min(min, v); }
		// Each empty cell adds 10, and a smaller lowest value scores higher since 0 is the goal;
		// new tiles are not modelled.
		int best = e * 10 - min * 3;
		if (depth > 0)
			for (int d = 0; d < 4; d++) {
				int[][] b = slide(a, d);
				if (!Arrays.deepEquals(a, b)) best = Math.max(best, score(b, depth - 1));
			}
		return best;
	}

	void swipe(int d) {
		int[][] before = copy();
		// Repeats the swipe, at most three times, while the board is unchanged.
		for (int t = 0; t < 3 && Arrays.deepEquals(before, g.aaData); t++) {
			s.touch(MotionEvent.ACTION_DOWN, 240, 400);
			s.touch(MotionEvent.ACTION_MOVE, 240 + DIR[d][0], 400 + DIR[d][1]);
			s.touch(MotionEvent.ACTION_UP, 240 + DIR[d][0], 400 + DIR[d][1]);
			s.waitFor(() -> !Arrays.deepEquals(before, g.aaData), 1000);
		}
		assertTrue(s.waitFor(() -> g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 5000));
	}

	int[][] copy() {
		int[][] c = new int[4][];
		for (int i = 0; i < 4; i++) c[i] = g.aaData[i].clone();
		return c;
	}

	@Test
	public void mergingDownToZeroWinsAndNextGoesOn() {
		g = s.play(19, 0, 0);
		for (int n = 0; n < 150 && g.m_flagMain == 100; n++) {
			int[][] a = copy();
			// best stays -1 when no slide changes the board.
			int best = -1, bs = Integer.MIN_VALUE;
			for (int d = 0; d < 4; d++) {
				int[][] b = slide(a, d);
				if (Arrays.deepEquals(a, b)) continue;
				int sc = score(b, 2);
				if (sc > bs) { bs = sc; best = d; }
			}
			swipe(best);
		}
		s.next();
	}

	@Test
	public void aFullBoardEndsOnTheFailScreenAndRetryPlaysAgain() {
		g = s.play(19, 0, 0);
		int[][] start = copy();
		// One swipe up leaves a single gap at the bottom left, whose new tile (2..6) matches no
		// neighbour: no move is left.
		int[][] full = {{-1, 8, 7, 8}, {9, 7, 8, 7}, {10, 8, 7, 8}, {1, 7, 8, 7}};
		for (int i = 0; i < 4; i++) g.aaData[i] = full[i].clone();
		swipe(0);
		s.leaveFail(20000, 434, 35);
		// Retry must bring back the board from before the planted rows.
		assertTrue(Arrays.deepEquals(start, g.aaData));
	}
}
