/*
 * Helpers for camera captures: naming a new JPEG file in an external storage folder, rotating or
 * mirroring bitmaps with a Matrix, and decoding captured JPEG bytes and re-encoding them into a
 * file. rotateCapturedImage applies the mirror-aware rotate before saving, while
 * createBitmapCapturedImage saves the decoded bitmap unrotated at lower quality. Failures are
 * logged and reported as false or null, never thrown.
 */
package com.norrolio.testamcatlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileUtils {
    /**
     * Compression qualities on the 0 to 100 scale: 70 is used by createBitmapCapturedImage and 100
     * by rotateCapturedImage.
     */
    private static final int IMAGE_QUALITY = 70;
    private static final int IMAGE_QUALITY_100 = 100;

    /**
     * Returns a File object without creating the file. A failed mkdirs is only logged, so the
     * returned path may point into a missing folder; names have one-second resolution, so two
     * calls within the same second give the same file.
     */
    public static File getNewImageFile(Context context) {
        File sdDir = Environment.getExternalStorageDirectory();
        File imageDir = new File(sdDir, "CameraAPIDemo");
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs()) {
                AMLog.d("Can't create directory to save image.");
            }
        }
        // The pattern holds the month and a 24-hour clock, so names differ across days and
        // between AM and PM.
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String imageName = "Picture_" + dateString + ".jpg";
        String imageFilePath = imageDir.getPath() + File.separator + imageName;
        AMLog.d(imageDir.getAbsolutePath());
        File imageFile = new File(imageFilePath);

        return imageFile;
    }

    /**
     * createBitmap with this matrix returns a new bitmap sized to the rotated bounds, e.g. 90
     * degrees on a 400x300 bitmap gives 300x400; the source bitmap is left unchanged.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {

        int w = b.getWidth();
        int h = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        WeakReference<Bitmap> aBitmap = new WeakReference<Bitmap>(
                Bitmap.createBitmap(b, 0, 0, w, h, matrix, true));

        return aBitmap.get();
    }

    /**
     * Without mirroring this is a 90-degree rotation. With mirroring on API 14 and above, the
     * 90-degree matrix is replaced by a horizontal flip preceded by a 270-degree rotation.
     */
    public static Bitmap rotate(Bitmap b, boolean mirror) {

        int w = b.getWidth();
        int h = b.getHeight();
        Matrix matrix = new Matrix();
        matrix.preRotate(90);
        if (Build.VERSION.SDK_INT > 13 && mirror) {
            matrix = new Matrix();
            Matrix sideInversion = new Matrix();
            // Row-major 3x3 values that scale x by -1 and keep y, mirroring the image left to
            // right.
            sideInversion.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
            matrix.postConcat(sideInversion);
            matrix.preRotate(270);

        }
        WeakReference<Bitmap> aBitmap = new WeakReference<Bitmap>(
                Bitmap.createBitmap(b, 0, 0, w, h, matrix, true));

        return aBitmap.get();

    }

    /**
     * Returns true after a successful write and false otherwise. Failures are only logged, and the
     * stream is not closed if compress throws.
     */
    public static boolean storeImage(Context context, Bitmap imageData,
                                     Bitmap.CompressFormat format) {
        String filename;
        try {
            String dateString = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
                    .format(new Date(System.currentTimeMillis()));

            String defaultImageName = "Picture_" + dateString + ".jpg";
            String imageName = AudioRecoderUtil.getFilename(context, "autoProc", ".jpg", defaultImageName);
            if (imageName != null) {
                filename = imageName;
            } else {
                filename = defaultImageName;
            }

            FileOutputStream out = new FileOutputStream(filename);
            // Quality 50 is passed here rather than a class constant; lossless formats such as PNG
            // ignore it.
            imageData.compress(format, 50, out);
            out.close();
            return true;
        } catch (IOException e) {
            AMLog.e(e);
        }
        return false;
    }

    /**
     * Decodes the image data, rotates (and optionally mirrors) the bitmap and
     * stores it in the given file.
     *
     * @param data   image data
     * @param file   Save File
     * @param mirror whether to mirror the image
     * @return Bitmap
     */
    public static Bitmap rotateCapturedImage(byte[] data, File file, boolean mirror) {
        try {

            // The output file is opened before decoding, so an unwritable path fails before any
            // decode work.
            FileOutputStream outStream = new FileOutputStream(file);
            // data must hold encoded image bytes, such as a camera JPEG, and is decoded at full
            // size.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap newBitmap = rotate(bitmap, mirror);

            boolean isSaved = newBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY_100, outStream);

            outStream.close();
            Log.d("Info", "" + isSaved);
            return newBitmap;
        } catch (FileNotFoundException e) {
            Log.d("Info", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    /**
     * Same flow as rotateCapturedImage without rotation and at quality 70; the bitmap returned is
     * the decoded one, not a re-read of the saved file.
     */
    public static Bitmap createBitmapCapturedImage(byte[] data, File file) {
        try {

            FileOutputStream outStream = new FileOutputStream(file);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            boolean isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, outStream);

            outStream.close();
            Log.d("Info", "" + isSaved);
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.d("Info", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
        return null;
    }
}
