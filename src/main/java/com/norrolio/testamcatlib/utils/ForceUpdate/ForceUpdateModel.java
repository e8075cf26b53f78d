/*
 * Holds one set of update settings: the popup title and message, a store link, the latest version,
 * an optional fromVersion/toVersion range and two flags. ForceUpdateUtils fills it with Gson from
 * the stored JSON, so the field names double as the JSON keys, and any key left out keeps its
 * default of null or false.
 */
package com.norrolio.testamcatlib.utils.ForceUpdate;

public class ForceUpdateModel {

    private String appLink;

    /**
     * Lower bound of the affected range; null or blank means there is no lower bound.
     */
    private String fromVersion;

    /**
     * An installed version equal to this string never gets the popup.
     */
    private String latestVersion;

    /**
     * When false, ForceUpdateUtils stops before it reads the installed version.
     */
    private boolean updateRequired;

    /**
     * When true, the popup has no Later button and cannot be cancelled.
     */
    private boolean isForceUpdate;

    private String updateMessage;

    private String title;

    /**
     * Upper bound of the affected range; null or blank means there is no upper bound.
     */
    private String toVersion;

    /**
     * The arguments come in a different order from the field declarations: title and message
     * first, the two flags last.
     */
    public ForceUpdateModel(String title, String updateMessage, String appLink, String latestVersion, String fromVersion, String toVersion, boolean updateRequired, boolean isForceUpdate) {
        this.title = title;
        this.updateMessage = updateMessage;
        this.appLink = appLink;
        this.latestVersion = latestVersion;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.updateRequired = updateRequired;
        this.isForceUpdate = isForceUpdate;
    }

    /**
     * Lets Gson create an empty instance and then set the fields.
     */
    public ForceUpdateModel() {
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(String fromVersion) {
        this.fromVersion = fromVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public boolean getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getToVersion() {
        return toVersion;
    }

    public void setToVersion(String toVersion) {
        this.toVersion = toVersion;
    }

    @Override
    public String toString() {
        return "ClassPojo [appLink = " + appLink + ", fromVersion = " + fromVersion + ", latestVersion = " + latestVersion + ", updateRequired = " + updateRequired + ", isForceUpdate = " + isForceUpdate + ", updateMessage = " + updateMessage + ", toVersion = " + toVersion + "]";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
