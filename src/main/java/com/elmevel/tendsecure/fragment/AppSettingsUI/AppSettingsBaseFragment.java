/*
 * Base for the app settings screens: on each resume it sets the host activity's title to the
 * subclass's getTitle text.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.support.v4.app.Fragment;

import com.elmevel.tendsecure.activity.AppSettingsOptionsActivity;

public abstract class AppSettingsBaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // If the host is missing or is not an AppSettingsOptionsActivity, the exception is only
        // printed.
        try {
            getAppSettingActivity().setTitle(getTitle());    // set title
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private AppSettingsOptionsActivity getAppSettingActivity() {
        return (AppSettingsOptionsActivity) getActivity();
    }

    protected abstract String getTitle();
}
