/*
 * Holds one answer to a chat summary step: the selected answer, typed text, a list of document
 * entries, typing start and end times, idle and typing durations and a temporary-switch flag.
 * toString renders it as JSON through Gson, and ChatDoc.fromMap builds the document list from a
 * map.
 */
package com.norrolio.testamcatlib.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class MultiChatSummarySubAnswer {

    private String answerSelected;
    private String typedText;
    private boolean isTempSwitch;
    private ArrayList<ChatDoc> chatDoc;
    private int typingTime;
    private int typeIdleTime;
    private String typeStartTime;
    private String typeEndTime;

    /**
     * Times become empty strings rather than null. Gson leaves null fields out by default, so with
     * these values the times still appear in the JSON, next to zero durations.
     */
    public MultiChatSummarySubAnswer(String answerSelected,
                                     String typedText, ArrayList<ChatDoc> chatDoc, boolean isTempSwitch) {
        this.answerSelected = answerSelected;
        this.typedText = typedText;
        this.chatDoc = chatDoc;
        this.isTempSwitch = isTempSwitch;
        this.typeStartTime = "";
        this.typeEndTime = "";
        this.typeIdleTime = 0;
        this.typingTime = 0;
    }

    public MultiChatSummarySubAnswer(String answerSelected,
                                     String typedText, ArrayList<ChatDoc> chatDoc, String typeStartTime, String typeEndTime, int typeIdleTime, int typingTime, boolean isTempSwitch) {
        this.answerSelected = answerSelected;
        this.typedText = typedText;
        this.chatDoc = chatDoc;
        this.isTempSwitch = isTempSwitch;
        this.typingTime = typingTime;
        this.typeIdleTime = typeIdleTime;
        this.typeStartTime = typeStartTime;
        this.typeEndTime = typeEndTime;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static class ChatDoc {
        /**
         * Both public fields are written by Gson under the names text and value.
         */
        public String text;
        public int value;

        /** One ChatDoc per entry of a document map, in the map's order: the key as text, the number as value. */
        public static ArrayList<ChatDoc> fromMap(Map<String, Integer> docs) {
            ArrayList<ChatDoc> chatDocs = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : docs.entrySet()) {
                ChatDoc chatDoc = new ChatDoc();
                chatDoc.text = entry.getKey();
                // Unboxing a null map value throws NullPointerException, so every value in the map
                // must be non-null; a null map fails the same way at entrySet.
                chatDoc.value = entry.getValue();
                chatDocs.add(chatDoc);
            }
            return chatDocs;
        }
    }
}
