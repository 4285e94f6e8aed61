/*
 * Plays level 50, where tokens slide into the one empty node along links in aaWay. A breadth-first
 * search over layouts finds the shortest tap list that reaches aData[i] == i. One test taps the
 * whole list and goes on; the other taps one move, holds help, and then checks the board shows
 * that move.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.*;
import org.junit.Test;

public class Game049Test extends GameTest {
	CGameMain049 g;

	void tapNode(int i) {
		s.tapGame(g.aaPicBox[i][0].m_ptPos.x + 50, g.aaPicBox[i][0].m_ptPos.y + 50);
	}

	/** Nodes to tap, shortest first, from the present layout to aData[i] == i. */
	List<Integer> plan() {
		int n = g.cntBox;
		int[] start = Arrays.copyOf(g.aData, n);
		Map<String, List<Integer>> seen = new HashMap<>();
		ArrayDeque<int[]> q = new ArrayDeque<>();
		// Each layout is keyed by its toString and stored only when first reached. Because the
		// search is breadth-first, its tap list is a shortest one.
		seen.put(Arrays.toString(start), new ArrayList<>());
		q.add(start);
		while (!q.isEmpty()) {
			int[] a = q.poll();
			List<Integer> p = seen.get(Arrays.toString(a));
			int e = 0;
			while (a[e] != 0) e++;
			boolean done = true;
			for (int i = 0; i < n; i++) done &= a[i] == i;
			if (done) return p;
			for (int i = 0; i < n; i++) {
				// A token at node i may move only when aaWay links i to the empty node e. The move
				// copies i's token into e and empties i.
				if (g.aaWay[i][e] != 1) continue;
				int[] b = a.clone();
				b[e] = b[i];
				b[i] = 0;
				String k = Arrays.toString(b);
				if (seen.containsKey(k)) continue;
				List<Integer> p2 = new ArrayList<>(p);
				p2.add(i);
				seen.put(k, p2);
				q.add(b);
			}
		}
		throw new AssertionError("no solution");
	}

	@Test
	public void winsByMovingTokensAndGoesOn() {
		g = s.play(50, 0, 0);
		for (int i : plan()) {
			tapNode(i);
			assertTrue(s.waitFor(() -> g.m_flagMain == 100 || g.m_flagMain == 10000, 3000));
		}
		s.next();
	}

	@Test
	public void helpHeldWhileATokenMovesDoesNotWin() {
		g = s.play(50, 0, 0);
		int i = plan().get(0);
		// after is the layout the first tap should leave, worked out the same way plan moves a
		// token.
		int[] after = Arrays.copyOf(g.aData, g.cntBox);
		int e = 0;
		while (after[e] != 0) e++;
		after[e] = after[i];
		after[i] = 0;
		tapNode(i);
		s.touch(MotionEvent.ACTION_DOWN, 40, 40);
		s.waitMs(1500);
		assertTrue(CGameMain.m_flagNext < 9999 && g.m_flagMain != 10000);
		s.touch(MotionEvent.ACTION_UP, 40, 40);
		assertTrue(s.waitFor(() -> g.m_flagMain == 100, 3000));
		s.waitMs(200);
		assertEquals(100, CGameMain.m_flagMain);
		assertEquals(Arrays.toString(after), Arrays.toString(Arrays.copyOf(g.aData, g.cntBox)));
	}
}
