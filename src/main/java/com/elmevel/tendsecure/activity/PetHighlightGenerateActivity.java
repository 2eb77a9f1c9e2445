/*
 * Builds a bare FrameLayout with the id R.id.container as its whole content, so the fragment
 * helpers and back handling of BaseFragmentActivity work on it. It then sets up the custom action
 * bar, whose back arrow goes through onBackPressed like the back key. On a fresh start it adds
 * HighLightsFragment with the camera alias as its argument. setTitle and hideActionBar let the
 * hosted pages change the bar.
 */
package com.elmevel.tendsecure.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.fragment.CameraSettingsUi.HighLightsFragment;
import com.elmevel.tendsecure.util.Utils;

/**
 * Hosts the pet highlight reel screens of one camera (extra "deviceAlias") under the custom action
 * bar: HighLightsFragment first, then the reel and music pages it opens in R.id.container.
 */
public class PetHighlightGenerateActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id must be R.id.container, because the base class's onBackPressed finds the current
        // fragment by this id.
        container.setId(R.id.container);
        setContentView(container);

        initActionBar();

        // After recreation the fragment manager restores the fragments itself; adding here again
        // would stack a second HighLightsFragment.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceAlias", getIntent().getStringExtra("deviceAlias"));
            HighLightsFragment fragment = new HighLightsFragment();
            fragment.setArguments(bundle);
            // No back stack entry is made, so the back stack count is 0 on this first page and
            // back leaves the activity.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utils.setActionbarSettings(actionBar);
            View customActionBarView = actionBar.getCustomView();
            // mTitleTextView stays null when there is no action bar, and setTitle then does
            // nothing.
            mTitleTextView = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backArrowTextView.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * The highlight reel page is full screen, without the action bar.
     */
    public void hideActionBar(boolean hide) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (hide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_arrow) {
            // Using onBackPressed means a fragment that listens for back handles the arrow the
            // same way as the back key.
            onBackPressed();
        }
    }
}
