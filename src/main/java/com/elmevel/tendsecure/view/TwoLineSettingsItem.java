/*
 * Settings row with a title line and a value line inflated from one layout. Each title and value
 * can be set from a string resource id or from a character sequence. The value setters hide the
 * value line when no value is given, so the row collapses to just its title.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;

public class TwoLineSettingsItem extends LinearLayout {
	private TextView titleText;
	private TextView valueText;

	public TwoLineSettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoLineSettingsItem(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Unlike the sibling views, there is no null check here, so the getters and setters assume
	 * both ids exist in the layout.
	 */
	protected void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.device_settings_two_line_item, this, true);
		
	    titleText = (TextView)v.findViewById(R.id.settings_title);
	    valueText = (TextView)v.findViewById(R.id.settings_value);
	}

	public CharSequence getTitleText() {
		return titleText.getText();
	}
	public void setTitleText(int titleTextStrId) {
		titleText.setText(titleTextStrId);
	}
	public void setTitleText(CharSequence titleText) {
		this.titleText.setText(titleText);
	}

	public CharSequence getValueText() {
		return valueText.getText();
	}
	public void setValueText(int valueTextStrId) {

        // A resource id of 0 is treated as "no value": the line is hidden and the previous text is
        // kept, so getValueText still returns that text.
        if (valueTextStrId == 0) {
            valueText.setVisibility(GONE);
        }
        else {
            valueText.setText(valueTextStrId);
            valueText.setVisibility(VISIBLE);
        }
	}
	public void setValueText(CharSequence valueText) {
        // Null and empty sequences both hide the line without changing its text. For example,
        // setValueText("") followed by getValueText() returns the old value.
        if (valueText == null || valueText.length() == 0) {
            this.valueText.setVisibility(GONE);
        }
        else {
            this.valueText.setText(valueText);
            this.valueText.setVisibility(VISIBLE);
        }
	}
}
