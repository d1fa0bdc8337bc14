/*
 * Reads and updates the last_check_record rows for one record keyed by mfg, pre_date and kind, and
 * marks the matching up_check_item entry as checked. getList turns the matching rows into
 * LastCheckEntity objects. upItem, upResult and upData each rewrite some of data, result and
 * check_time on the single row picked by bad_code. setResult writes score and is_check on the
 * catalog row named by the Bundle's title. Each method opens the UpDbHelper link and closes it in
 * a finally block.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.LastCheckEntity;
import com.example.ytqcwork.models.FormatModel;

import java.util.ArrayList;
import java.util.List;

public class LastCheckData {

    private static final String TAG = "YT**" + LastCheckData.class.getSimpleName();

    /**
     * The list is created before the try, so when no row matches the caller gets an empty list,
     * not null.
     */
    public static List<LastCheckEntity> getList(Context context, Bundle params){
        List<LastCheckEntity> list=new ArrayList<LastCheckEntity>();
        Cursor cursor=null;
        try {
            SQLiteDatabase db_up= UpDbHelper.getDBHelper(context).openLink();    // 打开连接

            String mfg=params.getString("mfg");
            String pre_date=params.getString("pre_date");
            String kind =params.getString("kind");
            // Every entity's current_time is this one value, taken when getList runs, not the
            // check_time column that the update methods store.
            String check_time= FormatModel.dateFormat(0); //系统时间，保存在结果
            String sql_up="select * from 'last_check_record' where mfg=? and pre_date=? and kind=? ";
            cursor=db_up.rawQuery(sql_up,new String[]{mfg,pre_date,kind});
            if(cursor.getCount()>0){
                // Column indexes are looked up once before the loop; a missing column gives -1,
                // and reading that index throws.
                int index_bad_code=cursor.getColumnIndex("bad_code");
                int index_bad_content=cursor.getColumnIndex("bad_content");
                int index_last_data=cursor.getColumnIndex("last_data");
                int index_result=cursor.getColumnIndex("result");
                int index_data=cursor.getColumnIndex("data");
                int index_remark=cursor.getColumnIndex("remark");
                int index_last_check_time=cursor.getColumnIndex("last_check_time");
                while (cursor.moveToNext()){
                    LastCheckEntity model=new LastCheckEntity();
                    model.setCode(cursor.getString(index_bad_code));
                    model.setContent(cursor.getString(index_bad_content));
                    model.setLast_data(cursor.getString(index_last_data));
                    model.setLast_time(cursor.getString(index_last_check_time));
                    // The current value comes from the data column, which upItem and upData
                    // overwrite.
                    String get_data=cursor.getString(index_data);
                    model.setCurrent_data(get_data);
                    model.setResult(cursor.getString(index_result));
                    model.setCurrent_time(check_time);


                    list.add(model);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }

        return  list;
    }

    //更新所有
    public static void upItem(Context context,Bundle params){
        // Unlike upResult and upData, this method takes check_time from the Bundle instead of
        // generating it, so the caller decides the stored time. The row is matched on mfg, kind,
        // pre_date and the bad_code passed as code; if none match, nothing changes and no error is
        // raised.
        String mfg=params.getString("mfg");
        String kind =params.getString("kind");
        String pre_date=params.getString("pre_date");
        String code =params.getString("code");
        String current_data=params.getString("current_data");
        String result = params.getString("result");
        String check_time=params.getString("check_time");
        try {
            SQLiteDatabase db_up= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            String sql_up="update 'last_check_record' set data=? ,result=?,check_time=?where mfg=? and kind=? and pre_date=? and bad_code=?";
            // Bind values follow the placeholders: the three set columns first, then the four
            // where columns.
            db_up.execSQL(sql_up,new String[]{current_data,result,check_time,mfg,kind,pre_date,code});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }
    }

    //只更新结果
    public static void upResult(Context context,Bundle params){
        // Only result and check_time change, and data stays as it was; check_time is generated
        // here, not taken from the caller.
        String mfg=params.getString("mfg");
        String kind =params.getString("kind");
        String pre_date=params.getString("pre_date");
        String code =params.getString("code");
        String result = params.getString("result");
        String check_time= FormatModel.dateFormat(0); //系统时间，保存在结果
        try {
            SQLiteDatabase db_up= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            String sql_up="update 'last_check_record' set result=?,check_time=?where mfg=? and kind=? and pre_date=? and bad_code=?";
            db_up.execSQL(sql_up,new String[]{result,check_time,mfg,kind,pre_date,code});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }
    }


    //只更新数据
    public static void upData(Context context,Bundle params){
        String mfg=params.getString("mfg");
        String kind =params.getString("kind");
        String pre_date=params.getString("pre_date");
        String code =params.getString("code");
        // The new value is read from the "data" key, while upItem reads "current_data", so callers
        // of the two methods must fill different keys.
        String current_data=params.getString("data");
        String check_time= FormatModel.dateFormat(0); //系统时间，保存在结果
        try {
            SQLiteDatabase db_up= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            String sql_up="update 'last_check_record' set data=?,check_time=?where mfg=? and kind=? and pre_date=? and bad_code=?";
            db_up.execSQL(sql_up,new String[]{current_data,check_time,mfg,kind,pre_date,code});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }
    }

    //调用设置保存模块检查结果
    public static void setResult(Context context,Bundle params){

        // The catalog row is found by its check_item text from the "title" key, so the title must
        // equal the text saveItem stored, such as the R.string.last_check string.
        String mfg=params.getString("mfg");
        String pre_date=params.getString("pre_date");
        String kind =params.getString("kind");
        String check_item =params.getString("title");

        int score=0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db_up= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            String sql_dict="select * from 'last_check_record' where  mfg = ? and pre_date=? and kind = ?";
            cursor=db_up.rawQuery(sql_dict,new String[]{mfg,pre_date,kind});
            if(cursor.getCount()>0){
                int index_last_data=cursor.getColumnIndex("last_data");
                int index_data=cursor.getColumnIndex("data");
                int index_result=cursor.getColumnIndex("result");
                while (cursor.moveToNext()){
                   String result= cursor.getString(index_result);
                   String current_data=cursor.getString(index_data);
                   String last_data=cursor.getString(index_last_data);
              }
            }

            //更新保存数值
            String sql_up="update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            // An Object[] carries the int score alongside the strings; only the up_check_item row
            // matching the key and check_item gets is_check "Y".
            db_up.execSQL(sql_up,new Object[]{score,"Y",mfg,pre_date,kind,check_item});

        } finally {
            // The null check covers an exception thrown while opening the link or running the
            // query, before the cursor is assigned.
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }


    }

}
