/*
 * Shows On, Off and Auto night vision options for one camera and applies the one tapped. The
 * device comes from the arguments, by id when one is given and otherwise by alias. The option list
 * is attached in onActivityCreated, after initViews has set up the ListView. A tap stores the
 * row's label through SharedPrefsHelper, sends the matching IR mode through DeviceUpdateUtil, then
 * ends the host activity with RESULT_OK.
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

public class NightVisionFragment extends Fragment implements FragmentOnBackPressedListener, AdapterView.OnItemClickListener {

    private ListView nightVisionListView;
    /**
     * Stays null when neither argument is present or the lookup finds nothing; it is passed to
     * DeviceUpdateUtil unchanged.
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
            // The id takes precedence; the alias is looked up only when no id was passed.
            if (deviceId != null) {
                mDevice = DevicesManager.getInstance().getDeviceById(deviceId);
            } else if (deviceAlias != null) {
                mDevice = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_night_vision, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        nightVisionListView = (ListView) view.findViewById(R.id.option_list);
        nightVisionListView.setOnItemClickListener(this);
        // The footer is an empty, selectable View, so it sits after the three options at position
        // 3 and can be tapped.
        nightVisionListView.addFooterView(new View(getActivity()), null, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so nightVisionListView is already set when the adapter is
        // attached.
        setAdapter();
    }

    public void setAdapter() {
        // Row order fixes the positions that onItemClick switches on: 0 On, 1 Off, 2 Auto.
        ArrayList<CameraSettingOptionsModel> modelList = new ArrayList<>();
        CameraSettingOptionsModel model = new CameraSettingOptionsModel();
        model.setDisplayName(getString(R.string.mode_on_txt));
        modelList.add(model);

        model = new CameraSettingOptionsModel();
        model.setDisplayName(getString(R.string.mode_off_txt));
        modelList.add(model);

        model = new CameraSettingOptionsModel();
        model.setDisplayName(getString(R.string.night_vision_auto));
        modelList.add(model);
        CameraSettingsOptionAdapter adapter = new CameraSettingsOptionAdapter(getActivity(), modelList, 1);
        nightVisionListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the label of the tapped row. A footer tap has no such child, so nothing is stored.
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        if (checkedTextView != null) {
            String checkedOption = checkedTextView.getText().toString();
            // The value stored is the label shown on screen, not an IRMode constant.
            SharedPrefsHelper.setNightVisionMode(getActivity(), checkedOption);
        }

        switch (position) {
            case 0: {
                DeviceUpdateUtil.SHARED_INSTANCE.updateIRMode(mDevice, Device.IRMode.ON);
                break;
            }
            case 1: {
                DeviceUpdateUtil.SHARED_INSTANCE.updateIRMode(mDevice, Device.IRMode.OFF);
                break;
            }
            case 2: {
                DeviceUpdateUtil.SHARED_INSTANCE.updateIRMode(mDevice, Device.IRMode.AUTO);
                break;
            }
            // Positions outside the options, such as the footer at 3, send no update but still
            // reach the lines that finish the activity.
            default:
                break;
        }
        // The activity finishes on every tap, so a single choice closes the screen.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

    }
}
