/*
 * Builds the two-group check-item catalog for one record, identified by the mfg, pre_date and kind
 * values in a Bundle, from the up_check_item table. getGroups first seeds the table through
 * saveItem when no row exists for that key. It then queries catalog 1 and catalog 2 separately and
 * turns each cursor into child maps with selectGroup. deleteItem removes every row for the key, so
 * the next getGroups call seeds a fresh default set. Every public method opens the UpDbHelper link
 * and closes it in a finally block, and saveItem relies on its caller holding that link open.
 */
package com.example.ytqcwork.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.example.ytqcwork.R;
import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.GroupCatalogEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogData {
    
    private static final String TAG = "YT**"+CatalogData.class.getSimpleName();
    
    /**
     * Returns a list with exactly two entries, catalog one first and catalog two second; a group's
     * children are filled only when its query finds rows. The three Bundle strings are bound as
     * rawQuery arguments, and Android rejects a null string bind value, so a Bundle missing mfg,
     * pre_date or kind makes this throw before anything is read.
     */
    public  static ArrayList<GroupCatalogEntity> getGroups(Context context, Bundle params){

       String mfg= params.getString("mfg");
       String pre_date= params.getString("pre_date");
       String kind =params.getString("kind");
       Cursor cursorExist=null;
       Cursor cursorOne=null;
       Cursor cursorTwo=null;
       ArrayList<GroupCatalogEntity> list;
        try {
            SQLiteDatabase db_update= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            //判断条目数据是否存在，不存在则保存新数据
            String sql_exist="select * from up_check_item where mfg=?  and pre_date=? and kind=?";
            // The count covers rows of both catalogs for the key, so once any row is present
            // seeding is skipped. For example, reopening a record reuses its stored rows,
            // including any score and is_check values written by LastCheckData.setResult.
            cursorExist=db_update.rawQuery(sql_exist,new String[]{mfg,pre_date,kind});
            if(cursorExist.getCount()==0){
                // saveItem uses the same db_update handle, so its inserts are in place before the
                // catalog queries below run, and those queries see the new rows.
                saveItem(context,params,db_update);
            }
            //查询数据，加入子栏目条件
            list=new ArrayList<GroupCatalogEntity>();
            // catalog=1 selects the rows saveItem writes with catalog 1; with no ORDER BY,
            // children come in whatever order SQLite returns them.
            String sql_one="select * from up_check_item where mfg=?  and pre_date=? and kind=? and catalog=1";
            cursorOne=db_update.rawQuery(sql_one,new String[]{mfg,pre_date,kind});
            GroupCatalogEntity entityOne=new GroupCatalogEntity();
            entityOne.setTitle("目录一");
            entityOne.setId("1");
            // On zero rows setChildren is skipped, and the group keeps whatever children
            // GroupCatalogEntity starts with.
            if(cursorOne.getCount()>0){
                entityOne.setChildren(selectGroup(cursorOne));
            }
            list.add(entityOne);
            //栏目二
            String sql_two="select * from up_check_item where mfg=?  and pre_date=? and kind=? and catalog=2";
            // Same query with catalog=2, which holds most seeded rows: 13 or 15 when qc_plan
            // matches neither plan constant, more under a plan.
            cursorTwo=db_update.rawQuery(sql_two,new String[]{mfg,pre_date,kind});
            GroupCatalogEntity entityTwo=new GroupCatalogEntity();
            entityTwo.setTitle("目录二");
            entityTwo.setId("1");
            if(cursorTwo.getCount()>0){
                entityTwo.setChildren(selectGroup(cursorTwo));
            }
            list.add(entityTwo);

        } finally {
            // Each cursor is null-checked because an exception in an earlier query leaves the
            // later cursors unassigned; cursors are closed before the link itself.
            if (cursorExist!=null){
                cursorExist.close();
            }
            if (cursorOne!=null){
                cursorOne.close();
            }
            if (cursorTwo!=null){
                cursorTwo.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }
        // Reached only when the try block completes; any exception propagates after the finally
        // cleanup has run.
        return list;
    }

    // 读取子栏目条目
    private static List<Map<String, Object>> selectGroup(Cursor cursor){
        // Turns each row into a map with keys name (check_item text), icon (Integer) and id
        // (item_id text). A freshly returned cursor sits before its first row, so moveToNext
        // visits every row, and an empty cursor yields an empty list.
        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
      // getColumnIndex returns -1 for a column absent from the result, and reading index -1
      // throws, so the table must carry icon, item_id and check_item.
      int index_icon=cursor.getColumnIndex("icon");
      int index_item_id=cursor.getColumnIndex("item_id");
      int index_item_name=cursor.getColumnIndex("check_item");
        while (cursor.moveToNext()){
           int icon=cursor.getInt(index_icon);
           String name=cursor.getString(index_item_name);
           String id=cursor.getString(index_item_id);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name",name);
            map.put("icon",icon);
            map.put("id",id);
            list.add(map);
        }
        return list;
    }


    //初次进入，保存数据
    private static void saveItem(Context context,Bundle params,SQLiteDatabase db){
        // Inserts the default check items for one key, every row with item_id "1". Catalog 1
        // always gets five rows with icon 1, of which only relate_data is optional (is_must N).
        // Catalog 2 depends on el_type and qc_plan; when qc_plan matches neither plan constant, an
        // "ES" el_type gives 13 rows and any other gives 15. Rows go in one by one without a
        // transaction, and SQLiteDatabase.insert returns -1 instead of throwing on failure, so a
        // partial set still counts as seeded in getGroups.
        String qc_plan= params.getString(YTConstants.QC_PLAN);
        String el_type= params.getString("el_type");
        String mfg= params.getString("mfg");
        String pre_date= params.getString("pre_date");
        String kind = params.getString("kind");
        // A new ContentValues is built for every row so no column from the previous row carries
        // over; each row repeats mfg, pre_date and kind, the key getGroups and deleteItem filter
        // on.
        ContentValues values=new ContentValues();
        //保存数据
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("icon", 1);
        values.put("item_id","1");
        values.put("catalog",1);
        values.put("check_item",context.getString(R.string.relate_data));
        values.put("is_must","N");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 1);
        values.put("item_id","1");
        values.put("catalog",1);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.remedy_project));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 1);
        values.put("item_id","1");
        values.put("catalog",1);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.last_check));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 1);
        values.put("item_id","1");
        values.put("catalog",1);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.parts_replace));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 1);
        values.put("item_id","1");
        values.put("catalog",1);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.sheet_check));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 2);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.site_condition));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        // For el_type "ES" catalog 2 gets three rows here (machine_room_up, machine_room_dn,
        // exit). Any other value, including null because equals is called on the literal, gets
        // four (machine_room, shaft, pit, car).
        if("ES".equals(el_type)){
            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.machine_room_up));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);

            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.machine_room_dn));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);

            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.exit));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);
        }else{
            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.machine_room));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);

            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.shaft));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);

            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.pit));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);


            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.car));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);
        }

        // These three rows are added for every el_type and qc_plan.
        values=new ContentValues();
        values.put("icon", 2);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.field));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 2);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.function_test));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 2);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.special_function));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        // balance_current is added only when el_type is not "ES", and is required only under
        // PLAN_GS.
        if(!"ES".equals(el_type)){
            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.balance_current));
            if (YTConstants.PLAN_GS.equals(qc_plan)) {
                values.put("is_must","Y");
            }else {
                values.put("is_must","N");
            }
            db.insert("up_check_item", null, values);

        }

        // Under PLAN_GS catalog 2 gains pcb_no and unqualified_reason, plus shaft_struct when
        // el_type is not "ES". That is three more rows for a non-ES type and two for "ES".
        if (YTConstants.PLAN_GS.equals(qc_plan)) {
            values=new ContentValues();
            values.put("icon", 2);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.pcb_no));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);

            if(!"ES".equals(el_type)){
                values=new ContentValues();
                values.put("icon", 3);
                values.put("item_id","1");
                values.put("catalog",2);
                values.put("mfg",mfg);
                values.put("pre_date",pre_date);
                values.put("kind", kind);
                values.put("check_item",context.getString(R.string.shaft_struct));
                values.put("is_must","Y");
                db.insert("up_check_item", null, values);

            }
            values=new ContentValues();
            values.put("icon", 3);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.unqualified_reason));
            values.put("is_must","Y");
            db.insert("up_check_item", null, values);
        }

        // From here through bad_item_show the rows are added regardless of el_type or qc_plan:
        // instrument and sign are required, while choose_type and the two bad_item rows are
        // optional.
        values=new ContentValues();
        values.put("icon", 4);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.instrument));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 4);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.sign));
        values.put("is_must","Y");
        db.insert("up_check_item", null, values);


        values=new ContentValues();
        values.put("icon", 4);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.choose_type));
        values.put("is_must","N");
        db.insert("up_check_item", null, values);


        values=new ContentValues();
        values.put("icon", 3);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.bad_item_export));
        values.put("is_must","N");
        db.insert("up_check_item", null, values);

        values=new ContentValues();
        values.put("icon", 3);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.bad_item_show));
        values.put("is_must","N");
        db.insert("up_check_item", null, values);

        // question_maintain appears only under PLAN_BY and is optional only when kind is exactly
        // "E".
        if (YTConstants.PLAN_BY.equals(qc_plan)) {
            values=new ContentValues();
            values.put("icon", 4);
            values.put("item_id","1");
            values.put("catalog",2);
            values.put("mfg",mfg);
            values.put("pre_date",pre_date);
            values.put("kind", kind);
            values.put("check_item",context.getString(R.string.question_maintain));
            if("E".equals(kind)){
                values.put("is_must","N");
            }else {
                values.put("is_must","Y");
            }
            db.insert("up_check_item", null, values);

        }
        // collect_no_save is the last row inserted for every el_type and qc_plan, and it is
        // optional.
        values=new ContentValues();
        values.put("icon", 3);
        values.put("item_id","1");
        values.put("catalog",2);
        values.put("mfg",mfg);
        values.put("pre_date",pre_date);
        values.put("kind", kind);
        values.put("check_item",context.getString(R.string.collect_no_save));
        values.put("is_must","N");
        db.insert("up_check_item", null, values);

    }

    //删除条目
    public static void deleteItem(Context context,Bundle params){

        // Removes every up_check_item row for the key in both catalogs. The next getGroups call
        // for the same key finds none and re-seeds the defaults through saveItem, without any
        // previously stored score or is_check values.
        String mfg= params.getString("mfg");
        String pre_date= params.getString("pre_date");
        String kind =params.getString("kind");
        try {
            SQLiteDatabase db_update= UpDbHelper.getDBHelper(context).openLink();    // 打开连接
            String sql_delete="delete from up_check_item where mfg=? and pre_date=? and kind=?";
            // execSQL does not report how many rows were removed, so a key with no rows passes
            // without error.
            db_update.execSQL(sql_delete,new String[]{mfg,pre_date,kind});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();    // 关闭连接
        }

    }
}
