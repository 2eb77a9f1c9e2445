/*
 * Backs a single-choice list of camera setting options and checks the option whose value matches
 * the one saved in shared preferences. The mode given at construction picks which saved value is
 * compared and against which model field. The saved value is read each time a row is drawn, so
 * after a new choice is saved, notifyDataSetChanged is enough to move the check.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.CameraSettingOptionsModel;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import java.util.ArrayList;

public class CameraSettingsOptionAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<CameraSettingOptionsModel> mOptionList;

    private int mMode;

    public CameraSettingsOptionAdapter(Context context, ArrayList<CameraSettingOptionsModel> optionlist, int mode) {
        // The list is kept by reference, not copied, so changes the caller makes to it show here
        // after a redraw.
        mOptionList = optionlist;
        mContext = context;
        mMode = mode;

    }


    @Override
    public int getCount() {
        return mOptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.settings_option_item,parent,false);
        }
        // Uses the framework id text1, so the settings_option_item layout needs a CheckedTextView
        // with that id.
        CheckedTextView txtViewName = (CheckedTextView) view.findViewById(android.R.id.text1);

        CameraSettingOptionsModel model = mOptionList.get(position);
        if(model != null) {
            txtViewName.setText(model.getDisplayName());

            // mode 1: night vision, 2: time zone, 3: rotation
            switch (mMode) {
                // A mode other than 1, 2 or 3 matches no case and leaves the checked state as the
                // recycled row had it.
                case 1:
                    // Both branches set the checked state because a reused row may still be
                    // checked from another option. The match ignores case.
                    if (SharedPrefsHelper.getNightVisionMode(mContext).equalsIgnoreCase(model.getDisplayName())) {
                        txtViewName.setChecked(true);
                    } else {
                        txtViewName.setChecked(false);
                    }
                    break;

                case 2:
                    // Time zones compare the saved zone id with the model's zone id, not with its
                    // display name.
                    if (SharedPrefsHelper.getTimezoneId(mContext).equalsIgnoreCase( model.getZoneId())) {
                        txtViewName.setChecked(true);
                    } else {
                        txtViewName.setChecked(false);
                    }
                    break;
                case 3:
                    if (SharedPrefsHelper.getRotationMode(mContext).equalsIgnoreCase(model.getDisplayName())) {
                        txtViewName.setChecked(true);
                    } else {
                        txtViewName.setChecked(false);
                    }
                    break;
            }
        }

        return view;
    }
}
