/*
 * Sends the user back to the login screen at the end of a session. startLoginScreen builds an
 * intent for LoginActivity that carries the caller's extras and is marked as not a fresh start,
 * then launches it in a new, cleared task.
 */
package com.norrolio.testamcatlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.utils.AMLog;

/**
 * End of a session: the task holding the test screens is cleared and the login screen opens.
 */
public class ThankYouScreen extends AppCompatActivity {

    /**
     * Clears the task and opens LoginActivity. The bundle extras (for example
     * EXTRA_IS_AUTO_PROC_LOGOUT and EXTRA_REDIRECTION_MESSAGE) are passed on; it may be null.
     * The login screen is not a fresh app start, so the chosen interface language is kept.
     */
    public static void startLoginScreen(Context context, Bundle bundle) {
        AMLog.d("Opening login screen from " + context.getClass().getSimpleName());
        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // This flag is put after putExtras, so a bundle that carries IS_APP_FRESH_START cannot
        // override it.
        intent.putExtra("IS_APP_FRESH_START", false);
        // CLEAR_TASK removes every test screen left in the task, so back cannot return into the
        // test.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
