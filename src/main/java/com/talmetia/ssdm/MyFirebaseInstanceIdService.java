package com.talmetia.ssdm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives registration token changes from Firebase Instance ID.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not logged
        Log.d("MyRefreshedToken ssdm:", refreshedToken != null ? "Token refreshed" : "No token");
    }

}
