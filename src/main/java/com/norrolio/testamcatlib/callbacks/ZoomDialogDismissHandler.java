/*
 * Carries no data; the call itself is the whole message.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told when the image zoom dialog is dismissed.
 */
public interface ZoomDialogDismissHandler {
    void onZoomViewDismiss();
}
