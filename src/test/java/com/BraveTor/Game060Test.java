package com.BraveTor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game060Test extends GameTest {
	CGameMain060 g;

	/** Drags the palette tile of colour c onto the first board cell of colour onto (or of any other colour). */
	void fill(int c, int onto) {
		int n = (CGV.wGame - g.cntBox * g.space) / (g.cntBox + 1), slot = 0;
		while (g.aaData[g.MY - 1][slot] != c) slot++;
		for (int y = 0; y < g.MY - 1; y++)
			for (int x = 0; x < g.MX; x++)
				if (onto >= 0 ? g.aaData[y][x] == onto : g.aaData[y][x] != c) {
					s.drag((g.space + n) * slot + n + 30, 675, x * g.space + 30, y * g.space + 115);
					return;
				}
	}

	@Test
	public void paletteInReverseOrderWins() {
		g = s.play(61, 0, 0);
		for (int r = g.cntBox - 1; r >= 0; r--)
			fill(g.aCntColor[r], g.aCntColor[r + 1]);
		s.next();
	}

	@Test
	public void paletteUsedUpFailsAndHelpThenUndoResumes() {
		g = s.play(61, 0, 0);
		for (int r = 0; r < g.cntBox; r++)
			fill(g.aCntColor[r], -1);
		// Help on the fail screen, with no palette tile left, must not hang the game.
		s.failScreen();
		s.tapGame(42, 35);
		s.leaveFail(20000, 434, 35);
		assertEquals(0, g.btnHelp.m_flag);
	}
}
