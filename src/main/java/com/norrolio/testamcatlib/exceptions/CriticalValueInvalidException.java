/*
 * Message-only subclass; handleException sends its ApiResponse, which is always null here, to
 * criticalValueInvalid.
 */
package com.norrolio.testamcatlib.exceptions;

public class CriticalValueInvalidException extends BaseTestAmcatException {

    public CriticalValueInvalidException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return CriticalValueInvalidException.CRITICAL_VALUE_INVALID;
    }
}
