package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs. getItem returns the instances added, in the order added, so callers can
 * cast a position back to its fragment.
 */
public class MainActivityPagerAdapter extends FragmentPagerAdapter {

    /**
     * Icon-font glyph of each tab, by position: live, events, more.
     */
    private static final int[] TAB_ICONS = {
            R.string.icon_video_camera, R.string.icon_motion_detection, R.string.icon_settings};

    private final Context mContext;
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public MainActivityPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Builds the tab's view: an icon above the title, with ids tab_icon and tab_title. Both start
     * grey; MainActivity colours the selected tab.
     */
    public View getTabView(int position) {
        LinearLayout tab = new LinearLayout(mContext);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int grey = ContextCompat.getColor(mContext, R.color.tend_grey);

        TextView icon = new TextView(mContext);
        icon.setId(R.id.tab_icon);
        icon.setGravity(Gravity.CENTER);
        icon.setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constants.TEND_FONT));
        icon.setTextSize(20);
        icon.setTextColor(grey);
        if (position < TAB_ICONS.length) {
            icon.setText(TAB_ICONS[position]);
        }
        tab.addView(icon);

        TextView title = new TextView(mContext);
        title.setId(R.id.tab_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(12);
        title.setTextColor(grey);
        title.setText(mTitles.get(position));
        tab.addView(title);
        return tab;
    }
}
