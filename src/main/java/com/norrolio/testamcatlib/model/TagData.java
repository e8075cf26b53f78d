package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One tagged piece of question content: a type ("TEXT", "IMAGE", "VIDEO", "AUDIO") and its data
 * (the text itself, or a URL). imageSavedPath is where a downloaded media file was stored.
 * toString gives the Gson JSON of the object and fromJson reads it back; this is how the
 * database stores it.
 */
public class TagData implements Parcelable {

    private String type;
    private String data;
    private String imageSavedPath;

    public TagData() {
    }

    public TagData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public static TagData fromJson(String json) {
        return new Gson().fromJson(json, TagData.class);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImageSavedPath() {
        return imageSavedPath;
    }

    public void setImageSavedPath(String imageSavedPath) {
        this.imageSavedPath = imageSavedPath;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: type, data, imageSavedPath.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.data);
        dest.writeString(this.imageSavedPath);
    }

    protected TagData(Parcel in) {
        this.type = in.readString();
        this.data = in.readString();
        this.imageSavedPath = in.readString();
    }

    public static final Parcelable.Creator<TagData> CREATOR = new Parcelable.Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel source) {
            return new TagData(source);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };
}
