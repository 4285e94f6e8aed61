package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 27, Minesweeper: open every safe cell (zeros first), or tap a mine for the fail screen. */
public class Game027Test extends GameTest {
	CGameMain027 g;

	/** Taps cell (x, y) as OnMessage maps a touch to a cell (no paging on these boards). */
	void tapCell(int x, int y, java.util.function.BooleanSupplier done) {
		CGameData027 d = g.m_cData;
		int w = d.m_wSquare, h = d.m_hSquare;
		int px = (x + (w < 12 ? (12 - w) / 2 : 0)) * 40 + 20 + (w < 12 && w % 2 == 1 ? 20 : 0);
		int py = 80 + (y + (h < 14 ? (14 - h) / 2 : 0)) * 40 + 20 + (h % 2 == 1 ? 20 : 0);
		s.tapUntil(px, py, done);
		assertTrue(s.waitFor(() -> g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 5000));
	}

	void start() {
		g = s.play(28, 0, 0);
		assertTrue(g.m_cData.m_wSquare <= 12);
	}

	@Test
	public void openingEverySafeCellWinsAndNextGoesOn() {
		start();
		CGameData027 d = g.m_cData;
		for (int v = 0; v < 99; v++)
			for (int y = 0; y < d.m_hSquare; y++)
				for (int x = 0; x < d.m_wSquare; x++) {
					int cx = x, cy = y;
					if (d.m_aaData[y][x] == v && g.m_aaClick[y][x] == 0 && g.m_flagMain == 100)
						tapCell(x, y, () -> g.m_aaClick[cy][cx] != 0);
				}
		s.next();
	}

	@Test
	public void openingAMineEndsOnTheFailScreenAndRetryPlaysAgain() {
		start();
		CGameData027 d = g.m_cData;
		int mx = -1, my = -1;
		for (int y = 0; y < d.m_hSquare; y++)
			for (int x = 0; x < d.m_wSquare; x++)
				if (d.m_aaData[y][x] == 99) { mx = x; my = y; }
		// Half the taps on a mine open a covered neighbour instead; tap until the mine opens.
		for (int t = 0; t < 12 && g.m_flagMain == 100; t++) {
			int n = count();
			tapCell(mx, my, () -> count() != n || g.m_flagMain != 100);
		}
		s.leaveFail(20000, 434, 35);
		assertTrue(count() == 0);
	}

	int count() {
		int n = 0;
		for (int[] r : g.m_aaClick) for (int c : r) if (c != 0) n++;
		return n;
	}
}
