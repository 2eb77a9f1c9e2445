/*
 * Persists app settings, tutorial flags, the saved account and per-device alert flags in the
 * private preferences file named by DEFAULT_SP_KEY, using the keys from SharedPrefConstants. Each
 * setter opens the file, edits its key (two for the account) and saves; most use commit, which
 * writes before returning, while the talkback, overlay and FCM token setters use apply, which
 * updates memory at once and writes later. The ApplySharedPref lint check, which flags commit, is
 * suppressed for the class. Each getter carries its own default for a key never written, and some
 * getters return a default for a null context while the rest call it directly.
 */
package com.elmevel.tendsecure.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.renriza.mobilesdk.RenrizaAccountManager;

import static android.content.Context.MODE_PRIVATE;

@SuppressLint("ApplySharedPref")
public class SharedPrefsHelper implements SharedPrefConstants {

    /**
     * apply makes the value visible to readers in this process at once and writes it to disk in
     * the background; the overlay and FCM token setters do the same.
     */
    public static void setTalkbackHelpShownStatus(Context context, boolean status) {
        SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TALKBACK_HELP_SHOWN_STATUS, status);
        editor.apply();
    }

    public static boolean getTalkbackHelpShownStatus(Context context) {
        // false until first set, so the talkback help counts as not yet shown.
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(TALKBACK_HELP_SHOWN_STATUS, false);
    }

    /**
     * Mode selects one flag: 1 video tap, 2 video double tap, 3 talkback, 4 face identity, 5
     * premium service, each false until set. The file is read only above KITKAT (API 19); on older
     * devices and for any other mode it returns true, so the tutorial is treated as already shown.
     * Example: mode 2 on API 21 returns the stored double-tap flag, mode 7 returns true.
     */
    public static boolean isTutorialPageShown(Context context, int mode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
            switch (mode) {
                case 1:
                    return sharedPref.getBoolean(TUTORIAL_SHOWN_VIDEO_TAP, false);
                case 2:
                    return sharedPref.getBoolean(TUTORIAL_SHOWN_VIDEO_DOUBLE_TAP, false);
                case 3:
                    return sharedPref.getBoolean(TUTORIAL_SHOWN_TALKBACK, false);
                case 4:
                    return sharedPref.getBoolean(TUTORIAL_SHOWN_FACE_IDENTITY, false);
                case 5:
                    return sharedPref.getBoolean(TUTORIAL_SHOWN_PREMIUM_SERVICE, false);

            }
        }
        // Reached for modes outside 1..5 and on API 19 or lower.
        return true;
    }

    /**
     * Uses the same 1..5 mapping as isTutorialPageShown and stores true, with no version check; an
     * unmapped mode commits an edit with no changes.
     */
    public static void setTutorialPageShown(Context context, int mode) {
        SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        switch (mode) {
            case 1:
                editor.putBoolean(TUTORIAL_SHOWN_VIDEO_TAP, true);
                break;
            case 2:
                editor.putBoolean(TUTORIAL_SHOWN_VIDEO_DOUBLE_TAP, true);
                break;
            case 3:
                editor.putBoolean(TUTORIAL_SHOWN_TALKBACK, true);
                break;

            case 4:
                editor.putBoolean(TUTORIAL_SHOWN_FACE_IDENTITY, true);
                break;

            case 5:
                editor.putBoolean(TUTORIAL_SHOWN_PREMIUM_SERVICE, true);
                break;

        }
        editor.commit();
    }

    public static void setOverlayHelpShownStatus(Context context, boolean status) {
        SharedPreferences sharedPref = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(OVERLAY_HELP_SHOWN_STATUS, status);
        editor.apply();
    }

    public static boolean getOverlayHelpShownStatus(Context context) {
        // A null context yields false; the same guard appears in the later boolean getters that
        // check context.
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(OVERLAY_HELP_SHOWN_STATUS, false);
        } else {
            return false;
        }
    }

    /**
     * false when never set or when context is null.
     */
    public static boolean isDoingCamSetup(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(IS_CAM_SETUP, false);
        } else {
            return false;
        }
    }

    /**
     * commit writes to disk before returning, unlike the apply-based setters above.
     */
    public static void setIsDoingCamSetup(Context context, boolean isDoingCamSetup) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_CAM_SETUP, isDoingCamSetup);
        editor.commit();
    }

    public static void setFps720p(Context context, int fps) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FPS_720P, fps);
        editor.commit();
    }

    /**
     * 0 means no frame rate was stored; setFps720p stores any int without a range check.
     */
    public static int getFps720p(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getInt(FPS_720P, 0);
    }

    public static void setFpsVGA(Context context, int fps) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FPS_VGA, fps);
        editor.commit();
    }

    /**
     * Like getFps720p, 0 until a value is stored.
     */
    public static int getFpsVGA(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getInt(FPS_VGA, 0);
    }

    /**
     * Written under SAVE_ACCOUNT_ONBORD, whose value begins with a space, so
     * isSaveAccountFromOnboarding must read through the same constant.
     */
    public static void setSaveAccountFromOnboard(Context context, boolean isSaveAccount) {

        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SAVE_ACCOUNT_ONBORD, isSaveAccount);
        editor.commit();
    }

    public static boolean isSaveAccountFromOnboarding(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(SAVE_ACCOUNT_ONBORD, false);
        } else {
            return false;
        }
    }

    /**
     * apply, so saving the token does not wait for the disk write.
     */
    public static void saveFCMToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FCM_TOKEN, token);
        editor.apply();
    }

    public static String getFCMToken(Context context) {
        // Empty string when no token has been saved.
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(FCM_TOKEN, "");
    }

    public static void setMobileNotificationMode(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NOTIFICATION_MODE, desc);
        editor.commit();
    }

    /**
     * The mode is free text; "Off" is returned until a value is stored.
     */
    public static String getMobileNotificationMode(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(NOTIFICATION_MODE, "Off");
    }

    public static void setMotionDetectionMode(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MOTION_DECT, desc);
        editor.commit();
    }

    /**
     * "Disabled" until a value is stored.
     */
    public static String getMotionDetectionMode(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(MOTION_DECT, "Disabled");
    }

    public static void setRememberMe(Context context, boolean isRememberMe) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(REMEMBER_ME, isRememberMe);
        editor.commit();
    }

    /**
     * false when never set or when context is null, so remember-me is off by default.
     */
    public static boolean isRememberMe(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(REMEMBER_ME, false);
        } else {
            return false;
        }
    }

    /**
     * Stored under NOTIFICATION_DESC, a key separate from the NOTIFICATION_MODE one written by
     * setMobileNotificationMode.
     */
    public static void setNotificationDesc(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NOTIFICATION_DESC, desc);
        editor.commit();
    }

    /**
     * "Set time" until a description is stored.
     */
    public static String getNotificationDesc(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(NOTIFICATION_DESC, "Set time");
    }

    public static void setEventRecordingEnabled(Context context, boolean isEnabled) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(EVENT_RECORDING, isEnabled);
        edit.commit();

    }

    /**
     * false by default and for a null context.
     */
    public static boolean isEventRecordingEnabled(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(EVENT_RECORDING, false);
        } else {
            return false;
        }
    }

    public static void setNotificationEnabled(Context context, boolean isEnabled) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MOBILE_NOTIFICATION, isEnabled);
        edit.commit();
    }

    /**
     * false by default and for a null context.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(MOBILE_NOTIFICATION, false);
        } else {
            return false;
        }
    }

    public static void setSetupFromSplash(Context context, boolean isSetup) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_SETUP_SPLASH, isSetup);
        editor.commit();
    }

    public static boolean isSetupFromSplash(Context context) {
        if (context != null) {
            return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(IS_SETUP_SPLASH, false);
        } else {
            return false;
        }
    }

    /**
     * The username is written as given. If encrypting throws, the exception is printed and the
     * password key keeps its earlier value while the new username is still committed.
     */
    public static void saveAccount(Context context, String username, String password) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCOUNT_USERNAME, username);
        try {
            // Kept encrypted, as RenrizaAccountManager keeps the account.
            editor.putString(ACCOUNT_PASSWORD, RenrizaAccountManager.getInstance().getEncryptor().encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Writes empty strings instead of removing the keys; getUsername then returns "" and
     * getPassword returns "" without calling the decryptor.
     */
    public static void clearAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCOUNT_USERNAME, "");
        editor.putString(ACCOUNT_PASSWORD, "");
        editor.commit();
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(ACCOUNT_USERNAME, "");
    }

    public static String getPassword(Context context) {
        // An empty value means nothing is saved and is returned without decrypting; a stored value
        // goes through the same encryptor that saveAccount used, and any exception also returns
        // "", so a failed decrypt looks like no saved password.
        String password = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(ACCOUNT_PASSWORD, "");
        try {
            return password.isEmpty() ? password : RenrizaAccountManager.getInstance().getEncryptor().decrypt(password);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Defaults to true, so an install that never called setFirstUseFlag counts as first use.
     */
    public static boolean isFirstUse(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(IS_FIRST_USE, true);
    }

    /**
     * Storing true again makes isFirstUse report first use as on a fresh install.
     */
    public static void setFirstUseFlag(Context context, boolean isFrist) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_FIRST_USE, isFrist);
        editor.commit();
    }

    /**
     * Stores any string as the server without a format check; getTendServer returns it unchanged.
     */
    public static void setTendServer(Context context, String server) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TEND_SERVER_KEY, server);
        editor.commit();
    }

    /**
     * The built-in default host is returned both for a null context and when no server was stored.
     */
    public static String getTendServer(Context context) {
        return context == null ? "server.renriza.com" : context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(TEND_SERVER_KEY, "server.renriza.com");
    }

    public static void setAudioAlertMode(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAMERA_SETTING_AUDIOALERT, desc);
        editor.commit();
    }

    /**
     * Camera settings are free text with fixed defaults: audio alert "Off", night vision "Auto",
     * time zone "Pacific Standard Time", rotation "Regular".
     */
    public static String getAudioAlertMode(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(CAMERA_SETTING_AUDIOALERT, "Off");
    }

    public static void setNightVisionMode(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAMERA_SETTING_NIGHTVISION, desc);
        editor.commit();
    }

    public static String getNightVisionMode(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(CAMERA_SETTING_NIGHTVISION, "Auto");
    }

    public static void setTimeZoneId(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAMERA_SETTING_TIMEZONE, desc);
        editor.commit();
    }

    public static String getTimezoneId(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(CAMERA_SETTING_TIMEZONE, "Pacific Standard Time");
    }

    public static void setRotationMode(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CAMERA_SETTING_ROTATION, desc);
        editor.commit();
    }

    public static String getRotationMode(Context context) {
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getString(CAMERA_SETTING_ROTATION, "Regular");
    }

    /**
     * Stores a boolean under CAMERA_CAPTURE_MODE; true means snapshot mode.
     */
    public static void setSnapShotMode(Context context, boolean snapShot) {
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CAMERA_CAPTURE_MODE, snapShot);
        editor.commit();
    }

    public static boolean getSnapShotMode(Context context) {
        // Defaults to true, so snapshot mode is on until set to false.
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(CAMERA_CAPTURE_MODE, true);
    }

    /**
     * One flag per device under FDFR_ALERT_NEEDED + "_" + deviceId, e.g. id "cam1" gives key
     * "fdfr_alert_needed_cam1". A null or empty id returns false; an id never stored returns true,
     * so each new device needs the alert until setFdfrProfileAlertNeeded stores false.
     */
    public static boolean isFdfrProfileAlertNeeded(Context context, String deviceId) {
        if(deviceId == null || deviceId.isEmpty()) { return false; }
        return context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE).getBoolean(FDFR_ALERT_NEEDED + "_" + deviceId, true);
    }

    public static void setFdfrProfileAlertNeeded(Context context, String deviceId, boolean alertNeeded) {
        // Null or empty ids are skipped, matching the getter, so no key is written as the bare
        // prefix plus underscore.
        if(deviceId != null && !deviceId.isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_KEY, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FDFR_ALERT_NEEDED + "_" + deviceId, alertNeeded);
            editor.commit();
        }
    }
}
