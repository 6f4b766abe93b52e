/*
 * Checks the screens that work without a server, each reached by tapping its home tile through
 * openTile. The class runs under FixedTodayRunner with the daily-quote and calendar screens
 * instrumented. A test can therefore fix the day those screens take from Calendar by setting the
 * runner's system property, which realClock clears after every test. Helpers poll the main looper
 * for results that arrive later, unwrap choosers, and lay the calendar list out again after a
 * scroll.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talmetia.ssdm.amazingListview.AmazingListView;
import com.talmetia.ssdm.model.Composer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The screens that need no server, each opened from its home tile. */
@RunWith(FixedTodayRunner.class)
@Config(instrumentedPackages = {"com.talmetia.ssdm.DailySatsangActivity", "com.talmetia.ssdm.TithiCalendarActivity"})
public class OfflineScreensTest {

	@After
	public void realClock() {
		// Cleared so that a day set by one test does not leak into the next;
		// FixedTodayRunner.today falls back to the real clock when the property is absent.
		System.clearProperty(FixedTodayRunner.TODAY);
	}

	/** Taps the home tile at position and builds the screen it starts. */
	static <T extends Activity> T openTile(int position, Class<T> screen) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridViewhomepage);
		grid.performItemClick(null, position, position);
		Intent started = shadowOf(main).getNextStartedActivity();
		// Fails here, before building anything, if the tile started a different screen.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	// Polls up to 200 times, idling the main looper and sleeping 20 ms each round, so it waits
	// about four seconds at most before failing.
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	// Returns the intent wrapped inside the chooser the screen started, and fails if the started
	// intent is not a chooser.
	static Intent chosen(Activity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void dailySatsangShowsTodaysQuoteInItsFontAndSharesIt() throws Exception {
		System.setProperty(FixedTodayRunner.TODAY, "2026-12-25");
		DailySatsangActivity screen = openTile(0, DailySatsangActivity.class);
		TextView quote = screen.findViewById(R.id.txtdailyquote);
		// The text may be filled in after setup returns, so the test waits for it instead of
		// reading it at once.
		idleUntil(() -> quote.getText().length() > 0);
		// The shown text is a newline and four tabs, followed by the fixed day's quote.
		assertEquals("\n\t\t\t\tRespect your elders; they carried the road you walk.", quote.getText().toString());
		// Any typeface other than the default shows that the screen applied its own font.
		assertNotEquals(Typeface.DEFAULT, quote.getTypeface());

		screen.findViewById(R.id.imgbuttonshare).performClick();
		Intent send = chosen(screen);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is a fixed heading, two newlines and the shown quote with its prefix.
		assertEquals("ઉદાહરણ સંસ્થા દૈનિક સત્સંગ:\n\n" + quote.getText(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void dailySatsangOnADayWithoutAQuoteShowsNoNull() throws Exception {
		System.setProperty(FixedTodayRunner.TODAY, "2028-01-01");
		DailySatsangActivity screen = openTile(0, DailySatsangActivity.class);
		TextView quote = screen.findViewById(R.id.txtdailyquote);
		idleUntil(() -> quote.getText().length() > 0);
		// Only the prefix remains, so a day with no entry adds nothing after it.
		assertEquals("\n\t\t\t\t", quote.getText().toString());
	}

	// Requests a new layout and runs the main looper so that the list and its pinned header
	// reflect the last scroll before they are read.
	static void layout(ListView list) {
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tithiCalendarShowsMonthSectionsUnderAPinnedHeaderThatTheNextSectionPushesUp() {
		TithiCalendarActivity screen = openTile(6, TithiCalendarActivity.class);
		AmazingListView list = screen.findViewById(R.id.lsComposer);
		// The pinned header is a private field of the list, so it is read by reflection.
		TextView pinned = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals(0, list.getFirstVisiblePosition());
		TextView firstHeader = list.getChildAt(0).findViewById(R.id.header);
		assertEquals(View.VISIBLE, firstHeader.getVisibility());
		assertEquals("November-2021 | સંવત ૨૦૭૭-૭૮", firstHeader.getText().toString());
		// The first row shows its section's header, and the second row, from the same section,
		// hides it.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.header).getVisibility());
		assertEquals("November-2021 | સંવત ૨૦૭૭-૭૮", pinned.getText().toString());
		// A top of 0 means the pinned header sits fully in place.
		assertEquals(0, pinned.getTop());

		// November has 60 rows: with its last row half scrolled off, December's header pushes
		// November's up.
		int lastOfNovember = ((SectionIndexer) list.getAdapter()).getPositionForSection(1) - 1;
		// getPositionForSection(1) minus one gives the first section's last row; an offset of
		// minus half the first child's height puts that row's top above the list.
		list.setSelectionFromTop(lastOfNovember, -list.getChildAt(0).getHeight() / 2);
		layout(list);
		assertEquals("November-2021 | સંવત ૨૦૭૭-૭૮", pinned.getText().toString());
		// A negative top means the pinned header is being pushed up while it still shows the first
		// section.
		assertTrue(pinned.getTop() < 0);

		// Selecting the next section's first row brings it to the top, so the pinned header
		// switches to that section and settles back to 0.
		list.setSelection(lastOfNovember + 1);
		layout(list);
		assertEquals("December-2021| સંવત ૨૦૭૮", pinned.getText().toString());
		assertEquals(0, pinned.getTop());

		// the last month of the data is there too
		assertEquals("31-12-2022", ((Composer) list.getItemAtPosition(list.getCount() - 1)).date);
	}

	@Test
	public void tithiCalendarHighlightsTodayAndScrollsItJustBelowTheTop() {
		System.setProperty(FixedTodayRunner.TODAY, "2022-03-15");
		TithiCalendarActivity screen = openTile(6, TithiCalendarActivity.class);
		AmazingListView list = screen.findViewById(R.id.lsComposer);
		int today = 0;
		// Linear scan from position 0 for the fixed day's row, compared in the list's
		// day-month-year format.
		while (!((Composer) list.getItemAtPosition(today)).date.equals("15-03-2022")) {
			today++;
		}
		// The screen scrolls so that the row before today comes first, which leaves today as the
		// second child.
		assertEquals(today - 1, list.getFirstVisiblePosition());
		TextView todayName = list.getChildAt(1).findViewById(R.id.lName);
		TextView otherName = list.getChildAt(0).findViewById(R.id.lName);
		// Today's name is drawn in white, and its neighbour's in black.
		assertEquals(Color.WHITE, todayName.getCurrentTextColor());
		assertEquals(Color.BLACK, otherName.getCurrentTextColor());
		assertEquals("15", ((TextView) list.getChildAt(1).findViewById(R.id.txtdate)).getText().toString());
		// The weekday label is the fixed day's weekday in three capital letters.
		assertEquals("TUE", ((TextView) list.getChildAt(1).findViewById(R.id.txtdayofweek)).getText().toString());
	}

	@Test
	public void contactUsLoadsTheMapAndSendsEmailCallsAndOpensTheWebsite() {
		// Granted before the screen opens, so the call button starts the call directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		ContactUsActivity screen = openTile(8, ContactUsActivity.class);
		WebView map = screen.findViewById(R.id.wvdetail);
		// The map is HTML loaded into the web view with a base URL, so the test searches that data
		// for the map embed link.
		assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("https://www.google.com/maps/embed"));

		screen.findViewById(R.id.txtsendemail).performClick();
		Intent email = chosen(screen);
		assertEquals("message/rfc822", email.getType());
		assertEquals("info@mission.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With the permission already held, a tap sends an ACTION_CALL intent to the first number.
		screen.findViewById(R.id.btnphone_one).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01234567890", call.getDataString());

		screen.findViewById(R.id.txtwebsite).performClick();
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(screen.getString(R.string.websitename_txt), site.getDataString());
	}

	@Test
	public void contactUsAsksForThePhonePermissionAndCallsOnceGranted() {
		// No permission is granted here, so the first tap must only ask for it.
		ContactUsActivity screen = openTile(8, ContactUsActivity.class);
		screen.findViewById(R.id.btnphone_one).performClick();
		// the system's permission prompt opens, and no call
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The prompt's result is fed back by hand, since the shadow does not answer it; once
		// granted, the screen places the call.
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("tel:01234567890", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void contactUsCopyDialogCopiesTheShownNumber() {
		ContactUsActivity screen = openTile(8, ContactUsActivity.class);
		// The second phone button opens a dialog instead of calling.
		screen.findViewById(R.id.btnphone_two).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		String shown = ((TextView) screen.findViewById(R.id.txnumber)).getText().toString();
		assertEquals("09876543210", shown);
		assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void otherAppsListsTheAppsAndOpensAnInstalledOneOrTheListing() {
		OtherAppsActivity screen = openTile(11, OtherAppsActivity.class);
		ListView list = screen.findViewById(R.id.otherappslist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Books", ((TextView) list.getChildAt(0).findViewById(R.id.txtappname)).getText().toString());
		assertEquals("com.talmetia.books", ((TextView) list.getChildAt(0).findViewById(R.id.txtapppackage)).getText().toString());

		// The first app is not installed, so the tap opens its store listing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.talmetia.books", market.getDataString());

		// Installing the second app through HomeTest.install gives it a launcher, so the tap opens
		// the app itself.
		HomeTest.install("com.talmetia.kirtan");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("com.talmetia.kirtan", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

		// The back button finishes the screen.
		screen.findViewById(R.id.imgbtnback).performClick();
		assertTrue(screen.isFinishing());
	}
}
