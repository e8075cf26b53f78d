/*
 * Sends the user, on certain device brands, to the vendor settings screen that controls whether
 * this app may start automatically, and records in preferences that this step was done.
 * getAutoStartPermission picks a per-brand method from the lowercased Build.BRAND. Each of those
 * methods checks that the vendor's settings package is installed, shows a non-cancellable prompt
 * through showAlert, and on Allow launches an explicit activity through startIntent. The paths
 * write PREF_KEY_APP_AUTO_START as true and end by calling the caller's listener: with the real
 * dialog and button after a tap, or with (null, 0) when no dialog was shown or a single-target
 * launch threw. Instances hold only constant strings, so getInstance can hand out a fresh one on
 * each call.
 */
package com.norrolio.testamcatlib.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class AutoStartHelper {
    /**
     * These must stay final with literal values, because that makes them constant expressions, and
     * the switch in getAutoStartPermission needs constant expressions as case labels.
     */
    private final String BRAND_ASUS = "asus";
    private final String BRAND_HONOR = "honor";
    private final String BRAND_LETV = "letv";
    private final String BRAND_NOKIA = "nokia";
    private final String BRAND_OPPO = "oppo";
    private final String BRAND_VIVO = "vivo";
    private final String BRAND_XIAOMI = "xiaomi";

    /**
     * Each brand has a main package, which isPackageExists checks before any dialog is shown; two
     * brands also have a fallback package. A launch pairs one of these packages with one of the
     * activity class names below.
     */
    private String PACKAGE_ASUS_MAIN = "com.asus.mobilemanager";
    private String PACKAGE_HONOR_MAIN = "com.huawei.systemmanager";
    private String PACKAGE_LETV_MAIN = "com.letv.android.letvsafe";
    private String PACKAGE_NOKIA_MAIN = "com.evenwell.powersaving.g3";
    private String PACKAGE_OPPO_MAIN = "com.coloros.safecenter";
    private String PACKAGE_OPPO_FALLBACK = "com.oppo.safe";
    private String PACKAGE_VIVO_MAIN = "com.iqoo.secure";
    private String PACKAGE_VIVO_FALLBACK = "com.vivo.permissionmanager";
    private String PACKAGE_XIAOMI_MAIN = "com.miui.securitycenter";

    /**
     * These are fully qualified activity class names that startIntent joins with a package into a
     * ComponentName. Only the two brands with three launch attempts use the fallback entries, and
     * they try them in order.
     */
    private String PACKAGE_ASUS_COMPONENT = "com.asus.mobilemanager.powersaver.PowerSaverSettings";
    private String PACKAGE_HONOR_COMPONENT = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    private String PACKAGE_LETV_COMPONENT = "com.letv.android.letvsafe.AutobootManageActivity";
    private String PACKAGE_NOKIA_COMPONENT = "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity";
    private String PACKAGE_OPPO_COMPONENT = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    private String PACKAGE_OPPO_COMPONENT_FALLBACK = "com.oppo.safe.permission.startup.StartupAppListActivity";
    private String PACKAGE_OPPO_COMPONENT_FALLBACK_A = "com.coloros.safecenter.startupapp.StartupAppListActivity";
    private String PACKAGE_VIVO_COMPONENT = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    private String PACKAGE_VIVO_COMPONENT_FALLBACK = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    private String PACKAGE_VIVO_COMPONENT_FALLBACK_A = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
    private String PACKAGE_XIAOMI_COMPONENT = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    /**
     * Private, so instances come only from getInstance.
     */
    private AutoStartHelper() {
    }

    /**
     * Returns a new object on each call and caches nothing; the fields are only constants, so no
     * state carries over between calls.
     */
    public static AutoStartHelper getInstance() {
        return new AutoStartHelper();
    }

    /**
     * Entry point. The listener is called when the flow ends, either at once or after Allow is
     * tapped, so callers must accept a null dialog with button index 0.
     */
    public void getAutoStartPermission(Context context, DialogInterface.OnClickListener onClickListener) {
        // Lowercasing lets a brand reported in capitals still match the lowercase constants; any
        // brand not listed falls to default.
        switch (Build.BRAND.toLowerCase()) {
            case BRAND_ASUS:
                autoStartAsus(context, onClickListener);
                break;
            case BRAND_HONOR:
                autoStartHonor(context, onClickListener);
                break;
            case BRAND_LETV:
                autoStartLetv(context, onClickListener);
                break;
            case BRAND_NOKIA:
                autoStartNokia(context, onClickListener);
                break;
            case BRAND_OPPO:
                autoStartOppo(context, onClickListener);
                break;
            case BRAND_VIVO:
                autoStartVivo(context, onClickListener);
                break;
            case BRAND_XIAOMI:
                autoStartXiaomi(context, onClickListener);
                break;
            default:
                // Flag is set to true for the device by default.
                PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                // No dialog exists on this path, so the listener receives null and button index 0.
                onClickListener.onClick(null, 0);
                break;
        }
    }

    private void autoStartAsus(Context context, DialogInterface.OnClickListener onClickListener) {
        if (isPackageExists(context, PACKAGE_ASUS_MAIN)) {
            // The preference is written and the caller notified only after the user taps Allow.
            // The dialog cannot be cancelled, so Allow is the only way out. When the settings
            // screen cannot be opened, the caller is told as for a missing package.
            showAlert(context, (dialog, i) -> {
                try {
                    // Flag is set to true once user tries to enable AutoStart.
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_ASUS_MAIN, PACKAGE_ASUS_COMPONENT);
                    onClickListener.onClick(dialog, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClickListener.onClick(null, 0);
                }
                // Runs after either outcome, so the non-cancellable prompt closes whether the
                // launch worked or not.
                dialog.dismiss();
            });
        } else {
            // Flag is set to true if package for the corresponding device is not found.
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    /**
     * setCancelable is applied to the dialog returned by show(), so back presses and outside taps
     * do not close it. The given listener is attached only to the positive button.
     */
    private void showAlert(Context context, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle("Allow AutoStart")
                .setMessage("Please enable auto start for AMCAT test application in settings.")
                .setPositiveButton("Allow", onClickListener).show().setCancelable(false);
    }

    private void autoStartXiaomi(Context context, DialogInterface.OnClickListener onClickListener) {
        // Same flow as the first brand: the flag is written before the launch, and the listener
        // gets the real dialog on success or (null, 0) if startIntent throws.
        if (isPackageExists(context, PACKAGE_XIAOMI_MAIN)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_XIAOMI_MAIN, PACKAGE_XIAOMI_COMPONENT);
                    onClickListener.onClick(dialog, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClickListener.onClick(null, 0);
                }
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    private void autoStartLetv(Context context, DialogInterface.OnClickListener onClickListener) {
        if (isPackageExists(context, PACKAGE_LETV_MAIN)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_LETV_MAIN, PACKAGE_LETV_COMPONENT);
                    onClickListener.onClick(dialog, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClickListener.onClick(null, 0);
                }
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    private void autoStartHonor(Context context, DialogInterface.OnClickListener onClickListener) {
        if (isPackageExists(context, PACKAGE_HONOR_MAIN)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_HONOR_MAIN, PACKAGE_HONOR_COMPONENT);
                    onClickListener.onClick(dialog, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClickListener.onClick(null, 0);
                }
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    private void autoStartOppo(Context context, DialogInterface.OnClickListener onClickListener) {
        // Either package is enough to show the prompt, but which one was found is not kept, so the
        // launch below tries its targets in a fixed order.
        if (isPackageExists(context, PACKAGE_OPPO_MAIN) || isPackageExists(context, PACKAGE_OPPO_FALLBACK)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    // Three attempts are chained through nested catches: main package with the
                    // main screen, then fallback package with its screen, then main package with a
                    // second screen. Each later try runs only if the one before threw, and the
                    // flag is written again before each.
                    startIntent(context, PACKAGE_OPPO_MAIN, PACKAGE_OPPO_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                        startIntent(context, PACKAGE_OPPO_FALLBACK, PACKAGE_OPPO_COMPONENT_FALLBACK);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        try {
                            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                            startIntent(context, PACKAGE_OPPO_MAIN, PACKAGE_OPPO_COMPONENT_FALLBACK_A);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Runs after the chain whether or not any launch worked, so for this brand the
                // Allow path always passes the real dialog and button, never (null, 0).
                onClickListener.onClick(dialog, i);
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    private void autoStartVivo(Context context, DialogInterface.OnClickListener onClickListener) {
        // Same three-step order as the brand above, using this brand's packages and screens.
        if (isPackageExists(context, PACKAGE_VIVO_MAIN) || isPackageExists(context, PACKAGE_VIVO_FALLBACK)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_VIVO_MAIN, PACKAGE_VIVO_COMPONENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                        startIntent(context, PACKAGE_VIVO_FALLBACK, PACKAGE_VIVO_COMPONENT_FALLBACK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                            startIntent(context, PACKAGE_VIVO_MAIN, PACKAGE_VIVO_COMPONENT_FALLBACK_A);
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                    }
                }
                // Called even when all three launches failed.
                onClickListener.onClick(dialog, i);
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    private void autoStartNokia(Context context, DialogInterface.OnClickListener onClickListener) {
        if (isPackageExists(context, PACKAGE_NOKIA_MAIN)) {
            showAlert(context, (dialog, i) -> {
                try {
                    PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
                    startIntent(context, PACKAGE_NOKIA_MAIN, PACKAGE_NOKIA_COMPONENT);
                    onClickListener.onClick(dialog, i);
                } catch (Exception e) {
                    e.printStackTrace();
                    onClickListener.onClick(null, 0);
                }
            });
        } else {
            PrefUtil.writeBoolean(context, PrefUtil.PREF_KEY_APP_AUTO_START, true);
            onClickListener.onClick(null, 0);
        }
    }

    /**
     * Builds an explicit intent for the given package and activity class and starts it from the
     * context. The exception is printed and then rethrown, because callers depend on catching it
     * to move to the next target or to report (null, 0).
     */
    public void startIntent(Context context, String pk, String cls) throws Exception {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pk, cls));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private Boolean isPackageExists(Context context, String targetPackage) {
        // Scans every installed application's package name with no extra flags, returning true on
        // the first exact match and false if none match.
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0)) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }
}
