package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;

/** What the tests of games 37-40 share: firing their ring slots. */
final class Issue10 {
	/** Taps ring cell (i, j) of game g, whose cells are back, and waits for the push to settle. */
	static void fire(Start s, CGameMainBase g, CUiPic[][] back, int i, int j) {
		Point p = back[j][i].m_ptPos;
		s.tapGame(p.x + 30, p.y + 30);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain >= 9999 || (g.m_flagMain == 100 && g.m_flagNext == 100), 10000));
	}

	/** Fires the ring slot of stored push m (x, y, direction) on a w x h board. */
	static void push(Start s, CGameMainBase g, CUiPic[][] back, int[] m, int w, int h) {
		if (m[2] == 0) fire(s, g, back, m[0] + 1, h + 1);
		else if (m[2] == 2) fire(s, g, back, m[0] + 1, 0);
		else if (m[2] == 3) fire(s, g, back, 0, m[1] + 1);
		else fire(s, g, back, w + 1, m[1] + 1);
	}
}
