/*
 * Shows two fixed subscription plans by filling shared format strings with literal values, and
 * opens a web view screen when the buy-now text is tapped. onCreateView inflates the layout and
 * hands it to initViews, which sets every plan text and attaches the click handler. onResume hides
 * the host activity's action bar each time the fragment comes back to the foreground. A back press
 * pops the fragment manager's back stack.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.CameraSettingsOptionActivity;
import com.elmevel.tendsecure.activity.WebViewActivity;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;

public class SubscriptionFragment extends Fragment implements FragmentOnBackPressedListener{

    public SubscriptionFragment() {}

    /**
     * The factory attaches no arguments Bundle, so getArguments() returns null for instances made
     * here.
     */
    public static SubscriptionFragment newInstance() {
        SubscriptionFragment fragment = new SubscriptionFragment();
        return fragment;
    }

    private void getPassedArgument(){
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        // initViews must run on the freshly inflated view before it is returned, because it finds
        // every child by id inside that view.
        initViews(view);
        return view;
    }

    private void initViews(View view){
        TextView subscriptionPlan1Title = (TextView)view.findViewById(R.id.subscription_plan_1_title);
        TextView subscriptionPlan1Subtitle = (TextView)view.findViewById(R.id.subscription_plan_1_subtitle);
        TextView subscriptionPlan1Duration = (TextView)view.findViewById(R.id.subscription_plan_1_duration);
        TextView subscriptionPlan1CameraLimit = (TextView)view.findViewById(R.id.subscription_plan_1_camera_limit);
        // Each plan line comes from one shared format resource with the plan's own value
        // substituted, so the two plans differ only in these literal arguments; for example, the
        // title format gets "30" here and "60" for the second plan.
        subscriptionPlan1Title.setText(String.format(getString(R.string.tend_subscriptions_plan_title), "30"));
        subscriptionPlan1Subtitle.setText(String.format(getString(R.string.tend_subscriptions_plan_subtitle), "9.99"));
        subscriptionPlan1Duration.setText(String.format(getString(R.string.tend_subscriptions_plan_duration), "30"));
        subscriptionPlan1CameraLimit.setText(String.format(getString(R.string.tend_subscriptions_plan_camera_limit), "10"));

        TextView subscriptionPlan2Title = (TextView)view.findViewById(R.id.subscription_plan_2_title);
        TextView subscriptionPlan2Subtitle = (TextView)view.findViewById(R.id.subscription_plan_2_subtitle);
        TextView subscriptionPlan2Duration = (TextView)view.findViewById(R.id.subscription_plan_2_duration);
        TextView subscriptionPlan2Limit = (TextView)view.findViewById(R.id.subscription_plan_2_camera_limit);
        subscriptionPlan2Title.setText(String.format(getString(R.string.tend_subscriptions_plan_title), "60"));
        subscriptionPlan2Subtitle.setText(String.format(getString(R.string.tend_subscriptions_plan_subtitle), "14.99"));
        subscriptionPlan2Duration.setText(String.format(getString(R.string.tend_subscriptions_plan_duration), "60"));
        subscriptionPlan2Limit.setText(String.format(getString(R.string.tend_subscriptions_plan_camera_limit), "15"));
        TextView subscription=(TextView)view.findViewById(R.id.tend_subscription_buy_now);
        // Tapping starts WebViewActivity with an int extra under "bundleKey". Any exception while
        // building or starting the intent is caught and only printed, so a failed tap leaves the
        // screen unchanged.
        subscription.setOnClickListener(v ->{
                try{
                    Intent i = new Intent(getContext(), WebViewActivity.class);
                    i.putExtra("bundleKey", 3);
                    startActivity(i);

                }catch(Exception e){
                    e.printStackTrace();
                }
           });


    }
    @Override
    public void onResume() {
        // The host must be a CameraSettingsOptionActivity, or the cast that follows throws
        // ClassCastException. The action bar is hidden again on every resume, not only the first.
        super.onResume();
        ((CameraSettingsOptionActivity) getActivity()).showActionBar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back press removes the top back stack entry rather than finishing the activity.
        getFragmentManager().popBackStack();
    }
}
