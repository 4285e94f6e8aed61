/*
 * Solves the tile level at index 43 on its 8 by 11 grid. Cells are compared on the first five
 * values of each cell. For each wrong, unfixed cell in row order, a tile matching the solution is
 * dragged from a later unfixed cell. The loop stops once m_flagNext leaves 100.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class Game042Test extends GameTest {
	@Test
	public void draggingTilesToTheSolutionWinsAndGoesOn() {
		CGameMain042 g = s.play(43, 0, 0);
		int[][][] sol = g.m_cData.aaaData, a = g.aaaData;
		for (int y = 0; y < 11 && g.m_flagNext == 100; y++)
			for (int x = 0; x < 8 && g.m_flagNext == 100; x++) {
				// Cells whose start value at index 4 is above 0 are fixed and skipped.
				if (g.aaaData0[y][x][4] > 0 || Arrays.equals(a[y][x], 0, 5, sol[y][x], 0, 5)) continue;
				int fx = -1, fy = -1;
				for (int y2 = 0; y2 < 11; y2++)
					for (int x2 = 0; x2 < 8; x2++)
						if (g.aaaData0[y2][x2][4] <= 0 && (y2 > y || y2 == y && x2 > x)
								&& Arrays.equals(a[y2][x2], 0, 5, sol[y][x], 0, 5)) { fx = x2; fy = y2; }
				assertTrue("no tile for " + x + "," + y, fx >= 0);
				int n = g.nowSave;
				// Screen point 60 * x + 30, 87 + 60 * y, so cell (2, 1) is tapped at (150, 147).
				s.dragGame(60 * fx + 30, 87 + 60 * fy, 60 * x + 30, 87 + 60 * y);
				assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
			}
		s.next();
	}
}
