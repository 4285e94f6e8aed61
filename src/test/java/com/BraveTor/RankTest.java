package com.BraveTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class RankTest extends GameTest {
	@Override
	public void launch() {
		// Each test starts the program itself, once the rank requests go where it wants them.
	}

	/** A new player gets an id; a win's gain goes up on Back, the game's table comes down, and the rank screen shows it. */
	@Test
	public void winIsSentAndRankedOnTheRankScreen() {
		s = Start.launch();
		assertTrue(s.waitFor(() -> CGameRank.n_server_check > 0, 15000));
		// The five-minute timer runs out: the next exchange registers the scores (all 0).
		CGameRank.ctimeWeb.Set(0, 10);
		assertTrue(s.waitFor(() -> CGameRank.aScorePre[56] == 0, 15000));

		// Game 55 (tile 56): tap the two identical cells.
		CGameMain055 g = s.play(56, 0, 0);
		int k = (CGV.wGame - g.wFinal * g.space) / (g.wFinal + 1), n = (640 - g.hFinal * g.space) / (g.hFinal + 1);
		for (int a = 0; a < g.wFinal * g.hFinal; a++)
			for (int b = a + 1; b < g.wFinal * g.hFinal; b++) {
				int[] p = g.aaaData[a / g.wFinal][a % g.wFinal], q = g.aaaData[b / g.wFinal][b % g.wFinal];
				if (java.util.Arrays.equals(p, 0, g.cntBox, q, 0, g.cntBox)) {
					for (int c : new int[] { a, b })
						s.tapGame(k + (g.space + k) * (c % g.wFinal) + g.space / 2, 70 + n + (g.space + n) * (c / g.wFinal) + g.space / 2);
				}
			}
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000, 10000));
		s.back();
		assertTrue(s.waitFor(() -> CGameRank.aServer_check[56] == 1 && CGameRank.aRank[56] == 1, 15000));

		// List, Area, Mode, then the Rank button.
		for (int ui : new int[] { 200, 100, 5 }) {
			if (ui != 200) s.back();
			assertTrue(s.waitFor(() -> CGV.flagUiNow == ui && !CGV._isBlendOn, 5000));
			s.waitMs(600);
		}
		s.tap(387, 257);
		assertTrue(s.waitFor(() -> CGV.flagUiNow == 20 && !CGV._isBlendOn, 5000));
		CGameRank r = (CGameRank) CGV.GetUi(20);
		s.waitMs(300);
		assertEquals("No. 1  -  Level. 1", r.txfRank.m_szShow);
		// The player's own row, framed: place 1, score 1.
		assertEquals("1.", r.aTxfRank[0].m_szShow);
		assertEquals("1", r.aTxfRank[1].m_szShow);
	}

	/** A reply that is not "ok" changes nothing. */
	@Test
	public void replyNotOkChangesNothing() throws Exception {
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		int[] hits = new int[1];
		busy.createContext("/", ex -> {
			hits[0]++;
			byte[] b = "busy".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		busy.start();
		if (Start.rank == null) Start.rankServer();
		System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
		try {
			s = Start.launch();
			assertTrue(s.waitFor(() -> hits[0] > 0, 15000));
			s.waitMs(500);
			assertEquals(0, CGameRank.n_server_check);
			int[] pre = new int[91];
			java.util.Arrays.fill(pre, -1);
			assertArrayEquals(pre, CGameRank.aScorePre);
		} finally {
			busy.stop(0);
			System.setProperty("http.proxyPort", String.valueOf(Start.rank.port()));
		}
	}
}
