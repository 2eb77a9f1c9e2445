/*
 * Supplies rows for a ListView of camera settings, choosing one of nine row layouts for each item
 * from the model's type string. getItemViewType maps that string to a constant. getView then
 * inflates or reuses a row of that layout and binds the headline, description, switch, slider,
 * status icons or nested RecyclerView from the model. Newly inflated rows are measured and their
 * height is scaled by rowHeightFactor. The items live in a private copy filled by the constructor
 * and swapItems, and the list view redraws them only once notifyDataSetChanged is called. A row
 * whose id is "subscription_upgrade" also reports its on-screen position to MainActivity after
 * layout.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.model.CameraSettingsModel;

import java.util.ArrayList;

public class CommonSettingsAdapter extends BaseAdapter {

    //static fields
    private static final int ITEM_VIEW_TYPE_TEXT_SINGLE_LINE = 0;
    /**
     * View type constants, together with TEXT_SINGLE_LINE above, run from 0 to 8 with no gaps;
     * ListView needs every value returned by getItemViewType to be below getViewTypeCount, which
     * is 9.
     */
    private static final int ITEM_VIEW_TYPE_SWITCH = 1;
    private static final int ITEM_VIEW_TYPE_ICON = 2;
    private static final int ITEM_VIEW_TYPE_TEXT = 3;
    private static final int ITEM_VIEW_TYPE_SLIDER = 4;
    private static final int ITEM_VIEW_TYPE_IMAGE_AND_TEXT_SINGLE_LINE = 5;
    private static final int ITEM_VIEW_TYPE_CAMERA_STATUS_ICONS = 6;
    private static final int ITEM_VIEW_TYPE_ICON_TEXT = 7;
    private static final int ITEM_VIEW_TYPE_RECYCLER_VIEW = 8;

    //instance fields
    private Context mContext;
    /**
     * The adapter's own copy of the rows; getView and getItemViewType index into it directly, so a
     * position must be below its size.
     */
    private ArrayList<CameraSettingsModel> mCameraSettingsModel = new ArrayList<>();

    // row height factor
    private double rowHeightFactor = 1.0;

    /**
     * The caller's items are copied into the adapter's list, so later edits to the caller's list
     * are not seen until swapItems is called with it.
     */
    public CommonSettingsAdapter(Context context, ArrayList<CameraSettingsModel> cameraSettingsModel) {
        this.mContext = context;
        this.mCameraSettingsModel.clear();
        this.mCameraSettingsModel.addAll(cameraSettingsModel);
    }

    /**
     * Sets the multiplier for the height of rows inflated after this call; zero or negative values
     * are ignored and the previous factor stays.
     */
    public void setRowHeightFactor(double rowHeightFactor) {
        if (rowHeightFactor > 0) {
            this.rowHeightFactor = rowHeightFactor;
        }
    }

    /**
     * Replaces all items with a copy of the given list; the list view shows the new items only
     * after notifyDataSetChanged is called.
     */
    public void swapItems(ArrayList<CameraSettingsModel> cameraSettingsModel) {
        this.mCameraSettingsModel.clear();
        this.mCameraSettingsModel.addAll(cameraSettingsModel);
    }

    @Override
    public int getCount() {
        return mCameraSettingsModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mCameraSettingsModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are swapped or reordered.
        return position;
    }

    /**
     * Binds the item at position into a row of its view type, inflating only when convertView is
     * null. ListView passes back only rows created for the same view type, so each case can cast
     * the tag or look up its own child ids. newView records inflation so that the height scaling
     * at the end runs once per row.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(position);

        int type = getItemViewType(position);

        boolean newView = false;

        switch (type) {
            case ITEM_VIEW_TYPE_ICON_TEXT:
                TypeIconTextViewHolder typeIconTextViewHolder;
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_icon_text, parent, false);
                    typeIconTextViewHolder = new TypeIconTextViewHolder(convertView);
                    convertView.setTag(typeIconTextViewHolder);
                } else {
                    typeIconTextViewHolder = (TypeIconTextViewHolder) convertView.getTag();
                }

                // A null icon hides the icon view; otherwise the text is set and the view made
                // visible again, undoing a GONE left by an earlier item on a recycled row.
                if (cameraSettingsModel.getIcon() != null) {
                    typeIconTextViewHolder.leftIconView.setText(cameraSettingsModel.getIcon());
                    typeIconTextViewHolder.leftIconView.setVisibility(View.VISIBLE);
                } else {
                    typeIconTextViewHolder.leftIconView.setVisibility(View.GONE);
                }

                typeIconTextViewHolder.notificationHeadline.setText(cameraSettingsModel.getHeadLine());
                String description = cameraSettingsModel.getDescription();

                // Null and empty descriptions both hide the description line, leaving the headline
                // alone on the row.
                if (description != null && description.length() > 0) {
                    typeIconTextViewHolder.notificationDesc.setText(cameraSettingsModel.getDescription());
                    typeIconTextViewHolder.notificationDesc.setVisibility(View.VISIBLE);
                } else {
                    typeIconTextViewHolder.notificationDesc.setVisibility(View.GONE);
                }

                // set type face to main text
                if (cameraSettingsModel.getTypeface() != null) {
                   // A null typeface leaves whatever typeface the headline view already has.
                   typeIconTextViewHolder.notificationHeadline.setTypeface(cameraSettingsModel.getTypeface());
                }

                // A disabled item only greys out the headline; nothing else on this row type
                // changes.
                if (!cameraSettingsModel.isEnabled()) {
                    typeIconTextViewHolder.notificationHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_grey));
                } else {
                    typeIconTextViewHolder.notificationHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_black));
                }

                // Show the tutorial page positioned at the subscription_upgrade row
                String itemId = cameraSettingsModel.getId();
                // Only the subscription_upgrade row, and only when the context is MainActivity,
                // sends its screen position to the tutorial.
                if ("subscription_upgrade".equals(itemId)) {
                    if (mContext instanceof MainActivity) {
                        final View itemView = convertView; // final reference for lambda
                        // Posting defers the read until the row has been laid out, because its top
                        // is only known after layout. The screen Y is the parent's screen Y plus
                        // the row's top inside the parent: a list at screen Y 200 with the row at
                        // top 150 gives 350. The post is queued on every bind of that row,
                        // including rebinds while scrolling.
                        convertView.post(() -> {
                            int itemTopInParent = itemView.getTop();
                            int[] location = new int[2];
                            parent.getLocationOnScreen(location);
                            int itemTopOnScreen = location[1] + itemTopInParent;
                            ((MainActivity) mContext).showTutorialPage(5, itemTopOnScreen);
                        });

                    }
                }

                break;
            case ITEM_VIEW_TYPE_TEXT_SINGLE_LINE:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_single_line_text, parent, false);
                }

                // This row type has no holder, so the headline view is looked up on every bind.
                final TextView singleHeadLineText = (TextView) convertView.findViewById(R.id.single_line_headline_text);

                // set headline text
                singleHeadLineText.setText(cameraSettingsModel.getHeadLine());

                break;
            case ITEM_VIEW_TYPE_TEXT:
                TypeTextViewHolder typeTextViewHolder;
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_text, parent, false);
                    typeTextViewHolder = new TypeTextViewHolder(convertView);
                    convertView.setTag(typeTextViewHolder);
                } else {
                    typeTextViewHolder = (TypeTextViewHolder) convertView.getTag();
                }

                typeTextViewHolder.notificationHeadline.setText(cameraSettingsModel.getHeadLine());
                String description1 = cameraSettingsModel.getDescription();

                if (description1 != null && description1.length() > 0) {
                    typeTextViewHolder.notificationDesc.setText(cameraSettingsModel.getDescription());
                    typeTextViewHolder.notificationDesc.setVisibility(View.VISIBLE);
                } else {
                    typeTextViewHolder.notificationDesc.setVisibility(View.GONE);
                }

                // set type face to main text
                if (cameraSettingsModel.getTypeface() != null) {
                    typeTextViewHolder.notificationHeadline.setTypeface(cameraSettingsModel.getTypeface());
                }

                if (!cameraSettingsModel.isEnabled()) {
                    typeTextViewHolder.notificationHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_grey));
                } else {
                    typeTextViewHolder.notificationHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_black));
                }

                break;
            case ITEM_VIEW_TYPE_SWITCH:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_switch, parent, false);
                }

                TextView headlineText = (TextView) convertView.findViewById(R.id.headline_text);
                headlineText.setText(cameraSettingsModel.getHeadLine());

                Switch toggleSwitch = (Switch) convertView.findViewById(R.id.toggle_switch);

                // set default switch position
                toggleSwitch.setOnCheckedChangeListener(null);
                // The listener was cleared just before this, so setting the checked state on a
                // recycled row does not fire the previous item's listener; the item's own listener
                // is attached only afterwards.
                toggleSwitch.setChecked(cameraSettingsModel.getDefaultSwitchPosition());

                // set on checked change listener
                toggleSwitch.setOnCheckedChangeListener(cameraSettingsModel.getOnCheckedChangeListener());

                // set type face to main text
                if (cameraSettingsModel.getTypeface() != null) {
                    headlineText.setTypeface(cameraSettingsModel.getTypeface());
                }

                // Both branches set the enabled state and colour explicitly, so a recycled row
                // takes on the current item's state rather than the previous one's.
                if (!cameraSettingsModel.isEnabled()) {
                    toggleSwitch.setEnabled(false);
                    headlineText.setTextColor(ContextCompat.getColor(mContext, R.color.tend_grey));
                } else {
                    toggleSwitch.setEnabled(true);
                    headlineText.setTextColor(ContextCompat.getColor(mContext, R.color.tend_black));
                }

                break;
            case ITEM_VIEW_TYPE_ICON:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_icon, parent, false);
                }

                // Both views get the same click listener from the model, so one listener handles
                // taps on either and receives the tapped view.
                TextView cameraSettingsView = (TextView) convertView.findViewById(R.id.camera_setting_view);
                TextView cameraFullView = (TextView) convertView.findViewById(R.id.camera_view_icon);

                // set on click listener
                cameraSettingsView.setOnClickListener(cameraSettingsModel.getOnClickListener());
                cameraFullView.setOnClickListener(cameraSettingsModel.getOnClickListener());

                break;
            case ITEM_VIEW_TYPE_SLIDER:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_slider, parent, false);
                }

                TextView sensHeadline = (TextView) convertView.findViewById(R.id.sensitivity_headline_text);
                sensHeadline.setText(cameraSettingsModel.getHeadLine());

                TextView sensDescription = (TextView) convertView.findViewById(R.id.sensitivity_desc_text);
                sensDescription.setText(cameraSettingsModel.getDescription());

                SeekBar sensProgress = (SeekBar) convertView.findViewById(R.id.sensitivity_progress);
                sensProgress.setProgress(cameraSettingsModel.getSensitivityLevel());
                sensProgress.setOnSeekBarChangeListener(cameraSettingsModel.getOnSeekBarChangeListener());


                // Enabled and disabled states swap the track and thumb drawables as well as the
                // headline colour and enabled flag, so a recycled slider row matches the current
                // item.
                if (cameraSettingsModel.isEnabled()) {
                    sensHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_black));
                    sensProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.speaker_volume_seekbar));
                    sensProgress.setThumb(ContextCompat.getDrawable(mContext, R.drawable.speaker_volume_thumb_bg));
                    sensProgress.setEnabled(true);
                } else {
                    sensHeadline.setTextColor(ContextCompat.getColor(mContext, R.color.tend_grey));
                    sensProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.camera_control_disable_state_seekbar));
                    sensProgress.setThumb(ContextCompat.getDrawable(mContext, R.drawable.camera_control_thumb_disable_bg));
                    sensProgress.setEnabled(false);
                }

                break;

            case ITEM_VIEW_TYPE_IMAGE_AND_TEXT_SINGLE_LINE:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_image_and_text_single_line, parent, false);
                }

                final TextView textView = (TextView) convertView.findViewById(R.id.common_settings_title_text);

                // set headline text
                textView.setText(cameraSettingsModel.getHeadLine());

                final ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

                // set image resource id
                imageView.setImageResource(cameraSettingsModel.getImageResourceId());

                break;

            case ITEM_VIEW_TYPE_CAMERA_STATUS_ICONS:
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_camera_status_icons, parent, false);
                }

                View batterLevelView = convertView.findViewById(R.id.camera_setting_battery_level);
                TextView batteryLevelValue = (TextView) batterLevelView.findViewById(R.id.camera_status_battery_level_value);

                //set camera status icon values
                Bundle cameraStatuses = cameraSettingsModel.getCameraStatuses();
                // Statuses are read from the Bundle by key. A missing or null batteryLevel hides
                // the whole battery group, and the stored value must be an Integer for the cast to
                // succeed.
                Integer batteryLevel = (Integer) cameraStatuses.get("batteryLevel");

                if (batteryLevel == null) {
                    batterLevelView.setVisibility(View.GONE);
                } else {
                    batterLevelView.setVisibility(View.VISIBLE);
                    // Shown as a percentage, e.g. 80 becomes "80%".
                    batteryLevelValue.setText(batteryLevel + "%");

                    // check camera charging status
                    boolean isCharging = cameraStatuses.getBoolean("isCharging");

                    // Bundle.getBoolean returns false when isCharging is absent, so a missing flag
                    // hides the charging icon.
                    TextView batteryChargingIcon = (TextView) batterLevelView.findViewById(R.id.camera_setting_battery_charging_icon);

                    if (isCharging) {
                        batteryChargingIcon.setVisibility(View.VISIBLE);
                    } else {
                        batteryChargingIcon.setVisibility(View.GONE);
                    }
                }

                TextView wifiStrengthIcon = (TextView) convertView.findViewById(R.id.camera_status_wifi_strength);

                Integer wifiStrength = (Integer) cameraStatuses.get("wifiStrength");

                // a recycled row may have hidden the icon before
                wifiStrengthIcon.setVisibility(View.VISIBLE);

                // The thresholds are strict: above 70 is full, 41 to 70 strong, 16 to 40 medium,
                // and 15 or less, including negatives, weak. For example, 50 picks strong and 15
                // picks weak. A null value hides the icon that was made visible just above.
                if (wifiStrength == null) {

                    wifiStrengthIcon.setVisibility(View.GONE);

                } else if (wifiStrength > 70) {

                    wifiStrengthIcon.setText(R.string.icon_wifi_signal_full);

                } else if (wifiStrength > 40) {

                    wifiStrengthIcon.setText(R.string.icon_wifi_signal_strong);

                } else if (wifiStrength > 15) {

                    wifiStrengthIcon.setText(R.string.icon_wifi_signal_medium);

                } else {

                    wifiStrengthIcon.setText(R.string.icon_wifi_signal_weak);

                }

                break;
            case ITEM_VIEW_TYPE_RECYCLER_VIEW:
                // Each bind creates a new LinearLayoutManager and attaches the item's own adapter
                // to the nested list, replacing whatever a recycled row held.
                if (convertView == null) {
                    newView = true;
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_settings_recycler_view, parent, false);
                }

                // get recycler view
                RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);

                // set layout manager
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

                // set adapter
                recyclerView.setAdapter(cameraSettingsModel.getRecyclerViewAdapter());

                break;
        }

        // Measuring with UNSPECIFIED specs yields the row's natural height, e.g. 120 px, which a
        // factor of 1.5 turns into 180 px; the int cast truncates, so 101 px gives 151.
        // getLayoutParams is non-null here because inflate was given the parent, and requestLayout
        // applies the new height.
        if (newView) {
            // Measure only when the view is first created and scale its height by rowHeightFactor
            convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = convertView.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Rows created before a later setRowHeightFactor call keep their old height, since
            // this block runs only for newly inflated rows.
            layoutParams.height = (int) (height * rowHeightFactor);
            convertView.setLayoutParams(layoutParams);
            convertView.requestLayout();
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one above the largest type constant, 8, because ListView keeps a separate
        // recycle pool per type.
        return 9;
    }

    /**
     * Maps the model's type string to a layout constant, ignoring case, so "SWITCH" and "switch"
     * both give ITEM_VIEW_TYPE_SWITCH. A null item or an unmatched string falls through to
     * BaseAdapter's default of 0 and is drawn as a single-line text row.
     */
    @Override
    public int getItemViewType(int position) {

        CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) getItem(position);

        if (cameraSettingsModel != null) {
            if (cameraSettingsModel.getType().equalsIgnoreCase("icon")) {
                return ITEM_VIEW_TYPE_ICON;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("text")) {
                return ITEM_VIEW_TYPE_TEXT;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("iconText")) {
                return ITEM_VIEW_TYPE_ICON_TEXT;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("switch")) {
                return ITEM_VIEW_TYPE_SWITCH;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("textSingleLine")) {
                return ITEM_VIEW_TYPE_TEXT_SINGLE_LINE;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("slider")) {
                return ITEM_VIEW_TYPE_SLIDER;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("imageAndTextSingleLine")) {
                return ITEM_VIEW_TYPE_IMAGE_AND_TEXT_SINGLE_LINE;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("cameraStatusIcons")) {
                return ITEM_VIEW_TYPE_CAMERA_STATUS_ICONS;
            } else
            if (cameraSettingsModel.getType().equalsIgnoreCase("recyclerView")) {
                return ITEM_VIEW_TYPE_RECYCLER_VIEW;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to BaseAdapter, which tells registered observers such as the ListView to
        // rebind their rows.
        super.notifyDataSetChanged();
    }

    /**
     * Cached in a text row's tag so that rebinding the headline and description skips
     * findViewById.
     */
    private class TypeTextViewHolder {
        TextView notificationHeadline;
        TextView notificationDesc;

        TypeTextViewHolder(View v) {
            notificationHeadline = (TextView) v.findViewById(R.id.notification_headline_text);
            notificationDesc = (TextView) v.findViewById(R.id.notification_desc_text);
        }
    }

    /**
     * Like TypeTextViewHolder plus the left icon view; it looks up the headline and description
     * under the same ids as the text layout.
     */
    private class TypeIconTextViewHolder {
        TextView leftIconView;
        TextView notificationHeadline;
        TextView notificationDesc;

        TypeIconTextViewHolder(View v) {
            leftIconView = (TextView) v.findViewById(R.id.left_icon_view);
            notificationHeadline = (TextView) v.findViewById(R.id.notification_headline_text);
            notificationDesc = (TextView) v.findViewById(R.id.notification_desc_text);
        }
    }
}
