/*
 * Shows one image and slides it horizontally over three seconds, from an offset of 200 to 980
 * pixels at a constant vertical offset of 300. The image then stays at the end position.
 */
package com.norrolio.testamcatlib.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.testamcatlib.R;

/**
 * animation activity
 */
public class AnimationMoveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_move);

        ImageView imageView = (ImageView) findViewById(R.id.animation_image);
        imageView.getRight();
        imageView.getLeft();
        imageView.getTop();
        imageView.getBottom();
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 200.0f,
                Animation.ABSOLUTE, 980.0f, Animation.ABSOLUTE, 300.0f,
                Animation.ABSOLUTE, 300.0f);

        translateAnimation.setDuration(3000);
        // With fill enabled and fill-after set, the view keeps its final 980/300 offset when the
        // 3000 ms run ends instead of jumping back.
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        imageView.startAnimation(translateAnimation);
    }
}
