/*
 * Pairs a request id with a file path so the two can travel together through an Android Parcel.
 * The writing code and the Parcel constructor must agree on field order: requestId first, then
 * filePath.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadBid implements Parcelable {

    private String requestId;

    private String filePath;

    public DownloadBid(String requestId, String filePath)
    {
        this.requestId = requestId;
        this.filePath = filePath;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in DownloadBid(Parcel). Swapping one side would give
        // back the id as the path.
        dest.writeString(this.requestId);
        dest.writeString(this.filePath);
    }

    /**
     * Leaves both fields null, so the getters return null until the setters run.
     */
    public DownloadBid() {
    }

    protected DownloadBid(Parcel in) {
        this.requestId = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<DownloadBid> CREATOR = new Parcelable.Creator<DownloadBid>() {
        @Override
        public DownloadBid createFromParcel(Parcel source) {
            return new DownloadBid(source);
        }

        @Override
        public DownloadBid[] newArray(int size) {
            return new DownloadBid[size];
        }
    };
}
