/*
 * Pairs a file name with a wait value, both kept as strings and passed across Parcels.
 * writeToParcel and the Parcel constructor handle the name first and the wait second. Changing one
 * of these orders without the other would swap the two values.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SvarPlayFile implements Parcelable {

    String fileName;
    /**
     * The wait is stored as text rather than as a number, so any conversion is left to the code
     * that reads it.
     */
    String fileWait;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileWait() {
        return fileWait;
    }

    public void setFileWait(String fileWait) {
        this.fileWait = fileWait;
    }

    public SvarPlayFile(String fileName, String fileWait) {
        this.fileName = fileName;
        this.fileWait = fileWait;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads the name first and the wait
        // second.
        dest.writeString(this.fileName);
        dest.writeString(this.fileWait);
    }

    protected SvarPlayFile(Parcel in) {
        this.fileName = in.readString();
        this.fileWait = in.readString();
    }

    public static final Creator<SvarPlayFile> CREATOR = new Creator<SvarPlayFile>() {
        @Override
        public SvarPlayFile createFromParcel(Parcel source) {
            return new SvarPlayFile(source);
        }

        @Override
        public SvarPlayFile[] newArray(int size) {
            return new SvarPlayFile[size];
        }
    };
}
