/*
 * Names one SharedPreferences file and the keys inside it: DEFAULT_SP_KEY is the file name and
 * every other constant is a key. The interface is package-private, and SharedPrefsHelper
 * implements it to use the names unqualified.
 */
package com.elmevel.tendsecure.util;

interface SharedPrefConstants {
    String DEFAULT_SP_KEY = "tend_default_sp_key";
    String IS_FIRST_USE = "is_first_use";
    String ACCOUNT_USERNAME = "username";
    String ACCOUNT_PASSWORD = "password";
    String TEND_SERVER_KEY = "tend_server_key";
    String CAMERA_SETTING_AUDIOALERT = "audioalert";
    String CAMERA_SETTING_NIGHTVISION = "nightvision";
    String CAMERA_SETTING_TIMEZONE = "timezone";
    String CAMERA_SETTING_ROTATION = "rotation";
    String MOTION_DECT = "motionDetection";
    String NOTIFICATION_MODE = "notificationMode";
    String NOTIFICATION_DESC = "notification_desc";
    String REMEMBER_ME = "rememberMe";
    String CAMERA_CAPTURE_MODE = "cameraCaptureMode";
    String FCM_TOKEN = "fcmToken";
    String IS_CAM_SETUP = "camSetup";
    /**
     * The leading space is part of the stored key, so it is matched only through this constant.
     */
    String SAVE_ACCOUNT_ONBORD = " saveAccountOnboard";
    String FPS_VGA = "fpsVGA";
    String FPS_720P = "fps720p";
    String IS_SETUP_SPLASH = "isSetupSplash";
    String EVENT_RECORDING = "event_recording";
    String OVERLAY_HELP_SHOWN_STATUS = "show_overlay_status";
    String TALKBACK_HELP_SHOWN_STATUS = "talkback_shown_status";
    String MOBILE_NOTIFICATION = "mobile_notification";
    String TUTORIAL_SHOWN_VIDEO_TAP = "tutorial_shown_video_tap";
    String TUTORIAL_SHOWN_VIDEO_DOUBLE_TAP = "tutorial_shown_video_double_tap";
    String TUTORIAL_SHOWN_TALKBACK = "tutorial_shown_talkback";
    String TUTORIAL_SHOWN_FACE_IDENTITY = "tutorial_shown_face_identity";
    String TUTORIAL_SHOWN_PREMIUM_SERVICE = "tutorial_shown_premium_service";
    String FACE_IDENTITY_HELP_SHOWN_STATUS = "face_identity_shown_status";
    /**
     * Used as a prefix: SharedPrefsHelper appends an underscore and a device id to build one key
     * per device.
     */
    String FDFR_ALERT_NEEDED = "fdfr_alert_needed";

}
