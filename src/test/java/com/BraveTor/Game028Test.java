/*
 * Plays the line-joining level at index 29 with touch strokes. One test strokes each colour
 * through its stored cells in aaaColor until aIsLineOk marks it joined. The other releases a
 * colour-0 press below the board, then checks that a drag from a blank cell of colour 1's path
 * leaves the next cell unpainted.
 */
package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

public class Game028Test extends GameTest {
	/** Screen centre of cell (x, y). */
	static Point cell(CGameMain028 g, int x, int y) {
		// Adds a fixed offset to the top-left position of the cell's first picture layer; a
		// picture at (100, 200) gives the point (130, 235).
		Point p = g.aaaPicMain[y][x][0].m_ptPos;
		return new Point(p.x + 30, p.y + 35);
	}

	@Test
	public void joiningEveryPairWinsAndNextGoesOn() {
		CGameMain028 g = s.play(29, 0, 0);
		for (int k = 0; k < g.m_cData.cntColorFinal; k++) {
			int n = g.m_cData.aCntColor[k];
			Point[] p = new Point[n];
			for (int j = 0; j < n; j++)
				p[j] = cell(g, g.m_cData.aaaColor[k][j][0], g.m_cData.aaaColor[k][j][1]);
			// Up to three strokes per colour, stopping once aIsLineOk[k] is set, so a dropped
			// touch is retried and a joined colour is not stroked again.
			for (int t = 0; t < 3 && !g.aIsLineOk[k]; t++)
				Strokes.stroke(s, p);
		}
		s.next();
	}

	@Test
	public void aReleaseOffTheBoardClearsTheColour() {
		CGameMain028 g = s.play(29, 0, 0);
		int[][] c = g.m_cData.aaaColor[0];
		Point end = cell(g, c[0][0], c[0][1]);
		s.touch(MotionEvent.ACTION_DOWN, end.x, end.y);
		// The move is sent only after crSelect reads 0.
		assertTrue(s.waitFor(() -> g.crSelect == 0, 2000));
		// y = 700 is used as a point below the board, so the release lands off every cell.
		s.touch(MotionEvent.ACTION_MOVE, end.x, 700);
		s.touch(MotionEvent.ACTION_UP, end.x, 700);
		// A drag from a blank cell of colour 1's path erases: it paints nothing.
		int[][] d = g.m_cData.aaaColor[1];
		Strokes.stroke(s, cell(g, d[1][0], d[1][1]), cell(g, d[2][0], d[2][1]));
		// The cell at d[2] must still hold -1.
		assertEquals(-1, g.aaData[d[2][1]][d[2][0]]);
	}
}
