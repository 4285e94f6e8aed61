/*
 * Plays level 49 by dragging tray pieces onto the board. Putting each piece on its aaBox cell must
 * reach the next level; putting each on the last cell not already its colour must fail.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game048Test extends GameTest {
	CGameMain048 g;

	/** Drags a tray piece of colour c onto board cell (x, y) and waits until play takes input again. */
	void place(int c, int x, int y) {
		// n is the gap between the cFinal tray pieces, each 60 wide. With cFinal 4, n is 48 and
		// slot t centres at x = 108t + 78.
		int n = (8 - g.m_cData.cFinal) * 60 / (g.m_cData.cFinal + 1), t = 0;
		while (g.aaData[8][t] != c) t++;
		int save = g.nowSave;
		s.dragGame(t * (60 + n) + n + 30, 650, 60 * x + 30, 130 + 60 * y);
		assertTrue("not placed", s.waitFor(() -> g.nowSave > save && g.m_flagMain != 200, 5000));
	}

	@Test
	public void undoingTheSplitsMakesOneBlockAndGoesOn() {
		g = s.play(49, 0, 0);
		for (int i = 0; i < g.m_cData.cFinal; i++)
			place(g.m_cData.aaBox[i][2], g.m_cData.aaBox[i][0], g.m_cData.aaBox[i][1]);
		s.next();
	}

	@Test
	public void theTrayUsedUpWithoutOneBlockFailsAndUndoReturnsToPlay() {
		g = s.play(49, 0, 0);
		for (int i = 0; i < g.m_cData.cFinal; i++) {
			int c = g.m_cData.aaBox[i][2], k = 63;
			while (g.aaData[k / 8][k % 8] % 10 == c) k--;
			place(c, k % 8, k / 8);
		}
		s.leaveFail(20000, 436, 30);
	}
}
