/*
 * Builds a model for audio-driven questions on top of Question, adding messages, section data,
 * timing values, accent and gender strings, and several lists of audio file references. parseModel
 * takes the nested questionDetails object and hands it to parseData, which copies each field in
 * through the setters and turns each array of names into AUDIO TagData entries pointing at the
 * server. The model also moves between Android components as a Parcelable, where the parcel
 * constructor must read values in exactly the order writeToParcel writes them, after the Question
 * part.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SvrCBTModel extends Question implements Parcelable {
    private int questionTimeOut;

    private String postQuestionMessage;
    private String preQuestionMessage;

    private ArrayList<TagData> preQuestionPlayFile;
    /**
     * Only this list starts out empty; the other lists stay null until they are set, parsed or
     * read from a parcel.
     */
    private ArrayList<TagData> questionPlayFile =new ArrayList<>();

    private String questionSectionTitle;
    private int questionNumberinSection;

    private int thinkingTime;
    private String audioGender;
    private String audioAccent;


    private String bothSideAccentAndGender;

    private ArrayList<TagData> passagePlayFiles;
    private ArrayList<TagData> thinkingTimeFiles;
    private ArrayList<TagData> startSpeechFiles;

    private int minSpeakingTime;

    /**
     * Reads the Question part through super first, then this class's values in the same order
     * writeToParcel writes them. A new field must go at the same position in both methods, or
     * every later value is read shifted.
     */
    protected SvrCBTModel(Parcel in) {
        super(in);
        questionPlayFile=in.createTypedArrayList(TagData.CREATOR);
        questionTimeOut = in.readInt();
        postQuestionMessage = in.readString();
        preQuestionMessage = in.readString();
        preQuestionPlayFile=in.createTypedArrayList(TagData.CREATOR);
        questionSectionTitle = in.readString();
        questionNumberinSection = in.readInt();
        audioGender = in.readString();
        audioAccent = in.readString();

        passagePlayFiles = in.createTypedArrayList(TagData.CREATOR);
        bothSideAccentAndGender = in.readString();
        thinkingTimeFiles = in.createTypedArrayList(TagData.CREATOR);
        startSpeechFiles = in.createTypedArrayList(TagData.CREATOR);
        thinkingTime=in.readInt();
        minSpeakingTime = in.readInt();

    }

    /**
     * The added fields keep Java defaults (0 or null, except questionPlayFile's empty list) until
     * parseData sets them.
     */
    public SvrCBTModel(Question question)
    {
        super(question);
    }

    public static final Creator<SvrCBTModel> CREATOR = new Creator<SvrCBTModel>() {
        @Override
        public SvrCBTModel createFromParcel(Parcel in) {
            return new SvrCBTModel(in);
        }

        @Override
        public SvrCBTModel[] newArray(int size) {
            return new SvrCBTModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must come first because the parcel constructor calls super(in)
        // before reading anything here.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(questionPlayFile);
        dest.writeInt(questionTimeOut);
        dest.writeString(postQuestionMessage);
        dest.writeString(preQuestionMessage);
        // A null list is written as a -1 length marker, which createTypedArrayList on the reading
        // side turns back into null.
        dest.writeTypedList(preQuestionPlayFile);
        dest.writeString(questionSectionTitle);
        dest.writeInt(questionNumberinSection);
        dest.writeString(audioGender);
        dest.writeString(audioAccent);

        dest.writeTypedList(passagePlayFiles);
        dest.writeString(bothSideAccentAndGender);
        dest.writeTypedList(thinkingTimeFiles);
        dest.writeTypedList(startSpeechFiles);
        dest.writeInt(thinkingTime);
        dest.writeInt(minSpeakingTime);

    }


    public int getThinkingTime() {
        return thinkingTime;
    }

    public void setThinkingTime(int thinkingTime) {
        this.thinkingTime = thinkingTime;
    }

    public ArrayList<TagData> getThinkingTimeFiles() {
        return thinkingTimeFiles;
    }

    public void setThinkingTimeFiles(ArrayList<TagData> thinkingTimeFiles) {
        this.thinkingTimeFiles = thinkingTimeFiles;
    }



    public ArrayList<TagData> getStartSpeechFiles() {
        return startSpeechFiles;
    }

    public void setStartSpeechFiles(ArrayList<TagData> startSpeechFiles) {
        this.startSpeechFiles = startSpeechFiles;
    }

    public ArrayList<TagData> getPassagePlayFiles() {
        return passagePlayFiles;
    }

    public void setPassagePlayFiles(ArrayList<TagData> passagePlayFiles) {
        this.passagePlayFiles = passagePlayFiles;
    }

    public String getBothSideAccentAndGender() {
        return bothSideAccentAndGender;
    }

    public void setBothSideAccentAndGender(String bothSideAccentAndGender) {
        this.bothSideAccentAndGender = bothSideAccentAndGender;
    }

    public String getAudioGender() {
        return audioGender;
    }

    public void setAudioGender(String audioGender) {
        this.audioGender = audioGender;
    }

    public String getAudioAccent() {
        return audioAccent;
    }

    public void setAudioAccent(String audioAccent) {
        this.audioAccent = audioAccent;
    }

    public int getQuestionNumberinSection() {
        return questionNumberinSection;
    }

    public void setQuestionNumberinSection(int questionNumberinSection) {
        this.questionNumberinSection = questionNumberinSection;
    }

    public int getQuestionTimeOut() {
        return questionTimeOut;
    }

    public void setQuestionTimeOut(int questionTimeOut) {
        this.questionTimeOut = questionTimeOut;
    }

    public String getPostQuestionMessage() {
        return postQuestionMessage;
    }

    public void setPostQuestionMessage(String postQuestionMessage) {
        this.postQuestionMessage = postQuestionMessage;
    }

    public String getPreQuestionMessage() {
        return preQuestionMessage;
    }

    public void setPreQuestionMessage(String preQuestionMessage) {
        this.preQuestionMessage = preQuestionMessage;
    }

    public ArrayList<TagData> getQuestionPlayFile() {
        return questionPlayFile;
    }

    public void setQuestionPlayFile(ArrayList<TagData> questionPlayFile) {
        this.questionPlayFile = questionPlayFile;
    }

    public ArrayList<TagData> getPreQuestionPlayFile() {
        return preQuestionPlayFile;
    }

    public void setPreQuestionPlayFile(ArrayList<TagData> preQuestionPlayFile) {
        this.preQuestionPlayFile = preQuestionPlayFile;
    }

    public String getQuestionSectionTitle() {
        return questionSectionTitle;
    }

    public void setQuestionSectionTitle(String questionSectionTitle) {
        this.questionSectionTitle = questionSectionTitle;
    }


    /**
     * Returns null instead of throwing when a JSONException is raised while reading
     * questionDetails or its fields. The error is only logged, so callers must check for null.
     */
    public static SvrCBTModel parseModel(CustomJsonObject customJsonObject,Question question)
    {
        SvrCBTModel question1=null;
        try {
            CustomJsonObject jsonObject=customJsonObject.getJSONObject("questionDetails");
            question1=SvrCBTModel.parseData(jsonObject,question);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return question1;
    }

    /**
     * Some JSON keys differ from the field names, such as questionNumberInSection for
     * questionNumberinSection, and preQuestionFile, thinkingTimeFile and startSpeechFile for the
     * list fields. Renaming only one side breaks parsing. A JSONException from any read propagates
     * to the caller.
     */
    public static SvrCBTModel parseData(CustomJsonObject customJsonObject,Question question) throws JSONException {
        SvrCBTModel data=new SvrCBTModel(question);

        data.setPostQuestionMessage(customJsonObject.getString("postQuestionMessage"));
        data.setPreQuestionMessage(customJsonObject.getString("preQuestionMessage"));
        data.setQuestionSectionTitle(customJsonObject.getString("questionSectionTitle"));
        data.setQuestionTimeOut(customJsonObject.getInt("questionTimeOut"));
        data.setQuestionNumberinSection(customJsonObject.getInt("questionNumberInSection"));
        data.setPreQuestionPlayFile(parseArrayList(customJsonObject.getJSONArray("preQuestionFile")));
        data.setQuestionPlayFile(parseArrayList(customJsonObject.getJSONArray("questionPlayFiles")));

        data.setAudioAccent(customJsonObject.getString("audioAccent"));
        data.setAudioGender(customJsonObject.getString("audioGender"));

        data.setBothSideAccentAndGender(customJsonObject.getString("bothSideAccentAndGender"));
        data.setPassagePlayFiles(parseArrayList(customJsonObject.getJSONArray("passagePlayFiles")));
        data.setThinkingTimeFiles(parseArrayList(customJsonObject.getJSONArray("thinkingTimeFile")));
        data.setStartSpeechFiles(parseArrayList(customJsonObject.getJSONArray("startSpeechFile")));

        data.setThinkingTime(customJsonObject.getInt("thinkingTime"));
        // minSpeakingTime is the only key here that is checked with has before reading. When it is
        // absent, the field stays 0.
        if (customJsonObject.has("minSpeakingTime"))
        {
            data.setMinSpeakingTime(customJsonObject.getInt("minSpeakingTime"));
        }

        return data;
    }

    /**
     * Private, so only parsing inside this class sets it, though it is still carried through the
     * parcel.
     */
    private void setMinSpeakingTime(int minSpeakingTime) {
        this.minSpeakingTime = minSpeakingTime;
    }

    public int getMinSpeakingTime()
    {
        return minSpeakingTime;
    }

    /**
     * Turns an array of file names into AUDIO TagData whose data is a full URL. For example, an
     * entry "a.mp3" becomes ApiUrl.getBaseUrl() followed by "/web/questions-data/a.mp3". A null
     * array yields an empty list rather than null.
     */
    private static ArrayList<TagData> parseArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<TagData> arrayList=new ArrayList<>();
        if(jsonArray!=null) {
            for (int i = 0; i < jsonArray.length(); i++) {
              TagData data=new TagData();
              data.setType("AUDIO");
              data.setData(ApiUrl.getBaseUrl()+"/web/questions-data/"+jsonArray.getString(i));
              arrayList.add(data);
            }
        }
        return arrayList;
    }
}
