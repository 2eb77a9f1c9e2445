/*
 * Wraps the battery-level notification settings under the JSON key "battLvNotification". clone
 * copies the nested settings object as well, so a caller can change the copy without touching the
 * original.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PowerSettings implements Cloneable {
	
	@SerializedName("battLvNotification")
    @Expose
    private BattLvNotificationSettings battLvNotificationSettings;

	@Override
    protected PowerSettings clone() {
    	PowerSettings clone = null;
		try {
			clone = (PowerSettings)super.clone();
			// The nested settings are cloned only when present; a null stays null in the copy.
			if(clone != null && this.battLvNotificationSettings != null)
				clone.battLvNotificationSettings = battLvNotificationSettings.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// On failure the caller gets null, never a partly built copy.
			clone = null;
		}
		return clone;
    }
	
	public BattLvNotificationSettings getBattLvNotificationSettings(){
		return this.battLvNotificationSettings;
	}
	
	public void setBattLvNotificationSettings(BattLvNotificationSettings settings){
		this.battLvNotificationSettings = settings;
	}
	
}
