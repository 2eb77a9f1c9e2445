/*
 * Shows face photos in a RecyclerView as either thumbnail items or a camera icon item, chosen by
 * each model's view type. onCreateViewHolder picks one of two layouts, and ViewHolder caches the
 * single view each type uses. onBindViewHolder fills that view and, while the adapter is enabled,
 * reports taps with the model's image id to the optional PhotoItemListener. setEnabled flips a
 * flag shared by all items and rebinds them so every view follows it.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.FacePhotoModel;
import com.elmevel.tendsecure.view.TendTextView;

import java.util.List;

public class FacePhotosAdapter extends RecyclerView.Adapter<FacePhotosAdapter.ViewHolder> {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEND_ICON = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by all items and changed only through setEnabled, which rebinds everything.
     */
    private boolean mEnabled = true;
    private PhotoItemListener mPhotoItemListener;

    private List<FacePhotoModel> mPhotoModels;

    public FacePhotosAdapter(Context context, List<FacePhotoModel> facePhotoModels) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPhotoModels = facePhotoModels;
    }

    public void setPhotoItemListener(PhotoItemListener photoItemListener) {
        mPhotoItemListener = photoItemListener;
    }

    @Override
    public int getItemCount() {
        return mPhotoModels != null ? mPhotoModels.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mPhotoModels != null ? mPhotoModels.get(position).getViewType() : -1;
    }

    @Override
    public FacePhotosAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types other than TYPE_IMAGE and TYPE_TEND_ICON leave layoutId at -1 and get null.
        int layoutId = -1;

        switch (viewType) {
            case TYPE_IMAGE:
                layoutId = R.layout.face_manage_photo_item;
                break;
            case TYPE_TEND_ICON:
                layoutId = R.layout.face_manage_tend_icon_item;
                break;
        }

        if (layoutId != -1) {
            View itemView = mLayoutInflater.inflate(layoutId, viewGroup, false);
            return new ViewHolder(itemView, viewType);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(FacePhotosAdapter.ViewHolder viewHolder, int position) {
        final FacePhotoModel model = mPhotoModels.get(position);
        //Bind data and attach required listeners;
        switch (getItemViewType(position)) {
            case TYPE_IMAGE:
                if (model.getBitmap() != null) {
                    viewHolder.thnImage.setImageBitmap(model.getBitmap());
                } else {
                    viewHolder.thnImage.setImageDrawable(null);
                }

                // Taps on a disabled view do not reach its click listener, so a listener attached
                // on an earlier enabled bind stays in place but cannot fire.
                viewHolder.thnImage.setEnabled(mEnabled);

                if (mEnabled) {
                    // set on click listener
                    viewHolder.thnImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mPhotoItemListener != null) {
                                // Reports the tapped view with the image id of the model captured
                                // when this item was bound.
                                mPhotoItemListener.onItemClick(view, model.getImageId());
                            }
                        }
                    });
                }

                break;
            case TYPE_TEND_ICON:
                viewHolder.tendTextView.setEnabled(mEnabled);

                if (mEnabled) {
                    // set on click listener
                    viewHolder.tendTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mPhotoItemListener != null) {
                                mPhotoItemListener.onItemClick(view, model.getImageId());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * A Recyclerview ViewHolder class for binding data into Views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        // TYPE_IMAGE
        ImageView thnImage;
        // TYPE_TEND_ICON
        TendTextView tendTextView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_IMAGE:
                    thnImage = (ImageView) itemView.findViewById(R.id.thnImageView);
                    break;
                case TYPE_TEND_ICON:
                    tendTextView = (TendTextView) itemView.findViewById(R.id.tendTextView);
                    // The camera icon text is set once when the holder is created, not on each
                    // bind.
                    tendTextView.setText(R.string.icon_camera);
                    break;
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every item so each view's enabled state and click listener
     * follow the new flag.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        notifyDataSetChanged();
    }

    // photo item click callback listener
    public interface PhotoItemListener {
        /**
         * imageId comes from the tapped item's model, for both thumbnails and the camera icon.
         */
        void onItemClick(View view, String imageId);
    }
}
