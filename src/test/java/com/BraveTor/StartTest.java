package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startsOnGameSelectWithTheTilesDrawn() {
		s.waitMs(1500);
		assertEquals(1, CGV.flagUiNow);
		// A tile's picture stands out from the screen's background.
		assertNotEquals(s.pixel(5, 760), s.pixel(160, 150));
		assertNotEquals(s.pixel(5, 760), s.pixel(350, 650));
	}
}
