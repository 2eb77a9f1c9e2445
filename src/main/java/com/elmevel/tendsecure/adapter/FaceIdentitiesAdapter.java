/*
 * Shows a list of face identities in a RecyclerView, each row holding a label, a thumbnail and a
 * delete action revealed by swiping. Each model's own view type picks the layout in
 * onCreateViewHolder. ViewHolder caches the row's child views, and onBindViewHolder fills them and
 * wires clicks to the optional ProfileItemListener. The adapter holds the caller's list by
 * reference, so edits to that list appear once the adapter is notified.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.model.FaceIdentityModel;

import java.util.List;

public class FaceIdentitiesAdapter extends RecyclerView.Adapter<FaceIdentitiesAdapter.ViewHolder> {
    public static final int TYPE_IMAGE_LINE = 0;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Optional listener; while it is null, taps on rows and on delete are ignored.
     */
    private ProfileItemListener mProfileItemListener;

    private List<FaceIdentityModel> mFaceIdentities;

    public FaceIdentitiesAdapter(Context context, List<FaceIdentityModel> faceIdentityModels) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFaceIdentities = faceIdentityModels;
    }

    public void setProfileItemListener(ProfileItemListener profileItemListener) {
        mProfileItemListener = profileItemListener;
    }

    @Override
    public int getItemCount() {
        return mFaceIdentities != null ? mFaceIdentities.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each model supplies its own view type, which onCreateViewHolder turns into a layout.
        return mFaceIdentities != null ? mFaceIdentities.get(position).getViewType() : -1;
    }

    @Override
    public FaceIdentitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only TYPE_IMAGE_LINE has a layout; any other view type leaves layoutId at -1 and returns
        // null.
        int layoutId = -1;

        switch (viewType) {
            case TYPE_IMAGE_LINE:
                layoutId = R.layout.face_library_list_item;
                break;
        }

        if (layoutId != -1) {
            View itemView = mLayoutInflater.inflate(layoutId, viewGroup, false);
            return new ViewHolder(itemView, viewType);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(FaceIdentitiesAdapter.ViewHolder viewHolder, int position) {
        final FaceIdentityModel model = mFaceIdentities.get(position);
        //Bind data and attach required listeners;
        switch (getItemViewType(position)) {
            case TYPE_IMAGE_LINE:
                viewHolder.labelTxt.setText(model.getLabel());
                // A null bitmap clears the image so a recycled row does not keep the previous
                // identity's thumbnail.
                if (model.getBitmap() != null) {
                    viewHolder.thnImage.setImageBitmap(model.getBitmap());
                } else {
                    viewHolder.thnImage.setImageDrawable(null);
                }

                // set profile item row on click listener
                View rowLayout = viewHolder.container.findViewById(R.id.profile_row_layout);
                // A fresh listener holding this model replaces the previous one on every bind.
                rowLayout.setOnClickListener(new OnRowClickListener(model));

                // set delete view on click listener
                viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mProfileItemListener != null) {
                            // getLayoutPosition is read at tap time, so the reported position
                            // follows the row's current place even after items above it were
                            // removed.
                            mProfileItemListener.onDeleteClick(viewHolder.getLayoutPosition(), model);
                        }
                    }
                });

                // SwipeLayout
                SwipeLayout swipeLayout = (SwipeLayout) viewHolder.container;

                // The row root is cast to SwipeLayout, so the item layout's root must be one;
                // dragging from the right edge reveals deleteLayout.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.deleteLayout);

                break;
        }
    }

    /**
     * A Recyclerview ViewHolder class for binding data into Views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View container; //Container for all contents in a row
        // TYPE_IMAGE_LINE
        ImageView thnImage;
        TextView labelTxt;
        RelativeLayout deleteLayout;
        TextView deleteText;

        /**
         * Child views are looked up only for TYPE_IMAGE_LINE; for other types they stay null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            container = itemView;
            switch (viewType) {
                case TYPE_IMAGE_LINE:
                    labelTxt = (TextView) itemView.findViewById(R.id.labelTextView);

                    thnImage = (ImageView) itemView.findViewById(R.id.thnImageView);

                    deleteLayout = (RelativeLayout) itemView.findViewById(R.id.deleteLayout);

                    deleteText = (TextView) itemView.findViewById(R.id.deletTextView);

                    break;
            }
        }
    }

    // delete and item click callback listener
    public interface ProfileItemListener {
        /**
         * pos is the row's layout position when delete was tapped; the adapter removes nothing
         * itself, so removal is left to the listener.
         */
        void onDeleteClick(int pos, FaceIdentityModel model);

        void onItemClick(FaceIdentityModel model);
    }

    // profile item on click listener
    private class OnRowClickListener implements View.OnClickListener {

        private FaceIdentityModel mFaceIdentityModel;

        OnRowClickListener(FaceIdentityModel faceIdentityModel) {
            mFaceIdentityModel = faceIdentityModel;
        }

        @Override
        public void onClick(View view) {

            if (mProfileItemListener != null) {
                mProfileItemListener.onItemClick(mFaceIdentityModel);
            }
        }
    }
}
