/*
 * Builds a test's module plan from a server JSON payload and carries it between Android components
 * as a Parcelable. parse reads an optional candidateDetails object and a testDetails object
 * holding the test id, start time, moduleOrder, the allowed module groups with their
 * optional-count limits, and the chosen modules. The chosen modules are then reordered to follow
 * moduleOrder by sortModulesByModuleOrderBinary, which also stamps each module with its position.
 * JSONException is caught inside parse, so a partly filled object can come back. moduleOrder is
 * not part of the parcel form, so it is null on an unparcelled copy.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class TestDetailAmcat implements Parcelable {

    @Required
    private String amcatId;

    private ArrayList<ModuleInfo> compulsoryModules;
    private ArrayList<ModuleInfo> optionalModules;
    private ArrayList<ModuleInfo> recommendedModules;
    private ArrayList<ModuleInfo> chosenModules;
    private int maxOptionalModules;
    private int minOptionalModules;

    /**
     * Reads fields in the same order writeToParcel writes them; numOptionalModule sits between
     * chosenModules and maxOptionalModules on both sides.
     */
    protected TestDetailAmcat(Parcel in) {
        amcatId = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so lists that
        // parse never set stay null after unparcelling.
        compulsoryModules = in.createTypedArrayList(ModuleInfo.CREATOR);
        optionalModules = in.createTypedArrayList(ModuleInfo.CREATOR);
        recommendedModules = in.createTypedArrayList(ModuleInfo.CREATOR);
        chosenModules = in.createTypedArrayList(ModuleInfo.CREATOR);
        numOptionalModule = in.readInt();
        maxOptionalModules = in.readInt();
        minOptionalModules = in.readInt();
        isStarted = in.readByte() != 0;
        testStartTime = in.readString();
        currentModuleId = in.readInt();
        candidateDetails = in.readParcelable(CandidateDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amcatId);
        dest.writeTypedList(compulsoryModules);
        dest.writeTypedList(optionalModules);
        dest.writeTypedList(recommendedModules);
        dest.writeTypedList(chosenModules);
        dest.writeInt(numOptionalModule);
        dest.writeInt(maxOptionalModules);
        dest.writeInt(minOptionalModules);
        dest.writeByte((byte) (isStarted ? 1 : 0));
        dest.writeString(testStartTime);
        dest.writeInt(currentModuleId);
        dest.writeParcelable(candidateDetails, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestDetailAmcat> CREATOR = new Creator<TestDetailAmcat>() {
        @Override
        public TestDetailAmcat createFromParcel(Parcel in) {
            return new TestDetailAmcat(in);
        }

        @Override
        public TestDetailAmcat[] newArray(int size) {
            return new TestDetailAmcat[size];
        }
    };

    public int getMaxOptionalModules() {
        return maxOptionalModules;
    }

    public void setMaxOptionalModules(int maxOptionalModules) {
        this.maxOptionalModules = maxOptionalModules;
    }

    public int getMinOptionalModules() {
        return minOptionalModules;
    }

    public void setMinOptionalModules(int minOptionalModules) {
        this.minOptionalModules = minOptionalModules;
    }

    private CandidateDetails candidateDetails;
    private int numOptionalModule;

    /**
     * Leaves every list and moduleOrder null until a setter or parse fills them.
     */
    public TestDetailAmcat() {

    }

    /**
     * Each nested section is parsed only when its string is non-null. A JSONException anywhere
     * jumps to the outer catch and returns the object with only the fields set before the failure.
     */
    public static TestDetailAmcat parse(CustomJsonObject jOb) throws CriticalValueInvalidException {
        TestDetailAmcat amcat = new TestDetailAmcat();
        try {
            String candidateDetailsString = jOb
                    .getString("candidateDetails");
            CandidateDetails candidateDetails = null;
            if (candidateDetailsString != null)
                candidateDetails = CandidateDetails.parseCandidateDetails(new CustomJsonObject(candidateDetailsString));
            String testDetailsString = jOb
                    .getString("testDetails");
            if (testDetailsString != null) {
                CustomJsonObject testDetailsJson = new CustomJsonObject(testDetailsString);

                amcat.setAmcatId(testDetailsJson.getString("amcatId"));
                amcat.setTestStartTime(testDetailsJson.getString("testStartTime"));
                amcat.setStarted(testDetailsJson.getBoolean("isStarted"));
                // moduleOrder is set only for a non-empty array; a missing or empty one leaves it
                // null, and the chosen modules then keep their JSON order.
                JSONArray orderArray = testDetailsJson.getJSONArray("moduleOrder");
                if (orderArray != null && orderArray.length() > 0) {
                    ArrayList<Integer> integers = new ArrayList<>();
                    for (int i = 0; i < orderArray.length(); i++) {
                        // A non-integer entry throws JSONException, which ends parsing of the rest
                        // of testDetails through the outer catch.
                        integers.add(orderArray.getInt(i));
                    }
                    amcat.setModuleOrder(new ArrayList<Integer>(integers));
                }

                String allowedModuleString = testDetailsJson.getString("allowedModules");
                if (allowedModuleString != null) {
                    CustomJsonObject allowedModuleJson = new CustomJsonObject(allowedModuleString);
                    amcat.setNumOptionalModule(allowedModuleJson.getInt("numOptionalModule"));
                    amcat.setMaxOptionalModules(allowedModuleJson.getInt("maxOptionalModules"));
                    amcat.setMinOptionalModules(allowedModuleJson.getInt("minOptionalModules"));
                    String compulsoryModulesString = allowedModuleJson.getString("compulsoryModules");
                    String optionalModulesString = allowedModuleJson.getString("optionalModules");
                    String recommendedModulesString = allowedModuleJson.getString("recommendedModules");
                    if (compulsoryModulesString != null) {
                        amcat.setCompulsoryModules(ModuleInfo.getModuleInfoMap(new CustomJsonObject(compulsoryModulesString)));
                    }
                    if (optionalModulesString != null) {
                        amcat.setOptionalModules(ModuleInfo.getModuleInfoMap(new CustomJsonObject(optionalModulesString)));
                    }
                    if (recommendedModulesString != null) {
                        // The inner catch keeps a bad recommendedModules block from stopping the
                        // chosenModules parse that follows.
                        try {
                            amcat.setRecommendedModules(ModuleInfo.getModuleInfoMap(new CustomJsonObject(recommendedModulesString)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Read from testDetails itself, not from allowedModules like the three groups
                // above.
                String chosenModulesString = testDetailsJson.getString("chosenModules");
                if (chosenModulesString != null) {
                    ArrayList<ModuleInfo> chosenModulesList = ModuleInfo.getModuleInfoMap(new CustomJsonObject(chosenModulesString));
                    if (amcat.getModuleOrder() != null) {
                        chosenModulesList = sortModulesByModuleOrderBinary(chosenModulesList, amcat.getModuleOrder());
                    }
                    amcat.setChosenModules(chosenModulesList);
                }
            }
            // Reached only when no JSONException occurred, so on failure the result has no
            // candidate details even if they parsed.
            amcat.setCandidateDetails(candidateDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return amcat;
    }

    /**
     * Sorts a shallow copy by ModuleInfo's natural order, then looks up each id of moduleOrderList
     * with a binary search, which relies on compareTo ordering the list by the key binarySearch
     * compares. Each match gets posInTest set to its index in moduleOrderList. Chosen modules
     * whose id is not in the order are dropped, and order ids with no module are skipped. Example:
     * order [7, 3, 9] with modules 3 and 7 gives [7 at pos 0, 3 at pos 1]. Because the copy is
     * shallow, posInTest also changes on the caller's objects, and an id repeated in the order
     * adds the same object twice.
     */
    public static ArrayList<ModuleInfo> sortModulesByModuleOrderBinary(ArrayList<ModuleInfo> moduleInfos, ArrayList<Integer> moduleOrderList) {
        ArrayList<ModuleInfo> sortedList = new ArrayList<>();
        ArrayList<ModuleInfo> moduleInfoArrayListCopy = new ArrayList<>(moduleInfos);
        Collections.sort(moduleInfoArrayListCopy);
        for (int i = 0; i < moduleOrderList.size(); i++) {
            int moduleId = moduleOrderList.get(i);
            int index = ModuleInfo.binarySearch(moduleInfoArrayListCopy, moduleId);
            // A negative index means the id was not found.
            if (index > -1) {
                ModuleInfo moduleInfo = moduleInfoArrayListCopy.get(index);
                moduleInfo.setPosInTest(i);
                sortedList.add(moduleInfo);
            }
        }
        return sortedList;
    }

    public CandidateDetails getCandidateDetails() {
        return candidateDetails;
    }

    public void setCandidateDetails(CandidateDetails candidateDetails) {
        this.candidateDetails = candidateDetails;
    }

    public int getCurrentModuleId() {
        return currentModuleId;
    }

    public void setCurrentModuleId(int currentModuleId) {
        this.currentModuleId = currentModuleId;
    }

    private int currentModuleId;
    private String testStartTime;


    public String getTestStartTime() {
        return testStartTime;
    }

    public void setTestStartTime(String testStartTime) {
        this.testStartTime = testStartTime;
    }

    private boolean isStarted;
    /**
     * Holds the ids in test order; parse uses it to sort chosenModules.
     */
    @Required
    private ArrayList<Integer> moduleOrder;

    public String getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(String amcatId) {
        this.amcatId = amcatId;
    }

    public ArrayList<ModuleInfo> getCompulsoryModules() {
        return compulsoryModules;
    }

    public void setCompulsoryModules(ArrayList<ModuleInfo> compulsoryModules) {
        this.compulsoryModules = compulsoryModules;
    }

    public ArrayList<ModuleInfo> getOptionalModules() {
        return optionalModules;
    }

    public void setOptionalModules(ArrayList<ModuleInfo> optionalModules) {
        this.optionalModules = optionalModules;
    }

    public ArrayList<ModuleInfo> getRecommendedModules() {
        return recommendedModules;
    }

    public void setRecommendedModules(ArrayList<ModuleInfo> recommendedModules) {
        this.recommendedModules = recommendedModules;
    }

    public ArrayList<ModuleInfo> getChosenModules() {
        return chosenModules;
    }

    public void setChosenModules(ArrayList<ModuleInfo> chosenModules) {
        this.chosenModules = chosenModules;
    }

    public int getNumOptionalModule() {
        return numOptionalModule;
    }

    public void setNumOptionalModule(int numOptionalModule) {
        this.numOptionalModule = numOptionalModule;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public ArrayList<Integer> getModuleOrder() {
        return moduleOrder;
    }

    public void setModuleOrder(ArrayList<Integer> moduleOrder) {
        this.moduleOrder = moduleOrder;
    }
}
