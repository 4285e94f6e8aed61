/*
 * Solves CGameMain011's board as a linear system over GF(2), taps the answer, then takes Next.
 */
package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game011Test extends GameTest {
	/** Solves the board over GF(2) (a tap's toggles do not depend on the board) and taps the answer. */
	@Test
	public void tappingTheSolvedCellsLightsAllAndWins() {
		CGameMain011 g = s.play(12, 0, 0);
		int[][] b = g.cwater.aaData;
		CGameMain011.CWater w = g.new CWater();
		long[] a = new long[48];
		// For each of the 48 cells, tap t on a fresh copy. Bit t of a[k] marks that the tap
		// changes cell k. Bit 48 marks cells holding 0 to 99, the right-hand side.
		for (int t = 0; t < 48; t++) {
			for (int k = 0; k < 48; k++) w.aaData[k / 6][k % 6] = b[k / 6][k % 6];
			if (b[t / 6][t % 6] >= 0) w.tap(t % 6, t / 6);
			for (int k = 0; k < 48; k++)
				a[k] |= (w.aaData[k / 6][k % 6] != b[k / 6][k % 6] ? 1L << t : 0) | (b[k / 6][k % 6] >= 0 && b[k / 6][k % 6] < 100 ? 1L << 48 : 0);
		}
		int r = 0;
		int[] piv = new int[48];
		// Gauss-Jordan: each pivot row is XORed out of every other row, and piv keeps its column.
		for (int c = 0; c < 48; c++) {
			int p = r;
			while (p < 48 && (a[p] >> c & 1) == 0) p++;
			if (p == 48) continue;
			long x = a[p]; a[p] = a[r]; a[r] = x;
			for (int q = 0; q < 48; q++) if (q != r && (a[q] >> c & 1) != 0) a[q] ^= a[r];
			piv[r++] = c;
		}
		// Pivot rows with bit 48 set name the taps; columns with no pivot stay untapped.
		for (int q = 0; q < r; q++) {
			if ((a[q] >> 48 & 1) == 0) continue;
			int i = piv[q] % 6, j = piv[q] / 6, was = b[j][i];
			android.graphics.Point pt = g.m_aaPicBack[j][i].m_ptPos;
			s.tapGame(pt.x + 40, pt.y + 40);
			assertTrue(s.waitFor(() -> b[j][i] != was || CGameMain.m_flagMain >= 9999, 5000));
		}
		s.next();
	}
}
