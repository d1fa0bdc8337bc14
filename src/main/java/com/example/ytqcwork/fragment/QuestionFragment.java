/*
 * Shows a fixed questionnaire of seven prompt texts and keeps the answers in the local
 * discovery_content table under the mfg, kind and pre_date key taken from the fragment arguments.
 * All database work runs on one background HandlerThread, which takes message 11 to load and
 * message 12 to save. The load posts view updates to the main thread, and the save reads those
 * views back. A main-thread Handler shows and hides a progress dialog and shows errors as toasts.
 * After a save succeeds, setResult marks the matching row in up_check_item as checked. initView
 * must create the thread before initData queues the first load.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.db.UpDbHelper;
import com.example.ytqcwork.models.FormatModel;
import com.example.ytqcwork.models.LogModel;
import com.example.ytqcwork.models.ToastModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class QuestionFragment extends LazyFragment {
    private static final String TAG = "YT**QuestionFragment";
    /**
     * The key read from the arguments in initData; the select, the delete and the update all
     * filter on these values.
     */
    private String pre_date, mfg, kind;
    /**
     * tv_point shows points.get(0), and tv_point1 to tv_point6 show points 1 to 6 in order.
     */
    private TextView tv_point, tv_point1, tv_point2, tv_point3, tv_point4, tv_point5, tv_point6;
    private EditText et_reason1, et_reason2, et_reason3, et_reason4, et_reason5, et_reason6;
    /**
     * One spinner for each of points 1 to 5. Point 6 has only a reason field and no spinner.
     */
    private Spinner bt_level1, bt_level2, bt_level3, bt_level4, bt_level5;
    /**
     * Each saved row stores these three fields, but on load they are filled only from the row for
     * point 1.
     */
    private EditText et_object, et_name, et_phone;
    /**
     * Messages to childHandler run one at a time in queue order on handlerThread, so a load and a
     * save never overlap.
     */
    private Handler childHandler;
    private HandlerThread handlerThread;
    /**
     * Kept so that a save can pass the same arguments to setResult.
     */
    private Bundle bundle;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_question;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tv_point = view.findViewById(R.id.tv_point);
        tv_point1 = view.findViewById(R.id.tv_point1);
        tv_point2 = view.findViewById(R.id.tv_point2);
        tv_point3 = view.findViewById(R.id.tv_point3);
        tv_point4 = view.findViewById(R.id.tv_point4);
        tv_point5 = view.findViewById(R.id.tv_point5);
        tv_point6 = view.findViewById(R.id.tv_point6);

        et_reason1 = view.findViewById(R.id.et_reason1);
        et_reason2 = view.findViewById(R.id.et_reason2);
        et_reason3 = view.findViewById(R.id.et_reason3);
        et_reason4 = view.findViewById(R.id.et_reason4);
        et_reason5 = view.findViewById(R.id.et_reason5);
        et_reason6 = view.findViewById(R.id.et_reason6);

        bt_level1 = view.findViewById(R.id.bt_level1);
        bt_level2 = view.findViewById(R.id.bt_level2);
        bt_level3 = view.findViewById(R.id.bt_level3);
        bt_level4 = view.findViewById(R.id.bt_level4);
        bt_level5 = view.findViewById(R.id.bt_level5);

        et_object = view.findViewById(R.id.et_object);
        et_name = view.findViewById(R.id.et_name);
        et_phone = view.findViewById(R.id.et_phone);


        // The save icon is made visible here; a tap queues a save (12) on the worker thread.
        ImageView iv_right = (ImageView) view.findViewById(R.id.iv_save);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childHandler.sendMessage(childHandler.obtainMessage(12));
            }
        });
        // childHandler is created here, so initView must run before initData, which sends message
        // 11 on it.
        initThread();
    }

    @Override
    protected void initData() {
        super.initData();
        // Arguments are required; without them the fragment stops with an AssertionError.
        bundle = getArguments();
        if (bundle == null) {
            throw new AssertionError();
        }
        String title = bundle.getString("title");
        mfg = bundle.getString("mfg");
        pre_date = bundle.getString("pre_date");
        kind = bundle.getString("kind");
        setTitle(title);

        // Index 0 is the header text. Indices 1 to 6 are stored in the content column and compared
        // on load by exact text, so if any of these strings changes, rows saved earlier no longer
        // match their prompt.
        points.add("\u6211\u60f3\u5f00\u59cb\u8bf7\u6559\u60a8\u4e00\u4e9b\u95ee\u9898\uff0c\u5982\u679c\u75281\u5206\u52305\u5206\u6765\u8868\u793a\u60a8\u5bf9\u4ee5\u4e0b\u8bf4\u6cd5\u7684\u300c\u540c\u610f\u7a0b\u5ea6\u300d\uff0c1\u8868\u793a\u975e\u5e38\u4e0d\u540c\u610f\uff0c2\u8868\u793a\u4e0d\u540c\u610f\uff0c3\u8868\u793a\u666e\u901a\uff0c4\u8868\u793a\u540c\u610f\uff0c5\u8868\u793a\u975e\u5e38\u540c\u610f\uff0c\u8bf7\u95ee1\u5206\u52305\u5206\uff1a\n \u2606\u7b54  \u3010\u586b\u7b54 1 \u6216 2 \uff0c \u5fc5\u987b\u8ffd\u95ee\u539f\u56e0\u3011 \u2606");
        points.add("\u7ef4\u4fdd\u4eba\u5458\u7684\u670d\u88c5\u4eea\u5bb9\u5e72\u51c0\u6574\u9f50\u3001\u670d\u52a1\u6001\u5ea6\u4eb2\u5207\u6709\u793c\u3002");
        points.add("\u7ef4\u4fdd\u4eba\u5458\u4f1a\u63d0\u524d\u544a\u77e5\u7ef4\u62a4\u4fdd\u517b\u4f5c\u4e1a\u65f6\u95f4\u3002");
        points.add("\u7ef4\u4fdd\u4eba\u5458\u80fd\u6309\u65f6\u5bf9\u7535\u68af\u8fdb\u884c\u7ef4\u62a4\u4fdd\u517b\u3002");
        points.add("\u7ef4\u4fdd\u4eba\u5458\u5728\u7535\u68af\u53d1\u751f\u6545\u969c\u65f6\u80fd\u6709\u6548\u4fee\u590d\u89e3\u51b3\u3002");
        points.add("\u60a8\u5bf9\u7ef4\u4fdd\u4eba\u5458\u7684\u670d\u52a1\u611f\u5230\u6ee1\u610f\u3002");
        points.add("\u7535\u68af\u8fd1\u671f\u6709\u4ec0\u4e48\u95ee\u9898\u3002\uff08\u95ee\u8be2\u540e\u8fdb\u884c\u9488\u5bf9\u6027\u68c0\u67e5\uff0c\u4e0d\u505a\u7edf\u8ba1\uff09");

        tv_point.setText(points.get(0));
        tv_point1.setText(points.get(1));
        tv_point2.setText(points.get(2));
        tv_point3.setText(points.get(3));
        tv_point4.setText(points.get(4));
        tv_point5.setText(points.get(5));
        tv_point6.setText(points.get(6));

        // Queues the load on the worker thread, after the views have received their texts.
        childHandler.sendMessage(childHandler.obtainMessage(11));
    }

    /**
     * Set up at construction, so it exists before initData appends to it; only indices 0 to 6 are
     * ever read.
     */
    private List<String> points = new ArrayList<>();


    private void initThread() {
        handlerThread = new HandlerThread("question");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Work is skipped once the activity is gone or finishing, except a save queued from
                // onPause while the activity finishes.
                if (msg.what == 12 || getActivity() != null && !getActivity().isFinishing()) {
                    LogModel.i(TAG, "002");
                    switch (msg.what) {
                        case 11: {
                            selectData();
                            break;
                        }
                        case 12: {
                            LogModel.i(TAG, "003");
                            // The main handler ignores the string sent with message 61 and shows
                            // its own please_wait text. saveData sends 61 and 62 again, so the
                            // dialog is shown and hidden twice during a save.
                            handler.sendMessage(handler.obtainMessage(61, mContext.getString(R.string.please_wait)));
                            try {
                                // setResult runs only when saveData returns normally. A thrown
                                // exception skips it and shows its text as a toast, and the
                                // finally block always hides the dialog.
                                saveData();
                                setResult(mContext, bundle);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(90, e.toString()));
                            } finally {
                                handler.sendMessage(handler.obtainMessage(62));
                            }
                            break;
                        }
                    }
                } else {
                    LogModel.i(TAG, "001");
                }
                // Returning false lets the Handler also call its own handleMessage, which is not
                // overridden here.
                return false;
            }
        });
    }


    /**
     * Reads every row for the current key and posts one Runnable per row to the main thread,
     * because views may be changed only there. It then waits until all those Runnables have run.
     */
    private void selectData() {
        Cursor cursor = null;
        int content, level, reason, unit, name, phone;
        try {
            handler.sendMessage(handler.obtainMessage(61));
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            String sel = "select * from 'discovery_content' where mfg=?and kind=? and pre_date=? ";
            cursor = sql.rawQuery(sel, new String[]{mfg, kind, pre_date});
            // Column indices are looked up once per query. A missing column makes getString throw
            // below, and that exception becomes an error toast.
            level = cursor.getColumnIndex("level");
            content = cursor.getColumnIndex("content");
            reason = cursor.getColumnIndex("reason");
            unit = cursor.getColumnIndex("unit");
            name = cursor.getColumnIndex("name");
            phone = cursor.getColumnIndex("phone");
            while (cursor.moveToNext()) {
                // Final copies, so that the anonymous Runnable can capture this row's values.
                final String content_string, level_string, reason_string, unit_string, name_string, phone_string;
                content_string = cursor.getString(content);
                level_string = cursor.getString(level);
                LogModel.i(TAG, "level:" + level_string);
                reason_string = cursor.getString(reason);
                unit_string = cursor.getString(unit);
                name_string = cursor.getString(name);
                phone_string = cursor.getString(phone);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each row is matched to its prompt by exact content text; a row that
                        // matches no prompt changes nothing. Only the point 1 row also fills the
                        // shared unit, name and phone fields.
                        if (content_string.equals(points.get(1))) {
                            // getPosition turns the stored level text back into a spinner index.
                            bt_level1.setSelection(getPosition(level_string));
                            et_reason1.setText(reason_string);

                            et_object.setText(unit_string);
                            et_name.setText(name_string);
                            et_phone.setText(phone_string);
                        } else if (content_string.equals(points.get(2))) {
                            bt_level2.setSelection(getPosition(level_string));
                            et_reason2.setText(reason_string);

                        } else if (content_string.equals(points.get(3))) {
                            bt_level3.setSelection(getPosition(level_string));
                            et_reason3.setText(reason_string);
                        } else if (content_string.equals(points.get(4))) {
                            bt_level4.setSelection(getPosition(level_string));
                            et_reason4.setText(reason_string);
                        } else if (content_string.equals(points.get(5))) {
                            bt_level5.setSelection(getPosition(level_string));
                            et_reason5.setText(reason_string);
                        } else if (content_string.equals(points.get(6))) {
                            et_reason6.setText(reason_string);
                        }

                    }
                });


            }
            // The save (12) runs on this thread next: the load ends only once the main thread has
            // put the stored values into the views, so a save never reads them empty.
            final CountDownLatch applied = new CountDownLatch(1);
            // Runnables posted to one Handler run in the order they were posted, so this one runs
            // after every row's update.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applied.countDown();
                }
            });
            applied.await();
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            handler.sendMessage(handler.obtainMessage(90, e.toString()));
        } finally {
            // The cursor and the link are closed, and the dialog is hidden, even when the query
            // fails.
            if (cursor != null) {
                cursor.close();
            }
            UpDbHelper.getDBHelper(mContext).closeLink();
            handler.sendMessage(handler.obtainMessage(62));
        }
    }

    /**
     * Maps "4" to 1, "3" to 2, "2" to 3 and "1" to 4; any other text, the empty level of point 6
     * included, gives 0. For example, a stored "2" selects spinner position 3.
     */
    private int getPosition(String level) {
        switch (level) {
            case "4":
                return 1;
            case "3":
                return 2;
            case "2":
                return 3;
            case "1":
                return 4;
        }
        return 0;
    }


    /**
     * Replaces every saved row for the key. The old rows are deleted first, so repeated saves,
     * such as a tap followed by onPause, leave one set of six rows and not copies. Any failure is
     * logged and rethrown to the caller.
     */
    private void saveData() throws Exception {
        try {
            handler.sendMessage(handler.obtainMessage(61));
            SQLiteDatabase sql = UpDbHelper.getDBHelper(mContext).openLink();
            ContentValues cv;
            String del, time;
            // One timestamp is shared by all six rows of this save.
            time = FormatModel.dateFormat(0);
            del = "delete from 'discovery_content' where mfg=?and kind=? and pre_date=? ";
            sql.execSQL(del, new String[]{mfg, kind, pre_date});
            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            // The level stored is the text of the selected spinner item; on load, getPosition
            // reads it back.
            cv.put("level", "" + bt_level1.getSelectedItem().toString());
            LogModel.i(TAG, "level:" + bt_level1.getSelectedItem().toString());
            // The prompt text is stored as content, and the load matches on it.
            cv.put("content", points.get(1));
            cv.put("reason", "" + et_reason1.getText().toString());

            // Unit, name and phone are repeated in each of the six rows.
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            // Every row written by this save gets upload_flag "0", so saving again resets the flag
            // for all rows of the key.
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);

            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            cv.put("level", "" + bt_level2.getSelectedItem().toString());
            cv.put("content", points.get(2));
            cv.put("reason", "" + et_reason2.getText().toString());
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);
            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            cv.put("level", "" + bt_level3.getSelectedItem().toString());
            cv.put("content", points.get(3));
            cv.put("reason", "" + et_reason3.getText().toString());
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);

            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            cv.put("level", "" + bt_level4.getSelectedItem().toString());
            cv.put("content", points.get(4));
            cv.put("reason", "" + et_reason4.getText().toString());
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);

            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            cv.put("level", "" + bt_level5.getSelectedItem().toString());
            cv.put("content", points.get(5));
            cv.put("reason", "" + et_reason5.getText().toString());
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);

            cv = new ContentValues();
            cv.put("mfg", mfg);
            cv.put("pre_date", pre_date);
            cv.put("kind", kind);
            cv.put("check_time", time);
            // Point 6 has no spinner, so its level is stored empty.
            cv.put("level", "");
            cv.put("content", points.get(6));
            cv.put("reason", "" + et_reason6.getText().toString());
            cv.put("unit", "" + et_object.getText().toString());
            cv.put("name", "" + et_name.getText().toString());
            cv.put("phone", "" + et_phone.getText().toString());
            cv.put("upload_flag", "0");
            sql.insert("discovery_content", null, cv);
            Thread.sleep(100);
        } catch (Exception e) {
            LogModel.printLog(TAG, e);
            // Rethrown so that the worker skips setResult and reports the error.
            throw e;
        } finally {
            // Closes the link and hides the dialog whether the inserts succeed or fail.
            UpDbHelper.getDBHelper(mContext).closeLink();
            handler.sendMessage(handler.obtainMessage(62));
        }
    }


    /**
     * Runs on the main thread: 61 shows the progress dialog, 62 hides it, and 90 shows a long
     * toast with the message text. Every message is dropped once the activity is gone or
     * finishing.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 61: {
                        showProgressDialog(getString(R.string.please_wait));
                        break;
                    }
                    case 62: {
                        hideProgressDialog();
                        break;
                    }
                    case 90: {
                        ToastModel.showLong(mContext, LogModel.getMsg(msg)).show();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LogModel.i(TAG, "onPause");
        // Each pause queues a save, so the current answers are stored whenever the screen is left.
        // The worker thread lets message 12 through even while the activity is finishing.
        childHandler.sendMessage(childHandler.obtainMessage(12));
    }

    /**
     * Marks the up_check_item row whose mfg, pre_date and kind match the arguments, and whose
     * check_item equals the title, with is_check set to "Y". The link is closed in the finally
     * block, and an exception reaches the caller, where the worker thread turns it into a toast.
     */
    public static void setResult(Context context, Bundle bundle) {
        String mfg = bundle.getString("mfg");
        String pre_date = bundle.getString("pre_date");
        String kind = bundle.getString("kind");
        String check_item = bundle.getString("title");

        try {
            SQLiteDatabase sql = UpDbHelper.getDBHelper(context).openLink();
            String up;
            up = "update up_check_item  set " +
                    "is_check" + "=? " +
                    "where  " + "mfg" + " =? and " + "pre_date" + "=? and " + "kind" + " =? and " + "check_item" + "=?";
            sql.execSQL(up, new Object[]{"Y", mfg, pre_date, kind,check_item});

        } finally {
            UpDbHelper.getDBHelper(context).closeLink();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // quitSafely still runs the messages already queued, such as a save queued by onPause.
        handlerThread.quitSafely();
    }
}
