package com.norrolio.testamcatlib.enums;

/*
* This enum will indicate AutoProc Upload status.
* */
public enum AutoProcUploadStatus {
    /**
     * Order follows the constant declarations, so ordinal() and compareTo depend on it; inserting
     * a constant mid-list shifts every later ordinal.
     */
    START,
    PENDING,
    UPLOADING,
    UPLOADED,
    FAILED,
    DELETED
}
