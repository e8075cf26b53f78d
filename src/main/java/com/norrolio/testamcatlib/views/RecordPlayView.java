/*
 * Provides a view that records microphone audio into a WAV file and plays audio back, switching
 * its layout between a recorder panel and a player panel. startRecording resets state on the
 * caller's thread, then a background thread opens an AudioRecord at 8000 Hz mono 16-bit and
 * streams raw PCM into a temporary file while handing each block of samples to a waveform thread
 * created with this view, which implements SilenceDetector. onSilenceDetected starts a one-second
 * timer on mHandler that counts silent and total seconds and ticks the progress bar down. Once a
 * limit is reached, cleanUpOnSilence posts the stop that releases the recorder, writes the final
 * WAV and reports it to the RecordingListener. The recorder, isRecording and isCleanedUp are
 * shared between the main-side Handler and the recording thread. Playback uses a MediaPlayer built
 * from a local file or a URL and, when it completes, releases the player and redraws the overlay.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.callbacks.RecordingListener;
import com.norrolio.testamcatlib.callbacks.SilenceDetector;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.views.dotProgressBar.DilatingDotsProgressBar;
import com.norrolio.testamcatlib.views.renderer.RectAnim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class RecordPlayView extends FrameLayout implements SilenceDetector, LifecycleObserver {
    /**
     * Samples per second; with 16-bit mono this gives a byte rate of 8000 * 16 * 1 / 8 = 16000
     * bytes per second, which copyWaveFile writes into the WAV header.
     */
    private static final int RECORDER_SAMPLE_RATE = 8000;
    /**
     * Passed to both getMinBufferSize and the AudioRecord constructor; copyWaveFile also derives
     * the header channel count from it (mono gives 1).
     */
    private static final int RECORDER_CHANNELS = android.media.AudioFormat.CHANNEL_IN_MONO;
    /**
     * Signed 16-bit PCM, so two bytes per sample; the read loop splits each buffer into shorts of
     * that size for the waveform.
     */
    private static final int RECORDER_AUDIO_ENCODING = android.media.AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Bits per sample for recording
     */
    private static final int RECORDER_BPP = 16;
    /**
     * Folder, extension and temp name are handed to AudioRecoderUtil to build paths; the same temp
     * name is reused for every recording and deleted after each copy.
     */
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final String AUDIO_RECORDER_FOLDER = "svarRecordings";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
    /**
     * Time in milliseconds
     */
    private static final long TIME_TICK = 1000;

    /**
     * Counts down whole seconds left: startRecording sets progress and max to the recording length
     * in seconds and each timer tick takes one off.
     */
    private ProgressBar progressBar;

    /**
     * volatile because the recording thread creates and reads it while saveReleaseRecording, run
     * on mHandler, stops, releases and nulls it.
     */
    private volatile AudioRecord recorder;
    private Thread recordingThread;
    /**
     * Minimum buffer size from getMinBufferSize; used as the size of each read, as the copy buffer
     * in copyWaveFile and as the first argument of onRecordingError, where it can be a negative
     * error code.
     */
    private int bufferSize;
    /**
     * volatile so the read loop sees the stop at once; besides ending the loop it also decides,
     * through handleViewType and setOverLayClickListener, which overlay picture and click listener
     * are shown.
     */
    private volatile boolean isRecording;

    /**
     * When true, a long enough run of silent seconds ends the recording early and is reported as a
     * threshold break.
     */
    private boolean hasSilenceDetection;
    /**
     * Path of the raw PCM file, set by writeAudioDataToFile and read by saveReleaseRecording as
     * the copy source.
     */
    private String tempFilename;

    /**
     * Callback Interface for complete notification of recording
     */
    private RecordingListener recordCompleteListener;

    /**
     * Final WAV file of the latest recording, set in saveReleaseRecording and passed to
     * onRecordingCompleted.
     */
    private File currentRecordedTrack;
    /**
     * generated unique filename for current track
     */
    private String recordedFileName;

    /**
     * Latest value reported to onSilenceDetected; each timer tick reads it to decide whether that
     * second was silent.
     */
    private boolean isSilence;
    /**
     * elapsed counters, in seconds
     */
    private int timesSilenceElapsed;
    /**
     * Counts every tick, silent or not, so it is the number of seconds timed so far;
     * timesSilenceElapsed counts only consecutive silent ticks and drops to 0 on a non-silent one.
     */
    private int timesNoiseElapsed;

    /**
     * time period for countDownTimer in milliseconds
     */
    private long timeToRecord;
    /**
     * if time elapse is equal to silenceTimeout then cleanup resources
     */
    private int silenceTimeout;


    /**
     * indicate to whether stop already called or not
     * if not then multiple time this flag avoid to stop again
     */
    private boolean isCleanedUp;

    /**
     * Created in inflateView with the no-argument Handler constructor, so it runs on the looper of
     * the thread that built the view; timer ticks and the cleanup runnable all run there.
     */
    private Handler mHandler;
    /**
     * null means no timer is running; onSilenceDetected creates it on first need and stopCounter
     * clears it again.
     */
    private Runnable timerTask;
    /**
     * inflated views
     */
    private View recordingContainer;
    private RectAnim playerView;
    private WaveformView recorderView;
    private CustomTextView txtFooterView;
    private View recorderOverlay;

    /*
      This represents the original viewType set by the developer using 'viewType' attr.
      This can be immutable depending on the type configured by the developer, for runtime viewType changes developer should choose dual.
    */
    private int rootViewType;

    /* The current viewType, set only by the library */
    private int viewType = -1;

    /**
     * View shown first for recording view
     */
    private static final int MIC_RECORDER_VIEW = 0;
    /**
     * Also the default viewType when the layout attribute is absent or no AttributeSet is given.
     */
    private static final int LISTENING_VIEW = 1;
    /**
     * Two Way view,transition from one to another from end of audio playback
     */
    private static final int DUAL_VIEW_RECORDER_FIRST = 2;
    /**
     * Types 2 and 3 are at or above DUAL_VIEW_RECORDER_FIRST, which is what lets handleViewType
     * accept runtime changes for them.
     */
    private static final int DUAL_VIEW_PLAYBACK_FIRST = 3;


    /**
     * One waveform thread per recording; startRecording replaces it, writeAudioDataToFile starts
     * it and joins it, then sets it to null.
     */
    private WaveformView.WaveFormThread waveFormThread;

    /**
     * At most one player at a time; both start methods overwrite it and the completion handler
     * releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The overlay gets micClickListener while isRecording is true and playClickListener otherwise;
     * both setters reapply the choice at once.
     */
    private View.OnClickListener playClickListener;
    private View.OnClickListener micClickListener;

    /**
     * @param timeToRecord recording duration in milliseconds
     * @param hasSilenceDetection Flag to state if user wants to use Silence detection or not
     * @param recordCompleteListener
     */
    public void startRecording(final int timeToRecord, final String recordedFileName, final boolean hasSilenceDetection, final RecordingListener recordCompleteListener) {
        // Only resetting counters, storing the parameters and sizing the progress bar happen on
        // the caller's thread; opening the microphone and the read loop run on recordingThread, so
        // this method returns straight away.
        AMLog.v("recording started");
        CommonUtils.saveLogIntoDB(getContext(),"Starting Audio","Starting Audio time to record View Type:- "+viewType+timeToRecord,"info"," Starting Audio time to Record in seconds"+timeToRecord,false,"");
        /**
         * show recorder view onMic click
         */
        recorderOverlay.setVisibility(GONE);

        /**
         * reinitialize
         */
        isCleanedUp = false;
        // Zeroed together with isCleanedUp so that a new timer counts from zero and
        // onSilenceDetected acts again after an earlier cleanup.
        timesNoiseElapsed = 0;
        timesSilenceElapsed = 0;

        setTimeToRecord(timeToRecord);

        this.hasSilenceDetection = hasSilenceDetection;
        this.setRecordCompleteListener(recordCompleteListener);
        this.recordedFileName = recordedFileName;

        // Integer division drops the fraction: 30000 ms gives 30 seconds, 2500 ms gives 2, and
        // anything under 1000 ms gives 0.
        int progressBarTimeoutInSeconds = (int) timeToRecord / 1000;
        //silenceTimeout get init
        this.silenceTimeout = progressBarTimeoutInSeconds;
        // silenceTimeout equals the whole length in seconds, so with silence detection a recording
        // of 30000 ms ends as a threshold break only after 30 consecutive silent ticks.
        progressBar.setProgress(progressBarTimeoutInSeconds);
        progressBar.setMax(progressBarTimeoutInSeconds);

        // The thread's body runs once; its last step, writeAudioDataToFile, blocks it until the
        // read loop ends.
        recordingThread = new Thread("RecordPlayView") {

            public void run() {

                // Releases any recorder left over from an earlier start before a new AudioRecord
                // is created. stopRecording would clear this start's listener and clean-up state
                // and could stop the new recording.
                if (recorder != null) {
                    recorder.release();
                }

                // Audio priority helps the read loop keep up with the recorder so its internal
                // buffer does not overflow.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                // getMinBufferSize returns a negative error code when the rate, channel and
                // encoding combination is not supported, hence the bufferSize > 0 test below.
                bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
                String bufferSizeLog ="bufferSize: " + bufferSize;
                CommonUtils.saveLogIntoDB(getContext(),"Record buffer size","RecordPlayView","info",bufferSizeLog,isSvar,amcatId);
                if (bufferSize > 0) {
                    try {
                        // The buffer size is exactly the minimum, and each read in
                        // writeAudioDataToFile asks for that same number of bytes.
                        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLE_RATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
                        CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recorder object initialized. Starting Audio time to record View Type:- "+viewType+timeToRecord,"info"," Starting Audio time to Record in seconds"+timeToRecord + "Current Time Millis = " + System.currentTimeMillis()/1000,false,"");
                        // The constructor can return an object that failed to initialize, for
                        // example when the microphone is not available, instead of throwing, so
                        // the state is checked before startRecording.
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            recorder.startRecording();
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording Started." ,"info"," Current Time Millis = " + System.currentTimeMillis()/1000,false,"");

                            // A Java Thread cannot be started twice, so any thread from an earlier
                            // recording is told to stop and a fresh one is created.
                            if (waveFormThread != null) {
                                waveFormThread.setRunning(false);
                                waveFormThread = null;
                            }
                            // Created as an inner instance of recorderView with this view passed
                            // in; it is started only inside writeAudioDataToFile once the output
                            // file is open.
                            waveFormThread = recorderView.new WaveFormThread(RecordPlayView.this);
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Wave form thread initialized" ,"info"," Current Time Millis = " + System.currentTimeMillis()/1000,false,"");
                            // Called on recordingThread, not the main thread, so listener code
                            // that touches views has to move to the main thread itself.
                            if (recordCompleteListener != null)
                                recordCompleteListener.onRecordingStarted();

                            // Must be true before the loop starts, since writeAudioDataToFile
                            // reads only while it is set.
                            isRecording = true;
                            writeAudioDataToFile();
                        } else {
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. Audio State = " + (recorder != null ? recorder.getState() : "recorder null") ,"info"," Current Time Millis = " + System.currentTimeMillis()/1000,false,"");
                            handleRecordError(new Exception("Failed to starting recording"));
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // IllegalArgumentException comes from invalid constructor arguments and
                        // IllegalStateException from startRecording on a recorder in the wrong
                        // state; both end this thread after reporting.
                        CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. Audio State = " + (recorder != null ? recorder.getState() : "recorder null") ,"info","Exception Message == " + e.getMessage() + "\n Exception == " + e.toString() + " \nException Desc == " + e.getStackTrace() + "Current Time Millis = " + System.currentTimeMillis()/1000,false,"");
                        AMLog.e(e);
                        CommonUtils.crashlyticsRecordException(new Exception("Record play view - startrecording thread exeption Exc == , " + e.getMessage() + " "+"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
                        handleRecordError(e);
                    }
                } else {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View","Recording failed to start. buffer size issue Time == " + System.currentTimeMillis()/1000 ,"info","",false,"");
                    // Reached when getMinBufferSize returned 0 or an error code; no recorder is
                    // created and no read loop runs.
                    handleRecordError(new Exception("buffer size issue"));
                }
            }
        };
        recordingThread.start();

    }

    /**
     * Every caller shown runs on recordingThread, so onRecordingError arrives off the main thread,
     * with bufferSize and a message looked up through CommonUtils.findString.
     */
    private void handleRecordError(Exception e) {
        CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," Handle record errors","info","Exception message == " + e.toString() + " Time == " +System.currentTimeMillis()/1000,false, "");
        CommonUtils.crashlyticsRecordException(new Exception("Record play view - Handle record errors Exc == , " + e.getMessage() + " "+"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
        if (recordCompleteListener != null) {
            StringBuffer messageBuffer = new StringBuffer().append(CommonUtils.findString("error_dialog_message_recording_failed",R.string.error_dialog_message_recording_failed));
            recordCompleteListener.onRecordingError(bufferSize, messageBuffer.toString());
        }
    }

    /**
     * Loaded only by the three-argument constructor from saved preferences; both are passed only
     * into log entries and exception messages.
     */
    private boolean isSvar = false;
    private String amcatId;

    /**
     * Runs on recordingThread: opens the temp file, starts the waveform thread, then reads, writes
     * and forwards samples until isRecording becomes false, and finally stops and joins the
     * waveform thread and closes the file.
     */
    private void writeAudioDataToFile() {

        CommonUtils.saveLogIntoDB(getContext(), "Writing Audio Data","Writing Audio Data", "info", "Audio Data Time: " + System.currentTimeMillis()/1000, isSvar,amcatId);

        // Write the output audio in byte

        tempFilename = AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE);
        FileOutputStream os = null;

        try {
            // If the file cannot be opened, os stays null and the whole loop below is skipped, so
            // nothing is captured.
            os = new FileOutputStream(tempFilename);
        } catch (FileNotFoundException e) {
            CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at FileOutputStream","info","Exception message == " + e.toString() + " Time == " + System.currentTimeMillis()/1000,false,"");
            AMLog.e(e);
            CommonUtils.crashlyticsRecordException(e);
            CommonUtils.crashlyticsRecordLog("temporary write file not found. Reason : " + e.getMessage());
        }

        boolean hasDataReading = false;
        boolean emptyReadLog = false;

        if (os != null && recorder != null) {
            // Started only here, once both the output file and the recorder exist.
            waveFormThread.start();
            // Audio Data
            //read buffered audio data to short/byte array
            while (isRecording) {
                // Little-endian order makes the short view below match the byte order of 16-bit
                // PCM; a fresh buffer is allocated on each pass.
                ByteBuffer data1 = ByteBuffer.allocateDirect(bufferSize);
                data1.order(ByteOrder.LITTLE_ENDIAN);
                // The main thread may stop, release and clear the recorder at any moment.
                AudioRecord current = recorder;
                // The recorder is copied into a local once; if the main side has already nulled
                // it, ERROR_INVALID_OPERATION is substituted so the loop takes the error branch
                // instead of throwing.
                int read = current != null ? current.read(data1, bufferSize) : AudioRecord.ERROR_INVALID_OPERATION;

                // Sized from the buffer's limit, which for a freshly allocated buffer is
                // bufferSize; a bufferSize of 1280 gives 1280 bytes for the file and 640 samples
                // for the waveform.
                byte bytes[] = new byte[data1.limit()];
                short shorts[] = new short[(data1.limit()) / 2];
                data1.get(bytes); //get audio data into byte array for file storing
                // get(bytes) moved the position to the end; rewinding puts it back at 0 so the
                // short view starts at the first sample instead of being empty.
                data1.rewind();

                ShortBuffer sb = data1.asShortBuffer();
                shorts = new short[sb.limit()];
                sb.get(shorts); //fetching audio data into short array for showing waveform

                // The waveform receives each block, including passes where nothing or an error was
                // read.
                waveFormThread.setAudioData(shorts);

                // Handle bytes are read but stop was called
                if (read >= 0) {
                    if (read > 0) {
                        try {
                            // A write failure is only logged; the loop keeps reading.
                            os.write(bytes);
                        } catch (IOException e) {
                            CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at writing data to file","info","Exception message == " + e.toString() + " Time == " +System.currentTimeMillis()/1000,false,"");
                            AMLog.e(e);
                        }
                        hasDataReading = true;
                    } else {
                        // reading stop
                        if (!emptyReadLog) {
                            // emptyReadLog keeps a stream of zero reads down to a single log
                            // entry.
                            CommonUtils.saveLogIntoDB(getContext(), "Reading Data Empty", "Num bytes read: " + read, "info", "Start Time: " + System.currentTimeMillis() / 1000, isSvar, amcatId);
                        }
                        emptyReadLog = true;
                    }
                } else {
                    // saveReleaseRecording sets isRecording to false before nulling the recorder,
                    // so an error that comes from a normal stop is ignored here and reported only
                    // during a live recording.
                    if (isRecording) {
                        CommonUtils.saveLogIntoDB(getContext(), "Error Reading Data","Error Code: " + read,"info","Start Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
                        handleRecordError(new Exception("ERROR_INVALID_OPERATION"));
                        CommonUtils.crashlyticsRecordException(new Exception("Record play view - Error reading data, " + read + " " +"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
                        // Ends the loop; the recorder itself is left for saveReleaseRecording to
                        // stop and release.
                        isRecording = false;
                    }
                }
            }

            if (!hasDataReading) {
                CommonUtils.saveLogIntoDB(getContext(),"Reading data empty","Writing empty data as no data was present","info", "Start Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
            }

            // The waveform thread is asked to stop, then joined until it has finished; the retry
            // loop calls join again whenever join throws, for example on interruption.
            if (waveFormThread != null) {
                waveFormThread.setRunning(false);
            }

            boolean retry = true;
            while (retry) {
                try {
                    waveFormThread.join();
                    retry = false;
                } catch (Exception ex) {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at Joining wave and recording threads","info","Exception message == " + ex.toString() + " Time == " + System.currentTimeMillis()/1000,false, "");
                    CommonUtils.crashlyticsRecordException(new Exception("Record play view - error at Joining wave and recording threads Exc == , "+ ex.getMessage() + " "+"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
                    AMLog.e(ex);
                }
            }
            // Both references are cleared so that cleanUpOnSilence and the next startRecording
            // find no finished threads.
            waveFormThread = null;
            recordingThread = null;

            try {
                os.close();
            } catch (Exception e) {
                CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," writeAudioDataToFile - error at closing outputstream","info","Exception message == " + e.toString() + " Time == " + System.currentTimeMillis()/1000,false, "");
                CommonUtils.crashlyticsRecordException(new Exception("Record play view - error at closing outputstream Exc == , "
                        + e.getMessage() + " "+"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
                AMLog.d("here" + e.getMessage());
                e.printStackTrace();
                AMLog.e(e);
            }
        }
    }

    /**
     * Runs on mHandler from cleanUpOnSilence and does anything only while a recorder exists and
     * isRecording is true, so a second call is a no-op; it ends the loop, frees the recorder,
     * turns the temp PCM into the final WAV, deletes the temp file and reports the result.
     */
    private void saveReleaseRecording(boolean didThresholdBreak) {

        CommonUtils.saveLogIntoDB(getContext(), "saveReleaseRecording", "Threshold broke == " + didThresholdBreak, "info",  "Time: " + System.currentTimeMillis() / 1000, isSvar, amcatId);

        if (recorder != null && isRecording) {
            // Recording ended, rename to normal wav file
            isRecording = false;
            // The recorder is stopped, released and set to null only if it reached
            // STATE_INITIALIZED.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording","recorder will stop recording","info","Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
                //call stop here directly instead of stopRecord method
                recorder.stop();
                CommonUtils.saveLogIntoDB(getContext(),"saveReleaseRecording","recorder stopped recording","info","Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
                recorder.release();
                // Once it is null, the recording thread's next read takes the
                // ERROR_INVALID_OPERATION path, which it ignores because isRecording is already
                // false.
                recorder = null;
            }
            if (getContext() != null) {
                // The final path comes from the folder, the .wav extension and the name given to
                // startRecording; getRecordedTrackPath builds the same path.
                currentRecordedTrack = new File(AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName));
                AMLog.v("current audio track : " + currentRecordedTrack);
                if (tempFilename != null && currentRecordedTrack != null) {
                    copyWaveFile(tempFilename, currentRecordedTrack);
                }

                // deleteTempFile builds the temp path again rather than using tempFilename; both
                // come from the same getTempFilename arguments.
                deleteTempFile();

                // copyWaveFile only logs its IOException, so this callback runs whether or not the
                // copy succeeded.
                handleRecordCallback(didThresholdBreak);
            }
        }
    }

    /**
     * Public stop: with shouldRetainListener false the listener is dropped first, so no
     * onRecordingCompleted arrives; the stop itself is always reported with didThresholdBreak
     * false.
     */
    public void stopRecording(boolean shouldRetainListener) {
        AMLog.d("stop recording");
        if (!shouldRetainListener) {
            recordCompleteListener = null;
        }
        CommonUtils.saveLogIntoDB(getContext(),"Stop Recording","Stop Recording","info","stop time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
        cleanUpOnSilence(false);
    }

    /**
     * Logs the boolean returned by File.delete, which is false when the file did not exist.
     */
    private void deleteTempFile() {
        AMLog.v("temp file deleted : " + new File(AudioRecoderUtil.getTempFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_TEMP_FILE)).delete());
    }

    /**
     * didThresholdBreak is true only when the silence limit ended the recording; a length limit or
     * stopRecording passes false.
     */
    private void handleRecordCallback(boolean didThresholdBreak) {
        if (recordCompleteListener != null) {
            recordCompleteListener.onRecordingCompleted(currentRecordedTrack, didThresholdBreak);
        } else {
            AMLog.w("Please implement RecordingCompleteListener as it is NUll, and you won't receive callback");
        }
    }

    /**
     * Writes a WAV header for 8000 Hz mono 16-bit, then copies the raw PCM after it in bufferSize
     * chunks.
     */
    private void copyWaveFile(String inFilename, File outFile) {
        FileInputStream in;
        FileOutputStream out;
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = RECORDER_SAMPLE_RATE;
        int channels = RECORDER_CHANNELS == android.media.AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // 16 bits * 8000 samples * 1 channel / 8 = 16000 bytes per second.
        long byteRate = RECORDER_BPP * RECORDER_SAMPLE_RATE * channels / 8;

        byte[] data = new byte[bufferSize];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFile);
            totalAudioLen = in.getChannel().size();
            // RIFF chunk size for a canonical 44-byte PCM header is the data length plus 36; one
            // second of audio, 16000 bytes, gives 16036.
            totalDataLen = totalAudioLen + 36;

            CommonUtils.saveLogIntoDB(getContext(),"Copy wave file","File size == " + totalDataLen + " Total audio time == " + totalAudioLen,"info","Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);

            AMLog.d("File size: " + totalDataLen);

            // Both lengths are taken before copying, so the header describes the temp file as it
            // was when this method started.
            AudioRecoderUtil.WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate, RECORDER_BPP);

            int readCount;
            // read returns -1 at end of file; each chunk is written with its actual length, so the
            // last partial chunk is not padded.
            while ((readCount = in.read(data)) != -1) {
                out.write(data, 0, readCount);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," copywavefile ","info","Exception == " + e.toString() + " Time == " + System.currentTimeMillis()/1000,false,"");
            CommonUtils.crashlyticsRecordException(new Exception("Record play view - copywavefile exeption Exc == , "+ e.getMessage() + " "+"time: " + System.currentTimeMillis()/1000 + " amcat id - " +amcatId));
            AMLog.d("here" + e.getMessage());
            e.printStackTrace();
            AMLog.e(e);
        }

    }

    /**
     * Receives silence reports; it ignores them after cleanup, starts the timer on the first
     * report and checks both limits each time, so the stop happens on the first report after a
     * limit has been reached.
     */
    @Override
    public void onSilenceDetected(boolean isSilence) {
        this.isSilence = isSilence;
        if (!isCleanedUp) {
            // The countdown starts with the first report, not in startRecording; post runs the
            // first tick on mHandler with no delay.
            if (timerTask == null) {
                initRecordTimer();
                mHandler.post(timerTask);
            }
            // condition to stop if silence is found
            if (hasSilenceDetection) {
                // For 30000 ms, after 30 ticks the total limit is reached; if all 30 were silent
                // the silence limit also holds and wins, giving a threshold break of true,
                // otherwise false.
                if (timesSilenceElapsed >= silenceTimeout) {
                    CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," onSilenceDetected ","info","isSilence == " + isSilence + " Time == " + System.currentTimeMillis()/1000 +" Silence Detection Enabled. Countdown cancelled due to timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec silence",false,"");
                    AMLog.v("Silence Detection Enabled. Countdown cancelled due to timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(hasSilenceDetection);
                    return;
                } else if (timesNoiseElapsed >= (timeToRecord / 1000)) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View"," onSilenceDetected ","info","isSilence == " + isSilence + " Time == " + System.currentTimeMillis()/1000 +" Silence Detection Enabled. but Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence",false,"");
                    AMLog.v("Silence Detection Enabled. but Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(false);
                    return;
                }
            } else {
                // Without silence detection only the total length counts, and the end is always
                // reported as a non-threshold stop.
                if (timesNoiseElapsed >= (timeToRecord / 1000)) {
                    CommonUtils.saveLogIntoDB(getContext(), "Record Play View"," onSilenceDetected ","info","isSilence == " + isSilence + " Time == " + System.currentTimeMillis()/1000 +" Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence",false,"");
                    AMLog.v("Countdown cancelled due to timesNoiseElapsed: " + timesNoiseElapsed + "sec silence");
                    cleanUpOnSilence(false);
                }
            }
        }
    }

    /**
     * isCleanedUp is set at once on the calling thread so later silence reports are ignored, while
     * the real stop is posted to the front of mHandler's queue so it runs before any tick already
     * waiting there.
     */
    private void cleanUpOnSilence(final boolean didThresholdBreak) {
        isCleanedUp = true;

        CommonUtils.saveLogIntoDB(getContext(),"Cleanup on silence","Threshold broke == " + didThresholdBreak,"info","Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);

        // postAtFrontOfQueue returns false when the looper is exiting; the result is only logged.
        boolean postAtFrontOfQueue = mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                CommonUtils.saveLogIntoDB(getContext(),"Record Play View"," cleanUpOnSilence - into postAtFrontOfQueue ","info","Time == " + System.currentTimeMillis()/1000,false,"");
                timesSilenceElapsed = 0;
                timesNoiseElapsed = 0;
                // The pending tick is removed before saving so the progress bar and counters stop
                // moving once the recording has been finished.
                stopCounter();
                saveReleaseRecording(didThresholdBreak);

                if (waveFormThread != null) {
                    waveFormThread.setRunning(false);
                    waveFormThread.interrupt();
                }

                // Detaching the detector stops further silence reports from reaching this view.
                recorderView.setSilenceDetector(null);
            }
        });
        AMLog.v("RecordPlayView : resources cleaned  " + postAtFrontOfQueue );

    }

    /**
     * removeCallbacks drops any queued tick and nulling timerTask lets the next recording create a
     * new timer.
     */
    private void stopCounter() {
        CommonUtils.saveLogIntoDB(getContext(),"Stop counter","Into Stop Counter method","info","Time: " + System.currentTimeMillis()/1000,isSvar,amcatId);
        AMLog.v("Stop CountDown");
        if (mHandler != null) {
            mHandler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }

    /**
     * Each tick counts one second, silent or not, decrements the progress bar on its own queue and
     * reposts itself only while a limit is still unmet; with silence detection off and 5000 ms,
     * the first tick runs at once, so timesNoiseElapsed reaches 5 after about four seconds and the
     * timer stops reposting.
     */
    private void initRecordTimer() {
        AMLog.v("record timer created");
        timerTask = new Runnable() {
            @Override
            public void run() {
                // A silent second raises both counters; a non-silent one resets the silence run
                // and raises only the total.
                if (isSilence) {
                    ++timesSilenceElapsed;
                    ++timesNoiseElapsed;
                } else {
                    timesSilenceElapsed = 0;
                    ++timesNoiseElapsed;
                }
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.incrementProgressBy(-1);
                    }
                });
                AMLog.v("timesSilenceElapsed: " + timesSilenceElapsed + " timesNoiseElapsed: " + timesNoiseElapsed + "sec ");
                // With silence detection on, the tick keeps going while the silence run is under
                // silenceTimeout, or else while the total is under the length; when both are
                // reached it stops reposting.
                if (hasSilenceDetection) {
                    if (timesSilenceElapsed < (silenceTimeout)) {
                        mHandler.postDelayed(timerTask, TIME_TICK);
                    } else if (timesNoiseElapsed < (timeToRecord / 1000)) {
                        mHandler.postDelayed(timerTask, TIME_TICK);
                    }
                } else {
                    if (timesNoiseElapsed < (timeToRecord / 1000)) {
                        mHandler.postDelayed(timerTask, TIME_TICK);
                    }
                }
            }
        };
    }

    /**
     * Returns the length in milliseconds as passed to startRecording.
     */
    public long getTimeToRecord() {
        return timeToRecord;
    }

    private void setTimeToRecord(long timeToRecord) {
        this.timeToRecord = timeToRecord;
    }


    public int getViewType() {
        return viewType;
    }

    public void setPlayClickListener(OnClickListener playClickListener) {
        this.playClickListener = playClickListener;
        setOverLayClickListener();
    }

    public void setMicClickListener(OnClickListener micClickListener) {
        this.micClickListener = micClickListener;
        setOverLayClickListener();
    }

    /**
     * Multiplied by 1000 for postDelayed in handleRecorderOverlay, and used only when toAutoHide
     * is true.
     */
    private static final long RECORD_VIEW_STAY_TIME_SECS = 2;

    /**
     * With shouldAnimate false only the field changes; the panels stay as they are until
     * handleViewType runs.
     */
    public void setViewType(int viewType, boolean shouldAnimate) {
        this.viewType = viewType;
        if (shouldAnimate) {
            handleViewType();
        }
    }


    /**
     * A fixed root type (0 or 1) rejects any different viewType, while a dual root allows any; the
     * dual types and unknown values are turned into MIC_RECORDER_VIEW or LISTENING_VIEW and
     * handled again, so the recursion stops after one extra call.
     */
    private void handleViewType() {
        if (rootViewType < DUAL_VIEW_RECORDER_FIRST) {
            if (rootViewType != viewType) {
                AMLog.d("ViewType change not permissible. Set viewType to dual to allow runtime changes");
                return;
            }
        }

        switch (viewType) {
            case MIC_RECORDER_VIEW:
                // Sets isRecording without starting capture; here it selects the mic overlay, its
                // footer text and the mic click listener.
                isRecording = true;
                handleRecorderOverlay(true, false);
                recordingContainer.setVisibility(VISIBLE);
                playerView.setVisibility(GONE);
                break;
            case LISTENING_VIEW:
                isRecording = false;
                recordingContainer.setVisibility(GONE);
                playerView.setVisibility(VISIBLE);
                // Passes the field, which is now false, so the overlay shows the listening
                // picture, text and play listener.
                handleRecorderOverlay(isRecording, false);
                break;
            case DUAL_VIEW_PLAYBACK_FIRST:
                viewType = LISTENING_VIEW;
                handleViewType();
                break;
            case DUAL_VIEW_RECORDER_FIRST:
                viewType = MIC_RECORDER_VIEW;
                handleViewType();
                break;
            default:
                viewType = MIC_RECORDER_VIEW;
                handleViewType();
                break;
        }
    }

    /**
     * With no AttributeSet, readAttributes falls back to LISTENING_VIEW.
     */
    public RecordPlayView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * The chained constructor has already applied the default type; the given type then overrides
     * both the root and the current type and is applied again.
     */
    public RecordPlayView(Context context, int viewType) {
        this(context, (AttributeSet) null);
        //Set it as root and current view
        rootViewType = viewType;
        this.viewType = viewType;
        setViewType(viewType, true);
    }

    public RecordPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views must be inflated before setViewType runs, since handleViewType changes their
     * visibility, and rootViewType is copied from the value readAttributes has just read.
     */
    public RecordPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
        readAttributes(context, attrs);

        //Set it as root view
        rootViewType = viewType;
        setViewType(viewType, true);

        SharedPreferences sharedpreferences = context.getSharedPreferences(PrefUtil.TestAmcatPrefName, Context.MODE_PRIVATE);
        String jsonTestAppStatus = sharedpreferences.getString(PrefUtil.PREF_KEY_TEST_APP_STATUS, null);

        // Without saved status, isSvar stays false and amcatId stays null.
        if (jsonTestAppStatus != null) {
            TestAppStatus testAppStatus = TestAppStatus.fromJson(jsonTestAppStatus);

            isSvar = testAppStatus.isSvarIdLogin();

            CommonUtils.saveLogBeforeFetchingUserDetails(context, "Class: " + this.getClass().getSimpleName(), " method name: " + (this.getClass().getEnclosingMethod() == null ? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()), "", isSvar,"");

            // isSvar selects which stored user record the id is taken from.
            if (isSvar)
                amcatId = UserDatabaseHelper.fetchSvarDetailDB(context).getAmcatId();
            else
                amcatId = UserDatabaseHelper.fetchUserDetailDB(context).getAmcatId();
        }
    }


    /**
     * Unlike the three-argument constructor, this one skips the preference lookup, so isSvar stays
     * false and amcatId null.
     */
    public RecordPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context);
        readAttributes(context, attrs);

        //Set it as root view
        rootViewType = viewType;
        setViewType(viewType, true);
    }

    /**
     * The attribute defaults to LISTENING_VIEW; recycle returns the TypedArray to the system once
     * read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordPlayView);
        viewType = typedArray.getInt(R.styleable.RecordPlayView_viewType, LISTENING_VIEW);
        typedArray.recycle();
    }

    // LISTEN FOR LIFECYCLE EVENT
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void addResources(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void freeResources()
    {
    }


    /**
     * Inflating with this view as root adds the layout's children directly to it; every
     * findViewById below depends on that layout.
     */
    private void inflateView(Context context) {
        inflate(context, R.layout.view_record_player, this);
        Button btnDevStart = findViewById(R.id.dev_button_start);
        btnDevStart.setText(CommonUtils.findString("start",R.string.start));
        Button btnDevStop = findViewById(R.id.dev_button_stop);
        btnDevStop.setText(CommonUtils.findString("stop",R.string.stop));

        recordingContainer = findViewById(R.id.fl_record_container);
        playerView = findViewById(R.id.vv_playing_view);
        recorderView = findViewById(R.id.wfv_recording_view);
        txtFooterView = findViewById(R.id.txt_record_footer);
        recorderOverlay = findViewById(R.id.recorder_overlay_view);

        // Bound to the looper of the constructing thread; the timer and cleanup logic rely on all
        // their runnables running on it in order.
        mHandler = new Handler();

        progressBar = findViewById(R.id.progressBar_recorder);

    }

    /**
     * MediaPlayer.create prepares synchronously and returns null on failure, so a bad file throws
     * a NullPointerException at the next call, which is caught and reported through onAudioError.
     */
    public void startPlayingAudio(File mediaFile, final AudioPlayListener onCompletionListener) {
        try {
            AMLog.d("playing started");
            recorderOverlay.setVisibility(GONE);
            mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(mediaFile));

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    AMLog.d("media playback completed");
                    // The player is released before the overlay is redrawn and the caller is
                    // notified, so the callback sees mediaPlayer already null.
                    releasePlayResSwitchView();
                    handleRecorderOverlay(isRecording, false);
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });
            // The player view is linked before start so its animation follows playback from the
            // beginning.
            playerView.link();
            mediaPlayer.start();


        } catch (NullPointerException e) {
            AMLog.e(e);
            if (onCompletionListener != null) {
                onCompletionListener.onAudioError(e);

            }
        }
    }

    /**
     * Prepares the URL asynchronously and starts in onPrepared; a bad data source releases the
     * player at once and reports through onAudioError.
     */
    public void startStreamingPlayingAudio(String audioUrl, final AudioPlayListener onCompletionListener) {
        try {
            AMLog.d("playing started");
            recorderOverlay.setVisibility(GONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(audioUrl);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                // Released and nulled before returning so no half-set-up player is left in the
                // field.
                mediaPlayer.release();
                mediaPlayer = null;
                if (onCompletionListener != null) {
                    onCompletionListener.onAudioError(e);
                }
                return;
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    AMLog.d("media playback completed");
                    releasePlayResSwitchView();
                    handleRecorderOverlay(isRecording, false);
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                }
            });

            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Linking and starting wait for onPrepared because prepareAsync returns
                        // before the stream is ready.
                        playerView.link();
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            AMLog.e(e);
            if (onCompletionListener != null) {
                onCompletionListener.onAudioError(e);

            }
        }
    }

    /**
     * Stops, resets and releases the player and then sets it to null; because of the null check,
     * repeat calls do nothing.
     */
    private void releasePlayResSwitchView() {
        if (mediaPlayer != null) {
            playerView.release();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Background and footer text follow the argument, but the click listener follows the
     * isRecording field; every caller shown passes a value equal to that field.
     */
    private void handleRecorderOverlay(boolean isRecording, boolean toAutoHide) {
        recorderOverlay.setBackgroundResource(isRecording ? R.drawable.record_mic_overlay : R.drawable.record_listen_overlay);
        txtFooterView.setText(isRecording ? CommonUtils.findString("msg_recording_now",R.string.msg_recording_now) : CommonUtils.findString("listen_carefully",R.string.listen_carefully));
        setOverLayClickListener();

        // The overlay is hidden after RECORD_VIEW_STAY_TIME_SECS * 1000 = 2000 ms.
        if (toAutoHide) {
            recorderOverlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorderOverlay.setVisibility(GONE);
                }
            }, RECORD_VIEW_STAY_TIME_SECS * 1000);
        }

    }

    private void setOverLayClickListener() {
        // Reads the isRecording field at call time, so the listener has to be applied again
        // whenever that flag changes.
        recorderOverlay.setOnClickListener(isRecording ? micClickListener : playClickListener);
    }

    /**
     * set recording and playing event callback
     *
     * @param recordCompleteListener
     */
    public void setRecordCompleteListener(RecordingListener recordCompleteListener) {
        // Also called by startRecording, which replaces any earlier listener with the one passed
        // there.
        this.recordCompleteListener = recordCompleteListener;
    }

    //stop player if running. This will not de link view
    public void stopMediaPlayer() {
        // Stops without releasing or nulling, so the player stays in the field until completion or
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * didPause is set whenever playerView exists, so the result is true even when no MediaPlayer
     * is playing.
     */
    public boolean pauseAudioPlayer() {
        boolean didPause = false;
        if (playerView != null) {
            didPause = true;
            playerView.release();
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            didPause = true;
            mediaPlayer.pause();
        }
        return didPause;
    }

    /**
     * Resumes only a paused player that is not at its end: with a duration of 10000 ms it resumes
     * at 4000 ms but not at 9999 ms, because the position must be below duration - 1.
     */
    public boolean restartAudioPlayer() {
        AMLog.d("try to restart media player");
        if (mediaPlayer != null) {
            AMLog.d("media player restart condition : current position: " + mediaPlayer.getCurrentPosition() + "total duration: " + mediaPlayer.getDuration() + "(mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration()-1))" + (mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)));
            if (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration() - 1)) {
                mediaPlayer.start();
                return true;
            }
        }
        return false;
    }

    /**
     * @return recorded Track path with AUDIO_RECORDER_FILE_EXT_WAV
     */
    public String getRecordedTrackPath() {
        // Returns the same path saveReleaseRecording writes to, or null until startRecording has
        // stored a name.
        if (recordedFileName != null)
            return AudioRecoderUtil.getFilename(getContext(), AUDIO_RECORDER_FOLDER, AUDIO_RECORDER_FILE_EXT_WAV, recordedFileName);
        else
            return null;
    }

    /**
     * Shows or hides the thinking overlay with the animated dots
     *
     * @param toShow
     */
    public void handleThinkingViewVisibility(boolean toShow) {

        // The overlay doubles as the thinking view; showing it replaces the overlay background,
        // which handleRecorderOverlay sets again later.
        DilatingDotsProgressBar progressBar = findViewById(R.id.recorder_dot_progressBar);

        if (toShow) {
            recorderOverlay.setBackgroundResource(R.drawable.recorder_thinking);
            recorderOverlay.setVisibility(VISIBLE);
            progressBar.show(500);
        } else {
            progressBar.hide(0);
            recorderOverlay.setVisibility(GONE);
        }

    }

    public void setRecorderFooterText(String text) {
        // The text is parsed as HTML with Html.fromHtml before it is passed to the footer view.
        txtFooterView.setTextHtml(Html.fromHtml(text));
    }

    /**
     * Gives callers the visualizer that both playback methods link and release around the
     * MediaPlayer.
     */
    public RectAnim getPlayerView() {
        return playerView;
    }

    public void resetProgress(){
        // Refills the countdown to its max, which startRecording last set to the recording length
        // in seconds.
        progressBar.setProgress(progressBar.getMax());
    }
}
