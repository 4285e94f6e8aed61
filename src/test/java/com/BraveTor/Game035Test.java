package com.BraveTor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Game035Test extends GameTest {
	CGameMain035 g;

	/** Taps the turn button for step t (0 clockwise, 1 anticlockwise, 2 180°) and waits for its end. */
	void turn(int t) {
		int n = g.nowSave;
		s.tapUntil(t == 0 ? 110 : t == 1 ? 370 : 240, 660, () -> g.m_flagNext != 100 || g.nowSave > n);
		assertTrue(s.waitFor(() -> g.nowSave > n && g.m_flagMain == g.m_flagNext && g.m_flagMain != 1000, 20000));
	}

	@Test
	public void turningByTheStoredStepsWinsAndNextGoesOn() {
		g = s.play(36, 0, 0);
		int[] steps = java.util.Arrays.copyOf(g.m_cData.aStep, g.m_cData.cFinal);
		for (int t : steps)
			turn(t);
		s.next();
	}

	@Test
	public void aWrongTurnFailsAndUndoReturnsToPlay() {
		g = s.play(36, 0, 0);
		int[] steps = java.util.Arrays.copyOf(g.m_cData.aStep, g.m_cData.cFinal);
		// Along the stored steps, the first other turn that strands a colour.
		search:
		for (int d = 0; d < steps.length; d++) {
			for (int t = 0; t < 3; t++) {
				if (t == steps[d])
					continue;
				turn(t);
				if (g.m_flagMain == 20000)
					break search;
				int n = g.nowSave;
				s.tapUntil(434, 35, () -> g.nowSave < n && g.m_flagMain == 100 && g.m_flagNext == 100);
			}
			turn(steps[d]);
		}
		s.leaveFail(20000, 434, 35);
	}

	@Test
	public void aLevelWhoseSearchEndsAfterOneStepIsBuilt() {
		// Class 1 level 19 (index 18): a search that clears the board with its first turn
		// still builds the level.
		s.play(36, 0, 18);
	}
}
