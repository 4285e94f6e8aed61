package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class Game041Test extends GameTest {
	/** Presses and releases the launcher at ring column c, row r; true if it was fired. */
	boolean fire(CGameMain041 g, int c, int r) {
		s.tapGame(60 * c + 30, 120 + 60 * r);
		return s.waitFor(() -> g.aaIsUsed[r][c] && g.m_flagMain == g.m_flagNext
				&& (g.m_flagMain == 100 || g.m_flagMain >= 10000), 5000);
	}

	@Test
	public void firingTheStoredShotsWins() {
		CGameMain041 g = s.play(42, 0, 0);
		for (int k = 0; k < g.m_cData.cntMove; k++)
			assertTrue("shot " + k, fire(g, g.m_cData.aaMove[k][3], g.m_cData.aaMove[k][4]));
		s.next();
	}

	@Test
	public void usingUpTheLaunchersFailsAndUndoReturnsToPlay() {
		CGameMain041 g = s.play(42, 0, 0);
		for (boolean fired = true; fired && g.m_flagMain == 100; ) {
			fired = false;
			for (int r = 0; r < g.MY && !fired; r++)
				for (int c = 0; c < g.MX && !fired; c++)
					if (!g.aaIsUsed[r][c] && g.m_cData.aaIsUsed[r][c])
						fired = fire(g, c, r);
		}
		s.leaveFail(20000, 434, 35);
	}

	/** The tile colours and the used launchers. */
	String board(CGameMain041 g) {
		String b = Arrays.deepToString(g.aaIsUsed);
		for (int[][] row : g.m_cData.aaaData)
			for (int[] cell : row) b += " " + cell[0];
		return b;
	}

	/** Undo tapped while a shot still flies took back the shot before it as well. */
	@Test
	public void undoWhileAShotFliesTakesBackOnlyThatShot() {
		CGameMain041 g = s.play(42, 0, 0);
		int[][] m = g.m_cData.aaMove;
		assertTrue(fire(g, m[0][3], m[0][4]) && fire(g, m[1][3], m[1][4]));
		String second = board(g);
		s.tapGame(60 * m[2][3] + 30, 120 + 60 * m[2][4]);
		s.tapGame(434, 35);
		s.settle();
		assertEquals(second, board(g));
	}
}
