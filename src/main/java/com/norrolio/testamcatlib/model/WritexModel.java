package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * Question subtype for the writing questions (typing 105, e-mail 108, writex essay 124). It adds
 * the word limit and, for e-mail, whether the subject has its own box; both are read from the
 * nested "questionDetails" object. The previous answer (answerResponse) is kept by Question.
 */
public class WritexModel extends Question {

    private int wordLimit;
    private boolean showSeperateToSubjectBox;

    public WritexModel(Question question) {
        super(question);
    }

    /**
     * Order must match writeToParcel: the parent's fields first, then wordLimit and the flag.
     */
    protected WritexModel(Parcel in) {
        super(in);
        this.wordLimit = in.readInt();
        this.showSeperateToSubjectBox = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.wordLimit);
        dest.writeByte(this.showSeperateToSubjectBox ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WritexModel> CREATOR = new Parcelable.Creator<WritexModel>() {
        @Override
        public WritexModel createFromParcel(Parcel source) {
            return new WritexModel(source);
        }

        @Override
        public WritexModel[] newArray(int size) {
            return new WritexModel[size];
        }
    };

    /**
     * A missing wordLimit reads as -1 and a missing flag as false (CustomJsonObject defaults).
     */
    public static Question parse(Question question, CustomJsonObject jsonObject) {
        CustomJsonObject questionDetails = jsonObject.getJSONObject("questionDetails");
        WritexModel writexModel = new WritexModel(question);
        writexModel.setWordLimit(questionDetails.getInt("wordLimit"));
        writexModel.setShowSeperateToSubjectBox(questionDetails.getBoolean("showSeperateToSubjectBox"));
        return writexModel;
    }

    public int getWordLimit() {
        return wordLimit;
    }

    public void setWordLimit(int wordLimit) {
        this.wordLimit = wordLimit;
    }

    public boolean getShowSeperateToSubjectBox() {
        return showSeperateToSubjectBox;
    }

    public void setShowSeperateToSubjectBox(boolean showSeperateToSubjectBox) {
        this.showSeperateToSubjectBox = showSeperateToSubjectBox;
    }
}
