/*
 * Shows the instruments used in one product check, selected by the mfg, pre_date and kind
 * arguments, and lets the user edit each instrument's number and status and then save the check.
 * Database work runs on a private HandlerThread: message 11 loads the list and message 12
 * validates and saves. The main-thread handler shows or hides the wait dialog (61, 62) and toasts
 * error text (90). Rows live in table 'otheritem' with cktype "instrument"; when none exist yet
 * they are seeded from qc_instrument in the download database. Each edit from the adapter writes
 * one column of its row back at once.
 */
package com.example.ytqcwork.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.ytqcwork.R;
import com.example.ytqcwork.adapter.InstrumentAdapter;
import com.example.ytqcwork.db.DbModel;
import com.example.ytqcwork.db.DnDbHelper;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.entity.InstrumentEntity;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.PopupWindowModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.ArrayList;
import java.util.List;

public class InstrumentFragment extends LazyFragment {

    private static final String TAG = "YT**CollectFragment";
    private ListView lv_show;
    private InstrumentAdapter adapter;
    /**
     * Worker thread and its handler, created in initThread from initData; every load and save is
     * queued through childHandler, so they run one at a time in message order.
     */
    private HandlerThread handlerThread;
    private Handler childHandler;
    private EditText et_units;
    private EditText et_supporter;
    /**
     * These three keys select this check's rows in every query, update and delete below; they are
     * set once in initData.
     */
    private String mfg;
    private String pre_date;
    private String kind;
    /**
     * Also the check_item value that setResult marks as checked in up_check_item.
     */
    private String title;
    /**
     * Kept so getList can read the same keys from the arguments again.
     */
    private Bundle mBundle;

    /**
     * Main-thread side of the worker protocol: 61 shows the wait dialog, 62 hides it, 90 toasts
     * the text taken from the message by LogModel.getMsg. Replies that arrive after the activity
     * is gone or finishing are dropped, so a late worker reply never touches a dead screen.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null || getActivity().isFinishing()) return;
            switch (msg.what) {
                case 61:
                    showProgressDialog("请等待");
                    break;
                case 62:
                    hideProgressDialog();
                    break;
                case 90:
                    ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                    break;
            }
        }
    };


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_instrument;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        lv_show = view.findViewById(R.id.lv_show);
        et_supporter = view.findViewById(R.id.et_supporter);
        et_units = view.findViewById(R.id.et_units);
        ImageView iv_save = view.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.VISIBLE);
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reads and writes the database, so the click only queues message 12 for
                // the worker instead of doing that work on the UI thread.
                childHandler.sendMessage(childHandler.obtainMessage(12));
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        mBundle = getArguments();
        // The fragment cannot work without its arguments, so missing ones fail here and not later
        // as null keys in the queries.
        if (mBundle == null) throw new AssertionError();
        title = mBundle.getString("title");
        mfg = mBundle.getString("mfg");
        pre_date = mBundle.getString("pre_date");
        kind = mBundle.getString("kind");
        setTitle(title);

        // The thread and its handler must exist before the first message is sent; message 11 then
        // loads the list in the background.
        initThread();
        childHandler.sendMessage(childHandler.obtainMessage(11));
    }

    private void initThread() {
        //创建HandlerThread实例对象
        handlerThread = new HandlerThread("part");
        handlerThread.start();

        // Tasks run on the worker looper. Any exception a task throws is logged and shown through
        // message 90, so a failing task does not stop the thread.
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Once the activity is gone, a queued task is skipped, because the tasks read
                // views and getActivity().
                if (getActivity() == null || getActivity().isFinishing()) return false;
                try {
                    switch (msg.what) {
                        case 11:
                            getMainList();
                            break;
                        case 12:
                            disposeSave();
                            break;

                    }

                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    handler.sendMessage(handler.obtainMessage(90, e.toString()));
                }
                return false;
            }
        });
    }

    /**
     * Order matters here. The two required fields are checked first, then the support row is
     * written, and only after that are the instrument rows checked. With unit "A" and an empty
     * supporter, nothing is written and the toast asks for the supporter. With both fields filled
     * and one row whose ckresult is "Y" but whose item_value is empty, the support row is already
     * stored when the toast asks for that number, and setResult is not reached.
     */
    private void disposeSave() {
        // The 61 sent here and the 62 sent in finally bracket the whole save, so the dialog closes
        // whether the save succeeds or throws.
        handler.sendMessage(handler.obtainMessage(61));
        try {
            String unit = et_units.getText().toString();
            if (unit.isEmpty()) throw new Exception("请先输入配合单位");
            String supporter = et_supporter.getText().toString();
            if (supporter.isEmpty()) throw new Exception("请先输入配合人");

            // save() deletes every support row for this mfg/pre_date/kind before it inserts.
            // Repeated saves therefore leave a single row, with the unit as item_name and the
            // supporter as item_value.
            Bundle bundle = new Bundle();
            bundle.putString("name", unit);
            bundle.putString("value", supporter);
            bundle.putString("result", "");
            bundle.putString("type", "support");
            save(bundle);

            //检查仪器管理编号是否已输入
            String sel_up;
            Context context = getActivity();
            SQLiteDatabase sqlUp;
            Cursor cursor1 = null;
            try {
                sqlUp = UpDbHelper.getDBHelper(context).openLink();

                sel_up = "select * from'otheritem'" +
                        "where mfg =? and pre_date =? and kind =? and cktype =? ";
                cursor1 = sqlUp.rawQuery(sel_up, new String[]{mfg, pre_date, kind, "instrument"});
                if (cursor1.getCount() > 0) {
                    int index_item_name = cursor1.getColumnIndex("item_name");
                    int index_item_value = cursor1.getColumnIndex("item_value");
                    int index_ck_result = cursor1.getColumnIndex("ckresult");
                    while (cursor1.moveToNext()) {
                        String item_name = DbModel.getValue(cursor1, index_item_name);
                        String item_value = DbModel.getValue(cursor1, index_item_value);
                        String ck_result = DbModel.getValue(cursor1, index_ck_result);
                        // A number is required only for instruments whose result is "Y"; rows with
                        // any other result may leave item_value empty.
                        if ("Y".equals(ck_result)) {
                            if (item_value.isEmpty())
                                throw new Exception("请输入 " + item_name + " 管理编号");
                        }
                    }
                }
            } finally {
                if (cursor1 != null) cursor1.close();
                // Runs even when the check throws, so the link is released before the exception
                // reaches the outer catch.
                UpDbHelper.getDBHelper(context).closeLink();
            }

            // Reached only when every check has passed.
            setResult(context);


        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }


    /**
     * Synchronized on the fragment, so two loads can never build adapters at the same time. The
     * rows are read and the adapter is built on the worker thread. Attaching the adapter to the
     * ListView and wiring its callbacks are posted to the main thread, because views may only be
     * touched there.
     */
    private synchronized void getMainList() {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            List<InstrumentEntity> listMain = getList(mContext, mBundle);
            LogModel.i(TAG, "listMain:" + listMain.size());
            adapter = new InstrumentAdapter(mContext, listMain);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv_show.setAdapter(adapter);
                    disposeAdapter(adapter);
                    lv_show.setSelection(0);
                }
            });
            handler.sendMessage(handler.obtainMessage(62));
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            handler.sendMessage(handler.obtainMessage(62));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // quit() discards the messages still queued, so a pending load or save is dropped when the
        // fragment is destroyed.
        super.onDestroy();
        //当退出fragment时，关闭线程
        handlerThread.quit();
    }

    /**
     * Installs the adapter's click callback. Each click writes one column of the otheritem row
     * whose item_name matches the clicked row's name, then posts a refresh of that single row to
     * the main thread instead of rebuilding the list. The bundle carries the row's position and
     * name, and for et_no also the edited value.
     */
    private void disposeAdapter(InstrumentAdapter adapter) {
        LogModel.i(TAG, "disposeAdapter");
        adapter.setClickCallBack(new InstrumentAdapter.ClickCallBack() {
            @Override
            public void onClick(View view, final Bundle callBackBundle) {
                PopupWindow popupWindow;
                // Passed unchanged to notifyPositionChange so that only this row is redrawn.
                int position = callBackBundle.getInt("position");
                switch (view.getId()) {
                    case R.id.et_no:
                        String value = callBackBundle.getString("value");
                        // An emptied number is written back too, so the save check sees it.
                        if (value != null) {
                            String name = callBackBundle.getString("name");
                            upValue(name, value);
                            final Bundle bundle = new Bundle();
                            bundle.putString("value", value);
                            bundle.putInt("position", position);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyPositionChange(lv_show, bundle);
                                }
                            });

                        }

                        break;
                    case R.id.bt_status:
                        // The popup changes the button's text, and the status is read back only
                        // when the popup closes. An empty text is neither stored nor redrawn.
                        popupWindow = PopupWindowModel.setPopupResult(mContext, (Button) view);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                String status = ((Button) view).getText().toString();
                                if (!status.isEmpty()) {
                                    String name = callBackBundle.getString("name");
                                    upStatus(name, status);
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("status", status);
                                    bundle.putInt("position", position);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyPositionChange(lv_show, bundle);
                                        }
                                    });
                                }
                            }
                        });
                        break;
                }

            }
        });
    }


    /**
     * Builds the rows for the ListView. Index 0 is always a header row with flag 0 that holds the
     * column titles; data rows get flag 1 and a seq counter that starts at 1. If stored instrument
     * rows exist for these keys, they are used. Otherwise every qc_instrument row is copied into
     * the list and also inserted into otheritem, so that upValue, upStatus and later loads find
     * them. For example, three stored rows get seq 1 to 3 and give a list of size 4.
     */
    private List<InstrumentEntity> getList(Context context, Bundle bundle) {
        // These are read from the passed bundle and shadow the fields of the same names.
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        List<InstrumentEntity> list = new ArrayList<>();
        InstrumentEntity entity = new InstrumentEntity();
        entity.setSeq("序号");
        entity.setFlag(0);
        entity.setName("名称");
        entity.setNum("管理编号");
        entity.setStatus("仪器状况");
        list.add(entity);

        //修改此品此单位保存的
        int seq = 1;
        String sel_up;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        int index_instrument_no;
        int index_instrument_name;
        int index_status;
        SQLiteDatabase sqlUp;
        String del;
        String ckDate;
        // Set only when stored rows were found; it decides whether the list is seeded from the
        // download database.
        boolean isSave = false;
        try {
            sqlUp = UpDbHelper.getDBHelper(context).openLink();

            sel_up = "select * from'otheritem'" +
                    "where mfg =? and pre_date =? and kind =? and cktype =? ";
            cursor1 = sqlUp.rawQuery(sel_up, new String[]{mfg, pre_date, kind, "instrument"});
            if (cursor1.getCount() > 0) {
                int index_item_name = cursor1.getColumnIndex("item_name");
                int index_item_value = cursor1.getColumnIndex("item_value");
                int index_ck_result = cursor1.getColumnIndex("ckresult");
                while (cursor1.moveToNext()) {
                    String item_name = DbModel.getValue(cursor1, index_item_name);
                    String item_value = DbModel.getValue(cursor1, index_item_value);
                    String ck_result = DbModel.getValue(cursor1, index_ck_result);
                    InstrumentEntity instrumentEntity = new InstrumentEntity();
                    instrumentEntity.setSeq(String.valueOf(seq));
                    instrumentEntity.setFlag(1);
                    instrumentEntity.setName(item_name);
                    instrumentEntity.setNum(item_value);
                    instrumentEntity.setStatus(ck_result);
                    list.add(instrumentEntity);
                    seq += 1;

                }
                isSave = true;
            }

            // Seeding path: rows for these keys are deleted, then the instruments are copied in
            // fresh.
            if (!isSave) {
                //换成此品此单位新的
                del = "delete from 'otheritem' where mfg=? and pre_date=? and kind =? and cktype=? ";
                sqlUp.execSQL(del, new String[]{mfg, pre_date, kind, "instrument"});

                try {
                    // Both databases stay open during the copy, because each row read from the
                    // download side is inserted into the upload side inside the same loop.
                    SQLiteDatabase sqlDn = DnDbHelper.getDBHelper(context).openLink();
                    String sel_dn = "select * from qc_instrument ";
                    cursor2 = sqlDn.rawQuery(sel_dn, new String[]{});
                    // The date is taken once before the loop, so every seeded row gets the same
                    // ckdate.
                    ckDate = FormatModel.dateFormat(0);
                    if (cursor2.getCount() > 0) {
                        index_instrument_name = cursor2.getColumnIndex("instrument_name");
                        index_instrument_no = cursor2.getColumnIndex("instrument_no");
                        index_status = cursor2.getColumnIndex("status");
                        while (cursor2.moveToNext()) {
                            String name = DbModel.getValue(cursor2, index_instrument_name);
                            String num = DbModel.getValue(cursor2, index_instrument_no);
                            String status = DbModel.getValue(cursor2, index_status);

                            InstrumentEntity instrumentEntity = new InstrumentEntity();
                            instrumentEntity.setSeq(String.valueOf(seq));
                            instrumentEntity.setFlag(1);
                            instrumentEntity.setName(name);
                            instrumentEntity.setNum(num);
                            instrumentEntity.setStatus(status);
                            list.add(instrumentEntity);
                            seq += 1;

                            ContentValues cv = new ContentValues();
                            cv.put("mfg", mfg);
                            cv.put("pre_date", pre_date);
                            cv.put("kind", kind);
                            cv.put("item_name", name);
                            cv.put("item_value", num);
                            cv.put("ckresult", status);
                            cv.put("ckdate", ckDate);
                            cv.put("remark", "");
                            cv.put("cktype", "instrument");
                            // Seeded rows start with upload_flag "0", the same value save()
                            // writes.
                            cv.put("upload_flag", "0");
                            sqlUp.insert("otheritem", null, cv);
                        }
                    }
                } finally {
                    if (cursor2 != null) cursor2.close();
                    // This inner finally closes the download side; the outer finally still closes
                    // cursor1 and the upload link.
                    DnDbHelper.getDBHelper(context).closeLink();
                }
            }
        } finally {
            if (cursor1 != null) cursor1.close();
            UpDbHelper.getDBHelper(context).closeLink();
        }
        LogModel.i(TAG, "list.size():" + list.size());
        return list;
    }

    /**
     * Sets item_value on the instrument row matched by name under this check's keys. If no row
     * matches, the UPDATE changes nothing and no error is raised.
     */
    private void upValue(String name, String value) {
        SQLiteDatabase sql;
        Context context = getActivity();
        try {
            String ckType = "instrument";
            sql = UpDbHelper.getDBHelper(context).openLink();
            String up = "update'otheritem'set item_value=? " +
                    "where mfg =? and pre_date =? and kind =? and cktype=? and item_name=? ";
            sql.execSQL(up, new String[]{value, mfg, pre_date, kind, ckType, name});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }

    /**
     * Sets ckresult on the instrument row matched by name; it is built the same way as upValue.
     */
    private void upStatus(String name, String result) {
        SQLiteDatabase sql;
        Context context = getActivity();
        try {
            String ckType = "instrument";
            sql = UpDbHelper.getDBHelper(context).openLink();
            String up = "update'otheritem'set ckresult=? " +
                    "where mfg =? and pre_date =? and kind =? and cktype=? and item_name=? ";
            sql.execSQL(up, new String[]{result, mfg, pre_date, kind, ckType, name});
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * Writes one otheritem row of the given type with the current date, after deleting every
     * existing row of that type for this mfg/pre_date/kind. In this class it is called only with
     * type "support", so the instrument rows are not touched.
     */
    private void save(Bundle bundle) {
        SQLiteDatabase sql;
        Context context = getActivity();
        try {
            String ckType = bundle.getString("type");
            String name = bundle.getString("name");
            String value = bundle.getString("value");
            String result = bundle.getString("result");
            sql = UpDbHelper.getDBHelper(context).openLink();
            String del = "delete from'otheritem'where mfg =? and pre_date =? and kind =? and cktype=? ";
            sql.execSQL(del, new String[]{mfg, pre_date, kind, ckType});


            ContentValues cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("item_name", name);
            cv.put("item_value", value);
            cv.put("ckresult", result);
            cv.put("ckdate", FormatModel.dateFormat(0));
            cv.put("remark", "");
            cv.put("cktype", ckType);
            cv.put("upload_flag", "0");
            sql.insert("otheritem", null, cv);
        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


    /**
     * Marks the up_check_item row whose check_item equals title as checked ("Y") with a score of
     * 0. The Object[] bind arguments let the int score be passed as a number.
     */
    public void setResult(Context context) {
        //设置其他check_item总结果
        SQLiteDatabase sql;
        try {
            int score = 0;
            sql = UpDbHelper.getDBHelper(context).openLink();
            String up = "update up_check_item  set score=? ,is_check=? " +
                    "where  mfg =? and pre_date=? and kind =? and check_item=?";
            sql.execSQL(up, new Object[]{score, "Y", mfg, pre_date, kind, title});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }
    }


}
