/*
 * Plays level 64, which the search models as each press adding one, mod cFinal, to a cell and its
 * four neighbours. Press counts are tried as base-cFinal numbers until every cell matches cell 0.
 * The presses are then tapped, each confirmed by the save count.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game063Test extends GameTest {
	@Test
	public void pressesFoundBySearchWin() {
		CGameMain063 g = s.play(64, 0, 0);
		int w = g.wFinal, h = g.hFinal, c = g.cFinal, n = w * h, total = (int) Math.pow(c, n);
		int[] press = new int[n];
		// Tries every count of presses per cell (mod cFinal) until the board turns one colour.
		for (int code = 0; ; code++) {
			assertTrue(code < total);
			int[] cell = new int[n];
			// Digit i of code is cell i's press count. With c 3, code 5 gives presses 2, 1, 0, ...
			for (int i = 0, k = code; i < n; i++, k /= c) {
				press[i] = k % c;
				int x = i % w, y = i / w;
				cell[i] += press[i];
				if (y > 0) cell[i - w] += press[i];
				if (x > 0) cell[i - 1] += press[i];
				if (y < h - 1) cell[i + w] += press[i];
				if (x < w - 1) cell[i + 1] += press[i];
			}
			boolean one = true;
			for (int i = 1; i < n; i++)
				one &= (g.aaData[i / w][i % w] + cell[i]) % c == (g.aaData[0][0] + cell[0]) % c;
			if (one) break;
		}
		for (int i = 0; i < n; i++)
			for (int k = 0; k < press[i]; k++) {
				int before = g.nowSave;
				s.tapGame(g.aaPicBox[i / w][i % w].m_ptPos.x + 45, g.aaPicBox[i / w][i % w].m_ptPos.y + 45);
				assertTrue(s.waitFor(() -> g.nowSave != before, 3000));
			}
		s.next();
	}
}
