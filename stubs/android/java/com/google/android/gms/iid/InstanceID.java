/*
 * Stand-in for com.google.android.gms.iid.InstanceID (Google Play services Instance ID), which is
 * not served. getInstance(Context) and getToken(String, String, Bundle) are what the app calls:
 * a token is made at random for each sender and scope and kept for the life of the process. As
 * the real one, it refuses to run on the main thread (IOException "MAIN_THREAD"). No networking.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class InstanceID {
    private static InstanceID instance;
    private static final SecureRandom random = new SecureRandom();

    private final Map<String, String> tokens = new HashMap<>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String key = authorizedEntity + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            byte[] b = new byte[105];
            random.nextBytes(b);
            token = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            tokens.put(key, token);
        }
        return token;
    }
}
