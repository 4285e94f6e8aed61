package com.BraveTor;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

/** Game 39 (tile 40): fire ring slots to push pipe blocks until water runs from start to end. */
public class Game039Test extends GameTest {
	CGameMain039 g;

	void join() {
		g = s.play(40, 0, 0);
	}

	void fire(int i, int j) {
		RingSlots.fire(s, g.aaPicBack, i, j);
	}

	/** Fires the ring slot of stored push k. */
	void push(int k) {
		RingSlots.push(s, g.aaPicBack, g.m_cData.aaMove[k], g.m_cData.wFinal, g.m_cData.hFinal);
	}

	@Test
	public void theStoredPushesWinAndNextGoesOn() {
		join();
		for (int k = 0; k < g.m_cData.cntMove; k++) push(k);
		s.next();
	}

	@Test
	public void wrongOrderFailsAndUndoReturnsToPlay() {
		join();
		// The stored pushes backwards, then the slots still offered in ring order: all used, unsolved.
		for (int k = g.m_cData.cntMove - 1; k >= 0; k--) push(k);
		for (int j = 0; j < g.MY; j++)
			for (int i = 0; i < g.MX; i++)
				if (CGameMain.m_flagMain < 9999 && g.m_cData.aaIsUsed[j][i] && !g.aaIsUsed[j][i]) fire(i, j);
		s.leaveFail(20000, 434, 35);
	}

	@Test
	public void helpShowsTheStartLayoutAndReleaseRestoresTheBoard() {
		join();
		push(0);
		int[][][] now = copy(g.m_cData.aaaaData);
		// Help is shown while its button is held: its arrows start from the level's start.
		s.touch(MotionEvent.ACTION_DOWN, 42, 40);
		assertTrue(s.waitFor(() -> g.m_isShowHelp, 3000));
		s.waitMs(100);
		assertTrue(Arrays.deepEquals(copy(g.aaaaData0), copy(g.m_cData.aaaaData)));
		s.touch(MotionEvent.ACTION_UP, 42, 40);
		assertTrue(s.waitFor(() -> !g.m_isShowHelp, 3000));
		s.waitMs(100);
		assertTrue(Arrays.deepEquals(now, copy(g.m_cData.aaaaData)));
	}

	/** The board part of a pipe layout: the five values per cell that CopyData carries. */
	int[][][] copy(int[][][][] a) {
		int[][][] b = new int[g.m_cData.MY][g.m_cData.MX][];
		for (int y = 0; y < g.m_cData.MY; y++)
			for (int x = 0; x < g.m_cData.MX; x++)
				b[y][x] = new int[] {a[y][x][0][0], a[y][x][0][1], a[y][x][0][2], a[y][x][1][0], a[y][x][1][1]};
		return b;
	}
}
