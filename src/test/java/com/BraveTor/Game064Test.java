/*
 * Plays level 65 by rerunning the build's random walk from the same seed and tapping each cell it
 * steps to. Each tap must move the marker there and lower that cell's count by one.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game064Test extends GameTest {
	@Test
	public void walkingTheBuildersWalkWins() {
		CGameMain064 g = s.play(65, 0, 0);
		int w = g.wFinal, h = g.hFinal;
		// The build's own draws again: the walk's length, three colours, the start, then a shuffled
		// direction order per step.
		CGameRand r = new CGameRand();
		r.SetRandSeed(CGV.modeSelect * 10000 + CGV.levelSelect / CGameMain.m_cntGame);
		int steps = w * h * 3 + r.Rand(w * h * 3);
		for (int i = 0; i < 3; i++) r.Rand(0x40);
		int x = r.Rand(w), y = r.Rand(h);
		int[] dir = { 0, 1, 2, 3 };
		for (int n = 0; n < steps; n++) {
			CGV.RandArray(dir, 4, r);
			// Direction 0 is up, 1 left, 2 down and 3 right. The first one in shuffled order that
			// stays on the board is taken.
			for (int m : dir) {
				if (m == 0 && y > 0) { y--; break; }
				if (m == 1 && x > 0) { x--; break; }
				if (m == 2 && y < h - 1) { y++; break; }
				if (m == 3 && x < w - 1) { x++; break; }
			}
			int fx = x, fy = y, left = g.aaData[y][x] - 1;
			s.tapGame(g.aaPicBox[y][x].m_ptPos.x + 40, g.aaPicBox[y][x].m_ptPos.y + 40);
			assertTrue(s.waitFor(() -> g.ptNow.x == fx && g.ptNow.y == fy && g.aaData[fy][fx] == left, 3000));
		}
		s.next();
	}
}
