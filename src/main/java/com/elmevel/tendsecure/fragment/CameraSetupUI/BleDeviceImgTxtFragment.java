/*
 * Builds its layout in code, with no XML: a vertical LinearLayout, centered, holding the image
 * view and then the text view, each sized to wrap its content. Both protected fields are assigned
 * only in onCreateView, so they are null before it runs and are replaced with new views each time
 * the view is re-created.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page showing one image above one line of text. Subclasses fill mImageView and mTextView in
 * onViewCreated, after calling super.
 */
public class BleDeviceImgTxtFragment extends Fragment {

    protected ImageView mImageView;
    protected TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        mImageView = new ImageView(getActivity());
        // Lets the image view resize its bounds to keep the aspect ratio of its drawable.
        mImageView.setAdjustViewBounds(true);
        layout.addView(mImageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(getActivity());
        mTextView.setGravity(Gravity.CENTER);
        layout.addView(mTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return layout;
    }
}
