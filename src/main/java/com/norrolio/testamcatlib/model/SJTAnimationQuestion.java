/*
 * Extends Question with a list of characters, a list of scenes, an animation base URL and two
 * integer status fields. parse wraps an existing Question, fills both lists from the same JSON
 * object and returns whatever AnimDownloadBuilder.bindSceneWithCharacter gives back. The Parcel
 * constructor and writeToParcel handle the Question state first and then these fields in one
 * shared order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

public class SJTAnimationQuestion extends Question {
    /**
     * SJTAnimationCharacter and SJTAnimationScene both subclass this class, so every element of
     * these lists is itself an SJTAnimationQuestion.
     */
    private ArrayList<SJTAnimationCharacter> charactersList;
    private ArrayList<SJTAnimationScene> scenesList;

    private String animationBaseUrl;
    private int downLoadStatus;
    private int questionStatus;

    public SJTAnimationQuestion() {
    }

    public SJTAnimationQuestion(Question question) {
        super(question);
    }

    protected SJTAnimationQuestion(Parcel in) {
        super(in);
        // Each list is rebuilt with its element class's CREATOR, so the element type decides which
        // constructor reads it; a list written as null by writeTypedList comes back as null.
        charactersList = in.createTypedArrayList(SJTAnimationCharacter.CREATOR);
        scenesList = in.createTypedArrayList(SJTAnimationScene.CREATOR);
        animationBaseUrl = in.readString();
        downLoadStatus = in.readInt();
        questionStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each character goes through SJTAnimationCharacter.writeToParcel, which also writes its
        // own inherited Question state and lists; each scene goes through
        // SJTAnimationScene.writeToParcel.
        dest.writeTypedList(charactersList);
        dest.writeTypedList(scenesList);
        dest.writeString(animationBaseUrl);
        dest.writeInt(downLoadStatus);
        dest.writeInt(questionStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SJTAnimationQuestion> CREATOR = new Parcelable.Creator<SJTAnimationQuestion>() {
        @Override
        public SJTAnimationQuestion createFromParcel(Parcel in) {
            return new SJTAnimationQuestion(in);
        }

        @Override
        public SJTAnimationQuestion[] newArray(int size) {
            return new SJTAnimationQuestion[size];
        }
    };

    public ArrayList<SJTAnimationCharacter> getCharactersList() {
        return charactersList;
    }

    public void setCharactersList(ArrayList<SJTAnimationCharacter> charactersList) {
        this.charactersList = charactersList;
    }

    public ArrayList<SJTAnimationScene> getScenesList() {
        return scenesList;
    }

    public void setScenesList(ArrayList<SJTAnimationScene> scenesList) {
        this.scenesList = scenesList;
    }

    public String getAnimationBaseUrl() {
        return animationBaseUrl;
    }

    public void setAnimationBaseUrl(String animationBaseUrl) {
        this.animationBaseUrl = animationBaseUrl;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }


    /**
     * Both statuses start at 1, and scenes are parsed before characters; both lists are set before
     * bindSceneWithCharacter runs. Either list may be empty but not null, because both parsers
     * return a new list even on error.
     */
    public static SJTAnimationQuestion parse(Question question, CustomJsonObject object) {
        SJTAnimationQuestion sjtQuestion = new SJTAnimationQuestion(question);
        sjtQuestion.setDownLoadStatus(1);
        sjtQuestion.setQuestionStatus(1);
        sjtQuestion.setScenesList(SJTAnimationScene.parseSJTSceneData(object));
        sjtQuestion.setCharactersList(SJTAnimationCharacter.parseSJTCharacter(object));
        return AnimDownloadBuilder.bindSceneWithCharacter(sjtQuestion);
    }

}
