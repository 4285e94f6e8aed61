package com.BraveTor;

import org.junit.Test;

/** Game 37 (tile 38): fire ring slots to push every box onto an outline of its shape. */
public class Game037Test extends GameTest {
	CGameMain037 g;

	void join() {
		g = s.play(38, 0, 0);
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
}
