/*
 * Runs the live-view screen: a pager with one page per camera, a video surface for the selected
 * camera, and a list of quick-setting rows under it. Device, service-status, face and subscription
 * data come from the SDK managers' caches, and each manager callback that reports new data
 * rebuilds the row list. The field mDevice holds the selected camera and is shared by every path:
 * page selection, device updates, the firmware prompts and the row taps. Selecting a page stops
 * the shared player, switches mDevice, may show one prompt, and then refreshes the page view and
 * the rows. Video runs only while the main activity shows the first tab; a sleeping camera gets a
 * wake-up animation, and streaming starts once it reports online.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicePower;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FaceIdentity;
import com.renriza.mobilesdk.FacesManager;
import com.renriza.mobilesdk.FirmwareInfo;
import com.renriza.mobilesdk.FirmwareUiSettings;
import com.renriza.mobilesdk.FirmwareUpgradeAvailable;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Product;
import com.renriza.mobilesdk.ServicesManager;
import com.renriza.mobilesdk.UiSettingsForDevice;
import com.renriza.mobilesdk.UiSettingsManager;
import com.renriza.mobilesdk.UpgradeImportanceLevel;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.CameraControlsActivity;
import com.elmevel.tendsecure.activity.CameraSettingsActivity;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;
import com.elmevel.tendsecure.activity.FaceRecognitionActivity;
import com.elmevel.tendsecure.activity.FirmwareUpdateActivity;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.activity.PetHighlightGenerateActivity;
import com.elmevel.tendsecure.activity.TroubleshootingActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.CircularViewPagerAdapter;
import com.elmevel.tendsecure.adapter.CommonSettingsAdapter;
import com.elmevel.tendsecure.application.ApplicationCallBackHandler;
import com.elmevel.tendsecure.events.ASOnCameraSettingChangeEvent;
import com.elmevel.tendsecure.events.DeviceListRetrievedEvent;
import com.elmevel.tendsecure.events.cam_controls.CCAudioPlayerEvent;
import com.elmevel.tendsecure.events.main.MACameraSettingsEvent;
import com.elmevel.tendsecure.events.main.MAVideoPlayerClickEvent;
import com.elmevel.tendsecure.model.CameraChangeModel;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.util.AppAudioPlayer;
import com.elmevel.tendsecure.util.CircularViewPagerHandler;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.FirmwareUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.MainViewPager;
import com.elmevel.tendsecure.view.VideoPlayerGLSurface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainCameraListFragment extends Fragment implements View.OnClickListener, DevicesManager.DeviceUpdateListener,
        CameraChangeModel.OnCameraChangeListener, AdapterView.OnItemClickListener, ServicesManager.ServiceStatusFullListener,
        UiSettingsManager.UiSettingsForDeviceUpdateListener,
        ServicesManager.UserLevelAvailableSubscriptionProductsListener {

    /**
     * Alias of the camera to open first. It is set from outside before the view is built, read by
     * setViewPagerAdapter and initInitialDevice, and cleared in onActivityCreated so a later
     * rebuild starts at page 0.
     */
    private String deviceAliasFromNotification;

    /**
     * The camera on the selected page. Most methods read it and none copy it, so each change of
     * page or device update that replaces it affects every later row, dialog and video call.
     */
    private Device mDevice;
    private CircularViewPagerAdapter mCircularViewPagerAdapter;
    private TextView mRightArrow;
    private TextView mLeftArrow;
    private static final String TAG = MainCameraListFragment.class.getSimpleName();
    public static final int DEVICE_DELETED_SUCCESS = 5;
    private static final int REQUEST_CODE_CAMERA_SETTINGS_OPTION_ACTIVITY = 1;
    private static final int REQUEST_CODE_CAMERA_SETTINGS_ACTIVITY = 2;
    private MainViewPager mViewPager;
    /**
     * Stays true until the first page selection, so onFirmwareInfoRetrieved does nothing before a
     * page has been handled.
     */
    private boolean isFirstTime = true;

    private CommonSettingsAdapter mCommonSettingsAdapter;
    /**
     * Keeps a second firmware dialog from opening while one is open or pending; only the dismiss
     * listeners and the 24-hour reminder check clear it.
     */
    private boolean fwUpgradeDialogShown;

    /**
     * True while the selected camera is being woken for video; it gates the wake-up icon loop and
     * the automatic start in startVideoOnDeviceUpdated.
     */
    private boolean cameraWakingUp = false;
    /**
     * Set just before the controls screen opens so the next onPause keeps the stream running;
     * onPause resets it.
     */
    private boolean startingCameraControlsActivity = false;

    private Handler videoStartHandler = new Handler();
    /**
     * These ids tag the rows built in getCameraCommonSettingsModel, and onItemClick switches on
     * the same strings, so a row id and its case must change together.
     */
    public static final String CAMERA_SETTINGS_MOTION_DETECTION = "motion_detection";
    public static final String CAMERA_SETTINGS_FIRMWARE_UPDATE = "firmware_update";
    public static final String CAMERA_SETTINGS_CAMERA_STATUS_ICONS = "camera_status_icons";
    public static final String CAMERA_SETTINGS_HIGHLIGHT_REELS = "highlight_reels";
    public static final String CAMERA_SETTINGS_FACE_RECOGNITION = "face_recognition";
    public static final String CAMERA_SETTINGS_SUBSCRIPTION_UPGRADE = "subscription_upgrade";

    private ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                try {
                    // The position is checked against the device manager's current list, not
                    // against the adapter, so a page left over after a camera was removed does
                    // nothing.
                    if (pos < DevicesManager.getInstance().getDeviceAliasList(DevicesManager.DeviceOwner.ALL, false).size() && pos >= 0) {
                        updateNavigationArrowsVisibility();
                        // The video is stopped before mDevice is replaced, so the stop applies to
                        // the camera that was showing.
                        stopVideo();
                        String deviceAlias = mCircularViewPagerAdapter.getItem(pos);
                        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
                        isFirstTime = false;
                        boolean showingFirmwareDialog = false;
                        // The firmware prompt is offered only for a camera that is awake and not
                        // already upgrading. The face-profile prompt runs only when no firmware
                        // dialog was started, so the two never open at once.
                        if (mDevice != null && !Utils.isDeviceOfflineOrSleeping(mDevice)
                                && !mDevice.getStatus().isFirmwareUpgradeInProgress()) {
                            showingFirmwareDialog = promptFirmwareUpgrade(mDevice);
                        }
                        if (!showingFirmwareDialog) {
                            promptFdfrProfile(mDevice);
                        }
                        updateCameraView();
                        if (getView() != null) {
                            ListView commonSettingsListView = (ListView) getView().findViewById(R.id.common_settings_list_view);
                            // The rows are hidden, refreshed for the new camera, and then faded
                            // back in by animateCommonListView, so the old camera's rows are not
                            // seen during the switch.
                            commonSettingsListView.setVisibility(View.INVISIBLE);
                            checkCommonSettingsInitialStates(mDevice);
                        }
                        animateCommonListView();
                    }
                } catch (Exception e) {
                    // Any failure during the switch is logged and dropped, so one bad page cannot
                    // stop paging.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    /**
     * Must be called before the fragment's activity is created for it to pick the start page;
     * after that the value is cleared and not read again.
     */
    public void setCurrentDeviceAlias(String currentDeviceAlias) {
        deviceAliasFromNotification = currentDeviceAlias;
    }

    @Subscribe
    public void onEvent(MACameraSettingsEvent event) {
        // Posted on EventBus from elsewhere; opens the settings screen for whatever camera is
        // selected at that moment.
        openCameraSettings(mDevice);
    }

    @Subscribe
    public void onEvent(MAVideoPlayerClickEvent event) {
        // Taps do nothing unless the selected camera is online. A double tap opens the controls
        // screen and a single tap toggles live audio.
        if (mDevice != null && mDevice.getStatus() != null && mDevice.getStatus().isOnline()) {
            if (event.isDoubleTap()) {
                openCameraControls(mDevice);
            } else if (event.isSingleTap()) {
                if (AppAudioPlayer.isPlayingAudio()) {
                    AppAudioPlayer.SHARED_INSTANCE.stopAudio();
                    // The new audio state is posted on EventBus so other screens listening for it
                    // can follow the change.
                    EventBus.getDefault().post(new CCAudioPlayerEvent(false));
                    showAudioOnIcon(false);
                } else {
                    AppAudioPlayer.SHARED_INSTANCE.startAudio(mDevice.getDeviceAlias());
                    EventBus.getDefault().post(new CCAudioPlayerEvent(true));
                    showAudioOnIcon(true);
                }
            }
        }
    }

    /**
     * Shows the audio indicator with the on or off icon, then re-arms the hide timer. Because
     * pending hides are removed first, the indicator disappears 5000 ms after the last toggle, not
     * after the first one.
     */
    private void showAudioOnIcon(boolean isOn) {
        if (getView() != null) {
            int stringId;
            if (isOn) {
                stringId = R.string.icon_audio_alert;
            } else {
                stringId = R.string.icon_audio_offline;
            }

            LinearLayout audioMuteLayout = (LinearLayout) getView().findViewById(R.id.audio_mute_layout);
            TextView muteTextView = (TextView) getView().findViewById(R.id.mute_volume_icon);
            muteTextView.setText(getString(stringId));

            audioMuteLayout.setVisibility(View.VISIBLE);
            if (mHideAudioHandler != null && mHideAudioRunnable != null) {
                mHideAudioHandler.removeCallbacks(mHideAudioRunnable);
                mHideAudioHandler.postDelayed(mHideAudioRunnable, 5000);
            }
        }
    }

    private Handler mHideAudioHandler = new Handler();
    /**
     * Hides the audio indicator; it runs on the main thread after the delay. Errors are ignored
     * because the view can be gone by the time it runs.
     */
    private Runnable mHideAudioRunnable = () -> {
        try {
            if (getView() != null) {
                LinearLayout audioMuteLayout = (LinearLayout) getView().findViewById(R.id.audio_mute_layout);
                audioMuteLayout.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // no op
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is built here and not in onCreateView so that an alias set through
        // setCurrentDeviceAlias before this point chooses the start page.
        setViewPagerAdapter(deviceAliasFromNotification);
        deviceAliasFromNotification = null;
        if (getView() != null) {
            ListView commonSettingsListView = (ListView) getView().findViewById(R.id.common_settings_list_view);
            // The header shows who shares a camera that is not owned; getCameraCommonSettingsModel
            // toggles its visibility for each camera.
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_setting_header, null);

            ownerNameTextView = (TextView) headerView.findViewById(R.id.owner_text_view);
            if (ownerNameTextView != null) {
                ownerNameTextView.setText(getFriendsName());
            }

            // The header is added before the adapter is set, since older ListView versions reject
            // headers added after setAdapter. Because the header carries no data, taps on it reach
            // onItemClick with a null model and are ignored.
            commonSettingsListView.addHeaderView(headerView);
            commonSettingsListView.setOnItemClickListener(this);
            setCommonSettingsAdapter(commonSettingsListView);

            retrieveFaceIdentities();
        }
    }

    private TextView ownerNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on the bus here pairs with the unregister in onDetach, so the @Subscribe
        // handlers run only while the fragment is attached.
        EventBus.getDefault().register(this);
        // This runs before any view exists. It only chooses mDevice, starts the service-status
        // fetches and resets player state; the views are filled in later.
        initDevicesAPI();
        retrieveUserLevelSubscriptionList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.println(TAG, " OnDetach");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_stream, container, false);
        initViews(view);
        // The camera area is sized from the video height before the view is returned, so the first
        // layout pass already uses it.
        resizeVideoPlayerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.println(TAG, " OnResume");
        // Restores the audio indicator to the player's actual state after returning from another
        // screen.
        showAudioOnIcon(AppAudioPlayer.isPlayingAudio());
        Device device = TendVideoPlayerUtil.SHARED_INSTANCE.getDevice();
        // The stream restarts only when the shared player's last camera is still the selected one;
        // otherwise the page is left with its play icon.
        if (device != null && mDevice != null && device.getDeviceId() != null && device.getDeviceId().equals(mDevice.getDeviceId())) {
            startVideo();
        }
        // This fragment is the camera-change listener only while it is resumed, so OnCameraChange
        // can move the pager.
        CameraChangeModel.getInstance().setCameraChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.println(TAG, " OnPause");
        // Going to the controls screen leaves the stream running; any other pause stops it and
        // resets the page to its idle look.
        if (startingCameraControlsActivity) {
            startingCameraControlsActivity = false;
        } else {
            stopVideo();
            updateCameraView();
        }

        // Syncs the pager with the device list on every pause, so devices added or removed while
        // away are picked up.
        notifyViewPagerAdapter(false);
    }

    private void initDevicesAPI() {
        if (DevicesManager.getInstance() != null) {
            List<String> deviceAliasList = DevicesManager.getInstance().getDeviceAliasList(DevicesManager.DeviceOwner.ALL, false);
            if (deviceAliasList != null && !deviceAliasList.isEmpty()) {
                initServiceStatusForDevices(deviceAliasList);
                initInitialDevice(deviceAliasList);
                // This runs after the first device is chosen; each listed device gets its player
                // state reset.
                setDeviceAVState();
            }
        }
    }

    private void initInitialDevice(List<String> deviceAliasList) {
        String deviceAlias;
        // The requested alias is used only if it is still in the list; otherwise the first camera
        // is chosen. An empty list never reaches here, because initDevicesAPI checks for it first.
        if (deviceAliasFromNotification != null && deviceAliasList.contains(deviceAliasFromNotification)) {
            deviceAlias = deviceAliasFromNotification;
        } else {
            deviceAlias = deviceAliasList.get(0);
        }

        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        if (mDevice != null) {
            // This saves the chosen camera's recording and notification state to preferences
            // before the row list is first built.
            checkCommonSettingsInitialStates(mDevice);
        }
    }

    private void initServiceStatusForDevices(List<String> deviceAliasList) {
        // Starts one full service-status fetch per device. The answers arrive in
        // onServiceStatusFullRetrievalSucceeded and decide whether the highlight and face rows
        // appear.
        for (int i = 0; i < deviceAliasList.size(); i++) {
            String deviceAlias = deviceAliasList.get(i);
            Device device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);

            if (device != null) {
                retrieveServiceStatus(device);
            }
        }
    }

    private void setDeviceAVState() {
        List<String> deviceIdList = DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.ALL, false);
        if (deviceIdList != null && !deviceIdList.isEmpty()) {
            for (int i = 0; i < deviceIdList.size(); i++) {
                TendVideoPlayerUtil.SHARED_INSTANCE.updateDeviceAVState(deviceIdList.get(i), 0);
            }
        }
    }
    private void retrieveServiceStatus(Device device) {
        if (device != null && device.getDeviceId() != null) {
            ServicesManager.getInstance().retrieveServiceStatusFull(device.getDeviceId(), this);
        }
    }

    private void retrieveUserLevelSubscriptionList() {
        if (ServicesManager.getInstance() != null) {
            // The result is cached in the services manager;
            // onUserLevelAvailableProductsRetrievalSucceeded then rebuilds the rows so the
            // subscription row can appear.
            ServicesManager.getInstance().retrieveUserLevelSubscriptionProducts(null, this);
        }
    }

    /**
     * True only when the hosting activity is alive, its current tab is 0, the pager exists and
     * this fragment is visible. This assumes the host is a MainActivity, since the cast would fail
     * otherwise.
     */
    private boolean isLiveViewFragVisible() {
        boolean visible = false;
        if (Utils.isActivityAlive(getActivity())) {
            int currentTabItem = ((MainActivity) getActivity()).getCurrentItem();
            visible = mViewPager != null && currentTabItem == 0 && isVisible();
        }

        return visible;
    }

    private void retrieveFaceIdentities() {
        // The identities are fetched only when the cache is still null. On success the rows are
        // rebuilt so the face row shows the new count; a failure leaves the rows as they are.
        List<FaceIdentity> profileList = FacesManager.getInstance().getFaceIdentityList();
        if (profileList == null) {
            FacesManager.getInstance().retrieveFaceIdentities(new FacesManager.OnRetrieveFaceIdentitiesListener() {
                @Override
                public void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> faceIdentityList) {
                    notifyCommonSettingsAdapter();
                }

                @Override
                public void onRetrieveFaceIdentitiesFailed(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible only logs an analytics event. Becoming hidden stops the stream and
        // resets the page, so video does not run on another tab.
        if (isVisibleToUser) {
            Amplitude.getInstance().logEvent(Keys.amplitudeLiveView);
        } else {
            stopVideo();
            updateCameraView();
        }
    }

    public void notifyViewPagerAdapter(final boolean isDeleteCam) {
        // Calls arriving after the activity is gone or the fragment is detached are ignored. The
        // work itself is posted to the UI thread because device callbacks may arrive on other
        // threads.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (mCircularViewPagerAdapter != null) {
                List<String> deviceAliasList = DevicesManager.getInstance().getDeviceAliasList(DevicesManager.DeviceOwner.ALL, false);
                if (deviceAliasList != null) {
                        if (deviceAliasList.isEmpty()) {
                            stopVideo();
                        }

                        // With one page or none there is nowhere to move, so both arrow buttons
                        // are hidden.
                        if (mCircularViewPagerAdapter.getCount() <= 1) {
                            mLeftArrow.setVisibility(View.INVISIBLE);
                            mRightArrow.setVisibility(View.INVISIBLE);
                        }

                    if (deviceAliasList.isEmpty()) {
                            showNoDeviceView(true);
                        } else {
                            showNoDeviceView(false);
                        }
                    // Posted on EventBus each time, whether or not the list changed, so listeners
                    // can refresh their camera settings.
                    EventBus.getDefault().post(new ASOnCameraSettingChangeEvent());
                    // After a delete the adapter is rebuilt instead of updated (an update keeps the
                    // pages already made), and a page is selected again. The rebuild shows the
                    // no-camera page if the list is now empty.
                    if (isDeleteCam) {
                            setViewPagerAdapter();
                        } else
                            mCircularViewPagerAdapter.updateDeviceAlias(deviceAliasList);
                    }
                }
            });
    }

    private void resizeVideoPlayerView(View view) {
        RelativeLayout cameraViewLayout = (RelativeLayout) view.findViewById(R.id.camera_view_layout);
        // The layout is made 50 pixels taller than the video. For example, a video height of 600
        // gives 650.
        cameraViewLayout.getLayoutParams().height = Utils.getTendVideoHeight(getActivity()) + 50;
    }

    private void initViews(View view) {
        mViewPager = (MainViewPager) view.findViewById(R.id.frag_live_view_pager);
        // Page changes animate over 400 ms.
        mViewPager.setScrollDuration(400);
        mRightArrow = (TextView) view.findViewById(R.id.right_arrow_view);
        mLeftArrow = (TextView) view.findViewById(R.id.left_arrow_view);

        mRightArrow.setOnClickListener(this);
        mLeftArrow.setOnClickListener(this);

        RelativeLayout cameraFullViewLayout = (RelativeLayout) view.findViewById(R.id.camera_full_view_layout);
        // A tap anywhere on the full camera area opens the controls screen through onClick.
        cameraFullViewLayout.setOnClickListener(this);
    }

    private void setViewPagerAdapter() {
        setViewPagerAdapter(null);
    }

    /**
     * Builds a new adapter from the current device list and selects the page for deviceAlias, or
     * page 0 if it is null or not found. With no devices it shows the empty-state page; if the
     * device manager is missing it sends the user to the account screen and ends the activity.
     */
    public void setViewPagerAdapter(String deviceAlias) {
        if (DevicesManager.getInstance() != null) {
            List<String> deviceAliasList = DevicesManager.getInstance().getDeviceAliasList(DevicesManager.DeviceOwner.ALL, false);
            if (deviceAliasList != null && !deviceAliasList.isEmpty()) {
                    mCircularViewPagerAdapter = new CircularViewPagerAdapter(getContext(), deviceAliasList);
                    mViewPager.setAdapter(mCircularViewPagerAdapter);
                DevicesManager.getInstance().setDeviceUpdateListener(this);
                    CircularViewPagerHandler circularViewPagerHandler = new CircularViewPagerHandler(getContext(), mViewPager);
                    circularViewPagerHandler.setOnPageChangeListener(createOnPageChangeListener());
                    // Old listeners are cleared before the handler is added, so repeated rebuilds
                    // do not pile up listeners that each run onPageSelected.
                    mViewPager.clearOnPageChangeListeners();
                    mViewPager.addOnPageChangeListener(circularViewPagerHandler);

                    updateNavigationArrowsVisibility();
                    int currentItem = getCurrentViewPagerItem(deviceAlias, deviceAliasList);
                        mViewPager.setCurrentItem(currentItem, false);
                    // The selection logic is posted to run on the chosen page after the pager has
                    // taken the adapter, so the starting page gets the same handling as a swipe
                    // whether or not setCurrentItem reported a change.
                    mViewPager.post(() -> createOnPageChangeListener().onPageSelected(mViewPager.getCurrentItem()));
                    showNoDeviceView(false);

            } else {
                showNoDeviceView(true);
            }
        } else {
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Matches the alias without regard to case against the adapter's items by index. For example,
     * with pages A, B and C and alias "b", the result is 1; an alias not found gives 0.
     */
    private int getCurrentViewPagerItem(String deviceAlias, List<String> deviceAliasList) {
        if (deviceAlias != null && !deviceAlias.isEmpty()) {
            for (int i = 0; i < deviceAliasList.size(); i++) {
                String alias = mCircularViewPagerAdapter.getItem(i);
                if (deviceAlias.equalsIgnoreCase(alias)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void showNoDeviceView(boolean show) {
        // Returns early when the activity is gone or finishing, since the page lives in the
        // fragment's view.
        if (getActivity() == null || getActivity().isFinishing()) return;

        WebView noCamWebView = (WebView) getView().findViewById(R.id.live_view_no_camera);
        if (show) {
            // The page loads only when it is not already showing, so repeated calls with true do
            // not reload it. Hiding uses GONE so it takes no space over the camera view.
            if (noCamWebView.getVisibility() != View.VISIBLE) {
                noCamWebView.getSettings().setJavaScriptEnabled(true);
                noCamWebView.getSettings().setBuiltInZoomControls(true);
                noCamWebView.setVisibility(View.VISIBLE);
                noCamWebView.loadUrl("https://www.store.example/collections/lynx");
            }
        } else {
            noCamWebView.setVisibility(View.GONE);
        }
    }

    private void setCommonSettingsAdapter(ListView listView) {
        // The row list is built once from the current camera, and later refreshes go through
        // notifyCommonSettingsAdapter.
        mCommonSettingsAdapter = new CommonSettingsAdapter(getActivity(), getCameraCommonSettingsModel());
        listView.setAdapter(mCommonSettingsAdapter);
    }

    private void notifyCommonSettingsAdapter() {
        if (mCommonSettingsAdapter != null && Utils.isActivityAlive(getActivity())) {
            // The items are swapped on the calling thread, and only the change notification is
            // posted to the UI thread.
            mCommonSettingsAdapter.swapItems(getCameraCommonSettingsModel());
            getActivity().runOnUiThread(() -> mCommonSettingsAdapter.notifyDataSetChanged());
        }
    }

    private void animateCommonListView() {
        if (getView() != null) {
            ListView commonSettingsListView = (ListView) getView().findViewById(R.id.common_settings_list_view);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_interpolator);
            // The fade lasts 1500 ms, and the list becomes visible when it starts, which undoes
            // the INVISIBLE set in onPageSelected.
            anim.setDuration(1500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    commonSettingsListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            commonSettingsListView.startAnimation(anim);
        }
    }

    /**
     * Writes the camera's event-recording and mobile-notification state to preferences as a flag
     * and a display string, then rebuilds the rows. The motion-detection row reads its mode from
     * these preferences, so this must run before that row is built. With a null device, only the
     * rebuild happens.
     */
    private void checkCommonSettingsInitialStates(Device device) {
        if (device != null) {
            boolean isEventRecordingEnabled = DeviceUpdateUtil.SHARED_INSTANCE.isEventRecordingEnabled(device);
            SharedPrefsHelper.setEventRecordingEnabled(getActivity(), isEventRecordingEnabled);
            if (isEventRecordingEnabled) {
                SharedPrefsHelper.setMotionDetectionMode(getActivity(), getString(R.string.option_enabled_mode));
            } else {
                SharedPrefsHelper.setMotionDetectionMode(getActivity(), getString(R.string.option_disabled_mode));
            }

            boolean isMobileNotificationEnabled = DeviceUpdateUtil.SHARED_INSTANCE.isMobileNotificationEnabled(device);
            SharedPrefsHelper.setNotificationEnabled(getActivity(), isMobileNotificationEnabled);
            if (isMobileNotificationEnabled) {
                SharedPrefsHelper.setMobileNotificationMode(getActivity(), getString(R.string.mode_on_txt));
            } else {
                SharedPrefsHelper.setMobileNotificationMode(getActivity(), getString(R.string.mode_off_txt));
            }
        }
        notifyCommonSettingsAdapter();
    }

    /**
     * Takes the part of the alias before the first ':' as the sharer and puts it into the
     * shared-by text. For example, the alias "owner:garage" gives "owner"; an alias without ':' is
     * used whole.
     */
    private String getFriendsName() {
        if (mDevice == null) return "";
        String friendsName = mDevice.getDeviceAlias();
        StringTokenizer tokenizer = new StringTokenizer(friendsName, ":");
        if (tokenizer.hasMoreTokens()) {
            friendsName = tokenizer.nextToken();
        }

        friendsName = String.format(getString(R.string.shared_by), friendsName);
        return friendsName;
    }

    /**
     * Builds the rows in a fixed order: firmware, status icons, highlights, motion detection, face
     * recognition, then subscription. A camera that is not owned gets an empty list and the
     * shared-by header instead. This method also updates the header's text and visibility.
     */
    private ArrayList<CameraSettingsModel> getCameraCommonSettingsModel() {
        ArrayList<CameraSettingsModel> cameraSettingsList = new ArrayList<>();

        if (ownerNameTextView != null) {
            ownerNameTextView.setVisibility(View.GONE);
        }
        if (!isMyDevice() && ownerNameTextView != null) {
            ownerNameTextView.setText(getFriendsName());
            ownerNameTextView.setVisibility(View.VISIBLE);
        }

        if (isMyDevice()) {
            // The firmware row stays while an upgrade is running, even though a camera that is
            // upgrading may no longer report a newer version.
            if (isNewFwAvailable(mDevice) || FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(mDevice)) {
                CameraSettingsModel model = new CameraSettingsModel(CAMERA_SETTINGS_FIRMWARE_UPDATE);
                model.setType("text");
                model.setHeadLine(getString(R.string.new_firmware_available));
                model.setEnabled(true);
                cameraSettingsList.add(model);
            }

            if (isCameraStatusAvailable()) {
                CameraSettingsModel model = new CameraSettingsModel(CAMERA_SETTINGS_CAMERA_STATUS_ICONS);
                model.setType("cameraStatusIcons");
                model.setEnabled(true);
                Bundle statuses = new Bundle();
                Integer wifiStrength = null;
                // Each step in the network chain can be missing; the try block turns any failure
                // into "no strength", so the key is simply left out of the bundle.
                try {
                    wifiStrength =  mDevice.getNetwork().getEthernet().getStrength();
                } catch (Exception ignored) {
                }
                if (wifiStrength != null) {
                    statuses.putInt("wifiStrength", mDevice.getNetwork().getEthernet().getStrength());
                }
                DevicePower power = mDevice.getStatus().getPower();
                if (power != null ) {
                    Integer batteryLevel = power.getBatteryLevel();
                    if (batteryLevel != null) {
                        statuses.putInt("batteryLevel", batteryLevel);
                        // Any non-zero charge power counts as charging; 0 counts as not charging.
                        // The charging flag is set only when a battery level exists.
                        int currentCharge =  power.getBatteryChargeMw();
                        if (currentCharge == 0) {
                            statuses.putBoolean("isCharging", false);
                        } else {
                            statuses.putBoolean("isCharging", true);
                        }
                    }
                }
                model.setCameraStatuses(statuses);
                cameraSettingsList.add(model);
            }

            if (isHighlightCapable(mDevice)) {
                CameraSettingsModel model = new CameraSettingsModel(CAMERA_SETTINGS_HIGHLIGHT_REELS);
                model.setType("iconText");
                model.setEnabled(true);
                model.setIcon(getString(R.string.icon_highlight_reel));
                model.setHeadLine(getString(R.string.quick_settings_title_pet_highlight_reel));
                cameraSettingsList.add(model);
            }

            CameraSettingsModel model = new CameraSettingsModel(CAMERA_SETTINGS_MOTION_DETECTION);
            model.setType("iconText");
            model.setEnabled(true);
            model.setIcon(getString(R.string.icon_motion_detection));
            model.setHeadLine(getString(R.string.quick_settings_title_motion_detection));

            // The motion row stays in the list when the camera is offline but is disabled.
            if (mDevice != null && mDevice.getStatus().isOnline())
                model.setEnabled(true);
            else
                model.setEnabled(false);

            String motionDetectionStatus = SharedPrefsHelper.getMotionDetectionMode(getActivity());
            String mobileNotificationStatus;
            if (isMobileNotificationEnabled()) {
                mobileNotificationStatus = getString(R.string.mode_on_txt);
            } else {
                mobileNotificationStatus = getString(R.string.mode_off_txt);
            }
            String descriptionString = motionDetectionStatus;

            // A stored mode equal to "Disabled" is shown as it is; any other mode is formatted
            // with the notification state. For example, an enabled mode with notifications on
            // fills both placeholders of the format string.
            if (!"Disabled".equals(descriptionString)) {
                descriptionString = String.format(getString(R.string.motion_detection_mode), motionDetectionStatus, mobileNotificationStatus);
            }
            model.setDescription(descriptionString);
            cameraSettingsList.add(model);

            if (isFdFrCapable(mDevice)) {
                model = new CameraSettingsModel(CAMERA_SETTINGS_FACE_RECOGNITION);
                model.setType("iconText");
                model.setEnabled(true);
                model.setIcon(getString(R.string.icon_facial_recognition));
                model.setHeadLine(getString(R.string.quick_settings_title_face_recognition));

                List<FaceIdentity> profileList = FacesManager.getInstance().getFaceIdentityList();

                int numKnownFaces = 0;
                if (profileList != null) {
                    // An identity with id "-1" is taken off the count once, no matter how many
                    // there are. For example, four identities including one "-1" give 3, and a
                    // list holding only "-1" gives 0; the clamp keeps the result from going below
                    // 0.
                    for (FaceIdentity identity : profileList) {
                        if ("-1".equals(identity.getId())) {
                            numKnownFaces--;
                            break;
                        }
                    }
                    numKnownFaces += profileList.size();
                    if (numKnownFaces < 0) {
                        numKnownFaces = 0;
                    }
                }
                model.setDescription(String.format(getString(R.string.fdfr_settings_desc), numKnownFaces));

                // Like the motion row, the face row is disabled but still listed while the camera
                // is offline.
                if (mDevice != null && mDevice.getStatus().isOnline()) {
                    model.setEnabled(true);
                } else {
                    model.setEnabled(false);
                }
                cameraSettingsList.add(model);
            }

            if (isDeviceEligibleForUserLevelSubscription(mDevice)) {
                model = new CameraSettingsModel(CAMERA_SETTINGS_SUBSCRIPTION_UPGRADE);
                model.setType("iconText");
                model.setEnabled(true);
                model.setIcon(getString(R.string.icon_add_subscription));
                model.setHeadLine(getString(R.string.quick_settings_title_subscription));
                cameraSettingsList.add(model);
            }
        }

        return cameraSettingsList;
    }

    /**
     * Notifications count as on if the camera has them on, or if any face identity has push
     * enabled. The loop stops at the first such identity.
     */
    private boolean isMobileNotificationEnabled() {
        boolean enabled = DeviceUpdateUtil.SHARED_INSTANCE.isMobileNotificationEnabled(mDevice);
        if (!enabled) {
            List<FaceIdentity> faceIdList = FacesManager.getInstance().getFaceIdentityList();
            if (faceIdList != null) {
                for (FaceIdentity faceId : faceIdList) {
                    if (faceId.getNotification() != null && faceId.getNotification().isPushEnabled()) {
                        enabled = true;
                        break;
                    }
                }
            }
        }

        return enabled;
    }

    /**
     * A camera is eligible when its device id appears in the device list of any product cached by
     * the user-level subscription fetch. It is false until that fetch has finished.
     */
    private boolean isDeviceEligibleForUserLevelSubscription(Device device) {
        boolean result = false;

        if (device != null && device.getDeviceId() != null) {
            List<Product> subscriptionList = ServicesManager.getInstance().getUserLevelAvailableSubscriptionList();
            if (subscriptionList != null) {
                for (Product product : subscriptionList) {
                    List<String> deviceIdList = product.getDeviceIds();
                    if (deviceIdList != null && deviceIdList.contains(device.getDeviceId())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * True once the camera's full service status is cached and includes a highlight service
     * status. It stays false until retrieveServiceStatus for that device succeeds.
     */
    private boolean isHighlightCapable(Device device) {
        return device != null && (device.getDeviceId() != null && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()) != null
                && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()).getHighlightServiceStatus() != null);
    }

    /**
     * Same test as isHighlightCapable, but for the face-detection service status.
     */
    private boolean isFdFrCapable(Device device) {
        return device != null && (device.getDeviceId() != null && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()) != null
                && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()).getFdfrServiceStatus() != null);
    }

    /**
     * Only a camera that is awake and reports an offered version is checked. Versions are compared
     * only for inequality, so an offered "2.0" against a current "2.1" also counts as new.
     */
    private boolean isNewFwAvailable(Device device) {
        boolean newFwAvailable = false;

        if (device != null && !Utils.isDeviceOfflineOrSleeping(device)) {
            if (device != null && device.getHardware() != null && device.getHardware().getFirmwareInfo() != null) {
                FirmwareInfo firmwareInfo = device.getHardware().getFirmwareInfo();
                String curFwVersion = firmwareInfo.getCurrentVersion();

                FirmwareUpgradeAvailable upgradeAvailable = firmwareInfo.getUpgradeAvailable();

                if (upgradeAvailable != null && upgradeAvailable.getVersion() != null && !upgradeAvailable.getVersion().equals(curFwVersion)) {
                    newFwAvailable = true;
                }
            }
        }

        return newFwAvailable;
    }

    /**
     * True for an awake camera that reports either a battery level or a Wi-Fi strength; both can
     * be missing, in which case no status row is shown.
     */
    private boolean isCameraStatusAvailable() {
        boolean status = false;

        if (mDevice != null && mDevice.getStatus() != null && !Utils.isDeviceOfflineOrSleeping(mDevice)) {
            boolean batteryOrWifiStatus = false;
            boolean isBatteryStatusAvailable = mDevice.getStatus().getPower() != null && mDevice.getStatus().getPower().getBatteryLevel() != null;
            boolean isWifiStatusAvailable = mDevice.getNetwork() != null && mDevice.getNetwork().getEthernet() != null
                    && mDevice.getNetwork().getEthernet().getStrength() != null;

            if (isBatteryStatusAvailable || isWifiStatusAvailable) {
                batteryOrWifiStatus = true;
            }
            status = batteryOrWifiStatus;
        }

        return status;
    }

    /**
     * Low battery takes priority, then the out-of-date message with both versions, and otherwise
     * the message that an update is already running.
     */
    private String getFwUpdateMsg(Device device) {
        String msg;
        if (isCameraBatteryLevelTooLow()) {
            msg = getString(R.string.firmware_update_low_battery_warning);
        } else if (!FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(device)) {
            String curFwVersion = device.getHardware().getFirmwareVersion();
            String newFwVersion = device.getNewFirmwareVersion();
            msg = String.format(getString(R.string.warning_firmware_out_of_date), curFwVersion, newFwVersion);
        } else {
            msg = getString(R.string.updating_firmware);
        }

        return msg;
    }

    /**
     * Too low means strictly below the threshold. For example, a level of 20 against a threshold
     * of 30 is too low, while 30 against 30 is not; if either value is missing, the result is
     * false.
     */
    private boolean isCameraBatteryLevelTooLow() {
        boolean isBatteryLevelTooLow = false;

        if (mDevice != null && mDevice.getStatus() != null && mDevice.getStatus().getPower() != null) {
            Integer battLevel = mDevice.getStatus().getPower().getBatteryLevel();
            Integer battLevelThreshold = mDevice.getStatus().getPower().getBatteryLevelThresholdForFirmwareUpgrade();

            if (battLevel != null && battLevelThreshold != null && battLevel < battLevelThreshold) {
                isBatteryLevelTooLow = true;
            }
        }

        return isBatteryLevelTooLow;
    }

    private void startVideoOnPostDelayed(int delayMilliSec) {
        Runnable videoStartRunnable = this::startVideo;
        // All pending posts on this handler are removed first, so only the most recent delayed
        // start runs.
        videoStartHandler.removeCallbacksAndMessages(null);
        videoStartHandler.postDelayed(videoStartRunnable, delayMilliSec);
    }

    /**
     * Does nothing unless the live tab is showing and no firmware upgrade is running. A sleeping
     * or waking camera starts the wake-up animation instead of the stream, and
     * startVideoOnDeviceUpdated starts the stream once the camera reports awake.
     */
    final void startVideo() {
        if (isLiveViewFragVisible() && mDevice != null && mDevice.getStatus() != null) {
            if (!mDevice.getStatus().isFirmwareUpgradeInProgress()) {
                if (Utils.isDeviceSleeping(mDevice) || Utils.isDeviceWakingUp(mDevice)) {
                    cameraWakingUp = true;
                    updateWakeUpProgress();
                } else if (Utils.isDeviceOnline(mDevice)) {
                    TendVideoPlayerUtil.SHARED_INSTANCE.startVideo(mDevice);
                }
                updateCameraView();
            }
        }
    }

    private void updateCameraView() {
        if (mViewPager != null) {
            // Pages are found by the tag "myview" plus the pager index, for example "myview2". If
            // that page has not been built yet, nothing is updated.
            View currentView = mViewPager.findViewWithTag("myview" + mViewPager.getCurrentItem());
            if (currentView != null) {
                VideoPlayerGLSurface surface = (VideoPlayerGLSurface) currentView.findViewById(R.id.glSurfaceView);
                TextView displayName = (TextView) currentView.findViewById(R.id.camera_display_name);
                setCameraName(displayName);

                LinearLayout offlineIconView = (LinearLayout) currentView.findViewById(R.id.offline_icon_layout);
                View progressBar = currentView.findViewById(R.id.orgami_progress_layout);
                LinearLayout playIconLayout = (LinearLayout) currentView.findViewById(R.id.play_icon_layout);
                // The player is pointed at this page's surface and overlays on every refresh, so
                // it draws into the page now showing.
                setVideoPlayerContainer(surface, progressBar, offlineIconView);

                // The surface is shown for cameras that are online, sleeping or waking and not
                // upgrading. The offline overlay is left alone while waking so the wake-up
                // animation stays on screen.
                if (mDevice != null && (Utils.isDeviceOnline(mDevice) || Utils.isDeviceSleeping(mDevice)
                        || Utils.isDeviceWakingUp(mDevice)) && !mDevice.getStatus().isFirmwareUpgradeInProgress()) {
                    surface.setVisibility(View.VISIBLE);
                    if (!cameraWakingUp) {
                        offlineIconView.setVisibility(View.INVISIBLE);
                    }
                    TendVideoPlayerUtil.SHARED_INSTANCE.setSurfaceVisibleState(true);

                    // With no stream running and no wake-up in progress, the page shows a still
                    // preview with a play button that calls startVideo.
                    if (TendVideoPlayerUtil.SHARED_INSTANCE.getDevice() == null && !cameraWakingUp) {
                        playIconLayout.setVisibility(View.VISIBLE);
                        playIconLayout.setOnClickListener(view -> startVideo());
                        progressBar.setVisibility(View.INVISIBLE);
                        TendVideoPlayerUtil.SHARED_INSTANCE.showPreviewImage(mDevice.getDeviceId());
                    } else {
                        playIconLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    playIconLayout.setVisibility(View.INVISIBLE);
                    surface.setVisibility(View.INVISIBLE);
                    TendVideoPlayerUtil.SHARED_INSTANCE.setSurfaceVisibleState(false);
                    offlineIconView.setVisibility(View.VISIBLE);
                    showRegularOfflineIcon(offlineIconView);
                }
            }
        }
    }

    Handler wakeupIconHandler = new Handler();

    /**
     * Switches between two wake-up icons once a second. The loop ends when the overlay is no
     * longer visible, the activity dies or the page is gone. The index is kept between runs, so a
     * restarted loop continues from where the last one stopped.
     */
    Runnable wakeupIconRunnable = new Runnable() {
        int iconIndex = 0;

        @Override
        public void run() {
            if (mViewPager != null) {
                View currentView = mViewPager.findViewWithTag("myview" + mViewPager.getCurrentItem());
                if (currentView == null) {
                    return;
                }
                View offlineIconLayout = currentView.findViewById(R.id.offline_icon_layout);
                TextView iconVIew = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_view);
                if (Utils.isActivityAlive(getActivity())) {
                    if (iconVIew != null && offlineIconLayout.getVisibility() == View.VISIBLE) {
                        if (iconIndex % 2 == 0) {
                            iconVIew.setText(R.string.icon_camera_wake_up1);
                        } else {
                            iconVIew.setText(R.string.icon_camera_wake_up2);
                        }
                        wakeupIconHandler.postDelayed(this, 1000);
                        iconIndex += 1;
                    }
                }
            }
        }
    };

    /**
     * Shows the wake-up overlay with a sleeping or almost-awake message. When neither applies, it
     * hides the overlay for an online camera or shows the offline overlay otherwise. In every case
     * it ends the icon loop unless the camera is still waking.
     */
    private void updateWakeUpProgress() {
        if (mViewPager != null) {
            View currentView = mViewPager.findViewWithTag("myview" + mViewPager.getCurrentItem());
            if (currentView != null) {
                View offlineIconLayout = currentView.findViewById(R.id.offline_icon_layout);
                TextView iconView = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_view);
                TextView messageTitle = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_desc_title);
                View tooltipButton = offlineIconLayout.findViewById(R.id.offline_icon_tooltip_button);
                View descTextView = offlineIconLayout.findViewById(R.id.offline_icon_desc);
                if (cameraWakingUp && Utils.isDeviceSleeping(mDevice)) {
                    offlineIconLayout.setVisibility(View.VISIBLE);
                    iconView.setText(R.string.icon_camera_wake_up1);
                    messageTitle.setText(R.string.cam_wake_up_message);
                    descTextView.setVisibility(View.VISIBLE);
                    messageTitle.setVisibility(View.VISIBLE);
                    tooltipButton.setVisibility(View.GONE);
                    if (wakeupIconHandler != null) {
                        // Pending runs are removed before posting, so only one icon loop runs at a
                        // time.
                        wakeupIconHandler.removeCallbacks(wakeupIconRunnable);
                        wakeupIconHandler.post(wakeupIconRunnable);
                    }
                } else if (cameraWakingUp && Utils.isDeviceWakingUp(mDevice)) {
                    offlineIconLayout.setVisibility(View.VISIBLE);
                    messageTitle.setText(R.string.cam_wake_up_almost_done_message);
                    iconView.setText(R.string.icon_camera_wake_up1);
                    descTextView.setVisibility(View.VISIBLE);
                    messageTitle.setVisibility(View.VISIBLE);
                    tooltipButton.setVisibility(View.GONE);
                    if (wakeupIconHandler != null) {
                        wakeupIconHandler.removeCallbacks(wakeupIconRunnable);
                        wakeupIconHandler.post(wakeupIconRunnable);
                    }
                } else {
                    if (Utils.isDeviceOnline(mDevice)) {
                        offlineIconLayout.setVisibility(View.INVISIBLE);
                    } else {
                        showRegularOfflineIcon(offlineIconLayout);
                    }
                    if (wakeupIconHandler != null) {
                        LogUtils.println("----- ending wake up handler");
                        wakeupIconHandler.removeCallbacks(wakeupIconRunnable);
                    }
                }
            }
        }
    }

    /**
     * Resets the overlay to the plain offline icon and message and turns its button into a help
     * link.
     */
    private void showRegularOfflineIcon(View offLineIconLayout) {
        TextView iconVIew = (TextView) offLineIconLayout.findViewById(R.id.offline_icon_view);
        iconVIew.setText(R.string.icon_offline);
        TextView messageTitle = (TextView) offLineIconLayout.findViewById(R.id.offline_icon_desc_title);
        messageTitle.setText(R.string.offline_icon_desc_default);
        messageTitle.setVisibility(View.VISIBLE);
        TextView descTextView = (TextView) offLineIconLayout.findViewById(R.id.offline_icon_desc_body);
        descTextView.setVisibility(View.GONE);
        TextView tooltipButtons = (TextView) offLineIconLayout.findViewById(R.id.offline_icon_tooltip_button);
        tooltipButtons.setText(R.string.get_help);
        tooltipButtons.setVisibility(View.VISIBLE);
        tooltipButtons.setOnClickListener(view -> {
            if (Utils.isActivityAlive(getActivity())) {
                Intent intent = new Intent(getContext(), TroubleshootingActivity.class);
                String modelName = null;
                if (mDevice != null && mDevice.getHardware() != null) {
                    modelName = mDevice.getHardware().getModel();
                }
                TroubleshootingActivity.TroubleshootingItem troubleshootingItem = TroubleshootingActivity.TroubleshootingItem.OFFLINE_CAMERA;
                // A model check in Utils switches the troubleshooting topic for that model; a
                // missing hardware model is passed as null.
                if (Utils.isLynxSolarModel(modelName)) {
                    troubleshootingItem = TroubleshootingActivity.TroubleshootingItem.OFFLINE_CAMERA_LYNX_SOLAR;
                }
                intent.putExtra("troubleshootingItem", troubleshootingItem);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns false without showing anything when a dialog is already open or pending, when data
     * is missing, when an upgrade is running or was just applied, when no upgrade is offered, or
     * when the upgrade is only NORMAL. Otherwise it returns true, even for IMPORTANT upgrades
     * whose dialog is later held back by the reminder check.
     */
    private boolean promptFirmwareUpgrade(Device device) {
        boolean alertDialogShown = true;

        if (fwUpgradeDialogShown || device == null || device.getHardware() == null) {
            return false;
        }

        FirmwareInfo firmwareInfo = device.getHardware().getFirmwareInfo();
        if (firmwareInfo == null || device.getStatus() == null || device.getStatus().isFirmwareUpgradeInProgress()) {
            return false;
        }

        FirmwareUpgradeAvailable upgradeAvailable = firmwareInfo.getUpgradeAvailable();
        if (upgradeAvailable == null || device.getStatus().isAfterFirmwareUpdate() || upgradeAvailable.getImportanceLevel() == UpgradeImportanceLevel.NORMAL) {
            return false;
        }

        AlertDialog.Builder fwUpdateDialogBuilder = new AlertDialog.Builder(getContext());
        fwUpdateDialogBuilder.setTitle(R.string.firmware_update_alert_title);
        String camAlias = device.getSettings().getDisplayName();

        fwUpdateDialogBuilder.setPositiveButton(R.string.firmware_update_now_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startFwUpdateActivity();
            }
        });

        String msg;
        // A CRITICAL upgrade cannot be cancelled and offers only "update now"; it is shown at
        // once, and dismissing it clears the flag.
        if (upgradeAvailable.getImportanceLevel() == UpgradeImportanceLevel.CRITICAL) {
            msg = String.format(getString(R.string.firmware_update_alert_message_critical), camAlias);
            fwUpdateDialogBuilder.setMessage(msg);
            fwUpdateDialogBuilder.setCancelable(false);

            AlertDialog alertDialog = fwUpdateDialogBuilder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    fwUpgradeDialogShown = false;
                }
            });
            fwUpgradeDialogShown = true;
            alertDialog.show();
        } else if (upgradeAvailable.getImportanceLevel() == UpgradeImportanceLevel.IMPORTANT) {
            msg = String.format(getString(R.string.firmware_update_alert_message_important), camAlias);
            fwUpdateDialogBuilder.setMessage(msg);
            // An IMPORTANT upgrade also offers "remind me later", which records the time in the
            // camera's UI settings.
            fwUpdateDialogBuilder.setNegativeButton(R.string.firmware_update_remind_me_later_button_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    postponeFirmwareUpgrade(device);
                }
            });


            AlertDialog alertDialog = fwUpdateDialogBuilder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    fwUpgradeDialogShown = false;
                }
            });
            // The flag is set now, while the asynchronous settings fetch decides whether the
            // dialog appears; the listener clears it when the dialog is held back.
            fwUpgradeDialogShown = true;

            // The dialog is shown only by the listener, after it checks whether a reminder was set
            // within the last day.
            UiSettingsManager.getInstance().retrieveUiSettingsForDevice(device.getDeviceId(),
                    new FirmwareUiSettingsListnerInstance(alertDialog));
        }

        return alertDialogShown;
    }

    /**
     * Firmware info arrives after login, mostly after the first page was selected (before that,
     * the selection finds it): the camera shown then gets its firmware row, and the upgrade prompt
     * through the same gates as on a page selection.
     */
    public void onFirmwareInfoRetrieved(String deviceId) {
        // The firmware row is refreshed for the selected camera only, after mDevice is reloaded,
        // since the cached device now holds the firmware info.
        if (!isFirstTime && isAdded() && mDevice != null && deviceId.equals(mDevice.getDeviceId())) {
            mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            notifyCommonSettingsAdapter();
            if (mDevice != null && !Utils.isDeviceOfflineOrSleeping(mDevice) && !mDevice.getStatus().isFirmwareUpgradeInProgress()) {
                promptFirmwareUpgrade(mDevice);
            }
        }
    }

    /**
     * Creates the camera's UI settings and firmware settings if they are missing, stamps the
     * current time as the reminder time and saves it. The save reports to this fragment's update
     * callbacks, which ignore the result.
     */
    private void postponeFirmwareUpgrade(Device device) {
        if (device != null && device.getDeviceId() != null) {
            String deviceId = device.getDeviceId();
            UiSettingsForDevice uiSettingsForDevice = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId);
            if (uiSettingsForDevice == null) {
                uiSettingsForDevice = new UiSettingsForDevice();
            }
            FirmwareUiSettings firmwareUiSettings = uiSettingsForDevice.getFirmwareUiSettings();
            if (firmwareUiSettings == null) {
                firmwareUiSettings = new FirmwareUiSettings();
                uiSettingsForDevice.setFirmwareUiSettings(firmwareUiSettings);
            }
            firmwareUiSettings.setImpRmdDttm(new Date());

            UiSettingsManager.getInstance().updateUiSettingsForDevice(deviceId, uiSettingsForDevice, this);
        }
    }

    /**
     * Decides whether a pending IMPORTANT firmware dialog appears once the camera's UI settings
     * have been fetched.
     */
    private class FirmwareUiSettingsListnerInstance implements UiSettingsManager.UiSettingsForDeviceRetrievalListener {

        private AlertDialog alertDialog;

        FirmwareUiSettingsListnerInstance(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        public void onUiSettingsForDeviceRetrievalSucceeded(String deviceId) {
            UiSettingsForDevice uiSettingsForDevice = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId);
            if (uiSettingsForDevice != null && uiSettingsForDevice.getFirmwareUiSettings() != null) {
                Date lastAttemptDttm = uiSettingsForDevice.getFirmwareUiSettings().getImpRmdDttm();
                // The window is 24 hours, 86,400,000 ms, which fits in an int. For example, a
                // reminder set 10 hours ago holds the dialog back and clears the flag so a later
                // selection can try again, while one set 30 hours ago lets it show.
                if (lastAttemptDttm != null && lastAttemptDttm.after(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)))) {
                    fwUpgradeDialogShown = false;
                    return;
                }
            }

            if (alertDialog != null) {
                alertDialog.show();
            }
        }

        @Override
        public void onUiSettingsForDeviceRetrievalFailed(String deviceId, int errorCode, ErrorResponse error) {
            // If the settings cannot be fetched, the dialog is shown anyway, so a failed fetch
            // does not silence the prompt.
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    private void startFwUpdateActivity() {
        Intent intent = new Intent(getContext(), FirmwareUpdateActivity.class);
        // Uses the selected camera, not the dialog's device parameter, so it relies on mDevice not
        // having changed since the dialog opened.
        intent.putExtra("deviceAlias", mDevice.getDeviceAlias());
        startActivity(intent);
    }

    private void promptFdfrProfile(Device device) {
        // Asks at most once per camera: the preference flag is cleared right after the dialog is
        // shown, whichever button is pressed later.
        if (isFdFrCapable(device) && SharedPrefsHelper.isFdfrProfileAlertNeeded(getContext(), device.getDeviceId())) {
            AlertDialog.Builder profileAlertDialogBuilder = new AlertDialog.Builder(getContext());
            TextView title = new TextView(getContext());
            title.setText(R.string.face_add_dialog_title);
            title.setTextSize(17);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.BLACK);
            // The custom title uses padding given in raw pixels: 40 on the left, top and right and
            // 10 on the bottom.
            title.setPadding(40, 40, 40, 10);
            profileAlertDialogBuilder.setCustomTitle(title);

            profileAlertDialogBuilder.setMessage(R.string.face_add_dialog_message);
            profileAlertDialogBuilder.setPositiveButton(R.string.face_add_button, (dialogInterface, i) -> {
                Intent intent = new Intent(getContext(), FaceRecognitionActivity.class);
                intent.putExtra("faceForwardFrag", "addNameFrag");
                intent.putExtra("deviceId", mDevice.getDeviceId());
                startActivity(intent);
            });
            profileAlertDialogBuilder.setNegativeButton(R.string.face_not_now_button, null);
            profileAlertDialogBuilder.show();

            SharedPrefsHelper.setFdfrProfileAlertNeeded(getContext(), device.getDeviceId(), false);
        }
    }

    private boolean isMyDevice() {
        return mDevice != null && mDevice.isMyDevice();
    }

    private void showOfflineMode() {
        View currentView = mViewPager.findViewWithTag("myview" + mViewPager.getCurrentItem());
        if (currentView != null) {
            VideoPlayerGLSurface surface = (VideoPlayerGLSurface) currentView.findViewById(R.id.glSurfaceView);
        }
    }

    /**
     * Besides stopping the shared player, this ends any wake-up state and its icon loop, so a
     * later page does not inherit them.
     */
    private void stopVideo() {
        TendVideoPlayerUtil.SHARED_INSTANCE.stopVideo();
        cameraWakingUp = false;
        updateWakeUpProgress();
    }

    private void setCameraName(TextView textView) {
        if (mDevice != null && textView != null) {
            String cameraName = mDevice.getSettings().getDisplayName();
            textView.setText(cameraName);
        }
    }

    private void setVideoPlayerContainer(VideoPlayerGLSurface glSurfaceView, View progressBar, LinearLayout offlineIconView) {
        // The container is not switched in full-screen mode, so a full-screen player keeps its own
        // surface.
        if (!TendVideoPlayerUtil.SHARED_INSTANCE.isFullScreenMode()) {
            TendVideoPlayerUtil.SHARED_INSTANCE.setVideoContainer(getActivity(), glSurfaceView, progressBar, offlineIconView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setting_view:
                openCameraSettings(mDevice);
                break;
            case R.id.camera_view_icon:
                openCameraControls(mDevice);
                break;
            case R.id.right_arrow_view:
                showNextFrag();
                break;
            case R.id.left_arrow_view:
                showPreviousFrag();
                break;
            case R.id.camera_full_view_layout:
                openCameraControls(mDevice);
                break;
        }
    }

    private void changePageInViewPager(Utils.cameraViewPagerEnum value) {
        // Moves by the enum's step value and only when the target is not negative; there is no
        // upper bound check here.
        if ((mViewPager.getCurrentItem() + value.getValue()) >= 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + value.getValue(), true);
        }
    }

    /**
     * Moves one page right unless already on the last page; for example, with 3 pages, index 2
     * stays put.
     */
    private void showNextFrag() {
        if (mViewPager.getCurrentItem() < (mCircularViewPagerAdapter.getCount() - 1)) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    private void showPreviousFrag() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * The left arrow shows on any page after the first and the right arrow on any page before the
     * last. For example, page 0 of 3 shows only the right arrow, and a single page shows neither.
     * This needs both the view and the adapter to exist.
     */
    private void updateNavigationArrowsVisibility() {
        LinearLayout leftArrowLayout = (LinearLayout) getView().findViewById(R.id.left_icon_layout);
        LinearLayout rightArrowLayout = (LinearLayout) getView().findViewById(R.id.right_icon_layout);
        int currentViewPagerItem = mViewPager.getCurrentItem();
        if (currentViewPagerItem > 0) {
            leftArrowLayout.setVisibility(View.VISIBLE);
        } else {
            leftArrowLayout.setVisibility(View.INVISIBLE);
        }

        if (currentViewPagerItem < mCircularViewPagerAdapter.getCount() - 1) {
            rightArrowLayout.setVisibility(View.VISIBLE);
        } else {
            rightArrowLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void openCameraSettings(Device device) {
        if (device != null) {
            // While a firmware upgrade is running, the settings request opens the firmware update
            // screen instead.
            if (FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(device)) {
                startFwUpdateActivity(device.getDeviceAlias());
            } else {
                startNewActivity(CameraSettingsActivity.class, device.getDeviceAlias());
            }
        }
    }

    private boolean isDeviceAvailable(Device device) {
        // Reads the status without a null check, unlike the tap handler, so it relies on online
        // cameras always having a status.
        return (device != null && device.getStatus().isOnline());
    }

    private void openCameraControls(Device device) {
        if (isDeviceAvailable(device)) {
            // The flag is set before starting the screen so the onPause that follows keeps the
            // stream alive.
            startingCameraControlsActivity = true;
            startNewActivity(CameraControlsActivity.class, device.getDeviceAlias());
        }
    }

    private void openPetHighlightsOptions(Device device) {
        if (DevicesManager.getInstance() != null && device != null) {
            Intent intent = new Intent(getActivity(), PetHighlightGenerateActivity.class);
            intent.putExtra("deviceAlias", device.getDeviceAlias());
            // Started through the activity, so the result is delivered to the host activity's
            // onActivityResult; this fragment sees it only if the activity passes it on.
            getActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA_SETTINGS_OPTION_ACTIVITY);

        }
    }

    private void startNewActivity(Class activityClass, String deviceAlias) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra("deviceAlias", deviceAlias);
        // Every screen opened this way uses the option request code and, like the highlights
        // screen, returns its result to the host activity.
        getActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA_SETTINGS_OPTION_ACTIVITY);
    }

    private void buildAlert(int titleId) {
        new AlertDialog.Builder(getActivity()).setMessage(titleId).setCancelable(false)
                .setNegativeButton(getString(R.string.cancel_txt), null).show();
    }

    /**
     * Compares simple class names, so any activity class named MainActivity counts.
     */
    private boolean isMainActivity() {
        return TendVideoPlayerUtil.SHARED_INSTANCE.getParentActivity().getClass().getSimpleName()
                .equals(MainActivity.class.getSimpleName());
    }

    private void startFwUpdateActivity(String deviceAlias) {
        Intent intent = new Intent(getActivity(), FirmwareUpdateActivity.class);
        intent.putExtra("deviceAlias", deviceAlias);
        startActivity(intent);
    }

    @Override
    public void onDeviceUpdated(final String deviceId) {
        if (Utils.isActivityAlive(getActivity()) && deviceId != null) {
            // The update is handled on the UI thread. A device with no page means the list
            // changed, so the pager is synced. A listed device that is the selected one, or any
            // listed device when none is selected, becomes mDevice, and its page, rows and waiting
            // stream are refreshed.
            getActivity().runOnUiThread(() -> {
                boolean isDeviceListed = false;
                if (mCircularViewPagerAdapter != null) {
                    for (int i = 0; i < mCircularViewPagerAdapter.getCount(); i++) {
                        String deviceAlias = null;
                        Device device = DevicesManager.getInstance().getDeviceById(deviceId);
                        if (device != null) {
                            deviceAlias = device.getDeviceAlias();
                        }

                        // Alias matching ignores case, as in getCurrentViewPagerItem.
                        if (deviceAlias != null && deviceAlias.equalsIgnoreCase(mCircularViewPagerAdapter.getItem(i))) {
                            isDeviceListed = true;
                        }
                    }
                }

                if (!isDeviceListed) {
                    notifyViewPagerAdapter(false);
                } else if (mDevice == null || deviceId.equalsIgnoreCase(mDevice.getDeviceId())) {
                    mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
                    updateCameraView();
                    notifyCommonSettingsAdapter();
                    startVideoOnDeviceUpdated();
                }
            });

            // This runs on the caller's thread, outside the posted block, and fetches service
            // status only for devices not cached yet.
            if (ServicesManager.getInstance().getServiceStatusFull(deviceId) == null) {
                retrieveServiceStatus(DevicesManager.getInstance().getDeviceById(deviceId));
            }
        }
    }

    private void startVideoOnDeviceUpdated() {
        LogUtils.println(TAG, "----- startVideoOnDeviceUpdated; cameraWakingUp=" + cameraWakingUp);

        // The stream starts automatically only for a wake-up this fragment began, while the main
        // activity holds the player, the app is in the foreground, and the camera is no longer
        // offline or sleeping.
        if (cameraWakingUp && isMainActivity() && ApplicationCallBackHandler.get().isForeground()
                && !Utils.isDeviceOfflineOrSleeping(mDevice)) {
            cameraWakingUp = false;
            updateWakeUpProgress();

            Runnable startVideoRunnable = this::startVideo;
            if (getActivity() != null) {
                getActivity().runOnUiThread(startVideoRunnable);
            }
        }
    }

    @Override
    public void onDeviceUpdateFailed(int errorCode, ErrorResponse error) {
        LogUtils.println(TAG, " Device update failed errorResponse :( " + error);
    }

    @Subscribe
    public void onDeviceListRetrievedEvent(DeviceListRetrievedEvent event) {
        if (event.isSuccessful()) {
            // Despite the variable name, this list holds device ids, and each id without cached
            // service status gets a fetch.
            List<String> deviceAliasList = DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.ALL,false);
            if (deviceAliasList != null) {
                for (String deviceId : deviceAliasList) {
                    if (ServicesManager.getInstance().getServiceStatusFull(deviceId) == null) {
                        retrieveServiceStatus(DevicesManager.getInstance().getDeviceById(deviceId));
                    }
                }
            }
        }
    }

    @Override
    public void OnCameraChange(int pos) {
        LogUtils.println(TAG, "On camera change listener pos => " + pos);
        // Uses the default smooth scroll, so the page-change handling runs as for a swipe.
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header taps give a null model and fall through. The extras passed below are the keys and
        // values the target screens read.
        CameraSettingsModel settingsModel = (CameraSettingsModel) adapterView.getItemAtPosition(position);
        if (settingsModel != null) {
            String settingsId = settingsModel.getId();
            if (settingsId != null) {
                switch (settingsId) {
                    case CAMERA_SETTINGS_HIGHLIGHT_REELS:
                        openPetHighlightsOptions(mDevice);
                        break;
                    // Opens the web screen with the bundle key 3 and the camera's id.
                    case CAMERA_SETTINGS_SUBSCRIPTION_UPGRADE: {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("bundleKey", 3);
                        intent.putExtra("deviceId", mDevice.getDeviceId());
                        startActivity(intent);
                        break;
                    }
                    case CAMERA_SETTINGS_FIRMWARE_UPDATE:
                        startNewActivity(FirmwareUpdateActivity.class, mDevice.getDeviceAlias());
                        break;
                    case CAMERA_SETTINGS_MOTION_DETECTION:
                        if (mDevice != null && mDevice.getStatus().isOnline()) {
                            Bundle bundle = new Bundle();
                            // Mode 5 and the device id are passed in the bundle; this screen is
                            // started from the fragment, so its result returns to onActivityResult
                            // here.
                            bundle.putInt("mode", 5);
                            bundle.putString("deviceId", mDevice.getDeviceId());
                            Intent intent = new Intent(getActivity(), CameraSettingsOptionActivity.class);
                            intent.putExtra("CAMERA_OPTION", bundle);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA_SETTINGS_OPTION_ACTIVITY);
                        }
                        break;
                    case CAMERA_SETTINGS_FACE_RECOGNITION:
                        if (mDevice != null && mDevice.getStatus().isOnline()) {
                            Intent intent = new Intent(getActivity(), FaceRecognitionActivity.class);
                            intent.putExtra("faceForwardFrag", "libraryFrag");
                            intent.putExtra("deviceId", mDevice.getDeviceId());
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a settings screen returns, the camera is reloaded by alias from the cache, then
        // its preferences and rows are refreshed. If the alias is gone, mDevice becomes null and
        // only the rows are rebuilt.
        if (requestCode == REQUEST_CODE_CAMERA_SETTINGS_OPTION_ACTIVITY || requestCode == REQUEST_CODE_CAMERA_SETTINGS_ACTIVITY) {
            if (mDevice != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(mDevice.getDeviceAlias());
            }
            checkCommonSettingsInitialStates(mDevice);
        }
    }

    @Override
    public void onServiceStatusFullRetrievalSucceeded(String deviceId) {
        // Results for other cameras are ignored; their status is read from the cache when they are
        // selected.
        if (deviceId != null && mDevice != null && deviceId.equals(mDevice.getDeviceId()) && isAdded()) {
            notifyCommonSettingsAdapter();
        }
    }

    @Override
    public void onServiceStatusFullRetrievalFailed(int errorCode, ErrorResponse error) {

    }

    @Override
    public void onUserLevelAvailableProductsRetrievalSucceeded() {
        // The subscription row depends on this list for every camera, so the rows are rebuilt
        // whenever it arrives while attached.
        if (isAdded()) {
            notifyCommonSettingsAdapter();
        }
    }

    @Override
    public void onUserLevelAvailableProductsRetrievalFailed(String errorMessage, int errorCode, ErrorResponse error) {
    }

    @Override
    public void onUiSettingsForDeviceUpdateSucceeded(String deviceId) {

    }

    @Override
    public void onUiSettingsForDeviceUpdateFailed(String deviceId, int errorCode, ErrorResponse error) {

    }
}
