/*
 * Holds one answer submission as a plain mutable bean and turns it into a JSON string with Gson: a
 * numeric id, the question number, the selected answer, timing values, a submit time, a delivery
 * type and the remaining module time. Callers fill it through the setters and then call toJSON.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

public class SvarUploadData {

    private int sid;
    private String questionNumber;
    private String answerSelected;
    private int timeTaken;
    private String submitTime;
    private String deliveryType;
    private int moduleTimeLeft;

    public int getModuleTimeLeft()
    {
        return moduleTimeLeft;
    }

    public void setModuleTimeLeft(int moduleTimeLeft) {
        this.moduleTimeLeft = moduleTimeLeft;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getAnswerSelected() {
        return answerSelected;
    }

    public void setAnswerSelected(String answerSelected) {
        this.answerSelected = answerSelected;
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

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Gson reads every non-transient field by reflection, so each field name here becomes a JSON
     * key and renaming a field changes the output; String fields left null are left out under
     * Gson's default settings.
     */
    public String toJSON()
    {
        Gson gson=new Gson();
        return gson.toJson(this);
    }

}
