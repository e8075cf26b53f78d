/*
 * Wraps an integer module progress code in a parcelable object built through getInstance.
 * getInstance accepts codes 0 to 7 and -1; any other value becomes INVALID after an exception is
 * logged. The one int is the state that is parcelled and printed.
 */
package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

/*
* It stores the status of the module.
 */
public class ModuleStatus implements Parcelable {

    public static final int MODULE_STARTED = 0;
    public static final int FIRST_QUESTION = 1;
    public static final int MIDDLE_QUESTION = 2;
    public static final int LAST_QUESTION = 3;
    public static final int FORCE_SUBMIT = 4;
    public static final int MODULE_TIMEOUT = 5;
    public static final int MODULE_END = 6;
    public static final int MODULE_PAUSED = 7;
    public static final int INVALID = -1;

    /**
     * getInstance limits this to the listed codes, but setStatus and the parcel constructor accept
     * any int.
     */
    private int status;

    /**
     * Required by Android's Parcelable contract; rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ModuleStatus> CREATOR = new Creator<ModuleStatus>() {
        @Override
        public ModuleStatus createFromParcel(Parcel in) {
            return new ModuleStatus(in);
        }

        @Override
        public ModuleStatus[] newArray(int size) {
            return new ModuleStatus[size];
        }
    };

    private ModuleStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a single int, which the Parcel constructor below reads back in the same
        // order.
        dest.writeInt(status);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    protected ModuleStatus(Parcel in) {
        status = in.readInt();
    }

    @Override
    public String toString(){
        // Returns the bare number, e.g. "7" for MODULE_PAUSED. equals is not overridden, so two
        // instances with the same status are unequal unless they are the same object; compare
        // getStatus() values instead.
        return String.valueOf(getStatus());
    }

    /*
    * Mapping the value to one of the ModuleStatus allowable value provided method supports.
    * @param value can be FIRST_QUESTION, MIDDLE_QUESTION, LAST_QUESTION, FORCE_SUBMIT, MODULE_TIMEOUT
    * @return instance of ModuleStatus* */
    public static ModuleStatus getInstance(int value){
        // INVALID has its own case, so getInstance(-1) returns -1 without logging, while
        // getInstance(8) logs and also returns -1. Each accepted code returns a new instance.
        switch (value){
            case MODULE_STARTED: return new ModuleStatus(MODULE_STARTED);
            case FIRST_QUESTION: return new ModuleStatus(FIRST_QUESTION);
            case MIDDLE_QUESTION: return new ModuleStatus(MIDDLE_QUESTION);
            case LAST_QUESTION: return new ModuleStatus(LAST_QUESTION);
            case FORCE_SUBMIT: return new ModuleStatus(FORCE_SUBMIT);
            case MODULE_TIMEOUT: return new ModuleStatus(MODULE_TIMEOUT);
            case MODULE_END: return new ModuleStatus(MODULE_END);
            case MODULE_PAUSED: return new ModuleStatus(MODULE_PAUSED);
            case INVALID: return new ModuleStatus(INVALID);
            default: { AMLog.e(new Exception("status value is invalid"));  return new ModuleStatus(INVALID);}
        }
    }
}
