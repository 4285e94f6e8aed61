package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class Game010Test extends GameTest {
	/** Line c's cells {x, y} in its solved order, from its inlet (row 0) to its outlet (row 10). */
	static List<int[]> path(CGameMain010 g, int c) {
		List<int[]> p = new ArrayList<>();
		int x = 0, y = 1, f = 0;
		while (g.m_aaaaData[0][x][0][2] != c) x++;
		p.add(new int[] {x, 0});
		while (y < 10) {
			p.add(new int[] {x, y});
			int[][] t = g.m_cData.m_aaaaData[y][x];
			int k = t[0][2] == c && (t[0][0] == f || t[0][1] == f) ? 0 : 1;
			int e = t[k][0] == f ? t[k][1] : t[k][0];
			x += e == 1 ? -1 : e == 3 ? 1 : 0;
			y += e == 0 ? -1 : e == 2 ? 1 : 0;
			f = (e + 2) % 4;
		}
		p.add(new int[] {x, y});
		return p;
	}

	/** Presses the first of the first n cells of p, moves through the others and releases. */
	void draw(List<int[]> p, int n) {
		for (int i = 0; i < n; i++)
			s.touch(i == 0 ? 0 : 2, 60 * p.get(i)[0] + 30, 60 * p.get(i)[1] + 95);
		s.touch(1, 60 * p.get(n - 1)[0] + 30, 60 * p.get(n - 1)[1] + 95);
	}

	@Test
	public void drawingTheLineAlongItsPathWins() {
		CGameMain010 g = s.play(11, 0, 0);
		List<int[]> p = path(g, 0);
		draw(p, p.size());
		s.next();
	}

	/** Line 1 lies in layer 1 where it crosses line 0; drawn again from its inlet, it goes on past that crossing. */
	@Test
	public void aLineDrawnAgainFromItsInletGoesOnPastItsCrossing() {
		CGameMain010 g = s.play(11, 1, 0);
		List<int[]> p = path(g, 1);
		draw(path(g, 0), path(g, 0).size());
		draw(p, 3); // inlet, (1,1) and the crossing (1,2)
		draw(p, p.size());
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain >= 9999, 10000));
	}
}
