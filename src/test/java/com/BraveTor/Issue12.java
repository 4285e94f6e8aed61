package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

/** Shared by the tests of games 49-56: the win screen and its Next button. */
class Issue12 {
	/** Joins game tile - 1 in class 1 at level 0 and waits until the game itself takes input. */
	static CGameMainBase play(Start s, int tile) {
		s.play(tile, 0, 0);
		assertTrue(s.waitFor(() -> CGameMain.m_gmb.m_flagMain == 100, 5000));
		return CGameMain.m_gmb;
	}

	/** A press at game (x1, y1), one move to game (x2, y2) and a release there. */
	static void drag1(Start s, int x1, int y1, int x2, int y2) {
		s.touch(MotionEvent.ACTION_DOWN, x1, y1 + 5);
		s.touch(MotionEvent.ACTION_MOVE, x2, y2 + 5);
		s.touch(MotionEvent.ACTION_UP, x2, y2 + 5);
	}

	/** Waits for the win screen, taps Next and waits for the next level to be built. */
	static void winThenNext(Start s) {
		assertTrue("no win screen", s.waitFor(() -> CGameMain.m_flagMain == 10000, 10000));
		int lv = CGV.levelSelect;
		s.waitMs(600);
		s.tap(240, 400);
		assertTrue("Next did not go on", s.waitFor(() -> CGV.levelSelect == lv + 1 && CGameMain.m_flagMain == 100, 20000));
	}
}
