/*
 * Shows one camera's settings as a list and sends the user's changes back to the camera through
 * the device SDK. On creation the activity looks up the device by the alias passed in the intent.
 * For the owner's camera it copies the camera's current state into SharedPrefsHelper labels, fills
 * a header with the name field and firmware status, and builds the rows from those labels. Each
 * row opens an option screen, a web page, a delete dialog or an inline control. When a child
 * screen returns RESULT_OK, and on every resume, the rows are rebuilt. A logout event received
 * over EventBus closes the screen.
 */
package com.elmevel.tendsecure.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.BattLvNotificationSettings;
import com.renriza.mobilesdk.CamSettings;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceHardware;
import com.renriza.mobilesdk.DeviceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FirmwareInfo;
import com.renriza.mobilesdk.FirmwareUpgradeAvailable;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MicCapabilities;
import com.renriza.mobilesdk.MicSettings;
import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.PowerSettings;
import com.renriza.mobilesdk.ServicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.CameraSettingsAdapter;
import com.elmevel.tendsecure.events.ASOnCameraSettingChangeEvent;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.TimezoneFragment;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the callback target for device deletion, so DevicesManager reports the delete
 * outcome straight to this activity.
 */
public class CameraSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DevicesManager.DeviceDeleteListener {
	private static final String TAG = CameraSettingsActivity.class.getSimpleName();
	/**
	 * These ids tag each row model, and onItemClick switches on them, so a row's id and its case
	 * label must stay the same string.
	 */
	private static final String SETTINGS_NIGHT_VISION = "night_vision";
	private static final String SETTINGS_TIMEZONE = "timezone";
	private static final String SETTINGS_PRODUCT_SUPPORT = "product_support";
	private static final String SETTINGS_ROTATION = "rotation";
	private static final String SETTINGS_DELETE_CAMERA = "delete_camera";
	private static final String SETTINGS_AUDIO_ALERTS = "audio_alerts";
	private static final String SETTINGS_MOTION_DETECTION = "motion_detection";
	private static final String SETTINGS_SHARING = "sharingSettings";
	private static final String SETTINGS_SPEAKER_VOLUME = "speaker_volume";
	private static final String SETTINGS_HIGHLIGHTS = "highlights";
	private static final String SETTINGS_BATTERY_LEVEL_NOTIFICATIONS = "battery_level_notifications";

	/**
	 * The device being edited. Before each change it is replaced with a fresh lookup by alias, so
	 * it is never kept as a long-lived copy.
	 */
	private Device mDevice;

	@BindView(R.id.camera_settings_list)
	ListView _listView;

	/**
	 * The header views below exist only for the owner's camera, because addHeader runs only in
	 * that case; otherwise they stay null.
	 */
	private Button mUpdateFirmwareBtn;
	private TextView mFirmwareVersionStatus;
	/**
	 * The last name known to be on the camera. Both rename paths compare against it to skip
	 * unchanged names.
	 */
	private String mCameraDisplayName;
	private EditText mCamNameEditText;
	private CameraSettingsAdapter mSettingsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_settings);
		ButterKnife.bind(this);

		initActionBar();

		// getPassedExtras also stores the found device in mDevice. A missing alias, a missing
		// manager or an unknown alias all return null and close the screen before any view is set
		// up.
		if (getPassedExtras() == null) {
			finish();
		} else {
			initViews();
			Amplitude.getInstance().logEvent(Keys.amplitudeCameraSettings);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs every time the screen returns to the front, so the check keeps the
		// activity from registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Rebuilds the rows so changes made on other screens show up without a restart.
		notifyAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause so a name typed without pressing Done is still sent when the
		// user leaves the screen.
		updateCameraName();
		super.onPause();
	}

	/**
	 * Silent counterpart of updateCameraName(String). An empty name or an unchanged name is
	 * ignored here without a toast, because the user is leaving the screen.
	 */
	private void updateCameraName() {
		if (mCamNameEditText != null && !mCamNameEditText.getText().toString().trim().isEmpty()) {
			// Because a successful Done already set mCameraDisplayName to the new name, pausing
			// afterwards sends nothing a second time.
			if (!Utils.isEqual(mCamNameEditText.getText().toString().trim(), mCameraDisplayName)) {
				mDevice = DevicesManager.getInstance().getDeviceByAlias(mDevice.getDeviceAlias());
				DeviceUpdateUtil.SHARED_INSTANCE.updateCameraName(mDevice, mCamNameEditText.getText().toString().trim());
				mCameraDisplayName = mCamNameEditText.getText().toString().trim();
				// Tells other screens that subscribe to this event that a setting of this camera
				// changed.
				EventBus.getDefault().post(new ASOnCameraSettingChangeEvent());
			}
		}
	}

	private Device getPassedExtras() {
		Device device = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only the "deviceAlias" extra is read. Callers must pass the alias under that exact
			// key.
			String deviceAlias = extras.getString("deviceAlias");
            if (DevicesManager.getInstance() != null) {
				device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
				mDevice = device;
			}
		}

		return device;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			// The title and back arrow live in the custom view that Utils.setActionbarSettings
			// installs, and the back arrow is handled in onClick.
			com.elmevel.tendsecure.util.Utils.setActionbarSettings(actionBar);
			View customActionBarView = actionBar.getCustomView();
			TextView titleText = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
			titleText.setText(getString(R.string.camera_settings_title));

			TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
			backArrowTextView.setOnClickListener(this);
		}
	}

	private void initViews() {
		if (_listView != null) {

			// The header must be added before setAdapter, since older Android versions reject
			// addHeaderView once an adapter is set.
			if (isMyDevice())
				addHeader(_listView);

			_listView.setOnItemClickListener(this);
			// Must run before setAdapter, because the row descriptions are read back from the
			// SharedPrefsHelper values that these checks write.
			getInitialSettings(mDevice);
			setAdapter(_listView);

			// add padding at the end
			View footer = new View(this);
			// An empty footer adds space after the last row. Its item data is null, so a click on
			// it is ignored by the null check in onItemClick.
			_listView.addFooterView(footer, null, true);
		}
	}

	private void addHeader(ListView settingsOptionsList) {
		View headerView = getLayoutInflater().inflate(R.layout.camera_settings_list_header, null);
		mUpdateFirmwareBtn = (Button) headerView.findViewById(R.id.update_firmware_btn);
		mFirmwareVersionStatus = (TextView) headerView.findViewById(R.id.firmware_version_text);
		mCamNameEditText = (EditText) headerView.findViewById(R.id.camera_display_name_text);
		// mCameraDisplayName is not loaded yet at this point. checkDisplayName fills the field in
		// right after.
		mCamNameEditText.setText(mCameraDisplayName);
		mCamNameEditText.setOnEditorActionListener(mEditorActionListener);
		mUpdateFirmwareBtn.setOnClickListener(this);
		settingsOptionsList.addHeaderView(headerView);
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
		                              KeyEvent event) {
			boolean handled = false;
			// Only the keyboard's Done action saves the name. Returning false for other actions
			// leaves them to the default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				updateCameraName(mCamNameEditText.getText().toString().trim());
				handled = true;
			}
			return handled;
		}
	};

	private void getInitialSettings(Device device) {
		// Only the owner's camera is read. The steps that touch the name field and firmware views
		// depend on the header, which addHeader creates in exactly this case.
		if (device != null && isMyDevice()) {
			checkMotionDetection(device);
			//get current fw version
			checkFirmwareVersion(device);
			//get current camera name
			checkDisplayName(device);
			//get current camera settings
			checkCameraSettings(device);
			//get AudioAlert details
			checkAudioAlerts(device);
			checkTimezone(device);
		}
	}

	/**
	 * Rename path for the Done key. Unlike onPause, invalid input shows a toast and leaves the
	 * keyboard open.
	 */
	private void updateCameraName(String cameraName) {
		if (isValidInput(cameraName)) {
			Utils.hideKeyboard(this, mCamNameEditText);
			// Each change starts from a fresh copy of the cached device: the update sends whatever
			// differs from the cache, so a copy that missed an earlier change (the volume set in the
			// list, an option screen) would send the old value back.
			mDevice = DevicesManager.getInstance().getDeviceByAlias(mDevice.getDeviceAlias());
			DeviceUpdateUtil.SHARED_INSTANCE.updateCameraName(mDevice, cameraName);
			mCameraDisplayName = cameraName;
			EventBus.getDefault().post(new ASOnCameraSettingChangeEvent());
		}
	}

	/**
	 * Returns true only for a non-empty name that differs from the current one. Otherwise it shows
	 * the matching error toast and returns false.
	 */
	private boolean isValidInput(String cameraName) {
		boolean isValidInput = false;
		if (Utils.isEmpty(cameraName)) {
			makeToastMsg(R.string.error_camera_name_cannot_be_empty);
		} else if (Utils.isEqual(cameraName, mCameraDisplayName)) {
			makeToastMsg(R.string.error_camera_name_cannot_be_same);
		} else {
			isValidInput = true;
		}

		return isValidInput;
	}

	private void makeToastMsg(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}

	private void setAdapter(ListView settingsOptionList) {
		// The adapter receives the alias rather than the device, so it can look up the device on
		// its own.
		mSettingsAdapter = new CameraSettingsAdapter(this, mDevice.getDeviceAlias(), getCameraSettingsModel());
		settingsOptionList.setAdapter(mSettingsAdapter);
	}

	/**
	 * Builds the rows in a fixed order: volume, highlights, battery notifications, motion,
	 * sharing, audio alerts, night vision, rotation, time zone, product support, delete. An
	 * offline or sleeping owned camera gets only product support and delete. A camera shared with
	 * the user gets only delete.
	 */
	private ArrayList<CameraSettingsModel> getCameraSettingsModel() {
		ArrayList<CameraSettingsModel> cameraSettingsList = new ArrayList<>();
		cameraSettingsList.clear();

		if (isMyDevice()) {
			if (!com.elmevel.tendsecure.util.Utils.isDeviceOfflineOrSleeping(mDevice)) {
				CameraSettingsModel volSliderModel = new CameraSettingsModel(SETTINGS_SPEAKER_VOLUME);
				volSliderModel.setHeadLine(getString(R.string.speaker_volume));
				// The type string ("slider", "text", "switch") is passed to CameraSettingsAdapter
				// along with the model.
				volSliderModel.setType("slider");
				cameraSettingsList.add(volSliderModel);

				if (isHighlightCapable(mDevice)) {
					CameraSettingsModel highlightModel = new CameraSettingsModel(SETTINGS_HIGHLIGHTS);
					highlightModel.setHeadLine(getString(R.string.high_lights_txt));
					highlightModel.setType("text");
					highlightModel.setDescription(getString(R.string.generate_highlights));
					cameraSettingsList.add(highlightModel);
				}

				// The battery row appears only when every level of the capability chain is present
				// and reports push support. A null at any level hides the row.
				if (mDevice.getCapabilities() != null
						&& mDevice.getCapabilities().getPowerCapabilities() != null
						&& mDevice.getCapabilities().getPowerCapabilities().getBattLvNotificationCapalities() != null
						&& mDevice.getCapabilities().getPowerCapabilities().getBattLvNotificationCapalities().isPushNotificationSupported()) {
					CameraSettingsModel switchModel = new CameraSettingsModel(SETTINGS_BATTERY_LEVEL_NOTIFICATIONS);
					switchModel.setType("switch");
					// The switch starts on only when the stored setting is explicitly enabled.
					// Missing settings show it off.
					if (mDevice.getSettings() != null
							&& mDevice.getSettings().getPowerSettings() != null
							&& mDevice.getSettings().getPowerSettings().getBattLvNotificationSettings() != null
							&& mDevice.getSettings().getPowerSettings().getBattLvNotificationSettings().isPushNotificationEnabled()) {
						switchModel.setDefaultSwitchPosition(true);
					}
					switchModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							// Re-reads the cached device before the change so the update starts
							// from the latest cached state.
							mDevice = DevicesManager.getInstance().getDeviceByAlias(mDevice.getDeviceAlias());
							DeviceSettings deviceSettings = mDevice.getSettings();
							// With no settings object, nothing is sent and the switch stays in the
							// position the user set.
							if (deviceSettings != null) {
								PowerSettings powerSettings = deviceSettings.getPowerSettings();
								// Creates any missing sub-objects so the flag can be set on a
								// device whose settings lack power or battery sections.
								if (powerSettings == null) {
									powerSettings = new PowerSettings();
									deviceSettings.setPowerSettings(powerSettings);
								}

								BattLvNotificationSettings settings = powerSettings.getBattLvNotificationSettings();
								if (settings == null) {
									settings = new BattLvNotificationSettings();
									powerSettings.setBattLvNotificationSettings(settings);
								}
								settings.setPushNotificationEnabled(isChecked);

								DeviceUpdateUtil.SHARED_INSTANCE.updateDeviceSettings(mDevice);
							}
						}
					});
					switchModel.setHeadLine(getString(R.string.battery_level_notifications));
					cameraSettingsList.add(switchModel);
				}

				CameraSettingsModel motionModel = new CameraSettingsModel(SETTINGS_MOTION_DETECTION);
				motionModel.setHeadLine(getString(R.string.motion_detection_text));
				motionModel.setType("text");
				// Descriptions come from SharedPrefsHelper labels written by the check methods, so
				// the rows show whatever those last stored.
				motionModel.setDescription(SharedPrefsHelper.getMotionDetectionMode(this));
				cameraSettingsList.add(motionModel);


				CameraSettingsModel sharingModel = new CameraSettingsModel(SETTINGS_SHARING);
				sharingModel.setHeadLine(getString(R.string.sharing));
				sharingModel.setType("text");
				sharingModel.setDescription(getSharedUsersString());
				cameraSettingsList.add(sharingModel);

				if (isAudioAlertCapable(mDevice)) {
					CameraSettingsModel audioAlertItem = new CameraSettingsModel(SETTINGS_AUDIO_ALERTS);
					audioAlertItem.setHeadLine(getString(R.string.audio_alerts));
					audioAlertItem.setDescription(SharedPrefsHelper.getAudioAlertMode(this));
					audioAlertItem.setType("text");
					cameraSettingsList.add(audioAlertItem);
				}
				CameraSettingsModel nightVisionViewItem = new CameraSettingsModel(SETTINGS_NIGHT_VISION);
				nightVisionViewItem.setHeadLine(getString(R.string.night_vision));
				Log.d(getClass().getSimpleName(), "In loadSettingsOption==>" + SharedPrefsHelper.getNightVisionMode(this));
				nightVisionViewItem.setDescription(SharedPrefsHelper.getNightVisionMode(this));
				nightVisionViewItem.setType("text");
				cameraSettingsList.add(nightVisionViewItem);

				CameraSettingsModel rotationViewItem = new CameraSettingsModel(SETTINGS_ROTATION);
				rotationViewItem.setHeadLine(getString(R.string.rotation));
				rotationViewItem.setDescription(SharedPrefsHelper.getRotationMode(this));
				rotationViewItem.setType("text");
				cameraSettingsList.add(rotationViewItem);

				CameraSettingsModel toutZoneViewItem = new CameraSettingsModel(SETTINGS_TIMEZONE);
				toutZoneViewItem.setHeadLine(getString(R.string.time_zone));

				// The fragment is never shown. It is created only to use its time zone
				// display-name helper on the stored zone id.
				TimezoneFragment timezoneFragment = new TimezoneFragment();
				String zoneDisplayName = timezoneFragment.getTimeZoneDisplayName(SharedPrefsHelper.getTimezoneId(this));
				toutZoneViewItem.setDescription(zoneDisplayName);
				toutZoneViewItem.setType("text");
				cameraSettingsList.add(toutZoneViewItem);
			}
		}

		// Product support is shown even while the camera is offline, but only for models with a
		// configured support page.
		if (isMyDevice()) {
			String modelName = getDeviceModel(mDevice);
			if (isProductSupportUrlAvailable(modelName)) {
				CameraSettingsModel productSupportViewItem = new CameraSettingsModel(SETTINGS_PRODUCT_SUPPORT);
				productSupportViewItem.setHeadLine(getString(R.string.product_support));
				productSupportViewItem.setDescription(modelName);
				productSupportViewItem.setType("text");
				cameraSettingsList.add(productSupportViewItem);
			}
		}

		// The delete row is always present, also for cameras shared with the user.
		CameraSettingsModel deleteCameraItem = new CameraSettingsModel(SETTINGS_DELETE_CAMERA);
		deleteCameraItem.setHeadLine(getString(R.string.delete_camera));
		deleteCameraItem.setDescription(getString(R.string.delete_camera_info));
		deleteCameraItem.setType("text");
		cameraSettingsList.add(deleteCameraItem);
		return cameraSettingsList;
	}

	/**
	 * Looks up one support page key per model family. The result is true only when the model
	 * belongs to a family and that family's page exists, so an unknown model returns false.
	 */
	private boolean isProductSupportUrlAvailable(String modelName) {
		MobilePageUrl lynxIndoorUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoorProductSupport");
		MobilePageUrl lynxIndoor2Url = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoor2ProductSupport");
		MobilePageUrl lynxProUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxProProductSupport");
		MobilePageUrl lynxSolarUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxSolarProductSupport");
		MobilePageUrl stuartUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("stuartProductSupport");
		MobilePageUrl minionUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("minionProductSupport");

		return (Utils.isStuartCamModel(modelName) && stuartUrl != null) ||
				(Utils.isMinionCamModel(modelName) && minionUrl != null) ||
				(Utils.isLynxIndoorModel(modelName) && lynxIndoorUrl != null) ||
				(Utils.isLynxIndoor2Model(modelName) && lynxIndoor2Url != null) ||
				(Utils.isLynxProModel(modelName) && lynxProUrl != null) ||
				(Utils.isLynxSolarModel(modelName) && lynxSolarUrl != null);
	}

	private boolean isMyDevice() {
		return mDevice != null && mDevice.isMyDevice();
	}

	/**
	 * Any failure along the settings, sharing and list chain, such as a null at any step, gives an
	 * empty description instead of a crash.
	 */
	private String getSharedUsersString() {
		String shareUserListStr = "";
		try {
			Device device = DevicesManager.getInstance().getDeviceByAlias(mDevice.getDeviceAlias());
			if (device == null) {
				shareUserListStr = "";
			} else {
				List<String> shareUsersList = device.getSettings().getSharing().getShareList();
				// Sorted so the row reads alphabetically. For example, the list [user2, user1]
				// becomes "user1, user2".
				Collections.sort(shareUsersList);
				shareUserListStr = TextUtils.join(", ", shareUsersList);
			}
		} catch (Exception e) {
			shareUserListStr = "";
		}

		return shareUserListStr;
	}

	public String getDeviceModel(Device device) {
		// Falls back to the localized unknown-model text when the device or its hardware is
		// missing.
		return device != null && device.getHardware() != null ? device.getHardware().getModel() : getString(R.string.unkwon_model);
	}

	private boolean isHighlightCapable(Device device) {
		// Capability here means the service status has a highlight entry at all. The entry's own
		// value is not checked.
		if (device == null || device.getDeviceId() == null || ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()) == null || ServicesManager.getInstance().getServiceStatusFull(device.getDeviceId()).getHighlightServiceStatus() == null) {
			return false;
		}
		return true;
	}

	private boolean isAudioAlertCapable(Device device) {
		// Audio alerts are offered only while the camera is reachable and its mic capabilities
		// report event support. Missing mic capabilities count as unsupported.
		if (device != null && !com.elmevel.tendsecure.util.Utils.isDeviceOfflineOrSleeping(mDevice)) {
			MicCapabilities micCapabilities = device.getCapabilities().getMicCapabilities();
			if (micCapabilities != null) {
				return micCapabilities.isEventsSupported();
			}
			return false;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraSettingsModel settingsModel = (CameraSettingsModel) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// Header and footer rows carry null item data, so clicks on them end here without action.
		if (settingsModel != null) {
			String deviceAlias = mDevice.getDeviceAlias();
			String deviceId = mDevice.getDeviceId();
			String settingId = settingsModel.getId();
			if (settingId != null) {
				bundle.putString("deviceAlias", deviceAlias);
				bundle.putString("deviceId", deviceId);
				// The "mode" number tells CameraSettingsOptionActivity which option to show: 1
				// night vision, 2 time zone, 3 rotation, 4 audio alerts, 5 motion, 6 sharing.
				switch (settingId) {
					case SETTINGS_NIGHT_VISION:
						bundle.putInt("mode", 1);
						startCameraSettingsOptionActivity(bundle);
						break;
					case SETTINGS_TIMEZONE:
						bundle.putInt("mode", 2);
						startCameraSettingsOptionActivity(bundle);
						break;
					case SETTINGS_ROTATION:
						bundle.putInt("mode", 3);
						startCameraSettingsOptionActivity(bundle);
						break;
					case SETTINGS_PRODUCT_SUPPORT:
						showProductSupport();
						break;
					case SETTINGS_DELETE_CAMERA:
						showDeleteWarningDialog();
						break;
					case SETTINGS_AUDIO_ALERTS:
						bundle.putInt("mode", 4);
						startCameraSettingsOptionActivity(bundle);
						break;
					case SETTINGS_MOTION_DETECTION:
						bundle.putInt("mode", 5);
						startCameraSettingsOptionActivity(bundle);
						break;
					case SETTINGS_SHARING:
						bundle.putInt("mode", 6);
						startCameraSettingsOptionActivity(bundle);
						break;
					// The volume slider and battery switch act inline through their own controls,
					// so a click on the row itself does nothing.
					case SETTINGS_SPEAKER_VOLUME:
						break;
					case SETTINGS_HIGHLIGHTS:
						startNewActivity(PetHighlightGenerateActivity.class, deviceAlias);
						break;
					case SETTINGS_BATTERY_LEVEL_NOTIFICATIONS:
						break;

				}
			}
		}
	}

	private void startCameraSettingsOptionActivity(Bundle bundle) {
		Intent intent = new Intent(this, CameraSettingsOptionActivity.class);
		// The option screen reads its arguments from this nested bundle under "CAMERA_OPTION", not
		// from top-level extras.
		intent.putExtra("CAMERA_OPTION", bundle);
		// Every child screen uses request code 1, so onActivityResult decides only by the result
		// code.
		startActivityForResult(intent, 1);
	}

	private void showProductSupport() {
		try {
			final Intent intent = new Intent(this, WebViewActivity.class);
			// Passes the model name to WebViewActivity along with the key value 2 under
			// "bundleKey".
			intent.putExtra("bundleKey", 2);
			intent.putExtra("modelName", mDevice.getHardware().getModel());
			startActivity(intent);
		} catch (Exception e) {
			// A device without hardware info throws here, and the exception is only logged, so the
			// tap does nothing.
			e.printStackTrace();
		}
	}

	private void showDeleteWarningDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraSettingsActivity.this);
		alertDialogBuilder.setTitle(R.string.warning_delete_device);
		// Not cancelable, so only the two buttons close the dialog. Cancel has no listener and
		// just dismisses it.
		alertDialogBuilder.setMessage(R.string.delete_camera_confirmation)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.delete_txt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						deleteCamera(mDevice.getDeviceId());
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel_txt), null);
		alertDialogBuilder.show();
	}

	private void deleteCamera(String deviceId) {
		if (deviceId != null && !deviceId.isEmpty()) {
			// The outcome arrives later through onDeviceDeleteSucceeded or onDeviceDeleteFailed on
			// this activity. An empty or null id sends nothing and shows nothing.
			DevicesManager.getInstance().deleteDevice(deviceId, this);
		}
	}

	private void startNewActivity(Class destActivityClass, String deviceAlias) {
		Intent intent = new Intent(this, destActivityClass);
		intent.putExtra("deviceAlias", deviceAlias);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK rebuilds the rows. Result code 6 closes this screen as well. Any other result,
		// including a plain back press, leaves the list as it was.
		if (resultCode == RESULT_OK) {
			notifyAdapter();
		} else if (resultCode == 6) {
			finish();
		}
	}

	private void notifyAdapter() {
		// Rebuilds every row from mDevice and the stored labels instead of patching single rows.
		mSettingsAdapter.updateItems(getCameraSettingsModel());
		mSettingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_firmware_btn:
				startFwUpdateActivity();
				break;
			case R.id.actionbar_back_arrow:
				finish();
				break;
		}
	}

	private void startFwUpdateActivity() {
		Intent intent = new Intent(this, FirmwareUpdateActivity.class);
		intent.putExtra("deviceAlias", mDevice.getDeviceAlias());
		startActivityForResult(intent, 1);
	}

	/**
	 * Converts the camera's event recording state into the enabled or disabled label shown on the
	 * motion row.
	 */
	private void checkMotionDetection(Device device) {
		boolean isMotionEnabled = DeviceUpdateUtil.SHARED_INSTANCE.isEventRecordingEnabled(device);
		if (isMotionEnabled) {
			SharedPrefsHelper.setMotionDetectionMode(this, getString(R.string.option_enabled_mode));
		} else {
			SharedPrefsHelper.setMotionDetectionMode(this, getString(R.string.option_disabled_mode));
		}
		// The motion detection screen shows this camera's event recording and notification states.
		SharedPrefsHelper.setEventRecordingEnabled(this, isMotionEnabled);
		SharedPrefsHelper.setNotificationEnabled(this, DeviceUpdateUtil.SHARED_INSTANCE.isMobileNotificationEnabled(device));
	}

	private void checkAudioAlerts(Device device) {
		MicSettings micSettings = device.getSettings().getMicSettings();
		// Without mic settings the stored label is left as it was, so the row shows whatever label
		// was saved before.
		if (micSettings != null) {
			boolean isEventsEnabled = micSettings.isEventsEnabled();
			if (isEventsEnabled) {
				SharedPrefsHelper.setAudioAlertMode(this, getString(R.string.option_enabled_mode));
			} else {
				SharedPrefsHelper.setAudioAlertMode(this, getString(R.string.option_disabled_mode));
			}
		}
	}

	private void checkTimezone(Device device) {
		if (null != device) {
			// Stores the raw zone id. getCameraSettingsModel turns it into a display name through
			// TimezoneFragment.
			String currentTimeZone = device.getSettings().getTimezone();
			SharedPrefsHelper.setTimeZoneId(this, currentTimeZone);
		}
	}

	private void checkDisplayName(Device device) {
		mCameraDisplayName = device.getSettings().getDisplayName();
		// Also updates the name field, overwriting the text that addHeader set earlier.
		mCamNameEditText.setText(mCameraDisplayName);
	}

	private void checkCameraSettings(Device device) {
		CamSettings camSettings = device.getSettings().getCamSettings();
		if (camSettings != null) {
			Device.IRMode irMode = camSettings.getIrMode();
			Device.Rotation rotation = camSettings.getRotation();

			// A null IR mode or rotation leaves the previously stored label unchanged.
			if (irMode != null) {
				switch (irMode) {
					case OFF:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.mode_off_txt));
						break;
					case ON:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.mode_on_txt));
						break;
					case AUTO:
						SharedPrefsHelper.setNightVisionMode(this, getString(R.string.night_vision_auto));
						break;
				}
			}

			if (rotation != null) {
				switch (rotation) {
					case REGULAR:
						SharedPrefsHelper.setRotationMode(this, getString(R.string.rotation_regular));
						break;
					case UPSIDE_DOWN:
						SharedPrefsHelper.setRotationMode(this, getString(R.string.rotation_flip));
						break;
				}
			}
		}
	}

	private void checkFirmwareVersion(Device device) {
		// An offline or sleeping camera hides the whole firmware section, since no current version
		// can be shown.
		if (com.elmevel.tendsecure.util.Utils.isDeviceOfflineOrSleeping(device)) {
			findViewById(R.id.firmware_update_settings).setVisibility(View.GONE);
		} else {
			if (device != null && device.getHardware() != null && device.getHardware().getFirmwareInfo() != null) {
				DeviceHardware deviceHardware = device.getHardware();
				FirmwareInfo currentFirmware = deviceHardware.getFirmwareInfo();
				String curFwStr = currentFirmware.getCurrentVersion();
				FirmwareUpgradeAvailable upgrade = currentFirmware.getUpgradeAvailable();
				// An upgrade counts only when its version differs from the current one. For
				// example, current 1.2.0 with upgrade 1.3.0 shows the button and both versions,
				// while an upgrade listed as 1.2.0 shows the up-to-date text.
				if (upgrade != null && upgrade.getVersion() != null && !upgrade.getVersion().equals(curFwStr)) {
					String newFwStr = upgrade.getVersion();
					// The update button is made visible only in this branch.
					mUpdateFirmwareBtn.setVisibility(View.VISIBLE);
					String strFrmt = String.format(getString(R.string.warning_firmware_out_of_date), curFwStr, newFwStr);
					mFirmwareVersionStatus.setText(strFrmt);
				} else {
					String strFrmt = String.format(getString(R.string.firmware_update_text), curFwStr);
					mFirmwareVersionStatus.setText(strFrmt);
				}
			} else {
				// Shown when the hardware or firmware info is missing, even though the camera is
				// online.
				mFirmwareVersionStatus.setText(getString(R.string.unknown_fw_version));
			}
		}
	}

	/*************** DEVICE DELETED  ************************/

	@Override
	public void onDeviceDeleteSucceeded() {
		LogUtils.println(TAG, " Device successfully deleted");

		// Result code 5 tells the caller this camera was deleted before the screen closes.
		setResult(5);
		finish();
	}

	@Override
	public void onDeviceDeleteFailed(int i, ErrorResponse errorResponse) {
		LogUtils.println(TAG, " Device delete failed");
		// The screen stays open after a failed delete, so the user can try again.
		Toast.makeText(this, getString(R.string.error_device_delete_failed), Toast.LENGTH_LONG).show();
	}

	//--------------- EVENT BUS EVENTS ---------------------------
	@Subscribe
	public void onEvent(OnLogOutFinishedEvent event) {
		// Closes this screen after a logout, since the device it shows no longer applies to the
		// session.
		finish();
	}
}
