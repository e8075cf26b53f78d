/*
 * Holds one entry of a chat history, a speaker string and a text string, built either from a JSON
 * array by parse or from a Parcel. The Parcel constructor reads the two strings in the order
 * writeToParcel writes them, and toString renders the whole object as JSON through Gson.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiChatSimulationHistory implements Parcelable {

    private String person;
    private String text;

    public MultiChatSimulationHistory(String person, String text) {
        this.person = person;
        this.text = text;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.person);
        dest.writeString(this.text);
    }

    protected MultiChatSimulationHistory(Parcel in) {
        this.person = in.readString();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<MultiChatSimulationHistory> CREATOR = new Parcelable.Creator<MultiChatSimulationHistory>() {
        @Override
        public MultiChatSimulationHistory createFromParcel(Parcel source) {
            return new MultiChatSimulationHistory(source);
        }

        @Override
        public MultiChatSimulationHistory[] newArray(int size) {
            return new MultiChatSimulationHistory[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getPerson() {
        return person;
    }

    /**
     * Returns null when the array is null and an empty list when it has no elements. Each element
     * is taken as a string and parsed again as a JSON object, so elements must be JSON text. Its
     * key field becomes the person and its text field the text, keeping array order.
     */
    public static ArrayList<MultiChatSimulationHistory> parse(JSONArray jsonArray)
            throws JSONException {
        ArrayList<MultiChatSimulationHistory> chatHistoryList = null;
        if (jsonArray != null) {
            chatHistoryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                CustomJsonObject innerJSONObj = new CustomJsonObject(jsonArray.getString(i));
                String person = innerJSONObj.getString("key");
                String text = innerJSONObj.getString("text");
                MultiChatSimulationHistory chatHistoryItem =
                        new MultiChatSimulationHistory(person, text);
                chatHistoryList.add(chatHistoryItem);
            }
        }
        return chatHistoryList;
    }
}
