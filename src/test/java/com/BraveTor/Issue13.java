package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** Shared steps of the issue-13 game tests: join a level, tap, and take the win or fail screen. */
final class Issue13 {
	/** Joins game g at level lv of the given mode and returns its game object. */
	@SuppressWarnings("unchecked")
	static <T> T play(Start s, int g, int mode, int lv) {
		s.play(g + 1, mode, lv);
		assertTrue(s.waitFor(() -> !CGV._isBlendOn, 5000));
		return (T) CGameMain.m_gmb;
	}

	/** Waits for the fail screen (19999 or 29999), taps game (x, y) and waits for play again. */
	static void failBack(Start s, int fail, int x, int y) {
		assertTrue("fail", s.waitFor(() -> CGameMain.m_flagMain == fail || CGameMain.m_flagMain == fail + 1, 10000));
		s.waitMs(600);
		s.tapUntil(x, y, () -> CGameMain.m_flagMain == 100);
	}
}
