/*
 * Shows a camera's firmware version, the importance of an available upgrade and its release notes,
 * and lets the user start the upgrade. onCreate finds the device from the alias passed in the
 * intent. If the device has no cached firmware info, it shows a wait dialog and asks
 * DevicesManager for it. updateViews fills the screen from whatever is cached and runs again when
 * the retrieval-succeeded callback arrives. Starting an upgrade, or resuming while one is in
 * progress, replaces the whole content view with the in-progress fragment. The activity also
 * closes itself on the EventBus logout event.
 */
package com.elmevel.tendsecure.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FirmwareInfo;
import com.renriza.mobilesdk.FirmwareUpgradeAvailable;
import com.renriza.mobilesdk.UpgradeImportanceLevel;
import com.renriza.util.RenrizaCookieManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.FirmwareUpdateInProgressFragment;
import com.elmevel.tendsecure.util.FirmwareUpdateUtil;
import com.elmevel.tendsecure.util.Utils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This Activity will let the user Update the camera's FW.
 */
public class FirmwareUpdateActivity extends AppCompatActivity implements View.OnClickListener,  DevicesManager.FirmwareInfoListener {

    /**
     * This stays null when there are no extras, no DevicesManager instance, or no device for the
     * alias; updateViews and retrieveFirmwareInfo then do nothing.
     */
    private Device mDevice;
    /**
     * A single dialog is created lazily and reused across showProgressDialog calls.
     */
    private ProgressDialog mProgressDialog;

    private Button mUpdateFirmwareBtn;
    private TextView mUpdatingFirmwareMsg;
    /**
     * Result code returned to the calling activity once an upgrade has been started.
     */
    public static final int FINISH_FW_UPGRADING = 6;
    int progressStatus = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware_update);

        initActionBar();
        // The device must be resolved before the firmware lookup and the view update, because both
        // read mDevice.
        getPassedExtra();
        retrieveFirmwareInfo();
        updateViews();
    }

    /**
     * Get the device by the alias passed in the extras, if the DevicesManager is available.
     */

    private void getPassedExtra() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String deviceAlias = b.getString("deviceAlias");
            if(DevicesManager.getInstance() != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
        }
    }

    /**
     * Init the action Bar settings.
     */
    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            Utils.setActionbarSettings(mActionBar);
            View customActionBarView = mActionBar.getCustomView();
            TextView titleText = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            titleText.setText(getString(R.string.update_firmware));

            TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backArrowTextView.setOnClickListener(this);
        }
    }

    /**
     * Renders the device's cached firmware state. It runs once from onCreate, when the info may
     * still be missing, and again after a successful retrieval.
     */
    private void updateViews(){
        // init Views
        if(mDevice != null) {
            mUpdatingFirmwareMsg = (TextView) findViewById(R.id.update_firmware_text_msg);

            mUpdateFirmwareBtn = (Button) findViewById(R.id.update_firmware_btn);
            if(mUpdateFirmwareBtn != null){
                mUpdateFirmwareBtn.setOnClickListener(this);
                TextView lowBatteryAlertTextView = (TextView) findViewById(R.id.firmware_update_description);
                String firmwareUpdateDescription;
                // Example: with a battery level of 20 and a threshold of 30 the button is disabled
                // and the alert message shows 30.
                if(isCameraBatteryLevelTooLow()){
                    mUpdateFirmwareBtn.setEnabled(false);
                    // The threshold is not null here, because isCameraBatteryLevelTooLow returns
                    // true only when both values are present.
                    int threshold = mDevice.getStatus().getPower().getBatteryLevelThresholdForFirmwareUpgrade();
                    firmwareUpdateDescription = String.format(getString(R.string.updating_firmware_low_battery_alert_msg), threshold);
                } else{
                    mUpdateFirmwareBtn.setEnabled(true);
                    firmwareUpdateDescription = getString(R.string.update_firmware_warning);
                }

                lowBatteryAlertTextView.setText(firmwareUpdateDescription);
            }

            TextView currentVersion = (TextView) findViewById(R.id.firmware_update_current_version_textview);
            TextView newVersion = (TextView) findViewById(R.id.firmware_update_new_version_textview);
            TextView importanceLevel = (TextView) findViewById(R.id.firmware_update_importance_level_textview);
            TextView releaseNotes = (TextView) findViewById(R.id.firmware_update_release_notes);

            FirmwareInfo fwInfo = null;
            if(mDevice.getHardware() != null) {
                fwInfo = mDevice.getHardware().getFirmwareInfo();
            }
            if(fwInfo != null) {
                String currentVersionValue = fwInfo.getCurrentVersion();
                FirmwareUpgradeAvailable newFwInfo = fwInfo.getUpgradeAvailable();

                // When the info exists but no upgrade is offered, the version, importance and
                // notes views are left untouched.
                if(newFwInfo != null){
                    WebView releaseNotesWebView = (WebView) findViewById(R.id.release_notes_webview);
                    LinearLayout releaseNotesNativeView = (LinearLayout) findViewById(R.id.release_notes_native_views);

                    String releaseNotesUrl = newFwInfo.getReleaseNotesUrl();
                    // A release-notes URL takes priority: the web view replaces the native views,
                    // and the version and importance texts are not filled in.
                    if(releaseNotesUrl != null) {
                        releaseNotesNativeView.setVisibility(View.GONE);
                        releaseNotesWebView.setVisibility(View.VISIBLE);
                        releaseNotesWebView.getSettings().setJavaScriptEnabled(true);
                        // Appends the device id, a fixed partner id and the default locale as
                        // query parameters. For an English US locale the URL ends with
                        // "&locale=en_US".
                        releaseNotesUrl += "?deviceId=" + mDevice.getDeviceId() + "&partnerId=" + "TendSecure" + "&locale=" + Locale.getDefault().toString();
                        // The session cookie is set only when the cookie manager reports none for
                        // this URL, so the page can load in the signed-in session.
                        if(!RenrizaCookieManager.isCookieEnabled(releaseNotesUrl)){
                            RenrizaCookieManager.setSessionCookieForWebView(releaseNotesUrl);
                        }
                        releaseNotesWebView.loadUrl(releaseNotesUrl);
                    }
                    else {
                        releaseNotesNativeView.setVisibility(View.VISIBLE);
                        releaseNotesWebView.setVisibility(View.GONE);

                        String newVersionValue = newFwInfo.getVersion();
                        String releaseNotesValue = newFwInfo.getReleaseNotesPlainText();
                        String importanceLevelValue = "";

                        UpgradeImportanceLevel level = newFwInfo.getImportanceLevel();
                        // A missing level is treated as NORMAL, which falls into the default case
                        // and hides the importance line.
                        if(level == null) level = UpgradeImportanceLevel.NORMAL;
                        switch(level){
                            case CRITICAL:
                                importanceLevelValue = getString(R.string.firmware_update_importance_level_critical);
                                importanceLevel.setVisibility(View.VISIBLE);
                                break;
                            case IMPORTANT:
                                importanceLevelValue = getString(R.string.firmware_update_importance_level_important);
                                importanceLevel.setVisibility(View.VISIBLE);
                                break;
                            default:
                                importanceLevel.setVisibility(View.GONE);
                                break;
                        }

                        // Null versions become empty strings, so the format strings never print
                        // "null".
                        if(currentVersionValue == null) currentVersionValue = "";
                        if(newVersionValue == null) newVersionValue = "";

                        currentVersion.setText(String.format(getString(R.string.firmware_update_current_version), currentVersionValue));
                        newVersion.setText(String.format(getString(R.string.firmware_update_new_version), newVersionValue));
                        importanceLevel.setText(String.format(getString(R.string.firmware_update_importance_level), importanceLevelValue));
                        releaseNotes.setText(releaseNotesValue);
                    }
                }
            }else{
                // Without firmware info every field is formatted with an empty value and the
                // release notes are cleared.
                currentVersion.setText(String.format(getString(R.string.firmware_update_current_version), ""));
                newVersion.setText(String.format(getString(R.string.firmware_update_new_version), ""));
                importanceLevel.setText(String.format(getString(R.string.firmware_update_importance_level), ""));
                releaseNotes.setText("");
            }
        }

    }

    /**
     * Fetches firmware info only when the device has none cached; the result arrives through this
     * activity's FirmwareInfoListener callbacks.
     */
    private void retrieveFirmwareInfo(){
        if(mDevice != null) {
            FirmwareInfo fwInfo = null;
            if(mDevice.getHardware() != null) {
                fwInfo = mDevice.getHardware().getFirmwareInfo();
            }
            if(fwInfo == null) {
                showProgressDialog(R.string.dialog_please_wait, null);
                DevicesManager.getInstance().retrieveFirmwareInfo(mDevice.getDeviceId(), this);
            }
        }
    }

    /**
     * This returns true only when the power status, the battery level and the threshold are all
     * present and the level is strictly below the threshold. A level equal to the threshold counts
     * as enough.
     */
    private boolean isCameraBatteryLevelTooLow(){
        boolean result = false;
        if(mDevice != null && mDevice.getStatus() != null && mDevice.getStatus().getPower() != null){
            Integer battLevel = mDevice.getStatus().getPower().getBatteryLevel();
            Integer battLevelThreshold = mDevice.getStatus().getPower().getBatteryLevelThresholdForFirmwareUpgrade();
            if(battLevel != null && battLevelThreshold != null){
                if(battLevel < battLevelThreshold) result = true;
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so returning to the screen during an upgrade shows the
        // progress fragment.
        checkInitialState();
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away.
        dismissProgressDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnLogOutFinishedEvent event){
        finish();
    }

    private void checkInitialState(){
        if(FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(mDevice)){
            showFirmwareUpdateInProgressFragment();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_firmware_btn:
                updateFW();
                break;
            case R.id.actionbar_back_arrow:
                finish();
                break;
        }
    }



    /**
     * Report the upgrade to the caller, start it and show the in-progress screen.
     */
    private void updateFW() {
        // The result is set before the upgrade starts, so the caller gets FINISH_FW_UPGRADING
        // whenever this activity later finishes.
        setResult(FINISH_FW_UPGRADING);
        FirmwareUpdateUtil.SHARED_INSTANCE.upgradeFirmware(mDevice);
        showFirmwareUpdateInProgressFragment();
    }

    private void showFirmwareUpdateInProgressFragment(){
        Fragment fragment = FirmwareUpdateInProgressFragment.newInstance();
        // This replaces android.R.id.content, covering the whole layout, and is not added to the
        // back stack, so back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }


    public void showProgressDialog(int resId, DialogInterface.OnCancelListener cancelListener){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
        }
        String message = getString(resId);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A listener is set only when one is given, so a listener from an earlier call stays on
        // the reused dialog.
        if(cancelListener != null){
            mProgressDialog.setOnCancelListener(cancelListener);
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFirmwareInfoRetrievalSucceeded(String deviceId) {
        // Firmware info is now cached on the device, so updateViews can fill in the version and
        // release-notes views.
        dismissProgressDialog();
        updateViews();
    }

    @Override
    public void onFirmwareInfoRetrievalFailed(String deviceId, int errorCode, ErrorResponse errorResponse) {
        // On failure only the dialog closes; the screen keeps the empty values that updateViews
        // set in onCreate.
        dismissProgressDialog();
    }
}
