/*
 * Message-only subclass; its toString() makes handleException pass the message to
 * noInterNetConnectivity.
 */
package com.norrolio.testamcatlib.exceptions;

public class NoInternetConnectivityException extends BaseTestAmcatException {

    public NoInternetConnectivityException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return NoInternetConnectivityException.NO_INTERNET_CONNECTIVITY;
    }
}
