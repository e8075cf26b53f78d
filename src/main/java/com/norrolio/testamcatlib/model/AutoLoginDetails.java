/*
 * Copies partnerId, authKey and returnUrl out of an AutoLoginData once, into final fields, and
 * serializes just those three to JSON with Gson; later changes to the source are not seen.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.GsonBuilder;

/**
 * Class to hold the auto login data that is serialized to JSON
 */
public class AutoLoginDetails {

    private final int partnerId;
    private final String authKey;
    private final String returnUrl;

    public AutoLoginDetails(AutoLoginData autoLoginData) {
        this.partnerId = autoLoginData.getPartnerId();
        this.authKey = autoLoginData.getAuthKey();
        this.returnUrl = autoLoginData.getReturnUrl();
    }


    public String toJSON(){

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Keeps characters such as = and & in returnUrl literal instead of Gson's default unicode
        // escapes.
        gsonBuilder.disableHtmlEscaping();
        return gsonBuilder.create().toJson(this);
    }
}
