/*
 * Lets the user pick three shaft-structure values (left, after, right) from one string array,
 * restores any earlier choice from the local SQLite table 'jingdao_structure', and saves the
 * choice when the confirm button is clicked. initData reads the mfg, pre_date and kind arguments,
 * seeds the three fields with the array's first entry and starts selectData on a background
 * thread. That thread posts the stored row through handler message 1, which moves the spinners to
 * it. The spinner callbacks keep the three String fields in step with the selection. onClick runs
 * saveData and then setResult, and reports success or the exception text as a toast through
 * message 90.
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

public class ShaftStructFragment extends LazyFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private String title;
    private String mfg;
    private String pre_date;
    private String kind;
    /**
     * These hold the array entries currently chosen and are what saveData writes, so they must
     * track the spinner positions.
     */
    private String shaft_left, shaft_after, shaft_right;
    private Spinner sp_left, sp_after, sp_right;
    private static final String TAG="YT**ShaftStructFragment";
    /**
     * The handler is bound to the main looper, so spinner and toast updates posted from the worker
     * thread in selectData run on the UI thread; messages are dropped once the activity is gone or
     * finishing.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 1:
                        //设置界面显示
                        // The loaded values are set here on the main thread, after any first
                        // selection callback of the spinners, so those cannot overwrite them.
                        if (msg.obj != null) {
                            String[] loaded = (String[]) msg.obj;
                            shaft_left = loaded[0];
                            shaft_after = loaded[1];
                            shaft_right = loaded[2];
                        }
                        // getPosition falls back to index 0 for a value not in the array, so an
                        // unknown stored value shows as the first entry.
                        sp_left.setSelection(getPosition(shaft_left));
                        sp_after.setSelection(getPosition(shaft_after));
                        sp_right.setSelection(getPosition(shaft_right));
                        break;
                    case 90:
                        //显示提示信息
                        ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                        break;
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_shaft_struct;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Button bt_confirm = view.findViewById(R.id.bt_confirm);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        sp_left = view.findViewById(R.id.sp_left);
        sp_after = view.findViewById(R.id.sp_after);
        sp_right = view.findViewById(R.id.sp_right);
        sp_left.setOnItemSelectedListener(this);
        sp_after.setOnItemSelectedListener(this);
        sp_right.setOnItemSelectedListener(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // The arguments supply the keys for both the query and the save, so the fragment stops at
        // once without them.
        if (bundle == null) throw new AssertionError();
        title = bundle.getString("title");
        if (title != null) {
            setTitle(title);
        }
        mfg = bundle.getString("mfg");
        pre_date = bundle.getString("pre_date");
        kind = bundle.getString("kind");
        // Seeding with entry 0 means that, with no stored row and no user change, a save writes
        // the first array entry for all three sides.
        shaft_left = getValue(0);
        shaft_after = getValue(0);
        shaft_right = getValue(0);
        selectData();
    }

    /**
     * This is a linear search of R.array.shaft_struct; for example, a value equal to items[2]
     * returns 2, while a value not found, including null, returns 0.
     */
    private int getPosition(String shaft) {
        String[] items = getResources().getStringArray(R.array.shaft_struct);
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(shaft)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogModel.i(TAG,"position:" + position);
        // The three spinners share this listener, so the view id decides which field the new
        // position updates.
        switch (parent.getId()) {
            case R.id.sp_left:
                shaft_left = getValue(position);
                break;
            case R.id.sp_after:
                shaft_after = getValue(position);
                break;
            case R.id.sp_right:
                shaft_right = getValue(position);
                break;
        }
    }

    /**
     * The position indexes R.array.shaft_struct directly, so it must lie within that array's
     * bounds.
     */
    private String getValue(int position) {
        String[] shaft_struct = getResources().getStringArray(R.array.shaft_struct);
        LogModel.i(TAG,"shaft_struct:" + shaft_struct[position]);
        return shaft_struct[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button has a case here; a click on cancel matches nothing and does
        // nothing.
        switch (v.getId()) {
            case R.id.bt_confirm:
                // saveData runs before setResult, so the check item is marked only after the row
                // is written; an exception from either one skips the success toast and shows the
                // exception text instead.
                try {
                    saveData();
                    setResult();
                    handler.sendMessage(handler.obtainMessage(90, getString(R.string.save_ok)));
                } catch (Exception e) {
                   handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                break;
        }
    }
    /**从本地数据库读取之前保存的数据*/
    private void selectData() {
        // The query runs off the main thread, and its result reaches the views only through
        // handler messages.
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                String[] loaded = null;
                try {
                    SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
                    String sel = "select * from'jingdao_structure'where  mfg =? and pre_date=? and kind =?";
                    cursor = sql.rawQuery(sel, new String[]{mfg, pre_date, kind});
                    //获取查询到的字段列索引
                    int index_left = cursor.getColumnIndex("shaft_left");
                    int index_after = cursor.getColumnIndex("shaft_after");
                    int index_right = cursor.getColumnIndex("shaft_right");
                    // Only the first matching row is read; with no match, moveToFirst returns
                    // false and loaded stays null, so message 1 carries null and the spinners keep
                    // their current values.
                    while (cursor.moveToFirst()) {
                        loaded = new String[]{cursor.getString(index_left), cursor.getString(index_after),
                                cursor.getString(index_right)};
                        break;
                    }
                } catch (Exception e) {
                    //查询失败：释放资源后提示错误
                    try {
                        // If closing fails here, the close error is the one reported and the query
                        // error is only skipped.
                        if (cursor != null) cursor.close();
                        UpDbHelper.getDBHelper(mContext).closeLink();
                    } catch (Exception closeError) {
                        LogModel.printLog(TAG,closeError);
                        handler.sendMessage(handler.obtainMessage(90, closeError.toString()));
                        return;
                    }
                    LogModel.printLog(TAG,e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                    return;
                }
                // Message 1 carries the values read and is posted after the link is closed, so the
                // spinners show the loaded values.
                try {
                    // The cursor is closed before the shared link is closed, and the values are
                    // posted only after both succeed; a close failure shows a toast instead of
                    // loading the spinners.
                    if (cursor != null) cursor.close();
                    UpDbHelper.getDBHelper(mContext).closeLink();
                    handler.sendMessage(handler.obtainMessage(1, loaded));
                } catch (Exception e) {
                    LogModel.printLog(TAG,e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
            }
        }.start();
    }

    private void saveData() {
        //先删除之前的旧记录，再执行输入数据，保证之前的旧记录只有一条
        try {
            // Nothing is caught here: the finally block closes the link, and the exception reaches
            // onClick, which reports it.
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String del = "delete from'jingdao_structure'where  mfg =? and pre_date=? and kind =?";
            sql.execSQL(del, new String[]{mfg, pre_date, kind});
            ContentValues cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("shaft_left", shaft_left);
            LogModel.i(TAG,"shaft_left:" + shaft_left);
            cv.put("shaft_after", shaft_after);
            cv.put("shaft_right", shaft_right);
            // The new row is stored with upload_flag "0" and a check_time from
            // FormatModel.dateFormat(0), alongside the three chosen values.
            cv.put("upload_flag", "0");
            cv.put("check_time", FormatModel.dateFormat(0));
            sql.insert("jingdao_structure", null, cv);
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }

    /**
     * This marks the up_check_item row whose check_item equals the fragment title as checked ("Y")
     * with score 0, for the same mfg, pre_date and kind; if no row matches, the update changes
     * nothing.
     */
    private void setResult() {
        int score =0;
        try {
            // As in saveData, any exception goes on to onClick after the finally block closes the
            // link.
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String up = "update up_check_item  set score=? ,is_check=? where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{score, "Y", mfg, pre_date, kind, title});
        } finally {
            UpDbHelper.getDBHelper(mContext).closeLink();
        }
    }
}
