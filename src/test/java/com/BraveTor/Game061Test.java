package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game061Test extends GameTest {
	@Test
	public void theStoredDigitsWin() {
		CGameMain061 g = s.play(62, 0, 0);
		// The first empty cell is selected; tap its digit on the palette until the board is full.
		while (g.m_flagNext == 100) {
			int cell = g.m_nSelect, d = g.m_aData[cell];
			s.tapGame(d < 5 ? 86 * d + 45 : 86 * (d - 5) + 85, d < 5 ? 580 : 665);
			assertTrue(s.waitFor(() -> g.m_aPicNum[cell].m_num == d, 3000));
		}
		s.next();
	}
}
