/*
 * Loads a web page in a WebView by POSTing the user and imei from the intent to the given URL,
 * with a progress dialog until the first page finishes. Navigation stays inside the WebView,
 * "tel:" links are not loaded, and back steps through WebView history before closing. Pages can
 * call the JavaScript object "stub": "A" shows a loading dialog, and a string starting with "P"
 * stores the rest as the auth value in qc_mob, but only while the current page has the start URL's
 * origin. currentUrl is volatile because onPageStarted writes it and the bridge thread reads it.
 */
package com.example.ytqcwork.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.widget.DialogProgress;

import org.apache.http.util.EncodingUtils;

import java.util.Locale;

public class PwdWebActivity extends Activity {
    WebView webView;
    AlertDialog progressBar;
    AlertDialog loadBar;
    private String startOrigin;
    private volatile String currentUrl;

    //文件选择用到的相关变量
    ValueCallback<Uri> mUploadMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_pwd_web);
        progressBar = new DialogProgress.Builder(this).setMessage("正在进入网页，请稍候…").create();
        progressBar.show();

        webView = findViewById(R.id.web1);
        Intent intent = getIntent();
        String user = intent.getStringExtra("user");
        String imei = intent.getStringExtra("imei");
        String url = intent.getStringExtra("url");
        // With user "u1" and imei "123" the body is "&empl=u1&imei=123".
        String postData = "&empl=" + user + "&imei=" + imei;
        if (url != null) {
            startOrigin = originOf(url);
            currentUrl = url;
            webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        } else {
            // With no URL there is nothing to load, so onCreate throws an AssertionError.
            throw new AssertionError();
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);//不展示网页自带的webView缩放工具
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains("tel:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both dialogs close when any page finishes; loadBar exists only after a page has
                // sent "A".
                progressBar.dismiss();
                if (loadBar != null) loadBar.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set before loading starts, so the bridge checks the origin of the page now
                // loading.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast ts = Toast.makeText(PwdWebActivity.this, description, Toast.LENGTH_SHORT);
                ts.setGravity(Gravity.CENTER, 0, 0);
                ts.show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PwdWebActivity.this)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            // Hidden WebChromeClient callback for file inputs, not in the public SDK
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                try {
                    // Only one pending callback is kept; onActivityResult answers it and clears
                    // it.
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    PwdWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 0);
                } catch (Exception er) {
                    Toast.makeText(PwdWebActivity.this, er.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        webView.addJavascriptInterface(new JsToJava(), "stub");//供 JavaScript 脚本调用的 java 方法
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase(Locale.ROOT) + "://"
                + uri.getHost().toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    private class JsToJava {
        @JavascriptInterface
        public void jsMethod(String paramFromJS) {
            // paramFromJS must be non-empty, since the prefix check below reads its first
            // character; "A" shows the dialog and then also goes through that check.
            if (paramFromJS.equals("A")) {
                // The bridge runs on a WebView thread: the dialog is built and shown on the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBar = new DialogProgress.Builder(PwdWebActivity.this).setMessage("正在加载网页，请稍候…").create();
                        loadBar.show();
                    }
                });

            }
            if (paramFromJS.substring(0, 1).equals("P")) {
                // The origin of the page loading now must equal the start origin; if startOrigin
                // is null, no page can change the password.
                String pageOrigin = originOf(currentUrl);
                if (startOrigin == null || !startOrigin.equals(pageOrigin)) {
                    return;
                }
                //提取新的密报网站密码为本站密码
                String pwd_new = paramFromJS.substring(1);
                try {
                    SQLiteDatabase sql = DnDbHelper.getDBHelper(PwdWebActivity.this).openLink();
                    // The update has no WHERE clause, so auth is set on every row of qc_mob.
                    String up = "update qc_mob set auth=?";
                    sql.execSQL(up, new String[]{pwd_new});
                } finally {
                    DnDbHelper.getDBHelper(PwdWebActivity.this).closeLink();
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // A cancelled chooser or a missing intent still answers the page with null, so the pending
        // callback is not left open.
        if (requestCode == 0) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
    }
}
