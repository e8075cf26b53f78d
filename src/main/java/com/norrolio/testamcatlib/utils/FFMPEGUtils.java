/*
 * Compresses a recorded answer video with FFmpeg and wakes a thread waiting on a caller-supplied
 * lock once the outcome is known. loadFFmpeg obtains the FFmpeg instance and, if the device
 * supports it, hands off to excuteFFMpeg, which builds a command from the answer's directory and a
 * stored preset and starts it asynchronously. The static fFmpeg and ffTask are shared by all calls
 * and let both methods skip starting a command while one is still running. The outcome is recorded
 * on the Answer through setCompressionFailed.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.ffmpeg.ExecuteBinaryResponseHandler;
import com.norrolio.testamcatlib.ffmpeg.FFmpeg;
import com.norrolio.testamcatlib.ffmpeg.FFtask;
import com.norrolio.testamcatlib.model.Answer;

import java.io.File;

public class FFMPEGUtils {

    private static FFmpeg fFmpeg;
    /**
     * Holds the most recently started command so isCommandRunning can detect an active
     * compression.
     */
    private static FFtask ffTask;
    private static String NOT_AVAILABLE = "not available";

    /**
     * The unsupported path here and the success, failure and exception paths in excuteFFMpeg each
     * notify lock; the early return below leaves it untouched.
     */
    public static void loadFFmpeg(final Answer answer, final Context context, final String tag, final Object lock) {
        if (fFmpeg != null && ffTask != null && fFmpeg.isCommandRunning(ffTask)) {
            return;
        }
        fFmpeg = FFmpeg.getInstance(context);
        if (fFmpeg.isSupported()) {
            CommonUtils.saveLogIntoDB(context,tag,"FFMPEG: is supported on this device ", "info", "",false, NOT_AVAILABLE);
            // FFmpeg is supported
            excuteFFMpeg(answer,tag,context,lock);
        } else {
            CommonUtils.saveLogIntoDB(context,tag,"FFMPEG: is not supported on this device ", "info", "",false, NOT_AVAILABLE);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    private static void excuteFFMpeg(final Answer answer, final String tag, final Context context, final Object lock) {

        if (ffTask != null && fFmpeg.isCommandRunning(ffTask))
            return;
        // Input is the uncompressed recording; the command writes avTesting_video.mp4 into the
        // same directory.
        String originalFilePath = answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4";
        CommonUtils.saveLogIntoDB(context, tag + ":Before Execute Size():" + answer.getAnswerProofImagePath(), "File Size before Compression" + CommonUtils.getFileSize(context, originalFilePath), "info", "", false, NOT_AVAILABLE);

        //Fetch preset value from shared pref
        SharedPreferences MultichatAmcatSharedPref = context.getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
        // Falls back to medium when no preset is stored; the value becomes the x264 -preset
        // argument.
        String preset = MultichatAmcatSharedPref.getString("compressionPreset", "medium");
        // Re-encodes to 15 fps, 320x240 H.264 at 700 kbit/s, overwriting existing output (-y) and
        // moving the index to the file's start (faststart) so playback can begin early.
        String compressionCommand = "-y -i "+ answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4 -r 15 -s 320x240 -c:v libx264 -preset " + preset + " -b:v 700k -strict -2 -movflags faststart " + answer.getAnswerProofImagePath() + "/avTesting_video.mp4";
        try {
            // The command is split on single spaces, so the answer path and preset must contain
            // none. execute returns at once and the handler reports the result later.
            ffTask = fFmpeg.execute(compressionCommand.split(" "), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    AMLog.d("TAG Compression onSuccess" + " for answer: " + answer.toString() + message);
                    answer.setCompressionFailed(false);
                    CommonUtils.saveLogIntoDB(context, tag + ":FFMPEG compression success:" + answer.getAnswerProofImagePath(), "File Size after Compression" + CommonUtils.getFileSize(context, answer.getAnswerProofImagePath() + "/avTesting_video.mp4"), "info", "", false, NOT_AVAILABLE);
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    AMLog.d("TAG Compression, onProgress" + " for answer: " + answer.toString() + message);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    DebugToast.show(context, "AG Compression onFailure" + " for answer: " + answer.toString() + message);
                    AMLog.d("TAG Compression onFailure: " + message);
                    CommonUtils.saveLogIntoDB(context,tag+  ":excuteFFMpeg():","Compression failed for: "+ answer.toString() +" : "+message, "info", "", false, NOT_AVAILABLE);
                    answer.setCompressionFailed(true);
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // delete output video file if exists as part of retake
                    File videoFile = new File(answer.getAnswerProofImagePath() + "/avTesting_video.mp4");
                    if (videoFile.exists())
                        videoFile.delete();
                    AMLog.d("TAG Compression, onStart" + " for: " + answer.toString());
                    CommonUtils.saveLogIntoDB(context,tag+  ":excuteFFMpeg():","Compression start for: "+ answer.toString(), "info", "", false, NOT_AVAILABLE);
                }

                // Only logs; lock is released in onSuccess or onFailure, not here.
                @Override
                public void onFinish() {
                    super.onFinish();
                    AMLog.d("TAG Compression, onFinish" + " for: " + answer.toString());
                    CommonUtils.saveLogIntoDB(context,tag+  ":excuteFFMpeg():","Compression finish for: "+ answer.toString(), "info", "", false, NOT_AVAILABLE);
                }
            });
        } catch (Exception e) {
            // handle exception unsupported device or something went wrong
            e.printStackTrace();
            // The command could not be started, so the answer is marked failed and lock notified
            // as onFailure would.
            AMLog.d("TAG, exception for: " + answer.toString());
            CommonUtils.saveLogIntoDB(context,tag+  ":excuteFFMpeg():","Compression failed for: "+ answer.toString() +" : "+e.getMessage(), "info", "", false, NOT_AVAILABLE);
            answer.setCompressionFailed(true);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

}
