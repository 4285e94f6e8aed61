package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class Game087Test extends GameTest {
	CGameMain087 g;
	List<int[]> cells = new ArrayList<>();

	boolean near(int[] p, int[] q) {
		return Math.abs(p[0] - q[0]) + Math.abs(p[1] - q[1]) <= 1;
	}

	/** Taps per path cell (0-3 each) that bring every cell to 0: each tap turns a cell and its path neighbours back one step. */
	int[] taps(int[] n, int i) {
		if (i == n.length) {
			for (int[] q : cells) {
				int sum = 0;
				for (int j = 0; j < n.length; j++)
					if (near(cells.get(j), q)) sum += n[j];
				if ((sum - g.aaData[q[1]][q[0]]) % 4 != 0) return null;
			}
			return n;
		}
		for (n[i] = 0; n[i] < 4; n[i]++)
			if (taps(n, i + 1) != null) return n;
		return null;
	}

	boolean built() {
		cells.clear();
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaData[y][x] >= 0) cells.add(new int[] {x, y});
		return !cells.isEmpty();
	}

	/** The board is built and scrambled before play, on the first level and the next. */
	@Test
	public void winsAndGoesOn() {
		g = s.play(88, 0, 0);
		assertTrue(built());
		int[] n = taps(new int[cells.size()], 0);
		for (int j = 0; j < n.length; j++)
			for (int t = 0; t < n[j]; t++) {
				int[] p = cells.get(j);
				s.tapGame(g.aaPicBack[p[1]][p[0]].m_ptPos.x + 45, g.aaPicBack[p[1]][p[0]].m_ptPos.y + 45);
				s.settle();
			}
		s.next();
		g = (CGameMain087) CGameMain.m_gmb;
		assertTrue(built() && cells.stream().anyMatch(p -> g.aaData[p[1]][p[0]] > 0));
	}
}
