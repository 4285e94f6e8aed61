package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 25, Mahjong solitaire: tap free pairs until the board is clear. */
public class Game025Test extends GameTest {
	CGameMain025 g;

	void tapTile(int k, int j, int i) {
		s.tapGame(g.m_aaaPicMain[k][j][i].m_ptPos.x + 30, g.m_aaaPicMain[k][j][i].m_ptPos.y + 30);
	}

	boolean free(int p) {
		return g.IsDataOk(p / g.MXY, p % g.MXY / g.MX, p % g.MXY % g.MX);
	}

	int sym(int p) {
		return g.aaaData[p / g.MXY][p % g.MXY / g.MX][p % g.MXY % g.MX];
	}

	@Test
	public void clearingFreePairsWinsAndNextGoesOn() {
		g = s.play(26, 0, 0);
		while (CGameMain.m_flagMain == 100) {
			assertTrue(s.waitFor(() -> g.m_flagMain == 100 && g.m_flagNext == 100 || CGameMain.m_flagMain != 100, 10000));
			if (CGameMain.m_flagMain != 100) break;
			int a = -1, b = -1;
			for (int p = 0; p < g.MXY * 4 && a < 0; p++)
				for (int q = p + 1; q < g.MXY * 4 && a < 0; q++)
					if (free(p) && free(q) && sym(p) == sym(q)) {
						a = p;
						b = q;
					}
			assertTrue("a free pair", a >= 0);
			tapTile(a / g.MXY, a % g.MXY / g.MX, a % g.MXY % g.MX);
			tapTile(b / g.MXY, b % g.MXY / g.MX, b % g.MXY % g.MX);
		}
		s.next();
	}

	@Test
	public void aLastPairStackedEndsOnTheFailScreenAndRetryPlaysAgain() {
		g = s.play(26, 0, 0);
		// Four tiles left: a free pair on the top row and a pair stacked at (3,4).
		for (int k = 0; k < 4; k++)
			for (int j = 0; j < g.MY; j++)
				for (int i = 0; i < g.MX; i++)
					g.aaaData[k][j][i] = -1;
		g.aaaData[0][0][0] = g.aaaData[0][0][7] = 1;
		g.aaaData[0][4][3] = g.aaaData[1][4][3] = 2;
		g.cntLessData = 2;
		s.tapUntil(30, 120, () -> g.anSelect[0] == 0);
		s.tapUntil(450, 120, () -> g.cntLessData == 1);
		// A reshuffle that never ended would freeze the game here.
		s.leaveFail(20000, 434, 35);
		assertTrue(g.cntLessData == 80 && g.aaaData[3][4][3] >= 0);
	}
}
