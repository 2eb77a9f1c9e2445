/*
 * Holds one email subscription entry mapped by Gson, with a name, description, frequency and
 * subscribed flag, each bound to its JSON key.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailSubscription
{
	@Expose
	@SerializedName("name")
	private       String name;
	@Expose
	@SerializedName("subscribed")
	private       Boolean   subscribed;

	@Expose
	@SerializedName("descr")
	private       String descr;
	@Expose
	@SerializedName("frequency")
	private       String frequency;

	public EmailSubscription() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the boxed value, so the result is null when the JSON had no subscribed field, and
	 * callers that unbox it must check for null first.
	 */
	public Boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getDescr() {
		return descr;
	}

	public String getFrequency() { return frequency;}

}
