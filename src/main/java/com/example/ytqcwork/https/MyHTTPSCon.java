/*
 * Sends a map of parameters as a URL-encoded form POST over HttpURLConnection and returns the
 * trimmed response text. Each call opens and then disconnects its own connection. Connect and read
 * timeouts are both YTConstants.LOAD_TIME seconds.
 */
package com.example.ytqcwork.https;

import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.models.LogModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 以表单（application/x-www-form-urlencoded，UTF-8）方式 POST 到指定地址。
 */
public class MyHTTPSCon {
    private static final String TAG = "YT**MyHTTPSCon";
    private final String url;

    public MyHTTPSCon(String url) {
        this.url = url;
    }

    /**
     * POST 表单，每个值取 toString()；返回去掉首尾空白的应答内容。
     */
    public String HttpsPost(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes key=value with both sides URL-encoded, joined by '&'. For example
        // {a:"x y", b:1} gives "a=x+y&b=1". A null value is sent as the text "null" because of
        // String.valueOf.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // The body is fully built before connecting so its exact length can be declared for
        // fixed-length streaming.
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            // LOAD_TIME is in seconds; the connection API takes milliseconds.
            con.setConnectTimeout(YTConstants.LOAD_TIME * 1000);
            con.setReadTimeout(YTConstants.LOAD_TIME * 1000);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            con.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
            }
            // The status code is only logged. For codes of 400 and above, getInputStream throws,
            // so such responses reach the caller as an exception instead of a result.
            int code = con.getResponseCode();
            LogModel.i(TAG, "code:" + code);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream is = con.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
            }
            String result = new String(bos.toByteArray(), StandardCharsets.UTF_8).trim();
            LogModel.i(TAG, "result:" + result);
            return result;
        } finally {
            // Runs on success and on exception, so the connection is always released.
            con.disconnect();
        }
    }
}
