package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Gson model of a device as the REST API and the CXNET "device-info" command send it. The Expose
 * fields come from the server; the lists, the firmware status and the mine/friend split are filled
 * by the SDK from other requests and are not part of the device JSON.
 */
public class DeviceInfo implements Device, Cloneable {
    // Copies every field, Expose or not, for clone().
    private static final Gson COPIER = GsonProvider.getGson(false);

    @Expose
    @SerializedName("id")
    private String deviceId;

    @Expose
    @SerializedName("alias")
    private String deviceAlias;

    @Expose
    @SerializedName("mine")
    private Boolean mine;

    @Expose
    @SerializedName("autoDonk")
    private Boolean autoDonk;

    @Expose
    @SerializedName("bambino")
    private Boolean bambino;

    @Expose
    @SerializedName("apCam")
    private Boolean apCam;

    @Expose
    @SerializedName("status")
    private DeviceStatus status;

    @Expose
    @SerializedName("hw")
    private DeviceHardware hardware;

    @Expose
    @SerializedName("net")
    private DeviceNetwork network;

    @Expose
    @SerializedName("ownership")
    private DeviceOwnership ownership;

    @Expose
    @SerializedName("cap")
    private DeviceCapabilities capabilities;

    @Expose
    @SerializedName("settings")
    private DeviceSettings settings;

    private boolean friend;

    private boolean deviceInfoParsed;

    private FirmwareStatusType firmwareStatus = FirmwareStatusType.FIRMWARE_STATUS_UNKNOWN;

    private List<DevicePrivacy> privacyList;

    private List<UserAccess> userAccessList;

    private List<UserInvitation> userInvitationList;

    private List<AudioTrack> audioTrackList;

    /**
     * Settings, status and hardware start empty rather than null, so a device announced by CXNET
     * can take a display name and status flags before its JSON arrives. Capabilities stay null
     * until the server sends them, which keeps settings updates refused until then.
     */
    public DeviceInfo() {
        settings = new DeviceSettings();
        status = new DeviceStatus();
        hardware = new DeviceHardware();
    }

    /**
     * Deep copy: the settings through their own clone(), every other object and list through a
     * JSON round trip of all its fields.
     */
    @Override
    public DeviceInfo clone() {
        DeviceInfo cloned;
        try {
            cloned = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        cloned.settings = settings == null ? null : settings.clone();
        cloned.status = copy(status, DeviceStatus.class);
        cloned.hardware = copy(hardware, DeviceHardware.class);
        cloned.network = copy(network, DeviceNetwork.class);
        cloned.ownership = copy(ownership, DeviceOwnership.class);
        cloned.capabilities = copy(capabilities, DeviceCapabilities.class);
        cloned.privacyList = copy(privacyList, new TypeToken<ArrayList<DevicePrivacy>>() {}.getType());
        cloned.userAccessList = copy(userAccessList, new TypeToken<ArrayList<UserAccess>>() {}.getType());
        cloned.userInvitationList = copy(userInvitationList, new TypeToken<ArrayList<UserInvitation>>() {}.getType());
        cloned.audioTrackList = copy(audioTrackList, new TypeToken<ArrayList<AudioTrack>>() {}.getType());
        return cloned;
    }

    private static <T> T copy(Object value, Type type) {
        return value == null ? null : COPIER.<T>fromJson(COPIER.toJsonTree(value, type), type);
    }

    /**
     * Applies device JSON (as sent by GET /devices/{id}). With replace false only the values present
     * in the JSON are overlaid on this device; with replace true every device field takes the JSON's
     * value, and a missing one becomes null (settings, status and hardware become empty).
     */
    public void update(String json, boolean replace) {
        DeviceInfo received = GsonProvider.getGson().fromJson(json, DeviceInfo.class);
        if (received == null) return;

        if (replace) {
            deviceId = received.deviceId;
            deviceAlias = received.deviceAlias;
            mine = received.mine;
            autoDonk = received.autoDonk;
            bambino = received.bambino;
            apCam = received.apCam;
            status = received.status;
            hardware = received.hardware;
            network = received.network;
            ownership = received.ownership;
            capabilities = received.capabilities;
            settings = received.settings;
        } else {
            ObjectOverlay.overlay(this, received);
        }
        setDeviceInfoParsed();
    }

    @Override
    public boolean isMyDevice() {
        return mine != null && mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    @Override
    public boolean isFriendDevice() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    @Override
    public boolean isDeviceInfoParsed() {
        return deviceInfoParsed;
    }

    @Override
    public void setDeviceInfoParsed() {
        deviceInfoParsed = true;
    }

    @Override
    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Adds the friend's alias to the share list, here and on the cached device, and sends the whole
     * list as settings.sharing.sharedWith (PUT /devices/{id}/settings).
     */
    @Override
    public void share(String userId) {
        changeSharing(userId, true);
    }

    /**
     * Removes the friend's alias from the share list, here and on the cached device, and sends the
     * remaining list like share().
     */
    @Override
    public void unshare(String userId) {
        changeSharing(userId, false);
    }

    private void changeSharing(String alias, boolean shared) {
        DeviceInfo cached = null;
        if (deviceId != null && DevicesManager.getInstance() != null) {
            cached = (DeviceInfo) DevicesManager.getInstance().getOriginalDeviceById(deviceId);
        }
        Sharing sharing = applySharing(this, alias, shared);
        if (cached != null && cached != this) {
            sharing = applySharing(cached, alias, shared);
        }

        // sharedWith has no Expose annotation, so the all-fields Gson is needed to send it.
        JsonObject body = new JsonObject();
        body.add("sharing", GsonProvider.getGson(false).toJsonTree(sharing));
        try {
            HttpRequestSender.requestJson(UUID.randomUUID().toString(), RestApi.ApiEndpoint.DEVICES_UPDATE,
                    new String[]{deviceId}, body, null);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    private static Sharing applySharing(DeviceInfo device, String alias, boolean shared) {
        if (device.settings == null) {
            device.settings = new DeviceSettings();
        }
        Sharing sharing = device.settings.getSharing();
        if (sharing == null) {
            sharing = new Sharing();
            device.settings.setSharing(sharing);
        }
        if (shared) {
            sharing.addToShareList(alias);
        } else {
            sharing.removeFromShareList(alias);
        }
        return sharing;
    }

    /**
     * A private device is one hidden from sharing (settings.sharing.hidden). The change is local
     * until the device is sent with DevicesManager.updateDevice.
     */
    @Override
    public void setDevicePrivate(boolean devicePrivate) {
        if (settings == null) {
            settings = new DeviceSettings();
        }
        if (settings.getSharing() == null) {
            settings.setSharing(new Sharing());
        }
        settings.getSharing().setHidden(devicePrivate);
    }

    @Override
    public boolean isDevicePrivate() {
        return settings != null && settings.getSharing() != null && Boolean.TRUE.equals(settings.getSharing().isHidden());
    }

    @Override
    public String getBrandName() {
        return hardware == null ? null : hardware.getBrand();
    }

    @Override
    public String getModelName() {
        return hardware == null ? null : hardware.getModel();
    }

    @Override
    public DeviceOwnership getDeviceOwnership() {
        return ownership;
    }

    /**
     * The version offered by the last firmware info, or null when none is offered.
     */
    @Override
    public String getNewFirmwareVersion() {
        if (hardware == null || hardware.getFirmwareInfo() == null || hardware.getFirmwareInfo().getUpgradeAvailable() == null) {
            return null;
        }
        return hardware.getFirmwareInfo().getUpgradeAvailable().getVersion();
    }

    @Override
    public FirmwareStatusType getFirmwareStatus() {
        return firmwareStatus;
    }

    public void setFirmwareStatus(FirmwareStatusType firmwareStatus) {
        this.firmwareStatus = firmwareStatus;
    }

    @Override
    public boolean isNewFirmwareAvailable() {
        return firmwareStatus == FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE;
    }

    @Override
    public List<UserAccess> getUserAccessList() {
        return userAccessList;
    }

    public void setUserAccessList(List<UserAccess> userAccessList) {
        this.userAccessList = userAccessList;
    }

    /**
     * An entry with the same id is replaced.
     */
    public void addUserAccess(UserAccess userAccess) {
        if (userAccessList == null) {
            userAccessList = new ArrayList<>();
        }
        for (int i = 0; i < userAccessList.size(); i++) {
            if (userAccess.getId() != null && userAccess.getId().equals(userAccessList.get(i).getId())) {
                userAccessList.set(i, userAccess);
                return;
            }
        }
        userAccessList.add(userAccess);
    }

    @Override
    public List<UserInvitation> getUserInvitationList() {
        return userInvitationList;
    }

    /**
     * An invitation with the same id is replaced.
     */
    public void addUserInvitation(UserInvitation userInvitation) {
        if (userInvitationList == null) {
            userInvitationList = new ArrayList<>();
        }
        for (int i = 0; i < userInvitationList.size(); i++) {
            if (userInvitation.getId() != null && userInvitation.getId().equals(userInvitationList.get(i).getId())) {
                userInvitationList.set(i, userInvitation);
                return;
            }
        }
        userInvitationList.add(userInvitation);
    }

    /**
     * From cap.cam.ptzType; INVALID when there is none or the code is unknown.
     */
    @Override
    public PTZType getPTZType() {
        if (capabilities != null && capabilities.getCamCapabilities() != null) {
            int value = capabilities.getCamCapabilities().getPtzType();
            for (PTZType type : PTZType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
        }
        return PTZType.INVALID;
    }

    @Override
    public DeviceSettings getSettings() {
        return settings;
    }

    public void setSettings(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public DeviceStatus getStatus() {
        return status;
    }

    /**
     * Applies the CXNET status flags (bit 0x01 offline, bit 0x80000 firmware upgrade running).
     */
    public void setStatus(int statusFlags) {
        if (status == null) {
            status = new DeviceStatus();
        }
        status.applyStatusFlags(statusFlags);
    }

    @Override
    public DeviceCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(DeviceCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public List<DevicePrivacy> getDevicePrivacyList() {
        return privacyList;
    }

    public void setPrivacyList(List<DevicePrivacy> privacyList) {
        this.privacyList = privacyList;
    }

    /**
     * An entry with the same id is replaced.
     */
    public void addPrivacy(DevicePrivacy privacy) {
        if (privacyList == null) {
            privacyList = new ArrayList<>();
        }
        for (int i = 0; i < privacyList.size(); i++) {
            if (privacy.getId() != null && privacy.getId().equals(privacyList.get(i).getId())) {
                privacyList.set(i, privacy);
                return;
            }
        }
        privacyList.add(privacy);
    }

    @Override
    public DeviceNetwork getNetwork() {
        return network;
    }

    @Override
    public DeviceHardware getHardware() {
        return hardware;
    }

    @Override
    public boolean isAutoDonk() {
        return autoDonk != null && autoDonk;
    }

    @Override
    public boolean isBambino() {
        return bambino != null && bambino;
    }

    @Override
    public boolean isAPCam() {
        return apCam != null && apCam;
    }

    @Override
    public List<AudioTrack> getAudioTrackList() {
        return audioTrackList;
    }

    public void setAudioTrackList(List<AudioTrack> audioTrackList) {
        this.audioTrackList = audioTrackList;
    }
}
