/*
 * Plays level 57, where snakes slide one cell by either end and the body follows. snakes reads the
 * layout, solved checks marked segments, and plan searches breadth-first for the fewest slides.
 * One test plays the slides through to the next level; the other slides once, holds help until its
 * level rises, and checks the board is restored.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.*;
import org.junit.Test;

public class Game056Test extends GameTest {
	CGameMain056 g;

	/** Snakes as cell lists (y * w + x) by segment, from the board. */
	int[][] snakes() {
		// aaBox[c][0] is snake c's length. On the board, aaaData[..][0] >= 0 names the snake there
		// and [1] its segment index.
		int[][] sn = new int[g.cntBox][];
		for (int c = 0; c < g.cntBox; c++) sn[c] = new int[g.aaBox[c][0]];
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaaData[y][x][0] >= 0) sn[g.aaaData[y][x][0]][g.aaaData[y][x][1]] = y * g.wFinal + x;
		return sn;
	}

	boolean solved(int[][] sn) {
		for (int c = 0; c < sn.length; c++)
			for (int d = 0; d < sn[c].length; d++) {
				// aaBox[c][d + 1] is what segment d must rest on in aaEnd; a value of 0 or less
				// places no demand.
				int v = g.aaBox[c][d + 1];
				if (v > 0 && g.aaEnd[sn[c][d] / g.wFinal][sn[c][d] % g.wFinal] != v) return false;
			}
		return true;
	}

	/** Shortest list of one-cell slides {end cell, cell entered}. */
	List<int[]> plan() {
		int w = g.wFinal, h = g.hFinal;
		int[][] start = snakes();
		Map<String, List<int[]>> seen = new HashMap<>();
		ArrayDeque<int[][]> q = new ArrayDeque<>();
		seen.put(Arrays.deepToString(start), new ArrayList<>());
		q.add(start);
		while (!q.isEmpty()) {
			int[][] sn = q.poll();
			List<int[]> p = seen.get(Arrays.deepToString(sn));
			if (solved(sn)) return p;
			// A slide may enter only an on-board cell that is unheld and whose aaEnd is not
			// negative. Every held cell counts, including the moving snake's own tail.
			boolean[] full = new boolean[w * h];
			for (int[] s1 : sn) for (int c : s1) full[c] = true;
			for (int c = 0; c < sn.length; c++)
				for (int head = 0; head < 2; head++) {
					int len = sn[c].length, end = sn[c][head == 0 ? 0 : len - 1];
					int[][] dirs = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
					for (int[] dv : dirs) {
						int nx = end % w + dv[0], ny = end / w + dv[1];
						if (nx < 0 || ny < 0 || nx >= w || ny >= h || g.aaEnd[ny][nx] < 0 || full[ny * w + nx]) continue;
						int[][] nsn = sn.clone();
						int[] s2 = new int[len];
						// Moving the first end puts the new cell in front and drops the last cell;
						// moving the last end does the reverse. On width 4, snake [5, 6, 7]
						// sliding its first end up from 5 becomes [1, 5, 6].
						if (head == 0) { s2[0] = ny * w + nx; System.arraycopy(sn[c], 0, s2, 1, len - 1); }
						else { System.arraycopy(sn[c], 1, s2, 0, len - 1); s2[len - 1] = ny * w + nx; }
						nsn[c] = s2;
						String k = Arrays.deepToString(nsn);
						if (seen.containsKey(k)) continue;
						List<int[]> p2 = new ArrayList<>(p);
						p2.add(new int[] {end, ny * w + nx});
						seen.put(k, p2);
						q.add(nsn);
					}
				}
		}
		throw new AssertionError("no solution");
	}

	int cx(int cell) { return g.aaPicBack[cell / g.wFinal][cell % g.wFinal].m_ptPos.x + 34; }
	int cy(int cell) { return g.aaPicBack[cell / g.wFinal][cell % g.wFinal].m_ptPos.y + 34 + 5; }

	@Test
	public void winsBySlidingSnakesAndGoesOn() {
		g = s.play(57, 0, 0);
		List<int[]> p = plan();
		for (int i = 0; i < p.size(); i++) {
			int[] m = p.get(i);
			int from = m[0], to = m[1];
			// c is read before the slide, so the wait sees the entered cell taken by that snake.
			int c = g.aaaData[from / g.wFinal][from % g.wFinal][0];
			s.touch(MotionEvent.ACTION_DOWN, cx(from), cy(from));
			s.touch(MotionEvent.ACTION_MOVE, cx(to), cy(to));
			s.touch(MotionEvent.ACTION_UP, cx(to), cy(to));
			assertTrue(s.waitFor(() -> g.aaaData[to / g.wFinal][to % g.wFinal][0] == c, 2000));
		}
		s.next();
	}

	/** Help held until its level rises, then let go: the player's moved board comes back, not the help layout. */
	@Test
	public void helpLevelRisingWhileHeldKeepsTheBoard() {
		g = s.play(57, 0, 0);
		int[] m = plan().get(0);
		s.touch(MotionEvent.ACTION_DOWN, cx(m[0]), cy(m[0]));
		s.touch(MotionEvent.ACTION_MOVE, cx(m[1]), cy(m[1]));
		s.touch(MotionEvent.ACTION_UP, cx(m[1]), cy(m[1]));
		assertTrue(s.waitFor(() -> g.aaaData[m[1] / g.wFinal][m[1] % g.wFinal][0] >= 0, 2000));
		String board = Arrays.deepToString(g.aaaData);
		// The board recorded after one slide is what must come back once help is let go.
		s.touch(MotionEvent.ACTION_DOWN, 42, 40);
		int level = g.btnHelp.m_nowHelp;
		assertTrue(s.waitFor(() -> g.btnHelp.m_nowHelp > level, 30000));
		// The finger shifts on the held button, so the game sees the new level.
		s.touch(MotionEvent.ACTION_MOVE, 44, 40);
		s.touch(MotionEvent.ACTION_UP, 44, 40);
		assertTrue(s.waitFor(() -> g.flagShowHelp == 0, 3000));
		assertEquals(board, Arrays.deepToString(g.aaaData));
	}
}
