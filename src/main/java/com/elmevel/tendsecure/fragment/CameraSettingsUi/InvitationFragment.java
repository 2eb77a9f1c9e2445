/*
 * Lets the user share a camera by email. newInstance puts the device id in the arguments, onCreate
 * reads it back and sets the host activity's title, and onCreateView binds the two text fields.
 * The share button validates the address and POSTs a JSON invitation on a background thread. That
 * thread returns the HTTP status, and onPostExecute shows a toast on 200 and closes the page for
 * every result while the fragment is still attached. A second path builds an invitation object for
 * the device manager, which reports back through this fragment's listener callbacks; those
 * callbacks also close the page.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.UserInvitation;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;
import com.elmevel.tendsecure.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InvitationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class InvitationFragment extends Fragment implements DevicesManager.UserInvitationListener {

    /**
     * Filled in by the binding class when onCreateView calls ButterKnife.bind; before that, and
     * after unbind, both fields are null.
     */
    @BindView(R.id.invitaion_email_address_edit_text)
    EditText _emailEditText;

    @BindView(R.id.invitation_body_edit_text)
    EditText _invitationMsgEditText;

    /**
     * Read once in onCreate from the "deviceId" argument, and stays null if the fragment was given
     * no arguments.
     */
    private String deviceId;

    public InvitationFragment() {
    }


    /**
     * Puts the id in the arguments Bundle, which the system keeps when it recreates the fragment,
     * and onCreate reads it back under the same key.
     */
    public static InvitationFragment newInstance(String deviceId) {
        InvitationFragment fragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("deviceId");
        }
        // The cast requires the host to be CameraSettingsOptionActivity, and any other host throws
        // ClassCastException here.
        CameraSettingsOptionActivity settingsOptionActivityActivity = (CameraSettingsOptionActivity) getActivity();
        settingsOptionActivityActivity.setActionBarTitle(getString(R.string.share_camera));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invitation, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.share_btn)
    public void submit() {
        // The button uses the raw HTTP request below rather than sendInvitation.
        sendInvitationOldApi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both fields are cleared because either one may hold focus when the page stops.
        hideKeyBoard();
    }

    private void hideKeyBoard() {
        Utils.hideKeyboard(getActivity(), _emailEditText);
        Utils.hideKeyboard(getActivity(), _invitationMsgEditText);
    }


    private void sendInvitation() {
        String emailAddress = getEmailAddress();
        String message = _invitationMsgEditText.getText().toString();

        if (emailAddress != null || getView() == null) {
            UserInvitation userInvitation = new UserInvitation();
            userInvitation.setAccessType("live");
            userInvitation.setDeviceId(deviceId);
            userInvitation.setEmailAddress(emailAddress);
            userInvitation.setStatus("Active");
            userInvitation.setSmsNumber("invalid number");
            userInvitation.setNote(message);
            // 1209600000 ms is 14 × 24 × 3600 × 1000, counted from the current time.
            Date expireDate = new Date(System.currentTimeMillis() + 1209600000l);// two weeks
            userInvitation.setExpirationDttm(expireDate);
            DevicesManager devicesManager = DevicesManager.getInstance();
            // The outcome comes back through onUserInvitationSendSucceeded or
            // onUserInvitationSendFailed, since this fragment is passed as the listener.
            devicesManager.sendUserInvitation(deviceId, userInvitation, this);
        } else {
            EditText itemText = (EditText) getView().findViewById(R.id.invitaion_email_address_edit_text);
            itemText.setError(getString(R.string.error_invalid_email));
        }
    }


    private void sendInvitationOldApi() {
        String emailAddress = getEmailAddress();
        final String message = _invitationMsgEditText.getText().toString();

        // getEmailAddress returns null for blank or malformed input, so a field holding only
        // spaces ends up in the else branch and sends nothing.
        if (emailAddress != null) {

            // The body takes a list of addresses, and this list holds only the one validated
            // address.
            final JSONArray emails = new JSONArray();
            emails.put(emailAddress);
            // FAILED is returned for any exception below, so it stands for network errors as well
            // as rejected requests.
            final int OK = 200;
            final int FAILED = 400;

            AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... args) {
                    String url = ServerManager.getRestAPIBaseUrl() + "/share/invite";
                    LogUtils.println("invitation url: " + url);

                    String reqPartnerId = "YOUR_PARTNER_ID";
                    String reqLocale = "0";
                    String renrizaSession = ServerManager.getSessionId();
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("emails", emails);
                        postData.put("note", message);
                        // camAlias is added only when the device is known locally. After a
                        // JSONException the partly filled body is still sent.
                        Device device = DevicesManager.getInstance().getDeviceById(deviceId);
                        if (device != null) {
                            postData.put("camAlias", device.getDeviceAlias());
                        }
                        LogUtils.println("postData: " + postData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        URL urlObj = new URL(url);
                        HttpURLConnection huc = (HttpURLConnection) urlObj.openConnection();
                        huc.addRequestProperty("RenrizaPartnerId", reqPartnerId);
                        huc.addRequestProperty("RenrizaLocale", reqLocale);
                        huc.setRequestProperty("Authorization", "RenrizaSession " + renrizaSession);
                        huc.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        huc.setRequestProperty("AntiCSRF", "AntiCSRF");
                        // Enabling output makes HttpURLConnection send the request as a POST
                        // instead of a GET.
                        huc.setDoOutput(true);

                        OutputStreamWriter osw = new OutputStreamWriter(huc.getOutputStream());
                        String requestBody = postData.toString();
                        LogUtils.println("requestBody: " + requestBody);
                        osw.write(requestBody);
                        // Closing the writer flushes the body, which must happen before
                        // getResponseCode waits for the reply.
                        osw.close();

                        int responseCode = huc.getResponseCode();
                        // For a status of 400 or above, getInputStream throws IOException, so
                        // error replies return FAILED instead of their own code.
                        InputStream is = huc.getInputStream();

                        BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        StringBuffer sb = new StringBuffer();
                        // The body is read only for logging, and line breaks are dropped.
                        while (true) {
                            String s = br.readLine();
                            if (s == null) {
                                break;
                            }
                            sb.append(s);
                        }

                        String responseBody = sb.toString();
                        LogUtils.println("responseBody: " + responseBody);
                        // For example, 200 leads to the toast, while another success code such as
                        // 201 matches neither case but still closes the page.
                        return responseCode;

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return FAILED;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // The request can finish after the user has left, and getString and
                    // getFragmentManager need an attached fragment.
                    if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
                        return;
                    }
                    // Every result leaves this page through the one popBackStack after the switch;
                    // a 200 shows a toast first.
                    switch (result) {
                        case OK:
                            String invitationSent = String.format(
                                    getString(R.string.invitation_sent_toast_message),
                                    getEmailAddress());
                            Toast.makeText(getContext().getApplicationContext(), invitationSent, Toast.LENGTH_LONG).show();
                            break;
                        case FAILED:
                            break;
                    }
                    getFragmentManager().popBackStack();
                }
            };

            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it
            // behind them on the default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            EditText itemText = (EditText) getView().findViewById(R.id.invitaion_email_address_edit_text);
            itemText.setError(getString(R.string.error_invalid_email));
        }

    }

    private String getEmailAddress() {
        // Trimming stops leading or trailing spaces from failing the pattern.
        String emailAddress = _emailEditText.getText().toString().trim();
        if (!isValidEmail(emailAddress)) {
            emailAddress = null;
        }
        return emailAddress;
    }

    private static boolean isValidEmail(String target) {
        // The empty check short-circuits before the pattern is run.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onUserInvitationSendSucceeded() {
        // Like onPostExecute, this reads the email field again instead of using the value that was
        // sent.
        String invitationSent = String.format(getString(R.string.invitation_sent_toast_message), getEmailAddress());
        Toast.makeText(getContext().getApplicationContext(), invitationSent, Toast.LENGTH_LONG).show();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onUserInvitationSendFailed(int responseCode, ErrorResponse errorResponse) {
        // The response code and error details are ignored, and the page closes without a message.
        getFragmentManager().popBackStack();
    }


}
