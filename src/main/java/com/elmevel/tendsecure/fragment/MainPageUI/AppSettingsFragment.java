/*
 * Builds and drives the app settings list: getAppSettingsModels assembles the rows, and setAdapter
 * hands them to AppSettingsAdapter. The rows are fixed account rows, an optional advanced row, a
 * camera title, one row per device and an add-camera row. Taps go through mOnItemClickListener,
 * which matches a row by its type or its localized text and opens the matching screen or dialog.
 * Between onAttach and onDetach the fragment is on the EventBus, so camera-setting changes rebuild
 * the rows and gear clicks open camera settings. mAdapter is shared by the click listener and the
 * event handlers, and it stays null until initViews finds the list view.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.UsersManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AppSettingsOptionsActivity;
import com.elmevel.tendsecure.activity.BleCameraSetupActivity;
import com.elmevel.tendsecure.activity.CameraSettingsActivity;
import com.elmevel.tendsecure.activity.MainActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.AppSettingsAdapter;
import com.elmevel.tendsecure.events.ASGearClickEvent;
import com.elmevel.tendsecure.events.ASOnCameraSettingChangeEvent;
import com.elmevel.tendsecure.model.AppSettingsModel;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.amplitude.Keys;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppSettingsFragment extends Fragment {
    private static final String TAG = AppSettingsFragment.class.getSimpleName();
    public static final String NOTIFY_APP_SETTINGS = AppSettingsFragment.class.getSimpleName();

    /**
     * Set only by setAdapter, so it is null before the view exists; onEvent checks for that, while
     * the click listener and the is* helpers assume it is set.
     */
    private AppSettingsAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Pairs with the unregister in onDetach, so both @Subscribe handlers get events only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ASOnCameraSettingChangeEvent event){
        // An event can arrive after attach but before onCreateView builds the adapter; this guard
        // skips the rebuild in that window.
        if(mAdapter != null) {
            // Rebuilds every row from scratch, so current device names, aliases and online states
            // replace the old ones.
            mAdapter.swapItems(getAppSettingsModels());
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // A null item is logged and the tap is ignored, which keeps the is* helpers below from
            // dereferencing null.
            AppSettingsModel model = mAdapter.getItem(position);
            if(model == null){
                Log.d(TAG, "AccountSettingsModel is null for position " + position);
                return;
            }

            // Camera rows do nothing on a plain tap
            if(model.getType() == AppSettingsModel.Type.CAMERA_ITEM){
                return;
            }

            // Only the add-camera row is matched by type; the rest are matched by comparing their
            // text with the same string resources getAppSettingsModels uses, so a row's label and
            // its action stay tied together.
            if(model.getType() == AppSettingsModel.Type.ADD_CAMERA_ITEM){
                startCameraSetup();
            } else if(isLogoff(position)) {
                handleLogOff();
            } else if(isChangePassword(position)) {
                handleChangePassword();
            } else if(isChangeEmail(position)) {
                handleChangeEmail();
            } else {
                // These three checks are independent ifs, but each compares against a different
                // string, so at most one runs; a row matching none, such as the version row, does
                // nothing.
                if(isAbout(position)) {
                    handleAbout();
                }

                if(isAdvancedSettings(position)) {
                    handleAdvancedSettings();
                }

                if(isHelp(position)) {
                    handleHelp();
                }
            }
        }
    };

    private void handleLogOff() {
        // The dialog can't be dismissed by tapping outside it; only Yes calls logOff, and No just
        // closes it.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.logoff_confirmation)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logOff();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    public void logOff() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity)getActivity();
        activity.logout();
    }

    private void handleChangeEmail() {
        openAppSettingOptions("mode", 1);
    }

    private void handleChangePassword() {
        openAppSettingOptions("mode", 2);
    }

    /**
     * The id is stored under the given key inside a nested Bundle, carried in the ACCOUNT_OPTION
     * extra; callers use 1 for change email, 2 for change password, 3 for advanced settings and 4
     * for help.
     */
    private void openAppSettingOptions(String mode, int fragId) {
        Bundle bundle = new Bundle();
        bundle.putInt(mode, fragId);

        Intent intent = new Intent(getActivity(), AppSettingsOptionsActivity.class);
        intent.putExtra("ACCOUNT_OPTION", bundle);

        startActivity(intent);
    }

    private void handleAbout() {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("bundleKey", 1);
        startActivity(i);
    }

    private void handleHelp() {
        // The help screen's newsletter switch reads the cached email lists, so they are fetched first.
        UsersManager.getInstance().retrieveCurrentUserEmailSubscriptionList(new UsersManager.EmailSubscriptionListListener() {
            @Override
            public void onEmailSubscriptionListRetrievalSucceeded() {
                // Success and failure both open help (mode 4); a failed fetch does not stop the
                // screen from opening.
                openAppSettingOptions("mode", 4);
            }

            @Override
            public void onEmailSubscriptionListRetrievalFailed(int errorType, ErrorResponse errorResponse) {
                openAppSettingOptions("mode", 4);
            }
        });
    }

    private void handleAdvancedSettings() {
        openAppSettingOptions("mode", 3);
    }

    private boolean isAbout(int position) {
        // Precondition: position holds a non-null item, which the click listener has already
        // checked before calling these helpers.
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String about = getString(R.string.about);

        return about.equals(item);
    }

    private boolean isLogoff(int position) {
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String logoff = getString(R.string.logoff);

        return logoff.equals(item);
    }

    private boolean isChangeEmail(int position) {
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String changeEmail = getString(R.string.change_email);

        return changeEmail.equals(item);
    }

    private boolean isChangePassword(int position) {
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String changePassword = getString(R.string.change_password);

        return changePassword.equals(item);
    }

    private boolean isAdvancedSettings(int position) {
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String advancedSettings = getString(R.string.app_settings_advanced);

        return advancedSettings.equals(item);
    }

    private boolean isHelp(int position) {
        AppSettingsModel model = mAdapter.getItem(position);
        String item = model.getText();
        String help = getString(R.string.help);

        return help.equals(item);
    }

    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the remember-me flag on each toggle of the auto-login switch, which
            // getAppSettingsModels wires to this listener.
            SharedPrefsHelper.setRememberMe(getActivity(), isChecked);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the view event only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            Amplitude.getInstance().logEvent(Keys.amplitudeAppSettingsView);
        }
    }


    public void initViews(View view) {
        ListView lv = (ListView) view.findViewById(R.id.app_settings_list);
        // If the layout has no such list, no listener or adapter is set and mAdapter stays null.
        if(lv != null) {
            lv.setOnItemClickListener(mOnItemClickListener);
            setAdapter(lv);
        }
    }

    public void setAdapter(ListView listView) {
        mAdapter = new AppSettingsAdapter(getActivity(), getAppSettingsModels());
        listView.setAdapter(mAdapter);
    }

    /**
     * The order here is the display order. Example: with advanced_mode on and two devices there
     * are seven fixed rows, the advanced row, the title, two camera rows and the add-camera row,
     * twelve in all.
     */
    public ArrayList<AppSettingsModel> getAppSettingsModels() {
        ArrayList<AppSettingsModel> appSettingsModels = new ArrayList<>();

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.app_version),
                AppSettingsModel.Type.APP_VERSION
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.auto_login),
                AppSettingsModel.Type.CHECK_BOX,
                mCheckChangeListener
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.change_email),
                AppSettingsModel.Type.ITEM
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.change_password),
                AppSettingsModel.Type.ITEM
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.about),
                AppSettingsModel.Type.ITEM
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.help),
                AppSettingsModel.Type.ITEM
        ));

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.logoff),
                AppSettingsModel.Type.APP_VERSION
        ));

        // Should we add in the advanced settings?
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to false, so the advanced row is hidden until that preference is set to true.
        boolean advancedSettings = sharedPref.getBoolean("advanced_mode", false);

        if (advancedSettings) {
            appSettingsModels.add(new AppSettingsModel(
                    getString(R.string.app_settings_advanced),
                    AppSettingsModel.Type.ITEM
            ));
        }

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.account_settings_camera_item_title),
                AppSettingsModel.Type.TITLE
        ));

        // Camera rows go between the title and the add-camera row.
        addDevicesToList(appSettingsModels);

        appSettingsModels.add(new AppSettingsModel(
                getString(R.string.account_settings_add_new_camera),
                AppSettingsModel.Type.ADD_CAMERA_ITEM
        ));

        return appSettingsModels;
    }

    public void addDevicesToList(ArrayList<AppSettingsModel> appSettingsModels) {
        // With no DevicesManager instance no camera rows are added, so the title is followed
        // directly by the add-camera row.
        if (DevicesManager.getInstance() != null) {
            List<Device> devices = DevicesManager.getInstance().getDevices(DevicesManager.DeviceOwner.ALL, false);
            for(int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                // A lone device gets count 0; with several, counts start at 1. Example: three
                // devices get 1, 2 and 3.
                int count = i;
                if (devices.size() > 1) {
                    count += 1;
                }

                AppSettingsModel model = new AppSettingsModel(
                        device.getSettings().getDisplayName(),
                        AppSettingsModel.Type.CAMERA_ITEM,
                        device.getDeviceAlias(),
                        device.getStatus().isOnline(),
                        count
                );

                appSettingsModels.add(model);
            }
        }
    }

    @Subscribe
    public void onEvent(ASGearClickEvent event){
        // The event carries the tapped camera row's model, which supplies the alias and online
        // state.
        openCameraSettingsActivity(event.getModel());
    }

    public void openCameraSettingsActivity(AppSettingsModel model){
        // Only online cameras open settings; offline ones get the alert instead.
        if(model.isOnline()) {
            Intent intent = new Intent(getActivity(), CameraSettingsActivity.class);
            intent.putExtra("deviceAlias", model.getDeviceAlias());
            // Started from the host activity with request code 1, so the result goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 1);
        }
        else
            buildAlert();
    }

    /**
     * The alert has only a dismiss button and can't be cancelled by tapping outside it.
     */
    public void buildAlert(){
        // Show Error
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_device_offline_no_settings)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.done_text), null)
                .show();
    }

    public void startCameraSetup(){
        Intent intent = new Intent(getActivity(), BleCameraSetupActivity.class);
        startActivity(intent);
    }
}
