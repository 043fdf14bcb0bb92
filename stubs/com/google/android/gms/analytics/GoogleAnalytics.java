/*
 * Stand-in for Google Analytics, which can't be had here: trackers are made from a tracker XML
 * resource and log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Each call makes a new instance here, unlike the library, which hands out one shared
        // instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * Reads the tracking id from the string named ga_trackingId in the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad tracker configuration " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
