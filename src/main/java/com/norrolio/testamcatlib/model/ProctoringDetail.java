/*
 * Holds the proctoring settings for a test: photo and video capture, password, ID card image, IP
 * tracking and binding, off-focus and print-screen limits, screen sharing and geolocation.
 * parseProctoringSettings fills a new instance from a JSON object and substitutes default
 * intervals where values are zero or less or where video capture is off. It then logs the result
 * and hands it to BaseModel.checkRequired. writeToParcel and the Parcel constructor carry every
 * field in one fixed order, and toString gives a log line with the password masked.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONException;

public class ProctoringDetail implements android.os.Parcelable {

    /**
     * Never read from JSON by parseProctoringSettings, so it stays 0 unless setPid is called.
     */
    private int pid;
    @Required
    private int photoFeature;
    @Required
    private int photoIntervalMinTime;
    @Required
    private int photoIntervalMaxTime;
    private int passwordRequired;

    private String password;
    private boolean isActivePassword;
    private boolean iCardImage;
    private boolean iPTracking;
    private boolean iPBinding;
    private String ipAddress;
    @Required
    private boolean isOffFocus;
    @Required
    private int offFocusCount;
    private boolean printScreenFlag;
    private int printScreenTotalCount;
    /**
     * Fallback photo intervals, used when the JSON gives a value of zero or less; they also become
     * the video intervals when video capture is off.
     */
    private static final int DEFAULT_MIN_PHOTO_INTERVAL_TIME = 200;
    private static final int DEFAULT_MAX_PHOTO_INTERVAL_TIME = 240;

    private boolean allowScreenSharing;
    private int captureGeoLocation;

    //Video Capture values
    private int videoCaptureFeature;
    /**
     * Filled from the videoCaptureSettings object only when videoCaptureFeature is non-zero;
     * otherwise the photo interval defaults are used.
     */
    private int videoCaptureIntervalMaxTime;
    private int videoCaptureIntervalMinTime;
    private int videoCaptureTime;

    public ProctoringDetail() {
    }

    /**
     * Reads every setting through CustomJsonObject getters on the given object. Example:
     * photoIntervalMinTime 0, photoIntervalMaxTime 300 and videoCaptureFeature 0 give photo
     * intervals 200 and 300, and video capture time 10 with intervals 200 and 240.
     */
    public static ProctoringDetail parseProctoringSettings(CustomJsonObject jsonObject)
            throws JSONException, CriticalValueInvalidException {
        // A null input throws JSONException rather than yielding null, so callers always get
        // either an object or an exception.
        if (jsonObject == null) {
            throw new JSONException("jsonObject param is null");
        }
        ProctoringDetail proctoringDetail = new ProctoringDetail();

        proctoringDetail.setPhotoFeature(jsonObject.getInt("photoFeature"));
        proctoringDetail.setVideoCaptureFeature(jsonObject.getInt("videoCaptureFeature"));
        // Any non-zero value, negative included, takes the settings path, and the nested object is
        // read only then.
        if(jsonObject.getInt("videoCaptureFeature") != 0){
            VideoProctoringFeature videoProctoringFeature =
                    VideoProctoringFeature.parseVideoProctoringFeature(jsonObject.getJSONObject("videoCaptureSettings"));
            // The three video values copy the parsed settings directly, with no fallback for zero
            // or negative numbers, unlike the photo intervals.
            proctoringDetail.setVideoCaptureTime(videoProctoringFeature.getCaptureTime());
            proctoringDetail
                    .setVideoCaptureIntervalMaxTime(videoProctoringFeature.getCaptureIntervalMaxTime());
            proctoringDetail
                    .setVideoCaptureIntervalMinTime(videoProctoringFeature.getCaptureIntervalMinTime());
        }
        else{
            // With video off, capture time is 10 and the intervals take the photo defaults, min
            // 200 and max 240.
            proctoringDetail.setVideoCaptureTime(10);
            proctoringDetail.setVideoCaptureIntervalMaxTime(
                    ProctoringDetail.DEFAULT_MAX_PHOTO_INTERVAL_TIME);
            proctoringDetail.setVideoCaptureIntervalMinTime(
                    ProctoringDetail.DEFAULT_MIN_PHOTO_INTERVAL_TIME);
        }
        // Values of zero or less fall back: a min of 0 or -5 becomes 200 and a max of 0 becomes
        // 240, while 90 stays 90.
        int photoitertvalMinTime = jsonObject.getInt("photoIntervalMinTime");
        proctoringDetail.setPhotoIntervalMinTime((photoitertvalMinTime > 0)
                ? photoitertvalMinTime : DEFAULT_MIN_PHOTO_INTERVAL_TIME);
        int photoitertvalMaxTime = jsonObject.getInt("photoIntervalMaxTime");
        proctoringDetail.setPhotoIntervalMaxTime((photoitertvalMaxTime > 0)
                ? photoitertvalMaxTime : DEFAULT_MAX_PHOTO_INTERVAL_TIME);
        // passwordRequired keeps the raw int, while isActivePassword and the flags after it are
        // turned into booleans.
        proctoringDetail.setPasswordRequired(jsonObject.getInt("passwordRequired"));
        proctoringDetail.setPassword(jsonObject.getString("password"));
        // Only an exact 1 maps to true; 0, 2 or -1 all give false. The same holds for the other
        // int flags below.
        proctoringDetail.setIsActivePassword(jsonObject.getInt("isActivePassword") == 1 ? true : false);
        proctoringDetail.setiCardImage(jsonObject.getInt("iCardImage") == 1 ? true : false);
        proctoringDetail.setiPTracking(jsonObject.getInt("iPTracking") == 1 ? true : false);
        proctoringDetail.setiPBinding(jsonObject.getInt("iPBinding") == 1 ? true : false);
        proctoringDetail.setIpAddress(jsonObject.getString("iPAddress"));
        proctoringDetail.setOffFocus(jsonObject.getInt("isOffFocus") == 1 ? true : false);
        proctoringDetail.setOffFocusCount(jsonObject.getInt("offFocusCount"));
        proctoringDetail.setPrintScreenFlag(jsonObject.getInt("printScreenFlag") == 1 ? true : false);
        proctoringDetail.setPrintScreenTotalCount(jsonObject.getInt("printScreenTotalCount"));
        // This key is spelled allowScreensharing with a lower-case s, unlike the field name, and
        // it must match the JSON key exactly.
        proctoringDetail.setAllowScreenSharing(jsonObject.getInt("allowScreensharing") == 1
                ? true : false);
        proctoringDetail.setCaptureGeoLocation(jsonObject.getInt("captureGeoLocation"));

        // Logs before the required-field check, so the object is logged even if that check throws.
        AMLog.d(proctoringDetail);

        // If BaseModel.checkRequired throws, the built object is dropped and the exception passes
        // to the caller.
        BaseModel.checkRequired(proctoringDetail);
        return proctoringDetail;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPhotoFeature() {
        return photoFeature;
    }

    public void setPhotoFeature(int photoFeature) {
        this.photoFeature = photoFeature;
    }

    public int getPhotoIntervalMinTime() {
        return photoIntervalMinTime;
    }

    public void setPhotoIntervalMinTime(int photoIntervalMinTime) {
        this.photoIntervalMinTime = photoIntervalMinTime;
    }

    public int getPhotoIntervalMaxTime() {
        return photoIntervalMaxTime;
    }

    public void setPhotoIntervalMaxTime(int photoIntervalMaxTime) {
        this.photoIntervalMaxTime = photoIntervalMaxTime;
    }

    public int getPasswordRequired() {
        return passwordRequired;
    }

    public void setPasswordRequired(int passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActivePassword() {
        return isActivePassword;
    }

    public void setIsActivePassword(boolean isActivePassword) {
        this.isActivePassword = isActivePassword;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isOffFocus() {
        return isOffFocus;
    }

    public void setOffFocus(boolean f) {
        this.isOffFocus = f;
    }

    public int getOffFocusCount() {
        return offFocusCount;
    }

    public void setOffFocusCount(int offFocusCount) {
        this.offFocusCount = offFocusCount;
    }

    public boolean getPrintScreenFlag() {
        return printScreenFlag;
    }

    public void setPrintScreenFlag(boolean flag) {
        printScreenFlag = flag;
    }

    public int getPrintScreenTotalCount() {
        return printScreenTotalCount;
    }

    public void setPrintScreenTotalCount(int printScreenTotalCount) {
        this.printScreenTotalCount = printScreenTotalCount;
    }

    /**
     * Prints Object's class name and hash, then pid, photo feature, the max interval before the
     * min, and the rest. The IP tracking and binding, screen sharing, geolocation and video fields
     * are left out.
     */
    @Override
    public String toString() {
        // the password is masked since this string is written to the log
        return super.toString() + " String is: " + getPid() + " " + getPhotoFeature() + " "
                + getPhotoIntervalMaxTime() + " " + getPhotoIntervalMinTime() + " "
                + getPasswordRequired() + " " + "****" + " " + isActivePassword() + " "
                + isiCardImage() + " " + getIpAddress() + " " + isOffFocus
                + " " + getOffFocusCount() + " "
                + getPrintScreenFlag() + " " + getPrintScreenTotalCount();
    }

    public boolean isiCardImage() {
        return iCardImage;
    }

    public void setiCardImage(boolean iCardImage) {
        this.iCardImage = iCardImage;
    }

    public boolean isiPTracking() {
        return iPTracking;
    }

    public void setiPTracking(boolean iPTracking) {
        this.iPTracking = iPTracking;
    }

    public boolean isiPBinding() {
        return iPBinding;
    }

    public void setiPBinding(boolean iPBinding) {
        this.iPBinding = iPBinding;
    }

    public int getCaptureGeoLocation() {
        return captureGeoLocation;
    }

    public void setCaptureGeoLocation(int captureGeoLocation) {
        this.captureGeoLocation = captureGeoLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since a Parcel carries no field
     * names, so a new field has to go at the same position in both. Booleans go as one byte, 1 or
     * 0, and are read back as true for any non-zero byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pid);
        dest.writeInt(this.photoFeature);
        dest.writeInt(this.photoIntervalMinTime);
        dest.writeInt(this.photoIntervalMaxTime);
        dest.writeInt(this.passwordRequired);
        dest.writeString(this.password);
        dest.writeByte(this.isActivePassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iCardImage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iPTracking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iPBinding ? (byte) 1 : (byte) 0);
        dest.writeString(this.ipAddress);
        dest.writeByte(this.isOffFocus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offFocusCount);
        dest.writeByte(this.printScreenFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.printScreenTotalCount);
        dest.writeByte(this.allowScreenSharing ? (byte) 1 : (byte) 0);
        dest.writeInt(this.captureGeoLocation);
        dest.writeInt(this.videoCaptureFeature);
        dest.writeInt(this.videoCaptureIntervalMaxTime);
        dest.writeInt(this.videoCaptureIntervalMinTime);
        dest.writeInt(this.videoCaptureTime);
    }

    /**
     * Reads in writeToParcel's order. The constructor is protected, so other code builds instances
     * through CREATOR or the public constructor.
     */
    protected ProctoringDetail(Parcel in) {
        this.pid = in.readInt();
        this.photoFeature = in.readInt();
        this.photoIntervalMinTime = in.readInt();
        this.photoIntervalMaxTime = in.readInt();
        this.passwordRequired = in.readInt();
        this.password = in.readString();
        this.isActivePassword = in.readByte() != 0;
        this.iCardImage = in.readByte() != 0;
        this.iPTracking = in.readByte() != 0;
        this.iPBinding = in.readByte() != 0;
        this.ipAddress = in.readString();
        this.isOffFocus = in.readByte() != 0;
        this.offFocusCount = in.readInt();
        this.printScreenFlag = in.readByte() != 0;
        this.printScreenTotalCount = in.readInt();
        this.allowScreenSharing = in.readByte() != 0;
        this.captureGeoLocation = in.readInt();
        this.videoCaptureFeature = in.readInt();
        this.videoCaptureIntervalMaxTime = in.readInt();
        this.videoCaptureIntervalMinTime = in.readInt();
        this.videoCaptureTime = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, including
     * through readParcelable.
     */
    public static final Parcelable.Creator<ProctoringDetail> CREATOR
            = new Parcelable.Creator<ProctoringDetail>() {
        @Override
        public ProctoringDetail createFromParcel(Parcel source) {
            return new ProctoringDetail(source);
        }

        @Override
        public ProctoringDetail[] newArray(int size) {
            return new ProctoringDetail[size];
        }
    };

    public boolean isAllowScreenSharing() {
        return allowScreenSharing;
    }

    public void setAllowScreenSharing(boolean allowScreenSharing) {
        this.allowScreenSharing = allowScreenSharing;
    }

    public int getVideoCaptureFeature() {
        return videoCaptureFeature;
    }

    public void setVideoCaptureFeature(int videoCaptureFeature) {
        this.videoCaptureFeature = videoCaptureFeature;
    }

    public int getVideoCaptureTime() {
        return videoCaptureTime;
    }

    public void setVideoCaptureTime(int videoCaptureTime) {
        this.videoCaptureTime = videoCaptureTime;
    }

    public int getVideoCaptureIntervalMinTime() {
        return videoCaptureIntervalMinTime;
    }

    public void setVideoCaptureIntervalMinTime(int videoCaptureIntervalMinTime) {
        this.videoCaptureIntervalMinTime = videoCaptureIntervalMinTime;
    }

    public int getVideoCaptureIntervalMaxTime() {
        return videoCaptureIntervalMaxTime;
    }

    public void setVideoCaptureIntervalMaxTime(int videoCaptureIntervalMaxTime) {
        this.videoCaptureIntervalMaxTime = videoCaptureIntervalMaxTime;
    }
}
