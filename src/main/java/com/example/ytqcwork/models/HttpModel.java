/*
 * Holds two small checks: whether a string parses as a fastjson JSON object, and whether the
 * active network reports itself connected. Both return false instead of throwing, and the first
 * logs the parse error.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;

public class HttpModel {
    private static final String TAG = "YT**HttpModel";

    /**
     * 判断文本能否解析为 JSON 对象，解析结果不使用。
     */
    public static boolean isJson(String s) {
        try {
            JSONObject.parseObject(s);
            return true;
        } catch (Exception e) {
            LogModel.i(TAG, e.toString());
            return false;
        }
    }

    /**
     * 检测网络是否可用：当前活动网络已连接。
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not available.
        return info != null && info.isConnected();
    }
}
