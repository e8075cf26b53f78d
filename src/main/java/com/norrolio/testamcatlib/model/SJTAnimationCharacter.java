/*
 * Models one character entry of an SJTAnimationQuestion: numeric attribute ids, an x and y
 * position, a database character id, text labels for action, attire, expression, orientation,
 * gender and race, and a narrator flag. parseSJTCharacter builds a list of these from the
 * "characters" array of a question's JSON, and SJTAnimationQuestion.parse stores that list.
 * Because the class extends SJTAnimationQuestion, parceling writes the inherited state first and
 * then this class's own fields in a fixed order, which the Parcel constructor reads back in the
 * same sequence.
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

public class SJTAnimationCharacter extends SJTAnimationQuestion {

    //Ids of the character's attributes.
    private int genderId, raceId, accentId, attireId, faceExpressionId, faceOrientationId,
             actionId, posX, posY, dbCharacterId;

    //Actual String data for character.
    private String action, attire, faceExpression, faceOrientation, gender, race;
    /**
     * Stored in the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isNarrator;



    /**
     * parseSJTCharacter starts from this empty instance and fills fields through setters.
     */
    public SJTAnimationCharacter() {
    }


    /**
     * The argument goes to SJTAnimationQuestion(Question), so only what that Question constructor
     * carries over is kept; the inherited lists and this class's own fields start at null, 0 or
     * false.
     */
    public SJTAnimationCharacter(SJTAnimationQuestion question) {
        super(question);
    }


    /**
     * super(in) must run first because writeToParcel writes the inherited state before this
     * class's fields; the reads then follow the exact write order: ten ints, six strings, then the
     * narrator byte.
     */
    protected SJTAnimationCharacter(Parcel in) {
        super(in);
        genderId = in.readInt();
        raceId = in.readInt();
        accentId = in.readInt();
        attireId = in.readInt();
        faceExpressionId = in.readInt();
        faceOrientationId = in.readInt();
        actionId = in.readInt();
        posX = in.readInt();
        posY = in.readInt();
        dbCharacterId = in.readInt();
        action = in.readString();
        attire = in.readString();
        faceExpression = in.readString();
        faceOrientation = in.readString();
        gender = in.readString();
        race = in.readString();
        isNarrator = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited state goes first; any field added here needs a matching read at the same
        // position in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(genderId);
        dest.writeInt(raceId);
        dest.writeInt(accentId);
        dest.writeInt(attireId);
        dest.writeInt(faceExpressionId);
        dest.writeInt(faceOrientationId);
        dest.writeInt(actionId);
        dest.writeInt(posX);
        dest.writeInt(posY);
        dest.writeInt(dbCharacterId);
        dest.writeString(action);
        dest.writeString(attire);
        dest.writeString(faceExpression);
        dest.writeString(faceOrientation);
        dest.writeString(gender);
        dest.writeString(race);
        dest.writeByte((byte) (isNarrator ? 1 : 0));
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

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getDbCharacterId() {
        return dbCharacterId;
    }

    public void setDbCharacterId(int dbCharacterId) {
        this.dbCharacterId = dbCharacterId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAttire() {
        return attire;
    }

    public void setAttire(String attire) {
        this.attire = attire;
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

    public boolean isNarrator() {
        return isNarrator;
    }

    public void setNarrator(boolean narrator) {
        isNarrator = narrator;
    }

    /**
     * SJTAnimationQuestion uses this in createTypedArrayList to rebuild its characters list, and
     * Android uses it for standalone parcels.
     */
    public static final Parcelable.Creator<SJTAnimationCharacter> CREATOR = new Parcelable.Creator<SJTAnimationCharacter>() {
        @Override
        public SJTAnimationCharacter createFromParcel(Parcel in) {
            return new SJTAnimationCharacter(in);
        }

        @Override
        public SJTAnimationCharacter[] newArray(int size) {
            return new SJTAnimationCharacter[size];
        }
    };


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Function to parse Character List From Json.
     */
    public static ArrayList<SJTAnimationCharacter> parseSJTCharacter(CustomJsonObject questionObject) {
        // Always returns a list, never null; if any read throws JSONException the loop stops,
        // characters already added stay, and later ones are dropped, so an error in the third
        // entry yields a two-element list.
        ArrayList<SJTAnimationCharacter> characterList = new ArrayList<>();
        try {
            JSONArray questionArray = questionObject.getJSONArray("characters");
            // A null array leaves the returned list empty.
            if (questionArray != null) {
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject charaObj = questionArray.getJSONObject(i);
                    // Each element is rewrapped as a CustomJsonObject through its JSON text, so
                    // the CustomJsonObject getters can be used on it.
                    CustomJsonObject object = new CustomJsonObject(charaObj.toString());
                    SJTAnimationCharacter character = new SJTAnimationCharacter();
                    character.setGenderId(object.getInt("genderId"));
                    character.setRaceId(object.getInt("raceId"));
                    character.setAccentId(object.getInt("accentId"));
                    character.setAttireId(object.getInt("attireId"));
                    character.setFaceExpressionId(object.getInt("faceExpressionId"));
                    character.setFaceOrientationId(object.getInt("faceOrientationId"));
                    character.setPosX(object.getInt("posX"));
                    character.setPosY(object.getInt("posY"));
                    character.setDbCharacterId(object.getInt("dbCharacterId"));
                    // Each string label is read separately from its numeric id, and nothing here
                    // checks that the two agree.
                    character.setAction(object.getString("action"));
                    character.setAttire(object.getString("attire"));
                    character.setFaceExpression(object.getString("faceExpression"));
                    character.setFaceOrientation(object.getString("faceOrientation"));
                    character.setGender(object.getString("gender"));
                    character.setRace(object.getString("race"));
                    character.setNarrator(object.getBoolean("isNarrator"));
                    characterList.add(character);
                }
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return characterList;
    }
}
