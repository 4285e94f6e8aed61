package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.BitSet;

import org.junit.Before;
import org.junit.Test;

/** The screens around the games, from the start and by touch only. */
public class MenuTest extends GameTest {
	/** Each test starts as a fresh install in a fresh process: no saved data, none in memory. */
	@Before
	@Override
	public void launch() {
		CGV.sysData = new SysData();
		CGV._flagSaveSys = 0;
		super.launch();
	}

	CGameOptionN select() { return (CGameOptionN) CGV.GetUi(1); }

	/** Waits until screen ui is shown and its slide has ended. */
	void on(int ui) {
		assertTrue("screen " + ui + ", is " + CGV.flagUiNow,
				s.waitFor(() -> CGV.flagUiNow == ui && !CGV._isBlendOn, 8000));
		s.waitMs(100);
	}

	/** Waits until the page of game select is n. */
	void page(int n) {
		assertTrue("page " + n + ", is " + select().scrPage.GetPoint(),
				s.waitFor(() -> select().scrPage.GetPoint() == n && !select().isNeedReShowData, 3000));
	}

	/** Waits until a level is built and takes input. */
	void playing() {
		on(10000);
		s.backInPlay();
	}

	/** Taps tile i (0-27) of the shown page of game select. */
	void tile(int i) {
		int page = select().scrPage.GetPoint();
		s.tap((i % 4) * 95 + 65 + (page * 4 + i >= 88 ? 40 : 0), i / 4 * 100 + 60);
	}

	/** Taps button i of the mode screen: 0-3 classes, 4 endless, 5 rank. */
	void mode(int i) {
		s.tap(i % 3 * 145 + 97, i < 3 ? 77 : 257);
	}

	/** Taps group or level i of Area or List. */
	void cell(int i) {
		s.tap(i % 5 * 90 + 55, i / 5 * 90 + 165);
	}

	@Test
	public void gameSelectPagesCaptionsAndOpensAGame() {
		CGameOptionN sel = select();
		s.tap(440, 100); // the first touch, Up, wraps to the last page
		page(16);
		assertEquals(1, CGV.flagUiNow);
		assertTrue(sel.aBtnPlay[26].m_isShow); // tile 90
		assertFalse(sel.aBtnPlay[27].m_isShow);
		s.tap(440, 679); // Down wraps to the first
		page(0);
		s.tap(440, 679);
		page(1);
		s.drag(440, 200, 440, 200 + 378 * 7 / 16); // the thumb, from page 1 to 8
		page(8);
		assertTrue(sel.aPicArea[0].m_bmpArea == ImageHW.GetBmp(CGameTitle.m_anTitleGame[31])); // tile 32
		s.tap(440, 45); // captions: scores
		assertTrue(s.waitFor(() -> sel.isListNo == 1, 3000));
		assertTrue(sel.aBtnList[1].m_isShow && !sel.aBtnList[0].m_isShow);
		s.tap(440, 45); // and ranks again
		assertTrue(s.waitFor(() -> sel.isListNo == 0, 3000));
		assertTrue(sel.aBtnList[0].m_isShow && !sel.aBtnList[1].m_isShow);
		s.drag(440, 200 + 378 * 7 / 16, 440, 100); // back to page 0: tile 0, the last played, is framed
		page(0);
		assertTrue(sel.aPicFrame[0].m_isShow);
		assertFalse(sel.aPicFrame[5].m_isShow);
		tile(5);
		on(5);
		assertEquals(5, CGV.gameSelect);
	}

	boolean loadBar;

	/** The screens that were shown while waiting for play. */
	BitSet via(int... ui) {
		BitSet seen = new BitSet();
		assertTrue(s.waitFor(() -> {
			seen.set(CGV.flagUiNow);
			CGameMain main = (CGameMain) CGV.GetUi(10000);
			loadBar |= CGameMain.m_flagMain == 1 && main.barLoad.m_isShow && main.picLoadBack.m_isShow;
			return Start.inPlay();
		}, 30000));
		for (int u : ui) assertTrue("via " + u + ": " + seen, seen.get(u));
		return seen;
	}

	@Test
	public void modeScreenOpensRankAndEndlessAndBackEndsTheApp() {
		open076();
		CGameOption opt = (CGameOption) CGV.GetUi(5);
		assertEquals("000/900", opt.aTxtArea[0].m_szShow);
		assertEquals("000/900", opt.aTxtArea[3].m_szShow);
		assertEquals("000000", opt.aTxtArea[4].m_szShow);
		assertEquals("No. --", opt.aTxtArea[5].m_szShow);
		mode(5);
		on(20);
		s.back();
		on(5);
		mode(4); // endless: straight to play at its level
		via();
		assertEquals(4, CGV.modeSelect);
		assertEquals(0, CGV.levelSelect);
		win076();
		s.back();
		on(5);
		assertEquals("000001", opt.aTxtArea[4].m_szShow);
		mode(4);
		via();
		assertEquals(1, CGV.levelSelect);
		s.back();
		on(5);
		s.back();
		on(1);
		s.back();
		assertTrue(s.waitFor(() -> s.activity.isFinishing(), 3000));
		assertFalse(s.activity.thread.isAlive());
	}

	/** Game 76 (tile 77): tap the two boxes that chain input to output. */
	void win076() {
		CGameMain076 g = (CGameMain076) CGameMain.m_gmb;
		for (int k = 0; k < 2; k++) {
			loop: for (int y = 1; y < g.hFinal; y++)
				for (int x = 0; x < g.wFinal; x++) {
					boolean same = true;
					for (int i = 0; i < g.cFinal; i++)
						same &= g.aaBox[y][x].aaData[0][i] == g._aa[k][i] && g.aaBox[y][x].aaData[1][i] == g._aa[k + 1][i];
					if (same) {
						s.tapGame(g.aaBox[y][x].m_ptPos.x + 38, g.aaBox[y][x].m_ptPos.y + 38);
						break loop;
					}
				}
			s.settle();
		}
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 9999, 5000));
	}

	/** Opens game 76 (tile 77, on the last page) on the mode screen. */
	void open076() {
		on(1);
		s.tap(440, 100);
		page(16);
		tile(13);
		on(5);
		assertEquals(77, CGV.gameSelect);
	}

	@Test
	public void aClassGoesOnToItsLevelAndAWinToTheNext() throws Exception {
		open076();
		mode(0);
		via(100, 200);
		assertTrue(loadBar);
		assertEquals(0, CGV.levelSelect);
		assertTrue(CGameMain.m_gmb instanceof CGameMain076);
		win076();
		CGameMain main = (CGameMain) CGV.GetUi(10000);
		assertTrue(main.aEffRank[0].m_isShow && main.aEffRank[1].m_isShow); // the Level and Rank panels
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000 && CGameMain.m_btnPlay.IsActive(), 3000));
		s.tap(240, 400); // Next
		playing();
		assertEquals(1, CGV.levelSelect);
		assertTrue(CGameMain.m_gmb instanceof CGameMain076);
	}

	/** Level or group i of Area or List is shown cleared (1), next (0) or locked (2). */
	void shows(CUiButton b, CUiNumber n, int state) {
		int id = state == 0 ? R.drawable.btn_select0_0 : state == 1 ? R.drawable.btn_select1_0 : R.drawable.btn_select2;
		assertTrue(b.m_aBmp[0] == ImageHW.GetBmp(id));
		assertEquals(state != 2, b.IsActive());
		assertEquals(state == 1, n.m_isShow);
	}

	@Test
	public void areaAndListShowProgressAndPlayATappedLevel() {
		open076();
		mode(0);
		via(100, 200);
		win076();
		s.back(); // from the win screen
		on(200);
		CGameList list = (CGameList) CGV.GetUi(200);
		shows(list.m_aBtnList[0], list.m_aNumList[0], 1);
		shows(list.m_aBtnList[1], list.m_aNumList[1], 0);
		shows(list.m_aBtnList[2], list.m_aNumList[2], 2);
		cell(2); // locked
		s.waitMs(800);
		assertEquals(200, CGV.flagUiNext);
		cell(0); // cleared: played again
		playing();
		assertEquals(0, CGV.levelSelect);
		s.back();
		on(200);
		s.back();
		on(100);
		CGameArea area = (CGameArea) CGV.GetUi(100);
		shows(area.m_aBtnArea[0], area.m_aNumArea[0], 0);
		shows(area.m_aBtnArea[1], area.m_aNumArea[1], 2);
		cell(0);
		on(200);
		s.back();
		on(100);
		s.back();
		on(5);
		assertEquals("001/900", ((CGameOption) CGV.GetUi(5)).aTxtArea[0].m_szShow);
		s.back();
		on(1); // tile 77's captions: its rank, then its score
		assertTrue(select().aPicRank[13].m_isShow);
		assertEquals("1", select().aTxtArea[13].m_szShow);
		s.tap(440, 45);
		assertTrue(s.waitFor(() -> "Lv.1".equals(select().aTxtArea[13].m_szShow), 3000));
	}

	static int an2(File f, int i) throws Exception {
		return Integer.parseInt(new String(Files.readAllBytes(f.toPath())).split(" ")[113 + i]);
	}

	@Test
	public void startAndWinSaveInTurnAndTheNextStartResumes() throws Exception {
		open076();
		mode(0);
		via(100, 200);
		File dir = s.activity.getFilesDir(), data = new File(dir, "data.txt"), data2 = new File(dir, "data2.txt");
		assertEquals(77, an2(data2, 1001)); // the start: last game, mode, level
		assertFalse(data.exists());
		win076();
		assertEquals(1, an2(data, 770)); // the win: game 77 class 1 progress
		assertEquals(0, an2(data2, 770));
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000 && CGameMain.m_btnPlay.IsActive(), 3000));
		s.tap(240, 400); // Next: level 1 starts and saves
		playing();
		assertEquals(1, an2(data2, 1003));
		assertEquals(0, an2(data, 1003));
		s.close();
		launch(); // a new process: it reads both files
		for (int i = 0; i < 1010; i++) // progress: the larger; last game, mode, level, page: the newer
			assertEquals("an2 " + i, i > 1000 ? an2(data2, i) : Math.max(an2(data, i), an2(data2, i)), CGV.sysData.an2[i]);
		on(1);
		page(16);
		assertTrue(select().aPicFrame[13].m_isShow);
		tile(13); // the last played game resumes its class at the next level
		via(5, 100, 200);
		assertEquals(77, CGV.gameSelect);
		assertEquals(0, CGV.modeSelect);
		assertEquals(1, CGV.levelSelect);
		s.back();
		on(200);
		s.back();
		on(100);
		s.back();
		on(5);
		assertEquals("001/900", ((CGameOption) CGV.GetUi(5)).aTxtArea[0].m_szShow);
	}

	@Test
	public void aVersion6SecondFileIsMergedAtTheStart() throws Exception {
		File dir = s.activity.getFilesDir();
		s.close();
		SysData now = new SysData(), old = new SysData();
		now.an2[5] = 2;
		old.version = 6; // an older install: no an2 section
		old.an[5] = 3;
		Files.write(new File(dir, "data.txt").toPath(), now.GetData().getBytes());
		Files.write(new File(dir, "data2.txt").toPath(), old.GetData().getBytes());
		launch();
		on(1);
		assertEquals(3, CGV.sysData.an2[5]);
	}

	@Test
	public void theAllGamesTilePicksEachLevelsGame() {
		on(1);
		tile(0); // on a first start tile 0 counts as the last played: class 1 resumes
		via(5, 100, 200);
		assertEquals(0, CGV.gameSelect);
		assertEquals(5, ((CGameMain000) CGameMain.m_gmb).m_modeUse); // class 1 level 1: game 5
		s.back();
		on(200);
		s.back();
		on(100);
		s.back();
		on(5);
		mode(1);
		via(100, 200);
		CGameMain079 g = (CGameMain079) CGameMain.m_gmb; // class 2 level 1: game 79
		for (int i = 0; i < g.cFinal; i++) { // drag each rectangle of the level
			int x = g.picMainFrame.m_ptPos.x + 30, y = g.picMainFrame.m_ptPos.y + 35;
			s.drag(x + 60 * g.aaBox[i][0], y + 60 * g.aaBox[i][1], x + 60 * (g.aaBox[i][2] - 1), y + 60 * (g.aaBox[i][3] - 1));
			s.settle();
		}
		assertTrue(s.waitFor(() -> CGameMain.m_flagMain == 10000 && CGameMain.m_btnPlay.IsActive(), 5000));
		s.tap(240, 400); // Next
		playing();
		assertEquals(1, CGV.levelSelect);
		assertTrue(CGameMain.m_gmb instanceof CGameMain025); // class 2 level 2: game 25
	}

	@Test
	public void theBannerIsAddedAtTheBottomAndLoadedOnce() throws Exception {
		assertTrue(s.waitFor(() -> CGV.adViewBottom != null, 3000));
		s.waitMs(500);
		assertTrue(CGV.adViewBottom.getParent() == CGV.rlMain);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) CGV.adViewBottom.getLayoutParams();
		assertEquals(android.widget.RelativeLayout.TRUE, lp.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(CGV.rlMain.getHeight(), CGV.adViewBottom.getBottom());
		java.lang.reflect.Field f = CGV.adViewBottom.getClass().getDeclaredField("cntLoad");
		f.setAccessible(true);
		assertEquals(1, f.getInt(CGV.adViewBottom));
	}

	@Test
	public void theNextStartResumesTheGameAndModePlayedLast() throws Exception {
		open076();
		mode(0); // game 77 class 1: saved to data2.txt
		via(100, 200);
		s.back();
		on(200);
		s.back();
		on(100);
		s.back();
		on(5);
		s.back();
		on(1);
		s.tap(440, 679);
		page(0);
		tile(5);
		on(5);
		mode(4); // then game 5 endless: saved to data.txt
		via();
		s.close();
		launch();
		on(1);
		page(0);
		assertTrue(select().aPicFrame[5].m_isShow);
		tile(5);
		BitSet seen = via();
		assertFalse(seen.get(100));
		assertEquals(5, CGV.gameSelect);
		assertEquals(4, CGV.modeSelect);
	}
}
