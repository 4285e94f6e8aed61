package com.BraveTor;

import java.util.ArrayDeque;

import org.junit.Test;

public class Game071Test extends GameTest {
	/** Level 85 on screen (class 1, levelSelect 84) hung its loader: a node found no node left to link to. */
	@Test
	public void buildsLevel85AndWalksToTheExit() {
		CGameMain071 g = Issue13.play(s, 71, 0, 84);
		int[] from = new int[g.cFinal + 1];
		java.util.Arrays.fill(from, -1);
		ArrayDeque<Integer> q = new ArrayDeque<>();
		q.add(0);
		from[0] = 0;
		while (!q.isEmpty()) {
			int n = q.poll();
			for (int i = 1; n < g.cFinal && i <= g.aaData0[n][0]; i++)
				if (from[g.aaData0[n][i]] < 0) {
					from[g.aaData0[n][i]] = n;
					q.add(g.aaData0[n][i]);
				}
		}
		ArrayDeque<Integer> path = new ArrayDeque<>();
		for (int n = g.cFinal; n != 0; n = from[n]) path.push(n);
		for (int next : path) {
			int i = 1;
			while (g.aaData0[g.cNow][i] != next) i++;
			CUiBase b = g.aBtnNum[i - 1];
			Issue13.tap(s, b.m_ptPos.x + 100, b.m_ptPos.y + 100, () -> g.m_flagMain == 100 && g.cNow == next || next == g.cFinal && g.cNow == next);
		}
		Issue13.winNext(s);
	}
}
