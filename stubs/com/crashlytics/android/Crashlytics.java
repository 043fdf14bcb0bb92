/*
 * Stand-in for the Crashlytics crash reporting service, which can't be had here: it only logs its start.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
