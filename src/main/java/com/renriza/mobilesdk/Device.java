/*
 * Declares the device contract: identity, sharing and privacy controls, firmware state, and
 * accessors for settings, status, capabilities, network, hardware and audio tracks. It also
 * defines the enums that translate numeric device codes. The enums that have fromValue map
 * integers back to constants and fall back to a default instead of failing.
 */
package com.renriza.mobilesdk;

import java.util.List;

public interface Device {
	
	enum FirmwareStatusType {
		FIRMWARE_STATUS_UNKNOWN(),
		FIRMWARE_STATUS_UP_TO_DATE(),
		FIRMWARE_STATUS_OUT_OF_DATE()
	}
	
	/**
	 * Each constant carries a fixed integer code, with INVALID as 0. This enum offers no lookup
	 * from an int.
	 */
	enum PTZType {
		INVALID(0),
		PTZ_1(1),
		PTZ_2(2),
		PTZ_3(3),
		PTZ_4(4),
		PTZ(5),
		PT_ONLY(6),
		MICRO_STEP(7),
		MICRO_STEP_ROI(8);
		
		private final int value;
		
		private PTZType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
		
	}
	
	/**
	 * getValue gives the integer handed to native code; for example, H264 passes 3 to
	 * MediaWrapper.OpenVideoDecoder in the decoder benchmark. UNKNOWN is -1.
	 */
	enum Codec {
		UNKNOWN(-1),
		MPEG4(1),
		MJPEG(2),
		H264(3);
		
		private final int value;
		
		private Codec(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
	}
	
	enum MicStatus {
		OFF(0),
		ON(1);
		
		private final int value;
		
		private MicStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
		
	}
	
	enum IRMode {
		NONE(-1),
		OFF(0),
		ON(1),
		AUTO(2);

		private final int value;
		
		private IRMode(int value) {
            this.value = value;
        }
		
		public int getValue() {
            return value;
        }
		
		/**
		 * Searches all constants in turn. Any unmatched code, such as 5, yields NONE, which is
		 * also the constant for -1.
		 */
		public static IRMode fromValue(int value) {
    		for (IRMode irMode : IRMode.values()) {
    			if (irMode.getValue() == value)
    				return irMode;
    		}
    		return NONE;
    	}
	}
	
	enum Rotation {
		REGULAR(1),
		MIRROR(2),
		UPSIDE_DOWN_MIRROR(3),
		UPSIDE_DOWN(4);
		
		private final int value;
		
		private Rotation(int value) {
            this.value = value;
        }
		
		public int getValue() {
            return value;
        }
		
		/**
		 * Unmatched codes, such as 0, fall back to REGULAR rather than null, so callers cannot
		 * tell an unknown value apart from 1.
		 */
		public static Rotation fromValue(int value) {
    		for (Rotation rotation : Rotation.values()) {
    			if (rotation.getValue() == value)
    				return rotation;
    		}
    		return Rotation.REGULAR;
    	}
	}

	public boolean isMyDevice();
	
	public boolean isDeviceInfoParsed();
	
	public void setDeviceInfoParsed();
	
	public String getDeviceAlias();
	
	public String getDeviceId();
	
	public void share(String userId);
	
	public void unshare(String userId);
	
	public void setDevicePrivate(boolean devicePrivate);
	
	public boolean isDevicePrivate();
	
	public String getBrandName();
	
	public String getModelName();
	
	public DeviceOwnership getDeviceOwnership();
	
	public String getNewFirmwareVersion();
	
	public FirmwareStatusType getFirmwareStatus();
	
	public boolean isNewFirmwareAvailable();
	
	public List<UserAccess> getUserAccessList();
	
	public List<UserInvitation> getUserInvitationList();
	
	public PTZType getPTZType();
	
	public DeviceSettings getSettings();
	
	public DeviceStatus getStatus();
	
	public DeviceCapabilities getCapabilities();
	
	public List<DevicePrivacy> getDevicePrivacyList();
	
	public DeviceNetwork getNetwork();
	
	public DeviceHardware getHardware();
	
	public boolean isAutoDonk();
	
	public boolean isBambino();
	
	public boolean isAPCam();
	
	public boolean isFriendDevice();
	
	public List<AudioTrack> getAudioTrackList();
}
