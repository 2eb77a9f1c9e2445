/*
 * Lets the user view and change the stored server host in a full-screen dialog. onCreate reads the
 * saved host, initViews pre-fills it into the edit field, and tapping Done trims the input and
 * checks it is not empty. A valid host is saved to preferences and becomes the SDK's REST base
 * URL. The auth manager and page URLs are then refreshed and the dialog closes. Any edit hides the
 * validation message until the next submit.
 */
package com.elmevel.tendsecure.fragment.AuthenticationUI;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.SdkConfig;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.Utils;

public class ServerDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {
    
    private EditText mServerEdit;
    private TextView mValidationText;
    private String currentServer = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in initViews so the field can be pre-filled as soon as the view
        // exists.
        currentServer = SharedPrefsHelper.getTendServer(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FULL_SCREEN_DIALOG);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is shown as an ordinary embedded fragment, so the
        // window is only stretched to MATCH_PARENT in both directions when it runs as a dialog.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_dialog, container, false);
        initViews(view);
        return view;
    }
    
    public void initViews(View view) {
        mValidationText = (TextView) view.findViewById(R.id.server_validation_text);
        mServerEdit = (EditText) view.findViewById(R.id.server_edit);
        mServerEdit.setText(currentServer);
        // The listener is added after setText, so pre-filling the field does not fire
        // afterTextChanged.
        mServerEdit.addTextChangedListener(this);
        
        Button submit = (Button) view.findViewById(R.id.server_done_btn);
        submit.setOnClickListener(this);
    }
    
    /**
     * Only rejects empty input. For example, "   " is trimmed to "" by onClick, reaches this
     * check, and shows error_server_empty. Any non-empty string passes unchanged.
     */
    private boolean hasValidInput(String serverUrl) {
        boolean hasValidEntries = true;
        if (Utils.isEmpty(serverUrl)) {
            hasValidEntries = false;
            showValidation(R.string.error_server_empty);
        }
        
        return hasValidEntries;
    }
    
    public void showValidation(int resId) {
        mValidationText.setText(getString(resId));
        mValidationText.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_done_btn:
                String serverUrl = mServerEdit.getText().toString().trim();
                
                if (hasValidInput(serverUrl)) {
                    changeSever(serverUrl);
                }
                break;
            default:
        }
    }
    
    public void changeSever(String serverUrl) {
        SharedPrefsHelper.setTendServer(getActivity(), serverUrl);
        
        // The exact host "server.renriza.com" is not used as the base URL; a different fixed host
        // is set instead. Every other entry is used verbatim as the base URL.
        if ("server.renriza.com".equals(serverUrl)) {
            SdkConfig.setRestApiBaseUrl("www.renriza.com");
        }
        else {
            SdkConfig.setRestApiBaseUrl(serverUrl);
        }
        
        // Re-initialised after the base URL changes, so that authentication and the mobile page
        // URL lookup use the new server. The lookup passes no callback.
        AuthenticationManager.init();
        MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(null);
        
        //enable or disable Baidu push service as needed
        Utils.enableBaiduPushService(getContext(), Utils.isBaiduPushNeeded(getContext()));
        
        Toast.makeText(getActivity(), R.string.success_server_changed, Toast.LENGTH_SHORT).show();
        
        dismissDialog();
    }
    
    public void dismissDialog() {
        // Dismisses only if this dialog was shown under the tag "serverDialogFragment". Shown
        // under any other tag, it stays open after a successful change.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("serverDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Clears the validation message on any edit, so an error only stays visible until the user
        // starts correcting it.
        mValidationText.setVisibility(View.GONE);
    }
}
