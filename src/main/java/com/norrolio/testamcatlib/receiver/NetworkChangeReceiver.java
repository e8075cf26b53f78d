/*
 * Restarts the upload of stored proctoring data when a connectivity broadcast reports the device
 * online again. onReceive first reads the saved test app status from preferences. It continues
 * only when that status exists, the login is not a Svar ID login, the broadcast is a connectivity
 * change, the device is connected, and the stored proctoring detail is marked off focus. On
 * Android N and later it then schedules AutoProcUploadJobService through JobScheduler; on older
 * versions it starts AutoProcUploadService directly.
 */
package com.norrolio.testamcatlib.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.service.AutoProcUploadService;
import com.norrolio.testamcatlib.service.jobs.AutoProcUploadJobService;
import com.norrolio.testamcatlib.service.jobs.manager.JobIdManger;
import com.norrolio.testamcatlib.utils.PrefUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
        AMLog.d("NetworkChangeReceiver constructor");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String prefString = PrefUtil.readString(context, PrefUtil.PREF_KEY_TEST_APP_STATUS);
        TestAppStatus appStatus = TestAppStatus.fromJson(prefString);
        // Without a stored status there is no test session to resume, so the broadcast is ignored.
        if(appStatus != null){
            AMLog.d("NetworkChangeReceiver onReceive");
            AMLog.d("is net connected " + Utility.isConnectingToInternet(context));
            if (!appStatus.isSvarIdLogin() && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && Utility.isConnectingToInternet(context)) {
                try {
                    ProctoringDetail proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(context);
                    if (proctoringDetail != null && proctoringDetail.isOffFocus()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            scheduleJob(context);
                        } else {
                            runAutoProcApi(context);
                        }
                    }
                } catch (Exception e) {
                    // Database or scheduling failures are logged and swallowed, so a bad record
                    // never crashes the broadcast.
                    AMLog.e(e);
                    e.printStackTrace();
                }
            }
        }
    }

    public void scheduleJob(Context context) {
        int jobId = JobIdManger.getInstance().getRandomJobId(1);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, AutoProcUploadJobService.class));
        // No other constraints are set, so this deadline is what lets build() accept the job; it
        // also makes the job run within 5000 ms at most.
        builder.setOverrideDeadline(5000);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    private void runAutoProcApi(Context context) {
        // Used only below Android N, where the service is started immediately instead of being
        // scheduled.
        Intent serviceIntent = new Intent(context, AutoProcUploadService.class);
        context.startService(serviceIntent);
    }
}
