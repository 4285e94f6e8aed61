package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

/** Game 36 (tile 37): drop tray bombs on empty cells so the chained blasts clear every block. */
public class Game036Test extends GameTest {
	CGameMain036 g;

	void join() {
		g = s.play(37, 0, 0);
	}

	void touchCell(int action, int x, int y) {
		Point p = g.m_aaPicBoom[y][x].m_ptPos;
		s.touch(action, p.x + 30, p.y + 30 + 5);
	}

	/** Drags a tray piece of value v onto the empty cell (x, y). */
	void drop(int v, int x, int y) {
		int t = 0;
		while (g.aaData[g.MY - 1][t] != v) t++;
		touchCell(MotionEvent.ACTION_DOWN, t, g.MY - 1);
		touchCell(MotionEvent.ACTION_MOVE, x, y);
		touchCell(MotionEvent.ACTION_UP, x, y);
	}

	void bomb(int i) {
		int[] b = g.m_cData.aaBoom[i];
		drop(b[0], b[1], b[2]);
	}

	int[][] board() {
		int[][] b = new int[g.MY][];
		for (int j = 0; j < g.MY; j++) b[j] = g.aaData[j].clone();
		return b;
	}

	@Test
	public void theStoredBombsClearTheBoardAndNextGoesOn() {
		join();
		for (int i = 0; i < g.m_cData.cFinal; i++) {
			bomb(i);
			s.settle();
		}
		s.next();
	}

	@Test
	public void bombsAwayFromTheAnswerFailAndUndoReturnsToPlay() {
		join();
		// Each piece goes on the last empty cell of the board that no stored bomb uses.
		for (int i = 0; i < g.m_cData.cFinal && CGameMain.m_flagMain < 9999; i++) {
			int x = -1, y = -1;
			for (int j = 0; j < g.m_cData.hFinal; j++)
				for (int k = 0; k < g.m_cData.wFinal; k++) {
					boolean used = false;
					for (int n = 0; n < g.m_cData.cFinal; n++)
						used |= g.m_cData.aaBoom[n][1] == k && g.m_cData.aaBoom[n][2] == j;
					if (g.aaData[j][k] == -1 && !used) { x = k; y = j; }
				}
			int t = 0;
			while (g.aaData[g.MY - 1][t] <= 0) t++;
			drop(g.aaData[g.MY - 1][t], x, y);
			s.settle();
		}
		s.leaveFail(20000, 434, 35);
		assertEquals(g.m_cData.cFinal - 1, g.nowSave);
	}

	@Test
	public void undoDuringABlastTakesBackOnlyThatMove() {
		join();
		bomb(0);
		s.settle();
		int[][] afterFirst = board();
		bomb(1);
		assertEquals(1000, g.m_flagMain);
		s.tapGame(434, 35);
		s.settle();
		assertEquals(1, g.nowSave);
		assertArrayEquals(afterFirst, board());
	}
}
