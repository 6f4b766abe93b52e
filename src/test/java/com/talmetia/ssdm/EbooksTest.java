/*
 * Tests the e-books list opened from home tile 5, with WsTestUtil starting the web service and
 * opening the screen. The first test follows one book: a tap that only asks for a download, then
 * an enqueued request whose file the test fetches to the destination itself, then a second tap.
 * That tap opens MagazineViewActivity, which sends a view intent for the PDF through the file
 * provider. The second test shows that with storage denied, a download tap only explains. setUp
 * grants storage, so the refusal is set inside that test.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyDownloadRequest.class)
public class EbooksTest {
	Application app;

	@Before
	public void setUp() {
		WsTestUtil.startService();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void bookIsDownloadedThenOpensInAPdfViewerThroughTheFileProvider() throws Exception {
		EbooksActivity ebooks = WsTestUtil.openFromHome(5, EbooksActivity.class);
		ListView list = ebooks.findViewById(R.id.magazinelist);
		// The adapter is set later than the screen's setup, so the test waits for it.
		WsTestUtil.waitFor(() -> list.getAdapter() != null);
		// Three books are listed; index 1 is the one used below.
		assertEquals(3, list.getAdapter().getCount());

		// With no file yet, the tap explains with a toast and starts no activity.
		list.performItemClick(null, 1, 1);
		assertEquals("You have to Download File to Open.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ebooks).getNextStartedActivity());

		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.imgdownload).performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
		File pdf = new File(request.getDestination().getPath());
		// The destination is SSDM/Ebooks under external storage, named from the book title plus
		// .pdf.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "SSDM/Ebooks/Satsang Vani February.pdf"), pdf);

		// the download manager's part: fetch the enqueued URL into the destination
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// A row built afresh now shows the icon hidden, since the file exists.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgdownload).getVisibility());

		ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		// An activity that views application/pdf is installed so the view intent has somewhere to
		// resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

		// With the file on disk, the same tap now opens MagazineViewActivity.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(ebooks).getNextStartedActivity();
		assertEquals(MagazineViewActivity.class.getName(), open.getComponent().getClassName());
		MagazineViewActivity magazine = Robolectric.buildActivity(MagazineViewActivity.class, open).setup().get();
		// Setting up the magazine screen is what starts the view intent.
		Intent view = shadowOf(magazine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		Uri uri = view.getData();
		// A content URI from the app's file provider rather than a file path, with a read grant so
		// the viewer can open it.
		assertEquals("content", uri.getScheme());
		assertEquals("com.talmetia.ssdm.fileProvider", uri.getAuthority());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			// ISO-8859-1 maps each byte to one char, so this compares the file's first bytes with
			// the PDF header.
			assertTrue(new String(in.readAllBytes(), "ISO-8859-1").startsWith("%PDF-"));
		}
	}

	@Test
	public void withoutStoragePermissionADownloadTapOnlyExplains() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		EbooksActivity ebooks = WsTestUtil.openFromHome(5, EbooksActivity.class);
		ListView list = ebooks.findViewById(R.id.magazinelist);
		WsTestUtil.waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(1, null, list).findViewById(R.id.imgdownload).performClick();
		// The tap shows an explanation dialog and queues nothing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}
}
