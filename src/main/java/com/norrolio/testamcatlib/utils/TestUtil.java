/*
 * Dialog builders create their buttons with null listeners, call show, and only then bind the real
 * click handling to each Button through bindButton. This order matters because buttons exist only
 * after show. The overlay warning is the exception: it is built on the application context as an
 * overlay window and keeps AlertDialog's default dismiss. clearAllData empties the session tables
 * through UserDatabaseHelper and clears two preference files. Language codes go through toLocale
 * and are written into a copy of the resources configuration, both for the given context and for
 * the application.
 */
package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.commonslib.utils.UserToast;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.AmcatScoreScreen;
import com.norrolio.testamcatlib.activity.FeedbackRatingActivity;
import com.norrolio.testamcatlib.callbacks.OnFeedbackSubmit;
import com.norrolio.testamcatlib.database.DataBase;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.UserDetails;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers of the test app: its dialogs, date and time stamps, the interface language,
 * storage folders, and the wipe of a session's data.
 * <p>
 * Dialog buttons take View.OnClickListeners and do not dismiss the dialog by themselves; the
 * listener decides (a null listener just dismisses). Without a button text the button reads OK.
 * <p>
 * Two language values are kept in the shared "DeviceOrientation" preferences (the file of
 * CommonUtils' language caches): the language whose downloaded strings are in use
 * (saveLangToPreference / getLangFromPreference, a two-letter code, default "en") and the locale
 * applied to the app's resources (changeLocaleLanguageConversion, re-applied to new screens by
 * updateSelectedLanguage).
 */
public class TestUtil {

    private static final String PREF_KEY_STRINGS_LANGUAGE = "PREF_KEY_STRINGS_LANGUAGE";
    private static final String PREF_KEY_SELECTED_LOCALE = "PREF_KEY_SELECTED_LOCALE";

    /**
     * Tables of a login session, children before the tables they point to. The base URL cache
     * (amcatDetails), the log rows still to upload (loggingEvents) and the pending proctoring
     * records (autoProc) outlive a session and are kept.
     */
    private static final String[] SESSION_TABLES = {
            DataBase.TblQuestionDetail.TABLE_NAME,
            DataBase.TblSectionDetail.TABLE_NAME,
            DataBase.TblSvarDetails.TABLE_NAME,
            DataBase.TblModuleInfo.TABLE_NAME,
            DataBase.TblInstruction.TABLE_NAME,
            DataBase.tblAudioFiles.TABLE_NAME_AUDIO,
            DataBase.TblAutoLoginData.TABLE_NAME,
            DataBase.TblUserDetails.TABLE_NAME,
            DataBase.TblProctoringDetail.TABLE_NAME,
            DataBase.TblConfigEntity.TABLE_NAME,
            DataBase.TblAuthDetail.TABLE_NAME,
            DataBase.TblRegistrationForm.TABLE_NAME,
            DataBase.TblAmcatAnswer.TABLE_NAME,
            DataBase.TblAmcatTestResumeStatus.TABLE_NAME,
            DataBase.TblCandidateDetails.TABLE_NAME,
            DataBase.TblPersonalityModule.TABLE_NAME_PERSONALITY_MODULE,
            DataBase.TblChatSop.TABLE_NAME,
            DataBase.TblChatMis.TABLE_NAME,
            DataBase.TblChatInstruction.TABLE_NAME,
            DataBase.TblSJTModule.TABLE_NAME_SJT_MODULE,
            DataBase.TblSJTCharacter.TABLE_NAME_SJT_CHARACTER,
            DataBase.TblSJTScenes.TABLE_SJT_SCENE,
            DataBase.TblSJTDownloadURL.TABLE_NAME_SJT_URL,
            DataBase.TblMcqQuestion.TABLE_NAME,
            DataBase.TblAnswerUpload.TABLE_NAME,
            DataBase.TblAmcatScore.TABLE_NAME,
            DataBase.TblPreloadedQuestion.TABLE_NAME
    };

    /** Preference file of the chat module's state and the geo-location flag of a login. */
    private static final String MULTI_CHAT_PREF_NAME = "MULTI_CHAT_SP_FILE";

    private TestUtil() {
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs

    /**
     * A one-button dialog. The title shows when it is not empty; cancelable lets back press and
     * an outside touch close it.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String buttonText,
                                              boolean cancelable, View.OnClickListener onClickListener) {
        DialogMetaData metaData = new DialogMetaData(message, null, buttonText, false,
                !TextUtils.isEmpty(title), onClickListener);
        // setTitle is needed as well as the flag, because showAppAlertDialog shows a title only
        // when the flag is set and the text is not empty.
        metaData.setTitle(title);
        metaData.setCancelableBackPress(cancelable);
        metaData.setCancelableOutsideTouch(cancelable);
        return showAppAlertDialog(context, metaData);
    }

    /**
     * A one-button dialog with the title shown only when showTitle is set, and separate flags for
     * closing it by an outside touch and by back press.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String buttonText,
                                              boolean showTitle, boolean cancelableOutsideTouch,
                                              boolean cancelableBackPress, View.OnClickListener onClickListener) {
        // showTitle true with an empty title still shows no title, because showAppAlertDialog also
        // checks the text.
        DialogMetaData metaData = new DialogMetaData(message, null, buttonText, false, showTitle, onClickListener);
        metaData.setTitle(title);
        metaData.setCancelableOutsideTouch(cancelableOutsideTouch);
        metaData.setCancelableBackPress(cancelableBackPress);
        return showAppAlertDialog(context, metaData);
    }

    /**
     * Shows a dialog described by metaData: the right button always (rightPosButtonText, OK by
     * default, with the right listener and icon), the left button when it has a text or
     * showLeftButton is set (with the left listener and icon), the title when showTitle is set and
     * a title is given, the cancel flags and the dismiss listener.
     */
    public static AlertDialog showAppAlertDialog(Context context, final DialogMetaData metaData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (metaData.isShowTitle() && !TextUtils.isEmpty(metaData.getTitle())) {
            builder.setTitle(metaData.getTitle());
        }
        builder.setMessage(metaData.getMessage());
        // The null listener here is a placeholder. After show, bindButton replaces AlertDialog's
        // built-in click handling, which would otherwise dismiss the dialog on every click.
        builder.setPositiveButton(buttonText(metaData.getRightPosButtonText(), "action_OK", R.string.action_OK), null);
        // Example: showLeftButton set with no text gives a Cancel button, and showLeftButton unset
        // with the text Retry still gives a Retry button.
        final boolean showLeft = metaData.isShowLeftButton() || !TextUtils.isEmpty(metaData.getLeftNegButtonText());
        if (showLeft) {
            builder.setNegativeButton(buttonText(metaData.getLeftNegButtonText(), "action_CANCEL", R.string.action_CANCEL), null);
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(metaData.isCancelableBackPress());
        alertDialog.setCanceledOnTouchOutside(metaData.isCancelableOutsideTouch());
        if (metaData.getOnDismissListener() != null) {
            alertDialog.setOnDismissListener(metaData.getOnDismissListener());
        }
        // show must come before getButton, which returns null until the dialog has been shown and
        // its buttons created.
        alertDialog.show();

        bindButton(alertDialog, alertDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                metaData.getRightButtonClickListener(), metaData.getRightPosButtonIcon());
        if (showLeft) {
            bindButton(alertDialog, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                    metaData.getLeftButtonClickListener(), metaData.getLeftNegButtonIcon());
        }
        return alertDialog;
    }

    /**
     * An error dialog with an OK button that closes it.
     */
    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        // A one-element array lets the anonymous listener reach the dialog, which only exists once
        // showAlertDialog returns.
        final AlertDialog[] dialog = new AlertDialog[1];
        // The empty button text falls back to OK, and true lets back press and an outside touch
        // close the dialog.
        dialog[0] = showAlertDialog(context, title, message, "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });
        return dialog[0];
    }

    /**
     * Warns, from a background service, that proctoring has recorded count violations (one short
     * of the limit that ends the test). Drawn over other apps when that permission is held,
     * otherwise shown as a toast.
     */
    public static void showWarningDialog(Context context, int count) {
        String title = CommonUtils.findString("dialog_title_warning", R.string.dialog_title_warning);
        // count fills the placeholder of the warning text; a count of 2 puts 2 into the message.
        String message = String.format(CommonUtils.findString("msg_proctoring_violation_warning",
                R.string.msg_proctoring_violation_warning), count);
        // A window from a non-activity context needs the overlay permission, so without it a toast
        // carries the same text.
        if (!PermissionUtil.isDrawOverlayPermissionGranted(context)) {
            UserToast.show(context, title + ": " + message);
            return;
        }
        // An explicit AppCompat dialog theme is given because the application context is not
        // themed like a screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(context.getApplicationContext(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(CommonUtils.findString("action_OK", R.string.action_OK), null)
                .setCancelable(false)
                .create();
        if (alertDialog.getWindow() != null) {
            // The overlay window type lets the dialog appear above whatever is in front.
            // TYPE_APPLICATION_OVERLAY is required from O, and older versions use TYPE_PHONE.
            alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        // No bindButton here, so OK keeps AlertDialog's default click and dismisses the dialog,
        // while back press cannot close it.
        alertDialog.show();
    }

    /**
     * A dialog with a text box for describing a problem. Every change of the text goes to
     * onFeedbackSubmit.onTextChanged; the submit button calls onSubmitClickListener and a cancel
     * button closes the dialog. text is the initial text of the box.
     */
    public static AlertDialog showSubmitFeedbackAlertDialog(Context context, final OnFeedbackSubmit onFeedbackSubmit,
                                                            String title, String hint, String text,
                                                            boolean cancelable,
                                                            View.OnClickListener onSubmitClickListener) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setMinLines(3);
        editText.setText(text);
        // afterTextChanged passes the full text after each edit. setText runs before this watcher
        // is added, so the initial text is not reported.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onFeedbackSubmit != null) {
                    onFeedbackSubmit.onTextChanged(s.toString());
                }
            }
        });
        FrameLayout container = new FrameLayout(context);
        // 20 dp in pixels: at density 2.0 this gives 40 px on the sides, 20 px on top and no
        // padding at the bottom.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(container)
                .setPositiveButton(CommonUtils.findString("action_submit", R.string.action_submit), null)
                .setNegativeButton(CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.show();
        // Submit gets the caller's listener, which has to dismiss the dialog itself. Cancel gets
        // null, which bindButton turns into a plain dismiss. An icon of 0 means no icon.
        bindButton(alertDialog, alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), onSubmitClickListener, 0);
        bindButton(alertDialog, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), null, 0);
        return alertDialog;
    }

    private static String buttonText(String text, String key, int resId) {
        // Null or empty text falls back to CommonUtils.findString for the key, with the resource
        // id as its second argument.
        return TextUtils.isEmpty(text) ? CommonUtils.findString(key, resId) : text;
    }

    private static void bindButton(final AlertDialog alertDialog, Button button,
                                   final View.OnClickListener listener, int iconRes) {
        // getButton gives null for a button the dialog was not built with, and that case is
        // skipped.
        if (button == null) {
            return;
        }
        if (iconRes != 0) {
            // The icon is drawn to the left of the button text.
            button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Session data

    /**
     * Wipes what a login session left behind: the session tables (see SESSION_TABLES), the test
     * app preferences (PrefUtil.TestAmcatPrefName: the test state and its flags) and the chat
     * module preferences. Language caches and the per-SVAR-id proctoring status are kept.
     */
    public static void clearAllData(Context context) {
        for (String table : SESSION_TABLES) {
            UserDatabaseHelper.emptyTableDataDB(context, table);
        }
        // PrefUtil.clear also erases the default module language, which is kept in the same file.
        PrefUtil.clear(context);
        // commit makes sure the chat preferences are cleared on disk before the method returns.
        context.getSharedPreferences(MULTI_CHAT_PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        AMLog.d("TestUtil: session data cleared");
    }

    // ------------------------------------------------------------------------------------------
    // Dates and values

    /**
     * True while the date lies in the future (e.g. an auth token that has not expired).
     */
    public static boolean checkTestValidity(Date date) {
        // A null date counts as expired, and so does a date exactly equal to now, because after is
        // strict.
        return date != null && date.after(new Date());
    }

    public static Date parseDatePattern(String date, String pattern) throws ParseException {
        if (date == null) {
            // Null input is reported as a ParseException at offset 0, so callers handle it like
            // any other bad date.
            throw new ParseException("Date is null", 0);
        }
        // A new formatter per call, so none is shared between threads. The English locale keeps
        // month and day names fixed whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
     */
    public static String buildTimeStamp(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * The class named by a stored TestAppStatus activity name, or defaultClass when the name is
     * empty or no such class exists.
     */
    public static Class getClassFromTestAppStatus(String className, Class defaultClass) {
        if (TextUtils.isEmpty(className)) {
            return defaultClass;
        }
        try {
            // Needs the fully qualified name as it was stored; a class that no longer exists under
            // that name falls back to defaultClass.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            AMLog.e(e);
            return defaultClass;
        }
    }

    /**
     * Device details for the logs, starting with ", ".
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getString may return null, and concatenation then adds the text null to the result.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL
                + ", Device: " + Build.DEVICE
                + ", OS: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi"
                + ", Device ID: " + androidId;
    }

    /**
     * The app's external files folder of that name, created if missing; null when external
     * storage is not available.
     */
    public static File getStorageDir(Context context, String directoryName) {
        File directory = context.getExternalFilesDir(directoryName);
        // A failed mkdirs is only logged; the File is still returned, so callers may get a folder
        // that does not exist.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            AMLog.w("Storage folder not created: " + directory.getAbsolutePath());
        }
        return directory;
    }

    /**
     * Turns "key|value" items (e.g. "en|English") into a map; items without a "|" are skipped.
     */
    public static HashMap<String, String> parseStringArrayToMap(String[] items) {
        HashMap<String, String> map = new HashMap<>();
        if (items == null) {
            return map;
        }
        for (String item : items) {
            // A limit of 2 splits only at the first separator, so a value may itself contain one;
            // both sides are trimmed.
            String[] pair = item.split(Constants.SEPARATOR_REGISTRATION_FORM_KEY_VAL, 2);
            // Items without a separator give one part and are skipped, and a later duplicate key
            // overwrites the earlier one.
            if (pair.length == 2) {
                map.put(pair[0].trim(), pair[1].trim());
            }
        }
        return map;
    }

    /**
     * True when object is not null; otherwise logs message and returns false.
     */
    public static boolean checkForNullObject(String message, Object object) {
        if (object == null) {
            AMLog.e(message);
            return false;
        }
        return true;
    }

    /**
     * As checkForNullObject(String, Object), also showing the message as a debug toast.
     */
    public static boolean checkForNullObject(Context context, String message, Object object) {
        if (object == null) {
            // The toast comes first, then the two-argument version logs the message and returns
            // the result.
            DebugToast.show(context, message);
        }
        return checkForNullObject(message, object);
    }

    // ------------------------------------------------------------------------------------------
    // Interface language

    /**
     * Applies the interface language to the app: the locale of the context's and the
     * application's resources, remembered so every new screen gets it (updateSelectedLanguage).
     * Codes may be a language ("zh", "in") or a language tag ("id-ID"); empty means "en". The
     * change is logged against the candidate; isLanguageToggle marks a change made by the user
     * during the test.
     */
    public static void changeLocaleLanguageConversion(Context context, String languageCode, String amcatId,
                                                      boolean isSvarLogin, boolean isLanguageToggle) {
        if (TextUtils.isEmpty(languageCode)) {
            // An empty code becomes English before it is saved, so updateSelectedLanguage always
            // finds a code after this call.
            languageCode = Constants.LANG_ENGLISH;
        }
        // Saved before it is applied, so screens created later get the same locale through
        // updateSelectedLanguage.
        CommonUtils.saveStringDataIntoSharedPreference(context, PREF_KEY_SELECTED_LOCALE, languageCode);
        applyLocale(context, toLocale(languageCode));
        // isLanguageToggle only selects the extra text passed with the log entry.
        CommonUtils.saveLogIntoDB(context, "TestUtil - changeLocaleLanguageConversion",
                "Interface language set to " + languageCode, "info",
                isLanguageToggle ? "changed by the user" : "", isSvarLogin, amcatId);
    }

    /**
     * Re-applies the interface language last set by changeLocaleLanguageConversion to the
     * context's resources (called when a screen is created).
     */
    public static void updateSelectedLanguage(Context context) {
        String languageCode = CommonUtils.getDataFromSharedPreference(context, PREF_KEY_SELECTED_LOCALE, "");
        // With nothing saved yet, the resources keep the device locale.
        if (!TextUtils.isEmpty(languageCode)) {
            applyLocale(context, toLocale(languageCode));
        }
    }

    /**
     * The language of the downloaded interface strings in use; "en" when none was saved.
     */
    public static String getLangFromPreference(Context context) {
        return CommonUtils.getDataFromSharedPreference(context, PREF_KEY_STRINGS_LANGUAGE, Constants.LANG_ENGLISH);
    }

    public static void saveLangToPreference(String languageCode, Context context) {
        CommonUtils.saveStringDataIntoSharedPreference(context, PREF_KEY_STRINGS_LANGUAGE, languageCode);
    }

    /**
     * The English name of a language code, e.g. "hi" gives "Hindi" and "zh-CN" gives "Chinese".
     */
    public static String getLanguageNameFromLangCode(String languageCode, Context context) {
        if (TextUtils.isEmpty(languageCode)) {
            return "";
        }
        // The name is always given in English. Locale returns an unknown code itself as the name.
        return toLocale(languageCode).getDisplayLanguage(Locale.ENGLISH);
    }

    private static Locale toLocale(String languageCode) {
        // Splits on a hyphen or an underscore: "id-ID" and "id_ID" both give language id with
        // country ID, "zh" gives language zh alone, and any third part is ignored.
        String[] parts = languageCode.split("[-_]");
        if (parts.length > 1) {
            return new Locale(parts[0].toLowerCase(Locale.ENGLISH), parts[1].toUpperCase(Locale.ENGLISH));
        }
        // Lower-cased so "EN" and "en" give the same locale.
        return new Locale(languageCode.toLowerCase(Locale.ENGLISH));
    }

    private static void applyLocale(Context context, Locale locale) {
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // The application's resources are updated too when they are a different object, so strings
        // read through the application context match the screen.
        if (appContext != null && appContext.getResources() != context.getResources()) {
            updateResources(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        // Copies the current configuration, so only the locale changes and other settings such as
        // orientation stay as they are.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Changes these Resources in place, so later string lookups through the same context use
        // the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The screen a finished AMCAT test goes on to (the target of executeQuitTestAmcatFlow): the
     * score screen when the user's settings show grades, otherwise the feedback screen.
     */
    public static Class<? extends Activity> getTestEndScreen(UserDetails userDetails) {
        // A null userDetails leads to the feedback screen.
        return userDetails != null && userDetails.isShowGrades() ? AmcatScoreScreen.class : FeedbackRatingActivity.class;
    }
}
