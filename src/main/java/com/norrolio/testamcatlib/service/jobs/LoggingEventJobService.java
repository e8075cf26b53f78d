/*
 * Routes logging jobs by job id to LoggingService and ends them when that service calls back. Id
 * 100 starts a logging thread whose Handler comes back through threadStart, id 101 sends that
 * handler a stop message, id 102 sends one log event, and any other id saves one event when its
 * extras ask for it. All event data travels in the job's PersistableBundle extras under the key
 * constants. LoggingService ends a job through finishLoggingJob.
 */
package com.norrolio.testamcatlib.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;

import com.norrolio.testamcatlib.model.Logging;
import com.norrolio.testamcatlib.model.LoggingEvents;
import com.norrolio.testamcatlib.service.LoggingService;

public class LoggingEventJobService extends JobService implements LoggingService.LoggingEventComplete{
    /**
     * Extras keys read by the methods below; the code that schedules these jobs must put its
     * values under the same keys.
     */
    public static final String IS_SVAR_LOGIN_KEY="IS_SVAR_LOGIN_KEY";
    public static final String API_TOKEN_KEY="API_TOKEN_KEY";
    public static final String API_SECRET_KEY ="API_SECRET_KEY";
    public static final String AMCAT_ID_KEY ="AMCAT_ID_KEY";
    public static final String LOG_EVENT_KEY ="LOG_EVENT_KEY";
    public static final String LOG_MESSAGE_KEY ="LOG_MESSAGE_KEY";
    public static final String LOG_PRIORITY_KEY ="LOG_PRIORITY_KEY";
    public static final String LOG_DESCRIPTION_KEY ="LOG_DESCRIPTION_KEY";
    public static final String LOG_IS_SAVE ="SAVE_LOG";

    private Handler logRunnableHandler;
    @Override
    public boolean onStartJob(JobParameters params) {
        // A true return keeps the job open until jobFinished is called. For ids 102 and 100 that
        // is only on API N and above, because below N nothing is started.
        switch (params.getJobId()){
            case 102:
                sendAllLog(params);
                return Build.VERSION.SDK_INT>=Build.VERSION_CODES.N;
            case 101:
                // stopLoggingThread returns true when it has already finished the job itself, so
                // onStartJob then reports no work in progress.
                return !stopLoggingThread(params);
            case 100:
                startLoggingThread(params);
                return Build.VERSION.SDK_INT>=Build.VERSION_CODES.N;
            default:
                saveLogDB(params);
                return false;
        }
    }

    private void saveLogDB(JobParameters jobParameters) {
        // Without the save flag in the extras, nothing is stored and the job ends at once.
        if(!jobParameters.getExtras().getBoolean(LOG_IS_SAVE,false)){
            jobFinished(jobParameters,false);
            return;
        }

        PersistableBundle serviceExtra=jobParameters.getExtras();
        boolean is_svar_login= serviceExtra.getBoolean(IS_SVAR_LOGIN_KEY,false);
        String amcatId= serviceExtra.getString(AMCAT_ID_KEY);
        String event= serviceExtra.getString(LOG_EVENT_KEY);
        String message= serviceExtra.getString(LOG_MESSAGE_KEY);
        String level= serviceExtra.getString(LOG_PRIORITY_KEY);
        String description= serviceExtra.getString(LOG_DESCRIPTION_KEY);
        Logging logging = new Logging(event, message, level, description, is_svar_login);
        LoggingEvents loggingEvents = new LoggingEvents(this, amcatId, logging);

        LoggingService logService = new LoggingService();
        // Passing this as the listener together with jobParameters lets LoggingService end the job
        // through finishLoggingJob.
        logService.saveService(this, loggingEvents, this, jobParameters);

    }

    private void sendAllLog(JobParameters jobParameters) {
        // Below API N nothing is started and onStartJob ends this job at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            PersistableBundle serviceExtra=jobParameters.getExtras();
            boolean is_svar_login= serviceExtra.getBoolean(IS_SVAR_LOGIN_KEY,false);
            String apiToken= serviceExtra.getString(API_TOKEN_KEY);
            String apiSecret= serviceExtra.getString(API_SECRET_KEY);
            String amcatId= serviceExtra.getString(AMCAT_ID_KEY);
            String event= serviceExtra.getString(LOG_EVENT_KEY);
            String message= serviceExtra.getString(LOG_MESSAGE_KEY);
            String level= serviceExtra.getString(LOG_PRIORITY_KEY);
            String description= serviceExtra.getString(LOG_DESCRIPTION_KEY);
            Logging logging = new Logging(event, message, level, description, is_svar_login);
            LoggingEvents loggingEvents = new LoggingEvents(this, amcatId, logging);

            // Gets the same token, secret and amcatId as the thread start, plus this service and
            // the job parameters, so the send can report completion back through finishLoggingJob.
            LoggingService logService = new LoggingService(is_svar_login,apiToken,apiSecret,amcatId,this,jobParameters,true);
            logService.startService(loggingEvents);

        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
    @Override
    public void finishLoggingJob(JobParameters parameters, boolean isRetry){
        // Called by LoggingService; isRetry decides whether the system reschedules the job.
        jobFinished(parameters,isRetry);
    }

    @Override
    public void threadStart(Handler handler){
        // Kept so that stopLoggingThread can reach the logging thread; a stop job that runs before
        // this is set finds null and ends at once.
        this.logRunnableHandler=handler;
    }
    /**
     * Returns true when it ended the job itself and false when it handed the stop request to the
     * thread.
     */
    public boolean stopLoggingThread(JobParameters jobParameters){
        if(logRunnableHandler==null){
            jobFinished(jobParameters,false);
            return true;
        }
        // asks the logging thread to stop
        Message msg0 = logRunnableHandler.obtainMessage();
        // The message code 101 matches the stop job's id.
        msg0.what = 101;
        logRunnableHandler.sendMessage(msg0);
        return false;
    }
    public void startLoggingThread(JobParameters jobParameters){
        // On older APIs the thread is not started and onStartJob ends the job started with id 100
        // at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            PersistableBundle serviceExtra=jobParameters.getExtras();
            boolean is_svar_login= serviceExtra.getBoolean(IS_SVAR_LOGIN_KEY,false);
            String apiToken= serviceExtra.getString(API_TOKEN_KEY);
            String apiSecret= serviceExtra.getString(API_SECRET_KEY);
            String amcatId= serviceExtra.getString(AMCAT_ID_KEY);

            LoggingService loggingService = new LoggingService(
                    is_svar_login,apiToken,apiSecret,amcatId,
                    LoggingEventJobService.this,jobParameters
            );
            loggingService.startService();

        }
    }

}
