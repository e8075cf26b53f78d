package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * The candidate taking the test, as sent by the server in "candidateDetails" and kept in
 * tblCandidateDetails.
 */
public class CandidateDetails implements Parcelable {

    private String candidateId;
    private String emailId;
    private String firstName;
    private String middleName;
    private String lastName;
    private int orderId;

    public CandidateDetails() {
    }

    /**
     * Missing keys leave the string fields null and orderId -1 (CustomJsonObject defaults).
     * Returns null for a null object.
     */
    public static CandidateDetails parseCandidateDetails(CustomJsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CandidateDetails candidateDetails = new CandidateDetails();
        candidateDetails.setCandidateId(jsonObject.getString("candidateId"));
        candidateDetails.setEmailId(jsonObject.getString("emailId"));
        candidateDetails.setFirstName(jsonObject.getString("firstName"));
        candidateDetails.setMiddleName(jsonObject.getString("middleName"));
        candidateDetails.setLastName(jsonObject.getString("lastName"));
        candidateDetails.setOrderId(jsonObject.getInt("orderId"));
        AMLog.d(candidateDetails);
        return candidateDetails;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "CandidateDetails candidateId: " + candidateId +
                " emailId: " + emailId +
                " firstName: " + firstName +
                " middleName: " + middleName +
                " lastName: " + lastName +
                " orderId: " + orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.candidateId);
        dest.writeString(this.emailId);
        dest.writeString(this.firstName);
        dest.writeString(this.middleName);
        dest.writeString(this.lastName);
        dest.writeInt(this.orderId);
    }

    protected CandidateDetails(Parcel in) {
        this.candidateId = in.readString();
        this.emailId = in.readString();
        this.firstName = in.readString();
        this.middleName = in.readString();
        this.lastName = in.readString();
        this.orderId = in.readInt();
    }

    public static final Parcelable.Creator<CandidateDetails> CREATOR = new Parcelable.Creator<CandidateDetails>() {
        @Override
        public CandidateDetails createFromParcel(Parcel source) {
            return new CandidateDetails(source);
        }

        @Override
        public CandidateDetails[] newArray(int size) {
            return new CandidateDetails[size];
        }
    };
}
