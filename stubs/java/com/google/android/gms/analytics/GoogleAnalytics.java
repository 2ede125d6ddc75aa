// Stand-in for Google Play services' GoogleAnalytics (not served on Maven Central: the -impl parts holding it are not):
// hands out Trackers that keep what they are sent, nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) { return new Tracker(configResId); }
}
