package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error
{
	@Expose
	@SerializedName("code")
	private String code;			// category of the error
	@Expose
	@SerializedName("field")
	private String field;			// from which field the error occurred
	@Expose
	@SerializedName("descr")
	private String descr;			// what the error is about

	public Error() {
	}

	public String getField()
	{
		return field;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Reads the "descr" JSON field, which setDescription also writes.
	 */
	public String getDescription()
	{
		return descr;
	}

    public void setDescription(String description) {
        descr = description;
    }
}
