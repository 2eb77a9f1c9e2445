/*
 * Sends the camera login over Bluetooth each time the fragment resumes. It uses the saved account
 * username and the static userAccountPwd, then moves to the setup-complete fragment on success or
 * shows the error text on failure. pageStatus (IDLE, COMMANDING, DONE) lets a reconnect resend the
 * login or repeat the finishing step, and it tells the reconnect logic to stop once the login is
 * done. syncObject guards the status between isNeedReconnect and onSucceeded.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.view.NovoBookTextView;

public class BleCamSetupFinalProcessFragment extends BleCamSetupBaseFragment implements
        BleCamConnectionListener, BLEManager.CommandLoginListener, View.OnClickListener {
    private ProgressBar mProgressBar;
    private NovoBookTextView mTextView;
    private PageStatus pageStatus = PageStatus.IDLE;
    /**
     * Read by doLogin on every resume and passed to commandLogin as-is, so it must be assigned
     * before this fragment resumes.
     */
    public static String userAccountPwd = null;
    /**
     * Lock that lets isNeedReconnect see the DONE set by onSucceeded.
     */
    private final Object syncObject = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_final_process, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView backText = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backText.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTextView = (NovoBookTextView) view.findViewById(R.id.text_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        doLogin();
    }

    private void doLogin() {
        // COMMANDING is set before sending, so a connection drop while waiting makes
        // onDeviceConnectionChanged resend. The debug line prints a placeholder instead of the
        // password.
        pageStatus = PageStatus.COMMANDING;

        String account = RenrizaAccountManager.getInstance().getUsername();
        BLEManager.getInstance().commandLogin(account, userAccountPwd, BleCamSetupFinalProcessFragment.this);
        showDebugInfo("Login => " + account + " / <password>");
    }

    /**
     * Clears the cam-setup flag before leaving, then always goes to the complete screen whatever
     * the device type.
     */
    private void doLoginSuccessAfterAction() {
        SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);
        gotoNextScreen();
    }

    /**
     * The back arrow reuses the fragment's onBackPressed handling.
     */
    private void gotoPreviousScreen() {
        onBackPressed();
    }

    private void gotoNextScreen() {
        final Fragment f = new BleCamSetupCompleteFragment();
        String tag = "complete";

        moveToFragment(f, tag);
    }

    //========================== BleCamConnectionListener ==========================

    /**
     * Once the link is connected again, resends the login or finishes the step that was already done.
     */
    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        // Once connected again, a pending command is resent, and a login that already succeeded
        // runs the finishing step again.
        if(newState == BluetoothProfile.STATE_CONNECTED) {
            if(pageStatus == PageStatus.COMMANDING) {
                doLogin();
            } else if(pageStatus == PageStatus.DONE) {
                doLoginSuccessAfterAction();
            }
        }
    }

    @Override
    public boolean isNeedReconnect() {
        // Reconnects are wanted until the login has succeeded; the lock makes the read consistent
        // with the write in onSucceeded.
        synchronized (syncObject) {
            return pageStatus != PageStatus.DONE;
        }
    }

    //========================== CommandLoginListener ==========================

    @Override
    public void onSucceeded(Object response) {
        // The status is set to DONE and the screen is changed under the same lock, so a reconnect
        // check cannot see DONE before navigation starts. Any exception is only printed.
        try {
            synchronized (syncObject) {
                showDebugInfo("Login <= Success");
                pageStatus = PageStatus.DONE;
                doLoginSuccessAfterAction();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(ErrorResponse error) {
        // IDLE keeps a reconnect from resending. The progress bar is replaced by the first error
        // message from BLEManager, and any exception is only printed.
        try {
            pageStatus = PageStatus.IDLE;
            String errorDescription = BLEManager.getInstance().getFirstErrorMessage(getActivity(), error);

            mProgressBar.setVisibility(View.GONE);
            mTextView.setText(errorDescription);
            showDebugInfo("Login <= Failure\n   <Message> " + errorDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //========================== interactive onClick handler ==============================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setup_back_arrow:
                gotoPreviousScreen();
                break;
        }
    }

    private enum PageStatus {
        IDLE,
        COMMANDING,
        DONE
    }
}
