/*
 * Provides one live-video page per camera alias and keeps the aliases sorted with
 * DeviceComparator, both at construction and on each updateDeviceAlias. For each page,
 * instantiateItem inflates the layout and looks up the device by alias into the shared mDevice
 * field. It then fills in the camera name, the online or offline state and any shutdown reason, so
 * initDevice must run before initViews. A tap on a page's settings view posts an
 * MACameraSettingsEvent on the default EventBus. Pages are plain views, tagged by position and
 * removed from the container when the pager destroys them.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicePower;
import com.renriza.mobilesdk.DevicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.main.MACameraSettingsEvent;
import com.elmevel.tendsecure.util.DeviceComparator;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.view.VideoPlayerGLSurface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircularViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Prefix of each page's tag: the page at position 3 is tagged myview3, so it can be found with
     * findViewWithTag.
     */
    public static final String VIEW_TAG = "myview";
    private Context mContext;
    private List<String> mDeviceAliasList = new ArrayList<>();

    private final DeviceComparator comparator = new DeviceComparator();

    /**
     * Holds only the device of the page built most recently, since each instantiateItem overwrites
     * it.
     */
    private Device mDevice;

    public CircularViewPagerAdapter(Context context, List<String> deviceAliasList) {
        mContext = context;
        mDeviceAliasList.clear();
        mDeviceAliasList.addAll(deviceAliasList);
        // The list is copied before sorting, so the caller's list keeps its own order.
        Collections.sort(mDeviceAliasList, comparator);
    }

    public void updateDeviceAlias( List<String> deviceAliasList) {
        mDeviceAliasList.clear();
        mDeviceAliasList.addAll(deviceAliasList);
        Collections.sort(mDeviceAliasList, comparator);
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        // Returns null for an empty list; any other position must be in range.
        return (mDeviceAliasList == null || mDeviceAliasList.isEmpty()) ? null : mDeviceAliasList.get(position);
    }

    @Override
    public int getCount() {
        return mDeviceAliasList == null ? 0 : mDeviceAliasList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_live_video, container, false);

        // mDevice must be set before initViews, which reads it to fill the page.
        initDevice(position);
        initViews(view);

        view.setTag(VIEW_TAG + position);
        container.addView(view);
        return view;
    }

    private void initDevice(int position) {
        mDevice = DevicesManager.getInstance().getDeviceByAlias(getItem(position));
    }

    private void initViews(View view) {
        VideoPlayerGLSurface videoPlayerGLSurface = (VideoPlayerGLSurface) view.findViewById(R.id.glSurfaceView);
        TextView cameraNameText = (TextView) view.findViewById(R.id.camera_display_name);
        LinearLayout offlineIconLayout = (LinearLayout) view.findViewById(R.id.offline_icon_layout);
        LinearLayout playIconLayout = (LinearLayout)view.findViewById(R.id.play_icon_layout);
        TextView cameraSettingsView = (TextView) view.findViewById(R.id.camera_setting_view);
        cameraSettingsView.setOnClickListener(this);
        View progressView = view.findViewById(R.id.orgami_progress_layout);
        // With no device for the alias, the page keeps the layout's default visibility and text,
        // apart from the settings click listener set above.
        if (mDevice != null) {
            cameraNameText.setText(mDevice.getSettings().getDisplayName());
            if (!Utils.isDeviceOnline(mDevice)) {
                videoPlayerGLSurface.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                playIconLayout.setVisibility(View.INVISIBLE);
                offlineIconLayout.setVisibility(View.VISIBLE);

                // Only overheat and low battery change the offline texts and hide the tooltip
                // button; any other reason, or none, keeps the layout's default offline text.
                if (mDevice.getStatus().getPower() != null && mDevice.getStatus().getPower().getShutdownReason() != null) {
                    TextView title = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_desc_title);
                    TextView body = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_desc_body);
                    TextView tooltipButton = (TextView) offlineIconLayout.findViewById(R.id.offline_icon_tooltip_button);
                    DevicePower.ShutdownReason reason = mDevice.getStatus().getPower().getShutdownReason();
                    if (reason == DevicePower.ShutdownReason.BATTERY_OVERHEAT) {
                        title.setText(R.string.offline_icon_desc_cam_hot_title);
                        body.setText(R.string.offline_icon_desc_cam_hot_body);
                        tooltipButton.setVisibility(View.GONE);
                    } else if (reason == DevicePower.ShutdownReason.BATTERY_LOW) {
                        title.setText(R.string.offline_icon_desc_batt_low_title);
                        body.setText(R.string.offline_icon_desc_batt_low_body);
                        tooltipButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Online pages show the play icon and hide the progress view; the video surface's
                // visibility is not changed here.
                offlineIconLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                playIconLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so the page leaves the container when
        // the pager drops it.
        container.removeView((View)object);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_setting_view:
                // The event carries no alias, so the same event is posted whichever page's
                // settings view was tapped.
                EventBus.getDefault().post(new MACameraSettingsEvent());
                break;

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to PagerAdapter. Because getItemPosition keeps its default of
        // POSITION_UNCHANGED, pages already built are kept as they are rather than rebuilt.
        super.notifyDataSetChanged();
    }
}
