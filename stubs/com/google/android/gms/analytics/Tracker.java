/*
 * Stand-in for Google Analytics' tracker: send logs the hit with the tracking id and screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit " + params + " tid=" + mTrackingId + " screen=" + mScreenName);
    }
}
