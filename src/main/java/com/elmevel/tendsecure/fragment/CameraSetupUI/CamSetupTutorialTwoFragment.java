/*
 * Second tutorial page. Done closes the setup activity with result 1, and opens the account screen
 * first when the flag passed in says the flow came from the splash screen. Both the on-screen back
 * arrow and the Back key pop the fragment back stack to return to page one.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.SplashActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;

public class CamSetupTutorialTwoFragment extends Fragment implements View.OnClickListener, FragmentOnBackPressedListener{

    private boolean isFromSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }

    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            isFromSplash = bundle.getBoolean(SplashActivity.IS_FROM_SPLASH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cam_tutorial_two, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        TextView backText = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backText.setOnClickListener(this);

        TextView doneText = (TextView) view.findViewById(R.id.done_text_view);
        doneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.done_text_view:
                if (isFromSplash) {
                    Intent intent = new Intent(getActivity(), AccountActivity.class);
                    startActivity(intent);
                }
                // Result 1 is set on every Done tap, whatever the flag is, while the skip path in
                // the first page uses 2.
                getActivity().setResult(1);
                getActivity().finish();
                break;
            case R.id.camera_setup_back_arrow:
                // Pops the back stack instead of finishing, so the user returns to page one.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
