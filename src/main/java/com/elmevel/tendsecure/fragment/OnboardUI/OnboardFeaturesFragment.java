/*
 * Runs the onboarding feature carousel: a ViewPager of feature pages with a row of bullet
 * indicators, a skip link, and a button row shown only on the final page. The fragment handles
 * both clicks and page changes, and each page selection repaints the bullets and swaps the skip
 * link for the button row on the last page. Skip and Get started both clear the first-use flag in
 * shared preferences, open AccountActivity at different initial pages and finish the host
 * activity. Buy device opens WebViewActivity on top instead.
 */
package com.elmevel.tendsecure.fragment.OnboardUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AccountActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.OnboardFeaturesPageAdapter;
import com.elmevel.tendsecure.model.OnboardFeaturePagesEnum;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

public class OnboardFeaturesFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * One indicator per feature page, sized from the enum so onPageSelected can index it by page
     * position.
     */
    private ImageView[] mBullet = new ImageView[OnboardFeaturePagesEnum.values().length];
    private TextView mSkipTextView;
    private LinearLayout buttonLayoutContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_features, container,
                false);
        initViews(view);
        return view;
    }

    public void initViews(View v) {
        Button mGetStartedButton = (Button) v.findViewById(R.id.get_started_button);
        Button mBuyDeviceButton = (Button) v.findViewById(R.id.buy_device_button);
        mBuyDeviceButton.setOnClickListener(this);
        mGetStartedButton.setOnClickListener(this);
        // Fills indices 0 to 3 from the layout, and every slot that onPageSelected touches must be
        // filled here. The first bullet starts dark because ViewPager does not report the initial
        // page 0 through onPageSelected.
        mBullet[0] = (ImageView) v.findViewById(R.id.onboard_feature_bullet_1);
        mBullet[1] = (ImageView) v.findViewById(R.id.onboard_feature_bullet_2);
        mBullet[2] = (ImageView) v.findViewById(R.id.onboard_feature_bullet_3);
        mBullet[3] = (ImageView) v.findViewById(R.id.onboard_feature_bullet_4);
        mBullet[0].setImageResource(R.drawable.page_indicator_black_bullet);
        buttonLayoutContainer = (LinearLayout) v.findViewById(R.id.buttons_container);
        mSkipTextView = (TextView) v.findViewById(R.id.skip_text_view);
        mSkipTextView.setOnClickListener(this);
        ViewPager mViewPager = (ViewPager) v.findViewById(R.id.onboard_feature_viewpager);
        setViewPagerAdapter(mViewPager);
    }

    public void setViewPagerAdapter(ViewPager pager) {
        OnboardFeaturesPageAdapter adapter = new OnboardFeaturesPageAdapter(getActivity(), this);
        pager.setAdapter(adapter);
        // Registering this fragment is what drives the bullet and button updates in
        // onPageSelected.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_text_view:
                // Skip opens AccountActivity at initial page 1 and Get started at page 0; both go
                // through performSkip.
                performSkip(1);
                break;
            case R.id.buy_device_button:
                goToTendWebPage();
                break;
            case R.id.get_started_button :
                goToSignUpPage();
                break;
        }
    }

    public void performSkip(int pageNum) {
        // The page number travels inside a nested Bundle: the outer Intent extra is "bundle" and
        // the inner key is "initialPage", so the receiver must unpack both levels.
        SharedPrefsHelper.setFirstUseFlag(getActivity(), false);
        Bundle accountBundle = new Bundle();
        accountBundle.putInt("initialPage", pageNum);
        Intent intentToCreateAccount = new Intent(getActivity(), AccountActivity.class);
        intentToCreateAccount.putExtra("bundle", accountBundle);
        startActivity(intentToCreateAccount);
        // Finishing the host activity takes the onboarding screen off the back stack, so Back from
        // AccountActivity does not return here.
        getActivity().finish();
    }

    public void goToTendWebPage() {
        // Unlike performSkip, this leaves the host activity running, so Back returns to the
        // carousel.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("bundleKey", 0);
        startActivity(intent);
    }

    public void goToSignUpPage() {
        performSkip(0);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // Resets every bullet to light and then darkens the selected one; for example, moving to
        // position 2 leaves only bullet 2 dark.
        for (int i = 0; i < OnboardFeaturePagesEnum.values().length; i++)
            mBullet[i].setImageResource(R.drawable.page_indicator_light_bullet);
        mBullet[position].setImageResource(R.drawable.page_indicator_black_bullet);
        handleButtonsVisibility(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        //Nothing to do
    }

    private void handleButtonsVisibility(int position) {
        // Only the last page shows the button row. With four pages, position 3 shows the buttons
        // and hides Skip, and positions 0 to 2 do the opposite.
        if (position == OnboardFeaturePagesEnum.values().length - 1) {
            setButtonVisible(true);
        } else
            setButtonVisible(false);
    }

    public void setButtonVisible(boolean isVisible) {
        if (isVisible) {
            buttonLayoutContainer.setVisibility(View.VISIBLE);
            mSkipTextView.setVisibility(View.GONE);
        } else {
            mSkipTextView.setVisibility(View.VISIBLE);
            buttonLayoutContainer.setVisibility(View.GONE);
        }

    }


}
