/*
 * Checks the splash screen's sync with the web service. On first start it registers the device,
 * fills the local audio tables in SQLite and stores the service's last update time in SsdmPrefs. A
 * later start sends that time back, so it asks only for changes. Other tests cover a phone that
 * withholds its id and a device with no network. setUp resets the service through WsTestUtil and
 * grants the phone and storage permissions the splash asks for. audioRequests and count read back
 * what was sent and stored.
 */
package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.talmetia.ssdm.model.DBHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SplashSyncTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		WsTestUtil.startService();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		prefs = app.getSharedPreferences("SsdmPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void splashRegistersFillsAudioTablesAndLaterAsksOnlyForChanges() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The stored date is written last in the sync, so waiting on it waits for the whole first
		// run.
		WsTestUtil.waitFor(() -> !prefs.getString("lastUpdatedDate", "").isEmpty());

		assertEquals("2024-04-20 09:30:00", prefs.getString("lastUpdatedDate", ""));
		// Exactly one device registration reached the service.
		assertEquals(1, WebServiceStub.devices().size());
		DBHandler dbHandler = new DBHandler(app);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		assertEquals(4, count(db, "audio_sections"));
		assertEquals(5, count(db, "audio_albums"));
		assertEquals(11, count(db, "audio_album_tracks"));
		dbHandler.close();
		// The first audio request sends an empty date, since none was stored yet.
		assertEquals("", audioRequests().get(0).getString("last_updated_date"));

		// a second start asks only for what changed since the stored date
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The second start reuses the same preferences, so its request carries the stored date.
		WsTestUtil.waitFor(() -> audioRequests().size() == 2);
		assertEquals("2024-04-20 09:30:00", audioRequests().get(1).getString("last_updated_date"));
	}

	@Test
	public void splashRegistersWhenThePhoneWithholdsItsId() {
		// Makes TelephonyManager calls that need phone state fail. Registration must still happen
		// without the device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		WsTestUtil.waitFor(() -> !prefs.getString("lastUpdatedDate", "").isEmpty());
		assertEquals(1, WebServiceStub.devices().size());
	}

	@Test
	public void offlineSplashOpensMainWithoutCallingTheService() {
		// With no active network, the splash must skip the service and go straight on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		WsTestUtil.waitFor(splash::isFinishing);

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(WebServiceStub.requests().isEmpty());
		assertEquals("", prefs.getString("lastUpdatedDate", ""));
	}

	static List<JSONObject> audioRequests() {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : WebServiceStub.requests()) {
			// optString gives an empty string for a request with no request field, so such
			// requests are skipped instead of throwing.
			if (r.optString("request").equals("get_audio_update")) {
				out.add(r);
			}
		}
		return out;
	}

	static int count(SQLiteDatabase db, String table) {
		// COUNT(*) always returns one row, so moveToFirst lands on it. The cursor is closed by
		// try-with-resources.
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
