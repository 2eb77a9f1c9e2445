/*
 * Holds a read-only record of a device's owner and group, filled by Gson from the names in
 * @SerializedName; the class has no setters. getShareCount returns null when the count was absent,
 * so unboxing it needs a check.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceOwnership {
	
	@Expose
	@SerializedName("ownerId")
	private String ownerId;
	
	@Expose
	@SerializedName("ownerDisplayName")
	private String ownerDisplayName;
	
	@Expose
	@SerializedName("ownerUsername")
	private String ownerUsername;
	
	@Expose
	@SerializedName("shareCount")
	private Integer shareCount;
	
	@Expose
	@SerializedName("groupId")
	private String groupId;
	
	@Expose
	@SerializedName("groupName")
	private String groupName;

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerDisplayName() {
		return ownerDisplayName;
	}

	public String getOwnerUsername() {
		return ownerUsername;
	}

	public Integer getShareCount() {
		return shareCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
	
}
