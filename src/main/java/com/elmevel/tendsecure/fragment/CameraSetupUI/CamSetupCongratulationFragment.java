/*
 * Shows the congratulations screen at the end of camera setup. It picks a camera image by model,
 * and Done or back either opens AccountActivity or just finishes the host activity.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class CamSetupCongratulationFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cam_setup_congratulations, container, false);
        initViews(v);

        return v;

    }

    /**
     * find views
     */

    public void initViews(View v){
        Button doneButton = (Button)v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);

        ImageView cameraImageView = (ImageView) v.findViewById(R.id.camera_image_view);
        CameraSetupActivity camSetupAct = (CameraSetupActivity) getActivity();
        // Model checks run only while the host activity is alive. Models matched by neither branch
        // keep the layout's own image.
        if (Utils.isActivityAlive(camSetupAct)) {
            if (camSetupAct.isModelLynxIndoor() || camSetupAct.isModelLynxIndoor2()) {
                cameraImageView.setImageResource(R.drawable.lynx_front);
            } else if (camSetupAct.isModelLynxSolar() || camSetupAct.isModelLynxPro()) {
                cameraImageView.setImageResource(R.drawable.lynx_solar_right_angle);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.done_button:
                handleDoneButton();
                break;
            default:
                break;
        }
    }

    public void handleDoneButton() {
        // When setup began from splash, the flag is cleared so it fires once, and AccountActivity
        // opens with page 1 in a bundle extra. Either way the setup activity finishes.
        if (SharedPrefsHelper.isSetupFromSplash(getActivity())) {
            SharedPrefsHelper.setSetupFromSplash(getActivity(), false);
            Bundle bundle = new Bundle();
            bundle.putInt("initialPage", 1);
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the Done button.
        handleDoneButton();
    }
}
