package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevel.tendsecure.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Wi-Fi (access point) set-up: pages between creating an account (page 0) and logging in with an
 * existing one (page 1). The pages live in the same fragment manager as this container, because
 * they find it by the tag "accountContainer" and pop its back stack entry with their back arrow.
 */
public class CamSetupAccountContainerFragment extends Fragment {

    public static final String INITIAL_PAGE_KEY = "initialPage";

    private ViewPager mViewPager;
    private int initialPage = 0;

    /**
     * Posted by a page to switch to the other page.
     */
    public static class OnPageChangeEvent {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialPage = args.getInt(INITIAL_PAGE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = new ViewPager(getActivity());
        // A fixed id, so the pager's pages are found again when this view is re-created.
        mViewPager.setId(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CamSetupAccountCreationFragment() : new CamSetupExistingUserLoginFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.setCurrentItem(initialPage);
        return mViewPager;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnPageChangeEvent event) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0);
    }

    public void nextPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void previousPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }
}
