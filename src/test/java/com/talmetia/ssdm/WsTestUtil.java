package com.talmetia.ssdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.webservice.WebServiceStub;

/** Shared steps of the web service screen tests: the stand-in service and waiting for tasks. */
final class WsTestUtil {
	private WsTestUtil() {
	}

	/** Starts the stand-in with fresh state and sets up Picasso's provider as a device would. */
	static void startService() {
		WebServiceStub.start();
		WebServiceStub.reset();
		Robolectric.setupContentProvider(PicassoProvider.class, "com.talmetia.ssdm.com.squareup.picasso");
	}

	/** Taps the home tile at position and builds the screen it starts. */
	static <T extends Activity> T openFromHome(int position, Class<T> screen) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gridViewhomepage)).performItemClick(null, position, position);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Waits for background work alone, the main looper standing still. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; AsyncTasks run on real threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		fail("condition not reached in time");
	}
}
