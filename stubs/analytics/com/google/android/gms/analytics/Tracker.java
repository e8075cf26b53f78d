// Stand-in for Google Analytics' Tracker: logs the hits it is given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        // Unlike the library's Tracker, nothing is queued for dispatch.
        Log.d("Tracker", "hit " + sent);
    }
}
