/*
 * Backs a list of visible Wi-Fi networks for camera setup. setVisibleWifiItems filters an incoming
 * scan list and appends it, and getView shows each network's SSID, a lock icon when it is secured
 * and a signal-strength icon. clearItems empties the list. Items are appended, not replaced, so a
 * fresh scan needs clearItems first or its rows repeat.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.setup.BleModel.VisibleWifiItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleWirelessNetworkAdapter extends BaseAdapter {

    private List<VisibleWifiItem> mItems;

    private Context mContext;

    public BleWirelessNetworkAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public VisibleWifiItem getItem(int i) {
        return  mItems != null ? mItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: a new row is inflated only when no old one is passed in, and for a
        // non-null item every field is set again below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cam_setup_wireless_network_list_row,null);
        }

        VisibleWifiItem item = mItems.get(i);
        if (item != null) {
            TextView nameView = (TextView) view.findViewById(R.id.onboard_wireless_network_name);
            nameView.setText(item.getSsid());

            ImageView secureView = (ImageView) view.findViewById(R.id.onboard_wireless_secure_icon);
            // INVISIBLE rather than GONE keeps the icon's space in the row, so open and secured
            // rows keep the same layout.
            int secureViewVisible  = item.getSecure() ? View.VISIBLE : View.INVISIBLE ;
            secureView.setVisibility(secureViewVisible);

            int imgResource = getSignalStrengthImgResource(item.getStrength());
            ImageView strengthView = (ImageView) view.findViewById(R.id.onboard_wireless_signal_strength_icon);
            strengthView.setImageResource(imgResource);
        }

        return view;
    }

    /**
     * Picks one of five icons by integer division by 20: 45 gives 2 and the 40 icon, and 100 gives
     * 5 and the 100 icon. Values below 20, or of 120 and above, match no case and give 0.
     */
    private int getSignalStrengthImgResource(int value) {
        int imgResource = 0;
        switch (value/20) {
            case 1:
                imgResource = R.drawable.wireless_icon_20;
                break;
            case 2:
                imgResource = R.drawable.wireless_icon_40;
                break;
            case 3:
                imgResource = R.drawable.wireless_icon_60;
                break;
            case 4:
                imgResource = R.drawable.wireless_icon_80;
                break;
            case 5:
                imgResource = R.drawable.wireless_icon_100;
                break;
        }
        return imgResource;
    }

    public void setVisibleWifiItems(List<VisibleWifiItem> items) {
        List<VisibleWifiItem> visibleWifiList = getFilteredVisibleWifiList(items);

        // Adds to what is already shown. The filtered list is the caller's own list object, so the
        // filtered-out entries are removed from it as well.
        mItems.addAll(visibleWifiList);
        notifyDataSetChanged();
    }

    private List<VisibleWifiItem> getFilteredVisibleWifiList(List<VisibleWifiItem> items) {
        // Removes entries in place through the iterator, which avoids a
        // ConcurrentModificationException, and returns the same list it was given, so that list
        // must support remove.
        Iterator<VisibleWifiItem> iter = items.iterator();

        while(iter.hasNext()) {
            VisibleWifiItem wifiItem = iter.next();
            // remove networks with no SSID and the networks of Tend products
            if (wifiItem.getSsid().isEmpty()
                    || wifiItem.isTendProductSsid()) {
                iter.remove();
            }
        }

        return items;
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
