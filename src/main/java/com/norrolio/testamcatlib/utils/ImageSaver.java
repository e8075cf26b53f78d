/*
 * Runnable that writes the remaining bytes of a ByteBuffer to a file, so a captured image can be
 * saved away from the thread that received it. The constructor stores the buffer and file, and run
 * copies the buffer from its position to its limit, logging any IOException.
 */
package com.norrolio.testamcatlib.utils;

import android.util.Log;

import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageSaver implements Runnable {

    /**
     * The image bytes.
     */
    private final ByteBuffer mImageBuffer;
    /**
     * The file we save the image into.
     */
    private final File mFile;

    public ImageSaver(ByteBuffer buffer, File file) {
        this.mImageBuffer = buffer;
        this.mFile = file;
    }

    @Override
    public void run() {

        // remaining() is limit minus position, e.g. position 0 and limit 5000 copy 5000 bytes; get
        // then moves the position to the limit, so a second run would write an empty file.
        byte[] bytes = new byte[mImageBuffer.remaining()];
        mImageBuffer.get(bytes);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(mFile);
            output.write(bytes);
            Log.d("testamcatapp","image has been saved to file : "+mFile.getAbsolutePath());
        } catch (IOException e) {
            AMLog.e(e);
        } finally {
            // Closes the stream even when the write failed; a failing close is only printed.
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
