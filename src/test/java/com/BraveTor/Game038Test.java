package com.BraveTor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Game 38 (tile 39): fire ring slots to push the boxes until they merge into one. */
public class Game038Test extends GameTest {
	CGameMain038 g;

	void join() {
		g = s.play(39, 0, 0);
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

	List<int[]> offered() {
		List<int[]> l = new ArrayList<>();
		for (int j = 0; j < g.MY; j++)
			for (int i = 0; i < g.MX; i++)
				if (g.m_cData.aaIsUsed[j][i]) l.add(new int[] {i, j});
		return l;
	}

	/**
	 * An order of the offered slots in which every push moves a box and more than one box is left,
	 * found by replaying orders on copies of the level with the game's own Move and Match.
	 */
	List<int[]> failingOrder(List<int[]> done, List<int[]> left) {
		if (left.isEmpty()) {
			CGameData038 d = new CGameData038(), s0 = g.m_cData;
			d.wFinal = s0.wFinal; d.hFinal = s0.hFinal;
			for (int j = 0; j < d.MY; j++) d.aaData[j] = s0.aaData[j].clone();
			for (int i = 0; i < d.MC; i++) d.aaBox[i] = s0.aaBox[i].clone();
			for (int[] sl : done) {
				int x = sl[0], y = sl[1];
				int n = y == 0 ? d.Move(x - 1, 0, 2) : y == d.hFinal + 1 ? d.Move(x - 1, d.hFinal - 1, 0)
						: x == 0 ? d.Move(0, y - 1, 3) : d.Move(d.wFinal - 1, y - 1, 1);
				if (n <= 0) return null;
				d.Match();
				int alive = 0;
				for (int i = 0; i < d.MC; i++) {
					if (d.aaBox[i][0] == -1) d.aaBox[i][0] = -2;
					if (d.aaBox[i][0] >= 0) alive++;
				}
				if (alive == 1) return null;
			}
			return done;
		}
		for (int[] sl : left) {
			List<int[]> l = new ArrayList<>(left), o = new ArrayList<>(done);
			l.remove(sl);
			o.add(sl);
			List<int[]> r = failingOrder(o, l);
			if (r != null) return r;
		}
		return null;
	}

	@Test
	public void usingEverySlotWithBoxesLeftFailsAndUndoReturnsToPlay() {
		join();
		for (int[] slot : failingOrder(new ArrayList<>(), offered())) fire(slot[0], slot[1]);
		s.leaveFail(20000, 434, 35);
	}
}
