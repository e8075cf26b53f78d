/*
 * Copies all fields from another exception; handleException passes its ApiResponse to serverFault.
 */
package com.norrolio.testamcatlib.exceptions;

public class ServerFaultException extends BaseTestAmcatException {

    public ServerFaultException(BaseTestAmcatException obj) {
        super(obj);
    }

    @Override
    public String toString() {
        return ServerFaultException.SERVER_FAULT;
    }
}
