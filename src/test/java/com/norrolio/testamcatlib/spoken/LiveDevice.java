/*
 * Robolectric shadows and a microphone source that make the surface, microphone and WAV metadata
 * behave like a phone's. LiveSurfaceView gives each surface view a LiveHolder, whose surface is
 * always valid and whose lockCanvas returns a new Canvas per frame. WaveDuration computes duration
 * from the WAV header's byte rate and the file length. microphone installs a global AudioRecord
 * source that writes a 400 Hz square wave or zeros and sleeps to keep 8 kHz real time.
 */
package com.norrolio.testamcatlib.spoken;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's screen surface and microphone as a phone has them: a surface view gets a surface it
 * can draw on once shown (the recorder draws the voice on one and judges silence from it), and the
 * microphone delivers 16-bit samples at 8 kHz in real time, a voice or silence; the media
 * metadata reader tells a WAV file's duration from its header. Tests name both shadows,
 * {@code @Config(shadows = {LiveDevice.LiveSurfaceView.class, LiveDevice.WaveDuration.class})}:
 * each other set of shadows makes Robolectric build (and keep) one more sandbox.
 */
public final class LiveDevice {
    private LiveDevice() {
    }

    /** A surface view whose holder has a live surface. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        /**
         * Each shadowed view has its own holder, so getHolder always returns the same one for that
         * view.
         */
        private final SurfaceHolder holder = new LiveHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A WAV file's duration, from its byte rate and size. */
    @Implements(MediaMetadataRetriever.class)
    public static class WaveDuration extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            // Only the path is kept; the context is ignored, and extractMetadata reads the file
            // from it.
            path = uri.getPath();
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // Only the duration key is answered; every other key, or a call before a data source
            // is set, gives null.
            if (key != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) {
                return null;
            }
            try (RandomAccessFile wave = new RandomAccessFile(path, "r")) {
                byte[] header = new byte[44];
                wave.readFully(header);
                // The byte rate is the little-endian int at offset 28 of the 44-byte header.
                // Duration in ms is (length − 44) × 1000 / byteRate; for example, 16000 bytes a
                // second and a file of 44 + 32000 bytes gives 2000.
                int byteRate = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
                return String.valueOf((wave.length() - header.length) * 1000 / byteRate);
            } catch (IOException e) {
                // An unreadable or shorter-than-header file yields null, as a missing value would.
                return null;
            }
        }
    }

    /** The microphone hears a voice (a 400 Hz buzz) when speaking is true, else silence. */
    static void microphone(boolean speaking) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives in this source, so the wave stays continuous across reads
            // until microphone is called again.
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // A duplicate writes into the caller's bytes from its current position without
                // moving the caller's position; the return value reports how much was written.
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                // This is whole 16-bit samples only: an odd size drops its last byte.
                int n = Math.min(sizeInBytes, out.remaining()) / 2;
                for (int i = 0; i < n; i++, sample++) {
                    // The value flips every 10 samples, a 20-sample period, which is 8000 / 20 =
                    // 400 Hz, at ±3000.
                    out.putShort((short) (speaking ? (sample / 10 % 2 == 0 ? 3000 : -3000) : 0));
                }
                try {
                    // 8000 samples a second.
                    Thread.sleep(Math.max(1, n / 8));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the recording thread can still see it and
                    // stop.
                    Thread.currentThread().interrupt();
                }
                // The byte count written, always even.
                return n * 2;
            }
        });
    }

    private static final class LiveHolder implements SurfaceHolder {
        /** Live while shown, as a phone's is: Robolectric's native graphics leave one made from a texture invalid. */
        private final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        /**
         * The same surface is returned every time, so holders' callers always see it as valid.
         */
        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        /**
         * A fresh canvas for each frame, as a phone hands over its buffer: Robolectric's surface
         * keeps one canvas that records every line drawn on it, which a drawing voice fills by the
         * million.
         */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            return surface.isValid() ? new Canvas() : null;
        }

        /**
         * Nothing is posted: the canvas from lockCanvas is simply dropped.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        /**
         * No callbacks are ever called, so views must draw without waiting for surfaceCreated.
         */
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            // The surface is never in creation; it exists from the start.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty frame; nothing here sizes the drawing.
            return new Rect();
        }
    }
}
