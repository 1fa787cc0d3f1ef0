package com.android.lmbb;

import android.app.Activity;

import com.android.lmbb.babyservice.BabyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the stub server, launches BabyService under Robolectric with the settings pointing
 * at this machine, and prints what its first screen, the search tab, shows. Run it with
 * {@code mvn -q test -Dtest=Start}; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		System.out.println("stub server: " + TestSupport.server().baseUrl());
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		final Activity search = TestSupport.currentTab(host);
		TestSupport.waitFor(() -> TestSupport.shownText(search.getWindow().getDecorView()).contains("\n"));
		System.out.println(TestSupport.shownText(host.getWindow().getDecorView()));
		System.out.println(TestSupport.shownText(search.getWindow().getDecorView()));
	}
}
