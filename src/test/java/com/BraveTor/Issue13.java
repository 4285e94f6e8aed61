package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/** Shared steps of the issue-13 game tests: join a level, tap, and take the win or fail screen. */
final class Issue13 {
	/** Joins game g at level lv of the given mode and returns its game object. */
	@SuppressWarnings("unchecked")
	static <T> T play(Start s, int g, int mode, int lv) {
		s.play(g + 1, mode, lv);
		assertTrue(s.waitFor(() -> !CGV._isBlendOn, 5000));
		return (T) CGameMain.m_gmb;
	}

	/**
	 * Taps game (x, y) until done holds. MainActivity marks a touch waiting before it stores the
	 * touch, so the loop now and then reads the old one and this touch is lost; a tap is repeated.
	 */
	static void tap(Start s, int x, int y, BooleanSupplier done) {
		for (int i = 0; i < 4; i++) {
			s.tapGame(x, y);
			if (s.waitFor(done, 1000)) return;
		}
		throw new AssertionError("tap at " + x + "," + y + " did nothing");
	}

	/** Waits for the win screen, taps Next and waits until the next level takes input. */
	static void winNext(Start s) {
		assertTrue("win", s.waitFor(() -> CGameMain.m_flagMain == 9999 || CGameMain.m_flagMain == 10000, 10000));
		int lv = CGV.levelSelect;
		assertTrue(s.waitFor(() -> CGameMain.m_btnPlay.m_isShow, 5000));
		tap(s, 240, 400, () -> CGV.levelSelect == lv + 1);
		assertTrue("next", s.waitFor(() -> CGameMain.m_flagMain == 100, 30000));
	}

	/** Waits for the fail screen (19999 or 29999), taps game (x, y) and waits for play again. */
	static void failBack(Start s, int fail, int x, int y) {
		assertTrue("fail", s.waitFor(() -> CGameMain.m_flagMain == fail || CGameMain.m_flagMain == fail + 1, 10000));
		s.waitMs(600);
		tap(s, x, y, () -> CGameMain.m_flagMain == 100);
	}
}
