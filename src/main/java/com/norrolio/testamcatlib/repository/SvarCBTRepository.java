/*
 * Downloads the assets of one question on an AsyncTask. By default it records the outcome through
 * SvarCBTHelper.insertDownloadStatus: status 2 for the question returned on success, status 4 for
 * the original question on error. The three-argument constructor replaces this recording with the
 * caller's ApiCallBacks. startDownload runs the task on AsyncTask's default executor, and
 * startDownloadParal runs it on the thread pool so several downloads can proceed at once.
 */
package com.norrolio.testamcatlib.repository;

import android.content.Context;
import android.os.AsyncTask;

import com.norrolio.testamcatlib.database.SvarCBTHelper;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.SvarCBTAssetDownloadAsyntask;

public class SvarCBTRepository {
    private Context mContext;
    private Question mQuestion;
    private SvarCBTAssetDownloadAsyntask mAsyntask;
    private ApiCallBacks mApiCallBacks = new ApiCallBacks() {
        @Override
        public void onApiSuccess(ApiResponse apiResponse) {
            SvarCBTHelper.insertDownloadStatus(mContext, (Question) apiResponse.getData(), 2);
        }

        @Override
        public void onApiError(Exception e) {
            SvarCBTHelper.insertDownloadStatus(mContext, mQuestion, 4);
        }
    };

    public SvarCBTRepository(Context context, Question mQuestion) {
        this.mContext = context;
        this.mQuestion = mQuestion;
        mAsyntask = new SvarCBTAssetDownloadAsyntask(mContext, mApiCallBacks, this.mQuestion);
    }

    public SvarCBTRepository(Context context, Question question, ApiCallBacks apiCallBacks) {
        this.mQuestion = question;
        this.mApiCallBacks = apiCallBacks;
        this.mContext = context;
        mAsyntask = new SvarCBTAssetDownloadAsyntask(mContext, mApiCallBacks, this.mQuestion);
    }

    public void startDownload() {
        if (mAsyntask != null) {
            // An AsyncTask can be executed only once, so a second start call on the same
            // repository, through either method, throws IllegalStateException; create a new
            // repository for each download.
            mAsyntask.execute();
        }
    }

    public void startDownloadParal() {
        if (mAsyntask != null) {
            mAsyntask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
