package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.elmevel.tendsecure.adapter.CameraSettingsOptionAdapter;
import com.elmevel.tendsecure.model.CameraSettingOptionsModel;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Offers a list of time zones for one device. A tap saves the zone id, sends it to the device and
 * closes the host activity. Zones are Java/IANA ids, as the camera set-up sends them.
 */
public class TimezoneFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The zones offered, west to east.
     */
    private static final String[] ZONE_IDS = {
            "Pacific/Midway", "Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles",
            "America/Phoenix", "America/Denver", "America/Chicago", "America/Mexico_City",
            "America/New_York", "America/Halifax", "America/St_Johns", "America/Sao_Paulo",
            "America/Argentina/Buenos_Aires", "Atlantic/South_Georgia", "Atlantic/Azores",
            "Europe/London", "Europe/Berlin", "Africa/Lagos", "Europe/Athens", "Africa/Cairo",
            "Europe/Moscow", "Asia/Riyadh", "Asia/Tehran", "Asia/Dubai", "Asia/Kabul",
            "Asia/Karachi", "Asia/Kolkata", "Asia/Kathmandu", "Asia/Dhaka", "Asia/Bangkok",
            "Asia/Shanghai", "Asia/Hong_Kong", "Asia/Singapore", "Australia/Perth", "Asia/Tokyo",
            "Asia/Seoul", "Australia/Darwin", "Australia/Adelaide", "Australia/Brisbane",
            "Australia/Sydney", "Pacific/Guam", "Pacific/Noumea", "Pacific/Auckland",
            "Pacific/Tongatapu"};

    private Device mDevice;
    private ArrayList<CameraSettingOptionsModel> mZoneList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArgument();
    }

    /**
     * The device id takes precedence over the alias. If neither is passed, mDevice stays null.
     */
    public void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceId = bundle.getString("deviceId");
            String deviceAlias = bundle.getString("deviceAlias");
            if (deviceId != null) {
                mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            } else if (deviceAlias != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mZoneList = new ArrayList<>();
        for (String zoneId : ZONE_IDS) {
            CameraSettingOptionsModel model = new CameraSettingOptionsModel();
            model.setZoneId(zoneId);
            model.setDisplayName(getTimeZoneDisplayName(zoneId));
            mZoneList.add(model);
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new CameraSettingsOptionAdapter(getActivity(), mZoneList, 2));
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * The label of a zone id, e.g. "(GMT-08:00) Pacific Standard Time - Los Angeles". A value that
     * is not a known zone id, such as the stored default "Pacific Standard Time", is returned as
     * it is. Needs no context, so it also works on an instance that is not attached.
     */
    public String getTimeZoneDisplayName(String zoneId) {
        if (zoneId == null) {
            return "";
        }
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        if (!timeZone.getID().equals(zoneId)) {
            return zoneId;
        }

        int offsetMinutes = timeZone.getRawOffset() / 60000;
        String offset = String.format(Locale.US, "%c%02d:%02d", offsetMinutes < 0 ? '-' : '+',
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        String city = zoneId.substring(zoneId.lastIndexOf('/') + 1).replace('_', ' ');
        return "(GMT" + offset + ") " + timeZone.getDisplayName(false, TimeZone.LONG, Locale.getDefault())
                + " - " + city;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String zoneId = mZoneList.get(position).getZoneId();
        SharedPrefsHelper.setTimeZoneId(getActivity(), zoneId);
        DeviceUpdateUtil.SHARED_INSTANCE.setTimeZone(mDevice, zoneId);

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
