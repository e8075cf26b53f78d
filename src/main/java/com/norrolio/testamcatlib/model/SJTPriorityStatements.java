/*
 * Represents one statement of a priority-ordering question: a heading, its content and a rank.
 * parse turns a JSON array into a list of these and ranks each one by its place in the array.
 * writeToParcel and the Parcel constructor carry the three fields across in one fixed order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SJTPriorityStatements implements Parcelable {

    private String heading;
    private String content;
    private int priority;

    public SJTPriorityStatements(String heading, String content, int priority) {
        this.heading = heading;
        this.content = content;
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Gson serializes the three fields, e.g. {"heading":"H","content":"C","priority":2}.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: heading, then content, then priority.
        dest.writeString(this.heading);
        dest.writeString(this.content);
        dest.writeInt(this.priority);
    }

    protected SJTPriorityStatements(Parcel in) {
        this.heading = in.readString();
        this.content = in.readString();
        this.priority = in.readInt();
    }

    public static final Parcelable.Creator<SJTPriorityStatements> CREATOR = new Parcelable.Creator<SJTPriorityStatements>() {
        @Override
        public SJTPriorityStatements createFromParcel(Parcel source) {
            return new SJTPriorityStatements(source);
        }

        @Override
        public SJTPriorityStatements[] newArray(int size) {
            return new SJTPriorityStatements[size];
        }
    };

    public String getHeading() {
        return heading;
    }

    public String getContent() {
        return content;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns null, not an empty list, when the array is null; an empty array gives an empty list.
     */
    public static ArrayList<SJTPriorityStatements> parse(JSONArray jsonArray) throws JSONException {
        ArrayList<SJTPriorityStatements> SJTPriorityStatements = null;
        if (jsonArray != null) {
            SJTPriorityStatements = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                int priority;
                // Each element is fetched as a string and re-parsed into its own object, which
                // then supplies the heading and content keys.
                CustomJsonObject jsonStatements = new CustomJsonObject(jsonArray.getString(i));
                String heading = jsonStatements.getString("heading");
                String content = jsonStatements.getString("content");
                // Priority comes from the element's position in the array, counted from one, and
                // not from the JSON: the element at index 2 gets priority 3.
                priority = i + 1;
                SJTPriorityStatements statements = new SJTPriorityStatements(heading, content, priority);
                SJTPriorityStatements.add(statements);
            }
        }


        return SJTPriorityStatements;

    }
}
