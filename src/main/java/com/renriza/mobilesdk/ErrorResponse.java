/*
 * Holds a Gson-mapped error body whose error list may arrive under either the errors key or the
 * errorList key.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse
{
	@Expose
	@SerializedName("errors")
	List<Error> errors;
	@Expose
	@SerializedName("errorList")
	List<Error> errorList;


	public ErrorResponse() {
	}

	public List<Error> getErrors()
	{
		// errorList takes precedence when both keys are present; setErrors writes only errorList,
		// so a list set through it always wins.
		return errorList != null ? errorList : errors;
	}

	public void setErrors(List<Error> errors) {
		this.errorList = errors;
	}
}
