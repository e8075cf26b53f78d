/*
 * Collects content-moderation policy titles and HTML bodies, plus an optional list of
 * objectionable words, from a JSON object, and passes them between Android components as a
 * Parcelable. parseModdel fills the three lists, and writeToParcel and the Parcel constructor copy
 * them in the same order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentModerationClientPropertyModel  implements Parcelable {

    /**
     * Filled from the "policyDetails" array (each entry's "title" and "htmlContent")
     * and the optional "objectionableWordsList", a JSON string array.
     */
    private ArrayList<String> policycontent = new ArrayList<>();
    /**
     * Kept parallel to policycontent: parseModdel appends to both in one loop, so index i in each
     * list belongs to the same policyDetails entry.
     */
    private ArrayList<String> policytitle = new ArrayList<>();
    private ArrayList<String> objectionableWords = new ArrayList<>();

    public ContentModerationClientPropertyModel() {
    }


    public ArrayList<String> getPolicycontent() {
        return policycontent;
    }

    public void setPolicycontent(ArrayList<String> policycontent) {
        this.policycontent = policycontent;
    }

    public ArrayList<String> getPolicytitle() {
        return policytitle;
    }

    public void setPolicytitle(ArrayList<String> policytitle) {
        this.policytitle = policytitle;
    }

    public ArrayList<String> getObjectionableWords() {
        return objectionableWords;
    }

    public void setObjectionableWords(ArrayList<String> objectionableWords) {
        this.objectionableWords = objectionableWords;
    }


    /**
     * Requires a policyDetails array, read with getJSONArray, which throws JSONException when it
     * is absent; an empty array leaves both policy lists empty. For objectionableWordsList, text
     * such as ["a","b"] is parsed by Gson into an ArrayList holding a and b. Without that key, the
     * list stays the empty one created with the field.
     */
    public static ContentModerationClientPropertyModel parseModdel(JSONObject policyDetails) throws JSONException {

        ContentModerationClientPropertyModel model = new ContentModerationClientPropertyModel();

        JSONArray policyDetails1 = policyDetails.getJSONArray("policyDetails");
        for (int i = 0; i < policyDetails1.length(); i++) {
            JSONObject jsonObject = policyDetails1.getJSONObject(i);
            model.getPolicycontent().add(jsonObject.getString("htmlContent"));
            model.getPolicytitle().add(jsonObject.getString("title"));
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type at runtime, so
        // Gson knows the element type.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();

        if (policyDetails.has("objectionableWordsList")) {
            String objectionableWordsList = policyDetails.getString("objectionableWordsList");
            model.setObjectionableWords(gson.fromJson(objectionableWordsList, type));
        }


        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three lists are written in a fixed order that the Parcel constructor reads back; a
        // null list is written as a marker and comes back as null rather than empty.
        dest.writeStringList(this.policycontent);
        dest.writeStringList(this.policytitle);
        dest.writeStringList(this.objectionableWords);
    }

    protected ContentModerationClientPropertyModel(Parcel in) {
        this.policycontent = in.createStringArrayList();
        this.policytitle = in.createStringArrayList();
        this.objectionableWords = in.createStringArrayList();
    }

    public static final Creator<ContentModerationClientPropertyModel> CREATOR = new Creator<ContentModerationClientPropertyModel>() {
        @Override
        public ContentModerationClientPropertyModel createFromParcel(Parcel source) {
            return new ContentModerationClientPropertyModel(source);
        }

        @Override
        public ContentModerationClientPropertyModel[] newArray(int size) {
            return new ContentModerationClientPropertyModel[size];
        }
    };
}
