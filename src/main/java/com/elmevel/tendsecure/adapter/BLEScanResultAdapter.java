/*
 * Lists Bluetooth devices found by a scan and keeps only named devices whose names fit the device
 * type given when the adapter is built. addDevice drops duplicates and filtered-out devices, then
 * refreshes the list; clearDevices empties it. Each row shows the device's name and an icon chosen
 * from the device's own type. A tap reports the device to the registered selection listener.
 */
package com.elmevel.tendsecure.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BLEScanResultAdapter extends RecyclerView.Adapter<BLEScanResultAdapter.BLEDeviceViewHolder> {

    private OnSelectDeviceListener onSelectDeviceListener;
    /**
     * Rows are kept in discovery order; duplicates are detected with BluetoothDevice.equals, which
     * compares hardware addresses.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * String resource id of the device type being set up; it selects the name filters, not the row
     * icons.
     */
    private int mDefaultDeviceTypeId;

    public BLEScanResultAdapter(int defaultDeviceTypeId){
        mDefaultDeviceTypeId = defaultDeviceTypeId;
    }

    @Override
    public BLEDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ble_scan_result_item, parent, false);
        return new BLEDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BLEDeviceViewHolder holder, int position) {
        final BluetoothDevice device = deviceList.get(position);
        // The icon follows the scanned device's own type id; any type other than the flexi and
        // minion ids gets the lynx picture.
        int deviceType = Utils.getDeviceTypeId(device);
        switch(deviceType) {
            case R.string.device_type_flexi_cam:
                holder.iconImageView.setImageResource(R.drawable.flexi_front);
                break;
            case R.string.device_type_minion_cam:
                holder.iconImageView.setImageResource(R.drawable.minion_front);
                break;
            default:
                holder.iconImageView.setImageResource(R.drawable.lynx_front);
                break;


        }
        holder.nameTextView.setText(device.getName());
        // The listener is read at click time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectDeviceListener != null) {
                    onSelectDeviceListener.onSelectDevice(device);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public void setOnSelectDeviceListener(OnSelectDeviceListener onSelectDeviceListener){
        this.onSelectDeviceListener = onSelectDeviceListener;
    }

    public void addDevice(BluetoothDevice device){
        // The contains check keeps a device that the scan reports again from adding a second row.
        if(!deviceList.contains(device) && isFilteredDevice(device)) {
            deviceList.add(device) ;
            notifyDataSetChanged();
        }
    }

    /**
     * Accepts a device only if it has a non-empty name that starts with one of the filters,
     * ignoring case. For example, with the flexi type "FlexiCam-12" passes and "LynxIndoor" does
     * not.
     */
    private boolean isFilteredDevice(BluetoothDevice device) {
        boolean isFiltered = false;
        String name = device.getName();
        if (name != null && !name.isEmpty()) {
            // without filters for the default device type every named device is accepted
            String[] nameFilters = getDeviceNameFilters();
            if (nameFilters != null && nameFilters.length != 0) {
                for (String filter : nameFilters) {
                    if (name.toLowerCase().startsWith(filter.toLowerCase())) {
                        isFiltered = true;
                        break;
                    }
                }
            } else {
                isFiltered = true;
            }
        }
        return isFiltered;
    }

    /**
     * Types without a case return null, so any named device is accepted for them; the minion and
     * stuart types share one filter list.
     */
    private String[] getDeviceNameFilters() {
        String nameFilters[] = null;
        switch (mDefaultDeviceTypeId) {
            case R.string.device_type_flexi_cam:
                nameFilters = new String[] { "flexicam" };
                break;

            case R.string.device_type_lynx_indoor2:
                nameFilters = new String[] { "lynxindoor2" };
                break;

            case R.string.device_type_minion_cam:
            case R.string.device_type_stuart_cam:
                nameFilters = new String[] { "minioncam", "stuartcam" };
                break;
        }
        return nameFilters;
    }

    public void clearDevices(){
        deviceList.clear();
        notifyDataSetChanged();
    }




    class BLEDeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImageView;
        TextView nameTextView;
        BLEDeviceViewHolder(View itemView) {
            super(itemView);

            iconImageView = (ImageView) itemView.findViewById(R.id.ble_scan_result_device_icon);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);


        }


    }

    /**
     * Receives the device of the tapped row.
     */
    public interface OnSelectDeviceListener {
        void onSelectDevice(BluetoothDevice bluetoothDevice);
    }
}
