/*
 * Solves or exhausts a swap board in CGameMain075. solve plans swaps by depth-first search, and
 * swaps replays each one as a touch drag between cell centres. A planned swap is dropped once it
 * lands, or the plan is redone if the first cell changed some other way; at most 60 drags run.
 */
package com.BraveTor;

import static android.view.MotionEvent.*;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.junit.Test;

public class Game075Test extends GameTest {
	@Test
	public void swapsEveryColourHomeAndWins() {
		CGameMain075 g = s.play(76, 0, 13);
		swaps(g, true);
		s.next();
	}

	@Test
	public void spendsEveryMoveWithColoursAwayThenUndoes() {
		CGameMain075 g = s.play(76, 0, 14);
		swaps(g, false);
		s.leaveFail(30000, 434, 35);
	}

	void swaps(CGameMain075 g, boolean win) {
		int c = g.space / 2;
		LinkedList<int[]> path = solve(g.aaData, g.wFinal, g.hFinal, win, new HashSet<>());
		for (int n = 0; n < 60 && !path.isEmpty(); n++) {
			int[] m = path.peek();
			int v = g.aaData[m[1]][m[0]], w = g.aaData[m[3]][m[2]];
			CUiBase a = g.aaaPicBox[m[1]][m[0]][0], b = g.aaaPicBox[m[3]][m[2]][0];
			s.touch(ACTION_DOWN, a.m_ptPos.x + c, a.m_ptPos.y + c + 5);
			s.touch(ACTION_MOVE, b.m_ptPos.x + c, b.m_ptPos.y + c + 5);
			s.touch(ACTION_UP, b.m_ptPos.x + c, b.m_ptPos.y + c + 5);
			// Both cells now hold the other's old value minus 10, so the swap landed.
			if (g.aaData[m[1]][m[0]] == w - 10 && g.aaData[m[3]][m[2]] == v - 10) path.pop();
			else if (g.aaData[m[1]][m[0]] != v) path = solve(g.aaData, g.wFinal, g.hFinal, win, new HashSet<>());
		}
	}

	/** Swaps {x, y, x2, y2} that solve the board (win) or spend every move with a colour away. */
	static LinkedList<int[]> solve(int[][] b, int w, int h, boolean win, Set<String> seen) {
		// A cell's tens count the swaps it has left and its units give its home column. For
		// example, 23 belongs in column 3 and has 2 swaps left; a swap exchanges two values and
		// takes 10 off each.
		int wrong = 0, left = 0;
		StringBuilder k = new StringBuilder();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				k.append(b[y][x]).append(',');
				if (b[y][x] % 10 != x) wrong++;
				if (b[y][x] / 10 > 0) left++;
			}
		// The win goal is that every unit matches its column. The other goal is that some cell is
		// away from home and no cell has swaps left.
		if (win ? wrong == 0 : wrong > 0 && left == 0) return new LinkedList<>();
		// A solved board is a dead end for a losing plan. seen keeps each board across all
		// branches, so a repeated board fails at once.
		if ((!win && wrong == 0) || !seen.add(k.toString())) return null;
		for (int p = 0; p < w * h; p++)
			for (int q = p + 1; q < w * h; q++) {
				int x = p % w, y = p / w, x2 = q % w, y2 = q / w, u = b[y][x], v = b[y2][x2];
				// Both cells need a swap left, and when winning at least one of them must land in
				// its home column.
				if (u / 10 == 0 || v / 10 == 0 || win && u % 10 != x2 && v % 10 != x) continue;
				int[][] c = new int[h][];
				for (int j = 0; j < h; j++) c[j] = b[j].clone();
				c[y2][x2] = u - 10;
				c[y][x] = v - 10;
				LinkedList<int[]> r = solve(c, w, h, win, seen);
				if (r != null) {
					r.push(new int[] {x, y, x2, y2});
					return r;
				}
			}
		return null;
	}
}
