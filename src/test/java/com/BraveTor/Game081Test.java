/*
 * For each box from cntBox - 1 down to 0, finds the bounding cells of its aaData0 cells. It then
 * drags diagonally across them at 60 px per cell, and goes on at the end.
 */
package com.BraveTor;

import org.junit.Test;

public class Game081Test extends GameTest {
	@Test
	public void winsAndGoesOn() {
		CGameMain081 g = s.play(82, 0, 0);
		for (int b = g.cntBox - 1; b >= 0; b--) {
			int x0 = 99, y0 = 99, x2 = -1, y2 = -1;
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (g.aaData0[y][x] == b) {
						x0 = Math.min(x0, x); y0 = Math.min(y0, y);
						x2 = Math.max(x2, x); y2 = Math.max(y2, y);
					}
			int fx = g.picMainFrame.m_ptPos.x + 30, fy = g.picMainFrame.m_ptPos.y + 35;
			s.drag(fx + 60 * x0, fy + 60 * y0, fx + 60 * x2, fy + 60 * y2);
			s.settle();
		}
		s.next();
	}
}
