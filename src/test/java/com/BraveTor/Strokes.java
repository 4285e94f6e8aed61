package com.BraveTor;

import android.graphics.Point;
import android.view.MotionEvent;

/** A finger's stroke through points, as the tests of games 28-35 make their moves. */
final class Strokes {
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
