/*
 * Backs a two-page pager for BLE camera setup: position 0 creates an account and any other
 * position logs in an existing user. Each page is built fresh and handed the current navigation
 * listener. It also receives only the deviceTypeId copied from the bundle given at construction.
 * Page titles and the index for a navigation target are mapped here as well.
 */
package com.elmevel.tendsecure.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupAccountCreationFragment;
import com.elmevel.tendsecure.fragment.CameraSetupUI.BleCamSetupExistingUserLoginFragment;

public class BleAccountContainerPagerAdapter extends FragmentStatePagerAdapter {

    private Bundle bundle;

    private OnItemNavigationListener mOnItemNavigationListener;

    public BleAccountContainerPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        // Both fragment classes must implement ItemNavigationSetter and extend Fragment, as the
        // cast below requires.
        ItemNavigationSetter fragment;
        switch (position){
            case 0:
                fragment = new BleCamSetupAccountCreationFragment();
                break;
            default:
                fragment = new BleCamSetupExistingUserLoginFragment();
                break;
        }
        // The listener is captured when the page is created, so setmOnItemNavigationListener must
        // be called before pages are built for them to receive it.
        fragment.setOnItemNavigationListener(mOnItemNavigationListener);

        Fragment f = (Fragment)fragment;
        if (bundle != null) {
            LogUtils.println("----- getItem: position = " + position + ";   deviceTypeId = " + bundle.getInt("deviceTypeId"));
            // Only deviceTypeId is passed on; when the key is absent, getInt yields 0.
            Bundle args = new Bundle();
            args.putInt("deviceTypeId", bundle.getInt("deviceTypeId"));
            f.setArguments(args);
        }

        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public int getTitleStringId(int position){
        switch (position){
            case 0:
                return R.string.account_container_register_title;
            default:
                return R.string.account_container_login_title;
        }
    }

    public void setmOnItemNavigationListener(OnItemNavigationListener onItemNavigationListener) {
        this.mOnItemNavigationListener = onItemNavigationListener;
    }

    public interface ItemNavigationSetter {
        void setOnItemNavigationListener(OnItemNavigationListener onItemNavigationListener);
    }

    public interface OnItemNavigationListener{
        void onItemNavigation(Class fragmentNavigationClass);
    }

    /**
     * Returns 1 when the class is the account-creation fragment and 0 for any other class; for
     * example, the login fragment yields 0.
     */
    public int getNavigatedIndexByClassName(Class classOfPage){
        if(classOfPage.getName().equals(BleCamSetupAccountCreationFragment.class.getName())){
            return 1;
        }
        return 0;
    }
}
