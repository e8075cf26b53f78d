/*
 * Collects the HTTP method, URL, parameters and headers for one request, then hands them to the
 * networking layer as a RequestParams. Callers add pairs first and call createRequestParams last.
 */
package com.norrolio.testamcatlib.network;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.testamcatlib.model.HeaderXApiClient;

import java.util.HashMap;

public class ApiParams {
    private final HashMap<String, String> paramMap;
    private final HashMap<String, String> headerMap;
    private final int httpMethod;
    private final String url;

    public ApiParams(int httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
        paramMap = new HashMap<>();
        headerMap = new HashMap<>();
    }

     /**
      * Keys are unique; adding an existing key replaces its value.
      */
     public void addParamPair(String key, String value) {

        paramMap.put(key, value);

    }

    public void addHeaderPair(String key, String value) {

        headerMap.put(key, value);

    }

    public RequestParams createRequestParams(Object postObject) {
       // This is a put on every call, so repeated calls keep a single X-Api-Client entry and
       // overwrite any value a caller set for that key.
       addHeaderPair("X-Api-Client", HeaderXApiClient.getInstance().base64EncodeString());
        return new RequestParams(httpMethod, url, headerMap, paramMap, postObject);
    }

    /**
     * Returns the field itself, so changes made through it reach the next createRequestParams.
     */
    public HashMap<String, String> getParamMap() {
        return paramMap;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }
}
