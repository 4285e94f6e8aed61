/*
 * Plays level 67 in mode 4 by tapping each open cell until it shows 1 where aaData0 has 1, and 0
 * elsewhere. Three sweeps repeat any cell still wrong, while play stays at state 100.
 */
package com.BraveTor;

import org.junit.Test;

public class Game066Test extends GameTest {
	@Test
	public void placesTheWallsAndWins() {
		CGameMain066 g = s.play(67, 0, 4);
		for (int n = 0; n < 3; n++)
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++) {
					int i = x, j = y, want = g.aaData0[y][x] == 1 ? 1 : 0;
					if (g.aaData0[y][x] >= 0 && g.aaData[y][x] != want && CGameMain.m_flagMain == 100)
						s.tapUntil(g.picMainFrame.m_ptPos.x + g.space * x + g.space / 2,
								g.picMainFrame.m_ptPos.y + g.space * y + g.space / 2, () -> g.aaData[j][i] == want);
				}
		s.next();
	}
}
