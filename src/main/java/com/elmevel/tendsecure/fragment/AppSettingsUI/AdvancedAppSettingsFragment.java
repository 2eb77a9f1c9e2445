/*
 * Shows the advanced app settings as a one-row list whose description is the media connection
 * type, read from default shared preferences under "media_connection_type". Tapping that row opens
 * a single-choice dialog. Choosing an entry stores its index as the new type and rebuilds the list
 * so the row's description follows. The four PREFER_MEDIA_CONNECTION_TYPE constants are the stored
 * values, and getMediaConnectionTypeFromId turns a stored value into the label used both in the
 * row and in the dialog.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.CameraSettingsAdapter;
import com.elmevel.tendsecure.model.CameraSettingsModel;

import java.util.ArrayList;

public class AdvancedAppSettingsFragment extends AppSettingsBaseFragment {

    /**
     * These are the stored preference values. The dialog lists its labels in this order, so each
     * dialog index equals the constant it names; for example, index 3 is RTP.
     */
    public static final int PREFER_MEDIA_CONNECTION_TYPE_AUTO = 0;
    public static final int PREFER_MEDIA_CONNECTION_TYPE_SERVER_RELAY = 1;
    public static final int PREFER_MEDIA_CONNECTION_TYPE_P2P_LOCAL = 2;
    public static final int PREFER_MEDIA_CONNECTION_TYPE_RTP = 3;

    /**
     * Created in setAdapter, and read by both the click listener and notifyAdapter.
     */
    private CameraSettingsAdapter mAdapter;

    @Override
    protected String getTitle() {
        return getString(R.string.app_settings_advanced);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings_advanced, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.advanced_app_settings_list);

        // Guarded so that a layout without the list still inflates, just without a listener or
        // adapter.
        if(listView != null) {
            listView.setOnItemClickListener(mOnItemClickListener);
            setAdapter(listView);
        }
    }

    private void setAdapter(ListView listView) {
        mAdapter = new CameraSettingsAdapter(getActivity(), "", getSettingsModels());
        listView.setAdapter(mAdapter);
    }

    /**
     * Builds the list from scratch on every call from the current preferences. A missing key reads
     * as 0, which shows as AUTO.
     */
    private ArrayList<CameraSettingsModel> getSettingsModels() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        ArrayList<CameraSettingsModel> settingsList= new ArrayList<>();

        // Media Connection type models
        CameraSettingsModel cameraSettingsModel = new CameraSettingsModel();
        cameraSettingsModel.setType("text");
        cameraSettingsModel.setHeadLine(getString(R.string.media_connection_type));
        int mediaConnType = pref.getInt("media_connection_type", 0);
        cameraSettingsModel.setDescription(getMediaConnectionTypeFromId(mediaConnType));
        settingsList.add(cameraSettingsModel);

        return settingsList;
    }

    /**
     * Maps 1, 2 and 3 to their names; 0 and any other value fall to the default branch and give
     * AUTO.
     */
    private String getMediaConnectionTypeFromId(int id) {
        String name;
        switch(id) {
            case PREFER_MEDIA_CONNECTION_TYPE_SERVER_RELAY:
                name = "Server Relay";
                break;
            case PREFER_MEDIA_CONNECTION_TYPE_P2P_LOCAL:
                name = "P2P Local";
                break;
            case PREFER_MEDIA_CONNECTION_TYPE_RTP:
                name = "RTP";
                break;
            default:
                name = "AUTO";
                break;
        }
        return name;
    }

    /**
     * Finds the row by comparing its headline with the media connection type string rather than by
     * its position, so adding rows above it does not change which tap opens the dialog.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get the clicked model
            CameraSettingsModel cameraSettingsModel = (CameraSettingsModel) mAdapter.getItem(position);
            if(cameraSettingsModel != null && getString(R.string.media_connection_type).equals(((CameraSettingsModel) mAdapter.getItem(position)).getHeadLine())){
                showMediaConnectionTypeSettings();
            }
        }
    };

    private void showMediaConnectionTypeSettings() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Preselects the stored type; with no stored value, the AUTO entry at index 0 is checked.
        int checkedItem = pref.getInt("media_connection_type", 0);
        // Save the chosen type and refresh the list
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor prefEditor = pref.edit();
                // which is the tapped index, saved as-is because the label array below follows the
                // constant order; tapping P2P Local stores 2.
                prefEditor.putInt("media_connection_type", which);
                // The preference is written here, before notifyAdapter reads the preferences again
                // to rebuild the row.
                prefEditor.commit();
                dialog.dismiss();
                notifyAdapter();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        CharSequence[] connectionTypes = {getMediaConnectionTypeFromId(PREFER_MEDIA_CONNECTION_TYPE_AUTO), getMediaConnectionTypeFromId(PREFER_MEDIA_CONNECTION_TYPE_SERVER_RELAY), getMediaConnectionTypeFromId(PREFER_MEDIA_CONNECTION_TYPE_P2P_LOCAL), getMediaConnectionTypeFromId(PREFER_MEDIA_CONNECTION_TYPE_RTP)};
        builder.setSingleChoiceItems(connectionTypes, checkedItem, buttonListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Replaces the adapter's models with a fresh read of the preferences, then redraws the list.
     */
    public void notifyAdapter() {
        mAdapter.updateItems(getSettingsModels());
        mAdapter.notifyDataSetChanged();
    }
}
