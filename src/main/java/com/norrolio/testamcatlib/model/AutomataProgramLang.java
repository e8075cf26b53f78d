/*
 * Holds the programming-language settings for an automata coding module or question, and passes
 * them between Android components as a Parcelable. The two static factories build it from
 * different JSON shapes: parseModuleProgLang reads a default code, an allowed-code array and three
 * choice flags, while parseQuestionProgLang reads a nested "programmingLang" object plus the
 * question language. setAllowedLangMap turns the code array into a name-to-code TreeMap, keeping
 * only codes found in Constants.automataAllSupportedLangMap. getAutomataLangList and getLangCode
 * both read that map, so one of the factories or the parcel constructor must run before either is
 * used.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * details and list of available automata programming languages for this test
 */

public class AutomataProgramLang implements Parcelable {

    /**
     * Only parseQuestionProgLang fills this, from the outer object's "questionLang" string, so it
     * stays null for module settings.
     */
    private String automataQuestionLang;
    private String defaultLangName;
    private int defaultLang;
    private boolean questionWise;
    private boolean moduleWise;
    private boolean noChoice;
    /**
     * Maps display name to language code, and the TreeMap keeps names in ascending order. It is
     * null until setAllowedLangMap runs or a parcel supplies it.
     */
    private TreeMap<String, Integer> allowedLangMap;

    public AutomataProgramLang(){
    }

	/* Parcelling part */
    protected AutomataProgramLang(Parcel in){
        // Reads must follow the exact order and types used in writeToParcel, or every later field
        // is misaligned.
        this.defaultLang = in.readInt();
        this.defaultLangName = in.readString();
        this.allowedLangMap = (TreeMap<String, Integer>) in.readSerializable();

        // Each flag travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        this.questionWise = in.readByte() != 0;
        this.moduleWise = in.readByte() != 0;
        this.noChoice = in.readByte() != 0;
        this.automataQuestionLang = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.defaultLang);
        dest.writeString(this.defaultLangName);
        dest.writeSerializable(this.allowedLangMap);

        dest.writeByte((byte) (this.questionWise ? 1 : 0));
        dest.writeByte((byte) (this.moduleWise ? 1 : 0));
        dest.writeByte((byte) (this.noChoice ? 1 : 0));
        dest.writeString(this.automataQuestionLang);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AutomataProgramLang> CREATOR = new Creator<AutomataProgramLang>() {
        public AutomataProgramLang createFromParcel(Parcel source) {
            return new AutomataProgramLang(source);
        }

        public AutomataProgramLang[] newArray(int size) {
            return new AutomataProgramLang[size];
        }
    };

    /**
     * Builds module-level settings from "defaultLang", "allowedLang" and "langChoiceType". The
     * default name is looked up after the code is set because the lookup reads the code back
     * through getDefaultLang.
     */
    public static AutomataProgramLang parseModuleProgLang(CustomJsonObject jsonObject) {
        AutomataProgramLang modulePrLang = new AutomataProgramLang();

        //set the coding language
        modulePrLang.setDefaultLang(jsonObject.getInt("defaultLang"));
        modulePrLang.setAllowedLangMap(jsonObject.getJSONArray("allowedLang"));

        //set the name of default programming language
        modulePrLang.setDefaultLangName(Constants.automataAllSupportedLangMap.get(modulePrLang.getDefaultLang()));

        //set language choice type from available options with following activity ->
        //json {"questionWise":false,"moduleWise":true,"noChoice":false}
        CustomJsonObject langChoiceJson = jsonObject.getJSONObject("langChoiceType");

        modulePrLang.setQuestionWise(langChoiceJson.getBoolean("questionWise"));
        modulePrLang.setModuleWise(langChoiceJson.getBoolean("moduleWise"));
        modulePrLang.setNoChoice(langChoiceJson.getBoolean("noChoice"));

        return modulePrLang;
    }

    /**
     * Builds question-level settings with every value except the question language taken from the
     * nested "programmingLang" object. defaultLangName, moduleWise and noChoice are not set here,
     * so they keep null and false.
     */
    public static AutomataProgramLang parseQuestionProgLang(CustomJsonObject jsonObject) {
        AutomataProgramLang questionProgLang = new AutomataProgramLang();

        CustomJsonObject quesProLangJson = jsonObject.getJSONObject("programmingLang");
        // The question's "langChoiceAvailable" flag is stored in questionWise.
        questionProgLang.setQuestionWise(quesProLangJson.getBoolean("langChoiceAvailable"));

        JSONArray langChoiceArray = quesProLangJson.getJSONArray("langChoice");
        questionProgLang.setAllowedLangMap(langChoiceArray);

        questionProgLang.setDefaultLang(quesProLangJson.getInt("defaultLanguage"));

        // Read from the outer object, not from the nested "programmingLang" one.
        questionProgLang.setAutomataQuestionLang(jsonObject.getString("questionLang"));

        return questionProgLang;
    }

    public String getDefaultLangName() {
        return defaultLangName;
    }

    public void setDefaultLangName(String defaultLangName) {
        this.defaultLangName = defaultLangName;
    }

    //provides list of allowed language choices
    public ArrayList<String> getAutomataLangList(){
        // Copies the map's names into a new list, which the TreeMap already yields in sorted
        // order. Sorting the copy leaves the map itself untouched.
        List<String> langNameList = new ArrayList<>(allowedLangMap.keySet());
        Collections.sort(langNameList);

        // The cast holds because the list was created as an ArrayList on the line above.
        return (ArrayList<String>) langNameList;
    }

    //module parameters
    public boolean getModuleWise() {
        return moduleWise;
    }

    public void setModuleWise(boolean moduleWise) {
        this.moduleWise = moduleWise;
    }

    public boolean getNoChoice() {
        return noChoice;
    }

    public void setNoChoice(boolean choice) {
        this.noChoice = choice;
    }

    //question parameters
    public boolean getQuestionWise(){
        return questionWise;
    }

    public void setQuestionWise(boolean questionWise){
        this.questionWise = questionWise;
    }

    //common params for both question & module
    public TreeMap<String, Integer> getAllowedLangMap() {
        return allowedLangMap;
    }

    /**
     * Rebuilds the map from scratch on every call. For example, codes ["1","5","99"] where only 1
     * and 5 are in Constants.automataAllSupportedLangMap give two entries, name-of-1 -> 1 and
     * name-of-5 -> 5, and 99 is dropped. If two codes share one name, only the later code is kept.
     */
    public void setAllowedLangMap(JSONArray langChoiceArray) {
        this.allowedLangMap = new TreeMap<>();
        List<Integer> allowedLangList = langChoiceArray(langChoiceArray);

        for(Integer langCode:allowedLangList){
            if(Constants.automataAllSupportedLangMap.containsKey(langCode)){
                this.allowedLangMap.put(Constants.automataAllSupportedLangMap.get(langCode), langCode);
            }

        }
    }

    /**
     * Reads each element as a string and parses it as a decimal int. An element that fails, such
     * as "x", is printed and skipped, so ["7","x"] yields [7] and an empty array yields an empty
     * list.
     */
    private ArrayList<Integer> langChoiceArray(JSONArray langChoiceArray){
        ArrayList<Integer> langChoices = new ArrayList<>();
        for(int i=0; i<langChoiceArray.length(); i++) {
            try {
                langChoices.add(Integer.parseInt(langChoiceArray.getString(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return langChoices;
    }

    public int getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(int defaultLang) {
        this.defaultLang = defaultLang;
    }

    public int getLangCode(String langName){
        // The map value is unboxed, so a name absent from allowedLangMap, or a null map, ends in
        // NullPointerException rather than a default code.
        return this.allowedLangMap.get(langName);
    }

    public String getAutomataQuestionLang() {
        return automataQuestionLang;
    }

    public void setAutomataQuestionLang(String automataQuestionLang) {
        this.automataQuestionLang = automataQuestionLang;
    }
}
