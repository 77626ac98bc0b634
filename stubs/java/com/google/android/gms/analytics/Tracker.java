// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics): not served
// here. Only the members the app calls: enableAdvertisingIdCollection(boolean), setScreenName(String),
// send(Map). Each hit sent is built as the real tracker builds it (the hit's parameters plus the
// tracker's &tid and &cd) and kept (read with getSentHits()) and logged, instead of being dispatched.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        synchronized (fields) {
            fields.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        synchronized (fields) {
            hit.putAll(fields);
        }
        if (params != null) {
            hit.putAll(params);
        }
        if (advertisingIdCollection) {
            hit.put("&ate", "1");
        }
        sentHits.add(Collections.unmodifiableMap(hit));
        Log.v(TAG, "Hit sent: " + hit);
    }

    /** Stand-in only: whether enableAdvertisingIdCollection(true) was called last. */
    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    /** Stand-in only: the hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
