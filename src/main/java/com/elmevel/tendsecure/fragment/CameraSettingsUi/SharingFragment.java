/*
 * Lists the user's friends with a summary of what this camera shares with each, plus a final row
 * that opens the invitation screen. onActivityCreated shows a list built from FriendsManager and
 * the device's current settings, then asks DevicesManager for user access on all devices; on
 * success the list is rebuilt and swapped into the adapter. The camera is looked up through
 * DevicesManager on each use, by id or else by alias. Tapping a friend opens
 * UserAccessControlFragment for that alias. The invite row and the action bar "+" both open
 * InvitationFragment, and the "+" is shown only while the fragment is resumed.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FriendsManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaUser;
import com.renriza.mobilesdk.UserAccess;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;
import com.elmevel.tendsecure.adapter.CommonSettingsAdapter;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.model.CameraSettingsModel;
import com.elmevel.tendsecure.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SharingFragment extends ListFragment implements FragmentOnBackPressedListener, DevicesManager.UserAccessForAllDevicesListener {

    /**
     * Tags for the fragments that replace this one in R.id.container.
     */
    private static final String INVITATION_FRAG = "invitation";
    private static final String USER_ACCESS_CONTROL = "userAccessControl";
    /**
     * Forwarded to both child fragments; stays null when no id was passed and no device matches
     * the alias.
     */
    private String deviceId;
    private String deviceAlias;
    /**
     * One list reused by every getCommonSettingsModels call. It is cleared and refilled in place,
     * so the adapter and swapItems receive the same object.
     */
    private ArrayList<CameraSettingsModel> optionModels = new ArrayList<>();
    private CommonSettingsAdapter sharingSettingsAdapter;

    public SharingFragment() {
        // Required empty public constructor
    }

    public static SharingFragment newInstance() {
        return new SharingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArgument();
    }

    private void getPassedArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            deviceAlias = bundle.getString("deviceAlias");
        }
        // With only an alias passed, the id of the device found by it is the one forwarded.
        if (deviceId == null && getDevice() != null) {
            deviceId = getDevice().getDeviceId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter(getCommonSettingsModels());
        // The result comes back through this fragment's listener methods; until then the list
        // reflects the data at hand.
        DevicesManager.getInstance().retrieveUserAccessListForAllDevices(this);
    }

    private void setAdapter(ArrayList<CameraSettingsModel> commonSettingsModel) {
        sharingSettingsAdapter = new CommonSettingsAdapter(getActivity(), commonSettingsModel);
        setListAdapter(sharingSettingsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CameraSettingsOptionActivity) getActivity()).setActionBarTitle(getString(R.string.sharing));
        // Shown on resume and hidden on pause, so the "+" appears only while this screen is in
        // front.
        showAddIconInActionBar(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        showAddIconInActionBar(false);
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    private void showAddIconInActionBar(boolean show) {
        if (Utils.isActivityAlive(getActivity())) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // Requires an action bar custom view containing actionbar_right_text. The same
                // TextView is restyled here and hidden again on pause.
                TextView option = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_right_text);
                if (show) {
                    option.setText("+");
                    option.setTextSize(32);
                    option.setVisibility(View.VISIBLE);

                    // Each resume sets a new listener, replacing the previous one.
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleInviteButtonClick();
                        }
                    });

                } else {
                    option.setVisibility(View.GONE);
                }
            }
        }
    }

    private Device getDevice() {
        // Looked up on every call rather than cached. The alias is used only when no id is
        // known.
        return deviceId != null ? DevicesManager.getInstance().getDeviceById(deviceId) : DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
    }

    public ArrayList<CameraSettingsModel> getCommonSettingsModels() {
        optionModels.clear();
        // Returns the emptied list when the fragment is detached, since getString below needs an
        // attached fragment.
        if (!Utils.isActivityAlive(getActivity()) || !isAdded()) {
            return optionModels;
        }
        addFriendsToList(optionModels);
        // Add invite button to the list
        CameraSettingsModel model = new CameraSettingsModel("invite_friends");
        model.setEnabled(true);
        model.setType("imageAndTextSingleLine");
        model.setImageResourceId(R.drawable.plus_icon);
        model.setHeadLine(getString(R.string.share_with));
        optionModels.add(model);

        return optionModels;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void addFriendsToList(ArrayList<CameraSettingsModel> optionModels) {
        // Null friend lists and null entries are skipped. Each friend row uses the alias as its
        // id, headline and permission lookup key.
        List<RenrizaUser> friends = FriendsManager.getInstance().getFriends();
        if (friends != null) {
            for (RenrizaUser friend : friends) {
                if (friend != null) {
                    CameraSettingsModel model = new CameraSettingsModel(friend.getAlias());
                    model.setEnabled(true);
                    model.setType("text");
                    model.setHeadLine(friend.getAlias());
                    // getDevice runs a fresh DevicesManager lookup for each friend.
                    List<String> userAccessPermissions = getUserAccessPermissions(getDevice(), friend.getAlias());
                    // Null or empty permissions show as not shared; otherwise the items are
                    // joined, e.g. [View, Audio] becomes "View, Audio".
                    if (userAccessPermissions == null || userAccessPermissions.size() == 0) {
                        model.setDescription(getString(R.string.not_shared));
                    } else {
                        model.setDescription(StringUtils.join(userAccessPermissions, ", "));
                    }
                    optionModels.add(model);
                }
            }
        }
    }

    private List<String> getUserAccessPermissions(Device device, String userAlias) {
        // Null tells the caller "not shared". It is returned for a missing device or alias, when
        // there is no share, or when any exception comes from the settings chain.
        if (device == null || userAlias == null) {
            return null;
        }
        List<String> userAccessPermissions = new ArrayList<>();
        try {
            // A share adds only the live stream entry, so the result holds at most one item.
            if (device.getSettings().getSharing().isSharedWith(userAlias)) {
                userAccessPermissions.add(getString(R.string.live_stream_permission_title));
                return userAccessPermissions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        CameraSettingsModel model = (CameraSettingsModel) listView.getAdapter().getItem(position);
        if (model != null) {
            // For friend rows the id is the friend's alias, which is passed as the user argument.
            String itemId = model.getId();
            if ("invite_friends".equals(itemId)) {
                handleInviteButtonClick();
            } else {
                // Only deviceId is forwarded (found by the alias when only that was passed).
                BaseFragmentActivity.replaceFragment(R.id.container, getFragmentManager(),
                        UserAccessControlFragment.newInstance(deviceId, itemId), USER_ACCESS_CONTROL);
            }
        }
    }

    private void handleInviteButtonClick() {
        BaseFragmentActivity.replaceFragment(R.id.container, getFragmentManager(),
                InvitationFragment.newInstance(deviceId), INVITATION_FRAG);
    }

    @Override
    public void onUserAccessForAllDevicesRetrievalSucceeded() {
        LogUtils.println("------ onUserAccessForAllDevicesRetrievalSucceeded");
        if (sharingSettingsAdapter != null) {
            // Rebuilds from current data. The rebuilt list is the same object the adapter already
            // holds, and notifyDataSetChanged redraws it.
            sharingSettingsAdapter.swapItems(getCommonSettingsModels());
            sharingSettingsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onUserAccessForAllDevicesRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
        // On failure only a log line is written, and the list built first stays on screen.
        LogUtils.println("------ onUserAccessForAllDevicesRetrievalFailed: responseCode=" + responseCode);
    }

    private List<String> getUserAccessPermissions(List<UserAccess> userAccessList, String userId) {
        // Null inputs return null, while no matching entry returns an empty list.
        if (userAccessList == null || userId == null) {
            return null;
        }
        List<String> userAccessPermissions = new ArrayList<>();
        for (UserAccess userAccess : userAccessList) {
            if (userAccess != null) {
                // Entries whose status is "Inactive", in any letter case, are skipped.
                if (!"Inactive".equalsIgnoreCase(userAccess.getStatus())) {
                    if (userId.equals(userAccess.getUserId())) {
                        switch (userAccess.getAccessType()) {
                            // The first active entry for userId with LIVE, MANAGE or ADMIN returns
                            // [View, Audio] at once; other access types let the scan continue.
                            case LIVE:
                            case MANAGE:
                            case ADMIN: {
                                userAccessPermissions.add("View");
                                userAccessPermissions.add("Audio");
                                return userAccessPermissions;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return userAccessPermissions;
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
