/*
 * Plays the turning level at index 47. The stored steps win. A single first turn that differs from
 * the stored one must reach the fail screen.
 */
package com.BraveTor;

import org.junit.Test;

public class Game046Test extends GameTest {
	@Test
	public void turningAsPlannedDrainsColourZeroAndGoesOn() {
		CGameMain046 g = s.play(47, 0, 0);
		for (int k = 0; k < g.m_cData.cFinal && g.m_flagMain == 100; k++)
			TurnButtons.turn(s, g.m_cData.aStep[k]);
		s.next();
	}

	@Test
	public void aTurnDrainingAKeptPieceFailsAndUndoReturnsToPlay() {
		CGameMain046 g = s.play(47, 0, 0);
		// Turn 0 if the first stored step is 2, else turn 2.
		TurnButtons.turn(s, g.m_cData.aStep[0] == 2 ? 0 : 2);
		s.leaveFail(20000, 436, 30);
	}
}
