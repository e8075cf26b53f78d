/*
 * Holds one call-summary entry, made of a type, an attribute name, a display name and a list of
 * option texts, and passes it between Android components as a Parcelable. parse fills the three
 * strings through the constructor and then decodes the options. The Parcel constructor reads the
 * fields in the same order writeToParcel writes them.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CallSummaryItem implements Parcelable {

    private String type;
    private String attrname;
    private String name;
    /**
     * Null unless setOptions, parse or a parcel sets it.
     */
    private ArrayList<String> options;

    public CallSummaryItem(String type, String attrname, String name){
        this.type = type;
        this.attrname = attrname;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttrname() {
        return attrname;
    }

    public void setAttrname(String attrname) {
        this.attrname = attrname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.attrname);
        dest.writeString(this.name);
        // The list is written as a Serializable, and the Parcel constructor casts it back to
        // ArrayList<String>.
        dest.writeSerializable(this.options);
    }

    protected CallSummaryItem(Parcel in) {
        this.type = in.readString();
        this.attrname = in.readString();
        this.name = in.readString();
        this.options = (ArrayList<String>) in.readSerializable();
    }

    public static final Parcelable.Creator<CallSummaryItem> CREATOR = new Parcelable.Creator<CallSummaryItem>() {
        @Override
        public CallSummaryItem createFromParcel(Parcel source) {
            return new CallSummaryItem(source);
        }

        @Override
        public CallSummaryItem[] newArray(int size) {
            return new CallSummaryItem[size];
        }
    };

    /**
     * Returns null for a null input. The "option" value is a string that itself holds a JSON
     * array, and each element is parsed as an object from which only "text" is kept. For example,
     * [{"text":"Yes"},{"text":"No"}] gives [Yes, No]. An option string that is not a JSON array
     * makes the JSONArray constructor throw JSONException.
     */
    public static CallSummaryItem parse(CustomJsonObject customJsonObject) throws JSONException {
        CallSummaryItem item = null;
        if(customJsonObject!=null){
            String typeStr = customJsonObject.getString("type");
            String attrnameStr = customJsonObject.getString("attrname");
            String nameStr = customJsonObject.getString("name");
            item = new CallSummaryItem(typeStr, attrnameStr, nameStr);

            String optionString = customJsonObject.getString("option");
            JSONArray optionArrJsonArray = new JSONArray(optionString);
            ArrayList<String> options = new ArrayList<>();
            for(int i =0;i<optionArrJsonArray.length();i++){
                CustomJsonObject option = new CustomJsonObject(optionArrJsonArray.getString(i));
                options.add(option.getString("text"));
            }
            item.setOptions(options);
        }
        return item;
    }
}
