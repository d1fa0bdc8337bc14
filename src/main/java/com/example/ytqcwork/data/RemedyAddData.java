/*
 * Reads and adds rows of the spe_main_add table through UpDbHelper's link; each row is keyed by
 * mfg, pre_date and kind plus a flag value. getList returns the rows as RemedyProjectEntity
 * objects. getAddList returns the same rows and also inserts a new starting row whose flag is the
 * millisecond clock. getEntity finds one row again by that flag. Each method closes its cursor and
 * then the link in a finally block.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.RemedyProjectEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

public class RemedyAddData {
    /**
     * Same tag text as RemedyData, so log lines from both classes look the same.
     */
    private static final String TAG = "YT**RemedyData";

    /**
     * Returns every spe_main_add row for the bundle's mfg, pre_date and kind, in the order SQLite
     * gives. Returns an empty list when none match.
     */
    public static List<RemedyProjectEntity> getList(Context context, Bundle bundle) {
        List<RemedyProjectEntity> list = new ArrayList<RemedyProjectEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");
            String sql_up = "select * from 'spe_main_add' where mfg=? and pre_date=? and kind=? ";
            cursor = up.rawQuery(sql_up, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
            if (cursor.getCount() > 0) {


                // A column name the table lacks gives -1 here, and getString(-1) then throws.
                int index_code = cursor.getColumnIndex("code");
                int index_content = cursor.getColumnIndex("content");
                int index_state = cursor.getColumnIndex("state");
                int index_unit = cursor.getColumnIndex("unit");
                int index_grade = cursor.getColumnIndex("grade");
                int index_flag = cursor.getColumnIndex("flag");
                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");


                while (cursor.moveToNext()) {
                    RemedyProjectEntity entity = new RemedyProjectEntity();
                    entity.setCode(cursor.getString(index_code));
                    entity.setUnit(cursor.getString(index_unit));
                    entity.setContent(cursor.getString(index_content));
                    entity.setGrade(cursor.getString(index_grade));
                    entity.setFlag(cursor.getString(index_flag));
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
     * Returns the existing rows as getList does, then inserts one new row and appends a matching
     * entity as the last item. Both the list and the table grow by one on each call, so call it
     * only when a new entry is wanted, not just to read.
     */
    public static List<RemedyProjectEntity> getAddList(Context context, Bundle bundle) {
        List<RemedyProjectEntity> list = new ArrayList<RemedyProjectEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");
            String key_no = bundle.getString("key_no");

            // The timestamp is taken before the read and becomes the new row's check_time.
            String check_time = FormatModel.dateFormat(0);

            String sql_up = "select * from 'spe_main_add' where mfg=? and pre_date=? and kind=?";
            cursor = up.rawQuery(sql_up, new String[]{mfg, pre_date, kind});
            LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
            if (cursor.getCount() > 0) {


                int index_code = cursor.getColumnIndex("code");
                int index_content = cursor.getColumnIndex("content");
                int index_state = cursor.getColumnIndex("state");
                int index_unit = cursor.getColumnIndex("unit");
                int index_grade = cursor.getColumnIndex("grade");
                int index_flag = cursor.getColumnIndex("flag");
                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");


                while (cursor.moveToNext()) {
                    RemedyProjectEntity entity = new RemedyProjectEntity();
                    entity.setCode(cursor.getString(index_code));
                    entity.setUnit(cursor.getString(index_unit));
                    entity.setContent(cursor.getString(index_content));
                    entity.setGrade(cursor.getString(index_grade));
                    entity.setFlag(cursor.getString(index_flag));
                    entity.setState(cursor.getString(index_state));
                    entity.setPhoto1(cursor.getString(index_photo1));
                    entity.setPhoto2(cursor.getString(index_photo2));
                    list.add(entity);
                }
            }

            // mfg, kind and pre_date must be the same values the query used, so that the new row
            // appears in later getList calls for the same bundle.
            ContentValues cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("kind", kind);
            cv.put("pre_date", pre_date);
            cv.put("code", "");
            cv.put("content", "");
            cv.put("state", "Y");
            cv.put("unit", "11");
            cv.put("grade", "B");
            cv.put("key_no", key_no);
            cv.put("upload_flag", "0");
            cv.put("remark", "");
            cv.put("bad_code", "QX1301");
            // flag is the millisecond clock written as a decimal string. It is the value getEntity
            // later matches on to find this row.
            String flag = System.currentTimeMillis() + "";
            cv.put("flag", flag);
            cv.put("check_time", check_time);


            // The row id returned by insert is not used; the entity below is built from the values
            // set above.
            up.insert("spe_main_add", null, cv);


            // The appended entity carries only state, unit, grade and flag. Code, content and the
            // photos are not set on it, although the stored row holds empty strings for code and
            // content.
            RemedyProjectEntity entity = new RemedyProjectEntity();
            entity.setState("Y");
            entity.setUnit("11");
            entity.setGrade("B");
            entity.setFlag(flag);
            list.add(entity);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return list;
    }

    /**
     * Returns the first spe_main_add row for the given mfg, kind and pre_date whose flag matches
     * the bundle's "flag". With no match it returns a blank RemedyProjectEntity, never null.
     */
    public static RemedyProjectEntity getEntity(Context context, Bundle bundle) {
        RemedyProjectEntity entity = new RemedyProjectEntity();
        Cursor cursor = null;
        try {
            SQLiteDatabase up = UpDbHelper.getDBHelper(context).openLink();
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");
            String flag = bundle.getString("flag");
            String sql_up = "select * from 'spe_main_add' where mfg=? and kind=? and pre_date=? and flag=?";
            // Placeholder order is mfg, kind, pre_date, flag, so kind comes before pre_date in
            // this array.
            cursor = up.rawQuery(sql_up, new String[]{mfg, kind, pre_date, flag});
            LogModel.i(TAG, "cursor.getCount():" + cursor.getCount());
            if (cursor.getCount() > 0) {


                int index_code = cursor.getColumnIndex("code");
                int index_content = cursor.getColumnIndex("content");
                int index_state = cursor.getColumnIndex("state");
                int index_unit = cursor.getColumnIndex("unit");
                int index_grade = cursor.getColumnIndex("grade");
                int index_flag = cursor.getColumnIndex("flag");
                int index_photo1 = cursor.getColumnIndex("photo1");
                int index_photo2 = cursor.getColumnIndex("photo2");


                // Only the first matching row is copied; further rows with the same flag are
                // ignored.
                if (cursor.moveToFirst()) {

                    entity.setCode(cursor.getString(index_code));
                    entity.setUnit(cursor.getString(index_unit));
                    entity.setContent(cursor.getString(index_content));
                    entity.setGrade(cursor.getString(index_grade));
                    entity.setFlag(cursor.getString(index_flag));
                    entity.setState(cursor.getString(index_state));
                    entity.setPhoto1(cursor.getString(index_photo1));
                    entity.setPhoto2(cursor.getString(index_photo2));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return entity;
    }

}
