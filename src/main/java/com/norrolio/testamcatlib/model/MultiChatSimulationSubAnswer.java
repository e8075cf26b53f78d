/*
 * Holds one answer to a multi-chat simulation step, made of the selected answer, the typed text, a
 * navigation log and a temporary-switch flag. toString renders all four fields as JSON through
 * Gson.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MultiChatSimulationSubAnswer {

    private String answerSelected;
    private String typedText;
    private boolean isTempSwitch;
    private ArrayList<String> navigationLog;

    /**
     * Leaves isTempSwitch false until setIsTempSwitch is called; the log list is kept by
     * reference, not copied.
     */
    public MultiChatSimulationSubAnswer(String answerSelected,
                                        String typedText, ArrayList<String> navigationLog) {
        this.answerSelected = answerSelected;
        this.typedText = typedText;
        this.navigationLog = navigationLog;
    }

    public MultiChatSimulationSubAnswer(String answerSelected,
                                        String typedText, ArrayList<String> navigationLog, boolean isTempSwitch) {
        this.answerSelected = answerSelected;
        this.typedText = typedText;
        this.navigationLog = navigationLog;
        this.isTempSwitch = isTempSwitch;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setIsTempSwitch(boolean isTempSwitch){
        this.isTempSwitch = isTempSwitch;
    }
}
