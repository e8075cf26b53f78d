/*
 * Stateless static helpers: a lookup from Volley method codes to verbs for request signing, a
 * connectivity check through ConnectivityManager, and a null-or-empty string test.
 */
package com.norrolio.commonslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small static helpers shared by the network code.
 */
public class Utility {

    /**
     * The verbs indexed by their Volley method code: Request.Method.GET is 0 ... PATCH is 7.
     */
    private static final String[] HTTP_METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private Utility() {
    }

    /**
     * Maps a Volley method code (Request.Method) to the verb that ApiSignature signs, e.g.
     * 1 gives "POST" and 0 gives "GET".
     */
    public static String getHttpMethodString(int httpMethod) {
        // DEPRECATED_GET_OR_POST (-1): Volley posts when there is a body, so sign as POST.
        return httpMethod >= 0 && httpMethod < HTTP_METHODS.length ? HTTP_METHODS[httpMethod] : "POST";
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isConnectingToInternet(Context context) {
        // The service is looked up on the application context, so any Context can be passed; a
        // missing ConnectivityManager counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network still connecting counts as online, so a request
        // may fail if the link never comes up.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace is not empty: " " gives false.
        return value == null || value.isEmpty();
    }
}
