/*
 * Plain data holder that pairs an Answer with the module id, amcatId and sid it belongs to; its
 * int fields start at 0 and the answer at null until their setters run.
 */
package com.norrolio.testamcatlib.model;

public class QuestionRequest{
    private int moduleID;
    private int amcatId;
    private int sid;
    private Answer answerObject;

    public int getModuleID() {
        return moduleID;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    public int getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(int amcatId) {
        this.amcatId = amcatId;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public Answer getAnswerObject() {
        return answerObject;
    }

    public void setAnswerObject(Answer answerObject) {
        this.answerObject = answerObject;
    }
}
