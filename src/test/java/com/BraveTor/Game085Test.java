/*
 * Solves a stub-tile board in CGameMain085. It copies each cell's first five values as a tile, and
 * place finds an arrangement into want by backtracking. It then fills positions in row order,
 * dragging in a matching tile from a later position.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Game085Test extends GameTest {
	CGameMain085 g;
	List<int[]> tiles = new ArrayList<>();
	int[][] want;

	boolean fits(int[] t, int x, int y) {
		// t[0..3] are stubs up, left, down and right, and t[4] is the colour. An up stub needs the
		// tile above to have a down stub of the same colour, and the top row takes none.
		if (y == 0 ? t[0] > 0 : (t[0] > 0) != (want[y - 1][x] >= 0 && tiles.get(want[y - 1][x])[2] > 0)
				|| t[0] > 0 && tiles.get(want[y - 1][x])[4] != t[4]) return false;
		if (x == 0 ? t[1] > 0 : (t[1] > 0) != (tiles.get(want[y][x - 1])[3] > 0)
				|| t[1] > 0 && tiles.get(want[y][x - 1])[4] != t[4]) return false;
		// No down stub is allowed on the bottom row, and no right stub on the last column.
		return (y < g.hFinal - 1 || t[2] == 0) && (x < g.wFinal - 1 || t[3] == 0);
	}

	/** Places the tiles row by row so that every stub meets a same-coloured stub pointing back. */
	boolean place(int c, boolean[] used) {
		if (c == g.wFinal * g.hFinal) return true;
		int x = c % g.wFinal, y = c / g.wFinal;
		for (int i = 0; i < tiles.size(); i++) {
			if (used[i] || !fits(tiles.get(i), x, y)) continue;
			boolean same = false;
			// Of equal unused tiles, only the first is tried, so duplicates add no branches.
			for (int j = 0; j < i && !same; j++)
				same = !used[j] && Arrays.equals(tiles.get(j), tiles.get(i));
			if (same) continue;
			used[i] = true;
			want[y][x] = i;
			if (place(c + 1, used)) return true;
			used[i] = false;
		}
		return false;
	}

	@Test
	public void winsAndGoesOn() {
		g = s.play(86, 0, 0);
		int w = g.wFinal, h = g.hFinal;
		int[][][] now = new int[h][w][];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				now[y][x] = Arrays.copyOf(g.aaaData[y][x], 5);
				tiles.add(now[y][x]);
			}
		want = new int[h][w];
		for (int[] r : want) Arrays.fill(r, -1);
		assertTrue(place(0, new boolean[w * h]));
		for (int p = 0; p < w * h; p++) {
			int[] t = tiles.get(want[p / w][p % w]);
			if (Arrays.equals(now[p / w][p % w], t)) continue;
			int q = -1;
			// Picks the nearest later match by column distance plus rows down; the row difference
			// is never negative, since r > p.
			for (int r = p + 1; r < w * h; r++)
				if (Arrays.equals(now[r / w][r % w], t) && (q < 0
						|| Math.abs(r % w - p % w) + r / w - p / w < Math.abs(q % w - p % w) + q / w - p / w)) q = r;
			int[] a = now[p / w][p % w];
			now[p / w][p % w] = now[q / w][q % w];
			now[q / w][q % w] = a;
			s.drag(g.aaPicBack[p / w][p % w].m_ptPos.x + 40, g.aaPicBack[p / w][p % w].m_ptPos.y + 45,
					g.aaPicBack[q / w][q % w].m_ptPos.x + 40, g.aaPicBack[q / w][q % w].m_ptPos.y + 45);
			s.settle();
		}
		s.next();
	}
}
