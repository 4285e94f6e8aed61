package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

/** Steps the tests of games 18-27 share: a one-move drag, the win screen and its Next. */
class Issue8 {
	/** Press at game (x1, y1), one move to game (x2, y2), release there. */
	static void drag(Start s, int x1, int y1, int x2, int y2) {
		s.touch(MotionEvent.ACTION_DOWN, x1, y1 + 5);
		s.touch(MotionEvent.ACTION_MOVE, x2, y2 + 5);
		s.touch(MotionEvent.ACTION_UP, x2, y2 + 5);
	}

	/** Taps game (x, y) again while a touch was lost (the start drops one the loop was slow to take). */
	static void tapUntil(Start s, int x, int y, BooleanSupplier done) {
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			s.tapGame(x, y);
			s.waitFor(done, 1000);
		}
		assertTrue("touch taken at " + x + "," + y, done.getAsBoolean());
	}

	/** Waits for the game's own state 100 and CGameMain's. */
	static void ready(Start s) {
		assertTrue("back in play", s.waitFor(() -> CGameMain.m_flagMain == 100 && !CGV._isBlendOn
				&& CGameMain.m_gmb.m_flagMain == 100 && CGameMain.m_gmb.m_flagNext == 100, 10000));
	}

	/** Waits for the win screen, taps its Next and waits for the next level to be built. */
	static void winThenNext(Start s) {
		assertTrue("win screen", s.waitFor(() -> CGameMain.m_flagMain == 10000, 15000));
		int lv = CGV.levelSelect;
		s.waitMs(600);
		tapUntil(s, 240, 400, () -> CGV.levelSelect == lv + 1);
		assertTrue("next level", s.waitFor(() -> CGV.levelSelect == lv + 1 && CGameMain.m_flagMain == 100, 30000));
	}

	/** Waits for a fail screen (txt_fail or txt_fail2). */
	static void failScreen(Start s) {
		assertTrue("fail screen", s.waitFor(() -> CGameMain.m_flagMain == 20000 || CGameMain.m_flagMain == 30000, 15000));
	}
}
