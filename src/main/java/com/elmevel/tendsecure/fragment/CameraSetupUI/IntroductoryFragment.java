/*
 * Shows the introductory screen, logs an analytics view event once the layout is inflated, and
 * routes each of its four buttons to another screen. Camera setup and the buy page are opened on
 * top of the host activity, which stays alive. The sharing and login buttons go through the
 * private startActivity(Class) overload instead, which clears the first-use flag in shared
 * preferences and finishes the host activity. onActivityResult sends matching setup-tutorial
 * results down the same login path.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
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
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.amplitude.Keys;

public class IntroductoryFragment extends Fragment {
    @BindView(R.id.setting_cam_btn)
    View _settingCamBtn;

    @BindView(R.id.share_cam_btn)
    View _shareCamBtn;

    public static final String TAG = IntroductoryFragment.class.getSimpleName();
    /**
     * onActivityResult compares incoming results against this request code.
     */
    private final static int REQUEST_CODE_SETUP_TUTORIAL = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_introductory, container, false);
        // Binding has to run after inflation so the button fields and the @OnClick handlers attach
        // to this root view.
        ButterKnife.bind(this, root);

        Amplitude.getInstance().logEvent(Keys.amplitudeIntroductionView);
        return root;
    }

    @OnClick(R.id.setting_cam_btn)
    public void startCamSetup() {
        Intent intent = new Intent(getActivity(), BleCameraSetupActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.share_cam_btn)
    public void continueCamSharingProcess() {
        // This resolves to the private startActivity(Class) overload, not
        // Fragment.startActivity(Intent), so the first-use flag is cleared and the activity is
        // finished.
        startActivity(AccountActivity.class);
    }

    @OnClick(R.id.buy_btn)
    public void redirectToBuyCam() {
        Intent intent = new Intent(IntroductoryFragment.this.getActivity(), WebViewActivity.class);
        intent.putExtra("bundleKey", 0);
        startActivity(intent);
    }

    @OnClick(R.id.login_btn)
    public void goToLoginScreen() {
        startActivity(AccountActivity.class);
    }

    /**
     * The flag is written before the launch, so the activity is started and then finished only
     * after preferences record that the first use is over.
     */
    private void startActivity(Class newActivityClass) {
        //initial load done, so set flag as false.
        SharedPrefsHelper.setFirstUseFlag(getActivity(), false);
        Bundle args = new Bundle();
        // "initialPage" is nested inside the "bundle" extra rather than put on the intent
        // directly, so the receiving activity must unwrap that Bundle to read it.
        args.putInt("initialPage", 1);
        final Intent intent = new Intent(getActivity(), newActivityClass);
        intent.putExtra("bundle", args);

        startActivity(intent);
        // Finishing the host removes the intro screen from the task, so pressing back in the new
        // activity does not return here.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, requestCode 1 with resultCode 2 opens login, while Activity.RESULT_OK (-1)
        // or RESULT_CANCELED (0) do nothing.
        if (requestCode == REQUEST_CODE_SETUP_TUTORIAL && (resultCode == 2 || resultCode == 1)) {
            goToLoginScreen();
        }
    }
}
