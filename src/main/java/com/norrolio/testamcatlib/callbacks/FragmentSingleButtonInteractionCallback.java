/*
 * The host reads the action and any data from the Intent it receives.
 */
package com.norrolio.testamcatlib.callbacks;

import android.content.Intent;

/**
 * Lets a fragment hand a user action, described by an Intent, to its host activity.
 */
public interface FragmentSingleButtonInteractionCallback {
    void onActionPerformed(Intent intent);
}
