/*
 * Keeps an in-memory cache of devices keyed by alias, split into the user's own devices and
 * friends' devices, and forwards device operations to a DevicesApiClient. One instance is built by
 * init, which first initialises ContactManager, and getInstance returns null until init has run.
 * Each request method takes an id from the inherited newRequestId and hands it, with its
 * arguments, to the client, so results reach the caller only through the listener passed in.
 * addDevice, removeDevice and clearCache change the alias map, the two ordered alias lists and the
 * id-to-alias index together, while the query methods read the lists and return clones unless a
 * getOriginal method is used. parseDeviceInfo and handleDeviceStatusChange work on a cached device
 * and then notify the general, own-device and friend-device update listeners.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.renriza.im.ContactManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DevicesManager extends RequestStateStore
{
	/**
	 * Set only by init, and each init call replaces it.
	 */
	private static DevicesManager          instance;
	private        DeviceUpdateListener    deviceUpdateListener;
	private        DeviceListChangeListener deviceListChangeListener;
	private        DeviceListListener      deviceListListener;
	private        DevicesApiClient        apiClient;
	/**
	 * Notified, in addition to the general update listener, only for devices whose isMyDevice
	 * returns true.
	 */
	private        DeviceUpdateListener    myDeviceUpdateListener;
	/**
	 * Notified, in addition to the general update listener, only for devices whose isFriendDevice
	 * returns true.
	 */
	private        DeviceUpdateListener    friendDeviceUpdateListener;

	/**
	 * Primary store of cached devices keyed by alias; getDeviceByAlias hands out clones from it,
	 * while the getOriginal methods hand out the stored objects themselves.
	 */
	private final Hashtable<String, Device>  devicesByAlias   = new Hashtable<>();
	/**
	 * Aliases of the user's own devices in the order they were added; addDevice keeps each alias
	 * in at most one of this list and friendDeviceAliases.
	 */
	private final List<String>               myDeviceAliases  = new ArrayList<>();
	/**
	 * Aliases of friends' devices in insertion order; queries for ALL list them after the user's
	 * own aliases.
	 */
	private final List<String>               friendDeviceAliases = new ArrayList<>();
	/**
	 * Index from device id to alias, so that id-based lookups can reach devicesByAlias; only
	 * non-null, non-empty ids are entered.
	 */
	private final Hashtable<String, String>  aliasById        = new Hashtable<>();

    private DevicesManager() {}

	private DevicesManager(DeviceUpdateListener deviceUpdateListener, DeviceListChangeListener deviceListChangeListener) {
		// Ensure that the ContactManager is initialized first.
		ContactManager.init();

		this.deviceUpdateListener = deviceUpdateListener;
		this.deviceListChangeListener = deviceListChangeListener;
		apiClient = new DevicesApiClient();
	}

	/**
	 * Returns null until init has run, and afterwards the instance built by the latest init call.
	 */
	public static DevicesManager getInstance() {
		return instance;
    }

	/**
	 * Same as the two-argument init, but with no list change listener.
	 */
	public static void init(DeviceUpdateListener deviceUpdateListener) {
		init(deviceUpdateListener, null);
    }

    public static void init(DeviceUpdateListener deviceUpdateListener, DeviceListChangeListener deviceListChangeListener) {
	    // Replaces any earlier instance, so devices cached by that instance can no longer be
	    // reached through getInstance.
	    instance = new DevicesManager(deviceUpdateListener, deviceListChangeListener);
    }

	public void setDeviceUpdateListener(DeviceUpdateListener deviceUpdateListener) {
		this.deviceUpdateListener = deviceUpdateListener;
	}

	public DeviceUpdateListener getDeviceUpdateListener() {
		return deviceUpdateListener;
	}

	public void setMyDeviceUpdateListener(DeviceUpdateListener myDeviceUpdateListener) {
		this.myDeviceUpdateListener = myDeviceUpdateListener;
	}

	public void setFriendDeviceUpdateListener(DeviceUpdateListener friendDeviceUpdateListener) {
		this.friendDeviceUpdateListener = friendDeviceUpdateListener;
	}

	public void setDeviceListChangeListener(DeviceListChangeListener deviceListChangeListener) {
        this.deviceListChangeListener = deviceListChangeListener;
    }

	public DeviceListChangeListener getDeviceListChangeListener() {
        return deviceListChangeListener;
    }

	public void setDeviceListListener(DeviceListListener deviceListListener) {
		this.deviceListListener = deviceListListener;
	}

	public DeviceListListener getDeviceListListener() {
		return deviceListListener;
	}

	/**
	 * Like every request method below, this passes a request id and its arguments to the matching
	 * client call; the result is reported only to the given listener and is not stored here.
	 */
	public void retrieveDeviceList(DeviceListFilter deviceListFilter, DeviceListListener responseListener) {
		String reqId = newRequestId();
		apiClient.fetchDevices(reqId, deviceListFilter, responseListener);
    }

	/**
	 * Overloaded with the next method; the type of the listener decides which client call runs, so
	 * a null listener has to be cast, as parseDeviceInfo does.
	 */
	public void retrieveDeviceInfoById(String deviceId, ResponseListener responseListener) {
		String reqId = newRequestId();
		apiClient.fetchDeviceInfo(reqId, deviceId, responseListener);
}

	public void retrieveDeviceInfoById(String deviceId, DeviceUpdateListener responseListener) {
		String reqId = newRequestId();
		apiClient.fetchDeviceInfoWithListener(reqId, deviceId, responseListener);
	}

	public void retrieveDevicesLightweight(OnDevicesLightweightInfoRetrievalFinishedListener devicesLightweightInfoRetrievalFinishedListener) {
		String reqId = newRequestId();
		apiClient.fetchDevicesLightweight(reqId, devicesLightweightInfoRetrievalFinishedListener);
	}

	public void retrieveSettings(String deviceId, SettingsRetrievalListener settingsRetrievalListener) {
		String reqId = newRequestId();
		apiClient.fetchDeviceSettings(reqId, deviceId, settingsRetrievalListener);
    }

	public void retrieveServiceInfo(String deviceId, ServiceInfoListener serviceInfoListener) {
		String reqId = newRequestId();
		apiClient.fetchServiceInfo(reqId, deviceId, serviceInfoListener);
	}

	/**
	 * Accepts either a device id or an alias and passes the value unchanged to the client.
	 */
	public void retrieveServiceCapabilities(String deviceIdOrAlias, ServiceCapabilitiesListener serviceCapabilitiesListener) {
		String reqId = newRequestId();
		apiClient.fetchServiceCapabilities(reqId, deviceIdOrAlias, serviceCapabilitiesListener);
	}

	public void updateDevice(Device device, DeviceUpdateListener deviceUpdateListener)
	{
		// The device and its id must both be non-null before the client is called; otherwise the
		// listener, if there is one, receives onDeviceUpdateFailed with error type 400 and no
		// error body.
		if (device != null && device.getDeviceId() != null) {
			try {
				String reqId = newRequestId();
				apiClient.updateDevice(reqId, device, deviceUpdateListener);
			} catch (Exception e) {
				// An exception from the client call is printed here and is not passed on to the
				// caller or the listener.
				e.printStackTrace();
			}
		} else if (deviceUpdateListener != null) {
			deviceUpdateListener.onDeviceUpdateFailed(400, null);
		}
    }

	public void updateViewState(String deviceId, ViewState viewState, ViewStateUpdateListener viewStateUpdateListener) {
		String reqId = newRequestId();
		apiClient.updateViewState(reqId, deviceId, viewState, viewStateUpdateListener);
	}

	public void upgradeFirmware(Device device, FirmwareUpgradeListener firmwareUpgradeListener)
	{
		try {
			// The upgrade goes ahead if the firmware info carries any non-null upgrade-available
			// value, or if isNewFirmwareAvailable is true; for example, a device that has hardware
			// but no firmware info goes ahead only when isNewFirmwareAvailable returns true.
			if ((device != null && device.getHardware() != null && device.getHardware().getFirmwareInfo() != null && device.getHardware().getFirmwareInfo().getUpgradeAvailable() != null) || (device != null && device.isNewFirmwareAvailable()))
			{
				String reqId = newRequestId();
				apiClient.upgradeFirmware(reqId, device, firmwareUpgradeListener);
			} else {
				if (firmwareUpgradeListener != null) {
					// A rejected device, including a null one, is reported with error type 0 and
					// no error body, and with the device id when there is one.
					firmwareUpgradeListener.onFirmwareUpgradeFailed(device != null ? device.getDeviceId() : null, 0, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one thrown by the client call, produces the same
			// error-type-0 failure report as a rejected device.
			if (firmwareUpgradeListener != null) {
				firmwareUpgradeListener.onFirmwareUpgradeFailed(device != null ? device.getDeviceId() : null, 0, null);
			}
		}
	}

	public void deleteDevice(String deviceId, DeviceDeleteListener deviceDeleteListener)
	{
	    String reqId = newRequestId();
		apiClient.deleteDevice(reqId, deviceId, deviceDeleteListener);
    }

	public void retrieveCameraFrame(String deviceId, CameraFrameRetrievalListener cameraFrameRetrievalListener)
	{
		String reqId = newRequestId();
		apiClient.fetchCameraFrame(reqId, deviceId, cameraFrameRetrievalListener);
    }

	public void retrieveAudioTrackList(String deviceId, AudioTrackListListener audioTrackListListener)
	{
		String reqId = newRequestId();
		apiClient.fetchAudioTrackList(reqId, deviceId, audioTrackListListener);
	}

	public void playAudioTrack(String deviceId, String trackId, AudioTrackStatusListener audioTrackStatusListener)
	{
		String reqId = newRequestId();
		apiClient.playAudioTrack(reqId, deviceId, trackId, audioTrackStatusListener);
	}

	public void retrievePrivacyList(String deviceId, PrivacyListListener privacyListListener)
	{
		String reqId = newRequestId();
		apiClient.fetchPrivacyList(reqId, deviceId, privacyListListener);
	}

	public void addPrivacy(String deviceId, DevicePrivacyLevel privacyLevel, DeviceAccessType accessType, PrivacyAddListener privacyAddListener) {
		String reqId = newRequestId();
		apiClient.addPrivacy(reqId, deviceId, privacyLevel, accessType, privacyAddListener);
    }

	public void updatePrivacy(String deviceId, DevicePrivacy updatedPrivacy, PrivacyUpdateListener devicePrivacyUpdateListener) {
		String reqId = newRequestId();
		apiClient.updatePrivacy(reqId, deviceId, updatedPrivacy, devicePrivacyUpdateListener);
	}

	public void deletePrivacy(String deviceId, String accessId, PrivacyDeleteListener accessDeleteListener) {
	    String reqId = newRequestId();
		apiClient.deletePrivacy(reqId, deviceId, accessId, accessDeleteListener);
	}

	public void retrieveUserAccessList(String deviceId, UserAccessListListener userAccessListListener) {
	    String reqId = newRequestId();
		apiClient.fetchUserAccessList(reqId, deviceId, userAccessListListener);
    }

	public void addUserAccess(String deviceId, DeviceAccessType deviceAccessType, UserAccessAddListener userAccessAddListener) {
		String reqId = newRequestId();
		apiClient.addUserAccess(reqId, deviceId, deviceAccessType, userAccessAddListener);
    }

	public void updateUserAccess(String deviceId, UserAccess updateUserAccess, UserAccessUpdateListener userAccessUpdateListener) {
		String reqId = newRequestId();
		apiClient.updateUserAccess(reqId, deviceId, updateUserAccess, userAccessUpdateListener);
	}

	public void deleteUserAccess(String deviceId, String accessId, UserAccessDeleteListener userAccessDeleteListener) {
	    String reqId = newRequestId();
		apiClient.deleteUserAccess(reqId, deviceId, accessId, userAccessDeleteListener);
	}

	public void retrieveUserAccessListForAllDevices(UserAccessForAllDevicesListener userAccessForAllDevicesListener)
	{
		String reqId = newRequestId();
		apiClient.fetchUserAccessForAllDevices(reqId, userAccessForAllDevicesListener);
	}

	public void sendUserInvitation(String deviceId, UserInvitation userInvitation, UserInvitationListener userInvitationListener)
	{
		String reqId = newRequestId();
		apiClient.sendUserInvitation(reqId, deviceId, userInvitation, userInvitationListener);
    }

	public void retrieveUserInvitationListForAllDevices(InvitationListForAllDevicesListener invitationListForAllDevicesListener)
	{
		String reqId = newRequestId();
		apiClient.fetchInvitationsForAllDevices(reqId, invitationListForAllDevicesListener);
    }

	// The flag isMine differentiates the user's own devices from friends' devices.
	public void addDevice(Device device, boolean isMine)
	{
		// A null device is ignored; any other device must be a DeviceInfo for the casts below,
		// which always set the own flag and the friend flag to opposite values.
		if (device == null) {
			return;
		}

		((DeviceInfo)device).setMine(isMine);
		((DeviceInfo)device).setFriend(!isMine);

		// The alias must not be null, because Hashtable rejects null keys; an existing entry with
		// the same alias is replaced by this object.
		String alias = device.getDeviceAlias();
		devicesByAlias.put(alias, device);

		// The contains check keeps each alias at most once in a list, so re-adding with the same
		// flag keeps its original position.
		if (isMine && !myDeviceAliases.contains(alias)) {
			// Example: alias "a" added as mine goes to the end of myDeviceAliases; adding "a"
			// later as a friend removes it from that list and appends it to friendDeviceAliases.
			friendDeviceAliases.remove(alias);
			myDeviceAliases.add(alias);
		} else if (!isMine && !friendDeviceAliases.contains(alias)) {
			myDeviceAliases.remove(alias);
			friendDeviceAliases.add(alias);
		}

		String deviceId = device.getDeviceId();
		// A device with a null or empty id can still be reached by alias, but not by id.
		if (deviceId != null && deviceId.length() > 0) {
			aliasById.put(deviceId, alias);
		}
    }

	public void removeDevice(String alias)
	{
		// The id is read before the alias entry is removed below, because after that the device,
		// and so its id-index entry, could no longer be found.
		Device device = getDeviceByAlias(alias);

		if (device != null && device.getDeviceId() != null) {
			aliasById.remove(device.getDeviceId());
		}

		// An alias that is not cached leaves everything unchanged; the alias must be non-null,
		// because Hashtable.remove rejects null.
		myDeviceAliases.remove(alias);
		friendDeviceAliases.remove(alias);
		devicesByAlias.remove(alias);
    }

    /**This function will activate the free trial of a device.
     *@param deviceId ID of the device
     *@param freeTrialActivationListener receives the result of the activation
     */
    public void activateFreeTrial(String deviceId, FreeTrialActivationListener freeTrialActivationListener){
	    String reqId = newRequestId();
        apiClient.activateFreeTrial(reqId, deviceId, freeTrialActivationListener);
    }

	/**This function will retrieve firmware information of a device.
	 *@param deviceId ID of your device
	 *@param listener receives the result of the retrieval
	 */
	public void retrieveFirmwareInfo(String deviceId, FirmwareInfoListener listener){
		String reqId = newRequestId();
		apiClient.fetchFirmwareInfo(reqId, deviceId, listener);
	}

	/**
	 * Applies a JSON response to the cached device in place, refreshes its entry in the id index
	 * and notifies listeners; for an alias that is not cached, it starts a fetch instead.
	 */
	public void parseDeviceInfo(String alias, String jsonResponse) {
		DeviceInfo deviceInfo = (DeviceInfo) devicesByAlias.get(alias);

		if (deviceInfo != null) {
			deviceInfo.update(jsonResponse, false);
			String deviceId = deviceInfo.getDeviceId();
			if (deviceId != null && !deviceId.equals("")) {
				aliasById.put(deviceId, alias);
			}
			notifyDeviceUpdated(deviceInfo);
		} else {
			// The alias is sent as the device id, and the cast selects the DeviceUpdateListener
			// overload; no listener receives the result of this fetch.
			retrieveDeviceInfoById(alias, (DeviceUpdateListener)null);
		}
	}

	/**
	 * Only sends notifications; an alias that is not in the cache is ignored rather than fetched.
	 */
	public void handleDeviceStatusChange(String alias)
	{
		DeviceInfo device = (DeviceInfo) devicesByAlias.get(alias);

		if (device != null) {
			notifyDeviceUpdated(device);
		}
	}
	
	/**
	 * The general listener hears about every device, and the own-device and friend-device
	 * listeners are added according to isMyDevice and isFriendDevice, so one update can reach two
	 * listeners.
	 */
	private void notifyDeviceUpdated(Device device) {
		if(device != null) {
			if (deviceUpdateListener != null) {
				deviceUpdateListener.onDeviceUpdated(device.getDeviceId());
			}
			if (myDeviceUpdateListener != null && device.isMyDevice()) {
				myDeviceUpdateListener.onDeviceUpdated(device.getDeviceId());
			}
			if (friendDeviceUpdateListener != null && device.isFriendDevice()) {
				friendDeviceUpdateListener.onDeviceUpdated(device.getDeviceId());
			}
		}
	}

	/**
	 * Returns copies in list order; with onlineOnly set, it keeps only devices that have a
	 * non-null status whose isOnline is true.
	 */
	public List<Device> getDevices(boolean fromMine, boolean onlineOnly) {
		final List<Device> devices = new ArrayList<>();
		final List<String> aliases;

		if (fromMine) {
			aliases = myDeviceAliases;
		} else {
			aliases = friendDeviceAliases;
		}

		for (String alias : aliases) {
			final Device device;

			device = getDeviceByAlias(alias);
			if (device != null) {
				if (!onlineOnly) {
					devices.add(device);
				} else if (device.getStatus() != null && device.getStatus().isOnline()) {
					devices.add(device);
				}
			}
		}

		return devices;
	}

	public List<String> getDeviceAliasList(boolean fromMine, boolean onlineOnly) {
		final List<String> aliases;

		if (fromMine) {
			aliases = myDeviceAliases;
		} else {
			aliases = friendDeviceAliases;
		}

		if (onlineOnly) {
			List<String> onlineAliases = new ArrayList<>();

			for (String alias : aliases) {
				final Device device;

				device = getDeviceByAlias(alias);
				if (device != null && device.getStatus() != null && device.getStatus().isOnline()) {
					onlineAliases.add(alias);
				}
			}

			return onlineAliases;
		}

		// With onlineOnly false, this returns the manager's own alias list rather than a copy, so
		// a caller's edits to it change the cache's lists.
		return aliases;
	}

	/**
	 * Each id is read from the device itself, so a device cached without an id adds a null entry.
	 */
	public List<String> getDeviceIdList(boolean fromMine, boolean onlineOnly) {
		final List<String> aliases;

		if (fromMine) {
			aliases = myDeviceAliases;
		} else {
			aliases = friendDeviceAliases;
		}

		List<String> ids = new ArrayList<>();

		for (String alias : aliases) {
			final Device device;

			device = getDeviceByAlias(alias);
			if (device != null) {
				if (!onlineOnly) {
					ids.add(device.getDeviceId());
				} else if (onlineOnly && device.getStatus() != null && device.getStatus().isOnline()) {
					ids.add(device.getDeviceId());
				}
			}
		}

		return ids;
	}

	/**
	 * deviceOwner must not be null, because a switch on null throws; ALL lists the user's own
	 * devices first, then friends' devices.
	 */
	public List<Device> getDevices(DeviceOwner deviceOwner, boolean onlineOnly)
	{
		final List<Device> devices = new ArrayList<>();
		final List<String> aliases = new ArrayList<>();

		switch (deviceOwner) {
			case ALL:
				aliases.addAll(myDeviceAliases);
				aliases.addAll(friendDeviceAliases);
			break;

			case MINE:
				aliases.addAll(myDeviceAliases);
			break;

			case FRIENDS:
				aliases.addAll(friendDeviceAliases);
			break;
		}

		for (String alias : aliases) {
			final Device device;

			device = getDeviceByAlias(alias);
			if (device != null) {
				if (!onlineOnly) {
					devices.add(device);
				} else if (device.getStatus() != null && device.getStatus().isOnline()) {
					devices.add(device);
				}
			}
		}

		return devices;
    }

	/**
	 * As in the boolean overload, MINE or FRIENDS with onlineOnly false returns the manager's own
	 * list, while ALL always returns a new combined list.
	 */
	public List<String> getDeviceAliasList(DeviceOwner deviceOwner, boolean onlineOnly)
	{
		List<String> aliases = new ArrayList<>();

		switch (deviceOwner) {
			case ALL:
				aliases.addAll(myDeviceAliases);
				aliases.addAll(friendDeviceAliases);
			break;

			case MINE:
				aliases = myDeviceAliases;
			break;

			case FRIENDS:
				aliases = friendDeviceAliases;
			break;
		}

		if (onlineOnly) {
			List<String> onlineAliases = new ArrayList<>();

			for (String alias : aliases) {
				final Device device;

				device = getDeviceByAlias(alias);
				if (device != null && device.getStatus() != null && device.getStatus().isOnline()) {
					onlineAliases.add(alias);
				}
			}

			return onlineAliases;
		}

		return aliases;
    }

	/**
	 * Collects ids in the same order as getDeviceAliasList; a device without an id adds null.
	 */
	public List<String> getDeviceIdList(DeviceOwner deviceOwner, boolean onlineOnly) {
		List<String> aliases = new ArrayList<>();

		switch (deviceOwner) {
			case ALL:
				aliases.addAll(myDeviceAliases);
				aliases.addAll(friendDeviceAliases);
			break;

			case MINE:
				aliases = myDeviceAliases;
			break;

			case FRIENDS:
				aliases = friendDeviceAliases;
			break;
		}

		List<String> ids = new ArrayList<>();

		for (String alias : aliases) {
			final Device device;

			device = getDeviceByAlias(alias);
			if (device != null) {
				if (!onlineOnly) {
					ids.add(device.getDeviceId());
				} else if (onlineOnly && device.getStatus() != null && device.getStatus().isOnline()) {
					ids.add(device.getDeviceId());
				}
			}
		}

		return ids;
	}

	/**
	 * Null, empty or unknown aliases give null; otherwise the result comes from DeviceInfo.clone
	 * rather than being the cached object, so use getOriginalDeviceByAlias to change the cached
	 * device.
	 */
	public Device getDeviceByAlias(String alias)
	{
		final Device device;

		if (alias != null && !alias.equals("") && devicesByAlias.containsKey(alias)) {
			device = ((DeviceInfo) devicesByAlias.get(alias)).clone();
		} else {
			device = null;
		}

		return device;
	}

	public Device getDeviceById(String deviceId)
	{
		// deviceId must not be null, because Hashtable.get rejects null; an unknown id gives a
		// null alias and therefore a null result.
		String alias = aliasById.get(deviceId);

		return getDeviceByAlias(alias);
	}

	/**
	 * These methods return the cached device objects themselves rather than copies.
	 */
	public Device getOriginalDeviceById(String deviceId)
	{
		String alias = aliasById.get(deviceId);

		return getOriginalDeviceByAlias(alias);
    }

	/**
	 * Makes the same checks as getDeviceByAlias but returns the stored object, so any change to it
	 * is seen by every later lookup.
	 */
	public Device getOriginalDeviceByAlias(String alias) {
		final Device device;

		if (alias != null && !alias.equals("") && devicesByAlias.containsKey(alias)) {
			device = devicesByAlias.get(alias);
		} else {
			device = null;
		}

		return device;
	}

	public boolean isDeviceMine(Device device)
	{
	    if (device == null) {
	        return false;
        } else {
            String alias = device.getDeviceAlias();

            // Decided by whether the device's alias is in myDeviceAliases, not by the device's own
            // flag, so a device that was never added gives false.
            return myDeviceAliases.contains(alias);
        }
    }

	/**
	 * Empties all four stores together so that no index points to a removed device; the listeners
	 * and the singleton are kept.
	 */
	void clearCache() {
		devicesByAlias.clear();
		myDeviceAliases.clear();
		friendDeviceAliases.clear();
		aliasById.clear();
	}

    /**
     * Receives per-device notifications from notifyDeviceUpdated, as well as the error-type-400
     * failure from updateDevice.
     */
    public interface DeviceUpdateListener extends ApiListener
    {
        void onDeviceUpdated(String deviceId);
	    void onDeviceUpdateFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface DeviceListChangeListener
    {
        void onDeviceAdded(String deviceId);
        void onDeviceRemoved(String deviceId);
    }

    public interface DeviceListListener extends ApiListener
    {
        void onDeviceListRetrievalSucceeded();
        void onDeviceListRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface SettingsRetrievalListener extends ApiListener
    {
        void onSettingsRetrievalSucceeded(String deviceId, DeviceSettings settings);
        void onSettingsRetrievalFailed();
    }
    
    public interface ViewStateUpdateListener extends ApiListener
    {
        void onViewStateUpdateSucceeded(String deviceId);
        void onViewStateUpdateFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface FirmwareUpgradeListener extends ApiListener
    {
        void onFirmwareUpgradeSucceeded(String deviceId);
        void onFirmwareUpgradeFailed(String deviceId, int errorType, ErrorResponse errorResponse);
    }

    public interface DeviceDeleteListener extends ApiListener
    {
        void onDeviceDeleteSucceeded();
        void onDeviceDeleteFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface CameraFrameRetrievalListener extends ApiListener
    {
        void onCameraFrameRetrievalSucceeded(byte[] frame);
        void onCameraFrameRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface AudioTrackListListener extends ApiListener
    {
        void onAudioTrackListRetrievalSucceeded(String deviceId);
        void onAudioTrackListRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface AudioTrackStatusListener extends ApiListener
    {
        void onAudioTrackStatusChanged(String audioTrackId, AudioTrackStatus audioTrackStatus);
        void onAudioTrackStatusChangeFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface PrivacyListListener extends ApiListener
    {
        void onPrivacyListRetrievalSucceeded(String deviceId);
        void onPrivacyListRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface PrivacyAddListener extends ApiListener
    {
        void onPrivacyAddSucceeded(String deviceId);
        void onPrivacyAddFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface PrivacyUpdateListener extends ApiListener
    {
        void onPrivacyUpdateSucceeded(String deviceId);
        void onPrivacyUpdateFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface PrivacyDeleteListener extends ApiListener
    {
        void onPrivacyDeleteSucceeded(String deviceId);
        void onPrivacyDeleteFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserAccessListListener extends ApiListener
    {
        void onUserAccessListRetrievalSucceeded(String deviceId);
        void onUserAccessListRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserAccessAddListener extends ApiListener
    {
        void onUserAccessAddSucceeded(String deviceId);
        void onUserAccessAddFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserAccessUpdateListener extends ApiListener
    {
        void onUserAccessUpdateSucceeded(String deviceId);
        void onUserAccessUpdateFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserAccessDeleteListener extends ApiListener
    {
        void onUserAccessDeleteSucceeded(String deviceId);
        void onUserAccessDeleteFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserAccessForAllDevicesListener extends ApiListener
    {
        void onUserAccessForAllDevicesRetrievalSucceeded();
        void onUserAccessForAllDevicesRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface UserInvitationListener extends ApiListener
    {
        void onUserInvitationSendSucceeded();
        void onUserInvitationSendFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface InvitationListForAllDevicesListener extends ApiListener
    {
        void onInvitationListForAllDevicesRetrievalSucceeded();
        void onInvitationListForAllDevicesRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface ServiceInfoListener extends ApiListener
    {
        void onServiceInfoRetrievalSucceeded(String deviceId);
        void onServiceInfoFailed(String deviceId, int errorType, ErrorResponse errorResponse);
    }

    public interface ServiceCapabilitiesListener extends ApiListener
    {
        void onServiceCapabilitiesRetrievalSucceeded();
        void onServiceCapabilitiesRetrievalFailed();
    }

    public interface OnDevicesLightweightInfoRetrievalFinishedListener extends ApiListener
    {
        void onDevicesLightweightInfoRetrievalSucceeded(JsonObject json);
        void onDevicesLightweightInfoRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface CapabilitiesListener extends ApiListener
    {
        void onCapabilitiesRetrievalSucceeded();
        void onCapabilitiesRetrievalFailed();
    }

    public interface FreeTrialActivationListener extends ApiListener
    {
        void onFreeTrialSucceeded(String deviceId);
        void onFreeTrialFailed(String deviceId);
    }

	public interface FirmwareInfoListener extends ApiListener
	{
		void onFirmwareInfoRetrievalSucceeded(String deviceId);
		void onFirmwareInfoRetrievalFailed(String deviceId, int errorType, ErrorResponse errorResponse);
	}

	/**
	 * Chooses which alias lists the owner-based queries draw from.
	 */
	public enum DeviceOwner
    {
        ALL, MINE, FRIENDS
    }
}
