/*
 * Plays level 58, where row 0 of aaData lists the colours to trace across the board below. find
 * searches depth-first from each cell for cntBox cells matching in order, each next to the last
 * and none repeated. The path is then drawn as one press, moves and release.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class Game057Test extends GameTest {
	CGameMain057 g;
	int[][] path;

	/** Finds cells of the chain's colours in order, each an orthogonal neighbour of the last. */
	boolean find(int n, int x, int y) {
		if (y < 1 || y >= g.MY || x < 0 || x >= g.MX || g.aaData[y][x] != g.aaData[0][n]) return false;
		for (int i = 0; i < n; i++)
			if (path[i][0] == x && path[i][1] == y) return false;
		path[n] = new int[] { x, y };
		return n + 1 == g.cntBox || find(n + 1, x, y - 1) || find(n + 1, x - 1, y) || find(n + 1, x, y + 1) || find(n + 1, x + 1, y);
	}

	int[] centre(int[] c) {
		return new int[] { 2 + g.space * c[0] + 34, 90 + g.space * c[1] + 34 + 5 };
	}

	@Test
	public void tracingTheChainWins() {
		g = s.play(58, 0, 0);
		path = new int[g.cntBox][];
		boolean found = false;
		for (int y = 1; y < g.MY && !found; y++)
			for (int x = 0; x < g.MX && !found; x++)
				found = find(0, x, y);
		assertTrue(found);
		int[] p = centre(path[0]);
		s.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 1; i < g.cntBox; i++) {
			p = centre(path[i]);
			s.touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
		}
		s.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		s.next();
	}
}
