/*
 * Shows one web page inside a WebView and picks the page and the header title from the launching
 * intent. onCreate first opens a cancellable loading dialog. It then sets up the custom action bar
 * so the title view exists, and finally configures the WebView and loads the page. The WebView
 * client dismisses the dialog once a page finishes. The intent's data string is checked before its
 * extras: legal pages are matched by substring, and otherwise an integer id in the extras selects
 * either a fixed store page or a URL looked up from the shared page-URL manager.
 */
package com.elmevel.tendsecure.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;

/**
 * Activity to load and show a web page
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extras key holding one of the integer page ids declared below; getPassedExtras reads it.
     */
    public static final String BUNDLE_KEY = "bundleKey";
    public static final String BUNDLE_KEY_DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_MODEL_FLEXI_CAM = "FlexiCam";
    public static final String DEVICE_MODEL_MINION_CAM = "MinionCam";
    public static final String DEVICE_MODEL_STUART_CAM = "StuartCam";
    public static final String DEVICE_MODEL_LYXN_INDOOR2 = "LynxIndoor2";

    /**
     * Page ids passed under BUNDLE_KEY. SETUP_VIDEO has no branch in getPassedExtras, so that id
     * loads no page.
     */
    public static final int BUY_THE_DEVICE = 0;
    public static final int ABOUT_URL = 1;
    public static final int PRODUCT_SUPPORT = 2;
    public static final int SERVICE_SUBSCRIPTION = 3;
    public static final int TEND_SUPPORT_PORTAL = 4;
    public static final int SETUP_VIDEO = 5;
    /**
     * Extras key for the model name that getProductSupportUrl compares against.
     */
    public static final String BUNDLE_MODEL_NAME = "modelName";
    private WebView hyperLinkWebView;
    /**
     * Holds only the most recent dialog created by showProgress(true); dismissing acts on this
     * one.
     */
    private ProgressDialog mProgressDialog;
    private TextView mTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The dialog is shown before the WebView starts loading, so the page-finished callback has
        // a dialog to dismiss.
        showProgress(true);
        // This must run before initViews, because loading the page calls setTitle, which writes
        // only once mTitleTextView has been found here.
        initActionBar();
        initViews();
    }


    public void initActionBar(){
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom view read below is used without a null check, so this call must leave one
            // installed.
            Utils.setActionbarSettings(actionBar);
            final View customActionBarView = actionBar.getCustomView();
            mTitleTextView = (TextView) customActionBarView.findViewById(R.id.custom_action_bar_title);
            ((TextView)customActionBarView.findViewById(R.id.actionbar_back_arrow)).setVisibility(View.GONE);

            // The back arrow is hidden and a cross is shown in its place; its clicks arrive in
            // onClick.
            TextView crossTextView = (TextView)customActionBarView.findViewById(R.id.actionbar_cross);
            crossTextView.setVisibility(View.VISIBLE);
            crossTextView.setOnClickListener(this);
        }
    }

    public void showProgress(boolean isShow){
        if(isShow){
            // Each call with true creates a new dialog and replaces the field.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog while the page loads, for example with the back key, finishes
            // the whole activity.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    finish();
                }
            });
            mProgressDialog.setMessage(getString(R.string.dialog_web_view_loading));
            mProgressDialog.show();
        } else{
            // Tolerates being called before any dialog exists, as onDestroy may do.
            if(mProgressDialog!=null){
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Initialize all the UI components of the activity
     */
    public void initViews() {
        // The settings, including the client that hides the dialog, are applied before any URL is
        // loaded.
        hyperLinkWebView = (WebView) findViewById(R.id.web_view);
        setWebViewSettings(hyperLinkWebView);
        getPassedExtras(hyperLinkWebView);

    }

    /**
     * check for the intent data and load relevant url on Web View
     * @param hyperLinkWebView WebView
     */
    public void getPassedExtras(WebView hyperLinkWebView) {
        if (getIntent() != null) {
            final MobilePageUrlsManager mobilePageUrlsManager = MobilePageUrlsManager.getInstance();
            Bundle bundle = getIntent().getExtras();
            // A data string takes precedence over the extras; if it matches neither legal page,
            // the extras are not consulted and nothing loads.
            if (getIntent().getDataString() != null) {
                // This is a substring match against the string resources, so the intent data must
                // contain that text.
                if (getIntent().getDataString().contains(getResources().getString(R.string.privacy_policy))) {
                    setTitle(getString(R.string.privacy_policy_web_title));
                    hyperLinkWebView.loadUrl("http://www.legal.example/privacy_mobile?hideLink=true");

                } else if (getIntent().getDataString().contains(getResources().getString(R.string.terms_of_services))) {
                    setTitle(getString(R.string.terms_of_services_web_title));
                    hyperLinkWebView.loadUrl("http://www.legal.example/terms?hideLink=true");
                }

            } else if (bundle != null) {
                // getInt returns 0 when the key is missing, which equals BUY_THE_DEVICE, so extras
                // without BUNDLE_KEY open the store page.
                int urlId = bundle.getInt(BUNDLE_KEY);
                if (urlId == ABOUT_URL) {
                    setTitle(getString(R.string.about_web_view_title));
                    hyperLinkWebView.loadUrl("https://www.store.example/pages/about");
                } else if (urlId == BUY_THE_DEVICE) {
                    setTitle(getString(R.string.buy_the_device));
                    hyperLinkWebView.loadUrl("https://www.store.example/collections/lynx");
                }
                else if(urlId == PRODUCT_SUPPORT){
                    setTitle(getString(R.string.product_support));
                    // This can be an empty string for a model that has no support lookup.
                    String url = getProductSupportUrl(bundle);
                    hyperLinkWebView.loadUrl(url);
                } else if(urlId == TEND_SUPPORT_PORTAL){
                    setTitle(getString(R.string.support_portal_title));
                    String url = null;
                    // The URL comes from the shared page-URL manager under this key; when the key
                    // is not registered, url stays null.
                    final MobilePageUrl mobilePageUrl = mobilePageUrlsManager.getMobilePageUrl("tendSupport");
                    if(mobilePageUrl!=null){
                        url = mobilePageUrl.getMobilePageUrl(null,null);
                    }
                    hyperLinkWebView.loadUrl(url);
                } else if(urlId == SERVICE_SUBSCRIPTION){
                    // Only this page id logs an analytics event, and it does so before the page
                    // loads.
                    Amplitude.getInstance().logEvent(Keys.amplitudeUpgradeCloudStorage);
                    setTitle(getString(R.string.tend_subscriptions));
                    String url = null;
                    final MobilePageUrl mobilePageUrl = mobilePageUrlsManager.getMobilePageUrl("mobileServices");
                    if(mobilePageUrl!=null){
                        url = mobilePageUrl.getMobilePageUrl(null,null);
                    }
                    hyperLinkWebView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Maps the model name from the extras to the page-URL key for its support page. Names are
     * compared exactly and case-sensitively. An unknown, missing or unregistered model yields an
     * empty string; for example, "FlexiCam" returns "".
     */
    private String getProductSupportUrl(Bundle bundle) {
        String modelName = bundle.getString(BUNDLE_MODEL_NAME);
        MobilePageUrl mobilePageUrl;
        if ("LynxIndoor".equals(modelName)) {
            mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoorProductSupport");
            if (mobilePageUrl != null) {
                return mobilePageUrl.getMobilePageUrl(null, null);
            }
        } else if ("LynxIndoor2".equals(modelName)) {
            mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxIndoor2ProductSupport");
            if (mobilePageUrl != null) {
                return mobilePageUrl.getMobilePageUrl(null, null);
            }
        } else if ("LynxPro".equals(modelName)) {
            mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxProProductSupport");
            if (mobilePageUrl != null) {
                return mobilePageUrl.getMobilePageUrl(null, null);
            }
        } else if ("LynxSolar".equals(modelName)) {
            mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("lynxSolarProductSupport");
            if (mobilePageUrl != null) {
                return mobilePageUrl.getMobilePageUrl(null, null);
            }
        } else if ("StuartCam".equals(modelName)) {
            mobilePageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("stuartProductSupport");
            if (mobilePageUrl != null) {
                return mobilePageUrl.getMobilePageUrl(null, null);
            }
        }
        return "";
    }

    /**
     * set the webView Settings to configure it.
     * @param hyperLinkWebView WebView
     */
    public void setWebViewSettings(WebView hyperLinkWebView) {
        // JavaScript is enabled for every page this WebView loads, including pages reached by
        // following links.
        hyperLinkWebView.getSettings().setJavaScriptEnabled(true);
        hyperLinkWebView.getSettings().setBuiltInZoomControls(true);

        // Setting a client keeps link navigation inside this WebView instead of handing it to a
        // browser, and this client hides the loading dialog when a page finishes.
        hyperLinkWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This runs for each finished page, including later link clicks; dismissing a
                // dialog that is already dismissed has no effect.
                showProgress(false);
            }
        });
    }

    /**
     * Overloads Activity.setTitle with a String parameter and writes to the custom action-bar
     * title. It does nothing when the action bar was unavailable.
     */
    public void setTitle(String title){
        if (mTitleTextView != null){
            mTitleTextView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog so it does not outlive the activity's window.
        showProgress(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is nothing to go back to.
        if (hyperLinkWebView != null && hyperLinkWebView.canGoBack()) {
            hyperLinkWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_cross:
                finish();
                break;
        }
    }
}
