/*
 * Fetches update settings from the server, stores the raw JSON with a timestamp in shared
 * preferences, then reads them back to decide whether to prompt the user to update.
 * showForceUpdateIfRequired starts the request. On success the response is saved, and
 * showForceUpdate parses it with Gson into a ForceUpdateModel. showAppUpdateIfRequired then checks
 * the installed versionName against latestVersion and the optional fromVersion/toVersion range
 * using AppVersionCompare. When that check passes, showPopUpAlert shows an AlertDialog whose
 * Update Now button opens the app's store listing.
 */
package com.norrolio.testamcatlib.utils.ForceUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateUtils {

    /**
     * Result codes returned by showAppUpdateIfRequired.
     */
    public static final int CURRENT_VERSION_NOT_AVAILABLE = 1;
    public static final int SUCCESSFULLY_SHOWN = 2;
    public static final int UPDATE_NOT_REQUIRED = 3;

    /**
     * Fetches the force update JSON from the server, saves it with the current timestamp and
     * shows the update popup if the installed version needs an update.
     */
    public static void showForceUpdateIfRequired(final Activity context, String baseUrl, final ProgressDialog dialog) {
        // Picks between fetching fresh settings and using the JSON stored earlier.
        if (toHitForceUpdateAPI(context)) {
            ApiUrl apiUrl = new ApiUrl(context, baseUrl);
            ApiParams params = new ApiParams(0, apiUrl.getURL("URL_FORCE_UPDATE"));

            RequestParams requestParams = new RequestParams(params.getHttpMethod(), params.getUrl(), params.getHeaderMap(), params.getParamMap(), "FORCE_UPDATE_TAG");
            ApiUtil.executePostRequest(context.getApplicationContext(), requestParams, new ApiCallBacks() {
                @Override
                public void onApiError(Exception exception) {
                    // The dialog is dismissed only while it is showing and its owner activity is
                    // alive, because dismissing a dialog whose activity is finishing or destroyed
                    // can throw.
                    if (dialog != null && dialog.isShowing() &&
                            dialog.getContext() != null &&
                            dialog.getOwnerActivity() != null &&
                            !dialog.getOwnerActivity().isFinishing() &&
                            !dialog.getOwnerActivity().isDestroyed()) {
                        dialog.dismiss();
                    }
                    // On failure the error is only logged: nothing is stored and no popup appears.
                    AMLog.e(exception);
                }

                @Override
                public void onApiSuccess(ApiResponse response) {
                    if (dialog != null && dialog.isShowing() &&
                            dialog.getContext() != null &&
                            dialog.getOwnerActivity() != null &&
                            !dialog.getOwnerActivity().isFinishing() &&
                            !dialog.getOwnerActivity().isDestroyed()) {
                        dialog.dismiss();
                    }
                    try {
                        // Parsing through JSONObject rejects a body that is not a JSON object
                        // before anything is written, so a bad response leaves the previously
                        // stored JSON in place.
                        JSONObject jsonObject = new JSONObject((String) response.getData());
                        String forceUpdateModelJSON = jsonObject.toString();
                        // The JSON must be saved first, because showForceUpdate reads from
                        // preferences rather than from the response.
                        setForceUpdateInPrefs(forceUpdateModelJSON, context);
                        showForceUpdate(context);
                    } catch (JSONException e) {
                        AMLog.e(e);
                    }

                }
            });
        } else {
            showForceUpdate(context);
        }
    }

    private static void showForceUpdate(Activity context) {
        String jsonString = getForceUpdateJson(context);
        // Nothing has been stored yet, so there is nothing to check.
        if (jsonString == null) {
            return;
        }
        Gson gson = new Gson();
        // Gson maps the JSON keys onto the model's fields by name, and any missing key stays null
        // or false.
        ForceUpdateModel model = gson.fromJson(jsonString.toString(), ForceUpdateModel.class);
        if (model.getUpdateRequired()) {
            model.getIsForceUpdate();
        }
        showAppUpdateIfRequired(context, model);
    }

    private static boolean toHitForceUpdateAPI(Activity context) {
        // All three preference helpers must use the same file name and keys; mode 0 is
        // Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("DeviceOrientation", 0);
        prefs.getLong("FORCE_UPDATE_KEY", 0L);
        // Returns true in every case, so showForceUpdateIfRequired always goes to the network.
        return true;
    }

    private static String getForceUpdateJson(Activity context) {
        SharedPreferences prefs = context.getSharedPreferences("DeviceOrientation", 0);
        String jsonStr = prefs.getString("FORCE_UPDATE_MODEL_JSON", null);
        return jsonStr;
    }

    private static void setForceUpdateInPrefs(String forceUpdateJson, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DeviceOrientation", 0);

        SharedPreferences.Editor editor = prefs.edit();
        // commit writes the timestamp and the JSON synchronously, so both are stored before
        // showForceUpdate reads them.
        editor.putLong("FORCE_UPDATE_KEY", System.currentTimeMillis());
        editor.putString("FORCE_UPDATE_MODEL_JSON", forceUpdateJson);
        editor.commit();
    }

    private static int showAppUpdateIfRequired(Activity context, ForceUpdateModel model)
    {
        if (!model.getUpdateRequired())
            return UPDATE_NOT_REQUIRED;
        String appVersion;

        try {
            // Any failure to read the installed versionName ends the check without a popup.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return CURRENT_VERSION_NOT_AVAILABLE;
        }
        // This is plain string equality, so "1.2" and "1.2.0" differ here, but the numeric
        // comparison below still treats them as equal and shows nothing.
        if (appVersion.equals(model.getLatestVersion())) {
            return UPDATE_NOT_REQUIRED;//no need to show dialog
        }

        // A version that is null, empty or only whitespace counts as absent.
        boolean fromVersionNotNull = model.getFromVersion() != null && !(model.getFromVersion().trim().length() == 0);
        boolean toVersionNotNull = model.getToVersion() != null && !(model.getToVersion().trim().length() == 0);

        int check = 0;

        // Example: with from 1.0, to 2.0, latest 2.1 and installed 1.5, compare(1.5, 2.0) is -1,
        // compare(1.0, 1.5) is -1 and compare(1.5, 2.1) is -1, so the popup shows; an installed
        // 2.0.1 gives 1 on the first check and stops.
        if (fromVersionNotNull && toVersionNotNull) {
            //AppVersionCompare.compareTo("1.2.3", "1.2.4") = -1
            check = AppVersionCompare.compareTo(appVersion, model.getToVersion());
            if (check > 0)
                return UPDATE_NOT_REQUIRED;
            check = AppVersionCompare.compareTo(model.getFromVersion(), appVersion);
            if (check > 0)
                return UPDATE_NOT_REQUIRED;
            check = AppVersionCompare.compareTo(appVersion, model.getLatestVersion());
        } else if (fromVersionNotNull) {
            // With only a lower bound, the popup is shown only if fromVersion <= installed and
            // installed is below latestVersion.
            check = AppVersionCompare.compareTo(model.getFromVersion(), appVersion);
            if (check > 0)
                return UPDATE_NOT_REQUIRED;
            check = AppVersionCompare.compareTo(appVersion, model.getLatestVersion());
        } else if (toVersionNotNull) {
            // With only an upper bound, the popup shows when the installed version is below
            // toVersion, and latestVersion takes part only through the equality check above.
            check = AppVersionCompare.compareTo(appVersion, model.getToVersion());
        } else {
            check = AppVersionCompare.compareTo(appVersion, model.getLatestVersion());
        }
        // A negative result means the installed version is older than the target chosen above.
        if (check < 0) {
            showPopUpAlert(context, model.getIsForceUpdate(), model.getAppLink(), model.getUpdateMessage(), model.getTitle());
        } else {
            return UPDATE_NOT_REQUIRED;//no need to show dialog
        }
        return SUCCESSFULLY_SHOWN;
    }

    private static void showPopUpAlert(final Activity context, boolean isForceUpdate, String appLink, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final DialogInterface.OnClickListener updateNow = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market: URI opens the store app; if no activity handles it, the web
                    // listing opens instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        };
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton("Update Now", updateNow);
        // A non-forced dialog can be closed with Later, Back or a tap outside it.
        if (isForceUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Cancellation is also disabled on the dialog itself, and touches outside it are ignored,
        // and Update Now opens the store without closing the dialog, so a forced update cannot be
        // dismissed.
        if (isForceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The positive button exists only once the dialog is shown, so its default click
            // handler, which would close the dialog, is replaced inside the OnShowListener.
            dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(v -> updateNow.onClick(dialog, DialogInterface.BUTTON_POSITIVE)));
        }
        // The popup can be built from a network callback after the activity has closed, and
        // showing it on a finishing activity would fail.
        if (context != null && !context.isFinishing()) {
            dialog.show();
        }
    }
}
