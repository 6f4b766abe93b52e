/*
 * Drives the news list against the web service stub. It waits for the first page, checks row
 * binding and thumbnail visibility on recycled rows, and loads the last page through the footer
 * button while holding the stub's answers. It then opens an item's detail screen. The second test
 * nulls the static item list, as after the process died, and expects the detail screen to finish
 * itself.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		WsTestUtil.startService();
	}

	@Test
	public void loadMoreAddsTheNextPageUntilTheLastAndAnItemOpensItsDetail() {
		LatestNewsandFeatureActivity news = WsTestUtil.openFromHome(3, LatestNewsandFeatureActivity.class);
		ListView lv = news.findViewById(R.id.lvnews);
		// The first page is in once the adapter is set and the footer is added; here that page
		// holds ten items.
		WsTestUtil.waitFor(() -> lv.getAdapter() != null && lv.getFooterViewsCount() == 1);
		assertEquals(10, LatestNewsandFeatureActivity.newsitemlist.size());
		assertEquals("Annual Festival celebrated with devotion", rowText(lv, 0, R.id.txttitle));
		// a row recycled from an item without a thumbnail shows the next item's thumbnail
		View noThumb = lv.getAdapter().getView(4, null, lv);
		// Position 4 is the item without a thumbnail, and position 0 is one that has it.
		assertEquals(View.GONE, noThumb.findViewById(R.id.imgnewthumb).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, noThumb, lv).findViewById(R.id.imgnewthumb).getVisibility());

		// Position 10 is one past the ten items, so the adapter returns the footer button there.
		Button loadMore = (Button) lv.getAdapter().getView(10, null, lv);
		assertEquals("Load More", loadMore.getText().toString());
		// The frame after the tap runs before the answer arrives, as on a device. Until the UI
		// thread takes the parsed page, the adapter holds the rows the list was told of.
		WebServiceStub.holdAnswers();
		loadMore.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebServiceStub.releaseAnswers();
		// Waits until the main looper has work pending after the release; at that moment the
		// list's count must still match the adapter's.
		WsTestUtil.await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// Thirteen is the ten first items plus the three of the last page, after which the footer
		// is removed.
		WsTestUtil.waitFor(() -> lv.getAdapter().getCount() == 13);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("Children's drawing competition results", rowText(lv, 12, R.id.txttitle));

		lv.performItemClick(null, 3, 3);
		// The tapped position travels to the detail screen as the newspos extra.
		assertEquals(3, shadowOf(news).getNextStartedActivity().getIntExtra("newspos", -1));

		// the read-more link of the eleventh item opens its detail screen
		View row = lv.getAdapter().getView(10, null, lv);
		// Row 10 is now the eleventh item, bound as a news row rather than the footer.
		row.findViewById(R.id.newstxtreadmore).performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(LatestNewsandFeatureDetailActivity.class.getName(), detail.getComponent().getClassName());
		LatestNewsandFeatureDetailActivity screen = Robolectric.buildActivity(LatestNewsandFeatureDetailActivity.class, detail).setup().get();
		assertEquals("Music evening of devotional songs", text(screen.findViewById(R.id.txttitle)));
		assertEquals("2024-05-10 09:17", text(screen.findViewById(R.id.txttime)));
		assertEquals("Singers from the city and villages performed together.", text(screen.findViewById(R.id.txtexcert)));
		assertEquals(detail.getStringExtra("newsdetailstr"),
				shadowOf(screen.<android.webkit.WebView>findViewById(R.id.wvfb)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void detailRestoredAfterTheProcessDiedClosesInsteadOfCrashing() {
		// A null static list stands for a process that died while the detail screen was in the
		// back stack.
		LatestNewsandFeatureActivity.newsitemlist = null;
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), LatestNewsandFeatureDetailActivity.class)
				.putExtra("newsdetailstr", "<p>News</p>").putExtra("newspos", 2);
		assertTrue(Robolectric.buildActivity(LatestNewsandFeatureDetailActivity.class, detail).setup().get().isFinishing());
	}

	static String rowText(ListView lv, int position, int id) {
		return text(lv.getAdapter().getView(position, null, lv).findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
