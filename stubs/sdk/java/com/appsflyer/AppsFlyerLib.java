package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution SDK, which is not served here. Each event writes one line
 * to the Android log; attribution itself is not rebuilt.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "Event " + eventName + ": " + eventValue);
    }
}
