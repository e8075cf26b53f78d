/*
 * Parses an "sop" JSON block into a list of ChatSopItem entries, one per element of its "field"
 * array, plus a TabItemSimulation built from its "tab" object. The result is a Parcelable that
 * writes the tab before the item list, and the Parcel constructor reads them back in that order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatSOP implements Parcelable {

    /**
     * These fields are package-private, so classes in this package can read or replace them
     * without going through the setters.
     */
    ArrayList<ChatSopItem> sopItems;
    TabItemSimulation tabItemSimulation;

    public static ChatSOP parse(CustomJsonObject customJsonObject) throws JSONException {
        CustomJsonObject sop = customJsonObject.getJSONObject("sop");
        // "field" is read as a string and reparsed as a JSON array. Unlike ChatMIS, which keeps
        // only the first entry, every element here becomes an item. An empty array leaves the list
        // null.
        JSONArray jsonArray = new JSONArray(sop.getString("field"));

        ArrayList<ChatSopItem> array = null;
        if (jsonArray.length() > 0) {
            array = new ArrayList();

            for (int i = 0; i < jsonArray.length(); i++)
                array.add(ChatSopItem.parse(new CustomJsonObject(jsonArray.getString(i))));
        }

        CustomJsonObject tab = sop.getJSONObject("tab");
        TabItemSimulation tabItemSimulation = TabItemSimulation.parse(tab);

        ChatSOP chatSop = new ChatSOP();
        chatSop.setSopItems(array);
        chatSop.setTabItemSimulation(tabItemSimulation);
        return chatSop;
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
        dest.writeList(this.sopItems);
    }

    public ChatSOP() {
    }

    protected ChatSOP(Parcel in) {
        this.tabItemSimulation = in.readParcelable(TabItemSimulation.class.getClassLoader());
        // A new list is always created before readList fills it, so after unparceling getSopItems
        // is non-null even if parse left it null.
        this.sopItems = new ArrayList<ChatSopItem>();
        in.readList(this.sopItems, ChatSopItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatSOP> CREATOR = new Parcelable.Creator<ChatSOP>() {
        @Override
        public ChatSOP createFromParcel(Parcel source) {
            return new ChatSOP(source);
        }

        @Override
        public ChatSOP[] newArray(int size) {
            return new ChatSOP[size];
        }
    };
}
