/*
 * Hands data messages to the messaging service as the host does, then reads what it posted from
 * the shadow notification manager. The app's process is set to background or foreground through
 * the shadow activity manager. Further tests check token refresh logging, and that the second
 * splash asks its permissions, registers the device token with the web service stub and opens
 * home. They also cover registration when the phone refuses to give its id.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.util.Collections;
import java.util.List;

import stub.webservice.WebServiceStub;
import stub.youtube.YoutubeApiStub;

/** Push messages, token refresh and the second splash. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The host's process list: the app's process at the given importance. */
	static void appProcess(int importance) {
		// Replaces the shadow's process list with one entry named after the app's package.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = "com.talmetia.ssdm";
		info.importance = importance;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	/**
	 * Hands a data message to the messaging service as the host does, with no screen of the app
	 * open (its process serves only the service); returns the posted notifications.
	 */
	static List<Notification> deliver(String message, String imageUrl, String page) {
		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
		return handle(message, imageUrl, page);
	}

	static List<Notification> handle(String message, String imageUrl, String page) {
		// The action and the from extra are what a delivered data message carries; message,
		// image_url and page form the payload.
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		intent.putExtra("from", "1234567890");
		intent.putExtra("message", message);
		intent.putExtra("image_url", imageUrl);
		intent.putExtra("page", page);
		// Started with start id 1; the test then polls until the service stops itself, which marks
		// the message as handled.
		ShadowService service = shadowOf(Robolectric.buildService(MyFirebaseMessagingService.class, intent)
				.create().startCommand(0, 1).get());
		WsTestUtil.waitFor(service::isStoppedBySelf);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow keeps every notification posted so far in the test, so later calls also
		// return the earlier ones.
		return shadowOf(nm).getAllNotifications();
	}

	static String opens(Notification n) {
		// Reads the intent saved in the notification's PendingIntent to name the screen it opens.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void newsMessagePostsOneNotificationOpeningTheNews() {
		// The image is served by the local stub, so the large picture can be fetched inside the
		// test.
		String image = YoutubeApiStub.start() + "/thumbnails/pTyGJMuHbEL/high.png";
		List<Notification> posted = deliver("New article on the festival", image, "latest_news");

		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("New article on the festival", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A picture in the extras means the image was downloaded and set as the big picture.
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals(LatestNewsandFeatureActivity.class.getName(), opens(n));
	}

	@Test
	public void emptyMessagePostsNothing() {
		// An empty message with an empty image gives no notification.
		assertTrue(deliver("", "", "latest_news").isEmpty());
	}

	@Test
	public void messageWhileAppIsOpenIsKeptForItAndStillPosted() {
		// Foreground importance plus MainActivity as the top task make the app look open.
		appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.talmetia.ssdm", MainActivity.class.getName());
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));

		List<Notification> posted = handle("Satsang at seven", "", "audio");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ssdmpref", 0);
		// The message is kept in the ssdmpref preferences for the open screen to pick up.
		assertTrue(prefs.getBoolean("notifyboolean", false));
		assertEquals("Satsang at seven", prefs.getString("notifymsg", ""));
		assertEquals(1, posted.size());
		assertEquals(AudioAlbumActivity.class.getName(), opens(posted.get(0)));

		// one without image and page is posted too, opening the splash
		posted = handle("Satsang moved to eight", null, null);
		// The count is two because the first notification from this test is still posted.
		assertEquals(2, posted.size());
		assertTrue(posted.stream().anyMatch(n -> opens(n).equals(SplashActivity.class.getName())));
	}

	@Test
	public void unknownPageOpensTheSplash() {
		assertEquals(SplashActivity.class.getName(), opens(deliver("Hello", "", "something_new").get(0)));
	}

	@Test
	public void tokenRefreshIsLoggedAndGivesANewToken() {
		String before = FirebaseInstanceId.getInstance().getToken();
		Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);

		// The refresh must leave a token different from the one before it.
		assertNotEquals(before, FirebaseInstanceId.getInstance().getToken());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyRefreshedToken ssdm:");
		// The first entry under the tag is the debug log of the refresh.
		assertEquals(Log.DEBUG, logs.get(0).type);
		assertEquals("Token refreshed", logs.get(0).msg);
	}

	@Test
	public void secondSplashAsksPermissionsRegistersAndOpensHome() throws Exception {
		WsTestUtil.startService();
		SplashActivityCopy splash = Robolectric.buildActivity(SplashActivityCopy.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		// The request code identifies the splash's own combined permission request.
		assertEquals(SplashActivityCopy.MULTIPLE_PERMISSIONS, asked.requestCode);
		// Taken off the queue so that the next started activity is the one the splash opens.
		shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
		shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
		// One grant for each of the two requested permissions.
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		// Waits for the splash to start its next screen.
		WsTestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The stub records each registered device; the first one's DeviceToken must equal the id
		// the splash kept in its static regId.
		String token = WebServiceStub.devices().values().iterator().next().getString("DeviceToken");
		assertEquals(SplashActivityCopy.regId, token);
		assertTrue(token.length() > 100);
	}

	@Test
	public void secondSplashRegistersAndSyncsWhenThePhoneWithholdsItsId() {
		WsTestUtil.startService();
		// Both permissions are granted up front, so the test never answers a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The telephony shadow is told the phone-state permission is missing, so reading the
		// phone's id is refused even though the app holds it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		Robolectric.buildActivity(SplashActivityCopy.class).setup();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SsdmPrefs", 0);
		// A non-empty lastUpdatedDate in SsdmPrefs shows that the sync ran, and the stub must then
		// hold exactly one device.
		WsTestUtil.waitFor(() -> !prefs.getString("lastUpdatedDate", "").isEmpty());
		assertEquals(1, WebServiceStub.devices().size());
	}
}
