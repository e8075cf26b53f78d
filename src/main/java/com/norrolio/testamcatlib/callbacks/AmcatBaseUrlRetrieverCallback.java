/*
 * Two outcomes of looking up the API base URL: the URL itself, or a failure message.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Result of fetching the base URL to use for the AMCAT API.
 */
public interface AmcatBaseUrlRetrieverCallback {
    void onSuccess(String baseUrl);

    void onFailure(String message);
}
