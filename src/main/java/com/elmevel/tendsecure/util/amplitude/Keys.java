package com.elmevel.tendsecure.util.amplitude;

/**
 * This class provides run-time constants to objects associated with
 * Amplitude functionality.
 */

public class Keys {
    /**
     * These fields are public static and not final, so any class can reassign them at run time and
     * every later reader sees the new value.
     */
    public static String amplitudeDefaultText = "n/a";
    /**
     * This and amplitudeCameraModelKey hold the same string "camera.model", so recorded data
     * cannot tell which of the two names set it.
     */
    public static String amplitudeCameraSystemModelKey = "camera.model";
    public static String amplitudeCameraModelKey = "camera.model";
    /**
     * Success and failed are the only result values defined here. Keep them distinct so the
     * outcomes stay separable.
     */
    public static String amplitudeResultSuccess = "success";
    public static String amplitudeResultFailed = "failed";

    //Onboarding
    //  Onboarding select camera type (Shows a list of cameras)
    public static String amplitudeOnboardingSelectCameraType = "onboarding.selectCameraType";

    //  Onboarding "Selection Confirmed" button tap
    public static String amplitudeOnboardingSelectionConfirmed = "onboarding.selectionConfirmed";

    // click "other camera"
    public static String amplitudeOnboardingOtherCameraType = "onboarding.otherCameraType";

    public static String amplitudeCameraModelAllBle = "camera.allBluetoothCams";

    // bluetooth reconnect
    public static String amplitudeOnboardingBleReconnect = "onboarding.bluetoothReconnect";

    // select camera
    public static String amplitudeOnboardingSelectCamera = "onboarding.selectCamera";

    // camera name enter
    public static String amplitudeOnboardingCameraName = "onboarding.cameraName";

    // select wifi network
    public static String amplitudeOnboardingSelectWifiNetwork = "onboarding.selectWifiNetwork";

    // enter password
    public static String amplitudeOnboardingEnterPassword = "onboarding.enterPassword";

    // manual network
    public static String amplitudeOnboardingManualNetwork = "onboarding.manualNetwork";

    // account select
    public static String amplitudeOnboardingAccountSelect = "onboarding.accountSelect";

    // signupView
    public static String amplitudeOnboardingSignupView = "onboarding.signupView";

    // camera position view
    public static String amplitudeOnboardingCameraPosition = "onboarding.cameraPosition";

    // one last step view
    public static String amplitudeOnboardingOneLastStep = "onboarding.oneLastStep";

    // onboarding finished
    public static String amplitudeOnboardingFinished = "onboarding.finished";

    // camera's name key
    public static String amplitudeOnboardingCameraNameKey = "cameraName";

    // wifi's SSID key
    public static String amplitudeOnboardingSsidKey = "SSID";

    // wifi's security protocol
    public static String amplitudeOnboardingSecurityProtocolKey = "securityProtocol";

    // wifi's strength
    public static String amplitudeOnboardingWifiStrengthKey = "wifiStrength";


    // bluetooth reconnect success
    public static String amplitudeOnboardingBleReconnectSuccess = "bluetoothReconnect.success";

    // wifi refresh button
    public static String amplitudeOnboardingWifiRefreshButtonPressed = "wifiRefresh";

    // account
    public static String amplitudeOnboardingAccountTypeKey = "account";

    // new User
    public static String amplitudeOnboardingNewUser = "user.new";

    // existing User
    public static String amplitudeOnboardingExistingUser = "user.existing";

    // username
    public static String amplitudeOnboardingUsernameKey = "username";

    // fromAccountSetting
    public static String amplitudeOnboardingFromAccountSettingKey = "fromAccountSetting";

    // connection ble/wifi
    public static String amplitudeOnboardingConnectionKey = "connection";
    /**
     * The values for the "connection" property declared just above. The same "connection" string
     * is also the media status key further down.
     */
    public static String amplitudeOnboardingWifi = "wifi";
    public static String amplitudeOnboardingBle = "bluetooth";

    //Media
    public static String amplitudeMediaConnectionTime = "media.connection.time";

    // device name
    public static String amplitudeMediaConnectionTimeDeviceNameKey = "name";

    // duration
    public static String amplitudeMediaConnectionTimeDurationKey = "duration(sec)";

    // view source
    public static String amplitudeMediaConnectionViewKey = "viewSource";

    // media connection
    public static String amplitudeMediaConnection = "media.connection";

    // media type
    public static String amplitudeMediaTypeKey = "media.type";
    /**
     * The values for the "media.type" property declared just above.
     */
    public static String amplitudeMediaVideo = "video";
    public static String amplitudeMediaAudio = "audio";

    // camera name
    public static String amplitudeCameraNameKey = "name";

    // session type
    public static String amplitudeMediaConnectionSessionTypeKey = "session.type";
    /**
     * Takes amplitudeMediaConnectionTypeTCP or amplitudeMediaConnectionTypeRTP as its value.
     */
    public static String amplitudeMediaConnectionTypeKey = "connection.type";
    /**
     * This has the same string as amplitudeOnboardingConnectionKey. The only value defined for it
     * here is "requested".
     */
    public static String amplitudeMediaConnectionStausKey = "connection";
    public static String amplitudeMediaConnectionRequested = "requested";
    /**
     * The only failure reason defined for this key is "timeout".
     */
    public static String amplitudeMediaconnectionFailedReasonKey = "failed.reason";
    public static String amplitudeMediaconnectionFailedReasonTimeout = "timeout";

    // Connection Type
    public static String amplitudeMediaConnectionTypeTCP = "TCP";
    /**
     * Connection types are upper case, while session types below are lower case. The strings are
     * sent exactly as written, so the case matters.
     */
    public static String amplitudeMediaConnectionTypeRTP = "RTP";

    // Session Type
    public static String amplitudeMediaSessionTypeP2P = "p2p";
    /**
     * The values for the "session.type" property.
     */
    public static String amplitudeMediaSessionTypeServer = "server";


    // online
    public static String amplitudeCameraOnlineKey = "online";

    // wifi percent
    public static String amplitudeCameraWifiPercentKey = "wifi(%)";

    // camera owner
    public static String amplitudeCameraOwnerKey = "owner";
    /**
     * The values for amplitudeCameraOwnerKey.
     */
    public static String amplitudeCameraOwnerSelf = "self";
    public static String amplitudeCameraOwnerFriend = "friend";

    //View name
    public static String amplitudeLaunchView = "viewPage.launchView";
    /**
     * Page names use the "viewPage." prefix, matching amplitudeLaunchView. amplitudeLoginView
     * capitalises its suffix differently ("Login"), so text comparisons must match that case.
     */
    public static String amplitudeIntroductionView = "viewPage.introductionView";
    public static String amplitudeLiveView = "viewPage.live";
    public static String amplitudeCameraControlView = "viewPage.cameraControlView";
    public static String amplitudeEventsView = "viewPage.events";
    public static String amplitudeAppSettingsView = "viewPage.appSettings";

    // AccountSettings in Onboarding
    public static String amplitudeOnboardingSetupAccountSettings = "onboarding.setup.accountSettings";

    // MotionDetectionSettings view
    public static String amplitudeMotionDetectionSettings = "viewPage.motionDetectionSettings";

    // FaceDetectionList view
    public static String amplitudeFaceDetectionList = "viewPage.faceDetectionList";

    // UpgradeCloudStorage view
    public static String amplitudeUpgradeCloudStorage = "viewPage.upgradeCloudStorage";

    // CameraSettings view
    public static String amplitudeCameraSettings = "viewPage.cameraSettings";

    // login in Onboarding
    public static String amplitudeOnboardingSetupLogin = "onboarding.setup.login";

    // Login view
    public static String amplitudeLoginView = "viewPage.Login";

    // Login time duration
    public static String amplitudeLoginTimeDuration = "login.time.duration";

    // duration
    public static String amplitudeLoginTimeDurationKey = "duration(sec)";

    // view source
    public static String amplitudeLoginViewSourceKey = "viewSource";

    // view Name "LoginView"
    public static String amplitudeLoginFromLoginView = "LoginView";

    // view Name "LaunchView"
    public static String amplitudeLoginFromLaunchView = "LaunchView";

    // view Name "Reconnection"
    public static String amplitudeLoginFromReconnection = "Reconnection";

    // View Name "Onboarding"
    public static String amplitudeLoginFromCamOnboarding = "Onboarding";

    // duration start from click on start video button in Camera Control
    public static String amplitudeMediaConnectionFromStartVideo = "start video";


    // login error timeout
    public static String amplitudeLoginErrorTimeout = "login.error.timeout";

    // auth.loseServerConnection
    public static String amplitudeAuthLoseServerConnection = "auth.loseServerConnection";

    // auth.login
    public static String amplitudeAuthLogin = "auth.login";

    // auth.login.result
    public static String amplitudeAuthLoginResultKey = "auth.login.result";

    // auth.login.failed.reason
    public static String amplitudeAuthLoginFailedReason = "auth.login.failed.reason";

}
