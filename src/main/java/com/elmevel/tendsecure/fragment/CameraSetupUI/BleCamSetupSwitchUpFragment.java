/*
 * Setup page that lists two numbered instructions, offers a link to a setup video and opens the
 * device detection page when next is tapped. onViewCreated wires the back arrow and the next
 * button to onClick. onClick either forwards to the activity's back handling or creates
 * BleCamSetupDetectDeviceFragment with this page's arguments. The video link is shown only when a
 * non-empty mobile page URL exists for the minionSetupVideo key.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.view.NumberedTextView;

public class BleCamSetupSwitchUpFragment extends BleCamSetupBaseFragment
        implements FragmentOnBackPressedListener, View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ble_cam_setup_switch_up, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // back arrow
        TextView backTextView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        // instruction 1
        NumberedTextView instructionOne = (NumberedTextView) view.findViewById(R.id.setup_instr_desc_one);
        // The number_format_linear pattern turns the step number into its label; the number is
        // passed as a String, e.g. String.valueOf(1) gives "1".
        String numberedInst1 = String.format(getString(R.string.number_format_linear), String.valueOf(1));
        instructionOne.setNumber(numberedInst1);
        instructionOne.setDescription(getString(R.string.cam_tutorial_int_one));

        // instruction 2
        NumberedTextView instructionTwo = (NumberedTextView) view.findViewById(R.id.setup_instr_desc_two);
        String numberedInst2 = String.format(getString(R.string.number_format_linear), String.valueOf(2));
        instructionTwo.setNumber(numberedInst2);
        instructionTwo.setDescription(getString(R.string.cam_tutorial_int_two));

        // next button
        Button nextButton = (Button) view.findViewById(R.id.camera_setup_next_button);
        nextButton.setOnClickListener(this);

        // lost link button
        TextView lostTextView = (TextView) view.findViewById(R.id.lost_link);
        prepareSetupVideoButton(lostTextView);
    }

    /**
     * prepare mobile page url with "minionSetupVideo".
     * config clicking the link to mobile page
     */
    private void prepareSetupVideoButton(TextView setupVideoTv) {
        MobilePageUrl mMobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("minionSetupVideo");
        // Hides the link when the lookup returns nothing or the URL built with null arguments is
        // null or empty; the URL itself is not used afterward, since the click sends only fixed
        // extras.
        if (mMobilePageUrl == null || mMobilePageUrl.getMobilePageUrl(null, null) == null
                || "".equals(mMobilePageUrl.getMobilePageUrl(null, null))) {
            setupVideoTv.setVisibility(View.GONE);
            return;
        }

        // Opens WebViewActivity with bundleKey 5 and deviceModel MinionCam as extras.
        setupVideoTv.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("bundleKey", 5);
            intent.putExtra("deviceModel", "MinionCam");
            startActivity(intent);
        });
    }

    private void onClickNextButton() {
        Fragment f = new BleCamSetupDetectDeviceFragment();
        // Passes the same arguments on so deviceTypeId stays available to the detection page.
        f.setArguments(getArguments());
        String tag = "detectDevice";

        moveToFragment(f, tag);
    }

    @Override
    public void onBackPressed() {
        // Pops the top entry from the fragment manager's back stack.
        getFragmentManager().popBackStack();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
                // The back arrow goes through the activity's back handling instead of popping
                // directly, so it acts like the system back key.
                getActivity().onBackPressed();
                break;
            case R.id.camera_setup_next_button:
                onClickNextButton();
                break;
        }
    }
}
