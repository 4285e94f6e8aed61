package com.BraveTor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game080Test extends GameTest {
	CGameMain080 g;

	int[] box(int i) {
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaData0[y][x] == i) return new int[] {x, y};
		return null;
	}

	void tap(int x, int y) {
		s.tapGame(g.aaPicBack[y][x].m_ptPos.x + 40, g.aaPicBack[y][x].m_ptPos.y + 40);
		s.settle();
	}

	void play(int level) {
		g = s.play(81, 0, level);
	}

	@Test
	public void winsAndGoesOn() {
		play(0);
		for (int i = g.cntBox - 2; i >= 0; i--)
			tap(box(i)[0], box(i)[1]);
		s.next();
	}

	@Test
	public void failsAndUndoes() {
		play(0);
		for (int i = 0; i < g.cntBox && CGameMain.m_flagNext < 9999; i++) {
			int[] q = box(g.aaData[g.ptNow.y][g.ptNow.x] - 1), p = q;
			for (int[] n : g.aaNext)
				if (n[0] >= 0 && (n[0] != q[0] || n[1] != q[1])) p = n;
			tap(p[0], p[1]);
		}
		s.leaveFail(20000, 434, 35);
	}

	/**
	 * Help puts the player back on the start box facing the path's next box, not its last facing.
	 * Level 0's path turns right, up, left: after three jumps the player faces away from it.
	 */
	@Test
	public void helpFacesThePathAgain() {
		play(0);
		for (int i = g.cntBox - 2; i >= g.cntBox - 4; i--)
			tap(box(i)[0], box(i)[1]);
		s.tapGame(42, 30);
		s.settle();
		int[] p = box(g.cntBox - 2);
		tap(p[0], p[1]);
		assertEquals(p[0] + "," + p[1], g.ptNow.x + "," + g.ptNow.y);
	}
}
