/*
 * Starts the web service stub with no active network, then opens the news, photos and ebooks
 * screens from home in turn. Each screen must show the no-internet toast, and the stub must
 * receive no request at all.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {

	@Test
	public void newsPhotosAndEbooksSayTheyNeedTheInternetAndFetchNothing() {
		WsTestUtil.startService();
		// Clearing the active network is what the screens read as being offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Tile positions, paired index by index with the screens below.
		int[] tiles = {3, 1, 5};
		Class<?>[] screens = {LatestNewsandFeatureActivity.class, PhotoGalleryListActivity.class, EbooksActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			// Reset so that each screen's toast is checked on its own.
			ShadowToast.reset();
			WsTestUtil.openFromHome(tiles[i], screens[i].asSubclass(android.app.Activity.class));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(screens[i].getSimpleName(), "We can't work without Internet connection.", ShadowToast.getTextOfLatestToast());
		}
		// The stub's request log must be empty after all three screens.
		assertTrue(WebServiceStub.requests().isEmpty());
	}
}
