package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game046Test extends GameTest {
	@Test
	public void turningAsPlannedDrainsColourZeroAndGoesOn() {
		CGameMain046 g = (CGameMain046) s.play(47, 0, 0);
		for (int k = 0; k < g.m_cData.cFinal && g.m_flagMain == 100; k++)
			Issue11b.turn(s, g.m_cData.aStep[k]);
		s.next();
	}

	@Test
	public void aTurnDrainingAKeptPieceFailsAndUndoReturnsToPlay() {
		CGameMain046 g = (CGameMain046) s.play(47, 0, 0);
		Issue11b.turn(s, g.m_cData.aStep[0] == 2 ? 0 : 2);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 20000, 5000));
		s.tapGame(436, 30);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 100 && g.m_flagMain == 100, 5000));
	}
}
