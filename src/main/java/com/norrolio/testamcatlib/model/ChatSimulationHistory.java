/*
 * Holds one exchange of a chat simulation as a customer line and a candidate line. parse turns a
 * JSON array of objects with "customer" and "candidate" keys into a list of these pairs. Each pair
 * can also travel in a Parcel or be printed as JSON.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatSimulationHistory implements Parcelable {


    private String customer;
    private String candidate;

    public ChatSimulationHistory(String customer, String candidate) {
        this.customer = customer;
        this.candidate = candidate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Gson serializes both fields, so the pair "hi" and "hello" prints as
        // {"customer":"hi","candidate":"hello"}. By default Gson leaves out a field that is null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes customer and then candidate, the order in which the Parcel constructor reads
        // them.
        dest.writeString(this.customer);
        dest.writeString(this.candidate);
    }

    protected ChatSimulationHistory(Parcel in) {
        this.customer = in.readString();
        this.candidate = in.readString();
    }

    public static final Parcelable.Creator<ChatSimulationHistory> CREATOR = new Parcelable.Creator<ChatSimulationHistory>() {
        @Override
        public ChatSimulationHistory createFromParcel(Parcel source) {
            return new ChatSimulationHistory(source);
        }

        @Override
        public ChatSimulationHistory[] newArray(int size) {
            return new ChatSimulationHistory[size];
        }
    };

    public String getCustomer() {
        return customer;
    }

    public String getCandidate() {
        return candidate;
    }

    /**
     * A null array gives null, while an empty array gives an empty list. Each element is read as a
     * string and reparsed through CustomJsonObject, so elements must be JSON object text.
     */
    public static ArrayList<ChatSimulationHistory> parse(JSONArray historyJsonArray) throws JSONException {
        ArrayList<ChatSimulationHistory> chatSimulationHistoryArrayList = null;
        if (historyJsonArray != null) {
            chatSimulationHistoryArrayList = new ArrayList<>();
            for (int i = 0; i < historyJsonArray.length(); i++) {
                CustomJsonObject csjo = new CustomJsonObject(historyJsonArray.getString(i));
                String customer = csjo.getString("customer");
                String candidate = csjo.getString("candidate");
                chatSimulationHistoryArrayList.add(new ChatSimulationHistory(customer, candidate));
            }
        }
        return chatSimulationHistoryArrayList;
    }
}
