/*
 * Walks the photo screens against the web service stub: the album grid, one album's photos, then
 * the pager opened on a chosen photo, checking counts and titles at each step. The second test
 * closes the album screen while its request is held and expects the loading dialog to close with
 * it.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Before
	public void setUp() {
		WsTestUtil.startService();
	}

	@Test
	public void albumGridShowsCountsAndAPhotoOpensThePagerOnIt() {
		PhotoGalleryListActivity albums = WsTestUtil.openFromHome(1, PhotoGalleryListActivity.class);
		GridView grid = albums.findViewById(R.id.gridViewaudiopage);
		// The albums are in once the grid has an adapter.
		WsTestUtil.waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		// Counts are shown with two digits, so seven reads as "07".
		assertEquals("07", cell(grid, 0, R.id.txtimagecount));
		assertEquals("Annual Festival 2024", cell(grid, 0, R.id.img_text));
		assertEquals("12", cell(grid, 2, R.id.txtimagecount));

		grid.performItemClick(null, 0, 0);
		Intent albumIntent = shadowOf(albums).getNextStartedActivity();
		PhotoSingleAlbumListActivity album = Robolectric.buildActivity(PhotoSingleAlbumListActivity.class, albumIntent).setup().get();
		GridView photos = album.findViewById(R.id.gridViewaudiopage);
		assertEquals("Annual Festival 2024", ((TextView) album.findViewById(R.id.txttitleofpage)).getText().toString());
		assertEquals(7, photos.getAdapter().getCount());
		assertEquals("Annual Festival 2024 2", cell(photos, 1, R.id.img_text));

		photos.performItemClick(null, 2, 2);
		Intent pagerIntent = shadowOf(album).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
		ImagePagerActivity pagerScreen = Robolectric.buildActivity(ImagePagerActivity.class, pagerIntent).setup().get();
		ViewPager pager = pagerScreen.findViewById(R.id.pager);
		TextView title = pagerScreen.findViewById(R.id.txttitleofpage);
		// Photo position 2 opens the pager on page 2; titles number photos from 1, so the title
		// ends in 3.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Annual Festival 2024 3", title.getText().toString());

		pager.setCurrentItem(3);
		assertEquals("Annual Festival 2024 4", title.getText().toString());
		// Page index 3 is the fourth of seven photos, shown as "4 / 7".
		assertEquals("4 / 7", ((TextView) pagerScreen.findViewById(R.id.txtphotocount)).getText().toString());
	}

	@Test
	public void closingWhileTheAlbumsLoadTakesTheDialogAlong() {
		// Held so that the dialog is still up when the activity is torn down.
		WebServiceStub.holdAnswers();
		ActivityController<PhotoGalleryListActivity> albums = Robolectric.buildActivity(PhotoGalleryListActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Pausing, stopping and destroying the screen while the request is pending must dismiss
		// the dialog.
		albums.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		WebServiceStub.releaseAnswers();
		GridView grid = albums.get().findViewById(R.id.gridViewaudiopage);
		// After release, the answer still reaches the destroyed screen, and the test only needs it
		// to set the adapter without error.
		WsTestUtil.waitFor(() -> grid.getAdapter() != null);
	}

	static String cell(GridView grid, int position, int id) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}
}
