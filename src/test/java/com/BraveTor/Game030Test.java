/*
 * Solves the sliding-block level at index 31 and replays the solution as drags. The test reads
 * block origins, lengths and axes from aaData into the fields, then searches breadth first over
 * packed positions, where pos[2b] and pos[2b + 1] are block b's origin x and y. grid and slides
 * read these fields, so they must be set before either is called. The path found is then stroked
 * one block move at a time, each checked by nowSave.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class Game030Test extends GameTest {
	/**
	 * Board size, block count, and per-block length and axis (1 horizontal, 0 vertical).
	 */
	int w, h, n;
	int[] len, horiz;

	/** The blocks' cells on a board, each cell holding its block's number or -1. */
	int[][] grid(int[] pos) {
		// Rows by y, columns by x, every cell -1 until a block covers it.
		int[][] c = new int[h][w];
		for (int[] r : c)
			java.util.Arrays.fill(r, -1);
		for (int b = 0; b < n; b++)
			for (int k = 0; k < len[b]; k++)
				c[pos[2 * b + 1] + (horiz[b] == 1 ? 0 : k)][pos[2 * b] + (horiz[b] == 1 ? k : 0)] = b;
		return c;
	}

	/** Origins block b can slide to, one step at a time, each as {x, y}. */
	List<int[]> slides(int[] pos, int b) {
		int[][] c = grid(pos);
		List<int[]> r = new ArrayList<>();
		// Unit step along the block's own axis, so a block only slides lengthwise.
		int dx = horiz[b], dy = 1 - horiz[b];
		for (int d = -1; d <= 1; d += 2)
			for (int s = 1;; s++) {
				int x = pos[2 * b] + d * dx * s, y = pos[2 * b + 1] + d * dy * s;
				// The cell checked is the leading edge: the origin when moving back, the far end x
				// + dx * (len - 1) when moving forward.
				int ex = d < 0 ? x : x + dx * (len[b] - 1), ey = d < 0 ? y : y + dy * (len[b] - 1);
				// Each direction stops at the first cell that is off the board or taken, so only
				// origins reachable one step at a time are listed.
				if (x < 0 || y < 0 || ex >= w || ey >= h || c[ey][ex] >= 0)
					break;
				r.add(new int[] {x, y});
			}
		return r;
	}

	@Test
	public void slidingTheKeyBlockOutWinsAndNextGoesOn() {
		CGameMain030 g = s.play(31, 0, 0);
		w = g.wFinal;
		h = g.hFinal;
		List<Integer> blocks = new ArrayList<>();
		int key = -1;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (g.aaData[y][x] >= 0 && g.aaData[y][x] % 1000 < 10) {
					if (g.aaData[y][x] >= 1000)
						key = blocks.size();
					blocks.add(y * w + x);
				}
		n = blocks.size();
		len = new int[n];
		horiz = new int[n];
		int[] start = new int[2 * n];
		for (int b = 0; b < n; b++) {
			int x = blocks.get(b) % w, y = blocks.get(b) / w, z = g.aaData[y][x] % 10;
			start[2 * b] = x;
			start[2 * b + 1] = y;
			// z = value mod 10: 0 or 1 gives length 2 and anything else length 3; an even z is
			// horizontal, so z = 3 is a vertical block of length 3.
			len[b] = z < 2 ? 2 : 3;
			horiz[b] = z % 2 == 0 ? 1 : 0;
		}
		// The target origin is the aend cell moved up 1 row for a horizontal key block or 2 rows
		// for a vertical one.
		int tx = g.aend[0][0], ty = g.aend[0][1] - (horiz[key] == 1 ? 1 : 2);
		// Breadth first over block positions until the key block can slide to its exit origin.
		Map<String, int[]> from = new HashMap<>();
		ArrayDeque<int[]> q = new ArrayDeque<>();
		// States are keyed by Arrays.toString of the packed positions; from maps each state to the
		// one before it, and null marks the start.
		from.put(java.util.Arrays.toString(start), null);
		q.add(start);
		int[] end = null;
		while (end == null) {
			int[] p = q.poll();
			for (int[] o : slides(p, key))
				if (o[0] == tx && o[1] == ty || p[2 * key] == tx && p[2 * key + 1] == ty)
					end = p;
			for (int b = 0; b < n && end == null; b++)
				for (int[] o : slides(p, b)) {
					int[] d = p.clone();
					d[2 * b] = o[0];
					d[2 * b + 1] = o[1];
					if (!from.containsKey(java.util.Arrays.toString(d))) {
						from.put(java.util.Arrays.toString(d), p);
						q.add(d);
					}
				}
		}
		List<int[]> path = new ArrayList<>();
		// Follows predecessors back to the null start, inserting at the front so the path runs
		// from start to end.
		for (int[] p = end; p != null; p = from.get(java.util.Arrays.toString(p)))
			path.add(0, p);
		for (int i = 1; i < path.size(); i++) {
			int[] a = path.get(i - 1), b = path.get(i);
			int k = 0;
			// Consecutive states differ in exactly one block, because every search step moves one
			// block, so k is that block.
			while (a[2 * k] == b[2 * k] && a[2 * k + 1] == b[2 * k + 1])
				k++;
			int saved = g.nowSave;
			// Up to three strokes from the old origin's centre to the new one, stopping once
			// nowSave moves.
			for (int t = 0; t < 3 && g.nowSave == saved; t++)
				Strokes.stroke(s, centre(g, a[2 * k], a[2 * k + 1]), centre(g, b[2 * k], b[2 * k + 1]));
			assertEquals(saved + 1, g.nowSave);
		}
		s.next();
	}

	static Point centre(CGameMain030 g, int x, int y) {
		Point p = g.m_aaPicMain[y][x].m_ptPos;
		// Centre offset for these 80-pixel-wide cells: a picture at (0, 80) gives (40, 125).
		return new Point(p.x + 40, p.y + 45);
	}
}
