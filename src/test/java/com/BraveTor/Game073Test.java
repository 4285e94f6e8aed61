/*
 * Balances two dishes in CGameMain073. Each of up to 12 rounds waits for state 100 and lists the
 * items. It picks the left/right split whose left sum equals avgEnd with the fewest items moved,
 * then taps one moved item off its dish until that dish holds one fewer of its kind.
 */
package com.BraveTor;

import org.junit.Test;

public class Game073Test extends GameTest {
	@Test
	public void balancesTheDishesAndWins() {
		CGameMain073 g = s.play(74, 0, 10);
		for (int t = 0; t < 12 && s.waitFor(() -> g.m_flagMain == 100, 3000); t++) {
			int[] kind = new int[20], dish = new int[20];
			int n = 0, best = -1, cost = 99;
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 10; j++)
					if (g.aaData[i][j] >= 0) { kind[n] = g.aaData[i][j]; dish[n++] = i; }
			// Bit b set means item b goes on dish 0. With n items, this tries all 2^n splits, and
			// c counts the items that would change dish.
			for (int m = 0; m < 1 << n; m++) {
				int sum = 0, c = 0;
				for (int b = 0; b < n; b++) {
					boolean left = (m >> b & 1) == 1;
					if (left) sum += g.values[kind[b]];
					if (left != (dish[b] == 0)) c++;
				}
				if (sum == g.avgEnd && c < cost) { best = m; cost = c; }
			}
			// Finds the first item whose side in best differs from the dish it is on now.
			int b = 0;
			while (((best >> b & 1) == 1) == (dish[b] == 0)) b++;
			int i = dish[b], k = kind[b], had = count(g, i, k), j = 0;
			while (g.aaData[i][j] != k) j++;
			s.tapUntil(g.aPicDish[i].m_ptPos.x + g.aaPicBox[i][j].m_ptPos.x + 33,
					g.aPicDish[i].m_ptPos.y + g.aaPicBox[i][j].m_ptPos.y + 33, () -> count(g, i, k) < had);
		}
		s.next();
	}

	static int count(CGameMain073 g, int i, int k) {
		int c = 0;
		for (int v : g.aaData[i]) if (v == k) c++;
		return c;
	}
}
