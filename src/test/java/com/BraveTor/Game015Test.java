package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

/** Game 15 (tile 16): drag each water from its source through the empty cells to a sink. */
public class Game015Test extends GameTest {
	CGameMain015 g;

	void touchCell(int action, Point c) {
		Point p = g.m_aaPicBack[c.y][c.x].m_ptPos;
		s.touch(action, p.x + 30, p.y + 30 + 5);
	}

	@Test
	public void layingEachChainWinsAndNextGoesOn() {
		g = s.play(16, 0, 0);
		// Each long chain of the generator is a source, its cells and its sink, in order.
		for (int i = 0; i < g.m_cData.m_cntColor; i++) {
			CGameData015.CWater w = g.m_cData.m_aWater[i];
			if (w.cntLink < 4) continue;
			touchCell(MotionEvent.ACTION_DOWN, w.aptLink[0]);
			for (int k = 1; k < w.cntLink; k++) touchCell(MotionEvent.ACTION_MOVE, w.aptLink[k]);
			touchCell(MotionEvent.ACTION_UP, w.aptLink[w.cntLink - 1]);
		}
		s.next();
	}
}
