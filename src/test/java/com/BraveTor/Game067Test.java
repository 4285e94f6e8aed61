/*
 * Plays level 68 in mode 5 by tapping each link cell, one with an odd row or column, until it
 * matches aaData0. It does this over three sweeps while play stays at state 100.
 */
package com.BraveTor;

import org.junit.Test;

public class Game067Test extends GameTest {
	@Test
	public void setsTheLinksAndWins() {
		CGameMain067 g = s.play(68, 0, 5);
		for (int n = 0; n < 3; n++)
			for (int j = 0; j < g.hFinal; j++)
				for (int i = 0; i < g.wFinal; i++) {
					int x = j, y = i;
					while ((j % 2 == 1 || i % 2 == 1) && g.aaData[j][i] != g.aaData0[j][i] && CGameMain.m_flagMain == 100) {
						int v = g.aaData[j][i];
						s.tapUntil(g.cBox.m_ptPos.x + g.aaPicBox[j][i].m_ptPos.x + 32,
								g.cBox.m_ptPos.y + g.aaPicBox[j][i].m_ptPos.y + 32, () -> g.aaData[x][y] != v);
					}
				}
		s.next();
	}
}
