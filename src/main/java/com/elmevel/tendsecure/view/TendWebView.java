/*
 * Plain WebView subclass whose three constructors pass straight to WebView. It adds no behaviour
 * of its own and is the type TendWebChromeClient refocuses after full-screen video.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The events page's WebView; TendWebChromeClient plays its videos full screen.
 */
public class TendWebView extends WebView {

    public TendWebView(Context context) {
        super(context);
    }

    public TendWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TendWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
