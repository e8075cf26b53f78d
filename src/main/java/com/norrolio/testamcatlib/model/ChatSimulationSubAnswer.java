/*
 * Holds one chat simulation sub-answer: the chosen option, a navigation log, a play count, search
 * parameters and chat history. Its toString gives that whole state as JSON through Gson.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ChatSimulationSubAnswer {


    private String optionSelected;
    private String answerSelected;
    private ArrayList<String> navigationLog;
    private int playCount;
    private ArrayList<String> googleSearchParams;
    private ArrayList<ChatSimulationHistory> chatHistory;

    public ChatSimulationSubAnswer(String optionSelected, ArrayList<String> navigationLog, int playCount) {
        this.optionSelected = optionSelected;
        // answerSelected starts as the same option string as optionSelected. The search and
        // history lists start empty until their setters replace them.
        this.answerSelected = optionSelected;
        this.navigationLog = navigationLog;
        this.playCount = playCount;
        this.googleSearchParams = new ArrayList<>();
        this.chatHistory = new ArrayList<>();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setGoogleSearchParams(ArrayList<String> googleSearchParams) {
        this.googleSearchParams = googleSearchParams;
    }

    public void setChatHistory(ArrayList<ChatSimulationHistory> chatHistory) {
        this.chatHistory = chatHistory;
    }
}
