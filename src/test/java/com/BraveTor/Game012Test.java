package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/** Game 12 (tile 13): drag a gem along rows and columns so the cascade clears all 48 gems. */
public class Game012Test extends GameTest {
	CGameMain012 g;

	void join(int level) {
		g = s.play(13, 0, level);
	}

	/** Screen point of cell (x, y)'s centre. */
	void touchCell(int action, int x, int y) {
		s.touch(action, 80 * x + 40, 80 * y + 110 + 5);
	}

	@Test
	public void undoingTheScrambleWinsAndNextGoesOn() {
		join(0);
		// The scramble dragged one gem along aaMoveSave's segments; drag it back along them.
		CGameData012 d = g.m_cData;
		int n = d.cntMoveSave;
		int[] last = d.aaMoveSave[n - 1];
		int x = last[0] + (last[2] == 1 ? -last[3] : last[2] == 3 ? last[3] : 0);
		int y = last[1] + (last[2] == 0 ? -last[3] : last[2] == 2 ? last[3] : 0);
		touchCell(MotionEvent.ACTION_DOWN, x, y);
		for (int k = n - 1; k >= 0; k--) touchCell(MotionEvent.ACTION_MOVE, d.aaMoveSave[k][0], d.aaMoveSave[k][1]);
		touchCell(MotionEvent.ACTION_UP, d.aaMoveSave[0][0], d.aaMoveSave[0][1]);
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000, 30000));
		assertTrue(g.nowDisGem >= 48);

		s.next();
	}

	@Test
	public void aWrongDragFailsAndRetryRebuilds() {
		join(0);
		int before = g.m_cData.aaData[0][0];
		touchCell(MotionEvent.ACTION_DOWN, 0, 0);
		touchCell(MotionEvent.ACTION_MOVE, 1, 0);
		touchCell(MotionEvent.ACTION_UP, 1, 0);
		// Retry (top right) rebuilds the same board and returns to play.
		s.leaveFail(20000, 434, 35);
		assertEquals(before, g.m_cData.aaData[0][0]);
	}
}
