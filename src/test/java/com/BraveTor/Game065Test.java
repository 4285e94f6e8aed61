/*
 * Plays level 66 in mode 3. Each slot that aData0 marks -1 is tapped until selected, then the
 * palette key for aData[i] is tapped until the slot shows it.
 */
package com.BraveTor;

import org.junit.Test;

public class Game065Test extends GameTest {
	@Test
	public void fillsTheOpenSlotsAndWins() {
		CGameMain065 g = s.play(66, 0, 3);
		for (int i = 0; i < 12; i++) {
			if (g.aData0[i] != -1) continue;
			int k = i, d = g.aData[i] - 1;
			s.tapUntil(new int[] {86, 194, 317}[i % 3], 130 + 110 * (i / 3), () -> g.m_nSelect == k);
			s.tapUntil(d < 5 ? 50 + 95 * d : 90 + 95 * (d - 5), d < 5 ? 565 : 660,
					() -> g.m_aBtnNum[k].m_num == d + 1);
		}
		s.next();
	}
}
