/*
 * Describes a preview setting as a state (active or inactive), a type (intensity or motion
 * sensitivity) and a numeric value, bound to JSON through Gson. Each enum constant carries its
 * wire string twice, in @SerializedName for Gson and in a field returned by getValue, and the two
 * must match. Every field is an enum or a Float, both immutable, so the shallow copy made by clone
 * shares nothing that can change.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@RuntimeRetainedMarker
public class PreviewMode implements Cloneable {
	
	@SerializedName("previewState")
    @Expose
    private PreviewState previewState;
	
	@SerializedName("previewType")
    @Expose
    private PreviewType previewType;
	
	@SerializedName("previewValue")
    @Expose
    private Float previewValue;

    /**
     * Public, unlike some sibling clone methods, so callers outside the package can copy a
     * preview. It returns null if cloning fails.
     */
    @Override
    public PreviewMode clone() {
    	PreviewMode clone = null;
        try {
            clone = (PreviewMode)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
    
    public PreviewState getPreviewState() {
		return previewState;
	}
	
	public void setPreviewState(PreviewState previewState) {
		if (this.previewState != previewState) {
			this.previewState = previewState;
		}
	}
	
	public PreviewType getPreviewType() {
		return previewType;
	}
	
	public void setPreviewType(PreviewType previewType) {
		if (this.previewType != previewType) {
			this.previewType = previewType;
		}
	}
	
	public float getPreviewValue() {
		// A missing value reads as 0f, so callers can't tell "absent" from an explicit zero.
		return previewValue == null ? 0f : previewValue;
	}

	public void setPreviewValue(float previewValue) {
		// The stored Float is unboxed for a numeric comparison; a null field always counts as a
		// change.
		if (this.previewValue == null || this.previewValue != previewValue) {
			this.previewValue = previewValue;
		}
	}

	/**
	 * Serialized as "A" or "I". getValue returns the same letter for code that builds requests by
	 * hand.
	 */
	public enum PreviewState {
    	@SerializedName("A")
    	ACTIVE("A"),
    	@SerializedName("I")
    	INACTIVE("I");
    	
    	private String value;
    	
    	private PreviewState(String value) {
    		this.value = value;
    	}
    	
    	public String getValue() {
    		return value;
    	}
    }

    /**
     * Serialized as "intensity" or "motionSensitivity", matching getValue.
     */
    public enum PreviewType {
        @SerializedName("intensity")
        INTENSITY("intensity"),
        @SerializedName("motionSensitivity")
        MOTIONSENSITIVITY("motionSensitivity");

        private String value;

        private PreviewType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
