package com.android.lmbb;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.lmbb.babyservice.BabyService;
import com.android.lmbb.babyservice.BabyServiceSearchNew;
import com.android.lmbb.main.LmbbApplication;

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
		if (System.getProperty("lmbb.location") == null) {
			System.setProperty("lmbb.location", "22.5431,114.0379,深圳市,福田区,香蜜湖路18号");
		}
		BabyService host = Robolectric.buildActivity(BabyService.class).setup().get();
		final BabyServiceSearchNew search = TestSupport.currentTab(host);
		final LmbbApplication app = (LmbbApplication) search.getApplication();
		// a device delivers the sticky connectivity broadcast when the search tab registers for it
		search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitFor(() -> app.getCateNameArr().length > 0 && app.getParentRegionName().size() > 2
				&& app.getLatitude() != null);
		System.out.println(TestSupport.shownText(search.getWindow().getDecorView()));
		System.out.println("location: " + app.getAddress());
		System.out.println("regions: " + app.getParentRegionName());
		System.out.println(TestSupport.shownText(host.getWindow().getDecorView()));
	}
}
