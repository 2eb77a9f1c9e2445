/*
 * Shows a progress screen while a device's firmware is being upgraded. Before inflating its
 * layout, the fragment resolves the device by the alias in the hosting activity's intent.
 * initViews fills in the HTML description and passes the progress bar to FirmwareUpdateUtil, which
 * sets its visibility. Each resume then reads the upgrade state from the same shared
 * FirmwareUpdateUtil instance to set the bar.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.FirmwareUpdateUtil;

public class FirmwareUpdateInProgressFragment extends Fragment implements FragmentOnBackPressedListener {

    public static FirmwareUpdateInProgressFragment newInstance() {
        return new FirmwareUpdateInProgressFragment();
    }

    private Device mDevice;
    private ProgressBar mFirmwareUpdateProgress;

    private void getPassedArgument() {
        // The alias comes from the activity's intent extras, not from fragment arguments, so the
        // hosting activity must carry "deviceAlias".
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String deviceAlias = extras.getString("deviceAlias");
            if (DevicesManager.getInstance() != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device is resolved before the views are built, so that updateProgress can check it
        // on every resume.
        getPassedArgument();
        View view = inflater.inflate(R.layout.fragment_firmware_update_in_progress, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    private void initViews(View view) {
        TextView descView = (TextView) view.findViewById(R.id.firmware_update_in_progress_desc);
        descView.setText(Html.fromHtml(getString(R.string.firmware_update_in_progress_desc)));
        mFirmwareUpdateProgress = (ProgressBar) view.findViewById(R.id.firmware_update_progressbar);
        FirmwareUpdateUtil.SHARED_INSTANCE.switchVisibility(getActivity(), mFirmwareUpdateProgress, null);
    }

    private void updateProgress() {
        // The bar is set on each resume: while the util reports this device as upgrading, it shows
        // the shared progress status; otherwise it is reset to 0.
        if (FirmwareUpdateUtil.SHARED_INSTANCE.isUpgradingFW(mDevice)) {
            mFirmwareUpdateProgress.setProgress(FirmwareUpdateUtil.SHARED_INSTANCE.getProgressStatus());
        } else {
            mFirmwareUpdateProgress.setProgress(0);
        }
    }
}
