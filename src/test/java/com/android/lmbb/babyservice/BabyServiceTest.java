package com.android.lmbb.babyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.lmbb.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts: BabyService opens on its search tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyServiceTest {

	@Test
	public void startsOnTheSearchTab() {
		TestSupport.server();
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		assertEquals("search_tab", host.getTabHost().getCurrentTabTag());
		BabyServiceSearchNew search = TestSupport.currentTab(host);
		String shown = TestSupport.shownText(search.getWindow().getDecorView());
		assertTrue(shown, shown.contains("月子中心"));
	}
}
