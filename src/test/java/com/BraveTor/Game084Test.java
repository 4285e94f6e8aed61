/*
 * Plays a merge board in CGameMain084. solve replays the generation's help boards in reverse, and
 * the ring test first moves nowSave to 198. lose searches for taps that end with the one remaining
 * box off ptStar; failsAndUndoes plays those taps, then leaves through the fail screen.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class Game084Test extends GameTest {
	CGameMain084 g;

	void tap(int x, int y) {
		s.tapGame(g.aaPicBack[y][x].m_ptPos.x + 32, g.aaPicBack[y][x].m_ptPos.y + 32);
		s.settle();
	}

	/** Taps the generation's steps backwards: each tapped cell is where a step's box came from. */
	void solve() {
		// Each tapped cell is boxed at step k - 1 but empty at step k.
		for (int k = g.cntBox; k >= 1; k--)
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (g.aaaHelp[k - 1][y][x] >= 0 && g.aaaHelp[k][y][x] < 0) tap(x, y);
	}

	@Test
	public void winsAndGoesOn() {
		g = s.play(85, 0, 0);
		solve();
		s.next();
	}

	/** The undo ring holds 200 boards; saves go on past the 200th. */
	@Test
	public void savesPastTheRing() {
		g = s.play(85, 0, 0);
		g.CopyData(g.aaaSave[198], g.aaaSave[0]);
		g.nowSave = 198;
		solve();
		s.next();
	}

	/** Merges that end with the last box off the star. */
	List<int[]> lose(int[][] b) {
		int n = 0, bx = 0, by = 0;
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (b[y][x] >= 0) { n++; bx = x; by = y; }
		// If the last box sits on ptStar, that is a win, so this branch fails; anywhere else, an
		// empty list ends the plan.
		if (n == 1) return bx == g.ptStar.x && by == g.ptStar.y ? null : new ArrayList<>();
		int[][] d = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++) {
				if (b[y][x] >= 0) continue;
				int[][] c = new int[b.length][];
				for (int i = 0; i < b.length; i++) c[i] = b[i].clone();
				int m = 0;
				for (int[] e : d) {
					int u = x + e[0], v = y + e[1];
					if (u >= 0 && v >= 0 && u < g.wFinal && v < g.hFinal && c[v][u] >= 0) { c[v][u] = -1; m++; }
				}
				// The search models a tap on an empty cell as merging its two or more neighbouring
				// boxes into that cell.
				if (m < 2) continue;
				c[y][x] = 1;
				List<int[]> r = lose(c);
				if (r != null) { r.add(0, new int[] {x, y}); return r; }
			}
		return null;
	}

	@Test
	public void failsAndUndoes() {
		g = s.play(85, 0, 0);
		List<int[]> p = lose(g.aaData);
		assertTrue(p != null);
		for (int[] c : p) tap(c[0], c[1]);
		s.leaveFail(20000, 434, 35);
	}
}
