package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** What the tests of games 0-11 share. */
final class Issue6 {
	/** Plays tile in class mode+1 at level and waits until the game itself takes input. */
	static CGameMainBase play(Start s, int tile, int mode, int level) {
		s.touch(1, 0, 0); // the start's first touch can lose its point: spend it on game select
		s.play(tile, mode, level);
		assertTrue(s.waitFor(() -> CGameMain.m_gmb.m_flagMain == 100, 10000));
		return CGameMain.m_gmb;
	}

	/** Waits for the win screen, taps its Next and waits until the next level is in play. */
	static void next(Start s) {
		int lv = CGV.levelSelect;
		assertTrue("no win", s.waitFor(() -> CGameMain.m_flagMain == 10000, 15000));
		s.waitMs(600);
		s.tapGame(240, 400);
		assertTrue("Next", s.waitFor(() -> CGV.levelSelect == lv + 1 && CGameMain.m_flagMain == 100, 30000));
	}
}
