/*
 * Taps the centre of each 60-px frame cell with a positive aaData0, row by row, until m_flagNext
 * reaches 9999, then goes on.
 */
package com.BraveTor;

import org.junit.Test;

public class Game078Test extends GameTest {
	@Test
	public void winsAndGoesOn() {
		CGameMain078 g = s.play(79, 0, 0);
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaData0[y][x] > 0 && CGameMain.m_flagNext < 9999) {
					s.tapGame(g.picMainFrame.m_ptPos.x + 60 * x + 30, g.picMainFrame.m_ptPos.y + 60 * y + 30);
					s.settle();
				}
		s.next();
	}
}
