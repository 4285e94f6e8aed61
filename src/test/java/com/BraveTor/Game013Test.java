package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/** Game 13 (tile 14): swap neighbour tiles so the drops empty the board within maxMove swaps. */
public class Game013Test extends GameTest {
	CGameMain013 g;

	void join() {
		g = s.play(14, 0, 0);
	}

	/** Presses tile (x, y) (data row 0 at the bottom), then one move 66 px toward (x2, y2), and releases. */
	void swap(int x, int y, int x2, int y2) {
		if (g.aaData[y][x] < 0) { int t = x; x = x2; x2 = t; t = y; y = y2; y2 = t; }
		int px = 42 + 66 * x, py = 123 + 66 * (7 - y) + 5;
		s.touch(MotionEvent.ACTION_DOWN, px, py);
		s.touch(MotionEvent.ACTION_MOVE, px + 66 * (x2 - x), py - 66 * (y2 - y));
		s.touch(MotionEvent.ACTION_UP, px + 66 * (x2 - x), py - 66 * (y2 - y));
	}

	/** The logged swap for move m. */
	void logMove(int m) {
		int[] l = g.m_cData.aaLogMove[g.maxMove - 1 - m];
		swap(l[0], l[1], l[2], l[3]);
	}

	int[][] board() {
		int[][] b = new int[g.aaData.length][];
		for (int j = 0; j < b.length; j++) b[j] = g.aaData[j].clone();
		return b;
	}

	@Test
	public void theLoggedSwapsWinAndNextGoesOn() {
		join();
		for (int m = 0; m < g.maxMove; m++) {
			logMove(m);
			s.settle();
		}
		s.next();
	}

	@Test
	public void usingUpTheMovesFailsAndUndoReturnsToPlay() {
		join();
		// Two neighbour tiles of one colour swap without changing the board, and a move is spent.
		int[] p = null;
		for (int y = 0; y < 8 && p == null; y++)
			for (int x = 0; x < 7 && p == null; x++)
				if (g.aaData[y][x] >= 0 && x < 6 && g.aaData[y][x + 1] == g.aaData[y][x]) p = new int[] {x, y, x + 1, y};
				else if (g.aaData[y][x] >= 0 && y < 7 && g.aaData[y + 1][x] == g.aaData[y][x]) p = new int[] {x, y, x, y + 1};
		for (int m = 0; m < g.maxMove; m++) {
			swap(p[0], p[1], p[2], p[3]);
			s.settle();
		}
		s.leaveFail(20000, 434, 35);
		assertEquals(g.maxMove - 1, g.nowMove);
	}

	@Test
	public void undoDuringTheCascadeTakesBackOnlyThatMove() {
		join();
		logMove(0);
		s.settle();
		int[][] afterFirst = board();
		// The last logged swap empties the board; Undo is released while its clearing still runs.
		logMove(1);
		s.touch(MotionEvent.ACTION_DOWN, 434, 40);
		assertTrue(g.m_flagMain == 200 || g.m_flagMain == 199);
		s.touch(MotionEvent.ACTION_UP, 434, 40);
		s.settle();
		assertEquals(1, g.nowMove);
		assertArrayEquals(afterFirst, board());
	}
}
