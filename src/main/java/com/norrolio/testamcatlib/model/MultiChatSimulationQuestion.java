/*
 * Extends a Question with the data of a multi-chat simulation: a chat reference id, an SOP,
 * database search fields, chat entries, summary form items, a multi-chat flag and text-to-type
 * settings. parse builds one from the questionDetails object of a question's JSON, copying the
 * base question first and then filling each optional part. The Parcel constructor and
 * writeToParcel move the same fields after the base class's own fields. Most nested parts arrive
 * as JSON text inside strings and are parsed again into their model types.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiChatSimulationQuestion extends Question {

    private String chatReferenceId;
    private MultiChatSOP mChatSOP;
    private ArrayList<ChatDatabaseFields> chatDbFieldsList;
    private ArrayList<MultiChatSimulationChats> multiChatSimulationChats;
    private ArrayList<CallSummaryItem> multiChatSummaryItem;
    /**
     * Holds 1 or 0 when parse had to read the flag as a boolean, otherwise the int it read.
     */
    private int isMultiChat;
    private String textToType;
    private String textToTypeDirection;

    public MultiChatSimulationQuestion() {

    }

    public MultiChatSimulationQuestion(Question question) {
        super(question);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public MultiChatSimulationQuestion(Parcel in) {
        // The base class reads first because writeToParcel writes the base fields first; reading
        // these fields before it would shift every value.
        super(in);
        chatReferenceId = in.readString();
        mChatSOP = in.readParcelable(MultiChatSOP.class.getClassLoader());
        chatDbFieldsList = in.readArrayList(ChatDatabaseFields.class.getClassLoader());
        multiChatSimulationChats = in.readArrayList(MultiChatSimulationChats.class.getClassLoader());
        multiChatSummaryItem = in.readArrayList(CallSummaryItem.class.getClassLoader());
        isMultiChat = in.readInt();
        textToType = in.readString();
        textToTypeDirection = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(chatReferenceId);
        // A null SOP is written as a null marker and comes back as null from readParcelable.
        dest.writeParcelable(mChatSOP, flags);
        // The three lists are written with writeList and read back with readArrayList in this same
        // order, so their elements must be of types Parcel can write.
        dest.writeList(this.chatDbFieldsList);
        dest.writeList(this.multiChatSimulationChats);
        dest.writeList(this.multiChatSummaryItem);
        dest.writeInt(this.isMultiChat);
        dest.writeString(this.textToType);
        dest.writeString(this.textToTypeDirection);
    }

    public static MultiChatSimulationQuestion parse(Question question, CustomJsonObject jsonObject) {

        CustomJsonObject jsonObjectQuestion = jsonObject.getJSONObject("questionDetails");

        MultiChatSimulationQuestion multiChatSimulationQuestion =
                new MultiChatSimulationQuestion(question);
        String chatRefId = jsonObjectQuestion.getString("chatReferenceId");
        // A -1 here makes the flag be read again as a boolean, true becoming 1 and false 0, so a
        // JSON true ends as 1; any other int is kept as read.
        int isInitAsMultiChat = jsonObjectQuestion.getInt("isMultiChat");
        if (isInitAsMultiChat == -1) {
            if (jsonObjectQuestion.getBoolean("isMultiChat")) {
                isInitAsMultiChat = 1;
            } else {
                isInitAsMultiChat = 0;
            }
        }
        String sop = jsonObjectQuestion.getString("sop");
        String databaseSearchFields = jsonObjectQuestion.getString("databaseSearchFields");
        // The chat list is taken from the nextChatStartTime key as JSON array text and parsed
        // further down.
        String multiChats = jsonObjectQuestion.getString("nextChatStartTime");

        ArrayList<CallSummaryItem> summaryItemArrayList = new ArrayList<>();
        // Summary items are set only when formData is present, so without it the list stays null;
        // an empty array gives an empty list.
        JSONArray JSONarray = jsonObjectQuestion.getJSONArray("formData");
        if (JSONarray!=null){
            for (int i = 0; i < JSONarray.length(); i++) {
                // Each element is parsed on its own, so a malformed one is printed and skipped
                // while the rest still load.
                try {
                    CustomJsonObject innerJSONObj = new CustomJsonObject(JSONarray.getJSONObject(i));
                    summaryItemArrayList.add(CallSummaryItem.parse(innerJSONObj));
                }
                catch (JSONException jsonException){
                    jsonException.printStackTrace();
                }
            }
            multiChatSimulationQuestion.setMultiChatSummaryItems(summaryItemArrayList);
        }

        String ttt = jsonObjectQuestion.getString("textToType");
        String tttdir = jsonObjectQuestion.getString("textToTypeDirection");
        // The direction is stored only together with non-empty text; otherwise both stay null.
        if(ttt!=null && !ttt.equals("")) {
            multiChatSimulationQuestion.setTextToType(ttt);
            multiChatSimulationQuestion.setTextToTypeDirection(tttdir);
        }
        // One try covers all three parses, so a JSONException in the SOP skips the database fields
        // and chats as well, and one in the database fields skips the chats; whatever was set
        // before the failure is kept.
        try {
            if (sop != null && !sop.equals("")) {
                MultiChatSOP multiChatSOP = MultiChatSOP.parse(new CustomJsonObject(sop));
                multiChatSimulationQuestion.setChatSOP(multiChatSOP);
            }

            if (databaseSearchFields != null && !databaseSearchFields.equals("")) {
                multiChatSimulationQuestion.setChatDatabaseFields(ChatDatabaseFields.parse(new JSONArray(databaseSearchFields)));
            }

            if (multiChats != null && !multiChats.equals("")) {
                multiChatSimulationQuestion.setMultiChatSimulationChats(MultiChatSimulationChats.parse(new JSONArray(multiChats)));
            }
        }
        catch (JSONException exception){
            AMLog.e(exception);
        }
        // Set after the try so the reference id and flag are stored even when a nested parse
        // failed.
        multiChatSimulationQuestion.setChatReferenceId(chatRefId);
        multiChatSimulationQuestion.setIsMultiChat(isInitAsMultiChat);

        return multiChatSimulationQuestion;
    }

    public static final Parcelable.Creator<MultiChatSimulationQuestion> CREATOR =
            new Parcelable.Creator<MultiChatSimulationQuestion>() {
                @Override
                public MultiChatSimulationQuestion createFromParcel(Parcel source) {
                    return new MultiChatSimulationQuestion(source);
                }

                @Override
                public MultiChatSimulationQuestion[] newArray(int size) {
                    return new MultiChatSimulationQuestion[size];
                }
            };

    public String getChatReferenceId() {
        return chatReferenceId;
    }

    public void setChatReferenceId(String chatReferenceId) {
        this.chatReferenceId = chatReferenceId;
    }

    public MultiChatSOP getChatSOP() {
        return mChatSOP;
    }

    public void setChatSOP(MultiChatSOP chatSOP) {
        this.mChatSOP = chatSOP;
    }

    public ArrayList<ChatDatabaseFields> getChatDatabaseFields() {
        return chatDbFieldsList;
    }

    public void setChatDatabaseFields(ArrayList<ChatDatabaseFields> chatDbFieldsList) {
        this.chatDbFieldsList = chatDbFieldsList;
    }

    public void setMultiChatSimulationChats(ArrayList<MultiChatSimulationChats> multiChatSimulationChats) {
        this.multiChatSimulationChats = multiChatSimulationChats;
    }

    public ArrayList<MultiChatSimulationChats> getMultiChatSimulationChats() {
        return multiChatSimulationChats;
    }

    public void setMultiChatSummaryItems(ArrayList<CallSummaryItem> multiChatSummaryItem) {
        this.multiChatSummaryItem = multiChatSummaryItem;
    }

    public ArrayList<CallSummaryItem> getMultiChatSummaryItems() {
        return multiChatSummaryItem;
    }

    public void setIsMultiChat(int isMultiChat) {
        this.isMultiChat = isMultiChat;
    }

    public int getIsMultiChat() {
        return isMultiChat;
    }

    public void setTextToType(String textToType) {
        this.textToType = textToType;
    }

    public String getTextToType() {
        return textToType;
    }

    public void setTextToTypeDirection(String textToTypeDirection) {
        this.textToTypeDirection = textToTypeDirection;
    }

    public String getTextToTypeDirection() {
        return textToTypeDirection;
    }
}
