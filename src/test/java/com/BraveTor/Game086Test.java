/*
 * Taps at frame origin plus (90 + 60x, 90 + 60y) for each positive aaData0 cell, leaving out the
 * last row and column. It stops once m_flagNext reaches 9999.
 */
package com.BraveTor;

import org.junit.Test;

public class Game086Test extends GameTest {
	@Test
	public void winsAndGoesOn() {
		CGameMain086 g = s.play(87, 0, 0);
		for (int y = 0; y < g.hFinal - 1; y++)
			for (int x = 0; x < g.wFinal - 1; x++)
				if (g.aaData0[y][x] > 0 && CGameMain.m_flagNext < 9999) {
					s.tapGame(g.picMainFrame.m_ptPos.x + 60 * x + 90, g.picMainFrame.m_ptPos.y + 60 * y + 90);
					s.settle();
				}
		s.next();
	}
}
