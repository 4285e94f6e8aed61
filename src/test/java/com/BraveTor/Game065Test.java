package com.BraveTor;

import org.junit.Test;

public class Game065Test extends GameTest {
	@Test
	public void fillsTheOpenSlotsAndWins() {
		CGameMain065 g = Issue13.play(s, 65, 0, 3);
		for (int i = 0; i < 12; i++) {
			if (g.aData0[i] != -1) continue;
			s.tapGame(new int[] {86, 194, 317}[i % 3], 130 + 110 * (i / 3));
			int d = g.aData[i] - 1;
			s.tapGame(d < 5 ? 50 + 95 * d : 90 + 95 * (d - 5), d < 5 ? 565 : 660);
		}
		Issue13.winNext(s);
	}
}
