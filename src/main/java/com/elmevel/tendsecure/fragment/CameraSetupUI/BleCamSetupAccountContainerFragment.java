/*
 * Hosts the account setup pages of BLE camera setup in a ViewPager backed by
 * BleAccountContainerPagerAdapter. It starts at the page index passed under INITIAL_PAGE_KEY and
 * keeps a title above the pager in step with the current page. onCreate reads the index.
 * onViewCreated builds the adapter with the child fragment manager and this fragment's arguments,
 * selects the starting page and sets its title. After that, onPageSelected keeps the title
 * current, and onItemNavigation lets a page jump to another page by class. BLE connection changes
 * drive a reconnecting dialog and are forwarded to the current page.
 */
package com.elmevel.tendsecure.fragment.CameraSetupUI;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.BleAccountContainerPagerAdapter;
import com.elmevel.tendsecure.listener.BleCamConnectionListener;
import com.elmevel.tendsecure.view.TendTextView;

public class BleCamSetupAccountContainerFragment extends BleCamSetupBaseFragment
        implements BleAccountContainerPagerAdapter.OnItemNavigationListener, BleCamConnectionListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String INITIAL_PAGE_KEY = "initialPage";
    public static String camServerDomail;

    private TextView mTitleTextView;
    private BleAccountContainerPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Stays 0, the first page, when the fragment has no arguments.
     */
    private int initialPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }
    public void getPassedArguments(){
        Bundle b=getArguments();
        if(b != null){
            // getInt also returns 0 for a missing key, so a Bundle without INITIAL_PAGE_KEY opens
            // the first page.
            initialPage = b.getInt(INITIAL_PAGE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ble_account_container, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TendTextView backTextView = (TendTextView) view.findViewById(R.id.camera_setup_back_arrow);
        backTextView.setOnClickListener(this);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);

        // The adapter receives this fragment's whole arguments Bundle, including initialPage and
        // any deviceTypeId put there by the account access screen.
        mPagerAdapter = new BleAccountContainerPagerAdapter(getChildFragmentManager(), getArguments());
        mPagerAdapter.setmOnItemNavigationListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(initialPage);
        // The title is set directly because selecting the page a fresh pager already shows, such
        // as page 0, causes no page change and so no onPageSelected call.
        setTitle(initialPage);

    }

    private void setTitle(int itemPosition) {
        int titleStringId = mPagerAdapter.getTitleStringId(itemPosition);
        mTitleTextView.setText(titleStringId);
    }

    @Override
    public void onItemNavigation(Class classOfPage) {
        // The adapter maps the requested page class to its index, and the pager then moves there;
        // onPageSelected follows and updates the title.
        int indexToNavigate = mPagerAdapter.getNavigatedIndexByClassName(classOfPage);
        mViewPager.setCurrentItem(indexToNavigate);
    }



    @Override
    public void onDeviceConnectionChanged(int status, int newState) {
        if(newState == BluetoothGatt.STATE_CONNECTED){
            dismissProgressDialog();
        }else if(newState == BluetoothGatt.STATE_DISCONNECTED){
            showProgressDialog(R.string.ble_device_reconnecting);
        }
        // The event goes on to the page at the current pager position. That page must implement
        // BleCamConnectionListener, or the cast throws ClassCastException.
        int currPosition = mViewPager.getCurrentItem();
        BleCamConnectionListener camSetupPage = (BleCamConnectionListener) mPagerAdapter.getItem(currPosition);
        camSetupPage.onDeviceConnectionChanged(status, newState);
    }


    @Override
    public boolean isNeedReconnect() {
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_setup_back_arrow:
                // Back is passed to the activity rather than handled by this container directly.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

}
