/*
 * Offers two choices after the router connection succeeds, each leading to
 * CamSetupAccountContainerFragment. The only difference between the choices is the "initialPage"
 * argument: 0 for a new account and 1 for an existing one. That fragment replaces the one in
 * R.id.container with a slide animation under the tag "accountContainer". The back arrow and the
 * listener's onBackPressed callback share one method, which pops the fragment back stack.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.view.SquareButtonCell;

/**
 * Provides a UI for users to either create a new user profile or log in to an existing profile.
 */
public class RouterConnectionSuccessFragment extends Fragment implements FragmentOnBackPressedListener {

    @BindView(R.id.new_user)
    SquareButtonCell _newUserButton;

    @BindView(R.id.existing_user)
    SquareButtonCell _existingUserButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_router_connection_success, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The texts are applied here, after onCreateView has already bound both button fields. The
        // null checks skip any button that is not bound.
        super.onActivityCreated(savedInstanceState);

        if(_existingUserButton != null) {
            _existingUserButton.setDescription(getString(R.string.already_have_account));
            // Null is passed as the icon, so each cell shows only its description string.
            _existingUserButton.setIcon(null);
        }

        if(_newUserButton != null) {
            _newUserButton.setDescription(getString(R.string.creating_new_account));
            _newUserButton.setIcon(null);
        }

    }

    @OnClick(R.id.existing_user)
    public void showExistingUser() {
        showCamSetupAccountContainer(1);
    }

    @OnClick(R.id.new_user)
    public void showCreateNewUser() {
        showCamSetupAccountContainer(0);
    }

    /**
     * initialPage selects the starting page of the account container: 0 when called from
     * showCreateNewUser and 1 when called from showExistingUser.
     */
    private void showCamSetupAccountContainer(int initialPage) {
        final Bundle args = new Bundle();
        args.putInt("initialPage", initialPage);

        final CamSetupAccountContainerFragment fragment = new CamSetupAccountContainerFragment();
        fragment.setArguments(args);
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(), fragment, "accountContainer");
    }

    /**
     * This one method serves as both the back-arrow click handler and the
     * FragmentOnBackPressedListener callback, so both routes pop the back stack the same way.
     */
    @OnClick(R.id.camera_setup_back_arrow)
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
