/*
 * Plain message-only checked exception; handleException treats it as unknown and calls
 * somethingWentWrong.
 */
package com.norrolio.testamcatlib.exceptions;

public class CancelCalledException extends Exception {

    public CancelCalledException(String message) {
        super(message);
    }
}
