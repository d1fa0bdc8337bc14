/*
 * Validates login input and reads the saved user name and count from the SharedPreferences given
 * by SharedModel, returning "" or 0 when nothing was stored.
 */
package com.example.ytqcwork.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserModel {

    public static void checkUser(String user) throws Exception {
        // Accepts exactly five ASCII digits: "01234" passes, while "1234" and "1234a" throw.
        if (TextUtils.isEmpty(user) || user.length() != 5 || !user.matches("^[0-9]*$")) {
            throw new Exception("用户名有误");
        }
    }

    public static void checkPassword(String password) throws Exception {
        // Six or more characters of any kind pass.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            throw new Exception("密码长度少于六位，请重设！");
        }
    }

    public static String getUser(Context context) {
        SharedPreferences sp = SharedModel.getSP(context);
        return sp.getString(SharedModel.USER, "");
    }

    public static int getCnt(Context context) {
        SharedPreferences sp = SharedModel.getSP(context);
        return sp.getInt(SharedModel.CNT, 0);
    }
}
