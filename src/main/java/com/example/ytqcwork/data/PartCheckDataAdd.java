/*
 * Reads and extends the locally stored extra check records for one part of one job, kept in the
 * check_table_add table. Records are selected by mfg, pre_date, key_no and position, and each row
 * is mapped to a CheckItemEntity. getListAdd also inserts one blank row and returns it last, while
 * getList only reads. Each row carries a flag made from its insert time in milliseconds, and
 * upPhoto later finds a single row by that flag together with mfg and key_no to store a photo
 * path. Every method opens the link from UpDbHelper and calls closeLink in finally, even when a
 * query throws.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

//添加记录 部件检查数据

public class PartCheckDataAdd {
    private static final String TAG = "YT**PartCheckData";

    //获取 添加 检查详情
    public static List<CheckItemEntity> getListAdd(Context context, Bundle bundle) {
        // The bundle is expected to carry part, mfg, pre_date, kind and key_no. part is matched
        // against the position column, and kind is only written into the new row, never used to
        // filter.
        String part = bundle.getString("part");
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String key_no = bundle.getString("key_no");

        List<CheckItemEntity> list = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            // This query runs before the insert below, so it reads only rows saved by earlier
            // calls. When there are none, the list starts empty.
            String select_child = "select *  from 'check_table_add' where  mfg = ? and pre_date=? and key_no=? and position = ? ";
            c = upSql.rawQuery(select_child, new String[]{mfg, pre_date, key_no, part});
            // Column indexes are resolved once here and reused for every row in the loop below.
            if (c.getCount() > 0) {
                int iBadCoder = c.getColumnIndex("bad_coder");
                int iBadItem = c.getColumnIndex("bad_item");
                int iData = c.getColumnIndex("data");
                int iDataUnit = c.getColumnIndex("data_unit");
                int iSecondJudge = c.getColumnIndex("second_judge");
                int iDutyUnit = c.getColumnIndex("duty_unit");
                int iDutyGrade = c.getColumnIndex("duty_grade");
                int iRemark = c.getColumnIndex("remark");
                int iPhoto1 = c.getColumnIndex("photo1");
                int iPhoto2 = c.getColumnIndex("photo2");
                int iMainItem = c.getColumnIndex("main_item");
                int iFirstJudge = c.getColumnIndex("first_judge");
                int iFlag = c.getColumnIndex("flag");
                //main_item,bad_coder,bad_item,data,data_unit,first_judge,second_judge,duty_unit,duty_grade,remark,photo1,photo2
                while (c.moveToNext()) {
                    // Each matched row becomes one entity, in cursor order. A null column comes
                    // through as a null string from getString.
                    CheckItemEntity entity = new CheckItemEntity();
                    entity.setMain_item(c.getString(iMainItem));
                    entity.setBad_coder(c.getString(iBadCoder));
                    entity.setBad_item(c.getString(iBadItem));
                    entity.setData(c.getString(iData));
                    entity.setData_unit(c.getString(iDataUnit));
                    entity.setSecond_judge(c.getString(iSecondJudge));
                    entity.setDuty_unit(c.getString(iDutyUnit));
                    entity.setDuty_grade(c.getString(iDutyGrade));
                    entity.setRemark(c.getString(iRemark));
                    entity.setPhoto1(c.getString(iPhoto1));
                    entity.setPhoto2(c.getString(iPhoto2));
                    entity.setFlag(c.getString(iFlag));
                    list.add(entity);
                }
            }

            // The current time in milliseconds becomes the row's flag, so a value such as
            // 123456789 becomes the string "123456789". upPhoto uses this flag to find this exact
            // row again.
            String flag = "" + System.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("position", part);
            cv.put("mfg", mfg);
            cv.put("kind", kind);
            cv.put("pre_date", pre_date);
            // The new row starts blank: every text field is empty and both judge columns are set
            // to Y.
            cv.put("main_item", "");
            cv.put("bad_coder", "");
            cv.put("bad_item", "");
            cv.put("first_judge", "Y");
            cv.put("second_judge", "Y");
            cv.put("key_no", key_no);
            cv.put("data", "");
            cv.put("data_unit", "");
            cv.put("duty_unit", "");
            cv.put("duty_grade", "");
            cv.put("remark", "");
            cv.put("photo1", "");
            cv.put("photo2", "");
            cv.put("flag", flag);
            upSql.insert("check_table_add", null, cv);

            // This entity mirrors the row just inserted, using the same values and flag instead of
            // re-querying the table, so the new row is always the last item in the returned list.
            CheckItemEntity entity = new CheckItemEntity();
            entity.setMain_item("");
            entity.setBad_coder("");
            entity.setBad_item("");
            entity.setData("");
            entity.setData_unit("");
            entity.setSecond_judge("Y");
            entity.setDuty_unit("");
            entity.setDuty_grade("");
            entity.setRemark("");
            entity.setPhoto1("");
            entity.setPhoto2("");
            entity.setFlag(flag);
            list.add(entity);


            LogModel.i(TAG, "select 02");
        } finally {
            // The cursor is closed first, then the link; both steps run even if the query or the
            // insert throws.
            if (c != null) {
                c.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        // The logged size counts the new blank row, so it is one more than the rows found; for
        // example, 2 saved rows give 3.
        LogModel.i(TAG, "list.size():" + list.size());
        return list;
    }


    /**
     * Uses the same query and row mapping as getListAdd but inserts nothing, so it returns only
     * rows already saved, and an empty list when none match.
     */
    public static List<CheckItemEntity> getList(Context context, Bundle bundle) {
        String part = bundle.getString("part");
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String key_no = bundle.getString("key_no");
        String kind = bundle.getString("kind");

        List<CheckItemEntity> list = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String select_child = "select *  from 'check_table_add' where  mfg = ? and pre_date=? and key_no=? and position = ? ";
            c = upSql.rawQuery(select_child, new String[]{mfg, pre_date, key_no, part});
            if (c.getCount() > 0) {
                int iBadCoder = c.getColumnIndex("bad_coder");
                int iBadItem = c.getColumnIndex("bad_item");
                int iData = c.getColumnIndex("data");
                int iDataUnit = c.getColumnIndex("data_unit");
                int iSecondJudge = c.getColumnIndex("second_judge");
                int iDutyUnit = c.getColumnIndex("duty_unit");
                int iDutyGrade = c.getColumnIndex("duty_grade");
                int iRemark = c.getColumnIndex("remark");
                int iPhoto1 = c.getColumnIndex("photo1");
                int iPhoto2 = c.getColumnIndex("photo2");
                int iMainItem = c.getColumnIndex("main_item");
                int iFirstJudge = c.getColumnIndex("first_judge");
                int iFlag = c.getColumnIndex("flag");
                //main_item,bad_coder,bad_item,data,data_unit,first_judge,second_judge,duty_unit,duty_grade,remark,photo1,photo2
                while (c.moveToNext()) {
                    CheckItemEntity entity = new CheckItemEntity();
                    entity.setMain_item(c.getString(iMainItem));
                    entity.setBad_coder(c.getString(iBadCoder));
                    entity.setBad_item(c.getString(iBadItem));
                    entity.setData(c.getString(iData));
                    entity.setData_unit(c.getString(iDataUnit));
                    entity.setSecond_judge(c.getString(iSecondJudge));
                    entity.setDuty_unit(c.getString(iDutyUnit));
                    entity.setDuty_grade(c.getString(iDutyGrade));
                    entity.setRemark(c.getString(iRemark));
                    entity.setPhoto1(c.getString(iPhoto1));
                    entity.setPhoto2(c.getString(iPhoto2));
                    entity.setFlag(c.getString(iFlag));
                    list.add(entity);
                }
            }
            LogModel.i(TAG, "select 02");
        } finally {
            if (c != null) {
                c.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "list.size():" + list.size());
        return list;
    }


    //photo_position 照片位置：01 更新 photo1，02 更新 photo2
    public static void upPhoto(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String photo_code = bundle.getString("photo_code");
        String photo_position = bundle.getString("photo_position");
        String save_path = bundle.getString("save_path");
        String key_no = bundle.getString("key_no");
        String flag = bundle.getString("flag");

        // This time is written to check_time together with the photo path.
        String check_time = FormatModel.dateFormat(0);
        SQLiteDatabase sql = null;
        try {
            sql = UpDbHelper.getDBHelper(context).openLink();
            // Only "01" and "02" change anything; any other photo_position, or null, updates no
            // row, though the link is still opened and closed. The row is matched by mfg, key_no
            // and flag, not by position or pre_date, so flag has to be the value stored at insert
            // time by getListAdd.
            if ("01".equals(photo_position)) {
                String sql_up = "update 'check_table_add' set photo1=? ,check_time=? where mfg=?  and key_no=? and flag=?";
                sql.execSQL(sql_up, new String[]{save_path, check_time, mfg, key_no, flag});
            } else if ("02".equals(photo_position)) {
                String sql_up = "update 'check_table_add' set photo2=? ,check_time=? where mfg=?  and key_no=? and flag=?";
                sql.execSQL(sql_up, new String[]{save_path, check_time, mfg, key_no, flag});
            }
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


}
