package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rankserver.RankServer;

/**
 * The start here: Robolectric is the host. It builds MainActivity and does the host's part that
 * Robolectric leaves out: a surface holder over a 480x800 bitmap, surfaceCreated called as the
 * platform would, and the main looper idled while the game loop runs. As a program it reads
 * commands from standard input, one a line: tap X Y, drag X1 Y1 X2 Y2, back, wait MS,
 * shot FILE.png, quit. Tests use launch() and the same touch and wait helpers. Every start runs
 * with the rank server's stand-in (stubs/rankserver), which the JVM's proxy setting points to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public MainActivity activity;
	final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	/** The last frame posted by the game loop. */
	Bitmap frame;

	/** The rank server's stand-in, started with the first start in this JVM. */
	static RankServer rank;

	/** Builds the activity, hands it a surface and waits for the first frames. */
	public static Start launch() {
		if (rank == null) rankServer();
		Start s = new Start();
		s.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		s.surface.setDensity(Bitmap.DENSITY_NONE);
		s.activity.myholder = s.new Holder();
		s.activity.mainView.surfaceCreated(s.activity.myholder);
		s.waitMs(1000);
		return s;
	}

	class Holder implements SurfaceHolder {
		public Canvas lockCanvas() { return new Canvas(surface); }
		public Canvas lockCanvas(Rect dirty) { return new Canvas(surface); }
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap copy = surface.copy(Bitmap.Config.ARGB_8888, false);
			synchronized (Start.this) { frame = copy; }
		}
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
		public Surface getSurface() { return null; }
	}

	/** Stops the game loop, as Back on game select does, and waits for its thread to end. */
	public void close() throws InterruptedException {
		activity.isRunEnd = true;
		activity.thread.join(5000);
	}

	/** Waits while the game loop runs, running what it posts to the main thread. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end && !activity.isFinishing());
	}

	/** Waits until cond holds, running the loop's posts; false if it did not within timeoutMs. */
	public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			waitMs(20);
		}
		return true;
	}

	/**
	 * Plays tile (0 all games, g+1 game g) in mode (0-3 the classes, 4 endless) at level, joined
	 * as the mode screen and the level list do it, and waits until the game is built, the screen has slid in and the
	 * game takes input. Returns the game.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CGameMainBase> T play(int tile, int mode, int level) {
		CGV.gameSelect = tile;
		CGV.modeSelect = mode;
		CGV.levelSelect = level;
		// As a class or Endless chosen on the mode screen, which then no longer resumes by itself.
		CGV.isFirstGameSelectOver = true;
		CGV.flagGameReStart = true;
		CGV.SetFlagUiNext(10000);
		backInPlay();
		return (T) CGameMain.m_gmb;
	}

	/**
	 * The level in play and taking input: CGameMain and the game in state 100, the play screen
	 * shown with no slide or blend running, and no button flashing.
	 */
	static boolean inPlay() {
		return CGV.flagUiNow == 10000 && !CGV._isBlendOn && CGV.GetUi(10000).IsActive() && !CUiButton._m_isDownFlashOn
				&& CGameMain.m_flagMain == 100 && CGameMain.m_gmb.m_flagMain == 100 && CGameMain.m_gmb.m_flagNext == 100;
	}

	/** Waits until the level is in play and takes input (again). */
	public void backInPlay() {
		if (!waitFor(Start::inPlay, 30000))
			throw new AssertionError("not in play: state " + CGameMain.m_flagMain);
	}

	/** Waits until a move has played out: the level is in play again, or a win or fail screen comes. */
	public void settle() {
		if (!waitFor(() -> CGameMain.m_flagMain >= 9999 || inPlay(), 30000))
			throw new AssertionError("move did not settle: state " + CGameMain.m_flagMain);
	}

	/** Waits for a fail screen and returns its state: 20000 (txt_fail) or 30000 (txt_fail2). */
	public int failScreen() {
		if (!waitFor(() -> CGameMain.m_flagMain == 20000 || CGameMain.m_flagMain == 30000, 30000))
			throw new AssertionError("no fail screen: state " + CGameMain.m_flagMain);
		return CGameMain.m_flagMain;
	}

	/**
	 * Waits for the fail screen of state screen, taps its button at game (x, y) (Undo, Retry)
	 * until it takes, and waits until the level is in play again.
	 */
	public void leaveFail(int screen, int x, int y) {
		assertEquals("fail screen", screen, failScreen());
		tapUntil(x, y, () -> CGameMain.m_flagMain == 100);
		backInPlay();
	}

	/**
	 * Waits for the win screen, taps its Next button (over game y 105..705) once the button takes
	 * input, and waits until the next level is built and in play.
	 */
	public void next() {
		int level = CGV.levelSelect;
		if (!waitFor(() -> CGameMain.m_flagMain == 10000 && CGameMain.m_btnPlay.IsActive(), 30000))
			throw new AssertionError("no win screen: state " + CGameMain.m_flagMain);
		tapGame(240, 400);
		if (!waitFor(() -> CGV.levelSelect == level + 1 && inPlay(), 30000))
			throw new AssertionError("Next did not go on: level " + CGV.levelSelect + ", state " + CGameMain.m_flagMain);
	}

	/**
	 * Taps game (x, y) until cond holds, three times at most: the start drops a touch that the
	 * loop has not taken within a second, as a slow frame under load can make it.
	 */
	public void tapUntil(int x, int y, BooleanSupplier cond) {
		for (int i = 0; !cond.getAsBoolean(); i++) {
			if (i == 3) throw new AssertionError("tap at " + x + "," + y + " took no effect");
			tapGame(x, y);
			waitFor(cond, 3000);
		}
	}

	/** A press at game (x1, y1), one move to game (x2, y2) and a release there. */
	public void dragGame(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1 + 5);
		touch(MotionEvent.ACTION_MOVE, x2, y2 + 5);
		touch(MotionEvent.ACTION_UP, x2, y2 + 5);
	}

	/** A press, then a release one frame later, at game (x, y): screen y is game y + 5. */
	public void tapGame(int x, int y) {
		tap(x, y + 5);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.mainView.onTouchEvent(e);
		e.recycle();
		waitMs(60);
	}

	/** A press and release at screen (x, y). */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A press at (x1, y1), moves in steps to (x2, y2), and a release there. */
	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 20);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void back() {
		activity.onBackPressed();
		waitMs(100);
	}

	/** The last posted frame's pixel at screen (x, y). */
	public synchronized int pixel(int x, int y) {
		return frame.getPixel(x, y);
	}

	public void shot(String file) throws Exception {
		Bitmap b;
		synchronized (this) { b = frame; }
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Starts the rank server's stand-in on 127.0.0.1 and sends the game's http requests to it. */
	static void rankServer() {
		try {
			rank = new RankServer(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(rank.port()));
	}

	@Test
	public void run() throws Exception {
		Start s = launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		try {
			while (!s.activity.isFinishing() && (line = in.readLine()) != null) {
				String[] w = line.trim().split("\\s+");
				switch (w[0]) {
				case "tap": s.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "drag": s.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
				case "back": s.back(); break;
				case "wait": s.waitMs(Long.parseLong(w[1])); break;
				case "shot": s.shot(w[1]); break;
				case "quit": return;
				default: System.err.println("unknown command: " + line);
				}
			}
		} finally {
			s.close();
		}
	}
}
