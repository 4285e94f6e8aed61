package com.BraveTor;

import org.junit.Test;

/** Game 37 (tile 38): fire ring slots to push every box onto an outline of its shape. */
public class Game037Test extends GameTest {
	CGameMain037 g;

	void join() {
		s.play(38, 0, 0);
		g = (CGameMain037) CGameMain.m_gmb;
	}

	/** Fires the ring slot of stored push k. */
	void push(int k) {
		Issue10.push(s, g, g.aaPicBack, g.m_cData.aaMove[k], g.m_cData.wFinal, g.m_cData.hFinal);
	}

	@Test
	public void theStoredPushesWinAndNextGoesOn() {
		join();
		for (int k = 0; k < g.m_cData.cntMove; k++) push(k);
		s.next();
	}
}
