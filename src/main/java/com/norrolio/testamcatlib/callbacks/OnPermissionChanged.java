/*
 * One boolean covers both outcomes: true when granted, false when refused.
 */
package com.norrolio.testamcatlib.callbacks;

/**
 * Told whether a requested permission was granted.
 */
public interface OnPermissionChanged {
    void onPermissionGranted(boolean granted);
}
