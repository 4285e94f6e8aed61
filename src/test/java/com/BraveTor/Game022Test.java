package com.BraveTor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** Game 22, sliding pipe puzzle: taps found by a search from both ends to the stored solved board. */
public class Game022Test extends GameTest {
	CGameMain022 g;

	/** Rows 1-6, four direction fields a cell, then the space's column and row. */
	static String key(int[][][][] d, int xs, int ys) {
		StringBuilder b = new StringBuilder();
		for (int r = 1; r < 7; r++)
			for (int c = 0; c < 6; c++)
				for (int k = 0; k < 2; k++)
					b.append((char) (d[r][c][k][0] + 2)).append((char) (d[r][c][k][1] + 2));
		return b.append((char) xs).append((char) ys).toString();
	}

	/** The board after tapping (c, r): the tiles between slide into the space. */
	static String tap(String s, int c, int r) {
		char[] a = s.toCharArray();
		int xs = a[144], ys = a[145];
		int dx = Integer.signum(c - xs), dy = Integer.signum(r - ys);
		while (xs != c || ys != r) {
			System.arraycopy(a, ((ys + dy - 1) * 6 + xs + dx) * 4, a, ((ys - 1) * 6 + xs) * 4, 4);
			xs += dx;
			ys += dy;
		}
		for (int i = 0; i < 4; i++) a[((ys - 1) * 6 + xs) * 4 + i] = 1;
		a[144] = (char) xs;
		a[145] = (char) ys;
		return new String(a);
	}

	static List<int[]> taps(String s) {
		List<int[]> l = new ArrayList<>();
		for (int r = 1; r < 7; r++)
			for (int c = 0; c < 6; c++)
				if ((c == s.charAt(144)) != (r == s.charAt(145))) l.add(new int[] {c, r});
		return l;
	}

	/** Expands one level of a search; returns a state the other side has seen, or null. */
	static String grow(LinkedList<String> q, HashMap<String, String> mine, HashMap<String, String> other) {
		for (int n = q.size(); n > 0; n--) {
			String a = q.poll();
			for (int[] t : taps(a)) {
				String b = tap(a, t[0], t[1]);
				if (mine.containsKey(b)) continue;
				mine.put(b, a);
				if (other.containsKey(b)) return b;
				q.add(b);
			}
		}
		return null;
	}

	@Test
	public void slidingToTheSolvedBoardWinsAndNextGoesOn() {
		g = s.play(23, 0, 0);
		String from = key(g.m_aaaaData, g.xSpace, g.ySpace), to = key(g.m_aaaaDataHelp, g.xSpaceHelp, g.ySpaceHelp);
		HashMap<String, String> f = new HashMap<>(), b = new HashMap<>();
		f.put(from, null);
		b.put(to, null);
		LinkedList<String> qf = new LinkedList<>(List.of(from)), qb = new LinkedList<>(List.of(to));
		String meet = from.equals(to) ? from : null;
		while (meet == null) {
			meet = grow(qf, f, b);
			if (meet == null) meet = grow(qb, b, f);
		}
		// A tap goes to the next state's space: forward states back to the start, then on to the target.
		LinkedList<String> way = new LinkedList<>();
		for (String k = meet; k != null; k = f.get(k)) way.addFirst(k);
		for (String k = b.get(meet); k != null; k = b.get(k)) way.add(k);
		for (String k : way.subList(1, way.size())) {
			int c = k.charAt(144), r = k.charAt(145);
			if (g.m_flagMain != 100) break;
			s.tapUntil(g.m_aaPicBack[r][c].m_ptPos.x + 40, g.m_aaPicBack[r][c].m_ptPos.y + 40,
					() -> g.xSpace == c && g.ySpace == r);
			assertTrue(s.waitFor(() -> g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 5000));
		}
		s.next();
	}
}
