/*
 * Shows camera highlight settings as list rows of five kinds, chosen from each
 * CameraSettingsModel's type string, ignoring case. getItemViewType maps that string to one of
 * five constants, and getViewTypeCount reports five, so the list recycles a row only into a row of
 * the same kind. getView inflates the matching layout only when no recycled view is passed in. It
 * then binds the headline, description, switch or button from the model. The options live in an
 * internal copy, which updateHighlightOptions replaces before asking the list to redraw.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.CameraSettingsModel;

import java.util.ArrayList;
import java.util.List;

public class HighLightsOptionsAdapter extends BaseAdapter {

    /**
     * Internal copy of the options; only the constructor and updateHighlightOptions fill it.
     */
    private ArrayList<CameraSettingsModel> mHighlightsOptionModels = new ArrayList<>();

    /**
     * These values are view-type indices and must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int ITEM_VIEW_TYPE_SLIDER = 0;
    private static final int ITEM_VIEW_TYPE_TEXT = 1;
    private static final int ITEM_VIEW_TYPE_SWITCH = 2;
    private static final int ITEM_VIEW_TYPE_BUTTON = 3;
    private static final int ITEM_VIEW_TYPE_TEXT_BUTTON = 4;

    private Context mContext;

    public HighLightsOptionsAdapter(Context context, ArrayList<CameraSettingsModel> highlightsOptionModels) {
        mContext = context;
        mHighlightsOptionModels.clear();
        mHighlightsOptionModels.addAll(highlightsOptionModels);
    }

    /**
     * Clears and refills the internal list, then notifyDataSetChanged makes the list call getView
     * again for the visible rows.
     */
    public void updateHighlightOptions(List<CameraSettingsModel> highlightsOptions){
        mHighlightsOptionModels.clear();
        mHighlightsOptionModels.addAll(highlightsOptions);

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHighlightsOptionModels == null ? 0 : mHighlightsOptionModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mHighlightsOptionModels == null ? null : mHighlightsOptionModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(position);

        // The type also tells which layout a recycled convertView holds, since the list only hands
        // back views of the same type.
        int type = getItemViewType(position);

        switch (type) {
            case ITEM_VIEW_TYPE_SLIDER:
                // A reused view already has the slider layout, so only the headline text is set
                // again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_slider_type, parent, false);
                }
                TextView headLineTextView = (TextView) convertView.findViewById(R.id.settings_headline);
                headLineTextView.setText(cameraSettingsModel.getHeadLine());
                break;


            case ITEM_VIEW_TYPE_TEXT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_item, parent, false);
                }
                TextView headLineTV = (TextView) convertView.findViewById(R.id.settings_item_headeline);
                TextView descpTV = (TextView) convertView.findViewById(R.id.settings_item_descp);

                String headLineStr = cameraSettingsModel.getHeadLine();
                String descStr = cameraSettingsModel.getDescription();

                // Both visibility branches are set on every bind because a recycled row may carry
                // another item's state. A null or empty headline or description hides its view
                // completely.
                if (headLineStr == null || headLineStr.isEmpty()) {
                    headLineTV.setVisibility(View.GONE);
                } else {
                    headLineTV.setVisibility(View.VISIBLE);
                }
                if (descStr == null || descStr.isEmpty()) {
                    descpTV.setVisibility(View.GONE);
                } else {
                    descpTV.setVisibility(View.VISIBLE);
                }

                headLineTV.setText(headLineStr);
                descpTV.setText(descStr);

                break;

            case ITEM_VIEW_TYPE_SWITCH:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_switch_type, parent, false);
                }
                TextView swithHeadlineTV = (TextView) convertView.findViewById(R.id.settings_headline);
                swithHeadlineTV.setText(cameraSettingsModel.getHeadLine());

                Switch settingsSwitch = (Switch) convertView.findViewById(R.id.settings_switch);
                // The listener is attached before setChecked, so if the recycled switch was in the
                // other state, the model's listener is called during binding.
                settingsSwitch.setOnCheckedChangeListener(cameraSettingsModel.getOnCheckedChangeListener());
                settingsSwitch.setChecked(cameraSettingsModel.getDefaultSwitchPosition());

                break;

            case ITEM_VIEW_TYPE_BUTTON:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_button_type, parent, false);
                }
                Button settingsButton = (Button) convertView.findViewById(R.id.settings_button);
                // The null check lets a layout without settings_button pass through without
                // binding a button.
                if (settingsButton != null) {
                    settingsButton.setText(cameraSettingsModel.getHeadLine());
                    if (cameraSettingsModel.getOnClickListener() != null) {
                        settingsButton.setOnClickListener(cameraSettingsModel.getOnClickListener());
                    }
                }
                break;

            case ITEM_VIEW_TYPE_TEXT_BUTTON:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_text_button_type, parent, false);
                }

                Button highlightButton = (Button) convertView.findViewById(R.id.highlight_button);
                TextView highlightDesc = (TextView) convertView.findViewById(R.id.highlight_descp);

                // When enabled, the button shows the headline as its label; when disabled, the
                // description appears in its place. INVISIBLE keeps each hidden view's space, so
                // the row height is the same in both states.
                if(cameraSettingsModel.isEnabled()){
                    highlightDesc.setVisibility(View.INVISIBLE);
                    highlightButton.setVisibility(View.VISIBLE);
                    highlightButton.setText(cameraSettingsModel.getHeadLine());

                    if(cameraSettingsModel.getOnClickListener() != null){
                        highlightButton.setOnClickListener(cameraSettingsModel.getOnClickListener());
                    }
                }else{
                    highlightDesc.setVisibility(View.VISIBLE);
                    highlightButton.setVisibility(View.INVISIBLE);
                    highlightDesc.setText(cameraSettingsModel.getDescription());
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(position);
        if(cameraSettingsModel != null){
            // Matching ignores case, so "Slider" and "SLIDER" both give ITEM_VIEW_TYPE_SLIDER.
            // getType is called without a null check here.
            if(cameraSettingsModel.getType().equalsIgnoreCase("slider")){
                return ITEM_VIEW_TYPE_SLIDER;
            }else if (cameraSettingsModel.getType().equalsIgnoreCase("text")) {
                return ITEM_VIEW_TYPE_TEXT;
            } else if (cameraSettingsModel.getType().equalsIgnoreCase("switch")) {
                return ITEM_VIEW_TYPE_SWITCH;
            } else if (cameraSettingsModel.getType().equalsIgnoreCase("button")) {
                return ITEM_VIEW_TYPE_BUTTON;
            } else if(cameraSettingsModel.getType().equalsIgnoreCase("text_button")) {
                return ITEM_VIEW_TYPE_TEXT_BUTTON;
            }
        }
        // Any other type string falls back to BaseAdapter's default of 0, which getView treats as
        // a slider row.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ITEM_VIEW_TYPE constants, five here, so that each recycled view
        // has the layout its type expects.
        return 5;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
