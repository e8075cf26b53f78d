/*
 * Holds one section's direction files and their wait values, start and end messages, time, title
 * and the list of its SvarQuestionDetail objects, built from JSON or a Parcel. parseSectionData
 * reads the sections array, fills one instance per entry and hands that entry's questionDetails
 * array to SvarQuestionDetail.parseQuestionDetail. Each instance then goes through
 * BaseModel.checkRequired before it is collected. The Parcel write and read orders mirror each
 * other, and the question list is written last as a typed list.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SvarSectionDetail<br/>
 * Contains properties of a section.
 */
public class SvarSectionDetail implements Parcelable {

    @Required
    private ArrayList<String> sectionDirectionFile = new ArrayList<>();

    @Required
    private ArrayList<Integer> sectionDirectionFileWait = new ArrayList<>();

    private String sectionStartScreenMessage;

    private String sectionEndScreenMessage;

    @Required
    private String sectionDirectionText;

    @Required
    private int totalQuesThisSection;

    private int sectionTime;

    @Required
    private int sectionNumber;

    /**
     * Has no initializer, so it stays null until parseSectionData, the setter or the Parcel
     * constructor assigns it.
     */
    @Required
    private ArrayList<SvarQuestionDetail> svarQuestionDetails;

    @Required
    private String sectionTitle;

    /**
     * Parsed from an integer, true only when that integer is above 0.
     */
    private boolean hasSpecialPlayFiles;

    public ArrayList<SvarQuestionDetail> getSvarQuestionDetails() {
        return svarQuestionDetails;
    }

    public void setSvarQuestionDetails(ArrayList<SvarQuestionDetail> svarQuestionDetails) {
        this.svarQuestionDetails = svarQuestionDetails;
    }

    public String getSectionEndScreenMessage() {
        return sectionEndScreenMessage;
    }

    public void setSectionEndScreenMessage(String sectionEndScreenMessage) {
        this.sectionEndScreenMessage = sectionEndScreenMessage;
    }

    public String getSectionStartScreenMessage() {
        return sectionStartScreenMessage;
    }

    public void setSectionStartScreenMessage(String sectionStartScreenMessage) {
        this.sectionStartScreenMessage = sectionStartScreenMessage;
    }

    public ArrayList<String> getSectionDirectionFile() {
        return sectionDirectionFile;
    }

    public void setSectionDirectionFile(ArrayList<String> sectionDirectionFile) {
        this.sectionDirectionFile = sectionDirectionFile;
    }

    public ArrayList<Integer> getSectionDirectionFileWait() {
        return sectionDirectionFileWait;
    }

    public void setSectionDirectionFileWait(ArrayList<Integer> sectionDirectionFileWait) {
        this.sectionDirectionFileWait = sectionDirectionFileWait;
    }

    public String getSectionDirectionText() {
        return sectionDirectionText;
    }

    public void setSectionDirectionText(String sectionDirectionText) {
        this.sectionDirectionText = sectionDirectionText;
    }

    public int getTotalQuesThisSection() {
        return totalQuesThisSection;
    }

    public void setTotalQuesThisSection(int totalQuesThisSection) {
        this.totalQuesThisSection = totalQuesThisSection;
    }

    public int getSectionTime() {
        return sectionTime;
    }

    public void setSectionTime(int sectionTime) {
        this.sectionTime = sectionTime;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    /**
     * Leaves both direction lists empty, which parseSectionData appends to, and
     * svarQuestionDetails null.
     */
    public SvarSectionDetail() {
    }

    /**
     * parseSectionData parses the json and creates the SVarSectionDetails for individual section.
     *
     * @param jsonObject json data
     * @return list of section details
     * @throws CriticalValueInvalidException
     * @throws JSONException
     */
    public static ArrayList<SvarSectionDetail> parseSectionData(
            CustomJsonObject jsonObject)
            throws CriticalValueInvalidException, JSONException {
        ArrayList<SvarSectionDetail> sectionDetailList = new ArrayList<>();

        // Each section entry is serialized and reparsed as a CustomJsonObject before its fields
        // are read.
        JSONArray jArray = jsonObject.getJSONArray("sections");
        for (int i = 0;i < jArray.length() ; i++) {
            SvarSectionDetail detail = new SvarSectionDetail();

            JSONObject obj = jArray.getJSONObject(i);
            CustomJsonObject sectionJsonObject = new CustomJsonObject(obj.toString());

            // Integer.valueOf throws the unchecked NumberFormatException for text that is not a
            // number, unlike the parseIntFromString call with -1 used for sectionTime;
            // sectionNumber is parsed the same way.
            detail.setTotalQuesThisSection(Integer.valueOf(sectionJsonObject.getString("totalQuesThisSection")));

            JSONArray dFileJArray = sectionJsonObject.getJSONArray("sectionDirectionFile");
            // Copied only when present and non-empty, and null entries are skipped, so this list
            // may be shorter than the JSON array and than the wait list.
            if(dFileJArray != null && dFileJArray.length() > 0){
                for (int j = 0; j < dFileJArray.length(); j++) {
                    String s = dFileJArray.getString(j);
                    if(s!=null)
                        detail.getSectionDirectionFile().add(s);
                }
            }

            JSONArray dFileWaitJArray = sectionJsonObject.getJSONArray("sectionDirectionFileWait");
            if(dFileWaitJArray != null && dFileWaitJArray.length() > 0){
                for (int j = 0; j < dFileWaitJArray.length(); j++) {
                    detail.getSectionDirectionFileWait().add(dFileWaitJArray.getInt(j));
                }
            }
            detail.setSectionTitle(sectionJsonObject.getString("sectionTitle"));
            detail.setSectionDirectionText(sectionJsonObject.getString("sectionDirectionText"));
            detail.setSectionEndScreenMessage(sectionJsonObject.getString("sectionEndScreenMessage"));
            detail.setSectionNumber(Integer.valueOf(sectionJsonObject.getString("sectionNumber")));
            detail.setSectionTime(CommonUtils.parseIntFromString(sectionJsonObject.getString("sectionTime"), -1));
            detail.setSectionStartScreenMessage(sectionJsonObject.getString("sectionStartScreenMessage"));
            // Questions are parsed inside the section loop, so an exception from any question
            // aborts this method and no section list is returned.
            detail.setSvarQuestionDetails(SvarQuestionDetail.parseQuestionDetail(
                    sectionJsonObject.getJSONArray("questionDetails")));
            // For example, 2 gives true and 0 gives false.
            detail.setHasSpecialPlayFiles(sectionJsonObject.getInt("hasSpecialPlayFiles") > 0);
            // Runs after all fields, including the question list, are set; the section is added
            // only if this call returns normally.
            BaseModel.checkRequired(detail);
            sectionDetailList.add(detail);
        }

        return sectionDetailList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back by position, so this order must match SvarSectionDetail(Parcel)
        // exactly.
        dest.writeString(this.sectionEndScreenMessage);
        dest.writeString(this.sectionStartScreenMessage);
        dest.writeStringList(this.sectionDirectionFile);
        dest.writeList(this.sectionDirectionFileWait);
        dest.writeString(this.sectionDirectionText);
        dest.writeString(this.sectionTitle);
        dest.writeInt(this.totalQuesThisSection);
        dest.writeInt(this.sectionTime);
        dest.writeInt(this.sectionNumber);
        dest.writeByte(this.hasSpecialPlayFiles ? (byte) 1 : (byte) 0);
        // Written last; writeTypedList has each question write itself through
        // SvarQuestionDetail.writeToParcel, and a null list is written as a marker that reads back
        // as null.
        dest.writeTypedList(this.svarQuestionDetails);
    }

    protected SvarSectionDetail(Parcel in) {
        this.sectionEndScreenMessage = in.readString();
        this.sectionStartScreenMessage = in.readString();
        this.sectionDirectionFile = in.createStringArrayList();
        // readList fills an existing list, so the list is created before the read.
        this.sectionDirectionFileWait = new ArrayList<>();
        in.readList(this.sectionDirectionFileWait, List.class.getClassLoader());
        this.sectionDirectionText = in.readString();
        this.sectionTitle = in.readString();
        this.totalQuesThisSection = in.readInt();
        this.sectionTime = in.readInt();
        this.sectionNumber = in.readInt();
        this.hasSpecialPlayFiles = in.readByte() != 0;
        // Rebuilds each question through SvarQuestionDetail.CREATOR, which reads that class's own
        // field order.
        this.svarQuestionDetails = in.createTypedArrayList(SvarQuestionDetail.CREATOR);
    }

    public static final Creator<SvarSectionDetail> CREATOR = new Creator<SvarSectionDetail>() {
        @Override
        public SvarSectionDetail createFromParcel(Parcel source) {
            return new SvarSectionDetail(source);
        }

        @Override
        public SvarSectionDetail[] newArray(int size) {
            return new SvarSectionDetail[size];
        }
    };

    public boolean isHasSpecialPlayFiles() {
        return hasSpecialPlayFiles;
    }

    public void setHasSpecialPlayFiles(boolean hasSpecialPlayFiles) {
        this.hasSpecialPlayFiles = hasSpecialPlayFiles;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
