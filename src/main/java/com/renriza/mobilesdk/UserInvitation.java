/*
 * Holds one user invitation as Gson maps it to and from JSON, with each field bound to the JSON
 * key in its @SerializedName. Plain getters and setters expose the fields, except that id has only
 * a getter. Nothing is validated, so every field may be null when its key is absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserInvitation {

	/**
	 * With no setter, id can only be filled by Gson writing the field through reflection during
	 * deserialization.
	 */
	@SerializedName("id")
	@Expose private String id;

	@SerializedName("deviceId")
	@Expose private String deviceId;	
	
    @SerializedName("note")
    @Expose private String note;

    @SerializedName("emailAddress")
    @Expose private String emailAddress;
    
    @SerializedName("smsNumber")
    @Expose private String smsNumber;

    @SerializedName("accessType")
    @Expose private String accessType;

    @SerializedName("status")
    @Expose private String status;        

    /**
     * Gson converts this Date with whatever date format its Gson instance is configured with.
     */
    @SerializedName("expirationDttm")
    @Expose private Date expirationDttm;  
    
 	public String getId() {
 		return id;
 	}
 	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getSmsNumber() {
		return smsNumber;
	}
	
	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}	
	
	public String getAccessType() {
		return accessType;
	}
	
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Date getExpirationDttm() {
		return expirationDttm;
	}
	
	public void setExpirationDttm(Date expirationDttm) {
		this.expirationDttm = expirationDttm;
	}	    
}
