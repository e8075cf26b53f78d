/*
 * Plain value holder that a caller fills once and ApiCall reads on each send; the fields have no
 * setters, but both maps are shared with the caller and may be null.
 */
package com.norrolio.commonslib.network.params;

import java.util.HashMap;

/**
 * Everything ApiCall needs to send one request: the Volley method code (Request.Method, 0 = GET,
 * 1 = POST), the full URL, the header and form-parameter maps and a tag for cancelling. The maps
 * are kept by reference, so a caller may still add entries after building this object.
 */
public class RequestParams {

    /**
     * A Volley Request.Method code; Utility.getHttpMethodString turns it into the verb used for
     * signing.
     */
    private int httpMethod;
    private String url;
    private HashMap<String, String> headers;
    private HashMap<String, String> parameters;
    /**
     * Set on the Volley request only when non-null, so RequestQueue.cancelAll(tag) can drop it.
     */
    private Object tag;

    public RequestParams(int httpMethod, String url, HashMap<String, String> headers,
                         HashMap<String, String> parameters, Object tag) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.headers = headers;
        this.parameters = parameters;
        this.tag = tag;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Headers and parameters are printed in full, in HashMap order.
        return "RequestParams{method=" + httpMethod + ", url=" + url + ", params=" + parameters
                + ", headers=" + headers + ", tag=" + tag + "}";
    }
}
