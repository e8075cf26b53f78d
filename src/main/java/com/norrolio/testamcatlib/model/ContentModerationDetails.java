/*
 * Extends Question with two follow-up questions parsed from a nested questionDetails object, and
 * carries them through a Parcel after the Question fields. parseContentDetails copies a base
 * Question through the Question constructor and then fills the pair from the questions array.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentModerationDetails extends Question {

    private ContentQuestion firstQuestions;
    private ContentQuestion secondQuestion;

    /**
     * super(in) must run first because writeToParcel writes the Question part before the two child
     * questions; the children are read in the same order they are written.
     */
    protected ContentModerationDetails(Parcel in) {
        super(in);
        this.firstQuestions = in.readParcelable(ContentQuestion.class.getClassLoader());
        this.secondQuestion = in.readParcelable(ContentQuestion.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.firstQuestions, flags);
        dest.writeParcelable(this.secondQuestion, flags);
    }

    public static final Parcelable.Creator<ContentModerationDetails> CREATOR = new Parcelable.Creator<ContentModerationDetails>() {
        @Override
        public ContentModerationDetails createFromParcel(Parcel source) {
            return new ContentModerationDetails(source);
        }

        @Override
        public ContentModerationDetails[] newArray(int size) {
            return new ContentModerationDetails[size];
        }
    };

    public ContentQuestion getFirstQuestions() {
        return firstQuestions;
    }

    public void setFirstQuestions(ContentQuestion firstQuestions) {
        this.firstQuestions = firstQuestions;
    }

    public ContentQuestion getSecondQuestion() {
        return secondQuestion;
    }

    public void setSecondQuestion(ContentQuestion secondQuestion) {
        this.secondQuestion = secondQuestion;
    }


    public ContentModerationDetails(Question question) {
        super(question);

    }


    /**
     * Takes the first two entries of the questions array and ignores any others. A JSONException
     * is logged and swallowed, so the returned object can hold nulls. With a one-entry array, the
     * first question is set, then getJSONObject(1) throws, leaving secondQuestion null. A null
     * object argument fails with NullPointerException, which is not caught.
     */
    public static ContentModerationDetails parseContentDetails(Question question, CustomJsonObject object) {

        ContentModerationDetails contentModerationDetails = new ContentModerationDetails(question);

        /**
         * {"questionDetails":{"questions":[{"questionText":"...","options":["Yes","No"]},
         * {"questionText":"...","options":["Yes","No"]}]}}
         */
        try {
            CustomJsonObject questionDetails = object.getJSONObject("questionDetails");
            JSONArray questions = questionDetails.getJSONArray("questions");
            contentModerationDetails.setFirstQuestions(ContentQuestion.parseQuestion(questions.getJSONObject(0)));
            contentModerationDetails.setSecondQuestion(ContentQuestion.parseQuestion(questions.getJSONObject(1)));
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return contentModerationDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
