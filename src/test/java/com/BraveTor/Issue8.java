package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** Steps the tests of games 18-27 share: back in play, and the fail screen. */
class Issue8 {
	/** Waits for the game's own state 100 and CGameMain's. */
	static void ready(Start s) {
		assertTrue("back in play", s.waitFor(() -> CGameMain.m_flagMain == 100 && !CGV._isBlendOn
				&& CGameMain.m_gmb.m_flagMain == 100 && CGameMain.m_gmb.m_flagNext == 100, 10000));
	}

	/** Waits for a fail screen (txt_fail or txt_fail2). */
	static void failScreen(Start s) {
		assertTrue("fail screen", s.waitFor(() -> CGameMain.m_flagMain == 20000 || CGameMain.m_flagMain == 30000, 15000));
	}
}
