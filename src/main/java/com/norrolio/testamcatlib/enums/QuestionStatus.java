package com.norrolio.testamcatlib.enums;

/*
* This class will indicate the stages of the question.
* */
public final class QuestionStatus {
    /**
     * Values 0 to 7 with no gaps; DELIVERED is 7, numbered after FOLDER_CREATION_FAILURE.
     */
    public static final int START = 0; //Question has not yet been delivered
    public static final int PENDING = 1; //Question is deliverable
    public static final int ATTEMPTED = 2; //Question has been attempted
    public static final int RUNNING = 3; //Question was delivered but is yet to be attempted
    public static final int FAILED = 4; //Question failed attempt
    public static final int DELETED = 5; //Question was deleted
    public static final int FOLDER_CREATION_FAILURE = 6; //Question folder was not created
    public static final int DELIVERED = 7; //Change in priority

    private int status;

    /**
     * Unchecked int, so any value outside 0 to 7 is stored as is.
     */
    public QuestionStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
