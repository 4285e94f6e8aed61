/*
 * Places boxes in CGameMain082 by dragging them from the tray row MY - 1. Winning puts box k on
 * (aaBox[k][1], aaBox[k][2]); the other test puts each box elsewhere and leaves through the fail
 * screen.
 */
package com.BraveTor;

import org.junit.Test;

public class Game082Test extends GameTest {
	CGameMain082 g;

	/** Drags box k from the tray onto cell (x, y). */
	void place(int k, int x, int y) {
		int t = g.MY - 1, i = 0;
		while (g.aaData[t][i] < 0 || g.aaData[t][i] % 100 != k) i++;
		s.drag(g.aaPicBack[t][i].m_ptPos.x + 32, g.aaPicBack[t][i].m_ptPos.y + 37,
				g.aaPicBack[y][x].m_ptPos.x + 32, g.aaPicBack[y][x].m_ptPos.y + 37);
		s.settle();
	}

	@Test
	public void winsAndGoesOn() {
		g = s.play(83, 0, 0);
		for (int k = 0; k < g.cFinal; k++)
			place(k, g.aaBox[k][1], g.aaBox[k][2]);
		s.next();
	}

	@Test
	public void failsAndUndoes() {
		g = s.play(83, 0, 0);
		for (int k = 0; k < g.cFinal; k++) {
			int x = 0, y = 0;
			// Skips cells above -100 as well as box k's own target cell.
			while (g.aaData[y][x] > -100 || (x == g.aaBox[k][1] && y == g.aaBox[k][2]))
				if (++x == g.wFinal) { x = 0; y++; }
			place(k, x, y);
		}
		s.leaveFail(20000, 434, 35);
	}
}
