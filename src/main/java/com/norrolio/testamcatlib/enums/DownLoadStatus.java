package com.norrolio.testamcatlib.enums;

/*
* This class will indicate the stages in downloading the question media.
* */
public final class DownLoadStatus {

    /**
     * Plain int codes rather than an enum, so any int can be stored; the constructor and setStatus
     * never check the range 0 to 7.
     */
    public static final int START = 0; //download not started
    public static final int PENDING = 1; //pending for download
    public static final int DOWNLOADED = 2; //it has been downloaded
    public static final int DOWNLOADING = 3; //it is been downloading
    public static final int FAILED = 4; //failed to download
    public static final int DELETED = 5; //deleted from folder
    public static final int FOLDER_CREATION_FAILURE = 6; //folder creation failure
    public static final int INVALID = 7; // invalid status

    private int status;

    /**
     * Mutable holder with no validation, so an instance can carry a value outside the listed
     * constants.
     */
    public DownLoadStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
