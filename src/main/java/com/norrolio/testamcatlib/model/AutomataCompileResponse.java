/*
 * Holds the status and content strings of a compile response. parse builds one from raw JSON text,
 * and the Parcel methods move it between Android components.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONException;

/**
 * Class to hold response of automata compile API
 */
public class AutomataCompileResponse implements Parcelable {

    private String status;
    private String content;

    /**
     * Reads content before status, matching the order writeToParcel uses.
     */
    protected AutomataCompileResponse(Parcel in) {
        content = in.readString();
        status = in.readString();
    }

    public static final Creator<AutomataCompileResponse> CREATOR = new Creator<AutomataCompileResponse>() {
        @Override
        public AutomataCompileResponse createFromParcel(Parcel in) {
            return new AutomataCompileResponse(in);
        }

        @Override
        public AutomataCompileResponse[] newArray(int size) {
            return new AutomataCompileResponse[size];
        }
    };

    public AutomataCompileResponse() {
    }

    /**
     * Null input returns null. A JSONException caught while building the CustomJsonObject leaves
     * the result null. One raised after the object exists returns it with only the fields set so
     * far, so callers must check for null.
     */
    public static AutomataCompileResponse parse(String response) {
        AutomataCompileResponse automataCompileResponse = null;
        if (response != null) {
            try {
                CustomJsonObject tmpResponse = new CustomJsonObject(response);
                automataCompileResponse = new AutomataCompileResponse();
                automataCompileResponse.setContent(tmpResponse.getString("content"));
                automataCompileResponse.setStatus(tmpResponse.getString("status"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return automataCompileResponse;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(status);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
