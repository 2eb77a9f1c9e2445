/*
 * Shows the help screen of app settings as a list with an email-subscription switch, an optional
 * customer-support row and a product-guide row. The switch's starting state is read from the users
 * manager in onCreate, which runs before onCreateView builds the list, so the flag is ready when
 * the row model is made. Toggling the switch sends an update for the "basic" subscription through
 * the users manager, and this fragment receives the success or failure callback. Item clicks are
 * routed by the row's text: customer support opens WebViewActivity and the product guide asks the
 * host activity to show another fragment.
 */
package com.elmevel.tendsecure.fragment.AppSettingsUI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renriza.mobilesdk.EmailSubscription;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.UsersManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.AppSettingsOptionsActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.adapter.HelpOptionsListAdapter;
import com.elmevel.tendsecure.model.AppSettingsModel;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends AppSettingsBaseFragment implements AdapterView.OnItemClickListener,
                                                                     UsersManager.EmailSubscriptionUpdateListener {

    private static final String TAG = HelpFragment.class.getSimpleName();
    public static final String SUBSCRIPTION_BASIC = "basic";
    private HelpOptionsListAdapter mAdapter;
    /**
     * Defaults to false and stays false when there is no manager, no subscription list or no entry
     * named "basic".
     */
    private boolean isSubscribed; // IS SUBSCRIBED FOR BASIC SUBSCRIPTION

    @Override
    protected String getTitle() { return getString(R.string.help).toUpperCase(); }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        initEmailSubscription(); // INITIALIZE EMAIL SUBSCRIPTION STATE
    }

    private void initEmailSubscription() {
        // Walks the whole list without stopping, so if more than one non-null entry is named
        // "basic", the last one decides the flag.
        if (UsersManager.getInstance() != null && UsersManager.getInstance().getEmailSubscriptionList() != null) {
            for (EmailSubscription subscription : UsersManager.getInstance().getEmailSubscriptionList()) {
                if (subscription != null && SUBSCRIPTION_BASIC.equals(subscription.getName())) {
                    isSubscribed = subscription.isSubscribed();
                }
            }
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        intiViews(view);
        return view;
    }

    // Init UI components.
    public void intiViews( View view ) {
        // The adapter keeps the model list built here, and the click helpers later read rows back
        // from it by position.
        ListView helpOptionsList = (ListView) view.findViewById(R.id.help_options_list);
        helpOptionsList.setOnItemClickListener(this);
        mAdapter = new HelpOptionsListAdapter(getActivity(), getHelpOptionsModelList());
        helpOptionsList.setAdapter(mAdapter);
    }

    /**
     * this method return the list of help options data
     */
    private List<AppSettingsModel> getHelpOptionsModelList() {
        // Row order is fixed: the switch first, the support row only when the tendSupport page URL
        // exists, and the product guide last. For example, without that URL the product guide sits
        // at position 1 instead of 2, which is why clicks are matched by text rather than by
        // index.
        List<AppSettingsModel> modelsList = new ArrayList<>();
        modelsList.add(new AppSettingsModel(getString(R.string.subscribe_text), AppSettingsModel.Type.SWITCH, isSubscribed,
                                            subscribeCheckChangeListener));
        // Checking if tendSupport URL is present or not
        MobilePageUrl tendSupportUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("tendSupport");
        if (tendSupportUrl != null) {
            modelsList.add(new AppSettingsModel(getString(R.string.customer_support_button_title), AppSettingsModel.Type.ITEM));
        }
        modelsList.add(new AppSettingsModel(getString(R.string.product_guide), AppSettingsModel.Type.ITEM));
        return modelsList;
    }

    /**
     * As a field initializer this is assigned at construction, before getHelpOptionsModelList
     * hands it to the switch row.
     */
    private CompoundButton.OnCheckedChangeListener subscribeCheckChangeListener =
        new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                updateEmailSubscription(isChecked);
            }
        };

    // CALL API TO UPDATE EMAIL SUBSCRIPTION
    private void updateEmailSubscription( boolean isSubscribed ) {
        // Sets the flag on each non-null entry named "basic" and sends one update request per such
        // entry, with this fragment as the callback target. A null list sends nothing.
        LogUtils.println(TAG, "isSubscribed => " + isSubscribed);
        List<EmailSubscription> subscriptionList = UsersManager.getInstance().getEmailSubscriptionList();
        if (subscriptionList != null) {
            for (EmailSubscription subscription : subscriptionList) {
                if (subscription != null && SUBSCRIPTION_BASIC.equals(subscription.getName())) {
                    subscription.setSubscribed(isSubscribed);
                    UsersManager.getInstance().updateCurrentUserEmailSubscription(subscription, this);
                }
            }
        }
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position, long id ) {
        AppSettingsModel model = (AppSettingsModel) mAdapter.getItem(position);
        if (model == null) {
            Log.d(TAG, "AccountSettingsModel is null for position " + position);
            return;
        }
        // The switch row matches neither title, so tapping it here does nothing; its changes
        // arrive through subscribeCheckChangeListener instead.
        if (isSendFeedback(position)) {
            handleFeedback();
        } else if (isProductSupport(position)) {
            handleProductSupport();
        }
    }

    private boolean isProductSupport( int position ) {
        return getString(R.string.product_guide).equals(((AppSettingsModel) mAdapter.getItem(position)).getText());
    }

    private boolean isSendFeedback( int position ) {
        return getString(R.string.customer_support_button_title).equals(((AppSettingsModel) mAdapter.getItem(position)).getText());
    }

    /**
     * Casts the host, so this only works while the fragment is hosted by
     * AppSettingsOptionsActivity; any other host throws ClassCastException.
     */
    private void handleProductSupport() {
        ((AppSettingsOptionsActivity) getActivity()).showFragment(5);
    }

    /** Starts WebViewActivity */
    private void handleFeedback() {
        // The "bundleKey" value sent here differs from the one the product-support screen sends to
        // the same activity.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("bundleKey", 4);
        startActivity(intent);
    }

    @Override
    public void onEmailSubscriptionUpdateSucceeded() { LogUtils.println(TAG, "subscription updated successfully"); }

    @Override
    public void onEmailSubscriptionUpdateFailed( int responseCode, ErrorResponse errorResponse ) {
        LogUtils.println(TAG, "subscription update failed");
        // Only the first error's description is shown, and only when the response has a non-empty
        // error list; otherwise the failure is just logged.
        if (errorResponse != null && errorResponse.getErrors() != null && !errorResponse.getErrors().isEmpty()) {
            Toast.makeText(getActivity(), errorResponse.getErrors().get(0).getDescription(),
                           Toast.LENGTH_LONG).show();
        }
    }
}
