/*
 * Wraps one private SharedPreferences file in static getters and setters, each pair bound to one
 * string key, with the getter returning a fixed default when the key is absent. Constructing an
 * instance opens the file and fills the static prefs and editor fields that every method uses, so
 * a constructor call must come before any getter or setter. Each setter puts one value on the
 * shared editor and commits it right away. setNotiEnabled also schedules a daily repeating
 * broadcast through AlarmManager before it saves its flag.
 */
package app.autostart;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.dalnovex.edgelightingonnotification.Receiver.DailyNotification;

import java.util.Calendar;

public class SettingsPrefs {

    /**
     * Shared by all callers and null until the first SettingsPrefs is constructed. A getter called
     * before that throws NullPointerException.
     */
    public static SharedPreferences prefs;
    /**
     * One editor reused by every setter. Because each setter commits straight after its put, no
     * value is meant to stay pending on it between calls.
     */
    public static SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public SettingsPrefs(Context context) {
        // Each construction reassigns both static fields, so a later instance replaces the earlier
        // references. With the same file name and mode, both refer to the same stored data.
        prefs = context.getSharedPreferences("SAVED_DATA", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public static int getNotiBoxSeekProgress() {
        // Has its own key, separate from getNotiBoxSize, though both default to 15. Different
        // setters write the two, so they can diverge.
        return prefs.getInt("setNotiBoxSeekProgress", 15);
    }

    public static void setCurveTopRadius(int value) {
        editor.putInt("curveTopRadius", value);
        // commit writes synchronously on the calling thread and returns a success flag, which this
        // setter and the others here do not read.
        editor.commit();
    }

    public static int getNotiBoxSize() {
        return prefs.getInt("setNotiBoxSize", 15);
    }

    public static int getCurveTopRadiusProgress() {
        return prefs.getInt("curveTopRadiusProgress", 0);
    }

    public static int getNotiIconSeekProgress() {
        return prefs.getInt("setNotiIconSeekProgress", 35);
    }

    public static void setCurveTopRadiusProgress(int value) {
        editor.putInt("curveTopRadiusProgress", value);
        editor.commit();
    }

    public static int getNotiIconSize() {
        return prefs.getInt("setNotiIconSize", 35);
    }

    public static void setEdgeColorModePreset(boolean value) {
        editor.putBoolean("setEdgeColorModePreset", value);
        editor.commit();
    }

    public static int getNotiReminderDelay() {
        return prefs.getInt("setNotiReminderDelay", 0);
    }

    public static void setEdgeMode(String value) {
        editor.putString("setEdgeMode", value);
        editor.commit();
    }

    public static boolean getNotiEnabled() {
        // In this class the key "noti" is written by setNotiEnabled, so turning the flag on also
        // goes through the alarm scheduling there.
        return prefs.getBoolean("noti", false);
    }

    public static void setEnableNotch(boolean value) {
        editor.putBoolean("isEnableNotch", value);
        editor.commit();
    }

    public static Integer getSelectedEdgeAnimation() {
        // Returns a boxed Integer. When nothing is stored, the caller gets 1.
        return prefs.getInt("setSelectedEdgeAnimation", 1);
    }

    public static void setFingerprintUnlock(int value) {
        editor.putInt("setFingerprintUnlock", value);
        editor.commit();
    }

    public static Integer getSelectedFontStyle() {
        // The key has an "is" prefix although the value is an int. setSelectedFontStyle uses the
        // same string, and the two must stay identical.
        return prefs.getInt("isSelectedFontStyle", 0);
    }

    public static void setFontSize(int value) {
        editor.putInt("setFontSize", value);
        editor.commit();
    }

    public static int getColor() {
        // The default comes from a six-digit hex string, which Color.parseColor reads with full
        // alpha.
        return prefs.getInt("color", Color.parseColor("#ffffff"));
    }

    public static void setFontSizeProgress(int value) {
        editor.putInt("setFontSizeProgress", value);
        editor.commit();
    }

    public static boolean getShowClockAndDate() {
        return prefs.getBoolean("setShowClockAndDate", true);
    }

    public static void setGuideViewShowed(boolean value) {
        editor.putBoolean("isGuideViewShowed", value);
        editor.commit();
    }

    public static long getSpeed() {
        // Stored as a long. Reading this key with getInt, or storing an int under it and reading
        // with getLong, makes SharedPreferences throw ClassCastException.
        return prefs.getLong("setSpeed", 1L);
    }

    public static void setGuideViewShowedLockScreen(boolean value) {
        editor.putBoolean("isGuideViewShowedLockScreen", value);
        editor.commit();
    }

    public static Integer getSwipeSensitivity() {
        // Sensitivity and its progress value use separate keys, with defaults 6 and 5. Neither is
        // derived from the other here, so each must be set on its own.
        return prefs.getInt("setSwipeSensitivity", 6);
    }

    public static void setMissedCallNoti(boolean value) {
        editor.putBoolean("isMissedCallNoti", value);
        editor.commit();
    }

    public static Integer getSwipeSensitivityProgress() {
        return prefs.getInt("setSwipeSensitivityProgress", 5);
    }

    public static void setNeverShowAgain(boolean value) {
        editor.putBoolean("isNeverShowAgain", value);
        editor.commit();
    }

    public static int getTimeout() {
        return prefs.getInt("setTimeout", 3);
    }

    public static void setNeverShowAgainHoner(boolean value) {
        editor.putBoolean("isNeverShowAgainHoner", value);
        editor.commit();
    }

    public static boolean getAutoStart() {
        return prefs.getBoolean("autoStart", false);
    }

    public static void setNotchHeight(int value) {
        editor.putInt("notchHeight", value);
        editor.commit();
    }

    public static boolean getBrightnessBoost() {
        return prefs.getBoolean("isBrightnessBoost", false);
    }

    public static void setNotchWidth(int value) {
        editor.putInt("notchWidth", value);
        editor.commit();
    }

    public static boolean getCheckPer() {
        return prefs.getBoolean("checkPer", false);
    }

    public static void setNotchWidthProgress(int value) {
        editor.putInt("notchWidthProgress", value);
        editor.commit();
    }

    public static boolean getEdgeColorModePreset() {
        return prefs.getBoolean("setEdgeColorModePreset", true);
    }

    public static void setNotiBoxSeekProgress(int value) {
        editor.putInt("setNotiBoxSeekProgress", value);
        editor.commit();
    }

    public static boolean getEnableNotch() {
        // The default depends on the platform: with nothing stored, this is true on API 29 and
        // above and false on 28 and below, through isSdkAbove28.
        return prefs.getBoolean("isEnableNotch", isSdkAbove28());
    }

    public static void setNotiBoxSize(int value) {
        editor.putInt("setNotiBoxSize", value);
        editor.commit();
    }

    public static boolean getGuideViewShowed() {
        return prefs.getBoolean("isGuideViewShowed", false);
    }

    public static void setNotiContentPrivacy(boolean value) {
        editor.putBoolean("isNotiContentPrivacy", value);
        editor.commit();
    }

    public static boolean getGuideViewShowedLockScreen() {
        return prefs.getBoolean("isGuideViewShowedLockScreen", false);
    }

    public static void setNotiIconSeekProgress(int value) {
        editor.putInt("setNotiIconSeekProgress", value);
        editor.commit();
    }

    public static boolean getMissedCallNoti() {
        return prefs.getBoolean("isMissedCallNoti", false);
    }

    public static void setNotiIconSize(int value) {
        editor.putInt("setNotiIconSize", value);
        editor.commit();
    }

    public static boolean getNeverShowAgain() {
        return prefs.getBoolean("isNeverShowAgain", false);
    }

    public static void setNotiReminderDelay(int value) {
        editor.putInt("setNotiReminderDelay", value);
        editor.commit();
    }

    public static boolean getNeverShowAgainHoner() {
        return prefs.getBoolean("isNeverShowAgainHoner", false);
    }

    /**
     * When enabled, works out the next 09:00 in local time and sets a repeating alarm whose
     * broadcast goes to DailyNotification.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public static void setNotiEnabled(Context context, boolean enabled) {
        if (enabled) {
            // The alarm time starts as a clone of now, so only hour, minute and second are
            // replaced. The date and the millisecond field carry over from now.
            Calendar now = Calendar.getInstance();
            Calendar alarmTime = (Calendar) now.clone();
            alarmTime.set(Calendar.HOUR_OF_DAY, 9);
            alarmTime.set(Calendar.MINUTE, 0);
            alarmTime.set(Calendar.SECOND, 0);
            // A time at or before now moves to the next day. At 10:30, today's 09:00 has passed,
            // so the first alarm is tomorrow at 09:00. At 08:15 it is today at 09:00.
            if (alarmTime.compareTo(now) <= 0) {
                alarmTime.add(Calendar.DATE, 1);
            }
            // Request code 0 and this explicit intent identify the alarm, so enabling again
            // replaces the existing alarm rather than adding a second one. The interval is one
            // day. RTC_WAKEUP wakes the device, and repeating
            // alarms are inexact, so delivery can drift from 09:00.
            Intent intent = new Intent(context, DailyNotification.class);
            // On Android 12 and later FLAG_IMMUTABLE is added, because the platform requires every
            // PendingIntent there to state its mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, 0, intent, flags));
        }
        // The flag is saved after any scheduling, so it is stored even when enabled is false and no
        // alarm work runs.
        editor.putBoolean("noti", enabled);
        // The stored value is what getNotiEnabled later returns.
        editor.commit();
    }

    public static boolean getNotiContentPrivacy() {
        return prefs.getBoolean("isNotiContentPrivacy", true);
    }

    public static void setSelectedEdgeAnimation(int value) {
        editor.putInt("setSelectedEdgeAnimation", value);
        editor.commit();
    }

    public static boolean getServiceOn() {
        return prefs.getBoolean("isServiceOn", false);
    }

    public static void setSelectedFontStyle(int value) {
        editor.putInt("isSelectedFontStyle", value);
        editor.commit();
    }

    public static boolean isSdkAbove28() {
        // P is API 28 and the comparison is strict, so this is false on 28 itself and true from 29
        // up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static boolean getShowNotiContent() {
        return prefs.getBoolean("isShowNotiContent", true);
    }

    public static void setColor(int value) {
        editor.putInt("color", value);
        editor.commit();
    }

    public static boolean getAlwaysOnBlockTime() {
        return prefs.getBoolean("setAlwaysOnBlockTime", true);
    }

    public static boolean getWakeOnDoubleTap() {
        return prefs.getBoolean("isWakeOnDoubleTap", true);
    }

    public static void setServiceOn(boolean value) {
        editor.putBoolean("isServiceOn", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColor1() {
        // The five animation colour slots each have a fixed default. getAnimSelectedColorCustom1
        // to 5 use the same five defaults under separate keys, so preset and custom colours are
        // stored independently.
        return prefs.getInt("setAnimSelectedColor1", Color.parseColor("#FF0055"));
    }

    public static boolean getWakeOnSwipeDown() {
        return prefs.getBoolean("isWakeOnSwipeDown", false);
    }

    public static void setShowClockAndDate(boolean value) {
        editor.putBoolean("setShowClockAndDate", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColor2() {
        return prefs.getInt("setAnimSelectedColor2", Color.parseColor("#0055FF"));
    }

    public static boolean getWakeOnSwipeLeft() {
        return prefs.getBoolean("isWakeOnSwipeLeft", false);
    }

    public static void setShowNotiContent(boolean value) {
        editor.putBoolean("isShowNotiContent", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColor3() {
        return prefs.getInt("setAnimSelectedColor3", Color.parseColor("#00FFD4"));
    }

    public static boolean getWakeOnSwipeRight() {
        return prefs.getBoolean("isWakeOnSwipeRight", false);
    }

    public static void setSpeed(long value) {
        editor.putLong("setSpeed", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColor4() {
        return prefs.getInt("setAnimSelectedColor4", Color.parseColor("#55FF2A"));
    }

    public static boolean getWakeOnSwipeUp() {
        return prefs.getBoolean("isWakeOnSwipeUp", false);
    }

    public static void setSwipeSensitivity(int value) {
        editor.putInt("setSwipeSensitivity", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColor5() {
        return prefs.getInt("setAnimSelectedColor5", Color.parseColor("#FF0000"));
    }

    public static void setAlwaysOnBlockTime(boolean value) {
        editor.putBoolean("setAlwaysOnBlockTime", value);
        editor.commit();
    }

    public static void setSwipeSensitivityProgress(int value) {
        editor.putInt("setSwipeSensitivityProgress", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColorCustom1() {
        return prefs.getInt("setAnimSelectedColorCustom1", Color.parseColor("#FF0055"));
    }

    public static void setAnimSelectedColor1(int value) {
        editor.putInt("setAnimSelectedColor1", value);
        editor.commit();
    }

    public static void setTimeout(int value) {
        editor.putInt("setTimeout", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColorCustom2() {
        return prefs.getInt("setAnimSelectedColorCustom2", Color.parseColor("#0055FF"));
    }

    public static void setAnimSelectedColor2(int value) {
        editor.putInt("setAnimSelectedColor2", value);
        editor.commit();
    }

    /**
     * Takes a boxed Boolean that putBoolean unboxes, so passing null throws NullPointerException.
     * The same holds for the four wake-on-swipe setters.
     */
    public static void setWakeOnDoubleTap(Boolean value) {
        editor.putBoolean("isWakeOnDoubleTap", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColorCustom3() {
        return prefs.getInt("setAnimSelectedColorCustom3", Color.parseColor("#00FFD4"));
    }

    public static void setAnimSelectedColor3(int value) {
        editor.putInt("setAnimSelectedColor3", value);
        editor.commit();
    }

    public static void setWakeOnSwipeDown(Boolean value) {
        editor.putBoolean("isWakeOnSwipeDown", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColorCustom4() {
        return prefs.getInt("setAnimSelectedColorCustom4", Color.parseColor("#55FF2A"));
    }

    public static void setAnimSelectedColor4(int value) {
        editor.putInt("setAnimSelectedColor4", value);
        editor.commit();
    }

    public static void setWakeOnSwipeLeft(Boolean value) {
        editor.putBoolean("isWakeOnSwipeLeft", value);
        editor.commit();
    }

    public static Integer getAnimSelectedColorCustom5() {
        return prefs.getInt("setAnimSelectedColorCustom5", Color.parseColor("#FF0000"));
    }

    public static void setAnimSelectedColor5(int value) {
        editor.putInt("setAnimSelectedColor5", value);
        editor.commit();
    }

    public static void setWakeOnSwipeRight(Boolean value) {
        editor.putBoolean("isWakeOnSwipeRight", value);
        editor.commit();
    }

    public static String getBlockEndTime() {
        // Stored as a plain string. Nothing here parses or checks the format, so this returns
        // whatever setBlockEndTime stored, or "22:00" when nothing is stored.
        return prefs.getString("setBlockEndTime", "22:00");
    }

    public static void setAnimSelectedColorCustom1(int value) {
        editor.putInt("setAnimSelectedColorCustom1", value);
        editor.commit();
    }

    public static void setWakeOnSwipeUp(Boolean value) {
        editor.putBoolean("isWakeOnSwipeUp", value);
        editor.commit();
    }

    public static String getBlockStartTime() {
        // No ordering between start and end time is enforced here: either setter accepts any
        // string on its own.
        return prefs.getString("setBlockStartTime", "07:00");
    }

    public static void setAnimSelectedColorCustom2(int value) {
        editor.putInt("setAnimSelectedColorCustom2", value);
        editor.commit();
    }

    public static int getBorderSize() {
        // When the key is absent this gives 24, the same default that holds until setBorderSize is
        // first called.
        return prefs.getInt("borderSize", 24);
    }

    public static void setAnimSelectedColorCustom3(int value) {
        editor.putInt("setAnimSelectedColorCustom3", value);
        editor.commit();
    }

    public static int getCornerBottomRadius() {
        // The corner radii default to 100 at top and bottom, while the curve radii default to 0.
        // All four use separate keys.
        return prefs.getInt("cornerBottomRadius", 100);
    }

    public static void setAnimSelectedColorCustom4(int value) {
        editor.putInt("setAnimSelectedColorCustom4", value);
        editor.commit();
    }

    public static int getCornerTopRadius() {
        return prefs.getInt("cornerTopRadius", 100);
    }

    public static void setAnimSelectedColorCustom5(int value) {
        editor.putInt("setAnimSelectedColorCustom5", value);
        editor.commit();
    }

    public static int getCurveBottomRadius() {
        return prefs.getInt("curveBottomRadius", 0);
    }

    public static void setAutoStart(boolean value) {
        editor.putBoolean("autoStart", value);
        editor.commit();
    }

    public static int getCurveTopRadius() {
        return prefs.getInt("curveTopRadius", 0);
    }

    public static void setBlockEndTime(String value) {
        editor.putString("setBlockEndTime", value);
        editor.commit();
    }

    public static String getEdgeMode() {
        // Any string can be stored through setEdgeMode. "smooth" is returned only when the key is
        // absent.
        return prefs.getString("setEdgeMode", "smooth");
    }

    public static void setBlockStartTime(String value) {
        editor.putString("setBlockStartTime", value);
        editor.commit();
    }

    public static int getFingerprintUnlock() {
        return prefs.getInt("setFingerprintUnlock", 0);
    }

    public static void setBorderSize(int value) {
        editor.putInt("borderSize", value);
        editor.commit();
    }

    public static Integer getFontSize() {
        // Font size and its progress value are separate keys, with defaults 26 and 57. Neither is
        // computed from the other here.
        return prefs.getInt("setFontSize", 26);
    }

    public static void setBrightnessBoost(boolean value) {
        editor.putBoolean("isBrightnessBoost", value);
        editor.commit();
    }

    public static Integer getFontSizeProgress() {
        return prefs.getInt("setFontSizeProgress", 57);
    }

    public static void setCheckPer(boolean value) {
        editor.putBoolean("checkPer", value);
        editor.commit();
    }

    public static int getNotchHeight() {
        // Notch height, notch width and notch width progress all default to 0 when unset, each
        // under its own key.
        return prefs.getInt("notchHeight", 0);
    }

    public static void setCornerBottomRadius(int value) {
        editor.putInt("cornerBottomRadius", value);
        editor.commit();
    }

    public static int getNotchWidth() {
        return prefs.getInt("notchWidth", 0);
    }

    public static void setCornerTopRadius(int value) {
        editor.putInt("cornerTopRadius", value);
        editor.commit();
    }

    public static int getNotchWidthProgress() {
        return prefs.getInt("notchWidthProgress", 0);
    }

    public static void setCurveBottomRadius(int value) {
        editor.putInt("curveBottomRadius", value);
        editor.commit();
    }
}
