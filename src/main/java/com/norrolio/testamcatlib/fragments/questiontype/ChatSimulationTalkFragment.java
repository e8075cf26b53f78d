/*
 * Builds one chat-simulation turn as a vertical list of bubbles and reports the candidate's reply
 * to the host. onCreate reads the arguments. assembleViewFromParts then adds the past turns, the
 * customer's current message and the hidden reply options, in that order, to llTalkContainer. The
 * typing effect or the end of the call audio reveals the options. A reply replaces the options
 * with a reply bubble and is sent to interactionListener once, guarded by isAnswered. The tutorial
 * entry points rely on clientView and answerGroup, which exist only after assembleViewFromParts
 * has run.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.model.ChatSimulationHistory;
import com.norrolio.testamcatlib.model.ChatSimulationQuestion;
import com.norrolio.testamcatlib.tutorial.ChatSimulationTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.CallLeftView;
import com.norrolio.testamcatlib.views.ChatLeftView;
import com.norrolio.testamcatlib.views.ChatRightView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Talk page (pager item 1) of the chat simulation (type 90): the conversation so far, the
 * customer's new message (typed out for a chat, an audio call for the "audio-query" template) and
 * the reply options. The chosen reply is reported as ACTION_CHAT_MCQ_QUESTION_COMPLETE with the
 * answer, the call play count and the new history entry. The left and right strips open the SOP
 * and database pages. ChatSimulationTutorialHelper drives the tutorial through
 * displayTutorialWithArgs, callSimulationComplete and selectAnswerFromGroup.
 */
public class ChatSimulationTalkFragment extends CallbackQuestionFragment {

    /**
     * Besides the IS_CALL_SIMULATION argument, this template name alone is enough to turn the page
     * into a call.
     */
    private static final String TEMPLATE_AUDIO_QUERY = "audio-query";

    private ChatSimulationQuestion question;
    private ArrayList<ChatSimulationHistory> chatHistoryList;
    private boolean shouldShowTutorial;
    private boolean isCallSimulation;
    private LinearLayout llTalkContainer;
    /**
     * The customer's current message (a CallLeftView or a ChatLeftView): the scroll target after
     * building and the first rectangle of the tutorial.
     */
    private View clientView;
    private CallLeftView callLeftView;
    private AnswerGroup answerGroup;
    /**
     * Child position of answerGroup in llTalkContainer; onReplySelected removes the view at this
     * position, so nothing may be inserted before it in between.
     */
    private int answerGroupIndex;
    /**
     * Set by the first reply and never cleared; it stops a second report and keeps the options
     * from reappearing.
     */
    private boolean isAnswered = false;

    public static Fragment newInstance(Bundle bundle) {
        ChatSimulationTalkFragment fragment = new ChatSimulationTalkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL", false);
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            chatHistoryList = (ArrayList<ChatSimulationHistory>) getArguments().getSerializable("EXTRA_CHAT_SIMULATION_HISTORY");
            // Either source makes the page a call, so a question with the audio-query template is
            // treated as a call even when the argument is false.
            isCallSimulation = getArguments().getBoolean("IS_CALL_SIMULATION", false)
                    || (question != null && TEMPLATE_AUDIO_QUERY.equals(question.getTemplateName()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callLeftView != null) {
            // Stops the call audio when the page is paused, so it does not keep playing while the
            // page is not active.
            callLeftView.stopPlayer();
        }
    }

    @Override
    public void assembleViewFromParts() {
        // Null directions are shown as an empty string.
        setDataToInfoView(question.getDirections() != null ? question.getDirections() : "");
        if (question.getChatReferenceId() != null) {
            setQuestionNumberViewText(String.format(CommonUtils.findString("label_chat_reference_id", R.string.label_chat_reference_id), question.getChatReferenceId()), true);
        }
        llTalkContainer = new LinearLayout(getActivity().getApplicationContext());
        llTalkContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llTalkContainer.setOrientation(LinearLayout.VERTICAL);
        // initStrips and fillViewWithData run before the container is attached, and clientView
        // must be set before startInitTutScreen uses it as the anchor.
        initStrips();
        fillViewWithData();
        getFlQuestionContainer().addView(llTalkContainer);
        if (shouldShowTutorial) {
            startInitTutScreen(clientView);
        }
    }

    /**
     * The left strip opens the SOP page (0) and the right strip the database page (2).
     */
    private void initStrips() {
        getTogglePassageLabelButton().setOffImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.guidelines));
        getTogglePassageLabelButton().setOnImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.guidelines));
        getTogglePassageLabelButton().setImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.guidelines));
        setTogglePassageVisibility(View.VISIBLE);
        getTogglePassageLabelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });

        getTogglePassageLabelButtonRight().setOffImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        getTogglePassageLabelButtonRight().setOnImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        getTogglePassageLabelButtonRight().setImageDrawable(CommonUtils.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_database_strip_right));
        setToggleRightStripVisibility(View.VISIBLE);
        getTogglePassageLabelButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(2);
            }
        });
    }

    private void showPage(int page) {
        if (getActivity() instanceof QuestionFlowActivity) {
            ViewPager viewPager = ((QuestionFlowActivity) getActivity()).getViewPager();
            if (viewPager != null) {
                // Pages are 0 (SOP), 1 (this page) and 2 (database); outside a
                // QuestionFlowActivity, or with no pager, the tap does nothing.
                viewPager.setCurrentItem(page);
            }
        }
    }

    private void fillViewWithData() {
        if (chatHistoryList != null) {
            // Each history entry gives at most two bubbles: customer first, then candidate. A null
            // entry or a null side is skipped, so a call turn stored as (null, "reply") shows only
            // the reply bubble.
            for (ChatSimulationHistory chat : chatHistoryList) {
                if (chat == null) {
                    continue;
                }
                if (chat.getCustomer() != null) {
                    llTalkContainer.addView(getClientView(chat.getCustomer()));
                }
                if (chat.getCandidate() != null) {
                    llTalkContainer.addView(getExecutiveView(chat.getCandidate()));
                }
            }
        }
        // For a call in the tutorial, buildView is never called, so no audio plays and the options
        // stay hidden until callSimulationComplete shows them.
        if (isCallSimulation) {
            callLeftView = new CallLeftView(new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle));
            clientView = callLeftView;
            llTalkContainer.addView(callLeftView);
            // The options are offered once the customer's call audio is over.
            if (!shouldShowTutorial) {
                callLeftView.buildView(question.getAudioFileMap().get("questionAudio"), new AudioPlayListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        callLeftView.stopPlayer();
                        showAnswerGroup();
                    }

                    @Override
                    public void onAudioError(Exception e) {
                        AMLog.e(e);
                        // An audio error also reveals the options, so the candidate can still
                        // answer without the audio.
                        showAnswerGroup();
                    }
                });
            }
        } else {
            ChatLeftView chatLeftView = new ChatLeftView(new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle));
            // The options are revealed only from the completion callback of the typing effect;
            // this also runs in the tutorial.
            chatLeftView.setViewMessageWithTypingEffect(getCustomerMessage(), 200, new ChatLeftView.TaskComplete() {
                @Override
                public void onTaskCompleted() {
                    showAnswerGroup();
                }
            });
            clientView = chatLeftView;
            llTalkContainer.addView(chatLeftView);
        }
        // Called after the client view is added, so the options come last and answerGroupIndex
        // points past every message bubble.
        setMCQOptions();
        if (!shouldShowTutorial) {
            final NestedScrollView scrollView = getNestedScrollView();
            if (scrollView != null) {
                // Posted so the scroll runs after layout, when clientView has its real X and Y; in
                // the tutorial startInitTutScreen scrolls to the top instead.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo((int) clientView.getX(), (int) clientView.getY());
                    }
                });
            }
        }
    }

    private String getCustomerMessage() {
        // Only the first statement entry is the customer's message; with no statement the bubble
        // and the history entry get an empty string.
        if (question.getQuestionStatement() != null && !question.getQuestionStatement().isEmpty()) {
            return question.getQuestionStatement().get(0).getData();
        }
        return "";
    }

    private void showAnswerGroup() {
        // After a reply the options are never shown again, even if the audio completes later.
        if (answerGroup != null && !isAnswered) {
            answerGroup.setVisibility(View.VISIBLE);
        }
    }

    private void setMCQOptions() {
        // Example: two full history entries give 4 bubbles, plus the client view gives 5 children,
        // so the options go in at index 5.
        answerGroupIndex = llTalkContainer.getChildCount();
        answerGroup = getTextOnlyOptionViews(question, new AnswerView.AnswerSelectListener() {
            @Override
            public void onAnswerSelected(String answer, String answerText) {
                onReplySelected(answer, answerText);
            }

            @Override
            public void onNoneSelected() {
                // Clearing a selection is only logged; nothing is reported to the host.
                AMLog.d("answer none selected");
            }
        });
        llTalkContainer.addView(answerGroup, answerGroupIndex);
        // Hidden until the customer's message (typing effect or call audio) is complete.
        answerGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * The option list is replaced by the chosen reply; for a call the reply's audio is attached.
     * In the tutorial the intent carries no action, so the host treats it as no answer.
     */
    private void onReplySelected(String answer, String answerText) {
        // Both a tap and selectAnswerFromGroup end here, so only the first of them is reported.
        if (isAnswered) {
            return;
        }
        isAnswered = true;
        // The play count stays 0 for a chat, which has no CallLeftView.
        int playCount = 0;
        if (callLeftView != null) {
            playCount = callLeftView.getPlayCount();
            callLeftView.stopPlayer();
        }
        // The options were the last child, so appending the reply bubble puts it where the options
        // were.
        llTalkContainer.removeViewAt(answerGroupIndex);
        ChatRightView executiveView = getExecutiveView(answerText);
        // The reply's audio is attached only in a real call, never in the tutorial.
        if (isCallSimulation && !shouldShowTutorial) {
            String audioPath = getOptionAudioPath(answer);
            if (audioPath != null) {
                executiveView.buildView(audioPath, new AudioPlayListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }

                    @Override
                    public void onAudioError(Exception e) {
                        AMLog.e(e);
                    }
                });
            }
        }
        llTalkContainer.addView(executiveView);

        Intent intent = new Intent();
        if (!shouldShowTutorial) {
            intent.setAction("ACTION_CHAT_MCQ_QUESTION_COMPLETE");
        }
        intent.putExtra("EXTRA_SELECTED_ANSWER", answer);
        intent.putExtra("EXTRA_COUNTER_VALUE", playCount);
        // For a call the customer part is stored as null, because that message was audio; when
        // rebuilt later, the turn shows only the reply bubble.
        intent.putExtra("EXTRA_CHAT_SIMULATION_HISTORY", new ChatSimulationHistory(isCallSimulation ? null : getCustomerMessage(), answerText));
        if (interactionListener != null) {
            interactionListener.onActionPerformed(intent);
        }
    }

    /**
     * The option audio was downloaded under its option key (optionA...) while the answer carries
     * the option's mapped value.
     */
    private String getOptionAudioPath(String answer) {
        // Finds the key whose mapped value equals the answer and returns the audio stored under
        // that key. For example, answerValues {optionA→"2"} and answer "2" give
        // audioFileMap.get("optionA"). If values repeat, the first match in map iteration order
        // wins, and with no match the result is null.
        if (question.getAnswerValues() == null || question.getAudioFileMap() == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : question.getAnswerValues().entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(answer)) {
                return question.getAudioFileMap().get(entry.getKey());
            }
        }
        return null;
    }

    private ChatLeftView getClientView(String message) {
        ChatLeftView chatLeftView = new ChatLeftView(new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatLeftViewStyle));
        chatLeftView.setViewMessage(message);
        return chatLeftView;
    }

    private ChatRightView getExecutiveView(String reply) {
        ChatRightView executiveView = new ChatRightView(new ContextThemeWrapper(getActivity().getApplication(), R.style.ChatRightViewStyle));
        executiveView.setViewMessage(reply);
        return executiveView;
    }

    @Override
    public void onNextClickListener() {
    }

    // Tutorial

    private Bundle getTutorialArgs(Bundle bundle) {
        // Fills the given bundle in place and returns it. Rectangle 1 is the customer's message,
        // rectangle 2 the first option if any, and rectangle 3 the left strip, which
        // displayTutorialWithArgs then overwrites with the right strip.
        bundle.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), clientView));
        if (answerGroup != null && answerGroup.getChildCount() > 0) {
            bundle.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), answerGroup.getChildAt(0)));
        }
        bundle.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButton()));
        bundle.putParcelable("EXTRA_QUESTION_OBJECT", question);
        bundle.putBoolean("IS_CALL_SIMULATION", isCallSimulation);
        return bundle;
    }

    private void startInitTutScreen(final View tutorialAnchorView) {
        if (tutorialAnchorView == null) {
            return;
        }
        // Waits for the first layout so the rectangles are measured, and removes the listener so
        // this runs only once.
        tutorialAnchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tutorialAnchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final NestedScrollView scrollView = getNestedScrollView();
                // The view is scrolled to the top first, and the rectangles are read after a short
                // delay so they reflect the scrolled position.
                scrollView.scrollTo(0, 0);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = getTutorialArgs(new Bundle());
                        bundle.putInt("EXTRA_SCREEN_TYPE", 0);
                        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                                .initTutorial(bundle);
                    }
                }, 80);
            }
        });
    }

    /**
     * Coming back to this page during the tutorial: the next step is the swipe to the database
     * page, which points at the right strip.
     */
    public void displayTutorialWithArgs(Bundle args) {
        getTutorialArgs(args);
        // Overwrites the left-strip rectangle that getTutorialArgs just put under the same key.
        args.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), getTogglePassageLabelButtonRight()));
        args.putInt("EXTRA_SCREEN_TYPE", 2);
        ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                .initTutorial(args);
    }

    /**
     * Tutorial of a call: the call step is over, the reply options are shown and the tutorial goes
     * on to the reply selection (SHOW_CHAT_REPLY_MESSAGE is set by the helper).
     */
    public void callSimulationComplete(final Bundle args) {
        if (answerGroup == null) {
            return;
        }
        // The options must be visible and laid out before rectangle 2 can be measured.
        // requestLayout forces a layout pass so that the one-shot listener fires.
        answerGroup.setVisibility(View.VISIBLE);
        answerGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getTutorialArgs(args);
                args.putInt("EXTRA_SCREEN_TYPE", 0);
                ChatSimulationTutorialHelper.getChatSimulationOverlayDialog((QuestionFlowActivity) getActivity())
                        .initTutorial(args);
            }
        });
        answerGroup.requestLayout();
    }

    /**
     * Tutorial: picks the first reply as if the candidate had tapped it.
     */
    public void selectAnswerFromGroup() {
        // Does nothing before the options exist, after a reply, or when there are no answer
        // values.
        if (answerGroup == null || isAnswered || question.getAnswerValues() == null || question.getAnswerValues().isEmpty()) {
            return;
        }
        ArrayList<String> sortedKeys = new ArrayList<>(question.getAnswerValues().keySet());
        // The keys are sorted as strings, so optionA comes before optionB. For example, {optionC,
        // optionA} picks optionA.
        java.util.Collections.sort(sortedKeys);
        String firstKey = sortedKeys.get(0);
        String answerText = "";
        // A first key outside optionA to optionE leaves the reply text empty, but its mapped value
        // is still reported.
        switch (firstKey) {
            case "optionA":
                answerText = question.getOptionA().getData();
                break;
            case "optionB":
                answerText = question.getOptionB().getData();
                break;
            case "optionC":
                answerText = question.getOptionC().getData();
                break;
            case "optionD":
                answerText = question.getOptionD().getData();
                break;
            case "optionE":
                answerText = question.getOptionE().getData();
                break;
        }
        onReplySelected(question.getAnswerValues().get(firstKey), answerText);
    }
}
