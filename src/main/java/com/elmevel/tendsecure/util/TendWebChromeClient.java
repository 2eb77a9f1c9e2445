/*
 * Swaps the activity's normal content for the WebView's full-screen video view and back again.
 * onShowCustomView keeps the view and its callback, hides the non-video view and fills the video
 * container. onHideCustomView undoes this, tells WebView through the kept callback that the view
 * is gone, and hands focus back to the web view. isVideoFullscreen guards both methods, so each
 * show is undone by at most one hide.
 */
package com.elmevel.tendsecure.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.elmevel.tendsecure.view.TendWebView;

/**
 * Plays a page's HTML5 video full screen: the WebView's custom video view goes into videoLayout
 * while nonVideoLayout is hidden, and the callback hears each switch. loadingView is shown while
 * the video loads.
 */
public class TendWebChromeClient extends WebChromeClient {

    /**
     * Called with true after the video view is added and with false after it is removed; it is
     * optional and may stay null.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final TendWebView webView;

    /**
     * True from an accepted onShowCustomView until onHideCustomView; videoView and
     * videoViewCallback are set only during that span.
     */
    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public TendWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                               TendWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (isVideoFullscreen) {
            // one full-screen video at a time, as WebView expects
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        // Kept so onHideCustomView removes this same view and reports its hiding through this
        // callback.
        videoView = view;
        videoViewCallback = callback;

        // INVISIBLE rather than GONE keeps the content's layout space while the video covers the
        // screen.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The older overload ignores requestedOrientation and takes the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video shown does nothing, so a repeated call neither removes a view nor
        // calls the callback twice.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        // onCustomViewHidden tells WebView the custom view is gone; the fields are cleared
        // afterwards so the next show starts from empty.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        // the page keeps its place: give the web view the focus back
        webView.requestFocus();

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // When a loading view was supplied, it is made visible and handed to WebView to show while
        // the video loads.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        // Without one, WebChromeClient's default is used.
        return super.getVideoLoadingProgressView();
    }
}
