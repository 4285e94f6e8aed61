package com.BraveTor;

import android.graphics.Point;

/** Firing the ring slots of games 37-40. */
final class RingSlots {
	/** Taps ring cell (i, j) whose cells are back, and waits for the push to settle. */
	static void fire(Start s, CUiPic[][] back, int i, int j) {
		Point p = back[j][i].m_ptPos;
		s.tapGame(p.x + 30, p.y + 30);
		s.settle();
	}

	/** Fires the ring slot of stored push m (x, y, direction) on a w x h board. */
	static void push(Start s, CUiPic[][] back, int[] m, int w, int h) {
		if (m[2] == 0) fire(s, back, m[0] + 1, h + 1);
		else if (m[2] == 2) fire(s, back, m[0] + 1, 0);
		else if (m[2] == 3) fire(s, back, 0, m[1] + 1);
		else fire(s, back, w + 1, m[1] + 1);
	}
}
