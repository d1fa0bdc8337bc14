/*
 * Updates single fields of part check rows in check_table in the UpDbHelper database. Each method
 * picks one row by mfg, pre_date, kind and bad_coder taken from a Bundle, writes one column with a
 * fresh check_time, and closes the connection in finally. When no row matches the key, the UPDATE
 * changes nothing and raises no error, so the rows must already exist.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;

public class PartCheckData {
    private static final String TAG = "YT**" + PartCheckData.class.getSimpleName();

    /**
     * 更新部品的数据值
     *
     * @param context 参数
     * @param bundle  基础数据
     */
    public static void upData(Context context, Bundle bundle) {
        // The value arrives under the Bundle key "data_value" and is stored in the data column.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String bad_coder = bundle.getString("bad_coder");
        String data = bundle.getString("data_value");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            // bad_coder is the field that picks one row within the inspection given by mfg,
            // pre_date and kind.
            String sql_up = "update 'check_table' set data=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
            upSql.execSQL(sql_up, new String[]{data, check_time, mfg, pre_date, kind, bad_coder});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 更新部品的备注值
     *
     * @param context 参数
     * @param bundle  基础数据
     */
    public static void upRemark(Context context, Bundle bundle) {
        // The Bundle key "remark_value" feeds the remark column; the row key is the same as in
        // upData.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String bad_coder = bundle.getString("bad_coder");
        String remark = bundle.getString("remark_value");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'check_table' set remark=?,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
            upSql.execSQL(sql_up, new String[]{remark, check_time, mfg, pre_date, kind, bad_coder});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 更新部品的拍照值
     *
     * @param context 参数
     * @param bundle  基础数据
     */
    public static void upPhoto(Context context, Bundle bundle) {
        // photo_position chooses the target column: "01" writes photo1 and "02" writes photo2.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String bad_coder = bundle.getString("bad_coder");
        String photo_position = bundle.getString("photo_position");
        String save_path = bundle.getString("save_path");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            // Any other photo_position, including a missing one, runs no update, although the
            // connection is still opened and closed.
            if ("01".equals(photo_position)) {
                String sql_up = "update 'check_table' set photo1=? ,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                upSql.execSQL(sql_up, new String[]{save_path, check_time, mfg, pre_date, kind, bad_coder});
            }
            if ("02".equals(photo_position)) {
                String sql_up = "update 'check_table' set photo2=? ,check_time=? where mfg=?  and pre_date=? and kind=? and bad_coder=?";
                upSql.execSQL(sql_up, new String[]{save_path, check_time, mfg, pre_date, kind, bad_coder});
            }
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }
 }
