package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/** Game 19, maze walk: drag the cursor room by room along the way a search finds. */
public class Game019Test extends GameTest {
	CGameMain019 g;
	int fx, fy;
	int[][] prev;

	/** Searches the rooms from the cursor as the game moves (two cells a step through an open cell). */
	int search(int tx, int ty) {
		CGameData019 d = g.m_cData;
		prev = new int[d.hFinal][d.wFinal];
		for (int[] r : prev) java.util.Arrays.fill(r, -1);
		int[] q = new int[d.hFinal * d.wFinal];
		int n = 0, last = g.m_ptNow.y * 1000 + g.m_ptNow.x;
		q[n++] = last;
		prev[g.m_ptNow.y][g.m_ptNow.x] = last;
		for (int h = 0; h < n; h++) {
			int x = q[h] % 1000, y = q[h] / 1000;
			last = q[h];
			if (x == tx && y == ty) break;
			for (int k = 0; k < 4; k++) {
				int dx = k == 0 ? 2 : k == 1 ? -2 : 0, dy = k == 2 ? 2 : k == 3 ? -2 : 0;
				if (x + dx > 0 && x + dx < d.wFinal && y + dy > 0 && y + dy < d.hFinal
						&& d.aaData[y + dy / 2][x + dx / 2] > 0 && prev[y + dy][x + dx] < 0) {
					prev[y + dy][x + dx] = q[h];
					q[n++] = (y + dy) * 1000 + x + dx;
				}
			}
		}
		return last;
	}

	/** The rooms from the cursor to room p, the cursor's own first. */
	java.util.List<int[]> way(int p) {
		java.util.LinkedList<int[]> w = new java.util.LinkedList<>();
		while (true) {
			w.addFirst(new int[] {p % 1000, p / 1000});
			if (prev[p / 1000][p % 1000] == p) return w;
			p = prev[p / 1000][p % 1000];
		}
	}

	void press() {
		for (int t = 0; t < 3 && g.m_ptDown.x < 0; t++) {
			s.touch(MotionEvent.ACTION_DOWN, fx = 240, fy = 400);
			s.waitFor(() -> g.m_ptDown.x >= 0, 1000);
		}
	}

	/** Walks the way, one 25 px finger move a room, pressing again near the screen's edges. */
	void walk(java.util.List<int[]> w, int steps) {
		press();
		for (int i = 1; i <= steps; i++) {
			int[] a = w.get(i - 1), b = w.get(i);
			if (fx < 80 || fx > 400 || fy < 120 || fy > 660) {
				s.touch(MotionEvent.ACTION_UP, fx, fy);
				press();
			}
			fx += Integer.signum(b[0] - a[0]) * 25;
			fy += Integer.signum(b[1] - a[1]) * 25;
			for (int t = 0; t < 3 && !(g.m_ptNow.x == b[0] && g.m_ptNow.y == b[1]); t++) {
				s.touch(MotionEvent.ACTION_MOVE, fx, fy);
				s.waitFor(() -> g.m_ptNow.x == b[0] && g.m_ptNow.y == b[1], 1000);
			}
			assertTrue("step " + i, g.m_ptNow.x == b[0] && g.m_ptNow.y == b[1]);
		}
		s.touch(MotionEvent.ACTION_UP, fx, fy);
	}

	@Test
	public void walkingToTheExitWinsAndNextGoesOn() {
		g = s.play(20, 0, 0);
		java.util.List<int[]> w = way(search(g.m_cData.ptEnd.x, g.m_cData.ptEnd.y - 1));
		walk(w, w.size() - 1);
		s.next();
	}

	@Test
	public void restartAfterAHundredStepsLoadsTheOldestHeldNotTheNewest() {
		g = s.play(20, 3, 0);
		java.util.List<int[]> w = way(search(-1, -1));
		assertTrue(w.size() > 100);
		walk(w, 100);
		s.tapUntil(434, 35, () -> g.nowSave != 100);
		assertEquals(w.get(1)[0], g.m_ptNow.x);
		assertEquals(w.get(1)[1], g.m_ptNow.y);
	}
}
