/*
 * Holds the test configuration flags and texts read from a JSON object, and carries them between
 * Android components as a Parcelable. parseConfigEntities builds an instance through the setters,
 * turning each integer flag into a boolean. It then hands the finished object to
 * BaseModel.checkRequired and logs it through toString. writeToParcel and the Parcel constructor
 * serialize the same twenty fields in one fixed order, and CREATOR is how Android rebuilds an
 * instance from that stream.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONException;

public class ConfigEntity implements Parcelable {
    /**
     * Not read by parseConfigEntities, so it stays 0 unless setPid is called; it is still written
     * first to the Parcel and printed by toString.
     */
    private int pid;
    private boolean enableCompatibilityCheck;
    private boolean amcatBrandingFlag;
    private String amcatLogoUrl;
    private String companyLogoUrl;
    private String disclaimerText;
    private boolean showTestInstruction;
    @Required
    private String testInstructionText;
    private String testEndMessage;
    private boolean showJoinMyAmcatOption;
    private boolean showCompanyLogo;
    private boolean showAmcatLogo;
    private boolean showInstructionTimer;
    private boolean showDataProtectionNotice;
    private String dataProtectionNoticeText;
    private boolean isAIScoreEnabled;
    private boolean shouldAskForAIScoreConsent;
    private String AIScoreConsentText;
    private boolean isModuleLevelLocaleSelectionAllowed;
    private boolean isQuestionLevelLocaleSelectionAllowed;

    /**
     * Builds a ConfigEntity from one JSON object by reading nineteen keys, each named like the
     * field it fills; pid is the only field left untouched. Flags arrive as integers and strings
     * are stored as returned. The object is returned only after every step has run, so a thrown
     * JSONException or CriticalValueInvalidException means the caller gets no partially filled
     * instance.
     */
    public static ConfigEntity parseConfigEntities(CustomJsonObject jsonObject) throws JSONException, CriticalValueInvalidException {
        // A null argument is reported as a JSONException, so callers handle it through the same
        // catch as malformed JSON.
        if (jsonObject == null) {
            throw new JSONException("jsonObject is null");
        }
        ConfigEntity configEntity = new ConfigEntity();
        // Each flag is true only when the value is exactly 1: 1 gives true, while 0, 2 or -1 all
        // give false.
        configEntity.setEnableCompatibilityCheck(jsonObject.getInt("enableCompatibilityCheck") == 1);
        configEntity.setAmcatBrandingFlag(jsonObject.getInt("amcatBrandingFlag") == 1);
        configEntity.setShowAmcatLogo(jsonObject.getInt("showAmcatLogo") == 1);
        configEntity.setShowCompanyLogo(jsonObject.getInt("showCompanyLogo") == 1);
        configEntity.setAmcatLogoUrl(jsonObject.getString("amcatLogoUrl"));
        configEntity.setCompanyLogoUrl(jsonObject.getString("companyLogoUrl"));
        configEntity.setDisclaimerText(jsonObject.getString("disclaimerText"));
        configEntity.setShowTestInstruction(jsonObject.getInt("showTestInstruction") == 1);
        configEntity.setTestInstructionText(jsonObject.getString("testInstructionText"));
        configEntity.setTestEndMessage(jsonObject.getString("testEndMessage"));
        configEntity.setShowJoinMyAmcatOption(jsonObject.getInt("showJoinMyAmcatOption") == 1);
        configEntity.setShowInstructionTimer(jsonObject.getInt("showInstructionTimer") == 1);
        configEntity.setShowDataProtectionNotice(jsonObject.getInt("showDataProtectionNotice") == 1);
        configEntity.setDataProtectionNoticeText(jsonObject.getString("dataProtectionNoticeText"));

        configEntity.setAIScoreEnabled(jsonObject.getInt("isAIScoreEnabled") == 1);

        configEntity.setShouldAskForAIScoreConsent(jsonObject.getInt("shouldAskForAIScoreConsent") == 1);

        configEntity.setAIScoreConsentText(jsonObject.getString("AIScoreConsentText"));
        configEntity.setModuleLevelLocaleSelection(jsonObject.getInt("isModuleLevelLocaleSelectionAllowed") == 1);
        configEntity.setQuestionLevelLocaleSelection(jsonObject.getInt("isQuestionLevelLocaleSelectionAllowed") == 1);
        // Runs after every setter so it inspects the fully populated object, including
        // testInstructionText; moving it earlier would check fields that are still unset.
        BaseModel.checkRequired(configEntity);
        // The logged text comes from toString below.
        AMLog.d(configEntity);
        return configEntity;
    }

    /**
     * Starts from Object's toString (class name and identity hash) and appends each field's value.
     * Some flags appear twice, once read from the field and once through its getter; null strings
     * print as "null".
     */
    public String toString() {
        return super.toString() + " String is :" +
                "pid:  " + getPid() +
                " EnableCompatibilityCheck: " + isEnableCompatibilityCheck() +
                " AmcatBrandingFlag: " + isAmcatBrandingFlag() +
                " showAmcatLogo: " + showAmcatLogo +
                " showCompanyLogo: " + showCompanyLogo +
                " AmcatLogoUrl: " + getAmcatLogoUrl() +
                " CompanyLogoUrl: " + getCompanyLogoUrl() +
                " DisclaimerText: " + getDisclaimerText() +
                " ShowTestInstruction: " + isShowTestInstruction() +
                " TestInstructionText: " + getTestInstructionText() +
                " TestEndMessage: " + getTestEndMessage() +
                " showJoinMyAmcatOption: " + showJoinMyAmcatOption +
                " showInstructionTimer: " + showInstructionTimer +
                " isShowAmcatLogo: " + isShowAmcatLogo() +
                " isShowCompanyLogo: " + isShowCompanyLogo() +
                " ShowJoinMyAmcatOption: " + isShowJoinMyAmcatOption() +
                " isShowInstructionTimer: " + isShowInstructionTimer() +
                " getShowDataProtectionNotice(): " + isShowDataProtectionNotice() +
                " getDataProtectionNoticeText(): " + getDataProtectionNoticeText() +
                " isAIScoreEnabled(): " + isAIScoreEnabled() +
                " isShouldAskForAIScoreConsent(): " + isShouldAskForAIScoreConsent() +
                " getAIScoreConsentText(): " + getAIScoreConsentText() +
                " ModuleLevelLocalAllowed " + isModuleLevelLocalAllowed() +
                " QuestionLevelLocalAllowed " + isQuestionLevelLocalAllowed()
                ;
    }

    /**
     * Used by parseConfigEntities; until set, every boolean is false, every String null and pid 0.
     */
    public ConfigEntity() {
    }

    public String getAmcatLogoUrl() {
        return amcatLogoUrl;
    }

    public void setAmcatLogoUrl(String amcatLogoUrl) {
        this.amcatLogoUrl = amcatLogoUrl;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public String getTestInstructionText() {
        return testInstructionText;
    }

    public void setTestInstructionText(String testInstructionText) {
        this.testInstructionText = testInstructionText;
    }

    public String getTestEndMessage() {
        return testEndMessage;
    }

    public void setTestEndMessage(String testEndMessage) {
        this.testEndMessage = testEndMessage;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public boolean isEnableCompatibilityCheck() {
        return enableCompatibilityCheck;
    }

    public void setEnableCompatibilityCheck(boolean enableCompatibilityCheck) {
        this.enableCompatibilityCheck = enableCompatibilityCheck;
    }

    public boolean isAmcatBrandingFlag() {
        return amcatBrandingFlag;
    }

    public void setAmcatBrandingFlag(boolean amcatBrandingFlag) {
        this.amcatBrandingFlag = amcatBrandingFlag;
    }

    public boolean isShowAmcatLogo() {
        return showAmcatLogo;
    }

    public void setShowAmcatLogo(boolean showAmcatLogo) {
        this.showAmcatLogo = showAmcatLogo;
    }

    public boolean isShowCompanyLogo() {
        return showCompanyLogo;
    }

    public void setShowCompanyLogo(boolean showCompanyLogo) {
        this.showCompanyLogo = showCompanyLogo;
    }

    public boolean isShowTestInstruction() {
        return showTestInstruction;
    }

    public void setShowTestInstruction(boolean showTestInstruction) {
        this.showTestInstruction = showTestInstruction;
    }

    public boolean isShowJoinMyAmcatOption() {
        return showJoinMyAmcatOption;
    }

    public void setShowJoinMyAmcatOption(boolean showJoinMyAmcatOption) {
        this.showJoinMyAmcatOption = showJoinMyAmcatOption;
    }

    public boolean isShowInstructionTimer() {
        return showInstructionTimer;
    }

    public void setShowInstructionTimer(boolean showInstructionTimer) {
        this.showInstructionTimer = showInstructionTimer;
    }

    /**
     * Returns isModuleLevelLocaleSelectionAllowed; the getter, its setter and the field each use a
     * different name, so trace this flag by the field name.
     */
    public boolean isModuleLevelLocalAllowed() {
        return isModuleLevelLocaleSelectionAllowed;
    }

    public void setModuleLevelLocaleSelection(boolean moduleLevelLocaleSelection) {
        isModuleLevelLocaleSelectionAllowed = moduleLevelLocaleSelection;
    }

    public boolean isQuestionLevelLocalAllowed() {
        return isQuestionLevelLocaleSelectionAllowed;
    }

    public void setQuestionLevelLocaleSelection(boolean questionLevelLocaleSelection) {
        isQuestionLevelLocaleSelectionAllowed = questionLevelLocaleSelection;
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; Parcel reads values by position,
     * so adding, removing or reordering a field on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pid);
        // Booleans travel as a byte, 1 for true and 0 for false; the reader maps any non-zero byte
        // back to true.
        dest.writeByte(this.enableCompatibilityCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(this.amcatBrandingFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showAmcatLogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showCompanyLogo ? (byte) 1 : (byte) 0);
        // writeString accepts null and readString returns it as null, so unset URLs and texts
        // survive the round trip.
        dest.writeString(this.amcatLogoUrl);
        dest.writeString(this.companyLogoUrl);
        dest.writeString(this.disclaimerText);
        dest.writeByte(this.showTestInstruction ? (byte) 1 : (byte) 0);
        dest.writeString(this.testInstructionText);
        dest.writeString(this.testEndMessage);
        dest.writeByte(this.showJoinMyAmcatOption ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showInstructionTimer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showDataProtectionNotice ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataProtectionNoticeText);
        dest.writeByte(this.isAIScoreEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldAskForAIScoreConsent ? (byte) 1 : (byte) 0);
        dest.writeString(this.AIScoreConsentText);
        dest.writeByte(this.isModuleLevelLocaleSelectionAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isQuestionLevelLocaleSelectionAllowed ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance by reading values in the exact order writeToParcel wrote them; it is
     * protected and reached through CREATOR.
     */
    protected ConfigEntity(Parcel in) {
        this.pid = in.readInt();
        this.enableCompatibilityCheck = in.readByte() != 0;
        this.amcatBrandingFlag = in.readByte() != 0;
        this.showAmcatLogo = in.readByte() != 0;
        this.showCompanyLogo = in.readByte() != 0;
        this.amcatLogoUrl = in.readString();
        this.companyLogoUrl = in.readString();
        this.disclaimerText = in.readString();
        this.showTestInstruction = in.readByte() != 0;
        this.testInstructionText = in.readString();
        this.testEndMessage = in.readString();
        this.showJoinMyAmcatOption = in.readByte() != 0;
        this.showInstructionTimer = in.readByte() != 0;
        this.showDataProtectionNotice = in.readByte() != 0;
        this.dataProtectionNoticeText = in.readString();
        this.isAIScoreEnabled = in.readByte() != 0;
        this.shouldAskForAIScoreConsent = in.readByte() != 0;
        this.AIScoreConsentText = in.readString();
        this.isModuleLevelLocaleSelectionAllowed = in.readByte() != 0;
        this.isQuestionLevelLocaleSelectionAllowed = in.readByte() != 0;
    }

    /**
     * Android requires this static CREATOR field to rebuild ConfigEntity objects and arrays of
     * them from a Parcel.
     */
    public static final Creator<ConfigEntity> CREATOR = new Creator<ConfigEntity>() {
        @Override
        public ConfigEntity createFromParcel(Parcel source) {
            return new ConfigEntity(source);
        }

        @Override
        public ConfigEntity[] newArray(int size) {
            return new ConfigEntity[size];
        }
    };

    public void setDataProtectionNoticeText(String dataProtectionText) {
        this.dataProtectionNoticeText = dataProtectionText;
    }

    public String getDataProtectionNoticeText() {
        return dataProtectionNoticeText;
    }

    public void setShowDataProtectionNotice(boolean showDataProtectionNotice) {
        this.showDataProtectionNotice = showDataProtectionNotice;
    }

    public boolean isShowDataProtectionNotice() {
        return showDataProtectionNotice;
    }

    public boolean isAIScoreEnabled() {
        return isAIScoreEnabled;
    }

    public void setAIScoreEnabled(boolean AIScoreEnabled) {
        isAIScoreEnabled = AIScoreEnabled;
    }

    public boolean isShouldAskForAIScoreConsent() {
        return shouldAskForAIScoreConsent;
    }

    public void setShouldAskForAIScoreConsent(boolean shouldAskForAIScoreConsent) {
        this.shouldAskForAIScoreConsent = shouldAskForAIScoreConsent;
    }

    public String getAIScoreConsentText() {
        return AIScoreConsentText;
    }

    public void setAIScoreConsentText(String AIScoreConsentText) {
        this.AIScoreConsentText = AIScoreConsentText;
    }

}
