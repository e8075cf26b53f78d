/*
 * Renders an animated question scene in a 4:3 area sized from the screen width: a background
 * image, character views placed on a 16 by 12 grid with frame-by-frame PNG animations, a speech
 * banner and a start button, plus the question text and answer options. Pressing start drains
 * animationQueue one step at a time. A step with dialog shows its text and plays a .wav, where
 * onPrepared starts the speaker's frames and onCompletion stops them and takes the next step; a
 * step without dialog slides its character and continues when the slide ends. Answer clicks mark
 * options best (1) or worst (2), and submit sends the chosen pair as JSON to the host activity,
 * which must implement the interaction callback.
 */
package com.norrolio.testamcatlib.dev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.AnimHandler;
import com.norrolio.testamcatlib.model.SJTAnimationCharacter;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SJTAnimationScene;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ImageUtil;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SJTAnimationFragmentCopy extends BaseAmcatQuestionFragment implements AnswerSubmitButtonView.NextClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Size of the 4:3 drawing area in pixels, set by calculateScreenRatio before any view is
     * built; every grid position and character size is derived from these two values.
     */
    private int aspectScreenWidth, aspectScreenHeight;

    private TextView bannerText;
    /**
     * FIFO of animation steps, consumed head first by startMediaPlayerAndAnimation; it is created
     * in the constructor so it is never null when the start button is pressed.
     */
    private Queue<AnimHandler> animationQueue;
    private MediaPlayer mediaPlayer;
    /**
     * Character views keyed by their database character id, filled once per bindAnimationView.
     */
    private MyLinkedHashMap<Integer, ImageView> characterViewList;
    private FragmentSingleButtonInteractionCallback interactionListener;
    private SJTAnimationQuestion questionModel;


    //total questions in the module
    private int totalQuestionCount;

    private ImageView parentImageView;
    /**
     * Step currently playing; onPrepared reads its character view, so it must be set before the
     * player is prepared.
     */
    private AnimHandler animHandler;
    /**
     * Frames of the character currently speaking, started in onPrepared and stopped in
     * onCompletion.
     */
    private AnimationDrawable animationDrawable;
    private AnswerSubmitButtonView submitButtonView;

    /**
     * Maps each answer option to the counter its view reported: 1 for best, 2 for worst.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();
    /**
     * Holds the "best" and "worst" keys rebuilt from bestWorstAnswerMap; this is what
     * onNextClickListener serializes on submit.
     */
    private MyLinkedHashMap<String, String> answerMap = new MyLinkedHashMap<>();

    public SJTAnimationFragmentCopy() {
        animationQueue = new LinkedList<>();
    }


    /**
     * The bundle is only stored here; its values are read later in onCreate.
     */
    public static SJTAnimationFragmentCopy newInstance(Bundle bundle) {
        SJTAnimationFragmentCopy fragment = new SJTAnimationFragmentCopy();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the question model, module size and language flags from the arguments; with no
     * arguments these fields keep their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questionModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");
            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }
    }

    /**
     * Order matters: the screen ratio must be known before any view is sized, and the media player
     * exists before any scene can play.
     */
    @Override
    public void assembleViewFromParts() {
        calculateScreenRatio();
        createAddSubmitDemoButtonView();

        initializeMediaPlayer();

        bindQuestionView();
        bindAnimationView();

        bindAnswerViewSJT();

        bindSubmitView();
    }

    /**
     * Height is three quarters of the width, e.g. a 1080 px wide screen gives a 1080 by 810 area.
     */
    private void calculateScreenRatio() {
        aspectScreenWidth = getScreenWidth();
        aspectScreenHeight = getAspectHeight(aspectScreenWidth);
    }

    private void bindQuestionView() {
        setDataToInfoView(questionModel.getDirections());
        setQuestionNumberViewText(questionModel.getQuestionNumber(), totalQuestionCount);
        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String imagePath) {

            }
        });

        setQuestionView(questionView);

        getFlQuestionContainer().addView(questionView);
    }

    private void bindAnimationView() {

        // Views are only built while the activity is alive, so a finishing activity gets no scene.
        if (!getActivity().isFinishing()) {

            FrameLayout container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams parentImageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            parentImageView = new ImageView(getActivity());
            parentImageView.setLayoutParams(parentImageViewParams);

            container.addView(parentImageView);
            getFlStatementContainer().addView(container);
            getFlStatementContainer().setVisibility(View.VISIBLE);
            // The background is decoded after parentImageView is assigned, because
            // setImageWithScaling only shows a toast when that view is null.
            setImageWithScaling(getAnimationBackgroundPath());

            setAnimationCharacter(container, questionModel.getCharactersList());
        }
    }

    /**
     * Each character gets a view sized 31% by 80% of the area, placed by grid margins and tagged
     * with its model so later steps can read it back.
     */
    private void setAnimationCharacter(FrameLayout container, ArrayList<SJTAnimationCharacter> characterList) {
        characterViewList = new MyLinkedHashMap<>();
        for (int i = 0; i < characterList.size(); i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(calculateCharacterWidth(), calculateCharacterHeight());
            SJTAnimationCharacter character = characterList.get(i);
            ImageView characterView = new ImageView(getActivity());
            characterView.setBackgroundColor(Color.YELLOW);
            characterView.setLayoutParams(params);
            int x_pos = getWidthOfGrid(aspectScreenWidth, character.getPosX());
            int y_pos = getHeightOfGrid(aspectScreenHeight, character.getPosY());
            AnimationDrawable animationDrawable = getAnimationDrawable(character);
            characterView.setTag(character);
            // This replaces the yellow colour set above, so the frame animation is what shows.
            characterView.setBackground(animationDrawable);
            setCharacterPosition(characterView, x_pos, y_pos);
            // A character id repeated in the list maps to the view created last.
            characterViewList.put(characterList.get(i).getDbCharacterId(), characterView);
            container.addView(characterView);
        }

        // The banner and start button are added after the characters, so the FrameLayout draws
        // them on top.
        addBannerOnScreen(container);

        addStartButtonView(container);
    }

    /**
     * Fixed 280 px wide bubble at the top centre; its background is swapped between green and
     * orange per speaking step.
     */
    private void addBannerOnScreen(FrameLayout container) {
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(280, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerText = new TextView(getActivity());
        bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bannerText.setLayoutParams(bannerParams);
        bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.speech_bubble_green));
        container.addView(bannerText);
    }

    /**
     * Fixed 150 px wide button in the centre of the scene; a click starts the step chain.
     */
    private void addStartButtonView(FrameLayout container) {
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(150, FrameLayout.LayoutParams.WRAP_CONTENT);
        Button startButton = new Button(getActivity());
        buttonParams.gravity = Gravity.CENTER;
        startButton.setLayoutParams(buttonParams);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeAnimationObject();
            }
        });
        container.addView(startButton);
    }

    /**
     * 80% of the area height, e.g. 810 gives 648 px.
     */
    private int calculateCharacterHeight() {
        return (aspectScreenHeight * 80) / 100;
    }

    /**
     * 31% of the area width with integer division, e.g. 1080 gives 33480 / 100 = 334 px.
     */
    private int calculateCharacterWidth() {
        return (aspectScreenWidth * 31) / 100;
    }

    /**
     * Position is applied as left and top margins inside the FrameLayout, so x_pos and y_pos are
     * offsets from its top-left corner; fractions are dropped by the casts.
     */
    private void setCharacterPosition(ImageView characterView, float x_pos, float y_pos) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) characterView.getLayoutParams();
        params.leftMargin = (int) x_pos;
        params.topMargin = (int) y_pos;
        characterView.setLayoutParams(params);
        characterView.setClickable(false);
    }

    /**
     * Decodes the file to fit the 4:3 area, then rescales the result to the same bounds before
     * showing it.
     */
    public void setImageWithScaling(String fileName) {
        if (parentImageView != null) {
            Bitmap scaledBitmap = ImageUtil.decodeFile(fileName, aspectScreenWidth, aspectScreenHeight, ImageUtil.ScalingLogic.FIT);
            Bitmap unscaledBitmap = ImageUtil.createScaledBitmap(scaledBitmap, aspectScreenWidth, aspectScreenHeight, ImageUtil.ScalingLogic.FIT);
            parentImageView.setImageBitmap(unscaledBitmap);
            AMLog.d("scaled width : " + parentImageView.getWidth() + " scaled height : " + parentImageView.getHeight());
        } else {
            DebugToast.show(getActivity(), "imageview null");
        }

    }

    /**
     * Builds a one-shot animation from every PNG under the character's action directory, each
     * frame held 50 ms, so 20 frames play for 1000 ms and then stop. A missing directory gives an
     * animation with no frames.
     */
    private AnimationDrawable getAnimationDrawable(SJTAnimationCharacter character) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(true);
        List<File> widthList = getListFiles(new File(getAnimationCharacterPath(character)));

        for (int i = 0; i < widthList.size(); i++) {
            animationDrawable.addFrame(Drawable.createFromPath(widthList.get(i).getAbsolutePath()), 50);
        }
        return animationDrawable;
    }

    /**
     * Used for steps without dialog; the end callback dequeues the next step, so the chain keeps
     * going without any sound.
     */
    private void moveCharacterOnSurface(ImageView toBeMovedCharacterView, int x_coordinate_of_grid) {

        // Offsets are relative to the view's laid-out position, so the character slides from
        // where it stands to x_coordinate_of_grid over 1500 ms, and the fill keeps it there.
        int toX = x_coordinate_of_grid - toBeMovedCharacterView.getLeft();
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(1500);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMediaPlayerAndAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toBeMovedCharacterView.startAnimation(translateAnimation);

    }


    /**
     * Divides the area height into 12 rows, e.g. height 810 and row 3 give 2430 / 12 = 202 px.
     */
    private int getHeightOfGrid(int aspectScreenHeight, int y_pos) {
        return (aspectScreenHeight * y_pos) / 12;
    }


    /**
     * Divides the area width into 16 columns, e.g. width 1080 and column 4 give 270 px.
     */
    private int getWidthOfGrid(int aspectScreenWidth, int x_pos) {
        return (aspectScreenWidth * x_pos) / 16;
    }

    /**
     * Every selection is recorded with its counter and the whole answer state is re-evaluated at
     * once.
     */
    private void bindAnswerViewSJT() {
        getFlAnswerContainer().addView(getSJTOptionViews(questionModel, new AnswerGroupSJT.BestWorstAnswerListener() {
            @Override
            public void onAnswerSelected(String selectedAnswer, int counter) {
                bestWorstAnswerMap.put(selectedAnswer, counter);
                handleAnswerViewClick();
            }
        }));
    }

    private void bindSubmitView() {
        submitButtonView = createAddSubmitDemoButtonView();
    }

    /**
     * Integer division rounds the quarter down, e.g. 1081 gives 1081 - 270 = 811.
     */
    private int getAspectHeight(int aspectScreenWidth) {
        return aspectScreenWidth - (aspectScreenWidth / 4);
    }


    /**
     * Returns the default display width in physical pixels, not density-independent units.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        AMLog.d("aspect width : " + width);
        AMLog.d("check dip of devices : " + displayMetrics.densityDpi + " density : " + displayMetrics.density);
        return width;
    }


    private File getFile(String baseUrl) {
        return CommonUtils.getFileByPath(getAnimationBackgroundPath());
    }

    /**
     * Collects PNGs recursively, ordered by name length and then by name, so numbered frames
     * keep their order. A missing directory yields no files.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files == null) {
            return inFiles;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Shorter names sort first and equal lengths sort by text, so "1.png", "10.png",
                // "2.png" become 1.png, 2.png, 10.png.
                int byLength = a.getName().length() - b.getName().length();
                return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                // The suffix check is case-sensitive, so files ending in ".PNG" are not used as
                // frames.
                if (file.getName().endsWith(".png")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Every scene uses the same background, 1.png in the backgrounds folder under the base URL.
     */
    private String getAnimationBackgroundPath() {
        return questionModel.getAnimationBaseUrl() + "images/backgrounds/1.png";
    }

    /**
     * The frame directory is chosen by character id, then orientation, expression and action, so a
     * change to any of these selects a different frame set.
     */
    private String getAnimationCharacterPath(SJTAnimationCharacter character) {
        return questionModel.getAnimationBaseUrl() + "/images/characters/" + character.getDbCharacterId() + "/" + character.getFaceOrientation() + "/" + character.getFaceExpression() + "/" + character.getAction();
    }

    /**
     * Converts a 1-based order to a list index, e.g. order 2 returns the id of the second
     * character; orders of 1 or less return -1.
     */
    private int getDbCharacterIdForSound(int order) {
        if (order > 1) {
            return questionModel.getCharactersList().get(order - 1).getDbCharacterId();
        }
        return -1;
    }

    /**
     * Yields base + "sounds/" + question number + "/" + step, e.g. question 5 step 3 gives base +
     * "sounds/5/3"; scenes with no dialog get null.
     */
    private String getSoundFile(int viewStep, SJTAnimationScene scene) {
        String path = null;
        if (scene != null && scene.getDialog() != null && scene.getDialog().length() > 0) {
            path = questionModel.getAnimationBaseUrl() + "sounds/" + questionModel.getQuestionNumber() + "/" + viewStep;
        }
        return path;
    }


    /**
     * Both attach overloads route to handleOnAttach, so the host check runs whichever one the
     * platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleOnAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleOnAttach(context);
    }

    /**
     * The callback is only held between attach and detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * Releases the player and clears the field, so initializeMediaPlayer would build a new one if
     * called later.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Serializes answerMap with Gson and sends it to the host in the EXTRA_SELECTED_ANSWER extra.
     */
    @Override
    public void onNextClickListener() {
        Gson gson = new Gson();
        String selectedAnswer = gson.toJson(answerMap);
        AMLog.d("selected answer best worst : " + answerMap);
        interactionListener.onActionPerformed(prepareAnswerIntent(selectedAnswer));
    }

    private Intent prepareAnswerIntent(String selectedAnswer) {
        Intent answerIntent = new Intent();
        answerIntent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        answerIntent.putExtra("EXTRA_SELECTED_ANSWER", selectedAnswer);
        return answerIntent;
    }


    /**
     * The host activity must implement FragmentSingleButtonInteractionCallback; any other host
     * fails at attach with a RuntimeException.
     */
    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * The submit button is enabled (state 1) only when exactly one option is marked best and
     * exactly one worst; an empty map or any other mix gives state -1.
     */
    private void handleAnswerViewClick() {
        if (bestWorstAnswerMap.size() <= 0) {
            submitButtonView.setButtonState(-1);
            return;
        }

        // 1 marks the best answer, 2 the worst
        int bestIndex = 0, worstIndex = 0;
        // Counters other than 1 or 2 are ignored. For example, {A=1, C=2} sets best A, worst C and
        // enables submit, while {A=1, B=1} counts two bests and disables it.
        for (int i = 0; i < bestWorstAnswerMap.size(); i++) {
            switch (bestWorstAnswerMap.getValue(i)) {
                case 1:
                    answerMap.put("best", bestWorstAnswerMap.getKey(i));
                    bestIndex++;
                    break;
                case 2:
                    answerMap.put("worst", bestWorstAnswerMap.getKey(i));
                    worstIndex++;
                    break;
            }
        }

        if (bestIndex == 1 && worstIndex == 1) {
            submitButtonView.setButtonState(1);
        } else {
            submitButtonView.setButtonState(-1);
        }
    }


    /**
     * Reached from the start button; hands off to startMediaPlayerAndAnimation, which returns at
     * once when no steps are queued.
     */
    private void storeAnimationObject() {

        List<SJTAnimationScene> scenesList = questionModel.getScenesList();

        for (int i = 0; i < scenesList.size(); i++) {
        }
        startMediaPlayerAndAnimation();
    }

    /**
     * Runs one step per call and is called again from onCompletion or when a slide ends, so steps
     * play in queue order, one after another.
     */
    private void startMediaPlayerAndAnimation() {
        bannerText.setVisibility(View.GONE);

        // Returns when the queue is empty, which also ends the chain after the last scene.
        // Nothing shown here ever adds to animationQueue.
        if (animationQueue.isEmpty()) {
            return;
        }
        animHandler = animationQueue.remove();
        SJTAnimationScene scene = animHandler.getSjtAnimationScene();
        // Only scenes with non-empty dialog play sound. Those scenes continue the chain through
        // onPrepared and onCompletion. A scene without dialog moves its character and dequeues
        // the next scene when the move ends.
        if (scene.getDialog() != null && scene.getDialog().length() > 0) {
            initializeMediaPlayer();
            // A local character value of 1 gets the orange bubble; every other value gets the
            // green one.
            if (scene.getLocalCharacter() == 1) {
                bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.speech_bubble_orange));
            } else {
                bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.speech_bubble_green));
            }
            bannerText.setText(scene.getDialog());
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The player must be idle here; onCompletion resets it after each clip so the next
                // data source can be set. If preparing throws, the stack trace is printed and this
                // step neither plays nor advances the chain.
                mediaPlayer.setDataSource(animHandler.getSoundPath() + ".wav");
                mediaPlayer.prepare();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.start();
                } else
                    mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Slides the character to the left edge of the container, x = 0.
            SJTAnimationCharacter character = (SJTAnimationCharacter) animHandler.getCharacterView().getTag();
            moveCharacterOnSurface(animHandler.getCharacterView(), 0);
        }

    }

    /**
     * Starts the current speaker's frames and shows the dialog banner once the clip is ready.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The background is the AnimationDrawable attached in setAnimationCharacter.
        animationDrawable = (AnimationDrawable) animHandler.getCharacterView().getBackground();
        // The worker thread only posts back to the UI thread, where the drawable is started.
        Thread thread = new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
            }
        };

        thread.start();
        bannerText.setVisibility(View.VISIBLE);
    }

    /**
     * Ends a spoken step and immediately starts the next one from the queue.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        // reset returns the player to its idle state, which setDataSource needs for the next clip.
        mp.reset();
        bannerText.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        startMediaPlayerAndAnimation();
    }

    /**
     * Returning false makes the MediaPlayer call onCompletion after an error, so the chain still
     * moves on to the next step.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AMLog.d("error occured while playing audio");
        return false;
    }

    /**
     * Creates the player only once and registers this fragment for completion, prepared and error
     * events; later calls reuse the same instance.
     */
    private void initializeMediaPlayer() {
        /*for sound*/
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

}
