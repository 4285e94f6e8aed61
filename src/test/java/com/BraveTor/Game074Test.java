/*
 * Plays code-guessing levels of CGameMain074. Winning taps, for each selected column, the colour
 * the code row 0 holds there. The other test fills all 32 guess cells with one colour unlike the
 * code's first, then leaves through the fail screen.
 */
package com.BraveTor;

import org.junit.Test;

public class Game074Test extends GameTest {
	@Test
	public void guessesTheCodeAndWins() {
		CGameMain074 g = s.play(75, 0, 11);
		for (int n = 0; n < 32 && s.waitFor(() -> g.m_flagMain == 100 || g.m_flagMain >= 10000, 3000)
				&& g.m_flagMain == 100 && g.ptSelect.x >= 0; n++)
			colour(g, g.aaData[0][g.ptSelect.x]);
		s.next();
	}

	@Test
	public void usesEveryRowWithoutTheCodeThenRetries() {
		CGameMain074 g = s.play(75, 0, 12);
		// For example, a first colour of 3 out of 4 gives 0.
		int wrong = (g.aaData[0][0] + 1) % g.cntColor;
		while (filled(g) < 32) colour(g, wrong);
		s.leaveFail(20000, 434, 35);
	}

	/** Taps colour c once it takes input, until one more cell holds a colour. */
	void colour(CGameMain074 g, int c) {
		int had = filled(g);
		s.waitFor(() -> g.m_flagMain == 100, 3000);
		s.tapUntil(g.aPicColor[c].m_ptPos.x + 34, g.aPicColor[c].m_ptPos.y + 34, () -> filled(g) > had);
	}

	/**
	 * Row 0 is left out because it holds the code.
	 */
	static int filled(CGameMain074 g) {
		int n = 0;
		for (int j = 1; j < g.MY; j++)
			for (int v : g.aaData[j]) if (v >= 0) n++;
		return n;
	}
}
