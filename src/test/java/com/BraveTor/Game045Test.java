/*
 * Plays the turning level at index 46 with TurnButtons. The stored steps win while m_flagMain
 * stays 100. Spending turns on a button other than the first planned one ends on the fail screen.
 */
package com.BraveTor;

import org.junit.Test;

public class Game045Test extends GameTest {
	@Test
	public void turningAsPlannedClearsTheBoxAndGoesOn() {
		CGameMain045 g = s.play(46, 0, 0);
		for (int k = 0; k < g.m_cData.cFinal && g.m_flagMain == 100; k++)
			TurnButtons.turn(s, g.m_cData.aStep[k]);
		s.next();
	}

	@Test
	public void turnsUsedUpWithoutAClearBoxFailAndUndoReturnsToPlay() {
		CGameMain045 g = s.play(46, 0, 0);
		// Button 0 if the first stored step is 2, else 2, so the first turn differs from the plan.
		int first = g.m_cData.aStep[0] == 2 ? 0 : 2;
		while (g.m_flagMain == 100)
			TurnButtons.turn(s, g.anTurn[first] > 0 ? first : g.anTurn[0] > 0 ? 0 : g.anTurn[1] > 0 ? 1 : 2);
		s.leaveFail(30000, 436, 30);
	}
}
