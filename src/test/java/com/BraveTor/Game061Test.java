package com.BraveTor;

import static org.junit.Assert.assertEquals;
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

	@Test
	public void tapsOnAGivenCellLeaveItsDigit() {
		CGameMain061 g = s.play(62, 0, 0);
		int given = g.m_aHelp[0], d = g.m_aData[given], sel = g.m_nSelect, other = sel;
		while (other == sel || g.m_aPicNum[other].m_num >= 0) other = (other + 1) % 10;
		int x = g.picBack5.m_ptPos.x + 45, y = g.picBack5.m_ptPos.y + 45;
		s.tapGame(x + g.aPicNumBack[given].m_ptPos.x, y + g.aPicNumBack[given].m_ptPos.y); // an empty cell is selected
		s.waitMs(300);
		s.tapGame(x + g.aPicNumBack[given].m_ptPos.x, y + g.aPicNumBack[given].m_ptPos.y); // and once more
		s.waitMs(300);
		int o = other; // a tap on an empty cell still selects it
		s.tapUntil(x + g.aPicNumBack[o].m_ptPos.x, y + g.aPicNumBack[o].m_ptPos.y, () -> g.m_nSelect == o);
		assertEquals(d, g.m_aPicNum[given].m_num);
		assertEquals(-1, g.m_aPicNum[sel].m_num);
	}
}
