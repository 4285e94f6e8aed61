package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

/** Game 40 (tile 41): fire ring slots to push tiles into colour groups that clear the board. */
public class Game040Test extends GameTest {
	CGameMain040 g;

	void join() {
		s.play(41, 0, 0);
		g = (CGameMain040) CGameMain.m_gmb;
	}

	/** Taps ring cell (i, j) and waits for the push to settle. */
	void fire(int i, int j) {
		Point p = g.aaPicBack[j][i].m_ptPos;
		s.tapGame(p.x + 30, p.y + 30);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain >= 9999 || (g.m_flagMain == 100 && g.m_flagNext == 100), 10000));
	}

	/** Fires the ring slot of stored push k. */
	void push(int k) {
		CGameData040 d = g.m_cData;
		int[] m = d.aaMove[k];
		if (m[2] == 0) fire(m[0] + 1, d.hFinal + 1);
		else if (m[2] == 2) fire(m[0] + 1, 0);
		else if (m[2] == 3) fire(0, m[1] + 1);
		else fire(d.wFinal + 1, m[1] + 1);
	}

	@Test
	public void theStoredPushesWinAndNextGoesOn() {
		join();
		for (int k = 0; k < g.m_cData.cntMove; k++) push(k);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000, 5000));
		s.waitFor(() -> CGameMain.m_btnPlay.IsActive(), 2000);
		s.tap(240, 400);
		assertTrue(s.waitFor(() -> CGV.levelSelect == 1 && CGameMain.m_flagMain == 100 && g.m_flagMain == 100, 30000));
	}

	@Test
	public void theStoredPushesBackwardsFailAndUndoReturnsToPlay() {
		join();
		// Backwards, the stored pushes use up every offered slot without solving the level.
		for (int k = g.m_cData.cntMove - 1; k >= 0; k--) push(k);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 20000, 5000));
		s.tapGame(434, 35);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 100 && g.m_flagMain == 100, 5000));
	}
}
