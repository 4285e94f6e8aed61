package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 24, light beams and mirrors: drag each tray piece to its cell in the stored answer. */
public class Game024Test extends GameTest {
	@Test
	public void placingThePiecesWinsAndALaterLevelWithMorePiecesShowsThemAll() {
		CGameMain024 g = s.play(25, 0, 0);
		for (int i = 0; i < g.maxSelect; i++) {
			int n = i;
			for (int t = 0; t < 3 && g.aaaData[g.MY - 1][i][0] > 0; t++) {
				s.dragGame(g.m_aaPicBack[g.MY - 1][i].m_ptPos.x + 30, g.m_aaPicBack[g.MY - 1][i].m_ptPos.y + 30,
						g.aaHelp[i][0] * 60 + 30, 70 + g.aaHelp[i][1] * 60 + 30);
				s.waitFor(() -> g.aaaData[g.MY - 1][n][0] <= 0, 1000);
			}
			assertTrue("piece " + i + " placed", g.aaaData[g.aaHelp[i][1]][g.aaHelp[i][0]][0] > 0);
		}
		s.next();
		// Class 2 has five pieces; the level before had four, and its fifth slot was hidden.
		s.back();
		assertTrue(s.waitFor(() -> CGV.flagUiNow == 200 && !CGV._isBlendOn, 5000));
		CGameMain024 h = s.play(25, 1, 0);
		assertTrue(h.maxSelect == 5);
		for (int i = 0; i < h.maxSelect; i++)
			assertTrue("tray piece " + i + " shown", h.m_aaPicIcon[h.MY - 1][i].m_isShow);
	}
}
