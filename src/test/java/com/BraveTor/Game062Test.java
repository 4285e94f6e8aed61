package com.BraveTor;

import org.junit.Test;

public class Game062Test extends GameTest {
	@Test
	public void draggingEachBoxToItsUntangledCellWins() {
		s.play(63, 0, 0);
		CGameMain062 g = (CGameMain062) CGameMain.m_gmb;
		for (int b = 0; b < g.cntBox && g.m_flagNext == 100; b++)
			for (int y = 0; y < g.MY; y++)
				for (int x = 0; x < g.MX; x++)
					if (g.aaData0[y][x] == b)
						for (int y0 = 0; y0 < g.MY; y0++)
							for (int x0 = 0; x0 < g.MX; x0++)
								if (g.aaData[y0][x0] == b && (x0 != x || y0 != y))
									s.drag(68 * x0 + 36, 68 * y0 + 119, 68 * x + 36, 68 * y + 119);
		Win.next(s);
	}
}
