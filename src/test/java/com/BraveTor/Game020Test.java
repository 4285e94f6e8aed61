package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 20, SameGame: remove the groups in the order the level was made, then the last group. */
public class Game020Test extends GameTest {
	CGameMain020 g;

	boolean has(int id) {
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.aaData0[y][x] == id && g.aaData[y][x] >= 0) return true;
		return false;
	}

	/** Taps the cell holding tile id (or any tile when id is -1) and waits until play settles. */
	void remove(int id) {
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (g.aaData[y][x] >= 0 && (id < 0 || g.aaData0[y][x] == id)) {
					int n = g.m_nSaveUse;
					s.tapUntil(60 + 60 * x, 115 + 60 * y, () -> g.m_flagNext != 100 || g.m_nSaveUse != n);
					assertTrue(s.waitFor(() -> g.m_flagMain == g.m_flagNext
							&& (g.m_flagMain == 100 || g.m_flagMain >= 10000), 10000));
					return;
				}
	}

	@Test
	public void removingTheRecordedGroupsWinsAndNextGoesOn() {
		g = s.play(21, 0, 0);
		for (int i = 0; i < g.m_cData.cntTouchSave; i++)
			if (has(g.m_cData.aHelpSave[i])) remove(g.m_cData.aHelpSave[i]);
		while (g.m_flagMain == 100) remove(-1);
		s.next();
	}

	@Test
	public void lonelyTilesLeftEndOnTheFailScreenAndUndoPlaysAgain() {
		g = s.play(21, 0, 0);
		// A bottom row of one pair and two different tiles: removing the pair leaves no group.
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				g.aaData[y][x] = y < g.MY - 1 || x > 3 ? -1 : new int[] {0, 0, 1, 2}[x];
		remove(-1);
		s.leaveFail(20000, 434, 35);
		assertTrue(g.m_nSaveUse == 0 && g.aaData[0][0] >= 0);
	}
}
