/*
 * Builds and runs the motion-detection settings screen for one camera: a list with an
 * event-recording switch, a sensitivity slider, an embedded list of push-notification toggles and
 * a notification-schedule row. The device is resolved from the fragment arguments in onCreate,
 * which also starts a scheduler-list fetch; onCreateView then fills the notification rows and
 * builds the main rows. Each user change is sent to the device through DeviceUpdateUtil, mirrored
 * into SharedPrefsHelper, and followed by a rebuild of the main rows from those stored values.
 * Scheduler callbacks from the schedulers manager refresh the schedule description and close the
 * schedule dialog.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.FaceIdentity;
import com.renriza.mobilesdk.FaceIdentityNotification;
import com.renriza.mobilesdk.FacesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Scheduler;
import com.renriza.mobilesdk.SchedulersApiListener;
import com.renriza.mobilesdk.ServicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.FaceRecognitionActivity;
import com.elmevel.tendsecure.adapter.CommonSettingsAdapter;
import com.elmevel.tendsecure.adapter.NotificationSettingsAdapter;
import com.elmevel.tendsecure.dialog.SchedulerCfgDialog;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.model.NotificationSettingsModel;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendSchedulersManager;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the schedulers manager's listener, passed in initDeviceSchedulerAPI, so the
 * SchedulersApiListener callbacks below answer the requests made there and in
 * handleSchedulerConfigFinish.
 */
public class MotionDetectionFragment extends Fragment implements SchedulersApiListener {


    /**
     * Belongs to the hosting activity's action bar, not to this fragment. It is shown with the
     * people icon on each resume and hidden again in onDestroy.
     */
    private TextView _rightIconView;
    private ListView _listView;
    /**
     * Ids of the four rows built in getCommonSettingsModels. The item click handler matches a row
     * by its id, not by its position.
     */
    private static final String MODEL_ID_MOTION_DETECTION = "motionDetectionSettings";
    private static final String MODEL_ID_SENSITIVITY = "sensitivitySettings";
    private static final String MODEL_ID_PUSH_NOTIFICATION = "pushNotificationSettings";
    private static final String MODEL_ID_PUSH_NOTIFICATION_SCHEDULE = "pushNotificationScheduleSettings";
    /**
     * Identity id of the unknown-faces group: its headline gets FACES_STRING appended, and
     * loadPhotos fetches no image for it.
     */
    private static final String UNKNOWN_FACES_ID = "-1";
    private static final String FACES_STRING = " Faces";
    /**
     * Resolved once in getPassedArguments. It stays null when arguments are missing or no device
     * matches; the scheduler fetch, the schedule dialog and the library button then do nothing.
     */
    private Device _device;
    private static final String TAG = MotionDetectionFragment.class.getSimpleName();

    /**
     * Created lazily in initDeviceSchedulerAPI, and only when a device was found, with this
     * fragment as its listener.
     */
    private TendSchedulersManager _schedulersManager;
    /**
     * The same list instance is cleared and refilled by every getCommonSettingsModels call. The
     * click handler indexes it by list position, so its order must match the adapter's rows.
     */
    private ArrayList<CameraSettingsModel> _optionModels = new ArrayList<>();
    /**
     * Backing list of _notificationSettingsAdapter. View type 2 is the header, 1 a face identity
     * toggle, and 0 a plain switch tied to the device-wide push setting.
     */
    private ArrayList<NotificationSettingsModel> _notificationModels;

    private CommonSettingsAdapter _commonSettingsAdapter;
    private NotificationSettingsAdapter _notificationSettingsAdapter;
    /**
     * Kept so the scheduler callbacks can dismiss the dialog once the request has succeeded or
     * failed.
     */
    private SchedulerCfgDialog _schedulerCfgDialog;

    /**
     * Arguments are resolved here, before onCreateView, so _device is known when the rows are
     * built; an analytics event is also logged for opening this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
        Amplitude.getInstance().logEvent(Keys.amplitudeMotionDetectionSettings);
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onDestroy() {
        if (_rightIconView != null){
            _rightIconView.setVisibility(View.INVISIBLE);
        }
        super.onDestroy();
    }

    /**
     * The support action bar must have a custom view containing actionbar_right_text, since
     * getCustomView is dereferenced directly. The icon is a string resource drawn as text, and a
     * tap on it opens the face library.
     */
    private void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {

            AppCompatActivity act = (AppCompatActivity) getActivity();
            if (act.getSupportActionBar() != null) {

                _rightIconView =
                        ((TextView) act
                                .getSupportActionBar()
                                .getCustomView()
                                .findViewById(R.id.actionbar_right_text));

                _rightIconView.setVisibility(View.VISIBLE);
                _rightIconView.setText(R.string.icon_people);

                _rightIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forwardToLibrary();
                    }
                });

            }
        }
    }

    /**
     * Looks the device up by "deviceId" first and falls back to "deviceAlias"; if both are absent
     * _device stays null. Nothing happens without arguments or when the devices manager has no
     * instance.
     */
    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if ((bundle != null) && (DevicesManager.getInstance() != null)) {
            String deviceId = bundle.getString("deviceId");
            String deviceAlias = bundle.getString("deviceAlias");
            if (deviceId != null) {
                _device = DevicesManager.getInstance().getDeviceById(deviceId);
            } else if (deviceAlias != null) {
                _device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
            initDeviceSchedulerAPI();
        }
    }

    /**
     * The scheduler list is requested only for an online device. Its answer arrives in
     * onSchedulerListReceived, which recomputes the schedule description; for an offline device
     * the previously stored description stays.
     */
    private void initDeviceSchedulerAPI() {
        if (_device != null) {
            if (_schedulersManager == null) {
                _schedulersManager = new TendSchedulersManager("TendSecure", "0", this);
            }
            if ((_device != null) && _device.getStatus().isOnline() && (_schedulersManager != null)) {
                // should get scheduler information
                _schedulersManager.retrieveSchedulerList("CAMERA_STEEING_REQ_ID", _device.getDeviceId());

            }
        }
    }

    /**
     * Order matters: the notification adapter must exist before getCommonSettingsModels, because
     * the push-notification row embeds it. initNotificationSettings fills it first, though its
     * face rows may arrive later from an asynchronous fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motion_detection, container, false);

        _listView = (ListView) view.findViewById(R.id.listView);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Only the schedule row reacts to a row click; the other rows act through their
                // own switch, slider or embedded list.
                if (MODEL_ID_PUSH_NOTIFICATION_SCHEDULE.equals(_optionModels.get(position).getId())) {
                    // push notification scheduler setting
                    showSchedulerDialog();

                }
            }
        });

        // A fresh list is made for each created view, so notification rows from an earlier view
        // are not carried over.
        _notificationModels = new ArrayList<>();
        _notificationSettingsAdapter = new NotificationSettingsAdapter(getActivity(), _notificationModels);
        initNotificationSettings();

        setAdapter(getCommonSettingsModels());

        _notificationSettingsAdapter.setItemListener(new NotificationSettingsItemListener());

        return view;
    }

    /**
     * Wraps the given list, normally _optionModels itself, in a new adapter and attaches it to the
     * list view.
     */
    public void setAdapter(ArrayList<CameraSettingsModel> commonSettingsModel) {
        _commonSettingsAdapter = new CommonSettingsAdapter(getActivity(), commonSettingsModel);
        _listView.setAdapter(_commonSettingsAdapter);
    }

    /**
     * Rebuilds the four rows from the stored preferences and the device settings into
     * _optionModels and returns that same list. If the activity is not alive it returns the list
     * empty, since getString and the preference reads need an attached activity. Rows that depend
     * on event recording are disabled while it is off.
     */
    public ArrayList<CameraSettingsModel> getCommonSettingsModels() {
        _optionModels.clear();

        if (!Utils.isActivityAlive(getActivity())) {
            return _optionModels;
        }

        CameraSettingsModel model;
        model = new CameraSettingsModel(MODEL_ID_MOTION_DETECTION);
        model.setType("switch");
        model.setDefaultSwitchPosition(SharedPrefsHelper.isEventRecordingEnabled(getActivity()));
        model.setOnCheckedChangeListener(new EventRecordingListener());
        model.setHeadLine(getString(R.string.event_recording_txt));
        model.setEnabled(true);
        _optionModels.add(model);

        model = new CameraSettingsModel(MODEL_ID_SENSITIVITY);
        model.setType("slider");
        model.setHeadLine(getString(R.string.motion_sensitivity));
        model.setDescription(getSensitivityDesc());
        // The slider position is the device's stored level minus one, so the slider's range starts
        // at zero.
        model.setSensitivityLevel(getSensitivityLevel(_device));
        model.setEnabled(SharedPrefsHelper.isEventRecordingEnabled(getActivity()));
        model.setOnSeekBarChangeListener(mSeekBarChangeListener);

        _optionModels.add(model);

        model = new CameraSettingsModel(MODEL_ID_PUSH_NOTIFICATION);
        // This row shows no headline of its own; it hosts the notification adapter's rows.
        model.setType("recyclerView");
        model.setRecyclerViewAdapter(_notificationSettingsAdapter);
        _optionModels.add(model);

        model = new CameraSettingsModel(MODEL_ID_PUSH_NOTIFICATION_SCHEDULE);
        model.setType("text");
        model.setHeadLine(getString(R.string.notification_schedule_txt));
        // The schedule row is enabled only when event recording is on and push notifications are
        // on, either device-wide or for any face identity.
        boolean enabled = true;
        if (!SharedPrefsHelper.isEventRecordingEnabled(getActivity())) {
            enabled = false;
        } else if (!isPhoneNotificationEnabled()) {
            enabled = false;
        }
        model.setEnabled(enabled);
        // The description is whatever updateSchedulerNotificationView last stored.
        model.setDescription(SharedPrefsHelper.getNotificationDesc(getActivity()));
        _optionModels.add(model);

        return _optionModels;
    }

    /**
     * Converts the device's stored motion sensitivity, which starts at 1, into a slider index that
     * starts at 0: a stored 3 gives 2. It returns 0 for a null device or missing camera settings.
     * onStopTrackingTouch adds the 1 back when saving.
     */
    public int getSensitivityLevel(Device device) {
        if (device != null) {
            int sensitivityLevel = 0;
            CamSettings camSettings = device.getSettings().getCamSettings();
            if (camSettings != null) {
                sensitivityLevel = camSettings.getMotionSensitivity().intValue() - 1;
            }

            return sensitivityLevel;
        } else {
            return 0;
        }
    }

    /**
     * Maps levels 0 to 4 to labels from lowest to highest; any other level leaves the empty
     * string. Example: a stored sensitivity of 5 gives level 4, which shows the highest label.
     */
    public String getSensitivityDesc() {
        String sensitivityDesc = "";
        int sensitivityLevel = getSensitivityLevel(_device);

        switch (sensitivityLevel) {
            case 0: {
                sensitivityDesc = getString(R.string.sensitivity_lowest);
                break;
            }
            case 1: {
                sensitivityDesc = getString(R.string.sensitivity_low);
                break;
            }
            case 2: {
                sensitivityDesc = getString(R.string.sensitivity_medium);
                break;
            }
            case 3: {
                sensitivityDesc = getString(R.string.sensitivity_high);
                break;
            }
            case 4: {
                sensitivityDesc = getString(R.string.sensitivity_highest);
                break;
            }
        }

        return sensitivityDesc;
    }

    /**
     * The main refresh path after any change: rebuilds every row from the current state and hands
     * the list to the adapter.
     */
    private void notifyAdapterUpdatedModel() {
        _commonSettingsAdapter.swapItems(getCommonSettingsModels());
        _commonSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog opens only under the same conditions that enable the schedule row, so a tap on a
     * disabled row does nothing. It is seeded with the device's current scheduler and reports its
     * result to handleSchedulerConfigFinish.
     */
    public void showSchedulerDialog() {
        if ((_device != null) && SharedPrefsHelper.isEventRecordingEnabled(getActivity())
                && isPhoneNotificationEnabled()) {
            _schedulerCfgDialog = new SchedulerCfgDialog(getContext(),
                    _schedulersManager.getCurrentScheduler(_device.getDeviceId()), new SchedulerCfgDialog.OnScheduleConfigFinishedListener() {
                @Override
                public void onScheduleConfigFinished(Scheduler scheduler) {
                    handleSchedulerConfigFinish(scheduler);
                }
            });
            _schedulerCfgDialog.show();
        }
    }

    /**
     * An INACTIVE result deactivates the latest scheduler. When the manager reports that no REST
     * call was made, no callback will follow, so the dialog is closed here. Any other result is
     * sent to the server, and the dialog is closed by the add, update or failure callbacks.
     */
    public void handleSchedulerConfigFinish(Scheduler scheduler) {
        if (Scheduler.Status.INACTIVE.equals(scheduler.getStatus())) {
            if (_device != null) {
                boolean isCallRestApi = _schedulersManager.deactivateLatestScheduler(_device.getDeviceId());
                if (!isCallRestApi) {
                    if (_schedulerCfgDialog != null) {
                        _schedulerCfgDialog.dismiss();
                    }
                }
            }
        } else {

            _schedulersManager.sendSchedulerOperationRequest(scheduler);
        }
    }

    /**
     * For devices that support notifications, stores "within set times" when an active
     * notification filter exists, else "always send". The filter is checked only while the device
     * is online, so an offline device counts as having none. The rows are refreshed even when
     * notifications are not supported.
     */
    private void updateSchedulerNotificationView(Device device) {
        // recreate the notification view
        boolean bPusNotificationSupported = DeviceUpdateUtil.SHARED_INSTANCE.isNotificationSupported(device);
        boolean bIsSchedulerActive = false;
        if (bPusNotificationSupported && getActivity() != null) {

            if (device.getStatus().isOnline()) {
                bIsSchedulerActive = _schedulersManager.existsActiveNotificationFilter(device.getDeviceId());
            }
            if (bIsSchedulerActive) {
                SharedPrefsHelper.setNotificationDesc(getActivity(), getString(R.string.within_set_times));
            } else {
                SharedPrefsHelper.setNotificationDesc(getActivity(), getString(R.string.always_send));
            }
        }

        notifyAdapterUpdatedModel();
    }

    /**
     * With face detection or recognition service status present, builds a header row, one row per
     * face identity and then a basic-motion row. Identities come from the cache or from a fetch;
     * if the fetch fails, only the basic-motion row follows the header. Without that status a
     * single phone-notification switch is added.
     */
    private void initNotificationSettings() {
        if (isFdFrCapable(_device)) {
            _notificationModels.clear();

            NotificationSettingsModel model = new NotificationSettingsModel();
            model.setViewType(2);
            model.setHeadline(getString(R.string.phone_notifications));
            _notificationModels.add(model);

            List<FaceIdentity> list = FacesManager.getInstance().getFaceIdentityList();
            // A null cache means the identities have not been fetched yet; an empty list is used
            // as it is and gives just the header and the basic-motion row.
            if (list == null) {
                FacesManager.getInstance().retrieveFaceIdentities(new FacesManager.OnRetrieveFaceIdentitiesListener() {
                    @Override
                    public void onRetrieveFaceIdentitiesSucceeded(List<FaceIdentity> list) {
                        handleFaceIdentityList(list);
                    }

                    @Override
                    public void onRetrieveFaceIdentitiesFailed(int responseCode, String s) {
                        addOtherMotion();
                    }
                });
            } else {
                handleFaceIdentityList(list);
            }
        } else {
            NotificationSettingsModel model = new NotificationSettingsModel();
            model.setViewType(0);
            model.setHeadline(getString(R.string.phone_notifications));
            model.setChecked(SharedPrefsHelper.isNotificationEnabled(getActivity()));
            model.setEnabled(SharedPrefsHelper.isEventRecordingEnabled(getActivity()));
            _notificationModels.add(model);

            _notificationSettingsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A null list adds nothing, not even the basic-motion row. Each row is checked from its
     * identity's push flag, unchecked when the identity has no notification settings, and enabled
     * only while event recording is on. Image loading starts after the rows exist, so each image
     * can be attached to its row.
     */
    private void handleFaceIdentityList(List<FaceIdentity> list) {
        if (list != null) {
            for (FaceIdentity identity : list) {
                NotificationSettingsModel obj = new NotificationSettingsModel();
                obj.setViewType(1);
                obj.setIdentityId(identity.getId());
                obj.setPrimaryImageId(identity.getPrimaryImageId());

                obj.setEnabled(SharedPrefsHelper.isEventRecordingEnabled(getActivity()));

                boolean checked = false;
                if (identity.getNotification() != null) {
                    checked = identity.getNotification().isPushEnabled();
                }

                // For the unknown-faces group the label gets " Faces" appended, so a label
                // "Unknown" reads "Unknown Faces".
                if (UNKNOWN_FACES_ID.equals(identity.getId())) {
                    obj.setHeadline(identity.getLabel() + FACES_STRING);
                } else {
                    obj.setHeadline(identity.getLabel());
                }

                obj.setChecked(checked);
                _notificationModels.add(obj);
            }

            addOtherMotion();

            _notificationSettingsAdapter.notifyDataSetChanged();

            loadPhotos();
        }
    }

    /**
     * Appends the basic-motion switch as a type 0 row, so toggling it goes through the device-wide
     * branch of the item listener. It is checked from the stored notification flag and enabled
     * only while event recording is on.
     */
    private void addOtherMotion() {
        NotificationSettingsModel model = new NotificationSettingsModel();
        model.setViewType(0);
        model.setHeadline(getString(R.string.basic_motion));
        model.setChecked(SharedPrefsHelper.isNotificationEnabled(getActivity()));
        model.setEnabled(SharedPrefsHelper.isEventRecordingEnabled(getActivity()));
        _notificationModels.add(model);

        _notificationSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * True if device-wide push is enabled. Any exception in the settings chain, such as a null
     * level, is caught and counts as not enabled, and the answer then falls back to the face
     * identities.
     */
    private boolean isPhoneNotificationEnabled() {
        try {
            if (_device.getSettings().getCamSettings().getMotionServiceSettings().getNotificationSettings().isPushNotificationEnabled()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFaceIdentityNotificationEnabled();

    }

    /**
     * Reads the cached identity list; a null cache throws during iteration, which is caught, so
     * the result is false.
     */
    private boolean isFaceIdentityNotificationEnabled() {
        try {
            for (FaceIdentity identity : FacesManager.getInstance().getFaceIdentityList()) {
                if (identity.getNotification() != null && identity.getNotification().isPushEnabled()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads the rows rather than the cache: true if any face identity row (type 1) is checked at
     * the moment of the call.
     */
    private boolean isFaceIdentityNotificationChecked() {

        if (_notificationModels == null || _notificationModels.size() == 0) {
            return false;
        }

        for (NotificationSettingsModel model : _notificationModels) {
            if (model == null
                    || model.getViewType() != 1
                    || !model.isChecked()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * True only when the service status for the device has a non-null face service status; the
     * value of that status is not inspected.
     */
    private boolean isFdFrCapable(Device device) {
        return device != null
                && device.getDeviceId() != null
                && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()) != null
                && ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()).getFdfrServiceStatus() != null;
    }

    /**
     * Requests the primary image for every face identity row except the unknown-faces group. Each
     * result is decoded into a bitmap and attached to its own row through the final copy captured
     * by the callback. Null bytes are ignored, and failures are only logged, so that row keeps no
     * image.
     */
    private void loadPhotos() {
        for (NotificationSettingsModel identity : _notificationModels) {
            if (1 != identity.getViewType()) {
                continue;
            }

            if (UNKNOWN_FACES_ID.equals(identity.getIdentityId())) {
                continue;
            }

            final NotificationSettingsModel model = identity;
            FacesManager.getInstance().retrieveFaceIdentityImage(identity.getIdentityId(), identity.getPrimaryImageId(), new FacesManager.OnRetrieveFaceIdentityImageListener() {
                @Override
                public void onRetrieveFaceIdentityImageSucceeded(byte[] bytes) {
                    if (bytes != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        model.setBitmap(bm);
                        _notificationSettingsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onRetrieveFaceIdentityImageFailed(int i, String s) {
                    LogUtils.println(Log.ERROR, TAG, s);
                }
            });
        }
    }

    /**
     * Opens the face recognition activity, telling it to show its library fragment for this
     * device.
     */
    private void forwardToLibrary() {
        if (_device == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FaceRecognitionActivity.class);
        intent.putExtra("faceForwardFrag", "libraryFrag");
        intent.putExtra("deviceId", _device.getDeviceId());
        startActivity(intent);
    }

    /**
     * Only the release of the slider is acted on, so a drag sends one update rather than one per
     * step.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The slider index is shifted back to the device's scale: slider position 2 sends
            // level 3.
            DeviceUpdateUtil.SHARED_INSTANCE.updateMotionSensitivityLevel(_device, seekBar.getProgress() + 1);
            // change sensitivity description
            notifyAdapterUpdatedModel();
        }
    };

    @Override
    public void onSchedulerListReceived(String s, List<Scheduler> list) {
        // The arguments are not used; the description is recomputed from the manager's state for
        // the current device.
        LogUtils.println(TAG, " Scheduler list received");

        updateSchedulerNotificationView(_device);
    }

    @Override
    public void onSchedulerListLoadingFailed(String s, int i, String s1) {
        // Failure is only logged; the schedule description keeps its last stored value.
        LogUtils.println(TAG, " Scheduler list loading failed");
    }

    @Override
    public void onSchedulerReceived(String s, Scheduler scheduler) {

    }

    @Override
    public void onSchedulerLoadingFailed(String s, int i, String s1) {

    }

    /**
     * After a save, asks the manager to delete every other notification scheduler than the one
     * just saved, recomputes the description and closes the dialog.
     */
    @Override
    public void onSchedulerUpdated(String s, Scheduler scheduler) {
        LogUtils.println(TAG, " Scheduler updated");
        // remove other notification scheduler
        _schedulersManager.deleteAllOtherNotificationSchedulers(scheduler);
        updateSchedulerNotificationView(_device);
        if (_schedulerCfgDialog != null) {
            _schedulerCfgDialog.dismiss();
        }
    }

    @Override
    public void onSchedulerUpdateFailed(String s, int i, String s1) {
        // The user sees a toast, the dialog is closed, and the stored description is left as it
        // was.
        LogUtils.println(TAG, " Scheduler updated failed");
        Toast.makeText(getActivity(), getString(R.string.NotificationScheduleSetScheduleFailedAlertMessage), Toast.LENGTH_LONG).show();
        if (_schedulerCfgDialog != null) {
            _schedulerCfgDialog.dismiss();
        }
    }

    @Override
    public void onSchedulerAdded(String s, Scheduler scheduler) {
        // Handled the same way as an update: other notification schedulers are deleted, the
        // description is recomputed and the dialog closed.
        LogUtils.println(TAG, " Scheduler Added ");
        // remove other notification scheduler
        _schedulersManager.deleteAllOtherNotificationSchedulers(scheduler);
        updateSchedulerNotificationView(_device);
        if (_schedulerCfgDialog != null) {
            _schedulerCfgDialog.dismiss();
        }
    }

    @Override
    public void onSchedulerAddFailed(String s, int i, String s1) {
        // Same handling as a failed update: a toast, and the dialog is closed.
        LogUtils.println(TAG, " Scheduler Added failed ");
        Toast.makeText(getActivity(), getString(R.string.NotificationScheduleSetScheduleFailedAlertMessage), Toast.LENGTH_LONG).show();
        if (_schedulerCfgDialog != null) {
            _schedulerCfgDialog.dismiss();
        }
    }

    /**
     * Refreshes only when the deleted scheduler's id matches this device. The description is not
     * recomputed here, so the rows show the last stored one.
     */
    @Override
    public void onSchedulerDeleted(String s) {
        // should update the schedule notification view
        if (s != null && s.equals(_device.getDeviceId())) {
            notifyAdapterUpdatedModel();
        }
    }

    @Override
    public void onSchedulerDeleteFailed(String s, int i, String s1) {

    }

    /**
     * On a toggle, the change goes to the device and to the preferences, and the detection mode
     * text is set. The rows are rebuilt so the slider and schedule row follow the new state, and
     * the notification rows are enabled or disabled to match.
     */
    private class EventRecordingListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DeviceUpdateUtil.SHARED_INSTANCE.turnOnEventRecording(_device, isChecked);

            SharedPrefsHelper.setEventRecordingEnabled(getActivity(), isChecked);

            if (isChecked) {
                SharedPrefsHelper.setMotionDetectionMode(getActivity(), getString(R.string.option_enabled_mode));
            } else {
                SharedPrefsHelper.setMotionDetectionMode(getActivity(), getString(R.string.option_disabled_mode));
            }

            // set activity status as changed setting
            getActivity().setResult(Activity.RESULT_OK);
            notifyAdapterUpdatedModel();
            _notificationSettingsAdapter.setEnabled(isChecked);
        }

    }

    /**
     * Turning any switch on sets the stored notification flag to true; turning a face row off
     * leaves that flag alone. Type 0 rows change the device-wide push setting in both directions,
     * and type 1 rows change one face identity.
     */
    private class NotificationSettingsItemListener implements NotificationSettingsAdapter.ItemListener {

        @Override
        public void onSwitchCheckedChange(CompoundButton view, boolean isChecked, NotificationSettingsModel model) {

            if (isChecked) {
                SharedPrefsHelper.setNotificationEnabled(getActivity(), true);
            }

            switch (model.getViewType()) {
                case 0:
                    DeviceUpdateUtil.SHARED_INSTANCE.turnOnNotifications(_device, isChecked);

                    SharedPrefsHelper.setNotificationEnabled(getActivity(), isChecked);
                    break;
                case 1:
                    // Warns when, as the rows stand now, no face identity is checked; the change
                    // itself still goes through.
                    if (!isFaceIdentityNotificationChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.all_profile_notification_unchecked_alert_title));
                        builder.setMessage(getString(R.string.all_profile_notification_unchecked_alert_msg));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    // The update carries only the identity id and its push flag.
                    FaceIdentity updateIdent = new FaceIdentity(model.getIdentityId());
                    updateIdent.setNotification(new FaceIdentityNotification());
                    updateIdent.getNotification().setPushEnabled(isChecked);
                    // No listener is passed, so the result is not observed; the cache below is
                    // updated regardless.
                    FacesManager.getInstance().updateFaceIdentity(updateIdent, null);
                    try {
                        // Mirrors the change into the cached identity list so
                        // isFaceIdentityNotificationEnabled sees it before any refetch. A null
                        // cache throws here and is caught.
                        for (FaceIdentity identity : FacesManager.getInstance().getFaceIdentityList()) {
                            if (identity.getId() == null) {
                                continue;
                            }
                            if (identity.getId().equals(model.getIdentityId())) {
                                // update the locally cached identity list
                                if (identity.getNotification() == null) {
                                    identity.setNotification(new FaceIdentityNotification());
                                }
                                identity.getNotification().setPushEnabled(isChecked);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;

            }

            // The main rows are rebuilt so the schedule row's enabled state follows the new
            // notification flags.
            notifyAdapterUpdatedModel();

        }

        @Override
        public void onSingleLineClicked(View view, NotificationSettingsModel model) {
            model.getViewType();
        }

    }

}
