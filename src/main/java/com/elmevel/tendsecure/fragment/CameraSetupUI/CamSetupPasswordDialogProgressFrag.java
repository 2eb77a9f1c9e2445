/*
 * Shows a full-screen, untitled, translucent dialog while the password is being sent, with a
 * camera image chosen from the activity's model checks and an animated dotted progress view. The
 * animation runs only between onResume and onPause.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.view.TendDottedProgress;

public class CamSetupPasswordDialogProgressFrag extends DialogFragment {
    @BindView(R.id.progress)
    TendDottedProgress _progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme_Translucent_NoTitleBar
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_progress, container, false);

        CameraSetupActivity mActivity = (CameraSetupActivity)getActivity();
        if(Utils.isActivityAlive(mActivity)) {
            // The front image is both the default and the indoor choice; only the solar and pro
            // models switch to the angled image. If the activity is not alive, the image from the
            // layout is kept.
            int imageId = R.drawable.lynx_front;
            if (mActivity.isModelLynxIndoor() || mActivity.isModelLynxIndoor2())
                imageId = R.drawable.lynx_front;
            else if (mActivity.isModelLynxSolar() || mActivity.isModelLynxPro())
                imageId = R.drawable.lynx_solar_right_angle;

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(imageId);
        }

        // Binding fills _progress, which onResume and onPause use; it must run before the view is
        // returned.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _progress.startProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        _progress.stopProgress();
    }
}
