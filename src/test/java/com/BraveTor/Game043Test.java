/*
 * Works the box-chain level at index 44. Type-0 boxes are dragged onto their cells from
 * m_cData.aaData. Then the box of type 2 is tapped, and the board must win. Tapping it on the
 * untouched board must fail, and after the fail screen aaData must equal aaData0 again.
 */
package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game043Test extends GameTest {
	/** Taps the start box (type 2) to fire the chain. */
	void fire(CGameMain043 g) {
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.aaData[y][x] >= 0 && g.m_cData.aaBox[g.aaData[y][x]][6] == 2) s.tapGame(120 * x + 60, 147 + 120 * y);
	}

	@Test
	public void draggingBoxesHomeAndFiringWins() {
		CGameMain043 g = s.play(44, 0, 0);
		int[][] sol = g.m_cData.aaData;
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++) {
				int b = sol[y][x];
				// Only type-0 boxes are moved; empty cells, boxes already home and other types are
				// left.
				if (b < 0 || g.aaData[y][x] == b || g.m_cData.aaBox[b][6] != 0) continue;
				int fx = 0, fy = 0;
				for (int y2 = 0; y2 < g.MY; y2++)
					for (int x2 = 0; x2 < g.MX; x2++)
						if (g.aaData[y2][x2] == b) { fx = x2; fy = y2; }
				int n = g.nowSave;
				s.dragGame(120 * fx + 60, 147 + 120 * fy, 120 * x + 60, 147 + 120 * y);
				// Each drag must raise nowSave by one within two seconds.
				assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
			}
		fire(g);
		s.next();
	}

	@Test
	public void firingTheShuffledBoardFailsAndUndoRestoresIt() {
		CGameMain043 g = s.play(44, 0, 0);
		fire(g);
		// The back tap for this screen is at (434, 30).
		s.leaveFail(20000, 434, 30);
		// Every row must match its start copy, so leaving the fail screen put the board back.
		for (int y = 0; y < g.MY; y++) assertArrayEquals(g.aaData0[y], g.aaData[y]);
	}
}
