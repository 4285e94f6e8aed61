/*
 * Wires box chains in CGameMain076. box taps the first untaken grid box, from row 1 on, whose
 * first cFinal inputs and outputs match two _aa rows (or, when !fits, do not match). Winning
 * chains _aa[0] to [1] to [2]; the other test takes a wrong second box, then leaves through the
 * fail screen.
 */
package com.BraveTor;

import java.util.Arrays;

import org.junit.Test;

public class Game076Test extends GameTest {
	@Test
	public void wiresTheChainAndWins() {
		CGameMain076 g = s.play(77, 0, 15);
		box(g, g._aa[0], g._aa[1], true);
		box(g, g._aa[1], g._aa[2], true);
		s.next();
	}

	@Test
	public void wiresAWrongBoxThenRetries() {
		CGameMain076 g = s.play(77, 0, 16);
		box(g, g._aa[0], g._aa[1], true);
		box(g, g._aa[1], g._aa[2], false);
		s.leaveFail(20000, 434, 35);
	}

	/** Taps the first free grid box that joins in to out (or, if !fits, one that does not). */
	void box(CGameMain076 g, int[] in, int[] out, boolean fits) {
		int n = g.cFinal;
		for (int y = 1; y < g.hFinal; y++)
			for (int x = 0; x < g.wFinal; x++) {
				int[][] d = g.aaBox[y][x].aaData;
				boolean joins = Arrays.equals(d[0], 0, n, in, 0, n) && Arrays.equals(d[1], 0, n, out, 0, n);
				// A nonzero mask alpha marks a box already taken; the tap repeats until that alpha
				// turns nonzero.
				if (joins != fits || g.aaPicMask[y][x].m_alpha != 0) continue;
				CUiBase b = g.aaBox[y][x];
				CUiPic mask = g.aaPicMask[y][x];
				s.tapUntil(b.m_ptPos.x + 38, b.m_ptPos.y + 38, () -> mask.m_alpha != 0);
				return;
			}
		throw new AssertionError("no such box");
	}
}
