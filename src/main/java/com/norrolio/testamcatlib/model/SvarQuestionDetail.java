/*
 * Holds one question's settings, built either from JSON or from an Android Parcel: text, audio
 * file lists with their wait values, recording type, answer options, timing and flags.
 * parseQuestionDetail walks a JSON array and copies each entry's fields into a new instance
 * through CustomJsonObject. It then derives hasStimulus and hasSpecificFiles from the wait lists,
 * passes the instance to BaseModel.checkRequired and collects it. writeToParcel and the Parcel
 * constructor mirror each other field by field, so their orders must stay identical. toString
 * renders the object as JSON with Gson.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SvarQuestionDetail<br/>
 * Properties for the question.
 */
public class SvarQuestionDetail implements Parcelable {

    private String questionDirection;

    @Required
    private String questionStatement;

    /**
     * Starts as an empty list, like the other list fields, because parseQuestionDetail appends to
     * it through the getter rather than building a new list; setting it to null through the setter
     * would make those appends fail.
     */
    @Required
    private ArrayList<String> questionPlayFiles = new ArrayList<>();

    @Required
    private ArrayList<Integer> questionPlayFilesWait = new ArrayList<>();

    private String questionRecordingFileName;

    /**
     * Filled from the JSON array stimulus, although hasStimulus is derived from stimulusFileWait,
     * not from this list.
     */
    private ArrayList<String> stimulus = new ArrayList<>();

    private ArrayList<Integer> stimulusFileWait = new ArrayList<>();

    @Required
    private String questionRecordingType;

    private ArrayList<String> answerOptions = new ArrayList<>();

    /**
     * Parsed from a numeric string and true only when that number is above 0.
     */
    private boolean allowReview;

    private ArrayList<String> questionSpecificDirectionPlayFiles = new ArrayList<>();

    private ArrayList<Integer> questionSpecificPlayFilesWait = new ArrayList<>();

    private int questionTimeOut;

    /**
     * Not set by parseQuestionDetail, so it keeps 0 there; only the setter or the Parcel
     * constructor gives it a value, and it is the first value written to a Parcel.
     */
    private int columnId;

    private int maxDigits;

    private int questionNumber;

    /**
     * Read from the JSON key sid, not from a key named questionID.
     */
    @Required
    private int questionID;

    /**
     * Derived after parsing: true when stimulusFileWait holds at least one value.
     */
    private boolean hasStimulus;

    /**
     * Derived after parsing: true when questionSpecificPlayFilesWait holds at least one value.
     */
    private boolean hasSpecificFiles;

    /**
     * timeTaken, submitTime and filePath are not read from JSON; they get values only through
     * their setters and are carried through Parcel round trips.
     */
    private int timeTaken;

    private String submitTime;

    private String filePath;

    private String questionCountStatement;

    @Required
    private boolean isFreeSpeechModuleQuestion;

    /**
     * Read with getInt instead of parseIntFromString, so a missing or non-numeric value is handled
     * by CustomJsonObject.getInt, not by a -1 fallback.
     */
    private int numOptions;

    public int getNumOptions() {
        return numOptions;
    }

    public void setNumOptions(int numOptions) {
        this.numOptions = numOptions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes, including the appends
     * in parseQuestionDetail, alter this object; the other list getters behave the same way.
     */
    public ArrayList<Integer> getStimulusFileWait() {
        return stimulusFileWait;
    }

    public void setStimulusFileWait(ArrayList<Integer> stimulusFileWait) {
        this.stimulusFileWait = stimulusFileWait;
    }

    public String getQuestionDirection() {
        return questionDirection;
    }

    public void setQuestionDirection(String questionDirection) {
        this.questionDirection = questionDirection;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public ArrayList<String> getQuestionPlayFiles() {
        return questionPlayFiles;
    }

    public void setQuestionPlayFiles(ArrayList<String> questionPlayFiles) {
        this.questionPlayFiles = questionPlayFiles;
    }

    public String getQuestionRecordingFileName() {
        return questionRecordingFileName;
    }

    public void setQuestionRecordingFileName(String questionRecordingFileName) {
        this.questionRecordingFileName = questionRecordingFileName;
    }

    public String getQuestionRecordingType() {
        return questionRecordingType;
    }

    public void setQuestionRecordingType(String questionRecordingType) {
        this.questionRecordingType = questionRecordingType;
    }

    public ArrayList<String> getStimulus() {
        return stimulus;
    }

    public void setStimulus(ArrayList<String> stimulus) {
        this.stimulus = stimulus;
    }

    public ArrayList<Integer> getQuestionPlayFilesWait() {
        return questionPlayFilesWait;
    }

    public void setQuestionPlayFilesWait(ArrayList<Integer> questionPlayFilesWait) {
        this.questionPlayFilesWait = questionPlayFilesWait;
    }

    public  ArrayList<String> getAnswerOptions() {
        return answerOptions;
    }

    public void setAnswerOptions(ArrayList<String> answerOptions) {
        this.answerOptions = answerOptions;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public int getQuestionTimeOut() {
        return questionTimeOut;
    }

    public void setQuestionTimeOut(int questionTimeOut) {
        this.questionTimeOut = questionTimeOut;
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public void setMaxDigits(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setAllowReview(boolean allowReview) {
        this.allowReview = allowReview;
    }

    public ArrayList<String> getQuestionSpecificDirectionPlayFiles() {
        return questionSpecificDirectionPlayFiles;
    }

    public void setQuestionSpecificDirectionPlayFiles(ArrayList<String> questionSpecificDirectionPlayFiles) {
        this.questionSpecificDirectionPlayFiles = questionSpecificDirectionPlayFiles;
    }

    public ArrayList<Integer> getQuestionSpecificPlayFilesWait() {
        return questionSpecificPlayFilesWait;
    }

    public void setQuestionSpecificPlayFilesWait(ArrayList<Integer> questionSpecificPlayFilesWait) {
        this.questionSpecificPlayFilesWait = questionSpecificPlayFilesWait;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public boolean isHasStimulus() {
        return hasStimulus;
    }

    public void setHasStimulus(boolean hasStimulus) {
        this.hasStimulus = hasStimulus;
    }

    public boolean isHasSpecificFiles() {
        return hasSpecificFiles;
    }

    public void setHasSpecificFiles(boolean hasSpecificFiles) {
        this.hasSpecificFiles = hasSpecificFiles;
    }

    public String getQuestionCountStatement() {
        return questionCountStatement;
    }

    public void setQuestionCountStatement(String questionCountStatement) {
        this.questionCountStatement = questionCountStatement;
    }

    /**
     * Method to get question state.
     * @return question state.
     */
    public boolean getIsFreeSpeechModuleQuestion() {
        return isFreeSpeechModuleQuestion;
    }

    /**
     * Method to set question state.
     * @param isFreeSpeechModuleQuestion question state(free speech question or not)
     */
    public void setIsFreeSpeechModuleQuestion(boolean isFreeSpeechModuleQuestion) {
        this.isFreeSpeechModuleQuestion = isFreeSpeechModuleQuestion;
    }

    /**
     * Leaves the lists empty from their initializers, numbers at 0, booleans false and strings
     * null; parseQuestionDetail depends on those empty lists.
     */
    public SvarQuestionDetail() {
    }

    /**
     * Method to parse data for question from list of question details.
     * @param sectionDetailJson list of question details.
     * @return list of SVarQuestionDetails.
     * @throws CriticalValueInvalidException
     * @throws JSONException
     */
    public static ArrayList<SvarQuestionDetail> parseQuestionDetail(
            JSONArray sectionDetailJson) throws CriticalValueInvalidException, JSONException{
        ArrayList<SvarQuestionDetail> questionDetailList = new ArrayList<>();
        // Builds one detail per JSON object, in input order, so the result list lines up index for
        // index with the array.
        for (int i = 0; i < sectionDetailJson.length(); i++) {

            JSONObject obj = sectionDetailJson.getJSONObject(i);

            if (obj != null) {
                // The entry is serialized back to text and parsed again as a CustomJsonObject, so
                // every field below is read through that class's accessors.
                CustomJsonObject jsonObject = new CustomJsonObject(obj.toString());
                SvarQuestionDetail detail = new SvarQuestionDetail();

                detail.setQuestionDirection(jsonObject.getString("questionDirection"));
                detail.setQuestionStatement(jsonObject.getString("questionStatement"));

                JSONArray pjArray = jsonObject.getJSONArray("questionPlayFiles");

                // Copied only when present and non-empty, and null entries are skipped, so this
                // list can end up shorter than the JSON array.
                if(pjArray != null && pjArray.length() > 0){
                    for (int j = 0; j < pjArray.length(); j++) {
                        String s = pjArray.getString(j);
                        if(s!=null)
                            detail.getQuestionPlayFiles().add(s);
                    }
                }

                JSONArray pjWaitArray = jsonObject.getJSONArray("questionPlayFilesWait");
                // Wait values are read with getInt and no null filtering, so this list can differ
                // in length from questionPlayFiles when play file entries were skipped.
                if(pjWaitArray != null && pjWaitArray.length() > 0){
                    for (int j = 0; j < pjWaitArray.length(); j++ ) {
                        detail.getQuestionPlayFilesWait().add(pjWaitArray.getInt(j));
                    }
                }

                detail.setQuestionRecordingFileName(jsonObject.getString(
                        "questionRecordingFileName"));
                // Numeric fields arrive as strings and go through parseIntFromString with -1 as
                // the second argument; the same pattern is used for sid, questionNumber, maxDigits
                // and allowReview.
                detail.setQuestionTimeOut(CommonUtils.parseIntFromString(
                        jsonObject.getString(
                                "questionTimeOut"), -1));
                detail.setQuestionRecordingType(jsonObject.getString("questionRecordingType"));
                detail.setQuestionID(CommonUtils.parseIntFromString(
                        jsonObject.getString("sid"), -1));
                detail.setQuestionNumber(CommonUtils.parseIntFromString(
                        jsonObject.getString("questionNumber"), -1));
                detail.setMaxDigits(CommonUtils.parseIntFromString(
                        jsonObject.getString("maxDigits"), -1));
                detail.setQuestionCountStatement(jsonObject.getString("questionCountStatement"));

                detail.setIsFreeSpeechModuleQuestion(jsonObject.getBoolean("isFreeSpeechModuleQuestion"));

                detail.setNumOptions(jsonObject.getInt("numOptions"));

                JSONArray stimulusJsonArray = jsonObject.getJSONArray("stimulus");
                if(stimulusJsonArray != null && stimulusJsonArray.length() > 0){
                    for (int j = 0; j < stimulusJsonArray.length(); j++) {
                        String s = stimulusJsonArray.getString(j);
                        if(s!=null)
                            detail.getStimulus().add(s);
                    }
                }

                JSONArray stimlusFileWaitArray = jsonObject.getJSONArray("stimulusFileWait");
                if(stimlusFileWaitArray != null && stimlusFileWaitArray.length() > 0){
                    for (int j = 0; j < stimlusFileWaitArray.length(); j++) {
                        detail.getStimulusFileWait().add(stimlusFileWaitArray.getInt(j));
                    }
                }

                JSONArray optionsJsonArray = jsonObject.getJSONArray("answerOptions");
                if(optionsJsonArray != null && optionsJsonArray.length() > 0){
                    for (int j = 0; j < optionsJsonArray.length(); j++) {
                        String s = optionsJsonArray.getString(j);
                        if(s!=null)
                            detail.getAnswerOptions().add(s);
                    }
                }

                // For example, "1" gives 1 and so true, while "0" gives false, and so would -1,
                // the value passed as the second argument.
                int allowReview = CommonUtils.parseIntFromString(jsonObject.getString("allowReview"), -1);
                detail.setAllowReview(allowReview > 0);

                // The JSON key is questionSpecificDirectionFile, which differs from the field name
                // questionSpecificDirectionPlayFiles.
                JSONArray questionSpecificDirectionPlayFiles = jsonObject.getJSONArray("questionSpecificDirectionFile");

                if (questionSpecificDirectionPlayFiles != null && questionSpecificDirectionPlayFiles.length() > 0) {
                    for (int j = 0; j < questionSpecificDirectionPlayFiles.length(); j ++) {
                        String s = questionSpecificDirectionPlayFiles.getString(j);
                        if (s!=null)
                            detail.getQuestionSpecificDirectionPlayFiles().add(s);
                    }
                }

                JSONArray questionSpecificPlayFilesWait = jsonObject.getJSONArray("questionSpecificPlayFilesWait");

                if (questionSpecificPlayFilesWait != null && questionSpecificPlayFilesWait.length() > 0) {
                    for (int j = 0; j < questionSpecificPlayFilesWait.length(); j ++) {
                        detail.getQuestionSpecificPlayFilesWait().add(questionSpecificPlayFilesWait.getInt(j));
                    }
                }

                // The flags come from the wait lists only: with stimulusFileWait [5] and an empty
                // stimulus list, hasStimulus is still true.
                ArrayList<Integer> stimulusFileWait = detail.getStimulusFileWait();
                detail.setHasStimulus(stimulusFileWait != null && stimulusFileWait.size() > 0);
                ArrayList<Integer> specificPlayFilesWait = detail.getQuestionSpecificPlayFilesWait();
                detail.setHasSpecificFiles(specificPlayFilesWait != null && specificPlayFilesWait.size() > 0);

                AMLog.d("QuestionID : " + detail.getQuestionID());
                // Runs only after every field, including the derived flags, is set, so the check
                // sees the finished object; the detail is added only if this call returns
                // normally, and any exception ends the whole parse.
                BaseModel.checkRequired(detail);
                questionDetailList.add(detail);
            }
        }
        return questionDetailList;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values by position with no keys, so this write order must match the read
        // order in SvarQuestionDetail(Parcel) exactly; a new field has to be added at the same
        // position in both.
        dest.writeInt(this.columnId);
        dest.writeString(this.questionDirection);
        dest.writeString(this.questionStatement);
        dest.writeStringList(this.questionPlayFiles);
        // Integer lists go through writeList, which tags each element with its type, while the
        // String lists use writeStringList.
        dest.writeList(this.questionPlayFilesWait);
        dest.writeString(this.questionRecordingFileName);
        dest.writeString(this.questionRecordingType);
        dest.writeStringList(this.stimulus);
        dest.writeList(this.stimulusFileWait);
        dest.writeStringList(this.answerOptions);
        dest.writeStringList(this.questionSpecificDirectionPlayFiles);
        dest.writeList(this.questionSpecificPlayFilesWait);
        // Booleans are written as a byte, 1 or 0, and read back as nonzero means true.
        dest.writeByte(this.allowReview ? (byte) 1 : (byte) 0);
        dest.writeInt(this.questionTimeOut);
        dest.writeInt(this.maxDigits);
        dest.writeInt(this.questionNumber);
        dest.writeInt(this.questionID);
        dest.writeByte(this.hasStimulus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasSpecificFiles ? (byte) 1 : (byte) 0);
        dest.writeInt(this.timeTaken);
        dest.writeString(this.submitTime);
        dest.writeString(this.filePath);
        dest.writeString(this.questionCountStatement);
        dest.writeByte(this.isFreeSpeechModuleQuestion ? (byte) 1 : (byte) 0);
        dest.writeInt(this.numOptions);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; SvarSectionDetail also calls it
     * through CREATOR when rebuilding its question list.
     */
    protected SvarQuestionDetail(Parcel in) {
        this.columnId = in.readInt();
        this.questionDirection = in.readString();
        this.questionStatement = in.readString();
        this.questionPlayFiles = in.createStringArrayList();
        // readList fills an existing list, so each Integer list is created first.
        this.questionPlayFilesWait = new ArrayList<>();
        in.readList(this.questionPlayFilesWait, List.class.getClassLoader());
        this.questionRecordingFileName = in.readString();
        this.questionRecordingType = in.readString();
        this.stimulus = in.createStringArrayList();
        this.stimulusFileWait = new ArrayList<>();
        in.readList(this.stimulusFileWait, List.class.getClassLoader());
        this.answerOptions = in.createStringArrayList();
        this.questionSpecificDirectionPlayFiles = in.createStringArrayList();
        this.questionSpecificPlayFilesWait = new ArrayList<>();
        in.readList(this.questionSpecificPlayFilesWait, List.class.getClassLoader());
        this.allowReview = in.readByte() != 0;
        this.questionTimeOut = in.readInt();
        this.maxDigits = in.readInt();
        this.questionNumber = in.readInt();
        this.questionID = in.readInt();
        this.hasStimulus = in.readByte() != 0;
        this.hasSpecificFiles = in.readByte() != 0;
        this.timeTaken = in.readInt();
        this.submitTime = in.readString();
        this.filePath = in.readString();
        this.questionCountStatement = in.readString();
        this.isFreeSpeechModuleQuestion = in.readByte() != 0;
        this.numOptions = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<SvarQuestionDetail> CREATOR = new Creator<SvarQuestionDetail>() {
        @Override
        public SvarQuestionDetail createFromParcel(Parcel source) {
            return new SvarQuestionDetail(source);
        }

        @Override
        public SvarQuestionDetail[] newArray(int size) {
            return new SvarQuestionDetail[size];
        }
    };

    @Override
    public String toString() {
        // Gson serializes every instance field, lists included, so the output grows with the
        // number of files and options.
        return new Gson().toJson(this);
    }
}
