/*
 * Hosts the account screens in a ViewPager and starts on a page chosen by the launching intent.
 * The intent bundle can also carry a logout reason. A kick-out reason makes the activity show a
 * blocking alert before the pager is built. Back navigation walks one page at a time toward the
 * initial page rather than following history, and finishes only once the pager sits on that page.
 * Any activity result with request code 1 closes this screen too.
 */
package com.elmevel.tendsecure.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.AccountPagerAdapter;

public class AccountActivity extends BaseFragmentActivity {
    public static final String BUNDLE_KEY = "bundle";
    public static final String INITIAL_PAGE_KEY = "initialPage";
    public static final String LOGOUT_REASON_KEY = "logOutKey";

    /**
     * Stays 1 when no bundle is passed; a bundle without the key gives 0, because Bundle.getInt
     * returns 0 for missing keys.
     */
    private int mInitialPage = 1;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Must run before setViewPagerAdapter, which reads mInitialPage to position the pager.
        getPassedIntent();

        initViews();
        setViewPagerAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 closes this screen whatever the resultCode is.
        if (requestCode == 1) {
            finish();
        }
    }

    public void getPassedIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(BUNDLE_KEY);
        if (bundle != null) {
            mInitialPage = bundle.getInt(INITIAL_PAGE_KEY);
            // Check if it's kicked out
            AuthenticationManager.LogoutReason logoutReason =
                    (AuthenticationManager.LogoutReason)bundle.getSerializable(AccountActivity.LOGOUT_REASON_KEY);
            // Only KICK_OUT raises the alert here, although getLogOutMsg can also describe other
            // reasons.
            if (logoutReason != null && logoutReason == AuthenticationManager.LogoutReason.KICK_OUT) {
                buildAlert(logoutReason);
            }
        }
    }

    public void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.activity_account_view_pager);
    }

    public void setViewPagerAdapter() {
        AccountPagerAdapter adapter = new AccountPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so nearby fragments are not
        // rebuilt on each swipe.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(mInitialPage);
    }

    public void setInitialPage(int initialPage){
        this.mInitialPage = initialPage;
    }

    public void nextPage() {
        // The move is bounded by the pager's current child view count, not by the adapter's page
        // count.
        if(mViewPager.getCurrentItem()<mViewPager.getChildCount()) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    public void previousPage() {
        if(mViewPager.getCurrentItem()>0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }

    public void loginPage(){
        // Jumps to page 1 only once the pager has at least one child view.
        if(mViewPager.getChildCount()>0){
            mViewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onBackPressed() {
        handleViewPagerBackPressed();
    }

    // Be careful with this method when change pages!!
    public void handleViewPagerBackPressed() {
        // Example: with initial page 1 and current page 3, back goes to 2, then 1, then finishes.
        // From page 0, back first moves forward to 1.
        if ((mViewPager.getCurrentItem() == mInitialPage)) {
            finish();
        } else{
            int position = mViewPager.getCurrentItem();
            if(position>mInitialPage){
                mViewPager.setCurrentItem(position - 1, true);
            }else{
                mViewPager.setCurrentItem(position + 1, true);
            }
        }
    }
    
	/**
	 * Maps a logout reason to a message. KICK_OUT and CONNECTION_LOST get string resources, any
	 * other reason falls back to the enum's toString, and null keeps the generic logged-out text.
	 */
	public String getLogOutMsg(AuthenticationManager.LogoutReason logoutReason) {
        String logOutMsg = getString(R.string.dialog_logged_out_msg);

        if (logoutReason != null) {
            switch (logoutReason) {
                case KICK_OUT:
        	    	logOutMsg = getString(R.string.dialog_kick_out_alert_msg);
        	        break;
                
                case CONNECTION_LOST:
                	logOutMsg = getString(R.string.error_server_connection_lost);
                	break;
                	
        	    default:
        	    	logOutMsg = logoutReason.toString();
        	    	break;
            }
        }

        return logOutMsg;
	}
	
	public void buildAlert(AuthenticationManager.LogoutReason logoutReason) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the OK button dismisses it.
        alertDialogBuilder
                .setTitle(R.string.dialog_kick_out_alert_title)
                .setMessage(getLogOutMsg(logoutReason))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_txt), (dialog, id) -> {
	                // just close
	                dialog.dismiss();
                });

        // show it
	    AlertDialog alertDialog = alertDialogBuilder.show();
	    // The message view is looked up after show(), once the dialog's views exist, and its text
	    // is then centred.
	    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
	    textView.setGravity(Gravity.CENTER);
	}
}
