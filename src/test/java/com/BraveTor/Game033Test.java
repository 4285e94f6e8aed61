package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

public class Game033Test extends GameTest {
	CGameMain033 g;

	Point centre(int x, int y) {
		Point p = g.m_aPicBox[y][x].m_ptPos;
		return new Point(p.x + 30, p.y + 35);
	}

	/** Drags the tray piece k onto cell (x, y) and waits until its run is judged. */
	void drop(int k, int x, int y) {
		int j = 0;
		while (g.m_aBox[j] != k)
			j++;
		int saved = g.nowSave;
		for (int t = 0; t < 3 && g.nowSave == saved; t++)
			Strokes.stroke(s, centre(j, g.MY - 1), centre(x, y));
		assertEquals(saved + 1, g.nowSave);
		assertTrue(s.waitFor(() -> g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 20000));
	}

	@Test
	public void runningEveryPieceToAGoalWinsAndNextGoesOn() {
		g = s.play(34, 0, 0);
		for (int k = 0; k < g.m_cData.cFinal; k++)
			drop(k, g.m_cData.aaBox[k][0], g.m_cData.aaBox[k][1]);
		s.next();
	}

	@Test
	public void aPieceOffItsGoalFailsAndUndoReturnsToPlay() {
		g = s.play(34, 0, 0);
		// The first empty cell from which piece 0 does not run onto a goal.
		for (int c = 0; CGameMain.m_flagMain != 20000; c++) {
			int x = c % g.m_cData.wFinal, y = c / g.m_cData.wFinal;
			if (g.m_aData[y][x] != 0)
				continue;
			drop(0, x, y);
			if (g.m_flagMain == 100) {
				s.tapUntil(434, 35, () -> g.nowSave == 0);
			} else
				assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 20000, 5000));
		}
		s.leaveFail(20000, 434, 35);
	}
}
