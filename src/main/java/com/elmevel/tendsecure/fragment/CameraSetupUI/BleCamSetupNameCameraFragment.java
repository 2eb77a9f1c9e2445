/*
 * Collects a camera name, sends it to the camera over BLE with BLEManager.commandPostSettings, and
 * on success opens BleCamSetupWirelessNetworkFragment. The next button and the keyboard Done
 * action both lead to goToWirelessNetworkSelection. That method checks the trimmed text and the
 * camera connection, shows a wait dialog and posts the name. pageStatus is shared by the send
 * path, the result callbacks and onDeviceConnectionChanged, so a command that was in flight when
 * the link dropped is sent again once the link returns. A validation line shows errors and is
 * hidden again on any edit.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.setup.BLEManager;
import com.elmevel.tendsecure.setup.BleModel.ErrorResponse;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

import org.json.JSONException;
import org.json.JSONObject;

public class BleCamSetupNameCameraFragment extends BleCamSetupBaseFragment
        implements BleCamConnectionListener, BLEManager.CommandPostSettingsListener, TextWatcher, View.OnClickListener {

    /**
     * COMMANDING marks a name post whose result has not arrived yet; only that state makes a
     * reconnect resend the command. DONE and IDLE mean there is nothing to resend.
     */
    private enum PageStatus {
        IDLE,
        COMMANDING,
        DONE
    }
    private PageStatus pageStatus = PageStatus.IDLE;
    private EditText mCameraNameEditText;
    private TextView mValidationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_cam_setup_name_your_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        TextView backArrowView = (TextView) view.findViewById(R.id.camera_setup_back_arrow);
        backArrowView.setOnClickListener(this);

        displayCameraImage(view);

        mCameraNameEditText = (EditText) view.findViewById(R.id.camera_setup_name_edit_text);
        mCameraNameEditText.setOnEditorActionListener(mEditTextActionListener);
        mCameraNameEditText.addTextChangedListener(this);

        // Assumes the fragment was created with arguments; a passed-in name under TAG_DEVICE_NAME
        // pre-fills the field.
        String deviceName = this.getArguments().getString(TAG_DEVICE_NAME);
        if (deviceName != null) {
            mCameraNameEditText.setText(deviceName);
        }

        mValidationText = (TextView) view.findViewById(R.id.camera_setup_validation_text);

        Button nextButton = (Button) view.findViewById(R.id.camera_setup_next_button);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        JSONObject obj = new JSONObject();
        String camSysModel = getArguments().getString(TAG_SYSTEM_MODEL);
        // A missing or whitespace-only model is logged as the default text, so every event carries
        // the model property.
        if (camSysModel == null || camSysModel.trim().length() == 0) {
            camSysModel = Keys.amplitudeDefaultText;
        }

        try {
            obj.putOpt(Keys.amplitudeCameraSystemModelKey, camSysModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Amplitude.getInstance().logEvent(Keys.amplitudeOnboardingCameraName, obj);
    }

	private void displayCameraImage(@Nullable View view) {
        View parentView = null;
        // A null view falls back to getView(), so the method also works after onViewCreated has
        // returned.
        if (view == null) {
            parentView = this.getView();
        } else {
            parentView = view;
        }

        ImageView cameraImage = (ImageView) parentView.findViewById(R.id.camera_image);
        int imageId = getCameraImage();
        // Zero is the "no known image" result of getCameraImage, so the image view is hidden
        // instead of showing an empty frame.
        if (imageId == 0) {
            cameraImage.setVisibility(View.GONE);
        } else {
            cameraImage.setImageResource(imageId);
            cameraImage.setVisibility(View.VISIBLE);
        }
    }

  // Returns 0 when no image is known for the system model
  private int getCameraImage() {
    int camID = 0;

    String modelID = this.getArguments().getString(TAG_SYSTEM_MODEL);
    // Null is mapped to the empty string because a Java switch on a null String throws
    // NullPointerException; the empty string matches no case, so camID stays 0.
    switch(modelID == null ? "" : modelID) {
      case "Imogen-X860-I":
      case "Imogen-X860-III":
        camID = R.drawable.minion_front;
        break;

      case "Imogen-AIT8328-II":
      case "Imogen-X860-IV":
        camID = R.drawable.lynx_front;
        break;
    }

    return camID;
  }

  public void goToWirelessNetworkSelection() {
    // The text is trimmed before it is checked and sent, so "  " fails as empty, and " Porch " is
    // posted as "Porch".
    String inputName = mCameraNameEditText.getText().toString().trim();
    if (!isValidInput(inputName)) {
      showValidation(R.string.error_camera_name_cannot_be_empty);
      return;
    }
    // If the camera is not connected, nothing happens and no message is shown.
    if(isConnectedToCam()) {
      Utils.hideKeyboard(getActivity(), mCameraNameEditText);
      showProgressDialog(R.string.dialog_please_wait);
      postCameraName(inputName);
    }
  }

  public boolean isValidInput(String input) {
    if (Utils.isEmpty(input)) {
      return false;
    }
    return true;
  }

  public void postCameraName(String inputName) {
    showDebugInfo("Set Name => " + inputName);
    // The status is set before the command goes out, so a disconnect during the send leads to a
    // resend on reconnect.
    pageStatus = PageStatus.COMMANDING;
    BLEManager.getInstance().commandPostSettings(inputName , this);
  }

  /**
   * These argument keys are read by onViewCreated, onResume and getCameraImage.
   */
  public static String TAG_DEVICE_NAME = "deviceName";
  public static String TAG_SYSTEM_MODEL = "systemModel";

  public void proceedToNextFrag() {
    Fragment nextFrag = new BleCamSetupWirelessNetworkFragment();

    // Only deviceTypeId is forwarded; the name and the system model are not passed to the next
    // page.
    if (getArguments() != null) {
      Bundle args = new Bundle();
      args.putInt("deviceTypeId", getArguments().getInt("deviceTypeId"));
      nextFrag.setArguments(args);
    }
    moveToFragment(nextFrag, "wirelessNetwork");
  }

  public void showValidation(int id) {
    String errorMsg = getString(id);
    showValidation(errorMsg);
  }

  public void showValidation(String errorMsg) {
    mValidationText.setText(errorMsg);
    mValidationText.setVisibility(View.VISIBLE);
  }

  private TextView.OnEditorActionListener mEditTextActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = false;
      // Only the Done action is consumed; any other action returns false and keeps its default
      // handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        handled = true;
        goToWirelessNetworkSelection();
      }
      return handled;
    }
  };

  @Override
  public void onBackPressed() {
    Utils.hideKeyboard(getActivity(), mCameraNameEditText);
    // Clears the setup-in-progress flag before it finishes the whole activity, rather than popping
    // one fragment.
    SharedPrefsHelper.setIsDoingCamSetup(getActivity(), false);

    getActivity().finish();
  }


  @Override
  public void onDeviceConnectionChanged(int status, int newState) {
    if (newState == BluetoothGatt.STATE_CONNECTED) {
      dismissProgressDialog();
      // Resending runs the whole flow again on the field's current text, including validation and
      // the connection check.
      if (pageStatus == PageStatus.COMMANDING) {
        // resend the command after reconnecting
        goToWirelessNetworkSelection();
      }
    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
      showProgressDialog(R.string.ble_device_reconnecting);
    }
  }

  @Override
  public boolean isNeedReconnect() {
    return true;
  }

  @Override
  public void onSucceeded(Object response) {
    showDebugInfo("Set Name <= Success");
    // DONE stops any later reconnect from posting the name a second time.
    pageStatus = PageStatus.DONE;
    dismissProgressDialog();
    proceedToNextFrag();
  }

  @Override
  public void onFailed(ErrorResponse error) {
    dismissProgressDialog();
    // Returning to IDLE means a reconnect will not resend the rejected name; the user has to press
    // next again.
    pageStatus = PageStatus.IDLE;
    // Exceptions from building the message are only printed; the dialog is already dismissed, so
    // the page stays usable.
    try {
      String description = BLEManager.getInstance().getFirstErrorMessage(getActivity(), error);
      showValidation(description);
      showDebugInfo("Set Name <= Failure\n   <Message> " + description);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  // TextWatcher implementation
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // The null check matters because setText in onViewCreated fires this watcher before
    // mValidationText is assigned.
    if (mValidationText != null) {
      mValidationText.setVisibility(View.GONE);
    }
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.camera_setup_next_button:
        // get user input
        goToWirelessNetworkSelection();
        break;

      case R.id.camera_setup_back_arrow:
        // The back arrow goes through the activity's back handling, not straight to this
        // fragment's onBackPressed.
        getActivity().onBackPressed();
        break;
    }
  }
}
