/*
 * Represents a test the user can resume, parsed from a JSON array and linked to the matching
 * security question from device JSON. getResumableTestList parses both lists and gives each test
 * the security question whose id matches its questionId. It returns null, not an empty list, when
 * either list is empty. isSelected is not in the JSON; it changes only through its setter and the
 * Parcel, which also carries the attached security question.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumableTest implements Parcelable{


    @Required
    private long amcatId;
    @Required
    private String name;
    private String emailId;
    @Required
    private int questionId;
    private boolean showQuestion;
    /**
     * Not in the JSON; set through setSelected and kept across parcelling.
     */
    private boolean isSelected;
    private SecurityQuestion securityQuestion;

    public ResumableTest() {

    }

    public static ResumableTest parse(CustomJsonObject customjson) throws CriticalValueInvalidException {
        ResumableTest obj = new ResumableTest();
        obj.setAmcatId(customjson.getLong("amcatId"));
        obj.setName(customjson.getString("name"));
        obj.setEmailId(customjson.getString("emailId"));
        obj.setQuestionId(customjson.getInt("questionId"));
        // Only 1 means show; any other number gives false.
        obj.setShowQuestion(customjson.getInt("showQuestion") == 1);
        // Runs after all fields are set, so the required-field check sees the parsed values.
        BaseModel.checkRequired(obj);
        return obj;
    }


    public static ArrayList<ResumableTest> parseResumableTestList(String resumableTestList) throws JSONException, CriticalValueInvalidException {
        JSONArray resumableTestListApi = new JSONArray(resumableTestList);
        ArrayList<ResumableTest> resumableList = new ArrayList<>();
        for (int i = 0; i < resumableTestListApi.length(); i++) {
            // Each element must be a JSON object; any other element type fails the cast with
            // ClassCastException.
            resumableList.add(parse(new CustomJsonObject((JSONObject) resumableTestListApi.get(i))));
        }
        return resumableList;
    }

    public static ArrayList<ResumableTest> getResumableTestList(String resumableTestList, CustomJsonObject deviceJson) throws JSONException, CriticalValueInvalidException {
        ArrayList<ResumableTest> resumableList = parseResumableTestList(resumableTestList);
        ArrayList<SecurityQuestion> securityQuestionList = SecurityQuestion.parseSecurityQuestionListApi(deviceJson.getJSONObject("securityQuestions"));
        // Returns null when either the test list or the security question list is empty, so
        // callers must check for null, not just size.
        if(resumableList!=null&&resumableList.size()>0&&securityQuestionList!=null&&securityQuestionList.size()>0)
        {
            for(ResumableTest resumableTest : resumableList)
            {
                for(SecurityQuestion securityQuestion : securityQuestionList)
                {
                    // The int id is turned into text before comparing, so 7 matches "7" but not
                    // "07". If several questions match, the last one in the list is kept; a test
                    // with no match keeps a null security question.
                    if(String.valueOf(resumableTest.getQuestionId()).compareTo(securityQuestion.getQuestionId()) == 0)
                        resumableTest.setSecurityQuestion(securityQuestion);
                }
            }
            return resumableList;
        }
        else
            return null;
    }

    public long getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(long amcatId) {
        this.amcatId = amcatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public boolean isShowQuestion() {
        return showQuestion;
    }

    public void setShowQuestion(boolean showQuestion) {
        this.showQuestion = showQuestion;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public SecurityQuestion getSecurityQuestion() {
        return securityQuestion;
    }

    public void setSecurityQuestion(SecurityQuestion securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.amcatId);
        dest.writeString(this.name);
        dest.writeString(this.emailId);
        dest.writeInt(this.questionId);
        dest.writeByte(this.showQuestion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // The security question is written as a nested Parcelable, and a null one is written and
        // read back as null.
        dest.writeParcelable(this.securityQuestion, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each flag byte counts as true
     * when non-zero.
     */
    protected ResumableTest(Parcel in) {
        this.amcatId = in.readLong();
        this.name = in.readString();
        this.emailId = in.readString();
        this.questionId = in.readInt();
        this.showQuestion = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.securityQuestion = in.readParcelable(SecurityQuestion.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResumableTest> CREATOR = new Parcelable.Creator<ResumableTest>() {
        @Override
        public ResumableTest createFromParcel(Parcel source) {
            return new ResumableTest(source);
        }

        @Override
        public ResumableTest[] newArray(int size) {
            return new ResumableTest[size];
        }
    };



    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
