/*
 * The Intent carries whatever the toolbar passes along with the back press.
 */
package com.norrolio.testamcatlib.callbacks;

import android.content.Intent;

/**
 * Told when the back button of a toolbar is pressed.
 */
public interface BackPressCallback {
    void onBackClick(Intent intent);
}
