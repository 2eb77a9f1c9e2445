/*
 * Holds doorbell settings mapped by Gson: a radio channel, a list of optional outputs and event
 * service settings, each read through Expose under its given JSON name. clone copies the object
 * and gives the copy its own clone of the event service.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoorbellSettings implements Cloneable
{
	@Expose
	@SerializedName("rfChannel")
	private Integer                rfChannel;
	@Expose
	@SerializedName("optionalOutputList")
	private List<String>           optionalOutputList;
	@Expose
	@SerializedName("eventService")
	private DeviceServiceSettings  eventService;

	public DoorbellSettings() {
	}

	@Override
	protected DoorbellSettings clone() {
		DoorbellSettings clone = null;

		try {
			// super.clone copies field references, so the optional output list stays shared with
			// the original, while the event service gets its own clone below.
			clone = (DoorbellSettings) super.clone();

			if (this.eventService != null) {
				clone.eventService = this.eventService.clone();
			}
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the error is printed and null is returned.
			e.printStackTrace();
		}

		return clone;
	}

	public List<String>  getOptionalOutputList()
	{
		return optionalOutputList;
	}

	public void setOptionalOutputList(List<String> optionalOutputList) {
		this.optionalOutputList = optionalOutputList;
	}

	public DeviceServiceSettings getEventService()
	{
		return eventService;
	}

	public Integer getRfChannel() {
		return rfChannel;
	}

	public void setRfChannel(Integer rfChannel) {
		this.rfChannel = rfChannel;
	}
}
