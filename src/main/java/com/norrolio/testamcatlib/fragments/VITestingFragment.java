/*
 * Runs the audio/video check question of a test. When the view is created it opens an analysis
 * dialog that cannot be cancelled, and its listener drives a VideoInterviewAnalysisHelper and
 * copies back the helper's readiness flag and its network, video and audio status arrays. The user
 * can replay a recorded test clip. The old flow uses a MediaPlayer drawn on a TextureView and the
 * new flow uses a VideoView; CommonUtils.shouldFallBackToOldFlow picks the flow again at every
 * check. Proceed sends an answer map containing those arrays to the host. If the check was not
 * ready, a dialog first offers to record again. The flow and orientation checks in init,
 * videoPlayerListener and the playback methods must agree, because each branch touches only the
 * views that its own layout branch looked up.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionActivity;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.dialogs.VIAnalysisDialogFragment;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.VideoInterviewAnalysisHelper;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.HashMap;

public class VITestingFragment extends BaseAmcatQuestionFragment  implements TextureView.SurfaceTextureListener{

    /**
     * Host callback set in onAttach; it receives both the answer intent and the record-again
     * intent.
     */
    private FragmentSingleButtonInteractionCallback mListener;
    private ImageButton proceedLandscape;
    private CustomTextView proceedPortrait;
    /**
     * Old-flow player. It is created when the TextureView surface becomes available and is
     * released on completion, in onStop or in onDestroy.
     */
    private MediaPlayer videoMediaPlayer;
    private Answer answer;
    private ImageView imageView;
    private View playVideoLabel;
    private ConstraintLayout viewPlayButton;
    /**
     * Stays false until the analysis listener reports readiness. It decides whether proceed
     * submits at once or shows the warning dialog first.
     */
    private boolean isReadyToGo = false;
    /**
     * The three arrays start empty, so submitAnswer sends empty arrays if checkStatus never ran.
     */
    private JsonArray networkStatus = new JsonArray();
    private JsonArray videoStatus = new JsonArray();
    private JsonArray audioStatus = new JsonArray();
    private VideoView mVideoView;

    public static VITestingFragment newInstance(Answer answer) {
        VITestingFragment fragment = new VITestingFragment();
        Bundle args = new Bundle();
        // A null answer leaves the argument out, so init reads back null and both playback paths
        // log a warning and return.
        if (answer != null) {
            args.putParcelable("EXTRA_ANSWER_DATA_VIDEO_INTERVIEW", answer);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout choice must match init. The old flow has iv_play_video and a TextureView; the
        // new flow has view_play_button and a VideoView.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            return inflater.inflate(R.layout.fragment_vitesting_old, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_vitesting, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init must run first, because the listener setup uses the views and the answer that init
        // assigns.
        init(view);
        videoPlayerListener();
        showAnalysisDialog();
    }

    private void showAnalysisDialog() {
        VIAnalysisDialogFragment.AnalysisDialogListener dialogListener = new VIAnalysisDialogFragment.AnalysisDialogListener() {

            // Created only in the dialog's onViewCreated, so cancelAnalysis and checkStatus depend
            // on that call having come first.
            private VideoInterviewAnalysisHelper analysisHelper;

            @Override
            public void onViewCreated(VIAnalysisDialogFragment analysisDialog) {
                AMLog.d("showAnalysisDialog() onViewCreated called");
                analysisHelper = new VideoInterviewAnalysisHelper(VITestingFragment.this.getActivity(), analysisDialog, answer);
                analysisHelper.startAnalysis();
            }

            @Override
            public void cancelAnalysis() {
                analysisHelper.cancelAnalysis();
                // Readiness is read again after cancelling, so proceed follows whatever state the
                // helper is left in.
                isReadyToGo = analysisHelper.isReadyToGo();
            }

            @Override
            public void checkStatus() {
                // Copies the helper's results into fragment fields, and submitAnswer later sends
                // these fields to the host.
                isReadyToGo = analysisHelper.isReadyToGo();
                networkStatus = analysisHelper.getNetworkStatus();
                audioStatus = analysisHelper.getAudioStatus();
                videoStatus = analysisHelper.getVideoStatus();

            }

            @Override
            public void somethingWentWrong(String className, boolean isRequestingRecording) {
                // Only a QuestionActivity host can handle the failure; with any other host the
                // ClassCastException is just printed.
                try {
                ((QuestionActivity) VITestingFragment.this.getActivity()).somethingWentWrong(className);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        };
        VIAnalysisDialogFragment analysisFragment = new VIAnalysisDialogFragment();
        analysisFragment.setDialogListener(dialogListener);
        // Because it cannot be cancelled, back press and outside taps do not close the check; it
        // ends only through the listener's own calls.
        analysisFragment.setCancelable(false);
        analysisFragment.show(getFragmentManager(), "VIAnalysisDialogFragment");
        AMLog.d("showAnalysisDialog() called");
    }

    private void setupVideoPlayer(SurfaceTexture surfaceTexture) {
        if (answer == null){
            AMLog.w("Answer object  is null to play video");
            return;
        }
        // The clip has a fixed file name under the answer's proof path, for example the folder
        // path followed by /avTesting_video_c.mp4.
        String videoPath = answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4";
        if (TextUtils.isEmpty(videoPath)) {
            AMLog.w("Video path is null to play video");
            return;
        }

        // Wraps the TextureView's texture so the player draws its frames into it.
        Surface surface = new Surface(surfaceTexture);
        try {
            videoMediaPlayer = new MediaPlayer();
            videoMediaPlayer.setDataSource(answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4");
            videoMediaPlayer.setSurface(surface);
            // Preparation happens in the background, and playVideo's start() depends on it having
            // finished by the time the user taps play.
            videoMediaPlayer.prepareAsync();
            videoMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends, the play control of the active flow is shown again, this
                    // player is released and a new one is built on the same texture so the clip
                    // can be replayed.
                    if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
                        imageView.setVisibility(View.VISIBLE);
                        playVideoLabel.setVisibility(View.VISIBLE);
                    } else {
                    viewPlayButton.setVisibility(View.VISIBLE);
                    }
                    stopVideoPlayer();
                    if (surfaceTexture != null) setupVideoPlayer(surfaceTexture);
                }
            });


        } catch (IllegalArgumentException e) {
            // Setup errors are only logged; nothing is shown to the user.
            AMLog.e(e.getMessage());
        } catch (SecurityException e) {
            AMLog.e(e.getMessage());
        } catch (IllegalStateException e) {
            AMLog.e(e.getMessage());
        } catch (IOException e) {
            AMLog.e(e.getMessage());
        }
    }

    /**
     * Each play handler hides its play control before playback starts, and the control comes back
     * only in the completion callback.
     */
    private void videoPlayerListener() {
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setVisibility(View.GONE);
                    playVideoLabel.setVisibility(View.GONE);
                    playVideo();
                }
            });
        } else {
            viewPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPlayButton.setVisibility(View.GONE);
                    playVideo();
                }
            });
        }

        // The proceed view depends on the stored Orientation preference, which defaults to
        // Portrait, matching the view that init looked up.
        if (!CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            if (CommonUtils.getDataFromSharedPreference(getActivity(), "Orientation", "Portrait").equalsIgnoreCase("Portrait")) {
                proceedPortrait.setOnClickListener(onProceedClickListener);
            } else {
                proceedLandscape.setOnClickListener(onProceedClickListener);
            }
        } else {
            proceedPortrait.setOnClickListener(onProceedClickListener);
        }
    }

    /**
     * Shared by whichever proceed view init found.
     */
    private View.OnClickListener onProceedClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            if(!isReadyToGo){
                showAlertDialog();
            }else {
                submitAnswer();
            }
        }
    };

    private void submitAnswer() {
        // Payload fields: a fixed frame rate of 15, the recorded flag, frame orientation 0, the
        // testing marker 1, and errorMessages holding the three status arrays as last copied from
        // the analysis helper.
        HashMap<String,Object> answerResponse = new HashMap<>(4);
        answerResponse.put("frameRate", 15);
        answerResponse.put("isVideorecorded",true);

        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            answerResponse.put("frameOrientation", 0);
        } else {
            answerResponse.put("frameOrientation", 0);
        }
        answerResponse.put("isTestingQuestion", 1);

        HashMap<String,Object> errorData = new HashMap<>();
        errorData.put("networkErrors",networkStatus);
        errorData.put("videoErrors",videoStatus);
        errorData.put("audioErrors",audioStatus);

        answerResponse.put("errorMessages",errorData);

        // Sets the response on the answer read from the arguments, then sends that answer as an
        // extra on the answer intent.
        answer.setAnswerResponse(answerResponse);
        Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_ANSWER");
        intent.putExtra("EXTRA_VIDEO_INTERVIEW_ANSWER",answer);
        mListener.onActionPerformed(intent);
    }


    private void stopVideoPlayer(){
        // Releases the player only when it is not playing, which holds inside the completion
        // callback. onStop handles a playing player and onDestroy handles any player still left.
        if (videoMediaPlayer != null && !videoMediaPlayer.isPlaying()) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
        }
    }
    private void playVideo() {

        // The old flow starts the prepared MediaPlayer and does nothing if there is none. The new
        // flow loads and plays the clip through the VideoView on every tap.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            if (videoMediaPlayer != null)
                videoMediaPlayer.start();
        }
        else{
            playVideoV2();
        }

    }

    private void init(View view) {
        TextView tvAutoviewPlayResponses = (TextView) view.findViewById(R.id.textView2);
        tvAutoviewPlayResponses.setText(CommonUtils.findString("autoview_play_response_text",R.string.autoview_play_response_text));
        // The arguments must exist, which newInstance ensures; the answer inside them may still be
        // null.
        answer = (Answer) getArguments().getParcelable("EXTRA_ANSWER_DATA_VIDEO_INTERVIEW");

        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            imageView = (ImageView) view.findViewById(R.id.iv_play_video);
            playVideoLabel = view.findViewById(R.id.text_play_video);
        } else {
            viewPlayButton = (ConstraintLayout) view.findViewById(R.id.view_play_button);
        }

        // The id btn_video_interview_testing_proceed is a text view in portrait and in the old
        // layout, but an image button in new-flow landscape. Only the matching field is set and
        // the other stays null.
        if (!CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            if (CommonUtils.getDataFromSharedPreference(getActivity(), "Orientation", "Portrait").equalsIgnoreCase("Portrait")) {
                proceedPortrait = (CustomTextView) view.findViewById(R.id.btn_video_interview_testing_proceed);
                proceedPortrait.setText(CommonUtils.findString("proceed",R.string.proceed));
            } else {
                proceedLandscape = (ImageButton) view.findViewById(R.id.btn_video_interview_testing_proceed);
            }
        } else {
            proceedPortrait = (CustomTextView) view.findViewById(R.id.btn_video_interview_testing_proceed);
        }

        // The old flow waits for the TextureView surface, whose callback runs setupVideoPlayer.
        // The new flow keeps the VideoView invisible until playVideoV2 runs.
        if (CommonUtils.shouldFallBackToOldFlow(getActivity())) {
            TextureView mTextureView = (TextureView) view.findViewById(R.id.video_view);
            mTextureView.setSurfaceTextureListener(this);
        } else {
            mVideoView = (VideoView) view.findViewById(R.id.videoViewForVIT);
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }

    private void playVideoV2(){
        if (answer == null){
            AMLog.w("Answer object  is null to play video");
            return;
        }
        String videoPath = answer.getAnswerProofImagePath() + "/avTesting_video_c.mp4";
        if (TextUtils.isEmpty(videoPath))
            return;

        // The clip is loaded from the file path on every play, and the VideoView becomes visible
        // only at this point.
        mVideoView.setVideoURI(Uri.parse(videoPath));
        mVideoView.requestFocus();
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.start();

        // On completion the player is stopped and the play button returns so the user can replay
        // the clip.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                viewPlayButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the callback gets a RuntimeException here instead of failing later
        // when submitting.
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        // Stops and releases the player only if it is still playing. A prepared player that is not
        // playing survives onStop and is released in onDestroy.
        if (videoMediaPlayer != null && videoMediaPlayer.isPlaying()) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
            AMLog.d("audio stopped");
        }
        super.onStop();
    }

    // alert dialog for showing alert message and to ask user whether to re record the video again
    public AlertDialog showAlertDialog() {
        // Asks what to do after a failed quality check. Record again sends the record-again
        // intent, while start interview submits anyway with the current status arrays.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        builder.setCancelable(true);
        builder.setTitle(CommonUtils.findString("tittle_alert",R.string.tittle_alert));
        // Setting Dialog Message
        builder.setMessage(CommonUtils.findString("msg_warn_quality_check",R.string.msg_warn_quality_check));

        // Setting positive "record again" button
        builder.setPositiveButton(CommonUtils.findString("btn_record_again", R.string.btn_record_again), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                recordAgain();
                dialog.dismiss();
            }
        });

        // Setting negative "start interview" button
        builder.setNegativeButton(CommonUtils.findString("btn_start_interview", R.string.btn_start_interview), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitAnswer();
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Shows the dialog only when the activity is not finishing; the created dialog is returned
        // either way.
        if (!getActivity().isFinishing()){
            alertDialog.show();
        }

        return alertDialog;
    }

    /**
     * The host decides how to record again; this fragment only sends the action.
     */
    private void recordAgain(){
            Intent intent = new Intent("ACTION_VIDEO_INTERVIEW_TESTING_RECORD_AGAIN");
            mListener.onActionPerformed(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AMLog.d("Destroy: VITestingFragment");
        if (videoMediaPlayer != null) {
            videoMediaPlayer.stop();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
        }
    }

    /**
     * Left empty: this question builds its views in onCreateView and init.
     */
    @Override
    public void assembleViewFromParts() {

    }

    /**
     * Left empty: the fragment moves on through the proceed button instead.
     */
    @Override
    public void onNextClickListener() {

    }

    /**
     * Fires only in the old flow, because only there does init register this fragment as the
     * texture listener.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        setupVideoPlayer(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the texture to the app instead of the TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
