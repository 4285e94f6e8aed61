/*
 * Clears a number board in CGameMain077. While state stays 100, for up to 60 rounds, it counts the
 * numbers 1-9 and asks solve for the first merge of a plan that removes them all. It then clears
 * any selection with a tap at (434, 35) and taps the two cells.
 */
package com.BraveTor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.junit.Test;

public class Game077Test extends GameTest {
	@Test
	public void mergesEveryNumberAndWins() {
		CGameMain077 g = s.play(78, 0, 17);
		for (int n = 0; n < 60 && CGameMain.m_flagMain == 100; n++) {
			int[] c = new int[10];
			for (int y = 0; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++)
					if (g.aaData[y][x] > 0 && g.aaData[y][x] < 10) c[g.aaData[y][x]]++;
			int[] m = solve(c, new HashSet<>()).peek();
			if (g.anSelect[4] >= 0) s.tapUntil(434, 35, () -> g.anSelect[4] < 0);
			// Passing a's key as skip makes b a different cell when both hold the same value.
			int[] a = cell(g, m[0], -1), b = cell(g, m[1], a[0] + 10 * a[1]);
			s.tapUntil(a[2], a[3], () -> g.anSelect[4] == a[0] && g.anSelect[5] == a[1]);
			s.tapUntil(b[2], b[3], () -> g.aaData[b[1]][b[0]] < 0);
		}
		s.next();
	}

	/** {x, y, centre x, centre y} of a cell holding v, other than cell skip (x + 10y). */
	static int[] cell(CGameMain077 g, int v, int skip) {
		for (int y = 0; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++)
				if (g.aaData[y][x] == v && x + 10 * y != skip)
					return new int[] {x, y, g.aaPicBox[y][x].m_ptPos.x + 32, g.aaPicBox[y][x].m_ptPos.y + 32};
		throw new AssertionError("no cell " + v);
	}

	/** Merges {a, b} that leave no number 1-9, from counts c[1..9]. */
	static LinkedList<int[]> solve(int[] c, Set<String> dead) {
		if (Arrays.stream(c).sum() == 0) return new LinkedList<>();
		if (dead.contains(Arrays.toString(c))) return null;
		for (int a = 1; a < 10; a++)
			for (int b = a; b < 10 && c[a] > 0; b++) {
				// Equal numbers need two copies and vanish together. Different numbers must sum to
				// 10 or less: below 10 they become their sum (3 and 4 give 7), and at exactly 10
				// both vanish.
				if (c[b] < (a == b ? 2 : 1) || a != b && a + b > 10) continue;
				c[a]--; c[b]--;
				if (a != b && a + b < 10) c[a + b]++;
				LinkedList<int[]> r = solve(c, dead);
				if (a != b && a + b < 10) c[a + b]--;
				c[a]++; c[b]++;
				if (r != null) {
					r.push(new int[] {a, b});
					return r;
				}
			}
		// c has been restored by this point, so the key marks this set of counts as unsolvable.
		dead.add(Arrays.toString(c));
		return null;
	}
}
