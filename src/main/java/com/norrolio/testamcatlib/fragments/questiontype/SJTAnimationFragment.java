/*
 * Plays a situational judgement scene on a 4:3 canvas, with characters placed on a 16 x 12 grid, a
 * speech banner and playback controls, above best and worst answer options. setupAndStartAnimation
 * posts the scene at the shared volatile index to a background thread. That thread builds and
 * caches the scene's frame drawable and hands it to uiHandler on the main thread.
 * handleAnimationAndWalk then moves a walking character or plays the scene's audio, and the end of
 * either advances index to the next scene. onCreate must start that thread before any scene is
 * posted; proceed sends the chosen pair to the host activity.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.ThankYouScreen;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.model.AnimHandler;
import com.norrolio.testamcatlib.model.SJTAnimationCharacter;
import com.norrolio.testamcatlib.model.SJTAnimationQuestion;
import com.norrolio.testamcatlib.model.SJTAnimationScene;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ImageUtil;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.QuestionView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This fragment plays a situational judgement animation together with its question.
 * The user can only give the best and worst answers.
 */
public class SJTAnimationFragment extends BaseAmcatQuestionFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * total number of questions in current module
     */
    private int totalQuestionCount;

    /**
     * Bar holding the restart, previous, next and end controls at the bottom of the canvas. It
     * stays hidden until the play button is pressed and is hidden again once playback reaches its
     * end.
     */
    private LinearLayout navigView;

    /**
     * The numbers follow the drawables, not the screen order: 3 restarts, 1 steps back, 2 steps
     * forward and 4 jumps past the last scene. They are laid out in the order 3, 1, 2, 4.
     */
    private ImageButton navigButton2;
    private ImageButton navigButton1;
    private ImageButton navigButton4;
    private ImageButton navigButton3;

    /**
     * Mute toggle whose tag is 1 while sound is on and 0 while muted; the click handler flips both
     * the tag and the player volume.
     */
    private ImageButton volumeView;
    /**
     * Label under the mute button, held separately so it can be shown and hidden together with the
     * button.
     */
    private TextView volumeWord;
    /**
     * Gray overlay with the play button, covering the canvas; it is visible before playback and
     * shown again whenever playback reaches its end.
     */
    private LinearLayout playParentView;
    /**
     * Set to true the first time the player is released, by proceed or onDestroy. It keeps both
     * paths from releasing twice and keeps handleAnimationAndWalk from touching a released player.
     */
    private boolean isReleased;
    /**
     * Set in onPause and cleared in onResume. Both the background handler and the main-thread path
     * check it, so work queued before a pause shows nothing.
     */
    private boolean isFragmentPaused;
    /**
     * Character view of the latest narrator scene, tagged "narrator" in setupAndStartAnimation.
     * Each stop path hides it again, because narrators stay hidden outside their own scenes.
     */
    private ImageView narratorView;
    /**
     * Background looper for listing and decoding frame images; it is started in onCreate and quit
     * in onDestroy.
     */
    private HandlerThread handlerThread = new HandlerThread("AnimationThread");
    /**
     * Position of the current scene in animationList. It is written on the main thread and
     * compared on the background thread, hence volatile. Any value at or past the list size ends
     * playback in setupAndStartAnimation.
     */
    private volatile int index;

    /**
     * Handler to play the animation from separate thread
     */
    private Handler mHandler;
    /**
     * Looper of handlerThread, available only after the thread has started.
     */
    private Looper looper;

    /**
     * One player is reused for every scene's dialog. This fragment is its prepared, completion and
     * error listener, and completion drives playback on to the next scene.
     */
    private MediaPlayer mPlayer;
    /**
     * Drawable shown on the current character; the navigation, completion, pause and proceed paths
     * stop it through this field.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Set once any walk scene has run. At the end of playback it makes setupAndStartAnimation
     * rebuild the canvas, because the walk's translation stays applied to the view after the
     * animation.
     */
    private boolean isWalk;

    /**
     * screen width of user
     */
    private int aspectScreenWidth;

    /**
     * screen height of user
     */
    private int aspectScreenHeight;

    /**
     * Banner view
     */
    private TextView bannerText;
    /**
     * Background of the canvas, added to the frame layout first so the characters, banner and
     * controls draw above it.
     */
    private ImageView parentImageView;

    /**
     * model
     */
    private SJTAnimationQuestion questionModel;

    /**
     * Stores list of characters on canvas
     */
    private MyLinkedHashMap<Integer, ImageView> characterViewMap;

    /**
     * stores best and worst answers.
     */
    private MyLinkedHashMap<String, Integer> bestWorstAnswerMap = new MyLinkedHashMap<>();

    /**
     * Host activity, set in onAttach and cleared in onDetach; it receives the answer intent on
     * proceed.
     */
    private FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * A hashMap which stores AnimationDrawable object corresponding to particular scene index.
     * This will prevent creating AnimationDrawable for particular scene multiple
     * times
     */
    private HashMap<Integer, AnimationDrawable> hm = new HashMap<>();

    /**
     * Animation list to store all animation object
     */
    private ArrayList<AnimHandler> animationList;

    /**
     * Stores current animation object
     */
    private AnimHandler animationHandler;

    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Enabled with setButtonState(1) only when exactly one best and one worst selection are
     * stored.
     */
    private AnswerSubmitButtonView submitButtonView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * travel in the bundle given to newInstance.
     */
    public SJTAnimationFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle carries the keys read in onCreate: the question model, the total question count
     * and the two language flags.
     */
    public static SJTAnimationFragment newInstance(Bundle bundle) {
        SJTAnimationFragment fragment = new SJTAnimationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Answer sent on proceed: the key "best" or "worst" mapped to the option number parsed from
     * the option's key.
     */
    private MyLinkedHashMap<String, Integer> answerMap = new MyLinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected from newInstance; assembleViewFromParts uses the model read here
        // without checking it for null.
        if (getArguments() != null) {

            questionModel = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            totalQuestionCount = getArguments().getInt("EXTRA_TOTAL_QUESTIONS_IN_MODULE");

            isBilingualModule = getArguments().getBoolean("EXTRA_IS_BILINGUAL_MODULE");
            isMultiLingual = getArguments().getBoolean("EXTRA_IS_MULTILINGUAL_MODULE");
        }

        // The thread must be started before getLooper, which waits until the thread's looper
        // exists. startHandler then binds mHandler to that looper, so the handler is ready before
        // any scene is posted.
        handlerThread.start();
        looper = handlerThread.getLooper();
        startHandler();
    }

    @Override
    public void assembleViewFromParts() {

        // The builders below need the activity and its resources, so nothing is built while the
        // fragment is detached.
        if(!isAdded()) {
            return;
        }

        // Canvas width and height must be known before any view is built, because grid positions,
        // character sizes and the background scaling all derive from them.
        calculateScreenRatio();
        initializeMediaPlayer();

        // Every image and sound path is built from this base folder. When the folder is missing,
        // getFilePath returns null and string concatenation puts the text "null" at the start of
        // each path.
        questionModel.setAnimationBaseUrl(getFilePath());


        /**
         * method used to create and bind question view such as text,image and audio
         */
        bindQuestionView();
        /**
         * method used to create and bind animation view with questions
         */
        bindAnimationView();

        /**
         * method use to create and bind answer view with question.
         * Radio Button view.
         */
        bindAnswerViewSJT();

        /**
         * method to bind button view that use to start animation and submit atnswer
         */
        bindSubmitView();

        // The proceed button starts in state -1 until handleAnswerViewClick finds a valid pair.
        submitButtonView.setButtonState(-1, CommonUtils.findString("proceed", R.string.proceed));
    }

    /**
     * method use to attach best and worst option to view.
     */
    private void bindAnswerViewSJT() {

            // Called on each selection with the option key and its type. The selection is stored
            // by key, and handleAnswerViewClick then re-checks every stored entry.
            AnswerGroupSJT answerGroupSJT = getSJTOptionViews(questionModel, new AnswerGroupSJT.BestWorstAnswerListener() {
                @Override
                public void onAnswerSelected(String key, int value) {
                    bestWorstAnswerMap.put(key, value);
                    handleAnswerViewClick();
                }
            });

            getFlAnswerContainer().addView(answerGroupSJT);

    }

    /**
     * Use to bind submit button view on question screen
     */
    private void bindSubmitView() {

        submitButtonView = createAddSubmitDemoButtonView();
    }

    /**
     * Binds directions, question number and question view.
     */
    private void bindQuestionView() {

        setDataToInfoView(questionModel.getDirections());
        setQuestionNumberViewText(questionModel.getQuestionNumber(), totalQuestionCount);

        // Zoom clicks on question images are ignored here.
        QuestionView questionView = getQuestionView(questionModel, new AnswerImageProceedView.ZoomListener() {
            @Override
            public void onZoomClickedListener(String filePath) {

            }
        });

        // When getHtmlTagBag is the text "[]", the question view is neither kept nor attached, and
        // the question container stays empty.
        if (!questionView.getHtmlTagBag().equals("[]")) {
            setQuestionView(questionView);
            getFlQuestionContainer().addView(questionView);
        }
    }

    /**
     * Builds the animation canvas from the background and character images and stores the animation objects.
     */
    private void bindAnimationView() {

        // This method also runs to rebuild the canvas after playback, so it stops early once the
        // activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        // A fresh list on each build, so scenes refer to the newly created character views and not
        // to ones removed from the container.
        animationList = new ArrayList<>();

        FrameLayout frameLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        parentImageView = new ImageView(getActivity());
        parentImageView.setLayoutParams(params);

        frameLayout.addView(parentImageView);

        /**
         * add frame layout to statement container
         */
        getFlStatementContainer().addView(frameLayout);
        getFlStatementContainer().setVisibility(View.VISIBLE);

        // Background decoded to fit the canvas; on failure an error dialog is raised and the
        // canvas has no background.
        setImageWithScaling(getAnimationBackgroundPath());

        /**
         * bind animation character using FrameLayout
         */
        bindAnimationCharacter(frameLayout);

        // Children of a FrameLayout draw in the order added: background, characters, banner, play
        // overlay, navigation bar, and the mute column on top.
        addBannerOnScreen(frameLayout);

        addStartButtonView(frameLayout);

        addNavigationView(frameLayout);

        addMuteButtonView(frameLayout);

        // Must follow bindAnimationCharacter, because each scene looks up its character view in
        // characterViewMap.
        storeAnimationObject();
    }

    /**
     * Binds the animation view and characters on canvas
     *
     * @param frameLayout parent viewGroup for characters
     * @return the same parent viewGroup
     */
    private FrameLayout bindAnimationCharacter(FrameLayout frameLayout) {

        // A character's number is its position in this list plus one, the numbering scenes use for
        // their character.
        ArrayList<SJTAnimationCharacter> sjtAnimationCharacterList = questionModel.getCharactersList();
        characterViewMap = new MyLinkedHashMap<>();

        for (int i = 0; i < sjtAnimationCharacterList.size(); i++) {

            Bitmap characterBitmap = null;
            int k = 0;
            SJTAnimationCharacter character = null;

            // Up to three tries at decoding the character's first frame. Resetting hm here drops
            // every cached scene drawable whenever the canvas is built with at least one
            // character, so scenes get new drawables after a rebuild.
            while (characterBitmap == null && k < 3) {

                character = sjtAnimationCharacterList.get(i);

                hm = new HashMap<Integer, AnimationDrawable>();

                characterBitmap = BitmapFactory.decodeFile(getAnimationCharacterPath(character, 1));
                k++;
            }

            // After three failed decodes an error dialog is raised and this character gets neither
            // a view nor an entry in characterViewMap.
            if (characterBitmap == null) {
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack,
                        new NullPointerException("unable to decode file : " + getAnimationCharacterPath(character, 1)));
                continue;
            }

            // Sizes scale from a 1440 x 1080 reference canvas. Example: on a 1080 x 810 canvas a
            // 360 x 540 image becomes 1080*360/1440 = 270 wide and 810*540/1080 = 405 high.
            int calculatedWidth = calculateCharacterWidth(characterBitmap.getWidth());
            int calculatedHeight = calculateCharacterHeight(characterBitmap.getHeight());


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(calculatedWidth, calculatedHeight);

            ImageView characterView = new ImageView(getActivity());

            characterView.setBackgroundColor(Color.YELLOW);
            characterView.setLayoutParams(params);


            // Example on the same canvas: posX 4 gives 1080*4/16 = 270 px from the left, and posY
            // 6 gives 810*6/12 = 405 px from the top.
            int calculatedX = getWidthOfGrid(aspectScreenWidth, character.getPosX());
            int calculatedY = getHeightOfGrid(aspectScreenHeight, character.getPosY());

            characterView.setImageBitmap(characterBitmap);
            characterView.setBackgroundColor(Color.TRANSPARENT);

            // Registered even for narrators, so a narrator scene can later make its hidden view
            // visible.
            characterViewMap.put(i + 1, characterView);
            setCharacterPosition(characterView, calculatedX, calculatedY);

            // Narrators stay hidden until setupAndStartAnimation reaches one of their scenes.
            if (character.isNarrator()) {
                characterView.setVisibility(View.GONE);
            }
            frameLayout.addView(characterView);

        }
        return frameLayout;
    }

    /**
     * Adds banner on canvas where dialogs will be displayed on animation
     *
     * @param frameLayout parent view group
     */
    private void addBannerOnScreen(FrameLayout frameLayout) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) getResources().getDimension(R.dimen.margin_left_150);
        params.leftMargin = (int) getResources().getDimension(R.dimen.margin_right_150);

        bannerText = new TextView(getActivity());
        bannerText.setLayoutParams(params);
        bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.bg_chat_left));
        // Hidden until the audio of a dialog scene is prepared.
        bannerText.setVisibility(View.GONE);

        frameLayout.addView(bannerText);
    }

    /**
     * Adds start button view on canvas
     *
     * @param parentView parent view group
     */
    private void addStartButtonView(FrameLayout parentView) {

        // The overlay spans the full canvas: screen width by three quarters of that width.
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(getScreenWidth() , getAspectHeight(getScreenWidth() ));


        playParentView = new LinearLayout(getActivity());

        childLayoutParams.gravity = Gravity.CENTER;
        playParentView.setLayoutParams(childLayoutParams);
        playParentView.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.transparent_overlay_gray_50));

        childLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView playButton = new ImageView(getActivity());
        childLayoutParams.gravity = Gravity.CENTER;
        playButton.setLayoutParams(childLayoutParams);
        playButton.setImageResource(R.drawable.ic_play);

        playButton.setTag("0");
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starting playback swaps the overlay for the controls. index is 0 here on first
                // play and after every end of playback.
                playParentView.setVisibility(View.GONE);
                volumeView.setVisibility(View.VISIBLE);
                volumeWord.setVisibility(View.VISIBLE);
                navigView.setVisibility(View.VISIBLE);

                // Keeps a click that arrives after the fragment was detached from starting a
                // scene.
                if (isAdded()) {
                    setupAndStartAnimation();
                }
            }
        });

        playParentView.addView(withWord(playButton, "label_play", R.string.label_play));
        parentView.addView(playParentView);
    }

    /**
     * Adds navigation buttons on canvas so that questioner can play animation character by character
     *
     * @param parentView parent view group
     */
    private void addNavigationView(FrameLayout parentView) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This params object is shared by all four buttons, and withWord hands it on to each
        // button's column, so every column gets the same 10 px right margin.
        params.rightMargin = 10;


        navigButton3 = new ImageButton(getActivity());
        navigButton3.setImageResource(R.drawable.navig_3);
        navigButton3.setBackgroundColor(Color.TRANSPARENT);

        navigButton3.setLayoutParams(params);

        navigButton1 = new ImageButton(getActivity());
        navigButton1.setImageResource(R.drawable.navig_1);
        navigButton1.setBackgroundColor(Color.TRANSPARENT);
        navigButton1.setLayoutParams(params);

        navigButton2 = new ImageButton(getActivity());
        navigButton2.setImageResource(R.drawable.navig_2);
        navigButton2.setBackgroundColor(Color.TRANSPARENT);
        navigButton2.setLayoutParams(params);

        navigButton4 = new ImageButton(getActivity());
        navigButton4.setImageResource(R.drawable.navig_4);
        navigButton4.setBackgroundColor(Color.TRANSPARENT);
        navigButton4.setLayoutParams(params);

        // A new object, so the bar's bottom-center gravity does not spread to the button columns.
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.bottomMargin = 10;

        navigView = new LinearLayout(getActivity());

        navigView.setOrientation(LinearLayout.HORIZONTAL);

        navigView.setLayoutParams(params);

        navigView.addView(withWord(navigButton3, "label_restart", R.string.label_restart));
        navigView.addView(withWord(navigButton1, "action_previous", R.string.action_previous));
        navigView.addView(withWord(navigButton2, "action_next", R.string.action_next));
        navigView.addView(withWord(navigButton4, "label_end", R.string.label_end));
        navigView.setBackgroundColor(Color.TRANSPARENT);
        navigView.setTag(1);
        navigView.setVisibility(View.GONE);

        // Previous steps back one scene, clamped at 0. Like the other controls, it first drops
        // pending messages on both handlers so a drawable built for the old index is never shown.
        // It then puts the current character back on its still frame, resets the player, hides
        // narrator and banner, and starts the scene at the new index.
        navigButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                uiHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);

                if (index < 0) {
                    index = 0;
                }

                // Frame 1 of the character's pose is its still image, replacing the looping
                // drawable.
                if (animationHandler != null) {
                    SJTAnimationCharacter animCharacter11 = animationHandler.getSjtAnimationCharacter();
                    animationHandler.getCharacterView().setImageBitmap(BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter11, 1)));
                }

                if (mPlayer != null) {
                    // reset returns the player to its idle state, which stops the current scene's
                    // dialog audio.
                    mPlayer.reset();
                }

                if (narratorView != null && narratorView.getTag().equals("narrator")) {
                    narratorView.setVisibility(View.GONE);
                }

                if (animationDrawable != null) {
                    animationDrawable.stop();
                }

                if (bannerText != null) {
                    bannerText.setVisibility(View.GONE);
                }
                if (isAdded()) {
                    setupAndStartAnimation();
                }
            }
        });

        // Next steps forward one scene with no upper clamp; stepping past the last scene makes
        // setupAndStartAnimation end playback.
        navigButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                uiHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);

                if (animationHandler != null) {
                    SJTAnimationCharacter animCharacter11 = animationHandler.getSjtAnimationCharacter();
                    animationHandler.getCharacterView().setImageBitmap(BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter11, 1)));
                }

                if (mPlayer != null) {
                    mPlayer.reset();
                }

                if (narratorView != null && narratorView.getTag().equals("narrator")) {
                    narratorView.setVisibility(View.GONE);
                }

                if (animationDrawable != null) {
                    animationDrawable.stop();
                }

                if (bannerText != null) {
                    bannerText.setVisibility(View.GONE);
                }

                if (isAdded()) {
                    setupAndStartAnimation();
                }
            }
        });

        // Restart goes back to the first scene with the same cleanup.
        navigButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                index = 0;
                uiHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);

                if (animationHandler != null) {
                    SJTAnimationCharacter animCharacter11 = animationHandler.getSjtAnimationCharacter();
                    animationHandler.getCharacterView().setImageBitmap(BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter11, 1)));
                }

                if (mPlayer != null) {
                    mPlayer.reset();
                }

                if (narratorView != null && narratorView.getTag().equals("narrator")) {
                    narratorView.setVisibility(View.GONE);
                }

                if (animationDrawable != null) {
                    animationDrawable.stop();
                }

                if (bannerText != null) {
                    bannerText.setVisibility(View.GONE);
                }

                if (isAdded()) {
                    setupAndStartAnimation();
                }
            }
        });

        // End sets 100, which is at or past the size of any list of 100 scenes or fewer.
        // setupAndStartAnimation then takes its end-of-playback branch and resets index to 0.
        navigButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 100;
                uiHandler.removeCallbacksAndMessages(null);
                mHandler.removeCallbacksAndMessages(null);
                if (animationHandler != null) {
                    SJTAnimationCharacter animCharacter11 = animationHandler.getSjtAnimationCharacter();
                    animationHandler.getCharacterView().setImageBitmap(BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter11, 1)));
                }

                if (mPlayer != null) {
                    mPlayer.reset();
                }
                if (narratorView != null && narratorView.getTag().equals("narrator")) {
                    narratorView.setVisibility(View.GONE);
                }

                if (animationDrawable != null) {
                    animationDrawable.stop();
                }

                if (bannerText != null) {
                    bannerText.setVisibility(View.GONE);
                }
                if (isAdded()) {
                    setupAndStartAnimation();
                }
            }
        });

        parentView.addView(navigView);
    }

    private void addMuteButtonView(FrameLayout parentView) {

        // Fixed width of 150 px; the column made by withWord takes these params, so the whole
        // column sits at the top right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT);

        volumeView = new ImageButton(getActivity());

        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.rightMargin = 10;
        layoutParams.topMargin = 10;

        volumeView.setLayoutParams(layoutParams);
        volumeView.setImageResource(R.drawable.ic_volume);
        volumeView.setBackgroundColor(Color.TRANSPARENT);

        volumeView.setTag(1);
        volumeView.setVisibility(View.GONE);

        volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute toggles only while audio plays; otherwise the click just logs.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        if (volumeView.getTag().equals(1)) {
                            // A volume of 0 on both channels mutes without stopping playback, so
                            // the scene still completes and advances.
                            mPlayer.setVolume(0f, 0f);
                            volumeView.setTag(0);
                            volumeView.setImageResource(R.drawable.ic_mute);
                        } else {
                            mPlayer.setVolume(1f, 1f);
                            volumeView.setTag(1);
                            volumeView.setImageResource(R.drawable.ic_volume);
                        }
                    } else {
                        AMLog.d("Media player is not playing");
                    }
                } else {
                    AMLog.d("Media player is null");
                }
            }
        });

        // The word stands under the 150 px button, clear of the speech banner, and is shown and
        // hidden with it.
        LinearLayout volumeColumn = withWord(volumeView, "label_sound_on_off", R.string.label_sound_on_off);
        // Child 1 is the word, because withWord adds the control first and the word second.
        volumeWord = (TextView) volumeColumn.getChildAt(1);
        volumeWord.setVisibility(View.GONE);
        parentView.addView(volumeColumn);
    }

    /**
     * A column that takes the control's place and layout, with the control and its word under it.
     */
    private LinearLayout withWord(View control, String key, int resId) {
        // The column takes over the control's layout params, so the gravity and margins set for
        // the control now place the whole column. The control keeps its width with a wrap-content
        // height.
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setLayoutParams(control.getLayoutParams());
        column.addView(control, new LinearLayout.LayoutParams(control.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(word(key, resId), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    /**
     * The word of an icon control of the canvas, on a white ground so that it reads over the scene.
     */
    private TextView word(String key, int resId) {
        TextView word = new TextView(getActivity());
        word.setText(CommonUtils.findString(key, resId));
        word.setBackgroundColor(Color.WHITE);
        return word;
    }

    /**
     * Sets position of character on x,y position of canvas
     *
     * @param characterView imageView object of character
     * @param x             grid where you want to place character
     * @param y             grid where you want to place character
     */
    private void setCharacterPosition(ImageView characterView, float x, float y) {

        // The cast holds because characters get FrameLayout params, which extend
        // MarginLayoutParams; the top and left margins then place the character inside its frame.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) characterView.getLayoutParams();

        params.leftMargin = (int) x;
        params.topMargin = (int) y;

        characterView.setLayoutParams(params);
        characterView.setClickable(false);
    }

    /**
     * Decodes the given image file and shows it scaled to the canvas size.
     */
    public void setImageWithScaling(String fileName) {

        if (parentImageView != null) {

            // The image is decoded to fit the canvas and then scaled again to the canvas size with
            // the same fit logic.
            Bitmap bitmap = ImageUtil.decodeFile(fileName, aspectScreenWidth, aspectScreenHeight, ImageUtil.ScalingLogic.FIT);

            if (bitmap == null) {
                BaseTestAmcatException.handleException(apiExceptionHandlerCallBack,
                        new NullPointerException("unable to decode file : " + fileName));
                return;
            }

            Bitmap scaledBitmap = ImageUtil.createScaledBitmap(bitmap, aspectScreenWidth, aspectScreenHeight, ImageUtil.ScalingLogic.FIT);
            parentImageView.setImageBitmap(scaledBitmap);

            // The view has not been laid out yet at this point, so the logged sizes can read 0.
            AMLog.d("scaled width : " + parentImageView.getWidth() + " scaled height : " + parentImageView.getHeight());
        } else {
            AMLog.e("ImageView null");
            DebugToast.show(getActivity(), "imageview null");
        }
    }

    /**
     * Creates one AnimHandler per scene, in scene order, pairing the scene with its character
     * model, character view and sound path. ++second both advances the loop and numbers the sound,
     * so the third scene (second 2) gets sound 3.
     */
    private void storeAnimationObject() {

        int second = 0;
        List<SJTAnimationScene> sjtAnimationScenes = questionModel.getScenesList();

        while (second < sjtAnimationScenes.size()) {

            SJTAnimationScene scene = sjtAnimationScenes.get(second);
            // Character numbers are 1-based for both the character list and characterViewMap, so
            // they must lie between 1 and the character count.
            int characterNumber = scene.getLocalCharacter();
            SJTAnimationCharacter sjtAnimationCharacter = questionModel.getCharactersList().get(characterNumber - 1);
            animationList.add(new AnimHandler(characterViewMap.get(characterNumber), scene, sjtAnimationCharacter, getSoundFile(++second, scene)));
        }
    }

    /**
     * Clears view animations, including a walk translation that fillAfter keeps applied.
     */
    private void clearAnimation() {

        if (animationList != null && !animationList.isEmpty()) {
            for (AnimHandler anim : animationList) {
                anim.getCharacterView().clearAnimation();
            }
        }
    }

    /**
     * Frames and banner start only once the player reports the audio prepared, so the character
     * talks along with the sound.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        animationDrawable.run();
        bannerText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when a scene's audio ends: the same cleanup as the navigation controls, then index
     * advances and the next scene starts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        mp.stop();

        if (animationHandler != null) {
            SJTAnimationCharacter animCharacter11 = animationHandler.getSjtAnimationCharacter();
            animationHandler.getCharacterView().setImageBitmap(BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter11, 1)));
        }

        if (mPlayer != null) {
            mPlayer.reset();
        }

        if (narratorView != null && narratorView.getTag().equals("narrator")) {
            narratorView.setVisibility(View.GONE);
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        if (bannerText != null) {
            bannerText.setVisibility(View.GONE);
        }

        index++;
        if (isAdded()) {
            setupAndStartAnimation();
        }
    }

    /**
     * Returning false makes MediaPlayer call onCompletion after an error, so a failed scene still
     * advances playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AMLog.d("error occured while playing audio");
        return false;
    }

    /**
     * A narrator's dialog gets a white banner. A speaker in the left half of the 16 columns (posX
     * below 8, such as "5") gets yellow, and any other speaker, such as "12", gets blue. posX must
     * parse as an integer here.
     */
    private void handleBanner(SJTAnimationScene scene) {

        if (getActivity() != null) {

            if (scene.isNarrator()) {
                bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.white_banner));
            } else {

                if (Integer.parseInt(scene.getPosX()) < 8) {
                    bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.yellow_banner));
                } else {
                    bannerText.setBackground(CommonUtils.getDrawable(getActivity(), R.drawable.blue_banner));
                }
            }
            bannerText.setText(scene.getDialog());
        } else {
            AMLog.e("error : context is null");
        }
    }

    /**
     * Receives a finished drawable in msg.obj from the background thread. It applies the drawable
     * to animationHandler as it stands when the message is handled, not to the scene named in the
     * message.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            AnimationDrawable animationDrawable = (AnimationDrawable) msg.obj;

            // Drops the message once the fragment has no activity.
            if (getActivity() == null) {
                return;
            }
            handleAnimationAndWalk(animationDrawable, animationHandler);
        }
    };

    /**
     * Creates the player only once. After onDestroy or proceed releases it, isReleased keeps it from
     * being used again.
     */
    private void initializeMediaPlayer() {

        // The player is created once per fragment; later calls do nothing while the field is
        // non-null, including after release.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            // STREAM_MUSIC plays the dialog on the media volume stream.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    private void startHandler() {

        // Runs on handlerThread, so listing and decoding frames stays off the main thread. Each
        // message carries a scene and the index it was posted for.
        mHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {

                // Messages arriving during a pause are dropped without work.
                if (!isFragmentPaused) {

                    Bundle bundle = msg.getData();
                    AnimHandler handler1 = (AnimHandler) bundle.getParcelable("animationHandler");
                    // k is the index at posting time; index may have moved since.
                    int k = bundle.getInt("INDEX");
                    SJTAnimationScene scene = handler1.getSjtAnimationScene();

                    List<String> images;
                    // Walk scenes use collectWalkImages, which lists one frame fewer than the
                    // folder has entries; other actions list one frame per entry.
                    if (scene.getAction().equals("walk")) {
                        images = collectWalkImages(new File(getAnimationCharacterPath(scene)));
                    } else {
                        images = collectImages(new File(getAnimationCharacterPath(scene)));
                    }

                    int count = k;

                    // skip messages that belong to a scene which is no longer current
                    if (index == k) {
                        // Reuses a drawable already built for this scene index, so each scene
                        // keeps its own frames.
                        if (hm.containsKey(count)) {
                            Message message = uiHandler.obtainMessage(1, hm.get(count));
                            uiHandler.sendMessage(message);
                        } else {
                            // Decoding here can take a while, and a pause midway cuts the frame
                            // list short.
                            AnimationDrawable animationDrawable = getAnimationDrawable(images);
                            // A drawable cut short by a pause is not kept for the scene.
                            if (!isFragmentPaused) {
                                hm.put(count, animationDrawable);
                            }
                            Message message = uiHandler.obtainMessage(1, animationDrawable);
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts the scene at index or ends playback. In range, a narrator's hidden view is shown and
     * tagged, and the scene and its index go to the background handler. Past the end, the player
     * is reset, index returns to 0 and the controls give way to the play overlay. After any walk
     * the canvas is rebuilt, so moved characters return to their grid places.
     */
    private void setupAndStartAnimation() {

        // index is never negative here: previous clamps at 0, and the other paths only increase it
        // or set it to 0 or 100.
        if (index < animationList.size()) {

            // animationHandler is the shared current scene, read by uiHandler and by every stop
            // path.
            animationHandler = animationList.get(index);

            if (animationHandler != null) {
                if (animationHandler.getSjtAnimationScene().isNarrator()) {
                    narratorView = animationHandler.getCharacterView();
                    narratorView.setTag("narrator");
                    animationHandler.getCharacterView().setVisibility(View.VISIBLE);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("animationHandler", animationHandler);
                bundle.putInt("INDEX", index);
                Message message = new Message();

                message.setData(bundle);
                mHandler.sendMessage(message);

            } else {
                AMLog.d("animation list is empty");
            }

        } else {
            mPlayer.reset();
            index = 0;
            volumeView.setVisibility(View.GONE);
            volumeWord.setVisibility(View.GONE);
            navigView.setVisibility(View.GONE);
            playParentView.setVisibility(View.VISIBLE);

            if (isWalk) {
                clearAnimation();
                getFlStatementContainer().destroyDrawingCache();
                getFlStatementContainer().removeAllViews();
                bindAnimationView();
            }

            AMLog.d("index is greater than animation list");
        }
    }

    /**
     * Runs on the main thread for the current scene. For a walk, the frames loop while the view
     * slides to its target column, and the end of the slide advances playback. For other actions
     * the banner gets the dialog, and the scene's sound is prepared and started; onPrepared then
     * starts the frames. Pause and attach checks come before the player is touched.
     */
    private void handleAnimationAndWalk(AnimationDrawable drawable, AnimHandler handler) {

        if (!isFragmentPaused) {

            SJTAnimationCharacter animCharacter = handler.getSjtAnimationCharacter();
            SJTAnimationScene scene = handler.getSjtAnimationScene();
            ImageView characterView = handler.getCharacterView();

            String soundPath = handler.getSoundPath();

            // The field keeps the shown drawable so the stop paths can reach it.
            characterView.setImageDrawable(drawable);
            animationDrawable = drawable;

            if (scene.getAction().equals("walk")) {

                isWalk = true;
                // run starts the frame loop at once, since this branch plays no audio to wait for.
                drawable.run();
                int calculatePosX;

                // A missing posX walks the character to column 0, the left edge.
                if (scene.getPosX() != null) {
                    calculatePosX = Integer.valueOf(scene.getPosX());
                } else {
                    calculatePosX = 0;
                }

                int widthOfGrid = getWidthOfGrid(aspectScreenWidth, calculatePosX);
                // getLeft is the layout position set from the grid margins; a translation does not
                // change it.
                int characterInitialX = characterView.getLeft();

                // The character moves by (target px - current left), so it stops at the target
                // column in either direction. Example: width 1080, posX 4 gives a target of 270,
                // so a character at 600 moves by -330.
                moveCharacterOnSurface(animCharacter, characterView, characterInitialX, widthOfGrid - characterInitialX);

            } else {

                characterView.setImageDrawable(drawable);
                handleBanner(scene);

                if (isFragmentPaused) {
                    return;
                }

                if (mPlayer == null) {
                    initializeMediaPlayer();
                }

                if (isFragmentPaused) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                try {
                    // A released player is never used again, so after proceed or onDestroy a scene
                    // shows its banner but plays no sound.
                    if (!isReleased) {
                        mPlayer.reset();
                        // prepare runs synchronously on the main thread before start.
                        mPlayer.setDataSource(handler.getSoundPath());
                        mPlayer.prepare();

                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.start();
                    }

                } catch (IOException | RuntimeException io) {

                    // A scene whose audio cannot be loaded or started is skipped: the steps below
                    // hide narrator and banner, stop the frames and move on to the next scene.
                    AMLog.e("Exception while starting media player : " + io);

                    if (narratorView != null && narratorView.getTag().equals("narrator")) {
                        narratorView.setVisibility(View.GONE);
                    }

                    if (drawable != null) {
                        drawable.stop();
                    }

                    if (bannerText != null) {
                        bannerText.setVisibility(View.GONE);
                    }

                    index++;
                    if (isAdded()) {
                        setupAndStartAnimation();
                    }
                }
            }
        }
    }

    /**
     * Builds a looping drawable with one 50 ms frame per image that decodes, each fitted to 300 x
     * 400; images that fail to decode are skipped. Example: 20 frames make a 1 second cycle. A
     * pause stops reading further images and returns the frames so far.
     */
    private AnimationDrawable getAnimationDrawable(List<String> images) {

        // Local to this thread; handleAnimationAndWalk stores the shown drawable in the field for the stop paths.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Iterator<String> iterator = images.iterator();
        boolean isTrue = true;

        while (iterator.hasNext() && isTrue) {
            String filePath = iterator.next();
            if(isFragmentPaused) {
                isTrue = false;
            }else if(getActivity()!=null && isAdded()) {
                animationDrawable.setOneShot(false);
                AMLog.d("filePath of character : " + filePath);
                Bitmap bitmap = ImageUtil.decodeFile(filePath, 300, 400, ImageUtil.ScalingLogic.FIT);
                if (bitmap != null) {
                    Bitmap scaleBitmap = ImageUtil.createScaledBitmap(bitmap, 300, 400, ImageUtil.ScalingLogic.FIT);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaleBitmap);
                    int duration = 50;
                    animationDrawable.addFrame(bitmapDrawable, duration);
                    animationDrawable.mutate();
                }
            }
        }
        return animationDrawable;
    }

    /**
     * Moves the character horizontally across the canvas
     *
     * @param animCharacter model object of character
     * @param characterView imageView of character
     * @param fromX         initial character's left position
     * @param toX           horizontal distance to move the character by
     */
    private void moveCharacterOnSurface(final SJTAnimationCharacter animCharacter, final ImageView characterView, int fromX, int toX) {

        int left = characterView.getLeft();
        int top = characterView.getTop();

        // Moves the view by toX pixels horizontally and not at all vertically, starting from its
        // own drawn position.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0);
        // Each walk takes 4 seconds. fillAfter keeps the character drawn at the end point, while
        // its layout position stays where it was.
        translate.setDuration(4000);
        translate.setFillAfter(true);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Bitmap bitmap = BitmapFactory.decodeFile(getAnimationCharacterPath(animCharacter, 1));

                characterView.setImageBitmap(bitmap);
                index++;

                if (index < animationList.size()) {
                    setupAndStartAnimation();
                } else {

                    /**
                     * clean up resource
                     */
                    clearAnimation();
                    getFlStatementContainer().removeAllViews();

                    /**
                     * clean up resources
                     */
                    mPlayer.reset();

                    /**
                     * set index to 0 reset
                     */
                    index = 0;
                    volumeView.setVisibility(View.GONE);
                    volumeWord.setVisibility(View.GONE);
                    navigView.setVisibility(View.GONE);
                    playParentView.setVisibility(View.VISIBLE);
                    bannerText.setVisibility(View.GONE);

                    /**
                     * recreate view to clear animation of walk
                     */
                    bindAnimationView();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        characterView.startAnimation(translate);
    }

    /**
     * use to collect all images for particular characters so that drawable animation is prepared.
     *
     * @param dir file having all png for particular character/animation
     * @return paths of the frame images
     */
    private List<String> collectImages(File dir) {
        // Frame names are generated from the number of entries, not read from the listing. A
        // folder with 12 entries yields 1.png to 12.png, so frames must be numbered from 1 without
        // gaps. A missing or unreadable folder gives an empty list and a drawable with no frames.
        List<String> imageList = new LinkedList<>();

        File[] files = dir.listFiles();
        if (files == null) {
            return imageList;
        }
        String baseFilePath = dir.getAbsolutePath();

        for (int i = 0; i < files.length; i++) {
            imageList.add(baseFilePath + "/" + (i + 1) + ".png");
        }
        return imageList;
    }

    /**
     * Same naming, but j starts at 1 and stops below the count, so 12 entries yield 1.png to
     * 11.png and the highest-numbered frame is left out.
     */
    private List<String> collectWalkImages(File file) {
        List<String> list = new LinkedList<>();

        File[] files = file.listFiles();
        if (files == null) {
            return list;
        }

        String baseFilePath = file.getAbsolutePath();

        for (int j = 1; j < files.length; j++) {
            list.add(baseFilePath + "/" + j + ".png");
        }
        return list;
    }

    /**
     * Returns file path of background image of animation
     *
     * @return filepath
     */
    private String getAnimationBackgroundPath() {

        // The background lives at base/images/backgrounds/backgroundId.png.
        String filePath = questionModel.getAnimationBaseUrl() + "/" + "images" + "/backgrounds/" + questionModel.getBackgroundId() + "." + "png";

        return filePath;
    }

    private String getAnimationCharacterPath(SJTAnimationScene scene) {

        // Folder holding one scene's frames:
        // base/images/characters/dbCharacterId/orientation/expression/action.
        String filePath = questionModel.getAnimationBaseUrl() + "/" + "images" + "/characters/" + scene.getDbCharacterId()
                + "/" + scene.getFaceOrientation() + "/" + scene.getFaceExpression() + "/" + scene.getAction();

        return filePath;
    }

    private String getAnimationCharacterPath(SJTAnimationCharacter character, int i) {

        // Single frame i of a character's initial pose. Callers pass 1, the still image shown
        // before and after the character's scenes.
        String filePath = questionModel.getAnimationBaseUrl() + "/" + "images" + "/characters/" + character.getDbCharacterId() + "/" + character.getFaceOrientation() + "/" +
                character.getFaceExpression() + "/" + character.getAction() + "/" + i + "." + "png";

        return filePath;
    }

    /**
     * return path of the sound file of a scene, or null if the scene has no dialog.
     *
     * @param count scene number ascending order;
     * @param scene model of the scene for which path is required.
     * @return sound file path or null
     */
    private String getSoundFile(int count, SJTAnimationScene scene) {
        // Scenes with no dialog text get no sound path.
        if (scene == null || scene.getDialog() == null || scene.getDialog().length() <= 0) {
            return null;
        }
        // Sounds are numbered by 1-based scene position under the question's folder; the second
        // scene, for example, plays sounds/questionId/2.mp3.
        return questionModel.getAnimationBaseUrl() + "/" + "sounds/" + questionModel.getQuestionId() + "/" + count + "." + "mp3";
    }

    /**
     * calculate screen width for this particular device
     */
    private void calculateScreenRatio() {
        // The canvas is the screen width wide and three quarters of that high.
        aspectScreenWidth = getScreenWidth();
        aspectScreenHeight = getAspectHeight(aspectScreenWidth);
    }

    // the canvas is divided into a 16 x 12 grid
    private int getHeightOfGrid(int screenHeight, int gridNumber) {

        // Turns a grid row into pixels, with integer division rounding down: on a canvas 810 high,
        // row 5 gives 810*5/12 = 337.
        int divisionY = 12;
        return ((screenHeight * gridNumber) / divisionY);
    }

    private int getWidthOfGrid(int screenWidth, int gridNumber) {
        int divisionX = 16;
        return ((screenWidth * gridNumber) / divisionX);
    }

    // character images are scaled relative to a 1440 x 1080 canvas
    private int calculateCharacterHeight(int height) {
        int divisionFactor = 1080;
        return ((aspectScreenHeight * height) / divisionFactor);
    }

    private int calculateCharacterWidth(int width) {
        int divisionFactor = 1440;
        return ((aspectScreenWidth * width) / divisionFactor);
    }

    /**
     * Keeping width to height ratio as 4:3
     *
     * @param aspectScreenWidth screen width
     * @return height for the given width
     */
    private int getAspectHeight(int aspectScreenWidth) {
        // Integer arithmetic: width 1080 gives 1080 - 270 = 810, and width 1081 gives 1081 - 270 =
        // 811.
        return (aspectScreenWidth - (aspectScreenWidth / 4));
    }

    /**
     * Returns the screen width in pixels
     *
     * @return screenWidth
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an attached activity; the reported width follows the current orientation.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        AMLog.d("aspect width : " + width);
        AMLog.d("check dip of devices : " + metrics.densityDpi + " density : " + metrics.density);
        return width;
    }

    /**
     * Both overloads run the same check, so the listener is set whichever one the framework calls.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity; proceed needs the
        // fragment attached.
        interactionListener = null;
    }

    /**
     * Proceed releases the player once, stops the frames and sends answerMap to the host. Scenes
     * started afterwards find isReleased set and play no sound.
     */
    @Override
    public void onNextClickListener() {

        // isReleased guards against a second release, because onDestroy releases the player as well.
        if (mPlayer != null) {
            if (!isReleased) {
                isReleased = true;
                mPlayer.release();
            }
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        AMLog.d("selected answer best worst : " + answerMap);
        // Requires an attached host, since onDetach clears the listener.
        interactionListener.onActionPerformed(prepareAnswerIntent(answerMap));
    }

    private Intent prepareAnswerIntent(MyLinkedHashMap<String, Integer> attemptedAnswerMap) {

        Intent answerIntent = new Intent();

        answerIntent.setAction("ACTION_SIMPLE_MCQ_QUESTION_COMPLETE");
        answerIntent.putExtra("EXTRA_SELECTED_ANSWER_MAP", attemptedAnswerMap);

        return answerIntent;
    }

    private void handleOnAttach(Context context) {
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            interactionListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            // Attaching to a host without the callback fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Rebuilds the chosen pair from every stored selection: type 1 marks best, type 2 marks worst,
     * other values are ignored, and each key must parse as an integer. Example: {"2": 1, "4": 2}
     * gives best 2 and worst 4 and enables proceed. Two options marked best give bestCounter 2 and
     * keep it disabled, while answerMap keeps the later one. answerMap entries are only
     * overwritten, never removed.
     */
    private void handleAnswerViewClick() {

        if (bestWorstAnswerMap.size() > 0) {

            int bestCounter = 0;
            int worstCounter = 0;

            for (int i = 0; i < bestWorstAnswerMap.size(); i++) {

                int type = bestWorstAnswerMap.getValue(i);

                switch (type) {

                    case 1:

                        bestCounter++;
                        answerMap.put("best", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                        break;

                    case 2:
                        worstCounter++;
                        answerMap.put("worst", Integer.parseInt(bestWorstAnswerMap.getKey(i)));
                        break;
                }
            }

            if (bestCounter == 1 && worstCounter == 1) {

                submitButtonView.setButtonState(1);

            } else {

                submitButtonView.setButtonState(-1);
            }
        } else {

            submitButtonView.setButtonState(-1);
        }
    }

    /**
     * This method return file path of animation sjt folder. Animation folder contains all data
     * related with animation including imges, audio etc.
     *
     * @return folder path or null if it does not exist
     */
    private String getFilePath() {

        String filePath = null;

        // The media folder is animation-sjt inside the app's external files folder "testMedia".
        File file = new File(getActivity().getExternalFilesDir("testMedia").getAbsolutePath() + "/animation-sjt/");

        if (file.exists()) {
            filePath = file.getAbsolutePath();
        } else {
            AMLog.d("file not found");
        }
        return filePath;
    }

    /**
     * Every error route ends in the same alert dialog showing the message; serverFault returns
     * false.
     */
    private ApiExceptionHandlerCallBack apiExceptionHandlerCallBack = new ApiExceptionHandlerCallBack() {

        @Override
        public void changeBaseUrl(ApiResponse apiResponse) {

            somethingWentWrong(apiResponse.getMessage());
        }

        @Override
        public void inputParamsNull(String message) {

            somethingWentWrong(message);
        }

        @Override
        public void criticalValueInvalid(ApiResponse apiResponse) {
            somethingWentWrong(apiResponse.getMessage());
        }

        @Override
        public void noInterNetConnectivity(String message) {
            somethingWentWrong(message);
        }

        @Override
        public boolean serverFault(ApiResponse apiResponse) {
            somethingWentWrong(apiResponse.getMessage());
            return false;
        }

        @Override
        public void somethingWentWrong(String message) {
            showAlertDialog(message);
        }
    };

    @Override
    public void onPause() {

        // The flag is set first, so the background thread stops decoding and the main thread
        // ignores anything already queued.
        isFragmentPaused = true;
        // drop pending animation messages

        uiHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        if (mPlayer != null) {
            if (!isReleased) {
                // reset stops the audio but leaves the player usable after resume.
                mPlayer.reset();
            }
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears the flag; nothing restarts on its own, and the user starts again with the
        // restart, previous or next control.
        isFragmentPaused = false;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends handlerThread and discards messages still queued on mHandler.
        handlerThread.quit();
        // Released here only if proceed has not already done so.
        if (mPlayer != null && !isReleased) {
            isReleased = true;
            mPlayer.release();
        }
        super.onDestroy();
    }

    private void showAlertDialog(String message) {

        // The dialog's button opens the screen started by ThankYouScreen.startLoginScreen and then
        // dismisses the dialog held in alertDialog.
        alertDialog = TestUtil.showAlertDialog(getActivity(), "", message, "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThankYouScreen.startLoginScreen(getActivity(), null);
                alertDialog.dismiss();
            }
        });
    }
}
