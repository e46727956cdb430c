/*
 * Guides the user to a phone maker's auto-start or background-launch settings screen, and holds
 * app-wide helpers and screen state in static fields. startAutoStartSettings picks a handler by
 * Build.BRAND. The matching open method checks that the maker's settings package is installed and
 * shows a dialog. The dialog's button calls a launch method, which dismisses the dialog, starts an
 * explicit component through startComponentForResult and records success in SettingsPrefs;
 * launchOppoSettings and launchVivoSettings fall back through three components in turn. onCreate
 * measures the screen, reads brightness and loads typefaces into static fields that other code
 * reads after this activity has been created.
 */
package app.autostart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AutoStartActivity extends AppCompatActivity {

    public static final String XIAOMI_SECURITY_PACKAGE = "com.miui.securitycenter";
    public static final String XIAOMI_AUTOSTART_ACTIVITY = "com.miui.permcenter.autostart.AutoStartManagementActivity";
    public static final String LETV_SAFE_PACKAGE = "com.letv.android.letvsafe";
    public static final String LETV_AUTOSTART_ACTIVITY = "com.letv.android.letvsafe.AutobootManageActivity";
    public static final String ASUS_MOBILE_MANAGER_PACKAGE = "com.asus.mobilemanager";
    public static final String ASUS_POWER_SAVER_ACTIVITY = "com.asus.mobilemanager.powersaver.PowerSaverSettings";
    public static final String HUAWEI_SYSTEM_MANAGER_PACKAGE = "com.huawei.systemmanager";
    public static final String HUAWEI_PROTECT_ACTIVITY = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    public static final String COLOROS_SAFECENTER_PACKAGE = "com.coloros.safecenter";
    public static final String OPPO_SAFE_PACKAGE = "com.oppo.safe";
    public static final String COLOROS_STARTUP_ACTIVITY = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    public static final String OPPO_STARTUP_ACTIVITY = "com.oppo.safe.permission.startup.StartupAppListActivity";
    public static final String COLOROS_STARTUPAPP_ACTIVITY = "com.coloros.safecenter.startupapp.StartupAppListActivity";
    public static final String IQOO_SECURE_PACKAGE = "com.iqoo.secure";
    public static final String VIVO_PERMISSION_PACKAGE = "com.vivo.permissionmanager";
    public static final String IQOO_WHITELIST_ACTIVITY = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    public static final String VIVO_BG_STARTUP_ACTIVITY = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    public static final String IQOO_BG_STARTUP_ACTIVITY = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
    public static final String EVENWELL_PACKAGE = "com.evenwell.powersaving.g3";
    public static final String EVENWELL_EXCEPTION_ACTIVITY = "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_LETV = "letv";
    public static final String BRAND_ASUS = "asus";
    public static final String BRAND_HONOR = "honor";
    public static final String BRAND_OPPO = "oppo";
    public static final String BRAND_VIVO = "vivo";
    public static final String BRAND_NOKIA = "nokia";
    public static final String IDENTIFIER = "b1rt7lbswyc2ks";
    /**
     * Holds whichever dialog showAutoStartDialog or showAutoStartPrompt built last, since each
     * show call overwrites it. Every launch method dismisses it when it is non-null, and
     * onAllowButtonClick dismisses it without a null check.
     */
    public static Dialog overlayDialog = null;
    public static boolean autoStartFlag = false;
    /**
     * Paths relative to the assets folder. loadFonts turns them into fontList in the same order,
     * so index i of both lists names the same font.
     */
    public static ArrayList<String> fontAssetPaths = new ArrayList<>(Arrays.asList(new String[]{"NotoSans-Bold.ttf", "fonts/Chunkfive Ex.ttf", "fonts/28 Days Later.ttf", "fonts/AGALEGA-Regular.otf", "fonts/AllStar-1jrM.ttf", "fonts/AlmendraSC-Bold.otf", "fonts/Anton-Regular.ttf", "fonts/BAUHS93.TTF", "fonts/BigSpace-rPKx.ttf", "fonts/Cartwheel.otf", "fonts/Coiny-Regular.ttf", "fonts/DansHandWriting.ttf", "fonts/Daylove_DEMO.ttf", "fonts/Effortless Tattoo.otf", "fonts/enjy_9.TTF", "fonts/EvilEmpire-4BBVK.ttf", "fonts/FARRAY.otf", "fonts/font57.ttf", "fonts/font65.ttf", "fonts/FONTL__.TTF", "fonts/FORTE.TTF", "fonts/Hole-Hearted.ttf", "fonts/Pozo.ttf", "fonts/GRUNJA__.ttf", "fonts/Circus.ttf", "fonts/shangri-la.ttf", "fonts/AbrilFatface-Regular.otf", "fonts/LeagueSpartan-Bold.otf", "fonts/LobsterTwo-BoldItalic.otf", "fonts/SEASRN__.ttf", "fonts/CHOPS___.TTF", "fonts/Pacifico.ttf", "fonts/Blazed.ttf", "fonts/Filxgirl.TTF", "fonts/greatvibes_regular.otf", "fonts/learning_curve_bold.ttf", "fonts/LobsterTwo-Bold.otf", "fonts/LobsterTwo-Italic.otf", "fonts/LobsterTwo-Regular.otf", "fonts/airstrikelaser.ttf", "fonts/BADABB_.TTF"}));
    public static File cacheFile;
    public static ArrayList<Typeface> fontList;

    public static int screenBrightness;
    /**
     * Set in onCreate as the usable height plus getNavigationBarHeight; when the real display is
     * taller than the usable area, this equals the real height.
     */
    public static int fullScreenHeight;
    public static int screenWidth;

    /**
     * Dismisses the prompt first so it does not stay over the settings screen. Auto-start is
     * recorded as done only when the launch returns without throwing. A missing component surfaces
     * as an exception from startComponentForResult and ends in a toast, leaving the preference
     * unset so startAutoStartSettings offers the flow again.
     */
    public static void launchAsusSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, ASUS_MOBILE_MANAGER_PACKAGE, ASUS_POWER_SAVER_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same dismiss, launch and record sequence as launchAsusSettings; openHonorAutoStart also
     * reaches this method, so both brands share this component.
     */
    public static void launchHuaweiSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, HUAWEI_SYSTEM_MANAGER_PACKAGE, HUAWEI_PROTECT_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void launchLetvSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, LETV_SAFE_PACKAGE, LETV_AUTOSTART_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void launchNokiaSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, EVENWELL_PACKAGE, EVENWELL_EXCEPTION_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Tries three components in order, each in a nested catch, and stops at the first one that
     * launches. The toast appears only when all three throw; exceptions from the earlier attempts
     * are only logged.
     */
    public static void launchOppoSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, COLOROS_SAFECENTER_PACKAGE, COLOROS_STARTUP_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startComponentForResult(activity, OPPO_SAFE_PACKAGE, OPPO_STARTUP_ACTIVITY, requestCode);
                SettingsPrefs.setAutoStart(true);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    startComponentForResult(activity, COLOROS_SAFECENTER_PACKAGE, COLOROS_STARTUPAPP_ACTIVITY, requestCode);
                    SettingsPrefs.setAutoStart(true);
                } catch (Exception e3) {
                    Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Same three-step fallback as launchOppoSettings: first the whitelist screen in
     * IQOO_SECURE_PACKAGE, then the screen in VIVO_PERMISSION_PACKAGE, then the other
     * IQOO_SECURE_PACKAGE screen.
     */
    public static void launchVivoSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, IQOO_SECURE_PACKAGE, IQOO_WHITELIST_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startComponentForResult(activity, VIVO_PERMISSION_PACKAGE, VIVO_BG_STARTUP_ACTIVITY, requestCode);
                SettingsPrefs.setAutoStart(true);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    startComponentForResult(activity, IQOO_SECURE_PACKAGE, IQOO_BG_STARTUP_ACTIVITY, requestCode);
                    SettingsPrefs.setAutoStart(true);
                } catch (Exception e3) {
                    Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
                    e3.printStackTrace();
                }
            }
        }
    }

    public static void launchXiaomiSettings(Activity activity, int requestCode, View view) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        try {
            startComponentForResult(activity, XIAOMI_SECURITY_PACKAGE, XIAOMI_AUTOSTART_ACTIVITY, requestCode);
            SettingsPrefs.setAutoStart(true);
        } catch (Exception e) {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // All three values must be HH:mm; windows crossing midnight are shifted by a day
    public static boolean isTimeInRange(String startTime, String endTime, String time) {
        // The pattern allows one- or two-digit hours from 0 to 23 and two-digit minutes, so "9:05"
        // passes but "24:00" and "9:5" fail. Any failing value returns false without parsing.
        if (startTime.matches("^(?:\\d|[01]\\d|2[0-3]):[0-5]\\d$") && endTime.matches("^(?:\\d|[01]\\d|2[0-3]):[0-5]\\d$")) {
            if (!time.matches("^(?:\\d|[01]\\d|2[0-3]):[0-5]\\d$")) {
                return false;
            }
            try {
                // Each value parses to that clock time on the same reference day in the default
                // time zone, so only the day shifts below separate the values.
                Date start = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(startTime);
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);
                Date current = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time);
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(current);
                Date end = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(endTime);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                // A time before the end moves to the next day. Example 22:00 to 06:00 at 02:00:
                // current becomes next-day 02:00 and start stays; end is later moved to next-day
                // 06:00, and 02:00 is before it, so the result is true.
                if (current.compareTo(end) < 0) {
                    currentCal.add(Calendar.DATE, 1);
                    current = currentCal.getTime();
                }
                // A start before the end means the window does not cross midnight, and moving the
                // start keeps it on the same day as a moved current time. Example 09:00 to 17:00
                // at 08:00: both move, 08:00 is before 09:00, so false; at 18:00 only the start
                // moves, 18:00 is before next-day 09:00, so false.
                if (start.compareTo(end) < 0) {
                    startCal.add(Calendar.DATE, 1);
                    start = startCal.getTime();
                }
                if (current.before(start)) {
                    return false;
                }
                // The end moves when current lies past it, so the final comparison is on one day.
                // The start is inclusive and the end exclusive: at exactly 17:00 in a 09:00 to
                // 17:00 window, current stays on the first day, falls before the moved start and
                // returns false.
                if (current.after(end)) {
                    endCal.add(Calendar.DATE, 1);
                    end = endCal.getTime();
                }
                return current.before(end);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Linear mapping where brightness 0 gives temp_min and brightness equal to maxBrightness gives
     * temp_max; for example, range 0 to 1 with 51 of 255 gives 0.2. Values outside
     * 0..maxBrightness extrapolate past the ends, and a maxBrightness of 0 yields a non-finite
     * float rather than an exception.
     */
    public static float interpolate(int maxBrightness, int brightness, float temp_min, float temp_max) {
        return temp_min + ((temp_max - temp_min) * (((float) brightness) / ((float) maxBrightness)));
    }

    /**
     * Returns true when nothing needs doing, either because SettingsPrefs already records
     * auto-start or because the brand has no case. Returns false after entering a brand flow,
     * whether that flow shows a dialog, a toast, or nothing for the skipped models.
     */
    public static boolean startAutoStartSettings(Activity activity, int requestCode) {
        if (SettingsPrefs.getAutoStart()) {
            return true;
        }
        // Lower-casing lets the switch match the lower-case BRAND_ constants and the literal
        // "poco".
        String checkBrand = Build.BRAND.toLowerCase();
        switch (checkBrand) {
            case BRAND_XIAOMI:
            case "poco":
                openXiaomiAutoStart(activity, requestCode);
                break;
            case BRAND_ASUS:
                openAsusAutoStart(activity, requestCode);
                break;
            case BRAND_LETV:
                openLetvAutoStart(activity, requestCode);
                break;
            case BRAND_OPPO:
                openOppoAutoStart(activity, requestCode);
                break;
            case BRAND_VIVO:
                openVivoAutoStart(activity, requestCode);
                break;
            // This brand is matched by package HUAWEI_SYSTEM_MANAGER_PACKAGE and opens the protect
            // screen through launchHuaweiSettings.
            case BRAND_HONOR:
                openHonorAutoStart(activity, requestCode);
                break;
            case BRAND_NOKIA:
                openNokiaAutoStart(activity, requestCode);
                break;
            default:
                return true;
        }
        return false;
    }

    public static void openXiaomiAutoStart(Activity activity, int requestCode) {
        // The three listed models under BRAND_XIAOMI return with no dialog and no toast, and
        // startAutoStartSettings still returns false for them.
        if (Build.BRAND.equalsIgnoreCase(BRAND_XIAOMI) && (Build.MODEL.equalsIgnoreCase("Mi A1") || Build.MODEL.equalsIgnoreCase("Mi A2") || Build.MODEL.equalsIgnoreCase("Mi A3"))) {
            return;
        }
        // The brand is tested again here, so any other brand falls through with nothing shown;
        // "POCO" matches case-insensitively.
        if (Build.BRAND.equalsIgnoreCase(BRAND_XIAOMI) || Build.BRAND.equalsIgnoreCase("POCO")) {
            if (isPackageInstalled(activity, XIAOMI_SECURITY_PACKAGE)) {
                showAutoStartDialog(activity, view -> launchXiaomiSettings(activity, requestCode, view));
            } else {
                Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openVivoAutoStart(Activity activity, int requestCode) {
        // Either package is enough to show the dialog; launchVivoSettings then decides which
        // component actually opens.
        if (isPackageInstalled(activity, IQOO_SECURE_PACKAGE) || isPackageInstalled(activity, VIVO_PERMISSION_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchVivoSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openOppoAutoStart(Activity activity, int requestCode) {
        if (isPackageInstalled(activity, COLOROS_SAFECENTER_PACKAGE) || isPackageInstalled(activity, OPPO_SAFE_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchOppoSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openNokiaAutoStart(Activity activity, int requestCode) {
        if (isPackageInstalled(activity, EVENWELL_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchNokiaSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLetvAutoStart(Activity activity, int requestCode) {
        if (isPackageInstalled(activity, LETV_SAFE_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchLetvSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openHonorAutoStart(Activity activity, int requestCode) {
        if (isPackageInstalled(activity, HUAWEI_SYSTEM_MANAGER_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchHuaweiSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAsusAutoStart(Activity activity, int requestCode) {
        if (isPackageInstalled(activity, ASUS_MOBILE_MANAGER_PACKAGE)) {
            showAutoStartDialog(activity, view -> launchAsusSettings(activity, requestCode, view));
        } else {
            Toast.makeText(activity, "Auto start is not supported in your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans the full installed-application list and compares package names exactly. The boxed
     * result is unboxed where callers combine two checks with ||, so openVivoAutoStart and
     * openOppoAutoStart may scan twice.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            if (applicationInfo.packageName.equals(packageName)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @SuppressLint("WrongConstant")
    public static void showAutoStartDialog(Context context, View.OnClickListener listener) {
        overlayDialog = new Dialog(context);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overlayDialog.setContentView(com.dalnovex.edgelightingonnotification.R.layout.view_draw_over_other_dialog_layout);
        ((TextView) overlayDialog.findViewById(com.dalnovex.edgelightingonnotification.R.id.txt_header_dialog)).setText("Allow AutoStart");
        ((TextView) overlayDialog.findViewById(com.dalnovex.edgelightingonnotification.R.id.txt_note)).setText("Please enable auto start in settings.");
        overlayDialog.findViewById(com.dalnovex.edgelightingonnotification.R.id.btn_allow).setOnClickListener(listener);
        WindowManager.LayoutParams layoutParams = overlayDialog.getWindow().getAttributes();
        // A transparent window background lets the layout draw its own shape, and a dim amount of
        // 0.7 darkens the screen behind it.
        layoutParams.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(layoutParams);
        overlayDialog.show();
    }

    public static void startComponentForResult(Activity activity, String packageName, String componentName, int requestCode) {
        try {
            // The flag is set before launching, so it stays set even when the launch below throws.
            MainActivity.awaitingSettingsResult = true;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, componentName));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets each launch method move to its next fallback or its toast. It
            // compiles without a throws clause because only unchecked exceptions, such as the one
            // thrown for a component that is not installed, can reach this catch.
            throw e;
        }
    }

    public void requestOverlayPermission() {
        // Runs only on API 23 and later, and only while the overlay permission is missing. The
        // package: URI opens this app's own entry, and FLAG_ACTIVITY_NEW_TASK starts the settings
        // screen in its own task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            MainActivity.awaitingSettingsResult = true;
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void onAllowButtonClick(View v) {
        // Marks the service on only when this package is among the enabled notification listeners.
        // It then asks for the overlay permission and closes the prompt; the dismiss acts on
        // overlayDialog, so it closes whichever dialog was stored last.
        if (NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
            SettingsPrefs.setServiceOn(true);
        }
        requestOverlayPermission();
        overlayDialog.dismiss();
    }

    /**
     * Builds the same layout as showAutoStartDialog but keeps the layout's own texts. It forces
     * the allow button visible whatever the layout sets, and wires that button to
     * onAllowButtonClick.
     */
    public void showAutoStartPrompt() {
        overlayDialog = new Dialog(this);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overlayDialog.setContentView(com.dalnovex.edgelightingonnotification.R.layout.view_draw_over_other_dialog_layout);
        ImageView allowBtn = overlayDialog.findViewById(com.dalnovex.edgelightingonnotification.R.id.btn_allow);
        allowBtn.setVisibility(View.VISIBLE);
        allowBtn.setOnClickListener(this::onAllowButtonClick);
        WindowManager.LayoutParams layoutParams = overlayDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(layoutParams);
        overlayDialog.show();
    }

    /**
     * On API 26 and later, startForegroundService obliges the service to call startForeground soon
     * after it starts. Both paths record the service as on right after the request, not after the
     * service has started; the context argument only builds the intent, and the start goes through
     * this activity.
     */
    public void startNotificationService(Context context) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
            SettingsPrefs.setServiceOn(true);
            return;
        }
        startService(serviceIntent);
        SettingsPrefs.setServiceOn(true);
    }

    public void stopNotificationService(Context context) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        stopService(serviceIntent);
        SettingsPrefs.setServiceOn(false);
    }

    /**
     * Each screen's static flag is checked first, so only screens marked as visible or active are
     * finished.
     */
    public static void finishOverlayScreens() {
        if (LockScreenActivity.isActivityVisible) {
            LockScreenActivity.finishActivity();
        }
        if (PreviewScreenActivity.isActive) {
            PreviewScreenActivity.finishPreview();
        }
    }

    /**
     * densityDpi divided by the baseline 160 gives the scale; for example, 10 dp at 480 dpi is 3
     * times 10, which is 30 px.
     */
    public float dpToPixels(Resources resources, float dpValue) {
        return resources.getDisplayMetrics().densityDpi / 160.0f * dpValue;
    }

    public void loadFonts() {
        // Replaces fontList with a new list on each call. Typefaces are read from assets on the
        // calling thread, and a missing asset throws, which stops the loop.
        fontList = new ArrayList<>();
        for (int i = 0; i < fontAssetPaths.size(); i++) {
            fontList.add(Typeface.createFromAsset(getAssets(), fontAssetPaths.get(i)));
        }
    }

    // Difference between the real display height and the usable height
    public int getNavigationBarHeight(Window window) {
        // One DisplayMetrics is reused, so heightPixels is read after getMetrics and before
        // getRealMetrics overwrites it. Example: real 2400 and usable 2280 give 120; equal heights
        // give 0.
        DisplayMetrics usableDisplayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(usableDisplayMetrics);
        int usableHeight = usableDisplayMetrics.heightPixels;
        window.getWindowManager().getDefaultDisplay().getRealMetrics(usableDisplayMetrics);
        int realHeight = usableDisplayMetrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void openMiuiPermissionEditor(Context context) {
        // Opens the permission editor for this package by action and explicit class. There is no
        // catch, so a device without that activity throws from startActivity after the flag is
        // already set.
        MainActivity.awaitingSettingsResult = true;
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName(XIAOMI_SECURITY_PACKAGE, "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", getPackageName());
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed only for what its constructor does; the instance is not kept.
        new SettingsPrefs(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Adding the navigation bar height back to the usable height makes fullScreenHeight cover
        // the whole display.
        fullScreenHeight = getNavigationBarHeight(getWindow()) + displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // A missing screen_brightness setting yields the default 0.
        screenBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
        loadFonts();
    }

    // Reads a system property through the getprop command
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs getprop as a child process and keeps only the first line of its output.
            // readLine returns null if the process closes its output without writing a line.
            input = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + propName).getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException e) {
            line = null;
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        return line;
    }

    public static boolean isMiui() {
        // TextUtils.isEmpty treats both a null result and an empty line as false, so any non-empty
        // version name gives true.
        String propertyName = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(propertyName);
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // On API 26 and later, getRunningServices returns only the caller's own services, so this
        // check applies to this app's classes. The class name is compared exactly with each
        // running service's component class.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

}
