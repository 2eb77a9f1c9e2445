/*
 * Drives one Bluetooth LE camera through setup: it scans for the camera, bonds with it, opens a
 * GATT connection and exchanges JSON commands over one characteristic. Scans filter on a service
 * UUID, or on a marker in the raw advertisement on older Android, and each found device goes to a
 * ScanListener on the main thread. connect bonds first when needed, and a bond-state receiver then
 * opens GATT. The GATT callback runs delayed service discovery before it tells the
 * ConnectionListener that the link is ready. Each command is split into 10-character writes sent
 * one after another from onCharacteristicWrite, and reply chunks are collected up to the NUL
 * terminator, parsed, and passed to a listener typed by its generic parameter. The mIsBusy flag is
 * shared by scanning and commands, so a command issued during a scan or another command is
 * dropped; init must run first.
 */
package com.elmevel.tendsecure.setup;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.setup.BleModel.ErrorItem;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupCheckResp;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceSettings;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceVisibleWifiResp;
import com.elmevel.tendsecure.setup.BleModel.SetupDeviceWifiResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupInfoResp;
import com.elmevel.tendsecure.util.GsonUtils;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The class is only compatible to ONE CAMERA.
 */
@SuppressWarnings("deprecation")
public class BLEManager {
	private static final String TAG = BLEManager.class.getName();

	private static final long SCAN_PERIOD = 10 * 1000;
	/**
	 * Number of characters per characteristic write; generateCommandQueue cuts each command into
	 * slices of this length.
	 */
	private final static int CMD_UNIT_SIZE = 10;
	/**
	 * Marker searched for in the raw advertisement bytes on pre-Lollipop devices, where no service
	 * UUID scan filter is set.
	 */
	private static final String SCAN_RECORD_KEY = "tend";

	private static BLEManager mManager = null;

	/**
	 * Service advertised by the camera; it is the scan filter and is also used to find the command
	 * characteristic after discovery.
	 */
	private static final UUID UUID_SERVICE = UUID.fromString("00001888-0000-1000-8000-00805f9b34fb");
	/**
	 * Single characteristic used both to write command parts and to receive reply notifications.
	 */
	private static final UUID UUID_CHARACTERISTIC = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");

	/**
	 * Guards the read of mDevice in reconnect.
	 */
	private final Object syncObj = new Object();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	
	private Context mContext = null;
	private BluetoothDevice mDevice = null;
	
	private BluetoothGatt mGatt = null;
	/**
	 * Last newState from onConnectionStateChange, reset by disconnect; isConnectToDevice reads it,
	 * so it shows CONNECTED as soon as the link is up, before services are discovered.
	 */
	private int mConnectionStatus = BluetoothGatt.STATE_DISCONNECTED;

	private ConnectionListener mConnectionListener;
	private ScanListener mScanListener;
	private ScanCallback mScanCallback;
	private CommandListener mCommandListener;

	/**
	 * Reply text collected from notifications for the command in flight; command replaces it with
	 * an empty builder before each send.
	 */
	private StringBuilder mResponse;

	/**
	 * Shared by scanning and commands: startScan and command set it; stopScan, disconnect, a
	 * complete reply or a failed write clear it. While it is set, command returns without sending
	 * anything or calling its listener.
	 */
	private boolean mIsBusy;

	/**
	 * Parts of the command in flight; the head is the part being written and is removed once its
	 * write completes.
	 */
	private Queue<String> mCommandQueue;
	/**
	 * Bound to the main looper in init, so listener callbacks posted through it run on the main
	 * thread.
	 */
	private Handler mHandler;

	/**
	 * Listens for the bond-state broadcasts registered by pair and acts only on the device stored
	 * in mDevice.
	 */
	class BlePairingReceiver extends BroadcastReceiver {
		private BlePairingReceiver() {
		}

		/**
		 * On BOND_BONDED the receiver unregisters itself and opens GATT 1000 ms later through
		 * mHandler. BONDING broadcasts change nothing, so the receiver stays registered until a
		 * final state arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				int bondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
				LogUtils.println("----- BlePairingReceiver: device = " + device.toString() + ";   bondState = "
						+ bondState);

				// Broadcasts for other devices are ignored by comparing hardware addresses.
				if (mDevice != null && device != null && mDevice.getAddress().equals(device.getAddress())) {
					if (bondState == BluetoothDevice.BOND_BONDED) {
						LogUtils.println("----- BlePairingReceiver: paired! going to connect...");
						context.unregisterReceiver(this);
						if (mHandler != null) {
							mHandler.postDelayed(()-> {
								connectGatt(context, device);
							}, 1000);
						}

					} else if (bondState == BluetoothDevice.BOND_NONE) {
						// A lost bond starts pairing again, which registers a fresh receiver. A
						// declined or failed pairing is reported as a failed connection.
						context.unregisterReceiver(this);
						if (extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE) == BluetoothDevice.BOND_BONDED) {
							LogUtils.println("----- BlePairingReceiver: Going to re-pair...");
							pair(context, device);
						} else if (mConnectionListener != null && mHandler != null) {
							mHandler.post(()->{ mConnectionListener.onStatusChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED); });
						}
					}
				}
			}
		}
	}

	/**
	 * Callback for the legacy startLeScan API. The raw advertisement is decoded as a string only
	 * to search for SCAN_RECORD_KEY, because the legacy path sets no service filter.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			String recordString = new String(scanRecord);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !recordString.contains(SCAN_RECORD_KEY)) {
				return;
			}

			if (mScanListener != null) {
				mHandler.post(()->{
					mScanListener.onDeviceFound(device);
				});
			}
		}
	};

	private BluetoothGattCallback mGattCallBack = new BluetoothGattCallback() {
		// Pending discovery task for the latest connection, kept so that onServicesDiscovered can
		// cancel its retries and its timeout report.
		private DiscoverServicesTimeoutTask discoverServicesTimeoutTask;

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogUtils.println(TAG, "----- onConnectionStateChange: status - " + status + ";   newState - " + newState);

			// Stored before the status check, so isConnectToDevice also reflects states reported
			// together with an error status.
			mConnectionStatus = newState;

			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Service discovery starts 3000 ms after connecting and is attempted once more
					// 5000 ms later. Example: calls at 3 s and 8 s; 5000 ms after the second call
					// the failure is reported unless onServicesDiscovered has removed the task
					// first.
					discoverServicesTimeoutTask = new DiscoverServicesTimeoutTask(gatt);
					if (mHandler != null) {
						mHandler.postDelayed(discoverServicesTimeoutTask, 3000);
					}
				}
				else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					LogUtils.println(TAG, "----- Device disconnected.");
					// The GATT object is closed here, but mGatt still refers to it until
					// disconnect or connectGatt replaces it.
					gatt.close();
					if (mConnectionListener != null) {
						mHandler.post(()->{
							mConnectionListener.onStatusChange(status, BluetoothProfile.STATE_DISCONNECTED);
						});
					}
				}
			}
			else {
				LogUtils.println(TAG, "----- Device connection error.");
				// A failed status closes this GATT and is reported as a disconnect, so the current
				// page decides whether to reconnect.
				gatt.close();
				if (mConnectionListener != null) {
					mHandler.post(()->{
						mConnectionListener.onStatusChange(status, BluetoothProfile.STATE_DISCONNECTED);
					});
				}
			}
		}

		// attemptTimes counts calls to run: the first two calls start discoverServices and
		// reschedule, and the third reports GATT_FAILURE with STATE_DISCONNECTED. That report is
		// made directly because run already executes on mHandler's looper.
		class DiscoverServicesTimeoutTask implements Runnable {
			private BluetoothGatt gatt;
			private int attemptTimes;
			DiscoverServicesTimeoutTask(BluetoothGatt gatt) {
				this.gatt = gatt;
				attemptTimes = 1;
			}

			@Override
			public void run() {
				if (attemptTimes++ <= 2) {
					boolean isStartServiceDiscovery = gatt.discoverServices();
					LogUtils.println(TAG, "----- Attempting to start service discovery: " + isStartServiceDiscovery);
					if (mHandler != null) {
						mHandler.postDelayed(this, 5000);
					}
				}
				else if (mConnectionListener != null) {
					mConnectionListener.onStatusChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogUtils.println(TAG, "----- onServicesDiscovered: status - " + status);

			if (mHandler != null) {
				// Cancels both the retry and the timeout report. The ConnectionListener hears
				// CONNECTED only from here, after the command characteristic has been looked up.
				mHandler.removeCallbacks(discoverServicesTimeoutTask);
			}

			int newState;
			if (status == BluetoothGatt.GATT_SUCCESS) {

				BluetoothGattCharacteristic char1888 = getCharacteristicFromGatt(gatt);
				// Turns on local notifications for the command characteristic so that replies
				// arrive in onCharacteristicChanged.
				gatt.setCharacteristicNotification(char1888, true);
				newState = BluetoothProfile.STATE_CONNECTED;
			}
			else {
				newState = BluetoothProfile.STATE_DISCONNECTED;
			}

			if (mConnectionListener != null) {
				mHandler.post(()->{ mConnectionListener.onStatusChange(status, newState); });
			}
		}

		// Drives the multi-part send: the finished head part is dropped and the next part is
		// written, with END_CHAR appended when it is the last one queued. Example: "setup/check?"
		// plus END_CHAR is 13 characters, queued as "setup/chec" and "k?\0"; after the first write
		// completes, the second is sent with one more END_CHAR added. A one-part command gets no
		// extra terminator, because command sends its only part directly.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			mCommandQueue.remove();
			if (mCommandQueue.size() > 0) {
				String commandPart = mCommandQueue.element();
				if (mCommandQueue.size() == 1) {
					commandPart += END_CHAR;
				}
				sendString(commandPart);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			byte[] bytes = characteristic.getValue();
			String currentResp = new String(bytes);
		}

		// Chunks are appended until one contains END_CHAR. Every END_CHAR is then stripped, and
		// the text is parsed as a JSON object with statusCode and body. Status 200 maps body to
		// the listener's generic type, any other status is read as an ErrorResponse, and a parse
		// or missing-field exception becomes a local ble_parse_error.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] bytes = characteristic.getValue();
			String currentResp = new String(bytes);
			LogUtils.println(TAG, "----- onCharacteristicChanged: " + currentResp);

			mResponse.append(currentResp);
			if (currentResp.contains(END_CHAR) && mCommandListener != null) {
				// Cleared before the listener runs on the main thread, so a new command can start
				// as soon as the full reply has arrived.
				mIsBusy = false;
				String currentRespString = mResponse.toString().replace(END_CHAR, "");

				try {
					JsonParser parser = new JsonParser();
					JsonObject jsonObj = parser.parse(currentRespString).getAsJsonObject();
					int statusCode = jsonObj.get("statusCode").getAsInt();
					// body is serialized back to JSON text so that Gson can map it onto the
					// concrete response class.
					String jsonBody = jsonObj.get("body").toString();

					if (statusCode == 200) {
						Class bodyClass = getResponseBodyClass(mCommandListener);
						Object returnValue = GsonUtils.getGson().fromJson(jsonBody, bodyClass);

						mHandler.post(()->{
							mCommandListener.onSucceeded(returnValue);
						});
					} else {
						ErrorResponse error = GsonUtils.getGson().fromJson(jsonBody, ErrorResponse.class);
						mHandler.post(()->{
							mCommandListener.onFailed(error);
						});
					}

				}
				catch (Exception e) {
					LogUtils.println("----- " + e.toString());
					e.printStackTrace();
					mHandler.post(()->{
						ErrorResponse errorResponse = createErrorResponse("ble_parse_error");
						mCommandListener.onFailed(errorResponse);
					});
				}
			}
		}
	};

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Terminator character: it is appended to commands and searched for in notification chunks to
	 * mark where a reply ends.
	 */
	private final String END_CHAR = "\0";
	/**
	 * Command paths end in '?'; command logs only the text up to and including it, and any JSON
	 * payload follows straight after it.
	 */
	private final String COMMAND_CHECK = "setup/check?";
	private final String COMMAND_INFO = "setup/info?";
	private final String COMMAND_VISIBLE_WIFI = "setup/device/visibleWifi?";
	private final String COMMAND_SETTINGS = "setup/device/settings?";
	private final String COMMAND_WIFI = "setup/device/wifi?";
	private final String COMMAND_LOGIN = "setup/owner/do/login?";
	private final String COMMAND_SIGNUP = "setup/owner/do/signup?";


	//////////////////////////////
	////////// Lifecycle
	//////////////////////////////
	
	public static BLEManager getInstance() {
		// Lazily creates the single shared instance, which holds one device, one GATT connection
		// and one pending command at a time.
		if (mManager == null) {
			mManager = new BLEManager();
		}
		return mManager;
	}
	
	private BLEManager() {
	}
	
	/**
	 * Must run before scanning, connecting or sending commands, because it creates the main-thread
	 * handler, the adapter reference and the command queue. A null context makes it do nothing and
	 * return false.
	 */
	public boolean init(Context context) {
		boolean result = false;
		if (context != null) {
			mHandler = new Handler(context.getMainLooper());
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			printConnectedDevices();

			mBluetoothAdapter = mBluetoothManager.getAdapter();

			mCommandQueue = new LinkedList<>();
			result = true;
		}
		
		return result;
	}

	/**
	 * Logs the devices the system already reports as GATT-connected, at init and after each
	 * disconnect.
	 */
	@SuppressLint("NewApi")
	private void printConnectedDevices() {
		if (mBluetoothManager != null) {
			List<BluetoothDevice> connectedDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			for (BluetoothDevice deviceTmp : connectedDevices) {
				String log = String.format("<ConnectedDevice> %1$s, %2$s", deviceTmp.getName(), deviceTmp.getAddress());
				LogUtils.println(log);
			}
			LogUtils.println("[Coneected] " + connectedDevices.size() + " devices");
		}
	}

	public boolean isEnabled() {
		return (mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled();
	}
	
	public boolean isSupportBLE(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	/**
	 * True once the link reports connected, which happens before service discovery; the
	 * ConnectionListener gets CONNECTED only after discovery.
	 */
	public boolean isConnectToDevice() {
		return mConnectionStatus == BluetoothGatt.STATE_CONNECTED;
	}


	//////////////////////////////
	////////// Scan
	//////////////////////////////
	
	public void startScan(ScanListener bleScanListener) {
		// A period of 0 sets no timer, so this scan runs until stopScan is called.
		startScan(0, bleScanListener);
	}
	
	/**
	 * Reports each result to bleScanListener on the main thread. On Lollipop and later, nothing is
	 * started when Bluetooth is disabled.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public void startScan(long period, ScanListener bleScanListener) {
		mScanListener = bleScanListener;
		setStopScanPeriod(period);

		// Setting the busy flag also blocks commands until the scan stops.
		mIsBusy = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isEnabled()) {
				final BluetoothLeScanner btScanner = mBluetoothAdapter.getBluetoothLeScanner();
				ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.build();
				List<ScanFilter> filters = new ArrayList<>();

				// Filter out undesired devices
				UUID[] filterServiceUuids = new UUID[] { UUID_SERVICE };
				// The filter keeps only devices that advertise UUID_SERVICE.
				if (filterServiceUuids.length > 0) {
					ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(filterServiceUuids[0]))
							.build();
					filters.add(filter);
				}

				// stopScan passes this stored callback, so it stops the scan started with it.
				mScanCallback = new ScanCallback() {
					@Override
					@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
					public void onScanResult(int callbackType, ScanResult result) {
						super.onScanResult(callbackType, result);

						if (result != null && mScanListener != null) {
							mHandler.post(()->{
								mScanListener.onDeviceFound(result.getDevice());
							});
						}
					}
				};

				btScanner.startScan(filters, settings, mScanCallback);
			}
		}
		else {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}
	
	private void setStopScanPeriod(long period) {
		// Example: a period of 10000 posts a check that runs after 10 s. If mIsBusy is still set
		// then, the scan is stopped and onScanFinished is called; after an earlier stopScan the
		// flag is clear and nothing is reported.
		if(period > 0) {
			mHandler.postDelayed(()->{
				if(mIsBusy){ //时间到时还在Scan
					stopScan();
					if (mScanListener != null) {
						mScanListener.onScanFinished();
					}
				}
			}, period);
		}
	}
	
	public void stopScan() {
		// Clearing the shared busy flag also lets commands run again.
		mIsBusy = false;
		
		if (Build.VERSION.SDK_INT < 21) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		} else {
			if (isEnabled()) {
				final BluetoothLeScanner btScanner = mBluetoothAdapter.getBluetoothLeScanner();
				btScanner.stopScan(mScanCallback);
			}
		}
	}

	//////////////////////////////
	////////// Pair
	//////////////////////////////

	private void pair(Context context, BluetoothDevice device) {
		// Registers a bond-state receiver and then starts bonding; the receiver opens GATT once
		// bonded. On Lollipop and later, a device in BOND_BONDING keeps the receiver registered
		// and waits for the broadcast, while an already bonded device only unregisters it. Before
		// Lollipop, createBond is called by reflection, and a device that is not BOND_NONE is
		// unbonded instead.
		if (context == null || device == null) {
			return;
		}

		// Stored so the receiver can match broadcasts against this device.
		mDevice = device;

		BlePairingReceiver blePairingReceiver = new BlePairingReceiver();
		try {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(blePairingReceiver, filter);
		}
		catch (Exception e) {
			LogUtils.println("Failed to register BlePairingReceiver - \n" + e.getMessage());
		}

		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				result = device.createBond();
				// If bonding cannot start, no broadcast will follow, so the receiver is removed
				// here.
				if (!result) {
					context.unregisterReceiver(blePairingReceiver);
				}
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDED){
				context.unregisterReceiver(blePairingReceiver);
			}
		}
		else {
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					Method method = device.getClass().getMethod("createBond", (Class[]) null);
					Object ret = method.invoke(device, (Object[]) null);
					if (ret instanceof Boolean) {
						result = (boolean) ret;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (!result) {
					context.unregisterReceiver(blePairingReceiver);
				}
			}
			else {
				// Example on API 19 with a bonded device: connect calls pair, removeBond runs
				// here, and the receiver then sees BOND_NONE with a previous state of BOND_BONDED.
				// It pairs again and connects once the device is bonded.
				unpair(device);
			}
		}
		LogUtils.println("BLEManager", "----- createBond() returned => " + result);
	}

	private void unpair(BluetoothDevice device) {
		if (device == null) {
			return;
		}

		// cancelBondProcess and removeBond are called by reflection; any failure, including a
		// missing method, is only printed.
		try {
			if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
				Method method = device.getClass().getMethod("cancelBondProcess", (Class[]) null);
				method.invoke(device, (Object[]) null);
			}
			else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Method method = device.getClass().getMethod("removeBond", (Class[]) null);
				method.invoke(device, (Object[]) null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//////////////////////////////
	////////// Connect
	//////////////////////////////

	public void connectGatt(Context context, BluetoothDevice device) {
		// An earlier GATT is disconnected and closed before the new one opens, so the manager
		// holds a single connection.
		if (mGatt != null) {
			disconnect();
		}

		mContext = context;
		mDevice = device;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// autoConnect false makes a direct connection attempt; the result arrives in
			// onConnectionStateChange.
			mGatt = mDevice.connectGatt(context, false, mGattCallBack);
		}
		else {
			mGatt = mDevice.connectGatt(context, false, mGattCallBack);
		}
	}

	public void connect(Context context, BluetoothDevice device) {
		// Bonded devices on API 20 and later connect at once; all others go through pair, whose
		// receiver connects after bonding.
		int pairState = device.getBondState();
		LogUtils.println("----- pairState: " + pairState);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && pairState == BluetoothDevice.BOND_BONDED) {
			LogUtils.println("----- connect: ble device is paired already. going to connect...");
			connectGatt(context, device);
		}
		else {
			pair(context, device);
		}
	}

	public void disconnect() {
		try {
			// With no GATT open, the resulting exception is caught and logged, and the finally
			// block still resets the connection state and busy flag.
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;

			LogUtils.println("----- Bluetooth disconnected!");
		} catch (Exception e) {
			LogUtils.println(TAG, "----- Bluetooth device disconnect exception: " + e.getMessage());
		} finally {
			mConnectionStatus = BluetoothGatt.STATE_DISCONNECTED;
			mIsBusy = false;
			printConnectedDevices();
		}
	}

	public void reconnect(final Context context) {
		final String oldDeviceName;
		// Only the old device's name is kept, so the scan matches devices by name rather than by
		// address.
		synchronized (syncObj) {
			BluetoothDevice oldDevice = getDevice();
			if (oldDevice == null) {
				return;
			}
			oldDeviceName = oldDevice.getName();
		}

		disconnect();
		// No scan period is set, so scanning continues until a device with the same name appears.
		// A device without a name makes equals throw, and that is caught and logged.
		startScan(new ScanListener() {
			@Override
			public void onScanFinished() {
			}

			@Override
			public void onDeviceFound(BluetoothDevice device) {
				try {
					if (device.getName().equals(oldDeviceName)) {
						stopScan();
						mDevice = device;

						connect(context, mDevice);
					}
				}
				catch (Exception e) {
					Log.e(TAG, "Reconnection - unable to compare devices.");
					e.printStackTrace();
				}
			}
		});
	}

	public void setConnectionListener(ConnectionListener connectionListener){
		this.mConnectionListener = connectionListener;
	}

	/**
	 * Builds a one-item ErrorResponse with errorCode "BLEManager", which getFirstErrorMessage uses
	 * to tell local errors from camera errors; desceiptor is a tag such as ble_parse_error.
	 */
	private ErrorResponse createErrorResponse(String desceiptor) {
		ErrorItem item = new ErrorItem();
		item.setErrorCode("BLEManager");
		item.setDescr(desceiptor);
		List<ErrorItem> errors = new ArrayList<>();
		errors.add(item);
		ErrorResponse errorResponse = new ErrorResponse();
		errorResponse.setErrors(errors);

		return errorResponse;
	}

	public String getFirstErrorMessage(Context context, ErrorResponse errorResponse) {
		// Only the first error is used, and an empty list gives null. Local tags map to string
		// resources; all other codes go to CameraErrors.
		List<ErrorItem> errors = errorResponse.getErrors();
		String message = null;

		if (errors.size() > 0) {
			ErrorItem item = errors.get(0);
			String errorCode = item.getErrorCode();
			if (errorCode.equals("BLEManager")) {
				message = getLocalErrorMessage(context, item.getDescr());
			}
			else {
				message = CameraErrors.generateMessage(context, item);
			}
		}

		return message;
	}

	private String getLocalErrorMessage(Context context, String tag) {
		String message;
		// Unknown tags give null rather than a generic message.
		switch (tag) {
			case "ble_parse_error":
				message = context.getString(R.string.ble_parse_error);
				break;
			case "ble_command_blocked":
				message = context.getString(R.string.ble_command_blocked);
				break;
			default:
				message = null;
				break;
		}
		return message;
	}

	public interface ScanListener {
		void onScanFinished();
		
		void onDeviceFound(BluetoothDevice device);
	}
	
	public interface ConnectionListener {
		void onStatusChange(int status, int newState);
	}
	
	/**
	 * Each sub-interface fixes the reply type, and getResponseBodyClass reads it back to
	 * deserialize the body. A new command therefore needs its own sub-interface and a branch
	 * there.
	 */
	public interface CommandCheckListener extends CommandListener<SetupCheckResp> {}
	public interface CommandInfoListener extends CommandListener<SetupInfoResp> {}
	public interface CommandVisibleWifiListener extends CommandListener<SetupDeviceVisibleWifiResp> {}
	public interface CommandGetSettingsListener extends CommandListener<SetupDeviceSettings>{}
	public interface CommandPostSettingsListener extends CommandListener<Object> {}
	public interface CommandWifiListener extends CommandListener<SetupDeviceWifiResponse> {}
	public interface CommandLoginListener extends CommandListener<Object> {}
	public interface CommandSignupListener extends CommandListener<Object> {}

	public interface CommandListener<T> {
		void onSucceeded(T successResponse);
		void onFailed(ErrorResponse errorResponse);
	}

	//////////////////////////////
	////////// Command
	//////////////////////////////

	private BluetoothGattCharacteristic getCharacteristicFromGatt(BluetoothGatt gatt) {
		// When the service is missing, getService returns null and the call on it throws; that
		// exception is swallowed and null is returned, which sendString treats as unable to send.
		BluetoothGattCharacteristic characteristic = null;
		try {
			LogUtils.println("----- getCharacteristicFromGatt: " + UUID_SERVICE.toString());
			BluetoothGattService service = gatt.getService(UUID_SERVICE);
			characteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
		} catch (NullPointerException e) {
			/* Service or characteristic not available */
		}
		return characteristic;
	}
	
	/**
	 * Starts one command. If the manager is busy or has no GATT, the command is refused and its
	 * listener is never called. Otherwise the reply buffer is reset, the listener is stored for
	 * onCharacteristicChanged, the command is split into parts and the first part is written;
	 * onCharacteristicWrite sends the rest.
	 */
	private void command(String command, CommandListener commandListener) {
		// Only the command path is logged; the payload may hold credentials
		LogUtils.println(TAG,  "----- BLEManager: command -> " + command.substring(0, command.indexOf('?') + 1));
		
		if (mIsBusy) {
			LogUtils.println(TAG,  "There should be a running command.");
			return;
		}
		else if (mGatt == null) {
			Log.e(TAG, "No valid GATT.");
			return;
		}

		mIsBusy = true;
		mResponse = new StringBuilder("");
		mCommandListener = commandListener;

		generateCommandQueue(command);
		String commandPart = mCommandQueue.element();
		sendString(commandPart); //onCharacteristicWrite will handle the rest of parts of the command
	}

	/**
	 * Writes one part to the command characteristic. A missing characteristic only clears mIsBusy.
	 * A rejected write clears it and calls onFailed with ble_command_blocked directly on the
	 * current thread, not through mHandler.
	 */
	private void sendString(String commandPart){
		BluetoothGattCharacteristic characteristic = getCharacteristicFromGatt(mGatt);
		if (characteristic == null) {
			LogUtils.println(Log.ERROR, TAG, "Characteristic is null. Unable to send command part.");
			mIsBusy = false;
			return;
		}
		characteristic.setValue( commandPart );

		boolean ok = mGatt.writeCharacteristic(characteristic);
		if (ok) {
			LogUtils.println(TAG, "----- sent command part: " + commandPart.length() + " chars");
		}
		else {
			LogUtils.println(TAG, "----- sent command: failed!");
			mIsBusy = false;
			ErrorResponse errorResponse = this.createErrorResponse("ble_command_blocked");
			mCommandListener.onFailed(errorResponse);
		}
	}
	
	/**
	 * Cuts the command into CMD_UNIT_SIZE slices in order, with the last slice possibly shorter.
	 * Example: 25 characters give parts of 10, 10 and 5.
	 */
	private void generateCommandQueue(String command) {
		mCommandQueue.clear();

		for (int offset = 0; offset < command.length(); offset += CMD_UNIT_SIZE) {
	        int tempLength = Math.min(offset + CMD_UNIT_SIZE, command.length());
	        String tmpCmd = command.substring(offset, tempLength);
	        mCommandQueue.add(tmpCmd);
		}
	}
	
	/**
	 * Commands without a payload send only the path followed by END_CHAR.
	 */
	public void commandCheck(CommandCheckListener commandCheckListener) {
		command(COMMAND_CHECK + END_CHAR, commandCheckListener);
	}

	public void commandInfo(CommandInfoListener commandInfoListener) {
		command(COMMAND_INFO + END_CHAR, commandInfoListener);
	}

	public void commandVisibleWifi(CommandVisibleWifiListener commandVisibleWifiListener) {
		command(COMMAND_VISIBLE_WIFI + END_CHAR, commandVisibleWifiListener);
	}
	
	public void commandGetSettings(CommandGetSettingsListener listener) {
		String command = COMMAND_SETTINGS + END_CHAR;
		command(command, listener);
	}

	/**
	 * Sends the device name and the phone's default time zone ID as settings JSON. No END_CHAR is
	 * added here; the 22-character path always makes the command longer than one part, so
	 * onCharacteristicWrite appends the terminator to the last part.
	 */
	public void commandPostSettings(String deviceName, CommandPostSettingsListener listener) {
		SetupDeviceSettings request = new SetupDeviceSettings();
		request.setName(deviceName);
		request.setTimeZone(TimeZone.getDefault().getID());
		String jsonString = GsonUtils.getGson().toJson(request);
		String command = COMMAND_SETTINGS + jsonString;
		command(command, listener);
	}

	/**
	 * The JSON with the keys ssid, password and securityProtocol follows the path directly, then
	 * END_CHAR.
	 */
	public void commandWifi(String ssid, String password, String securityProtocol, CommandWifiListener listener) {
		JsonObject json = new JsonObject();
		json.addProperty("ssid", ssid);
		json.addProperty("password", password);
		json.addProperty("securityProtocol", securityProtocol);
		String jsonString = GsonUtils.getGson().toJson(json);

		String command = COMMAND_WIFI + jsonString + END_CHAR;
		command(command, listener);
	}

	/**
	 * Same as the other overload, plus a wepOpen flag in the JSON.
	 */
	public void commandWifi(String ssid, String password, String securityProtocol, boolean isWepOpen, CommandWifiListener listener) {
		JsonObject json = new JsonObject();
		json.addProperty("ssid", ssid);
		json.addProperty("password", password);
		json.addProperty("securityProtocol", securityProtocol);
		json.addProperty("wepOpen", isWepOpen);
		String jsonString = GsonUtils.getGson().toJson(json);

		String command = COMMAND_WIFI + jsonString + END_CHAR;
		command(command, listener);
	}

	public void commandLogin(String emailOrUsername, String password, CommandLoginListener listener) {
		JsonObject json = new JsonObject();
		// An email or a user name goes under the same username key.
		json.addProperty("username", emailOrUsername);
		json.addProperty("password", password);
		String jsonString = GsonUtils.getGson().toJson(json);

		String command = COMMAND_LOGIN + jsonString + END_CHAR;
		command(command, listener);
	}

	public void commandSignup(String username, String password, String email, boolean subscribe , CommandSignupListener listener) {

		JsonObject subscriptionJson = new JsonObject();
		subscriptionJson.addProperty("name", "basics");
		subscriptionJson.addProperty("subscribed", subscribe);

		// Example: language "en" and country "US" give "en_US"; an empty country gives "en_".
		String localeString = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

		JsonObject json = new JsonObject();
		json.addProperty("username", username);
		json.addProperty("password", password);
		json.addProperty("email", email);
		// First and last name are sent as empty strings.
		json.addProperty("firstName", "");
		json.addProperty("lastName", "");
		json.addProperty("locale", localeString);

		String requestJsonString = GsonUtils.getGson().toJson(json);
		String command = COMMAND_SIGNUP + requestJsonString + END_CHAR;
		command(command, listener);
	}

	/**
	 * Maps the listener to its sub-interface, then reads the type argument of that interface's
	 * first generic super-interface. Example: a CommandInfoListener resolves to
	 * CommandListener<SetupInfoResp>, which returns SetupInfoResp.class. The checks run in order,
	 * so a listener that implements several sub-interfaces gets the first match.
	 */
	private Class getResponseBodyClass(CommandListener listener) {
		Class bodyClass;
		Class typeClass;
		if (listener instanceof CommandCheckListener){
			typeClass = CommandCheckListener.class;
		}
		else if (listener instanceof CommandInfoListener) {
			typeClass = CommandInfoListener.class;
		}
		else if (listener instanceof CommandGetSettingsListener){
			typeClass = CommandGetSettingsListener.class;
		}
		else if (listener instanceof CommandPostSettingsListener){
			typeClass = CommandPostSettingsListener.class;
		}
		else if (listener instanceof CommandVisibleWifiListener){
			typeClass = CommandVisibleWifiListener.class;
		}
		else if (listener instanceof CommandWifiListener){
			typeClass = CommandWifiListener.class;
		}
		else if (listener instanceof CommandLoginListener){
			typeClass = CommandLoginListener.class;
		}
		else if (listener instanceof CommandSignupListener){
			typeClass = CommandSignupListener.class;
		}
		else {
			typeClass = CommandListener.class;
		}

		ParameterizedType parameterizedType = (ParameterizedType) typeClass.getGenericInterfaces()[0];
		Class<?> paramClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
		bodyClass = paramClass;
		return bodyClass;
	}
}
