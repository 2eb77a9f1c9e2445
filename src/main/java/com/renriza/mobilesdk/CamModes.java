/*
 * Groups the optional view-mode descriptions a camera reports, each under its own JSON key, and
 * looks them up by enum name.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CamModes {
	/**
	 * One constant per field below, in the same order, so adding a mode takes a constant, a field
	 * and a switch case.
	 */
	public enum ViewModeName {
		ROTATE_PTZ_STEP_REL, 
		CROP_PTZ_STEP_REL,
		ROTATE_PTZ_SIDE,
		ROTATE_PTZ_CEIL,
		ROTATE_PTZ_FLOOR,
		CROP_PTZ,
		FIXED_VIEW
	}
	
	@SerializedName("rotatePtzStepRel")
    @Expose 	
 	private ViewMode rotatePtzStepRel;
	
	@SerializedName("cropPtzStepRel")
    @Expose 	
 	private ViewMode cropPtzStepRel; 	
	
	@SerializedName("rotatePtzSide")
    @Expose 	
 	private ViewMode rotatePtzSide;
	
	@SerializedName("rotatePtzCeil")
    @Expose 	
 	private ViewMode rotatePtzCeil;
	
	@SerializedName("rotatePtzFloor")
    @Expose 	
 	private ViewMode rotatePtzFloor;
	
	@SerializedName("cropPtz")
    @Expose 	
 	private ViewMode cropPtz;
	
	@SerializedName("fixedView")
    @Expose 	
 	private ViewMode fixedView;

	/**
	 * Each constant selects exactly one field, and the result is null when the JSON lacked that
	 * mode. A null mode throws NullPointerException, since switching on an enum reads its ordinal.
	 */
	public ViewMode getViewMode(ViewModeName mode) {
		ViewMode viewMode = null;
		switch (mode) {
		case ROTATE_PTZ_STEP_REL:
			viewMode = rotatePtzStepRel;
			break;
		case CROP_PTZ_STEP_REL:
			viewMode = cropPtzStepRel;
			break;
		case ROTATE_PTZ_SIDE:
			viewMode = rotatePtzSide;
			break;
		case ROTATE_PTZ_CEIL:
			viewMode = rotatePtzCeil;
			break;
		case ROTATE_PTZ_FLOOR:
			viewMode = rotatePtzFloor;
			break;
		case CROP_PTZ:
			viewMode = cropPtz;
			break;
		case FIXED_VIEW:
			viewMode = fixedView;
			break;
		}
        return viewMode;
    }

}
