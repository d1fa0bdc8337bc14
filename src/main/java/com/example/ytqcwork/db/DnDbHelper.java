/*
 * Manages the SQLite database file qcData through one shared helper instance. getDBHelper creates
 * that instance once. openLink and closeLink share one SQLiteDatabase and a counter, so nested
 * users reuse one connection and the database closes only when the outermost caller finishes.
 * DnDbModel builds the schema, and both upgrade and downgrade drop the tables in DnDbModel.tabs
 * and recreate them.
 */
package com.example.ytqcwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.ytqcwork.models.LogModel;

import java.util.concurrent.atomic.AtomicInteger;

public class DnDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "YT##DnDbHelper";
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase sql;
    private static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "/storage/emulated/0/Android/data/com.example.ytqcwork/files/database/qcData";
    /**
     * volatile lets the double-checked creation in getDBHelper hand a fully built helper to other
     * threads.
     */
    private static volatile DnDbHelper helper = null;

    private DnDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static DnDbHelper getDBHelper(Context context) {
        if (helper == null) {
            synchronized (DnDbHelper.class) {
                if (helper == null) {
                    helper = new DnDbHelper(context);
                }
            }
        }
        return helper;
    }

    /**
     * Each openLink must be paired with one closeLink, usually in a finally block; an unmatched
     * open keeps the database open.
     */
    public synchronized SQLiteDatabase openLink() {
        LogModel.i(TAG, "open:" + mOpenCounter.get());
        if (mOpenCounter.get() == 0) {
            sql = helper.getWritableDatabase();
        }
        // The counter tracks nested opens, so only the last closeLink closes the database.
        mOpenCounter.incrementAndGet();
        return sql;
    }

    public synchronized void closeLink() {
        LogModel.i(TAG, "close:" + mOpenCounter.get());
        // Closes only when this is the last outstanding link; the counter is decremented
        // afterwards either way.
        if (mOpenCounter.get() == 1 && sql != null && sql.isOpen()) {
            sql.close();
        }
        mOpenCounter.decrementAndGet();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        DnDbModel dnDbModel = new DnDbModel(sqLiteDatabase);
        dnDbModel.createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // dropDB leaves mfg_item alone because it is not listed in DnDbModel.tabs, so its rows and
        // old columns survive the upgrade.
        dropDB(db);
        onCreate(db);
        // A kept mfg_item from before version 9 lacks need_color; one onCreate just made has it.
        Cursor cursor = db.rawQuery("select * from mfg_item limit 0", null);
        if (cursor.getColumnIndex("need_color") < 0) {
            String add_need_color = "ALTER TABLE mfg_item ADD COLUMN need_color TEXT";
            db.execSQL(add_need_color);
        }
        cursor.close();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade rebuilds the listed tables but does not run the need_color check on mfg_item.
        dropDB(db);
        onCreate(db);
    }

    //删除所有表
    public void dropDB(SQLiteDatabase db) {
        // The try wraps the whole loop, so an SQLException on one table is logged and the tables
        // after it are not dropped.
        try {
            for(String tab:DnDbModel.tabs){
                String drop = "drop table if exists '" + tab + "'";
                db.execSQL(drop);
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
        }
    }

    //清空所有表
    public void deleteDB(SQLiteDatabase db) {
        // Removes rows but keeps the tables; like dropDB it skips mfg_item and stops at the first
        // failing table.
        try {
            for(String tab:DnDbModel.tabs) {
                LogModel.i(TAG, "tab:" + tab);
                String del = "delete from'" + tab + "'";
                db.execSQL(del);
            }
        } catch (SQLException e) {
            LogModel.printLog(TAG, e);
        }
    }
}
