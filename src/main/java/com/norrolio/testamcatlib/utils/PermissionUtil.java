/*
 * Holds permission name constants for callers, checks the overlay permission according to the
 * platform version, and shows one settings dialog at a time through the shared static alertDialog.
 * The dialog's button opens the app details settings page. Because the listener reads the static
 * field when clicked, it dismisses whatever dialog is stored there at that moment.
 */
package com.norrolio.testamcatlib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norrolio.testamcatlib.R;

/**
 * Runtime permission names used by the test screens, the overlay permission check and the dialog
 * that sends the user to the app's settings page once a permission was denied for good.
 */
public class PermissionUtil {

    public static final String PERMISSIONS_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSIONS_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSIONS_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSIONS_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Both storage permissions together, for screens that request them in one call.
     */
    public static final String[] PERMISSIONS_READ_WRITE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The settings dialog last shown by openPermissionDescriptionDialog. Static, so screens that
     * showed it dismiss and clear it when they are destroyed.
     */
    public static AlertDialog alertDialog;

    /**
     * Request codes of the permission flows of the screens that implement this.
     */
    public interface PermissionRequestCode {
        /**
         * Passed to startActivityForResult when the context is an activity, so its
         * onActivityResult can recognise the return from the settings page.
         */
        int REQUEST_CODE_APP_SETTINGS = 1114;
    }

    private PermissionUtil() {
    }

    /**
     * Whether the app may draw over other apps (always true before Android M).
     */
    public static boolean isDrawOverlayPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Settings.canDrawOverlays exists only from M, and earlier versions grant overlay
            // drawing at install, so no runtime check is made.
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Explains that the named permission is needed and offers to open the app's settings page,
     * where the user can allow it.
     */
    public static void openPermissionDescriptionDialog(final Context context, String permissionName) {
        // A dialog still showing is dismissed before the field is overwritten, so repeated calls
        // replace the dialog rather than stack copies of it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // The generic message, a blank line, then the name of the permission.
        String message = CommonUtils.findString("permissions_message", R.string.permissions_message)
                + "\n\n" + permissionName;
        // The empty button text falls back to OK in showAppAlertDialog. The dialog is not
        // cancelable, so only the button closes it.
        alertDialog = TestUtil.showAlertDialog(context,
                CommonUtils.findString("allow_permission", R.string.allow_permission), message,
                "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's own details page.
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent,
                                    PermissionRequestCode.REQUEST_CODE_APP_SETTINGS);
                        } else {
                            // Starting an activity from a context that is not an activity requires
                            // a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
    }
}
