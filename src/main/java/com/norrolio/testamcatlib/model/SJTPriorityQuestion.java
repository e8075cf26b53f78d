/*
 * Holds a priority-ordering question: the base Question data plus a statement count and a list of
 * statements. parse takes a Question that is already built and wraps it through the copy
 * constructor. It then fills in the count and the list from the nested "questionDetails" object.
 * On the Parcel path the parent's data is written first and the two extra fields after it. The
 * Parcel constructor reads them back in that same order.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;

import org.json.JSONException;

public class SJTPriorityQuestion extends Question {

    private int numStatements;

    private ArrayList<SJTPriorityStatements> sjtPriorityStatements;

    public SJTPriorityQuestion() {
        super();
    }

    public SJTPriorityQuestion(Question question) {
        super(question);
    }

    public static SJTPriorityQuestion parse(Context context, Question question, CustomJsonObject jsonObject) throws CriticalValueInvalidException, JSONException {

        // The incoming object is replaced by its "questionDetails" child, so every key below is
        // looked up there and not at the top level.
        jsonObject = jsonObject.getJSONObject("questionDetails");
        SJTPriorityQuestion sjtPriorityQuestion = new SJTPriorityQuestion(question);

        //Get other values
        int numStatements = jsonObject.getInt("numStatements");
        // The count and the parsed list are stored separately; the count is never compared with
        // the list size.
        ArrayList<SJTPriorityStatements> stmt = SJTPriorityStatements.parse(jsonObject.getJSONArray("statements"));

        //Setting the metadata
        sjtPriorityQuestion.setNumStatements(numStatements);
        sjtPriorityQuestion.setStatements(stmt);
        return sjtPriorityQuestion;
    }

    public void setStatements(ArrayList<SJTPriorityStatements> sjtPriorityStatements) {
        this.sjtPriorityStatements = sjtPriorityStatements;
    }

    public ArrayList<SJTPriorityStatements> getStatements() {
        return sjtPriorityStatements;
    }

    @Override
    public void setNumStatements(int numStatements) {
        this.numStatements = numStatements;
    }

    @Override
    public int getNumStatements() {
        return numStatements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent must be written first because the Parcel constructor calls super(in) before
        // it reads the count and the list.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.numStatements);
        dest.writeList(this.sjtPriorityStatements);
    }

    protected SJTPriorityQuestion(Parcel in) {
        super(in);
        this.numStatements = in.readInt();
        // Elements are restored with the statement class's loader so the list comes back holding
        // SJTPriorityStatements objects.
        this.sjtPriorityStatements = in.readArrayList(SJTPriorityStatements.class.getClassLoader());
    }

    public static final Parcelable.Creator<SJTPriorityQuestion> CREATOR = new Parcelable.Creator<SJTPriorityQuestion>() {
        @Override
        public SJTPriorityQuestion createFromParcel(Parcel source) {
            return new SJTPriorityQuestion(source);
        }

        @Override
        public SJTPriorityQuestion[] newArray(int size) {
            return new SJTPriorityQuestion[size];
        }
    };
}
