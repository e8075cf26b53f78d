/*
 * Extends Question with the data for a chat simulation item: template, chat reference and trait
 * details, the MIS, SOP and instruction tab, and a map of audio file entries. parse reads the
 * question JSON and, depending on "newCall", takes the MIS, SOP and instruction JSON either from
 * the response or from the chat tables in the local database. On a new call it stores the fresh
 * strings in those tables, so a later call without newCall can read them back. The whole object is
 * written to and restored from a Parcel after its Question part.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.database.ChatDatabaseHelper;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class ChatSimulationQuestion extends Question {

    private String templateName;
    private String chatReferenceId;
    private String trait;
    private String traitId;

    private boolean newCall;
    private boolean resumeFlag;

    private TabItemSimulation instructionTabObject;
    private ChatMIS mChatMIS;
    private ChatSOP mChatSOP;

    /**
     * Only the Question copy constructor and the Parcel constructor create this map. The
     * no-argument constructor leaves it null, so the audio map methods need an instance built by
     * one of the other two.
     */
    private HashMap<String, String> audioFileMap;

    @Override
    public int describeContents() {
        return 0;
    }

    public ChatSimulationQuestion() {
    }

    public ChatSimulationQuestion(Question question) {
        super(question);
        audioFileMap = new HashMap<>();
    }

    /**
     * A JSONException is logged, not rethrown, so the caller gets a partly filled question. The
     * scalar setters run only after the three parses, so a failure in any of them leaves
     * templateName, trait and the two flags unset.
     */
    public static ChatSimulationQuestion parse(Context context, Question question,
                                               CustomJsonObject jsonObject) throws CriticalValueInvalidException {

        CustomJsonObject questionDetails = jsonObject.getJSONObject("questionDetails");
        ChatSimulationQuestion chatSimulationQuestion = new ChatSimulationQuestion(question);
        String templateId = questionDetails.getString("templateName");
        String chatReferenceId = questionDetails.getString("chatReferenceId");
        String trait = questionDetails.getString("trait");
        String traitId = questionDetails.getString("traitId");
        boolean newCall = jsonObject.getBoolean("newCall");
        boolean resumeFlag = jsonObject.getBoolean("resumeFlag");

        // The database handle opened here is shared by the three fetches and the inserts below,
        // and the finally block closes it whether parsing succeeds or fails.
        DatabaseManager.initializeDatabaseManager(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            String misObjectString = null;
            // All three blocks follow the same rule. With newCall true the JSON string comes from
            // the response; otherwise it comes from the copy saved by an earlier new call. A null
            // string skips parsing and leaves that part null.
            if (newCall)
                misObjectString = jsonObject.getString("misObject");
            else
                misObjectString = ChatDatabaseHelper.fetchMisJson(db, context);

            if (misObjectString != null) {
                ChatMIS chatMIS = ChatMIS.parse(new CustomJsonObject(misObjectString));
                chatSimulationQuestion.setChatMIS(chatMIS);
            }

            String sopObjectString = null;
            if (newCall)
                sopObjectString = jsonObject.getString("sopObject");
            else
                sopObjectString = ChatDatabaseHelper.fetchSopJson(db, context);

            if (sopObjectString != null) {
                ChatSOP chatSOP = ChatSOP.parse(new CustomJsonObject(sopObjectString));
                chatSimulationQuestion.setChatSOP(chatSOP);
            }

            String instructionObjectString = null;
            if (newCall)
                instructionObjectString = jsonObject.getString("instructionObject");
            else
                instructionObjectString = ChatDatabaseHelper.fetchInstructionJson(db, context);

            if (instructionObjectString != null) {

                CustomJsonObject csjo = new CustomJsonObject(instructionObjectString);
                TabItemSimulation tabItemSimulation = TabItemSimulation.parse(csjo);
                chatSimulationQuestion.setInstructionTabObject(tabItemSimulation);
            }

            chatSimulationQuestion.setTemplateName(templateId);
            chatSimulationQuestion.setChatReferenceId(chatReferenceId);
            chatSimulationQuestion.setTrait(trait);
            chatSimulationQuestion.setTraitId(traitId);
            chatSimulationQuestion.setNewCall(newCall);
            chatSimulationQuestion.setResumeFlag(resumeFlag);
            // The three tables are cleared through deleteChatData before the new strings are
            // inserted. This block runs only if all three parses finished, since a JSONException
            // jumps straight to the catch.
            if (newCall) {
                ChatDatabaseHelper.deleteChatData(context, "tblChatSop");
                ChatDatabaseHelper.deleteChatData(context, "tblChatMis");
                ChatDatabaseHelper.deleteChatData(context, "tblChatInstructions");
                ChatDatabaseHelper.insertChatSopJson(db, context, sopObjectString);
                ChatDatabaseHelper.insertChatMisJson(db, context, misObjectString);
                ChatDatabaseHelper.insertChatInstructionJson(db, context, instructionObjectString);
            }

        } catch (JSONException e) {
            AMLog.e(e);
        } finally {
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }



        return chatSimulationQuestion;
    }

    public ChatSOP getChatSOP() {
        return mChatSOP;
    }

    public void setChatSOP(ChatSOP chatSOP) {
        this.mChatSOP = chatSOP;
    }

    public ChatMIS getChatMIS() {
        return mChatMIS;
    }

    public void setChatMIS(ChatMIS chatMIS) {
        this.mChatMIS = chatMIS;
    }

    public TabItemSimulation getInstructionTabObject() {
        return instructionTabObject;
    }

    public void setInstructionTabObject(TabItemSimulation instructionTabObject) {
        this.instructionTabObject = instructionTabObject;
    }

    public boolean isResumeFlag() {
        return resumeFlag;
    }

    public void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }

    public boolean isNewCall() {
        return newCall;
    }

    public void setNewCall(boolean newCall) {
        this.newCall = newCall;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getChatReferenceId() {
        return chatReferenceId;
    }

    public void setChatReferenceId(String chatReferenceId) {
        this.chatReferenceId = chatReferenceId;
    }

    public String getTrait() {
        return trait;
    }

    public void setTrait(String trait) {
        this.trait = trait;
    }

    public String getTraitId() {
        return traitId;
    }

    public void setTraitId(String traitId) {
        this.traitId = traitId;
    }

    /**
     * Removes every entry except the one keyed "questionAudio", using the iterator so that removal
     * during the walk is allowed. For example, {questionAudio=a, q1=b, q2=c} becomes
     * {questionAudio=a}.
     */
    public void clearAudioAnswersFileMap() {
        Iterator<Map.Entry<String, String>> entries = audioFileMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (!"questionAudio".equals(entry.getKey())) {
                entries.remove();
            }
        }
    }

    public HashMap<String, String> getAudioFileMap() {
        return audioFileMap;
    }

    /**
     * Adds an entry, or replaces the value if the key already exists.
     */
    public void putPairInAudioFileMap(String key, String value) {
        audioFileMap.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Question part is written first, and the Parcel constructor calls super(in) first, so
        // the subclass fields follow in this order. Adding a field means changing both methods in
        // step.
        super.writeToParcel(dest, flags);
        dest.writeString(this.templateName);
        dest.writeString(this.chatReferenceId);
        dest.writeString(this.trait);
        dest.writeString(this.traitId);
        dest.writeByte(this.newCall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.resumeFlag ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.instructionTabObject, flags);
        dest.writeParcelable(this.mChatMIS, flags);
        dest.writeParcelable(this.mChatSOP, flags);
        // The HashMap goes in as a Serializable and is cast back to a raw HashMap when read.
        dest.writeSerializable(this.audioFileMap);
    }

    protected ChatSimulationQuestion(Parcel in) {
        super(in);
        this.templateName = in.readString();
        this.chatReferenceId = in.readString();
        this.trait = in.readString();
        this.traitId = in.readString();
        this.newCall = in.readByte() != 0;
        this.resumeFlag = in.readByte() != 0;
        this.instructionTabObject = in.readParcelable(TabItemSimulation.class.getClassLoader());
        this.mChatMIS = in.readParcelable(ChatMIS.class.getClassLoader());
        this.mChatSOP = in.readParcelable(ChatSOP.class.getClassLoader());
        this.audioFileMap = (HashMap) in.readSerializable();
    }

    public static final Parcelable.Creator<ChatSimulationQuestion> CREATOR = new Parcelable.Creator<ChatSimulationQuestion>() {
        @Override
        public ChatSimulationQuestion createFromParcel(Parcel source) {
            return new ChatSimulationQuestion(source);
        }

        @Override
        public ChatSimulationQuestion[] newArray(int size) {
            return new ChatSimulationQuestion[size];
        }
    };
}
