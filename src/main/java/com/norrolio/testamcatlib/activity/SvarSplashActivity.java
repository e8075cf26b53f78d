/*
 * Runs the splash screen that prepares the interface strings and then picks and launches the next
 * screen. It first shows the app version and works out an interface language from the device or
 * the stored user. It then loads string tables from shared preferences or, failing that, from the
 * server: the supported-locale list, then a localized table, then the English table. After that,
 * Firebase Dynamic Links resolves the launch link. An auto-login payload is decoded from the
 * link's query or from the Play Store referrer extra. The resulting intent, and the outcome
 * recorded in `failureBundle` along the way, are held in fields that the delayed `tokenAvailable`
 * runnable reads one second later.
 */
package com.norrolio.testamcatlib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.application.TestAmcatLibApp;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.HeaderXApiClient;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.receiver.NotificationCreatorReceiver;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocaleMapper;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SvarSplashActivity extends AppCompatActivity {

    /**
     * Tag for the `Log` calls in the dynamic-link listeners; the other logging goes through
     * `AMLog` and the database log.
     */
    private String TAG = SvarSplashActivity.class.getSimpleName();
    /**
     * Created during construction, so it posts to the main thread's looper; it delays the launch,
     * and `onBackPressed` cancels the pending post.
     */
    private Handler handler = new Handler();
    /**
     * Destination built by `startNextActivity` and read later by `tokenAvailable`, so it must be
     * set before the delayed post runs.
     */
    private Intent intent;
    /**
     * Holds the auto-login outcome under three keys; every `setAutoLoginFailureMessage` call
     * overwrites them, so only the last recorded outcome reaches the next screen.
     */
    private Bundle failureBundle = new Bundle();
    /**
     * Milliseconds the splash stays visible after the destination is chosen.
     */
    private final static long DELAY_TIME = 1000;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private AutoLoginData autoLoginData;
    /**
     * Static, so it is shared by every instance of this activity in the process. It is set when a
     * dynamic link carried data, so a later null-link result does not start a second launch, and
     * it is cleared in `onDestroy`.
     */
    private static boolean autoLoginInProcess;

    /**
     * Delayed launch step: attaches the outcome bundle as the "AutoLoginData" extra, then starts
     * the chosen intent.
     */
    public Runnable tokenAvailable = new Runnable() {
        @Override
        public void run() {
            // The extra is added only while the activity is still alive and a destination exists.
            if (intent != null && !isFinishing()) {
                intent.putExtra("AutoLoginData", failureBundle);
            }
            startActivity(intent);

        }
    };
    private int languageDataAPICount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMLog.d("StackLogging : " + getClass().getSimpleName());
        setContentView(R.layout.activity_svar_splash);
        // Removes the notification posted with id 1, since the app is now open.
        NotificationCreatorReceiver.cancelNotification(getApplicationContext(), 1);
        // Version text is filled before any network work, so it shows while strings load.
        initData();
        UserDetails userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
        // `Locale` reports Indonesian with the legacy code "in", which is rewritten to "id" so it
        // matches the codes stored elsewhere.
        String locale = getResources().getConfiguration().locale.getLanguage();
        if (locale.equalsIgnoreCase("in"))
            locale = "id";
        // The device language is saved before a stored user's preference can replace the local
        // variable.
        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "DEVICELANG", locale);
        CommonUtils.saveLogIntoDB(this, "SvarSplashActivity - Oncreate", "Data - locale: " + locale, "info", "", false, "");
        // A stored user's interface language overrides the device language for all later checks.
        if (userDetails != null) {
            locale = userDetails.getInterfaceLanguage();
            CommonUtils.saveLogIntoDB(this, "SvarSplashActivity - Oncreate", "Data - locale from user details: " + locale, "info", "", false, "");
        }
        // English needs no localized table, so the cached non-English strings and the in-memory
        // copy are dropped, leaving only the English table.
        if (locale.equalsIgnoreCase("en")) {
            CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", "");
            TestAmcatLibApp.setLanguageData(null);
        }
        // Cache hit when either of two things holds. The first is that the locale matches both
        // `LOCALE_FOR_STRINGS` and the saved language preference, and localized strings are
        // cached. The second is that the locale is "en" and English strings are cached. Any other
        // case fetches from the server.
        if ((locale.equalsIgnoreCase(CommonUtils.getDataFromSharedPreference(getApplicationContext(), "LOCALE_FOR_STRINGS", "")) && TestUtil.getLangFromPreference(getApplicationContext()).equalsIgnoreCase(locale)
                && !CommonUtils.getDataFromSharedPreference(getApplicationContext(), "languageStringsData", "").equalsIgnoreCase(""))
                || (locale.equalsIgnoreCase("en") && !CommonUtils.getDataFromSharedPreference(getApplicationContext(), "languageStringsDataEnglish", "").equalsIgnoreCase(""))) {
            String langData = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "languageStringsData", "");

            if (langData.equals("")) {
                langData = CommonUtils.getDataFromSharedPreference(getApplicationContext(), "languageStringsDataEnglish", "");
                TestAmcatLibApp.setEnglishLanguageData(new Gson().fromJson(langData, HashMap.class));
            } else {
                TestAmcatLibApp.setLanguageData(new Gson().fromJson(langData, HashMap.class));
            }
            CommonUtils.saveLogIntoDB(this, "SvarSplashActivity - Oncreate", "Got strings from shared prefs", "info", "", false, "");
            // Strings are ready, so the network step is skipped and the flow goes straight to link
            // handling.
            handleFirebaseDeeplink();
        } else {
            // The network chain ends in `handleFirebaseDeeplink`, so the next screen is still
            // chosen after a cache miss.
            getSupportedLocales();
        }

    }

    /**
     * Asks the server which locale codes it offers, then requests the device language's table if
     * it is offered and English otherwise.
     */
    private void getSupportedLocales() {
        CommonUtils.saveLogIntoDB(this, "SvarSplashActivity", "Fetch Supported Locales", "info", "", false, "");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_SUPPORTED_LOCALES")));
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "SUPPORTED_LOCALES");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetSupportedLocales ERROR", "Error --- " + e, "info", "", false, "");
                // A failed locale list falls back to loading only the English table.
                getLocales("en-US");
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("api response === " + response);
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity", "GetSupportedLocales --- " + " Success", "info", "", false, "");
                try {
                    // The response data is expected as a JSON array of locale codes, for example
                    // ["en-US","id-ID"], copied into a list for `contains` checks.
                    JSONArray supportedLocales = new JSONArray((String) response.getData());
                    ArrayList<String> supportedLanguage = new ArrayList<>();
                    for (int i = 0; i < supportedLocales.length(); i++) {
                        supportedLanguage.add(supportedLocales.getString(i));
                    }
                    // The device language must be in
                    // `Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE` before its mapped code is
                    // considered.
                    if (Arrays.asList(Constants.SUPPORTED_INTERFACE_LANGUAGE_LOCALE).contains(getResources().getConfiguration().locale.getLanguage())) {
                        // A result of "in" becomes "id-ID". Any code of two characters or fewer,
                        // or any code absent from the server list, falls back to "en-US".
                        String localeCode = LocaleMapper.handleDefaultCase(getResources().getConfiguration().locale.getLanguage().toUpperCase());
                        if (localeCode.equalsIgnoreCase("in"))
                            localeCode = "id-ID";
                        if (localeCode.length() > 2 && supportedLanguage.contains(localeCode))
                            getLocales(localeCode);
                        else
                            getLocales("en-US");
                    } else {
                        getLocales("en-US");
                    }
                } catch (JSONException e) {
                    AMLog.e(e);
                    // Malformed JSON takes the same English fallback as a network error.
                    onApiError(e);
                }
            }

        });
    }

    /**
     * Fetches the string table for `langCode`, which is appended to the URL. A non-English table
     * is stored as the localized strings and then chains to the English fetch. The English table
     * is stored separately and ends the chain.
     */
    private void getLocales(final String langCode) {
        CommonUtils.saveLogIntoDB(this, "SvarSplashActivity - GetLocales", "Language code: " + langCode, "info", "", false, "");
        ApiParams apiParams = new ApiParams(0, String.format(new ApiUrl(getApplicationContext(), getResources().getConfiguration().locale.getLanguage()).getURL("URL_GET_LOCALE_STRINGS")) + langCode);
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "FORCE_UPDATE_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                AMLog.d("IN ERROR === " + e.getLocalizedMessage());
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetLocales ERROR", "Language code: " + langCode + " Exception: " + e, "info", "", false, "");
                // Even on failure the flow continues to link handling with whatever strings are
                // already loaded.
                handleFirebaseDeeplink();
            }

            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("api response === " + response);
                CommonUtils.saveLogIntoDB(SvarSplashActivity.this, "SvarSplashActivity - GetLocales Success", "Language code: " + langCode, "info", "", false, "");
                try {
                    // Parsing with `JSONObject` first makes a non-object response throw
                    // `JSONException` before Gson turns it into a map.
                    JSONObject jsonObject = new JSONObject(((String) response.getData()));
                    String multiLang = jsonObject.toString();
                    HashMap<String, String> multiLangData = new Gson().fromJson(multiLang, HashMap.class);
                    if (langCode.equalsIgnoreCase("en-US")) {
                        TestAmcatLibApp.setEnglishLanguageData(multiLangData);
                        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsDataEnglish", multiLang);
                        handleFirebaseDeeplink();
                    } else {
                        TestAmcatLibApp.setLanguageData(multiLangData);
                        TestUtil.saveLangToPreference(langCode.substring(0, 2), getApplicationContext());
                        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "languageStringsData", multiLang);
                        // Chains to the English table as well; this recursion stops because the
                        // "en-US" branch does not recurse.
                        getLocales("en-US");
                    }

                } catch (JSONException e) {
                    AMLog.e(e);
                    onApiError(e);
                }
            }

        });
    }

    /**
     * Resolves a pending Firebase dynamic link from the launch intent. The listeners are
     * registered with this activity, so the Tasks API drops them once the activity stops.
     */
    private void handleFirebaseDeeplink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Log.e(TAG, "getDynamicLink:success");
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        // The flag is set before launching, so a later null result in any instance
                        // does not start a second flow.
                        autoLoginInProcess = true;
                        startNextActivity(deepLink);
                        Log.e(TAG, "getDynamicLink:success deep link caught");
                    } else if (!autoLoginInProcess) {
                        Log.e(TAG, "getDynamicLink:success pendingDynamicLinkData is null");
                        startNextActivity(getIntent().getData());
                    }


                })
                .addOnFailureListener(this, e -> {
                    Log.e(TAG, "getDynamicLink:onFailure", e);
                    // A lookup failure still proceeds, using the launch intent's raw data URI.
                    startNextActivity(getIntent().getData());
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag so the next splash instance handles null link results again.
        autoLoginInProcess = false;
    }

    /**
     * Reads this package's version and shows it in the version label.
     */
    private void initData() {
        CustomTextView textView = findViewById(R.id.txt_appVersion);
        HeaderXApiClient headerXApiClient = HeaderXApiClient.getInstance();
        AMLog.d("HeaderXApiClient: " + headerXApiClient.toString());
        int currentAppVersionCode;
        String currentAppVersionName;
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AMLog.e(e);
        }
        // Fixed fallback values are displayed when the package info cannot be read.
        if (info == null) {
            currentAppVersionCode = 231;
            currentAppVersionName = "3.0.1";
        } else {
            currentAppVersionCode = info.versionCode;
            currentAppVersionName = info.versionName;
        }

        AMLog.d("ANDROID_APP_VersionCode: " + currentAppVersionCode + ", ANDROID_APP_VersionName " + currentAppVersionName + "   " + TestUtil.getDeviceInfo(getApplicationContext()));

        if (textView != null) {
            // `Locale.US` keeps the digits Western whatever the device locale; for example, it
            // shows "Version: 3.0.1(231)".
            textView.setText(String.format(Locale.US, "Version: %s(%d)", currentAppVersionName, currentAppVersionCode));
        }
    }

    /**
     * Returns a `LoginActivity` intent carrying the parsed `AutoLoginData`, or null when there is
     * no usable payload, and records the outcome either way.
     */
    private Intent parseAutoLoginData(Uri dataUri) {
        Intent intent = null;
        // A relaunch from recents reuses the old intent, so its link data is not parsed again and
        // the skip is recorded as a failure.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            AMLog.d("parseAutoLoginData() called from history.");
            setAutoLoginFailureMessage(dataUri == null ? "null" : dataUri.toString(), "0", "call for old/History intent");
        } else {
            AMLog.d("parseAutoLoginData() called with: " + "dataUri = [" + dataUri + "]");
            String data;
            if (dataUri != null) {
                data = autoLoginFromDeepLinking(dataUri);
            } else {
                // No link: the install referrer's data, when the Play Store receiver started us.
                data = autoLoginFromPlaystore();
            }
            if (data != null) {
                try {
                    // The payload is decoded in three steps: Base64 without line wraps, then UTF-8
                    // text, then URL-decoding, then JSON. Bad Base64 throws
                    // `IllegalArgumentException`, which the catch below handles.
                    byte[] decodedBytes = Base64.decode(data, Base64.NO_WRAP);
                    String autoLoginJson = new String(decodedBytes, "utf-8");
                    autoLoginJson = URLDecoder.decode(autoLoginJson, "utf-8");
                    autoLoginData = AutoLoginData.parse(new CustomJsonObject(autoLoginJson));
                    intent = new Intent(Intent.ACTION_VIEW, null, this, LoginActivity.class);
                    intent.putExtra(Constants.EXTRA_AUTOLOGIN_DATA, autoLoginData);
                    // Success is recorded with the still-encoded payload as its info.
                    setAutoLoginFailureMessage(data, "1", "success");

                } catch (IllegalArgumentException | UnsupportedEncodingException | JSONException e) {
                    AMLog.e(e);
                    setAutoLoginFailureMessage(data, "0", "fail to add AutoLoginData.parse(autoLoginJson)");
                }
            }
        }
        return intent;
    }


    /**
     * Takes the payload from the "data", "utm_content" or "out" query parameter; if several are
     * present, the last name the set iterates wins.
     */
    private String autoLoginFromDeepLinking(Uri dataUri) {

        if (dataUri == null) {
            setAutoLoginFailureMessage("null", "0", "Called from autoLoginFromDeepLinking() with null data");
            return null;
        }

        String deepLinkData = null;
        String bachaiData;

        Set<String> queryPerameters = dataUri.getQueryParameterNames();
        for (String parameter : queryPerameters) {
            switch (parameter) {
                case "data":
                case "utm_content":
                case "out":
                    deepLinkData = dataUri.getQueryParameter(parameter);
                    break;
            }

        }

        if (deepLinkData != null) {
            bachaiData = deepLinkData;
            return bachaiData;
        } else {
            setAutoLoginFailureMessage(dataUri.toString(), "0", "autoLoginFromDeepLinking(): Parsing fail.");
            return null;
        }
    }

    /**
     * Reads the payload from the "referrer" extra of the launch intent. It returns null, and
     * records why, when extras, the referrer or the expected shape is missing.
     */
    private String autoLoginFromPlaystore() {

        String bachaiData = null;
        String data = null;
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                setAutoLoginFailureMessage("null", "0", "autoLoginFromPlaystore(): Data [ getIntent().getExtras() ] is null");
                return null;
            }

            data = bundle.getString("referrer");
            if (data == null) {
                setAutoLoginFailureMessage("null", "0", "autoLoginFromPlaystore(): data is not coming from playstore ");
                return null;
            }
            // The Play Store puts "referrer=" in front of the actual data
            String decoded = java.net.URLDecoder.decode(data, "UTF-8");
            // Example: "referrer%3DabcXYZ" decodes to "referrer=abcXYZ", and element 1 is
            // "abcXYZ". Text without "=" yields a one-element array, so index 1 throws and the
            // catch returns null.
            String[] array = decoded.split("=");
            bachaiData = array[1];
            AMLog.d("autoLoginFromPlaystore() data: " + bachaiData);
        } catch (UnsupportedEncodingException | NullPointerException | IndexOutOfBoundsException e) {
            setAutoLoginFailureMessage(data, "0", "autoLoginFromPlaystore(): Exception: " + e.getMessage() + " : not able to parse  data");
            e.printStackTrace();
        }
        return bachaiData;

    }

    /**
     * Picks the destination and schedules the launch. Without auto-login data it falls back to
     * `LoginActivity` with the running-test message hidden. When a valid stored token and a saved
     * test status name a launcher activity, the intent is retargeted there.
     */
    private void startNextActivity(Uri deepLink) {
        intent = parseAutoLoginData(deepLink);
        if (intent == null) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
            // The "not from auto login" message is recorded only for a launcher start; other
            // starts keep whatever outcome parsing recorded.
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                setAutoLoginFailureMessage("null", "0", "App not open from auto login flow.");
            }
        }

        AuthDetails authDetails = UserDatabaseHelper.fetchAuthDetailDB(getApplicationContext());    /*GET AUTH TOKEN Date */
        if (authDetails != null) {
            String tokenDate = authDetails.getExpiresOn();
            try {
                // The stored expiry text must match this pattern; otherwise `ParseException` skips
                // the resume logic and the intent is kept as built.
                Date date = TestUtil.parseDatePattern(tokenDate, "yyyy-MM-dd HH:mm:ss");    /*GET DATE FROM STRING*/
                if (TestUtil.checkTestValidity(date)) {
                    TestAppStatus model = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));
                    if (model != null) {
                        String canonicalName = model.getLauncherActivity();
                        if (canonicalName != null) {
                            // A stored class name that no longer loads throws
                            // `ClassNotFoundException`, leaving the intent's previous target in
                            // place.
                            Class<?> resumeActivity = Class.forName(canonicalName);
                            // `setClass` changes only the target, so extras already added,
                            // including auto-login data, travel to the resumed screen.
                            intent.setClass(this, resumeActivity);
                            AMLog.d("Resumable Activity : " + resumeActivity.getName());
                            intent.putExtra("EXTRA_TEST_APP_STATUS", model);
                        }
                        // The log entry is written before the language change below.
                        CommonUtils.saveLogBeforeFetchingUserDetails(SvarSplashActivity.this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
                        // Runs only on the resume path, after the destination is set.
                        changeInterfaceLanguage();
                    } else intent.setClass(this, LoginActivity.class);
                } else intent.setClass(this, LoginActivity.class);
            } catch (ParseException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The launch is always scheduled, whatever branch or exception occurred above, because
        // `intent` is never null at this point.
        handler.postDelayed(tokenAvailable, DELAY_TIME);
    }

    /**
     * Switches to the stored user's interface language when it differs from the device language;
     * with no stored user it does nothing.
     */
    private void changeInterfaceLanguage() {
        UserDetails userDetail = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
        if (userDetail != null) {
            String locale = getResources().getConfiguration().locale.getLanguage();
            AMLog.i("Locale of device : " + locale);
            if (!locale.equals(userDetail.getInterfaceLanguage())) {
                TestUtil.changeLocaleLanguageConversion(SvarSplashActivity.this, userDetail.getInterfaceLanguage(), userDetail.getAmcatId(), false, false);
            }
        }
    }


    /**
     * Outcome record read by the next screen; `isSuccess` is "0" for failure or skip and "1" for a
     * parsed payload.
     */
    private void setAutoLoginFailureMessage(String autologinInfo, String isSuccess, String failedReason) {
        // autologinInfo : raw autologin data, or "null" when there is none
        // isSuccess : "0" => not success ; "1" => success
        failureBundle.putString("autologinInfo", autologinInfo);
        failureBundle.putString("isSuccess", isSuccess);
        failureBundle.putString("failedReason", failedReason);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending launch, so leaving during the one-second delay does not open the
        // next screen afterwards.
        handler.removeCallbacks(tokenAvailable);
    }

    /**
     * Creates one non-cancelable dialog on first use and reuses it; it shows the localized loading
     * text unless the activity is finishing.
     */
    private void showProgressBar() {
        if (!isFinishing()) {

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(CommonUtils.findString("loading_message", R.string.loading_message));
                progressDialog.show();
            }
        }
    }

    /**
     * Uses `hide` rather than `dismiss`, so the same dialog instance can be shown again by
     * `showProgressBar`.
     */
    private void hideProgressBar() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.hide();
        }
    }


}
