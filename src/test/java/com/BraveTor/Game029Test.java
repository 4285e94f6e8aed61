package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

public class Game029Test extends GameTest {
	/** Screen centre of plate j. */
	static Point plate(CGameMain029 g, int j) {
		Point p = g.aPicBack[j].m_ptPos;
		return new Point(p.x + 110, p.y + 115);
	}

	/** Drags plate a's top ring onto plate b, again if the start dropped a touch. */
	void move(CGameMain029 g, int a, int b) {
		int n = g.numSave;
		for (int t = 0; t < 3 && g.numSave == n; t++)
			Strokes.stroke(s, plate(g, a), plate(g, b));
		assertEquals(n + 1, g.numSave);
	}

	static String key(int[][] c, int w) {
		StringBuilder b = new StringBuilder();
		for (int j = 0; j < w; j++) {
			for (int i = 0; i < c[j][7]; i++)
				b.append(c[j][i]);
			b.append('|');
		}
		return b.toString();
	}

	/** The fewest moves that leave every plate empty or full, as pairs (from, to). */
	static List<int[]> solve(int[][] start, int w) {
		Map<String, String> from = new HashMap<>();
		Map<String, int[]> how = new HashMap<>();
		Map<String, int[][]> st = new HashMap<>();
		ArrayDeque<String> q = new ArrayDeque<>();
		String k0 = key(start, w);
		from.put(k0, null);
		st.put(k0, start);
		q.add(k0);
		while (!q.isEmpty()) {
			String k = q.poll();
			int[][] c = st.remove(k);
			int j;
			for (j = 0; j < w && (c[j][7] == 0 || c[j][7] == 7); j++)
				;
			if (j == w) {
				List<int[]> r = new ArrayList<>();
				for (; from.get(k) != null; k = from.get(k))
					r.add(0, how.get(k));
				return r;
			}
			for (int a = 0; a < w; a++)
				for (int b = 0; b < w; b++) {
					if (a == b || c[a][7] == 0 || c[b][7] == 7)
						continue;
					int v = c[a][c[a][7] - 1];
					if (c[b][7] > 0 && c[b][c[b][7] - 1] >= v)
						continue;
					int[][] d = new int[w][];
					for (int i = 0; i < w; i++)
						d[i] = c[i].clone();
					d[a][--d[a][7]] = -1;
					d[b][d[b][7]++] = v;
					String kd = key(d, w);
					if (from.containsKey(kd))
						continue;
					from.put(kd, k);
					how.put(kd, new int[] {a, b});
					st.put(kd, d);
					q.add(kd);
				}
		}
		throw new AssertionError("no solution");
	}

	@Test
	public void stackingEveryRingWinsAndNextGoesOn() {
		CGameMain029 g = s.play(30, 0, 0);
		for (int[] m : solve(g.aaData, g.wFinal))
			move(g, m[0], m[1]);
		s.next();
	}

	@Test
	public void undoAfterAHundredMovesGoesBackOneMove() {
		CGameMain029 g = s.play(30, 0, 0);
		// The plate with the biggest top ring; its ring goes to another plate and back.
		int a = 0;
		for (int j = 1; j < g.wFinal; j++)
			if (g.aaData[j][g.aaData[j][7] - 1] > g.aaData[a][g.aaData[a][7] - 1])
				a = j;
		int b = (a + 1) % g.wFinal;
		int[][] before = null;
		for (int i = 0; i < 100; i++) {
			if (i == 99)
				before = copy(g.aaData);
			move(g, i % 2 == 0 ? a : b, i % 2 == 0 ? b : a);
		}
		// Step 0 is gone from the ring of 100; Undo is on and goes back one step.
		assertEquals(1, g.minSave);
		s.tapUntil(42, 35, () -> g.numSave == 99);
		assertArrayEquals(before, g.aaData);
	}

	static int[][] copy(int[][] c) {
		int[][] d = new int[c.length][];
		for (int i = 0; i < c.length; i++)
			d[i] = c[i].clone();
		return d;
	}
}
