/*
 * Handles a broadcast that carries a referrer extra. It posts the referrer to a logging endpoint,
 * opens the splash activity with the same referrer, and then hands the intent to the analytics
 * campaign receiver. The intent must carry extras, because getExtras is dereferenced on each read.
 */
package com.norrolio.testamcatlib.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class AutoLoginFromPlayStore extends BroadcastReceiver {
    /**
     * Key of the extra read from the incoming intent, reused as the key on the splash intent.
     */
    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        AMLog.d("AutoLoginFromPlayStore is called with data: " + intent.getExtras().get(REFERRER));

        hitAutoLoginApiFromPlayStore(intent.getExtras().getString(REFERRER), context);

        Intent intentSplash = new Intent(context, SvarSplashActivity.class);
        intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //must for flow from broadcast receiver
        // Forwards the referrer so the splash activity can read it under the same key.
        intentSplash.putExtra(REFERRER, intent.getExtras().getString(REFERRER));
        context.startActivity(intentSplash);

        // Passes the same broadcast on to the analytics library's campaign receiver so it also
        // processes the referrer.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }

    /**
     * Sends the referrer together with isSuccess "0" and a fixed reason string as parameters of a
     * POST request tagged RUN_LOGIN_TAG.
     */
    private void hitAutoLoginApiFromPlayStore(final String autoLoginInfo, final Context context) {
        String isSuccess = "null";
        String failedReason = "null";

        try{
            isSuccess = "0";
            failedReason = "AutoLoginFromPlayStore: Data comes from playstore";
        }catch (Exception e){
            isSuccess = "null";
            e.printStackTrace();
        }

        ApiParams params = new ApiParams(1,"https://api.example/api/v1/debugging/temporaryAutologinLog");
        params.addParamPair("autologinInfo", autoLoginInfo);
        params.addParamPair("isSuccess", isSuccess);
        params.addParamPair("failedReason", failedReason);
        // Both outcomes are only logged and shown as a debug toast; nothing else in this receiver
        // depends on the response.
        ApiUtil.executePostRequest(context, params.createRequestParams("RUN_LOGIN_TAG"), new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Login success" + response.getMessage());
                DebugToast.show(context, response.getData().toString());
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("Login fail" + e.getMessage());
                DebugToast.show(context, e.getMessage());
            }
        });
    }
}
