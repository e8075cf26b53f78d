/*
 * Handles JobScheduler callbacks for the video interview answer upload, branching on the job id,
 * which here is one of the fixed UploadAnswers constants and not a packed id from JobIdManger. Id
 * 401 starts the shared VIUploadThread if it is not already running and reports the job as still
 * active. Id 405 schedules a 401 job with a one-second deadline when that thread is not running.
 * Id 406 calls cancelUploading, and any other id is finished at once. Every branch that touches
 * the thread passes this service and the current job parameters to VIUploadThread.getInstance.
 */
package com.norrolio.testamcatlib.service.jobs.videoInterview;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.StringDef;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.service.jobs.manager.JobIdManger;
import com.norrolio.testamcatlib.service.jobs.videoInterview.thread.VIUploadThread;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VIUploadJobService extends JobService {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            // @StringDef lets lint restrict String parameters annotated with VIUploadKey to these
            // four values; each value equals its constant's name.
            VIUploadKey.ANSWER_KEY,
            VIUploadKey.AMCAT_ID_KEY,
            VIUploadKey.API_TOKEN_KEY,
            VIUploadKey.API_SECRET_KEY
    })
    public @interface VIUploadKey {
        String ANSWER_KEY = "ANSWER_KEY";
        String AMCAT_ID_KEY = "AMCAT_ID_KEY";
        String API_TOKEN_KEY = "API_TOKEN_KEY";
        String API_SECRET_KEY = "API_SECRET_KEY";
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface Constant {
        String NOT_AVAILABLE = "not available";
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        int jobId = params.getJobId();
        switch (jobId) {
            case JobIdManger.UploadAnswers.START_VIDEO_INTERVIEW_ANSWER_UPLOAD:
                AMLog.i("VIUploadJobService:onStartJob() called with this job id.");
                // Any exception while getting or starting the thread is logged to the log and to
                // the database instead of propagating, and the branch still returns true.
                try {
                    VIUploadThread viUploadThread = VIUploadThread.getInstance(this, params);
                    if (!viUploadThread.isRunning()) viUploadThread.start();
                } catch (Exception e) {
                    AMLog.e("onStartJob: " + e);
                    CommonUtils.saveLogIntoDB(this, "VIUploadJobService: onStartJob(): Unable to start upload thread. " + e.getMessage(),
                            "", "info","",false,Constant.NOT_AVAILABLE);
                }
                // Returning true tells the system the work continues on another thread, so the job
                // stays active until jobFinished is called with these parameters.
                return true;
            case JobIdManger.UploadAnswers.NOTIFY_VIDEO_INTERVIEW_ANSWER_UPLOAD:
                AMLog.i("VIUploadJobService:onStartJob() called to add answer in queue. ");
                isUploadRunnableLive(params);
                // The job is finished here without a reschedule; the real work is handed to the
                // 401 job that isUploadRunnableLive may have scheduled.
                jobFinished(params, false);
                return false;
            case JobIdManger.UploadAnswers.CANCEL_VIDEO_INTERVIEW_ANSWER_UPLOAD:
                AMLog.i("VIUploadJobService:onStartJob() called to cancel upload answer in queue. ");
                VIUploadThread viUploadThread = VIUploadThread.getInstance(this, params);
                if (!viUploadThread.isRunning()) viUploadThread.cancelUploading();
                jobFinished(params, false);
                return false;
            default:
                jobFinished(params, false);
                return false;
        }
    }

    /**
     * Schedules job 401 for this service only when the shared upload thread reports it is not
     * running; scheduling again with the same id replaces any pending 401 job instead of adding a
     * second one.
     */
    private void isUploadRunnableLive(JobParameters jobParameters) {
        VIUploadThread viUploadThread = VIUploadThread.getInstance(this, jobParameters);
        if (!viUploadThread.isRunning()) {
            ComponentName component = new ComponentName(this, VIUploadJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(401, component);
            // The job must run within 1000 ms, and no other constraints are set on it.
            builder.setOverrideDeadline(1000);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // getSystemService may return null, in which case nothing is scheduled.
            if (jobScheduler != null) {
                jobScheduler.schedule(builder.build());
            }
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        // For the upload job, returning true asks the system to reschedule it after it has been
        // stopped early.
        if (jobId == JobIdManger.UploadAnswers.START_VIDEO_INTERVIEW_ANSWER_UPLOAD) {
            return true;
        }
        // Any other job is finished and not rescheduled.
        jobFinished(jobParameters, false);
        return false;
    }
}
