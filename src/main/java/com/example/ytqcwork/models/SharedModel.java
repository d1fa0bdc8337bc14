/*
 * Supplies the app's private SharedPreferences file "SP_YT" and the key names that other classes,
 * such as UserModel, use to read and write stored values there.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedModel {
    private final String TAG = SharedModel.class.getSimpleName();

    public static String REMEMBER_PWD = "REMEMBER_PWD";
    public static String USER = "USER";
    public static String PASSWORD = "PASSWORD";
    public static String CNT = "CNT";
    public static String KY_TIME = "KY_TIME";

    public static SharedPreferences getSP(Context context) {

        return context.getSharedPreferences("SP_YT",
                Context.MODE_PRIVATE);
    }


}
