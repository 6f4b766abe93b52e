/*
 * Tests the YouTube video list against YoutubeApiStub. A video push notification opens the list,
 * and the rows show title, description, views, age and length. Load More adds pages until the
 * footer goes, and tapping a row plays the video in an embedded WebView. Other tests cover a last
 * page that is exactly full without a next token, and a device with no network. rows unwraps the
 * adapter so that counts cover videos only.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.youtube.YoutubeApiStub;

@RunWith(RobolectricTestRunner.class)
public class YoutubeListTest {

	@Before
	public void setUp() {
		YoutubeApiStub.start();
		Robolectric.setupContentProvider(PicassoProvider.class, "com.talmetia.ssdm.com.squareup.picasso");
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once a footer is added, and that
	 * wrapper's count includes the footer. So the wrapped adapter is used.
	 */
	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void videoNotificationOpensPagedListAndRowPlaysVideo() {
		// The first notification that PushTest.deliver posts for a video push carries the intent
		// that opens this list.
		Intent open = shadowOf(PushTest.deliver("New video", "", "video").get(0).contentIntent).getSavedIntent();
		YoutubeListActivity list = Robolectric.buildActivity(YoutubeListActivity.class, open).setup().get();
		ListView lv = list.findViewById(R.id.youtubevideolistview);
		WsTestUtil.waitFor(() -> lv.getAdapter() != null);

		// The first page holds ten videos.
		assertEquals(10, rows(lv).getCount());
		View first = rows(lv).getView(0, null, lv);
		assertEquals("Morning Prayer at the Temple", text(first, R.id.textViewtitle));
		assertEquals("The full morning prayer with the congregation.", text(first, R.id.textViewdesc));
		assertEquals("1523 Views", text(first, R.id.txtBottom1));
		// 8 min 47 s, 8 min and 1 h 2 min 5 s in decimal minutes
		String[] lengths = {"8.78", "8", "62.08"};
		// The first ten rows cover one age label each, from today to two years.
		String[] ages = {"Today", "Day ago", "Before 3 days", "Week ago", "Before 2 weeks", "Month ago",
				"Before 2 months", "Before 6 months", "Year ago", "Before 2 years"};
		for (int i = 0; i < ages.length; i++) {
			View row = rows(lv).getView(i, null, lv);
			assertEquals(ages[i], text(row, R.id.txtBottom2));
			if (i < lengths.length) {
				assertEquals(lengths[i], text(row, R.id.txttimeduration));
			}
		}

		// The footer holding Load More stays while more pages remain.
		assertEquals(1, lv.getFooterViewsCount());
		list.btnLoadMore.performClick();
		// The second page brings the count to 20.
		WsTestUtil.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 20);
		assertEquals("Katha Day 7", text(rows(lv).getView(10, null, lv), R.id.textViewtitle));
		assertEquals(1, lv.getFooterViewsCount());
		list.btnLoadMore.performClick();
		// The last three videos make 23, and with nothing left the footer is removed.
		WsTestUtil.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 23);
		assertEquals(0, lv.getFooterViewsCount());

		// Tapping a row's clip area starts the player with that video's id.
		rows(lv).getView(0, null, lv).findViewById(R.id.relativeClip).performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoplayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("pTyGJMuHbEL", play.getStringExtra("videoid"));
		VideoplayingActivity player = Robolectric.buildActivity(VideoplayingActivity.class, play).setup().get();
		WebView web = player.findViewById(R.id.wvvideo);
		// The player loads the YouTube embed URL built from that id.
		assertEquals("https://www.youtube.com/embed/pTyGJMuHbEL", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aFullLastPageWithoutANextTokenEndsTheList() {
		YoutubeListActivity list = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.youtubevideolistview);
		WsTestUtil.waitFor(() -> lv.getAdapter() != null);
		// With maxvideo at 13 the remaining 13 videos arrive as one full page. The footer must
		// still go, because the reply has no next page token.
		list.maxvideo = 13; // the 13 videos left come as one full page
		list.btnLoadMore.performClick();
		WsTestUtil.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 23);
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void offlineListSaysSoAndFetchesNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the list shows a toast at creation and never sets an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		YoutubeListActivity list = Robolectric.buildActivity(YoutubeListActivity.class).setup().get();

		assertEquals("We can't work without Internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) list.findViewById(R.id.youtubevideolistview)).getAdapter());
	}
}
