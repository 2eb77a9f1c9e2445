/*
 * Describes one row of an app settings list. Each row has a Type plus its text and, depending on
 * the row, a device alias, online state, position, subscription state, and listeners for check
 * changes or clicks. Each constructor fills a different subset of fields for a particular kind of
 * row. Everything except the click listener is fixed after construction.
 */
package com.elmevel.tendsecure.model;

import android.view.View;
import android.widget.CompoundButton;

public class AppSettingsModel {

    /**
     * Row kinds a list can render. The constructors do not check that the chosen type matches the
     * fields supplied.
     */
    public enum Type {ITEM, TITLE, TEXT, CAMERA_ITEM, ADD_CAMERA_ITEM, APP_VERSION, CHECK_BOX, SWITCH}

    private String mText;
    /**
     * Constructors that take no alias leave this initial value in place instead of null.
     */
    private String mDeviceAlias = "";
    private Type mType;
    /**
     * Only the five-argument constructor sets this; other rows report 0.
     */
    private int mPosition;
    private boolean isOnline;
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener;
    /**
     * The only field with a setter, so a click handler can be attached after the row is built.
     */
    private View.OnClickListener onClickListener;
    private boolean isSubscribed;

    public AppSettingsModel(){

    }

    public AppSettingsModel(String text, Type type) {
        mText = text;
        mType = type;
    }

    public AppSettingsModel(String text, Type type, String deviceAlias) {
        mText = text;
        mType = type;
        mDeviceAlias = deviceAlias;
    }

    public AppSettingsModel(String text, Type type, String deviceAlias, boolean isOnline) {
        this.mText = text;
        this.mType = type;
        this.isOnline = isOnline;
        this.mDeviceAlias = deviceAlias;
    }

    public AppSettingsModel(String text, Type type, String deviceAlias, boolean isOnline, int position) {
        this.mText = text;
        this.mType = type;
        this.isOnline = isOnline;
        this.mPosition = position;
        this.mDeviceAlias = deviceAlias;
    }

    public AppSettingsModel(String text, Type type, CompoundButton.OnCheckedChangeListener compoundButtonListener) {
        this.mText = text;
        this.mType = type;
        this.mCheckChangeListener = compoundButtonListener;
    }

    public AppSettingsModel(String text, Type type, boolean isSubscribed, CompoundButton.OnCheckedChangeListener compoundButtonListener) {
        this.mText = text;
        this.mType = type;
        this.mCheckChangeListener = compoundButtonListener;
        this.isSubscribed = isSubscribed;
    }

    public String getText() {
        return mText;
    }

    public Type getType() {
        return mType;
    }

    public String getDeviceAlias() {
        return mDeviceAlias;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getPosition() {
        return mPosition;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public CompoundButton.OnCheckedChangeListener getCheckChangeListener() {
        return mCheckChangeListener;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }
}
