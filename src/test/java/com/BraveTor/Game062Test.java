package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game062Test extends GameTest {
	@Test
	public void draggingEachBoxToItsUntangledCellWins() {
		CGameMain062 g = s.play(63, 0, 0);
		// A drag whose last move the start drops lands short, so a box is tried again on the next pass.
		for (int pass = 0; pass < 3 && g.m_flagNext == 100; pass++)
			for (int b = 0; b < g.cntBox && g.m_flagNext == 100; b++) {
				int t = 0, c = 0;
				for (int i = 0; i < g.MX * g.MY; i++) {
					if (g.aaData0[i / g.MX][i % g.MX] == b) t = i;
					if (g.aaData[i / g.MX][i % g.MX] == b) c = i;
				}
				if (t == c) continue;
				int tx = t % g.MX, ty = t / g.MX, box = b;
				s.drag(68 * (c % g.MX) + 36, 68 * (c / g.MX) + 119, 68 * tx + 36, 68 * ty + 119);
				assertTrue(s.waitFor(() -> g.aaData[ty][tx] == box && g.anSelect[0] < 0, 3000));
			}
		s.next();
	}
}
