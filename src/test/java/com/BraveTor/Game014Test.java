package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Game 14 (tile 15): swap gems into runs of three to break every board tile. */
public class Game014Test extends GameTest {
	CGameMain014 g;

	/** Taps at game (x, y) until cond holds; a tap soon after the start is sometimes not taken. */
	void tapUntil(int x, int y, BooleanSupplier cond) {
		for (int i = 0; i < 3 && !cond.getAsBoolean(); i++) {
			s.tapGame(x, y);
			s.waitFor(cond, 2000);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Drags the gem in cell (x, y) onto cell (x2, y2) and waits for the board to settle. */
	void swap(int x, int y, int x2, int y2) {
		int px = g.ptHoleLT.x + 60 * x + 30;
		int py = g.ptHoleLT.y + 60 * y + 30 + 5;
		s.drag(px, py, px + 60 * (x2 - x), py + 60 * (y2 - y));
		s.settle();
	}

	/** Plays the game's hint, CheckMove, which is the upper or left cell dragged onto the other. */
	void swapHint() {
		int n = g.m_cData.CheckMove();
		assertTrue(n >= 0);
		swap(n % 100, n / 100 % 100, n / 10000 % 100, n / 1000000 % 100);
	}

	int boardsLeft() {
		int cnt = 0;
		for (int y = 0; y < g.m_cData.hFinal; y++)
			for (int x = 0; x < g.m_cData.wFinal; x++)
				if (g.m_aaaData[y][x][0] >= 0) cnt++;
		return cnt;
	}

	/** A neighbour pair of plain gems, free of ice, whose swap makes no run: {x, y, x2, y2}. */
	int[] swapWithoutRun() {
		CGameData014 t = new CGameData014();
		t.wFinal = g.m_cData.wFinal;
		t.hFinal = g.m_cData.hFinal;
		for (int y = 0; y < t.hFinal; y++)
			for (int x = 0; x < t.wFinal; x++)
				t.aaaData[y][x] = g.m_cData.aaaData[y][x].clone();
		for (int y = 0; y < t.hFinal; y++)
			for (int x = 0; x + 1 < t.wFinal; x++) {
				int a = t.aaaData[y][x][1], b = t.aaaData[y][x + 1][1];
				if (a < 0 || b < 0 || a >= 6 || b >= 6 || a == b || t.aaaData[y][x][2] >= 0 || t.aaaData[y][x + 1][2] >= 0) continue;
				t.aaaData[y][x][1] = b;
				t.aaaData[y][x + 1][1] = a;
				if (t.CheckGemSimple() < 0) return new int[] {x, y, x + 1, y};
				t.aaaData[y][x][1] = a;
				t.aaaData[y][x + 1][1] = b;
			}
		throw new AssertionError("no swap without a run");
	}

	@Test
	public void classOneLevelIsWonBySwaps() {
		// Tile 15 on game select (column 3, row 3 of the first page), then Class 1: the program goes
		// on to the first level by itself.
		tapUntil(350, 355, () -> CGV.flagUiNow == 5);
		tapUntil(97, 72, () -> CGV.flagUiNow == 10000);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 100 && CGameMain.m_agmb[14] instanceof CGameMain014, 30000));
		g = (CGameMain014) CGameMain.m_agmb[14];
		s.settle();
		assertEquals(0, CGV.modeSelect);

		// A swap that makes no run slides back and costs nothing.
		int[] m = swapWithoutRun();
		int a = g.m_cData.aaaData[m[1]][m[0]][1];
		swap(m[0], m[1], m[2], m[3]);
		assertEquals(0, g.m_nowMove);
		assertEquals(a, g.m_cData.aaaData[m[1]][m[0]][1]);

		// A swap that makes a run breaks board tiles and counts a move.
		int left = boardsLeft();
		swapHint();
		assertEquals(1, g.m_nowMove);
		assertTrue(boardsLeft() < left);

		// The hint clears the level within the budget: the win screen.
		while (CGameMain.m_flagMain != 9999 && g.m_nowMove < g.m_cData.cntMoveFinal) swapHint();
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 9999, 5000));
		assertEquals(0, boardsLeft());
	}

	@Test
	public void runningOutOfMovesFails() {
		s.play(15, 0, 1);
		g = (CGameMain014) CGameMain.m_agmb[14];
		s.settle();
		// The level as built would be cleared by its hint; a budget of one move runs out first.
		g.m_cData.cntMoveFinal = 1;
		swapHint();
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 19999, 5000));
		assertTrue(boardsLeft() > 0);
	}
}
