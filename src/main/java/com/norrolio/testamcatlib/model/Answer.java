/*
 * Models one submitted answer with two kinds of state. Fields marked Expose (sid, timing,
 * response, question type, language ids, module time left, question state) make up the JSON built
 * by toJson. The unmarked ones (pid, proof image path, upload status and retry count, module id,
 * answer numbers, preload and compression flags) stay on the device. The class implements
 * Parcelable by hand, so writeToParcel and the Parcel constructor must list fields in the same
 * order with the same encoding. Equality rests on sid alone, so collections treat two answers with
 * the same sid as one.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * Answer is the JSON object submitted to pass the client answer.
 * Only fields marked with {@link Expose} are serialized.
 */
public class Answer implements Parcelable{

    /**
     * Not marked Expose, so it never appears in toJson output; it travels only through the Parcel.
     */
    private int pid;
    @Expose
    private Integer sid;
    @Expose
    private Integer timeTaken;
    @Expose
    private String submitTime;
    @Expose
    private Object answerResponse;
    @Expose
    private Integer questionType;
    @Expose
    private Integer nextLangId;
    @Expose
    private Integer prevLangId;
    @Expose
    private Integer moduleTimeLeft;
    private String answerProofImagePath;
    private int uploadStatus;
    private String moduleId;
    /**
     * Starts at 0 for a newly built answer; only setUploadRetryCount changes it.
     */
    private int uploadRetryCount = 0;
    private int answerNo;
    private boolean preloadable;
    private int nextAnswerNo;
    /**
     * Defaults to true, so a new Answer reports failed compression until
     * setCompressionFailed(false) is called; the Parcel constructor overwrites it with the stored
     * flag.
     */
    private boolean isCompressionFailed = true;
    @Expose
    private Integer questionState;

    public Answer() {
    }

    public Answer(Integer sid) {
        this.sid = sid;
    }

    /**
     * The int arguments are boxed into Integer fields, so timeTaken and questionType are non-null
     * afterwards. nextLangId, prevLangId, moduleTimeLeft and questionState stay null, and Gson
     * leaves null fields out of the JSON by default.
     */
    public Answer(Integer sid, int timeTaken, String submitTime, Object answerResponse, int questionType) {
        this.sid = sid;
        this.timeTaken = timeTaken;
        this.submitTime = submitTime;
        this.answerResponse = answerResponse;
        this.questionType = questionType;
    }

    /**
     * Delegates to the five-argument constructor, where the String binds to the Object parameter,
     * so it sets exactly the same fields as the Object overload below.
     */
    public Answer(Integer sid, int timeTaken, String submitTime, String answerResponse, int questionType, int nextLangId, int prevLangId, int moduleTimeLeft) {
        this(sid, timeTaken, submitTime, answerResponse, questionType);
        this.moduleTimeLeft = moduleTimeLeft;
        this.nextLangId = nextLangId;
        this.prevLangId = prevLangId;
    }

    public Answer(Integer sid, int timeTaken, String submitTime, Object answerResponse, int questionType, int nextLangId, int prevLangId, int moduleTimeLeft) {
        this(sid, timeTaken, submitTime, answerResponse, questionType);
        this.moduleTimeLeft = moduleTimeLeft;
        this.nextLangId = nextLangId;
        this.prevLangId = prevLangId;
    }

    /**
     * Sets only sid and nextLangId; every other Integer field stays null.
     */
    public Answer(Integer sid, int nextLangId) {
        this(sid);
        this.nextLangId = nextLangId;
    }

    public Integer getModuleTimeLeft() {
        return moduleTimeLeft;
    }
    public void setModuleTimeLeft(int moduleTimeLeft) {
        this.moduleTimeLeft = moduleTimeLeft;
    }

    public Integer getNextLangId() {
        return nextLangId;
    }
    public void setNextLangId(int nextLangId) {
        this.nextLangId = nextLangId;
    }
    public Integer getPrevLangId() {
        return prevLangId;
    }
    public void setPrevLangId(int prevLangId) {
        this.prevLangId = prevLangId;
    }

    /**
     * Unboxes timeTaken, so it throws NullPointerException when the answer came from a constructor
     * that never set it, such as Answer() or Answer(Integer).
     */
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
    /**
     * A HashMap response comes back as JSON text, e.g. a map holding key a with value 1 gives
     * {"a":1}. Anything else goes through String.valueOf, so an Integer 3 gives 3 and a null
     * response gives the text null.
     */
    public String getAnswerResponse() {
        if (answerResponse instanceof HashMap) {
            return new Gson().toJson(answerResponse);
        }
        return String.valueOf(answerResponse);
    }
    public void setAnswerResponse(Object answerResponse) {
        this.answerResponse = answerResponse;
    }
    /**
     * Same unboxing rule as getTimeTaken: a null questionType throws NullPointerException.
     */
    public int getQuestionType() {
        return questionType;
    }
    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
    public Integer getSid() {
        return sid;
    }
    public void setSid(Integer sid) {
        this.sid = sid;
    }

    /**
     * excludeFieldsWithoutExposeAnnotation makes Gson skip every field lacking Expose, so pid,
     * uploadStatus and the other local fields never reach the output. Null Expose fields are
     * dropped too, since serializeNulls is not turned on. The JSON is logged through AMLog.d
     * before it is returned.
     */
    public String toJson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String json;
        json =  gsonBuilder.create().toJson(this);
        AMLog.d("Answer JSON Submitted : "+json);
        return json;
    }

    public int getPid() {
        return pid;
    }
    public void setPid(int pid) {
        this.pid = pid;
    }
    public String getAnswerProofImagePath() {
        return answerProofImagePath;
    }
    public void setAnswerProofImagePath(String answerProofImagePath) {
        this.answerProofImagePath = answerProofImagePath;
    }
    public int getUploadStatus() {
        return uploadStatus;
    }
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
    public String getModuleId() {
        return moduleId;
    }
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
    public int getUploadRetryCount() {
        return uploadRetryCount;
    }
    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }
    public int getAnswerNo() {
        return answerNo;
    }
    public void setAnswerNo(int answerNo) {
        this.answerNo = answerNo;
    }

    @Override
    public String toString() {
        // Includes only answerNo, sid and the raw uploadStatus number, e.g. no : 2 sid : 15 1.
        return "no : "+answerNo + " sid : " + sid + " " + uploadStatus;
    }

    /**
     * Two answers are equal when their sid matches, whatever the other fields hold. Null or a
     * non-Answer object is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Answer))
            return false;
        else {
            Answer answer = (Answer) o;
            // Null-safe on both sides: two null sids are equal, and a null sid never equals a
            // non-null one.
            return sid == null ? answer.getSid() == null : this.sid.equals(answer.getSid());
        }
    }

    @Override
    public int hashCode() {
        final int prime = 3811;
        int result = 1;
        result = prime * result + ((getSid() == null )? 0 : sid ^ sid >>> 32);
        return result;
    }

    public boolean isPreloadable() {
        return preloadable;
    }

    public void setPreloadable(boolean preloadable) {
        this.preloadable = preloadable;
    }

    public boolean isCompressionFailed() {
        return isCompressionFailed;
    }

    public void setCompressionFailed(boolean compressionFailed) {
        isCompressionFailed = compressionFailed;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Integer is
     * preceded by a presence byte: 0 means null and no int follows, anything else means an int
     * follows. For example, a null sid is stored as the single byte 0, so reading an int there
     * would shift every later field.
     */
    protected Answer(Parcel in) {
        pid = in.readInt();
        if (in.readByte() == 0) {
            sid = null;
        } else {
            sid = in.readInt();
        }
        if (in.readByte() == 0) {
            timeTaken = null;
        } else {
            timeTaken = in.readInt();
        }
        submitTime = in.readString();
        if (in.readByte() == 0) {
            questionType = null;
        } else {
            questionType = in.readInt();
        }
        if (in.readByte() == 0) {
            nextLangId = null;
        } else {
            nextLangId = in.readInt();
        }
        if (in.readByte() == 0) {
            prevLangId = null;
        } else {
            prevLangId = in.readInt();
        }
        if (in.readByte() == 0) {
            moduleTimeLeft = null;
        } else {
            moduleTimeLeft = in.readInt();
        }
        answerProofImagePath = in.readString();
        uploadStatus = in.readInt();
        moduleId = in.readString();
        uploadRetryCount = in.readInt();
        answerNo = in.readInt();
        // Booleans are stored as one byte each; any nonzero byte reads back as true.
        preloadable = in.readByte() != 0;
        isCompressionFailed = in.readByte() != 0;
        nextAnswerNo = in.readInt();
        if (in.readByte() == 0) {
            questionState = null;
        } else {
            questionState = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of the Parcel constructor: a field added here must be read at the same position
        // there, or every later read gets the wrong data.
        dest.writeInt(pid);
        if (sid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sid);
        }
        if (timeTaken == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(timeTaken);
        }
        dest.writeString(submitTime);
        if (questionType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(questionType);
        }
        if (nextLangId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(nextLangId);
        }
        if (prevLangId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(prevLangId);
        }
        if (moduleTimeLeft == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(moduleTimeLeft);
        }
        dest.writeString(answerProofImagePath);
        dest.writeInt(uploadStatus);
        dest.writeString(moduleId);
        dest.writeInt(uploadRetryCount);
        dest.writeInt(answerNo);
        dest.writeByte((byte) (preloadable ? 1 : 0));
        dest.writeByte((byte) (isCompressionFailed ? 1 : 0));
        dest.writeInt(nextAnswerNo);
        if (questionState == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(questionState);
        }
    }

    public int getNextAnswerNo() {
        return nextAnswerNo;
    }

    public void setNextAnswerNo(int nextAnswerNo) {
        this.nextAnswerNo = nextAnswerNo;
    }

    /**
     * Android uses this CREATOR to rebuild Answer objects from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public Integer getQuestionState() {
        return questionState;
    }

    public void setQuestionState(Integer questionState) {
        this.questionState = questionState;
    }
}
