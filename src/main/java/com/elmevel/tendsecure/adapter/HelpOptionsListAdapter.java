/*
 * Shows a fixed list of AppSettingsModel entries as help-screen rows, choosing one of three
 * layouts from each model's type. The constructor copies the entries once. getView inflates a new
 * row on every call and fills in its text. For SWITCH entries it also sets the checked state and
 * the change listener.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.AppSettingsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to set options in the help options listview
 */
public class HelpOptionsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppSettingsModel> mHelpOptionsList = new ArrayList<>();

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list do not
     * show here.
     */
    public HelpOptionsListAdapter(Context context, List<AppSettingsModel> helpOptionsList) {
        this.mContext = context;
        mHelpOptionsList.clear();
        mHelpOptionsList.addAll(helpOptionsList);
    }

    @Override
    public int getCount() {
        return mHelpOptionsList == null ? 0 : mHelpOptionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHelpOptionsList == null ? null : mHelpOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppSettingsModel appSettingsModel = (AppSettingsModel) getItem(position);
        if (appSettingsModel != null) {
            // SWITCH rows return early because their layout uses headline_text. The ITEM and TEXT
            // layouts both contain account_settings_item_text, which the shared code below fills.
            switch (appSettingsModel.getType()) {
                case SWITCH:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_switch, parent, false);
                    TextView textView = (TextView) convertView.findViewById(R.id.headline_text);
                    textView.setText(appSettingsModel.getText());
                    Switch subscribeSwitch = (Switch) convertView.findViewById(R.id.toggle_switch);
                    // The checked state is set before the listener is attached, so binding does
                    // not call the model's listener.
                    subscribeSwitch.setChecked(appSettingsModel.isSubscribed());
                    subscribeSwitch.setOnCheckedChangeListener(appSettingsModel.getCheckChangeListener());
                    return convertView;
                case ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_item, parent, false);
                    break;
                case TEXT:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_text, parent, false);
                    break;
            }

            TextView textView = (TextView) convertView.findViewById(R.id.account_settings_item_text);
            textView.setText(appSettingsModel.getText());
        }
        return convertView;
    }
}
