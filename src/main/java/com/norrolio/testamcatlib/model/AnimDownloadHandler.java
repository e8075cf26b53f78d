/*
 * Plain mutable record carried through one animation file download: the caller fills the request
 * fields (url, paths, type, name, extension, question id) and later the result fields (code,
 * message, status, success, failure count). Nothing is validated or defaulted beyond Java's own
 * zero, false and null, so readers must treat unset fields that way. toString joins every field
 * into one line for logging.
 */
package com.norrolio.testamcatlib.model;

/**
 * One SJT animation file to download (background image, sound zip or character zip) and, after
 * the download, its outcome: HTTP code, message, status, success flag and how often it failed.
 * savedPath is where the file was written; fileDownloadPath is its path relative to the
 * animation folder; basePathUrl is the folder a zip is unpacked into.
 */
public class AnimDownloadHandler {

    private String url;
    private String savedPath;
    private String fileDownloadPath;
    private String basePathUrl;
    private String fileType;
    private String fileName;
    private String fileExtention;
    /**
     * Question the file belongs to; 0 until set.
     */
    private int questionId;
    /**
     * 0 until a response code is recorded.
     */
    private int code;
    private String message;
    private String status;
    /**
     * false until set, so a handler that was never run reads as unsuccessful.
     */
    private boolean success;
    /**
     * Never incremented here; callers read and set it, so any retry limit has to do its own
     * counting.
     */
    private int failureCount;

    public AnimDownloadHandler() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    public String getFileDownloadPath() {
        return fileDownloadPath;
    }

    public void setFileDownloadPath(String fileDownloadPath) {
        this.fileDownloadPath = fileDownloadPath;
    }

    public String getBasePathUrl() {
        return basePathUrl;
    }

    public void setBasePathUrl(String basePathUrl) {
        this.basePathUrl = basePathUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtention() {
        return fileExtention;
    }

    public void setFileExtention(String fileExtention) {
        this.fileExtention = fileExtention;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, since string concatenation converts them instead of
        // throwing.
        return "AnimDownloadHandler url: " + url +
                " savedPath: " + savedPath +
                " fileDownloadPath: " + fileDownloadPath +
                " basePathUrl: " + basePathUrl +
                " fileType: " + fileType +
                " fileName: " + fileName +
                " fileExtention: " + fileExtention +
                " questionId: " + questionId +
                " code: " + code +
                " message: " + message +
                " status: " + status +
                " success: " + success +
                " failureCount: " + failureCount;
    }
}
