/*
 * Manages the qcUpData SQLite database the same way DnDbHelper manages qcData: one shared helper
 * instance, a counted open and close around one shared connection, and schema work delegated to
 * UpDbModel. Its counter and connection are separate from DnDbHelper's, so links to the two files
 * open and close independently. ScoreData reads and writes through it.
 */
package com.example.ytqcwork.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.ytqcwork.models.LogModel;

import java.util.concurrent.atomic.AtomicInteger;

public class UpDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "YT##UpDbHelper";
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase sql;

    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "/storage/emulated/0/Android/data/com.example.ytqcwork/files/database/qcUpData";
    private static volatile UpDbHelper helper = null;

    private UpDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first caller's context builds the helper; volatile plus the class lock keep two
     * threads from creating two instances.
     */
    public static UpDbHelper getDBHelper(Context context) {
        if (helper == null) {
            synchronized (UpDbHelper.class) {
                if (helper == null) {
                    helper = new UpDbHelper(context);
                }
            }
        }
        return helper;
    }

    //打开数据链接
    public synchronized SQLiteDatabase openLink() {
        LogModel.i(TAG, "open:" + mOpenCounter.get());
        if (mOpenCounter.get() == 0) {
            sql = helper.getWritableDatabase();
        }
        // The counter tracks nested opens, so only the last closeLink closes the database.
        mOpenCounter.incrementAndGet();
        return sql;
    }

    //关闭数据链接
    public synchronized void closeLink() {
        LogModel.i(TAG, "close:" + mOpenCounter.get());
        if (mOpenCounter.get() == 1 && sql != null && sql.isOpen()) {
            sql.close();
        }
        mOpenCounter.decrementAndGet();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        UpDbModel upDbModel = new UpDbModel(sqLiteDatabase);
        upDbModel.createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only up_plan is dropped before createTable runs; no other table is dropped here.
        String drop1 = "DROP TABLE IF EXISTS up_plan";
        db.execSQL(drop1);
        UpDbModel model = new UpDbModel(db);
        model.createTable();
        // A check_table_01 from before version 5 lacks need_color; one createTable just made has it.
        Cursor cursor = db.rawQuery("select * from check_table_01 limit 0", null);
        if (cursor.getColumnIndex("need_color") < 0) {
            String add_need_color = "ALTER TABLE check_table_01 ADD COLUMN need_color TEXT";
            db.execSQL(add_need_color);
        }
        cursor.close();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade drops and recreates up_plan the same way but skips the need_color check on
        // check_table_01.
        String drop1 = "DROP TABLE IF EXISTS up_plan";
        db.execSQL(drop1);
        UpDbModel model = new UpDbModel(db);
        model.createTable();
    }
}
