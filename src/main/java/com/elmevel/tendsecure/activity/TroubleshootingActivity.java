/*
 * Builds its content in code: a padded TextView with the chosen item's steps, inside a ScrollView
 * so long step texts can scroll. The action bar shows the get help title and a back arrow that
 * acts as the back key.
 */
package com.elmevel.tendsecure.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.Utils;

/**
 * Shows the help steps for the problem passed in the "troubleshootingItem" extra, e.g. a camera
 * that is offline. Without the extra, the offline camera steps are shown.
 */
public class TroubleshootingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read with getSerializableExtra, so callers put a TroubleshootingItem constant here; enum
     * constants are Serializable.
     */
    public static final String TROUBLESHOOTING_ITEM_KEY = "troubleshootingItem";

    /**
     * The problems that have help steps, each with the text of its steps.
     */
    public enum TroubleshootingItem {
        OFFLINE_CAMERA(R.string.troubleshooting_offline_camera),
        OFFLINE_CAMERA_LYNX_SOLAR(R.string.troubleshooting_offline_camera_lynx_solar);

        /**
         * String resource id of the steps text, passed to setText as a resource.
         */
        private final int stepsTextId;

        TroubleshootingItem(int stepsTextId) {
            this.stepsTextId = stepsTextId;
        }

        public int getStepsTextId() {
            return stepsTextId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is null when the extra is absent, which the next check turns into the default
        // item.
        TroubleshootingItem item = (TroubleshootingItem) getIntent().getSerializableExtra(TROUBLESHOOTING_ITEM_KEY);
        if (item == null) {
            item = TroubleshootingItem.OFFLINE_CAMERA;
        }

        // Converts 16dp to pixels for this screen's density, e.g. 32 on a density of 2.0; the cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TextView stepsText = new TextView(this);
        stepsText.setPadding(padding, padding, padding, padding);
        stepsText.setText(item.getStepsTextId());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(stepsText);
        setContentView(scrollView);

        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utils.setActionbarSettings(actionBar);
            View customActionBarView = actionBar.getCustomView();
            // The title is the same for every item; only the body text depends on the extra.
            TextView titleText = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            titleText.setText(R.string.get_help);
            TextView backArrowTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backArrowTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_arrow) {
            onBackPressed();
        }
    }
}
