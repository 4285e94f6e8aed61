/*
 * Plays level 55, where the target aaaData[0][nowClass] must be found four times among the
 * candidates in rows 1 to hFinal by comparing nine values. Tapping each match must win; tapping a
 * differing candidate must fail.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game054Test extends GameTest {
	CGameMain054 g;

	/** The candidate equal to the present target, as {x, y}; or one that differs. */
	int[] cell(boolean same) {
		for (int j = 1; j <= g.hFinal; j++)
			for (int i = 0; i < g.wFinal; i++) {
				boolean eq = true;
				for (int k = 0; k < 9; k++) eq &= g.aaaData[j][i][k] == g.aaaData[0][g.nowClass][k];
				if (eq == same) return new int[] {i, j};
			}
		throw new AssertionError("no such candidate");
	}

	void tap(int[] c) {
		s.tapGame(g.aaPicBack[c[1]][c[0]].m_ptPos.x + 40, g.aaPicBack[c[1]][c[0]].m_ptPos.y + 40);
	}

	@Test
	public void winsByPickingFourCopiesAndGoesOn() {
		g = s.play(55, 0, 0);
		for (int n = 0; n < 4; n++) {
			int c = g.nowClass;
			tap(cell(true));
			if (n < 3) assertTrue(s.waitFor(() -> g.nowClass == c + 1 && g.m_flagMain == 100, 5000));
		}
		s.next();
	}

	@Test
	public void aWrongPickFailsAndHelpReturnsToPlay() {
		g = s.play(55, 0, 0);
		tap(cell(false));
		s.leaveFail(20000, 40, 35);
	}
}
