/*
 * Pairs push-to-talk audio to a device with a voice-effect toggle, finding the device by the
 * "deviceAlias" argument. onCreate resolves the device and starts app audio if none is playing.
 * onCreateView wires one touch listener to both the layout and the icon, and onActivityCreated
 * sets the toggle and labels from the stored per-device UI settings. A press builds and starts a
 * TalkbackManager using the toggle's current effect, and a release or cancel stops it and posts a
 * CCTalkBackEvent. Toggle events arrive over EventBus only between onResume and onPause, and each
 * one writes the chosen effect back through UiSettingsManager.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.im.TalkbackManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.TalkbackUiSettings;
import com.renriza.mobilesdk.UiSettingsForDevice;
import com.renriza.mobilesdk.UiSettingsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.cam_controls.CCMinionToggleEvent;
import com.elmevel.tendsecure.events.cam_controls.CCTalkBackEvent;
import com.elmevel.tendsecure.util.AppAudioPlayer;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.elmevel.tendsecure.view.MinionToggleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment passes itself as the listener to updateUiSettingsForDevice, but both callbacks are
 * empty, so the result of a save changes nothing here.
 */
public class TalkBackFragment extends Fragment implements UiSettingsManager.UiSettingsForDeviceUpdateListener {
    private TalkbackManager
            _talkBackMng = null;    // Handler object to talk back
    private TextView
            _talkBackButtonView,    // Talk back button
            _effectIndicatorText;
    private MinionToggleView    // Minion toggle
            _minionToggleView;
    /**
     * Stays null when there are no arguments or no DevicesManager instance; the press, toggle and
     * resume paths then skip their device work.
     */
    private Device
            _device;    // the device

    /* ***************************************************************************
        Method: getPassedArgument
     *************************************************************************** */
    private void getPassedArgument() {

        // retrieve the passed params
        Bundle args = getArguments();

        // Both checks are needed because the fragment may be created without a bundle and the
        // manager singleton may not exist yet.
        if (args != null && DevicesManager.getInstance() != null) {
            String deviceAlias = args.getString("deviceAlias");
            _device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        }
    }

    /* ***************************************************************************
        Method: onTalkBackTouched
        Description: Handle the touch for - talkback
     *************************************************************************** */
    private View.OnTouchListener onTalkBackTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only DOWN, UP and CANCEL are handled. MOVE and every other action change nothing.
            switch (event.getAction()) {
                // start talking
                case MotionEvent.ACTION_DOWN:
                    // The UI update and event run before the device check, so a press still gives
                    // feedback when no device was resolved.
                    _talkBackButtonView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_white));
                    EventBus.getDefault().post(new CCTalkBackEvent(true, true));

                    if (_device != null) {
                        // A new manager is made on every press from the device alias rather than
                        // reusing the previous one.
                        _talkBackMng = new TalkbackManager(_device.getDeviceAlias());
                        // The effect comes from the toggle's mode at press time, not from the
                        // stored settings, so a toggle change takes effect on the next press.
                        if (_minionToggleView.getToggleMode() == MinionToggleView.MODE.MINION) {
                            _talkBackMng.setTalkbackEffect(TalkbackManager.TalkbackEffect.MINION);
                        } else {
                            _talkBackMng.setTalkbackEffect(TalkbackManager.TalkbackEffect.NONE);
                        }
                        _talkBackMng.start();
                    }
                    break;

                // stop talking
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    _talkBackButtonView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_grey));
                    // The posted flag pair depends on whether this device's AV state equals 1: if
                    // so (false, false), otherwise (true, false).
                    if (TendVideoPlayerUtil.SHARED_INSTANCE.getAV_STATE(_device) == 1) {
                        EventBus.getDefault().post(new CCTalkBackEvent(false, false));
                    } else {
                        EventBus.getDefault().post(new CCTalkBackEvent(true, false));
                    }
                    // The null check covers a release that comes without any earlier press that
                    // had a device.
                    if (_talkBackMng != null) {
                        _talkBackMng.stop();
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // runs after this listener.
            return false;
        }
    };

    /* ***************************************************************************
        Method: onEvent
        Description: get the event from the toggle and store the selected voice
            effect in the device UI settings
     *************************************************************************** */
    @Subscribe
    public void onEvent(CCMinionToggleEvent event) {
        // The device id is the key for the stored settings, so nothing is saved or relabelled
        // without it.
        if (_device != null && _device.getDeviceId() != null) {
            UiSettingsForDevice uiSettingsForDevice = UiSettingsManager.getInstance().getUiSettingsForDevice(_device.getDeviceId());
            // A missing settings object is created fresh, so the first toggle on a device still
            // gets stored.
            if (uiSettingsForDevice == null) {
                uiSettingsForDevice = new UiSettingsForDevice();
            }

            TalkbackUiSettings talkbackUiSettings = uiSettingsForDevice.getTalkbackUiSettings();
            // The same applies to the talkback sub-settings, which may be absent even when the
            // device settings exist.
            if (talkbackUiSettings == null) {
                talkbackUiSettings = new TalkbackUiSettings();
            }

            // Any mode other than NONE or MINION leaves the effect and labels as they were, but
            // the settings are still saved below.
            switch (event.getMode()) {
                case NONE:
                    talkbackUiSettings.setEffect(TalkbackManager.TalkbackEffect.NONE);
                    _talkBackButtonView.setText(getString(R.string.icon_talkback));
                    _effectIndicatorText.setText(getString(R.string.normal_voice));
                    break;
                case MINION:
                    talkbackUiSettings.setEffect(TalkbackManager.TalkbackEffect.MINION);
                    _talkBackButtonView.setText(getString(R.string.icon_talk_back_minion));
                    _effectIndicatorText.setText(getString(R.string.minions_voice));
                    break;
            }
            uiSettingsForDevice.setTalkbackUiSettings(talkbackUiSettings);
            // Saves the whole device settings object with the updated talkback part attached.
            UiSettingsManager.getInstance().updateUiSettingsForDevice(_device.getDeviceId(), uiSettingsForDevice, this);
        }
    }

    /* *************************************************************************
          Method: onResume
          Description: register event bus
         ************************************************************************* */
    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means toggle events reach onEvent only
        // while the fragment is resumed.
        super.onResume();
        //register event bus listener
        EventBus.getDefault().register(this);

        // Restart audio that onPause stopped while the fragment stayed alive.
        if (!AppAudioPlayer.isPlayingAudio() && _device != null) {
            // Repeats the start step from onCreate, so audio stopped by onPause resumes when the
            // fragment comes back without being recreated.
            AppAudioPlayer.SHARED_INSTANCE.startAudio(_device.getDeviceAlias());
            EventBus.getDefault().post(new CCTalkBackEvent(true, false));
        }
    }

    /* *************************************************************************
          Method: onPause
          Description: unregister event bus
         ************************************************************************* */
    @Override
    public void onPause() {
        super.onPause();

        //unregister event bus listener
        EventBus.getDefault().unregister(this);

        // Uses the no-argument AV state, not the per-device form used on release; audio is stopped
        // unless that state equals 1.
        if (TendVideoPlayerUtil.SHARED_INSTANCE.getAV_STATE() != 1) {
            AppAudioPlayer.SHARED_INSTANCE.stopAudio();
        }
    }

    /* *************************************************************************
          Method: onCreate
     ************************************************************************* */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the audio check, which needs _device to be resolved.
        getPassedArgument();
        if (!AppAudioPlayer.isPlayingAudio() && _device != null) {
            AppAudioPlayer.SHARED_INSTANCE.startAudio(_device.getDeviceAlias());
            EventBus.getDefault().post(new CCTalkBackEvent(true, false));
        }
    }

    /* ***************************************************************************
        Method: onCreateView
        Description: init view of the fragment
     *************************************************************************** */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_talkback, container, false);

        //init views
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because it writes to the toggle and text views that initViews
        // assigns.
        checkToggleInitialState();
    }

    /* ***************************************************************************
        Method: checkToggleInitialState
        Description: Determine whether minion voice is enabled or disabled. If it's
            currently enabled in the UI settings, then we should configure the
            minion switch on the fragment view to be checked, if disabled, then
            we should configure the toggle to off. If no UI settings found, toggle
            off by default.
     *************************************************************************** */
    private void checkToggleInitialState()
    {
        // Without a device or id the method does nothing, and the toggle and labels keep their
        // layout defaults.
        if (_device != null && _device.getDeviceId() != null) {
            UiSettingsForDevice uiSettingsForDevice = UiSettingsManager.getInstance().
                    getUiSettingsForDevice(_device.getDeviceId());
            if (uiSettingsForDevice != null && uiSettingsForDevice.getTalkbackUiSettings() != null &&
                    uiSettingsForDevice.getTalkbackUiSettings().getEffect() != null) {
                // Any stored effect other than MINION, including NONE, is shown as normal voice.
                switch (uiSettingsForDevice.getTalkbackUiSettings().getEffect()) {
                    case MINION:
                        _minionToggleView.setUIMode(MinionToggleView.MODE.MINION);
                        _talkBackButtonView.setText(getString(R.string.icon_talk_back_minion));
                        _effectIndicatorText.setText(getString(R.string.minions_voice));
                        break;
                    default:
                        _minionToggleView.setUIMode(MinionToggleView.MODE.NONE);
                        _talkBackButtonView.setText(getString(R.string.icon_talkback));
                        _effectIndicatorText.setText(getString(R.string.normal_voice));
                        break;
                }
            } else {
                // Both branches do the same thing: the toggle is forced to NONE with the
                // normal-voice label, and the button icon is left unchanged.
                if (_minionToggleView.getToggleMode() == MinionToggleView.MODE.MINION) {
                    _minionToggleView.setUIMode(MinionToggleView.MODE.NONE);
                    _effectIndicatorText.setText(getString(R.string.normal_voice));
                } else {
                    _minionToggleView.setUIMode(MinionToggleView.MODE.NONE);
                    _effectIndicatorText.setText(getString(R.string.normal_voice));
                }
            }
        }
    }

    /* ***************************************************************************
        Method: initViews
        Description: Initialize View
     *************************************************************************** */
    private void initViews(View rootView) {
        // get view objects
        RelativeLayout talkBackLayout = (RelativeLayout) rootView.findViewById(R.id.talk_back_layout);
        // Both the layout and the icon get the same listener, so a press on either one starts and
        // stops talkback.
        talkBackLayout.setOnTouchListener(onTalkBackTouched);

        _effectIndicatorText = (TextView) rootView.findViewById(R.id.effect_text_indicator);
        _minionToggleView = (MinionToggleView) rootView.findViewById(R.id.effect_switch);
        _talkBackButtonView = (TextView) rootView.findViewById(R.id.talkback_icon);
        // This is assigned after the layout listener, but both share the one listener instance, so
        // their order does not matter.
        _talkBackButtonView.setOnTouchListener(onTalkBackTouched);
    }

    @Override
    public void onUiSettingsForDeviceUpdateSucceeded(String deviceId) {
    }

    @Override
    public void onUiSettingsForDeviceUpdateFailed(String deviceId, int responseCode, ErrorResponse errorResponse) {
    }
}
