/*
 * Message-only subclass; its toString() makes handleException pass the message to inputParamsNull.
 */
package com.norrolio.testamcatlib.exceptions;

public class InputParamsNullException extends BaseTestAmcatException {

    public InputParamsNullException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return InputParamsNullException.INPUT_PARAMS_NULL;
    }
}
