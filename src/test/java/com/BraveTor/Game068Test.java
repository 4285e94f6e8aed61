/*
 * Plays level 69 in mode 6. Each round drags a stick from the first slot holding more than it
 * wants to the first slot holding fewer, for up to 40 rounds at state 100.
 */
package com.BraveTor;

import static android.view.MotionEvent.*;

import org.junit.Test;

public class Game068Test extends GameTest {
	@Test
	public void movesTheSticksAndWins() {
		CGameMain068 g = s.play(69, 0, 6);
		for (int n = 0; n < 40 && CGameMain.m_flagMain == 100; n++) {
			int from = -1, to = -1;
			for (int k = 0; k < g.cFinal * 22; k++) {
				int r = k / 22, i = k % 22;
				// Each row has 22 slots. Slots 0 to 20 want aaCheck for digit aaEnd0[r][i / 7],
				// seven slots per digit, and slot 21 wants aaEnd0[r][3].
				int want = i == 21 ? g.aaEnd0[r][3] : g.aaCheck[g.aaEnd0[r][i / 7]][i % 7];
				if (g.aaData[r][i] > want && from < 0) from = k;
				if (g.aaData[r][i] < want && to < 0) to = k;
			}
			s.touch(ACTION_DOWN, x(g, from), y(g, from));
			s.touch(ACTION_MOVE, x(g, to), y(g, to));
			s.touch(ACTION_UP, x(g, to), y(g, to));
		}
		s.next();
	}

	static int x(CGameMain068 g, int k) {
		return g.aaPicBase[k / 22][0].m_ptPos.x + g.aaPicBox[k / 22][k % 22].m_ptPos.x + 40;
	}

	static int y(CGameMain068 g, int k) {
		return 5 + g.aaPicBase[k / 22][0].m_ptPos.y + g.aaPicBox[k / 22][k % 22].m_ptPos.y + 40;
	}
}
