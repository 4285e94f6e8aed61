package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** Game 26, sliding blocks to an exit: drags found by a search with the game's own block rules. */
public class Game026Test extends GameTest {
	CGameMain026 g;

	/** Points the game's board at a copy of a, for its own DisData, SetData and IsCanMove. */
	int[][] work(int[][] a) {
		int[][] c = new int[a.length][];
		for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
		return g.aaData = c;
	}

	boolean won(int[][] a) {
		work(a);
		int mx = 0, my = 0;
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++)
				if (a[y][x] >= 1000 && a[y][x] % 1000 < 10) { mx = x; my = y; }
		g.DisData(mx, my);
		return g.IsCanMove(mx, my, g.aend[0][0], g.aend[0][1] - (g.zmain % 2 == 1 ? 2 : 1), g.zmain);
	}

	/** Every drag of a block to another anchor it can slide to: {x, y, x2, y2}. */
	List<int[]> moves(int[][] a) {
		List<int[]> l = new ArrayList<>();
		for (int y = 0; y < g.MY; y++)
			for (int x = 0; x < g.MX; x++) {
				if (a[y][x] < 0 || a[y][x] % 1000 >= 10) continue;
				work(a);
				g.DisData(x, y);
				g.IsCanMove(x, y, x, y, a[y][x]);
				for (int j = 0; j < g.MY; j++)
					for (int i = 0; i < g.MX; i++)
						if (g.aaCheckMove[j][i] == 1 && (i != x || j != y)) l.add(new int[] {x, y, i, j});
			}
		return l;
	}

	int[][] apply(int[][] a, int[] m) {
		int[][] c = work(a);
		g.DisData(m[0], m[1]);
		g.SetData(m[2], m[3], a[m[1]][m[0]]);
		return c;
	}

	/** Drags the block at (x, y) to anchor (x2, y2) and waits until the game saved the move. */
	void drag(int[] m) {
		int n = g.nowSave;
		for (int t = 0; t < 3 && g.nowSave == n; t++) {
			s.dragGame(g.m_aaPicMain[m[1]][m[0]].m_ptPos.x + 40, g.m_aaPicMain[m[1]][m[0]].m_ptPos.y + 40,
					g.m_aaPicMain[m[3]][m[2]].m_ptPos.x + 40, g.m_aaPicMain[m[3]][m[2]].m_ptPos.y + 40);
			s.waitFor(() -> g.nowSave != n, 1000);
		}
		assertTrue("moved", g.nowSave == n + 1);
	}

	void start(int mode) {
		g = s.play(27, mode, 0);
	}

	@Test
	public void slidingTheMainBlockOutWinsAndNextGoesOn() {
		start(0);
		int[][] board = g.aaData;
		HashMap<String, Object[]> from = new HashMap<>();
		LinkedList<int[][]> q = new LinkedList<>();
		q.add(board);
		from.put(Arrays.deepToString(board), null);
		int[][] end = null;
		while (end == null && !q.isEmpty()) {
			int[][] a = q.poll();
			for (int[] m : moves(a)) {
				int[][] b = apply(a, m);
				String k = Arrays.deepToString(b);
				if (from.containsKey(k)) continue;
				from.put(k, new Object[] {a, m});
				if (won(b)) { end = b; break; }
				q.add(b);
			}
		}
		g.aaData = board;
		LinkedList<int[]> plan = new LinkedList<>();
		for (Object[] f; (f = from.get(Arrays.deepToString(end))) != null; end = (int[][]) f[0])
			plan.addFirst((int[]) f[1]);
		for (int[] m : plan) drag(m);
		s.next();
	}

	@Test
	public void theOldestUndoAfter101MovesLoadsAnOldBoardNotTheNewest() {
		start(0);
		int[][] board = g.aaData, first = work(board);
		int[] m = null;
		for (int[] c : moves(board))
			if (!won(apply(board, c))) m = c;
		g.aaData = board;
		int[] back = {m[2], m[3], m[0], m[1]};
		for (int i = 0; i < 101; i++) {
			drag(i % 2 == 0 ? m : back);
			if (i == 99) assertNotEquals("undo greyed at the 100th move", 2, g.btnPre.m_flag);
		}
		undoTo(51);
		drag(back);
		undoTo(g.minSave);
		// The oldest board held is move 2's, the start again: not the newest, move 101's, and not
		// the undone moves 100 and 101 still in slots 0 and 1.
		assertEquals(2, g.nowSave);
		assertArrayEquals(first, g.aaData);
	}

	void undoTo(int floor) {
		for (int t = 0; t < 110 && g.nowSave > floor; t++) {
			int n = g.nowSave;
			s.tapUntil(42, 35, () -> g.nowSave != n);
		}
	}
}
