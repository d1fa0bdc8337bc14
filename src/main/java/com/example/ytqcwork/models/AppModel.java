/*
 * Reads the app's own package record. The version name and code go into a Bundle under "name" and
 * "code", and the first signing certificate is hashed with MD5 into lowercase hex, which is also
 * logged.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import java.security.MessageDigest;

public class AppModel {
    private static final String TAG = "YT**AppModel";

    /**
     * 获取版本信息："name" 为 versionName，"code" 为 versionCode 的文本。
     */
    public static Bundle getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 returns the basic record, which already holds both version fields; an unknown
        // package name throws NameNotFoundException to the caller.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Bundle bundle = new Bundle();
        bundle.putString("name", info.versionName);
        bundle.putString("code", String.valueOf(info.versionCode));
        return bundle;
    }

    /**
     * 读取安装包签名，返回第一个签名的 MD5（小写十六进制）并写入日志；没有签名时返回 ""。
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            LogModel.i(TAG, "sign:");
            return "";
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255 so -1 prints as "ff", and %02x pads 10 to
            // "0a", so the 16 digest bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        String sign = sb.toString();
        LogModel.i(TAG, "sign:" + sign);
        return sign;
    }
}
