/*
 * Holds small database helpers: getValue reads a cursor column with null turned into an empty
 * string, and two methods write the qc_plan table to the log, one from the DnDbHelper database and
 * one from the UpDbHelper database.
 */
package com.example.ytqcwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ytqcwork.models.LogModel;

public class DbModel {
    private static final String TAG = "YT**DbModel";

    //检测表为null
    public static String getValue(Cursor cursor,int index){
        String value = cursor.getString(index);
        if(value==null||value.isEmpty()){
            value="";
        }
        return value;
    }

    /**
     * Builds one log entry for the whole table: each row becomes name:value, pairs with a trailing
     * comma, followed by a newline. The link is closed before the entry is logged.
     */
    public static void save_DnHelper(Context context) {
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        try {
            SQLiteDatabase sql = DnDbHelper.getDBHelper(context).openLink();
            String select = "select * from qc_plan";
            cursor = sql.rawQuery(select, new String[]{});
            int column = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                for(int i=0;i<column;i++){
                    sb.append(cursor.getColumnName(i)).append(":").append(cursor.getString(i)).append(",");
                }
                sb.append("\n");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DnDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG,sb.toString());
    }

    /**
     * Logs one entry per row instead; each column adds its name, a comma and its value, with no
     * separator before the next column name.
     */
    public static void save_UpHelper(Context context) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String select = "select * from qc_plan";
            cursor = sql.rawQuery(select, new String[]{});
            int column = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<column;i++){
                    sb.append(cursor.getColumnName(i)).append(",").append(cursor.getString(i));
                }
                LogModel.i(TAG,sb.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }
}
