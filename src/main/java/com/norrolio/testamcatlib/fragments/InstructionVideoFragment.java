/*
 * Streams an instruction video in a VideoView, offering a play/pause toggle, a replay button, a
 * progress bar refreshed by a one-second Handler loop and a proceed button. The video name and
 * action type arrive as arguments from newInstance and are read in onActivityCreated; onStart then
 * loads and starts the video. The counter timer is shared by the info, error and progress
 * callbacks: it counts seconds while buffering or after an error, and reaching 15 triggers a
 * slow-network or network-error dialog. Proceeding forwards the action type to the host only after
 * playback completes or fails, and player events are logged through CommonUtils.saveLogIntoDB.
 */
package com.norrolio.testamcatlib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;

public class InstructionVideoFragment extends Fragment {

    /**
     * Full URL, built in onActivityCreated from the API base URL, a fixed instructions path and
     * the video argument; it stays null when no arguments were set.
     */
    private String videoLink;
    private VideoView mVideoView;
    private ImageView imagePlayView, replayImage;
    private ProgressBar mProgressBar, seekbarProgress;
    /**
     * Posts startProgress every second on the thread that created the fragment, so the loop and
     * the views it updates run on the same thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts at 1 so the progress loop counts from launch. Buffering end and rendering start reset
     * it to 0, which stops the counting; buffering start and errors make it non-zero again.
     */
    private int timer = 1;
    /**
     * Limits the slow-internet dialog to one showing; later threshold hits show the network-error
     * dialog instead.
     */
    private int videoDialogAlertCount = 0;
    /**
     * Set by the error listener. It suppresses the slow-internet dialog and makes the
     * network-error dialog reload the source when dismissed.
     */
    private boolean videoError = false;
    AlertDialog mDialog;
    /**
     * True between onPause and onResume; while set, startProgress stops rescheduling itself.
     */
    private boolean paused = false;
    /**
     * Set once the network-error dialog is dismissed; after that, reaching the timer threshold
     * shows no further dialogs.
     */
    private boolean neverShow = false;


    private static final String VIDEO = "video";
    private FragmentSingleButtonInteractionCallback mInteractionCallback;
    private AnswerSubmitButtonView mSubmitButtonView;
    private String actionType;
    /**
     * Set on completion or on any player error. It lets the proceed button forward the action and
     * stops onResume from restarting playback.
     */
    private boolean is_completed;

    /**
     * Tag values on the play/pause image: PAUSE means the video should be playing and the pause
     * icon is shown, while PLAY means the user paused it.
     */
    private static final String PAUSE = "pause";
    private static final String PLAY = "play";

    /**
     * param1 is the video file name appended to the instructions path; param2 becomes the Intent
     * action sent to the host when the user proceeds.
     */
    public static Fragment newInstance(String param1, String param2) {
        Fragment fragment = new InstructionVideoFragment();
        Bundle args = new Bundle();
        args.putString(VIDEO, param1);
        args.putString("EXTRA_ACTION_TYPE", param2);
        fragment.setArguments(args);
        return fragment;
    }


    public InstructionVideoFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruction_video, container, false);

        init(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            videoLink = ApiUrl.getBaseUrl() + "/web/questions-data/instructions/mobile/" + getArguments().getString(VIDEO);
            actionType = getArguments().getString("EXTRA_ACTION_TYPE");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The callback is kept only when the activity implements
        // FragmentSingleButtonInteractionCallback; otherwise the field stays null.
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback)
            mInteractionCallback = (FragmentSingleButtonInteractionCallback) activity;
    }

    /**
     * The views must be found before the listener setup methods run, because each of them
     * dereferences these fields.
     */
    private void init(View view) {

        mVideoView = view.findViewById(R.id.videoView);
        imagePlayView = view.findViewById(R.id.play_pause_image);
        mProgressBar = view.findViewById(R.id.progressBar);
        mSubmitButtonView = view.findViewById(R.id.answerSubmitButtonView);
        seekbarProgress = view.findViewById(R.id.seekbar_progress);
        replayImage = view.findViewById(R.id.replay_image);


        // Sets the tag to PAUSE because playback is started automatically, so the first tap on the
        // toggle pauses.
        initializeValue();

        setbufferringInfoListerner();
        setOnVideoCompleteListener();
        setVideoPlayListener();
        setReplayListener();
        setVideoErrorListener();

        setAnswerSubmitView();
    }

    private void setVideoErrorListener() {


        // Each error writes a generic log entry and then a specific one. -110 and 100 match
        // MediaPlayer's timed-out and server-died codes; any other code is logged generically a
        // second time.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Marking the video complete on error lets the user proceed even though the video
                // did not finish.
                is_completed = true;
                CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction error", "error MediaPlayer what  " + i, "info", "", false, "not available");
                switch (i) {
                    case -110:
                        CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction timed out", "", "info", "", false, "not available");
                        break;
                    case 100:
                        CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction server died", "", "info", "", false, "not available");
                        break;
                    default:
                        CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction error", "error MediaPlayer what  " + i, "info", "", false, "not available");
                        break;
                }
                // If rendering had reset the timer to 0, this restarts the count, so the loop
                // reaches 15 about 14 seconds later and shows the network-error dialog (videoError
                // suppresses the slow-internet one).
                timer += 1;
                videoError = true;
                return false;
            }
        });
    }


    private void setReplayListener() {
        replayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks to the first millisecond and restarts playback. The tag, icon and progress
                // bar are reset at once so the toggle matches the playing state without waiting
                // for the next tick; is_completed stays as it was.
                mVideoView.seekTo(1);
                mVideoView.start();
                imagePlayView.setTag(PAUSE);
                imagePlayView.setImageResource(R.drawable.pause_enable);
                seekbarProgress.setProgress(0);

            }
        });
    }

    private void initializeValue() {

        imagePlayView.setTag(PAUSE);

    }

    private void setAnswerSubmitView() {
        // Button state 1 with the proceed label is applied once at setup; the label does not
        // change after completion.
        mSubmitButtonView.setButtonState(1, CommonUtils.findString("proceed", R.string.proceed));
        mSubmitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_completed) {
                    // The host receives an Intent whose action is the actionType argument and
                    // decides what comes next.
                    mInteractionCallback.onActionPerformed(new Intent(actionType));
                } else {
                    // The button is disabled while the not-finished dialog is open and re-enabled
                    // by its OK handler, so repeated taps cannot stack dialogs.
                    mSubmitButtonView.setEnabled(false);
                    mDialog = TestUtil.showAlertDialog(getActivity()
                            , ""
                            , CommonUtils.findString("vi_dialog_message_on_instruction_video_complete", R.string.vi_dialog_message_on_instruction_video_complete)
                            , CommonUtils.findString("action_OK", R.string.action_OK)
                            , false
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    mSubmitButtonView.setEnabled(true);
                                }
                            });
                }

            }
        });
    }


    private void setVideoPlayListener() {
        imagePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not VideoView.isPlaying, decides the action, so the tag must be kept in
                // step with every start and pause made elsewhere.
                if (PLAY.equals(imagePlayView.getTag())) {
                    mVideoView.start();
                    imagePlayView.setTag(PAUSE);
                    imagePlayView.setImageResource(R.drawable.pause_enable);
                } else {
                    mVideoView.pause();
                    imagePlayView.setTag(PLAY);
                    imagePlayView.setImageResource(R.drawable.play_enable);
                }
            }
        });
    }

    private void setOnVideoCompleteListener() {
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                is_completed = true;
                CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction complete", "", "info", "", false, "not available");
            }
        });
    }

    private void setbufferringInfoListerner() {
        // The info listener can only be attached to the MediaPlayer, which VideoView exposes once
        // prepared. Buffering start shows the spinner and resumes counting; buffering end and
        // rendering start hide it and reset the timer to 0. These three cases return true, and
        // other info codes return false.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {

                        switch (i) {

                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mProgressBar.setVisibility(View.VISIBLE);
                                CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction buffering start", "", "info", "", false, "not available");
                                timer += 1;
                                return true;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                mProgressBar.setVisibility(View.GONE);
                                timer = 0;
                                CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction buffering end", "", "info", "", false, "not available");
                                return true;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mProgressBar.setVisibility(View.GONE);
                                timer = 0;
                                CommonUtils.saveLogIntoDB(getActivity().getApplicationContext(), "video instruction rendering start", "", "info", "", false, "not available");
                                return true;
                        }
                        return false;
                    }
                });
            }
        });
    }


    private void initializePlayer() {
        // Called from onStart and from the network-error dialog after an error, to reload the
        // source and seek to the first millisecond.
        mVideoView.setVideoPath(videoLink);
        mVideoView.seekTo(1);
    }

    private Runnable startProgress = new Runnable() {
        @Override
        public void run() {
            // Percent played from position and duration; multiplying by 1.0 forces floating-point
            // division, so 30000 ms of 120000 ms gives 25 rather than 0.
            int mediaPos_new = mVideoView.getCurrentPosition();
            int mediaMax_new = mVideoView.getDuration();
            int progress = (int) ((mediaPos_new * 1.0 / mediaMax_new) * 100);
            seekbarProgress.setProgress(progress);

            // Only a running count is advanced; a timer of 0 stays at 0 until buffering start, an
            // error or a slow-internet OK restarts it.
            if (timer >= 1)
                timer += 1;

            if (timer >= 15 && !neverShow) {

                // First threshold hit without an error shows the slow-internet dialog. Its OK
                // handler restarts playback when the spinner is visible or the video is not
                // playing, and bumps timer so counting continues.
                if (videoDialogAlertCount < 1 && !videoError) {
                    mDialog = TestUtil.showAlertDialog(getActivity()
                            , CommonUtils.findString("alert_title_network_alert", R.string.alert_title_network_alert)
                            , CommonUtils.findString("slow_internet_speed", R.string.slow_internet_speed)
                            , CommonUtils.findString("action_OK", R.string.action_OK)
                            , true
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mDialog.dismiss();
                                    if (mProgressBar.getVisibility() == View.VISIBLE ||
                                            !mVideoView.isPlaying()) {
                                        mVideoView.start();
                                        timer += 1;
                                    }
                                }
                            });
                    videoDialogAlertCount += 1;
                } else {
                    // Shown on a later threshold hit or after an error. OK reloads the source if
                    // there was an error, starts playback only when connected, clears videoError
                    // and sets neverShow so no more threshold dialogs appear.
                    mDialog = TestUtil.showAlertDialog(getActivity()
                            , CommonUtils.findString("alert_title_network_error", R.string.alert_title_network_error)
                            , CommonUtils.findString("msg_network_error", R.string.msg_network_error)
                            , CommonUtils.findString("action_OK", R.string.action_OK)
                            , true
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mDialog.dismiss();

                                    if (videoError) {
                                        initializePlayer();
                                    }

                                    if (Utility.isConnectingToInternet(getActivity()))
                                        mVideoView.start();
                                    videoError = false;
                                    neverShow = true;
                                }
                            });
                }
                // Resetting to 0 stops the count after any dialog, until something makes the timer
                // non-zero again.
                timer = 0;
            }
            // The loop ends while paused; onResume starts a new chain.
            if (!paused)
                mHandler.postDelayed(startProgress, 1000);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
        // onResume runs right after this; it removes pending callbacks before posting again, so
        // only one progress chain is active.
        mHandler.postDelayed(startProgress, 1000);


        // Without a connection the video is loaded but not started, and an informational dialog is
        // shown instead.
        if (Utility.isConnectingToInternet(getActivity()))
            mVideoView.start();
        else
            mDialog = TestUtil.showAlertDialog(getActivity()
                    , ""
                    , CommonUtils.findString("internetUnavailable", R.string.internetUnavailable)
                    , CommonUtils.findString("action_OK", R.string.action_OK)
                    , false
                    , new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting paused first makes the next tick stop rescheduling; the tag is left untouched so
        // onResume can tell whether the user had paused.
        paused = true;
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only when returning from a pause, when the user had not paused it via
        // the toggle (tag PAUSE) and when the video is not complete.
        if (paused && PAUSE.equals(imagePlayView.getTag()) && !is_completed)
            mVideoView.start();
        paused = false;
        mHandler.removeCallbacks(startProgress);
        mHandler.postDelayed(startProgress, 1000);
    }

}
