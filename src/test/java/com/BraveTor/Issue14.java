package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** Steps the tests of games 78-89 share: a move settled, the win with Next, a fail and its return. */
class Issue14 {
	static CGameMainBase g() {
		return CGameMain.m_gmb;
	}

	/** Joins game tile's level in class 1 and waits out the screen's slide, which takes no input. */
	static <T> T play(Start s, int tile, int level) {
		s.play(tile, 0, level);
		s.waitFor(Issue14::idle, 5000);
		@SuppressWarnings("unchecked") T t = (T) CGameMain.m_gmb;
		return t;
	}

	/** The game and CGameMain both in play, ready for the next touch. */
	static boolean idle() {
		return g().m_flagMain == 100 && g().m_flagNext == 100 && CGameMain.m_flagMain == 100
				&& !CGV._isBlendOn && CGV.GetUi(10000).IsActive() && !CUiButton._m_isDownFlashOn;
	}

	static void settle(Start s) {
		s.waitFor(() -> idle() || CGameMain.m_flagNext >= 9999, 5000);
	}

	/** Waits for a fail screen (txt_fail or txt_fail2), taps (x, gy) and waits for play again. */
	static void failBack(Start s, int x, int gy) {
		assertTrue("no fail", s.waitFor(() -> CGameMain.m_flagMain == 20000 || CGameMain.m_flagMain == 30000, 10000));
		s.tapGame(x, gy);
		assertTrue("not back in play", s.waitFor(Issue14::idle, 5000));
	}
}
