/*
 * Parses one table entry into its scalar settings plus a list of tabs. Each tab is a
 * TabItemSimulation that is given the ChatFormFields built from that tab's "field" array. Parse
 * errors are absorbed: a bad field is logged and skipped, and a JSONException while walking the
 * tabs leaves the table without a tab list. Instances are written to and rebuilt from a Parcel
 * field by field, with booleans carried as single bytes.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One table from the "mis" block, with its tabs and their form fields. It is Parcelable, so that
 * ChatMIS can write its table list into a Parcel.
 */
public class ChatMisTable implements Parcelable {
    private String name;
    private String tblName;
    private String primaryKey;
    private boolean search;
    private boolean insert;
    private ArrayList<TabItemSimulation> tabItemSimulationList;
    /**
     * parse does not set this, so it stays 0 until setPid is called. It travels through the Parcel
     * as the last value.
     */
    private int pid;

    /**
     * Parameters come in a different order from the fields (insert first, name last), so callers
     * must follow this signature rather than the field list.
     */
    public ChatMisTable(boolean insert, String primaryKey, boolean search, String tblName, String name) {
        this.insert = insert;
        this.primaryKey = primaryKey;
        this.search = search;
        this.tblName = tblName;
        this.name = name;
    }

    public static ChatMisTable parse(CustomJsonObject customJsonObject) {


        String name = customJsonObject.getString("name");
        String tblName = customJsonObject.getString("tblName");
        String primaryKey = customJsonObject.getString("primaryKey");
        boolean search = customJsonObject.getBoolean("search");
        boolean insert = customJsonObject.getBoolean("insert");

        // The tab list is attached only after every tab has been read. If tabs is null or a
        // JSONException escapes the loop, getTabItemSimulationList returns null.
        ChatMisTable chatMisTable = new ChatMisTable(insert, primaryKey, search, tblName, name);

        ArrayList<TabItemSimulation> tabItemSimulationArrayList = new ArrayList<>();
        try {
            JSONArray tabs = customJsonObject.getJSONArray("tabs");
            if (tabs != null) {
                for (int i = 0; i < tabs.length(); i++) {
                    CustomJsonObject item = new CustomJsonObject(tabs.getString(i));

                    JSONArray field = item.getJSONArray("field");
                    // Stays null when a tab has no "field" entries or an empty array, so that tab
                    // gets a null form-field list rather than an empty one.
                    ArrayList<ChatFormFields> chatFormFieldsArray = null;
                    if (field != null && field.length() > 0) {
                        chatFormFieldsArray = new ArrayList<>();
                        for (int j = 0; j < field.length(); j++) {
                            try {
                                // The table's tblName is passed to every field. A field that
                                // throws JSONException is logged and dropped while later fields
                                // are still parsed; for example, fields at indexes 0 to 2 with
                                // index 1 failing give a two-item list.
                                chatFormFieldsArray.add(ChatFormFields.parse(tblName, new CustomJsonObject(field.getString(j))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AMLog.e(e);
                            }
                        }
                    }

                    TabItemSimulation tabItemSimulation = TabItemSimulation.parse(item);
                    // TabItemSimulation.parse may return null. The field list is attached only to
                    // a non-null tab, but a null result is still added as a list entry, so list
                    // positions stay in step with the "tabs" array.
                    if (tabItemSimulation != null)
                        tabItemSimulation.setFormFieldsList(chatFormFieldsArray);
                    tabItemSimulationArrayList.add(tabItemSimulation);
                }
                chatMisTable.setTabItemSimulationList(tabItemSimulationArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMisTable;
    }

    public ArrayList<TabItemSimulation> getTabItemSimulationList() {
        return tabItemSimulationList;
    }

    public void setTabItemSimulationList(ArrayList<TabItemSimulation> tabItemSimulationList) {
        this.tabItemSimulationList = tabItemSimulationList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTblName() {
        return tblName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Returns the same field as isSearch.
     */
    public boolean getSearch() {
        return search;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public boolean isInsert() {
        return insert;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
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
        dest.writeString(name);
        dest.writeString(tblName);
        dest.writeString(primaryKey);
        // Each boolean is written as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte((byte) (search ? 1 : 0));
        dest.writeByte((byte) (insert ? 1 : 0));
        dest.writeList(tabItemSimulationList);
        dest.writeInt(pid);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: name, tblName, primaryKey,
     * search, insert, tab list, pid.
     */
    protected ChatMisTable(Parcel in) {
        name = in.readString();
        tblName = in.readString();
        primaryKey = in.readString();
        search = in.readByte() != 0;
        insert = in.readByte() != 0;
        tabItemSimulationList = new ArrayList<TabItemSimulation>();
        in.readList(tabItemSimulationList, TabItemSimulation.class.getClassLoader());
        pid = in.readInt();
    }

    public static final Creator<ChatMisTable> CREATOR = new Creator<ChatMisTable>() {
        @Override
        public ChatMisTable createFromParcel(Parcel in) {
            return new ChatMisTable(in);
        }

        @Override
        public ChatMisTable[] newArray(int size) {
            return new ChatMisTable[size];
        }
    };
}
