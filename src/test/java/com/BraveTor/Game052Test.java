/*
 * Plays level 53, whose rows and columns rotate under drags measured in 80-pixel cells. One test
 * replays the seed-0 shuffle draws and drags the moves in reverse order. The others check that a
 * tap after a rotation saves nothing, and that a cell's rim differs from the pixel just outside
 * it.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class Game052Test extends GameTest {
	CGameMain052 g;

	/** Drags from cell (x, y) d cells along a row (row true) or a column, and waits for the save. */
	void rotate(int x, int y, boolean row, int d) {
		int n = g.nowSave;
		int px = g.aaPicBack[y][x].m_ptPos.x + 40, py = g.aaPicBack[y][x].m_ptPos.y + 40;
		s.dragGame(px, py, px + (row ? 80 * d : 0), py + (row ? 0 : 80 * d));
		assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
	}

	@Test
	public void winsByUndoingTheShuffleAndGoesOn() throws Exception {
		g = s.play(53, 0, 0);
		int w = g.wFinal, h = g.hFinal;
		CGameRand r = new CGameRand();
		r.SetRandSeed(0);
		boolean[][] box = new boolean[h][w];
		// Follows the build's draws in order: four distinct box cells, each followed by one
		// Rand(3), so the move draws that come after line up.
		for (int n = 0; n < 4; ) {
			int x = r.Rand(w), y = r.Rand(h);
			if (box[y][x]) continue;
			box[y][x] = true;
			r.Rand(3);
			n++;
		}
		List<int[]> moves = new ArrayList<>();
		for (int j = 0; j < 100; j++) {
			if (r.Rand(2) == 0) moves.add(new int[] {1, r.Rand(h), r.Rand(w * 2 - 1) + 1 - w});
			else moves.add(new int[] {0, r.Rand(w), r.Rand(h * 2 - 1) + 1 - h});
		}
		for (int k = moves.size() - 1; k >= 0 && g.m_flagNext == 100; k--) {
			int[] m = moves.get(k);
			boolean row = m[0] == 1;
			int len = row ? w : h;
			// d is the shift mod len, taken the shorter way round: with len 5, -3 gives 2 and 4
			// gives -1. The drag starts at the first cell for a positive d and at the last for a
			// negative one, so it stays on the board.
			int d = ((m[2] % len) + len) % len;
			if (d > len / 2) d -= len;
			if (d == 0) continue;
			int from = d > 0 ? 0 : len - 1;
			rotate(row ? from : m[1], row ? m[1] : from, row, d);
		}
		s.next();
	}

	@Test
	public void aTapDoesNotRotate() {
		g = s.play(53, 0, 0);
		rotate(0, 0, true, 1);
		int n = g.nowSave;
		s.tapGame(g.aaPicBack[1][2].m_ptPos.x + 40, g.aaPicBack[1][2].m_ptPos.y + 40);
		s.waitMs(200);
		assertEquals(n, g.nowSave);
	}

	@Test
	public void cellsHaveTheirBackground() {
		g = s.play(53, 0, 0);
		s.waitMs(300);
		int x = g.aaPicBack[0][0].m_ptPos.x, y = g.aaPicBack[0][0].m_ptPos.y + 5;
		// The cell's 2 px rim shows its background (g052_001), not the screen's.
		assertNotEquals(s.pixel(x - 1, y + 40), s.pixel(x + 1, y + 40));
	}
}
