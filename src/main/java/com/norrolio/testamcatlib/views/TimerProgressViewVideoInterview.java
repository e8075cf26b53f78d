/*
 * Builds the timer strip for a video interview question. The constructor inflates a layout without
 * attaching it to this LinearLayout, and getTimerProgressView returns that inflated tree for the
 * caller to place. getTimerProgressView and updateUI switch between two looks. The prepare look
 * has a timer icon and a full blue progress bar. The recording look has a blinking recording icon,
 * a hidden bar and the visualizer. Callers then push remaining seconds through updateProgressbar
 * and audio amplitudes through updateWaveData.
 */
package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.visualizer.VisualizerViewVideoInterview;

public class TimerProgressViewVideoInterview extends LinearLayout{

    private Activity activity;
    private Context appContext;
    private ViewGroup timerProgressView;
    private ConstraintLayout timerConstraintView;
    private ImageView imageViewForStatus;
    private CustomTextView ctv_currentState;
    private CustomTextView ctv_timeRemaining;
    private VisualizerViewVideoInterview visualizerViewVideoInterview;
    private ProgressBar progressBar;

    public TimerProgressViewVideoInterview(Activity activity){
        // The application context is used for inflation and colors, while the Activity is kept for
        // density lookups.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        initView();
    }

    private void initView(){
        // A null root means the inflated views are not children of this LinearLayout; they appear
        // only where the returned group is added.
        View includeView = inflate(appContext, R.layout.timer_progress_layout, null);
        timerProgressView = includeView.findViewById(R.id.main_linear_layout);
        timerConstraintView = includeView.findViewById(R.id.timerContainerView);
        imageViewForStatus = includeView.findViewById(R.id.iv_timerIcon);
        ctv_currentState = includeView.findViewById(R.id.ctv_currentInterviewStatus);
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_prepare",R.string.autoview_v2_prepare));
        ctv_timeRemaining = includeView.findViewById(R.id.ctv_timeRemaining);
        progressBar = includeView.findViewById(R.id.progressbar_video_interview);
        visualizerViewVideoInterview = includeView.findViewById(R.id.visualizer);
    }

    /**
     * Sets the countdown to the full thinkingTime, then picks the prepare or recording look.
     */
    public ViewGroup getTimerProgressView(int thinkingTime, boolean isRecording){
        setThinkingTime(thinkingTime);
        if (isRecording){
            setupRecordingUI();
        }else {
            setupPrepareUI();
        }
        return timerProgressView;
    }

    private void setupPrepareUI(){
        imageViewForStatus.setImageResource(R.drawable.autoview_v2_timer);
        // The icon size is 19 scaled by the density value from CommonUtils, for both height and
        // width.
        imageViewForStatus.getLayoutParams().height = (int)(19 * CommonUtils.getDensity(activity));
        imageViewForStatus.getLayoutParams().width = (int)(19 * CommonUtils.getDensity(activity));
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_prepare",R.string.autoview_v2_prepare));
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.new_theme_blue_color)));
        visualizerViewVideoInterview.setVisibility(VISIBLE);
        // Stops any blink that setupRecordingUI started.
        imageViewForStatus.clearAnimation();
    }

    private void setupRecordingUI(){
        // The waveform starts empty for each recording.
        visualizerViewVideoInterview.clear();
        // Fades the icon from opaque to clear over 500 ms and back, repeating until cleared, so it
        // blinks once per second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageViewForStatus.setImageResource(R.drawable.autoview_v2_recording_icon);
        imageViewForStatus.getLayoutParams().height = (int)(13 * CommonUtils.getDensity(activity));
        imageViewForStatus.getLayoutParams().width = (int)(13 * CommonUtils.getDensity(activity));
        imageViewForStatus.startAnimation(animation);
        ctv_currentState.setText(CommonUtils.findString("autoview_v2_recording",R.string.autoview_v2_recording));
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, R.color.autoview_theme_green_color)));
        progressBar.setVisibility(GONE);
        visualizerViewVideoInterview.setVisibility(VISIBLE);
    }

    public void stopAnimating(){
        imageViewForStatus.clearAnimation();
    }

    public void updateUI(int thinkingTime, boolean isRecording){
        if (isRecording){
            setupRecordingUI();
        }else {
            setupPrepareUI();
        }
    }

    public void setThinkingTime(int thinkingTime){

        // formatElapsedTime takes seconds, so 90 shows 01:30. Max, progress and secondary progress
        // all equal thinkingTime, so the bar starts full.
        ctv_timeRemaining.setText(DateUtils.formatElapsedTime(thinkingTime));
        progressBar.setMax(thinkingTime);
        progressBar.setProgress(thinkingTime);
        progressBar.setSecondaryProgress(thinkingTime);
    }

    public void updateProgressbar(int thinkingTime){
        // Progress is measured against the max from setThinkingTime, so 30 out of 90 leaves the
        // bar a third full.
        progressBar.setProgress(thinkingTime);
        ctv_timeRemaining.setText(DateUtils.formatElapsedTime(thinkingTime));
    }

    public void updateWaveData(int amplitude){
        visualizerViewVideoInterview.addAmplitude(amplitude);
    }

    public void showViews(boolean isVideoRecording){
        // While recording, the visualizer replaces the bar. Otherwise the bar shows and the
        // visualizer is invisible but keeps its space.
        if (isVideoRecording) {
            progressBar.setVisibility(GONE);
            visualizerViewVideoInterview.setVisibility(VISIBLE);
        }else{
            progressBar.setVisibility(VISIBLE);
            visualizerViewVideoInterview.setVisibility(INVISIBLE);
        }
        timerConstraintView.setVisibility(VISIBLE);
    }

    public void hideViews(boolean isVideoRecording){
        // Both cases hide the progress bar, and the whole timer container is hidden after them.
        if (isVideoRecording) {
            progressBar.setVisibility(GONE);
            visualizerViewVideoInterview.setVisibility(VISIBLE);
        }else{
            progressBar.setVisibility(GONE);
            visualizerViewVideoInterview.setVisibility(INVISIBLE);
        }
        timerConstraintView.setVisibility(GONE);
    }

    public void clearVisualizer(){
        visualizerViewVideoInterview.clear();
    }

    public void setLineWidth(int totalTime){
        if(visualizerViewVideoInterview != null) {
            // Uses integer division: totalTime 19999 gives 19 and takes a narrow width, while
            // 20000 gives 20 and leaves the width unchanged.
            if (totalTime / 1000 < 20) {
                visualizerViewVideoInterview.setLineWidth(6);
                // The width is 6 in portrait and 8 otherwise; a missing Orientation preference
                // counts as Portrait.
                String screenOrientation =  CommonUtils.getDataFromSharedPreference(getContext(), "Orientation","Portrait");
                if(!screenOrientation.equalsIgnoreCase("Portrait")) {
                    visualizerViewVideoInterview.setLineWidth(8);
                }
            }
        }
    }

}
