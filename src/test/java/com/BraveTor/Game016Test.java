package com.BraveTor;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

/** Game 16 (tile 17): drag the tray's boxes onto cells so their growing arms fill the board. */
public class Game016Test extends GameTest {
	CGameMain016 g;

	void join() {
		g = s.play(17, 0, 0);
	}

	/** Drags tray button b onto cell (x, y) and waits for the growth to end. */
	void put(int b, int x, int y) {
		Point p = g.m_aBtnBox[b].m_ptPos, c = g.m_aaEffBox[y][x].m_ptPos;
		s.touch(MotionEvent.ACTION_DOWN, p.x + 30, p.y + 30 + 5);
		s.touch(MotionEvent.ACTION_MOVE, c.x + 30, c.y + 30 + 5);
		s.touch(MotionEvent.ACTION_UP, c.x + 30, c.y + 30 + 5);
		s.settle();
	}

	@Test
	public void theAnswerFillsTheBoardAndNextGoesOn() {
		join();
		// The last answers first; with one box left the game places answer 0 itself.
		for (int i = g.m_cData.cntBoxFinal - 1; i >= 1; i--) {
			int[] a = g.m_cData.aaAnswer[i];
			put(g.m_aIdxAnswerToBox[i], a[0], a[1]);
		}
		s.next();
	}

	@Test
	public void boxesOnTheWrongCellsFailAndUndoReturnsToPlay() {
		join();
		// Each box goes on the last empty cell: on this level that leaves cells empty.
		for (int b = 0; b < g.m_cData.cntBoxFinal && CGameMain.m_flagMain < 9999; b++) {
			int x = -1, y = -1;
			for (int j = 0; j < g.m_cData.hFinal; j++)
				for (int i = 0; i < g.m_cData.wFinal; i++)
					if (g.m_aaData[j][i] == -1) { x = i; y = j; }
			put(b, x, y);
		}
		s.failScreen();
		int placed = g.m_nowBox;
		s.leaveFail(20000, 434, 35);
		assertEquals(placed - 1, g.m_nowBox);
	}
}
