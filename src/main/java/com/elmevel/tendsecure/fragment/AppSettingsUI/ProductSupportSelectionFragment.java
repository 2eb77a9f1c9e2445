/*
 * Lists product-support rows for the app-settings screen, one per device type whose support page
 * URL the page-URL manager holds, in the order indoor, indoor 2, solar, pro. The list is built in
 * onViewCreated, after the layout has been inflated. A click matches the row's title against each
 * device-type string and opens WebViewActivity with that device's model name.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.ProductSupportListAdapter;
import com.elmevel.tendsecure.model.AppSettingsModel;

import java.util.ArrayList;
import java.util.List;

public class ProductSupportSelectionFragment extends AppSettingsBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ProductSupportSelectionFragment.class.getSimpleName();
    private ProductSupportListAdapter mAdapter;

    @Override
    protected String getTitle() { return getString(R.string.product_guide); }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_product_support_selection, container, false);
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be in place before clicks can arrive, because onItemClick and
        // isSpecificItem read rows back from mAdapter.
        mAdapter = new ProductSupportListAdapter(getActivity(), getProductSupportList());
        ListView productSupportList = (ListView) view.findViewById(R.id.product_support_list);
        productSupportList.setOnItemClickListener(this);
        productSupportList.setAdapter(mAdapter);
    }

    /** Returns the options for product support. */
    private List<AppSettingsModel> getProductSupportList() {
        // Rows are added only for URLs that exist, so the list can be empty and positions vary.
        // For example, with only the solar and pro URLs present, solar is at position 0 and pro at
        // 1.
        List<AppSettingsModel> modelsList = new ArrayList<>();
        // Checking if lynxIndoorProductSupport URL is present or not
        MobilePageUrl url = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoorProductSupport");
        if (url != null) {
            modelsList.add(new AppSettingsModel(getString(R.string.device_type_lynx_indoor), AppSettingsModel.Type.ITEM));
        }
        if (MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoor2ProductSupport") != null) {
            modelsList.add(new AppSettingsModel(getString(R.string.device_type_lynx_indoor2), AppSettingsModel.Type.ITEM));
        }
        if (MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxSolarProductSupport") != null) {
            modelsList.add(new AppSettingsModel(getString(R.string.device_type_lynx_solar), AppSettingsModel.Type.ITEM));
        }
        if (MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxProProductSupport") != null) {
            modelsList.add(new AppSettingsModel(getString(R.string.device_type_lynx_pro), AppSettingsModel.Type.ITEM));
        }
        return modelsList;
    }

    /** Returns true when the item at the given position has the given title. */
    private boolean isSpecificItem( int position, int resId ) {
        // Compares by displayed text rather than by position, so the filtered list still maps to
        // the right device; this relies on each device-type string being distinct.
        String titleText = getString(resId);
        String itemText = ((AppSettingsModel) mAdapter.getItem(position)).getText();
        return titleText.equals(itemText);
    }

    /** Starts WebViewActivity with requested content */
    private void openProductSupportPage( String product ) {
        // Both extras go to WebViewActivity; modelName is one of the four fixed names chosen in
        // onItemClick.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("bundleKey", 2);
        intent.putExtra("modelName", product);
        startActivity(intent);
    }

    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int position, long l ) {
        AppSettingsModel model = (AppSettingsModel) mAdapter.getItem(position);
        if (model == null) {
            Log.d(TAG, "AccountSettingsModel is null for position " + position);
            return;
        }
        // Checks run in the order indoor, indoor 2, pro, solar. With distinct titles at most one
        // matches, and a row that matches none opens nothing.
        if (isSpecificItem(position, R.string.device_type_lynx_indoor)) {
            openProductSupportPage("LynxIndoor");
        } else if (isSpecificItem(position, R.string.device_type_lynx_indoor2)) {
            openProductSupportPage("LynxIndoor2");
        } else if (isSpecificItem(position, R.string.device_type_lynx_pro)) {
            openProductSupportPage("LynxPro");
        } else if (isSpecificItem(position, R.string.device_type_lynx_solar)) {
            openProductSupportPage("LynxSolar");
        }
    }
}
