// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): not served here.
// Only the members the app calls: getInstance(Context), newTracker(String). Trackers keep the hits
// they are sent instead of dispatching them (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One instance per process; the context is not needed by the stand-in. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
