package com.renriza.mobilesdk;

/**
 * Plain holder filled through setters. No field carries Gson annotations, and no setter validates
 * or copies its input.
 */
public class PushNotification {

    private String tendGcmPayload;

    private String deviceAlias;

    private String eventId;

    private String messageType;

    /**
     * Get push message in raw form
     * @return Raw push message payload
     */
    public String getTendGcmPayload() {
        // Returned exactly as set, with no parsing.
        return tendGcmPayload;
    }

    public void setTendGcmPayload(String tendGcmPayload) {
        this.tendGcmPayload = tendGcmPayload;
    }

    /**
     * Get device alias of push notification
     * @return device alias
     */
    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    /**
     * Get id of event
     * @return event id
     */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Get type of message
     * @return message type
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
