/*
 * Drives CGameMain009 with swipes from the board's middle. Each swipe waits until nowMove rises
 * and the state settles. One test replays m_moveSave to a win. The other swipes until the moves
 * run out, then leaves the fail screen.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Game009Test extends GameTest {
	/** Swipes 100 px from the board's middle in direction d (0 up, 1 left, 2 down, 3 right). */
	void swipe(CGameMain009 g, int d) {
		int n = g.nowMove;
		s.touch(0, 240, 365);
		s.touch(2, 240 + (d == 1 ? -100 : d == 3 ? 100 : 0), 365 + (d == 0 ? -100 : d == 2 ? 100 : 0));
		s.touch(1, 240, 365);
		s.waitFor(() -> g.nowMove > n && g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 5000);
	}

	@Test
	public void replayingTheStoredMovesWins() {
		CGameMain009 g = s.play(10, 0, 0);
		for (int i = 0; i < g.maxMove; i++) {
			swipe(g, g.m_cData.m_moveSave[i]);
			assertEquals(i + 1, g.nowMove);
		}
		s.next();
	}

	@Test
	public void usingEveryMoveWithoutSolvingFailsAndUndoReturnsToPlay() {
		CGameMain009 g = s.play(10, 0, 0);
		// Starting one direction past the stored first move keeps the first swipe off the
		// solution; k caps the loop at 40 swipes.
		for (int d = (g.m_cData.m_moveSave[0] + 1) % 4, k = 0; g.nowMove < g.maxMove && k < 40; d = (d + 1) % 4, k++)
			swipe(g, d);
		s.leaveFail(20000, 42, 35);
		assertEquals(g.maxMove - 1, g.nowMove);
	}
}
