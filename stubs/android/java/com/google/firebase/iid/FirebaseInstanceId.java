/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which is not
 * served here. getInstance() and getToken() are what the app calls: the token is made here at
 * random on first use and kept for the life of the process; a token refresh delivered to
 * FirebaseInstanceIdService replaces it with a new one. No networking.
 */
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private static final SecureRandom random = new SecureRandom();

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = randomPart(8) + ":" + randomPart(105);
        }
        return token;
    }

    /**
     * Drops the current token so that the next getToken() makes a new one.
     */
    synchronized void refresh() {
        token = null;
    }

    private static String randomPart(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
