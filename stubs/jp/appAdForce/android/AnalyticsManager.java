/*
 * Stand-in for the AppAdForce ad measurement SDK, which can't be had here: it logs the session start.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {

    public static void sendStartSession(Context context) {
        Log.i("AppAdForce", "sendStartSession " + context.getPackageName());
    }
}
