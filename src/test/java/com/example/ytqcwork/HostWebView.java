package com.example.ytqcwork;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView: a page the app posts to is requested like one it loads (Robolectric records loadUrl only)
 * and finishes loading.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        performSuccessfulPageLoadClientCallbacks();
        loadUrl(url);
    }
}
