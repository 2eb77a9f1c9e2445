/*
 * Final setup screen, where the only way out is the login button. Back is ignored, and the button
 * either routes to the account screen or simply closes setup. The choice depends on a
 * shared-preferences flag that marks setup as started from the splash screen.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

public class CamSetupStuartCongratulationFragment extends Fragment implements
    FragmentOnBackPressedListener {

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stuart_congrats, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.login_btn)
    public void goToLoginPage() {
        // When setup began at the splash screen, the flag is cleared first, so later setups take
        // the plain finish path.
        if (SharedPrefsHelper.isSetupFromSplash(getActivity())) {
            SharedPrefsHelper.setSetupFromSplash(getActivity(), false);

            Bundle bundle = new Bundle();
            // The account activity gets initialPage 1 inside a nested bundle stored under the
            // "bundle" extra.
            bundle.putInt("initialPage", 1);
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);

            // Finish the setup activity
            getActivity().finish();
        } else {
            // Otherwise the setup activity only closes, returning to whatever started it.
            getActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back button has been disabled in this congratulation page.
    }
}
