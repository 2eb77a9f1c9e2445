/*
 * Shows Regular and Flip rotation options for one camera and applies the one tapped. The device
 * comes from the arguments, by id first and otherwise by alias. The list is attached in
 * onActivityCreated, after initViews has set up the ListView. A tap saves the row's label through
 * SharedPrefsHelper, sends the matching Device.Rotation through DeviceUpdateUtil and finishes the
 * host activity with RESULT_OK.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.CameraSettingsOptionAdapter;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.CameraSettingOptionsModel;
import com.elmevel.tendsecure.util.DeviceUpdateUtil;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import java.util.ArrayList;

public class RotationFragment extends Fragment implements FragmentOnBackPressedListener, AdapterView.OnItemClickListener {
    private ListView rotationListView;
    /**
     * Null when no argument matched a device; it is passed to DeviceUpdateUtil unchanged.
     */
    private Device mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArgument();
    }

    public void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceId = bundle.getString("deviceId");
            String deviceAlias = bundle.getString("deviceAlias");
            // The alias is used only when no deviceId was passed.
            if (deviceId != null) {
                mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            } else if (deviceAlias != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rotation, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        rotationListView = (ListView) view.findViewById(R.id.option_list);
        rotationListView.setOnItemClickListener(this);
        // The empty footer is selectable, so it takes position 2 after the two options and can be
        // tapped.
        rotationListView.addFooterView(new View(getActivity()), null, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rotationListView is set by now, because onCreateView ran initViews first.
        setAdapter();
    }

    public void setAdapter() {
        // Row order must match the switch in onItemClick: 0 Regular, 1 Flip
        // (Device.Rotation.UPSIDE_DOWN).
        ArrayList<CameraSettingOptionsModel> modelList = new ArrayList<>();
        CameraSettingOptionsModel model = new CameraSettingOptionsModel();
        model.setDisplayName(getString(R.string.rotation_regular));
        modelList.add(model);

        model = new CameraSettingOptionsModel();
        model.setDisplayName(getString(R.string.rotation_flip));
        modelList.add(model);

        CameraSettingsOptionAdapter adapter = new CameraSettingsOptionAdapter(getActivity(), modelList, 3);
        rotationListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null for a footer tap, which has no text child, so no mode is saved.
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        if (checkedTextView != null) {
            String checkedOption = checkedTextView.getText().toString();
            // The saved value is the displayed label text.
            SharedPrefsHelper.setRotationMode(getActivity(), checkedOption);
        }

        switch (position) {
            case 0: {
                DeviceUpdateUtil.SHARED_INSTANCE.updateRotation(mDevice, Device.Rotation.REGULAR);
                break;
            }
            case 1: {
                DeviceUpdateUtil.SHARED_INSTANCE.updateRotation(mDevice, Device.Rotation.UPSIDE_DOWN);
                break;
            }
            // The footer position sends no rotation update but still finishes the activity below.
            default:
                break;
        }
        // Every tap ends the screen with RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
