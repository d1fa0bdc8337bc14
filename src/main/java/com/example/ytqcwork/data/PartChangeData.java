/*
 * Reads and edits the part-change detail rows of one inspection, all kept in
 * part_change_detail_table in the UpDbHelper database. getList returns one PartChangeEntity per
 * row matching mfg, kind and pre_date. Unlike the PCB records, it never inserts rows, so the table
 * must already hold them. upRemark, upPhoto1 and upPhoto2 each change one column of a single row
 * picked by safety_coder within that inspection. setResult marks the matching up_check_item row as
 * checked. Each method opens the connection itself and closes it in finally, with no transaction.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.PartChangeEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑操作相关Sqlite数据库使用类
 * 主要操作表为part_change_detail_table中使用
 */

public class PartChangeData {
    /**
     * Log tag with the "YT**" prefix, used by setResult's LogModel.i call.
     */
    private static final String TAG = "YT**" + PartChangeData.class.getSimpleName();

    /**
     * 获取part_change_detail_table中和型号相关的数据
     *
     * @param context 参数
     */
    public static List<PartChangeEntity> getList(Context context, Bundle bundle) {
        List<PartChangeEntity> mList = new ArrayList<>();

        Cursor upCursor = null;
        try {
            // A single connection is used for both the query and the entity building; closeLink in
            // finally runs even when the query throws.
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            //读取基础型号数据
            String mfg = bundle.getString("mfg");
            String pre_date = bundle.getString("pre_date");
            String kind = bundle.getString("kind");

            //获取当前时间
            String fmTime = FormatModel.dateFormat(0);

            // The filter is mfg, kind and pre_date, the same three values the update methods
            // combine with safety_coder.
            String sql = "select * from 'part_change_detail_table' where mfg=? and kind=? and pre_date=?";
            upCursor = upSql.rawQuery(sql, new String[]{mfg, kind, pre_date});
            // With no matching rows the column lookups are skipped and an empty list is returned.
            if (upCursor.getCount() > 0) {
                //获取相关列
                int index_material_no = upCursor.getColumnIndex("material_no");
                int index_another_coder = upCursor.getColumnIndex("another_coder");
                int index_safety_coder = upCursor.getColumnIndex("safety_coder");
                int index_amount = upCursor.getColumnIndex("amount");
                int index_unit = upCursor.getColumnIndex("unit");
                int index_product_name = upCursor.getColumnIndex("product_name");
                int index_specifications = upCursor.getColumnIndex("specifications");
                int index_apply_date = upCursor.getColumnIndex("apply_date");
                int index_delivery_date = upCursor.getColumnIndex("delivery_date");
                while (upCursor.moveToNext()) {
                    PartChangeEntity entity = new PartChangeEntity();

                    // mfg comes from the Bundle rather than the row; it is equal to the row's
                    // value because the query filtered on it.
                    entity.setMfg(mfg);
                    // Values are copied as stored, so an SQL NULL column reaches the entity as
                    // null, unlike PCBData, which maps such values to "".
                    String get_material_code = upCursor.getString(index_material_no);
                    entity.setMaterial_no(get_material_code);
                    String get_old_code = upCursor.getString(index_another_coder);
                    entity.setAnother_coder(get_old_code);
                    String get_safety_code = upCursor.getString(index_safety_coder);
                    entity.setSafety_coder(get_safety_code);
                    String get_amount = upCursor.getString(index_amount);
                    entity.setAmount(get_amount);
                    String get_unit = upCursor.getString(index_unit);
                    entity.setUnit(get_unit);
                    String get_product_name = upCursor.getString(index_product_name);
                    entity.setProduct_name(get_product_name);
                    String get_specifications = upCursor.getString(index_specifications);
                    entity.setSpecifications(get_specifications);
                    String get_apply_date = upCursor.getString(index_apply_date);
                    entity.setApply_date(get_apply_date);
                    String get_delivery_date = upCursor.getString(index_delivery_date);
                    entity.setDelivery_date(get_delivery_date);
                    // remark, photo1 and photo2 look up their column index on every row instead of
                    // once before the loop; the result is the same.
                    String get_remark = upCursor.getString(upCursor.getColumnIndex("remark"));
                    entity.setRemark(get_remark);
                    String get_photo1 = upCursor.getString(upCursor.getColumnIndex("photo1"));
                    entity.setPhoto1(get_photo1);
                    String get_photo2 = upCursor.getString(upCursor.getColumnIndex("photo2"));
                    entity.setPhoto2(get_photo2);
                    mList.add(entity);
                }
            }

        } finally {
            //关闭cursor
            if (upCursor != null) {
                upCursor.close();
            }
            //关闭数据库
            UpDbHelper.getDBHelper(context).closeLink();
        }
        return mList;
    }

    /**
     * 更新part_change_detail_table用以备注相关值
     *
     * @param context 上下文
     * @param bundle  相关数据
     */
    public static void upRemark(Context context, Bundle bundle) {
        // check_time comes from the Bundle instead of being generated here, so the caller decides
        // which timestamp is stored.
        String mfg = bundle.getString("mfg");
        String kind = bundle.getString("kind");
        String pre_date = bundle.getString("pre_date");
        String safety_coder = bundle.getString("safety_coder");
        String remark = bundle.getString("remark");
        String check_time = bundle.getString("check_time");

        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            // safety_coder picks the single part row within the inspection given by mfg, kind and
            // pre_date.
            String sql = "update 'part_change_detail_table' set remark=?,check_time=? where mfg=? and kind=? and pre_date=? and safety_coder=?";
            upSql.execSQL(sql, new String[]{remark, check_time, mfg, kind, pre_date, safety_coder});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    /**
     * 拍照1数据
     *
     * @param context 上下文
     * @param cv      值
     */
    public static void upPhoto1(Context context, ContentValues cv) {
        // The ContentValues key "code" carries the safety_coder value. Each get result is cast to
        // String, so a value stored under another type throws ClassCastException.
        String safety_coder = (String) cv.get("code");
        String photo1 = (String) cv.get("photo1");
        String mfg = (String) cv.get("mfg");
        String kind = (String) cv.get("kind");
        String pre_date = (String) cv.get("pre_date");
        // Generated here, unlike upRemark, which receives check_time from its caller.
        String check_time = FormatModel.dateFormat(0);
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            // Keyed like upRemark, so only the row for one code in one check is changed.
            String sql_up = "update 'part_change_detail_table' set photo1=? ,check_time=? where mfg=? and kind=? and pre_date=? and safety_coder=?";
            upSql.execSQL(sql_up, new String[]{photo1, check_time, mfg, kind, pre_date, safety_coder});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }


    }

    /**
     * 拍照2数据
     *
     * @param context 上下文
     * @param cv      值
     */
    public static void upPhoto2(Context context, ContentValues cv) {
        // Same keys and row selection as upPhoto1, but writes the photo2 column.
        String safety_coder = (String) cv.get("code");
        String photo2 = (String) cv.get("photo2");
        String mfg = (String) cv.get("mfg");
        String kind = (String) cv.get("kind");
        String pre_date = (String) cv.get("pre_date");
        // Uses FormatModel.dateFormat(4), whereas upPhoto1 uses dateFormat(0) for the same
        // check_time column.
        String check_time = FormatModel.dateFormat(4);
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String sql_up = "update 'part_change_detail_table' set photo2=? ,check_time=? where mfg=? and kind=? and pre_date=? and safety_coder=?";
            upSql.execSQL(sql_up, new String[]{photo2, check_time, mfg, kind, pre_date, safety_coder});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    /**
     * 设置结果
     *
     * @param context 上下文
     * @param bundle  相关数据
     */
    public static void setResult(Context context, Bundle bundle) {
        // Same steps as PCBData.setResult, but the logged count comes from
        // part_change_detail_table.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String title = bundle.getString("title");
        // Always 0 and bound as an integer; is_check becomes "Y" for the up_check_item row whose
        // check_item equals title.
        int score = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase upSql = UpDbHelper.getDBHelper(context).openLink();
            String sql = "select * from 'part_change_detail_table' where  mfg = ? and pre_date=? and kind = ?";
            cursor = upSql.rawQuery(sql, new String[]{mfg, pre_date, kind});
            // The query result is used only for this count in the log.
            LogModel.i(TAG, "cursor:" + cursor.getCount());

            String sql_up = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            upSql.execSQL(sql_up, new Object[]{score, "Y", mfg, pre_date, kind, title});
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

}
