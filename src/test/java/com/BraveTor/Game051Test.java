/*
 * Plays level 52, where numbered boxes are dragged between cells. One test wins by taking the
 * first cell that differs from aaData0 and dragging onto it a misplaced box of the wanted number.
 * The other checks that a drag passing over one empty cell lands where it is released.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;

public class Game051Test extends GameTest {
	CGameMain051 g;

	int cx(int x, int y) { return g.aaPicBox[y][x].m_ptPos.x + 30; }
	int cy(int x, int y) { return g.aaPicBox[y][x].m_ptPos.y + 30 + 5; }

	@Test
	public void winsBySwappingBoxesAndGoesOn() {
		g = s.play(52, 0, 0);
		int w = g.cntLine - 1;
		while (g.m_flagNext == 100) {
			int fx = -1, fy = -1, tx = -1, ty = -1;
			for (int y = 0; y < g.MY && tx < 0; y++)
				for (int x = 0; x < w && tx < 0; x++)
					if (g.aaData0[y][x] > 0 && g.aaData0[y][x] != g.aaData[y][x]) { tx = x; ty = y; }
			assertTrue("board matches the solution but is not won", tx >= 0);
			for (int y = 0; y < g.MY; y++)
				for (int x = 0; x < w; x++)
					if (g.aaData[y][x] == g.aaData0[ty][tx] && g.aaData0[y][x] != g.aaData[y][x]) { fx = x; fy = y; }
			int n = g.nowSave;
			s.dragGame(cx(fx, fy), cy(fx, fy) - 5, cx(tx, ty), cy(tx, ty) - 5);
			assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
			s.waitMs(100);
		}
		s.next();
	}

	@Test
	public void aDragPastOneEmptyCellDropsOnTheNext() {
		g = s.play(52, 0, 0);
		int[] c = new int[6];
		int k = 0;
		// c holds x, y pairs: first the first filled cell in scan order, then the next two empty
		// cells after it.
		for (int y = 0; y < g.MY && k < 6; y++)
			for (int x = 0; x < g.cntLine - 1 && k < 6; x++)
				if (k == 0 ? g.aaData[y][x] > 0 : (k < 6 && g.aaData[y][x] == 0)) { c[k++] = x; c[k++] = y; }
		int v = g.aaData[c[1]][c[0]];
		s.touch(MotionEvent.ACTION_DOWN, cx(c[0], c[1]), cy(c[0], c[1]));
		s.touch(MotionEvent.ACTION_MOVE, cx(c[2], c[3]), cy(c[2], c[3]));
		s.touch(MotionEvent.ACTION_MOVE, cx(c[4], c[5]), cy(c[4], c[5]));
		s.touch(MotionEvent.ACTION_UP, cx(c[4], c[5]), cy(c[4], c[5]));
		s.waitMs(100);
		assertEquals(0, g.aaData[c[3]][c[2]]);
		assertEquals(v, g.aaData[c[5]][c[4]]);
	}
}
