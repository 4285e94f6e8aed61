package com.BraveTor;

import org.junit.Test;

/** Game 21, colour-gradient sort: drag each cell's colour home until the gradient is whole. */
public class Game021Test extends GameTest {
	@Test
	public void sortingTheGradientWinsAndNextGoesOn() {
		// A shuffle that could not end would leave the level unbuilt, and play() would time out.
		CGameMain021 g = s.play(22, 0, 0);
		for (int p = 1; p < 34; p++) {
			if (g.aData[p] == p) continue;
			int q = 0;
			while (g.aData[q] != p) q++;
			s.dragGame(g.aPicSquare[q].m_ptPos.x + 40, g.aPicSquare[q].m_ptPos.y + 40,
					g.aPicSquare[p].m_ptPos.x + 40, g.aPicSquare[p].m_ptPos.y + 40);
		}
		s.next();
	}
}
