/*
 * Models one security question: an id, its text keyed by lowercase language code, and the user's
 * answer. parseSecurityQuestionListApi builds the list from a JSON object whose keys are question
 * ids and whose values are JSON strings that map a language to a text. getRegisterFormData then
 * flattens such a list into one string for a single language. Parcelling carries the id, the text
 * map and the answer, in that order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SecurityQuestion implements Parcelable {
    @Required
    private String questionId;
    /**
     * Marked transient, so Java and Gson serialization skip it, yet writeToParcel still writes it
     * through writeSerializable.
     */
    transient HashMap<String, String> securityQuestionText;
    private String answer;


    public SecurityQuestion() {
        super();
    }


    public SecurityQuestion(String questionId, HashMap<String, String> mapSecurityQuestionText) {
        this.questionId = questionId;

        // The caller's entries are copied into a fresh map, so later changes to the caller's map
        // do not reach this object.
        securityQuestionText = new HashMap<>();
        securityQuestionText.putAll(mapSecurityQuestionText);

    }


    protected SecurityQuestion(Parcel in) {
        questionId = in.readString();
        // Unchecked cast: readSerializable returns the map that writeToParcel wrote at this same
        // position.
        securityQuestionText=(HashMap<String,String >)in.readSerializable();
        answer = in.readString();
    }


    public static ArrayList<SecurityQuestion> parseSecurityQuestionListApi(CustomJsonObject jsonAllSecurityQuestion) throws CriticalValueInvalidException {
        ArrayList<SecurityQuestion> securityQuestions = null;
        // Both early exits return null rather than an empty list; a JSON object with no keys
        // yields a null names array and so also returns null.
        if (jsonAllSecurityQuestion == null) {
            return securityQuestions;
        }

        JSONArray allQuestionIds = jsonAllSecurityQuestion.names();
        if (allQuestionIds == null) {
            return securityQuestions;
        }

        try {
            securityQuestions = new ArrayList<>();
            for (int i = 0; i < allQuestionIds.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                String questionId = (String) allQuestionIds.get(i);

                String question = jsonAllSecurityQuestion.getString(questionId);
                CustomJsonObject jsonQuestionText = new CustomJsonObject(question);
                JSONArray allLanguages = jsonQuestionText.names();
                for (int j = 0; j < allLanguages.length(); j++) {
                    String language = (String) allLanguages.get(j);
                    String questionText = jsonQuestionText.getString(language);

                    // Language keys are lowercased, so lookups must pass lowercase codes. Keys
                    // that differ only in case collapse into one, and the later one wins.
                    hashMap.put(language.toLowerCase(), questionText);
                }
                SecurityQuestion securityQuestion = new SecurityQuestion(questionId, hashMap);
                AMLog.d("parsed: " + securityQuestion);
                // Each entry is checked before it is added. Only JSONException is caught below, so
                // anything else checkRequired throws propagates out of the method.
                BaseModel.checkRequired(securityQuestion);
                securityQuestions.add(securityQuestion);
            }

        } catch (JSONException e) {
            // A JSON failure only prints the trace, so the caller gets the questions parsed before
            // the failure, possibly an empty list.
            e.printStackTrace();
        }
        return securityQuestions;
    }

    /**
     * Joins the entries as id|text with ", " between them: ids q1 and q2 with texts A and B give
     * "q1|A, q2|B". The language is used as given, so it must match the lowercased keys; a missing
     * language appends the text null.
     */
    public static String getRegisterFormData(ArrayList<SecurityQuestion> securityQuestions, String language) {
        // Null or empty input returns null instead of an empty string.
        if (securityQuestions == null || securityQuestions.size() <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < securityQuestions.size(); i++) {
            SecurityQuestion securityQuestion = securityQuestions.get(i);
            if (i != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(securityQuestion.getQuestionId()).append("|").append(securityQuestion.getSecurityQuestionText(language));
        }
        AMLog.d("security form String is" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSecurityQuestionText(String language) {
        return securityQuestionText.get(language);
    }


    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return super.toString() + " String is : id : " + questionId + " question: " + securityQuestionText + " answer: " + answer;
    }

    public static final Creator<SecurityQuestion> CREATOR = new Creator<SecurityQuestion>() {
        @Override
        public SecurityQuestion createFromParcel(Parcel in) {
            return new SecurityQuestion(in);
        }

        @Override
        public SecurityQuestion[] newArray(int size) {
            return new SecurityQuestion[size];
        }
    };




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: id, then text map, then answer.
        parcel.writeString(questionId);
        parcel.writeSerializable(securityQuestionText);
        parcel.writeString(answer);
    }
}
