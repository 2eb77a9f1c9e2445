/*
 * Shows the last instruction screen of camera setup, choosing its picture and text by camera
 * model, and moves on when Next is tapped. initViews sets the image and text once, from
 * onCreateView. A "deviceTypeId" argument equal to the Lynx Indoor 2 resource id takes precedence
 * over the model checks of CameraSetupActivity. handleNextButton branches on the host:
 * CameraSetupActivity goes to congratulations, and any other host is treated as
 * BleCameraSetupActivity and gets BleCamSetupCompleteFragment. Each resume logs an Amplitude
 * event.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

public class CamSetupLastStepInstructionFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener {


    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public CamSetupLastStepInstructionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cam_setup_last_step, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen logs the event again.
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingOneLastStep);

    }

    public void initViews(View view) {
        ImageView camImageView = (ImageView) view.findViewById(R.id.camera_image_view);
        TextView lastStepInstruction = (TextView) view.findViewById(R.id.camera_setup_last_step_instruction);
        // When the activity is not alive, the image and text keep their layout defaults; the Next
        // button is still wired below.
        if (Utils.isActivityAlive(getActivity())) {
            // The argument is compared against a string resource id used as a type code. A BLE
            // setup passing device_type_lynx_indoor2 gets the screwdriver image, whatever the host
            // activity is.
            if (getArguments() != null && getArguments().getInt("deviceTypeId") == R.string.device_type_lynx_indoor2) {
                camImageView.setImageResource(R.drawable.screwdriver_phillips);
                lastStepInstruction.setText(R.string.camera_setup_screwdriver_message);
            } else if (getActivity() instanceof CameraSetupActivity) {
                CameraSetupActivity cameraSetupActivity = (CameraSetupActivity) getActivity();

                // Lynx Indoor shows the screwdriver and Lynx Solar or Pro shows the charging
                // battery; other models keep the layout defaults.
                if (cameraSetupActivity.isModelLynxIndoor()) {
                    camImageView.setImageResource(R.drawable.screwdriver_phillips);
                    lastStepInstruction.setText(R.string.camera_setup_screwdriver_message);
                } else if (cameraSetupActivity.isModelLynxSolar() || cameraSetupActivity.isModelLynxPro()) {
                    camImageView.setImageResource(R.drawable.battery_charging);
                    lastStepInstruction.setText(R.string.camera_setup_charge_battery);
                }
            }
        }
        Button button = (Button) view.findViewById(R.id.next_button);
        button.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only next_button is registered with this listener, so other ids fall through unhandled.
        switch (v.getId()) {
            case R.id.next_button:
                handleNextButton();
                break;
        }
    }

    public void handleNextButton() {
        if (getActivity() instanceof CameraSetupActivity) {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                    getFragmentManager(),
                    new CamSetupCongratulationFragment(),
                    "congratulations");
        } else {
            // Any host that is not a CameraSetupActivity is cast to BleCameraSetupActivity below;
            // any other host would throw ClassCastException.
            Fragment fragment = new BleCamSetupCompleteFragment();
            if (getArguments() != null) {
                // Passes on this fragment's arguments, such as deviceTypeId, so the complete
                // screen sees the same device data.
                fragment.setArguments(getArguments());
            }
            ((BleCameraSetupActivity) getActivity()).addFragment(fragment, "complete");
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the previous setup screen without any other cleanup.
        getFragmentManager().popBackStack();
    }
}
