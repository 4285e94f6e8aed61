package com.BraveTor;

import org.junit.Test;

public class Game083Test extends GameTest {
	/** Walks the generation's passes (aaHelp) backwards: each is one head's step back onto it. */
	@Test
	public void winsAndGoesOn() {
		CGameMain083 g = s.play(84, 0, 0);
		for (int j = g.cntBox - 1; j >= 0 && CGameMain.m_flagNext < 9999; j--) {
			int[] h = g.aaHelp[j];
			int hx = 0, hy = 0;
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (g.aaData[y][x] >= 100 && g.aaData[y][x] / 100 % 10 == h[2] + 1) { hx = x; hy = y; }
			s.drag(g.aaPicBack[hy][hx].m_ptPos.x + 32, g.aaPicBack[hy][hx].m_ptPos.y + 37,
					g.aaPicBack[h[1]][h[0]].m_ptPos.x + 32, g.aaPicBack[h[1]][h[0]].m_ptPos.y + 37);
			s.settle();
		}
		s.next();
	}
}
