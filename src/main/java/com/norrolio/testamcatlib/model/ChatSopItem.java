/*
 * Holds one SOP entry as three strings: tab order, sub-category and HTML content. parse copies
 * them from the JSON keys "tabOrder", "subCategory" and "htmlContent", and the entry travels in a
 * Parcel with the three strings in that order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

public class ChatSopItem implements Parcelable {
    /**
     * Stored as the string read from JSON, not as a number.
     */
    private String tabOrder;
    private String subCategory;
    private String htmlContent;

    /**
     * Arguments follow the field order, the same order in which parse passes them.
     */
    public ChatSopItem(String tabOrder, String subCategory, String htmlContent) {
        this.tabOrder = tabOrder;
        this.subCategory = subCategory;
        this.htmlContent = htmlContent;
    }

    public static ChatSopItem parse(CustomJsonObject customJsonObject) {
        String tabOrder = customJsonObject.getString("tabOrder");
        String subCategory = customJsonObject.getString("subCategory");
        String htmlContent = customJsonObject.getString("htmlContent");
        return new ChatSopItem(tabOrder,subCategory,htmlContent);
    }

    public String getTabOrder() {
        return tabOrder;
    }

    public void setTabOrder(String tabOrder) {
        this.tabOrder = tabOrder;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the strings back in this same order, so both sides must
        // change together; a swap would put one field's text into another.
        dest.writeString(tabOrder);
        dest.writeString(subCategory);
        dest.writeString(htmlContent);
    }

    protected ChatSopItem(Parcel in) {
        tabOrder = in.readString();
        subCategory = in.readString();
        htmlContent = in.readString();
    }

    public static final Creator<ChatSopItem> CREATOR = new Creator<ChatSopItem>() {
        @Override
        public ChatSopItem createFromParcel(Parcel in) {
            return new ChatSopItem(in);
        }

        @Override
        public ChatSopItem[] newArray(int size) {
            return new ChatSopItem[size];
        }
    };
}
