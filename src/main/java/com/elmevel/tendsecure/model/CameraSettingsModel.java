/*
 * Holds the data for one camera settings row: a type string meant to be one of the TYPE_
 * constants, text and icon content, enabled and switch defaults, a sensitivity level, and the
 * listener, status bundle or nested RecyclerView adapter that a row needs. It is a plain mutable
 * holder. Every field except id is set through a setter after construction, so callers build it
 * step by step before handing it on.
 */
package com.elmevel.tendsecure.model;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class CameraSettingsModel {

    /**
     * Values for setType. The type field is a plain String, so any value is accepted, and callers
     * comparing it should use equals.
     */
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_ICON_TEXT = "iconText";
    public static final String TYPE_TEXT_BUTTON = "text_button";
    public static final String TYPE_SLIDER = "slider";
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_TEXT_SINGLE_LINE = "textSingleLine";
    public static final String TYPE_IMAGE_AND_TEXT_SINGLE_LINE = "imageAndTextSingleLine";
    public static final String TYPE_SWITCH = "switch";
    public static final String TYPE_RECYCLER_VIEW = "recyclerView";
    public static final String TYPE_CAMERA_STATUS_ICONS = "cameraStatusIcons";



    private String mHeadLine;
    private String mDescription;
    private Typeface mTypeface;
    private String mType;
    private int imageResourceId;
    /**
     * Set only by the one-argument constructor and never changed afterwards; the no-argument
     * constructor leaves it null.
     */
    private String id;
    private String icon;
    /**
     * Rows start enabled, so setEnabled(false) is needed to disable one.
     */
    private boolean isEnabled = true;
    private View.OnClickListener onClickListener;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    private Bundle statuses;
    private RecyclerView.Adapter recyclerViewAdapter;
    /**
     * Initial checked state for switch rows. It stays off unless setDefaultSwitchPosition(true) is
     * called.
     */
    private boolean defaultSwitchPosition = false;

    /**
     * Starts at 0 until setSensitivityLevel is called, and no range is enforced here.
     */
    private int sensitivityLevel;

    public CameraSettingsModel() {

    }

    public CameraSettingsModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public String getHeadLine() {
        return mHeadLine;
    }

    public void setHeadLine(String headLine) {
        this.mHeadLine = headLine;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public boolean getDefaultSwitchPosition() {
        return defaultSwitchPosition;
    }

    public void setDefaultSwitchPosition(boolean checked) {
        this.defaultSwitchPosition = checked;
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return onSeekBarChangeListener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    //To hold all the on/off values for Camera Status items
    public void setCameraStatuses(Bundle bundle) {
        // The bundle is stored by reference, so later changes the caller makes to it show up in
        // getCameraStatuses.
        statuses = bundle;
    }

    public Bundle getCameraStatuses() {
        return statuses;
    }

    public RecyclerView.Adapter getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }

    /**
     * Held as a raw RecyclerView.Adapter, so any adapter type can be attached.
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        recyclerViewAdapter = adapter;
    }
}
