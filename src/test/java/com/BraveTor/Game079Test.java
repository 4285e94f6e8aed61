/*
 * Winning drags across each aaBox rectangle in CGameMain079 from corner to corner. The other test
 * makes cFinal zero-length drags on cell (0, 0), then leaves through the fail screen.
 */
package com.BraveTor;

import org.junit.Test;

public class Game079Test extends GameTest {
	CGameMain079 g;

	void drag(int x0, int y0, int x2, int y2) {
		int fx = g.picMainFrame.m_ptPos.x + 30, fy = g.picMainFrame.m_ptPos.y + 35;
		s.drag(fx + 60 * x0, fy + 60 * y0, fx + 60 * x2, fy + 60 * y2);
		s.settle();
	}

	@Test
	public void winsAndGoesOn() {
		g = s.play(80, 0, 0);
		// Each drag ends at aaBox[i][2] - 1 and aaBox[i][3] - 1, one cell before those values.
		for (int i = 0; i < g.cFinal; i++)
			drag(g.aaBox[i][0], g.aaBox[i][1], g.aaBox[i][2] - 1, g.aaBox[i][3] - 1);
		s.next();
	}

	@Test
	public void failsAndUndoes() {
		g = s.play(80, 0, 0);
		for (int i = 0; i < g.cFinal; i++)
			drag(0, 0, 0, 0);
		s.leaveFail(20000, 434, 35);
	}
}
