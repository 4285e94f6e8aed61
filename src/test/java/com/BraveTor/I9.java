package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

/** Steps the tests of issue 9 (games 28-35) share. */
final class I9 {
	/** Waits for the win screen (9999, then 10000), taps Next and waits for the next level in play. */
	static void next(Start s) {
		int lv = CGV.levelSelect;
		assertTrue("win screen " + CGameMain.m_flagMain, s.waitFor(() -> CGameMain.m_flagMain == 10000, 30000));
		s.waitMs(600);
		tapUntil(s, 240, 395, () -> CGV.levelSelect == lv + 1);
		assertTrue("next level", s.waitFor(() -> CGV.levelSelect == lv + 1 && CGameMain.m_flagMain == 100, 30000));
	}

	/**
	 * Taps game point (x, y) until cond holds, at most three times: under load the start drops a
	 * touch the loop has not taken within a second.
	 */
	static void tapUntil(Start s, int x, int y, java.util.function.BooleanSupplier cond) {
		for (int t = 0; t < 3; t++) {
			s.tapGame(x, y);
			taken(s);
			if (s.waitFor(cond, 3000))
				return;
		}
		throw new AssertionError("tap at " + x + "," + y + " took no effect");
	}

	/**
	 * A press at the first point, a move to each later one, a release at the last, and a wait until
	 * the loop has taken the release. Each move goes twice: the start drops a move that comes
	 * within 30 ms of the last by the loop's clock, which lags under load.
	 */
	static void stroke(Start s, Point... p) {
		s.touch(MotionEvent.ACTION_DOWN, p[0].x, p[0].y);
		for (int i = 1; i < p.length; i++) {
			s.touch(MotionEvent.ACTION_MOVE, p[i].x, p[i].y);
			s.touch(MotionEvent.ACTION_MOVE, p[i].x, p[i].y);
		}
		s.touch(MotionEvent.ACTION_UP, p[p.length - 1].x, p[p.length - 1].y);
		taken(s);
	}

	/** Waits until the loop has taken the last touch (a slow frame under load can take seconds). */
	static void taken(Start s) {
		s.waitFor(() -> !s.activity.mainView.isRunMessage, 10000);
	}
}
