/*
 * Builds each page in code: a vertical layout with the constant's picture above its text.
 * instantiateItem adds that layout to the container and returns the layout itself as the page key,
 * so isViewFromObject compares by identity and destroyItem can remove the key directly. Page order
 * follows the enum's declaration order.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.fragment.OnboardUI.OnboardFeaturesFragment;
import com.elmevel.tendsecure.model.OnboardFeaturePagesEnum;

/**
 * One page per OnboardFeaturePagesEnum constant: its picture above its text.
 */
public class OnboardFeaturesPageAdapter extends PagerAdapter {

    private final Context mContext;

    /**
     * The host fragment follows the pages through its own page listener; the pages need nothing
     * from it.
     */
    public OnboardFeaturesPageAdapter(Context context, OnboardFeaturesFragment fragment) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Adding a constant to the enum adds a page; nothing else here needs changing.
        return OnboardFeaturePagesEnum.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // values() is in declaration order, and the pager only asks for positions 0 to getCount()
        // - 1.
        OnboardFeaturePagesEnum page = OnboardFeaturePagesEnum.values()[position];

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(mContext);
        image.setImageResource(page.getPageImageId());
        layout.addView(image);

        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setText(page.getPageTextId());
        layout.addView(text);

        // The pager does not attach the page itself; it has to be added to the container before it
        // is returned.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the very object instantiateItem returned.
        return view == object;
    }
}
