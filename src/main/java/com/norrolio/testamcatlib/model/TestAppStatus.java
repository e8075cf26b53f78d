/*
 * Holds the resumable state of one test session: candidate identity, the current section and
 * question, time left, download progress, pause cause, upload status and assorted flags. The
 * object is handed between Android components as a Parcelable, where the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. It is persisted as JSON through
 * Gson: save stores toJson output under one preference key, and fromJson rebuilds an instance from
 * that text. Setters only change memory, some of them logging the new value through AMLog, so
 * nothing reaches storage until save is called again.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Gson reads and writes the private instance fields by reflection, so each field name is its JSON
 * key. Renaming a field makes previously saved JSON load with that field at its default value.
 */
public class TestAppStatus implements Parcelable {
    private String AmcatScoreCandidateName;
    private String AmcatScoreCandidateId;
    private String AmcatScoreCandidateEmail;

    private String previousModuleId;
    private ModuleStatus previousModuleStatus;
    private boolean isTestStarted;
    private boolean isSvarIdLogin;
    /**
     * Both counters start at 1 rather than 0, so a freshly built status, or one loaded from JSON
     * lacking these keys, points at section 1, question 1.
     */
    private int sectionNumber = 1;
    private int questionNumber = 1;
    private String resumeActivity;
    private String launcherActivity;
    private boolean isDataDownloaded;
    private String causeTestPause;
    /**
     * The -1 initial values here and on uploadStatus and mAppRating also survive a Gson load where
     * the key is absent, because Gson runs the private no-arg constructor and with it the field
     * initializers.
     */
    private int activePlayFileIndex = -1;
    private int timeLeft;
    private double totalDownloadSize;
    private double downloadedSize;
    private int downloadedPercentage;
    /**
     * Static constants are not written by writeToParcel and are skipped by Gson, so they never
     * appear in the saved state.
     */
    public static final String CALL_PAUSE = "CALL_PAUSE";
    public static final String NORMAL_PAUSE = "NORMAL_PAUSE";
    private String timeNotificationSchedule;
    private String loginDomain;
    private String sjtBaseUrl;
    private int uploadStatus = -1;
    private float mAppRating = -1;
    private boolean isNonInitialModule;
    private String authInfo;
    private String preLoadData;
    /**
     * Stores tutorial ids as decimal strings, for example id 12 as "12". Starts empty so
     * isTutorialDisplayed can call contains without a null check on a new or Gson-loaded instance.
     */
    private ArrayList<String> displayedTutorialList = new ArrayList<>();
    private String automataEditorTheme;
    private boolean isFirstStart;
    private String testEndAction;
    private int doScoringStatus;
    private boolean isNestedSvar;
    private boolean isCameraModule;
    private boolean isAudioModule;


    /**
     * Only reachable by reflection, which Gson uses in fromJson. It sets launcherActivity so JSON
     * without that key still yields PauseAndResumeActivity.
     */
    private TestAppStatus() {
        launcherActivity = PauseAndResumeActivity.class.getName();
    }

    /**
     * Must read every field in the same order and with the same type as writeToParcel; a field
     * added to one side only shifts every later read. Booleans travel as one byte where any
     * nonzero value reads as true.
     */
    protected TestAppStatus(Parcel in) {
        AmcatScoreCandidateName = in.readString();
        AmcatScoreCandidateId = in.readString();
        AmcatScoreCandidateEmail = in.readString();

        previousModuleId = in.readString();
        // Uses ModuleStatus's class loader so the class name that writeParcelable recorded can be
        // resolved; a null written on the other side comes back as null.
        previousModuleStatus = in.readParcelable(ModuleStatus.class.getClassLoader());
        isTestStarted = in.readByte() != 0;
        isSvarIdLogin = in.readByte() != 0;
        sectionNumber = in.readInt();
        questionNumber = in.readInt();
        resumeActivity = in.readString();
        launcherActivity = in.readString();
        isDataDownloaded = in.readByte() != 0;
        causeTestPause = in.readString();
        activePlayFileIndex = in.readInt();
        timeLeft = in.readInt();
        totalDownloadSize = in.readDouble();
        downloadedSize = in.readDouble();
        downloadedPercentage = in.readInt();
        timeNotificationSchedule = in.readString();
        loginDomain = in.readString();
        uploadStatus = in.readInt();
        sjtBaseUrl = in.readString();
        mAppRating = in.readFloat();
        isNonInitialModule = in.readByte() != 0;
        authInfo = in.readString();
        preLoadData = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so after
        // unparcelling this list can be null even though the field starts empty.
        displayedTutorialList = in.createStringArrayList();
        automataEditorTheme = in.readString();
        isFirstStart = in.readByte() != 0;
        testEndAction = in.readString();
        doScoringStatus = in.readInt();
        isNestedSvar = in.readByte() != 0;
        isCameraModule = in.readByte() != 0;
        isAudioModule = in.readByte() != 0;
    }

    public boolean isAudioModule() {
        return isAudioModule;
    }

    public void setAudioModule(boolean audioModule) {
        isAudioModule = audioModule;
    }

    /**
     * Public entry point for a new session. Like the private constructor it fixes launcherActivity
     * to PauseAndResumeActivity; every other field keeps its initializer value.
     */
    public TestAppStatus(boolean isSvarIdLogin, String resumeActivity) {
        launcherActivity = PauseAndResumeActivity.class.getName();
        this.isSvarIdLogin = isSvarIdLogin;
        this.resumeActivity = resumeActivity;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<TestAppStatus> CREATOR = new Creator<TestAppStatus>() {
        @Override
        public TestAppStatus createFromParcel(Parcel in) {
            return new TestAppStatus(in);
        }

        @Override
        public TestAppStatus[] newArray(int size) {
            return new TestAppStatus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AmcatScoreCandidateName);
        dest.writeString(AmcatScoreCandidateId);
        dest.writeString(AmcatScoreCandidateEmail);

        dest.writeString(previousModuleId);
        // writeParcelable records the class name before the contents and accepts null, which lets
        // the reader restore a missing status as null.
        dest.writeParcelable(previousModuleStatus, flags);
        dest.writeByte((byte) (isTestStarted ? 1 : 0));
        dest.writeByte((byte) (isSvarIdLogin ? 1 : 0));
        dest.writeInt(sectionNumber);
        dest.writeInt(questionNumber);
        dest.writeString(resumeActivity);
        dest.writeString(launcherActivity);
        dest.writeByte((byte) (isDataDownloaded ? 1 : 0));
        dest.writeString(causeTestPause);
        dest.writeInt(activePlayFileIndex);
        dest.writeInt(timeLeft);
        dest.writeDouble(totalDownloadSize);
        dest.writeDouble(downloadedSize);
        dest.writeInt(downloadedPercentage);
        dest.writeString(timeNotificationSchedule);
        dest.writeString(loginDomain);
        dest.writeInt(uploadStatus);
        dest.writeString(sjtBaseUrl);
        dest.writeFloat(mAppRating);
        dest.writeByte((byte) (isNonInitialModule ? 1 : 0));
        dest.writeString(authInfo);
        dest.writeString(preLoadData);
        dest.writeStringList(displayedTutorialList);
        dest.writeString(automataEditorTheme);
        dest.writeByte((byte) (isFirstStart ? 1 : 0));
        dest.writeString(testEndAction);
        dest.writeInt(doScoringStatus);
        dest.writeByte((byte) (isNestedSvar ? 1 : 0));
        dest.writeByte((byte) (isCameraModule ? 1 : 0));
        dest.writeByte((byte) (isAudioModule ? 1 : 0));
    }


    public boolean isNestedSvar() {
        return isNestedSvar;
    }

    public void setNestedSvar(boolean nestedSvar) {
        isNestedSvar = nestedSvar;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public String getAmcatScoreCandidateName() {
        return AmcatScoreCandidateName;
    }

    public void setAmcatScoreCandidateName(String amcatScoreCandidateName) {
        AmcatScoreCandidateName = amcatScoreCandidateName;
    }

    public String getAmcatScoreCandidateId() {
        return AmcatScoreCandidateId;
    }

    public void setAmcatScoreCandidateId(String amcatScoreCandidateId) {
        AmcatScoreCandidateId = amcatScoreCandidateId;
    }

    public String getAmcatScoreCandidateEmail() {
        return AmcatScoreCandidateEmail;
    }

    public void setAmcatScoreCandidateEmail(String amcatScoreCandidateEmail) {
        AmcatScoreCandidateEmail = amcatScoreCandidateEmail;
    }


    public boolean isCameraModule() {
        return isCameraModule;
    }

    public void setCameraModule(boolean cameraModule) {
        isCameraModule = cameraModule;
    }

    public String getTestEndAction() {
        return testEndAction;
    }

    public void setTestEndAction(String testEndAction) {
        this.testEndAction = testEndAction;
    }

    public int getDoScoringStatus() {
        return doScoringStatus;
    }

    public void setDoScoringStatus(int doScoringStatus) {
        this.doScoringStatus = doScoringStatus;
    }

    public boolean isTestStarted() {
        return isTestStarted;
    }

    public void setTestStarted(boolean testStarted) {
        isTestStarted = testStarted;
    }

    /**
     * Returns the same field as isTestStarted.
     */
    public boolean getTestStarted() {
        return isTestStarted;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException for malformed text,
     * so callers loading saved state must handle both.
     */
    public static TestAppStatus fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TestAppStatus.class);
    }

    public String getAutomataEditorTheme() {
        return automataEditorTheme;
    }

    public void setAutomataEditorTheme(String automataEditorTheme) {
        this.automataEditorTheme = automataEditorTheme;
    }

    public double getTotalDownloadSize() {
        return totalDownloadSize;
    }

    public void setTotalDownloadSize(double totalDownloadSize) {
        this.totalDownloadSize = totalDownloadSize;
    }

    public double getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(double downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getDownloadedPercentage() {
        return downloadedPercentage;
    }

    public void setDownloadedPercentage(int downloadedPercentage) {
        this.downloadedPercentage = downloadedPercentage;
    }

    public boolean isSvarIdLogin() {
        return isSvarIdLogin;
    }

    public void setIsSvarIdLogin(boolean svarIdLogin) {
        isSvarIdLogin = svarIdLogin;
    }

    public String getPreLoadData() {
        return preLoadData;
    }

    public void setPreLoadData(String preLoadData) {
        this.preLoadData = preLoadData;
    }

    public int getSectionNumber() {
        // Each read logs the value, so frequent polling of these getters fills the debug log.
        AMLog.d("fetched section number " + this.sectionNumber);
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        AMLog.d("saved section number : " + sectionNumber);
        this.sectionNumber = sectionNumber;
    }

    public int getQuestionNumber() {
        AMLog.d("fetched question number " + this.questionNumber);
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        AMLog.d("saved question Number : " + questionNumber);
        this.questionNumber = questionNumber;
    }

    public String getResumeActivity() {
        return resumeActivity;
    }

    public void setResumeActivity(String resumeActivity) {
        this.resumeActivity = resumeActivity;
        AMLog.i("resume activity : " + resumeActivity);
    }

    public boolean isDataDownloaded() {
        return isDataDownloaded;
    }

    public void setIsDataDownloaded(boolean dataDownloaded) {
        isDataDownloaded = dataDownloaded;
    }

    public int getActivePlayFileIndex() {
        AMLog.d("fetched activePlayFileIndex: " + this.activePlayFileIndex);
        return activePlayFileIndex;
    }

    public void setActivePlayFileIndex(int activePlayFileIndex) {
        AMLog.d("saved activePlayFileIndex: " + activePlayFileIndex);
        this.activePlayFileIndex = activePlayFileIndex;
    }

    public int getTimeLeft() {
        AMLog.d("fetched Time Left : " + this.timeLeft);
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        AMLog.d("saved Time Left : " + timeLeft);
        this.timeLeft = timeLeft;
    }

    /**
     * Serializes every non-static, non-transient field, including authInfo and the candidate's
     * name, id and email, into the JSON that save stores.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void save(Context context) {
        // Overwrites whatever was stored under this key with a snapshot of the current fields;
        // setter calls made afterwards are lost unless save runs again.
        PrefUtil.writeString(context, PrefUtil.PREF_KEY_TEST_APP_STATUS, this.toJson());
    }

    public String getCauseTestPause() {
        return causeTestPause;
    }

    public void setCauseTestPause(String causeTestPause) {
        AMLog.d("cause pause :" + causeTestPause);
        this.causeTestPause = causeTestPause;
    }

    public String getLauncherActivity() {
        return launcherActivity;
    }

    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    public String getTimeNotificationSchedule() {
        return timeNotificationSchedule;
    }

    public void setTimeNotificationSchedule(String timeNotificationSchedule) {
        this.timeNotificationSchedule = timeNotificationSchedule;
    }

    public String getLoginDomain() {
        return loginDomain;
    }

    public void setLoginDomain(String loginDomain) {
        this.loginDomain = loginDomain;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        AMLog.d("**** !!!! Upload Status: " + uploadStatus);
        this.uploadStatus = uploadStatus;
    }


    public float getAppRating() {
        return mAppRating;
    }

    public void setAppRating(float appRating) {
        this.mAppRating = appRating;
    }

    public String getSjtBaseUrl() {
        return sjtBaseUrl;
    }

    public void setSjtBaseUrl(String sjtBaseUrl) {
        this.sjtBaseUrl = sjtBaseUrl;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public boolean isNonInitialModule() {
        return isNonInitialModule;
    }

    public void setNonInitialModule(boolean nonInitialModule) {
        isNonInitialModule = nonInitialModule;
    }

    public boolean isTutorialDisplayed(int id) {
        // Matches on the decimal string form of id, the same form setTutorialDisplayed stores.
        return displayedTutorialList.contains(String.valueOf(id));
    }

    public void setTutorialDisplayed(int id) {
        // Appends without checking for an existing entry, so marking the same id twice leaves two
        // copies in the list, and both are parcelled and saved.
        displayedTutorialList.add(String.valueOf(id));
    }

    public String getPreviousModuleId() {
        return previousModuleId;
    }

    public ModuleStatus getPreviousModuleStatus() {
        return previousModuleStatus;
    }

    public void setPreviousModuleId(String previousModuleId) {
        this.previousModuleId = previousModuleId;
    }

    public void setPreviousModuleStatus(ModuleStatus previousModuleStatus) {
        this.previousModuleStatus = previousModuleStatus;
    }
}
