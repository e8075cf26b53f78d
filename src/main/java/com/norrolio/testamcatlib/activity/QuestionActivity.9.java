package com.norrolio.testamcatlib.activity;

import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.questiontype.TypingFragment;
import com.norrolio.testamcatlib.service.UploadAnswersService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;
import com.norrolio.testamcatlib.service.jobs.UploadAnswersJobService;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.KeyboardUtils;
import com.norrolio.testamcatlib.utils.PermissionUtil;

public class QuestionActivity extends QuestionFlowActivity implements FragmentSingleButtonInteractionCallback {

    private Fragment currentFragment;
   
    private boolean isUploadServiceBound;
    private boolean isPreloadServiceBound;
   
    /**
     * Keyboard show and hide events reach only a TypingFragment; any other current fragment, or
     * null, is ignored.
     */
    private void manageKeyboardCursor() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if(isVisible) {
                    if(currentFragment instanceof TypingFragment)
                        ((TypingFragment)currentFragment).onShowKeyboard();
                } else {
                    if(currentFragment instanceof TypingFragment)
                        ((TypingFragment)currentFragment).onHideKeyboard();
                }
            }
        });
    }
   

    private void startUploadService() {

        if (isVideoModule()) {
            // When the video service is already running it is only bound again, so startUploading
            // is not called a second time.
            if (CommonUtils.isMyServiceRunning(this, UploadAnswersServiceVideo.class)) {

                logToServer("Video upload service is already running  binding it again ", "QuestionActivity video module");
                Intent intent = new Intent(this, UploadAnswersServiceVideo.class);
                // BIND_AUTO_CREATE creates the service if it is not running when the bind takes
                // effect.
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);

            } else {

                logToServer("starting video upload service with total number of question " + totalQuestionsCount, "QuestionActivity video module");
                UploadAnswersServiceVideo.startUploading(this, userDetails, authDetail, totalQuestionsCount);
                Intent intent = new Intent(this, UploadAnswersServiceVideo.class);
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);

            }

        } else {

            // On N and above the upload runs as a scheduled job that gets the credentials through
            // its extras; this path makes no bindService call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PersistableBundle params = new PersistableBundle();
                params.putString("API_TOKEN_KEY", authDetail.getApiToken());
                params.putString("API_SECRET_KEY", authDetail.getApiSecretKey());
                params.putString("AMCAT_ID_KEY", userDetails.getAmcatId());

                ComponentName serviceComponent = new ComponentName(this, UploadAnswersJobService.class);
                // The job id 403 is fixed, so scheduling again replaces any pending upload job
                // with the same id instead of queueing a second one.
                JobInfo.Builder builder = new JobInfo.Builder(403, serviceComponent);
                builder.setExtras(params);
                // An override deadline of 1000 ms makes the job run within about a second,
                // whatever other conditions apply.
                builder.setOverrideDeadline(1000);

                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null)
                    jobScheduler.schedule(builder.build());

            } else {
                // Uploading starts when answers are not yet fully uploaded, and always for a
                // module that is not preloadable; the service is bound in either case.
                if (!UploadAnswersService.isAnswerUploadComplete(this)
                        || !moduleInfo.isModulePreloadable()) {
                    UploadAnswersService.startUploading(this, userDetails, authDetail);
                }

                Intent intent = new Intent(this, UploadAnswersService.class);
                bindService(intent, uploadServiceConnection, BIND_AUTO_CREATE);
            }

        }


    }

    private void logToServer(String message, String sourceTag) {
        // When userDetails is null the log entry is saved with an empty id.
        CommonUtils.saveLogIntoDB(this, sourceTag, message, "info", "",
                false, userDetails != null ? userDetails.getAmcatId() : "");

    }

 
    
    
    @Override
    public void onPageScrollStateChanged(int arg0) { /*Method not used*/ }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { /*Method not used*/ }

  

  
  

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding a connection that is not bound throws IllegalArgumentException, so each unbind
        // is guarded by its flag, and the flag is cleared so a later onStop does not unbind twice.
        if(isPreloadServiceBound){
            unbindService(preloadServiceConnection);
            isPreloadServiceBound = false;
        }

        if(isUploadServiceBound){
            unbindService(uploadServiceConnection);
            isUploadServiceBound = false;
        }

        
        Context applicationContext = getApplicationContext();
        String eventDescription = "QuestionActivity: onStop(): LEAVE  ";
        String eventSource = "";
        String eventCategory = "info";
        String exception = "";
        boolean isSvarIdLogin = isSvarIdLogin();
        String logFor = "";
        // Svar logins log under the svarDetail id, other logins under the userDetails id; the id
        // stays empty when the matching object is null.
        if(isSvarIdLogin()){
            if(svarDetail!=null){
                logFor = svarDetail.getAmcatId();
            }

        }else if(userDetails!=null){
            logFor = userDetails.getAmcatId();
        }
        CommonUtils.saveLogIntoDB(applicationContext, eventDescription, eventSource, eventCategory, exception, isSvarIdLogin, logFor);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        // The dialog is held in a static field that outlives this activity, so it is dismissed and
        // cleared here rather than left pointing at a destroyed window.
        if (PermissionUtil.alertDialog != null && PermissionUtil.alertDialog.isShowing()) {
            PermissionUtil.alertDialog.dismiss();
            PermissionUtil.alertDialog = null;
        }

        AMLog.d("Destroy: QuestionActivity");
    }

    
}
