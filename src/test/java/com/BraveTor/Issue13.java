package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** Shared steps of the issue-13 game tests: join a level, and take the win or fail screen. */
final class Issue13 {
	/** Joins game g at level lv of the given mode and returns its game object. */
	@SuppressWarnings("unchecked")
	static <T> T play(Start s, int g, int mode, int lv) {
		s.play(g + 1, mode, lv);
		return (T) CGameMain.m_gmb;
	}

	/** Waits for the win screen, taps Next and waits until the next level takes input. */
	static void winNext(Start s) {
		assertTrue("win", s.waitFor(() -> CGameMain.m_flagMain == 9999 || CGameMain.m_flagMain == 10000, 10000));
		int lv = CGV.levelSelect;
		assertTrue(s.waitFor(() -> CGameMain.m_btnPlay.m_isShow, 5000));
		s.tap(240, 400);
		assertTrue("next", s.waitFor(() -> CGV.levelSelect == lv + 1 && CGameMain.m_flagMain == 100, 30000));
	}

	/** Waits for the fail screen (19999 or 29999), taps (x, gy) and waits for play again. */
	static void failBack(Start s, int fail, int x, int gy) {
		assertTrue("fail", s.waitFor(() -> CGameMain.m_flagMain == fail || CGameMain.m_flagMain == fail + 1, 10000));
		s.waitMs(600);
		s.tapGame(x, gy);
		assertTrue("back to play", s.waitFor(() -> CGameMain.m_flagMain == 100, 5000));
	}
}
