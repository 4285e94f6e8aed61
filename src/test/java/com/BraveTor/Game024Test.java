package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 24, light beams and mirrors: drag each tray piece to its cell in the stored answer. */
public class Game024Test extends GameTest {
	void placeAll() {
		CGameMain024 g = (CGameMain024) CGameMain.m_gmb;
		for (int i = 0; i < g.maxSelect; i++) {
			Issue8.drag(s, g.m_aaPicBack[g.MY - 1][i].m_ptPos.x + 30, g.m_aaPicBack[g.MY - 1][i].m_ptPos.y + 30,
					g.aaHelp[i][0] * 60 + 30, 70 + g.aaHelp[i][1] * 60 + 30);
		}
	}

	@Test
	public void placingThePiecesWinsAndNextGoesOn() {
		s.play(25, 0, 0);
		placeAll();
		Issue8.winThenNext(s);
	}

	@Test
	public void aLevelWithMorePiecesShowsThemAllAfterOneWithFewer() {
		s.play(25, 0, 0);
		s.back();
		assertTrue(s.waitFor(() -> CGV.flagUiNow == 200 && !CGV._isBlendOn, 5000));
		s.play(25, 1, 0);
		CGameMain024 g = (CGameMain024) CGameMain.m_gmb;
		for (int i = 0; i < g.maxSelect; i++)
			assertTrue("tray piece " + i + " shown", g.m_aaPicIcon[g.MY - 1][i].m_isShow);
	}
}
