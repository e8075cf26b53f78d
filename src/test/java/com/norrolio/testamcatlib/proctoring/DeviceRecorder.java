/*
 * Lets MediaRecorder.start do the shadow's usual start, then write a real recording to the output
 * path through Device.record.
 */
package com.norrolio.testamcatlib.proctoring;

import android.media.MediaRecorder;

import com.norrolio.testamcatlib.videointerview.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The recorder writes a real one-second recording to its output file when it starts (Robolectric's writes none). */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            Device.record(getOutputPath(), 1, true);
        } catch (Exception e) {
            // start() declares no checked exceptions, so a failed write is rethrown unchecked and
            // fails the test.
            throw new IllegalStateException(e);
        }
    }
}
