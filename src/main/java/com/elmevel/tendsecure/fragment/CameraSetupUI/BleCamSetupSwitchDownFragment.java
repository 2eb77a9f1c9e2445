/*
 * Handles the switch check in camera setup: the user flips the camera's switch and taps done, and
 * the page checks whether the camera still answers over BLE. With no live BLE connection it goes
 * straight to the completion page. Otherwise it sends an info command and starts a three-second
 * timer. The listener callbacks set a shared flag, and the timer's onFinish reads it to choose
 * between moving on and showing a warning. Flexi cam setups skip the page from onCreate, and
 * deviceTypeId is forwarded to the completion page.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.setup.BleModel.SetupInfoResp;
import com.elmevel.tendsecure.util.CustomCountDownTimer;

public class BleCamSetupSwitchDownFragment extends BleCamSetupBaseFragment
        implements BLEManager.CommandInfoListener, FragmentOnBackPressedListener, View.OnClickListener {

    private TextView noticeTextView;
    /**
     * Set by either callback, success or failure, so any reply at all counts as the camera still
     * answering.
     */
    private boolean hasReceiveCmdResponse;
    /**
     * Kept so onDestroyView can cancel a pending check; null when no check is running.
     */
    private CustomCountDownTimer switchCheckTimer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        LogUtils.println("----- BleCamSetupSwitchDownFragment: args==null ? " + (args == null)
                + ";   deviceTypeId = " + (args == null ? 0 : args.getInt("deviceTypeId")));
        // Flexi cam setups leave for the completion page as soon as this fragment is created.
        if (args != null && args.getInt("deviceTypeId") == R.string.device_type_flexi_cam) {
            moveToCompletePage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cam_setup_switch_down, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noticeTextView = (TextView) view.findViewById(R.id.notice_text_view);


        Button doneButton = (Button) view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
    }

    private void handleDoneButton() {
        // Without a connection there is nothing to ask the camera, so setup is treated as done;
        // disconnect is still called before leaving.
        if (!BLEManager.getInstance().isConnectToDevice()) {
            BLEManager.getInstance().disconnect();
            moveToCompletePage();
            return;
        }

        checkSwitchBySendingCommand();
    }

    private void checkSwitchBySendingCommand() {
        BLEManager.getInstance().commandInfo(this);
        showProgressDialog(R.string.ble_checking_switch);

        hasReceiveCmdResponse = false;
        // Runs 3000 ms with 1000 ms ticks; only onFinish does any work.
        switchCheckTimer = new CustomCountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                dismissProgressDialog();
                switchCheckTimer = null;

                // No reply within three seconds is accepted as success, so the page disconnects
                // and moves to the completion page.
                if (!hasReceiveCmdResponse) {
                    BLEManager.getInstance().disconnect();
                    moveToCompletePage();
                    return;
                }

                // A reply arrived, so the user gets a toast and the notice turns to the error
                // color; the page stays put so done can be tapped again.
                Toast.makeText(getActivity(), getString(R.string.toast_double_check_switch), Toast.LENGTH_LONG).show();
                noticeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.validation_error));
                noticeTextView.setText(getString(R.string.warning_switch_not_flipped));
            }
        };
        switchCheckTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onFinish from touching noticeTextView or navigating after the view is
        // gone.
        if (switchCheckTimer != null) {
            switchCheckTimer.cancel();
            switchCheckTimer = null;
        }
        super.onDestroyView();
    }

    private void moveToCompletePage() {
        Fragment f = new BleCamSetupCompleteFragment();
        String tag = "complete";

        // Only deviceTypeId is copied into a fresh bundle; without arguments the completion page
        // gets none.
        if(getArguments() != null) {
            Bundle arg = new Bundle();
            arg.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
            f.setArguments(arg);
        }

        moveToFragment(f, tag);
    }

    @Override
    public void onSucceeded(SetupInfoResp setupInfoResp) {
        hasReceiveCmdResponse = true;
    }

    @Override
    public void onFailed(ErrorResponse errorResponse) {
        hasReceiveCmdResponse = true;
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                handleDoneButton();
                break;
        }
    }
}
