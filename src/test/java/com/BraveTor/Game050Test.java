/*
 * Wins level 51 by rounds. Each round finds one rung in aaData but not in the solution aaData0 and
 * one missing rung, drags the first onto the second, and waits for the save count to rise, until
 * m_flagNext leaves 100.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game050Test extends GameTest {
	@Test
	public void winsByMovingRungsAndGoesOn() {
		CGameMain050 g = s.play(51, 0, 0);
		int w = g.cntLine - 1;
		while (g.m_flagNext == 100) {
			int fx = -1, fy = -1, tx = -1, ty = -1;
			for (int y = 0; y < g.MY; y++)
				for (int x = 0; x < w; x++) {
					if (g.aaData[y][x] == 1 && g.aaData0[y][x] == 0) { fx = x; fy = y; }
					if (g.aaData[y][x] == 0 && g.aaData0[y][x] == 1) { tx = x; ty = y; }
				}
			assertTrue("board matches the solution but is not won", fx >= 0);
			int n = g.nowSave;
			s.dragGame(g.aaPicBox[fy][fx].m_ptPos.x + 30, g.aaPicBox[fy][fx].m_ptPos.y + 30,
					g.aaPicBox[ty][tx].m_ptPos.x + 30, g.aaPicBox[ty][tx].m_ptPos.y + 30);
			assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
			s.waitMs(100);
		}
		s.next();
	}
}
