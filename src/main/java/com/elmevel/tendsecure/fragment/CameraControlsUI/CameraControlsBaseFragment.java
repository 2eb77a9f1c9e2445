/*
 * Holds the layout and the behavior shared by the single-control camera panels: a title, a power
 * toggle, a seek bar and a remaining-time icon with text. onCreateView inflates the layout and
 * binds the fields that subclasses then configure. setUiControlsState switches all the views
 * between an enabled look and a disabled look. Seek-bar moves are reported to OnChangeAnalogValue
 * only when the touch ends, and a clock icon tap calls the abstract showTimerPickerDialog.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.elmevel.tendsecure.R;

public abstract class CameraControlsBaseFragment extends Fragment {
    
    protected TextView mControlTitle;
    protected SeekBar mControlSeekBar;
    protected TextView mControlToggle;
    protected TextView mControlRemainingTimeIcon;
    protected TextView mControlRemainingTimeText;
    /**
     * Null unless a subclass assigns it; this class never sets it.
     */
    protected Device mDevice;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_controls, container, false);
        // Subclasses that override onCreateView must call super first, or every protected view
        // field stays null.
        initViews(view);
        return view;
    }
    
    public void initViews(View rootView) {
        mControlTitle = (TextView) rootView.findViewById(R.id.camera_controls_title);
        mControlToggle = (TextView) rootView.findViewById(R.id.camera_controls_toggle_icon);
        mControlRemainingTimeIcon = (TextView) rootView.findViewById(R.id.camera_controls_clock_icon);
        mControlRemainingTimeText = (TextView) rootView.findViewById(R.id.camera_controls_clock_text);
        mControlSeekBar = (SeekBar) rootView.findViewById(R.id.camera_controls_seek_bar);
        
        mControlSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mControlRemainingTimeIcon.setOnClickListener(mClickListener);
        
    }
    
    /**
     * state true means active: white icons, the enabled seek-bar drawables, a usable bar and a
     * visible timer. state false gives black icons, the disabled drawables, a locked bar and a
     * hidden timer. Calls getActivity(), so the fragment must be attached.
     */
    public void setUiControlsState(boolean state, int analogValue) {
        if (state) {
            mControlToggle.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            mControlRemainingTimeIcon.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            mControlRemainingTimeText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            mControlSeekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.speaker_volume_seekbar));
            mControlSeekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.speaker_volume_thumb_bg));
            mControlSeekBar.setEnabled(true);
            mControlRemainingTimeIcon.setVisibility(View.VISIBLE);
            mControlRemainingTimeText.setVisibility(View.VISIBLE);
        }
        else {
            mControlToggle.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            mControlRemainingTimeIcon.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            mControlRemainingTimeText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            mControlSeekBar.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.camera_control_disable_state_seekbar));
            mControlSeekBar.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.camera_control_thumb_disable_bg));
            mControlSeekBar.setEnabled(false);
            mControlRemainingTimeIcon.setVisibility(View.INVISIBLE);
            mControlRemainingTimeText.setVisibility(View.INVISIBLE);
        }
        
        // Applied in both states, so a disabled control still shows the level. For example,
        // setUiControlsState(false, 7) shows a greyed bar at 7.
        mControlSeekBar.setProgress(analogValue);
    }
    
    
    // Handler for seekbar change
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Tracks the latest progress, including programmatic setProgress calls. It is only
        // reported when a user touch ends.
        int progress = 0;
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            progress = progressValue;
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reporting once on release, rather than on each onProgressChanged, gives subclasses
            // one value per drag. Programmatic progress changes never reach OnChangeAnalogValue.
            OnChangeAnalogValue(progress);
        }
    };
    
    // Handler to change analog value of respective controls.
    protected void OnChangeAnalogValue(int value) {
        //Override to receive the changed value by user.
    }
    
    // Implemented by subclasses
    public abstract void showTimerPickerDialog();
    
    // Click listeners
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
                //Listener for remaining time icon.
                //Show time picker dialog for this operation when its clicked.
                //Not needed for Audio.
                case R.id.camera_controls_clock_icon:
                    // Reached only while the clock icon is visible and clickable, which depends on
                    // setUiControlsState and the subclass.
                    showTimerPickerDialog();
                    //for Audio, do nothing
                    break;
                default:
                    break;
            }
        }
    };
}
