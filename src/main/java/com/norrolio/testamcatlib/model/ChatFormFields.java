/*
 * Describes one chat form field, with its attribute name, label, searchable flag, tab, table name
 * and pid, and passes it between Android components as a Parcelable. Fields are built from JSON
 * through the public parse, which also records the table name. filterChatFormFieldList then groups
 * a list of fields into a map keyed by tab, either all fields or only the searchable ones. The
 * Parcel constructor reads the six values in the order writeToParcel writes them.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatFormFields implements Parcelable {
    private String attrname;
    private String name;
    private boolean searchable;
    private String tab;
    /**
     * Set only by the two-argument parse or by a parcel; the constructor leaves it null.
     */
    private String tblName;
    /**
     * Not read from JSON, so it stays 0 unless setPid or a parcel sets it.
     */
    private int pid;

    public ChatFormFields(String attrname, String name, boolean searchable, String tab){
        this.attrname = attrname;
        this.name = name;
        this.searchable = searchable;
        this.tab = tab;
    }

    /**
     * Parses the field, then tags it with the table name it came from.
     */
    public static ChatFormFields parse(String tblNameStr, CustomJsonObject chatFormFieldJson){
        ChatFormFields chatFormFields = parse(chatFormFieldJson);
        if(chatFormFields!=null){
            chatFormFields.setTblName(tblNameStr);
        }
        return chatFormFields;
    }

    /**
     * Reads "attrname", "name", "searchable" and "tab", and always returns a new object.
     */
    private static ChatFormFields parse(CustomJsonObject chatFormFieldJson) {
        ChatFormFields chatFormFields;

        String attrname = chatFormFieldJson.getString("attrname");
        String name = chatFormFieldJson.getString("name");
        boolean searchable = chatFormFieldJson.getBoolean("searchable");
        String tab = chatFormFieldJson.getString("tab");

        chatFormFields = new ChatFormFields(attrname, name, searchable, tab);

        return chatFormFields;
    }

    /**
     * 1 -> Filter Tab Wise
     * 2 -> Filter searchable fields, Tab Wise
     * any other value -> empty map
     */
    public static HashMap<String, ArrayList<ChatFormFields>> filterChatFormFieldList(ArrayList<ChatFormFields> chatFormFieldList, int filter) {
        // Stays null when the input list is null or empty, so in that case callers get null rather
        // than an empty map.
        HashMap<String, ArrayList<ChatFormFields>> tabListChatFormFields = null;
        if (chatFormFieldList != null && chatFormFieldList.size() > 0) {
            tabListChatFormFields = new HashMap<>();
            for (int i = 0; i < chatFormFieldList.size(); i++) {

                ChatFormFields chatFParseFields = chatFormFieldList.get(i);
                // Filter 0, and any value not listed, adds nothing, so a non-empty input then
                // gives an empty map.
                switch (filter) {
                    case 0: {

                    }
                    break;
                    // Groups every field by tab, keeping input order inside each list. For
                    // example, A (tab x), B (tab x) and C (tab y) give {x=[A,B], y=[C]}.
                    case 1: {
                        if (tabListChatFormFields.containsKey(chatFParseFields.getTab())) {
                            ArrayList<ChatFormFields> chatFormFields = tabListChatFormFields.get(chatFParseFields.getTab());
                            chatFormFields.add(chatFParseFields);
                            // Stores the same list instance again; it was already changed in place
                            // on the line above.
                            tabListChatFormFields.put(chatFParseFields.getTab(), chatFormFields);
                        } else {
                            ArrayList<ChatFormFields> chatFormFields = new ArrayList<>();
                            chatFormFields.add(chatFParseFields);
                            tabListChatFormFields.put(chatFParseFields.getTab(), chatFormFields);
                        }
                    }
                    break;
                    // Uses the same grouping but skips fields that are not searchable. If only A
                    // and C are searchable, the result is {x=[A], y=[C]}, and a tab with no
                    // searchable field gets no key at all.
                    case 2: {
                        if (chatFParseFields.isSearchable()) {
                            if (tabListChatFormFields.containsKey(chatFParseFields.getTab())) {
                                ArrayList<ChatFormFields> chatFormFields = tabListChatFormFields.get(chatFParseFields.getTab());
                                chatFormFields.add(chatFParseFields);
                                tabListChatFormFields.put(chatFParseFields.getTab(), chatFormFields);
                            } else {
                                ArrayList<ChatFormFields> chatFormFields = new ArrayList<>();
                                chatFormFields.add(chatFParseFields);
                                tabListChatFormFields.put(chatFParseFields.getTab(), chatFormFields);
                            }
                        }
                    }
                    break;
                }
            }
        }
        return tabListChatFormFields;
    }

    public String getAttrname() {
        return attrname;
    }

    public void setAttrname(String attrname) {
        this.attrname = attrname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTblName() {
        return tblName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six values, which the Parcel constructor must read back in this same order and
        // with the same types.
        dest.writeString(attrname);
        dest.writeString(name);
        dest.writeByte((byte) (searchable ? 1 : 0));
        dest.writeString(tab);
        dest.writeString(tblName);
        dest.writeInt(pid);
    }

    protected ChatFormFields(Parcel in) {
        attrname = in.readString();
        name = in.readString();
        searchable = in.readByte() != 0;
        tab = in.readString();
        tblName = in.readString();
        pid = in.readInt();
    }

    public static final Creator<ChatFormFields> CREATOR = new Creator<ChatFormFields>() {
        @Override
        public ChatFormFields createFromParcel(Parcel in) {
            return new ChatFormFields(in);
        }

        @Override
        public ChatFormFields[] newArray(int size) {
            return new ChatFormFields[size];
        }
    };
}
