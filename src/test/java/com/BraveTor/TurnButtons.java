package com.BraveTor;

import static org.junit.Assert.assertTrue;

/** The turn buttons of games 45-47. */
final class TurnButtons {
	/** Taps the turn button of games 45-47 for step (0 clockwise, 1 counter-clockwise, 2 180°) and waits until the turn has played out. */
	static void turn(Start s, int step) {
		CGameMainBase g = CGameMain.m_gmb;
		s.tapGame(step == 0 ? 100 : step == 1 ? 380 : 240, step == 2 ? 660 : 665);
		assertTrue("no turn", s.waitFor(() -> g.m_flagMain != 100, 2000));
		assertTrue(s.waitFor(() -> g.m_flagMain == 100 || g.m_flagMain >= 10000, 15000));
	}
}
