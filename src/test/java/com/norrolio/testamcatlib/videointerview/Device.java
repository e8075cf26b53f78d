/*
 * Configures the hardware that Robolectric shadows and does the system's part that the
 * video-interview tests rely on. frontCamera, validatedNetwork and mediaDecoder set up shadows;
 * drawPreview, record and photo produce what the renderer or camera would, the last two by running
 * ffmpeg. rows, rowsOf and videoAnswer read StandInServer tables as org.json objects.
 * videoUploadService creates UploadAnswersServiceVideo with WorkManager running its work inline,
 * and deliverStarts and runStartedService hand started-service intents to the services as the
 * system does. The upload service must be created after login.
 */
package com.norrolio.testamcatlib.videointerview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Range;
import android.util.Size;
import android.view.TextureView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.norrolio.testamcatlib.StandInLifecycle;
import com.norrolio.testamcatlib.Screens;
import com.norrolio.testamcatlib.service.PreloadQuestionsService;
import com.norrolio.testamcatlib.service.UploadAnswersServiceVideo;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The phone's hardware as Robolectric's shadows give it, set up the way a phone with a front camera
 * has it, plus what the system does that Robolectric leaves to the test: drawing a camera preview
 * surface, writing the recording a recorder makes, and running started services.
 */
public final class Device {
    private Device() {
    }

    /** A front camera for the old Camera API and for camera2, with a QVGA camcorder profile. */
    public static void frontCamera() {
        // Old Camera API: camera id 0 faces front with a sensor orientation of 270.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);

        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // Two auto-exposure frame-rate ranges, a fixed 15 and 15 to 30, both fitting the 15 fps
        // profile below.
        sc.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 15), new Range<>(15, 30)});
        // Offers two PRIVATE-format output sizes, 640x480 and 320x240, which is the format preview
        // surfaces use.
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480))
                .addOutputSize(ImageFormat.PRIVATE, new Size(320, 240))
                .build());
        Application app = ApplicationProvider.getApplicationContext();
        // camera2 sees this camera as id "1", while the old API uses id 0; the two APIs are set up
        // separately.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", c);

        // The profile for camera 0 at QVGA: duration 10, MPEG-4 with H.264 at 700000 bps, 15 fps,
        // 320x240, and AAC at 16000 bps, 16000 Hz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                10, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 700000, 15, 320, 240,
                MediaRecorder.AudioEncoder.AAC, 16000, 16000, 1, CamcorderProfile.QUALITY_QVGA));
    }

    /** The phone's network is up and checked (validated), as WorkManager's network constraint wants it. */
    public static void validatedNetwork() {
        Application app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the current active network, so code that asks about
        // getActiveNetwork sees both INTERNET and VALIDATED.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The media player decodes any file it is given as a one-second clip, as a phone's decoder would a short prompt. */
    public static void mediaDecoder() {
        // Every data source gets the same info: a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** What the renderer does for a TextureView once it is on screen: gives it a surface and says so. */
    public static void drawPreview(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The listener is called by hand with a size of 320x426, as if the view had just been laid
        // out; the view must already have a listener set.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 426);
    }

    /**
     * What a recorder writes to its output file: a short camera recording (a test pattern, with a
     * tone when the microphone hears one) made with the machine's ffmpeg: a video track and, with
     * sound, a sound track.
     */
    public static void record(String path, int seconds, boolean sound) throws Exception {
        // Creates the output's parent directories first, since ffmpeg does not create them.
        new File(path).getParentFile().mkdirs();
        // The video input is a generated test pattern at 640x480 and 15 fps that lasts the
        // requested number of seconds.
        List<String> command = new ArrayList<>(List.of("/usr/bin/ffmpeg", "-loglevel", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=640x480:rate=15:duration=" + seconds));
        if (sound) {
            // With sound, a 300 Hz sine wave of the same length is added as a second input and
            // encoded as AAC; -shortest ends the file with the shorter stream.
            command.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=300:duration=" + seconds, "-c:a", "aac", "-shortest"));
        }
        // The output path must come last, since ffmpeg treats the final argument as the output
        // file.
        command.addAll(List.of("-c:v", "libx264", "-preset", "ultrafast", "-b:v", "2000k", path));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a full pipe cannot stall ffmpeg; stderr
        // is merged in, so error text reaches the message below.
        String out = new String(p.getInputStream().readAllBytes());
        // Fails on a timeout after 60 s, on a non-zero exit or when no file was written; after a
        // timeout, exitValue is never reached.
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !new File(path).isFile()) {
            throw new AssertionError("ffmpeg could not make a recording: " + out);
        }
    }

    /** A JPEG photo as a camera sensor delivers it (made with the machine's ffmpeg). */
    public static byte[] photo() throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        // Writes one 320x240 test-pattern frame; the .jpg name makes ffmpeg write a JPEG.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=320x240:duration=1", "-frames:v", "1", f.getAbsolutePath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor(60, TimeUnit.SECONDS);
        // The temporary file is read and then deleted, so the caller keeps only the bytes.
        byte[] jpeg = Files.readAllBytes(f.toPath());
        f.delete();
        return jpeg;
    }

    /** The rows the stand-in stored in a table, as JSON (its Gson objects belong to another class loader). */
    public static List<JSONObject> rows(String table) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Object row : StandInServer.start().rows(table)) {
            out.add(new JSONObject(row.toString()));
        }
        return out;
    }

    /** Waits for the stand-in to store the recording of a video answer to a question; returns its row. */
    public static JSONObject videoAnswer(int sid) {
        // The loop keeps the last matching row, so the most recently stored recording for the
        // question is returned.
        JSONObject[] found = new JSONObject[1];
        Screens.runUntil("the video answer to " + sid + " at the stand-in", () -> {
            try {
                for (JSONObject row : rows("videoAnswers")) {
                    if (row.getInt("sid") == sid) {
                        found[0] = row;
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The video answers' upload service as the system gives it to the question screen: created
     * for the screen's bind, with WorkManager running its work at once on the calling thread (as
     * work-testing would). The phone's network is up and validated, as the work's constraint wants.
     * Unless the bind reaches it (bound), the screen's answers wait in the upload table for the
     * service's start. Call it once the candidate is logged in: the service reads the candidate
     * when it is created.
     */
    public static UploadAnswersServiceVideo videoUploadService(boolean bound) {
        Application app = ApplicationProvider.getApplicationContext();
        validatedNetwork();
        // Both of WorkManager's executors run tasks on the calling thread, so enqueued work runs
        // before the enqueue call returns.
        Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(app.getPackageName()).build();
        // setDelegate makes this instance the one WorkManager hands out, so the app's work
        // requests use the inline executors.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        // The service is created without an intent; its start commands arrive later through
        // deliverStarts.
        ServiceController<UploadAnswersServiceVideo> upload = StandInLifecycle.service(UploadAnswersServiceVideo.class, null);
        if (bound) {
            // Registers this binder for the component, so a later bindService from the screen gets
            // the service's own onBind result.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadAnswersServiceVideo.class),
                    upload.get().onBind(new Intent()));
        }
        return upload.get();
    }

    /**
     * Hands the running upload service the start commands the app sent it, as the system does; a
     * question preload the app started runs in a service of its own.
     */
    public static void deliverStarts(UploadAnswersServiceVideo service) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Intents without a component get an empty name, which matches neither service class,
            // so they are consumed and dropped, as are starts of any other service.
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(UploadAnswersServiceVideo.class.getName())) {
                // Every start goes to the same upload service instance with flags 0 and startId 1.
                service.onStartCommand(started, 0, 1);
            } else if (name.equals(PreloadQuestionsService.class.getName())) {
                // Each preload start creates a new PreloadQuestionsService with that intent and
                // runs one start command.
                StandInLifecycle.service(PreloadQuestionsService.class, started).startCommand(0, 1);
            }
        }
    }

    /** The rows of a stand-in table that belong to a candidate (by amcatId), in the order stored. */
    public static List<JSONObject> rowsOf(String table, String amcatId) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject row : rows(table)) {
                // optString avoids an exception for rows that lack amcatId.
                if (amcatId.equals(row.optString("amcatId"))) {
                    out.add(row);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Waits for the app to start a service of a type and runs it as the system would: creates it
     * and hands it the intent.
     */
    public static <T extends Service> T runStartedService(Class<T> type) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] started = new Intent[1];
        // Starts of other services are taken off the queue and dropped while polling, so they are
        // no longer there for deliverStarts.
        Screens.runUntil("the start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Creates the service with the matched intent, then runs a single start command with flags
        // 0 and startId 1.
        ServiceController<T> controller = StandInLifecycle.service(type, started[0]);
        controller.startCommand(0, 1);
        return controller.get();
    }
}
