/*
 * Builds a view model from a "mis" JSON block. parse reads the block's "item" array and its "tab"
 * object, turns the first item into a ChatMisTable and the tab into a TabItemSimulation, and
 * returns both in a new instance whose setters are private. The object then moves between Android
 * components as a Parcelable: the tab is written before the table list, and the Parcel constructor
 * reads them back in that same order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatMIS implements Parcelable {
    private ArrayList<ChatMisTable> chatMisTablesList;
    private TabItemSimulation tabItemSimulation;

    public static ChatMIS parse(CustomJsonObject customJsonObject) throws JSONException {
        CustomJsonObject mis = customJsonObject.getJSONObject("mis");
        // The "item" value is fetched as a string and reparsed, so it must hold JSON array text.
        // An empty array leaves the table list null, not empty.
        JSONArray jsonArray = new JSONArray(mis.getString("item"));
        ArrayList<ChatMisTable> array = null;
        if (jsonArray.length() > 0) {
            array = new ArrayList<>();
            // only the first table is taken
            for (int i = 0; i < 1; i++) {
                array.add(ChatMisTable.parse(new CustomJsonObject(jsonArray.getString(i))));
            }
        }

        CustomJsonObject tab = mis.getJSONObject("tab");
        TabItemSimulation tabItemSimulation = TabItemSimulation.parse(tab);

        ChatMIS chatMIS = new ChatMIS();
        chatMIS.setChatMisTablesList(array);
        chatMIS.setTabItemSimulation(tabItemSimulation);
        return chatMIS;
    }

    public TabItemSimulation getTabItemSimulation() {
        return tabItemSimulation;
    }

    private void setTabItemSimulation(TabItemSimulation tabItemSimulation) {
        this.tabItemSimulation = tabItemSimulation;
    }

    public ArrayList<ChatMisTable> getChatMisTablesList() {
        return chatMisTablesList;
    }

    private void setChatMisTablesList(ArrayList<ChatMisTable> chatMisTables) {
        this.chatMisTablesList = chatMisTables;
    }

    @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads the tab first and the list second, so the two methods
            // must change together.
            dest.writeParcelable(this.tabItemSimulation, flags);
            dest.writeList(this.chatMisTablesList);
        }

        public ChatMIS() {
        }

        protected ChatMIS(Parcel in) {
            this.tabItemSimulation = in.readParcelable(TabItemSimulation.class.getClassLoader());
            // A fresh list is always created before readList fills it, so after unparceling the
            // getter returns a non-null list even where parse had left it null.
            this.chatMisTablesList = new ArrayList<ChatMisTable>();
            in.readList(this.chatMisTablesList, ChatMisTable.class.getClassLoader());
        }

        public static final Parcelable.Creator<ChatMIS> CREATOR = new Parcelable.Creator<ChatMIS>() {
            @Override
            public ChatMIS createFromParcel(Parcel source) {
                return new ChatMIS(source);
            }

            @Override
            public ChatMIS[] newArray(int size) {
                return new ChatMIS[size];
            }
        };
}
