/*
 * Wraps an integer upload-stage code in a parcelable object, and maps codes to readable names for
 * logging. getInstance and getReadablUploadStatus accept the same eleven codes, so a new stage
 * must be added to both switches. Unknown codes log an exception and become an INVALID instance or
 * the string "INVALID". The single public int is the whole state and is what gets parcelled.
 */
package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

/*
* This class will indicate the stages of Upload.
* */
public class UploadStatus implements Parcelable {
    public static final int START = 0; //upload not started
    public static final int PENDING = 1; //pending for upload
    public static final int UPLOADING = 2; //it is been uploading
    public static final int UPLOADED = 3; //it has been uploaded
    public static final int AUTOPROC_UPLOADING = 4; //auto proc upload in progress
    public static final int AUTOPROC_UPLOAD_COMPLETE = 5; //auto proc upload successful
    /**
     * Codes 6 to 10 are unused, so getInstance(7) logs and returns INVALID.
     */
    public static final int FAILED = 11; //failed to UPLOAD
    public static final int DELETED = 12; //deleted from folder
    public static final int CORRUPTED = 13; // file is corrupted
    public static final int CANCELLED = 14; // in case interview times out
    public static final int AUTO_PROC_UPLOAD_FAILED = 15;
    /**
     * Neither switch has a case for INVALID, so getInstance(-1) logs and returns an INVALID
     * instance, and getReadablUploadStatus(-1) logs and returns "INVALID".
     */
    public static final int INVALID = -1;
    /**
     * Android's Parcelable contract looks up this static field to recreate instances through the
     * protected Parcel constructor.
     */
    public static final Creator<UploadStatus> CREATOR = new Creator<UploadStatus>() {
        @Override
        public UploadStatus createFromParcel(Parcel in) {
            return new UploadStatus(in);
        }

        @Override
        public UploadStatus[] newArray(int size) {
            return new UploadStatus[size];
        }
    };
    /**
     * This field is public and mutable, so code can assign it directly without going through
     * getInstance, and it may then hold values outside the listed constants.
     */
    public int status;

    /*
    * Mapping the value to one of the UploadStatus allowable values; unknown values map to INVALID.
    * @return instance of UploadStatus* */
    public static UploadStatus getInstance(int value) {
        // The cases are not in constant order, which a switch does not care about; each accepted
        // code returns a new instance carrying that same code.
        switch (value) {
            case START:
                return new UploadStatus(START);
            case PENDING:
                return new UploadStatus((PENDING));
            case UPLOADING:
                return new UploadStatus(UPLOADING);
            case AUTOPROC_UPLOADING:
                return new UploadStatus(AUTOPROC_UPLOADING);
            case AUTOPROC_UPLOAD_COMPLETE:
                return new UploadStatus(AUTOPROC_UPLOAD_COMPLETE);
            case UPLOADED:
                return new UploadStatus(UPLOADED);
            case FAILED:
                return new UploadStatus(FAILED);
            case DELETED:
                return new UploadStatus(DELETED);
            case CORRUPTED:
                return new UploadStatus(CORRUPTED);
            case CANCELLED:
                return new UploadStatus(CANCELLED);
            case AUTO_PROC_UPLOAD_FAILED:
                return new UploadStatus(AUTO_PROC_UPLOAD_FAILED);
            default: {
                AMLog.e(new Exception("invalid UploadStatus Requested"));
                return new UploadStatus(INVALID);
            }
        }
    }

    public static String getReadablUploadStatus(int value) {
        // Returns the constant's name as text, e.g. 13 gives "CORRUPTED"; it is meant for logs,
        // and nothing here parses it back into a code.
        switch (value) {
            case START:
                return "START";
            case PENDING:
                return "PENDING";
            case UPLOADING:
                return "UPLOADING";
            case AUTOPROC_UPLOADING:
                return "AUTOPROC_UPLOADING";
            case AUTOPROC_UPLOAD_COMPLETE:
                return "AUTOPROC_UPLOAD_COMPLETE";
            case UPLOADED:
                return "UPLOADED";
            case FAILED:
                return "FAILED";
            case DELETED:
                return "DELETED";
            case CORRUPTED:
                return "CORRUPTED";
            case CANCELLED:
                return "CANCELLED";
            case AUTO_PROC_UPLOAD_FAILED:
                return "AUTO_PROC_UPLOAD_FAILED";
            default: {
                AMLog.e(new Exception("invalid UploadStatus Requested"));
                return "INVALID";
            }
        }
    }

    private UploadStatus(int status) {
        this.status = status;
    }

    protected UploadStatus(Parcel in) {
        // Reads the single int written by writeToParcel, so keep the two in step if fields are
        // added.
        status = in.readInt();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }
}
