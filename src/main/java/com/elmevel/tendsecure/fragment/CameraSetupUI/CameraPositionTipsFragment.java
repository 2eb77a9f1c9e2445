/*
 * Shows camera positioning tips and lets the user continue, wiring the layout according to the
 * host activity. In the two camera-setup activities, the Next button leads to the last-step
 * instruction fragment and the profile button is hidden. In the face recognition activity, Next is
 * hidden and the profile button opens profile naming with the device id from the arguments.
 * onResume sets the title, either in the layout or in the support action bar, and logs an
 * Amplitude event. Back presses are ignored in setup activities and pop the back stack elsewhere.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.activity.FaceRecognitionActivity;
import com.elmevel.tendsecure.fragment.FaceRecognitionUI.AddNewProfileNameFragment;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.amplitude.Keys;

public class CameraPositionTipsFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = initViews(inflater, container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshActionBarTitle();
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingCameraPosition);
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {

        // Default view, used as is when the host is none of the three activities; every branch
        // below inflates this same layout again.
        View view = inflater.inflate(R.layout.fragment_camera_position_tips_lynx_solar, container, false);

        // ////////Regular Setup ////////////

        if (getActivity() != null && getActivity() instanceof CameraSetupActivity) {
            final CameraSetupActivity activity = (CameraSetupActivity) getActivity();

            if (activity != null && !activity.isFinishing()) {
                // Both Lynx branches inflate the same layout, so the model only decides whether
                // the view is inflated again.
                if (activity.isModelLynxIndoor()) {

                    view = inflater.inflate(R.layout.fragment_camera_position_tips_lynx_solar, container, false);
                } else if (activity.isModelLynxSolar()) {

                    view = inflater.inflate(R.layout.fragment_camera_position_tips_lynx_solar, container, false);
                }
            }
            //Hide the Create Profile Button.
            view.findViewById(R.id.create_profile_button).setVisibility(View.GONE);

            // In setup flows the Next button moves the user forward; the profile button is only
            // for face recognition.
            Button nextBtn = (Button) view.findViewById(R.id.next_button);
            nextBtn.setOnClickListener(this);
        } else if (getActivity() != null && getActivity() instanceof BleCameraSetupActivity) {

            final BleCameraSetupActivity activity = (BleCameraSetupActivity) getActivity();

            if (activity != null && !activity.isFinishing()) {
                view = inflater.inflate(R.layout.fragment_camera_position_tips_lynx_solar, container, false);
            }
            //Hide the Create Profile Button.
            view.findViewById(R.id.create_profile_button).setVisibility(View.GONE);

            Button nextBtn = (Button) view.findViewById(R.id.next_button);
            nextBtn.setOnClickListener(this);
        }

        // //////////Face Recognition Setup /////////////
        else if (getActivity() != null && getActivity() instanceof FaceRecognitionActivity) {

            view = inflater.inflate(R.layout.fragment_camera_position_tips_lynx_solar, container, false);

            Button nextBtn = (Button) view.findViewById(R.id.next_button);
            // Face recognition continues through the create-profile button instead of Next.
            nextBtn.setVisibility(View.GONE);

            Button createBtn = (Button) view.findViewById(R.id.create_profile_button);

            createBtn.setOnClickListener(this);
        }

        return view;
    }

    private void refreshActionBarTitle() {

        // Called from onResume, after onCreateView has returned the view, so getView is non-null
        // here.
        if (getActivity() instanceof CameraSetupActivity || getActivity() instanceof BleCameraSetupActivity) {

            //Show the Title to Camera Position Tip.
            getView().findViewById(R.id.camera_setup_cam_position_tips_title).setVisibility(View.VISIBLE);
            // The back arrow is hidden in setup flows, in line with onBackPressed taking no action
            // there.
            getView().findViewById(R.id.camera_setup_back_arrow).setVisibility(View.GONE);
        } else if (getActivity() instanceof AppCompatActivity) {

            AppCompatActivity act = (AppCompatActivity) getActivity();

            if (act.getSupportActionBar() != null) {
                // Relies on the action bar having a custom view that contains
                // custom_action_bar_title.
                TextView actionBarTitle = (TextView) act.getSupportActionBar().getCustomView().findViewById(R.id.custom_action_bar_title);
                actionBarTitle.setText(R.string.camera_position_tips_frag_title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
                getFragmentManager().popBackStack();
                break;

            case R.id.next_button:

                handleNextButton();

                break;

            case R.id.create_profile_button:

                handleCreateProfileButton();

                break;
        }
    }

    private void handleNextButton() {
        Fragment frag = new CamSetupLastStepInstructionFragment();
        // Passes this fragment's arguments on unchanged, so the last step gets whatever the setup
        // flow supplied.
        frag.setArguments(getArguments());

        if (getActivity() instanceof CameraSetupActivity) {
            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                    getFragmentManager(), frag, "lastStepInstruction");
        } else if (getActivity() instanceof BleCameraSetupActivity) {

            final BleCameraSetupActivity activity = (BleCameraSetupActivity) getActivity();
            // The BLE activity places the fragment through its own addFragment rather than a
            // replace.
            activity.addFragment(frag, "finalProcess");
        }

    }

    private void handleCreateProfileButton() {

        Bundle bundleFromCameraSetup = this.getArguments();

        String deviceId = null;
        if (bundleFromCameraSetup != null) {
            // deviceId stays null when no arguments were given, and it is still put into the new
            // bundle.
            deviceId = bundleFromCameraSetup.getString("deviceId");
        }

        Fragment frag = new AddNewProfileNameFragment();

        Bundle bundleToAddProfileImageFrag = new Bundle();
        bundleToAddProfileImageFrag.putString("deviceId", deviceId);

        frag.setArguments(bundleToAddProfileImageFrag);

        // Uses the activity's support fragment manager directly and adds the transaction to the
        // back stack, so back returns to the tips screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, frag, "addImageFrag");
        transaction.addToBackStack("addImageFrag");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Empty branch: in setup activities this method takes no action, so back does not leave
        // the tips screen through it.
        if (getActivity() instanceof CameraSetupActivity || getActivity() instanceof BleCameraSetupActivity) {

        } else {
            getFragmentManager().popBackStack();
        }
    }
}
