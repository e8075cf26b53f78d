/*
 * Carries the text of an instruction screen: a header title and subtitle, a body title and a list
 * of instruction lines. parse builds an instance from a CustomJsonObject and returns null if any
 * read throws JSONException. Parcelable support lets instances be passed through a Parcel, and the
 * writing and reading code keep the same field order. The instruction list can be null, and that
 * null survives parcelling.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InstructionText implements Parcelable{

    private String headerTitle;
    private String headerSubtitle;
    private String bodyTitle;
    /**
     * This stays null, not empty, when the JSON array is missing or has no entries.
     */
    private ArrayList<String> instructions;

    public InstructionText(String headerTitle, String headerSubtitle, String bodyTitle, ArrayList<String> instructions) {
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.bodyTitle = bodyTitle;
        this.instructions = instructions;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderSubtitle() {
        return headerSubtitle;
    }

    public void setHeaderSubtitle(String headerSubtitle) {
        this.headerSubtitle = headerSubtitle;
    }

    public String getBodyTitle() {
        return bodyTitle;
    }

    public void setBodyTitle(String bodyTitle) {
        this.bodyTitle = bodyTitle;
    }

    public ArrayList<String> getInstructions() {
        return instructions;
    }

    public void setInstructions(ArrayList<String> instructions) {
        this.instructions = instructions;
    }

    /**
     * Reads the three titles and the instructions array. Any JSONException is logged and the
     * method then returns null, so callers must check the result.
     */
    public static InstructionText parse(CustomJsonObject jsonObject){

        ArrayList<String> instructionList;
        try{
            String headerTitle=jsonObject.getString("headerTitle");
            String headerSub=jsonObject.getString("headerSubTitle");
            String bodyTitle=jsonObject.getString("bodyTitle");
            JSONArray jsonArray=jsonObject.getJSONArray("instructions");
            // A null or empty array gives a null list instead of an empty one, so code reading
            // getInstructions must handle null.
            if (jsonArray != null && jsonArray.length() > 0) {
                instructionList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    String instr=jsonArray.getString(i);
                    // Only non-null entries are added, so the list can be shorter than the JSON
                    // array.
                    if (instr != null)
                    {
                        instructionList.add(instr);
                    }
                }
            }
            else{
                instructionList = null;
            }

            return new InstructionText(headerTitle, headerSub, bodyTitle, instructionList);
        }catch (JSONException e){
            AMLog.e(e);
        }
        return null;
    }

    @Override
    public String toString(){
        // The output is the default Object text, class name and hash code, with the fields as JSON
        // appended directly after it.
        return super.toString() + new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is three strings, then the list, and it must match InstructionText(Parcel).
        // writeStringList writes a marker for a null list, and createStringArrayList turns that
        // marker back into null.
        dest.writeString(this.headerTitle);
        dest.writeString(this.headerSubtitle);
        dest.writeString(this.bodyTitle);
        dest.writeStringList(this.instructions);
    }

    protected InstructionText(Parcel in) {
        this.headerTitle = in.readString();
        this.headerSubtitle = in.readString();
        this.bodyTitle = in.readString();
        this.instructions = in.createStringArrayList();
    }

    public static final Parcelable.Creator<InstructionText> CREATOR = new Parcelable.Creator<InstructionText>() {
        @Override
        public InstructionText createFromParcel(Parcel source) {
            return new InstructionText(source);
        }

        @Override
        public InstructionText[] newArray(int size) {
            return new InstructionText[size];
        }
    };
}
