/*
 * Supplies the rows of a settings list, where each model item picks its own layout by type. The
 * types are plain items, section titles, camera rows with a gear icon, an add-camera row, text, a
 * remember-me checkbox, and a version or username row. Items live in a private list that the
 * constructor and swapItems fill by copying, and swapItems changes it only on the UI thread.
 * Camera gear taps are posted to the default EventBus as ASGearClickEvent rather than handled
 * here, and offline cameras are drawn in a grey tint.
 */
package com.elmevel.tendsecure.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.events.ASGearClickEvent;
import com.elmevel.tendsecure.model.AppSettingsModel;
import com.elmevel.tendsecure.util.SharedPrefsHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter class for the app settings list, including the listing of all the cameras
 */
public class AppSettingsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the adapter's own copy of the items; the constructor and swapItems both copy
     * callers' lists into it.
     */
    private ArrayList<AppSettingsModel> mItems = new ArrayList<>();

    public AppSettingsAdapter(Context context, ArrayList<AppSettingsModel> appSettings) {
        this.mContext = context;
        this.mItems.clear();
        this.mItems.addAll(appSettings);
    }

    /**
     * mContext must be an Activity because of the cast. The given list is copied on the caller's
     * thread, and the replacement and refresh are posted to the UI thread. With a null context the
     * call does nothing.
     */
    public void swapItems(ArrayList<AppSettingsModel> modelList) {
        if (mContext != null) {
            final ArrayList<AppSettingsModel> newItems = new ArrayList<>(modelList);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mItems.clear();
                    mItems.addAll(newItems);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public AppSettingsModel getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each handled type inflates a fresh layout over convertView, so recycled views are not
        // reused.
        final AppSettingsModel item = getItem(position);
        if (item != null) {

            switch (item.getType()) {
                case ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_item, parent, false);
                    break;
                case TITLE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_title, parent, false);
                    // Titles are disabled and have their click listener removed.
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    break;
                case CAMERA_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_camera_item, parent, false);
                    TextView cameraSettingIconText = (TextView)convertView.findViewById(R.id.settings_icon_text_view);
                    // Offline cameras grey out the gear icon here, and their name text is greyed
                    // after the switch.
                    if(!item.isOnline()){
                        int color = ContextCompat.getColor(mContext,R.color.tend_grey_alpha_80);
                        cameraSettingIconText.setTextColor(color);
                    }
                    cameraSettingIconText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap is published on the default EventBus carrying this row's
                            // model, and subscribers decide what happens next.
                            EventBus.getDefault().post(new ASGearClickEvent(item));
                        }
                    });
                    break;
                case ADD_CAMERA_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_add_camera_item, parent, false);
                    break;
                case TEXT:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_text, parent, false);
                    break;
                case CHECK_BOX:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_check_box, parent, false);
                    CheckBox autoLoginCheckBox = (CheckBox) convertView.findViewById(R.id.auto_login_check_box);
                    autoLoginCheckBox.setOnCheckedChangeListener(item.getCheckChangeListener());
                    // The listener is attached before setChecked, so restoring the stored
                    // remember-me value also fires the item's listener when the state changes.
                    autoLoginCheckBox.setChecked(SharedPrefsHelper.isRememberMe(mContext));
                    break;
                case APP_VERSION:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.app_settings_list_version_text, parent, false);
                    TextView cameraSettingIconText1 = (TextView)convertView.findViewById(R.id.account_settings_item_detail);
                    // This row layout serves two purposes: an item whose text equals the logoff
                    // string, ignoring case, shows the signed-in username, and any other item
                    // shows the app version.
                    if(item.getText().equalsIgnoreCase(mContext.getString(R.string.logoff))){
                        cameraSettingIconText1.setText(RenrizaAccountManager.getInstance().getUsername());
                    }else {
                        PackageInfo pInfo = null;
                        try {
                            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The version stays empty if the package lookup fails.
                        String version = "";
                        if (pInfo != null) {
                            version = pInfo.versionName;
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                            boolean isAppInAdvanceMode = sharedPref.getBoolean("advanced_mode", false);
                            if(isAppInAdvanceMode){
                                // In advanced mode a suffix is appended to the shown version; for
                                // example, a versionName of "3.1" is shown as "3.1.2".
                                version = version + ".2";
                            }
                        }
                        cameraSettingIconText1.setText(version);
                    }
                    break;
            }

            // Every row layout must contain this text view, because it is read without a null
            // check and set for all types after the switch.
            TextView textView = ((TextView) convertView.findViewById(R.id.account_settings_item_text));
            textView.setText(item.getText());
            if(!item.isOnline()){
                if(item.getType()==AppSettingsModel.Type.CAMERA_ITEM) {
                    int color = ContextCompat.getColor(mContext, R.color.tend_grey_alpha_80);
                    textView.setTextColor(color);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per Type enum constant.
        return AppSettingsModel.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        final AppSettingsModel item = getItem(position);
        if (item != null) {
            item.getType().ordinal();
        }
        return super.getItemViewType(position);
    }
}
