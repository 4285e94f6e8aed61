/*
 * Slides boxes in CGameMain089 by drags. Winning undoes the help boards from cntBox - 1 down;
 * failsAndUndoes slides a box off the board and leaves through the fail screen.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game089Test extends GameTest {
	CGameMain089 g;

	/** Presses box (x, y) and drags 100 px towards (dx, dy). */
	void slide(int x, int y, int dx, int dy) {
		int px = g.aaPicBack[y][x].m_ptPos.x + 32, py = g.aaPicBack[y][x].m_ptPos.y + 37;
		s.drag(px, py, px + 100 * dx, py + 100 * dy);
		s.settle();
	}

	@Test
	public void winsAndGoesOn() {
		g = s.play(90, 0, 0);
		for (int k = g.cntBox - 1; k >= 1; k--) {
			int[][] a = g.aaaHelp[k], b = g.aaaHelp[k - 1];
			int px = 0, py = 0, mx = 0, my = 0, d = -1;
			// p is the cell boxed at step k - 1 but empty at step k.
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (b[y][x] >= 0 && a[y][x] < 0) { px = x; py = y; }
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (a[y][x] >= 0 && b[y][x] < 0 && Math.abs(x - px) + Math.abs(y - py) > d) {
						d = Math.abs(x - px) + Math.abs(y - py); mx = x; my = y;
					}
			// Moves the farthest cell that empties going back to step k - 1. For example, from (0,
			// 2) towards (3, 2) it slides with dx 1 and dy 0.
			slide(mx, my, Integer.signum(px - mx), Integer.signum(py - my));
		}
		s.next();
	}

	/** A box slid towards an edge with nothing in its way runs off: the fail screen, then Undo. */
	@Test
	public void failsAndUndoes() {
		g = s.play(90, 0, 0);
		int[][] dir = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				for (int[] e : dir) {
					if (g.aaData[y][x] < 0) continue;
					int u = x + e[0], v = y + e[1];
					if (u < 0 || v < 0 || u >= g.wFinal || v >= g.hFinal) continue;
					while (u >= 0 && v >= 0 && u < g.wFinal && v < g.hFinal && g.aaData[v][u] < 0) { u += e[0]; v += e[1]; }
					// A walk that ends on the board has met a box, so that direction is blocked.
					if (u >= 0 && v >= 0 && u < g.wFinal && v < g.hFinal) continue;
					slide(x, y, e[0], e[1]);
					s.leaveFail(20000, 434, 35);
					return;
				}
		assertTrue("no box can run off", false);
	}
}
