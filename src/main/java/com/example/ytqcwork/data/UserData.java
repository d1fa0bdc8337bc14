/*
 * Reads the saved device and user record from the qc_mob table of the DnDbHelper database, and
 * builds phone identifiers from the Android ID in system settings, encrypted with MyDES.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;

import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.lib.MyDES;
import com.example.ytqcwork.models.LogModel;

public class UserData {
    private static final String TAG = "YT**UserData";

    //获取保存用户信息
    public static Bundle getUserInfo(Context context) {
        Bundle bd = new Bundle();
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = DnDbHelper
                    .getDBHelper(context)
                    .openLink();
            String select = "select * from qc_mob";
            cursor = sql.rawQuery(select, new String[]{});
            if (cursor.moveToFirst()) {
                bd.putString("flag", "1");
                bd.putString("imei", cursor.getString(cursor.getColumnIndex("imei")));
                bd.putString("imei2", cursor.getString(cursor.getColumnIndex("imei2")));
                bd.putString("employee_no", cursor.getString(cursor.getColumnIndex("employee_no")));
                bd.putString("sdate", cursor.getString(cursor.getColumnIndex("sdate")));
                bd.putString("version", cursor.getString(cursor.getColumnIndex("version")));
                bd.putString("auth", cursor.getString(cursor.getColumnIndex("auth")));
                bd.putString("cnt", cursor.getString(cursor.getColumnIndex("cnt")));
            } else {
                bd.putString("flag", "0");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DnDbHelper.getDBHelper(context).closeLink();
        }
        return bd;
    }

    //获取手机信息
    public static String[] getPhoneInfo(Context context) {
        MyDES my = new MyDES();
        String[] phone = new String[3];
        String imei1 = getImei(context);
        String imei2 = "1234567890";
        String imei3 = "0987654321";
        phone[0] = my.encrypt(imei1);
        phone[1] = my.encrypt(imei2);
        phone[2] = my.encrypt(imei3);
        return phone;
    }

    //获取手机信息
    public static String getImei(Context context) {
        String imei_one = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        LogModel.i(TAG, "imei:" + imei_one);
        return imei_one;
    }
}
