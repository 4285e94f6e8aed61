package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

/** Game 17 (tile 18): fill the 3x3 grid from the digit pad so all eight sums match. */
public class Game017Test extends GameTest {
	@Test
	public void theAnswerFromThePadWinsAndNextGoesOn() {
		CGameMain017 g = s.play(18, 0, 0);
		// The first empty cell is selected; each pad digit fills it and selects the next empty one.
		for (int k = 0; k < 9; k++) {
			if (g.m_aBtnNum[k].m_num >= 0) continue;
			int d = g.m_aData[k], cell = k;
			Point p = g.m_aBtnDown[d - 1].m_ptPos;
			s.tapGame(p.x + 40, p.y + 40);
			assertTrue(s.waitFor(() -> g.m_aBtnNum[cell].m_num == d, 3000));
		}
		s.next();
	}
}
