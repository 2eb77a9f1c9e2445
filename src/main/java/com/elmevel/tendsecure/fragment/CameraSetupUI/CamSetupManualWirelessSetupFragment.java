/*
 * Lets the user type a Wi-Fi network name, password and security type by hand and sends them to
 * the camera. Input from the Next button or the keyboard Done key goes through postSSIDToCamera,
 * which validates it and checks that the activity is connected to the camera. Only then does
 * callSSIDPostAPI build a Setup or Setup1 request and hand it to SetupManager, with this fragment
 * as the result listener. A progress dialog fragment is shown before the post and dismissed in
 * either callback. On success the screen is replaced by RouterConnectionSuccessFragment; on
 * failure an error message appears in the validation text. The selected security type is shared
 * state: the type dialog sets it, and both validation and request building read it.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.setup.CameraErrors;
import com.elmevel.tendsecure.setup.CameraResponse;
import com.elmevel.tendsecure.setup.Setup;
import com.elmevel.tendsecure.setup.Setup1;
import com.elmevel.tendsecure.setup.SetupManager;
import com.elmevel.tendsecure.util.Utils;

public class CamSetupManualWirelessSetupFragment extends Fragment
        implements View.OnClickListener, TextWatcher,
        FragmentOnBackPressedListener, CompoundButton.OnCheckedChangeListener,
        SetupManager.onPostSSIDAndPasswordListener {
    private static final String PASSWORD_PROGRESS_FRAGMENT = "passProgressFrag";
    /**
     * The order matters: index 0 is the default when the type dialog first opens, and dialog
     * positions index into this array. The strings are also compared literally elsewhere
     * ("OPEN-NONE", "OPEN WEP", "SHARED WEP", and "WPA" as a substring), so renaming an entry
     * changes validation and request building.
     */
    private CharSequence mSecurityProtocolArray[] = {"WPA-WPA2", "OPEN-NONE", "OPEN WEP", "SHARED WEP"};
    /**
     * An empty string means no type has been chosen yet; hasValidInput rejects it, and
     * showTypePopUp replaces it with the first array entry.
     */
    private String mSelectedSecurityProtocol = "";
    private TextView mTypeTextView;
    private TextView mValidationText;
    private EditText mSSIDEditText;
    private EditText mPasswordEditText;
    private CheckBox mShowPasswordCheckBox;
    /**
     * The keyboard Done key on the password field submits like the Next button, but it passes the
     * SSID as typed, without the trim the Next button applies.
     */
    private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;
                postSSIDToCamera(mSSIDEditText.getText().toString()
                        , mPasswordEditText.getText().toString()
                        , mSelectedSecurityProtocol);
            }
            return handled;
        }
    };

    public CamSetupManualWirelessSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cam_manual_wireless_setup, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView inflates a new layout each time it runs, while this field keeps its value,
        // so the chosen type label is written back here.
        if (mSelectedSecurityProtocol != null && !mSelectedSecurityProtocol.isEmpty())
            mTypeTextView.setText(mSelectedSecurityProtocol);
    }

    public void initViews(View view) {
        TextView backTextView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        TextView rightArrowView = (TextView) view.findViewById(R.id.right_arrow_view);
        rightArrowView.setOnClickListener(this);

        mShowPasswordCheckBox = (CheckBox) view.findViewById(R.id.password_visibility_checkbox);
        mShowPasswordCheckBox.setOnCheckedChangeListener(this);

        mTypeTextView = (TextView) view.findViewById(R.id.type_text_view);
        mTypeTextView.setOnClickListener(this);
        mSSIDEditText = (EditText) view.findViewById(R.id.ssid_edit_text);
        // Both edit texts share this watcher, so editing either one hides the validation message.
        mSSIDEditText.addTextChangedListener(this);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        mPasswordEditText.setOnEditorActionListener(mEditTextActionListener);
        mPasswordEditText.addTextChangedListener(this);
        mValidationText = (TextView) view.findViewById(R.id.validation_text);
        Button nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_setup_back_arrow:
                getFragmentManager().popBackStack();
                break;
            case R.id.type_text_view:
                showTypePopUp();
                break;
            case R.id.right_arrow_view:
                showTypePopUp();
                break;
            case R.id.next_button:
                postSSIDToCamera(mSSIDEditText.getText().toString().trim(),
                        mPasswordEditText.getText().toString(),
                        mSelectedSecurityProtocol);
                break;
            default:
                break;

        }
    }

    private void postSSIDToCamera(String ssid, String password, String securityProtocol) {
        // The && short-circuits, so the camera connection is only checked for valid input. When
        // not connected, this method shows no message and sends nothing.
        if (hasValidInput(ssid, password, securityProtocol)
                && ((CameraSetupActivity) getActivity()).isConnectedToCam()) {
            callSSIDPostAPI(ssid, password, securityProtocol);
        }
    }

    private boolean hasValidInput(String ssid, String password, String securityProtocol) {
        boolean isValid = false;
        if (Utils.isEmpty(ssid)) {
            showValidation(R.string.error_ssid_empty);
        } else if (securityProtocol.isEmpty()) {
            showValidation(R.string.error_must_select_type);
        } else if ((securityProtocol.contains("WPA") || securityProtocol.equals("SHARED WEP") || securityProtocol.equals("OPEN WEP"))
                && password.isEmpty()) {
            showValidation(R.string.error_router_password_empty);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void showTypePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_network_type_txt));
        int position = 0;
        // The loop finds the index of the current type so its radio button is preselected. With
        // nothing chosen, merely opening the dialog already selects "WPA-WPA2", even if the user
        // closes it without tapping.
        if (!mSelectedSecurityProtocol.isEmpty()) {
            for (int i = 0; i < mSecurityProtocolArray.length; i++) {
                if (mSelectedSecurityProtocol.equals(mSecurityProtocolArray[i])) {
                    position = i;
                    mTypeTextView.setText(mSelectedSecurityProtocol);
                }
            }
        } else {
            mSelectedSecurityProtocol = (String) mSecurityProtocolArray[0];
            mTypeTextView.setText(mSelectedSecurityProtocol);
        }

        builder.setSingleChoiceItems(mSecurityProtocolArray, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedSecurityProtocol = (String) mSecurityProtocolArray[which];
                mTypeTextView.setText(mSelectedSecurityProtocol);
                // Choosing "OPEN-NONE" disables and clears the password field; any other type
                // enables it again.
                if (mSelectedSecurityProtocol.equals("OPEN-NONE"))
                    setPassEditTextAndCheckBoxEnable(false);
                else
                    setPassEditTextAndCheckBoxEnable(true);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void callSSIDPostAPI(String ssid, String password,
                                String securityProtocol) {
        // The progress dialog stays up until onPostSSIDAndPasswordSucceeded or
        // onPostSSIDAndPasswordFailed hides it.
        showWaitProgressBar(true);
        SetupManager setup = new SetupManager();

        // The menu labels are mapped to request values. "OPEN-NONE" becomes a Setup with an empty
        // password and "NONE". Both WEP labels become a Setup1 with "WEP", where wepOpen is true
        // only for "OPEN WEP"; for example, "SHARED WEP" gives wepOpen false. "WPA-WPA2" becomes a
        // Setup with the combined WPA protocol string. None of the labels matches more than one
        // branch.
        if (securityProtocol.equals("OPEN-NONE")) {
            Setup setupNone = new Setup();
            setupNone.setSSID(ssid);
            setupNone.setPassword("");
            setupNone.setSecurityProtocol("NONE");
            setup.postSSIDAndPassword(setupNone, this);
            ((CameraSetupActivity) getActivity()).showDebugInfo(setupNone);
        } else if (securityProtocol.contains("WEP")) {
            boolean isWepOpen = securityProtocol.equals("OPEN WEP");
            Setup1 setup1Wep = new Setup1();
            setup1Wep.setSSID(ssid);
            setup1Wep.setPassword(password);
            setup1Wep.setSecurityProtocol("WEP");
            setup1Wep.setWepOpen(isWepOpen);
            setup.postSSIDAndPassword(setup1Wep, this);
            ((CameraSetupActivity) getActivity()).showDebugInfo(setup1Wep);
        } else if (securityProtocol.contains("WPA")) {
            Setup setupWpaPsk = new Setup();
            setupWpaPsk.setPassword(password);
            setupWpaPsk.setSSID(ssid);
            setupWpaPsk.setSecurityProtocol("WPAPSK/WPA2PSK/WPAPSK-WPA2PSK");
            setup.postSSIDAndPassword(setupWpaPsk, this);
            ((CameraSetupActivity) getActivity()).showDebugInfo(setupWpaPsk);
        }
    }

    public void setPassEditTextAndCheckBoxEnable(boolean value) {
        mShowPasswordCheckBox.setEnabled(value);
        mPasswordEditText.setEnabled(value);
        if (value) {
            mPasswordEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_rounded_corners_black));
            mShowPasswordCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_black));
        } else {
            mShowPasswordCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.tend_grey));
            mPasswordEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rectangle_rounded_corners_grey));
            // A disabled password field is also emptied, so switching back to a secured type
            // starts with an empty password.
            mPasswordEditText.setText("");

        }
    }

    public void popBackStack() {
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
        getFragmentManager().popBackStack();
    }

    public void goToNextScreen() {
        Utils.hideKeyboard(getActivity(), mPasswordEditText);
        // Replaces this screen in R.id.container with the success fragment, under the tag
        // "accountContainer".
        BaseFragmentActivity.replaceFragmentWithSlideInOutAnim(R.id.container, getFragmentManager(), new RouterConnectionSuccessFragment(), "accountContainer");
    }

    /**
     * Does nothing unless Utils.isActivityAlive accepts the activity. When showing, any existing
     * dialog with the same tag is removed in the same transaction, so at most one is present. The
     * transaction is added to the back stack, so a back press can pop the dialog. When hiding, the
     * dialog is found by tag and dismissed if present.
     */
    public void showWaitProgressBar(boolean show) {
        if (Utils.isActivityAlive(getActivity())) {
            FragmentManager fragmentManager = getFragmentManager();

            if (show) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment prev = fragmentManager.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogFragment newFragment = new CamSetupPasswordDialogProgressFrag();
                newFragment.show(ft, PASSWORD_PROGRESS_FRAGMENT);
            } else {
                DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(PASSWORD_PROGRESS_FRAGMENT);
                if (dialogFragment != null)
                    dialogFragment.dismiss();
            }
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked)
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the message's layout space, so the form does not shift
        // while the user types.
        mValidationText.setVisibility(View.INVISIBLE);
    }

    public void showValidation(int reId) {
        mValidationText.setText(getString(reId));
        mValidationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        popBackStack();
    }


    @Override
    public void onPostSSIDAndPasswordSucceeded(CameraResponse response) {
        // The response arrives asynchronously and may come after the activity has gone or this
        // fragment has been detached. Returning here keeps the fragment-manager and getActivity
        // calls below from running in that state.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }

        showWaitProgressBar(false);
        goToNextScreen();
        ((CameraSetupActivity) getActivity()).showDebugInfo(response);

    }

    @Override
    public void onPostSSIDAndPasswordFailed(CameraResponse response) {
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return;
        }

        showWaitProgressBar(false);
        // CameraErrors turns the failed response into the user-facing text shown in place of the
        // validation message.
        mValidationText.setText(CameraErrors.generateCamErrorMsg(getActivity(), response));
        mValidationText.setVisibility(View.VISIBLE);
        ((CameraSetupActivity) getActivity()).showDebugInfo(response);
    }
}
