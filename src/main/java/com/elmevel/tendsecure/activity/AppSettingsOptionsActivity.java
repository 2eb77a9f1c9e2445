/*
 * Shows one settings sub-screen, chosen by an integer mode from the launching intent, under a
 * custom action bar with its own title and back arrow. The mode picks one of five fragments. That
 * fragment replaces the container's content and is pushed onto the back stack. Back presses pop
 * that stack while it holds more than one entry and otherwise finish, so the first fragment is not
 * popped off to leave an empty container. The action-bar arrow routes through the same back logic.
 */
package com.elmevel.tendsecure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.AppSettingsUI.AdvancedAppSettingsFragment;
import com.elmevel.tendsecure.fragment.AppSettingsUI.ChangeEmailFragment;
import com.elmevel.tendsecure.fragment.AppSettingsUI.ChangePasswordFragment;
import com.elmevel.tendsecure.fragment.AppSettingsUI.HelpFragment;
import com.elmevel.tendsecure.fragment.AppSettingsUI.ProductSupportSelectionFragment;
import com.elmevel.tendsecure.util.Utils;

public class AppSettingsOptionsActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String BUNDLE_KEY = "ACCOUNT_OPTION";
    public static final String MODE = "mode";
    public static final int CHANGE_EMAIL_MODE = 1;
    public static final int CHANGE_PASSWORD_MODE = 2;
    public static final int ADVANCED_SETTINGS_MODE = 3;
    public static final int HELP_MODE = 4;
    public static final int PRODUCT_SUPPORT_SELECT = 5;

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings_options);

        ActionBar actionBar = getSupportActionBar();
        initActionBar(actionBar);

        getPassedIntent();
    }

    public void getPassedIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(BUNDLE_KEY);
        if (bundle != null) {
            // A missing MODE key yields 0, which matches none of the mode constants.
            int mode_type = bundle.getInt(MODE);
            showFragment(mode_type);
        }
    }

    /**
     * With a null action bar the title view stays unset, and setTitle then does nothing.
     */
    public void initActionBar(ActionBar actionBar) {
        if(actionBar != null) {
            Utils.setActionbarSettings(actionBar);
            // The title and back-arrow views come from the action bar's custom view; the title
            // view is kept for setTitle.
            View customActionBarView = actionBar.getCustomView();
            mTitleTextView = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backArrowTextView.setOnClickListener(this);
        }
    }

    /**
     * Writes to the custom action-bar title view rather than the window title, and does nothing
     * when that view was never found.
     */
    public void setTitle(String title) {
        if(mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void showFragment(int type){
        Fragment fragment = null;

        switch (type) {
            case CHANGE_EMAIL_MODE:
                fragment = new ChangeEmailFragment();
                break;
            case CHANGE_PASSWORD_MODE:
                fragment = new ChangePasswordFragment();
                break;
            case ADVANCED_SETTINGS_MODE:
                fragment = new AdvancedAppSettingsFragment();
                break;
            case HELP_MODE:
                fragment = new HelpFragment();
                break;
            case PRODUCT_SUPPORT_SELECT:
                fragment = new ProductSupportSelectionFragment();
                break;
        }

        // addToBackStack makes even the first fragment a back-stack entry, which is why
        // onBackPressed finishes at a count of one rather than zero.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManger = getSupportFragmentManager();
        // Example: with only the initial fragment the count is 1 and back finishes. After a second
        // showFragment call the count is 2, and back pops to the first fragment.
        if(fragmentManger.getBackStackEntryCount()>1) {
            fragmentManger.popBackStack();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.actionbar_back_arrow:
                onBackPressed();
                break;
        }
    }
}
