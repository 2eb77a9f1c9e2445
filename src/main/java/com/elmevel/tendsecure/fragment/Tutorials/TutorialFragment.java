/*
 * Shows one full-screen help overlay whose layout is picked by a tutorial mode stored in the
 * fragment arguments. newInstance builds those arguments and refuses to create a second overlay
 * while a static flag says one is alive; onCreate sets the flag and onDestroy clears it. The first
 * touch anywhere removes the fragment with a fade, records in shared preferences that this mode's
 * tutorial was shown, and informs an optional dismiss listener. The premium-service layout
 * positions its tooltip after layout, using a basePosition argument.
 */
package com.elmevel.tendsecure.fragment.Tutorials;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.TutorialFragmentDismissListener;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

/**
 * This fragment is used to show an help screen as a tutorial page.
 */
public class TutorialFragment extends Fragment {
    /**
     * Mode values stored under TUTORIAL_MODE. initViews inflates a layout for tap, double tap,
     * face identity and premium service.
     */
    public static final int TUTORIAL_VIDEO_TAP = 1;
    public static final int TUTORIAL_VIDEO_DOUBLE_TAP = 2;
    public static final int TUTORIAL_TALKBACK = 3;
    public static final int TUTORIAL_FACE_IDENTITY = 4;
    public static final int TUTORIAL_PREMIUM_SERVICE = 5;
    private static final String TUTORIAL_MODE = "tutorial_mode";

    /**
     * Static, so shared by every instance. It is true from onCreate until onDestroy of the
     * overlay, and newInstance checks it.
     */
    private static boolean fragmentBeingShown = false;
    private TutorialFragmentDismissListener tutorialFragmentDismissListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentBeingShown = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = initViews(inflater, container);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read at touch time from the arguments, so the mode recorded is the one the
                // fragment was created with.
                final int tutorialMode = getTutorialMode();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // ACTION_DOWN alone dismisses, so the first finger contact closes the
                        // overlay, with a fade in and a fade out.
                        getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).remove(TutorialFragment.this).commit();
                        SharedPrefsHelper.setTutorialPageShown(getContext(), tutorialMode);
                        // The listener is optional; without one, dismissal only updates
                        // preferences.
                        if (tutorialFragmentDismissListener != null) {
                            tutorialFragmentDismissListener.onTutorialFragmentDismissed(tutorialMode);
                        }
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared here rather than at removal, so newInstance keeps returning null
        // until the removed fragment is actually destroyed.
        fragmentBeingShown = false;
    }

    /**
     * Initialize the views for tutorial fragment.
     * @param inflater inflater to inflate layout
     * @param container view group
     * @return inflated view
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        final int tutorialMode = getTutorialMode();
        View view = null;
        final int basePosition;
        // basePosition is used only by the premium-service layout and falls back to 0 when there
        // are no arguments.
        Bundle extras = getArguments();
        if (extras != null) {
            basePosition = extras.getInt("basePosition");
        } else {
            basePosition = 0;
        }
        switch (tutorialMode) {
            case TUTORIAL_VIDEO_TAP: {
                view = inflater.inflate(R.layout.tutorial_video_tap, container, false);
                break;
            }
            case TUTORIAL_VIDEO_DOUBLE_TAP: {
                view = inflater.inflate(R.layout.tutorial_video_double_tap, container, false);
                break;
            }
            case TUTORIAL_FACE_IDENTITY: {
                view = inflater.inflate(R.layout.tutorial_face_identity, container, false);
                // Expects a profileName argument, supplied through newInstance's args, and fills
                // it into the format placeholder of the alert string.
                String label = getArguments().getString("profileName");
                String message = String.format(getString(R.string.face_setup_notification_alert), label);
                TextView textView = (TextView) view.findViewById(R.id.description_text_view);
                textView.setText(message);
                break;

            }
            case TUTORIAL_PREMIUM_SERVICE: {
                view = inflater.inflate(R.layout.tutorial_premium_service, container, false);
                final LinearLayout tooltipView = (LinearLayout) view.findViewById(R.id.tooltip_view);
                int[] location = new int[2];
                tooltipView.getLocationOnScreen(location);
                view.post(() -> {
                    // Runs after layout so the tooltip height is known
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tooltipView.getLayoutParams();
                    // Example: basePosition 800 and tooltip height 200 give topMargin 800 - 200 +
                    // 50 = 650.
                    layoutParams.topMargin = basePosition-tooltipView.getHeight()+50;
                    tooltipView.setLayoutParams(layoutParams);
                });
                break;
            }

        }
        return view;
    }

    /**
     * Create new instance for tutorial fragment with tutorial mode data
     * @param tutorialMode mode of tutorial needed
     * @param args extra arguments added to the fragment arguments
     * @return new instance of tutorial fragment, or null if one is already shown
     */
    public static TutorialFragment newInstance(int tutorialMode, Bundle args) {
        // Returns null while another tutorial is alive, so callers must check the result before
        // adding it.
        if (fragmentBeingShown)
            return null;
        Bundle bundle = new Bundle();
        bundle.putInt(TUTORIAL_MODE, tutorialMode);
        if (args != null) {
            // Caller args are merged after the mode, so an args entry under the same key would
            // replace the mode.
            bundle.putAll(args);
        }
        TutorialFragment tutorialFragment = new TutorialFragment();

        tutorialFragment.setArguments(bundle);
        return tutorialFragment;
    }

    public static TutorialFragment newInstance(int tutorialMode) {
        return newInstance(tutorialMode, null);
    }

    public void setTutorialFragmentDismissListener(TutorialFragmentDismissListener listener) {
       this.tutorialFragmentDismissListener = listener;
    }

    /**
     * Get tutorial mode
     * @return tutorial mode
     */
    public int getTutorialMode() {
        // Returns 0 when there are no arguments, and Bundle.getInt also gives 0 for a missing key;
        // 0 matches none of the mode constants.
        final Bundle arguments = getArguments();
        if(arguments!=null) {
            return arguments.getInt(TUTORIAL_MODE);
        }
        return 0;
    }
}
