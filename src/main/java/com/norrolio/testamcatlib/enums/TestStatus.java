package com.norrolio.testamcatlib.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

/*
* It stores the status of an instance of type TestStatus
* */
public class TestStatus implements Parcelable{
    /**
     * Only these two values are mapped by getInstance.
     */
    public static final int NOT_STARTED = 0;
    public static final int STARTED = 1;

    /*should only be NOT_STARTED or STARTED
    * */
    int status;

    private TestStatus(int status) {
        this.status = status;
    }

    public static final Creator<TestStatus> CREATOR = new Creator<TestStatus>() {
        @Override
        public TestStatus createFromParcel(Parcel in) {
            return new TestStatus(in);
        }

        @Override
        public TestStatus[] newArray(int size) {
            return new TestStatus[size];
        }
    };

    /*
        * Get instance of TestStatus based on provided argument
        * @param status: should only be NOT_STARTED or STARTED
        * @return instance of particular status
    * */
    public static TestStatus getInstance(int status){
        switch (status){
            case NOT_STARTED: return new TestStatus(NOT_STARTED);
            case STARTED: return new TestStatus(STARTED);
            // The string overload of AMLog.e is used here, so no exception is logged with this
            // message.
            default: AMLog.e("Valid TestStatus not provided hence null"); return null;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * setStatus accepts any int, which can bypass the two-value rule kept by getInstance.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString(){
        return String.valueOf(getStatus());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    protected TestStatus(Parcel in) {
        status = in.readInt();
    }
}
