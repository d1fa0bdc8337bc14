/*
 * Builds and edits the PCB check records of one inspection, identified by mfg, pre_date and kind.
 * getList reads the qc_pcb rows for an mfg from the DnDbHelper database. For each one it finds or
 * creates the matching pcb_version row in the UpDbHelper database, and it returns one PCBEntity
 * per qc_pcb row, filled from that pcb_version row. The up* methods each overwrite one pcb_version
 * column plus check_time for a single row, found by the same four-column key, so an update sent
 * before the row exists changes nothing. setResult marks the named up_check_item row as checked.
 * Every method opens its connections through the helpers and calls closeLink in finally.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.PCBEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑操作PCB相关Sqlite数据库使用类
 * 主要操作表为qc_pcb和pcb_version中使用
 */

public class PCBData {
    /**
     * Log tag made of the "YT**" prefix and the simple class name, used by the LogModel.i calls in
     * getList and setResult.
     */
    private static final String TAG = "YT**" + PCBData.class.getSimpleName();

    /**
     * 获取pcb中相关基予型号下的数据并把pcb_version表中不存在的数据放进pcb_version表中
     * 返回list中数据同时包含了pcb_version表中相关表的数据。
     *
     * @param context
     * @param bundle  pcb相关数据
     * @return List<PCBEntity>
     */
    public static List<PCBEntity> getList(Context context, Bundle bundle) {
        // These three strings serve both as Bundle keys and as pcb_version column names in the
        // insert below, so renaming one changes both uses.
        String pcb_type_key = "pcb_type";
        String mfg_key = "mfg";
        String pre_date_key = "pre_date";
        // duty_unit value given to every newly inserted pcb_version row and copied to that row's
        // entity.
        String unit = "11";
        List<PCBEntity> mList = new ArrayList<>();
        // Declared outside the try so the finally block can close whichever cursors and
        // transactions were actually opened.
        Cursor cursor = null;
        Cursor cr_double = null;
        SQLiteDatabase mSqLite = null;
        SQLiteDatabase upSql = null;

        try {
            // Set on every returned entity and written into every new pcb_version row; for rows
            // that already exist, their own bad_code column is never read back.
            String badCode = "Q7030A";
            // Two databases are involved: qc_pcb is read from the DnDbHelper one, and pcb_version
            // is read and written in the UpDbHelper one.
            mSqLite = DnDbHelper.getDBHelper(context).openLink();
            upSql = UpDbHelper.getDBHelper(context).openLink();
            // Both transactions stay open across the whole loop, so an exception part way through
            // makes endTransaction in finally roll back every pcb_version row inserted in this
            // call.
            mSqLite.beginTransaction();
            upSql.beginTransaction();
            String mfg = bundle.getString(mfg_key);
            String pre_date = bundle.getString(pre_date_key);
            String kind = bundle.getString("kind");
            //判断是否存在请求数据
            String sql_key = "select * from qc_pcb where mfg =? order by _id";
            // Rows come back in _id order, and the returned list keeps that order because one
            // entity is added per row.
            cursor = mSqLite.rawQuery(sql_key, new String[]{mfg});
            LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
            //如果存在,需要匹配数据
            if (cursor.getCount() > 0) {
                //位置列
                int index_main_no = cursor.getColumnIndex("main_no");
                int index_main_code = cursor.getColumnIndex("main_code");
                int index_part_name = cursor.getColumnIndex("part_name");
                int index_status = cursor.getColumnIndex("status");
                int index_pcb_type = cursor.getColumnIndex("pcb_type");
                // Computed once before the loop, so all rows inserted by one call share the same
                // check_time.
                String check_time = FormatModel.dateFormat(0);

                while (cursor.moveToNext()) {
                    PCBEntity entity = new PCBEntity();

                    String system_code = cursor.getString(index_main_no);
                    String pcb_type = cursor.getString(index_pcb_type);
                    String mainMaterial = cursor.getString(index_main_code);
                    String partName = cursor.getString(index_part_name);
                    String status = cursor.getString(index_status);
                    LogModel.i(TAG, "system_code:" + system_code);

                    entity.setType(pcb_type);
                    entity.setSystem(system_code);
                    entity.setBad_code(badCode);

                    // The lookup key is mfg, system_code, pre_date and kind, the same four columns
                    // the up* methods match on, where they take system_code from the "mark_code"
                    // Bundle entry.
                    String sql_string = "select * from 'pcb_version' where mfg=? and system_code=? and pre_date=? and kind=?";
                    //关闭上一行的查询结果
                    if (cr_double != null) {
                        cr_double.close();
                    }
                    cr_double = upSql.rawQuery(sql_string, new String[]{mfg, system_code, pre_date, kind});
                    // No row yet, so one is created with default values and the entity mirrors
                    // those defaults. Example: three qc_pcb rows with distinct main_no give three
                    // inserts on the first call and none on later calls with the same pre_date and
                    // kind. If two qc_pcb rows share a main_no, the second lookup runs inside the
                    // same transaction, sees the row just inserted and takes the else branch.
                    if (cr_double.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(mfg_key, mfg);
                        contentValues.put("kind", kind);
                        contentValues.put(pre_date_key, pre_date);
                        contentValues.put(pcb_type_key, pcb_type);
                        contentValues.put("system_code", system_code);
                        // A new row starts with empty site, photos and remark, judge "Y",
                        // duty_level "B" and upload_flag "0".
                        contentValues.put("site_code", "");
                        contentValues.put("judge", "Y");
                        contentValues.put("duty_unit", unit);
                        contentValues.put("duty_level", "B");
                        contentValues.put("bad_code", badCode);
                        contentValues.put("photo1", "");
                        contentValues.put("photo2", "");
                        contentValues.put("remark", "");
                        contentValues.put("upload_flag", "0");
                        contentValues.put("check_time", check_time);
                        upSql.insert("pcb_version", null, contentValues);

                        entity.setSite("");
                        entity.setResult("Y");
                        entity.setLevel("B");
                        entity.setUnit(unit);
                        entity.setPhoto1("");
                        entity.setPhoto2("");
                        entity.setRemark("");
                    } else {
                        String remark_key = "remark";
                        //从update表中获取数据并填入
                        if (cr_double.moveToFirst()) {
                            int index_site_code = cr_double.getColumnIndex("site_code");
                            int index_judge = cr_double.getColumnIndex("judge");
                            int index_duty_level = cr_double.getColumnIndex("duty_level");
                            int index_duty_unit = cr_double.getColumnIndex("duty_unit");
                            int index_photo1 = cr_double.getColumnIndex("photo1");
                            int index_photo2 = cr_double.getColumnIndex("photo2");
                            int index_remark = cr_double.getColumnIndex(remark_key);

                            // getValue turns SQL NULL and empty text into "", so these entity
                            // fields never hold null.
                            String site = getValue(cr_double, index_site_code);
                            String judge = getValue(cr_double, index_judge);
                            String level = getValue(cr_double, index_duty_level);
                            String duty_unit = getValue(cr_double, index_duty_unit);
                            String photo1 = getValue(cr_double, index_photo1);
                            String photo2 = getValue(cr_double, index_photo2);
                            String remark = getValue(cr_double, index_remark);

                            entity.setSite(site);
                            entity.setResult(judge);
                            entity.setLevel(level);
                            entity.setUnit(duty_unit);
                            entity.setPhoto1(photo1);
                            entity.setPhoto2(photo2);
                            entity.setRemark(remark);

                        }
                    }
                    mList.add(entity);


                }
                // Reached only after every qc_pcb row has been processed, so the inserts are
                // committed together or not at all.
                mSqLite.setTransactionSuccessful();
                upSql.setTransactionSuccessful();

            }
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
            if (cr_double != null) {
                cr_double.close();
            }
            //结束事务
            if (mSqLite != null) {
                // endTransaction commits if setTransactionSuccessful was called and rolls back
                // otherwise. It must run before closeLink, which comes after it.
                mSqLite.endTransaction();
            }
            if (upSql != null) {
                upSql.endTransaction();
            }
            //关闭数据库
            DnDbHelper.getDBHelper(context).closeLink();
            UpDbHelper.getDBHelper(context).closeLink();
        }
        // One entity per qc_pcb row for the mfg, or an empty list when there are none.
        return mList;
    }

    /**
     * 对数据判空并转化操作
     *
     * @param cursor 对应cursor
     * @param index  相关列index
     * @return 列中数据
     */
    private static String getValue(Cursor cursor, int index) {
        // Cursor.getString returns null for an SQL NULL column; both null and empty text come back
        // as "".
        String data = cursor.getString(index);
        if (data == null || data.isEmpty()) {
            data = "";
        }
        return data;
    }

    /**
     * 更新pcb_version表对应位置值
     *
     * @param context
     * @param bundle  更新pcb所需要的数据相关数据
     */
    public static void upSite(Context context, Bundle bundle) {
        // Writes site_value into site_code for the row keyed by mfg, mark_code (as system_code),
        // pre_date and kind, and stamps a fresh check_time. When no row matches, the UPDATE
        // affects zero rows and no error is raised.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String site_value = bundle.getString("site_value");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            String sql = "update 'pcb_version' set site_code=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
            sqLiteDatabase.execSQL(sql, new String[]{site_value, check_time, mfg, system_code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    /**
     * 更新pcb_version表对应判定结果
     *
     * @param context
     * @param bundle  更新pcb所需要的数据相关数据
     */
    public static void upResult(Context context, Bundle bundle) {
        // The Bundle's "result" value goes into the judge column, which getList sets to "Y" when
        // it creates a row.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String result_value = bundle.getString("result");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            String sql = "update 'pcb_version' set judge=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
            sqLiteDatabase.execSQL(sql, new String[]{result_value, check_time, mfg, system_code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 更新pcb_version表对应责任单位
     *
     * @param context
     * @param bundle  更新pcb所需要的数据相关数据
     */
    public static void upDutyUnit(Context context, Bundle bundle) {
        // Overwrites duty_unit, which getList fills with unit for new rows, and refreshes
        // check_time on the same key.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String duty_unit = bundle.getString("duty_unit");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            String sql = "update 'pcb_version' set duty_unit=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
            sqLiteDatabase.execSQL(sql, new String[]{duty_unit, check_time, mfg, system_code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 更新pcb_version表对应责任等级
     *
     * @param context
     * @param bundle  更新pcb所需要的数据相关数据
     */
    public static void upDutyLevel(Context context, Bundle bundle) {
        // Overwrites duty_level, which starts as "B" for rows created by getList, and refreshes
        // check_time.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String duty_level = bundle.getString("duty_level");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            String sql = "update 'pcb_version' set duty_level=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
            sqLiteDatabase.execSQL(sql, new String[]{duty_level, check_time, mfg, system_code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * 更新pcb_version表对应照片路径
     *
     * @param context
     * @param bundle  更新pcb所需要的数据相关数据
     */
    public static void upPhoto(Context context, Bundle bundle) {
        // save_path is stored as photo1 or photo2 depending on photo_position.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String save_path = bundle.getString("save_path");
        String photo_position = bundle.getString("photo_position");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            // Only "01" and "02" select a column. Any other value, including null (equals on a
            // literal is null-safe), runs no update, though the connection is still opened and
            // closed.
            if ("01".equals(photo_position)) {
                String sql = "update 'pcb_version' set photo1=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
                sqLiteDatabase.execSQL(sql, new String[]{save_path, check_time, mfg, system_code, pre_date, kind});
            }
            if ("02".equals(photo_position)) {
                String sql = "update 'pcb_version' set photo2=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
                sqLiteDatabase.execSQL(sql, new String[]{save_path, check_time, mfg, system_code, pre_date, kind});
            }

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    /**
     * 更新pcb_version备注数据
     *
     * @param context
     * @param bundle  相关数据
     */
    public static void upRemark(Context context, Bundle bundle) {
        // Stores remark_value in the remark column and refreshes check_time, using the same
        // four-column key as the other updates.
        String mfg = bundle.getString("mfg");
        String system_code = bundle.getString("mark_code");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String remark_value = bundle.getString("remark_value");
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sqLiteDatabase = UpDbHelper.getDBHelper(context).openLink();
            String sql = "update 'pcb_version' set remark=?,check_time=? where mfg=? and system_code=? and pre_date=? and kind=?";
            sqLiteDatabase.execSQL(sql, new String[]{remark_value, check_time, mfg, system_code, pre_date, kind});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * 设置结果
     *
     * @param context
     * @param bundle  pcb相关数据
     */
    public static void setResult(Context context, Bundle bundle) {
        // Marks the up_check_item row whose check_item equals the Bundle's "title" as checked for
        // this mfg, pre_date and kind.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String title = bundle.getString("title");
        // Fixed at 0; it is bound through an Object array, so it reaches SQLite as an integer
        // rather than text.
        int score = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String sql = "select * from 'pcb_version' where  mfg = ? and pre_date=? and kind = ?";
            // The pcb_version rows for the inspection are counted only for the log line; the
            // update below does not depend on them.
            cursor = upSql.rawQuery(sql, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "cursor:" + cursor.getCount());
            String sql_up = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            // Sets score to 0 and is_check to "Y"; if no up_check_item row has this title, nothing
            // changes.
            upSql.execSQL(sql_up, new Object[]{score, "Y", mfg, pre_date, kind, title});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

}
