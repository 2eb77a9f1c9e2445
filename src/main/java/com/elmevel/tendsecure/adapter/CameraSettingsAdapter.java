/*
 * Backs the camera settings list, showing each CameraSettingsModel as a text row, a switch row or
 * a volume slider, chosen from the model's type string. Text and switch rows take their content
 * and change listener from the model. The slider reads the camera's current volume and maximum
 * from the device looked up by alias. This adapter is the slider's SeekBar listener and sends the
 * new volume when the user lets go. Rows are recycled by view type, with their holders kept in the
 * view tag, so getItemViewType, getViewTypeCount and getView must stay consistent.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.SpeakerCapabilities;
import com.renriza.mobilesdk.SpeakerSettings;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;

import java.util.ArrayList;

public class CameraSettingsAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener {

    /**
     * Type ids are also indices below getViewTypeCount, so each must stay under 7. getItemViewType
     * yields only SLIDER, TEXT, SWITCH, or the base adapter's 0 for any other type.
     */
    private static final int ITEM_VIEW_TYPE_TEXT_SINGLE_LINE = 0;
    private static final int ITEM_VIEW_TYPE_SWITCH = 1;
    private static final int ITEM_VIEW_TYPE_ICON = 2;
    private static final int ITEM_VIEW_TYPE_TEXT = 3;
    private static final int ITEM_VIEW_TYPE_SLIDER = 4;
    private static final int ITEM_VIEW_TYPE_IMAGE_AND_TEXT_SINGLE_LINE = 5;
    private static final int ITEM_VIEW_TYPE_CAMERA_STATUS_ICONS = 6;


    private Context mContext;

    private ArrayList<CameraSettingsModel> mSettingsModels = new ArrayList<>();

    private Device mDevice;
    private String mDeviceAlias;

    /**
     * The settings list is copied, so later changes to the caller's list do not show here. The
     * device is looked up by alias (here and again before each volume change) and is null if the
     * alias is unknown.
     */
    public CameraSettingsAdapter(Context context, String deviceAlias, ArrayList<CameraSettingsModel> settingsListModels) {
        mContext = context;
        mSettingsModels.addAll(settingsListModels);

        mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
        mDeviceAlias = deviceAlias;
    }

    /**
     * Replaces the rows with a copy of the given list but does not call notifyDataSetChanged, so
     * the list view redraws only once that is called.
     */
    public void updateItems(ArrayList<CameraSettingsModel> updateSettingsModel) {
        Log.d(getClass().getSimpleName(),"In updateItems");
        mSettingsModels.clear();
        mSettingsModels.addAll(updateSettingsModel);
        Log.d(getClass().getSimpleName(),"UPDATE LIST SIZE: "+ mSettingsModels.size());
    }


    @Override
    public int getCount() {
        return mSettingsModels == null ? 0 : mSettingsModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mSettingsModels == null ? null : mSettingsModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(i);

        // The list view hands back a recycled row only for the same view type, and the tag casts
        // below rely on that.
        int itemViewType = this.getItemViewType(i);
        switch (itemViewType) {

            case ITEM_VIEW_TYPE_TEXT:
                TextViewHolder textViewHolder = null;
                if (view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_item, viewGroup, false);

                    textViewHolder = new TextViewHolder(view);
                    view.setTag(textViewHolder);
                } else {
                    textViewHolder = (TextViewHolder) view.getTag();
                }
                String desc = cameraSettingsModel.getDescription();

                textViewHolder.headlineText.setText(cameraSettingsModel.getHeadLine());

                if(desc != null && desc.length() > 0) {
                    textViewHolder.descLineText.setText(cameraSettingsModel.getDescription());
                    textViewHolder.descLineText.setVisibility(View.VISIBLE);
                } else {
                    // GONE, rather than an empty text, drops the description line, so a row
                    // without one takes a single line's height.
                    textViewHolder.descLineText.setVisibility(View.GONE);
                }
                break;

            case ITEM_VIEW_TYPE_SWITCH:
                SwitchViewHolder switchViewHolder;
                if(view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_switch_type, viewGroup, false);

                    switchViewHolder = new SwitchViewHolder(view);
                    view.setTag(switchViewHolder);
                } else {
                    switchViewHolder = (SwitchViewHolder) view.getTag();
                }

                switchViewHolder.headLineText.setText(cameraSettingsModel.getHeadLine());
                // The old listener is removed before setChecked because a recycled switch still
                // holds the previous row's listener. Without this, that listener would fire and
                // change the other row's setting.
                switchViewHolder.toggleButton.setOnCheckedChangeListener(null);
                switchViewHolder.toggleButton.setChecked(cameraSettingsModel.getDefaultSwitchPosition());
                switchViewHolder.toggleButton.setOnCheckedChangeListener(cameraSettingsModel.getOnCheckedChangeListener());

                switchViewHolder.toggleButton.setEnabled(cameraSettingsModel.isEnabled());
                break;

            case ITEM_VIEW_TYPE_SLIDER:
                SliderViewHolder sliderViewholder;
                if(view == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.camera_settings_list_slider_type, viewGroup, false);
                    sliderViewholder = new SliderViewHolder(view);
                    view.setTag(sliderViewholder);

                } else {
                    sliderViewholder = (SliderViewHolder) view.getTag();
                }
                sliderViewholder.headLineText.setText(cameraSettingsModel.getHeadLine());
                // Every slider row reports to this adapter, so onStopTrackingTouch sends the
                // volume for this adapter's one device, whichever row was moved.
                sliderViewholder.speakerVolumeSeek.setOnSeekBarChangeListener(this);
                initSeekBar(sliderViewholder.speakerVolumeSeek);
                break;

            default:
                // Rows of any other type, including type 0 from getItemViewType's fallback, are
                // returned as passed in without being filled.
                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id getItemViewType can return; the constants above run from 0 to 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {

        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(position);

        if (cameraSettingsModel != null) {

            // Type names are matched ignoring case, so "Slider" and "SLIDER" both select the
            // slider row.
            if(cameraSettingsModel.getType().equalsIgnoreCase("slider")) {
                return ITEM_VIEW_TYPE_SLIDER;

            } else if(cameraSettingsModel.getType().equalsIgnoreCase("text")) {
                return ITEM_VIEW_TYPE_TEXT;

            } else if(cameraSettingsModel.getType().equalsIgnoreCase("switch")) {
                return ITEM_VIEW_TYPE_SWITCH;

            }
        }
        // Unknown types fall back to BaseAdapter's default of 0.
        return super.getItemViewType(position);
    }

    private class SwitchViewHolder {
        TextView headLineText;
        Switch toggleButton;
        SwitchViewHolder(View view) {
            headLineText = (TextView) view.findViewById(R.id.settings_headline);
            toggleButton = (Switch) view.findViewById(R.id.settings_switch);
        }
    }

    private class TextViewHolder {
        TextView headlineText;
        TextView descLineText;
        TextViewHolder(View view) {
            headlineText = (TextView) view.findViewById(R.id.settings_item_headeline);
            descLineText = (TextView) view.findViewById(R.id.settings_item_descp);
        }
    }

    private class SliderViewHolder {
        TextView headLineText;
        SeekBar speakerVolumeSeek;
        SliderViewHolder(View view) {
            headLineText = (TextView) view.findViewById(R.id.settings_headline);
            speakerVolumeSeek = (SeekBar) view.findViewById(R.id.speaker_volume_seekbar);
        }
    }

    /**
     * Left empty on purpose. initSeekBar's setProgress also lands here, so nothing is sent per
     * step, and the volume goes out only once, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Read when the finger lifts, so one volume update is sent per drag instead of one per
        // step.
        int progress = seekBar.getProgress();
        // A fresh copy of the cached device, so changes sent since this adapter was built (a new
        // name) are not sent back with the volume.
        mDevice = DevicesManager.getInstance().getDeviceByAlias(mDeviceAlias);
        DeviceUpdateUtil.SHARED_INSTANCE.updateSpeakerVolume(mDevice,progress);
    }

    /**
     * Sets the range before the position because SeekBar clamps progress to its current max. With
     * the default max of 100, a volume of 150 on a camera with maximum 200 would be stored as 100.
     * With no device or no speaker capabilities the bar keeps its previous values, and with no
     * speaker settings the volume shown is 0.
     */
    private void initSeekBar(SeekBar mSpeakerVolumeSeek) {
        if(mDevice != null) {
            SpeakerCapabilities speakerCapabilities = mDevice.getCapabilities().getSpeakerCapabilities();
            if(speakerCapabilities != null) {
                int maxVolume = speakerCapabilities.getVolumeMax();
                int volume = 0;
                SpeakerSettings speakerSettings = mDevice.getSettings().getSpeakerSettings();
                if(speakerSettings != null) {
                    volume = speakerSettings.getVolume();
                }
                mSpeakerVolumeSeek.setMax(maxVolume);
                mSpeakerVolumeSeek.setProgress(volume);
            }
        }
    }
}
