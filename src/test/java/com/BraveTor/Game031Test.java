package com.BraveTor;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.Arrays;

import org.junit.Test;

public class Game031Test extends GameTest {
	/** A tile's two segments, each as its sides in order, the segments in order. */
	static String tile(int[][] t) {
		int[][] p = new int[2][];
		for (int k = 0; k < 2; k++)
			p[k] = t[k][0] < 0 ? new int[] {-1, -1}
					: new int[] {Math.min(t[k][0], t[k][1]), Math.max(t[k][0], t[k][1])};
		Arrays.sort(p, (a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
		return Arrays.deepToString(p);
	}

	static Point centre(CGameMain031 g, int i, int j) {
		Point p = g.m_aaPicBack[j][i].m_ptPos;
		return new Point(p.x + 30, p.y + 35);
	}

	@Test
	public void routingEveryLineWinsAndNextGoesOn() {
		CGameMain031 g = s.play(32, 0, 0);
		int w = g.MX;
		// Other tiles of the same shapes may route the lines before all are in place: stop at the win.
		for (int p = w; p < (g.MY - 1) * w && g.m_flagNext == 100; p++) {
			String want = tile(g.m_cData.m_aaaaData[p / w][p % w]);
			if (tile(g.m_aaaaData[p / w][p % w]).equals(want))
				continue;
			int q = p + 1;
			while (!tile(g.m_aaaaData[q / w][q % w]).equals(want) || tile(g.m_cData.m_aaaaData[q / w][q % w]).equals(want))
				q++;
			int saved = g.nowSave;
			for (int t = 0; t < 3 && g.nowSave == saved; t++)
				Strokes.stroke(s, centre(g, q % w, q / w), centre(g, p % w, p / w));
			assertEquals(saved + 1, g.nowSave);
		}
		s.next();
	}
}
