/*
 * Maps each page position to a new fragment of its kind. FragmentPagerAdapter calls getItem only
 * when the manager holds no fragment for that position yet, and then keeps the one returned.
 */
package com.elmevel.tendsecure.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elmevel.tendsecure.fragment.AuthenticationUI.AccountCreationFragment;
import com.elmevel.tendsecure.fragment.AuthenticationUI.ForgotPasswordFragment;
import com.elmevel.tendsecure.fragment.AuthenticationUI.ForgotUsernameFragment;
import com.elmevel.tendsecure.fragment.AuthenticationUI.LoginFragment;

/**
 * The account pages: 0 sign up, 1 log in, 2 forgot password, 3 forgot username. The pages move to
 * their neighbours through AccountActivity.previousPage/nextPage, so the order matters.
 */
public class AccountPagerAdapter extends FragmentPagerAdapter {

    public AccountPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AccountCreationFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ForgotUsernameFragment();
            // Covers position 1 and any other value, so an out-of-range position still gives the
            // login page.
            default:
                return new LoginFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases above, so the pager asks for positions 0 to 3 only.
        return 4;
    }
}
