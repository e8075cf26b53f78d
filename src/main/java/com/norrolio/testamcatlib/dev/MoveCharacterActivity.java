/*
 * Shows two buttons that each run a horizontal TranslateAnimation on the same ImageView, logging
 * start, end and repeat through AMLog. Button labels come from CommonUtils.findString with a key
 * and a resource id. When the moveright animation ends, the image's layout params are replaced so
 * that layout places it at a 200 pixel left margin. The moveleft animation leaves the view where
 * its layout already puts it.
 */
package com.norrolio.testamcatlib.dev;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;

public class MoveCharacterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_character);
        // Declared final so the click listeners below can capture it.
        final ImageView image = (ImageView) findViewById(R.id.iv);
        Button mLeft = (Button) findViewById(R.id.moveleft);
        mLeft.setText(CommonUtils.findString("acitivity_move_char_r_t_l",R.string.acitivity_move_char_r_t_l));
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLeft(image);
            }
        });
        Button mRight = (Button) findViewById(R.id.moveright);
        mRight.setText(CommonUtils.findString("acitivity_move_char_left_to_right",R.string.acitivity_move_char_left_to_right));
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveRight(image);
            }
        });
    }

    private void moveRight(final ImageView imageView) {

        // X moves from the view's own position to an absolute 200 pixel offset, and Y stays at 0,
        // over 5000 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, 200,
                Animation.RELATIVE_TO_SELF, (float) 0,
                Animation.ABSOLUTE, (float) 0);
        animation.setDuration(5000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AMLog.d("animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fill-after, the drawn offset is dropped when the animation ends. The new
                // params set a 100 dp square with a 200 pixel left margin, and getTop is the
                // layout top, which the animation did not change.
                int sizeInPixel = (int) ViewUtil.getPixelFromDp(getResources(), 100);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeInPixel, sizeInPixel);
                params.setMargins(200, imageView.getTop(), 0, 0);
                AMLog.d("animation end");
                imageView.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                AMLog.d("animation repeat");
            }
        });
        imageView.startAnimation(animation);
    }


    private void moveLeft(ImageView imageView) {

        // All four values are pixel deltas from the layout position: the image starts drawn 500
        // pixels to the right and ends 50 pixels to the right, with no vertical move.
        TranslateAnimation animation = new TranslateAnimation(500.0f, 50.0f, 00f, 0f);
        animation.setDuration(1000);
        // With fill-after off, the view jumps back to its layout position once the 1000 ms run
        // ends; the end listener only logs.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AMLog.d("animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AMLog.d("animation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                AMLog.d("animation repeat");
            }
        });
        imageView.startAnimation(animation);
    }
}
