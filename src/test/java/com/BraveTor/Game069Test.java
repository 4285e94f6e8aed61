/*
 * Plays level 70 in mode 7, where a box dragged onto a reachable box adds into it. solve searches
 * depth-first, skipping layouts already seen, for moves that leave no value between -9 and 9.
 * reach marks the cells reachable over empties. One test plays the moves; the other checks that a
 * drag brought back to its own cell changes nothing.
 */
package com.BraveTor;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.junit.Test;

public class Game069Test extends GameTest {
	@Test
	public void makesTensAndWins() {
		CGameMain069 g = s.play(70, 0, 7);
		int c = g.space / 2 + 2, x0 = g.baseMain.m_ptPos.x + c, y0 = 5 + g.baseMain.m_ptPos.y + c;
		LinkedList<int[]> path = solve(g.aaData, g.wFinal, g.hFinal, new HashSet<>());
		for (int n = 0; n < 40 && !path.isEmpty(); n++) {
			int[] m = path.peek();
			int v = g.aaData[m[1]][m[0]], w = g.aaData[m[3]][m[2]];
			s.touch(ACTION_DOWN, x0 + g.space * m[0], y0 + g.space * m[1]);
			s.touch(ACTION_MOVE, x0 + g.space * m[2], y0 + g.space * m[3]);
			s.touch(ACTION_UP, x0 + g.space * m[2], y0 + g.space * m[3]);
			// The move has taken once the source is -21 and the target holds the moved value
			// (empty target), -22 (zero sum) or the sum. If the source changed some other way, the
			// board is solved again; otherwise the same move is retried.
			if (g.aaData[m[1]][m[0]] == -21 && g.aaData[m[3]][m[2]] == (w == -21 ? v : v + w == 0 ? -22 : v + w)) path.pop();
			else if (g.aaData[m[1]][m[0]] != v) path = solve(g.aaData, g.wFinal, g.hFinal, new HashSet<>());
		}
		s.next();
	}

	/** Dragging a box onto a target and back onto its own cell before letting go still made the move. */
	@Test
	public void dragBackToOwnCellCancels() {
		CGameMain069 g = s.play(70, 0, 7);
		int c = g.space / 2 + 2, x0 = g.baseMain.m_ptPos.x + c, y0 = 5 + g.baseMain.m_ptPos.y + c;
		int[] m = solve(g.aaData, g.wFinal, g.hFinal, new HashSet<>()).peek();
		int[][] before = new int[g.hFinal][];
		for (int j = 0; j < g.hFinal; j++) before[j] = g.aaData[j].clone();
		s.touch(ACTION_DOWN, x0 + g.space * m[0], y0 + g.space * m[1]);
		s.touch(ACTION_MOVE, x0 + g.space * m[2], y0 + g.space * m[3]);
		assertEquals("previewed on the target", m[2], g.aaSelect[1][0]);
		s.touch(ACTION_MOVE, x0 + g.space * m[0], y0 + g.space * m[1]);
		s.touch(ACTION_UP, x0 + g.space * m[0], y0 + g.space * m[1]);
		s.settle();
		for (int j = 0; j < g.hFinal; j++) assertArrayEquals("row " + j, before[j], g.aaData[j]);
	}

	/** The moves {x, y, x2, y2} of a way to leave no number -9..9, by the game's rules. */
	static LinkedList<int[]> solve(int[][] b, int w, int h, Set<String> seen) {
		StringBuilder k = new StringBuilder();
		boolean done = true;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				k.append(b[y][x]).append(',');
				done &= b[y][x] <= -10 || b[y][x] >= 10;
			}
		if (done) return new LinkedList<>();
		// Layouts met on any branch are not searched again, so the search ends.
		if (!seen.add(k.toString())) return null;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				if (b[y][x] <= -10 || b[y][x] >= 10) continue;
				boolean[][] r = new boolean[h][w];
				reach(b, w, h, x, y, r);
				for (int y2 = 0; y2 < h; y2++)
					for (int x2 = 0; x2 < w; x2++) {
						// 7 onto 3 gives 10, a finished value; 4 onto -4 gives 0, stored as -22.
						// Sums over 10 or at most -10 are skipped.
						int v = b[y2][x2], sum = v == -21 ? b[y][x] : b[y][x] + v;
						if (!r[y2][x2] || (x2 == x && y2 == y) || v >= 10 || v == -22 || sum > 10 || sum <= -10) continue;
						int[][] c = new int[h][];
						for (int j = 0; j < h; j++) c[j] = b[j].clone();
						c[y][x] = -21;
						c[y2][x2] = sum == 0 ? -22 : sum;
						LinkedList<int[]> p = solve(c, w, h, seen);
						if (p != null) {
							p.push(new int[] {x, y, x2, y2});
							return p;
						}
					}
			}
		return null;
	}

	/** Marks the cells reached from (x, y) through empty cells, and the cells next to those. */
	static void reach(int[][] b, int w, int h, int x, int y, boolean[][] r) {
		int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] e : d) {
			int x2 = x + e[0], y2 = y + e[1];
			// The start cell is marked only if it is reached back through an empty neighbour, so
			// solve skips it explicitly.
			if (x2 < 0 || y2 < 0 || x2 >= w || y2 >= h || r[y2][x2]) continue;
			r[y2][x2] = true;
			if (b[y2][x2] == -21) reach(b, w, h, x2, y2, r);
		}
	}
}
