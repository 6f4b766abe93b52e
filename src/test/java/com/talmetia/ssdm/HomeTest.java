/*
 * Opens the home screen fresh before each test and checks where each grid tile leads by tapping it
 * and reading the intent it started. Screen tiles are compared by class name. The books,
 * video-channel and social tiles are checked before and after a package is installed, or with the
 * network switched off. The static install helper is shared with OfflineScreensTest.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tiles each open what their branch in MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Activity main;
	GridView grid;

	@Before
	public void openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = main.findViewById(R.id.gridViewhomepage);
	}

	/**
	 * Returns the next started intent, or null when the tap started nothing; each call takes that
	 * intent off the shadow's queue.
	 */
	Intent tap(int position) {
		grid.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Installs a package with a launcher activity, as a device with that app would have it. */
	static void install(String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The launcher is named after the package plus ".Main", which the books tile assertion
		// below expects.
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Both the activity and its MAIN/LAUNCHER filter are registered so that a launch-intent
		// lookup for the package finds it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void screenTilesOpenTheirScreens() {
		// Indexed by tile position; null marks positions 4, 9 and 10, whose tiles open something
		// outside the app and have their own tests.
		Class<?>[] screens = {DailySatsangActivity.class, PhotoGalleryListActivity.class, AudioAlbumActivity.class,
				LatestNewsandFeatureActivity.class, null, EbooksActivity.class, TithiCalendarActivity.class,
				LoginActivity.class, ContactUsActivity.class, null, null, OtherAppsActivity.class};
		for (int position = 0; position < screens.length; position++) {
			if (screens[position] != null) {
				assertEquals(screens[position].getName(), tap(position).getComponent().getClassName());
			}
		}
	}

	@Test
	public void booksTileOpensTheAppWhenInstalledElseItsStoreListing() throws Exception {
		// Nothing is installed yet, so the tap falls back to the store listing.
		Intent market = tap(4);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.talmetia.books", market.getDataString());

		install("com.talmetia.books");
		Intent launch = tap(4);
		assertEquals(new ComponentName("com.talmetia.books", "com.talmetia.books.Main"), launch.getComponent());
	}

	@Test
	public void youtubeTileOpensTheChannelInTheYoutubeAppWhenInstalledElseAnyViewer() {
		String channel = "https://www.youtube.com/c/shriswaminarayandivinemission";
		Intent browser = tap(9);
		assertEquals(channel, browser.getDataString());
		// With no package set, any app that handles the link may open it.
		assertNull(browser.getPackage());

		install("com.google.android.youtube");
		Intent app = tap(9);
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals(channel, app.getDataString());
		assertEquals("com.google.android.youtube", app.getPackage());
	}

	@Test
	public void facebookTileOpensThePageOnlineAndOnlyToastsOffline() {
		FacebookActivity page = Robolectric.buildActivity(FacebookActivity.class, tap(10)).setup().get();
		WebView wvfb = page.findViewById(R.id.wvfb);
		assertEquals("https://facebook.com/examplecommunity", shadowOf(wvfb).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the next tap starts nothing and only shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(tap(10));
		assertEquals("We can't work without Internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
