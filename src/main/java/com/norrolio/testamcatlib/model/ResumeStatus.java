/*
 * Carries a test's module status, module id, module time left, a pid, test status and a list of
 * per-question states. parse builds one from a CustomJsonObject, turning the nested
 * "questionStates" object, keyed by id, into a list of QuestionState entries. Parcelable support
 * rebuilds the object through CREATOR and the protected Parcel constructor, which must read fields
 * in the same order writeToParcel writes them. The @Expose annotations mark the fields that Gson
 * includes when it is set to require them.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ResumeStatus implements Parcelable {
    @Expose
    @Required
    private ModuleStatus moduleStatus;
    @Expose
    @Required
    private int moduleId;
    @Expose
    @Required
    private int moduleTimeLeft;
    @Expose
    private int pid;
    @Required
    private TestStatus testStatus;
    @Expose
    @Required
    private ArrayList<QuestionState> questionStates;

    /**
     * parse starts from this empty instance and fills fields through setters; parse does not set
     * pid, so pid stays 0 there.
     */
    public ResumeStatus() {

    }


    public ModuleStatus getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(ModuleStatus moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleTimeLeft() {
        return moduleTimeLeft;
    }

    public void setModuleTimeLeft(int moduleTimeLeft) {
        this.moduleTimeLeft = moduleTimeLeft;
    }

    public TestStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TestStatus testStatus) {
        this.testStatus = testStatus;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public static ResumeStatus parse(CustomJsonObject jsonObject) throws JSONException {
        ResumeStatus status = new ResumeStatus();
        // The four scalar reads come first, and getInstance maps each integer code to its status
        // type; a JSONException from these top-level reads reaches the caller.
        status.setModuleId(jsonObject.getInt("moduleId"));
        status.setModuleTimeLeft(jsonObject.getInt("moduleTimeLeft"));
        status.setModuleStatus(ModuleStatus.getInstance(jsonObject.getInt("moduleStatus")));
        status.setTestStatus(TestStatus.getInstance(jsonObject.getInt("testStatus")));
        // The nested object is turned back into text and reparsed below; if the lookup yields null
        // or an empty string, questionStates is left null.
        CustomJsonObject questionObj = jsonObject.getJSONObject("questionStates");
        String sb = null;
        if (questionObj != null) {
            sb = questionObj.toString();
        }

        if (sb != null && sb.length() > 0) {
            CustomJsonObject object = new CustomJsonObject(sb);
            // names() gives the object's keys; when it gives null, questionStates stays null.
            JSONArray array = object.names();
            if (array != null) {
                try {
                    // A JSONException anywhere in this loop skips setQuestionStates, so the field
                    // stays null rather than holding a partial list.
                    ArrayList<QuestionState> questionStatusList = new ArrayList<QuestionState>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // keys are question ids, values are their states
                            int key = Integer.valueOf((String) array.get(i));
                            // Example: {"12":3,"15":1} yields QuestionState(3, 12) and
                            // QuestionState(1, 15), with the value first and the key second; a
                            // non-numeric key throws NumberFormatException, is logged, and only
                            // that entry is dropped.
                            int value = object.getInt(String.valueOf(key));
                            QuestionState questionState = new QuestionState(value, key);
                            questionStatusList.add(questionState);
                        } catch (NumberFormatException e) {
                            AMLog.e(e);
                        }
                    }
                    status.setQuestionStates(questionStatusList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ResumeStatus> CREATOR = new Creator<ResumeStatus>() {
        @Override
        public ResumeStatus createFromParcel(Parcel source) {
            return new ResumeStatus(source);
        }

        @Override
        public ResumeStatus[] newArray(int size) {
            return new ResumeStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is moduleStatus, moduleId, moduleTimeLeft, pid, testStatus, questionStates;
        // changing it on one side without the other misreads every later field.
        dest.writeParcelable(this.moduleStatus, flags);
        dest.writeInt(this.moduleId);
        dest.writeInt(this.moduleTimeLeft);
        dest.writeInt(this.pid);
        dest.writeParcelable(this.testStatus, flags);
        dest.writeList(this.questionStates);
    }

    protected ResumeStatus(Parcel in) {
        this.moduleStatus = in.readParcelable(ModuleStatus.class.getClassLoader());
        this.moduleId = in.readInt();
        this.moduleTimeLeft = in.readInt();
        this.pid = in.readInt();
        this.testStatus = in.readParcelable(TestStatus.class.getClassLoader());
        // readArrayList uses QuestionState's class loader to rebuild the entries that writeList
        // wrote.
        this.questionStates = in.readArrayList(QuestionState.class.getClassLoader());
    }

    public ArrayList<QuestionState> getQuestionStates() {
        return questionStates;
    }

    public void setQuestionStates(ArrayList<QuestionState> questionStates) {
        this.questionStates = questionStates;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ResumeStatus").append(" :: pid : ").append(pid);
        builder.append(" , moduleId: ").append(moduleId);
        builder.append(" , moduleTimeLeft: ").append(moduleTimeLeft);
        // moduleStatus and testStatus are dereferenced directly, so both must be set before
        // toString is called; a null questionStates prints as an empty string.
        builder.append(" , moduleStatus: ").append(moduleStatus.getStatus());
        builder.append(" , testStatus: ").append(testStatus.getStatus());
        builder.append(" , question states: ").append(questionStates == null ? "" : questionStates.toString());
        return builder.toString();
    }

}
