/*
 * Gson-mapped holder for a service type and two option name/value pairs; each exposed field keeps
 * its own wire name, and absent values stay null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class ServiceOptions {
	    
    @Expose
    @SerializedName("serviceType")
	protected String serviceType;
        
    @Expose
    @SerializedName("opt1")
	protected String opt1;
    
    @Expose
    @SerializedName("val1")
	protected Integer val1;

    @Expose
    @SerializedName("opt2")
	protected String opt2;
    
    @Expose
    @SerializedName("val2")
	protected Integer val2;

}
