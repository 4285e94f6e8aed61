/*
 * Taps each cell with odd x + y, 68 px apart from cBox, up to four times. It stops early once
 * aaData matches aaData0 there or m_flagNext reaches 9999.
 */
package com.BraveTor;

import org.junit.Test;

public class Game088Test extends GameTest {
	@Test
	public void winsAndGoesOn() {
		CGameMain088 g = s.play(89, 0, 0);
		for (int j = 0; j < g.hFinal; j++)
			for (int i = 0; i < g.wFinal; i++)
				for (int t = 0; t < 4 && (i + j) % 2 == 1 && g.aaData[j][i] != g.aaData0[j][i] && CGameMain.m_flagNext < 9999; t++) {
					s.tapGame(g.cBox.m_ptPos.x + 68 * i + 32, g.cBox.m_ptPos.y + 68 * j + 32);
					s.settle();
				}
		s.next();
	}
}
