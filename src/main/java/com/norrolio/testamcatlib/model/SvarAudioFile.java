package com.norrolio.testamcatlib.model;

/**
 * One row of the audioFiles table: an audio URL to download, its file name, how many times it is
 * used (count) and its download status.
 */
public class SvarAudioFile {

    private String url;
    private String fileName;
    private int count;
    private int status;

    public SvarAudioFile() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
