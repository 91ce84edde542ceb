package com.ralsadex.pustaka.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.pustaka.MainActivity;
import com.ralsadex.pustaka.utils.Debug;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Woken every 3 hours by the alarm that AlarmFirebase sets: keeps the Firebase token fresh for
 * the next device registration.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                MainActivity.gcm = token;
            }
        } catch (Exception e) {
            Debug.e(TAG, e.toString());
        }
    }
}
