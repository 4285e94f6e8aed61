/*
 * Plays one level of CGameMain070. For each slot with m_idx 0, it selects the slot, then taps the
 * shown tray button whose m_num equals that slot's aData0 value, and finally goes on to the next
 * level.
 */
package com.BraveTor;

import org.junit.Test;

public class Game070Test extends GameTest {
	@Test
	public void fillsTheFrameAndWins() {
		CGameMain070 g = s.play(71, 0, 8);
		for (int i = 0; i < 8; i++) {
			CUiBase c = g.m_aBtnNum[i];
			if (g.m_aBtnNum[i].m_idx != 0) continue;
			int k = i, want = g.aData0[i], b = 0;
			s.tapUntil(g.picBack.m_ptPos.x + c.m_ptPos.x + 40, g.picBack.m_ptPos.y + c.m_ptPos.y + 40, () -> g.m_nSelect == k);
			while (!g.m_aBtnDown[b].m_isShow || g.m_aBtnDown[b].m_num != want) b++;
			s.tapUntil(g.m_aBtnDown[b].m_ptPos.x + 40, g.m_aBtnDown[b].m_ptPos.y + 40, () -> g.m_aBtnNum[k].m_num == want);
		}
		s.next();
	}
}
