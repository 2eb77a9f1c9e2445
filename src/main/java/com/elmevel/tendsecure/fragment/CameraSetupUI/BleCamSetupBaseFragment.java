/*
 * Base class for the setup pages. It owns one progress dialog, created on first use, reused by
 * later calls and dismissed on destroy. Navigation, alerts and debug text are forwarded to the
 * hosting BleCameraSetupActivity. Those calls are wrapped in try/catch and only log, so a detached
 * page fails quietly, but isConnectedToCam is not wrapped.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;

public class BleCamSetupBaseFragment extends android.support.v4.app.Fragment implements FragmentOnBackPressedListener {

    private ProgressDialog mProgressDialog;

    @Override
    public void onStop() {
        super.onStop();
        // Clears the activity's debug text whenever a page stops.
        showDebugInfo("");
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        // Dropping the reference lets any later show call build a new dialog instead of reusing
        // one from a destroyed page.
        mProgressDialog = null;
        super.onDestroy();
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(resId, null);
    }

    public void showProgressDialog(int resId, DialogInterface.OnCancelListener listener){
        String message = getString(resId);
        showProgressDialog(message, listener);
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener listener) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }

        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A null listener leaves any earlier cancel listener attached, because the listener is
        // only ever replaced and never cleared.
        if(listener != null)
            mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if(mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Failures are logged and swallowed, so navigation can silently do nothing if the page has no
     * host activity.
     */
    protected void moveToFragment(Fragment fragment, String tagName){
        try {
            getBleActivity().addFragment(fragment, tagName);
        }catch (Exception ex){
            Log.e("moveToFragment", "Exception. Maybe this page is just off screen?");
        }
    }

    protected void showAlert(int titleRedId, int msgResId){
        try {
            getBleActivity().buildAlert(titleRedId, msgResId);
        }catch (Exception ex){
            Log.e("showAlert", "Exception. Maybe this page is just off screen?");
        }
    }

    protected void showAlert(int msgResId){
        try {
            getBleActivity().buildAlert(msgResId);
        }catch (Exception ex){
            Log.e("showAlert", "Exception. Maybe this page is just off screen?");
        }
    }

    protected void showDebugInfo(String log){
        try {
            getBleActivity().showDebugInfo(log);
        }catch (Exception ex){
            Log.e("showDebugInfo", "Exception. Maybe this page is just off screen?");
        }
    }

    protected boolean isConnectedToCam(){
        return getBleActivity().isConnectedToCam();
    }

    /**
     * Throws ClassCastException under any other host activity. When detached it returns null, so
     * the unwrapped isConnectedToCam would throw.
     */
    private BleCameraSetupActivity getBleActivity(){
        return (BleCameraSetupActivity) getActivity();
    }

    /**
     * Reads "advanced_mode" from the default shared preferences. It returns false when the key is
     * missing or the read throws.
     */
    public boolean isAdvancedModeEnabled(){
        boolean enabled = false;
        try {
            enabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("advanced_mode", false);
        }catch (Exception ex){
            Log.e("isAdvancedModeEnabled", "Exception. Maybe this page is just off screen?");
        }
        return enabled;
    }

    @Override
    public void onBackPressed() {
        // Back pops the fragment back stack.
        getFragmentManager().popBackStack();
    }
}
