/*
 * Describes one field of a server-sent registration form: its display text, input type, ordering
 * weight, group placement, mandatory flag and decoded validation rules. parseRegistrationForm
 * turns a JSON array into a list of these, one per element in array order; it decodes the Base64
 * validations text and runs BaseModel.checkRequired on each form. compareTo orders forms by
 * weight, and the Parcelable methods let a form travel between Android components, writing and
 * reading all fields in one fixed order. The parser never fills value, drawingState or
 * typeSpecialCase; those carry state set through their setters.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RegistrationForm implements Comparable<RegistrationForm>, Parcelable {

// {"label":"Email ID","type":"TEXTNONUM","weight":2,"isMandatory":1,
// "name":"User_Email","formId":2,"data":null,"datatype":"STRING",
// "groupId":1,"validations":"bm90bnVsbA==","groupName":"default","subgroupId":1,
// "groupLabel":"","subgroupLabel":"","infoText":"Your Email id for future correspondence"}

    @Required
    private String label;
    @Required
    private String type;
    @Required
    private int weight;
    private boolean isMandatory;
    @Required
    private String name;
    private int formId;
    private String data;
    private String datatype;
    @Required
    private int groupId;
    /**
     * When filled by parseRegistrationForm this holds the decoded text, not the Base64 form, and
     * the empty string when the JSON had none.
     */
    private String validation;
    private String groupName;
    private int subgroupId;
    private String groupLabel;
    private String subgroupLabel;
    private String infoText;

    /**
     * Not read from JSON; starts at 0 and is kept across parcelling.
     */
    private int drawingState;

    /**
     * Not read from JSON; held and parcelled with the other fields.
     */
    private String value;
    private String typeSpecialCase;

    public String getInfoText() {
        return infoText;
    }


    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSubgroupLabel() {
        return subgroupLabel;
    }

    public void setSubgroupLabel(String subgroupLabel) {
        this.subgroupLabel = subgroupLabel;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSubgroupId() {
        return subgroupId;
    }

    public void setSubgroupId(int subgroupId) {
        this.subgroupId = subgroupId;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getTypeSpecialCase() {
        return typeSpecialCase;
    }

    public int getDrawingState() {
        return drawingState;
    }

    public void setDrawingState(int drawingState) {
        this.drawingState = drawingState;
    }

    public void setTypeSpecialCase(String typeSpecialCase) {
        this.typeSpecialCase = typeSpecialCase;
    }


    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    /**
     * Sets only these five fields; the others keep Java defaults (null, 0, false) until their
     * setters run.
     */
    public RegistrationForm(String label, int weight, boolean isMandatory, String type, String name) {
        this.label = label;
        this.weight = weight;
        this.isMandatory = isMandatory;
        this.type = type;
        this.name = name;
    }

    public RegistrationForm() {
    }

    /**
     * Orders by ascending weight: weight 2 against 5 returns -1, 5 against 2 returns 1, and equal
     * weights return 0 whatever the other fields hold. A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(RegistrationForm another) {
        if (this.getWeight() == another.getWeight())
            return 0;
        else if (this.getWeight() > another.getWeight())
            return 1;

        return -1;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // RegistrationForm(Parcel) must read fields in exactly this write order, so a new field
        // has to be added at the same place in both methods.
        dest.writeInt(this.formId);
        dest.writeString(this.name);
        dest.writeString(this.label);
        dest.writeString(this.type);
        // The boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isMandatory ? (byte) 1 : (byte) 0);
        dest.writeString(this.data);
        dest.writeString(this.datatype);
        dest.writeInt(this.weight);
        dest.writeInt(this.groupId);
        dest.writeInt(this.subgroupId);
        dest.writeString(this.groupLabel);
        dest.writeString(this.subgroupLabel);
        dest.writeString(this.value);
        dest.writeString(this.groupName);
        dest.writeString(this.validation);
        dest.writeString(this.infoText);
        dest.writeInt(this.drawingState);
        dest.writeString(this.typeSpecialCase);
    }

    /**
     * Reads in the same order writeToParcel writes; any non-zero byte counts as mandatory.
     */
    protected RegistrationForm(Parcel in) {
        this.formId = in.readInt();
        this.name = in.readString();
        this.label = in.readString();
        this.type = in.readString();
        this.isMandatory = in.readByte() != 0;
        this.data = in.readString();
        this.datatype = in.readString();
        this.weight = in.readInt();
        this.groupId = in.readInt();
        this.subgroupId = in.readInt();
        this.groupLabel = in.readString();
        this.subgroupLabel = in.readString();
        this.value = in.readString();
        this.groupName = in.readString();
        this.validation = in.readString();
        this.infoText = in.readString();
        this.drawingState = in.readInt();
        this.typeSpecialCase = in.readString();
    }

    /**
     * Parcelable needs this so the system can rebuild single forms and arrays of them from a
     * Parcel.
     */
    public static final Creator<RegistrationForm> CREATOR = new Creator<RegistrationForm>() {
        @Override
        public RegistrationForm createFromParcel(Parcel source) {
            return new RegistrationForm(source);
        }

        @Override
        public RegistrationForm[] newArray(int size) {
            return new RegistrationForm[size];
        }
    };

    /**
     * Builds one form per array element, in order, and an empty array gives an empty list. The
     * first element that fails to parse or fails the required check ends the whole call with an
     * exception, so no partial list is returned.
     */
    public static ArrayList<RegistrationForm> parseRegistrationForm(JSONArray jArray) throws JSONException, NullPointerException, CriticalValueInvalidException {
        ArrayList<RegistrationForm> list = new ArrayList<>();
        CustomJsonObject obj;

        for (int i = 0; i < jArray.length(); i++) {
            obj = new CustomJsonObject(jArray.getJSONObject(i));

            String label = obj.getString("label");
            String type = obj.getString("type");
            int weight = obj.getInt("weight");
            boolean isMandatory = false;

            // Only the exact value 1 makes the field mandatory; 0, 2 or any other number leaves it
            // false.
            if (obj.getInt("isMandatory") == 1)
                isMandatory = true;

            RegistrationForm form = new RegistrationForm(label, weight, isMandatory, type, obj.getString("name"));
            form.setFormId(obj.getInt("formId"));
            String data = obj.getString("data");
            // The literal text null becomes a Java null, so later code can test data for null
            // instead of comparing with that string.
            if ("null".equals(data))
                data = null;
            form.setData(data);
            form.setDatatype(obj.getString("datatype"));
            form.setWeight(obj.getInt("weight"));
            form.setGroupId(obj.getInt("groupId"));

            // validations arrive Base64-encoded
            String validation = "";
            // A missing, null or empty value leaves the empty string. Any other value is
            // Base64-decoded, and the bytes become a String in the platform default charset.
            if (obj.getString("validations") != null && !"null".equalsIgnoreCase(obj.getString("validations")) && !"".equalsIgnoreCase(obj.getString("validations")))
                validation = new String(Base64.decode(obj.getString("validations"), Base64.DEFAULT));

            form.setValidation(validation);
            form.setGroupName(obj.getString("groupName"));
            form.setSubgroupId(obj.getInt("subgroupId"));
            form.setGroupLabel(obj.getString("groupLabel"));
            form.setSubgroupLabel(obj.getString("subgroupLabel"));
            form.setInfoText(obj.getString("infoText"));
            // Runs after every field is set, so the required-field check sees the final values.
            BaseModel.checkRequired(form);
            list.add(form);
        }
        return list;
    }
}
