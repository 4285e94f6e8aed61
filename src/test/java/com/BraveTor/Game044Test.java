/*
 * Works the launcher level at index 45. Pieces are dragged so that cells whose solution value is 0
 * to 9 match m_cData.aaData, and then the launcher cell is tapped to win. Tapping the launcher on
 * the untouched board must fail, and after the fail screen aaData must equal aaData0.
 */
package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game044Test extends GameTest {
	/** Taps the launcher (value 30 + direction). */
	void fire(CGameMain044 g) {
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.aaData[y][x] / 10 == 3) s.tapGame(60 * x + 30, 87 + 60 * y);
	}

	@Test
	public void placingThePiecesAndFiringWins() {
		CGameMain044 g = s.play(45, 0, 0);
		int[][] sol = g.m_cData.aaData, a = g.aaData;
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++) {
				// Only solution values 0 to 9 are placed, and cells already right are skipped.
				if (sol[y][x] < 0 || sol[y][x] >= 10 || a[y][x] == sol[y][x]) continue;
				int fx = -1, fy = -1;
				for (int y2 = 0; y2 < g.MY; y2++)
					for (int x2 = 0; x2 < g.MX; x2++)
						if (a[y2][x2] == sol[y][x] && sol[y2][x2] != a[y2][x2]) { fx = x2; fy = y2; }
				// Fails with the cell if no such piece is left.
				assertTrue("no piece for " + x + "," + y, fx >= 0);
				int n = g.nowSave;
				s.dragGame(60 * fx + 30, 87 + 60 * fy, 60 * x + 30, 87 + 60 * y);
				assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
			}
		fire(g);
		s.next();
	}

	@Test
	public void firingTheShuffledBoardFailsAndUndoRestoresIt() {
		CGameMain044 g = s.play(45, 0, 0);
		fire(g);
		s.leaveFail(20000, 434, 30);
		// Each row must equal its start copy after the fail screen is left.
		for (int y = 0; y < g.MY; y++) assertArrayEquals(g.aaData0[y], g.aaData[y]);
	}
}
