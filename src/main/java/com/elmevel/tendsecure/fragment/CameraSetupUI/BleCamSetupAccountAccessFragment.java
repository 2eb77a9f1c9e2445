/*
 * Lets the user choose, during BLE camera setup, between an existing account and creating a new
 * one, then moves to BleCamSetupAccountContainerFragment opened at the matching page. ButterKnife
 * binds the two SquareButtonCell fields and their click handlers in onViewCreated, and
 * onActivityCreated then sets their descriptions. Both handlers go through
 * showCamSetupAccountContainer, which builds a new Bundle with the initial page and any
 * deviceTypeId and passes the fragment to moveToFragment under the tag "accountContainer". While
 * shown, it answers true to isNeedReconnect and shows or dismisses a reconnecting dialog as the
 * BLE link drops or returns.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amplitude.api.Amplitude;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.SquareButtonCell;

public class BleCamSetupAccountAccessFragment extends BleCamSetupBaseFragment
        implements BleCamConnectionListener, FragmentOnBackPressedListener {

    @BindView(R.id.existing_user)
    SquareButtonCell _existingUserButton;

    @BindView(R.id.new_user)
    SquareButtonCell _newUserButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_cam_setup_account_access, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The annotated fields stay null until this bind runs, so anything that touches them must
        // come after onViewCreated.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(_existingUserButton != null) {
            _existingUserButton.setDescription(getString(R.string.already_have_account));
            // Passing null to setIcon leaves both cells with a description only.
            _existingUserButton.setIcon(null);
        }
        if(_newUserButton != null) {
            _newUserButton.setDescription(getString(R.string.creating_new_account));
            _newUserButton.setIcon(null);
        }
    }



    @OnClick(R.id.existing_user)
    public void showExistingUser() {
        // Page index 1 selects the existing-account page and 0 the new-account page. The container
        // reads this index under INITIAL_PAGE_KEY and uses it as its starting ViewPager item.
        showCamSetupAccountContainer(1);
    }

    @OnClick(R.id.new_user)
    public void showCreateNewUser() {
        showCamSetupAccountContainer(0);
    }

    private void showCamSetupAccountContainer(int initialPage) {

        Bundle args = new Bundle();
        args.putInt(BleCamSetupAccountContainerFragment.INITIAL_PAGE_KEY, initialPage);
        Fragment fragment = new BleCamSetupAccountContainerFragment();
        // deviceTypeId is copied only when this fragment has arguments; if the key is absent,
        // getInt yields 0.
        if(getArguments() != null) {
            args.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
        }
        fragment.setArguments(args);
        String tag = "accountContainer";
        moveToFragment(fragment, tag);
    }


    @Override
    public boolean isNeedReconnect() {
        return true;
    }

    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        // Only the CONNECTED and DISCONNECTED states act here; any other state leaves the dialog
        // as it is.
        if(newState == BluetoothGatt.STATE_CONNECTED){
            dismissProgressDialog();
        }else if(newState == BluetoothGatt.STATE_DISCONNECTED){
            showProgressDialog(R.string.ble_device_reconnecting);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics event is logged on every resume, so coming back to this screen logs it
        // again.
        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingAccountSelect);
    }

    /**
     * The same method serves both the back callback and the on-screen back arrow bound by
     * ButterKnife; either way, it pops the back stack.
     */
    @OnClick(R.id.camera_setup_back_arrow)
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
