/*
 * Plays level 60 by putting each cell's stroke index from aaData0 into cell. It presses at index
 * 0, moves through every index in order, then releases. x0 and y0 are the first grid cell's
 * centre, on a grid centred across the screen.
 */
package com.BraveTor;

import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;

import org.junit.Test;

public class Game059Test extends GameTest {
	@Test
	public void oneStrokeOverThePathWins() {
		CGameMain059 g = s.play(60, 0, 1);
		int[][] cell = new int[g.cntBox][];
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaData0[y][x] >= 0) cell[g.aaData0[y][x]] = new int[] { x, y };
		// The generator can start a path anywhere, not only at the top left.
		assertNotEquals(0, cell[0][0] + cell[0][1]);
		int x0 = (CGV.wGame - g.space * g.wFinal) / 2 + 34, y0 = (660 - g.space * g.hFinal) / 2 + 60 + 34 + 5;
		s.touch(MotionEvent.ACTION_DOWN, x0 + g.space * cell[0][0], y0 + g.space * cell[0][1]);
		for (int[] c : cell)
			s.touch(MotionEvent.ACTION_MOVE, x0 + g.space * c[0], y0 + g.space * c[1]);
		s.touch(MotionEvent.ACTION_UP, x0, y0);
		s.next();
	}
}
