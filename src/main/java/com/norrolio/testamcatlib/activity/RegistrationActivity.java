/*
 * Runs a multi-step candidate registration form. It gets the form definition from the server, from
 * a locally saved row, or from a JSON string in svarDetail, groups the fields by group id, and
 * shows one RegistrationFragment per group; Next moves forward and Previous or the back key moves
 * back. The values each fragment returns are merged into registrationValuesMapping, checked for
 * year order, and posted together with security-question JSON, consent parameters and, when
 * enabled, the device location. A degree-selector answer reroutes the walk through the groups, and
 * lookup calls for countries, states, colleges and similar lists send their results back to the
 * current fragment as intents. Navigation state lives in shared fields (currentGroupId,
 * previousGroupId, fragmentsContainer, groupIdArray) that the Next, back, bind and show methods
 * all read and rewrite, so these methods must stay in step.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.DiplomaFlowDeciderCallback;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.RegistrationFormHelper;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.ErrorConnectionFragment;
import com.norrolio.testamcatlib.fragments.RegistrationFragment;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.HeaderXApiClient;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.NameValuePair;
import com.norrolio.testamcatlib.model.RegistrationForm;
import com.norrolio.testamcatlib.model.SecurityQuestion;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.ConnectNetwork;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.LabeledSwitch;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services connection, failure and location listener interfaces, so this
 * activity itself receives every callback from mGoogleApiClient and from the fused location
 * updates it requests.
 */
public class RegistrationActivity extends AmcatBaseActivity implements FragmentSingleButtonInteractionCallback, DiplomaFlowDeciderCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set just before this activity opens a permission prompt, a settings screen or a resolution
     * dialog of its own. onPause skips startResumeActivity while the flag is true, and onResume
     * clears it again.
     */
    public static boolean IS_START_FOR_RESULT;
    private String countryId;
    /**
     * Security-question JSON sent with the registration. It starts as an empty object, so a submit
     * without questions still sends valid JSON. autoLoginData or the last group's values can
     * replace it.
     */
    private String securityJson = "{}";
    private RegistrationFragment currentFragment;
    private Stack<Integer> stack;
    /**
     * Answers collected from every group so far, keyed by field key. On submit the whole map is
     * serialized with JSONObject and sent as the formdata parameter.
     */
    private MyLinkedHashMap<String, Object> registrationValuesMapping = new MyLinkedHashMap<>();
    private CustomTextView nextBtn;
    private CustomTextView previousBtn;

    private LabeledSwitch checkBox;
    private CustomTextView groupTitleView;
    /**
     * Together with groupNameList, maps each group id to the label and name of that group's first
     * field, in the order the groups were first seen; getGroupLabel fills both.
     */
    private MyLinkedHashMap<Integer, String> groupLabelList = new MyLinkedHashMap<>();
    private MyLinkedHashMap<Integer, String> groupNameList = new MyLinkedHashMap<>();
    private CustomTextView groupCount;
    private LinearLayout titleGroupLayout;
    /**
     * currentGroupId is the group whose fragment is on screen, and previousGroupId is the group
     * navigation came from. selectedGroupID is the group id passed with the last degree selection.
     */
    private int currentGroupId, previousGroupId, selectedGroupID;
    private int groupIdIndex = 0;
    /**
     * Bound fragments keyed by group id. Whether a key is present decides if forward navigation
     * shows a hidden fragment or builds a new one.
     */
    private MyLinkedHashMap<Integer, RegistrationFragment> fragmentsContainer = new MyLinkedHashMap<>();
    /**
     * One-based position of the current group in groupIdArray; it is only used in log text.
     */
    private int fragmentIndex;
    /**
     * The last degree selection seen. setDegreeSelectorId compares against it, ignoring case, to
     * tell a changed answer from a repeated one.
     */
    private String previousDegreeSelected = null;
    private WebView webView;
    private ConstraintLayout dialogTC;
    private Tracker mTracker;

    /**
     * notDoneDiploma is set from haveDoneDiploma and makes navigation skip the diploma-detail
     * group. degreeSelected records that the degree selector's answer has already been acted on.
     */
    private Boolean notDoneDiploma, degreeSelected;
    /**
     * Maps position (0, 1, 2...) to group id in form order, so indexOfValue gives a group's
     * position and get(i) gives the group at position i. It must be created before
     * categoriesElementByGroupId fills it.
     */
    private SparseIntArray groupIdArray;
    /**
     * Maps each group id to its fields, in first-seen order after sorting.
     */
    private LinkedHashMap<Integer, ArrayList<RegistrationForm>> groupIdMap;
    /**
     * Maps a group id to the degree-selector key whose display text appears in that group's label;
     * filled in getGroupLabel.
     */
    private MyLinkedHashMap<Integer, String> groupIdWithSelectorKeyMAp = new MyLinkedHashMap<>();
    /**
     * degreeSelectorId is the fragment's current selection. selectedDegreeType is the selection
     * whose group list bindRegistrationFormView walks through.
     */
    private String degreeSelectorId, selectedDegreeType;
    /**
     * Maps a degree type to the ordered group ids to show for it; for example Masters maps to the
     * masters group followed by the bachelors group.
     */
    private HashMap<String, LinkedList<Integer>> degreeTypeSpecialCasesMap;
    /**
     * Number of groups in the selected degree's list that are still to be bound.
     */
    private int counter;
    /**
     * Maps a degree type name to the group id that carries it, found by matching group names.
     */
    private HashMap<String, Integer> stringIntegerHashMap;
    private AutoLoginData autoLoginData;
    /**
     * True when a submit starts from the Next button, which means the consent switch must be on.
     * It is false for a saved-row resubmit from handleDataFetch.
     */
    private boolean isComingFromNextButtonClick;
    /**
     * Set when the server returned no security questions. Next on the last group then submits with
     * an empty security JSON.
     */
    private boolean hasFormFieldSecurityQuesNull;
    /**
     * Cleared after a refused permission or a declined settings change, under the rules in
     * onRequestPermissionsResult and onActivityResult, so onResume stops prompting.
     */
    private boolean shouldAskForPermission = true;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the latest fix from the fused provider. latitude and longitude copy it, and those two
     * are what the submit sends.
     */
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private double latitude;
    private double longitude;
    /**
     * Set once updates have been requested, so the submit callbacks know to remove them.
     */
    private boolean locationUpdatesStarted = false;
    /**
     * True when a saved form is waiting to be resubmitted once the consent dialog is accepted,
     * instead of a new form being filled in.
     */
    private boolean fromFormData = false;

    /**
     * The Boolean fields start as false rather than null, so unboxing them in navigation
     * conditions cannot throw before a fragment has reported anything.
     */
    public RegistrationActivity() {
        notDoneDiploma = degreeSelected = false;
        hasFormFieldSecurityQuesNull = false;

    }

    public String getDegreeSelectorId() {
        return degreeSelectorId;
    }

    /**
     * Returns the same selectedGroupID as getSelectedGroupId: the group id stored by
     * setDegreeSelectorId.
     */
    public int getDegreeSelectedGroupId() {
        return selectedGroupID;
    }

    public int getSelectedGroupId() {
        return selectedGroupID;
    }

    /**
     * Called with the degree selector's answer, which must be non-null because equalsIgnoreCase is
     * called on it. A changed answer drops the fragments bound after the selector group and sets
     * degreeSelected to false, so decideFragmentFlow reroutes. The same answer again sets
     * degreeSelected to true and keeps the existing path.
     */
    public void setDegreeSelectorId(String degreeSelectorId, int selectedGroupID) {
        this.degreeSelectorId = degreeSelectorId;
        this.selectedGroupID = selectedGroupID;
        // Every new selection starts with the diploma group not skipped; haveDoneDiploma may set
        // the flag again later.
        notDoneDiploma = false;
        // equalsIgnoreCase(null) is false, and previousDegreeSelected starts null, so the first
        // selection always counts as a change.
        if (!degreeSelectorId.equalsIgnoreCase(previousDegreeSelected)) {
            flushFragmentContainer();
            degreeSelected = false;
            previousDegreeSelected = degreeSelectorId;
        } else {
            degreeSelected = true;
        }

    }

    /**
     * Finds the group named degree_selector, where the last match wins if there are several. Only
     * when that group is on screen does it remove every group positioned after it from
     * fragmentsContainer. Example: with groupIdArray 0:5, 1:7, 2:9, 3:1100 and the selector at 7,
     * groups 9 and 1100 are removed, so the next forward step binds fresh fragments for the new
     * answer.
     */
    private void flushFragmentContainer() {
        Integer degreeSelectorGroupId = null;
        for (Integer key : groupNameList.keySet()) {
            // This matches the group name degree_selector, whereas decideFragmentFlow and
            // getGroupLabel look for a first field named degreeSelector.
            if (groupNameList.get(key) != null && groupNameList.get(key).equalsIgnoreCase("degree_selector")) {
                degreeSelectorGroupId = key;
            }
        }

        List<Integer> keys = new ArrayList<>();
        // The null check comes first because comparing the int currentGroupId with the Integer
        // unboxes it.
        if (degreeSelectorGroupId != null && currentGroupId == degreeSelectorGroupId) {
            for (int i = groupIdArray.indexOfValue(degreeSelectorGroupId) + 1; i < groupIdArray.size(); i++) {
                keys.add(groupIdArray.get(i));
            }
            for (Integer integer : keys) {
                fragmentsContainer.remove(integer);
            }
        }

    }


    /**
     * Each resume clears the flag. When the CAPTURE_GEO_LOCATION preference is non-zero and asking
     * is still allowed, it checks the location settings. It then either asks for coarse location
     * permission with request code 6, answered in onRequestPermissionsResult, or, if permission is
     * already held, connects the Play services client to get a fix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IS_START_FOR_RESULT = false;
        int locationPermission = getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName());
        // The preference holds 0 when location is not wanted. The code treats 1 as location
        // required before submit, and 2 as location optional, with asking stopped after a refusal.
        int locationPermittedByUser = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0);
        if (locationPermittedByUser != 0 && shouldAskForPermission) {
            displayLocationSettingsRequest(this);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
                // Keeps onPause from treating the permission prompt as leaving the activity.
                IS_START_FOR_RESULT = true;
            } else {
                // mGoogleApiClient exists here because onCreate builds it under the same non-zero
                // preference.
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Logs the header client description together with the network kind. Only a connected Wi-Fi
     * network reports Wifi; anything else, including no active network at all, is logged as
     * MobileData.
     */
    private void saveLogsForDeviceInfo(boolean isSvarIdLogin, String amcatId) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String network = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi" : "MobileData";
        AMLog.d("Network type == " + network);
        CommonUtils.saveLogIntoDB(this, "RegistrationActivity", "Device Info", "info", "Device Details" + HeaderXApiClient.getInstance().toString() + " Network type: " + network , isSvarIdLogin, amcatId);
    }

    /**
     * Sends the screen-view hit first, then takes one of two starts. With saved form data in
     * autoLoginData the form is not shown: the data is resubmitted at once or, when a data
     * protection notice is configured, after the notice is accepted (fromFormData). Otherwise the
     * layout is built and the form definition is fetched. groupIdArray is only created on this
     * second path, and onBackPressed checks for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        mTracker.setScreenName(
                CommonUtils.findString("screen_registration_form", R.string.screen_registration_form));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        extractParcelledData();
        offFocusFlag = 0;
        // Saved form data here means a registration was already filled in, so it is resubmitted
        // rather than shown again.
        autoLoginData = UserDatabaseHelper.fetchAutoLoginData(getApplicationContext());
        if (autoLoginData != null && !Utility.isNullOrEmpty(autoLoginData.getFormData())) {
            // A stored security form replaces the empty default; an empty stored value keeps "{}".
            securityJson = Utility.isNullOrEmpty(autoLoginData.getSecurityForm()) ? securityJson : autoLoginData.getSecurityForm();
            if (configEntity != null && configEntity.isShowDataProtectionNotice() && configEntity.getDataProtectionNoticeText() != null) {
                setUpToolbar(true);
                fromFormData = true;
            } else {
                // With no notice to accept, the saved values go straight to the registration call,
                // before the location client is built below.
                runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson, testAppStatus.getLoginDomain());
            }
        } else {
            fromFormData = false;
            stack = new Stack<>();
            groupIdArray = new SparseIntArray();
            setUpToolbar(false);
        }

        // The location client is only built when location capture is enabled. onResume uses it
        // behind the same preference check.
        int locationPermittedByUser = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0);
        if (locationPermittedByUser != 0) {
            buildGoogleApiClient();
        }

        // Opens the notice dialog over whatever was set up above. Its OK button either posts the
        // acceptance or just closes the dialog; see initializeWidgets.
        if (configEntity != null && configEntity.isShowDataProtectionNotice() && configEntity.getDataProtectionNoticeText() != null) {
            openPopup(false);
        } else {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "Registration On create", "Config entity null", "info", "DPN WILL NOT BE SHOWN", testAppStatus == null ? false : testAppStatus.isSvarIdLogin(), userDetails == null ? "" : userDetails.getAmcatId());
        }

    }


    /**
     * Inflates the layout, picks the toolbar title from a company check on the user's company id,
     * and wires the views. isFromFormData skips fetching a form, because saved data will be
     * resubmitted instead.
     */
    private void setUpToolbar(boolean isFromFormData) {
        setContentView(R.layout.activity_registration);
        if (userDetails != null && CommonUtils.isConcentrix(userDetails.getCompanyId() + "")) {
            setupToolbar(R.id.toolbar, CommonUtils.findString("candidate_consent", R.string.candidate_consent), false, true, false);
        } else {
            setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_registration", R.string.title_activity_registration), false, true, false);
        }
        init(isFromFormData);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registers this activity for connection and failure callbacks. The client is only connected
     * later, in onResume or after permission is granted.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Initializing all the views and variables and call respective tasks
     */
    private void init(boolean isFromFormData) {
        // The widgets must exist before handleDualButtonView reads the consent switch and buttons.
        // Both must be set up before a fetch can bind fragments or show titleGroupLayout and
        // nextBtn.
        initializeWidgets();
        handleDualButtonView();
        if (!isFromFormData) {
            handleDataFetch();
        }

    }

    /**
     * Fetch Registration form info from server or local storage
     */
    private void handleDataFetch() {
        // Tries three sources in order. For a svar-id login the JSON in svarDetail is parsed.
        // Otherwise, a row saved by saveFormData means a submit was already attempted, so those
        // values are resubmitted straight away. Only when there is no saved row is the form
        // fetched from the server. This method is also the retry entry for serverFault and for the
        // error fragment's retry action.
        if (testAppStatus != null && testAppStatus.isSvarIdLogin()) {
            parseSvarRegistrationFormJson(svarDetail.getRegistrationFormFieldsJson());
        } else {
            MyLinkedHashMap<String, String> registrationForm = RegistrationFormHelper.fetchRegistrationFormResult(getApplicationContext());
            if (registrationForm != null && registrationForm.size() > 0) {
                String response = registrationForm.get("data");
                String securityQuestion = registrationForm.get("securityQuestions");
                // A resubmit has no user tap behind it, so the consent-switch check in
                // handleCandidateRegistration is bypassed.
                isComingFromNextButtonClick = false;
                handleCandidateRegistration(response, securityQuestion);
            } else {
                runGetRegistrationFormApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), testAppStatus.getLoginDomain());
            }
        }

    }

    /**
     * Parses and sorts the fields, then groups them and binds the first group. Either parse
     * failure goes to serverFault with a 503 response, which may call handleDataFetch again, up to
     * the retry limit.
     */
    private void parseSvarRegistrationFormJson(String jsonRegistrationForm) {
        try {
            ArrayList<RegistrationForm> registrationForms = RegistrationForm.parseRegistrationForm(new JSONArray(jsonRegistrationForm));
            Collections.sort(registrationForms);
            categoriesElementByGroupId(registrationForms);
        } catch (JSONException e) {
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for registrationFormFieldsJson exception : " + e + " api response : " + jsonRegistrationForm, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(HttpURLConnection.HTTP_UNAVAILABLE, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        } catch (CriticalValueInvalidException e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for registrationFormFieldsJson exception : " + e + " api response : " + jsonRegistrationForm, isSvarIdLogin(), getAmcatId());
            serverFault(BaseTestAmcatException.makeFailureApiResponse(HttpURLConnection.HTTP_UNAVAILABLE, CommonUtils.findString("something_went_wrong", R.string.something_went_wrong)));
        }
    }

    /**
     * Initializing all the views
     */
    private void initializeWidgets() {

        // The dialog's OK button serves both the terms popup and the data protection notice, and
        // openPopup sets its tag to tell them apart. Only the notice tag, together with a
        // Candidate TPOD user, posts the acceptance to the server before the dialog closes.
        TextView textView = (TextView) findViewById(R.id.i_agree_to);
        textView.setText(CommonUtils.findString("registration_activity_agree", R.string.registration_activity_agree));

        groupTitleView = (CustomTextView) findViewById(R.id.groupLabelName);
        groupCount = (CustomTextView) findViewById(R.id.groupCount);
        titleGroupLayout = (LinearLayout) findViewById(R.id.topGroupLayout);

        webView = findViewById(R.id.webView_TC);
        dialogTC = (ConstraintLayout) findViewById(R.id.dialog_TC);
        CustomTextView info_ok = findViewById(R.id.ctv_va_ok);
        info_ok.setText(CommonUtils.findString("action_OK", R.string.action_OK));
        info_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is compared with the same localized string that openPopup stored, so
                // both must come from registration_dpn_agree.
                if (v.getTag() != null && v.getTag().equals(CommonUtils.findString("registration_dpn_agree", R.string.registration_dpn_agree)) && userDetails != null && "Candidate TPOD".equals(userDetails.getTpodType())) {
                    showProgressDialog(CommonUtils.findString("msg_upload_icard_progress", R.string.msg_upload_icard_progress));
                    hitDPNAcceptAPI();
                } else {
                    // For a saved-form start, closing the dialog is what triggers the resubmit.
                    if (fromFormData) {
                        runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson, testAppStatus.getLoginDomain());
                    }
                    dialogTC.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Posts the notice acceptance, including the stored companyUserId when user details exist. On
     * success the dialog closes and, for a saved-form start, the resubmit follows. On error a
     * toast is shown and the dialog stays open, so tapping OK again retries.
     */
    private void hitDPNAcceptAPI() {
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_DPN_SUBMIT"));
        RequestParams requestParams = new RequestParams(apiParams.getHttpMethod(), apiParams.getUrl(), apiParams.getHeaderMap(), apiParams.getParamMap(), "DPN_ACCEPT_TAG");
        if (UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()) != null) {
            apiParams.addParamPair("companyUserId", Integer.toString(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getCompanyUserId()));
        }
        apiParams.addHeaderPair("isDpnAccepted", "true");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                dialogTC.setVisibility(View.INVISIBLE);
                if (fromFormData) {
                    runCandidateRegistrationApi(autoLoginData.getFormData(), securityJson, testAppStatus.getLoginDomain());
                }
                CommonUtils.saveLogIntoDB(getApplicationContext(), "DPN Api SUCCESS", "Registration Activity", "info", "API SUCESS" + apiResponse.getMessage(), isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }

            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                Toast.makeText(RegistrationActivity.this, CommonUtils.findString("alert_title_network_error", R.string.alert_title_network_error), Toast.LENGTH_LONG).show();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "DPN Api failure", "Registration Activity", "error", "api error for DPN CONSENT API exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }
        });
    }

    /**
     * Fills the shared dialog with either the terms (isTnC true) or the data protection notice,
     * tags the OK button so its click handler knows which one is showing, then makes the dialog
     * visible. The text colour is passed to the web view as CSS hex without alpha: a colour int of
     * 0xFF333333 gives toHexString "ff333333", and dropping the first two characters leaves
     * "#333333".
     */
    private void openPopup(boolean isTnC) {
        CustomTextView info_ok = findViewById(R.id.ctv_va_ok);
        CustomTextView title_info = findViewById(R.id.title_info);
        String hexColor = Integer.toHexString(CommonUtils.getColor(getResources(), R.color.text_color_terms_conditions));
        hexColor = "#" + hexColor.substring(2, hexColor.length());
        AMLog.d("webview color : " + hexColor);
        if (isTnC) {
            if (userDetails != null && CommonUtils.isConcentrix(userDetails.getCompanyId() + "")) {
                title_info.setText(CommonUtils.findString("candidate_consent", R.string.candidate_consent));
            } else {
                title_info.setTextHtml(CommonUtils.findString("title_activity_termsCondition", R.string.title_activity_termsCondition));
            }
            info_ok.setText(CommonUtils.findString("action_OK", R.string.action_OK));
            info_ok.setTag(CommonUtils.findString("action_OK", R.string.action_OK));
            setInfoToWebview(this, configEntity.getDisclaimerText(), webView, hexColor, "14");
        } else {
            title_info.setText(CommonUtils.findString("registration_dpn_header", R.string.registration_dpn_header));
            info_ok.setText(CommonUtils.findString("registration_dpn_agree", R.string.registration_dpn_agree));
            info_ok.setTag(CommonUtils.findString("registration_dpn_agree", R.string.registration_dpn_agree));
            setInfoToWebview(this, configEntity.getDataProtectionNoticeText(), webView, hexColor, "14");

        }
        dialogTC.setVisibility(View.VISIBLE);
    }


    /**
     * Wraps the text in a small HTML page: a font-face loaded from the app assets, the given pixel
     * size and colour, a transparent background and a justified paragraph. The text is inserted as
     * markup and is not escaped. For fontSizePx "14" and colour "#333333" the body rule reads
     * font-size:14px;color:#333333. A null web view means nothing happens.
     */
    public static void setInfoToWebview(Activity activity, String text, WebView webView, String webViewTextColor, String fontSizePx) {
        if (webView != null) {
            webView.setBackgroundColor(CommonUtils.getColor(activity.getResources(), android.R.color.transparent));
            String heading = "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Roboto-Medium.ttf\")}body {font-family: MyFont;font-size:" + fontSizePx + "px;color:" + webViewTextColor + ";text-align:left; text-justify:inter-word;}</style></head>";

            StringBuilder sbHtml = new StringBuilder();
            sbHtml.append("<html>").append(heading).append("<body style=\"background:transparent;\">").append("<p align=\"").append("justify").append("\">").append(text).append("</p></body></html>");
            AMLog.d(sbHtml.toString());
            // loadDataWithBaseURL takes the markup as a plain UTF-8 string, so it needs no URL
            // encoding.
            webView.loadDataWithBaseURL(null, sbHtml.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Initialise the dual button view for use
     */
    private void handleDualButtonView() {

        // Does its setup only when the dual button view is in the layout. It builds the terms
        // label as one clickable blue span that opens the terms popup, sets up the yes/no consent
        // switch, and installs the Next and Previous handlers that drive the whole form walk.
        View v = findViewById(R.id.dual_button_view);
        if (v != null) {
            nextBtn = (CustomTextView) v.findViewById(R.id.btn_positive);
            previousBtn = (CustomTextView) v.findViewById(R.id.btn_negative);
            nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
            previousBtn.setText(CommonUtils.findString("action_previous", R.string.action_previous));
            // Previous stays hidden until setLabelOnFragment shows it on a later group.
            previousBtn.setVisibility(View.GONE);
            new SpannableString(CommonUtils.findString("registration_activity_agree", R.string.registration_activity_agree));
            TextView label_TnC = findViewById(R.id.label_tnc);
            SpannableString clickableSpannableString;
            if (userDetails != null && CommonUtils.isConcentrix(userDetails.getCompanyId() + "")) {
                clickableSpannableString = new SpannableString(CommonUtils.findString("candidate_consent", R.string.candidate_consent));
            } else {
                clickableSpannableString = new SpannableString(Html.fromHtml(CommonUtils.findString("registration_activity_TNC", R.string.registration_activity_TNC)));
            }
            // The click span covers the whole text. LinkMovementMethod on the label, set below, is
            // what routes taps to it.
            clickableSpannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Drops pending click events on the label, so only the span's popup reacts to
                    // this tap.
                    widget.cancelPendingInputEvents();
                    openPopup(true);
                }
            }, 0, clickableSpannableString.length(), 0);
            clickableSpannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, clickableSpannableString.length(), 0);
            // The empty URLSpan over the same range gives the text link styling.
            clickableSpannableString.setSpan(new URLSpan(""), 0, clickableSpannableString.length(), 0);
            // This is the consent switch that handleCandidateRegistration reads; when it is off, a
            // user-started submit is blocked.
            checkBox = (LabeledSwitch) findViewById(R.id.checkbox_agree_disagree);
            checkBox.setLabelOff(CommonUtils.findString("no", R.string.no));
            checkBox.setLabelOn(CommonUtils.findString("yes", R.string.yes));
            label_TnC.setMovementMethod(LinkMovementMethod.getInstance());
            label_TnC.setBackgroundResource(R.drawable.edit_text_selector_background);
            label_TnC.setText(TextUtils.concat(" ", clickableSpannableString, " "));
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks this submit as user-started, so handleCandidateRegistration enforces
                    // the consent switch.
                    isComingFromNextButtonClick = true;
                    // Next is disabled for one second to absorb a double tap that would advance
                    // two groups or submit twice. The delayed task checks for null before
                    // re-enabling the button.
                    nextBtn.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nextBtn != null) {
                                nextBtn.setEnabled(true);
                            }

                        }
                    }, 1000L);
                    // With no security questions from the server, Next on the last group (the
                    // disclaimer) submits the values collected so far with empty security JSON.
                    if (hasFormFieldSecurityQuesNull && groupIdArray.indexOfValue(currentGroupId) == groupIdMap.size() - 1) {
                        handleCandidateRegistration(new JSONObject(registrationValuesMapping).toString(), "{}"); // send blank json because fields of security question is missing in registrationForm api
                        return;
                    }
                    // fetchValues returns the current group's answers. In the middle of the form,
                    // a null or empty result leaves the screen unchanged; on the last group only a
                    // null result stops the submit.
                    if (currentFragment != null && currentFragment.isAdded()) {
                        MyLinkedHashMap<String, Object> mapping = currentFragment.fetchValues();
                        // For svar-id logins the security group 1100 contributes nothing, and the
                        // first group's values seed the collected map.
                        if (testAppStatus.isSvarIdLogin()) {
                            if (currentGroupId == 1100) {
                                mapping = new MyLinkedHashMap<>();
                            }
                            if (mapping != null && registrationValuesMapping.size() == 0) {
                                registrationValuesMapping.putAll(mapping);
                            }

                        } else {
                            if (isSvarIdLogin()) {
                                return;
                            }
                            // For Candidate TPOD users the security group 1100 holds only the
                            // disclaimer, so its values are replaced with an empty map.
                            if (currentGroupId == 1100 && userDetails.getTpodType().equalsIgnoreCase("Candidate TPOD")) {
                                mapping = new MyLinkedHashMap<>();
                            }
                            // The collected map is seeded from the first group's values for
                            // Candidate TPOD and TPOD users; later groups are merged in the
                            // not-last branch below.
                            if (mapping != null && userDetails.getTpodType().equalsIgnoreCase("Candidate TPOD")) {
                                if (registrationValuesMapping.size() == 0) {
                                    registrationValuesMapping.putAll(mapping);
                                }
                            } else if (mapping != null && userDetails.getTpodType().equalsIgnoreCase("TPOD")) {
                                if (registrationValuesMapping.size() == 0) {
                                    registrationValuesMapping.putAll(mapping);
                                }
                            }
                        }
                        // The current group's position equals the last index only on the final
                        // group. For example, with four groups the positions run 0 to 3, and the
                        // group at position 3 submits.
                        if (groupIdArray.indexOfValue(currentGroupId) == groupIdMap.size() - 1) {
                            if (mapping != null) {
                                // The security fragment reports its JSON under the first key
                                // securityQuestion, and that string becomes securityJson. The
                                // collected values from the earlier groups form the formdata.
                                if (mapping.getKey(0) != null && mapping.getKey(0).equals("securityQuestion")) {
                                    securityJson = (String) mapping.getValue(0);
                                }
                                JSONObject jsonObject = new JSONObject(registrationValuesMapping);
                                String finalRequestString = jsonObject.toString();
                                AMLog.d("Final json string : " + finalRequestString);
                                handleCandidateRegistration(finalRequestString, securityJson);
                            } else {
                                AMLog.d("info not found");
                            }
                        } else {
                            // Values are merged before validation, so a failed year check has
                            // already cleared the offending key in registrationValuesMapping, and
                            // the user stays on the same group.
                            if (mapping != null && !mapping.isEmpty()) {
                                registrationValuesMapping.putAll(mapping);
                                boolean isDataValid = isValidData(registrationValuesMapping);
                                if (!isDataValid) {
                                    return;
                                }
                                // Only valid data moves forward; decideFragmentFlow(false) picks
                                // and shows the next group.
                                decideFragmentFlow(false);
                            }
                        }
                    } else {
                        AMLog.d("current fragment is null");
                    }
                }
            });

            // Previous behaves exactly like the back key: it steps to the prior group or leaves
            // the screen.
            previousBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Compares a fixed list of pairs of entered years, each pair setting an earlier stage against
     * a later one, such as birth year against class 10 or bachelor against master. At the first
     * pair that is out of order (an equal year also fails), one of its keys is set to null in the
     * map, a toast names the rule, and false is returned. Pairs with an absent year are skipped.
     */
    private boolean isValidData(MyLinkedHashMap<String, Object> mapping) {
        Integer d6bYear = null, d10Year = null, d12Year = null, diplomaYear = null, bachelorYear = null, masterYear = null, docYear = null;
        boolean isDone12 = false;

        try {
            // The birth year is the first four characters of dob, so dob must start with a
            // four-digit year such as 1999-07-21. If any read in this block throws, for instance
            // when there is no dob, the years after it stay null and the checks that need them are
            // skipped.
            String dob = mapping.get("dob").toString();
            d6bYear = Integer.valueOf(dob.substring(0, 4));
            if (mapping.get("passingYear10") != null && !mapping.get("passingYear10").toString().equals("")) {
                d10Year = Integer.parseInt(mapping.get("passingYear10").toString());
            }
            if (mapping.get("passingYear12") != null && !mapping.get("passingYear12").toString().equals("")) {
                d12Year = Integer.parseInt(mapping.get("passingYear12").toString());
            }
            if (mapping.get("diplomaYear") != null && !mapping.get("diplomaYear").toString().equals("")) {
                diplomaYear = Integer.parseInt(mapping.get("diplomaYear").toString());
            }
            if (mapping.get("bachelorYear") != null && !mapping.get("bachelorYear").toString().equals("")) {
                bachelorYear = Integer.parseInt(mapping.get("bachelorYear").toString());
            }
            if (mapping.get("masterYear") != null && !mapping.get("masterYear").toString().equals("")) {
                masterYear = Integer.parseInt(mapping.get("masterYear").toString());
            }
            if (mapping.get("docYear") != null && !mapping.get("docYear").toString().equals("")) {
                docYear = Integer.parseInt(mapping.get("docYear").toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the string "1" counts as having done class 12. The class 12 checks against birth
        // year and class 10 run only in that case.
        if (mapping.containsKey("haveDone12")) {
            isDone12 = mapping.get("haveDone12").equals("1") ? true : false;
        }

        // Example: dob 2001-04-09 and passingYear10 2001 gives 2001 >= 2001, so passingYear10 is
        // cleared and false is returned.
        if (d6bYear != null && d10Year != null) {
            if (d6bYear >= d10Year) {
                mapping.put("passingYear10", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_10_should_not_before_dob", R.string.passing_year_of_10_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (isDone12 && d10Year != null && d12Year != null) {
            if (d10Year >= d12Year) {
                mapping.put("passingYear12", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_12_should_not_before_10", R.string.passing_year_of_12_should_not_before_10), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // When two degrees are compared, the earlier degree's year is the one cleared. When a year
        // is compared with birth year, class 10 or class 12, the later year is cleared.
        if (diplomaYear != null && bachelorYear != null) {
            if (diplomaYear >= bachelorYear) {
                mapping.put("diplomaYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_diploma", R.string.passing_year_of_bachelor_should_not_before_diploma), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (bachelorYear != null && masterYear != null) {
            if (bachelorYear >= masterYear) {
                mapping.put("bachelorYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_bachelor", R.string.passing_year_of_master_should_not_before_bachelor), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (masterYear != null && docYear != null) {
            if (masterYear >= docYear) {
                mapping.put("masterYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doctoral_should_not_before_master", R.string.passing_year_of_doctoral_should_not_before_master), Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        if (isDone12 && d6bYear != null && d12Year != null) {
            if (d6bYear >= d12Year) {
                mapping.put("passingYear12", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_12_should_not_before_dob", R.string.passing_year_of_12_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d6bYear != null && diplomaYear != null) {
            if (d6bYear >= diplomaYear) {
                mapping.put("diplomaYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_diploma_should_not_before_dob", R.string.passing_year_of_diploma_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d6bYear != null && bachelorYear != null) {
            if (d6bYear >= bachelorYear) {
                mapping.put("bachelorYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_dob", R.string.passing_year_of_bachelor_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d6bYear != null && masterYear != null) {
            if (d6bYear >= masterYear) {
                mapping.put("masterYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_dob", R.string.passing_year_of_master_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d6bYear != null && docYear != null) {
            if (d6bYear >= docYear) {
                mapping.put("docYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_dob", R.string.passing_year_of_doc_should_not_before_dob), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d10Year != null && diplomaYear != null) {
            if (d10Year >= diplomaYear) {
                mapping.put("diplomaYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_diploma_should_not_before_10", R.string.passing_year_of_diploma_should_not_before_10), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d10Year != null && bachelorYear != null) {
            if (d10Year >= bachelorYear) {
                mapping.put("bachelorYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_10", R.string.passing_year_of_bachelor_should_not_before_10), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d10Year != null && masterYear != null) {
            if (d10Year >= masterYear) {
                mapping.put("masterYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_10", R.string.passing_year_of_master_should_not_before_10), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d10Year != null && docYear != null) {
            if (d10Year >= docYear) {
                mapping.put("docYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_10", R.string.passing_year_of_doc_should_not_before_10), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The class 12 year is compared with degree years whether or not haveDone12 is "1".
        if (d12Year != null && bachelorYear != null) {
            if (d12Year >= bachelorYear) {
                mapping.put("bachelorYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_bachelor_should_not_before_12", R.string.passing_year_of_bachelor_should_not_before_12), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d12Year != null && masterYear != null) {
            if (d12Year >= masterYear) {
                mapping.put("masterYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_12", R.string.passing_year_of_master_should_not_before_12), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (d12Year != null && docYear != null) {
            if (d12Year >= docYear) {
                mapping.put("docYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doctoral_should_not_before_12", R.string.passing_year_of_doctoral_should_not_before_12), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (diplomaYear != null && masterYear != null) {
            if (diplomaYear >= masterYear) {
                mapping.put("diplomaYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_master_should_not_before_diploma", R.string.passing_year_of_master_should_not_before_diploma), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (diplomaYear != null && docYear != null) {
            if (diplomaYear >= docYear) {
                mapping.put("diplomaYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_diploma", R.string.passing_year_of_doc_should_not_before_diploma), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (bachelorYear != null && docYear != null) {
            if (bachelorYear >= docYear) {
                mapping.put("bachelorYear", null);
                Toast.makeText(this, CommonUtils.findString("passing_year_of_doc_should_not_before_bachelor", R.string.passing_year_of_doc_should_not_before_bachelor), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reached only when every pair whose years are both present is in order.
        return true;
    }

    /**
     * Initiates the submit the candidate registration form call
     */
    private void handleCandidateRegistration(String values, String securityQuestion) {
        // A user-started submit needs the consent switch on. If it is off, a snackbar asks for
        // consent, worded according to the company check, and nothing is sent. Svar-id logins then
        // go to runSvarCandidateRegistration, which does not use securityQuestion; all other
        // logins go to runCandidateRegistrationApi.
        if (!checkBox.isOn() && isComingFromNextButtonClick) {
            if (userDetails != null && CommonUtils.isConcentrix(userDetails.getCompanyId() + "")) {
                Snackbar.make(findViewById(R.id.container_main), CommonUtils.findString("accept_candidate_consent_message", R.string.accept_candidate_consent_message), Snackbar.LENGTH_LONG).show();

            } else {
                Snackbar.make(findViewById(R.id.container_main), Html.fromHtml(CommonUtils.findString("accept_terms_and_conditions_message", R.string.accept_terms_and_conditions_message)), Snackbar.LENGTH_LONG).show();
            }
            return;
        }
        if (testAppStatus.isSvarIdLogin()) {
            runSvarCandidateRegistration(svarDetail.getAmcatId(), svarDetail.getSvarId(), values, testAppStatus.getLoginDomain());
        } else {
            runCandidateRegistrationApi(values, securityQuestion, testAppStatus.getLoginDomain());
        }

    }

    /**
     * Call the API for submit the registration
     */
    private void runSvarCandidateRegistration(String amcatId, String svarId, String values, String loginDomain) {
        // Sends amcatId, svarId and the form values. The signature is computed over the parameter
        // map, the URL and the method, so every parameter must be added before it. The values are
        // stored with saveFormData before the request goes out. Only a response with isSuccess
        // true moves on; false just ends the progress dialog.
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_SVAR_USER_REGISTER"));
        String apiAuthToken = authDetail.getApiToken();
        String apiSecretKey = authDetail.getApiSecretKey();
        apiParams.addParamPair("amcatId", amcatId);
        apiParams.addParamPair("svarId", svarId);
        apiParams.addParamPair("formdata", values);
        apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
        AMLog.d("security json : " + securityJson);
        String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("User Registration signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        RequestParams requestParams = apiParams.createRequestParams("RUN_SVAR_CANDIDATE_REGISTRATION_TAG");
        showProgressDialog(CommonUtils.findString("msg_submit_registration_form_progress", R.string.msg_submit_registration_form_progress));
        saveFormData(values, securityJson);
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject((String) apiResponse.getData());
                    boolean isSuccess = customJsonObject.getBoolean("isSuccess");
                    if (isSuccess) {
                        startNextActivity();
                    }
                } catch (JSONException e) {
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for runSvarCandidateRegistration exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                }
            }

            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runSvarCandidateRegistration exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);
            }
        });
    }

    /**
     * Collect union element of Group label and categories
     */
    private void categoriesElementByGroupId(List<RegistrationForm> fetchlistRegistrationForm) {
        // Walks the sorted fields once. Each new group id gets the next position in groupIdArray
        // and its fields are collected in groupIdMap, while the method records which group carries
        // each degree type. The list must not be empty, because the first field's group becomes
        // the starting group. The type table then lists, for each degree, the groups to walk in
        // order; a type absent from the form leaves a null in any list that names it.
        groupIdMap = new MyLinkedHashMap<>();
        currentGroupId = fetchlistRegistrationForm.get(0).getGroupId();
        degreeTypeSpecialCasesMap = new HashMap<>();
        stringIntegerHashMap = new HashMap<>();
        int index = 0;
        for (int i = 0; i < fetchlistRegistrationForm.size(); i++) {
            RegistrationForm registrationForm = fetchlistRegistrationForm.get(i);
            Integer groupId = registrationForm.getGroupId();
            if (registrationForm.getGroupName() != null) {
                // Name matching ignores case, and the first matching rule wins. PG_Diploma
                // contains diploma but also pg, so it skips the Diploma rule; with underscores
                // removed it then matches pgDiploma.
                if (registrationForm.getGroupName().toLowerCase().contains("Doctoral".toLowerCase())) {
                    stringIntegerHashMap.put("Doctoral", registrationForm.getGroupId());
                } else if (registrationForm.getGroupName().toLowerCase().contains("Masters".toLowerCase())) {
                    stringIntegerHashMap.put("Masters", registrationForm.getGroupId());
                } else if (registrationForm.getGroupName().toLowerCase().contains("Bachelors".toLowerCase())) {
                    stringIntegerHashMap.put("Bachelors", registrationForm.getGroupId());
                } else if (registrationForm.getGroupName().toLowerCase().contains("Diploma".toLowerCase()) && !registrationForm.getGroupName().toLowerCase().contains("pg")) {
                    stringIntegerHashMap.put("Diploma", registrationForm.getGroupId());
                } else if (registrationForm.getGroupName().toLowerCase().replace("_", "").contains("profQualification".toLowerCase())) {
                    stringIntegerHashMap.put("profQualification", registrationForm.getGroupId());
                } else if (registrationForm.getGroupName().toLowerCase().replace("_", "").contains("pgDiploma".toLowerCase())) {
                    stringIntegerHashMap.put("pgDiploma", registrationForm.getGroupId());
                }
                // Intermediate is mapped to group id 1100, the id that handleSuccess gives its
                // added security group.
                stringIntegerHashMap.put("Intermediate", 1100);
            }
            if (!groupIdMap.containsKey(groupId)) {
                ArrayList<RegistrationForm> mArrayList = new ArrayList<>();
                mArrayList.add(registrationForm);
                groupIdMap.put(groupId, mArrayList);
                // index counts distinct groups only, so positions run 0, 1, 2 with no gaps, even
                // when one group's fields are spread through the list.
                groupIdArray.put(index, groupId);
                index++;
            } else {
                groupIdMap.get(groupId).add(registrationForm);
            }
        }

        // The HashMap's iteration order does not matter here, because each case builds its own
        // list from stringIntegerHashMap.
        for (String key : stringIntegerHashMap.keySet()) {
            LinkedList<Integer> mArrayList;
            switch (key) {
                case "Doctoral":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("Doctoral"));
                    mArrayList.add(stringIntegerHashMap.get("Masters"));
                    mArrayList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "Masters":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("Masters"));
                    mArrayList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "Bachelors":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "Diploma":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("Diploma"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "pgDiploma":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("pgDiploma"));
                    mArrayList.add(stringIntegerHashMap.get("Masters"));
                    mArrayList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "profQualification":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("profQualification"));
                    mArrayList.add(stringIntegerHashMap.get("Bachelors"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;
                case "Intermediate":
                    mArrayList = new LinkedList<>();
                    mArrayList.add(stringIntegerHashMap.get("Intermediate"));
                    degreeTypeSpecialCasesMap.put(key, mArrayList);
                    break;

            }
        }


        AMLog.d("group id map size : " + groupIdMap.size());
        getGroupLabel();
        // With fragmentsContainer empty, this binds the starting group's fragment.
        decideFragmentFlow(false);
    }

    /**
     * Collect group label for display purpose
     */
    private void getGroupLabel() {
        // Takes each group's label and name from its first field. For the group whose first field
        // is named degreeSelector, the data string is split into selection keys and texts. A text
        // containing a slash is cut to the part before the slash, minus one more character, so
        // "Diploma / PG" becomes "Diploma". Each group whose label contains that text is then
        // mapped to the selection key.
        for (int key : groupIdMap.keySet()) {
            groupLabelList.put(key, groupIdMap.get(key).get(0).getGroupLabel());
            groupNameList.put(key, groupIdMap.get(key).get(0).getGroupName());
        }
        for (int k : groupIdMap.keySet()) {
            if (groupIdMap.get(k).get(0).getName().equalsIgnoreCase("degreeSelector")) {
                MyLinkedHashMap<String, String> myLinkedHashMap = CommonUtils.getKeyValMapFromSplit(groupIdMap.get(k).get(0).getData(), ",", "\\|");
                for (int key1 : groupLabelList.keySet()) {
                    for (String selectionKey : myLinkedHashMap.keySet()) {
                        String groupName;
                        if (myLinkedHashMap.get(selectionKey).contains("/")) {
                            groupName = myLinkedHashMap.get(selectionKey).substring(0, myLinkedHashMap.get(selectionKey).indexOf("/") - 1);
                        } else {
                            groupName = myLinkedHashMap.get(selectionKey);
                        }
                        if (groupLabelList.get(key1).contains(groupName)) {

                            groupIdWithSelectorKeyMAp.put(key1, selectionKey);
                        }
                    }

                }
            }
        }
    }

    /**
     * Decide label title on registration form
     */
    private void setLabelOnFragment() {
        // Runs when a fragment sends ACTION_CHANGE_LABEL. It titles the screen with the current
        // group's label and sets the buttons. Previous is hidden on the first group and whenever
        // one fragment or fewer is bound. The submit state (Previous hidden, Next reads submit, an
        // analytics event sent) is chosen by group id 1100 for normal logins, and for svar-id
        // logins by having bound at least as many fragments as there are groups.
        if (!testAppStatus.isSvarIdLogin()) {
            if (fragmentsContainer.size() > 0) {
                groupTitleView.setText(groupLabelList.get(currentGroupId));
                if (fragmentsContainer.size() > 1 && (currentGroupId != groupIdArray.get(0))) {
                    if (currentGroupId == 1100) {
                        previousBtn.setVisibility(View.GONE);
                        nextBtn.setText(CommonUtils.findString("submit", R.string.submit));
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_registration_form_submit_cta", R.string.category_registration_form_submit_cta))
                                .setAction(CommonUtils.findString("action_submit", R.string.action_submit))
                                .build());
                    } else {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                    }
                } else {
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                }

                // indexOfValue is zero-based, so the group at position 2 is logged as fragment 3.
                fragmentIndex = groupIdArray.indexOfValue(currentGroupId) + 1;
                CommonUtils.saveLogIntoDB(getApplicationContext(), "fragment transition", "RegistrationActivity", "info", "Total fragment :" + groupIdMap.size() + " fragment transition as per groupId : " + fragmentIndex, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            }
        } else if (testAppStatus.isSvarIdLogin()) {
            // With nothing bound yet and a single group, that group is both first and last, so
            // Next starts out as submit.
            if (fragmentsContainer.size() == 0) {
                if (groupIdMap.size() == 1) {
                    groupTitleView.setText(groupLabelList.get(currentGroupId));
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("submit", R.string.submit));
                }
            } else if (fragmentsContainer.size() > 0) {
                groupTitleView.setText(groupLabelList.get(currentGroupId));
                if (fragmentsContainer.size() > 1 && (currentGroupId != groupIdArray.get(0))) {
                    if (fragmentsContainer.size() >= groupIdMap.size()) {
                        previousBtn.setVisibility(View.GONE);
                        nextBtn.setText(CommonUtils.findString("submit", R.string.submit));
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_registration_form_submit_cta", R.string.category_registration_form_submit_cta))
                                .setAction(CommonUtils.findString("action_submit", R.string.action_submit))
                                .build());
                    } else {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                    }
                } else {
                    previousBtn.setVisibility(View.GONE);
                    nextBtn.setText(CommonUtils.findString("action_next", R.string.action_next));
                }

            }

        }
    }

    /**
     * Create and add the fragment for the given form group
     */
    private void bindRegistrationFormView(ArrayList<RegistrationForm> fetchRegistrationForm) {
        // Builds a fragment for a group and adds it in groupFragmentView, linked back to
        // previousGroupId. When a degree with a group list is selected and the diploma group is
        // not being skipped, the fields come from that list instead: each bind takes position size
        // minus counter, and counter then drops by one. For Doctoral with the list [doctoral,
        // masters, bachelors] and counter 3, the binds show doctoral, then masters (counter 2),
        // then bachelors (counter 1).
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (degreeTypeSpecialCasesMap.containsKey(selectedDegreeType) && !notDoneDiploma) {
            // counter is reset to the list length only when the previous group is the degree
            // selector, degreeSelected is false, and the selection differs from
            // previousDegreeSelected.
            if (groupIdMap.get(previousGroupId).get(0).getName().equals("degreeSelector") && !degreeSelected && !getDegreeSelectorId().equalsIgnoreCase(previousDegreeSelected)) {
                selectedDegreeType = previousDegreeSelected = getDegreeSelectorId();
                counter = degreeTypeSpecialCasesMap.get(selectedDegreeType).size();
            }
            if (counter > 0) {
                fetchRegistrationForm = groupIdMap.get(degreeTypeSpecialCasesMap.get(selectedDegreeType).get(degreeTypeSpecialCasesMap.get(selectedDegreeType).size() - counter));
                counter -= 1;
            }
            currentFragment = RegistrationFragment.newInstance(fetchRegistrationForm);
            // The fragment remembers where it came from, so hideRegistrationFormView can step back
            // to it.
            currentFragment.setPreviousIndex(previousGroupId);
        } else {
            currentFragment = RegistrationFragment.newInstance(fetchRegistrationForm);
            currentFragment.setPreviousIndex(previousGroupId);
        }
        // Stored under currentGroupId even when its fields came from the degree list above.
        fragmentsContainer.put(currentGroupId, currentFragment);
        fragmentTransaction.add(R.id.groupFragmentView, currentFragment);
        fragmentTransaction.addToBackStack(String.valueOf(previousGroupId));
        AMLog.d("fragment index bindRegistrationFormView : " + currentGroupId);
        try {
            // commitAllowingStateLoss lets a bind that arrives after onSaveInstanceState, for
            // example from a late network callback, go through instead of throwing; the catch
            // covers any remaining IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

    }

    /**
     * Hides the current fragment and moves back to the previous group
     */
    private void hideRegistrationFormView() {
        // Steps back one group. It hides the current group's fragment, makes the fragment of the
        // group it came from current again, and moves currentGroupId to that group. Going back
        // onto the degree selector drops every collected key that contains year but not passing
        // (bachelorYear goes, passingYear10 stays), so years from the abandoned degree path are
        // not submitted.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        RegistrationFragment registrationFragment = fragmentsContainer.get(currentGroupId);
        if (registrationFragment == null) {
            AMLog.d("fragment null");
        } else {
            AMLog.d("fragment not null");
            fragmentTransaction.hide(registrationFragment);
        }

        AMLog.d("fragment index hideRegistrationFormView : " + fragmentIndex);
        currentFragment = fragmentsContainer.get(registrationFragment.getPreviousIndex());
        if (groupIdMap.get(registrationFragment.getPreviousIndex()).get(0).getName().equals("degreeSelector")) {
            Set<String> mKey = registrationValuesMapping.keySet();
            List<String> removalKey = new ArrayList<>();
            for (String tempKey : mKey) {
                if (tempKey.toLowerCase().contains("year")) {
                    if (!tempKey.toLowerCase().contains("passing")) {
                        removalKey.add(tempKey);
                    }
                }
            }
            for (String key : removalKey) {
                registrationValuesMapping.remove(key);
            }
        }

        // Leaving the security group 1100 removes its fragment from fragmentsContainer, so it is
        // built again next time. For any other group, the previous fragment records this group as
        // its next index for showHiddenFragment.
        if (currentGroupId == 1100) {
            fragmentsContainer.remove(currentGroupId);
        } else {
            currentFragment.setNextIndex(currentGroupId);
        }
        currentGroupId = registrationFragment.getPreviousIndex();
        fragmentTransaction.commit();

    }

    /**
     * Show hidden fragment
     */
    private void showHiddenFragment() {
        // Moves forward to a fragment that is already bound. It reads the next index stored on the
        // fragment of previousGroupId, where 0 means unset; if a degree is selected and no index
        // is stored yet, it fills it from currentGroupId. It then makes that group current and
        // shows its fragment if hidden. previousGroupId becomes the group decideFragmentFlow
        // chose, which equals the new current group whenever the next index was just filled in.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        RegistrationFragment mRegistrationFragment = fragmentsContainer.get(previousGroupId);
        if (selectedDegreeType != null && mRegistrationFragment.getNextIndex() == 0) {
            mRegistrationFragment.setNextIndex(currentGroupId);
        }
        RegistrationFragment newFragment = fragmentsContainer.get(mRegistrationFragment.getNextIndex());
        previousGroupId = currentGroupId;
        currentGroupId = mRegistrationFragment.getNextIndex();
        // A fragment that is already visible is left as it is, and currentFragment is not changed
        // in that case.
        if (newFragment.isHidden()) {
            fragmentTransaction.show(newFragment);
            currentFragment = newFragment;
            AMLog.d("fragment is hidden");
        } else {
            AMLog.d("fragment is visible");
        }
        AMLog.d("fragment index showHiddenFragment : " + fragmentIndex);
        fragmentTransaction.commit();
    }

    /**
     * Managing the navigation of registration fragments
     *
     * @param directionFlag true to move back, false to move forward
     */
    private void decideFragmentFlow(boolean directionFlag) {
        // true steps back through hideRegistrationFormView. false picks the next group. With
        // nothing bound, it binds currentGroupId. Otherwise it scans groupIdArray in position
        // order. When the scan reaches the degree selector while degreeSelected is false, it jumps
        // to the group matching the selection. Otherwise, at the position holding the current
        // group, it moves one position on. The chosen group is then shown again if already bound,
        // or bound fresh.
        AMLog.d("fragment index decideFragmentFlow : " + fragmentIndex);
        if (directionFlag) {
            hideRegistrationFormView();
        } else {
            if (!fragmentsContainer.isEmpty()) {
                boolean alreadyKeyPresent = false;
                for (int i = 0; i < groupIdArray.size(); i++) {
                    if (groupIdMap.get(groupIdArray.get(i)).get(0).getName().equals("degreeSelector")) {
                        if (!degreeSelected) {
                            degreeSelected = true;
                            selectedDegreeType = getDegreeSelectorId();
                            previousGroupId = currentGroupId;
                            int tempCounter = -1;
                            // groupNameList and groupIdArray were filled in the same group order,
                            // so tempCounter, the position in groupNameList, also indexes
                            // groupIdArray. For a selection id masters, a group named
                            // Masters_Details, lowercased and without underscores, would match and
                            // become current. If the match is a diploma-detail group while the
                            // diploma group is skipped, the next position is taken instead.
                            for (String tempGroupName : groupNameList.values()) {
                                tempCounter++;
                                if (tempGroupName != null && tempGroupName.toLowerCase().replace("_", "").contains(getDegreeSelectorId().toLowerCase())) {
                                    if (notDoneDiploma && groupNameList.get(groupIdArray.get(tempCounter)).toLowerCase().contains("diplomadetail")) {
                                        currentGroupId = groupIdArray.get(tempCounter + 1);
                                    } else {
                                        currentGroupId = groupIdArray.get(tempCounter);
                                    }
                                    break;
                                } else if (degreeSelectorId.equalsIgnoreCase("Intermediate")) {
                                    currentGroupId = groupIdArray.get(groupIdArray.size() - 1);// last index of groupIdArray;
                                    break;
                                }
                            }
                            // Leaves the position scan once the selector has been handled, so the
                            // current-group check below is not applied on this pass.
                            break;
                        }
                    }
                    // Any ordinary step sets degreeSelected to true, so the selector's jump above
                    // only happens again after setDegreeSelectorId reports a changed answer.
                    if (currentGroupId == groupIdMap.get(groupIdArray.get(i)).get(0).getGroupId()) {
                        previousGroupId = currentGroupId;
                        if (!groupIdMap.get(groupIdArray.get(i)).get(0).getName().equals("degreeSelector")) {
                            degreeSelected = true;
                            // When the diploma group is skipped and the next position's label
                            // contains diploma detail, the walk moves two positions. For example,
                            // from position 3, with position 4 labelled Diploma Details, it lands
                            // on position 5.
                            if (notDoneDiploma && groupLabelList.get(groupIdArray.get(i + 1)).toLowerCase().contains("diploma detail")) {
                                currentGroupId = groupIdArray.get(i + 2);
                            } else {
                                currentGroupId = groupIdArray.get(i + 1);
                            }
                        }
                        break;
                    }
                }
                // A bound target is shown again, except right after the degree selector. There it
                // is reused only if the group matching the current selection is already bound;
                // otherwise a fresh fragment is built for the new path.
                if (fragmentsContainer.size() > 1 && fragmentsContainer.containsKey(currentGroupId)) {
                    if (groupIdMap.get(previousGroupId).get(0).getName().equals("degreeSelector")) {
                        int temp_index = -1;
                        for (String groupName : groupNameList.values()) {
                            temp_index++;
                            if (getDegreeSelectorId() != null && groupName != null && groupName.toLowerCase().contains(getDegreeSelectorId().toLowerCase())) {
                                if (fragmentsContainer.containsKey(groupIdArray.get(temp_index))) {
                                    alreadyKeyPresent = true;
                                }
                                break;
                            }
                        }
                        if (alreadyKeyPresent) {
                            showHiddenFragment();
                        } else {
                            bindRegistrationFormView(groupIdMap.get(currentGroupId));
                        }
                    } else {
                        showHiddenFragment();
                    }
                } else {
                    bindRegistrationFormView(groupIdMap.get(currentGroupId));
                }
            } else {
                bindRegistrationFormView(groupIdMap.get(currentGroupId));
            }
        }
    }

    /**
     * Pass the necessary data to fetched with specific fragments
     */
    private void passDataToFragment(Intent intent) {
        // Lookup results are dropped when no fragment is attached, for instance when the reply
        // arrives after the fragment was removed.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.setDataIntoMap(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back inside the form unless the current group is at position 0 or one fragment or
        // fewer is bound. Otherwise the activity's normal back handling runs, and it always runs
        // when groupIdArray was never created, as on a saved-form start.
        if (groupIdArray != null) {
            if (groupIdArray.indexOfValue(currentGroupId) != 0 && fragmentsContainer.size() > 1) {
                decideFragmentFlow(true);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the API for candidate registration
     */
    private void runCandidateRegistrationApi(String values, String securityJson, String loginDomain) {
        // Builds the signed registration request: form values, security JSON, consent parameters
        // from configEntity and, when a fix exists, the location. When CAPTURE_GEO_LOCATION is 1,
        // a fix is required; without one an alert offers the app settings and nothing is sent. The
        // values are stored with saveFormData before posting. On success, the response decides
        // whether the candidate goes to module choice or module listing.
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_USER_REGISTER"));
        final String apiAuthToken = authDetail.getApiToken();
        String apiSecretKey = authDetail.getApiSecretKey();
        apiParams.addParamPair("formdata", values);
        apiParams.addParamPair("securityQuestion", securityJson);
        // The security JSON is also kept in shared preferences under SecurityJson.
        CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(), "SecurityJson", securityJson);
        CommonUtils.addDPNParams(apiParams, configEntity);
        int locationPermittedByUser = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0);

        if (locationPermittedByUser == 1 && mLastLocation == null) {
            CommonUtils.saveLogIntoDB(getApplicationContext(), "RegistrationActivity - Location Not Found", "Location not found when compulsory", "info", "", false, getAmcatId());
            TestUtil.showAlertDialog(this, "", CommonUtils.findString("geo_location_necessary", R.string.geo_location_necessary), "", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Stops onPause from treating the app settings as leaving the test.
                    IS_START_FOR_RESULT = true;
                    startActivity(intent);
                }
            });
            return;
        }

        // Any non-zero preference sends the location when a fix exists. With preference 2 and no
        // fix, the request goes out without it.
        if (locationPermittedByUser != 0 && mLastLocation != null) {
            MyLinkedHashMap<String, Double> location = new MyLinkedHashMap<>();
            // A coordinate of exactly 0.0 is sent as null; for example latitude 0.0 and longitude
            // 77.5 give latitude null and longitude 77.5. The JSON is then URL-encoded as UTF-8, a
            // charset every Java platform must support.
            location.put("latitude", latitude == 0.0 ? null : latitude);
            location.put("longitude", longitude == 0.0 ? null : longitude);
            try {
                apiParams.addParamPair("location", URLEncoder.encode(new Gson().toJson(location), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
        AMLog.d("security json : " + securityJson);

        // The signature covers the parameter map as it stands at this point, so every parameter,
        // location included, is added before it.
        String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("User Registration signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        final RequestParams requestParams = apiParams.createRequestParams("RUN_CANDIDATE_REGISTRATION_TAG");
        showProgressDialog(CommonUtils.findString("msg_submit_registration_form_progress", R.string.msg_submit_registration_form_progress));
        // Saving first means handleDataFetch finds these values on the next start and resubmits
        // them if this request never completes.
        saveFormData(values, securityJson);
        ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                // Location updates are not needed once the server has answered.
                if (locationUpdatesStarted) {
                    stopLocationUpdates();
                }
                AMLog.d(apiResponse.getData());
                AMLog.d("Candidate Registration Form : " + (String) apiResponse.getData());
                try {
                    CustomJsonObject customJsonObject = new CustomJsonObject((String) apiResponse.getData());
                    TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(customJsonObject);

                    // The module table is cleared before the chosen modules are written, so only
                    // this response's modules remain.
                    UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
                    UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());

                    // userDetails is replaced with the record that carries the new amcatId.
                    // Crash-report keys are then set from it, with the text null for empty values.
                    userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
                    CommonUtils.crashlyticsSetCustomData(null, TextUtils.isEmpty(userDetails.getAmcatId()) ? "null" : userDetails.getAmcatId(), true);
                    CommonUtils.crashlyticsSetCustomData("name", TextUtils.isEmpty(userDetails.getUserName()) ? "null" : userDetails.getUserName(), false);
                    CommonUtils.crashlyticsSetCustomData("email", TextUtils.isEmpty(userDetails.getEmailId()) ? "null" : userDetails.getEmailId(), false);
                    // candidateDetails arrives as a nested JSON string. It is parsed again, stored
                    // locally and passed on with the forward intent.
                    CustomJsonObject customJsonCandidateObject = new CustomJsonObject(customJsonObject.getString("candidateDetails"));
                    CandidateDetails candidateDetails = CandidateDetails.parseCandidateDetails(customJsonCandidateObject);
                    UserDatabaseHelper.insertCandidateDetailsIntoDB(getApplicationContext(), candidateDetails);
                    Intent intent = getBaseForwardIntent();
                    intent.putExtra("EXTRA_CANDIDATE_DETAILS", candidateDetails);
                    // With no modules chosen yet, moduleDeliveryCriteria picks the next screen: 2
                    // or 4 go to module choice and 3 to module listing. Any other value goes to
                    // module choice only when the user has pool data, and to module listing
                    // otherwise. When modules are already chosen, the next screen is module
                    // listing.
                    if (testDetailAmcat.getChosenModules() == null) {
                        switch (userDetails.getModuleDeliveryCriteria()) {
                            case 2:
                                moveToChooseModule(testDetailAmcat, intent);
                                break;
                            case 3:
                                moveToModuleListing(testDetailAmcat, intent);
                                break;
                            case 4:
                                moveToChooseModule(testDetailAmcat, intent);
                                break;
                            default:
                                if (userDetails.isPoolData()) {
                                    moveToChooseModule(testDetailAmcat, intent);
                                } else {
                                    moveToModuleListing(testDetailAmcat, intent);
                                }
                        }
                    } else {
                        moveToModuleListing(testDetailAmcat, intent);
                    }
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "RegistrationScreen", "DEVICE INFO", "info", "ANDROID_APP_Buildtype release  ANDROID_APP_VersionCode: 231, ANDROID_APP_VersionName 3.0.1    " + TestUtil.getDeviceInfo(getApplicationContext()), false, userDetails.getAmcatId());
                    saveLogsForDeviceInfo(isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    // finish follows startActivity, so back from the next screen does not return
                    // to the form.
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    TestUtil.showErrorDialog(RegistrationActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title),
                            e.getLocalizedMessage());
                    AMLog.e(e);
                    CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for runCandidateRegistrationApi exception : " + e + " api response : " + apiResponse, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    e.printStackTrace();
                    // A parse failure is also passed to onApiError, which hides progress, stops
                    // location updates and lets handleException act on it.
                    onApiError(e);
                } catch (CriticalValueInvalidException e) {
                    AMLog.e(e);
                    e.printStackTrace();
                    onApiError(e);
                }
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                hideProgressDialog();
                if (locationUpdatesStarted) {
                    stopLocationUpdates();
                }
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runResumeTestApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);

            }
        });
    }

    /**
     * Points the forward intent at ChooseModuleActivity with the test details and records that
     * activity as the screen to resume.
     */
    private void moveToChooseModule(TestDetailAmcat testDetailAmcat, Intent intent) {
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
        intent.setClass(RegistrationActivity.this, ChooseModuleActivity.class);
        testAppStatus.setResumeActivity(ChooseModuleActivity.class.getName());
    }

    /**
     * Sets the first chosen module's status to ModuleStatus.getInstance(0) before passing the
     * details on. It then targets ModuleListingActivity and saves it as the resume screen.
     */
    private void moveToModuleListing(TestDetailAmcat testDetailAmcat, Intent intent) {
        if (testDetailAmcat.getChosenModules()!= null && testDetailAmcat.getChosenModules().size() > 0) {
            ((ModuleInfo) testDetailAmcat.getChosenModules().get(0)).setModuleStatus(ModuleStatus.getInstance(0));
        }
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
        intent.setClass(RegistrationActivity.this, ModuleListingActivity.class);
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());
    }

    /**
     * data saved into local storage
     */
    private void saveFormData(String value, String securityJson) {
        // Keeps a single row: the table is emptied, then one entry is inserted under the keys data
        // and securityQuestions, the same keys handleDataFetch reads back.
        MyLinkedHashMap<String, String> registrationForm = new MyLinkedHashMap<>();
        registrationForm.put("data", value);
        registrationForm.put("securityQuestions", securityJson);
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblRegistrationForm");
        RegistrationFormHelper.insertRegistrationFormResult(this, registrationForm);
    }

    /**
     * Call API for fetching registration form
     */
    public void runGetRegistrationFormApi(String authToken, String secretKey, String loginDomain) {
        // Fetches the form definition, signed like the other calls, adding companyUserId when a
        // user record is stored. On success, handleSuccess builds the form, and the title bar and
        // Next button that noInterNetConnectivity hides are shown again.
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, loginDomain).getURL("URL_REGISTERATION_FORM"));
        final String apiAuthToken = authToken;
        final String apiSecretKey = secretKey;
        // RegistrationActivity is a top-level class, so getEnclosingMethod is null and the class
        // name is logged instead.
        CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
        if (UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()) != null) {
            apiParams.addParamPair("companyUserId", Integer.toString(UserDatabaseHelper.fetchUserDetailDB(getApplicationContext()).getCompanyUserId()));
        }
        apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);

        String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
        AMLog.d("Registration secret signature key : " + signature);
        apiParams.addHeaderPair("X-Api-Signature", signature);
        showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
        RequestParams requestParams = apiParams.createRequestParams("RUN_GET_REGISTRATION_FORM_TAG");
        ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                AMLog.d("Registration Api Response : " + apiResponse);
                hideProgressDialog();
                handleSuccess((String) apiResponse.getData());
                titleGroupLayout.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                hideProgressDialog();
                CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runGetRegistrationFormApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                BaseTestAmcatException.handleException(RegistrationActivity.this, e);
            }
        });
    }

    @Override
    public void bindFragment(Fragment newFragment, Fragment previousFragment) {
        // Replaces the fragment area's content with newFragment, outside the back stack, and
        // detaches previousFragment when one is given. Nothing is committed while the activity is
        // finishing, and a null newFragment is only logged.
        FragmentTransaction ft = getFragmentManager().beginTransaction().disallowAddToBackStack();
        if (previousFragment != null && newFragment != null) {
            ft.replace(R.id.groupFragmentView, newFragment).detach(previousFragment);
            if (!isFinishing()) {
                ft.commitAllowingStateLoss();
            }
        } else if (newFragment != null) {
            ft.replace(R.id.groupFragmentView, newFragment);
            if (!isFinishing()) {
                ft.commitAllowingStateLoss();
            }
        } else {
            AMLog.e(new Exception("Fresh Fragment is null"));
        }
    }

    /**
     * Parses formFields and securityQuestions, then appends a group 1100 to the form. It holds a
     * single Disclaimer field when there are no questions or the user is Candidate TPOD, and
     * otherwise a question drop-down plus an answer text box. After sorting, the fields go through
     * categoriesElementByGroupId, which binds the first group. Any parse failure shows the generic
     * error.
     */
    private void handleSuccess(String data) {
        try {
            CustomJsonObject customJsonObject = new CustomJsonObject(data);
            JSONArray formFieldArray = customJsonObject.getJSONArray("formFields");
            ArrayList<RegistrationForm> fetchRegistrationForm = RegistrationForm.parseRegistrationForm(formFieldArray);
            CustomJsonObject securityquestionJsonObject = customJsonObject.getJSONObject("securityQuestions");
            ArrayList<SecurityQuestion> fetchQuestionList = SecurityQuestion.parseSecurityQuestionListApi(securityquestionJsonObject);

            // userDetails is needed below for the TPOD type and the interface language, so it is
            // loaded from the database if not yet set.
            if (userDetails == null) {
                CommonUtils.saveLogBeforeFetchingUserDetails(this, "Class: " + getClass().getSimpleName(), " method name: " + (getClass().getEnclosingMethod() == null ? getClass().getName() : getClass().getEnclosingMethod().getName()), "", false, "");
                userDetails = UserDatabaseHelper.fetchUserDetailDB(getApplicationContext());
            }
            if (fetchQuestionList == null || fetchQuestionList.size() <= 0) {
                RegistrationForm registrationForm = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000, true, "Disclaimer", "securityQuestionsId");
                registrationForm.setTypeSpecialCase("securityQuestionsId");
                registrationForm.setGroupId(1100);
                registrationForm.setGroupLabel(CommonUtils.findString("details_saved", R.string.details_saved));
                registrationForm.setLabel(CommonUtils.findString("security_message_for_cTPOD", R.string.security_message_for_cTPOD));
                fetchRegistrationForm.add(registrationForm);
                // This is the only place the flag is set; it lets Next on the last group submit
                // with an empty security JSON.
                hasFormFieldSecurityQuesNull = true;
            } else {
                if ("Candidate TPOD".equals(userDetails.getTpodType())) {
                    RegistrationForm rf = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000, true, "Disclaimer", "securityQuestionsId");
                    rf.setTypeSpecialCase("securityQuestionsId");
                    rf.setGroupId(1100);
                    rf.setGroupLabel(CommonUtils.findString("details_saved", R.string.details_saved));
                    rf.setLabel(CommonUtils.findString("security_message_for_cTPOD", R.string.security_message_for_cTPOD));
                    fetchRegistrationForm.add(rf);
                } else {
                    RegistrationForm registrationForm = new RegistrationForm(CommonUtils.findString("label_security_questions", R.string.label_security_questions), 1000, true, "Drop Down", "securityQuestionsId");
                    registrationForm.setTypeSpecialCase("securityQuestionsId");
                    registrationForm.setGroupId(1100);
                    registrationForm.setGroupLabel(CommonUtils.findString("security_question", R.string.security_question));
                    // The legacy Java language code "in" for Indonesian is passed on as "id".
                    registrationForm.setData(SecurityQuestion.getRegisterFormData(fetchQuestionList, userDetails.getInterfaceLanguage().equals("in") ? "id" : userDetails.getInterfaceLanguage()));
                    fetchRegistrationForm.add(registrationForm);

                    RegistrationForm mRegistrationForm = new RegistrationForm(CommonUtils.findString("label_security_answer", R.string.label_security_answer), 1001, true, "Text Box", "securityQuestionsAnswer");
                    mRegistrationForm.setTypeSpecialCase("securityQuestionsAnswer");
                    mRegistrationForm.setGroupId(1100);
                    mRegistrationForm.setGroupLabel(CommonUtils.findString("security_question", R.string.security_question));
                    fetchRegistrationForm.add(mRegistrationForm);
                }
            }
            Collections.sort(fetchRegistrationForm);
            categoriesElementByGroupId(fetchRegistrationForm);
        } catch (JSONException e) {

            AMLog.e(e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseComplexKeyValueData exception : " + e + " api response : " + data, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        } catch (CriticalValueInvalidException e) {
            e.printStackTrace();
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "Critical data missing in form data exception : " + e + " api response : " + data, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));
        }
    }

    /**
     * Call the API to fetch country data
     */
    private void runCountryParamApi(final int subGroupId) {
        // Requests the country list and sends the current fragment an intent with action country
        // and key subGroupId_country, for example 4_country for sub-group 4. The map starts with
        // the placeholder key -1, followed by each country's second field. Entries are filled only
        // while the activity is not finishing; otherwise the map is sent empty. A
        // NullPointerException during setup is logged, and no request is made.
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                final ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_COUNTRY_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);

                RequestParams requestParams = apiParams.createRequestParams("RUN_COUNTRY_PARAMS_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String jsonString = ((String) apiResponse.getData());
                        try {
                            // If the response is a JSON array, it is turned into an object keyed
                            // by position. For example, [{...},{...}] becomes {"0":{...},"1":{...}}.
                            // An object response is passed through unchanged.
                            jsonString = keyedByPosition(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap = parseComplexKeyValueData(jsonString);
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("country");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_country");
                        if (!isFinishing()) {
                            // The -1 entry is the prompt that heads the list; real entries follow
                            // in reply order.
                            keyValPair.put("-1", CommonUtils.findString("select_nationality", R.string.select_nationality));
                            keyValPair.putAll(extractNecessaryDataFromMapForCountry(parsedMap));
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);

                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runStateParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Requests the states for a country. countryId is overwritten with the argument first, so a
     * null or empty argument always falls back to userDetails.getCountryId(). A JSON array reply
     * contributes only its first element, under key 0. An object reply becomes an id-to-name map
     * through parseSimpleKeyValueData.
     */
    public void runStateParamApi(String countryid, final int subGroupId) {
        try {
            countryId = countryid;
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_STATE_DATA"));
                if (countryid == null || countryid.isEmpty()) {
                    if (countryId == null || countryId.isEmpty()) {
                        countryid = String.valueOf(userDetails.getCountryId());
                    } else {
                        countryid = countryId;
                    }
                }
                apiParams.addParamPair("countryId", countryid);
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);
                RequestParams requestParams = apiParams.createRequestParams("RUN_STATE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("State");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_State");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_state", R.string.select_state));
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                keyValPair.put("0", jsonArray.getString(0));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // An object reply fails the array parse and is read as id-to-name
                                // pairs instead.
                                keyValPair.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runStateParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Call the API for fetching college data
     */
    public void runCollegeParamApi(String stateId, final int subGroupId) {
        // Requests the colleges for stateId, which onActionPerformed passes as null. The list is
        // built from each entry's first field, after keyedByPosition and parseComplexKeyValueData.
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_COLLEGE_DATA"));
                apiParams.addParamPair("stateId", stateId);
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                AMLog.d("state id : " + stateId);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);

                RequestParams requestParams = apiParams.createRequestParams("RUN_COLLEGE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String jsonString = ((String) apiResponse.getData());
                        try {
                            jsonString = keyedByPosition(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap = parseComplexKeyValueData(jsonString);
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("college");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_college");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_college", R.string.select_college));
                            keyValPair.putAll(extractNecessaryDataFromMap(parsedMap));
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);

                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCollegeParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Follows the same pattern as runStateParamApi: an array reply gives only its first element,
     * under key 0, and an object reply is read as id-to-name pairs.
     */
    public void runCityParamApi(String stateId, final int subGroupId) {
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_CITY_DATA"));
                apiParams.addParamPair("stateId", stateId);
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                AMLog.d("state id : " + stateId);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);

                RequestParams requestParams = apiParams.createRequestParams("RUN_CITY_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("city");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_city");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_city", R.string.select_city));
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                keyValPair.put("0", jsonArray.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                keyValPair.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(RegistrationActivity.this, "api failure", "RegistrationActivity", "error", "api error for runCityParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Fetch Degree data from server
     */
    public void runDegreeParamApi(String type, final int subGroupId) {
        // Requests the degree list, reduces each entry to its first field, and tags the result
        // subGroupId_degree for the fragment.
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_DEGREE_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                AMLog.d("state id : " + type);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);

                RequestParams requestParams = apiParams.createRequestParams("RUN_DEGREE_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String jsonString = ((String) apiResponse.getData());
                        try {
                            jsonString = keyedByPosition(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap = parseComplexKeyValueData(jsonString);
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("degree");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_degree");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_degree", R.string.select_degree));
                            keyValPair.putAll(extractNecessaryDataFromMap(parsedMap));
                        }

                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCityParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Call API to fetch branch/subject/stream data
     */
    public void runSubjectParamApi(String degreeId, final int subGroupId) {
        // Requests the subjects for degreeId. The reply is handled like the degree list and tagged
        // stream for the fragment.
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_SUBJECT_LIST_DATA"));
                apiParams.addParamPair("degreeId", degreeId);
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                AMLog.d("state id : " + degreeId);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);

                RequestParams requestParams = apiParams.createRequestParams("RUN_SUBJECT_PARAM_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        String jsonString = ((String) apiResponse.getData());
                        try {
                            jsonString = keyedByPosition(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            AMLog.e(e);
                        }
                        MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap = parseComplexKeyValueData(jsonString);
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("stream");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_stream");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_stream", R.string.select_stream));
                            keyValPair.putAll(extractNecessaryDataFromMap(parsedMap));
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runCityParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * Requests universities with no parameters beyond the signed headers, and handles the reply
     * like the state and city lists.
     */
    private void runUniversityParamApi(final int subGroupId) {
        try {
            if (authDetail != null) {
                String apiAuthToken = authDetail.getApiToken();
                String apiSecretKey = authDetail.getApiSecretKey();
                ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_GET_UNIVERSITY_DATA"));
                apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
                String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey,
                        apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
                AMLog.d("Registration secret signature key : " + signature);
                apiParams.addHeaderPair("X-Api-Signature", signature);
                RequestParams requestParams = apiParams.createRequestParams("RUN_UNIVERSITY_PARAMS_TAG");
                showProgressDialog(CommonUtils.findString("msg_fetch_details", R.string.msg_fetch_details));
                ApiUtil.executePostRequest(this, requestParams, new ApiCallBacks() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        AMLog.d("RegistrationFormApi success" + apiResponse.getMessage());
                        AMLog.d("Registration Api Response : " + apiResponse);
                        hideProgressDialog();
                        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
                        Intent intent = new Intent();
                        intent.setAction("university");
                        intent.putExtra("EXTRA_DATA_KEY", subGroupId + "_university");
                        if (!isFinishing()) {
                            keyValPair.put("-1", CommonUtils.findString("select_university", R.string.select_university));
                            try {
                                JSONArray jsonArray = new JSONArray((String) apiResponse.getData());
                                keyValPair.put("0", jsonArray.getString(0));

                            } catch (JSONException e) {
                                e.printStackTrace();
                                keyValPair.putAll(parseSimpleKeyValueData((String) apiResponse.getData()));
                            }
                        }
                        intent.putExtra("REGISTRATION_FORM_DATA", keyValPair);
                        passDataToFragment(intent);
                    }

                    @Override
                    public void onApiError(Exception e) {
                        AMLog.e(e);
                        hideProgressDialog();
                        CommonUtils.saveLogIntoDB(getApplicationContext(), "api failure", "RegistrationActivity", "error", "api error for runUniversityParamApi exception : " + e, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
                    }
                });
            }
        } catch (NullPointerException e) {
            AMLog.e(e);
        }
    }

    /**
     * parse simple key value data
     */
    private MyLinkedHashMap<String, String> parseSimpleKeyValueData(String response) {
        // Copies each key of a JSON object, with its value as a string, in the order keys() yields
        // them; for example {"12":"North","13":"South"} gives 12 to North and 13 to South.
        // Unparseable text is logged and returns null.
        try {
            CustomJsonObject jsonObject = new CustomJsonObject(response);
            Iterator<String> keys = jsonObject.keys();
            MyLinkedHashMap<String, String> myLinkedHashMap = new MyLinkedHashMap<>();
            while (keys.hasNext()) {
                String keySet = keys.next();
                myLinkedHashMap.put(keySet, (String) jsonObject.get(keySet));
            }
            AMLog.d("hashmap size : " + myLinkedHashMap.size());
            return myLinkedHashMap;
        } catch (JSONException e) {
            AMLog.e("Exception while parsing city data : " + e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseSimpleKeyValueData exception : " + e + " api response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }
        return null;
    }

    /**
     * Turns an array response into an object keyed by position: [{...},{...}] gives
     * {"0":{...},"1":{...}}.
     */
    private static String keyedByPosition(JSONArray array) throws JSONException {
        // array.get keeps each element as its JSON type, so nested objects stay objects for
        // parseComplexKeyValueData.
        JSONObject byPosition = new JSONObject();
        for (int i = 0; i < array.length(); i++) {
            byPosition.put(String.valueOf(i), array.get(i));
        }
        return byPosition.toString();
    }

    /**
     * parse complex key value data
     */
    private MyLinkedHashMap<String, ArrayList<NameValuePair>> parseComplexKeyValueData(String response) {
        // Turns each top-level entry into a list of name/value pairs. An object's fields become
        // pairs in key order, and an array's elements become pairs named 0, 1, 2. For example
        // {"0":{"id":"7","name":"Alpha"}} gives 0 to [id=7, name=Alpha]. Unparseable text is
        // logged and returns null.
        try {
            MyLinkedHashMap<String, ArrayList<NameValuePair>> myLinkedHashMap = new MyLinkedHashMap<>();
            CustomJsonObject jsonObject = new CustomJsonObject(response);

            Iterator<String> keysSet = jsonObject.keys();
            while (keysSet.hasNext()) {
                String mainKey = keysSet.next();
                Object valueObject = jsonObject.get(mainKey);
                if (valueObject instanceof JSONObject) {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    Iterator<String> mInnerKey = ((JSONObject) valueObject).keys();
                    while (mInnerKey.hasNext()) {
                        NameValuePair nameValuePair = new NameValuePair();
                        String key = mInnerKey.next();
                        String value = ((JSONObject) valueObject).getString(key);
                        nameValuePair.setName(key);
                        nameValuePair.setValue(value);
                        nameValuePairs.add(nameValuePair);
                    }
                    myLinkedHashMap.put(mainKey, nameValuePairs);
                } else if (valueObject instanceof JSONArray) {
                    // An array value becomes a list of pairs named by position.
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    for (int index = 0; index < ((JSONArray) valueObject).length(); index++) {
                        NameValuePair nameValuePair = new NameValuePair();
                        String value = ((JSONArray) valueObject).getString(index);
                        nameValuePair.setName(String.valueOf(index));
                        nameValuePair.setValue(value);
                        nameValuePairs.add(nameValuePair);
                    }
                    myLinkedHashMap.put(mainKey, nameValuePairs);
                } else {
                    myLinkedHashMap.put(mainKey, (ArrayList) valueObject);
                }
            }
            AMLog.d("hashmap size : " + myLinkedHashMap.size());
            return myLinkedHashMap;
        } catch (JSONException e) {
            AMLog.e("Exception while parsing city data : " + e);
            CommonUtils.saveLogIntoDB(getApplicationContext(), "exception", "Registration Activity", "error", "exception occur while parsing data for parseComplexKeyValueData exception : " + e + " api response : " + response, isSvarIdLogin(), isSvarIdLogin() ? svarDetail.getAmcatId() : userDetails.getAmcatId());
        }
        return null;
    }

    /*
     * Start the next activities for the test
     */
    @Override
    protected void startNextActivity() {
        // Saves DownloadAudioActivity as the resume screen before starting it, then closes this
        // screen.
        testAppStatus.setResumeActivity(DownloadAudioActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(RegistrationActivity.this, DownloadAudioActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void extractParcelledData() {
        super.extractParcelledData();
    }

    @Override
    public boolean handleQuitTest() {
        return super.handleQuitTest();
    }

    @Override
    protected void onPause() {
        // Every pause closes any progress dialog. Unless IS_START_FOR_RESULT marks the covering
        // screen as one this activity opened, it also calls startResumeActivity with offFocusFlag.
        super.onPause();
        hideProgressDialog();
        if (!IS_START_FOR_RESULT) {
            startResumeActivity(false, offFocusFlag);
        }
    }

    /**
     * Perform operation as per user action
     */
    @Override
    public void onActionPerformed(Intent intent) {
        // Dispatches requests that the fragments send as intent actions to the matching lookup,
        // label, retry or upload method; any other action does nothing.
        String actionName = intent.getAction();
        switch (actionName) {
            case "ACTION_FETCH_DEGREE_LIST":
                int subGroupId = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                String mData = "";
                try {
                    // If the label cannot be read, for example because no group exists for
                    // currentGroupId, mData stays empty and so does degreeType.
                    mData = groupIdMap.get(currentGroupId).get(0).getGroupLabel().toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String degreeType = "";
                // The checks run in order, so a label containing both diploma and master maps to
                // 0. Otherwise bachelor maps to 2, master to 1, others to others, and any other
                // label to 3.
                if (mData != null && !mData.equalsIgnoreCase("")) {
                    if (mData.toLowerCase().contains("diploma")) {
                        degreeType = "0";
                    } else if (mData.toLowerCase().contains("bachelor")) {
                        degreeType = "2";
                    } else if (mData.toLowerCase().contains("master")) {
                        degreeType = "1";
                    } else if (mData.toLowerCase().contains("others")) {
                        degreeType = "others";
                    } else {
                        degreeType = "3";
                    }
                }
                runDegreeParamApi(degreeType, subGroupId);
                break;

            case "ACTION_FETCH_UNIVERSITY_LIST":
                subGroupId = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runUniversityParamApi(subGroupId);
                break;
            case "ACTION_CHANGE_LABEL":
                setLabelOnFragment();
                break;
            case "ACTION_FETCH_STATE_LIST":
                subGroupId = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                // State and college lookups start without an id. The state call then uses the
                // user's country, and the college call sends stateId as null.
                runStateParamApi(null, subGroupId);
                break;
            case "ACTION_FETCH_COLLEGE_LIST":
                subGroupId = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runCollegeParamApi(null, subGroupId);
                break;
            case "ACTION_FETCH_COUNTRY_LIST":
                subGroupId = intent.getIntExtra("EXTRA_REG_FORM_SUB_GROUP_ID", -1);
                runCountryParamApi(subGroupId);
                break;
            case "ACTION_RETRY_GET_REGISTRATION_FORM":
                handleDataFetch();
                break;
            case "checkPermissionAndUploadResume":
                // The path extra names the file to upload; an empty value uploads nothing.
                String url = intent.getStringExtra("path");
                startUploadResume(url);
                break;
        }
    }

    /**
     * Keeps each entry's first pair value under the entry's key, so 0 to [id=7, name=Alpha] gives
     * 0 to 7. Any exception, including one from a null map, ends the copy and returns what was
     * gathered so far.
     */
    private MyLinkedHashMap<String, String> extractNecessaryDataFromMap(MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap) {
        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
        try {
            for (int index = 0; index < parsedMap.size(); index++) {
                String keySet = parsedMap.getKey(index);
                String valueData = parsedMap.getValue(index).get(0).getValue();
                keyValPair.put(keySet, valueData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValPair;
    }

    /**
     * Works like extractNecessaryDataFromMap but takes each entry's second pair, so 0 to [id=7,
     * name=Alpha] gives 0 to Alpha. Nothing is caught here, so the map must be non-null and every
     * entry must have at least two pairs.
     */
    private MyLinkedHashMap<String, String> extractNecessaryDataFromMapForCountry(MyLinkedHashMap<String, ArrayList<NameValuePair>> parsedMap) {
        MyLinkedHashMap<String, String> keyValPair = new MyLinkedHashMap<>();
        for (int index = 0; index < parsedMap.size(); index++) {
            String keySet = parsedMap.getKey(index);
            String valueData = parsedMap.getValue(index).get(1).getValue();
            keyValPair.put(keySet, valueData);
        }
        return keyValPair;
    }

    /**
     * Add the error connection fragment when internet is not available
     */
    @Override
    public void noInterNetConnectivity(String message) {
        // Hides the title bar and Next button and puts an error fragment in place of the current
        // one. Its retry sends ACTION_RETRY_GET_REGISTRATION_FORM back through onActionPerformed
        // to handleDataFetch.
        titleGroupLayout.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        final ErrorConnectionFragment mErrorFragment = ErrorConnectionFragment.getInstance("ACTION_RETRY_GET_REGISTRATION_FORM", false);
        bindFragment(mErrorFragment, currentFragment);
    }

    @Override
    public boolean serverFault(ApiResponse apiResponse) {
        // Nothing more to do when the super class has already handled the error
        if (super.serverFault(apiResponse)) {
            return true;
        }

        // Faults the base class does not handle retry the form fetch until apiRetryCount reaches
        // Constants.MAX_API_RETRY_COUNT. With a limit of 2, the first two faults retry, and the
        // third resets the count to 0 and shows the error. True is returned either way.
        if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
            handleDataFetch();
            apiRetryCount++;
        } else {
            apiRetryCount = 0;
            somethingWentWrong(CommonUtils.findString("something_went_wrong", R.string.something_went_wrong));

        }
        return true;
    }

    /**
     * used to decide the fragment navigation as per degree selector status
     */
    @Override
    public void haveDoneDiploma(Boolean haveDone) {
        // Acts only while the current group's label contains bachelor. The reported value is
        // stored in notDoneDiploma unchanged, so true makes forward navigation skip the
        // diploma-detail group and also drops the diploma group's fragment from
        // fragmentsContainer.
        if (groupLabelList.get(currentGroupId).toLowerCase().contains("bachelor")) {
            notDoneDiploma = haveDone;
            if (haveDone && fragmentsContainer.containsKey(stringIntegerHashMap.get("Diploma"))) {
                fragmentsContainer.remove(stringIntegerHashMap.get("Diploma"));
            }
        }

    }

    /**
     * Uploads the file at path to the resume URL with requestFor 500 through ConnectNetwork,
     * holding the task in the static uploadResumeAsync until it finishes. When the reply has
     * isSuccess true and a non-empty file name, that name is shown on the current fragment's
     * upload button. An empty path starts nothing.
     */
    private void startUploadResume(String path) {
        if (!TextUtils.isEmpty(path)) {
            Bundle args = new Bundle();
            ApiUrl mApiUrl = new ApiUrl(BaseApplication.getApplication(), testAppStatus.getLoginDomain());
            String url = mApiUrl.getURL("URL_UPLOAD_RESUME_DATA");
            args.putString("url", url);
            args.putInt("requestFor", 500);
            args.putString("filePath", path);

            showProgressDialog(CommonUtils.findString("uploading_resume", R.string.uploading_resume));
            uploadResumeAsync = new ConnectNetwork(RegistrationActivity.this, new RequestComplete() {
                @Override
                public void requestSuccess(ResponseObject response) {
                    hideProgressDialog();
                    try {
                        JSONObject jsonObject = (JSONObject) response.getData();
                        String file_name = jsonObject.optString("file");
                        boolean isSuccess = ((JSONObject) response.getData()).getBoolean("isSuccess");
                        if (isSuccess && file_name != null && !TextUtils.isEmpty(file_name)) {
                            currentFragment.setResumeUploadButtonText(file_name);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_success", R.string.upload_success), Toast.LENGTH_SHORT).show();
                    // The static reference is cleared on both outcomes, so after either callback
                    // it no longer points at a running upload.
                    uploadResumeAsync = null;
                }

                @Override
                public void requestFailed(ResponseObject responseObject) {
                    hideProgressDialog();
                    Toast.makeText(RegistrationActivity.this, CommonUtils.findString("upload_failed", R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    uploadResumeAsync = null;
                }

            });
            uploadResumeAsync.execute(args);
        }
    }


    public static final String CONNECT_NETWORK = "AM_connect_network_broadcast_receiver";
    /**
     * Static, so it outlives this activity instance until an upload callback clears it.
     */
    public static ConnectNetwork uploadResumeAsync;

    private static Boolean checkResumeFormat(String path) {
        boolean isValid = false;
        if (path.toLowerCase().endsWith(".pdf") || path.toLowerCase().endsWith(".docx") || path.toLowerCase().endsWith(".doc")) {
            isValid = true;
        }
        return isValid;
    }

    public RegistrationFragment getCurrentFragment() {
        return currentFragment;
    }


    /**
     * Once connected, reads the last known location. A non-null one fills mLastLocation and the
     * coordinates, and a null one starts updates from inside the listener. Updates are also
     * started right away in either case, so onLocationChanged keeps the fix current.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        hideProgressDialog();
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    mLastLocation = location;
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                } else {
                    startLocationUpdates();
                }
            }
        });
        startLocationUpdates();
    }

    /**
     * A suspended connection is reconnected straight away.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is only logged. Nothing here tries again, and without a fix a submit
     * with preference 1 stops at the location alert.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        hideProgressDialog();
        Log.i("RegistrationActivity", "onConnectionFailed: ConnectionResult.getErrorCode() = " +
                connectionResult.getErrorCode());

        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            Log.w("RegistrationActivity", "API Unavailable.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Request code 6 is the coarse location request from onResume, and granting it connects
        // the client. A refusal stops future prompts when the system will not show a rationale, as
        // after "don't ask again", or when the preference is 2. With no rationale and preference
        // 1, a dialog explains the permission instead, flagged so that onPause ignores it.
        switch (requestCode) {
            case 6:
                if ((grantResults.length > 0) && (grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED)) {
                    mGoogleApiClient.connect();
                } else {
                    CommonUtils.saveLogIntoDB(this, "Permission Denied", "Location Permission Request Denied", "info", "", isSvarIdLogin(), getAmcatId());
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 2)
                        shouldAskForPermission = false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 1) {
                        PermissionUtil.openPermissionDescriptionDialog(this, "LOCATION");
                        IS_START_FOR_RESULT = true;
                    }
                }
                break;
        }
    }

    /**
     * Asks Play services whether the device settings satisfy a balanced-power request. Satisfied
     * settings start updates. Fixable settings show the system resolution dialog with request code
     * 22, answered in onActivityResult. Unfixable settings are only logged. The mLocationRequest
     * built here is the one startLocationUpdates uses.
     */
    private void displayLocationSettingsRequest(Context context) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Intervals are in milliseconds: 10000 is 10 seconds between updates, and 5000 is the
        // 5-second lower limit.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // setAlwaysShow marks location as required for this request, which changes how the
        // resolution dialog is worded.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("REGISTER", "All location settings are satisfied.");
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("REGISTER", "Location settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("REGISTER", "Location settings are not satisfied. Show the user " +
                                "a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(RegistrationActivity.this, 22);
                            // Set after the dialog is launched, so the pause that follows does not
                            // run the resume handling.
                            RegistrationActivity.IS_START_FOR_RESULT = true;
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("REGISTER", "PendingIntent unable to execute request.");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Request code 22 is the settings resolution from displayLocationSettingsRequest. OK starts
     * updates; cancel with preference 2 stops further prompts in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case 22:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("Register", "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("Register", "User chose not to make required location settings changes.");
                        if (getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE).getInt("CAPTURE_GEO_LOCATION", 0) == 2)
                            shouldAskForPermission = false;
                        break;
                }
                break;
        }
    }

    /**
     * Uses mLocationRequest from displayLocationSettingsRequest, so that method must have run
     * first. locationUpdatesStarted tells the submit callbacks to remove the updates later. The
     * result callback ignores the status.
     */
    protected void startLocationUpdates() {
        locationUpdatesStarted = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * Removes this listener from the fused provider, and also hides the progress dialog.
     */
    protected void stopLocationUpdates() {
        hideProgressDialog();
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * A null location clears mLastLocation but keeps the last latitude and longitude.
     * runCandidateRegistrationApi checks mLastLocation, so it then treats the fix as absent.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (location != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        }
    }

    /**
     * Returns true on every call.
     */
    @Override
    public boolean handleOnBackPress() {
        return true;
    }
}
