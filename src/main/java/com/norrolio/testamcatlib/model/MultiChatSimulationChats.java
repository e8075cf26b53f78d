/*
 * Records one chat of a multi-chat simulation as four strings, built in bulk from a JSON array by
 * parse and passed between Android components as a Parcelable. There are no setters, so the values
 * fixed at construction stay as they were read.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiChatSimulationChats implements Parcelable {
    private String chatId;
    private String chatNumber;
    private String questionNumber;
    private String startTime;

    public MultiChatSimulationChats(String chatId, String chatNumber, String questionNumber, String startTime){
        this.chatId = chatId;
        this.chatNumber = chatNumber;
        this.questionNumber = questionNumber;
        this.startTime = startTime;
    }


    @Override
    public String toString(){
        Gson chatSimulationItem = new Gson();
        return chatSimulationItem.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the four strings back in this same order; changing one side
        // alone would swap the values.
        dest.writeString(this.chatId);
        dest.writeString(this.chatNumber);
        dest.writeString(this.questionNumber);
        dest.writeString(this.startTime);
    }

    protected MultiChatSimulationChats(Parcel in) {
        this.chatId = in.readString();
        this.chatNumber = in.readString();
        this.questionNumber = in.readString();
        this.startTime = in.readString();
    }

    public static final Creator<MultiChatSimulationChats> CREATOR = new Creator<MultiChatSimulationChats>() {
        @Override
        public MultiChatSimulationChats createFromParcel(Parcel source) {
            return new MultiChatSimulationChats(source);
        }

        @Override
        public MultiChatSimulationChats[] newArray(int size) {
            return new MultiChatSimulationChats[size];
        }
    };

    public String getQuestionNumber() {
        return questionNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getChatId() {
        return chatId;
    }

    public String getChatNumber() {
        return chatNumber;
    }

    /**
     * Returns null for a null array and an empty list for an empty one. Each element is fetched as
     * a string and parsed again into a CustomJsonObject, then chatId, chatNumber, questionNumber
     * and startTime are kept as strings without conversion, so a numeric startTime stays text.
     */
    public static ArrayList<MultiChatSimulationChats> parse(JSONArray chatSimulationsJson) throws JSONException {
        ArrayList<MultiChatSimulationChats> chatSimulationsList = null;
        if(chatSimulationsJson!=null) {
            chatSimulationsList = new ArrayList<>();
            for (int i = 0; i < chatSimulationsJson.length(); i++) {
                CustomJsonObject chatData = new CustomJsonObject(chatSimulationsJson.getString(i));
                String chatId = chatData.getString("chatId");
                String chatNumber = chatData.getString("chatNumber");
                String questionNumber = chatData.getString("questionNumber");
                String startTime = chatData.getString("startTime");

                chatSimulationsList.add(new MultiChatSimulationChats(chatId, chatNumber, questionNumber, startTime));
            }
        }
        return chatSimulationsList;
    }

}
