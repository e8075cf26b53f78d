/*
 * Holds a record of ids, name and email, status, module info, registration form settings, and
 * download and instruction values. parseSvarDetail fills only part of these from a JSON object and
 * then runs BaseModel.checkRequired. The zip URL, the headphone file identifier, pid and the four
 * InstructionText fields stay unset until their setters are called. writeToParcel and the Parcel
 * constructor move every field in one fixed order, so the two must always change together.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import org.json.JSONException;

public class SvarDetail implements Parcelable {
    /**
     * Set in parseSvarDetail either from "tpodId" or from the amcatId, and written last in the
     * parcel.
     */
    private int tpodId;
    @Required
    private String svarId;
    @Required
    private int moduleId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String emailId;
    private String svarTestStatus;
    @Required
    private String amcatId;
    private ModuleInfo moduleInfo;
    private String zipUrl;
    private String headphoneClarityFileIdentifier;
    private long pid;
    private InstructionText headphoneInstructions;
    private InstructionText micInstructions;
    private InstructionText illustrations;
    private InstructionText micInstructionsFailed;
    /**
     * Stored here as a boolean, but read from JSON as an int and parcelled as a byte.
     */
    @Required
    private boolean hasRegistrationForm;
    /**
     * Kept as the raw "registrationFormFields" string; nothing in this class parses it.
     */
    private String registrationFormFieldsJson;

    public SvarDetail() {
    }

    /**
     * The setters run in a fixed sequence, and checkRequired runs only after all of them. If any
     * lookup or conversion throws first, the method stops before validation and returns no object.
     */
    public static SvarDetail parseSvarDetail(CustomJsonObject jsonObject) throws JSONException, CriticalValueInvalidException {
        SvarDetail svarDetail = new SvarDetail();
        svarDetail.setAmcatId(jsonObject.getString("amcatId"));
        if (jsonObject.has("tpodId")) {
            // tpodId is read as a string and then converted, so a value that is not a decimal int,
            // or that exceeds the int range, throws NumberFormatException.
            svarDetail.setTpodId(Integer.parseInt(jsonObject.getString("tpodId")));
        } else {
            // tpodId is the amcatId without its last six digits
            String answer = jsonObject.getString("amcatId").trim();
            // Example: " 123456789012 " trims to "123456789012" and keeps 123456. Exactly six
            // characters leave an empty string, and parseInt then throws NumberFormatException.
            // Fewer than six make substring throw StringIndexOutOfBoundsException, and a prefix
            // beyond the int range also throws.
            svarDetail.setTpodId(Integer.parseInt(answer.substring(0, answer.length() - 6)));
        }
        svarDetail.setEmailId(jsonObject.getString("emailId"));
        svarDetail.setFirstName(jsonObject.getString("firstName"));
        svarDetail.setMiddleName(jsonObject.getString("middleName"));
        svarDetail.setLastName(jsonObject.getString("lastName"));
        svarDetail.setModuleId(jsonObject.getInt("moduleId"));
        svarDetail.setSvarId(jsonObject.getString("svarId"));
        svarDetail.setSvarTestStatus(jsonObject.getString("svarTestStatus"));
        // moduleInfo must be a nested JSON object, unlike registrationFormFields, which is kept as
        // a plain string.
        svarDetail.setModuleInfo(ModuleInfo.parseModuleInfo(jsonObject.getJSONObject("moduleInfo"), 3));
        // Only the value 1 means true; 0, 2 or any other integer gives false.
        svarDetail.setHasRegistrationForm(jsonObject.getInt("hasRegistrationForm") == 1);
        svarDetail.setRegistrationFormFieldsJson(jsonObject.getString("registrationFormFields"));
        // Validation runs last so that it sees every field set above.
        BaseModel.checkRequired(svarDetail);
        return svarDetail;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getHeadphoneClarityFileIdentifier() {
        return headphoneClarityFileIdentifier;
    }

    public void setHeadphoneClarityFileIdentifier(String headphoneClarityFileIdentifier) {
        this.headphoneClarityFileIdentifier = headphoneClarityFileIdentifier;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSvarId() {
        return svarId;
    }

    public void setSvarId(String svarId) {
        this.svarId = svarId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSvarTestStatus() {
        return svarTestStatus;
    }

    public void setSvarTestStatus(String svarTestStatus) {
        this.svarTestStatus = svarTestStatus;
    }

    public String getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(String amcatId) {
        this.amcatId = amcatId;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
    }


    @Override
    public String toString() {
        // Gson output includes every non-transient field, and super.toString() adds the class name
        // and hash as a prefix.
        return super.toString() + " String is :" + new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public InstructionText getMicInstructionsFailed() {
        return micInstructionsFailed;
    }

    public void setMicInstructionsFailed(InstructionText micInstructionsFailed) {
        this.micInstructionsFailed = micInstructionsFailed;
    }

    public InstructionText getIllustrations() {
        return illustrations;
    }

    public void setIllustrations(InstructionText illustrations) {
        this.illustrations = illustrations;
    }

    public InstructionText getMicInstructions() {
        return micInstructions;
    }

    public void setMicInstructions(InstructionText micInstructions) {
        this.micInstructions = micInstructions;
    }

    public InstructionText getHeadphoneInstructions() {
        return headphoneInstructions;
    }

    public void setHeadphoneInstructions(InstructionText headphoneInstructions) {
        this.headphoneInstructions = headphoneInstructions;
    }

    public boolean hasRegistrationForm() {
        return hasRegistrationForm;
    }

    public void setHasRegistrationForm(boolean hasRegistrationForm) {
        this.hasRegistrationForm = hasRegistrationForm;
    }

    public String getRegistrationFormFieldsJson() {
        return registrationFormFieldsJson;
    }

    public void setRegistrationFormFieldsJson(String registrationFormFieldsJson) {
        this.registrationFormFieldsJson = registrationFormFieldsJson;
    }

    /**
     * Writes every field, tpodId included, so all values survive a Parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this sequence. Adding or moving a write without
        // the matching read shifts every later value.
        dest.writeString(this.svarId);
        dest.writeInt(this.moduleId);
        dest.writeString(this.firstName);
        dest.writeString(this.middleName);
        dest.writeString(this.lastName);
        dest.writeString(this.emailId);
        dest.writeString(this.svarTestStatus);
        dest.writeString(this.amcatId);
        // Nested parcelables may be null, and readParcelable returns null for them on the way
        // back.
        dest.writeParcelable(this.moduleInfo, flags);
        dest.writeString(this.zipUrl);
        dest.writeString(this.headphoneClarityFileIdentifier);
        dest.writeLong(this.pid);
        dest.writeParcelable(this.headphoneInstructions, flags);
        dest.writeParcelable(this.micInstructions, flags);
        dest.writeParcelable(this.illustrations, flags);
        dest.writeParcelable(this.micInstructionsFailed, flags);
        // The flag travels as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.hasRegistrationForm ? (byte) 1 : (byte) 0);
        dest.writeString(this.registrationFormFieldsJson);
        // tpodId goes last, so the reader must also read it last.
        dest.writeInt(this.tpodId);
    }

    protected SvarDetail(Parcel in) {
        this.svarId = in.readString();
        this.moduleId = in.readInt();
        this.firstName = in.readString();
        this.middleName = in.readString();
        this.lastName = in.readString();
        this.emailId = in.readString();
        this.svarTestStatus = in.readString();
        this.amcatId = in.readString();
        // Each nested parcelable is read with its own class's loader so that its concrete type can
        // be rebuilt.
        this.moduleInfo = in.readParcelable(ModuleInfo.class.getClassLoader());
        this.zipUrl = in.readString();
        this.headphoneClarityFileIdentifier = in.readString();
        this.pid = in.readLong();
        this.headphoneInstructions = in.readParcelable(InstructionText.class.getClassLoader());
        this.micInstructions = in.readParcelable(InstructionText.class.getClassLoader());
        this.illustrations = in.readParcelable(InstructionText.class.getClassLoader());
        this.micInstructionsFailed = in.readParcelable(InstructionText.class.getClassLoader());
        this.hasRegistrationForm = in.readByte() != 0;
        this.registrationFormFieldsJson = in.readString();
        this.tpodId = in.readInt();
    }

    public static final Parcelable.Creator<SvarDetail> CREATOR = new Parcelable.Creator<SvarDetail>() {
        @Override
        public SvarDetail createFromParcel(Parcel source) {
            return new SvarDetail(source);
        }

        @Override
        public SvarDetail[] newArray(int size) {
            return new SvarDetail[size];
        }
    };

    public int getTpodId() {
        return tpodId;
    }

    public void setTpodId(int tpodId) {
        this.tpodId = tpodId;
    }
}
