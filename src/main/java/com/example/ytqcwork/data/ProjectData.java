/*
 * Reads and writes inspection rows of check_table_01 and the up_check_item checklist through the
 * database link from UpDbHelper. Rows are picked by the mfg, pre_date and kind values in the
 * caller's Bundle. upJudge stores one judgement for a position, getEntity loads one row by its bad
 * coder, and judgeResult validates every row of a position before marking its check item as
 * checked. Every method opens the link first and calls closeLink in a finally block, so the link
 * is released even when a query or a validation throws.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

/**
 * Stateless helper: all methods are static, and the only field is the log tag used with LogModel.
 */
public class ProjectData {
    private static final String TAG = "YT**ProjectData";

    /**
     * Writes the same judge value into both first_judge and second_judge, and stamps check_time,
     * on each row matching mfg, pre_date, kind, main_item and position. The position value comes
     * from the bundle's "part" key. A missing bundle key gives null, which binds as SQL NULL;
     * since "= NULL" is never true, no row is then updated.
     */
    public static void upJudge(Context context, Bundle bundle) throws Exception {
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String main_item = bundle.getString("main_item");
        String part = bundle.getString("part");
        String judge = bundle.getString("judge");

        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'check_table_01' set second_judge=?,first_judge=?,check_time=? where mfg=?  and pre_date=? and kind=? and main_item=? and position=?";
            // Bind order must follow the placeholders: three SET values, then the five WHERE
            // values.
            sql.execSQL(sql_up, new String[]{judge, judge, check_time, mfg, pre_date, kind, main_item, part});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }


    /**
     * Returns the first check_table_01 row whose bad_coder equals the bundle's "bad_code" value
     * for the given mfg, kind and pre_date, copied into a CheckItemEntity. With no match the blank
     * entity made at the start is returned, never null.
     */
    public static CheckItemEntity getEntity(Context context, Bundle bundle) {
        CheckItemEntity entity = new CheckItemEntity();
        Cursor cursor = null;
        try {
            SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");
            String bad_code = bundle.getString("bad_code");
            String sql_up = "select * from 'check_table_01' where mfg=? and kind=? and pre_date=? and bad_coder=?";
            // Placeholder order is mfg, kind, pre_date, bad_coder, so kind comes before pre_date
            // here. Android's rawQuery throws IllegalArgumentException if any selection arg is
            // null, so every one of these keys must be in the bundle.
            cursor = up.rawQuery(sql_up, new String[]{mfg, kind, pre_date, bad_code});
            LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
            if (cursor.getCount() > 0) {


                // getColumnIndex gives -1 for a column the table lacks, and getString(-1) then
                // throws, so these names must match the table's schema.
                int index_bad_coder = cursor.getColumnIndex("bad_coder");
                int index_bad_item = cursor.getColumnIndex("bad_item");
                int index_data = cursor.getColumnIndex("data");
                int index_data_unit = cursor.getColumnIndex("data_unit");
                int index_second_judge = cursor.getColumnIndex("second_judge");
                int index_duty_unit = cursor.getColumnIndex("duty_unit");
                int index_duty_grade = cursor.getColumnIndex("duty_grade");
                int index_remark = cursor.getColumnIndex("remark");
                int index_photo1 = cursor.getColumnIndex("photo1");

                int index_photo2 = cursor.getColumnIndex("photo2");
                int index_main_item = cursor.getColumnIndex("main_item");
                int index_flag = cursor.getColumnIndex("flag");


                // Only the first row is copied; any further matching rows are ignored.
                if (cursor.moveToFirst()) {
                    entity = new CheckItemEntity();
                    entity.setMain_item(cursor.getString(index_main_item));
                    entity.setBad_coder(cursor.getString(index_bad_coder));
                    entity.setBad_item(cursor.getString(index_bad_item));
                    entity.setData(cursor.getString(index_data));

                    entity.setData_unit(cursor.getString(index_data_unit));
                    entity.setSecond_judge(cursor.getString(index_second_judge));
                    entity.setDuty_unit(cursor.getString(index_duty_unit));
                    entity.setDuty_grade(cursor.getString(index_duty_grade));

                    entity.setRemark(cursor.getString(index_remark));
                    entity.setPhoto1(cursor.getString(index_photo1));
                    entity.setPhoto2(cursor.getString(index_photo2));
                    entity.setFlag(cursor.getString(index_flag));

                }
            }
        } finally {
            // The cursor is closed first and then the link, on both the normal path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }

            UpDbHelper.getDBHelper(context).closeLink();
        }
        return entity;
    }


    /**
     * Validates every check_table_01 row for the bundle's mfg, pre_date, kind and position
     * ("part"). On the first failing row it throws an Exception naming that row's bad_coder and
     * bad_item. If no row fails, it marks the up_check_item whose check_item equals the bundle's
     * "title" as checked. Callers must catch the exception to learn which row failed; after a
     * throw the final mark is not made.
     */
    public static void judgeResult(Context context, Bundle bundle) throws Exception {
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String check_item = bundle.getString("title");
        String part = bundle.getString("part");

        Cursor cursor = null;
        try {


            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();

            //获取该部位判定结果
            String sel = "select * from 'check_table_01' where  mfg = ? and pre_date=? and kind = ? and position = ?";
            // The query has no ORDER BY, so rows come in whatever order SQLite returns, and that
            // order decides which failing row is reported.
            cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind, part});

            LogModel.i(TAG, "cursor:" + cursor.getCount());


            if (cursor.getCount() > 0) {

                int index_bad_coder = cursor.getColumnIndex("bad_coder");
                int index_bad_item = cursor.getColumnIndex("bad_item");
                int index_data = cursor.getColumnIndex("data");
                int index_data_unit = cursor.getColumnIndex("data_unit");
                int index_second_judge = cursor.getColumnIndex("second_judge");
                int index_duty_unit = cursor.getColumnIndex("duty_unit");
                int index_duty_grade = cursor.getColumnIndex("duty_grade");

                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");
                int index_need_photo1 = cursor.getColumnIndex("need_photo1");
                int index_need_photo2 = cursor.getColumnIndex("need_photo2");

                // The cursor starts before the first row, so moveToNext visits every row, the
                // first one included.
                while (cursor.moveToNext()) {


                    String bad_coder = cursor.getString(index_bad_coder);
                    String bad_item = cursor.getString(index_bad_item);

                    String data = cursor.getString(index_data);
                    String data_unit = cursor.getString(index_data_unit);
                    // Worked cases: "Y" or "N" with a non-empty data_unit and empty data throws
                    // the missing-data error. "X" skips both the data check and the photo check.
                    // Null or any other value skips the data check but still goes through the
                    // photo check.
                    String second_judge = cursor.getString(index_second_judge);


                    //如果是合格和不合格,就检验数据是否填写
                    if ("N".equals(second_judge) || "Y".equals(second_judge)) {
                        //有数据单位时，数据必须填写。
                        if (data_unit != null && !data_unit.isEmpty()) {
                            if (data == null || data.isEmpty()) {

                                // The message is bad_coder, a dash, bad_item, a space and fixed
                                // text; a null column value is printed as the word null.
                                throw new Exception(bad_coder + "-" + bad_item + " " + "\u672a\u586b\u5199\u6570\u636e");
                            }
                        }
                    }
                    //半不良可以不用拍照。
                    if (!"X".equals(second_judge)) {
                        //如果该项目必须要拍照，就要检测。
                        String need_photo1 = cursor.getString(index_need_photo1);
                        if ("1".equals(need_photo1)) {
                            //need_photo2为1时总要检测；否则只有不合格时才检测。
                            boolean check_photo = false;
                            // Example: with need_photo1 "1" and need_photo2 "0", a judge of "Y"
                            // leaves check_photo false and needs no photo. A judge of "N" sets
                            // check_photo to true, and the row then passes if photo1 or photo2 is
                            // non-empty.
                            String need_photo2 = cursor.getString(index_need_photo2);
                            if ("1".equals(need_photo2)) {
                                check_photo = true;
                            } else {
                                if ("N".equals(second_judge)) {
                                    check_photo = true;
                                }
                            }

                            //判断是否拍照片。
                            if (check_photo) {


                                String photo1 = cursor.getString(index_photo1);
                                String photo2 = cursor.getString(index_photo2);
                                //判断拍照片，如果有一张有，那么另外一张也被允许为空。
                                if (TextUtils.isEmpty(photo1) && TextUtils.isEmpty(photo2)) {
                                    // TextUtils.isEmpty counts both null and "" as empty, so a row
                                    // fails only when neither photo column holds text.
                                    throw new Exception(bad_coder + "-" + bad_item + " " + "\u672a\u62cd\u7167");
                                }
                            }
                        }
                    }

                    //不合格且为QM0101或SM0101时，将必检项目全部标记为已检测。
                    if ("N".equals(second_judge)) {
                        if ("QM0101".equals(bad_coder) || "SM0101".equals(bad_coder)) {
                            // This write runs inside the loop, before later rows are checked, and
                            // no transaction wraps it. If a later row throws, these is_check
                            // values stay set to Y.
                            String up = "update up_check_item set is_check =? where mfg=? and pre_date=? and kind=? and is_must =?";
                            sql.execSQL(up, new String[]{"Y", mfg, pre_date, kind, "Y"});
                        }
                    }
                }

            }

            //将该检查项目标记为已检测
            String up = "update up_check_item  set is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            // Reached only when no row threw. It also runs when the position has no rows at all,
            // so an empty position is still marked checked.
            sql.execSQL(up, new Object[]{"Y", mfg, pre_date, kind, check_item});
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

}
