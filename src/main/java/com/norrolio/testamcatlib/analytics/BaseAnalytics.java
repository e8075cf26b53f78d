/*
 * Holds one GoogleAnalytics instance and one release tracker for the whole process, creating each
 * lazily on first use. getDefaultTracker is synchronized on the class. The tracker is therefore
 * built once from the release_tracker XML configuration, and the same object is returned
 * afterwards.
 */
package com.norrolio.testamcatlib.analytics;

import android.content.Context;

import com.norrolio.testamcatlib.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseAnalytics {
    private static GoogleAnalytics googleAnalytics;
    private static Tracker releaseTracker;
    private static Tracker debugTracker;

    public synchronized static Tracker getDefaultTracker(Context applicationContext) {

        BaseAnalytics.getGoogleAnalytics(applicationContext);
        if (releaseTracker == null) {
            releaseTracker = googleAnalytics.newTracker(R.xml.release_tracker);
        }
        return releaseTracker;
    }

    /**
     * Creates the GoogleAnalytics instance only when none exists, checking again inside the class
     * lock so two threads cannot both create it.
     */
    private static GoogleAnalytics getGoogleAnalytics(Context applicationContext) {
        if (googleAnalytics == null) {
            synchronized (BaseAnalytics.class) {
                if (googleAnalytics == null) {
                    googleAnalytics = GoogleAnalytics.getInstance(applicationContext);
                }
            }
        }
        return googleAnalytics;
    }


}
