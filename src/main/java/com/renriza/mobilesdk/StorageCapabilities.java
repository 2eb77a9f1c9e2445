/*
 * Storage capability values read from JSON by Gson. The int getters return 0 when "days" or
 * "favoritesLimit" is absent, while the end time and invoice type are returned as stored and may
 * be null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StorageCapabilities {
    @Expose
    @SerializedName("days")
    private Integer storageDays;
    
    @Expose
    @SerializedName("svcEnd")
    private Date serviceEndTime;
    
    @Expose
    @SerializedName("invoiceType")
    private String invoiceType;
    
    @Expose
    @SerializedName("favoritesLimit")
    private Integer favoritesLimit;
    
    public int getStorageDays() {
        // Example: JSON without "days" yields 0, the same as "days": 0.
        return this.storageDays == null ? 0 : this.storageDays.intValue();
    }
    
    public Date getServiceEndTime() {
        return this.serviceEndTime;
    }
    
    public String getInvoiceType() {
        return this.invoiceType;
    }
    
    public int getFavoritesLimit() {
        return this.favoritesLimit == null ? 0 : this.favoritesLimit.intValue();
    }
}
