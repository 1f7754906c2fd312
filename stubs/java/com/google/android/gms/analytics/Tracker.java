package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker (the served package does not resolve here and its server
 * can't be reached): a hit is written to the log instead of being sent.
 */
public class Tracker {

    public static final String TAG = "Analytics";

    public void send(Map<String, String> hit) {
        Log.i(TAG, "category=" + hit.get(HitBuilders.CATEGORY) + " action=" + hit.get(HitBuilders.ACTION));
    }
}
