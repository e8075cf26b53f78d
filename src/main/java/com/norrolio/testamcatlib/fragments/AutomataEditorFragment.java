/*
 * Hosts a code editor in a WebView that loads a local asset page, and turns the toolbar's run,
 * save, reset, theme, language and question controls into calls to that page's JavaScript
 * functions. Any action that needs the editor's text first stores the pending action in
 * saveQuesRunIntent and then calls getEditorCode(). The page sends the text back through the
 * "Android" bridge to MyJSInterface.codeTextFromJs, which adds extras for that action and passes
 * the intent to the host activity's FragmentSingleButtonInteractionCallback. A scheduled runnable
 * uses the same path for auto-save. A broadcast receiver shows the input method picker whenever
 * the selected keyboard subtype is not the expected one.
 */
package com.norrolio.testamcatlib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.QuestionFlowActivity;
import com.norrolio.testamcatlib.adapter.AutomataSpinnerAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.model.AutomataQuestion;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.tutorial.AutomataTutorialHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * The host activity must implement FragmentSingleButtonInteractionCallback, and the question
 * button casts it to QuestionFlowActivity, so only that activity type can host this fragment.
 */
public class AutomataEditorFragment extends Fragment {

    /**
     * Holds whichever dialog was shown last; every dialog handler here dismisses this field, so
     * each new dialog overwrites it.
     */
    private AlertDialog alertDialog;
    private WebView automataWebView;
    private LinearLayout runLinearLayout;
    private LinearLayout saveLinearLayout;
    private LinearLayout resetLinearLayout;
    private LinearLayout themeLinearLayout;
    private ImageView automataQuestionBtn;
    private LinearLayout switchLangLinearLayout;
    private Spinner languageSpinner;
    /**
     * Registered on the activity in onCreate and unregistered in onDetach; the two calls must stay
     * paired.
     */
    private InputMethodChangeListener methodChangeListener;
    private boolean moduleWiseQuesChoice;
    /**
     * False until the spinner has fired once, so the callback caused by a programmatic
     * setSelection does not open the confirmation dialog.
     */
    private boolean langSelected;
    private FragmentSingleButtonInteractionCallback mListener;
    private TestAppStatus testAppStatus;
    private ModuleInfo moduleInfo;
    private ArrayList<String> automataLangList;
    /**
     * The action waiting for the editor text; codeTextFromJs reads its action string to decide
     * which extras to add and whether to forward it.
     */
    private Intent saveQuesRunIntent;
    /**
     * Target question number, read only in the ACTION_AUTOMATA_NEXT_QUESTION branch of
     * codeTextFromJs.
     */
    private String currentQuestion;
    private TreeMap<String, Integer> automataHashMap;
    private Runnable autoSaveRunnable;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Null means no auto-save is scheduled; every start site checks for null first so the task is
     * never scheduled twice.
     */
    private ScheduledFuture scheduledFuture;
    /**
     * While true, onStop keeps the auto-save running and setUserVisibleHint returns early.
     */
    private boolean shouldShowTutorial;
    private AutomataQuestion question;
    private Tracker mTracker;

    public AutomataEditorFragment() {
        // Required empty public constructor
    }

    /**
     * Starts a question switch: it builds a NEXT_QUESTION intent, stores the target question, asks
     * the page for its code, and then sends removeLocalStorage. The host gets the intent only
     * after codeTextFromJs runs, and by then it also carries the previous and next language.
     */
    public void changeAutomataQuestion(Intent saveRunIntent){
        saveQuesRunIntent = new Intent("ACTION_AUTOMATA_NEXT_QUESTION");
        // Stays null if the incoming intent has no EXTRA_AUTOMATA_NEXT_QUES, and that null is
        // forwarded unchanged.
        currentQuestion = saveRunIntent.getStringExtra("EXTRA_AUTOMATA_NEXT_QUES");
        Log.i("monitor : ", "inside kitkat javascript call");
        automataWebView.evaluateJavascript("javascript:getEditorCode()", null);
        automataWebView.evaluateJavascript("javascript:removeLocalStorage()", null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AutomataEditorFragment.
     */
    public static AutomataEditorFragment newInstance(Bundle args) {
        // The arguments bundle must hold the question model and the other extras that onCreate
        // reads; onCreate sets up nothing else.
        AutomataEditorFragment fragment = new AutomataEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. This works because the fragment is already attached, so
        // getActivity() is not null here.
        mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
        // All the state the editor needs comes from these arguments; several later methods read
        // question without checking it for null.
        if (getArguments() != null) {
            shouldShowTutorial = getArguments().getBoolean("EXTRA_SHOULD_DISPLAY_TUTORIAL");
            question = getArguments().getParcelable("EXTRA_QUESTION_MODEL");
            // Unchecked cast from the Serializable extra; a TreeMap is Serializable, so it comes
            // back out of the bundle as one.
            automataHashMap = (TreeMap<String, Integer>) getArguments().getSerializable("EXTRA_ALLOWED_LANGUAGE");
            // The spinner items and the default-language lookup both use this list from the
            // question, not the map read just above.
            automataLangList = question.getQuesLangDetails().getAutomataLangList();
            moduleInfo = getArguments().getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            testAppStatus = getArguments().getParcelable("EXTRA_TEST_APP_STATUS");
            moduleWiseQuesChoice = getArguments().getBoolean("EXTRA_AUTOMATA_QUES_CHOICE");
            AMLog.d("Active Question Editor" + question.toString());
        }

        // Periodic auto save of the editor code, run by the scheduler.
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                initAutoSave();
            }
        };

        // Listens only for ACTION_INPUT_METHOD_CHANGED so the keyboard check runs every time the
        // user switches keyboard.
        methodChangeListener = new InputMethodChangeListener();
        IntentFilter inputMethodFilter = new IntentFilter();
        inputMethodFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        getActivity().registerReceiver(methodChangeListener, inputMethodFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_automata_editor, container, false);
        // Runs before the toolbar setup so automataWebView is assigned before any button or
        // spinner listener can call into it.
        initEditorSession(view);

        initRunView(view);
        initSaveView(view);
        initResetView(view);
        initThemeView(view);
        initLangSpinner(view);
        initQuesBtn(view);

        ((CustomTextView) view.findViewById(R.id.ctv_automata_run)).setText(CommonUtils.findString("ctv_automata_run", R.string.ctv_automata_run));
        ((CustomTextView) view.findViewById(R.id.ctv_automata_save)).setText(CommonUtils.findString("ctv_automata_save", R.string.ctv_automata_save));
        ((CustomTextView) view.findViewById(R.id.ctv_automata_reset)).setText(CommonUtils.findString("ctv_automata_reset", R.string.ctv_automata_reset));
        ((CustomTextView) view.findViewById(R.id.ctv_automata_theme)).setText(CommonUtils.findString("ctv_automata_theme", R.string.ctv_automata_theme));
        ((CustomTextView) view.findViewById(R.id.language)).setText(CommonUtils.findString("language", R.string.language));

        // Starts auto-save when the view is first built; onStart and setUserVisibleHint use the
        // same guard.
        if (scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
        return view;
    }

    /**
     * Auto-save works like a manual save, but EXTRA_AUTOMATA_SAVE_TYPE=true lets the receiver tell
     * the two apart. WebView calls must happen on the UI thread, so the code request is posted
     * there.
     */
    public void initAutoSave() {
        saveQuesRunIntent = new Intent("ACTION_AUTOMATA_SAVE");
        saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_SAVE_TYPE", true);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getEditorCode();
            }
        });
    }

    /**
     * Sends the user back to the first ViewPager page, with no animation, to read the question;
     * the keyboard is hidden first so it does not stay over that page.
     */
    private void initQuesBtn(View view) {
        automataQuestionBtn = (ImageView) view.findViewById(R.id.automata_question_btn);
        automataQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QuestionFlowActivity activity = (QuestionFlowActivity) getActivity();
                // getViewPager() may return null, and then the click does nothing.
                final ViewPager viewPager = activity.getViewPager();
                if (viewPager != null) {
                    CommonUtils.hideSoftKeyboard(getActivity());
                    viewPager.setCurrentItem(0, false);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // Starts auto-save again after onStop cancelled it and set the future to null.
        super.onStart();
        if (scheduledFuture == null) {
            scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tutorial mode keeps the task alive across onStop; otherwise it is cancelled with
        // interruption and set to null so a later start can schedule it again.
        if (scheduledFuture != null && !shouldShowTutorial) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    /**
     * Shows an interactive spinner only when both moduleWiseQuesChoice and the question-wise flag
     * are true; in every other case the default language name appears as a plain label.
     */
    private void initLangSpinner(View view) {

        switchLangLinearLayout = (LinearLayout) view.findViewById(R.id.ll_automata_change_lang);
        if (moduleWiseQuesChoice) {
            if (question.getQuesLangDetails().getQuestionWise()) {
                //question wise
                final String itemHashValue = question.getDefaultAutomataLangName();
                languageSpinner = (Spinner) view.findViewById(R.id.editor_language_spinner);
                languageSpinner.setVisibility(View.VISIBLE);
                AutomataSpinnerAdapter adapter = new AutomataSpinnerAdapter(getActivity(), automataLangList, this.getClass().getSimpleName());
                languageSpinner.setAdapter(adapter);
                // Finds where the default language sits in the list; for example, the list [C,
                // Java, Python] with default "Java" gives index 1, and that item is preselected.
                int index = automataLangList.indexOf(itemHashValue);
                languageSpinner.setSelection(index);
                DebugToast.show(getActivity(), "index of item" + String.valueOf(index));
                languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                        // The first callback comes from the initial selection and only sets the
                        // flag. Later callbacks are real user choices and open the confirmation
                        // dialog.
                        if (langSelected) {
                            // Arguments are message, left ("no") text, right ("yes") text, two
                            // flags, then the confirm handler; the left handler is set separately
                            // below.
                            DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_automata_lang_change", R.string.msg_automata_lang_change),
                                    CommonUtils.findString("no", R.string.no),
                                    CommonUtils.findString("yes", R.string.yes),
                                    false, false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads the chosen language from the adapter at the
                                            // clicked position i, which the closure captured.
                                            final String selectedLang = (String) adapterView.getItemAtPosition(i);
                                            mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_programming_language_selected_cta", R.string.category_programming_language_selected_cta)).setAction(selectedLang).build());

                                            // A language change needs connectivity. When offline,
                                            // nothing goes to the page and the spinner is
                                            // reverted.
                                            if (Utility.isConnectingToInternet(getActivity())) {
                                                // EXTRA_AUTOMATA_NEXT_LANG is set now;
                                                // codeTextFromJs later adds the question number and
                                                // the previous language before forwarding.
                                                saveQuesRunIntent = new Intent("ACTION_AUTOMATA_LANG_CHANGE");
                                                saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_NEXT_LANG", selectedLang);
                                                Log.i("monitor : ", "inside kitkat javascript call");
                                                automataWebView.evaluateJavascript("javascript:getEditorCode()", null);
                                                automataWebView.evaluateJavascript("javascript:removeLocalStorage()", null);
                                                alertDialog.dismiss();
                                            } else {
                                                alertDialog.dismiss();
                                                // Replaces the confirmation dialog with an offline
                                                // notice whose OK button reverts the selection.
                                                alertDialog = TestUtil.showAlertDialog(getActivity(), null, CommonUtils.findString("internetUnavailable", R.string.internetUnavailable),
                                                        CommonUtils.findString("ok", R.string.ok), false, false, false, new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                // Moves the spinner back to the default language and
                                                                // clears the flag, so the onItemSelected this causes
                                                                // is swallowed and does not reopen the dialog.
                                                                languageSpinner.setSelection(automataLangList.indexOf(itemHashValue));
                                                                langSelected = false;
                                                                alertDialog.dismiss();
                                                            }
                                                        });

                                            }

                                        }
                                    });
                            // "No" reverts the spinner the same way as the offline path.
                            dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    languageSpinner.setSelection(automataLangList.indexOf(itemHashValue));
                                    langSelected = false;
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
                            // The dialog cannot be cancelled or closed by touching outside, so the
                            // user has to choose and the spinner always ends in a consistent
                            // state.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                        } else
                            langSelected = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // Language is fixed per module here, so only a read-only label is shown and
                // switchLangLinearLayout is never populated.
                final String itemHashValue = question.getDefaultAutomataLangName();
                CustomTextView languageTextView = (CustomTextView) view.findViewById(R.id.ctv_editor_language);
                languageTextView.setText(itemHashValue);
                languageTextView.setVisibility(View.VISIBLE);
            }
        } else {

            final String itemHashValue = question.getDefaultAutomataLangName();

            CustomTextView languageTextView = (CustomTextView) view.findViewById(R.id.ctv_editor_language);
            languageTextView.setText(itemHashValue);
            languageTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Enables JavaScript and DOM storage for the page, exposes MyJSInterface as window.Android,
     * and creates the editor session only once the page has loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initEditorSession(View view) {
        automataWebView = (WebView) view.findViewById(R.id.automata_web_view);
        if (automataWebView != null) {
            WebSettings automataWebSettings = automataWebView.getSettings();
            automataWebSettings.setJavaScriptEnabled(true);
            automataWebSettings.setDomStorageEnabled(true);
            // The page calls codeTextFromJs and themeFromJs through this "Android" object; that is
            // the only way editor text reaches Java.
            automataWebView.addJavascriptInterface(new MyJSInterface(getActivity()), "Android");
            automataWebView.setWebChromeClient(new WebChromeClient());
            // Loading is asynchronous, so createSession cannot run yet; it is deferred to
            // onPageFinished.
            automataWebView.loadUrl("file:///android_asset/AutomataAceEditor.html");
            AMLog.d("inside src code check" + question.getDefaultSourceCode());

            // Builds a createSession call with two single-quoted arguments. For example, candidate
            // code abc and language value L give javascript:createSession('abc','L');.
            final StringBuilder sessionParams = new StringBuilder("javascript:")
                    .append("createSession(")
                    .append("'")
                    .append(question.getCandidateSourceCode())
                    .append("',")
                    .append("'")
                    .append(String.valueOf(question.getDefaultAutomataLang()))
                    .append("'")
                    .append(");");

            // On each page load the scripts are queued in this order: clear local storage, create
            // the session, then apply the saved theme.
            automataWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    AMLog.d("inside session call" + String.valueOf(sessionParams));
                    clearEditorLocalStorage();
                    Log.i("monitor : ", "inside kitkat javascript call");
                    automataWebView.evaluateJavascript(sessionParams.toString(), null);
                    setEditorTheme();
                }
            });
        }
    }

    /**
     * Applies the theme saved earlier through themeFromJs, but only when app status and a saved
     * theme exist and the module status is not 0.
     */
    private void setEditorTheme() {
        if (testAppStatus != null && testAppStatus.getAutomataEditorTheme() != null && moduleInfo.getModuleStatus().getStatus() != 0) {
            String theme = testAppStatus.getAutomataEditorTheme();
            Log.i("monitor : ", "inside kitkat javascript call");
            automataWebView.evaluateJavascript("javascript:setEditorTheme('" + theme + "');", null);
        }
    }

    /**
     * Toggling happens entirely inside the page; a theme the page reports back through themeFromJs
     * is persisted for setEditorTheme to use later.
     */
    private void initThemeView(View view) {
        themeLinearLayout = (LinearLayout) view.findViewById(R.id.ll_automata_theme);
        themeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automataWebView.loadUrl("javascript:toggleTheme()");
            }
        });
    }

    /**
     * After confirmation, resets the editor to the question's default source and language inside
     * the page. No code is read back and nothing is sent to the host.
     */
    private void initResetView(View view) {
        resetLinearLayout = (LinearLayout) view.findViewById(R.id.ll_automata_reset);
        resetLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_reset_code_cta", R.string.category_reset_code_cta))
                        .build());
                DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_automata_reset_code", R.string.msg_automata_reset_code),
                        CommonUtils.findString("no", R.string.no),
                        CommonUtils.findString("yes", R.string.yes),
                        false, false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String baseSourceCode = question.getDefaultSourceCode();
                        final String automataLang = String.valueOf(question.getDefaultAutomataLang());
                        Log.i("monitor : ", "inside kitkat javascript call");
                        // Both values are inserted as single-quoted JavaScript string arguments to
                        // resetEditorCode.
                        automataWebView.evaluateJavascript("javascript:resetEditorCode('" + baseSourceCode + "','" + automataLang + "')", null);
                        alertDialog.dismiss();
                    }
                });
                dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = TestUtil.showAppAlertDialog(getActivity(), dialogMetaData);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    /**
     * A manual save: the intent has no EXTRA_AUTOMATA_SAVE_TYPE, which tells it apart from the
     * auto-save in initAutoSave.
     */
    private void initSaveView(View view) {
        saveLinearLayout = (LinearLayout) view.findViewById(R.id.ll_automata_save);
        saveLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuesRunIntent = new Intent("ACTION_AUTOMATA_SAVE");
                getEditorCode();
            }
        });
    }

    /**
     * Records the run, hides the keyboard, and requests the code. codeTextFromJs forwards the
     * compile only when online, after switching the pager to the output view.
     */
    private void initRunView(View view) {
        runLinearLayout = (LinearLayout) view.findViewById(R.id.ll_automata_run);
        runLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_program_run_cta", R.string.category_program_run_cta)).build());
                saveQuesRunIntent = new Intent("ACTION_AUTOMATA_COMPILE");
                CommonUtils.hideSoftKeyboard(getActivity());
                getEditorCode();
            }
        });
    }

    /**
     * Older attach path with the same check as the Context overload. In android.app.Fragment both
     * can run for one attach, and each one sets mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement FragmentSingleButtonInteractionCallback");
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentSingleButtonInteractionCallback) {
            mListener = (FragmentSingleButtonInteractionCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears the page's stored editor state and unregisters the receiver that onCreate registered
     * on the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearEditorLocalStorage();
        getActivity().unregisterReceiver(methodChangeListener);
    }

    /**
     * Also called from onPageFinished. It needs automataWebView to be set, so onCreateView must
     * already have run.
     */
    public void clearEditorLocalStorage() {
        Log.i("monitor : ", "inside kitkat javascript call");
        automataWebView.evaluateJavascript("javascript:removeLocalStorage()", null);

    }

    /**
     * The evaluate callback is null because the text comes back asynchronously through
     * MyJSInterface.codeTextFromJs. saveQuesRunIntent must be set before this call.
     */
    private void getEditorCode() {
        Log.i("monitor : ", "inside kitkat javascript call");
        automataWebView.evaluateJavascript("javascript:getEditorCode()", null);

    }

    /**
     * ViewPager-driven visibility hook. It can run before attach, which is why getActivity() is
     * checked. In tutorial mode it skips both the keyboard check and the auto-save start.
     */
    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(shouldShowTutorial)
            return;
        if (getActivity() != null) {
            InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the system input method picker when the fragment becomes visible and the
            // selected input method subtype is not "1122".
            if (isVisibleToUser && !"1122".equals(Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE))) {
                imeManager.showInputMethodPicker();
            }
        }
        // Becoming visible also starts auto-save if it is not already scheduled.
        if (isVisibleToUser) {
            if (scheduledFuture == null) {
                scheduledFuture = CommonUtils.startScheduling(scheduledExecutorService, autoSaveRunnable, scheduledFuture);
            }
        }
    }

    private class MyJSInterface {

        Context context;

        MyJSInterface(Context context) {
            this.context = context;
        }

        /**
         * Receives the editor text, attaches it to the pending intent, and completes the intent
         * according to its action.
         */
        @JavascriptInterface
        public void codeTextFromJs(String code) {
            Log.i("monitor", "inside android code" + code);
            saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_CODE", code);
            // The action chosen before getEditorCode picks the branch; for any other action string
            // nothing is forwarded.
            switch (saveQuesRunIntent.getAction()) {
                case "ACTION_AUTOMATA_SAVE":
                    // A save keeps the current default language as the "next" language, so the
                    // host sees no language change.
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_NEXT_LANG", question.getDefaultAutomataLang());
                    mListener.onActionPerformed(saveQuesRunIntent);
                    break;

                case "ACTION_AUTOMATA_LANG_CHANGE":
                    // The previous language is the question's current default, and the new one was
                    // stored when the user confirmed the switch.
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_NEXT_QUES", String.valueOf(question.getQuestionNumber()));
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_PREV_LANG", question.getDefaultAutomataLang());
                    mListener.onActionPerformed(saveQuesRunIntent);
                    break;

                case "ACTION_AUTOMATA_COMPILE":
                    // When offline the compile is dropped here with no message; when online the
                    // local broadcast moves the UI to the output view before the host gets the
                    // intent.
                    if (Utility.isConnectingToInternet(getActivity())) {
                        //swipe to output if the internet is connected.
                        final Intent swipeViewIntent = new Intent("ACTION_AUTOMATA_SWIPE_OUTPUT");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(swipeViewIntent);
                        mListener.onActionPerformed(saveQuesRunIntent);
                    }
                    break;

                // Uses the target stored by changeAutomataQuestion. Both the default and the
                // current language are sent so the host can record the language the question was
                // left in.
                case "ACTION_AUTOMATA_NEXT_QUESTION":
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_NEXT_QUES", currentQuestion);
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_PREV_LANG", question.getDefaultAutomataLang());
                    saveQuesRunIntent.putExtra("EXTRA_AUTOMATA_NEXT_LANG", question.getCurrentAutomataLang());
                    mListener.onActionPerformed(saveQuesRunIntent);
                    break;
            }
        }

        /**
         * Persists the theme the page reports so setEditorTheme can apply it again on the next
         * page load.
         */
        @JavascriptInterface
        public void themeFromJs(String code) {
            testAppStatus.setAutomataEditorTheme(code);
            testAppStatus.save(getActivity());
        }
    }

    /**
     * Repeats the keyboard check from setUserVisibleHint each time the system announces an input
     * method change, reopening the picker until the "1122" subtype is selected.
     */
    private class InputMethodChangeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!"1122".equals(Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE))) {
                    imeManager.showInputMethodPicker();
                }
            }
        }
    }

    /**
     * Collects the on-screen bounds of the six toolbar controls as EXTRA_VIEW_RECT_1 to _6 and
     * passes them to the tutorial overlay. It must be called after onCreateView so those views are
     * set; it does nothing when shouldShowTutorial is false.
     */
    public void displayTutorialWithArgs(Bundle args) {
        if(shouldShowTutorial) {
            args.putParcelable("EXTRA_VIEW_RECT_1", ViewUtil.getViewRectangle(getActivity(), runLinearLayout));
            args.putParcelable("EXTRA_VIEW_RECT_2", ViewUtil.getViewRectangle(getActivity(), saveLinearLayout));
            args.putParcelable("EXTRA_VIEW_RECT_3", ViewUtil.getViewRectangle(getActivity(), resetLinearLayout));
            args.putParcelable("EXTRA_VIEW_RECT_4", ViewUtil.getViewRectangle(getActivity(), themeLinearLayout));
            // switchLangLinearLayout is measured even when the language is shown only as a label.
            args.putParcelable("EXTRA_VIEW_RECT_5", ViewUtil.getViewRectangle(getActivity(), switchLangLinearLayout));
            args.putParcelable("EXTRA_VIEW_RECT_6", ViewUtil.getViewRectangle(getActivity(), automataQuestionBtn));
            args.putInt("EXTRA_SCREEN_TYPE", 1);
            args.putParcelable("EXTRA_QUESTION_OBJECT", question);
            AutomataTutorialHelper.getAutomataTutorialOverlayDialog((QuestionFlowActivity) getActivity())
                    .initTutorial(args);
        }
    }
}
