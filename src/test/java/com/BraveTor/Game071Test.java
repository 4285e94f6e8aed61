/*
 * Walks a CGameMain071 level to its exit. Each of up to 20 rounds runs a breadth-first search from
 * cNow over aaData0's link lists, then taps the button for the first step of a shortest path to
 * cFinal.
 */
package com.BraveTor;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.Test;

public class Game071Test extends GameTest {
	/** Level 85 on screen (class 1, levelSelect 84) hung its loader: a node found no node left to link to. */
	@Test
	public void buildsLevel85AndWalksToTheExit() {
		CGameMain071 g = s.play(72, 0, 84);
		for (int n = 0; n < 20 && g.cNow != g.cFinal; n++) {
			int[] from = new int[g.cFinal + 1];
			Arrays.fill(from, -1);
			ArrayDeque<Integer> q = new ArrayDeque<>();
			q.add(g.cNow);
			from[g.cNow] = g.cNow;
			while (!q.isEmpty()) {
				int u = q.poll();
				// The exit cFinal gets a predecessor but is never expanded. aaData0[u][0] is u's
				// link count, and its links follow from index 1.
				for (int i = 1; u < g.cFinal && i <= g.aaData0[u][0]; i++)
					if (from[g.aaData0[u][i]] < 0) {
						from[g.aaData0[u][i]] = u;
						q.add(g.aaData0[u][i]);
					}
			}
			// Steps back from cFinal until the predecessor is cNow, then finds that node's 1-based
			// place in cNow's links; button i - 1 takes that link.
			int next = g.cFinal, i = 1;
			while (from[next] != g.cNow) next = from[next];
			while (g.aaData0[g.cNow][i] != next) i++;
			CUiBase b = g.aBtnNum[i - 1];
			int now = g.cNow;
			s.tapUntil(b.m_ptPos.x + 100, b.m_ptPos.y + 100, () -> g.cNow != now && (g.m_flagMain == 100 || g.cNow == g.cFinal));
		}
		s.next();
	}
}
