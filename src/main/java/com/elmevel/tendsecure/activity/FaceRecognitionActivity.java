/*
 * Shows the face recognition screens in one container, choosing the first screen from a string tag
 * passed in the launching intent's extras along with a device id. onCreate sets up the custom
 * action bar and title, then hands the tag to forwardFrag. forwardFrag builds the matching
 * fragment, passes the device id to two of the three fragment types, and puts it in the container
 * with a back-stack entry. A tag it does not recognise closes the activity instead. The activity
 * listens on the default EventBus and closes itself when logout finishes.
 */
package com.elmevel.tendsecure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.fragment.FaceRecognitionUI.AddNewProfileNameFragment;
import com.elmevel.tendsecure.fragment.FaceRecognitionUI.LibraryFragment;
import com.elmevel.tendsecure.fragment.FaceRecognitionUI.ManagePhotosFragment;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FaceRecognitionActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Extra key whose value selects the first fragment; the other constants are the values
     * forwardFrag checks for, and they also become the fragment tag and the back-stack name.
     */
    public static final String BUNDLE_FORWARD_FRAG = "faceForwardFrag";
    public static final String ADD_NAME_FRAG = "addNameFrag";
    public static final String ADD_IMAGE_FRAG = "addImageFrag";
    public static final String CAM_POSITION_TIPS_FRAG = "camPositionTipsFrag";
    public static final String LIBRARY_FRAG = "libraryFrag";

    private TextView mTitleTextView;
    private TextView mBackArrowTextView;


    //Pass the selected device id to this activity
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition);

        initActionBar();
        setTitle(getString(R.string.face_recognition_lib_title));
        // Without extras no fragment is added and deviceId stays null, so the container stays
        // empty.
        Bundle b = getIntent().getExtras();
        if(b !=null){
            String fragTag = b.getString(BUNDLE_FORWARD_FRAG);
            deviceId = b.getString("deviceId");
            forwardFrag(fragTag);
        }
        Amplitude.getInstance().logEvent(Keys.amplitudeFaceDetectionList);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard stops a second register on each resume; unregistering happens only in
        // onDestroy, so a logout posted while the activity is stopped still finishes it.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnLogOutFinishedEvent event){
        finish();
    }

    public void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            Utils.setActionbarSettings(mActionBar);
            View customActionBarView = mActionBar.getCustomView();
            // Both views come from the custom action bar view that Utils.setActionbarSettings is
            // expected to install; they stay null when there is no support action bar.
            mTitleTextView = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            mBackArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            mBackArrowTextView.setOnClickListener(this);
        }
    }

    /**
     * Works only after initActionBar has found the title view; otherwise the call does nothing.
     */
    public void setTitle(String title) {
        if(mTitleTextView !=null) mTitleTextView.setText(title);
    }



    /**
     * Builds the fragment for the given tag and shows it. The ADD_NAME_FRAG and LIBRARY_FRAG
     * fragments receive deviceId as a "deviceId" argument, and ManagePhotosFragment gets none.
     */
    public void forwardFrag(String lastFragTag){
        Fragment frag = null;
        if(ADD_NAME_FRAG.equals(lastFragTag)){
            frag = new AddNewProfileNameFragment();
            Bundle b = new Bundle();
            b.putString("deviceId", deviceId);
            frag.setArguments(b);
        }
        // ADD_NAME_FRAG matches neither branch of this if/else, so the fragment built above is
        // kept.
        if(ADD_IMAGE_FRAG.equals(lastFragTag)){
            frag = new ManagePhotosFragment();
        }else if(LIBRARY_FRAG.equals(lastFragTag)){
            frag = new LibraryFragment();
            Bundle b = new Bundle();
            b.putString("deviceId", deviceId);
            frag.setArguments(b);
        }

        // A null tag, or any tag without a branch (CAM_POSITION_TIPS_FRAG among them), leaves frag
        // null and ends the activity.
        if(frag != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, frag, lastFragTag);
            transaction.addToBackStack(lastFragTag);
            transaction.commit();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The arrow goes through onBackPressed, so it pops the fragment back stack just like
            // the system back key.
            case R.id.actionbar_back_arrow:
                onBackPressed();
                break;
        }
    }
}
