/*
 * Shows an image file inside a FrameLayout that also holds a zoom button. initViews inflates the
 * layout and, in a posted task, wires the button to report imagePath to the listener set through
 * addZoomClickListeners, and widens the button's touch area with a TouchDelegate. setImage waits
 * for the next global layout, derives a square target from the image view's width, decodes and
 * scales the file to it, and centres the image view at the bitmap's own size. imagePath is
 * assigned only inside that layout callback, so a click that comes before it reports the earlier
 * path, or null.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.ImageUtil;

public class ZoomImageView extends FrameLayout {
    private AnswerImageProceedView.ZoomListener imageZoomInClick;
    private ImageView imageView;
    /**
     * Widths at or below this pixel count fall back to the minHeight_zoom_dialog dimension.
     */
    private static int threshHoldTablet = 450;
    private int rootWidth, rootHeight;
    private String imagePath;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setImage(String imageFilePath){
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the decode run once per setImage call instead
                // of on every later layout pass.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // unregister listener.
                rootWidth = imageView.getWidth();
                // The target is square: the height copies the width.
                rootHeight = rootWidth;

                // Example: a 600 px wide image view gives a 600 by 600 target, while a 300 px one
                // gives a target whose sides both equal the dimension resource in pixels.
                int width = rootWidth >  threshHoldTablet ? rootWidth : (int) getResources().getDimension(R.dimen.minHeight_zoom_dialog);  // field increased for tablet and decreased for phone
                int height = rootHeight >  threshHoldTablet ? rootHeight : (int) getResources().getDimension(R.dimen.minHeight_zoom_dialog);;         // field increased for tablet and decreased for phone

                Bitmap bitmap = ImageUtil.decodeFile(imageFilePath, width, height , ImageUtil.ScalingLogic.FIT);
                bitmap = ImageUtil.createScaledBitmap(bitmap,width, height, ImageUtil.ScalingLogic.FIT);

                // The view is sized to the scaled bitmap, so FIT_XY fills it without stretching
                // beyond the bitmap's own proportions.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);
                imagePath = imageFilePath;
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });
    }
    private void initViews(Context context) {
        inflate(context, R.layout.passage_image_view_only, this);
        final View root = findViewById(R.id.fl_root);
        imageView = findViewById(R.id.imageView_image_zoom);
        // post defers the wiring to the UI thread's queue, after inflation in this constructor has
        // finished.
        root.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                final ImageButton clickButton = findViewById(R.id.btn_image_zoom_in);
                clickButton.setImageResource(R.drawable.ic_zoom);
                clickButton.setEnabled(true);
                clickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the click only logs an error.
                        if(imageZoomInClick!=null){
                            imageZoomInClick.onZoomClickedListener(imagePath);
                        }else{
                            AMLog.e(new Exception(" please addClickListener"));
                        }
                    }
                });
                clickButton.getHitRect(rect);
                // The hit area grows by 100 px left, 200 px right and 300 px up and down; a 48 by
                // 48 rect at the origin becomes (-100, -300) to (248, 348).
                rect.right+=200; // right
                rect.bottom +=300; // bottom
                rect.top -= 300;    // up
                rect.left -=100;    // left
                TouchDelegate delegate = new TouchDelegate(rect, clickButton);
                // Only a View parent can hold the delegate.
                if (View.class.isInstance(clickButton.getParent())) {
                    ((View) clickButton.getParent()).setTouchDelegate(delegate);
                }
                // setImage's layout callback also writes rootWidth and rootHeight, so whichever of
                // the two runs last decides their values.
                rootHeight = ((View) clickButton.getParent()).getMeasuredHeight();
                rootWidth = ((View) clickButton.getParent()).getMeasuredWidth();
            }
        });
    }

    /**
     * Method helps to add click listener
     */
    public void addZoomClickListeners(AnswerImageProceedView.ZoomListener imageZoomInClick) {
        // Only one listener is kept; a later call replaces it.
        this.imageZoomInClick = imageZoomInClick;

    }

}
