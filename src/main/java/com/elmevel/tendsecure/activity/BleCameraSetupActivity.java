/*
 * Drives camera setup over a Bluetooth LE connection. It starts with a camera-type choice page and
 * swaps later setup pages into one container. It registers itself as the BLE manager's connection
 * listener and forwards each status change to whichever fragment fills the container, asking that
 * fragment whether a dropped link should be reconnected. A static flag lets later steps mark wifi
 * setup as done, so the activity closes the next time it starts. isConnectedToCam arms a flag that
 * closes it when it stops. Finishing as the task root opens the account screen first, and
 * destroying it unregisters the listener and disconnects.
 */
package com.elmevel.tendsecure.activity;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupChooseTypeFragment;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

public class BleCameraSetupActivity extends BaseFragmentActivity implements BLEManager.ConnectionListener {

	private static final String TAG = BleCameraSetupActivity.class.getSimpleName();
	public static final String TAG_CAM_POSITIONING_TIPS = "camPosition";
	public static final String TAG_WIRELESS_MANUAL_SETUP = "wirelessManualSetup";
	public static final String TAG_WIRELESS_NETWORK = "wirelessNetwork";
	public static final String TAG_WIRELESS_PASSWORD = "wirelessPassword";
	public static final String TAG_FINAL_PROCESS = "finalProcess";
	public static final String TAG_COMPLETE = "complete";
	public static final String TAG_BLUETOOTH_OFF = "bluetoothOff";
	public static final String TAG_DETECT_BLE_DEVICE = "detectDevice";
	public static final String TAG_CHOOSE_CAMERA = "chooseCameraType";
	public static final String TAG_CHOOSE_CAMERA_BY_INSTRUCTION = "chooseCameraTypeByMouth";
    public static final String TAG_SWITCH_UP = "switchUp";
    public static final String TAG_SWITCH_DOWN = "switchDown";
	public static final String TAG_NAME_CAMERA = "nameCamera";
    public static final String TAG_ACCOUNT_CONTAINER = "accountContainer";
    public static final String TAG_ACCOUNT_ACCESS = "accountAccess";
    public static String SSID_NAME = "cameraSSID";
    public static String SECURITY_PROTOCOL = "securityProtocol";
    public static String WEP_MODE = "wepMode";
    public static String WEP_OPEN = "wepOpen";
	/**
	 * Static, so other screens can set it while this activity is in the background. It is read and
	 * cleared in onStart, so a single completion closes the activity only once.
	 */
	public static Boolean isWifiSetupComplete=false;

	private TextView mDebugLoggingTextView;
	/**
	 * Set by isConnectedToCam when no device is connected. The activity then finishes on its next
	 * onStop rather than at once, which leaves the alert on screen.
	 */
	private boolean isFinishActivity;

	/**
	 * Switches the debug panel between visible and invisible; a panel in the GONE state is left as
	 * it is.
	 */
	void toggleDebugLayout(View v) {
		FrameLayout f = (FrameLayout) findViewById(R.id.debug_layout);
		if(f!= null) {
			if(f.getVisibility() == View.INVISIBLE) {
				f.setVisibility(View.VISIBLE);
			}else {
				f.setVisibility(View.INVISIBLE);
			}
		}
	}

	private View.OnClickListener onClickListener = view -> {
		toggleDebugLayout(view);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setup);

		TextView v = (TextView) findViewById(R.id.show_debug_text_view);
		// The debug toggle appears only when the default shared preferences hold advanced_mode set
		// to true.
		if (v != null && isAdvancedModeEnabled()) {
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(onClickListener);
		}
		mDebugLoggingTextView = (TextView) findViewById(R.id.debug_logging_text);
		
        Fragment fragment = new BleCamSetupChooseTypeFragment();
        addFragment(fragment, TAG_CHOOSE_CAMERA);

        // Runs after the first page is added. On failure the result is only noted in the debug
        // panel and no listener is registered, so status changes never reach this activity.
        initBLE();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isWifiSetupComplete) {
			isWifiSetupComplete = false;
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isFinishActivity) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared before disconnecting, so a status change caused by the
		// disconnect is not delivered to this closing activity.
		BLEManager.getInstance().setConnectionListener(null);
		BLEManager.getInstance().disconnect();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(TAG_NAME_CAMERA);
		// On the nickname page, a setup started from the splash screen goes to the account screen
		// instead of back through the setup pages.
		if (fragment != null && fragment.isVisible()) { // Nickname cam page
			if(SharedPrefsHelper.isSetupFromSplash(this)) {
				Intent intent = new Intent(this, AccountActivity.class);
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// When this is the task's root activity, the account screen is started before finishing,
		// so the task continues there.
		if (isTaskRoot()) {
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);

		}
		super.finish();
	}

	public boolean isAdvancedModeEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("advanced_mode", false);
	}

    public void addFragment(Fragment fragment, String tag) {
        replaceFragmentWithSlideInOutAnim(R.id.container, getSupportFragmentManager(), fragment, tag);
    }

	private void initBLE() {
		if (BLEManager.getInstance().init(this)) {
			showDebugInfo("Successful initialization.");

			// register connection callback
			BLEManager.getInstance().setConnectionListener(this);
		} else {
			showDebugInfo("Failed initialization.");
		}
	}

	/**
	 * Returns true when a device is connected. Otherwise it shows a warning and arms
	 * isFinishActivity, so callers should abandon their step on false.
	 */
	public boolean isConnectedToCam() {
		if(!BLEManager.getInstance().isConnectToDevice()) {
			// show error alert and finish activity.
			buildAlert(R.string.warning, R.string.error_cam_ble_not_connected);
			isFinishActivity = true;
			return false;
		}
		return true;
	}
	
    public void buildAlert(int titleRedId, int msgResId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(titleRedId).setMessage(msgResId)
                .setCancelable(false).setPositiveButton(R.string.ok_txt, null)
                .show();
    }

    public void buildAlert(int msgResId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msgResId)
                .setCancelable(false).setPositiveButton(R.string.ok_txt, null)
                .show();
    }

	public void showDebugInfo(String log) {
		// Adds one line per call and relies on onCreate having found the debug text view.
		mDebugLoggingTextView.append(log + "\n");
	}

	@Override
	public void onStatusChange(int status, int newState) {
		// Defaults to no reconnect. If the current fragment is missing or is not a
		// BleCamConnectionListener, the cast or call throws and a disconnect is not retried.
		boolean isNeedReconnect = false;

		try {
			// findFragmentById returns the fragment now in the container, so the status goes to
			// whichever setup page is showing.
			BleCamConnectionListener listener = (BleCamConnectionListener)getSupportFragmentManager().findFragmentById(R.id.container);
			listener.onDeviceConnectionChanged(status, newState);
			isNeedReconnect = listener.isNeedReconnect();
		} catch (Exception e) {
			Log.d(TAG, "Fragment is NOT a BleCamSetupListener. Does the page need BLE connection?");
			// Fragment is NOT a BleCamSetupListener
			e.printStackTrace();
		}finally {
			// connected, disconnected
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				showDebugInfo("Device connected");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (isNeedReconnect) {
					showDebugInfo("Device disconnected. Reconnecting.");
					// reconnect
					BLEManager.getInstance().reconnect(this);
				}
			}
		}
	}
}
