/*
 * A field asks its host for a search list keyed by name and elementKey, a multi select tied to a
 * view, or a resume upload that may throw JSONException.
 */
package com.norrolio.testamcatlib.callbacks;

import android.view.View;

import com.norrolio.testamcatlib.model.RegistrationForm;

import org.json.JSONException;

/**
 * Requests from a registration form field to its host: open a search list, a multi select, or a resume upload.
 */
public interface ShowDataIntoList {
    void showList(String name, String elementKey);

    void onMultiSelect(View view, RegistrationForm registrationForm);

    void checkPermissionAndUploadResume(RegistrationForm registrationForm) throws JSONException;
}
