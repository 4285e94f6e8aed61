/*
 * Plays CGameMain008 through the harness s. One test taps each tile in rows 1 to 10 until its
 * first layer matches the solution data, then takes Next. The other checks that every cell with a
 * layer-1 entry has a picture.
 */
package com.BraveTor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game008Test extends GameTest {
	@Test
	public void turningEachTileBackToItsPathWins() {
		CGameMain008 g = s.play(9, 0, 0);
		for (int j = 1; j < 11; j++)
			for (int i = 0; i < 8; i++) {
				int[] a = g.m_cData.m_aaaaData[j][i][0], b = g.m_aaaaData[j][i][0];
				// Ends 2 apart make a straight tile, so it also counts as placed when turned end
				// for end.
				while (g.m_flagNext != 10000 && a[0] >= 0 && b[0] != a[0] && (Math.abs(a[0] - a[1]) != 2 || b[0] != a[1])) {
					int was = b[0];
					s.tapGame(60 * i + 30, 60 * j + 40);
					assertTrue(s.waitFor(() -> b[0] != was && g.m_flagMain == g.m_flagNext && g.m_flagMain != 200, 3000));
				}
			}
		s.next();
	}

	/** An added crossing on a corner has two different ends, so it has a picture. */
	@Test
	public void anAddedCrossingHasAPicture() {
		CGameMain008 g = s.play(9, 0, 0);
		for (int j = 1; j < 11; j++)
			for (int i = 0; i < 8; i++)
				if (g.m_aaaaData[j][i][1][0] >= 0)
					assertNotNull(j + "," + i, g.m_aaaaPicPlum[j][i][1][0].m_bmpArea);
	}
}
