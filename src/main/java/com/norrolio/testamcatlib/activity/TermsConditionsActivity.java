/*
 * Runs the consent and proctoring gate a candidate passes before a test. The screen shows the
 * disclaimer, then builds an '@'-joined list of required permissions from the login type, camera
 * module, geolocation flag and proctoring features. It drives postProctoringCheckComplete again
 * and again from permission results, settings returns, resumes, fragment actions and retries until
 * every gate passes. The gates are permissions, overlay access, auto-start and an optional ID-card
 * photo upload. It then routes the candidate to registration, audio download, a resumable-test
 * list or module listing. Shared fields such as procCheck, isWaitingForResponse and fromAutoStart
 * carry progress between these re-entries.
 */
package com.norrolio.testamcatlib.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.fragments.CameraPreview21Fragment;
import com.norrolio.testamcatlib.fragments.CameraPreviewFragment;
import com.norrolio.testamcatlib.fragments.TermsConditionFragment;
import com.norrolio.testamcatlib.model.AutoProcApiModel;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumableTest;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.AutoStartHelper;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.Constants;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.LocationHelper;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.PermissionUtil;
import com.norrolio.testamcatlib.utils.PrefUtil;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragments report user actions back through onActionPerformed, which is the only way the terms,
 * camera and error flows hand control back to this activity.
 */
public class TermsConditionsActivity extends AmcatBaseActivity
		implements FragmentSingleButtonInteractionCallback, PermissionUtil.PermissionRequestCode {

	/**
	 * Request code shared by the overlay settings screen (checkDrawOverlayPermission) and by
	 * onRequestPermissionsResult, so both callbacks react to the same value.
	 */
	public static final int REQUEST_CODE = 1113;
	private Tracker mTracker;

	private AlertDialog alertDialog;
	private boolean isReturned;
	/**
	 * Keeps the last captured ID-card image so serverFault can resend the same image without
	 * capturing it again.
	 */
	private String imageBase64;
	/**
	 * Set just before the app is moved to the background from a camera dialog; startResumeActivity
	 * forwards it to PauseAndResumeActivity as EXTRA_OPEN_DEVICE_SETTINGS.
	 */
	private boolean isOpeningSetttings;
	/**
	 * Set when the ID-card upload fails; serverFault reads it to decide whether a retry resends
	 * the image or reruns the whole check.
	 */
	private boolean isICardImageCaptureFailed;
	/**
	 * The camera fragment bound by bindFragments becomes fragment, and the one it replaces is kept
	 * in previousFragment so the same transaction can detach it.
	 */
	Fragment fragment , previousFragment;
	/**
	 * True between binding the ID-card camera fragment and a successful upload; while set,
	 * postProctoringCheckComplete stops before routing so repeated triggers do not bind a second
	 * camera.
	 */
	private boolean isWaitingForResponse;
	/**
	 * Static and public, so it is shared across instances; onResume resets it to false.
	 */
	public static boolean IS_START_FOR_RESULT = false;

	/**
	 * A value of 0.0 is treated as unknown and sent as null by runResumeTestApi, so a real reading
	 * of exactly 0.0 is indistinguishable from no reading.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean isfirstTime = true;
	/**
	 * Becomes true on the first location update and gates both the location parameter and the
	 * compulsory-location dialog in runResumeTestApi.
	 */
	private boolean isLocationAvailable;
	/**
	 * Replaced on each getLocation call; the old instance has its updates removed and is
	 * unregistered from the lifecycle first.
	 */
	LocationHelper easyLocationProvider;
	/**
	 * Lets onResume fetch the location only once, the first time both location permissions are
	 * found granted.
	 */
	private boolean shouldAskForPermission=true;
	/**
	 * True once the ID-card camera fragment has been committed; ACTION_AUTO_PROC_SEEN does nothing
	 * while it is false, and postProctoringCheckComplete binds the camera only while it is false.
	 */
	boolean procCheck;
	/**
	 * Set when the auto-start dialog is shown so onResume reruns the check after the user returns;
	 * postProctoringCheckComplete clears it once the auto-start gate passes.
	 */
	boolean fromAutoStart = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The analytics screen view is sent before super.onCreate, so it is recorded even if later
		// setup fails.
		mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
		mTracker.setScreenName(CommonUtils.findString("screen_terms_and_condition",R.string.screen_terms_and_condition));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		// The inherited fields used below (testAppStatus, userDetails, configEntity, svarDetail,
		// proctoringDetail) are only read after this call.
		extractParcelledData();
		if(testAppStatus!=null) {
			if (!testAppStatus.isSvarIdLogin()) {
				menuActionEnable(false, true, false, false);
			}
		}
		// The company check only changes the toolbar title; the remaining toolbar arguments are
		// identical in both branches.
		if(userDetails!=null && CommonUtils.isConcentrix(""+userDetails.getCompanyId()))
		setupToolbar(R.id.toolbar, CommonUtils.findString("candidate_consent",R.string.candidate_consent), false, true, testAppStatus != null && !testAppStatus.isSvarIdLogin());
		else setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_termsCondition",R.string.title_activity_termsCondition), false, true, testAppStatus != null && !testAppStatus.isSvarIdLogin());

		// With disclaimer text the checks wait for acceptance; without it but with a config they
		// start at once; with no config the error is only logged and no fragment is bound.
		if (configEntity != null && !TextUtils.isEmpty(configEntity.getDisclaimerText())) {
			// The terms are shown first; accepting them (ACTION_CONDITIONS_ACCEPTED) starts the checks.
			fragment = TermsConditionFragment.newInstance(configEntity.getDisclaimerText(), "ACTION_CONDITIONS_ACCEPTED");
			bindFragments(fragment, null);
		} else if (configEntity != null) {
			autoProcCheck();
		} else {
			CommonUtils.saveLogIntoDB(this,"ConfigEntity is null" ,"ConfigEntity is null on TermsConditionsActivity"
					,"error",""
					,isSvarIdLogin(),getAmcatId());
		}

		// For an ID login the stored proctoring status is set to 1 only when an entry for that ID
		// already exists; an absent key is not created.
		SharedPreferences sharedPreferences=getSharedPreferences(PrefUtil.PREF_KEY_APP_PROCTORING_STATUS,Context.MODE_PRIVATE);
		if(testAppStatus!= null && testAppStatus.isSvarIdLogin()) {
			String key=svarDetail.getSvarId();
			if (sharedPreferences.contains(key)){
				sharedPreferences.edit().putInt(key,1).apply();
			}
		}
		// Runs on every creation, including the path where the terms fragment is still waiting for
		// acceptance.
		askForPemissions();


	}

	/**
	 * Despite its name this only reports whether overlay access is needed, which is true when the
	 * video capture feature is 1 or higher.
	 */
	private boolean setOverlayPermission() {
		return proctoringDetail != null && proctoringDetail.getVideoCaptureFeature() >= 1;
	}

	/**
	 * Builds the permission list as names joined by '@'. For an ID login with a camera module and
	 * geolocation enabled, the list is read and write storage, RECORD_AUDIO, CAMERA, coarse and
	 * fine location. Proctoring features can append CAMERA again, so duplicates are possible. The
	 * list is stored with setPermissionsRequired before postProctoringCheckComplete reads it back.
	 */
	private void autoProcCheck() {
		// Falls back to the database copy when no proctoring detail came with the intent.
		if (proctoringDetail == null) {
			proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
		}
		String permissoinReq = Manifest.permission.READ_EXTERNAL_STORAGE + "@" + Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (testAppStatus != null) {
			if (testAppStatus.isSvarIdLogin()) {
				permissoinReq += "@" + Manifest.permission.RECORD_AUDIO;
			}
			if (testAppStatus.isCameraModule()) {
				permissoinReq += "@" + Manifest.permission.CAMERA;
			}
		}
		// A non-zero CAPTURE_GEO_LOCATION value in this preferences file adds both location
		// permissions. The same flag also drives onResume, getLocation and runResumeTestApi.
		SharedPreferences sharedPreferences=getSharedPreferences("MULTI_CHAT_SP_FILE",Context.MODE_PRIVATE);
		int geoLocationStatus=sharedPreferences.getInt("CAPTURE_GEO_LOCATION",0);
		if(geoLocationStatus!=0){
			permissoinReq += "@" + Manifest.permission.ACCESS_COARSE_LOCATION + "@" + Manifest.permission.ACCESS_FINE_LOCATION;
		}
		// When proctoringDetail is still null, neither branch runs and only the storage at the end
		// records the list, so no check is started from here.
		if (proctoringDetail != null) {
			// With no photo, video or ID-card feature, procCheck is cleared so the camera step is
			// skipped and routing can follow directly.
			if (proctoringDetail.getPhotoFeature() == 0 && proctoringDetail.getVideoCaptureFeature() == 0 &&
					!proctoringDetail.isiCardImage()) {
				procCheck = false;
				CommonUtils.setPermissionsRequired(this, permissoinReq);
				postProctoringCheckComplete();
			} else if (proctoringDetail.getPhotoFeature() >= 1||proctoringDetail.getVideoCaptureFeature()>=1
			||proctoringDetail.isiCardImage()){

				// Video capture needs both camera and microphone; photo or ID-card capture alone
				// needs only the camera.
				if (proctoringDetail.getVideoCaptureFeature() >= 1) {
					CommonUtils.setVideoCapture(this,true);
					permissoinReq += "@" + Manifest.permission.CAMERA + "@" + Manifest.permission.RECORD_AUDIO;
				} else if((proctoringDetail.getPhotoFeature() >= 1||proctoringDetail.isiCardImage()))
					permissoinReq += "@" + Manifest.permission.CAMERA;
				CommonUtils.setPermissionsRequired(this, permissoinReq);
				postProctoringCheckComplete();
			}
		}
		// Stores the final list again; in the branches above it was already stored with the same
		// value before postProctoringCheckComplete ran.
		CommonUtils.setPermissionsRequired(this, permissoinReq);
	}

	/**
	 * Chooses the legacy camera fragment below API 21 and the newer one from 21 on, passing mode
	 * under EXTRA_CAMERA_OPP_SHOW_FRONT in both cases.
	 */
	private Fragment createInstance(int mode) {
		Fragment fragment = null;
		if (Build.VERSION.SDK_INT < 21) {
			Bundle bundleCameraFragment = new Bundle();
			bundleCameraFragment.putInt("EXTRA_CAMERA_OPP_SHOW_FRONT",mode);
			fragment = CameraPreviewFragment.newInstance(bundleCameraFragment);
		} else if (Build.VERSION.SDK_INT >= 21) {
			Bundle bundleCameraFragment = new Bundle();
			bundleCameraFragment.putInt("EXTRA_CAMERA_OPP_SHOW_FRONT",mode);
			fragment = CameraPreview21Fragment.newInstance(bundleCameraFragment);
		}
		return fragment;
	}

	/**
	 * Returns false without committing when the activity is finishing or its state is saved.
	 * Callers store the result in procCheck, so a skipped commit leaves the camera step to be
	 * tried again on the next pass.
	 */
	public boolean bindFragments(Fragment fragment, Fragment previousFragment) {
		FragmentTransaction fTransaction = getFragmentManager().beginTransaction().disallowAddToBackStack();
		// The toolbar is made visible on every bind, whichever fragment is shown.
		findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		if (fragment != null && fragment instanceof TermsConditionFragment) {
			fTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		}
		fTransaction.setCustomAnimations(R.animator.slide_left_out,R.animator.slide_right_out);
		if (previousFragment != null) {
			// The replaced fragment is detached in the same transaction, so it is never left
			// attached behind the new one.
			fTransaction.replace(R.id.fl_container, fragment).detach(previousFragment);
			if (!isFinishing() && !isActivityStateSaved()) {
				fTransaction.commit();
			} else
				return false;
		} else {
			fTransaction.replace(R.id.fl_container, fragment);
			if (!isFinishing() && !isActivityStateSaved()) {
				fTransaction.commit();
			} else
				return false;
		}
		return true;
	}

	@Override
	public void initPermissionMap() {
		// A fresh map is created on every call, holding a single entry under key 3 with the result
		// of the camera permission check.
		setPermissionMap(new HashMap<Integer, Integer>());
		HashMap<Integer, Integer> map = getPermissionMap();
		map.put(3,
				checkForSelfPermissions(PermissionUtil.PERMISSIONS_CAMERA));
		setPermissionMap(map);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AMLog.d("Coming inside Callback");
		// The state-saved flag is cleared first so that a fragment bind triggered from here can
		// commit instead of returning false.
		setActivityStateSaved(false);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only REQUEST_CODE is handled here: the location is refreshed, then the check resumes if
		// every permission in the stored list is now granted.
		if (requestCode==REQUEST_CODE) {
			getLocation();
			if (EasyPermissions.hasPermissions(this, (CommonUtils.getPermissionsRequired(this)))) {
				postProctoringCheckComplete();
			}
		}
	}

	@Override
	public void startNextActivity() {

		Class<?> nextActivityClass;
		if (svarDetail.hasRegistrationForm()) {
			nextActivityClass = RegistrationActivity.class;
		} else {
			nextActivityClass = DownloadAudioActivity.class;
		}


		testAppStatus.setResumeActivity(nextActivityClass.getName());
		testAppStatus.save(getApplicationContext());
		Intent intent = getBaseForwardIntent();
		intent.setClass(this, nextActivityClass);
		startActivity(intent);
		finish();
	}

	/**
	 * Finishes this screen after launching, so back navigation never returns to the terms.
	 */
	public void startNextActivity(Intent intent) {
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

	/**
	 * Fetches the user's resumable tests and decides where a normal TPOD user goes next. Every
	 * parameter must be added before the signature is computed, because the signature covers the
	 * parameter map, URL and HTTP method.
	 */
	private void runResumeListApi(String apiUrl, String apiAuthToken, String apiSecretKey, String
			companyUserId) {
		showProgressDialog(CommonUtils.findString("msg_loading",R.string.msg_loading));
		ApiUrl url = new ApiUrl(this, apiUrl);
		ApiParams apiParams = new ApiParams(1, url.getURL("URL_LIST_RESUMABLE_TESTS"));
		apiParams.addParamPair("companyUserId", companyUserId);
		String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey, apiParams.getParamMap(),
				apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
		AMLog.d("Api Signature : " + signature);
		AMLog.d("param companyUserId : " + companyUserId);
		apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
		apiParams.addHeaderPair("X-Api-Signature", signature);
		RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_LIST_TAG");
		ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
			@Override
			public void onApiError(Exception e) {
				hideProgressDialog();
				CommonUtils.saveLogIntoDB(getApplicationContext(),"api failure","TermsConditionsActivity","error", "api error for runResumeListApi exception : "+e
						,isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
				BaseTestAmcatException.handleException(TermsConditionsActivity.this, e);
			}

			@Override
			public void onApiSuccess(ApiResponse apiResponse) {
				try {
					hideProgressDialog();
					Intent intent = getBaseForwardIntent();
					CustomJsonObject mCustomJsonObject = new CustomJsonObject((String) apiResponse.getData());
					String resumableTests = mCustomJsonObject.getString("resumableTests");
					// A non-empty resumableTests string leads to the search screen; an empty or
					// null one leads to registration or a quit warning.
					if (resumableTests != null && resumableTests.length() > 0) {
						ArrayList<ResumableTest> resumableTestList = ResumableTest.getResumableTestList
								(resumableTests, mCustomJsonObject);
						if (resumableTestList != null) {
							testAppStatus.setResumeActivity(SearchAmcatActivity.class.getName());
							intent.setClass(TermsConditionsActivity.this, SearchAmcatActivity.class);
							// Large lists go through shared preferences instead of the intent extras
							if (resumableTestList.size() > 10) {
								CommonUtils.saveStringDataIntoSharedPreference(getApplicationContext(),"EXTRA_RESUMABLE_TEST_LIST",new Gson().toJson(resumableTestList));
							}else {
								intent.putExtra("EXTRA_RESUMABLE_TEST_LIST", resumableTestList);
							}

							try {
								// The byte length of the raw string, in the platform default
								// charset, is logged only; a failure here changes just the log
								// entry.
								int length = resumableTests.getBytes().length;
								CommonUtils.saveLogIntoDB(getApplicationContext(),"Resumable List","size of json object = "+length+"bytes","info","size in bytes",
										isSvarIdLogin(),getAmcatId());
							}catch (Exception ex){
								CommonUtils.saveLogIntoDB(getApplicationContext(),"Resumable List","size of json object not available","info","size NOT AVAILABLE",
										isSvarIdLogin(),getAmcatId());
							}
						} else {
							alertDialog = TestUtil.showErrorDialog(TermsConditionsActivity.this,
									CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "No Resumable Tests found");
							return;
						}
					} else {
						// Without resumable tests, only users allowed to start a new test go to
						// registration; others see a warning whose button quits the test.
						if (userDetails.isCanStartNewTest()) {
							testAppStatus.setResumeActivity(RegistrationActivity.class.getName());
							intent.setClass(TermsConditionsActivity.this, RegistrationActivity.class);
						} else {
							TestUtil.showAlertDialog(TermsConditionsActivity.this, CommonUtils.findString("dialog_title_warning",R.string.dialog_title_warning),
									CommonUtils.findString("dialog_msg_tpod_expire",R.string.dialog_msg_tpod_expire), CommonUtils.findString("ok",R.string.ok), true, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											handleQuitTest();
										}
									});
							return;
						}
					}
					// The resume activity chosen above is persisted before the status is passed
					// along in the intent.
					testAppStatus.save(getApplicationContext());
					intent.putExtra("EXTRA_TEST_APP_STATUS", testAppStatus);
					startNextActivity(intent);
				} catch (JSONException e) {
					CommonUtils.saveLogIntoDB(getApplicationContext(),"exception","TermsConditionsActivity","error", "exception occur while parsing data for runResumeListApi exception : "+e+" api response : "+apiResponse
							,isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
					e.printStackTrace();
					AMLog.e(e);
					onApiError(e);
				} catch (CriticalValueInvalidException e) {
					e.printStackTrace();
					AMLog.e(e);
					onApiError(e);
				}
			}
		});
	}

	@Override
	public void onActionPerformed(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			switch (action) {
				case "ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS":
					AMLog.d("");
					imageBase64 = intent.getStringExtra("EXTRA_IMAGE_BASE64");
					// The TPOD id comes from the ID-login details for an ID login and from the
					// user details otherwise.
					int tpodId = (testAppStatus.isSvarIdLogin()) ? svarDetail.getTpodId() : userDetails.getTpodId();
					runIcardSubmitApi(authDetail.getApiToken(), authDetail.getApiSecretKey(), testAppStatus.getLoginDomain(), tpodId, imageBase64, new ApiCallBacks() {
						@Override
						public void onApiError(Exception exception) {
							hideProgressDialog();
							// The flag lets serverFault resend this image instead of rerunning the
							// whole check.
							isICardImageCaptureFailed=true;
							CommonUtils.saveLogIntoDB(getApplicationContext(),"api failure","TermsConditionsActivity","error", "api error for icardImageCapture failed exception : "+exception
									,isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
							BaseTestAmcatException.handleException(TermsConditionsActivity.this, exception);

						}

						@Override
						public void onApiSuccess(ApiResponse apiResponse) {
							// The waiting flag is cleared before continuing, and the check
							// continues whether or not the response parses.
							isWaitingForResponse = false;
							hideProgressDialog();
							AMLog.d("Icard image save success " + apiResponse.getData());
							try {
								CustomJsonObject customJsonObject = new CustomJsonObject(((String) apiResponse.getData()));
								customJsonObject.getBoolean("captured");
								postProctoringCheckComplete();

							} catch (JSONException e) {
								postProctoringCheckComplete();
								e.printStackTrace();
							}
						}
					});
					break;
				case "ACTION_TOGGLE_INTERFACE_LANGUAGE":
					super.onActionPerformed(intent);
					break;
				case "ACTION_CAMERA_ERROR":
					AMLog.d("here");
					// Without camera permission the dialog reports the camera error with code 104
					// and the ID-login amcat id, or an empty id (logged) when svarDetail is null.
					if (!checkCameraPermissions(this)) {
						alertDialog = TestUtil.showAlertDialog(TermsConditionsActivity.this, null, CommonUtils.findString("msg_auto_proc_screen_camera_access_denied",R.string.msg_auto_proc_screen_camera_access_denied),
								CommonUtils.findString("ok",R.string.ok), false,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										SvarDetail svarDetail=TermsConditionsActivity.this.svarDetail;
										String amcatId="";
										if (svarDetail!=null) {
											amcatId=svarDetail.getAmcatId();
										}else{
											CommonUtils.saveLogIntoDB(getApplicationContext(), "SVAR DETAILS NULL",
													"SVAR DETAILS NULL IN " + getClass().getSimpleName() + " onAnctionPerformed method", "error",
													"NULL SVAR DETAILS", isSvarIdLogin(), getAmcatId());
										}
										handleSvarCameraError(104
												,amcatId
												,authDetail,testAppStatus.getLoginDomain(),null);
									}
								});
					} else {
						// A missing error code reads as -5. Codes 1 and 4 show a non-cancellable
						// dialog that moves the task back and kills the process; any other code
						// shows the two-step access-denied dialog.
						int error = intent.getIntExtra("EXTRA_CAMERA_ERROR_CODE", -5);
						if (error == 1 || error == 4) {
							DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_recommend_to_restart_the_app",R.string.msg_recommend_to_restart_the_app),
									null, CommonUtils.findString("label_close_app",R.string.label_close_app), false, false, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									isOpeningSetttings = true;
									moveTaskToBack(true);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
							dialogMetaData.setCancelableOutsideTouch(false);
							dialogMetaData.setCancelableBackPress(false);
							alertDialog = TestUtil.showAppAlertDialog(TermsConditionsActivity.this, dialogMetaData);
						} else {
							alertDialog = TestUtil.showAlertDialog(TermsConditionsActivity.this, "", CommonUtils.findString("msg_auto_proc_screen_camera_access_denied",R.string.msg_auto_proc_screen_camera_access_denied),
									CommonUtils.findString("action_OK",R.string.action_OK), false, false,
									false, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											// The right button moves the task to the background
											// with isOpeningSetttings set, and the left button
											// goes to the login screen; neither dialog can be
											// dismissed by back press or an outside touch.
											DialogMetaData metaData=new DialogMetaData(CommonUtils.findString("msg_camera_permission_not_guaranteed",R.string.msg_camera_permission_not_guaranteed),
											CommonUtils.findString("no",R.string.no),CommonUtils.findString("yes",R.string.yes),false ,false,new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															alertDialog.dismiss();
															isOpeningSetttings = true;
															moveTaskToBack(true);
														}
													});
											metaData.setCancelableOutsideTouch(false);
											metaData.setCancelableBackPress(false);
											metaData.setLeftButtonClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													ThankYouScreen.startLoginScreen(TermsConditionsActivity.this,null);
												}
											});
											alertDialog=TestUtil.showAppAlertDialog(TermsConditionsActivity.this,metaData);
										}
									});
						}
					}
					break;
				case "ACTION_FRONT_CAM_ERROR":
					// An ID login quits the test directly; otherwise the logout API is called with
					// 101, and both outcomes return to the login screen.
					if (isSvarIdLogin()) {
						handleQuitTest();
					} else {
						ApiUtil.runLogoutApi(this, userDetails.getAmcatId(), 101, testAppStatus.getLoginDomain(), new ApiCallBacks() {
							@Override
							public void onApiError(Exception exception) {
								AMLog.d("LogOut Failed");
								ThankYouScreen.startLoginScreen(TermsConditionsActivity.this,null);
							}

							@Override
							public void onApiSuccess(ApiResponse apiResponse) {
								AMLog.d("LogOut success" + apiResponse.getMessage());
								finish();
								ThankYouScreen.startLoginScreen(TermsConditionsActivity.this,null);
							}
						});
					}
					break;
				case "ACTION_CONDITIONS_ACCEPTED":
					// Acceptance builds the permission list before asking, so the request sees the
					// features this test needs.
					autoProcCheck();
					askForPemissions();
					break;
				case "ACTION_AUTO_PROC_SEEN":
					// Acts only once procCheck is set. An ID card rebinds a fresh camera fragment
					// and stores the bind result back in procCheck; video capture goes through the
					// overlay check; anything else continues directly.
					if (procCheck) {
						if (proctoringDetail.isiCardImage()) {
							previousFragment = fragment;
							fragment = createInstance(Constants.CAMERA_OP_CAPTURE_BACK);
							procCheck = bindFragments(fragment, previousFragment);
							break;
						} else if (proctoringDetail.getVideoCaptureFeature() >= 1) {
							checkDrawOverlayPermission();
						} else
							postProctoringCheckComplete();
						break;
					}
			}
		}

	}

	/**
	 * Uploads the ID-card image as JSON of the current time and the base64 data; the signature is
	 * computed after the data parameter is added, so it covers the image.
	 */
	private void runIcardSubmitApi(String apiAuthToken, String
			apiSecretKey, String apiUrl,int tpodId,String base64Image,ApiCallBacks callBacks) {
		showProgressDialog(CommonUtils.findString("msg_upload_icard_progress",R.string.msg_upload_icard_progress));
		ApiUrl url = new ApiUrl(this, apiUrl);
		ApiParams apiParams = new ApiParams(1, url.getURL("URL_ICARD_IMAGE_CAPTURE"));
		apiParams.addParamPair("tpodId", String.valueOf(tpodId));
		Long timeInMillis=System.currentTimeMillis();
		AutoProcApiModel.ImageCapture imageCapture=new AutoProcApiModel.ImageCapture(timeInMillis,base64Image);
		String data=new Gson().toJson(imageCapture);
		apiParams.addParamPair("data",data);
		String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey, apiParams.getParamMap(),
				apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
		AMLog.d("Api Signature : " + signature);
		AMLog.d("param APIConstants.T_POD_ID : " + tpodId);
		apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
		apiParams.addHeaderPair("X-Api-Signature", signature);
		RequestParams requestParams = apiParams.createRequestParams("RUN_ICARD_SUBMIT_TAG");
		ApiUtil.executePostRequest(getApplicationContext(), requestParams, callBacks);

	}

	public void checkDrawOverlayPermission() {

		// On API 23 and above without overlay access, the package's overlay settings screen is
		// opened and onActivityResult continues the flow. Below 23, with access already granted,
		// or with no screen to handle the intent, the check continues at once.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

				if (CommonUtils.isActivityAvailableForIntent(this, myIntent)) {
					startActivityForResult(myIntent, REQUEST_CODE);
				} else {
					postProctoringCheckComplete();
				}
			} else {
				postProctoringCheckComplete();
			}
		} else {
			postProctoringCheckComplete();
		}
	}

	/**
	 * Central gate, re-entered from many callbacks. It passes in order through the stored
	 * permission list, granted permissions, overlay access, auto-start (Android O and above) and
	 * the ID-card capture, then routes the candidate. Each early return hides the progress dialog
	 * shown for the auto-start resume.
	 */
	private void postProctoringCheckComplete() {

		if (fromAutoStart) {
			showProgressDialog("loading");
		}


		// With no stored list, permissions are written from proctoringDetail and requested; the
		// result callback re-enters this method.
		if (CommonUtils.getPermissionsRequired(this) == null) {
			/***Updating Permissions in shared preferences****/
			CommonUtils.setPermissionsInSharedPref(this,proctoringDetail);
			askForPemissions();
			if (fromAutoStart) {
				hideProgressDialog();
			}
			return;
		}
		// Stops while any listed permission is missing; a later permission or settings result
		// re-enters once everything is granted.
		if (!EasyPermissions.hasPermissions(this, (CommonUtils.getPermissionsRequired(this)))) {
			Toast.makeText(this, CommonUtils.getText(this, ""), Toast.LENGTH_LONG).show();
			if (fromAutoStart) {
				hideProgressDialog();
			}
			return;
		}
		// Overlay access is required only with video capture; checkDrawOverlayPermission re-enters
		// this method once it is settled.
		if (setOverlayPermission()) {
			if (!PermissionUtil.isDrawOverlayPermissionGranted(this)) {
				checkDrawOverlayPermission();
				if (fromAutoStart) {
					hideProgressDialog();
				}
				return;
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Until the auto-start preference is true, the helper is asked and this pass ends
			// without hiding the dialog; its callback or onResume re-enters.
			if (!PrefUtil.readBoolean(this,PrefUtil.PREF_KEY_APP_AUTO_START)){
				askAutoStartPermission();
				return;
			}
			else {
				if(fromAutoStart)
					hideProgressDialog();
				// Clearing the flag stops onResume from re-entering after this gate has passed.
				fromAutoStart=false;
			}
		} else {
			if (fromAutoStart){
				hideProgressDialog();
			}
			fromAutoStart=false;
		}
		if (proctoringDetail == null) {
			proctoringDetail = UserDatabaseHelper.fetchProctoringDetailDB(getApplicationContext());
		}
		// While an ID-card upload is pending, repeated triggers stop here and only the upload
		// success continues the flow.
		if (isWaitingForResponse) return;
		// The camera is bound only when no bind has committed yet. If the commit is skipped,
		// procCheck stays false and waiting stays false, so the next pass tries again.
		if (proctoringDetail.isiCardImage() && !procCheck) {

			previousFragment = fragment;
			fragment = createInstance(Constants.CAMERA_OP_CAPTURE_BACK);
			procCheck=  bindFragments(fragment,previousFragment);
			if(procCheck)
			isWaitingForResponse = true;
			return;
		}

		// An ID login goes to startNextActivity; otherwise TPOD type "TPOD" loads the resume list,
		// "Candidate TPOD" resumes or registers, and any other type shows an error. A null
		// userDetails does nothing.
		if (isSvarIdLogin()) {
			startNextActivity();
		}
		else if (userDetails != null) {
			if ("TPOD".equals(userDetails.getTpodType())) {
				handleNormalTPod();
			} else
			if ("Candidate TPOD".equals(userDetails.getTpodType())) {
				handleCandidateTPod();
			} else {
				alertDialog = TestUtil.showErrorDialog(TermsConditionsActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "Tpod type doesn't match");
			}
		}

	}

	private void askAutoStartPermission() {
		// A non-null dialog means a prompt was shown, so the check resumes from onResume; a null
		// dialog continues immediately.
		AutoStartHelper.getInstance().getAutoStartPermission(this,(dialog, which) -> {
			if(dialog != null)
				fromAutoStart = true;
				else postProctoringCheckComplete();
			});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the progress dialog here avoids it still showing when the screen comes back.
		hideProgressDialog();
		AMLog.d("Lifecycle on pause");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The user leaves the screen (home, recent apps, settings): the test is paused.
		startResumeActivity(false, offFocusFlag);
	}

	@Override
	public void startResumeActivity(boolean userInitiated,int offFocusFlag) {
		if (alertDialog != null){
			alertDialog.dismiss();
		}
		this.offFocusFlag = offFocusFlag;
		if (!isFinishing()&&!isTestQuit()) {
			AMLog.d("Starting PauseAndResumeActivity");
			Intent i = new Intent(TermsConditionsActivity.this, PauseAndResumeActivity.class);

			if (userInitiated) {
				i.setAction("ACTION_USER_INITIATED_TEST_PAUSE");
				i.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE", true);
				startActivity(i);
				finish();
			} else {
				// The status is reread from preferences, not from the field. The alarm is
				// cancelled and rescheduled with the same first argument, and the returned time
				// string is saved before the pause screen opens.
				TestAppStatus testAppStatus1 = TestAppStatus.fromJson(PrefUtil.readString(getApplicationContext(), PrefUtil.PREF_KEY_TEST_APP_STATUS));

				if (testAppStatus1 == null) {
					AMLog.e(new Exception(" TestAppStatus is null "));
				} else {
					PauseAndResumeActivity.cancelAlarm(getApplicationContext(), 1021);
					long timeNotificationSchedule = 2;
					String scheduledTime = PauseAndResumeActivity.scheduleAlarm(getApplicationContext(), 1021, timeNotificationSchedule, 0);
					testAppStatus1.setTimeNotificationSchedule(scheduledTime);
					testAppStatus1.save(getApplicationContext());
				}
				i.setAction("ACTION_MOVE_TO_BACK_STACK");
				i.putExtra("EXTRA_OPEN_DEVICE_SETTINGS", isOpeningSetttings);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
			}
		}
	}


	private void handleNormalTPod() {

		// Both auth and user details are needed to sign the request, so a missing one ends with an
		// error dialog.
		if (authDetail == null || userDetails == null) {
			TestUtil.showErrorDialog(TermsConditionsActivity.this, CommonUtils.findString("error_dialog_title", R.string.error_dialog_title), "AuthDetail or UserDetail  null");
			return;
		}
		runResumeListApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
				String.valueOf(userDetails.getCompanyUserId()));
	}

	private void handleCandidateTPod() {
		// A resumable candidate resumes with auth info "{}" and type "3"; otherwise the candidate
		// goes to registration, with that screen saved as the resume activity first.
		if (userDetails.isResumable()) {
			runResumeTestApi(testAppStatus.getLoginDomain(), authDetail.getApiToken(), authDetail.getApiSecretKey(),
					userDetails.getAmcatId(), "{}", "3");
		} else {
			testAppStatus.setResumeActivity(RegistrationActivity.class.getName());
			testAppStatus.save(getApplicationContext());
			Intent intent = getBaseForwardIntent();
			intent.setClass(TermsConditionsActivity.this, RegistrationActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Resumes a candidate test. With the geolocation flag at 1 and no location yet, it shows a
	 * dialog leading to app settings and sends nothing. With another non-zero flag and no
	 * location, it sends the request without a location.
	 */
	private void runResumeTestApi(String apiUrl, String apiAuthToken, String
			apiSecretKey, String amcatId, String authInfo, String authType) {
		showProgressDialog(CommonUtils.findString("msg_resume_test_progress",R.string.msg_resume_test_progress));
		ApiUrl url = new ApiUrl(this, apiUrl);
		ApiParams apiParams = new ApiParams(1, url.getURL("URL_RESUME_TEST"));
		apiParams.addParamPair("amcatId", amcatId);
		apiParams.addParamPair("authInfo", authInfo);
		// DPN parameters are added before signing so the signature covers them.
		CommonUtils.addDPNParams(apiParams,configEntity);
		apiParams.addParamPair("authType", authType);

		SharedPreferences sharedPreferences = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
		int mIsAppSettingsOpen = sharedPreferences.getInt("CAPTURE_GEO_LOCATION", 0);

		if(mIsAppSettingsOpen!=0) {

			if(!isLocationAvailable && mIsAppSettingsOpen == 1) {

				CommonUtils.saveLogIntoDB(getApplicationContext(),"TermsConditionsActivity - Location Not Found"
						,"Location not found when compulsory"
						,"info"
						,""
						,false,amcatId);

				TestUtil.showAlertDialog(this, "",
						CommonUtils.findString("geo_location_necessary",R.string.geo_location_necessary), "",
						false, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
				return;
			}else if (isLocationAvailable) {
				MyLinkedHashMap<String, Object> locationMap = new MyLinkedHashMap<>();
				// A coordinate of exactly 0.0 is treated as unknown and stored as null.
				if (latitude == 0.0) {
					locationMap.put("latitude", null);
				} else
					locationMap.put("latitude", latitude);

				if (longitude == 0.0) {
					locationMap.put("longitude", null);
				} else
					locationMap.put("longitude", longitude);

				try {
					// The JSON is URL-encoded before it becomes a parameter; an encoding failure
					// only drops the location from the request.
					String encodedLoc = URLEncoder.encode(new Gson().toJson(locationMap), "UTF-8");
					apiParams.addParamPair("location", encodedLoc);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Signed after the optional location parameter, so the signature matches what is sent.
		String signature = ApiSignature.createSignature(apiAuthToken, apiSecretKey, apiParams.getParamMap(),
				apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod()));
		AMLog.d("Api Signature : " + signature);
		AMLog.d("param amcatId : " + amcatId);
		AMLog.d("authInfo: " + authInfo);
		apiParams.addHeaderPair("X-Api-AuthToken", apiAuthToken);
		apiParams.addHeaderPair("X-Api-Signature", signature);
		RequestParams requestParams = apiParams.createRequestParams("RUN_RESUME_TEST_TAG");
		ApiUtil.executePostRequest(getApplicationContext(), requestParams, new ApiCallBacks() {
			@Override
			public void onApiError(Exception e) {
				AMLog.d("here failed");
				hideProgressDialog();
				CommonUtils.saveLogIntoDB(getApplicationContext(),"api failure","TermsConditionsActivity","error", "api error for runResumeTestApi exception : "+e
						,isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
				BaseTestAmcatException.handleException(TermsConditionsActivity.this, e);
			}

			@Override
			public void onApiSuccess(ApiResponse apiResponse) {
				AMLog.d("here success");
				hideProgressDialog();
				try {
					CustomJsonObject responseJsonObject=new CustomJsonObject((String) apiResponse.getData());

					boolean isAuthenticated=responseJsonObject.getBoolean("isAuthenticated");
					// When not authenticated, the server's message is shown and the user stays on
					// this screen.
					if(isAuthenticated) {
						TestDetailAmcat testDetailAmcat = TestDetailAmcat.parse(responseJsonObject);

						// UPDATE AMCAT ID IN DATABASE
						UserDatabaseHelper.emptyTableDataDB(TermsConditionsActivity.this.getApplicationContext(), "tblModuleInfo");
						userDetails = UserDatabaseHelper.updateAmcatIdUserDetail(TermsConditionsActivity.this.getApplicationContext(), userDetails, testDetailAmcat.getAmcatId());
						UserDatabaseHelper.insertModuleInfoAmcatTestDB(TermsConditionsActivity.this.getApplicationContext(), testDetailAmcat.getChosenModules());

						ResumeStatus resumeStatus=ResumeStatus.parse(new CustomJsonObject(responseJsonObject.getString("resumeStatus")));
						// The database row id becomes the status pid before module statuses are
						// derived and written back.
						long pid=UserDatabaseHelper.insertResumeStatusIntoDB(TermsConditionsActivity.this.getApplicationContext(),resumeStatus);
						resumeStatus.setPid((int) pid);
						ModuleInfo.updateModuleStatus(testDetailAmcat.getChosenModules(),resumeStatus, ModuleStatus.getInstance(0));
						UserDatabaseHelper.updateModuleInfoModuleStatus(TermsConditionsActivity.this.getApplicationContext(),testDetailAmcat.getChosenModules());

						CandidateDetails candidateDetails=CandidateDetails.parseCandidateDetails(new CustomJsonObject(responseJsonObject.getString("candidateDetails")));
						UserDatabaseHelper.insertCandidateDetailsIntoDB(TermsConditionsActivity.this.getApplicationContext(),candidateDetails);


						Intent intent = getBaseForwardIntent();
						intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
						intent.putExtra("EXTRA_RESUME_STATUS",resumeStatus);
						intent.putExtra("EXTRA_CANDIDATE_DETAILS",candidateDetails);
						intent.setClass(TermsConditionsActivity.this, ModuleListingActivity.class);
						startActivity(intent);
						finish();
					}else{
						alertDialog = TestUtil.showAlertDialog(TermsConditionsActivity.this, "", apiResponse.getMessage(), CommonUtils.findString("action_OK",R.string.action_OK), true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
							}
						});
					}

				} catch (JSONException e) {
					AMLog.e(e);
					CommonUtils.saveLogIntoDB(getApplicationContext(),"exception","TermsConditionsActivity","error", "exception occur while parsing data for runResumeTestApi exception : "+e+" api response : "+apiResponse
							,isSvarIdLogin(),isSvarIdLogin()?svarDetail.getAmcatId():userDetails.getAmcatId());
					onApiError(e);
				} catch (CriticalValueInvalidException e) {
					e.printStackTrace();
					AMLog.e(e);
					onApiError(e);
				}
			}
		});
	}

	@Override
	public boolean serverFault(ApiResponse apiResponse) {
		// Runs only when the base class does not handle the fault, up to MAX_API_RETRY_COUNT
		// times. A failed ID-card upload is resent through a built
		// ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS intent; anything else reruns the check. At the limit
		// the counter resets and an error is shown. It returns true in every case.
		if (!super.serverFault(apiResponse)) {
			if (apiRetryCount < Constants.MAX_API_RETRY_COUNT) {
				apiRetryCount++;
				if(isICardImageCaptureFailed) {
					Intent intent = new Intent("ACTION_CAMERA_IMAGE_CAPTURE_SUCCESS");
					intent.putExtra("EXTRA_IMAGE_BASE64", imageBase64);
					onActionPerformed(intent);
				}else {
					postProctoringCheckComplete();
				}
			} else {
				apiRetryCount = 0;
				somethingWentWrong(apiResponse.getMessage());
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Location is fetched once, when both permissions are first found granted; a pending
		// auto-start prompt makes the check rerun here.
		IS_START_FOR_RESULT = false;

		SharedPreferences sharedPreferences = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
		int geoLocationStatus = sharedPreferences.getInt("CAPTURE_GEO_LOCATION", 0);
		if (geoLocationStatus != 0) {
			if (shouldAskForPermission) {
				if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {

					getLocation();
					shouldAskForPermission = false;
				}
			}
		}

		if (fromAutoStart) {
			postProctoringCheckComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 16061, the saved-state flag is cleared, the location is refreshed when
		// allowed, and the check continues once every listed permission is granted.
		if (requestCode == 16061) {
			setActivityStateSaved(false);
			// Making sure that Location in case of Geolocation be valid
			SharedPreferences sharedPreferences = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
			int geoLocationStatus = sharedPreferences.getInt("CAPTURE_GEO_LOCATION", 0);
			if (geoLocationStatus != 0) {
				if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
					getLocation();
				}
			}

			if (EasyPermissions.hasPermissions(this, (CommonUtils.getPermissionsRequired(this)))) {
				postProctoringCheckComplete();
			}
		}
		// Back from overlay settings: with permissions granted, the check continues if overlay
		// access was given; otherwise the settings screen is offered again.
		if (requestCode == REQUEST_CODE) {
			if (EasyPermissions.hasPermissions(this, (CommonUtils.getPermissionsRequired(this)))) {
				if (PermissionUtil.isDrawOverlayPermissionGranted(this)) {
					setActivityStateSaved(false);
					postProctoringCheckComplete();
				}else {
					checkDrawOverlayPermission();
				}
			}
		}
	}

		/**
		 * Returns early when geolocation is off, a location permission is missing, or a progress
		 * dialog is already showing. Otherwise it replaces the provider with one updating every
		 * 5000 ms, at most every 2000 ms, whose first update stores the coordinates and hides the
		 * dialog.
		 */
		private void getLocation() {

			SharedPreferences sharedPreferences = getSharedPreferences("MULTI_CHAT_SP_FILE", Context.MODE_PRIVATE);
			int geoLocationStatus = sharedPreferences.getInt("CAPTURE_GEO_LOCATION", 0);
			if (geoLocationStatus == 0) return;

			if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
				return;
			}

			if (progressDialog != null && progressDialog.isShowing()) return;

			showProgressDialog(CommonUtils.findString("msg_loading", R.string.msg_loading));
			if (easyLocationProvider != null) {
				easyLocationProvider.removeUpdates();
				getLifecycle().removeObserver(easyLocationProvider);
				easyLocationProvider = null;
			}

			// Getting Location .

			easyLocationProvider = new LocationHelper.Builder(this)
					.setInterval(5000)
					.setFastestInterval(2000)
					.setListener(new LocationHelper.EasyLocationCallback() {
						@Override
						public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
							Log.e("EasyLocationProvider",
									"onGoogleAPIClient: " + message);
						}

						@Override
						public void onLocationUpdated(double latitude, double longitude) {
							Log.e("EasyLocationProvider",
									"onLocationUpdated:: Latitude: " + TermsConditionsActivity.this.latitude + " Longitude: " + TermsConditionsActivity.this.longitude);
							isLocationAvailable = true;
							TermsConditionsActivity.this.latitude = latitude;
							TermsConditionsActivity.this.longitude = longitude;
							hideProgressDialog();
						}

						@Override
						public void onLocationUpdateRemoved() {
							Log.e("EasyLocationProvider", "onLocationUpdateRemoved");
						}
					}).build();
			getLifecycle().addObserver(easyLocationProvider);

		}

	@Override
	protected void onDestroy() {
		// The provider is unregistered before super.onDestroy so no updates reach a destroyed
		// activity.
		if (easyLocationProvider != null) {
			easyLocationProvider.removeUpdates();
			getLifecycle().removeObserver(easyLocationProvider);
		}
		super.onDestroy();
	}

	@Override
	public boolean handleOnBackPress() {
		return true;
	}
}
