/*
 * Shows the detection web page: jump starts this activity, LocaleActivity's onCreate sets
 * activity_web_detect and calls initView, which loads HttpSettings.detect_url into the WebView.
 */
package com.example.ytqcwork.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.ytqcwork.R;
import com.example.ytqcwork.https.HttpSettings;

/**
 * 电梯检测网页
 */
public class DetectWebActivity extends LocaleActivity {

    public static void jump(Context context) {
        context.startActivity(new Intent(context, DetectWebActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web_detect;
    }

    @Override
    protected void initView() {
        WebView web_view = findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of passing them to
        // an outside browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(HttpSettings.detect_url);
    }
}
