/*
 * Models one tab of a simulation with a name, a log string, optional HTML content and a list of
 * form fields, and passes it between Android components as a Parcelable. parse builds it from JSON
 * and reads htmlContent only when the key is present, leaving it null otherwise. The form field
 * list is never read from JSON and stays null until setFormFieldsList is called.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

public class TabItemSimulation implements Parcelable {
    private ArrayList<ChatFormFields> formFieldsList;
    private String tabName;
    private String tabLog;
    private String htmlContent;

    public TabItemSimulation(String tabName,String tabLog)
    {
        this.tabName=tabName;
        this.tabLog=tabLog;
    }

    public static TabItemSimulation parse(CustomJsonObject jsonObject)
    {
        String tabName= jsonObject.getString("tabName");
        String tabLog= jsonObject.getString("tabLog");
        TabItemSimulation itemSimulation=new TabItemSimulation(tabName,tabLog);
        if (jsonObject.has("htmlContent")) {
            itemSimulation.setHtmlContent(jsonObject.getString("htmlContent"));
        }
        return itemSimulation;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public ArrayList<ChatFormFields> getFormFieldsList()
    {
        return formFieldsList;
    }

    public void setFormFieldsList(ArrayList<ChatFormFields> formFieldsList) {
        this.formFieldsList = formFieldsList;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabLog() {
        return tabLog;
    }

    public void setTabLog(String tabLog) {
        this.tabLog = tabLog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values are read back by the parcel constructor in this same order. A null formFieldsList is
     * written as a -1 length, which readList treats as no entries, so it comes back as an empty
     * list rather than null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabName);
        dest.writeString(tabLog);
        dest.writeList(formFieldsList);
        dest.writeString(htmlContent);
    }


    protected TabItemSimulation(Parcel in) {
        tabName = in.readString();
        tabLog = in.readString();
        formFieldsList = new ArrayList<ChatFormFields>();
        // The ChatFormFields class loader is passed so readList can rebuild the stored elements.
        in.readList(formFieldsList, ChatFormFields.class.getClassLoader());
        htmlContent = in.readString();
    }

    public static final Creator<TabItemSimulation> CREATOR = new Creator<TabItemSimulation>() {
        @Override
        public TabItemSimulation createFromParcel(Parcel in) {
            return new TabItemSimulation(in);
        }

        @Override
        public TabItemSimulation[] newArray(int size) {
            return new TabItemSimulation[size];
        }
    };
}
