/*
 * Shows sharing control for one user alias on one device. If the alias matches a friend from
 * FriendsManager, it inflates the existing-friend layout, whose switch reflects and changes the
 * device's sharing for that alias; otherwise it inflates the pending-friend layout. newInstance
 * packs the device id and alias into the arguments, and onCreate copies them into fields.
 * onCreateView and the switch listener both use those fields to look up the device in
 * DevicesManager. onResume titles the host action bar with the friend's display name.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.FriendsManager;
import com.renriza.mobilesdk.RenrizaUser;
import com.renriza.mobilesdk.UserAccess;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;

import java.util.List;

public class UserAccessControlFragment  extends Fragment {

    /**
     * Both fields stay null until onCreate reads them from the arguments; onCreateView, onResume
     * and the switch listener all depend on them.
     */
    private String userAlias;
    private String deviceId;

    public UserAccessControlFragment() {
    }

    public static UserAccessControlFragment newInstance(String deviceId, String userAlias){
        UserAccessControlFragment fragment=new UserAccessControlFragment();
        Bundle argument=new Bundle();
        argument.putString("deviceId",deviceId);
        argument.putString("userAlias",userAlias);
        fragment.setArguments(argument);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
    }

    /**
     * Expects the Bundle set by newInstance. Without arguments getArguments() is null and the
     * reads below throw.
     */
    private void getPassedArguments() {
        Bundle b=getArguments();
        userAlias=b.getString("userAlias");
        deviceId=b.getString("deviceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        List<RenrizaUser> renrizaUsers = FriendsManager.getInstance().getFriends();
        // A null or empty friend list skips the loop and falls through to the pending-friend
        // layout.
        if(renrizaUsers != null && renrizaUsers.size() > 0){
            for(RenrizaUser friend: renrizaUsers){
                // Matching uses exact alias equality. The method returns inside the loop at the
                // first match, so any later friend with the same alias is never reached.
                if(friend != null && friend.getAlias() != null && friend.getAlias().equals(userAlias)) {
                    view = inflater.inflate(R.layout.user_access_control_existing_friend, container, false);
                    Switch toggleSwitch = (Switch) view.findViewById(R.id.toggle_switch);
                    Device device = DevicesManager.getInstance().getDeviceById(deviceId);
                    if (device != null) {
                        // Any exception anywhere in the settings, sharing and isSharedWith chain
                        // is swallowed, and the switch keeps the checked state from its layout.
                        try {
                            boolean isChecked  = device.getSettings().getSharing().isSharedWith(friend.getAlias());
                            toggleSwitch.setChecked(isChecked);
                        } catch (Exception e) {
                        }
                    }
                    // The listener is attached only after setChecked, so setting the initial state
                    // does not itself call share or unshare. At toggle time the device is looked
                    // up again by id and cast to DeviceInfo; if it is no longer found, the toggle
                    // changes nothing on the device.
                    toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DeviceInfo device = (DeviceInfo) DevicesManager.getInstance().getDeviceById(deviceId);
                            if (device != null) {
                                if (isChecked) {
                                    device.share(friend.getAlias());
                                } else {
                                    device.unshare(friend.getAlias());
                                }
                            }
                        }
                    });
                    return view;
                }
            }
        }
        // Reached when no friend's alias equals userAlias, including when the friend list is null
        // or empty.
        view = inflater.inflate(R.layout.user_access_control_pending_friend, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the friend looked up by alias and needs a
        // CameraSettingsOptionActivity host for the cast.
        RenrizaUser friend = FriendsManager.getInstance().getFriend(userAlias);
        ((CameraSettingsOptionActivity) getActivity()).setActionBarTitle(friend.getDisplayName());
    }




    private void updateUserAccessPermissions(Device device, String userId, boolean value){
        List<UserAccess> userAccessList = device.getUserAccessList();
        if(userAccessList != null){
            for(UserAccess userAccess: userAccessList){
            }
        }
    }
}
