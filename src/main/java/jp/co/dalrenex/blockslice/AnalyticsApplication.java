/*
 * Keeps one Google Analytics tracker for the whole app, built from the ga_tracker XML on first
 * request and reused by every later caller.
 */
package jp.co.dalrenex.blockslice;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    Tracker mTracker;

    /**
     * Synchronized so that callers on different threads cannot each build a tracker; the first
     * call creates it and every later call returns the same instance.
     */
    synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_tracker);
        }
        return mTracker;
    }
}
