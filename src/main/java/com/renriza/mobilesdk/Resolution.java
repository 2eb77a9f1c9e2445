package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Width and height default to 0. equals() compares only width and height, so two resolutions with
 * different ids and descriptions can be equal.
 */
public class Resolution implements Cloneable {
	
	@SerializedName("w")
    @Expose
	Integer width = 0;

	@SerializedName("h")
    @Expose
	Integer height = 0;
	
	@SerializedName("id")
    @Expose
	String resolutionId;
	
	@SerializedName("descr")
    @Expose
	String description;

	/**
	 * Construct Resolution object using the specified parameters
	   @param id Resolution id
	   @param descr Resolution description
	   @param w Resolution width
	   @param h Resolution height
	 */
	Resolution(String id, String descr, int w, int h) {
		resolutionId = id;
		description = descr;
		width = w;
		height = h;
	}
	
	/**
	 * Retrieve Resolution string, in widthxheight format
	 */
	@Override
	public String toString() {
		// For example, 1280 by 720 gives "1280x720".
		return String.valueOf(width) + "x" + String.valueOf(height);
	}
	
	/**
	 * Clone Resolution object
	 */
	@Override
	protected Resolution clone() {
		Resolution clone = null;
		try {
			clone = (Resolution)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * Compare with another Resolution object
	 */
	@Override
	public boolean equals(Object comp) {
		if (comp == null || !(comp instanceof Resolution))
			return false;
		// The id and description are ignored here.
		return width == ((Resolution)comp).getWidth() && height == ((Resolution)comp).getHeight();
	}
	
	/**
	 * Get id string
	 * @return Resolution id
	 */
	public String getId() {
		return resolutionId;
	}
	
	/**
	 * Get description
	 * @return Resolution description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get height
	 * @return Resolution height
	 */
	public int getHeight() {
		// An absent height reads as 0. The same applies to width below.
		return height == null ? 0 : height;
	}
	
	/**
	 * Get width
	 * @return Resolution width
	 */
	public int getWidth() {
		return width == null ? 0 : width;
	}
}
