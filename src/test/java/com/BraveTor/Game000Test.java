package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

/** Games 0-7: CGameMain000 variants 0-7, each packed from the menu to a win and Next. */
public class Game000Test extends GameTest {
	/** Drags piece n by a point inside its cell 0 so that cell 0 lands on board cell (x, y). */
	void move(CGameMain000 g, int n, int x, int y) {
		Point p = g.m_aPtSquare[n];
		int k = g.m_aaaSquare[n][0][2];
		int px = 40 * p.x + (g.isHalfOffX ? 20 : 0) + (k < 0 ? 20 : k % 2 == 1 ? 30 : 10);
		int py = 40 * p.y + 75 + (k < 0 ? 20 : k == 0 || k == 3 ? 30 : 10);
		s.touch(0, px, py);
		s.touch(1, px + 40 * (x - p.x), py + 40 * (y - p.y));
		assertTrue("piece " + n, s.waitFor(() -> CGameMain.m_flagMain >= 9999
				|| p.x == x && p.y == y && g.m_flagMain == 100 && g.m_flagNext == 100, 10000));
	}

	/** The first piece that collides with piece i at (x, y), or -1. */
	static int blocker(CGameMain000 g, int i, int x, int y) {
		for (int k = 0; k < g.m_cData.m_cntSquare; k++)
			if (k != i && g.IsSquareMatch(k, g.m_aPtSquare[k].x, g.m_aPtSquare[k].y, i, x, y)) return k;
		return -1;
	}

	/** Moves each piece of the solution to its place, parking a blocker outside the hole when no place is free. */
	void pack(int variant) {
		CGameMain000 g = s.play(variant + 1, 0, 0);
		Point h = g.m_ptHole;
		while (CGameMain.m_flagMain < 9999) {
			int b = -1;
			boolean moved = false;
			for (int i = 0; i < g.m_cData.m_cntSquare0 && !moved; i++) {
				int x = h.x + g.m_aaaSquare[i][0][0], y = h.y + g.m_aaaSquare[i][0][1];
				if (g.m_aPtSquare[i].equals(x, y)) continue;
				int k = blocker(g, i, x, y);
				if (k < 0) { move(g, i, x, y); moved = true; } else if (b < 0) b = k;
			}
			for (int y = 0; y < 16 && !moved; y++)
				for (int x = 0; x < g.m_maxSquareW && !moved; x++) {
					boolean ok = blocker(g, b, x, y) < 0;
					for (int j = 0; j < g.m_aCntChild[b]; j++) {
						int cx = x + g.m_aaaSquare[b][j][0] - g.m_aaaSquare[b][0][0], cy = y + g.m_aaaSquare[b][j][1] - g.m_aaaSquare[b][0][1];
						ok &= cx >= 0 && cy >= 0 && cx < g.m_maxSquareW && cy < 16
								&& (cx < h.x || cy < h.y || cx >= h.x + g.m_wHole || cy >= h.y + g.m_hHole);
					}
					if (ok) { move(g, b, x, y); moved = true; }
				}
			assertTrue("stuck", moved);
		}
		s.next();
	}

	@Test public void game0PlainRectangle() { pack(0); }
	@Test public void game1AllTetrominoes() { pack(1); }
	@Test public void game2WithDecoys() { pack(2); }
	@Test public void game3CroppedHole() { pack(3); }
	@Test public void game4CornerJoined() { pack(4); }
	@Test public void game5TwoColours() { pack(5); }
	@Test public void game6HalfCells() { pack(6); }
	@Test public void game7Diamond() { pack(7); }
}
