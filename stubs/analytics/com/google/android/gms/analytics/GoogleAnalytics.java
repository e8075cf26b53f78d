// Stand-in for Google Analytics (play-services-analytics-impl), which no registry serves: only the members
// the app calls. Hits are not sent anywhere; each tracker keeps them in memory and logs them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId is ignored here, while the library configures the tracker from that XML
     * resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
