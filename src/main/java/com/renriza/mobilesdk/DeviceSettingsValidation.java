/*
 * Decides whether a requested DeviceSettings object fits what one device reports it can do, and
 * keeps a single error message for the caller. isSettingsValid looks the device up by id through
 * the DevicesManager singleton, then runs the camera, mic and speaker checks. Each check passes
 * when its settings group is null and fails when the group is present but the device has no
 * capabilities for it. Every failure goes through reportError, which replaces the stored
 * ErrorResponse, so getErrorResponse returns only the latest error. The outcome is also stored for
 * isValidInput.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates device settings against the capabilities of the device
 */
public class DeviceSettingsValidation {
    private static final String tag = DeviceSettingsValidation.class.getSimpleName();

    /**
     * Result of the most recent isSettingsValid call; false until the first call.
     */
    private boolean validInput = false;
    /**
     * Replaced, never appended to, on each reportError call, and not cleared by a later successful
     * validation.
     */
    private ErrorResponse errorResponse;

    /**
     * Returns true when camSettings is null. FPS is checked first and returns at once on failure.
     * With a non-empty fpsList the value must be a member of it; otherwise it must lie in the
     * inclusive range from fpsMin to fpsMax, so min 1 and max 30 accept 30 and reject 31. Quality
     * is then checked against its inclusive range. Motion sensitivity is checked only when quality
     * passes or is unset and the capabilities report motion support.
     */
    private boolean validateCamSettings(CamCapabilities caps, CamSettings camSettings) {
    	boolean isValid = true;
    	if (camSettings != null) {
        	if (caps == null) {
    	    	isValid = false;
            	reportError("Device does not support the changing of camera settings");
        	}
        	else {
            	double maxFPS = caps.getFpsMax();
            	double minFPS = caps.getFpsMin();
    			List<Double> fpsList = caps.getFpsList();
            	Double fps = camSettings.getFps();
            	if (fps != null)
            	{
    	        	if (fpsList != null && !fpsList.isEmpty()) {
    	        		// contains compares with Double.equals, so 15.0 matches only a list entry
    	        		// equal to exactly 15.0.
    	        		if (!fpsList.contains(fps)) {
    	            		reportError(fps+" is not a valid value for FPS. Check fpsList for valid values.");
        	        		return false;
    	        		}
    	        	}
    	        	else {
    	            	// Range fallback used when the device gives no list; both ends are
    	            	// inclusive.
    	            	if (fps < minFPS || fps > maxFPS) {
    	            		reportError(fps+" is not a valid value for FPS. Check fpsList for valid values.");
        	        		return false;
    	            	}
    	        	}
            	}
            	
            	// QUALITY VALIDATION <---------------------
            	int maxQuality = caps.getQualityMax();
            	int minQuality = caps.getQualityMin();
            	Integer quality = camSettings.getQuality();
            	// A null quality means the value is not being changed and is skipped, and the
            	// motion branch below can still run.
            	if (quality != null && (quality < minQuality || quality > maxQuality)) {
            	    isValid = false;
                	reportError(String.format("Quality must be from %1$s to %2$s", minQuality, maxQuality));
            	}
                else if (caps.isMotionSupported()) {
                	// MOTION SENSITIVITY <--------------------------
                	int maxMotionSensitivity = caps.getMotionSensitivityMax();
                	int minMotionSensitivity = caps.getMotionSensitivityMin();
                	Integer motionSensitivity = camSettings.getMotionSensitivity();
                	if (motionSensitivity != null)
                	{
                    	if (motionSensitivity < minMotionSensitivity || motionSensitivity > maxMotionSensitivity) {
                	    	isValid = false;
                        	reportError(String.format("Motion sensitivity must be from %1$s to %2$s", minMotionSensitivity, maxMotionSensitivity));
                    	}
                	}
                }
        	}
    	}

    	return isValid;
    }
    
    /**
     * Returns true when micSettings is null. The event sensitivity range is fixed at 0 to 5
     * inclusive rather than taken from the capabilities, so 5 passes and 6 fails.
     */
    private boolean validateMicSettings(MicCapabilities caps, MicSettings micSettings) {
    	boolean isValid = true;
    	if (micSettings != null) {
        	if (caps == null) {
            	reportError("Device does not support the changing of mic settings");
            	isValid = false;
        	}
        	else {
            	// EVENT SENSITIVITY PROPERTY <---------------------
            	int micSensitivity = micSettings.getEventSensitivity();
            	if (micSensitivity < 0 || micSensitivity > 5) {
                	reportError(String.format("Mic event sensitivity must be from %1$s to %2$s", 0, 5));
                	isValid = false;
            	}
        	}
    	}
    	
    	return isValid;
    }
    
    /**
     * Returns true when speakerSettings is null. Volume is checked against the inclusive
     * capability range. Playback position is checked only when volume passes or is unset, and any
     * non-negative position is accepted, so 0 passes and -1 fails.
     */
    private boolean validateSpeakerSettings(SpeakerCapabilities caps, SpeakerSettings speakerSettings) {
    	boolean isValid = true;
    	if (speakerSettings != null) {
        	if (caps == null) {
            	reportError("Device does not support the changing of speaker settings");
            	isValid = false;
        	}
        	else {
            	// VOLUME PROPERTY <---------------------
            	int maxVolume = caps.getVolumeMax();
            	int minVolume = caps.getVolumeMin();
            	Integer volume = speakerSettings.getVolume();
            	if (volume != null && (volume < minVolume || volume > maxVolume)) {
                	reportError(String.format("Speaker volume must be from %1$s to %2$s", minVolume, maxVolume));
                	isValid = false;
            	}
            	else {
                	Integer posInSec = speakerSettings.getPlaybackPositionSec();
                	if (posInSec != null && posInSec < 0) {
                		reportError(posInSec+" is not a valid value for playback position input.");
                		isValid = false;
                	}
            	}
        	}
    	}
    	
    	return isValid;
    }
    
    /**
     * Builds a new ErrorResponse holding a one-element error list with this message and stores it,
     * dropping any earlier error.
     */
    private void reportError(String error)
    {
    	ErrorResponse errResp = new ErrorResponse();
    	List<com.renriza.mobilesdk.Error> errList = new ArrayList<com.renriza.mobilesdk.Error>(); 
    	// Error resolves to the package's own Error type, which shadows java.lang.Error and
    	// matches the list's element type.
    	Error err = new Error();
    	err.setDescription(error);
    	errList.add(err);
    	errResp.setErrors(errList);
    	setErrorResponse(errResp);
    }
    
    public boolean isValidInput() {
    	return validInput;
    }

    /**
     * If the device, its capabilities or the settings are null, a generic error is recorded and
     * false is returned. Because the checks are joined by &&, mic settings are examined only after
     * the camera passes, and speaker settings only after the mic passes.
     */
    public boolean isSettingsValid(String deviceId, DeviceSettings deviceSettings){
    	boolean isValid = false;
    	Device device = DevicesManager.getInstance().getDeviceById(deviceId);

        if(device != null && device.getCapabilities() != null && deviceSettings != null)
        {
            // stops at the first invalid group so its error is the one reported
            isValid = validateCamSettings(device.getCapabilities().getCamCapabilities(),
                    deviceSettings.getCamSettings())
                    && validateMicSettings(device.getCapabilities().getMicCapabilities(),
                    deviceSettings.getMicSettings())
                    && validateSpeakerSettings(device.getCapabilities().getSpeakerCapabilities(),
                    deviceSettings.getSpeakerSettings());
        }
        else
        {
            reportError("Device capabilities and settings are unavailable");
        }
        // Written on both paths, so isValidInput always reflects this call.
        validInput = isValid;
        
    	return isValid;
    }
    
    private void setErrorResponse(ErrorResponse errorResponse)
    {
    	this.errorResponse = errorResponse;
    }
    
    public ErrorResponse getErrorResponse()
    {
    	return this.errorResponse;
    }
}
