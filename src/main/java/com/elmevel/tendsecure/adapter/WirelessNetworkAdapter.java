/*
 * Shows a list of wireless networks, one row per WirelessNetworkModel, with the SSID, a lock icon
 * when the network is secure and a signal icon picked from a strength level of 1 to 5. Rows are
 * recycled through convertView, and the adapter keeps the caller's list itself rather than a copy.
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
import com.elmevel.tendsecure.model.WirelessNetworkModel;

import java.util.ArrayList;

public class WirelessNetworkAdapter extends BaseAdapter {

    /**
     * The caller's list by reference, so edits to it show after notifyDataSetChanged.
     */
    private ArrayList<WirelessNetworkModel> mItems;
    private Context mContext;

    public WirelessNetworkAdapter(Context context, ArrayList<WirelessNetworkModel> list) {
        mItems = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? 0 : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when there is no recycled one to reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cam_setup_wireless_network_list_row, null);

        }
        // Reads the list directly rather than through getItem, so each position must exist in
        // mItems.
        WirelessNetworkModel wirelessNetworkItem = mItems.get(position);

        if (wirelessNetworkItem != null) {
            TextView networkName = (TextView) view.findViewById(R.id.onboard_wireless_network_name);
            ImageView isSecureIcon = (ImageView) view.findViewById(R.id.onboard_wireless_secure_icon);
            ImageView signalStrengthIcon = (ImageView) view.findViewById(R.id.onboard_wireless_signal_strength_icon);

            // Each child view is null-checked, so a row layout missing one of them still renders
            // the rest.
            if (networkName != null)
                networkName.setText(wirelessNetworkItem.getNetworkSsid());

            if (isSecureIcon != null) {
                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
                if (wirelessNetworkItem.isSecure())
                    isSecureIcon.setVisibility(View.VISIBLE);

                else
                    isSecureIcon.setVisibility(View.INVISIBLE);
            }

            if (signalStrengthIcon != null) {
                // Strength maps in steps of 20 percent, e.g. 3 shows the 60 icon; values outside 1
                // to 5 leave whatever image the recycled row or layout already had.
                switch (wirelessNetworkItem.getSignalStrength()) {
                    case 1:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_20);
                        break;

                    case 2:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_40);
                        break;

                    case 3:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_60);
                        break;

                    case 4:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_80);
                        break;

                    case 5:
                        signalStrengthIcon.setImageResource(R.drawable.wireless_icon_100);
                        break;
                }
            }

        }

        return view;
    }
}
