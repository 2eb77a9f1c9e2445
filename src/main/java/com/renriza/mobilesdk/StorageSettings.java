/*
 * Holds the storage encryption setting as a nullable Boolean that Gson reads from "encryption",
 * with a getter that defaults to false and a clone for copying.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StorageSettings implements Cloneable {
    
    @Expose
    @SerializedName("encryption")
    private Boolean encryption;

    @Override
    protected StorageSettings clone() {
        StorageSettings clone = null;
        try {
            // A shallow copy is enough because the only field is an immutable Boolean.
            clone = (StorageSettings) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    public Boolean isEncrypted() {
        // Despite the Boolean return type, an absent value is reported as false, so this never
        // returns null.
        return this.encryption == null ? false : this.encryption;
    }
    
    public void setEncryption(boolean enableEncryption) {
        this.encryption = enableEncryption;
    }
}
