/*
 * Holds one key/value pair of chat data and passes it between Android components as a Parcelable.
 * parse builds a list of pairs from a JSON array, and toString renders a single pair as JSON
 * through Gson.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatDatabaseFields implements Parcelable {

    private String key;
    private String value;

    public ChatDatabaseFields(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Gson serialises both fields, so key "a" with value "b" prints as
        // {"key":"a","value":"b"}. A null field is left out under Gson's default settings.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read key and then value, in this order.
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    protected ChatDatabaseFields(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<ChatDatabaseFields> CREATOR = new Parcelable.Creator<ChatDatabaseFields>() {
        @Override
        public ChatDatabaseFields createFromParcel(Parcel source) {
            return new ChatDatabaseFields(source);
        }

        @Override
        public ChatDatabaseFields[] newArray(int size) {
            return new ChatDatabaseFields[size];
        }
    };

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * A null array gives null and an empty one gives an empty list. Each element is read as a
     * string and reparsed as an object holding "key" and "value". Pairs keep the array's order,
     * and duplicate keys are all kept.
     */
    public static ArrayList<ChatDatabaseFields> parse(JSONArray questionListArray) throws JSONException {
        ArrayList<ChatDatabaseFields> questionFields = null;
        if(questionListArray!=null){
            questionFields = new ArrayList<>();
            for(int i = 0;i<questionListArray.length();i++){
                CustomJsonObject customJsonObject = new CustomJsonObject(questionListArray.getString(i));

                String key = customJsonObject.getString("key");
                String value = customJsonObject.getString("value");

                ChatDatabaseFields chatDatabaseFields = new ChatDatabaseFields(key, value);

                questionFields.add(chatDatabaseFields);
            }
        }
        return questionFields;
    }


}
