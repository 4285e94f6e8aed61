package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The win screen, and its Next button going on to the next level. */
class Win {
	static void next(Start s) {
		int level = CGV.levelSelect;
		assertTrue("win screen", s.waitFor(() -> CGameMain.m_flagMain == 10000, 10000));
		s.waitMs(600);
		s.tapGame(240, 400);
		assertTrue("next level", s.waitFor(() -> CGameMain.m_flagMain == 100 && CGameMain.m_gmb.m_flagMain == 100, 20000));
		assertEquals(level + 1, CGV.levelSelect);
	}
}
