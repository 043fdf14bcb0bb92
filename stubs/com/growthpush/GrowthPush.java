/*
 * Stand-in for the GrowthPush push service, which can't be had here: each call logs what it got.
 */
package com.growthpush;

import android.content.Context;
import android.util.Log;

public class GrowthPush {

    private static final String TAG = "GrowthPush";
    private static final GrowthPush sInstance = new GrowthPush();

    public static GrowthPush getInstance() {
        return sInstance;
    }

    public GrowthPush initialize(Context context, int applicationId, String credentialId) {
        Log.i(TAG, "initialize " + applicationId + " " + credentialId);
        return this;
    }

    public void register(String senderId) {
        Log.i(TAG, "register " + senderId);
    }

    public void trackEvent(String name) {
        Log.i(TAG, "trackEvent " + name);
    }

    public void setDeviceTags() {
        Log.i(TAG, "setDeviceTags");
    }
}
