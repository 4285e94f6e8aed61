// Stand-in for the game's rank server, which can't be had here: a plain HTTP server on 127.0.0.1
// that does the work the client (CGameRank.GetWebDate) asks of it. It keeps each player's best
// score per game in memory, counts the players of each game, raises a game's table version when
// its table changes, and serves each game's top-1000 table as the zip the client reads. The client
// names its own host; point it here with the JVM's proxy setting (http.proxyHost=127.0.0.1,
// http.proxyPort=this server's port). Run alone: java stubs/rankserver/RankServer.java [PORT]
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RankServer {
	static final int GAMES = 91;
	static final int TOP = 1000;
	static final int GAME_ID = 4;

	final HttpServer server;
	/** Best score per game of each player id. */
	final Map<Integer, int[]> best = new HashMap<>();
	final int[] version = new int[GAMES];
	final String[] date = new String[GAMES];
	int nextId = 1;

	public RankServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/game_rank3np.php", this::rank);
		server.createContext("/game_data/", this::data);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** s: the 91 scores; c: 91 flags and the player id, 0 for a new player. */
	synchronized void rank(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : (query == null ? "" : query).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), kv.substring(i + 1));
		}
		String[] s = q.getOrDefault("s", "").split("-");
		String[] c = q.getOrDefault("c", "").split("-");
		if (!String.valueOf(GAME_ID).equals(q.get("gid")) || s.length != GAMES || c.length != GAMES + 1) {
			reply(ex, 400, "text/plain", "ng".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		int id = Integer.parseInt(c[GAMES]);
		if (id == 0) id = nextId++;
		nextId = Math.max(nextId, id + 1);
		int[] b = best.computeIfAbsent(id, k -> new int[GAMES]);
		for (int g = 0; g < GAMES; g++) {
			int score = Integer.parseInt(s[g]);
			if (score > b[g]) {
				String before = table(g);
				b[g] = score;
				if (!table(g).equals(before)) {
					version[g]++;
					date[g] = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
				}
			}
		}
		StringBuilder r = new StringBuilder("ok");
		for (int v : version) r.append(':').append(v);
		r.append(':').append(id);
		reply(ex, 200, "text/plain", r.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** MEMBERS and the 1000 score:id pairs of game g, best first, 0:0 for empty places. */
	String table(int g) {
		List<int[]> rows = new ArrayList<>();
		for (Map.Entry<Integer, int[]> e : best.entrySet())
			if (e.getValue()[g] > 0) rows.add(new int[] { e.getValue()[g], e.getKey() });
		rows.sort((x, y) -> x[0] != y[0] ? y[0] - x[0] : x[1] - y[1]);
		StringBuilder t = new StringBuilder().append(rows.size());
		for (int i = 0; i < TOP; i++) {
			int[] row = i < rows.size() ? rows.get(i) : new int[2];
			t.append(':').append(row[0]).append(':').append(row[1]);
		}
		return t.toString();
	}

	/** /game_data/data3r_4_G.zip: entry data3r_4_G.dat holding DATE:VERSION:MEMBERS:pairs. */
	synchronized void data(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("/game_data/data3r_" + GAME_ID + "_(\\d+)\\.zip").matcher(ex.getRequestURI().getPath());
		int g = m.matches() ? Integer.parseInt(m.group(1)) : -1;
		if (g < 0 || g >= GAMES || version[g] == 0) {
			reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] dat = (date[g] + ":" + version[g] + ":" + table(g)).getBytes(StandardCharsets.US_ASCII);
		// STORED, so that the entry's size stands in its local header, where the client reads it.
		ZipEntry e = new ZipEntry("data3r_" + GAME_ID + "_" + g + ".dat");
		CRC32 crc = new CRC32();
		crc.update(dat);
		e.setMethod(ZipEntry.STORED);
		e.setSize(dat.length);
		e.setCompressedSize(dat.length);
		e.setCrc(crc.getValue());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(e);
			z.write(dat);
			z.closeEntry();
		}
		reply(ex, 200, "application/zip", zip.toByteArray());
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		RankServer r = new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("rank server stand-in on 127.0.0.1:" + r.port());
	}
}
