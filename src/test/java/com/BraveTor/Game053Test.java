/*
 * Plays level 54 by dragging chains. replay rebuilds the layout from a seeded CGameRand and checks
 * it cell by cell against aaData, recording each seed's walk. plan turns the walks into drags,
 * each done as down, moves and up, waiting for a save.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.*;
import org.junit.Test;

public class Game053Test extends GameTest {
	static final int MX = 6, MY = 8;
	CGameMain053 g;
	/**
	 * Holds -1 on free cells, a negative size on each seed, 1 on each walked cell, and on each
	 * walk's end the count it left over.
	 */
	int[][] a = new int[MY][MX];
	/** Per chain: the seed cell, then the cells its walk made plain, the last being its end. */
	List<List<Integer>> chains = new ArrayList<>();

	/** Replays the level's build (mode 0) into a and chains. */
	void replay(int lv) {
		CGameRand r = new CGameRand();
		r.SetRandSeed(lv);
		// cntBox 4 gives two seeds sharing a total of 20 + lv / 2. The three Rand(128) draws only
		// keep later draws in step.
		int cntBox = 4, c = 20 + lv / 2;
		for (int i = 0; i < 3; i++) r.Rand(128);
		int[] dir = {0, 1, 2, 3}, dx = {0, -1, 0, 1}, dy = {-1, 0, 1, 0};
		int[][] box = new int[20][3];
		while (true) {
			for (int[] row : a) Arrays.fill(row, -1);
			chains.clear();
			// Every seed but the last takes m / 2 + Rand(m) and the last takes the rest. A rest
			// over 2m, or a total under 4, starts the build over.
			int n = c + cntBox / 2, m = n / (cntBox / 2), i;
			for (i = 0; i < cntBox / 2; i++) {
				if (n < 4) break;
				int x = r.Rand(MX), y = r.Rand(MY);
				if (a[y][x] != -1) { i--; continue; }
				if (i < cntBox / 2 - 1) a[y][x] = -(m / 2 + r.Rand(m));
				else if (n <= m * 2) a[y][x] = -n;
				else break;
				box[i] = new int[] {x, y, a[y][x]};
				n += a[y][x];
			}
			if (i < cntBox / 2) continue;
			for (i = 0; i < cntBox / 2; i++) {
				int x = box[i][0], y = box[i][1], j, k = 0;
				List<Integer> ch = new ArrayList<>(List.of(y * MX + x));
				n = -box[i][2];
				m = n / 2 + r.Rand(n / 2);
				// Each step moves to the first free neighbour in shuffled order. A walk boxed in
				// early, or one of zero steps, restarts the build.
				for (j = 0; j < m; j++) {
					CGV.RandArray(dir, 4, r);
					for (k = 0; k < 4; k++) {
						int nx = x + dx[dir[k]], ny = y + dy[dir[k]];
						if (nx >= 0 && ny >= 0 && nx < MX && ny < MY && a[ny][nx] == -1) {
							n--; x = nx; y = ny; a[y][x] = 1; ch.add(y * MX + x);
							break;
						}
					}
					if (k >= 4) { if (a[y][x] == 1) a[y][x] = n; break; }
				}
				if (j < m || a[y][x] != 1) break;
				a[y][x] = n;
				chains.add(ch);
			}
			if (i < cntBox / 2) continue;
			// All walked cells and ends must form one connected group, found by a breadth-first
			// fill; otherwise the build repeats.
			Set<Integer> pos = new HashSet<>(), seen = new HashSet<>();
			for (int y = 0; y < MY; y++) for (int x = 0; x < MX; x++) if (a[y][x] > 0) pos.add(y * MX + x);
			ArrayDeque<Integer> q = new ArrayDeque<>(List.of(pos.iterator().next()));
			while (!q.isEmpty()) {
				int p = q.poll();
				if (!pos.contains(p) || !seen.add(p)) continue;
				for (int d = 0; d < 4; d++) {
					int nx = p % MX + dx[d], ny = p / MX + dy[d];
					if (nx >= 0 && ny >= 0 && nx < MX && ny < MY) q.add(ny * MX + nx);
				}
			}
			if (seen.size() == pos.size()) return;
		}
	}

	/** A path of len cells through cells holding -1, starting next to cell p. */
	List<Integer> walk(int[][] b, int p, int len, List<Integer> path) {
		// Depth-first with backtracking, trying up, left, down, right and never revisiting a path
		// cell. A len of 0 returns the empty path.
		if (path.size() == len) return path;
		int[] dx = {0, -1, 0, 1}, dy = {-1, 0, 1, 0};
		for (int d = 0; d < 4; d++) {
			int nx = p % MX + dx[d], ny = p / MX + dy[d];
			if (nx < 0 || ny < 0 || nx >= MX || ny >= MY || b[ny][nx] != -1 || path.contains(ny * MX + nx)) continue;
			path.add(ny * MX + nx);
			if (walk(b, ny * MX + nx, len, path) != null) return path;
			path.remove(path.size() - 1);
		}
		return null;
	}

	/** Drags, each a list of cells from the pressed one, that clear the board with chains in order. */
	List<List<Integer>> plan(List<List<Integer>> order) {
		int[][] b = new int[MY][];
		for (int y = 0; y < MY; y++) b[y] = a[y].clone();
		List<List<Integer>> drags = new ArrayList<>();
		for (List<Integer> ch : order) {
			// The end's count rest is covered by rest - 1 free cells walked from the end. With
			// rest 3 the drags are [end, e1, e2] and then [seed, ..., end, e1, e2]; rest 1 gives
			// only the seed drag.
			int end = ch.get(ch.size() - 1), rest = b[end / MX][end % MX];
			List<Integer> exp = walk(b, end, rest - 1, new ArrayList<>());
			if (exp == null) return null;
			List<Integer> seed = new ArrayList<>(ch);
			seed.addAll(exp);
			if (rest > 1) {
				List<Integer> d = new ArrayList<>(List.of(end));
				d.addAll(exp);
				drags.add(d);
			}
			drags.add(seed);
			// Cleared cells become free, so a later chain may walk through them.
			for (int p : seed) b[p / MX][p % MX] = -1;
		}
		return drags;
	}

	int cx(int p) { return g.aaPicBox[p / MX][p % MX].m_ptPos.x + 40; }
	int cy(int p) { return g.aaPicBox[p / MX][p % MX].m_ptPos.y + 45; }

	@Test
	public void winsByDraggingChainsAndGoesOn() {
		g = s.play(54, 0, 0);
		replay(0);
		for (int y = 0; y < MY; y++) assertEquals(Arrays.toString(a[y]), Arrays.toString(g.aaData[y]));
		List<List<Integer>> drags = plan(chains);
		if (drags == null) drags = plan(List.of(chains.get(1), chains.get(0)));
		for (List<Integer> d : drags) {
			int n = g.nowSave;
			s.touch(MotionEvent.ACTION_DOWN, cx(d.get(0)), cy(d.get(0)));
			for (int p : d.subList(1, d.size())) s.touch(MotionEvent.ACTION_MOVE, cx(p), cy(p));
			int last = d.get(d.size() - 1);
			s.touch(MotionEvent.ACTION_UP, cx(last), cy(last));
			assertTrue(s.waitFor(() -> g.nowSave == n + 1, 2000));
		}
		s.next();
	}
}
