package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Test;

/** Game 23, Onet link: a search with the game's own CheckLine plans the pairs to tap. */
public class Game023Test extends GameTest {
	CGameMain023 g;
	HashSet<String> dead = new HashSet<>();

	/** Fills plan with pairs {x0, y0, x1, y1} that clear board a (the game's CheckLine reads it). */
	boolean plan(int[][] a, int left, LinkedList<int[]> plan) {
		if (left == 0) return true;
		String k = Arrays.deepToString(a);
		if (dead.contains(k)) return false;
		for (int p = 0; p < g.MXY; p++)
			for (int q = p + 1; q < g.MXY; q++) {
				int x0 = p % g.MX, y0 = p / g.MX, x1 = q % g.MX, y1 = q / g.MX, v = a[y0][x0];
				if (v < 0 || a[y1][x1] != v) continue;
				g.aaData = a;
				if (!g.CheckLine(x0, y0, x1, y1, false)) continue;
				a[y0][x0] = a[y1][x1] = -1;
				plan.add(new int[] {x0, y0, x1, y1});
				if (plan(a, left - 2, plan)) return true;
				plan.removeLast();
				a[y0][x0] = a[y1][x1] = v;
			}
		dead.add(k);
		return false;
	}

	void tapCell(int x, int y, java.util.function.BooleanSupplier done) {
		s.tapUntil(g.m_aaPicBack[y][x].m_ptPos.x + 30, g.m_aaPicBack[y][x].m_ptPos.y + 30, done);
	}

	void start() {
		g = s.play(24, 0, 0);
	}

	/** After Next, the cells cleared on the last board stayed blank and the new tiles there were not shown. */
	@Test
	public void clearingTheBoardWinsAndNextGoesOn() {
		start();
		int[][] board = g.aaData, work = new int[g.MY][];
		for (int y = 0; y < g.MY; y++) work[y] = board[y].clone();
		LinkedList<int[]> plan = new LinkedList<>();
		assertTrue(plan(work, g.MXY, plan));
		g.aaData = board;
		for (int[] p : plan) {
			if (g.m_flagMain != 100) break;
			tapCell(p[0], p[1], () -> g.anSelect[0] == p[0] && g.anSelect[1] == p[1]);
			tapCell(p[2], p[3], () -> g.aaData[p[3]][p[2]] < 0);
			s.waitFor(() -> g.m_flagMain == g.m_flagNext, 2000);
		}
		s.next();
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				assertTrue("cell " + x + "," + y + " hidden", g.aaData[y][x] < 0 || g.m_aaPicBack[y][x].m_isShow);
	}

	@Test
	public void noJoinablePairLeftEndsOnTheFailScreenAndRetryPlaysAgain() {
		start();
		// One adjacent pair; every other tile is the only one of its kind.
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				g.aaData[y][x] = y * g.MX + x;
		g.aaData[1][0] = 0;
		tapCell(0, 0, () -> g.anSelect[0] == 0 && g.anSelect[1] == 0);
		tapCell(0, 1, () -> g.aaData[1][0] < 0);
		s.leaveFail(20000, 434, 35);
		assertTrue(Arrays.deepEquals(g.aaData0, g.aaData));
	}
}
