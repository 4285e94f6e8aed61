package com.BraveTor;

import org.junit.Test;

/** Game 40 (tile 41): fire ring slots to push tiles into colour groups that clear the board. */
public class Game040Test extends GameTest {
	CGameMain040 g;

	void join() {
		g = s.play(41, 0, 0);
	}

	/** Fires the ring slot of stored push k. */
	void push(int k) {
		RingSlots.push(s, g.aaPicBack, g.m_cData.aaMove[k], g.m_cData.wFinal, g.m_cData.hFinal);
	}

	@Test
	public void theStoredPushesWinAndNextGoesOn() {
		join();
		for (int k = 0; k < g.m_cData.cntMove; k++) push(k);
		s.next();
	}

	@Test
	public void theStoredPushesBackwardsFailAndUndoReturnsToPlay() {
		join();
		// Backwards, the stored pushes use up every offered slot without solving the level.
		for (int k = g.m_cData.cntMove - 1; k >= 0; k--) push(k);
		s.leaveFail(20000, 434, 35);
	}
}
