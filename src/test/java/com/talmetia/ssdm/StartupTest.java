/*
 * Checks that the splash screen opens the home screen, whose grid shows twelve tiles titled from
 * the image_name_ids array. Also checks that both splash screens still finish when storage
 * permission is denied. The first test polls for the splash's started intent itself. The second
 * uses WsTestUtil to start the service and to wait.
 */
package com.talmetia.ssdm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashOpensHomeGridOfTwelveNamedTiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Up to 100 rounds, each with a 50 ms real sleep and 100 ms of looper time. That gives
        // background threads about 5 s and delayed main-thread posts about 10 s of simulated time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so home starts as the app would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = main.findViewById(R.id.gridViewhomepage);
        String[] names = main.getResources().getStringArray(R.array.image_name_ids);
        assertEquals(12, grid.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            // Each tile view is made by the adapter with no recycled view, and its text is
            // compared with the array entry at the same index.
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_text);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void splashesGoOnWhereStorageIsNeverGranted() {
        WsTestUtil.startService();
        // Only phone state is granted, so each splash still asks for a permission, which is then
        // answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (Class<? extends Activity> screen : Arrays.asList(SplashActivity.class, SplashActivityCopy.class)) {
            Activity splash = Robolectric.buildActivity(screen).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            // Answers the request with one PERMISSION_DENIED entry. The screen must go on to
            // finish rather than wait.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            WsTestUtil.waitFor(splash::isFinishing);
        }
    }
}
