/*
 * Models one entry of a question's "scenes" array. It holds a localCharacter number, position,
 * expression, orientation, action, action id, dialog and pause times, all kept as strings,
 * together with character attribute ids, labels and a narrator flag that parseSJTSceneData leaves
 * unset. Although it extends SJTAnimationQuestion, its parcel form holds only its own fields: the
 * Parcel constructor relies on the implicit no-arg super constructor, and writeToParcel does not
 * call super, so the two sides match. SJTAnimationQuestion parcels its scenes list through this
 * class's CREATOR.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SJTAnimationScene extends SJTAnimationQuestion {
    /*Ids of the character's attributes.*/
    private int faceExpressionId, faceOrientationId,
            dbCharacterId, genderId, raceId, accentId, attireId;

    /**
     * attire, gender and race go with the ids above; parseSJTSceneData does not read them, so they
     * stay null unless set through their setters.
     */
    private String attire, gender, race;


    /*Actual String data for the scene.*/
    private String actionId, posX, posY, faceExpression, faceOrientation, action,
            pauseTimeBefore, pauseTimeAfter, dialog;

    /**
     * The only int read from each scene's JSON; in the parcel it is the first value written and
     * read.
     */
    private int localCharacter;

    /**
     * Parceled as a single byte, 1 or 0; parseSJTSceneData never sets it, so parsed scenes hold
     * false.
     */
    private boolean isNarrator;

    /**
     * parseSJTSceneData starts from this empty instance and fills only the fields that come from
     * JSON.
     */
    public SJTAnimationScene() {
    }

    /**
     * The argument is a Question, so this resolves to SJTAnimationQuestion(Question); the scene's
     * own fields start at null, 0 or false.
     */
    public SJTAnimationScene(SJTAnimationQuestion question) {
        super(question);
    }

    /**
     * There is no super(in) here, so the implicit SJTAnimationQuestion() runs and inherited
     * Question fields and lists stay at their defaults after unparceling. Reads follow
     * writeToParcel's order: localCharacter, nine strings, seven ids, three labels, then the
     * narrator byte.
     */
    protected SJTAnimationScene(Parcel in) {
        localCharacter = in.readInt();
        pauseTimeBefore = in.readString();
        pauseTimeAfter = in.readString();
        actionId = in.readString();
        posX = in.readString();
        posY = in.readString();
        faceExpression = in.readString();
        faceOrientation = in.readString();
        dialog = in.readString();
        action = in.readString();
        genderId = in.readInt();
        raceId = in.readInt();
        accentId = in.readInt();
        attireId = in.readInt();
        faceExpressionId = in.readInt();
        faceOrientationId = in.readInt();
        dbCharacterId = in.readInt();
        attire = in.readString();
        gender = in.readString();
        race = in.readString();
        isNarrator = in.readByte() != 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this class's fields are written, so the layout is exactly what the Parcel
        // constructor reads; an added field needs a read at the same position there.
        dest.writeInt(localCharacter);
        dest.writeString(pauseTimeBefore);
        dest.writeString(pauseTimeAfter);
        dest.writeString(actionId);
        dest.writeString(posX);
        dest.writeString(posY);
        dest.writeString(faceExpression);
        dest.writeString(faceOrientation);
        dest.writeString(dialog);
        dest.writeString(action);
        dest.writeInt(genderId);
        dest.writeInt(raceId);
        dest.writeInt(accentId);
        dest.writeInt(attireId);
        dest.writeInt(faceExpressionId);
        dest.writeInt(faceOrientationId);
        dest.writeInt(dbCharacterId);
        dest.writeString(attire);
        dest.writeString(gender);
        dest.writeString(race);
        dest.writeByte((byte) (isNarrator ? 1 : 0));
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * SJTAnimationQuestion uses this in createTypedArrayList when it unparcels its scenes list.
     */
    public static final Parcelable.Creator<SJTAnimationScene> CREATOR = new Parcelable.Creator<SJTAnimationScene>() {
        @Override
        public SJTAnimationScene createFromParcel(Parcel in) {
            return new SJTAnimationScene(in);
        }

        @Override
        public SJTAnimationScene[] newArray(int size) {
            return new SJTAnimationScene[size];
        }
    };

    /**
     * Function to parse SJT Scene from Json
     */
    public static ArrayList<SJTAnimationScene> parseSJTSceneData(CustomJsonObject questionObject) {
        // Always returns a list, never null. If any read throws JSONException the loop stops:
        // scenes already added are kept and later ones are dropped, so an error in the fourth
        // entry gives three scenes.
        ArrayList<SJTAnimationScene> scenesList = new ArrayList<>();
        try {
            JSONArray questionArray = questionObject.getJSONArray("scenes");
            // A null array leaves the returned list empty.
            if (questionArray != null) {
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject charaObj = questionArray.getJSONObject(i);
                    // Each element is rewrapped as a CustomJsonObject through its JSON text, so
                    // the CustomJsonObject getters can be used on it.
                    CustomJsonObject object = new CustomJsonObject(charaObj.toString());
                    SJTAnimationScene scene = new SJTAnimationScene();
                    scene.setLocalCharacter(object.getInt("localCharacter"));
                    // The pause keys are read as "PauseTimeAfter" and "PauseTimeBefore" with a
                    // capital P, unlike the other keys, and the JSON must use exactly those names.
                    scene.setPauseTimeAfter(object.getString("PauseTimeAfter"));
                    scene.setPauseTimeBefore(object.getString("PauseTimeBefore"));
                    // posX, posY and actionId are stored as strings here, while
                    // SJTAnimationCharacter stores its position and ids as ints.
                    scene.setPosX(object.getString("posX"));
                    scene.setPosY(object.getString("posY"));
                    scene.setFaceExpression(object.getString("faceExpression"));
                    scene.setFaceOrientation(object.getString("faceOrientation"));
                    scene.setDialog(object.getString("dialog"));
                    scene.setAction(object.getString("action"));
                    // Only the ten keys above are read; the character ids, labels and narrator
                    // flag keep their defaults.
                    scene.setActionId(object.getString("actionId"));
                    scenesList.add(scene);
                }
            }

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return scenesList;
    }

    public int getFaceExpressionId() {
        return faceExpressionId;
    }

    public void setFaceExpressionId(int faceExpressionId) {
        this.faceExpressionId = faceExpressionId;
    }

    public int getFaceOrientationId() {
        return faceOrientationId;
    }

    public void setFaceOrientationId(int faceOrientationId) {
        this.faceOrientationId = faceOrientationId;
    }

    public int getDbCharacterId() {
        return dbCharacterId;
    }

    public void setDbCharacterId(int dbCharacterId) {
        this.dbCharacterId = dbCharacterId;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getAccentId() {
        return accentId;
    }

    public void setAccentId(int accentId) {
        this.accentId = accentId;
    }

    public int getAttireId() {
        return attireId;
    }

    public void setAttireId(int attireId) {
        this.attireId = attireId;
    }

    public String getAttire() {
        return attire;
    }

    public void setAttire(String attire) {
        this.attire = attire;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getPosX() {
        return posX;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public String getPosY() {
        return posY;
    }

    public void setPosY(String posY) {
        this.posY = posY;
    }

    public String getFaceExpression() {
        return faceExpression;
    }

    public void setFaceExpression(String faceExpression) {
        this.faceExpression = faceExpression;
    }

    public String getFaceOrientation() {
        return faceOrientation;
    }

    public void setFaceOrientation(String faceOrientation) {
        this.faceOrientation = faceOrientation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getLocalCharacter() {
        return localCharacter;
    }

    public void setLocalCharacter(int localCharacter) {
        this.localCharacter = localCharacter;
    }

    public String getPauseTimeBefore() {
        return pauseTimeBefore;
    }

    public void setPauseTimeBefore(String pauseTimeBefore) {
        this.pauseTimeBefore = pauseTimeBefore;
    }

    public String getPauseTimeAfter() {
        return pauseTimeAfter;
    }

    public void setPauseTimeAfter(String pauseTimeAfter) {
        this.pauseTimeAfter = pauseTimeAfter;
    }

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }

    public boolean isNarrator() {
        return isNarrator;
    }

    public void setNarrator(boolean narrator) {
        isNarrator = narrator;
    }
}
