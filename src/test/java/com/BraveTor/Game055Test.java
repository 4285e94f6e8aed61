/*
 * Plays level 56, where pair scans every pair of cells once in reading order for equal first
 * cntBox values. Tapping both cells wins. Tapping the first with another cell in its row, stepped
 * past the true partner, must fail.
 */
package com.BraveTor;

import java.util.Arrays;
import org.junit.Test;

public class Game055Test extends GameTest {
	CGameMain055 g;

	/** The identical pair as {x1, y1, x2, y2}. */
	int[] pair() {
		int n = g.wFinal * g.hFinal;
		for (int a = 0; a < n; a++)
			for (int b = a + 1; b < n; b++)
				if (Arrays.equals(Arrays.copyOf(g.aaaData[a / g.wFinal][a % g.wFinal], g.cntBox),
						Arrays.copyOf(g.aaaData[b / g.wFinal][b % g.wFinal], g.cntBox)))
					return new int[] {a % g.wFinal, a / g.wFinal, b % g.wFinal, b / g.wFinal};
		throw new AssertionError("no pair");
	}

	void tap(int x, int y) {
		s.tapGame(g.aaPicBack[y][x].m_ptPos.x + g.space / 2, g.aaPicBack[y][x].m_ptPos.y + g.space / 2);
	}

	@Test
	public void winsByPickingThePairAndGoesOn() {
		g = s.play(56, 0, 0);
		int[] p = pair();
		tap(p[0], p[1]);
		tap(p[2], p[3]);
		s.next();
	}

	@Test
	public void aWrongPairFailsAndRetryReturnsToPlay() {
		g = s.play(56, 0, 0);
		int[] p = pair();
		int x = (p[0] + 1) % g.wFinal, y = p[1];
		if (x == p[2] && y == p[3]) x = (x + 1) % g.wFinal;
		tap(p[0], p[1]);
		tap(x, y);
		s.leaveFail(20000, 436, 35);
	}
}
