package com.norrolio.testamcatlib.service.jobs.videoInterview.model;

import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.network.ApiResponse;

/**
 * Outcome of uploading one video interview answer: the answer, the upload status ("SUCCESS" or
 * "FAILED"), what the upload thread should do next (actionType, e.g. "STOP_UPLOAD") and the API
 * response or local error that decided it.
 */
public class UploadResponse {

    private Answer answer;
    private String uploadStatus;
    private String actionType;
    private ApiResponse data;

    public UploadResponse() {
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public ApiResponse getData() {
        return data;
    }

    public void setData(ApiResponse data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadResponse uploadStatus: " + uploadStatus +
                " actionType: " + actionType +
                " answer: " + answer +
                " data: " + data;
    }
}
