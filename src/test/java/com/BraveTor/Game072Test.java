/*
 * Taps the cells in aaData0's numbering, 0 to cFinal - 1. Each tap repeats until aaData there is
 * non-negative or play leaves state 100, then the test goes on.
 */
package com.BraveTor;

import org.junit.Test;

public class Game072Test extends GameTest {
	@Test
	public void walksThePathAndWins() {
		CGameMain072 g = s.play(73, 0, 9);
		for (int n = 0; n < g.cFinal; n++)
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++) {
					int i = x, j = y;
					if (g.aaData0[y][x] == n)
						s.tapUntil(g.aaPicBox[y][x].m_ptPos.x + 34, g.aaPicBox[y][x].m_ptPos.y + 34,
								() -> g.aaData[j][i] >= 0 || CGameMain.m_flagMain != 100);
				}
		s.next();
	}
}
