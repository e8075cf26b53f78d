/*
 * Holds the data for logging in automatically. This covers credentials, language, return URL, auth
 * key, partner id, an auto-login flag and region, plus the registration form and an optional
 * security question kept as JSON text. parse fills it from a server response, and the Parcel
 * methods carry it between Android components. AutoLoginDetails copies partnerId, authKey and
 * returnUrl out of it.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONObject;

/**
 * Model class for saving AL data in app's memory
 */
public class AutoLoginData implements Parcelable {

    private String username;
    private String password;
    private String language;
    private String returnUrl;
    private String authKey;
    private int partnerId;
    private boolean isAutoLogin;
    private String formData;
    private String securityForm;
    private String region;

    public String getSecurityForm() {
        return securityForm;
    }

    public void setSecurityForm(String securityForm) {
        this.securityForm = securityForm;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public AutoLoginData() {
    }

    /**
     * The login object and region are read before the try, so a null response throws out of this
     * method. A NullPointerException raised inside the try, for example from a null nested object,
     * is logged and passed to CommonUtils' crash reporting calls. The object is then returned with
     * the fields set so far, the rest left null, 0 or false.
     */
    public static AutoLoginData parse(CustomJsonObject response) {
        AutoLoginData autoLoginData = new AutoLoginData();
        JSONObject securityQuestionObj = null;

        CustomJsonObject loginObj = response.getJSONObject("login");
        final String region = response.getString("region");

        try {
            autoLoginData.setUsername(loginObj.getString("username"));
            autoLoginData.setPassword(loginObj.getString("password"));
            autoLoginData.setLanguage(loginObj.getString("language"));
            autoLoginData.setAuthKey(loginObj.getString("authkey"));
            autoLoginData.setReturnUrl(loginObj.getString("returnUrl"));
            autoLoginData.setPartnerId(loginObj.getInt("partnerId"));
            // Only the value 1 turns auto login on; any other number leaves it false.
            autoLoginData.setAutoLogin(loginObj.getInt("isAutologin") == 1);
            autoLoginData.setRegion(region);

            CustomJsonObject regForm = response.getJSONObject("register");
            // The formdata object is kept as its JSON text, not as an object, which is how it
            // later goes through the Parcel as a plain string.
            autoLoginData.setFormData(regForm.getJSONObject("formdata").toString());
            // May yield null. It is applied after the try, so if an earlier step throws,
            // securityForm stays null.
            securityQuestionObj = regForm.optJSONObject("securityQuestion");

        } catch (NullPointerException npe) {
            npe.printStackTrace();
            AMLog.e(npe);
            CommonUtils.crashlyticsRecordLog("AutoLoginData : Getting null auto login data : "+npe.toString());
            CommonUtils.crashlyticsRecordException(npe);

        }
        if(securityQuestionObj!= null)
            autoLoginData.setSecurityForm(securityQuestionObj.toString());

        return autoLoginData;

    }

    /**
     * Reads in writeToParcel's order, where isAutoLogin comes after the two form strings rather
     * than next to partnerId. A change to one method needs the same change in the other.
     */
    protected AutoLoginData(Parcel in) {
        username = in.readString();
        password = in.readString();
        language = in.readString();
        returnUrl = in.readString();
        authKey = in.readString();
        partnerId = in.readInt();
        formData = in.readString();
        securityForm = in.readString();
        isAutoLogin = in.readByte() != 0;
        region = in.readString();
    }

    public static final Creator<AutoLoginData> CREATOR = new Creator<AutoLoginData>() {
        @Override
        public AutoLoginData createFromParcel(Parcel in) {
            return new AutoLoginData(in);
        }

        @Override
        public AutoLoginData[] newArray(int size) {
            return new AutoLoginData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(language);
        dest.writeString(returnUrl);
        dest.writeString(authKey);
        dest.writeInt(partnerId);
        dest.writeString(formData);
        dest.writeString(securityForm);
        dest.writeByte((byte) (isAutoLogin ? 1 : 0));
        dest.writeString(region);
    }
}
