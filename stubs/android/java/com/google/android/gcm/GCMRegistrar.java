/*
 * Stand-in for com.google.android.gcm.GCMRegistrar (the old GCM client helper library), which is
 * not served. Only onDestroy(Context) is called by the app. The real one unregisters the retry
 * receiver that its register() call had registered; nothing here registers one, so there is
 * nothing to release. No networking.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class GCMRegistrar {
    private static BroadcastReceiver sRetryReceiver;

    private GCMRegistrar() {
    }

    public static synchronized void onDestroy(Context context) {
        if (sRetryReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sRetryReceiver);
            sRetryReceiver = null;
        }
    }
}
