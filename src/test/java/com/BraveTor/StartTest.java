package com.BraveTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	Start s;

	@After
	public void close() throws Exception {
		s.close();
	}

	@Test
	public void startsOnGameSelectWithTheTilesDrawn() {
		s = Start.launch();
		s.waitMs(1500);
		assertEquals(1, CGV.flagUiNow);
		// A tile's picture stands out from the screen's background.
		assertNotEquals(s.pixel(5, 760), s.pixel(160, 150));
		assertNotEquals(s.pixel(5, 760), s.pixel(350, 650));
	}
}
