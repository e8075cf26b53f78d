package com.norrolio.testamcatlib.model;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * One SOP entry. tabOrder is kept as the raw string from JSON and is not parsed as a number.
 */
public class ChatSopItem  {
    private String tabOrder;
    private String subCategory;
    private String htmlContent;

    public ChatSopItem(String tabOrder, String subCategory, String htmlContent) {
        this.tabOrder = tabOrder;
        this.subCategory = subCategory;
        this.htmlContent = htmlContent;
    }

    /**
     * Reads three string keys with no validation; missing keys give whatever
     * CustomJsonObject.getString returns, and no exception is declared.
     */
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

}
