/*
 * Plays level 59 by tapping knight's moves from ptNow onto open cells, those with aaData >= 0, on
 * a centred 80-pixel grid. step(true) prefers the cell numbered one below the marker's;
 * step(false) prefers any other. Following the path back must win, and always straying must end in
 * the fail state.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game058Test extends GameTest {
	CGameMain058 g;

	/** Taps a knight's move from the marker: the path's previous cell, or else any other one. */
	boolean step(boolean alongPath) {
		int now = g.aaData[g.ptNow.y][g.ptNow.x], tx = -1, ty = -1;
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++) {
				int dx = Math.abs(x - g.ptNow.x), dy = Math.abs(y - g.ptNow.y);
				if (g.aaData[y][x] >= 0 && dx * dy == 2 && (tx < 0 || (g.aaData[y][x] == now - 1) == alongPath)) {
					tx = x;
					ty = y;
				}
			}
		if (tx < 0) return false;
		int before = g.nowSave;
		s.tapGame((480 - 80 * g.wFinal) / 2 + 80 * tx + 40, (660 - 80 * g.hFinal) / 2 + 60 + 80 * ty + 40);
		return s.waitFor(() -> g.nowSave != before, 3000);
	}

	@Test
	public void walkingThePathBackWins() {
		g = s.play(59, 0, 0);
		while (g.m_flagNext == 100 && step(true));
		s.next();
	}

	@Test
	public void aDeadEndFailsAndUndoResumes() {
		g = s.play(59, 0, 1);
		while (g.m_flagNext == 100 && step(false));
		assertEquals(20000, g.m_flagNext);
		s.leaveFail(20000, 434, 35);
	}
}
