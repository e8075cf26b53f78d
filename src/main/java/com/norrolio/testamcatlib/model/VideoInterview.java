/*
 * Adds ten fields to a Question: timing values, a testing marker, repeat and skip flags kept as
 * ints, a format code, a compression preset, a url and a file path. parseQestionDetails fills them
 * from JSON on top of an existing Question. writeToParcel and the Parcel constructor append the
 * same fields after the Question's own parcel data, in one fixed order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

public class VideoInterview extends Question {

    private int thinkingTime;
    private int speakingTime;
    private int minSpeakingTime;
    private int isTestingQuestion;
    private String compressionPreset;
    private int questionFormat;
    private String filePath;
    private String url;
    private int repeatQuestionAllowed;
    private int skipQuestionAllowed;

    /**
     * Static helpers shaped like a Parcelable.Creator; one builds through the Parcel constructor
     * and the other allocates an empty array.
     */
    public static VideoInterview createFromParcel(Parcel parcel) {
        return new VideoInterview(parcel);
    }

    public static VideoInterview[] newArray(int i) {
        return new VideoInterview[i];
    }

    public int getSpeakingTime() {
        return speakingTime;
    }

    /**
     * Returns the raw int taken from JSON or the parcel, not a boolean, so callers decide which
     * values count as allowed.
     */
    public int isSkipQuestionAllowed() {
        return skipQuestionAllowed;
    }

    public int isRepeatQuestionAllowed() {
        return repeatQuestionAllowed;
    }

    public void setSpeakingTime(int speakingTime) {
        this.speakingTime = speakingTime;
    }

    public int getThinkingTime() {
        return thinkingTime;
    }

    public String getCompressionPreset() {
        return compressionPreset;
    }

    public void setThinkingTime(int thinkingTime) {
        this.thinkingTime = thinkingTime;
    }

    public int getQuestionFormat() {
        return questionFormat;
    }

    public void setQuestionFormat(int questionFormat) {
        this.questionFormat = questionFormat;
    }

    /**
     * Lets Question read its own fields first, then reads this class's fields in the same order
     * writeToParcel writes them after super.writeToParcel.
     */
    protected VideoInterview(Parcel parcel) {
        super(parcel);
        thinkingTime = parcel.readInt();
        speakingTime = parcel.readInt();
        minSpeakingTime = parcel.readInt();
        isTestingQuestion = parcel.readInt();
        filePath = parcel.readString();
        url = parcel.readString();
        compressionPreset = parcel.readString();
        repeatQuestionAllowed = parcel.readInt();
        skipQuestionAllowed = parcel.readInt();
        questionFormat = parcel.readInt();
    }

    /**
     * Wraps the given question and, for null JSON, returns that wrapper with its new ints at 0 and
     * strings null. Settings come from the nested questionDetails object when present, otherwise
     * from the object itself. filePath is never set here and stays null until setFilePath is
     * called.
     */
    public static VideoInterview parseQestionDetails(Question question, CustomJsonObject customJsonObject) {
        VideoInterview videoInterview = new VideoInterview(question);
        if (customJsonObject == null)
            return videoInterview;
        // the question number sits on the outer object, not on the details
        CustomJsonObject questionObject = customJsonObject;
        if (customJsonObject.has("questionDetails"))
            customJsonObject = customJsonObject.getJSONObject("questionDetails");
        videoInterview.setSpeakingTime(customJsonObject.getInt("speakingTime"));
        videoInterview.setThinkingTime(customJsonObject.getInt("thinkingTime"));
        videoInterview.setMinSpeakingTime(customJsonObject.getInt("minSpeakingTime"));
        videoInterview.setIsTestingQuestion(customJsonObject.getInt("isTestingQuestion"));
        videoInterview.setCompressionPreset(customJsonObject.getString("compressionPreset"));
        videoInterview.setQuestionFormat(customJsonObject.getInt("questionFormat"));
        videoInterview.setRepeatQuestionAllowed(customJsonObject.getInt("repeatQuestionAllowed"));
        videoInterview.setSkipQuestionAllowed(customJsonObject.getInt("skipQuestionAllowed"));
        videoInterview.setUrl(customJsonObject.getString("url"));
        if (questionObject.has("questionNumber"))
            videoInterview.setQuestionNumber(questionObject.getInt("questionNumber"));
        return videoInterview;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Used by parseQestionDetails; the fields added here start at 0 or null.
     */
    public VideoInterview(Question question) {
        super(question);
    }

    public void setSkipQuestionAllowed(int skipQuestionAllowed) {
        this.skipQuestionAllowed = skipQuestionAllowed;
    }

    public void setRepeatQuestionAllowed(int repeatQuestionAllowed) {
        this.repeatQuestionAllowed = repeatQuestionAllowed;
    }

    public int getMinSpeakingTime() {
        return minSpeakingTime;
    }

    public void setMinSpeakingTime(int minSpeakingTime) {
        this.minSpeakingTime = minSpeakingTime;
    }

    public int getIsTestingQuestion() {
        return isTestingQuestion;
    }

    public void setIsTestingQuestion(int isTestingQuestion) {
        this.isTestingQuestion = isTestingQuestion;
    }

    public void setCompressionPreset(String compressionPreset) {
        this.compressionPreset = compressionPreset;
    }

    /**
     * Defers to Question and adds nothing of its own.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * The base class writes first, and the order after it must match the Parcel constructor field
     * for field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(thinkingTime);
        parcel.writeInt(speakingTime);
        parcel.writeInt(minSpeakingTime);
        parcel.writeInt(isTestingQuestion);
        parcel.writeString(filePath);
        parcel.writeString(url);
        parcel.writeString(compressionPreset);
        parcel.writeInt(repeatQuestionAllowed);
        parcel.writeInt(skipQuestionAllowed);
        parcel.writeInt(questionFormat);
    }
}
