/*
 * A translucent, title-less dialog that pages through tutorial screens in a pager; the mode stored
 * under one argument key chooses the adapter. newInstance packs the mode and any extra arguments,
 * and getTutorialMode reads the mode back, falling back to MODE_MAIN. Camera-controls and talkback
 * modes lock the activity to portrait on create. Leaving the last page records the shown status
 * for those modes, restores sensor orientation, fades the container for a second and then
 * dismisses. Back moves one page back, or finishes the host activity from the first page.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.OverlayHelpAdapter;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.view.MainViewPager;

public class OverlayHelpDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Mode values are stored under MAIN_TUTORIAL and passed to OverlayHelpAdapter to pick its
     * pages.
     */
    public static final int MODE_MAIN = 0;
    public static final int MODE_CAM_CONTROLS = 1;
    public static final int MODE_TALKBACK = 2;
    public static final int MODE_FACE_IDENTITY = 3;

    private static final String MAIN_TUTORIAL = "mainTutorial";

    private MainViewPager mOverlayViewPager;

    public interface OverlayHelpDialogCloseListener {
        void onOverlayHelpDialogClose();
    }

    public static OverlayHelpDialogFragment newInstance(int mainTutorial, Bundle args) {
        Bundle bundle = new Bundle();

        bundle.putInt(MAIN_TUTORIAL, mainTutorial);

        if (args != null) {
            // Extra arguments are copied after the mode, so an entry under "mainTutorial" in args
            // would replace the mode.
            bundle.putAll(args);
        }

        OverlayHelpDialogFragment fragment = new OverlayHelpDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static OverlayHelpDialogFragment newInstance(int mainTutorial) {
        return newInstance(mainTutorial, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);

        // The portrait lock holds until handleNextButton reaches the end and sets
        // SCREEN_ORIENTATION_SENSOR.
        if (getTutorialMode() == MODE_CAM_CONTROLS || getTutorialMode() == MODE_TALKBACK)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_overlay, container, false);

        initViews(v);

        // Makes the root view clickable, so taps on the overlay background are consumed here and
        // only logged.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.println("----- onClick of Overlay Tutorial");
            }
        });

        return v;
    }

    public int getTutorialMode() {
        Bundle bundle = getArguments();
        int mode;

        // A bundle without the key also gives 0 from getInt, which equals MODE_MAIN, the same as a
        // null bundle.
        if (bundle != null)
            mode = bundle.getInt(MAIN_TUTORIAL);
        else {
            mode = MODE_MAIN;
        }

        return mode;
    }

    public void initViews(View view) {
        // initFragDialog uses getDialog(), so this needs the dialog to exist when onCreateView
        // runs, as it does when the fragment is shown as a dialog.
        initFragDialog();

        mOverlayViewPager = (MainViewPager) view.findViewById(R.id.overlay_help_view_pager);

        if (getTutorialMode() == MODE_MAIN) {
            mOverlayViewPager.setAdapter(new OverlayHelpAdapter(getActivity(), this, MODE_MAIN));
        } else if (getTutorialMode() == MODE_CAM_CONTROLS) {
            mOverlayViewPager.setAdapter(new OverlayHelpAdapter(getActivity(), this, MODE_CAM_CONTROLS));
        } else if (getTutorialMode() == MODE_TALKBACK) {
            mOverlayViewPager.setAdapter(new OverlayHelpAdapter(getActivity(), this, MODE_TALKBACK));
        } else if (getTutorialMode() == MODE_FACE_IDENTITY) {
            // Only face identity mode also passes the whole arguments bundle on to the adapter.
            mOverlayViewPager.setAdapter(new OverlayHelpAdapter(getActivity(), this, MODE_FACE_IDENTITY, getArguments()));
        }

        mOverlayViewPager.addOnPageChangeListener(this);
    }

    public void initFragDialog() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes the background dim and pins the window to the top-left corner with zero offset.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        getDialog().setCancelable(true);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Acting only on key-up and returning true consumes the release, so one press moves
            // one page. On page 2 back goes to page 1; on page 0 the host activity finishes.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (mOverlayViewPager.getCurrentItem() > 0) {
                    mOverlayViewPager.setCurrentItem(mOverlayViewPager.getCurrentItem() - 1, true);
                } else {
                    getActivity().finish();
                }

                return true;
            }

            return false;
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * This fragment is given to every adapter; only the help button id is handled here, other ids
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.onboard_overlay_help_button:

                handleNextButton();
                break;
        }
    }

    public void handleNextButton() {
        // With an adapter count of 4, pages 0 to 2 advance one page with animation, and page 3
        // runs the closing steps.
        if (mOverlayViewPager.getCurrentItem() < mOverlayViewPager.getAdapter().getCount() - 1)
            mOverlayViewPager.setCurrentItem(mOverlayViewPager.getCurrentItem() + 1, true);
        else {

            // Camera-controls mode records the overlay as shown and talkback mode records talkback
            // help as shown. Other modes record nothing, and every mode restores sensor
            // orientation.
            if (getTutorialMode() == MODE_CAM_CONTROLS) {
                SharedPrefsHelper.setOverlayHelpShownStatus(getActivity(), true);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                if (getTutorialMode() == MODE_TALKBACK)
                    SharedPrefsHelper.setTalkbackHelpShownStatus(getActivity(), true);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            // Fades from fully opaque to fully transparent over 1000 ms.
            AlphaAnimation animation = new AlphaAnimation(1.00f, 0.00f);
            animation.setDuration(1000);

            View overlayHelpContainer = getDialog().findViewById(R.id.onboard_overlay_help_container);
            overlayHelpContainer.setAnimation(animation);
            overlayHelpContainer.startAnimation(animation);

            // Dismissal waits for the fade to end, so the dialog stays on screen for the whole
            // second.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDialog().dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Logs the page after the step; on the last page the index is unchanged.
        Log.d("Overlay", "Page: " + mOverlayViewPager.getCurrentItem());
    }
}
