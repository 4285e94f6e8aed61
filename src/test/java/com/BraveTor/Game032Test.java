/*
 * Places tray boxes by drag strokes on the level at index 33. Tray box i sits in the bottom row
 * (MY - 1) and goes to the cell stored for box b. Placing every box on its own cell wins; putting
 * boxes 0 and 1 on each other's cells fails.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;

public class Game032Test extends GameTest {
	CGameMain032 g;

	Point centre(int x, int y) {
		Point p = g.m_aaPicBox[y][x].m_ptPos;
		return new Point(p.x + 30, p.y + 35);
	}

	/** Drags tray box i onto the cell where box b belongs. */
	void place(int i, int b) {
		int saved = g.nowSave;
		// Retries up to three strokes until nowSave rises by exactly one.
		for (int t = 0; t < 3 && g.nowSave == saved; t++)
			Strokes.stroke(s, centre(i, g.MY - 1), centre(g.m_cData.aaBox[b][0], g.m_cData.aaBox[b][1]));
		assertEquals(saved + 1, g.nowSave);
	}

	@Test
	public void placingEveryBoxWinsAndNextGoesOn() {
		g = s.play(33, 0, 0);
		for (int i = 0; i < g.m_cData.cntBoxFinal; i++)
			place(i, i);
		s.next();
	}

	@Test
	public void twoBoxesSwappedFailAndUndoReturnsToPlay() {
		g = s.play(33, 0, 0);
		int c = g.m_cData.cntBoxFinal;
		for (int i = 0; i < c; i++)
			place(i, i < 2 ? 1 - i : i);
		s.leaveFail(20000, 434, 35);
	}
}
