/*
 * Builds the pieces of a tutorial screen from static helpers that share no state. It loads JSON
 * and images from the app's assets and creates answer groups for text, image, SJT and personality
 * questions, each styled with the red test theme. It also moves a pointer image by setting its
 * margins, makes a chat bubble that types its message, and packs the tutorial outcome into a
 * Bundle. The text and image builders add at most one option row, for option A, and only when the
 * question has answer values.
 */
package com.norrolio.testamcatlib.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AnswerCheckedCallback;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerTextProceedView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.AnswerViewPersonality;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.ChatLeftView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TutorialUtil {
    /*loading a json object from assets*/
    public static CustomJsonObject loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        CustomJsonObject jsonObject = null;
        try {
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8 and parsed into a CustomJsonObject.
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            jsonObject = new CustomJsonObject(json);

        } catch (IOException | JSONException ex) {
            // A missing asset and malformed JSON are handled the same way: the trace is printed
            // and the method returns null, so callers must check for null.
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /*adding answers of the tutorial question*/
    public static AnswerGroup getAnswerTextView(Context context,
                                                Question question,
                                                AnswerCheckedCallback answerCheckedCallback,
                                                AnswerView.AnswerSelectListener answerSelectListener) {

        // The theme is applied over the application context, so the views get the theme's
        // attributes without being tied to the calling activity's context.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context.getApplicationContext(), R.style.TestAppThemeRed);
        final AnswerGroup answerGroup = new AnswerGroup(themeWrapper, LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        // A null or empty answer map skips the block, and the caller gets an empty group that
        // still has full-width, wrap-height layout params.
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            List<String> answerTags = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(answerTags);

            AnswerTextProceedView answerView = new AnswerTextProceedView(themeWrapper);
            answerView.setLayoutParams(layoutParams);
            answerView.setAnswerCheckedCallback(answerCheckedCallback);
            answerView.setAnswerSelectListeners(answerSelectListener);

            // The label is read from the answer map under the key "optionA" and cast to String, so
            // a value of any other type throws ClassCastException.
            String answerTxt = (String) question.getAnswerValues().get("optionA");
            // The shown text comes from the option A object, while the number "1" and its label
            // come from the answer map, so both sources must be filled.
            answerView.setTxtAnswer(question.getOptionA().getData());
            answerView.setTxtAnswerNumber(String.valueOf(1), answerTxt);
            // Index 0 places the row first; the group is new, so it is also the only child.
            answerGroup.addView(answerView, 0);
        }
        return answerGroup;
    }

    /*option view with an image answer*/
    public static AnswerGroup getImageOnlyOptionViews(Context context,
                                                      Question question,
                                                      AnswerCheckedCallback answerCheckedCallback,
                                                      AnswerView.AnswerSelectListener answerSelectListener,
                                                      AnswerImageProceedView.ZoomListener listener) {

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context.getApplicationContext(), R.style.TestAppThemeRed);
        final AnswerGroup answerGroup = new AnswerGroup(themeWrapper, LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            List<String> answerTags = new ArrayList<>(question.getAnswerValues().keySet());
            Collections.sort(answerTags);

            AnswerImageProceedView answerView = new AnswerImageProceedView(themeWrapper);
            answerView.setLayoutParams(layoutParams);
            answerView.setAnswerCheckedCallback(answerCheckedCallback);
            answerView.setAnswerSelectListeners(answerSelectListener);
            // The zoom listener is set only on this image row; the text builders have no zoom
            // handling.
            answerView.setZoomClickListener(listener);
            String answerTxt = (String) question.getAnswerValues().get("optionA");
            answerView.setTxtAnswerNumber("1", answerTxt);
            // The image is loaded with the caller's context, not the themed wrapper used to build
            // the view.
            answerView.setImageAnswer(context,question.getOptionA().getData());

            answerGroup.addView(answerView);
        }
        return answerGroup;
    }

    /*statement views for SJT question*/
    public static AnswerGroupSJT getSJTOptionViews(Context context,
                                                   Question question,
                                                   AnswerGroupSJT.BestWorstAnswerListener answerListener) {
        // The listener is checked, with this message, before any view is built.
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerListener);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.TestAppThemeRed);
        // The group itself uses the application context, while each row below uses the theme over
        // the given context.
        AnswerGroupSJT answerGroup = new AnswerGroupSJT(context.getApplicationContext(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        String sentence = null;
        // A null question gives back an empty group with no statement rows.
        if (question != null) {
            // Rows are numbered from 1 to getNumStatements(), and indexes 1 to 4 map to statements
            // A to D. Any other index has no case, so sentence keeps its value from the previous
            // pass, which is null on the first pass.
            for (int i = 1; i <= question.getNumStatements(); i++) {

                switch (i) {
                    case 1:
                        sentence = question.getStatementA();
                        break;
                    case 2:
                        sentence = question.getStatementB();
                        break;
                    case 3:
                        sentence = question.getStatementC();
                        break;
                    case 4:
                        sentence = question.getStatementD();
                        break;
                }
                AnswerViewSJT answerView = new AnswerViewSJT(themeWrapper);
                answerView.setLayoutParams(layoutParams);
                answerView.setTxtAnswer(sentence);
                answerView.setTxtAnswerNumber(String.valueOf(i));
                answerView.setAnswerSelectListeners(answerListener);
                // The tag is one more than the shown number, so with three statements the rows
                // show "1", "2", "3" and carry tags 2, 3, 4.
                answerView.setTag(i + 1);
                answerGroup.addView(answerView);
            }
        }

        return answerGroup;
    }

    /*get views for maxdiff(personality) question*/
    public static AnswerGroup getPersonalityOptionViews(Context context,
                                                        Question question,
                                                        AnswerView.AnswerSelectListener answerSelectListener,
                                                        String answerText,
                                                        int num) {

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.TestAppThemeRed);
        final AnswerGroup answerGroup = new AnswerGroup(themeWrapper, LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);

        // The question is only tested for null here. The row's text and number come from the
        // answerText and num arguments, not from the question.
        if (question != null) {

            AnswerViewPersonality answerView;
            answerView = new AnswerViewPersonality(themeWrapper);
            answerView.setLayoutParams(layoutParams);
            answerView.setAnswerText(answerText);
            answerView.setAnswerListener(answerSelectListener);
            // The number is shown as text, so num 3 displays "3".
            answerView.setAnswerNumber(String.valueOf(num));
            answerGroup.addView(answerView);

        }
        return answerGroup;
    }

    /*moving pointer*/
    public static void movePointer(ImageView view, float x, float y){
        // The cast needs the view's parent to give margin layout params, or it throws
        // ClassCastException. With null params nothing changes, and the pointer keeps its
        // visibility and position.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params != null) {
            view.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = (int) (x + 0);
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = (int) (y + 0);
            // Setting the params again makes the view request a new layout, so the new margins
            // take effect. x and y are truncated to int, so 12.7 becomes a 12-pixel margin.
            view.setLayoutParams(params);
            view.setClickable(false);
        }
    }

    /*gettting images from assets*/
    public static Drawable getImage(Context context, String path){
        try {
            // A missing asset is caught and gives null. createFromStream can also return null when
            // the bytes do not decode to an image, so callers should check the result.
            return Drawable.createFromStream(context.getAssets().open(path),null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*Getting client view from text*/
    public static ChatLeftView getClientView(Activity activity,
                                             String message,
                                             int speed,
                                             ChatLeftView.TaskComplete listener){
        // The bubble is styled with ChatLeftViewStyle over the application, not over the activity
        // that is passed in.
        Context context = new ContextThemeWrapper(activity.getApplication(), R.style.ChatLeftViewStyle);
        ChatLeftView leftView=new ChatLeftView(context);
        // The message, speed and listener are handed to the view's typing-effect setter before the
        // view is returned to the caller.
        leftView.setViewMessageWithTypingEffect(message,speed,listener);
        return leftView;
    }

    /*option view that includes text only*/
    public static AnswerGroup getTextOnlyOptionViews(Activity activity,
                                                     Question question,
                                                     AnswerCheckedCallback answerCheckedCallback,
                                                     AnswerView.AnswerSelectListener answerSelectListener) {

        // The select listener is checked with this message before the group is created.
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity.getApplication(), R.style.TestAppThemeRed);
        final AnswerGroup answerGroup = new AnswerGroup(themeWrapper, LinearLayout.VERTICAL);
        answerGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        AnswerView answerView;
        // Unlike getAnswerTextView, this variant never calls setTxtAnswer, so the row shows only
        // the number and the label taken from the answer map.
        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            answerView = new AnswerTextProceedView(themeWrapper);
            answerView.setLayoutParams(layoutParams);
            ((AnswerTextProceedView) answerView).setAnswerCheckedCallback(answerCheckedCallback);
            answerView.setAnswerSelectListeners(answerSelectListener);
            String answerTxt = (String) question.getAnswerValues().get("optionA");
            answerView.setTxtAnswerNumber(String.valueOf(1), answerTxt);
            answerGroup.addView(answerView, 0);
        }
        return answerGroup;
    }

    /**
     * Any reader of this Bundle must use the same two keys. For example, skipTutorial true with
     * question type 2 gives EXTRA_IS_TUTORIAL_SKIPPED=true and EXTRA_QUESTION_TYPE=2.
     */
    public static Bundle getFinishBundle(boolean skipTutorial, int questionType){
        Bundle bundle=new Bundle();
        bundle.putBoolean("EXTRA_IS_TUTORIAL_SKIPPED",skipTutorial);
        bundle.putInt("EXTRA_QUESTION_TYPE",questionType);
        return bundle;
    }
}
