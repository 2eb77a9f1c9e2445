/*
 * Shows the app's events page in a WebView and links that page to native features such as saving
 * media, sharing events and fullscreen video. The page URL comes from MobilePageUrlsManager:
 * either a single event, when the fragment arguments carry an event id and the user is logged in,
 * or the feed for a filter model. A session cookie is set before the page loads. setBridgeFor
 * keeps the JavaScript bridge only on pages from the events host, and it runs before every
 * navigation and before every back step. The bridge methods download files, show the snackbar and
 * progress overlay, and open share choosers. Host screens call checkCanGoUp and goUp to drive the
 * page's own back navigation.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amplitude.api.Amplitude;
import com.renriza.im.MediaScanListener;
import com.renriza.im.MediaScanner;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.FileUtils;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MobilePageUrl;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.util.RenrizaCookieManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.PetHighlightGenerateActivity;
import com.elmevel.tendsecure.events.main.MAOnEventFullScreenMode;
import com.elmevel.tendsecure.model.EventShareData;
import com.elmevel.tendsecure.util.GsonUtils;
import com.elmevel.tendsecure.util.TendWebChromeClient;
import com.elmevel.tendsecure.util.Utils;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.TendWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetJavaScriptEnabled")
public class EventsFragment extends Fragment implements MediaScanListener {

    //region Fields
    private static final String TAG = EventsFragment.class.getSimpleName();
    public static final int HTTP_TEMPORARY_REDIRECT = 307;
    /**
     * Markers that filterUrls looks for anywhere in a finished page URL. A match shows the cancel
     * text so the user can step back out of that site.
     */
    private static final String YOUTUBE = "youtube";
    private static final String GOOGLE = "google";
    private static final String FACEBOOK = "facebook";
    private static final String CHAR_ENCODING_UTF8 = "UTF-8";
    /**
     * Below API 19, checkCanGoUp sends its result as an alert that starts with this prefix.
     * onJsAlert removes the prefix and passes the rest to javaScriptResultCallback.
     */
    private static final String JAVA_SCRIPT_RESULT_PREFIX = "__canGoUp:";

    private String mEventId, mFilePath;

    @BindView(R.id.web_view_container)
    RelativeLayout webViewContainer;

    @BindView(R.id.cancel_text_view)
    TextView _cancelTextView;

    @BindView(R.id.progress_layout)
    View _progress;

    private TendWebView wv;
    /**
     * Host of the last events page URL built by loadEventsPage. It stays null until a URL has been
     * built, and until then setBridgeFor removes the bridge for every URL.
     */
    private String eventsPageHost;
    /**
     * Route parameter used when no event id is loaded. onCreate replaces it from the arguments and
     * falls back to "homefeed".
     */
    private String mFilterModel = "homefeed";
    /**
     * Set to true when the manager has no page URL, so nothing is loaded. Cleared after a URL has
     * been handed to the web view.
     */
    private boolean loadingFailed;
    /**
     * Makes the event id from the arguments load only once, even though processPushNotification
     * runs from initViews and again from every onResume.
     */
    private boolean pushNotificationProcessed = false;

    private Snackbar snackbar;

    private EventShareData mEventShareData = null;
    /**
     * isDownloading always matches the snackbar state set by showSnackBar. isRedirected is set
     * when shouldOverrideUrlLoading takes over a navigation, so the next onPageFinished skips
     * filterUrls unless onPageStarted has cleared the flag first.
     */
    private boolean isDownloading, isRedirected;

    /**
     * Used only on the pre-19 alert path, where the result arrives later through onJsAlert and not
     * through evaluateJavascript.
     */
    private ValueCallback<String> javaScriptResultCallback;
    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEventId = bundle.getString("eventId");
            mFilterModel = bundle.getString("filterModel", "homefeed");
            // When this flag is true, the host must be PetHighlightGenerateActivity, or the cast
            // on the next line throws.
            boolean isFromHighlightsPage = bundle.getBoolean("PetHighlightReel");
            if (isFromHighlightsPage)
                ((PetHighlightGenerateActivity) getActivity()).hideActionBar(true);
        }
    }

    /**
     * Because a bridge change reaches only the next page loaded, the bridge is set for the entry
     * one step back before goBack. At index 0 there is no earlier entry, so the bridge is left
     * unchanged.
     */
    @OnClick(R.id.cancel_text_view)
    public void goBackPrevious() {
        if (wv != null) {
            WebBackForwardList history = wv.copyBackForwardList();
            if (history.getCurrentIndex() > 0)
                setBridgeFor(wv, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            wv.goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        return view;
    }

    /**
     * Before onCreateView, wv is null and only the analytics event is logged. After that,
     * visibility changes resume or pause the web view as well.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Amplitude.getInstance().logEvent(Keys.amplitudeEventsView);
        }

        if (wv != null) {
            if (isVisibleToUser) {
                wv.onResume();
            } else {
                wv.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        if (wv != null) {
            wv.onResume();
        }
        super.onResume();

        // This can load a pushed event if the arguments still hold one that has not been
        // processed. In the usual flow initViews has already handled it, so this call returns
        // false.
        processPushNotification();
    }

    @Override
    public void onDestroyView() {
        // The rotation observer is registered when video goes fullscreen. Unregistering it here
        // keeps it from outliving the view if fullscreen never ended.
        registerContentObserver(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (wv != null) {
            wv.onPause();
        }
        hideProgress();
        super.onPause();
    }

    /**
     * On API 19 and above, evaluateJavascript returns the value of externalCanGoUp straight to the
     * callback. Below 19, the value comes back through an alert: a page returning true produces
     * "__canGoUp:true", and the callback receives "true".
     */
    public void checkCanGoUp(ValueCallback<String> javaScriptResultCallback) {
        if (wv != null) {
            if (Build.VERSION.SDK_INT < 19) {
                this.javaScriptResultCallback = javaScriptResultCallback;
                wv.loadUrl("javascript:alert(\"" + JAVA_SCRIPT_RESULT_PREFIX + "\"+externalCanGoUp())");
            } else wv.evaluateJavascript("externalCanGoUp()", javaScriptResultCallback);
        }
    }

    /**
     * Runs the page's externalBackButton function and ignores its result. Older API levels use a
     * javascript: URL because evaluateJavascript needs API 19.
     */
    public void goUp() {
        if (wv != null) {
            if (Build.VERSION.SDK_INT < 19) wv.loadUrl("javascript:externalBackButton()");
            else wv.evaluateJavascript("externalBackButton()", null);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initViews(View view) {
        wv = view.findViewById(R.id.event_web_view);

        if (wv != null) {

            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // The bridge is added here so it exists right away. loadEventsPage then calls
            // setBridgeFor, which keeps it or removes it to match the host of the URL.
            wv.addJavascriptInterface(new JavaScriptInterface(getActivity()), "RenrizaAndroid");

            wv.getSettings().setDomStorageEnabled(true);

            //web container settings
            final String path = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
            wv.getSettings().setAppCachePath(path);
            wv.getSettings().setAllowFileAccess(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setSaveFormData(true);
            wv.getSettings().setSupportZoom(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            wv.getSettings().setLoadWithOverviewMode(true);
            // Every link is loaded inside this web view and never handed to another app. The
            // bridge is adjusted first, because a change only applies to the next page loaded.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.println("----- shouldOverrideUrlLoading: url=" + url);
                    setBridgeFor(view, url);
                    view.loadUrl(url);
                    isRedirected = true;
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (!isRedirected) {
                        LogUtils.println(TAG, "onPageStarted");
                    }
                    isRedirected = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.println(TAG, "onPageFinish => " + url);
                    // Only a finish that no later override interrupted updates the cancel button.
                    // Pages abandoned by a redirect are skipped.
                    if (!isRedirected) filterUrls(url);
                }
            });
            View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = view.findViewById(R.id.videoLayout);
            View loadingView = getActivity().getLayoutInflater().inflate(R.layout.view_loading_video, null);
            // TendWebChromeClient gets the normal layout, the video layout and a loading view so
            // it can switch to fullscreen video. Every alert is confirmed with no dialog shown.
            // Only prefixed alerts that carry text after the prefix reach the callback, so a bare
            // "__canGoUp:" is dropped.
            TendWebChromeClient webChromeClient = new TendWebChromeClient(nonVideoLayout, videoLayout, loadingView, wv) {

                @Override
                public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                    if (javaScriptResultCallback != null && message != null &&
                            message.startsWith(JAVA_SCRIPT_RESULT_PREFIX) &&
                            message.length() > JAVA_SCRIPT_RESULT_PREFIX.length()) {
                        String resultStr = message.substring(JAVA_SCRIPT_RESULT_PREFIX.length(), message.length());
                        javaScriptResultCallback.onReceiveValue(resultStr);
                    }
                    result.confirm();
                    return true;
                }

                // Overridden with an empty body, so this client does nothing on progress updates.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            };

            // Entering fullscreen sets the fullscreen and keep-screen-on window flags and dims the
            // system bars. Sensor rotation is allowed only if system auto-rotate is on, and the
            // observer is registered to follow later changes to that setting. Leaving fullscreen
            // clears the flags, forces portrait and unregisters the observer. Both paths post
            // MAOnEventFullScreenMode on the EventBus.
            webChromeClient.setOnToggledFullscreen(fullscreen -> {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                    if (android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    registerContentObserver(true);
                    EventBus.getDefault().post(new MAOnEventFullScreenMode(true));
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    registerContentObserver(false);
                    EventBus.getDefault().post(new MAOnEventFullScreenMode(false));
                }
            });

            // This listener never fetches the download URL itself. It calls the page's saveContent
            // function instead, and any later save comes through the bridge methods.
            wv.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                if (Build.VERSION.SDK_INT < 19) {
                    wv.loadUrl("javascript:saveContent()");
                } else wv.evaluateJavascript("saveContent()", null);
            });

            wv.setWebChromeClient(webChromeClient);

            // A pushed event id from the arguments takes priority. The default feed loads only
            // when no such event was loaded.
            if (!processPushNotification())
                loadEventsPage(wv, null);
        }
    }

    /**
     * This is a plain substring test on the whole URL, so any URL with "google" anywhere in it, in
     * the host or the query, shows the cancel text.
     */
    private void filterUrls(String url) {
        if (url.contains(FACEBOOK) || url.contains(GOOGLE) || url.contains(YOUTUBE)) {
            _cancelTextView.setVisibility(View.VISIBLE);
        } else {
            _cancelTextView.setVisibility(View.INVISIBLE);
        }
    }

    // The app's bridge is only for its own events pages, not for the other sites the user follows links to;
    // a change reaches the next page the web view loads.
    private void setBridgeFor(WebView view, String url) {
        if (eventsPageHost != null && eventsPageHost.equals(Uri.parse(url).getHost()))
            view.addJavascriptInterface(new JavaScriptInterface(getActivity()), "RenrizaAndroid");
        else
            view.removeJavascriptInterface("RenrizaAndroid");
    }

    /**
     * Reloads the feed page for the current filter model, not a single event.
     */
    public void loadEventsPage() {
        loadEventsPage(wv, null);
    }

    /**
     * With an event id, the "mobileDvrPlayEvent" page is used and the id becomes its eventId route
     * parameter. Without one, the "mobileDvr" page is used with filterModel as its route
     * parameter, or with no route parameters if filterModel is null. Both add the appVersion query
     * value. A missing page URL sets loadingFailed and returns before any cookie or load step.
     */
    private void loadEventsPage(WebView wv, String eventId) {
        String mobilePageUrlStr;
        MobilePageUrl eventsPageUrl;

        Map<String, String> paramsValues = new HashMap<>();
        paramsValues.put("appVersion", "1.5.6");

        if (eventId != null) {
            eventsPageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("mobileDvrPlayEvent");
            if (eventsPageUrl == null) {
                loadingFailed = true;
                return;
            }

            Map<String, String> routeParamsValues = new HashMap<>();
            routeParamsValues.put("eventId", eventId);

            mobilePageUrlStr = eventsPageUrl.getMobilePageUrl(paramsValues, routeParamsValues);

        } else {
            eventsPageUrl = MobilePageUrlsManager.getInstance().getMobilePageUrl("mobileDvr");
            LogUtils.println("----- eventsPageUrl: " + eventsPageUrl);

            if (eventsPageUrl == null) {
                loadingFailed = true;
                return;
            }

            if (mFilterModel != null) {
                Map<String, String> routeParamsValues = new HashMap<>();
                routeParamsValues.put("filterModel", mFilterModel);

                mobilePageUrlStr = eventsPageUrl.getMobilePageUrl(paramsValues, routeParamsValues);
            } else {
                mobilePageUrlStr = eventsPageUrl.getMobilePageUrl(paramsValues, null);
            }
        }
        LogUtils.println("----- mobilePageUrlStr: " + mobilePageUrlStr);

        // Add session cookie for the mobile mobileDvr page:
        if (!RenrizaCookieManager.isCookieEnabled(mobilePageUrlStr)) {
            RenrizaCookieManager.removeAllCookiesFromWebView();
            RenrizaCookieManager.setSessionCookieForWebView(mobilePageUrlStr);
            LogUtils.println("----- cookie for mobile evevents page: " + CookieManager.getInstance().getCookie(mobilePageUrlStr));
        }

        // Load the mobile events page:
        eventsPageHost = Uri.parse(mobilePageUrlStr).getHost();
        setBridgeFor(wv, mobilePageUrlStr);
        wv.loadUrl(mobilePageUrlStr);
        loadingFailed = false;
    }

    /**
     * Returns true only when this call loaded an event page. That needs arguments, a logged-in
     * user, and an eventId that is neither null nor empty.
     */
    private boolean processPushNotification() {
        boolean processed = false;

        if (!pushNotificationProcessed) {
            Bundle extras = getArguments();

            if (extras != null && AuthenticationManager.getInstance() != null && AuthenticationManager.getInstance().isLoggedIn()) {
                String eventId = extras.getString("eventId");
                if (eventId != null && !eventId.equals("")) {
                    loadEventsPage(wv, eventId);

                    pushNotificationProcessed = true;
                    processed = true;
                }
            }
        }

        return processed;
    }

    /**
     * Downloads sourceUrl over HttpURLConnection and creates a MediaStore image row with fixed
     * title, description and bucket values. The bytes are copied into that row in 8 KB chunks,
     * then a toast confirms the save. The return value is true only when the whole copy finished.
     * With sendBySourceMail set, a successful save then opens a mail chooser with the new image
     * URI attached.
     */
    private boolean saveToGallery(Context context, String sourceUrl, boolean sendBySourceMail) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        boolean bRet = false;
        Uri imageUri = null;

        try {
            URL url = new URL(sourceUrl);
            connection = (HttpURLConnection) url.openConnection();
            input = new BufferedInputStream(connection.getInputStream());

            String downloadTitle = "Renriza CloudDVR";
            String saveTitle = downloadTitle;
            String renrizaSnapsBucketName = "renriza snapshot";
            final int UNIQUE_BUCKET_ID = 111;

            //write to media gallery using MediaStore
            ContentValues content = new ContentValues(7);
            content.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveTitle);
            content.put(MediaStore.Images.ImageColumns.TITLE, saveTitle);
            content.put(MediaStore.Images.ImageColumns.DESCRIPTION,
                    "renriza snapshot -" + saveTitle);
            content.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, renrizaSnapsBucketName);
            content.put(MediaStore.Images.ImageColumns.BUCKET_ID, UNIQUE_BUCKET_ID);
            content.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
            // A failed insert returns early without a toast. The finally block still closes the
            // stream and disconnects.
            if (imageUri == null) {
                return false;
            }

            output = context.getContentResolver().openOutputStream(imageUri);

            byte data[] = new byte[8192];
            int count;

            // read returns -1 at end of stream, which ends the loop. If the resolver returned no
            // output stream, the data is read and thrown away, but bRet still becomes true.
            while ((count = input.read(data)) >= 0) {
                if (output != null)
                    output.write(data, 0, count);
            }

            bRet = true;
            Toast.makeText(context, getString(R.string.image_saved), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();

                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }

        // If anything failed after the row was inserted, the row is deleted so no empty gallery
        // entry is left.
        if (!bRet && imageUri != null)
            context.getContentResolver().delete(imageUri, null, null);

        if (sendBySourceMail && bRet) {
            try {
                Intent picMessageIntent = new Intent(Intent.ACTION_SEND);
                picMessageIntent.setType("message/rfc822");
                picMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                picMessageIntent.putExtra(Intent.EXTRA_SUBJECT, "Renriza CloudDVR");
                startActivity(Intent.createChooser(picMessageIntent, getString(R.string.send_mail_str)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * Called on its own thread from the savevideo bridge method. While another download keeps
     * isDownloading set, it returns false at once. Files are named "motion_" plus a
     * yyyy-MM-dd-HH-mm-ss timestamp and ".mp4". On success, the snackbar stays up until
     * scanCompleted dismisses it. Every failure path, including the early returns inside try,
     * dismisses it in the finally block.
     */
    private boolean saveVideoToAppFolder(String videoUri) {
        if (isDownloading)
            return false;
        showSnackBar(true);
        InputStream in = null;
        HttpURLConnection httpUrlConnection = null;
        boolean bRet = false;
        try {
            URL url = new URL(videoUri);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(httpUrlConnection.getInputStream());

            if (!FileUtils.isExternalStorageWritable()) return false;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

            String fileName = "motion_" + sdf.format(new Date()) + ".mp4";
            File file = FileUtils.getFileInExternalStorageDir("TendSecure", fileName);

            if (file == null) return false;

            OutputStream out = new FileOutputStream(file);
            try {
                byte data[] = new byte[8192];
                int count;

                while ((count = in.read(data)) >= 0) {
                    out.write(data, 0, count);
                }
            } finally {
                out.close();
            }
            MediaScanner scanner = new MediaScanner();
            scanner.setMediaScanListener(this);
            scanner.scanMediaByName(file.getAbsolutePath(), R.string.record_save);
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
            if (!bRet)
                showSnackBar(false);
        }
        return bRet;
    }

    /**
     * Works like saveVideoToAppFolder but uses the name the caller gives, handles no snackbar, and
     * returns the written file or null. Names that are not a single plain file name are rejected
     * before any connection opens.
     */
    private File downloadShareVideo(String fileName, String videoUri) {
        if (!isPlainFileName(fileName)) return null;

        InputStream in = null;
        HttpURLConnection httpUrlConnection = null;

        try {
            URL url = new URL(videoUri);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(httpUrlConnection.getInputStream());

            if (!FileUtils.isExternalStorageWritable()) return null;

            File file = FileUtils.getFileInExternalStorageDir("TendSecure", fileName);

            if (file == null) return null;

            OutputStream out = new FileOutputStream(file);
            try {
                byte data[] = new byte[8192];
                int count;

                while ((count = in.read(data)) >= 0) {
                    out.write(data, 0, count);
                }
            } finally {
                out.close();
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
        return null;
    }

    /**
     * Returns the named file only if both the "TendSecure" folder under external storage and the
     * file already exist. prepareShareData uses this to skip a new download.
     */
    private File getExistFile(String fileName) {
        if (!isPlainFileName(fileName)) return null;
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "TendSecure");
            if (!folder.exists()) return null;
            File file = new File(folder, fileName);
            if (file.exists()) return file;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects null, empty, "." and "..", any forward or back slash, and any name that File.getName
     * would change. So "motion_42.mp4" passes, but "../x.mp4" and "a/b.mp4" fail, which keeps
     * writes inside the target folder.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && !fileName.isEmpty()
                && !fileName.equals(".") && !fileName.equals("..")
                && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
                && new File(fileName).getName().equals(fileName);
    }

    /**
     * Bridge and network callbacks can arrive off the main thread, so visibility changes are
     * posted to the UI thread.
     */
    private void showProgress() {
        getActivity().runOnUiThread(() -> _progress.setVisibility(View.VISIBLE));
    }

    private void hideProgress() {
        getActivity().runOnUiThread(() -> _progress.setVisibility(View.INVISIBLE));
    }

    /**
     * Shows progress and fetches the event. A public event reuses its existing share code. A
     * private one gets a new code through addShareCode first. A failed fetch only hides progress.
     */
    private void shareEventLink(EventShareData eventShareData) {
        showProgress();
        EventsManager.getInstance().retrieveEventInfo(eventShareData.getId(),
                new EventsManager.OnEventInfoRetrievalListener() {
                    @Override
                    public void onEventInfoRetrievalSucceeded(Event event) {
                        if (event.isSharedPublic()) {
                            prepareShareData(eventShareData.getId(), eventShareData.getVideoUri(), event.getShareCode());
                        } else {
                            addShareCode(eventShareData);
                        }
                    }

                    @Override
                    public void onEventInfoRetrievalFailed() {
                        hideProgress();
                    }
                });
    }

    /**
     * The shared link is videoUri plus "?shareCode=" plus the code, so "…/v.mp4" with code "abc"
     * becomes "…/v.mp4?shareCode=abc". In the background it reuses "motion_<eventId>.mp4" if that
     * file exists. Otherwise it shows the snackbar, which sets isDownloading, and downloads the
     * file. onPostExecute reads isDownloading to tell whether a download ran.
     */
    private void prepareShareData(String eventId, String videoUri, String shareCode) {
        String shareLink = videoUri + "?shareCode=" + shareCode;
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                String fileName = "motion_" + eventId + ".mp4";
                File downloadedFile = getExistFile(fileName);
                if (downloadedFile == null) {
                    showSnackBar(true);
                    downloadedFile = downloadShareVideo(fileName, shareLink);
                }
                return downloadedFile;
            }

            @Override
            protected void onPostExecute(File downloadedFile) {
                if (downloadedFile != null) {
                    // A new download is media-scanned first so the chooser gets a content URI from
                    // the scan callback. A file that already existed is shared by its file URI.
                    if (isDownloading) {
                        showSnackBar(false);
                        if (Utils.isActivityAlive(getActivity())) {
                            MediaScannerConnection.scanFile(getActivity(), new String[]{
                                            downloadedFile.getAbsolutePath()}, null,
                                    (path, uri) -> {
                                        hideProgress();
                                        handleShareChooser(shareLink, uri);
                                    });
                        }

                    } else {
                        hideProgress();
                        handleShareChooser(shareLink, Uri.fromFile(downloadedFile));
                    }

                } else {
                    if (isDownloading)
                        showSnackBar(false);
                    hideProgress();
                }
            }
        };

        // From Honeycomb on, the pool executor is used so this task does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Carries the share data and the new code so that, once the server accepts the update, the
     * link uses the same code that was stored.
     */
    private class EventUpdateCallback implements EventsManager.OnEventUpdateListener {

        private EventShareData eventShareData;
        private String shareCode;

        private EventUpdateCallback(EventShareData eventShareData, String shareCode) {
            this.eventShareData = eventShareData;
            this.shareCode = shareCode;
        }

        @Override
        public void onEventUpdateSucceeded(String event) {
            prepareShareData(eventShareData.getId(), eventShareData.getVideoUri(), shareCode);
        }

        @Override
        public void onEventUpdateFailed() {
            hideProgress();
        }
    }

    /**
     * Marks the event public under a random UUID share code. prepareShareData runs only after the
     * update succeeds, through EventUpdateCallback.
     */
    private void addShareCode(EventShareData eventShareData) {
        String shareCode = UUID.randomUUID().toString();
        Event event = new Event(eventShareData.getId());
        event.setShareCode(shareCode);
        event.setSharedPublic(true);

        EventsManager.getInstance().updateEventInfo(event, new EventUpdateCallback(eventShareData, shareCode));
    }

    private void handleShareChooser(String videoUri, Uri uri) {
        PackageManager pm = getActivity().getPackageManager();
        List<LabeledIntent> intentList = new ArrayList<>();
        List<String> shareVideoApps = new ArrayList<>();

        Intent shareVideoIntent = new Intent(Intent.ACTION_SEND);
        shareVideoIntent.setType("video/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareVideoIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.name;
            String pname = ri.activityInfo.packageName;

            if (pname.contains("email"))
                continue;

            if (pname.contains("com.google.android.gm"))
                continue;

            if (pname.contains("com.google.android.apps.docs"))
                continue;


            Intent iShareVideo = new Intent(Intent.ACTION_SEND);
            // A ComponentName needs the package (pname) and the activity class name, which is held
            // here in packageName.
            iShareVideo.setComponent(new ComponentName(pname, packageName));
            iShareVideo.setType("video/*");
            iShareVideo.putExtra(Intent.EXTRA_TITLE, "TendSecure");
            iShareVideo.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tend_events));
            iShareVideo.putExtra(Intent.EXTRA_STREAM, uri);
            intentList.add(new LabeledIntent(iShareVideo, pname, ri.loadLabel(pm), ri.icon));
            shareVideoApps.add(pname);
        }

        Intent shareLinkIntent = new Intent(Intent.ACTION_SEND);
        shareLinkIntent.setType("text/plain");
        resInfo = pm.queryIntentActivities(shareLinkIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.name;
            String pname = ri.activityInfo.packageName;

            if (pname.contains("com.google.android.apps.docs"))
                continue;

            // Skips other packages whose name contains this prefix but still offers this app's own
            // package.
            if (pname.contains("com.elmevel") && !pname.equals(getActivity().getApplicationContext().getPackageName()))
                continue;

            if (shareVideoApps.contains(pname))
                continue;

            Intent iShareLink = new Intent(Intent.ACTION_SEND);
            iShareLink.setComponent(new ComponentName(pname, packageName));
            iShareLink.setType("text/plain");
            iShareLink.putExtra(Intent.EXTRA_TITLE, "TendSecure");
            iShareLink.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tend_events));
            iShareLink.putExtra(Intent.EXTRA_TEXT, videoUri);
            intentList.add(new LabeledIntent(iShareLink, pname, ri.loadLabel(pm), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList.toArray(
                new LabeledIntent[intentList.size()]);

        // The targets are passed as EXTRA_INITIAL_INTENTS, so each one keeps its own type and
        // extras in the chooser.
        Intent openInChooser = Intent.createChooser(new Intent(Intent.ACTION_SEND), getString(R.string.chooser_title));
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    //MediaScanner Listener Delegate Method
    @Override
    public void scanCompleted(final String s, final int msgId) {
        showSnackBar(false);
        getActivity().runOnUiThread(() -> {
            Toast toast = Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_LONG);
            toast.show();
        });
    }

    /**
     * Creates the indefinite snackbar on first use, anchored to the web view container. Later
     * calls only show or dismiss it and update isDownloading to match.
     */
    private void showSnackBar(boolean showing) {
        if (snackbar == null)
            snackbar = Snackbar.make(webViewContainer, getString(R.string.downloading), Snackbar.LENGTH_INDEFINITE);

        isDownloading = showing;
        if (showing)
            snackbar.show(); else snackbar.dismiss();
    }

    @Nullable
    private EventShareData decodeJson(String eventShareData) {
        try {
            String decodeMsg = URLDecoder.decode(eventShareData, CHAR_ENCODING_UTF8);
            return GsonUtils.getGson().fromJson(decodeMsg, EventShareData.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // JavaScript interface with WebView
    class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context _context) {
            context = _context;
        }

        @JavascriptInterface
        public void backButton(String filterModel) {
            // Only the "highlights" filter pops the fragment back stack. Any other value does
            // nothing.
            if (filterModel.equals("highlights"))
                getFragmentManager().popBackStack();
        }

        @JavascriptInterface
        public void mediaShareSuccess(boolean isSuccess) {
            if (isSuccess)
                getActivity().runOnUiThread(() -> _cancelTextView.setVisibility(View.INVISIBLE));
        }

        @JavascriptInterface
        public void saveImage(String src) {
            // Runs the whole download and gallery insert on the bridge thread before it returns to
            // the page.
            saveToGallery(context, src, false);
        }

        @JavascriptInterface
        public void emailImage(String src) {
            saveToGallery(context, src, true);
        }

        @JavascriptInterface
        public void savevideo(String videoUri) {
            // Runs on a new named thread so the page does not wait for the video download.
            new Thread(() -> saveVideoToAppFolder(videoUri), "SaveVideoToGalleryThread").start();
        }

        @JavascriptInterface
        public void shareEvent(String eventShareData) {
            // Payloads that fail to decode are ignored, so no share flow starts.
            EventShareData shareData = decodeJson(eventShareData);
            if (shareData != null)
                shareEventLink(shareData);
        }
    }

    //region Full Screen Event Property Init
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            LogUtils.println(TAG, "autoRotatePressed");
        }
    };

    /**
     * Watches the accelerometer_rotation system setting, with descendant notifications on. It is
     * registered when fullscreen starts and unregistered when fullscreen ends and in
     * onDestroyView.
     */
    private void registerContentObserver(boolean isRegister) {
        if (isRegister) {
            getActivity().getContentResolver()
                    .registerContentObserver(
                            android.provider.Settings.System.getUriFor("accelerometer_rotation"), true,
                            rotationObserver);
        } else {
            getActivity().getContentResolver().unregisterContentObserver(rotationObserver);
        }
    }
    //endregion
}
