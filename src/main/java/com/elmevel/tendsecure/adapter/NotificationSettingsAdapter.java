/*
 * Binds notification settings to a RecyclerView as three kinds of row: text with a switch, photo
 * with a switch, and a single tappable line. Each model reports its view type, onCreateViewHolder
 * picks the layout, and the ViewHolder looks up only the views that layout contains.
 * onBindViewHolder fills those views, tinting the text, disabling the switch and graying the photo
 * for disabled entries. Switch changes and line taps go to the ItemListener, which must be set
 * before binding for rows to get handlers. setEnabled changes every model at once and rebinds.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.NotificationSettingsModel;

import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.ViewHolder> {

    /**
     * These constants are both the values models return from getViewType and the view types the
     * adapter creates holders for.
     */
    public static final int TYPE_TEXT_AND_SWITCH = 0;
    public static final int TYPE_PHOTO_AND_SWITCH = 1;
    public static final int TYPE_SINGLE_LINE = 2;

    private Context mContext;

    /**
     * Kept by reference, not copied, so changes made by setEnabled or the switch handler are
     * written into the caller's list.
     */
    private List<NotificationSettingsModel> mList;
    private LayoutInflater mLayoutInflater;
    private ItemListener mItemListener;

    public void setItemListener(ItemListener listener) {
        mItemListener = listener;
    }

    /**
     * Callbacks receive the bound model so the caller knows which setting changed.
     */
    public interface ItemListener {
        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked, NotificationSettingsModel notificationSettingsModel);

        void onSingleLineClicked(View view, NotificationSettingsModel notificationSettingsModel);
    }

    public NotificationSettingsAdapter(Context context, List<NotificationSettingsModel>dataList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mList = dataList;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() :  0;
    }

    @Override
    public int getItemViewType(int position) {
        return mList != null ? mList.get(position).getViewType() : -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId = -1;
        switch (viewType) {
            case TYPE_TEXT_AND_SWITCH:
                layoutId = R.layout.notification_settings_text_and_switch;
                break;
            case TYPE_PHOTO_AND_SWITCH:
                layoutId = R.layout.notification_settings_photo_and_switch;
                break;
            case TYPE_SINGLE_LINE:
                layoutId = R.layout.notification_settings_single_line;
                break;
        }
        // For any view type other than the three constants, no layout is chosen and null is
        // returned.
        return layoutId != -1 ? new ViewHolder(mLayoutInflater.inflate(layoutId, parent, false), viewType) : null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final  NotificationSettingsModel notificationSettingsModel = mList.get(position);

        switch (getItemViewType(position)) {
            case TYPE_TEXT_AND_SWITCH:
            case TYPE_PHOTO_AND_SWITCH:
                if (getItemViewType(position) == TYPE_PHOTO_AND_SWITCH) {
                    // A model bitmap replaces the image. Without one, a default drawable is used:
                    // white when enabled, grayed out when disabled.
                    if(notificationSettingsModel.getBitmap() != null) {
                        holder.thnImageView.setImageBitmap(notificationSettingsModel.getBitmap());
                    }
                    if(notificationSettingsModel.isEnabled()) {
                        if(notificationSettingsModel.getBitmap() == null) {
                            holder.thnImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.drawable_tend_white));
                        } else {
                            // Saturation 1 shows the photo in full color; the 0 used below shows
                            // it in grayscale.
                            photoSaturation(holder.thnImageView, 1);
                        }
                    } else {
                        if(notificationSettingsModel.getBitmap() == null) {
                            holder.thnImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.drawable_tend_grayout));
                        } else {
                            photoSaturation(holder.thnImageView, 0);
                        }
                    }
                }
                holder.headlineText.setText(notificationSettingsModel.getHeadline());
                // The old listener is removed first so that setChecked on a recycled switch does
                // not report the new row's stored value as a change to the previous row's model.
                holder.toggleSwitch.setOnCheckedChangeListener(null);
                holder.toggleSwitch.setChecked(notificationSettingsModel.isChecked());

                if (notificationSettingsModel.isEnabled()) {
                    holder.toggleSwitch.setEnabled(true);
                    holder.headlineText.setTextColor(ContextCompat.getColor(mContext, R.color.tend_black));
                } else {
                    holder.toggleSwitch.setEnabled(false);
                    holder.headlineText.setTextColor(ContextCompat.getColor(mContext, R.color.tend_grey));
                }
                if(mItemListener != null) {
                    holder.toggleSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        // The model is updated before the callback, so later rebinds show the
                        // state the user chose.
                        notificationSettingsModel.setChecked(isChecked);
                        mItemListener.onSwitchCheckedChange(compoundButton, isChecked, notificationSettingsModel);
                    });
                }
                break;
            case TYPE_SINGLE_LINE:
                holder.headlineText.setText(notificationSettingsModel.getHeadline());
                if(mItemListener!=null) {
                    // In single-line rows, only the headline text is clickable.
                    holder.headlineText.setOnClickListener(view -> mItemListener.onSingleLineClicked(view, notificationSettingsModel));
                }
                break;
        }
    }

    /**
     * Applies to every entry, then rebinds all rows so that colors, switch states and photo
     * saturation follow.
     */
    public void setEnabled(boolean isEnabled) {
        if(mList != null) {
            for (NotificationSettingsModel model : mList) {
                model.setEnabled(isEnabled);
            }
            notifyDataSetChanged();
        }
    }

    private void photoSaturation(ImageView v, int saturation) {
            // A new ColorMatrix starts as the identity. setSaturation(0) turns colors to gray,
            // setSaturation(1) leaves them unchanged, and the filter replaces any earlier filter
            // on the view.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(saturation);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            v.setColorFilter(cf);
    }

    /**
     * Holds only the views its row's layout contains; fields for views the layout lacks stay null.
     * For example, a single-line holder has no switch and no image.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        Switch toggleSwitch;
        TextView headlineText;
        RoundedImageView thnImageView;

        private ViewHolder(View view, int viewType) {
            super(view);
            // Cases fall through: each layout contains the views of the types below it
            switch (viewType) {
                case TYPE_PHOTO_AND_SWITCH:
                    thnImageView = (RoundedImageView) view.findViewById(R.id.thnImage_view);
                case TYPE_TEXT_AND_SWITCH:
                    toggleSwitch = (Switch) view.findViewById(R.id.toggle_switch);
                case TYPE_SINGLE_LINE:
                    headlineText = (TextView) view.findViewById(R.id.headline_text);
                    break;
            }
        }
    }
}
