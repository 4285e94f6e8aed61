/*
 * Builds the gear level at index 35 by drags. Cells are visited in row order. Each movable cell
 * that lacks its wanted value from m_cData.aaData gets that value from the first movable cell
 * holding it that does not already want it. The loop stops as soon as m_flagNext leaves 100.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;

public class Game034Test extends GameTest {
	static Point centre(CGameMain034 g, int i, int j) {
		Point p = g.m_aaPicBack[j][i].m_ptPos;
		return new Point(p.x + 40, p.y + 45);
	}

	@Test
	public void layingTheGearChainWinsAndNextGoesOn() {
		CGameMain034 g = s.play(35, 0, 0);
		int w = g.m_cData.wFinal, h = g.m_cData.hFinal;
		int[][] want = g.m_cData.aaData;
		// Another order of the gears may turn the target before all are in place: stop at the win.
		for (int p = 0; p < w * h && g.m_flagNext == 100; p++) {
			int px = p % w, py = p / w, v = want[py][px];
			// Skips fixed cells (aaMove not above 0), cells with no wanted gear, and cells already
			// right.
			if (g.aaMove[py][px] <= 0 || v < 0 || g.aaData[py][px] == v)
				continue;
			int q = 0;
			// A source whose own wanted value is v is never taken, so placed gears stay put.
			while (g.aaMove[q / w][q % w] <= 0 || g.aaData[q / w][q % w] != v || want[q / w][q % w] == v)
				q++;
			// Retries up to three strokes until the target cell holds v.
			for (int t = 0; t < 3 && g.aaData[py][px] != v; t++)
				Strokes.stroke(s, centre(g, q % w, q / w), centre(g, px, py));
			assertEquals(v, g.aaData[py][px]);
		}
		s.next();
	}
}
