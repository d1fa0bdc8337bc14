/*
 * Reads and updates rows of the spe_main table through UpDbHelper's link; each row is addressed by
 * mfg, kind, pre_date and code from the caller's Bundle. getList loads the rows for display. The
 * up* methods each overwrite a few columns and restamp check_time. setResult marks the check item
 * named by "title" in up_check_item as checked. Every method calls closeLink in a finally block.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.models.FormatModel;

import java.util.ArrayList;
import java.util.List;

public class RemedyData {
    private static final String TAG = "YT**RemedyData";

    /**
     * Returns every spe_main row for mfg, pre_date and kind, or an empty list. Unlike the
     * RemedyAddData readers, it reads no flag column.
     */
    public static List<RemedyProjectEntity> getList(Context context, Bundle bundle) {
        List<RemedyProjectEntity> list = new ArrayList<RemedyProjectEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");
            String sql_up = "select * from 'spe_main' where mfg=? and pre_date=? and kind=?";
            cursor = up.rawQuery(sql_up, new String[]{mfg, pre_date, kind});
            // The column indexes are looked up once, not per row; a name the table lacks gives -1,
            // and getString then throws.
            if (cursor.getCount() > 0) {

                int index_unit = cursor.getColumnIndex("unit");
                int index_grade = cursor.getColumnIndex("grade");
                int index_state = cursor.getColumnIndex("state");
                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");
                int index_code = cursor.getColumnIndex("code");
                int index_content = cursor.getColumnIndex("content");

                while (cursor.moveToNext()) {
                    String code = cursor.getString(index_code);
                    String content = cursor.getString(index_content);
                    RemedyProjectEntity entity = new RemedyProjectEntity();
                    entity.setCode(code);
                    entity.setContent(content);

                    entity.setUnit(cursor.getString(index_unit));
                    entity.setGrade(cursor.getString(index_grade));
                    entity.setState(cursor.getString(index_state));
                    entity.setPhoto1(cursor.getString(index_photo1));
                    entity.setPhoto2(cursor.getString(index_photo2));

                    list.add(entity);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return list;
    }

    /**
     * Overwrites state, unit and grade in one statement, taking them from the bundle keys
     * "sp_state", "duty_unit" and "duty_grade", whose names differ from the columns they fill. A
     * missing key binds null and writes NULL into that column.
     */
    public static void upItem(Context context, Bundle bundle) {

        String mfg = bundle.getString("mfg");
        String kind = bundle.getString("kind");
        String pre_date = bundle.getString("pre_date");
        String duty_unit = bundle.getString("duty_unit");
        String duty_grade = bundle.getString("duty_grade");
        String sp_state = bundle.getString("sp_state");
        String code = bundle.getString("code");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'spe_main' set state=? ,unit=?, grade=?, check_time=? where mfg=? and kind=? and pre_date=? and code=?";
            // Bind order is the four SET values, then mfg, kind, pre_date and code, which is the
            // same WHERE order the statement uses.
            sql.execSQL(sql_up, new String[]{sp_state, duty_unit, duty_grade, check_time, mfg, kind, pre_date, code});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    /**
     * Stores the bundle's "save_path" in photo1 when photo_position is "01", or in photo2 when it
     * is "02". Any other value, null included, writes nothing.
     */
    public static void upPhoto(Context context, Bundle bundle) {

        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");

        String code = bundle.getString("code");
        String photo_position = bundle.getString("photo_position");
        String photo = bundle.getString("save_path");

        String check_time = FormatModel.dateFormat(0);
        try {
            if ("01".equals(photo_position)) {
                SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                String sql_up = "update 'spe_main' set photo1=? ,check_time=? where mfg=? and kind=? and pre_date=? and code=?";
                sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, code});
            } else if ("02".equals(photo_position)) {
                SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
                String sql_up = "update 'spe_main' set photo2=? ,check_time=? where mfg=? and kind=? and pre_date=? and code=?";
                sql.execSQL(sql_up, new String[]{photo, check_time, mfg, kind, pre_date, code});
            }
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * Updates only state and check_time. The binds follow this statement's WHERE order, mfg, code,
     * pre_date, kind, which differs from upItem's order.
     */
    public static void upState(Context context, Bundle bundle) {

        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String code = bundle.getString("code");
        String state = bundle.getString("state");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'spe_main' set state=? ,check_time=?" +
                    "where mfg=? and code=? and pre_date=?" +
                    "and kind=?";
            sql.execSQL(sql_up, new String[]{state, check_time, mfg, code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * Works like upState but writes unit; rows are matched on the same four keys, in the same bind
     * order.
     */
    public static void upUnit(Context context, Bundle bundle) {

        String unit = bundle.getString("unit");
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String code = bundle.getString("code");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'spe_main' set unit=? ,check_time=?" +
                    "where mfg=? and code=? and pre_date=?" +
                    "and kind=? ";
            sql.execSQL(sql_up, new String[]{unit, check_time, mfg, code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * Marks the up_check_item named by the bundle's "title" as checked, without any of the per-row
     * checks that judgeResult in ProjectData makes first. A missing key matches no row, so nothing
     * is marked.
     */
    public static void setResult(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String check_item = bundle.getString("title");
        try {


            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();


            //将该检查项目标记为已检测
            String up = "update up_check_item  set is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{"Y", mfg, pre_date, kind, check_item});
        } finally {

            UpDbHelper.getDBHelper(context).closeLink();
        }

    }
}
