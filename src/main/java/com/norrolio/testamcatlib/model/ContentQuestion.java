/*
 * Describes one question with its text, option labels and an optional number kept as
 * showNextQuestionWhen. parseQuestion reads it from JSON, and it travels through a Parcel in the
 * order text, options, number.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentQuestion implements Parcelable {

    private String questionText;
    private List<String> option;
    /**
     * -1 marks that the JSON had no showNextQuestionWhen array; parseQuestion overwrites it only
     * when one is present.
     */
    private int showNextQuestionWhen = -1;

    protected ContentQuestion(Parcel in) {
        this.questionText = in.readString();
        this.option = in.createStringArrayList();
        showNextQuestionWhen = in.readInt();
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public int getShowNextQuestionWhen() {
        return showNextQuestionWhen;
    }

    public void setShowNextQuestionWhen(int showNextQuestionWhen) {
        this.showNextQuestionWhen = showNextQuestionWhen;
    }

    public ContentQuestion() {
    }

    /**
     * questionText and options must both be present or a JSONException is thrown. options is
     * converted by serializing the JSONArray and parsing it with Gson, so ["Yes","No"] becomes a
     * list of those two strings.
     */
    public static ContentQuestion parseQuestion(JSONObject jsonObject) throws JSONException {

        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        ContentQuestion complianceQuestion = new ContentQuestion();
        complianceQuestion.setQuestionText(jsonObject.getString("questionText"));
        List<String> optionList1 = gson.fromJson(jsonObject.getJSONArray("options").toString(), type);
        complianceQuestion.setOption(optionList1);
        // optJSONArray returns null when the key is absent or not an array, which keeps -1. Only
        // the first element is used: [1, 0] stores 1, and an empty array makes getInt(0) throw.
        JSONArray showNextQuestionWhen = jsonObject.optJSONArray("showNextQuestionWhen");
        if (showNextQuestionWhen != null) {
            complianceQuestion.setShowNextQuestionWhen(showNextQuestionWhen.getInt(0));
        }

        return complianceQuestion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.questionText);
        dest.writeStringList(this.option);
        dest.writeInt(showNextQuestionWhen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentQuestion> CREATOR = new Creator<ContentQuestion>() {
        @Override
        public ContentQuestion createFromParcel(Parcel in) {
            return new ContentQuestion(in);
        }

        @Override
        public ContentQuestion[] newArray(int size) {
            return new ContentQuestion[size];
        }
    };


}
