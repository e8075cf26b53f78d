/*
 * Gathers what an upload run needs when the object is constructed: user and auth details read
 * through UserDatabaseHelper, and the test app status parsed from a stored preference string. The
 * answer and the continue flag start unset and are filled in later through setters. The lookups
 * may give null and this class does not check for it; VIAnswerUploadCallable checks the user and
 * auth details before using them.
 */
package com.norrolio.testamcatlib.service.jobs.videoInterview.model;

import android.content.Context;

import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;

public class UploadThreadData {
    /**
     * Stays false until setContinueThread is called.
     */
    private boolean isContinueThread = false;
    private UserDetails userDetail;
    private AuthDetails authDetail;
    private Answer answer;
    private TestAppStatus testAppStatus;

    public UploadThreadData(Context context) {
        initUserDetail(context);
        initAuthDetail(context);
        setTestAppStatus(context);
    }

    private void initAuthDetail(Context context) {
        setAuthDetail(UserDatabaseHelper.fetchAuthDetailDB(context));
    }

    private void initUserDetail(Context context) {
        // Writes a log entry just before the user detail lookup; getEnclosingMethod is null for a
        // top-level class, so the class name is logged in place of a method name.
        CommonUtils.saveLogBeforeFetchingUserDetails(context, "Class: " + this.getClass().getSimpleName(),
                " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", false, "");
        setUserDetail(UserDatabaseHelper.fetchUserDetailDB(context));
    }

    public boolean isContinueThread() {
        return isContinueThread;
    }

    public void setContinueThread(boolean continueThread) {
        isContinueThread = continueThread;
    }

    public UserDetails getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetails userDetail) {
        this.userDetail = userDetail;
    }

    public AuthDetails getAuthDetail() {
        return authDetail;
    }

    public void setAuthDetail(AuthDetails authDetail) {
        this.authDetail = authDetail;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public TestAppStatus getTestAppStatus() {
        return testAppStatus;
    }

    private void setTestAppStatus(Context context) {
        // Read and parsed once per instance; there is no public setter, so the status stays fixed
        // for the life of the object.
        testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, PrefUtil.PREF_KEY_TEST_APP_STATUS));
    }
}
