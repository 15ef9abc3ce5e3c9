/*
 * Stand-in for the Google Analytics service's client (com.google.android.gms.analytics), which no
 * package registry serves. An analytics service is not rebuilt here: trackers send nothing and log
 * each hit they are given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
