/*
 * Gathers device identity values. GetPhoneManage returns three strings, each passed through
 * MyDES.encrypt: the first comes from the secure ANDROID_ID setting and the other two from fixed
 * literals. GetPhoneInfo returns the model with the brand, and the SDK level as text.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.example.ytqcwork.lib.MyDES;

public class PhoneModel {
    @SuppressWarnings("unused")
    private static final String TAG = "YT**PhoneModel";
    public static String[] GetPhoneManage(Context context){
        String[] mList=new String[3];
        String imei=PhoneModel.getImei(context);
        MyDES myDES=new MyDES();
        mList[0]=myDES.encrypt(imei);
        mList[1]=myDES.encrypt("1234567890");
        mList[2]=myDES.encrypt("0987654321");
        return mList;
    }
    private static String getImei(Context context){
        // The value comes from Settings.Secure.ANDROID_ID, whatever the method name suggests.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static String[] GetPhoneInfo(){
        String[] mList=new String[2];
        // 手机型号, 品牌
        mList[0] = Build.MODEL +" " + Build.BRAND;
        // 系统安装版本号
        mList[1] = String.valueOf(Build.VERSION.SDK_INT);
        return mList;
    }
}
