/*
 * Pairs a tab description with a list of SOP chat items parsed from question JSON, and carries
 * both between Android components as a Parcelable.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiChatSOP implements Parcelable {

    TabItemSimulation tabItemSimulation;
    ArrayList<ChatSopItem> sopItems;

    /**
     * Reads "field" as a JSON array string whose elements are each parsed into a ChatSopItem, and
     * "tab" as an object for TabItemSimulation. An empty array leaves sopItems null rather than
     * empty, and a malformed field string throws JSONException.
     */
    public static MultiChatSOP parse(CustomJsonObject questionDataJson) throws JSONException {
        JSONArray questionJSONArray = new JSONArray(questionDataJson.getString("field"));
        ArrayList<ChatSopItem> sopItems = null;
        if (questionJSONArray.length() > 0) {
            sopItems = new ArrayList<ChatSopItem>();
            for (int i = 0; i < questionJSONArray.length(); i++) {
                CustomJsonObject sopItem  = new CustomJsonObject(questionJSONArray.getString(i));
                sopItems.add(ChatSopItem.parse(sopItem));
            }
        }
        TabItemSimulation tabItemSimulation = TabItemSimulation.parse(questionDataJson.getJSONObject("tab"));
        MultiChatSOP multiChat = new MultiChatSOP();
        multiChat.setSopItems(sopItems);
        multiChat.setTabItemSimulation(tabItemSimulation);

        return multiChat;
    }

    public TabItemSimulation getTabItemSimulation() {
        return tabItemSimulation;
    }

    public void setTabItemSimulation(TabItemSimulation tabItemSimulation) {
        this.tabItemSimulation = tabItemSimulation;
    }

    public ArrayList<ChatSopItem> getSopItems() {
        return sopItems;
    }

    public void setSopItems(ArrayList<ChatSopItem> sopItems) {
        this.sopItems = sopItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.tabItemSimulation, flags);
        // The list is written with writeList and read back with readList in the Parcel
        // constructor, so both sides must stay in this order after the tab.
        dest.writeList(this.sopItems);
    }
    public MultiChatSOP(){

    }

    protected MultiChatSOP(Parcel in) {
        this.tabItemSimulation = in.readParcelable(TabItemSimulation.class.getClassLoader());
        // The list is created before readList fills it, so an object rebuilt from a Parcel always
        // has a non-null sopItems, even when parse had left it null.
        this.sopItems = new ArrayList<ChatSopItem>();
        in.readList(this.sopItems, ChatSopItem.class.getClassLoader());
    }

    public static final Creator<MultiChatSOP> CREATOR = new Creator<MultiChatSOP>() {
        @Override
        public MultiChatSOP createFromParcel(Parcel source) {
            return new MultiChatSOP(source);
        }

        @Override
        public MultiChatSOP[] newArray(int size) {
            return new MultiChatSOP[size];
        }
    };
}
