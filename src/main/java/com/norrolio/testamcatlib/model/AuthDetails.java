/*
 * Holds an API login: token, secret key, user name and type, validity dates and an active flag.
 * parseAuthDetails builds it from a CustomJsonObject, then calls BaseModel.checkRequired, with
 * apiToken and apiSecretKey marked Required. The Parcel methods let an instance pass between
 * Android components. pid is not read from JSON and stays 0 unless setPid is called.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONException;

public class AuthDetails extends BaseModel implements Parcelable {

    private int pid;
    private String userName;
    private String userType;
    /**
     * Marked Required for BaseModel.checkRequired, which parseAuthDetails calls once every field
     * is filled.
     */
    @Required
    private String apiToken;
    @Required
    private String apiSecretKey;
    private String createdOn;
    private String expiresOn;
    private boolean isActive;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getApiSecretKey() {
        return apiSecretKey;
    }

    public void setApiSecretKey(String apiSecretKey) {
        this.apiSecretKey = apiSecretKey;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Returns null for null input without running the check. The JSON key apiSecret fills the
     * field apiSecretKey. isActive is true only when the number is exactly 1, so 0 or 2 both give
     * false.
     */
    public static AuthDetails parseAuthDetails(CustomJsonObject jObjAuth) throws JSONException, CriticalValueInvalidException {

        AuthDetails authDetails = null;
        if (jObjAuth != null) {
            String apiToken = jObjAuth.getString("apiToken");
            String apiSecret = jObjAuth.getString("apiSecret");
            authDetails = new AuthDetails(apiToken, apiSecret);
            authDetails.setUserName(jObjAuth.getString("userName"));
            authDetails.setUserType(jObjAuth.getString("userType"));
            authDetails.setCreatedOn(jObjAuth.getString("createdOn"));
            authDetails.setExpiresOn(jObjAuth.getString("expiresOn"));
            authDetails.setIsActive(jObjAuth.getInt("isActive") == 1);

            // Runs after all setters; any exception it throws propagates, and the caller then gets
            // no AuthDetails.
            BaseModel.checkRequired(authDetails);
        }
        return authDetails;
    }

    @Override
    public String toString() {
        // Appends every field, token and secret key included, to BaseModel's toString text.
        return super.toString() +" String is : "+ getPid() + " " + getUserName() + " "+ getUserType() + " " + getApiToken() + " " + getApiSecretKey() + " " + getCreatedOn() + " " + getExpiresOn() + " " + isActive;
    }

    /**
     * The only public constructor, so both values must be supplied when an instance is made
     * outside parsing; the other fields start as null, false or 0.
     */
    public AuthDetails(String apiToken, String apiSecretKey) {
        this.apiToken = apiToken;
        this.apiSecretKey = apiSecretKey;
    }


    /**
     * Reads in the order writeToParcel writes: pid, the six strings, then isActive as a byte where
     * nonzero means true.
     */
    protected AuthDetails(Parcel in) {
        pid = in.readInt();
        userName = in.readString();
        userType = in.readString();
        apiToken = in.readString();
        apiSecretKey = in.readString();
        createdOn = in.readString();
        expiresOn = in.readString();
        isActive = in.readByte() != 0;
    }

    public static final Creator<AuthDetails> CREATOR = new Creator<AuthDetails>() {
        @Override
        public AuthDetails createFromParcel(Parcel in) {
            return new AuthDetails(in);
        }

        @Override
        public AuthDetails[] newArray(int size) {
            return new AuthDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeString(userName);
        dest.writeString(userType);
        dest.writeString(apiToken);
        dest.writeString(apiSecretKey);
        dest.writeString(createdOn);
        dest.writeString(expiresOn);
        dest.writeByte((byte) (isActive ? 1 : 0));
    }
}
