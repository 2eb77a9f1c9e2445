/*
 * Backs a settings-style list with its own copy of the given AppSettingsModel list, inflating a
 * row layout chosen by each model's type. Switch rows show a headline, a checked state from
 * isSubscribed and the model's own change listener; item and text rows share one text field filled
 * after the switch statement.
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

public class ProductSupportListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds a copy, so later changes to the caller's list do not reach the adapter.
     */
    private List<AppSettingsModel> mHelpOptionsList = new ArrayList<AppSettingsModel>();

    public ProductSupportListAdapter(Context context, List<AppSettingsModel> list) {
        mContext = context;
        mHelpOptionsList.clear();
        // The passed list must not be null, as addAll throws NullPointerException on null.
        mHelpOptionsList.addAll(list);
    }

    @Override
    public int getCount() {
        return mHelpOptionsList == null ? 0 : mHelpOptionsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mHelpOptionsList == null ? null : mHelpOptionsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppSettingsModel model = (AppSettingsModel) getItem(position);
        if (model != null) {
            switch (model.getType()) {
                case SWITCH:
                    // Each call inflates a fresh row and ignores the recycled view, so a switch
                    // row never carries a previous row's checked state or listener.
                    view = LayoutInflater.from(mContext).inflate(R.layout.common_settings_switch, viewGroup, false);

                    TextView headlineTextView = (TextView) view.findViewById(R.id.headline_text);
                    headlineTextView.setText(model.getText());

                    Switch toggleSwitch = (Switch) view.findViewById(R.id.toggle_switch);
                    toggleSwitch.setChecked(model.isSubscribed());
                    // The listener comes from the model, so the adapter keeps no state about
                    // switch changes.
                    toggleSwitch.setOnCheckedChangeListener(model.getCheckChangeListener());
                    // Returning here skips the lookup of account_settings_item_text below, which
                    // only item and text rows are expected to have.
                    return view;
                case ITEM:
                    view = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_item, viewGroup, false);
                    break;
                case TEXT:
                    view = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_text, viewGroup, false);
                    break;
                default:
                    break;
            }

            // Both item and text layouts must define this id; the same lookup serves them.
            TextView nameTextView = (TextView) view.findViewById(R.id.account_settings_item_text);
            nameTextView.setText( model.getText() );
        }
        return view;
    }
}
