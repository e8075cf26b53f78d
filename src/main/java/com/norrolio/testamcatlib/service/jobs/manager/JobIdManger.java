/*
 * Builds integer job ids by putting a job-type code in the bits above the low 15 and a random
 * per-type object id in those 15 bits. A singleton created on first use owns the shared Random.
 * getRandomJobId asks getObjectId for a number from the block reserved for the type, rejects
 * anything outside 1..32767, then shifts and adds. The nested annotation interfaces hold fixed int
 * constants grouped by hundreds, and VIUploadJobService switches on the UploadAnswers ones as job
 * ids.
 */
package com.norrolio.testamcatlib.service.jobs.manager;

import com.norrolio.commonslib.utils.AMLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

public class JobIdManger {

    /**
     * SOURCE retention means the annotation is dropped by the compiler; the constants inside are
     * plain compile-time ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JobType {
        int JOB_TYPE_AUTO_PROC_UPLOAD = 1;
        int JOB_TYPE_LOG_EVENT = 2;
        int JOB_TYPE_SJT_DOWNLOAD = 3;
        int JOB_TYPE_UPLOAD_ANSWER = 4;
        int JOB_TYPE_ADD_ANSWER_INTO_QUEUE = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogService {
        int START_SERVICE = 100;
        int STOP_SERVICE = 101;
        //use this action to export the logs
        int ACTION_EXPORT = 102;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NewUploadJobService {
        int START_SERVICE = 200;
        int STOP_SERVICE = 201;
        int ACTION_EXPORT = 202;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SjtDownloadService {
        int ACTION_MULTI = 300;
        int ACTION_PRELOAD_API = 301;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadAnswers {
        int START_ANSWER_UPLOAD = 400;
        int START_VIDEO_INTERVIEW_ANSWER_UPLOAD = 401;
        int UPLOAD_CURRENT_ANSWER = 402;
        int ACTION_START_ANSWERS_UPLOAD = 403;
        int ADD_NEW_ANSWER_TO_QUEUE = 404;
        int NOTIFY_VIDEO_INTERVIEW_ANSWER_UPLOAD = 405;
        int CANCEL_VIDEO_INTERVIEW_ANSWER_UPLOAD = 406;
    }

    /**
     * Fifteen bits allow object ids up to 32767, since 1 << 15 is 32768, and leave the higher bits
     * for the job type.
     */
    private static final int JOB_TYPE_SHIFTS = 15;
    private static JobIdManger manger;
    /**
     * Static, but assigned only in the private constructor, so it stays null until getInstance has
     * run once.
     */
    private static Random random;

    private JobIdManger() {
        random = new Random();
    }

    public static JobIdManger getInstance() {
        // Locking on the class object makes the null check and the creation one step, so
        // concurrent first calls get the same instance and the same Random.
        synchronized (JobIdManger.class) {
            if (manger == null) {
                manger = new JobIdManger();
            }
        }
        return manger;
    }

    // job type in the high bits, a random object id (1 - 32767) in the low 15 bits
    public int getRandomJobId(@JobType int pJobType) {
        int objectId = getObjectId(pJobType);

        // getObjectId gives -1 for an unknown type, and this check turns that into
        // IllegalArgumentException; the known types give values from 1 to 4999, well inside the
        // limit.
        if (objectId <= 0 || objectId >= (1 << JOB_TYPE_SHIFTS)) {
            AMLog.e("ERROR: " + objectId + " : ");

            String message = String.format(
                    "objectId %s must be between %s and %s",
                    objectId,
                    0,
                    1 << JOB_TYPE_SHIFTS);
            throw new IllegalArgumentException(message);
        }

        // Example: type 4 with object id 3500 gives 4 << 15 = 131072, plus 3500, which is 134572.
        return (pJobType << JOB_TYPE_SHIFTS) + objectId;
    }

    /**
     * nextInt(999) returns 0..998, so each type gets its own block: type 2 gets 1..999, type 1
     * gets 1001..1999, type 3 gets 2001..2999, type 4 gets 3001..3999 and type 5 gets 4001..4999.
     */
    private int getObjectId(int pJobType) {
        int objectId;
        switch (pJobType) {
            case JobType.JOB_TYPE_AUTO_PROC_UPLOAD:
                objectId = random.nextInt(999) + 1001;
                break;
            case JobType.JOB_TYPE_LOG_EVENT:
                objectId = random.nextInt(999) + 1;
                break;
            case JobType.JOB_TYPE_SJT_DOWNLOAD:
                objectId = random.nextInt(999) + 2001;
                break;
            case JobType.JOB_TYPE_UPLOAD_ANSWER:
                objectId = random.nextInt(999) + 3001;
                break;
            case JobType.JOB_TYPE_ADD_ANSWER_INTO_QUEUE:
                objectId = random.nextInt(999) + 4001;
                break;
            default:
                objectId = -1;
                break;
        }
        return objectId;
    }
}
