/*
 * Shows one image in a dialog with pinch zoom, loading it either from the app's assets or from a
 * file path given in the arguments. onCreate reads the path and the source flag, and onViewCreated
 * binds the views and queues the image load. The load waits for the first layout pass before it
 * decodes and scales the bitmap. A PhotoViewAttacher adds zoom gestures to the image view, and
 * when the dialog is dismissed an optional handler is told if the arguments mark it as a zoom
 * tutorial.
 */
package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.ZoomDialogDismissHandler;
import com.norrolio.testamcatlib.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageZoomDialogFragment extends DialogFragment {

    private String imageFilePath;
    private boolean loadImageFromAssets;

    private ImageView imageView;
    private ImageButton imageCancelButton;
    private PhotoViewAttacher mAttacher;
    private ZoomDialogDismissHandler zoomDismissCallBack;

    /**
     * The bundle should carry "EXTRA_IMAGE_ZOOM_TARGET" and may carry "load_image_from_assets" and
     * "is_zoom_tutorial"; it becomes the fragment's arguments as is.
     */
    public static ImageZoomDialogFragment newInstance(Bundle bundle){
        ImageZoomDialogFragment imageZoomDialogFragment = new ImageZoomDialogFragment();
        imageZoomDialogFragment.setArguments(bundle);
        return imageZoomDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageFilePath = getArguments().getString("EXTRA_IMAGE_ZOOM_TARGET");
            // When the flag is absent the path is treated as a file path, not an asset name.
            loadImageFromAssets = getArguments().getBoolean("load_image_from_assets", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_zoom_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.imageView_zoom_image_dialog);
        imageCancelButton = (ImageButton) view.findViewById(R.id.imageButton_cancel_zoom_dialog);
        imageCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // setImage only registers a layout listener here, so the attacher below is created before
        // the bitmap is actually set.
        setImage(imageFilePath);
        mAttacher = new PhotoViewAttacher(imageView);
    }

    public void setImage(final String imageFilePath) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the decode runs once and not on every later
                // layout pass.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    // Width and height both come from the same minHeight dimension, so the image
                    // is fitted into a square of that size.
                    int targetWidth = getResources().getDimensionPixelSize(R.dimen.minHeight_zoom_dialog);
                    int targetHeight = getResources().getDimensionPixelSize(R.dimen.minHeight_zoom_dialog);
                    Bitmap bitmap;
                    if (loadImageFromAssets) {
                        InputStream ims = getActivity().getAssets().open(imageFilePath);
                        // Asset images are decoded at full size and only reduced by the scaling
                        // step below, while file images go through ImageUtil.decodeFile with the
                        // target size passed in.
                        bitmap = BitmapFactory.decodeStream(ims);
                    } else {
                        bitmap = ImageUtil.decodeFile(imageFilePath, targetWidth, targetHeight, ImageUtil.ScalingLogic.FIT);
                    }
                    bitmap = ImageUtil.createScaledBitmap(bitmap, targetWidth, targetHeight, ImageUtil.ScalingLogic.FIT);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    AMLog.e(e);
                }
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the dialog is built with this theme.
        setStyle(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not close it; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler fires only for dialogs opened with "is_zoom_tutorial" set to true, and only
        // if setZoomDismissCallBack was called.
        if(getArguments().getBoolean("is_zoom_tutorial", false)){
            if(zoomDismissCallBack != null){
                zoomDismissCallBack.onZoomViewDismiss();
            }
        }
    }

    /**
     * The handler is held only in a field and not in the arguments, so a recreated fragment starts
     * without it.
     */
    public void setZoomDismissCallBack(ZoomDialogDismissHandler callBack) {
        this.zoomDismissCallBack = callBack;
    }
}
