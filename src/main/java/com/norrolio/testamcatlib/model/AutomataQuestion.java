/*
 * Extends a base Question with what an automata coding question needs: summary, function
 * signature, run type, starting code, the candidate's code and language settings. parse copies the
 * given Question, then attaches AutomataProgramLang details built from "languageDetails" and fills
 * the code fields from "questionDetails". The default and candidate source codes are stored after
 * CommonUtils.unEscapeString, and the raw default code is kept separately as the initial code.
 * Parcelling writes the base Question state first and then this class's fields, and the Parcel
 * constructor reads them back in that same order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

/**
 * details of solving the automata given question
 */

public class AutomataQuestion extends Question {

    private String defaultSourceCode;
    private String functionSignature;
    private String questionSummary;
    private String runTypeCode;
    private AutomataProgramLang quesLangDetails;
    /**
     * Holds the unescaped "candidateSourceCode" from the question details.
     */
    private String candidateSourceCode;
    /**
     * Holds the "defaultSourceCode" string exactly as received, without the unescaping applied to
     * defaultSourceCode.
     */
    private String initialCode;

    /**
     * Starts equal to defaultAutomataLang after parse, since both come from "srcLanguageCode".
     */
    private int currentAutomataLang;
    private int defaultAutomataLang;
    private String defaultAutomataLangName;

    public AutomataQuestion(Question question){
        super(question);
    }

	 /* Parcelling part */
    protected AutomataQuestion(Parcel in) {
        // The base Question state comes first because writeToParcel writes it first, and the
        // fields that follow must match the write order one for one.
        super(in);

        this.questionSummary = in.readString();
        this.functionSignature = in.readString();
        this.defaultSourceCode = in.readString();
        this.runTypeCode = in.readString();
        // Passes AutomataProgramLang's class loader so its CREATOR can be found during
        // unparcelling.
        this.quesLangDetails = in.readParcelable(AutomataProgramLang.class.getClassLoader());
        this.candidateSourceCode = in.readString();
        this.initialCode = in.readString();
        this.defaultAutomataLang = in.readInt();
        this.defaultAutomataLangName = in.readString();
        this.currentAutomataLang = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.questionSummary);
        dest.writeString(this.functionSignature);
        dest.writeString(this.defaultSourceCode);
        dest.writeString(this.runTypeCode);
        dest.writeParcelable(this.quesLangDetails, flags);
        dest.writeString(this.candidateSourceCode);
        dest.writeString(this.initialCode);
        dest.writeInt(this.defaultAutomataLang);
        dest.writeString(this.defaultAutomataLangName);
        dest.writeInt(this.currentAutomataLang);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutomataQuestion> CREATOR = new Parcelable.Creator<AutomataQuestion>() {
        public AutomataQuestion createFromParcel(Parcel source) {
            return new AutomataQuestion(source);
        }

        public AutomataQuestion[] newArray(int size) {
            return new AutomataQuestion[size];
        }
    };


    /**
     * Expects questionJson to hold the objects "questionDetails" and "languageDetails". The
     * language details go to AutomataProgramLang.parseQuestionProgLang, which itself reads
     * "programmingLang" and "questionLang" inside that object.
     */
    public static AutomataQuestion parse(Question question, CustomJsonObject questionJson) throws CriticalValueInvalidException {
        //adds question summary, function sign, src code & runtype code to automata(lang choice)
        CustomJsonObject questionJsonObject = questionJson.getJSONObject("questionDetails");
        AutomataQuestion autoQuestion = new AutomataQuestion(question);
        autoQuestion.setQuesLangDetails(AutomataProgramLang.parseQuestionProgLang(questionJson.getJSONObject("languageDetails")));

        autoQuestion.setQuestionSummary(questionJsonObject.getString("questionSummary"));
        // The same "defaultSourceCode" value is stored twice: raw here as initialCode, and
        // unescaped below as defaultSourceCode.
        autoQuestion.setInitialCode(questionJsonObject.getString("defaultSourceCode"));

        AMLog.d("monitor inside AutomataQuestion"+CommonUtils.unEscapeString(questionJsonObject.getString("defaultSourceCode")));

        autoQuestion.setDefaultSourceCode(CommonUtils.unEscapeString(questionJsonObject.getString("defaultSourceCode")));
        autoQuestion.setCandidateSourceCode(CommonUtils.unEscapeString(questionJsonObject.getString("candidateSourceCode")));
        autoQuestion.setRunTypeCode(questionJsonObject.getString("runType"));
        autoQuestion.setDefaultAutomataLang(questionJsonObject.getInt("srcLanguageCode"));
        // The name is looked up in the shared code-to-name map using the code set on the previous
        // line, so the code and its name match.
        autoQuestion.setDefaultAutomataLangName(Constants.automataAllSupportedLangMap.get(autoQuestion.defaultAutomataLang));
        // The current language begins at the question's source language. Later changes go through
        // setCurrentAutomataLang.
        autoQuestion.setCurrentAutomataLang(questionJsonObject.getInt("srcLanguageCode"));
        autoQuestion.setFunctionSignature(questionJsonObject.getString("functionSignature"));

        return autoQuestion;
    }

    public AutomataProgramLang getQuesLangDetails() {
        return quesLangDetails;
    }

    public void setQuesLangDetails(AutomataProgramLang quesLangDetails) {
        this.quesLangDetails = quesLangDetails;
    }

    public String getCandidateSourceCode() {
        return candidateSourceCode;
    }

    public void setCandidateSourceCode(String candidateSourceCode) {
        this.candidateSourceCode = candidateSourceCode;
    }

    public String getInitialCode() {
        return initialCode;
    }

    public void setInitialCode(String initialCode) {
        this.initialCode = initialCode;
    }

    public int getCurrentAutomataLang() {
        return currentAutomataLang;
    }

    public void setCurrentAutomataLang(int currentAutomataLang) {
        this.currentAutomataLang = currentAutomataLang;
    }

    public String getQuestionSummary() {
        return questionSummary;
    }

    public void setQuestionSummary(String questionSummary) {
        this.questionSummary = questionSummary;
    }

    public String getFunctionSignature() {
        return functionSignature;
    }

    public void setFunctionSignature(String functionSignature) {
        this.functionSignature = functionSignature;
    }

    public String getDefaultSourceCode() {
        return defaultSourceCode;
    }

    public void setDefaultSourceCode(String defaultSourceCode) {
        this.defaultSourceCode = defaultSourceCode;
    }

    public int getDefaultAutomataLang() {
        return defaultAutomataLang;
    }

    public void setDefaultAutomataLang(int defaultAutomataLang) {
        this.defaultAutomataLang = defaultAutomataLang;
    }

    @Override
    public String toString() {
        // Concatenates the values with no separators between them.
        return super.toString() + questionSummary + functionSignature + defaultSourceCode + defaultAutomataLang;
    }

    public String getRunTypeCode() {
        return runTypeCode;
    }

    public void setRunTypeCode(String runTypeCode) {
        this.runTypeCode = runTypeCode;
    }

    public void setDefaultAutomataLangName(String defaultAutomataLangName) {
        this.defaultAutomataLangName = defaultAutomataLangName;
    }

    public String getDefaultAutomataLangName() {
        return defaultAutomataLangName;
    }
}
