/*
 * Lets the user pick the Wi-Fi network a camera should join during setup. Each resume spins the
 * refresh icon and asks a new SetupManager for the visible networks. The success callback records
 * the camera-reported current SSID, collapses duplicate SSIDs into mNetworkList and refreshes the
 * adapter built over that list. Tapping a row stores the chosen model and SSID, which
 * goToNextScreen then routes: secure networks open the password fragment, and open networks are
 * posted straight to the camera with an empty password. Every asynchronous callback first checks
 * that the activity is alive and the fragment is added before touching views or resources.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.adapter.WirelessNetworkAdapter;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.WirelessNetworkModel;
import com.elmevel.tendsecure.setup.CameraErrors;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.setup.SetupVisibleWifi;
import com.elmevel.tendsecure.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CamSetupWirelessNetworkFragment extends Fragment implements FragmentOnBackPressedListener,
        View.OnClickListener, SetupManager.onWifiListRetrievalListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SetupManager.onPostSSIDAndPasswordListener {

    /**
     * Protocol name sent for open networks in postCameraSSIDNonSecure.
     */
    private static final String SECURITY_PROTOCOL_NONE = "NONE";
    /**
     * Only this protocol shows the open/shared encryption choice and adds WEP extras to the
     * password fragment's arguments.
     */
    private static final String SECURITY_PROTOCOL_WEP = "WEP";

    private WirelessNetworkAdapter mAdapter;

    /**
     * Cleared on the first retrieveVisibleWifiList call, so the blocking dialog appears only once
     * per fragment instance; later refreshes show just the spinning icon.
     */
    private boolean isFirstTime = true;

    private TextView mSSIDTextView;
    private TextView mValidationText;
    private TextView mSearchStatus;
    private Button _nextButton;

    private RelativeLayout mEncryptModeLayout;

    private CheckBox mOpenEncryptCheckBox;
    private CheckBox mSharedEncryptCheckBox;
    private ImageView mSpinnerImageView;

    private ProgressDialog mProgressDialog;
    /**
     * Model of the chosen network; it and mSelectedNetworkSSID must both be non-null before
     * goToNextScreen proceeds.
     */
    private WirelessNetworkModel mWirelessNetworkModel;

    /**
     * Null until the user taps a row or updateWifiList auto-selects the current network; while it
     * is null, each retrieval overwrites mCurrentSSID.
     */
    private String mSelectedNetworkSSID;

    /**
     * Starts empty rather than null, so onResume can set the text field before the first retrieval
     * completes; it may become null later if a response carries no current SSID.
     */
    private String mCurrentSSID = "";

    /**
     * Shared with mAdapter; updateWifiList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<WirelessNetworkModel> mNetworkList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cam_setup_wireless_network, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the password or manual screens fetches a fresh
        // list.
        refreshVisibleWifiList();

        if (mCurrentSSID != null) {
            mSSIDTextView.setText(mCurrentSSID);
        }
    }

    /**
     * Wires every clickable view to this fragment's onClick and both checkboxes to
     * onCheckedChanged; setAdapter runs last because it needs the list view found here.
     */
    public void initViews(View view) {

        mSpinnerImageView = (ImageView) view.findViewById(R.id.refresh_image_view);
        mSpinnerImageView.setOnClickListener(this);
        mSSIDTextView = (TextView) view.findViewById(R.id.camera_ssid_edit_text);
        mSSIDTextView.setOnEditorActionListener(mEditTextActionListener);

        mValidationText = (TextView) view.findViewById(R.id.validation_text);
        mEncryptModeLayout = (RelativeLayout) view.findViewById(R.id.encryption_mode_container);
        mSearchStatus = (TextView) view.findViewById(R.id.onboard_wireless_search_status);
        mSharedEncryptCheckBox = (CheckBox) view.findViewById(R.id.shared_encryption_check_box);
        mOpenEncryptCheckBox = (CheckBox) view.findViewById(R.id.open_encryption_check_box);
        mSharedEncryptCheckBox.setOnCheckedChangeListener(this);
        mOpenEncryptCheckBox.setOnCheckedChangeListener(this);

        ListView listView = (ListView) view.findViewById(R.id.onboard_wireless_network_list);
        listView.setOnItemClickListener(this);

        TextView cannotFindNetwork = (TextView) view.findViewById(R.id.cannot_find_network_Text_view);
        cannotFindNetwork.setOnClickListener(this);

        TextView manualSetupView = (TextView) view.findViewById(R.id.manual_setup_text_view);
        manualSetupView.setOnClickListener(this);

        TextView backArrowView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);

        _nextButton = (Button)view.findViewById(R.id.camera_setup_next_button);

        backArrowView.setOnClickListener(this);
        _nextButton.setOnClickListener(this);

        setAdapter(listView);
    }

    public void setAdapter(ListView listView) {

        // Gets the application context rather than the activity.
        mAdapter = new WirelessNetworkAdapter(getActivity().getApplicationContext(), mNetworkList);
        listView.setAdapter(mAdapter);
        // Clear data after the adapter is set
        mNetworkList.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The model decides whether the WEP encryption choice is shown before the SSID is copied
        // out.
        mWirelessNetworkModel = (WirelessNetworkModel) mAdapter.getItem(position);

        handleEncryptionModeLayoutVisibility(mWirelessNetworkModel);

        mSelectedNetworkSSID = ((WirelessNetworkModel) mAdapter.getItem(position)).getNetworkSsid();
        // Copying the SSID into mCurrentSSID lets a later resume redisplay it;
        // mSelectedNetworkSSID being set also stops updateWifiList from auto-selecting another
        // network.
        mSSIDTextView.setText(mSelectedNetworkSSID);
        mCurrentSSID = mSelectedNetworkSSID;
    }

    public void handleEncryptionModeLayoutVisibility(WirelessNetworkModel model) {
        // Hiding the layout for non-WEP protocols also makes goToPasswordEditPage skip its mode
        // check, because that check tests this visibility.
        if (SECURITY_PROTOCOL_WEP.equals(model.getSecurityProtocol())) {
            mEncryptModeLayout.setVisibility(View.VISIBLE);
        } else {
            mEncryptModeLayout.setVisibility(View.GONE);
        }
    }

    public void retrieveVisibleWifiList() {
        // Show progress dialog at first launch but don't show it with manual 
        // refreshment triggered by the user
        if (isFirstTime) {
            isFirstTime = false;
            showWaitProgressBar(getActivity(), getString(R.string.dialog_wait_retrieving_wifi_list));
        }

        // A new manager per request; results come back through onWifiListRetrievalSucceeded or
        // onWifiListRetrievalFailed.
        SetupManager manager = new SetupManager();
        manager.retrieveWifiList(this);
    }

    // Spin the refresh icon while the wifi list is being retrieved
    public void startSpinningAnimation() {

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        // A repeat count of 10 plays the rotation up to eleven times; the retrieval callbacks stop
        // it earlier with clearAnimation.
        rotation.setRepeatCount(10);
        mSpinnerImageView.startAnimation(rotation);
    }

    public void refreshVisibleWifiList() {
        // Spin first, then request; both retrieval callbacks stop the spin.
        startSpinningAnimation();
        retrieveVisibleWifiList();
    }

    public void showWaitProgressBar(Context context, String msg) {

        // Replaces any earlier dialog reference, so dismissProgress can only close the most recent
        // dialog.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(msg);
        // The user cannot cancel it; it closes only through dismissProgress in a callback or in
        // onDestroy.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a dialog from outliving the fragment when it is destroyed
        // mid-request.
        dismissProgress();
        super.onDestroy();
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
                getFragmentManager().popBackStack();
                break;

            case R.id.camera_setup_next_button:

                goToNextScreen();

                break;

            case R.id.refresh_image_view:
                refreshVisibleWifiList();
                break;

            case R.id.cannot_find_network_Text_view:
                showHelpPopUp();
                break;

            case R.id.manual_setup_text_view:
                showManualFrag();
                break;
        }
    }

    private void showHelpPopUp() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wireless_net_help, null);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_txt)
                .setView(view).setCancelable(false)
                .setNegativeButton(getString(R.string.ok_txt), null)
                .show();

    }

    private void showManualFrag() {
        CamSetupManualWirelessSetupFragment fragment = new CamSetupManualWirelessSetupFragment();
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                getFragmentManager(), fragment, "wirelessManualSetup");
    }

    public void goToNextScreen() {

        // Both fields are set together by onItemClick or by the auto-selection in updateWifiList;
        // if either is missing, the user is asked to choose a network.
        if (mSelectedNetworkSSID != null && mWirelessNetworkModel != null) {

            if (isValidInput(mSelectedNetworkSSID)) {
                if (mWirelessNetworkModel.isSecure()) {

                    //Go to Password Fragment
                    goToPasswordEditPage(mSelectedNetworkSSID);
                } else {
                    // When not connected to the camera, nothing happens and no message is shown.
                    if (((CameraSetupActivity) getActivity()).isConnectedToCam()) {
                        postCameraSSIDNonSecure();
                    }
                }
            }
        } else {
            showValidation(R.string.error_choose_a_network);
        }
    }

    public void goToPasswordEditPage(String ssid) {
        // Check if wifi password requires open or shared encryption mode for WEP mode
        if (mEncryptModeLayout.getVisibility() == View.VISIBLE && !mOpenEncryptCheckBox.isChecked() && !mSharedEncryptCheckBox.isChecked()) {
            // Reached only when the WEP layout is visible and neither box is checked;
            // onCheckedChanged keeps at most one of them checked.
            showValidation(R.string.error_select_encryption_mode);
        } else {

            mValidationText.setVisibility(View.GONE);
            // Hides the keyboard before leaving so it does not stay over the next screen.
            Utils.hideKeyboard(getActivity(), mSSIDTextView);
            Bundle bundle = new Bundle();
            bundle.putString(CameraSetupActivity.SSID_NAME, ssid);
            // Pass additional WEP information
            if (SECURITY_PROTOCOL_WEP.equals(mWirelessNetworkModel.getSecurityProtocol())) {
                // WEP_OPEN true means open mode and false means shared, since the check above
                // guarantees one of the two boxes is checked.
                bundle.putBoolean(CameraSetupActivity.WEP_MODE, true);
                bundle.putBoolean(CameraSetupActivity.WEP_OPEN, mOpenEncryptCheckBox.isChecked());
            }
            CamSetupNetworkPasswordFragment fragment = new CamSetupNetworkPasswordFragment();
            fragment.setArguments(bundle);

            BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container,
                    getFragmentManager(), fragment, "wirelessPassword");
        }
    }

    public void postCameraSSIDNonSecure() {

        showWaitProgressBar(getActivity(), getString(R.string.dialog_connecting_please_wait));

        SetupManager manager = new SetupManager();

        Setup setup = new Setup();
        setup.setSSID(mSelectedNetworkSSID);
        // Open networks are posted with an empty password and the NONE protocol.
        setup.setPassword("");
        setup.setSecurityProtocol(SECURITY_PROTOCOL_NONE);

        manager.postSSIDAndPassword(setup, this);

        // Disabled once the request starts so repeated taps cannot post twice; both post callbacks
        // enable it again.
        _nextButton.setEnabled(false);

        ((CameraSetupActivity) getActivity()).showDebugInfo(setup);
    }

    // Check that the SSID is not empty
    public boolean isValidInput(String ssid) {
        if (Utils.isEmpty(ssid)) {
            showValidation(R.string.error_ssid_empty);
            return false;
        }
        return true;
    }

    public void showValidation(int resId) {
        String errorMsg = getString(resId);
        showValidation(errorMsg);
    }

    public void showValidation(String errorMsg) {

        // Null before initViews runs; the guard turns the call into a no-op then.
        if (mValidationText != null) {
            mValidationText.setText(errorMsg);
            mValidationText.setVisibility(View.VISIBLE);
        }
    }

    // Update the wifi list and remove wifi network with duplicated SSID
    public void updateWifiList(List<SetupVisibleWifi.VisibleWifi> visibleWifiList) {

        if (visibleWifiList != null) {

            // Maps each SSID to its index in mNetworkList; count matches that index because
            // entries are appended only when a new key is added.
            HashMap<String, Integer> hasMapNetworks = new HashMap<>();
            int size = visibleWifiList.size();
            // Cleared before rebuilding so each retrieval replaces the previous list instead of
            // adding to it.
            mNetworkList.clear();

            int count = 0;

            for (int i = 0; i < size; i++) {

                SetupVisibleWifi.VisibleWifi wifiInfo = visibleWifiList.get(i);

                // Networks with an empty SSID are skipped and never listed or auto-selected.
                if (wifiInfo.getSSID().isEmpty()) {
                    continue;
                }
                String securityProtocol = wifiInfo.getSecurityProtocol();
                int signalStrength = wifiInfo.getStrength();
                String key = wifiInfo.getSSID();
                boolean secure = wifiInfo.getSecure();
                String ssid = wifiInfo.getSSID();

                // Auto-selects the camera's current network when it first appears, so Next works
                // without a tap. It takes the first matching entry, which may not be the strongest
                // duplicate.
                if (mCurrentSSID != null && mCurrentSSID.equals(ssid) && mSelectedNetworkSSID == null) {
                    mSelectedNetworkSSID = mCurrentSSID;
                    mWirelessNetworkModel = new WirelessNetworkModel(ssid, secure, signalStrength, securityProtocol);
                    handleEncryptionModeLayoutVisibility(mWirelessNetworkModel);
                }

                if (!hasMapNetworks.containsKey(key)) {
                    hasMapNetworks.put(key, count);
                    mNetworkList.add(new WirelessNetworkModel(ssid, secure, signalStrength, securityProtocol));
                    count++;
                } else {
                    // Keeps the strongest entry per SSID: with "Home" at 40 then "Home" at 65, the
                    // first is added at index 0 and the second replaces it, leaving one "Home" at
                    // 65; a later "Home" at 50 is ignored, and equal strength keeps the earlier
                    // entry.
                    int position = hasMapNetworks.get(key);
                    WirelessNetworkModel updateItem = mNetworkList.get(position);
                    if (wifiInfo.getStrength() > updateItem.getSignalStrength()) {
                        mNetworkList.set(position, new WirelessNetworkModel(ssid,
                                secure, signalStrength, securityProtocol));
                    }
                }


            }
            mAdapter.notifyDataSetChanged();

            // Shows the searching text fully opaque, fades it out over 500 ms after a 300 ms
            // delay, and then the listener below swaps in the list title.
            mSearchStatus.setText(R.string.onboard_wireless_network_list_title_looking);
            mSearchStatus.setAlpha(1f);
            mSearchStatus.animate().alpha(0f).setStartDelay(300).setDuration(500).setListener(mSearchStatusAnimatorListener);
        }
    }

    Animator.AnimatorListener mSearchStatusAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Restores full opacity after the fade so the new title is visible.
            mSearchStatus.setAlpha(1f);
            mSearchStatus.setText(R.string.onboard_wireless_network_list_title);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Pressing Done on the keyboard runs the same checks and navigation as the Next button;
     * returning true consumes the action.
     */
    private TextView.OnEditorActionListener mEditTextActionListener =  (typedText, actionId, event) -> {

        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            goToNextScreen();
            handled = true;
        }
        return handled;
    };

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.open_encryption_check_box:
                // Unchecking the other box calls this method again with isChecked false, which
                // changes nothing, so there is no loop; both boxes can still end up unchecked.
                if (isChecked) {
                    mSharedEncryptCheckBox.setChecked(false);
                }
                break;
            case R.id.shared_encryption_check_box:
                if (isChecked) {
                    mOpenEncryptCheckBox.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onWifiListRetrievalSucceeded(SetupVisibleWifi visibleWifi) {

        // Results can arrive after the fragment has left its activity, when getString and view
        // work would fail, so the callback returns early.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }
        dismissProgress();
        if (mSpinnerImageView != null) {
            // Stops the refresh icon regardless of how many repeats remain.
            mSpinnerImageView.clearAnimation();
        }

        if (visibleWifi != null) {

            // Overwritten on each retrieval while no network is selected. The field shows it only
            // while no network is selected.
            if (mSelectedNetworkSSID == null) {
                mCurrentSSID = visibleWifi.getCurrent();
            }

            // Keep a network chosen by the user and skip the "asmtest" network
            if (mSelectedNetworkSSID == null && mCurrentSSID != null && !mCurrentSSID.equals("asmtest")) {
                mSSIDTextView.setText(mCurrentSSID);
            }

            if (visibleWifi.getVisibleWifiList() != null) {
                updateWifiList(visibleWifi.getVisibleWifiList());
            }
        }

    }

    public void goToRegisterNewAccount() {

        Fragment fragment = new CamSetupAccountContainerFragment();
        BaseFragmentActivity.replaceFragment(R.id.container, getFragmentManager(), fragment, "accountContainer");
    }

    @Override
    public void onWifiListRetrievalFailed() {

        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }

        dismissProgress();
        if (mSpinnerImageView != null) {
            mSpinnerImageView.clearAnimation();
        }

        if (isAdded()) {
            showValidation(R.string.error_wifi_retrieval_failed);
        }
    }

    @Override
    public void onPostSSIDAndPasswordSucceeded(CameraResponse response) {

        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }

        dismissProgress();
        // Enabled again before navigating so the button works if the user comes back to this
        // screen.
        _nextButton.setEnabled(true);

        // Moves on to account setup; unlike the other transitions here, it uses replaceFragment
        // without the slide animation.
        goToRegisterNewAccount();
        ((CameraSetupActivity) getActivity()).showDebugInfo(response);
    }


    @Override
    public void onPostSSIDAndPasswordFailed(CameraResponse response) {

        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }

        dismissProgress();
        _nextButton.setEnabled(true);
        // The camera response is turned into a readable message in the validation text, and the
        // user stays here to retry.
        showValidation(CameraErrors.generateCamErrorMsg(getActivity(), response));
        ((CameraSetupActivity) getActivity()).showDebugInfo(response);
    }
}
