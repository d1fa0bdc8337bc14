/*
 * Builds a display list of the qc_relate rows for one mfg, read through DnDbHelper's link and
 * ordered by item. The list starts with a fixed header entity marked with bg 1, followed by one
 * entity per row marked with bg 0, so callers can tell the header from the data by bg.
 */
package com.example.ytqcwork.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.entity.RelateDataEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.ArrayList;
import java.util.List;

public class RelateData {
    private static final String TAG = "YT**RelateData";

    /**
     * Always returns at least the header entry, even when no row matches. The link is closed in
     * finally, and an exception from the query still reaches the caller.
     */
    public static List<RelateDataEntity> getList(Context context, String mfg) {
        List<RelateDataEntity> list = new ArrayList<RelateDataEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = DnDbHelper.getDBHelper(context).openLink();
            String sel = "select * from qc_relate where mfg =? order by item";
            cursor = sql.rawQuery(sel, new String[]{mfg});


            // The header entry is built before the rows are read and holds fixed column-title
            // strings in place of data.
            RelateDataEntity entity = new RelateDataEntity();
            entity.setNum("行番");
            entity.setName1("名称1");
            entity.setItem1("特殊项目1");
            entity.setName2("名称2");
            entity.setItem2("特殊项目2");
            entity.setType("类型");
            entity.setBg(1);
            list.add(entity);


            LogModel.i(TAG, "RelateData:" + cursor.getCount());

            if (cursor.getCount() > 0) {

                int index_item = cursor.getColumnIndex("item");
                int index_name1 = cursor.getColumnIndex("name1");
                int index_spec1 = cursor.getColumnIndex("spec1");
                int index_name2 = cursor.getColumnIndex("name2");
                int index_spec2 = cursor.getColumnIndex("spec2");
                int index_type = cursor.getColumnIndex("type");


                // Columns do not map by matching names: item goes to num, spec1 to item1 and spec2
                // to item2.
                while (cursor.moveToNext()) {

                    entity = new RelateDataEntity();

                    entity.setNum(cursor.getString(index_item));
                    entity.setName1(cursor.getString(index_name1));
                    entity.setItem1(cursor.getString(index_spec1));
                    entity.setName2(cursor.getString(index_name2));
                    entity.setItem2(cursor.getString(index_spec2));
                    entity.setType(cursor.getString(index_type));
                    entity.setBg(0);
                    list.add(entity);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DnDbHelper.getDBHelper(context).closeLink();
        }
        return list;
    }
}
