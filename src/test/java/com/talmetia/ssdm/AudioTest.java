/*
 * Each test builds its screens the way the app links them: a helper takes the intent the previous
 * activity recorded, sets up the named activity with it, and runs the main looper. Playback tests
 * go through tapTrack. It creates one SongService per test and hands it every recorded start. It
 * then steps the main looper clock, so the MediaPlayer shadow's prepare delay, the one-second
 * progress posts and the end of each track all happen. PlayerConstants is static, so setUp resets
 * it, and tearDown destroys the service, which releases its player and clears the handlers it set.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetia.ssdm.service.SongService;
import com.talmetia.ssdm.util.MediaItem;
import com.talmetia.ssdm.util.PlayerConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.webservice.WebServiceStub;

/**
 * Audio: the catalogue synced by the splash from the web service stand-in, its three screens, and
 * playback through SongService. Robolectric records started services without running them, so the
 * test does the host's part: it creates SongService and hands it each start, and it gives the
 * host's MediaPlayer the tracks' data sources (one minute each).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/**
	 * Every track is registered as 60 000 ms long, so a track ends after one minute of clock time
	 * and the end label reads 01:00.
	 */
	private static final int TRACK_MS = 60_000;
	/**
	 * Each time a track is started or changed, the clock must move at least this far before
	 * onPrepared can start playback.
	 */
	private static final int PREPARE_MS = 100;

	private Application app;
	/**
	 * Null until the first tapTrack, then kept so that later taps in the same test reach the same
	 * service and its single MediaPlayer.
	 */
	private ServiceController<SongService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WebServiceStub.start();
		WebServiceStub.reset();
		// Granted up front so the screens run as if the user had allowed them; the tests that need
		// a refusal deny storage afterwards.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Set up by hand before any screen loads images through Picasso.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
				"com.talmetia.ssdm.com.squareup.picasso");
		// These static fields outlive a test in the same process, so each test starts with an
		// empty list, index 0 and nothing playing.
		PlayerConstants.SONGS_LIST = new ArrayList<MediaItem>();
		PlayerConstants.SONG_NUMBER = 0;
		PlayerConstants.SONG_PAUSED = true;
	}

	@After
	public void tearDown() {
		if (service != null) {
			// onDestroy releases the MediaPlayer and nulls the three handlers, so the next test's
			// service sets its own.
			service.destroy();
		}
	}

	@Test
	public void sectionsShowInNumericSortOrderWithoutDeleted() {
		AudioAlbumActivity sections = openSections();
		// texts reads every adapter item, not only the laid-out children, so this is the whole
		// section list in display order.
		assertEquals(List.of("Kirtan", "Bhajan", "Pravachan"), texts(sections, R.id.gridViewaudiopage, R.id.img_text));
	}

	@Test
	public void sectionShowsItsAlbumsByNameWithTrackCount() {
		// Position 1 is the Bhajan section, as the order in the previous test shows.
		AudioAlbumListActivity albums = openAlbums(openSections(), 1);
		assertEquals("Bhajan", ((TextView) albums.findViewById(R.id.txttitleofpage)).getText().toString());
		assertEquals(List.of("Evening Bhajans", "Morning Bhajans"), texts(albums, R.id.gridViewaudiopage, R.id.img_text));
		// Index 1 is Morning Bhajans, whose three tracks the next test lists.
		assertEquals("3 Track", texts(albums, R.id.gridViewaudiopage, R.id.txtimagecount).get(1));
	}

	@Test
	public void albumShowsItsTracksInSortOrder() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		assertEquals("Morning Bhajans", text(album, R.id.textViewheadercount));
		assertEquals(List.of("Prabhat Bhajan", "Prarthana", "Mangal Bhajan"), texts(album, R.id.albumlistview, R.id.txtsongname));
	}

	@Test
	public void tapPlaysTrackShowsNameAndPauseButton() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		// Position 1 is Prarthana, the second track in the order checked above.
		tapTrack(album, 1);
		assertEquals("Prarthana", text(album, R.id.txt_track_name));
		assertEquals(View.VISIBLE, album.findViewById(R.id.btn_play_pause_pause).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.btn_play_pause).getVisibility());
		// Worked numbers: after 2000 ms of play the percent is 2000 * 100 / 60000 = 3.33, which
		// integer division cuts to 3, shown as 00:02 of 01:00.
		advance(2000);
		assertEquals("00:02", text(album, R.id.txtstarttime));
		assertEquals("01:00", text(album, R.id.txtendtime));
		assertEquals(3, ((SeekBar) album.findViewById(R.id.songseekbar)).getProgress());
	}

	@Test
	public void pausePlaySeekNextAndPreviousDoWhatTheySay() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		tapTrack(album, 0);
		advance(2000);
		// Paused after 2 s of play.
		click(album, R.id.btn_play_pause_pause);
		assertEquals(View.VISIBLE, album.findViewById(R.id.btn_play_pause).getVisibility());
		// Five seconds pass while paused; the position must not move.
		advance(5000);
		click(album, R.id.btn_play_pause);
		assertEquals(View.VISIBLE, album.findViewById(R.id.btn_play_pause_pause).getVisibility());
		// One more second of play: 2 s before the pause plus 1 s now gives 3 s.
		advance(1000);
		assertEquals("00:03", text(album, R.id.txtstarttime)); // the pause held the position

		SeekBar seekBar = album.findViewById(R.id.songseekbar);
		seekBar.setProgress(50);
		// The release callback is called by hand because setProgress does not simulate a touch; 50
		// percent of 60 000 ms is 30 000 ms, read back as 00:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// Runs the queued seek and progress messages without moving the clock, so the label shows
		// the seek target and not later playback.
		advance(0);
		assertEquals("00:30", text(album, R.id.txtstarttime));

		// From index 0, forward gives 1, back gives 0, and back again wraps to the last index, 2.
		click(album, R.id.btn_forward);
		// Lets the newly chosen source finish preparing before the name is checked.
		advance(PREPARE_MS);
		assertEquals("Prarthana", text(album, R.id.txt_track_name));
		click(album, R.id.btn_backward);
		advance(PREPARE_MS);
		assertEquals("Prabhat Bhajan", text(album, R.id.txt_track_name));
		click(album, R.id.btn_backward);
		advance(PREPARE_MS);
		assertEquals("Mangal Bhajan", text(album, R.id.txt_track_name));
	}

	@Test
	public void nextOnLastTrackGoesToFirst() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		tapTrack(album, 2);
		// From the last index, 2, forward wraps to 0.
		click(album, R.id.btn_forward);
		advance(PREPARE_MS);
		assertEquals("Prabhat Bhajan", text(album, R.id.txt_track_name));
		assertEquals(0, PlayerConstants.SONG_NUMBER);
	}

	@Test
	public void trackThatEndsMovesOnToTheNext() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		tapTrack(album, 0);
		// tapTrack has already moved past the first prepare. Then 60 000 ms plays the first track
		// to its end, completion moves on to the next track, 100 ms prepares it and 1000 ms plays
		// it, giving 00:01.
		advance(TRACK_MS + PREPARE_MS + 1000);
		assertEquals("Prarthana", text(album, R.id.txt_track_name));
		assertEquals("00:01", text(album, R.id.txtstarttime));
	}

	@Test
	public void downloadIconEnqueuesTrackIntoDownloadsAndHides() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		// The icon is taken from the shown row, so the visibility checked after the tap is that
		// same view's.
		View icon = row(album, 1).findViewById(R.id.imgdownload);
		icon.performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Polled, because the enqueue need not have happened by the time performClick returns.
		waitFor(() -> dm.getRequestCount() == 1);
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals("Audio Track Downloading.", ShadowToast.getTextOfLatestToast());
		DownloadManager.Request request = dm.getRequest(0); // the first id
		assertEquals(PlayerConstants.SONGS_LIST.get(1).getPath(), shadowOf(request).getUri().toString());
		assertTrue(PlayerConstants.SONGS_LIST.get(1).getPath().endsWith("/files/audio/prarthana.mp3"));
		// The file goes to the public Downloads folder under the track title plus .mp3, not under
		// the URL's lower-case file name.
		File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Prarthana.mp3");
		assertEquals(expected.getAbsolutePath(), shadowOf(request).getDestination().getPath());
	}

	@Test
	public void downloadWithoutStoragePermissionExplainsAndQueuesNothing() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		// Denied only after the screen is open, so only the download tap meets the refusal.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		View icon = row(album, 1).findViewById(R.id.imgdownload);
		icon.performClick();
		// The negative button closes the explanation; after that the icon stays and nothing is
		// queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void offlineDownloadAndTapSayNoInternet() {
		AudioSingleAlbumListActivity album = openMorningBhajans();
		// With no active network, both the download icon and a tap on the row must stop at the
		// no-connection toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View icon = row(album, 0).findViewById(R.id.imgdownload);
		icon.performClick();
		idle();
		assertEquals("You don't have Internet Connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, icon.getVisibility());

		ListView list = album.findViewById(R.id.albumlistview);
		// Position and id 0: the first track.
		list.performItemClick(row(album, 0), 0, 0);
		idle();
		assertEquals("You don't have Internet Connection.", ShadowToast.getTextOfLatestToast());
		// No service start was recorded, so nothing tries to stream the track.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	// ---- the screens as the app joins them ----

	/** Splash (syncs the catalogue from the stand-in), then home tile 2. */
	private AudioAlbumActivity openSections() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The sync counts as done once the prefs hold a non-empty lastUpdatedDate. Each round
		// moves the clock 200 ms so the splash's delayed work can run, for up to 150 rounds, or 30
		// s of clock.
		waitFor(() -> !app.getSharedPreferences("SsdmPrefs", 0).getString("lastUpdatedDate", "").isEmpty(), 200);
		MainActivity main = next(splash, MainActivity.class);
		// Home tile 2 opens the audio sections.
		clickItem(main.findViewById(R.id.gridViewhomepage), 2);
		return next(main, AudioAlbumActivity.class);
	}

	private AudioAlbumListActivity openAlbums(AudioAlbumActivity sections, int position) {
		clickItem(sections.findViewById(R.id.gridViewaudiopage), position);
		return next(sections, AudioAlbumListActivity.class);
	}

	private AudioSingleAlbumListActivity openMorningBhajans() {
		AudioAlbumListActivity albums = openAlbums(openSections(), 1);
		// The second album of the Bhajan section is Morning Bhajans.
		clickItem(albums.findViewById(R.id.gridViewaudiopage), 1);
		AudioSingleAlbumListActivity album = next(albums, AudioSingleAlbumListActivity.class);
		// Reads SONGS_LIST only once the album screen has filled it; each path gets a one-minute
		// duration and the prepare delay.
		for (MediaItem item : PlayerConstants.SONGS_LIST) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()),
					new ShadowMediaPlayer.MediaInfo(TRACK_MS, PREPARE_MS));
		}
		return album;
	}

	/** Taps a track, hands the started SongService its start as the host does, lets it prepare. */
	private void tapTrack(AudioSingleAlbumListActivity album, int position) {
		ListView list = album.findViewById(R.id.albumlistview);
		list.performItemClick(row(album, position), position, position);
		// A service start is recorded, not run, so the test waits for it; peek leaves it queued
		// for the get below, which consumes it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(SongService.class.getName(), start.getComponent().getClassName());
		// Created only once, because a second create would run onCreate again and replace the
		// static handlers and the MediaPlayer.
		if (service == null) {
			service = Robolectric.buildService(SongService.class, start).create();
		}
		// Delivers this tap's intent as a start with flags 0 and start id 1; SongService then
		// plays whatever SONG_NUMBER now points at.
		service.withIntent(start).startCommand(0, 1);
		// After the prepare delay, onPrepared starts playback unless SONG_PAUSED is set.
		advance(PREPARE_MS);
		// Waits until playback is on and the screen has swapped to the pause button.
		waitFor(() -> !PlayerConstants.SONG_PAUSED && album.findViewById(R.id.btn_play_pause).getVisibility() == View.GONE);
	}

	private <T extends Activity> T next(Activity from, Class<T> screen) {
		// Consumes the recorded intent, so each call sees the next screen that was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built with the recorded intent so the screen gets the extras its caller set.
		T started = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return started;
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// getView with no recycled view builds the item even when the grid has not laid out its
		// children, and the click goes to the view's item listener.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static View row(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.albumlistview);
		// Children are indexed from the first visible row, so the position is shifted by it; a row
		// scrolled off screen fails the assert.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		return row;
	}

	private static List<String> texts(Activity screen, int adapterViewId, int textId) {
		AdapterView<?> view = screen.findViewById(adapterViewId);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each item is built afresh from the adapter, so items off screen count too.
			out.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void advance(long ms) {
		// Runs due main-looper tasks while moving the clock by ms; with 0 it runs only what is due
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 0);
	}

	/** Bounded wait for background threads (AsyncTask, HTTP), moving the clock by stepMs a round. */
	private static void waitFor(BooleanSupplier condition, long stepMs) {
		// Up to 150 rounds of 20 ms real sleep, about 3 s in all, so background threads can
		// finish; the clock moves by stepMs each round.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			advance(stepMs);
		}
		// Checked once more so that a timeout fails with this message.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
