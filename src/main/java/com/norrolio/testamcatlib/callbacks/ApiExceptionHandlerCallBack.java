/*
 * Input, connectivity and generic failures arrive as a plain message, while server-side cases get
 * the full ApiResponse so its details can be read or the base URL switched.
 */
package com.norrolio.testamcatlib.callbacks;

import com.norrolio.testamcatlib.network.ApiResponse;

/**
 * Receives the outcome of BaseTestAmcatException.handleException, one method per kind of failure.
 */
public interface ApiExceptionHandlerCallBack {
    void inputParamsNull(String message);

    void criticalValueInvalid(ApiResponse apiResponse);

    void noInterNetConnectivity(String message);

    /**
     * @return true when the fault was handled
     */
    boolean serverFault(ApiResponse apiResponse);

    void somethingWentWrong(String message);

    void changeBaseUrl(ApiResponse apiResponse);
}
