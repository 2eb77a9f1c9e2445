/*
 * Shows and edits a camera's audio-alert settings for one device found through the fragment
 * arguments. In onCreate the fragment resolves the device and caches its mic event flag and
 * sensitivity. onCreateView then builds the header toggle, the footer notification toggle and the
 * sensitivity seek bar from those cached values. While started, it listens on the default EventBus
 * for audio-alert toggle events, which store the chosen mode and swap the header message and
 * footer. Releasing the seek bar sends the new sensitivity to the device.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.MicSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCAudioAlertToggleEvent;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.view.AudioAlertToggle;
import com.elmevel.tendsecure.view.NotificationToggle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioAlertFragment extends Fragment implements FragmentOnBackPressedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Filled from the mic settings in onCreate; with no device or no mic settings these stay false
     * and 0, which hides the footer and starts the seek bar at 0.
     */
    private boolean isEventsEnabled;
    private int mEventSensitivity;
    private Device mDevice;

    private View footerView;
    private TextView audioAlertMsgView;

    /**
     * Runs only between onStart and onStop, after onCreateView has set both view fields, so the
     * visibility changes never touch unset views.
     */
    @Subscribe
    public void onEvent(CCAudioAlertToggleEvent event) {
        // Modes are compared ignoring case; any other mode leaves the stored preference, the
        // activity result and the views unchanged.
        if (event.getMode().equalsIgnoreCase("on_mode")) {
            SharedPrefsHelper.setAudioAlertMode(getActivity(), getString(R.string.option_enabled_mode));
            // Setting RESULT_OK lets the calling activity know the alert mode changed.
            getActivity().setResult(Activity.RESULT_OK);
            audioAlertMsgView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
        } else if (event.getMode().equalsIgnoreCase("off_mode")) {
            SharedPrefsHelper.setAudioAlertMode(getActivity(), getString(R.string.option_disabled_mode));
            getActivity().setResult(Activity.RESULT_OK);
            audioAlertMsgView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device must be resolved first, because initDeviceSettings reads its settings and
        // skips everything when it is null.
        getPassedBundle();
        initDeviceSettings();
    }

    public void initDeviceSettings() {
        if (mDevice != null) {
            MicSettings micSettings = mDevice.getSettings().getMicSettings();

            if (micSettings != null) {
                isEventsEnabled = micSettings.isEventsEnabled();
                mEventSensitivity = micSettings.getEventSensitivity();
            }
        }
    }

    /**
     * A device id takes precedence over an alias; with neither, mDevice stays null and both
     * toggles receive null.
     */
    public void getPassedBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceId = bundle.getString("deviceId");
            String deviceAlias = bundle.getString("deviceAlias");

            if (deviceId != null) {
                mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            } else if (deviceAlias != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_alerts, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        View headerView = view.findViewById(R.id.audio_alert_header_container);
        audioAlertMsgView = (TextView) headerView.findViewById(R.id.audio_alert_message);
        AudioAlertToggle audioAlertToggle = (AudioAlertToggle) headerView.findViewById(R.id.audio_alert_toggle);
        audioAlertToggle.setDevice(mDevice);

        footerView = view.findViewById(R.id.audio_alert_footer_container);
        NotificationToggle notificationToggle = (NotificationToggle) footerView.findViewById(R.id.notification_toggle);
        notificationToggle.setDevice(mDevice);
        SeekBar seekBar = (SeekBar) footerView.findViewById(R.id.audio_sensitivity_seek_bar);
        // Progress runs from 0 to 5, and the stored sensitivity is used as the progress directly;
        // for example, a sensitivity of 3 puts the thumb on the third of five steps.
        seekBar.setMax(5);
        seekBar.setProgress(mEventSensitivity);
        seekBar.setOnSeekBarChangeListener(this);

        updateUI();
    }

    /**
     * Hides only one of the two areas and leaves the other with its layout visibility: the footer
     * when events are off, the header message when they are on.
     */
    public void updateUI() {
        if (!isEventsEnabled) {
            footerView.setVisibility(View.GONE);
        } else {
            audioAlertMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the bus never holds this
        // fragment after it stops.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The sensitivity is sent only when the thumb is released, so a drag from 1 to 4 produces
        // a single update with 4.
        DeviceUpdateUtil.SHARED_INSTANCE.updateMicSensitivityLevel(mDevice, seekBar.getProgress());
    }
}
